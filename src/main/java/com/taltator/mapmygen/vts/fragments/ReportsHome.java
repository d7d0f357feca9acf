/*
 * Menu of the report screens. Each button either replaces R.id.container with Replay or
 * VehicleInfo, on the back stack, or starts a report activity. setRights hides the panels whose
 * screen ids are missing from Constants.ALL_SCREEN_IDS. Clicks do anything only once the activity
 * is attached and the network is available.
 */
package com.taltator.mapmygen.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.reports.AlertReport;
import com.taltator.mapmygen.vts.reports.DistanceSummary;
import com.taltator.mapmygen.vts.reports.StoppageSummary;
import com.taltator.mapmygen.vts.reports.TravelSummary;

/**
 * this class available for get all the reports screen
 */

public class ReportsHome extends Fragment implements View.OnClickListener {

    private FragmentActivity mContext;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.reports_home, container, false);
        mView.findViewById(R.id.btn_replay).setOnClickListener(this);
        mView.findViewById(R.id.btn_kms_summary).setOnClickListener(this);
        mView.findViewById(R.id.btn_stoppage).setOnClickListener(this);
        mView.findViewById(R.id.btn_travel_summary).setOnClickListener(this);
        mView.findViewById(R.id.btn_vehicle_info).setOnClickListener(this);
        mView.findViewById(R.id.btn_alert_report).setOnClickListener(this);
        // Runs after the listeners are set; a hidden panel's button keeps its listener but cannot
        // be reached while the panel is GONE.
        setRights();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.REPORTS);
    }

    /**
     * LIVETRACKINGID controls the replay panel, and TRAVELSUMMRYID hides both the distance panel
     * and the travel panel. STOPPAGESUMMARYID controls the stoppage panel and ALERTID the alert
     * panel. The vehicle info panel has no check here.
     */
    public void setRights() {
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.LIVETRACKINGID)) {
            mView.findViewById(R.id.panel_replay).setVisibility(View.GONE);
        }
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.TRAVELSUMMRYID)) {

            mView.findViewById(R.id.panel_kms).setVisibility(View.GONE);
            mView.findViewById(R.id.panel_travel).setVisibility(View.GONE);
        }
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.STOPPAGESUMMARYID)) {
            mView.findViewById(R.id.panel_stop).setVisibility(View.GONE);
        }
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.ALERTID)) {
            mView.findViewById(R.id.panel_alert).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // mContext is null until onAttach runs, and clicks before then are ignored.
        if (mContext != null) {
            if (Utils.isNetworkAvailable(mContext)) {
                switch (v.getId()) {
                    case R.id.btn_replay:
                        // Both fragment screens are added to the back stack, so Back returns to
                        // this menu.
                        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                new Replay()).addToBackStack(null).commit();
                        break;

                    case R.id.btn_kms_summary:
                        startActivity(new Intent(mContext, DistanceSummary.class));
                        break;

                    case R.id.btn_stoppage:
                        startActivity(new Intent(mContext, StoppageSummary.class));
                        break;

                    case R.id.btn_travel_summary:
                        startActivity(new Intent(mContext, TravelSummary.class));
                        break;

                    case R.id.btn_vehicle_info:
                        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                new VehicleInfo()).addToBackStack(null).commit();
                        break;

                    case R.id.btn_alert_report:
                        startActivity(new Intent(mContext, AlertReport.class));
                        break;
                }
            } else {
                Utils.openInternetDialog(mContext);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws.
        mContext = (FragmentActivity) context;
        super.onAttach(context);
    }
}
