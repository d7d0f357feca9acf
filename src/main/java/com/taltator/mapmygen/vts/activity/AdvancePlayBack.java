/*
 * Fetches one vehicle's recorded points for a chosen range and plays them back on a Google map.
 * onMapReady triggers the first load. loadPlayBack fills alPlayData with the raw rows and alPoints
 * with their coordinates in step, and drawRoute then draws the polyline, the stop markers and the
 * vehicle marker. The play toggle posts playRunnable on mHandler, which moves the marker one point
 * per lDelay milliseconds and adds up the distance travelled; the speed seek bar shortens that
 * delay. Tapping a stop marker fills the tooltip panel from the PlayStopItem held as the marker's
 * tag, and tapping the map hides it.
 */
package com.taltator.mapmygen.vts.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.MapTypeAdapter;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.extra.MapHelper;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.model.PlayStopItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;
import com.taltator.mapmygen.vts.widget.slideDatePicker.SlideDateTimeListener;
import com.taltator.mapmygen.vts.widget.slideDatePicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Replays one vehicle's route over a chosen range: the route as a polyline, the vehicle marker
 * stepped along its points and numbered stop markers with a tooltip panel.
 */
public class AdvancePlayBack extends BaseActivity implements OnMapReadyCallback, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener {

    AppCompatCheckBox tgPlay;
    ViewGroup panelTopToolTip;
    TextView tvKm;
    TextView tvDateTime;
    TextView tvSpeed;
    Spinner spMapType;
    ViewGroup imgFromDate;
    TextView tvFromDate;
    ViewGroup imgToDate;
    TextView tvToDate;
    ImageView imgRoute;
    SeekBar sbSpeed;
    TextView tvSpeedSeek;
    ImageView imgParking;
    ImageView ttPWR;
    TextView ttLocation;
    LinearLayout panelone;
    TextView ttVehcleNO;
    TextView ttTime;
    LinearLayout onePlus;
    TextView ttArrTime;
    TextView ttDepTime;
    TextView ttDuration;
    TextView ttDistance;
    TextView ttSpeed;
    TextView ttAlert;
    TextView ttParking;
    RelativeLayout paneltwo;
    RelativeLayout rLoyoutTolltip;
    RelativeLayout bottomsheetPlayback;

    /**
     * Null until onMapReady, and loadPlayBack and onItemSelected do nothing before then.
     */
    private GoogleMap mGoogleMap;
    private ImageHelper imageHelper;
    private MapHelper mapHelper;
    /**
     * The moving vehicle marker. It is null until a route is drawn and is reset whenever the map
     * is cleared.
     */
    private Marker mMarker;
    /**
     * iIndex is the marker's position in alPoints. iVehicleId comes from the intent and is 0 when
     * absent.
     */
    private int iVehicleId, iIndex;
    private String sVehicleType, sVehicleName;
    private Calendar calFrom, calTo;
    private SimpleDateFormat sdf, sdfDisplay;
    /**
     * Both lists are filled and cleared together, so index i refers to the same row in each.
     */
    private final ArrayList<JsonObject> alPlayData = new ArrayList<>();
    private final ArrayList<LatLng> alPoints = new ArrayList<>();
    /**
     * Metres travelled along the route up to iIndex; showPoint displays it in kilometres.
     */
    private double dDistance;
    /**
     * Milliseconds between steps; 1000 is 1x speed.
     */
    private long lDelay = 1000;
    /**
     * Created while the activity is built on the main thread, so playRunnable runs there and can
     * move the marker.
     */
    private final Handler mHandler = new Handler();

