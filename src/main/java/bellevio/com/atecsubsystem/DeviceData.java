/*
 * Plain record of one device's connection settings (names, address, credentials, ports, camera
 * count and flags) with package-private fields and no methods, so only code in this package reads
 * or fills it.
 */
package bellevio.com.atecsubsystem;

/**<pre>
 * DeviceData
 * <bt>Store device information.</pre> */
/** @hide */
class DeviceData {

		String m_dev_name;
		String m_dev_type;
		String m_server_name;
		String m_video_stream;
		String m_ip_addr;
		String m_username;
		String m_password;
		String m_ipcam_model;
		String m_qrcode_string;
		String m_mirror_64ch_string;
		int m_data_port;
		int m_ctrl_port;
		int m_onvif_port;
		int m_rtsp_port;
		@SuppressWarnings("unused")
		int m_default_view;
		int m_is_default_DVR;
		int m_number_of_cameras;
		boolean m_rtsp;
		boolean m_auto_connnect;

}
