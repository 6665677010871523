/*
 * Owns the control and data sockets of one device and moves bytes over them. Each connect method
 * first closes any earlier socket. It then either takes a socket that a listener accepted (for NAT
 * mapping 3 or 4) or dials out with retries. Receiving is a pair of calls, Is_Ready_To_Recv then
 * Recv_Msg, made under one lock and sharing the header buffer. Sending builds a complete frame and
 * writes it under a send lock, so concurrent senders never interleave. Sockets and streams are
 * volatile and are copied to locals before use, so another thread may disconnect at any moment
 * without a null dereference partway through.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The TCP connections to one device: the control port, which carries the messages, and the data
 * port, which carries the stream packets (and the talk-back audio the other way).
 *
 * A control message is framed, both ways, as [bAck:1][msgId:2][length:4][param:length], all
 * little-endian, bAck in bit 0 (the header a CMS server uses when it forwards a child's message).
 * A message for a CMS server's child goes to the server as message 29 whose param is the child's
 * magic number (4), its name (81) and the child's message framed as above. Data for a child goes
 * out inside a 28-byte stream packet header whose token is the child's magic number.
 */
class NetStream implements NetStream_H {

	/**
	 * This value is in milliseconds, used both for each outgoing connect and for the wait for an
	 * accepted socket.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * In the worst case, three 5-second tries with two 1-second pauses take about 17 seconds.
	 */
	private static final int CONNECT_TRIES = 3;
	/** Longest wait for the rest of a message once its first byte came. */
	private static final int RECV_TIMEOUT = 10000;
	/**
	 * The header is 7 bytes: 1 for bAck, 2 for the message id and 4 for the length.
	 */
	private static final int HEAD_LEN = 7;

	private volatile Socket m_ctrlSocket;
	private volatile PushbackInputStream m_ctrlIn;
	private volatile OutputStream m_ctrlOut;
	private volatile Socket m_dataSocket;
	private volatile InputStream m_dataIn;
	private volatile OutputStream m_dataOut;

	/**
	 * The receive lock makes the peek in Is_Ready_To_Recv and the read in Recv_Msg exclusive.
	 * Control and data writes use separate locks, so a long stream write never delays a control
	 * message.
	 */
	private final Object m_recvLock = new Object();
	private final Object m_sendLock = new Object();
	private final Object m_dataSendLock = new Object();
	/**
	 * This buffer is shared by all receives and is used only under m_recvLock.
	 */
	private final byte[] m_head = new byte[HEAD_LEN];
	/**
	 * recv writes these fields and Recv_Msg copies them into the caller's message while still
	 * holding the same lock.
	 */
	private short m_recvCmd;
	private boolean m_recvAck;
	private int m_recvLen;

	/**
	 * Written by StopRetry from another thread and checked before each connect try.
	 */
	private volatile boolean m_stopRetry;
	private int m_connectResult;
	private int m_natMapping;

	NetStream() {
	}

	/** 1 when connected, -1 when every try failed or StopRetry ended them. */
	long ConnectCtrlPort(String ip, int port, int localPort) {
		DisconnectCtrlPort();
		Socket s = connect(ip, port, localPort);
		if (s == null)
			return -1;
		try {
			// A pushback stream lets Is_Ready_To_Recv read one byte to wait for data and then put
			// it back for Recv_Msg.
			m_ctrlIn = new PushbackInputStream(s.getInputStream());
			m_ctrlOut = s.getOutputStream();
		} catch (IOException e) {
			close(s);
			return -1;
		}
		// The socket is published only after both streams are set. Since all three are volatile, a
		// thread that sees the new socket also sees its streams.
		m_ctrlSocket = s;
		return 1;
	}

	long ConnectDataPort(String ip, int port, int localPort) {
		DisconnectDataPort();
		Socket s = connect(ip, port, localPort);
		if (s == null)
			return -1;
		try {
			m_dataIn = s.getInputStream();
			m_dataOut = s.getOutputStream();
		} catch (IOException e) {
			close(s);
			return -1;
		}
		m_dataSocket = s;
		return 1;
	}

