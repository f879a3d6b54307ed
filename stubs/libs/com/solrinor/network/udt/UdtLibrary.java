/*
 * Replaces the camera SDK's native library UdtLibrary (a JNI wrapper over the UDT library, whose
 * .so is not available here), written from its caller UdtSocket. Here it is plain Java over one
 * java.net.DatagramSocket:
 * - the "UDP socket" calls (create/bind/sendTo/receiveFrom) are real UDP and carry the NAT punch
 *   packets as before;
 * - the "UDT socket" bound onto it (createUdtSocket/bindUdp/listen/accept/read/write) is a stand-in
 *   byte stream: accept() takes the sender of the first datagram that arrives as the peer, read()
 *   returns the payloads of the peer's datagrams in arrival order, write() sends in datagrams of
 *   at most MAX_DATAGRAM bytes. UDT's handshake, acknowledgement, retransmission and congestion
 *   control are not reproduced, so it does not talk to a real UDT peer.
 * Handles are small positive ints, -1 means failure (getLastError says why). sessionId, which
 * keyed the native library's state, is not needed: each UdtSocket has its own instance.
 */
package com.solrinor.network.udt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UdtLibrary {

	private static final int MAX_DATAGRAM = 1400;
	/** how often a blocked receive looks at interruption and close **/
	private static final int POLL_MS = 200;

	private final Map<Integer, Object> handles = new HashMap<Integer, Object>();
	private int nextHandle = 1;
	private volatile String lastError = "";

	/** the system UDP socket **/
	private static class Udp {
		final DatagramSocket socket;

		Udp(DatagramSocket socket) {
			this.socket = socket;
		}
	}

	/** a UDT socket: a listener, or (peer set) a connection accepted from it **/
	private static class Udt {
		Udp udp;
		boolean listening;
		InetSocketAddress peer;
		Udt listener;
		int timeoutMs = 0;
		volatile boolean closed;
		byte[] pending = new byte[0];
		int pendingPos = 0;

		int timeout() {
			return listener != null ? listener.timeoutMs : timeoutMs;
		}
	}

	public int createUdpSocket(int sessionId) {
		try {
			DatagramSocket socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			return put(new Udp(socket));
		} catch (SocketException e) {
			return fail(e.toString());
		}
	}

	/** Binds to port; if it is taken, to a free port instead. **/
	public int bindUdpPort(int udpHandle, String port, int sessionId) {
		Udp udp = get(udpHandle, Udp.class);
		if (udp == null) {
			return fail("bad handle");
		}
		try {
			try {
				udp.socket.bind(new InetSocketAddress(Integer.parseInt(port.trim())));
			} catch (SocketException e) {
				udp.socket.bind(new InetSocketAddress(0));
			}
			return 0;
		} catch (Exception e) {
			return fail(e.toString());
		}
	}

	public int createUdtSocket(int sessionId) {
		return put(new Udt());
	}

	public int bindUdp(int udtHandle, int udpHandle, int sessionId) {
		Udt udt = get(udtHandle, Udt.class);
		Udp udp = get(udpHandle, Udp.class);
		if (udt == null || udp == null) {
			return fail("bad handle");
		}
		udt.udp = udp;
		return 0;
	}

	public int listen(int udtHandle, int sessionId) {
		Udt udt = get(udtHandle, Udt.class);
		if (udt == null || udt.udp == null) {
			return fail("not bound");
		}
		udt.listening = true;
		return 0;
	}

	/**
	 * Waits for the first datagram and returns a connection to its sender, the datagram being its
	 * first data. ip and port cannot be written back from Java and are left as they are.
	 */
	public int accept(int listenHandle, String ip, String port, int sessionId) {
		Udt listener = get(listenHandle, Udt.class);
		if (listener == null || !listener.listening) {
			return fail("not listening");
		}
		byte[] buffer = new byte[65536];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		if (!receive(listener.udp, listener, packet, listener.timeoutMs)) {
			return -1;
		}
		Udt conn = new Udt();
		conn.udp = listener.udp;
		conn.listener = listener;
		conn.peer = (InetSocketAddress) packet.getSocketAddress();
		conn.pending = Arrays.copyOf(buffer, packet.getLength());
		return put(conn);
	}

	/** Reads exactly len bytes, or returns -1 on timeout or close. **/
	public int read(int connHandle, byte[] buffer, int len, int sessionId) {
		Udt conn = get(connHandle, Udt.class);
		if (conn == null || conn.peer == null) {
			return fail("not connected");
		}
		byte[] datagram = new byte[65536];
		int done = 0;
		while (done < len) {
			if (conn.pendingPos >= conn.pending.length) {
				DatagramPacket packet = new DatagramPacket(datagram, datagram.length);
				if (!receive(conn.udp, conn, packet, conn.timeout())) {
					return -1;
				}
				if (!conn.peer.equals(packet.getSocketAddress())) {
					continue;
				}
				conn.pending = Arrays.copyOf(datagram, packet.getLength());
				conn.pendingPos = 0;
			}
			int n = Math.min(len - done, conn.pending.length - conn.pendingPos);
			System.arraycopy(conn.pending, conn.pendingPos, buffer, done, n);
			conn.pendingPos += n;
			done += n;
		}
		return done;
	}

	public int write(int connHandle, byte[] buffer, int len, int sessionId) {
		Udt conn = get(connHandle, Udt.class);
		if (conn == null || conn.peer == null || conn.closed) {
			return fail("not connected");
		}
		try {
			for (int offset = 0; offset < len; offset += MAX_DATAGRAM) {
				conn.udp.socket.send(new DatagramPacket(buffer, offset, Math.min(MAX_DATAGRAM, len - offset), conn.peer));
			}
			return len;
		} catch (IOException e) {
			return fail(e.toString());
		}
	}

	/**
	 * Closes a UDT handle. Closing a listener also closes the UDP socket under it (and so ends its
	 * connections), since nothing else uses that socket afterwards.
	 */
	public int close(int udtHandle, int sessionId) {
		Udt udt;
		synchronized (handles) {
			Object o = handles.get(udtHandle);
			if (!(o instanceof Udt)) {
				return fail("bad handle");
			}
			udt = (Udt) o;
			handles.remove(udtHandle);
		}
		udt.closed = true;
		if (udt.listening && udt.udp != null) {
			udt.udp.socket.close();
		}
		return 0;
	}

	public int sendTo(int udpHandle, byte[] data, int len, String ip, String port, int sessionId) {
		Udp udp = get(udpHandle, Udp.class);
		if (udp == null) {
			return fail("bad handle");
		}
		try {
			udp.socket.send(new DatagramPacket(data, len, InetAddress.getByName(ip), Integer.parseInt(port.trim())));
			return len;
		} catch (Exception e) {
			return fail(e.toString());
		}
	}

	/**
	 * Receives one datagram into data and writes the sender's address as text into ip and port
	 * (zero-padded). Returns its length, or -1 when the calling thread is interrupted or the
	 * socket is closed.
	 */
	public int receiveFrom(int udpHandle, byte[] data, int len, byte[] ip, byte[] port, int sessionId) {
		Udp udp = get(udpHandle, Udp.class);
		if (udp == null) {
			return fail("bad handle");
		}
		DatagramPacket packet = new DatagramPacket(data, len);
		if (!receive(udp, null, packet, 0)) {
			return -1;
		}
		putText(ip, packet.getAddress().getHostAddress());
		putText(port, String.valueOf(packet.getPort()));
		return packet.getLength();
	}

	/** Receive timeout in ms (0 = wait for ever); set on a listener it holds for its connections. **/
	public int setTimeout(int udtHandle, int timeoutMs, int sessionId) {
		Udt udt = get(udtHandle, Udt.class);
		if (udt == null) {
			return fail("bad handle");
		}
		udt.timeoutMs = timeoutMs;
		return 0;
	}

	public String getLastError(int sessionId) {
		return lastError;
	}

	/**
	 * Waits for a datagram, looking every POLL_MS at thread interruption and at owner being
	 * closed. False (with lastError set) on timeout, interruption, close or socket error.
	 */
	private boolean receive(Udp udp, Udt owner, DatagramPacket packet, int timeoutMs) {
		long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
		while (true) {
			if (Thread.currentThread().isInterrupted() || (owner != null && owner.closed)) {
				fail("interrupted");
				return false;
			}
			try {
				udp.socket.setSoTimeout(POLL_MS);
				udp.socket.receive(packet);
				return true;
			} catch (SocketTimeoutException e) {
				if (System.currentTimeMillis() >= deadline) {
					fail("timeout");
					return false;
				}
			} catch (IOException e) {
				fail(e.toString());
				return false;
			}
		}
	}

	private static void putText(byte[] target, String text) {
		Arrays.fill(target, (byte) 0);
		byte[] bytes = text.getBytes();
		System.arraycopy(bytes, 0, target, 0, Math.min(bytes.length, target.length));
	}

	private int put(Object o) {
		synchronized (handles) {
			int handle = nextHandle++;
			handles.put(handle, o);
			return handle;
		}
	}

	private <T> T get(int handle, Class<T> type) {
		synchronized (handles) {
			Object o = handles.get(handle);
			return type.isInstance(o) ? type.cast(o) : null;
		}
	}

	private int fail(String error) {
		lastError = error;
		return -1;
	}
}
