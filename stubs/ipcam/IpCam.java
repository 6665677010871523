/*
 * IP camera stand-in: a plain loopback device for the app's runs and tests. It is not any camera's
 * software; it is written from the app's client side (RTSPClient, its natives in stubs/native/rtsp.c).
 *
 * RTSP: OPTIONS, DESCRIBE (SDP with sprop-parameter-sets), SETUP (RTP interleaved on the RTSP TCP
 * connection only; anything else gets 461), PLAY, TEARDOWN; other methods (keep-alives) get 200.
 * Every path plays stubs/dvr/clip.h264 (176x144, 10 fps) in a loop as RTP H.264: one NAL unit per
 * packet, FU-A for units above 1400 bytes. With user set, every request needs Basic user:password
 * (401 otherwise).
 * ONVIF (SOAP over HTTP, any path): GetProfiles and GetStreamUri answered from its profiles, the
 * stream of profile T being rtsp://<loopback>:rtspPort/T. With user set, the WS-Security
 * UsernameToken digest must match (else an ter:NotAuthorized fault, HTTP 400).
 *
 * Start (from the project root, so that stubs/dvr/clip.h264 is found):
 *   java -cp <classes> ipcam.IpCam RTSP_PORT ONVIF_PORT [USER PASSWORD]
 * In a test: IpCam cam = new IpCam(); cam.user = ...; cam.start(); (free ports, then in
 * cam.rtspPort / cam.onvifPort) ... cam.stop();
 */
