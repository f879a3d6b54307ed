/*
 * Drives a live camera viewing screen: it lays out the preview for portrait or landscape, wires
 * buttons for sound, push-to-talk, screenshot, recording, stream quality and a pan rocker, and
 * passes each action to the inherited controlUDPSocket, usually on a short-lived background
 * thread. Startup runs onCreate, which reads the intent extras and calls initVideoView, then
 * initData and initEvent; onResume then calls getVideo to start the connection thread. Most
 * controls start disabled and are enabled when the inherited message loop delivers
 * ITK_MEDIA_START_RENDER to MyHandleMessage. The private handler runs UI follow-ups on the main
 * thread: the 100 ms talk start, the 5 second quality lock, screenshot results and stopping the
 * pan timer. Popup positions and sizes are recomputed in a one-shot idle callback after each
 * layout or orientation change.
 */
package com.solrinor.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.CustomDialog;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKVideoView;
import com.solrinor.mediaAudio.d;
import com.solrinor.util.Headers;
import com.solrinor.util.MResource;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.UtilParam;
import com.solrinor.util.VersionComparison;
import com.solrinor.widgets.RockerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class RealtimeVideoActivity extends MediaActivity implements View.OnClickListener{
    private final static String TAG = RealtimeVideoActivity.class.getSimpleName() ;
    Headers header = null ;
    /**
     * True while live sound is on. The voice buttons toggle it, push-to-talk clears it while the
     * microphone is held (unless UtilParam.isBothWayCall is set), and talk release or handler
     * message 18 sets it again. It starts false, so the first voice click turns sound on.
     */
    private boolean audioState = false ;
    private LinearLayout cgySurfaceView = null;
    private View controlBarView = null;
    private View controlRightView = null;
    /**
     * Landscape control column inflated from itk_controler_right. showControllerPopWindow uses its
     * isShowing state as the on/off switch for the whole landscape overlay, including the rocker
     * and back button.
     */
    private PopupWindow controlRightPopupWindow = null;
    private View controlBottomVView = null;
    private View bitRateView = null ;
    private PopupWindow extralWindow = null;
    private PopupWindow extralWindow2 = null;
    /**
     * Portrait quality chooser inflated from itk_bitrate_select; it is outside-touchable, so a
     * touch outside it can close it.
     */
    private PopupWindow bitRateWindow = null ;
    private View parent ;
    private ImageView voiceImg_V, pushTalkMicImg_V, recordVideo_VB_V , screenshotImg_V ;
    private ImageView recordVideo_VB_H ;
    private ImageView voiceImg_H = null ;
    private ImageView pushTalkMicImg_H = null ;
    private ImageView shakeImg_V ;
    private View shake_LL_V ;
    private View voiceSwitch_LL_V ;
    private TextView bitRateTv_V ;
    private ImageView screenshotImg_H = null ;
    private View backBtn_H ;
    private View bitRate_LL_H = null ;
    private TextView bitRateTv_H = null ;
    private ImageView fullscreen_img = null ;
    private TextView hd_tv_H = null ;
    private TextView sd_tv_H = null ;
    private TextView smooth_tv_H = null ;
    private TextView tvGQ = null ;
    private TextView tvBQ = null ;
    private TextView tvLC = null ;
    private RockerView rockerView_h ;
    /**
     * Cleared for TIME ms after a quality change is sent. While false, the quality labels show
     * only a wait toast, and the highlight refresh in showControllerPopWindow and in message 10 of
     * MyHandleMessage is skipped.
     */
    private boolean isBitRateEnable = true ;
    private boolean isOnLongClick = false ;
    /**
     * Marks that push-to-talk switched sound off by itself; release clears it again.
     */
    private boolean isAutoPauseVoice = false ;
    boolean isTalkPressed = false ;
    boolean isHearPressed = false ;
    // dialog 所用变量
    private CustomDialog videoListDialog = null ;
    private ITHKVideoView ithkVideoView ;
    /**
     * Last status passed to the playback-list listener. 0 means the list loaded and the dialog may
     * open; the other codes choose which toast the playback button shows.
     */
    private int playback_status = 0 ;

    // 标题栏
    private View titleView = null;
    private ImageView title_left_img , title_right_img , playbackImg_V ;
    private View title_left_ll , title_right_ll ;
    private TextView title_center_txt;
    private CameraModelBean cameraModelBean;

    /**
     * Delay in milliseconds before the quality controls are usable again after a switch.
     */
    private static final int TIME = 5000 ;
    /**
     * What codes for the private handler below. HIDE_SHOT re-runs showControllerPopWindow, and
     * TALK_START is posted 100 ms after the talk button goes down.
     */
    private static final int SHOTSUCC = 9;
    private static final int SHOTFAIL = 10;
    private static final int TALK_START = 8 ;
    private static final int HIDE_CONTROLER = 5;
    private static final int HIDE_SHOT = 6;
    private static final int Start_Media = 4 ;
    private boolean isShowPlayback = false ;
    private Context context ;
    private String listStr;
    private String alarm;

    /**
     * Exists only during a rocker gesture. The first direction callback creates it, and handler
     * message 99, posted from onFinish, cancels it and sets it back to null so the next gesture
     * starts a fresh timer.
     */
    private Timer directionTimer ;
    private TimerTask mTimerTask ;
    /**
     * Latest pan command. direction() writes it on the main thread and the timer thread reads it
     * on every tick, so a change of direction redirects the repeating send without rescheduling.
     */
    private String directionStr = "";
    /**
     * Read from NetChannelUtils in initData. Below 2 the quality labels are fixed to smooth, and
     * the quality highlight code in showControllerPopWindow and MyHandleMessage is skipped.
     */
    private int netChannel ;
    private String publicStatus;

    /**
     * Reads the extras, chooses a layout style and builds the view. The order matters:
     * initVideoView calls setContentView, so every findViewById here and in initData must come
     * after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this ;
        // The account's pcode selects the layout: one value picks STYLE_1, which has its own
        // layout file, a playback button and round icons; any other value, or a null pcode, picks
        // STYLE_0.
        if("iscssentinel".equals(UserInfoBean.getInstance().getPcode())){
            layout_style=STYLE.STYLE_1;
        }else{
            layout_style=STYLE.STYLE_0;
        }
        // 设置状态栏是否为沉浸式
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_white"));


        // The intent must carry extras: getExtras returns null when it has none, and the following
        // getString would then throw.
        Bundle bundle = this.getIntent().getExtras();
        status = bundle.getString("status");
        sid= bundle.getString("sid");
        String title = bundle.getString("title");
        // cameraModelBean is optional; later code checks it for null before it reads the shake,
        // speaker, microphone and visibility flags.
        if(bundle.getSerializable("cameraModelBean") != null){
            cameraModelBean = (CameraModelBean)bundle.getSerializable("cameraModelBean");
        }
        // Saves the device name and sid in the UserInfoBean singleton; initData reads the title
        // back from there for the title bar.
        UserInfoBean.getInstance().setDevName(title);
        UserInfoBean.getInstance().setDevSid(sid);
        UserInfoBean.getInstance().setPlayBackDate("20131129-18");

        header = Headers.getInstance("init");
        initVideoView();

        // The control bar weight sum follows the number of cells shown: 4 when the playback cell
        // is visible, 3 otherwise. For STYLE_1 the playback cell is hidden in the second case.
        if (isShowPlayback == true){
            // 获取回放视频列表
            getVideoList();
            LinearLayout ll = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "controlBar"));
            ll.setWeightSum(4);
            findViewById(MResource.getIdByName(mContext, "id", "playback_ll")).setVisibility(View.VISIBLE);
        }else {
            LinearLayout ll = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "controlBar"));
            ll.setWeightSum(3);
            if (layout_style==STYLE.STYLE_1) {
                findViewById(MResource.getIdByName(mContext, "id", "playback_ll")).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the Wi-Fi MAC address with its colons removed. When there is no connection info or
     * no address, it falls back to a random decimal string: Math.random() * 99999 truncates to
     * 0..99998, and adding 10000 gives 10000..109998, so a draw of 0.5 gives 49999 + 10000 =
     * "59999".
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if(info != null && info.getMacAddress() != null){
            return info.getMacAddress().replace(":", "");
        } else {
            return ""+((int)(Math.random() * 99999) + 10000);
        }
    }
    private void initVideoView(){
        // viewStatus is inherited state; it is set to 1 before the content view is created.
        viewStatus = 1 ;
        if(layout_style==STYLE.STYLE_0){
            setContentView(MResource.getIdByName(mContext, "layout", "itk_activity_realtime_video"));
        }else if(layout_style==STYLE.STYLE_1){
            setContentView(MResource.getIdByName(mContext, "layout", "itk_activity_realtime_video_2"));
        }
        View title_layout_lv = this.findViewById(MResource.getIdByName(mContext, "id", "title_layout"));
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(title_layout_lv.getLayoutParams());
        // Below API 19 the title bar keeps a zero top margin. From API 19 it is pushed down by the
        // status bar height so it sits under the tinted status bar set in onCreate.
        if (Build.VERSION.SDK_INT < 19) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            int statusBarHeight = getStatusBarHeight();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
        }
        title_layout_lv.setLayoutParams(layoutParams);
        // initData(0) finds views in the content view that was just set, so it must stay after
        // setContentView.
        initData(0);
    }

    //得到状态栏高度
    public int getStatusBarHeight() {
        // Looks up the framework dimen status_bar_height by name. If the resource is not found,
        // getIdentifier returns 0 and the height stays 0, which leaves the title with no top
        // offset.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving; the back button and the title
        // back area also go through here.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  // 横屏转竖屏
            screenToSwitch() ;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPermissions is set just before a permission request. The system permission dialog
        // pauses and resumes the activity, so this check keeps that resume from calling getVideo
        // and reconnecting; the flag is then reset so the next real resume reconnects.
        if(!isPermissions){
            getVideo();
        }
        isPermissions = false ;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bottom toolbar is a PopupWindow attached to this activity's window, so it is
        // dismissed when the activity is destroyed.
        if (controlerBottomV != null ){
            controlerBottomV.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation the preview size is recomputed right away, and the popups are
        // repositioned in the idle callback, once the new layout has been measured.
        super.onConfigurationChanged(newConfig);
        setPreviewImageLayoutParams();
        addMyIdleHandler();
    }

    @Override
    public void initData(int state) {
        // Finds every view, inflates the three popup layouts and applies the camera model's flags;
        // it ends by calling initEvent, which attaches listeners and disables controls until
        // rendering starts.
        super.initData(state);
        cgySurfaceView = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "my_omnidirectionalScrollView"));
        controlBarView = findViewById(MResource.getIdByName(mContext, "id", "controlView_LL"));
        controlBarView.setVisibility(View.VISIBLE);
        voiceSwitch_LL_V = findViewById(MResource.getIdByName(mContext, "id", "voiceSwitch_LL_V"));
        voiceImg_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "voiceImg_V"));
        pushTalkMicImg_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "pushTalkMicImg_V"));
        screenshotImg_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "screenshotImg_V"));
        recordVideo_VB_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "recordView_rt_img_V"));
        if (layout_style==STYLE.STYLE_0) {
        }else if (layout_style==STYLE.STYLE_1) {
            playbackImg_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "playbackImg_V"));
        }
        previewImg = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "previewImg"));
        parent = findViewById(MResource.getIdByName(mContext, "id", "video_chat_root"));
        titleView = findViewById(MResource.getIdByName(mContext, "id", "title_layout"));

        title_left_img = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "title_left_img"));
        title_right_img = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "title_right_img"));
        title_left_ll = findViewById(MResource.getIdByName(mContext,"id","title_left_ll"));
        title_right_ll = findViewById(MResource.getIdByName(mContext,"id","title_right_ll"));
        title_center_txt = (TextView) findViewById(MResource.getIdByName(mContext, "id", "title_center_txt"));

        title_right_img.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_fullscreen_btn"));
        title_left_img.setVisibility(View.VISIBLE);
        title_right_img.setVisibility(View.INVISIBLE);
        title_right_ll.setVisibility(View.INVISIBLE);
        String title = UserInfoBean.getInstance().getDevName() ;
        title_center_txt.setText(title);
        findViewById(MResource.getIdByName(mContext, "id", "backVideo_LL")).setVisibility(View.GONE);

        // Shows the last cached frame for this sid, if one exists, as a placeholder; decodeFile
        // returns null for a missing file, and the preview is then left unchanged.
        Bitmap pb = BitmapFactory.decodeFile(UtilParam.IMGPATH + sid + ".jpg");

        if (pb != null) {
            previewImg.setImageBitmap(pb);
        }

        // The preview size is set now; popup placement is deferred to the idle callback because
        // the title heights it uses are not measured yet.
        setPreviewImageLayoutParams();
        addMyIdleHandler();

        controlRightView = getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_controler_right"), null);
        controlBottomVView = getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_controler_bottom_v"), null);
        bitRateView = getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_bitrate_select"), null);

        // The popups are created without a size; the idle callback gives them WRAP_CONTENT,
        // screenWidth or the bitRateWidth and bitRateHeight values before they are shown.
        controlRightPopupWindow = new PopupWindow(controlRightView);

        bitRateWindow = new PopupWindow(bitRateView);
        bitRateWindow.setOutsideTouchable(true);
        controlerBottomV = new PopupWindow(controlBottomVView);

        fullscreen_img = (ImageView) controlBottomVView.findViewById(MResource.getIdByName(mContext, "id", "fullscreen_img"));  // 全屏按钮
        shake_LL_V = controlBottomVView.findViewById(MResource.getIdByName(mContext, "id", "shake_LL_V"));  // 云台按钮
        shakeImg_V = (ImageView)controlBottomVView.findViewById(MResource.getIdByName(mContext, "id", "shakeImg"));
        // The shake toggle in onClick casts this tag to boolean, so it must hold a Boolean before
        // the first click; false means the rocker is closed.
        shake_LL_V.setTag(false);
        // The shake button is shown only when cameraModelBean was supplied and its isShake value
        // is "1".
        if(cameraModelBean != null && "1".equals(cameraModelBean.getIsShake())){
            shake_LL_V.setVisibility(View.VISIBLE);
        }else{
            shake_LL_V.setVisibility(View.INVISIBLE);
        }
        bitRateTv_V = (TextView) controlBottomVView.findViewById(MResource.getIdByName(mContext, "id", "bitRateTv_V"));  // 码流按钮
        bitRateTv_V.setOnClickListener(this);

        backBtn_H = findViewById(MResource.getIdByName(mContext, "id", "back_img"));

        // The landscape rocker and the portrait rocker further down share the same shake and
        // distance listeners, so panning works the same in both orientations.
        // DIRECTION_4_ROTATE_45 reports four directions.
        rockerView_h = (RockerView) findViewById(MResource.getIdByName(mContext, "id", "rockerView_h"));
        rockerView_h.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rockerView_h.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
        rockerView_h.setOnDistanceLevelListener(distanceLevelListener);

        screenshotImg_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(mContext,"id","btnScreen"));  // 截屏
        recordVideo_VB_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "btnRecord"));  // 录屏
        pushTalkMicImg_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "pushTalkMicImg_H"));  // 对讲按钮
        voiceImg_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "voiceImg_H"));  // 声音控制
        bitRate_LL_H = controlRightView.findViewById(MResource.getIdByName(mContext, "id", "bitRate_LL_H"));  // 码流按钮
        bitRateTv_H = (TextView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "bitRate_tv"));
        // Tapping the column's own background toggles the whole landscape overlay off or on.
        controlRightView.findViewById(MResource.getIdByName(mContext, "id", "right_popeWindow_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControllerPopWindow();
            }
        });
        hd_tv_H = (TextView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "hd_tv"));
        sd_tv_H = (TextView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "sd_tv"));
        smooth_tv_H = (TextView) controlRightView.findViewById(MResource.getIdByName(mContext, "id", "smooth_tv"));

        netChannel = NetChannelUtils.getNetChannel(context);
        // With a network channel below 2, both quality labels are fixed to smooth and disabled
        // here. The ITK_MEDIA_START_RENDER branch of MyHandleMessage enables them again; only its
        // label update checks netChannel.
        if ( netChannel < 2){
            bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
            bitRateTv_H.setEnabled(false);
            bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
            bitRateTv_V.setEnabled(false);
        }

        tvGQ = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext, "id", "tv_gq"));
        tvBQ = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext, "id", "tv_bq"));
        tvLC = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext, "id", "tv_lc"));

        // STYLE_0 uses selector drawables for the portrait buttons and STYLE_1 uses round mipmaps;
        // the landscape column uses the same video icons in both styles.
        if(layout_style==STYLE.STYLE_0){
            voiceImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_icon_mute"));
            recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_btn_v"));
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_talk_btn"));
            screenshotImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_screenshot_btn_v"));
            shakeImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "icon_remotecontrol"));
            fullscreen_img.setImageResource(MResource.getIdByName(mContext, "mipmap", "icon_fullscreen"));

        }else if(layout_style==STYLE.STYLE_1){
            playbackImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_playback_round"));
            screenshotImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_photo_round"));  //截屏
            recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_no_record_round"));  //录屏
            voiceImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_mute_round"));  //声音
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round"));  //对讲
            shakeImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_direction"));  // 云台控制
            fullscreen_img.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_enlarge")); // 全屏图标
            title_left_img.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_arrow_return")); // 返回图标
        }
        voiceImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_mute_round_video"));  //声音
        pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_video"));  //对讲
        recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_no_record_round_video"));  //录屏
        screenshotImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_photo_round_video"));  //截屏

        // The portrait rocker stays hidden until the shake button is pressed; it then takes the
        // place of the talk row.
        RockerView rockerView_v = (RockerView) findViewById(MResource.getIdByName(mContext, "id", "rockerView"));
        rockerView_v.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rockerView_v.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
        rockerView_v.setOnDistanceLevelListener(distanceLevelListener);

        initEvent();

        // When cameraModelBean is present, getHideSpeaker, getHideMicrophone and getIsVisible must
        // all return non-null strings, because equals is called on them directly. A value of "1"
        // disables the matching control.
        if(cameraModelBean != null && cameraModelBean.getHideSpeaker().equals("1")){
            voiceSwitch_LL_V.setEnabled(false);
            voiceImg_H.setEnabled(false);
            voiceImg_V.setEnabled(false);
            voiceImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_mute_round_disable"));  //声音 按钮不可用
            // An isVisible of "1" hides the disabled control completely instead of only greying it
            // out, in both the portrait bar and the landscape column.
            if(cameraModelBean.getIsVisible().equals("1")){
                voiceSwitch_LL_V.setVisibility(View.GONE);
                voiceImg_V.setVisibility(View.GONE);
                voiceImg_H.setVisibility(View.GONE);
                controlRightView.findViewById(MResource.getIdByName(mContext, "id", "voiceImg_H_ll")).setVisibility(View.GONE);
            }
        }
        if(cameraModelBean != null && cameraModelBean.getHideMicrophone().equals("1")){
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_disable"));  //对讲 按钮不可用
            pushTalkMicImg_V.setEnabled(false);
            pushTalkMicImg_H.setEnabled(false);
            if(cameraModelBean.getIsVisible().equals("1")){
                controlRightView.findViewById(MResource.getIdByName(mContext, "id", "pushTalkMicImg_H_ll")).setVisibility(View.GONE);
                pushTalkMicImg_V.setVisibility(View.GONE);
                pushTalkMicImg_H.setVisibility(View.GONE);
                findViewById(MResource.getIdByName(mContext, "id", "pushTalkMic_tv")).setVisibility(View.GONE);
            }
        }
        // The landscape column shrinks its weight sum by one for each cell hidden above: 3 when
        // both speaker and microphone are hidden, 4 when only one is hidden. Otherwise the sum set
        // in the layout applies.
        if(cameraModelBean != null && cameraModelBean.getHideMicrophone().equals("1") && cameraModelBean.getHideSpeaker().equals("1")){
            LinearLayout ll = (LinearLayout)controlRightView.findViewById(MResource.getIdByName(mContext, "id", "right_popeWindow_ll"));
            ll.setWeightSum(3);
        }else if(cameraModelBean != null && ( cameraModelBean.getHideMicrophone().equals("1") || cameraModelBean.getHideSpeaker().equals("1") )){
            LinearLayout ll = (LinearLayout)controlRightView.findViewById(MResource.getIdByName(mContext, "id", "right_popeWindow_ll"));
            ll.setWeightSum(4);
        }
    }

    public static Bitmap readGrayBitMap(Context context, int resId) {
        // resId must name a raw resource that decodes to a bitmap, because its size is read before
        // the try block. If creating the copy fails, the exception is printed and null is
        // returned.
        Bitmap bitmap = readBitmap(context, resId);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap faceIconGray=null;
        try{
            faceIconGray = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(faceIconGray);
            Paint paint = new Paint();
            // Draws the source through a colour matrix whose saturation is 0, which keeps
            // brightness and removes colour, onto a new ARGB_8888 bitmap of the same size.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);//饱和度为0的时候，就是黑白照片了。
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }catch(Exception e){
            e.printStackTrace();
        }
        return faceIconGray;
    }

    public static Bitmap readBitmap(Context context, int resId) {
        // Decodes the raw resource stream as ARGB_8888; null is returned when the data cannot be
        // decoded.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    private void getVideo() {
        // VIDEO_TYPE 0 marks live video. The progress area is cleared and the loading view shown
        // before the inherited handler gets ITK_MEDIA_CONNECT_YW and the inherited conn_YWServer
        // runnable starts on a new thread. onResume calls this on every resume except one caused
        // by a permission dialog.
        UtilParam.VIDEO_TYPE = 0; // 实时视频
        UserInfoBean.getInstance().setVideoStatus(status);
        ((RelativeLayout)findViewById(MResource.getIdByName(activity, "id", "process_view_layout"))).removeAllViewsInLayout();
        proView.setVisibility(View.VISIBLE);
        super.getHandler().sendEmptyMessage(MResource.getIdByName(mContext, "id", "ITK_MEDIA_CONNECT_YW"));
        new Thread(conn_YWServer).start();
    }

    private void initEvent() {
        // One shared onClick handles every button; its branches compare the clicked view with each
        // field.
        tvGQ.setOnClickListener(this);
        tvBQ.setOnClickListener(this);
        tvLC.setOnClickListener(this);
        hd_tv_H.setOnClickListener(this);
        sd_tv_H.setOnClickListener(this);
        smooth_tv_H.setOnClickListener(this);
        recordVideo_VB_H.setOnClickListener(this);
        title_right_ll.setOnClickListener(this);
        fullscreen_img.setOnClickListener(this);    // 全屏按钮
        screenshotImg_H.setOnClickListener(this);
        screenshotImg_V.setOnClickListener(this);
        recordVideo_VB_V.setOnClickListener(this);
        voiceImg_V.setOnClickListener(this);
        bitRateTv_H.setOnClickListener(this);
        pushTalkMicImg_V.setOnClickListener(this);  // 对讲
        shake_LL_V.setOnClickListener(this);  // 云台按钮
        voiceImg_H.setOnClickListener(this);


        // Controls that need a running stream start disabled. The ITK_MEDIA_START_RENDER branch of
        // MyHandleMessage enables them again, the talk, screenshot, record and shake ones only
        // when status is "0".
        voiceSwitch_LL_V.setEnabled(false);
        bitRateTv_H.setEnabled(false);
        voiceImg_V.setEnabled(false);
        bitRateTv_V.setEnabled(false);

        voiceImg_H.setEnabled(false);
        bitRateTv_H.setEnabled(false);
        pushTalkMicImg_H.setEnabled(false);
        screenshotImg_H.setEnabled(false);
        recordVideo_VB_H.setEnabled(false);
        pushTalkMicImg_V.setEnabled(false);
        screenshotImg_V.setEnabled(false);
        recordVideo_VB_V.setEnabled(false);
        shake_LL_V.setEnabled(false);

        // Push-to-talk needs press and release, so both talk buttons use touch listeners; the
        // return value of startInterphone decides whether the touch is consumed.
        pushTalkMicImg_V.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return startInterphone(motionEvent) ;
            }
        });

        pushTalkMicImg_H.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return startInterphone(motionEvent) ;
            }
        });

        backBtn_H.setOnClickListener(this);
        title_left_ll.setOnClickListener(this);
        if (layout_style==STYLE.STYLE_1) {
            playbackImg_V.setOnClickListener(this);
        }

    }

    /**
     * Handles hold-to-talk. On press it checks the stream and the RECORD_AUDIO permission, pauses
     * sound if needed and posts TALK_START after 100 ms. On release or cancel it drops any pending
     * TALK_START, clears d.k_2 and turns sound back on.
     */
    private boolean startInterphone(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on ACTION_DOWN leaves the touch unconsumed, so this view receives no
            // later move or release events for that gesture.
            if (!isPlayStart)
                return false;
            String[] params = {Manifest.permission.RECORD_AUDIO};
            if(EasyPermissions.hasPermissions(this, params)){
                if (layout_style==STYLE.STYLE_0) {
                    pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_vp_portrait_talk_highlight"));   // 设置麦克风图标
                }else if (layout_style==STYLE.STYLE_1) {
                    pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_video"));   // 设置麦克风图标
                }
                showCustomToast( MResource.getIdByName(mContext, "string", "itk_media_live_hear_linking"), MResource.getIdByName(mContext, "mipmap", "itk_talk"),true);
                pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_video"));   // 设置麦克风图标
                cancelDelayHide();
                // Sends the ITK_INIT_MEIDA_AUDIO message id through controlUDPSocket.a() before
                // talking starts; this runs on the UI thread.
                controlUDPSocket.a().sendEmptyMessage(MResource.getIdByName(mContext, "id", "ITK_INIT_MEIDA_AUDIO"));
                // If sound was on and the call is not two-way, sound is paused for the talk and
                // isAutoPauseVoice records that it was switched off automatically. The socket call
                // runs on its own thread so the touch event does not wait on it.
                if ( audioState == true && !UtilParam.isBothWayCall ) {
                    audioState = false;
                    isAutoPauseVoice = true ;
                    if (controlUDPSocket != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                controlUDPSocket.b("pause");
                            }
                        }).start();
                    }
                }
                // The 100 ms delay lets a quick tap cancel the talk start: a release within 100 ms
                // removes TALK_START before d.k_2 is ever set true.
                handler.sendEmptyMessageDelayed(TALK_START, 100);
            }else{
                // Marks the permission round trip so onResume does not reconnect. The touch is
                // still consumed below, so the press is not retried after the user grants the
                // permission.
                isPermissions = true ;
                EasyPermissions.requestPermissions((Activity) mContext,
                        mContext.getString(MResource.getIdByName(mContext,"string","itk_talkback_perssion")), 0, params);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if(!isPlayStart)
                return false ;
            pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_video"));   // 设置麦克风图标
            // Clearing d.k_2 and removing TALK_START together means talk stays off whether the
            // release comes before or after the 100 ms start.
            d.k_2 = false;
            handler.removeMessages(TALK_START);
            showCustomToast( MResource.getIdByName(mContext, "string", "itk_media_live_close_mic"), MResource.getIdByName(mContext, "mipmap", "itk_talk_off") );
            voiceImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_sound_round_video"));  //声音

            if (layout_style==STYLE.STYLE_0) {
                pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_vp_portrait_talk_normal"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_icon_listening"));
            }else if (layout_style==STYLE.STYLE_1) {
                pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round"));  //对讲 麦克风断开
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_sound_round"));
            }

            // Release always turns sound on and sends "running", even if sound was off before the
            // press.
            audioState = true;
            isAutoPauseVoice = false ;
            if (controlUDPSocket != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        controlUDPSocket.b("running");
                    }
                }).start();
            }
        }
        return true;
    }

    /**
     * MassageQueue提供了一个IdleHandler的接口，
     * 方便开发者在Looper即将等待 而未等待休眠之前处理一些事务，并且该回调是在当前线程的。
     */
    private void addMyIdleHandler() {
        // Registers a one-shot callback that runs when the main looper's queue is next idle, after
        // the pending layout pass, so heights read from views are measured. Returning false at the
        // end removes it, so each call of this method repositions the popups once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The record-time popup is dismissed first and given a new offset: y 110 in
                // landscape, 270 in portrait. It is shown again further down only while recording.
                if (recordTimeWindow != null) {
                    recordTimeWindow.dismiss();
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        recordTimeWindow.update(0, 110, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        recordTimeWindow.update(0, 270, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    recordTimeWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    recordTimeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (controlRightPopupWindow != null) {  // 横屏时，右侧弹窗
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        controlRightPopupWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // 重新设置PopupWindow宽高
                        controlRightPopupWindow.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );    //重置窗口的宽
                        controlRightPopupWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );   //重置窗口的高
                        // In landscape the right column is shown at Gravity.RIGHT, 90 px in from
                        // the edge, vertically centred on the root view.
                        controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);  // 显示窗口
                    }
                }
                // The bottom toolbar is always dismissed and resized to the full screenWidth, then
                // shown again only in portrait.
                if (controlerBottomV != null) { // 竖屏时，底部工具栏
                    controlerBottomV.dismiss();
                    controlerBottomV.update(0, 0, screenWidth , ViewGroup.LayoutParams.WRAP_CONTENT);  // 重新设置PopupWindow宽高
                    controlerBottomV.setWidth(screenWidth);    //重置窗口的宽
                    controlerBottomV.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);   //重置窗口的高
                }
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (rockerView_h != null ) {
                        rockerView_h.setVisibility(View.GONE);
                    }
                    // API 28 and later place the toolbar 110 px up over the bottom of the preview;
                    // earlier versions use 140 px.
                    if (Build.VERSION.SDK_INT >= 28) {
                        controlerBottomV.showAsDropDown(cgySurfaceView, 0, -110);  // 显示窗口
                    }else {
                        controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);
                    }
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerBottomV.dismiss();
                }
                // Worked offset: with a title root 120 px tall, landscape gives y = 120 and
                // portrait gives 120 / 2 + 120 = 180 below the top of the title root.
                View titleRootLayout = findViewById(MResource.getIdByName(mContext,"id","title_root"));
                int x = screenWidth / 2 ;
                int y = 0 ;
                if( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    y = titleRootLayout.getHeight();
                }else{
                    y = titleRootLayout.getHeight() /2 + titleRootLayout.getHeight() ;
                }
                if (isRecordingVideo){
                    recordTimeWindow.showAtLocation(titleRootLayout, Gravity.TOP , 0, y);
                }
                // The quality window is dismissed and resized to the inherited bitRateWidth and
                // bitRateHeight; it is reopened only by the portrait quality label.
                if (bitRateWindow != null) {
                    bitRateWindow.dismiss();
                    bitRateWindow.update(0, 0, bitRateWidth, bitRateHeight);
                    bitRateWindow.setWidth(bitRateWidth);
                    bitRateWindow.setHeight(bitRateHeight);
                }
                return false;
            }
        });
    }

    private void setPreviewImageLayoutParams() {
        // Sizes the preview container for the current orientation. The height uses a 16:9 ratio
        // with the multiplication done first in integer arithmetic; for a screenWidth of 1080,
        // 1080 * 9 = 9720 and 9720 / 16 = 607.
        if (cgySurfaceView != null) {
            int width  = screenWidth;
            int height = screenWidth * 9/16 ;
            // In landscape, cgySurfaceView is looked up again by its id
            // my_omnidirectionalScrollView, so the MATCH_PARENT params set second replace the
            // centred 16:9 params set first.
            if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                cgySurfaceView.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.addRule(RelativeLayout.BELOW , MResource.getIdByName(mContext, "id", "title_layout"));
                findViewById(MResource.getIdByName(mContext, "id", "my_omnidirectionalScrollView")).setLayoutParams(params2);
            } else {
                // status must not be null here. With status "0" the preview is 16:9 below the
                // title; any other status hides the control bar and lets the preview wrap its
                // content.
                if (status.equals("0") ) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.BELOW , MResource.getIdByName(mContext, "id", "title_layout"));
                    cgySurfaceView.setLayoutParams(params);
                }
                else {
                    findViewById(MResource.getIdByName(mContext, "id", "controlView_LL")).setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW , MResource.getIdByName(mContext, "id", "title_layout"));
                    cgySurfaceView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Toggles the control overlay. If the landscape column is showing, it closes the column, the
     * quality window, the landscape rocker and the back button; otherwise it refreshes the quality
     * highlight and shows the overlay for the current orientation.
     */
    @Override
    public void showControllerPopWindow() {
        // The inline quality row of the landscape column always starts collapsed when the overlay
        // is toggled.
        bitRate_LL_H.setVisibility(View.GONE);  // 右侧弹窗时，码流框应为不可见
        if (isFinishing())
            return;

        PopupWindow popupWindow = controlRightPopupWindow ;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if( bitRateWindow.isShowing() ){
                bitRateWindow.dismiss();
            }
        }

        // In portrait the landscape column is never showing, so portrait taps always reach the
        // else branch, which opens or closes the bottom toolbar.
        if (popupWindow.isShowing()) {  // 如果显示弹出框 隐藏。
            if( controlRightPopupWindow.isShowing() ){
                controlRightPopupWindow.dismiss();
            }
            if( bitRateWindow.isShowing() ){
                bitRateWindow.dismiss();
            }
            if( rockerView_h != null) {
                rockerView_h.setVisibility(View.GONE);   // 横屏时，方向控制条隐藏
            }
            if (backBtn_H != null){
                backBtn_H.setVisibility(View.GONE);   // 横屏时，返回按钮隐藏
            }
        } else {
            // Highlights the current level from the inherited bitRate: below 480000 is smooth,
            // below 1200000 is SD, and anything else is HD. For example 600000 fails the first
            // test and passes the second, so SD is highlighted and both labels say SD.
            if (netChannel >= 2 && isBitRateEnable) {
                if (bitRate < 480000) {
                    tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));

                    hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                } else if (bitRate < 1200000) {
                    tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));
                    tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));

                    hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));
                    smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                } else {
                    tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));
                    tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));

                    hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_d29e28")));
                    sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext, "color", "itk_white")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                }
            }

            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (controlerBottomV.isShowing()) {
                    controlerBottomV.dismiss();
                } else {
                    if (Build.VERSION.SDK_INT >= 28) {
                        controlerBottomV.showAsDropDown( cgySurfaceView , 0, -110);   // 显示窗口
                    }else {
                        controlerBottomV.showAsDropDown( cgySurfaceView, 0, -140);   // 显示窗口
                    }
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  // 横屏状态下，显示Popup 同时，显示方向控制条
                controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);   //显示窗口
                if(cameraModelBean != null && "1".equals(cameraModelBean.getIsShake())){
                    rockerView_h.setVisibility(View.VISIBLE);
                }else{
                    rockerView_h.setVisibility(View.GONE);
                }
                if(backBtn_H != null) backBtn_H.setVisibility(View.VISIBLE);
            }
            hideControllerDelay();
        }
    }

    /**
     * Re-shows the overlay after something has changed. If the landscape column was showing, it is
     * re-shown in landscape, and recordTimeWindow, which must be non-null here, is dismissed. In
     * portrait the bottom toolbar is shown again in both cases.
     */
    @Override
    public void updateControllerPopWindow() {
        if (controlRightPopupWindow != null && controlRightPopupWindow.isShowing()) {
            if ( controlRightPopupWindow != null && controlRightPopupWindow.isShowing()) {
                controlRightPopupWindow.dismiss();
            }

            recordTimeWindow.dismiss();
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (controlerBottomV != null) {
                    controlerBottomV.dismiss();
                }
                controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);
            }
            hideControllerDelay();
        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (controlerBottomV != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    controlerBottomV.showAsDropDown( cgySurfaceView , 0, -110);   // 显示窗口
                }else {
                    controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);  // 显示窗口
                }
            }
        }
    }

    @Override
    public void hideControllerDelay() {
    }

    private void hideController(){
        // The right column is dismissed only while the activity is finishing, and the quality
        // window only while it is not.
        if (controlRightPopupWindow.isShowing() && isFinishing() && controlRightPopupWindow.isShowing()) {
            controlRightPopupWindow.dismiss();
        }
        if (bitRateWindow.isShowing() && !isFinishing()) {
            bitRateWindow.dismiss();
        }
    }

    private void cancelDelayHide(){
        // Removes any pending HIDE_CONTROLER message from the private handler so an earlier
        // scheduled hide does not fire.
        handler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * Callback that the base class calls for stream events. ITK_MEDIA_START_RENDER enables the
     * controls and syncs the quality labels, ITK_MEDIA_UPDATE_TIME is ignored, and what 10
     * re-syncs the quality highlight unless a switch is still locked.
     */
    @Override
    public void MyHandleMessage(Message msg) {
        if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_START_RENDER")) {
            int mediaType = UtilParam.Media_Link_Type;
            // Sound and both quality labels are enabled for any status. The talk, screenshot,
            // record and shake controls are enabled only when status is "0".
            voiceSwitch_LL_V.setEnabled(true);
            voiceImg_V.setEnabled(true);
            bitRateTv_H.setEnabled(true);
            bitRateTv_V.setEnabled(true);

            if(status.equals("0")){
                voiceImg_H.setEnabled(true);
                bitRateTv_H.setEnabled(true);
                pushTalkMicImg_V.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                recordVideo_VB_V.setEnabled(true);
                shake_LL_V.setEnabled(true);
                pushTalkMicImg_H.setEnabled(true);
                screenshotImg_H.setEnabled(true);
                recordVideo_VB_H.setEnabled(true);
            }

            // The camera model's hide flags are applied again because the lines above may have
            // just enabled those buttons.
            if(cameraModelBean != null && cameraModelBean.getHideSpeaker().equals("1")){
                voiceSwitch_LL_V.setEnabled(false);
                voiceImg_H.setEnabled(false);
                voiceImg_V.setEnabled(false);
            }
            if(cameraModelBean != null && cameraModelBean.getHideMicrophone().equals("1")){
                pushTalkMicImg_V.setEnabled(false);
                pushTalkMicImg_H.setEnabled(false);
            }
            // The labels and highlight use the same thresholds as showControllerPopWindow: below
            // 480000 is smooth, below 1200000 is SD, otherwise HD.
            if ( netChannel >= 2 ) {
                if (bitRate < 480000) {
                    smoothShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                } else if (bitRate < 1200000) {
                    sdShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                } else {
                    hdShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                }
            }
            // For link type 4, handler message 15 is queued for 15 seconds later; it shows the
            // unstable-network toast.
            if (UtilParam.Media_Link_Type == 4) {
                handler.sendEmptyMessageDelayed(15, 15000);
            }
            // setTipViewLayout(1) is the same call handler message 63 makes after a switch to
            // portrait.
            setTipViewLayout(1);
        }else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_UPDATE_TIME")){
        }else if (msg.what == 10){
            if ( netChannel >= 2 && isBitRateEnable) {
                if (bitRate < 480000) {
                    smoothShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                } else if (bitRate < 1200000) {
                    sdShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                } else {
                    hdShow();
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                }
            }
        }
    }

    //切换成高清
    private void hdShow(){
        // Marks HD as selected in both the portrait window and the landscape row: the itk_d29e28
        // colour marks the chosen level and the other two are white. sdShow and smoothShow follow
        // the same pattern for their levels.
        tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));
        tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));

        hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));
        sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
    }

    //切换成标清
    private void sdShow() {
        tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));
        tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));

        hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));
        smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
    }

    //切换成流畅
    private void smoothShow(){
        tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));

        hd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        sd_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_white")));
        smooth_tv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_d29e28")));
    }

    /**
     * Independent if blocks, one per control, each comparing the clicked view with a field. Each
     * quality choice sends a fixed rate that lands in its own band of the display thresholds:
     * 1200000 is not below 1200000, so HD; 480000 is not below 480000 but is below 1200000, so SD;
     * 88000 is below 480000, so smooth.
     */
    @Override
    public void onClick(final View view) {
        if (view == tvGQ || view == hd_tv_H) {
            String strBitRate = bitRateTv_H.getText().toString() ;
            String strBitRate_v = bitRateTv_V.getText().toString() ;
            // If either label already shows the chosen level, the click does nothing, so the same
            // rate is not sent twice.
            if (strBitRate.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd"))) || strBitRate_v.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")))) {   // 已是所选码流
                return ;
            }
            bitRate_LL_H.setVisibility(View.GONE);  // 右侧弹窗时，码流框应为不可见
            hdShow() ;
            bitRateWindow.dismiss();
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd"))) ;
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd"))) ;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The socket call runs on a new thread so the UI thread does not wait on it.
                    controlUDPSocket.a("resetBitRate", "" + (1200000)); // 切换为高清码流
                }
            }).start();
            hideControllerDelay();
            // Locks quality changes and posts ITK_VIDEOBITRATE_OK after TIME (5000 ms). Its arg1
            // of 1, 2 or 3 tells the handler which label to restore when it unlocks: HD here, SD
            // and smooth in the next two blocks.
            isBitRateEnable = false ;
            Message msg = handler.obtainMessage() ;
            msg.arg1 = 1 ;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, TIME); // 码流切换 5 秒后恢复可用
        }

        if (view == tvBQ || view == sd_tv_H) {
            String strBitRate = bitRateTv_H.getText().toString() ;
            String strBitRate_v = bitRateTv_V.getText().toString() ;
            if (strBitRate.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd"))) || strBitRate_v.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")))) {   // 已是所选码流
                return ;
            }
            sdShow() ;
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd"))) ;
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd"))) ;
            bitRate_LL_H.setVisibility(View.GONE);  // 右侧弹窗时，码流框应为不可见
            bitRateWindow.dismiss();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket.a("resetBitRate", "" + (480000));
                }
            }).start();
            hideControllerDelay();
            isBitRateEnable = false ;
            Message msg = handler.obtainMessage();
            msg.arg1 = 2 ;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, TIME);
        }

        if (view == tvLC || view == smooth_tv_H) {
            String strBitRate = bitRateTv_H.getText().toString() ;
            String strBitRate_v = bitRateTv_V.getText().toString() ;
            if (strBitRate.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"))) || strBitRate_v.equals(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")))) {   // 已是所选码流
                return ;
            }
            smoothShow() ;
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"))) ;
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"))) ;
            bitRate_LL_H.setVisibility(View.GONE);  // 右侧弹窗时，码流框应为不可见
            bitRateWindow.dismiss();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket.a("resetBitRate", "" + (88000));
                }
            }).start();
            isBitRateEnable = false ;
            Message msg = handler.obtainMessage();
            msg.arg1 = 3 ;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, TIME);
            hideControllerDelay();
        }

        // In landscape the quality choices are an inline row of the right column, shown or hidden
        // here, instead of a separate window.
        if (view == bitRateTv_H) {     // 横屏码流
            hideControllerDelay();
            if(!isPlayStart)
                return ;
            if (!isBitRateEnable) {
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_normal_wait"), Toast.LENGTH_SHORT).show() ;
                return;
            }
            if (bitRate_LL_H.getVisibility() == View.VISIBLE) {
                bitRate_LL_H.setVisibility(View.GONE);
            }else {
                bitRate_LL_H.setVisibility(View.VISIBLE);
            }
        }

        if (view == bitRateTv_V) {  // 竖屏码流
            if(!isPlayStart)
                return ;
            if (!isBitRateEnable) {
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_normal_wait"), Toast.LENGTH_SHORT).show() ;
                return;
            }
            // On API 28 and later the portrait quality window is pulled up over the control bar by
            // the toolbar's measured height; earlier versions push it down by the same amount.
            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            } else {
                View controlView_LL = findViewById(MResource.getIdByName(mContext,"id","controlView_LL"));
                if (Build.VERSION.SDK_INT >= 28) {
                    bitRateWindow.showAsDropDown(controlView_LL, 0, - controlBottomVView.getMeasuredHeight()  );  // 显示窗口
                }else {
                    bitRateWindow.showAsDropDown(controlView_LL, 0, controlBottomVView.getMeasuredHeight() );  // 显示窗口
                }
            }
        }

        // The title's right button and the toolbar's full-screen icon both switch orientation.
        if (view == title_right_ll || view == fullscreen_img) {
            screenToSwitch();
        }

        if (view == voiceImg_V || view == voiceImg_H) {  // 静音按钮
            if(!isPlayStart) {
                return ;
            }

            // Toggles sound: the socket gets "pause" or "running" on a background thread, and both
            // voice icons are swapped to match.
            if (audioState) {
                audioState = false;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.b("pause");
                        }
                    }).start();
                }
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_mute_round_video"));  //声音
                if (layout_style==STYLE.STYLE_0) {
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn_v"));
                }else if (layout_style==STYLE.STYLE_1) {
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_mute_round"));  //已经关闭声音
                }
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_close_voice"), MResource.getIdByName(mContext, "mipmap", "itk_no_listen"));
            } else {
                // Turning sound on also ends any talk in progress by clearing d.k_2 and dropping a
                // pending TALK_START.
                d.k_2 = false;
                handler.removeMessages(TALK_START);
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_open_voice"), MResource.getIdByName(mContext, "mipmap", "itk_listen"));
                audioState = true;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.b("running");
                        }
                    }).start();
                }
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_sound_round_video"));  //声音
                if (layout_style==STYLE.STYLE_0) {
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_on_btn_v"));
                }else if (layout_style==STYLE.STYLE_1) {
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_n_sound_round"));  //已经打开声音
                }
            }
            cancelDelayHide();
            hideControllerDelay();
        }

        if (view == screenshotImg_H || view == screenshotImg_V) { // 截屏
            if(!isPlayStart){
                return ;
            }
            // Screenshots need WRITE_EXTERNAL_STORAGE. Any SHOTFAIL already pending is removed
            // before a new one is posted, so repeated taps show a single no-storage toast.
            String[] params = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(EasyPermissions.hasPermissions(this, params)){
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    handler.removeMessages(SHOTFAIL);
                    handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
                    cancelDelayHide();
                    return;
                }
                // Both screenshot buttons stay disabled until SHOTSUCC is handled, so only one
                // capture thread runs at a time.
                screenshotImg_H.setEnabled(false);
                screenshotImg_V.setEnabled(false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread: it takes the Bitmap returned by
                        // controlUDPSocket.k.b(), passes it to screenShot.shoot with the watermark
                        // drawable, the current date from screenShot and the network channel, then
                        // posts SHOTSUCC.
                        Bitmap bmp = controlUDPSocket.k.b() ; // 截屏
                        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), MResource.getIdByName(mContext, "drawable", "itk_watermark"));
                        screenShot.shoot(mContext, bmp, screenShot.getCurrentData() , watermarkBitmap, getContentResolver(), netChannel );
                        handler.sendEmptyMessageDelayed(SHOTSUCC , 100);
                    }
                }).start();

                handler.removeMessages(SHOTSUCC);
                cancelDelayHide();
                hideControllerDelay();
            }else{
                // Sets the permission round-trip flag before asking, so that onResume skips
                // getVideo when the dialog closes.
                isPermissions = true ;
                EasyPermissions.requestPermissions(this,
                        getString(MResource.getIdByName(mContext,"string","itk_screen_perssion")), 0, params);
            }
        }
        if (view == backBtn_H || view == title_left_ll){    // 返回
            onBackPressed();
        }
        // Recording needs the same storage permission as screenshots and uses the same request
        // flow.
        if (view == recordVideo_VB_V || view == recordVideo_VB_H ) {     // 录屏
            String[] params = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(EasyPermissions.hasPermissions(this, params)){
                recordVideo();
            }else{
                isPermissions = true ;
                EasyPermissions.requestPermissions(this,
                        getString(MResource.getIdByName(mContext,"string","itk_record_perssion")), 0, params);
            }
        }

        if (view == shake_LL_V){    // 打开方向控制
            // The Boolean tag tracks whether the portrait rocker is open: opening it hides the
            // talk row and shades the button, and closing it restores the row and clears the
            // background.
            if (!(boolean)shake_LL_V.getTag()){
                findViewById(MResource.getIdByName(mContext, "id", "pushTlak_ll")).setVisibility(View.GONE);
                findViewById(MResource.getIdByName(mContext, "id", "rockerView")).setVisibility(View.VISIBLE);
                shake_LL_V.setTag(true);
                shake_LL_V.setBackgroundResource(MResource.getIdByName(mContext, "color", "itk_dddddd"));
            }else {
                findViewById(MResource.getIdByName(mContext, "id", "pushTlak_ll")).setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(mContext, "id", "rockerView")).setVisibility(View.GONE);
                shake_LL_V.setTag(false);
                shake_LL_V.setBackgroundResource(0);
            }
        }

        // Only status 0 opens the list dialog, and only once initBindedDialog has created it.
        // Codes 1, 2, 7, 11 and 12 show their own toasts, and any other code does nothing.
        if (view == playbackImg_V){
            if (playback_status == 0) {
                if ( videoListDialog != null ) {
                    videoListDialog.show();
                }
            }
            else if ( playback_status == 2 ){
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_pcode_error"), Toast.LENGTH_SHORT).show();
            }
            else if ( playback_status == 1 ){
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_request_error"), Toast.LENGTH_SHORT).show();
            }
            else if ( playback_status == 11){  // SD卡不存在
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_no_sd"), Toast.LENGTH_SHORT).show();
            }else if ( playback_status == 12){  // 回放列表为空
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_playback_empty"), Toast.LENGTH_SHORT).show();
            }else if ( playback_status == 7){ // 设备不在线
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_offline"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the dialog first, then asks ITHKVideoView for this sid's playback list. The listener
     * stores every status it receives, and on 0 it reads the playBackList string from the returned
     * JSON and fills the dialog's list.
     */
    private void getVideoList() {
        initBindedDialog();
        ithkVideoView = new ITHKVideoView(context);
        ithkVideoView.getPlayBackListWithSid(sid);
        ithkVideoView.setGetPlayBackListListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                playback_status =  status;
                if (status == 0){
                    try {
                        // If the JSON cannot be parsed, the exception is printed and listStr keeps
                        // its previous value; getData still runs.
                        JSONObject strJsonObject = new JSONObject(ithkVideoView.playbackListJsonChar);
                        listStr = strJsonObject.getString("playBackList") ;
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    getData();
                }
            }
        });
    }

    /**
     * Turns rocker gestures into repeated pan commands sent through controlUDPSocket.c. For
     * protocol versions where checkVersion("3.0", protocol) is false, the gesture is wrapped in
     * "turnStart" and "turnEnd" and uses the "-ing" commands every 400 ms; otherwise it uses plain
     * commands at the camera's shakeInterval.
     */
    private RockerView.OnShakeListener shakeListener = new RockerView.OnShakeListener() {

        @Override
        public void onStart() {
            // Strips every "v" from the protocol string before comparing, so for example "v2.5"
            // becomes "2.5".
            String protocol = UtilParam.getProtocol().replace("v","");
            cancelDelayHide();
            if(!VersionComparison.checkVersion("3.0",protocol)){
                if(controlUDPSocket != null) controlUDPSocket.c("turnStart");
            }

        }

        @Override
        public void direction(RockerView.Direction direction) {
            String protocol = UtilParam.getProtocol().replace("v", "");

            // Direction changes are ignored until distanceLevelListener reports a level above 2,
            // so small movements near the centre send nothing new. CENTER leaves the previous
            // command in place.
            if(!isMove) return;
            if (direction.equals(RockerView.Direction.DIRECTION_LEFT)) {
                if(!VersionComparison.checkVersion("3.0",protocol)){
                    directionStr = "turnLefting" ;
                }else{
                    directionStr = "turnLeft" ;
                }
            } else if (direction.equals(RockerView.Direction.DIRECTION_RIGHT)) {
                if(!VersionComparison.checkVersion("3.0",protocol)){
                    directionStr = "turnRighting" ;
                }else{
                    directionStr = "turnRight" ;
                }
            } else if (direction.equals(RockerView.Direction.DIRECTION_UP)) {
                if(!VersionComparison.checkVersion("3.0",protocol)){
                    directionStr = "turnUping" ;
                }else{
                    directionStr = "turnUp" ;
                }
            } else if (direction.equals(RockerView.Direction.DIRECTION_DOWN)) {
                if(!VersionComparison.checkVersion("3.0",protocol)){
                    directionStr = "turnDowning" ;
                }else{
                    directionStr = "turnDown" ;
                }
            } else if (direction.equals(RockerView.Direction.DIRECTION_CENTER)) {

            }

            // In the plain-command branch the interval comes from the camera model in
            // milliseconds. That branch calls cameraModelBean directly, and Long.parseLong throws
            // NumberFormatException on a non-numeric value; for example "300" repeats the command
            // every 300 ms.
            long time = 0;
            if(!VersionComparison.checkVersion("3.0",protocol)){
                time = 400 ;   // 云台间隔
            }else{
                if (cameraModelBean.getShakeInterval() != null) {
                    time = Long.parseLong(cameraModelBean.getShakeInterval());
                }
            }


            // A timer is created only on the first callback of a gesture; later callbacks just
            // change directionStr, which the running task picks up on its next tick.
            if (directionTimer == null) {
                directionTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (controlUDPSocket != null) {
                            controlUDPSocket.c(directionStr);
                        }
                    }
                };
                // Timer.schedule needs a positive period and throws IllegalArgumentException
                // otherwise. Without a positive interval the command is sent once.
                if (time > 0) {
                    directionTimer.schedule(mTimerTask, 0, time);
                } else {
                    directionTimer.schedule(mTimerTask, 0);
                }
            }
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(99);
            String protocol = UtilParam.getProtocol().replace("v", "");
            if (!VersionComparison.checkVersion("3.0", protocol)) {
                if (controlUDPSocket != null) controlUDPSocket.c("turnEnd");
            }
            hideControllerDelay();
        }
    };

    private RockerView.OnDistanceLevelListener distanceLevelListener = new RockerView.OnDistanceLevelListener() {
        @Override
        public void onDistanceLevel(int level) {
            // Distance levels 0 to 2 count as resting; 3 and above allow direction updates.
            if (level > 2) {
                isMove = true;
            } else {
                isMove = false;
            }
        }
    };

    private boolean isMove = true;

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * every branch below may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == HIDE_CONTROLER) {
                hideController() ;
            } else if (msg.what == HIDE_SHOT) {
                showControllerPopWindow();
            } else if (msg.what == SHOTSUCC) {
                screenshotImg_H.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_screenshot_succeed") , MResource.getIdByName(mContext, "mipmap", "itk_success") );
            }else if (msg.what == SHOTFAIL) {
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_no_sd_card") , MResource.getIdByName(mContext, "mipmap", "itk_error") );
            }
            else if (msg.what == TALK_START ) {
                pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_round_video"));   //对讲 麦克风连接
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_mute_round_video"));   // 声音按钮

                if (layout_style==STYLE.STYLE_0) {
                    pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_selected")); // 设置麦克风图标
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_icon_listening")); // 设置声音图标
                }else if (layout_style==STYLE.STYLE_1) {
                    voiceImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_sound_round")); // 设置声音图标
                    pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_speaker_on")); // 设置麦克风图标
                }
                showCustomToast( MResource.getIdByName(mContext, "string", "itk_media_live_can_speak"),  MResource.getIdByName(mContext, "mipmap", "itk_talk") , true );
                d.k_2 = true ; // 可以讲话
                synchronized(d.l){
                    // 唤醒等待的线程
                    d.l.notify();
                }
            }
            else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK")) {  // 码流切换完成
                isBitRateEnable = true ;
                if (msg.arg1 == 1){
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd")) ;
                } else if (msg.arg1 == 2){
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd")) ;
                } else if (msg.arg1 == 3){
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth")) ;
                }
                bitRateTv_H.setEnabled(true);
                bitRateTv_V.setEnabled(true);
            }else if (msg.what == 15){
                showCustomToast( MResource.getIdByName(mContext,"string","itk_media_live_internet_not_stable"),MResource.getIdByName(mContext, "mipmap", "itk_info") )  ; // 网络不稳定
            }else if (msg.what == 18){   // 开启声音
                isOnLongClick = false;
                d.k_2 = false;
                handler.removeMessages(TALK_START);
                showCustomToast( MResource.getIdByName(mContext, "string", "itk_media_live_open_voice") , MResource.getIdByName(mContext, "mipmap", "itk_listen") );
                audioState = true;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.b("running");
                        }
                    }).start();
                }

                cancelDelayHide();
                hideControllerDelay();
            }else if (msg.what == 19) {
                voice_rcd_hint_alert.setVisibility(View.GONE);
            }else if(msg.what == -1){
                Toast.makeText(mContext,MResource.getIdByName(mContext, "string", "itk_normal_network_anomalies"), Toast.LENGTH_SHORT).show();
            }else if (msg.what == 63) { // 设置全屏或者非全屏指示 handler
                setTipViewLayout(msg.arg1);
            }else if (msg.what == 99 ){
                if( directionTimer != null){
                    directionTimer.cancel();
                    directionTimer = null ;
                }
                if( mTimerTask != null){
                    mTimerTask.cancel();
                    mTimerTask = null ;
                }
            }
        }
    };

    private void initBindedDialog() {
        // Creates the playback-list dialog centred, full width and wrap-content height, with a
        // slide animation, and can be closed by back or by an outside tap; initListDialogView then
        // wires its list and cancel icon.
        videoListDialog = new CustomDialog(mContext, MResource.getIdByName(mContext, "style", "itk_dialog_custom"),
                MResource.getIdByName(mContext, "layout", "itk_video_list_dialog"));
        videoListDialog.setCancelable(true) ;
        Window dialogWindow = videoListDialog.getWindow();

        dialogWindow.setGravity(Gravity.CENTER) ;
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        dialogWindow.setWindowAnimations(MResource.getIdByName(mContext, "style", "itk_up_down_animation")); // 添加动画

        initListDialogView(dialogWindow) ;
    }

    private ListView listView ;
    private List<Map<String, Object>> myData ;

    private void initListDialogView(Window dialogWindow ) {
        // The list and cancel icon come from the dialog's window, so this must run after the
        // CustomDialog has set its content layout.
        listView = (ListView) dialogWindow.findViewById(MResource.getIdByName(mContext, "id", "listView"));
        ImageView cancelBtn = (ImageView)dialogWindow.findViewById(MResource.getIdByName(mContext, "id", "cancel_img"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( null != videoListDialog)
                    videoListDialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ( null != videoListDialog)
                    videoListDialog.dismiss();
                // Rows map one to one to myData, so the row position picks the chosen time string,
                // which is passed with the sid, given twice, and version "1.0" to start playback.
                String checkTime = (String)myData.get(position).get("date") ;  // 选中的时间点
                ithkVideoView.playPlaybackVideoForDeviceNew(sid, sid, "1.0", checkTime) ;
            }
        });
    }

    private List<Map<String, Object>> getData() {
        // Splits listStr on commas into one row per entry under the key "date". Java's split drops
        // trailing empty entries, so "a,b," gives two rows. With a null listStr an empty list is
        // returned and the adapter is left untouched.
        myData = new ArrayList<>() ;
        if(listStr == null) return myData;
        String[] strings = listStr.split(",") ;
        int strSize = strings.length;
        for (int i = 0; i < strSize; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("date", strings[i]) ;
            myData.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, myData, android.R.layout.simple_list_item_1, new String[]{"date"}, new int[]{android.R.id.text1}) ;
        listView.setAdapter(adapter);
        return myData;
    }

    /**
     * Toggles recording. With no mounted storage it posts SHOTFAIL and returns. Stopping restores
     * the idle icons, hides the timer and calls closeMp4File; starting sets isRecordingVideo
     * before createMp4File and shows the timer above the preview.
     */
    private void recordVideo() {
        if ( ! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.removeMessages(SHOTFAIL);
            handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
            cancelDelayHide();
            hideControllerDelay();
            return;
        }

        if (isRecordingVideo) {
            recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_no_record_round_video"));  //停止录屏
            if (layout_style==STYLE.STYLE_0) {
                recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_btn_v"));   // 设置录屏图标
            }else if (layout_style==STYLE.STYLE_1) {
                recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_no_record_round"));
            }
            recordTimeWindow.dismiss();
            // Both record buttons are disabled around closeMp4File; it runs on this thread, so
            // they are usable again as soon as it returns.
            recordVideo_VB_V.setEnabled(false);
            recordVideo_VB_H.setEnabled(false);
            closeMp4File();
            recordVideo_VB_V.setEnabled(true);
            recordVideo_VB_H.setEnabled(true);
        } else {
            recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_record_round_video"));  //开始录屏
            if (layout_style==STYLE.STYLE_0) {
                recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_stop_btn_v"));   // 设置录屏图标
            }else if (layout_style==STYLE.STYLE_1) {
                recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"mipmap","itk_n_record_round"));
            }

            // isRecordingVideo is set before the file is created, and the idle callback reads it
            // to decide whether to re-show the timer after a rotation.
            isRecordingVideo = true;
            createMp4File();
            // Uses the same offset as the idle callback: the title root height in landscape, one
            // and a half times it in portrait.
            View titleRootLayout = findViewById(MResource.getIdByName(mContext, "id", "title_root"));
            int x = screenWidth / 2 ;
            int y = 0 ;
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                y = titleRootLayout.getHeight();
            }else{
                y = titleRootLayout.getHeight() /2 + titleRootLayout.getHeight() ;
            }
            recordTimeWindow.showAtLocation(titleRootLayout, Gravity.TOP , 0, y);
        }
    }
    /**
     * Each request here asks for a single permission, so only index 0 is read. A denial where the
     * system will no longer show a rationale opens a dialog that can go to this app's settings
     * page; any other result is handed to EasyPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                && grantResults[0] != PackageManager.PERMISSION_GRANTED ){
            String strTip = "";
            // The tip text matches the permission: storage uses the screenshot tip and audio uses
            // the recording tip; any other permission gets an empty message.
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])){
                strTip = getString(MResource.getIdByName(mContext,"string","itk_screen_perssion_tip"));
            }else if(Manifest.permission.RECORD_AUDIO.equals(permissions[0])){
                strTip = getString(MResource.getIdByName(mContext,"string","itk_record_perssion_tip"));
            }
            new AlertDialog.Builder(this)
                    .setMessage(strTip)
                    .setPositiveButton( getString(MResource.getIdByName(mContext,"string","itk_to_authorize")),
                            new DialogInterface.OnClickListener() { // 确定按钮点击事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent2.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                                    startActivity(intent2);
                                }
                            })
                    .setNegativeButton( getString(MResource.getIdByName(mContext,"string","itk_dialog_cancel")),
                            new DialogInterface.OnClickListener() { // 取消按钮点击事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() { // 监听整个AlertDialog取消事件，比如点击返回键，Dialog取消事件也会被触发
                        @Override public void onCancel(DialogInterface dialog) { }
                    }).show();

        }else{
            EasyPermissions.onRequestPermissionsResult( requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Switches between portrait and landscape by requesting the other orientation, then swaps the
     * title bar, control bar, back button, rocker and status bar tint. Message 63 is posted 500 ms
     * later so the tip view layout is updated after the rotation.
     */
    private void screenToSwitch() {
        if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  // 横屏转竖屏
            backBtn_H.setVisibility(View.GONE);   // 竖屏时，返回按钮隐藏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // arg1 1 tells message 63 the screen is now portrait; the landscape branch below sends
            // 0.
            final Message msg = Message.obtain();
            msg.arg1 = 1 ;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            titleView.setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(mContext, "id", "controlView_LL")).setVisibility(View.VISIBLE);
            fullScreenChange(true);
            // 设置状态栏是否为沉浸式
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_white"));
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // 竖屏转横屏
            backBtn_H.setVisibility(View.VISIBLE);   // 横屏时，返回按钮显示
            // In landscape the rocker is shown only for cameras whose isShake value is "1", the
            // same rule that governs the shake button.
            if(cameraModelBean != null && "1".equals(cameraModelBean.getIsShake())){   // 方向控制条
                rockerView_h.setVisibility(View.VISIBLE);
            }else {
                rockerView_h.setVisibility(View.GONE);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            final Message msg = Message.obtain();
            msg.arg1 = 0 ;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            titleView.setVisibility(View.GONE);
            findViewById(MResource.getIdByName(mContext, "id", "controlView_LL")).setVisibility(View.GONE);
            fullScreenChange(false);

            // 设置状态栏是否为沉浸式
            mTintManager.setStatusBarTintEnabled(false);
        }
    }

    /**
     * Forwards scroll deltas from the preview straight to controlUDPSocket.a(x, y) on the calling
     * thread.
     */
    @Override
    public void scrollBy(int mScrollX, int mScrollY){
        controlUDPSocket.a(mScrollX, mScrollY) ;
    }
}
