/*
 * Static helpers shared by every screen. AppInit must run first in each screen's onCreate: it
 * stores the application context and sets the layout sizes from the display, and getResString and
 * alarm registration rely on that context. The push-alarm path reads and writes
 * AlarmNotifyReceiveQueue's static state. It takes a pending alarm from NotificationService, asks
 * the user in a dialog, and calls a screen method by reflection. The device helpers turn
 * DeviceData into MapCtrl attributes, connect devices while holding autoConnect_lock, and register
 * alarm push on a worker thread. For a device known only by QR code, the address and port come
 * from its P2P client.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helpers every screen shares: screen and button sizes, resource strings, the push-alarm dialog,
 * auto-connect, alarm-notify registration and the address/port to use for a device.
 */
public class ActivityCommonAction {

	/** Screen size in pixels measured in portrait: DM_WIDTH is the short side, DM_HEIGHT the long one. */
	public static int DM_WIDTH;
	public static int DM_HEIGHT;

	/**
	 * Layout sizes in pixels, all derived by AppInit from DM_WIDTH and DM_HEIGHT; they stay 0
	 * until AppInit has run.
	 */
	public static int icon_size;
	public static int back_Btn_width_size;
	public static int back_Btn_height_size;
	public static int DeviceList_Title_Btn_width;
	public static int DeviceList_Title_Btn_height;
	public static int DeviceList_Table_height;
	public static int DeviceList_icon_size;
	public static int DeviceList_state_icon_width_size;
	public static int DeviceList_state_icon_height_size;
	public static int DeviceList_Delete_icon_width_size;
	public static int DeviceList_Delete_icon_height_size;
	public static int EditDevice_Cancel_reboot_Btn_width_size;
	public static int EditDevice_Cancel_reboot_Btn_height_size;
	public static int EditDevice_ok_Btn_size;

	/** Set by DeviceView before it starts a sub-screen, so the sub-screen can send it back to the list. */
	public static DeviceView m_deviceView = null;

	/** Held while auto-connect runs; DeviceList holds it while an import rewrites the database. */
	public static final Lock autoConnect_lock = new ReentrantLock();

	/**
	 * The application context rather than an activity, so it lasts longer than any one screen;
	 * getResString fills it when no screen has run AppInit.
	 */
	private static Context m_context = null;
	/**
	 * Only the most recent dialog is kept; each new dialog that showAlarmNotifyMsg opens replaces
	 * the reference.
	 */
	private static AlertDialog m_pushAlarmDialog = null;

	/**
	 * Called first in every screen's onCreate: keeps the application context and works out the
	 * screen and button sizes.
	 */
	public static void AppInit(Activity act) {
		m_context = act.getApplicationContext();
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Taking min and max gives the same sizes whichever way the phone is held; a 1080×1920
		// display held in landscape still gives DM_WIDTH 1080 and DM_HEIGHT 1920.
		DM_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
		DM_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);

