/*
 * Reads a vehicle number and a position from the starting intent and sets up the toolbar with a
 * back button and that number as the title. It then asks the map fragment for its map and, once
 * the map is ready, drops one marker and zooms to it.
 */
package com.taltator.mapmygen.vts.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.widget.BaseActivity;

/**
 * Shows one stop from StoppageDetail on the map, marked with the vehicle number.
 */
public class StoppageMap extends BaseActivity implements OnMapReadyCallback {

    private LatLng mPosition;
    private String sVehicleNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoppage_map);
        sVehicleNo = getIntent().getStringExtra(Constraint.VEHICLE_NO);
        // A missing latitude or longitude extra defaults to 0, so the marker then sits at 0,0
        // instead of failing.
        mPosition = new LatLng(getIntent().getDoubleExtra(Constraint.LAT, 0), getIntent().getDoubleExtra(Constraint.LNG, 0));
        bindToolBar();
        displayHomeButton();
        setToolbarTitle(sVehicleNo);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(mPosition).title(sVehicleNo));
        // Centres on the stop at zoom 16 at once, with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 16f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow turned on by displayHomeButton has the id android.R.id.home and just closes
        // this screen; the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
