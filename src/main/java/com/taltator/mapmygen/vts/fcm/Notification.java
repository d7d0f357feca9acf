/*
 * Screen listing the notifications stored in the database, with a way to clear them.
 * refreshNotification reloads the list from DatabaseHelper on create, on swipe, after a delete,
 * and when the NOTIFICATION_DATA broadcast arrives while the screen is in the foreground. An empty
 * table is shown as a single placeholder row, which the delete action checks before asking for
 * confirmation. When the screen was opened from a notification tap, Up also opens MainActivity
 * before closing.
 */
package com.taltator.mapmygen.vts.fcm;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.adapter.NotificationAdapter;
import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.model.NotificationItems;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.util.ArrayList;

public class Notification extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    NotificationAdapter adapter = null;
    ArrayList<NotificationItems> arrayList;
    ListView lv;
    Dialog dialogDelete;
    SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    /**
     * True when the launching intent carried FROM_PENDING_INTENT, which NotificationUtils sets on
     * the tap intent; it decides where the Up button leads.
     */
    private boolean isOpenFromPendingIntent;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext=this;
        swipeRefresh = findViewById(R.id.swipeRefresh);
        if (swipeRefresh!=null){
            swipeRefresh.setColorSchemeResources(R.color.blue,R.color.green,R.color.yellow,R.color.red);
            swipeRefresh.setOnRefreshListener(this);
        }
        // The confirmation dialog is built once and reused; deleteNotification only wires its
        // buttons and shows it.
        dialogDelete = new Dialog(this);
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_delete);


        Toolbar toolbar = findViewById(R.id.toolbar);
        arrayList = new ArrayList<NotificationItems>();
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notification");
        Log.e("notification", "In Activity Notification");
        // The adapter and the list view must exist before refreshNotification runs below, since it
        // fills the one and attaches it to the other.
        adapter = new NotificationAdapter(getApplicationContext());
        lv = findViewById(R.id.listView2);
        isOpenFromPendingIntent=getIntent().getBooleanExtra(Constraint.FROM_PENDING_INTENT,false);


        refreshNotification();

    }

    /**
     * Reloads the list when FirebaseMessegingReceiver reports a newly stored notification.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNotification();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcasts sent while the
        // screen is paused are missed and those rows appear only at the next refresh.
        registerReceiver(mMessageReceiver, new IntentFilter(Constants.NOTIFICATION_DATA));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, so tapping a later
        // notification while this screen is open still updates the Up behaviour.
        setIntent(intent);
        // The fromPendingIntent extra is read here and in onCreate.
        isOpenFromPendingIntent=getIntent().getBooleanExtra(Constraint.FROM_PENDING_INTENT,false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sets the shared Constants.isNotification flag before opening MainActivity; this
                // screen finishes in both cases.
                if(isOpenFromPendingIntent){
                    Constants.isNotification=true;
                    openNewActivity(MainActivity.class);
                }
                finish();
                break;
            case R.id.action_notificationdelete:
                // An empty list does nothing; a list holding only the placeholder shows a toast
                // instead of the dialog.
                if (arrayList.size() > 0) {

                    // The placeholder row added in refreshNotification marks an empty list. Its title must stay
                    // identical to this string.
                    if (!arrayList.get(0).getTitle().equalsIgnoreCase("No new Notification")) {

                        try {

                            deleteNotification();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "No notification available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The button listeners are set again on each call, replacing the earlier ones. Ok detaches the
     * adapter, calls deleteRecord and reloads the list before closing; Cancel only closes the
     * dialog.
     */
    public void deleteNotification() {

        Button btnOk = dialogDelete.findViewById(R.id.btnOk);
        Button btnCancle = dialogDelete.findViewById(R.id.btnCancle);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                lv.setAdapter(null);

                DatabaseHelper dbHandler = DatabaseHelper.getInstance(getApplicationContext());
                dbHandler.deleteRecord();
                refreshNotification();
                dialogDelete.dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });

        dialogDelete.show();
    }


    /**
     * The old list is cleared and then replaced by the database result. Rows are added from the
     * last index down to the first, so the adapter shows them in the reverse of the order
     * getNotificationData returns. On an exception the trace is printed and the list keeps
     * whatever was added so far.
     */
    public void refreshNotification(){
        arrayList.clear();
        adapter.clear();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            arrayList = dbHelper.getNotificationData();

            if (arrayList.size() > 0) {

                for (int i = arrayList.size(); i > 0; i--) {

                    NotificationItems items = arrayList.get(i - 1);

                    lv.setAdapter(adapter);
                    adapter.addData(items);
                }
            } else {
                // The placeholder goes into arrayList as well as the adapter, so the delete action
                // can spot an empty list by this title.
                NotificationItems items = new NotificationItems("No new Notification", "");
                arrayList.add(items);
                lv.setAdapter(adapter);
                adapter.addData(items);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The reload runs synchronously, so the spinner can be stopped as soon as it returns.
     */
    @Override
    public void onRefresh() {
        refreshNotification();
        swipeRefresh.setRefreshing(false);
    }
}
