/*
 * Java layout of the system-data record. Counting the DST part as 6 bytes, the fields sum to 66 +
 * 13 + 1 + 20 = 100, which is SysData_Tag_Size.
 */
package bellevio.com.atecsubsystem;

/**
 * Share-memory block 10, system data. On the wire it is 100 bytes: time-sync flag and 65 server
 * bytes, time zone (index, offset hour and minute as 2-byte values, DST flag, 6 DST bytes, date
 * format), language, then 20 bytes of protection key.
 */
class SysData_Tag {

	static final int SysData_Tag_Size = 100;

	static class TSync {
		boolean isEnable;
		byte[] TSP = new byte[65];
	}

	static class TZone {
		byte index;
		short offset_hour;
		short offset_min;
		boolean isDSTEnable;
		DST_Tag dst = new DST_Tag();
		byte dateTimeFormat;
	}

	TSync tsync;
	TZone tzone;
	byte language;
	byte[][] protectionKey;

	SysData_Tag() {
		tsync = new TSync();
		tzone = new TZone();
		// The 4 x 5 array gives the 20 protection-key bytes.
		protectionKey = new byte[4][5];
	}
}
