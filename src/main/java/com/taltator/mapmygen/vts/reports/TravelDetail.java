/*
 * Shows a per-day travel breakdown for one vehicle, for a date range handed over by the launching
 * intent. onCreate sets up the shared reports layout and reads the vehicle id, number and both
 * dates from the intent, but loads nothing itself. onResume checks the network and calls
 * getTravelDetailSummary, which asks the server in the background and turns each returned
 * JsonObject into a TravelDetailItem. The rows are collected in arrayList and then passed to the
 * adapter. The progress bar and the no-data label show the state of the request. Because a fetch
 * runs on every resume, old rows are cleared before new ones are added.
 */
package com.taltator.mapmygen.vts.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.TravelDetailAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.model.TravelDetailItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class TravelDetail extends BaseActivity {

    /**
     * Range bounds sent to the server as received; TravelSummary formats them as dd-MM-yyyy
     * HH:mm:ss.
     */
    private String sFromDate, sToDate;

    /**
     * Rows parsed from the latest successful response; it is cleared and refilled on each fetch,
     * so it must stay in step with the adapter.
     */
    private ArrayList<TravelDetailItem> arrayList;
    private TravelDetailAdapter adapter;
    private int iVehicleId;
    private TextView tvNoData;
    private ProgressBar pb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reports);

        // Hides the t and firstPanel views of the shared reports layout, which this screen never
        // references.
        findViewById(R.id.t).setVisibility(View.GONE);
        findViewById(R.id.firstPanel).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow has no case of its own in onOptionsItemSelected, so tapping it reaches the
        // default branch and finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        arrayList = new ArrayList<>();

        pb = findViewById(R.id.progress_bar);
        ListView lvTravelDetail = findViewById(R.id.lv_report);
        tvNoData = findViewById(R.id.txtNoDataAvalable);
        tvNoData.setText(getString(R.string.nodata));
        adapter = new TravelDetailAdapter(this);
        lvTravelDetail.setAdapter(adapter);

        // Falls back to vehicle id 1 when the extra is absent.
        iVehicleId = getIntent().getIntExtra(Constraint.VEHICLE_ID, 1);
        sFromDate = getIntent().getStringExtra(Constraint.FROM_DATE);
        sToDate = getIntent().getStringExtra(Constraint.TO_DATE);

        String vehicleNo = getIntent().getStringExtra(Constraint.VEHICLE_NO);

        actionBar.setTitle(vehicleNo);


    }

    private void getTravelDetailSummary() {


        if (isInternetAvailable()) {

            pb.setVisibility(View.VISIBLE);
            // The callback runs after the request completes, so the view fields used inside it
            // must already be set in onCreate.
            getRemote().getTravelDetailSummary("getTravelDetailSummary", String.valueOf(getHelper().getUserId()),
                    iVehicleId, sFromDate, sToDate).enqueue(new retrofit2.Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    try {
                        pb.setVisibility(View.INVISIBLE);
                        ApiResult apiResult = response.body();
                        if (apiResult != null) {

                            // The comparison is exact, so any other result string is treated as a
                            // server error; a null result throws and is handled by the catch
                            // below.
                            if (apiResult.result.equals("SUCCESS")) {
                                // A resume repeats the fetch, so without clearing here each return
                                // to the screen would append a second copy of the rows.
                                if (arrayList.size() > 0) {
                                    arrayList.clear();
                                    adapter.clear();
                                }

                                if (apiResult.data.size() > 0) {

                                    tvNoData.setVisibility(View.GONE);
                                    for (int i = 0; i < apiResult.data.size(); i++) {

                                        JsonObject object = apiResult.data.get(i);
                                        // Every key is required: a missing key makes get return
                                        // null and the call throws, so the whole response ends in
                                        // the "error" toast.
                                        String DATE = object.get("DATE").getAsString();
                                        String DISTANCE = object.get("RUNNINGDISTANCE").getAsString();
                                        String RUNNING = object.get("RUNNINGTIME").getAsString();
                                        String IDLE = object.get("IDELTIME").getAsString();
                                        String STOP = object.get("STOPTIME").getAsString();
                                        String INACTIVE = object.get("INACTIVETIME").getAsString();
                                        String AVRAGE = object.get("AVGSPEED").getAsString();
                                        String MAXSPEED = object.get("MAXSPEED").getAsString();
                                        String ALERT = object.get("ALERT").getAsString();
                                        String VEHICLE_NUMBER = object.get("VEHICLE_NUMBER").getAsString();
                                        String COMPANY = object.get("COMPANY").getAsString();
                                        String VEHICLE_TYPE = object.get("VEHICLE_TYPE").getAsString();

                                        arrayList.add(new TravelDetailItem(DATE, DISTANCE, RUNNING, IDLE, STOP, INACTIVE, AVRAGE, MAXSPEED, ALERT, VEHICLE_NUMBER, COMPANY, VEHICLE_TYPE));

                                    }

                                    // This runs only after the loop has finished, so if the parse
                                    // fails part way, no rows reach the adapter.
                                    adapter.addTravelDetailData(arrayList);

                                } else {

                                    pb.setVisibility(View.INVISIBLE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }

                            } else {
                                pb.setVisibility(View.INVISIBLE);
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            pb.setVisibility(View.INVISIBLE);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        pb.setVisibility(View.INVISIBLE);
                        makeToast("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    pb.setVisibility(View.INVISIBLE);
                    makeToast(getString(R.string.oops_something_wrong_server));
                }
            });

        } else {
            // Shows the settings dialog from isInternetAvailable, which is not the dialog onResume
            // uses when its own check fails.
            openSettingDialog();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Two checks run in turn: Utils.isNetworkAvailable here, then isInternetAvailable inside
        // getTravelDetailSummary.
        if (Utils.isNetworkAvailable(this))
            getTravelDetailSummary();
        else
            Utils.openInternetDialog(this);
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
                startActivity(new Intent(this, com.taltator.mapmygen.vts.fcm.Notification.class));
                break;
            // Every item except the notification action closes this screen.
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
