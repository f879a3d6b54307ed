/*
 * Downloads an alarm video from a device over TCP or UDT, writes the received chunks to a ".temp"
 * file under a per-user directory, renames it to ".mp4" on the last chunk, and reports progress to
 * a Handler. startTransfer first calls stop(), then either builds a TcpChannel, which connects,
 * starts a reader thread and sends a "down-alarmvideo" request, or a UdtChannel, whose acceptPeer
 * later listens, accepts, starts a reader and sends a "connect" request. Both readers parse the
 * same framing: FLAG_INTERACTIVE frames carry a JSON body with the sid and file length, and
 * FLAG_DOWN_FILE frames carry file bytes. Both channels share the outer handler, alarmId,
 * fileOutput and screenShotDir through saveVideoChunk. The handler gets what 106 with a percentage
 * in arg1 and what 107 on completion, both with alarmId as obj.
 */
package com.solrinor.net;

import android.content.Context;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 报警视频下载器,采用Tcp或者Udt进行传输
 */
public class AlarmVideoDownloader
{
	/** 打印标记 */
	private final String tag = AlarmVideoDownloader.class.getSimpleName();
	
	/** 用户信息对象 */
	UserInfoBean userInfo = UserInfoBean.getInstance();
	
	/** TCP传输管理器 */
	TcpChannel tcpChannel;
	
	/** 消息接收处理对象 */
	private Handler handler;
	
	/** UDT传输器 */
	UdtNatPenetrator udtSender;
	
	/** UDT传输管理器 */
	UdtChannel udtChannel;
	
	Context context;
	
	/** 当前请求的报警对象 */
	private String alarmId;
	/**
	 * 构造函数
	 */
	public AlarmVideoDownloader(Context context)
	{
		this.context = context;
	}
	
	
	/**
	 * 开启传输管理器
	 * @param handler
	 * @param alarmId
	 * @param retryTime 连接超时时间
	 */
	public boolean startTransfer(Handler handler, String alarmId, int retryTime)
	{
		LogUtil.debug(tag, "初始化传输工具！！！");
		
		// Closing any previous channel and file stream first means a new transfer never appends to
		// the output stream of an earlier download.
		stop();
		
		// The handler must be set before a UdtChannel is built, because its constructor hands the
		// outer handler to the UdtNatPenetrator.
		this.handler = handler;
		this.alarmId = alarmId;
		if(UtilParam.USE_TCP_UDP)
		{
			LogUtil.debug(tag, "采用TCP传输！");
			
			// The constructor connects synchronously and swallows any failure, leaving socket
			// null, which the check below turns into a false return.
			tcpChannel = new TcpChannel(retryTime);
			
			if(tcpChannel.socket == null || tcpChannel.socket.isClosed())
			{
				return false;
			}else
			{
				return true;
			}
		}else
		{
			LogUtil.debug(tag, "采用UDT传输！");
			// The UDT path returns true without any connection; the peer is accepted later through
			// acceptPeer on this channel.
			udtChannel = new UdtChannel();
			
			return true;
		}
	}
	
