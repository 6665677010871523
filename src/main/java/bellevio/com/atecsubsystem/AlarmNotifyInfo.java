/*
 * Plain record of one push alarm; the date and time fields it inherits feed the alarm dialog.
 */
package bellevio.com.atecsubsystem;

/**
 * A push alarm as received: which device, channel and alarm, and the alarm time, which is also the
 * time its playback is searched from.
 */
class AlarmNotifyInfo extends TimeSearchInfo {

	String m_device_name;
	String m_device_url;
	String m_qr_code;
	int m_ctrl_port;
	int m_flag;
	int m_type;
	/**
	 * 0-based; the alarm dialog shows it plus one.
	 */
	int m_alarm_ch;
	int m_focus_camera_ch;
	int m_pre_record_sec;
	int m_post_playback_sec;
	int m_playback_sec;
	int m_notify_Id;
	long m_receive_time;
}
