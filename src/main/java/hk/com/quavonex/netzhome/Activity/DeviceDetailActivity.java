/*
 * Shows and controls one server-registered device (socket, light or sensor) picked by the DEVICEID
 * extra. onCreate finds the views and shows a blocking progress dialog. onResume posts the
 * refreshDevice runnable. While no device or pager fragments are loaded, that runnable asks
 * DeviceManager for the device list and gets onUpdateDeviceList back, which builds the header, tab
 * labels and pager fragments. From then on the same runnable polls the server through updateSocket
 * or updateSensor about every 7 seconds and redraws through updateViewsData. Click listeners send
 * power, alarm, sensitivity, photo and rename requests through RetrofitAPI, and the static device
 * field is the model that the static MyAdapter also reads.
 */
package hk.com.quavonex.netzhome.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;
import com.viewpagerindicator.UnderlinePageIndicator;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Fragment.DeviceHistory;
import hk.com.quavonex.netzhome.Fragment.DeviceScheduler;
import hk.com.quavonex.netzhome.Fragment.DeviceSubScreenFragment;
import hk.com.quavonex.netzhome.Fragment.LightColorSetting2;
import hk.com.quavonex.netzhome.Fragment.SetExTempFragment;
import hk.com.quavonex.netzhome.Fragment.SetTempFragment;
import hk.com.quavonex.netzhome.Fragment.SmartButtonFragment;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.RenameDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per device: the activity registers itself as the DeviceManager listener, the click
 * target for the tab labels, and the owner of the polling Handler, so all three paths end in the
 * same device model and views.
 */
public class DeviceDetailActivity extends LocalizationActivity implements View.OnClickListener, DeviceManager.DeviceManagerInterface {
    private ViewsHolder holder;
    /**
     * Static so the static nested MyAdapter can read device.id in addFragment. onCreate sets it
     * back to null, so a new screen never shows the previous screen's device before
     * onUpdateDeviceList has loaded the right one.
     */
    private static NexusDevice device; // nexus servver device info
    /**
     * Set to the newest instance in onCreate and not cleared in this class, so it refers to the
     * most recently created detail screen.
     */
    public static DeviceDetailActivity DeviceDetail;
    // Direct LAN control of a light (LightColorSetting2): the light's address comes from the
    // setting light.host; without it only the cloud is used.
    public static boolean DIRECT_CONTROL_AVAILABLE;
    public static String DIRECT_CONTROL_IP;
    /**
     * Set to the same id as deviceId in onCreate, so it always matches the device this screen
     * shows.
     */
    public static String DIRECT_CONTROL_KEY;
    /**
     * First plug of the device, reassigned whenever setSocketPowerImage or setLightPowerImage
     * reads the power state.
     */
    NexusWPDevice.WPPlug plug;
    /**
     * scaledDensity of the display, read once in findViews and used only for marginLeft.
     */
    float density;
    int height;
    int marginLeft;
    MyAdapter adapter;
    DisplayMetrics displayMetrics;
    String deviceId;
    UnderlinePageIndicator underlinePageIndicator;
    ViewPager mPager;
    DeviceScheduler deviceScheduler;
    TextView t0, t1, t2, t3;
    /**
     * Becomes true after initFragments has run with a loaded device; refreshDevice checks it to
     * stop asking DeviceManager for the device list again.
     */
    boolean fragmentAdded;
    /**
     * One-shot flag set after a photo upload succeeds, so the next updateViewsData does not reload
     * realPath over the bitmap just shown; updateViewsData clears it again.
     */
    boolean dontUpdatePhoto;
    String currentPicUrl = "";
    /**
     * While true, refreshDevice skips the server poll; it is set only through setEdit.
     */
    public boolean isEditing;
    /**
     * Created on the main looper in onCreate; every run of refreshDevice is posted here, so
     * polling callbacks and view updates start on the UI thread.
     */
    Handler handler ;
    Bundle savedInstanceState;
    Context mContext ;
    /**
     * Shown non-cancelable by createProgressDialog in onCreate and dismissed after the first
     * successful load in onUpdateDeviceList, updateSocket or updateSensor.
     */
    ProgressDialog progressDialog;

