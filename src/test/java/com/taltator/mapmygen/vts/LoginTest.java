/*
 * Robolectric tests for the login screen. Each test holds phone-state and fine-location
 * permissions, builds LoginActivity, types a name and password and taps login. mainOpened waits
 * for the started intent, checks that it targets MainActivity and that the login screen finishes.
 * Tests cover the show-password box, the stored session and screen rights, refusals, a warning
 * dialog before the main screen, and login from a stored session.
 */
package com.taltator.mapmygen.vts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.mapmygen.vts.activity.LoginActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: the user's session and screen rights are stored and the main screen opens. */
public class LoginTest extends ServerTest {

    /**
     * Runs before each test, so every test starts with both permissions granted.
     */
    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private static void login(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.ed_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.ed_pass)).setText(password);
        // The fields are filled before the click, so the login reads these values.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static void mainOpened(final LoginActivity activity) throws Exception {
        // Peeking waits without consuming the intent, which the next line then takes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The show-password box, then a login: session and screen rights stored, MainActivity opened. */
    @Test
    public void logsInAndOpensMain() throws Exception {
        LoginActivity activity = start();
        EditText pass = activity.findViewById(R.id.ed_pass);
        CheckBox show = activity.findViewById(R.id.chk_show_pass);
        show.setChecked(true);
        // Ticking the box removes the password transformation so the text shows; unticking puts it
        // back.
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.setChecked(false);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        login(activity, "rahul", "rahul@123");
        mainOpened(activity);
        assertTrue(session.isCheckLogin());
        assertEquals(101, session.getUserId());
        assertEquals("rahul", session.getUserName());
        assertEquals("company admin", session.getUserType());
        assertEquals("IGNITION,POWER,GPS,AC", session.getPortInfo());
        // Screen rights are compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("1243", "1258", "1475", "1780", "1212", "1217", "1228", "1449")),
                session.getAllScreenRights());
    }

    /** Empty fields are toasted; a wrong password shows the server's message and stores no session. */
    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        // Cleared so that no stored session logs in by itself and isCheckLogin reflects only these
        // attempts.
        session.clearUserSession();
        LoginActivity activity = start();
        login(activity, "", "x");
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        // A lone space is refused as an empty password.
        login(activity, "rahul", " ");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        login(activity, "rahul", "rahul@124");
        waitFor(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isCheckLogin());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A login answered with a message shows the licence warning first; OK opens MainActivity. */
    @Test
    public void showsLicenceWarningBeforeMain() throws Exception {
        final LoginActivity activity = start();
        login(activity, "sneha", "sneha@123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your licence expires on 31-01-2027. Please renew it to keep tracking.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Until OK is pressed nothing is started, although the session already holds this user's
        // id.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(102, session.getUserId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainOpened(activity);
    }

    /** A stored session logs in by itself when the screen starts. */
    @Test
    public void storedSessionLogsInByItself() throws Exception {
        // The session is stored before the activity is built, so starting it sends the login
        // without a tap.
        loggedInAs(103, "deccan", "deccan@123");
        LoginActivity activity = start();
        assertEquals("deccan", ((EditText) activity.findViewById(R.id.ed_user_name)).getText().toString());
        mainOpened(activity);
        assertEquals("reseller", session.getUserType());
    }
}
