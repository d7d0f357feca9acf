/*
 * Runs the settings screen, where each row opens a dialog for one task: changing the password,
 * alert preferences, port selection, the map traffic layer or device deactivation. The activity
 * registers itself as the listener for switches, the checkbox, buttons and focus changes, and the
 * two shared handlers, onCheckedChanged and onClick, branch on the view id. The dialogs are built
 * once in onCreate and then reused, so their fields are shared state across handlers. Preferences
 * are read and written through getHelper(). Server calls go through getRemote() with Retrofit
 * callbacks that hide the progress dialog before showing a toast or moving to another screen.
 */
package com.taltator.mapmygen.vts.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.PortSettingAdapter;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.remote.MyRetrofit;
import com.taltator.mapmygen.vts.widget.BaseActivity;
import com.taltator.mapmygen.vts.widget.PasswordEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single instance is the listener for views in the activity layout and in several dialogs, so
 * each handler can tell sources apart only by view id.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Both dialogs are created once and reused on every click, so typed text and the adapter's
     * selection stay in place between showings.
     */
    private Dialog dialogSetting, dlChangePass;
    private Dialog dAlert;
    /**
     * Built by DialogDeactivation and shown when swDeactivate is switched on.
     */
    private AlertDialog dialogDeactivate;

    /**
     * The sound, vibrate and notification switches are looked up in dAlert's content, not in the
     * activity layout.
     */
    private SwitchCompat swSound;
    private SwitchCompat swVibrate;
    private SwitchCompat swNotification;
    private SwitchCompat swDeactivate;

    private ViewGroup vgMapSetting, tvChangePass, tvPort;
    private PasswordEditText edOldPass, edNewPass, edReNewPass;
    /**
     * Backs the port list in dialogSetting, is refilled when the port row is clicked and supplies
     * the selected value on save.
     */
    private PortSettingAdapter adapter;
    /**
     * Both values are read once in onCreate, while the server calls below read the user id and
     * name from getHelper() again.
     */
    private String userName;
    private int userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Constraint.SETTING);
        }
        // The adapter has to exist before portDailog runs further down, because that method
        // attaches it to the dialog's list view.
        adapter = new PortSettingAdapter(SettingActivity.this);
        userid = getHelper().getUserId();
        userName = getHelper().getUserName();
        swDeactivate = findViewById(R.id.swDeactivate);
        tvChangePass = findViewById(R.id.tvChangePass);
        vgMapSetting = findViewById(R.id.vg_map_Setting);
        vgMapSetting.setOnClickListener(this);
        swDeactivate.setOnCheckedChangeListener(this);
        tvChangePass.setOnClickListener(this);

        ViewGroup tvStartUp = findViewById(R.id.tvStartUp);
        tvStartUp.setOnClickListener(this);

        tvPort = findViewById(R.id.tvPort);
        tvPort.setOnClickListener(this);

        dlChangePass = new Dialog(this);
        // Android requires requestWindowFeature to be called before setContentView, which is why
        // the title is removed first.
        dlChangePass.requestWindowFeature(Window.FEATURE_NO_TITLE);


        ViewGroup tvAlert = findViewById(R.id.tvAlert);
        tvAlert.setOnClickListener(this);
        dAlert = new Dialog(this);
        dAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dAlert.setContentView(R.layout.dialog_alert);
        // No listeners are attached to these switches here; they are attached only in the tvAlert
        // click branch.
        swSound = dAlert.findViewById(R.id.swSound);
        swVibrate = dAlert.findViewById(R.id.swVibrate);
        swNotification = dAlert.findViewById(R.id.swNotification);
        // Copies the dialog window's current attributes and then widens the change-password dialog
        // to the full screen width with content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dlChangePass.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dlChangePass.setContentView(R.layout.dialog_change_password);
        edOldPass = dlChangePass.findViewById(R.id.txtOldPass);
        edNewPass = dlChangePass.findViewById(R.id.txtNewPass);
        edReNewPass = dlChangePass.findViewById(R.id.reyTypeNewPass);
        Button btnSave = dlChangePass.findViewById(R.id.btnSavePass);
        Button btnCanPass = dlChangePass.findViewById(R.id.btnCanPass);
        // Toggling this checkbox switches masking for all three password fields at once in
        // onCheckedChanged.
        AppCompatCheckBox chShowPassword = dlChangePass.findViewById(R.id.chShowPassword);
        chShowPassword.setOnCheckedChangeListener(this);

        btnSave.setOnClickListener(this);
        btnCanPass.setOnClickListener(this);

        // On focus loss, the old password field is checked against the stored password; see
        // onFocusChange.
        edOldPass.setOnFocusChangeListener(this);
        // Runs before any listener is attached to the alert switches, so restoring their states
        // here only updates the views and writes no preferences.
        setNotificationSwitchState();

        // The start-up row and its divider are hidden even though a click listener was attached
        // above.
        tvStartUp.setVisibility(View.GONE);
        findViewById(R.id.line_start_up).setVisibility(View.GONE);

        portDailog();

        DialogDeactivation();
        // Runs last, after every row has its listener, so visibility is the only thing the user
        // rights decide.
        setRights();
    }

    /**
     * Shows or hides rows by screen id. The password row is made visible only when USERSCREENID is
     * present, and map settings are hidden without LIVETRACKINGID. The port row is hidden only
     * when both LIVETRACKINGID and VEHICLESTATUSID are missing: a user with only the vehicle
     * status id keeps the port row but loses map settings.
     */
    public void setRights() {
        if (Constants.ALL_SCREEN_IDS.contains(Constants.USERSCREENID))
            tvChangePass.setVisibility(View.VISIBLE);
        if (!Constants.ALL_SCREEN_IDS.contains(Constants.LIVETRACKINGID)) {
            vgMapSetting.setVisibility(View.GONE);
        }

        if (!Constants.ALL_SCREEN_IDS.contains(Constants.LIVETRACKINGID) && !Constants.ALL_SCREEN_IDS.contains(Constants.VEHICLESTATUSID)) {
            tvPort.setVisibility(View.GONE);
        }

    }

    /**
     * Any menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Only switching on opens the confirmation. Switching off does nothing here, which
            // also covers the negative button resetting the switch.
            case R.id.swDeactivate:
                if (isChecked) {
                    dialogDeactivate.show();
                }
                break;

            // Turning the master switch on enables and checks sound and vibrate, and turning it
            // off disables and unchecks them. Because their listeners are attached by then, each
            // state change also reaches their cases below and writes setSound or setVibrate.
            case R.id.swNotification:
                if (isChecked) {
                    swSound.setEnabled(true);
                    swVibrate.setEnabled(true);
                    swSound.setChecked(true);
                    swVibrate.setChecked(true);
                    getHelper().notificationSwitchState(true);
                } else {
                    swSound.setEnabled(false);
                    swVibrate.setEnabled(false);
                    swSound.setChecked(false);
                    swVibrate.setChecked(false);
                    getHelper().notificationSwitchState(false);
                }
                break;
            case R.id.swSound:
                if (isChecked)
                    getHelper().setSound(true);
                else
                    getHelper().setSound(false);
                break;
            case R.id.swVibrate:
                if (isChecked)
                    getHelper().setVibrate(true);
                else
                    getHelper().setVibrate(false);
                break;
            // HideReturnsTransformationMethod shows the text in plain form, and
            // PasswordTransformationMethod masks it again.
            case R.id.chShowPassword:
                if (!isChecked) {
                    edOldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edReNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edOldPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edReNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is reused, so any text left from an earlier attempt is cleared before it
            // is shown again.
            case R.id.tvChangePass:
                if (edOldPass.length() > 0 || edReNewPass.length() > 0 || edNewPass.length() > 0) {
                    edOldPass.setCursorVisible(true);
                    edOldPass.setText("");
                    edNewPass.setText("");
                    edReNewPass.setText("");
                }
                dlChangePass.show();
                break;
            // The listeners are detached while the switches are synced from stored preferences.
            // Otherwise, a stored master-off state would uncheck sound and vibrate through the
            // listeners and overwrite their saved values. They are attached again afterwards so
            // that later user changes are saved.
            case R.id.tvAlert:
                swSound.setOnCheckedChangeListener(null);
                swVibrate.setOnCheckedChangeListener(null);
                swNotification.setOnCheckedChangeListener(null);
                dAlert.show();
                setNotificationSwitchState();
                swSound.setOnCheckedChangeListener(this);
                swVibrate.setOnCheckedChangeListener(this);
                swNotification.setOnCheckedChangeListener(this);
                break;
            case R.id.btnSavePass:
                btnSaveChangePassword();
                break;
            case R.id.btnCanPass:
                dlChangePass.dismiss();
                break;
            // Without a network connection, the settings dialog opens instead. The port is stored
            // locally only after the server accepts it, in updateUserSetting.
            case R.id.btnSaveSetting:
                if (isInternetAvailable()) {
                    updateUserSetting("port_info", adapter.getSelectedValue());
                } else {
                    openSettingDialog();
                }
                break;
            case R.id.btnCancelSetting:
                dialogSetting.dismiss();
                break;
            // Refills the adapter from the stored port info each time before showing, so the list
            // starts from the saved value.
            case R.id.tvPort:
                adapter.addData(getHelper().getPortInfo());
                showProgressDialog(false);
                dialogSetting.show();
                break;
            // Builds a one-item multi-choice list, checked from the stored traffic layer flag.
            // Ticking or unticking saves the flag and closes the dialog at once.
            case R.id.vg_map_Setting:
                Boolean isTraffic;
                CharSequence[] mapSettingItem = new CharSequence[1];
                mapSettingItem[0] = getString(R.string.traffic_layer);
                isTraffic = getHelper().isTrafficLayerEnable();

                AlertDialog.Builder dialogMapSetting = new AlertDialog.Builder(this);
                dialogMapSetting.setMultiChoiceItems(mapSettingItem, new boolean[]{isTraffic}, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index, boolean checked) {
                        if (checked) {
                            getHelper().setTrafficLayerSetting(true);
                        } else
                            getHelper().setTrafficLayerSetting(false);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = dialogMapSetting.create();
                alertDialog.show();
                break;

        }
    }

    /**
     * Sends one named setting for the current user to the server. The progress dialog is shown
     * before the request and hidden in both callbacks. On a SUCCESS result with field port_info,
     * the adapter's selection is saved locally and the port dialog is closed. Any other result, an
     * empty body or a network failure shows the server error toast.
     */
    private void updateUserSetting(final String field, String data) {
        try {
            showProgressDialog(true);
            getRemote().addMobileSetting("setMobilesetting", "" + getHelper().getUserId(), field, data).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    showProgressDialog(false);
                    try {
                        ApiResult apiResult = response.body();
                        if (apiResult != null) {
                            // The result must equal "SUCCESS" exactly, and any exception in
                            // handling is caught below so the callback does not crash.
                            if (apiResult.result.equals("SUCCESS")) {
                                Log.e("Success : ", "Success port update");
                                if (field.equalsIgnoreCase("port_info")) {
                                    // Reads the adapter's selection when the response arrives, not
                                    // the value that was sent.
                                    getHelper().sePortInfo(adapter.getSelectedValue());
                                    dialogSetting.dismiss();
                                }
                                makeToast(getString(R.string.success));
                            } else {
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Builds the port dialog once. The list view shares the activity's adapter, and both buttons
     * route to onClick by id.
     */
    public void portDailog() {
        dialogSetting = new Dialog(this);
        dialogSetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSetting.setContentView(R.layout.dialog_port_setting);
        ListView lv = dialogSetting.findViewById(R.id.lvSetting);
        lv.setAdapter(adapter);
        Button btnSaveSetting = dialogSetting.findViewById(R.id.btnSaveSetting);
        Button btnCancelSetting = dialogSetting.findViewById(R.id.btnCancelSetting);
        btnSaveSetting.setOnClickListener(this);
        btnCancelSetting.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The old password
     * is trimmed before the empty check, but the new and retyped fields are not. So a new password
     * of two spaces passes the empty checks, and the spaces are then tested by
     * Utils.hasBlankSpace. The match is compared after trimming, and the trimmed retyped value is
     * what gets sent.
     */
    public void btnSaveChangePassword() {
        if (edOldPass.getText().toString().trim().equals("")) {
            makeToast(getString(R.string.please_enter_old_password));
        } else if (edNewPass.getText().toString().equals("")) {
            makeToast(getString(R.string.please_enter_new_password));
        } else if (edReNewPass.getText().toString().equals("")) {
            makeToast(getString(R.string.please_retype_new_password));
        } else if (!edNewPass.getText().toString().trim().equals(edReNewPass.getText().toString().trim())) {
            makeToast(getString(R.string.retype_password_doesn_match));
        } else if (Utils.hasBlankSpace(edNewPass) || Utils.hasBlankSpace(edReNewPass)) {
            makeToast(getString(R.string.space_not_allowed_in_password));
        } else {
            // Hiding the keyboard is wrapped so that a failure there does not stop the password
            // request.
            try {
                Utils.hideKeyboard(SettingActivity.this, edOldPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isInternetAvailable()) {
                changePasswordTask(edOldPass.getText().toString().trim(), edReNewPass.getText().toString().trim());
            } else {
                openSettingDialog();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String oldPass = getHelper().getPassword();
            if (edOldPass.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "Please Enter old password", Toast.LENGTH_SHORT).show();
            } else if (!oldPass.equals(edOldPass.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), "Old password does'n match.!", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Required by RadioGroup.OnCheckedChangeListener; no radio group in this class registers the
     * activity.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    // Set switch state of notification button
    private void setNotificationSwitchState() {
        // Sound and vibrate are restored from preferences first. If the stored master state is
        // off, both are then forced unchecked and disabled, whatever their stored values are.
        if (getHelper().isSound()) {
            swSound.setChecked(true);
        } else {
            swSound.setChecked(false);
        }
        if (getHelper().isVibrate()) {
            swVibrate.setChecked(true);
        } else {
            swVibrate.setChecked(false);
        }

        if (getHelper().getSwitchState()) {
            swNotification.setChecked(true);
        } else {
            swSound.setEnabled(false);
            swVibrate.setEnabled(false);
            swSound.setChecked(false);
            swVibrate.setChecked(false);
            swNotification.setChecked(false);
        }
    }

    /**
     * set dialog for Device deActivation
     */
    public void DialogDeactivation() {
        // Not cancelable, so the dialog closes only through yes or no, and the no path can reset
        // the switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                .setCancelable(false)
                .setTitle(R.string.deactiveTitle)
                .setMessage(R.string.deactiveMsg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes sends the logout request; the dialog stays open until the request
                        // succeeds.
                        callLogout();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // No unchecks the switch. That re-enters onCheckedChanged with false,
                        // which does nothing.
                        swDeactivate.setChecked(false);
                    }
                });

        dialogDeactivate = builder.create();
    }

    // Call Logout
    private void callLogout() {
        showProgressDialog(true);
        try {
            getRemote().doLogout("doLogout", getHelper().getImeiNo(), "VTS").
                    enqueue(new Callback<ApiResult>() {
                        @Override
                        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                            showProgressDialog(false);
                            Log.e("Logout", "" + response.body());
                            try {
                                ApiResult apiResult = response.body();
                                if (apiResult != null) {
                                    if (apiResult.result.equals("SUCCESS")) {
                                        // The null and showing checks keep dismiss from running on
                                        // a dialog that is not displayed.
                                        if (dialogDeactivate != null && dialogDeactivate.isShowing())
                                            dialogDeactivate.dismiss();
                                        getHelper().cleareAllDetail();
                                        MyRetrofit.setDefaultUrl(SettingActivity.this);
                                        MainActivity.getInstance().finish();
                                        startActivity(new Intent(SettingActivity.this, Activation.class));
                                        finish();
                                    } else {
                                        makeToast(getString(R.string.try_again));

                                    }
                                } else {
                                    makeToast(getString(R.string.oops_something_wrong_server));

                                }
                            } catch (Exception e) {
                                // Hides the progress dialog again in case the exception came from
                                // the calls that run after it was first hidden.
                                showProgressDialog(false);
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

    // change password  of user
    private void changePasswordTask(final String oldPassword, String newPassword) {
        try {
            showProgressDialog(true);
            getRemote().changePassword("changePassword", "" + getHelper().getUserId(), getHelper().getUserName(), oldPassword, newPassword).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    showProgressDialog(false);
                    try {
                        ApiResult apiResult = response.body();
                        if (apiResult != null) {
                            if (apiResult.result.equals("SUCCESS")) {
                                if (dlChangePass != null && dlChangePass.isShowing())
                                    dlChangePass.dismiss();
                                getHelper().clearUserSession();
                                finish();
                                MainActivity.getInstance().finish();
                                openNewActivity(LoginActivity.class);
                                makeToast(getString(R.string.password_change_successfully));
                            } else {
                                makeToast(apiResult.message);
                            }
                        } else {
                            // The progress dialog was already hidden at the top of onResponse, so
                            // this repeats it before the server error toast.
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showProgressDialog(false);
                        makeToast("error");
                        e.printStackTrace();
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
}
