/*
 * Static state shared by ActivityCommonAction's one-second poll, its dialog and the playback
 * screens, holding one alarm at a time.
 */
package bellevio.com.atecsubsystem;

/**
 * The push alarm being handled and how far: NOT_CHECK, CHECKING (asked the user), CHECKED
 * (accepted), CAN_PLAY, PROCESSING (its playback runs), then NOT_CHECK again.
 */
class AlarmNotifyReceiveQueue {

	enum ALARM_NOTIFY_STATE {
		NOT_CHECK,
		CHECKING,
		CHECKED,
		CAN_PLAY,
		PROCESSING
	}

	/**
	 * showAlarmNotifyMsg fetches a new alarm only while the state is NOT_CHECK.
	 */
	static ALARM_NOTIFY_STATE m_check_state = ALARM_NOTIFY_STATE.NOT_CHECK;
	static AlarmNotifyInfo m_current_alarm_notify;
}
