/*
 * Shows each vehicle of the signed-in user with its driver's name and number, lets the user filter
 * that list by typing, and phones a driver on request. Loading starts in onCreateView and again on
 * swipe-to-refresh. GetVehicleInfo checks connectivity, empties the adapter and hands over to
 * getVehicleInfoTask, which fetches the list with Retrofit and fills the adapter from the JSON
 * rows. The search box is cleared and disabled while a request runs, so filtering does not act on
 * a half-filled list. A call tap without the CALL_PHONE permission stores the item in vehicleItem,
 * and onRequestPermissionsResult replays it once the permission is granted.
 */
package com.taltator.mapmygen.vts.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.adapter.VehicleInfoAdapter;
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
 * Acts as its own refresh, text-change, row-click and driver-call listener, so the adapter and
 * views report back to this one fragment instance.
 */
public class VehicleInfo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        RecyclerViewClickIntegration, VehicleInfoAdapter.DriverClickIntegration {

    /**
     * Read once from the helper in onCreateView and sent as the only parameter identifying whose
     * vehicles to fetch.
     */
    private int iUserId;
    private VehicleInfoAdapter adapter;
    private ProgressBar pbList;
    /**
     * Host activity stored in onAttach; it stays null until then, which onRefresh checks before
     * reloading.
     */
    private FragmentActivity mContext;
    private SwipeRefreshLayout swipeRefresh;
    private EditText edSearch;
    private TextView tvNoData;


