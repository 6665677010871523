/*
 * Pairs a camera name with a device name for a frame title.
 */
package bellevio.com.atecsubsystem;

class FrameCamTitleInfo
{
	String m_camName;
	String m_devName;
}
