/*
 * Drives the Support screen of MainActivity as user 101: each send fills the mobile and feedback
 * fields, taps send and waits until the last text on screen equals the expected message. Four bad
 * inputs are rejected and start no activity: a blank number, a short number, blank feedback and a
 * letter inside the number. A valid pair starts an ACTION_VIEW intent to sms:<number> that carries
 * the trimmed feedback as sms_body.
 */
package com.taltator.mapmygen.vts;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taltator.mapmygen.vts.activity.MainActivity;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Support: the mobile number and feedback are checked, then an SMS intent carries them. */
public class SupportTest extends ServerTest {

    /** The last text on screen: the latest snackbar's message. */
    static String lastText(Activity activity) {
        // Takes the last of the texts found under the decor view; a screen with no text makes
        // get(-1) throw.
        List<String> shown = texts(activity.getWindow().getDecorView());
        return shown.get(shown.size() - 1);
    }

    private static void send(MainActivity main, String mobile, String feedback, String message) throws Exception {
        ((EditText) main.findViewById(R.id.edMobileNo)).setText(mobile);
        ((EditText) main.findViewById(R.id.edFeedBack)).setText(feedback);
        main.findViewById(R.id.btnSend).performClick();
        waitFor(() -> lastText(main).equals(message));
    }

    @Test
    public void checksInputThenSendsSms() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        open(main, "Support");
        assertEquals("Support", main.getSupportActionBar().getTitle());

        send(main, " ", "Map is slow", "Please enter mobile no.");
        send(main, "98220", "Map is slow", "Please enter valid mobile number.");
        send(main, "9822000101", "  ", "Please write feedback.");
        send(main, "98220a0101", "Map is slow", "Please enter valid mobile number.");
        assertNull(shadowOf(main).getNextStartedActivity());

        send(main, "9822000101", " Map is slow ", "Sms send success.");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:9822000101", sms.getDataString());
        assertEquals("Map is slow", sms.getStringExtra("sms_body"));

        // From here Robolectric throws ActivityNotFoundException when no activity resolves a
        // started intent, and the test expects the send to report that no messaging app exists.
        shadowOf(app).checkActivities(true);
        send(main, "9822000101", "Map is slow", "No messaging app found.");
    }
}
