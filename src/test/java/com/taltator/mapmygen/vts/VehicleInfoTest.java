/*
 * Opens Vehicle Info through Reports and its vehicle-info button, then checks the screen against
 * the served test data. Each vehicle shows three texts: number, driver name and driver phone, so
 * three rows give nine texts. The first test searches by name and by number, tries a word that
 * matches nothing, then taps a call icon and walks the CALL_PHONE request by hand. The second
 * edits the served JSON to add an unnamed driver and a long number. The third makes refreshes
 * fail.
 */
package com.taltator.mapmygen.vts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.fragments.VehicleInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static com.taltator.mapmygen.vts.VehicleListTest.row;
import static com.taltator.mapmygen.vts.VehicleListTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle info: vehicles with their drivers, search, a call to a driver once CALL_PHONE is granted. */
public class VehicleInfoTest extends ServerTest {

    private MainActivity openVehicleInfo() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        open(main, "Reports");
        main.findViewById(R.id.btn_vehicle_info).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleInfo);
        return main;
    }

    @Test
    public void listsDriversSearchesAndCalls() throws Exception {
        MainActivity main = openVehicleInfo();
        assertEquals(Arrays.asList("MH12AB1234", "Suresh Patil", "9822012345", "MH12CD5678", "Amit Kulkarni", "9890123456",
                "MH14EF9012", "Ganesh More", "9765432109"), rows(main, 3));
        assertEquals("Vehicle Info", main.getSupportActionBar().getTitle());

        EditText search = main.findViewById(R.id.ed_search);
        // Search ignores case and looks at driver names as well as numbers: "GANESH" finds Ganesh
        // More's MH14EF9012, and "mh12" finds two vehicles.
        search.setText("GANESH");
        assertEquals("MH14EF9012", rows(main, 1).get(0));
        search.setText("mh12");
        rows(main, 2);
        search.setText("nashik");
        rows(main, 0);
        assertTrue(main.findViewById(R.id.tv_no_data).isShown());
        search.setText("more");
        List<String> rows = rows(main, 1);
        assertEquals("Ganesh More", rows.get(1));
        assertFalse(main.findViewById(R.id.tv_no_data).isShown());

        // After the "more" search row 0 is MH14EF9012, so the call must go to its driver's number,
        // 9765432109.
        row(main, 0).findViewById(R.id.img_call).performClick();
        // requestPermissions shows up as a started activity whose action ends in
        // REQUEST_PERMISSIONS, ahead of any call intent.
        assertTrue(shadowOf(main).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Robolectric does not answer a permission request by itself. The permission is granted
        // first, so a check made in the result callback passes, and then the callback is invoked
        // with the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9765432109", call.getDataString());
    }

    /** A driver without a name, and a search matching the hidden end of a shortened number, keep their rows. */
    @Test
    public void unnamedDriverAndLongNumber() throws Exception {
        try {
            serve(data -> {
                // A 20-character number shows as its first 16 characters plus "..."
                // ("MH12AB1234-TANKE..."). Searching "-07", which is found only in the cut part,
                // still keeps the row.
                vehicle(data, 1).addProperty("number", "MH12AB1234-TANKER-07");
                // The second vehicle's empty driver name gives an empty text rather than a dropped
                // one, so its row still has three texts.
                vehicle(data, 2).addProperty("driverName", "");
            });
            MainActivity main = openVehicleInfo();
            assertEquals(Arrays.asList("MH12AB1234-TANKE...", "Suresh Patil", "9822012345", "MH12CD5678", "", "9890123456"), rows(main, 3).subList(0, 6));
            ((EditText) main.findViewById(R.id.ed_search)).setText("-07");
            assertEquals("MH12AB1234-TANKE...", rows(main, 1).get(0));
        } finally {
            serve(data -> { });
        }
    }

    /** A refresh answered with no body or a failed result, one that can't reach the server and one without a network each stop the spinner. */
    @Test
    public void failedRefreshStopsSpinner() throws Exception {
        MainActivity main = openVehicleInfo();
        rows(main, 3);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        try {
            pointAt(server.baseUrl() + "missing/");
            // Each pull is followed by a wait on isRefreshing, so every failure case must turn the
            // spinner off or waitFor never sees it stop.
            pull(screen);
            waitFor(() -> !swipe.isRefreshing());
            serve(data -> data.getAsJsonArray("users").remove(0)); // rahul is gone from the server, so it answers FAIL
            pull(screen);
            waitFor(() -> !swipe.isRefreshing());
            refreshFailsCleanly(screen);
        } finally {
            serve(data -> { });
        }
    }
}
