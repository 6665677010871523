/*
 * Buffers messages between threads per CMS-server child, with no socket involved. One queue exists
 * per server name and magic number pair; it is created the first time either side asks for it and
 * is never removed. The producer copies each message in, and the consumer checks
 * canGetRecvMessage, then copies the oldest message out into its own buffer.
 */
package bellevio.com.atecsubsystem;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receive queues of CMS-server children. The server's control thread puts each forwarded message
 * (message 29) under the server's name and the child's magic number; the child's GraphCtrl
 * (device type 2) takes its messages from there instead of a socket.
 */
class MessageQueueHelper {

	/**
	 * All members are static, so this instance carries no state of its own.
	 */
	private static final MessageQueueHelper instance = new MessageQueueHelper();
	/**
	 * The key is the server name, then "#", then the magic number, for example "srv#7". The plain
	 * HashMap is only touched inside the synchronized block in queue.
	 */
	private static final HashMap<String, ConcurrentLinkedQueue<Message_Tag>> queues =
			new HashMap<String, ConcurrentLinkedQueue<Message_Tag>>();

	static MessageQueueHelper sharedInstance() {
		return instance;
	}

	private static ConcurrentLinkedQueue<Message_Tag> queue(String server_name, int magic_no) {
		// Locking here makes two threads that ask for the same new key receive the same queue
		// object, not two separate ones.
		synchronized (queues) {
			String key = server_name + "#" + magic_no;
			ConcurrentLinkedQueue<Message_Tag> q = queues.get(key);
			if (q == null) {
				q = new ConcurrentLinkedQueue<Message_Tag>();
				queues.put(key, q);
			}
			return q;
		}
	}

	static boolean canGetRecvMessage(String server_name, int magic_no) {
		return !queue(server_name, magic_no).isEmpty();
	}

	/** Keeps a copy, since the server's thread reuses msg for the next message. */
	static void putRecvMessage(String server_name, Message_Tag msg, int magic_no) {
		Message_Tag copy = new Message_Tag();
		copy.cmd = msg.cmd;
		copy.bAck = msg.bAck;
		copy.param_len = msg.param_len;
		// Only param_len bytes are copied, and the rest of the copy's param stays zero.
		System.arraycopy(msg.param, 0, copy.param, 0, msg.param_len);
		queue(server_name, magic_no).add(copy);
	}

	/** Takes the oldest message into msg; msg is left as it was when there is none. */
	static void getRecvMessage(String server_name, Message_Tag msg, int magic_no) {
		// poll is non-blocking and returns null on an empty queue.
		Message_Tag m = queue(server_name, magic_no).poll();
		if (m == null)
			return;
		msg.cmd = m.cmd;
		msg.bAck = m.bAck;
		// A message longer than the receiver's buffer is cut to its length. For example, a
		// 17408-byte message into a 1024-byte Message_Small_Tag keeps only 1024 bytes.
		msg.param_len = Math.min(m.param_len, msg.param.length);
		System.arraycopy(m.param, 0, msg.param, 0, msg.param_len);
	}
}
