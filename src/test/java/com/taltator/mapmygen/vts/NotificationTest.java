/*
 * Drives the push receiver service with intents that carry only extras, and checks what reaches
 * the notification tray, the local database and the Notification list screen. The first test opens
 * the list through the posted notification's content intent. A second push sent while that screen
 * is open must appear without reopening it, and delete-all must then empty both the list and the
 * database. The second test checks that pushes are dropped before login and after the switch is
 * turned off. It also checks that the empty screen's delete and home actions start nothing.
 */
package com.taltator.mapmygen.vts;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.fcm.FirebaseMessegingReceiver;
import com.taltator.mapmygen.vts.fcm.Notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: shown and stored when logged in and switched on; the list newest first, delete all, placeholder. */
public class NotificationTest extends ServerTest {

    private void push(String title, String body) {
        // Only title and body extras are set; the receiver is started directly as a service rather
        // than through the messaging platform.
        Intent intent = new Intent().putExtra("title", title).putExtra("body", body);
        // create() then startCommand(0, 1) runs onCreate and one onStartCommand, which stands for
        // one delivered push.
        Robolectric.buildService(FirebaseMessegingReceiver.class, intent).create().startCommand(0, 1);
    }

    private List<android.app.Notification> posted() {
        // Returns every notification the shadow manager has recorded, so the count grows with each
        // push within one test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The rows of the list, title and message each. */
    private static List<String> rows(Notification screen) {
        ListView lv = screen.findViewById(R.id.listView2);
        List<String> rows = new ArrayList<>();
        // Each row is built with a null convertView and its texts are appended in order, so two
        // rows give four strings: title, message, title, message.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        return rows;
    }

    @Test
    public void pushIsShownStoredAndListedNewestFirst() throws Exception {
        loggedInAs(101, "rahul", "rahul@123");
        push("Overspeed", "MH12AB1234 at 56 km/h");
        assertEquals(1, posted().size());
        android.app.Notification shown = posted().get(0);
        // The custom content view is inflated into a throwaway FrameLayout to read its texts; only
        // the first two are compared, so any further text views are ignored.
        assertEquals(Arrays.asList("Overspeed", "MH12AB1234 at 56 km/h"), texts(shown.contentView.apply(app, new FrameLayout(app))).subList(0, 2));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Notification screen = Robolectric.buildActivity(Notification.class, open).setup().get();
        assertEquals(Arrays.asList("Overspeed", "MH12AB1234 at 56 km/h"), rows(screen));

        push("Ignition Off", "MH12CD5678 at Shivajinagar");
        // The second push arrives while the screen is open, so the test polls until the list holds
        // two rows, with the newer one first.
        waitFor(() -> rows(screen).size() == 4);
        assertEquals(Arrays.asList("Ignition Off", "MH12CD5678 at Shivajinagar", "Overspeed", "MH12AB1234 at 56 km/h"), rows(screen));
        assertEquals(2, posted().size());

        shadowOf(screen).clickMenuItem(R.id.action_notificationdelete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btnCancle).performClick();
        // Cancel leaves all four strings in place.
        assertEquals(4, rows(screen).size());
        shadowOf(screen).clickMenuItem(R.id.action_notificationdelete);
        confirm.findViewById(R.id.btnOk).performClick();
        assertFalse(confirm.isShowing());
        // After delete-all, one placeholder row with an empty message remains, and the database
        // holds no notifications.
        assertEquals(Arrays.asList("No new Notification", ""), rows(screen));
        assertEquals(0, DatabaseHelper.getInstance(app).getNotificationData().size());

        // Home from a screen opened through a notification leads back to MainActivity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchOffOrLoggedOutDropsPushes() throws Exception {
        // This push comes before any login and must leave no trace; that is checked together with
        // the push below.
        push("Door opened", "MH12GH3456 at Kothrud");
        loggedInAs(102, "sneha", "sneha@123");
        // Logged in but with the switch off, the second push must also be dropped.
        session.notificationSwitchState(false);
        push("Door opened", "MH12GH3456 at Kothrud");
        assertTrue(posted().isEmpty());
        assertEquals(0, DatabaseHelper.getInstance(app).getNotificationData().size());

        Notification screen = Robolectric.buildActivity(Notification.class, new Intent(app, Notification.class)).setup().get();
        assertEquals(Arrays.asList("No new Notification", ""), rows(screen));
        shadowOf(screen).clickMenuItem(R.id.action_notificationdelete);
        assertEquals("No notification available", ShadowToast.getTextOfLatestToast());
        // Either no dialog was ever created or the latest one is not showing, because an empty
        // list refuses delete with a toast.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Opened directly rather than from a notification, the screen starts nothing on Home.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
