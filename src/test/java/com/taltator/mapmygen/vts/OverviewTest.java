/*
 * Checks the Overview fragment's status counters and what each tile does when tapped. The server
 * is restarted once for the class on edited data: group 0's screens are narrowed and two alerts
 * are appended. Counters arrive from the server after the fragment opens, so the overview helper
 * waits for the total to leave zero before any value is read. A tapped tile swaps the container to
 * the vehicle list, starts the alert report, shows a message or does nothing, depending on the
 * count and on the rights.
 */
package com.taltator.mapmygen.vts;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.fragments.Overview;
import com.taltator.mapmygen.vts.fragments.VehicleList;
import com.taltator.mapmygen.vts.reports.AlertReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import vtsserver.TrackingServer;

import static com.taltator.mapmygen.vts.SupportTest.lastText;
import static com.taltator.mapmygen.vts.VehicleListTest.rows;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Overview: counts by status; a tile opens the vehicle list of its status, alerts open the alert report. */
public class OverviewTest extends ServerTest {

    /** Test data with an alert at midnight for vehicles 1 and 4, and sneha's group without the alert report (1212). */
    @BeforeClass
    public static void alertsSinceMidnight() throws Exception {
        // The current server must be stopped before a new one is started on the temporary copy.
        server.stop();
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8), JsonObject.class);
        // Replaces, not merges, the screen ids of group 0.
        data.getAsJsonArray("userGroups").get(0).getAsJsonObject().add("screens", new Gson().toJsonTree(new String[]{"1243", "1258", "1475"}));
        for (int vehicle : new int[]{1, 4}) {
            // The literal uses unquoted keys and single-quoted strings, which Gson's fromJson
            // accepts because it reads leniently; the two added alerts differ only in vehicleId.
            data.getAsJsonArray("alerts").add(new Gson().fromJson("{vehicleId: " + vehicle + ", time: '15-03-2026 00:00:00', category: '10',"
                    + " alert: 'Ignition On', lat: 18.5, lon: 73.9, location: 'Pune'}", JsonObject.class));
        }
        Path file = Files.createTempFile("vts-data", ".json");
        Files.write(file, data.toString().getBytes(UTF_8));
        server = TrackingServer.start(0, file);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Overview overview(MainActivity main) throws Exception {
        Overview overview = (Overview) open(main, "Overview");
        // The counters start as "0", so a nonzero total shows that the server's answer has been
        // applied.
        waitFor(() -> !text(main, R.id.tv_total).equals("0"));
        return overview;
    }

    @Test
    public void countsAndTiles() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        Overview overview = overview(main);
        assertEquals("Overview", main.getSupportActionBar().getTitle());
        // User 101 has three vehicles, and none of them counts as no data.
        assertEquals(Arrays.asList("3", "1", "1", "0"), Arrays.asList(text(main, R.id.tv_total), text(main, R.id.tv_run),
                text(main, R.id.tv_stop), text(main, R.id.tv_no_data)));

        // With zero vehicles in the no-data tile, a tap shows a "No Data" text instead of
        // navigating, and the same Overview instance stays in the container.
        main.findViewById(R.id.vg_no_data).performClick();
        waitFor(() -> lastText(main).equals("No Data"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) == overview);
        main.findViewById(R.id.vg_alert).performClick();
        assertEquals(AlertReport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The running tile swaps in VehicleList; rows comes from VehicleListTest and reads the
        // rows of the list.
        main.findViewById(R.id.vg_run).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleList);
        assertEquals("MH12CD5678", rows(main, 1).get(0));
    }

    /** The no-data tile lists INACTIVE and NODATA vehicles; without the alert report's right the alerts tile opens nothing. */
    @Test
    public void noDataTileAndAlertRights() throws Exception {
        MainActivity main = openMain(102, "sneha", "sneha@123");
        overview(main);
        // For user 102, two of the three vehicles fall under no data.
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(text(main, R.id.tv_total), text(main, R.id.tv_no_data)));
        // The alert count is only checked to be positive, so the tile has something to open, yet
        // the tap below starts nothing.
        assertTrue(Integer.parseInt(text(main, R.id.tv_alert)) > 0);
        main.findViewById(R.id.vg_alert).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.vg_no_data).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleList);
        // Only the first and last rows are pinned, so the order of the vehicles between them is
        // not checked.
        List<String> rows = rows(main, 2);
        assertEquals("MH12JK7890", rows.get(0));
        assertEquals("MH12LM2468", rows.get(rows.size() - 1));
    }
}
