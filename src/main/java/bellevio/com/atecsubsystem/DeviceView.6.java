package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import java.util.ArrayList;

/**
 * The connection waits here block with Thread.sleep for up to minutes, so they must run off the UI
 * thread. Their results reach the UI only through the Handler fields.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

	public static String dvr_Btn_title;
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

	/**
	 * This is static, so every instance and every waiting thread sees it. Setting it makes all
	 * wait loops stop early and suppresses their messages.
	 */
	static boolean exitView = false;
	public static Boolean isMultipleDevice = false;// use to display multiple device
	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;
	private int currentSplitViewCount;
	private int splitPageNumber = 0;

	static int m_year = 0, m_month = 0, m_day = 0, m_hour = 0, m_minute = 0, m_second = 0;
	private long m_openPBResult = 1L;
	private long m_sendPBResult = 1L;

	private boolean is_sendAudio;


	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	public CurrentDevice[] currentDevices;
	private String m_dev_type;
	public boolean stopUpdateView;
	public boolean m_is_SbT_MD;

	enum Rtsp_PB {
			SbT, SbE, PushAlarm
	};

	/**
	 * Carries a 64-bit channel mask as two longs, each holding 32 bits.
	 */
	class Rtsp_SbT_Data {
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
		String dev_name = "";
	};

	Handler playAlarmNotifyHandler;
	Handler stopAnimating;
	Handler alertHandler;
	Handler waitCtrlPortOver;
	Handler waitDataPortOver;
	Handler waitOver;
	Handler audioBroadcastEjectHandler;
	Handler notifyDVR_disconnectedHandler;
	Handler reconnectSuccessHandler;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;


	/**
	 * Waits up to 90 s for the control connection of dev_data, then fetches device info, registers
	 * handlers and updates the picker. IPCAM devices skip the wait. This blocks the calling
	 * thread.
	 */
	private void WAIT_Ctrl(final DeviceData dev_data) {
		int wait_count = 90;
		boolean isIPCAM = isIPCAM_Device(dev_data.m_dev_type);
		DataBase db = new DataBase(this);
		if (isIPCAM == false) {
			MapCtrl.setAudioBroadcastEject_handler(dev_data.m_dev_name,
					audioBroadcastEjectHandler);
		}
		// In multi-device mode the last* fields take database entry 0, not dev_data.
		if (isMultipleDevice == true) {
			DeviceData multiple_data = db.getDeviceData(0);

			lastDevice_name = multiple_data.m_dev_name;
			lastServer_name = multiple_data.m_server_name;
			last_dev_type = multiple_data.m_dev_type;
		} else {
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			last_dev_type = dev_data.m_dev_type;
		}

		db.close();
		while ((MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 0
				&& wait_count > 0 && !exitView)
				&& !isIPCAM
				&& ((int) MapCtrl.IsERROR(dev_data.m_dev_name)) == 0
				&& !exitView) {
			wait_count--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean isSupportRtsp = MapCtrl
				.IsDeviceSupportRtsp(dev_data.m_dev_name);
		final int error = (int) MapCtrl.IsERROR(dev_data.m_dev_name);

		if (!exitView) {
			if (error != 0 && isIPCAM == false) {
				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						dev_data.m_dev_name));
				stopAnimating.sendMessage(stopAnimating.obtainMessage());
			} else if (wait_count > 0
					&& (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 0 || isIPCAM)) {
				if (isIPCAM == false) {
						if (isMultipleDevice == true) {

							MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
							MapCtrl.getNetworkEx(dev_data.m_dev_name);
							// This is the first slot of the current split page; page 2 with 4
							// views gives slot 8. Cameras are fetched only when this device holds
							// that slot.
							int pos_Start = splitPageNumber * currentSplitViewCount;
							String devName = null;
							if (currentDevices != null) {
								if (currentDevices[pos_Start] != null) {
									devName = currentDevices[pos_Start].dev_name;
								}
							}
							if (devName != null) {
								if (devName.equals(dev_data.m_dev_name)) {
									MapCtrl.getCameras(dev_data.m_dev_name);
								}
							}

							if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) > 0) {	
								if(!exitView) {
									// When audio sending is on, the input is switched off first
									// and then on again; otherwise it is simply set off.
									if(is_sendAudio) {
										MapCtrl.SetAudioInput(dev_data.m_dev_name, false);
									}									
									MapCtrl.SetAudioInput(dev_data.m_dev_name, is_sendAudio);
								}
								
							}
						} else {
							MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
							MapCtrl.getCameras(dev_data.m_dev_name);
							MapCtrl.getNetworkEx(dev_data.m_dev_name);
						}
						if (!"CMS Server".equals(dev_data.m_dev_type)) {
							Reg_AlarmNotify_Param reg_param = null;
							reg_param = ActivityCommonAction
									.createReg_AlarmNotify_Param(this,
											reg_param);
							reg_param.dvr_name = dev_data.m_dev_name;
							reg_param.dvr_url = ActivityCommonAction
									.getDVRIPaddress(dev_data);
							reg_param.control_port = (short) ActivityCommonAction
									.getDVRCtrlPort(dev_data);
							MapCtrl.SendGetAlarmNotifyStatusMsg(
									dev_data.m_dev_name, reg_param);
						}
						MapCtrl.setNotifyDisconnectDVR_handler(
								dev_data.m_dev_name, notifyDVR_disconnectedHandler);
						MapCtrl.setReconnectSuccess_handler(dev_data.m_dev_name, reconnectSuccessHandler);
				}
				if ("DVR".equals(dev_data.m_dev_type)
						|| "IPCAM".equals(dev_data.m_dev_type)) {

						if(isMultipleDevice) {
							UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
						} else {
							allCountries = UpdatePickerListNameforSingleDevice(allCountries, dvr_Btn_title, dev_data.m_dev_type);
							applyPickerList.sendMessage(applyPickerList.obtainMessage(1, dev_data));
						}					
				}
				// Devices without RTSP support, other than IPCAM, continue with WAIT on a new
				// thread, which blocks. All others report through waitCtrlPortOver.
				if (!isSupportRtsp && !isIPCAM) {
					new Thread() {
						public void run() {
							WAIT(dev_data);

							stopAnimating
									.sendMessage(stopAnimating.obtainMessage());
						}
					}.start();
				} else {
					new Thread() {
						public void run() {
							waitCtrlPortOver.sendMessage(waitCtrlPortOver
									.obtainMessage(0, dev_data));
							stopAnimating
									.sendMessage(stopAnimating.obtainMessage());
						}
					}.start();
				}
			} else {

				// The wait timed out without an error, so connect is called again before the alert
				// is raised.
				MapCtrl.ConnectToDevice(dev_data.m_dev_name, false, false);
				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						dev_data.m_dev_name));
				stopAnimating.sendMessage(stopAnimating.obtainMessage());

			}
		}
	}

	/**
	 * Waits up to 90 s for connection state 3 and then up to 9 s for poll status. It then sends
	 * the playback request of the given kind to waitDataPortOver.
	 */
	private void WAIT_Data(String dvr_name, Rtsp_PB PB_Type, int sbe_index,
			long sbt_ch_bits) {
		int error = 0;
		int wait_count = 90;
		while (MapCtrl.IsDeviceConnected(dvr_name) != 3 && wait_count > 0
				&& !exitView) {
			error = (int) MapCtrl.IsERROR(dvr_name);
			if (error != 0 || exitView) {
				break;
			}
			wait_count--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		MapCtrl.sendPollStatus(dvr_name);
		wait_count = 90;
		// wait_count is reused, so after this loop it only reflects the poll-status wait of up to
		// 90 × 100 ms = 9 s. The success check below depends on this wait alone, not on the
		// connection loop above.
		while (!MapCtrl.getIsPollStatus(dvr_name) && wait_count > 0
				&& !exitView) {
			wait_count--;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!exitView) {
			// Only a positive error code takes the alert branch.
			if (error > 0) {
				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						dvr_name));

				new Thread() {
					public void run() {
						stopAnimating.sendMessage(stopAnimating.obtainMessage());
					}
				}.start();
			} else if (wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_name) != 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (PB_Type == Rtsp_PB.SbE) {
					// The what values 9, 10 and 11 tell waitDataPortOver which playback kind
					// follows. For SbE the index travels in arg1.
					waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(9,
							sbe_index, 0, PB_Type));
				} else if (PB_Type == Rtsp_PB.SbT) {
					Rtsp_SbT_Data SbT_data = new Rtsp_SbT_Data();
					SbT_data.dev_name = dvr_name;
					SbT_data.pbType = PB_Type;
					// split the 64-bit channel mask into its low and high 32-bit halves
					SbT_data.sbt_ch_bits = sbt_ch_bits & 0xFFFFFFFFL;
					// The mask after the shift keeps the high word unsigned: with bit 63 set this
					// gives 0x80000000, not a negative value.
					SbT_data.sbt_ch_bits32 = (sbt_ch_bits >> 32) & 0xFFFFFFFFL;
					waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(10,
							SbT_data));
				} else if (PB_Type == Rtsp_PB.PushAlarm) {
					waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(11,
							PB_Type));
				}
				stopAnimating.sendMessage(stopAnimating.obtainMessage());

			} else {
				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						dvr_name));
				new Thread() {
					public void run() {
						stopAnimating.sendMessage(stopAnimating.obtainMessage());
					}
				}.start();
			}
		}
	}

	/**
	 * Waits for dev_data to reach connection state 3, then loads device info and registers the
	 * alarm and reconnect handlers. It also updates the picker and, in multi-device SbT mode,
	 * opens playback by time. This blocks the calling thread.
	 */
	private void WAIT(final DeviceData dev_data) {
		final String dvr_Btn_title = dev_data.m_dev_name;
		int wait_count = 90;
		int error = 0;

		DataBase db = new DataBase(this);
		int dvr_index = db.getDeviceIndexByName(dev_data.m_server_name);
		final DeviceData serverDev = db.getDeviceData(dvr_index);
		// Timeouts count 1 s sleeps: 90 s by default and 130 s when a QR string is set.
		// m_qrcode_string must not be null here.
		if (!dev_data.m_qrcode_string.equals("")) {
			wait_count = 130;
		}
		if (dev_data.m_dev_type.equals("CMS Server")) {
			// This check runs after the QR one, so a CMS Server with a QR string waits 110 s, not
			// 130.
			wait_count = 110;
		}
		MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title,
				audioBroadcastEjectHandler);
		// In multi-device mode the error of an already connected device is read here. It is
		// therefore set even when the loop below never runs.
		if (isMultipleDevice == true && MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0) {
			error = (int) MapCtrl.IsERROR(dvr_Btn_title);
		}
		if (isMultipleDevice == true) {
			DeviceData multiple_data = db.getDeviceData(0);

			lastDevice_name = multiple_data.m_dev_name;
			lastServer_name = multiple_data.m_server_name;
			last_dev_type = multiple_data.m_dev_type;
		} else {
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			last_dev_type = dev_data.m_dev_type;
		}

		db.close();// close the db
 		while (MapCtrl.IsDeviceConnected(dvr_Btn_title) != 3 && wait_count > 0
				&& !exitView) {
			error = (int) MapCtrl.IsERROR(dvr_Btn_title);

			if (error != 0 || exitView) {
				break;
			}
			wait_count--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0) {
			error = (int) MapCtrl.IsERROR(dvr_Btn_title);
		}
		if(!exitView) {
			if (error != 0) {

				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						error, 0, dvr_Btn_title));

				stopAnimating.sendMessage(stopAnimating
						.obtainMessage(98761));

			} else if (wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_Btn_title) != 0) {

				// CMS Server skips the poll-status wait, so wait_count keeps whatever the
				// connection loop left.
				if (!dev_data.m_dev_type.equals("CMS Server")) {
					MapCtrl.sendPollStatus(dvr_Btn_title);
					wait_count = 90;
					while (!MapCtrl.getIsPollStatus(dvr_Btn_title)
							&& wait_count > 0 && !exitView) {
						wait_count--;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if(!exitView) {
					if (error > 0) {
						alertHandler.sendMessage(alertHandler.obtainMessage(98765,
								error, 0, dvr_Btn_title));

						new Thread() {
							public void run() {
								stopAnimating.sendMessage(stopAnimating
										.obtainMessage(98761));
							}
						}.start();
					} else if (wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_Btn_title) != 0) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (isMultipleDevice == true) {
							MapCtrl.getAuthAndSystem(dvr_Btn_title);
							MapCtrl.getNetworkEx(dvr_Btn_title);
							int pos_Start = splitPageNumber * currentSplitViewCount;
							String posDvrName = null;
							if (currentDevices != null) {
								if (currentDevices[pos_Start] != null) {
									posDvrName = currentDevices[pos_Start].dev_name;
								}
							}
							if (posDvrName != null) {
								if (posDvrName.equals(dvr_Btn_title)) {
									MapCtrl.getCameras(dvr_Btn_title);
								}
							}
							if (MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0) {
								if(!exitView) {

									if(is_sendAudio) {
										MapCtrl.SetAudioInput(dvr_Btn_title, false);
									}									

									MapCtrl.SetAudioInput(dvr_Btn_title, is_sendAudio);
								}								
							}
						} else {
							MapCtrl.getAuthAndSystem(dvr_Btn_title);
							MapCtrl.getCameras(dvr_Btn_title);
							MapCtrl.getNetworkEx(dvr_Btn_title);
						}
						if (!"CMS Server".equals(dev_data.m_dev_type)) {
							Reg_AlarmNotify_Param reg_param = null;
							reg_param = ActivityCommonAction
									.createReg_AlarmNotify_Param(this,
											reg_param);
							reg_param.dvr_name = dvr_Btn_title;
							// A DVR behind a CMS server uses the server's IP address with its own
							// control port.
							if ("DVR/CMS Server".equals(dev_data.m_dev_type)) {
								reg_param.dvr_url = serverDev.m_ip_addr;;
								reg_param.control_port = (short) dev_data.m_ctrl_port;
							} else {
								reg_param.dvr_url = ActivityCommonAction
										.getDVRIPaddress(dev_data);
								reg_param.control_port = (short) ActivityCommonAction
										.getDVRCtrlPort(dev_data);
							}
							MapCtrl.SendGetAlarmNotifyStatusMsg(dvr_Btn_title,
									reg_param);
						}

						MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title,
								notifyDVR_disconnectedHandler);
						MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, reconnectSuccessHandler);
						if ("CMS Server".equals(dev_data.m_dev_type)) {
							MapCtrl.setServerDeviceChangeNotifyHandler(
									dvr_Btn_title, ServerDeviceChangeNotify);
						// A single-device view connects only the first child listed by the server.
						if (!isMultipleDevice) {
							allCountries = UpdatePickerListNameforSingleDevice(allCountries, dvr_Btn_title, dev_data.m_dev_type);

							ArrayList<VtServerDevTag> child_list = MapCtrl.getServerChildList(dvr_Btn_title);
							if(child_list != null && child_list.size() > 0){
								String child_name = new String( (MapCtrl.getServerChildList(dvr_Btn_title).get(0)).dev_name );
								DeviceContent child_content = getDeviceContent(child_name);
								DeviceData child_data = CreateChildDeviceData(dvr_Btn_title, child_content);
								ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, child_data));
							}
						} else {
							ConnectMD_OneCMSServer_Children(dev_data);
							UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
						}
						} else if ("DVR".equals(dev_data.m_dev_type)) {

							if(isMultipleDevice) {
								UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
							} else  {
								allCountries = UpdatePickerListNameforSingleDevice(allCountries, dvr_Btn_title, dev_data.m_dev_type);
								applyPickerList.sendMessage(applyPickerList.obtainMessage(1, dev_data));
							}


						} else if ("DVR/CMS Server".equals(dev_data.m_dev_type)) {
							if(!isMultipleDevice) {
								allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_data.m_server_name , "CMS Server");
								applyPickerList.sendMessage(applyPickerList.obtainMessage(0, dev_data));
							}
						}

						if (isMultipleDevice && m_is_SbT_MD) {
							// collect the channels of this device on the current split page as bit masks
							int ch_bits = 0;
							int ch_bits32 = 0;
							int start = currentSplitViewCount * splitPageNumber;
							int end = start + currentSplitViewCount;
							ArrayList<String> ch_list = new ArrayList<String>();
							// Every slot from start to end - 1 must exist and be non-null, since
							// each one is dereferenced.
							for (int j = start; j < end; j++) {
								if(currentDevices[j].dev_name.equals(dvr_Btn_title)){
									String ch_str = String
											.valueOf(currentDevices[j].ch);
									if (!ch_list.contains(ch_str)) {
										ch_list.add(ch_str);
										// ch_list keeps each channel once, so += acts like a
										// bitwise OR; a repeated channel would otherwise carry
										// into the next bit. Channel 3 adds 8 to ch_bits; channel
										// 35 adds 8 to ch_bits32.
										if (currentDevices[j].ch < 32)
											ch_bits += 1 << currentDevices[j].ch;
										else
											ch_bits32 += 1 << (currentDevices[j].ch - 32);
									}

								}
							}

							m_openPBResult = MapCtrl
									.PlaybackOpenByTime(dvr_Btn_title, ch_bits,
											ch_bits32, (byte) 15,
											(short) m_year, (short) m_month,
											(short) m_day, (short) m_hour,
											(short) m_minute, (short) m_second);

							m_sendPBResult = MapCtrl.SetPlaybackCmd(
									dvr_Btn_title,
									PB_ENUM.PB_PLAY.get_value(), (short) 0,
									(short) 0);
							ch_list.clear();
							// exitView is cleared after playback starts, so the notifications
							// below are still sent on this path.
							exitView = false;
							stopUpdateView = false;
						}
						if(!exitView) {
							waitOver.sendMessage(waitOver.obtainMessage());
							stopAnimating.sendMessage(stopAnimating.obtainMessage(98762, 0, 0, dvr_Btn_title));
							if(!isMultipleDevice){
								playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
							}
						}
					} else {
						alertHandler.sendMessage(alertHandler.obtainMessage(98765,
								error, 0, dvr_Btn_title));

						new Thread() {
							public void run() {
								stopAnimating.sendMessage(stopAnimating
										.obtainMessage(98761));
							}
						}.start();
					}
				}
			} else {

				MapCtrl.ConnectToDevice(dvr_Btn_title, false, false);
				alertHandler.sendMessage(alertHandler.obtainMessage(98765,
						error, 0, dvr_Btn_title));
				stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			}
		}
	}

}