		// Tool bars hold 8 icons across the short side; the device-list title bar 6 buttons and a title.
		icon_size = DM_WIDTH / 8;
		// With DM_WIDTH 1080 the back button is 135 wide and 90 high, since integer division gives
		// 135 * 2 / 3 = 90.
		back_Btn_width_size = DM_WIDTH / 8;
		back_Btn_height_size = back_Btn_width_size * 2 / 3;
		DeviceList_Title_Btn_width = DM_WIDTH / 7;
		DeviceList_Title_Btn_height = DeviceList_Title_Btn_width * 2 / 3;
		// Rows are a tenth of the long side: DM_HEIGHT 1920 gives 192-pixel rows, 128-pixel device
		// icons and 96-pixel state icons.
		DeviceList_Table_height = DM_HEIGHT / 10;
		DeviceList_icon_size = DeviceList_Table_height * 2 / 3;
		DeviceList_state_icon_width_size = DeviceList_Table_height / 2;
		DeviceList_state_icon_height_size = DeviceList_Table_height / 2;
		DeviceList_Delete_icon_width_size = DM_WIDTH / 5;
		DeviceList_Delete_icon_height_size = DeviceList_Table_height * 2 / 3;
		// DM_WIDTH 1080 gives 216×108 Cancel and Reboot buttons and 108 for the OK size.
		EditDevice_Cancel_reboot_Btn_width_size = DM_WIDTH / 5;
		EditDevice_Cancel_reboot_Btn_height_size = EditDevice_Cancel_reboot_Btn_width_size / 2;
		EditDevice_ok_Btn_size = EditDevice_Cancel_reboot_Btn_width_size / 2;
	}

	/**
	 * Also works in a process that GCM started without any screen: the application is then taken
	 * from the running ActivityThread.
	 */
	public static String getResString(int resId) {
		// The fallback uses reflection to call ActivityThread.currentApplication. If that throws,
		// only a log line is written and m_context keeps its null.
		if (m_context == null) {
			try {
				m_context = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				Log.e("ActivityCommonAction", "no application context: " + e);
			}
		}
		return m_context.getString(resId);
	}

	/**
	 * Polled every second on the UI thread by each screen. With a pending alarm and no dialog up,
	 * shows the push-alarm dialog; OK marks the alarm CHECKED and calls the public no-arg method
	 * methodName of act. While an alarm stays CHECKED, the screen in front gets its method called,
	 * so secondary screens close and DeviceList/DeviceView go on to play the alarm.
	 * The mode (always 3, UNREGISTER) changes nothing here.
	 */
	public static void showAlarmNotifyMsg(final Activity act, int mode, final String methodName) {
		// A screen without window focus does nothing on this poll. Once the dialog below is up it
		// holds the focus, so the screen under it stops reacting until the dialog closes.
		if (!act.hasWindowFocus())
			return;
		if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED) {
			invokeMethod(act, methodName);
			return;
		}
		// CHECKING, CAN_PLAY and PROCESSING all mean an alarm is already being handled, so no new
		// one is fetched.
		if (AlarmNotifyReceiveQueue.m_check_state != AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK)
			return;
		AlarmNotifyInfo alarm = NotificationService.getAlarmNotify();
		if (alarm == null)
			return;
		// The state becomes CHECKING before the dialog is built, so the next one-second poll
		// cannot open a second dialog.
		AlarmNotifyReceiveQueue.m_current_alarm_notify = alarm;
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING;

		final NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(getResString(getNotificationResID(alarm.m_flag, alarm.m_type, false)));
		// The channel is shown 1-based, so m_alarm_ch 0 appears as 1. The arguments follow the
		// resource's placeholders: device name, channel, then year through second.
		builder.setMessage(String.format(getResString(R.string.STR_ALARM_NOTIFY_MSG), alarm.m_device_name,
				alarm.m_alarm_ch + 1, alarm.m_year, alarm.m_month, alarm.m_day,
				alarm.m_hour, alarm.m_minute, alarm.m_second));
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The state becomes CHECKED before the call, so the invoked method already sees
				// the alarm as accepted.
				AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED;
				invokeMethod(act, methodName);
			}
		});
		builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel and dismissing by Back take the same path. This method leaves
				// m_check_state as it was; the notification is cancelled through
				// NotificationService.
				NotificationService.cancelAlarmNotify(nm);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NotificationService.cancelAlarmNotify(nm);
			}
		});
		m_pushAlarmDialog = builder.create();
		m_pushAlarmDialog.show();
	}

	private static void invokeMethod(Activity act, String methodName) {
		try {
			// getMethod finds only public methods, inherited ones included, and only with no
			// parameters. A missing or throwing method is logged and never rethrown.
			act.getClass().getMethod(methodName).invoke(act);
		} catch (Exception e) {
			Log.e("ActivityCommonAction", "invoke " + methodName + ": " + e);
		}
	}

	/** The push-alarm dialog last shown, or null. */
	public static AlertDialog getPushAlarmDialog() {
		return m_pushAlarmDialog;
	}

	/**
	 * Title of an alarm notification by its event type (the event-log codes 2 alarm, 4 motion,
	 * 8 video loss, 16 fire, 32 smoke). flag and the boolean change nothing.
	 */
	public static int getNotificationResID(int flag, int type, boolean isNotification) {
		// Only type is used. For example, 16 gives TYPE_FIRE, and a value not listed, such as 6,
		// falls back to STR_PUSH_ALARM.
		switch (type) {
		case 2:
			return R.string.TYPE_ALARM;
		case 4:
			return R.string.TYPE_MOTION;
		case 8:
			return R.string.TYPE_LOSS;
		case 16:
			return R.string.TYPE_FIRE;
		case 32:
			return R.string.TYPE_SMOKE;
		default:
			return R.string.STR_PUSH_ALARM;
		}
	}

	/** flags2 of MapCtrl.SetDeviceAttr: 1 auto connect, 2 CMS server, 4 DVR/CMS server, 8 extra stream, 0x10 RTSP. */
	private static short getDeviceFlags(DeviceData dev, boolean autoConnect) {
		// Worked example: an auto-connect "DVR/CMS Server" on the Extra stream with RTSP off gives
		// 1 | 4 | 8 = 13.
		short flags2 = 0;
		if (autoConnect)
			flags2 |= 1;
		if ("CMS Server".equals(dev.m_dev_type))
			flags2 |= 2;
		if ("DVR/CMS Server".equals(dev.m_dev_type))
			flags2 |= 4;
		// Any stream value other than exactly "Record", null included, sets the extra-stream bit.
		if (!"Record".equals(dev.m_video_stream))
			flags2 |= 8;
		if (dev.m_rtsp)
			flags2 |= 0x10;
		return flags2;
	}

	private static void setDeviceAttr(DeviceData dev, boolean autoConnect) {
		// In this class setDeviceAttr always runs before ConnectToDevice, because the connection
		// is made by device name alone.
		MapCtrl.SetDeviceAttr(dev.m_dev_name, dev.m_ip_addr, dev.m_ctrl_port, dev.m_data_port,
				dev.m_username, dev.m_password, (short) 0, getDeviceFlags(dev, autoConnect), dev.m_qrcode_string);
	}

	/**
	 * Connects every listed device marked auto-connect (IP cameras have no control connection).
	 * Stops early once the list sets stopRetryFlag.
	 */
	public static void autoConnect(DeviceList list) {
		// The lock is taken before the database is opened and released after it is closed, so an
		// import in DeviceList cannot rewrite rows during the loop.
		autoConnect_lock.lock();
		DataBase db = new DataBase(list);
		int count = db.GetDevicesCount();
		// Positions 1 to count - 1 are read. stopRetryFlag is checked only between devices, so a
		// connect call already made runs to its end.
		for (int i = 1; i < count && !list.stopRetryFlag; i++) {
			DeviceData dev = db.getDeviceData(i);
			if (!dev.m_auto_connnect || "IPCAM".equals(dev.m_dev_type))
				continue;
			setDeviceAttr(dev, true);
			MapCtrl.ConnectToDevice(dev.m_dev_name, true, false);
		}
		db.close();
		autoConnect_lock.unlock();
	}

	/** Disconnects and forgets every listed device, before an import rewrites the list. */
	public static void disconnectConnectedDevice(DeviceList list) {
		// No lock is taken here. Unlike autoConnect, every device in the same range is
		// disconnected, whatever its type or auto-connect flag.
		DataBase db = new DataBase(list);
		int count = db.GetDevicesCount();
		for (int i = 1; i < count; i++) {
			MapCtrl.DisconnectDevice(db.getDeviceData(i).m_dev_name);
		}
		db.close();
	}

	/**
	 * Registers (true) or unregisters (false) this phone for the device's push alarms, on a worker
	 * thread. A device not connected is connected for the request and disconnected after it.
	 * Nothing is sent for CMS servers, IP cameras, or while this phone has no GCM registration id.
	 */
	public static void ConnectToRegisterAlarmNotify(final boolean register, final DeviceData dev) {
		// These checks run on the caller's thread, so no thread is started for a request that
		// would be skipped.
		if ("CMS Server".equals(dev.m_dev_type) || "IPCAM".equals(dev.m_dev_type) || !getDeviceSupportGCM())
			return;
		new Thread() {
			@Override
			public void run() {
				// Only bit 0 of IsDeviceConnected counts as connected; the other bits are ignored.
				boolean connected = (MapCtrl.IsDeviceConnected(dev.m_dev_name) & 1) != 0;
				if (!connected) {
					setDeviceAttr(dev, false);
					MapCtrl.ConnectToDevice(dev.m_dev_name, true, true);
					// The wait for the login acknowledgement lasts up to 100 × 100 ms = 10 s. The
					// request is sent after the wait even if no acknowledgement came.
					for (int i = 0; i < 100 && !MapCtrl.IsDeviceLoginAck(dev.m_dev_name); i++) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				Reg_AlarmNotify_Param param = createReg_AlarmNotify_Param(m_context, null);
				param.dvr_name = dev.m_dev_name;
				param.dvr_url = getDVRIPaddress(dev);
				// A port above 32767 becomes negative in the short but keeps its 16 bits; 40000
				// becomes -25536.
				param.control_port = (short) getDVRCtrlPort(dev);
				boolean ok = MapCtrl.RegisterAlarmNotify(register, dev.m_dev_name, param);
				Log.i("ActivityCommonAction", "RegisterAlarmNotify " + register + " " + dev.m_dev_name + " = " + ok);
				// Only a connection opened by this thread is closed, so a device that was already
				// connected stays connected.
				if (!connected)
					MapCtrl.DisconnectDevice(dev.m_dev_name);
			}
		}.start();
	}

	/**
	 * Creates the parameter when param is null and fills what the callers leave: app name,
	 * version, mobile id and the GCM token. A later GCM registration updates the token.
	 */
	public static Reg_AlarmNotify_Param createReg_AlarmNotify_Param(Context ctx, Reg_AlarmNotify_Param param) {
		if (param == null)
			param = new Reg_AlarmNotify_Param();
		param.app_name = ctx.getString(R.string.app_name);
		param.version = 1;
		param.token = GCMIntentService.GCM_REGISTRATION_ID;
		// token_length counts bytes in the platform's default charset, not characters.
		param.token_length = (short) param.token.getBytes().length;
		// The mobile id is the token's hashCode, so the same token always gives the same id.
		param.m_mobile_id = param.token.hashCode();
		param.is_first_send = true;
		GCMIntentService.m_reg_param = param;
		return param;
	}

	/** True once GCM has given this phone a registration id, i.e. alarms can be pushed to it. */
	public static boolean getDeviceSupportGCM() {
		return !GCMIntentService.GCM_REGISTRATION_ID.equals("");
	}

	/** The device address, or for a device known only by QR code the address P2P found. */
	public static String getDVRIPaddress(DeviceData dev) {
		StunClientP2P client = getP2PClient(dev);
		return client != null ? client.getDVRIPaddress() : dev.m_ip_addr;
	}

	/** The control port, or for a device known only by QR code the port P2P found. */
	public static int getDVRCtrlPort(DeviceData dev) {
		StunClientP2P client = getP2PClient(dev);
		return client != null ? client.getDVRPort(true) : dev.m_ctrl_port;
	}

	private static StunClientP2P getP2PClient(DeviceData dev) {
		// P2P is used only when the address is empty and a QR code is stored. A null address
		// counts as not empty here and gives null.
		if (!"".equals(dev.m_ip_addr) || dev.m_qrcode_string == null || dev.m_qrcode_string.equals(""))
			return null;
		return StunClientP2PList.getStunClientP2PbyDVRName(dev.m_dev_name);
	}

	/**
	 * Starts the P2P query of a QR-code device and waits up to 30 s for its result (the query is
	 * started with a timeout of 300). True when the device's address and port were found.
	 */
	public static boolean P2PQueryStartAndWaitQueryResult(String dev_name, String dev_type, String qr_code, boolean isCtrlPort) {
		// The client is looked up by name right after it is created. Its in-progress flag is set
		// before P2PQueryStart, so the wait loop treats the query as running from the start.
		StunClientP2PList.createStunClient(dev_name, qr_code, isCtrlPort);
		StunClientP2P client = StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
		client.setIsCtrlQueryProgress(true);
		if (!MapCtrl.P2PQueryStart(dev_name, qr_code, isCtrlPort)) {
			// When the query fails to start, the flag is cleared here so the client does not stay
			// marked in progress.
			client.setIsCtrlQueryProgress(false);
			return false;
		}
		// 300 waits of 100 ms make the 30 s. The loop ends early as soon as the client's
		// in-progress flag is cleared.
		for (int i = 0; i < 300 && client.getIsCtrlQueryProgress(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// A result of 0 means found. After a timeout, whatever result the client holds at that
		// moment is read.
		return client.getQueryResult(isCtrlPort) == 0;
	}

	/** This phone's first IPv4 address that is not loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and their addresses are walked in enumeration order and the first match
			// is returned, so with several networks up, that order decides the answer. Any
			// exception is logged and gives null.
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			Log.e("ActivityCommonAction", "getLocalIpAddress: " + e);
		}
		return null;
	}
}
