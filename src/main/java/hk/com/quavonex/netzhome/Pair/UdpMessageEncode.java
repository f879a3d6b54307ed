/*
 * Sends the pairing fields by UDP multicast, carrying the data in the destination address rather
 * than in the payload. start() encodes SSID, password, IP, customer ID, user ID and time-zone
 * offset into a list of "239.a.b.c" addresses. A Handler then sends an empty UDP packet to each
 * address in turn on port 7200, every 5 ms, cycling until stop().
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.os.Handler;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.NetworkTools;
import hk.com.quavonex.netzhome.Model.Network.UDPHelper;

import java.util.ArrayList;

class UdpMessageEncode {
    private static byte[] idxTable = new byte[]{5, 7, 9, 10, 14, 0, 11, 1, 12, 2, 3, 6, 8, 15, 4, 13};
    private static byte[] rTable = new byte[]{105, 50, 87, 77, 58, 110, 34, 54, 114, 65, 97, 40, 86, 118, 17, 84};
    private Context context;
    private String customerID = Common.CustomerID;
    private String ssid;
    private String password;
    private String userID;
    /**
     * Created at construction with no Looper argument, so it posts to the constructing thread's
     * Looper.
     */
    private Handler udpSender = new Handler();
    private ArrayList<String> messageArray;
    private int count;
    private boolean isPairing;
    /**
     * Sends to the current address, wraps count back to 0 after the last one, and reschedules
     * itself through send().
     */
    private Runnable sendData = new Runnable() {
        public void run() {

            UDPHelper.sendUDPPacket(messageArray.get(count), 7200, "".getBytes());
            count++;
            if (count >= messageArray.size())
                count = 0;

            send();
        }
    };

    public UdpMessageEncode(Context context, String ssid, String password, String userID) {
        this.ssid = ssid;
        this.password = password;
        this.userID = userID;
        isPairing = false;
        this.context = context;
    }

    public boolean start() {
        if (isPairing)
            stop();

        messageArray = new ArrayList<>();
        count = 0;
        makePacket(NexusPair.Commands.SSID, ssid);
        makePacket(NexusPair.Commands.Password, password);
        makePacket(NexusPair.Commands.IP, NetworkTools.getIPHEXString(context));
        makePacket(NexusPair.Commands.CustomerID, customerID);
        makePacket(NexusPair.Commands.UserID, userID);
        makePacket(NexusPair.Commands.TimeZoneOffset, Common.getTimeZoneOffset());

        isPairing = true;
        send();
        return true;
    }

    /**
     * Only clears the flag, so a run that is already posted still sends one more packet before the
     * loop ends.
     */
    public void stop() {
        isPairing = false;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    private void send() {

        // The next send is posted only while pairing, and this check is what ends the cycle.
        if (isPairing)
            udpSender.postDelayed(sendData, 5);
    }

    /**
     * Each field gives two header addresses and then one address per data byte. Data longer than
     * 255 bytes adds nothing.
     */
    private void makePacket(byte command, String data) {
        byte[] dataByte = data.getBytes();
        int len = dataByte.length;
        if (len <= 255) {
            String addressMask = "239.%d.%d.%d";

            byte cmd; // cmd represents the multicast address field 3
            byte l; // l represents the multicast address field 2
            byte cs; // cs represents the multicast address field 4


            l = (byte) (len ^ 0x3a);
            cmd = (byte) (command ^ 0x47);

            // Since l ^ len equals 0x3a, cs depends only on the command. For SSID (0x51) with 4
            // bytes: l = 62, cmd = 22 and cs = 44, so the first address is 239.62.22.44.
            cs = (byte) ((l ^ len ^ cmd) & 0x7f);
            messageArray.add(String.format(addressMask, l & 0xff, cmd, cs));
            // The second header uses the complements of l and cmd; ~l ^ ~cmd equals l ^ cmd. The
            // same example gives 239.65.233.44.
            messageArray.add(String.format(addressMask,
                    (~l) & 0x007f, (~cmd) & 0x00ff, (~l ^ ~cmd ^ len) & 0x00ff));

            for (int i = 0; i < len; i++) {
                // The low four bits of the index pick the entries in idxTable and rTable, while
                // the high bits of the index are kept.
                int ln = i & 0xf;
                byte idx = (byte) ((i & 0xf0) | idxTable[ln]);
                byte iLyc = (byte) ((idx ^ cs) & 0xff);
                byte hLyc = (byte) ((dataByte[i] ^ cs ^ rTable[ln]) & 0xff);
                // The last octet XORs the other two with the command, so each data address also
                // carries which field it belongs to.
                byte sum = (byte) ((iLyc ^ hLyc ^ command) & 0xff);
                messageArray.add(String.format(addressMask, iLyc & 0xff, hLyc & 0xff, sum & 0xff));
            }
        }
    }

    public boolean isPairing() {
        return isPairing;
    }
}
