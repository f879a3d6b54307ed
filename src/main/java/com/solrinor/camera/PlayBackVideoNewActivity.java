/*
 * Plays back recorded video from a device, with a portrait control strip, landscape pop-up control
 * bars, a time scale for seeking, and screenshot, recording and audio-toggle actions. onCreate
 * stores the intent extras in UserInfoBean and calls initVideoView, which calls initData, which in
 * turn calls initView and initEvents; onResume then starts the connection thread. Messages from
 * the base class reach MyHandleMessage, which sets the playback range, enables the controls once
 * rendering starts and advances the shown time one second per update. Seeks from the scale panels
 * or the skip buttons go through valueChangeEnd, which sends controlUDPSocket.a the offset in
 * seconds between the chosen time and initTime. playVideoInitTime, initTime, startTimeCalendar,
 * endTime and isPaused carry state between these paths, and every resource id is looked up by name
 * through MResource.
 */
package com.solrinor.camera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.ScalePanel;
import com.solrinor.camera.baseView.ScalePanelNew;
import com.solrinor.mediaAudio.d;
import com.solrinor.util.DisplayUtil;
import com.solrinor.util.Headers;
import com.solrinor.util.MResource;
import com.solrinor.util.MyTool;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.UtilParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Gets its display, socket and recording plumbing from MediaActivity, and is also the click
 * listener for its own buttons and the value listener for both scale panels.
 */
public class PlayBackVideoNewActivity extends MediaActivity implements View.OnClickListener, ScalePanel.OnValueChangeListener {

    private static final String TAG = PlayBackVideoNewActivity.class.getSimpleName();
    private LinearLayout cgySurfaceView;
    private Context context;
    /**
     * Static, so its value is shared by every instance of this activity and lasts beyond any one
     * of them.
     */
    public static boolean isPlay = false;
    /**
     * Static counters advanced by current(); hours, min and sec are also filled by playBackTime,
     * so the last parse is visible across instances.
     */
    private static int seekPosition = 0;
    private static int hours, min, sec, day, mounth, year;
    private Context rContext;

    private View controlBottomView = null;
    private View controlTopView = null;
    private View controlRightView = null;
    private PopupWindow controlRightPopupWindow = null;
    private View controlBottomVView = null;
    private PopupWindow controlerBottomV = null;

    ServerInfoBean serverBean = null;
    private TextView playedTextView = null;
    private TextView durationTextView = null;

    private TextView time_vb_tv_V;
    private TextView time_vb_tv_H;

    private ImageView retreatquickly_VB_V;
    private ImageView fastforward_vb_img_V;
    private ImageView fullImg_H;
    private ImageView voiceImg_V;
    private View back_btn_H;
    private ImageView recordVideo_VB_V;
    private ImageView recordVideo_VB_H;
    private ImageView screenshotImg_VB_V;
    private ImageView screenshotImg_VB_H;
    private ScalePanelNew scalePanel_V;
    private ScalePanel scalePanel_H;
    /**
     * Playback date string from the intent extra "date"; MyHandleMessage later strips its dashes
     * and parses it as yyyyMMddHHmmss.
     */
    private String playBackDate;

    private View parent;
    /**
     * True while the user has paused playback; it blocks the per-second clock update and makes a
     * finished seek resume playback.
     */
    private boolean isPaused = false;
    private Headers header = null;
    private MediaPlayer mediaPlayer01;

    private String startTime;
    /**
     * Lower bound of the seekable range, set in MyHandleMessage; the backward skip button only
     * moves while the new time is after it.
     */
    private Calendar startTimeCalendar;
    /**
     * Upper bound of the seekable range, start plus duration minus one second; the forward skip
     * checks against it and reaching it ends playback.
     */
    private Calendar endTime;
    private boolean isfromUser = false;
    /**
     * Start time in the compact yyyyMMddHHmmss form; valueChangeEnd measures every seek offset
     * from it, so it must hold that form before any seek.
     */
    private String initTime = "";
    private int netChannel;

    private String devName = null;
    private View titleView;
    private View title_left_ll;
    private View title_right_ll;
    private ImageView title_left_img;
    private ImageView title_right_img;
    private TextView title_center_txt;
    private ImageView playImg_V;

    /**
     * True while audio is on; each tap on voiceImg_V flips it and sends "pause" or "running" to
     * controlUDPSocket.b.
     */
    private boolean audioState = true;

