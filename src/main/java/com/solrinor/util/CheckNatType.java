/*
 * Classifies the UDP NAT in front of the device by probing one or two servers and comparing the
 * public address they report back, and separately tests whether a TCP connect to the first server
 * succeeds. Callers set firstIP, firstUdpPort, secondIP, secondUdpPort and firstTcpPort before
 * calling. checgNatType opens the shared static socket ds, which closeRec releases. Each probe is
 * one byte sent by sendDatagram, whose reply leaves the mapped IP and port in static fields that
 * checgNatType reads right after. Probes run in a fixed order, each retried up to three times: 1,
 * then 11, 41 to the second server, 21 and 31.
 */
package com.solrinor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrinor.log.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class CheckNatType {
    private static final String TAG = CheckNatType.class.getSimpleName();
    /**
     * Mapped IP parsed from the last reply; it is left unchanged when no reply arrives or the
     * reply has no IP text.
     */
    private static String IP_return = "";// IP 返回结果
    private static int PORT_return = 0; // PORT 返回结果

    /**
     * NAT_CHANNEL_UDP_PUBLIC and NAT_CHANNEL_UDP_FULL share the value 1, so callers comparing
     * codes get the same result for both.
     */
    public final static int NAT_CHANNEL_UDP_FAIL = 0;
    public final static int NAT_CHANNEL_UDP_PUBLIC = 1;
    public final static int NAT_CHANNEL_UDP_FULL = 1;  //完全锥形
    public final static int NAT_CHANNEL_UDP_IP_RESTRICT = 2;//IP限制锥形

    public final static int NAT_CHANNEL_UDP_IP_PORT_RESTRICT = 3;//端口限制锥形
    public final static int NAT_CHANNEL_UDP_SYMMETRIC = 4;//对称型

    public final static int NAT_CHANNEL_TCP_FAIL = 0;

    public final static int NAT_CHANNEL_TCP_FREE = 1;


    /**
     * Flag of the last sendDatagram call as decimal text, used only for logging.
     */
    private static String dowhatStr;// 区分返回的标志

    public static String firstIP = "";// 第一个IP
    public static String secondIP = ""; // 第二个IP

    public static int firstUdpPort = 0; // 第一个端口
    public static int firstTcpPort = 0;//tcp 的第一个端口
    public static int secondUdpPort = 0;//第二个端口
    public static int secondTcpPort = 0;//tcp 的第二个端口


    private static String localIP; // 本地IP
    /**
     * Local port of ds, refreshed by each sendDatagram call and compared with the reported port in
     * the public-address test.
     */
    private static int localPort; // 本地端口

    /**
     * Shared by every probe of checgNatType so the servers see one local port throughout; null
     * until that method runs and again after closeRec.
     */
    static DatagramSocket ds = null;

    public static int getLocalUdpPort() {
        return localPort;
    }

    // 获取Wifi连接信息,包括IP 地址
    public static String getLocalIP(Context context)
    {
    	String ip="";
    	WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A network id of -1 means no configured Wi-Fi network is connected, so ip stays empty and
		// falls back to loopback below.
		if(wifiInfo!=null && wifiInfo.getNetworkId()>-1)
		{
			// getIpAddress packs the first octet in the low byte, e.g. 0x0101A8C0 gives
			// 192.168.1.1.
			int ipAddress = wifiInfo.getIpAddress();
			ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
					(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
					(ipAddress >> 24 & 0xff));
		}
		
		

    	ip=ip.trim();
    	if(ip.equals(""))
    	{
    		ip="127.0.0.1";
    	}
        return ip;
    }

    // Nat类型检测函数
    public static int checgNatType(Context context) {
    	// Must be set before the first probe because the public-address test compares it with the
    	// reported IP.
    	localIP = getLocalIP(context);
        int count = 3;
        int failcount = 0;
        boolean stop = false;

        String ip_return1 = null;
        int port_return1 = 0;
        byte[] data = new byte[1];
        data[0] = 1;

        try {
            // If creation fails while ds is null, every sendDatagram returns an empty string, the
            // first loop fails three times and the result is NAT_CHANNEL_UDP_FAIL.
            ds = new DatagramSocket();

        } catch (SocketException e) {
            e.printStackTrace();
        }


        // Any reply flag other than 1 counts as a miss. The loop exits on the first reply, so
        // failcount reaches 3 only when all three tries miss.
        while ((count> 0)&&!stop) {
            LogUtil.debug(TAG, "=============NatCheck-1============");
            if (!sendDatagram(ds, firstIP, firstUdpPort, data).equals("1")) {

                failcount++;
                LogUtil.debug(TAG,"dowhat--->" + dowhatStr);
                count--;
                continue;
            }


            ip_return1 = IP_return;
            port_return1 = PORT_return;

            LogUtil.debug(TAG,"ip_return1===" + ip_return1);
            LogUtil.debug(TAG,"port_return1===" + port_return1);

            // Cleared so that later probes whose replies omit the address cannot reuse this
            // mapping.
            IP_return = "";
            PORT_return = 0;
            System.out.println("dowhat--->" + dowhatStr);

            if (localIP.equals(ip_return1) && localPort == port_return1) {

                LogUtil.debug(TAG, "[Reslut]  public net\n");
                return NAT_CHANNEL_UDP_PUBLIC;

            } else {
                break;
            }
        }

        if (failcount != 3) {
            // 完全锥形检测
            count = 3;
            byte[] dataFull = new byte[1];
            dataFull[0] = 11;
            // Only a reply with flag 11 counts; three misses fall through to the symmetric test.
            while (!stop&&count > 0) {
                LogUtil.debug(TAG, "=============NatCheck-FULL-11============");
                if (sendDatagram(ds, firstIP, firstUdpPort, dataFull).equals("11")) {
                    LogUtil.debug(TAG,"NAT_CHANNEL_UDP_FULL");
                    return NAT_CHANNEL_UDP_FULL;
                } else {
                    count--;
                    LogUtil.debug(TAG,"dowhat--->" + dowhatStr);
                }
            }
            count = 3;
            failcount = 0;
            byte[] symmetricProbe = new byte[1];
            symmetricProbe[0] = 41;


            // 检测是否是对称型 Nat
            while (!stop&&count > 0) {

                LogUtil.debug(TAG, "=============NatCheck-symmetric-41=============");
                // ip_return1 is non-null here because this branch needs an earlier flag-1 reply. A
                // mapping from the second server that differs in IP or port returns
                // NAT_CHANNEL_UDP_SYMMETRIC, while a matching one breaks out to the
                // restricted-cone tests.
                if (!sendDatagram(ds, secondIP, secondUdpPort, symmetricProbe).equals("41")) {
                    failcount++;
                    LogUtil.debug(TAG,"dowhat--->" + dowhatStr);
                    count--;
                    continue;
                }

                String ip_return2 = IP_return;
                int port_return2 = PORT_return;

                LogUtil.debug(TAG,"ip_return2-->" + ip_return2);
                LogUtil.debug(TAG,"port_return2-->" + port_return2);

                if (!ip_return1.equals(ip_return2) || port_return1 != port_return2) {
                    LogUtil.debug("CheckNatType","第三次检测--->" + ip_return2);
                    LogUtil.debug(TAG, "[Reslut]symmetric nat");
                    return NAT_CHANNEL_UDP_SYMMETRIC;
                } else {
                    break;
                }
            }


            // Three misses against the second server end the classification with
            // NAT_CHANNEL_UDP_FAIL.
            if (failcount == 3) {
                return  NAT_CHANNEL_UDP_FAIL;
            }

            count = 3;
            byte[] ipRestrictProbe = new byte[1];
            ipRestrictProbe[0] = 21;


            // IP限制锥形检测
            while (!stop&&count > 0) {
                LogUtil.debug(TAG, "=============NatCheck-IP-21============");
                // A reply with flag 21 returns NAT_CHANNEL_UDP_IP_RESTRICT; three misses move on
                // to probe 31.
                if (sendDatagram(ds, firstIP, firstUdpPort, ipRestrictProbe).equals("21")) {
                    LogUtil.debug(TAG,"NAT_CHANNEL_UDP_IP_RESTRICT");
                    return NAT_CHANNEL_UDP_IP_RESTRICT;

                } else {
                    count--;
                    LogUtil.debug(TAG,"dowhat--->" + dowhatStr);
                    continue;
                }

            }

            count = 3;
            // 端口限制锥形检测
            byte[] portRestrictProbe = new byte[1];
            portRestrictProbe[0] = 31;

            while (!stop&&count > 0) {
                LogUtil.debug(TAG, "=============NatCheck-IP_PORT-31============");
                // Last test: a reply with flag 31 returns NAT_CHANNEL_UDP_IP_PORT_RESTRICT, and
                // three misses give NAT_CHANNEL_UDP_FAIL.
                if (sendDatagram(ds, firstIP, firstUdpPort, portRestrictProbe).equals("31")) {
                    LogUtil.debug(TAG,"NAT_CHANNEL_UDP_IP_PORT_RESTRICT");
                    return NAT_CHANNEL_UDP_IP_PORT_RESTRICT;
                } else {
                    count--;
                    LogUtil.debug(TAG,"dowhat--->" + dowhatStr);
                    continue;
                }

            }

            return  NAT_CHANNEL_UDP_FAIL;

        } else {
            return NAT_CHANNEL_UDP_FAIL;
        }

    }

    /**
     * Connects to firstIP:firstTcpPort with a 6 s timeout. Success returns NAT_CHANNEL_TCP_FREE
     * and any exception NAT_CHANNEL_TCP_FAIL; the finally block closes the socket in both cases.
     */
    public static int CheckTcp()
    {
        Socket sc = null;

        
        try {
        	LogUtil.debug(TAG, "开始检测TCP！");
            sc = new Socket();
            InetSocketAddress addr = new InetSocketAddress(firstIP,firstTcpPort);
            sc.connect(addr, 6000);
            LogUtil.debug(TAG, "检测TCP通过！！");
            return NAT_CHANNEL_TCP_FREE;
          
        } catch (UnknownHostException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (sc != null) {
                try {
                    sc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return  NAT_CHANNEL_TCP_FAIL;
    }

    // 发送Datagram包函数
    public static String sendDatagram(DatagramSocket ds, String ip, int port, byte[] data) {
        // Sends data to ip:port and waits up to 300 ms for one reply laid out as byte 0 flag,
        // bytes 1..7 port text and bytes 8..23 IP text. It returns the flag as decimal text, "0"
        // on timeout or I/O error, and an empty string when ds is null.
        DatagramPacket lp;
        DatagramPacket rp;

        byte[] flagBytes = new byte[1];
        byte[] portBytes = new byte[7];
        byte[] ipBytes = new byte[16];
        byte[] readbuf = new byte[1024];
        if (ds == null) {
            return "";
        }

        int flag = 0;
        try {
            
			lp = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
			// Read from the socket actually used, so localPort always matches the probe being
			// sent.
			localPort = ds.getLocalPort();
            LogUtil.debug(TAG, "本地IP:" + localIP);
            LogUtil.debug(TAG, "本地套接字端口:" + localPort);



            rp = new DatagramPacket(readbuf, 1024);


			ds.send(lp);

            // A timeout raises SocketTimeoutException, an IOException caught below, and flag stays
            // 0.
            ds.setSoTimeout(300);
            ds.receive(rp);
            String replyText =  new String(rp.getData(), 0, rp.getData().length);
            LogUtil.debug(TAG,"收到服务器的内容--->" + replyText);

            System.arraycopy(rp.getData(), 0, flagBytes, 0, 1);
            flag = (flagBytes[0] & 0xFF);
            LogUtil.debug(TAG,"收到的flag----" + flag);


            // 收到的端口号
            System.arraycopy(rp.getData(), 1, portBytes, 0, 7);
            // trim strips NUL and space padding, so "40000" followed by two NUL bytes parses as
            // 40000.
            String pp = new String(portBytes, 0, 7).trim();
            if (!pp.trim().equals("")) {
                PORT_return = Integer.parseInt(pp);
                LogUtil.debug("收到的端口信息----", PORT_return + "");
            }
            // 收到的IP地址信息


            System.arraycopy(rp.getData(), 8, ipBytes, 0, 16);
            IP_return = new String(ipBytes, 0, 16).trim();

            if (!IP_return.trim().equals("")) {
                LogUtil.debug("收到的IP信息----",IP_return+"");

            }

		} catch (SocketException e) {

		} catch (UnknownHostException e) {

		} catch (IOException e) {
		}

        dowhatStr = flag + "";
        return flag + "";

    }

    // 关闭Socket
    public static synchronized void closeRec() {
        // ds is nulled after closing, so a repeated call does nothing and later sendDatagram calls
        // return an empty string.
        try {

            if (ds != null) {
                LogUtil.debug(TAG, "关闭资源！！！");
                ds.close();
                ds = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "关闭资源！！！12321312321");
    }

}
