/*
 * Holds one received audio packet: its payload, plus the sequence number and timestamp that
 * AudioPacketQueue.takePacket reads from the packet header.
 */
package com.solrinor.mediaAudio;

public class AudioFrame {

	/**
	 * AudioPipeline compares this value with the draw thread's video timestamp to pace playback.
	 */
	private long timeStamp;
	private int sequenceNumber;
	private byte[] data = null;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public String toString() {
		return "timeStamp=" + timeStamp + ",sequenceNumber=" + sequenceNumber
				+ ",data.length=" + data.length;
	}
}
