/*
 * Runs the live view screen for one camera. onCreate reads the device identity from the launching
 * intent and stores it in UserInfoBean, and initData builds two sets of controls: the portrait bar
 * and the landscape PopupWindows. It then starts either a connection thread or a network-type
 * check thread. All controls start disabled; MyHandleMessage enables them when the render-start
 * message arrives. One Handler bound to the activity's thread does the timed UI work: hiding the
 * controls after 5 s, switching push-to-talk on, unlocking the bit-rate selector and reporting
 * screenshot results. Play-state and bit-rate commands go to the inherited controlUDPSocket on
 * short-lived threads, while pan-tilt swipes call it directly.
 */
package com.solrinor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.CgyScrollView;
import com.solrinor.log.LogUtil;
import com.solrinor.mediaAudio.AudioPipeline;
import com.solrinor.util.Headers;
import com.solrinor.util.MResource;
import com.solrinor.util.MyTool;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.UtilParam;
import com.solrinor.util.VersionComparison;
import com.solrinor.widgets.GestureListener;

/**
 * 功能：摄像机控制界面
 */
public class ControlActivity extends MediaActivity implements android.view.View.OnClickListener {

    private String alarm;
    private static final String TAG = ControlActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate and used for the MAC lookup, the network channel, toasts
     * and screen-width queries.
     */
    private Context context;

    private String publicStatus;

    /*控制界面*/
    private View titleView;
    private ImageView title_right_img;
    private ImageView title_left_img;

    /**
     * Views ending in _V belong to the portrait layout and views ending in _H live in the
     * landscape popups. Every state change updates both copies so they agree after a rotation.
     */
    private ImageView recordVideo_VB_V;
    private View voiceSwitch_LL_V;
    private View bitRate_LL_V;
    private TextView bitRateTv_V;
    private ImageView voiceImg_V;
    private ImageView pushTalkMicImg_V;
    private ImageView pushTalkMicImg_H;
    private ImageView screenshotImg_V;

    private ImageView recordVideo_VB_H;

    /**
     * Read once in initData from NetChannelUtils. A value below 2 fixes the bit-rate label at
     * smooth, turns the selector text off, skips the bit-rate colouring and forces the
     * direct-connection path.
     */
    private int netChannel;

    private View controlBarView;
    /**
     * Root view of the layout; the landscape popups are anchored to it with showAtLocation.
     */
    private View parent;
    private View backBtn_H;

    private TextView title_center_txt;

    /**
     * Updated with the inherited playVideoInitTime whenever MyHandleMessage receives
     * ITK_MEDIA_UPDATE_TIME.
     */
    private TextView time_v_rt_txt;
    private View title_right_ll;
    private View title_left_ll;
    /**
     * SHOTSUCC re-enables the screenshot buttons and shows the success toast. SHOTFAIL shows the
     * no-storage toast, and both the screenshot and record branches post it when external storage
     * is not mounted.
     */
    private static final int SHOTSUCC = 9;
    private static final int SHOTFAIL = 10;
	/**
	 * Scroll view holding the video. Its touch listener is the PtzGestureListener, so swipes on it
	 * become pan-tilt commands.
	 */
	private CgyScrollView cgySurfaceView;
    /**
     * 控制界面消失计时
     */
    private static final int HIDE_CONTROLER = 5;

    /**
     * Posted 200 ms after a screenshot dismisses both control bars. Handling it calls
     * showControllerPopWindow, which finds the bars hidden and shows them again.
     */
    private static final int HIDE_SHOT = 6;

    /**
     * 隐藏操作面板计时
     */
    private static final int TIME = 5000;
    Headers header = null;
    /**
     * True while playback of the camera's sound is running, meaning the last play-state command
     * sent was "running". The voice switch, push-to-talk and message 18 flip it.
     */
    private boolean audioState = false;
    private View voiceSwitch_LL_H;
    private ImageView voiceImg_H;
    /**
     * Optional model flags taken from the intent. When it is null, pan directions are reversed and
     * the speaker and microphone buttons keep the state given by the status check.
     */
    private CameraModelBean cameraModelBean;
    /**
     * Bottom landscape panel with the screenshot, record and talk buttons, wrapped by the
     * inherited controlerBottom popup.
     */
    private View controlView = null;
    /**
     * Top landscape panel with the back, full-screen, voice and bit-rate controls, wrapped by
     * controlerTop.
     */
    private View controlTopView = null;
    /**
     * Holds the three bit-rate choices tvGQ, tvBQ and tvLC shown in bitRateWindow.
     */
    private View bitRateView = null;
    private PopupWindow extralWindow = null;
    private PopupWindow extralWindow2 = null;
    /**
     * Sized in the idle handler from the inherited bitRateWidth and bitRateHeight. It is dismissed
     * whenever the controls hide.
     */
    private PopupWindow bitRateWindow = null;

    private ImageView screenshotImg_H = null;
    private View bitRate_LL_H = null;
    private TextView bitRateTv_H = null;
    private View full_LL_H = null;
    private ImageView fullImg_H = null;
    /**
     * Bit-rate list entries: the current choice is coloured blue and the others black. Clicking
     * them sends 1200000, 480000 or 88000 respectively.
     */
    private TextView tvGQ = null;
    private TextView tvBQ = null;
    private TextView tvLC = null;

    private static final int Start_Media = 4;
    //开始对讲消息
    private static final int TALK_START = 8;

    // 码率调整是否允许
    private boolean isBitRateEnable = true;
    private boolean isOnLongClick = false;

    //对讲时自动暂停了声音
    private boolean isAutoPauseVoice = false;

