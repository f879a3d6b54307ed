/*
 * Declares the backend's HTTP calls for Retrofit, grouped as devices, user account, app version,
 * scenes with their actions, rules with their units and actions, and place groups with their
 * rooms. Most calls are form-encoded POSTs whose body carries userId. The two uploads are
 * multipart and put their ids in the query string, while the version check and ExecuteScene are
 * GETs with query parameters. Every method returns Call<Object>, so with the Gson converter that
 * RetrofitClient installs, a reply arrives as generic maps, lists, strings and doubles for the
 * caller to pick apart. Each Call runs once through execute or enqueue and must be cloned to
 * retry.
 */
package hk.com.quavonex.netzhome.Api;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

interface API_Interface {


    //--------------------------------------------------Device--------------------------------------------------//


    //添加設備
    @FormUrlEncoded
    @POST("userdevice/can-pair")
    Call<Object>CheckDeviceUDIDIsPaired(@Field("userId")String userId,
                                        @Field("deviceId")String udid);


    //添加設備 - 確認開始配對
    @FormUrlEncoded
    @POST("smart/user/isPairing")
    Call<Object>ConfirmPairing(@Field("userId")String userId,
                               @Field("deviceId")String udid,
                               @Nullable @Field("clear_other")String clearOther);

    //刪除設備
    @FormUrlEncoded
    @POST("smart/device/delete")
    Call<Object>DeleteMultiDevice(@Field("userId")String userId,
                                  @Nullable @Field("userdevice_ids")String userDevices);

    //刪除設備
    @FormUrlEncoded
    @POST("smart/device/deviceUnbind")
    Call<Object>DeleteDevice(@Field("userId")String userId,
                             @Nullable @Field("deviceId")String deviceId);

    /**
     * UpdateDeviceTitle, UpdateDeviceRoomId, AddSceneToDevice, SetDeviceMode and SetDeviceDST all
     * post to deviceCmd, and they differ only in the form fields they add after userId and
     * deviceId. A null title therefore sends a body with just the two ids.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object>UpdateDeviceTitle(@Field("userId")String userId,
                                  @Field("deviceId")String deviceId,
                                  @Nullable @Field("title")String title);

    /**
     * Here the room id is required, unlike the optional fields of the other deviceCmd calls. Its
     * value is a place group room id, of the kind the place group room calls at the end of this
     * interface list and create.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object>UpdateDeviceRoomId(@Field("userId")String userId,
                                  @Field("deviceId")String deviceId,
                                  @Field("place_group_room_id")String roomId);

    /**
     * Either scene may be null and is then left out of the body, so a call can set scene1 alone,
     * scene2 alone, or both. ViewDevice expands deviceScene1 and deviceScene2, which is how these
     * values are read back.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object>AddSceneToDevice(@Field("userId")String userId,
                                 @Field("deviceId")String deviceId,
                                 @Nullable @Field("scene1")String scene1,
                                 @Nullable @Field("scene2")String scene2);


    //查看裝置狀態
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=subDevicesFeverData,deviceFeverData,deviceScene1,deviceScene2")
    Call<Object>ViewDevice(@Field("userId")String userId,
                           @Field("deviceId")String deviceId);

    //設置裝置模式(LED)
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> SetDeviceMode(@Field("userId") String user_id,
                               @Field("deviceId") String deviceId,
                               @Nullable @Field("is_enabled") String enabled,
                               @Nullable @Field("notice_mode") String mode);


    //設置裝置夜燈模式/日光模式
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> SetDeviceDST(@Field("userId") String user_id,
                              @Field("deviceId") String deviceId,
                              @Nullable @Field("dst") String dstMode);


    //設置設備時區
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object> SetDeviceTimeZone(@Field("userId") String user_id,
                                   @Field("deviceId") String deviceId,
                                   @Nullable @Field("value") String timeZone,
                                   @Field("key") String keyCode,
                                   @Field("saveonly") String saveOnly);

    /**
     * SetWLValue posts the same four form fields to the same path but takes value before key,
     * while this method takes key before value. Since all the parameters are Strings, swapping the
     * arguments compiles silently. Unlike SetDeviceTimeZone, no saveonly field is sent.
     */
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object> SetDeviceSensitivity(@Field("userId") String user_id,
                                      @Field("deviceId") String deviceId,
                                      @Nullable @Field("key") String key,
                                      @Nullable @Field("value") String value);


