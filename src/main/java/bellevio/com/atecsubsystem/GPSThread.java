/*
 * Consumer thread that takes GPS fixes from GPSReceiveQueue and posts each one to the view's
 * gpsTextHandler as message 3, with the channel in arg1. run holds the thread's monitor and waits
 * while the queue is empty. Notify_Wakeup and free wake it, and on stop the remaining queue is
 * cleared.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

class GPSThread extends Thread
{
	private DeviceView m_view;
	volatile boolean m_stopRequested ;

	public GPSThread( DeviceView view) 
	{
		//initialize the variables;
		m_view = view;
	}
	
	public void free() 
	{
		m_stopRequested = true; 
		if( this.getState() == State.WAITING)
			Notify_Wakeup();
	}	
	
	public void Refresh(GpsCoordinate gps) 
	{
		// 3: refresh GPS text message of DeviceView
		m_view.gpsTextHandler.sendMessage(m_view.gpsTextHandler.obtainMessage(3, gps.m_ch,0,gps));
	}

	public synchronized void run() {	
		
		Log.i("GPSReciver", "=== GPSReciver run ===");		
		
		while(!m_stopRequested) {				
			try {	
				// A fix added while the thread waits is picked up only after Notify_Wakeup;
				// waiting releases the monitor so that synchronized call can enter.
				if(GPSReceiveQueue.m_gpsQueue.size() == 0)
					wait(); 
				else
				{
					GpsCoordinate gps = GPSReceiveQueue.m_gpsQueue.take(); 
					Refresh(gps);
				}
			} catch(InterruptedException ex) {
				Log.i("GPSReciver", ex.getStackTrace()+" - "+ex.getMessage());
			}
		}
		DropGPS();
		Log.i("GPSReciver", "=== GPSReciver Stop ===");
	}

	private void DropGPS()
	{
		while(GPSReceiveQueue.m_gpsQueue.size() > 0) {				
			GPSReceiveQueue.m_gpsQueue.clear();
		}
	}
	
	public synchronized void Notify_Wakeup() {
		notify();
	}
}
