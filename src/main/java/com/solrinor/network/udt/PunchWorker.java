/*
 * Drives a UDP hole punch between this device and a peer over one UdtSocket, using a send thread
 * and a receive thread. The send thread resends each queued packet once per 500 ms pass until its
 * count runs out. The receive thread picks a handler by the packet's first byte.
 * Penetrate_Server_Return gives the peer address, which is acknowledged and then punched through
 * the queue. FLAG_ACK removes a queued packet by its umac plus type key. A NetWork_Penetrate from
 * the peer is answered, queues UDTServerIsOK, ends the receive loop and reports the peer's address
 * to the handler. The queue map and finishedBeans are guarded by lock, and stop() winds both
 * threads down.
 */
package com.solrinor.network.udt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.util.UtilParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps a resend queue served by a send thread and runs a receive loop for flags FLAG_ACK,
 * NetWork_Penetrate and Penetrate_Server_Return. The constructor starts both threads.
 */
public class PunchWorker
{
	private static String logTag = PunchWorker.class.getSimpleName();
	private static final int MAX_PACKET_SIZE = 1500;
	byte[] buffer = new byte[MAX_PACKET_SIZE];
	/**
	 * Resend queue keyed by strings such as umac + "10"; used under lock by addLoopPacket,
	 * removeLoopPacket, stop and the send thread.
	 */
	private Map<String, PacketBean> packetBeans = new HashMap<String, PacketBean>();
	/**
	 * Entries whose count reached zero during one pass; they are removed only after the iteration,
	 * because removing from the map while iterating its values would throw
	 * ConcurrentModificationException.
	 */
	List<PacketBean> finishedBeans = new ArrayList<PacketBean>();
	private boolean running = true;
	/**
	 * Monitor for the queue: the send thread waits on it while the queue is empty, and
	 * addLoopPacket and stop notify it.
	 */
	Object lock = new Object();
	/**
	 * Set by the first startSendThread call so a later call does not create a second send thread.
	 */
	private boolean started = false;
	/**
	 * Set on the first Penetrate_Server_Return, before its body is decoded, so every later one is
	 * ignored even if the first failed to decode.
	 */
	private boolean punchReplied = false;
	/**
	 * the UDP socket.
	 */
	private UdtSocket socket;
	Thread sendThread = null;
	Thread receiveThread = null;
	Handler handler;

