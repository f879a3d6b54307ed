/*
 * Encrypts and decrypts packet bodies. encodeBody builds a 16-byte header followed by the
 * encrypted JSON text, and decodeBody reverses it. Both use a cipher key formed by joining the
 * user's key with a per-packet key from KeyGenerator.generate(4), carried in header bytes 12 to
 * 15.
 */
package com.solrinor.network.udt;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.network.DecAndENC.KeyGenerator;
import com.solrinor.network.DecAndENC.StringCipher;
import com.solrinor.util.Headers;

import java.util.Map;

import org.json.JSONObject;

public class UdtPacketCodec
{
	private static String logTag = UdtPacketCodec.class.getSimpleName();
	private static StringCipher cipher = new StringCipher();

	/**
	 * Returns null when the array is shorter than the 16-byte header, offset is out of range, or
	 * decryption or JSON parsing fails. Everything from offset to the array's end is treated as
	 * ciphertext, so the array must be trimmed to the received length first.
	 */
	public static JSONObject decodeBody(byte[] body, int offset)
	{
		JSONObject jsonObject = null;
		try
		{
			if (body == null || body.length < 16 || offset < 0 || offset > body.length)
			{
				return null;
			}
			//先取包头中包含的key1
			byte[] key1Arr = new byte[4];
			System.arraycopy(body, 12, key1Arr, 0, 4);
			//获取客户端的key0
			String key0 = UserInfoBean.getInstance().getKey();
			String key1 = new String(key1Arr);
			LogUtil.debug(logTag, "key1==" + key1 + ",hex key1==" + Headers.printBuffer(key1Arr, 0, key1Arr.length));

			//解码加密过的body
			String encBody = new String(body, offset, body.length - offset);
			String bodyInfo = cipher.decrypt(encBody, key0 + key1);
			LogUtil.debug(logTag, "body=" + bodyInfo);
			jsonObject = new JSONObject(bodyInfo);
			LogUtil.debug(logTag, "parser jsonObject=" + jsonObject);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return jsonObject;
	}

	public static byte[] encodeBody(Map<String, String> body, int type)
	{
		byte[] headBuffer = null;
		try
		{
			String key0 = UserInfoBean.getInstance().getKey();
			String key1 = KeyGenerator.generate(4);

			LogUtil.debug(logTag, "key1=" + key1);
			JSONObject jSon = new JSONObject(body);
			// The encrypted text is trimmed before its byte length is taken, so the length written
			// at byte 1 matches the bytes copied at 16.
			String encBody = cipher.encrypt(jSon.toString(), key0 + key1).trim();

			int bodyLen = encBody.getBytes().length;

			headBuffer = new byte[16 + bodyLen];
			//TODO endian
			//包类型
			headBuffer[0] = (byte) (type & 0xFF);
			//加密body长度
			Headers.shortToBytes(headBuffer, bodyLen, 1);
			//偏移12开始拷贝4字节的Key1
			System.arraycopy(key1.getBytes(), 0, headBuffer, 12, key1.getBytes().length);
			//body数据
			System.arraycopy(encBody.getBytes(), 0, headBuffer, 16, bodyLen);
			LogUtil.debug(logTag, "packag json=" + encBody + ",jsonLen=" + bodyLen + ",head Hex===" + Headers.printBuffer(headBuffer, 0, 16));
		} catch (Exception ex)
		{
			// Any failure is printed and null is returned.
			ex.printStackTrace();
		}

		return headBuffer;
	}
}
