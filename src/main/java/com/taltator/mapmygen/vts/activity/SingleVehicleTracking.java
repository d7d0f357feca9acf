/*
 * Shows the live position of one vehicle on a Google map and lets the user read and send
 * immobilize and security commands for it. onCreate builds the command dialog and asks for the
 * map, and onResume starts a Timer that calls getToolTipTask every 10 seconds while the activity
 * is visible. Each tooltip response replaces the vehicle marker, extends a blue trail, moves the
 * camera and updates shared fields (imeiNo, isImmobilize, immobilizeStatus, immobilizeAction,
 * latLngLastPoly) that the dialog code reads later. Tapping the immobilizer button loads the
 * current switch states through getSwitchStateData and opens the dialog, and toggling a switch
 * sends a SOAP command through SecurityTask.
 */
package com.taltator.mapmygen.vts.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.MapTypeAdapter;
import com.taltator.mapmygen.vts.adapter.MyInfoWindow;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleVehicleTracking extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Log tag, used only when computing the info window anchor fails.
     */
    private String TAG = "SingleVehicleMap";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sp_map_type)
    Spinner spMapType;
    @BindView(R.id.pb_single_vehicle)
    ProgressBar pbSingleVehicle;


    /**
     * Null until onMapReady runs; timer ticks and map type selections do nothing before then.
     */
    private GoogleMap mGoogleMap;
    private ImageHelper imageHelper;
    /**
     * Replaced on every successful poll, and the previous marker is removed first, so the map
     * holds one vehicle marker at a time.
     */
    private Marker mMarker;
    /**
     * iVehicleId comes from the launching intent, falling back to 0 when the extra is absent;
     * iRefreshCount goes up once for each tooltip request a timer tick issues.
     */
    private int iVehicleId, iRefreshCount;
    /**
     * timer and timerTask are created and cleared together, and startTimer and stopTimer both
     * check the pair so they stay in step.
     */
    private Timer timer;
    private MyInfoWindow infoWindow;
    private TimerTask timerTask;
    /**
     * False until the first info window is shown; it decides whether a poll does the first
     * close-up zoom or follows the vehicle.
     */
    private boolean isZoom;
    private ImageView btnImmobilizer;
    /**
     * Defaults until tooltip or command-state responses overwrite them; immobilizeStatus and
     * immobilizeAction together choose the immobilizer icon and switch position in
     * setSecurityImmobilizeStatus.
     */
    private String imeiNo = "", isImmobilize = "FALSE", immobilizeStatus = "FAIL", immobilizeAction = "Off";
    private Button btnImmoExit;
    private ViewGroup panelImmobilize;
    private Dialog dialogImmobilize;
    private TextView dialogNumber;
    private TextView imgIMZ, imgSEC;
    private SwitchButton swImmobilize, swSecurity;
    private String sVehicleNumber = "";
    /**
     * Position from the previous successful poll, null until the first one, so the first poll
     * draws no trail segment and makes no follow-camera move.
     */
    private LatLng latLngLastPoly;
    /**
     * Heading taken from the server for each poll, reset to 0 for some vehicle types; it sets the
     * first marker rotation and the bearing of the follow camera.
     */
    private float angle = 0;
    /**
     * SecurityTask uses the METHOD_NAME1/SOAP_ACTION1 pair for SECURITY commands and the
     * METHOD_NAME2/SOAP_ACTION2 pair for every other command type.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME1 = "SubmitSecurityCommand";
    private static final String METHOD_NAME2 = "SubmitImmobilizeCommand";
    private static final String SOAP_ACTION1 = "http://tempuri.org/SubmitSecurityCommand";
    private static final String SOAP_ACTION2 = "http://tempuri.org/SubmitImmobilizeCommand";
    /**
     * One progress dialog shared by every SecurityTask run.
     */
    private ProgressDialog pdCommand;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_map);
        ButterKnife.bind(this);
        bindToolBar();
        displayHomeButton();
        setToolbarTitle(Constraint.MAP);
        imageHelper = new ImageHelper(this);
        pdCommand = new ProgressDialog(this);

        // Vehicle to track; 0 if the intent carries no id.
        iVehicleId = getIntent().getIntExtra(Constraint.VEHICLE_ID, 0);
        btnImmobilizer = findViewById(R.id.btnImmobilizer);
        btnImmobilizer.setOnClickListener(this);
        // Setting the adapter can fire onMapTypeSelect, which returns early because the map is not
        // ready yet, so the saved map type is not overwritten.
        spMapType.setAdapter(new MapTypeAdapter(this));
        immmobilizeDailog();
        initializeMap();
    }

    /**
     * Builds the command dialog once and caches its views in fields that getSwitchStateData,
     * setSecurityImmobilizeStatus and setSecurityUI update later. It is not cancelable, so only
     * the exit button closes it.
     */
    public void immmobilizeDailog() {
        dialogImmobilize = new Dialog(this);
        dialogImmobilize.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogImmobilize.setContentView(R.layout.dialog_immobilizer);
        dialogImmobilize.setCancelable(false);

        swImmobilize = dialogImmobilize.findViewById(R.id.swImmobilize);
        swSecurity = dialogImmobilize.findViewById(R.id.swSecurity);
        dialogNumber = dialogImmobilize.findViewById(R.id.dialogNumber);
        imgIMZ = dialogImmobilize.findViewById(R.id.imgImmbilizer);
        imgSEC = dialogImmobilize.findViewById(R.id.imgSecurity);
        btnImmoExit = dialogImmobilize.findViewById(R.id.dialogExit);
        panelImmobilize = dialogImmobilize.findViewById(R.id.panel_IMB);

        btnImmoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImmobilize.dismiss();
            }
        });
    }

    /**
     * method to initialize a map fragment
     */
    private synchronized void initializeMap() {
        // Guard so the map is requested only while no map has been received yet.
        if (mGoogleMap == null) {
            SupportMapFragment smf = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            smf.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        // Restores the saved spinner position; with mGoogleMap now set, the selection callback can
        // apply the map type instead of returning early.
        setMapType();
        // The adapter receives fresh tooltip values on every poll through setToolTipData.
        infoWindow = new MyInfoWindow(getApplicationContext());
        mGoogleMap.setInfoWindowAdapter(infoWindow);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        // Traffic is turned on only when the stored preference asks for it.
        if (getHelper().isTrafficLayerEnable())
            googleMap.setTrafficEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopTimer in onStop, so polling runs only while the activity is visible.
        startTimer();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity and the notification item opens the notification screen; both
        // still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_notification:
                openNewActivity(Notification.class);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts polling with no delay and a fixed period of 10 * 1000 = 10000 ms, so the first fetch
     * happens right away on resume. The null check stops a second Timer from starting if onResume
     * runs again before onStop.
     */
    private void startTimer() {
        try {
            if (timerTask == null && timer == null) {
                timer = new Timer();
                timerTask = new MyTimer();
                timer.scheduleAtFixedRate(timerTask, 0, 10 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared to let
     * startTimer build fresh ones; the call does nothing when polling is already stopped.
     */
    private void stopTimer() {
        if (timer != null && timerTask != null) {
            timer.purge();
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Also stops polling here; this is harmless if onStop already did it, because stopTimer
        // checks for null.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Saves the chosen position so setMapType can restore it, then maps positions 0 to 3 to
     * normal, terrain, satellite and hybrid; any other position is saved but leaves the map type
     * unchanged.
     */
    @OnItemSelected(R.id.sp_map_type)
    void onMapTypeSelect(int position) {
        if (mGoogleMap == null)
            return;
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

    private void setMapType() {
        if (mGoogleMap == null)
            return;
        spMapType.setSelection(getHelper().getMapTypePosition());
    }


    /**
     * Rotates the marker to face from the new position toward the previous one, then animates the
     * camera over 1500 ms to the new position with the server angle as bearing and a tilt of 90.
     * The zoom keeps the user's level but never drops below 16: a current zoom of 12 becomes 16,
     * while 18.5 stays 18.5.
     */
    private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {
        CameraPosition.Builder cameraPosisionBuilder = null;
        float zoomLevel = 16f;
        try {
            setTheBearingForLatLng(markerPos, secondPos);
            if (mMarker != null && latLngLastPoly != null) {
                mMarker.setRotation((float) SphericalUtil.computeHeading(markerPos, latLngLastPoly));
            }
            cameraPosisionBuilder = new CameraPosition.Builder().target(markerPos).bearing(angle).tilt(90f);
            // Example: after the first close-up zoom of 18.5 this keeps 18.5; if the user zooms
            // out to 10 it snaps back to 16.
            if (mGoogleMap.getCameraPosition().zoom < 16f) {
                zoomLevel = 16f;
            } else {
                zoomLevel = mGoogleMap.getCameraPosition().zoom;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosisionBuilder.zoom(zoomLevel).build()), 1500, null);

    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north from the first
     * point to the second.
     */
    private float setTheBearingForLatLng(LatLng lastLatLng, LatLng currentLatlng) {
        return convertLatLngToLocation(lastLatLng).bearingTo(convertLatLngToLocation(currentLatlng));
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // Location needs a provider name; here it is only a label.
        Location location = new Location("axesLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * On the first call only, places the info window anchor on the edge of the icon that faces the
     * top of the screen once the marker's rotation is taken into account, and sets isZoom so later
     * polls use follow mode. With rotation 0, x = 0.5 and y = 0 (top centre); with rotation 90,
     * sin(-90°) = -1 gives x = 0 and cos = 0 gives y = 0.5 (left middle).
     */
    private void showInfoWindow() {
        try {
            if (!isZoom) {
                isZoom = true;
                double x = Math.sin(-mMarker.getRotation() * Math.PI / 180) * 0.5 + 0.5;
                double y = -(Math.cos(-mMarker.getRotation() * Math.PI / 180) * 0.5 - 0.5);
                mMarker.setInfoWindowAnchor((float) x, (float) y);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        // The window is shown even when the anchor calculation throws.
        mMarker.showInfoWindow();
    }

    /**
     * Runs on the Timer's background thread and moves the work to the UI thread, because
     * getToolTipTask touches views and the map. Ticks are skipped while offline or before the map
     * is ready.
     */
    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isInternetAvailable() && mGoogleMap != null) {
                            getToolTipTask(iVehicleId);
                            iRefreshCount++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Does nothing while offline; otherwise the dialog opens only after the command states
        // come back.
        if (isInternetAvailable())
            getSwitchStateData(imeiNo);
    }

    /**
     * Fetches the current command states for the vehicle's IMEI and shows the dialog only on a
     * SUCCESS result. The returned objects are applied in list order, so a later object overrides
     * an earlier one, and an empty list resets both switches and the action to Off. The change
     * listeners are attached only after the switches show the server state, so on the first
     * opening these setChecked calls do not reach onCheckedChanged and send commands.
     */
    private void getSwitchStateData(String imeiNo) {
        showProgressDialog(true);
        try {
            getRemote().getCommand("getCommand", imeiNo).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, final Response<ApiResult> response) {
                    try {
                        ApiResult apiResult = response.body();
                        if (apiResult != null) {
                            // A null body or any result other than SUCCESS hides the progress
                            // indicator and shows a server error toast; the dialog stays closed.
                            if (apiResult.result.equals("SUCCESS")) {
                                if (apiResult.data.size() > 0) {
                                    for (int i = 0; i < apiResult.data.size(); i++) {
                                        JsonObject object = apiResult.data.get(i);
                                        try {
                                            if (object.has("IMMOBILIZE")) {
                                                if (object.get("IMMOBILIZE").getAsString().equals("On")) {
                                                    immobilizeAction = "On";
                                                    swImmobilize.setChecked(true, false);
                                                } else {
                                                    immobilizeAction = "Off";
                                                    swImmobilize.setChecked(false, false);
                                                }
                                            }
                                            if (object.has("SECURITY")) {
                                                if (object.get("SECURITY").getAsString().equals("On")) {
                                                    swSecurity.setChecked(true, false);
                                                } else {
                                                    swSecurity.setChecked(false, false);
                                                }
                                            }
                                            // The status key here is named differently from the
                                            // IMMOBILIZESTATUS key read from tooltip data.
                                            if (object.has("sImmobilizeStatus")) {
                                                immobilizeStatus = object.get("sImmobilizeStatus").getAsString();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    immobilizeAction = "Off";
                                    swImmobilize.setChecked(false, false);
                                    swSecurity.setChecked(false, false);
                                }
                                setSecurityImmobilizeStatus();

                                swImmobilize.setOnCheckedChangeListener(SingleVehicleTracking.this);
                                swSecurity.setOnCheckedChangeListener(SingleVehicleTracking.this);
                                showProgressDialog(false);
                                dialogImmobilize.show();
                            } else {
                                showProgressDialog(false);
                                makeToast(getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showProgressDialog(false);
                            makeToast(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showProgressDialog(false);
                        makeToast("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    showProgressDialog(false);
                    makeToast(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the immobilizer switch and icon from the last status and action. SUCCESS makes the
     * switch follow the action, with imz_green_on for On and imz_black for Off. FAIL makes the
     * switch show the opposite of the action: On with FAIL leaves it off with imz_red_off. Any
     * other status makes the switch follow the action with the yellow icons.
     */
    public void setSecurityImmobilizeStatus() {

        if (immobilizeStatus.equals("SUCCESS")) {
            if (immobilizeAction.equals("On")) {
                swImmobilize.setChecked(true, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_green_on, 0, 0);
            } else {
                swImmobilize.setChecked(false, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_black, 0, 0);
            }
        } else if (immobilizeStatus.equals("FAIL")) {
            if (immobilizeAction.equals("On")) {
                swImmobilize.setChecked(false, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_off, 0, 0);
            } else {
                swImmobilize.setChecked(true, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_on, 0, 0);
            }
        } else {
            if (immobilizeAction.equals("On")) {
                swImmobilize.setChecked(true, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);
            } else {
                swImmobilize.setChecked(false, false);
                imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A user toggle sends its command at once; the parameters go in the order imeiNo, action,
        // command type, vehicle id, which matches the indexes SecurityTask reads.
        switch (compoundButton.getId()) {
            case R.id.swImmobilize:
                if (isChecked) {
                    // The yellow icon is shown before the reply comes back, the same icon used for
                    // a status that is neither SUCCESS nor FAIL.
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);
                    new SecurityTask().execute(imeiNo, "On", "IMMOBILIZE", iVehicleId + "");
                } else {
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);
                    new SecurityTask().execute(imeiNo, "Off", "IMMOBILIZE", iVehicleId + "");
                }
                break;
            case R.id.swSecurity:
                new SecurityTask().execute(imeiNo, isChecked ? "On" : "Off", "SECURITY", iVehicleId + "");
                break;
        }
    }

    /**
     * Runs after each successful poll. It puts the vehicle number into the dialog and shows the
     * immobilizer button only when ISIMMOBILIZE is "TRUE" in any letter case; INVISIBLE keeps the
     * button's layout space. The panel is only ever made visible here.
     */
    private void setSecurityUI() {
        dialogNumber.setText(sVehicleNumber);
        try {
            if (isImmobilize.equalsIgnoreCase("TRUE")) {
                panelImmobilize.setVisibility(View.VISIBLE);
                btnImmobilizer.setVisibility(View.VISIBLE);
            } else {
                btnImmobilizer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests tooltip data for the vehicle and uses only the first element of the data list.
     * VEHICLE_NUMBER, LOCATION, VEHICLETYPE, VEHICLESTATUS, ANGLE, LAT and LON are read without a
     * has check, so a missing one throws inside the try and ends in the error toast; the other
     * fields get defaults. The map is then updated: marker, info window, camera and trail segment.
     */
    public void getToolTipTask(final int vehicleId) {
        getRemote().getTooltipData("getToolTipData", vehicleId, getHelper().getUserId(), Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, final Response<ApiResult> response) {
                ApiResult apiResult = response.body();
                if (apiResult != null) {
                    // The loading spinner is hidden by the first response that has a body.
                    if (pbSingleVehicle.getVisibility() == View.VISIBLE) {
                        pbSingleVehicle.setVisibility(View.INVISIBLE);
                    }
                    try {
                        if (apiResult.result.equals("SUCCESS")) {
                            if (apiResult.data.size() > 0) {
                                JsonObject object = apiResult.data.get(0);
                                sVehicleNumber = object.get("VEHICLE_NUMBER").getAsString();
                                String sLocation = object.get("LOCATION").getAsString();

                                String sIGN, sPWR, sGPS, sAc, sDoor, sFuel;
                                String sDataReceiveTime = "";
                                // Port fields missing from the response become "na" before they
                                // are passed to the info window.
                                if (object.has("IGNITIONPORT")) {
                                    sIGN = object.get("IGNITIONPORT").getAsString();
                                } else {
                                    sIGN = "na";
                                }

                                if (object.has("POWERPORT")) {
                                    sPWR = object.get("POWERPORT").getAsString();
                                } else {
                                    sPWR = "na";
                                }

                                if (object.has("GPSPORT")) {
                                    sGPS = object.get("GPSPORT").getAsString();
                                } else {
                                    sGPS = "na";
                                }

                                if (object.has("ACPORT")) {
                                    sAc = object.get("ACPORT").getAsString();
                                } else {
                                    sAc = "na";
                                }

                                if (object.has("DOORPORT")) {
                                    sDoor = object.get("DOORPORT").getAsString();
                                } else {
                                    sDoor = "na";
                                }

                                if (object.has("FUELPORT")) {
                                    sFuel = object.get("FUELPORT").getAsString();
                                } else {
                                    sFuel = "na";
                                }

                                if (object.has("DATA_RECEIVED_TIME")) {
                                    sDataReceiveTime = object.get("DATA_RECEIVED_TIME").getAsString();
                                }

                                // Missing speed, unit, stop duration, distance and travel duration
                                // fall back to "0", "km/h", "00:00", "0" and "00:00".
                                String sSpeed;
                                if (object.has("SPEED")) {
                                    sSpeed = object.get("SPEED").getAsString();
                                } else {
                                    sSpeed = "0";
                                }

                                String sSpeedUnit;
                                if (object.has("SPEEDUNIT")) {
                                    sSpeedUnit = object.get("SPEEDUNIT").getAsString();
                                } else {
                                    sSpeedUnit = "km/h";
                                }

                                String sParking;
                                if (object.has("STOPDURATION")) {
                                    sParking = object.get("STOPDURATION").getAsString();
                                } else {
                                    sParking = "00:00";
                                }

                                String sTotalDistance;
                                if (object.has("TRAVELDISTANCE")) {
                                    sTotalDistance = object.get("TRAVELDISTANCE").getAsString();
                                } else {
                                    sTotalDistance = "0";
                                }

                                String sTotalDuration;
                                if (object.has("TRAVELDURATION")) {
                                    sTotalDuration = object.get("TRAVELDURATION").getAsString();
                                } else {
                                    sTotalDuration = "00:00";
                                }

                                // When these keys are absent the fields keep their previous
                                // values, so the dialog uses the last known IMEI and immobilizer
                                // state.
                                if (object.has("IMEINO")) {
                                    imeiNo = object.get("IMEINO").getAsString();
                                }

                                if (object.has("ISIMMOBILIZE")) {
                                    isImmobilize = object.get("ISIMMOBILIZE").getAsString();
                                }

                                if (object.has("IMMOBILIZESTATUS")) {
                                    immobilizeStatus = object.get("IMMOBILIZESTATUS").getAsString();
                                }

                                if (object.has("IMMOBILIZE")) {
                                    immobilizeAction = object.get("IMMOBILIZE").getAsString();
                                }

                                String vehicleType = object.get("VEHICLETYPE").getAsString();
                                String vehicleStatus = object.get("VEHICLESTATUS").getAsString();
                                angle = object.get("ANGLE").getAsFloat();
                                LatLng mPosition = new LatLng(object.get("LAT").getAsDouble(), object.get("LON").getAsDouble());
                                // Tooltip data is handed to the adapter before the new marker is
                                // created, so the next showInfoWindow draws current values.
                                infoWindow.setToolTipData(sVehicleNumber, sDataReceiveTime, sLocation, sPWR, sIGN, sGPS, sAc, sDoor, sFuel, sSpeed, sSpeedUnit, sParking, sTotalDistance, sTotalDuration);

                                if (mMarker != null) {
                                    mMarker.remove();
                                }

                                // The reset affects both the first marker rotation and the follow
                                // camera bearing.
                                if (Utils.isNeedAngleReset(vehicleType)) {
                                    angle = 0;
                                }

                                // The marker's z-index of 30 matches the trail segments.
                                mMarker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(mPosition)
                                        .zIndex(30)
                                        .icon(BitmapDescriptorFactory.fromResource(imageHelper.getMapVehicleImage(vehicleType, vehicleStatus))));

                                // First display: zoom to 18.5 on the vehicle and open the info
                                // window when the 1500 ms animation ends. onCancel does nothing,
                                // so if the animation is interrupted isZoom stays false and the
                                // next poll zooms again.
                                if (!isZoom) {
                                    mMarker.setRotation(angle);
                                    CameraPosition singleVehicleCameraPosition = new CameraPosition.Builder()
                                            .target(mPosition) // Sets the center of the map to the vehicle
                                            .zoom(18.5f) // Sets the zoom
                                            .build(); // Creates a CameraPosition from the builder
                                    mGoogleMap.animateCamera(CameraUpdateFactory
                                            .newCameraPosition(singleVehicleCameraPosition), 1500, new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            showInfoWindow();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                } else {
                                    // In follow mode the marker faces from the new position toward
                                    // the previous one, not along the server angle.
                                    if (mMarker != null && latLngLastPoly != null) {
                                        mMarker.setRotation((float) SphericalUtil.computeHeading(mPosition, latLngLastPoly));
                                    }
                                    showInfoWindow();
                                }

                                // From the second poll on, the camera follows and a 5 px blue
                                // segment joins the previous position to the current one; the
                                // segments are neither stored nor removed here, so the trail grows
                                // with each poll.
                                if (latLngLastPoly != null) {
                                    setupCameraPositionForMovement(mPosition, latLngLastPoly);
                                    mGoogleMap.addPolyline(new PolylineOptions().add(latLngLastPoly, mPosition)
                                            .width(5)
                                            .zIndex(30)
                                            .color(Color.BLUE));
                                }
                                // Stored after drawing, so the next poll starts its segment here.
                                latLngLastPoly = mPosition;
                                setSecurityUI();
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing or map error hides the spinner and shows a generic error
                        // toast.
                        pbSingleVehicle.setVisibility(View.INVISIBLE);
                        makeToast("error");
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // A network failure hides the spinner and shows the server error toast; the timer
                // keeps polling.
                pbSingleVehicle.setVisibility(View.INVISIBLE);
                makeToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Sends one immobilize or security command to the SOAP web service. The params are imei,
     * action ("On"/"Off"), command type and vehicle id as a string. The call runs on a background
     * thread, and any exception turns the result into "Error".
     */
    public class SecurityTask extends AsyncTask<String, Integer, Object> {
        Object result;

        @Override
        protected Object doInBackground(String... param) {
            try {
                String METHOD_NAME, SOAP_ACTION;
                // Only "SECURITY" picks the security method; any other type, including
                // "IMMOBILIZE", picks the immobilize method.
                if (param[2].equals("SECURITY")) {
                    METHOD_NAME = METHOD_NAME1;
                    SOAP_ACTION = SOAP_ACTION1;
                } else {
                    METHOD_NAME = METHOD_NAME2;
                    SOAP_ACTION = SOAP_ACTION2;
                }
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty("imeino", param[0]);
                request.addProperty("action", param[1]);
                request.addProperty("vehicleid", param[3]);
                // The current user id and the fixed source "Mobile" are sent with every command.
                request.addProperty("actionby", getHelper().getUserId());
                request.addProperty("commandfrom", "Mobile");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // With dotNet set, ksoap2 encodes the request in the form .NET ASMX services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The endpoint is built from the IP address held by the helper, on port 81.
                String URL = "http://" + getHelper().getIpAddress() + ":81/WebService.asmx";
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service's return value becomes the task result that onPostExecute reports.
                result = envelope.getResponse();
            } catch (Exception e) {
                result = "Error";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdCommand.setMessage(Constraint.PLEASE_WAIT);
            pdCommand.show();
            pdCommand.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Object s) {
            // Closes the progress dialog whatever the outcome. A result whose text contains
            // "anyType" shows nothing; any other text, including "Error" after a failure, is shown
            // as a short toast.
            pdCommand.dismiss();
            super.onPostExecute(s);

            if (s.toString().contains("anyType")) {
            } else {
                Toast.makeText(SingleVehicleTracking.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
