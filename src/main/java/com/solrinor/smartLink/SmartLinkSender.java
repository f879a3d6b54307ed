/*
 * Broadcasts a string over UDP multicast by encoding it in the destination addresses rather than
 * in the packet contents, and repeats this until stopped. run first appends a checksum byte. Each
 * round then sends three one-byte marker packets, one two-byte packet whose address carries the
 * length, and one three-byte packet for each pair of characters, so the packet length tells the
 * kinds apart. Every packet uses a fresh socket and is followed by a 25 ms pause, with a further
 * 200 ms between rounds.
 */
package com.solrinor.smartLink;

import android.os.SystemClock;

import com.solrinor.log.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.zip.CRC32;

public class SmartLinkSender extends Thread {
	private final String TAG = SmartLinkSender.class.getSimpleName();
	String payload = "";
	int groupIndex = -1;
	short port = 28100;
	private boolean running = true;

	public SmartLinkSender(String sendData) {
		payload = sendData;
	}

	@Override
	public void run() {
		// Low byte of the CRC-32 of the payload; masking with 0xff undoes the sign extension from
		// computeCrc's byte-to-char cast, so myCode is 0 to 255.
		int myCode = computeCrc(payload) & 0xff;
		System.out.println("myCode====== = ==" + (myCode & 0xff));
		payload += (char) myCode;
		System.out.println("data = " + payload);

		while (running) {
			// Reset every round so each repetition reuses the same address sequence, starting at
			// 239.1.0.0.
			groupIndex = 1;
			for (int j = 0; j < 3; j++) {

				String ucsendbuff = "";
				ucsendbuff = "239." + groupIndex + ".0.0";

				sendPacket("k".getBytes(), 1, ucsendbuff, port);
				groupIndex++;

			}

			String ucsendbuff = "";
			// For a two-character payload plus checksum the length is 3, so this packet goes to
			// 239.4.3.1.
			ucsendbuff = "239." + groupIndex + "." + payload.length() + "." + 1;
			sendPacket("ll".getBytes(), 2, ucsendbuff, port);
			groupIndex++;

			int dataLen = payload.length();
			for (int i = 0; i < dataLen; i += 2) {
				if (i + 1 >= dataLen) {
					String temp = "239." + groupIndex + "." + (int) payload.charAt(i) + ".0";
					sendPacket("sss".getBytes(), 3, temp, port);
					groupIndex++;
				} else {
					String temp = "239." + groupIndex + "." + (int) payload.charAt(i) + "." + (int) payload.charAt(i + 1);
					sendPacket("sss".getBytes(), 3, temp, port);
					groupIndex++;
				}
			}

			SystemClock.sleep(200);
		}
	}

	private void sendPacket(byte[] data, int len, String ipbuff, short tmpPort) {
		try {
			DatagramSocket dgSocket = new DatagramSocket();
			DatagramPacket dgPacket = new DatagramPacket(data, len, InetAddress.getByName(ipbuff), tmpPort);
			dgSocket.send(dgPacket);
			dgSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SystemClock.sleep(25);
	}

	private char computeCrc(String input) {
		CRC32 crc32 = new CRC32();
		byte[] pInput = new byte[input.length()];
		for (int i = 0; i < pInput.length; i++) {
			char cItem = input.charAt(i);
			pInput[i] = (byte) cItem;
		}
		crc32.update(pInput);
		long lRet = crc32.getValue() & 0xFF;
		byte byRet = (byte) lRet;
		LogUtil.verbose(TAG, String.format("input = %s crc = %d", input, byRet));
		return (char) byRet;
	}

	public void startSending() {
		start();
		LogUtil.info(TAG, "开始smarkLink");
	}

	/**
	 * SystemClock.sleep ignores interrupts, so the loop ends only after the current round finishes
	 * and running is checked again.
	 */
	public void stopSending() {
		running = false;
		interrupt();
		LogUtil.info(TAG, "停止smarkLink");
	}
}
