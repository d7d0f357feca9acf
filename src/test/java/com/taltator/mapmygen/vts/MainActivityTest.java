/*
 * Checks that the main screen's navigation drawer lists entries by the logged-in user's screen
 * rights, and that each entry leads to the expected fragment or started activity. A class-level
 * setup restarts the tracking server on an edited copy of the shared data, so that one user group
 * holds a chosen set of screen ids. Each test then logs in, reads the drawer labels with the
 * drawer helper and taps entries. It checks the container fragment, the action bar title or the
 * next started intent.
 */
package com.taltator.mapmygen.vts;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.activity.LoginActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.activity.SettingActivity;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.fragments.GpsDevice;
import com.taltator.mapmygen.vts.fragments.LiveTracking;
import com.taltator.mapmygen.vts.fragments.Overview;
import com.taltator.mapmygen.vts.fragments.ReportsHome;
import com.taltator.mapmygen.vts.fragments.Support;
import com.taltator.mapmygen.vts.fragments.VehicleList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import vtsserver.TrackingServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: the drawer holds the screens the user has rights to, and each entry opens its screen. */
public class MainActivityTest extends ServerTest {

    /** Sneha's group gets only the vehicle list, the Overview under its alternative id 1694, and alerts. */
    @BeforeClass
    public static void groupWithOverviewAlternative() throws Exception {
        // Runs once before this class's tests, so every test here sees a server whose group at
        // index 0 holds exactly these three ids.
        serveWithScreens(0, "1243", "1694", "1212");
    }

    /**
     * Stops the running server before starting a new one on a temporary copy of the data; the
     * shared DATA file is only read, never written.
     */
    static void serveWithScreens(int group, String... screens) throws Exception {
        server.stop();
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8), JsonObject.class);
        // The group's screens array is replaced as a whole rather than merged, so any ids it had
        // in the source data are dropped; the group index must exist in userGroups or get()
        // throws.
        data.getAsJsonArray("userGroups").get(group).getAsJsonObject().add("screens", new Gson().toJsonTree(screens));
        Path file = Files.createTempFile("vts-data", ".json");
        Files.write(file, data.toString().getBytes(UTF_8));
        // The copy is deleted when the JVM exits, not when the server stops, so the new server can
        // keep reading it for the rest of the run.
        file.toFile().deleteOnExit();
        // The new instance replaces the static server field, so the next setup that calls stop()
        // stops this one.
        server = TrackingServer.start(0, file);
    }

    /**
     * A ListView's positions count header views first, so reading starts at the header count; each
     * remaining item is cast to String as a label.
     */
    private static List<String> drawer(MainActivity main) {
        ListView lv = main.findViewById(R.id.lv_drawer);
        List<String> items = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) items.add((String) lv.getItemAtPosition(i));
        return items;
    }

    private static String started(MainActivity main) {
        // Takes the next intent from the shadow's queue, so each call consumes one start; with
        // nothing started the call returns null and getComponent() throws a NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Rahul's drawer in rights order then the fixed entries; each opens its screen, Log Out keeps the server. */
    @Test
    public void drawerOpensEachScreen() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        assertEquals(Arrays.asList("Vehicle List", "Overview", "Map", "GPS Device", "Reports", "Support", "Settings",
                "Privacy Policy", "Log Out"), drawer(main));
        // The first drawer entry's screen is already in the container when the activity opens,
        // before any tap.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleList);
        assertEquals("Vehicle List", main.getSupportActionBar().getTitle());
        Class<?>[] screens = {Overview.class, LiveTracking.class, GpsDevice.class, ReportsHome.class, Support.class};
        String[] labels = {"Overview", "Map", "GPS Device", "Reports", "Support"};
        // screens[i] and labels[i] are paired by index; open returns the fragment the tap placed
        // in the container, and its exact class is compared.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], open(main, labels[i]).getClass());
            assertEquals(labels[i], main.getSupportActionBar().getTitle());
        }
        // Settings and Privacy Policy start activities instead of swapping the fragment, so they
        // are checked through the started-intent queue.
        open(main, "Settings");
        assertEquals(SettingActivity.class.getName(), started(main));
        open(main, "Privacy Policy");
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://deccan-telematics.example/privacy-policy.html", privacy.getDataString());
        // The notification icon is a toolbar menu item, not a drawer entry, so it is clicked
        // through the shadow's menu.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        assertEquals(Notification.class.getName(), started(main));
        // Log Out comes last because it finishes the activity; the session must then be logged out
        // yet still keep its server name and activation key.
        open(main, "Log Out");
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertFalse(session.isCheckLogin());
        assertEquals("DEMOTRACK", session.getServerName());
        assertEquals("DEMOTRACK", session.getActivationKey());
    }

    /** Without a screen's right its drawer entry or setting row is absent; Overview shows under its alternative id. */
    @Test
    public void drawerFollowsScreenRights() throws Exception {
        // User 102's drawer has no Map or GPS Device entry, unlike user 101's drawer in the test
        // above.
        MainActivity main = openMain(102, "sneha", "sneha@123");
        assertEquals(Arrays.asList("Vehicle List", "Overview", "Reports", "Support", "Settings", "Privacy Policy", "Log Out"),
                drawer(main));
        assertTrue(open(main, "Overview") instanceof Overview);
        open(main, "Settings");
        // The intent started from the main screen is built into a real SettingActivity so that the
        // visibility of its rows can be read.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tvChangePass).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.vg_map_Setting).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvPort).getVisibility());
    }
}
