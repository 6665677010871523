package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 觀看影像Activity
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H
		, View.OnTouchListener

{
	private String m_dev_type;

	/* Toolbar Button */
	public static String dvr_Btn_title;

	public static boolean isPlayBack = false;
	public static Boolean isMultipleDevice = false;

	private int m_group_id;
	private DeviceData m_device_data;
	public CurrentDevice currentDevices[] = null;

	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	private boolean is_recvAudio;
	private boolean is_sendAudio;

	static boolean exitView = false;
	public boolean stopUpdateView = false;
	static boolean isPlaying_ON = false;

	/**
	 * Fixed pool of 75 channel views shared by all instances; the loops below assume exactly 75
	 * entries.
	 */
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[75];

	private boolean m_back_btn_press;
	private boolean m_rtsp_pushAlarmReconnet;
	public boolean isLocalPB;
	private boolean lastViewFromTouch;
	private int nowSelectCh = 0;
	private int lastFocusPos;

	private Bitmap[] ImgCH_Bitmap;

	private Handler handler = new Handler();
	private Handler TimerViewHandler = new Handler();

	private int m_default_view = 4;

	private boolean m_isUIActive = true;

	private TextView m_gpsTextView;

	private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;

	Handler showAlarmNotifyMsgHandler;
	Handler retryPlayAlarmNotifyHandler;
	Handler playAlarmNotifyHandler;
	Handler autoClosePlaybackHandler;
	Handler frameUpdateHandler;
	Handler startAnimating;
	Handler stopAnimating;
	Handler ConnectHandlerForMultipleDevice;
	Thread ConnectMultipleDevice_Thread;
	Handler checkDecoderState_Handler;
	Handler changeObjPtr_Handler;
	Handler runSendOneDeviceInformation;
	Handler ChangePageSbT_Handler;
	Handler alertHandler;
	Handler waitCtrlPortOver;
	Handler waitDataPortOver;
	Handler waitOver;
	Handler audioBroadcastEjectHandler;
	Handler audioBroadcastShowAlertDlg_Handler;
	Handler notifyDVR_disconnectedHandler;
	Handler disconnectMultipleAlertHandler;
	Handler disconnectSingleAlertHandler;
	Handler reconnectSuccessHandler;
	Handler reConnectHandler;
	Handler labelTimerHandler;
	Handler gpsTextHandler;
	Handler stopPlaybackHandler;
	Handler dvrChangeHandler;
	Handler backBtnHandler;
	Handler DisconnectMDHandler;
	Handler waitDevicePickerChangeName_Handler;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;

	/**
	 * Result of a device lookup by name. Strings default to "" and is_rtsp to false when nothing
	 * is filled in.
	 */
	class DeviceContent
	{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	/**
	 * The int value, not the ordinal, is the flag id passed to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int value)
		{
			PbIdValue = value;
		}

		public int get_value()
		{
			return PbIdValue;
		}
	}

	/**
	 * Rebuilds the multiple-device group tables so that row 0 holds the device to connect and the
	 * group has its channel rows.
	 */
	private void setMD_dbTable()
	{
		int DeviceList_pos = 0;

		DataBase deviceTableData = new DataBase(this);
		MultipleDeviceData mdTableData = deviceTableData.getMultipleDeviceData(DeviceList_pos);

		// The existing group is reused only when stored data exists and at least one group entry
		// has a device name.
		if(mdTableData.m_have_data && !deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id))
		{
			int position = 0;

			// The group id is forced to 0, so the group position and row 0 always coincide here.
			m_group_id = position;
			deviceTableData.UpdateEmptyDeviceNameForMDG(m_group_id);
			MultipleDeviceGroupData mdgTableData = deviceTableData.getMultipleDeviceGroupDataByPos(m_group_id, position);

			int index;
			if( "DVR/CMS Server".equals(mdgTableData.m_dev_type) ) {
				index = deviceTableData.getDeviceIndexByName( mdgTableData.m_cms_server_name );
			}
			else {
				index = deviceTableData.getDeviceIndexByName( mdgTableData.m_dev_name );
			}

			// -1 means no stored device has that name, and then row 0 is left untouched.
			if(index != -1)
			{
				DeviceData mdevice0 = deviceTableData.getDeviceData(position);
				DeviceData device1 = deviceTableData.getDeviceData(index);

				deviceTableData.copySingleDeviceData(device1, mdevice0);

				deviceTableData.insertObject(
						/* iId */ position,
						/* String dev_type */ mdevice0.m_dev_type,
						/* String dev_name */ mdevice0.m_dev_name,
						/* String ip_addr	*/ "",
						/* String id_port	*/ String.valueOf(mdevice0.m_ctrl_port),
						/* String data_port	*/ String.valueOf(mdevice0.m_data_port),
						/* String username	*/ mdevice0.m_username,
						/* String	password	*/ mdevice0.m_password,
						/* String is_default_dvr	*/ mdevice0.m_is_default_DVR == 1 ? "Y" : "N",
						/* String video_stream	*/ mdevice0.m_video_stream,
						/* String sbt_stream	*/ "64",
						/* String default_view	*/ Config_H.STR_DEFAULT_VIEWS[1],
						/* String server_name	*/ mdevice0.m_server_name,
						/* String rtsp	*/ mdevice0.m_rtsp?"Y":"N",
						/* String rtsp_port	*/ String.valueOf(mdevice0.m_rtsp_port),
						/* String ipcam_model	*/ mdevice0.m_ipcam_model,
						/* String onvif_port	*/ String.valueOf(mdevice0.m_onvif_port),
						/* String ipcam_mfg	*/ "",
						/* String qrcode_string	*/ mdevice0.m_mirror_64ch_string);
			}
		}
		else
		{
			DeviceData mdevice0 = deviceTableData.getDeviceData(0);
			DeviceData device1 = deviceTableData.getDeviceData(1);

			deviceTableData.copySingleDeviceData(device1, mdevice0);

			deviceTableData.insertObject(
					/* iId */ DeviceList_pos,
					/* String dev_type */ mdevice0.m_dev_type,
					/* String dev_name */ mdevice0.m_dev_name,
					/* String ip_addr	*/ "",
					/* String id_port	*/ String.valueOf(mdevice0.m_ctrl_port),
					/* String data_port	*/ String.valueOf(mdevice0.m_data_port),
					/* String username	*/ mdevice0.m_username,
					/* String	password	*/ mdevice0.m_password,
					/* String is_default_dvr	*/ "N",
					/* String video_stream	*/ mdevice0.m_video_stream,
					/* String sbt_stream	*/ "64",
					/* String default_view	*/ Config_H.STR_DEFAULT_VIEWS[1],
					/* String server_name	*/ mdevice0.m_server_name,
					/* String rtsp	*/ mdevice0.m_rtsp?"Y":"N",
					/* String rtsp_port	*/ String.valueOf(mdevice0.m_rtsp_port),
					/* String ipcam_model	*/ mdevice0.m_ipcam_model,
					/* String onvif_port	*/ String.valueOf(mdevice0.m_onvif_port),
					/* String ipcam_mfg	*/ "",
					/* String qrcode_string	*/ mdevice0.m_mirror_64ch_string);

			// A group with no rows gets 75 channel rows; page is i/4, so channel 9 lands on page
			// 2.
			if(deviceTableData.GetMultipleDevicesGroupCount(m_group_id) == 0)
			{
				for(int i=0; i<75; i++)
				{
					deviceTableData.addMultipleDeviceGroupObject(String.valueOf(m_group_id),
							Config_H.STR_DEFAULT_VIEWS[1], String.valueOf(i/4),
							device1.m_dev_name, String.valueOf(i), String.valueOf(i),
							device1.m_server_name, device1.m_dev_type, device1.m_rtsp?"Y":"N");
				}
			}
			else
			{
				// Otherwise the existing rows are pointed at device1 instead of being recreated.
				deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "",
						device1.m_dev_name, device1.m_server_name, device1.m_dev_type, device1.m_rtsp?"Y":"N");
				deviceTableData.UpdateMultipleDeviceGroupAllCH(m_group_id);
			}
		}

		// Registers the group with flag "Y" in both branches.
		deviceTableData.insertMultipleDeviceObject(m_group_id,  String.valueOf(m_group_id), "Y");
		deviceTableData.close();
	}

	/**
	 * Tears the view down and connects thisDevice again. The flags are set first so update loops
	 * stop drawing the old device.
	 */
	private void reConnect(final DeviceData thisDevice)
	{
		int i;

		lastViewFromTouch = false;
		// -1 in nowSelectCh and lastFocusPos means no channel is selected or focused.
		nowSelectCh = -1;
		exitView = true;
		stopUpdateView = true;
		m_device_data = thisDevice;

		m_is_MD_to_1D = false;
		m_is_SbT_MD = false;

		lastFocusPos = -1;

		if(isMultipleDevice)
		{
			setMD_dbTable();

			resetDefaultLastDeviceInfo();

			currentDevices = getDevicesArray(currentDevices);
			recordLastDeviceInfoByPos(0);

			showSplitForMultipleDevice(0, m_default_view, -1);
        }
		else
        {
            setMainBarBtnState(thisDevice.m_dev_type);
			setMainBarBtnStateForRTSPDVR(thisDevice.m_dev_name, thisDevice.m_dev_type, thisDevice.m_rtsp);
            showSplit(0, m_default_view);
        }

		checkCh();

		// Placeholder images are reset only in single-device mode; channel labels are always
		// cleared.
		for(i = 0; i < 75; i++) {
			
			if(!isMultipleDevice) {
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			}
			objArrayView[i].text.setText("");
		}
		m_gpsTextView.setText("");

		// "Custom/Multiple" gets no per-device connect thread; it is handled by the
		// multiple-device branch below.
		if (thisDevice.m_dev_name.equals("Custom/Multiple")) {
		}
		else {
			new Thread() {
				public void run() {
					try {
						// Waits 2 s before connecting so the teardown above can settle.
						sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					short attr_flags = 0;

					short login_type = 0;

					String videostream = "Extra";
					// A null m_video_stream is caught here and leaves the default "Extra".
					try {
						if(thisDevice.m_video_stream.equals("Record"))
							videostream = thisDevice.m_video_stream;
					}
					catch(Exception e) {
						// keep the default stream
					}

					// login_type bits: 1 auto connect, 2 CMS Server, 4 DVR/CMS Server, 8 extra
					// stream, 0x10 RTSP. Plain DVR adds no bit. Example: auto-connect DVR/CMS
					// Server, extra stream, RTSP = 1|4|8|0x10 = 0x1D.
					if (thisDevice.m_auto_connnect == true)
						login_type |= 1;

					String devType = thisDevice.m_dev_type;
					if ("CMS Server".equals(devType))
						login_type |= 2;
					if ("DVR/CMS Server".equals(devType))
						login_type |= 4;
					if ("DVR".equals(devType))
						login_type |= 0;
					if (videostream.equals("Extra")) 
					{
						login_type |= 8;
					}

					if(thisDevice.m_rtsp)
						login_type |= 0x10;

					viewDidLoad();

					// IP cameras skip MapCtrl setup and connect, but reConnectHandler is still
					// notified.
					if(!isIPCAM_Device(thisDevice.m_dev_type))
					{
						MapCtrl.SetDeviceAttr(thisDevice.m_dev_name,
								thisDevice.m_ip_addr,
								thisDevice.m_ctrl_port,
								thisDevice.m_data_port,
								thisDevice.m_username,
								thisDevice.m_password,
								attr_flags,
								login_type,
								thisDevice.m_qrcode_string);

						if (thisDevice.m_rtsp) {
							if(m_rtsp_pushAlarmReconnet)
								MapCtrl.SetRtspPlaybackFlag(thisDevice.m_dev_name, true);
						}

						MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true , true);

						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The device travels as the message obj so the handler knows which device
					// finished.
					reConnectHandler.sendMessage(reConnectHandler
							.obtainMessage(0, /* obj */thisDevice));
				}
			}.start();
		}

		if (isMultipleDevice) {
			// Multiple-device mode re-enables updates at once, without the 2 s delay.
			stopUpdateView = false;

			viewDidLoad();
			
			checkCh();

			// 64 zero fields separated by "/", one per mirrored channel.
			setMirrorView("0/0/0/0/0/0/0/0/"
						+ "0/0/0/0/0/0/0/0" + "/0/0/0/0/0/0/0/0"
						+ "/0/0/0/0/0/0/0/0" + "/0/0/0/0/0/0/0/0"
						+ "/0/0/0/0/0/0/0/0" + "/0/0/0/0/0/0/0/0"
						+ "/0/0/0/0/0/0/0/0");

			// run() executes on the calling thread; no new thread is started.
			ConnectMultipleDevice_Thread.run();
		}
	}

	/***************************/
	/* 畫面反應 */
	/***************************/
	void showDateTime() {
		isPlaying_ON = false;

	}

	/***************************/
	/* DVR control */
	/***************************/
	private void back_Btn_Function()
	{
		m_back_btn_press = true;
		nowSelectCh = -1;
		exitView = true;
		stopUpdateView = true;

		if (isLocalPB)
			sendPlayBackcmd(5, "Playback");
			
		m_isUIActive = false;
		
		if (isPlayBack) {
			playback_Stop_Btn_Function();
		}
			
		if(is_sendAudio)
		{
			// Audio input is switched off before the broadcast itself is stopped.
			if (isMultipleDevice)
				SetALLMultipleDeviceAudioInput(false);
			else
				MapCtrl.SetAudioInput(dvr_Btn_title, false);

			MapCtrl.setAudioBroadcast(false);
		}

		startAnimating.sendMessage(startAnimating.obtainMessage());
		resetZoomParameter();
		MapCtrl.UpdateAllChs();

		resetObjViewParameter();

		closeALLRTSPLiveCH();

		ONVIFDeviceProfileList.removeDeviceProfilesData();

		if(is_recvAudio)
		{
			closeALLRTSPLiveAudioCH();
			closeRtspLiveAudioForIPCAM();
			MapCtrl.CloseAllAudioOutput();
		}

		StunClientP2PList.clearAllStunClientData();

		new Thread() {
			public void run() {
				
				if(isMultipleDevice) {
					DisconnectMultipleDevice();
					MapCtrl.DisconnectDeviceAll();
					resetDefaultLastDeviceInfo();
				}
				else 
				{
					// Handlers are detached before disconnecting, so no disconnect or reconnect
					// callbacks reach this closing view.
					MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
					MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
					MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);

					DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
					// A DVR/CMS Server child also clears the playback flag on its parent server.
					if("DVR/CMS Server".equals(dev_content.dev_type)) {
						MapCtrl.setPlaybackFlags(
								dev_content.server_name,
								PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
								false);
					}
					MapCtrl.setPlaybackFlags(
							dvr_Btn_title,
							PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
							false);

					// For DVR/CMS Server, both the child and its server are disconnected and
					// deleted.
					if (m_dev_type.equals("DVR/CMS Server")) {
						MapCtrl.DisconnectDevice(dvr_Btn_title);
						MapCtrl.DisconnectDevice(getDeviceContent(dvr_Btn_title).server_name);
						MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
						MapCtrl.DeleteDeviceObj(getDeviceContent(dvr_Btn_title).server_name, true);
					} else {
						MapCtrl.DisconnectDevice(dvr_Btn_title);
						MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
					}

					// Channels opened from multiple-device mode are torn down too.
					if (currentDevices != null) {
						DisconnectMultipleDevice();
						MapCtrl.DisconnectDeviceAll();
						resetDefaultLastDeviceInfo();
						closeMDALLRTSPLiveCH();
					}

					MapCtrl.setServerDeviceChangeNotifyHandler(dvr_Btn_title, null);
				}

				backBtnHandler.sendMessage(backBtnHandler.obtainMessage());
			}
		}.start();		
	}

	/**
	 * Drains each per-channel queue and drops frame references before discarding the list. After
	 * this, m_videoUpdateQueue is null and callers must check for that.
	 */
	private void freeUpdateVideoQueue()
	{
		if(m_videoUpdateQueue != null)
		{
			int size = m_videoUpdateQueue.size();
			// Walks backwards so remove(i) never shifts an index still to be visited.
			for(int i=size-1; i>=0; i--) {
				ArrayBlockingQueue<FrameImgObj> tempChQueue = m_videoUpdateQueue.get(i);
				while( tempChQueue != null && tempChQueue.size() > 0) {
					try {
						// The queue is non-empty, so take() returns at once unless another thread
						// drains it.
						FrameImgObj oldFrameImgObj = tempChQueue.take();
						oldFrameImgObj.m_devName = null;
						oldFrameImgObj.m_img = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				m_videoUpdateQueue.remove(i);
			}
			m_videoUpdateQueue = null;
		}
	}

	/**
	 * A null token removes every pending callback and message. Every handler must already be
	 * created, or this throws NullPointerException.
	 */
	private void removeHandlerCallbackAndMessage()
	{
		frameUpdateHandler.removeCallbacksAndMessages(null);

		handler.removeCallbacksAndMessages(null);
		TimerViewHandler.removeCallbacksAndMessages(null);

		showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
		retryPlayAlarmNotifyHandler.removeCallbacksAndMessages(null);
		playAlarmNotifyHandler.removeCallbacksAndMessages(null);
		autoClosePlaybackHandler.removeCallbacksAndMessages(null);

		startAnimating.removeCallbacksAndMessages(null);
		stopAnimating.removeCallbacksAndMessages(null);

		ConnectHandlerForMultipleDevice.removeCallbacksAndMessages(null);
		checkDecoderState_Handler.removeCallbacksAndMessages(null);
		changeObjPtr_Handler.removeCallbacksAndMessages(null);
		runSendOneDeviceInformation.removeCallbacksAndMessages(null);
		ChangePageSbT_Handler.removeCallbacksAndMessages(null);
		alertHandler.removeCallbacksAndMessages(null);
		waitCtrlPortOver.removeCallbacksAndMessages(null);
		waitDataPortOver.removeCallbacksAndMessages(null);
		waitOver.removeCallbacksAndMessages(null);
		audioBroadcastEjectHandler.removeCallbacksAndMessages(null);
		audioBroadcastShowAlertDlg_Handler.removeCallbacksAndMessages(null);
		notifyDVR_disconnectedHandler.removeCallbacksAndMessages(null);
		disconnectMultipleAlertHandler.removeCallbacksAndMessages(null);
		disconnectSingleAlertHandler.removeCallbacksAndMessages(null);
		reconnectSuccessHandler.removeCallbacksAndMessages(null);
		reConnectHandler.removeCallbacksAndMessages(null);
		labelTimerHandler.removeCallbacksAndMessages(null);
		gpsTextHandler.removeCallbacksAndMessages(null);
		stopPlaybackHandler.removeCallbacksAndMessages(null);
		dvrChangeHandler.removeCallbacksAndMessages(null);

		DisconnectMDHandler.removeCallbacksAndMessages(null);

		waitDevicePickerChangeName_Handler.removeCallbacksAndMessages(null);
		applyPickerList.removeCallbacksAndMessages(null);
		ConnectCMS_Child.removeCallbacksAndMessages(null);
		UpdateDevicePickerforMD.removeCallbacksAndMessages(null);
		ServerDeviceChangeNotify.removeCallbacksAndMessages(null);
	}

	/**
	 * Disconnects all 75 channels. Direct devices are handled one by one. CMS children are grouped
	 * by server, so each server and its children are disconnected once.
	 */
	private void DisconnectMultipleDevice()
	{
		ArrayList<String> serverList = new ArrayList<String>();

		if (currentDevices == null)
			return;
		for (int i = 0; i < 75; i++)
		{
			if (currentDevices == null)
				continue;


			// An empty cms_server marks a direct device.
			if (currentDevices[i].cms_server.equals("")) {
				MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[i].dev_name, null);
                MapCtrl.setReconnectSuccess_handler(currentDevices[i].dev_name, null);
				MapCtrl.setAudioBroadcastEject_handler(currentDevices[i].dev_name, null);

				if("DVR/CMS Server".equals(currentDevices[i].dev_type)) {
					MapCtrl.setPlaybackFlags(
			        		currentDevices[i].cms_server,
			        		PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
			        		false);
				}
				MapCtrl.setPlaybackFlags(
		        		currentDevices[i].dev_name,
		        		PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
		        		false);

				// Handlers and flags are cleared even when the device is already disconnected;
				// only the disconnect and delete depend on the connection.
				if (MapCtrl.IsDeviceConnected(currentDevices[i].dev_name) > 0) {
					MapCtrl.DisconnectDevice(currentDevices[i].dev_name);
					MapCtrl.DeleteDeviceObj(currentDevices[i].dev_name, true);
				}

			} else {
				// Duplicates are skipped so a server shared by many channels is listed once.
				if (serverList.contains(currentDevices[i].cms_server) == false) {
					serverList.add(currentDevices[i].cms_server);
				}
			}
		}
		for (int i = 0; i < serverList.size(); i++) {
			disconnectCMS_ServerAndAllChildren(serverList.get(i));
		}
	}

	/**
	 * Disconnects every channel except dev_name. When dev_name is a DVR/CMS Server child, its
	 * server stays connected and only its sibling children are dropped.
	 */
	private void DisconnectMultipleDevice(String dev_name)
	{
		DeviceContent dev_content = getDeviceContent(dev_name);
		String dev_type = dev_content.dev_type;

		for (int i = 0; i < 75; i++) {
			if ((currentDevices != null)
					&& (dev_name.equals(currentDevices[i].dev_name) == false)) {

				boolean isDisconnectServer = true;

				if (MapCtrl.IsDeviceConnected(currentDevices[i].dev_name) > 0) {
					MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[i].dev_name, null);
                    MapCtrl.setReconnectSuccess_handler(currentDevices[i].dev_name, null);
                    MapCtrl.setAudioBroadcastEject_handler(currentDevices[i].dev_name, null);

					if("DVR/CMS Server".equals(currentDevices[i].dev_type)) {
						MapCtrl.setPlaybackFlags(
				        		currentDevices[i].cms_server,
				        		PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
				        		false);
					}
					MapCtrl.setPlaybackFlags(
			        		currentDevices[i].dev_name,
			        		PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
			        		false);
					MapCtrl.DisconnectDevice(currentDevices[i].dev_name);
					MapCtrl.DeleteDeviceObj(currentDevices[i].dev_name, true);
				}

				if ( dev_content.server_name.equals(currentDevices[i].cms_server)
						&& "DVR/CMS Server".equals(dev_type)) {
					// The shared server must survive, so it is excluded from the full server
					// disconnect below.
					isDisconnectServer = false;

					if (MapCtrl.IsDeviceConnected(currentDevices[i].cms_server) > 0) {
						ArrayList<VtServerDevTag> childrenList = MapCtrl
								.getServerChildList(currentDevices[i].cms_server);
						if (childrenList != null) {
							for (int j = 0; j < childrenList.size(); j++) {
								String child_name = new String(
										childrenList.get(j).dev_name);
								if ((MapCtrl.IsDeviceConnected(child_name) > 0)
										&& (child_name.equals(dev_name) == false)) {
									MapCtrl.setNotifyDisconnectDVR_handler(child_name, null);
                                    MapCtrl.setReconnectSuccess_handler(child_name, null);
                                    MapCtrl.setAudioBroadcastEject_handler(child_name, null);
									MapCtrl.DisconnectDevice(child_name);
									MapCtrl.DeleteDeviceObj(child_name, true);
								}
							}
						}
					}
				} 

				if ((isDisconnectServer)
						&& (dev_content.server_name.equals(currentDevices[i].cms_server) == false)
						&& "DVR/CMS Server".equals(dev_type)) {

					disconnectCMS_ServerAndAllChildren(currentDevices[i].cms_server);
				}
			}
		}

		// The "Custom/Multiple" entry is handled only when IsDeviceConnected returns exactly 1. It
		// is disconnected before its handlers are cleared.
		if (MapCtrl.IsDeviceConnected("Custom/Multiple") == 1) {
			MapCtrl.DisconnectDevice("Custom/Multiple");
			MapCtrl.setNotifyDisconnectDVR_handler("Custom/Multiple", null);
			MapCtrl.setReconnectSuccess_handler("Custom/Multiple", null);
			MapCtrl.setAudioBroadcastEject_handler("Custom/Multiple", null);
            MapCtrl.setPlaybackFlags("Custom/Multiple", PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			MapCtrl.setServerDeviceChangeNotifyHandler("Custom/Multiple", null);
		}
	}

}
