package bellevio.com.atecsubsystem;

/**
 * Share-memory block 2, the actions of 64 alarms, 10 bytes each on the wire: duration (2), a flag
 * byte, alarm out, focus channel, preset, pre-record (2) and post-record (2).
 */
class AlarmActs {

	static final int AlarmActs_Size = 64 * 10;

	ActionData[] data;

	AlarmActs() {
		data = new ActionData[64];
		for (int i = 0; i < data.length; i++)
			data[i] = new ActionData();
	}
}