    //檢查設備時區設置
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=deviceFeverData")
    Call<Object> CheckTimezoneSetting(@Field("userId") String user_id,
                                      @Field("deviceId") String deviceId
                                      );

    //設置溫度上下限值
    @FormUrlEncoded
    @POST("smart/device/set_user_dependent_data")
    Call<Object> SetDeviceTempertureBound(@Field("userId") String user_id,
                                          @Field("deviceId") String deviceId,
                                          @Field("saveonly") String saveOnly,
                                          @Nullable @Field("value") String value,
                                          @Field("key") String key,
                                          @Field("type") String type);

    //設定提示音關閉時間
    @FormUrlEncoded
    @POST("smart/device/set_not_in_alert")
    Call<Object> SetDeviceScheduler(@Field("userId") String user_id,
                                    @Field("deviceId") String deviceId,
                                    @Nullable @Field("not_in_alert") String times);

    //讀取溫度上下限值
    @FormUrlEncoded
    @POST("smart/device/get_user_dependent_data")
    Call<Object> GetDeviceTempertureBound(@Field("userId") String user_id,
                                          @Field("deviceId") String deviceId,
                                          @Field("type") String type);


    //查看設備歷史記錄
    @FormUrlEncoded
    @POST("smart/device/deviceHist")
    Call<Object> ListDeviceHistory(@Field("deviceId") String deviceId);


    //調控設備
    @FormUrlEncoded
    @POST("smart/device/setlocalalarm")
    Call<Object> SetLocalAlarm(@Field("userId") String user_id,
                               @Field("deviceId") String device_id,
                               @Nullable @Field("localalarm") String value);

    //調控設備 - 水浸及低温傳感器專用
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object> SetWLValue(@Field("userId") String user_id,
                               @Field("deviceId") String device_id,
                               @Nullable @Field("value") String value,
                                @Nullable @Field("key") String code);

    //設置燈光顏色 (RGB)
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object> SetWLColor(@Field("userId") String user_id,
                            @Field("deviceId") String device_id,
                            @Field("color_r") String r,
                            @Field("color_g") String g,
                            @Field("color_b") String b);

    //讀取設備溫度
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=deviceFeverData")
    Call<Object> GetDeviceTemperature(@Field("userId") String user_id,
                               @Field("deviceId") String device_id);


    //---------Water Heater------//
    @FormUrlEncoded
    @POST("smart/device/setcontrol")
    Call<Object> WPSetControl(@Field("userId") String user_id,
                               @Field("deviceId") String device_id,
                              @Field("subId") String subId,
                               @Nullable @Field("control") String onOff);


    //-----Water Heater ------//
    @FormUrlEncoded
    @POST("smart/device/getcurrentreadings")
    Call<Object> GetWPCurrentHistory(@Field("userId") String user_id,
                              @Field("deviceId") String device_id,
                              @Field("subId") String subId);

    /**
     * WPSetTimer, WPSetControl and GetWPCurrentHistory address a unit by deviceId plus subId, and
     * both ids are always sent. The timers value goes through as one string, and a null value
     * leaves only the three ids in the body.
     */
    @FormUrlEncoded
    @POST("smart/device/settimers")
    Call<Object> WPSetTimer(@Field("userId") String user_id,
                              @Field("deviceId") String device_id,
                              @Field("subId") String subId,
                              @Nullable @Field("timers") String timers);

    //列出設備
    @FormUrlEncoded
    @POST("smart/device/deviceList")
    Call<Object>ListDevice(@Field("userId")String userId);


    //移動設備順序(Ordering)
    @FormUrlEncoded
    @POST("smart/device/deviceSeq")
    Call<Object>UpdateDeviceOrdering(@Field("userId")String userId,
                                     @Nullable @Field("deviceId")String deviceId);

    //全部設備關開
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=POWER")
    Call<Object>MultiControl_Power(@Field("userId")String userId,
                                   @Nullable @Field("userdevice_ids")String deviceIds,
                                   @Nullable @Field("value")String value);


    //全部設備聲/燈/全開調控
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=NOTIFICATION")
    Call<Object>MultiControl_Mode(@Field("userId")String userId,
                                   @Nullable @Field("userdevice_ids")String deviceIds,
                                   @Nullable @Field("value")String value);


