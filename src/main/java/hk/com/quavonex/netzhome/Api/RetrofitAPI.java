/*
 * Wraps the app's server requests as static methods that build an API_Interface proxy from one
 * shared Retrofit instance and enqueue each call asynchronously, adding Common.UserID to most
 * requests. Replies are read as a JSON envelope whose resCode decides the outcome: onSuccess of
 * the caller's RetrofitCallback runs only for "200", onFail gets the server's resCode otherwise,
 * and "500" is used for network errors and parse exceptions. Most methods share the callback()
 * handler, which returns the whole envelope as JSON text, while createRule, listRule and viewRule
 * parse their replies themselves. listRule also fills a static rules cache that getRuleById and
 * findRuleById read, so those lookups only find rules after a successful listRule or a setRules
 * call. Nothing in this class sets Common.UserID, so the caller must set it before using the
 * methods that read it.
 */
package hk.com.quavonex.netzhome.Api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.Model.RuleAction;
import hk.com.quavonex.netzhome.Model.RuleUnit;
import hk.com.quavonex.netzhome.Model.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitAPI {

    /**
     * Built on first use by getRetrofit and then reused by every request; each method still makes
     * a fresh API_Interface proxy from it on every call.
     */
    private static Retrofit retrofit;

    /**
     * Keys of the reply envelope; the handlers here read resCode to decide the outcome and resData
     * for the payload.
     */
    public static final String INDEX_CODE = "resCode";
    public static final String INDEX_MSG = "resMessage";
    public static final String INDEX_DATA = "resData";
    /**
     * resCode is compared as a string with equals, so these codes are strings; only "200" counts
     * as success, and "500" is also what onFail receives for network failures and parse
     * exceptions, so a caller cannot tell those apart from a server-sent 500.
     */
    public static final String CODE_SUCCESS = "200";
    public static final String CODE_ERROR_401 = "401";
    public static final String CODE_ERROR_403 = "403";
    public static final String CODE_ERROR_429 = "429";
    public static final String CODE_ERROR_500 = "500";
    public static final String CODE_ERROR_422 = "422";

    /**
     * Static cache of the user's rules, written only by listRule on success and by setRules;
     * createRule, viewRule, the delete and update calls leave it as last listed, and it is null
     * until the first write.
     */
    private static ArrayList<Rule> rules;

    /**
     * Returns the cached list itself, so changes the caller makes to it alter what getRuleById and
     * findRuleById see.
     */
    public static ArrayList<Rule> getRules() {
        return rules;
    }

    /**
     * Linear scan of the cache by id; returns null when the cache is null or no id matches. With
     * rules "3" and "7" cached, asking for "7" returns the second rule and "9" returns null.
     */
    public static Rule getRuleById(String rule_id) {
        if(rules != null) {
            for (Rule r : rules) {
                if(r.getId().equals(rule_id))return r;
            }
        }
        return null;
    }

    /**
     * Replaces the cache with the given list by reference; passing null makes both lookups miss.
     */
    public static void setRules(ArrayList<Rule> _rules) {
        rules = _rules;
    }

    /**
     * Same scan as getRuleById, but a miss returns a newly constructed Rule instead of null, so
     * callers always get an object, with fields left as Rule's constructor sets them.
     */
    public static Rule findRuleById(String id) {
        if(rules != null) {
            for ( Rule r : rules)
                if (r.getId().equals(id))
                    return r;
        }
        return new Rule();
    }

    /**
     * Lazily fetches the shared instance from RetrofitClient the first time any request method
     * runs.
     */
    private static Retrofit getRetrofit(){
        if(retrofit==null) {
            retrofit = RetrofitClient.getRetrofitClient();
        }
        return retrofit;
    }

    /**
     * Creates a rule by name for Common.UserID; unlike the shared handler, success hands back only
     * the resData object, not the whole envelope.
     */
    public static void createRule(String name, final RetrofitCallback<JSONObject> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The call is enqueued, so this method returns at once and the result arrives later in the
        // Callback below.
        apiInterface.CreateRule(name,Common.UserID).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try{
                    Gson gson = new Gson();
                    // The body is typed as Object, so Gson turns it back into JSON text for
                    // org.json to read; a null body becomes the text "null", which the JSONObject
                    // constructor rejects, landing in the catch below.
                    String json = gson.toJson(response.body());
                    JSONObject jsonObject = new JSONObject(json);
                    // This handler does not check isSuccessful; only the resCode string decides,
                    // and a "200" reply whose resData is not an object makes getJSONObject throw,
                    // giving "500".
                    switch(jsonObject.getString(INDEX_CODE)){
                        case CODE_SUCCESS:
                                retrofitCallback.onSuccess(jsonObject.getJSONObject(INDEX_DATA));
                            break;
                        default:
                            retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                    }
                }catch (Exception e){
                    // Any parse error or missing key ends here and reaches the caller as "500".
                    retrofitCallback.onFail(CODE_ERROR_500);
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures and reply bodies the converter cannot read arrive here
                // without a resCode and are reported as "500".
                retrofitCallback.onFail(CODE_ERROR_500);
            }
        });
    }

    /**
     * Fetches all rules of Common.UserID, maps resData to Rule objects and caches them before
     * calling onSuccess.
     */
    public static void listRule(final RetrofitCallback<ArrayList<Rule>> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListRule(Common.UserID).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Log.v("listRule",response.raw().toString());
                    // response.body() is null for a non-2xx reply, so this call throws and such
                    // replies end in the catch with "500" before the isSuccessful check below is
                    // reached.
                    Log.v("listRule",response.body().toString());

                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    JSONObject jsonObject = new JSONObject(json);

                    if(response.isSuccessful()){
                        if (jsonObject.getString(INDEX_CODE).equals(CODE_SUCCESS)) {
                            ArrayList<Rule> rs=new ArrayList<>();
                            // On Android, JSONObject.getString converts the resData array into its
                            // JSON text, which Gson maps to a list of Rule through the TypeToken.
                            rs= gson.fromJson(
                                    jsonObject.getString(INDEX_DATA), new TypeToken<ArrayList<Rule>>() {
                                    }.getType());

                            // The cache is replaced before onSuccess, so getRuleById inside the
                            // callback already sees the new list; an empty resData array caches an
                            // empty list.
                            setRules(rs);
                            retrofitCallback.onSuccess(rs);

                        }else{
                            retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                        }
                    }else {
                        retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    retrofitCallback.onFail(CODE_ERROR_500);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // String.valueOf keeps Log.v from receiving a null message when the throwable has
                // none.
                Log.v("listRule",String.valueOf(t.getMessage()));
                retrofitCallback.onFail(CODE_ERROR_500);
            }
        });
    }

    public static void deleteRules(ArrayList<String> rule_ids, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The id list is handed over as is; an empty list still sends a request.
        apiInterface.DeleteRules(Common.UserID,rule_ids).enqueue(callback(retrofitCallback));
    }

    public static void deleteRule(String rule_id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeleteRule(Common.UserID,rule_id).enqueue(callback(retrofitCallback));
    }

    /**
     * Loads one rule with its units and actions; the Rule is built by hand from resData and is not
     * written into the rules cache.
     */
    public static void viewRule(String rule_id, final RetrofitCallback<Rule> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ViewRule(Common.UserID,rule_id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try{
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    JSONObject jsonObject = new JSONObject(json);
                    Log.v("viewRule",jsonObject.toString());
                    if(response.isSuccessful()){
                        if (jsonObject.getString(INDEX_CODE).equals(CODE_SUCCESS)) {

                            JSONObject item = jsonObject.getJSONObject(INDEX_DATA);
                            Rule r = new Rule();
                            // On Android getString also accepts a numeric id or name and converts
                            // it to text; a missing key throws and the caller gets "500".
                            r.setId(item.getString("id"));
                            r.setName(item.getString("name"));
                            // getBoolean accepts JSON booleans and, on Android, the strings "true"
                            // and "false"; any other value throws.
                            r.setEnabled(item.getBoolean("is_enabled"));
                            // isNull is true both for an absent key and for JSON null, so
                            // effective_time keeps the Rule default in either case instead of
                            // throwing.
                            if(!item.isNull("effective_time")) r.setEffective_time(item.getString("effective_time"));

                            ArrayList<RuleAction> ruleActions = new ArrayList<>();
                            // Both nested arrays are read as text and mapped with Gson through
                            // TypeTokens, as in listRule, so each element becomes a RuleAction or
                            // RuleUnit; a missing key throws and reaches the caller as "500".
                            ruleActions= gson.fromJson(
                                    item.getString("allRuleActions") , new TypeToken<ArrayList<RuleAction>>() {
                                    }.getType());
                            r.setRuleActions(ruleActions);
                            Log.v("RuleActions", ruleActions.toString());

                            ArrayList<RuleUnit> ruleUnits = new ArrayList<>();
                            ruleUnits= gson.fromJson(
                                    item.getString("allRuleUnits"), new TypeToken<ArrayList<RuleUnit>>() {
                                    }.getType());
                            r.setRuleUnits(ruleUnits);
                            Log.v("RuleUnits", ruleUnits.toString());


                            // The caller gets this freshly built Rule, while getRuleById keeps
                            // returning the copy from the last listRule, which can differ from it.
                            retrofitCallback.onSuccess(r);

                        }else{
                            retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                        }
                    }else {
                        retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    retrofitCallback.onFail(CODE_ERROR_500);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                retrofitCallback.onFail(CODE_ERROR_500);
            }
        });
    }

    /**
     * The enabled flag and effective_time are passed as strings unchanged; the rules cache is not
     * updated.
     */
    public static void updateRule(String id, String name,String isEnable, String effective_time, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);

        apiInterface.UpdateRule(Common.UserID,id,name,isEnable,effective_time).enqueue(callback(retrofitCallback));
    }

    /**
     * Adds a rule unit for one device and key, with trigger_above and trigger_below passed through
     * as strings.
     */
    public static void createRuleUnit(String rule_id,String user_device_id,String unit_key,String trigger_above, String trigger_below, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);

        apiInterface.CreateRuleUnit(Common.UserID,rule_id,user_device_id,unit_key,trigger_above,trigger_below).enqueue(callback(retrofitCallback));
    }

    public static void deleteRuleUnit(String rule_unit_id,String rule_id,  final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeleteRuleUnit(Common.UserID,rule_unit_id,rule_id).enqueue(callback(retrofitCallback));
    }

    public static void updateRuleUnit(String rule_unit_id,String rule_id, String user_device_id,String unit_key, String trigger_above, String trigger_below ,  final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateRuleUnit(Common.UserID,rule_unit_id,rule_id,user_device_id,unit_key,trigger_above,trigger_below).enqueue(callback(retrofitCallback));
    }

    public static void createRuleAction(String rule_id,String user_device_id,String actions , final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.CreateRuleAction(Common.UserID,rule_id,user_device_id,actions).enqueue(callback(retrofitCallback));

    }

    public static void updateRuleAction(String rule_id,String rule_action_id,String actions , final RetrofitCallback<String> retrofitCallback){
        // Log.v throws on a null message, so all three arguments must be non-null before the
        // request is even built.
        Log.v("rule_id",rule_id);
        Log.v("rule_action_id",rule_action_id);
        Log.v("actions",actions);
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateRuleAction(Common.UserID,rule_id,rule_action_id,actions).enqueue(callback(retrofitCallback));

    }



    // Delete Rule Action
    public static void deleteRuleAction(String rule_id,String rule_action_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The action id goes ahead of the rule id in this call, the reverse of this method's
        // parameter order, matching the unit id before rule id order of deleteRuleUnit.
        apiInterface.DeleteRuleAction(Common.UserID,rule_action_id,rule_id).enqueue(callback(retrofitCallback));
    }



    /**
     * Sends the old and new password for Common.UserID; a rejected change reaches the caller as
     * onFail with the server's resCode.
     */
    public static void changeUserPassword(String oldpwd, String newpwd, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ChangeUserPassword(Common.UserID,oldpwd,newpwd).enqueue(callback(retrofitCallback));

    }


    /**
     * Sends no user id, only the language, Common.AppID and the username, so it does not depend on
     * Common.UserID being set.
     */
    public static void resetUserPassword(String username,String lang,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ResetUserPassword(lang, Common.AppID,username).enqueue(callback(retrofitCallback));
    }

    public static void login(String username,String password,String fcmToken, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Sends the credentials and push token with app settings from Common plus the literal "A";
        // success returns the raw envelope string, and nothing here stores a user id from it.
        apiInterface.Login(username,password,fcmToken,Common.AppID , Common.operation_type, Common.api_key_index ,"A" ).enqueue(callback(retrofitCallback));
    }

    /**
     * Takes the user id as a parameter instead of reading Common.UserID, as listDevice and
     * setLocalAlarm also do.
     */
    public static void logout(String userId,String deviceToken,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.Logout(userId,deviceToken).enqueue(callback(retrofitCallback));
    }

    public static void getUserInformation(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetUserInformation(Common.UserID).enqueue(callback(retrofitCallback));
    }

    public static void updateAllDevicesChange(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateAllDevicesChange(Common.UserID).enqueue(callback(retrofitCallback));
    }

    public static void setUserNickName(String nick_name,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetUserNickName(Common.UserID,nick_name).enqueue(callback(retrofitCallback));
    }


    /**
     * Only Common.AppID is sent; the reply comes back unparsed in the envelope string.
     */
    public static void checkAppMinimumVersion(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.checkAppMinimumVersion(Common.AppID).enqueue(callback(retrofitCallback));
    }



    /**
     * Unlike most device calls, the user id comes from the caller rather than from Common.UserID.
     */
    public static void listDevice(String userId,final RetrofitCallback<String> retrofitCallback){

        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListDevice(userId).enqueue(callback(retrofitCallback));
    }

    public static void setLocalAlarm(String userId, String deviceId, String localAlarm,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetLocalAlarm(userId,deviceId,localAlarm).enqueue(callback(retrofitCallback));
    }

    public static void viewDevice(String device_id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ViewDevice(Common.UserID,device_id).enqueue(callback(retrofitCallback));
    }

    public static void deleteDevice(String device_id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeleteDevice(Common.UserID,device_id).enqueue(callback(retrofitCallback));
    }

    public static void deleteMultiDevice(String user_device_ids,  final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The ids arrive as one string already joined by the caller, unlike the list taken by
        // deleteRules and deleteScene.
        apiInterface.DeleteMultiDevice(Common.UserID,user_device_ids).enqueue(callback(retrofitCallback));
    }

    public static void updateUserToken(String token,String deviceToken,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Sends the new token pair with the literal "A", the same literal login sends.
        apiInterface.UpdateUserToken(Common.UserID,"A",token,deviceToken).enqueue(callback(retrofitCallback));
    }

    public static void resendActivationEmail(String username,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Identifies the account by Common.AppID and username, so Common.UserID is not needed.
        apiInterface.ResendActivationEmail(Common.AppID,username).enqueue(callback(retrofitCallback));
    }

    public static void updateUserMode(String mode,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateUserMode(Common.UserID,mode).enqueue(callback(retrofitCallback));
    }

    public static void getUserMode(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetUserMode(Common.UserID).enqueue(callback(retrofitCallback));
    }


    public static void setDeviceMode(String user_device_id,String is_on_mode,String mode,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetDeviceMode(Common.UserID,user_device_id,is_on_mode,mode).enqueue(callback(retrofitCallback));
    }

    // WP control
    public static void wpSetControl(String device_id,String sub_id, String param,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.WPSetControl(Common.UserID,device_id,sub_id,param).enqueue(callback(retrofitCallback));
    }

    // configure WP timer
    public static void wpSetTimer(String device_id,String sub_id, String timer,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.WPSetTimer(Common.UserID,device_id,sub_id,timer).enqueue(callback(retrofitCallback));
    }

    // confirm device pairing
    public static void confirmPairing(String device_id,boolean to_clear_other_user_list, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The boolean is sent as "1" or "0"; for example true becomes "1".
        apiInterface.ConfirmPairing(Common.UserID,device_id,to_clear_other_user_list?"1":"0").enqueue(callback(retrofitCallback));
    }

    //get device temperature
    public static void getDeviceTemperture(String device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetDeviceTemperature(Common.UserID,device_id).enqueue(callback(retrofitCallback));
    }

    // set device temperature bound
    public static void setDeviceTempertureBound(String device_id,String value,String key,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The "1" and "F_ALERT_USERS" arguments are fixed; getDeviceTempertureBound sends the same
        // "F_ALERT_USERS" value, so setting and reading use one key.
        apiInterface.SetDeviceTempertureBound(Common.UserID,device_id,"1",value,key,"F_ALERT_USERS").enqueue(callback(retrofitCallback));
    }

    // get device temperture bound
    public static void getDeviceTempertureBound(String device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetDeviceTempertureBound(Common.UserID,device_id,"F_ALERT_USERS").enqueue(callback(retrofitCallback));
    }

    // set device scheduler
    public static void setDeviceScheduler(String device_id, String timer,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetDeviceScheduler(Common.UserID,device_id,timer).enqueue(callback(retrofitCallback));
    }

    // set device time zone ID
    public static void setDeviceTimeZone(String device_id,String id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Sends the zone id with the fixed pair "timezone" and "1".
        apiInterface.SetDeviceTimeZone(Common.UserID,device_id,id,"timezone","1").enqueue(callback(retrofitCallback));
    }

    public static void getWPCurrentHistory(String device_id,String sub_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetWPCurrentHistory(Common.UserID,device_id,sub_id).enqueue(callback(retrofitCallback));
    }


    public static void checkTimezoneSetting(String device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.CheckTimezoneSetting(Common.UserID,device_id).enqueue(callback(retrofitCallback));
    }

    public static void setWLValue(String user_device_id, String value,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // setWLValue, setWLBrightnessValue and setWLColorTemp share one endpoint and differ only
        // in the last argument: "N" here, "color_brightness" or "color_kelvin" there, so
        // setWLBrightnessValue with level "80" sends "80" with "color_brightness".
        apiInterface.SetWLValue(Common.UserID,user_device_id,value,"N").enqueue(callback(retrofitCallback));
    }

    // light colour: R, G, B (0-255), brightness (1-100) and colour temperature (Kelvin)
    public static void setWLColor(String device_id, String r, String g, String b, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetWLColor(Common.UserID,device_id,r,g,b).enqueue(callback(retrofitCallback));
    }

    public static void setWLBrightnessValue(String device_id, String level, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetWLValue(Common.UserID,device_id,level,"color_brightness").enqueue(callback(retrofitCallback));
    }

    public static void setWLColorTemp(String device_id, String kelvin, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetWLValue(Common.UserID,device_id,kelvin,"color_kelvin").enqueue(callback(retrofitCallback));
    }

    public static void updateDeviceTitle(String device_id,String title,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateDeviceTitle(Common.UserID,device_id,title).enqueue(callback(retrofitCallback));
    }

    public static void updateDeviceRoomId(String device_id,String room_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateDeviceRoomId(Common.UserID,device_id,room_id).enqueue(callback(retrofitCallback));
    }

    public static void setDeviceDST(String device_id,String dst,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.SetDeviceDST(Common.UserID,device_id,dst).enqueue(callback(retrofitCallback));
    }

    public static void setDeviceSensitivity(String device_id,String level,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The literal "S" is fixed; only the level varies.
        apiInterface.SetDeviceSensitivity(Common.UserID,device_id,"S",level).enqueue(callback(retrofitCallback));
    }


    /**
     * Sends only the device id, with no user id.
     */
    public static void listDeviceHistory(String user_device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListDeviceHistory(user_device_id).enqueue(callback(retrofitCallback));
    }

    public static void updateDeviceOrdering(ArrayList<String> items,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // ArrayList.toString gives "[a, b, c]"; removing the brackets and every space yields
        // "a,b,c". An empty list becomes "", and spaces inside an id are removed too.
        // updatePlaceGroupOrder instead passes its list unchanged.
        apiInterface.UpdateDeviceOrdering(Common.UserID,items.toString().replace("[", "")
                .replace("]", "")
                .replace(" ", "")).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Power(String user_device_ids,String is_on,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // is_on is passed through as a string; the device ids are one joined string, as in
        // deleteMultiDevice.
        apiInterface.MultiControl_Power(Common.UserID,user_device_ids,is_on).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Light_Color(String user_device_ids,String type,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.MultiControl_Light_Color(Common.UserID,user_device_ids,type).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Light_Color_RGB(String user_device_ids,String r,String g,String b,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The RGB, brightness and white kelvin methods share one endpoint and pass null for the
        // values they do not set: only r, g and b here, only level and only kelvin in the two
        // methods below.
        apiInterface.MultiControl_Light_Color_Values(Common.UserID,user_device_ids,r,g,b,null,null).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Light_Color_Brightness(String user_device_ids,String level,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.MultiControl_Light_Color_Values(Common.UserID,user_device_ids,null,null,null,level,null).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Light_Color_White_Kelvin(String user_device_ids,String kelvin,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.MultiControl_Light_Color_Values(Common.UserID,user_device_ids,null,null,null,null,kelvin).enqueue(callback(retrofitCallback));
    }

    public static void multiControl_Mode(String user_device_ids,String mode,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.MultiControl_Mode(Common.UserID,user_device_ids,mode).enqueue(callback(retrofitCallback));
    }

    public static void checkDeviceUDIDIsPaired(String udid,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.CheckDeviceUDIDIsPaired(Common.UserID,udid).enqueue(callback(retrofitCallback));
    }

    public static void shareDevice(String user_device_id,String receiver_email,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ShareDevice(Common.UserID,user_device_id,receiver_email,Common.AppID).enqueue(callback(retrofitCallback));
    }

    public static void getReceivedDevices(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.GetReceivedDevices(Common.UserID).enqueue(callback(retrofitCallback));
    }

    public static void acceptReceivedDevice(String transfer_device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.AcceptDevice(Common.UserID,transfer_device_id).enqueue(callback(retrofitCallback));
    }

    public static void rejectReceivedDevice(String transfer_device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.RejectDevice(Common.UserID,transfer_device_id).enqueue(callback(retrofitCallback));
    }

    // Check Camera UDID Valid
    public static void checkCameraUDIDValid(String udid,String sid,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The camera calls add Common.camera_API_key after their own arguments.
        apiInterface.CheckCameraUDIDValid(Common.UserID,udid,sid , Common.camera_API_key).enqueue(callback(retrofitCallback));
    }

    // check camera list valid
    public static void checkCameraListValid(ArrayList<String> mac_addresses, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The address list is sent as is with the camera key; an empty list still sends a request.
        apiInterface.CheckCameraListValid(Common.UserID,mac_addresses , Common.camera_API_key).enqueue(callback(retrofitCallback));
    }

    //share camera with target
    public static void shareCameraWithTarget(String email,String user_device_id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ShareCameraWithTarget(Common.UserID,email,user_device_id, Common.camera_API_key).enqueue(callback(retrofitCallback));
    }

    public static void deleteCameraWithTarget(String email,String user_device_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeleteCameraWithTarget(Common.UserID,email,user_device_id, Common.camera_API_key).enqueue(callback(retrofitCallback));
    }


    // create scene
    public static void createScene(String icon,String name, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The icon goes ahead of the name here, while updateScene sends the name before the icon.
        apiInterface.CreateScene(Common.UserID,icon,name).enqueue(callback(retrofitCallback));
    }
    //delete scene
    public static void deleteScene(ArrayList<String> scene_ids, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Takes a list of ids, so one call can remove several scenes.
        apiInterface.DeleteScene(Common.UserID,scene_ids).enqueue(callback(retrofitCallback));
    }

    public static void listScene(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListScene(Common.UserID).enqueue(callback(retrofitCallback));
    }

    public static void executeScene(String scene_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ExecuteScene(Common.UserID,scene_id).enqueue(callback(retrofitCallback));
    }


    public static void updateScene(String id,String name,String icon, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateScene(Common.UserID,id,name,icon).enqueue(callback(retrofitCallback));
    }

    public static void viewScene(String id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ViewScene(Common.UserID,id).enqueue(callback(retrofitCallback));
    }

    /**
     * Collects scene ids in list order, then reverses them before sending: scenes A, B, C are sent
     * as [C, B, A]. An empty list sends an empty id list.
     */
    public static void updateSceneOrder(ArrayList<Scene> _items, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        ArrayList<String> items = new ArrayList<>();

        for(int i=0;i<_items.size();i++) items.add(_items.get(i).getId());

        Collections.reverse(items);
        Log.v("items",items.toString());

        apiInterface.UpdateSceneOrder(Common.UserID,items).enqueue(callback(retrofitCallback));
    }

    public static void addSceneToDevice(String user_device_id,String scene1,String scene2, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.AddSceneToDevice(Common.UserID,user_device_id,scene1,scene2).enqueue(callback(retrofitCallback));
    }

    public static void createSceneAction(String scene_id,String user_device_id, String actions, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.CreateSceneAction(Common.UserID,scene_id,user_device_id,actions).enqueue(callback(retrofitCallback));
    }

    public static void deleteSceneAction(String scene_id,String id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeleteSceneAction(Common.UserID,scene_id,id).enqueue(callback(retrofitCallback));
    }

    public static void updateSceneAction(String scene_id,String id,String actions,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdateSceneAction(Common.UserID,scene_id,id,actions).enqueue(callback(retrofitCallback));
    }


    // Add Place Group
    public static void addPlaceGroup(String name,String thumbnail,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.AddPlaceGroup(Common.UserID,name,thumbnail).enqueue(callback(retrofitCallback));
    }
    // Update Place Group
    public static void updatePlaceGroup(String id,String name,String thumbnail,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdatePlaceGroup(Common.UserID,id,name,thumbnail).enqueue(callback(retrofitCallback));
    }
    // Delete Place Group
    public static void deletePlaceGroup(String id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeletePlaceGroup(Common.UserID,id).enqueue(callback(retrofitCallback));
    }
    // List Place Group
    public static void listPlaceGroup(final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListPlaceGroup(Common.UserID).enqueue(callback(retrofitCallback));
    }
    // View Place Group
    public static void viewPlaceGroup(String id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ViewPlaceGroup(Common.UserID,id).enqueue(callback(retrofitCallback));
    }
    // Place Group Ordering
    public static void updatePlaceGroupOrder(ArrayList<String> items,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // The id list goes to API_Interface unchanged, with no joining.
        apiInterface.UpdatePlaceGroupOrder(Common.UserID,items).enqueue(callback(retrofitCallback));
    }

    // Add Group Item
    public static void addPlaceGroupRoom(String place_group_id,String name,String type,String thumbnail,String notification_mode,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Every field is passed as a string; updatePlaceGroupRoom takes the same fields plus the
        // room id.
        apiInterface.AddPlaceGroupRoom(Common.UserID,place_group_id,name,type,thumbnail,notification_mode).enqueue(callback(retrofitCallback));
    }

    // delete group item
    public static void deletePlaceGroupRoom(String id , ArrayList<String> room_ids,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.DeletePlaceGroupRoom(Common.UserID,id , room_ids).enqueue(callback(retrofitCallback));
    }

    // list group item
    public static void listPlaceGroupRoom(String id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ListPlaceGroupRoom(Common.UserID,id).enqueue(callback(retrofitCallback));
    }

    // update group item
    public static void updatePlaceGroupRoom(String id,String place_group_id,String name,String type,String thumbnail,String notification_mode,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.UpdatePlaceGroupRoom(Common.UserID,id,place_group_id,name,type,thumbnail,notification_mode).enqueue(callback(retrofitCallback));
    }

    // update group item order
    public static void updatePlaceGroupRoomOrder(String place_group_id,ArrayList<String> items,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Orders the rooms of one group; the id list goes through as is, like
        // updatePlaceGroupOrder.
        apiInterface.UpdatePlaceGroupRoomOrder(Common.UserID,place_group_id,items).enqueue(callback(retrofitCallback));
    }

    // view group item
    public static void viewPlaceGroupRoom(String id,String place_group_id,final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        apiInterface.ViewPlaceGroupRoom(Common.UserID,id,place_group_id).enqueue(callback(retrofitCallback));
    }

    /**
     * Result channel for every request here: onSuccess gets the raw envelope string for most
     * calls, a resData JSONObject for createRule and parsed Rule objects for listRule and
     * viewRule; onFail gets the server's resCode, or "500" for local and network failures.
     */
    public interface RetrofitCallback<T> {
        public void onSuccess(T result);
        public void onFail(String code);
    }

    // callback
    private static Callback<Object> callback(final RetrofitCallback<String> retrofitCallback){
        // Shared handler: builds a new Callback for each request that forwards the outcome to the
        // caller's RetrofitCallback.
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try{
                    Gson gson = new Gson();
                    Log.v("onResponse",gson.toJson(response.body()));
                    // The body is serialized once for the log and again for parsing; a null body,
                    // which Retrofit gives for any non-2xx reply, becomes "null", which the
                    // JSONObject constructor rejects, so the catch reports "500".
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if(response.isSuccessful()){
                        if (jsonObject.getString(INDEX_CODE).equals(CODE_SUCCESS)) {
                            // Success passes the whole envelope, resCode and resMessage included,
                            // as JSON text, so callers read resData from it themselves.
                            retrofitCallback.onSuccess(jsonObject.toString());
                        }else{
                            retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                        }
                    } ;
                }catch (Exception e){
                    // An exception thrown by the caller's own onSuccess is caught here as well, so
                    // that caller then also receives onFail("500").
                    e.printStackTrace();
                    retrofitCallback.onFail(CODE_ERROR_500);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network errors and bodies the converter cannot read arrive here without a
                // resCode and are reported as "500".
                retrofitCallback.onFail(CODE_ERROR_500);
            }
        };
    }

    public static void uploadImage(File file,String device_id, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("picData", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        apiInterface.uploadImage(Common.UserID,device_id,filePart).enqueue(callback(retrofitCallback));
    }

    public static void uploadProfilePic(File file, final RetrofitCallback<String> retrofitCallback){
        API_Interface apiInterface = getRetrofit().create(API_Interface.class);
        // Same multipart construction as uploadImage, but under the part name "thumbnail" and with
        // no device id.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("thumbnail", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        apiInterface.uploadProfilePic(Common.UserID,filePart).enqueue(callback(retrofitCallback));
    }



}
