/*
 * Connects this client to a media relay over TCP or UDT, chosen by UtilParam.USE_TCP_UDP, and
 * turns the incoming byte stream into video and audio packets for VideoFrameQueue and
 * AudioPacketQueue. startTransfer closes any earlier transport, then builds either TcpTransport,
 * which connects and starts receiving at once, or UdtTransport, which waits for acceptPeer. Each
 * receiver thread reads a type byte, then a fixed header with the body length at offset 1, then
 * the body. A JSON connect reply posts MSG_VIDEO_INFO to the Handler and sends startup. Both
 * transports share handler, firstFrame, lastReceiveTime and the outer udtManager field.
 */
package com.solrinor.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.MediaActivity;
import com.solrinor.log.LogUtil;
import com.solrinor.mediaAudio.AudioPacketQueue;
import com.solrinor.mediaVideo.VideoFrameQueue;
import com.solrinor.network.udt.UdtNatPenetrator;
import com.solrinor.network.udt.UdtPacket;
import com.solrinor.network.udt.UdtPacketCodec;
import com.solrinor.network.udt.UdtSocket;
import com.solrinor.util.HeadParses;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.UtilParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * tcp和udt传输工具类，可以分别进行初始化类，发送和接收线程操作类，
 * 和关闭相应tcp和udt协议，用tcpTransport和udtTransport去得是非空
 * 判断出是用哪种链接模式
 */

public class TransportManager {
	private static String TAG = TransportManager.class.getSimpleName();
	/**
	 * Set by startTransfer and read by both receiver threads and by the UdtTransport constructor,
	 * so it must be assigned before a transport is built.
	 */
	private Handler handler;
	/**
	 * Milliseconds since the epoch. Only video and interactive packets refresh it; audio packets
	 * do not, so a stream carrying only audio still counts as timed out.
	 */
	private long lastReceiveTime;
	TcpTransport tcpTransport;
	UdtTransport udtTransport;
	UdtNatPenetrator udtManager;
	/**
	 * Gates video until a packet whose flag bit and fragment index are both zero arrives. Startup
	 * does not set it back to true, so the gate applies once for each TransportManager.
	 */
	boolean firstFrame = true;
	UserInfoBean userInfo = UserInfoBean.getInstance();
	public MediaActivity activity;
	/**
	 * Incremented only by TcpTransport.readFully; bytes read in UDT mode are not counted. It is
	 * written from the receiver thread without synchronization.
	 */
	public int receivedBytes;

