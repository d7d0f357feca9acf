/*
 * Looks up the search EditText of an AlertReport by the id ed_search and assigns it to mEdSearch,
 * and sets that field back to null on unbind.
 */
package com.taltator.mapmygen.vts.reports;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

public class AlertReport_ViewBinding implements Unbinder {
    private AlertReport target;

    @UiThread
    public AlertReport_ViewBinding(AlertReport target) {
        // Uses the window's decor view, so the lookup covers the whole content set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlertReport_ViewBinding(AlertReport target, View source) {
        this.target = target;

        target.mEdSearch = Utils.findRequiredViewAsType(source, R.id.ed_search, "field 'mEdSearch'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlertReport target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdSearch = null;
    }
}
