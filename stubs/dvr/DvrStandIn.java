/*
 * DVR stand-in: a plain loopback server that plays a DVR for the app's runs and tests. It is not the
 * device's software; it is written from the app's client code (GraphCtrl, MapCtrl, NetStream).
 *
 * Control port, both directions framed as [bAck:1][msgId:2 LE][length:4 LE][param:length].
 * Served: 3 login -> 82, 40 stream type, 48 system info -> 127, 58 data-port connect (silent until
 * the data connection arrives) -> 137, 59 -> 138, 45 status -> 124, 60 live channels, 13 PTZ key,
 * share memory 4/5 -> 83/84, 16/17 -> 16/97, 6 -> 85, 18 -> 98. Anything else (2, the client's data
 * ack, among them) is read and dropped.
 * Data port: for each selected channel, packets of [28-byte packet header][92-byte frame header]
 * [32-byte extension][H.264 Annex B access unit], the units cut from clip.h264 beside this file
 * (176x144, 10 fps, key frame every 10).
 * Answers come from its state: share-memory blocks (block 5 is the user table logins are checked
 * against, 13 the cameras and their titles), the camera count and what the client selected.
 *
 * Start (from the project root, so that stubs/dvr/clip.h264 is found):
 *   java -cp <classes> dvr.DvrStandIn CTRL_PORT DATA_PORT [USER PASSWORD]
 */
