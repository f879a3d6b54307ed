package hk.com.quavonex.netzhome.Model.Network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Small TCP server for devices that call the phone back (e.g. after pairing). Each chunk a client
 * sends is handed to the listener, and the bytes the listener returns (if any) are written back
 * to that client. When no client connects within timeout ms the listener gets tcpTimeout() and
 * the server stops.
 */
public class TCPHelper {
    private String TAG = TCPHelper.class.getSimpleName();
    private int port;
    private int timeout;
    private TCPHelperResponseListener listener;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public TCPHelper(int port, int timeout, TCPHelperResponseListener listener) {
        this.port = port;
        this.timeout = timeout;
        this.listener = listener;
    }

    public void start() {
        if (running) return;
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(timeout);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        running = true;
        new AcceptThread().start();
    }

    public void stop() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The bound port; useful when the helper was created with port 0.
     */
    public int getLocalPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : port;
    }

    private class AcceptThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "Start TCP listening on #" + getLocalPort());
            while (running) {
                try {
                    Socket client = serverSocket.accept();
                    new ClientThread(client).start();
                } catch (SocketTimeoutException e) {
                    running = false;
                    listener.tcpTimeout();
                } catch (IOException e) {
                    // closed by stop()
                    running = false;
                }
            }
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ClientThread extends Thread {
        private final Socket socket;

        ClientThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            String clientIP = socket.getInetAddress().getHostAddress();
            listener.onClientConnected(clientIP);
            try {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    byte[] response = listener.onDataReceived(clientIP, Arrays.copyOf(buffer, len));
                    if (response != null && response.length > 0) {
                        out.write(response);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "Client " + clientIP + ": " + e.getMessage());
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onClientDisconnected(clientIP);
            }
        }
    }

    public interface TCPHelperResponseListener {
        void onClientConnected(String clientIP);

        void onClientDisconnected(String clientIP);

        /**
         * Returns the reply for the client, or null for none.
         */
        byte[] onDataReceived(String clientIP, byte[] data);

        void tcpTimeout();
    }
}
