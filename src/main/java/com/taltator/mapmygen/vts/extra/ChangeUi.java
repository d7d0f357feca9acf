/*
 * Chooses per-variant branding from a package name string: a mipmap icon for notifications, a logo
 * drawable for an ImageView, and support text on the no-login screen. Each method is static and
 * keeps no state. Each switches on the exact package string and, for any package it does not list,
 * falls back to the mapgen resources or to hiding the support text. A null package makes the
 * switch throw NullPointerException; changeLogo catches and ignores it, while the other two let it
 * propagate.
 */
package com.taltator.mapmygen.vts.extra;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;

public class ChangeUi {

    /**
     * For example, "com.taltator.spire.vts" yields R.mipmap.spire, while any unlisted package
     * yields R.mipmap.mapgen, the same icon as the mapgen variant itself.
     */
    public static int getNotificationIcon(String appPackage){
        int imageIcon;
        switch (appPackage) {
            case "com.taltator.mapmygen.vts":
                imageIcon = R.mipmap.mapgen;
                break;
            case "com.taltator.itracking.vts":
                imageIcon = R.mipmap.itracking;
                break;
            case "com.taltator.routeinfo.vts":
                imageIcon = R.mipmap.route_info;
                break;
            case "com.taltator.saitracker.vts":
                imageIcon = R.mipmap.saitracker;
                break;
            case "com.taltator.spire.vts":
                imageIcon = R.mipmap.spire;
                break;
            case "com.taltator.navigex.vts":
                imageIcon = R.mipmap.navigex;
                break;
            case "com.taltator.vtrack.vts":
                imageIcon = R.mipmap.vtrack;
                break;
            case "com.taltator.swiftrackerz.vts":
                imageIcon = R.mipmap.swiftrackerz;
                break;
            default:
                imageIcon = R.mipmap.mapgen;
                break;
        }
        return imageIcon;
    }
    /**
     * Only the mapgen and routeinfo variants pick a separate drawer logo when isDrawer is true;
     * the others set the same logo either way. A null isDrawer is unboxed only in those two
     * branches, and the catch swallows the resulting exception, leaving the ImageView unchanged.
     */
    public static void changeLogo(Boolean isDrawer, String appPackage , ImageView imgLogo, ViewGroup imgBackground, Context context) {

        try {
            if (imgLogo != null) {
                switch (appPackage) {
                    case "com.taltator.mapmygen.vts":
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.map_gen_drawer));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.mapgen_logo));
                        break;
                    case "com.taltator.itracking.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.itracking_logo));
                        break;
                    case "com.taltator.routeinfo.vts":
                        if (isDrawer)
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.route_info_drawer_logo));
                        else
                            imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.route_info_logo));
                        break;
                    case "com.taltator.saitracker.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sai_logo));
                        break;
                    case "com.taltator.navigex.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.navigex_logo));
                        break;
                    case "com.taltator.vtrack.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.vtrack_logo));
                        break;
                    case "com.taltator.spire.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.spire_logo));
                        break;
                    case "com.taltator.swiftrackerz.vts":
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.swiftrackerz_logo));
                        break;
                    default:
                        imgLogo.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.mapgen_logo));
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only the routeinfo variant shows support contact text; every other package sets the view to
     * GONE, which also frees its layout space. The package switch runs only when the TextView is
     * non-null, so a null package throws only in that case.
     */
    public static void changeSupportNoLoginScreen(String appPackage, TextView tvSupport) {
        if (tvSupport != null) {
            switch (appPackage) {
                case "com.taltator.routeinfo.vts":
                    tvSupport.setText("Support Mobile No : 5550000000        \nSupport E-mail : support@helpdesk.example");
                    break;
                default:
                    tvSupport.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
