package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Being an Activity, this class is created by the system, so each blank final field below must be
 * assigned exactly once in a constructor or instance initializer.
 */
public class DeviceView extends Activity implements MapCtrl_H,Message_H, View.OnTouchListener {
	/**
	 * These message codes are per-instance finals, not static constants, so each DeviceView
	 * carries its own copy.
	 */
	final int MSG_UPDATE_GPS;
	final int MSG_DEVICE_FAIL;
	final int MSG_DEVICE_CHANGE;
	final int MSG_CLEAN_IMAGE;
	final int MSG_CONNECT_MULTIPLE_DEVICE;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME;
	final int MSG_CHANGE_PAGE_SbT;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE;
	final int MSG_DISCONNECT_SINGLE_DEVICE;

	AlertDialog m_selectDeviceAlertDlg;
	private int m_nowSelectDVR_index;
	private int m_group_id;
	private int lastFocusPos;

	ArrayList<String> posList;
	/**
	 * Array slots start as null and stay null until each device entry is filled in.
	 */
	public CurrentDevice[] currentDevices;

	private Bitmap[] ImgCH_Bitmap;

	private boolean is_disconnecting;
	
	private int lastSplitPage;
	private boolean m_is_SbE_MD;
	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	boolean m_needResetEventPageforMDto1D;
	
	public boolean m_return;

	private int touch_top_y_height;
	private int touch_bottom_y_height;

	ArrayList<String> disconnectedMultipleList;
	ArrayList<String> disconnectedSingleList;
	AlertDialog m_disconnectAlertDlg;
	boolean reconnectNeedWaitDlg;

	AlertDialog m_audioBroadcastAlertDlg;
	private boolean m_is_SbT;
	private boolean m_is_SbE;
	private boolean m_is_pb_normal_play;
	private int goBack_count;
	
	public boolean stopUpdateView;
	private boolean is_setPreset_page;
	private boolean is_clearPreset_page;
	private boolean is_gotoCust_page;
	private boolean is_goto_page;
	final int MSG_CONNECT_STOP;
	final int MSG_NOT_CONNECT_STOP;
	final int MSG_SERVER_DEVICE_CHANGE;

	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;
	private HashMap<String, DeviceContent> devTable_tmp;

	private AlertDialog m_serverDevChangeAlertDlg;

	private boolean m_back_btn_press;

	private boolean m_rtsp_pushAlarmReconnet;
	private int m_switchable;
	private boolean m_is_rtsp;


	final int MSG_RTSP_SBE_PB_TYPE;
	final int MSG_RTSP_SBT_PB_TYPE;
	final int MSG_RTSP_PUSHALARM_PB_TYPE;

	private float m_landscape_ratio;
	/**
	 * The zoom bounds are fixed once per instance and cannot change afterwards.
	 */
	private final float MAX_ZOOM_SCALE;
	private final float MIN_ZOOM_SCALE;
	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;
	
	private float last_W_ZOOM_SCALE;
	private float last_H_ZOOM_SCALE;

	public int m_mode;

	private boolean m_is_zooming;
	private boolean m_is_mlutiPoint_action;

	private Bitmap[] ImgCH_Portrait;
	private Bitmap[] ImgCH_Landscape;

	private boolean m_nowCH_has_video_update;
	
	
	private String MAX_RES;
	
	
	private GoogleMapObject m_googleMapObj;
	
	private boolean m_open_google_map;
	private boolean m_first_gps_data;


	private CustomedSpinner m_gps_name_spinner;
	private ArrayAdapter<String> m_gps_name_adapter;
	private String currentSelectGPS;

	private int wait_map_init_count;


	private int nowFocusChannel;
	// local playback
	private LocalPB videoPlayback;
	public boolean isLocalPB;
	private String KEY_SelectedFileStringList;
	
	Handler showAlarmNotifyMsgHandler;
	Handler retryPlayAlarmNotifyHandler;
	
	Handler playAlarmNotifyHandler;
	Handler autoClosePlaybackHandler;

	private int lastSplitPageNumber;
	private int lastCurrentSplitViewCount;

	/**
	 * Each ArrayBlockingQueue has a fixed capacity: offer() returns false and put() blocks once a
	 * queue is full.
	 */
	private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;


	float[] matrix_value_tmp;
	ImageView.ScaleType lastScaleType;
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
    /**
     * Boxed Boolean defaults to null, not false, so unboxing it before it is assigned throws
     * NullPointerException.
     */
    Boolean audioBroadcastNeedWaitDlg;
    ArrayList<String> AudioIn_fail_nameList;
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
	
	
	
	int keyCode;

	float[] matrix_value;

	
	private Runnable closeCamFrame_Delay;

	Handler waitDevicePickerChangeName_Handler;
	
	
	private Runnable resetTimerView_Delay;

	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;
	Handler audioRecvFunctionHandler;
 
	 /**
	  * Non-static inner class: every instance holds a reference to its DeviceView and can only be
	  * created through one. Strings default to empty rather than null, and dev_data starts as
	  * null.
	  */
	 class CurrentDevice {
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0;
		long tmp_PB_time = 0;
		long last_PB_time = 0;
		/**
		 * This per-device count is a short, limited to -32768..32767, and is separate from the int
		 * goBack_count on DeviceView.
		 */
		short goBack_count = 0;
		 String cms_server = "";
		 String dev_type = "";
		 boolean is_rtsp = false;
		 DeviceData dev_data = null;
	}

	/**
	 * Also an inner class with empty-string defaults. child_Data stays null until it is assigned.
	 */
	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}
	
	}