	/**
	 * With NAT mapping 3 or 4 the device connects to this phone, so a connection a listen thread
	 * took on localPort is used first. Otherwise it connects out, from localPort when one is
	 * given, up to CONNECT_TRIES times a second apart.
	 */
	private Socket connect(String ip, int port, int localPort) {
		// Cleared on every connect, so a StopRetry that arrives before this call has no effect on
		// it.
		m_stopRetry = false;
		if ((m_natMapping == 3 || m_natMapping == 4) && localPort != 0) {
			Socket s = StunClientP2PList.takeAcceptedSocket(localPort, CONNECT_TIMEOUT);
			if (s != null)
				return s;
		}
		// A StopRetry ends the loop before the next try, but not a connect that is already waiting
		// out its timeout.
		for (int i = 0; i < CONNECT_TRIES && !m_stopRetry; i++) {
			if (i > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return null;
				}
			}
			Socket s = new Socket();
			try {
				if (localPort != 0) {
					// Reusing the address lets the same local port be bound again right after an
					// earlier socket on it was closed.
					s.setReuseAddress(true);
					s.bind(new InetSocketAddress(localPort));
				}
				s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
				// Turns off Nagle's algorithm, so small control messages go out immediately
				// instead of waiting to be batched.
				s.setTcpNoDelay(true);
				return s;
			} catch (IOException e) {
				Log.i("NetStream", "connect " + ip + ":" + port + " try " + (i + 1) + ": " + e.getMessage());
				// A socket that failed to bind or connect cannot be used again, so each try gets a
				// new one.
				close(s);
			}
		}
		return null;
	}

	void DisconnectCtrlPort() {
		// The field is cleared before closing, so other threads see the port as disconnected
		// before the socket actually closes.
		Socket s = m_ctrlSocket;
		m_ctrlSocket = null;
		close(s);
	}

	void DisconnectDataPort() {
		Socket s = m_dataSocket;
		m_dataSocket = null;
		close(s);
	}

	private static void close(Socket s) {
		if (s == null)
			return;
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	boolean Is_Connect_Ctrl() {
		Socket s = m_ctrlSocket;
		// isConnected stays true after the peer closes the connection, so this detects only a
		// local close. A remote close shows up later, as a read failure.
		return s != null && s.isConnected() && !s.isClosed();
	}

	boolean Is_Connect_Data() {
		Socket s = m_dataSocket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	/** Stops the connect tries now running. */
	void StopRetry() {
		m_stopRetry = true;
	}

	/** The P2P connect type GraphCtrl was given (5 and 6 make it try again). */
	int getConnectResult() {
		return m_connectResult;
	}

	void setConnectResult(int connectResult) {
		m_connectResult = connectResult;
	}

	void setNatMapping(int natMapping) {
		m_natMapping = natMapping;
	}

	/**
	 * Waits up to ms for a control message. 1 when one is there (or the connection ended, so
	 * that Recv_Msg reports it), 0 on timeout, -1 without a control connection.
	 */
	long Is_Ready_To_Recv(int ms) {
		synchronized (m_recvLock) {
			Socket s = m_ctrlSocket;
			PushbackInputStream in = m_ctrlIn;
			// The sleep keeps a polling loop from spinning while there is no connection.
			if (s == null) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					// the caller asks again
				}
				return -1;
			}
			try {
				if (in.available() > 0)
					return 1;
				// The minimum of 1 is needed because a timeout of 0 would mean waiting forever.
				s.setSoTimeout(Math.max(ms, 1));
				// Blocks for up to ms; a byte that arrives is put back for the next read.
				int b = in.read();
				if (b >= 0)
					in.unread(b);
				// At end of stream (b < 0) this still returns 1, so the following Recv_Msg hits
				// the closed stream and reports -1.
				return 1;
			} catch (SocketTimeoutException e) {
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}
	}

	/** 1 with msg filled in; -1 when the connection failed, which also closes it. */
	long Recv_Msg(Message_Tag msg) {
		synchronized (m_recvLock) {
			if (recv(msg.param) != 1)
				return -1;
			msg.cmd = m_recvCmd;
			msg.bAck = m_recvAck;
			msg.param_len = m_recvLen;
			return 1;
		}
	}

	/** Reads one message; a param longer than the buffer is cut to it and the rest dropped. */
	private long recv(byte[] param) {
		Socket s = m_ctrlSocket;
		PushbackInputStream in = m_ctrlIn;
		if (s == null)
			return -1;
		try {
			// The timeout applies to each read separately, not to the whole message.
			s.setSoTimeout(RECV_TIMEOUT);
			readFully(in, m_head, 0, HEAD_LEN);
			int len = Converter.byteArray2Int(m_head, 3);
			// A negative length means the stream cannot be trusted, and it is handled like a
			// broken connection.
			if (len < 0)
				throw new IOException("bad length " + len);
			// For example, a 20000-byte param into a 17408-byte buffer reads 17408 bytes and skips
			// 2592, so the next message still starts at a header.
			int n = Math.min(len, param.length);
			readFully(in, param, 0, n);
			for (long skip = len - n; skip > 0; ) {
				long k = in.skip(skip);
				// skip may return 0 without the stream having ended. Reading one byte tells the
				// two cases apart and still moves forward.
				if (k <= 0) {
					if (in.read() < 0)
						throw new IOException("connection closed");
					k = 1;
				}
				skip -= k;
			}
			m_recvAck = (m_head[0] & 1) != 0;
			m_recvCmd = Converter.byteArray2Short(m_head, 1);
			// The length reported to the caller is the truncated one, not the length on the wire.
			m_recvLen = n;
			return 1;
		} catch (IOException e) {
			Log.i("NetStream", "Recv_Msg: " + e.getMessage());
			// Any failure, including a timeout in the middle of a message, leaves the stream
			// position unknown, so the connection is closed, not resynchronised.
			DisconnectCtrlPort();
			return -1;
		}
	}

	/**
	 * Loops because a single read may return fewer bytes than asked for.
	 */
	private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(buf, off, len);
			if (n < 0)
				throw new IOException("connection closed");
			off += n;
			len -= n;
		}
	}

	/** 1 when sent, -3 when there is no control connection or writing failed. */
	long Send_Msg(Message_Tag msg) {
		return send(frame(msg.cmd, msg.bAck, msg.param, msg.param_len));
	}

	/** Sends a child's message through this CMS-server connection, as message 29. */
	long Send_Server_Msg(Message_Tag msg, int magic_no, char[] child_name) {
		// A param_len of -1 makes frame take the whole built array as the payload of message 29.
		return send(frame((short) 29, msg.bAck, serverParam(msg.cmd, msg.bAck, msg.param, msg.param_len, magic_no, child_name), -1));
	}

	/** [magic:4][name:81][the child's message, framed]. */
	private static byte[] serverParam(short cmd, boolean bAck, byte[] param, int param_len, int magic_no, char[] child_name) {
		byte[] inner = frame(cmd, bAck, param, param_len);
		// The name field is 81 bytes but at most 80 characters are copied, stopping at a 0, so the
		// field always ends with at least one zero byte. Each char keeps only its low 8 bits.
		byte[] p = new byte[4 + 81 + inner.length];
		System.arraycopy(Converter.Int2ByteLH(magic_no), 0, p, 0, 4);
		for (int i = 0; i < 80 && i < child_name.length && child_name[i] != 0; i++)
			p[4 + i] = (byte) child_name[i];
		// The inner frame starts at offset 85, which is 4 + 81.
		System.arraycopy(inner, 0, p, 85, inner.length);
		return p;
	}

	/** The header and param_len bytes of param (zeros past its end); -1 takes all of param. */
	private static byte[] frame(short cmd, boolean bAck, byte[] param, int param_len) {
		int len = param_len < 0 ? param.length : param_len;
		byte[] f = new byte[HEAD_LEN + len];
		f[0] = (byte) (bAck ? 1 : 0);
		System.arraycopy(Converter.Short2ByteLH(cmd), 0, f, 1, 2);
		// The length field counts only the param, not the 7 header bytes.
		System.arraycopy(Converter.Int2ByteLH(len), 0, f, 3, 4);
		// For example, with param_len 20 and a 10-byte param, 10 bytes are copied and the last 10
		// stay zero.
		System.arraycopy(param, 0, f, HEAD_LEN, Math.min(len, param.length));
		return f;
	}

	private long send(byte[] f) {
		synchronized (m_sendLock) {
			OutputStream out = m_ctrlOut;
			// A socket that was cleared by a disconnect gives -3 even while its old stream object
			// is still in the field.
			if (m_ctrlSocket == null || out == null)
				return -3;
			try {
				out.write(f);
				out.flush();
				return 1;
			} catch (IOException e) {
				Log.i("NetStream", "Send_Msg: " + e.getMessage());
				return -3;
			}
		}
	}

	/** Writes len bytes to the data connection; len when sent, -1 otherwise. */
	int Send_Data(byte[] data, int len) {
		synchronized (m_dataSendLock) {
			OutputStream out = m_dataOut;
			if (m_dataSocket == null || out == null)
				return -1;
			try {
				out.write(data, 0, len);
				out.flush();
				return len;
			} catch (IOException e) {
				Log.i("NetStream", "Send_Data: " + e.getMessage());
				return -1;
			}
		}
	}

	/** Sends data for a CMS server's child: a packet header with the child's magic as token, then the data. */
	int Send_Server_Data(byte[] data, int len, int magic_no) {
		// The 28-byte header holds the fixed marker at bytes 0 to 3, the payload length at 4 to 7,
		// and the child's magic number at 8 to 11. Bytes 12 to 27 stay zero.
		byte[] p = new byte[28 + len];
		System.arraycopy(Converter.Int2ByteLH(0xff5656ff), 0, p, 0, 4);
		System.arraycopy(Converter.Int2ByteLH(len), 0, p, 4, 4);
		System.arraycopy(Converter.Int2ByteLH(magic_no), 0, p, 8, 4);
		System.arraycopy(data, 0, p, 28, len);
		// Success returns the payload length, not the packet size: for example, len 100 sends 128
		// bytes and returns 100. A partial write gives -1.
		return Send_Data(p, p.length) == p.length ? len : -1;
	}

	/**
	 * Reads len bytes of the data connection into buf at off. Returns how many came, fewer when
	 * the connection ended or failed.
	 */
	int read_data(byte[] buf, int off, int len) {
		InputStream in = m_dataIn;
		if (m_dataSocket == null || in == null)
			return 0;
		int total = 0;
		try {
			while (total < len) {
				int n = in.read(buf, off + total, len - total);
				// At end of stream the loop stops and the count read so far is returned.
				if (n < 0)
					break;
				total += n;
			}
		} catch (IOException e) {
			Log.i("NetStream", "read_data: " + e.getMessage());
		}
		return total;
	}
}
