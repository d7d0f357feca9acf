/*
 * Lists the vehicles returned by the dashboard endpoint for status Constraint.TOTAL, skipping rows
 * whose status equals Constraint.NODATA. Typing filters the list, and tapping a row opens
 * AdvancePlayBack for that vehicle. onCreateView builds the list and starts the first load. A
 * swipe refresh repeats it through GetReplayData, which checks the network before calling
 * getDashboardDetailData. Each response fills arrayList, which is handed whole to ReplayAdapter.
 * The adapter's filter drives the tvNoData message.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.AdvancePlayBack;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.adapter.ReplayAdapter;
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

/*
 * This class use for show VehicleList List for Replay data
 */
public class Replay extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        RecyclerViewClickIntegration {

    private static String TAG = "REPLAY";

    private int iUserId;
    private ReplayAdapter adapter;
    private ProgressBar pbList;
    private SwipeRefreshLayout swipeRefresh;
    private EditText edSearch;
    private FragmentActivity mContext;
    private TextView tvNoData;
    /**
     * Rows built from the latest response; cleared before each request and passed to the adapter
     * once parsing ends.
     */
    private ArrayList<VehicleListItem> arrayList;
    /**
     * Fixed to Constraint.TOTAL in onCreateView and sent as the status argument of the request.
     */
    private String sVehicleStatus = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.vehicle_list, container, false);

        arrayList = new ArrayList<>();
        adapter = new ReplayAdapter(getActivity(), this);
        RecyclerView rvList = mView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setAdapter(adapter);
        sVehicleStatus = Constraint.TOTAL;
        iUserId = getHelper().getUserId();
        pbList = mView.findViewById(R.id.pbList);
        swipeRefresh = mView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.green, R.color.yellow, R.color.red);
        swipeRefresh.setOnRefreshListener(this);
        edSearch = mView.findViewById(R.id.ed_search);
        tvNoData = mView.findViewById(R.id.tv_no_data);
        edSearch.addTextChangedListener(this);
        // mContext is already set here, because onAttach runs before onCreateView.
        GetReplayData();
        return mView;
    }

    @Override
    public void onRefresh() {
        // Clearing at once removes stale rows while the new request runs.
        adapter.clear();

        if (tvNoData.getVisibility() == View.VISIBLE)
            tvNoData.setVisibility(View.INVISIBLE);

        if (mContext != null)
            GetReplayData();
    }

    private void GetReplayData() {
        if (Utils.isNetworkAvailable(mContext)) {
            getDashboardDetailData();
        } else {
            // Stops the swipe indicator when offline, so it does not keep spinning without a
            // request.
            swipeRefresh.setRefreshing(false);
            Utils.openInternetDialog(mContext);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Filtering is asynchronous and the listener receives the match count. The message shows
        // only for zero matches with a non-empty query; clearing the search box on an empty list
        // keeps it hidden.
        adapter.getFilter().filter(s, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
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

    /**
     * Marks the characters from startPos up to, but not including, endPos of msg in bold red and
     * shows the result in tvNoData. Both offsets must lie within msg, or setSpan throws. For msg
     * "No data" with 0 and 2, only "No" is marked.
     */
    private void highlightNoData(String msg, int startPos, int endPos) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(msg);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvNoData.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // The row is taken from the adapter by the clicked position, so it matches what the
        // adapter currently shows.
        VehicleListItem item = adapter.getItemAtPosition(position);

        Log.e(TAG, position + item.getVehicleNumber());

        Bundle bundle = new Bundle();
        bundle.putInt(Constraint.VEHICLE_ID, item.getVehicleId());
        LiveTracking liveTracking = new LiveTracking();
        liveTracking.setArguments(bundle);

        if (mContext != null) {
            if (Utils.isNetworkAvailable(mContext)) {
                // AdvancePlayBack receives the vehicle type, id and number under the Constraint
                // keys.
                Intent playback = new Intent(mContext, AdvancePlayBack.class);
                playback.putExtra(Constraint.VEHICLE_TYPE,item.getVehicleType());
                playback.putExtra(Constraint.VEHICLE_ID,item.getVehicleId());
                playback.putExtra(Constraint.VEHICLE_NAME,item.getVehicleNumber());
                mContext.startActivity(playback);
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



    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.REPLAY);
    }

    private void getDashboardDetailData() {
        // When rows already exist, the list, the adapter and the search text are reset.
        // setText("") fires onTextChanged, which filters the now empty adapter.
        if (arrayList.size() > 0) {
            arrayList.clear();
            adapter.clear();
            edSearch.setText("");
        }

        // Covers search text typed while the list was empty, which the check above skips.
        if (edSearch.getText().length() > 0) {
            edSearch.setText("");
            edSearch.clearFocus();
            tvNoData.setVisibility(View.INVISIBLE);
        }

        // During a pull refresh the swipe indicator is already showing, so the list progress bar
        // is shown only for other loads.
        if (!swipeRefresh.isRefreshing()) {
            pbList.setVisibility(View.VISIBLE);
        }


        getRemote().getDashboardData("getDashboardData",
                "" + getHelper().getUserId(),
                sVehicleStatus, Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {

                try {
                    // The adapter is cleared again before the response rows are added.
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
                            tvNoData.setVisibility(View.GONE);
                            if (apiResult.data.size() > 0) {
                                for (int i = 0; i < apiResult.data.size(); i++) {
                                    JsonObject object = apiResult.data.get(i);
                                    // Every row needs all five keys. A missing key throws out of
                                    // the loop into the catch, and the rows parsed so far stay in
                                    // arrayList without reaching the adapter.
                                    int VEHICLEID = object.get("VEHICLE_ID").getAsInt();
                                    String VEHICLE_NUMBER = object.get("VEHICLE_NUMBER").getAsString();
                                    String VEHICLESTATUS = object.get("VEHICLESTATUS").getAsString();
                                    String LOCATIONVEHICLE = object.get("LOCATION").getAsString();
                                    String VEHICLETYPE = object.get("VEHICLETYPE").getAsString();
                                    // The comparison ignores case. For example, ten rows with
                                    // three whose status matches NODATA give seven rows in the
                                    // list.
                                    if (!VEHICLESTATUS.equalsIgnoreCase(Constraint.NODATA)) {
                                        VehicleListItem tp = new VehicleListItem(VEHICLEID, VEHICLE_NUMBER, VEHICLESTATUS, LOCATIONVEHICLE,
                                                VEHICLETYPE);
                                        arrayList.add(tp);
                                    }
                                }
                                // The adapter gets the full list once, after the loop ends.
                                adapter.addDataReplayData(arrayList);
                            }
                        } else {
                            makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                    }

                } catch (Exception e) {
                    // Both indicators were hidden before parsing began, so a parse error leaves no
                    // spinner showing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Both loading indicators are reset, because either one may be showing depending
                // on how the load started.
                pbList.setVisibility(View.INVISIBLE);
                swipeRefresh.setRefreshing(false);
                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
            }
        });
    }

}
