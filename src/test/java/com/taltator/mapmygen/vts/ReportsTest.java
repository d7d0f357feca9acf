/*
 * Covers the report screens reached from ReportsHome: the distance summary tabs, the stoppage and
 * travel summaries with their detail and map screens, and the alert report. Every test logs in
 * first. open() then sets the screen rights through static Constants fields, builds a
 * MainActivity, taps a report button and builds the activity that button started. Reports with
 * pickers are loaded by choosing both ends in the date-time dialog, tapping Apply and waiting for
 * the progress bar to hide; the distance summary loads per tab instead. The tests check rows,
 * search filtering, restoring from saved state, the range toasts and the empty-result view.
 */
package com.taltator.mapmygen.vts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.reports.AlertReport;
import com.taltator.mapmygen.vts.reports.DistanceSummary;
import com.taltator.mapmygen.vts.reports.StoppageDetail;
import com.taltator.mapmygen.vts.reports.StoppageMap;
import com.taltator.mapmygen.vts.reports.StoppageSummary;
import com.taltator.mapmygen.vts.reports.TravelDetail;
import com.taltator.mapmygen.vts.reports.TravelSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports ReportsHome opens, their range checks, empty answers and search filters. */
public class ReportsTest extends ServerTest {
    /**
     * Locale.ENGLISH keeps the expected day strings independent of the device locale, including
     * under the en-rGB qualifier below.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    @Before
    public void rahul() {
        // Runs before every test, so each report request is made with user 101's session.
        loggedInAs(101, "rahul", "rahul@123");
    }

    /** The Yesterday tab lists each vehicle that moved with its distance; search filters by number. */
    @Test
    public void distanceSummary() throws Exception {
        AppCompatActivity screen = open(DistanceSummary.class, R.id.btn_kms_summary);
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Index 1 is the Yesterday tab; its page view is fetched after selection through the
        // pager's fragment tag.
        final View tab = tab(screen, 1);
        waitFor(() -> texts(tab).contains("MH12CD5678"));
        assertEquals(yesterday() + " 00:00", text(screen, R.id.tv_from_date));
        // The tab's texts alternate vehicle number and distance.
        assertEquals(Arrays.asList("MH12AB1234", "63.60 km", "MH12CD5678", "17.17 km"), texts(tab));
        // DistanceSummary has no ed_search box, so this goes through the toolbar SearchView;
        // lowercase "cd" still matches, so the filter ignores case.
        search(screen, "cd");
        waitFor(() -> texts(tab).size() == 2);
        assertEquals("MH12CD5678", texts(tab).get(0));
        search(screen, "zz");
        // A query matching nothing leaves a single no-data text.
        waitFor(() -> texts(tab).equals(Arrays.asList("No data found")));
    }

