/*
 * Holds the actions of all 64 alarms, each AlarmAct built in the constructor so every slot can be
 * filled without a null check.
 */
package bellevio.com.atecsubsystem;

/**
 * Share-memory block 2, the actions of 64 alarms, 9 bytes each on the wire: duration (2), a flag
 * byte, alarm out, focus channel, preset, pre-record (2) and post-record (2).
 */
class AlarmActs {

	/**
	 * 64 alarms × 9 bytes = 576 bytes.
	 */
	static final int AlarmActs_Size = 64 * 9;

	static class AlarmAct {
		short nDuration;
		boolean bLog;
		boolean bBuzzer;
		boolean bMail;
		boolean bFtpOut;
		boolean bSMS;
		boolean bScrnMsg;
		byte bResolved;
		byte nAlarmOut;
		byte nFocusCh;
		byte nGoToPreset;
		short nPreRecord;
		short nPostRecord;
	}

	AlarmAct[] data;

	AlarmActs() {
		data = new AlarmAct[64];
		for (int i = 0; i < data.length; i++)
			data[i] = new AlarmAct();
	}
}
