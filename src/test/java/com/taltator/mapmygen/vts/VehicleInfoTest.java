package com.taltator.mapmygen.vts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

    @Test
    public void listsDriversSearchesAndCalls() throws Exception {
        MainActivity main = openMain(101, "rahul", "rahul@123");
        open(main, "Reports");
        main.findViewById(R.id.btn_vehicle_info).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleInfo);
        assertEquals(Arrays.asList("MH12AB1234", "Suresh Patil", "9822012345", "MH12CD5678", "Amit Kulkarni", "9890123456",
                "MH14EF9012", "Ganesh More", "9765432109"), rows(main, 3));
        assertEquals("Vehicle Info", main.getSupportActionBar().getTitle());

        EditText search = main.findViewById(R.id.ed_search);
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

        row(main, 0).findViewById(R.id.img_call).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9765432109", call.getDataString());
    }
}
