/*
 * Carries one datagram buffer with its used length, a destination for outgoing packets, and a
 * source that UdtSocket.receivePacket fills in after a receive.
 */
package com.solrinor.network.udt;

public class UdtPacket
{
	private byte[] data;
	private int dataLength;
	private String destinationIp;
	private int destinationPort;

	private String sourceIp;
	private int sourcePort;

	/**
	 * Package-private, so only code in this package, such as the receive path, sets the source
	 * fields.
	 */
	void setSourceIp(String sourceIp)
	{
		this.sourceIp = sourceIp;
	}

	void setSourcePort(int sourcePort)
	{
		this.sourcePort = sourcePort;
	}

	public String getSourceIp()
	{
		return sourceIp;
	}

	public int getSourcePort()
	{
		return sourcePort;
	}

	public UdtPacket(byte[] data, int dataLength, String destinationIp, int destinationPort)
	{
		this.data = data;
		this.dataLength = dataLength;
		this.destinationIp = destinationIp;
		this.destinationPort = destinationPort;
	}

	/**
	 * Uses the whole array as the payload, as with the buffers built by UdtPacketCodec.encodeBody.
	 */
	public UdtPacket(byte[] data, String destinationIp, int destinationPort)
	{
		this.data = data;
		this.dataLength = data.length;
		this.destinationIp = destinationIp;
		this.destinationPort = destinationPort;
	}

	/**
	 * For receiving: dataLength is the capacity passed to the socket and is then replaced by the
	 * received length.
	 */
	public UdtPacket(byte[] data, int dataLength)
	{
		this.data = data;
		this.dataLength = dataLength;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public void setDataLength(int dataLength)
	{
		this.dataLength = dataLength;
	}

	public String getDestinationIp()
	{
		return destinationIp;
	}

	public void setDestinationIp(String destinationIp)
	{
		this.destinationIp = destinationIp;
	}

	public int getDestinationPort()
	{
		return destinationPort;
	}

	public void setDestinationPort(int destinationPort)
	{
		this.destinationPort = destinationPort;
	}

}