    //全部設備顏色調控
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR")
    Call<Object>MultiControl_Light_Color(@Field("userId")String userId,
                                  @Nullable @Field("userdevice_ids")String deviceIds,
                                  @Nullable @Field("value")String value);

    //全部設備顏色調控 (RGB / 亮度 / 色溫)
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR")
    Call<Object>MultiControl_Light_Color_Values(@Field("userId")String userId,
                                  @Nullable @Field("userdevice_ids")String deviceIds,
                                  @Nullable @Field("color_r")String r,
                                  @Nullable @Field("color_g")String g,
                                  @Nullable @Field("color_b")String b,
                                  @Nullable @Field("color_brightness")String brightness,
                                  @Nullable @Field("color_kelvin")String kelvin);

    //分享設備
    @FormUrlEncoded
    @POST("smart/share/shareDevice")
    Call<Object>ShareDevice(@Field("userId")String userId,
                            @Field("deviceId")String deviceId,
                            @Field("email")String email,
                            @Field("appId")String appId);

    //檢視分赏
    @FormUrlEncoded
    @POST("smart/share/getShare")
    Call<Object>GetReceivedDevices(@Field("userId")String userId);


    //允許收取分賞
    @FormUrlEncoded
    @POST("smart/share/acceptShare")
    Call<Object>AcceptDevice(@Field("userId")String userId,
                             @Nullable @Field("accept")String accept);


    //拒絕分賞
    @FormUrlEncoded
    @POST("smart/share/acceptShare")
    Call<Object>RejectDevice(@Field("userId")String userId,
                             @Nullable @Field("reject")String reject);



    //更新全部設備是否有改變
    @FormUrlEncoded
    @POST("smart/device/resetChange")
    Call<Object>UpdateAllDevicesChange(@Field("userId")String userId);



    //---------------------------------------------User-----------------------------------------------//

    //登入
    @FormUrlEncoded
    @POST("smart/user/login")
    Call<Object> Login(@Field("username") String username,
                             @Field("password") String password,
                             @Nullable @Field("token") String token,
                             @Field("appId") String appId,
                             @Field("operation_type") String type,
                             @Field("api_key_index") String api_key_index,
                             @Field("platform") String platform);

    //登出
    @FormUrlEncoded
    @POST("smart/user/logout")
    Call<Object> Logout(@Field("userId") String userId,
                       @Field("token") String pushToken);


    /**
     * This posts to the same smart/user/update path as SetUserNickName and uploadProfilePic, but
     * it sends nothing except userId. The reply is whatever that path returns for a body with no
     * fields to change.
     */
    @FormUrlEncoded
    @POST("smart/user/update")
    Call<Object> GetUserInformation(@Field("userId") String userId);


    //變更用戶暱稱
    @FormUrlEncoded
    @POST("smart/user/update")
    Call<Object> SetUserNickName(@Field("userId") String userId,
                                 @Nullable @Field("nickname") String nickname);

    //讀取用戶提示模式
    @FormUrlEncoded
    @POST("smart/user/getAlertMode")
    Call<Object> GetUserMode(@Field("userId") String userId);

    //設置用戶提示模式
    @FormUrlEncoded
    @POST("smart/user/setAlertMode")
    Call<Object> UpdateUserMode(@Field("userId") String userId,
                                @Field("mode") String mode);

    //更新推送Token
    @FormUrlEncoded
    @POST("smart/user/updateToken")
    Call<Object> UpdateUserToken(@Field("userId") String userId,
                                 @Field("platform") String platform,
                                 @Nullable @Field("old_token") String oldToken,
                                 @Nullable @Field("new_token") String newToken);

    //上傳圖片
    @Multipart
    @POST("smart/user/picUpload")
    Call<Object> uploadImage(@Query("userId") String userId,
                             @Query("deviceId") String deviceId,
                             @Part MultipartBody.Part part);

    //上傳頭像
    @Multipart
    @POST("smart/user/update")
    Call<Object> uploadProfilePic(@Query("userId") String userId,
                               @Part MultipartBody.Part part);

    //更改密碼
    @FormUrlEncoded
    @POST("smart/user/setPwd")
    Call<Object> ChangeUserPassword(@Field("userId") String userId,
                                    @Field("oldpwd") String oldPassword,
                                    @Field("newpwd") String newPassword);


    //重寄確認郵件
    @FormUrlEncoded
    @POST("smart/user/resendActivation")
    Call<Object> ResendActivationEmail(@Field("appId") String appId,
                                       @Field("email") String email);

