/*
 * Base screen for live and playback video: it probes the network, asks the platform server for
 * connection details, opens a control socket and shows the decoded stream, while subclasses supply
 * the control bars, scrolling and their own message handling. The flow is message-driven:
 * CheckNatTypeRun stores the probe results in UserInfoBean and posts ITK_CHECK_NET_FINISH; the
 * handler then starts the progress animation and runs conn_YWServer on a new thread, whose result
 * comes back as request_Success or an error code. On request_Success a ControlSocketManager is
 * started, and ITK_MEDIA_START_RENDER hides the progress view and starts a one-second timer that
 * refreshes the bitrate text. MP4 recording, the transit countdown, hint toasts and the exit
 * dialog all report back through the same handler, and several static fields are shared by every
 * instance.
 */
package com.solrinor.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinor.bean.ImageBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.CgyScrollView;
import com.solrinor.camera.baseView.CustomDialog;
import com.solrinor.camera.baseView.OnScreenHint;
import com.solrinor.camera.baseView.SystemBarTintManager;
import com.solrinor.capture.video.Mp4Recorder;
import com.solrinor.log.LogUtil;
import com.solrinor.mediaVideo.FrameQueue;
import com.solrinor.mediaVideo.VideoFrame;
import com.solrinor.mediaVideo.VideoFrameQueue;
import com.solrinor.net.ControlSocketManager;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.CheckNatType;
import com.solrinor.util.MResource;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.ScreenShot;
import com.solrinor.util.UtilParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放视频界面的基类
 */
public abstract class MediaActivity extends Activity{

	private String TAG = MediaActivity.class.getSimpleName();
	public static Object render_Lock =  new Object () ;
	public Context mContext;
	/**
	 * Set to the newest instance in onCreate; detectOpenGLES20 and showTipPopup go through it
	 * rather than through this.
	 */
	public static Activity activity;
	/**
	 * Layout sizes derived from the screen size in getScreenSize; they are static, so every
	 * instance and any class reading them sees the last values computed.
	 */
	public static int controlHeight = 0;
	public static int shotRightHeight = 0;
	public static int bitRateHeight = 0;
	public static int bitRateWidth = 0;
	public static int bitRateX = 0;
	public static int bitRateY = 0;
	public static float x_scale = 1.0f,y_scale = 1.0f;
	public static boolean video_playback = false;
	/**界面风格：STYLE_0 默认，STYLE_1 为 iscssentinel 定制（RealtimeVideoActivity 按 pcode 选定，回放界面与刻度尺沿用）**/
	public enum STYLE { STYLE_0, STYLE_1 }
	/**
	 * Starts at STYLE_0 and is shared across instances, so a value chosen by one screen stays in
	 * effect for the screens opened after it.
	 */
	public static STYLE layout_style = STYLE.STYLE_0;
	/**底部工具条popWindow**/
	public PopupWindow controlerBottom = null ;
	/**顶部工具条popWindow**/
	public PopupWindow controlerTop = null ;
	public static int playbackGap = 0;		//回看视频跳转间隔
	
	boolean isOffLine = false;//设备是否离线
	public boolean isPlayEnd = false;//是否播放到最后了
	public boolean isPlayStart = false;//是否已经开始播放
	public String sid = "";//返回视频的sid号
	/**
	 * onResume compares this with 1: once the screen has been paused and this is 1, coming back to
	 * the foreground closes the screen.
	 */
	public int viewStatus = -1;//显示调摄像机界面的状态，-1未连接上，0连接上，1,连接上，直接退出
	  
	/**
	 * Null until request_Success builds it on the main thread; unInit closes it, and the stats
	 * tick reads its byte and frame counters.
	 */
	ControlSocketManager controlUDPSocket ;
	  
    public static int bitRate = 0;
    public ScreenShot screenShot;
    /**
     * Refreshed from screenShot.getCurrentData() on request_Success and on each stats tick while
     * the video status is "0", and shown as the first line of the verbose stats text.
     */
    public static String playVideoInitTime = "0";//当前视频截完图的时间
    /**
     * Percentage shown in proTv. Each connection stage raises it one step at a time up to that
     * stage's cap and never lowers it, so the bar only moves forward even when stages are skipped.
     */
    public int progress;//进度
    public static int Surface_width,Surface_height,vedio_width,vedio_height;	//视频的长宽和surfaceView的长宽
    private OnScreenHint mOnScreenHint;//刷网络等提示框
    /**
     * Written by conn_YWServer on its worker thread and read on the main thread when
     * request_Success arrives.
     */
    ServerInfoBean serverBean = null;//从服务器获取的serverBean，用于socket的连接和视频的接收
    
    /**
     * Set by initData; getScreenSize divides the screen height by 6 when this is 0 and by 4
     * otherwise.
     */
    private int videoStatus = -1;//视频的状态：-1还未确定视频状态，0，为未绑定的视频，1,为绑定过的视频，实时监听
  
    /**
     * Minutes taken from the server's getTransVideoLong; the countdown thread turns it into
     * seconds and falls back to 3 seconds when it is -1 or any value of 0 or less.
     */
    public static int transitTime = -1;//默认
    /**
     * Fixed message codes checked next to resource ids that are looked up at run time;
     * handleMessage also matches the literal values 19 and 100.
     */
    private static final int request_Success = 0;
    private static final int request_Fail = 1;
    private static final int YWServer__ERROR = -1;
    private static final int Network__ERROR = -2;
    private static final int ZZServer_Response_ERROR = 3;

	public ImageView previewImg;//观看视频界面的预览图
	
	public ImageView imageAlert ;//预警弹出的图片 弹窗提示
	public LinearLayout voice_rcd_hint_alert ;
	public TextView tvAlert ; //预警信息栏
	
	private TextView contextTvDialog;//对话框内容
	private TextView titleTvDialog;//对话框标题
	private Button okBtnDialog; //确定按钮
	private Button cancelBtnDialog; //取消按钮
	private View line1;//确定和取消之间的中间线
	private View proView;//获取网络信息框布局
	private TextView proTv;//获取网络信息显示的进度
	/**
	 * Built in conn_YWServer as "<id>,<mac address>" and also fed into the request token.
	 */
	private static String UMAC = "";//用于和服务器连接，代表UMAC
	
