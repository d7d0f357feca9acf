/*
 * Lists travel totals for every vehicle in a chosen date range and opens TravelDetail for the row
 * that is tapped. The range lives in calFrom and calTo, which start at today 00:00:00 and the
 * current time. The two date pickers change only those calendars and their button labels; nothing
 * is loaded until Apply is pressed. Apply checks the range and calls getTravelSummaryData. That
 * method clears the list and the search box, locks the search box during the request, and fills
 * arrayList and the adapter from the response. Typing in the search box filters the adapter, and
 * the filter result sets whether the no-data label is shown.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.TravelSummaryAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.model.TravelSummaryItem;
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
import retrofit2.Response;

public class TravelSummary extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {


    private EditText edSearch;
    private TextView tvNoData;
    private Button btnFromDate, btnToDate;

    private FromDateListener fromDateListener;
    private ToDateListener toDateListener;

    /**
     * calFrom and calTo hold the selected range; Apply, the list fetch and onItemClick all read
     * them.
     */
    private Calendar calFrom, calTo;

    private TravelSummaryAdapter adapter;
    private ProgressBar pb;

    private Context mContext;

    private ArrayList<TravelSummaryItem> arrayList;
    /**
     * sdf formats dates sent to the server and passed to TravelDetail; sdfDisplay formats button
     * labels with the date and time on separate lines.
     */
    private SimpleDateFormat sdf, sdfDisplay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);
        mContext = this;
        adapter = new TravelSummaryAdapter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Constraint.TRAVEL_SUMMARY);

        // Locale.ENGLISH keeps the digits and separators of the server string the same on every
        // device, while the display format follows the user's locale.
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        sdfDisplay = new SimpleDateFormat("dd-MM-yyyy \n HH:mm", Locale.getDefault());

        ListView lvReport = findViewById(R.id.lv_report);
        adapter = new TravelSummaryAdapter(this);
        lvReport.setAdapter(adapter);
        lvReport.setOnItemClickListener(this);

        pb = findViewById(R.id.progress_bar);

        btnFromDate = findViewById(R.id.btn_from_date);
        btnToDate = findViewById(R.id.btn_to_date);
        tvNoData = findViewById(R.id.tv_no_data);

        findViewById(R.id.btn_apply).setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnFromDate.setOnClickListener(this);

        calFrom = Calendar.getInstance(Locale.getDefault());
        calTo = Calendar.getInstance(Locale.getDefault());

        // calFrom Default Time Set 00:00:00
        calFrom.set(Calendar.HOUR_OF_DAY, 0);
        calFrom.set(Calendar.MINUTE, 0);
        calFrom.set(Calendar.SECOND, 0);

        arrayList = new ArrayList<>();


        btnToDate.setText(sdfDisplay.format(calTo.getTime()));
        // The from label uses a fixed "00:00" pattern, which matches the midnight time set above.
        btnFromDate.setText(new SimpleDateFormat("dd-MM-yyyy \n 00:00", Locale.getDefault()).format(calFrom.getTime()));

        fromDateListener = new FromDateListener();
        toDateListener = new ToDateListener();

        edSearch = findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(this);


        // The first load happens here, not in onResume, so returning from TravelDetail keeps the
        // current list and filter.
        if (isInternetAvailable())
            getTravelSummaryData();
        else
            openSettingDialog();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_apply:

                long fromMills = calFrom.getTimeInMillis();
                long toMills = calTo.getTimeInMillis();

                long diff = (toMills - fromMills);
                // Integer division drops partial days; for example, 7 days 23 hours gives dDays 7
                // and passes, while exactly 8 days gives 8 and is rejected.
                long dDays = diff / (24 * 60 * 60 * 1000);

                // A negative diff means the from date is after the to date; this is checked before
                // the day limit.
                if (diff < 0) {
                    Toast.makeText(mContext, Constraint.DATE_MESSAGE, Toast.LENGTH_LONG).show();
                } else if (dDays > 7) {
                    Toast.makeText(mContext, Constraint.DATE_DIFFRANCE, Toast.LENGTH_LONG).show();
                } else {
                    if (Utils.isNetworkAvailable(this)) {
                        adapter.clear();
                        getTravelSummaryData();
                    } else {
                        Utils.openInternetDialog(this);
                    }
                }
                break;

            case R.id.btn_from_date:
                // The picker opens at the current calFrom value and reports back through
                // fromDateListener.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(calFrom.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;

            case R.id.btn_to_date:
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(calTo.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The range is read from the calendars when the row is tapped, so picker changes made
        // since the last Apply are passed to TravelDetail.
        String fromDate = sdf.format(calFrom.getTime());
        String toDate = sdf.format(calTo.getTime());

        TravelSummaryItem model = (TravelSummaryItem) adapter.getItem(position);
        Intent tDetail = new Intent(this, TravelDetail.class);
        tDetail.putExtra(Constraint.FROM_DATE, fromDate);
        tDetail.putExtra(Constraint.TO_DATE, toDate);
        // The vehicle id and number from the tapped item tell TravelDetail which vehicle to load;
        // the dates set the range.
        tDetail.putExtra(Constraint.VEHICLE_ID, model.getVehicleId());
        tDetail.putExtra(Constraint.VEHICLE_NO, model.getVehicle());
        startActivity(tDetail);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

        // Filtering runs asynchronously; the listener gets the number of rows that match the
        // query.
        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                // An empty query never shows the no-data label, even when the filtered list is
                // empty; the fetch shows it for an empty server result.
                if (count == 0 && !s.toString().equals(""))
                    tvNoData.setVisibility(View.VISIBLE);
                else
                    tvNoData.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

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
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker listeners only store the chosen date and update the button label; the Apply
     * button starts the reload.
     */
    private class ToDateListener extends SlideDateTimeListener {
        @Override
        public void onDateTimeSet(Date date) {
            calTo.setTime(date);
            btnToDate.setText(sdfDisplay.format(calTo.getTime()));
        }
    }

    private class FromDateListener extends SlideDateTimeListener {
        @Override
        public void onDateTimeSet(Date date) {
            calFrom.setTime(date);
            btnFromDate.setText(sdfDisplay.format(calFrom.getTime()));
        }
    }

    /**
     * Both the initial load and Apply lead here; every run replaces the list with the result for
     * the current calFrom to calTo range.
     */
    private void getTravelSummaryData() {

        // Hides the keyboard that may still be open from the search box before the list reloads.
        Utils.hideKeyboard(TravelSummary.this, edSearch);
        if (isInternetAvailable()) {


            String fromDate = sdf.format(calFrom.getTime());
            String toDate = sdf.format(calTo.getTime());

            pb.setVisibility(View.VISIBLE);

            if (adapter != null) {
                // The old rows are dropped at the start, so a server error leaves the list empty
                // rather than showing the previous range.
                arrayList.clear();
                adapter.clear();
            }

            if (edSearch.getText().length() > 0) {
                // Setting the text fires onTextChanged with an empty query, which removes any
                // active filter before new data arrives.
                edSearch.setText("");
                edSearch.clearFocus();
                tvNoData.setVisibility(View.INVISIBLE);
            }

            // Stops filtering while the request runs; onResponse and onFailure both turn it back
            // on.
            edSearch.setEnabled(false);


            // Sends the action name "getTravelSummary", the user id and both dates, with null for
            // the last three arguments.
            getRemote().getStopPageSummary("getTravelSummary", String.valueOf(getHelper().getUserId()), fromDate, toDate, null, null, null)
                    .enqueue(new retrofit2.Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            try {
                                // This runs first in the try, so the search box is enabled again
                                // even if parsing throws later.
                                edSearch.setEnabled(true);
                                pb.setVisibility(View.INVISIBLE);
                                ApiResult apiResult = response.body();
                                if (apiResult != null) {

                                    if (apiResult.result.equals("SUCCESS")) {


                                        if (apiResult.data.size() > 0) {
                                            tvNoData.setVisibility(View.INVISIBLE);
                                            for (int i = 0; i < apiResult.data.size(); i++) {
                                                JsonObject object = apiResult.data.get(i);

                                                String Company = object.get("COMPANY").getAsString();
                                                String Vehicle = object.get("VEHICLE_NUMBER").getAsString();
                                                String Distance = object.get("RUNNINGDISTANCE").getAsString();
                                                String Running = object.get("RUNNINGTIME").getAsString();
                                                String Idle = object.get("IDELTIME").getAsString();
                                                String Stop = object.get("STOPTIME").getAsString();
                                                String Avg = object.get("AVGSPEED").getAsString();
                                                String Max = object.get("MAXSPEED").getAsString();
                                                String Alert = object.get("ALERT").getAsString();
                                                // VEHICLE_ID is read as an int because onItemClick
                                                // passes it to TravelDetail, which reads it with
                                                // getIntExtra.
                                                int VehicleId = object.get("VEHICLE_ID").getAsInt();
                                                String inactiveTime = object.get("INACTIVETIME").getAsString();
                                                String Vehicle_type = object.get("VEHICLE_TYPE").getAsString();

                                                arrayList.add(new TravelSummaryItem(VehicleId, Company, Vehicle, Distance, Running, Idle, Stop, inactiveTime, Avg, Max, Alert, Vehicle_type));
                                            }
                                            // The adapter receives the rows only after every
                                            // object has parsed; a missing key throws inside the
                                            // loop and only the "error" toast is shown.
                                            adapter.addTravelSummaryData(arrayList);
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
                            // A network failure also unlocks the search box and hides the progress
                            // bar, but keeps the list that was cleared above.
                            edSearch.setEnabled(true);
                            pb.setVisibility(View.INVISIBLE);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    });
        } else {
            openSettingDialog();
        }

    }
}
