/*
 * Runs one media session with a remote camera. startConnection reads the link type from a
 * ServerInfoBean on a background thread and tries a LAN, public-address, hole-punched or relay
 * connection; failures post message 12, which retries through the relay. When video info arrives,
 * the message handler loads SPS and PPS into VideoLib, sizes the surface and then starts the
 * decode, render and audio threads plus a periodic control timer. Control commands are string maps
 * encoded by PacketCodec and sent through the shared TransportManager. State is shared through
 * UtilParam statics, fields of the activity and the UserInfoBean singleton, and close() tears all
 * of it down.
 */
package com.solrinor.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.MediaActivity;
import com.solrinor.log.LogUtil;
import com.solrinor.mediaAudio.AudioPipeline;
import com.solrinor.mediaVideo.DecoderThread;
import com.solrinor.mediaVideo.VideoDrawThread;
import com.solrinor.mediaVideo.VideoLib;
import com.solrinor.util.Headers;
import com.solrinor.util.MResource;
import com.solrinor.util.UtilParam;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ControlSocketManager {

	Timer punchTimer;

	private static String TAG = "ControlUDPSocket";

	MediaActivity activity;

	public TransportManager socket;

	UserInfoBean userInfo;

	Headers headers;

	VideoLib videoLib;

	private DecoderThread videoDecodeTask;

	public VideoDrawThread videoRenderer;
	
	private AudioPipeline audioPlayer;

	private Thread openThread;

	/**
	 * Current play state. Every control-timer packet repeats it. It starts as "pause" and only
	 * sendPlayState changes it.
	 */
	private String playCommand;

	public static final int VIDEO_FLAG = 0x51;

	public static final int MSG_VIDEO_INFO = 3;

	public static final int MSG_START_MEDIA_UI = 4;

	/**
	 * Stays null until startControlTimer runs. close() sets it back to null so a later start can
	 * create a new timer.
	 */
	Timer controlTimer;

	public boolean isConnected;

	public Object lock;

	/**
	 * Builds the manager with no socket. Every send method checks socket for null, so sends do
	 * nothing until startConnection has run.
	 */
	public ControlSocketManager(MediaActivity controlActivity) {
		isConnected = false;
		playCommand = "pause";
		lock = new Object();
		activity = controlActivity;
		controlTimer = null;
		socket = null;
		userInfo = UserInfoBean.getInstance();
		headers = Headers.getInstance();
		videoLib = new VideoLib();
	}

	public Handler getHandler() {
		return messageHandler;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this manager, and every branch below runs on that thread.
	 */
	@SuppressWarnings("static-access")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The audio-init code is looked up at run time through MResource, so it is compared by
			// value before the fixed codes.
			if (msg.what == MResource.getIdByName(activity, "id", "ITK_INIT_MEIDA_AUDIO")) {
				if (audioPlayer != null)
					audioPlayer.startRecord();
			} else if (msg.what == MSG_VIDEO_INFO) {
				LogUtil.debug(TAG, "收到视频信息，正在努力加载视频……");

				activity.progress = 95;
				activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_LOADING_DATA"));

				@SuppressWarnings("static-access")
				Bundle bundle = msg.getData();
				String pps = bundle.getString("pps");
				String sps = bundle.getString("sps");
				int width = bundle.getInt("width");
				int height = bundle.getInt("height");
				int timeGap = bundle.getInt("timeGap");

				// decodeOutput below is width*height*2 bytes. The long cast keeps the product from
				// wrapping before the check. For example, 1920x1080 needs 4,147,200 bytes and
				// passes.
				if (width <= 0 || height <= 0 || (long) width * height * 2 > Integer.MAX_VALUE) {
					LogUtil.info(TAG, "视频尺寸无效: width=" + width + ",height=" + height);
					return;
				}
				
				String audioType = bundle.getString("audioType");
				int audioSample = bundle.getInt("audioSample");
				int audioChannel = bundle.getInt("audioChannel");
				
				
				LogUtil.info(TAG, "VINE->" + audioType);
				LogUtil.info(TAG, "VINE->" + audioSample);
				LogUtil.info(TAG, "VINE->" + audioChannel);
				
				// Anything other than exactly "aac", including null, takes the FLAG_AUDIO flag.
				if("aac".equals(audioType))
				{
					UtilParam.AUDIO_FLAG = UtilParam.FLAG_AUDIO_AAC;
				}
				else
				{
					UtilParam.AUDIO_FLAG = UtilParam.FLAG_AUDIO;
				}
				UtilParam.audioSampleRateInHz = audioSample;
				// A channel count of 1 maps to config 3. Any other value maps to 2, including 0
				// when the key is missing, because Bundle.getInt defaults to 0.
				if(audioChannel == 1)
				{
					UtilParam.audioChannelConfig = 3;
				}
				else
				{
					UtilParam.audioChannelConfig = 2;
				}
				
				
				// Bundle.getBoolean defaults to false, so a bundle without this key is treated as
				// live video.
				boolean video_playback = bundle.getBoolean("video-playback");
				LogUtil.debug(TAG, "video_playback-->" + video_playback);
				activity.vedio_width = width;
				activity.vedio_height = height;

				// In playback mode the gap also goes to the activity as arg1 of its
				// ITK_BACKVIDEO_TIME message.
				if (video_playback) {
					activity.video_playback = video_playback;
					int playbackGap = bundle.getInt("playbackGap");
					activity.playVideoInitTime = bundle
							.getString("playback-initTime");
					activity.playbackGap = playbackGap;
					Message mes = activity.getHandler().obtainMessage();
					mes.arg1 = playbackGap;
					mes.what = MResource.getIdByName(activity, "id", "ITK_BACKVIDEO_TIME");
					activity.getHandler().sendMessage(mes);
				}

				// Must run after vedio_width and vedio_height are set above, because it scales
				// from those fields.
				updateScreenScale();

				videoLib.InitDecoder(activity.vedio_width, activity.vedio_height);

				// Holds a 4-byte start code followed by one parameter set. The length checks below
				// keep each set within the remaining 15356 bytes.
				byte[] nalBuf = new byte[15360];

				// With only the last byte set, head is the Annex B start code 00 00 00 01 placed
				// in front of each NAL unit.
				byte[] head = new byte[4];
				head[3] = 1;

				int y_range = activity.vedio_width*activity.vedio_height;

				byte[] decodeOutput = new byte[y_range * 2];

				System.arraycopy(head, 0, nalBuf, 0, head.length);
				byte[] sps_data = Base64.decode(sps, Base64.NO_WRAP);

				int spsLength = sps_data.length;
				if (spsLength > nalBuf.length - head.length) {
					LogUtil.info(TAG, "sps长度无效: " + spsLength);
					return;
				}
				System.arraycopy(sps_data, 0, nalBuf, head.length, spsLength);

				// SPS goes to the decoder before PPS, and both go before any frame thread starts
				// at MSG_START_MEDIA_UI.
				videoLib.DecoderNal(nalBuf, head.length + spsLength, decodeOutput);
				// head and the parameter set are saved as separate chunks, so the saved stream has
				// a start code before both SPS and PPS.
				activity.saveData(head);
				activity.saveData(sps_data);

				byte[] pps_data = Base64.decode(pps, Base64.NO_WRAP);
				int ppsLength = pps_data.length;
				if (ppsLength > nalBuf.length - head.length) {
					LogUtil.info(TAG, "pps长度无效: " + ppsLength);
					return;
				}
				System.arraycopy(head, 0, nalBuf, 0, head.length);
				System.arraycopy(pps_data, 0, nalBuf, head.length, ppsLength);
				videoLib.DecoderNal(nalBuf, head.length + ppsLength, decodeOutput);
				activity.saveData(head);
				activity.saveData(pps_data);

				// 设置更新用户信息
				byte[] ppsByte = new byte[ppsLength];
				byte[] spsByte = new byte[spsLength];
				System.arraycopy(pps_data, 0, ppsByte, 0, ppsLength);
				System.arraycopy(sps_data, 0, spsByte, 0, spsLength);
				// Converts the frame interval in ms into frames per second. timeGap 40 gives 25,
				// and 33 gives 30.3, which rounds to 30. A timeGap of 0 gives Infinity, which
				// Math.round turns into Integer.MAX_VALUE.
				int frame = Math.round((float) 1000 / timeGap);
				userInfo.setFrame(frame);
				userInfo.setPps(ppsByte);
				userInfo.setSps(spsByte);
				userInfo.setVideoWidth(width);
				userInfo.setVideoHeight(height);

				// The decode and render threads start only after the parameter sets are loaded.
				messageHandler.sendEmptyMessage(MSG_START_MEDIA_UI);
			} else if (msg.what == MSG_START_MEDIA_UI) {

				LogUtil.debug(TAG, "启动多媒体界面！！！");

				// Does nothing if a control timer already exists.
				startControlTimer();

				videoDecodeTask = new DecoderThread(activity, videoLib, activity.vedio_width, activity.vedio_height);
				videoDecodeTask.start();

				videoRenderer = new VideoDrawThread(activity, activity.vedio_width, activity.vedio_height);
				videoRenderer.startDrawing();
				
				// Takes the renderer created just above, so it has to be built after
				// videoRenderer.
				audioPlayer = new AudioPipeline(socket, videoRenderer);
				audioPlayer.startPlay();
			} else if (msg.what == 12) {
				LogUtil.debug(TAG, "直连或者打洞连接超时,连接中转服务器！！！");

				// Because this flag is set to true first, the ternary below always picks the relay
				// TCP port.
				UtilParam.USE_TCP_UDP = true;
				UtilParam.Aim_ip = UserInfoBean.getInstance().getZZ_server_ip();
				UtilParam.Aim_port = UtilParam.USE_TCP_UDP ? UserInfoBean.getInstance().getZZ_server_tcp_port() : UserInfoBean.getInstance().getZZ_server_udp_port();
				UtilParam.Media_Link_Type = UtilParam.Transfer;
				LogUtil.info(TAG, "连接超时,连接中转服务器!!!ip = " + UtilParam.Aim_ip + ",端口==" + UtilParam.Aim_port);
				Thread zzThread = new Thread() {
					public void run() {
						// startTransfer runs on its own thread so that its 5000 ms wait does not
						// block this handler. Failure posts 13 and success posts 14.
						if (!socket.startTransfer(messageHandler, 5000)) {
							messageHandler.sendEmptyMessage(13);
						} else {
							LogUtil.debug(TAG, "连接中转服务器成功，请求视频信息……");
							messageHandler.sendEmptyMessage(14);
						}
					}
				};
				zzThread.start();

			} else if (msg.what == 14) {
				// Message 14 only advances the progress display to 85.
				activity.progress = 85;
				activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_CONNECT_CAMERA"));
			}

			else if (msg.what == 104) {
				LogUtil.debug(TAG, "网络穿透开始,启动server等待连接!!!");
				try {
					// Runs on the handler thread. Any exception is printed and dropped.
					socket.udtTransport.acceptPeer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 15) {
				LogUtil.debug(TAG, "网络穿透成功!!!");
				// Cancelling here stops the punch timeout task, so it never sends 12.
				punchTimer.purge();
				punchTimer.cancel();
			} else if (msg.what == 13){
				LogUtil.debug(TAG, "连接超时！");
				// Only the control timer's exception path sends arg1 -10, and that ends the
				// session. Other 13 messages, such as a receive timeout or a failed relay, are
				// only logged.
				if (msg.arg1 == -10) {
					LogUtil.info(TAG, "异常超时了！！！！！！！");
					close();
				}
			}
			else if(msg.what == 105)
			{
				LogUtil.verbose(TAG, "取消链接超时对话框！！");
				// The control timer sends 105 on every tick where no receive timeout was reported.
				activity.dismissFailDialog();
			}
		};
	};

	@SuppressWarnings({ "static-access", "null" })
	public void startControlTimer() {
		if (null == controlTimer) {
			controlTimer = new Timer();
			
			controlTimer.schedule(new TimerTask() {
				// The counter belongs to the task and goes up after each send. The first packet
				// carries 0, and its log line already shows 1.
				int controlNumber = 0;
				
				public void run() {
					try {
						if (socket != null) {
							HashMap<String, String> myData = new HashMap<String, String>();
							myData.put("type", "control");
							myData.put("cmd", playCommand);
							myData.put("umac", userInfo.getUMac());
							myData.put("control_number", "" + controlNumber);
							
							if(socket != null)
								socket.sendData(PacketCodec.encodePacket(myData));
							controlNumber++;
							// Checked only after the send, so every tick sends a packet before
							// reporting.
							boolean isTimeout = socket.isReceiveTimeout();
							LogUtil.debug(TAG, "isTimeout=====" + isTimeout);
							if (isTimeout) {
								messageHandler.sendEmptyMessage(13);
							}
							else
							{
								messageHandler.sendEmptyMessage(105);
							}
							
							LogUtil.debug(TAG, "发送控制信息了！！！！！！！！！！目标ip==" + UtilParam.Aim_ip + ",目标prot==" 
										+ UtilParam.Aim_port + ",control_number=" + controlNumber);
						}
						LogUtil.debug(TAG, "发送控制信息了！！！");
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.info(TAG, "control_timer异常了！！！！");
						Message msg = messageHandler.obtainMessage();
						msg.what = 13;
						msg.arg1 = -10;
						messageHandler.sendMessage(msg);
					}
				}
			}, 300, 5000);
		}

	}

	/**
	 * The point is sent as a decimal string under "point" with cmd "jump". Does nothing while
	 * socket is null.
	 */
	public void sendJumpPoint(int Point) {
		if(socket != null)
		{
			HashMap<String, String> myJump = new HashMap<String, String>();
			myJump.put("type", "control");
			myJump.put("umac", userInfo.getUMac());
			myJump.put("point", "" + Point);
			myJump.put("cmd", "jump");
			if(socket != null)
				socket.sendData(PacketCodec.encodePacket(myJump));
		}
	}

	/**
	 * Sends on the caller's thread, unlike sendPlayState and changeDirection.
	 */
	public void sendCommand(String cmd) {
		if(socket != null)
		{
			HashMap<String, String> command = new HashMap<String, String>();
			command.put("type", "control");
			command.put("umac", userInfo.getUMac());
			command.put("cmd", cmd);
			socket.sendData(PacketCodec.encodePacket(command));
		}
	}
	
	/**
	 * Same packet as sendCommand plus a "bitRate" entry, whose string is passed through unchanged.
	 */
	public void sendCommandWithBitRate(String cmd, String BitRate) {
		if(socket != null)
		{
			HashMap<String, String> command = new HashMap<String, String>();
			command.put("type", "control");
			command.put("umac", userInfo.getUMac());
			command.put("bitRate", BitRate);
			command.put("cmd", cmd);
			socket.sendData(PacketCodec.encodePacket(command));
		}
	}
	

	
	

	/**
	 * Recomputes the surface size from the activity's current screen size, then asks the renderer,
	 * if it exists, to lay out again.
	 */
	public void refreshSurface() {
		updateScreenScale();
		if(videoRenderer != null)
			videoRenderer.refreshLayout();
	}

	/**
	 * Timers are stopped first so that no control packet or punch-timeout relay switch fires
	 * during teardown. Exceptions from closeVideo are swallowed so that the thread interrupt and
	 * message removal still run. Removing queued messages keeps a late message from starting
	 * threads again.
	 */
	public void close() {
		LogUtil.verbose(TAG,
				"调用了ControlUDPSocket关闭方法========================================");
		
		LogUtil.debug(TAG, "开始关闭->control_timer");
		if (controlTimer != null) {
			controlTimer.cancel();
			controlTimer.purge();
			controlTimer = null;
		}
		LogUtil.debug(TAG, "关闭完成->control_timer");
		// punchTimer is cancelled but not reset. A later schedule on it throws
		// IllegalStateException, which punchThrough catches.
		if (punchTimer != null) {
			punchTimer.cancel();
			punchTimer.purge();
		}

		LogUtil.debug(TAG, "开始关闭->closeVedio");
		try {
			closeVideo();
		} catch (Exception e) {
		}
		LogUtil.debug(TAG, "关闭完成->closeVedio");

		if (openThread != null) {
			openThread.interrupt();
			openThread = null;
		}
		
		messageHandler.removeMessages(MResource.getIdByName(activity, "id", "ITK_INIT_MEIDA_AUDIO"));
		messageHandler.removeMessages(MSG_VIDEO_INFO);
		messageHandler.removeMessages(MSG_START_MEDIA_UI);
		messageHandler.removeMessages(12);
		messageHandler.removeMessages(14);
		messageHandler.removeMessages(104);
		messageHandler.removeMessages(15);
		messageHandler.removeMessages(13);
	}

	/**
	 * The close command goes out before socket.close so it can still be sent. The decoder thread
	 * is told to shut down before UninitDecoder releases the VideoLib it decodes with.
	 */
	private void closeVideo() {
		LogUtil.verbose(TAG, "调用了ControlUDPSocket的closeVedio方法========================================");
		
		HashMap<String, String> myData = new HashMap<String, String>();
		myData.put("type", "control");
		myData.put("umac", userInfo.getUMac());
		myData.put("cmd", "close");

		if(socket != null)
			socket.sendData(PacketCodec.encodePacket(myData));
		LogUtil.verbose(TAG, "视频发送关闭信息！");

		if (socket != null)
			socket.close();
		if (videoDecodeTask != null)
			videoDecodeTask.shutdown();
		if (videoRenderer != null)
			videoRenderer.stopDrawing();
		
		if(audioPlayer != null)
			audioPlayer.stop();
		videoLib.UninitDecoder();
	}

	public void pauseVideo() {
		if(videoRenderer != null)
			videoRenderer.pauseRender();
	}

	public void resumeVideo() {
		if(videoRenderer != null)
			videoRenderer.resumeRender();
	}

	@SuppressWarnings("static-access")
	public void sendPlayState(final String state) {
		Thread sender = new Thread() {
			public void run() {
				try {

					playCommand = state;
					HashMap<String, String> myData = new HashMap<String, String>();
					myData.put("type", "control");
					myData.put("cmd", state);
					myData.put("umac", userInfo.getUMac());
					
					if(socket != null)
						socket.sendData(PacketCodec.encodePacket(myData));

					LogUtil.verbose(TAG, "音频发送关闭信息！");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		sender.start();

		// 最多等待发送线程10毫秒
		try {
			sender.join(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends the same packet shape as sendPlayState but leaves playCommand unchanged and does not
	 * wait for the sender thread.
	 */
	public void changeDirection(final String state){
		
		LogUtil.verbose(TAG, "changeDirection=============================");
		Thread sender = new Thread() {
			public void run() {
				try {

					HashMap<String, String> myData = new HashMap<String, String>();
					myData.put("type", "control");
					myData.put("cmd", state);
					myData.put("umac", userInfo.getUMac());
					
					if(socket != null)
						socket.sendData(PacketCodec.encodePacket(myData));

					LogUtil.verbose(TAG, "音频发送关闭信息！");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		sender.start();
	}
	
	
	/**
	 * Requires videoRenderer, which exists only after MSG_START_MEDIA_UI has been handled.
	 */
	public void scrollContent(int x, int y) {
		videoRenderer.scrollContent(x, y);
	}

	/**
	 * Fits the video to the screen width if the scaled height fits, and otherwise to the screen
	 * height. For example, 1280x720 on a 1080x1920 screen gives a height of 720*1080/1280 = 607,
	 * which is under 1920, so the surface is 1080x607. 640x480 on 1920x1080 gives 1440, which is
	 * not under 1080, so the width becomes 640*1080/480 = 1440 and the surface is 1440x1080.
	 */
	private void updateScreenScale() {
		int value = (int)((float)activity.vedio_height * ((float)activity.screenWidth*1.0f/(float)activity.vedio_width));
		
		if(value < activity.screenHeight)
		{
			activity.Surface_width = activity.screenWidth;
			activity.Surface_height = value;
			activity.y_scale = 1.0f;
			activity.x_scale = 1.0f;
			LogUtil.debug(TAG, "宽度适应屏幕！ x_scale==" + activity.x_scale + ",y_scale = " + activity.y_scale);
		}
		else
		{		
			activity.Surface_width = (int) ((float)activity.vedio_width * ((float)activity.screenHeight*1.0f/(float)activity.vedio_height));
			activity.Surface_height = activity.screenHeight;
			activity.y_scale = 1.0f;
			activity.y_scale = 1.0f;
			LogUtil.debug(TAG, "高度适应屏幕！ x_scale==" + activity.x_scale + ",y_scale = " + activity.y_scale);
		}
		
		LogUtil.debug(TAG, "视频宽===" + activity.vedio_width + ",视频高==" + activity.vedio_height);
		LogUtil.debug(TAG, "放缩后宽===" + activity.Surface_width + ",放缩后高==" + activity.Surface_height);
	}

	/**
	 * Each call replaces socket with a new TransportManager. The connection attempt runs on
	 * openThread because startTransfer blocks for up to its timeout.
	 */
	public void startConnection(final ServerInfoBean serverBean,
			final boolean isTCP) {
		LogUtil.verbose(TAG,
				"调用了ControlUDPSocket的openAudio方法========================================");
		socket = new TransportManager(activity);

		// A new punchTimer is created per connection. punchThrough and message 15 use it, and
		// close() cancels it.
		punchTimer = new Timer();
		
		openThread = new Thread() {
			public void run() {
				// The link type is recorded before connecting. Message 12 later overwrites it with
				// Transfer.
				int status = serverBean.getDowhat();
				UtilParam.Media_Link_Type = status;
				activity.progress = 30;
				// Dowhat values other than the five connection types (OffLine to Transfer) start no
				// connection and only reach the log below.
				switch (status) {
				case UtilParam.OffLine:
					// 主机不在线
					activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_NOT_ONLINE"));
					break;
				case UtilParam.Inner:
					// 连接内网直连
					activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_CONNECT_NWZL"));

					connectLan(serverBean, isTCP);
					break;
				case UtilParam.Mapping:
					// 连接外网直连
					activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_CONNECT_DKYS"));
					connectOuter(serverBean, isTCP);
					break;
				case UtilParam.Nat_Penetrate:
					// 打洞连接
					activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_CONNECT_DD"));
					punchThrough(serverBean);
					break;
				case UtilParam.Transfer:
					// 中转服务器连接
					activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_CONNECT_ZZ"));
					connectRelay(serverBean, isTCP);
					LogUtil.info("CC", "中转");
					break;
				}
				
				LogUtil.debug(TAG, "连接的IP=" + UtilParam.Aim_ip + ",连接的端口号=" + UtilParam.Aim_port + 
						",UDP还是TCP=" + (UtilParam.USE_TCP_UDP ? "TCP" : "UDP"));
			}
		};

		openThread.start();
	}

	/**
	 * Uses a 2500 ms timeout against the device's LAN address. On failure it tries hole punching
	 * if DevConholeser is "1", and otherwise posts 12 to switch to the relay. Success posts
	 * nothing here.
	 */
	private void connectLan(ServerInfoBean serverBean, boolean isTCP) {
		// 连接内网视频
		UtilParam.Aim_ip = serverBean.getDevInner();// socket的目标IP
		LogUtil.debug(TAG, "ConfigInfo.Aim_ip==" + UtilParam.Aim_ip);
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP)
			UtilParam.Aim_port = serverBean.getDevPortTcp();
		else
			UtilParam.Aim_port = serverBean.getDevPortUdp();
		if (!socket.startTransfer(messageHandler, 2500)) {
			if ("1".equals(serverBean.getDevConholeser())) {
				punchThrough(serverBean);
			} else {
				messageHandler.sendEmptyMessage(12);
				LogUtil.debug(TAG, "内网连接失败，开始连接中转服务");
			}

		}
	}

	/**
	 * On failure it posts 12, unless the public address equals the relay server IP, in which case
	 * nothing is posted.
	 */
	private void connectOuter(ServerInfoBean serverBean, boolean isTCP) {
		// 连接外网视频
		UtilParam.Aim_ip = serverBean.getDevOuter();// socket的目标IP
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP)
			UtilParam.Aim_port = serverBean.getDevPortTcp();
		else
			UtilParam.Aim_port = serverBean.getDevPortUdp();
		if (!socket.startTransfer(messageHandler, 5000)
				&& !UtilParam.Aim_ip.equals(UserInfoBean.getInstance()
						.getZZ_server_ip())) {
			messageHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * Forces UDP and starts the transport without checking the result, then sends a punch request
	 * with the user's UMac to the penetrate IP and port. Success is expected as message 15.
	 */
	private void punchThrough(ServerInfoBean serverBean) {
		// 打洞连接
		UtilParam.USE_TCP_UDP = false;
		socket.startTransfer(messageHandler, 5000);
		socket.sendPunchHole(userInfo.getUMac(),
				serverBean.getPenetrateIP(), serverBean.getPenetratePort());
		// Unless message 15 or close() cancels it first, this fires once after 5000 ms and sends 12
		// to switch to the relay.
		try {
			punchTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					LogUtil.debug(TAG, "打洞超时！！！！！！！，准备连接中转服务器！");
					messageHandler.sendEmptyMessage(12);
					// Cancels both the task and the timer, so the timer thread ends after this
					// single run.
					cancel();
					punchTimer.cancel();
				}
			}, 5000);
		} catch (IllegalStateException e) {
			// close() already cancelled punchTimer, so no relay fallback is due.
			LogUtil.debug(TAG, e.toString());
		}
	}

	/**
	 * On failure it posts 13 with arg1 0. The handler only logs that, so no further fallback
	 * follows.
	 */
	public void connectRelay(ServerInfoBean serverBean, boolean isTCP) {
		// 中转服务器连接
		UtilParam.Aim_ip = serverBean.getTranIP();
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP)
			UtilParam.Aim_port = serverBean.getTranPortTcp();
		else
			UtilParam.Aim_port = serverBean.getTranPortUdp();
		if (!socket.startTransfer(messageHandler, 5000)) {
			messageHandler.sendEmptyMessage(13);
		}
	}

	/**
	 * Builds comma-prefixed, lowercase, unpadded hex. For example, bytes 0x0A and 0xFF give
	 * ",a,ff". Indices of 1500 or more are skipped, and an end past the buffer length throws.
	 */
	public static String toHexString(byte buffer[], int start, int end) {
		String str = "";
		for (int i = start; i < end; i++) {
			if (i < 1500) {
				int value = buffer[i] & 0xFF;
				str += "," + Integer.toHexString(value);
			}
		}
		return str;
	}
}
