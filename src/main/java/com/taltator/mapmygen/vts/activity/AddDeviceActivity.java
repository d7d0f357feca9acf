/*
 * Builds and sends a form that either creates a GPS device, with an optional new company, branch
 * and user, or edits an existing device's company, branch, vehicle number, SIM, IMEI, model and
 * ports. Each spinner keeps its AddDeviceSpinnerItem list as its tag, and selected, selectById,
 * isNone and isAddNew read choices from that tag by position. Choosing a reseller loads its
 * companies, themes, user groups and device models, choosing a company loads its branches, and
 * choosing a branch loads its users; resetSpinner empties the spinners further down that chain
 * first. The port-allocation button validates with checkFields and fills alPort for PortAdapter.
 * The panel's tick then checks the ticked ports and calls saveDevice, and every server answer
 * passes through ResultCallback.
 */
package com.taltator.mapmygen.vts.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.DeviceModelACTAdapter;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.model.AddDeviceSpinnerItem;
import com.taltator.mapmygen.vts.model.GpsDeviceItem;
import com.taltator.mapmygen.vts.model.PortAllocationItem;
import com.taltator.mapmygen.vts.remote.ApiResult;
import com.taltator.mapmygen.vts.widget.BaseActivity;
import com.taltator.mapmygen.vts.widget.PasswordEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a GPS device, or edits the one passed as Constants.GPS_DEVICE_ITEM. Reseller, company,
 * branch and user load one after another; the device model's ports are allocated in a panel whose
 * tick sends the device.
 */
