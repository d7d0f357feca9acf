/*
 * Gives every subclass activity lazy access to its session store and to the shared service from
 * MyRetrofit, plus wrappers for network checks, toasts, one reusable progress dialog and toolbar
 * setup. bindToolBar must run before displayHomeButton or setToolbarTitle, because both use the
 * action bar it installs.
 */
package com.taltator.mapmygen.vts.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.MyRetrofit;
import com.taltator.mapmygen.vts.remote.VtsService;

/**
 * Helpers shared by the app's activities: session, server, toasts, progress and toolbar.
 */
public class BaseActivity extends AppCompatActivity {
    private SessionHelper mHelper;
    private ProgressDialog mProgressDialog;

    public SessionHelper getHelper() {
        // Built on first use and reused after that, so each activity holds at most one
        // SessionHelper.
        if (mHelper == null) {
            mHelper = new SessionHelper(this);
        }
        return mHelper;
    }

    public VtsService getRemote() {
        // Not cached here; each call asks MyRetrofit, which reuses its Retrofit until the base URL
        // is reset.
        return MyRetrofit.getService(this);
    }

    public Context getMyContext() {
        return this;
    }

    public boolean isInternetAvailable() {
        return Utils.isNetworkAvailable(this);
    }

    /**
     * Says there is no network and offers the device's settings.
     */
    public void openSettingDialog() {
        Utils.openInternetDialog(this);
    }

    public void makeToast(String msg) {
        Utils.makeToast(this, msg);
    }

    public void makeLongToast(String msg) {
        Utils.makeLongToast(this, msg);
    }

    /**
     * true shows one "Please wait" dialog that can't be cancelled, false hides it.
     */
    public void showProgressDialog(boolean isShow) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
        }
        // The isShowing checks make repeated show or hide calls do nothing, so nested requests
        // don't stack dialogs; the dialog itself is built once and reused.
        if (isShow && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!isShow && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Makes the layout's R.id.toolbar the action bar.
     */
    public void bindToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void displayHomeButton() {
        // getSupportActionBar returns null when no action bar is set, so bindToolBar has to be
        // called first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void openNewActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }
}
