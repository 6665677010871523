/*
 * Drives the app's push-alarm path under Robolectric against a DvrStandIn on loopback, with the
 * GCM classes under stubs delivering registration and messages. message builds a c2dm RECEIVE
 * broadcast, and receive sends it, runs the services the app started and returns the first
 * notification posted. The tests share static app state: the registration id,
 * AlarmNotifyReceiveQueue's check state, NotificationService's queued alarms and MapCtrl.m_state.
 * leave therefore resets that state after each test. open must come first in any test that needs a
 * real control port or dvr.
 */
package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.StartProgram.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import dvr.DvrStandIn;

/** Push alarms: GCM registration reaches the DVR; a GCM message becomes a notification; opening it plays the alarm back. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
	static final String ALERT = "Stand-in DVR, CH 2 alarm at 07:08:30, 2024/05/06.";
	private final Application app = RuntimeEnvironment.getApplication();
	private DvrStandIn dvr;
	private DeviceView view;

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr != null) dvr.stop();
		GCMIntentService.GCM_REGISTRATION_ID = "";
		// The empty loop below takes queued alarms off until none is left, so a later test's
		// getAlarmNotify sees only the alarm it pushed itself.
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
		while (NotificationService.getAlarmNotify() != null);
	}

	@Test
	public void registrationReachesEachDvr() throws Exception {
		open();
		DeviceList list = StartProgram.startToDeviceList();
		runServices();	// NotificationService asks GCM; the answer reaches GCMIntentService
		until("registered", () -> dvr.pushRegistered && MapCtrl.IsDeviceConnected("Stand-in DVR") == 0);
		assertEquals(GCMIntentService.GCM_REGISTRATION_ID, dvr.pushToken);
		view = StartProgram.tapDevice(list, 1);
		StartProgram.waitForVideo(0);
		until("notify status read", () -> MapCtrl.GetAlarmNotifyStatus("Stand-in DVR") > 0);	// DeviceView asks the DVR
		view.findViewById(R.id.alarmIO_Btn).performClick();
		AlarmIO io = Robolectric.buildActivity(AlarmIO.class, StartProgram.waitForNext(view)).setup().get();
		assertTrue(((ToggleButton) io.findViewById(R.id.notification_toggle)).isChecked());
		io.finish();
	}

	@Test
	public void messageBecomesNotificationAndQueuedAlarm() throws Exception {
		StartProgram.startToDeviceList();
		Notification n = receive(message("4"));
		assertEquals("Motion", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ALERT, n.extras.getString(Notification.EXTRA_TEXT));
		// API 26+ shows only notifications of a channel; targeting 31+ a PendingIntent must say whether it is mutable
		assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()) != null
				&& (shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
		AlarmNotifyInfo a = NotificationService.getAlarmNotify();
		assertEquals("Stand-in DVR", a.m_device_name);
		// CH 2 in ALERT becomes m_alarm_ch 1 and bit 1 (value 2) of m_ch_bits[0]. FocusCh 1,
		// PreRecordTime 3 and PostRecordTime 1 come from the extras, and the time and date fields
		// from the alert text.
		assertArrayEquals(new int[] {1, 1, 7, 8, 30, 2024, 5, 6, 3, 1, 2}, new int[] {a.m_alarm_ch, a.m_focus_camera_ch, a.m_hour,
				a.m_minute, a.m_second, a.m_year, a.m_month, a.m_day, a.m_pre_record_sec, a.m_post_playback_sec, a.m_ch_bits[0]});

		Intent bad = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", ALERT);	// no other fields
		assertEquals("Push Alarm", receive(bad).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stand-in DVR", NotificationService.getAlarmNotify().m_device_name);
	}

	@Test
	public void notificationStartsAppAndPlaysAlarm() throws Exception {
		open();
		ReflectionHelpers.setStaticField(MapCtrl.class, "m_state", -1);	// the app is not running
		Notification n = receive(message("2"));
		AlarmNotifyInfo a = NotificationService.getAlarmNotify();
		a.m_receive_time -= 3600000;	// tapped an hour after it came: only the pre-record time is played before the alarm
		// getAlarmNotify took the alarm off the queue, so it is put back with the earlier receive
		// time for the app to find after the tap.
		NotificationService.putAlarmNotify(a);
		n.contentIntent.send();
		assertEquals(EnterView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		DeviceList list = StartProgram.startToDeviceList();
		view = focus(Robolectric.buildActivity(DeviceView.class, StartProgram.waitForNext(list)).setup().get());
		until("alarm playback", () -> !dvr.pbOpens.isEmpty());
		long alarm = LocalDateTime.of(2024, 5, 6, 7, 8, 30).atZone(DvrStandIn.ZONE).toEpochSecond();
		assertArrayEquals(new int[] {15, (int) alarm - 3, 2}, dvr.pbOpens.get(0));	// by time, channel 2 only
		until("played and stopped", () -> dvr.pbState == -1 && !DeviceView.isPlayBack
				&& AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK);
	}

	@Test
	public void notificationWhileRunningAndDialogOpenDevice() throws Exception {
		open();
		DeviceList list = focus(StartProgram.startToDeviceList());
		ReflectionHelpers.setStaticField(MapCtrl.class, "m_state", 1);	// the app is running
		Notification n = receive(message("2"));
		n.contentIntent.send();
		Intent empty = shadowOf(app).getNextStartedActivity();
		assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(EmptyActivity.class, empty).setup().get().isFinishing());
		until("alarm dialog", () -> ActivityCommonAction.getPushAlarmDialog() != null && ActivityCommonAction.getPushAlarmDialog().isShowing());
		ActivityCommonAction.getPushAlarmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ShadowViewRootImpl) Shadow.extract(list.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);
		view = focus(Robolectric.buildActivity(DeviceView.class, StartProgram.waitForNext(list)).setup().get());
		until("alarm playback", () -> !dvr.pbOpens.isEmpty() && dvr.pbOpens.get(0)[2] == 2);
	}

	private void open() throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		StartProgram.addDevice(dvr, "1234");
	}

	/** The screen gets the window focus, so its alarm polling acts. */
	private static <T extends Activity> T focus(T a) {
		((ShadowViewRootImpl) Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		return a;
	}

	/** A pushed alarm for the stand-in's channel 2 (focus channel 1) of the given event type, as the DVR sends it through GCM. */
	private Intent message(String type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", ALERT).putExtra("DVRURL", "127.0.0.1")
				.putExtra("CtrlPort", "" + (dvr == null ? 67 : dvr.ctrlPort())).putExtra("FocusCh", "1").putExtra("Flag", "0")
				.putExtra("Type", type).putExtra("PreRecordTime", "3").putExtra("PostRecordTime", "1");
	}

	/** Delivers the message as the GCM service does and returns the notification it posts. */
	private Notification receive(Intent msg) throws Exception {
		// The list is emptied first so that get(0) below is this message's notification. The
		// package and category address the broadcast to the app, as the registrar stub does for
		// registration.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		app.sendBroadcast(msg.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		runServices();
		until("notification", () -> shadowOf(nm).size() > 0);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Runs the services the app started (Robolectric only records startService). */
	@SuppressWarnings("unchecked")
	private void runServices() throws Exception {
		// Idling first lets queued startService calls be recorded. The loop then runs each
		// recorded service and idles again, because running one service can lead to another being
		// started, as NotificationService's GCM request ends in GCMIntentService.
		ShadowLooper.idleMainLooper();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper())
			Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
	}
}
