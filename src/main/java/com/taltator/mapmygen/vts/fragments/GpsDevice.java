/*
 * Shows the user's GPS devices in an expandable list fed by a server call made on each resume. The
 * reply's JSON objects become GpsDeviceItem rows, and any search text typed so far is applied
 * again to the fresh data. Typing filters through the adapter. The edit callback and the add
 * button both open AddDeviceActivity, with or without a device extra.
 */
package com.taltator.mapmygen.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.AddDeviceActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.adapter.GpsDeviceOverviewAdapter;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.model.GpsDeviceItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's GPS devices. The search box filters them, a row's edit button opens
 * AddDeviceActivity with that device and the add button opens it empty. The list reloads on every
 * resume, so a saved device shows on return.
 */
public class GpsDevice extends BaseFragment implements TextWatcher, View.OnClickListener,
        GpsDeviceOverviewAdapter.EditCLickIntegration {

    private GpsDeviceOverviewAdapter adapter;
    private EditText edSearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_gps_device, container, false);
        // This fragment is passed as the adapter's edit listener, so the edit button comes back to
        // onClickEdit.
        adapter = new GpsDeviceOverviewAdapter(getActivity(), this);
        ((ExpandableListView) mView.findViewById(R.id.elv_gps_device)).setAdapter(adapter);
        edSearch = mView.findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(this);
        mView.findViewById(R.id.btn_add_device).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.GPS_DEVICE));
        // With no network the settings dialog opens and the rows already shown stay.
        if (isInternetAvailable()) {
            getGpsDeviceTask();
        } else {
            openSettingDialog();
        }
    }

    private void getGpsDeviceTask() {
        showProgressDialog(true);
        // The user id is sent as a string, and the first argument names the server action.
        getRemote().getGpsDeviceData("getGpsDeviceData", "" + getHelper().getUserId()).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                showProgressDialog(false);
                Log.e("getGpsDeviceData", "" + response.body());
                ApiResult apiResult = response.body();
                if (apiResult != null) {
                    try {
                        // Only the exact text "SUCCESS" counts; any other result shows the no-data
                        // toast and keeps the old rows.
                        if (apiResult.result.equals("SUCCESS")) {
                            ArrayList<GpsDeviceItem> arrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject jsonObject : apiResult.data) {
                                // Gson maps each object of the data array to one GpsDeviceItem.
                                arrayList.add(gson.fromJson(jsonObject, GpsDeviceItem.class));
                            }
                            // the adapter appends to its full list, so the old rows go first
                            adapter.clear();
                            adapter.addGpsDeviceData(arrayList);
                            // The new rows arrive unfiltered, so the text already in the search
                            // box is applied again to keep the view matching it.
                            if (edSearch.getText().length() > 0) {
                                adapter.getFilter().filter(edSearch.getText().toString());
                            }
                        } else {
                            makeToast(getMyContext().getString(R.string.nodata));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToast("error");
                    }
                } else {
                    // Retrofit gives a null body for a non-success HTTP status, and that case
                    // shows the server error toast.
                    makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                showProgressDialog(false);
                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
            }
        });
    }

    @Override
    public void onClickEdit(GpsDeviceItem item) {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        // The device goes under GPS_DEVICE_ITEM, and AddDeviceActivity opened without this extra
        // is the add case.
        intent.putExtra(Constants.GPS_DEVICE_ITEM, item);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener, so every click here means adding a new device.
        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The filter runs on each text change, including deletions.
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
