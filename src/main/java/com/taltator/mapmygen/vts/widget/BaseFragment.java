/*
 * Mirrors BaseActivity for fragments, taking every context it needs from mContext: the session
 * store, the remote service, network checks, toasts and a reusable progress dialog. mContext is
 * null until onAttach runs, so none of these helpers should be called before then.
 */
package com.taltator.mapmygen.vts.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.remote.MyRetrofit;
import com.taltator.mapmygen.vts.remote.VtsService;

/**
 * The BaseActivity helpers for fragments. The host is kept from onAttach, so answers that arrive
 * later can still reach it.
 */
public class BaseFragment extends Fragment {
    private Context mContext;
    private SessionHelper mHelper;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public Context getMyContext() {
        return mContext;
    }

    public SessionHelper getHelper() {
        if (mHelper == null) {
            // Built lazily from the saved context and reused for the rest of this fragment's life.
            mHelper = new SessionHelper(mContext);
        }
        return mHelper;
    }

    public VtsService getRemote() {
        return MyRetrofit.getService(mContext);
    }

    public boolean isInternetAvailable() {
        return Utils.isNetworkAvailable(mContext);
    }

    public void openSettingDialog() {
        Utils.openInternetDialog(mContext);
    }

    public void makeToast(String msg) {
        Utils.makeToast(mContext, msg);
    }

    public void showProgressDialog(boolean isShow) {
        if (mProgressDialog == null) {
            // The dialog is bound to the context saved at attach. The isShowing checks below keep
            // repeated show or hide calls from stacking dialogs.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
        }
        if (isShow && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!isShow && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
