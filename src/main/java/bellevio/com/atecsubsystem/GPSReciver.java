/*
 * Keeps at most one GPSThread. Init stops the previous one before starting a new one, Close asks
 * it to stop, and Wakeup signals it only while it waits.
 */
package bellevio.com.atecsubsystem;

class GPSReciver 
{		
	private static GPSThread m_receiver = null;
		
	public static void Init(DeviceView view) 
	{
		GPSThread_Close();
		m_receiver = new GPSThread(view);
		m_receiver.start();
	}
	
	public static void GPSThread_Close()
	{
		if(m_receiver != null)
			m_receiver.free();
		
		m_receiver = null;
	}
	
	public static void GPSThread_Wakeup()
	{
		if(m_receiver != null && m_receiver.getState()==Thread.State.WAITING)
			m_receiver.Notify_Wakeup();
	}
}