	/**
	 * Starts both threads at once, so the handler and socket must be usable before construction;
	 * packets queued later are picked up by the already running send thread.
	 */
	public PunchWorker(Handler handler, UdtSocket uSocket)
	{
		LogUtil.debug(logTag, "初始化UDP_SendAudio_util!");
		this.handler = handler;
		try
		{
			this.socket = uSocket;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		startSendThread();
		startReceiveThread();
	}

	public void startSendThread()
	{
		if (started)
		{
			return;
		} else
		{
			started = true;
		}
		try
		{
			sendThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						while (running)
						{
							// Each pass sends every entry that still has sends left and decrements
							// it; an entry at zero is collected and dropped. With 5 sends and the
							// 500 ms sleep, a packet goes out five times about half a second apart
							// and is removed on the sixth pass.
							if (packetBeans.size() > 0)
							{
								synchronized (lock)
								{
									for (PacketBean packetBean : packetBeans.values())
									{
										UdtPacket packet = packetBean.packet;
										if (packetBean.remainingSends > 0)
										{
											//发送包
											socket.sendPacket(packet);
											packetBean.remainingSends--;
											LogUtil.debug(logTag, "循环队列发送数据了！！！flag===" + (packet.getData()[0] & 0xFF)
													+ ",目标ip=" + packet.getDestinationIp() + ",目标port=" + packet.getDestinationPort()
													+ ",packetBean.sendTimes==" + packetBean.remainingSends);
										} else
										{
											finishedBeans.add(packetBean);
										}
									}
									if (finishedBeans.size() > 0)
									{
										for (int i = 0; i < finishedBeans.size(); i++)
										{
											packetBeans.remove(finishedBeans.get(i).key);
										}
										//clear what has been post,to awoid call 'remove' n-squared time in loop
										finishedBeans.clear();
									}
								}
							} else
							{
								synchronized (lock)
								{
									// Rechecked under lock because addLoopPacket may have added a
									// packet since the unlocked size check, and waiting then would
									// miss its notify.
									if (packetBeans.size() == 0)
									{
										// Released by notify in addLoopPacket or notifyAll in
										// stop; after waking, the loop sleeps 500 ms and then
										// rechecks running.
										lock.wait();
									}
								}
							}
							// sleep, to easy the cpu's busy :)
							Thread.sleep(500);
						}
					} catch (Exception e)
					{
						// An interrupt from stop during wait or sleep lands here and ends the
						// thread.
						e.printStackTrace();
					}
				}
			});
			sendThread.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void startReceiveThread()
	{

		//===========启动接收线程=============
		if (receiveThread != null)
		{
			LogUtil.debug(logTag, "receive_thread 已经启动！");
		} else
		{
			// Runs until stop clears running, the thread is interrupted, a negative length is
			// received or an exception escapes the loop.
			receiveThread = new Thread()
			{
				// Supplies the device sid placed in every reply body.
				UserInfoBean userInfo = UserInfoBean.getInstance();

				@Override
				public void run()
				{
					LogUtil.debug(logTag, "UDPServer已启动=======================================================");
					// Peer address reported by the punch server (Penetrate_Server_Return). It is
					// compared with the real source of the peer's NetWork_Penetrate packet.
					String aim_ip = "";
					// They hold "" and 0 until a Penetrate_Server_Return is decoded, and live only
					// inside this run call.
					int aim_port = 0;
					try
					{
						while (true)
						{
							if (isInterrupted() || !running)
							{
								break;
							}

							//创建一个空的UdtPacket，用来存放返回的数据
							byte[] buffer = new byte[MAX_PACKET_SIZE];
							// A fresh buffer per packet; its length is passed to receivePacket as
							// the capacity, and after the call getDataLength holds the received
							// length instead.
							UdtPacket dpIn = new UdtPacket(buffer, buffer.length);

							if (socket != null)
							{
								//======监控了接收数据====================
								LogUtil.debug(logTag, "准备接受数据！");
								socket.receivePacket(dpIn);
								int dataLen = dpIn.getDataLength();
								// A negative length ends the whole loop, while a length above the
								// buffer size only skips this packet.
								if (dataLen < 0)
								{
									LogUtil.info(logTag, "receive len==" + dataLen);
									break;
								}
								if (dataLen > buffer.length)
								{
									LogUtil.info(logTag, "receive len==" + dataLen);
									continue;
								}
								// The first byte is the packet type that UdtPacketCodec.encodeBody
								// writes at index 0.
								int flag = (buffer[0] & 0xFF);
								// Each case copies exactly dataLen bytes into this array, which
								// matters because decodeBody decrypts everything from offset 16 to
								// the array's end.
								byte[] data = new byte[dataLen];
								LogUtil.debug(logTag, "flag==" + flag + ",源ip==" + dpIn.getSourceIp()
										+ ",源port==" + dpIn.getSourcePort() + ",data=" + data.length);
								//根据flag来进行解析
								switch (flag)
								{
									// The key is umac followed by type, matching the keys given to
									// addLoopPacket: an ack with umac "AB" and type "10" removes
									// the entry "AB10" queued for the NetWork_Penetrate punch.
									case UtilParam.FLAG_ACK://收到应答确认，移出循环发送队列
									{
										System.arraycopy(buffer, 0, data, 0, dataLen);
										//TODO 验证包头flag是否正确
										JSONObject jSONObject = UdtPacketCodec.decodeBody(data, 16);
										if (jSONObject == null)
										{
											// An undecodable body skips the packet; continue goes
											// straight to the next receive.
											continue;
										}
										try
										{
											String umac = jSONObject.getString("umac");
											String type = jSONObject.getString("type");
											LogUtil.debug(logTag, "收到应答Umac=" + umac + ",type===" + type);

											//移除发送队列中的包
											removeLoopPacket(umac + type);
										}catch (Exception e)
										{
											LogUtil.error(logTag, e);
											e.printStackTrace();
										}

										break;
									}
									// Peer punch: reply with FLAG_ACK, queue UDTServerIsOK for the
									// server, stop this loop and pass the peer's observed address
									// to the handler as 0x68.
									case UtilParam.NetWork_Penetrate://客户端UDP网络穿透包（16）
									{
										LogUtil.debug(logTag, "收到客户端UDP网络穿透！现在通知客户端可以连接server了发送（16）");
										System.arraycopy(buffer, 0, data, 0, dataLen);
										//TODO 验证包头flag是否正确
										JSONObject jSONObject = UdtPacketCodec.decodeBody(data, 16);
										if (jSONObject == null)
										{
											continue;
										}
										try
										{
											String umac = jSONObject.getString("umac");	//终端mac地址

											//应答穿透包（9）
											Map<String, String> body = new HashMap<String, String>();
											body.put("umac", umac);
											body.put("sid", userInfo.getDevSid());
											body.put("type", "10");
											// This FLAG_ACK reply is sent once, directly to the
											// sender's observed address, not through the queue.
											byte[] headBuffer = UdtPacketCodec.encodeBody(body, UtilParam.FLAG_ACK);
											UdtPacket dp = new UdtPacket(headBuffer, dpIn.getSourceIp(), dpIn.getSourcePort());
											socket.sendPacket(dp);

											//来源地址和打洞服务器返回的不一致时重新发送穿透包
											String sourceIp = dpIn.getSourceIp();
											int sourcePort = dpIn.getSourcePort();
											// If the peer's observed address differs from what the
											// punch server gave, a NetWork_Penetrate punch is queued
											// to the observed address.
											if (sourcePort != aim_port || !sourceIp.equals(aim_ip))
											{
												LogUtil.debug(logTag, "端口号和打洞服务器返回的不一样，说明对面是对称路由，需要重新发送！");
												LogUtil.debug(logTag, "sourcePort==" + sourcePort + ",sourceIp==" + sourceIp);
												LogUtil.debug(logTag, "aim_port==" + aim_port + ",aim_ip==" + aim_ip);
												Map<String, String> body2 = new HashMap<String, String>();
												body2.put("umac", umac);
												body2.put("sid", userInfo.getDevSid());
												byte[] headBuffer1 = UdtPacketCodec.encodeBody(body2, UtilParam.NetWork_Penetrate);
												UdtPacket dp1 = new UdtPacket(headBuffer1, dpIn.getSourceIp(), dpIn.getSourcePort());

												// The key umac + 10 equals the one used after
												// Penetrate_Server_Return, so this put replaces that
												// entry, redirecting the punch and restarting its
												// count.
												addLoopPacket(umac + 10, dp1);
											}

											//增加循环队列接收Server确认(16)
											Map<String, String> body2 = new HashMap<String, String>();
											body2.put("umac", umac);
											body2.put("sid", userInfo.getDevSid());
											byte[] headBuffer1 = UdtPacketCodec.encodeBody(body2, UtilParam.UDTServerIsOK);
											UdtPacket dp1 = new UdtPacket(headBuffer1, dpIn.getSourceIp(), dpIn.getSourcePort());

											// Queued under umac + 16, so a FLAG_ACK of type "16"
											// removes it; otherwise it goes out five times.
											addLoopPacket(umac + 16, dp1);

											try
											{
												if (receiveThread != null)
												{
													// Interrupting its own thread makes the
													// isInterrupted check at the top of the loop end it
													// after this packet.
													receiveThread.interrupt();
												}
												LogUtil.debug(logTag, "终止接受线程，防止和accept冲突了!!");
											}catch (Exception e){}
											//把对方地址通知handler
											Message msg = handler.obtainMessage();
											msg.what = 0x68;//104
											Bundle bundle = new Bundle();
											bundle.putString("aim_ip", sourceIp);
											bundle.putInt("aim_port", sourcePort);
											msg.setData(bundle);
											handler.sendMessage(msg);

										}catch (Exception e)
										{
											LogUtil.error(logTag, e);
											e.printStackTrace();
										}

										break;
									}

									// Handled once per worker. Repeats are ignored through
									// punchReplied. The server gets a Link_Penetrate_Server_ACK
									// reply, and NetWork_Penetrate punches are queued to the peer
									// address.
									case UtilParam.Penetrate_Server_Return://打洞服务器返回包，应答（75）
									{
										LogUtil.debug(logTag, "收到和打洞服务器交互服务器返回包！！！");
										//TODO 验证是否重复
										if (punchReplied)
										{
											LogUtil.debug(logTag, "已经收到打洞服务的返回信息了");
											continue;
										}
										punchReplied = true;

										System.arraycopy(buffer, 0, data, 0, dataLen);
										LogUtil.debug(logTag, "收到打洞服务器返回的数据=="+new String(data));
										//TODO 验证包头flag是否正确
										JSONObject jSONObject = UdtPacketCodec.decodeBody(data, 16);
										if (jSONObject == null)
										{
											LogUtil.info(logTag, "jSONObject==null");
											continue;
										}
										try
										{
											String umac = jSONObject.getString("umac");	//终端mac地址
											// These update the run-local values compared later in
											// the NetWork_Penetrate case.
											aim_ip  = jSONObject.getString("ip");//对方的ip
											aim_port  = jSONObject.getInt("port");//对方的端口

											LogUtil.debug(logTag, "打洞服务器返回的ip---->" + aim_ip);
											LogUtil.debug(logTag, "打洞服务器返回的port---->" +aim_port);
											LogUtil.debug(logTag, "打洞服务器返回的UMAC---->" +umac);

											//应答打洞服务器
											Map<String, String> body = new HashMap<String, String>();
											body.put("umac", umac);
											body.put("sid", userInfo.getDevSid());
											body.put("type", "11");
											byte[] headBuffer1 = UdtPacketCodec.encodeBody(body, UtilParam.Link_Penetrate_Server_ACK);
											UdtPacket dp1 = new UdtPacket(headBuffer1, dpIn.getSourceIp(), dpIn.getSourcePort());
											// The acknowledgement goes once to the server's source
											// address; the punch below goes to the reported peer
											// address.
											socket.sendPacket(dp1);

											// A port of zero or below leaves nothing queued, and
											// the loop keeps receiving.
											if (aim_ip != null && aim_port > 0)
											{
												Map<String, String> body2 = new HashMap<String, String>();
												body2.put("umac", umac);
												body2.put("sid", userInfo.getDevSid());
												byte[] headBuffer = UdtPacketCodec.encodeBody(body2, UtilParam.NetWork_Penetrate);
												UdtPacket dp = new UdtPacket(headBuffer, aim_ip, aim_port);
												LogUtil.debug(logTag, "发送nat穿透包！！！");
												addLoopPacket(umac + 10, dp);
											} else
											{
												LogUtil.verbose(logTag, "打洞服务器返回的aimIp为空或者aimPort小于等于0！");
											}
										}catch (Exception e)
										{
											LogUtil.error(logTag, e);
											e.printStackTrace();
										}

										break;
									}
								}
							} else
							{
								LogUtil.info(logTag, "ds==null或者ds.isClosed()---------------------------------------");
								// With no socket the loop polls every 10 ms until running is
								// cleared or an interrupt ends the sleep.
								Thread.sleep(10);
								continue;
							}
						}
					} catch (Exception ex)
					{
						System.out.println("" + logTag + "出错了！！");
						ex.printStackTrace();
					} finally
					{
						// Runs on every exit, including a negative length or an exception.
						try
						{
							if (receiveThread != null)
							{
								receiveThread.interrupt();
								receiveThread.stop();
							}
						} catch (Exception ex)
						{
						}
						LogUtil.info(logTag, "执行了finally=======================================================");
					}
				}
			};
			receiveThread.start();
		}
	}

	/**
	 * Clearing running first lets both loops exit at their next check, and notifyAll wakes a send
	 * thread blocked in wait so it sees the flag. The queue is cleared under lock, so it cannot
	 * change while a send pass is iterating it.
	 */
	public void stop()
	{
		running = false;
		synchronized (lock)
		{
			lock.notifyAll();
		}

		try
		{
			if (receiveThread != null)
			{
				receiveThread.interrupt();
				receiveThread.stop();
			}
		} catch (Exception ex)
		{
		}
		try
		{
			if (sendThread != null)
			{
				synchronized (lock)
				{
					packetBeans.clear();
				}
				sendThread.interrupt();
				sendThread.stop();
			}
		} catch (Exception ex)
		{
		}
	}
	
	/**
	 * 加入循环发送队列，最多发送5次
	 */
	public void addLoopPacket(String key, UdtPacket dp)
	{
		// Each call builds a new entry; the put replaces any entry with the same key, and notify
		// wakes the send thread if it waits on an empty queue.
		PacketBean packetBean = new PacketBean();
		packetBean.packet = dp;
		packetBean.remainingSends = 5;
		packetBean.key = key;
		synchronized (lock)
		{
			packetBeans.put(key, packetBean);
			lock.notify();
		}
	}

	public void removeLoopPacket(String key)
	{
		synchronized (lock)
		{
			// Removing a key not in the queue has no effect, so duplicate acks are harmless.
			packetBeans.remove(key);
		}
	}

	/**
	 * One queued packet: key is its map key, used to remove it after its last send, and
	 * remainingSends counts down once per send-thread pass.
	 */
	class PacketBean
	{
		public UdtPacket packet;
		public int remainingSends;
		public String key = "";
	}

}
