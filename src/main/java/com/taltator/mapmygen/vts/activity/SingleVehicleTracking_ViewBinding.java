/*
 * Binds SingleVehicleTracking's toolbar, map type spinner and progress bar to its fields. It
 * passes the spinner's selected position to onMapTypeSelect. unbind nulls those fields and removes
 * the spinner listener, and calling it a second time throws.
 */
package com.taltator.mapmygen.vts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

/**
 * Binds SingleVehicleTracking's views to its fields and sends the map type spinner's selection to
 * onMapTypeSelect.
 */
public class SingleVehicleTracking_ViewBinding implements Unbinder {
  private SingleVehicleTracking target;

  private View spMapTypeView;

  @UiThread
  public SingleVehicleTracking_ViewBinding(SingleVehicleTracking target) {
    // Looks the views up in the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleVehicleTracking_ViewBinding(final SingleVehicleTracking target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The required lookups throw if the id is missing, and the description text is used in the
    // error message.
    View view = Utils.findRequiredView(source, R.id.sp_map_type, "field 'spMapType' and method 'onMapTypeSelect'");
    target.spMapType = Utils.castView(view, R.id.sp_map_type, "field 'spMapType'", Spinner.class);
    spMapTypeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the selected position is passed on; clearing the selection is ignored.
        target.onMapTypeSelect(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.pbSingleVehicle = Utils.findRequiredViewAsType(source, R.id.pb_single_vehicle, "field 'pbSingleVehicle'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleVehicleTracking target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.spMapType = null;
    target.pbSingleVehicle = null;

    ((AdapterView<?>) spMapTypeView).setOnItemSelectedListener(null);
    spMapTypeView = null;
  }
}
