/*
 * Sends single UDP datagrams and listens for incoming ones. sendUDPPacket builds a helper with
 * address and data and runs it as an AsyncTask, so doInBackground calls send on a background
 * thread. The public constructor instead sets up listening: startListening starts a thread that
 * binds the port and passes each datagram to the listener until a receive fails.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPHelper extends AsyncTask<String, String, String> {
    private String TAG = UDPHelper.class.getSimpleName();
    private Exception laseError = null;
    private int port;
    private int timeout;
    private String ip;
    private byte[] sendData;
    private UDPHelperListener listener;
    private ReceiveThread receiveThread;

    /**
     * This sets no address or data, so instances built here are meant for startListening. Only
     * sendUDPPacket's path fills sendData.
     */
    public UDPHelper(int port, int timeout, UDPHelperListener listener) {
        this.port = port;
        this.listener = listener;
        this.timeout = timeout;
    }

    private UDPHelper(String ip, int port, byte[] data) {
        this.ip = ip;
        this.port = port;
        sendData = data;
    }

    public static void sendUDPPacket(String ip, int port, byte[] data) {
        UDPHelper helper = new UDPHelper(ip, port, data);
        helper.execute();
    }

    private void send() throws IOException {
        // A new unbound socket is used for each send and closed afterwards.
        DatagramSocket clientSocket = new DatagramSocket();
        InetAddress ipAddress = InetAddress.getByName(ip);

        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, port);

        clientSocket.send(sendPacket);

        clientSocket.close();
    }

    public Exception getLaseError() {
        return laseError;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            send();
        } catch (IOException e) {
            // A failed send is only printed, so the caller learns nothing.
            e.printStackTrace();
        }

        return null;
    }

    public void startListening() {
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    private class ReceiveThread extends Thread {
        private DatagramSocket udp;
        DatagramPacket packet;

        @Override
        public void run() {
            super.run();
            try {
                // The timeout is in milliseconds. If no datagram arrives within it, receive throws
                // a SocketTimeoutException, which ends the loop through onError.
                udp = new DatagramSocket(port);
                udp.setSoTimeout(timeout);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }
            Log.i(TAG, "Start UDP receiving on #" + port);
            while (true) {
                // Datagrams longer than 300 bytes are cut to 300. Only the received length is
                // copied on, and the listener is called on this thread rather than the UI thread.
                byte[] buffer = new byte[300];
                packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(packet);
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    listener.onDataReceive(data);
                } catch (IOException e) {
                    listener.onError(e);
                    udp.close();
                    break;
                }
            }
        }
    }

    public interface UDPHelperListener {
        void onDataReceive(byte[] data);

        void onError(Exception exception);
    }
}
