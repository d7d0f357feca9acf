/*
 * Robolectric tests for the live map. Each test logs in, opens the Map fragment from the drawer,
 * captures its GoogleMap through getMapAsync and waits for three vehicle markers. Helpers collect
 * marker titles, find a marker by title and click a fragment button after clearing toasts. Tests
 * that change the served data pass serve an edit that changes nothing in finally, so later tests
 * see the usual vehicles.
 */
package com.taltator.mapmygen.vts;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonPrimitive;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.model.LiveTrackingModel;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live map opened from the drawer. */
public class LiveTrackingTest extends ServerTest {
    private ActivityController<MainActivity> mMain;
    private Fragment mMap;
    private GoogleMap mGoogleMap;

    private void openMap() throws Exception {
        mMain = startMain(101, "rahul", "rahul@123");
        MainActivity main = mMain.get();
        mMap = open(main, "Map");
        ((SupportMapFragment) mMap.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> mGoogleMap = map);
        waitFor(() -> mGoogleMap != null && mGoogleMap.getMarkers().size() == 3);
        assertEquals("Map", main.getSupportActionBar().getTitle());
    }

    private TreeSet<String> shown() {
        TreeSet<String> titles = new TreeSet<>();
        // A TreeSet sorts the titles and drops duplicates, so comparisons ignore marker order.
        for (Marker m : mGoogleMap.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private Marker marker(String number) {
        for (Marker m : mGoogleMap.getMarkers()) if (number.equals(m.getTitle())) return m;
        return null;
    }

    private void tap(int id) {
        ShadowToast.reset();
        mMap.getView().findViewById(id).performClick();
    }

    /** A marker per vehicle; a tap shows its tooltip; the map type is applied and kept; the immobiliser command's answer is toasted. */
    @Test
    public void markersTooltipMapTypeAndCommand() throws Exception {
        openMap();
        assertEquals(new TreeSet<>(Arrays.asList("MH12AB1234", "MH12CD5678", "MH14EF9012")), shown());

        mGoogleMap.clickMarker(marker("MH12AB1234"));
        waitFor(() -> marker("MH12AB1234").getInfoWindowView() != null);
        List<String> tip = texts(marker("MH12AB1234").getInfoWindowView());
        assertEquals("MH12AB1234", tip.get(0));
        // Using the tooltip as the assertion message prints all of it when an expected entry is
        // absent.
        assertTrue(tip.toString(), tip.containsAll(Arrays.asList("Hinjewadi Phase 1, Pune", "0 km/h", "IGNITION", "POWER", "GPS", "AC")));

        ((Spinner) mMap.getView().findViewById(R.id.sp_map_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mGoogleMap.getMapType());
        assertEquals(2, session.getMapTypePosition());

        View immobilizer = mMap.getView().findViewById(R.id.btnImmobilizer);
        assertEquals(View.VISIBLE, immobilizer.getVisibility());
        immobilize(immobilizer, "MH12AB1234");
        secure(immobilizer, "MH12AB1234");
    }

    /** Each status button keeps only its vehicles (none for No Data, with its message); the search lists matching numbers and centres the one picked. */
    @Test
    public void statusButtonsAndSearch() throws Exception {
        openMap();
        tap(R.id.btn_running);
        // Running keeps one vehicle and Stop keeps another; each wait also covers the asynchronous
        // redraw.
        waitFor(() -> shown().equals(new TreeSet<>(Arrays.asList("MH12CD5678"))));
        tap(R.id.btn_stop);
        waitFor(() -> shown().equals(new TreeSet<>(Arrays.asList("MH12AB1234"))));
        tap(R.id.btn_no_data);
        waitFor(() -> "No INACTIVE Vehicle!!!".equals(ShadowToast.getTextOfLatestToast()) && shown().isEmpty());
        tap(R.id.btn_all);
        waitFor(() -> shown().size() == 3);

        AutoCompleteTextView search = mMap.getView().findViewById(R.id.search);
        search.setText("cd");
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("MH12CD5678", ((LiveTrackingModel) search.getAdapter().getItem(0)).getVehicleNumber());
        // The listener is called directly with position 0, the single filtered entry, instead of
        // tapping a dropdown row.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MH12CD5678", search.getText().toString());
        assertEquals(new LatLng(18.5987, 73.7688), mGoogleMap.getCameraPosition().target);
        // Picking an entry centres the camera on that vehicle at zoom 19.
        assertEquals(19f, mGoogleMap.getCameraPosition().zoom, 0f);
    }

    /** A vehicle whose record has no heading is shown with the others. */
    @Test
    public void vehicleWithoutAngleShown() throws Exception {
        try {
            // Removes the angle field from every position of the second vehicle; the test passes
            // if openMap still finds three markers.
            serve(data -> vehicle(data, 2).getAsJsonArray("positions").forEach(p -> p.getAsJsonObject().remove("angle")));
            openMap();
        } finally {
            serve(data -> { });
        }
    }

    /** Back on the screen after leaving it, the map refreshes again: a vehicle the server no longer lists goes. */
    @Test
    public void refreshesAfterComingBack() throws Exception {
        try {
            openMap();
            // The data changes while the screen is stopped, so the new answer is fetched only on
            // return.
            mMain.pause().stop();
            // Taking user 101 out of the third vehicle's users hides that vehicle from this user.
            serve(data -> vehicle(data, 3).getAsJsonArray("users").remove(new JsonPrimitive(101)));
            mMain.start().resume();
            waitFor(() -> shown().equals(new TreeSet<>(Arrays.asList("MH12AB1234", "MH12CD5678"))));
        } finally {
            serve(data -> { });
        }
    }

    /** With the vehicles drawn as one cluster, the picked vehicle's refreshed tooltip shows no window, and tapping the cluster drops the pick and its immobiliser button. */
    @Test
    public void pickedVehicleInsideCluster() throws Exception {
        openMap();
        mGoogleMap.clickMarker(marker("MH12AB1234"));
        waitFor(() -> marker("MH12AB1234").getInfoWindowView() != null);
        View immobilizer = mMap.getView().findViewById(R.id.btnImmobilizer);
        assertEquals(View.VISIBLE, immobilizer.getVisibility());
        // Turning clustering on and zooming out to 3 over 0,0 merges the three vehicles into one
        // marker.
        mMap.getView().findViewById(R.id.chk_cluster).performClick();
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3f));
        settle(() -> mGoogleMap.getMarkers().size() == 1);

        mMain.pause().stop().start().resume();
        settle(() -> new LatLng(18.5912, 73.7389).equals(mGoogleMap.getCameraPosition().target));
        // Three more seconds of looper clock let any refresh or animation finish; a count of 1
        // shows that the refreshed tooltip added no marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, mGoogleMap.getMarkers().size());

        // Tapping the only marker, the cluster, drops the pick and hides the immobiliser button.
        mGoogleMap.clickMarker(mGoogleMap.getMarkers().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, immobilizer.getVisibility());
    }

    /** Lets the main looper run, with its clock, until the condition holds: the clusters' animations take time. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Wall time bounds the wait at ten seconds, while each round advances the looper clock by
        // 100 ms so animations progress; the 20 ms sleep gives background threads time to deliver.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out waiting for the map", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
