/*
 * Declares only the callback contract for TCP clients calling the phone. Per client IP it reports
 * the connection, each received chunk and the disconnection, plus a timeout. The chunk callback's
 * return value is what is written back to that client.
 */
package hk.com.quavonex.netzhome.Model.Network;

/**
 * Holds the listener that NexusPair implements for devices that call the phone back over TCP
 * (e.g. after pairing): each chunk a client sends is handed to the listener, and the bytes it
 * returns (if any) are the reply to that client.
 */
public class TCPHelper {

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