    /**
     * Handles local UI messages. The named ids are resolved through MResource on every message,
     * and 19, -1 and 63 are plain integers. A message whose id is ITK_HIDETIPWINDOW matches no
     * branch and is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted with a delay by startPlayVideo. showControllerPopWindow toggles, so this
            // hides bars that are showing and shows bars that are hidden.
            if (msg.what == MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW")) {
                showControllerPopWindow();
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_SCREENSHOT_SUCCESS")) {
                screenshotImg_VB_V.setEnabled(true);
                screenshotImg_VB_H.setEnabled(true);
                showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_screenshot_succeed"), MResource.getIdByName(rContext, "mipmap", "itk_success"));
            } else if (msg.what != MResource.getIdByName(rContext, "id", "ITK_HIDETIPWINDOW")) {
                if (msg.what == 19) {
                    voice_rcd_hint_alert.setVisibility(View.GONE);
                } else if (msg.what == -1) {
                    Toast.makeText(mContext, MResource.getIdByName(rContext, "string", "itk_normal_network_anomalies"), Toast.LENGTH_SHORT).show();
                } else if (msg.what == 63) {
                    setTipViewLayout(msg.arg1);
                }
            }
        }
    };

    /**
     * Needs extras that contain a non-null "status", since status.equals is called directly.
     * Status "4" maps to video status "1" and "5" to "2"; any other status leaves the video status
     * as it was until initData sets it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_white"));
        rContext = context;
        Bundle mBundle = getIntent().getExtras();
        // Sets the shared UtilParam AUDIO_FLAG and VIDEO_TYPE values before any view is built, so
        // code that reads them during setup sees playback settings.
        UtilParam.AUDIO_FLAG = 91;
        status = mBundle.getString("status");
        sid = mBundle.getString("sid");
        devName = mBundle.getString("title");
        playBackDate = mBundle.getString("date");
        UtilParam.VIDEO_TYPE = 1;
        UserInfoBean.getInstance().setPlayBackDate(playBackDate);
        UserInfoBean.getInstance().setDevSid(sid);
        UserInfoBean.getInstance().setDevName(devName);
        if (status.equals("4")) {
            UserInfoBean.getInstance().setVideoStatus("1");
        } else if (status.equals("5")) {
            UserInfoBean.getInstance().setVideoStatus("2");
        }
        initVideoView();
    }

    /**
     * Sets viewStatus to 1, inflates the playback layout, and pushes the title bar down by the
     * status bar height on KitKat and later, where the tinted status bar overlaps the content.
     */
    private void initVideoView() {
        viewStatus = 1;
        setContentView(MResource.getIdByName(rContext, "layout", "itk_activity_play_back_video"));
        netChannel = NetChannelUtils.getNetChannel(context);
        View title_layout = findViewById(MResource.getIdByName(mContext, "id", "title_layout"));
        RelativeLayout.LayoutParams p_t = new RelativeLayout.LayoutParams(title_layout.getLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            p_t.setMargins(0, 0, 0, 0);
        } else {
            int margin = getStatusBarHeight();
            p_t.setMargins(0, margin, 0, 0);
        }
        title_layout.setLayoutParams(p_t);

        // Status "5" builds the views with type 2 and every other status with type 1; initData
        // stores that type as the video status.
        if (status.equals("5")) {
            initData(2);
        } else {
            initData(1);
        }
        // controlTopView exists only after initData has run initView, so this line has to follow
        // initData.
        TextView txtSid = (TextView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "txtSid"));
        txtSid.setText(UserInfoBean.getInstance().getDevName());
    }

    /**
     * Returns the height in pixels of the platform dimen status_bar_height, or 0 when that
     * resource cannot be found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * The order matters: initView inflates the pop-ups that initEvents wires up and that the idle
     * handler later resizes, and getInfo runs last, once the views exist.
     */
    @Override
    public void initData(int type) {
        super.initData(type);
        cgySurfaceView = (LinearLayout) findViewById(MResource.getIdByName(rContext, "id", "my_omnidirectionalScrollView"));
        UserInfoBean.getInstance().setVideoStatus(type + "");
        // w is taken from screenWidth and screenHeight as they stand before the DisplayMetrics
        // read below. For example, 1080 by 1920 sums to 3000, which is at least 1500, so w = 1920
        // / 7 = 274; a smaller screen divides the longer side by 6.
        if (screenWidth + screenHeight >= 1500) {
            if (screenWidth < screenHeight)
                w = (screenHeight) / 7;
            else
                w = (screenWidth) / 7;
        } else {

            if (screenWidth < screenHeight)
                w = (screenHeight) / 6;
            else
                w = (screenWidth) / 6;
        }
        // Refreshes screenWidth and screenHeight from the current display. Later layout code such
        // as the 16:9 surface size and the pop-up widths uses these values.
        DisplayMetrics mdm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mdm);
        //屏幕宽度（像素）
        screenWidth = mdm.widthPixels;
        //屏幕高度（像素）
        screenHeight = mdm.heightPixels;
        header = Headers.getInstance("init");
        addMyIdleHandler();
        initView();
        initEvents();
        getScreenSize();
        UserInfoBean.getInstance().getCurrentWifiName();
        getInfo();
    }

    /**
     * Looks up the portrait views, inflates the four pop-up layouts plus the record-time layout,
     * and wraps each pop-up layout in its own PopupWindow. The landscape buttons are found inside
     * those inflated layouts and not in the activity layout.
     */
    private void initView() {
        previewImg = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "previewImg"));
        time_vb_tv_V = (TextView) findViewById(MResource.getIdByName(rContext, "id", "time_vb_tv"));
        scalePanel_V = (ScalePanelNew) findViewById(MResource.getIdByName(rContext, "id", "scalePanel_V"));
        retreatquickly_VB_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "retreatquickly_VB_V"));
        fastforward_vb_img_V = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "fastforward_vb_img_V"));

        parent = findViewById(MResource.getIdByName(rContext, "id", "video_chat_root"));
        titleView = findViewById(MResource.getIdByName(rContext, "id", "title_layout"));
        title_left_ll = findViewById(MResource.getIdByName(rContext, "id", "title_left_ll"));
        title_right_ll = findViewById(MResource.getIdByName(rContext, "id", "title_right_ll"));
        title_left_img = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "title_left_img"));
        findViewById(MResource.getIdByName(rContext, "id", "title_right_img")).setVisibility(View.GONE);
        title_center_txt = (TextView) findViewById(MResource.getIdByName(rContext, "id", "title_center_txt"));
        playImg_V = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "playImg_V"));
        String devName = UserInfoBean.getInstance().getDevName();
        title_center_txt.setText(devName);
        title_left_img.setVisibility(View.VISIBLE);
        // Shows the last saved frame for this sid, read from UtilParam.IMGPATH plus sid plus
        // ".jpg", as a placeholder; if the file does not exist or cannot be decoded, the image
        // view keeps its default.
        Bitmap image = BitmapFactory.decodeFile(UtilParam.IMGPATH + sid + ".jpg");
        if (image != null) {
            previewImg.setImageBitmap(image);
        }
        controlBottomView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_play_back_video_control"), null);
        controlTopView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_controler_top_vb"), null);
        controlRightView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_play_back_video_control_right"), null);
        recordTimeView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_video_record_time"), null);
        controlBottomVView = getLayoutInflater().inflate(MResource.getIdByName(mContext, "layout", "itk_play_back_video_control_bottom_v"), null);
        controlerBottom = new PopupWindow(controlBottomView);
        controlerTop = new PopupWindow(controlTopView);
        controlRightPopupWindow = new PopupWindow(controlRightView);
        controlerBottomV = new PopupWindow(controlBottomVView);

        title_right_img = (ImageView) controlBottomVView.findViewById(MResource.getIdByName(mContext, "id", "fullscreen_img"));
        recordVideo_VB_V = (ImageView) controlBottomVView.findViewById(MResource.getIdByName(rContext, "id", "recordView_vb_img_V"));
        voiceImg_V = (ImageView) controlBottomVView.findViewById(MResource.getIdByName(rContext, "id", "voiceImg_V"));
        screenshotImg_VB_V = (ImageView) controlBottomVView.findViewById(MResource.getIdByName(rContext, "id", "screenshotImg_VB_V"));


        recordVideo_VB_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(rContext, "id", "recordVideo_VB_H"));
        screenshotImg_VB_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(rContext, "id", "screenshotImg_VB_H"));

        durationTextView = (TextView) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "duration"));
        playedTextView = (TextView) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "has_played"));
        scalePanel_H = (ScalePanel) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "scalePanel_H"));
        back_btn_H = controlTopView.findViewById(MResource.getIdByName(rContext, "id", "imgBtn_back"));
        fullImg_H = (ImageView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "fullImg_H"));
        time_vb_tv_H = (TextView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "time_vb_tv_H"));


        TextView txtSid = (TextView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "txtSid"));
        txtSid.setText(this.devName);

        setPreviewImageLayoutParams();
        // STYLE_0 and STYLE_1 pick different icon sets. STYLE_1 also shows the portrait time
        // label, hides two divider lines and gives scalePanel_V an 80 dp height with 20 dp side
        // margins.
        if (layout_style == STYLE.STYLE_0) {
            title_left_img.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_arrow_left_pressed_black"));
            playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_play_btn"));
            time_vb_tv_V.setVisibility(View.INVISIBLE);
            retreatquickly_VB_V.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_n_advance_round"));
            fastforward_vb_img_V.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_n_return_round"));
        } else if (layout_style == STYLE.STYLE_1) {
            title_left_img.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_n_arrow_return"));
            playImg_V.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_n_play_round"));
            retreatquickly_VB_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_retreat_quickly"));
            fastforward_vb_img_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_fast_forward"));

            title_right_img.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_n_enlarge"));
            findViewById(MResource.getIdByName(rContext, "id", "scaleTopLine")).setVisibility(View.INVISIBLE);
            findViewById(MResource.getIdByName(rContext, "id", "vb_line_03")).setVisibility(View.INVISIBLE);
            time_vb_tv_V.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams textLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 80));
            textLine.setMargins(DisplayUtil.dip2px(mContext, 20), 0, DisplayUtil.dip2px(mContext, 20), 0);
            scalePanel_V.setLayoutParams(textLine);
        }
        // Every playback control starts disabled; the ITK_MEDIA_START_RENDER branch in
        // MyHandleMessage enables them once frames are drawn.
        scalePanel_H.setEnabled(false);
        scalePanel_V.setEnabled(false);
        playImg_V.setEnabled(false);
        screenshotImg_VB_V.setEnabled(false);
        recordVideo_VB_V.setEnabled(false);
        recordVideo_VB_H.setEnabled(false);
        screenshotImg_VB_H.setEnabled(false);

    }

    /**
     * Clears the progress layout, tells the base handler to show the connecting state, starts
     * conn_YWServer on a new thread and shows proView.
     */
    private void getVideo() {
        RelativeLayout mr = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "process_view_layout"));
        mr.removeAllViewsInLayout();
        getHandler().sendEmptyMessage(MResource.getIdByName(mContext, "id", "ITK_MEDIA_CONNECT_YW"));
        new Thread(conn_YWServer).start();
        proView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onClick sets isPermissions before a permission request opens. The resume that follows
        // that dialog then skips reconnecting once, and the flag is cleared so the next normal
        // resume reconnects.
        if (!isPermissions) {
            getVideo();
        }
        isPermissions = false;
    }

    private void initEvents() {
        fullImg_H.setOnClickListener(this);
        title_right_img.setOnClickListener(this);
        voiceImg_V.setOnClickListener(this);
        playImg_V.setOnClickListener(this);
        screenshotImg_VB_V.setOnClickListener(this);
        recordVideo_VB_V.setOnClickListener(this);

        retreatquickly_VB_V.setOnClickListener(this);
        fastforward_vb_img_V.setOnClickListener(this);

        recordVideo_VB_H.setOnClickListener(this);
        screenshotImg_VB_H.setOnClickListener(this);

        scalePanel_V.setValueChangeListener(this);
        scalePanel_H.setValueChangeListener(this);
        back_btn_H.setOnClickListener(this);
        title_left_ll.setOnClickListener(this);
    }

    /**
     * Compares the view with each button through independent if blocks rather than else-if, so one
     * click runs only the block whose button matches.
     */
    @Override
    public void onClick(final View v) {
        // The screenshot needs storage permission, active playback, mounted external storage and a
        // non-null frame from controlUDPSocket.k.b(). If any of these is missing, it returns or
        // asks for permission, and no capture happens.
        if (v == screenshotImg_VB_V || v == screenshotImg_VB_H) {
            String[] perssion = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (EasyPermissions.hasPermissions(this, perssion)) {
                if (!isPlayStart) {
                    return;
                }
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_no_sd_card"), MResource.getIdByName(rContext, "mipmap", "itk_error"));
                    return;
                } else if (controlUDPSocket.k.b() == null) {
                    Toast.makeText(mContext, MResource.getIdByName(rContext, "string", "itk_media_live_screenshot_failed"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both orientations' buttons are disabled together so no second capture can start;
                // they are re-enabled only by the ITK_SCREENSHOT_SUCCESS message.
                screenshotImg_VB_V.setEnabled(false);
                screenshotImg_VB_H.setEnabled(false);
                // The frame is fetched again inside the thread, and the watermark bitmap is
                // decoded there too, before both are passed to screenShot.shoot with the current
                // playback time and netChannel.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = controlUDPSocket.k.b();
                        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), MResource.getIdByName(rContext, "drawable", "itk_watermark"));
                        screenShot.shoot(mContext, bmp, playVideoInitTime, bmp1, getContentResolver(), netChannel);
                    }
                }).start();
                handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_SCREENSHOT_SUCCESS"), 100);
            } else {
                isPermissions = true;
                String[] permssiones_screen = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                EasyPermissions.requestPermissions(this, getString(MResource.getIdByName(mContext, "string", "itk_screen_perssion")), 0, permssiones_screen);
            }
        }
        // Once playback has reached its end, a tap sends ITK_MEDIA_BACKVIDEO_END instead of
        // toggling; otherwise it resumes or pauses and then flips isPaused to match.
        if (v == playImg_V) {
            if (!isPlayStart) return;
            hideControllerDelay();
            if (isPlayEnd) {
                getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END"));
                return;
            }
            if (isPaused) {
                startPlayVideo();
            } else {
                pausePlayVideo();
            }
            isPaused = !isPaused;
        }
        if (v == fullImg_H || v == title_right_img) {
            screenToSwitch();
        }
        // Audio is switched by a string sent to controlUDPSocket.b on a background thread; the
        // icon and toast are updated on the UI thread right away, without waiting for the send.
        if (v == voiceImg_V) {
            if (!isPlayStart) return;
            if (audioState) {
                audioState = false;
                if (null != controlUDPSocket) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.b("pause");
                        }
                    }).start();
                }
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_icon_horizontal_listening_pre"));
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_close_voice"), MResource.getIdByName(mContext, "mipmap", "itk_no_listen"));

            } else {
                d.k_2 = false;
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_open_voice"), MResource.getIdByName(mContext, "mipmap", "itk_listen"));
                audioState = true;
                if (null != controlUDPSocket) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.b("running");
                        }
                    }).start();
                }
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_icon_horizontal_listening"));
            }
        }
        // Both back buttons go through onBackPressed, so in landscape they first return to
        // portrait instead of closing the activity.
        if (v == back_btn_H || v == title_left_ll) {
            onBackPressed();
        }
        if (v == recordVideo_VB_V || v == recordVideo_VB_H) {
            String[] perssion = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (EasyPermissions.hasPermissions(this, perssion)) {
                recordVideo();
            } else {
                isPermissions = true;
                String[] permssiones_record = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                EasyPermissions.requestPermissions(this, getString(MResource.getIdByName(mContext, "string", "itk_record_perssion")), 0, permssiones_record);
            }
        }
        // Moves the playback time forward by 29 seconds, but only if the result is still before
        // endTime. For example, 10:00:00 becomes 10:00:29, and the scale, playVideoInitTime and
        // the seek all follow that value.
        if (v == retreatquickly_VB_V) {
            Date date = StrToDate(playVideoInitTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, 29);
            if (calendar.before(endTime)) {
                scalePanel_V.setCalendar(calendar);
                Date timeNew = calendar.getTime();
                SimpleDateFormat y = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                playVideoInitTime = y.format(timeNew);
                valueChangeEnd(calendar);
            }
        }
        // Moves the playback time back by 31 seconds, but only if the result is still after
        // startTimeCalendar. For example, 10:01:00 becomes 10:00:29 before the seek is sent.
        if (v == fastforward_vb_img_V) {
            Date date = StrToDate(playVideoInitTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, -31);
            if (calendar.after(startTimeCalendar)) {
                scalePanel_V.setCalendar(calendar);
                Date timeNew = calendar.getTime();
                SimpleDateFormat y = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                playVideoInitTime = y.format(timeNew);
                valueChangeEnd(calendar);
            }
        }
    }

    /**
     * Re-enables screenshot and record in both orientations, switches the icon to pause and sends
     * "playback-play" off the UI thread. It then schedules ITK_HIDE_CONTROLWINDOW 5 seconds later.
     */
    private void startPlayVideo() {
        screenshotImg_VB_V.setEnabled(true);
        recordVideo_VB_V.setEnabled(true);
        screenshotImg_VB_H.setEnabled(true);
        recordVideo_VB_H.setEnabled(true);

        showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_video_play_start"), MResource.getIdByName(rContext, "mipmap", "itk_info"));
        playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_pause_btn"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                controlUDPSocket.a("playback-play");
            }
        }).start();
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"), 5 * 1000);
    }

    /**
     * A running recording is stopped first, so no file stays open while paused. Removing the
     * pending ITK_HIDE_CONTROLWINDOW keeps the controls as they are while paused.
     */
    private void pausePlayVideo() {
        if (isRecordingVideo) {
            stopRecordVideo();
        }
        screenshotImg_VB_V.setEnabled(false);
        recordVideo_VB_V.setEnabled(false);
        screenshotImg_VB_H.setEnabled(false);
        recordVideo_VB_H.setEnabled(false);

        showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_video_play_paused"), MResource.getIdByName(rContext, "mipmap", "itk_info"), true);
        handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"));
        playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_play_btn"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                controlUDPSocket.a("playback-pause");
            }
        }).start();
    }

    /**
     * Works only while playback has started and external storage is mounted. Each call toggles
     * recording: it either closes the current file or creates a new MP4 file and shows the timer
     * window.
     */
    private void recordVideo() {
        if (!isPlayStart) return;
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_no_sd_card"), MResource.getIdByName(rContext, "mipmap", "itk_error"));
            hideControllerDelay();
            return;
        }
        if (isRecordingVideo) {
            stopRecordVideo();
        } else {
            recordVideo_VB_H.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_stop_btn"));
            recordVideo_VB_V.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_icon_horizontal_video_pre"));
            isRecordingVideo = true;
            createMp4File();
            View rootView = findViewById(MResource.getIdByName(rContext, "id", "title_root"));
            int x = screenWidth / 2;
            int y;
            // The timer window goes at the root view's height in landscape and at one and a half
            // times that height in portrait. For example, a 100 px root gives y = 100 or 150.
            boolean isLand = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (isLand) {
                y = rootView.getHeight();
            } else {
                y = rootView.getHeight() + rootView.getHeight() / 2;
            }
            recordTimeWindow.showAtLocation(rootView, Gravity.TOP, 0, y);
        }
    }

    /**
     * The record buttons stay disabled while closeMp4File runs, then are enabled again before the
     * timer window is dismissed.
     */
    private void stopRecordVideo() {
        recordVideo_VB_H.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_btn"));
        recordVideo_VB_V.setImageResource(MResource.getIdByName(rContext, "mipmap", "itk_icon_horizontal_video"));
        recordVideo_VB_V.setEnabled(false);
        recordVideo_VB_H.setEnabled(false);
        closeMp4File();
        recordVideo_VB_V.setEnabled(true);
        recordVideo_VB_H.setEnabled(true);
        recordTimeWindow.dismiss();
    }

    /**
     * Size values; initData replaces w with one seventh or one sixth of the longer screen side.
     */
    int w = 200;
    int h = 200;


    /**
     * 设置预览图layout_params
     */
    private void setPreviewImageLayoutParams() {
        // The preview image is sized to the full width at 16:9. For example, 1080 px wide gives
        // 1080 * 9 / 16 = 607 px high, centred.
        int videoWidth = MyTool.getWidth(context);
        MyTool.getHight(context);

        RelativeLayout.LayoutParams videoView_LP = new RelativeLayout.LayoutParams(videoWidth, videoWidth * 9 / 16);
        videoView_LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImg.setLayoutParams(videoView_LP);

        if (null != cgySurfaceView) {
            // In landscape the video container wraps its content and is centred. In portrait it is
            // screen-wide at 16:9 and placed below the title layout.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams empty = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                empty.addRule(RelativeLayout.CENTER_IN_PARENT);
                cgySurfaceView.setLayoutParams(empty);
            } else {
                RelativeLayout.LayoutParams empty = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
                empty.addRule(RelativeLayout.BELOW, MResource.getIdByName(rContext, "id", "title_layout"));
                cgySurfaceView.setLayoutParams(empty);
            }
        }
    }

    /**
     * While in landscape, back returns to portrait; only in portrait does the activity handle back
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenToSwitch();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Swaps between portrait and landscape only when the requested orientation is one of those
     * two, so with any other requested orientation nothing changes. Going to landscape hides the
     * title and the backVideo_LL strip and turns off the status bar tint; going to portrait
     * restores both.
     */
    private void screenToSwitch() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The tip-layout update goes through handler as message 63 and runs 500 ms after the
            // orientation request, with arg1 telling it which orientation is now requested.
            Message msg = Message.obtain();
            msg.arg1 = 1;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            titleView.setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(rContext, "id", "backVideo_LL")).setVisibility(View.VISIBLE);
            fullScreenChange(true);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_white"));
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            titleView.setVisibility(View.GONE);
            findViewById(MResource.getIdByName(rContext, "id", "backVideo_LL")).setVisibility(View.GONE);
            fullScreenChange(false);
            mTintManager.setStatusBarTintEnabled(false);
        }
    }

    /**
     * 显示或隐藏控制条
     */
    @Override
    public void showControllerPopWindow() {
        // Checks the bottom bar when status is "0" and the top bar otherwise. If that bar is
        // showing, it cancels the pending hide and closes all three landscape windows.
        if (isFinishing()) return;
        boolean isShowing;
        if (status.equals("0")) {
            isShowing = controlerBottom.isShowing();
        } else
            isShowing = controlerTop.isShowing();
        if (isShowing) {
            handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"));
            controlerBottom.dismiss();
            controlerTop.dismiss();
            controlRightPopupWindow.dismiss();
        } else {
            // In portrait only the bottom strip is toggled, placed under the video container with
            // a vertical offset of -110 on API 28 and later and -140 before that. In landscape the
            // top, bottom and right windows open against the root view.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (controlerBottomV.isShowing()) {
                    controlerBottomV.dismiss();
                } else if (Build.VERSION.SDK_INT >= 28) {
                    controlerBottomV.showAsDropDown(cgySurfaceView, 0, -110);
                } else {
                    controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
            }
            hideControllerDelay();
        }
    }


    /**
     * 解析回放时间
     *
     * @param initTime 初始时间
     */
    private void playBackTime(String initTime) {
        // Fills the static year, month, day, hours, min and sec fields from the first 14 digits of
        // a yyyyMMddHHmmss string. A null, empty or shorter string leaves the previous values in
        // place, and non-digit characters make parseInt throw.
        if (null != initTime && !initTime.equals("")) {
            if (initTime.length() >= 14) {
                year = Integer.parseInt(initTime.substring(0, 4));
                mounth = Integer.parseInt(initTime.substring(4, 6));
                day = Integer.parseInt(initTime.substring(6, 8));
                hours = Integer.parseInt(initTime.substring(8, 10));
                min = Integer.parseInt(initTime.substring(10, 12));
                sec = Integer.parseInt(initTime.substring(12, 14));
            }
        }
    }

    /**
     * Advances seekPosition and sec by one, carrying into min and hours. For example, 59 min 59
     * sec becomes 0 min 0 sec with hours raised by one; hours itself never wraps, and the method
     * returns null.
     */
    public String current() {
        seekPosition++;
        sec++;
        if (sec == 60) {
            sec = 0;
            min++;
            if (min == 60) {
                min = 0;
                hours++;
            }
        }
        return null;
    }

    /**
     * Removes any pending ITK_PROGRESS_WALK message from the base handler before the base class
     * tears the activity down.
     */
    @Override
    protected void onDestroy() {
        getHandler().removeMessages(MResource.getIdByName(rContext, "id", "ITK_PROGRESS_WALK"));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After a rotation the preview is resized and a new one-shot idle handler is queued, so the
     * pop-ups are placed once the new layout has settled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPreviewImageLayoutParams();
        addMyIdleHandler();
    }

    /**
     * The idle callback returns false, so it runs once, the next time the main queue is idle,
     * after layout for the current orientation has finished.
     */
    private void addMyIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // In landscape the bottom bar spans the full screen width and the right bar wraps
                // its content; both are shown again against the root view.
                if (null != controlerBottom) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        controlerBottom.update(0, 0, screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        controlerBottom.setWidth(screenWidth);
                        controlerBottom.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                        controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    }
                }
                if (null != controlRightPopupWindow) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        controlRightPopupWindow.update(0, 0, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        controlRightPopupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
                        controlRightPopupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                        controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
                    }
                }
                if (null != controlerTop) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                        controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);

                        // The landscape top bar is first shown and then resized to the full width
                        // and half of controlHeight.
                        controlerTop.update(0, 0, screenWidth, controlHeight / 2);
                        controlerTop.setWidth(screenWidth);
                        controlerTop.setHeight(controlHeight / 2);
                    }
                }
                // The portrait strip is always closed and resized to screen width, then reopened
                // under the video container only in portrait.
                if (null != controlerBottomV) {
                    controlerBottomV.dismiss();
                    controlerBottomV.update(0, 0, screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    controlerBottomV.setWidth(screenWidth);
                    controlerBottomV.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        controlerBottomV.showAsDropDown(cgySurfaceView, 0, -110);
                    } else {
                        controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);
                    }
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerBottomV.dismiss();
                }
                // The record timer window is closed and moved to y = 110 in landscape or 270 in
                // portrait. Below, it is shown again only while a recording is running.
                if (null != recordTimeWindow) {
                    recordTimeWindow.dismiss();
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        recordTimeWindow.update(0, 110, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        recordTimeWindow.update(0, 270, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    }
                    recordTimeWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
                    recordTimeWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                View rootView = findViewById(MResource.getIdByName(rContext, "id", "title_root"));
                int x = screenWidth / 2;
                int y;
                boolean isLand = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (isLand) {
                    y = rootView.getHeight();
                } else {
                    y = rootView.getHeight() + rootView.getHeight() / 2;
                }
                if (isRecordingVideo) {
                    recordTimeWindow.showAtLocation(rootView, Gravity.TOP, 0, y);
                }
                return false;
            }
        });
    }

    /**
     * Handles base-class messages: the duration report, render start, data loading and the
     * per-second time tick.
     */
    @Override
    public void MyHandleMessage(Message msg) {
        // msg.arg1 is the duration in seconds. For example, 3725 gives 62 whole minutes, so
        // durationHours = 1, durationMin = 2 and durationSec = 5, displayed as 01:02:05.
        if (msg.what == MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_TIME")) {
            int leng = msg.arg1 / 1;
            int duration = leng / 60;
            int durationHours = duration / 60;
            int durationSec = leng % 60;
            int durationMin = duration % 60;
            durationTextView.setText(String.format("%02d:%02d:%02d", durationHours, durationMin, durationSec));
            playBackTime(playVideoInitTime);
            // initTime keeps the compact form just before playVideoInitTime is rebuilt as
            // yyyy/MM/dd HH:mm:ss, so later seek offsets are measured from the original start.
            initTime = playVideoInitTime;
            playBackTime(initTime);
            String month = mounth < 10 ? "0" + mounth + "" : mounth + "";
            String day1 = day < 10 ? "0" + day + "" : day + "";
            String h = hours < 10 ? "0" + hours : hours + "";
            String m = min < 10 ? "0" + min : min + "";
            String s = sec < 10 ? "0" + sec : sec + "";
            playVideoInitTime = year + "/" + month + "/" + day1 + " " + h + ":" + m + ":" + s;
            Date date = StrToDate(playVideoInitTime);
            Date endDate = StrToDate(playVideoInitTime);
            startTimeCalendar = Calendar.getInstance();
            startTimeCalendar.setTime(date);
            // For video status "2", if the playback date is more than 10 seconds after the start,
            // the lower bound moves 10 seconds earlier. If either string fails to parse, the stack
            // trace is printed and the bound stays unchanged.
            if (UserInfoBean.getInstance().getVideoStatus().equals("2")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    String startTime = initTime;
                    String endTime = UserInfoBean.getInstance().getPlayBackDate().replace("-", "");
                    Date date1 = format.parse(startTime);
                    Date date2 = format.parse(endTime);
                    long l1 = date1.getTime() / (1000);
                    long l2 = date2.getTime() / (1000);
                    if (l2 - l1 > 10) {
                        startTimeCalendar.add(Calendar.SECOND, -10);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // endTime is the start plus the duration minus one second. With 3725 seconds it lies 1
            // h 2 min 4 s after the start, and both scale panels get the same start, end and
            // current position.
            endTime = Calendar.getInstance();
            endTime.setTime(endDate);
            endTime.add(Calendar.HOUR, durationHours);
            endTime.add(Calendar.MINUTE, durationMin);
            endTime.add(Calendar.SECOND, durationSec - 1);
            scalePanel_H.setStartTime(startTimeCalendar);
            scalePanel_V.setStartTime(startTimeCalendar);
            scalePanel_H.setEndTime(endTime);
            scalePanel_V.setEndTime(endTime);

            scalePanel_V.setCalendar(startTimeCalendar);
            scalePanel_H.setCalendar(startTimeCalendar);
        } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_START_RENDER")) {
            if (UtilParam.Media_Link_Type == 5 && transitTime > 0) {
                startCountDown();
            }
            scalePanel_H.setEnabled(true);
            scalePanel_V.setEnabled(true);
            playImg_V.setEnabled(true);
            screenshotImg_VB_V.setEnabled(true);
            recordVideo_VB_V.setEnabled(true);
            screenshotImg_VB_H.setEnabled(true);
            recordVideo_VB_H.setEnabled(true);

            playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_pause_btn"));
        } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA")) {
            // Link type 4 also posts message 15 to the local handler after 15 seconds. The
            // "running" string is sent on a background thread, and setTipViewLayout(1) is applied.
            if (UtilParam.Media_Link_Type == 4) {
                handler.sendEmptyMessageDelayed(15, 15000);
            }
            if (null != controlUDPSocket) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        controlUDPSocket.b("running");
                    }
                }).start();
            }

            setTipViewLayout(1);
        } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME")) {
            // Skipped while paused or while playVideoInitTime is "0". Otherwise the time moves
            // forward one second, the labels are updated unless either scale panel is being
            // changed from inside, and both panels follow.
            if (isPaused) return;
            if (playVideoInitTime.trim().equals("0")) return;
            Date date;
            date = StrToDate(playVideoInitTime);

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            if (!endTime.equals(calendar)) {
                calendar.add(Calendar.SECOND, 1);
                Date timeNew = calendar.getTime();
                playVideoInitTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(timeNew);
                if (!scalePanel_V.isChangeFromInSide && !scalePanel_H.isChangeFromInSide) {
                    time_vb_tv_V.setText(playVideoInitTime);
                    time_vb_tv_H.setText(playVideoInitTime);
                }
                scalePanel_V.setCalendar(calendar);
                scalePanel_H.setCalendar(calendar);

            } else {
                getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END"));
                if (timer != null) timer.cancel();
                getHandler().removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME"));
            }
        }
    }

    /**
     * Parses yyyy/MM/dd HH:mm:ss in the default locale; when the text cannot be parsed, it prints
     * the stack trace and returns null.
     */
    private Date StrToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 更新控制条显示的位置
     */
    @Override
    public void updateControllerPopWindow() {
        // Acts only when the primary bar is showing, the bottom bar for status "0" and the top bar
        // otherwise. It closes the landscape windows and, in landscape, reopens the top and right
        // bars, plus the bottom bar when status is "0".
        PopupWindow controlWindow;
        if (status.equals("0")) {
            controlWindow = controlerBottom;
        } else
            controlWindow = controlerTop;

        if (null != controlWindow && controlWindow.isShowing()) {
            if (null != controlerBottom && controlerBottom.isShowing()) {
                controlerBottom.dismiss();
            }
            controlerTop.dismiss();
            controlRightPopupWindow.dismiss();
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (null != controlerBottomV) {
                    controlerBottomV.dismiss();
                }
                controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                if (status.equals("0")) {
                    controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                }
                controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
            }
            hideControllerDelay();
        }
    }

    /**
     * Forwards the scroll offsets unchanged to controlUDPSocket.a(int, int) on the calling thread.
     */
    @Override
    public void scrollBy(int x, int y) {
        controlUDPSocket.a(x, y);
    }

    /**
     * Called by either scale panel while its value changes; only the displayed time is updated,
     * and no seek is sent.
     */
    @Override
    public void onValueChange(float dValue, Calendar date) {
        valueChange(dValue, date);
    }

    /**
     * Called by either scale panel when a change ends; this is where the seek is actually sent.
     */
    @Override
    public void onValueChangeEnd(Calendar date) {
        valueChangeEnd(date);
    }

    /**
     * Ignored until playback has started. Otherwise playVideoInitTime and both time labels follow
     * the scale as it moves.
     */
    private void valueChange(float dValue, Calendar date) {
        if (!isPlayStart) return;
        Date timeNew = date.getTime();
        SimpleDateFormat y = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        playVideoInitTime = y.format(timeNew);
        time_vb_tv_V.setText(playVideoInitTime);
        time_vb_tv_H.setText(playVideoInitTime);

        hideControllerDelay();
    }

    /**
     * Ignored until playback has started. The seek offset is the absolute difference in whole
     * seconds between the chosen time and initTime; for example, 10:00:00 and 10:05:30 give 330,
     * which is sent as an int on a background thread.
     */
    private void valueChangeEnd(Calendar date) {
        if (!isPlayStart) return;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date2 = null;
        try {
            date2 = format.parse(initTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date timeNew = date.getTime();
        long l1 = timeNew.getTime();
        long l2 = date2.getTime();
        long a = Math.abs((l1 - l2) / 1000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                controlUDPSocket.a((int) a);
            }
        }).start();
        // A seek made while paused resumes playback and clears isPaused, so the play button and
        // the playback state agree.
        if (isPaused) {
            startPlayVideo();
            isPaused = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void hideControllerDelay() {
    }

}
