/*
 * Builds the main screen: a toolbar whose drawer toggle opens a list with a logo header, the
 * screen labels the user may open, and five fixed entries. A drawer click passes its label to
 * selectItem. selectItem either swaps the fragment in R.id.container or starts another activity.
 * onCreate stores the live instance in a static field that getInstance returns. Back first closes
 * an open drawer. Permission results are passed on to each attached fragment.
 */
package com.taltator.mapmygen.vts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ChangeUi;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.fcm.Notification;
import com.taltator.mapmygen.vts.fragments.GpsDevice;
import com.taltator.mapmygen.vts.fragments.LiveTracking;
import com.taltator.mapmygen.vts.fragments.Overview;
import com.taltator.mapmygen.vts.fragments.ReportsHome;
import com.taltator.mapmygen.vts.fragments.Support;
import com.taltator.mapmygen.vts.fragments.VehicleList;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.util.ArrayList;

/**
 * Main screen: toolbar and a drawer of the screens the user has rights to (in
 * ALL_SCREEN_IDS_HASHTABLE order), then Reports, Support, Settings, Privacy Policy and Log Out.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and not cleared here, so getInstance returns the last created MainActivity,
     * or null before any onCreate has run.
     */
    private static MainActivity mInstance;
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer labels in display order; selectItem acts on a label only if it equals one of the
     * string resources it checks.
     */
    private ArrayList<String> alDrawerItems;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInstance = this;
        bindToolBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView lvDrawer = findViewById(R.id.lv_drawer);
        // Inflated with the list as parent only for its layout params; passing false leaves
        // attaching to addHeaderView.
        View header = getLayoutInflater().inflate(R.layout.lay_drawer_header, lvDrawer, false);
        ChangeUi.changeLogo(true, getPackageName(), header.findViewById(R.id.img_logo), null, this);
        // Added as not selectable, so the header takes list position 0 but never reaches
        // onItemClick as an item.
        lvDrawer.addHeaderView(header, null, false);

        alDrawerItems = new ArrayList<>();
        // Keeps the map's key order and adds only the labels whose ids are in ALL_SCREEN_IDS; if
        // none are, Reports becomes the first item.
        for (String sScreenId : Constants.ALL_SCREEN_IDS_HASHTABLE.keySet()) {
            if (Constants.ALL_SCREEN_IDS.contains(sScreenId)) {
                alDrawerItems.add(Constants.ALL_SCREEN_IDS_HASHTABLE.get(sScreenId));
            }
        }
        // These entries are always added, so the list is never empty and alDrawerItems.get(0)
        // below has an item.
        alDrawerItems.add(getString(R.string.REPORTS));
        alDrawerItems.add(getString(R.string.SUPPORT));
        alDrawerItems.add(getString(R.string.SETTINGS));
        alDrawerItems.add(getString(R.string.PRIVACY_POLICY));
        alDrawerItems.add(getString(R.string.LOG_OUT));

        final ImageHelper imageHelper = new ImageHelper(this);
        lvDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.lay_drawer_item, R.id.tv_title, alDrawerItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(imageHelper.getDrawerImage(getItem(position)));
                return view;
            }
        });
        lvDrawer.setOnItemClickListener(this);

        // Only a fresh start opens the first item; after recreation the FragmentManager restores
        // the fragment that was in the container.
        if (savedInstanceState == null) {
            selectItem(alDrawerItems.get(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header row
        selectItem((String) parent.getItemAtPosition(position));
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Checks the label against each string resource in turn, and an unmatched label does nothing.
     * Settings and Privacy Policy start other activities and leave the current fragment in place.
     * Log Out clears the session, opens the login screen and finishes this activity, so Back from
     * the login screen does not return here.
     */
    private void selectItem(String label) {
        if (label.equals(getString(R.string.VEHICLE_LIST))) {
            openFragment(new VehicleList(), Constraint.TAG_VEHICLE_LIST);
        } else if (label.equals(getString(R.string.OVERVIEW))) {
            openFragment(new Overview(), Constraint.TAG_OVERVIEW);
        } else if (label.equals(getString(R.string.MAP))) {
            openFragment(new LiveTracking(), Constraint.TAG_LIVE_TRACKING);
        } else if (label.equals(getString(R.string.GPS_DEVICE))) {
            // Unlike the other screens, this one is tagged with its class's simple name.
            openFragment(new GpsDevice(), GpsDevice.class.getSimpleName());
        } else if (label.equals(getString(R.string.REPORTS))) {
            openFragment(new ReportsHome(), Constraint.TAG_REPORT_HOME);
        } else if (label.equals(getString(R.string.SUPPORT))) {
            openFragment(new Support(), Constraint.TAG_SUPPORT);
        } else if (label.equals(getString(R.string.SETTINGS))) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (label.equals(getString(R.string.PRIVACY_POLICY))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constraint.URL_PRIVACY_POLICY)));
        } else if (label.equals(getString(R.string.LOG_OUT))) {
            // keeps the server details, so login works without a new activation
            getHelper().clearUserSession();
            openNewActivity(LoginActivity.class);
            finish();
        }
    }

    // drops screens stacked by the fragments (e.g. Overview -> VehicleList) before switching
    private void openFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so Back does not undo a drawer switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // menu_report supplies the notification action handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            openNewActivity(Notification.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // VehicleInfo asks for CALL_PHONE through this activity; its answer goes on to the fragments
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each fragment gets the result whatever the request code, so each one must check the code
        // itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
