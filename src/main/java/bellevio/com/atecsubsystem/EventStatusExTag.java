package bellevio.com.atecsubsystem;

/**<pre>
 * EventStatusExTag
 * <bt>Store event information we receive.</pre> */
/** @hide */
class EventStatusExTag {
	/**
	 * Field order differs from EventStatusTag, so copy fields by name, not position.
	 */
	short wAI;
	short wMotion;
	short wVLoss;
	short wHDDStatus;
	short wAO;
	
	short wAIHi;
	short wMotionHi;
	short wVLossHi;
	short wAOHi;
}
