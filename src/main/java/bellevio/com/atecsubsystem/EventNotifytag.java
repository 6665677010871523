package bellevio.com.atecsubsystem;

/**<pre>
 * EventNotifytag
 * <bt>Store event information we receive.</pre> */
/** @hide */
class EventNotifytag {
	short alarm_value;
	/**
	 * Signed shorts: bit 15 set makes a value negative, so test bits with a mask.
	 */
	short alarm_changed_mask;
	short motion_value;
	short motion_changed_mask;
	short vloss_value;
	short vloss_changed_mask;
}
