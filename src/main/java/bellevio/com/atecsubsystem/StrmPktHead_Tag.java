/*
 * Holds one header's fields, which Sizeof counts as 4 * 4 + 12 = 28 bytes. Init zeroes them in
 * place, so the same object and its tp array can be reused.
 */
package bellevio.com.atecsubsystem;

import java.util.Arrays;

/**
 * 28-byte stream packet header: start code 0xFF5656FF, length of the payload that follows, token
 * (bit 31 set for playback), send number and 12 bytes of tp, all little-endian.
 */
class StrmPktHead_Tag {

	int dwStartCode;
	int dwLength;
	int dwToken;
	int dwSendNo;
	byte[] tp = new byte[12];

	StrmPktHead_Tag() {
	}

	void Init() {
		dwStartCode = 0;
		dwLength = 0;
		dwToken = 0;
		dwSendNo = 0;
		Arrays.fill(tp, (byte) 0);
	}
}
