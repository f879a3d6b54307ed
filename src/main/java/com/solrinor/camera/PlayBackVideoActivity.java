/*
 * Plays back a recorded device video with a draggable timeline, pause/resume, screenshot and
 * recording controls. onCreate copies the launch extras into UserInfoBean, then initVideoView and
 * initData build the views and popups, wire listeners and start a background thread that either
 * connects straight away or first runs a network check. Media events arrive in MyHandleMessage:
 * the duration message sets the timeline range, the render message enables the controls, and each
 * update-time message moves the clock on one second until it reaches endTime. Player commands
 * (play, pause, seek, scroll) go through controlUDPSocket, mostly on short-lived threads. The
 * local handler, screenToSwitch and a one-shot idle handler keep the popups and tip layout in step
 * with the current orientation.
 */
package com.solrinor.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.CgyScrollView;
import com.solrinor.camera.baseView.ScalePanel;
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

/**
 * The activity is the single listener for every button and both scale panels, so onClick tells the
 * sources apart by comparing view identity.
 */
public class PlayBackVideoActivity extends MediaActivity implements View.OnClickListener,ScalePanel.OnValueChangeListener
{
	private static final String TAG = PlayBackVideoActivity.class.getSimpleName();
 	public static Activity activity;
 	public static boolean isPlay = false ;
 	/**
 	 * Date-time parts filled by playBackTime from a yyyyMMddHHmmss string; they are static, so
 	 * every instance of this activity shares them.
 	 */
 	private static int year,mounth,day,hours,min,sec;
 	/**
 	 * Advanced only by current().
 	 */
 	private static int seekPosition = 0;
 	
 	private MediaPlayer mediaPlayer01;
	private View controlBottomView=null;
	private View controlTopView = null;
	private View controlRightView = null;
	private PopupWindow controlRightPopupWindow = null;
	/**
	 * Last second of the recording, set when the duration message arrives; the per-second update
	 * compares the running clock against it to detect the end.
	 */
	private Calendar endTime;
	private int netChannel;
	ServerInfoBean serverBean=null;
	private TextView playedTextView =  null;
	private TextView durationTextView = null;
	private String startTime,playBackDate;
	private ImageView playImg_V, recordVideo_VB_H,recordVideo_VB_V,screenshotImg_VB_H,screenshotImg_VB_V,fullImg_H;
	
	private TextView time_vb_tv_V,title_center_txt,time_vb_tv_H;
	private ImageView title_left_img,title_right_img;
	private ScalePanel scalePanel_V,scalePanel_H;
	
