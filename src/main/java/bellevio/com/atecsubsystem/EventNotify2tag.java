package bellevio.com.atecsubsystem;

/**<pre>
 * EventNotify2tag
 * <bt>Store event information we receive.</pre> */
/** @hide */
class EventNotify2tag {

	/**
	 * Values and masks come in pairs of equal width: short for 16 bits, int for the _3 sets with
	 * 32, long for 64 HDDs.
	 */
	short alarm_value;					// records what alarm bits have been changed
	short motion_value;					// records what motion bits have been changed
	short vloss_value;					// records what vidoe loss bits have been changed
	
	int alarm_3_value;					// records what alarm bits have been changed
	int motion_3_value;					// records what motion bits have been changed
	int vloss_3_value;					// records what vidoe loss bits have been changed
	
	/**
	 * Java short is signed, so a value with bit 15 set reads negative; test bits with masks, not
	 * comparisons.
	 */
	short year;
	byte mon, day, hour, min, sec;
	
	short alarm_2_value;				// records what alarm bits have been discarded
	short motion_2_value;				// records what motion bits have been discarded
	short vloss_2_value;				// records what video loss bits have been discarded
	
	short alarm_changed_mask;			// 1 bit represents 1 alarm bit
	short motion_changed_mask;			// 1 bit represents 1 motion bit
	short vloss_changed_mask;			// 1 bit represents 1 video loss bit

	int alarm_3_changed_mask;			// 1 bit represents 1 alarm bit
	int motion_3_changed_mask;			// 1 bit represents 1 motion bit
	int vloss_3_changed_mask;			// 1 bit represents 1 video loss bit
	
	short alarm_2_changed_mask;			// 1 bit represents 1 alarm bit
	short motion_2_changed_mask;		// 1 bit represents 1 motion bit
	short vloss_2_changed_mask;			// 1 bit represents 1 video loss bit
	
	byte is_alarmEx_support;		    // 0 -- alarmEx, vlossEx and motionEx support
									    // 1 -- alarmEx, vlossEx and motionEx don't support
	
	short alarmEx_value;				// records what alarmEx bits have been changed
	short alarmEx_change_mask;
	
	int fire_value;						// records what fire bits have been changed
	int smoke_value;					// records what smoke bits have been changed
	int fire_changed_mask;
	int smoke_changed_mask;

	long hdds_failed;					// records what hdd bits have been changed
	long hdds_fail_changed_mask;		// 1 bit represents 1 HDD 

	/**
	 * Always allocated at 64 bytes and zero-filled when the object is created.
	 */
	byte reserved[] = new byte[64];
}
