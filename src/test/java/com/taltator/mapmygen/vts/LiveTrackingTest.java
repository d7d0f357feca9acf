package com.taltator.mapmygen.vts;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.model.LiveTrackingModel;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the live map opened from the drawer. */
public class LiveTrackingTest extends ServerTest {
    private Fragment mMap;
    private GoogleMap mGoogleMap;

    private void openMap() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        mMap = open(main, "Map");
        ((SupportMapFragment) mMap.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> mGoogleMap = map);
        waitFor(() -> mGoogleMap != null && mGoogleMap.getMarkers().size() == 3);
        assertEquals("Map", main.getSupportActionBar().getTitle());
    }

    private TreeSet<String> shown() {
        TreeSet<String> titles = new TreeSet<>();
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
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MH12CD5678", search.getText().toString());
        assertEquals(new LatLng(18.5987, 73.7688), mGoogleMap.getCameraPosition().target);
        assertEquals(19f, mGoogleMap.getCameraPosition().zoom, 0f);
    }
}
