/*
 * Declares the Retrofit client for the backend, in which every call is a form-encoded POST to the
 * same relative path, mobileservice, with a method field as the first parameter, so requests
 * differ only in their field values. Retrofit builds the implementation, and each Call is sent
 * only when execute() or enqueue() runs and can be sent once. getKMSummary returns an RxJava
 * Observable instead. The base URL, converter and call adapters come from the Retrofit instance,
 * so parsing into ApiResult and ApiResponse depends on how that instance is configured.
 */
package com.taltator.mapmygen.vts.remote;

import com.taltator.mapmygen.vts.model.DistanceSummaryItem;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VtsService {

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> doLogin(@Field("method") String method,
                                             @Field("UserName") String UserName,
                                             @Field("Password") String Password,
                                             @Field("FCMKEY") String FCMKEY,
                                             @Field("MobileIMEI") String MobileIMEI,
                                             @Field("version") String version,
                                             @Field("package") String packageName,
                                             @Field("devicetype") String DeviceType,
                                             @Field("insert_fcm") boolean isInsertFcm,
                                             @Field("islicence") boolean isIsLicense,
                                             @Field("project_id") String project_Id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getActivationKey(@Field("method") String method, @Field("activationkey") String activationKey);

    /**
     * Keys here use snake_case (user_id, old_password) while neighbouring calls use UserId or
     * userId. The server receives these as distinct names, so each key must match exactly.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> changePassword(@Field("method") String method,
                                   @Field("user_id") String user_id,
                                   @Field("user_name") String user_name,
                                   @Field("old_password") String old_password,
                                   @Field("new_password") String new_password);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getDashboardData(@Field("method") String method, @Field("UserId") String UserId,@Field("status") String Status,@Field("AppName") String AppName);

    /**
     * int arguments are encoded as decimal text, so passing 0 still sends vehicleId=0 rather than
     * dropping the field. Only null object values are omitted.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getTooltipData(@Field("method") String method, @Field("vehicleId") int VehicleId,@Field("userid") int Userid,@Field("AppName") String AppName);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getLiveTrackingData(@Field("method") String method, @Field("UserId") String UserId,@Field("status") String Status,@Field("AppName") String AppName);

    /**
     * fromDate and toDate are plain strings with no date formatting applied here, so the caller
     * must supply the format the server expects.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getPlayBackData(@Field("method") String method, @Field("UserId") String UserId, @Field("vehicleId") int VehicleId,
                                    @Field("fromDate") String FromDate, @Field("toDate") String ToDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getTravelDetailSummary(@Field("method") String method, @Field("userId") String userId, @Field("vehicleId") int vehicleId,
                                           @Field("fromDate") String fromDate, @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getDailyTravelDetail(@Field("method") String method, @Field("userId") String userId, @Field("vehicleId") int VehicleId,
                                         @Field("fromDate") String fromDate, @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getStopPageSummary(@Field("method") String method, @Field("userId") String userId, @Field("fromDate") String fromDate,
                                         @Field("toDate") String toDate, @Field("companyId") String companyId,
                                         @Field("groupId") String groupId, @Field("callFrom") String callFrom);

    /**
     * vehicleId is a String here but an int in the other report calls. On the wire both become the
     * same text, so 42 and "42" both produce vehicleId=42.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getStopPageDetailSummary(@Field("method") String method, @Field("userId") String userId, @Field("vehicleId") String vehivcleId,
                                       @Field("fromDate") String fromDate, @Field("toDate") String toDate);


    /**
     * This is the only Observable return type. It needs an RxJava 2 call adapter registered on
     * Retrofit, and a converter able to build the generic ApiResponse holding a list of
     * DistanceSummaryItem. The request fires on each subscription, so two subscribers send two
     * POSTs. Its group key is GroupId, capitalised, unlike groupId in getStopPageSummary.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Observable<ApiResponse<ArrayList<DistanceSummaryItem>>> getKMSummary(@Field("method") String method, @Field("userId") String userId, @Field("fromDate") String FromDate,
                                              @Field("toDate") String ToDate, @Field("companyId") String CompanyId,
                                              @Field("GroupId") String GroupId, @Field("callFrom") String callFrom);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getUserGroups(@Field("method") String method, @Field("userId") String userId, @Field("resellerId") int resellerId, @Field("projectId") int ProjectId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getVehicleListByUserId(@Field("method") String method, @Field("userId") String userId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getAllVehicle(@Field("method") String method, @Field("user_id") String user_id, @Field("company_id") String company_Id, @Field("group_id") String group_Id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getGeoFence(@Field("method") String method, @Field("UserId") String UserId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> doLogout(@Field("method") String method, @Field("MobileIMEI") String MobileIMEI,@Field("AppName") String AppName);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getAlertsData(@Field("method") String method, @Field("userId") String userId, @Field("fromDate") String fromDate, @Field("toDate") String toDate, @Field("vehicleId") String vehicleId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getVTSTheme(@Field("method") String method, @Field("reseller_id") int reseller_id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getGPSDeviceModel(@Field("method") String method, @Field("reseller_id") int reseller_id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getCompany(@Field("method") String method, @Field("userId") String userId, @Field("reseller_id") String reseller_id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getGroup(@Field("method") String method, @Field("userId") String userId, @Field("companyId") String companyId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getGpsDeviceResellerDeviceModelVehicleModel(@Field("method") String method, @Field("user_id") String userId, @Field("reseller_id") int projectid);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getLocation(@Field("method") String method, @Field("company_id") int company_id);

    /**
     * Submits a whole device record in one request. portdata is a single string field, so any list
     * of port assignments must be serialised by the caller before this call. The int ids are
     * always sent, while any null String among the others is left out.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> setAddDeviceData(@Field("method") String method, @Field("resellerId") int resellerId, @Field("companyId") int companyId, @Field("companyName") String companyName, @Field("branchId") int branchId, @Field("branchName") String branchName,
                                     @Field("UserId") int UserId, @Field("LoginId") String LoginId, @Field("Pwd") String Pwd, @Field("MobileNumber") String MobileNumber, @Field("ThemeId") int ThemeId, @Field("UserGroupId") int UserGroupId,
                                     @Field("VehicleNumber") String VehicleNumber, @Field("VehicleModelId") int VehicleModelId, @Field("SimNumber") String SimNumber, @Field("ImeiNo") String ImeiNo, @Field("DeviceModelId") int DeviceModelId,
                                     @Field("UserName") String UserName, @Field("ExpiryDate") String ExpiryDate
            ,@Field("portdata") String portData);

    /**
     * A generic key and value update, with both the field name and its value sent as text, so one
     * request shape serves any setting.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> addMobileSetting(@Field("method") String method, @Field("userid") String userid, @Field("field") String field, @Field("value") String value);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getRFIDData(@Field("method") String method, @Field("UserId") String UserId, @Field("fromDate") String FromDate, @Field("toDate") String ToDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getCommand(@Field("method") String method, @Field("imeiNo") String ImeiNo);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getPortList(@Field("method") String method, @Field("userid") String UserId);

    /**
     * port_info is one string field, so a structured port list has to be encoded by the caller
     * first.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> addPortList(@Field("method") String method, @Field("userid") String UserId, @Field("port_info") String PortInfo);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getPortSpecification(@Field("method") String method, @Field("device_model_id") String DeviceModelId);

    /**
     * All three ids are ints, so each is always sent, and none can be omitted by passing null.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getUsers(@Field("method") String method, @Field("reseller_id") int reseller_id, @Field("company_id") int company_id, @Field("branch_id") int branch_id);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> getGpsDeviceData(@Field("method") String method, @Field("user_id") String user_id);

    /**
     * Sends the port list under port_data, where setAddDeviceData uses portdata. Ids that are ints
     * in other calls (companyId, deviceModelId, vehicleId) are Strings here, so a null for any of
     * them drops that key from the body.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<ApiResult> editGPSDevice(@Field("method") String method,
                                                   @Field("resellerId") int resellerId,
                                                   @Field("userId")    String userId,
                                                   @Field("gpsDeviceId")  String gpsDeviceId,
                                                   @Field("companyId")    String companyId,
                                                   @Field("locationId") String LocationId,
                                                   @Field("deviceName")   String deviceName,
                                                   @Field("simNumber") String simNumber,
                                                   @Field("imeiNo") String imeiNo,
                                                   @Field("deviceModelId") String deviceModelId,
                                                   @Field("vehicleId") String vehicleId,
                                                   @Field("userName") String userName,
                                                   @Field("port_data") String portData);
}
