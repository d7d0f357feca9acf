/*
 * Robolectric tests that log in, open the GPS device screen from the drawer and drive its
 * expandable list, its search box and the add and edit device form against the server. Helpers
 * read the group titles, build AddDeviceActivity from the intent the main screen started, select
 * spinner items by label, click after clearing old toasts, and wait until network calls and the
 * main looper are idle. After saving, each test pauses and resumes the main activity and waits for
 * the saved change to appear in the list.
 */
package com.taltator.mapmygen.vts;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.taltator.mapmygen.vts.activity.AddDeviceActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.remote.MyRetrofit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GPS devices screen from the drawer, and adding or editing a device. */
public class GpsDeviceTest extends ServerTest {
    /**
     * Both fields are set by openDevices, which each test calls first.
     */
    private ActivityController<MainActivity> mMain;
    private ExpandableListView mList;

    private void openDevices() throws Exception {
        mMain = startMain(101, "rahul", "rahul@123");
        open(mMain.get(), "GPS Device");
        mList = mMain.get().findViewById(R.id.elv_gps_device);
        // Three groups is what this user's data yields, so waiting for them means the list has
        // finished loading.
        waitFor(() -> groups().size() == 3);
    }

    private List<String> groups() {
        List<String> groups = new ArrayList<>();
        // Only laid-out children are seen, and children without a tv_group view are not counted as
        // groups.
        for (int i = 0; i < mList.getChildCount(); i++) if (mList.getChildAt(i).findViewById(R.id.tv_group) != null) groups.addAll(texts(mList.getChildAt(i)));
        return groups;
    }