    //忘記密碼
    @FormUrlEncoded
    @POST("smart/user/resetpwd")
    Call<Object> ResetUserPassword(@Query("lang") @Nullable String lang,
                                   @Field("appId") String appId,
                                   @Field("username") String email);


    //Multi Camera Special Setting
    //Special Share
    @FormUrlEncoded
    @POST("smart/device/special-share")
    Call<Object>ShareCameraWithTarget(@Field("userId")String userId,
                                      @Nullable @Field("target_username")String target,
                                      @Nullable @Field("userdevice_ids")String ids,
                                @Field("api_key")String key);

    //special delete
    @FormUrlEncoded
    @POST("smart/device/special-delete")
    Call<Object>DeleteCameraWithTarget(@Field("userId")String userId,
                                      @Nullable @Field("target_username")String target,
                                      @Nullable @Field("userdevice_ids")String ids,
                                       @Field("api_key")String key);


    //is-activated
    @FormUrlEncoded
    @POST("smart/device/is_activated")
    Call<Object>CheckCameraUDIDValid(@Field("userId")String userId,
                                     @Field("deviceId")String deviceId,
                                 @Field("mac_address")String macAddress,
                                 @Field("api_key")String key);


    //check
    @FormUrlEncoded
    @POST("smart/device/check")
    Call<Object>CheckCameraListValid(@Field("userId")String userId,
                                     @Field("mac_addresses[]")ArrayList<String> macAddresses,
                                     @Field("api_key")String key);

    //---------------------------------------------Other-----------------------------------------------//

    //取得Minimum Version
    @GET("user/app-versions")
    Call<Object>checkAppMinimumVersion(@Query("appId")String appId);


    //---------------------------------------------Scene-----------------------------------------------//

    //建立場景
    @FormUrlEncoded
    @POST("scene/create")
    Call<Object>CreateScene(@Field("userId")String userId,
                            @Nullable @Field("icon")String icon,
                            @Nullable @Field("name")String name);

    //刪除場景
    @FormUrlEncoded
    @POST("scene/delete")
    Call<Object>DeleteScene(@Field("userId")String userId,
                            @Nullable @Field("ids[]")ArrayList<String>ids);

    //編輯場景名稱及Icon
    @FormUrlEncoded
    @POST("scene/update")
    Call<Object>UpdateScene(@Field("userId")String userId,
                            @Field("id")String sceneId,
                            @Nullable @Field("name")String name,
                            @Nullable @Field("icon")String icon);

    //運行場景
    @GET("scene/execute")
    Call<Object>ExecuteScene(@Query("userId")String userId,
                             @Query("id")String sceneId);

    //查看場景完整資料
    @FormUrlEncoded
    @POST("scene/view?expand=sceneActions")
    Call<Object>ViewScene(@Field("userId")String userId,
                          @Field("id")String id);

    //更新場景Ordering
    @FormUrlEncoded
    @POST("user/reorder-items?type=SCENE")
    Call<Object>UpdateSceneOrder(@Field("userId")String userId,
                                 @Nullable @Field("items[]")ArrayList<String>ids);

    //列出場景
    @FormUrlEncoded
    @POST("scene/list")
    Call<Object>ListScene(@Field("userId")String userId);


    //-------Scene Action----------//

    //建立場景行為
    @FormUrlEncoded
    @POST("scene-action/create")
    Call<Object>CreateSceneAction(@Field("userId")String userId,
                                  @Field("scene_id")String scene_id,
                                  @Field("user_device_id")String user_device_id,
                                  @Nullable @Field("actions")String actions);

    //修改場景行為
    @FormUrlEncoded
    @POST("scene-action/update")
    Call<Object>UpdateSceneAction(@Field("userId")String userId,
                                  @Field("scene_id")String scene_id,
                                  @Field("id")String scene_action_id,
                                  @Nullable @Field("actions")String actions);

    //刪除場景行為
    @FormUrlEncoded
    @POST("scene-action/delete")
    Call<Object>DeleteSceneAction(@Field("userId")String userId,
                                  @Field("scene_id")String scene_id,
                                  @Field("id")String id);



    //----------------------------------------------Rule---------------------------------------------//


    //新增規則
    @FormUrlEncoded
    @POST("rule/create")
    Call<Object>CreateRule(@Field("name")String name,
                           @Field("userId")String userId);

