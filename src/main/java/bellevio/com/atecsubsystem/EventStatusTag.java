package bellevio.com.atecsubsystem;

/**<pre>
 * EventStatusTag
 * <bt>Store status of DVR.</pre> */
/** @hide */
class EventStatusTag {

	/**
	 * Five signed 16-bit fields; bit 15 set reads negative, so test bits with masks.
	 */
	short wAI;
	short wAO;
	short wHDDStatus;
	short wMotion;
	short wVLoss;
}
