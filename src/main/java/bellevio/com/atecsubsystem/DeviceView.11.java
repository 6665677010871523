package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DeviceView extends Activity implements MapCtrl_H, Message_H,
		View.OnTouchListener {

	private boolean is_sendAudio;
	private boolean is_recvAudio;
	public static Boolean isMultipleDevice = false; // flag will reference all
													// device
	private FrameLayout FrameLayout01; // Layout of device video
	static boolean isPortrait = true; // portrait/landscape flag
	private LinearLayout main_ToolBar; // main tool bar
	private LinearLayout playbackToolBar; // playback tool bar
	private LinearLayout adv_ToolBar;
	private LinearLayout main_MenuBar; // main side menu bar
	private LinearLayout ptz_MenuBar; // ptz side menu bar
	private LinearLayout ptz_MenuBar2; // ptz side menu bar
	private LinearLayout ptz_MenuBar3; // ptz side menu bar
	private LinearLayout ptz_GotoView;
	private LinearLayout ptz_SetPresetView;
	private LinearLayout ptz_ClearPresetView;
	private LinearLayout ptzCtrlBar_0; // ptz control bar
	private LinearLayout ptzCtrlBar_1; // ptz control bar
	private LinearLayout ptzCtrlBar_2; // ptz control bar
	private LinearLayout Channel_View;
	private TextView desLabel;
	private LinearLayout bar;
	private Button ptz_Goto_Ok_Btn;
	private Button ptz_SetPreset_Ok_Btn;
	private Button ptz_ClearPreset_Ok_Btn;

	private EditText ptz_Goto_Text;
	private EditText ptz_SetPreset_Text;
	private EditText ptz_ClearPreset_Text;
	private ImageButton audioSend_Btn;
	private ImageButton audioRecv_Btn;
	private ImageButton playback_GoBack_Btn;
	private ImageButton ptz_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton SearchByTime_Btn;

	private int splitPageNumber = 0; // Current Split page for multiple devices

	private int nowFocusChannel; // current focus channel
	private int mainChannel;

	private int nowBarMode = 0; // bar mode 0 : main(up/down) 1: ptzLeft 2:
								// ptzRight 3:PTZUpDown
	private Handler TimerViewHandler = new Handler();
	/**
	 * One entry per tile slot. The 75 slots match the loops over 75 in this class.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75]; // Image
																		// View
																		// list
																		// by
																		// multilayout
																		// setting
	private int nowSelectDevice; // index of current fouce dvr/ipcam device

	public CurrentDevice currentDevices[]; // list of current show devices
	private int currentSplitViewCount; // current number of multiple device

	private boolean m_is_SbE; // flag of search by event
	public boolean m_is_SbT_MD; // flag of search by time for multiple dvr
	public boolean m_is_MD_to_1D;
	boolean m_needResetEventPageforMDto1D; // flag of need reset event page
											// in search event page
	public boolean m_return; // flag of return
	private static boolean m_reset_event_page; // flag of reset event page
	private int viewTimeCount; // time count after touch view
	private String lastFocusDvrName; // last DeviceView focused dvr device name

	private boolean m_is_rtsp; // device is support rtsp real time?
	private boolean m_open_google_map; // is open map function?
	/**
	 * Passed to every RTSP channel URL command as the stream choice.
	 */
	private int m_switchable; // streaming index for all devices
	private String m_rtsp_res;
	private String m_dev_type;
	private DeviceData m_device_data;
	private WebView m_webView;
	public static boolean isPlayBack;
	public static String dvr_Btn_title;
	public boolean isLocalPB;
	private LocalPB videoPlayback;
	private Runnable resetTimerView_Delay;

	/**
	 * Hides every bar, then shows the set for the given mode. Modes 0-3 are listed on nowBarMode.
	 * 4 is playback, 5 is play, 6-8 are the PTZ goto, set-preset and clear-preset entry views, and
	 * 9 is the advanced tool bar.
	 */
	private void selectBarMode(int mode) {

		nowBarMode = mode;
		main_MenuBar.setVisibility(View.INVISIBLE);
		main_ToolBar.setVisibility(View.INVISIBLE);
		playbackToolBar.setVisibility(View.INVISIBLE);
		adv_ToolBar.setVisibility(View.INVISIBLE);
		ptz_GotoView.setVisibility(View.INVISIBLE);
		ptz_Goto_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_SetPresetView.setVisibility(View.INVISIBLE);
		ptz_SetPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_ClearPresetView.setVisibility(View.INVISIBLE);
		ptz_ClearPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		ptzCtrlBar_0.setVisibility(View.INVISIBLE);
		ptzCtrlBar_1.setVisibility(View.INVISIBLE);
		ptzCtrlBar_2.setVisibility(View.INVISIBLE);
		ptz_MenuBar.setVisibility(View.INVISIBLE);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		Channel_View.setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ptz_Goto_Text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ptz_SetPreset_Text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ptz_ClearPreset_Text.getWindowToken(), 0);

		{
			SearchByEvent_Btn.setEnabled(true);
			SearchByEvent_Btn.setAlpha(255);
			SearchByTime_Btn.setEnabled(true);
			SearchByTime_Btn.setAlpha(255);
		}
		switch (mode) {
		case 0: // main(up)
			main_MenuBar.setVisibility(View.VISIBLE);
			main_ToolBar.setVisibility(View.VISIBLE);
			break;
		case 1: // ptzLeft
			main_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_0.setVisibility(View.VISIBLE);
			break;
		case 2: // ptzRight
			main_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_1.setVisibility(View.VISIBLE);
			break;
		case 3: // PTZUpDown
			ptz_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_2.setVisibility(View.VISIBLE);
			break;
		case 4: // playback mode
			main_MenuBar.setVisibility(View.VISIBLE);
			playbackToolBar.setVisibility(View.VISIBLE);
			boolean bFuncEnabled;
			{
				ptz_Btn.setEnabled(true);
				ptz_Btn.setAlpha(255);
				SearchByEvent_Btn.setEnabled(false);
				SearchByEvent_Btn.setAlpha(70);
				SearchByTime_Btn.setEnabled(false);
				SearchByTime_Btn.setAlpha(70);
			}

			// Go-back in playback depends on device support only when playback came from search by
			// event. The focused device name is used for multiple devices and the title device
			// otherwise.
			if (m_is_SbE) {
				if (isMultipleDevice) {
					bFuncEnabled = MapCtrl
							.IsSupportPB_GoBack(lastFocusDvrName);
				} else {
					bFuncEnabled = MapCtrl.IsSupportPB_GoBack(dvr_Btn_title);
				}
				if (!bFuncEnabled) {
					playback_GoBack_Btn.setEnabled(false);
					playback_GoBack_Btn.setAlpha(70);
				} else {
					playback_GoBack_Btn.setEnabled(true);
					playback_GoBack_Btn.setAlpha(255);
				}
			} else {
				playback_GoBack_Btn.setEnabled(true);
				playback_GoBack_Btn.setAlpha(255);
			}
			break;
		case 5: // play mode
			main_MenuBar.setVisibility(View.VISIBLE);
			main_ToolBar.setVisibility(View.VISIBLE);

			ptz_Btn.setEnabled(true);
			ptz_Btn.setAlpha(255);
			SearchByEvent_Btn.setEnabled(false);
			SearchByEvent_Btn.setAlpha(70);
			SearchByTime_Btn.setEnabled(false);
			SearchByTime_Btn.setAlpha(70);
			break;
		// Each PTZ entry mode hides the channel view and bar and shows one menu bar with its own
		// text view and OK button.
		case 6:
			imm.toggleSoftInput(R.id.PTZ_Goto_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			ptz_MenuBar.setVisibility(View.VISIBLE);
			ptz_MenuBar2.setVisibility(View.INVISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			ptz_Goto_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_GotoView.setVisibility(View.VISIBLE);
			break;
		case 7:
			imm.toggleSoftInput(R.id.PTZ_SetPreset_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			ptz_MenuBar.setVisibility(View.INVISIBLE);
			ptz_MenuBar2.setVisibility(View.VISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			ptz_SetPreset_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_SetPresetView.setVisibility(View.VISIBLE);
			break;
		case 8:
			imm.toggleSoftInput(R.id.PTZ_ClearPreset_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			ptz_MenuBar.setVisibility(View.INVISIBLE);
			ptz_MenuBar2.setVisibility(View.INVISIBLE);
			ptz_MenuBar3.setVisibility(View.VISIBLE);
			ptz_ClearPreset_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_ClearPresetView.setVisibility(View.VISIBLE);
			break;
		case 9:
			main_MenuBar.setVisibility(View.VISIBLE);
			adv_ToolBar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// In landscape, each mode change restarts the timer that hides the views.
		if (!isPortrait) {
			resetViewTimeCount();
		}
	}

	// ==============================================================
	// audioSend_Btn_Function
	// ================================================================
	private void audioSend_Btn_Function() {

		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_IN));
		desLabel_anim();
		if (!isPortrait) {
			// Pressing a button in landscape sets the hide countdown to 4 and, if the views are
			// hidden, shows them and starts the one-second timer.
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		// The current state decides the command: if audio is being sent, it is stopped, and the
		// other way round.
		if (is_sendAudio) {
			if (isMultipleDevice == false)
				MapCtrl.SetAudioInput(dvr_Btn_title, false);
			else {
				SetALLMultipleDeviceAudioInput(false);
			}
			audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
		} else {
			if (isMultipleDevice == false)
				MapCtrl.SetAudioInput(dvr_Btn_title, true);
			else
				SetALLMultipleDeviceAudioInput(true);
			audioSend_Btn.setImageResource(R.drawable.btn_audiosend_down);
		}
		is_sendAudio = !is_sendAudio;
	}
	/**
	 * Walks all 75 slots of currentDevices, so every slot must be filled. Each device name gets
	 * one call. A "DVR/CMS Server" entry also switches its cms_server, once per distinct device.
	 */
	private void SetALLMultipleDeviceAudioInput(boolean AI_Flag)
	{
		ArrayList<String> dev_list = new ArrayList<String>();
		for (int da = 0; da < 75; da++) {
			if (!dev_list.contains(currentDevices[da].dev_name)) {
				
				if (currentDevices[da].dev_type.equals("DVR/CMS Server")) {
					MapCtrl.SetAudioInput(currentDevices[da].cms_server ,
							AI_Flag);
				}
				MapCtrl.SetAudioInput(currentDevices[da].dev_name,
						AI_Flag);
				dev_list.add(currentDevices[da].dev_name);
			}
		}
		dev_list.clear();
	}

	// ==============================================================
	// audioRecv_Btn_Function
	// ================================================================
	private void audioRecv_Btn_Function(boolean needReOpenAudio) {

		if (!needReOpenAudio) {
			desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_OUT));
			desLabel_anim();
		}
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		// Re-opening first closes every audio output and forces is_recvAudio to false, so the code
		// below always takes the open path for the current focus channel.
		if (needReOpenAudio) {
			MapCtrl.CloseAllAudioOutput();
			closeALLRTSPLiveAudioCH();
			closeRtspLiveAudioForIPCAM();
			is_recvAudio = false;
			mainChannel = nowFocusChannel;

		}
		// With more than one split view, or after switching from multiple devices to one, the
		// audio channel follows the focused tile. With a single view it keeps the previous
		// mainChannel.
		if (currentSplitViewCount != 1 || m_is_MD_to_1D) {
			mainChannel = nowFocusChannel;
		}
		if (is_recvAudio) {
			if (isLocalPB) {
				videoPlayback.SetAudioOutput(false, mainChannel);
			} else {
				if (isMultipleDevice == false && !m_is_MD_to_1D) {
					MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
				} else {
					MapCtrl.CloseAllAudioOutput();
				}
			}
			audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
		} else {
			Log.i("AudioINTest", "===== AudioOut OPEN ===== mainChannel="
					+ mainChannel);
			if (isLocalPB) {
				videoPlayback.SetAudioOutput(true, mainChannel);
				audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
			} else {
				if (isMultipleDevice == false && !m_is_MD_to_1D) {
					MapCtrl.SetAudioOutput(true, dvr_Btn_title, mainChannel);
					audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
				} else {

					// In multiple-device mode, audio opens on the focused tile's own device and
					// channel rather than on mainChannel.
					if (currentDevices != null) {
						MapCtrl.SetAudioOutput(true,
								currentDevices[nowFocusChannel].dev_name,
								currentDevices[nowFocusChannel].ch);
						audioRecv_Btn
								.setImageResource(R.drawable.btn_audiorec_down);
					}
				}
			}
		}

		if (!isLocalPB) {
			if (is_recvAudio) {
				audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);

				if (isMultipleDevice == false && !m_is_MD_to_1D) {
					if (m_is_rtsp) {
						closeRtspLiveVideo(m_device_data.m_dev_name,
								mainChannel, true, isPlayBack);
						if (isIPCAM_Device(m_dev_type))
							openRtspLiveAudioForIPCAM(m_device_data.m_dev_name,
									mainChannel,
									(is_recvAudio == true) ? false : true);
					}

				} else {
					closeALLRTSPLiveAudioCH();
					closeRtspLiveAudioForIPCAM();
				}
			} else {
				audioRecv_Btn
						.setImageResource(R.drawable.btn_audiorec_down);

				if (isMultipleDevice) {
                    if (currentDevices != null) {
                        DeviceData dev_data_ = currentDevices[nowFocusChannel].dev_data;
                        int ch_ = currentDevices[nowFocusChannel].ch;
                        if (dev_data_ != null) {
                            // RTSP audio is used when the device has RTSP enabled and MapCtrl
                            // reports support, or when the device is an IP camera. IP cameras use
                            // their own audio call instead of the channel URL command.
                            boolean rtsp_enable = (dev_data_.m_rtsp
                                    && MapCtrl
                                    .IsDeviceSupportRtsp(dev_data_.m_dev_name))
                                    || isIPCAM_Device(dev_data_.m_dev_type);

                            if (rtsp_enable) {
                                if (!isIPCAM_Device(dev_data_.m_dev_type))
                                    SendRTSPLiveCH_URLCmd(dev_data_,
                                            ch_, m_rtsp_res, m_switchable,
                                            true, isPlayBack);
                                else
                                    openRtspLiveAudioForIPCAM(
                                            dev_data_.m_dev_name, ch_,
                                            (is_recvAudio == true) ? false
                                                    : true);

                            }
                        }
                    }
                }
				else
				{
					if (m_is_rtsp) {
						if (!isIPCAM_Device(m_dev_type))
							SendRTSPLiveCH_URLCmd(m_device_data, mainChannel,
									m_rtsp_res, m_switchable, true, isPlayBack);
						else
							openRtspLiveAudioForIPCAM(m_device_data.m_dev_name,
									mainChannel,
									(is_recvAudio == true) ? false : true);
					}
				}
			}
		}

		// The toggle comes last, so everything above reads the old state: true means audio is
		// being turned off. Inside the RTSP block, the expression (is_recvAudio == true) ? false :
		// true therefore passes the new state: false when closing, true when opening.
		is_recvAudio = !is_recvAudio;
	}

	// ==============================================================
	// screenPrint_Btn_Function
	// ================================================================
	private void scanMedia(File file) {
		new ImageMediaScanner(this, file);
	}

	private void screenPrint_Btn_Function() {

		Date now_date;
		File myDrawFile;
		String timestampe;
		Bitmap bm;
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SNAPSHOT));
		desLabel_anim();
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		int obj_x = 0;
		int obj_y = 0;
		// Tiles per side is the square root of the split count, rounded down. For 9 views that
		// gives 3, so each tile is 640/3 = 213 by 480/3 = 160 pixels. A count of 8 also gives 2
		// per side.
		int h_view_count = (int) Math.sqrt(currentSplitViewCount);
		int bitmapUnitW = 640 / h_view_count;
		int bitmapUnitH = 480 / h_view_count;
		Rect src = new Rect(), dst = new Rect();
		int obj_curPos = 0;
		src.top = 0;
		src.left = 0;
		Bitmap bgMap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(bgMap);
		// In map mode only the web view is captured, and it is scaled into the top-left tile
		// instead of filling the whole 640x480 image.
		if (m_open_google_map) {
			m_webView.setDrawingCacheEnabled(true);
			bm = m_webView.getDrawingCache();
			src.top = 0;
			src.left = 0;
			src.right = bm.getWidth();
			src.bottom = bm.getHeight();
			dst.top = 0;
			dst.bottom = dst.top + bitmapUnitH;
			dst.left = 0;
			dst.right = bitmapUnitW;
			cv.drawBitmap(bm, src, dst, null);
			m_webView.setDrawingCacheEnabled(false);
		} else {
			for (int da = 0; da < 75; da++) {
				if (objArrayView[da].is_Show == true) {
					System.out.println("obj[" + da + "] pos = "
							+ objArrayView[da].now_pos);
					bm = ((BitmapDrawable) objArrayView[da].img.getDrawable())
							.getBitmap();
					src.right = bm.getWidth();
					src.bottom = bm.getHeight();
					obj_curPos = objArrayView[da].now_pos;
					// The tile index is laid out row by row. For example, now_pos 5 with 3 per
					// side is row 1, column 2, so the tile is drawn at left 426, top 160.
					obj_y = (int) Math.floor((obj_curPos * 1.0) / h_view_count);
					obj_x = (int) ((obj_curPos) % h_view_count);
					dst.top = obj_y * bitmapUnitH;
					dst.bottom = dst.top + bitmapUnitH;
					dst.left = obj_x * bitmapUnitW;
					dst.right = dst.left + bitmapUnitW;
					cv.drawBitmap(bm, src, dst, null);
				}
			}
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		File myDir = new File("/sdcard/DCIM/dvr_image");
		if (!myDir.exists()) {
			myDir.mkdir();
		}

		try {
			now_date = new Date();
			SimpleDateFormat temp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			timestampe = temp.format(now_date);
			// The file name is the time to the second, for example 2000_01_02_03_04_05.jpg.
			myDrawFile = new File(myDir.getPath() + "/" + timestampe + ".jpg");

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myDrawFile));
			bgMap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			scanMedia(myDrawFile);
		} catch (Exception ex) {
			String strEx = ex.toString();
			System.out.println(strEx);
		}
	}

	// ==============================================================
	// SearchByTime_Btn_Function
	// ================================================================
	private void SearchByTime_Btn_Function() {

		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_TIME);
		desLabel_anim();
		int[] ch_bits = new int[75];
		int[] ch_bits32 = new int[75] ;
		Arrays.fill(ch_bits, 0);
		Arrays.fill(ch_bits32, 0);
		
		if (isMultipleDevice == false) {
			// single device
			for (int da = 0; da < 75; da++) {
				// Channels 0-31 go into ch_bits and channels 32 and up into ch_bits32 at bit
				// (channel - 32). For example, channel 35 sets bit 3 of ch_bits32. A single device
				// uses only entry 0 of each array.
				if (da<32){
					ch_bits[0] |= (objArrayView[da].is_Show == true ? (0x1 << da) : 0);
				}else {
					ch_bits32[0] |= (objArrayView[da].is_Show == true ? (0x1 << (da-32)) : 0);
				}	
			}
			if (m_open_google_map) {
				// 是否為Google map
				int firstChannel = currentSplitViewCount * splitPageNumber;
				int lastChannel = currentSplitViewCount + firstChannel;
				for (int da = firstChannel; da < lastChannel; da++) {
					if(da<32)
						ch_bits[0] |= (0x1 << da);
					else 
						ch_bits32[0] |= (0x1 << (da-32));
				}
			}
		} else {
			m_is_SbT_MD = true;
			String dev_name;
			ArrayList<String> dev_list = new ArrayList<String>();
			ArrayList<String> ch_list = new ArrayList<String>();
			int firstChannel = currentSplitViewCount * splitPageNumber;
			int lastChannel = currentSplitViewCount + firstChannel;
			dev_list.clear();
			// Each distinct device on the page gets one array index, in order of first appearance.
			// That index is the dvr slot used for its channel bits below.
			for (int da = firstChannel; da < lastChannel; da++) {
				dev_name = currentDevices[da].dev_name;
				if (!dev_list.contains(dev_name))
					dev_list.add(dev_name);
			}
			for (int dvr = 0; dvr < dev_list.size(); dvr++) {
				ch_list.clear();
				for (int da = firstChannel; da < lastChannel; da++) {
					if (currentDevices[da].dev_name.equals(dev_list.get(dvr))) {
						String ch_assign = String
								.valueOf(currentDevices[da].ch);
						// A channel repeated on the page for the same device sets its bit only
						// once.
						if (!ch_list.contains(ch_assign)) {
							if (currentDevices[da].ch < 32 )
								ch_bits[dvr] |= (0x1 << currentDevices[da].ch);
							else
								ch_bits32[dvr] |= (0x1 << (currentDevices[da].ch-32) );
							ch_list.add(ch_assign);
						}
					}
				}
			}

			dev_list.clear();
			ch_list.clear();
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (isMultipleDevice) {
			int firstChannel = currentSplitViewCount * splitPageNumber;
			// With multiple devices, the device name and index sent are those of the first tile on
			// the current page.
			bundle.putString("dev_name", currentDevices[firstChannel].dev_name);
			// 加入 nowSelectDevice 值
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(currentDevices[firstChannel].dev_name);
			db.close();
			bundle.putInt("nowSelectDevice", dvr_index);
		} else {
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
		}
		// m_return and ActivityCommonAction.m_deviceView are set before the search activity
		// starts, so they are in place when it runs.
		m_return = true;
		ActivityCommonAction.m_deviceView = this;

		bundle.putIntArray("ch_bits", ch_bits);
		bundle.putIntArray("ch_bits32", ch_bits32);
		intent.putExtras(bundle);
		intent.setClass(this, SearchByTime.class);
		// Request code 1 marks a return from search by time. Search by event uses 0.
		startActivityForResult(intent, 1);
	}

	private void SearchByEvent_Btn_Function() {

		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_EVENT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (isMultipleDevice) {
			m_reset_event_page = true;
			bundle.putString("dev_name", lastFocusDvrName);
		} else {
			// A reset is requested in single-device view only when the view came from multiple
			// devices and a reset is still pending.
			if (m_is_MD_to_1D && m_needResetEventPageforMDto1D)
				m_reset_event_page = true;
			bundle.putString("dev_name", dvr_Btn_title);
		}

		m_return = true;
		ActivityCommonAction.m_deviceView = this;

		bundle.putBoolean("event_reset", m_reset_event_page);
		intent.putExtras(bundle);
		intent.setClass(this, SearchByEvent.class);
		// The reset flag is put into the bundle first and then cleared, so a reset is requested
		// only once per trigger.
		m_reset_event_page = false;// reset flag
		m_needResetEventPageforMDto1D = false;
		startActivityForResult(intent, 0);
	}
}