    //更新規則資料
    @FormUrlEncoded
    @POST("rule/update")
    Call<Object>UpdateRule(@Field("userId")String userId,
                           @Field("id")String id,
                           @Nullable @Field("name")String name,
                           @Nullable @Field("is_enabled")String is_enabled,
                           @Nullable @Field("effective_time")String effective_time);

    //刪除規則
    @FormUrlEncoded
    @POST("rule/delete")
    Call<Object>DeleteRule(@Field("userId")String userId,
                           @Nullable @Field("id")String id);

    //多選刪除
    @FormUrlEncoded
    @POST("rule/delete")
    Call<Object>DeleteRules(@Field("userId")String userId,
                           @Nullable @Field("id[]")ArrayList<String> ids);

    //檢視規則完整資料
    @FormUrlEncoded
    @POST("rule/view?expand=allRuleUnits,allRuleActions")
    Call<Object>ViewRule(@Field("userId")String userId,
                         @Field("id")String id);

    //列出規則
    @FormUrlEncoded
    @POST("rule/list?expand=allRuleActionsUserDeviceID,allRuleUnitsUserDeviceID")
    Call<Object>ListRule(@Field("userId")String userId);

    //-------Rule Unit-----//
    @FormUrlEncoded
    @POST("ruleunit/create")
    Call<Object>CreateRuleUnit(@Field("userId")String userId,
                           @Field("rule_id")String ruleId,
                           @Field("user_device_id")String user_device_id,
                           @Nullable @Field("unit_key")String unit_key,
                           @Nullable @Field("F_INTERNAL_TRIGGER_ABOVE")String trigger_above,
                           @Nullable @Field("F_INTERNAL_TRIGGER_BELOW")String trigger_below);

    /**
     * The fields match CreateRuleUnit, with the id of an existing unit added. Both trigger
     * thresholds are nullable, so a call can send only the upper bound, only the lower bound, or
     * neither. Their form names are the upper-case keys exactly as written in the annotations.
     */
    @FormUrlEncoded
    @POST("ruleunit/update")
    Call<Object>UpdateRuleUnit(@Field("userId")String userId,
                           @Field("id")String id,
                           @Field("rule_id")String ruleId,
                           @Field("user_device_id")String user_device_id,
                           @Nullable @Field("unit_key")String unit_key,
                           @Nullable @Field("F_INTERNAL_TRIGGER_ABOVE")String trigger_above,
                           @Nullable @Field("F_INTERNAL_TRIGGER_BELOW")String trigger_below);


    /**
     * A rule unit is named by both its own id and its rule_id, and both are required.
     * DeleteRuleAction follows the same id-then-rule_id argument order, while DeleteSceneAction
     * uses scene_id and puts it before id.
     */
    @FormUrlEncoded
    @POST("ruleunit/delete")
    Call<Object>DeleteRuleUnit(@Field("userId")String userId,
                           @Field("id")String id,
                           @Field("rule_id")String ruleId);



    //-------Rule Action-----//

    @FormUrlEncoded
    @POST("rule-action/create")
    Call<Object>CreateRuleAction(@Field("userId")String userId,
                               @Field("rule_id")String ruleId,
                               @Field("user_device_id")String user_device_id,
                               @Nullable @Field("actions")String actions);

    /**
     * The argument order here is ruleId then id, the reverse of DeleteRuleAction and
     * DeleteRuleUnit. Both are plain Strings, so mixing them up is not caught at compile time. A
     * null actions string sends only the three ids.
     */
    @FormUrlEncoded
    @POST("rule-action/update")
    Call<Object>UpdateRuleAction(@Field("userId")String userId,
                               @Field("rule_id")String ruleId,
                               @Field("id")String id,
                               @Nullable @Field("actions")String actions);

    /**
     * This takes id before ruleId, matching DeleteRuleUnit but not UpdateRuleAction just above.
     */
    @FormUrlEncoded
    @POST("rule-action/delete")
    Call<Object>DeleteRuleAction(@Field("userId")String userId,
                               @Field("id")String id,
                               @Field("rule_id")String ruleId);



    //--------------------------------------------------Place Group--------------------------------------------------//
    @FormUrlEncoded
    @POST("smart/place_group/list")
    Call<Object>ListPlaceGroup(@Field("userId")String userId);

