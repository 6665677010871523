package bellevio.com.atecsubsystem;

class _LOG_LIST_DATA_TS_ {
	int time;		// timestamp
	short ch;		// <-- byChannel
	byte event_type;
	byte source_id;

	byte hdd_id;		// hdd_id
	/**
	 * Channel bits are split by range: chs32_hi holds 17-32 and chs_hi holds 33-48.
	 */
	short chs_hi;    	// 33~48ch chs_hi:16
	int chs32_hi;   	//17~ 32ch
	byte checksum;
}
