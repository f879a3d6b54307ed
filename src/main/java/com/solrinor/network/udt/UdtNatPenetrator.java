/*
 * Owns a UdtSocket and a PunchWorker built on the same socket. Packets go either once straight
 * through the socket or repeatedly through the worker's queue. close stops the worker and then
 * closes the socket.
 */
package com.solrinor.network.udt;

import android.os.Handler;

import com.solrinor.log.LogUtil;

public class UdtNatPenetrator
{
    PunchWorker punchWorker;
    private String logTag = UdtNatPenetrator.class.getSimpleName();
    /**
     * the UDP socket.
     */
    UdtSocket udtSocket = null;

    byte[] buffer = new byte[1500];
    Handler handler;

    public UdtNatPenetrator(Handler handler, UdtSocket udtServerSocket)
    {
        LogUtil.debug(logTag, "初始化UDT_NatPenetrate!");
        this.udtSocket = udtServerSocket;
        this.handler = handler;
        punchWorker = new PunchWorker(handler, udtServerSocket);
    }
    
    public void sendPacket(UdtPacket dpOut)
    {
    	sendPacket(null, dpOut, false);
    }

    /**
     * With repeat set, the packet is queued under key and resent by the worker, replacing any
     * packet with the same key; otherwise it is sent once here and exceptions are only printed.
     * The one-argument form passes a null key, which that path does not use.
     */
    public void sendPacket(String key, UdtPacket dpOut, boolean repeat)
    {
        //固定时间发送
        if (repeat)
        {
            punchWorker.addLoopPacket(key, dpOut);
        } else
        //单次发送
        {
            try
            {
                udtSocket.sendPacket(dpOut);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void close()
    {
        try
        {
            if (punchWorker != null)
            {
                punchWorker.stop();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (udtSocket != null)
        {
            LogUtil.info(logTag, "UDPServer已关闭=======================================================");
            udtSocket.close();
        }
    }

    /**
     * Stops only the worker's threads and queue; unlike close, the socket stays open.
     */
    public void stopPunching()
    {
        if (punchWorker != null)
        {
            punchWorker.stop();
        }
    }

}
