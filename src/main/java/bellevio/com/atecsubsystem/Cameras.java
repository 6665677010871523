/*
 * Holds the decoded camera block: the header fields, then 64 camera records allocated up front.
 */
package bellevio.com.atecsubsystem;

/**
 * Share-memory block 13: a 4-byte header, then 64 camera records of 32 bytes (25 bytes of fields,
 * the last a flag byte, then 7 reserved bytes; the reserved length sets the record stride).
 */
class Cameras {

	/**
	 * 4 + 64 × 32 = 2052 bytes.
	 */
	static final int Cameras_Size = 4 + 64 * 32;

	static class Camera {
		byte nId;
		char[] strTitle = new char[9];
		byte nSize;
		byte nGroupId;
		byte nStandard;
		byte nQuality;
		byte nPreIPS;
		byte nNormalIPS;
		byte nAlarmIPS;
		byte nAudioCh;
		short nPtzId;
		byte nCallDispEvent0;
		byte nCallDispDwell0;
		byte nCallDispEvent1;
		byte nCallDispDwell1;
		boolean bInstalled;
		boolean bCovered;
		boolean bMotionAct;
		boolean bVLossAct;
		boolean bResolved;
		boolean bHD;
		byte nHDSize;
		/**
		 * 25 bytes of fields plus these 7 make the 32-byte stride.
		 */
		byte[] reserved = new byte[7];
	}

	/**
	 * These four one-byte fields are the 4 header bytes.
	 */
	byte byBestRes;
	boolean bWatermark;
	byte byCompression;
	byte reserved;
	Camera[] chs;

	Cameras() {
		chs = new Camera[64];
		for (int i = 0; i < chs.length; i++)
			chs[i] = new Camera();
	}
}
