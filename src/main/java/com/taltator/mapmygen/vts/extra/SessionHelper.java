/*
 * Stores the app's session and settings in one private SharedPreferences file named by
 * Constraint.SHARE_PREF_NAME: server details, login credentials, user preferences, screen rights
 * and push tokens. Getters read with fixed defaults when a key is absent. Most setters write
 * through the one editor created in the constructor and call apply, which persists asynchronously.
 * getInstance lazily creates a shared instance. clearUserSession wipes the file but writes the
 * server details back, so a logout keeps the server setup.
 */
package com.taltator.mapmygen.vts.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Set;

public class SessionHelper {
    /**
     * Created by the first getInstance call. The constructor is public, so other instances over
     * the same preference file can also exist.
     */
    private static SessionHelper mSessionHelper;
    private static final String GCMKEY = "gcmkey";
    private static final String BASEURL = "baseUrl";
    private static final String MAP_TYPE_POSITION = "mapTypePosition";
    /**
     * These three keys are public, so other code can address the same preference entries directly.
     */
    public static String SERVERNAME = "SERVERNAME";
    public static String IPADDRESS = "IPADDRESS";
    public static String ACTIVATION_KEY = "activationKey";
    private static final String STOPPAGE_POINT_DURATION = "stoppagePointDuration";
    private static final String MARKERCOUNT = "markerCount";
    private static String TRAFFIC_LAYER = "trafficLayer";
    private static String OVER_SPEED = "overSpeed";
    private static String SCREEN_RIGHTS = "screenRights";
    private static final String PORT_INFO = "portInfo";
    private static String USER_GROUP_ID = "userGroupId";

    private static String FCMTOKEN = "fcmToken";
    private static String FCMSENDERID = "fcmSenderId'";

    private SharedPreferences prefs;
    /**
     * Created once and reused by every setter, so pending changes from different calls share this
     * editor until each apply.
     */
    private SharedPreferences.Editor editor;
    private Context mContext;

