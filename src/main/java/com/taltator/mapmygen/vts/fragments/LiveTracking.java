/*
 * Shows the user's vehicles on a Google map and refreshes them every 30 seconds, with filtering by
 * status, search by vehicle number, a detail tooltip for one selected vehicle, and immobilize or
 * security commands for it. MyTimer drives getLivetrackingData, which turns each response row into
 * a LiveTrackingModel and feeds the cluster manager, the camera bounds and the search list. The
 * selected vehicle is kept in oldModel and swapped for its fresh copy on every poll, and each poll
 * then calls getToolTipTask to fill MyInfoWindow and open the info window. The immobilizer button
 * calls getSwitchStateData, which loads the current switch states into the dialog, and a switch
 * change then runs SecurityTask to send a SOAP command off the UI thread. The map arrives
 * asynchronously in onMapReady, and the timer only polls once the map is set.
 */
package com.taltator.mapmygen.vts.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.adapter.MapSearchAdapter;
import com.taltator.mapmygen.vts.adapter.MapTypeAdapter;
import com.taltator.mapmygen.vts.adapter.MyClusterRender;
import com.taltator.mapmygen.vts.adapter.MyInfoWindow;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.model.LiveTrackingModel;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One fragment acts as listener for the map, the clusters, the buttons, the checkbox and switches,
 * the search dropdown and the map-type spinner, so several callbacks share the selection fields
 * below.
 */
