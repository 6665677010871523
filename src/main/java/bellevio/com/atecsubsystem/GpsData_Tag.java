/*
 * Wraps a fixed 100-byte buffer that the constructor fills with zeros.
 */
package bellevio.com.atecsubsystem;

class GpsData_Tag {
	byte data[] = new byte[100];
	GpsData_Tag () {
		for (int i = 0; i < 100; i++ ) {
			data[i] = 0;
		}
	}
}
