package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener{

	//PLAY BACK
	public static boolean isPlayBack = false;
	private boolean isPlaying = false;
	private ImageButton playback_Rewind_Btn;
	private ImageButton playback_GoBack_Btn;
	private ImageButton playback_PlayAndPause_Btn;
	private ImageButton playback_Stop_Btn;
	private ImageButton playback_Forward_Btn;
	private ImageButton playback_ForwardToEnd_Btn;
	public boolean isLocalPB;
	private int pb_mode;

	private TextView desLabel;

	private boolean is_recvAudio = false;

	private TextView m_gpsTextView;
	private boolean m_first_gps_data;
	
	//CH
	private boolean m_is_rtsp = false;
	private boolean is_disconnecting = false;
	private String m_rtsp_res;
	/**
	 * There are 75 view slots shared statically. The loops over currentDevices and ImgCH_Bitmap
	 * assume at least this many entries.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	
	private String lastFocusDvrName;
	private int lastFocusDvrIndex;
	
	static boolean isPortrait = true;
	private int m_switchable = 0;

	public boolean stopUpdateView;

	/** pb */
	private boolean m_is_SbT;
	private boolean m_is_SbE;
	private boolean m_is_pb_normal_play;
	public boolean m_is_SbT_MD;

	private DeviceData m_device_data;
	private String m_dev_type;
	private int mainChannel;
	/**
	 * There is one mirror entry per channel, 64 in all, zeroed when local playback stops.
	 */
	private int[] mirrorLocalPBArray = new int[64];

	
	public static String dvr_Btn_title;
	public static Boolean isMultipleDevice = false;
	private int currentSplitViewCount;
	private int splitPageNumber = 0;
	private int nowFocusChannel;

	public boolean m_return;

	private int nowSelectDevice;

	public CurrentDevice[] currentDevices;


	private Bitmap[] ImgCH_Bitmap;

	/**
	 * These ids are passed as the flag selector to setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue = 0;

		private PB_FLAG_ID_ENUM(int value) {
			PbIdValue = value;
		}

		public int get_value() {
			return PbIdValue;
		}
	}

	private void alarmIO_Btn_Function(){

		// Decoder updates are stopped before the alarm screen is opened.
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.ALARM_IN_OUT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		m_return = true;
		ActivityCommonAction.m_deviceView = this;

		// With multiple devices the last focused device and its index are sent. Otherwise
		// dvr_Btn_title and nowSelectDevice are sent.
		if(isMultipleDevice == true){
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(lastFocusDvrName);
			DeviceData thisDevice = db.getDeviceData(dvr_index);
			db.close();
			bundle.putString("dev_name", lastFocusDvrName);
			bundle.putInt("nowSelectDevice", lastFocusDvrIndex);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE",  is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(thisDevice));
			// The cast keeps only 16 bits, so ports above 32767 become negative; for example,
			// 40000 is sent as -25536.
			bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
		}else{
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
			DeviceData thisDevice = db.getDeviceData(dvr_index);
			db.close();
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE",  is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(thisDevice));
			bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
		}
		intent.putExtras(bundle);
		intent.setClass(this, AlarmIO.class);
		// Request code 2 identifies this launch in the activity result callback.
		startActivityForResult(intent, 2);
	}

	class DeviceContent{
		DeviceContent(){
			this.dev_name = "";
			this.dev_type = "";
			this.server_name = "";
			this.child_Data = null;
			this.is_rtsp = false;
		}

		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;
	}

	private int nowBarMode = 0;

	private void ptz_Btn_Function(){
		Log.i("DeviceView", "ptz_Btn_Function()");
		int tmp_mode = 1;

		// bar modes 4 and 5 switch to mode 4, any other mode opens mode 1
		if(nowBarMode == 4 || nowBarMode == 5)
			tmp_mode = 4;

		selectBarMode(tmp_mode);
	}

	private void playback_gotoMain_Btn_Function(){
		selectBarMode(5);
	}

	private void ChangeAllPlayBackBtn(int cmd){
		// The view time count is reset only in landscape.
		if(isPortrait == false){
			resetViewTimeCount();
		}

		playback_ForwardToEnd_Btn.setImageResource(R.drawable.singlestep);
		playback_Forward_Btn.setImageResource(R.drawable.fastforward);
		playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse);
		playback_Stop_Btn.setImageResource(R.drawable.playstop);
		playback_Rewind_Btn.setImageResource(R.drawable.fastbackward);
		playback_GoBack_Btn.setImageResource(R.drawable.fastgoback);

		// All icons are reset and isPlaying is cleared first. Only PB_PLAY sets it back, so
		// PB_PAUSE and PB_SF leave no button shown as pressed.
		isPlaying = false;

		if(cmd == PB_ENUM.PB_FB.get_value()){
			playback_Rewind_Btn.setImageResource(R.drawable.fastbackward_down);
		}

		if(cmd == PB_ENUM.PB_FF.get_value()){
			playback_Forward_Btn.setImageResource(R.drawable.fastforward_down);
		}

		if(cmd == PB_ENUM.PB_PLAY.get_value()){
			playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse_down);
			isPlaying = true;
		}

		if(cmd == PB_ENUM.PB_STOP.get_value()){
			playback_Stop_Btn.setImageResource(R.drawable.playstop_down);
		}
	}

	private void playback_PlayAndPause_Btn_Function(){
		// The button toggles on isPlaying, which is set only by ChangeAllPlayBackBtn.
		if(isPlaying == false){
			ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
			if(isLocalPB == true){
				sendPlayBackcmd(3, "Playback");
			}else{
				m_is_pb_normal_play = true;
				if(isMultipleDevice == true){
					playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
				}else{
					MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);

					DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

					// For a device behind a DVR/CMS Server, the normal-play flag is set on both
					// the server name and the device name.
					if("DVR/CMS Server".equals(dev_content.dev_type)){
						MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					}

					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
			}
		}else{
			ChangeAllPlayBackBtn(PB_ENUM.PB_PAUSE.get_value());
			m_is_pb_normal_play = false;
			if(isMultipleDevice == true){
				playback_MultipleDevice_cmd(PB_ENUM.PB_PAUSE.get_value(), (short)0, (short)0);
			}else{
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PAUSE.get_value(), (short)0, (short)0);

				DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}

	private void playback_Stop_Btn_Function(){
		ChangeAllPlayBackBtn(PB_ENUM.PB_STOP.get_value());

		if(isLocalPB == true){
			sendPlayBackcmd(5, "Playback");
			// Leaving local playback clears its mode and the per-channel mirror entries.
			isLocalPB = false;

			pb_mode = 0;
			for(int i = 0; i < mirrorLocalPBArray.length; i++){
				mirrorLocalPBArray[i] = 0;
			}

			// This all-zero default is kept when no stored mirror string is found.
			String mirror_ch_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

			if(isMultipleDevice == false){

				String dev_name = dvr_Btn_title;

				DeviceContent deviceContent = getDeviceContent(dev_name);

				if(deviceContent != null){

					DataBase db = new DataBase(this);

					int dvr_index = -1;

					int dvr_count = db.GetDevicesCount();

					// A DVR/CMS Server takes its mirror string from its child record. A CMS Server
					// uses its server's device record, and any other type uses its own record.
					if(deviceContent.dev_type.equals("DVR/CMS Server")){
						int child_index = db.getChildDatabaseIndexByChildName(dev_name);
						if(child_index != -1){
							VtServerDevTag vtServerDevTag = db.getChildDataByChildName(dev_name);

							mirror_ch_str = vtServerDevTag.m_mirror_ch_str;
						}
					}else if(deviceContent.dev_type.equals("CMS Server")){
						dvr_index = db.getDeviceIndexByName(deviceContent.server_name);

					}else{
						dvr_index = db.getDeviceIndexByName(deviceContent.dev_name);
					}

					// dvr_index stays -1 when no device record applies or the name is not found.
					// The range check then leaves the earlier string in place.
					if(dvr_index >= 0 && dvr_index < dvr_count){
						DeviceData dev_data = db.getDeviceData(dvr_index);
						mirror_ch_str = dev_data.m_mirror_64ch_string;
					}

					db.close();
				}
			}
			setMirrorView(mirror_ch_str);
			// The next GPS data received is treated as the first again.
			m_first_gps_data = true;
		}

		// The focus channel is saved before resetZoomParameter and restored only after the split
		// view is redrawn.
		int tmpFocusCh = nowFocusChannel;
		resetZoomParameter();

		if(isMultipleDevice == true){
			// This is the slot window of the current split page. For example, with 4 views per
			// page on page 2, start is 8 and end is 12.
			int start = (currentSplitViewCount * splitPageNumber);
			int end =  start + currentSplitViewCount;

			ArrayList<String> nameList = new ArrayList<String>();
			nameList.clear();

			m_is_SbE = false;
			m_is_SbT = false;
			m_is_pb_normal_play = false;

			if(m_is_SbT_MD == true){
				ArrayList<String> list = new ArrayList<String>();
				for(int i =0; i < 75; i++){
					MapCtrl.SetAudioOutput(false, currentDevices[i].dev_name, currentDevices[i].ch);

					// Several slots can share one device, so the list makes sure stop, close and
					// flag resets run once per device. Audio is still muted for every slot's
					// channel.
					if(list.contains(currentDevices[i].dev_name) == false){
						MapCtrl.SetPlaybackCmd(currentDevices[i].dev_name, PB_ENUM.PB_STOP.get_value(), (short)0, (short)0);

						MapCtrl.ClosePlayback(currentDevices[i].dev_name);

						if("DVR/CMS Server".equals(currentDevices[i].dev_type)){
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
						}

						MapCtrl.setPlaybackFlags(currentDevices[i].dev_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
						MapCtrl.setPlaybackFlags(currentDevices[i].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);

						list.add(currentDevices[i].dev_name);
						MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);
						boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
						if(currentDevices[i].is_rtsp == true && isSupportRtsp == true){
							MapCtrl.DisconnectDevice_DataPort(currentDevices[i].dev_name);
						}
					}
				}

				m_is_SbT_MD = false;
			}else{
				MapCtrl.SetAudioOutput(false, lastFocusDvrName, mainChannel);
				MapCtrl.SetPlaybackCmd(lastFocusDvrName, PB_ENUM.PB_STOP.get_value(), (short)0, (short)0);

				MapCtrl.ClosePlayback(lastFocusDvrName);

				DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
				}

				MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			}

			// The RTSP playback flag is cleared for all 75 slots, but nameList keeps only distinct
			// device names from the current page.
			for(int i = 0; i < 75; i++){
				MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);

				if(i >= start && i < end){
					if(nameList.contains(currentDevices[i].dev_name) == false){
						nameList.add(currentDevices[i].dev_name);
					}
				}
			}

			for(int j = 0; j < nameList.size(); j++){
				long chs = 0;
				int k = 0;
				DeviceContent dev_content = getDeviceContent(nameList.get(j));

				boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(nameList.get(j));
				// Live RTSP is restarted only for devices that both support RTSP and are marked
				// RTSP, or for IP cameras.
				if( (isSupportRtsp == true && dev_content.is_rtsp == true) || (isIPCAM_Device(dev_content.dev_type) == true) ){
					// Only slots in the current page window are put into this device's mask.
					for(int i = start; i < end; i++){
						if(currentDevices[i].is_rtsp == true){
							if(nameList.get(j).equals(currentDevices[i].dev_name)){
								// k ends as the last slot in the page that matches this device,
								// and that slot's dev_data is sent with the whole channel mask.
								k = i;
								// The cast to long is what lets channels 32 to 63 set their own
								// bit, since an int shift only uses the low five bits of the
								// distance. Channels 0 and 3, for example, give chs = 0b1001 = 9.
								if((((long)0x01 << currentDevices[i].ch) & chs) == 0){
									chs |= ((long)0x01 << currentDevices[i].ch);
								}
							}
						}
					}
					SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, getRTSPSwitchable(), false, false);
				}

			}

		}else{
			MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
			MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_STOP.get_value(), (short)0, (short)0);
			MapCtrl.ClosePlayback(dvr_Btn_title);

			DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
			if("DVR/CMS Server".equals(dev_content.dev_type)){
				MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			}

			MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
			MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);

			long chs = 0;
			MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, false);
			boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
			if(m_is_rtsp == true && isSupportRtsp == true){
				MapCtrl.DisconnectDevice_DataPort(dvr_Btn_title);
				for(int i = 0; i < 64; i++){
					// Each visible view among the first 64 sets its own channel bit. The mask is a
					// long, so views 64 to 74 can never be included.
					if(objArrayView[i].is_Show == true && (((long)0x01 << i) & chs) == 0){
						chs |= ((long)0x01 << i);
					}
				}
				SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, false);
			}

			// This is cleared on the single-device path as well, so no multi-device playback state
			// carries over.
			m_is_SbT_MD = false;
		}

		isPlayBack = false;
		isPlaying = false;
		m_is_SbE = false;
		m_is_SbT = false;
		m_is_pb_normal_play = false;
		clearGoBackParameter();


		// Every view is restored to its cached bitmap from ImgCH_Bitmap.
		for(int i = 0; i < 75; i++){
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}

		if(isMultipleDevice == false && m_is_rtsp == true){
			setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
		}

		// The split view is not redrawn while stopUpdateView is set.
		if((isMultipleDevice == true) && (stopUpdateView == false)){
			showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
			checkCh();
			recordLastDeviceInfoByPos(splitPageNumber * currentSplitViewCount);
			changeMD_channels();
			nowFocusChannel = tmpFocusCh;
		}

		m_gpsTextView.setText("");
		setPlayBack(false);
		selectBarMode(0);
		checkCh();

		// Audio output was turned off above, so receiving is restarted if it was on.
		if(is_recvAudio == true){
			audioRecv_Btn_Function(true);
		}
	}

	private void playback_Forward_Btn_Function(){
		ChangeAllPlayBackBtn(PB_ENUM.PB_FF.get_value());
		if(isLocalPB == true){
			sendPlayBackcmd(1, "Playback");
		}else{
			// Fast forward, rewind and single step all clear the normal-play flag. Only Play sets
			// it.
			m_is_pb_normal_play = false;
			if(isMultipleDevice == true){
				playback_MultipleDevice_cmd(PB_ENUM.PB_FF.get_value(), (short)0, (short)0);
			}else{
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FF.get_value(), (short)0, (short)0);

				DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

			}
		}
	}

	private void playback_Rewind_Btn_Function(){
		ChangeAllPlayBackBtn(PB_ENUM.PB_FB.get_value());
		if(isLocalPB == true){
			sendPlayBackcmd(0, "Playback");
		}else{
			m_is_pb_normal_play = false;
			if(isMultipleDevice == true){
				playback_MultipleDevice_cmd(PB_ENUM.PB_FB.get_value(), (short)0, (short)0);
			}else{
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FB.get_value(), (short)0, (short)0);

				DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}

	private void playback_ForwardToEnd_Btn_Function(){
		ChangeAllPlayBackBtn(PB_ENUM.PB_SF.get_value());
		if(isLocalPB == true){
			sendPlayBackcmd(2, "Playback");
		}else{
			m_is_pb_normal_play = false;
			if(isMultipleDevice == true){
				playback_MultipleDevice_cmd(PB_ENUM.PB_SF.get_value(), (short)0, (short)0);
			}else{
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_SF.get_value(), (short)0, (short)0);

				DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}
}
