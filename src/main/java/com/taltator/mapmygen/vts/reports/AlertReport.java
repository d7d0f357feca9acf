/*
 * Shows the signed-in user's vehicle alerts for a chosen date-time range of at most seven whole
 * days, and filters the loaded rows with the search box. onCreate sets the range from today at
 * 00:00:00 until now and loads it at once. The two picker listeners rewrite calendarFrom and
 * calendarTo, and the apply button checks the range before calling getAlertData again.
 * getAlertData formats both calendars with sdf, disables the search box and sends the request.
 * AlertCallBack turns each JSON row into an AlertDetailItem for the adapter and then enables the
 * search box again. The adapter, the calendars and the no-data view are shared by all these paths.
 */
package com.taltator.mapmygen.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.AlertDetailAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.model.AlertDetailItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;
import com.taltator.mapmygen.vts.widget.slideDatePicker.SlideDateTimeListener;
import com.taltator.mapmygen.vts.widget.slideDatePicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity listens to its own buttons and to the search box's text, so onClick and the
 * TextWatcher methods are where user actions come in.
 */
public class AlertReport extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * These hold the start and end of the requested range. They are read only when a request is
     * sent or the range is checked, so the pickers can change them in any order.
     */
    private Calendar calendarFrom, calendarTo;
    private AlertDetailAdapter adapter;
    private Button btnFromDate, btnToDate;
    private FromDateListener fromDateListener;
    private ToDateListener toDateListener;
    /**
     * sdf formats the values sent in requests, and sdfDisplay formats the button labels, with a
     * line break between date and time.
     */
    private SimpleDateFormat sdf, sdfDisplay;
    private ProgressBar pb;
    private TextView tvNoData;
    private Context mContext;
    /**
     * ButterKnife.bind in onCreate sets this field, so it is non-null only after that call.
     */
    @BindView(R.id.ed_search)
    EditText mEdSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);
        // Binding must come before addTextChangedListener below, which would otherwise be called
        // on a null mEdSearch.
        ButterKnife.bind(this);
        mContext = this;
        adapter = new AlertDetailAdapter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Constraint.ALERT_REPORT);
        // Format sent to the server, in Locale.ENGLISH so its digits don't depend on the device
        // locale. The display format below is separate, so changing the button text never
        // changes the request.
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        sdfDisplay = new SimpleDateFormat("dd-MM-yyyy  \n HH:mm", Locale.getDefault());
        ListView lvReport = findViewById(R.id.lv_report);
        lvReport.setAdapter(adapter);
        tvNoData = findViewById(R.id.tv_no_data);
        pb = findViewById(R.id.progress_bar);
        btnFromDate = findViewById(R.id.btn_from_date);
        btnToDate = findViewById(R.id.btn_to_date);
        findViewById(R.id.btn_apply).setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnFromDate.setOnClickListener(this);
        mEdSearch.addTextChangedListener(this);
        calendarFrom = Calendar.getInstance(Locale.getDefault());
        calendarTo = Calendar.getInstance(Locale.getDefault());
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        calendarFrom.set(Calendar.SECOND, 0);
        btnToDate.setText(sdfDisplay.format(calendarTo.getTime()));
        // Digits and colons are not pattern letters, so 00:00 is printed literally. calendarFrom
        // has just been set to midnight, so the label matches its real time.
        btnFromDate.setText(new SimpleDateFormat("dd-MM-yyyy \n 00:00", Locale.getDefault()).format(calendarFrom.getTime()));
        fromDateListener = new FromDateListener();
        toDateListener = new ToDateListener();
        // The first load needs a connection. Without one, only the settings dialog opens, and the
        // list stays empty until apply is pressed.
        if (isInternetAvailable()) {
            getAlertData();
        } else openSettingDialog();

    }

    @Override
    public void onClick(View v) {
        // Apply checks the range and reloads. The two date buttons only open pickers whose
        // listeners change the calendars, so a new range is not fetched until apply is pressed.
        switch (v.getId()) {
            case R.id.btn_apply:
                long fromMills = calendarFrom.getTimeInMillis();
                long toMills = calendarTo.getTimeInMillis();
                // Whole days are found by integer division, so partial days are dropped. For
                // example, a 7.5-day range gives dDays 7 and is allowed, while 8 days
                // (691,200,000 ms) gives 8 and is rejected.
                long diff = toMills - fromMills;
                long dDays = diff / (24 * 60 * 60 * 1000);

                // A negative difference means the start is after the end, and it is checked first.
                // For example, 10:00 to 09:00 on the same day gives diff -3,600,000 and the
                // DATE_MESSAGE toast.
                if (diff < 0) {
                    Toast.makeText(mContext, Constraint.DATE_MESSAGE, Toast.LENGTH_LONG).show();

                } else if (dDays > 7) {
                    Toast.makeText(mContext, Constraint.DATE_DIFFRANCE, Toast.LENGTH_LONG).show();
                } else if (Utils.isNetworkAvailable(this)) {
                    adapter.clear();
                    getAlertData();
                } else {
                    Utils.openInternetDialog(this);
                }
                break;

            case R.id.btn_from_date:
                // The picker opens on the current start. The picked value reaches calendarFrom
                // only through fromDateListener.onDateTimeSet.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(calendarFrom.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;
            case R.id.btn_to_date:
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(calendarTo.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(this, Notification.class));
                break;

            // Any other item, including the toolbar's up arrow, closes this screen.
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************
     * TO DATE LISTENER
     *************************/
    private class ToDateListener extends SlideDateTimeListener {

        /**
         * Copies the picked moment into calendarTo and shows it on the button. No range check or
         * request happens until apply.
         */
        @Override
        public void onDateTimeSet(Date date) {
            calendarTo.setTime(date);
            btnToDate.setText(sdfDisplay.format(calendarTo.getTime()));
        }
    }

    /*****************
     * FROM DATE LISTENER
     *************************/
    private class FromDateListener extends SlideDateTimeListener {

        /**
         * Same as the end picker: only calendarFrom and its label change, and the label now shows
         * the picked hour instead of the literal 00:00.
         */
        @Override
        public void onDateTimeSet(Date date) {
            calendarFrom.setTime(date);
            btnFromDate.setText(sdfDisplay.format(calendarFrom.getTime()));

        }

    }

    /*****************
     *  GET ALERT DETAIL API CALL
     **************************************/

    public void getAlertData() {
        // The spinner is shown and the old rows are dropped before the request, so while the reply
        // is pending the list is empty under the spinner.
        pb.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.clear();
        }
        // Both ends go out in sdf's "dd-MM-yyyy HH:mm:ss" format.
        String fromDate = sdf.format(calendarFrom.getTime());
        String toDate = sdf.format(calendarTo.getTime());
        // The box stays disabled until AlertCallBack's onResponse or onFailure runs, so no filter
        // can be typed while the rows are being replaced.
        mEdSearch.setEnabled(false);
        // On Android, Retrofit's enqueue runs the call off the main thread and delivers
        // AlertCallBack on the main thread, so the callback may touch views directly.
        getRemote().getAlertsData("getAlertDashBoardData", String.valueOf(getHelper().getUserId()), fromDate, toDate, null)
                .enqueue(new AlertCallBack());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Filtering runs asynchronously, and the listener receives the number of matching rows.
        // The no-data text shows only when a non-empty query matches nothing. Typing a plate with
        // no rows gives count 0 and shows it, while clearing the box hides it.
        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0 && !s.toString().equals("")) {
                    tvNoData.setText(getString(R.string.no_alert_found));
                    tvNoData.setVisibility(View.VISIBLE);
                } else tvNoData.setVisibility(View.INVISIBLE);

            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /***************
     *  ALERT DETAIL API CALL_BACK
     **************************/
    private class AlertCallBack implements Callback<ApiResult> {
        /**
         * Called for any HTTP reply. Retrofit leaves body() null for non-2xx replies, which leads
         * to the server-error toast below.
         */
        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            // Any exception while reading the reply lands in the catch. Examples are a null result
            // field, or a row missing one of the keys below, where get returns null.
            try {
                mEdSearch.setEnabled(true);
                pb.setVisibility(View.INVISIBLE);
                ApiResult apiResult = response.body();
                if (apiResult != null) {
                    ArrayList<AlertDetailItem> arrayList = new ArrayList<AlertDetailItem>();
                    if (apiResult.result.equals("SUCCESS")) {
                        if (apiResult.data.size() > 0) {
                            if (tvNoData.getVisibility() == View.VISIBLE)
                                tvNoData.setVisibility(View.INVISIBLE);
                            // Each row must hold VEHICLENO, ALERTDATE, ALERT, LOCATION, CATEGORY,
                            // LAT and LON, with values that getAsString and getAsDouble can
                            // convert. Otherwise the catch handles the whole reply.
                            for (int i = 0; i < apiResult.data.size(); i++) {
                                JsonObject object = apiResult.data.get(i);
                                String VehicleNo = object.get("VEHICLENO").getAsString();
                                String AlertDateTime = object.get("ALERTDATE").getAsString();
                                String IgnitionType = object.get("ALERT").getAsString();
                                String Location = object.get("LOCATION").getAsString();
                                String Category_id = object.get("CATEGORY").getAsString();
                                object.get("LAT").getAsDouble();
                                object.get("LON").getAsDouble();
                                arrayList.add(new AlertDetailItem(VehicleNo, AlertDateTime, IgnitionType, Location, Category_id));
                            }
                            // Rows are handed to the adapter only after the whole array has
                            // parsed, so one bad row means no row of this reply is shown.
                            adapter.addAlertData(arrayList);
                        } else {
                            tvNoData.setText(getString(R.string.no_alert_found));
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        makeToast(getString(R.string.oops_something_wrong_server));
                        pb.setVisibility(View.INVISIBLE);
                    }
                } else {
                    makeToast(getString(R.string.oops_something_wrong_server));
                    pb.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pb.setVisibility(View.INVISIBLE);
                makeToast("error");
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            mEdSearch.setEnabled(true);
            makeToast(getString(R.string.oops_something_wrong_server));
            pb.setVisibility(View.INVISIBLE);
        }
    }
}
