/*
 * Opens one vehicle's tracking screen from its row in the vehicle list and checks the map's
 * marker, refresh and the immobiliser dialog. openVehicle logs in, waits for rows, clicks the row
 * whose visible texts include the vehicle number, builds SingleVehicleTracking from the intent
 * that started and receives the GoogleMap through a callback into a field. Both tests share
 * mActivity and mGoogleMap once the map shows exactly one marker. Command checks reuse the base
 * class's immobilizer helpers, which poll for the toasts that follow the server round trip.
 */
package com.taltator.mapmygen.vts;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.activity.SingleVehicleTracking;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One vehicle's map, opened from its row in the vehicle list. */
public class SingleVehicleTest extends ServerTest {
    private SingleVehicleTracking mActivity;
    private GoogleMap mGoogleMap;

    private void openVehicle(String number) throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        RecyclerView rows = main.findViewById(R.id.rv_list);
        // The row search below sees only rows already laid out, so it waits for them first.
        waitFor(() -> rows.getChildCount() > 1);
        // The number is expected to match a single row, whose click starts the tracking screen.
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).contains(number)) rows.getChildAt(i).performClick();
        mActivity = Robolectric.buildActivity(SingleVehicleTracking.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> mGoogleMap = map);
        waitFor(() -> mGoogleMap != null && mGoogleMap.getMarkers().size() == 1);
    }

    /** The marker at the last position with its tooltip, replaced by the next 10 s refresh; the immobiliser command is sent. */
    @Test
    public void markerTooltipRefreshAndCommand() throws Exception {
        openVehicle("MH12AB1234");
        // The vehicle's last stored position, which the marker must show.
        LatLng last = new LatLng(18.5912, 73.7389);
        Marker marker = mGoogleMap.getMarkers().get(0);
        assertEquals(last, marker.getPosition());
        // The info window is built later than the marker, so the test waits for it; its first text
        // is the vehicle number, with address and speed among the rest.
        waitFor(() -> marker.getInfoWindowView() != null);
        List<String> tip = texts(marker.getInfoWindowView());
        assertEquals("MH12AB1234", tip.get(0));
        assertTrue(tip.toString(), tip.containsAll(Arrays.asList("Hinjewadi Phase 1, Pune", "0 km/h")));
        assertTrue(mGoogleMap.getPolylines().isEmpty());

        // The screen refreshes every ten seconds; this sleep plus waitFor's ten-second limit
        // covers one refresh. After it a polyline joins the previous and new positions, both equal
        // to the last position here, and the marker is a new object at the same place.
        Thread.sleep(5000);
        waitFor(() -> mGoogleMap.getPolylines().size() == 1);
        assertEquals(Arrays.asList(last, last), mGoogleMap.getPolylines().get(0).getPoints());
        assertEquals(1, mGoogleMap.getMarkers().size());
        assertNotSame(marker, mGoogleMap.getMarkers().get(0));
        assertEquals(last, mGoogleMap.getMarkers().get(0).getPosition());

        // immobilize asserts the switch starts off, so it must run first; secure then records the
        // on state and checks that toggling Security leaves it unchanged.
        immobilize(mActivity.findViewById(R.id.btnImmobilizer), "MH12AB1234");
        secure(mActivity.findViewById(R.id.btnImmobilizer), "MH12AB1234");
    }

    /** A command the device failed shows as not applied (red), and sending it again succeeds and shows it applied. */
    @Test
    public void failedCommandShownAndResent() throws Exception {
        // This vehicle's data holds an immobiliser command the device failed, so the switch shows
        // off with the red icon.
        openVehicle("MH12CD5678");
        Dialog dialog = immobilizer(mActivity.findViewById(R.id.btnImmobilizer));
        SwitchButton swImmobilize = dialog.findViewById(R.id.swImmobilize);
        TextView imgImmobilizer = dialog.findViewById(R.id.imgImmbilizer);
        assertFalse(swImmobilize.isChecked());
        // Index 1 of getCompoundDrawables is the top drawable; its resource id tells which icon is
        // shown.
        assertEquals(R.drawable.imz_red_off, shadowOf(imgImmobilizer.getCompoundDrawables()[1]).getCreatedFromResId());
        swImmobilize.performClick();
        waitFor(() -> "Immobilize On command sent to MH12CD5678".equals(ShadowToast.getTextOfLatestToast()));
        dialog.findViewById(R.id.dialogExit).performClick();
        // The switch and icon views from the first dialog are checked again after reopening.
        dialog = immobilizer(mActivity.findViewById(R.id.btnImmobilizer));
        assertTrue(swImmobilize.isChecked());
        assertEquals(R.drawable.imz_green_on, shadowOf(imgImmobilizer.getCompoundDrawables()[1]).getCreatedFromResId());
    }
}
