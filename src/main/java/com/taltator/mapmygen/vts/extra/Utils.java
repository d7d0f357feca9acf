/*
 * Stateless static helpers shared across screens: checks on EditText fields and strings, short
 * Toast and Snackbar messages, intents that open system settings or place a call, a connectivity
 * test, and map math on LatLng points. The methods keep no state between calls, and the
 * two-argument-plus-view isEditTextEmpty is the one that calls another helper here, showing its
 * message through makeSnake. The map helpers return bearings and offset points in degrees.
 * getStartOfDay and getEndOfDay clamp a Date to the bounds of its calendar day in the device's
 * default time zone.
 */
package com.taltator.mapmygen.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Returns false as soon as any field has zero characters and true when every field has text,
     * so true means none is empty; spaces count as text here, and an empty array returns true.
     */
    public  static boolean isEditTextEmpty(EditText[] field){

        for (EditText currentField : field){
            if(currentField.getText().length() <= 0)
                return false;
        }
        return true;
    }

    /**
     * Returns true when the field holds something other than whitespace; for blank or spaces-only
     * text it shows msg in a Snackbar on view, moves focus to the field so the user lands on it,
     * and returns false.
     */
    public static boolean isEditTextEmpty(EditText et,String msg,View view)
    {
        boolean isNotEmpty=false;

        if (et.getText().toString().trim().length()<=0)
        {
            makeSnake(view,msg);
            et.requestFocus();
        }
        else
        {
            isNotEmpty=true;
        }
        return isNotEmpty;
    }

    public static void makeToast(Context mContext,String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context mContext,String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
    }

    //Call this method for open all permissions of current application
    public static void openAllPermissions(Context mContext) {

        // Opens this app's system details page, where its permissions can be toggled. The package:
        // URI picks the app, FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and the
        // other two flags keep the settings screen out of the back stack and recents.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + mContext.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(i);
    }

    /**
     * Treats null, the empty string and the literal "0" as missing; anything else, including " ",
     * counts as filled.
     */
    public static boolean isFieldOk(String sData) {
        boolean isOk = false;
        if (sData != null && !sData.equals("") && !sData.equals("0")) {
            isOk = true;
        }
        return isOk;
    }

    public static void makeSnake(View view,String msg){
        Snackbar.make(view,msg,Snackbar.LENGTH_SHORT).show();
    }

    /**
     * True only when the text is exactly one space; two spaces, or a space followed by other text,
     * return false.
     */
    public static boolean hasBlankSpace(EditText et){
        if(et.getText().toString().equals(" ")){
            return true;
        }
        return false;
    }

    /**
     * Any exception, such as from a null view, is printed and dropped so closing the keyboard does
     * not throw to the caller.
     */
    public static void hideKeyboard(Context mContext,View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Colors msg red and bold from startPos inclusive to endPos exclusive; for msg "No data found"
     * with 0 and 2, only "No" is styled. Positions outside msg make setSpan throw.
     */
    public static void highlightNoData(String msg,int startPos,int endPos,TextView tvNoDataAvailable) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(msg);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvNoDataAvailable.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * On API 21 and above it walks every network the system reports; below that it uses the older
     * per-type list. Either branch returns true at the first network in state CONNECTED and false
     * when there is none.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivityManager != null) {
                //noinspection deprecation
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a two-button dialog: Setting opens the system settings screen in a new task, Ok only
     * dismisses. The wrap-content layout is set on the created dialog's window before show().
     */
    public static void openInternetDialog(final Context mContext){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Network connection");
        alertDialog.setMessage("Internet connection not available!");

        alertDialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });


        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();

            }
        });

        AlertDialog sDialog= alertDialog.create();
        sDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT , WindowManager.LayoutParams.WRAP_CONTENT );
        sDialog.show();
    }

    /**
     * matches() needs the whole string to be exactly ten ASCII digits: "9876543210" passes, while
     * "+919876543210" or "98765 43210" fail.
     */
    public static boolean isContactValid(String contact) {
        Pattern pattern;
        Matcher matcher;

        final String CONTACT_PATTERN = "[0-9]{10}";
        pattern = Pattern.compile(CONTACT_PATTERN);
        matcher = pattern.matcher(contact);
        return matcher.matches();
    }

    /**
     * Returns false for the ten listed type names and true for any other value; the comparison is
     * case-sensitive, so "bike" returns true.
     */
    public static boolean isDefaultVehicleType(String vehicleType) {
        if( vehicleType.equals("Bike") || vehicleType.equals("Bus") || vehicleType.equals("Car") ||
                vehicleType.equals("Taxi") ||vehicleType.equals("AirAmbulance")  || vehicleType.equals("Ambulance") ||
                vehicleType.equals("Bicycle") || vehicleType.equals("SailingShip") || vehicleType.equals("Truck") ||
                vehicleType.equals("TankerTruck")){
            return false;
        }
        return true;
    }

    /**
     * Returns true only when every permission is granted; the loop stops at the first denied one,
     * and an empty array returns true.
     */
    public static boolean hasPermission(Context mContext, String[] permissions) {
        boolean isAllPermissionGranted=true;
        for (String permission:permissions){
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionGranted=false;
                break;
            }
        }
        return isAllPermissionGranted;
    }

    /**
     * Returns false for the four admin-like user types in Constraint and true for every other
     * value; a null userType throws.
     */
    public static boolean isNormalUser(String userType) {
        if(userType.equals(Constraint.USER_TYPE_SUPER_ADMIN) || userType.equals(Constraint.USER_TYPE_RESELLER) || userType.equals(Constraint.USER_TYPE_COMPANY_ADMIN) || userType.equals(Constraint.USER_TYPE_ADMIN)){
           return false;
        }
        return true;
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, so the app must hold the CALL_PHONE
     * permission first; hasPermission can check that. The number is appended to tel: as given.
     */
    public static void makeCall(Context mContext, String mobileNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+mobileNumber));
        mContext.startActivity(callIntent);
    }

    /**
     * Builds the four diagonal points of a circle of radius dRadius around the centre, with
     * dRadius in the same unit as EARTH_RADIUS. The radius becomes degrees of latitude, and the
     * longitude offset is widened by 1/cos(latitude) because meridians draw together away from the
     * equator.
     */
    public  static ArrayList<LatLng> getSquarePoint(LatLng latLngPointsGeo, double dRadius) {

        ArrayList<LatLng> alSearchPoints = new ArrayList<LatLng>();
        double PI = 3.14159;
        double EARTH_RADIUS = 6378.7;
        // For dRadius 1: 1 / 6378.7 * 57.296 ≈ 0.00898 degrees of latitude; at latitude 60 the
        // cosine is 0.5, so the longitude offset is ≈ 0.01796.
        double dFinalRadius = dRadius / EARTH_RADIUS * (180 / PI);
        double dLatOffset = dFinalRadius;
        double dLonOffset = dLatOffset / Math.cos(latLngPointsGeo.latitude * (PI / 180));
        LatLng latAndLong = null;double dRad = 0;
        for(int a = 0; a < 361; ++a) {
            dRad = a*(PI/180);
            latAndLong = new LatLng(latLngPointsGeo.latitude + (Math.sin(dRad) * dLatOffset),latLngPointsGeo.longitude + (Math.cos(dRad) * dLonOffset));

            // Of the 361 angles only 45, 135, 225 and 315 pass, so the list holds four points in
            // that order: north-east, north-west, south-west, south-east. At 45 both sin and cos
            // are ≈ 0.7071, so with the offsets above the first point is ≈ (lat + 0.00635, lon +
            // 0.0127).
            if(a%45==0&&a!=0&&a!=90&&a!=180&&a!=270&&a!=360){
                alSearchPoints.add(latAndLong);
            }
        }
        return alSearchPoints;
    }

    /**
     * Splits "HH:mm" on the colon and returns total minutes: "07:30" gives 7 * 60 + 30 = 450.
     * Input without a colon or with non-numeric parts throws.
     */
    public static int convertHHmmToMinute(String hhmm) {

        String[] sArray = hhmm.split(":");
        int hh = Integer.parseInt(sArray[0]);
        int mm = Integer.parseInt(sArray[1]);
        return (hh * 60) + mm;
    }

    /**
     * Returns a rotation in degrees from the flat latitude and longitude differences. The
     * differences are narrowed to float, and any exception leaves the result at 0.
     */
    public static float angleFromCoordinate(LatLng newLatLng, LatLng lastLatLng)
    {
        float brng=0f;
        try {
             double deltalong= Float.parseFloat(String.valueOf(newLatLng.longitude-lastLatLng.longitude));
             double deltalat= Float.parseFloat(String.valueOf(newLatLng.latitude-lastLatLng.latitude));

            float atan2= (float) Math.atan2( deltalat,deltalong);
            float degrees=(float) (atan2*(180/Math.PI));
            // atan2 gives the angle counter-clockwise from east; adding 360 and taking the
            // remainder maps it to 0..360, and 360 - brng + 90 turns it into a clockwise angle
            // from north. Due north: atan2 is 90, brng 90, result 360. Due east: 0 becomes 450. So
            // results lie above 90 and up to 450.
            brng=(degrees+360)%360;
            brng=360-brng+90f;
        }catch (Exception e){

        }
        return brng;
    }

    /**
     * Converts dp to pixels with the screen density and truncates: 25 at density 1.5 gives 37.5,
     * returned as 37.
     */
    public static int getMarkerHeightWidth(Context mContext,int value) {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return (int) (value*displayMetrics.density);
    }

    /**
     * Moves the time to 23:59:59.999 of the same day in the default time zone; the passed Date is
     * not changed because the Calendar holds its own time value.
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);// set hour to last hour
        calendar.set(Calendar.MINUTE, 59);// set minutes to last minute
        calendar.set(Calendar.SECOND, 59);// set seconds to last second
        calendar.set(Calendar.MILLISECOND, 999);// set milliseconds to last millisecond
        return calendar.getTime();
    }

    /**
     * Moves the time to midnight at the start of its day in the default time zone; together with
     * getEndOfDay this gives an inclusive range covering the whole day.
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Looks for a drawable named map_<color>_<status>, lower-cased with surrounding spaces
     * trimmed: "Red " and "Running" look up map_red_running. getIdentifier returns 0 when no such
     * resource exists, which gives false.
     */
    public static boolean isVehicelImageExist(Context mContext,String vColor, String vStatus)
    {
        String sVIcon="";
        boolean isExist=true;
        sVIcon="map_"+vColor.toLowerCase().trim()+"_"+vStatus.toLowerCase().trim();
        int resID = mContext.getResources().getIdentifier(sVIcon, "drawable",mContext.getPackageName());
        if (resID == 0) {
            isExist=false;
        }
        return isExist;
    }

    /**
     * male and female match ignoring case, while the other names are case-sensitive substring
     * checks, so "DefaultCar" matches but "defaultcar" does not.
     */
    public static boolean isNeedAngleReset(String vType) {
        if(vType.equalsIgnoreCase("male") || vType.equalsIgnoreCase("female") || vType.contains("pistol") ||
                vType.contains("raifal") || vType.contains("Default") ||  vType.contains("jeep")){
            return true;
        }
        return false;
    }

    /**
     * computeHeading gives degrees clockwise from north in the range -180 to 180, unlike
     * angleFromCoordinate, which works on flat differences and yields values above 90 and up to
     * 450.
     */
    public static float getAngleFromTwoCordinate(LatLng fromLoc, LatLng toLoc) {

        return (float)SphericalUtil.computeHeading(fromLoc,toLoc);

    }
}
