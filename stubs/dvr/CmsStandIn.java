/*
 * CMS server stand-in: a plain loopback server that plays a CMS server, a server that relays other
 * DVRs, for the app's runs and tests. It is not the server's software; it is written from the app's
 * client code (GraphCtrl.ServerLogin, ServerConnectDataPort, the message-29/30 handling and the
 * device-type-1 data loop; NetStream.Send_Server_Msg/Send_Server_Data; MessageQueueHelper).
 *
 * Its children are DvrStandIns it relays to over their own ports; the magic number of a child is
 * its index in the list. Control port, framed as DvrStandIn's [bAck:1][msgId:2][length:4][param]:
 * 22 login (name at 0, password at 15) -> 102 [status][count:4] + count x 135-byte records
 * {ip[4], ctrl:2, data:2, name[81], user[15], password[15], reserved[16]} with each child's first
 * user; 23 data-port connect (silent until the data connection arrives) -> 103; 24 -> 104; 45 -> 124.
 * 29 is a child's message: [magic:4][name:81][bAck:1][msgId:2][length:4][param]. The inner message
 * goes to that child's control port and each of the child's answers comes back as 29 with the same
 * header. When the child is asked for its stream (58) the stand-in opens the child's data port a
 * second later, as a client does, and sends each of its packets on the server's data connection
 * inside a 28-byte packet header whose token is the child's magic. Packets the client sends that
 * way (talk-back) go to the child's data port without the outer header.
 */
package dvr;

