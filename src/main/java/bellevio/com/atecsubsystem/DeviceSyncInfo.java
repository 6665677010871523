package bellevio.com.atecsubsystem;

/**<pre>
 * Doubly linked list for DeviceSync.
 * <bt>Use to handle each device information.</pre> */
/** @hide */
class DeviceSyncInfo {
	String m_dev_name;
	float m_last_time;
	float m_offset;
	boolean m_isClose;
	Video_Queue_Tag vdo_queue;
	/**
	 * Links start null; a node is detached until a list sets prev and next.
	 */
	DeviceSyncInfo prev;
	DeviceSyncInfo next;

	public DeviceSyncInfo(String dev_name, float last_time, float offset) {
		m_dev_name = dev_name;
		m_last_time = last_time;
		m_offset = offset;
		m_isClose = false;
		vdo_queue = null;
		prev = null;
		next = null;
	}
}