    /**
     * Pauses polling while a child screen edits data and restarts it right away when editing ends.
     * stopRefresh comes first in both cases, so turning editing off never leaves two queued runs
     * of refreshDevice.
     */
    public void setEdit(boolean isEdit){

        Log.v("DeviceDetail","" + isEdit);

        isEditing = isEdit;

        stopRefresh();
        if (!isEdit) startRefresh();

    }
    /**
     * Caches every view in a fresh ViewsHolder, reads the display metrics, and wires the pager to
     * a MyAdapter. The adapter is still empty here; pages are only added once onUpdateDeviceList
     * calls initFragments.
     */
    private void findViews(){
        holder = new ViewsHolder();
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.scaledDensity;
        height = displayMetrics.heightPixels;
        // The cast applies to density alone, so the fraction is dropped before multiplying: a
        // scaledDensity of 2.75 gives 2 * 20 = 40 pixels.
        marginLeft = (int) density*20;

        holder.relativeLayout = (RelativeLayout)findViewById(R.id.Device_detail_RelativeLayout);

        holder.barLayout = (LinearLayout)findViewById(R.id.detail_activity_bar);

        holder.localalarmLayout = (LinearLayout)findViewById(R.id.device_detail_localAlarm_layout);

        holder.top_layout = findViewById(R.id.top_layout);

        holder.buttonLayout = (LinearLayout)findViewById(R.id.device_detail_rightButton_layout);

        holder.type_image = (ImageView)findViewById(R.id.device_type_image);

        holder.imageView = (ImageView)findViewById( R.id.device_photo);

        holder.detail_name = (TextView)findViewById(R.id.detail_name);

        holder.detail_id = (TextView)findViewById(R.id.detail_id);

        holder.detail_name_layout = (LinearLayout)findViewById(R.id.detail_name_layout);

        holder.lost_tag = (ImageView)findViewById(R.id.device_type_image_lost);

        holder.signalStrength = (ImageView)findViewById(R.id.device_detail_signal_strength);

        holder.change_photo = (ImageView)findViewById(R.id.device_detail_change_photo);
        holder.backButton = (ImageButton) findViewById(R.id.Device_detail_backBtn);
        // When the screen was opened from a notification there may be no screen below it, so back
        // opens MenuActivity instead of just finishing.
        holder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra("isNotification",false)){
                    openMenuActivity();
                }else {
                    finish();
                }
            }
        });

        holder.topButton = (ImageButton)findViewById(R.id.button_top);

        holder.botButton = (ImageButton)findViewById(R.id.button_bottom);

        holder.offAlarmButton = (ImageButton)findViewById(R.id.button_offAlarm);
        holder.alarm_image = (ImageView)findViewById(R.id.alarm_image);

        holder.alarm_status = (ImageView)findViewById(R.id.alarm_status);


        t0 = (TextView)findViewById(R.id.cursor_text0);
        t1 = (TextView)findViewById(R.id.cursor_text1);
        t2 = (TextView)findViewById(R.id.cursor_text2);
        t3 = (TextView)findViewById(R.id.cursor_text3);


        mPager = (ViewPager)findViewById(R.id.device_detail_pager);
        underlinePageIndicator = (UnderlinePageIndicator)findViewById(R.id.cursor);
        if (underlinePageIndicator != null) {
            underlinePageIndicator.setSelectedColor(getResources().getColor(R.color.accent));
        }
        // The adapter uses the support FragmentManager; its fragment list is filled later by
        // initFragments and emptied in onDestroy.
        adapter = new MyAdapter(getSupportFragmentManager());

        if (mPager != null){
            mPager.setAdapter(adapter);
            underlinePageIndicator.setViewPager(mPager);
            // This listener only recolors the tab labels. initFragments adds a second listener
            // that switches which fragment is active.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    setActiveTab(position);

                }
            });

        }
    }
    /**
     * Opens MenuActivity on its device page and clears the tasks above it. The deviceType extra is
     * added only when a device is loaded; any type other than light or sensor is reported as
     * "Socket".
     */
    private void openMenuActivity(){
        Intent intent2 = new Intent(this, MenuActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("page", "device");
        if (device != null){
            switch (device.deviceType) {
                case DeviceSocket:
                    intent2.putExtra("deviceType", "Socket");
                    break;
                case DeviceLight:
                    intent2.putExtra("deviceType", "Light");
                    break;
                case DeviceSensor:
                    intent2.putExtra("deviceType", "Sensor");
                    break;
                default:
                    intent2.putExtra("deviceType", "Socket");
                    break;
            }
        }
        startActivity(intent2);

    }



    @Override
    public void onUpdateDeviceList() {
        Log.v("onUpdateDeviceList","onupdate");
        try {
            // The result replaces the static model. Because DeviceManager keeps the device, later
            // update calls change the same object this screen reads.
            device = DeviceManager.getSharedManager().getDeviceByID(deviceId);
            Log.v("device",deviceId);

            if (device == null) {
                finish();
            }
            // Solrinor cameras are not shown on this screen, so the activity closes.
            if(device.deviceType.equals(NexusDevice.DeviceType.SolrinorCamera)){
                finish();
            }

            holder.top_layout.setVisibility(View.VISIBLE);

            // initTextView has to run before initFragments: setActiveTab reads which labels are
            // visible, and both methods must agree on the page order for each device type.
            init();
            InitImageView(holder);
            initTextView();
            initFragments();
            updateViewsData(holder);
            // By now fragmentAdded is true, so from this call on the runnable only polls the
            // server and no longer asks for the device list.
            startRefresh();
            if (holder.barLayout != null) {
                holder.barLayout.setBackgroundColor(getResources().getColor(R.color.lighterGrey));
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_detail);

        mContext = this;
        if (handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        // The user id and session are loaded from shared preferences into the global Common fields
        // before any RetrofitAPI call this screen makes.
        Common.UserID = SPUtils.getString(getApplication(), "USERID");
        Common.PW_Session = SPUtils.getString(getApplication(), "PW_SESSION");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        DeviceDetail = this;
        // Cleared on purpose: device is static and may still hold the previous screen's device.
        device = null;
        // getExtras() must not be null; the activity expects to be started with a DEVICEID string
        // extra.
        deviceId = getIntent().getExtras().getString("DEVICEID");
        // System.getProperty returns null when the property is missing, and that null is what
        // turns DIRECT_CONTROL_AVAILABLE off.
        DIRECT_CONTROL_IP = System.getProperty("light.host");
        DIRECT_CONTROL_AVAILABLE = DIRECT_CONTROL_IP != null;
        DIRECT_CONTROL_KEY = deviceId;
        this.savedInstanceState = savedInstanceState;

        if (this.savedInstanceState != null) {
            Intent intent;
            // App ids "102" and "200" use LoginActivity2; every other id uses LoginActivity. Both
            // intents clear the task above the login screen.
            switch (Common.AppID) {
                case "102":
                case "200":
                    intent = new Intent(this, LoginActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();

        }else {
            if (deviceId == null || deviceId.isEmpty()) {
                finish();
            }
            // Views are found only on a fresh start; the restored branch finishes without touching
            // them.
            findViews();
            // DeviceManager is created on demand with the application context, so refreshDevice
            // can ask it for the device list later.
            if (DeviceManager.getSharedManager() == null){
                DeviceManager.getSharedManager(getApplication());
            }

            // The dialog blocks input until the first device data has arrived.
            createProgressDialog();

        }


    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                if (mContext == null) {
                    return;
                }
                // The library resolves the picked image into a Uri, whether it came from the
                // camera or the gallery.
                Uri imageUri = CropImage.getPickImageResultUri(mContext, data);

                // For API >= 23 we need to check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(mContext, imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imageUri;
                    // Request code PICK_IMAGE_PERMISSIONS_REQUEST_CODE must match the check in
                    // onRequestPermissionsResult.
                    // mCropImageUri holds the picked image until permission is answered.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    Log.v("crop", "requestPer");
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri);
                    Log.v("crop", "start");
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop activity writes its output to a file. Its Uri path is passed both as a
                // path, used to decode a preview bitmap, and as a File, used for the upload.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();

                File file = new File(resultUri.getPath());
                uploadNewPhoto(resultUri.getPath(), file);
                Log.v("crop", "upload");
            }

        }
    }

    Uri mCropImageUri;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                startCropImageActivity(mCropImageUri);
                Log.v("crop", "start");
            } else if (mContext == null) {

            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Crops to a 4:3 frame and asks for 960x720 output, the same size uploadNewPhoto uses to
        // decode its preview.
        if (mContext != null) {
            CropImage.activity(imageUri)
                    .setRequestedSize(960, 720)
                    .setAspectRatio(4, 3)
                    .start((Activity)mContext);
        }

    }
    /**
     * Wires the header and the type-specific buttons. The header content itself (photo, name, id)
     * is filled by a one-shot layout listener, so it is drawn only after the RelativeLayout has
     * been measured.
     */
    private void init(){
        ViewTreeObserver viewTreeObserver = holder.relativeLayout.getViewTreeObserver();

        // The listener removes itself after its first call, so a later layout pass does not reload
        // the photo.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (device != null && device.realPath != null) {

                    if (holder.imageView != null) {
                        // The photo is loaded as a Bitmap into a SimpleTarget and set by hand, so
                        // the ImageView's own scale type applies.
                        Glide.with(mContext).load(device.realPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.imageView.setImageBitmap(resource);
                            }
                        });

                    }
                } else {
                    setDefaultPhotos(holder.imageView);
                }

                // Sensors other than product code "19" get their product icon here. Code "19"
                // instead shows the power icon set in the switch below.
                if(device != null && device.deviceType == NexusDevice.DeviceType.DeviceSensor && !device.productCode.equals("19")) {
                    if(holder.type_image != null) setImage(holder.type_image);
                }

                if (device != null && holder.detail_name != null) {
                    holder.detail_name.setText(device.title);

                }
                if (holder.detail_id != null && device != null) {
                    // Example: a device with version "68" shows its id followed by " Version.68".
                    final String idText = (device.id + " Version." + device.version);
                    holder.detail_id.setText(idText);
                }
                if (holder.detail_name_layout!= null) {
                    holder.detail_name_layout.setOnClickListener(changeName);
                }

                // The method was renamed at Jelly Bean; both branches remove the listener and then
                // redraw the data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    holder.relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateViewsData(holder);
                } else {
                    holder.relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    updateViewsData(holder);
                }
            };
        });

        if (holder.change_photo != null) {
            // Starts the CropImage chooser; the result comes back in onActivityResult with
            // PICK_IMAGE_CHOOSER_REQUEST_CODE.
            holder.change_photo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CropImage.startPickImageActivity(DeviceDetailActivity.this);

                }
            });

        }

        if (device != null) {

            // Sockets and lights toggle power from the type image. Sockets also show the chart
            // button and the buzzer-off button. Sensors other than "19" use the top button to
            // cycle sensitivity.
            switch (device.deviceType) {

                case DeviceSocket:
                    holder.type_image.setOnClickListener(powerBtnClicked);
                    holder.botButton.setVisibility(View.VISIBLE);
                    holder.botButton.setImageDrawable(getResources().getDrawable(R.drawable.socket_chart));
                    holder.botButton.setOnClickListener(displayPlot);
                    holder.offAlarmButton.setVisibility(View.VISIBLE);
                    holder.offAlarmButton.setOnClickListener(offalarm);
                    holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wp_buzzer_off));
                    // && binds tighter than ||, so the chart button is hidden either for app "112"
                    // with version "68", or for product code "91" under any app. Only buttons are
                    // shown here; updateViewsData sets the final visibility on each poll.
                    if (Common.AppID.equals("112")  && device.version.equals("68") || device.productCode.equals("91")){
                        holder.botButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                    }else if (device.productCode.equals("51") || device.productCode.equals("52") || device.productCode.equals("53")
                            || device.productCode.equals("54") || device.productCode.equals("55") || device.productCode.equals("56") ){
                        holder.botButton.setVisibility(View.VISIBLE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                    }else {
                        holder.botButton.setVisibility(View.VISIBLE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                    }
                    setSocketPowerImage();
                    break;

                case DeviceLight:
                    // Lights keep the buzzer handler and icon wired, but the button stays hidden.
                    holder.type_image.setOnClickListener(WLpowerBtnClicked);
                    holder.botButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setOnClickListener(offalarm);
                    holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wp_buzzer_off));
                    setLightPowerImage();
                    break;

                case DeviceSensor:

                    if (!device.productCode.equals("19")) {
                        holder.topButton.setOnClickListener(assistFunctionButtonClicked);
                        holder.topButton.setVisibility(View.VISIBLE);

                    }else {
                        holder.topButton.setVisibility(View.GONE);
                        // Product "19" is handled like a socket: the type image toggles power and
                        // shows the plug state. setSocketPowerImage casts the device to
                        // NexusWPDevice, so this only works if the model for "19" is that class.
                        holder.type_image.setOnClickListener(powerBtnClicked);
                        setSocketPowerImage();
                    }

                    holder.botButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows the local alarm icon and its status badge; both views start the same enable/disable
     * request when clicked. Sensors use a different "off" drawable from sockets and lights.
     */
    private void InitImageView(ViewsHolder holder){
        holder.alarm_image.setVisibility(View.VISIBLE);
        holder.alarm_status.setVisibility(View.VISIBLE);
        if(device!=null) {
            switch (device.deviceType) {

                case DeviceSocket:
                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    break;
                case DeviceLight:
                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    break;
                case DeviceSensor:
                    holder.alarm_image.setImageResource(R.drawable.set_local_alert_off);
                    break;
                default:
                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    break;

            }
        }
        holder.alarm_image.setOnClickListener(setLocalAlarm);
        holder.alarm_status.setOnClickListener(setLocalAlarm);
    }

    /**
     * Sets the tab labels for each device type and product code. A label's index must match the
     * fragment at the same index in initFragments. For example, product "18" gives internal temp,
     * external temp, History, off time for SetTempFragment, SetExTempFragment, DeviceHistory and
     * DeviceScheduler.
     */
    private void initTextView(){
        t0.setOnClickListener(this);
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        if(device != null) {
            switch (device.deviceType) {

                case DeviceSocket:
                    t0.setText(R.string.Timer);
                    t0.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.GONE);
                    t2.setVisibility(View.GONE);
                    t3.setVisibility(View.GONE);
                    break;
                case DeviceLight:
                    t0.setText(R.string.Setting);
                    t0.setVisibility(View.VISIBLE);
                    t1.setText(R.string.Timer);
                    t1.setVisibility(View.VISIBLE);
                    t2.setVisibility(View.GONE);
                    t3.setVisibility(View.GONE);
                    break;
                case DeviceSensor:
                    // A sensor code with no case of its own, other than "1A", "08", "14" and "18",
                    // gets two tabs, matching initFragments adding only DeviceHistory and
                    // DeviceScheduler for it.
                    switch (device.productCode) {
                        case "1A":
                            t0.setVisibility(View.VISIBLE);
                            t0.setText(R.string.Setting);
                            t1.setVisibility(View.VISIBLE);
                            t1.setText(R.string.History);
                            t2.setVisibility(View.VISIBLE);
                            t2.setText(R.string.off_time);
                            t3.setVisibility(View.GONE);
                            break;
                        case "14":
                        case "08":
                            t0.setVisibility(View.VISIBLE);
                            // "14" and "08" share one layout; only the first label changes, to
                            // external or internal temperature.
                            t0.setText(device.productCode.equals("14") ? R.string.external_temp : R.string.internal_temp);
                            t1.setText(R.string.History);
                            t1.setVisibility(View.VISIBLE);
                            t2.setText(R.string.off_time);
                            t2.setVisibility(View.VISIBLE);
                            t3.setVisibility(View.GONE);
                            break;
                        case "18":
                            t0.setVisibility(View.VISIBLE);
                            t0.setText(R.string.internal_temp);
                            t1.setVisibility(View.VISIBLE);
                            t1.setText(R.string.external_temp);
                            t2.setVisibility(View.VISIBLE);
                            t2.setText(R.string.History);
                            t3.setVisibility(View.VISIBLE);
                            t3.setText(R.string.off_time);
                            break;
                        default:
                            t0.setText(R.string.History);
                            t0.setVisibility(View.VISIBLE);
                            t1.setText(R.string.off_time);
                            t1.setVisibility(View.VISIBLE);
                            t2.setVisibility(View.GONE);
                            t3.setVisibility(View.GONE);
                            break;

                    }
                    break;
                default:
                    break;
            }

            // Page 0 is highlighted at start; the pager begins on its first item.
            setActiveTab(0);


        }


    }
    /**
     * Fills the pager for the device type, checking each page type first so that repeated calls to
     * onUpdateDeviceList do not add the same page twice. Pages are indexed in the order they are
     * added, which is the order initTextView labels them. The scheduler page is always added last.
     */
    private void initFragments(){
        if(device != null) {
            switch (device.deviceType) {

                case DeviceSocket:
                    // When a socket already has its scheduler page, deviceScheduler is not
                    // reassigned and keeps the instance created earlier.
                    if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null) {
                        deviceScheduler = new DeviceScheduler();
                        if(adapter != null) {
                            adapter.addFragment(deviceScheduler);
                        }
                    }
                    if (underlinePageIndicator != null) {
                        underlinePageIndicator.setVisibility(View.GONE);
                    }
                    break;
                case DeviceLight:
                    if(adapter != null) {
                        if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenLightColor) == null) {
                            adapter.addFragment(LightColorSetting2.Companion.newInstance());
                        }
                        if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null) {
                            deviceScheduler = new DeviceScheduler();
                            if(adapter != null) {
                                adapter.addFragment(deviceScheduler);
                            }
                        }
                    }
                    break;
                case DeviceSensor:

                    if(adapter != null) {
                        // A smart button gets its button page and history together, guarded only
                        // by the smart-button check, so neither is added twice.
                        if (device.sensorType.equals(NexusDevice.SensorType.SmartButton)) {
                            if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenSmartButton) == null) {
                                adapter.addFragment(new SmartButtonFragment());
                                adapter.addFragment(new DeviceHistory());
                            }
                        } else {
                            if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenTemperature) == null) {
                                // Only codes "08", "14" and "18" get temperature pages; any other
                                // sensor code skips straight to history.
                                switch (device.productCode) {
                                    case "08":
                                        adapter.addFragment(new SetTempFragment());
                                        break;
                                    case "14":
                                        // "14" has only the external sensor (see getGetTemperatureRange).
                                        SetTempFragment externalTemp = new SetTempFragment();
                                        externalTemp.setIsInternalTemp(false);
                                        adapter.addFragment(externalTemp);
                                        break;
                                    case "18":
                                        adapter.addFragment(new SetTempFragment());
                                        adapter.addFragment(new SetExTempFragment());
                                        break;
                                }
                            }
                            if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenHistory) == null) {
                                adapter.addFragment(new DeviceHistory());
                            }
                        }
                        if (adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null) {
                            deviceScheduler = new DeviceScheduler();
                            adapter.addFragment(deviceScheduler);
                        }
                    }
                    break;

            }
            // Set even if an adapter call failed, so from now on refreshDevice stops requesting
            // the device list.
            fragmentAdded = true;
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
            // Both checks compare the same list size. They guard getCurrentFragment, which would
            // throw on an empty list.
            if (adapter.fragments.size() > 0 && adapter.getCount() >0) {
                adapter.getCurrentFragment().becomeActive();
                if (mPager != null) {
                    // Posted so the listener is added after the pager has taken the new page count
                    // from notifyDataSetChanged.
                    mPager.post(new Runnable() {
                        @Override
                        public void run() {
                            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Exactly one page is active at a time: all pages are made
                                    // inactive, then the selected one is made active and stored as
                                    // the adapter's current index, which startRefresh reads later.
                                    for (DeviceSubScreenFragment deviceSubScreenFragment : adapter.fragments) {
                                        deviceSubScreenFragment.becomeInactive();
                                    }
                                    adapter.getItem(position).becomeActive();
                                    adapter.setCurrentIndex(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                        }
                    });
                }
            }
        }
    }
    /**
     * Used when there is no real photo, and only when picUrl contains "default.jpg". Builds with
     * SHOW_DEVICE_ICON show the generic photo. Other builds hand Glide an empty model with the
     * product's default photo as placeholder, so that placeholder is what the view shows. A null
     * picUrl throws before the try ends.
     */
    public void setDefaultPhotos(ImageView imageView){
        try{
            if (device!= null && device.picUrl.contains("default.jpg")) {

                if (BuildConfig.SHOW_DEVICE_ICON) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
                }else {

                    final String productCode = device.productCode;
                    int id = NexusDevice.getDefaultPhoto(productCode);

                    if(imageView != null) {
                        Glide.with(mContext).load("").override(640, 480).centerCrop().placeholder(id).into(imageView);
                    }
                }
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the product icon from NexusDevice.getIconResId at 200x200, the same way as the default
     * photo: an empty Glide model with the icon as placeholder.
     */
    public void setImage(ImageView image){
        if(device != null) {
            int id = NexusDevice.getIconResId(device.productCode);
            if (image != null) {
                Glide.with(mContext).load("").override(200, 200).centerCrop().placeholder(id).into(image);
            }
        }
    }

    /**
     * Reflects device.localAlarm. When enabled, the badge is a tick and the alarm icon is tinted
     * with the accent color. When disabled, the badge is a cross and the tint is removed.
     */
    public void setAlarmImage() {
        if (device != null) {
            final Drawable drawable;

            if (device.localAlarm) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.tick);
                holder.alarm_image.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));


            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.cross);
                holder.alarm_image.setColorFilter(null);

            }
            holder.alarm_status.setImageDrawable(drawable);

        }
    }
    /**
     * Redraws all device-dependent views from the current model. It is called after each
     * successful poll, after an alarm toggle, and from init's layout listener. Any exception is
     * caught and printed, so one bad field leaves the rest of this redraw undone but does not stop
     * the poll loop.
     */
    private void updateViewsData(final ViewsHolder holder){
        Log.v("isNull",device==null?"null":"not null");

        if (device != null) {
            try {

                if(device.title != null) holder.detail_name.setText(device.title);

                // The lost tag follows device.isLost on every redraw. A lost device also hides the
                // signal icon below.
                if (holder.lost_tag != null ) holder.lost_tag.setVisibility(device.isLost? View.VISIBLE:View.GONE);

                // Only app "200" greys the type image for a lost device, and clears the filter
                // again once the device is found.
                if (Common.AppID.equals("200")) {
                    if (device.isLost){
                        holder.type_image.setColorFilter(getResources().getColor(R.color.darkGrey), PorterDuff.Mode.SRC_ATOP);
                    }else {
                        holder.type_image.setColorFilter(null);
                    }

                }

                try{
                    if (device.signalStrength != null && !device.signalStrength.isEmpty()) {
                        if (!device.isLost) {
                            holder.signalStrength.setVisibility(View.VISIBLE);
                            // signalStrength is a hex byte. Only its low 8 bits are kept, and XOR
                            // with 0xFF gives 255 minus that byte, which is then negated. Example:
                            // "B0" is 176, 176 ^ 255 = 79, so strength is -79, which falls in the
                            // -80 to -72 band and shows signal_strength_1.
                            int rssi = Integer.parseInt(device.signalStrength, 16);
                            int strength = 0 - (rssi & 0xff ^ 0xFF);
                            Log.v("strength", "" + strength);
                            // A byte of 0xFF gives strength 0. That case, and only that case,
                            // clears the icon.
                            if (strength >= 0) {
                                holder.signalStrength.setImageResource(0);
                            } else if (strength <= -80) {
                                holder.signalStrength.setImageResource(R.drawable.signal_strength_0);
                            } else if (strength > -80 && strength <= -72) {
                                holder.signalStrength.setImageResource(R.drawable.signal_strength_1);
                            } else if (strength > -72 && strength <= -64) {
                                holder.signalStrength.setImageResource(R.drawable.signal_strength_2);
                            } else if (strength > -64 && strength <= -56) {
                                holder.signalStrength.setImageResource(R.drawable.signal_strength_3);
                            } else if (strength > -56) {
                                holder.signalStrength.setImageResource(R.drawable.signal_strength_4);
                            }
                        } else {
                            holder.signalStrength.setVisibility(View.GONE);
                        }
                    } else {
                        holder.signalStrength.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Button visibility is set again on every poll, so what init set is overridden
                // here. For sockets, code "91", or app "112" with version "68", hide the chart
                // button. Codes "51" to "56" hide both the chart and buzzer buttons.
                switch (device.deviceType) {

                    case DeviceSocket:

                        setAlarmImage();
                        holder.topButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                        holder.botButton.setVisibility(View.VISIBLE);

                        holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.wp_buzzer_off));
                        holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                        if (device.productCode.equals("91")){
                            holder.botButton.setVisibility(View.GONE);
                        }
                        if (Common.AppID.equals("112") && device.version.equals("68")){
                            holder.botButton.setVisibility(View.GONE);
                        }
                        if(device.productCode.equals("51") || device.productCode.equals("52") || device.productCode.equals("53")
                                || device.productCode.equals("54") || device.productCode.equals("55") || device.productCode.equals("56")){
                            holder.botButton.setVisibility(View.GONE);
                            holder.offAlarmButton.setVisibility(View.GONE);
                        }
                        setSocketPowerImage();
                        break;

                    case DeviceLight:

                        setAlarmImage();
                        holder.topButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setVisibility(View.GONE);
                        holder.botButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.wp_buzzer_off));
                        holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                        setLightPowerImage();
                        break;
                    case DeviceSensor:
                        if (!device.productCode.equals("19")) {
                            setAlarmImage();
                            // The sensitivity button appears only when the sensor has more than
                            // one level to cycle through; its icon comes from the current level.
                            if (device.numberOfLevelSelect > 1) {
                                holder.topButton.setImageResource(device.getSensitivityImage());
                                holder.topButton.setVisibility(View.VISIBLE);
                                Log.v("visibility", "VISIBLE");
                            } else {
                                Log.v("visibility", "GONE");
                                holder.topButton.setVisibility(View.GONE);
                            }
                            // Codes "06" and "07" always show the top button, using the status
                            // image instead of the sensitivity image.
                            if (device.productCode.equalsIgnoreCase("06") || device.productCode.equalsIgnoreCase("07")) {
                                holder.topButton.setImageResource(device.getDetailStatusImage());
                                holder.topButton.setVisibility(View.VISIBLE);
                            }
                        }else {
                            setSocketPowerImage();
                        }
                        break;
                    default:
                        break;

                }

                if (device.realPath != null) {
                    if (holder.imageView != null) {
                        // Skips exactly one reload after an upload, so the new local bitmap is not
                        // replaced by the old realPath image before the server has it.
                        if (!dontUpdatePhoto) {
                            Glide.with(mContext).load(device.realPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    holder.imageView.setImageBitmap(resource);
                                }
                            });
                        }

                        dontUpdatePhoto = false;
                        currentPicUrl = device.realPath;
                    }
                    // A real photo is always tinted. Without one, SHOW_DEVICE_ICON builds show the
                    // default icon untinted.
                    holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.device_image_filter_color));
                } else {
                    if (BuildConfig.SHOW_DEVICE_ICON){
                        holder.imageView.setColorFilter(null);
                    }else {
                        holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.device_image_filter_color));
                    }
                    setDefaultPhotos(holder.imageView);

                }

                holder.topButton.setClickable(true);
                if (device.productCode.equals("1A")) {
                    holder.barLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.barLayout.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Cycles the sensor to its next sensitivity level and sends it as a two-digit upper-case hex
     * string. PIR sensors with a firmware version of hex "6E" or higher cycle through 0 to 3;
     * older PIR sensors cycle through 0 to 2; other sensors wrap at numberOfLevelSelect. Example:
     * a PIR with version "70" at level 3 wraps to 0 and sends "00". At level 1 it sends "02".
     */
    private void setSensitivity(){
        if(device != null) {
            int val = 0;
            if(device.sensorType.equals(NexusDevice.SensorType.SensorPIR)){
                // The version is parsed as hex, so a version that is not valid hex throws
                // NumberFormatException out of this click handler.
                if (Integer.parseInt(device.version, 16) >= Integer.parseInt("6E", 16)) {
                    if (device.sensitivityLevel + 1 >= 4) {
                        val = 0;
                    } else {
                        val = device.sensitivityLevel + 1;
                    }
                } else {
                    if (device.sensitivityLevel + 1 >= 3) {
                        val = 0;
                    } else {
                        val = device.sensitivityLevel + 1;

                    }
                }
            }else {
                if (device.sensitivityLevel + 1 >= device.numberOfLevelSelect) {
                    val = 0;
                } else {
                    val = device.sensitivityLevel + 1;

                }
            }
            Log.v("numberOfLevelSelect",""+device.numberOfLevelSelect);
            String value = String.format("%02X", val);

            RetrofitAPI.setDeviceSensitivity(device.id, value, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d("setDeviceSensitivity", jsonObject.toString());
                        switch (jsonObject.getString("resCode")) {
                            case "200":
                                Log.v("sensitivityLevel",device.sensitivityLevel+"==0==");
                                // The level shown comes from the server's reply field S, not from
                                // the value that was sent, so a device that clamps the level is
                                // drawn as it really is.
                                device.sensitivityLevel  = jsonObject.getJSONObject("resData").getInt("S");
                                Log.v("sensitivityLevel",device.sensitivityLevel +"");
                                holder.topButton.setImageResource(device.getSensitivityImage());
                                holder.topButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                break;
                        }


                    } catch (Exception e) {
                        Toast.makeText(mContext,R.string.setFail,Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFail(String code) {
                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
    /**
     * Decodes a 960x720 preview of the cropped file on a background thread and uploads the
     * original file for this device. On success the preview is shown, the model's pic is replaced,
     * and the returned picUrl, if any, is stored. The upload's own failure callback is empty, so
     * only an exception thrown while starting the upload shows a toast.
     */
    private void uploadNewPhoto(final String imagePath, final File imageFile){
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String[] params) {
                Bitmap image = null;
                // Without a path or an existing file, nothing is decoded and nothing is uploaded.
                if(!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                   image = ImageUtils.loadImgThumbnail(imagePath, 960, 720);
                } else {
                    Log.e("crop","Image File not exist!!!");
                }
                if(image != null) {
                    final Bitmap bitmap = image;
                    try {
                        RetrofitAPI.uploadImage(imageFile, deviceId, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                    Log.v("uploadPhoto",jsonObject.toString());
                                    if (API_Resources.checkSuccess(jsonObject)){
                                        // The thumbnail is decoded a second time for device.pic,
                                        // separately from the bitmap shown on screen.
                                        device.pic = ImageUtils.loadImgThumbnail(imagePath, 960, 720);
                                        if (!jsonObject.getJSONObject("resData").isNull("picUrl")){
                                            currentPicUrl = jsonObject.getJSONObject("resData").getString("picUrl");
                                            // Set only when the server returned a picUrl, so the
                                            // next poll keeps the uploaded preview instead of
                                            // reloading the older realPath.
                                            dontUpdatePhoto = true;
                                        }
                                        //pass bitmap to UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.imageView.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onFail(String code) {

                            }
                        });
                    } catch (Exception e1) {
                        // Toasts must be posted to the UI thread, because this catch runs inside
                        // doInBackground.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        e1.printStackTrace();
                    }
                } else {
                    Log.e("crop","load image error");
                }

                return null;
            }
        }.execute();
    }
    /**
     * Polls the server for a plug-based device (socket or light) and loads resData into the model,
     * which must be a NexusWPDevice because of the cast. After that it redraws the header,
     * refreshes the scheduler page and dismisses the first-load dialog.
     */
    public void updateSocket() {
        RetrofitAPI.viewDevice(deviceId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // resCode "403" closes the screen (it reaches onFail below). Any other code is
                    // ignored, so the next poll 7 s later simply tries again.
                    switch (jsonObject.getString("resCode")) {
                        case "200":

                            JSONObject resData = jsonObject.getJSONObject("resData");
                            try {
                                ((NexusWPDevice) device).update(resData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even when the model update threw, so the views show whatever
                            // part of the update was applied.
                            updateViewsData(holder);
                            if (deviceScheduler != null) {
                                deviceScheduler.updateView();
                            }
                           if(progressDialog!=null){
                               progressDialog.dismiss();
                           }
                            break;

                        case "403":
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String code) {
                if (code.equals("403")) finish();
            }
        });
    }
    /**
     * Sensor version of the poll. After updating the model it gives the raw resData to each page
     * that reads it directly (temperature pages and the smart-button list) and refreshes the
     * scheduler, then redraws the header. Pages are matched by class, not by index.
     */
    private void updateSensor() {
        RetrofitAPI.viewDevice(deviceId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    switch (jsonObject.getString("resCode")) {
                        case "200":

                            JSONObject resData = jsonObject.getJSONObject("resData");
                            try {
                                device.update(resData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (adapter != null) {
                                for (DeviceSubScreenFragment deviceSubScreenFragment : adapter.fragments) {
                                    if (deviceSubScreenFragment instanceof SetTempFragment) {
                                        ((SetTempFragment) deviceSubScreenFragment).getTemperatureReading(resData);
                                    }
                                    if (deviceSubScreenFragment instanceof SetExTempFragment) {
                                        ((SetExTempFragment) deviceSubScreenFragment).getTemperatureReading(resData);
                                    }
                                    if (deviceSubScreenFragment instanceof DeviceScheduler) {
                                        deviceSubScreenFragment.updateView();
                                    }
                                    if (deviceSubScreenFragment instanceof SmartButtonFragment) {
                                        ((SmartButtonFragment) deviceSubScreenFragment).updateList(resData);
                                    }
                                }
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Log.v("device sensitivity", "" + device.status);
                            Log.v("device sensitivity", "" + resData.toString());
                            Log.v("macVer", "" + device.macVer);

                            // The header redraw comes after the pages, so the sensitivity and
                            // alarm icons use the level and alarm state just loaded.
                            updateViewsData(holder);

                            break;

                        case "403":
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String code) {
                if (code.equals("403")) finish();
            }
        });
    }

    /**
     * The single repeating poll task. It warns when the device is offline but still tries. It
     * keeps requesting the device list until the device and pages exist, re-activates the current
     * page, and polls by device type unless an edit is in progress. Then it schedules itself again
     * 7000 ms later.
     */
    private final Runnable refreshDevice = new Runnable() {
        @Override
        public void run() {
            if(!API_Resources.isOnline(mContext)){
                Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
            }
            try{
                // DeviceManager reports back through onUpdateDeviceList, which builds the UI and
                // sets fragmentAdded. Until then this branch runs on every pass.
                if(device == null||!fragmentAdded) {
                    if (DeviceManager.getSharedManager() == null){
                        DeviceManager.getSharedManager(getApplication());
                    }
                    DeviceManager.getSharedManager().updateDeviceList(DeviceDetailActivity.this);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (adapter != null && mPager != null && adapter.getCount() > 0 && adapter.fragments.size()>0){
                adapter.getItem(mPager.getCurrentItem()).becomeActive();
                Log.v(this.getClass().toString(),"adapter active: " + mPager.getCurrentItem());
            }

            if (isEditing == false && device != null) {

                // Lights are also polled with updateSocket, because their model is also
                // plug-based.
                if (device.deviceType == NexusDevice.DeviceType.DeviceSocket) {
                    updateSocket();
                }
                if (device.deviceType == NexusDevice.DeviceType.DeviceSensor) {
                    updateSensor();
                }
                if (device.deviceType == NexusDevice.DeviceType.DeviceLight){
                    updateSocket();
                }

            }
            // Removes any other queued copy of this runnable before reposting, so exactly one run
            // is pending after each pass.
            stopRefresh();
            if(handler != null) handler.postDelayed(refreshDevice, 7000);
        }
    };

    /**
     * Must be called after mContext is set, because the dialog is shown with it. The dialog uses a
     * transparent window and a custom layout, with no title or message.
     */
    public void createProgressDialog() {
        progressDialog = ProgressDialog.show(mContext, null, null, true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);

    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops whenever the screen is not in the foreground; onResume starts it again.
        stopRefresh();

    }

    @Override
    protected void onStop() {
        super.onStop();

        stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopRefresh();
        // If no MenuActivity instance exists, the menu is opened so the app still has a screen
        // after this one closes.
        if (MenuActivity.getInstance()== null){
            openMenuActivity();
        }
        if(adapter != null) {
            // The fragment list is emptied, so any adapter call made after destruction sees zero
            // pages.
            adapter.fragments.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the visible page active again before the first poll runs.
        if (adapter != null && mPager != null && adapter.getCount() >0 && adapter.fragments.size() >0){
            adapter.getItem(mPager.getCurrentItem()).becomeActive();
        }
        startRefresh();

    }
    /**
     * Makes every page inactive and removes any queued poll. This is the only way the loop is
     * stopped. It is called from the lifecycle methods, setEdit, and refreshDevice itself.
     */
    public void stopRefresh(){
        // stop temp upadte
            if (adapter != null && adapter.getCount() >0) {
                for (DeviceSubScreenFragment deviceSubScreenFragment : adapter.fragments) {
                    deviceSubScreenFragment.becomeInactive();
                }
            }
        if(handler != null) handler.removeCallbacks(refreshDevice);

    }

    public void startRefresh() {

        if (adapter != null && adapter.fragments.size() > 0) {
            adapter.getCurrentFragment().becomeActive();
        }
        if (handler != null) {
            // Removing before posting keeps a second loop from starting when startRefresh is
            // called while a poll is already queued.
            handler.removeCallbacks(refreshDevice);
            handler.post(refreshDevice);
        }
    }

    /**
     * Like startRefresh, but the first poll comes after delayMillis.
     */
    public void startRefresh(int delayMillis) {
        if (adapter != null && adapter.fragments.size() > 0) {
            adapter.getCurrentFragment().becomeActive();
        }
        if (handler != null) {
            handler.removeCallbacks(refreshDevice);
            // Same single-pending rule as startRefresh(); only the first run is delayed, and later
            // runs still follow the 7000 ms interval.
            handler.postDelayed(refreshDevice, delayMillis);
        }
    }

    @Override
    public void onClick(View v){
        // Tab label i selects pager page i. The pager's listeners then recolor the labels and
        // switch the active fragment.
        switch(v.getId()){

            case R.id.cursor_text0:
                mPager.setCurrentItem(0);
                break;
            case R.id.cursor_text1:
                mPager.setCurrentItem(1);
                break;
            case R.id.cursor_text2:
                mPager.setCurrentItem(2);

                break;

            case R.id.cursor_text3:
                mPager.setCurrentItem(3);

                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        //doing nothing
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //doing nothing

    }

    /**
     * Picks the socket-style power icon from the first plug's state and the product code. Codes
     * "11" and "91" show wp01, "92" to "94" show wp02 to wp04, "51" to "56" show ws01, and "19"
     * shows wt19. Any other code falls back to wp01. A device with no plugs keeps its current
     * icon.
     */
    private void setSocketPowerImage(){

        if(((NexusWPDevice)device).plugs.size() != 0) {
            plug = ((NexusWPDevice) device).plugs.get(0);

            if (plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) {

                // An intermediate index used only to pick a drawable in the switch below. Six of
                // its values map to the same ws01 icon.
                int temp_ver = -1 ;

                switch (device.productCode) {
                    case "91":
                        temp_ver = 1;
                        break;
                    case "11":
                        temp_ver = 1;
                        break;
                    case "19":
                        temp_ver = 11;
                        break;
                    case "51":
                        temp_ver = 5;
                        break;
                    case "52":
                        temp_ver = 6;
                        break;
                    case "53":
                        temp_ver = 7;
                        break;
                    case "54":
                        temp_ver = 8;
                        break;
                    case "55":
                        temp_ver = 9;
                        break;
                    case "56":
                        temp_ver = 10;
                        break;
                    case "92":
                        temp_ver = 2;
                        break;
                    case "93":
                        temp_ver = 3;
                        break;
                    case "94":
                        temp_ver = 4;
                        break;
                }
                switch(temp_ver){
                    case 1:
                        holder.type_image.setImageResource(R.drawable.wp01_on);
                        break;
                    case 2:
                        holder.type_image.setImageResource(R.drawable.wp02_on);
                        break;
                    case 3:
                        holder.type_image.setImageResource(R.drawable.wp03_on);
                        break;
                    case 4:
                        holder.type_image.setImageResource(R.drawable.wp04_on);
                        break;
                    case 5:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 6:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 7:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 8:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 9:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 10:
                        holder.type_image.setImageResource(R.drawable.ws01_on);
                        break;
                    case 11:
                        holder.type_image.setImageResource(R.drawable.wt19_on);
                        break;
                    default:
                        holder.type_image.setImageResource(R.drawable.wp01_on);
                       break;
                }


            } else {
                // The off-state icons use the same code-to-icon mapping, but straight from the
                // product code.
                switch (device.productCode) {
                    case "11":
                        holder.type_image.setImageResource(R.drawable.wp01_off);
                        break;
                    case "91":
                        holder.type_image.setImageResource(R.drawable.wp01_off);
                        break;
                    case "92":
                        holder.type_image.setImageResource(R.drawable.wp02_off);
                        break;
                    case "93":
                        holder.type_image.setImageResource(R.drawable.wp03_off);
                        break;
                    case "94":
                        holder.type_image.setImageResource(R.drawable.wp04_off);
                        break;
                    case "51":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "52":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "53":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "54":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "55":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "56":
                        holder.type_image.setImageResource(R.drawable.ws01_off);
                        break;
                    case "19":
                        holder.type_image.setImageResource(R.drawable.wt19_off);
                        break;
                    default:
                        holder.type_image.setImageResource(R.drawable.wp01_off);
                        break;
                }
            }
        }
    }
    /**
     * Lights have a single on/off icon pair, chosen from the first plug's status; a light with no
     * plugs keeps its current icon.
     */
    private void setLightPowerImage(){

        if(((NexusWPDevice)device).plugs.size() != 0) {
            plug = ((NexusWPDevice) device).plugs.get(0);

            if (plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) {
                holder.type_image.setImageResource(R.drawable.wl01_on);

            } else {
                holder.type_image.setImageResource(R.drawable.wl01_off);

            }
        }
    }
    public NexusDevice getNexusDevice(){
        return device;
    }
    /**
     * View references cached once in findViews, so later code does not search the layout again;
     * entries that a layout lacks stay null and are checked before use.
     */
    private class ViewsHolder {
        private RelativeLayout relativeLayout;
        private LinearLayout localalarmLayout;
        private LinearLayout buttonLayout;
        private ImageView type_image;
        private ImageView lost_tag;
        private ImageView signalStrength;
        private ImageView imageView;
        private TextView detail_name;
        private TextView detail_id;
        private LinearLayout detail_name_layout;
        private ImageView change_photo;
        private ImageButton backButton;
        private ImageButton topButton;
        private ImageButton botButton;
        private ImageButton offAlarmButton;
        private ImageView alarm_image;
        private ImageView alarm_status;
        private View top_layout;
        private LinearLayout barLayout;
    }

    /**
     * Keeps the device pages in one list. The list order is the pager order and the tab order, and
     * currentIndex tracks the active page. It is static, so it reads the activity's static device
     * when adding pages.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<DeviceSubScreenFragment> fragments;
        int currentIndex;

        /**
         * Stores the page's index and passes the device id as the "deviceID" argument. If device
         * is null, the id lookup throws, the exception is swallowed, and the page is not added.
         */
        public void addFragment(DeviceSubScreenFragment fragment) {
            try {
                // Each page records its index before it is appended, so the index equals its list
                // position: the first page gets 0, the second 1.
                fragment.position = fragments.size();
                Bundle args = new Bundle();
                args.putString("deviceID", device.id);
                fragment.setArguments(args);
                fragments.add(fragment);
            }catch (Exception e){}
        }

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }


        /**
         * currentIndex starts at 0 and only changes on page selection, so callers must make sure
         * the list is not empty first.
         */
        public DeviceSubScreenFragment getCurrentFragment() {
            return fragments.get(currentIndex);
        }

        /**
         * Searches linearly and returns the last page of the given type, or null when there is
         * none; initFragments uses null to mean the page still needs to be added.
         */
        public DeviceSubScreenFragment getFragmentByType(DeviceSubScreenFragment.SubScreenType type) {
            DeviceSubScreenFragment fragment = null;
            for (DeviceSubScreenFragment item : fragments) {
                if (item.getType() == type) {
                    fragment = item;
                }
            }
            return fragment;

        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public DeviceSubScreenFragment getItem(int position) {
            return fragments.get(position);
        }

    }

    /**
     * Asks the server to switch the local alarm to the opposite state. On a 200 reply the model
     * flag is flipped and the header is redrawn. Any other reply or failure shows a toast and
     * leaves the flag unchanged.
     */
    private View.OnClickListener setLocalAlarm = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(device!=null) {
                RetrofitAPI.setLocalAlarm(Common.UserID, device.id, device.localAlarm ? "DISABLE" : "ENABLE", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            switch (jsonObject.getString("resCode")) {
                                case "200":
                                    device.localAlarm = !device.localAlarm;
                                    updateViewsData(holder);

                                    break;
                                default:
                                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(String code) {
                        Toast.makeText(mContext,R.string.setFail,Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };

    /**
     * Only G-sensor and PIR sensors cycle sensitivity; for every other sensor type the top button
     * does nothing when clicked.
     */
    private View.OnClickListener assistFunctionButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(device != null){
                switch (device.sensorType){
                    case SensorGSensor:
                    case SensorPIR:
                        setSensitivity();
                        break;
                    default:
                        break;
                }

            }

        }
    };

    /**
     * Opens the power chart for this device's plug "00". NO_HISTORY removes the chart from the
     * back stack once the user leaves it.
     */
    private View.OnClickListener displayPlot = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SocketPlotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("DEVICEID", device.id);
            intent.putExtra("SubID", "00");

            startActivity(intent);
        }
    };


    /**
     * Opens the rename dialog with the current title. After a rename the label is updated at once,
     * and a poll is scheduled 200 ms later in place of the pending one, so the model catches up
     * with the server.
     */
    public View.OnClickListener changeName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String deviceTitle = device.title;
            RenameDialog renameDeviceDialog = new RenameDialog(mContext, deviceTitle, deviceId, null, RenameDialog.RenameAPIType.NexusDeviceName, new RenameDialog.DialogInterface() {
                @Override
                public void onRename(String newName) {
                    holder.detail_name.setText(newName);

                    if (handler != null) {
                        handler.removeCallbacks(refreshDevice);
                        handler.postDelayed(refreshDevice,200);
                    }
                }
            });
            renameDeviceDialog.show();
        }
    };
    /**
     * Sends the buzzer-off value "01" to the device; neither the reply nor a failure changes the
     * screen.
     */
    private View.OnClickListener offalarm = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(device!=null) {

                RetrofitAPI.setWLValue(device.id,"01", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.v("offalarm",device.id+"offAlar");

                    }

                    @Override
                    public void onFail(String code) {

                    }
                });

            }

        }
    };
    /**
     * Power toggle for the first plug of a socket or socket-like sensor. Lost devices and devices
     * without plugs are ignored. The sent value is "00" to switch off and "01" to switch on.
     */
    private View.OnClickListener powerBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(device == null || device.isLost) {
                return;
            }

            if(((NexusWPDevice)device).plugs.size()==0) {
                return;
            }
            final NexusWPDevice.WPPlug plug  = ((NexusWPDevice)device).plugs.get(0);

            boolean isOn = plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
            String control = isOn ? "00" : "01";
            // The model's status is flipped before the request, so a 200 reply can simply redraw
            // the icon from the model.
            plug.status = isOn ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF: NexusDevice.DeviceStatus.DEVICE_STATUS_ON;

            RetrofitAPI.wpSetControl(device.id,((NexusWPDevice)device).plugs.get(0).id , control , new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        switch (jsonObject.getString("resCode")) {
                            case "200":
                                setSocketPowerImage();
                                break;
                            default:
                                Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String code) {
                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Same toggle as powerBtnClicked, but after a 200 reply it redraws with the light icon pair.
     */
    private View.OnClickListener WLpowerBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(device == null || device.isLost) {
                return;
            }

            if(((NexusWPDevice)device).plugs.size()==0) {
                return;
            }
            final NexusWPDevice.WPPlug wlplug  = ((NexusWPDevice)device).plugs.get(0);

            boolean isOn = wlplug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
            String control = isOn ? "00" : "01";
            wlplug.status = isOn ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF: NexusDevice.DeviceStatus.DEVICE_STATUS_ON;

            RetrofitAPI.wpSetControl(device.id,((NexusWPDevice)device).plugs.get(0).id , control , new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        switch (jsonObject.getString("resCode")) {
                            case "200":
                                setLightPowerImage();
                                break;
                            default:
                                Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String code) {
                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * All listed labels are set to grey, then the label at activeNum is set darker. activeNum
     * indexes the given list, not the four label fields.
     */
    private void setActiveTabTextColor(int activeNum, ArrayList<TextView> textViews){
        for (TextView textView:textViews){
            textView.setTextColor(getResources().getColor(R.color.Grey));
        }
        textViews.get(activeNum).setTextColor(getResources().getColor(R.color.darkerGrey));
    }
    /**
     * Only visible labels are listed, in order t0 to t3. The position must be less than the number
     * of visible labels, or get() throws. For example, a socket has one visible label, so only
     * position 0 is valid.
     */
    private void setActiveTab(int position){
        ArrayList<TextView> textViews = new ArrayList<>();
        if (t0.getVisibility() == View.VISIBLE){
            textViews.add(t0);
        }
        if (t1.getVisibility() == View.VISIBLE){
            textViews.add(t1);
        }
        if (t2.getVisibility() == View.VISIBLE){
            textViews.add(t2);
        }
        if (t3.getVisibility() == View.VISIBLE) {
            textViews.add(t3);
        }
        setActiveTabTextColor(position, textViews);
    }


}
