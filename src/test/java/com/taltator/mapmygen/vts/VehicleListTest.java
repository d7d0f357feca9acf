/*
 * Checks the vehicle list shown after login against the served data, reading each row as the texts
 * of a laid-out RecyclerView row; VehicleInfoTest reuses rows and row. The tests cover search by
 * number and address, a refresh that clears the search, and a tap that opens SingleVehicleTracking
 * with the vehicle id. They also cover failed refreshes, a long number cut short, and NODATA
 * vehicles that get no position, no marker and no tracking.
 */
package com.taltator.mapmygen.vts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.activity.SingleVehicleTracking;
import com.taltator.mapmygen.vts.fragments.VehicleList;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle list: the vehicles of a status, search, refresh, a tap opening single-vehicle tracking. */
public class VehicleListTest extends ServerTest {

    /** The texts of the list once laid out, with the number of its rows. */
    static List<String> rows(MainActivity main, int count) throws Exception {
        // Waits on the adapter's item count, so count means rows, not texts. The fixed 480x1600
        // measure and layout then gives the RecyclerView child views to read texts from, since
        // none exist before a layout pass.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_list)).getAdapter().getItemCount() == count);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return texts(main.findViewById(R.id.rv_list));
    }

    static View row(MainActivity main, int position) {
        // Only positions laid out by rows() have a view holder; for any other position this
        // returns null and .itemView throws.
        return ((RecyclerView) main.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsVehiclesSearchesRefreshesAndOpensTracking() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        List<String> rows = rows(main, 3);
        // containsAll checks the content without fixing the order of texts inside a row; on
        // failure the message prints the list that was read.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("MH12AB1234", "Hinjewadi Phase 1, Pune", "MH12CD5678", "Speed : 40 km/h", "MH14EF9012")));
        assertEquals("Vehicle List", main.getSupportActionBar().getTitle());
        assertEquals(3, session.getMarkerCount());

        EditText search = main.findViewById(R.id.ed_search);
        search.setText("mh14");
        assertEquals("MH14EF9012", rows(main, 1).get(0));
        // Search also matches the address, in any case: "HINJEWADI" finds the vehicle at Hinjewadi
        // Phase 1.
        search.setText("HINJEWADI");
        assertEquals("MH12AB1234", rows(main, 1).get(0));
        search.setText("nagpur");
        rows(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_data).getVisibility());

        // The refresh menu item empties the search box and brings all three rows back, with the
        // no-data text hidden again.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        rows(main, 3);
        assertEquals("", search.getText().toString());
        assertFalse(main.findViewById(R.id.tv_no_data).isShown());

        row(main, 1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleVehicleTracking.class.getName(), started.getComponent().getClassName());
        // The tapped second row's intent must carry vehicleId 2; with 0 as the default, a missing
        // extra fails.
        assertEquals(2, started.getIntExtra("vehicleId", 0));
    }

    /** A refresh that fails or finds no network stops its spinner. */
    @Test
    public void failedRefreshStopsSpinner() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        rows(main, 3);
        refreshFailsCleanly(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** A search that matches the hidden end of a shortened number keeps its row. */
    @Test
    public void searchMatchesEndOfLongNumber() throws Exception {
        try {
            // Only vehicle 1's number is lengthened, to 20 characters. The list cuts it to 16
            // characters plus "...", while the search still matches "-07" in the cut part.
            serve(data -> vehicle(data, 1).addProperty("number", "MH12AB1234-TANKER-07"));
            MainActivity main = openMain(101, "rahul", "rahul@123");
            rows(main, 3);
            ((EditText) main.findViewById(R.id.ed_search)).setText("-07");
            assertEquals("MH12AB1234-TANKE...", rows(main, 1).get(0));
        } finally {
            serve(data -> { });
        }
    }

    /** A NODATA vehicle shows no position, is not counted as a marker and opens nothing; an empty answer says so. */
    @Test
    public void noDataVehiclesAndEmptyAnswer() throws Exception {
        MainActivity main = openMain(102, "sneha", "sneha@123");
        // User 102's first two vehicles give four texts each, so the second number sits at index
        // 4. The NODATA third vehicle gives only its number, at index 8, and only the other two
        // get markers.
        List<String> rows = rows(main, 3);
        assertEquals(Arrays.asList("MH12GH3456", "Kothrud, Pune"), rows.subList(0, 2));
        assertEquals("MH12JK7890", rows.get(4));
        assertEquals(Arrays.asList("MH12LM2468"), rows.subList(8, rows.size()));
        assertEquals(2, session.getMarkerCount());
        // Tapping the NODATA row starts nothing and shows a "No Data" toast instead.
        row(main, 2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());

        // A fresh VehicleList with vehicleStatus RUNNING replaces the list. For user 102 that
        // answer holds no vehicles, so only the no-data text shows and the marker count stays at
        // 2.
        VehicleList running = new VehicleList();
        Bundle bundle = new Bundle();
        bundle.putString("vehicleStatus", "RUNNING");
        running.setArguments(bundle);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, running).addToBackStack(null).commit();
        waitFor(() -> running.getView() != null && running.getView().findViewById(R.id.tv_no_data).isShown());
        assertEquals(0, rows(main, 0).size());
        assertEquals(2, session.getMarkerCount());
    }
}
