/*
 * Hands push alarms from the GCM receiver thread to the activities through a locked static FIFO
 * queue. The chosen alarm moves into the shared current-alarm and check-state fields of
 * AlarmNotifyReceiveQueue. The service is started, not bound, and creating it triggers GCM
 * registration. At launch, startAppFromAlarmNotify drains one queued alarm; later,
 * cancelAlarmNotify removes the status-bar entry and resets the check state.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gcm.GCMRegistrar;

import java.util.LinkedList;

/**
 * Runs while DeviceList is up and holds the push alarms GCMIntentService received until the user
 * answers them. One alarm at a time becomes AlarmNotifyReceiveQueue.m_current_alarm_notify.
 */
public class NotificationService extends Service {
	/**
	 * The queue is static so the GCM thread and the UI share it whether or not a service object
	 * exists. Every access locks the list itself.
	 */
	private static final LinkedList<AlarmNotifyInfo> m_alarm_queue = new LinkedList<AlarmNotifyInfo>();

	/**
	 * Returning null makes the service unbindable, so it can only be started and stopped.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Asks GCM for this phone's registration id once a run; GCMIntentService.onRegistered gets it. */
	@Override
	public void onCreate() {
		if (!ActivityCommonAction.getDeviceSupportGCM())
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
	}

	/** With a new registration id: every listed device is asked to push its alarms to it. */
	static void registerAlarmNotify(Context ctx) {
		// The database stays open for the whole walk and is closed afterwards. Each device's
		// stored record is passed to the registration call with true.
		DataBase db = new DataBase(ctx);
		for (int i = 1; i < db.GetDevicesCount(); i++)
			ActivityCommonAction.ConnectToRegisterAlarmNotify(true, db.getDeviceData(i));
		db.close();
	}

	/** Queues a received alarm; called on the GCM worker thread. */
	public static void putAlarmNotify(AlarmNotifyInfo alarm) {
		synchronized (m_alarm_queue) {
			m_alarm_queue.add(alarm);
		}
	}

	/** Takes the oldest alarm not yet shown, or null. */
	static AlarmNotifyInfo getAlarmNotify() {
		synchronized (m_alarm_queue) {
			// poll returns null on an empty list instead of throwing, so callers must test for
			// null.
			return m_alarm_queue.poll();
		}
	}

	/**
	 * At start-up: when an alarm is waiting, the app was opened from its notification, so the alarm
	 * counts as accepted (CHECKED) and DeviceList goes straight to its device.
	 */
	public static boolean startAppFromAlarmNotify(Activity act) {
		AlarmNotifyInfo alarm = getAlarmNotify();
		if (alarm == null)
			return false;
		// Both shared fields are set before the notification is cancelled, so DeviceList finds the
		// alarm already marked CHECKED.
		AlarmNotifyReceiveQueue.m_current_alarm_notify = alarm;
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED;
		((NotificationManager) act.getSystemService(NOTIFICATION_SERVICE)).cancel(alarm.m_notify_Id);
		return true;
	}

	/** The user dismissed the current alarm: its status-bar notification goes and the state resets. */
	public static void cancelAlarmNotify(NotificationManager nm) {
		// m_current_alarm_notify itself is left in place; only the check state goes back to
		// NOT_CHECK.
		if (AlarmNotifyReceiveQueue.m_current_alarm_notify != null)
			nm.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
	}
}
