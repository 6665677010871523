package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

// This file is an excerpt of the DeviceView class. It covers the device picker setup,
// the time-based playback search, and the activity's configuration, key and lifecycle handling.
// The members below are declared elsewhere in the class and are used by this code:
//   private void checkStatus()
//   void changeMD_channels()
//   private void disableUIButton(int number_of_cameras)
//   private void WAIT_Data(String dvr_name, Rtsp_PB PB_Type, int sbe_index, long sbt_ch_bits)
//   private void back_Btn_Function()
//   private void dvr_Btn_Function(int DVR_Select, String dev_name)
//   private void checkCh()
//   private void setPlayBack(boolean enable)
//   private void showSplitForMultipleDevice(int page, int view_mode, int posFor1W)
//   private void recordLastDeviceInfoByPos(int position)
//   private void SetALLMultipleDeviceAudioInput(boolean AI_Flag)
//   private void setALLMultipleDeviceGoBackFlag(int value, boolean goBack_Flag)
//   private void SearchBy()
//   private void resetZoomParameter()
//   private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig)
//   private String[] getAllDeviceName(String[] dvrItems, boolean is_first)
//   private void UpdatePickerListNameFromDataBase()
//   private void closeRtspLiveVideo(String dev_name, long channel, boolean is_audio, boolean is_playback)
//   private void closeRtspLiveVideo(String dev_name)
//   private void changePageForRTSPLiveCHs()
//   private void setMainBarBtnStateForRTSPDVR(String dev_name, String dev_type, boolean is_rtsp)
//   private boolean isIPCAM_Device(String dev_type)
//   private long getSearchByTimeChs(String dev_name)
//   private DeviceContent getDeviceContent(String dev_name)
//   void resetGoogleMapSetting()
//   private void setMirrorView(String mirror_string)
public class DeviceView extends Activity implements MapCtrl_H,Message_H,View.OnTouchListener{

	public static Boolean isMultipleDevice = false;	
	
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	static int[] m_ch_bits = new int[75];
	static int[] m_ch_bits32 = new int[75];

	static int m_year=0, m_month=0, m_day=0;
	static int m_hour=0, m_minute = 0, m_second = 0;
	private boolean m_sendPlaybackCmd = false;
	private boolean lastViewFromTouch;
	private int currentSplitViewCount;
	private String[] m_dvrItems;

	
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private ArrayAdapter<String> adapter;
	private Spinner devicePicker;

	private Animation alpha;
	private TextView desLabel;

	private int nowSelectDevice;
	
	private int lastSelectDevice;
	private int lastViewNum;
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	private int splitPageNumber = 0;
	private int m_group_id;	
	private boolean m_isUIActive = true;
	private long m_openPBResult = 1;
	private long m_sendPBResult = 1;
	public CurrentDevice[] currentDevices;
	private Bitmap[] ImgCH_Bitmap;
	private int lastFocusPos;
	private String lastDevice_name;
	private String lastServer_name;
	
	public boolean m_is_MD_to_1D;

	private boolean m_is_SbT;
	private int lastSplitPage; // the last split page at multiple device mode
	private boolean m_is_SbE_MD, is_recvAudio, is_sendAudio, m_is_rtsp;
	private boolean m_back_btn_press;

	private int mainChannel;
	private String m_dvr_url, m_qr_code,m_dev_type, last_dev_type;
	private TextView m_gpsTextView;
	enum Rtsp_PB
	{
		SbT,
		SbE,
		PushAlarm
	};
	public static String dvr_Btn_title;
	public boolean m_is_SbT_MD, stopUpdateView;
	private boolean m_is_pb_normal_play;
	/**
	 * Flag ids passed to MapCtrl.setPlaybackFlags; get_value gives the id number.
	 */
	public enum PB_FLAG_ID_ENUM {
	    IS_PB_NORMAL_PLAY(0),
	    IS_PB_CLR_TIME_QUEUE(1);
	       
	    private int PbIdValue;
	       
	    private PB_FLAG_ID_ENUM(int value) {
		        this.PbIdValue = value;
		 }
	       
	    public int get_value() {
		        return PbIdValue;
		 }
	};
	
	class DeviceContent
	{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}
	
	/**
	 * Per-slot state in multiple-device mode, including playback times and the device shown in
	 * that slot.
	 */
	class CurrentDevice
	{
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0;
		long tmp_PB_time = 0;
		long last_PB_time = 0;
		short goBack_count=0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
	}
	
	Handler autoClosePlaybackHandler;
	Handler startAnimating;
	Handler stopAnimating;
	Handler waitDevicePickerChangeName_Handler;
	Handler audioRecvFunctionHandler;
	