	/**
	 * Static gate read by the zoom tip, the stats refresh and the countdown display; while false,
	 * those messages change nothing on screen.
	 */
	public static boolean isPlay = false;//视频是否开始播放(有无刷出视频图)
    private CustomDialog callDialog;
    TextView txtTime;
    TextView txtCountDown;
    Timer timer;
    MyTimerTask task;
    /**
     * Taken in onCreate from elapsedRealtime, so the "已播放 N 秒" figure counts from screen creation,
     * not from the first rendered frame.
     */
    long startTime;
    private Context rContext;
	
    /**
     * Counter totals seen at the previous stats tick; each tick subtracts them to get per-tick
     * deltas, then overwrites them.
     */
    private int oldRenderFrames = 0;
    private int oldReceiveByteCount = 0;
    private MovingAverage kbpsStatistics = new MovingAverage();
    private MovingAverage framesStatistics = new MovingAverage();
    
    /**
     * exitApp checks this to close the MP4 file before leaving, and updateRecordTime does nothing
     * while it is false.
     */
    public boolean isRecordingVideo = false;//是否正在录像
    /**
     * Increased by the record timer on its own thread once per second; closeMp4File only keeps the
     * file when it is above 1 and then resets it to 0.
     */
    public int recordTotalTime = 0;			//录像的时间，以秒为单位
    public View recordTimeView = null;		 //录像时候的时间View
	public PopupWindow recordTimeWindow = null;	//录像时候的时间popwindow
	public TextView video_record_time_txt;	//录像时间的text
	private ImageView record_img;
	public String status = "0";
	public boolean isZoomIn = false;//是否被放大
	public boolean isExitPlay = false;//是否已经请求退出
	/**
	 * Set by onPause and never cleared in this class, so after the first pause every later
	 * onResume sees it as true.
	 */
	private boolean isOnStop = false;//是否已经暂停过界面
	private boolean isShowZoomTip = false;//是否已经显示过缩放提示
	
	/**
	 * Measured once in onCreate and swapped on each configuration change instead of being measured
	 * again.
	 */
	public static int screenWidth,screenHeight;
	
    protected SystemBarTintManager mTintManager;
    

// ----------------------------监听网络的Handler -------------------------------//
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// The subclass sees each message first, including the ones handled below, so both may
			// react to the same code.
			MyHandleMessage(msg);

