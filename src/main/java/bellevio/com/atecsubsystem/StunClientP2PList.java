/*
 * Keeps one StunClientP2P per device name and runs one-shot listen threads that wait for a device
 * to connect to a local port. A listen thread stores the socket it accepts in the device's record.
 * takeAcceptedSocket later polls the records by local port and hands each socket out once. The
 * static synchronized methods and the synchronized(StunClientP2PList.class) blocks share one class
 * monitor, so list changes and socket hand-off never overlap. Open ServerSockets are tracked under
 * a separate lock so closeAllStunClient can close them.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The P2P states of all QR-code devices, by device name, and the listen threads that take the
 * connection a device opens towards this phone.
 */
class StunClientP2PList {

	/** How long a listen thread waits for the device to connect. */
	private static final int LISTEN_TIMEOUT = 30000;

	static ArrayList<StunClientP2P> m_stunClientP2P_list = new ArrayList<StunClientP2P>();

	private static final ArrayList<ServerSocket> m_listeners = new ArrayList<ServerSocket>();

	/**
	 * Adds a record only when the name is new, so repeated calls for a device keep its existing
	 * state.
	 */
	static synchronized void createStunClient(String dev_name, String qr_code, boolean isCtrlPort) {
		if (getStunClientP2PbyDVRName(dev_name) == null)
			m_stunClientP2P_list.add(new StunClientP2P(dev_name));
	}

	static synchronized StunClientP2P getStunClientP2PbyDVRName(String dev_name) {
		for (StunClientP2P client : m_stunClientP2P_list) {
			if (client.m_dev_name.equals(dev_name))
				return client;
		}
		return null;
	}

	/**
	 * Unknown device names are ignored.
	 */
	static void setStunClientP2PConnectType(String dev_name, int type) {
		StunClientP2P client = getStunClientP2PbyDVRName(dev_name);
		if (client != null)
			client.setConnectType(type);
	}

	/**
	 * Listens on localPort for the device's connection and keeps it in the device's state, where
	 * NetStream takes it instead of connecting out.
	 */
	static void openStunClientLitenThread(final String dev_name, final NetStream_H.ConnectType type, final int localPort) {
		final StunClientP2P client = getStunClientP2PbyDVRName(dev_name);
		// Without a record no listener is opened, so createStunClient must run first.
		if (client == null)
			return;
		final ServerSocket server;
		try {
			server = new ServerSocket();
			// Set before bind so the port can be bound again while an earlier socket on it lingers
			// in TIME_WAIT.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(localPort));
			// accept gives up after 30 s with a SocketTimeoutException, which the IOException
			// handler below catches.
			server.setSoTimeout(LISTEN_TIMEOUT);
		} catch (IOException e) {
			Log.i("StunClientP2PList", "listen " + dev_name + " port " + localPort + ": " + e.getMessage());
			return;
		}
		synchronized (m_listeners) {
			// Registered so closeAllStunClient can close it; closing also wakes a pending accept
			// with an exception.
			m_listeners.add(server);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Each listener takes one connection; after it, or after a timeout or a close,
					// the server socket is closed.
					Socket s = server.accept();
					synchronized (StunClientP2PList.class) {
						if (type == NetStream_H.ConnectType.CTRL)
							client.m_accepted_ctrl = s;
						else
							client.m_accepted_data = s;
					}
				} catch (IOException e) {
					Log.i("StunClientP2PList", "listen " + dev_name + " ended: " + e.getMessage());
				}
				closeListener(server);
			}
		}.start();
	}

	/** Takes a connection a device opened to localPort, waiting up to ms for it; null if none. */
	static Socket takeAcceptedSocket(int localPort, int ms) {
		// Polls every 100 ms and releases the lock while sleeping so listen threads can store
		// sockets. For example, ms 1000 checks 11 times over about 1.1 s, and ms 0 checks once.
		for (int t = 0; t <= ms; t += 100) {
			synchronized (StunClientP2PList.class) {
				for (StunClientP2P client : m_stunClientP2P_list) {
					Socket s = null;
					if (client.m_accepted_ctrl != null && client.getLocalPort(true) == localPort) {
						s = client.m_accepted_ctrl;
						// Cleared as it is taken, so the same socket is never handed out twice.
						client.m_accepted_ctrl = null;
					} else if (client.m_accepted_data != null && client.getLocalPort(false) == localPort) {
						s = client.m_accepted_data;
						client.m_accepted_data = null;
					}
					if (s != null)
						return s;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and returns null.
				return null;
			}
		}
		return null;
	}

	private static void closeListener(ServerSocket server) {
		synchronized (m_listeners) {
			// Removed from the list first, so a concurrent closeAllStunClient will not pick it up
			// again.
			m_listeners.remove(server);
		}
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Forgets what every query found, so the next connection asks again. */
	static synchronized void clearAllStunClientData() {
		// Listeners and the sockets held in the records are not closed here; only the records are
		// dropped.
		m_stunClientP2P_list.clear();
	}

	/** Closes the listen threads and the connections nobody took, and forgets every state. */
	static void closeAllStunClient() {
		ArrayList<ServerSocket> servers;
		synchronized (m_listeners) {
			// Copied because closeListener removes entries from m_listeners, which would break
			// iteration over the live list.
			servers = new ArrayList<ServerSocket>(m_listeners);
		}
		for (ServerSocket server : servers)
			closeListener(server);
		synchronized (StunClientP2PList.class) {
			for (StunClientP2P client : m_stunClientP2P_list) {
				for (Socket s : new Socket[] {client.m_accepted_ctrl, client.m_accepted_data}) {
					try {
						if (s != null)
							s.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}
			m_stunClientP2P_list.clear();
		}
	}
}
