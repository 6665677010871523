/*
 * Static queue of up to 20 GPS fixes; GPSThread takes from it and clears it when stopping.
 */
package bellevio.com.atecsubsystem;

import java.util.concurrent.ArrayBlockingQueue;

public class GPSReceiveQueue 
{
	static final int MAX_GPS_QUEUE_SIZE = 20;
	
	static ArrayBlockingQueue<GpsCoordinate> m_gpsQueue = new ArrayBlockingQueue<GpsCoordinate>(MAX_GPS_QUEUE_SIZE);
}