    /**
     * Steps the marker one point on, adding the passed segment to the distance; stops on the
     * last point.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking before the step means a run that starts on the last point moves nothing.
            if (iIndex < alPoints.size() - 1) {
                iIndex++;
                // computeDistanceBetween returns metres along the sphere between the previous and
                // the new point.
                dDistance += SphericalUtil.computeDistanceBetween(alPoints.get(iIndex - 1), alPoints.get(iIndex));
                showPoint(iIndex);
            }
            // For example, with 3 points, a run from index 0 moves to 1 and reposts, and the next
            // moves to 2 and unticks play, which removes any pending step.
            if (iIndex < alPoints.size() - 1)
                mHandler.postDelayed(this, lDelay);
            else
                tgPlay.setChecked(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_play_back);
        ButterKnife.bind(this);
        bindToolBar();
        displayHomeButton();

        iVehicleId = getIntent().getIntExtra(Constraint.VEHICLE_ID, 0);
        sVehicleType = getIntent().getStringExtra(Constraint.VEHICLE_TYPE);
        sVehicleName = getIntent().getStringExtra(Constraint.VEHICLE_NAME);
        setToolbarTitle(sVehicleName);
        imageHelper = new ImageHelper(this);
        mapHelper = new MapHelper(this);

        // Same formats as the reports: sdf goes to the server, sdfDisplay to the date panel.
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        // sdf goes to the server with seconds and English digits; sdfDisplay follows the device
        // locale and shows minutes only.
        sdfDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        calFrom = Calendar.getInstance();
        calTo = Calendar.getInstance();
        // The default range runs from the start of the current day to now.
        calFrom.set(Calendar.HOUR_OF_DAY, 0);
        calFrom.set(Calendar.MINUTE, 0);
        calFrom.set(Calendar.SECOND, 0);
        tvFromDate.setText(sdfDisplay.format(calFrom.getTime()));
        tvToDate.setText(sdfDisplay.format(calTo.getTime()));

        tgPlay.setOnCheckedChangeListener(this);
        sbSpeed.setOnSeekBarChangeListener(this);
        spMapType.setAdapter(new MapTypeAdapter(this));
        spMapType.setOnItemSelectedListener(this);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // onItemSelected returns early while the map is null, so the saved map type is chosen
        // again here once the map exists.
        spMapType.setSelection(getHelper().getMapTypePosition());
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnMapClickListener(this);
        // The first route loads only after the map is ready.
        loadPlayBack();
    }

    void onClickPlayBackPanel(View view) {
        switch (view.getId()) {
            case R.id.tv_from_date:
                // The pickers only update calFrom, calTo and their labels; the route reloads when
                // img_route is clicked.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(new FromDateListener())
                        .setInitialDate(calFrom.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;
            case R.id.tv_to_date:
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(new ToDateListener())
                        .setInitialDate(calTo.getTime())
                        .setTheme(2)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1A7EAD"))
                        .build()
                        .show();
                break;
            case R.id.img_route:
                loadPlayBack();
                break;
        }
    }

    private void loadPlayBack() {
        // Before the map is ready there is nothing to draw on, so the call is ignored.
        if (mGoogleMap == null)
            return;
        if (!isInternetAvailable()) {
            openSettingDialog();
            return;
        }
        // Unticking stops a running playback through onCheckedChanged before the lists are
        // cleared.
        tgPlay.setChecked(false);
        // clear removes the polyline and every marker, which is why mMarker is dropped too.
        mGoogleMap.clear();
        mMarker = null;
        alPlayData.clear();
        alPoints.clear();
        rLoyoutTolltip.setVisibility(View.GONE);
        showProgressDialog(true);
        // Both ends of the range go to the server in sdf form, day-month-year then 24-hour time
        // with seconds.
        getRemote().getPlayBackData("getPlayBackData", String.valueOf(getHelper().getUserId()), iVehicleId,
                sdf.format(calFrom.getTime()), sdf.format(calTo.getTime())).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                showProgressDialog(false);
                ApiResult apiResult = response.body();
                try {
                    // A non-SUCCESS answer adds no points, so it ends in the same no-data toast as
                    // an empty one.
                    if (apiResult != null && apiResult.result.equals("SUCCESS")) {
                        for (JsonObject point : apiResult.data) {
                            alPlayData.add(point);
                            alPoints.add(new LatLng(point.get("LAT").getAsDouble(), point.get("LON").getAsDouble()));
                        }
                    }
                    if (alPoints.isEmpty()) {
                        makeToast(getString(R.string.nodata));
                        return;
                    }
                    drawRoute();
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast(getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                showProgressDialog(false);
                makeToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * A point where a stop begins carries that stop's fields; it gets a numbered stop marker.
     */
    private void addStop(JsonObject object) {
        // Every stop field is read as a string. A missing one throws into loadPlayBack's catch,
        // which shows the server error toast.
        PlayStopItem item = new PlayStopItem();
        item.setLAT(object.get("LAT").getAsDouble());
        item.setLON(object.get("LON").getAsDouble());
        item.setSTOPNO(object.get("STOPNO").getAsString());
        item.setARRIVAL(object.get("ARRIVAL").getAsString());
        item.setDEPARTURE(object.get("DEPARTURE").getAsString());
        item.setDURATION(object.get("DURATION").getAsString());
        item.setDISTANCE(object.get("DISTANCE").getAsString());
        item.setAVGSPEED(object.get("AVGSPEED").getAsString());
        item.setNOOFALERT(object.get("NOOFALERT").getAsString());
        item.setPARKING(object.get("PARKING").getAsString());
        item.setLOCATION(object.get("LOCATION").getAsString());
        // The marker image carries the stop number drawn by MapHelper.
        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(item.getLAT(), item.getLON()))
                .icon(BitmapDescriptorFactory.fromBitmap(mapHelper.getStoppageMarker(item.getSTOPNO(), false))));
        // The tag lets onMarkerClick tell stop markers from the vehicle marker, which has no tag.
        marker.setTag(item);
    }

    private void drawRoute() {
        mGoogleMap.addPolyline(new PolylineOptions().add(alPoints.toArray(new LatLng[0]))
                .width(5)
                .color(Color.BLUE));
        // Only rows with a STOPNO field are treated as stop starts.
        for (JsonObject point : alPlayData) {
            if (point.has("STOPNO"))
                addStop(point);
        }
        // zIndex 30 keeps the vehicle drawn above the stop markers, which use the default.
        mMarker = mGoogleMap.addMarker(new MarkerOptions()
                .position(alPoints.get(0))
                .zIndex(30)
                .icon(BitmapDescriptorFactory.fromResource(imageHelper.getMapVehicleImage(sVehicleType, Constraint.RUNNNING))));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : alPoints)
            builder.include(latLng);
        // The camera fits every point with 50 pixels of padding around the bounds.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        // Each new route starts playback at its first point with no distance counted.
        iIndex = 0;
        dDistance = 0;
        showPoint(0);
    }

    /**
     * Puts the marker on the point and shows distance so far, its date-time and speed.
     */
    private void showPoint(int index) {
        JsonObject point = alPlayData.get(index);
        mMarker.setPosition(alPoints.get(index));
        // Vehicle types for which Utils.isNeedAngleReset is true keep their icon unrotated; others
        // turn to the point's ANGLE.
        if (!Utils.isNeedAngleReset(sVehicleType))
            mMarker.setRotation(point.get("ANGLE").getAsFloat());
        // For example, 2500 metres are passed as 2.5 to playback_km.
        tvKm.setText(getString(R.string.playback_km, dDistance / 1000));
        tvDateTime.setText(point.get("DATETIME").getAsString());
        tvSpeed.setText(getString(R.string.playback_speed, point.get("SPEED").getAsString()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any pending step is removed on every change, so ticking play again never starts a second
        // chain.
        mHandler.removeCallbacks(playRunnable);
        if (!isChecked)
            return;
        if (alPoints.isEmpty()) {
            makeToast(getString(R.string.nodata));
            tgPlay.setChecked(false);
            return;
        }
        // Playing again after the end starts over from the first point.
        if (iIndex >= alPoints.size() - 1) {
            // Playing again after the last point starts over from the first point.
            iIndex = 0;
            dDistance = 0;
            showPoint(0);
        }
        // The first step comes after one delay, not at once.
        mHandler.postDelayed(playRunnable, lDelay);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division: progress 0 gives 1000 ms (1x), 1 gives 500 ms, 3 gives 250 ms and 9
        // gives 100 ms. The new delay applies from the next repost.
        lDelay = 1000 / (progress + 1);
        tvSpeedSeek.setText(getString(R.string.playback_speed_x, progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for the vehicle marker leaves the map's default marker click behaviour.
        if (!(marker.getTag() instanceof PlayStopItem))
            return false;
        PlayStopItem item = (PlayStopItem) marker.getTag();
        ttVehcleNO.setText(sVehicleName);
        ttTime.setText(getString(R.string.playback_stop_no, item.getSTOPNO()));
        ttArrTime.setText(getString(R.string.playback_arrival, item.getARRIVAL()));
        ttDepTime.setText(getString(R.string.playback_departure, item.getDEPARTURE()));
        ttDuration.setText(getString(R.string.playback_duration, item.getDURATION()));
        ttDistance.setText(getString(R.string.playback_distance, item.getDISTANCE()));
        ttSpeed.setText(getString(R.string.playback_avg_speed, item.getAVGSPEED()));
        ttAlert.setText(getString(R.string.playback_alerts, item.getNOOFALERT()));
        ttParking.setText(getString(R.string.playback_parking, item.getPARKING()));
        ttLocation.setText(item.getLOCATION());
        rLoyoutTolltip.setVisibility(View.VISIBLE);
        // Returning true consumes the click, so the map does not apply its default marker handling
        // to the stop.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        rLoyoutTolltip.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mGoogleMap == null)
            return;
        // Saving the position lets onMapReady restore this map type on the next visit.
        getHelper().setMapTypePosition(position);
        switch (position) {
            case 0:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 2:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending step keeps playRunnable from moving the marker after the screen is
        // gone.
        mHandler.removeCallbacks(playRunnable);
        super.onDestroy();
    }

    private class FromDateListener extends SlideDateTimeListener {
        @Override
        public void onDateTimeSet(Date date) {
            // Only the choice is stored here; the route reloads when img_route is clicked.
            calFrom.setTime(date);
            tvFromDate.setText(sdfDisplay.format(calFrom.getTime()));
        }
    }

    private class ToDateListener extends SlideDateTimeListener {
        @Override
        public void onDateTimeSet(Date date) {
            calTo.setTime(date);
            tvToDate.setText(sdfDisplay.format(calTo.getTime()));
        }
    }
}