			// Message ids are resolved by name through MResource on every comparison, so the
			// branch order only matters if two names resolve to the same id.
			if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ZOOM_TIP")) {  //  第一次用户使用手势放大时弹出缩放提示
				if(isPlay){
					if(!isShowZoomTip){
						// Set before the hint is shown, so the zoom tip appears at most once per
						// activity instance.
						isShowZoomTip = true;
						showCustomToast(MResource.getIdByName(rContext, "string", "itk_media_zoom_tip"), MResource.getIdByName(rContext, "drawable","itk_info"));
					}
				}
					
			}else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ZOOM_IN_OR_OUT")) {	//缩放视频
				// arg1 carries the zoom factor times 100; for example 150 becomes 1.5 and is shown
				// as "1.5X".
				double scale = msg.arg1/100.0;
				showCustomToast(scale+"X", MResource.getIdByName(rContext, "drawable", "itk_info"));
			}else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END")){//用于回看视频结束的提示
				showTipPopup(getString(MResource.getIdByName(rContext, "string","itk_media_video_play_end")));
			}else if (msg.what == YWServer__ERROR) {//连接不上服务器
				showTipPopup(getString(MResource.getIdByName(rContext, "string","itk_normal_network_anomalies")));
			}else if (msg.what == Network__ERROR) {
				showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_video_net_error")));//网络错误，不能连接
			}else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NET_CHECK_START")) {
            	proTv.setText(MResource.getIdByName(rContext, "string", "itk_media_init_net_status"));//正在获取网络信息进度
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW")) { //正在获取网络信息进度
            	// The first stage re-posts itself every 30 ms until progress reaches 30, so
            	// starting from 0 the bar reaches 30% in roughly 0.9 s.
            	if(progress<30){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"), 30);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL")) { //正在连接内网直连
            	// Each link stage cancels the pending first-stage chain so only one self-repeating
            	// chain drives the bar; entered at 30, this stage climbs by one every 100 ms up to
            	// its cap of 60.
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
            	if(progress<60){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL"), 100);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS")) { //正在连接端口映射
            	// Same pattern with a cap of 65; the caps rise with each stage (60, 65, 70, 85),
            	// so a later stage can keep climbing from where an earlier one stopped.
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
            	if(progress<65){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS"), 100);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD")) {//正在连接打洞  
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
            	if(progress<70){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD"), 100);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ")) {//正在连接中转
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
            	if(progress<85){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ"), 100);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA")) {//连接摄像机中
            	// Whichever link stage ran is cancelled here, since any one of the four may have
            	// been the active chain.
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL"));
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS"));
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD"));
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ"));
            	if(progress<95){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA"), 100);
            	}
            	proTv.setText(progress+"%");
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA")) {//正在获取视频数据
            	handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA"));
            	// The last stage ticks only once per second and stops at 99, so the bar never
            	// shows 100%; ITK_MEDIA_START_RENDER removes this chain and hides the view.
            	if(progress<99){
            		progress++;
            		handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA"), 1000);
            	}
            	proTv.setText(progress+"%");
            } else if (msg.what == request_Success) { // 与服务器请求成功
            	// Runs on the main thread after the worker has stored serverBean; the status read
            	// just below is a local that hides the status field.
            	controlUDPSocket = new ControlSocketManager(MediaActivity.this);
                controlUDPSocket.startConnection(serverBean,true);
                
                String status = UserInfoBean.getInstance().getVideoStatus();
                if(status!= null && status.equals("0")){//0：未绑定的视频 1：绑定过的视频：实时监听
                	playVideoInitTime = screenShot.getCurrentData();
                }

            } else if (msg.what == request_Fail) {
            	showTipPopup(getString(MResource.getIdByName(rContext, "string","itk_media_live_loading_failed")));//视频加载失败，请重试 
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NOT_ONLINE")) {//摄像机离线
            	showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_dev_offline")));//设备处于离线状态
            	// Besides the dialog, the offline state is recorded in isOffLine.
            	isOffLine = true;
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_FILE_EMPTY")) {//回看的时候为空
            	showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_video_no_file")));//视频列表为空
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NO_SDCARD")) {
            	showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_dev_list_video_no_sd_card")));//SD卡为空，请稍后查看
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NODEV")) {
            	showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_not_find_dev")));//未搜索到该设备
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR")) {//其他错误
            	showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_data_error")));//视频加载错误，请重试

            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME")) {
            	// Stats are refreshed only once the video is marked as playing, even though the
            	// timer keeps posting every second.
            	if(isPlay)
            	{
            		String link_type = "";
            		 // Maps the link type constant to a label; a value outside these five leaves
            		 // the label empty.
            		 switch (UtilParam.Media_Link_Type) {	//连接类型
            		case UtilParam.OffLine:
            			link_type = "离线";
            			break; 
            		case UtilParam.Inner:
            			link_type = "内网";
            			break;
            		case UtilParam.Mapping:
            			link_type = "端口映射";
            			break;
            		case UtilParam.Nat_Penetrate:
            			link_type = "NAT";
            			break;
            		case UtilParam.Transfer:
            			link_type = "中转";
            			break;  
            		}
            		
            		// This assigns the status field, which conn_YWServer also reads when it builds
            		// UMAC.
            		status = UserInfoBean.getInstance().getVideoStatus();
                	if(status!=null )
                	{
                		// Throughput over the last one-second tick. The MyTimerTask timer started
                		// on ITK_MEDIA_START_RENDER fires every 1000 ms, so the byte delta is a
                		// per-second figure. Since ×8 and ÷8 cancel, this is bytes ÷ 1000. For example, 250000 new bytes gives
                		// 250000*8/1000/8 = 250, shown as "250k/s". The multiplication happens
                		// first in int, so the delta must stay under about 268 million bytes per
                		// tick.
                		int Kbps = (controlUDPSocket.socket.receivedBytes - oldReceiveByteCount) * 8 / 1000 / 8;
                		// Rendered frames since the previous tick; the sample goes into a 10-tick
                		// moving average.
                		int Frames =controlUDPSocket.videoRenderer.renderedFrames - oldRenderFrames;
                		framesStatistics.addSample(Frames);
                		if (framesStatistics.getAverage() > 30){
                		}
                		String strBitRate = Kbps + "k/s"+"\n";
                		// Both totals are saved only after the deltas are taken, so the next tick
                		// measures just its own second.
                		oldRenderFrames = controlUDPSocket.videoRenderer.renderedFrames;
                		oldReceiveByteCount = controlUDPSocket.socket.receivedBytes;
                		System.out.println(TAG+"--playVideoInitTime-->"+playVideoInitTime);
                		String videoInfo_str;
                		// The verbose text adds the link, network channel, target address, drawing
                		// mode and seconds since onCreate; otherwise only the bitrate line is
                		// shown.
                		if(UtilParam.isShowParametersInfo){
                			videoInfo_str = playVideoInitTime+"\n"+//视频当前时间戳
                						 strBitRate+(UtilParam.USE_TCP_UDP?"TCP":"UDP")+"/"+link_type//UDP/TCP，连接方式
                						 +"\n\r网络类型："+NetChannelUtils.CHANNEL_NAME
                						 +"\n\r"+"目标："+UtilParam.Aim_ip+":"+UtilParam.Aim_port
                						 +"\n\r绘画方式："+(UtilParam.isSupportOpengl20?"opengl20":"canvas")//是否支持opengl20的绘画方式
                						 +"\n\r"+"已播放 "+((SystemClock.elapsedRealtime() - startTime)/1000)+" 秒";
                		}else{
                			videoInfo_str = strBitRate;
                		}
						txtTime.setText(videoInfo_str);
                		if(status.equals("0"))//0，未绑定设备的视频
                		{
                			playVideoInitTime = screenShot.getCurrentData();
                		}
                	}
            	}
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN")) {
            	// arg1 is minutes and arg2 seconds, each padded to two digits; for example 2 and 5
            	// are shown as "02:05".
            	if(isPlay)
            		txtCountDown.setText((msg.arg1<10? ("0"+msg.arg1):(msg.arg1+"")) + ":" +( msg.arg2 <10?("0"+msg.arg2) :(msg.arg2+"")));
            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN_EXIT")){
            	exitActivity();
            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_CHECK_NET_FINISH")){  // 网络检测完成，开始请求服务器
            	// The progress animation starts at once and the request runs on a new thread,
            	// because network I/O is not allowed on the main thread.
            	getHandler().sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
            	new Thread(conn_YWServer).start();
            }else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_START_RENDER")) {//开始解码
				// The one-second period here is what makes the Kbps and Frames deltas taken on
				// ITK_MEDIA_UPDATE_TIME per-second values.
				task = new MyTimerTask();
				timer = new Timer();
				timer.schedule(task, 0, 1000);
				// isPlayStart also decides whether exitApp takes the last rendered frame as the
				// result image.
				txtTime.setVisibility(View.VISIBLE);
				isPlayStart = true;
				
				// Stops the 99% chain before the progress view is hidden, then the subclass
				// schedules its control bars to hide.
				handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA"));
				dismissDialog();
				hideControllerDelay();
				
				if(previewImg != null){
					previewImg.setVisibility(View.GONE);
				}

            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_SHOW_CONTROL_BAR")){//显示控制条
            	showControllerPopWindow();
            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_SEND_SCROLL")){ 
            	// arg1 and arg2 carry the x and y scroll offsets for the subclass.
            	scrollBy(msg.arg1, msg.arg2);  //移动
    			
            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_VIDEO_UPDATE_RECORD_TIME")){ 
            	updateRecordTime();
            }else if (msg.what == 19) {//隐藏预警提示
            	voice_rcd_hint_alert.setVisibility(View.GONE);
    		}else if (msg.what == 100) {
    			exitApp();
            }else if(msg.what == MResource.getIdByName(rContext, "id", "ITK_SAVE_MP4_OK")){ 
            	showCustomToast(MResource.getIdByName(rContext, "string", "itk_video_record_saved"), MResource.getIdByName(rContext, "drawable", "itk_success"));
            }
		};
	};

	/**
	 * Cleared by unInit before it interrupts the thread, so the interrupted sleep falls back into
	 * a loop test that already fails.
	 */
	boolean countDownRun_run = true;
	/**
	 * A single thread object per instance; startCountDown starts it only when it is not running.
	 */
	Thread countDownRun = new Thread(){
		@Override
		public void run() {
			// Posts one update per second from the full time down to 00:00; with the 3-second
			// default it shows 00:03, 00:02, 00:01, 00:00 and then exits, about four seconds in
			// all.
			int countDown = transitTime * 60;
			if(countDown <= 0){
				countDown = 3;//默认转播3秒
			}
			while(countDown >= 0 && countDownRun_run){
				int minute = (int) Math.floor(countDown/60);
				int second = (int) Math.floor(countDown%60);
				
				Message mes = handler.obtainMessage();
				mes.arg1 = minute;//分钟
				mes.arg2 = second;//秒钟
				mes.what = MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN");
				handler.sendMessage(mes);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countDown--;
			}
			// After a full run countDown is -1, so the exit message is posted; when the flag stops
			// the loop earlier with time left, no exit is posted.
			if(countDown <= 0){
				handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN_EXIT"));
			}
		}
	};
	/**
	 * Network probe: it copies the detection endpoints from ServerInfoBean into CheckNatType
	 * before calling the NAT and TCP checks, then records the results and signals the handler.
	 */
	Runnable CheckNatTypeRun =new Runnable(){
		@Override
		public void run() {
			CheckNatType.firstIP = ServerInfoBean.getInstance().getFirstDetectionIP();
			CheckNatType.firstTcpPort = ServerInfoBean.getInstance()
					.getFirstDetectionPortTcp();
			CheckNatType.firstUdpPort = ServerInfoBean.getInstance()
					.getFirstDetectionPortUdp();
			CheckNatType.secondIP = ServerInfoBean.getInstance()
					.getSecondDetectionIP();
			CheckNatType.secondUdpPort = ServerInfoBean.getInstance()
					.getSecondDetectionPortUdp();
			
			int natType = CheckNatType.checgNatType(MediaActivity.this);
			int tcpType = CheckNatType.CheckTcp();
			// The receiver is closed only after both checks have run.
			CheckNatType.closeRec();
			LogUtil.debug(TAG, "NatTyp------>" + natType + "tcpType------>"
					+ tcpType);
			UserInfoBean.getInstance().setTcpType(tcpType);
			UserInfoBean.getInstance().setNatType(natType);
			// 设置wifi的名称
			UserInfoBean.getInstance().setCurrentWifiName(getInfo());
			// The finish flag is set before the message is posted, so anything the message
			// triggers sees the check as done.
			UserInfoBean.getInstance().setNetCheckFinish(true);
			handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_CHECK_NET_FINISH"));
		}	
	};
	/**
	 * Runs on the thread started for ITK_CHECK_NET_FINISH; it blocks on the HTTP request and
	 * reports only through handler messages.
	 */
	Runnable conn_YWServer = new Runnable() {
		@Override
		public void run() {

			// 向服务器请求视频连接信息
			UserInfoBean infoBean = UserInfoBean.getInstance();
			String play = infoBean.getVideoStatus();
			String date = infoBean.getPlayBackDate();// 如果是0的话，为当前，这里传过去即可
			String ip = CheckNatType.getLocalIP(MediaActivity.this);
			String pcode = UserInfoBean.getInstance().getPcode();

			// Joins the user id and pcode with "_", for example "42" and "abc" give "42_abc".
			String puid = UserInfoBean.getInstance().getUid() + "_" + pcode;

			UserInfoBean.getInstance().getUid();
			// Reads the status field (initially "0", rewritten on each stats tick); for "2" or "3"
			// UMAC starts with a fixed number instead of puid.
			if (status.equals("2") || status.equals("3")) {
				UMAC = "13800138000" + "," + infoBean.getMacAddress();
			} else {
				UMAC = puid + "," + infoBean.getMacAddress();// 真实的id和mac
			}
			int netType = NetChannelUtils.getNetChannel(MediaActivity.this);

			String token = "";
			// Hex HMAC-SHA1 over sid followed by UMAC, keyed with the literal string in the call;
			// it goes out as the token parameter.
			token = SHA1Util.hex_hmac_sha1("YOUR_TOKEN_SECRET", sid + UMAC);

			int natType = infoBean.getNatType();
			int tcpType = infoBean.getTcpType();
			Map<String, String> map = new HashMap<String, String>();

			// 测试环境下附加的参数
			if (UtilParam.getInfoName(mContext).equals("solrinor_Network")) {
				map.put("test", "android");
			}
			map.put("uid", puid);
			map.put("sid", sid);
			map.put("umac", UMAC);
			map.put("pcode", pcode);
			map.put("net", netType + "");
			map.put("status", tcpType + "");
			map.put("type", natType + "");
			map.put("inner", ip);
			map.put("play", play);
			map.put("date", date);
			map.put("token", token);
			// Blocking call; a null result covers no connection and timeouts alike.
			SolrinorJsonBean solrinorBean = PartnerApi
					.request(mContext, "partnerCurrent.do", map);
			if (solrinorBean == null) {// 代表网络没有连接或者连接服务器超时等错误
				handler.sendEmptyMessage(YWServer__ERROR);
			} else {
				String status = solrinorBean.getStatus();
				// The status is trimmed and compared without case, so " ok " counts as OK.
				if (status.trim().equalsIgnoreCase("OK")) {
					// 成功的话，返回一个数据集
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						solrinorBean = PartnerApi
								.parseResponse(biz, sk, "partnerCurrent.do");
					}
					serverBean = solrinorBean.getServerBean();

					if (serverBean != null) {
						transitTime = serverBean.getTransVideoLong();
						serverBean.getVideoStatus();
						LogUtil.debug(TAG,
								"检测IP地址:" + serverBean.getFirstDetectionIP());
						// 在这里设置NAT的相关参数
						CheckNatType.firstIP = serverBean
								.getFirstDetectionIP();
						CheckNatType.firstTcpPort = serverBean
								.getFirstDetectionPortTcp();
						CheckNatType.firstUdpPort = serverBean
								.getFirstDetectionPortUdp();
						CheckNatType.secondIP = serverBean
								.getSecondDetectionIP();
						CheckNatType.secondUdpPort = serverBean
								.getSecondDetectionPortUdp();
						// 在这里设置CLServerIP和CLServerPort
						infoBean.setCL_server_ip(serverBean.getLinkIP());
						infoBean.setCL_server_tcp_port(serverBean.getLinkPort());
						infoBean.setZZ_server_ip(serverBean.getTranIP());
						infoBean.setZZ_server_tcp_port(serverBean
								.getTranPortTcp());
						infoBean.setZZ_server_udp_port(serverBean
								.getTranPortUdp());
					}
					// An OK reply without server data is still reported as a failure.
					handler.sendEmptyMessage(serverBean != null ? request_Success : request_Fail);

				} else if (status.trim().equalsIgnoreCase("ERROR")) {
					// A missing message, ERROR-DATA, NOREL and ERROR-TOKEN all show the generic
					// error dialog; TIME-OUT and any unknown text report request_Fail.
					String errorMsg = solrinorBean.getErrorMsg();
					if (errorMsg == null) {
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
					} else if (errorMsg.equals("NO-VIDEO")) {
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_FILE_EMPTY"));
					} else if (errorMsg.equals("NO-SDCARD")) {
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NO_SDCARD"));
					} else if (errorMsg.equals("NOT-ONLINE")) {// 摄像机处于离线状态
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NOT_ONLINE"));
						LogUtil.info(TAG, "摄像机离线");
					} else if (errorMsg.equals("NODEV")) {// 云平台不存在该设备
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NODEV"));
					} else if (errorMsg.equals("ERROR-DATA")) {// 其他错误
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
					} else if (errorMsg.equals("NOREL")) {// 不对应
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
					} else if (errorMsg.equals("ERROR-TOKEN")) {
						handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
					} else if (errorMsg.equals("TIME-OUT")) {
						handler.sendEmptyMessage(request_Fail);
					} else {
						// 其他错误
						handler.sendEmptyMessage(request_Fail);
					}
				} else {
					handler.sendEmptyMessage(request_Fail);
				}
			}
		}
	};
	
	/**
	 * Filled by createMp4File.
	 */
	private String mp4Path = "";
	private String mp4Name = "";
	/**
	 * Stays true until the first key frame is written; closeMp4File sets it back for the next
	 * recording.
	 */
	private boolean isFirstWriteData = true;
	
	@Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		mContext = this;
		// Same object as mContext; this name is the one passed to the MResource lookups.
		rContext = mContext;
		activity = this;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Lets the layout extend under the status bar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Layouts, ids, strings and drawables are all found by name through MResource rather than
		// through generated resource constants.
		setContentView(MResource.getIdByName(rContext, "layout", "itk_activity_play_video"));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		mTintManager = new SystemBarTintManager(this);
		NetChannelUtils.getNetChannel(this);
		DisplayMetrics metric = new DisplayMetrics();
		// Pixel size at creation; later rotations swap these values instead of measuring again.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
		screenHeight = metric.heightPixels;  // 屏幕高度（像素）
		
		startTime = SystemClock.elapsedRealtime();
		
		// The record-time view is inflated and wrapped in a PopupWindow here, but not shown.
		recordTimeView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_video_record_time"), null);
		recordTimeWindow = new PopupWindow(recordTimeView);
		video_record_time_txt = (TextView)recordTimeView.findViewById(MResource.getIdByName(rContext, "id", "video_record_time_txt"));
		record_img = (ImageView)recordTimeView.findViewById(MResource.getIdByName(rContext, "id", "record_img"));
		
		screenShot = new ScreenShot();
    	
    	// The one tip dialog is built here and reused by every later showTipPopup call.
    	inticallDialog();
    	
    	// Stored globally; the stats text reads it to show opengl20 or canvas.
    	UtilParam.isSupportOpengl20 = detectOpenGLES20();
    }
    
    /**
     * 检测OpenGL es版本是否是2.0
     */
    private boolean detectOpenGLES20() {
    	// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
    	// 16, so 0x20000 is 2.0 and a 3.0 device (0x30000) also passes.
    	ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    	ConfigurationInfo info = am.getDeviceConfigurationInfo();
    	LogUtil.debug(TAG, "是否支持OpenGL20的版本========"+(info.reqGlEsVersion >= 0x20000));
    	return (info.reqGlEsVersion >= 0x20000);
    }
    
	/**
	 * Sets or clears only the translucent status bar flag and leaves the other window flags as
	 * they are.
	 */
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	/**
	 * Subclasses must call this after onCreate has set the layout: it finds the text views, and it
	 * sets videoStatus before getScreenSize uses it. txtTime and proTv must exist before any
	 * progress or stats message arrives.
	 */
	public void initData(int videoStatus) {
		this.videoStatus = videoStatus;

		getScreenSize();
		
		txtTime = (TextView) findViewById(MResource.getIdByName(rContext, "id", "txt_video_timer"));
		txtTime.setVisibility(View.VISIBLE);
		// Alpha 0 gives a fully transparent background behind the stats text.
		txtTime.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		txtCountDown = (TextView) findViewById(MResource.getIdByName(rContext, "id","txt_countDown"));
		
		/**
		 * 初始化播放框
		 */
		initProgressBarDialogView();
	}
	
	private void initProgressBarDialogView(){
		proTv = (TextView) findViewById(MResource.getIdByName(rContext, "id", "proTv"));
		proView = findViewById(MResource.getIdByName(rContext, "id", "proView"));
	}
	
    /**
     * 隐藏进度框
     */
    private void dismissDialog(){
    	if(proView != null){
    		proView.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	LogUtil.debug(TAG, "onStart--------");
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	LogUtil.debug(TAG, "onStop--------");
    }
    @Override
    protected void onRestart(){
    	super.onRestart();
    	LogUtil.debug(TAG, "onRestart--------");
    }
    
    @Override
    public void onBackPressed() {
    	LogUtil.debug(TAG, "调用了onBackPressed========================");
    	exitActivity();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(controlUDPSocket!=null){
    		controlUDPSocket.pauseVideo();
    	}
    	
    	if (isOnStop && viewStatus == 1) {// 连接上，直接退出
			exitActivity();
		} else {
			LogUtil.debug(TAG, "isOnStop=false");
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	LogUtil.debug(TAG, "调用了onPause方法=======================================================");
		if(task!=null){
			task.cancel();
		}
		if(timer!=null)
			timer.cancel();
		
		if(controlUDPSocket!=null){
			controlUDPSocket.resumeVideo();
		}
		
		isOnStop = true;
		unInit(false);
		
    }
    
	@Override
	protected void onDestroy() {
		// Dismissing the control popups here means neither of them stays attached to the window of
		// a closed activity.
		super.onDestroy();

		if (controlerBottom != null) controlerBottom.dismiss();
		if (controlerTop != null) controlerTop.dismiss();
		
		/**
		 * 退出之后，隐藏进度框
		 */
		dismissDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.debug(TAG, "重力感应切换屏幕了！！！！！！");
		
		int temp = screenWidth;
		screenWidth = screenHeight;
		screenHeight = temp;
		getScreenSize();
		LogUtil.debug(TAG, "当前屏幕的宽=="+screenWidth+",高==="+screenHeight);
		
		if(controlUDPSocket!=null)
			controlUDPSocket.refreshSurface();
		LogUtil.debug(TAG, "准备更改下面的popewindow！！！");
		LogUtil.debug(TAG, "更改popewindow成功！！！！！");
		
		CgyScrollView scrollView = (CgyScrollView) findViewById(MResource.getIdByName(rContext, "id", "my_omnidirectionalScrollView"));
		if(scrollView != null){
			scrollView.currentScale = CgyScrollView.SCALE_1X;
			scrollView.isBig = false;
		}
		
        isZoomIn = false;
	}
	
	private void setLayout(View view,int x,int y)
	{
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(x, y, x+margin.width, y+margin.height);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Full release with the flag set to true; onPause uses the false form instead.
	 */
	public void unInit(){
		unInit(true);
	}
	
	public void unInit(boolean isStopReceiver) {
		// The socket is closed first, then the timers, then the countdown thread, and the shared
		// frame queues are emptied last.
		if (controlUDPSocket != null)
			controlUDPSocket.close();
		
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		if(task != null){
			task.cancel();
			task = null;
		}
		
		countDownRun_run = false;
		if(countDownRun!=null){
			countDownRun.interrupt();
		}
		
		// The queues are shared singletons, so clearing them drops frames left over from this
		// session.
		VideoFrameQueue.getInstance().clear();
		FrameQueue.getInstance().clear();
	}
    
	/**
	 * Example, portrait 1080x1920 with videoStatus 1: controlHeight 480, shotRightHeight 960,
	 * bitRateX 540, bitRateHeight 320, bitRateWidth 270. It ends by calling the subclass's
	 * updateControllerPopWindow, so that method runs from initData as well.
	 */
	void getScreenSize(){
		int multiple = 0;
		if(videoStatus == 0){
			multiple = 6;
		}else{
			multiple = 4;
		}

		controlHeight = screenHeight/multiple;
		shotRightHeight = (screenHeight/2);
		
		if(screenWidth > screenHeight){ // 横屏的时候显示
			bitRateHeight = screenHeight/3;
			bitRateWidth = screenWidth/6;
			bitRateX = screenWidth/2;
		}else{
			bitRateX = screenWidth/2;//横向坐标开始
			bitRateHeight = screenHeight/6;//字体高
			bitRateWidth = screenWidth/4;//字体宽
		}
		updateControllerPopWindow();
	}
	
	/**
	 * Hooks the subclass supplies: control bar show, update and delayed hide, scrolling, and a
	 * first look at every handler message.
	 */
	public abstract void showControllerPopWindow();
	public abstract void updateControllerPopWindow();
	public abstract void hideControllerDelay();
	public abstract void scrollBy(int x,int y);
    public abstract void MyHandleMessage(Message msg);

    //----------------------  退出界面  ------------------------------//
	void exitActivity() {
		LogUtil.debug(TAG, "exitActivity==============!!!!!!");
    	exitApp();
	}
	
	/**
	 * 退出程序
	 */
	private void exitApp(){
		if(isRecordingVideo){	//如果正在录像则停止录像
			isRecordingVideo = false;
			closeMp4File();
		}
		
		destroyToast();
		
		// unInit runs on its own thread, so finish() does not wait for the socket and timers to
		// close.
		new Thread(new  Runnable() {
			@Override
			public void run() {
				unInit();	//释放资源
			}
		}).start();
		isExitPlay = true;//是否正在退出了
		if (isPlayStart) {
			// When playback had started, the last rendered frame and sid are passed back through
			// the ImageBean singleton with RESULT_OK; in every other case both are set to null so
			// nothing from an earlier session is left there.
			Bitmap bitmap = controlUDPSocket.videoRenderer.getBitmap();
			if (bitmap != null && sid != null) {
				ImageBean.getInstance().setBitmap(bitmap);
				ImageBean.getInstance().setSid(sid);
				Bundle bundle = new Bundle();
				setResult(RESULT_OK, getIntent().putExtras(bundle));
			} else {
				ImageBean.getInstance().setBitmap(null);
				ImageBean.getInstance().setSid(null);
			}
		} else {
			ImageBean.getInstance().setBitmap(null);
			ImageBean.getInstance().setSid(null);
		}
		finish();
	}
	
	/**
	 * Starts the single countdown thread only while it is not running.
	 */
	public void startCountDown(){
		if(!countDownRun.isAlive()){
			countDownRun.start();
		}
	}
	
	public Handler getHandler(){
		return handler;
	}
	public void setTipViewLayout(int requestedOrientation){

	}
	
    /**
     * The argument is the current state: true leaves full screen and stores false under
     * "fullScreen", false enters it and stores true.
     */
    public void fullScreenChange(boolean fullScreen){
    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();
    	System.out.println("fullScreen的值:"+fullScreen);
    	if(fullScreen){
        	attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	getWindow().setAttributes(attrs);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	mPreferences.edit().putBoolean("fullScreen", false).commit();
    	}else{
    		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    		getWindow().setAttributes(attrs);
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    		mPreferences.edit().putBoolean("fullScreen", true).commit();
    	}
    }
	
	/**
	 * 获取回看开始时间戳
	 * 
	 * @param second
	 *            秒
	 * @param minute
	 *            分
	 * @param hour
	 *            时
	 * @return
	 */
	public static String getVideoBackData(int second, int minute, int hour, int monthDay, int month, int year) {
		// month is 0-based in Time, hence the +1. The result reads year-month-day HH:mm ss, with a
		// space rather than a colon before the seconds; hour 9, minute 7 and second 5 give "09:07
		// 05".
		Time t = new Time();
		t.set(second, minute, hour, monthDay, month, year);
		String syear = t.year + "-";
		String smonth = (t.month + 1) + "-";
		String sdate = t.monthDay + " ";
		String shour = (t.hour < 10 ? ("0" + t.hour) : (t.hour + "")) + ":";
		String sminute = (t.minute < 10 ? ("0" + t.minute) : (t.minute + ""))
				+ " ";
		String s = (t.second < 10 ? ("0" + t.second) : (t.second + ""));
		return syear + smonth + sdate + shour + sminute + s;
	}

	/**
	 * 获得wifi的名称
	 * 
	 * @return
	 */

	String getInfo() {

		// The SSID is returned exactly as WifiInfo gives it; CheckNatTypeRun stores it as the
		// current wifi name.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = info.getSSID();
		return ssid;
	}
	Dialog dialog;
	public void dismissFailDialog()
	{
		if(dialog!=null)
			dialog.dismiss();
	}

	public void saveData(byte[] data){
	}
	
	/**
	 * Reads frame rate, size, SPS and PPS from UserInfoBean, so it needs SPS and PPS to be
	 * present, since their lengths are taken. The file goes under ScreenShotPath plus the user id
	 * and is named by Mp4Recorder's timestamp.
	 */
	public void createMp4File(){
		UserInfoBean userInfo = UserInfoBean.getInstance();
		int frame = userInfo.getFrame();
		int width = userInfo.getVideoWidth();
		int height = userInfo.getVideoHeight();
		byte[] sps = userInfo.getSps();
		byte[] pps = userInfo.getPps();
		
		int sample = UtilParam.audioSampleRateInHz;
		
		mp4Path = UtilParam.ScreenShotPath+UserInfoBean.getInstance().getUid()+"/";
		mp4Name = Mp4Recorder.getTimestamp();
		Mp4Recorder.initMp4File(mp4Path , mp4Name, frame, width, height, sps, pps, sps.length, pps.length, sample);
	}
	
	/**
	 * Frames before the first key frame are dropped; that key frame also starts the record timer,
	 * so the recorded time counts from the first frame actually written.
	 */
	public void writeMp4Data(VideoFrame vFrame){
		int keyFram = vFrame.getbIFrame()?1:0;
		if(isFirstWriteData && keyFram == 0){
			// 录像必须从关键帧开始写入
		}else{
			if(isFirstWriteData && keyFram == 1){
				starteRecordTimer();//开始计时
			}
			isFirstWriteData = false;
			Mp4Recorder.writeVideoPacket(vFrame.assembleData(), vFrame.assembleData().length, keyFram);
		}
	}
	
	/**
	 * Audio is passed straight through, without the key-frame gate used for video.
	 */
	public void writeAudioData(byte[] data,int size){
		Mp4Recorder.writeAudioPacket(data,size);
	}
	
	public void closeMp4File(){
		canceRecordTimer(); //结束计时器
		
		isFirstWriteData = true;	//恢复初始值
		// The recordTimer of starteRecordTimer ticks immediately, so the first tick already makes
		// the count 1. A recording is only kept when at least one more tick follows, which is
		// roughly more than one second after the first key frame.
		if(recordTotalTime>1){
			showCustomToastProgress("正在保存录像…");
			// Saving runs on a worker thread behind a progress hint with a one-hour delay;
			// ITK_SAVE_MP4_OK then replaces that hint with the saved toast.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Mp4Recorder.stopRecording(mContext, false);
					handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_SAVE_MP4_OK"));
				}
			}).start();
		}else{//录像时间太短
			showCustomToast(MResource.getIdByName(rContext, "string", "itk_video_record_failed"), MResource.getIdByName(rContext, "drawable", "itk_error"));
			// On the short path stopRecording is called with true, on the calling thread.
			Mp4Recorder.stopRecording(mContext, true);
		}
		isRecordingVideo = false;
		recordTotalTime = 0;
	}
	
	/**
	 * 获取视频缩略图
	 * 
	 * @param videoPath
	 * @return
	 */
    private Bitmap getVideoThumbnail(String videoPath) {
    	Bitmap bitmap = null;
    	Bitmap bitmap1 = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
    	
    	// extractThumbnail centre-crops to 96x96, and OPTIONS_RECYCLE_INPUT recycles the bitmap it
    	// was given.
    	bitmap1 = ThumbnailUtils.extractThumbnail(bitmap1, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    	
    	bitmap = bitmap1;
    	
    	videoPath.replace(".mp4", "temp.png");
    	
	    return bitmap;
    }
	
	private Timer recordTimer ;
	/**
	 * Each call makes a new Timer whose first tick runs at once and then every second; the count
	 * is raised on the timer thread and the display is updated through the handler.
	 */
	public void starteRecordTimer(){//开始视频录像计时
		recordTimer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				recordTotalTime ++;
				handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_VIDEO_UPDATE_RECORD_TIME"));
			}
		};
		recordTimer.schedule(tt, 0, 1000);
	}
	
	/**
	 * Touches a view, so it must run on the main thread; closeMp4File calls it from there.
	 */
	public void canceRecordTimer(){
		if(recordTimer!=null){
			recordTimer.cancel();
		}
		video_record_time_txt.setText("00:00:00");
	}

	/**
	 * 更新录像时间
	 */
	public void updateRecordTime(){
		if(isRecordingVideo){
			String totalTime = cal(recordTotalTime);
			video_record_time_txt.setText(totalTime);
			if(record_img.getVisibility() == View.VISIBLE){
				record_img.setVisibility(View.INVISIBLE);
			}else{
				record_img.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Cancels whatever hint is showing; exitApp calls it before finishing.
	 */
	public void destroyToast(){
		if(mOnScreenHint != null){
			mOnScreenHint.cancel();
		}
	}
	
	/**
	 * Each variant cancels the previous hint first, so only one is ever shown, and does nothing
	 * once the activity is finishing; this one stays for 1.5 s.
	 */
	public void showCustomToast(String text) {
		if (!isFinishing()) {
			if (mOnScreenHint != null) mOnScreenHint.cancel();
			mOnScreenHint = OnScreenHint.makeText(mContext,text);
			mOnScreenHint.setDelayed(1500);//1.5s
			mOnScreenHint.mGravity = Gravity.CENTER;
			mOnScreenHint.show();
		}
	}
	public void showCustomToastProgress(String text) {
		if (!isFinishing()) {
			if (mOnScreenHint != null) mOnScreenHint.cancel();
			mOnScreenHint = OnScreenHint.makeProgressText(mContext, text);
			// One hour, so the saving hint stays until the next hint replaces it or destroyToast
			// cancels it.
			mOnScreenHint.setDelayed(3600000);
			mOnScreenHint.mGravity = Gravity.CENTER;
			mOnScreenHint.show();
		}
	}

	public void showCustomToast(int textResId,int iconResId) {
		if (!isFinishing()) {
			if (mOnScreenHint != null) mOnScreenHint.cancel();
			mOnScreenHint = OnScreenHint.makeText(mContext, textResId,iconResId);
			mOnScreenHint.setDelayed(1500);
			mOnScreenHint.mGravity = Gravity.CENTER;
			mOnScreenHint.show();
		}
	}
	public void showCustomToast(String text,int iconResId) {
		if (!isFinishing()) {
			if (mOnScreenHint != null) mOnScreenHint.cancel();
			mOnScreenHint = OnScreenHint.makeText(mContext, text,iconResId);
			mOnScreenHint.setDelayed(1500);
			mOnScreenHint.mGravity = Gravity.CENTER;
			mOnScreenHint.show();
		}
	}
	/**
	 * With unDisappear the hint stays for 30 minutes; otherwise it keeps OnScreenHint's own delay.
	 */
	public void showCustomToast(int textResId,int iconResId,boolean unDisappear) {
		if (!isFinishing()) {
			if (mOnScreenHint != null) mOnScreenHint.cancel();
			mOnScreenHint = OnScreenHint.makeText(mContext, textResId,iconResId);
			mOnScreenHint.mGravity = Gravity.CENTER;
			if(unDisappear){
				mOnScreenHint.setDelayed(1800000);
			}
			mOnScreenHint.show();
		}
	}

	/**
	 * 保存截图
	 * @param bitmap
	 *            截图文件
	 */
	private void saveLastBitmap(String path,Bitmap bitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if(bitmap != null){
				File sf = new File(UtilParam.IMGPATH);
				if (!sf.exists()) {
					sf.mkdirs();
				}
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, so the quality value 90 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
					LogUtil.debug(TAG, "已经保存");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and has no alpha, about half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = mContext.getResources().openRawResource(
				resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	/**
	 * 将秒数转换为时分秒格式
	 */
    public String cal(int second)
    {
        int h=0;
        int d=0;
        int s=0;
        int temp=second%3600;
        if(second>=3600){
	        h=second/3600;
	        if(temp!=0){
	            if(temp>=60){
	                d=temp/60;
	                if(temp%60!=0){
	                    s=temp%60;
	                }
	            }else{
	                s=temp;
	            }
	        }
	    }else{
	        d=second/60;
	            if(second%60!=0){
	                s=second%60;
	            }
	    }
        return ""+(h>=10?h:"0"+h)+":"+(d>=10?d:"0"+d)+":"+(s>=10?s:"0"+s);
   }
	//=============================dialog==========================
	private void inticallDialog(){
		
        // A single non-cancelable dialog, so the back key cannot close it; its layout is set on
        // the window before initTipDialogView looks up the views inside it.
        callDialog = new CustomDialog(mContext, MResource.getIdByName(rContext, "style", "dialog_custom"), MResource.getIdByName(rContext, "layout", "itk_dialog_title_content_button"));
        Window window = callDialog.getWindow();
        window.setContentView(MResource.getIdByName(rContext, "layout", "itk_dialog_title_content_button"));
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        callDialog.setCancelable(false);
        initTipDialogView(window);
	}

	/**
	 * 对话框弹出框
	 */
	private void initTipDialogView(Window window) {
		titleTvDialog = (TextView) window.findViewById(MResource.getIdByName(rContext, "id", "tvTitle"));
		contextTvDialog = (TextView) window.findViewById(MResource.getIdByName(rContext, "id", "tvInfo_1"));
		okBtnDialog = (Button) window.findViewById(MResource.getIdByName(rContext, "id", "btnOK"));
		cancelBtnDialog = (Button) window.findViewById(MResource.getIdByName(rContext, "id", "btnNo"));
		line1 = window.findViewById(MResource.getIdByName(rContext, "id", "btn_line"));
		titleTvDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_tip"));
		okBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_back"));
		cancelBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_cancel"));
		// The cancel button only closes the dialog; exiting is bound to OK by the show methods.
		cancelBtnDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
	}
    /**
     * 退出提示对话框
     */
    private void ashowExitTipPopup(String str){
		// The text is set only when the dialog was closed, so a call while it is open keeps the
		// old text but still rebinds OK.
		if (!callDialog.isShowing()){
			callDialog.show();
			contextTvDialog.setText(str);
		}
		
		okBtnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
				exitActivity();
			}
		});
    }
	
	/** 
	 * 设置网络提示的弹出框
	 * @param str
	 */
	private void showTipPopup(String str){
		// The tip form hides the cancel button and its divider, so OK, which closes the screen, is
		// the only way out.
		cancelBtnDialog.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		okBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_back"));
		contextTvDialog.setText(str);
		// The text is set before this check as well, so a dialog that is already open shows the
		// newest message; nothing is shown once the activity is finishing.
		if (!callDialog.isShowing() && !activity.isFinishing()){
			callDialog.show();
			contextTvDialog.setText(str);
		}
		
		okBtnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
				exitActivity();
			}
		});
	}

	/**
	 * 每秒触发一次播放信息的刷新
	 */
	public class MyTimerTask extends TimerTask {
	        @Override
	        public void run() {
	                // Runs on the Timer thread and only posts a message, so the refresh work
	                // happens on the handler's thread.
	                handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME"));
	        }
	}
	
	private class MovingAverage {// 将最新的数据加到采样数组中，如果数组大于10，那么就将第一个数据移除，获取时返回 sum/count
		public final int windowSize = 10;
        private int count = 0;
        private int sum = 0;
        ArrayList<Integer> samples = new ArrayList<Integer>();// 采样值
        private void addSample(int duration) {  // 向缓冲数组中添加当前值
            // Example with samples 1 to 11: the eleventh push drops the 1, leaving sum 65 over
            // count 10, so the average is 6 after integer division.
            samples.add(duration);
            sum+=duration;
            if(samples.size() > windowSize){
            	// With an int argument, remove chooses the index form and returns the removed
            	// Integer, which is then unboxed and subtracted.
            	sum -= samples.remove(0);//移除多出的数值
            }else{
            	count ++;//未移除之前，获取平均数的分母加1
            }
        }
        private int getAverage(){
        	// With no samples the divisor becomes 1 and the result is 0; once full, count stays at
        	// 10 because it only grows while nothing is being removed.
        	if(count == 0){
        		count = 1;
        	}
            return sum/count;
        }
    }
}
