package bellevio.com.atecsubsystem;

import java.util.Arrays;

/**
 * Header of a stream packet the app sends (talk-back audio), same 28-byte layout as
 * StrmPktHead_Tag.
 */
class StrmPktData_Tag {

	int dwStartCode;
	int dwLength;
	int dwToken;
	int dwSendNo;
	byte[] tp = new byte[12];

	StrmPktData_Tag() {
	}

	void Init() {
		dwStartCode = 0;
		dwLength = 0;
		dwToken = 0;
		dwSendNo = 0;
		Arrays.fill(tp, (byte) 0);
	}
}
