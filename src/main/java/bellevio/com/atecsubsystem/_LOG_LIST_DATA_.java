/*
 * Plain field record with no behavior.
 */
package bellevio.com.atecsubsystem;

class _LOG_LIST_DATA_ {
	int time;		// timestamp
	short ch;		// <-- byChannel
	byte event_type;
	byte source_id;

	byte reserved;
	byte hdd_id;		// hdd_id
	int node_id;
	/**
	 * Signed byte, so values above 127 read back negative.
	 */
	byte prealarm_time; // 0 ---> 255 초
	boolean with_log;
}
