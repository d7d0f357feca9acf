/*
 * Login screen that signs a user in against the remote API, saves the returned session and screen
 * rights, and then opens MainActivity. It has two entry paths. In the first, onCreate finds a
 * stored session and calls doLogin(false) with the stored FCM token. In the second, a button tap
 * goes through onClick, the permission check and sendLoginTaskToServer to doLoginFromUserTap,
 * which fetches a fresh token on an IO thread and then calls doLogin(true). Both paths fill
 * sUserName and sPass before doLogin reads them. A successful response writes to the session
 * helper and to static fields in Constants and Constraint, so each login replaces the values left
 * by the previous one.
 */
package com.taltator.mapmygen.vts.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.extra.ChangeUi;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;
import com.taltator.mapmygen.vts.widget.PasswordEditText;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for both the login button click and the show-password checkbox.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private PasswordEditText edPass;

    private static final String TAG_LOGIN = "login";
    /**
     * Request code passed to requestPermissions in onClick and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_IMEI_LOCATION = 1;


    /**
     * Trimmed password captured by onClick or loaded from the stored session. doLogin sends it and
     * also hands it to createLoginSession.
     */
    private String sPass;
    private Context mContext;
    /**
     * Both runtime permissions must be granted before a tapped login proceeds. The auto-login path
     * in onCreate does not check them.
     */
    private String[] permissionList = {Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.ACCESS_FINE_LOCATION};
    private String TAG = MainActivity.class.getSimpleName();
    private EditText edName;
    private String sUserName;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Raw SCREENINFO string from the most recent successful login. It is empty until a response
     * contains that key.
     */
    private String screenInfo = "";
    /**
     * Subscription for the background FCM token fetch, kept so onDestroy can dispose it.
     */
    private Disposable tokenFetch;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        findViewById(R.id.btn_login).setOnClickListener(this);
        edName = findViewById(R.id.ed_user_name);
        edPass = findViewById(R.id.ed_pass);
        CheckBox chkShowPass = findViewById(R.id.chk_show_pass);
        chkShowPass.setOnCheckedChangeListener(this);


        ImageView imgLogo = findViewById(R.id.img_logo);

        // auto login with the stored session
        try {
            // With a stored session, the fields are pre-filled and login runs without a tap.
            // Offline, the settings dialog opens instead.
            if (getHelper().isCheckLogin()) {
                edName.setText(getHelper().getUserName());
                edPass.setText(getHelper().getPassword());
                sUserName = getHelper().getUserName();
                sPass = getHelper().getPassword();
                if (isInternetAvailable()) {
                    // Passing false means the stored FCM token is sent as is and is not flagged
                    // for insertion, because no new token was fetched on this path.
                    doLogin(false);
                } else {
                    openSettingDialog();
                }
            }

            ChangeUi.changeLogo(false, getPackageName(), imgLogo, null, this);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // This is a separate try block, so the support text is still set even if auto-login or the
        // logo change throws.
        try {
            TextView tvSupport=findViewById(R.id.tv_support);
            ChangeUi.changeSupportNoLoginScreen(getPackageName(),tvSupport );
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // Both inputs are trimmed, so whitespace-only input counts as empty in the checks below.
        sUserName = edName.getText().toString().trim();
        sPass = edPass.getText().toString().trim();

        // If permissions are missing, the request is made first. Validation and login then
        // continue in onRequestPermissionsResult using the values captured here.
        if (!Utils.hasPermission(mContext, permissionList)) {
            ActivityCompat.requestPermissions(this, permissionList, REQUEST_IMEI_LOCATION);
        } else {

            if (sUserName.equals("")) {
                makeToast("Please enter username");
            } else if (sPass.equals("")) {
                makeToast("Please enter password");
            } else {
                sendLoginTaskToServer();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the input type holds only the password variation flag without
        // TYPE_CLASS_TEXT. When unchecked, both flags are combined.
        if (isChecked) {
            edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_IMEI_LOCATION) {
            // Only the first grant result is inspected, which is the phone-state permission's
            // position in permissionList. An empty array, which happens when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utils.makeToast(mContext, Constraint.PERMISSION_REQUIRED);
            } else if (sUserName.equals("")) {
                makeToast("Please enter username");
            } else if (sPass.equals("")) {
                makeToast("Please enter password");
            } else {
                sendLoginTaskToServer();
            }
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending token result from reaching onSuccess and calling doLogin after
        // the activity is gone.
        if (tokenFetch != null) tokenFetch.dispose();
        super.onDestroy();
    }

    //login
    private void doLogin(boolean insertFcm) {

        try {
            showProgressDialog(true);
            // The token and IMEI are read from the helper at call time. On the tap path, onSuccess
            // stores the new token just before this call, so that token is the one sent.
            getRemote().doLogin("doLogin", sUserName, sPass
                    , getHelper().getFCMToken(), getHelper().getImeiNo(),
                    "2.5.3", "com.taltator.spire.vts",
                    "android", insertFcm, false, "16").
                    enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {

                            try {
                                showProgressDialog(false);
                                ApiResult apiResult = response.body();


                                // A null body, for example from a non-2xx response, shows the
                                // server-error toast. A non-SUCCESS result shows the server's
                                // message instead.
                                if (apiResult != null) {
                                    if (apiResult.result.equals("SUCCESS")) {
                                        // A SUCCESS reply with an empty data list produces no
                                        // toast, no session and no navigation; only the progress
                                        // dialog has been hidden.
                                        if (apiResult.data.size() > 0) {
                                            setTag();
                                            JSONObject object = new JSONObject(apiResult.data.get(0).toString());

                                            if (object.has("PRIVACYPOLICYURL")) {
                                                Constraint.URL_PRIVACY_POLICY = object.getString("PRIVACYPOLICYURL");
                                            }

                                            String uId = object.getString("USERID");
                                            String Name = object.getString("USERNAME");
                                            String sPortInfo = object.getString("PORTINFO");
                                            // Port info is saved before the remaining required
                                            // keys are read. A later missing key can therefore
                                            // leave this value saved without a session.
                                            getHelper().sePortInfo(sPortInfo);
                                            // required field, fails the login when missing
                                            object.getString("STARTUPSCREEN");
                                            String sUserType = null;
                                            int iResellerId = 0;
                                            // RESELLERID is read only when USERTYPE is present,
                                            // and it must then exist too. Otherwise the user type
                                            // stays null and the reseller id stays 0.
                                            if (object.has("USERTYPE")) {
                                                sUserType = object.getString("USERTYPE").toLowerCase();
                                                iResellerId = object.getInt("RESELLERID");
                                            }

                                            int iUserGroupId = object.getInt("USERGROUPID");

                                            // a different user logged in: drop the old user's notifications
                                            try {
                                                // The new USERID is compared as a string with the
                                                // stored id. For example, "42" against a stored 7
                                                // deletes all notifications. A failure here is
                                                // logged and does not stop the login.
                                                if (!uId.equals(String.valueOf(getHelper().getUserId()))) {
                                                    DatabaseHelper.getInstance(mContext).deleteAllNotification();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Creates the session before screen rights are parsed,
                                            // so a malformed SCREENINFO still leaves a valid
                                            // session.
                                            getHelper().createLoginSession(Integer.valueOf(uId), iUserGroupId, Name
                                                    , sUserType, iResellerId, sPass);
                                            ArrayList<String> alScreenIds = new ArrayList<>();
                                            if (object.has("SCREENINFO")) {
                                                screenInfo = object.getString("SCREENINFO");
                                                try {
                                                    // Each array element is converted with toString. For
                                                    // example, SCREENINFO "[12,34]" gives ["12","34"].
                                                    // If parsing fails, the list stays empty and the
                                                    // login continues with no screen rights.
                                                    JSONArray array = new JSONArray(screenInfo);
                                                    for (int i = 0; i < array.length(); i++) {
                                                        String iScreenId = array.get(i).toString();
                                                        alScreenIds.add(iScreenId);

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The same list is stored in the helper and in the
                                            // static Constants field. setScreenHashMap reads the
                                            // static copy, so these two lines must run before it.
                                            getHelper().setScreenRights(alScreenIds);
                                            Constants.ALL_SCREEN_IDS = alScreenIds;

                                            setScreenHashMap();

                                            // A non-null message on success is shown in a blocking
                                            // licence dialog, and MainActivity opens only after OK
                                            // is pressed.
                                            if (apiResult.message != null) {



                                                String wrngMsg = apiResult.message;

                                                showExpiryDialog(wrngMsg);
                                            } else {
                                                openNewActivity(MainActivity.class);
                                                finish();
                                            }

                                        }

                                    } else {
                                        //Failure
                                        String errorMsg = apiResult.message;
                                        makeLongToast(errorMsg);
                                    }

                                } else {
                                    makeToast(getString(R.string.oops_something_wrong_server));
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                makeToast("error");

                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult> call, Throwable t) {
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shared screen-id-to-title table from Constants.ALL_SCREEN_IDS. The
     * vehicle-list, map and "1780" entries are always added. At most one dashboard id is mapped to
     * the overview title, and the checks run in order 1 to 4: with DASHBOARD2 and DASHBOARD3 both
     * granted, only DASHBOARD2 is added.
     */
    private void setScreenHashMap() {
        // Clearing first drops entries from a previous login, so a dashboard id that is no longer
        // granted does not remain.
        if (!Constants.ALL_SCREEN_IDS_HASHTABLE.isEmpty()) {
            Constants.ALL_SCREEN_IDS_HASHTABLE.clear();
        }
        Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.VEHICLESTATUSID, getString(R.string.VEHICLE_LIST));
        if (Constants.ALL_SCREEN_IDS.contains(Constants.DASHBOARD1)) {
            Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.DASHBOARD1, getString(R.string.OVERVIEW));
        } else if (Constants.ALL_SCREEN_IDS.contains(Constants.DASHBOARD2)) {
            Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.DASHBOARD2, getString(R.string.OVERVIEW));
        } else if (Constants.ALL_SCREEN_IDS.contains(Constants.DASHBOARD3)) {
            Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.DASHBOARD3, getString(R.string.OVERVIEW));
        } else if (Constants.ALL_SCREEN_IDS.contains(Constants.DASHBOARD4)) {
            Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.DASHBOARD4, getString(R.string.OVERVIEW));
        }
        Constants.ALL_SCREEN_IDS_HASHTABLE.put(Constants.LIVETRACKINGID, getString(R.string.MAP));
        Constants.ALL_SCREEN_IDS_HASHTABLE.put("1780", getString(R.string.GPS_DEVICE));


    }

    //TAG Setting FUNCTION
    public void setTag() {
        Constraint.TAG_VEHICLE_LIST = getString(R.string.VEHICLE_LIST);
        Constraint.TAG_OVERVIEW = getString(R.string.OVERVIEW);
        Constraint.TAG_LIVE_TRACKING = getString(R.string.MAP);
        Constraint.TAG_REPORT_HOME = getString(R.string.REPORTS);
        Constraint.TAG_SUPPORT = getString(R.string.SUPPORT);
    }

    private void showExpiryDialog(String expireMsg) {
        try {
            AlertDialog.Builder builderExpire = new AlertDialog.Builder(mContext);

            // The dialog cannot be dismissed with back or an outside tap, so the OK button is the
            // only way on to MainActivity.
            builderExpire.setCancelable(false);
            builderExpire.setTitle(getString(R.string.licence_warning));
            builderExpire.setIcon(R.drawable.alert_licence);

            builderExpire.setMessage(expireMsg);



            builderExpire.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openNewActivity(MainActivity.class);
                    finish();
                }
            });
            AlertDialog alertDialog = builderExpire.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //FOR LOGIN TASK
    public void sendLoginTaskToServer() {
        // Runs on the UI thread because it touches the keyboard, dialogs and toasts. A missing or
        // empty base URL stops the login with a support message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(mContext, edPass);
                if (isInternetAvailable()) {
                    if ((getHelper().getBaseUrl() != null) &&
                            (!getHelper().getBaseUrl().equals(""))) {
                        showProgressDialog(true);
                        doLoginFromUserTap();
                    } else {
                        makeToast("Please Contact support team");
                    }
                } else {
                    openSettingDialog();
                }

            }
        });


    }

    /**
     * Fetches a fresh FCM token on the IO scheduler and delivers the result on the main thread.
     * onSuccess stores the token and calls doLogin(true). onError hides the progress dialog and
     * asks the user to retry.
     */
    private void doLoginFromUserTap() {
        Utils.hideKeyboard(mContext, edPass);
        if (isInternetAvailable()) {
            if ((getHelper().getBaseUrl() != null) &&
                    (!getHelper().getBaseUrl().equals(""))) {
                showProgressDialog(true);
                Single.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return getFcmToken(getHelper().getFcmSenderId());
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The subscription is kept so onDestroy can cancel a fetch that is
                                // still running.
                                tokenFetch = d;
                            }

                            @Override
                            public void onSuccess(String fcmToken) {
                                Log.e("e", "e");
                                getHelper().addFCMToken(fcmToken);
                                doLogin(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("e", "e", e);
                                showProgressDialog(false);
                                makeToast(getString(R.string.try_again));
                            }
                        });
            } else {
                makeToast("Please Contact support team");
            }
        } else {
            openSettingDialog();
        }

    }

    //FCM TOKEN FROM FIREBASE
    private String getFcmToken(String sSenderId) {
        String sToken = "";
        try {
            Log.d("TAG", "Getting new token");
            sToken = FirebaseInstanceId.getInstance().getToken(sSenderId.trim(), "FCM");
            Log.d("TAG", "Token received");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("e", "e", e);


        }
        return sToken;
    }
}
