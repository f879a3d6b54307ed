/*
 * Edits one device action for a scene or an automation rule. The intent extras choose the mode and
 * the target device, the device type decides which sections (power, sensor mode, colour, local
 * alert) are shown, and any saved action JSON preloads their state. Four boolean section flags and
 * the shared colour string value hold the editor state; each switch tap flips a flag, redraws its
 * section and re-checks the done button. The arc, presets and white button set the red, green,
 * blue and white fields, which setRGBValue packs into value. On done, jsonCompose turns the open
 * sections into JSON sent through the API object or RetrofitAPI, and success closes the screen.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.SeekArc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.SceneActionTypeAdapter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

/**
 * Serves as its own click listener for every switch, preset and button, and as the callback for
 * the scene-action API calls.
 */
public class SceneActionActivity extends LocalizationActivity implements View.OnClickListener, QuavonexAPI.Callback {
    Context mContext;
    /**
     * Mode flags read from the intent extras: isCreate means a new scene action, the two rule
     * flags mean creating or editing a rule action, and all false means editing an existing scene
     * action.
     */
    boolean isCreate, isCreateRuleAction, isModifyRuleAction;
    String deviceName, deviceId;

    ViewHolder viewHolder;
    /**
     * API object that reports scene-action results back through onSuccess, onSuccessWithJson and
     * onFail.
     */
    QuavonexAPI quavonexAPI;

    /**
     * List adapters for power and sensor mode; the active row of each is what getData preselects
     * and what jsonCompose sends.
     */
    SceneActionTypeAdapter modeAdapter, powerAdapter;

    JSONObject actionsJson;

    ShapeDrawable shape;

    /**
     * Section flags: each marks whether that section is switched on and will be written by
     * jsonCompose; updateDoneBtn enables done while any of them is true.
     */
    boolean isLocalAlert = false;
    boolean isModeOpen = false;
    boolean isPowerOpen = false;
    boolean isColorOpen = false;
    /**
     * Becomes true when the user starts dragging the colour arc and false only when the white
     * button is tapped; while true, setRGBValue halves the brightness slider reading.
     */
    boolean isEditingColor = false;

    /**
     * Current colour payload: "02" followed by five 4-digit hex groups (red, green, blue,
     * brightness, white), 22 characters in all, in the layout setRGBValue builds and RGBToProgress
     * parses; jsonCompose sends it as COLOR.
     */
    String value = "020000000000002B670000";

    /**
     * Preset colours as #RRGGBB strings, used both to tint the preset buttons and to set the RGB
     * fields when one is tapped.
     */
    String color1 = "#FF0CA8";
    String color2 = "#26BEC2";
    String color3 = "#FFB300";
    String color4 = "#00FF00";

    /**
     * Identifiers from the intent; they start empty, but Bundle.getString replaces them with null
     * when an extra is absent.
     */
    String action_id = "", actions = "", user_device_id = "", scene_id = "", rule_id = "", rule_action_id = "";

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        // Creating and updating a scene action both close the screen on success; other codes are
        // ignored.
        switch (successCode) {
            case onUpdateAction:
                finish();
                break;
            case onCreateAction:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject responseJson) {

    }

    /**
     * Failures are ignored, so a failed scene-action call leaves the screen open with no message.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {

    }

    /**
     * Caches the views found in initView; every member is null until then, and the switches and
     * lists are null-checked before use.
     */
    private class ViewHolder {
        TextView title, device_name, doneBtn, local_alert_text;
        ImageView backBtn, power_switch, mode_switch, local_alert_switch, local_alert_image, local_alert_toggle, currentColor, preset1, preset2, preset3, preset4, whiteLight, color_switch, color_edit;
        RecyclerView mode_list, power_list;
        LinearLayout power_bar, mode_bar, local_alert_bar, local_alert_ll, color_bar, presetColorLayout;

        FrameLayout color_layout;

        SeekArc mSeekArc;
        SeekBar mSeekBar;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_action);
        mContext = this;
        quavonexAPI = new QuavonexAPI(this);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        // Views, adapters, arc, slider and presets must all exist before getData, which writes
        // into the adapters, the preview image and the section bars.
        initView();
        initListener();
        initAdapter();
        initMode();
        initSeekbars();
        initImage();
        initColor();
        getData();

        // Redraws every section from the flags getData set, including when getData returned early
        // because there was no saved actions JSON.
        setModeUI();
        setColorUI();
        setLocalAlertUI();
        setPowerUI();

        updateDoneBtn();

