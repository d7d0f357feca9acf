/*
 * Binds the eleven views of a device detail row to the fields of a MyChildViewHolder and clears
 * them again. ButterKnife.bind(this, view) in MyChildViewHolder resolves to this class. The
 * constructor looks up each view by id in the row and casts it to its declared type, and unbind
 * nulls every field. unbind may run only once per binding, since the first call drops the target
 * reference.
 */
package com.taltator.mapmygen.vts.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;

public class GpsDeviceOverviewAdapter$MyChildViewHolder_ViewBinding implements Unbinder {
  private GpsDeviceOverviewAdapter.MyChildViewHolder target;

  @UiThread
  public GpsDeviceOverviewAdapter$MyChildViewHolder_ViewBinding(GpsDeviceOverviewAdapter.MyChildViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view has another type. The quoted string serves only that message.
    target.fabEdit = Utils.findRequiredViewAsType(source, R.id.fab_edit, "field 'fabEdit'", FloatingActionButton.class);
    target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_number, "field 'tvVehicleNumber'", TextView.class);
    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_name, "field 'tvVehicleName'", TextView.class);
    target.tvSimNumber = Utils.findRequiredViewAsType(source, R.id.tv_sim_number, "field 'tvSimNumber'", TextView.class);
    target.tvCreatedDate = Utils.findRequiredViewAsType(source, R.id.tv_created_date, "field 'tvCreatedDate'", TextView.class);
    target.tvActivateDate = Utils.findRequiredViewAsType(source, R.id.tv_activation_date, "field 'tvActivateDate'", TextView.class);
    target.tvTotalPort = Utils.findRequiredViewAsType(source, R.id.tv_total_port, "field 'tvTotalPort'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvDeviceModel = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tvDeviceModel'", TextView.class);
    target.tvImeiNumber = Utils.findRequiredViewAsType(source, R.id.tv_imei_number, "field 'tvImeiNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GpsDeviceOverviewAdapter.MyChildViewHolder target = this.target;
    // A second unbind finds the target already null and fails, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabEdit = null;
    target.tvVehicleNumber = null;
    target.tvVehicleName = null;
    target.tvSimNumber = null;
    target.tvCreatedDate = null;
    target.tvActivateDate = null;
    target.tvTotalPort = null;
    target.tvCompany = null;
    target.tvLocation = null;
    target.tvDeviceModel = null;
    target.tvImeiNumber = null;
  }
}
