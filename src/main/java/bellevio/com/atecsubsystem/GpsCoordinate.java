/*
 * Plain holder for one GPS position with its channel and device fields.
 */
package bellevio.com.atecsubsystem;

//GPS Coordinate
class GpsCoordinate {
	double m_latitude;
	double m_longitude;
	int m_ch;
	int m_pos;
	String m_dev_name;
	double m_speedx10;
};