public class LiveTracking extends BaseFragment implements OnMapReadyCallback,ClusterManager.OnClusterItemClickListener<LiveTrackingModel>,
		View.OnClickListener,CompoundButton.OnCheckedChangeListener, ClusterManager.OnClusterClickListener<LiveTrackingModel>,
		AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,GoogleMap.OnMapClickListener
{

	/**
	 * Log tag, used when the info-window anchor adjustment fails.
	 */
	private static String TAG = LiveTracking.class.getSimpleName();
	/**
	 * Host activity stored in onAttach; used for network checks, keyboard hiding and posting timer
	 * ticks to the UI thread.
	 */
	private FragmentActivity mContext;
	private GoogleMap mGoogleMap;
	private ClusterManager<LiveTrackingModel> clusterManager;
	private MyClusterRender render;
	/**
	 * Rebuilt for every poll so it holds only the points plotted from the latest response; calling
	 * build() on it with no points throws.
	 */
	private LatLngBounds.Builder bounds;
	private MyInfoWindow infoWindow;
	private ViewGroup panelSearch;
	private AutoCompleteTextView search;
	private ProgressBar pb;
	/**
	 * Row count of the last successful response, including rows skipped for having no position.
	 */
	private int iLength;
	/**
	 * sStatus is the status filter sent with every poll and is changed only by the four filter
	 * buttons. imeiNo is the IMEI of the vehicle whose tooltip loaded last and is the target of
	 * immobilizer commands.
	 */
	private String sStatus=Constraint.TOTAL, imeiNo = "";
	/**
	 * Defaults used until a tooltip or command-state response supplies values;
	 * setSecurityImmobilizeStatus reads the last two.
	 */
	private String isImmobilize = "FALSE", immobilizeStatus="FAIL", immobilizeAction = "Off";
	private String sVehicleNumber = "";
	private ProgressBar pbTooltip;
	private LatLng latLngLastPoly;
	private Button btnImmoExit;
	private ImageView btnImmobilizer;
	private ViewGroup panelOverlay, panelImmobilize;
	private CheckBox chkCluster;
	/**
	 * Set by a marker tap so the next tooltip response opens the info window at once instead of
	 * after a 2 second delay.
	 */
	private boolean forShowinfoWindow;
	/**
	 * isZoom records that the camera has already framed the current result set, so later polls
	 * leave the camera where the user put it. A filter change resets it.
	 */
	private boolean isZoom, isToolTip;
	private Spinner spMapType;
	private int tempCount = 0;
	private Timer timer;
	private TimerTask timerTask;
	private Dialog dialogImmobilize;
	private SwitchButton swImmobilize, swSecurity;
	private TextView dialogNumber, imgIMZ, imgSEC;
	private int iUserId= 0;
	/**
	 * isNoVehicle makes the empty-result camera nudge run once per filter change.
	 */
	private boolean isNoVehicle, isSearch = false;
	/**
	 * Counts timer ticks that had network; while it is 0, a poll shows the progress bar.
	 */
	private int iRefreshCount;
	/**
	 * Models plotted by the last poll; it feeds the search adapter, and when it is non-empty the
	 * bounds builder holds points.
	 */
	private ArrayList<LiveTrackingModel> alSearch;
	private MapSearchAdapter adapter;
	/**
	 * Currently selected vehicle, or null when none; each poll replaces it with the new instance
	 * that has the same vehicle id.
	 */
	private LiveTrackingModel oldModel;
	/**
	 * Vehicle id passed in the fragment arguments, 0 when absent; filter buttons reset it to 0.
	 */
	private int iVehicleId;
	/**
	 * One progress dialog shared by every SecurityTask run.
	 */
	private ProgressDialog pdCommand;
	/**
	 * The two method and action pairs: SecurityTask uses pair 1 when its third parameter is
	 * "SECURITY" and pair 2 otherwise.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME1 = "SubmitSecurityCommand";
	private static final String METHOD_NAME2 = "SubmitImmobilizeCommand";
	private static final String SOAP_ACTION1 = "http://tempuri.org/SubmitSecurityCommand";
	private static final String SOAP_ACTION2 = "http://tempuri.org/SubmitImmobilizeCommand";
	private int clusterItemCount=0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// If inflation throws, the catch below leaves this null and the fragment returns no view;
		// a later failure returns a partly wired view.
		View mView = null;
		try
		{
			mView = inflater.inflate(R.layout.live_tracking_fragment, container, false);
			// The map is delivered later through onMapReady, so mGoogleMap, clusterManager and
			// render stay null until then.
			initializeMap();
			pb = mView.findViewById(R.id.pb_liveTracking);
			search = mView.findViewById(R.id.search);
			panelSearch = mView.findViewById(R.id.panel_search);
			alSearch =new ArrayList<>();
			adapter = new MapSearchAdapter(getActivity());
			search.setAdapter(adapter);
			pdCommand=new ProgressDialog(getActivity());
			// Suggestions appear after a single typed character.
			search.setThreshold(1);
			search.setOnItemClickListener(this);
			// The command dialog is built once per view and reused each time the immobilizer
			// button is pressed.
			immmobilizeDailog();
			// Button setup
			mView.findViewById(R.id.btn_all).setOnClickListener(this);
			mView.findViewById(R.id.btn_running).setOnClickListener(this);
			mView.findViewById(R.id.btn_stop).setOnClickListener(this);
			mView.findViewById(R.id.btn_no_data).setOnClickListener(this);
			btnImmobilizer = mView.findViewById(R.id.btnImmobilizer);
			pbTooltip = mView.findViewById(R.id.pb_tooltip);
			pbTooltip.setVisibility(View.INVISIBLE);
			// Loads switch states for imeiNo, the vehicle of the last tooltip; setSecurityUI makes
			// the button visible only when that vehicle reports ISIMMOBILIZE as TRUE.
			mView.findViewById(R.id.btnImmobilizer).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isInternetAvailable()){
						getSwitchStateData(imeiNo);
					}
				}
			});
			// Cluster Button
			chkCluster = (CheckBox) mView.findViewById(R.id.chk_cluster);
			// Hidden until a poll finds a stored marker count under 100.
			chkCluster.setVisibility(View.GONE);
			// Panel overlay
			panelOverlay = mView.findViewById(R.id.panel_overlay);
			chkCluster.setOnCheckedChangeListener(this);
			iUserId = getHelper().getUserId();
			iVehicleId = getArguments() != null ? getArguments().getInt(Constraint.VEHICLE_ID) : 0;
			// map settings setup
			spMapType = mView.findViewById(R.id.sp_map_type);
			spMapType.setAdapter(new MapTypeAdapter(getActivity()));
			spMapType.setOnItemSelectedListener(this);
			// First poll one second later; onResume also calls startTimer, and its null check
			// keeps it to a single timer.
			startTimer();
		}catch (Exception e){
			e.printStackTrace();
		}
		return mView;
	}
	/**
	 * Builds the non-cancelable command dialog, so only the Exit button closes it. Switch
	 * listeners are attached later by getSwitchStateData, after the initial states are set, so
	 * filling the switches on first open sends no command.
	 */
	public void immmobilizeDailog(){
		dialogImmobilize = new Dialog(getActivity());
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
			public void onClick(View view) {
				dialogImmobilize.dismiss();
			}
		});
	}
	private void initializeMap() {
		if (mGoogleMap == null) {
		    final SupportMapFragment mapFragment =(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
	}
	/**
	 * Creates the cluster manager, renderer and info-window adapter. The cluster manager receives
	 * marker taps and camera-idle events, so it re-clusters when the camera stops and routes taps
	 * to onClusterItemClick and onClusterClick.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mGoogleMap = googleMap;
		// mGoogleMap is assigned first because setMapType and the onItemSelected call it triggers
		// both do nothing while the map is null.
		setMapType();
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setTiltGesturesEnabled(true);
		clusterManager = new ClusterManager<>(getActivity(), mGoogleMap);
		render = new MyClusterRender(getActivity(), mGoogleMap, clusterManager);
		bounds = new LatLngBounds.Builder();
		infoWindow = new MyInfoWindow(getActivity());
		mGoogleMap.setOnMarkerClickListener(clusterManager);
		mGoogleMap.setOnCameraIdleListener(clusterManager);
		clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
		googleMap.setInfoWindowAdapter(infoWindow);
		googleMap.setOnMapClickListener(this);
		if (getHelper().isTrafficLayerEnable()) {
			googleMap.setTrafficEnabled(true);
		}
		mGoogleMap.setOnCameraMoveListener(null);
	}
	/**
	 * Filter buttons change sStatus, clear the selection and the search text, and reset isZoom so
	 * the next response reframes the camera. They then poll at once instead of waiting up to 30
	 * seconds for the timer.
	 */
	@Override
	public void onClick(View v)
	{
		if(Utils.isNetworkAvailable(mContext))
		{
			switch (v.getId())
			{
			case R.id.btn_all:
				sStatus = Constraint.TOTAL;
				break;
			case R.id.btn_no_data:
				sStatus = Constraint.INACTIVE;
				break;
			case R.id.btn_running:
				sStatus = Constraint.RUNNNING;
				break;
			case R.id.btn_stop:
				sStatus = Constraint.STOP;
				break;
			default:
				break;
			}
			// If the new filter returns no vehicles, the response handler runs its zoom nudge once
			// and clears this flag.
			isNoVehicle = true;
			setRefreshStatus();
			iRefreshCount = 0;
			isZoom= false;
			latLngLastPoly = null;
			iVehicleId = 0;
			oldModel = null;
			isToolTip = false;
			search.setText(null);
			try{
				// Guarded because bounds.build() throws when the previous poll plotted nothing.
				if(alSearch.size() > 0){
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Old markers are removed now so the previous filter's vehicles do not stay visible
			// while the request is in flight.
			clusterManager.clearItems();
			try {
				getLivetrackingData(sStatus);
				Utils.hideKeyboard(mContext, search);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Utils.openInternetDialog(mContext);
		}
	}
	/**
	 * Handles the cluster checkbox and the two dialog switches. Enabling clustering zooms out one
	 * level and disabling zooms in one level. A switch change sends imei, On or Off, the command
	 * type and the vehicle id to SecurityTask, so oldModel must be set here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId())
		{
			case R.id.chk_cluster:
				if(render!=null){
					if(isChecked){
						mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
						render.setCluster(true);
					}else
					{
						mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
						render.setCluster(false);
					}
				}
				break;
			case R.id.swImmobilize:{
				if(isChecked) {
					// The yellow icon is the one setSecurityImmobilizeStatus also uses for a
					// status other than SUCCESS or FAIL.
					imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_yellow_on, 0, 0);
					new SecurityTask().execute(new String[]{imeiNo,"On","IMMOBILIZE",""+oldModel.getVehicleId()});
				}else {
					imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_yellow_off, 0, 0);
					new SecurityTask().execute(new String[]{imeiNo,"Off","IMMOBILIZE",""+oldModel.getVehicleId()});
				}
			}
				break;
			case R.id.swSecurity:
				new SecurityTask().execute(new String[]{imeiNo,isChecked ? "On" : "Off","SECURITY",""+oldModel.getVehicleId()});
				break;

			default:
				break;
		}
	}

	/**
	 * Selects the tapped vehicle, requests its tooltip and centres it at the current zoom.
	 * Returning true consumes the tap, so the map does not run its own default marker behaviour.
	 */
	@Override
	public boolean onClusterItemClick(LiveTrackingModel model) {
		Log.e("NUMBER",model.getVehicleNumber());

		isSearch = false;
		forShowinfoWindow = true;
		if(Utils.isNetworkAvailable(mContext)){
			oldModel = model;

			// isToolTip is set only when the tapped vehicle differs from the one passed in the
			// arguments.
			if (iVehicleId != model.getVehicleId()) {
				isToolTip = true;
			}
			try {
				 getToolTipTask(oldModel.getVehicleId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			latLngLastPoly = oldModel.getPosition();
			// Top padding of the search panel height plus 150 px makes the centred point sit below
			// the panel; both callbacks remove the padding whether the animation ends or is
			// cancelled.
			mGoogleMap.setPadding(0,panelSearch.getHeight()+150,0,0);
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLngLastPoly, mGoogleMap.getCameraPosition().zoom);
			mGoogleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mGoogleMap.setPadding(0,0,0,0);
                }

                @Override
                public void onCancel() {
                    mGoogleMap.setPadding(0,0,0,0);
                }
            });
		}
		return true;
	}

    @Override
    public boolean onClusterClick(Cluster<LiveTrackingModel> cluster) {
        // Zooms two levels in, floored to a whole level, over 300 ms; for example, zoom 12.6
        // becomes floor(14.6) = 14.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(mGoogleMap.getCameraPosition().zoom + 2.0f)),300,null);
		setRefreshStatus();
        return true;
    }

    /**
     * Clears the selection: no tooltip refresh on the next poll, immobilizer button hidden, search
     * text emptied.
     */
    private void setRefreshStatus(){
		isToolTip = false;
		oldModel= null;
		btnImmobilizer.setVisibility(View.GONE);
		search.setText(null);
	}
	/**
	 * A picked suggestion selects that vehicle and zooms to level 19. forShowinfoWindow stays
	 * false, so the tooltip comes from the next poll and its window opens after the 2 second
	 * delay.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (isInternetAvailable()){
			final LiveTrackingModel model = (LiveTrackingModel) adapter.getItem(position);
			search.setText(model.getVehicleNumber());
			oldModel = model;
			Utils.hideKeyboard(mContext,search);
			isToolTip = true;
			isSearch = true;
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(model.getPosition(), 19f), new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					latLngLastPoly = model.getPosition();
					pb.setVisibility(View.VISIBLE);
					// Starts polling again only if no timer is running; otherwise the running
					// timer's next tick handles the selection.
					startTimer();
				}

				@Override
				public void onCancel() {
					latLngLastPoly = model.getPosition();
					pb.setVisibility(View.VISIBLE);
					startTimer();
				}
			});
		}
	}

	/**
	 * Saves the spinner position and maps 0 to 3 onto normal, terrain, satellite and hybrid. Other
	 * positions are saved without changing the map, and nothing is saved before the map is ready.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mGoogleMap != null) {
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
			default:
				break;
			}
		}
	}
	/**
	 * Restores the saved spinner position; the spinner then calls onItemSelected, which applies
	 * the map type.
	 */
	private void setMapType() {
		if (mGoogleMap != null) {
			spMapType.setSelection(getHelper().getMapTypePosition());
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * A tap on empty map clears the selection, so polls stop refreshing the tooltip.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		oldModel = null;
		isSearch = false;
		btnImmobilizer.setVisibility(View.GONE);
		setRefreshStatus();
	}
	@Override
	public void onResume()
	{
		// onStop cancels the timer, so resuming restarts polling.
		super.onResume();
		((MainActivity) getActivity()).setActionBarTitle(Constraint.MAP);
		startTimer();
	}
	/**
	 * Fixed-rate timer: first tick after 1 s, then every 30 s. The null check keeps it to one
	 * active timer, and stopTimer nulls both fields so a new one can be created.
	 */
	private void startTimer(){
		try {
			if (timerTask == null && timer == null) {
				timer = new Timer();
				timerTask = new MyTimer();
				timer.scheduleAtFixedRate(timerTask, 1000, 30000);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onAttach(Context context) {
		// The cast requires the host to be a FragmentActivity.
		mContext = (FragmentActivity) context;
		super.onAttach(context);
	}
	@Override
	public void onStop() {
		stopTimer();
		super.onStop();
	}
	/**
	 * A cancelled Timer cannot be rescheduled, so both fields are nulled to let startTimer create
	 * fresh ones.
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
		stopTimer();
		super.onDestroy();
	}
	/**
	 * Opens the selected vehicle's info window only when the renderer has a marker for it. With a
	 * single marker and a vehicle type whose icon is rotated, the anchor moves around the marker
	 * centre by the heading. For example, angle 0 gives (0.5, 0), top centre, and angle 90 gives
	 * (0, 0.5), left middle.
	 */
	private void showInfoWindow(){
        if (oldModel != null && render.getMarker(oldModel) != null) {
        	try {
		            if (render.getMarkerCount() == 1 && !Utils.isNeedAngleReset(oldModel.getVehicleType()))
		            {
		                // Change the anchor of the marker when rotation is enabled.
		                // This trick will ensure that the Info Window pop's up at the right position.
		                double x = 0.5 * (Math.sin(-oldModel.getAngle() * Math.PI / 180) + 1);
		                double y = -0.5 * (Math.cos(-oldModel.getAngle() * Math.PI / 180) - 1);
		               render.getMarker(oldModel).setInfoWindowAnchor((float) x, (float) y);
		            }
			 } catch (Exception e) {
		            // A failed anchor adjustment is only logged; the window below still opens.
		            Log.e(TAG, "" + e.getMessage());
		        }
		    render.getMarker(oldModel).showInfoWindow();
		    search.dismissDropDown();
        }
	}
	/**
	 * Animates over 5 s to markerPos, tilted, with the bearing toward secondPos plus 20 degrees.
	 * The zoom is at least 16: a current zoom of 14 becomes 16, and 17.5 stays 17.5.
	 */
	private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {
		float bearing =0;
		CameraPosition.Builder cameraBuilder = null;
		// newCameraPosition will animate the camera to markerPos, with a zoom value of at least 16.
		float zoom = 16f;
		try {
			bearing = setTheBearingForLatLng(markerPos, secondPos);
			cameraBuilder = new CameraPosition.Builder().target(markerPos).bearing(bearing + 20).tilt(90);
			if (mGoogleMap.getCameraPosition().zoom >= zoom) {
				zoom = mGoogleMap.getCameraPosition().zoom;
			}
		} catch (NullPointerException npEx) {
			npEx.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.zoom(zoom).build()),5000,null);
	}
	/**
	 * Location.bearingTo gives degrees east of true north from the first point to the second, in
	 * the range -180 to 180.
	 */
	private float setTheBearingForLatLng(LatLng latLng, LatLng newLatLng) {
		return convertLatLngToLocation(latLng).bearingTo(convertLatLngToLocation(newLatLng));
	}
	private Location convertLatLngToLocation(LatLng latLng) {
		// The provider string only labels the Location; only latitude and longitude are used.
		Location loc = new Location("axesLoc");
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		return loc;
	}
	/**
	 * Polls the vehicles for the given status. On SUCCESS with rows, it replaces every marker and
	 * the search list, fits the camera once per filter, refreshes the selected vehicle's tooltip
	 * and reapplies the search filter. An empty result shows a toast instead.
	 */
	public void getLivetrackingData(String sStatus)
	{
		// Only the first poll after a reset shows the spinner, so periodic refreshes stay quiet.
		if (iRefreshCount == 0 && pb.getVisibility() == View.INVISIBLE) {
	        pb.setVisibility(View.VISIBLE);
	    }
		bounds= new LatLngBounds.Builder();
		getRemote().getLiveTrackingData("getLiveTrackingData", "" + getHelper().getUserId(), sStatus, Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
		    @Override
		    public void onResponse(Call<ApiResult> call, Response<ApiResult> response)
		    {
		        ApiResult apiResult = response.body();
		        try
		        {
		        	if (apiResult != null)
		        	{
		        		tempCount = 0;
						clusterItemCount = 0;
		        		if (apiResult.result.equals("SUCCESS"))
		        		{
				            adapter.clear();
				            alSearch.clear();
		            		iLength = apiResult.data.size();
		        			if (iLength > 0)
		            		{
		        				LiveTrackingModel model = null;
		        				clusterManager.clearItems();
		                		pb.setVisibility(View.VISIBLE);
		                		for (int i = 0; i < iLength; i++)
		                		{
									JsonObject object=apiResult.data.get(i);
									// VEHICLE_ID, VEHICLESTATUS, VEHICLETYPE and VEHICLE_NUMBER
									// are read without a has() check, so a row missing one throws
									// and the catch below aborts the whole update.
									int iVehicleId = object.get("VEHICLE_ID").getAsInt();
									String latString = "", lngString = "";
									String sVehicleStatus = "", sVehicleType = "", sVehicleNo = "";
									String angleString = "0";
									if (object.has("LAT")) {
										latString = object.get("LAT").getAsString();
									}
									if (object.has("LON")) {
										lngString = object.get("LON").getAsString();
									}
									sVehicleStatus = object.get("VEHICLESTATUS").getAsString();
									sVehicleType = object.get("VEHICLETYPE").getAsString();
									sVehicleNo = object.get("VEHICLE_NUMBER").getAsString();
									if(object.has("ANGLE")) {
										angleString = object.get("ANGLE").getAsString();
									}
									// Rows whose LAT is "--" are counted in iLength but are
									// neither plotted nor searchable. A row missing LAT or LON
									// leaves an empty string, which Double.valueOf rejects, and
									// the catch below handles that too.
									if (!latString.equals("--")) {
			                            double lat = Double.valueOf(latString);
			                            double lng = Double.valueOf(lngString);
			                            float angle = Float.valueOf(angleString);

		                                final LatLng latLng = new LatLng(lat, lng);
		                                model = new LiveTrackingModel(iVehicleId,sVehicleNo,sVehicleStatus,sVehicleType,latLng,angle);
										clusterManager.addItem(model);
		                                // Points oldModel at the fresh instance so the renderer's
		                                // marker lookup and the tooltip use this poll's position.
		                                if(oldModel != null && String.valueOf(iVehicleId).equalsIgnoreCase(""+oldModel.getVehicleId())){
											Log.e("update model","upadte model");
		                                	oldModel = model;
		                                }
		                                bounds.include(latLng);
										alSearch.add(model);
		                            }
		                        }
								if(tempCount == 0){
									tempCount = iLength;
									clusterItemCount = iLength;
								}   
								// Under 100 stored markers, the checkbox decides clustering.
								// Otherwise clustering is forced, and checking the box fires
								// onCheckedChanged, which zooms out if the box was unchecked.
								if(getHelper().getMarkerCount()<100){
									chkCluster.setVisibility(View.VISIBLE);
									if (chkCluster.isChecked()) {
										render.setCluster(true);
									}else
									{
										render.setCluster(false);
									}
								}else {
									render.setCluster(true);
									chkCluster.setChecked(true);
								}
								render.setMarkerCount(iLength);
								// The renderer is set again after its marker count is updated, and
								// cluster() redraws from the items just added.
								clusterManager.setRenderer(render);
								clusterManager.cluster();
		                        if(oldModel != null) {
								    // The selected vehicle's tooltip is refreshed on every poll,
								    // which is how a search pick gets its tooltip.
								    getToolTipTask(oldModel.getVehicleId());
									latLngLastPoly = oldModel.getPosition();
		                        }
								if (panelOverlay.getVisibility() != View.GONE)
								{
									panelOverlay.setVisibility(View.GONE);
								}
		                        // With one vehicle, the cluster toggle is hidden, that vehicle
		                        // becomes the selection and the camera zooms to 18.5 once over 5 s
		                        // before loading its tooltip. With several, the camera fits all
		                        // plotted points with 100 px padding once.
		                        if (iLength == 1)
								{
									chkCluster.setVisibility(View.GONE);
		                        	oldModel = model;
		                            if (!isZoom)
									{
		                            	isZoom = true;
										CameraPosition singleVehicleCameraPosition=new CameraPosition.Builder().target(oldModel.getLatLng()).zoom(18.5f).build();
										mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(singleVehicleCameraPosition), 5000, new GoogleMap.CancelableCallback() {
											@Override
											public void onFinish() {
												if(oldModel!=null){
													latLngLastPoly = oldModel.getPosition();
													getToolTipTask(oldModel.getVehicleId());
												}
											}

											@Override
											public void onCancel() {
												if (oldModel != null) {
													latLngLastPoly = oldModel.getPosition();
													getToolTipTask(oldModel.getVehicleId());
												}
											}
										});
		                            }
		                        }else {
		                        	if (!isZoom) {
		                        		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
		                        		isZoom = true;
		                        	}
		                        }
		                        if (pb.getVisibility() == View.VISIBLE) {
		                        	pb.setVisibility(View.INVISIBLE);
		                        }
								adapter.addSearchData(alSearch);
		                        // Reapplying the typed text keeps an open dropdown consistent with
		                        // the reloaded list.
		                        String sOldSearch=search.getText().toString().trim();
		                        if(!sOldSearch.equals("")){
		                            adapter.getFilter().filter(sOldSearch);
		                        }
		                    }
		            		else
		            		{
		            			if(isNoVehicle){
		            				isNoVehicle = false;
		            				// Zooms in 0.5 and then out one level, a net change of -0.5;
		            				// for example, zoom 10 goes to 10.5 and then 9.5.
		            				mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom + 0.5f), new GoogleMap.CancelableCallback() {
										@Override
										public void onFinish() {
											mGoogleMap.moveCamera( CameraUpdateFactory.zoomOut());
										}
										@Override
										public void onCancel() {
											mGoogleMap.moveCamera( CameraUpdateFactory.zoomOut());
										}
									});
		            			}
		            			if (pb.getVisibility() == View.VISIBLE) {
		                            pb.setVisibility(View.INVISIBLE);
		                        }
		            			Toast.makeText(getActivity(), "No " + sStatus + " Vehicle!!!", Toast.LENGTH_SHORT).show();
		            		}
		        		}
		            }
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		        	// Any parsing or UI failure in the update hides the spinner and shows the
		        	// generic error toast.
		        	pb.setVisibility(View.INVISIBLE);
	        		Toast.makeText(getActivity(), getMyContext().getString(R.string.oops_something_wrong_server_internet), Toast.LENGTH_SHORT).show();
		        }
		    }
		    @Override
		    public void onFailure(Call<ApiResult> call, Throwable t) {
		        pb.setVisibility(View.INVISIBLE);
	        	Toast.makeText(getActivity(), getMyContext().getString(R.string.oops_something_wrong_server_internet), Toast.LENGTH_SHORT).show();
		    }
		});
	}
	/**
	 * Puts the vehicle number in the dialog. The immobilizer button shows only when ISIMMOBILIZE
	 * equals TRUE, ignoring case, and otherwise becomes INVISIBLE. The immobilize panel is only
	 * ever made visible here.
	 */
	private void setSecurityUI(){
		dialogNumber.setText(sVehicleNumber);
		try {
			if(isImmobilize.equalsIgnoreCase("TRUE")){
				panelImmobilize.setVisibility(View.VISIBLE);
				btnImmobilizer.setVisibility(View.VISIBLE);
			}else {
				btnImmobilizer.setVisibility(View.INVISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the Timer thread and posts to the UI thread, because getLivetrackingData touches
	 * views and the map. Ticks before onAttach are skipped, and iRefreshCount grows on every tick
	 * with network even while the map is still null.
	 */
	private class MyTimer extends TimerTask
	{
		@Override
		public void run()
		{
			if (mContext != null)
			{
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try
						{
							if (Utils.isNetworkAvailable(mContext))
							{
							    if (mGoogleMap != null) {
							        getLivetrackingData(sStatus);
							    }
								++iRefreshCount;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	/**
	 * Sends one SOAP command off the UI thread. The parameters are: 0 the IMEI, 1 On or Off, 2
	 * "SECURITY" or any other value for immobilize, 3 the vehicle id.
	 */
	private class SecurityTask extends AsyncTask<String, Integer, Object>
	{
		Object result;
		@Override
		protected Object doInBackground(String... param) {

			try {
				String METHOD_NAME,SOAP_ACTION;
				if(param[2].equals("SECURITY")){
					METHOD_NAME =METHOD_NAME1;
					SOAP_ACTION = SOAP_ACTION1;
				}else {
					METHOD_NAME =METHOD_NAME2;
					SOAP_ACTION = SOAP_ACTION2;
				}
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("imeino", param[0]);
				request.addProperty("action", param[1]);


				request.addProperty("vehicleid", param[3]);
				// The acting user is read from the helper rather than passed in the parameters.
				request.addProperty("actionby", getHelper().getUserId());
				request.addProperty("commandfrom", "Mobile");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// A SOAP 1.1 envelope with ksoap2's .NET serialization flag; the host comes from
				// the stored IP address on port 81.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				final String URL = "http://"+getHelper().getIpAddress()+":81/WebService.asmx";
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				result = envelope.getResponse();
			} catch (Exception e) {

				// Any network or SOAP failure turns into the string "Error", which onPostExecute
				// shows as a toast.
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
			pdCommand.dismiss();
			super.onPostExecute(s);
				// A reply whose text contains "anyType" is not shown; any other reply, including
				// "Error", is toasted.
				if (!s.toString().contains("anyType")) {
					Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
				}
			}
	}

	/**
	 * Loads one vehicle's details, fills the info window and centres the map on the reported LAT
	 * and LON at the current zoom. It also stores the IMEI and immobilizer fields used by the
	 * command dialog, then opens the window. Optional keys fall back to the defaults declared
	 * below; LAT and LON are required, and a missing one is caught and logged.
	 */
	public void getToolTipTask(int vehicleId){
		Log.e("tooltip call","tooltip call");
		pbTooltip.setVisibility(View.VISIBLE);
		getRemote().getTooltipData("getToolTipData",vehicleId,getHelper().getUserId(),Constraint.MAPGEN).enqueue(new Callback<ApiResult>() {
			@Override
			public void onResponse(Call<ApiResult> call, Response<ApiResult> response)
			{
				ApiResult apiResult = response.body();
				if (apiResult != null) {
					if (pbTooltip.getVisibility() == View.VISIBLE) {
						pbTooltip.setVisibility(View.INVISIBLE);
					}
					try {
						if (apiResult.result.equals("SUCCESS"))
						{
							if (apiResult.data.size() > 0)
							{
								JsonObject object=apiResult.data.get(0);
								sVehicleNumber = object.get("VEHICLE_NUMBER").getAsString();
								String sLocation = "--", sTotalDistance = "0", sTotalDuration = "00:00", sParking = "00:00", sPWR = "na", sIGN = "na", sGPS = "na", sAc = "na", sDoor = "na", sFuel = "na", sDataReceiveTime = "", sSpeed = "0", sSpeedUnit = "km/h";
								if (object.has("LOCATION")) {
									sLocation = object.get("LOCATION").getAsString();
								}

								if(object.has("IGNITIONPORT")) {
									sIGN = object.get("IGNITIONPORT").getAsString();
								}
								if(object.has("POWERPORT")) {
									sPWR = object.get("POWERPORT").getAsString();
								}
								if(object.has("GPSPORT")) {
									sGPS = object.get("GPSPORT").getAsString();
								}
								if(object.has("ACPORT")) {
									sAc = object.get("ACPORT").getAsString();
								}
								if(object.has("DOORPORT")) {
									sDoor = object.get("DOORPORT").getAsString();
								}
								if(object.has("FUELPORT")) {
									sFuel = object.get("FUELPORT").getAsString();
								}
								if(object.has("DATA_RECEIVED_TIME")) {
									sDataReceiveTime = object.get("DATA_RECEIVED_TIME").getAsString();
								}
								if(object.has("SPEED")) {
									sSpeed = object.get("SPEED").getAsString();
								}
								if(object.has("SPEEDUNIT")) {
									sSpeedUnit = object.get("SPEEDUNIT").getAsString();
								}
								if(object.has("STOPDURATION")) {
									sParking = object.get("STOPDURATION").getAsString();
								}
								if(object.has("TRAVELDISTANCE")) {
									sTotalDistance = object.get("TRAVELDISTANCE").getAsString();
								}
								if(object.has("TRAVELDURATION")) {
									sTotalDuration = object.get("TRAVELDURATION").getAsString();
								}
								if(object.has("IMEINO")) {
									imeiNo = object.get("IMEINO").getAsString();
								}
								if(object.has("ISIMMOBILIZE")) {
									isImmobilize = object.get("ISIMMOBILIZE").getAsString();
								}
								if(object.has("IMMOBILIZESTATUS")) {
									immobilizeStatus = object.get("IMMOBILIZESTATUS").getAsString();
								}
								if(object.has("IMMOBILIZE")) {
									immobilizeAction = object.get("IMMOBILIZE").getAsString();
								}
								double ToolTipLAT = object.get("LAT").getAsDouble();
								double ToolTipLON = object.get("LON").getAsDouble();
								infoWindow.setToolTipData(sVehicleNumber, sDataReceiveTime, sLocation, sPWR, sIGN, sGPS, sAc, sDoor, sFuel, sSpeed, sSpeedUnit, sParking, sTotalDistance, sTotalDuration);
								mGoogleMap.setPadding(0,panelSearch.getHeight()+150,0,0);
								CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(ToolTipLAT, ToolTipLON), mGoogleMap.getCameraPosition().zoom);
								mGoogleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
									@Override
									public void onFinish() {
										mGoogleMap.setPadding(0,0,0,0);
									}

									@Override
									public void onCancel() {
										mGoogleMap.setPadding(0,0,0,0);
									}
								});
								setSecurityUI();
								// A marker tap opens the window at once. Other callers, such as a
								// poll refresh or a search pick, open it after 2000 ms on the main
								// looper.
								if(forShowinfoWindow){
									forShowinfoWindow =false;
									showInfoWindow();
								}else {
									Handler handler=new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											showInfoWindow();
										}
									},2000);
								}
								Utils.hideKeyboard(mContext,search);
							}
						}
					} catch (Exception e) {
						pbTooltip.setVisibility(View.INVISIBLE);
						Log.e("error","error",e);
					}
				}
			}

			@Override
			public void onFailure(Call<ApiResult> call, Throwable t) {
				pbTooltip.setVisibility(View.INVISIBLE);
				makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
			}
		});
	}
	/**
	 * Asks the server for the current command states of the given IMEI. Each row may set the
	 * immobilize and security switches, and a later row overrides an earlier one; an empty list
	 * turns both off. setSecurityImmobilizeStatus then overrides the immobilize switch from status
	 * and action. Listeners are attached only after that and before the dialog opens. Any failure
	 * hides the progress dialog and shows a toast without opening the dialog.
	 */
	private void getSwitchStateData(String imeiNo) {
		showProgressDialog(true);
		try {
			getRemote().getCommand("getCommand", imeiNo).enqueue(new Callback<ApiResult>() {
				@Override
				public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
					try {
						ApiResult apiResult = response.body();
						if (apiResult != null) {
							if (apiResult.result.equals("SUCCESS")) {
								if (apiResult.data.size() > 0) {
									for(int i= 0;i<apiResult.data.size(); i++){
										JsonObject object=apiResult.data.get(i);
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
											// This key differs from IMMOBILIZESTATUS in the
											// tooltip response; both write immobilizeStatus.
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
								swImmobilize.setOnCheckedChangeListener(LiveTracking.this);
								swSecurity.setOnCheckedChangeListener(LiveTracking.this);
								showProgressDialog(false);
								dialogImmobilize.show();
							} else {
								showProgressDialog(false);
								makeToast(mContext.getString(R.string.oops_something_wrong_server));
							}
						} else {
							showProgressDialog(false);
							makeToast(mContext.getString(R.string.oops_something_wrong_server));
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
					makeToast(mContext.getString(R.string.oops_something_wrong_server));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the immobilize switch and icon from immobilizeStatus and immobilizeAction. SUCCESS
	 * makes the switch follow the action, green for On and black for Off. FAIL sets the switch to
	 * the opposite of the action with a red icon; for example, FAIL with On gives an off switch
	 * and imz_red_off. Any other status follows the action with a yellow icon.
	 */
	public void setSecurityImmobilizeStatus(){
		if (immobilizeStatus.equals("SUCCESS"))
		{
			if (immobilizeAction.equals("On")) {
				swImmobilize.setChecked(true,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_green_on, 0, 0);
			}else {
				swImmobilize.setChecked(false,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_black, 0, 0);
			}
		}
		else if (immobilizeStatus.equals("FAIL"))
		{
			if (immobilizeAction.equals("On")) {
				swImmobilize.setChecked(false,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_red_off, 0, 0);
			}else {
				swImmobilize.setChecked(true,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_red_on, 0, 0);
			}
		}
		else{
			if(immobilizeAction.equals("On")){
				swImmobilize.setChecked(true,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_yellow_on, 0, 0);
			}else {
				swImmobilize.setChecked(false,false);
				imgIMZ.setCompoundDrawablesWithIntrinsicBounds( 0 , R.drawable.imz_yellow_off, 0, 0);
			}
		}
	}
}
