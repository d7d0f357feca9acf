/*
 * Maps status words, vehicle types, alert type ids and drawer labels to Android drawable resource
 * ids for the app's screens. The static methods need no instance: each runs a switch, writes the
 * chosen id into the static field imageId on every path, then returns it. The instance methods use
 * the Context given to the constructor: two build a drawable name from their arguments and resolve
 * it at runtime, falling back to a status default and then to a fixed "nodata" drawable. The last
 * compares a label against localized string resources. Callers must treat a return of 0 from the
 * port methods as "no image".
 */
package com.taltator.mapmygen.vts.extra;

import android.content.Context;

import com.taltator.mapmygen.vts.R;

public class ImageHelper {
    /**
     * Written by every static lookup just before it returns, so its value after a call is that
     * call's result; it keeps that value until the next static call.
     */
    private static int imageId;
    /**
     * Source of resources and strings for the instance methods; packageName is read from it once,
     * at construction.
     */
    private Context mContext;
    private String packageName;

    public ImageHelper(Context context) {
        mContext = context;
        packageName = mContext.getPackageName();
    }

    /**
     * Both strings are lowercased first, so ("GPS", "On") and ("gps", "on") pick the same
     * drawable. An unknown port name gives 0, while a known port with a value other than na/on/off
     * gets the gray image, the same as "na". Example: ("Ignition", "OFF") gives dd_ing_red.
     * valueName must be non-null because toLowerCase is called on it. value is only lowercased
     * inside a matched port case.
     */
    public static int getDashboardDetailPortImage(String valueName, String value) {
        switch (valueName.toLowerCase()) {
            case "gps":
                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_gps_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_gps_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_gps_red;
                        break;
                    // Any unrecognised value shows the neutral gray icon rather than failing.
                    default:
                        imageId = R.drawable.dd_gps_gray;
                        break;
                }
                break;
            case "ignition":
                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_ing_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_ing_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_ing_red;
                        break;
                    default:
                        imageId = R.drawable.dd_ing_gray;
                        break;
                }
                break;
            case "power":
                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_pwr_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_pwr_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_pwr_red;
                        break;
                    default:
                        imageId = R.drawable.dd_pwr_gray;
                        break;
                }
                break;
            case "ac":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_ac_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_ac_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_ac_red;
                        break;
                    default:
                        imageId = R.drawable.dd_ac_gray;
                        break;
                }
                break;
            case "door":
                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_door_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_door_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_door_red;
                        break;
                    default:
                        imageId = R.drawable.dd_door_gray;
                        break;
                }
                break;
            case "fuel":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.dd_fuel_gray;
                        break;
                    case "on":
                        imageId = R.drawable.dd_fuel_green;
                        break;
                    case "off":
                        imageId = R.drawable.dd_fuel_red;
                        break;
                    default:
                        imageId = R.drawable.dd_fuel_gray;
                        break;
                }
                break;
            // 0 is never a valid resource id, so callers can test for it to hide the icon.
            default:
                imageId = 0;
                break;
        }

        return imageId;
    }

    /**
     * Unlike the port methods, matching here is exact and case-sensitive, so "car" falls to the
     * default balloon image while "Car" gets car_running. isRunning picks between the *_running
     * and *_stop sets, and both sets cover the same type names. A null vehicleType throws
     * NullPointerException from the string switch.
     */
    public static int getReportImage(String vehicleType, boolean isRunning) {
        if (isRunning) {
            switch (vehicleType) {
                case "Truck":
                    imageId = R.drawable.truck_running;
                    break;
                case "Car":
                    imageId = R.drawable.car_running;
                    break;
                case "Bus":
                    imageId = R.drawable.bus_running;
                    break;
                case "Bike":
                    imageId = R.drawable.bike_running;
                    break;
                case "Taxi":
                    imageId = R.drawable.taxi_running;
                    break;
                case "AirAmbulance":
                    imageId = R.drawable.air_ambulance_running;
                    break;
                case "Ambulance":
                    imageId = R.drawable.ambulance_running;
                    break;
                case "Bicycle":
                    imageId = R.drawable.bicycle_running;
                    break;
                case "SailingShip":
                    imageId = R.drawable.sailing_ship_running;
                    break;
                case "Male":
                    imageId = R.drawable.male_running;
                    break;
                case "Female":
                    imageId = R.drawable.female_running;
                    break;
                // TankerTruck reuses the plain truck drawable, so both types look the same in
                // reports.
                case "TankerTruck":
                    imageId = R.drawable.truck_running;
                    break;
                // Any type not listed, including a case variant of a listed one, gets the balloon
                // image.
                default:
                    imageId = R.drawable.balloon_running;
                    break;
            }
        } else {
            switch (vehicleType) {
                case "Car":
                    imageId = R.drawable.car_stop;
                    break;
                case "Bus":
                    imageId = R.drawable.bus_stop;
                    break;
                case "Truck":
                    imageId = R.drawable.truck_stop;
                    break;
                case "Bike":
                    imageId = R.drawable.bike_stop;
                    break;
                case "Taxi":
                    imageId = R.drawable.taxi_stop;
                    break;
                case "AirAmbulance":
                    imageId = R.drawable.air_ambulance_stop;
                    break;
                case "Ambulance":
                    imageId = R.drawable.ambulance_stop;
                    break;
                case "Bicycle":
                    imageId = R.drawable.bicycle_stop;
                    break;
                case "SailingShip":
                    imageId = R.drawable.sailing_ship_stop;
                    break;
                case "Male":
                    imageId = R.drawable.male_stop;
                    break;
                case "Female":
                    imageId = R.drawable.female_stop;
                    break;
                case "TankerTruck":
                    imageId = R.drawable.truck_stop;
                    break;
                default:
                    imageId = R.drawable.balloon_stop;
                    break;
            }
        }
        return imageId;
    }

    /**
     * Uses the same port and value rules as getDashboardDetailPortImage (lowercased, gray for
     * unknown values, 0 for unknown ports), but returns the tooltip drawables, which lack the dd_
     * prefix. Example: ("door", "on") gives door_green.
     */
    public static int getTooltipPortImage(String valueName, String value) {
        switch (valueName.toLowerCase()) {
            case "gps":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.gps_gray;
                        break;
                    case "on":
                        imageId = R.drawable.gps_green;
                        break;
                    case "off":
                        imageId = R.drawable.gps_red;
                        break;
                    default:
                        imageId = R.drawable.gps_gray;
                        break;
                }
                break;
            case "ignition":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.ing_gray;
                        break;
                    case "on":
                        imageId = R.drawable.ing_green;
                        break;
                    case "off":
                        imageId = R.drawable.ing_red;
                        break;
                    default:
                        imageId = R.drawable.ing_gray;
                        break;
                }
                break;
            case "power":
                switch (value.toLowerCase()) {

                    case "na":
                        imageId = R.drawable.pwr_gray;
                        break;
                    case "on":
                        imageId = R.drawable.pwr_green;
                        break;
                    case "off":
                        imageId = R.drawable.pwr_red;
                        break;
                    default:
                        imageId = R.drawable.pwr_gray;
                        break;
                }
                break;
            case "ac":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.ac_gray;
                        break;
                    case "on":
                        imageId = R.drawable.ac_green;
                        break;
                    case "off":
                        imageId = R.drawable.ac_red;
                        break;
                    default:
                        imageId = R.drawable.ac_gray;
                        break;
                }
                break;
            case "door":

                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.door_gray;
                        break;
                    case "on":
                        imageId = R.drawable.door_green;
                        break;
                    case "off":
                        imageId = R.drawable.door_red;
                        break;
                    default:
                        imageId = R.drawable.door_gray;
                        break;
                }
                break;
            case "fuel":
                switch (value.toLowerCase()) {
                    case "na":
                        imageId = R.drawable.fuel_gray;
                        break;
                    case "on":
                        imageId = R.drawable.fuel_green;
                        break;
                    case "off":
                        imageId = R.drawable.fuel_red;
                        break;
                    default:
                        imageId = R.drawable.fuel_gray;
                        break;
                }
                break;
            // Unknown port names return 0 here too, so both port methods can be swapped without
            // changing how callers handle missing images.
            default:
                imageId = 0;
                break;
        }

        return imageId;
    }

    /**
     * alertTypeId must match one of the listed decimal strings exactly, so "01" or " 1" do not
     * match "1". Ids that are not listed, such as "12" or "25", get the generic alert_report
     * drawable. A null id throws NullPointerException from the string switch.
     */
    public static int getAlertImage(String alertTypeId) {

        switch (alertTypeId) {

            case "1":
                imageId = R.drawable.speed_noti;
                break;
            case "2":
                imageId = R.drawable.passed_address;
                break;
            case "3":
                imageId = R.drawable.fuel_level;
                break;
            case "4":
                imageId = R.drawable.fuel_noti;
                break;
            case "5":
                imageId = R.drawable.temperature;
                break;
            case "6":
                imageId = R.drawable.travel_duration;
                break;
            case "7":
                imageId = R.drawable.travel_time;
                break;
            case "8":
                imageId = R.drawable.no_gps_signal;
                break;
            case "9":
                imageId = R.drawable.door;
                break;
            case "10":
                imageId = R.drawable.ignition;
                break;
            case "11":
                imageId = R.drawable.tank;
                break;
            case "16":
                imageId = R.drawable.over_stay;
                break;
            case "18":
                imageId = R.drawable.ac;
                break;
            case "19":
                imageId = R.drawable.toll_tax_station;
                break;
            case "22":
                imageId = R.drawable.ideling;
                break;
            case "23":
                imageId = R.drawable.tour_start;
                break;
            case "24":
                imageId = R.drawable.tour_end;
                break;
            case "26":
                imageId = R.drawable.power_disconnect;
                break;
            case "28":
                imageId = R.drawable.school;
                break;
            case "29":
                imageId = R.drawable.ship_engine_1;
                break;
            case "30":
                imageId = R.drawable.ship_engine_2;
                break;
            case "31":
                imageId = R.drawable.ship_engine_3;
                break;
            case "32":
                imageId = R.drawable.sos;
                break;
            default:
                imageId = R.drawable.alert_report;
                break;
        }
        return imageId;
    }

    /**
     * Builds the name "map_<type>_<status>" from trimmed, lowercased parts. For example, (" Car ",
     * "Running") looks up "map_car_running". getIdentifier returns 0 when no drawable has that
     * name. In that case "map_default_<status>" is tried, and if that is also 0,
     * map_default_nodata is used, so the result is never 0. Both arguments must be non-null.
     */
    public int getMapVehicleImage(String vehicleType, String vehicleStatus) {
        int resID = mContext.getResources().getIdentifier("map_" + vehicleType.toLowerCase().trim() + "_" + vehicleStatus.toLowerCase().trim(), "drawable", packageName);
        if (resID == 0) {
            int resIdDef = mContext.getResources().getIdentifier("map_default_" + vehicleStatus.toLowerCase().trim(), "drawable", mContext.getPackageName());
            resID = resIdDef != 0 ? resIdDef : R.drawable.map_default_nodata;
        }
        return resID;
    }

    /**
     * Works like getMapVehicleImage but without the "map_" prefix, so ("Bus", "Stop") looks up
     * "bus_stop", then "default_stop", then default_nodata. Only the type is trimmed here. The
     * status is lowercased as given, so a status with surrounding spaces finds no exact name and
     * ends at default_nodata.
     */
    public int getDashboardDetailImage(String vehicleType, String vehicleStatus) {
        int resID = mContext.getResources().getIdentifier(vehicleType.toLowerCase().trim() + "_" + vehicleStatus.toLowerCase(), "drawable", packageName);
        if (resID == 0) {
            int resIdDef = mContext.getResources().getIdentifier("default_" + vehicleStatus.toLowerCase(), "drawable", mContext.getPackageName());
            resID = resIdDef != 0 ? resIdDef : R.drawable.default_nodata;
        }
        return resID;
    }

    /**
     * Each branch loads a string resource through the Context and compares it to label, so the
     * match follows the device language the labels were built with. Checks run in order and the
     * first equal string wins. label must be non-null because equals is called on it.
     */
    public int getDrawerImage(String label) {
        // Starting value, so a label that matches no resource also gets the vehicle icon.
        int imageResId = R.drawable.mmg_vehicle;
        if (label.equals(mContext.getString(R.string.VEHICLE_LIST))) {
            imageResId = R.drawable.mmg_vehicle;
        } else if (label.equals(mContext.getString(R.string.OVERVIEW))) {
            imageResId = R.drawable.mmg_overview;
        } else if (label.equals(mContext.getString(R.string.MAP))) {
            imageResId = R.drawable.mmg_map;
        } else if (label.equals(mContext.getString(R.string.REPORTS))) {
            imageResId = R.drawable.mmg_report;
        } else if (label.equals(mContext.getString(R.string.SUPPORT))) {
            imageResId = R.drawable.mmg_support;
        } else if (label.equals(mContext.getString(R.string.GPS_DEVICE))) {
            imageResId = R.drawable.gps_device;
        } else if (label.equals(mContext.getString(R.string.SETTINGS))) {
            imageResId = R.drawable.mmg_setting;
        } else if (label.equals(mContext.getString(R.string.PRIVACY_POLICY))) {
            imageResId = R.drawable.privacy_policy;
        } else if (label.equals(mContext.getString(R.string.LOG_OUT))) {
            imageResId = R.drawable.mmg_logout;
        }
        return imageResId;
    }
}
