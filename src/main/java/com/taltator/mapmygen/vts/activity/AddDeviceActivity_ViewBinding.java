/*
 * Connects the add-device screen's layout to its activity: each needed view is found by ID under a
 * root view, cast to its expected type and stored in the activity's field. Seven views also get
 * listeners that forward clicks, a touch or a check change to the activity's handler methods. The
 * constructor must run after the layout is set. unbind is the reverse step: it clears every field
 * and detaches every listener, and it may run only once, since a second call throws.
 */
package com.taltator.mapmygen.vts.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.widget.PasswordEditText;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private AddDeviceActivity target;

  /**
   * The views that got listeners are kept here so unbind can detach them after the activity's own
   * fields are nulled.
   */
  private View imgSelectPortView;
  private View imgBlurView;
  private View btnPortView;
  private View btnCancelView;
  private View actDeviceModelView;
  private View chVehicleLicenceView;
  private View edExpireDateView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set or
   * the lookups find nothing.
   */
  @UiThread
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The lint suppression covers the touch listener below, which handles touches without calling
   * performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    // A missing ID or a view of another class throws at once, and the quoted text names the field
    // in that error.
    target.tbPortAllocation = Utils.findRequiredViewAsType(source, R.id.tb_port_allocation, "field 'tbPortAllocation'", Toolbar.class);
    target.rvPortAllocation = Utils.findRequiredViewAsType(source, R.id.rv_port_allocation, "field 'rvPortAllocation'", RecyclerView.class);
    // The view is looked up untyped first so it can both be cast into the field and kept for its
    // listener.
    View view = Utils.findRequiredView(source, R.id.img_select_port, "field 'imgSelectPort' and method 'onMyButtonClick'");
    target.imgSelectPort = Utils.castView(view, R.id.img_select_port, "field 'imgSelectPort'", ImageView.class);
    imgSelectPortView = view;
    // Butter Knife's debouncing listener drops a second click until the main thread has posted
    // again, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
    // This view, the one above and the next share onMyButtonClick, which gets the clicked view and
    // must tell them apart by it.
    view = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur' and method 'onMyButtonClick'");
    target.imgBlur = Utils.castView(view, R.id.img_blur, "field 'imgBlur'", ImageView.class);
    imgBlurView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_port_allocation, "field 'btnPort' and method 'onMyButtonClick'");
    target.btnPort = Utils.castView(view, R.id.btn_port_allocation, "field 'btnPort'", Button.class);
    btnPortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
    // onClickCancel takes no view argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The layout must use PasswordEditText for these fields, and AppCompatEditText for the mobile,
    // SIM and IMEI fields, or the cast fails.
    target.edCompany = Utils.findRequiredViewAsType(source, R.id.ed_company, "field 'edCompany'", PasswordEditText.class);
    target.edBranch = Utils.findRequiredViewAsType(source, R.id.ed_branch, "field 'edBranch'", PasswordEditText.class);
    target.edLoginId = Utils.findRequiredViewAsType(source, R.id.ed_login_id, "field 'edLoginId'", PasswordEditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'edPassword'", PasswordEditText.class);
    target.edReTypePassword = Utils.findRequiredViewAsType(source, R.id.ed_retype_password, "field 'edReTypePassword'", PasswordEditText.class);
    target.edMobileNumber = Utils.findRequiredViewAsType(source, R.id.ed_mobile_number, "field 'edMobileNumber'", AppCompatEditText.class);
    target.edVehicleNumber = Utils.findRequiredViewAsType(source, R.id.ed_vehicle_number, "field 'edVehicleNumber'", PasswordEditText.class);
    target.edSimNumber = Utils.findRequiredViewAsType(source, R.id.ed_sim_number, "field 'edSimNumber'", AppCompatEditText.class);
    target.edImei = Utils.findRequiredViewAsType(source, R.id.ed_imei_number, "field 'edImei'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.act_device_model, "field 'actDeviceModel' and method 'onTouchDeviceModel'");
    target.actDeviceModel = Utils.castView(view, R.id.act_device_model, "field 'actDeviceModel'", AppCompatAutoCompleteTextView.class);
    actDeviceModelView = view;
    // Whatever onTouchDeviceModel returns is the listener's result; true consumes the touch, so
    // the text view's own touch handling does not run for it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchDeviceModel();
      }
    });
    target.spReseller = Utils.findRequiredViewAsType(source, R.id.sp_reseller, "field 'spReseller'", AppCompatSpinner.class);
    target.spCompany = Utils.findRequiredViewAsType(source, R.id.sp_company, "field 'spCompany'", AppCompatSpinner.class);
    target.spBranch = Utils.findRequiredViewAsType(source, R.id.sp_branch, "field 'spBranch'", AppCompatSpinner.class);
    target.spUser = Utils.findRequiredViewAsType(source, R.id.sp_user, "field 'spUser'", AppCompatSpinner.class);
    target.spTheme = Utils.findRequiredViewAsType(source, R.id.sp_theme, "field 'spTheme'", AppCompatSpinner.class);
    target.spUserGroup = Utils.findRequiredViewAsType(source, R.id.sp_user_group, "field 'spUserGroup'", AppCompatSpinner.class);
    target.spVehicleModel = Utils.findRequiredViewAsType(source, R.id.sp_vehicle_model, "field 'spVehicleModel'", AppCompatSpinner.class);
    // The panels are bound as plain ViewGroup, so any layout container class passes the cast.
    target.panelCompanyName = Utils.findRequiredViewAsType(source, R.id.panel_company_name, "field 'panelCompanyName'", ViewGroup.class);
    target.panelBranchName = Utils.findRequiredViewAsType(source, R.id.panel_branch_name, "field 'panelBranchName'", ViewGroup.class);
    target.panelAddUser = Utils.findRequiredViewAsType(source, R.id.panel_add_user, "field 'panelAddUser'", ViewGroup.class);
    target.panelReseller = Utils.findRequiredViewAsType(source, R.id.panel_reseller, "field 'panelReseller'", ViewGroup.class);
    target.panelCompany = Utils.findRequiredViewAsType(source, R.id.panel_company, "field 'panelCompany'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.ch_vehicle_licence, "field 'chVehicleLicence' and method 'onChekedVehicleLicence'");
    target.chVehicleLicence = Utils.castView(view, R.id.ch_vehicle_licence, "field 'chVehicleLicence'", AppCompatCheckBox.class);
    chVehicleLicenceView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChekedVehicleLicence(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.ed_expire_date, "field 'edExpireDate' and method 'onClickExpireDate'");
    target.edExpireDate = Utils.castView(view, R.id.ed_expire_date, "field 'edExpireDate'", PasswordEditText.class);
    edExpireDateView = view;
    // The expiry field opens its handler on click, not on focus, through the same debounced
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExpireDate(p0);
      }
    });
    target.panelExpireDate = Utils.findRequiredViewAsType(source, R.id.panel_expire_date, "field 'panelExpireDate'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later call is rejected even though the work below still uses the local
    // copy.
    this.target = null;

    // Nulling the fields drops the activity's references to views of a layout that may be gone.
    target.tbPortAllocation = null;
    target.rvPortAllocation = null;
    target.imgSelectPort = null;
    target.imgBlur = null;
    target.btnPort = null;
    target.btnCancel = null;
    target.toolbar = null;
    target.edCompany = null;
    target.edBranch = null;
    target.edLoginId = null;
    target.edPassword = null;
    target.edReTypePassword = null;
    target.edMobileNumber = null;
    target.edVehicleNumber = null;
    target.edSimNumber = null;
    target.edImei = null;
    target.actDeviceModel = null;
    target.spReseller = null;
    target.spCompany = null;
    target.spBranch = null;
    target.spUser = null;
    target.spTheme = null;
    target.spUserGroup = null;
    target.spVehicleModel = null;
    target.panelCompanyName = null;
    target.panelBranchName = null;
    target.panelAddUser = null;
    target.panelReseller = null;
    target.panelCompany = null;
    target.scrollView = null;
    target.chVehicleLicence = null;
    target.edExpireDate = null;
    target.panelExpireDate = null;

    // Detaching the listeners breaks the views' links back to the activity, since every listener
    // calls methods on the captured target.
    imgSelectPortView.setOnClickListener(null);
    imgSelectPortView = null;
    imgBlurView.setOnClickListener(null);
    imgBlurView = null;
    btnPortView.setOnClickListener(null);
    btnPortView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    actDeviceModelView.setOnTouchListener(null);
    actDeviceModelView = null;
    ((CompoundButton) chVehicleLicenceView).setOnCheckedChangeListener(null);
    chVehicleLicenceView = null;
    edExpireDateView.setOnClickListener(null);
    edExpireDateView = null;
  }
}