    /** The Week tab runs from the Monday on or before today, also where weeks start on Monday. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void distanceSummaryWeek() throws Exception {
        AppCompatActivity screen = open(DistanceSummary.class, R.id.btn_kms_summary);
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Calendar monday = day(0, 0, 0);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        assertEquals(DAY.format(monday.getTime()) + " 00:00", text(screen, R.id.tv_from_date));
    }

    /** The distance summary recreated from its saved state: the tab it shows loads its rows again. */
    @Test
    public void distanceSummaryRecreated() throws Exception {
        // Built directly rather than through ReportsHome, with no starting intent.
        ActivityController<DistanceSummary> controller = Robolectric.buildActivity(DistanceSummary.class).setup();
        // Waits until tab 0's page fragment exists before switching tabs.
        tab(controller.get(), 0);
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> texts(tab(controller.get(), 1)).contains("MH12AB1234"));
        Bundle state = new Bundle();
        // The state is saved before the old instance is torn down, as Android does; the new
        // controller then restores from that bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        DistanceSummary screen = Robolectric.buildActivity(DistanceSummary.class).setup(state).get();
        // The restored screen reloads the Yesterday tab's two rows without any tab tap.
        waitFor(() -> texts(tab(screen, 1)).equals(Arrays.asList("MH12AB1234", "63.60 km", "MH12CD5678", "17.17 km")));
        assertEquals(yesterday() + " 00:00", text(screen, R.id.tv_from_date));
    }

    /** Distance summary, empty answers: a tab whose range has no points shows no rows but the no-data view, also when reloaded after rows. */
    @Test
    public void distanceSummaryNoData() throws Exception {
        // The finally block brings back a server shifted to today, so later tests see the usual
        // dates even if an assertion here fails.
        try {
            AppCompatActivity screen = open(DistanceSummary.class, R.id.btn_kms_summary);
            TabLayout tabs = screen.findViewById(R.id.tab_layout);
            final View yesterday = tab(screen, 1);
            // Rounds false, true, false: unshifted data leaves yesterday with no points, shifting
            // brings the rows, and the last round checks that the rows give way to the no-data
            // view again.
            for (boolean shifted : new boolean[]{false, true, false}) {
                serve(shifted);
                tabs.getTabAt(1).select();
                // Both halves must hold: rows present exactly when shifted, and the no-data text
                // present exactly when not shifted.
                waitFor(() -> texts(yesterday).contains("MH12AB1234") == shifted && texts(yesterday).contains("No data found") != shifted);
                // Tab 0 is selected between rounds so that the next round selects tab 1 anew.
                tabs.getTabAt(0).select();
            }
        } finally {
            serve(true);
        }
    }

    /** Stops per vehicle for yesterday, a vehicle's stops, and one stop on the map with the vehicle number. */
    @Test
    public void stoppage() throws Exception {
        AppCompatActivity summary = open(StoppageSummary.class, R.id.btn_stoppage);
        // day(1, …) spans yesterday from 00:00 to 23:59.
        load(summary, day(1, 0, 0), day(1, 23, 59));
        ListView lv = summary.findViewById(R.id.lv_report);
        assertEquals(2, lv.getCount());
        assertTrue(texts(lv).containsAll(Arrays.asList("MH12AB1234", "Total stops", "3")));
        search(summary, "ab");
        waitFor(() -> lv.getCount() == 1);
        // After filtering, position 0 is the one remaining vehicle, and the started intent carries
        // its number.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(summary).getNextStartedActivity();
        assertEquals("MH12AB1234", intent.getStringExtra("vehicleNo"));
        AppCompatActivity detail = Robolectric.buildActivity(StoppageDetail.class, intent).setup().get();
        ListView stops = detail.findViewById(R.id.lv_report);
        waitFor(() -> stops.getCount() > 0);
        assertTrue(texts(stops).containsAll(Arrays.asList(yesterday() + " 08:20:00", "Chakan MIDC, Pune")));
        assertEquals("MH12AB1234", detail.getSupportActionBar().getTitle());
        // Row 1 is the stop whose place was checked above; its map opens next.
        stops.performItemClick(stops.getChildAt(1), 1, 1);
        AppCompatActivity map = Robolectric.buildActivity(StoppageMap.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                shown[0] = googleMap;
            }
        });
        // Polls for both the map callback and the single marker, since either can come after
        // setup.
        waitFor(() -> shown[0] != null && shown[0].getMarkers().size() == 1);
        Marker marker = shown[0].getMarkers().get(0);
        assertEquals("MH12AB1234", marker.getTitle());
        assertEquals(new LatLng(18.7606, 73.8636), marker.getPosition());
    }

    /** Travel per vehicle for yesterday, then a vehicle's daily details. */
    @Test
    public void travel() throws Exception {
        AppCompatActivity summary = open(TravelSummary.class, R.id.btn_travel_summary);
        // The range runs from two days ago to yesterday at 23:59; the expected 63.60 km equals the
        // distance summary's figure for yesterday alone.
        load(summary, day(2, 0, 0), day(1, 23, 59));
        ListView lv = summary.findViewById(R.id.lv_report);
        assertTrue(texts(lv).containsAll(Arrays.asList("MH12AB1234", "63.60 km", "Alerts", "2")));
        assertEquals(2, lv.getCount());
        search(summary, "ab");
        waitFor(() -> lv.getCount() == 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = shadowOf(summary).getNextStartedActivity();
        AppCompatActivity detail = Robolectric.buildActivity(TravelDetail.class, intent).setup().get();
        ListView days = detail.findViewById(R.id.lv_report);
        waitFor(() -> days.getCount() > 0);
        assertEquals("MH12AB1234", detail.getSupportActionBar().getTitle());
        // Daily rows are matched by their date text in the DAY format.
        assertTrue(texts(days).contains(yesterday()));
    }

    /** Yesterday's alerts, newest first, and search by vehicle or location. */
    @Test
    public void alertReport() throws Exception {
        AppCompatActivity screen = open(AlertReport.class, R.id.btn_alert_report);
        load(screen, day(1, 0, 0), day(1, 23, 59));
        ListView lv = screen.findViewById(R.id.lv_report);
        assertEquals(2, lv.getCount());
        // Only the first row's four texts are compared: vehicle, alert with its value, time and
        // place.
        assertEquals(Arrays.asList("MH12AB1234", "Overspeed: 56 km/h", yesterday() + " 07:40:00", "Alandi Road, Pune"), texts(lv).subList(0, 4));
        // Lowercase "alandi" matches the location, so the search also looks at the place, ignoring
        // case.
        search(screen, "alandi");
        waitFor(() -> lv.getCount() == 1);
        assertTrue(texts(lv).toString(), texts(lv).contains("Overspeed: 56 km/h"));
        search(screen, "zz");
        // With no match the list empties, and the no-data text here reads "No alert found".
        waitFor(() -> lv.getCount() == 0);
        assertEquals("No alert found", text(screen, R.id.tv_no_data));
    }

    /** The range rules of the picker reports: to before from and over 7 days toast and load nothing; a range without points empties the list and shows the no-data view. */
    @Test
    public void rangeChecks() throws Exception {
        // Each entry holds the activity class, its ReportsHome button and the text its no-data
        // view shows.
        Object[][] reports = {{StoppageSummary.class, R.id.btn_stoppage, "No data found"},
                {TravelSummary.class, R.id.btn_travel_summary, "No data found"},
                {AlertReport.class, R.id.btn_alert_report, "No alert found"}};
        for (Object[] report : reports) {
            @SuppressWarnings("unchecked")
            AppCompatActivity screen = open((Class<AppCompatActivity>) report[0], (Integer) report[1]);
            ListView lv = screen.findViewById(R.id.lv_report);
            // A valid one-day range is loaded first, so that the invalid attempts can be shown to
            // leave its two rows in place.
            load(screen, day(1, 0, 0), day(1, 23, 59));
            assertEquals(2, lv.getCount());
            assertTrue(screen.findViewById(R.id.tv_no_data).getVisibility() != View.VISIBLE);
            // Same day with from at 23:59 and to at 00:00, so the end comes before the start.
            load(screen, day(1, 23, 59), day(1, 0, 0));
            assertEquals("To Date : Must be greater than From Date", ShadowToast.getTextOfLatestToast());
            // Nine days ago to yesterday is eight days, over the seven-day limit, so the list
            // keeps the two earlier rows.
            load(screen, day(9, 0, 0), day(1, 0, 0));
            assertEquals("Date difference not allowed more than 7 day", ShadowToast.getTextOfLatestToast());
            assertEquals(2, lv.getCount());
            // Seven days ago to two days ago at 23:59 is within the limit but has no points, so
            // the list empties and the no-data view shows.
            load(screen, day(7, 0, 0), day(2, 23, 59));
            assertEquals(0, lv.getCount());
            assertEquals(report[2], text(screen, R.id.tv_no_data));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data).getVisibility());
        }
    }

    /** Taps the ReportsHome entry (the drawer's first with no listed screens) and starts the screen it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> screen, int button) {
        // The rights are set in static fields before MainActivity is built, and the hashtable is
        // cleared, so it holds nothing from earlier tests.
        Constants.ALL_SCREEN_IDS = new ArrayList<>(Arrays.asList("1212", "1217", "1228"));
        Constants.ALL_SCREEN_IDS_HASHTABLE.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails at once if the button started a different screen than the caller expects.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Midnight plus the given time, that many days ago. */
    private static Calendar day(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // A negative daysAgo moves forward instead.
        c.add(Calendar.DATE, -daysAgo);
        // set() overwrites the date, hour and minute and zeroes the seconds, but leaves the
        // current milliseconds: day(1, 23, 59) is yesterday at 23:59:00 plus the milliseconds of
        // now.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        return c;
    }

    private static String yesterday() {
        return DAY.format(day(1, 0, 0).getTime());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page view of a DistanceSummary tab. */
    private static View tab(AppCompatActivity a, int position) throws Exception {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" naming,
        // so only pages added through such an adapter are found.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position) != null);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** Types into the report's search box, or DistanceSummary's toolbar search. */
    private static void search(AppCompatActivity a, String query) {
        EditText box = a.findViewById(R.id.ed_search);
        // Screens with an ed_search box get the text directly; otherwise the toolbar's SearchView
        // gets the query without submitting it.
        if (box != null) box.setText(query);
        else ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
    }

    /** Picks both ends in the SlideDateTimePickers, taps Apply and waits for the answer. */
    private static void load(AppCompatActivity a, Calendar from, Calendar to) throws Exception {
        // Waits for the progress bar to hide both before picking and after Apply, so each call
        // returns only after the screen's load has finished.
        waitFor(() -> a.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        pick(a, R.id.btn_from_date, from);
        pick(a, R.id.btn_to_date, to);
        a.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> a.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    private static void pick(AppCompatActivity a, int button, Calendar c) throws Exception {
        a.findViewById(button).performClick();
        // Waits for the picker fragment to be added, and at the end for it to be removed, so the
        // next pick cannot find the old dialog under the same tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
        ((DatePicker) dialog.findViewById(R.id.sdtp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePicker time = dialog.findViewById(R.id.sdtp_time);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker") == null);
    }

    /** Replaces the server by one on the same data, shifted to today or left in its own (long past) dates. */
    private static void serve(boolean shifted) throws Exception {
        // Passes a function that sets shiftToToday on the data copy the new server is started on.
        serve(data -> data.addProperty("shiftToToday", shifted));
    }
}
