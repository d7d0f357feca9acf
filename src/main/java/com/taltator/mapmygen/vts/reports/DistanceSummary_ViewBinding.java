/*
 * Finds the activity's tab layout, pager, two date labels and arrow view, and stores them in the
 * activity's fields. On unbind it nulls them all and forgets the activity, so a second unbind is
 * an error.
 */
package com.taltator.mapmygen.vts.reports;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

/**
 * Binds and releases DistanceSummary's tabs, pager and date labels.
 */
public class DistanceSummary_ViewBinding implements Unbinder {
  private DistanceSummary target;

  @UiThread
  public DistanceSummary_ViewBinding(DistanceSummary target) {
    // For an activity, the search starts at its window's decor view, so the views are found only
    // if the layout has already been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DistanceSummary_ViewBinding(DistanceSummary target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tvFromDate = Utils.findRequiredViewAsType(source, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
    target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
    // The arrow is bound as a plain View, so unlike the other four no type check is made on it.
    target.arrow = Utils.findRequiredView(source, R.id.arrow, "field 'arrow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DistanceSummary target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.tvFromDate = null;
    target.tvToDate = null;
    target.arrow = null;
  }
}
