/*
 * Encrypts a map of strings as JSON into a framed byte packet, and decrypts such a packet back
 * into a JSONObject. Both directions build the cipher key from the user's stored key followed by a
 * four-character suffix, which travels in bytes 3 to 6 of the packet. Both methods are
 * synchronized on the class because they share one cipher instance.
 */
package com.solrinor.net;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.network.DecAndENC.KeyGenerator;
import com.solrinor.network.DecAndENC.StringCipher;
import com.solrinor.util.Headers;
import com.solrinor.util.UtilParam;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据包编解码类
 */
public class PacketCodec {
    private static String TAG = PacketCodec.class.getSimpleName();

    private static StringCipher cipher = new StringCipher();

    /**
     * 解析json包格式
     */
    public static synchronized JSONObject decodePacket(byte[] data, int offset, int len) {
        JSONObject jsonObject = null;
        try {
            byte[] byteKey = new byte[4];
            // The suffix is always read from bytes 3 to 6 of the whole array, regardless of
            // offset, so data must hold at least 7 bytes.
            System.arraycopy(data, 3, byteKey, 0, 4);

            String key0 = UserInfoBean.getInstance().getKey();
            String key1 = new String(byteKey);
            try {
                // The bytes become text in the platform default charset, which matches the
                // getBytes calls in encodePacket.
                String content = new String(data, offset, len).trim();
                jsonObject = new JSONObject(cipher.decrypt(content, key0 + key1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If decryption failed, jsonObject is still null here, so this call throws, the outer
            // catch logs the error and null is returned.
            LogUtil.debug(TAG, "parser jsonObject=" + jsonObject.toString());
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 组装Json包
     */
    public static synchronized byte[] encodePacket(Map<String, String> body) {
        byte[] buf = null;
        try {
            String key0 = UserInfoBean.getInstance().getKey();
            // A new suffix is made for each packet and copied into the header unencrypted, so
            // decodePacket can rebuild the key.
            String key1 = KeyGenerator.generateKey(4);
            JSONObject jsonBody = new JSONObject(body);
            String jsonStr = jsonBody.toString();
            String encodeKey = key0 + key1;
            String content = cipher.encrypt(jsonStr, encodeKey).trim();

            // The length is counted in bytes, not chars, because both the header and the copy work
            // in bytes.
            int jsonLen = content.getBytes().length;
            // Layout: byte 0 is FLAG_INTERACTIVE, bytes 1 and 2 hold the length, the key suffix
            // starts at byte 3, and content starts at 8. A 100-byte content gives 108 bytes.
            buf = new byte[jsonLen + 8];
            buf[0] = UtilParam.FLAG_INTERACTIVE;
            Headers.shortToBytes(buf, jsonLen, 1);
            System.arraycopy(key1.getBytes(), 0, buf, 3, key1.getBytes().length);
            System.arraycopy(content.getBytes(), 0, buf, 8, jsonLen);
            LogUtil.debug(TAG, "packag json=" + content + ",jsonLen=" + jsonLen);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            e.printStackTrace();
            buf = null;
        }
        return buf;
    }
}
