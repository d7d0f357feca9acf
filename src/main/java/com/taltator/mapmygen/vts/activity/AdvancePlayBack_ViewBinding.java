/*
 * Connects the playback screen's layout to its activity: the constructor finds each needed view by
 * ID, casts it to its expected type and stores it in the activity's field. Three of those views
 * also get click listeners that all forward to the activity's single panel handler, passing the
 * clicked view. unbind clears every field and removes those three listeners. It must run only
 * once, since a second call throws.
 */
package com.taltator.mapmygen.vts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

public class AdvancePlayBack_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private AdvancePlayBack target;

  /**
   * Only the three clickable views are kept, so unbind can detach their listeners.
   */
  private View tvFromDateView;
  private View tvToDateView;
  private View imgRouteView;

  /**
   * Searches from the window's decor view, so the activity's content view must be set before this
   * runs.
   */
  @UiThread
  public AdvancePlayBack_ViewBinding(AdvancePlayBack target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws at once if the ID is missing or the view has another class, and the quoted
   * text names the field in that error.
   */
  @UiThread
  public AdvancePlayBack_ViewBinding(final AdvancePlayBack target, View source) {
    this.target = target;

    target.tgPlay = Utils.findRequiredViewAsType(source, R.id.tg_play, "field 'tgPlay'", AppCompatCheckBox.class);
    target.panelTopToolTip = Utils.findRequiredViewAsType(source, R.id.panel_top_tool_tip, "field 'panelTopToolTip'", ViewGroup.class);
    target.tvKm = Utils.findRequiredViewAsType(source, R.id.tv_km, "field 'tvKm'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.spMapType = Utils.findRequiredViewAsType(source, R.id.sp_map_type, "field 'spMapType'", Spinner.class);
    // The layout element for this field must be a ViewGroup, or the cast fails.
    target.imgFromDate = Utils.findRequiredViewAsType(source, R.id.img_from_date, "field 'imgFromDate'", ViewGroup.class);
    // Looked up untyped first so the same view can be cast into the field and kept for its
    // listener.
    View view = Utils.findRequiredView(source, R.id.tv_from_date, "field 'tvFromDate' and method 'onClickPlayBackPanel'");
    target.tvFromDate = Utils.castView(view, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
    tvFromDateView = view;
    // The debouncing listener ignores a second click until the main thread posts again, so a
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    target.imgToDate = Utils.findRequiredViewAsType(source, R.id.img_to_date, "field 'imgToDate'", ViewGroup.class);
    // Shares onClickPlayBackPanel with the from-date and route views; the handler must tell them
    // apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.tv_to_date, "field 'tvToDate' and method 'onClickPlayBackPanel'");
    target.tvToDate = Utils.castView(view, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
    tvToDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    // The third view routed to the same panel handler.
    view = Utils.findRequiredView(source, R.id.img_route, "field 'imgRoute' and method 'onClickPlayBackPanel'");
    target.imgRoute = Utils.castView(view, R.id.img_route, "field 'imgRoute'", ImageView.class);
    imgRouteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    // The seek bar is only bound here; no listener is set on it by this class.
    target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", SeekBar.class);
    target.tvSpeedSeek = Utils.findRequiredViewAsType(source, R.id.tv_speed_x, "field 'tvSpeedSeek'", TextView.class);
    target.imgParking = Utils.findRequiredViewAsType(source, R.id.imgParking, "field 'imgParking'", ImageView.class);
    target.ttPWR = Utils.findRequiredViewAsType(source, R.id.ttPWR, "field 'ttPWR'", ImageView.class);
    target.ttLocation = Utils.findRequiredViewAsType(source, R.id.ttLocation, "field 'ttLocation'", TextView.class);
    // Bound as LinearLayout, so the layout must use that class or one extending it.
    target.panelone = Utils.findRequiredViewAsType(source, R.id.panelone, "field 'panelone'", LinearLayout.class);
    target.ttVehcleNO = Utils.findRequiredViewAsType(source, R.id.ttVehcleNO, "field 'ttVehcleNO'", TextView.class);
    target.ttTime = Utils.findRequiredViewAsType(source, R.id.tt_time, "field 'ttTime'", TextView.class);
    target.onePlus = Utils.findRequiredViewAsType(source, R.id.onePlus, "field 'onePlus'", LinearLayout.class);
    target.ttArrTime = Utils.findRequiredViewAsType(source, R.id.ttArrTime, "field 'ttArrTime'", TextView.class);
    target.ttDepTime = Utils.findRequiredViewAsType(source, R.id.ttDepTime, "field 'ttDepTime'", TextView.class);
    target.ttDuration = Utils.findRequiredViewAsType(source, R.id.ttDuration, "field 'ttDuration'", TextView.class);
    target.ttDistance = Utils.findRequiredViewAsType(source, R.id.ttDistance, "field 'ttDistance'", TextView.class);
    target.ttSpeed = Utils.findRequiredViewAsType(source, R.id.ttSpeed, "field 'ttSpeed'", TextView.class);
    target.ttAlert = Utils.findRequiredViewAsType(source, R.id.ttAlert, "field 'ttAlert'", TextView.class);
    target.ttParking = Utils.findRequiredViewAsType(source, R.id.ttParking, "field 'ttParking'", TextView.class);
    // Bound as RelativeLayout, like the next two panels, so the layout must use that class or one
    // extending it.
    target.paneltwo = Utils.findRequiredViewAsType(source, R.id.paneltwo, "field 'paneltwo'", RelativeLayout.class);
    target.rLoyoutTolltip = Utils.findRequiredViewAsType(source, R.id.rLoyoutTolltip, "field 'rLoyoutTolltip'", RelativeLayout.class);
    target.bottomsheetPlayback = Utils.findRequiredViewAsType(source, R.id.bottomsheet_playback, "field 'bottomsheetPlayback'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvancePlayBack target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below so any later call is rejected, while the local copy still
    // serves the clearing.
    this.target = null;

    // Dropping these references keeps the activity from holding views of a layout that may be
    // gone.
    target.tgPlay = null;
    target.panelTopToolTip = null;
    target.tvKm = null;
    target.tvDateTime = null;
    target.tvSpeed = null;
    target.spMapType = null;
    target.imgFromDate = null;
    target.tvFromDate = null;
    target.imgToDate = null;
    target.tvToDate = null;
    target.imgRoute = null;
    target.sbSpeed = null;
    target.tvSpeedSeek = null;
    target.imgParking = null;
    target.ttPWR = null;
    target.ttLocation = null;
    target.panelone = null;
    target.ttVehcleNO = null;
    target.ttTime = null;
    target.onePlus = null;
    target.ttArrTime = null;
    target.ttDepTime = null;
    target.ttDuration = null;
    target.ttDistance = null;
    target.ttSpeed = null;
    target.ttAlert = null;
    target.ttParking = null;
    target.paneltwo = null;
    target.rLoyoutTolltip = null;
    target.bottomsheetPlayback = null;

    // Removing the click listeners breaks the views' links back to the activity, since each
    // listener calls the captured target.
    tvFromDateView.setOnClickListener(null);
    tvFromDateView = null;
    tvToDateView.setOnClickListener(null);
    tvToDateView = null;
    imgRouteView.setOnClickListener(null);
    imgRouteView = null;
  }
}
