/*
 * Lists the user's vehicles for one status filter, lets the user search them, and opens live
 * tracking for a tapped vehicle. The status comes from the fragment arguments, or Constraint.TOTAL
 * when there are none, and is sent with the user id in the dashboard request. Loads start in
 * onCreateView, on swipe-to-refresh and from the refresh menu item, and each goes through
 * GetVehiclelIstFromServer, which checks the network, clears the search and adapter, then calls
 * getDashboardDetailData. That method parses every JSON row into a VehicleListItem kept in
 * arrayList and hands the list to the adapter. Through the helper it also stores how many vehicles
 * report a status other than NODATA.
 */
package com.taltator.mapmygen.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.activity.SingleVehicleTracking;
import com.taltator.mapmygen.vts.adapter.VehicleListAdapter;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.intarfase.RecyclerViewClickIntegration;
import com.taltator.mapmygen.vts.model.VehicleListItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh, text-change and row-click listener for the views and adapter it
 * creates.
 */
public class VehicleList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        RecyclerViewClickIntegration {
    private static String TAG = "VEHICLE_LIST";
    private VehicleListAdapter adapter;
    private ProgressBar pbList;
    /**
     * Rows of the last load; getDashboardDetailData empties it before each request and refills it
     * from the response.
     */
    private ArrayList<VehicleListItem> arrayList;
    private FragmentActivity mContext;
    private SwipeRefreshLayout swipeRefresh;
    private EditText edSearch;
    private TextView tvNoData;
    /**
     * Status filter sent with every dashboard request; fixed once in onCreateView.
     */
    private String sVehicleStatus;
    private int iUserId;
    /**
     * Vehicles in the last response whose status is not NODATA. It is reset to zero at the start
     * of each request and saved through the helper as the marker count.
     */
    private int count = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.vehicle_list, container, false);
        arrayList = new ArrayList<>();
        adapter = new VehicleListAdapter(getActivity(), this);
        RecyclerView rvList = mView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setAdapter(adapter);
        iUserId = getHelper().getUserId();
        pbList = mView.findViewById(R.id.pbList);
        swipeRefresh = mView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.green, R.color.yellow, R.color.red);
        swipeRefresh.setOnRefreshListener(this);
        edSearch = mView.findViewById(R.id.ed_search);
        tvNoData = mView.findViewById(R.id.tv_no_data);
        // Hidden at start so no message shows before the first response.
        tvNoData.setVisibility(View.INVISIBLE);
        edSearch.addTextChangedListener(this);
        // With no arguments the screen asks for all vehicles by defaulting to TOTAL.
        if (this.getArguments() != null)
            sVehicleStatus = this.getArguments().getString(Constraint.VEHICLE_STATUS);
        else
            sVehicleStatus = Constraint.TOTAL;
        Log.d("Status", sVehicleStatus);
        // Loading starts once every view and sVehicleStatus is set, since the request uses them.
        GetVehiclelIstFromServer();
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        return mView;
    }

    /**
     * Loads only with a network. The search is cleared first so new rows are not filtered by an
     * old query. Without a network, the swipe spinner is stopped and the settings dialog opened.
     */
    private void GetVehiclelIstFromServer() {
        if (isInternetAvailable()) {
            if (edSearch.getText() != null) {
                edSearch.setText("");
                edSearch.clearFocus();
            }
            adapter.clear();
            getDashboardDetailData();
        } else {
            swipeRefresh.setRefreshing(false);
            openSettingDialog();

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh item hides the keyboard and reloads; the super result is still returned so
        // other items reach the default handling.
        if (id == R.id.menu_refresh) {
            Utils.hideKeyboard(getActivity(), edSearch);
            GetVehiclelIstFromServer();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the refresh item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_refresh, menu);

    }

    @Override
    public void onRefresh() {
        if (tvNoData.getVisibility() == View.VISIBLE) {
            tvNoData.setVisibility(View.INVISIBLE);
        }
        // Hides the keyboard so it does not cover the reloading list.
        Utils.hideKeyboard(getActivity(), edSearch);
        // The reload runs only after onAttach has set mContext.
        if (mContext != null) {
            GetVehiclelIstFromServer();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Filters on each keystroke. The no-data text shows only when a non-empty query matches
        // nothing, so clearing the box always hides it.
        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0 && !s.toString().equals("")) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Colours the characters of msg from startPos up to, but not including, endPos in red bold and
     * shows the result in the no-data view.
     */
    private void highlightNoData(String msg, int startPos, int endPos) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(msg);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos,
                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos,
                endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvNoData.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // Taps do nothing unless the live tracking screen id is among ALL_SCREEN_IDS.
        if (Constants.ALL_SCREEN_IDS.contains(Constants.LIVETRACKINGID)) {
            // The adapter resolves the row, since it owns the list the row was drawn from.
            VehicleListItem item = adapter.getItemAtPosition(position);
            Log.e(TAG, position + item.getVehicleNumber());
            // A vehicle whose status is exactly NODATA cannot be tracked and gets a toast instead.
            if (!item.getVehicleStatus().equals(Constraint.NODATA)) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constraint.VEHICLE_ID, item.getVehicleId());
                LiveTracking liveTracking = new LiveTracking();
                liveTracking.setArguments(bundle);

                if (mContext != null) {
                    if (Utils.isNetworkAvailable(mContext)) {
                        // Opens SingleVehicleTracking with the vehicle id as an extra; without a
                        // network the internet dialog is shown instead.
                        startActivity(new Intent(getActivity(), SingleVehicleTracking.class).putExtra(Constraint.VEHICLE_ID, item.getVehicleId()));
                    } else {
                        Utils.openInternetDialog(mContext);
                    }
                }

            } else {
                Utils.makeToast(mContext, Constraint.NO_DATA);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; mContext is stored before the
        // superclass call.
        mContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.VEHICLE_LIST);
    }

    private void getDashboardDetailData() {
        // Old rows and search text are dropped only when a previous load left rows behind.
        if (arrayList.size() > 0) {
            arrayList.clear();
            adapter.clear();
            edSearch.setText("");
        }

        // Search stays disabled until either callback runs, so the user cannot filter a
        // half-filled list.
        edSearch.setEnabled(false);
        // Reset here so each response is counted from zero.
        count = 0;
        pbList.setVisibility(View.VISIBLE);
        // Requests dashboard rows for this user, the chosen status and Constraint.MAPGEN; Retrofit
        // on Android runs the callbacks on the main thread.
        getRemote().getDashboardData("getDashboardData", String.valueOf(getHelper().getUserId()), sVehicleStatus, Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                try {
                    // All handling sits in one try, so a bad row ends in the catch with an error
                    // toast and no rows added to the adapter.
                    edSearch.setEnabled(true);
                    if (adapter != null) {
                        adapter.clear();
                    }
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    if (tvNoData.getVisibility() == View.VISIBLE) {
                        tvNoData.setVisibility(View.INVISIBLE);
                    }
                    pbList.setVisibility(View.INVISIBLE);
                    ApiResult apiResult = response.body();

                    if (apiResult != null) {
                        if (apiResult.result.equals("SUCCESS")) {
                            if (apiResult.data.size() > 0) {
                                // GONE, unlike INVISIBLE, also frees the space of the no-data view
                                // while the list is shown.
                                tvNoData.setVisibility(View.GONE);
                                String IGN = "";
                                String AC = "";
                                String PWR = "";
                                String GPS = "";
                                String FUELPORT = "";
                                String TANKPORT = "";
                                String DOORPORT = "";
                                String TEMPRATUREPORT = "";
                                for (int i = 0; i < apiResult.data.size(); i++) {
                                    JsonObject object = apiResult.data.get(i);
                                    // Keys read without a has check are required: if one is
                                    // absent, get returns null and the resulting exception goes to
                                    // the catch.
                                    int VEHICLEID = object.get("VEHICLE_ID").getAsInt();
                                    String VEHICLE_NUMBER = object.get("VEHICLE_NUMBER").getAsString();
                                    String VEHICLESTATUS = object.get("VEHICLESTATUS").getAsString();
                                    String LOCATIONVEHICLE = object.get("LOCATION").getAsString();
                                    String VEHICLETYPE = object.get("VEHICLETYPE").getAsString();
                                    String DRIVER_NO = object.get("DRIVER_NO").getAsString();
                                    String ddLat = object.get("LAT").getAsString();
                                    String ddLon = object.get("LON").getAsString();
                                    String IMEINO = object.get("IMEINO").getAsString();
                                    if (object.has("IGNITION")) {
                                        IGN = object.get("IGNITION").getAsString();
                                    }
                                    if (object.has("AC")) {
                                        AC = object.get("AC").getAsString();
                                    }
                                    if (object.has("POWER")) {
                                        PWR = object.get("POWER").getAsString();
                                    }
                                    if (object.has("GPS")) {
                                        GPS = object.get("GPS").getAsString();
                                    }
                                    if (object.has("FUEL")) {
                                        FUELPORT = object.get("FUEL").getAsString();
                                    }
                                    if (object.has("TANK")) {
                                        TANKPORT = object.get("TANK").getAsString();
                                    }
                                    if (object.has("DOOR")) {
                                        DOORPORT = object.get("DOOR").getAsString();
                                    }
                                    if (object.has("TEMPRATURE")) {
                                        TEMPRATUREPORT = object.get("TEMPRATURE").getAsString();
                                    }
                                    String DATA_RECEIVED_TIME = object.get("DATA_RECEIVED_TIME").getAsString();
                                    // Rows with no SPEED key show "0 km/h".
                                    String SPEED = "0 km/h";
                                    if (object.has("SPEED")) {
                                        SPEED = object.get("SPEED").getAsString();
                                    }
                                    String IMMOBILIZE = "";
                                    if (object.has("IMMOBILIZE")) {
                                        IMMOBILIZE = object.get("IMMOBILIZE").getAsString();
                                    }
                                    String SECURITY = "";
                                    if (object.has("SECURITY")) {
                                        SECURITY = object.get("SECURITY").getAsString();
                                    }
                                    String BATTERYSTATUS = "0";

                                    if (object.has("BATTERYSTATUS")) {
                                        BATTERYSTATUS = object.get("BATTERYSTATUS").getAsString();
                                    } else {
                                        BATTERYSTATUS = getMyContext().getString(R.string.nodata);
                                    }


                                    // Arguments are passed by position, and FUELPORT goes before
                                    // PWR and GPS after TEMPRATUREPORT, unlike the order they are
                                    // read above, so any change must follow the constructor's
                                    // order.
                                    VehicleListItem tp = new VehicleListItem(VEHICLEID,
                                            VEHICLE_NUMBER,
                                            VEHICLESTATUS,
                                            LOCATIONVEHICLE,
                                            VEHICLETYPE,
                                            DRIVER_NO,
                                            ddLat,
                                            ddLon,
                                            IMEINO,
                                            IGN,
                                            AC,
                                            FUELPORT,
                                            PWR,
                                            TANKPORT,
                                            DOORPORT,
                                            TEMPRATUREPORT,
                                            GPS,
                                            DATA_RECEIVED_TIME,
                                            SPEED
                                    );
                                    arrayList.add(tp);

                                    // Compared ignoring case: rows with statuses RUNNING, STOP and
                                    // nodata give a count of 2.
                                    if (!VEHICLESTATUS.equalsIgnoreCase(Constraint.NODATA)) {
                                        count++;
                                    }
                                }

                                // Saved once after the loop, so the helper holds the total for the
                                // whole response.
                                getHelper().setMarkerCount(count);

                                // The whole parsed list reaches the adapter in one call after
                                // every row has been read.
                                adapter.addData(arrayList);
                            } else {
                                pbList.setVisibility(View.INVISIBLE);
                                // A successful but empty response shows the no-data message.
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pbList.setVisibility(View.INVISIBLE);
                            // Any result other than SUCCESS, like a null body below, is reported
                            // as a server error.
                            makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        pbList.setVisibility(View.INVISIBLE);
                        makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                    }

                } catch (Exception e) {
                    // Logs the exception and shows a short error toast.
                    e.printStackTrace();
                    makeToast("error");
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Network or conversion failure: re-enables search and clears both spinners so the
                // screen is usable again.
                edSearch.setEnabled(true);
                swipeRefresh.setRefreshing(false);
                pbList.setVisibility(View.INVISIBLE);
                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
            }
        });
    }

}
