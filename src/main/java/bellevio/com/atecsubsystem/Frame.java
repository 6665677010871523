/*
 * Holds one received frame's bytes with its channel, names, encoding and timing fields. One
 * constructor allocates a new buffer of the given length; the other keeps the caller's array
 * itself, so both sides share later writes.
 */
package bellevio.com.atecsubsystem;

class Frame 
{
	byte []m_ch_buffer;
	int m_nowTime;
	int m_bytesRead = 0;
	int m_ch = -1;
	String m_camName = "";
	byte m_byEncSize = -1;
	
	byte m_byFrameType;
	Message_H.VideoFormat m_videoFormat;
	byte m_byEnc_std = 16;
	
	String m_devName;
	boolean m_is_sdevice;
	int m_magic_no;
	double m_pts = 0;
	float m_vsync_time = 0;
	
	
	public Frame(int length)
	{				
		m_ch_buffer = new byte[length];	
		m_nowTime = 0;
		
		m_devName = "";
		m_is_sdevice = false;
		m_magic_no = -1;
	}
	
	public Frame(byte []buffer)
	{					
		m_ch_buffer = buffer;
		m_nowTime = 0;
		
		m_devName = "";
		m_is_sdevice = false;
		m_magic_no = -1;
	}	
}
