/*
 * Shows the stops one vehicle made over a date range and lets the user open any stop on a map.
 * onCreate reads the vehicle id, number and both dates from the launching intent, binds the list
 * to a StopDetailAdapter, and starts a single request through getStopPageDetailSummary. The
 * asynchronous callback turns each JSON row into a StopReportDetailItem and hands the batch to the
 * adapter, or else shows the no-data label or a toast. Tapping a row sends that stop's coordinates
 * and the vehicle number to StoppageMap.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.StopDetailAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.model.StopReportDetailItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoppageDetail extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * These request parameters are copied from the launching intent in onCreate, and the dates are
	 * passed on exactly as received, with no parsing here.
	 */
	private String sFromDate;
	private String sToDate;
	private int iVehicleId;
	private ProgressBar pb;
	private StopDetailAdapter adapter;
	private TextView tvNoData;
	private String vehicleNo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);

		findViewById(R.id.t).setVisibility(View.GONE);

		findViewById(R.id.firstPanel).setVisibility(View.GONE);

		// For Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		tvNoData = findViewById(R.id.tv_no_data);

		pb = findViewById(R.id.progress_bar);

		ListView lvReport = findViewById(R.id.lv_report);
		adapter = new StopDetailAdapter(this);
		lvReport.setAdapter(adapter);
		lvReport.setOnItemClickListener(this);

		// A missing VEHICLE_ID extra falls back to 1, while missing string extras leave their
		// fields null.
		iVehicleId = getIntent().getIntExtra(Constraint.VEHICLE_ID, 1);
		sFromDate = getIntent().getStringExtra(Constraint.FROM_DATE);
		sToDate = getIntent().getStringExtra(Constraint.TO_DATE);
		vehicleNo = getIntent().getStringExtra(Constraint.VEHICLE_NO);
		actionBar.setTitle(vehicleNo);

		// Without a connection no request is made and the settings dialog opens instead.
		if (isInternetAvailable())
			getStopPageDetailSummary();
		else
			openSettingDialog();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the coordinates and the vehicle number go to StoppageMap; the other stop fields
		// stay in this list.
		StopReportDetailItem item = (StopReportDetailItem) adapter
				.getItem(position);
		Intent intent = new Intent(this, StoppageMap.class);
		intent.putExtra(Constraint.LAT, item.getLat());
		intent.putExtra(Constraint.LNG, item.getLon());
		intent.putExtra(Constraint.VEHICLE_NO, vehicleNo);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_report, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than the notification action closes this screen, and that includes the up
		// arrow enabled in onCreate.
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

	private void getStopPageDetailSummary() {

		if (isInternetAvailable()) {

			pb.setVisibility(View.VISIBLE);

				// The first argument names the server action. The user id comes from the helper,
				// the vehicle id is sent as a string, and the dates are the ones StoppageSummary
				// formatted with its wire pattern.
				getRemote().getStopPageDetailSummary("getStopPageDetailSummary",
						String.valueOf(getHelper().getUserId()),
						String.valueOf(iVehicleId), sFromDate, sToDate).enqueue(
						new Callback<ApiResult>() {
							@Override
							public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
								// Both the spinner and the label are hidden on entry; the label
								// comes back below only for an empty SUCCESS list.
								pb.setVisibility(View.INVISIBLE);
								tvNoData.setVisibility(View.INVISIBLE);

								ApiResult apiResult = response.body();
								try {
									// Retrofit leaves the body null for a non-2xx status, so that
									// case gets the same server-error toast.
									if (apiResult != null) {

										if (apiResult.result.equals("SUCCESS")) {
											ArrayList<StopReportDetailItem> arrayList = new ArrayList<>();
											if (apiResult.data.size() > 0) {
												tvNoData.setVisibility(View.GONE);
												for (int i = 0; i < apiResult.data
														.size(); i++) {
													JsonObject object = apiResult.data
															.get(i);

													// Every row must carry all ten keys. A missing key
													// makes object.get return null, and the resulting
													// exception lands in the catch below.
													double LAT = object.get(
															"LAT").getAsDouble();
													double LON = object.get(
															"LON").getAsDouble();
													String LOCATION = object.get(
															"LOCATION")
															.getAsString();
													String DISTANCE = object
															.get("DISTANCE")
															.getAsString();
													String DURATION = object
															.get("DURATION")
															.getAsString();
													String PARKING = object.get(
															"PARKING")
															.getAsString();
													String DEPARTURE = object
															.get("DEPARTURE")
															.getAsString();
													String ARRIVAL = object.get(
															"ARRIVAL")
															.getAsString();
													String NOOFALERT = object
															.get("NOOFALERT")
															.getAsString();
													String STOPNO = object.get(
															"STOPNO")
															.getAsString();

													arrayList.add(new StopReportDetailItem(
															LAT, LON, LOCATION,
															DISTANCE,
															DURATION, PARKING,
															DEPARTURE, ARRIVAL,
															NOOFALERT, STOPNO));

												}
												// The adapter gets the rows in one call after the
												// loop, so it sees either every row or, after a
												// parse failure, none.
												adapter.addDataStoppageDetailData(arrayList);
											} else {
												pb.setVisibility(View.INVISIBLE);
												// The label was made INVISIBLE at the top of
												// onResponse, so this check passes and the label
												// becomes visible.
												if (tvNoData
														.getVisibility() == View.INVISIBLE)
													tvNoData
															.setVisibility(View.VISIBLE);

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
									pb.setVisibility(View.INVISIBLE);
									makeToast("error");
								}
							}

							@Override
							public void onFailure(Call<ApiResult> call, Throwable t) {
								// Both network errors and response conversion errors reach this
								// callback.
								pb.setVisibility(View.INVISIBLE);
								makeToast(getString(R.string.oops_something_wrong_server));
							}
						});
		} else {
			openSettingDialog();
		}

	}
}