public class AddDeviceActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * ButterKnife fills these views from the layout during the bind call in onCreate, so none of
     * them can be used before that call.
     */
    @BindView(R.id.tb_port_allocation)
    Toolbar tbPortAllocation;
    @BindView(R.id.rv_port_allocation)
    RecyclerView rvPortAllocation;
    @BindView(R.id.img_select_port)
    ImageView imgSelectPort;
    @BindView(R.id.img_blur)
    ImageView imgBlur;
    @BindView(R.id.btn_port_allocation)
    Button btnPort;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ed_company)
    PasswordEditText edCompany;
    @BindView(R.id.ed_branch)
    PasswordEditText edBranch;
    @BindView(R.id.ed_login_id)
    PasswordEditText edLoginId;
    @BindView(R.id.ed_password)
    PasswordEditText edPassword;
    @BindView(R.id.ed_retype_password)
    PasswordEditText edReTypePassword;
    @BindView(R.id.ed_mobile_number)
    AppCompatEditText edMobileNumber;
    @BindView(R.id.ed_vehicle_number)
    PasswordEditText edVehicleNumber;
    @BindView(R.id.ed_sim_number)
    AppCompatEditText edSimNumber;
    @BindView(R.id.ed_imei_number)
    AppCompatEditText edImei;
    @BindView(R.id.act_device_model)
    AppCompatAutoCompleteTextView actDeviceModel;
    @BindView(R.id.sp_reseller)
    AppCompatSpinner spReseller;
    @BindView(R.id.sp_company)
    AppCompatSpinner spCompany;
    @BindView(R.id.sp_branch)
    AppCompatSpinner spBranch;
    @BindView(R.id.sp_user)
    AppCompatSpinner spUser;
    @BindView(R.id.sp_theme)
    AppCompatSpinner spTheme;
    @BindView(R.id.sp_user_group)
    AppCompatSpinner spUserGroup;
    @BindView(R.id.sp_vehicle_model)
    AppCompatSpinner spVehicleModel;
    @BindView(R.id.panel_company_name)
    ViewGroup panelCompanyName;
    @BindView(R.id.panel_branch_name)
    ViewGroup panelBranchName;
    @BindView(R.id.panel_add_user)
    ViewGroup panelAddUser;
    @BindView(R.id.panel_reseller)
    ViewGroup panelReseller;
    @BindView(R.id.panel_company)
    ViewGroup panelCompany;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.ch_vehicle_licence)
    AppCompatCheckBox chVehicleLicence;
    @BindView(R.id.ed_expire_date)
    PasswordEditText edExpireDate;
    @BindView(R.id.panel_expire_date)
    ViewGroup panelExpireDate;

    /** The device being edited; null when adding. */
    private GpsDeviceItem mEditItem;
    /**
     * Starts as the logged-in user's reseller and is replaced by a real reseller chosen in the
     * spinner; the company, theme, user-group, user, device-model and save requests all send it.
     */
    private int mResellerId;
    /**
     * Besides hiding the company panel, this lets loadResellerData preselect position 2, the first
     * real company after --Select-- and Add New.
     */
    private boolean isCompanyAdmin;
    private DeviceModelACTAdapter deviceModelAdapter;
    /**
     * Replaced whenever device models load; deviceModel() matches the typed text against it, so no
     * model can be chosen until the server has answered.
     */
    private ArrayList<AddDeviceSpinnerItem> alDeviceModel = new ArrayList<>();
    /**
     * One row per property of the held device model; PortAdapter changes these items in place and
     * portData reads their ticks and chosen ports.
     */
    private ArrayList<PortAllocationItem> alPort = new ArrayList<>();
    /** The device model whose ports alPort holds. */
    private int iPortModelId;
    private PortAdapter portAdapter;
    /**
     * Keeps the last picked expiry day so the picker reopens on it; it starts at the current date.
     */
    private final Calendar calExpire = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ButterKnife.bind(this);
        bindToolBar();
        displayHomeButton();
        // The extra is null when adding; that decides the title, the hidden panels, whether
        // spinners offer Add New and which request saveDevice sends.
        mEditItem = (GpsDeviceItem) getIntent().getSerializableExtra(Constants.GPS_DEVICE_ITEM);
        setToolbarTitle(getString(mEditItem == null ? R.string.ad_add_device : R.string.ad_edit_device));
        mResellerId = getHelper().getResellerId();
        String userType = getHelper().getUserType();
        isCompanyAdmin = Constants.USER_TYPE_COMPANY_ADMIN.equalsIgnoreCase(userType);
        // Resellers and company admins work under their own reseller, company admins under their own company.
        boolean isOwnReseller = mEditItem != null || isCompanyAdmin || Constants.USER_TYPE_RESELLER.equalsIgnoreCase(userType);
        // checkFields only requires a reseller while this panel is visible, so hiding it here also
        // drops that check.
        if (isOwnReseller)
            panelReseller.setVisibility(View.GONE);
        if (isCompanyAdmin)
            panelCompany.setVisibility(View.GONE);

        deviceModelAdapter = new DeviceModelACTAdapter(this);
        actDeviceModel.setAdapter(deviceModelAdapter);
        portAdapter = new PortAdapter();
        rvPortAllocation.setLayoutManager(new LinearLayoutManager(this));
        rvPortAllocation.setAdapter(portAdapter);

        // Each spinner gets a lone --Select-- entry and its tag list before any data arrives, so
        // selected() always has a list to index.
        for (AppCompatSpinner sp : new AppCompatSpinner[]{spReseller, spCompany, spBranch, spUser, spTheme, spUserGroup, spVehicleModel}) {
            setItems(sp, toItems(null, true, false));
            sp.setOnItemSelectedListener(this);
        }
        // When adding, this also gives company its Add New entry. Its handler then resets branch
        // and user in turn, hiding all three name panels.
        resetSpinner(spCompany);

        // Editing prefills the text fields; company and branch are selected later, once their
        // lists load in loadResellerData and onItemSelected.
        if (mEditItem != null) {
            // Only the fields editGPSDevice sends stay on the form.
            ((View) spUser.getParent()).setVisibility(View.GONE);
            ((View) spVehicleModel.getParent()).setVisibility(View.GONE);
            chVehicleLicence.setVisibility(View.GONE);
            edVehicleNumber.setText(mEditItem.getVehicleNo());
            edSimNumber.setText(mEditItem.getSimNumber());
            edImei.setText(mEditItem.getImeiNumber());
            // false stops the auto-complete from filtering and opening its list for the prefilled
            // model name.
            actDeviceModel.setText(mEditItem.getDeviceModel(), false);
        }

        // Without a connection nothing is fetched and every spinner stays at --Select--.
        if (isInternetAvailable()) {
            loadFormData();
            // Otherwise no reseller data loads yet; choosing a reseller in its spinner loads it
            // through onItemSelected.
            if (isOwnReseller)
                loadResellerData();
        } else {
            openSettingDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /** Resellers, device models and vehicle models, the lists that do not hang on another choice. */
    private void loadFormData() {
        getRemote().getGpsDeviceResellerDeviceModelVehicleModel("getGpsDeviceResellerDeviceModelVehicleModel",
                "" + getHelper().getUserId(), mResellerId).enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                // Only the first data row is read; it carries the three lists as arrays named
                // RESELLER, DEVICEMODEL and VEHICLEMODEL.
                JsonObject jsonObject = apiResult.data.get(0);
                setItems(spReseller, toItems(jsonObject.getAsJsonArray("RESELLER"), true, false));
                setDeviceModels(jsonObject.getAsJsonArray("DEVICEMODEL"));
                setItems(spVehicleModel, toItems(jsonObject.getAsJsonArray("VEHICLEMODEL"), true, false));
            }
        });
    }

    /** Companies of the current reseller, and its themes and user groups for a new user. */
    private void loadResellerData() {
        String sUserId = "" + getHelper().getUserId();
        // Clearing company also clears branch and user through the selection chain, so nothing
        // from a previous reseller stays selectable while the new list loads.
        resetSpinner(spCompany);
        getRemote().getCompany("getCompany", sUserId, "" + mResellerId).enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                // Add New is offered only when adding, so an edit can only move the device to an
                // existing company.
                ArrayList<AddDeviceSpinnerItem> al = toItems(apiResult.data, true, mEditItem == null);
                setItems(spCompany, al);
                // A changed selection runs onItemSelected for the company, which then loads that
                // company's branches.
                if (mEditItem != null)
                    selectById(spCompany, "" + mEditItem.getCompanyId());
                else if (isCompanyAdmin && al.size() > 2)
                    spCompany.setSelection(2);
            }
        });
        // An edit never creates a user, so themes and user groups are not fetched.
        if (mEditItem != null)
            return;
        getRemote().getVTSTheme("getVTSTheme", mResellerId).enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                setItems(spTheme, toItems(apiResult.data, true, false));
            }
        });
        // PROJECT_ID is held as a string constant and is parsed here into the integer this call
        // takes.
        getRemote().getUserGroups("getUserGroups", sUserId, mResellerId, Integer.parseInt(Constants.PROJECT_ID)).enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                setItems(spUserGroup, toItems(apiResult.data, true, false));
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tag list, so it carries a server id. --Select-- and Add New both
        // have id 0.
        AddDeviceSpinnerItem item = selected((AppCompatSpinner) parent);
        // A spinner's name panel opens only for its Add New entry, where the new company, branch
        // or user is typed.
        int visibility = Constants.ADD_NEW.equals(item.getName()) ? View.VISIBLE : View.GONE;
        switch (parent.getId()) {
            case R.id.sp_reseller:
                // For --Select-- nothing reloads, so the lists of the previously chosen reseller
                // stay.
                if (item.getId() > 0) {
                    mResellerId = item.getId();
                    loadResellerData();
                    // Device models depend on the reseller, so these replace the ones loadFormData
                    // gave.
                    getRemote().getGPSDeviceModel("getGPSDeviceModel", mResellerId).enqueue(new ResultCallback() {
                        @Override
                        void onSuccess(ApiResult apiResult) {
                            setDeviceModels(apiResult.data);
                        }
                    });
                }
                break;
            case R.id.sp_company:
                panelCompanyName.setVisibility(visibility);
                // Branch is reset on every company change, so the previous company's branches
                // never remain. For Add New (id 0) it keeps only its placeholder entries.
                resetSpinner(spBranch);
                if (item.getId() > 0) {
                    getRemote().getLocation("getLocation", item.getId()).enqueue(new ResultCallback() {
                        @Override
                        void onSuccess(ApiResult apiResult) {
                            setItems(spBranch, toItems(apiResult.data, true, mEditItem == null));
                            // On edit, the edited device's branch is selected once this company's
                            // branches arrive.
                            if (mEditItem != null)
                                selectById(spBranch, "" + mEditItem.getLocationId());
                        }
                    });
                }
                break;
            case R.id.sp_branch:
                panelBranchName.setVisibility(visibility);
                resetSpinner(spUser);
                // Users load only when adding, since an edit hides the user spinner. A new branch
                // (id 0) leaves the user spinner with just --Select-- and Add New.
                if (item.getId() > 0 && mEditItem == null) {
                    // The company id is read from the company spinner at the moment the branch is
                    // chosen.
                    getRemote().getUsers("getUsers", mResellerId, selected(spCompany).getId(), item.getId()).enqueue(new ResultCallback() {
                        @Override
                        void onSuccess(ApiResult apiResult) {
                            setItems(spUser, toItems(apiResult.data, true, true));
                        }
                    });
                }
                break;
            case R.id.sp_user:
                panelAddUser.setVisibility(visibility);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** Port allocation opens the port panel, the blur closes it and its tick sends the device. */
    public void onMyButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_port_allocation:
                // Validation comes first, so the port panel only opens for a complete form with a
                // matching device model.
                String sError = checkFields();
                if (sError != null) {
                    makeToast(sError);
                } else if (!isInternetAvailable()) {
                    openSettingDialog();
                } else {
                    // checkFields has already made sure deviceModel() is not null here.
                    loadPorts(deviceModel().getId());
                }
                break;
            case R.id.img_blur:
                showPortPanel(false);
                break;
            case R.id.img_select_port:
                // A ticked property without a chosen port blocks the save and names that property.
                // Unticked properties are left out of portData, whatever port they show.
                for (PortAllocationItem item : alPort) {
                    if (item.isChecked() && item.getDevicePortSpeciId() == null) {
                        makeToast(getString(R.string.ad_select_port_for, item.getPropertyName()));
                        return;
                    }
                }
                // The connection is checked again here because the panel can stay open for a while
                // after ports were loaded.
                if (isInternetAvailable())
                    saveDevice();
                else
                    openSettingDialog();
                break;
        }
    }

    public void onClickCancel() {
        finish();
    }

    /** Shows the model list as soon as the field is touched; the touch still reaches the field. */
    public boolean onTouchDeviceModel() {
        actDeviceModel.showDropDown();
        return false;
    }

    /**
     * Unticking clears the date, so text(edExpireDate) sends an empty expiry for an unlicensed
     * vehicle.
     */
    public void onChekedVehicleLicence(CompoundButton buttonView, boolean isChecked) {
        panelExpireDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (!isChecked)
            edExpireDate.setText("");
    }

    public void onClickExpireDate(View view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker and Calendar both count months from zero, so the month passes
                // straight through.
                calExpire.set(year, month, day);
                // Shows day, month and four-digit year separated by dashes, with English digits
                // whatever the device locale.
                edExpireDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calExpire.getTime()));
            }
        }, calExpire.get(Calendar.YEAR), calExpire.get(Calendar.MONTH), calExpire.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Loads the model's ports unless they are already held, then opens the panel. */
    private void loadPorts(final int iModelId) {
        // iPortModelId starts at 0, so the first call fetches for any non-zero model. A changed
        // model replaces the held rows together with their ticks and choices.
        if (iModelId == iPortModelId) {
            showPortPanel(true);
            return;
        }
        // ResultCallback hides this dialog on every outcome.
        showProgressDialog(true);
        getRemote().getPortSpecification("getPortSpecification", "" + iModelId).enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                // Rows of the previous model are dropped before the new ones are added.
                alPort.clear();
                for (JsonObject jsonObject : apiResult.data) {
                    // Each property's ports get a --Select-- head, so spinner position 0 in a row
                    // means no port chosen.
                    ArrayList<AddDeviceSpinnerItem> alPorts = toItems(jsonObject.getAsJsonArray("PORTS"), true, false);
                    // When editing, the port already saved for this property decides both the tick
                    // and the choice.
                    AddDeviceSpinnerItem port = editPort(jsonObject.get("PROPERTYID").getAsInt(), alPorts);
                    // A row starts ticked only when a saved port was found for it.
                    alPort.add(new PortAllocationItem(port != null, port == null ? null : "" + port.getId(),
                            jsonObject.get("PROPERTYID").getAsInt(),
                            jsonObject.get("PROPERTYNAME").getAsString(),
                            jsonObject.get("PROPERTYCATEGORY").getAsString(),
                            alPorts, port == null ? null : port.getName()));
                }
                // Recorded only after a successful load, so a failed request is retried on the
                // next click.
                iPortModelId = iModelId;
                portAdapter.notifyDataSetChanged();
                showPortPanel(true);
            }
        });
    }

    /** The port the edited device already has for the property, when it is one of these ports. */
    private AddDeviceSpinnerItem editPort(int iPropertyId, ArrayList<AddDeviceSpinnerItem> alPorts) {
        if (mEditItem == null || mEditItem.getPortData() == null)
            return null;
        // The saved port data is parsed again for each property and matched on propertyId and
        // devicePortSpeciId, the keys portData() writes.
        for (JsonElement element : new Gson().fromJson(mEditItem.getPortData(), JsonArray.class)) {
            JsonObject jsonObject = element.getAsJsonObject();
            for (AddDeviceSpinnerItem port : alPorts) {
                // Ids compare as strings. For example, a saved "12" matches only a port whose id
                // is 12.
                if (jsonObject.get("propertyId").getAsInt() == iPropertyId
                        && ("" + port.getId()).equals(jsonObject.get("devicePortSpeciId").getAsString()))
                    return port;
            }
        }
        return null;
    }

    private void showPortPanel(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        // The blur image and the panel holding the port toolbar always show and hide together.
        imgBlur.setVisibility(visibility);
        ((View) tbPortAllocation.getParent()).setVisibility(visibility);
    }

    /** Names the first required field left empty, or gives null when all are filled. */
    private String checkFields() {
        // Checks follow the form's order, so each click reports only the first problem found.
        if (panelReseller.getVisibility() == View.VISIBLE && isNone(spReseller))
            return getString(R.string.ad_please_select, getString(R.string.ad_reseller));
        if (isNone(spCompany))
            return getString(R.string.ad_please_select, getString(R.string.ad_company));
        if (isAddNew(spCompany) && isEmpty(edCompany))
            return getString(R.string.ad_please_enter, getString(R.string.ad_company_name));
        if (isNone(spBranch))
            return getString(R.string.ad_please_select, getString(R.string.ad_branch));
        if (isAddNew(spBranch) && isEmpty(edBranch))
            return getString(R.string.ad_please_enter, getString(R.string.ad_branch_name));
        // User checks are skipped on edit, where the user spinner is hidden.
        if (mEditItem == null) {
            if (isNone(spUser))
                return getString(R.string.ad_please_select, getString(R.string.ad_user));
            if (isAddNew(spUser)) {
                if (isEmpty(edLoginId))
                    return getString(R.string.ad_please_enter, getString(R.string.ad_login_id));
                if (isEmpty(edPassword))
                    return getString(R.string.ad_please_enter, getString(R.string.ad_password));
                // Both passwords are compared after trimming.
                if (!text(edPassword).equals(text(edReTypePassword)))
                    return getString(R.string.retype_password_doesn_match);
                if (isEmpty(edMobileNumber))
                    return getString(R.string.ad_please_enter, getString(R.string.ad_mobile_number));
                if (isNone(spTheme))
                    return getString(R.string.ad_please_select, getString(R.string.ad_theme));
                if (isNone(spUserGroup))
                    return getString(R.string.ad_please_select, getString(R.string.ad_user_group));
            }
        }
        if (isEmpty(edVehicleNumber))
            return getString(R.string.ad_please_enter, getString(R.string.ad_vehicle_number));
        // The vehicle model spinner is hidden on edit, so it is only required when adding.
        if (mEditItem == null && isNone(spVehicleModel))
            return getString(R.string.ad_please_select, getString(R.string.ad_vehicle_model));
        if (isEmpty(edSimNumber))
            return getString(R.string.ad_please_enter, getString(R.string.ad_sim_number));
        if (isEmpty(edImei))
            return getString(R.string.ad_please_enter, getString(R.string.ad_imei_number));
        // The typed name must equal a listed model, ignoring case. Free text that matches none
        // fails here.
        if (deviceModel() == null)
            return getString(R.string.ad_please_select, getString(R.string.ad_device_model));
        // The expiry date is required only while the licence box is ticked.
        if (chVehicleLicence.isChecked() && isEmpty(edExpireDate))
            return getString(R.string.ad_please_select, getString(R.string.ad_expiry_date));
        return null;
    }

    /** Sends the form as a new device, or as the edit of mEditItem. */
    private void saveDevice() {
        // Ports are taken from the panel's current ticks and choices.
        String sPortData = portData();
        Call<ApiResult> call;
        // For an Add New choice, the id sent is 0 and name() sends the typed name. Existing
        // choices send their real id and listed name.
        if (mEditItem == null) {
            call = getRemote().setAddDeviceData("setAddDeviceData", mResellerId,
                    selected(spCompany).getId(), name(spCompany, edCompany),
                    selected(spBranch).getId(), name(spBranch, edBranch),
                    selected(spUser).getId(), text(edLoginId), text(edPassword), text(edMobileNumber),
                    selected(spTheme).getId(), selected(spUserGroup).getId(),
                    text(edVehicleNumber), selected(spVehicleModel).getId(), text(edSimNumber), text(edImei),
                    deviceModel().getId(), getHelper().getUserName(), text(edExpireDate), sPortData);
        } else {
            // The edit sends most ids as strings, together with the device's own id and original
            // vehicle id.
            call = getRemote().editGPSDevice("editGPSDevice", mResellerId, "" + getHelper().getUserId(),
                    "" + mEditItem.getGpsDeviceId(), "" + selected(spCompany).getId(), "" + selected(spBranch).getId(),
                    text(edVehicleNumber), text(edSimNumber), text(edImei), "" + deviceModel().getId(),
                    "" + mEditItem.getVehicleId(), getHelper().getUserName(), sPortData);
        }
        showProgressDialog(true);
        call.enqueue(new ResultCallback() {
            @Override
            void onSuccess(ApiResult apiResult) {
                // The screen closes only on SUCCESS. Other answers toast the message and leave the
                // form as it is.
                makeToast(apiResult.message);
                finish();
            }
        });
    }

    /** The checked ports as a JSON array of {propertyId, propertyName, devicePortSpeciId, portName}. */
    private String portData() {
        // When nothing is ticked the result is an empty JSON array, "[]".
        JsonArray jsonArray = new JsonArray();
        for (PortAllocationItem item : alPort) {
            if (item.isChecked()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("propertyId", item.getPropertyId());
                jsonObject.addProperty("propertyName", item.getPropertyName());
                jsonObject.addProperty("devicePortSpeciId", item.getDevicePortSpeciId());
                jsonObject.addProperty("portName", item.getSelectedPortName());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    private void setDeviceModels(Iterable<? extends JsonElement> rows) {
        // Built without placeholders, so deviceModel() can only match real models.
        alDeviceModel = toItems(rows, false, false);
        deviceModelAdapter.addDeviceModelData(alDeviceModel);
    }

    /** The listed model whose name is typed in the device model field, or null. */
    private AddDeviceSpinnerItem deviceModel() {
        // The trimmed text is compared ignoring case; if names repeat, the first in list order
        // wins.
        for (AddDeviceSpinnerItem item : alDeviceModel) {
            if (item.getName().equalsIgnoreCase(text(actDeviceModel)))
                return item;
        }
        return null;
    }

    /** Rows of {ID, NAME}, after the --Select-- and Add New entries asked for (both id 0). */
    private ArrayList<AddDeviceSpinnerItem> toItems(Iterable<? extends JsonElement> rows, boolean isSelect, boolean isAddNew) {
        ArrayList<AddDeviceSpinnerItem> al = new ArrayList<>();
        // Both placeholders have id 0, so callers test for a real choice with an id above 0.
        if (isSelect)
            al.add(new AddDeviceSpinnerItem(0, Constants.SELECT));
        if (isAddNew)
            al.add(new AddDeviceSpinnerItem(0, Constants.ADD_NEW));
        // null rows give only the placeholder entries, which is how spinners are emptied.
        if (rows != null) {
            for (JsonElement row : rows) {
                JsonObject jsonObject = row.getAsJsonObject();
                // Each row must have ID and NAME. When this runs inside a ResultCallback, a
                // missing one ends in that callback's error toast.
                al.add(new AddDeviceSpinnerItem(jsonObject.get("ID").getAsInt(), jsonObject.get("NAME").getAsString()));
            }
        }
        return al;
    }

    /** Shows the items' names; the items themselves are kept as the spinner's tag. */
    private void setItems(AppCompatSpinner sp, ArrayList<AddDeviceSpinnerItem> al) {
        ArrayList<String> names = new ArrayList<>();
        for (AddDeviceSpinnerItem item : al)
            names.add(item.getName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Tag and adapter come from the same list, so a spinner position means the same item in
        // both.
        sp.setTag(al);
        sp.setAdapter(adapter);
    }

    /**
     * Empties a spinner that hangs on another choice and runs its selection at once, since a spinner
     * left at position 0 reports no new selection.
     */
    private void resetSpinner(AppCompatSpinner sp) {
        setItems(sp, toItems(null, true, mEditItem == null));
        // The view is passed as null, which onItemSelected never reads.
        onItemSelected(sp, null, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private AddDeviceSpinnerItem selected(AppCompatSpinner sp) {
        // Requires that setItems has run for this spinner.
        return ((ArrayList<AddDeviceSpinnerItem>) sp.getTag()).get(sp.getSelectedItemPosition());
    }

    @SuppressWarnings("unchecked")
    private void selectById(AppCompatSpinner sp, String sId) {
        ArrayList<AddDeviceSpinnerItem> al = (ArrayList<AddDeviceSpinnerItem>) sp.getTag();
        for (int i = 0; i < al.size(); i++) {
            // Placeholders (id 0) are never matched, and a null id matches nothing and leaves the
            // spinner where it is. For example, with tag [--Select--, Add New, 7, 9], "9" selects
            // position 3.
            if (al.get(i).getId() > 0 && ("" + al.get(i).getId()).equals(sId))
                sp.setSelection(i);
        }
    }

    private boolean isNone(AppCompatSpinner sp) {
        return Constants.SELECT.equals(selected(sp).getName());
    }

    private boolean isAddNew(AppCompatSpinner sp) {
        return Constants.ADD_NEW.equals(selected(sp).getName());
    }

    /** The typed name for an Add New entry, else the chosen entry's name. */
    private String name(AppCompatSpinner sp, EditText ed) {
        return isAddNew(sp) ? text(ed) : selected(sp).getName();
    }

    private String text(EditText ed) {
        // Trimmed, so a field of only spaces counts as empty.
        return ed.getText().toString().trim();
    }

    private boolean isEmpty(EditText ed) {
        return text(ed).equals("");
    }

    /** Answers in the screens' usual way: SUCCESS goes to onSuccess, anything else toasts the server's message. */
    private abstract class ResultCallback implements Callback<ApiResult> {

        abstract void onSuccess(ApiResult apiResult);

        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            // The progress dialog is hidden first, whatever the answer.
            showProgressDialog(false);
            ApiResult apiResult = response.body();
            // Retrofit gives a null body for an unsuccessful status, and that case gets the
            // generic server toast.
            if (apiResult != null) {
                // Exceptions thrown inside onSuccess, such as a missing JSON field, end in a short
                // error toast and leave the screen open.
                try {
                    if (apiResult.result.equals("SUCCESS")) {
                        onSuccess(apiResult);
                    } else {
                        makeToast(apiResult.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast("error");
                }
            } else {
                makeToast(getString(R.string.oops_something_wrong_server));
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            showProgressDialog(false);
            makeToast(getString(R.string.oops_something_wrong_server));
        }
    }

    /** One row per property: its check box and the port it goes on. */
    private class PortAdapter extends RecyclerView.Adapter<PortAdapter.PortHolder> {

        class PortHolder extends RecyclerView.ViewHolder {
            AppCompatCheckBox chPort;
            AppCompatSpinner spPort;

            PortHolder(View view) {
                super(view);
                chPort = view.findViewById(R.id.ch_port);
                spPort = view.findViewById(R.id.sp_port);
            }
        }

        @Override
        public PortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PortHolder(LayoutInflater.from(AddDeviceActivity.this).inflate(R.layout.lay_port_allocation, parent, false));
        }

        @Override
        public void onBindViewHolder(PortHolder holder, int position) {
            final PortAllocationItem item = alPort.get(position);
            // Listeners are detached while a recycled row is refilled, so it cannot write into this item.
            holder.chPort.setOnCheckedChangeListener(null);
            holder.spPort.setOnItemSelectedListener(null);
            holder.chPort.setText(item.getPropertyName() + " (" + item.getPropertyCategory() + ")");
            holder.chPort.setChecked(item.isChecked());
            // Each bind gives the row spinner this item's port list as adapter and tag, then
            // selects its saved port. Without one it stays at --Select--.
            setItems(holder.spPort, item.getAlPortData());
            selectById(holder.spPort, item.getDevicePortSpeciId());
            // The listener writes straight into the item, so ticks survive scrolling and reach
            // portData.
            holder.chPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                }
            });
            holder.spPort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AddDeviceSpinnerItem port = item.getAlPortData().get(position);
                    // Position 0 is --Select-- and clears the choice; the tick check in
                    // onMyButtonClick then stops a ticked row with no port.
                    item.setDevicePortSpeciId(position == 0 ? null : "" + port.getId());
                    item.setSelectedPortName(position == 0 ? null : port.getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return alPort.size();
        }
    }
}
