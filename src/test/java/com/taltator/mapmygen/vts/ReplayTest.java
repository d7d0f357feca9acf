/*
 * Exercises the route replay screen and the stoppage map, reading the Google Maps fragment's map
 * object to inspect its polylines and markers. openReplay goes from the drawer to Reports, taps
 * the replay button, picks a vehicle row and builds the started AdvancePlayBack. It stores that
 * activity and its map in fields that pick and showRoute use, so it must run first in each replay
 * test. showRoute sets both ends through the date-time dialog and taps the route button; the tests
 * then poll until the map or a toast shows the server's answer. The last two tests cover a failing
 * refresh of the replay list and the path from a stoppage detail row to its map.
 */
package com.taltator.mapmygen.vts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taltator.mapmygen.vts.activity.AdvancePlayBack;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.reports.StoppageDetail;
import com.taltator.mapmygen.vts.reports.StoppageMap;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The replay from Reports, and a stop of the stoppage report on its map. */
public class ReplayTest extends ServerTest {
    /**
     * Yesterday's expected route as flat latitude/longitude pairs: 24 values make 12 points, with
     * values 2i and 2i+1 forming point i. Repeated pairs stay, because the drawn polyline must
     * contain them too; point 6 is the first stop's position.
     */
    private static final double[] YESTERDAY = {18.5089, 73.926, 18.5089, 73.926, 18.512, 73.91, 18.5286, 73.874, 18.5679, 73.9143,
            18.62, 73.88, 18.7606, 73.8636, 18.7606, 73.8636, 18.7606, 73.8636, 18.74, 73.865, 18.62, 73.88, 18.5089, 73.926};
    /**
     * Set by openReplay; pick and showRoute dereference it, so calling them first throws a
     * NullPointerException.
     */
    private AdvancePlayBack mPlayBack;
    private GoogleMap mGoogleMap;