import static dvr.DvrStandIn.accept;
import static dvr.DvrStandIn.close;
import static dvr.DvrStandIn.le;
import static dvr.DvrStandIn.str;
import static dvr.DvrStandIn.thread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CmsStandIn {
	private final ServerSocket ctrlServer, dataServer;
	private final String user, password;
	private final List<String> names = new ArrayList<>();
	private final List<DvrStandIn> children = new ArrayList<>();
	private final BlockingQueue<Socket> dataConns = new LinkedBlockingQueue<>();
	private final List<Socket> open = new CopyOnWriteArrayList<>();

	/** Port 0 picks a free port. */
	public CmsStandIn(int ctrlPort, int dataPort, String user, String password) throws IOException {
		ctrlServer = new ServerSocket(ctrlPort, 50, InetAddress.getLoopbackAddress());
		dataServer = new ServerSocket(dataPort, 50, InetAddress.getLoopbackAddress());
		this.user = user;
		this.password = password;
	}

	/** Adds a started DVR stand-in under the name the server lists it by. */
	public CmsStandIn child(String name, DvrStandIn dvr) {
		names.add(name);
		children.add(dvr);
		return this;
	}

	public int ctrlPort() { return ctrlServer.getLocalPort(); }
	public int dataPort() { return dataServer.getLocalPort(); }

	public CmsStandIn start() {
		thread(() -> accept(ctrlServer, open, s -> thread(new Session(s))));
		thread(() -> accept(dataServer, open, dataConns::add));
		return this;
	}

	public void stop() {
		close(ctrlServer);
		close(dataServer);
		for (Socket s : open) close(s);
	}

	/** One server connection, its data connection and its relays to the children. */
	private class Session implements Runnable {
		final Socket ctrl;
		OutputStream out;
		volatile Socket data;
		final Socket[] childCtrl = new Socket[children.size()], childData = new Socket[children.size()];

		Session(Socket ctrl) { this.ctrl = ctrl; }

		public void run() {
			try {
				DataInputStream in = new DataInputStream(ctrl.getInputStream());
				out = ctrl.getOutputStream();
				while (true) {
					byte[] m = readMsg(in);
					int id = le(m).getShort(1) & 0xffff;
					byte[] p = Arrays.copyOfRange(m, 7, m.length);
					switch (id) {
						case 22: send(102, login(p)); break;
						case 23: {
							for (Socket old; (old = dataConns.poll()) != null; ) close(old);
							Socket d = dataConns.poll(30, TimeUnit.SECONDS);	// the client connects after 1 s of silence
							if (d != null) {
								data = d;
								send(103, new byte[1]);
								thread(() -> upstream(d));
							}
							break;
						}
						case 24: close(data); data = null; send(104, new byte[1]); break;
						case 45: if ((m[0] & 1) != 0) send(124, new byte[30]); break;
						case 29: relay(p); break;
						default: break;
					}
				}
			} catch (IOException | InterruptedException e) {
				// client gone or stop()
			} finally {
				close(ctrl);
				close(data);
				for (Socket s : childCtrl) close(s);
				for (Socket s : childData) close(s);
			}
		}

		byte[] login(byte[] p) {
			if (!user.equals(str(p, 0, 15)) || !password.equals(str(p, 15, 15))) return new byte[] {1};
			ByteBuffer r = le(new byte[5 + 135 * children.size()]).put((byte) 0).putInt(children.size());
			for (int i = 0; i < children.size(); i++) {
				DvrStandIn c = children.get(i);
				byte[] auth = c.shareMem.get(DvrStandIn.SM_AUTH), rec = new byte[135];
				ByteBuffer b = le(rec).put(new byte[] {127, 0, 0, 1}).putShort((short) c.ctrlPort()).putShort((short) c.dataPort());
				b.put(Arrays.copyOf(names.get(i).getBytes(StandardCharsets.ISO_8859_1), 80)).put((byte) 0);
				b.put(auth, 0, 30);	// the child's first user: name[15], password[15]
				r.put(rec);
			}
			return r.array();
		}

		/** Sends the child's message on to it, opening its control port (and its data port after 58) first. */
		void relay(byte[] p) throws IOException {
			int magic = le(p).getInt(0);
			if (magic < 0 || magic >= children.size() || p.length < 92) return;
			DvrStandIn c = children.get(magic);
			if (childCtrl[magic] == null) {
				Socket s = new Socket(InetAddress.getLoopbackAddress(), c.ctrlPort());
				childCtrl[magic] = s;
				thread(() -> answers(magic, s));
			}
			childCtrl[magic].getOutputStream().write(p, 85, p.length - 85);
			if ((le(p).getShort(86) & 0xffff) == 58) thread(() -> {
				try {
					Thread.sleep(1000);
					close(childData[magic]);
					Socket d = new Socket(InetAddress.getLoopbackAddress(), c.dataPort());
					childData[magic] = d;
					frames(magic, d);
				} catch (IOException | InterruptedException e) {
					// child or client gone
				}
			});
		}

		/** The child's answers, back to the client as 29. */
		void answers(int magic, Socket s) {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] m = readMsg(in);
					ByteBuffer b = le(new byte[85 + m.length]).putInt(magic);
					b.put(Arrays.copyOf(names.get(magic).getBytes(StandardCharsets.ISO_8859_1), 81)).put(m);
					send(29, b.array());
				}
			} catch (IOException e) {
				// child or client gone
			}
		}

		/** The child's stream packets, each inside a packet header with the child's magic as token. */
		void frames(int magic, Socket d) throws IOException {
			DataInputStream in = new DataInputStream(d.getInputStream());
			byte[] head = new byte[28];
			while (true) {
				in.readFully(head);
				byte[] p = new byte[le(head).getInt(4)];
				in.readFully(p);
				Socket s = data;
				if (s == null) continue;
				ByteBuffer b = le(new byte[56 + p.length]).putInt(0xFF5656FF).putInt(28 + p.length).putInt(magic);
				b.position(28);
				b.put(head).put(p);
				synchronized (s) {
					s.getOutputStream().write(b.array());
				}
			}
		}

		/** Packets from the client for a child: the outer header's token names it. */
		void upstream(Socket d) {
			try {
				DataInputStream in = new DataInputStream(d.getInputStream());
				byte[] head = new byte[28];
				while (true) {
					in.readFully(head);
					byte[] p = new byte[le(head).getInt(4)];
					in.readFully(p);
					int magic = le(head).getInt(8);
					Socket c = magic >= 0 && magic < children.size() ? childData[magic] : null;
					if (c != null) c.getOutputStream().write(p);
				}
			} catch (IOException e) {
				// data connection closed
			}
		}

		void send(int id, byte[] param) throws IOException {
			synchronized (ctrl) {
				out.write(le(new byte[7]).put((byte) 0).putShort((short) id).putInt(param.length).array());
				out.write(param);
				out.flush();
			}
		}
	}

	/** One framed message, header included. */
	private static byte[] readMsg(DataInputStream in) throws IOException {
		byte[] head = new byte[7];
		in.readFully(head);
		byte[] m = Arrays.copyOf(head, 7 + le(head).getInt(3));
		in.readFully(m, 7, m.length - 7);
		return m;
	}
}
