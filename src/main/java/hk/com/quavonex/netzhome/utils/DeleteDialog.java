/*
 * A confirmation dialog that, when the user taps yes, sends one server request chosen by
 * delete_type and reports how it went. Each of the four constructors fills one of three kinds of
 * target data: a single Id, a list of Ids, or a list of scenes. The setters supply roomIds,
 * sceneId, ruleId and index, and onClick reads these only when yes is tapped, so they must be set
 * before then. onCreate builds the title from the same type, so the type also decides which
 * constructor data the title needs. On success each callback calls DialogInterface.onDelete and
 * dismisses; on failure it shows a toast.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI.RetrofitCallback;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that both buttons send their taps to the single onClick
 * below, which tells them apart by view id.
 */
public class DeleteDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Read twice: once in onCreate to pick the title text, and again in onClick to pick the
     * request, so one value controls both.
     */
    public DELETE_TYPE delete_type;
    public Dialog d;
    /**
     * The single target id, used by every type except Sensors, Sockets, Lights, Scenes and Rule.
     * The list constructors leave it null.
     */
    public String Id;
    /**
     * Only RuleAction and RuleUnit read this, and it stays null unless setRuleId was called.
     */
    public String ruleId;
    public TextView yes, no, title;
    public Context mContext;
    public DialogInterface dialogInterface;
    /**
     * Chooses which of the two SmartButtonItem requests is sent. Only 1 and 2 send anything, and
     * the default of 1 applies when setIndex is never called.
     */
    public int index = 1;
    /**
     * Filled only by the list constructor. Sensors, Sockets and Lights need it for both the title
     * count and the request; Rule needs it only for the request.
     */
    private ArrayList<String> Ids;
    private String name;
    /**
     * Filled only by the scene-list constructor and read only by the Scenes branch, which collects
     * each scene's id.
     */
    private ArrayList<Scene> scenes;
    private String sceneId;
    /**
     * Passed unchanged to deletePlaceGroupRoom, so it is null unless setRoomIds was called first.
     */
    private ArrayList<String> roomIds;

    /**
     * Single-id form with no name. With a type that uses the default title branch, the title stays
     * an empty string.
     */
    public DeleteDialog(Context context, String _Id, DELETE_TYPE _delete_type,
                        DialogInterface _dialogInterface) {
        super(context);
        Id = _Id;
        mContext = context;
        delete_type = _delete_type;
        dialogInterface = _dialogInterface;
    }

    /**
     * Single-id form with a name, which fills the delete_dialog_title format for types handled by
     * the default title branch, such as Device or PlaceGroup.
     */
    public DeleteDialog(Context context, String _Id, String _name, DELETE_TYPE _delete_type,
                        DialogInterface _dialogInterface) {
        super(context);
        Id = _Id;
        mContext = context;
        name = _name;
        delete_type = _delete_type;
        dialogInterface = _dialogInterface;
    }

    /**
     * List form for the Sensors, Sockets, Lights and Rule types. Id stays null here, so single-id
     * types would send a null id.
     */
    public DeleteDialog(Context context, ArrayList<String> _Ids, DELETE_TYPE _delete_type,
                        DialogInterface _dialogInterface) {
        super(context);
        Ids = _Ids;
        mContext = context;
        delete_type = _delete_type;
        dialogInterface = _dialogInterface;
    }

    /**
     * Scene-list form for the Scenes type. The name fills the default title, because Scenes has no
     * case of its own in onCreate.
     */
    public DeleteDialog(Context context, ArrayList<Scene> _scenes, String _name, DELETE_TYPE _delete_type,
                        DialogInterface _dialogInterface) {
        super(context);
        scenes = _scenes;
        mContext = context;
        name = _name;
        delete_type = _delete_type;
        dialogInterface = _dialogInterface;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before content is set, so this line must stay
        // above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_delete_dialog);

        yes = findViewById(R.id.custom_delete_dialog_btn_yes);
        no = findViewById(R.id.custom_delete_dialog_btn_no);
        title = findViewById(R.id.custom_delete_dialog_title);
        // Stays empty when the default branch gets a null name, so the title view shows no text.
        String titleString = "";
        switch (delete_type){
            case Sensors:
                // The list size fills the format. For example, three sensor ids put 3 into the
                // deviceList_deleteDevice_title_sensor string. A null Ids list throws here, before
                // any request can be made.
                titleString = String.format(mContext.getResources()
                        .getString(R.string.deviceList_deleteDevice_title_sensor),Ids.size());
                break;
            case Sockets:
                titleString = String.format(mContext.getResources()
                        .getString(R.string.deviceList_deleteDevice_title_socket),Ids.size());
                break;
            case Lights:
                titleString = String.format(mContext.getResources()
                        .getString(R.string.deviceList_deleteDevice_title_light),Ids.size());
                break;
            case PlaceGroupRoom:
                titleString = mContext.getResources().getString(R.string.delete_dialog_title_room);
                break;
            case Rule:
                titleString = mContext.getResources().getString(R.string.rule_deleteRules_message);
                break;
            case RuleAction:
                titleString = mContext.getResources().getString(R.string.rule_action_delete_message);
                break;
            case RuleUnit:
                titleString = mContext.getResources().getString(R.string.rule_unit_delete_message);
                break;
            case SmartButtonItem:
                // A single space goes where a name would go, because this type is built without
                // one.
                titleString = String.format(mContext.getResources().getString(R.string.delete_dialog_title), " ");
                break;
            default:
                if (name != null) {
                    titleString = String.format(mContext.getResources()
                            .getString(R.string.delete_dialog_title), name);
                }
                break;

        }
        if (title != null) title.setText(titleString);
        // Unlike title, the two buttons are not null-checked, so the layout must contain both ids
        // or these calls throw.
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the yes button starts a request. The dialog stays open until the callback dismisses
        // it, so the result can be shown over it.
        switch (v.getId()) {
            case R.id.custom_delete_dialog_btn_yes:
                switch (delete_type) {

                    // Deletes a single device by Id. The response body is parsed as JSON and its
                    // resCode string decides the outcome.
                    case Device:
                        RetrofitAPI.deleteDevice(Id, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // "200" counts as success, "500" shows the server-error text,
                                    // and any other code shows the general failure text. All three
                                    // branches dismiss.
                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case PlaceGroupRoom:
                        // Sends the single Id together with roomIds. roomIds comes only from
                        // setRoomIds and can be null.
                        RetrofitAPI.deletePlaceGroupRoom(Id, roomIds, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case PlaceGroup:
                        RetrofitAPI.deletePlaceGroup(Id, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case DeviceFromRoom:
                        // Calls updateDeviceRoomId with the device Id and an empty room id rather
                        // than a delete call, yet it reports through the same resCode handling and
                        // onDelete.
                        RetrofitAPI.updateDeviceRoomId(Id, "", new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case Sensors:
                    case Sockets:
                    case Lights:
                        // Logs the joined ids with the spaces still in; the request on the next
                        // line removes them.
                        Log.v("delete", Ids.toString().replace("[", "").replace("]", ""));
                        // The list's toString is reduced to a comma-joined string. For example,
                        // [a1, b2] becomes "[a1, b2]", then "a1, b2" once the brackets go, and
                        // finally "a1,b2" once the spaces are removed.
                        RetrofitAPI.deleteMultiDevice(Ids.toString().replace("[", "").replace("]", "").replace(" ", ""), new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    Log.v("delete", jsonObject.toString());

                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case SceneAction:
                        // sceneId comes from setSceneId and is sent before the action's Id.
                        // Without the setter, it is null.
                        RetrofitAPI.deleteSceneAction(sceneId, Id, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    Log.v("object", object.toString());
                                    switch (object.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;
                    case Scenes:
                        Log.v("scenes", scenes.size() + "");
                        // Collects the ids in list order. An empty scenes list still sends a
                        // request with an empty list.
                        ArrayList<String> ids = new ArrayList<>();
                        for (Scene scene : scenes) {
                            ids.add(scene.getId());
                        }
                        RetrofitAPI.deleteScene(ids, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    switch (jsonObject.getString("resCode")) {
                                        case "200":
                                            dialogInterface.onDelete();
                                            dismiss();
                                            break;
                                        case "500":
                                            Toast.makeText(mContext, R.string.delete_server_error, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                        default:
                                            Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                            dismiss();
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                showFail(code);
                            }
                        });
                        break;

                    case Rule:
                        // The rule branches never look at the result: any call that reaches
                        // onSuccess counts as deleted. The failure toast uses LENGTH_LONG, and
                        // every outcome dismisses.
                        RetrofitAPI.deleteRules(Ids, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String code) {
                                Toast.makeText(mContext, R.string.rule_deleteRules_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case RuleAction:
                        // Sends ruleId first and the action Id second.
                        RetrofitAPI.deleteRuleAction(ruleId, Id, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String code) {
                                Toast.makeText(mContext, R.string.rule_action_delete_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case RuleUnit:
                        // Sends the unit Id first and ruleId second, which is the opposite order
                        // to the RuleAction call above.
                        RetrofitAPI.deleteRuleUnit(Id, ruleId, new RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dialogInterface.onDelete();
                                dismiss();
                            }

                            @Override
                            public void onFail(String code) {
                                Toast.makeText(mContext, R.string.rule_unit_delete_fail, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                        break;
                    case SmartButtonItem:
                        // Index 1 sends the string "NULL" in the first of the two value slots and
                        // Java null in the second; index 2 does the reverse. Any other index sends
                        // nothing, and the dialog stays open.
                        switch (index) {
                            case 1:
                                RetrofitAPI.addSceneToDevice(Id, "NULL", null, new RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        dialogInterface.onDelete();
                                        dismiss();
                                    }

                                    @Override
                                    public void onFail(String code) {
                                        Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                });
                                break;
                            case 2:
                                RetrofitAPI.addSceneToDevice(Id, null, "NULL", new RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        dialogInterface.onDelete();
                                        dismiss();
                                    }

                                    @Override
                                    public void onFail(String code) {
                                        Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                });
                                break;
                        }
                        break;
                }
                break;
            case R.id.custom_delete_dialog_btn_no:
                // Closes the dialog without a request and without calling onDelete.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * What the resCode switches show for a code other than "200", which RetrofitAPI hands to
     * onFail (a transport failure as "500").
     */
    private void showFail(String code) {
        // code must be non-null, since equals is called on it. "500" maps to the server-error text
        // and anything else to delete_fail, and the dialog always dismisses afterwards.
        Toast.makeText(mContext, code.equals("500") ? R.string.delete_server_error : R.string.delete_fail, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Read only by the PlaceGroupRoom branch, and it must be called before yes is tapped.
     */
    public void setRoomIds (ArrayList<String> _roomIds) {
        roomIds = _roomIds;
    }

    /**
     * Read only by the SceneAction branch, as the first argument to deleteSceneAction.
     */
    public void setSceneId(String _sceneId){
        sceneId = _sceneId;
    }

    /**
     * Read only by the RuleAction and RuleUnit branches, each of which puts it in a different
     * argument position.
     */
    public void setRuleId(String _ruleId) {
        this.ruleId = _ruleId;
    }

    /**
     * Only 1 and 2 have an effect, and only for SmartButtonItem.
     */
    public void setIndex(int _index) {
        this.index = _index;
    }

    /**
     * Called after a successful delete.
     */
    public interface DialogInterface {
        /**
         * Called before dismiss, while the dialog is still showing, and only on a success path.
         */
        void onDelete();
    }

    /**
     * Every constant has a request branch in onClick. Device, PlaceGroup, DeviceFromRoom,
     * SceneAction and Scenes have no title case, so their title comes from the name.
     */
    public enum DELETE_TYPE {
        Device,
        Sensors,
        Lights,
        Sockets,
        PlaceGroupRoom,
        PlaceGroup,
        DeviceFromRoom,
        SceneAction,
        Scenes,
        Rule,
        RuleAction,
        RuleUnit,
        SmartButtonItem
    }

}
