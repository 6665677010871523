/*
 * A plain record of one slot in a group layout: which device and camera it holds, at which
 * position and page, and whether it plays over RTSP.
 */
package bellevio.com.atecsubsystem;

/**
 * One layout slot of a multiple-device group (MultipleDeviceGroup_DataBase_0).
 */
class MultipleDeviceGroupData {
	int m_group_id;
	int m_number_of_split_windows;
	int m_page_number_of_split_windows;
	String m_dev_name;
	int m_camera_id;
	int m_position_index;
	String m_cms_server_name;
	String m_dev_type;
	boolean m_rtsp;
}