    boolean isTalkPressed = false;
    boolean isHearPressed = false;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity and
     * runs every branch there. Each branch touches views, so worker threads post codes here
     * instead of changing the UI themselves. Some codes are resource ids looked up at each message
     * rather than constants.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fires TIME ms after the latest hideControllerDelay call, unless cancelDelayHide
            // removed it first.
            if (msg.what == HIDE_CONTROLER) {
                hideController();
            } else if (msg.what == HIDE_SHOT) {
                showControllerPopWindow();
            } else if (msg.what == TALK_START) {
                // Push-to-talk becomes live 100 ms after the press. The talk icons turn selected,
                // the voice icons show off, and recordingEnabled is set before the waiting thread
                // is woken, so that thread finds the flag already true.
                pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_portrait_talk_selected"));
                pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_landscape_talk_selected"));
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_can_speak"),MResource.getIdByName(mContext,"drawable","itk_talk"),true);
                AudioPipeline.recordingEnabled = true;
                // 通知等待在锁上的线程
                synchronized (AudioPipeline.waitLock) {
                    // notify has to be called while holding waitLock's monitor, otherwise Java
                    // throws IllegalMonitorStateException; it wakes a single waiting thread.
                    AudioPipeline.waitLock.notify();
                }
            } else if (msg.what == SHOTSUCC) {
                // Re-enables the screenshot buttons that onClick disabled before starting the
                // background capture.
                screenshotImg_H.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_screenshot_succeed"),MResource.getIdByName(mContext,"drawable","itk_success"));
            } else if (msg.what == SHOTFAIL) {
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_no_sd_card"),MResource.getIdByName(mContext,"drawable","itk_error"));
            } else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK")) {
                isBitRateEnable = true;
                int bit = msg.arg1;
                if (bit == 1) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_hd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_hd"));
                } else if (bit == 2) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_sd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_sd"));
                } else if (bit == 3) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth"));
                }
                bitRateTv_H.setEnabled(true);
                bitRateTv_V.setEnabled(true);
            } else if (msg.what == 15) {
                // Code 15 is posted 15 s after rendering starts when UtilParam.Media_Link_Type is
                // Nat_Penetrate.
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_internet_not_stable"),MResource.getIdByName(mContext,"drawable","itk_info"));
            } else if (msg.what == 18) {
                // Message 18 stops microphone recording and drops any pending TALK_START. It then
                // marks playback on, sends "running" on a new thread and restarts the 5 s hide
                // countdown.
                isOnLongClick = false;
                AudioPipeline.recordingEnabled = false;
                handler.removeMessages(TALK_START);
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_open_voice"),MResource.getIdByName(mContext,"drawable","itk_listen"));
                audioState = true;
                if(controlUDPSocket != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.sendPlayState("running");
                        }
                    }).start();
                }
                cancelDelayHide();
                hideControllerDelay();
            } else if (msg.what == 19) {
                // Message 19 hides the inherited voice_rcd_hint_alert view.
                voice_rcd_hint_alert.setVisibility(View.GONE);
            } else if (msg.what == -1) {
                // Message -1 shows the generic network-anomaly toast.
                Toast.makeText(mContext, MResource.getIdByName(mContext,"string","itk_normal_network_anomalies"), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 63) {
                // Message 63 is posted by screenToSwitch 500 ms after an orientation request. Its
                // arg1 is 1 when going to portrait and 0 when going to landscape, and it is passed
                // to setTipViewLayout.
                setTipViewLayout(msg.arg1);
            }
        }
    };

    /**
     * Reads the extras "status", "sid", "title" and "cameraModelBean". getExtras returns null when
     * the intent carries none, so this screen needs them. The values are stored in UserInfoBean
     * before initVideoView runs, because initData reads the device name and sid back.
     */
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
      //设置状态栏颜色
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext,"color","itk_navigation"));
        Bundle bundle = this.getIntent().getExtras();
        /*设备类型*/
        this.status = bundle.getString("status");
        /*设备的sid*/
        sid = bundle.getString("sid");
        /*设备的名字*/
        String devName = bundle.getString("title");
        // When the extra is absent, cameraModelBean stays null and the null checks elsewhere fall
        // back to their defaults.
        if (bundle.getSerializable("cameraModelBean") != null) {
            cameraModelBean = (CameraModelBean) bundle.getSerializable("cameraModelBean");
        }



        // initData takes the title from this singleton, so these setters must run before
        // initVideoView.
        UserInfoBean.getInstance().setDevName(devName);
        UserInfoBean.getInstance().setDevSid(sid);
        UserInfoBean.getInstance().setMacAddress(getLocalMacAddress(context));
        UserInfoBean.getInstance().setVideoStatus(status);
        UserInfoBean.getInstance().setPlayBackDate("20131129-18");
        header = Headers.getInstance("init");

        /**
         * 0表示实时视频页
         */
        UtilParam.VIDEO_TYPE = UtilParam.VIDEO_TYPE_LIVE;
        // Must come after status and sid are set: initData uses sid for the preview path and
        // status for the layout choice.
        initVideoView();
    }
    /**
     * Returns the Wi-Fi MAC address with its colons removed, for example "aa:bb:cc:11:22:33"
     * becomes "aabbcc112233". If there is no connection info or no MAC, it returns a random number
     * as text instead.
     */
    public static String getLocalMacAddress(Context context) {
    	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
    	if(info!=null&&info.getMacAddress()!=null){
    		return info.getMacAddress().replace(":", "");
    	}else{
    		// Evaluated left to right, so the integer sum comes before the string join. The result
    		// is a decimal string between 10000 and 109998.
    		return (int) (Math.random() * 99999) + 10000 + "";
    	}
	}

    /**
     * Sets viewStatus to 1, inflates the play-video layout and offsets the title bar below the
     * status bar, then builds the rest of the screen through initData(0).
     */
    private void initVideoView() {
        // 视频页面布局
        viewStatus = 1;
        setContentView(MResource.getIdByName(mContext,"layout","itk_activity_play_video"));
        //标题栏下移状态栏的高度
        View view = findViewById(MResource.getIdByName(mContext, "id",
                "title_layout"));
        // Because getLayoutParams is typed as ViewGroup.LayoutParams, this constructor copies only
        // the width and height. Any relative rules are not carried over; only the top margin is
        // set here.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                view.getLayoutParams());
        // Below API 19 the title bar gets no margin. From API 19 on, it is pushed down by the
        // status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            layoutParam.setMargins(0,
                    0, 0, 0);
        }else{
            int height = getStatusBarHeight();
            layoutParam.setMargins(0,
                    height, 0, 0);
        }

        view.setLayoutParams(layoutParam);
        // 初始化界面及控件
        initData(0);
    }

    /**
     * 获取ＡＰＰ的状态栏有多高
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * onStart, onStop and onRestart only add debug logging around the superclass calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart--------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop--------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.debug(TAG, "onRestart--------");
    }

    /**
     * In landscape, Back returns to portrait through screenToSwitch instead of leaving; in any
     * other orientation it closes the screen as usual.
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
     * onResume, onPause and onDestroy add nothing beyond the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After a rotation, re-sizes the video area for the new orientation and queues an idle
     * callback that resizes and re-shows the popups.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPreviewImageLayoutParams();
        addMyIdleHandler();
    }

    /**
     * Finds the portrait views, builds the three landscape popups, picks the connection path and
     * sets the initial icons. It ends with initEvent, which wires the listeners and disables the
     * controls.
     */
    @Override
    public void initData(int videoStatus) {
        super.initData(videoStatus);

        cgySurfaceView = (CgyScrollView) findViewById(MResource.getIdByName(mContext, "id","my_omnidirectionalScrollView"));

        // Long-clickable so the gesture listener receives full touch sequences on the video.
        cgySurfaceView.setLongClickable(true);
        cgySurfaceView.setOnTouchListener(new PtzGestureListener(this));
       //需要用到的控件的初始化
        controlBarView = findViewById(MResource.getIdByName(mContext,"id","controlView_LL"));
        controlBarView.setVisibility(View.VISIBLE);

        bitRate_LL_V = findViewById(MResource.getIdByName(mContext,"id","bitRate_LL_V"));
        bitRateTv_V =  (TextView)findViewById(MResource.getIdByName(mContext,"id","bitRateTv_V"));

        voiceSwitch_LL_V = findViewById(MResource.getIdByName(mContext,"id","voiceSwitch_LL_V"));
        voiceImg_V = (ImageView) findViewById(MResource.getIdByName(mContext,"id","voiceImg_V"));
        pushTalkMicImg_V = (ImageView) findViewById(MResource.getIdByName(mContext,"id","pushTalkMicImg_V"));
        screenshotImg_V = (ImageView) findViewById(MResource.getIdByName(mContext,"id","screenshotImg_V"));
        recordVideo_VB_V = (ImageView) findViewById(MResource.getIdByName(mContext,"id","recordView_rt_img_V"));

        previewImg = (ImageView) findViewById(MResource.getIdByName(mContext,"id","previewImg"));
        parent = findViewById(MResource.getIdByName(mContext,"id","video_chat_root"));
        titleView = findViewById(MResource.getIdByName(mContext,"id","title_layout"));
        //标题栏
        title_left_img = (ImageView)findViewById(MResource.getIdByName(mContext,"id","title_left_img"));
        title_right_img = (ImageView)findViewById(MResource.getIdByName(mContext,"id","title_right_img"));
        title_left_ll = findViewById(MResource.getIdByName(mContext,"id","title_left_ll"));
        title_right_ll =  findViewById(MResource.getIdByName(mContext,"id","title_right_ll"));
        title_center_txt = (TextView)findViewById(MResource.getIdByName(mContext,"id","title_center_txt"));

        time_v_rt_txt =  (TextView)findViewById(MResource.getIdByName(mContext,"id","time_v_rt_txt"));

        //初始化标题栏的图标
        title_left_img.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_title_back_image"));
        title_right_img.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_fullscreen_btn"));
        title_left_img.setVisibility(View.VISIBLE);
        title_right_img.setVisibility(View.VISIBLE);

        String titleName = UserInfoBean.getInstance().getDevName();

        title_center_txt.setText(titleName);
        View backVideoLL = findViewById(MResource.getIdByName(mContext,"id","backVideo_LL"));
        backVideoLL.setVisibility(View.GONE);
        // The cached snapshot path is UtilParam.IMGPATH followed by the sid and ".jpg", e.g. sid
        // "abc" gives IMGPATH + "abc.jpg". decodeFile returns null when the file is missing or
        // unreadable, and then the preview keeps its layout image.
        String path = UtilParam.IMGPATH + sid + ".jpg";
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap != null) {
            previewImg.setImageBitmap(mBitmap);
        }
        setPreviewImageLayoutParams();
        addMyIdleHandler();

        // 横屏控制面板和码率选择窗口
        controlView = getLayoutInflater().inflate(
                MResource.getIdByName(mContext,"layout","itk_controler_bottom"), null);
        controlTopView = getLayoutInflater().inflate(MResource.getIdByName(mContext,"layout","itk_controler_top"), null);
        bitRateView = getLayoutInflater().inflate(
                MResource.getIdByName(mContext,"layout","itk_bitrate_select"), null);
        controlerBottom = new PopupWindow(controlView);

        bitRateWindow = new PopupWindow(bitRateView);
        controlerTop = new PopupWindow(controlTopView);
        fullImg_H = (ImageView) controlTopView.findViewById(MResource.getIdByName(mContext,"id","fullImg_H"));
        full_LL_H = controlTopView.findViewById(MResource.getIdByName(mContext,"id","full_LL_H"));
        TextView txtSid = (TextView) controlTopView.findViewById(MResource.getIdByName(mContext,"id","txtSid"));
        txtSid.setText(UserInfoBean.getInstance().getDevName());
        backBtn_H = controlTopView.findViewById(MResource.getIdByName(mContext,"id","imgBtn_back"));
        screenshotImg_H = (ImageView) controlView.findViewById(MResource.getIdByName(mContext,"id","btnScreen"));

        recordVideo_VB_H = (ImageView)controlView.findViewById(MResource.getIdByName(mContext,"id","btnRecord"));
        pushTalkMicImg_H = (ImageView) controlView.findViewById(MResource.getIdByName(mContext,"id","pushTalkMicImg_H"));
        voiceSwitch_LL_H = controlTopView.findViewById(MResource.getIdByName(mContext,"id","voiceSwitch_LL_H"));
        voiceImg_H = (ImageView)controlTopView.findViewById(MResource.getIdByName(mContext,"id","voiceImg_H"));
        bitRate_LL_H = controlTopView.findViewById(MResource.getIdByName(mContext,"id","bitRate_LL_H"));
        bitRateTv_H = (TextView) controlTopView.findViewById(MResource.getIdByName(mContext,"id","bitRateTv_H"));
        netChannel = NetChannelUtils.getNetChannel(context);
        // On a low network channel, the label is fixed at smooth and the text disabled. Since this
        // runs before initEvent, the later disable leaves it off until rendering starts.
        if (netChannel < 2) {
            bitRateTv_H.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth"));
            bitRateTv_H.setEnabled(false);
            bitRateTv_V.setText(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth"));
            bitRateTv_V.setEnabled(false);
        }

        tvGQ = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext,"id","tv_gq"));
        tvBQ = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext,"id","tv_bq"));
        tvLC = (TextView) bitRateView.findViewById(MResource.getIdByName(mContext,"id","tv_lc"));

        String wifiName = UserInfoBean.getInstance().getCurrentWifiName();
        String currentWifiName = getInfo();
        LogUtil.warn(TAG,"UserInfoBean.getInstance().isNetCheckFinish()->" + UserInfoBean.getInstance().isNetCheckFinish());
        LogUtil.warn(TAG,"currentWifiName->" + currentWifiName);
        LogUtil.warn(TAG,"wifiName->" + wifiName);
        LogUtil.warn(TAG,"currentWifiName->" + currentWifiName);
        LogUtil.warn(TAG,"netChannel->" + netChannel);
        // Connects directly when the earlier network check has finished and the phone is on no
        // Wi-Fi or on the same Wi-Fi as recorded, or whenever netChannel is below 2. For example,
        // with the check finished, stored "HomeNet" and current "HomeNet", it goes direct; with
        // current "Office", it runs CheckNatTypeRun first.
        if ((UserInfoBean.getInstance().isNetCheckFinish() && (((currentWifiName == null) || ((wifiName != null) && wifiName.equals(currentWifiName)))))
                || (netChannel < 2)) {
            getHandler().sendEmptyMessage(MResource.getIdByName(mContext,"id","ITK_MEDIA_CONNECT_YW"));
            new Thread(conn_YWServer).start();
        } else {
            getHandler().sendEmptyMessage(MResource.getIdByName(mContext,"id","ITK_MEDIA_NET_CHECK_START"));
            // 开启线程进行网络类型检测
            new Thread(CheckNatTypeRun).start();
        }


        //声音开关，切换
        voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));
        voiceImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));
        //录像开关，切换
        recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_btn"));
        recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_landscape_btn"));
        //对讲开关，切换
        pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_talk_btn"));
        pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_talk_landscape_btn"));
        //屏幕截图
        screenshotImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_screenshot_btn"));
        screenshotImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_screenshot_landscape_btn"));


        initEvent();
    }

    /**
     * Routes the clicks of every control to onClick and disables all buttons. MyHandleMessage
     * turns them back on when rendering starts. pushTalkMicImg_H gets no click listener; both talk
     * buttons work through touch only.
     */
    private void initEvent() {
        tvGQ.setOnClickListener(this);
        tvBQ.setOnClickListener(this);
        tvLC.setOnClickListener(this);
        bitRate_LL_H.setOnClickListener(this);
        voiceSwitch_LL_H.setOnClickListener(this);
        recordVideo_VB_H.setOnClickListener(this);
        full_LL_H.setOnClickListener(this);
        title_right_ll.setOnClickListener(this);
        screenshotImg_H.setOnClickListener(this);
        screenshotImg_V.setOnClickListener(this);
        recordVideo_VB_V.setOnClickListener(this);
        voiceSwitch_LL_V.setOnClickListener(this);
        bitRate_LL_V.setOnClickListener(this);
        pushTalkMicImg_V.setOnClickListener(this);

        //默认全部不可点击，连接成功后再开启
            voiceSwitch_LL_V.setEnabled(false);
            bitRate_LL_V.setEnabled(false);
            voiceImg_V.setEnabled(false);
            bitRateTv_V.setEnabled(false);
            voiceSwitch_LL_H.setEnabled(false);
            bitRate_LL_H.setEnabled(false);
            voiceImg_H.setEnabled(false);
            bitRateTv_H.setEnabled(false);
            pushTalkMicImg_H.setEnabled(false);
            screenshotImg_H.setEnabled(false);
            recordVideo_VB_H.setEnabled(false);
            pushTalkMicImg_V.setEnabled(false);
            screenshotImg_V.setEnabled(false);
            recordVideo_VB_V.setEnabled(false);
        // When onTouch returns true, the view skips its own onTouchEvent, so a click listener on
        // this button gets no click. If there is no playback on press, false is returned and the
        // view handles the touch normally.
        pushTalkMicImg_V.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return startInterphone(event);

            }
        });
        pushTalkMicImg_H.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return startInterphone(event);
            }
        });
        backBtn_H.setOnClickListener(this);
        title_left_ll.setOnClickListener(this);
    }

    /**
     * Hold-to-talk. On press, the talk icons are highlighted, auto-hide is stopped and the
     * socket's handler is asked to prepare audio. Playback is paused unless the call is two-way,
     * and TALK_START is scheduled 100 ms later. On release or cancel, recording stops, the pending
     * start is dropped and playback is resumed. Without playback, both halves return false.
     */
    private boolean startInterphone(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否连接成功，如果没有连接成功，就返回
            if (!isPlayStart) {
                return false;
            }
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_portrait_talk_highlight"));
            pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_landscape_talk_highlight"));

            cancelDelayHide();

            //发送音频传递对象指令
            controlUDPSocket.getHandler().sendEmptyMessage(MResource.getIdByName(mContext,"id","ITK_INIT_MEIDA_AUDIO"));

            showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_hear_linking"),MResource.getIdByName(mContext,"drawable","itk_talk"),true);

            // With isBothWayCall true, the camera's sound keeps playing while the user talks.
            // Otherwise "pause" is sent and isAutoPauseVoice records that the pause came from
            // talking.
            if (audioState && !UtilParam.isBothWayCall) {
                audioState = false;
                isAutoPauseVoice = true;
                if(controlUDPSocket != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.sendPlayState("pause");
                        }
                    }).start();
                }
            }

            // The 100 ms delay lets the audio set-up request go first. A release before then
            // cancels the message, so recording never turns on.
            handler.sendEmptyMessageDelayed(TALK_START, 100);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

            if (!isPlayStart){
                return false;
            }
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_portrait_talk_normal"));
            pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_vp_landscape_talk_normal"));

            AudioPipeline.recordingEnabled = false;
            // Removing TALK_START here covers a release that comes before the delayed start has
            // run.
            handler.removeMessages(TALK_START);

            showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_close_mic"),MResource.getIdByName(mContext,"drawable","itk_talk_off"));
            //视频页声音图标的切换
            voiceImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_on_btn"));
            voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_on_btn"));

            // After any release the voice is set on, whatever its state before the press.
            audioState = true;
            isAutoPauseVoice = false;
          //发送语音音频指令，
            if(controlUDPSocket != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        controlUDPSocket.sendPlayState("running");
                    }
                }).start();
            }
        }
        return true;
    }

    /**
     * Adds a one-shot IdleHandler. It runs once the main queue has no due messages, after work
     * already queued such as the layout pass for a rotation. It dismisses and resizes each popup,
     * shows the bars again in landscape and shows the record timer while recording.
     */
    private void addMyIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LogUtil.debug(TAG, "addMyIdleHandler!!!!!!!!!!!!");
                if (bitRateWindow != null) {
                    bitRateWindow.dismiss();
                    bitRateWindow.update(0, 0, bitRateWidth, bitRateHeight);
                    bitRateWindow.setWidth(bitRateWidth);
                    bitRateWindow.setHeight(bitRateHeight);
                }
                if (recordTimeWindow != null) {
                    recordTimeWindow.dismiss();
                    // The record timer window uses a fixed vertical offset that differs between
                    // landscape and portrait.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        recordTimeWindow.update(0, 110, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        recordTimeWindow.update(0, 270, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    recordTimeWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    recordTimeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (controlerTop != null) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        controlerTop.dismiss();
                        controlerTop.update(0, 0, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        controlerTop.setWidth(screenWidth);
                        controlerTop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                        // The bottom bar is only shown for devices whose status is "0", and the
                        // same check is used wherever controlerBottom is shown.
                        if (status.equals("0") && controlerBottom != null) {
                            controlerBottom.dismiss();
                            controlerBottom.update(0, 0, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            controlerBottom.setWidth(screenWidth);
                            controlerBottom.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                    if (status.equals("0")) {
                        controlerBottom.showAtLocation(parent, Gravity.BOTTOM,
                                0, 0);
                    }
                }
                //录像时间窗口显示在标题栏下方
                View parentView = findViewById(MResource.getIdByName(mContext,
                        "id", "title_root"));
                // In landscape, the timer sits one title height below the top. In portrait it sits
                // one and a half heights down, with integer division: a 101 px title gives 50 +
                // 101 = 151.
                int offsetY;
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    offsetY = parentView.getHeight();
                } else {
                    offsetY = parentView.getHeight() / 2
                            + parentView.getHeight();
                }
                if (isRecordingVideo) {
                    recordTimeWindow.showAtLocation(parentView, Gravity.TOP, 0, offsetY);
                }
                // Returning false removes this IdleHandler after one run, so each call to
                // addMyIdleHandler gives exactly one pass.
                return false;
            }
        });
    }
    /**
     * Gives the process view the full screen width at a 16:9 height: a width of 1080 gives 1080 *
     * 9 / 16 = 607 after integer division. The video is centred at its own size in landscape. In
     * portrait it is 16:9 below the title for status "0"; for other devices the control bar is
     * hidden and the video centred.
     */
    private void setPreviewImageLayoutParams() {
        int W = MyTool.getWidth(context);
        MyTool.getHight(context);
        RelativeLayout mProcessView_Layout = (RelativeLayout) activity
                .findViewById(MResource.getIdByName(mContext, "id",
                        "process_view_layout"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                W, W * 9 / 16);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (mProcessView_Layout != null) {
            mProcessView_Layout.setLayoutParams(params);
        }

        if (cgySurfaceView != null) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                cgySurfaceView.setLayoutParams(lp);

            } else {
                if (status.equals("0")) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            screenWidth, screenWidth * 9 / 16);
                    lp.addRule(RelativeLayout.BELOW, MResource.getIdByName(
                            mContext, "id", "title_layout"));
                    cgySurfaceView.setLayoutParams(lp);
                } else {
                    View controlBar = findViewById(MResource.getIdByName(mContext, "id",
                            "controlView_LL"));
                    controlBar.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cgySurfaceView.setLayoutParams(lp);
                }
            }
        }
    }
    /**
     * Toggles the control bars using a reference popup: the bottom bar for status "0", otherwise
     * the top bar. If the reference is showing, every popup is dismissed. If not, the bit-rate
     * highlight is refreshed, the bars are shown in landscape and the 5 s hide countdown starts.
     * In portrait an open bit-rate list is closed first.
     */
    @Override
    public void showControllerPopWindow() {
        if (!this.isFinishing()) {
            PopupWindow showPop;
            if (status.equals("0")) {
                showPop = controlerBottom;
            } else {
                showPop = controlerTop;
            }
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                if(bitRateWindow.isShowing()){
                    bitRateWindow.dismiss();
                }
            }
            if (showPop.isShowing()) {
                if (controlerBottom.isShowing()) {
                    controlerBottom.dismiss();
                }
                if (controlerTop.isShowing()) {
                    controlerTop.dismiss();
                }
                if (bitRateWindow.isShowing()) {
                    bitRateWindow.dismiss();
                }
            } else {
                // Tiers come from the inherited bitRate. Below 480000 is smooth, from 480000 to
                // 1199999 is sd, and 1200000 or more is hd. So exactly 480000 counts as sd, and
                // the values sent by the three choices, 88000, 480000 and 1200000, fall into
                // smooth, sd and hd.
                if ((netChannel >= 2) && isBitRateEnable) {
                    if (bitRate < 480000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_blue")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                                "itk_media_live_bitrate_smooth"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_smooth"));
                    }else if (bitRate < 1200000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_blue")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                                "itk_media_live_bitrate_sd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_sd"));
                    }else{
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_blue")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color",
                                        "itk_black")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                                "itk_media_live_bitrate_hd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_hd"));
                    }
                }
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                    if (status.equals("0")) {
                        controlerBottom.showAtLocation(parent, Gravity.BOTTOM,
                                0, 0);
                    }
                }
                hideControllerDelay();

            }
        }
    }

    /**
     * Only acts when the reference popup is showing. It dismisses both bars and the record timer,
     * shows the bars again in landscape and restarts the hide countdown. In portrait the bars stay
     * dismissed.
     */
    @Override
    public void updateControllerPopWindow() {
        PopupWindow showPop;
        if (status.equals("0")) {
            showPop = controlerBottom;
        } else {
            showPop = controlerTop;
        }
        if (showPop != null && showPop.isShowing()) {
            if (controlerBottom != null && controlerBottom.isShowing()) {
                controlerBottom.dismiss();
            }
            controlerTop.dismiss();
            recordTimeWindow.dismiss();
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                if (status.equals("0")) {
                    controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                }
            }

            hideControllerDelay();

        }
    }

    /**
     * Removing before sending keeps at most one hide pending, so each call restarts the count.
     * Calls at 0 ms and 3000 ms hide the bars at 8000 ms.
     */
    @Override
    public void hideControllerDelay() {
        handler.removeMessages(HIDE_CONTROLER);
        handler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * Dismisses both bars when the reference popup is visible and the activity is not finishing.
     * The bit-rate list is checked on its own, so it also closes when the bars are already gone.
     */
    private void hideController() {
        PopupWindow showPop;
        if (status.equals("0")) {
            showPop = controlerBottom;
        } else {
            showPop = controlerTop;
        }
        if (showPop.isShowing() && (this != null) && !this.isFinishing()) {
            if (controlerBottom.isShowing()) {
                controlerBottom.dismiss();
            }
            if (controlerTop.isShowing()) {
                controlerTop.dismiss();
            }
        }
        if (bitRateWindow.isShowing() && (this != null)&& !this.isFinishing()) {
            bitRateWindow.dismiss();
        }
    }

    /**
     * Drops the pending hide so the controls stay until the next hideControllerDelay call.
     */
    private void cancelDelayHide() {
        handler.removeMessages(HIDE_CONTROLER);
    }

  //处理开始渲染和播放时间更新的消息
    @Override
    public void MyHandleMessage(Message msg) {

        if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_START_RENDER")) {
            voiceSwitch_LL_V.setEnabled(true);
            voiceImg_V.setEnabled(true);
            bitRate_LL_V.setEnabled(true);
            bitRateTv_V.setEnabled(true);
            if (status.equals("0")) {
                voiceSwitch_LL_H.setEnabled(true);
                bitRate_LL_H.setEnabled(true);
                voiceImg_H.setEnabled(true);
                bitRateTv_H.setEnabled(true);
                pushTalkMicImg_V.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                recordVideo_VB_V.setEnabled(true);
                pushTalkMicImg_H.setEnabled(true);
                screenshotImg_H.setEnabled(true);
                recordVideo_VB_H.setEnabled(true);
            }

            // A hideSpeaker value of "1" disables both voice switches and icons; any other value
            // leaves them enabled.
            if (cameraModelBean != null&&cameraModelBean.getHideSpeaker().equals("1")) {
                voiceSwitch_LL_H.setEnabled(false);
                voiceSwitch_LL_V.setEnabled(false);
                voiceImg_H.setEnabled(false);
                voiceImg_V.setEnabled(false);
            }
            if (cameraModelBean != null&&cameraModelBean.getHideMicrophone().equals("1")) {
                pushTalkMicImg_V.setEnabled(false);
                pushTalkMicImg_H.setEnabled(false);
            }
            // Uses the same tiers as showControllerPopWindow. It is skipped on low channels, where
            // initData already set the smooth label.
            if (netChannel >= 2) {
                if (bitRate < 480000) {
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_blue")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_smooth"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,
                            "string", "itk_media_live_bitrate_smooth"));
                }else if (bitRate < 1200000) {
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_blue")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_sd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,
                            "string", "itk_media_live_bitrate_sd"));
                }else{
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_blue")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color",
                                    "itk_black")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_hd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext,
                            "string", "itk_media_live_bitrate_hd"));
                }
            }
            // The Nat_Penetrate link type schedules the message 15 notice 15 s after rendering
            // starts.
            if (UtilParam.Media_Link_Type == UtilParam.Nat_Penetrate) {
                handler.sendEmptyMessageDelayed(15, 15000);
            }
            // Passes 1, the same value screenToSwitch uses when returning to portrait.
            setTipViewLayout(1);
        } else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_UPDATE_TIME")) {
            time_v_rt_txt.setText(playVideoInitTime);
        }
    }

    /**
     * One dispatcher for all controls, which compares v with each known view in turn. A return
     * inside a branch ends the whole method, so the checks after it are skipped.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // High quality. It does nothing if either label already reads hd. Otherwise it marks tvGQ,
        // closes the list, sets both labels and sends resetBitRate 1200000 on a new thread. It
        // then locks the selector and schedules the unlock with arg1 1 after 5000 ms.
        if (v == tvGQ) {
            String str = bitRateTv_H.getText().toString();
            String bitRate_v = bitRateTv_V.getText().toString();
            if (str.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_hd"))) || bitRate_v.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_hd")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_blue")));
            tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            // 先隐藏码率窗口
            bitRateWindow.dismiss();
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_hd")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_hd")));
            final int finalBitRate = 1200000;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The rate is sent as its decimal text, here "1200000".
                    controlUDPSocket.sendCommandWithBitRate("resetBitRate", new StringBuilder().append(finalBitRate).toString());
                }
            }).start();

            hideControllerDelay();
            isBitRateEnable = false;
            // obtainMessage takes a pooled Message already targeted at this handler; arg1 carries
            // the label code for the unlock branch.
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, 5000);

        }

        // Standard quality. It follows the same steps as tvGQ with the sd label, sends 480000 and
        // unlocks with arg1 2.
        if (v == tvBQ) {
            String str = bitRateTv_H.getText().toString();
            String bitRate_v = bitRateTv_V.getText().toString();
            if (str.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_sd"))) ||
                    bitRate_v.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_sd")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_blue")));
            tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_sd")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_sd")));
            bitRateWindow.dismiss();
            final int finalBitRate = 480000;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket.sendCommandWithBitRate("resetBitRate", new StringBuilder().append(finalBitRate).toString());
                }
            }).start();
            hideControllerDelay();
            isBitRateEnable = false;
            Message msg = handler.obtainMessage();
            msg.arg1 = 2;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, 5000);
        }
        // Smooth. It sends 88000, unlocks with arg1 3 and also sets the landscape label colour to
        // black, which the other two choices do not.
        if (v == tvLC) {
            String str = bitRateTv_H.getText().toString();
            String bitRate_v = bitRateTv_V.getText().toString();
            if (str.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_smooth"))) ||
                    bitRate_v.equals(getString(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_smooth")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            tvBQ.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            tvLC.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_blue")));
            bitRateTv_H.setTextColor(getResources().getColor(MResource.getIdByName(mContext,"color","itk_black")));
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,"string","itk_media_live_bitrate_smooth")));
            bitRateWindow.dismiss();
            final int finalBitRate = 88000;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket.sendCommandWithBitRate("resetBitRate", new StringBuilder().append(finalBitRate).toString());
                }
            }).start();
            isBitRateEnable = false;
            Message msg = handler.obtainMessage();
            msg.arg1 = 3;
            msg.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(msg, 5000);
            hideControllerDelay();
        }
        // The hide countdown restarts even when the tap is refused. The list opens only during
        // playback, with the selector unlocked and checkVersion("1.1", device version) returning
        // false. It then appears at the top right, controlHeight + 5 px down.
        if (v == bitRate_LL_H) {
            hideControllerDelay();
            if (!isPlayStart)
                return;
            if (!isBitRateEnable) {
                Toast.makeText(context, MResource.getIdByName(mContext,"string","itk_normal_wait"), Toast.LENGTH_SHORT).show();
                return;
            }
            // 系统版本限制提示
            String version = UserInfoBean.getInstance()
                    .getVersion();
            if (VersionComparison.checkVersion("1.1", version)) {
                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_action_no_open"), MResource.getIdByName(mContext,"drawable","itk_error"));
                return;
            }
            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            } else {
                bitRateWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0,
                        (controlHeight + 5));
            }
        }
        // The portrait button uses the playback and lock checks, but not the version check. The
        // list drops down under the control bar at the button's x position and 5 px lower.
        if (v == bitRate_LL_V) {
            if (!isPlayStart)
                return;
            if (!isBitRateEnable) {
                Toast.makeText(context, MResource.getIdByName(mContext, "string", "itk_normal_wait"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            } else {
                View controlBar = findViewById(MResource.getIdByName(mContext, "id", "controlView_LL"));
                bitRateWindow.showAsDropDown(controlBar, (int) bitRate_LL_V.getX(), 5);
            }
        }
        if (v == full_LL_H||v == title_right_ll) {
            screenToSwitch();
        }
        // Toggles the camera sound during playback: "pause" turns the voice off, and "running"
        // turns it on. Turning it on also stops microphone recording and drops a pending
        // TALK_START. Both paths end by restarting the hide countdown.
        if (v == voiceSwitch_LL_V||v == voiceSwitch_LL_H) {
            if (!isPlayStart)
                return;
            if (audioState) {
                audioState = false;
                if(controlUDPSocket != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    controlUDPSocket.sendPlayState("pause");
                 }
             }).start();
                }
                // 声音开关
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_off_btn"));

                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_close_voice"), MResource.getIdByName(mContext,"drawable","itk_no_listen"));
            } else {
                AudioPipeline.recordingEnabled = false;
                // 停止发Audio包
                handler.removeMessages(TALK_START);

                showCustomToast(MResource.getIdByName(mContext,"string","itk_media_live_open_voice"), MResource.getIdByName(mContext,"drawable","itk_listen"));
                audioState = true;
                // 发送语音音频指令
                if(controlUDPSocket != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	controlUDPSocket.sendPlayState("running");
                        }
                    }).start();
                }
                //视频界面的声音开关
                voiceImg_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_on_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_voice_on_btn"));

            }
            cancelDelayHide();
            hideControllerDelay();
        }
        // Screenshot during playback. Without mounted storage, a single SHOTFAIL is queued 100 ms
        // out, since earlier ones are removed first. Otherwise the bars are hidden and brought
        // back 200 ms later, the buttons are disabled, and a worker thread grabs the renderer's
        // frame and saves it with the watermark. The worker then posts SHOTSUCC, which re-enables
        // the buttons.
        if (v == screenshotImg_H || v == screenshotImg_V) {
            if (!isPlayStart)
                return;
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                handler.removeMessages(SHOTFAIL);
                handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
                cancelDelayHide();
                hideControllerDelay();
                return;
            }
            controlerBottom.dismiss();
            controlerTop.dismiss();
            handler.sendEmptyMessageDelayed(HIDE_SHOT, 200);
            screenshotImg_H.setEnabled(false);
            screenshotImg_V.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                	Bitmap bitmap = controlUDPSocket.videoRenderer.getBitmap();
                    String userName = UserInfoBean.getInstance().getUid();
                    Resources res = getResources();
                    Bitmap waterBmp = BitmapFactory.decodeResource(res, MResource.getIdByName(mContext,"drawable","itk_watermark"));
                    screenShot.shoot(userName,mContext,bitmap,screenShot.getCurrentData(),waterBmp,getContentResolver(),netChannel);
                    handler.sendEmptyMessageDelayed(SHOTSUCC, 100);
                }
            }).start();
            handler.removeMessages(SHOTSUCC);
            cancelDelayHide();
            hideControllerDelay();
        }
        if (v == backBtn_H||v == title_left_ll) {
            onBackPressed();
        }
        // Recording toggle. Unlike screenshots, it does not need playback, but it does need
        // mounted storage. Stopping resets the icons, closes the timer window and calls
        // closeMp4File with the buttons disabled.
        if (v == recordVideo_VB_V || v == recordVideo_VB_H) {
            // 判断是否有SD卡,无SD卡弹框提示,不可录像
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                handler.removeMessages(SHOTFAIL);
                handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
                cancelDelayHide();
                hideControllerDelay();
            } else {
                if (isRecordingVideo) {
                    recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_landscape_btn"));
                    recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_btn"));

                    recordTimeWindow.dismiss();
                    recordVideo_VB_V.setEnabled(false);
                    recordVideo_VB_H.setEnabled(false);
                    closeMp4File();
                    recordVideo_VB_V.setEnabled(true);
                    recordVideo_VB_H.setEnabled(true);
                } else {
                    recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_stop_landscape_btn"));
                    recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext,"drawable","itk_selector_record_stop_btn"));
                    // Set before createMp4File, so an idle pass during recording shows the timer
                    // window again.
                    isRecordingVideo = true;
                    createMp4File();
                    View parentView = findViewById(MResource.getIdByName(mContext, "id", "title_root"));
                    int offsetY;
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        offsetY = parentView.getHeight();
                    } else {
                        // Uses the same offset rule as the idle handler: one title height in
                        // landscape and one and a half in portrait.
                        offsetY = parentView.getHeight() / 2 + parentView.getHeight();
                    }
                    recordTimeWindow.showAtLocation(parentView, Gravity.TOP, 0,offsetY);

                }
            }
        }
    }


    /**
     * Flips the requested orientation. Going to portrait shows the title and control bar, calls
     * fullScreenChange(true) and restores the status-bar tint. Going to landscape hides both bars,
     * calls fullScreenChange(false) and turns the tint off. Each direction posts message 63 after
     * 500 ms. Any other requested orientation only logs.
     */
    private void screenToSwitch(){
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            LogUtil.debug(TAG, "如果是横屏就设置成竖屏！");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Message message = Message.obtain();
            message.arg1 = 1;
            message.what = 63;
            handler.sendMessageDelayed(message, 500);
            titleView.setVisibility(View.VISIBLE);
            View controlBar = findViewById(MResource.getIdByName(mContext, "id",
                    "controlView_LL"));
            controlBar.setVisibility(View.VISIBLE);
            fullScreenChange(true);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext,"color","itk_navigation"));
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            LogUtil.debug(TAG, "如果是竖屏就设置成横屏！");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Message message = Message.obtain();
            message.arg1 = 0;
            message.what = 63;
            handler.sendMessageDelayed(message, 500);
            titleView.setVisibility(View.GONE);
            View controlBar = findViewById(MResource.getIdByName(mContext, "id",
                    "controlView_LL"));
            controlBar.setVisibility(View.GONE);
            fullScreenChange(false);
            mTintManager.setStatusBarTintEnabled(false);
        } else {
            LogUtil.info(TAG, "\u51fa\u9519\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
        }
    }

    /**
     * Calls the socket on the caller's thread, unlike the play-state and bit-rate commands.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        // Forwards the scroll offsets to the camera connection.
        controlUDPSocket.scrollContent(dx, dy);
    }

    /**
     * Turns swipe callbacks into turn commands, but only when the view is not zoomed in and
     * playback has started. A shakeDirection of "0" keeps the swipe direction. Any other value, or
     * a null cameraModelBean, sends the opposite turn. Each callback returns false.
     */
    private class PtzGestureListener extends GestureListener {
        public PtzGestureListener(Context context) {
            super(context);
        }

        /**
         * A swipe left sends "turnLeft" when the model's direction is "0", otherwise "turnRight",
         * for example when no model bean was passed.
         */
        @Override
        public boolean left() {
            if (!isZoomIn) {// 仅当非放大状态下可以转动云台
                if (isPlayStart) {
                    // 判断是否需要反摇，0为不需要
                    if((cameraModelBean != null) && 
                    		(cameraModelBean.getShakeDirection().equals("0"))){
                    	controlUDPSocket.changeDirection("turnLeft");
                    }else{
                    	controlUDPSocket.changeDirection("turnRight");
                    }

                }
            }
            return false;
        }

        /**
         * A swipe right sends "turnRight" when the direction is "0", otherwise "turnLeft".
         */
        @Override
        public boolean right() {
            if (!isZoomIn) {
                if (isPlayStart) {
                    // 判断是否需要反摇，0为不需要
                    if((cameraModelBean != null) && 
                    		(cameraModelBean.getShakeDirection().equals("0"))){
                    	controlUDPSocket.changeDirection("turnRight");
                    }else{
                    	controlUDPSocket.changeDirection("turnLeft");
                    }
                }
            }
            return false;
        }

        /**
         * A swipe up sends "turnUp" when the direction is "0", otherwise "turnDown".
         */
        @Override
        public boolean up() {
            if (!isZoomIn) {
                if (isPlayStart) {
                	// 判断是否需要反摇，0为不需要
                    if((cameraModelBean != null) && 
                    		(cameraModelBean.getShakeDirection().equals("0"))){
                    	controlUDPSocket.changeDirection("turnUp");
                    }else{
                    	controlUDPSocket.changeDirection("turnDown");
                    }
                }
            }
            return false;
        }

        /**
         * A swipe down sends "turnDown" when the direction is "0", otherwise "turnUp".
         */
        @Override
        public boolean down() {
            if (!isZoomIn) {
                if (isPlayStart) {
                	// 判断是否需要反摇，0为不需要
                    if((cameraModelBean != null) && 
                    		(cameraModelBean.getShakeDirection().equals("0"))){
                       	controlUDPSocket.changeDirection("turnDown");
                    }else{
                    	controlUDPSocket.changeDirection("turnUp");
                    }
                }
            }
            return false;
        }

    }
}