package dvr;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DvrStandIn {
	static final int SM_AUTH = 5, SM_SYSDATA = 10, SM_CAMERAS = 13, SM_NETWORK_EX = 66;
	/** One camera record in block 13: 25 bytes of fields the client reads, then 7 reserved. */
	static final int CAM_RECORD = 32;
	static final int FPS = 10;

	// set before start()
	public int cameras = 4;
	public String model = "LOOPBACK-DVR";
	public int custCode = 4;
	public int addFields = 0;
	// reported in the status reply
	public volatile long alarmIn;
	public volatile int alarmOut;

	// what the client asked
	public volatile int liveChs, liveChs32, liveAuds, liveAuds32, streamType = -1;
	/** {keyState, keyCode, ch, param} of each PTZ key message. */
	public final List<int[]> ptzKeys = Collections.synchronizedList(new ArrayList<int[]>());
	public final AtomicInteger framesSent = new AtomicInteger();
	public final Map<Integer, byte[]> shareMem = new ConcurrentHashMap<>();

	private final ServerSocket ctrlServer, dataServer;
	private final BlockingQueue<Socket> dataConns = new LinkedBlockingQueue<>();
	private final List<Socket> open = new CopyOnWriteArrayList<>();
	private final List<byte[]> units;

	/** Port 0 picks a free port. */
	public DvrStandIn(int ctrlPort, int dataPort, String user, String password) throws IOException {
		ctrlServer = new ServerSocket(ctrlPort, 50, InetAddress.getLoopbackAddress());
		dataServer = new ServerSocket(dataPort, 50, InetAddress.getLoopbackAddress());
		units = accessUnits(readClip());
		byte[] auth = new byte[18 * 31 + 1];	// 18 x {name[15], password[15], level}, defaultLogin
		put(auth, 0, user, 15);
		put(auth, 15, password, 15);
		auth[30] = 1;
		shareMem.put(SM_AUTH, auth);
	}

	public int ctrlPort() { return ctrlServer.getLocalPort(); }
	public int dataPort() { return dataServer.getLocalPort(); }

	public DvrStandIn start() {
		shareMem.putIfAbsent(SM_SYSDATA, sysData());
		shareMem.putIfAbsent(SM_CAMERAS, camerasBlock());
		byte[] net = new byte[454];	// dvr_name[17], cms_url[5][81], ports, filters, flags
		put(net, 0, model, 16);
		shareMem.putIfAbsent(SM_NETWORK_EX, net);
		thread(() -> accept(ctrlServer, false));
		thread(() -> accept(dataServer, true));
		return this;
	}

	public void stop() {
		close(ctrlServer);
		close(dataServer);
		for (Socket s : open) close(s);
	}

	public static void main(String[] args) throws Exception {
		DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : "admin", args.length > 3 ? args[3] : "1234").start();
		System.out.println("DVR stand-in on 127.0.0.1, control " + dvr.ctrlPort() + ", data " + dvr.dataPort());
		Thread.currentThread().join();
	}

	private void accept(ServerSocket server, boolean data) {
		try {
			while (true) {
				Socket s = server.accept();
				open.add(s);
				if (data) dataConns.add(s);
				else thread(new Session(s));
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** One control connection and the data connection it asked for. */
	private class Session implements Runnable {
		final Socket ctrl;
		volatile Socket data;
		volatile int chs, chs32;

		Session(Socket ctrl) { this.ctrl = ctrl; }

		public void run() {
			try {
				DataInputStream in = new DataInputStream(ctrl.getInputStream());
				OutputStream out = new BufferedOutputStream(ctrl.getOutputStream());
				byte[] head = new byte[7];
				while (true) {
					in.readFully(head);
					ByteBuffer h = le(head);
					boolean ack = (head[0] & 1) != 0;
					int id = h.getShort(1) & 0xffff;
					byte[] p = new byte[h.getInt(3)];
					in.readFully(p);
					answer(out, id, ack, p, le(p));
				}
			} catch (IOException | InterruptedException e) {
				// client gone or stop()
			} finally {
				drop(ctrl);
				if (data != null) drop(data);
			}
		}

		void answer(OutputStream out, int id, boolean ack, byte[] p, ByteBuffer b) throws IOException, InterruptedException {
			switch (id) {
				case 3: reply(out, 82, login(p)); break;
				case 40: streamType = p[0]; break;
				case 48: reply(out, 127, sysInfo()); break;
				case 45: if (ack) reply(out, 124, status(p.length > 4 && p[4] > 0)); break;
				case 58: {
					if (data != null) drop(data);
					data = null;
					for (Socket old; (old = dataConns.poll()) != null; ) drop(old);	// left from an earlier try
					// the client opens the data connection only after 1 s without an answer
					Socket d = dataConns.poll(30, TimeUnit.SECONDS);
					if (d != null) {
						reply(out, 137, new byte[1]);
						data = d;
						thread(() -> stream(this, d));
					}
					break;
				}
				case 59:
					if (data != null) drop(data);
					data = null;
					reply(out, 138, new byte[1]);
					break;
				case 60:
					liveChs = chs = b.getInt(0);
					liveAuds = b.getInt(4);
					liveChs32 = chs32 = b.getInt(304);
					liveAuds32 = b.getInt(308);
					break;
				case 13: ptzKeys.add(new int[] {p[0], b.getShort(1), b.getShort(3), b.getInt(5)}); break;
				case 5: {
					byte[] block = shareMem.get(b.getInt(0));
					reply(out, 84, block == null ? new byte[] {1} : concat(new byte[1], block));
					break;
				}
				case 4:
					shareMem.put(b.getInt(0), Arrays.copyOfRange(p, 4, p.length));
					reply(out, 83, new byte[1]);
					break;
				case 17: {	// counts:4 (1), id:4
					int smId = b.getInt(4);
					byte[] block = shareMem.get(smId);
					if (block == null) { reply(out, 97, new byte[] {1}); break; }
					ByteBuffer r = ByteBuffer.allocate(13 + block.length).order(ByteOrder.LITTLE_ENDIAN);
					r.put((byte) 0).putInt(1).putInt(smId).putInt(block.length).put(block);
					reply(out, 97, r.array());
					break;
				}
				case 16:	// counts:4 (1), id:4, length:4, block
					shareMem.put(b.getInt(4), Arrays.copyOfRange(p, 12, Math.min(p.length, 12 + b.getInt(8))));
					reply(out, 16, new byte[1]);
					break;
				case 6: reply(out, 85, new byte[1]); break;
				case 18: reply(out, 98, new byte[1]); break;
				default: break;
			}
		}
	}

	/** Name at 0 and password at 15 (15 bytes each, NUL-ended), checked against the user table in block 5. */
	private byte[] login(byte[] p) {
		String name = str(p, 0, 15), pwd = str(p, 15, 15);
		byte[] auth = shareMem.get(SM_AUTH);
		for (int r = 0; r < 18 * 31; r += 31) {
			if (!name.isEmpty() && name.equals(str(auth, r, 15)) && pwd.equals(str(auth, r + 15, 15)))
				return new byte[] {0, auth[r + 30], 1, 2};	// status, level, NTSC, resolution
		}
		// Level 0xFF with status 0 is what GraphCtrl turns into error 0xA000, the login-failed message.
		return new byte[] {0, (byte) 0xFF, 1, 2};
	}

	/** 127: the 140-byte form, so GraphCtrl also reads the extended fields from 63 on. */
	private byte[] sysInfo() {
		byte[] r = new byte[140];
		put(r, 1, model, 20);
		put(r, 21, "LB" + ctrlPort(), 30);
		ByteBuffer b = le(r);
		b.putShort(51, (short) 1).putShort(53, (short) 0x0102);	// HW and SW versions, bytes below 0x80
		r[55] = (byte) cameras;
		r[56] = (byte) cameras;	// audio channels
		r[57] = 4;	// alarm inputs
		r[58] = 1;	// alarm outputs
		r[59] = 1;	// encoders
		r[61] = 0;	// NTSC
		r[62] = (byte) custCode;
		b.putInt(63, custCode).putInt(67, 1).putInt(71, 0x0102).putInt(75, addFields);
		return r;
	}

	/** 124: 1 + 68 bytes when sub_version 1 was asked, else 1 + 29. */
	private byte[] status(boolean sub1) {
		long ptz = cameras >= 64 ? -1L : (1L << cameras) - 1;	// every camera has PTZ
		long ai = alarmIn;
		ByteBuffer b = le(new byte[sub1 ? 69 : 30]);
		b.putShort(5, (short) ai).putShort(7, (short) alarmOut).putShort(11, (short) 2).putShort(13, (short) ptz);
		if (sub1) {
			b.putShort(35, (short) (ptz >> 16)).putShort(37, (short) (ai >> 16)).putShort(39, (short) (alarmOut >> 16));
			b.putInt(45, (int) (ai >> 32));
			b.putInt(56, (int) (ptz >> 32));	// the client reads ptzCamHi2 at 56, overlapping wMotionHi2 (53..56)
		}
		return b.array();
	}

	private byte[] sysData() {
		byte[] r = new byte[100];
		r[66] = 23;	// time-zone index (GraphCtrl's table: Europe/London), offsets 0
		r[79] = 2;	// language; GraphCtrl reads camera titles as Cp1252 then
		return r;
	}

	private byte[] camerasBlock() {
		byte[] r = new byte[4 + 64 * CAM_RECORD];
		for (int ch = 0; ch < 64; ch++) {
			int at = 4 + ch * CAM_RECORD;
			r[at] = (byte) ch;
			put(r, at + 1, "CAM" + (ch + 1), 9);
			r[at + 10] = 3;	// size code
			r[at + 13] = 2;	// quality
			r[at + 15] = FPS;	// normal IPS
			r[at + 24] = (byte) (ch < cameras ? 1 : 0);	// installed
		}
		return r;
	}

	/** Sends the clip for the session's selected channels until its data connection is replaced or closed. */
	private void stream(Session s, Socket d) {
		int[] pos = new int[64];
		long before = 0;
		int sendNo = 0;
		try {
			OutputStream out = new BufferedOutputStream(d.getOutputStream());
			while (s.data == d) {
				long mask = (s.chs & 0xffffffffL) | ((long) s.chs32 << 32);
				for (int ch = 0; ch < cameras && ch < 64; ch++) {
					if ((mask >> ch & 1) == 0) continue;
					if ((before >> ch & 1) == 0) pos[ch] = 0;	// a newly selected channel starts on a key frame
					out.write(packet(ch, units.get(pos[ch]), sendNo++));
					pos[ch] = (pos[ch] + 1) % units.size();
					framesSent.incrementAndGet();
				}
				out.flush();
				before = mask;
				Thread.sleep(1000 / FPS);
			}
		} catch (IOException | InterruptedException e) {
			// data connection closed
		}
	}

	/** Packet header (28), frame header (92), extension (32), access unit; token 0 = live. */
	private byte[] packet(int ch, byte[] unit, int sendNo) {
		long now = System.currentTimeMillis();
		int frameLen = 32 + unit.length;
		ByteBuffer b = ByteBuffer.allocate(28 + 92 + frameLen).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0xFF5656FF).putInt(92 + frameLen).putInt(0).putInt(sendNo).put(new byte[12]);
		b.put("pteeeld\0".getBytes(StandardCharsets.US_ASCII));
		b.put((byte) 0).put((byte) ch).put((byte) ch);	// version, channel, audio channel
		byte[] cams = shareMem.get(SM_CAMERAS);
		b.put(cams, 4 + ch * CAM_RECORD + 1, 9).put(new byte[2]);	// title from block 13
		b.put((byte) 2).put((byte) (isKey(unit) ? 1 : 2)).put((byte) 0x10).put((byte) 3);	// video, I/P, H.264, size code
		b.put((byte) FPS).put((byte) FPS).putInt(frameLen).putShort((short) 0).put((byte) 0).put(new byte[5]);
		b.putInt((int) (now / 1000)).putInt((int) (now % 1000)).putInt(0).putInt(0).putInt(0).putInt(0);
		b.putInt(sendNo).putInt(sendNo).put(new byte[16]).putInt(0);
		b.put(new byte[32]).put(unit);	// extension byte 27 = 0: no title extension
		return b.array();
	}

	/** Cuts an Annex B stream into access units: a unit ends where a slice was seen and a new AU-starting NAL begins (one slice per picture). */
	static List<byte[]> accessUnits(byte[] s) {
		List<byte[]> out = new ArrayList<>();
		int start = 0;
		boolean slice = false;
		for (int i = 0; i + 3 < s.length; i++) {
			if (s[i] != 0 || s[i + 1] != 0 || s[i + 2] != 1) continue;
			int type = s[i + 3] & 0x1f;
			boolean vcl = type == 1 || type == 5;
			if (slice && (vcl || (type >= 6 && type <= 9))) {
				int at = i > 0 && s[i - 1] == 0 ? i - 1 : i;
				out.add(Arrays.copyOfRange(s, start, at));
				start = at;
				slice = false;
			}
			slice |= vcl;
			i += 2;
		}
		out.add(Arrays.copyOfRange(s, start, s.length));
		return out;
	}

	static boolean isKey(byte[] unit) {
		for (int i = 0; i + 3 < unit.length; i++)
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1 && (unit[i + 3] & 0x1f) == 5) return true;
		return false;
	}

	static byte[] readClip() throws IOException {
		try (InputStream in = DvrStandIn.class.getResourceAsStream("clip.h264")) {
			if (in != null) return in.readAllBytes();
		}
		return Files.readAllBytes(Paths.get("stubs/dvr/clip.h264"));
	}

	private static void reply(OutputStream out, int id, byte[] param) throws IOException {
		out.write(le(new byte[7]).put((byte) 0).putShort((short) id).putInt(param.length).array());
		out.write(param);
		out.flush();
	}

	private static ByteBuffer le(byte[] b) { return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN); }

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static void put(byte[] dst, int at, String s, int max) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, dst, at, Math.min(b.length, max));
	}

	private static String str(byte[] b, int at, int max) {
		int end = at;
		while (end < Math.min(b.length, at + max) && b[end] != 0) end++;
		return at >= end ? "" : new String(b, at, end - at, StandardCharsets.ISO_8859_1);
	}

	private void drop(Socket s) {
		close(s);
		open.remove(s);
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "dvr-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
