/*
 * Lets the user pick a from/to date-time range, fetches a stoppage summary for each vehicle in
 * that range, filters the loaded list by typed text, and opens StoppageDetail for a tapped
 * vehicle. onCreate sets the range to today's midnight through now and fetches once. After that,
 * the pickers only update calFrom, calTo and their buttons, and a new request runs only when Apply
 * passes the range checks. getStopPageSummaryData clears the search box and the adapter, disables
 * search while the call is in flight, and fills the adapter from the JSON rows.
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
import com.taltator.mapmygen.vts.adapter.StoppageSummaryAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.model.StopReportItem;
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

public class StoppageSummary extends BaseActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * These hold the selected range. The two picker listeners write them, and Apply, the request
	 * and row taps read them.
	 */
	private Calendar calFrom, calTo;
	/**
	 * sdf is the wire format sent to the server and forwarded to StoppageDetail, pinned to
	 * Locale.ENGLISH so it doesn't vary with the device locale. sdfDisplay is only for button text
	 * and puts the date and the time on separate lines.
	 */
	private SimpleDateFormat sdf, sdfDisplay;
	private ProgressBar pb;
	private Button btnFromDate, btnToDate;
	private EditText edSearch;
	private TextView tvNoData;
	private StoppageSummaryAdapter adapter;
	private Context mContext;
	/**
	 * Both listeners are created once in onCreate and reused for every picker the date buttons
	 * open.
	 */
	private FromDateListener fromDateListener;
	private ToDateListener toDateListener;



	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);

		mContext = this;
		// For Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(Constraint.STOPPAGE_SUMMARY);

		sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
				Locale.ENGLISH);
		sdfDisplay = new SimpleDateFormat("dd-MM-yyyy  \n HH:mm",
				Locale.getDefault());

		adapter = new StoppageSummaryAdapter(this);
		ListView lvReport = findViewById(R.id.lv_report);
		lvReport.setAdapter(adapter);

		lvReport.setOnItemClickListener(this);
		pb = findViewById(R.id.progress_bar);

		btnFromDate = findViewById(R.id.btn_from_date);
		btnToDate = findViewById(R.id.btn_to_date);
		tvNoData = findViewById(R.id.tv_no_data);

		findViewById(R.id.btn_apply).setOnClickListener(this);
		btnToDate.setOnClickListener(this);
		btnFromDate.setOnClickListener(this);

		edSearch = findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(this);

		calFrom = Calendar.getInstance(Locale.getDefault());
		calTo = Calendar.getInstance(Locale.getDefault());

		// From starts at midnight of the current day and To at the current moment, so the first
		// fetch covers today so far. For example, at 14:30 the range is 00:00:00 to 14:30 of
		// today.
		calFrom.set(Calendar.HOUR_OF_DAY, 0);
		calFrom.set(Calendar.MINUTE, 0);
		calFrom.set(Calendar.SECOND, 0);

		btnToDate.setText(sdfDisplay.format(calTo.getTime()));
		// This one-off pattern prints 00:00 literally instead of reading the time, to match the
		// midnight just set; later picks use sdfDisplay.
		btnFromDate.setText(new SimpleDateFormat("dd-MM-yyyy \n  00:00",
				Locale.getDefault()).format(calFrom.getTime()));

		fromDateListener = new FromDateListener();
		toDateListener = new ToDateListener();

		if (isInternetAvailable())
			getStopPageSummaryData();
		else
			openSettingDialog();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply:

				Utils.hideKeyboard(this, edSearch);

				long from = calFrom.getTimeInMillis();
				long to = calTo.getTimeInMillis();

				// The division truncates toward zero. A span of 7 days 23 hours gives dDays 7 and
				// is still accepted.
				long diff = to - from;

				long dDays = diff / (24 * 60 * 60 * 1000);

				// A To earlier than From is refused outright. A range from midnight to midnight
				// eight days later gives dDays 8 and is refused too.
				if (diff < 0) {
					Toast.makeText(mContext,
							Constraint.DATE_MESSAGE,
							Toast.LENGTH_LONG).show();
				} else if (dDays > 7) {
					Toast.makeText(mContext,
							Constraint.DATE_DIFFRANCE,
							Toast.LENGTH_LONG).show();
				} else {

					if (isInternetAvailable()) {
						adapter.clear();
						getStopPageSummaryData();
					} else
						openSettingDialog();
				}

				break;

			case R.id.btn_from_date:
				// The picker opens on the current from value. The choice reaches calFrom only
				// through FromDateListener, and no request runs until Apply.
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(fromDateListener)
						.setInitialDate(calFrom.getTime())
						.setTheme(2)
						.setIs24HourTime(true)
						.setIndicatorColor(Color.parseColor("#1A7EAD")).build()
						.show();
				break;

			case R.id.btn_to_date:
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(toDateListener)
						.setInitialDate(calTo.getTime())
						.setTheme(2)
						.setIs24HourTime(true)
						.setIndicatorColor(Color.parseColor("#1A7EAD")).build()
						.show();

				break;
		}

	}

	@Override
	public void beforeTextChanged(final CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {

		// The adapter filters asynchronously, and the listener fires when filtering finishes, with
		// the number of matching rows.
		adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {
				// The label is shown only for a non-empty query that matched nothing; an empty
				// query always hides it.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The range is read from calFrom and calTo as they stand when the row is tapped, and it is
		// formatted with the same pattern as the summary request.
		String fromDate = sdf.format(calFrom.getTime());
		String toDate = sdf.format(calTo.getTime());

		StopReportItem model = (StopReportItem) adapter.getItem(position);

		Intent i = new Intent(this, StoppageDetail.class);
		i.putExtra(Constraint.FROM_DATE, fromDate);
		i.putExtra(Constraint.TO_DATE, toDate);
		i.putExtra(Constraint.VEHICLE_ID, model.getVehicleID());
		i.putExtra(Constraint.VEHICLE_NO, model.getVehicle());
		startActivity(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_report, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than the notification action finishes this screen, and that includes the
		// up arrow.
		switch (item.getItemId()) {
			case R.id.action_notification:
				startActivity(new Intent(this, Notification.class));
				break;
			default:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getStopPageSummaryData() {

		// Clearing a leftover query fires onTextChanged with an empty string, which resets the
		// adapter's filter before the new rows arrive.
		if (edSearch.getText().length() > 0) {
			edSearch.setText("");
			edSearch.clearFocus();
			tvNoData.setVisibility(View.INVISIBLE);
		}
		final String fromDate = sdf.format(calFrom.getTime());
		final String toDate = sdf.format(calTo.getTime());

		pb.setVisibility(View.VISIBLE);
		// Rows collect here and reach the adapter in one call, so a parse error leaves the cleared
		// list empty.
		final ArrayList<StopReportItem> arrayList = new ArrayList<>();
		if (adapter != null)
			adapter.clear();

		// Search stays disabled until the answer or the failure arrives, so nothing filters a list
		// that is being replaced.
		edSearch.setEnabled(false);
		getRemote().getStopPageSummary("getStopPageSummary",
				String.valueOf(getHelper().getUserId()), fromDate, toDate, null, null, null).enqueue(new Callback<ApiResult>() {
			@Override
			public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {

				// Search is re-enabled before any parsing, so an error or an empty result still
				// leaves it usable.
				edSearch.setEnabled(true);
				try {
					pb.setVisibility(View.INVISIBLE);
					ApiResult apiResult = response.body();

					if (apiResult != null) {

						// Any result other than SUCCESS gets the generic server toast, and the
						// adapter stays cleared.
						if (apiResult.result.equals("SUCCESS")) {
							if (apiResult.data.size() > 0) {
								tvNoData.setVisibility(View.INVISIBLE);
								for (int i = 0; i < apiResult.data.size(); i++) {
									JsonObject object = apiResult.data.get(i);

									String Company = object.get("COMPANY")
											.getAsString();
									String Vehicle = object.get("VEHICLE_NUMBER")
											.getAsString();
									String Distance = object.get(
											"RUNNINGDISTANCE").getAsString();
									String Running = object.get("RUNNINGTIME")
											.getAsString();
									String Idle = object.get("IDELTIME").getAsString();
									String Stop = object.get("STOPTIME").getAsString();
									String Avg = object.get("AVGSPEED").getAsString();
									String Max = object.get("MAXSPEED").getAsString();
									String Alert = object.get("ALERT").getAsString();
									String TotalStop = object.get("TOTALSTOP").getAsString();
									// VEHICLE_ID is read as an int because StoppageDetail fetches
									// it with getIntExtra, while every other field stays a display
									// string. A missing key throws inside the try and ends in the
									// "error" toast.
									int VehicleId = object.get("VEHICLE_ID").getAsInt();
									String inactiveTime = object.get("INACTIVETIME").getAsString();
									String Vehicle_type = object.get("VEHICLE_TYPE").getAsString();

									arrayList.add(new StopReportItem(
											VehicleId, Company, Vehicle, Distance,
											Running, Idle, Stop, Avg, Max,
											Alert, TotalStop, inactiveTime, Vehicle_type
									));

								}
								adapter.addStopSummaryData(arrayList);
							} else {
								// An empty SUCCESS list shows the no-data label instead of leaving
								// a blank list.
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
					e.printStackTrace();
					makeToast("error");
					pb.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailure(Call<ApiResult> call, Throwable t) {
				edSearch.setEnabled(true);
				pb.setVisibility(View.INVISIBLE);
				makeToast(getString(R.string.oops_something_wrong_server));
			}
		});
	}

	/**
	 * This listener only records the chosen start and relabels its button, so the list keeps the
	 * previous range's rows until Apply is pressed.
	 */
	private class FromDateListener extends SlideDateTimeListener {

		@Override
		public void onDateTimeSet(Date date) {

			calFrom.setTime(date);
			btnFromDate.setText(sdfDisplay.format(calFrom.getTime()));
		}
	}

	/**
	 * This works like FromDateListener for the end of the range; the ordering and seven-day checks
	 * run only when Apply is pressed.
	 */
	private class ToDateListener extends SlideDateTimeListener {

		@Override
		public void onDateTimeSet(Date date) {
			calTo.setTime(date);
			btnToDate.setText(sdfDisplay.format(calTo.getTime()));
		}
	}

}