	private View parent,title_left_ll,title_right_ll,titleView,back_btn_H;
	//是否处于暂停状态
	private boolean isPaused = false;
	private Headers header=null;
	private boolean isfromUser = false;
	/**
	 * Raw yyyyMMddHHmmss start of the recording, kept before playVideoInitTime is reformatted; it
	 * is the base for seek offsets and the alarm-time comparison.
	 */
	private String initTime = "";
	private String devName=null;
	private CgyScrollView cgySurfaceView;
	private Context context, rContext;
	/**
	 * w is recomputed in initData as a sixth or seventh of the longer screen side.
	 */
	int w = 200;
	int h = 200;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mTintManager.setStatusBarTintEnabled(true);
		// Colors the status bar in portrait; screenToSwitch switches the tint off in landscape and
		// back on in portrait.
		mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_navigation"));
		rContext = context;
		// The extras must include "status", because status.equals is called on it without a null
		// check here and in initVideoView.
		Bundle bundle = getIntent().getExtras();
		// Shared static flags are set before any view or connection work begins.
		UtilParam.AUDIO_FLAG = UtilParam.FLAG_AUDIO_AAC;
		status = bundle.getString("status");
		sid = bundle.getString("sid");
		devName = bundle.getString("title");
		playBackDate=bundle.getString("date");
		UtilParam.VIDEO_TYPE = UtilParam.VIDEO_TYPE_PLAYBACK;
		UserInfoBean.getInstance().setPlayBackDate(playBackDate);
		UserInfoBean.getInstance().setDevSid(sid);
		UserInfoBean.getInstance().setDevName(devName);
		// Status "4" marks a normal recording ("1") and "5" an alarm recording ("2"); initData
		// then stores 1 or 2 again from the same status.
		if(status.equals("4")){
			UserInfoBean.getInstance().setVideoStatus("1");
			}
		else if(status.equals("5")){//报警 
			UserInfoBean.getInstance().setVideoStatus("2");//2----报警视频
			}
		initVideoView();
	}

	private void initVideoView(){
		viewStatus = 1;
		setContentView(MResource.getIdByName(rContext, "layout", "itk_activity_play_video"));
		// The network channel read here decides in initData whether to connect directly or to run
		// the NAT check first.
		netChannel = NetChannelUtils.getNetChannel(context);//获取当前联网状态
		
		View view = findViewById(MResource.getIdByName(mContext, "id", "title_layout"));
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(view.getLayoutParams());
		// From KitKat on, the title bar is pushed down by the status bar height so that it sits
		// below the tinted status bar; older versions get no top margin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			layoutParam.setMargins(0, 0, 0, 0);
		}else {
			int height = getStatusBarHeight();
			layoutParam.setMargins(0, height, 0, 0);
		}
		view.setLayoutParams(layoutParam);
		// Only status "5" uses video status 2, which later enables the 10-second alarm lead-in on
		// the timeline.
		if(status.equals("5")){
			initData(2);
		}else{
			initData(1);
		}
		// controlTopView is inflated inside initData, so this lookup has to come after that call.
		TextView txtSid = (TextView) controlTopView.findViewById(MResource
				.getIdByName(rContext, "id", "txtSid"));
		txtSid.setText(UserInfoBean.getInstance().getDevName());
	}

	/**
	 * Reads the platform's status_bar_height dimension; when the resource cannot be found the
	 * result stays 0.
	 */
	public int getStatusBarHeight(){
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void initData(int videoStatus)
	{
		super.initData(videoStatus);
		cgySurfaceView = (CgyScrollView) findViewById(MResource.getIdByName(rContext, "id",
				"my_omnidirectionalScrollView"));
		UserInfoBean.getInstance().setVideoStatus(videoStatus + "");
		// Chooses the preview tile size from the screen sum. Example: 1080 + 1920 = 3000 ≥ 1500,
		// and since the width is smaller w = 1920 / 7 = 274; with 480 × 800 the sum is 1280, so w
		// = 800 / 6 = 133.
		if (screenWidth + screenHeight >= 1500) {
			if (screenWidth < screenHeight) {
				w = screenHeight / 7;
			} else {
				w = screenWidth / 7;
			}
		} else {
			if (screenWidth < screenHeight) {
				w = screenHeight / 6;
			} else {
				w = screenWidth / 6;
			}
		}

		// The screen size is refreshed from the display metrics only after w has been worked out
		// from the values held before.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		header = Headers.getInstance("init");
		// Queued now, the idle handler runs once the first layout has finished, so the popups can
		// be sized against real views.
		addMyIdleHandler();
		initView();
		initEvents();
		getScreenSize();
		String wifiName = UserInfoBean.getInstance().getCurrentWifiName();
		String currentWifiName = getInfo();
		// Connect directly when the earlier net check has finished and the Wi-Fi is unchanged (or
		// no current Wi-Fi name is known), or whenever netChannel is below 2; otherwise start a
		// NAT-type check. Each path posts its status message before it starts its thread.
		if ((UserInfoBean.getInstance().isNetCheckFinish() && (currentWifiName == null || (wifiName != null && wifiName.equals(currentWifiName)))) || netChannel < 2) {
			getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
			new Thread(conn_YWServer).start();
		} else {
			getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NET_CHECK_START"));
			new Thread(CheckNatTypeRun).start();
		}
	}
	
	private void initView() {
		previewImg = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "previewImg"));
		time_vb_tv_V=(TextView) findViewById(MResource.getIdByName(rContext, "id", "time_vb_tv"));
		scalePanel_V = (ScalePanel) findViewById(MResource.getIdByName(rContext, "id", "scalePanel_V"));
		screenshotImg_VB_V = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "screenshotImg_VB_V"));
		recordVideo_VB_H = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "recordView_vb_img_V"));
		parent = findViewById(MResource.getIdByName(rContext, "id", "video_chat_root"));
		titleView = findViewById(MResource.getIdByName(rContext, "id", "title_layout"));
		title_left_ll = findViewById(MResource.getIdByName(rContext, "id", "title_left_ll"));
		title_right_ll = findViewById(MResource.getIdByName(rContext, "id", "title_right_ll"));
		title_left_img = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "title_left_img"));
		title_right_img = (ImageView) findViewById(MResource.getIdByName(rContext, "id", "title_right_img"));
		title_center_txt = (TextView) findViewById(MResource.getIdByName(rContext, "id", "title_center_txt"));// 设备name
		playImg_V= (ImageView) findViewById(MResource.getIdByName(rContext, "id", "playImg_V"));
		recordVideo_VB_V= (ImageView) findViewById(MResource.getIdByName(rContext, "id", "recordView_vb_img_V"));
		
		// The bottom control bar of the layout stays hidden, because these controls live in the
		// scale panels and popups instead.
		findViewById(MResource.getIdByName(rContext, "id", "controlView_LL")).setVisibility(View.GONE);
		String titleName = UserInfoBean.getInstance().getDevName();
		title_center_txt.setText(titleName);
		title_left_img.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_title_back_image"));
		title_right_img.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_fullscreen_btn"));
		title_left_img.setVisibility(View.VISIBLE);
		title_right_img.setVisibility(View.VISIBLE);
		// Shows the cached preview image for this device if one exists; decodeFile gives null for
		// a missing file, and the layout default then stays.
		String path = UtilParam.IMGPATH + sid + ".jpg";
		Bitmap mBitmap = BitmapFactory.decodeFile(path);
		if (mBitmap != null){
			previewImg.setImageBitmap(mBitmap);
		}
		
		// The three control layouts are inflated without a parent and wrapped in PopupWindows;
		// those are shown only in landscape, by showControllerPopWindow and the idle handler.
		controlBottomView = getLayoutInflater().inflate(
				MResource.getIdByName(rContext, "layout", "itk_play_back_video_control"), null);
		controlTopView = getLayoutInflater().inflate(
				MResource.getIdByName(rContext, "layout", "itk_controler_top_vb"), null);
		
		controlRightView = getLayoutInflater().inflate(
				MResource.getIdByName(rContext, "layout", "itk_play_back_video_control_right"), null);
		recordTimeView = getLayoutInflater().inflate(
				MResource.getIdByName(rContext, "layout", "itk_video_record_time"), null);
		controlerBottom = new PopupWindow(controlBottomView);
		controlerTop = new PopupWindow(controlTopView);
		controlRightPopupWindow = new PopupWindow(controlRightView);
		
		recordVideo_VB_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(rContext, "id", "recordVideo_VB_H"));
		screenshotImg_VB_H = (ImageView) controlRightView.findViewById(MResource.getIdByName(rContext, "id", "screenshotImg_VB_H"));
		durationTextView = (TextView) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "duration"));
		playedTextView = (TextView) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "has_played"));
		scalePanel_H = (ScalePanel) controlBottomView.findViewById(MResource.getIdByName(rContext, "id", "scalePanel_H"));
		back_btn_H = controlTopView.findViewById(MResource.getIdByName(rContext, "id", "imgBtn_back"));
		fullImg_H = (ImageView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "fullImg_H"));
		time_vb_tv_H=(TextView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "time_vb_tv_H"));
		TextView txtSid = (TextView) controlTopView.findViewById(MResource.getIdByName(rContext, "id", "txtSid"));
		txtSid.setText(devName);
		setPreviewImageLayoutParams();
		//设置按钮的状态是否可用
		recordVideo_VB_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_btn"));
		playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_play_btn"));
		screenshotImg_VB_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_screenshot_btn"));
		// Every control starts disabled and is enabled only when the render-start message arrives,
		// so no command is sent before playback exists.
		scalePanel_H.setEnabled(false);
		scalePanel_V.setEnabled(false);
		playImg_V.setEnabled(false);
		screenshotImg_VB_V.setEnabled(false);
		recordVideo_VB_V.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);
		screenshotImg_VB_H.setEnabled(false);
	}

	/**
	 * All views share one listener, so a new button also needs its own branch in onClick.
	 */
	private void initEvents(){
		fullImg_H.setOnClickListener(this);
		title_right_ll.setOnClickListener(this);
		playImg_V.setOnClickListener(this);
		screenshotImg_VB_V.setOnClickListener(this);
		recordVideo_VB_V.setOnClickListener(this);
		recordVideo_VB_H.setOnClickListener(this);
		screenshotImg_VB_H.setOnClickListener(this);
		scalePanel_V.setValueChangeListener(this);
		scalePanel_H.setValueChangeListener(this);
		back_btn_H.setOnClickListener(this);
		title_left_ll.setOnClickListener(this);
	}
	/**
	 * Message ids are resolved by name at run time through MResource, which is why dispatch uses
	 * an if/else chain instead of a switch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"))
			{
				// The hide message calls the toggle, so it dismisses the popups when they are
				// showing.
				showControllerPopWindow();
			}else if(msg.what==MResource.getIdByName(rContext, "id", "ITK_SCREENSHOT_SUCCESS")){
				
					// Re-enables the screenshot buttons that were disabled when the capture
					// started.
					screenshotImg_VB_V.setEnabled(true);
					screenshotImg_VB_H.setEnabled(true);
					showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_screenshot_succeed"),MResource.getIdByName(rContext, "drawable", "itk_success"));
			}else if (msg.what==MResource.getIdByName(rContext, "id", "ITK_HIDETIPWINDOW")){
				
			}
			else if (msg.what==19){
				// Message 19 hides the voice hint.
				voice_rcd_hint_alert.setVisibility(View.GONE);
			}else if (msg.what==-1){
				Toast.makeText(mContext, MResource.getIdByName(rContext, "string", "itk_normal_network_anomalies"), Toast.LENGTH_SHORT).show();
			}else if(msg.what==63){
				// arg1 comes from screenToSwitch: 1 after a switch to portrait, 0 after a switch
				// to landscape.
				setTipViewLayout(msg.arg1);
			}
		};
	};
	/**
	 * 
	 *onClick Listener
	 */
	public void onClick(View v)
	{
		if (v == screenshotImg_VB_V||v==screenshotImg_VB_H) {
			// 截图
			if (!isPlayStart) {
				return;
			}
			// Screenshots and recordings need mounted external storage; otherwise an error toast
			// is shown and nothing is captured.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_no_sd_card"),
						MResource.getIdByName(rContext, "drawable", "itk_error"));
				return;
			}
			if (controlerBottom!=null) {
				controlerBottom.dismiss();
			}
			if (controlerTop!=null) {
				controlerTop.dismiss();
			}
			
			// This first fetch only checks that a frame exists; the background thread fetches the
			// bitmap again and saves that one.
			final Bitmap bitmap = controlUDPSocket.videoRenderer.getBitmap();
			if (bitmap != null) {
				// The buttons stay disabled against repeated taps until the success message, which
				// is posted after a fixed 100 ms rather than when the saving thread finishes.
				screenshotImg_VB_V.setEnabled(false);
				screenshotImg_VB_H.setEnabled(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = controlUDPSocket.videoRenderer.getBitmap();
						String userName = UserInfoBean.getInstance().getUid();
						Resources res =getResources();
						Bitmap waterBmp = BitmapFactory.decodeResource(res,MResource.getIdByName(rContext, "drawable", "itk_watermark"));
						screenShot.shoot(userName,mContext,bitmap,playVideoInitTime,waterBmp,getContentResolver(),netChannel);
						}
				}).start();
				// Toggles the popups back after they were dismissed above.
				showControllerPopWindow();
				handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_SCREENSHOT_SUCCESS"), 100);
			}else{
				Toast.makeText(mContext, MResource.getIdByName(rContext, "string", "itk_media_live_screenshot_failed"), Toast.LENGTH_SHORT).show();
			}
		}if (v == playImg_V) {
			if (!isPlayStart) {
				return;
			}
			hideControllerDelay();
			// After the recording has ended, a press posts the end message instead of toggling the
			// pause state.
			if (isPlayEnd) {
				getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END"));
				return;
			}
			// Resuming: the capture buttons come back, the play command is sent off the UI thread,
			// and the popups are set to auto-hide after 5 s.
			if (isPaused) {
				screenshotImg_VB_V.setEnabled(true);
				recordVideo_VB_V.setEnabled(true);
				screenshotImg_VB_H.setEnabled(true);
				recordVideo_VB_H.setEnabled(true);
				showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_video_play_start"),
						MResource.getIdByName(rContext, "drawable", "itk_info"));
				playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_pause_btn"));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						controlUDPSocket.sendCommand("playback-play");
					}
				}).start();
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"), 5 * 1000);
			} else {
				// 额外停止录像
				if (isRecordingVideo) {
					stopRecordVideo();
				}
				screenshotImg_VB_V.setEnabled(false);
				recordVideo_VB_V.setEnabled(false);
				screenshotImg_VB_H.setEnabled(false);
				recordVideo_VB_H.setEnabled(false);
				showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_video_play_paused"),
						MResource.getIdByName(rContext, "drawable", "itk_info"),true);
				// While paused the pending auto-hide is cancelled, so the controls stay on screen.
				handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"));
				playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_play_btn"));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						controlUDPSocket.sendCommand("playback-pause");
					}
				}).start();
			}
			// Flipped after either branch, so isPaused now matches the command that was just sent.
			isPaused = !isPaused;
		}if(v == fullImg_H || v == title_right_ll) {
			screenToSwitch();
		}
		if (v == back_btn_H || v == title_left_ll) {
			onBackPressed();
		}
		// Recording is a toggle, and it only works once playback has started.
		if ((v == recordVideo_VB_V || v == recordVideo_VB_H)&&isPlayStart) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_live_no_sd_card"),
						MResource.getIdByName(rContext, "drawable", "itk_error"));
				hideControllerDelay();
				return;
			}
			if (isRecordingVideo) {
				stopRecordVideo();
			} else {
				recordVideo_VB_H.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_stop_btn"));
				recordVideo_VB_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_stop_btn"));
				// The flag is set before createMp4File, and stopRecordVideo clears the recording
				// through closeMp4File.
				isRecordingVideo = true;
				createMp4File();
				View parentView=findViewById(MResource.getIdByName(rContext, "id", "title_root"));
				// 录像时间窗口显示在标题栏下方
				int offsetY = getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?parentView.getHeight():parentView.getHeight()/2+parentView.getHeight();
				recordTimeWindow.showAtLocation(parentView, Gravity.TOP, 0, offsetY);
			}
		}
		
	}

	/**
	 * Called from the record toggle and when pausing; the buttons are disabled while closeMp4File
	 * runs and enabled again afterwards, and then the time window is hidden.
	 */
	private void stopRecordVideo() {
		recordVideo_VB_H.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_btn"));
		recordVideo_VB_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_record_btn"));
		recordVideo_VB_V.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);
		closeMp4File();
		recordVideo_VB_V.setEnabled(true);
		recordVideo_VB_H.setEnabled(true);
		recordTimeWindow.dismiss();
	}

	/**
	 * The preview is given a 16:9 box across the width, for example W = 1080 gives a height of
	 * 1080 × 9 / 16 = 607. The video view wraps its content centred in landscape, and in portrait
	 * fills the screen width at 16:9 below the title bar.
	 */
	private void setPreviewImageLayoutParams() {
		int W = MyTool.getWidth(context);
		MyTool.getHight(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W, W*9/16);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewImg.setLayoutParams(params);
		if (cgySurfaceView!=null) {
			if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				cgySurfaceView.setLayoutParams(lp);
			}else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						screenWidth,
						screenWidth*9/16);
				lp.addRule(RelativeLayout.BELOW, MResource.getIdByName(rContext, "id", "title_layout"));
				cgySurfaceView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * In landscape, Back returns to portrait instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			screenToSwitch();
		}else {
			super.onBackPressed();
		}
	}
	/**
	 * Toggles the requested orientation. The tip layout update (message 63) is delayed 500 ms to
	 * let the rotation settle; the title bar, backVideo_LL and the status bar tint are visible
	 * only in portrait. Any other requested orientation is only logged.
	 */
	private void screenToSwitch() {
		if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "设置竖屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Message m=Message.obtain();
			m.arg1=1;
			m.what=63;
			handler.sendMessageDelayed(m,500);
			titleView.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(rContext, "id", "backVideo_LL")).setVisibility(View.VISIBLE);
			fullScreenChange(true);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_navigation"));
		}else if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			Log.i(TAG, "设置横屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Message m=Message.obtain();
			m.arg1=0;
			m.what=63;
			handler.sendMessageDelayed(m,500);
			titleView.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(rContext, "id", "backVideo_LL")).setVisibility(View.GONE);
			fullScreenChange(false);
			mTintManager.setStatusBarTintEnabled(false);
		}else {
			Log.e(TAG, "出错了！！！！！！！！！！！！！！！");
		}
	}

	@Override
	public void showControllerPopWindow() {
		// A delayed hide message that arrives while the activity is finishing does nothing.
		if (isFinishing()) {
			return;
		}
		PopupWindow showPop = null;
		// Status "0" uses the bottom popup as the visibility probe; every other status uses the
		// top popup.
		if (status.equals("0")) {
			showPop = controlerBottom;
		}else {
			showPop = controlerTop;
		}
		// Showing means toggle off: cancel the pending hide and dismiss all three popups.
		// Otherwise they are shown in landscape only, while the hide timer is rescheduled in
		// either orientation, so in portrait the message keeps coming back every 5 s.
		if (showPop.isShowing()) {
			handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"));
			controlerBottom.dismiss();
			controlerTop.dismiss();
			controlRightPopupWindow.dismiss();
		} else {
			if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				controlerTop.showAtLocation(parent, Gravity.TOP,0, 0);
				controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
			hideControllerDelay();
		}
	}

	@Override
	public void hideControllerDelay() {
		handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"));
		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_HIDE_CONTROLWINDOW"),
				1000 * 5);
	}

	private void playBackTime(String time){
		// Strings that are null, empty or shorter than 14 characters leave the previous static
		// fields unchanged; non-digit characters in the first 14 make parseInt throw.
		if (time == null || time.equals("") || time.length() < 14){
			
		}else{
			// Fixed slices: characters 0–3 year, 4–5 month, 6–7 day, 8–9 hour, 10–11 minute, 12–13
			// second.
			year = Integer.parseInt(time.substring(0, 4));
			mounth = Integer.parseInt(time.substring(4, 6));
			day = Integer.parseInt(time.substring(6, 8));
			hours = Integer.parseInt(time.substring(8, 10));
			min = Integer.parseInt(time.substring(10, 12));
			sec = Integer.parseInt(time.substring(12, 14));
		}
	}
	
	/**
	 * Moves the static clock on by one second, carrying 60 seconds into a minute and 60 minutes
	 * into an hour; hours are not wrapped into days, and the result is always null.
	 */
	public String current() {
		++seekPosition;
		++sec;
		if (sec == 60){
			sec = 0;
			++ min;
			if (min == 60){
				min = 0;
				++hours;
			}
		}
		return null;
	}
	@Override
	protected void onDestroy() {
		// Pending progress messages are removed before super.onDestroy so none reaches a destroyed
		// activity.
		getHandler().removeMessages(MResource.getIdByName(rContext, "id", "ITK_PROGRESS_WALK"));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The video view is laid out again for the new orientation, and a fresh one-shot idle
		// handler is queued to place the popups once that layout is done.
		setPreviewImageLayoutParams();
		addMyIdleHandler();
	}
	/**
	 * This runs once when the message queue goes idle, after the new layout has been applied. Only
	 * then are the popup windows resized and re-shown for the current orientation.
	 */
	private void addMyIdleHandler(){
		// Returning false from queueIdle removes the handler after one run, so each call to this
		// method repositions the popups exactly once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()         
		{                 
		         public boolean queueIdle() {               
		        	 if (controlerBottom == null || getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
		 				
		         	}
		        	 	else {
		         		// The bottom popup spans the full screen width; it is only resized and
		         		// shown in landscape.
		         		controlerBottom.update(0, 0, screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		         		controlerBottom.setWidth(screenWidth);
		         		controlerBottom.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		         		controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0,
		         				0);
		         	}
		        	if (controlRightPopupWindow == null || getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						
					}else {
						controlRightPopupWindow.update(0, 0, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
						controlRightPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
						controlRightPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,0);
						}
		        	 // The top popup is shown first and then resized to the screen width and half
		        	 // of controlHeight.
		        	 if (controlerTop == null || getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
		         	}else {
		         		controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
		         		controlerTop.update(0, 0, screenWidth, controlHeight / 2);
		         		controlerTop.setWidth(screenWidth);
		         		controlerTop.setHeight(controlHeight / 2);
		         		}  
		        	// The record time window is always hidden here and moved to y 110 in landscape
		        	// or y 270 in portrait; it is shown again below only if recording is still in
		        	// progress.
		        	if (recordTimeWindow!=null) {
		        		// 先隐藏录像时间窗口并按当前方向更新位置，录像时再显示
		        		recordTimeWindow.dismiss();
		        		if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			        		recordTimeWindow.update(0, 110, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		        		}else {
			        		recordTimeWindow.update(0, 270, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		        			}
		        		recordTimeWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		        		recordTimeWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		        		}
		        	
		        	// 更新后再显示
		        	View parentView=findViewById(MResource.getIdByName(rContext, "id", "title_root"));
					// Same placement as in onClick: the title height in landscape, or 1.5 times it
					// in portrait.
					int offsetY = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							? parentView.getHeight()
									: parentView.getHeight() / 2 + parentView.getHeight();
					if (isRecordingVideo) {
						recordTimeWindow.showAtLocation(parentView, Gravity.TOP, 0, offsetY);
					}
		        	return false;          
		         }          
		 });
	}
	@Override
	public void MyHandleMessage(Message msg) {
		// Duration message: arg1 carries the total length in seconds, and playVideoInitTime must
		// still hold the raw yyyyMMddHHmmss start.
		if (msg.what == MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_TIME"))
		{
			// Example: 3725 s gives 1 h, (3725 / 60) % 60 = 2 min and 3725 % 60 = 5 s, shown as
			// 01:02:05.
			int sumSeconds = msg.arg1;
			int hour = (sumSeconds / 3600);
			int minutes = (sumSeconds / 60) % 60;
			int seconds = sumSeconds % 60;
			durationTextView.setText(String.format("%02d:%02d:%02d", hour, minutes,
					seconds));
			Log.i(TAG, "msg.arg1-->" + msg.arg1);
			Log.i(TAG, "playVideoInitTime--" + playVideoInitTime);
			Log.i(TAG, "报警时间点--" + UserInfoBean.getInstance().getPlayBackDate());
			playBackTime(playVideoInitTime);
			// The raw start is kept in initTime before playVideoInitTime is rewritten below in
			// yyyy/MM/dd HH:mm:ss form, the format StrToDate and the update-time branch expect.
			initTime = playVideoInitTime;
			playBackTime(initTime);
			// Month and day are zero-padded through StringBuilder, and hour, minute and second
			// through string concatenation; both give two digits.
			String strMounth = new StringBuilder().append(
					mounth < 10 ? new StringBuilder("0").append(mounth) : mounth)
					.toString();
			String strDay = new StringBuilder().append(day < 10 ? new StringBuilder(
					"0").append(day) : day).toString();
			String strHour = hours < 10 ? "0" + hours : (hours + "");
			String strMin = min < 10 ? "0" + min : (min + "");
			String strSec = sec < 10 ? "0" + sec : (sec + "");

			playVideoInitTime = year + "/" + strMounth + "/"
					+ strDay + " " + strHour + ":" + strMin + ":"
					+ strSec;
			/** 设置进度 */
			Date startDate = StrToDate(playVideoInitTime);
			Date endDate = StrToDate(playVideoInitTime);
			Calendar startTime = Calendar.getInstance();
			startTime.setTime(startDate);
			// For alarm videos, if the alarm (playback date with "-" removed, parsed as
			// yyyyMMddHHmmss) is more than 10 s after the start, the timeline start moves 10 s
			// earlier; a gap of 15 s shifts it, a gap of exactly 10 s does not. A parse failure is
			// printed and leaves the start unchanged.
			if(UserInfoBean.getInstance().getVideoStatus().equals("2")){
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					String start = initTime;
					String alarm = UserInfoBean.getInstance().getPlayBackDate().replace("-", "");
					long timeStart = sdf.parse(start).getTime()/1000;
					long timeAlarm = sdf.parse(alarm).getTime()/1000;
					if((timeAlarm-timeStart)>10){
						startTime.add(Calendar.SECOND, -10);//起始时间减少10s
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
    		// The end is start + duration − 1 s; with 3725 s that is start + 1 h 2 min 4 s, the
    		// value the update-time branch stops at.
    		endTime=Calendar.getInstance();
			endTime.setTime(endDate);
	    	endTime.add(Calendar.HOUR, hour);
			endTime.add(Calendar.MINUTE, minutes);
			endTime.add(Calendar.SECOND, seconds-1);
			// Both panels get the same range, and both cursors begin at the timeline start.
			scalePanel_H.setStartTime(startTime);
			scalePanel_V.setStartTime(startTime);
			scalePanel_H.setEndTime(endTime);
			scalePanel_V.setEndTime(endTime);
			scalePanel_V.setCalendar(startTime);
			scalePanel_H.setCalendar(startTime);
		}
		else if (msg.what == MResource.getIdByName(rContext, "id",
				"ITK_MEDIA_START_RENDER")) {// 显示进度控件
			// The countdown starts only for the Transfer link type with a positive transitTime.
			if (UtilParam.Media_Link_Type == UtilParam.Transfer && transitTime > 0) {
				startCountDown();
			}
			// Rendering has begun, so the timeline and buttons are enabled and the play button
			// shows the pause icon.
			scalePanel_H.setEnabled(true);
			scalePanel_V.setEnabled(true);
			playImg_V.setEnabled(true);
			screenshotImg_VB_V.setEnabled(true);
			recordVideo_VB_V.setEnabled(true);
			screenshotImg_VB_H.setEnabled(true);
			recordVideo_VB_H.setEnabled(true);
			playImg_V.setImageResource(MResource.getIdByName(rContext, "drawable", "itk_selector_vp_pause_btn"));
		}
		else if (msg.what == MResource.getIdByName(rContext, "id",
				"ITK_MEDIA_LOADING_DATA")) {// 开始加载数据，显示加载提示
			// For the NAT-penetration link type, what=15 is posted to the local handler after 15
			// s.
			if (UtilParam.Media_Link_Type == UtilParam.Nat_Penetrate) {
				handler.sendEmptyMessageDelayed(15, 15*1000);
			}
			// The "running" state is reported on a background thread, guarded against a socket
			// that does not exist yet.
			if (controlUDPSocket!=null) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						controlUDPSocket.sendPlayState("running");
					}
				}).start();
			}
			setTipViewLayout(1);
		}else if(msg.what==MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME")){
			// Runs once per update-time message and is skipped while paused or while
			// playVideoInitTime is "0".
			if (!isPaused&&!playVideoInitTime.trim().equals("0")) {
				//回放
				Date date = StrToDate(playVideoInitTime);
				Calendar dayc1 = new GregorianCalendar();
				dayc1.setTime(date);
				// Until the clock equals endTime it moves on by one second, is formatted back to
				// yyyy/MM/dd HH:mm:ss, and both panels follow it.
				if (!endTime.equals(dayc1)) {
					//当前计时不等于endTime
					dayc1.add(Calendar.SECOND, 1);
					date=dayc1.getTime();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
					playVideoInitTime = dateFormat.format(date);
					// The text labels are not overwritten while either panel reports
					// isChangeFromInSide.
					if (!scalePanel_V.isChangeFromInSide&&!scalePanel_H.isChangeFromInSide) {
						time_vb_tv_V.setText(playVideoInitTime);
						time_vb_tv_H.setText(playVideoInitTime);
					}
					scalePanel_V.setCalendar(dayc1);
					scalePanel_H.setCalendar(dayc1);
				}else {
					// On reaching endTime it posts the end message, cancels the timer and removes
					// any pending update, which stops the per-second clock.
					getHandler().sendEmptyMessage(
							MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END"));
					if (timer!=null) {
						timer.cancel();
					}
					getHandler().removeMessages(
							MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME"));
				}
			}
		}
	}
	/**
	 * Parses the yyyy/MM/dd HH:mm:ss form; on a ParseException it prints the trace and returns
	 * null.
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
	
	@Override
	public void updateControllerPopWindow() {
		PopupWindow showPop = null;
		if (status.equals("0")) {
			showPop = controlerBottom;
		}else {
			showPop = controlerTop;
		}
		if (showPop!=null&&showPop.isShowing()) {
			if (controlerBottom != null && controlerBottom.isShowing()) {
				controlerBottom.dismiss();
			}
			controlerTop.dismiss();
			controlRightPopupWindow.dismiss();
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
				if (status.equals("0")) {
					controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
				controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
			hideControllerDelay();
		}
	}
	@Override
	public void scrollBy(int arg1, int arg2) {
		// Scroll offsets are forwarded unchanged to controlUDPSocket.
		controlUDPSocket.scrollContent(arg1, arg2);
	}

	@Override
	public void onValueChange(float value, Calendar mCalendar) {
		if (isPlayStart) {
			Date date = mCalendar.getTime();
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		    String time = dateFormat.format(date);
		    Log.d(TAG, "time-->"+time);
			playVideoInitTime = time;
			time_vb_tv_V.setText(time);
			time_vb_tv_H.setText(time);
			hideControllerDelay();
		}
	}
	@Override
	public void onValueChangeEnd(Calendar mCalendar) {
		if (isPlayStart&&!isPaused) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date initDate = null;
			try {
				initDate = format.parse(initTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			final long offset = Math.abs(mCalendar.getTime().getTime()-initDate.getTime())/1000;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					controlUDPSocket.sendJumpPoint((int) offset);
				}
			}).start();
		}
	}
}
