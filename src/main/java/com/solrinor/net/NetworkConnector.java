/*
 * Opens a media link for one alarm id to a device over one of four routes chosen by the server
 * bean: LAN direct, mapped outer address, UDP hole punching or a relay server. Each route writes
 * the target into the global UtilParam fields (Aim_ip, Aim_port, USE_TCP_UDP) before calling
 * tunnelSocket.startTransfer. Failures fall back through messageHandler: message 12 switches to
 * the relay, and message 13 tells the caller the attempt failed. Some results are passed on to
 * callbackHandler. close() cancels the punch timer, drops any queued fallback and stops the
 * socket.
 */
package com.solrinor.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.util.UtilParam;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkConnector {
	private final String logTag = NetworkConnector.class.getSimpleName();
	// 数据成员
	private Context context = null;
	private Handler callbackHandler = null;
	private String alarmId = null;
	// 应用成员
	UserInfoBean userInfo = UserInfoBean.getInstance();
	// 通信成员
	AlarmVideoDownloader tunnelSocket = null;
	// 计时成员
	Timer timeoutTimer;

	// 机制代码-网络穿透/直连/中转连接
	// 2:直连 3:直连 4:网络穿透 5:中转服务器连接

	public NetworkConnector(Handler handler, String alarmId, Context context) {
		callbackHandler = handler;
		this.alarmId = alarmId;
		this.context = context;
	}

	/**
	 * 打开音频连接
	 * 
	 * @param serverBean
	 *            The server bean.
	 * @param isTCP
	 *            The is tcp.
	 */
	public void openConnection(final ServerInfoBean serverBean,
			final boolean isTCP) {
		LogUtil.verbose(
				logTag,
				"调用了ControlUDPSocket的openAudio方法========================================");
		// A new downloader is made on every call, replacing any earlier one, before the thread
		// starts so the route methods and messageHandler all use this instance.
		tunnelSocket = new AlarmVideoDownloader(context);
		// Connection attempts run on a fresh thread, so the caller's thread does not run them.
		new Thread() {
			@Override
			public void run() {
				// dowhat picks the route and is also stored as the link type. An unmatched value
				// makes no connection and only logs the current globals.
				int connectService = serverBean.getDowhat();
				UtilParam.Media_Link_Type = connectService;
				switch (connectService) {
				case UtilParam.Inner: // 直连内网
					connectDirect(serverBean, isTCP);
					break;
				case UtilParam.Mapping: // 直连外网
					connectOuterIp(serverBean, isTCP);
					break;
				case UtilParam.Nat_Penetrate: // 网络穿透
					punchThrough(serverBean);
					break;
				case UtilParam.Transfer: // 中转服务器连接
					connectTransit(serverBean, isTCP);
					break;
				default:
					break;
				}
				LogUtil.debug(logTag, "连接的IP=" + UtilParam.Aim_ip + ",连接的端口号="
						+ UtilParam.Aim_port + ",UDP还是TCP="
						+ (UtilParam.USE_TCP_UDP ? "TCP" : "UDP"));
			}
		}.start();
	}

	private void connectDirect(final ServerInfoBean serverBean,
			final boolean isTCP) {
		UtilParam.Aim_ip = serverBean.getDevInner();
		LogUtil.debug(logTag, "ConfigInfo.Aim_ip==" + UtilParam.Aim_ip);
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP) {
			UtilParam.Aim_port = serverBean.getDevPortTcp();
		} else {
			UtilParam.Aim_port = serverBean.getDevPortUdp();
		}
		// The LAN attempt uses a 2500 timeout, half the 5000 used by the other routes.
		boolean reValue = tunnelSocket.startTransfer(messageHandler, alarmId,
				2500);
		if (!reValue) {
			// 判断是否是摄像头是否支持打洞机制
			if ("1".equals(serverBean.getDevConholeser())) {
				punchThrough(serverBean);
			} else {
				messageHandler.sendEmptyMessage(12);
			}
		}
	}

	private void connectOuterIp(final ServerInfoBean serverBean,
			final boolean isTCP) {
		UtilParam.Aim_ip = serverBean.getDevOuter();
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP) {
			UtilParam.Aim_port = serverBean.getDevPortTcp();
		} else {
			UtilParam.Aim_port = serverBean.getDevPortUdp();
		}
		boolean reValue = tunnelSocket.startTransfer(messageHandler, alarmId,
				5000);
		// Relay fallback is sent only when the outer address differs from the relay server's IP,
		// so a failure against that same host ends here without a message.
		if (!reValue) {
			if (!UtilParam.Aim_ip.equals(UserInfoBean.getInstance()
					.getZZ_server_ip())) {
				messageHandler.sendEmptyMessage(12);
			}
		}
	}

	private void punchThrough(final ServerInfoBean serverBean) {
		// 打洞信令全是UDP穿透
		UtilParam.USE_TCP_UDP = false;
		// The transfer is started first with USE_TCP_UDP set false, then the punch request is
		// sent.
		tunnelSocket.startTransfer(messageHandler, alarmId, 5000);
		tunnelSocket.sendPunchHole(userInfo.getUMac(),
				serverBean.getPenetrateIP(), serverBean.getPenetratePort());
		// After 5000 ms, message 12 switches to the relay unless message 15 or close() cancels this
		// timer first.
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogUtil.debug(logTag, "打洞超时！！！！！！！，准备连接中转服务器！");
				messageHandler.sendEmptyMessage(12);
				cancel();
				// Cancelling the Timer itself ends its thread once this one-shot timeout has
				// fired.
				timeoutTimer.cancel();

			}
		}, 5000);
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * NetworkConnector must be built on a Looper thread, and handleMessage runs there.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 104:// 网络穿透开始,启动服务端等待连接
				LogUtil.debug(logTag, "网络穿透开始,启动server等待连接!!!");
				try {
					tunnelSocket.udtChannel.acceptPeer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 15:// 连接成功
				LogUtil.debug(logTag, "网络穿透成功!!!");
				// timeoutTimer is set only in punchThrough, so this case relies on a punch having
				// been started.
				timeoutTimer.purge();
				timeoutTimer.cancel();
				break;

			case 12:// 连接中转服务器
				LogUtil.debug(logTag, "直连或者打洞连接超时,连接中转服务器！！！");
				// The relay fallback always uses TCP, so Aim_port takes the relay server's TCP
				// port.
				UtilParam.USE_TCP_UDP = true;
				UtilParam.Aim_ip = UserInfoBean.getInstance().getZZ_server_ip();
				if (UtilParam.USE_TCP_UDP) {
					UtilParam.Aim_port = UserInfoBean.getInstance()
							.getZZ_server_tcp_port();
				} else {
					UtilParam.Aim_port = UserInfoBean.getInstance()
							.getZZ_server_udp_port();
				}
				// Records the fallback as the Transfer (relay) type, replacing the dowhat value
				// set in openConnection.
				UtilParam.Media_Link_Type = UtilParam.Transfer;
				String Proxy_port = UserInfoBean.getInstance()
						.getZZ_server_tcp_port()
						+ "";
				LogUtil.info(logTag, Proxy_port + UtilParam.USE_TCP_UDP
						+ "连接超时,连接中转服务器!!!ip = " + UtilParam.Aim_ip + ",端口=="
						+ UtilParam.Aim_port);
				// Retrying on a new thread keeps the Handler's thread free while startTransfer
				// runs.
				new Thread() {
					@Override
					public void run() {
						boolean isSucess = tunnelSocket.startTransfer(
								messageHandler, alarmId, 5000);
						if (!isSucess) {
							callbackHandler.sendEmptyMessage(13);
							LogUtil.info(logTag, "中转链接超时");
						}
					}
				}.start();

				break;

			case 13:
				LogUtil.debug(logTag, "连接超时！");
				callbackHandler.sendEmptyMessage(13);
				break;
			// Forwards arg1 and obj unchanged under the same code. Case 107 does the same with
			// arg2.
			case 106:
				Message mess = callbackHandler.obtainMessage();
				mess.what = 106;
				mess.arg1 = msg.arg1;
				mess.obj = msg.obj;
				callbackHandler.sendMessage(mess);
				break;
			case 107:
				Message me = callbackHandler.obtainMessage();
				me.what = 107;
				me.arg2 = msg.arg2;
				me.obj = msg.obj;
				callbackHandler.sendMessage(me);
				break;
			}

		};
	};

	/**
	 * Unlike the other routes, a failed relay attempt has no further fallback and reports 13
	 * directly.
	 */
	public void connectTransit(final ServerInfoBean serverBean,
			final boolean isTCP) {
		UtilParam.Aim_ip = serverBean.getTranIP();
		// 连接中转 TCP /UDP
		UtilParam.USE_TCP_UDP = isTCP;
		if (UtilParam.USE_TCP_UDP) {
			UtilParam.Aim_port = serverBean.getTranPortTcp();
		} else {
			UtilParam.Aim_port = serverBean.getTranPortUdp();
		}
		boolean reValue = tunnelSocket.startTransfer(messageHandler, alarmId,
				5000);
		if (!reValue) {
			callbackHandler.sendEmptyMessage(13);
		}
	}

	/**
	 * Null checks cover a close before openConnection or before any punch. Removing queued 12
	 * messages stops a pending relay retry from starting after close.
	 */
	public void close() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		messageHandler.removeMessages(12);
		if (tunnelSocket != null) {
			tunnelSocket.stop();
		}
	}
}
