/*
 * Sizes for the header classes' ID and tag arrays, plus status bits that combine with OR and are
 * tested with AND.
 */
package bellevio.com.atecsubsystem;

interface FrameData_H 
{
	//For Stream 
	public final static int FRAME_ID_LEN = 8;
	public final static int TAG_TITLE_LEN = 9;	
	public final static String FRAME_ID = "pteeeld";
	
	public final static int BIT_MOTION_ON = 0x01;
	public final static int BIT_VLOSS = 0x02;
	public final static int BIT_ALARM_ON = 0x04;
	
}
