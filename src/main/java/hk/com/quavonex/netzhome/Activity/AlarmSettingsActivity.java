/*
 * Shows and edits one camera's alarm settings: the master alarm switch, alarm sound, alarm time
 * window, motion sensitivity and notification mode. Launch extras seed the string state fields.
 * The views are drawn from that state, and clicks send requests either through the device manager
 * or through a REST call for the notification mode. Each device-manager request opens a progress
 * dialog. The matching listener registered in initEvents dismisses it and, on status 0, updates
 * the local state and redraws the affected rows. Editing is allowed only when the "owner" extra is
 * "1"; anyone else sees plain on/off text instead of switches.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Fragment.CameraTimerFragment;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * State is kept as the strings "1"/"0" received from the caller, not as booleans, and every redraw
 * method reads these fields again. After a successful request a listener changes the field and
 * then calls the same redraw methods that onCreate uses.
 */
public class AlarmSettingsActivity extends LocalizationActivity implements View.OnClickListener {
    private final String TAG = AlarmSettingsActivity.class.getSimpleName();
    private View title_left_ll;
    private ImageView title_left_img;
    private TextView title_center_txt;
    private TextView master_txt;
    private TextView mode_text;
    private View alarm_ll;
    private ImageView alarm_switch;
    private View alarmSound_ll;
    private ImageView alarmSound_switch;
    private View alarmTime_ll;
    private TextView alarmTime_tv;
    private TextView alertTime_txt;
    private TextView alertSound_txt;
    private TextView alert_notification_mode_txt;
    private TextView alert_status_txt;
    private TextView alert_sound_status_txt;
    private ImageView toggle_alert;
    private ImageView toggle_chime;
    private ImageView toggle_silent;
    private ImageView toggle_off;
    private TextView cam_sense_txt;
    private ImageView cam_sense_high;
    private ImageView cam_sense_mid;
    private ImageView cam_sense_low;
    private View sensitivity_ll;
    private View sensitivity_icon_ll;
    /**
     * Created once in onCreate. Its four request kinds (alarm status, alarm sound, alarm time,
     * alarm grade) each report through the listener that initEvents registers for it.
     */
    private ITHKDeviceManager ithkDeviceManager;
    /**
     * Only the exact value "1" turns on owner behaviour; null or any other value gives the
     * read-only layout.
     */
    String isOwner;
    private String sid;
    private String deviceId;
    /**
     * "1" means the alarm is on. The sound, time and sensitivity controls check it before sending
     * anything.
     */
    private String alarmStatus;
    private String alarmSoundStatus;
    private String alarmStartTime;
    private String alarmEndTime;
    /**
     * Holds "1", "2" or "3" for low, mid and high. setSensitivity overwrites it before the device
     * confirms.
     */
    String alarmGrade;
    private Context context;
    /**
     * Replaced on every showProgressDialog call, so a listener dismisses only the most recently
     * opened dialog.
     */
    private MyProgressDialog progressDialog;
    /**
     * Hours of the day (used as HOUR_OF_DAY) for the alarm window. Equal start and end values are
     * shown as the full-time string rather than a range.
     */
    int start_time;
    int end_time;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.activity_alarm_settings);
        ithkDeviceManager = new ITHKDeviceManager(context);
        // Every value is read from the extras by key. alarmStartTime and alarmEndTime are parsed
        // in initViews, so they must hold integers.
        Bundle bundle = getIntent().getExtras();
        sid = bundle.getString("sid");
        deviceId = bundle.getString("deviceId");
        alarmStatus = bundle.getString("alarmStatus");
        alarmSoundStatus = bundle.getString("alarmSoundStatus");
        alarmStartTime = bundle.getString("alarmStartTime");
        alarmEndTime = bundle.getString("alarmEndTime");
        isOwner = bundle.getString("owner");
        alarmGrade = bundle.getString("alarmGrade");
        // initViews must run first because the four calls after it write into the views it looks
        // up.
        initViews();
        initEvents();
        setNotificationModeImage();
        setClickEnable();
        setButtonStatus();
    }
    /**
     * Sets row backgrounds to show which rows are editable: white for usable rows, light grey for
     * disabled ones.
     */
    private void setClickEnable(){
        if(isOwner != null && isOwner.equals("1")) {
            alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.white));
            alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.white));
            sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.white));
            sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.white));
            alarmSound_switch.setEnabled(true);
            // For an owner with the alarm off, the dependent rows go grey again while the master
            // row keeps its colour, since only the master switch is usable then.
            if(alarmStatus.equals("0")) {
                alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            }
        }
        else {
            // A non-owner sees every row grey, including the master alarm row.
            alarm_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }
    }
    /**
     * Reads the cached device's individual mode and maps it to the same 0–3 toggle index that
     * setMode passes.
     */
    private void setNotificationModeImage() {
        if(deviceId != null) {
            try {
                // Example: a device in SILENT mode lights the silent toggle through
                // setActiveMode(2).
                switch (DeviceManager.getSharedManager().getDeviceByID(deviceId).individualMode) {
                    case DEVICE_INDIVIDUAL_MODE_ALERT:
                        setActiveMode(0);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SAFE:
                        setActiveMode(1);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SILENT:
                        setActiveMode(2);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_OFF:
                        setActiveMode(3);
                        break;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears all three sensitivity icons first, then lights only the one matching the grade, so
     * exactly one or none stays highlighted.
     */
    private void setAlarmGradeImage(String alarmGrade) {
        cam_sense_high.setImageResource(R.drawable.cam_sense_high_disable);
        cam_sense_mid.setImageResource(R.drawable.cam_sense_mid_disable);
        cam_sense_low.setImageResource(R.drawable.cam_sense_low_disable);

        switch(alarmGrade) {
            case "1":
                cam_sense_low.setImageResource(R.drawable.cam_sense_low);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_low);
                break;

            case "2":
                cam_sense_mid.setImageResource(R.drawable.cam_sense_mid);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_mid);
                break;

            case "3":
                cam_sense_high.setImageResource(R.drawable.cam_sense_high);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_high);
                break;

            // An unrecognised grade leaves all icons disabled and clears the label.
            default:
                cam_sense_txt.setText(null);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    private void initViews() {
        title_left_ll = findViewById(R.id.title_left_ll);
        title_left_img = (ImageView) findViewById(R.id.title_left_img);
        title_center_txt = (TextView) findViewById(R.id.title_center_txt);

        title_left_img.setImageResource(R.drawable.backward);
        title_center_txt.setText(R.string.camera_alarm_setting_title);

        mode_text = (TextView) findViewById(R.id.camera_alarm_setting_notification_mode_text);
        alarm_switch = (ImageView) findViewById(R.id.alarm_switch);
        alarmSound_switch = (ImageView) findViewById(R.id.alarmSound_switch);
        alarmTime_tv = (TextView) findViewById(R.id.time);
        alertTime_txt = (TextView) findViewById(R.id.alert_time_txt);
        alertSound_txt = (TextView) findViewById(R.id.alarm_sound_txt);
        alert_notification_mode_txt = (TextView) findViewById(R.id.camera_notification_mode_txt);
        master_txt = (TextView) findViewById(R.id.camera_alarm_setting_master_text);

        alarm_ll = findViewById(R.id.alarm_ll);
        alarmSound_ll = findViewById(R.id.alarmSound_ll);
        if(deviceId != null) {
            // Device type code inside the id decides whether the alarm sound row applies
            switch (deviceId.substring(5, 7)) {
                case "32":
                case "33":
                    alarmSound_ll.setVisibility(View.GONE);
                    break;

                case "30":
                case "31":
                case "34":
                default:
                    alarmSound_ll.setVisibility(View.VISIBLE);
            }
        }
        alarmTime_ll = findViewById(R.id.alarmTime_ll);
        alert_status_txt = (TextView) findViewById(R.id.alert_status_txt);
        alert_sound_status_txt = (TextView) findViewById(R.id.alert_sound_status_txt);

        toggle_alert = (ImageView) findViewById(R.id.camera_mode_alert);
        toggle_chime = (ImageView) findViewById(R.id.camera_mode_chime);
        toggle_silent = (ImageView) findViewById(R.id.camera_mode_silent);
        toggle_off = (ImageView) findViewById(R.id.camera_mode_off);

        // Integer.parseInt throws on non-numeric extras. Example: "8" and "20" give an 08:00~20:00
        // style range, while "0" and "0" give the full-time label.
        start_time = Integer.parseInt(alarmStartTime);
        end_time = Integer.parseInt(alarmEndTime);

        if(start_time == end_time){
            alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
        }
        else {
            setTimeString();
        }

        cam_sense_txt = (TextView) findViewById(R.id.alarm_sensitivity_status_txt);
        cam_sense_high = (ImageView) findViewById(R.id.camera_sensitivty_high);
        cam_sense_mid = (ImageView) findViewById(R.id.camera_sensitivty_mid);
        cam_sense_low = (ImageView) findViewById(R.id.camera_sensitivty_low);
        sensitivity_ll = findViewById(R.id.alarm_sensitivity_ll);
        sensitivity_icon_ll = findViewById(R.id.alarm_sensitivity_icon_ll);
        setAlarmGradeImage(alarmGrade);
    }

    /**
     * Owners get the image switches; other users get text labels with the same on/off values.
     * master_txt changes wording to match.
     */
    private void setButtonStatus(){
        if (isOwner != null && isOwner.equals("1")){
            alarm_switch.setVisibility(View.VISIBLE);
            alert_status_txt.setVisibility(View.GONE);
            alarmSound_switch.setVisibility(View.VISIBLE);
            alert_sound_status_txt.setVisibility(View.GONE);
            // A null status counts as off, so the switch shows off unless the value is exactly
            // "1".
            alarm_switch.setImageResource((alarmStatus != null && alarmStatus.equals("1")) ? R.drawable.switch_on : R.drawable.switch_off);
            alarmSound_switch.setImageResource((alarmSoundStatus != null && alarmSoundStatus.equals("1")) ? R.drawable.switch_on : R.drawable.switch_off);
            master_txt.setText(R.string.camera_alarm_master_setting);
        }
        else{
            alarm_switch.setVisibility(View.GONE);
            alert_status_txt.setVisibility(View.VISIBLE);
            alarmSound_switch.setVisibility(View.GONE);
            alert_sound_status_txt.setVisibility(View.VISIBLE);
            alert_status_txt.setText((alarmStatus != null && alarmStatus.equals("1")) ? R.string.bubble_on : R.string.bubble_off);
            alert_sound_status_txt.setText((alarmSoundStatus != null && alarmSoundStatus.equals("1")) ? R.string.bubble_on : R.string.bubble_off);
            master_txt.setText(R.string.camera_alarm_master_setting2);
        }
    }
    private void initEvents() {
        title_left_ll.setOnClickListener(this);
        // Only owners get click handlers on the alarm, sound and time rows. onClick also checks
        // ownership again before sending anything.
        if (isOwner != null && isOwner.equals("1")){
            alarm_ll.setOnClickListener(this);
            alarmSound_ll.setOnClickListener(this);
            alarmTime_ll.setOnClickListener(this);
        }
        // The mode toggles and sensitivity icons always get handlers. onClick checks sensitivity
        // clicks, but mode clicks go straight to setMode.
        toggle_alert.setOnClickListener(this);
        toggle_chime.setOnClickListener(this);
        toggle_silent.setOnClickListener(this);
        toggle_off.setOnClickListener(this);
        cam_sense_high.setOnClickListener(this);
        cam_sense_mid.setOnClickListener(this);
        cam_sense_low.setOnClickListener(this);
        ithkDeviceManager.setChangeDeviceAlarmStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (status == 0) {
                    // On success the local status flips. Turning the alarm on also marks sound as
                    // on, since both switches are redrawn as on.
                    if (alarmStatus.equals("1")) {
                        alarmStatus = "0";
                        alarm_switch.setImageResource(R.drawable.switch_off);
                    } else {
                        alarmStatus = "1";
                        alarmSoundStatus = "1";
                        alarmSound_switch.setImageResource(R.drawable.switch_on);
                        alarm_switch.setImageResource(R.drawable.switch_on);
                    }
                    // Re-runs all three redraws because the master switch changes the mode icons,
                    // the row colours and the switch images.
                    setNotificationModeImage();
                    setClickEnable();
                    setButtonStatus();
                } else if (status == 2) {
                    Log.v("报警开关", "-> 合作厂商代码错误");
                } else if (status == 1) {
                    Log.v("报警开关", "-> 提交参数错误");
                } else if (status == 7) {
                    Log.v("报警开关", "-> 设备离线");
                } else if (status == -1) {
                    Log.v("报警开关", "-> 网络超时");
                }
            }
        });
        ithkDeviceManager.setChangeDeviceAlarmSoundStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                Log.v("摄像机报警响铃", status + "");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (status == 0) {
                    alarmSoundStatus = alarmSoundStatus.equals("1") ? "0" : "1";
                    Log.v("摄像机报警响铃", "" + alarmSoundStatus);
                    setButtonStatus();
                } else if (status == 2) {
                    Log.v("摄像机报警响铃", "-> 合作厂商代码错误");
                } else if (status == 1) {
                    Log.v("摄像机报警响铃", "-> 提交参数错误");
                } else if (status == 7) {
                    Log.v("摄像机报警响铃", "-> 设备离线");
                } else if (status == -1) {
                    Log.v("摄像机报警响铃", "-> 网络超时");
                }
            }
        });
        ithkDeviceManager.setSetAlarmTimeListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                if (status == 0) {
                    Log.v("setAlarmTime", "ok");
                    alarm_switch.setImageResource(R.drawable.switch_on);
                    // Removes the timer fragment and everything above it from the back stack,
                    // returning to this screen once the time is saved.
                    getFragmentManager().popBackStack(CameraTimerFragment.class.toString(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if(start_time == end_time) {
                        alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
                    }
                    else {
                        // Formatting and setting the label is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTimeString();
                            }
                        });

                    }
                } else if (status == 2) {
                    Log.v("修改报警时间段", "-> 合作厂商代码错误");
                } else if (status == 1) {
                    Log.v("修改报警时间段", "-> 提交的参数信息错误");
                } else if (status == 7) {
                    Log.v("修改报警时间段", "-> 摄像机离线");
                } else if (status == -1) {
                    Log.v("修改报警时间段", "-> 网络超时");
                }
            }
        });
        ithkDeviceManager.setSetAlarmGradeListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }

                if (status == 0) {
                    Log.v("alarmGrade", alarmGrade + " : ok");
                    setAlarmGradeImage(alarmGrade);
                }
            }
        });
    }

    /**
     * Follows the system 12/24-hour preference, which decides the label pattern in setTimeString.
     */
    private Boolean getIs24Format() {
        return DateFormat.is24HourFormat(this.getApplicationContext());
    }
    /**
     * Builds the "start~end" label from start_time and end_time. Minutes are always written as 00.
     */
    private void setTimeString(){
        String timeString = "";
        SimpleDateFormat simpleDateFormat;
        if(getIs24Format()){
            // Example in 24-hour mode: start 22 and end 6 give "22:00~06:00".
            simpleDateFormat = new SimpleDateFormat("HH:00", Locale.ENGLISH);
        }else{
            // Example in 12-hour mode: start 22 and end 6 give "10:00 PM~06:00 AM". Locale.ENGLISH
            // fixes the AM/PM text whatever the device language.
            simpleDateFormat =  new SimpleDateFormat("hh:00 a", Locale.ENGLISH);
        }

        // Only the hour field of today's calendar matters, since minutes and seconds are zeroed
        // and the pattern prints fixed minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, start_time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        timeString +=simpleDateFormat.format(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, end_time);
        timeString += "~"+simpleDateFormat.format(calendar.getTime());
        alarmTime_tv.setText(timeString);
    }
    @Override
    public void onClick(View v) {
        if (v == title_left_ll) {
            finish();
        }
        if (v == alarm_ll) {
            if (isOwner != null && isOwner.equals("1")) {
                showProgressDialog();
                // Asks for the opposite of the current state. alarmStatus itself changes only when
                // the listener reports success.
                ithkDeviceManager.changeDeviceAlarmStatusForSid(sid, alarmStatus.equals("1") ? "off" : "on");
            }
        }
        if (v == alarmSound_ll){
            // Sound, time and sensitivity changes need both an owner and the master alarm on.
            // Otherwise the click is ignored and no dialog opens.
            if(!alarmStatus.equals("1") || !isOwner.equals("1")){return;}
                showProgressDialog();
                if (alarmSoundStatus.equals("1")) {
                    ithkDeviceManager.changeDeviceAlarmSoundStatusForSid(sid, "off");
                }
                else {
                    ithkDeviceManager.changeDeviceAlarmSoundStatusForSid(sid, "on");
                }
        }
        if (v == alarmTime_ll){
            if(!alarmStatus.equals("1") || !isOwner.equals("1")){return;}
                // Opens the timer screen with the current hours. Its result comes back in
                // onActivityResult under request code 999.
                Intent intent = new Intent(context, RuleTimerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", sid);
                bundle.putInt("start_time", start_time);
                bundle.putInt("end_time", end_time);
                bundle.putBoolean("isCamera", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 999);
        }
        // Each toggle sends its mode name with the toggle index that setActiveMode lights on
        // success.
        if (v == toggle_alert) {
            setMode("ALERT",0);
        }
        if (v == toggle_chime) {
            setMode("SAFE", 1);
        }
        if (v == toggle_silent) {
            setMode("SILENT", 2);
        }
        if (v == toggle_off) {
            setMode("OFF",3);
        }
        if (v == cam_sense_high) {
            // Example: tapping the high icon sends grade 3, which setAlarmGradeImage later shows
            // as the high icon.
            if(!alarmStatus.equals("1") || !"1".equals(isOwner)){return;}
            setSensitivity(3);
        }
        if (v == cam_sense_mid) {
            if(!alarmStatus.equals("1") || !"1".equals(isOwner)){return;}
            setSensitivity(2);
        }
        if (v == cam_sense_low) {
            if(!alarmStatus.equals("1") || !"1".equals(isOwner)){return;}
            setSensitivity(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 999:
                if (data != null) {
                    // A missing extra keeps the current hour, so a result without data leaves the
                    // label as it was.
                    start_time = data.getIntExtra("start_time", start_time);
                    end_time = data.getIntExtra("end_time", end_time);
                    if(start_time == end_time) {
                        alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
                    }

                    else {
                        setTimeString();
                    }
                }
                break;
        }
    }
    /**
     * Changes the notification mode through the REST API, not the device manager, and shows no
     * progress dialog.
     */
    void setMode(String value,int mode){
        String enable_flag = "0";
        // The enable flag is "0" only for OFF, so ALERT, SAFE and SILENT all send "1".
        if (!value.equals("OFF")){
            enable_flag = "1";
        }

        RetrofitAPI.setDeviceMode(deviceId,enable_flag,value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // Only resCode "200" refreshes the shared device list and highlights the
                    // chosen toggle. Other codes, parse errors and onFail leave the toggles as
                    // they were.
                    if (rootObj.getString("resCode").equals("200")){
                        DeviceManager.getSharedManager().updateDeviceList();
                        setActiveMode(mode);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String code) {

            }
        });
    }
    /**
     * Stores the new grade, sends it and shows the dialog. The grade listener redraws the icons
     * once the device confirms.
     */
    void setSensitivity(int mode){
        alarmGrade = Integer.toString(mode);
        ithkDeviceManager.setAlarmGrade(sid,mode);
        showProgressDialog();
    }
    /**
     * Resets all four toggles to their disabled images, then lights the one for the index: 0
     * alert, 1 chime, 2 silent, 3 off.
     */
    void setActiveMode(int mode){
        toggle_alert.setImageResource(R.drawable.toggle_alert_disable);
        toggle_silent.setImageResource(R.drawable.toggle_silent_disable);
        toggle_chime.setImageResource(R.drawable.toggle_chime_disable);
        toggle_off.setImageResource(R.drawable.toggle_off_disable);

        // An index outside 0–3 leaves every toggle disabled and mode_text unchanged.
        switch (mode){
            case 0:
                toggle_alert.setImageResource(R.drawable.toggle_alert);
                mode_text.setText(R.string.bubble_alert);
                break;

            case 1:
                toggle_chime.setImageResource(R.drawable.toggle_chime);
                mode_text.setText(R.string.bubble_chime);
                break;

            case 2:
                toggle_silent.setImageResource(R.drawable.toggle_silent);
                mode_text.setText(R.string.bubble_silent);
                break;

            case 3:
                toggle_off.setImageResource(R.drawable.toggle_off);
                mode_text.setText(R.string.bubble_off);
                break;
        }
    }

    /**
     * Public entry for setting the alarm window. The hours are stored before the request so the
     * time listener can format them on success.
     */
    public void setAlarmTime(int startTime, int endTime) {
        start_time = startTime;
        end_time = endTime;
        ithkDeviceManager.setAlarmTimeForSid(sid, start_time, end_time);
        showProgressDialog();
    }
    /**
     * Builds a new dialog on every call. It stays open until a listener dismisses it or the user
     * presses back.
     */
    private void showProgressDialog() {
        progressDialog = new MyProgressDialog(context);
        progressDialog.show();
        progressDialog.setProgressBarVisibility(View.VISIBLE);
        progressDialog.changeDialogTitle("");
        // Touching outside does not close the dialog, but the back key does, because it stays
        // cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }
}