    public SessionHelper(Context mContext) {
        this.mContext = mContext;
        prefs = mContext.getSharedPreferences(Constraint.SHARE_PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's Context is kept, and contexts passed on later calls are ignored.
     */
    public static SessionHelper getInstance(Context context) {
        if (mSessionHelper == null) {
            mSessionHelper = new SessionHelper(context);
        }
        return mSessionHelper;
    }


    /**
     * Returns the cached value once one has been stored. On the first call it reads the device id
     * from TelephonyManager and saves it, so later calls skip the system service.
     */
    public String getImeiNo() {
        String IMEI = "";
        if (prefs.contains(Constraint.IMEI))
            IMEI = prefs.getString(Constraint.IMEI, "NULL");
        else {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = manager.getDeviceId();
            prefs.edit().putString(Constraint.IMEI, IMEI).apply();
        }
        return IMEI;
    }

    public String getActivationKey() {
        return prefs.getString(ACTIVATION_KEY, null);
    }

    public boolean isServerName() {
        return prefs.contains(SERVERNAME);
    }

    /**
     * All four server values go into one apply, so they are written together.
     */
    public void addServerDetail(String activationKey, String severName, String ipAddress, String senderId) {
        editor.putString(ACTIVATION_KEY, activationKey);
        editor.putString(SERVERNAME, severName);
        editor.putString(IPADDRESS, ipAddress);
        editor.putString(FCMSENDERID, senderId);
        editor.apply();
    }

    /**
     * Stores the login flag that isCheckLogin reads, together with the user's ids and credentials,
     * in a single apply.
     */
    public void createLoginSession(int userId, int userGroupId, String username, String usertype, int resellerId, String password) {
        editor.putBoolean(Constraint.IS_LOGIN, true);
        editor.putInt(Constraint.USER_ID, userId);
        editor.putInt(USER_GROUP_ID, userGroupId);

        editor.putString(Constraint.USER_NAME, username);
        editor.putString(Constraint.USER_TYPE, usertype);
        editor.putInt(Constraint.RESELLER_ID, resellerId);
        editor.putString(Constraint.PASSWORD, password);
        editor.apply();
    }

    public String getUserType() {
        return prefs.getString(Constraint.USER_TYPE, "NormalUser");
    }

    public String getFcmSenderId() {
        return prefs.getString(FCMSENDERID, "");
    }

    public int getResellerId() {
        return prefs.getInt(Constraint.RESELLER_ID, 0);
    }

    public void sendTokenToServer(boolean value) {
        editor.putBoolean(Constraint.SENT_TOKEN_TO_SERVER, value).apply();
    }

    public boolean isCheckLogin() {
        return prefs.getBoolean(Constraint.IS_LOGIN, false);
    }

    /**
     * Joins id, name and password with "|" and adds a trailing "|". For example, id 7, name "demo"
     * and password "pw" give "7|demo|pw|". When nothing is stored the result is "0|||".
     */
    public String getCheckLicenceToken() {
        return (prefs.getInt("userId", 0)) + "|" + prefs.getString("userName", "") + "|" + prefs.getString("password", "") + "|";
    }

    public String getUserName() {
        return prefs.getString(Constraint.USER_NAME, "");
    }

    public String getPassword() {
        return prefs.getString(Constraint.PASSWORD, "");
    }

    public int getUserId() {
        return prefs.getInt(Constraint.USER_ID, 0);
    }

    /**
     * The server values must be read before clear, because clear removes them. They are then
     * written back through addServerDetail. Missing values come back as their defaults, so an
     * absent server name is stored as "VTS".
     */
    public void clearUserSession() {
        String severName = prefs.getString(SERVERNAME, "VTS");
        String ipAddress = prefs.getString(IPADDRESS, "");
        String vtkey = prefs.getString(ACTIVATION_KEY, "");
        String senderId = prefs.getString(FCMSENDERID, "");
        prefs.edit().clear().apply();
        addServerDetail(vtkey,severName, ipAddress, senderId);
    }

    /**
     * Unlike clearUserSession, this also removes the server details, so isServerName returns false
     * afterwards.
     */
    public void cleareAllDetail() {
        prefs.edit().clear().apply();
    }

    /**
     * Writes the same key as setStoppagePointDuration.
     */
    public void addStoppage(int stoppage) {
        editor.putInt(STOPPAGE_POINT_DURATION, stoppage).apply();
    }

    public boolean isGeofence() {
        return prefs.getBoolean(Constraint.ISGEFANCE, false);
    }

    public void setGeofence(Boolean isGeoFence) {
        editor.putBoolean(Constraint.ISGEFANCE, isGeoFence).apply();
    }

    /**
     * Sound, vibrate and the notification switch all default to true until a value is stored.
     */
    public boolean isSound() {
        return prefs.getBoolean(Constraint.SOUND, true);
    }

    public void setSound(Boolean value) {
        editor.putBoolean(Constraint.SOUND, value).apply();
    }

    public boolean isVibrate() {
        return prefs.getBoolean(Constraint.VIBRATE, true);
    }

    public void setVibrate(Boolean value) {
        editor.putBoolean(Constraint.VIBRATE, value).apply();
    }

    public void notificationSwitchState(Boolean isOn) {
        editor.putBoolean(Constraint.NOTIFICATION_SWITCH_STATE, isOn).apply();
    }

    public boolean getSwitchState() {
        return prefs.getBoolean(Constraint.NOTIFICATION_SWITCH_STATE, true);
    }

    public String getIpAddress() {
        return prefs.getString(IPADDRESS, "203.0.113.24");
    }

    public String getServerName() {
        return prefs.getString(SERVERNAME, "DemoServer");
    }

    public int getStoppagePointDuration() {
        return prefs.getInt(STOPPAGE_POINT_DURATION, 0);
    }

    public void setStoppagePointDuration(int duration) {
        editor.putInt(STOPPAGE_POINT_DURATION, duration).apply();
    }

    public boolean isTrafficLayerEnable() {
        return prefs.getBoolean(TRAFFIC_LAYER, false);
    }

    public void setTrafficLayerSetting(boolean status) {
        editor.putBoolean(TRAFFIC_LAYER, status).apply();
    }

    public String getGcmKey() {
        return prefs.getString(GCMKEY, "");
    }

    public void setGcmKey(String key) {
        editor.putString(GCMKEY, key).apply();
    }

    public void addOverSpeed(int overSpeed) {
        editor.putInt(OVER_SPEED, overSpeed).apply();
    }

    /**
     * Returns 60 until addOverSpeed has stored a value.
     */
    public int getOverSpeed() {
        return prefs.getInt(OVER_SPEED, 60);
    }


    public int getMapTypePosition() {
        return prefs.getInt(MAP_TYPE_POSITION, 0);
    }

    public void setMapTypePosition(int position) {
        editor.putInt(MAP_TYPE_POSITION, position).apply();
    }

    public String getBaseUrl() {
        return prefs.getString(BASEURL, "http://www.tracking.example/");
    }

    public void setBaseUrl(String baseUrl) {
        editor.putString(BASEURL, baseUrl).apply();
    }

    public void sePortInfo(String portInfo) {
        editor.putString(PORT_INFO, portInfo).apply();
    }

    public String getPortInfo() {
        return prefs.getString(PORT_INFO, "");
    }

    /**
     * Converting to a set drops duplicate rights and loses list order.
     */
    public void setScreenRights(ArrayList<String> rights) {
        Set<String> strings = new ArraySet<>(rights);
        editor.putStringSet(SCREEN_RIGHTS, strings).apply();
    }

    /**
     * Returns null, not an empty set, when rights were never stored, so callers must check for
     * null.
     */
    public Set<String> getAllScreenRights() {
        return prefs.getStringSet(SCREEN_RIGHTS, null);
    }

    public int getMarkerCount() {
        return prefs.getInt(MARKERCOUNT, 0);
    }

    public void setMarkerCount(int markerCount) {
        editor.putInt(MARKERCOUNT, markerCount).apply();
    }


    public void addFCMToken(String fcmToken) {
        editor.putString(FCMTOKEN, fcmToken).apply();
    }

    public String getFCMToken() {
        return prefs.getString(FCMTOKEN, "");
    }

}