    private static GoogleMap mapOf(AppCompatActivity activity) {
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the pending map callback; if it has not run by then, null is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private void openReplay() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        open(main, "Reports");
        main.findViewById(R.id.btn_replay).performClick();
        // Runs the pending fragment transaction so that the replay list exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() > 1);
        // Clicks every row whose texts include the vehicle number; only the first started intent
        // is then used to build the replay screen.
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).contains("MH12AB1234")) rows.getChildAt(i).performClick();
        mPlayBack = Robolectric.buildActivity(AdvancePlayBack.class, shadowOf(main).getNextStartedActivity()).setup().get();
        mGoogleMap = mapOf(mPlayBack);
        assertEquals("MH12AB1234", mPlayBack.getSupportActionBar().getTitle());
        // Returns once the latest dialog has closed, after the screen has finished its start-up
        // work.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Moves a whole number of days from now and sets the hour and minute, but keeps the current
     * seconds and milliseconds: day(-1, 23, 59) is yesterday at 23:59 plus the seconds now shows.
     */
    private static Calendar day(int days, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal;
    }

    /** Picks a date and time in the picker the date field opens. */
    private void pick(int viewId, Calendar cal) {
        mPlayBack.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date-time picker is a DialogFragment tagged SlideDateTimePicker; its positive button
        // is clicked once after the date is set and once more after the time.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mPlayBack.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
        ((DatePicker) dialog.findViewById(R.id.sdtp_date)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePicker time = dialog.findViewById(R.id.sdtp_time);
        // setCurrentHour takes a 0–23 value whatever the picker's display mode is.
        time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(cal.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showRoute(Calendar from, Calendar to) {
        pick(R.id.tv_from_date, from);
        pick(R.id.tv_to_date, to);
        // Clears the recorded toasts so that a "No data found" from an earlier range cannot
        // satisfy a later wait.
        ShadowToast.reset();
        mPlayBack.findViewById(R.id.img_route).performClick();
    }

    /** A range's points drawn as one polyline; playing moves the vehicle to the last point with the panel's figures; a stop's tooltip. */
    @Test
    public void routeDrawnAndPlayed() throws Exception {
        openReplay();
        showRoute(day(-1, 0, 0), day(-1, 23, 59));
        // The range's points must be drawn as exactly one polyline, matching YESTERDAY in order.
        waitFor(() -> mGoogleMap.getPolylines().size() == 1);
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < YESTERDAY.length; i += 2) points.add(new LatLng(YESTERDAY[i], YESTERDAY[i + 1]));
        assertEquals(points, mGoogleMap.getPolylines().get(0).getPoints());

        mPlayBack.findViewById(R.id.tg_play).performClick();
        // Fifteen simulated seconds on the main looper let playback reach the last point and turn
        // the Play toggle off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Marker vehicle = null;
        // The vehicle marker is the one without a tag, while stop markers carry tags; if several
        // were untagged, the last one would win.
        for (Marker m : mGoogleMap.getMarkers()) if (m.getTag() == null) vehicle = m;
        assertEquals(points.get(11), vehicle.getPosition());
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day(-1, 0, 0).getTime());
        // Panel texts in order: distance, the last point's time in the default-locale day format,
        // and speed.
        assertEquals(Arrays.asList("63.60 km", yesterday + " 13:50:00", "0 km/h"), texts(mPlayBack.findViewById(R.id.panel_top_tool_tip)));
        assertFalse(((CompoundButton) mPlayBack.findViewById(R.id.tg_play)).isChecked());

        // Clicks the tagged marker at point 6. Parking is departure minus arrival: 12:35 − 08:20
        // gives 04:15.
        for (Marker m : mGoogleMap.getMarkers()) if (points.get(6).equals(m.getPosition()) && m.getTag() != null) mGoogleMap.clickMarker(m);
        assertTrue(texts(mPlayBack.findViewById(R.id.rLoyoutTolltip)).containsAll(Arrays.asList("Stop 2",
                "Arrival: " + yesterday + " 08:20:00", "Departure: " + yesterday + " 12:35:00", "Parking: 04:15", "Chakan MIDC, Pune")));
    }

    /** A range without points, or one starting after it ends, draws nothing and says so; Play then stays off. */
    @Test
    public void emptyOrReversedRangeShowsNoData() throws Exception {
        openReplay();
        showRoute(day(-1, 0, 0), day(-1, 23, 59));
        waitFor(() -> mGoogleMap.getPolylines().size() == 1);
        // A range four to three days ago has no points, and the previous polyline and markers are
        // cleared rather than left over.
        showRoute(day(-4, 0, 0), day(-3, 23, 59));
        waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mGoogleMap.getPolylines().isEmpty() && mGoogleMap.getMarkers().isEmpty());
        // A start after the end takes the same no-data path as an empty range.
        showRoute(day(0, 0, 0), day(-1, 0, 0));
        waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mGoogleMap.getPolylines().isEmpty() && mGoogleMap.getMarkers().isEmpty());
        ShadowToast.reset();
        // Play with nothing loaded shows a toast and leaves the toggle unchecked.
        mPlayBack.findViewById(R.id.tg_play).performClick();
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) mPlayBack.findViewById(R.id.tg_play)).isChecked());
    }

    /** The replay's vehicle list: a refresh that fails or finds no network stops its spinner. */
    @Test
    public void failedRefreshStopsSpinner() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        open(main, "Reports");
        main.findViewById(R.id.btn_replay).performClick();
        // Waits for the three vehicle rows, so that the refresh failure is tested on a loaded
        // list.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 3);
        // Passes whichever fragment is in the container at this point.
        refreshFailsCleanly(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** A stop row of the stoppage detail opens its map with a marker at the stop. */
    @Test
    public void stopShownOnMap() throws Exception {
        loggedInAs(101, "rahul", "rahul@123");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // StoppageDetail is started directly with vehicle and range extras, in the dd-MM-yyyy
        // HH:mm:ss format, instead of being opened from the summary.
        Intent detail = new Intent(app, StoppageDetail.class).putExtra("vehicleId", 1).putExtra("vehicleNo", "MH12AB1234")
                .putExtra("fromDate", sdf.format(day(-1, 0, 0).getTime())).putExtra("toDate", sdf.format(day(-1, 23, 59).getTime()));
        StoppageDetail stops = Robolectric.buildActivity(StoppageDetail.class, detail).setup().get();
        ListView rows = stops.findViewById(R.id.lv_report);
        waitFor(() -> rows.getChildCount() > 1);
        assertTrue(texts(rows.getChildAt(1)).contains("Chakan MIDC, Pune"));
        // Position 1 is the row whose texts were checked above; its map marker must sit on
        // YESTERDAY's point 6.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        StoppageMap stopMap = Robolectric.buildActivity(StoppageMap.class, shadowOf(stops).getNextStartedActivity()).setup().get();
        GoogleMap map = mapOf(stopMap);
        assertEquals("MH12AB1234", stopMap.getSupportActionBar().getTitle());
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(18.7606, 73.8636), map.getMarkers().get(0).getPosition());
        assertEquals("MH12AB1234", map.getMarkers().get(0).getTitle());
        // The camera is centred on the stop as well.
        assertEquals(new LatLng(18.7606, 73.8636), map.getCameraPosition().target);
    }
}
