package bellevio.com.atecsubsystem;

import java.util.Arrays;

/**
 * A control message with a smaller param, for requests and short replies; the largest request
 * sent this way is the 672-byte live-channel block.
 */
class Message_Small_Tag {

	static final int PARAM_SIZE = 1024;

	short cmd;
	boolean bAck;
	int param_len;
	byte[] param = new byte[PARAM_SIZE];

	Message_Small_Tag() {
	}

	void clear() {
		cmd = 0;
		bAck = false;
		param_len = 0;
		Arrays.fill(param, (byte) 0);
	}
}