package ipcam;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpCam {
	static final int FPS = 10, MAX_PAYLOAD = 1400;
	static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	public static class Profile {
		public final String token;
		public final int width, height;

		public Profile(String token, int width, int height) {
			this.token = token;
			this.width = width;
			this.height = height;
		}
	}

	// set before start(); ports 0 take free ones
	public String user, password;
	public int rtspPort, onvifPort;
	public final List<Profile> profiles = new CopyOnWriteArrayList<>(List.of(new Profile("profile1", 176, 144)));
	/** the path (and query) of every DESCRIBE, in order */
	public final List<String> paths = new CopyOnWriteArrayList<>();

	private ServerSocket rtsp, onvif;
	private final List<Socket> open = new CopyOnWriteArrayList<>();
	private List<byte[]> nals;

	interface Serve { void serve(Socket s) throws IOException; }

	public static void main(String[] a) throws IOException {
		IpCam cam = new IpCam();
		cam.rtspPort = Integer.parseInt(a[0]);
		cam.onvifPort = Integer.parseInt(a[1]);
		if (a.length > 3) {
			cam.user = a[2];
			cam.password = a[3];
		}
		cam.start();
		System.out.println("IP camera stand-in: RTSP " + cam.rtspPort + ", ONVIF " + cam.onvifPort);
	}

	public void start() throws IOException {
		nals = nals(dvr.DvrStandIn.readClip());
		rtsp = new ServerSocket(rtspPort, 50, InetAddress.getLoopbackAddress());
		onvif = new ServerSocket(onvifPort, 50, InetAddress.getLoopbackAddress());
		rtspPort = rtsp.getLocalPort();
		onvifPort = onvif.getLocalPort();
		accept(rtsp, this::rtspSession);
		accept(onvif, this::onvifRequest);
	}

	public void stop() throws IOException {
		rtsp.close();
		onvif.close();
		for (Socket s : open) s.close();
	}

	private void accept(ServerSocket server, Serve serve) {
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					open.add(s);
					Thread t = new Thread(() -> {
						try {
							serve.serve(s);
						} catch (IOException e) {
							// connection gone
						} finally {
							try { s.close(); } catch (IOException e) { }
							open.remove(s);
						}
					});
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// stopped
			}
		}).start();
	}

	private void rtspSession(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		Thread player = null;
		try {
			for (int b; (b = in.read()) >= 0; ) {
				if (b == '$') {	// RTCP from the client
					in.read();
					// RTCP from the client is read past and dropped, and no RTCP sender reports
					// are ever sent, unlike RTSP servers, which send RTCP alongside the RTP
					// stream.
					in.skipNBytes(in.read() << 8 | in.read());
					continue;
				}
				String[] req = ((char) b + line(in)).split(" ");
				Map<String, String> h = new HashMap<>();
				for (String l; !(l = line(in)).isEmpty(); )
					if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
				in.skipNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
				String status = "200 OK", extra = "", body = "";
				if (user != null && !("Basic " + b64((user + ":" + password).getBytes(StandardCharsets.UTF_8))).equals(h.get("authorization"))) {
					status = "401 Unauthorized";
					extra = "WWW-Authenticate: Basic realm=\"ipcam\"\r\n";
				} else if (req[0].equals("OPTIONS")) {
					extra = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n";
				} else if (req[0].equals("DESCRIBE")) {
					paths.add(req[1].replaceFirst("^rtsp://[^/]*", ""));
					body = sdp();
					extra = "Content-Base: " + req[1] + "/\r\nContent-Type: application/sdp\r\n";
				} else if (req[0].equals("SETUP")) {
					String transport = h.getOrDefault("transport", "");
					// Any interleaved Transport is echoed back unchanged, every session is "1",
					// and later requests are never checked against it, whereas RTSP servers choose
					// their own session identifiers and refuse unknown ones.
					if (transport.contains("interleaved="))
						extra = "Transport: " + transport + "\r\nSession: 1\r\n";
					else
						status = "461 Unsupported Transport";
				} else if (req[0].equals("PLAY")) {
					extra = "Session: 1\r\n";
				}
				synchronized (out) {
					out.write(("RTSP/1.0 " + status + "\r\nCSeq: " + h.get("cseq") + "\r\n" + extra + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
				if (req[0].equals("TEARDOWN")) return;
				if (req[0].equals("PLAY") && status.startsWith("200") && player == null) {
					player = new Thread(() -> play(out));
					player.setDaemon(true);
					player.start();
				}
			}
		} finally {
			if (player != null) player.interrupt();
		}
	}

	private String sdp() {
		byte[] sps = null, pps = null;
		for (byte[] n : nals) {
			if ((n[0] & 0x1f) == 7 && sps == null) sps = n;
			if ((n[0] & 0x1f) == 8 && pps == null) pps = n;
		}
		return "v=0\r\no=- 1 1 IN IP4 " + LOOPBACK + "\r\ns=IP camera stand-in\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
			+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
			+ String.format("a=fmtp:96 packetization-mode=1;profile-level-id=%02x%02x%02x;sprop-parameter-sets=%s,%s\r\n", sps[1], sps[2], sps[3], b64(sps), b64(pps))
			+ "a=control:trackID=0\r\n";
	}

	/** Sends the clip until the connection closes or the session ends. */
	private void play(OutputStream out) {
		int seq = 0;
		long ts = 0;
		try {
			while (true) {
				for (byte[] nal : nals) {
					int type = nal[0] & 0x1f;
					boolean vcl = type == 1 || type == 5;
					if (nal.length <= MAX_PAYLOAD) {
						rtp(out, seq++, ts, vcl, new byte[0], nal, 0, nal.length);
					} else {
						for (int at = 1; at < nal.length; at += MAX_PAYLOAD) {
							int n = Math.min(MAX_PAYLOAD, nal.length - at);
							boolean last = at + n == nal.length;
							byte[] fu = { (byte) (nal[0] & 0xe0 | 28), (byte) ((at == 1 ? 0x80 : 0) | (last ? 0x40 : 0) | type) };
							rtp(out, seq++, ts, vcl && last, fu, nal, at, n);
						}
					}
					if (vcl) {
						ts += 90000 / FPS;
						Thread.sleep(1000 / FPS);
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			// session over
		}
	}

	/** One RTP packet (payload type 96) on interleaved channel 0. */
	private static void rtp(OutputStream out, int seq, long ts, boolean marker, byte[] head, byte[] data, int at, int len) throws IOException {
		int size = 12 + head.length + len;
		ByteBuffer b = ByteBuffer.allocate(4 + size);
		b.put((byte) '$').put((byte) 0).putShort((short) size);
		// The SSRC is fixed, and play starts sequence numbers and timestamps at zero, whereas RTP
		// senders normally pick all three at random.
		b.put((byte) 0x80).put((byte) (marker ? 0xe0 : 0x60)).putShort((short) seq).putInt((int) ts).putInt(0x1a2b3c4d);
		b.put(head).put(data, at, len);
		synchronized (out) {
			out.write(b.array());
			out.flush();
		}
	}

	private void onvifRequest(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		int len = 0;
		for (String l; !(l = line(in)).isEmpty(); )
			if (l.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
		String req = new String(in.readNBytes(len), StandardCharsets.UTF_8), body = null;
		if (user != null && !signedIn(req)) {
			body = fault("ter:NotAuthorized", "Sender not authorized");
		} else if (req.contains("GetProfiles")) {
			StringBuilder b = new StringBuilder("<trt:GetProfilesResponse>");
			for (Profile p : profiles)
				b.append("<trt:Profiles token=\"").append(p.token).append("\" fixed=\"true\"><tt:Name>").append(p.token)
					.append("</tt:Name><tt:VideoEncoderConfiguration token=\"venc_").append(p.token).append("\"><tt:Name>venc_")
					.append(p.token).append("</tt:Name><tt:UseCount>1</tt:UseCount><tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>")
					.append(p.width).append("</tt:Width><tt:Height>").append(p.height).append("</tt:Height></tt:Resolution>")
					.append("</tt:VideoEncoderConfiguration></trt:Profiles>");
			body = b.append("</trt:GetProfilesResponse>").toString();
		} else if (req.contains("GetStreamUri")) {
			String token = text(req, "ProfileToken");
			body = fault("ter:NoProfile", "No such profile");
			for (Profile p : profiles)
				if (p.token.equals(token))
					body = "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://" + LOOPBACK + ":" + rtspPort + "/" + p.token
						+ "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot>"
						+ "<tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>";
		} else {
			body = fault("ter:ActionNotSupported", "Not supported");
		}
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
			+ " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tt=\"http://www.onvif.org/ver10/schema\""
			+ " xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + (body.startsWith("<s:Fault>") ? "400 Bad Request" : "200 OK")
			+ "\r\nContent-Type: application/soap+xml; charset=utf-8\r\nContent-Length: " + xml.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(xml);
		out.flush();
	}

	/** WS-Security UsernameToken: Base64(SHA-1(nonce + created + password)). */
	private boolean signedIn(String req) {
		// Any nonce and Created time are accepted, with no check for age or reuse as WS-Security
		// UsernameToken services make.
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(Base64.getDecoder().decode(text(req, "Nonce")));
			sha.update((text(req, "Created") + password).getBytes(StandardCharsets.UTF_8));
			return user.equals(text(req, "Username")) && b64(sha.digest()).equals(text(req, "Password"));
		} catch (Exception e) {
			return false;
		}
	}

	private static String fault(String code, String reason) {
		return "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>" + code + "</s:Value></s:Subcode></s:Code>"
			+ "<s:Reason><s:Text xml:lang=\"en\">" + reason + "</s:Text></s:Reason></s:Fault>";
	}

	/** The text of the first element with this local name, or null. */
	private static String text(String xml, String name) {
		Matcher m = Pattern.compile("<(\\w+:)?" + name + "(\\s[^>]*)?>([^<]*)<").matcher(xml);
		return m.find() ? m.group(3) : null;
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; )
			if (c != '\r') b.append((char) c);
		return b.toString();
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** The NAL units of an Annex B stream, without start codes. */
	static List<byte[]> nals(byte[] s) {
		List<byte[]> r = new ArrayList<>();
		int start = -1;
		for (int i = 0; i + 2 < s.length; i++) {
			if (s[i] != 0 || s[i + 1] != 0 || s[i + 2] != 1) continue;
			if (start >= 0) r.add(Arrays.copyOfRange(s, start, s[i - 1] == 0 ? i - 1 : i));
			start = i + 3;
			i += 2;
		}
		r.add(Arrays.copyOfRange(s, start, s.length));
		return r;
	}
}
