/*
 * Drives the settings screen end to end against the server the base class runs. Each test logs in
 * through openMain, taps the drawer's Settings entry and builds SettingActivity from the intent
 * the main screen started, keeping the main activity so later checks can see it finish too. tap
 * and fill press a view without waiting for the server, so only dialogs and toasts raised during
 * the click can be read straight away; toasted polls for toasts that follow a server answer. The
 * checks read SessionHelper to confirm what each interaction stored.
 */
package com.taltator.mapmygen.vts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.taltator.mapmygen.vts.activity.Activation;
import com.taltator.mapmygen.vts.activity.LoginActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.activity.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the main screen's drawer: alert switches, traffic layer, ports, password, deactivation. */
public class SettingsTest extends ServerTest {

    /** The admins' group also has the change-password right. */
    @BeforeClass
    public static void groupWithChangePassword() throws Exception {
        // Runs after the base class's startServer and before any test's connect, so whatever
        // server the static field holds afterwards is the one each test points the app at.
        MainActivityTest.serveWithScreens(1, "1243", "1258", "1475", "1780", "1212", "1217", "1228", "1449", "1824");
    }

    /**
     * Set by openSettings so a test can check, after a password change or deactivation, that the
     * main screen is finishing as well.
     */
    private MainActivity main;

    /**
     * The Settings entry starts a separate activity, so the fragment that open returns is ignored
     * and SettingActivity is built from the main screen's next started intent.
     */
    private SettingActivity openSettings(int userId, String name, String password) throws Exception {
        main = openMain(userId, name, password);
        open(main, "Settings");
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Idles the main looper once and returns the most recently shown dialog; if the click opens
     * none, an earlier dialog comes back instead.
     */
    private static Dialog tap(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * These toasts arrive only after a server round trip, so the text is polled for; waitFor fails
     * the test after ten seconds.
     */
    private static void toasted(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Alert switches and traffic layer stored; a port added and saved on the server, then stored. */
    @Test
    public void storesSwitchesTrafficAndPorts() throws Exception {
        // The alert dialog has no save button: each switch writes to the session as soon as it
        // changes.
        SettingActivity settings = openSettings(101, "rahul", "rahul@123");
        Dialog alerts = tap(settings, R.id.tvAlert);
        SwitchCompat sound = alerts.findViewById(R.id.swSound), vibrate = alerts.findViewById(R.id.swVibrate);
        sound.setChecked(false);
        assertFalse(session.isSound());
        ((SwitchCompat) alerts.findViewById(R.id.swNotification)).setChecked(false);
        assertFalse(session.getSwitchState());
        // Turning notifications off must disable and uncheck vibrate and clear its stored flag.
        assertFalse(vibrate.isEnabled() || vibrate.isChecked() || session.isVibrate());
        ((SwitchCompat) alerts.findViewById(R.id.swNotification)).setChecked(true);
        // Turning notifications back on stores sound and vibrate as on again, even though sound
        // was switched off first.
        assertTrue(session.getSwitchState() && session.isSound() && session.isVibrate() && sound.isEnabled());

        // The map setting is a single-choice list whose first item is the traffic layer; it starts
        // unchecked, and picking it stores the flag and closes the dialog.
        AlertDialog traffic = (AlertDialog) tap(settings, R.id.vg_map_Setting);
        assertFalse(traffic.getListView().isItemChecked(0));
        traffic.getListView().performItemClick(null, 0, 0);
        assertTrue(session.isTrafficLayerEnable());
        assertFalse(traffic.isShowing());

        // The port dialog lists six entries; the fifth is checked and saved, and the stored
        // comma-joined list is read only after the server's success toast.
        ListView ports = tap(settings, R.id.tvPort).findViewById(R.id.lvSetting);
        assertEquals(6, ports.getCount());
        ((CheckBox) ports.getChildAt(4).findViewById(R.id.chkPort)).setChecked(true);
        // The latest dialog here is the port dialog opened just above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveSetting).performClick();
        toasted(settings.getString(R.string.success));
        assertEquals("IGNITION,POWER,GPS,AC,DOOR", session.getPortInfo());
    }

    /** Change password: empty fields, a retype mismatch, spaces and the server's refusal, then a change that ends the session. */
    @Test
    public void changesPasswordAfterChecks() throws Exception {
        // This user's group was given the change-password right by the class setup, so the row
        // must be visible.
        SettingActivity settings = openSettings(103, "deccan", "deccan@123");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvChangePass).getVisibility());
        Dialog dialog = tap(settings, R.id.tvChangePass);
        // Each row of tries pairs with the refusal at the same index: all fields empty, new
        // password missing, retype missing, a retype one character off, and a new password of a
        // single space. These refusals are toasted during the click, so the toast is read straight
        // after fill.
        String[][] tries = {{"", "", ""}, {"deccan@123", "", ""}, {"deccan@123", "deccan@456", ""},
                {"deccan@123", "deccan@456", "deccan@457"}, {"deccan@123", " ", " "}};
        int[] refusals = {R.string.please_enter_old_password, R.string.please_enter_new_password, R.string.please_retype_new_password,
                R.string.retype_password_doesn_match, R.string.space_not_allowed_in_password};
        for (int i = 0; i < tries.length; i++) {
            fill(dialog, tries[i][0], tries[i][1], tries[i][2]);
            assertEquals(settings.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks but the server refuses it, and the session
        // stays logged in.
        fill(dialog, "deccan@000", "deccan@456", "deccan@456");
        toasted("Old password is incorrect");
        assertTrue(session.isCheckLogin());
        // A correct change starts the login screen, finishes both activities and clears the login
        // flag while keeping the server name.
        fill(dialog, "deccan@123", "deccan@456", "deccan@456");
        toasted(settings.getString(R.string.password_change_successfully));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(session.isCheckLogin());
        assertEquals("DEMOTRACK", session.getServerName());
        // A fresh login with the new password must again reach the main screen.
        main = openMain(103, "deccan", "deccan@456");
        assertEquals(103, session.getUserId());
    }

    /**
     * Sets the three password fields and presses save without idling the looper.
     */
    private static void fill(Dialog dialog, String old, String pass, String retype) {
        ((EditText) dialog.findViewById(R.id.txtOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.txtNewPass)).setText(pass);
        ((EditText) dialog.findViewById(R.id.reyTypeNewPass)).setText(retype);
        dialog.findViewById(R.id.btnSavePass).performClick();
    }

    /** Deactivate, once confirmed, logs the phone out on the server, clears everything and returns to Activation. */
    @Test
    public void deactivatesBackToActivation() throws Exception {
        // Deactivation logs the phone out on the server, so the phone gets a device id before
        // login.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        SettingActivity settings = openSettings(101, "rahul", "rahul@123");
        ((SwitchCompat) settings.findViewById(R.id.swDeactivate)).setChecked(true);
        // Checking the switch only asks for confirmation; nothing is cleared until the positive
        // button is clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activation screen starts only after the server answers. Unlike a password change,
        // deactivation clears the server name as well as the login flag.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activation.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(session.isServerName() || session.isCheckLogin());
    }
}
