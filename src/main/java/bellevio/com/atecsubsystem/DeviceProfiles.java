package bellevio.com.atecsubsystem;

import java.util.ArrayList;

/**<pre>
 * DeviceProfiles
 * <bt>Store streams resolution.</pre> */
/** @hide */
class DeviceProfiles {
	String m_device_name = "";
	/**
	 * The lists start null; profileSize is a separate count, not taken from their sizes.
	 */
	ArrayList<String> m_urls = null;
	ArrayList<Integer> m_width = null;
	ArrayList<Integer> m_height = null;
    int profileSize = 0;
}