        // Rule actions relabel the alert row as a siren; scene actions keep the local alert label.
        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_text.setText(R.string.rule_action_siren);
        } else {
            viewHolder.local_alert_text.setText(R.string.scene_action_local_alert);
        }



    }

    /**
     * Light devices show power and colour, and new scene or rule actions start with both on. The
     * alert bar and flag depend only on the rule flags, and AppID "111" hides the bar and clears
     * the flag in every mode.
     */
    private void setLightTypeUI() {
        viewHolder.power_bar.setVisibility(View.VISIBLE);
        viewHolder.mode_bar.setVisibility(View.GONE);
        viewHolder.color_bar.setVisibility(View.VISIBLE);
        if (isCreate || isCreateRuleAction) {
            isColorOpen = true;
            isModeOpen = false;
            isPowerOpen = true;
        }

        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
            isLocalAlert = true;
        } else{
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }

        if (Common.AppID.equals("111")) {
            isLocalAlert = false;
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }
    }
    /**
     * Socket devices show only power and, in rule modes, the alert bar; new scene or rule actions
     * start with power on, and AppID "111" hides the alert as for lights.
     */
    private void setSocketTypeUI() {
        viewHolder.power_bar.setVisibility(View.VISIBLE);
        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
            isLocalAlert = true;
        } else{
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }
        viewHolder.mode_bar.setVisibility(View.GONE);
        viewHolder.color_bar.setVisibility(View.GONE);
        if (isCreate || isCreateRuleAction) {
            isPowerOpen = true;
        }

        if (Common.AppID.equals("111")) {
            isLocalAlert = false;
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }


    }
    /**
     * Sensor devices show only the mode list; power and colour are forced off. The alert bar and
     * its row end hidden in every mode because the last two lines hide them after the rule-mode
     * check, and new scene or rule actions start with mode on and alert off.
     */
    private void setSensorTypeUI() {
        viewHolder.power_bar.setVisibility(View.GONE);
        isPowerOpen = false;
        if (isCreateRuleAction || isModifyRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
        }
        viewHolder.mode_bar.setVisibility(View.VISIBLE);
        viewHolder.color_bar.setVisibility(View.GONE);
        isColorOpen = false;
        if (isCreate) {
            isModeOpen = true;
            isLocalAlert = false;
        }
        if (isCreateRuleAction) {
            isModeOpen = true;
            isLocalAlert = false;
        }
        viewHolder.local_alert_bar.setVisibility(View.GONE);
        viewHolder.local_alert_ll.setVisibility(View.GONE);
    }

    /**
     * Reads the extras, closes the screen when the user device id or device is missing, applies
     * the device-type defaults, then overlays the saved actions JSON if any. Any parse error is
     * caught and printed, leaving the state as far as it got.
     */
    private void getData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                if (bundle != null) {
                    deviceName = bundle.getString("device_name");
                    deviceId = bundle.getString("device_id");
                    user_device_id = bundle.getString("user_device_id");
                    isCreateRuleAction = bundle.getBoolean("isCreateRuleAction");
                    isModifyRuleAction = bundle.getBoolean("isModifyRuleAction");
                    if (deviceName != null) {
                        viewHolder.device_name.setText(deviceName);
                    } else {
                        viewHolder.device_name.setVisibility(View.GONE);
                    }

                    // This local shadows the field, so the field is only ever set true here and
                    // keeps its false default otherwise.
                    boolean isCreate = bundle.getBoolean("isCreate");

                    if (isCreate) {
                        this.isCreate = true;
                        scene_id = bundle.getString("scene_id");
                    }

                    if (isCreateRuleAction) {
                        rule_id = bundle.getString("rule_id");
                    }

                    if (isModifyRuleAction) {
                        rule_id = bundle.getString("rule_id");
                        rule_action_id = bundle.getString("rule_action_id");
                        // finish does not return, so the rest of this method still runs on the
                        // closing activity.
                        if (rule_id == null || rule_id.isEmpty()) {
                            finish();
                        }
                        if (rule_action_id == null || rule_action_id.isEmpty()) {
                            finish();
                        }
                    }


                    // A user device id is needed to look up the device; without it the screen
                    // closes before any section defaults are applied.
                    if (user_device_id == null || user_device_id.isEmpty()) {
                        finish();
                        return;
                    }


                    // The device comes from the shared manager by user device id; its type drives
                    // the section layout and default flags.
                    NexusDevice device = DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id);
                    if (device == null) {
                        finish();
                        return;
                    }

                    // Other device types leave every bar as the layout declares it and set no
                    // defaults.
                    switch (device.deviceType) {
                        case DeviceSensor:
                            setSensorTypeUI();
                            break;
                        case DeviceLight:
                            setLightTypeUI();
                            break;
                        case DeviceSocket:
                            setSocketTypeUI();
                            break;
                        default:
                            break;
                    }

                    action_id = bundle.getString("action_id");
                    actions = bundle.getString("actions");
                    scene_id = bundle.getString("scene_id");

                    // No saved actions means a new action: the type defaults stay and onCreate's
                    // redraw shows them.
                    if (actions == null || actions.isEmpty()) {
                        return;
                    }

                    // JSONObject throws on malformed text, and the catch below prints it and
                    // leaves the defaults in place.
                    actionsJson = new JSONObject(actions);

                    // POWER "01" selects row 0 and "00" row 1; any other value also falls back to
                    // row 0, matching jsonCompose's mapping.
                    if (!actionsJson.isNull("POWER")) {
                        isPowerOpen = true;
                        switch (actionsJson.getString("POWER")) {
                            case "01":
                                powerAdapter.setActivedItem(0);
                                break;
                            case "00":
                                powerAdapter.setActivedItem(1);
                                break;
                            default:
                                powerAdapter.setActivedItem(0);
                                break;
                        }
                        setPowerUI();
                    }

                    // SENSOR_MODE names map to rows 0 to 3 in the order ALERT, SAFE, SILENT, OFF,
                    // the same order jsonCompose writes; an unknown name selects row 0. For
                    // example "SILENT" gives selected_mode 2 and row 2.
                    if (!actionsJson.isNull("SENSOR_MODE")) {
                        isModeOpen = true;
                        String mode = actionsJson.getString("SENSOR_MODE");
                        int selected_mode = -1;
                        switch (mode) {
                            case "ALERT":
                                selected_mode = 0;
                                break;
                            case "SAFE":
                                selected_mode = 1;
                                break;
                            case "SILENT":
                                selected_mode = 2;
                                break;
                            case "OFF":
                                selected_mode = 3;
                                break;
                        }
                        switch (selected_mode) {
                            case 0:
                                modeAdapter.setActivedItem(0);
                                break;
                            case 1:
                                modeAdapter.setActivedItem(1);
                                break;
                            case 2:
                                modeAdapter.setActivedItem(2);
                                break;
                            case 3:
                                modeAdapter.setActivedItem(3);
                                break;
                            default:
                                modeAdapter.setActivedItem(0);
                                break;
                        }

                        setModeUI();
                    }

                    // LOCAL_ALARM "01" sets the flag and "02" or anything else clears it, but the
                    // PUSH_LOCAL_ALERT step below sets the flag again in both of its branches.
                    if (!actionsJson.isNull("LOCAL_ALARM")) {

                        int selected_localAlert = -1;
                        String localAlert = actionsJson.getString("LOCAL_ALARM");
                        switch (localAlert) {
                            case "01":
                                selected_localAlert = 0;
                                break;
                            case "02":
                                selected_localAlert = 1;
                                break;
                        }
                        switch (selected_localAlert) {
                            case 0:
                                isLocalAlert = true;
                                break;
                            case 1:
                                isLocalAlert = false;
                                break;

                            default:
                                isLocalAlert = false;
                                break;
                        }

                        setLocalAlertUI();
                    }

                    // The flag ends up decided by this key alone: "1" gives true, any other value
                    // or a missing key gives false. When the key is present the alert row is
                    // hidden.
                    if (!actionsJson.isNull("PUSH_LOCAL_ALERT")) {
                        int selected_localAlert = -1;
                        String localAlert = actionsJson.getString("PUSH_LOCAL_ALERT");
                        switch (localAlert) {
                            case "1":
                                selected_localAlert = 0;
                                break;
                        }
                        switch (selected_localAlert) {
                            case 0:
                                isLocalAlert = true;
                                break;

                            default:
                                isLocalAlert = false;
                                break;
                        }

                        setLocalAlertUI();
                        viewHolder.local_alert_ll.setVisibility(View.GONE);
                    } else {
                        isLocalAlert = false;
                    }

                    // A saved COLOR replaces the default payload, and RGBToProgress decodes it
                    // into the RGB fields and the preview.
                    if (!actionsJson.isNull("COLOR")) {
                        isColorOpen = true;
                        value = actionsJson.getString("COLOR");
                        RGBToProgress(value);
                    }

                    setColorUI();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Done is clickable only while at least one section is on; AppID "200" uses dark grey text for
     * the enabled state and other apps white, and the disabled state is always plain grey.
     */
    private void updateDoneBtn() {

        if (isColorOpen || isPowerOpen || isModeOpen || isLocalAlert) {
            viewHolder.doneBtn.setClickable(true);
            if (Common.AppID.equals("200")) {
                viewHolder.doneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.darkerGrey));
            } else {
                viewHolder.doneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        } else {
            viewHolder.doneBtn.setClickable(false);
            viewHolder.doneBtn.setTextColor(ContextCompat.getColor(mContext, R.color.Grey));
        }
    }


    /**
     * Binds every view; the colour arc, slider, white button, edit button and presets must exist
     * in the layout, since they are used later without null checks.
     */
    private void initView() {

        viewHolder.title = findViewById(R.id.scene_action_title);
        viewHolder.device_name = findViewById(R.id.scene_action_device_title);
        viewHolder.backBtn = findViewById(R.id.scene_setting_backBtn);
        viewHolder.doneBtn = findViewById(R.id.scene_action_doneBtn);
        viewHolder.local_alert_text = findViewById(R.id.scene_setting_local_alert_text);

        viewHolder.power_switch = findViewById(R.id.scene_setting_power_switch);
        viewHolder.mode_switch = findViewById(R.id.scene_setting_mode_switch);
        viewHolder.local_alert_switch = findViewById(R.id.scene_setting_local_alert_switch);
        viewHolder.color_switch = findViewById(R.id.scene_setting_color_switch);

        viewHolder.mode_list = findViewById(R.id.scene_setting_mode_list);
        viewHolder.power_list = findViewById(R.id.scene_setting_power_list);
        viewHolder.power_bar = findViewById(R.id.scene_setting_power_bar);
        viewHolder.mode_bar = findViewById(R.id.scene_setting_mode_bar);
        viewHolder.local_alert_bar = findViewById(R.id.scene_setting_local_alert_bar);

        viewHolder.color_bar = findViewById(R.id.scene_setting_color_bar);

        viewHolder.local_alert_image = findViewById(R.id.scene_setting_local_alert);
        viewHolder.local_alert_toggle = findViewById(R.id.scene_setting_local_alert_toggle);
        viewHolder.local_alert_ll = findViewById(R.id.scene_setting_local_alert_ll);

        viewHolder.color_layout = findViewById(R.id.scene_setting_color_layout);

        viewHolder.currentColor = findViewById(R.id.scene_setting_current_color);
        viewHolder.mSeekBar = findViewById(R.id.fragment_light_color_seekBar);
        viewHolder.mSeekArc = findViewById(R.id.fragment_light_color_seekArc);
        viewHolder.whiteLight = findViewById(R.id.fragment_light_color_white_light);
        viewHolder.color_edit = findViewById(R.id.color_setting_edit);
        viewHolder.color_edit.setOnClickListener(this);

        // The arc thumb stays hidden until the user starts dragging.
        viewHolder.mSeekArc.setThumbVisible(false);

        viewHolder.presetColorLayout = findViewById(R.id.preset_color_layout);

        viewHolder.preset1 = findViewById(R.id.preset_color_button1);
        viewHolder.preset2 = findViewById(R.id.preset_color_button2);
        viewHolder.preset3 = findViewById(R.id.preset_color_button3);
        viewHolder.preset4 = findViewById(R.id.preset_color_button4);
    }

    /**
     * Listeners go only on views that were found, so switches or buttons absent from the layout
     * are skipped; presets are wired in initColor.
     */
    private void initListener() {
        if (viewHolder.power_switch != null) {
            viewHolder.power_switch.setOnClickListener(this);
        }
        if (viewHolder.mode_switch != null) {
            viewHolder.mode_switch.setOnClickListener(this);
        }
        if (viewHolder.local_alert_switch != null) {
            viewHolder.local_alert_switch.setOnClickListener(this);
        }
        if (viewHolder.color_switch != null) {
            viewHolder.color_switch.setOnClickListener(this);
        }
        if (viewHolder.local_alert_ll != null) {
            viewHolder.local_alert_ll.setOnClickListener(this);
        }
        if (viewHolder.doneBtn != null) {
            viewHolder.doneBtn.setOnClickListener(this);
        }
        if (viewHolder.backBtn != null) {
            viewHolder.backBtn.setOnClickListener(this);
        }
    }

    /**
     * Both adapters start with active item 0 and are created even when their list is missing,
     * because getData and jsonCompose use them without checks.
     */
    private void initAdapter() {
        powerAdapter = new SceneActionTypeAdapter(mContext, 0, SceneActionTypeAdapter.AdapterType.PowerSetting);
        modeAdapter = new SceneActionTypeAdapter(mContext, 0, SceneActionTypeAdapter.AdapterType.ModeSetting);

        if (viewHolder.mode_list != null) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
            viewHolder.mode_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // Scrolling and nested scrolling are turned off so the lists do not scroll on their
            // own.
            viewHolder.mode_list.setScrollContainer(false);
            viewHolder.mode_list.setNestedScrollingEnabled(false);
            viewHolder.mode_list.addItemDecoration(itemDecorator);
            viewHolder.mode_list.setAdapter(modeAdapter);
        }

        if (viewHolder.power_list != null) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
            viewHolder.power_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            viewHolder.power_list.setScrollContainer(false);
            viewHolder.power_list.setNestedScrollingEnabled(false);
            viewHolder.power_list.addItemDecoration(itemDecorator);
            viewHolder.power_list.setAdapter(powerAdapter);
        }

    }

    /**
     * The switch image and list visibility both follow isPowerOpen; adapter state is untouched, so
     * the chosen row survives a hide and show.
     */
    private void setPowerUI() {
        if (viewHolder.power_switch != null) {
            viewHolder.power_switch.setImageResource(isPowerOpen ? R.drawable.switch_on : R.drawable.switch_off);
        }
        if (viewHolder.power_list != null) {
            viewHolder.power_list.setVisibility(isPowerOpen ? View.VISIBLE : View.GONE);
        }

    }

    private void setModeUI() {
        if (viewHolder.mode_switch != null) {
            viewHolder.mode_switch.setImageResource(isModeOpen ? R.drawable.switch_on : R.drawable.switch_off);
        }
        if (viewHolder.mode_list != null) {
            viewHolder.mode_list.setVisibility(isModeOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the switch image changes; the alert row visibility is handled by the type setup and
     * getData.
     */
    private void setLocalAlertUI() {
        if (viewHolder.local_alert_switch != null) {
            viewHolder.local_alert_switch.setImageResource(isLocalAlert ? R.drawable.switch_on : R.drawable.switch_off);
        }
    }

    /**
     * Turning colour off hides both the colour controls and the preview, but value is kept and
     * jsonCompose just omits it.
     */
    private void setColorUI() {
        if (viewHolder.color_switch != null) {
            viewHolder.color_switch.setImageResource(isColorOpen ? R.drawable.switch_on : R.drawable.switch_off);
        }
        if (viewHolder.color_layout != null) {
            viewHolder.color_layout.setVisibility(isColorOpen ? View.VISIBLE : View.GONE);
        }
        if (viewHolder.currentColor != null) {
            viewHolder.currentColor.setVisibility(isColorOpen ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scene_setting_backBtn:
                finish();
                break;
            // Logs the old selection, clears all presets, then selects this one; since
            // clearSelectedColor just unselected it, the toggle always yields selected. The preset
            // colour becomes the RGB fields and setRGBValue rebuilds value with the current
            // brightness.
            case R.id.preset_color_button1:
                Log.v("isSelected", viewHolder.preset1.isSelected() + "");
                clearSelectedColor();
                viewHolder.preset1.setSelected(viewHolder.preset1.isSelected() ? false : true);
                setHexStringToRGB(color1);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;
            case R.id.preset_color_button2:
                clearSelectedColor();
                // The test reads preset1, which clearSelectedColor has just unselected, so this
                // button is always set selected.
                viewHolder.preset2.setSelected(viewHolder.preset1.isSelected() ? false : true);
                setHexStringToRGB(color2);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;
            case R.id.preset_color_button3:
                clearSelectedColor();
                viewHolder.preset3.setSelected(viewHolder.preset1.isSelected() ? false : true);
                setHexStringToRGB(color3);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;
            case R.id.preset_color_button4:
                clearSelectedColor();
                viewHolder.preset4.setSelected(viewHolder.preset1.isSelected() ? false : true);
                setHexStringToRGB(color4);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;
            // Each section switch flips its flag, redraws its section and re-checks the done
            // button.
            case R.id.scene_setting_color_switch:
                isColorOpen = isColorOpen ? false : true;
                setColorUI();
                updateDoneBtn();
                break;
            case R.id.scene_setting_power_switch:
                isPowerOpen = isPowerOpen ? false : true;
                setPowerUI();
                updateDoneBtn();
                break;
            case R.id.scene_setting_mode_switch:
                isModeOpen = isModeOpen ? false : true;
                setModeUI();
                updateDoneBtn();
                break;
            case R.id.scene_setting_local_alert_switch:
                isLocalAlert = isLocalAlert ? false : true;
                setLocalAlertUI();
                updateDoneBtn();
                break;
            // Tapping the alert row hides it, and only in rule modes.
            case R.id.scene_setting_local_alert_ll:
                if (isCreateRuleAction || isModifyRuleAction) {
                    viewHolder.local_alert_ll.setVisibility(View.GONE);
                }
                break;
            case R.id.scene_action_doneBtn:

                // With no section on, nothing is sent and a short toast asks the user to choose
                // one.
                if (isColorOpen || isModeOpen || isPowerOpen || isLocalAlert) {
                    String jsonData = jsonCompose();

                    // Mode flags are checked in this order: new scene action, new rule action,
                    // rule edit, otherwise update the existing scene action by action_id. jsonData
                    // is null if jsonCompose caught an error.
                    if (isCreate) {
                        quavonexAPI.createSceneAction(scene_id, user_device_id, jsonData);
                    } else if (isCreateRuleAction) {

                        RetrofitAPI.createRuleAction(rule_id, user_device_id, jsonData, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                finish();
                            }

                            @Override
                            public void onFail(String statusCode) {
                                // 403 shows the failure toast and keeps the screen open; 422 shows
                                // it and closes; any other code does nothing.
                                switch (statusCode) {
                                    case "403":
                                        Toast.makeText(mContext, R.string.rule_action_create_fail, Toast.LENGTH_LONG).show();
                                        break;
                                    case "422":
                                        Toast.makeText(mContext, R.string.rule_action_create_fail, Toast.LENGTH_LONG).show();
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (isModifyRuleAction) {
                        // Rule update failures are ignored; success closes the screen.
                        RetrofitAPI.updateRuleAction(rule_id, rule_action_id, jsonData, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                finish();
                            }

                            @Override
                            public void onFail(String statusCode) {
                            }
                        });
                    } else {
                        Log.v("action_id", action_id);
                        quavonexAPI.updateSceneAction(scene_id, action_id, jsonData);
                    }
                } else {
                    Toast.makeText(mContext, R.string.scene_action_select_one, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Calls the arc's RGBMode with true and zeroes white; it runs before getData, so a saved
     * colour can still set RGB afterwards.
     */
    private void initMode() {
        viewHolder.mSeekArc.RGBMode(true);
        whiteValue = 0;
    }

    /**
     * Colour state shared by the arc, presets, white button and saved payload, each channel
     * 0..255; every assignment to whiteValue in this class sets it to 0.
     */
    int redValue;
    int greenValue;
    int blueValue;
    int whiteValue;

    // Maps a hue position on the colour arc (0..1535) to RGB components
    public void progressToRGB(int progress) {
        // Six 256-wide bands each move one channel up or down: for example 300 lies in 256..511,
        // so green is 255, red 255 - 44 = 211 and blue 0. Progress of 1536 or more leaves RGB as
        // it was, and a negative value falls in the first band with a negative green.
        whiteValue = 0;
        if (progress < 256) {
            redValue = 255;
            greenValue = progress % 256;
            blueValue = 0;
        } else if (progress < 512) {
            greenValue = 255;
            redValue = 255 - (progress % 256);
            blueValue = 0;
        } else if (progress < 768) {
            greenValue = 255;
            blueValue = (progress % 256);
            redValue = 0;
        } else if (progress < 1024) {
            blueValue = 255;
            redValue = 0;
            greenValue = 255 - (progress % 256);
        } else if (progress < 1280) {
            redValue = (progress % 256);
            greenValue = 0;
            blueValue = 255;
        } else if (progress < 1536) {
            redValue = 255;
            greenValue = 0;
            blueValue = 255 - (progress % 256);
        }

    }


    /**
     * Scales a 0..255 channel to 0..22222 and formats it as four uppercase hex digits, truncating:
     * 255 gives 22222, "56CE"; 128 gives 11154, "2B92".
     */
    public String getHexColorString(int colorvalue) {
        float realvalue = (float) colorvalue / 255.000f * 22222.000f;
        String hexstr = String.format("%04X", (int) realvalue & 0xffff);
        return hexstr;
    }

    /**
     * Keeps the low 16 bits so the text is always four digits: 300 gives "012C", and 70000 wraps
     * to 4464, "1170".
     */
    public String getHexString(int brightness) {
        String hexstr = String.format("%04X", 0xffff & brightness);
        return hexstr;
    }


    /**
     * While editing, brightness is the slider reading halved: 20000 is written as 10000, "2710";
     * otherwise it is written whole, "4E20". The preview circle shows white for all-zero RGB so a
     * white-light choice is still visible.
     */
    public void setRGBValue() {
        if (isEditingColor) {
            value = "02" + getHexColorString(redValue) + getHexColorString(greenValue) + getHexColorString(blueValue) + getHexString(viewHolder.mSeekBar.getProgress() / 2) + getHexString(whiteValue);
        } else {
            value = "02" + getHexColorString(redValue) + getHexColorString(greenValue) + getHexColorString(blueValue) + getHexString(viewHolder.mSeekBar.getProgress()) + getHexString(whiteValue);
        }

        if (redValue == 0 && greenValue == 0 && blueValue == 0) {
            viewHolder.currentColor.setColorFilter(Color.argb(255, 255, 255, 255), android.graphics.PorterDuff.Mode.DST_ATOP);
        } else {
            viewHolder.currentColor.setColorFilter(Color.argb(255, redValue, greenValue, blueValue), android.graphics.PorterDuff.Mode.DST_ATOP);
        }

        Log.v("value", value);

    }


    private void initImage() {

        // Zeroes RGB and white; when coming from an arc drag it recentres the slider at 11111 of
        // 22222 before leaving edit mode, so later brightness is written unhalved from that
        // midpoint.
        viewHolder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                redValue = 0;
                greenValue = 0;
                blueValue = 0;
                whiteValue = 0;
                if (isEditingColor) {
                    viewHolder.mSeekBar.setProgress(11111);
                }
                isEditingColor = false;
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
            }
        });

    }


    /**
     * Builds a 35-pixel oval in the current RGB and installs it as the arc thumb; a new drawable
     * is created on every arc change.
     */
    private void setThumbColor() {
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(35);
        shape.setIntrinsicWidth(35);
        shape.setBounds(new Rect(-35, -35, 35, 35));
        shape.getPaint().setColor(Color.rgb(redValue, greenValue, blueValue));
        viewHolder.mSeekArc.setThumbImage(shape);
    }

    private void initSeekbars() {

        // Each arc change converts the hue to RGB, rebuilds value and recolours the thumb;
        // starting a drag enters edit mode, shows the thumb and deselects the presets.
        viewHolder.mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Log.v("progress", progress + "");
                progressToRGB(progress);
                setRGBValue();
                setThumbColor();

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                isEditingColor = true;
                seekArc.setThumbVisible(true);
                clearSelectedColor();
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });


        // The drag image must be a bitmap drawable or this cast throws. It is scaled to 9% of
        // screen width and the arc to 5%, padded by twice that on each side: on a 1080-pixel-wide
        // screen the thumb is 97, the arc 54 and each padding 108.
        Drawable myThumb = SceneActionActivity.this.getResources().getDrawable(R.drawable.wl_drag);
        Bitmap thumb1 = ((BitmapDrawable) myThumb).getBitmap();

        DisplayMetrics dm = new DisplayMetrics();
        SceneActionActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int thumbSize = (int) (dm.widthPixels * 0.09f);
        Bitmap thumb2 = Bitmap.createScaledBitmap(thumb1, thumbSize, thumbSize, true);
        myThumb = new BitmapDrawable(getResources(), thumb2);
        myThumb.setBounds(0, 0, myThumb.getIntrinsicWidth(), myThumb.getIntrinsicHeight());

        int seekArcThumbSize = (int) (dm.widthPixels * 0.05f);
        viewHolder.mSeekArc.setArcWidth(seekArcThumbSize);
        viewHolder.mSeekArc.setPadding(((int) (2.0f * (float) seekArcThumbSize)), ((int) (2.0f * (float) seekArcThumbSize)), ((int) (2.0f * (float) seekArcThumbSize)), ((int) (2.0f * (float) seekArcThumbSize)));

        viewHolder.mSeekBar.setThumb(myThumb);
        // Brightness runs 0..22222, starting at the midpoint, on the same scale as the colour
        // channels.
        viewHolder.mSeekBar.setMax(22222);
        viewHolder.mSeekBar.setProgress(11111);

        // Only releasing the slider rebuilds value; intermediate moves are not written.
        viewHolder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setRGBValue();
            }
        });
    }

    /**
     * Tints each preset circle with its colour and routes its taps to onClick.
     */
    private void initColor() {
        viewHolder.preset1.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset1.setColorFilter(Color.parseColor(color1), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset2.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset2.setColorFilter(Color.parseColor(color2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset3.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset3.setColorFilter(Color.parseColor(color3), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset4.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset4.setColorFilter(Color.parseColor(color4), android.graphics.PorterDuff.Mode.SRC_ATOP);

        viewHolder.preset1.setOnClickListener(this);
        viewHolder.preset2.setOnClickListener(this);
        viewHolder.preset3.setOnClickListener(this);
        viewHolder.preset4.setOnClickListener(this);
    }


    /**
     * Strips every '#' and parses two hex digits per channel only when six characters remain:
     * "#26BEC2" gives 38, 190, 194. Any other length leaves RGB unchanged, and non-hex digits
     * throw NumberFormatException.
     */
    private void setHexStringToRGB(String hexcode) {
        String temp = hexcode.replaceAll("#", "");
        if (temp.length() == 6) {
            redValue = Integer.parseInt(temp.substring(0, 2), 16);
            greenValue = Integer.parseInt(temp.substring(2, 4), 16);
            blueValue = Integer.parseInt(temp.substring(4, 6), 16);
        }
    }

    /**
     * Builds the action JSON from the open sections only; the result is null if JSONObject throws.
     */
    private String jsonCompose() {
        try {
            JSONObject jsonObject = new JSONObject();

            if (isPowerOpen) {
                // Row 0 writes "01" and any other row writes "00".
                String value = "";
                switch (powerAdapter.getActived()) {
                    case 0:
                        value = "01";
                        break;
                    default:
                        value = "00";
                        break;
                }
                jsonObject.put("POWER", value);
            }

            if (isModeOpen) {
                String value = "";
                // Rows 0..3 write their mode name; any other index leaves SENSOR_MODE out even
                // though the mode section is on.
                switch (modeAdapter.getActived()) {
                    case 0:
                        value = "ALERT";
                        jsonObject.put("SENSOR_MODE", value);
                        break;
                    case 1:
                        value = "SAFE";
                        jsonObject.put("SENSOR_MODE", value);
                        break;
                    case 2:
                        value = "SILENT";
                        jsonObject.put("SENSOR_MODE", value);
                        break;
                    case 3:
                        value = "OFF";
                        jsonObject.put("SENSOR_MODE", value);
                        break;
                    default:
                        break;
                }

            }

            // The alert is sent only for rule actions; for scene actions the flag enables done but
            // adds nothing to the JSON.
            if (isLocalAlert) {
                if (isModifyRuleAction || isCreateRuleAction) {
                    jsonObject.put("PUSH_LOCAL_ALERT", "1");
                }
            }

            // value here is the colour field, since the local value variables above are scoped to
            // their own blocks.
            if (isColorOpen) {
                if (value != null) {
                    jsonObject.put("COLOR", value);
                }
            }

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the three colour groups of a 22-character payload back to 0..255, truncating: "56CE"
     * (22222) gives 255 and "2B92" (11154) gives 127, so 128 written then read returns 127. Other
     * lengths keep the current RGB; the preview is redrawn either way, white when all zero, and
     * the arc is not moved.
     */
    public void RGBToProgress(String colorValue) {
        if (colorValue.length() == 22) {
            colorValue = colorValue.substring(2, 22);
            String red = colorValue.substring(0, 4);
            String green = colorValue.substring(4, 8);
            String blue = colorValue.substring(8, 12);

            redValue = (Integer.parseInt(red, 16) * 255 / 22222);
            greenValue = (Integer.parseInt(green, 16) * 255 / 22222);
            blueValue = (Integer.parseInt(blue, 16) * 255 / 22222);
        }

        Log.v("r", redValue + "");
        Log.v("g", greenValue + "");
        Log.v("b", blueValue + "");

        viewHolder.currentColor.setImageResource(R.drawable.circle_with_border);
        if (redValue == 0 && greenValue == 0 && blueValue == 0) {
            viewHolder.currentColor.setColorFilter(Color.argb(255, 255, 255, 255), android.graphics.PorterDuff.Mode.DST_ATOP);
        } else {
            viewHolder.currentColor.setColorFilter(Color.argb(255, redValue, greenValue, blueValue), android.graphics.PorterDuff.Mode.DST_ATOP);
        }
    }

    /**
     * Unselects all four presets; used before selecting one and when an arc drag begins.
     */
    private void clearSelectedColor() {
        viewHolder.preset1.setSelected(false);
        viewHolder.preset2.setSelected(false);
        viewHolder.preset3.setSelected(false);
        viewHolder.preset4.setSelected(false);
    }
}