    private AddDeviceActivity started() {
        // getNextStartedActivity consumes the recorded intent, so each call builds the next
        // started activity in order.
        return Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(mMain.get()).getNextStartedActivity()).setup().get();
    }

    /** Lets the main looper run until every request the app sent has been answered, as before a user's next tap. */
    private static void answered() throws Exception {
        // Casting the shared Retrofit's call factory gives access to the dispatcher's count of
        // running calls.
        OkHttpClient client = (OkHttpClient) MyRetrofit.retrofit.callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Whether the device models that the form checks a typed model against have arrived. */
    private static boolean modelsLoaded(AddDeviceActivity activity) {
        // A non-zero count on the autocomplete adapter means the model list has arrived.
        return ((AutoCompleteTextView) activity.findViewById(R.id.act_device_model)).getAdapter().getCount() > 0;
    }

    private static void select(Spinner spinner, String name) {
        // Items are matched with equals against the label; with duplicate labels the last match
        // wins, and an absent label leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // Idling delivers the selection callback, which the spinner posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AddDeviceActivity activity, int id) {
        // After the reset, getTextOfLatestToast returns null unless this click toasted, rather
        // than an older message.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ports(AddDeviceActivity activity) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.rv_port_allocation);
        // The port dialog counts as open once the blur overlay is visible and the list has rows.
        waitFor(() -> activity.findViewById(R.id.img_blur).getVisibility() == View.VISIBLE && rows.getChildCount() > 0);
        List<String> ports = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each entry is the checkbox state followed by the row's texts, for example "true
            // [IGNITION (Digital), DIN1]".
            ports.add(((CheckBox) rows.getChildAt(i).findViewById(R.id.ch_port)).isChecked() + " " + texts(rows.getChildAt(i)));
        }
        return ports;
    }

    /** The user's devices, searched by number; an edited SIM number is saved and shown, the device keeping its ports. */
    @Test
    public void devicesSearchedAndEdited() throws Exception {
        openDevices();
        assertEquals(Arrays.asList("MH12AB1234 - Tata Ace", "MH12CD5678 - Maruti Dzire", "MH14EF9012 - Ashok Leyland Viking"), groups());
        EditText search = mMain.get().findViewById(R.id.ed_search);
        // The lower-case "ab" still finds the one number containing "AB", so the search ignores
        // case.
        search.setText("ab");
        waitFor(() -> groups().size() == 1);
        assertEquals("MH12AB1234 - Tata Ace", groups().get(0));
        mList.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(mList).containsAll(Arrays.asList(":  9011000001", ":  Teltonika FMB920", ":  Hadapsar Depot")));

        // Child 0 is the group row, so child 1 is the first detail row under it, which holds the
        // edit button.
        mList.getChildAt(1).findViewById(R.id.fab_edit).performClick();
        AddDeviceActivity edit = started();
        assertEquals("Edit Device", edit.getSupportActionBar().getTitle());
        Spinner branch = edit.findViewById(R.id.sp_branch);
        // The test touches the form only after the saved branch is selected and the models have
        // arrived.
        waitFor(() -> "Hadapsar Depot".equals(branch.getSelectedItem()) && modelsLoaded(edit));
        assertEquals("MH12AB1234", ((EditText) edit.findViewById(R.id.ed_vehicle_number)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_sim_number)).setText("9011000099");
        click(edit, R.id.btn_port_allocation);
        // Properties that already have a port come back ticked with their pin; the others are
        // unticked with the placeholder.
        assertEquals(Arrays.asList("true [IGNITION (Digital), DIN1]", "true [AC (Digital), DIN2]",
                "false [DOOR (Digital), --Select--]", "false [FUEL (Analog), --Select--]"), ports(edit));
        // Confirming the ports saves the device and finishes the activity.
        click(edit, R.id.img_select_port);
        waitFor(edit::isFinishing);
        assertEquals("Device updated successfully", ShadowToast.getTextOfLatestToast());

        mMain.pause().resume();
        waitFor(() -> {
            // The group is expanded again on every poll, so the detail rows are present whenever
            // the reloaded data lands.
            mList.expandGroup(0);
            return texts(mList).contains(":  9011000099");
        });
        mList.getChildAt(1).findViewById(R.id.fab_edit).performClick();
        AddDeviceActivity again = started();
        waitFor(() -> ((Spinner) again.findViewById(R.id.sp_branch)).getSelectedItemPosition() > 0 && modelsLoaded(again));
        click(again, R.id.btn_port_allocation);
        // The first property is still ticked on the same pin, so editing the SIM kept the
        // allocation.
        assertEquals("true [IGNITION (Digital), DIN1]", ports(again).get(0));
    }

    /** Each empty required field is named and nothing is sent; a property ticked without a port is named; the new device then joins the list. */
    @Test
    public void deviceAddedWithItsPort() throws Exception {
        openDevices();
        mMain.get().findViewById(R.id.btn_add_device).performClick();
        AddDeviceActivity add = started();
        assertEquals("Add Device", add.getSupportActionBar().getTitle());
        Spinner branch = add.findViewById(R.id.sp_branch), user = add.findViewById(R.id.sp_user), model = add.findViewById(R.id.sp_vehicle_model);
        // Counts above these show that the branch and model lists have arrived.
        waitFor(() -> branch.getCount() > 2 && model.getCount() > 1);
        click(add, R.id.btn_port_allocation);
        // With nothing chosen, the branch is the field reported.
        assertEquals("Please select Branch", ShadowToast.getTextOfLatestToast());
        select(branch, "Hadapsar Depot");
        waitFor(() -> user.getCount() > 2);
        // Lets the requests started by the branch choice finish, so a late answer cannot replace
        // the user list after the pick.
        answered();
        select(user, "rahul");
        ((EditText) add.findViewById(R.id.ed_vehicle_number)).setText("MH12ZZ0001");
        select(model, "Tata Ace");
        ((EditText) add.findViewById(R.id.ed_imei_number)).setText("868324020009999");
        ((EditText) add.findViewById(R.id.act_device_model)).setText("Teltonika FMB920");
        click(add, R.id.btn_port_allocation);
        // The SIM is the only required field still empty, so its message shows and the port dialog
        // stays closed.
        assertEquals("Please enter SIM number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.findViewById(R.id.img_blur).getVisibility());

        ((EditText) add.findViewById(R.id.ed_sim_number)).setText("9011000077");
        click(add, R.id.btn_port_allocation);
        assertEquals(Arrays.asList("false [IGNITION (Digital), --Select--]", "false [AC (Digital), --Select--]",
                "false [DOOR (Digital), --Select--]", "false [FUEL (Analog), --Select--]"), ports(add));
        View ignition = ((RecyclerView) add.findViewById(R.id.rv_port_allocation)).getChildAt(0);
        ((CheckBox) ignition.findViewById(R.id.ch_port)).setChecked(true);
        click(add, R.id.img_select_port);
        // A ticked property without a pin is refused and named in the message.
        assertEquals("Please select a port for IGNITION", ShadowToast.getTextOfLatestToast());
        select(ignition.findViewById(R.id.sp_port), "DIN1");
        click(add, R.id.img_select_port);
        waitFor(add::isFinishing);
        assertEquals("Device added successfully", ShadowToast.getTextOfLatestToast());

        mMain.pause().resume();
        // The new vehicle appears as a group titled with its number and model.
        waitFor(() -> groups().contains("MH12ZZ0001 - Tata Ace"));
    }
}