	public TransportManager(MediaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called from the receiver threads whenever a video or interactive packet header arrives.
	 */
	public void refreshReceiveTime() {
		lastReceiveTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds elapsed since the last refresh, compared with
	 * UtilParam.Media_Link_Timeout_time. An elapsed time exactly equal to the limit is not yet a
	 * timeout, because the test is strictly greater.
	 */
	public boolean isReceiveTimeout() {
		return System.currentTimeMillis() - lastReceiveTime > UtilParam.Media_Link_Timeout_time;
	}

	/**
	 * timeOut_period is the TCP connect timeout in milliseconds and is ignored in UDT mode. In TCP
	 * mode the call blocks for the whole connect attempt.
	 */
	public boolean startTransfer(Handler handler, int timeOut_period) {

		LogUtil.info(TAG, "\u521d\u59cb\u5316\u4f20\u8f93\u5de5\u5177\uff01\uff01\uff01");

		// Resets the timer before anything else, so isReceiveTimeout does not report a stale
		// timeout from an earlier session while the new link is being set up.
		lastReceiveTime = System.currentTimeMillis();
		// The handler has to be in place before close and before the transport constructors,
		// because the receiver started inside TcpTransport.connect and the penetrator built in
		// UdtTransport both take this field.
		this.handler = handler;
		// Tears down whichever transport an earlier call created. The fields are not cleared, so
		// the old object stays referenced until it is replaced below.
		close();
		// Socket连接工具
		if (UtilParam.USE_TCP_UDP) {
			LogUtil.info(TAG, "\u91c7\u7528TCP\u4f20\u8f93\uff01");
			// Connects, starts the receiver and sends the connect request, all inside the
			// constructor.
			tcpTransport = new TcpTransport(timeOut_period);
			// A null socket means connect threw and the constructor cleaned up after it.
			if (tcpTransport.socket == null || tcpTransport.socket.isClosed()) {
				return false;
			}
		} else {
			LogUtil.info(TAG, "\u91c7\u7528\u4f20\u8f93\uff01");
			// The constructor also replaces the outer udtManager, which sendPunchHole and close
			// rely on later.
			udtTransport = new UdtTransport(this);
		}

		// In UDT mode, true only means the socket objects were created. The peer connection is
		// made later in acceptPeer.
		return true;
	}

	/**
	 * Precondition: startTransfer has run in the current mode. The TCP branch dereferences
	 * tcpTransport with no null check.
	 */
	public synchronized void sendData(byte[] data) {

		// Synchronized on this manager, and it also takes the inner transport's own lock, so
		// writes from several threads reach the stream one whole buffer at a time.
		if (UtilParam.USE_TCP_UDP) {
			tcpTransport.sendData(data);
		} else {

			try {

				// If startTransfer last ran in TCP mode, udtTransport is null here and the
				// resulting NullPointerException is caught and printed.
				udtTransport.sendData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes both kinds if both exist; each close stops its receiver loop and releases the video
	 * and audio queues.
	 */
	public void close() {
		if (udtTransport != null) {
			udtTransport.close();
		}

		if (tcpTransport != null) {
			tcpTransport.close();
		}
	}

	/**
	 * TCP mode. The constructor connects to Aim_ip:Aim_port, starts the receiver thread and sends
	 * the connect request. On failure socket is left null, which startTransfer checks.
	 */
	class TcpTransport {
		/**
		 * Stays null if the connect call fails; it is assigned only after connect succeeds and is
		 * nulled again by close.
		 */
		Socket socket;
		private InputStream inputStream;
		private OutputStream outputStream;
		/**
		 * Makes sure that only the first connect reply on this transport posts stream info and
		 * sends startup.
		 */
		private boolean connected = false;
		VideoFrameQueue videoPlayer = VideoFrameQueue.getInstance();
		AudioPacketQueue audioPlayer = AudioPacketQueue.getInstance();
		/**
		 * Both values are read when the transport is built, that is during startTransfer, and are
		 * sent in the connect request.
		 */
		private String videoStatus = UserInfoBean.getInstance().getVideoStatus();
		private String playBackDate = UserInfoBean.getInstance().getPlayBackDate();
		private int reserved = 0;// 预留字段
		/**
		 * Cleared by close; the receiver loop tests it before reading each new packet.
		 */
		boolean running = true;

		/**
		 * Both catch branches do the same thing. The socket field is set only after the connection
		 * is made, so a failure in connect itself leaves it null, while a later failure, in
		 * startReceiver or the first send, closes it and sets it back to null.
		 */
		public TcpTransport(int timeOut_period) {
			try {
				connect(timeOut_period);
			} catch (IOException e) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (Exception e) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

		}

		/**
		 * The steps run in this order: connect with a timeout, set the read timeout, swap in the
		 * new socket and streams, start the receiver, then send the connect request, so the
		 * receiving thread is already waiting when the reply comes.
		 */
		private void connect(int timeOut_period) throws IOException {

			Socket tempSocket = new Socket();
			// 数据中转服务器地址
			InetSocketAddress address = new InetSocketAddress(UtilParam.Aim_ip + "", UtilParam.Aim_port);

			tempSocket.connect(address, timeOut_period);
			// Blocking reads throw SocketTimeoutException after this many milliseconds without
			// data. The receiver treats that as a failure and posts message 13 with arg1 -10.
			tempSocket.setSoTimeout(UtilParam.Media_Link_Timeout_time);

			if (socket != null) {
				LogUtil.info(TAG, "\u5173\u95ed\u65e7\u7684socket!!!!!!!!!!!!");
				try {
					if (outputStream != null) {
						outputStream.close();
						outputStream = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
					socket.close();
					socket = null;
					SystemClock.sleep(1000);
				} catch (Exception e) {
				}
			}
			// Set back to true because an earlier close may have cleared it.
			running = true;
			socket = tempSocket;
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			startReceiver(handler);

			// 发送动态中转信息
			Map<String, String> myData = new HashMap<String, String>();
			myData.put("type", "connect");
			myData.put("protocol", "v2.0");
			myData.put("identity", "client");// client
			myData.put("umac", userInfo.getUMac());
			myData.put("sid", userInfo.getDevSid());
			myData.put("link-type", UtilParam.Media_Link_Type + "");
			myData.put("netType", NetChannelUtils.getNetChannel(activity) + "");
			myData.put("video-playback", videoStatus);
			myData.put("request-date", playBackDate);

			// This calls TcpTransport.sendData, not the outer method, because the inner method
			// shadows it.
			sendData(PacketCodec.encodePacket(myData));
		}

		/**
		 * Once close has nulled outputStream, data is dropped without notice. IOException is
		 * logged and not rethrown, so callers never learn that a write failed.
		 */
		public synchronized void sendData(byte[] data) {
			try {
				if (outputStream != null) {
					outputStream.write(data);
					outputStream.flush();
				}
			} catch (IOException e) {
				LogUtil.error(TAG, "TCP output\u5f02\u5e38\u5173\u95ed\u4e86\uff01\uff01\uff01\uff01\uff01\uff01");
				LogUtil.error(TAG, e.toString());
				e.printStackTrace();
			}
		}

		/**
		 * Packet layout, with the type in byte 0: video has a 25-byte header, audio and AAC have
		 * 11 bytes, and interactive has 8. For example, a video packet with length 1000 fills
		 * buffer 1..24 with the header and 25..1024 with the body, and 1025 bytes are copied out.
		 * The largest accepted packet, 1400 + 25, fits in the 1500-byte buffer.
		 */
		private void startReceiver(final Handler handler) {
			LogUtil.info(TAG, "TCP receive \u542f\u52a8\u4e86\uff01\uff01\uff01\uff01\uff01\uff01");
			new Thread() {
				public void run() {
					try {
						while (running) {
							// A fresh buffer is allocated for each packet, so no data carries over
							// from the previous one.
							byte[] buffer = new byte[1500];

							readFully(buffer, 0, 1, inputStream);
							// The type byte is masked to 0..255 so that flag values above 127
							// still match their cases.
							int type_value = buffer[0] & 0xff;
							int dataLength = 0;
							byte[] data = null;
							switch (type_value) {
							case UtilParam.FLAG_VIDEO:
								refreshReceiveTime();
								readFully(buffer, 1, 24, inputStream);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 视频长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								readFully(buffer, 25, dataLength, inputStream);

								if (firstFrame) {
									// Reads the fragment index from header bytes 19-20. It is
									// checked only after the whole body has been read, so a packet
									// that is skipped has still been consumed.
									int nalFrag = HeadParses.bytesToShort(buffer, 19);

									// 等到标志位为0且分片序号为0的包才开始接收
									if ((buffer[3] & 1) == 0 && nalFrag == 0) {
										firstFrame = false;
									} else {
										continue;
									}
								}

								// The copy is trimmed to the header plus the body, so the queue
								// gets an array of exactly the packet's length.
								data = new byte[dataLength + 25];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (videoPlayer != null) {
									// The offer is made while holding the queue's own lock object.
									synchronized (videoPlayer.getLock()) {
										videoPlayer.offer(data, activity);
									}
								}
								break;
							case UtilParam.FLAG_AUDIO:
								readFully(buffer, 1, 10, inputStream);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								readFully(buffer, 11, dataLength, inputStream);
								LogUtil.info(TAG, "\u6536\u5230\u89c6\u9891\u5305\u4f53\uff01\uff01\uff01\uff01\uff01\uff01");

								data = new byte[dataLength + 11];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (audioPlayer != null) {
									synchronized (audioPlayer.getLock()) {
										audioPlayer.offer(data, activity);
									}
								}
								break;
							case UtilParam.FLAG_AUDIO_AAC:
								readFully(buffer, 1, 10, inputStream);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								readFully(buffer, 11, dataLength, inputStream);
								LogUtil.info(TAG, "\u6536\u5230\u97f3\u9891\u5305\u4f53\uff01\uff01\uff01\uff01\uff01\uff01");

								data = new byte[dataLength + 11];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (audioPlayer != null) {
									synchronized (audioPlayer.getLock()) {
										audioPlayer.offer(data, activity);
									}
								}
								break;
							case UtilParam.FLAG_INTERACTIVE:
								refreshReceiveTime();
								readFully(buffer, 1, 7, inputStream);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								readFully(buffer, 8, dataLength, inputStream);
								// A null result skips this packet. Its bytes have already been
								// read, so the stream stays aligned.
								JSONObject jsonObject = PacketCodec.decodePacket(buffer, 8, dataLength);
								if (jsonObject == null) {
									continue;
								}
								// getString throws if "type" is missing. That exception leaves the
								// loop through the outer catch, which ends the receiver.
								String type = jsonObject.getString("type");

								LogUtil.info(TAG, "type===" + type);
								if (type.equals("connect")) {

									LogUtil.info(TAG, "\u6536\u5230\u4e2d\u8f6c\u670d\u52a1\u5668\u56de\u5e94\uff0c\u62ff\u5230PPS,SPS");
									if (!connected) {
										connected = true;
										// These five fields are required; if any of them is
										// missing, the exception ends the receiver.
										String pps = jsonObject.getString("pps");
										String sps = jsonObject.getString("sps");
										int width = jsonObject.getInt("width");
										int height = jsonObject.getInt("height");
										int timeGap = jsonObject.getInt("timeGap");

										String audioType;
										int audioSample;
										int audioChannel;
										// If any one of the three audio fields is missing, all
										// three take defaults, even ones already read. In playback
										// mode that gives aac, 1 channel, 8000; otherwise pcm, 2
										// channels, 8000.
										try {
											audioType = jsonObject.getString("audioType");
											audioSample = jsonObject.getInt("audioSample");
											audioChannel = jsonObject.getInt("audioChannel");
										} catch (Exception e1) {
											// 缺少音频参数时使用默认值
											e1.printStackTrace();
											if (UtilParam.VIDEO_TYPE == UtilParam.VIDEO_TYPE_PLAYBACK) {
												audioType = "aac";
												audioChannel = 1;
											} else {
												audioType = "pcm";
												audioChannel = 2;
											}
											audioSample = 8000;
										}

										int playBack = 0;
										int playbackGap = 0;
										String playBackInitTime = "";
										// Fields are read in sequence, so the ones read before a
										// missing field keep their values and the rest stay at 0
										// or "". bitRate is read only when all three playback
										// fields are present.
										try {
											playBack = jsonObject.getInt("video-playback");
											playbackGap = jsonObject.getInt("playbackGap");
											playBackInitTime = jsonObject.getString("playback-initTime");
											try {
												int bitRate = jsonObject.getInt("bitRate");
												MediaActivity.bitRate = bitRate;
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										Message message = handler.obtainMessage();
										Bundle streamInfo = new Bundle();
										streamInfo.putString("pps", pps);
										streamInfo.putString("sps", sps);

										streamInfo.putString("playback-initTime", playBackInitTime);

										streamInfo.putInt("width", width);
										streamInfo.putInt("height", height);
										streamInfo.putInt("timeGap", timeGap);
										streamInfo.putString("audioType", audioType);
										streamInfo.putInt("audioSample", audioSample);
										streamInfo.putInt("audioChannel", audioChannel);
										// Any nonzero video-playback value becomes true.
										streamInfo.putBoolean("video-playback",
												(playBack == 0) ? false : true);
										streamInfo.putInt("playbackGap", playbackGap);
										message.setData(streamInfo);
										message.what = ControlSocketManager.MSG_VIDEO_INFO;
										// MSG_VIDEO_INFO is queued before startup is sent, so the
										// stream parameters are on the handler's queue first.
										handler.sendMessage(message);
										// 发送startup
										Map<String, String> myData = new HashMap<String, String>();
										myData.put("type", "startup");
										sendData(PacketCodec.encodePacket(myData));
									}
								} else if (type.equals("control")) {
									LogUtil.info(TAG, "\u6536\u5230\u4e2d\u8f6c\u670d\u52a1\u5668control!!!!!!!!!!!!");
									String cmd = jsonObject.getString("cmd");
									LogUtil.info("Orin", "Orin-" + jsonObject.toString());
									// The match is by substring, so any cmd containing "close"
									// ends the session. close here is TcpTransport.close.
									if (cmd.contains("close")) {
										LogUtil.info(TAG, "\u6536\u5230\u4e2d\u8f6c\u670d\u52a1\u5668close!!!!!!!!!!!!");
										// 收到关闭指令，关闭socket
										close();
										// arg1 is left at 0, which lets the handler tell a
										// relay-requested close apart from the receive failure
										// below, which uses -10.
										handler.sendEmptyMessage(13);
									} else if (cmd.contains("deviceState")) {

										try {
											int bitRate = jsonObject.getInt("bitRate");
											MediaActivity.bitRate = bitRate;
											LogUtil.info("Orin", "Orin-" + bitRate);
										} catch (Exception e1) {
											e1.printStackTrace();
											LogUtil.info("Orin", "Orin-\u5f02\u5e38\u4e86");
										}
									}

								}
								break;
							// An unknown type consumes only its type byte, and the next byte is
							// then read as a new type.
							default:

								break;
							}
						}
					} catch (Exception e) {
						// Any failure lands here: end of stream, a read timeout, a JSON error, or
						// a read that throws because another thread closed the socket.
						e.printStackTrace();
						close();

						LogUtil.error(TAG, "TCP\u63a5\u53d7\u6570\u636e\u5f02\u5e38\u4e86\uff01\uff01\uff01\uff01\uff01\uff01");
						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.arg1 = -10;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

		public void close() {

			LogUtil.warn(TAG, "\u5173\u95edTCP Socket!!!!!!!");
			// Cleared first, so the receiver loop stops at its next check.
			running = false;
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				// The socket is nulled only when it was still open at this point.
				if (socket != null && !socket.isClosed()) {
					socket.close();
					socket = null;
				}
				// Closing a transport also releases the shared playback queues.
				if (videoPlayer != null) {
					videoPlayer.release();
				}
				if (audioPlayer != null) {
					audioPlayer.release();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loops until exactly length bytes have arrived. For example, asking for 24 bytes when
		 * read returns 10 and then 14 gives a sum of 24. A read returning -1 or 0 is treated as
		 * end of stream. With a null stream nothing is read and 0 is returned, leaving the buffer
		 * unchanged.
		 */
		private int readFully(byte[] buffer, int offset, int length, InputStream inputStream) throws Exception {
			if (inputStream != null) {
				int sum = 0;
				// Only length is checked against 1500, not offset plus length; the largest call in
				// this class reads 1400 bytes at offset 25.
				if (length > 1500) {
					throw new IOException("readData length greater than 1500 bytes!");
				} else {
					while (sum < length) {
						int val = inputStream.read(buffer, offset + sum, length - sum);
						if (val <= 0) {
							throw new IOException("End of stream");
						}
						sum += val;
					}
					receivedBytes += sum;
					return sum;
				}
			} else {
				return 0;
			}

		}
	}

	/**
	 * UDT mode. The constructor only creates the socket and the NAT penetrator; acceptPeer waits
	 * for the peer and sends the connect request. If the constructor fails, udtSocket stays null
	 * and sendData drops data.
	 */
	class UdtTransport {

		/**
		 * Makes sure that only the first connect reply on this transport is handled.
		 */
		private boolean connected = false;
		VideoFrameQueue videoPlayer = VideoFrameQueue.getInstance();
		AudioPacketQueue audioPlayer = AudioPacketQueue.getInstance();
		UdtSocket udtSocket;
		/**
		 * Makes acceptPeer start its thread at most once per instance, including after a failed
		 * accept.
		 */
		private boolean started = false;

		boolean running = true;

		/**
		 * Uses the outer handler, so startTransfer must have set it. If the UdtSocket constructor
		 * throws, udtManager is not reassigned.
		 */
		public UdtTransport(final TransportManager manager) {
			LogUtil.info(TAG, "\u521d\u59cb\u5316UDP_Socket!");
			try {

				udtSocket = new UdtSocket(manager);
				udtManager = new UdtNatPenetrator(handler, udtSocket);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		/**
		 * The listen, accept and handshake run on a new thread, so the caller returns at once.
		 * Exceptions there are only printed; no failure message reaches the handler.
		 */
		public void acceptPeer() {
			if (!started) {
				started = true;

				// Read on the calling thread, so the request uses the values current when
				// acceptPeer is called.
				final String playVideoStatus = UserInfoBean.getInstance().getVideoStatus();
				final String playBackDate = UserInfoBean.getInstance().getPlayBackDate();

				new Thread() {
					public void run() {
						try {
							// listen and accept block until the peer arrives. Only after that are
							// the receiver started and punching stopped.
							udtSocket.listen();
							udtSocket.accept();
							startReceiver(handler);
							udtManager.stopPunching();

							LogUtil.info(TAG, "\u542f\u52a8server\u8fde\u63a5\u6210\u529f!!!");
							// 发送动态中转信息
							Map<String, String> myData = new HashMap<String, String>();
							myData.put("type", "connect");
							myData.put("protocol", "v2.0");
							myData.put("identity", "client");// client
							myData.put("umac", userInfo.getUMac());
							myData.put("sid", userInfo.getDevSid());
							myData.put("video-playback", playVideoStatus);
							myData.put("link-type", UtilParam.Media_Link_Type + "");
							myData.put("request-date", playBackDate);
							myData.put("netType", NetChannelUtils.getNetChannel(activity) + "");

							sendData(PacketCodec.encodePacket(myData));

							// Message 15 is posted after the connect request has been written.
							handler.sendEmptyMessage(15);
							// The link timeout is applied only at this point, after the receiver
							// has already begun reading.
							udtSocket.setTimeout(UtilParam.Media_Link_Timeout_time);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

		}

		/**
		 * When the constructor failed and udtSocket is null, data is dropped; write exceptions are
		 * logged and swallowed.
		 */
		public synchronized void sendData(byte[] data) {

			if (udtSocket != null) {
				try {

					udtSocket.writeAll(data);
				} catch (Exception e) {
					LogUtil.error(TAG, "TCP output\u5f02\u5e38\u5173\u95ed\u4e86\uff01\uff01\uff01\uff01\uff01\uff01");
					LogUtil.error(TAG, e);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Uses the same packet layout and 1..1400 length check as the TCP receiver, but reads
		 * through udtSocket.read and does not add to receivedBytes.
		 */
		private void startReceiver(final Handler handler) {
			LogUtil.info(TAG, "UDT_Socket receive\u542f\u52a8\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");

			new Thread() {
				public void run() {
					try {

						while (running) {
							byte[] buffer = new byte[1500];
							udtSocket.read(buffer, 0, 1);
							// The type byte is masked to 0..255 so that flag values above 127
							// still match their cases.
							int type_value = buffer[0] & 0xff;
							int dataLength = 0;
							byte[] data = null;
							switch (type_value) {
							case UtilParam.FLAG_VIDEO:
								refreshReceiveTime();
								udtSocket.read(buffer, 1, 24);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 视频长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								udtSocket.read(buffer, 25, dataLength);

								if (firstFrame) {
									// Reads the fragment index from header bytes 19-20; the packet
									// has already been read in full before the gate is checked.
									int nalFrag = HeadParses.bytesToShort(buffer, 19);
									// 等到标志位为0且分片序号为0的包才开始接收
									if ((buffer[3] & 1) == 0 && nalFrag == 0) {
										firstFrame = false;
									} else {
										continue;
									}
								}

								// The copy is trimmed to the header plus the body before it is
								// handed to the queue.
								data = new byte[dataLength + 25];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (videoPlayer != null) {
									synchronized (videoPlayer.getLock()) {
										videoPlayer.offer(data, activity);
									}
								}

								break;
							case UtilParam.FLAG_AUDIO:
								udtSocket.read(buffer, 1, 10);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								udtSocket.read(buffer, 11, dataLength);

								data = new byte[dataLength + 11];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (audioPlayer != null) {
									synchronized (audioPlayer.getLock()) {
										audioPlayer.offer(data, activity);
									}
								}

								break;
							case UtilParam.FLAG_AUDIO_AAC:
								udtSocket.read(buffer, 1, 10);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								udtSocket.read(buffer, 11, dataLength);

								data = new byte[dataLength + 11];
								System.arraycopy(buffer, 0, data, 0, data.length);
								if (audioPlayer != null) {
									synchronized (audioPlayer.getLock()) {
										audioPlayer.offer(data, activity);
									}
								}

								break;
							case UtilParam.FLAG_INTERACTIVE:
								LogUtil.info(TAG, "\u8fdb\u5165\u4ea4\u4e92\u534f\u8bae\uff01");
								refreshReceiveTime();
								udtSocket.read(buffer, 1, 7);
								dataLength = HeadParses.bytesToShort(buffer, 1);
								LogUtil.info(TAG, "\u8bfb\u53d6\u5305\u5934\u6210\u529f\uff01dataLength=" + dataLength);
								// 长度为0或者大于最大包长，丢包处理
								if (dataLength <= 0 || dataLength > 1400) {
									LogUtil.warn(TAG, "\u5982\u679c\u5305\u63d0\u957f\u5ea6\u5c0f\u4e8e\u7b49\u4e8e\u96f6\u6216\u8005\u5927\u4e8e1400\uff0c\u4e0d\u8bfb\u53d6\u672c\u6b21\u6570\u636e");
									continue;
								}

								udtSocket.read(buffer, 8, dataLength);
								LogUtil.info(TAG, "\u8bfb\u53d6\u5305\u4f53\u6210\u529f\uff01\uff01\uff01");
								JSONObject jsonObject = PacketCodec.decodePacket(buffer, 8, dataLength);
								// A null result skips the packet; its bytes have already been
								// consumed.
								if (jsonObject == null) {
									LogUtil.warn(TAG, "\u89e3\u6790\u4ece\u6765jsonObject\u4e3a\u7a7a\uff01");
									continue;
								}

								String type = jsonObject.getString("type");

								LogUtil.info(TAG, "type==" + type + ",len==" + dataLength);
								if (type != null) {
									if (type.equals("connect")) {
										LogUtil.info(TAG, "\u6536\u5230\u4e2d\u8f6c\u670d\u52a1\u5668\u56de\u5e94\uff0c\u62ff\u5230PPS,SPS");
										if (!connected) {
											connected = true;
											// pps, sps, width, height and timeGap are required; a
											// missing one throws and ends the receiver.
											String pps = jsonObject.getString("pps");
											String sps = jsonObject.getString("sps");

											int width = jsonObject.getInt("width");
											int height = jsonObject.getInt("height");
											int timeGap = jsonObject.getInt("timeGap");
											String audioType = jsonObject.getString("audioType");// aac,pcm
											// A missing audio field throws here, which ends the
											// receiver and reports message 13 with arg1 -10.
											int audioSample = jsonObject.getInt("audioSample");
											int audioChannel = jsonObject.getInt("audioChannel");// 2,1

											int playBack = 0;
											int playbackGap = 0;
											String playBackInitTime = "";
											try {
												// Fields are read in sequence, so the ones read
												// before a missing field keep their values. bitRate
												// is read only after all three playback fields
												// succeed.
												playBack = jsonObject.getInt("video-playback");
												playbackGap = jsonObject.getInt("playbackGap");
												playBackInitTime = jsonObject.getString("playback-initTime");
												try {
													int bitRate = jsonObject.getInt("bitRate");
													MediaActivity.bitRate = bitRate;
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											} catch (Exception e1) {
												e1.printStackTrace();
											}

											Message message = handler.obtainMessage();
											Bundle streamInfo = new Bundle();
											streamInfo.putString("pps", pps);
											streamInfo.putString("sps", sps);
											streamInfo.putString("playback-initTime", playBackInitTime);
											streamInfo.putInt("width", width);
											streamInfo.putInt("height", height);
											streamInfo.putInt("timeGap", timeGap);
											streamInfo.putString("audioType", audioType);
											streamInfo.putInt("audioSample", audioSample);
											streamInfo.putInt("audioChannel", audioChannel);
											streamInfo.putBoolean("video-playback", (playBack == 0) ? false : true);
											streamInfo.putInt("playbackGap", playbackGap);

											message.setData(streamInfo);
											message.what = ControlSocketManager.MSG_VIDEO_INFO;
											handler.sendMessage(message);
											// 发送startup
											Map<String, String> myData = new HashMap<String, String>();
											myData.put("type", "startup");
											sendData(PacketCodec.encodePacket(myData));
											LogUtil.info(TAG, "\u53d1\u9001startup\uff01\uff01\uff01");
										}
									} else if (type.equals("control")) {
										String cmd = jsonObject.getString("cmd");
										LogUtil.info("Orin", "Orin-" + jsonObject.toString());
										// Unlike the TCP path, a close command here sends no
										// message to the handler; the loop simply ends once
										// running is false.
										if (cmd.contains("close")) {
											// 收到关闭指令，关闭socket
											close();
										} else if (cmd.contains("deviceState")) {

											try {
												int bitRate = jsonObject.getInt("bitRate");
												MediaActivity.bitRate = bitRate;
												LogUtil.info("Orin", "Orin-" + bitRate);
											} catch (Exception e1) {
												e1.printStackTrace();
												LogUtil.info("Orin", "Orin-\u5f02\u5e38\u4e86");
											}
										}
									}
								}

								break;
							default:

								// An unknown type consumes only its type byte, and the next byte
								// is read as a new type.
								break;

							}

						}

					} catch (Exception e) {
						LogUtil.error(TAG, e.toString());
						e.printStackTrace();
						close();
						LogUtil.error(TAG, "UDT\u63a5\u53d7\u6570\u636e\u5f02\u5e38\u4e86\uff01\uff01\uff01\uff01\uff01\uff01");
						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.arg1 = -10;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

		/**
		 * Clears running, closes the shared penetrator and releases the playback queues. The
		 * udtSocket field is not nulled, so sendData still reaches it afterwards.
		 */
		public void close() {
			LogUtil.info(TAG, "\u5173\u95edUDT Socket!!!!!!!");
			running = false;

			try {

				if (udtManager != null) {
					udtManager.close();

				}

				if (videoPlayer != null) {
					videoPlayer.release();
				}
				if (audioPlayer != null) {
					audioPlayer.release();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on its own thread. The body carries the untrimmed umac, while the key passed to
	 * sendPacket uses the trimmed value. If udtManager or strUmac is null, the exception is caught
	 * and printed.
	 */
	public void sendPunchHole(final String strUmac, final String ip, final int port) {
		// 开始启动一个线程发送数据
		new Thread() {
			@Override
			public void run() {
				LogUtil.info(TAG, "\u8bbe\u5907\u7aef\u6536\u5230\u6253\u6d1e\u6a21\u5757\u8fd4\u56de\u7684IP\u4ee5\u53ca\u7aef\u53e3\u53f7\uff0c\u5f00\u59cb\u5c1d\u8bd5\u6253\u6d1e\uff01\uff01\uff01");
				LogUtil.info(TAG, "\u5f53\u524d\u7ebf\u7a0b\u6570=" + Thread.activeCount());

				try {
					Map<String, String> body = new HashMap<String, String>();
					body.put("umac", strUmac);
					body.put("sid", userInfo.getDevSid());

					// The body is encoded with the UtilParam.Link_Penetrate_Server value and
					// addressed to the given ip and port.
					UdtPacket pack = new UdtPacket(UdtPacketCodec.encodeBody(body, UtilParam.Link_Penetrate_Server), ip, port);
					udtManager.sendPacket(strUmac.trim() + 'C', pack, true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
