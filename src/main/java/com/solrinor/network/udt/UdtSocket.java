/*
 * Wraps a UdtLibrary session: a UDP socket bound to a random port for sendPacket and
 * receivePacket, and a UDT socket layered on it for listen, accept, read and write. Every call
 * passes the same random sessionId. read and write use the accepted handle, so listen and then
 * accept must come first. The UDP calls work right after construction.
 */
package com.solrinor.network.udt;

import com.solrinor.log.LogUtil;
import com.solrinor.net.TransportManager;

import java.util.Arrays;

public class UdtSocket
{
    String logTag = UdtSocket.class.getSimpleName();
    private int acceptHandle;
    private int socketHandle;
    private int listenHandle;
    UdtLibrary udt = null;
    private TransportManager communicator;
    private int sessionId = 0;
    private byte[] ipBuffer = new byte[16];
    private byte[] portBuffer = new byte[5];

    public UdtSocket(TransportManager iCommunicator)
    {
        communicator = iCommunicator;
        // Math.random() is below 1, so sessionId falls in 10000000 to 99999998, always eight
        // digits.
        sessionId = 10000000 + (int) (Math.random() * 89999999);
        udt = new UdtLibrary();
        socketHandle = udt.createUdpSocket(sessionId);
        LogUtil.debug(logTag, "创建Socket成功！");
        // The local port falls between 4000 and 63999.
        int myPort = (int) (Math.random() * 60000) + 4000;
        udt.bindUdpPort(socketHandle, "" + myPort, sessionId);
    }

    /**
     * Creates the UDT socket, attaches it to the UDP socket from the constructor and listens; any
     * step returning -1 throws RuntimeException.
     */
    public void listen()
    {
        listenHandle = udt.createUdtSocket(sessionId);

        if (-1 == listenHandle)
        {
            throw new RuntimeException("UdtCreatSocket is fail！");
        }

        //TODO 优化传参
        if (-1 == udt.bindUdp(listenHandle, socketHandle, sessionId))
        {
            throw new RuntimeException("UdtBindUdp is fail！");
        }

        int result = udt.listen(listenHandle, sessionId);
        LogUtil.verbose(logTag, "ListenMyPort Result==" + result);
        if (result == -1)
        {
            throw new RuntimeException("ListenMyPort is fail！");
        }
    }

    /**
     * Blocks in the library until a peer connects, then stores acceptHandle for read, write and
     * close; -1 throws.
     */
    public void accept()
    {
        String ip = "";
        String port = "";
        acceptHandle = udt.accept(listenHandle, ip, port, sessionId);
        LogUtil.debug(logTag, "ip=" + ip + ",port=" + port);
        if (acceptHandle == -1)
        {
            throw new RuntimeException("accept fail!");
        }
    }

    /**
     * Reads into a temporary array, copies it into buffer at offset and adds the bytes read to the
     * communicator's receivedBytes; -1 throws with the library's last error.
     */
    public int read(byte[] buffer, int offset, int len)
    {
        byte[] temp = new byte[len];
        int readlen = udt.read(acceptHandle, temp, len, sessionId);
        if (readlen == -1)
        {
            throw new RuntimeException("UDT read error! msg==" + udt.getLastError(sessionId));
        }
        System.arraycopy(temp, 0, buffer, offset, len);
        communicator.receivedBytes += readlen;
        return readlen;
    }

    /**
     * Reads straight into buffer from index 0 and, unlike the offset form, leaves receivedBytes
     * unchanged.
     */
    public int read(byte[] buffer, int len)
    {
        int readlen = udt.read(acceptHandle, buffer, len, sessionId);
        if (readlen == -1)
        {
            throw new RuntimeException("UDT read error! msg==" + udt.getLastError(sessionId));
        }
        return readlen;
    }

    /**
     * Any negative result throws with the library's last error.
     */
    public void write(byte[] buffer, int len)
    {
        int writeResult = udt.write(acceptHandle, buffer, len, sessionId);
        if (writeResult < 0)
        {
            throw new RuntimeException("UDT write error! msg==" + udt.getLastError(sessionId));
        }
    }

    public void writeAll(byte[] buffer)
    {
        write(buffer, buffer.length);
    }

    /**
     * Closes the accepted and listening UDT handles; socketHandle is not passed here.
     */
    public void close()
    {
        if (udt != null)
        {
            udt.close(acceptHandle, sessionId);
            udt.close(listenHandle, sessionId);
        }
    }

    /**
     * Sends through the UDP handle, passing the port to the library as decimal text, and returns
     * the library's result unchanged.
     */
    public int sendPacket(UdtPacket myUDTPacket)
    {
        return udt.sendTo(socketHandle, myUDTPacket.getData(), myUDTPacket.getDataLength(), myUDTPacket.getDestinationIp(), myUDTPacket.getDestinationPort() + "", sessionId);
    }

    public void receivePacket(UdtPacket myUDTPacket)
    {
        // ipBuffer receives the sender IP as text and portBuffer (5 bytes) its port, up to
        // 65535. Both are shared fields, so calls must come from one thread.
        Arrays.fill(ipBuffer, (byte) 0);
        Arrays.fill(portBuffer, (byte) 0);
        // The packet's current dataLength is passed as the receive capacity and then replaced by
        // the returned length.
        int len = udt.receiveFrom(socketHandle, myUDTPacket.getData(), myUDTPacket.getDataLength(), ipBuffer, portBuffer, sessionId);
        LogUtil.debug(logTag, "receive len==" + len);
        myUDTPacket.setDataLength(len);
        myUDTPacket.setSourceIp(new String(ipBuffer).trim());
        try
        {
            // If the port text does not parse, the packet keeps the source port it had, 0 for a
            // new packet.
            myUDTPacket.setSourcePort(Integer.parseInt(new String(portBuffer).trim()));
        }catch (Exception e){}
    }

    /**
     * Applies to the listening handle, so it must follow listen.
     */
    public void setTimeout(int timeoutMs)
    {
        udt.setTimeout(listenHandle, timeoutMs, sessionId);
    }
}
