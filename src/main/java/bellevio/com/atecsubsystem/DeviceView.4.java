package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	public static String dvr_Btn_title = null;
	private int nowSelectCh = 0;
	private int m_group_id;
	private int nowSelectTimeCount;
	private int nowBarMode = 0;
	private int mainChannel, viewTimeCount;
	private int currentSplitViewCount;
	private NotificationManager m_notifyManager;

	static boolean exitView;
	/**
	 * Static, so every instance shares these 75 slot views. initWithNibName rebinds them to the
	 * current layout.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	private Obj_UIImageView camFrame;

	private String m_qr_code, m_dvr_url;
	static boolean isPortrait = true;
	private boolean enableTouch;

	// ptz 按鈕
	private ImageButton ptzCtrl_AutoPan_Btn, ptzCtrl_SEQ_Btn,
			Zoomin_Btn, Zoomout_Btn,
			Focusin_Btn, Focusout_Btn,
			Irisin_Btn, IrisOut_Btn;

	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;
	private LocalPB videoPlayback;

	private int m_frame_screen_width = 0, m_frame_screen_height = 0;

	///////////////////////for support google map/////////////////////////
	private WebView m_webView;
	private GoogleMapObject m_googleMapObj;
	private CustomedSpinner m_gps_name_spinner;
	///////////////////////for support google map/////////////////////////

	private String m_sys_date_format;
	private int splitPageNumber = 0;

	public static Boolean isMultipleDevice = false;

	private int m_last_pb_cmd;

	private ArrayList<String> selectedLocalFilesList;

	private boolean m_isUIActive = true;

	public CurrentDevice[] currentDevices;

	public int m_mode;
	private boolean m_is_zooming;
	private boolean m_is_mlutiPoint_action;

	Handler showAlarmNotifyMsgHandler;
	Handler playAlarmNotifyHandler;
	Handler dvrChangeHandler;

	enum Rtsp_PB
	{
		SbT,
		SbE,
		PushAlarm
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.deviceview);

		getImgChBitmap();
		ActivityCommonAction.AppInit(this);

		init_Controls();
		Set_Funtion_BTN();
		initWithNibName();
		viewDidLoad();

		m_notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		H264Decoder.Init(this);

		m_googleMapObj = new GoogleMapObject(this, m_webView, m_gps_name_spinner);

		Bundle bundle = getIntent().getExtras();
		// Requires extras. Only ActivityFrom 1 loads a device. Any other value leaves the device
		// fields unset.
		int activity_from = bundle.getInt("ActivityFrom");
		isMultipleDevice = bundle.getBoolean("isMultipleDevice");
		boolean isAlarmNotification = bundle.getBoolean("isAlarmNotification");

		switch(activity_from)
		{
		case 1:
			if (isMultipleDevice == true)
			{
				m_group_id = bundle.getInt("nowSelectDevice");
				currentDevices = getDevicesArray(currentDevices);
				recordLastDeviceInfoByPos(0);
				setDeviceInformation(bundle.getInt("nowSelectDevice"), "DVR");
			}
			else
			{
				int index = bundle.getInt("nowSelectDevice");
				DataBase db = new DataBase(this);
				DeviceData thisdData = db.getDeviceData(index);
				// The database is closed before sendInformation, so that call works only on the
				// DeviceData it receives.
				db.close();
				sendInformation(thisdData, isAlarmNotification);
			}
			break;
		default:
			break;
		}

		GPSReciver.Init(this);

		// The starting layout follows the orientation at creation time.
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait==true)
			showPortraitView(true);
		else
			showLandscapeView(true);
		checkStatus();

		m_landscape_ratio = getLandscapeRatio();

		m_gestureDetector = new GestureDetector(this, new GestureListener());
		m_scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		m_mode = 0;
		m_is_zooming = false;
		m_is_mlutiPoint_action = false;

		m_googleMapObj.setupWebView();

		videoPlayback = new LocalPB(this);
		m_last_pb_cmd = 5;

		selectedLocalFilesList = new ArrayList<String>();
	}

	private void initWithNibName()
	{
		mainChannel = 0;
		nowBarMode = 0;
		nowSelectTimeCount = 0;
		viewTimeCount = 0;
		nowSelectCh = -1;
		enableTouch = true;

		selectBarMode(0);
		camFrame = new Obj_UIImageView();
		camFrame.img = (CustomedImageView) findViewById(R.id.camFrame);
		camFrame.img.setVisibility(View.INVISIBLE);

		for (int i = 0; i < objArrayView.length; i++)
		{
			objArrayView[i] = new Obj_UIImageView();
			objArrayView[i].img = (CustomedImageView) findViewById(Picture_Id[i]);
			objArrayView[i].text = (TextView) findViewById(Text_Id[i]);
			objArrayView[i].img.setVisibility(View.INVISIBLE);
			objArrayView[i].text.setVisibility(View.INVISIBLE);
			// Only the first 64 image slots take touch. The last 11 are display only.
			if (i < 64) objArrayView[i].img.setOnTouchListener(this);
		}

		Zoomin_Btn.setOnTouchListener(this);
		Zoomout_Btn.setOnTouchListener(this);
		ptzCtrl_AutoPan_Btn.setOnTouchListener(this);
		ptzCtrl_SEQ_Btn.setOnTouchListener(this);
		Focusout_Btn.setOnTouchListener(this);
		Focusin_Btn.setOnTouchListener(this);
		IrisOut_Btn.setOnTouchListener(this);
		Irisin_Btn.setOnTouchListener(this);

		m_sys_date_format = Settings.System.getString(this.getContentResolver(), Settings.System.DATE_FORMAT);
		// Adds a time part when the system date format has none. A null format stays null.
		if (m_sys_date_format != null && !m_sys_date_format.contains(" HH:mm:ss"))
			m_sys_date_format += " HH:mm:ss";
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean m_reset_event_page;

	private boolean m_rtsp_pushAlarmReconnet;
	private boolean m_is_rtsp;

	public void reflection_checkingNotifyForPlay_Function()
	{
		resetGoogleMapSetting();
		// The alarm is treated as coming from another device when its URL differs and either this
		// view has no QR code or the codes do not match. That case closes every stream and hands
		// the URL to dvrChangeHandler.
		if(!AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url.equals(m_dvr_url) &&
				(m_qr_code.equals("") || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code==null || !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals(m_qr_code))))
		{
			if(isMultipleDevice)
			{
				// Multi-device mode can hold a stream in each of the 75 slots.
				for(int i=0; i<75; ++i)
					closeRtspLiveVideo(currentDevices[i].dev_name);
			}
			else
				closeRtspLiveVideo(dvr_Btn_title);

			m_rtsp_pushAlarmReconnet = true;
			dvrChangeHandler.sendMessage(dvrChangeHandler.obtainMessage(0, 0, 0, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url));
		}
		else
		{
			if(m_is_rtsp)
			{
				closeRtspLiveVideo(dvr_Btn_title);
				// The RTSP reconnect in playback mode and the wait for data run off the UI thread.
				new Thread()
				{
					@Override
					public void run()
					{
						MapCtrl.SetRtspPlaybackFlag( dvr_Btn_title, true );
						MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

						WAIT_Data(dvr_Btn_title, Rtsp_PB.PushAlarm, -1, -1L);
					}
				}.start();

			}
			else if(MapCtrl.IsDeviceConnected (dvr_Btn_title) == 3L)
				playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
		}

		if(AlarmNotifyReceiveQueue.m_current_alarm_notify!=null)
			m_notifyManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);

		// Marks the alarm as ready, so playAlarmNotify will act on the next trigger.
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY;
	}

	private void checkStatus()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				checkAlarmNotify();
			}
		}.start();
	}

	private void checkAlarmNotify()
	{
		// Posts to the handler once a second while the UI is active, so the checks run on the
		// handler's thread. An interrupt does not end the loop.
		while (m_isUIActive)
		{
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void playAlarmNotify()
	{
		int timeCount;
		// Runs only in the CAN_PLAY state. The state is set to PROCESSING at the end so the next
		// poll does not start the same alarm again.
		if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY)
		{
			if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code != null && !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals(""))
			{
				DataBase db = new DataBase(this);
				int index = db.getDeviceIndexByQRcode(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
				// Waits only when the QR code matches a stored device. It polls 50 times at 100 ms
				// until the state reads 3L or the 5 seconds run out.
				if (index > 0)
				{
					DeviceData dev_data = db.getDeviceData(index);
					// wait up to 5 seconds for the device to start delivering data
					for (timeCount = 50; (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 3L && timeCount > 0); --timeCount)
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}
				db.close();
				Log.i("playAlarmNotify", "playAlarmNotify IsDeviceConnected="+ MapCtrl.IsDeviceConnected(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name) + " name="+AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name+ " index="+index);
			}

			int pre_record_sec = 0;
			int play_sec = 0;
			pre_record_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec;
			// Pre-record is never less than 3 seconds, so the clip always starts a little before
			// the event.
			if (pre_record_sec<3) pre_record_sec = 3;
			play_sec = pre_record_sec + MapCtrl.getCameraSaveToFileSecond(dvr_Btn_title, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch);

			// Seconds since the alarm arrived. The long difference is cast to int before the
			// division by 1000.
			int delay_sec = (int) (System.currentTimeMillis() - AlarmNotifyReceiveQueue.m_current_alarm_notify.m_receive_time)/1000;
			// If the alarm is older than the whole clip, only the pre-record part is kept.
			// Otherwise one second is taken off. Example: pre-record 5 and save 10 give play_sec
			// 15. A delay of 20 s gives 5, and a delay of 4 s gives 14.
			if (delay_sec>play_sec) play_sec = pre_record_sec;
			else if (delay_sec>0) play_sec--;
			// Total playback length is the post-alarm seconds plus the lead-in worked out above.
			AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_post_playback_sec + play_sec;
			// move the alarm time back by play_sec, borrowing across minute/hour/day/month/year
			if (play_sec>60)
			{
				// Example: play_sec 125 takes 2 minutes and 5 seconds off. A play_sec of exactly
				// 60 takes the else branch and comes off the seconds.
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute -= (short) (play_sec / 60);
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (short) (play_sec % 60);
			}
			else
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (short) play_sec;
			// A single borrow is enough because at most 60 seconds were subtracted from a
			// non-negative second.
			if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second < 0)
			{
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute--;
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second += (short) 60;
				if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute < 0)
				{
					AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour--;
					AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute += (short) 60;

					if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour < 0)
					{
						AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day--;
						AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour += (short) 24;
						// Going below day 1 moves to the last day of the previous month. February
						// uses the Gregorian leap rule, so 2000 gets 29 days and 1900 gets 28.
						if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day <= 0)
						{
							if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month > 1)
							{
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month--;
								if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 1 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 3 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 5 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 7 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 8 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 10 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 12)
									AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
								else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month != 2)
									AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 30;
								else
								{
									if ((AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 4 == 0 &&
											AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 100 != 0) ||
											AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 400 == 0)
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 29;
									else
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 28;
								}
							}
							else
							{
								// Stepping back from January 1 lands on December 31 of the
								// previous year.
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month = 12;
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year--;
							}
						}
					}
				}
			}

			selectBarMode(4);
			viewTimeCount = 0;
			resetViewTimeCount();

			// Switches to a single view on the alarm's camera before searching by the adjusted
			// time.
			showSplit(0, 1);
			showCh(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch, 0);
			searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);
			AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING;
		}
	}

	private void viewDidLoad()
	{
		exitView = false;
		stopUpdateView = false;
		m_reset_event_page = true;

		Arrays.fill(m_ch_bits, 0);
		Arrays.fill(m_ch_bits32, 0);

		// These lists are static. They are created only once and kept across instances of this
		// activity.
		if (RTSPConnectList.m_rtsp_list == null)
			RTSPConnectList.m_rtsp_list = new ArrayList<>();

		if (ONVIFDeviceProfileList.m_deviceProfiles_list == null)
			ONVIFDeviceProfileList.m_deviceProfiles_list = new ArrayList<>();
		MapCtrl.SetRunningState();
	}

	/**
	 * One entry per split slot, matching the 75 views. Both arrays are cleared in viewDidLoad.
	 */
	static int[] m_ch_bits = new int[75];
	static int[] m_ch_bits32 = new int[75];

	private float m_landscape_ratio;

	public boolean stopUpdateView;

	public int getNowCameraCount()
	{
		return currentSplitViewCount;
	}
	public int getMainChannel()
	{
		return mainChannel;
	}

	public int getFrameScreenWidth()
	{
		return m_frame_screen_width;
	}

	public int getFrameScreenHeight()
	{
		return m_frame_screen_height;
	}

	// -----------------------------------------------------------------------------
	// Input : double org_deg, String result
	// Output : formatted string
	// Process : format degree to 150°5'36"， example :
	// String result = "%dD%d'%.3f";
	// -----------------------------------------------------------------------------
	private String transform_data(double org_deg, String result)
	{
		// Splits decimal degrees into degrees, minutes and seconds. Example: 25.7625 gives 45.75
		// minutes, so 45 and 45.0, which prints "25D45'45.000". A negative input gives negative
		// parts because the cast truncates toward zero.
		int deg = (int) org_deg;
		double tmp = (org_deg - deg) * 60;
		int min = (int) tmp;
		double sec = (tmp - min) * 60;
		// Guards against seconds rounding up to 60.
		if (sec >= 60)
		{
			min++;
			sec -= 60;
		}
		String sRet = String.format(result, deg, min, sec);
		return sRet;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	ArrayList<String> posList;

	// -----------------------------------------------------------------------------
	// Input : String device_name ; int ch
	// Output : int pos_index
	// Process : Get the split view position of this device and this channel.
	//     Reuse the same data structure as showSplit will do to search pos_index
	//     easily.
	// -----------------------------------------------------------------------------
	public int searchPosition(String device_name, int ch) {
		// A 4-split view is matched by each slot's page field. A 9- or 16-split view is searched
		// only in the current page's range of slots. Any other count scans all slots. The result
		// is -1 when nothing matches.
		int pos_index = 0;
		if (currentSplitViewCount == 4)
			pos_index = getPosByPageAndDevNameAndCh(splitPageNumber, device_name, ch);
		else if (currentSplitViewCount == 9 || currentSplitViewCount == 16)
			pos_index = getPosByDevNameAndChFor9_16_split(splitPageNumber, device_name, ch);
		else
			pos_index = getPosByDevNameAndCh(device_name, ch);

		return pos_index;
	}

	public ArrayList<String> getPositionList(String device_name, int ch) {

		if (currentSplitViewCount == 4)
			posList = getPosListByPageAndDevNameAndCh(splitPageNumber, device_name, ch);
		else
			posList = getPosListByDevNameAndCh(device_name, ch);

		return posList;
	}

	private ArrayList<String> getPosListByDevNameAndCh(String device_name, int ch) {
		posList.clear();
		// Slots of the current page. Example: page 2 with 9 views covers slots 18 to 26. endCh
		// must not pass 75.
		int startCh = splitPageNumber * currentSplitViewCount;
		int endCh = startCh + currentSplitViewCount;

		if (currentDevices != null) {
			for (int i = startCh; i < endCh; i++) {
				if (currentDevices[i].dev_name.equals(device_name) &&
						currentDevices[i].ch == ch)
					posList.add(String.valueOf(i));
			}
		}

		return posList;
	}

	private ArrayList<String> getPosListByPageAndDevNameAndCh(int page, String device_name, int ch) {
		posList.clear();

		if (currentDevices != null) {
			// Pages are stored on each entry here, so all 75 slots are scanned and filtered by
			// page.
			for (int i = 0; i < 75; i++) {
				if (currentDevices[i].dev_name != null &&
						currentDevices[i].dev_name.equals(device_name)
						&& currentDevices[i].ch == ch &&
						currentDevices[i].page == page) {
					posList.add(String.valueOf(i));
				}
			}
		}

		return posList;
	}

	int getPosByDevNameAndCh(String device_name, int ch) {
		int pos = -1;

		for (int i = 0; i < 75; i++) {
			if (currentDevices != null &&
					currentDevices[i].dev_name.equals(device_name)
					&& currentDevices[i].ch == ch) {
				pos = i;
				// Only the first matching slot is returned, even if the same device and channel
				// appear twice.
				break;
			}
		}

		return pos;
	}

	int getPosByPageAndDevNameAndCh(int page, String device_name, int ch) {
		int pos = -1;
		for (int i = 0; i < 75; i++)
		{
			if (currentDevices != null && currentDevices[i].dev_name.equals(device_name)
					&& currentDevices[i].ch == ch && currentDevices[i].page == page)
			{
				pos = i;
				break;
			}
		}

		return pos;
	}

	int getPosByDevNameAndChFor9_16_split(int page, String device_name, int ch) {
		int pos = -1;
		int startCh = page * currentSplitViewCount;
		int endCh = startCh + currentSplitViewCount;

		for (int i = startCh; i < endCh; i++) {
			if (currentDevices != null &&
					currentDevices[i].dev_name.equals(device_name)
					&& currentDevices[i].ch == ch) {
				pos = i;
				break;
			}
		}

		return pos;
	}

}