	/**
	 * 停止TCP或者UDT传输
	 */
	public void stop()
	{
		if(udtChannel != null)
		{
			udtChannel.close();
		}
		if(tcpChannel != null)
		{
			tcpChannel.close();
		}
		// Closing here leaves a partly written file under its ".temp" name, since only the final
		// chunk in saveVideoChunk renames it.
		if(fileOutput != null)
		{
			try
			{
				fileOutput.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			fileOutput = null;
		}
	}
	
	///////////////////////////内部类/////////////////////////////////
	/**
	 * TCP传输管理器,对IO以及写数据进行了封装
	 * <p>内部负责接收数据，然后处理相应逻辑</p>
	 */
	class TcpChannel
	{
		/** TCP套接字 */
		Socket socket;
		
		/** 输入流 */
		private InputStream inputStream;
		
		/** 输出流 */
		private OutputStream outputStream;
		
		/** 视频帧队列 */
		VideoFrameQueue videoManager = VideoFrameQueue.getInstance();
		
		/** 音频包队列 */
		AudioPacketQueue audioManager = AudioPacketQueue.getInstance();
		
		/** 进程控制变量 */
		boolean running = true;
		
		/**
		 * retryTime is passed on as the connect timeout in milliseconds; on any exception the
		 * half-open socket is closed and nulled so startTransfer reports failure.
		 */
		public TcpChannel(int retryTime)
		{
			try
			{
				connect(retryTime);
			} catch (IOException e)
			{
				try
				{
					if(socket != null)
					{
						this.socket.close();
						this.socket = null;
					}
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
			}catch (Exception e)
			{
				try
				{
					if(socket != null)
					{
						this.socket.close();
						this.socket = null;
					}
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		
		/**
		 * 连接服务器，为耗时操作，需要在非主线程中初始化
		 */
		private void connect(int retryTime) throws IOException
		{
			// The read timeout set below makes a stalled stream throw from read, which ends the
			// reader thread through its catch block.
			Socket socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(UtilParam.Aim_ip + "", UtilParam.Aim_port);
			socket.connect(address, retryTime);
			socket.setSoTimeout(UtilParam.Media_Link_Timeout_time);
			if (this.socket != null)
			{
				LogUtil.debug(tag, "关闭旧的socket!!!!!!!!!!!!");
				try
				{
					if (outputStream != null)
					{
						outputStream.close();
						outputStream = null;
					}
					if (inputStream != null)
					{
						inputStream.close();
						inputStream = null;
					}
					this.socket.close();
					this.socket = null;
					SystemClock.sleep(1000);
				} catch (Exception e)
				{
				}
			}
			
			//开始工作标志
			this.running = true;
			
			this.socket = socket;
			outputStream = this.socket.getOutputStream();
			inputStream = this.socket.getInputStream();
			// The reader thread is started before the request is written, so it is already reading
			// when the device answers.
			startReceiving();
			// Hyphens are stripped from the playback date; the reader thread strips them the same
			// way to build the file name.
			String data = userInfo.getPlayBackDate().replace("-", "");
			
			String sid = userInfo.getDevSid();
			//发送报警视频下载请求
			Map<String, String> myData = new HashMap<String, String>();
			myData.put("type", "down-alarmvideo");//协议类型
			myData.put("umac", userInfo.getUMac());
			myData.put("sid", sid);
			myData.put("alarmvideo", data);
			myData.put("identity", "client");//身份：移动终端
			write(PacketCodec.encodePacket(myData));
		}
		
		/**
		 * 此为阻塞写方法，可以用来处理视频流 
		 * @param data 需要写的数据
		 */
		public synchronized void write(byte[] data)
		{
			// 确保连接打开且发出某些内容 
			try
			{
				// Writes are synchronized so callers on different threads never interleave bytes;
				// a null stream drops the data, and IOExceptions are only logged, so callers
				// cannot see a failed write.
				if(outputStream!=null)
				{
					// 写入到输出流
					outputStream.write(data);
					outputStream.flush();
				}
			} catch (IOException e)
			{
				LogUtil.error(tag, "TCP output异常关闭了！！！！！！");
				LogUtil.error(tag, e.toString());
				e.printStackTrace();
			}
		}

		/** 报警视频文件总长度 */
		int totalLength = 1;
		/** 当前已接收的字节数 */
		int currentLength = 1;
		/** 当前下载进度 */
		int progress;
		/** 上次的进度数据*/
		int lastProgress;
		/**
		 * 开始接收实时数据
		 */
		private void startReceiving()
		{
			LogUtil.debug(tag, "TCP receive 启动了！！！！！！");
			new Thread()
			{
				// sid stays empty until an info frame arrives, so chunks received before it go to
				// a file named only by the date plus ".temp".
				String sid = "";
				String date = userInfo.getPlayBackDate().replace("-", "");
				public void run()
				{
					try
					{
						while (running)//若没退出，则一直读取数据
						{
							byte[] buffer = new byte[1500];
							//此方法为核心,包含数据读取及粘包处理
							readFully(buffer, 0, 1, inputStream);
							// Each frame has an 8-byte header: a type byte, a 2-byte body length
							// at offset 1 and, for FLAG_DOWN_FILE frames, a 4-byte index at
							// offset 3 and a finish flag at offset 7.
							switch(buffer[0] & 0xFF)//取包头
							{
								case UtilParam.FLAG_INTERACTIVE://报警视频帧信息
									readFully(buffer, 1, 7, inputStream);
									// Capping the body at 1400 keeps offset 8 plus the body inside
									// the 1500-byte buffer.
									int dataLength = HeadParses.bytesToShort(buffer, 1);//取包体长度
									
									if(dataLength <= 0 || dataLength > 1400)
									{
										LogUtil.verbose(tag, "如果包提长度小于等于零或者大于1400，不读取本次数据");
										break;
									}
									
									//读取超时会抛异常，在catch中进行异常处理
									readFully(buffer, 8, dataLength, inputStream);
									//开始解析包体
									JSONObject jsonObject = PacketCodec.decodePacket(buffer, 8, dataLength);
									if(jsonObject != null)
									{
										// A missing "sid" makes getString throw and ends the
										// reader through the outer catch, while a bad
										// "file-length" is caught here and leaves totalLength
										// unchanged.
										sid = jsonObject.getString("sid");
										try
										{
											totalLength = Integer.parseInt(jsonObject.getString("file-length"));
										} catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									break;
								case UtilParam.FLAG_DOWN_FILE:
								{
									LogUtil.warn(tag, "下载文件");
									readFully(buffer, 1, 7, inputStream);
									int length = HeadParses.bytesToShort(buffer, 1);//取包体长度
									if(length <= 0 || length > 1400)
									{
										LogUtil.verbose(tag, "如果包提长度小于等于零或者大于1400，不读取本次数据");
										break;
									}
									// Any nonzero finish ends the reader below, but saveVideoChunk
									// renames and closes the file only when it equals 1.
									int finish = buffer[7] & 0xFF;
									int index = HeadParses.bytesToInt(buffer, 3);
									LogUtil.warn(tag, "dataLength.length->"+length);
									LogUtil.warn(tag, "indexFlag->"+index);
									// The body is read to offset 0, overwriting the header,
									// because saveVideoChunk always writes from index 0.
									readFully(buffer, 0, length, inputStream);
									LogUtil.debug(tag, "收到报警视频文件包体！！！！！！");
									
									//开始保存视频数据
									saveVideoChunk(sid + date + ".temp", buffer, length, finish);
										
									
									//设置进度
									currentLength += length;
									progress = currentLength*100/totalLength;
									// A message is sent only when progress moves by more than one
									// point: from lastProgress 10, a progress of 11 sends nothing
									// and 12 sends 106 with arg1 12.
									if((progress - lastProgress) > 1)
									{
										lastProgress = progress;
										Message msg = handler.obtainMessage();
										msg.what = 106;
										msg.arg1 = lastProgress;
										msg.obj = alarmId;
										handler.sendMessage(msg);
										LogUtil.warn(tag, "lastProgress->"+lastProgress);
									}
									LogUtil.warn(tag, "sumLength->"+totalLength);
									LogUtil.warn(tag, "currentLength->"+currentLength);
									
									if(finish == 0)
									{
										LogUtil.warn(tag, "写视频数据");
										
									}else
									{
										LogUtil.warn(tag, "写视频数据完成");
										// return leaves the loop without closing the socket; it
										// stays open until close() or stop() runs.
										Message msg = handler.obtainMessage();
										msg.what = 107;
										msg.obj = alarmId;
										handler.sendMessage(msg);
										return;
									}
									break;
								}
									
									default:
										break;
							}
							
						}
					} catch (Exception e)
					{
						// Timeouts, end of stream, JSON errors and the IllegalStateException from
						// saveVideoChunk all land here; the TCP path closes the channel but sends
						// the handler no message.
						e.printStackTrace();
						close();
						LogUtil.error(tag, "TCP接受数据异常了！！！！！！");
					}
				}
			}.start(); // 启动线程
		}
		
		/**
		 * 关闭TCP
		 */
		public void close()
		{
			// Clearing running only stops the reader at the top of its next loop; a blocked read
			// ends when the closed stream makes it throw, and a second close is harmless because
			// of the null checks.
			LogUtil.verbose(tag, "关闭TCP Socket!!!!!!!");
			//停止工作标志
			this.running = false;
			
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
					outputStream = null;
				}
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
				if (socket != null && !this.socket.isClosed())
				{
					this.socket.close();
					this.socket = null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * 核心方法:按指定数据读取 
		 * <p>长度为length的数据被读取到stores中，返回实际读取长度；读取超时或流结束时抛出异常</p>
		 * <p>注意事项:<br>1、stores只是一个接收容器，其内容在每执行一次readFully后可能不同<br>
		 * 2、offset表示从当前偏移量开始读取数据,它是这次所读取TCP数据块的首地址<br></p>
		 * @param stores 接收数据的容器
		 * @param offset TCP数据块的首地址
		 * @param length TCP数据块长度
		 * @param is 读取输入流
		 * @return 实际读取的长度
		 */
		private int readFully(byte[] stores,int offset,int length,InputStream is) throws Exception
		{
			// InputStream.read may return fewer bytes than asked, so the loop keeps reading until
			// length bytes have arrived after offset.
			if(is!=null)
			{
				int sum = 0;//已读数量
				if(length > 1500)
				{
					//若这里发生异常，则表明stores容量太小		
					throw new IOException("readData length greater than 1500 bytes!");
				}
				int len;
				while(sum < length)
				{
					len = is.read(stores, offset+sum, length - sum);
					// read returns -1 at end of stream, which becomes an IOException here and ends
					// the reader thread.
					if(len <= 0)
					{
						throw new IOException("End of stream");
					}
					sum+= len;
				}
					
				return sum;
			}
			return 0;
		}
	}
	
	/**
	 * UDT传输管理器
	 * <p>对于UDT只进行读写操作，业务逻辑运算放入数据接收线程中去做</p>
	 */
	class UdtChannel
	{
		/** 是否连接过 */
		private boolean connected = false;
		/** UDT套接字对象 */
		UdtSocket udtSocket;
		/** 视频帧队列 */
		VideoFrameQueue videoManager = VideoFrameQueue.getInstance();
		/** 音频包队列 */
		AudioPacketQueue audioManager = AudioPacketQueue.getInstance();
		private boolean started = false;
		/** 进程控制变量 */
		boolean running = true;
		/**
		 * The socket and penetrator are built at once, but failures are only printed, leaving
		 * udtSocket or udtSender null.
		 */
		public UdtChannel()
		{
			LogUtil.debug(tag, "初始化UDP_Socket!");
			try
			{
				//创建UDT套接字对象
				udtSocket = new UdtSocket(null);
				//初始化UDT传输器
				udtSender = new UdtNatPenetrator(handler, udtSocket);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * In its thread, listen and accept block until the peer connects, then the reader starts,
		 * punching stops, the connect request is sent, what 15 is posted and only then is the read
		 * timeout set.
		 */
		public void acceptPeer()
		{
			if(started)//若已启动过，则不再启动
			{
				return;
			}
			// The flag marks the channel as started, so acceptPeer runs its thread at most once
			// per channel.
			started = true;
			// The video status and playback date are read now, on the calling thread, before the
			// worker thread starts.
			final String playVideoStatus = UserInfoBean.getInstance().getVideoStatus();
			final String playBackdate = UserInfoBean.getInstance().getPlayBackDate();
			//开启线程进行UDT服务端连接
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						//等待客户端的连接，阻塞模式
						udtSocket.listen();
						udtSocket.accept();
						//开启数据接收服务
						startReceiving(handler);
						udtSender.stopPunching();
						LogUtil.debug(tag, "启动server连接成功!!!");
						
						String sid = userInfo.getDevSid();
						//发送连接信息
						Map<String, String> myData = new HashMap<String, String>();
						myData.put("type", "connect");//协议类型
						myData.put("protocol", "v2.0");//协议版本
						myData.put("identity", "client");//身份：移动终端
						myData.put("umac", userInfo.getUMac());
						myData.put("sid", sid);//摄像头sid
						myData.put("video-playback", playVideoStatus);//视频播放
						myData.put("link-type", UtilParam.Media_Link_Type+"");//Tcp或者Udt连接
						myData.put("request-date", playBackdate);//请求日期
						myData.put("netType", NetChannelUtils.getNetChannel(MediaActivity.activity)+"");//网络格式
						write(PacketCodec.encodePacket(myData));
						//发送完毕之后告知连接成功
						handler.sendEmptyMessage(15);
						udtSocket.setTimeout(UtilParam.Media_Link_Timeout_time);
						
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		/**
		 * 此为阻塞写方法，可以用来处理视频流 
		 * @param data 需要写的数据
		 */
		public synchronized void write(byte[] data)
		{
			// 确保连接打开且发出某些内容
			if (this.udtSocket != null)
			{
				try
				{
					udtSocket.writeAll(data);
				} catch (Exception e)
				{
					LogUtil.error(tag, "TCP output异常关闭了！！！！！！");
					LogUtil.error(tag,e);
					e.printStackTrace();
				}
			}
		}
		
		/** 报警视频文件总长度 */
		int totalLength = 1;
		/** 当前已接收的字节数 */
		int currentLength = 1;
		/** 当前下载进度 */
		int progress;
		/** 上次的进度数据*/
		int lastProgress;
		/**
		 * 开始接收数据
		 */
		private void startReceiving(final Handler handler)
		{
			LogUtil.debug(tag, "UDT_Socket receive启动成功！！！！！！！！！");
			new Thread()
			{
				String sid = "";
				String date = userInfo.getPlayBackDate().replace("-", "");
				@Override
				public void run()
				{
					
					try
					{
						while (running)//若没退出，则一直读取数据
						{
							byte[] buffer = new byte[1500];
							int begin = 0;
							//此方法为核心,包含数据读取
							udtSocket.read(buffer, begin, 1);
							
							switch(buffer[0] & 0xFF)//取包头
							{
								case UtilParam.FLAG_INTERACTIVE://报警视频帧信息
									udtSocket.read(buffer, begin+1, 7);
									int dataLength = HeadParses.bytesToShort(buffer, 1);//取包体长度
									
									LogUtil.debug(tag, "读取包头成功！dataLength="+dataLength);
									
									if(dataLength <= 0 || dataLength > 1400)
									{
										LogUtil.verbose(tag, "如果包提长度小于等于零或者大于1400，不读取本次数据");
										break;
									}
									
									udtSocket.read(buffer, begin+8, dataLength);
									//开始解析包体
									JSONObject jsonObject = PacketCodec.decodePacket(buffer, 8, dataLength);
									
									if(jsonObject != null)
									{
										sid = jsonObject.getString("sid");
										try
										{
											totalLength = Integer.parseInt(jsonObject.getString("file-length"));
										} catch (Exception e)
										{
											e.printStackTrace();
										}
									}else
									{
										LogUtil.verbose(tag, "解析从来jsonObject为空！");
									}
									
									break;
								case UtilParam.FLAG_DOWN_FILE:
								{
									udtSocket.read(buffer, begin+1, 7);
									int length = HeadParses.bytesToShort(buffer, 1);//取包体长度
									if(length <= 0 || length > 1400)
									{
										LogUtil.verbose(tag, "如果包提长度小于等于零或者大于1400，不读取本次数据");
										break;
									}
									int finish = buffer[7] & 0xFF;
									//包体读到缓冲区开头，与保存时的起始位置一致
									udtSocket.read(buffer, begin, length);
									//保缓文件
									saveVideoChunk(sid + date + ".temp", buffer, length, finish);
									LogUtil.debug(tag, "收到报警视频文件包体！！！！！！");
									//设置进度
									currentLength += length;
									progress = currentLength*100/totalLength;
									if((progress - lastProgress) > 1)
									{
										lastProgress = progress;
										Message msg = handler.obtainMessage();
										msg.what = 106;
										msg.arg1 = lastProgress;
										msg.obj = alarmId;
										handler.sendMessage(msg);
										LogUtil.warn(tag, "lastProgress->"+lastProgress);
									}
									
									if(finish == 0)
									{
										LogUtil.warn(tag, "写视频数据");
										
									}else
									{
										LogUtil.warn(tag, "写视频数据完成");
										//发送成功信号
										Message msg = handler.obtainMessage();
										msg.what = 107;
										msg.obj = alarmId;
										// Unlike the TCP path, the completion message also carries
										// 100 in arg1.
										msg.arg1 = 100;
										handler.sendMessage(msg);
										return;
									}
									break;
								}
									
									default:
										break;
							}
							
						}
					} catch (Exception e)
					{
						// Any exception closes the channel and posts what 13 with arg1 -10 so the
						// handler learns the transfer failed.
						LogUtil.error(tag, e.toString());
						e.printStackTrace();
						close();
						LogUtil.error(tag, "UDT接受数据异常了！！！！！！");
						//若发生异常，此处做出异常提醒
						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.arg1 = -10;
						handler.sendMessage(msg);
					}
				}
			}.start(); // 启动线程
		}
		
		/**
		 * 关闭UDT的Socket
		 */
		public void close()
		{
			// Only udtSender is closed here; udtSocket itself is not closed by this method.
			LogUtil.debug(tag, "关闭UDT Socket!!!!!!!");
			//停止工作标志
			this.running = false;
			try
			{
				if(udtSender !=null)
				{
					udtSender.close();
					
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** 录像文件输出流 */
	private OutputStream fileOutput;
	private File screenShotDir;
	
	/**
	 * 保存录像包 
	 * @param fileName 文件名称
	 * @param buffer 数据源
	 */
	private void saveVideoChunk(String fileName, byte[] buffer, int bufferLen, int endFlag)
	{
		try
		{
			// The directory is built from ScreenShotPath plus the current uid, created if absent,
			// and nulled at the end of each download so the next one recomputes it.
			if(screenShotDir == null)
			{
				screenShotDir = new File(UtilParam.ScreenShotPath+UserInfoBean.getInstance().getUid());
				//若屏幕目录不存在，则创建
				if(!screenShotDir.exists())
				{
					screenShotDir.mkdirs();
				}
			}
			// One output stream spans all chunks of a download and is shared by both channels; it
			// is reset when endFlag is 1 or when stop() is called.
			if(fileOutput == null)
			{
				// The name contains the sid sent by the device, so the canonical-path check
				// rejects names such as "../a.temp" that resolve outside the directory, by
				// throwing an IOException.
				File target = new File(screenShotDir.getPath()+File.separator+fileName);
				if(!isInsideDir(screenShotDir, target))
				{
					throw new IOException("Invalid video file name: " + fileName);
				}
				fileOutput = new FileOutputStream(target);
			}
			fileOutput.write(buffer, 0, bufferLen);
			
			if(endFlag == 1)
			{
				// The rename runs before the stream is flushed and closed; its boolean result is
				// ignored, and a target outside the directory skips it, leaving the ".temp" name.
				File file = new File(screenShotDir.getPath()+File.separator+fileName);
				// Every ".temp" in the name is replaced, so "X123.temp" becomes "X123.mp4".
				final String newName = fileName.replace(".temp", ".mp4");
				File newFile = new File(screenShotDir.getPath()+File.separator+newName);
				if(isInsideDir(screenShotDir, newFile))
				{
					file.renameTo(newFile);
				}
				
				fileOutput.flush();
				fileOutput.close();
				fileOutput = null;
				screenShotDir = null;
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Both I/O failures are rethrown as IllegalStateException, which reaches the reader
			// thread's catch block and closes the channel.
			throw new IllegalStateException(e);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		
		
	}
	
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isInsideDir(File dir, File file) throws IOException
	{
		// The trailing separator keeps a sibling such as "/a/dir2/x" from matching "/a/dir", and
		// canonical paths resolve ".." before the prefix test.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * 发送打洞包
	 * @param strUmac 
	 * @param ip
	 * @param port
	 */
	public void sendPunchHole(final String strUmac, final String ip, final int port)
	{
		//在单独的线程中进行发包操作
		new Thread()
		{

			// udtSender exists only after a UdtChannel has been constructed; before that the call
			// below throws a NullPointerException, which the catch only prints.
			@Override
			public void run()
			{
				LogUtil.debug(tag, "设备端收到打洞模块返回的IP以及端口号，开始尝试打洞！！！");
				LogUtil.debug(tag, "当前线程数="+Thread.activeCount());
				//发送打洞包到UDP传输器
				try
				{
					Map<String, String> body = new HashMap<String, String>(); 
					body.put("umac", strUmac);
					body.put("sid", userInfo.getDevSid());
					UdtPacket pack = new UdtPacket(UdtPacketCodec.encodeBody(body, UtilParam.Link_Penetrate_Server), ip, port);
					// The peer key is the trimmed umac with "C" appended.
					udtSender.sendPacket(strUmac.trim()+"C", pack, true);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
