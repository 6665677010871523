package bellevio.com.atecsubsystem;

/**<pre>
 * EventStatusTag2
 * <bt>Store status of DVR.</pre> */
/** @hide */
class EventStatusTag2 {
	short version;
	short wAI;
	short wAO;
	short wHDDStatus;
	short wMotion;
	short wVLoss;	

	short wAIHi;
	short wAOHi;
	short wMotionHi;
	short wVLossHi;

	int      Capacity;

	/**
	 * Signed bytes: speeds above 127 read negative unless masked with 0xff.
	 */
	byte  TiltSpeedMin;
	byte  TiltSpeedMax;
	byte  PanSpeedMin;
	byte  PanSpeedMax;
	
	short ptzCam;
	byte  is_alarmEx_support; // 0 -- ptzCamHi, alarmEx, vlossEx and motionEx support
							  // 1 -- ptzCamHi, alarmEx, vlossEx and motionEx don't support

	byte  sub_version; // sub version number of data struct. Don't mess up with dvrver.

	short ptzCamHi;

//version 2:
	int dwAIHi2;
	/**
	 * These are 32-bit ints despite the w prefix the 16-bit fields use.
	 */
	int wMotionHi2;
	int wVLossHi2;
    byte ApanSpeedMin;
    byte ApanSpeedMax;

    short wAIEx;
	int ptzCamHi2;
	byte pb_flag; // if rtsp have Play Back. others are play back.
	byte byReserved; // must be zero
	int pb_state;  // current play back backup state. bit0, 1 is play state. 
	/**
	 * One-element arrays allocated with each object; index 0 is the only slot.
	 */
	int[] dwReserved1 = new int[1]; // for ai 31 to 24
	int[] dwReserved2 = new int[1];

}