    /**
     * The expand query stays part of the path string, so it travels in the URL while userId and id
     * go in the form body.
     */
    @FormUrlEncoded
    @POST("smart/place_group/view?expand=thumbnail")
    Call<Object>ViewPlaceGroup(@Field("userId")String userId,
                               @Field("id")String id);

    /**
     * No id is sent, and both name and thumbnail may be null, so the minimal body is userId alone.
     * The thumbnail travels as a plain string field rather than a multipart upload.
     */
    @FormUrlEncoded
    @POST("smart/place_group/add")
    Call<Object>AddPlaceGroup(@Field("userId")String userId,
                              @Nullable @Field("name")String name,
                              @Nullable @Field("thumbnail")String thumbnail);

    /**
     * This takes the same fields as AddPlaceGroup plus the group id, and it adds the same
     * thumbnail expand as ViewPlaceGroup. A null name or thumbnail is left out of the body.
     */
    @FormUrlEncoded
    @POST("smart/place_group/update?expand=thumbnail")
    Call<Object>UpdatePlaceGroup(@Field("userId")String userId,
                                 @Field("id")String id,
                                 @Nullable @Field("name")String name,
                                 @Nullable @Field("thumbnail")String thumbnail);

    /**
     * This takes a single group id as a plain id field, whereas DeletePlaceGroupRoom takes a list
     * sent as repeated id[] pairs.
     */
    @FormUrlEncoded
    @POST("smart/place_group/delete")
    Call<Object>DeletePlaceGroup(@Field("userId")String userId,
                                 @Nullable @Field("id")String id);


    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than appending
     * it to the base URL's path. The result matches the other reorder calls only while the base
     * URL has no path of its own. Each list element becomes one items[] pair in list order.
     */
    @FormUrlEncoded
    @POST("/user/reorder-items?type=PLACEGROUP")
    Call<Object>UpdatePlaceGroupOrder(@Field("userId")String userId,
                                     @Field("items[]")ArrayList<String> ids);


    //--------------------------------------------------Place Group Room--------------------------------------------------//
    @FormUrlEncoded
    @POST("smart/place_group_room/list")
    Call<Object>ListPlaceGroupRoom(@Field("userId")String userId,
                                   @Field("place_group_id")String groupId);

    /**
     * Viewing a room needs both the room id and its place_group_id, and both are always sent.
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/view?expand=thumbnail")
    Call<Object>ViewPlaceGroupRoom(@Field("userId")String userId,
                                   @Field("id")String id,
                                   @Field("place_group_id")String groupId);

    /**
     * Name and type are required, while thumbnail and notification_mode may be null and are then
     * left out. The place_group_id is required, so a room is always created under an existing
     * group.
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/add?expand=thumnbail")
    Call<Object>AddPlaceGroupRoom(@Field("userId")String userId,
                                  @Field("place_group_id")String groupId,
                                  @Field("name")String name,
                                  @Field("type")String type,
                                  @Nullable @Field("thumbnail")String thumbnail,
                                  @Nullable @Field("notification_mode")String mode);



    /**
     * Besides the required id and place_group_id, every editable field is nullable. A call
     * therefore changes any subset of name, type, thumbnail and notification mode, and fields
     * passed as null are not sent at all.
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/update?expand=thumnbail")
    Call<Object>UpdatePlaceGroupRoom(@Field("userId")String userId,
                                     @Field("id")String id,
                                     @Field("place_group_id")String groupId,
                                     @Nullable @Field("name")String name,
                                     @Nullable @Field("type")String type,
                                     @Nullable @Field("thumbnail")String thumbnail,
                                     @Nullable @Field("notification_mode")String mode);


    /**
     * Unlike UpdateSceneOrder, this sends an id field next to the items[] list. Each list element
     * becomes one items[] pair in list order.
     */
    @FormUrlEncoded
    @POST("user/reorder-items?type=PLACEGROUPROOM")
    Call<Object>UpdatePlaceGroupRoomOrder(@Field("userId")String userId,
                                     @Field("id")String id,
                                     @Field("items[]")ArrayList<String> ids);


    /**
     * The room ids go out as repeated id[] pairs. A null or empty list sends only userId and
     * place_group_id.
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/delete")
    Call<Object>DeletePlaceGroupRoom(@Field("userId")String userId,
                                     @Field("place_group_id")String groupId,
                                     @Nullable @Field("id[]")ArrayList<String> ids);

}
