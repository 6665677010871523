package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

	/**
	 * These 75 view slots are static, so every instance shares them. RTSP code maps the first 64
	 * of them to channel bits.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	public static Boolean isMultipleDevice = false;

	public static boolean isPlayBack = false;

	private ImageButton Focusin_Btn, Focusout_Btn, IrisOut_Btn, Irisin_Btn;
	private ImageButton SearchByEvent_Btn, SearchByTime_Btn;
	private ImageButton Zoomin_Btn, Zoomout_Btn;
	private ImageButton audioRecv_Btn, audioSend_Btn;
	private Button back_Btn, back_mainBar2_Btn, back_mainBar3_Btn, back_mainBar_Btn;
	private ImageButton chView_Btn;
	private ImageButton playback_ForwardToEnd_Btn, playback_Forward_Btn, playback_GoBack_Btn,
			playback_PlayAndPause_Btn, playback_Rewind_Btn, playback_Stop_Btn, playback_gotoMain_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn, ptzCtrl_Goto_Btn, ptzCtrl_SEQ_Btn, ptzCtrl_backToBar1_Btn,
			ptzCtrl_backToptzBar0_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_goToptzBar1_Btn, ptzCtrl_setPreset_Btn;
	private ImageButton ptz_Btn;
	private Button ptz_ClearPreset_Ok_Btn, ptz_Goto_Ok_Btn, ptz_SetPreset_Ok_Btn;
	private ImageButton screenPrint_Btn;
	private ImageButton split_Btn;

	private ImageButton[] chswitchButton = new ImageButton[2];
	private ImageButton[] chswitchLandButton = new ImageButton[2];
	private ImageButton[] splitswitchButton = new ImageButton[2];
	private ImageButton[] chButton = new ImageButton[64];
	private ImageButton[] chButtonLand = new ImageButton[64];
	private ImageButton[] splitButton = new ImageButton[split_Id.length];
	private ImageButton[] splitButtonP2 = new ImageButton[split_IdP2.length];
	private ImageButton[] ptz_BtnBtn = new ImageButton[7];
	private int splitPageNumber = 0;

	private int currentSplitViewCount; // 保存當前畫面選中的分割畫面數

	private int mainChannel;

	private String m_rtsp_res;
	private boolean is_recvAudio;
	private String m_dev_type;
	private DeviceData m_device_data;
	private int m_switchable;
	private boolean m_is_rtsp;

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

	private int m_group_id;
	public int m_mode;
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();

	public CurrentDevice[] currentDevices;

	private HashMap<String, DeviceContent> devTable_tmp;

	Handler ConnectCMS_Child;

	class DeviceContent {
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;

		DeviceContent() {
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}

	};

	/**
	 * Builds a child's DeviceData. Connection settings come from the server's database row; ports,
	 * address and credentials come from the child's tag.
	 */
	private DeviceData CreateChildDeviceData(String serverName, DeviceContent child_content) {
		DataBase db = new DataBase(this);
		int server_index = db.getDeviceIndexByName(serverName);
		DeviceData serverDevice = db.getDeviceData(server_index);

		DeviceData childDevice = new DeviceData();
		childDevice.m_auto_connnect = serverDevice.m_auto_connnect;
		childDevice.m_video_stream = serverDevice.m_video_stream;
		childDevice.m_default_view = serverDevice.m_default_view;
		childDevice.m_number_of_cameras = serverDevice.m_number_of_cameras;
		childDevice.m_server_name = serverDevice.m_dev_name;
		childDevice.m_qrcode_string = "";

		// This must run before getChildDataByChildName so that the child row exists when it is
		// read.
		checkAndAddCMSChildDataToDatabase(serverDevice.m_dev_name, child_content.dev_name);
		CMSChildData childData = db.getChildDataByChildName(child_content.dev_name);
		childDevice.m_mirror_64ch_string = childData.m_mirror_ch_str;

		childDevice.m_ctrl_port = child_content.child_Data.ctrl_port;
		childDevice.m_data_port = child_content.child_Data.data_port;
		childDevice.m_dev_name = child_content.dev_name;
		childDevice.m_dev_type = child_content.dev_type;
		// Each octet is masked with 0xff so bytes above 127 print unsigned, e.g. byte -64 becomes
		// "192", not "-64".
		childDevice.m_ip_addr = String.valueOf(child_content.child_Data.dev_ip_addr[0] & 0xff) + "."
				+ String.valueOf(child_content.child_Data.dev_ip_addr[1] & 0xff) + "."
				+ String.valueOf(child_content.child_Data.dev_ip_addr[2] & 0xff) + "."
				+ String.valueOf(child_content.child_Data.dev_ip_addr[3] & 0xff);
		childDevice.m_username = new String(child_content.child_Data.name);
		childDevice.m_password = new String(child_content.child_Data.pwd);

		db.close();

		return childDevice;
	}

	/**
	 * Copies the tag's fields into a new VtServerDevTag instead of keeping the list's object, and
	 * marks the content as a CMS child.
	 */
	private DeviceContent getChilDeviceContent(VtServerDevTag devTag, String Server_name) {
		DeviceContent dev_content = new DeviceContent();
		dev_content.child_Data = new VtServerDevTag();
		dev_content.child_Data.ctrl_port = devTag.ctrl_port;
		dev_content.child_Data.data_port = devTag.data_port;
		System.arraycopy(devTag.dev_ip_addr, 0, dev_content.child_Data.dev_ip_addr, 0, 4);
		// The copy length is the length of the string decoded from the source bytes, not the array
		// length.
		System.arraycopy(devTag.name, 0, dev_content.child_Data.name, 0, new String(devTag.name).length());
		System.arraycopy(devTag.pwd, 0, dev_content.child_Data.pwd, 0, new String(devTag.pwd).length());
		System.arraycopy(devTag.dev_name, 0, dev_content.child_Data.dev_name, 0,
				new String(devTag.dev_name).length());
		dev_content.child_Data.data_port = devTag.data_port;
		dev_content.dev_name = new String(devTag.dev_name);
		dev_content.dev_type = "DVR/CMS Server";
		dev_content.server_name = Server_name;

		return dev_content;
	}

	private void UpdatePickerListNameFromDataBase() {

		DataBase dataBase = new DataBase(this);
		String[] devNameList;
		String[] devTypeList;
		String[] rtspList;

		DeviceContent pickerContent;
		int dev_count = dataBase.GetDevicesCount();

		// After freeObjectMemory, allCountries is null and nothing is loaded.
		if (allCountries != null) {

			devNameList = new String[dev_count];
			devTypeList = new String[dev_count];
			rtspList = new String[dev_count];

			// These three arrays are read by the same index i, so the rows must come back in the
			// same order.
			dataBase.getDBColumnValueList(devNameList, true, 2);
			dataBase.getDBColumnValueList(devTypeList, true, 1);
			dataBase.getDBColumnValueList(rtspList, true, 14);

			for (int i = 0; i < dev_count; i++) {
				pickerContent = new DeviceContent();
				pickerContent.dev_name = devNameList[i];
				pickerContent.dev_type = devTypeList[i];
				pickerContent.child_Data = null;

				// A CMS server is its own server_name; other devices get an empty one.
				if ("CMS Server".equals(devTypeList[i]))
					pickerContent.server_name = devNameList[i];
				else
					pickerContent.server_name = "";

				// Only an exact "Y" marks a device as RTSP.
				pickerContent.is_rtsp = (rtspList[i].equals("Y")) ? true : false;
				allCountries.add(pickerContent);

				deviceContent_LOCK.lock();
				// The first entry for a name wins. Later duplicates still go into allCountries but
				// do not replace the table entry.
				if (!devTable_tmp.containsKey(devNameList[i])) {
					devTable_tmp.put(devNameList[i], pickerContent);
				}
				deviceContent_LOCK.unlock();
			}
			dataBase.close();
		}
	}

	private void ConnectMD_OneCMSServer_Children(DeviceData dev_data) {

		DataBase db = new DataBase(this);
		ArrayList<VtServerDevTag> server_child_list = MapCtrl.getServerChildList(dev_data.m_dev_name);

		if ((server_child_list != null) && ((server_child_list.size() > 0))) {

			// The server's first child becomes the group's default device.
			DeviceContent child_content = getChilDeviceContent(server_child_list.get(0), dev_data.m_dev_name);
			String first_child_name = new String(child_content.dev_name);

			// update database and list picker items (device)
			db.UpdateMDG_DevType_DevName_ServerName(m_group_id, dev_data.m_dev_type, dev_data.m_dev_name,
					dev_data.m_server_name, "DVR/CMS Server", first_child_name, dev_data.m_dev_name);

			DeviceData child_data = CreateChildDeviceData(dev_data.m_dev_name, child_content);
			// update currentDevice
			currentDevices = getDevicesArray(currentDevices);

			ArrayList<String> need_connect_childlist = db.getNeedConnectChildListByServerName(dev_data.m_dev_name);
			int index;
			for (int i = 0; i < need_connect_childlist.size(); i++) {

				// check if child exists, if not use the first child
				index = -1;
				for (int j = 0; j < server_child_list.size(); j++) {
					if (need_connect_childlist.get(i).equals(new String(server_child_list.get(j).dev_name))) {
						index = j;
						break;
					}
				}
				// When a child named in the database is no longer in the server's list, the group
				// record is pointed at the first child, and that child is connected instead.
				if (index == -1) {
					child_content = getChilDeviceContent(server_child_list.get(0), dev_data.m_dev_name);
					// update database and list picker items (device)
					db.UpdateMDG_DevType_DevName_ServerName(m_group_id, "DVR/CMS Server",
							need_connect_childlist.get(i), dev_data.m_dev_name, "DVR/CMS Server", first_child_name,
							dev_data.m_dev_name);
					getDevicesArray(currentDevices);
				} else if (index != -1) {
					child_content = getChilDeviceContent(server_child_list.get(index), dev_data.m_dev_name);
				}

				// Only children whose status is not 3 are built and posted to ConnectCMS_Child as
				// message 0.
				if (MapCtrl.IsDeviceConnected(child_content.dev_name) != 3L) {
					child_data = CreateChildDeviceData(dev_data.m_dev_name, child_content);
					ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, child_data));
				}
			}
		}
		db.close();
	}

	private void disconnectCMS_ServerAndAllChildren(String serverName) {

		// Connected children are torn down before the server. On each device, handlers are cleared
		// before DisconnectDevice and DeleteDeviceObj.
		if (MapCtrl.IsDeviceConnected(serverName) > 0) {
			ArrayList<VtServerDevTag> childrenList = MapCtrl.getServerChildList(serverName);
			if (childrenList != null) {
				for (int i = 0; i < childrenList.size(); i++) {
					String dev_name = new String(childrenList.get(i).dev_name);

					if (MapCtrl.IsDeviceConnected(dev_name) > 0) {

						MapCtrl.setNotifyDisconnectDVR_handler(dev_name, null);
						MapCtrl.setReconnectSuccess_handler(dev_name, null);
						MapCtrl.setAudioBroadcastEject_handler(dev_name, null);
						MapCtrl.DisconnectDevice(dev_name);
						MapCtrl.DeleteDeviceObj(dev_name, true);
					}
				}
			}

			MapCtrl.setNotifyDisconnectDVR_handler(serverName, null);
			MapCtrl.setReconnectSuccess_handler(serverName, null);
			MapCtrl.setAudioBroadcastEject_handler(serverName, null);
			MapCtrl.DisconnectDevice(serverName);
			MapCtrl.DeleteDeviceObj(serverName, true);
		}
	}

	/**
	 * Releases button images and recycles the bitmaps held by the static objArrayView, then drops
	 * the picker list under its lock.
	 */
	void freeObjectMemory() {

		int i;
		for (i = 0; i < splitButton.length && splitButton != null; i++) {
			if (splitButton != null && splitButton[i] != null) {
				splitButton[i].setImageDrawable(null);
				splitButton[i] = null;
			}
		}

		for (i = 0; i < splitButtonP2.length && splitButtonP2 != null; i++) {
			if (splitButtonP2 != null && splitButtonP2[i] != null) {
				splitButtonP2[i].setImageDrawable(null);
				splitButtonP2[i] = null;
			}
		}

		for (i = 0; i < ptz_BtnBtn.length && ptz_BtnBtn != null; i++) {
			if (ptz_BtnBtn != null && ptz_BtnBtn[i] != null) {
				ptz_BtnBtn[i].setImageDrawable(null);
				ptz_BtnBtn[i] = null;
			}
		}

		splitButton = null;
		splitButtonP2 = null;
		ptz_BtnBtn = null;

		for (i = 0; i < 64; i++) {
			if (chButton != null && chButton[i] != null)
				chButton[i].setImageDrawable(null);
			if (chButtonLand != null && chButtonLand[i] != null)
				chButtonLand[i].setImageDrawable(null);
		}

		for (i = 0; i < 75; i++) {
			if (objArrayView != null && objArrayView[i] != null && objArrayView[i].img != null) {
				BitmapDrawable imgDrawable = (BitmapDrawable) objArrayView[i].img.getDrawable();
				// Recycling is skipped for bitmaps that are already recycled.
				if (imgDrawable != null && imgDrawable.getBitmap() != null && !imgDrawable.getBitmap().isRecycled()) {
					imgDrawable.getBitmap().recycle();
				}
				// The drawable is detached after recycling so the view no longer holds the
				// recycled bitmap.
				objArrayView[i].img.setImageDrawable(null);
			}
		}

		for (i = 0; i < 2; i++) {
			if (chswitchButton != null && chswitchButton[i] != null)
				chswitchButton[i].setImageDrawable(null);
			if (chswitchLandButton != null && chswitchLandButton[i] != null)
				chswitchLandButton[i].setImageDrawable(null);
		}

		for (i = 0; i < 2; i++) {
			if (splitswitchButton != null && splitswitchButton[i] != null)
				splitswitchButton[i].setImageDrawable(null);
		}

		setBtnBitmapNull(back_Btn);
		setBtnBitmapNull(back_mainBar_Btn);
		setBtnBitmapNull(back_mainBar2_Btn);
		setBtnBitmapNull(back_mainBar3_Btn);
		setImageBtnBitmapNull(chView_Btn);
		setImageBtnBitmapNull(split_Btn);
		allCountries_LOCK.lock();
		allCountries.clear();
		allCountries = null;
		allCountries_LOCK.unlock();
		setImageBtnBitmapNull(audioRecv_Btn);
		setImageBtnBitmapNull(audioSend_Btn);
		setImageBtnBitmapNull(screenPrint_Btn);
		setImageBtnBitmapNull(SearchByTime_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(ptz_Btn);
		setImageBtnBitmapNull(ptzCtrl_backToBar1_Btn);
		setImageBtnBitmapNull(Zoomin_Btn);
		setImageBtnBitmapNull(Zoomout_Btn);
		setImageBtnBitmapNull(ptzCtrl_Goto_Btn);
		setImageBtnBitmapNull(ptzCtrl_AutoPan_Btn);
		setImageBtnBitmapNull(ptzCtrl_SEQ_Btn);
		setImageBtnBitmapNull(ptzCtrl_goToptzBar1_Btn);
		setImageBtnBitmapNull(ptzCtrl_setPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_clearPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_backToptzBar0_Btn);
		setImageBtnBitmapNull(Focusout_Btn);
		setImageBtnBitmapNull(Focusin_Btn);
		setImageBtnBitmapNull(IrisOut_Btn);
		setImageBtnBitmapNull(Irisin_Btn);
		setImageBtnBitmapNull(playback_gotoMain_Btn);
		setImageBtnBitmapNull(playback_PlayAndPause_Btn);
		setImageBtnBitmapNull(playback_Stop_Btn);
		setImageBtnBitmapNull(playback_Forward_Btn);
		setImageBtnBitmapNull(playback_Rewind_Btn);
		setImageBtnBitmapNull(playback_ForwardToEnd_Btn);
		setImageBtnBitmapNull(playback_GoBack_Btn);
		setBtnBitmapNull(ptz_Goto_Ok_Btn);
		setBtnBitmapNull(ptz_SetPreset_Ok_Btn);
		setBtnBitmapNull(ptz_ClearPreset_Ok_Btn);
	}

	void setImageBtnBitmapNull(ImageButton imgBtn) {
		if (imgBtn == null)
			return;
		synchronized (imgBtn) {
			imgBtn.setBackgroundDrawable(null);
		}
	}

	void setBtnBitmapNull(Button btn) {
		if (btn == null)
			return;
		synchronized (btn) {
			btn.setBackgroundDrawable(null);
		}
	}

	/**
	 * Closes only the given channel mask for the given audio and playback flags. RTSP teardown
	 * runs when the device supports RTSP or its type is an IPCAM.
	 */
	private void closeRtspLiveVideo(String dev_name, long channel, boolean is_audio, boolean is_playback) {
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceData thisDevice;
		DeviceContent dev_content = getDeviceContent(dev_name);
		if (dev_content.dev_type.equals("DVR/CMS Server")) {
			thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
		} else {
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(dev_name);
			thisDevice = db.getDeviceData(dvr_index);
			db.close();
		}

		boolean isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
		if (isSupportRtsp || isIPCAM) {
			RTSPConnectList.closeRtspLiveVideo(dev_name, channel, is_audio, is_playback);
		}
	}

	/**
	 * Closes every RTSP stream of the device. A name with no picker entry is ignored.
	 */
	private void closeRtspLiveVideo(String dev_name) {
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceData thisDevice;

		DeviceContent dev_content = getDeviceContent(dev_name);
		if (dev_content != null) {
			if (dev_content.dev_type.equals("DVR/CMS Server")) {
				thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
			} else {
				DataBase db = new DataBase(this);
				int dvr_index = db.getDeviceIndexByName(dev_name);
				thisDevice = db.getDeviceData(dvr_index);
				db.close();
			}

			boolean isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
			if (isSupportRtsp || isIPCAM) {
				RTSPConnectList.closeRtspLiveVideo(dev_name);
			}
		}
	}

	private void changePageForRTSPLiveCHs() {
		if (isPlayBack)
			return;

		if (isMultipleDevice) {
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> closeNameList = new ArrayList<String>();
			nameList.clear();
			// The page covers slots start to end-1, e.g. a 4-way split on page 2 gives start 8 and
			// end 12.
			int start = currentSplitViewCount * splitPageNumber;
			int end = start + currentSplitViewCount;

			// Scans all 75 slots and lists each RTSP device shown outside the current page once. A
			// device with slots both on and off the page is still closed here, then reopened by
			// the URL command below, so this close must come before the sends.
			for (int i = 0; i < 75; i++) {
				boolean isClose = ((i >= start) && (i < end)) ? false : true;
				if (currentDevices[i].is_rtsp && isClose) {
					if (!closeNameList.contains(currentDevices[i].dev_name))
						closeNameList.add(currentDevices[i].dev_name);
				}
			}

			for (int i = 0; i < closeNameList.size(); i++) {
				closeRtspLiveVideo(closeNameList.get(i));
			}

			for (int i = start; i < end; i++) {
				if (currentDevices[i].is_rtsp) {
					if (!nameList.contains(currentDevices[i].dev_name))
						nameList.add(currentDevices[i].dev_name);
				}
			}

			// One URL command goes out per device, carrying all of its on-page channels as a
			// 64-bit mask.
			for (int j = 0; j < nameList.size(); j++) {
				long chs = 0;
				int k = 0;
				for (int i = start; i < end; i++) {
					if (currentDevices[i].is_rtsp && nameList.get(j).equals(currentDevices[i].dev_name)) {
						k = i;
						// Bit n stands for channel n, e.g. channels 0 and 3 give chs = 9.
						if ((chs & (1L << currentDevices[i].ch)) == 0)
							chs |= 1L << currentDevices[i].ch;
					}
				}
				// k is the last on-page slot of this device, and that slot's dev_data is used for
				// the whole mask.
				SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
			}

			nameList.clear();
			closeNameList.clear();
		} else if (m_is_rtsp) {

			long chs = 0;
			boolean exist = false;

			// In a single view in mode 1, an existing stream for the main channel is kept, and
			// nothing is closed or resent.
			if ((currentSplitViewCount == 1) && (m_mode == 1)) {

				exist = RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1L << mainChannel, false,
						isPlayBack, m_rtsp_res, true);

				if (exist) {
					return;
				}
			}
			// All of the device's streams are closed before the new mask is sent.
			closeRtspLiveVideo(m_device_data.m_dev_name);
			// The mask is built from the visible views among the first 64 slots, with bit i for
			// slot i.
			for (int i = 0; i < 64; i++) {
				if (objArrayView[i].is_Show) {
					if ((chs & (1L << i)) == 0)
						chs |= 1L << i;
				}
			}

			SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
			// IPCAM opens its own audio stream; other devices request audio after a short delay
			if (is_recvAudio) {
				if (isIPCAM_Device(m_dev_type)) {
					openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
				} else
					new Thread() {
						public void run() {
							try {
								// The audio request is still sent if the sleep is interrupted.
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, true,
									isPlayBack);
						}
					}.start();
			}
		}
	}

	private void closeALLRTSPLiveCH() {
		RTSPConnectList.closeALLRTSPLiveCH();
	}

	private void closeALLRTSPLiveCH(String dev_name, long chs) {
		RTSPConnectList.closeALLRTSPLiveCH(dev_name, chs);
	}

	/**
	 * Closes RTSP streams for each position of the current group, up to the database's
	 * multiple-device count.
	 */
	private void closeMDALLRTSPLiveCH() {
		MultipleDeviceGroupData thisMDG;
		DataBase db = new DataBase(this);
		int md_count = db.GetMultipleDevicesCount();

		for (int i = 0; i < md_count; i++) {
			thisMDG = db.getMultipleDeviceGroupDataByPos(m_group_id, i);
			closeRtspLiveVideo(thisMDG.m_dev_name);
		}
		db.close();
	}

}
