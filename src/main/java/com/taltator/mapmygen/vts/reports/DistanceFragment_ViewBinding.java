/*
 * Looks up three views in the fragment's view and stores them in the fragment's fields. On unbind
 * it clears its own target and those fields, so the views are not held after release.
 */
package com.taltator.mapmygen.vts.reports;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

/**
 * Binds and releases DistanceFragment's progress bar, list and no-data text from its view.
 */
public class DistanceFragment_ViewBinding implements Unbinder {
  private DistanceFragment target;

  @UiThread
  public DistanceFragment_ViewBinding(DistanceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws at once, naming the field, if the id is missing or the view
    // has another type, instead of leaving the field null.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DistanceFragment target = this.target;
    // A second unbind throws rather than doing nothing, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.recyclerView = null;
    target.tvNoData = null;
  }
}
