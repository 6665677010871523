/*
 * DVR stand-in: a plain loopback server that plays a DVR for the app's runs and tests. It is not the
 * device's software; it is written from the app's client code (GraphCtrl, MapCtrl, NetStream).
 *
 * Control port, both directions framed as [bAck:1][msgId:2 LE][length:4 LE][param:length].
 * Served: 3 login -> 82, 48 system info -> 127, 58 data-port connect (silent until
 * the data connection arrives) -> 137, 59 -> 138, 45 status -> 124, 60 live channels, 13 PTZ key,
 * share memory 4/5 -> 83/84, 16/17 -> 16/97, 6 -> 85, 18 -> 98; playback: 20 channels, 54 open by
 * time or by event -> 133, 57 command -> 136, 55 close -> 134, 53 event log -> 132 (pages of the
 * records in `events`). Anything else (2, the client's data ack, among them) is read and dropped.
 * Data port: for each selected channel, packets of [28-byte packet header][92-byte frame header]
 * [32-byte extension][H.264 Annex B access unit], the units cut from clip.h264 beside this file
 * (176x144, 10 fps, key frame every 10). During playback the channels of 20 get the same packets
 * with token bit 31 set and the playback position as their time, as the last 57 asks.
 * GPS: channel gpsCh has a receiver that starts at gpsLat/gpsLon and heads north at gpsKnots; its
 * $GPRMC fix goes out as message 146 after each status reply and, once a second while the channel
 * is selected, as a GPS record on the data port. A channel's data-filter bit in 60 holds back its
 * video (the map view selects all channels, all filtered).
 * Controls: 44 alarm outputs -> 123 and 43 sets them (alarmOut, also in the status reply with
 * alarmIn; block 11 has the 4 inputs installed), 47 reboot -> 126, 66/67 push alarm on/off ->
 * 147/148, 68 -> 149, 11 talk-back on/off -> 90. Live audio: a 100 ms frame of tone() in audioCodec
 * beside each video frame of a channel in liveAuds; talk-back packets coming in on the data port
 * are decoded into talkPcm.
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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class DvrStandIn {
	static final int SM_AUTH = 5, SM_SYSDATA = 10, SM_ALARM_INS = 11, SM_CAMERAS = 13, SM_NETWORK_EX = 66;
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
	/** Live audio codec (byEncStandard): 0x81 mu-law, 0x82 A-law, anything else IMA ADPCM; the sound is tone(). */
	public volatile int audioCodec = 0x81;
	/** Talk-back on (11), its decoded samples, push-alarm registration (66/67), reboots asked (47). */
	public volatile boolean talking, pushRegistered;
	/** The GCM registration id (token) the last 66/67/68 carried. */
	public volatile String pushToken;
	public final List<Short> talkPcm = Collections.synchronizedList(new ArrayList<Short>());
	public final AtomicInteger reboots = new AtomicInteger();

	// what the client asked
	public volatile int liveChs, liveAuds;
	/** {keyState, keyCode, ch, param} of each PTZ key message. */
	public final List<int[]> ptzKeys = Collections.synchronizedList(new ArrayList<int[]>());
	public final Map<Integer, byte[]> shareMem = new ConcurrentHashMap<>();
	/** Event log, newest first: {time (s), ch, event type}; start() puts 25 events in when left empty. */
	public final List<int[]> events = new CopyOnWriteArrayList<>();
	/** Playback opens {event type byte (bit 0x80: by event), time (s), channel mask}; commands {cmd, media, speed, unit, value}. */
	public final List<int[]> pbOpens = new CopyOnWriteArrayList<>(), pbCmds = new CopyOnWriteArrayList<>();
	/** Playback channels (20), last command (-1: closed, 0 once opened), position (ms) of the next frame. */
	public volatile int pbChs, pbChs32, pbState = -1;
	public volatile long pbTime;
	public final AtomicInteger pbFramesSent = new AtomicInteger();
	/** GPS receiver on channel gpsCh (0..31, -1 none); degrees, S and W negative. */
	public volatile int gpsCh = 0;
	public volatile double gpsLat = -33.86, gpsLon = 151.21, gpsKnots = 10;
	private final long gpsSince = System.currentTimeMillis();
	private volatile long gpsSent;
	/** The DVR's own time zone: index 23 in its block 10. */
	public static final ZoneId ZONE = ZoneId.of("Europe/London");
	private volatile Session pbSession;
	private volatile boolean pbStep;
	private int pbPos, logAt, logLen;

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
		byte[] ins = new byte[16 * 12];	// block 11: 16 x {installed, title[9], normal open, (delay << 1) | act}
		for (int i = 0; i < 4; i++) ins[i * 12] = 1;	// the 4 alarm inputs sysInfo reports
		shareMem.putIfAbsent(SM_ALARM_INS, ins);
		int now = (int) (System.currentTimeMillis() / 1000);
		for (int i = 0, n = events.isEmpty() ? 25 : 0; i < n; i++)	// one event every 10 min, newest first
			events.add(new int[] {now - 600 * (i + 1), i % cameras, new int[] {4, 2, 8}[i % 3]});
		thread(() -> accept(ctrlServer, open, s -> thread(new Session(s))));
		thread(() -> accept(dataServer, open, dataConns::add));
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

	/** Takes the server's connections, each into open and then to take (also CmsStandIn's). */
	static void accept(ServerSocket server, List<Socket> open, Consumer<Socket> take) {
		try {
			while (true) {
				Socket s = server.accept();
				open.add(s);
				take.accept(s);
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** One control connection and the data connection it asked for. */
	private class Session implements Runnable {
		final Socket ctrl;
		volatile Socket data;
		volatile int chs, chs32, filter, filter32;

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
				case 48: reply(out, 127, sysInfo()); break;
				case 45: if (ack) { reply(out, 124, status(p.length > 4 && p[4] > 0)); gps146(out); } break;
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
						thread(() -> listen(d));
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
					chs32 = b.getInt(304);
					filter = b.getInt(8);
					filter32 = b.getInt(312);
					break;
				case 13: ptzKeys.add(new int[] {p[0], b.getShort(1), b.getShort(3), b.getInt(5)}); break;
				case 11: case 43: case 44: case 47: case 66: case 67: case 68: controls(out, id, b); break;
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
				case 20: case 53: case 54: case 55: case 57: playback(this, out, id, p, b); break;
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
		b.putInt(25, pbState == 2 || pbState == 4 || pbState == 6 ? 1 : 0);	// pb_state bit 0: playing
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
		r[71] = 1;	// daylight saving on, as Europe/London keeps it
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
				long mask = (s.chs & ~s.filter & 0xffffffffL) | ((long) (s.chs32 & ~s.filter32) << 32);
				for (int ch = 0; ch < cameras && ch < 64; ch++) {
					if ((mask >> ch & 1) == 0) continue;
					if ((before >> ch & 1) == 0) pos[ch] = 0;	// a newly selected channel starts on a key frame
					// Every selected channel gets the same looped clip stamped with the current
					// time, where a DVR sends each camera's own picture.
					out.write(packet(ch, units.get(pos[ch]), sendNo++));
					pos[ch] = (pos[ch] + 1) % units.size();
					if (ch < 32 && (liveAuds >> ch & 1) != 0) out.write(audioPacket(ch, sendNo++));
				}
				sendNo = pbFrames(s, out, sendNo);
				sendNo = gpsRecord(s, out, sendNo);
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

	/** 20 playback channels, 53 log page, 54 open by time or event, 57 command, 55 close. */
	private void playback(Session s, OutputStream out, int id, byte[] p, ByteBuffer b) throws IOException {
		switch (id) {
			case 20: pbChs = b.getInt(0); pbChs32 = b.getInt(8); break;
			case 53: {	// isEvent:1 isReset:1 actType:4 readNumber:4 srcId:4 eventType:1 ...
				int act = b.getInt(2), n = b.getInt(6), type = p[14] & 0xff;
				List<int[]> log = new ArrayList<>();
				for (int[] e : events) if (p[0] != 0 && (e[2] & type) != 0) log.add(e);
				if (p[1] != 0) logAt = logLen = 0;
				// actType 1 next page, 2 previous, 4 last; a page past either end reads nothing and moves nothing
				int at = act == 1 ? logAt + logLen : act == 2 ? logAt - n : act == 4 ? Math.max(0, log.size() - 1) / n * n : logAt;
				int cnt = at < 0 || at >= log.size() ? 0 : Math.min(n, log.size() - at);
				if (cnt > 0) { logAt = at; logLen = cnt; }
				ByteBuffer r = le(new byte[6 + 16 * cnt]).put(1, p[0]).putInt(2, cnt);
				for (int i = 0; i < cnt; i++) {	// time:4 node_id:4 ch:2 event_type:1 source hdd prealarm with_log reserved
					int[] e = log.get(at + i);
					r.putInt(6 + 16 * i, e[0]).putShort(14 + 16 * i, (short) e[1]).put(16 + 16 * i, (byte) e[2]);
				}
				reply(out, 132, r.array());
				break;
			}
			case 54: {	// by event: the log record with event_type | 0x80; by time: ch masks and a struct tm in DVR time
				int et = p[10] & 0xff;
				long t = (et & 0x80) != 0 ? b.getInt(0) & 0xffffffffL : LocalDateTime.of(b.getInt(36) + 1900, b.getInt(32) + 1,
						b.getInt(28), b.getInt(24), b.getInt(20), b.getInt(16)).atZone(ZONE).toEpochSecond();
				int mask = (et & 0x80) != 0 ? 1 << b.getShort(8) : (b.getShort(8) & 0xffff) | b.getShort(14) << 16;
				pbOpens.add(new int[] {et, (int) t, mask});
				pbTime = t * 1000;
				pbPos = 0;
				pbState = 0;
				pbSession = s;
				reply(out, 133, new byte[1]);
				break;
			}
			case 57: {	// cmd:4 media:4 speed:4 unit:2 value:2; go back moves the position value seconds back
				int cmd = b.getInt(0);
				pbCmds.add(new int[] {cmd, b.getInt(4), b.getInt(8), b.getShort(12), b.getShort(14)});
				if (cmd == 7) {
					pbTime -= b.getShort(14) * 1000L;
					pbPos = 0;
				} else {
					pbStep = cmd == 5;
					pbState = cmd;
				}
				reply(out, 136, new byte[1]);
				break;
			}
			case 55:
				pbState = -1;
				pbSession = null;
				reply(out, 134, new byte[1]);
				break;
		}
	}

	/**
	 * One playback frame a channel while playing (2), a key frame one second on or back for fast
	 * forward (4) or fast backward (6), one frame after single step (5); none paused (3) or stopped (0).
	 */
	private int pbFrames(Session s, OutputStream out, int sendNo) throws IOException {
		int cmd = pbState;
		if (pbSession != s || !(cmd == 2 || cmd == 4 || cmd == 6 || cmd == 5 && pbStep)) return sendNo;
		pbStep = false;
		// Plays the same clip from its start whatever time or event was opened, and only the
		// stamped position follows the request, where a DVR plays what it recorded there.
		byte[] unit = units.get(cmd == 2 || cmd == 5 ? pbPos++ % units.size() : 0);
		if (cmd == 4 || cmd == 6) pbPos = 1;
		long t = pbTime, mask = (pbChs & 0xffffffffL) | ((long) pbChs32 << 32);
		for (int ch = 0; ch < cameras && ch < 64; ch++) {
			if ((mask >> ch & 1) == 0) continue;
			byte[] pkt = packet(ch, unit, sendNo++);
			le(pkt).putInt(8, 0x80000000).putInt(68, (int) (t / 1000)).putInt(72, (int) (t % 1000));
			out.write(pkt);
			pbFramesSent.incrementAndGet();
		}
		pbTime = t + (cmd == 4 ? 1000 : cmd == 6 ? -1000 : 1000 / FPS);
		return sendNo;
	}

	/** Message 146: type 0 (live), channel, 100 bytes of NMEA text. */
	private void gps146(OutputStream out) throws IOException {
		if (gpsCh >= 0) reply(out, 146, concat(new byte[] {0, (byte) gpsCh}, gpsSentence()));
	}

	/** A GPS record of gpsCh once a second while it is selected: frame header with stream type 3, frame type 0x10, dwLength 100, then the text. */
	private int gpsRecord(Session s, OutputStream out, int sendNo) throws IOException {
		long now = System.currentTimeMillis();
		int ch = gpsCh;
		if (ch < 0 || (s.chs >>> ch & 1) == 0 || now - gpsSent < 1000) return sendNo;
		gpsSent = now;
		ByteBuffer b = le(Arrays.copyOf(packet(ch, new byte[0], sendNo), 28 + 92 + 100));
		b.putInt(4, 92 + 100).put(50, (byte) 3).put(51, (byte) 0x10).putInt(56, 100).position(120);
		out.write(b.put(gpsSentence()).array());
		return sendNo + 1;
	}

	/** $GPRMC of the present position (1 knot = 1.852 km/h, 1 degree of latitude about 111.2 km), NUL-padded to 100 bytes. */
	private byte[] gpsSentence() {
		double lat = gpsLat + gpsKnots * 1.852 / 111.2 * (System.currentTimeMillis() - gpsSince) / 3600000, lon = gpsLon;
		String body = String.format(Locale.ROOT, "GPRMC,%1$tH%1$tM%1$tS.00,A,%2$s,%3$c,%4$s,%5$c,%6$.1f,0.0,%1$td%1$tm%1$ty,,,A",
				ZonedDateTime.now(ZoneOffset.UTC), ddmm(lat, 2), lat < 0 ? 'S' : 'N', ddmm(lon, 3), lon < 0 ? 'W' : 'E', gpsKnots);
		int sum = 0;
		for (char c : body.toCharArray()) sum ^= c;
		return Arrays.copyOf(String.format("$%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII), 100);
	}

	/** NMEA (d)ddmm.mmmm of |deg|. */
	private static String ddmm(double deg, int digits) {
		deg = Math.abs(deg);
		return String.format(Locale.ROOT, "%0" + digits + "d%07.4f", (int) deg, (deg - (int) deg) * 60);
	}

	/** Cuts an Annex B stream into access units: a unit ends where a slice was seen and a new AU-starting NAL begins (one slice per picture). */
	public static List<byte[]> accessUnits(byte[] s) {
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

	public static boolean isKey(byte[] unit) {
		for (int i = 0; i + 3 < unit.length; i++)
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1 && (unit[i + 3] & 0x1f) == 5) return true;
		return false;
	}

	public static byte[] readClip() throws IOException {
		try (InputStream in = DvrStandIn.class.getResourceAsStream("clip.h264")) {
			if (in != null) return in.readAllBytes();
		}
		return Files.readAllBytes(Paths.get("stubs/dvr/clip.h264"));
	}

	/** 44 alarm outputs -> 123, 43 set them, 47 reboot -> 126, 11 talk-back on/off -> 90, 66/67 push alarm on/off -> 147/148, 68 its state -> 149. */
	private void controls(OutputStream out, int id, ByteBuffer b) throws IOException {
		if (id >= 66)	// version:2 mobile id:4 app:33 dvr:17 url:81 first:1 port:2 reserved:50 token length:2 token:1024
			pushToken = new String(b.array(), 192, b.getShort(190), StandardCharsets.US_ASCII);
		switch (id) {
			case 44: reply(out, 123, le(new byte[3]).putShort(1, (short) alarmOut).array()); break;
			case 43: alarmOut = (int) b.getLong(0); break;
			case 47: reboots.incrementAndGet(); reply(out, 126, new byte[1]); break;
			case 11: talking = b.getInt(0) == 0; reply(out, 90, new byte[1]); break;
			// Registration is only recorded: this code never pushes an alarm through GCM, so
			// PushAlarmTest builds the pushed message itself.
			case 66: case 67: pushRegistered = id == 66; reply(out, id == 66 ? 147 : 148, new byte[1]); break;
			case 68: reply(out, 149, new byte[] {(byte) (pushRegistered ? 3 : 1)}); break;	// bit 0 supported, bit 1 registered
		}
	}

	/** The stand-in's sound: a 1 kHz sine at 8000 samples a second, sample i. */
	public static short tone(int i) {
		return (short) Math.round(8000 * Math.sin(Math.PI * i / 4));
	}

	private final int[] adpcmOut = new int[2];

	/** A live audio frame of 100 ms (800 samples of tone()) in audioCodec; ADPCM data is [28][valprev][index][nibbles, high first]. */
	private byte[] audioPacket(int ch, int sendNo) {
		int codec = audioCodec;
		boolean adpcm = codec != 0x81 && codec != 0x82;
		byte[] data = new byte[adpcm ? 32 + 400 : 800];
		if (adpcm) {
			le(data).putShort(28, (short) adpcmOut[0]).putShort(30, (short) adpcmOut[1]);
			for (int i = 0; i < 400; i++)
				data[32 + i] = (byte) (adpcmCode(tone(2 * i), adpcmOut) << 4 | adpcmCode(tone(2 * i + 1), adpcmOut));
		} else {
			for (int i = 0; i < 800; i++) {	// the code that decodes nearest to the sample
				int best = 0;
				for (int c = 1; c < 256; c++)
					if (Math.abs(g711(codec, c) - tone(i)) < Math.abs(g711(codec, best) - tone(i))) best = c;
				data[i] = (byte) best;
			}
		}
		long now = System.currentTimeMillis();
		ByteBuffer b = ByteBuffer.allocate(28 + 92 + 32 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0xFF5656FF).putInt(92 + 32 + data.length).putInt(0).putInt(sendNo).put(new byte[12]);
		b.put("pteeeld\0".getBytes(StandardCharsets.US_ASCII)).put((byte) 0x08).put((byte) ch).put((byte) ch).put(new byte[11]);
		b.put((byte) 1).put((byte) 0).put((byte) codec).put((byte) 8).put((byte) FPS).put((byte) FPS);	// audio, 8 kHz
		b.putInt(32 + data.length).put(new byte[8]).putInt((int) (now / 1000)).putInt((int) (now % 1000));
		return b.put(new byte[44 + 32]).put(data).array();	// rest of the frame header, extension
	}

	/** G.711 code c decoded: mu-law (0x81) or A-law. */
	static int g711(int codec, int c) {
		if (codec == 0x81) {
			int u = ~c & 0xff, t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
			return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
		}
		int a = c ^ 0x55, seg = (a & 0x70) >> 4, t = (a & 0x0f) << 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? t : -t;
	}

	static final int[] STEPS = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
			494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
			2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
			10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

	/** One IMA ADPCM nibble through the predictor {sample, step index}; returns the new sample. */
	static int adpcmStep(int code, int[] st) {
		int step = STEPS[st[1]], diff = step >> 3;
		if ((code & 4) != 0) diff += step;
		if ((code & 2) != 0) diff += step >> 1;
		if ((code & 1) != 0) diff += step >> 2;
		st[0] = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? st[0] - diff : st[0] + diff));
		st[1] = Math.max(0, Math.min(88, st[1] + new int[] {-1, -1, -1, -1, 2, 4, 6, 8}[code & 7]));
		return st[0];
	}

	static int adpcmCode(int sample, int[] st) {
		int diff = sample - st[0], step = STEPS[st[1]], code = diff < 0 ? 8 : 0;
		diff = Math.abs(diff);
		if (diff >= step) { code |= 4; diff -= step; }
		if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
		if (diff >= step >> 2) code |= 1;
		adpcmStep(code, st);
		return code;
	}

	/** Talk-back packets on the data connection: [28-byte packet header][32-byte PES header][28][valprev][index][ADPCM], decoded into talkPcm. */
	private void listen(Socket d) {
		try {
			DataInputStream in = new DataInputStream(d.getInputStream());
			byte[] head = new byte[28];
			while (true) {
				in.readFully(head);
				byte[] p = new byte[le(head).getInt(4)];
				in.readFully(p);
				if (!talking || p.length <= 64 || (p[3] & 0xff) != 0xC0) continue;
				int[] st = {le(p).getShort(60), le(p).getShort(62)};
				for (int i = 64; i < p.length; i++) {
					talkPcm.add((short) adpcmStep(p[i] >> 4 & 15, st));
					talkPcm.add((short) adpcmStep(p[i] & 15, st));
				}
			}
		} catch (IOException e) {
			// data connection closed
		}
	}

	private static void reply(OutputStream out, int id, byte[] param) throws IOException {
		out.write(le(new byte[7]).put((byte) 0).putShort((short) id).putInt(param.length).array());
		out.write(param);
		out.flush();
	}

	static ByteBuffer le(byte[] b) { return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN); }

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static void put(byte[] dst, int at, String s, int max) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, dst, at, Math.min(b.length, max));
	}

	static String str(byte[] b, int at, int max) {
		int end = at;
		while (end < Math.min(b.length, at + max) && b[end] != 0) end++;
		return at >= end ? "" : new String(b, at, end - at, StandardCharsets.ISO_8859_1);
	}

	private void drop(Socket s) {
		close(s);
		open.remove(s);
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r, "dvr-stand-in");
		t.setDaemon(true);
		t.start();
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
