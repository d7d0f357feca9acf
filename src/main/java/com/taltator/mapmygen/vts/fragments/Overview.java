/*
 * Shows five vehicle counts (total, running, stopped, inactive and alerts) from the dashboard
 * endpoint as tappable tiles, and opens the matching vehicle list or the alert report on a tap.
 * onCreateView inflates the layout and leaves every tile without a listener. Each onResume, and
 * each tap on the refresh menu item, calls getDashboardData. Its callback stores the counts in the
 * string fields, writes them to the text views, enables the tiles and then strips the listeners
 * the user has no rights to. onClick reads those same string fields, so what a tap does depends on
 * the last successful fetch.
 */
package com.taltator.mapmygen.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.reports.AlertReport;
import com.taltator.mapmygen.vts.widget.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class use for show over view of vehicle status
 */

public class Overview extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; used for network checks, dialogs, starting activities and
     * fragment transactions.
     */
    private FragmentActivity mContext;
    private View mView;
    private ProgressBar pb;
    /**
     * Counts are kept as strings and start at "0" until a successful response replaces them;
     * onClick passes each one to Utils.isFieldOk to choose between opening a detail screen and
     * showing a NO_DATA snackbar.
     */
    private String sTotal = "0";
    private String sRun = "0";
    private String sStop = "0";
    private String sNoData = "0";
    private String sAlert = "0";
    private String valIdle = "0";
    private TextView tvTotal,tvRun,tvStop,tvNoData,tvAlert;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.overview, container, false);
        setHasOptionsMenu(true);
        // Tiles start with no listener, so taps do nothing until a successful response calls
        // setClickListener(true).
        setClickListener(false);
        pb = mView.findViewById(R.id.progress_bar);

        tvTotal = mView.findViewById(R.id.tv_total);
        tvRun = mView.findViewById(R.id.tv_run);
        tvStop = mView.findViewById(R.id.tv_stop);
        tvNoData = mView.findViewById(R.id.tv_no_data);
        tvAlert = mView.findViewById(R.id.tv_alert);
        vg_run = mView.findViewById(R.id.vg_run);

        return mView;
    }

    /**
     * Removes listeners from tiles whose screen id is missing from Constants.ALL_SCREEN_IDS. The
     * tiles stay visible but stop responding. The four vehicle-status tiles share VEHICLESTATUSID,
     * and the alert tile uses ALERTID. It must run after setClickListener(true), or that call
     * would attach the listeners again.
     */
    public void setScreenRights() {
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.VEHICLESTATUSID)) {
            mView.findViewById(R.id.vg_total).setOnClickListener(null);
            mView.findViewById(R.id.vg_run).setOnClickListener(null);
            mView.findViewById(R.id.vg_stop).setOnClickListener(null);
            mView.findViewById(R.id.vg_no_data).setOnClickListener(null);
        }

        if (!Constants.ALL_SCREEN_IDS.contains(Constants.ALERTID)) {
            mView.findViewById(R.id.vg_alert).setOnClickListener(null);
        }
    }

    ViewGroup vg_run;

    /**
     * true makes this fragment the listener of all five tiles, and false clears all five; mView
     * must already be inflated because the tiles are looked up in it.
     */
    private void setClickListener(boolean isClick) {
        if (isClick) {
            mView.findViewById(R.id.vg_total).setOnClickListener(this);
            mView.findViewById(R.id.vg_run).setOnClickListener(this);
            mView.findViewById(R.id.vg_stop).setOnClickListener(this);
            mView.findViewById(R.id.vg_no_data).setOnClickListener(this);
            mView.findViewById(R.id.vg_alert).setOnClickListener(this);
        } else {
            mView.findViewById(R.id.vg_total).setOnClickListener(null);
            mView.findViewById(R.id.vg_run).setOnClickListener(null);
            mView.findViewById(R.id.vg_stop).setOnClickListener(null);
            mView.findViewById(R.id.vg_no_data).setOnClickListener(null);
            mView.findViewById(R.id.vg_alert).setOnClickListener(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // The network check comes before the tile check, so an offline tap opens the internet
        // dialog whichever tile was pressed.
        if (Utils.isNetworkAvailable(mContext)) {
            switch (v.getId()) {
                case R.id.vg_total:

                    if (Utils.isFieldOk(sTotal))
                        openDashboardDetail(Constraint.TOTAL);
                    else
                        Utils.makeSnake(v, Constraint.NO_DATA);
                    break;

                case R.id.vg_run:
                    if (Utils.isFieldOk(sRun))
                        openDashboardDetail(Constraint.RUNNNING);
                    else
                        Utils.makeSnake(v, Constraint.NO_DATA);
                    break;

                case R.id.vg_stop:
                    if (Utils.isFieldOk(sStop))
                        openDashboardDetail(Constraint.STOP);
                    else
                        Utils.makeSnake(v, Constraint.NO_DATA);
                    break;

                case R.id.vg_no_data:
                    if (Utils.isFieldOk(sNoData))
                        openDashboardDetail(Constraint.INACTIVE);
                    else
                        Utils.makeSnake(v, Constraint.NO_DATA);
                    break;

                case R.id.vg_alert:
                    if (Utils.isFieldOk(sAlert))
                        startActivity(new Intent(mContext, AlertReport.class));
                    else
                        Utils.makeSnake(v, Constraint.NO_DATA);
                    break;
            }
        } else {
            Utils.openInternetDialog(mContext);
        }
    }

    /**
     * Passes the status to a new VehicleList under Constraint.VEHICLE_STATUS and replaces
     * R.id.container with it. addToBackStack(null) lets Back return here, and onResume then
     * fetches the counts again.
     */
    private void openDashboardDetail(String sStatus) {
        VehicleList vehicleList = new VehicleList();
        Bundle bundle = new Bundle();
        bundle.putString(Constraint.VEHICLE_STATUS, sStatus);
        vehicleList.setArguments(bundle);
        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                vehicleList).addToBackStack(null).commit();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // isInternetAvailable and openSettingDialog are inherited from BaseFragment; when
            // offline, the settings dialog opens in place of a fetch.
            if (isInternetAvailable()) {
                getDashboardData();
            } else {
                openSettingDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.OVERVIEW);

        // Guards against running before onAttach has set mContext.
        if (mContext != null) {
            if (isInternetAvailable()) {
                getDashboardData();
            } else {
                openSettingDialog();
            }
        }
    }

    /**
     * Shows the progress bar and enqueues an asynchronous request with the user id, a null status
     * argument and Constraint.MAPGEN; all view updates happen later in the callback.
     */
    private void getDashboardData() {
        pb.setVisibility(View.VISIBLE);
        getRemote().getDashboardData("getDashboardData",
                String.valueOf(getHelper().getUserId()),
                null, Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // The bar is hidden for any response, whatever its body holds.
                pb.setVisibility(View.INVISIBLE);
                Log.e("getDashboardData", "" + response.body());
                try {
                    ApiResult apiResult = response.body();
                    if (apiResult != null) {
                        try {
                            // A null result throws here, is caught by the inner catch, and shows
                            // the "error" toast.
                            if (apiResult.result.equals("SUCCESS")) {
                                // Only the first element is read. With empty data the fields keep
                                // their previous values, but the views are still updated and the
                                // tiles enabled; on a first load every tile shows "0".
                                if (apiResult.data.size() > 0) {
                                    JsonObject object = apiResult.data.get(0);
                                    // JsonObject.get returns null for an absent key, so a missing
                                    // key throws a NullPointerException. Fields assigned before
                                    // the failing key keep their new values, while the text views
                                    // and listeners stay unchanged.
                                    sRun = object.get("RUNNING").getAsString();
                                    sStop = object.get("STOP").getAsString();
                                    sNoData = object.get("INACTIVE").getAsString();
                                    valIdle = object.get("IDLE").getAsString();
                                    sTotal = object.get("TOTAL").getAsString();
                                    sAlert = object.get("ALERTS").getAsString();
                                }

                                tvTotal.setText(sTotal);
                                tvRun.setText(sRun);
                                tvStop.setText(sStop);
                                tvNoData.setText(sNoData);
                                tvAlert.setText(sAlert);
                                // Enable all the tiles first, then let setScreenRights remove the
                                // ones the user has no rights to.
                                setClickListener(true);
                                setScreenRights();
                            } else {
                                pb.setVisibility(View.INVISIBLE);
                                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            makeToast("error");
                        }
                    } else {
                        pb.setVisibility(View.INVISIBLE);
                        makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    // The outer catch only logs, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // On a transport failure the counts, text views and tile listeners keep their
                // previous state.
                pb.setVisibility(View.INVISIBLE);
                Log.e("getDashboardData", "" + t.getMessage());
                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
            }
        });
    }
}