    //permission
    private String[] permissionList = {Manifest.permission.CALL_PHONE};
    /**
     * Ties the CALL_PHONE prompt started in onDriverCallClick to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL = 1;
    /**
     * Item whose call is waiting on the permission prompt, so it can be dialled again after a
     * grant.
     */
    private VehicleListItem vehicleItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.vehicle_list, container, false);
        adapter = new VehicleInfoAdapter(getActivity(), this);
        RecyclerView rvList = mView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setAdapter(adapter);
        // Must be set before GetVehicleInfo below, because the request sends it to the server.
        iUserId = getHelper().getUserId();
        pbList = mView.findViewById(R.id.pbList);
        swipeRefresh = mView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.green, R.color.yellow, R.color.red);
        swipeRefresh.setOnRefreshListener(this);
        edSearch = mView.findViewById(R.id.ed_search);
        tvNoData = mView.findViewById(R.id.tv_no_data);
        edSearch.addTextChangedListener(this);
        edSearch.setHint(Constraint.ENTER_DRIVER_NAME);
        // Loading starts as soon as the views exist; the adapter, swipe layout and search box must
        // be set up first because the load touches all three.
        GetVehicleInfo();
        return mView;
    }


    @Override
    public void onRefresh() {
        // Hides a leftover no-match message, since the reload clears the search text it belonged
        // to.
        if (tvNoData.getVisibility() == View.VISIBLE) {
            tvNoData.setVisibility(View.INVISIBLE);
        }
        // The reload runs only after onAttach has set mContext.
        if (mContext != null) {
            GetVehicleInfo();
        }
    }


    /**
     * Loads only when the network is up; otherwise it stops the swipe spinner so it does not keep
     * spinning, and opens the settings dialog. The adapter is emptied first so old rows never sit
     * beside new ones.
     */
    private void GetVehicleInfo() {
        if (isInternetAvailable()) {
            adapter.clear();
            getVehicleInfoTask();
        } else {
            swipeRefresh.setRefreshing(false);
            openSettingDialog();

        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Filters on each keystroke. The no-data text shows only when a non-empty query matches
        // nothing: typing "xyz" with no such driver gives count 0 and shows it, while clearing the
        // box hides it even if the list is empty.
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
        // The cast requires the host to be MainActivity; the title is set again on every resume.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(Constraint.VEHICLE_INFO);
    }

    @Override
    public void onDriverCallClick(VehicleListItem item) {
        // Keeps the soft keyboard hidden while the call or the permission prompt takes over.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // An empty driver number gets a snackbar instead of a call; getDriverNo must not return
        // null here.
        if (!item.getDriverNo().equals("")) {
            if (Utils.hasPermission(mContext, permissionList)) {
                Utils.makeCall(mContext, item.getDriverNo());
            } else {
                // Stored before the prompt so the same call can be repeated when the answer
                // arrives.
                vehicleItem = item;
                ActivityCompat.requestPermissions(mContext, permissionList, REQUEST_CALL);
            }
        } else {
            Utils.makeSnake(getView(), Constraint.NO_NUMBER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL) {
            // Only the first result is checked, which matches the single entry in permissionList;
            // a denial or a cancelled prompt (empty grantResults) shows the permission-required
            // snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (vehicleItem != null) {
                    // Replays the original tap; with the permission now held, it goes straight to
                    // makeCall.
                    onDriverCallClick(vehicleItem);
                }
            } else {
                Utils.makeSnake(getView(), Constraint.PERMISSION_REQUIRED);
            }
        }
    }


    public void getVehicleInfoTask() {
        // Clears a leftover query before reloading so the new rows are not filtered by it.
        if (edSearch.getText().length() > 0) {
            edSearch.setText("");
            edSearch.clearFocus();
            tvNoData.setVisibility(View.INVISIBLE);
        }
        // The centre progress bar is shown only for loads not started by a swipe, so it never
        // shows together with the swipe spinner.
        if (!swipeRefresh.isRefreshing()) {
            pbList.setVisibility(View.VISIBLE);
        }


        // Search stays disabled until either callback runs.
        edSearch.setEnabled(false);
        // Retrofit on Android delivers these callbacks on the main thread, which is why they
        // update views directly.
        getRemote().getGpsDeviceData("getDriverVehicleList", "" + iUserId).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                Log.e("getVehicleInfoData", "" + String.valueOf(response.body()));
                edSearch.setEnabled(true);
                ApiResult apiResult = response.body();
                if (apiResult != null) {
                    try {
                        // Any result other than SUCCESS is reported as a server error.
                        if (apiResult.result.equals("SUCCESS")) {
                            ArrayList<VehicleListItem> arrayList = new ArrayList<>();
                            if (adapter != null)
                                adapter.clear();
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            pbList.setVisibility(View.INVISIBLE);

                            if (apiResult.data.size() > 0) {
                                tvNoData.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < apiResult.data.size(); i++) {
                                    JsonObject jsonObject = apiResult.data.get(i);
                                    // Each row needs all four keys; a missing one makes get return
                                    // null, and the resulting exception lands in the catch below.
                                    int vehicleId = jsonObject.get("VEHICLEID").getAsInt();
                                    String vehicleNumber = jsonObject.get("VEHICLENO").getAsString();
                                    String driverNumber = jsonObject.get("DRIVERNUMBER").getAsString();
                                    String driverName = jsonObject.get("DRIVERNAME").getAsString();
                                    VehicleListItem tp = new VehicleListItem(vehicleId,
                                            vehicleNumber,
                                            driverNumber,
                                            driverName);
                                    arrayList.add(tp);
                                }
                                // Rows reach the adapter in one call after parsing, so a failure
                                // partway through adds none of them.
                                adapter.addVehicleInfoData(arrayList);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            swipeRefresh.setRefreshing(false);
                            pbList.setVisibility(View.INVISIBLE);
                            makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        // Any exception while reading rows hides the progress bar and shows a
                        // short error toast.
                        pbList.setVisibility(View.INVISIBLE);
                        makeToast("error");
                    }
                } else {
                    // A null body, as Retrofit gives for a non-successful HTTP status, is reported
                    // like a server error.
                    swipeRefresh.setRefreshing(false);
                    pbList.setVisibility(View.INVISIBLE);
                    makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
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
