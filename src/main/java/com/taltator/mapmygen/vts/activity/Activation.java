/*
 * Screen that takes an activation key, sends it to the remote "getToConnectStatus" call and, on a
 * SUCCESS result, stores the returned server details and base URL, then opens LoginActivity and
 * closes itself. On creation, if the helper reports a stored server name and the network is up,
 * the stored key is put back in the field and sent again with no tap needed. With no network in
 * that case it shows a toast and closes. A button tap sends the typed key through the same request
 * method, so both paths share one response handler.
 */
package com.taltator.mapmygen.vts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ChangeUi;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.remote.MyRetrofit;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activation extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared when that instance is destroyed, so getInstance returns the live
     * instance or null.
     */
    private static Activation mActivation;
    private EditText edActivationKey;
    private String TAG = "Activation", sActivationKey;
    // Drops the blocked characters '#' and '&' from any input
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String blockCharacterSet = "#&";
            // Keeps the inserted text without its blocked characters, so typing "#" is dropped and
            // pasting "a#" gives "a". Returning null keeps the input unchanged.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++)
                if (blockCharacterSet.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
            return kept.length() == end - start ? null : kept;
        }
    };

    public static Activation getInstance() {
        return mActivation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_page);
        mActivation = this;
        edActivationKey = findViewById(R.id.edActivationKey);
        // Filters run in array order, so blocked characters are removed before the 25-character
        // limit is applied, and dropped characters do not count toward it.
        edActivationKey.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(25)});
        Button btnActive = findViewById(R.id.btnActive);

        btnActive.setOnClickListener(this);

        // Called before the stored-key check below, so it comes before any request this screen
        // sends.
        MyRetrofit.setDefaultUrl(this);

        // With no stored server name this block is skipped and the screen waits for the user to
        // type a key.
        if (getHelper().isServerName()) {
            if (Utils.isNetworkAvailable(this)) {
                sActivationKey = getHelper().getActivationKey();
                // A null stored key leaves the field empty and sends nothing.
                if (sActivationKey != null) {
                    edActivationKey.setText(sActivationKey);
                    GetActivationKeyTask(sActivationKey);
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Internet available.", Toast.LENGTH_SHORT).show();
                // Closing here means a stored setup never shows this screen offline.
                finish();
            }
        }

        ImageView imgLogo = findViewById(R.id.imgLogo);
        ChangeUi.changeLogo(false, getPackageName(), imgLogo, null, this);
    }

    @Override
    protected void onDestroy() {
        if (mActivation == this) mActivation = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The empty check uses the untrimmed text, so a key of only spaces passes it and is sent
        // as an empty string after the trim below.
        if (edActivationKey.getText().toString().equals(""))
            Toast.makeText(getApplicationContext(), "Please enter Server name ", Toast.LENGTH_SHORT).show();
        else {

            if (isInternetAvailable()){
                sActivationKey = edActivationKey.getText().toString().trim();
                GetActivationKeyTask(sActivationKey);
            }else {
                // Without internet nothing is sent; the settings dialog is shown instead.
                openSettingDialog();
            }

        }
    }


    /**
     * Shows the progress dialog, then enqueues the request so it runs off the main thread; each
     * callback hides the dialog before anything else, so it never stays up after a reply or
     * failure.
     */
    private void GetActivationKeyTask(final String sActivationKey) {
        showProgressDialog(true);
        Call<ApiResult> callback = getRemote().getActivationKey("getToConnectStatus", sActivationKey);

        callback.enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                showProgressDialog(false);
                Log.e(TAG, "" + response.body());
                ApiResult apiResult = response.body();
                // Retrofit gives a null body for non-2xx responses or an unreadable body, so those
                // land on the server-error toast.
                if (apiResult != null) {
                    if (apiResult.result.equals("SUCCESS")) {
                        // Only the first data entry is read; it must have SERVERNAME, IPADDRESS
                        // and SERVERURL or getAsString fails on the missing key.
                        JsonObject object = apiResult.data.get(0);
                        String SERVERNAME = object.get("SERVERNAME").getAsString();
                        String IPADDRESS = object.get("IPADDRESS").getAsString();
                        // The server URL is set both in the static field, for this process, and
                        // through the helper.
                        MyRetrofit.BASE_URL = object.get("SERVERURL").getAsString();
                        getHelper().setBaseUrl(object.get("SERVERURL").getAsString());
                        String senderId = "YOUR_SENDER_ID";
                        // SENDERID is optional; without it the placeholder string above is stored.
                        if (object.has("SENDERID")) {
                            senderId = object.get("SENDERID").getAsString();
                        }
                        MyRetrofit.retrofit = null;
                        // The saved key is trimmed again, so surrounding spaces from the stored
                        // value never reach storage.
                        getHelper().addServerDetail(sActivationKey.trim(), SERVERNAME, IPADDRESS, senderId);
                        startActivity(new Intent(Activation.this, LoginActivity.class));
                        // Closing after starting login keeps Back from returning to this screen.
                        finish();
                    } else {
                        // Any result other than exactly "SUCCESS" counts as a wrong key.
                        makeToast(getString(R.string.invalid_activation_key));
                    }
                } else {
                    makeToast(getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                showProgressDialog(false);
                Log.e(TAG, "" + t.getMessage());
                makeToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

}