	private void devicePicker(String dev_name, String dev_type, boolean isListChange)
	{
		int index = 0; 
		ArrayList<String> pickerList = new ArrayList<String>();
		// The list is rebuilt and read under the lock, so other users of allCountries never see it
		// half filled.
		allCountries_LOCK.lock();
		if (isListChange)
		{
			// For "DVR/CMS Server" the existing list is kept and only re-read.
			if(!dev_type.equals("DVR/CMS Server"))
			{
				if(allCountries != null)
				{
					allCountries.clear();
					allCountries = null;
				}
				allCountries = new ArrayList<DeviceContent>();
			}
			
			if(!dev_type.equals("DVR/CMS Server"))
			{
				UpdatePickerListNameFromDataBase();
			}

		}

		for (int i=0; i<allCountries.size(); i++)
		{ 
			// Entry 0 always shows the multiple-device label, whatever its dev_name holds. If no
			// entry matches dev_name, index stays 0.
			if(i==0)
			{
				pickerList.add(ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME));
			} else {
				pickerList.add(allCountries.get(i).dev_name);
			}
			
			if(dev_name.equals(allCountries.get(i).dev_name))
			{
				index = i;
			}
		}
		allCountries_LOCK.unlock();
		
		m_dvrItems = getAllDeviceName(m_dvrItems, false);
		
		adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, pickerList );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        devicePicker.setAdapter(adapter);
        
        // While returning from multiple to single device, the selection is left as it is so no
        // device change is triggered.
        if(!m_is_MD_to_1D)
        {
        	devicePicker.setSelection(index,true);
        }

        
        devicePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View selectedView, int DVR_Select, long id) {
				if(DVR_Select == 0)
				{
					if(!m_is_SbE_MD && !m_is_SbT_MD && !m_is_MD_to_1D)
					{
						dvr_Btn_Function(DVR_Select, "Custom/Multiple");
					}
					else if(lastSelectDevice != 0 && m_is_MD_to_1D && currentSplitViewCount == 1 && lastViewFromTouch)
					{ //back to MULTI from 1W
						resetZoomParameter();
						if (is_recvAudio)
						{
							is_recvAudio = false;
							MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
							if (m_is_rtsp)
							{
								closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
							}
						}
						
						DeviceContent dev_content = getDeviceContent("Custom/Multiple");
						last_dev_type = dev_content.dev_type;
						lastDevice_name = dev_content.dev_name;
						lastServer_name = dev_content.server_name;
						lastViewFromTouch = false;
						currentSplitViewCount = lastViewNum;
						splitPageNumber = lastSplitPage;
						isMultipleDevice = true;
						m_group_id = 0;
						m_dvr_url = "";
						m_qr_code = "";
						m_default_view = 4;
						m_number_of_cameras = 64;
						devicePicker.setSelection(0,true);
						nowSelectDevice = 0;
						m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
						dvr_Btn_title = "Custom/Multiple";
						disableUIButton(m_number_of_cameras);
						m_gpsTextView.setText("");

						// When audio is being sent it is switched off and then on again, so every
						// device in the group starts sending together.
						if(is_sendAudio)
							SetALLMultipleDeviceAudioInput(false);
						SetALLMultipleDeviceAudioInput(is_sendAudio);
						setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
						showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
						recordLastDeviceInfoByPos(lastFocusPos);					
						changeMD_channels();
						m_is_SbT_MD = false;
						m_is_MD_to_1D = false;
						lastSelectDevice = DVR_Select;
						lastViewNum = 0;
						resetGoogleMapSetting();
						checkCh();
						
						changePageForRTSPLiveCHs();
						// All-zero mirror settings, one field per slot, clear any mirroring left
						// from the single device.
						setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
					}
					else if(lastSelectDevice != 0 && m_is_MD_to_1D)
					{//back to MULTI but not 1W
						nowSelectDevice = DVR_Select;
						lastSelectDevice = DVR_Select;
						setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
					}
				}
				else
				{
					
					String dev_name = devicePicker.getSelectedItem().toString();
					dvr_Btn_Function(DVR_Select, dev_name);
				}
				
				// Sent for every selection, with the chosen position in arg1.
				waitDevicePickerChangeName_Handler.sendMessage(waitDevicePickerChangeName_Handler.obtainMessage(98764, DVR_Select, 0));
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * The label is made visible only for the animation run and ends invisible.
	 */
	private void desLabel_anim()
	{
		desLabel.setVisibility(View.VISIBLE);
		desLabel.setAnimation(alpha);
		desLabel.startAnimation(alpha);
		desLabel.setVisibility(View.INVISIBLE);		
	}
	
	private void searchByTime(TimeSearchInfo timeInfo, final boolean b_trigger_auto_close_playback)
	{
		// Resets all 75 thumbnails. In multiple-device mode each slot shows the image of its own
		// channel, so currentDevices must have 75 entries and every ch must index ImgCH_Bitmap.
		for (int i=0; i<75; i++)
		{
			if (isMultipleDevice && currentDevices != null)
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			else
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}
		
		m_ch_bits = timeInfo.m_ch_bits;
		m_ch_bits32 = timeInfo.m_ch_bits32;
		m_year = timeInfo.m_year;
		m_month = timeInfo.m_month;
		m_day = timeInfo.m_day;
		m_hour = timeInfo.m_hour;
		m_minute = timeInfo.m_minute;
		m_second = timeInfo.m_second;
				
		m_sendPlaybackCmd = false;
		// -1 marks both results as pending until the worker thread stores the real return values.
		// m_sendPlaybackCmd stays false until that thread finishes.
		m_openPBResult = -1; 
		m_sendPBResult = -1;
		SearchBy();
		setPlayBack(true);
		checkCh();
		m_is_SbT = true;
		m_is_pb_normal_play = true;
		startAnimating.sendMessage(startAnimating.obtainMessage());
						
		if (!isMultipleDevice && m_is_rtsp)
			setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
		else if (isMultipleDevice && currentDevices[lastFocusPos].is_rtsp)
			setMainBarBtnStateForRTSPDVR(currentDevices[lastFocusPos].dev_name, currentDevices[lastFocusPos].dev_type, currentDevices[lastFocusPos].is_rtsp);

		new Thread(){
			
			public void run(){
				// The visible slots of the current page run from count*page up to but not
				// including count*page+count. For example, 4 views on page 2 covers slots 8 to 11.
				// currentDevices must hold at least that many entries.
				int start = (currentSplitViewCount*splitPageNumber);
				int end = start+currentSplitViewCount;
				if(isMultipleDevice)
				{
					int i;
					ArrayList<String> list =  new ArrayList<String>();	
					for(i=start; i<end; i++)
					{
						// A device shown in several slots is handled only once, so its playback is
						// opened a single time.
						if(!list.contains(currentDevices[i].dev_name))
						{
							list.add(currentDevices[i].dev_name);
							if (!isIPCAM_Device(currentDevices[i].dev_type))
							{
								boolean b_supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
								if ( currentDevices[i].is_rtsp && b_supportRtsp )
								{
									final CurrentDevice device = currentDevices[i];
									final long ch_bits = getSearchByTimeChs(device.dev_name);
									closeRtspLiveVideo(device.dev_name);
									new Thread(){
										public void run(){
											MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
											MapCtrl.ConnectToDevice(device.dev_name, true, true);
											WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
										}
									}.start();
								}							
							}				
						}						
					}
					// m_ch_bits and m_ch_bits32 are indexed by the device's position in the
					// de-duplicated list, not by slot number. The time search info must therefore
					// list its masks in the same device order.
					for (i=0; i<list.size(); i++)
					{
						String dev_name = list.get(i);
						Log.i("DeviceView","================ searchByTime list dev_name=" + dev_name + " m_ch_bits[i]=" + m_ch_bits[i] + " m_ch_bits32[i]=" + m_ch_bits32[i]);
						DeviceContent dev_content = getDeviceContent(dev_name);
						// For devices reached through a CMS server, the normal-play flag is set on
						// the server as well as on the device.
						if("DVR/CMS Server".equals(dev_content.dev_type))
							MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						
						MapCtrl.setPlaybackFlags(dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						DataBase db = new DataBase(DeviceView.this);
						int dvr_index = db.getDeviceIndexByName(dev_name);
						DeviceData deviceData = db.getDeviceData(dvr_index);
						db.close();
						// IP camera devices only have their RTSP live video closed here; no time
						// playback is opened for them.
						if (isIPCAM_Device(deviceData.m_dev_type))
							closeRtspLiveVideo(deviceData.m_dev_name);
						else if (!(deviceData.m_rtsp && MapCtrl.IsDeviceSupportRtsp(dev_name)))
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, m_ch_bits[i], m_ch_bits32[i], (byte)15, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short)0);
						}
					}
				}
				else
				{
					DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
					if("DVR/CMS Server".equals(dev_content.dev_type))
						MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					
					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					if (m_is_rtsp)
					{
						closeRtspLiveVideo(dvr_Btn_title);
						// When IsDeviceConnected returns 3, playback is opened on the existing
						// connection. Any other result reconnects in playback mode and waits for
						// data on a separate thread.
						if(MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3)
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte)15, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short)0);
							// The auto-close message is sent only after the playback command has
							// been issued. Multiple-device mode never sends it.
							if (b_trigger_auto_close_playback)
								autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
						}
						else
						{
							new Thread(){
								public void run(){
									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
									// Joins the two 32-bit channel masks into the single long that
									// WAIT_Data takes.
									long chs = Converter.IntLoHi2Long(m_ch_bits32[0], m_ch_bits[0]);
									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, chs);
									if (b_trigger_auto_close_playback)
										autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
								}
							}.start();
						}
					}
					else
					{
						m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte)15, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short)0);
						if (b_trigger_auto_close_playback)
							autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
					}
					
				}
				if(is_recvAudio)
					audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
				m_sendPlaybackCmd = true;
				stopUpdateView = false;
				stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			}
		}.start();
	}
		
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    shouldAutorotateToInterfaceOrientation(newConfig);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is always consumed here. m_back_btn_press keeps a second press from running the
		// back handling again while it is in progress.
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			Log.i("DeviceView","onKeyDown()");
			if (!m_back_btn_press)
				back_Btn_Function();
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	protected void onResume()
	{
		super.onResume();
		// checkStatus runs only when the activity returns after a pause, not on the first resume,
		// because m_isUIActive starts as true.
		if (m_isUIActive==false)
		{
			m_isUIActive = true;
			checkStatus();
		}
	}
	
	protected void onPause()
	{
		super.onPause();
		m_isUIActive = false;
	}
}
