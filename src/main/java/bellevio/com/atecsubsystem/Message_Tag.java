/*
 * A reusable control-message buffer: an id, an ack flag, and a byte param whose first param_len
 * bytes are the payload. Receivers overwrite it in place, so holders copy anything they need to
 * keep.
 */
package bellevio.com.atecsubsystem;

import java.util.Arrays;

/**
 * One control message: id, whether a reply is wanted, and param_len bytes of param. param holds
 * the largest reply, a 16384-byte share-memory block after its status byte, also when a CMS server
 * forwards it inside message 29 (92 bytes more).
 */
class Message_Tag {

	/**
	 * The default size is 17408 bytes, which leaves 1024 bytes beyond a 16384-byte block for the
	 * status byte and the 92-byte forwarding prefix.
	 */
	static final int PARAM_SIZE = 16384 + 1024;

	short cmd;
	boolean bAck;
	int param_len;
	byte[] param;

	Message_Tag() {
		this(PARAM_SIZE);
	}

	Message_Tag(int size) {
		param = new byte[size];
	}

	void clear() {
		cmd = 0;
		bAck = false;
		param_len = 0;
		// The whole buffer is zeroed, not just param_len bytes, so leftovers from a longer earlier
		// message cannot leak into a later one.
		Arrays.fill(param, (byte) 0);
	}
}
