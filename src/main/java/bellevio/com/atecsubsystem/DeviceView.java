package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 觀看影像Activity
 */
/**
 * Activity that shows the channel views of one selected device, or of a multiple-device group, and
 * switches between devices. Each of the 75 view slots in objArrayView gets a MapCtrl object only
 * while it is shown.
 */
/**
 * Live-view screen with camera cells and a channel picker. The picker exists twice, for portrait
 * and landscape, and each is split over two pages of buttons.
 */
/**
 * Device screen showing up to 75 channel views in single, split or map layouts. Touch handling
 * here drives swiping, pinch zoom, channel selection and PTZ.
 */
/**
 * Activity that shows the device views and wires the bottom button bars for live view, PTZ control
 * and playback.
 */
/**
 * Activity that shows live video and playback of one device or of several devices in a split grid.
 * Every Handler below is created in the constructor, so each one is bound to the Looper of the
 * thread that builds the activity, and its UI work runs there.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
    private static final String DEFAULT_CAMERA_TITLE = "Camera";

    /**
     * Mirror states. Zero means none, matching the default value of ints in mirrorLocalPBArray.
     */
    private static final int Mirror_Status_None = 0;
    private static final int Mirror_Status_Mirror = 1;
    private static final int Mirror_Status_Flip = 2;
    private static final int Mirror_Status_Rotate = 3;

    // message ids, assigned when the activity is constructed
	/**
	 * what codes for frameUpdateHandler: 1 is a frame and 2 is a camera title.
	 */
	final int MSG_UPDATE_IMAGE = 1;
	final int MSG_UPDATE_CAMERA_TITLE = 2;

    /**
     * The leading space is part of the pattern and appears at the start of every formatted time.
     */
    private static final String STR_TIME_FORMAT = " HH:mm:ss";
    private static final String STR_IMAGE_PATH = "/sdcard/DCIM/dvr_image";

    // GPS text formats
    private static final String STR_KMH = "%.1f km/h";
    /**
     * Degrees are padded to three digits, minutes to two, and seconds to width five with two
     * decimals. For example 25, 3, 7.5 gives "025 03' 07.50\" N". The hemisphere letter carries
     * the direction, so degrees are passed unsigned.
     */
    private static final String STR_LATITUDE_N = "%03d %02d' %05.2f\" N";
    private static final String STR_LATITUDE_S = "%03d %02d' %05.2f\" S";
    private static final String STR_LONGITUDE_E = "%03d %02d' %05.2f\" E";
    private static final String STR_LONGITUDE_W = "%03d %02d' %05.2f\" W";

    static final int MAX_UPDATE_VIDEO_QUEUE_SIZE = 36;
    private static final int MAX_16CH = 16;
    private static final int MAX_32CH = 32;
    /**
     * MAX_POS sizes objArrayView, the channel bit arrays and the lastView arrays. Picture_Id and
     * Text_Id also hold exactly 75 ids, so one index addresses the same slot in all of them.
     */
    private static final int MAX_POS = 75;
    /**
     * MAX_CH sizes chButton, chButtonLand and mirrorLocalPBArray. It matches the 64 ids in ch_Id
     * and ch_Id_Land, so an index below 64 is valid in all of them.
     */
    private static final int MAX_CH = 64;
    private static final int MAX_VW = 75;
    
    private final static int SEARCH_BY_EVENT = 0;
    private final static int SEARCH_BY_TIME = 1;
    
    private final static int UNREGISTER = 3;
    private final static int FILE_BROWSER = 4;
    private final static int ALARMIO = 2;
    
	/* Toolbar Button */
    public static String dvr_Btn_title;
    
    public static final int ZOOM = 1;
    
    public static final int NONE = 0;
    
    /**
     * Static, so this array and the other static fields below are shared by every instance of the
     * activity. They keep their values while the process lives, across activity recreation.
     */
	/**
	 * Static and shared by every instance. 75 is the slot count used by every per-slot array and
	 * queue here. Frame updates lock on this array.
	 */
	/**
	 * Static, so every instance shares these 75 slot views. initWithNibName rebinds them to the
	 * current layout.
	 */
	/**
	 * Fixed pool of 75 channel views shared by all instances; the loops below assume exactly 75
	 * entries.
	 */
    /**
     * Every loop in this class walks all 75 slots. ImgCH_Bitmap must have at least 75 entries to
     * match.
     */
    /**
     * One entry per cell position. The loops below scan all 75 positions.
     */
    /**
     * Shared across instances. Its 75 slots bound every page and split index used below.
     */
	/**
	 * One entry per tile slot. The 75 slots match the loops over 75 in this class.
	 */
	/**
	 * There are 75 view slots shared statically. The loops over currentDevices and ImgCH_Bitmap
	 * assume at least this many entries.
	 */
	/**
	 * Shared by all instances. The loops here assume exactly 75 slots.
	 */
	/**
	 * Shared by all instances. Touch code reads all 75 entries, so each must be set before touches
	 * arrive.
	 */
	/**
	 * Fixed at 75 slots; the PTZ scans below read every slot, so each entry must be filled before
	 * those buttons are tapped.
	 */
    /**
     * One slot per channel. Every loop in this class runs over exactly 75 entries.
     */
	/**
	 * These 75 view slots are static, so every instance shares them. RTSP code maps the first 64
	 * of them to channel bits.
	 */
    /**
     * One view per tile (75 in all), while the stored mirror data covers 64 channels.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[MAX_POS];
    static boolean isPlaying_ON = false;
	//PLAY BACK
    public static boolean isPlayBack = false;
	/**
	 * This is static, so every instance and every waiting thread sees it. Setting it makes all
	 * wait loops stop early and suppresses their messages.
	 */
    static boolean exitView = false;
    // 是否為直式畫面
    static boolean isPortrait = true;
	/**
	 * One entry per split slot, matching the 75 views. Both arrays are cleared in viewDidLoad.
	 */
  /**
   * Channel bitmask words for a time search, 75 entries to match the channel count.
   */
    static int[] m_ch_bits = new int[MAX_POS];
    static int[] m_ch_bits32 = new int[MAX_POS];
    
	/**
	 * Date and time used when opening playback by time. It is cut to short when sent.
	 */
    static int m_year = 0;
    static int m_month = 0;
    static int m_day = 0;
    static int m_hour = 0;
    static int m_minute = 0;
    static int m_second = 0;
    
    private String m_dev_type;
    private String m_rtsp_res;
    private String m_dvr_url;
    private boolean m_isUIActive = true;

    private int viewTimeCount;
    private String[] m_dvrItems;
	///////////////////////for support google map/////////////////////////
    private String m_sys_date_format;

    private ImageButton screenPrint_Btn;
    private int lastViewNum;
    private int mainChannel;
    
    private ArrayList<String> selectedLocalFilesList;
    private float lastCamViewX;
    private int lastFocusDvrIndex;
    private String lastFocusDvrName;
    private String lastFocusServerName;
    
    private Spinner devicePicker;
    private ArrayAdapter<String> adapter;
    private int nowSelectDevice;
    private int lastSelectDevice;
    private String lastFocusDvrType;
    private long m_labelTime_sec = 0;

    private GestureDetector m_gestureDetector;
    private ScaleGestureDetector m_scaleDetector;
    private boolean[] lastViewIsShow = new boolean[MAX_POS];
    private int[] lastViewPos = new int[MAX_POS];
    
    public static Boolean isMultipleDevice = false;
    
	/**
	 * Sized to the 75 views; they hold the grid saved on a tap into single view.
	 */
    private boolean lastViewFromTouch = false;
    private String m_qr_code;
    
    private ImageButton SearchByTime_Btn;
    private ImageButton SearchByEvent_Btn;
    private ImageButton chView_Btn;
    private ImageButton alarmIO_Btn;

    /**
     * Both handlers are built while the activity is constructed, on the main thread. The
     * no-argument Handler binds to that thread's Looper, so posted work runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Handler TimerViewHandler = new Handler();

    //arrowIn
    private ImageButton leftArrow_To_Adv_Btn;
    private ImageButton rightArrow_to_Adv_Btn;
    private ImageButton adv_leftArrow_Btn;
    private ImageButton adv_rightArrow_Btn;
    
    //ptz view
    private LinearLayout ptzCtrlBar_0;
    private ImageButton Focusin_Btn;
    private ImageButton Zoomin_Btn;
    private ImageButton IrisOut_Btn;
    private ImageButton ptz_Btn;
    private ImageButton split_Btn;
    private ImageButton Focusout_Btn;
    private ImageButton Zoomout_Btn;
    private ImageButton Irisin_Btn;
    private ImageButton ptzCtrl_goToptzBar1_Btn;
    
    private LinearLayout ptzCtrlBar_1;
    private ImageButton ptzCtrl_SEQ_Btn;
    private ImageButton ptzCtrl_setPreset_Btn;
    private ImageButton ptzCtrl_clearPreset_Btn;
	// ptz 按鈕
    private ImageButton ptzCtrl_AutoPan_Btn;
    private ImageButton ptzCtrl_Goto_Btn;
    private ImageButton ptzCtrl_backToptzBar0_Btn;
    private ImageButton ptzCtrl_backToBar1_Btn;
    private ImageButton audioSend_Btn;
    
    private LinearLayout ptzCtrlBar_2;
    private ImageButton audioRecv_Btn;
    
    private ImageButton searchVideo_Btn;
    
    //set preset
    private LinearLayout ptz_SetPresetView;
    private EditText ptz_SetPreset_Text;
    private Button ptz_SetPreset_Ok_Btn;
    
    //clear preset
    private LinearLayout ptz_ClearPresetView;
    private EditText ptz_ClearPreset_Text;
    private Button ptz_ClearPreset_Ok_Btn;
    private ImageButton mirror_Btn;
    /**
     * One entry per channel. A new int array starts at 0, which equals Mirror_Status_None, so
     * every channel starts unmirrored.
     */
	/**
	 * There is one mirror entry per channel, 64 in all, zeroed when local playback stops.
	 */
    /**
     * Per-position mirror codes for local playback. They are held only in memory.
     */
    private int[] mirrorLocalPBArray = new int[MAX_CH];
    private int currentMirror = Mirror_Status_None;
    /**
     * Stays null until a mirror dialog has been created.
     */
    private AlertDialog m_mirrorAlertDlg = null;
    
    //playback view
    private LinearLayout playbackToolBar;
    private ImageButton playback_GoBack_Btn;
    private ImageButton playback_Rewind_Btn;
    private ImageButton playback_PlayAndPause_Btn;
    private ImageButton playback_Stop_Btn;
    private ImageButton playback_Forward_Btn;
    private ImageButton playback_ForwardToEnd_Btn;
    private ImageButton playback_gotoMain_Btn;
    private TextView m_gpsTextView;
    
    private long last_PB_time;
    private long PB_time;
    private int PB_goback_time;
    
    /**
     * These are shorts, but arithmetic on them is done in int. So 60 * 60 * 24 = 86400 seconds per
     * day does not overflow, even though it exceeds the short maximum of 32767.
     */
    private static final short SECONDS_PRE_MINUTE = 60;
    private static final short MINUTES_PRE_HOUR = 60;
    private static final short HOURS_PRE_DAY = 24;
    
    private int pb_mode;
    private int m_last_pb_cmd;
    
    private NotificationManager m_notifyManager = null;
    
    //Timer
	/**
	 * This field is static, so all instances of this activity share it. Each run of init_Controls
	 * points it at the view of whichever activity ran it last.
	 */
    private static TextView labelTimer;
    
    //for PTZ ptz_Goto_View
    private LinearLayout ptz_GotoView;
    private EditText ptz_Goto_Text;
    private Button ptz_Goto_Ok_Btn;

    /**
     * Split count shown when no other choice applies: four cameras at once.
     */
    private int m_default_view = 4;
    private int m_number_of_cameras = 0;
    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;
    private Obj_UIImageView camFrame;
    private int m_gps_textview_x = 0;
    private int m_gps_textview_y = 0;
    private int m_gps_textview_w = 0;
    private int m_gps_textview_h = 0;
    
    private DeviceData m_device_data = null;
    private TextView desLabel;
    
    private AlertDialog m_alertDlg = null;
	//////////////////////////////////////////////////////////////////////////////////////////////
    private static boolean m_reset_event_page = false;
    private TimeSearchInfo m_time_search_info = new TimeSearchInfo();
	/**
	 * The auto-close thread treats -1 as a failed open. Start value is 1.
	 */
    private long m_openPBResult = 1L;
    private long m_sendPBResult = 1L;
	/**
	 * Polled from the auto-close worker thread.
	 */
    private boolean m_sendPlaybackCmd = false;

    /**
     * A non-static inner class, so each DeviceContent keeps a reference to the DeviceView that
     * created it. The string fields start as empty strings, not null.
     */
	/**
	 * Also an inner class with empty-string defaults. child_Data stays null until it is assigned.
	 */
	/**
	 * Result of a device lookup by name. Strings default to "" and is_rtsp to false when nothing
	 * is filled in.
	 */
    /**
     * Entry for one name in the device list. A dev_type of "DVR/CMS Server" means the device data
     * is built from server_name instead of being read from the database.
     */
    /**
     * A device entry. It starts with empty strings, no child data and is_rtsp false.
     */
	/**
	 * One device picker entry: names, type, server, child data and RTSP support.
	 */
    /**
     * Entry in devTable_tmp keyed by device name. dev_type takes values such as "DVR", "IPCAM",
     * "CMS Server" and "DVR/CMS Server".
     */
    class DeviceContent 
    {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }
    
    //save the main_ToolBar
    private LinearLayout main_ToolBar;
    private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

    /**
     * Static locks are shared by all instances, so holding one blocks every DeviceView, not only
     * this one.
     */
    /**
     * The lock is static, so it is shared by every DeviceView instance.
     */
    static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
    /**
     * Guards reads of m_dvrItems.
     */
	/**
	 * Both locks are static, so they are shared by every instance of this activity.
	 */
    static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
    /**
     * Static, so it is shared by all instances. checkCh holds it while it copies ImgCH_Bitmap
     * entries into the views.
     */
    static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
    final static ReentrantLock allCountries_LOCK = new ReentrantLock();
    
    //point different ch Layouts
    private LinearLayout Channel_View;
    private LinearLayout chView;
    private LinearLayout chViewP2;
    private LinearLayout chViewLand;
    private LinearLayout chViewLandP2;
    private LinearLayout splitView;
    private LinearLayout splitViewP2;
    private LinearLayout splitView_division25_1;
    private LinearLayout splitView_division25_2;
    private LinearLayout splitView_division36_1;
    private LinearLayout splitView_division36_2;
    
    private LinearLayout main_MenuBar;
    private LinearLayout ptz_MenuBar;
    private LinearLayout ptz_MenuBar2;
    private LinearLayout ptz_MenuBar3;
	// Adv feature area
    private LinearLayout adv_ToolBar;
    
    private FrameLayout FrameLayout01;
    private FrameLayout FrameLayout02;
    private FrameLayout frameLayout_t;
    private LinearLayout progress_layout;
    private ProgressBar circleProgress;
    
    private LinearLayout bar;
    private Button back_Btn;
    private Button back_mainBar_Btn;
    private Button back_mainBar2_Btn;
    private Button back_mainBar3_Btn;
    
    //Animation
    private Animation alpha;
    
    //Image Num
    private int currentSplitViewCount;
    private int buttonTag;
    
    private float new_x = 0.0F;
    
    //Image Id
    private int[] Image_CH = new int[]
    {
        R.drawable.image_ch01, R.drawable.image_ch02, R.drawable.image_ch03, R.drawable.image_ch04, 
        R.drawable.image_ch05, R.drawable.image_ch06, R.drawable.image_ch07, R.drawable.image_ch08, 
        R.drawable.image_ch09, R.drawable.image_ch10, R.drawable.image_ch11, R.drawable.image_ch12, 
        R.drawable.image_ch13, R.drawable.image_ch14, R.drawable.image_ch15, R.drawable.image_ch16, 
        R.drawable.image_ch17, R.drawable.image_ch18, R.drawable.image_ch19, R.drawable.image_ch20, 
        R.drawable.image_ch21, R.drawable.image_ch22, R.drawable.image_ch23, R.drawable.image_ch24, 
        R.drawable.image_ch25, R.drawable.image_ch26, R.drawable.image_ch27, R.drawable.image_ch28, 
        R.drawable.image_ch29, R.drawable.image_ch30, R.drawable.image_ch31, R.drawable.image_ch32, 
        R.drawable.image_ch33, R.drawable.image_ch34, R.drawable.image_ch35, R.drawable.image_ch36, 
        R.drawable.image_ch37, R.drawable.image_ch38, R.drawable.image_ch39, R.drawable.image_ch40, 
        R.drawable.image_ch41, R.drawable.image_ch42, R.drawable.image_ch43, R.drawable.image_ch44, 
        R.drawable.image_ch45, R.drawable.image_ch46, R.drawable.image_ch47, R.drawable.image_ch48, 
        R.drawable.image_ch49, R.drawable.image_ch50, R.drawable.image_ch51, R.drawable.image_ch52, 
        R.drawable.image_ch53, R.drawable.image_ch54, R.drawable.image_ch55, R.drawable.image_ch56, 
        R.drawable.image_ch57, R.drawable.image_ch58, R.drawable.image_ch59, R.drawable.image_ch60, 
        R.drawable.image_ch61, R.drawable.image_ch62, R.drawable.image_ch63, R.drawable.image_ch64, 
        R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
        R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, 
        R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, 
        R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image  
    };
    
    /**
     * 64 entries, one per element of chButton; the count must stay equal to MAX_CH.
     */
    private int[] ch_Id = new int[]
    {
        R.id.ch_01, R.id.ch_02, R.id.ch_03, R.id.ch_04, 
        R.id.ch_05, R.id.ch_06, R.id.ch_07, R.id.ch_08, 
        R.id.ch_09, R.id.ch_10, R.id.ch_11, R.id.ch_12,
        R.id.ch_13, R.id.ch_14, R.id.ch_15, R.id.ch_16,
        R.id.ch_17, R.id.ch_18, R.id.ch_19, R.id.ch_20,
        R.id.ch_21, R.id.ch_22, R.id.ch_23, R.id.ch_24,
        R.id.ch_25, R.id.ch_26, R.id.ch_27, R.id.ch_28,
        R.id.ch_29, R.id.ch_30, R.id.ch_31, R.id.ch_32,
        R.id.ch_33, R.id.ch_34, R.id.ch_35, R.id.ch_36,
        R.id.ch_37, R.id.ch_38, R.id.ch_39, R.id.ch_40,
        R.id.ch_41, R.id.ch_42, R.id.ch_43, R.id.ch_44,
        R.id.ch_45, R.id.ch_46, R.id.ch_47, R.id.ch_48,
        R.id.ch_49, R.id.ch_50, R.id.ch_51, R.id.ch_52,
        R.id.ch_53, R.id.ch_54, R.id.ch_55, R.id.ch_56,
        R.id.ch_57, R.id.ch_58, R.id.ch_59, R.id.ch_60,
        R.id.ch_61, R.id.ch_62, R.id.ch_63, R.id.ch_64
    };
    
    /**
     * Landscape counterpart of ch_Id, also 64 entries, paired by index with chButtonLand.
     */
    private int[] ch_Id_Land = new int[]
    {
        R.id.ch_01_land, R.id.ch_02_land, R.id.ch_03_land, R.id.ch_04_land, 
        R.id.ch_05_land, R.id.ch_06_land, R.id.ch_07_land, R.id.ch_08_land, 
        R.id.ch_09_land, R.id.ch_10_land, R.id.ch_11_land, R.id.ch_12_land,
        R.id.ch_13_land, R.id.ch_14_land, R.id.ch_15_land, R.id.ch_16_land,
        R.id.ch_17_land, R.id.ch_18_land, R.id.ch_19_land, R.id.ch_20_land,
        R.id.ch_21_land, R.id.ch_22_land, R.id.ch_23_land, R.id.ch_24_land,
        R.id.ch_25_land, R.id.ch_26_land, R.id.ch_27_land, R.id.ch_28_land,
        R.id.ch_29_land, R.id.ch_30_land, R.id.ch_31_land, R.id.ch_32_land,
        R.id.ch_33_land, R.id.ch_34_land, R.id.ch_35_land, R.id.ch_36_land,
        R.id.ch_37_land, R.id.ch_38_land, R.id.ch_39_land, R.id.ch_40_land,
        R.id.ch_41_land, R.id.ch_42_land, R.id.ch_43_land, R.id.ch_44_land,
        R.id.ch_45_land, R.id.ch_46_land, R.id.ch_47_land, R.id.ch_48_land,
        R.id.ch_49_land, R.id.ch_50_land, R.id.ch_51_land, R.id.ch_52_land,
        R.id.ch_53_land, R.id.ch_54_land, R.id.ch_55_land, R.id.ch_56_land,
        R.id.ch_57_land, R.id.ch_58_land, R.id.ch_59_land, R.id.ch_60_land,
        R.id.ch_61_land, R.id.ch_62_land, R.id.ch_63_land, R.id.ch_64_land
    };
    
    /**
     * Two entries, matching MAX_CH_SWITCH_PAGES and the length of chswitchButton.
     */
	/**
	 * Two ids for portrait and two for landscape, matching the two-slot chswitchButton and
	 * chswitchLandButton arrays.
	 */
    private int[] ch_switch_Id = new int[]
    {
        R.id.ch_switch_01, R.id.ch_switch_02
    };
    
    private int[] ch_switch_Id_Land = new int[]
    {
        R.id.ch_switch_01_land, R.id.ch_switch_02_land
    };
    
    private int[] split_Id = new int[]
    {
        R.id.split_1, R.id.tmp1, R.id.tmp2, R.id.split_google,
        R.id.split_switch_01,
        R.id.split_4_1, R.id.split_4_2, R.id.split_4_3, R.id.split_4_4,
        R.id.split_4_5, R.id.split_4_6, R.id.split_4_7, R.id.split_4_8,
        R.id.split_9_1, R.id.split_9_2, R.id.split_9_3, R.id.split_9_4,
        R.id.split_16_1, R.id.split_16_2, R.id.split_16_3, R.id.split_16_4
    };
    
    private int[] split_IdP2 = new int[]
    {
        R.id.split_1_P2, R.id.tmp1_P2, R.id.tmp2_P2, R.id.split_google_P2,
        R.id.split_switch_02,
        R.id.split_4_9, R.id.split_4_10, R.id.split_4_11, R.id.split_4_12,
        R.id.split_4_13, R.id.split_4_14, R.id.split_4_15, R.id.split_4_16,
        R.id.split_9_5, R.id.split_9_6, R.id.split_9_7, R.id.split_9_8,
        R.id.split_16_1_P2, R.id.split_16_2_P2, R.id.split_16_3_P2, R.id.split_16_4_P2
    };
    
    //channel picture id
    private int[] Picture_Id = new int[]
    {   
        R.id.picture_01, R.id.picture_02, R.id.picture_03, R.id.picture_04, 
        R.id.picture_05, R.id.picture_06, R.id.picture_07, R.id.picture_08, 
        R.id.picture_09, R.id.picture_10, R.id.picture_11, R.id.picture_12, 
        R.id.picture_13, R.id.picture_14, R.id.picture_15, R.id.picture_16, 
        
        R.id.picture_17, R.id.picture_18, R.id.picture_19, R.id.picture_20, 
        R.id.picture_21, R.id.picture_22, R.id.picture_23, R.id.picture_24, 
        R.id.picture_25, R.id.picture_26, R.id.picture_27, R.id.picture_28, 
        R.id.picture_29, R.id.picture_30, R.id.picture_31, R.id.picture_32, 
        
        R.id.picture_33, R.id.picture_34, R.id.picture_35, R.id.picture_36,
        R.id.picture_37, R.id.picture_38, R.id.picture_39, R.id.picture_40, 
        R.id.picture_41, R.id.picture_42, R.id.picture_43, R.id.picture_44, 
        R.id.picture_45, R.id.picture_46, R.id.picture_47, R.id.picture_48,   
        
        R.id.picture_49, R.id.picture_50, R.id.picture_51, R.id.picture_52,
        R.id.picture_53, R.id.picture_54, R.id.picture_55, R.id.picture_56, 
        R.id.picture_57, R.id.picture_58, R.id.picture_59, R.id.picture_60, 
        R.id.picture_61, R.id.picture_62, R.id.picture_63, R.id.picture_64,
        
        R.id.picture_65, R.id.picture_66, R.id.picture_67, R.id.picture_68,
        R.id.picture_69, R.id.picture_70, R.id.picture_71, R.id.picture_72,
        R.id.picture_73, R.id.picture_74, R.id.picture_75
    };
    
    //channel textView id
    private int[] Text_Id = new int[]
    {
        R.id.ch01_textview, R.id.ch02_textview, R.id.ch03_textview, R.id.ch04_textview, 
        R.id.ch05_textview, R.id.ch06_textview, R.id.ch07_textview, R.id.ch08_textview, 
        R.id.ch09_textview, R.id.ch10_textview, R.id.ch11_textview, R.id.ch12_textview, 
        R.id.ch13_textview, R.id.ch14_textview, R.id.ch15_textview, R.id.ch16_textview, 
        
        R.id.ch17_textview, R.id.ch18_textview, R.id.ch19_textview, R.id.ch20_textview, 
        R.id.ch21_textview, R.id.ch22_textview, R.id.ch23_textview, R.id.ch24_textview, 
        R.id.ch25_textview, R.id.ch26_textview, R.id.ch27_textview, R.id.ch28_textview, 
        R.id.ch29_textview, R.id.ch30_textview, R.id.ch31_textview, R.id.ch32_textview, 
        
        R.id.ch33_textview, R.id.ch34_textview, R.id.ch35_textview, R.id.ch36_textview,
        R.id.ch37_textview, R.id.ch38_textview, R.id.ch39_textview, R.id.ch40_textview, 
        R.id.ch41_textview, R.id.ch42_textview, R.id.ch43_textview, R.id.ch44_textview, 
        R.id.ch45_textview, R.id.ch46_textview, R.id.ch47_textview, R.id.ch48_textview,   
        
        R.id.ch49_textview, R.id.ch50_textview, R.id.ch51_textview, R.id.ch52_textview,
        R.id.ch53_textview, R.id.ch54_textview, R.id.ch55_textview, R.id.ch56_textview, 
        R.id.ch57_textview, R.id.ch58_textview, R.id.ch59_textview, R.id.ch60_textview, 
        R.id.ch61_textview, R.id.ch62_textview, R.id.ch63_textview, R.id.ch64_textview,
        
        R.id.ch65_textview, R.id.ch66_textview, R.id.ch67_textview, R.id.ch68_textview,
        R.id.ch69_textview, R.id.ch70_textview, R.id.ch71_textview, R.id.ch72_textview,
        R.id.ch73_textview, R.id.ch74_textview, R.id.ch75_textview
    };
    
    //PTZ Button id
    private int[] ptz = new int[]
    {
        R.id.PTZ_Btn0, R.drawable.ptz0, R.id.PTZ_Btn1, R.drawable.ptz1,
        R.id.PTZ_Btn2, R.drawable.ptz2, R.id.PTZ_Btn3, R.drawable.ptz3,
        R.id.PTZ_Btn4, R.drawable.ptz4, R.id.PTZ_Btn5, R.drawable.ptz5,
        R.id.PTZ_Btn, R.drawable.goto_cust
    };
    
    /**
     * These page counts must equal the lengths of the switch id arrays above (two each).
     */
    private static final int MAX_CH_SWITCH_PAGES    = 2;
    private static final int MAX_SPLIT_SWITCH_PAGES = 2;
    private static final int MAX_WAIT_COUNT = 90;
    private static final int MAX_P2P_QUERY_START_WAIT_COUNT = 40;
    /**
     * Page numbers are one-based, so with two pages the valid values are 1 and 2.
     */
    private int chViewPageNum = 1;
    private int splitViewPageNum = 1;
    
    //created buttons
	/**
	 * Slot i holds the button whose id is ch_switch_Id[i]; init_Controls fills both slots.
	 */
    private ImageButton[] chswitchButton = new ImageButton[MAX_CH_SWITCH_PAGES];
    private ImageButton[] chswitchLandButton = new ImageButton[MAX_CH_SWITCH_PAGES];
    private ImageButton[] splitswitchButton = new ImageButton[MAX_SPLIT_SWITCH_PAGES];
    /**
     * The index is the zero-based channel, so button ch_01 is index 0. With 64 channels, every
     * channel bitmask fits in one long.
     */
    private ImageButton[] chButton = new ImageButton[MAX_CH];
    private ImageButton[] chButtonLand = new ImageButton[MAX_CH];
    /**
     * Sized from split_Id.length, so adding an id to split_Id grows this array with it. split_Id
     * must stay declared above this line, because naming it in an earlier instance initializer is
     * an illegal forward reference.
     */
	/**
	 * This array's length is taken from split_Id.length when the activity object is built, so the
	 * loop over split_Id in init_Controls fills every slot. The same rule ties splitButtonP2 to
	 * split_IdP2.
	 */
    private ImageButton[] splitButton = new ImageButton[split_Id.length];
    /**
     * Sized from split_IdP2.length. Both split id lists hold 21 entries (4 + 1 + 8 + 4 + 4), with
     * the page-switch button at index 4.
     */
    private ImageButton[] splitButtonP2 = new ImageButton[split_IdP2.length];
    /**
     * Seven entries, one per id/drawable pair in ptz. That array holds 14 ints: six pairs from
     * PTZ_Btn0 to PTZ_Btn5 plus PTZ_Btn.
     */
    private ImageButton[] ptz_BtnBtn = new ImageButton[7];
    /**
     * Starts at 0, so the first cell counts as selected until a channel choice resets it to -1.
     */
    private int nowSelectCh = 0;
    /**
     * TOOLBAR_NORMAL is declared further down, but as a static compile-time constant it is 0 here
     * already. The forward-reference rule only limits instance fields read by earlier instance
     * initializers.
     */
    private int nowBarMode = TOOLBAR_NORMAL;
    private boolean isPlaying;
    private boolean is_sendAudio;
    private boolean is_recvAudio;
    private boolean enableTouch;
    private int nowSelectTimeCount;
    
    /**
     * The values are not in toolbar order: TOOLBAR_PTZ_3 to TOOLBAR_PTZ_5 are 6 to 8, after
     * TOOLBAR_PLAYBACK (4). A range test from TOOLBAR_PTZ_0 to TOOLBAR_PTZ_2 covers only three of
     * the six PTZ modes.
     */
    private static final int TOOLBAR_NORMAL = 0;
    private static final int TOOLBAR_PTZ_0 = 1;
    private static final int TOOLBAR_PTZ_1 = 2;
    private static final int TOOLBAR_PTZ_2 = 3;
    private static final int TOOLBAR_PLAYBACK = 4;
    private static final int TOOLBAR_NORMAL_BY_PLAYBACK = 5;
    private static final int TOOLBAR_PTZ_3 = 6;
    private static final int TOOLBAR_PTZ_4 = 7;
    private static final int TOOLBAR_PTZ_5 = 8;
    private static final int TOOLBAR_ADV = 9;

    private boolean haveMove;
    private long tmp_PB_time;
    
    private boolean auto_Pan_state = false;
    private boolean SEQ_state = false;
    
    /**
     * -1 means no channel has been updated yet; valid channel indexes start at 0.
     */
	/**
	 * -1 until the first channel reports a time.
	 */
    private int m_first_update_channel = -1;
    private int splitPageNumber = 0;
    
    /**
     * Only a name string, so the compiler does not check it against any method. The spelling must
     * match exactly for a lookup by name to succeed.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_checkingNotifyForPlay_Function";
    
	///////////////////////for support google map/////////////////////////
    private WebView m_webView;

	/**
	 * These message codes are per-instance finals, not static constants, so each DeviceView
	 * carries its own copy.
	 */
	final int MSG_UPDATE_GPS = 3;
	final int MSG_DEVICE_FAIL = 98765;
	final int MSG_DEVICE_CHANGE = 98764;
	final int MSG_CLEAN_IMAGE = 95763;
	final int MSG_CONNECT_MULTIPLE_DEVICE = 5;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME = 6;
	final int MSG_CHANGE_PAGE_SbT = 7;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE = 8;
	final int MSG_DISCONNECT_SINGLE_DEVICE = 9;
	/**
	 * These three dialogs have package access, unlike the private fields around them, so other
	 * classes in this package can reach them.
	 */
	AlertDialog m_selectDeviceAlertDlg = null;
	private int m_nowSelectDVR_index = -1;
	private int m_group_id = -1;
	private int lastFocusPos = -1;
	///////////////////////////////////////////////////////////////////////////////////////
	ArrayList<String> posList = new ArrayList<String>();
	/**
	 * Array slots start as null and stay null until each device entry is filled in.
	 */
  /**
   * for multiple device Control/Playback */
	public CurrentDevice[] currentDevices = null;
	private Bitmap[] ImgCH_Bitmap = null;
	private boolean is_disconnecting = false;
	private int lastSplitPage = 0;
	private boolean m_is_SbE_MD = false;
	public boolean m_is_SbT_MD = false;
	public boolean m_is_MD_to_1D = false;
	boolean m_needResetEventPageforMDto1D = true;
	public boolean m_return = false;
	private int touch_top_y_height = 68;
	private int touch_bottom_y_height = 68;
	ArrayList<String> disconnectedMultipleList = new ArrayList<String>();
	ArrayList<String> disconnectedSingleList = new ArrayList<String>();
	AlertDialog m_disconnectAlertDlg = null;
	boolean reconnectNeedWaitDlg = true;
	AlertDialog m_audioBroadcastAlertDlg = null;
	/** pb */
	private boolean m_is_SbT = false;
	private boolean m_is_SbE = false;
	private boolean m_is_pb_normal_play = false;
	private int goBack_count = 1;
	public boolean stopUpdateView = false;
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page = false;
	private boolean is_gotoCust_page = false;
	private boolean is_goto_page = false;
	/**
	 * Sent to stopAnimating.
	 */
	final int MSG_CONNECT_STOP = 98762;
	final int MSG_NOT_CONNECT_STOP = 98761;
	final int MSG_SERVER_DEVICE_CHANGE = 98760;
	private String lastDevice_name = "";
	private String lastServer_name = "";
	private String last_dev_type = "";
	private HashMap<String, DeviceContent> devTable_tmp = new HashMap<String, DeviceContent>();
	private AlertDialog m_serverDevChangeAlertDlg = null;
	private boolean m_back_btn_press = false;
	private boolean m_rtsp_pushAlarmReconnet = false;
	/**
	 * Passed to every RTSP channel URL command as the stream choice.
	 */
	private int m_switchable = 1;
	//CH
	private boolean m_is_rtsp = false;
	/**
	 * what codes read by waitDataPortOver.
	 */
	final int MSG_RTSP_SBE_PB_TYPE = 9 ;
	final int MSG_RTSP_SBT_PB_TYPE = 10 ;
	final int MSG_RTSP_PUSHALARM_PB_TYPE = 11 ;
	private float m_landscape_ratio = 1.00f ;
	/**
	 * Zoom limits, as multiples of the scale.
	 */
	/**
	 * The zoom bounds are fixed once per instance and cannot change afterwards.
	 */
	private final float MAX_ZOOM_SCALE = 8.0f;
	private final float MIN_ZOOM_SCALE = 1.0f;
	/**
	 * Fit scale of the current frame in the view. The last_* fields keep the previous fit.
	 */
	private float default_W_ZOOM_SCALE = 1.0f;
	private float default_H_ZOOM_SCALE = 1.0f;
	private float last_W_ZOOM_SCALE = 1.0f;
	private float last_H_ZOOM_SCALE = 1.0f;
	public int m_mode = 0;
	private boolean m_is_zooming = false;
	private boolean m_is_mlutiPoint_action = false;
	private Bitmap[] ImgCH_Portrait = new Bitmap[75];
	private Bitmap[] ImgCH_Landscape = new Bitmap[75];
	private boolean m_nowCH_has_video_update = false;

	//Adjust the size of the image at main device
	private String MAX_RES = "1920x1080";

	//add for google map feature
	private GoogleMapObject m_googleMapObj = null;
	private boolean m_open_google_map = false;
	private boolean m_first_gps_data = true;
	/**
	 * Filled from the layout in init_Controls; the cast requires that view to be a
	 * CustomedSpinner.
	 */
	private CustomedSpinner m_gps_name_spinner = null;
	private ArrayAdapter<String> m_gps_name_adapter = null;
	private String currentSelectGPS = "";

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
    /**
     * State of one cell of the split view. currentDevices is indexed by cell position, like
     * objArrayView.
     */
	/**
	 * Per-slot state in multiple-device mode, including playback times and the device shown in
	 * that slot.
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
	 * Builds every handler. Field initializers have already run, so the fields read here hold
	 * their start values.
	 */
	public DeviceView()
	{
		wait_map_init_count = 0;
		nowFocusChannel = 0;
		videoPlayback = null;
		isLocalPB = false;
		KEY_SelectedFileStringList = "SelectedFileStringList";

		showAlarmNotifyMsgHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ActivityCommonAction.showAlarmNotifyMsg(DeviceView.this, 3, "reflection_checkingNotifyForPlay_Function");
			}
		};

		// Sends the current alarm to search by time again; the auto-close thread uses this for its
		// retries.
		retryPlayAlarmNotifyHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);
			}
		};

		playAlarmNotifyHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				playAlarmNotify();
			}
		};

		// Plays the alarm notify record for its playback length, then stops the playback.
		autoClosePlaybackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// This runs on a worker thread because it sleeps for up to the whole playback
				// length.
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// The playback length is read once, when the thread starts.
							int playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec;
							// Phase one retries at most twice to get the device into the PLAY
							// state. Each retry resends the search through the main thread.
							int retry_count = 2;
							while(retry_count > 0 && isPlayBack)
							{
								// Polls in 100 ms steps until a playback command has been sent.
								if(!m_sendPlaybackCmd)
								{
									Thread.sleep(100);
									continue;
								}
								// An open result of -1 ends the wait. The stop step below still
								// runs if playback is on.
								if(m_openPBResult == -1)
								{
									break;
								}
								Thread.sleep(1000);
								// PB state is read only once the status reflects the command that
								// was sent.
								if(!MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									continue;
								}
								if(MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_PLAY_STATE.get_value())
								{
									break;
								}
								Thread.sleep(1000);
								// Clearing the flag makes the loop wait until the resent search
								// has issued its command again.
								m_sendPlaybackCmd = false;
								retryPlayAlarmNotifyHandler.sendMessage(retryPlayAlarmNotifyHandler.obtainMessage());
								retry_count--;
							}
							long first_sec = m_labelTime_sec;
							int play_sec = 0;
							int process_sec = 0;
							// Phase two counts seconds in which the playback time moved forward.
							// It ends after playback_sec such seconds, or when playback stops.
							while(play_sec < playback_sec && isPlayBack)
							{
								if(!m_sendPlaybackCmd)
								{
									Thread.sleep(100);
									continue;
								}
								if(m_openPBResult == -1)
								{
									break;
								}
								long last_sec = m_labelTime_sec;
								Thread.sleep(1000);
								if(MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									// A STOP state is believed only after more than two valid
									// polls.
									if(++process_sec > 2 && MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_STOP_STATE.get_value())
									{
										break;
									}
									// count only seconds in which the playback time moved forward a little
									if(m_labelTime_sec - last_sec <= 10 && m_labelTime_sec - last_sec >= 0)
									{
										if(m_labelTime_sec - last_sec != 0)
										{
											play_sec++;
										}
										continue;
									}
									// A jump back or a jump of more than 10 s resets the count, so
									// the seconds must play in one run. Example: with playback_sec
									// 10, a seek of 30 s after 6 counted seconds starts over at 0.
									play_sec = 0;
								}
							}
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Playback is stopped only if it is still on; it may already have been
						// stopped elsewhere.
						if(isPlayBack)
						{
							stopPlaybackHandler.sendMessage(stopPlaybackHandler.obtainMessage());
						}
						// The alarm state goes back to NOT_CHECK only if it is still PROCESSING.
						if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING)
						{
							AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
						}
					}
				}.start();
			}
		};

		lastSplitPageNumber = splitPageNumber;
		lastCurrentSplitViewCount = currentSplitViewCount;
		m_videoUpdateQueue = new ArrayList<ArrayBlockingQueue<FrameImgObj>>(36);
		matrix_value_tmp = new float[9];
		lastScaleType = ImageView.ScaleType.FIT_XY;

		frameUpdateHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					// The decoder's frame count is decremented for every frame message, including
					// ones dropped while stopUpdateView is set, so the count stays balanced.
					case 1:
						H264Decoder.decreaseMsgFrameCount();
						break;
					default:
						break;
				}
				// The 75 per-slot queues are created on the first message, not in the constructor.
				// Every index up to 74 must exist before get(ch) or get(pos).
				if(m_videoUpdateQueue.size() == 0)
				{
					for(int i=0; i<75; i++)
					{
						// Capacity 2: at most the newest pending frame plus the one being added.
						ArrayBlockingQueue<FrameImgObj> chQueue = new ArrayBlockingQueue<FrameImgObj>(2);
						m_videoUpdateQueue.add(chQueue);
					}
				}
				if(!stopUpdateView)
				{
					switch(msg.what)
					{
						case 1:
						{
							FrameImgObj frameObj = (FrameImgObj)msg.obj;
							if(frameObj != null && frameObj.m_devName != null)
							{
								// When the split count or page changed since the last frame, this
								// frame is queued into every slot that is not shown. The
								// last-layout values are then updated, so this runs once per
								// layout change.
								if(lastCurrentSplitViewCount != currentSplitViewCount || lastSplitPageNumber != splitPageNumber)
								{
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									for(int i=0; i<75; i++)
									{
										synchronized(objArrayView)
										{
											if(!objArrayView[i].is_Show)
											{
												try
												{
													ArrayBlockingQueue<FrameImgObj> tempChQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(i);
													// Older frames are drained until one is left before
													// the put. With capacity 2 this means put() never
													// blocks the handler thread.
													while(tempChQueue.size() > 1)
													{
														FrameImgObj oldFrameImgObj = tempChQueue.take();
														// Dropped frames have their fields cleared so their
														// bitmaps are no longer held.
														oldFrameImgObj.m_devName = null;
														oldFrameImgObj.m_img = null;
													}
													tempChQueue.put(frameObj);
												}
												catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
									}
									lastCurrentSplitViewCount = currentSplitViewCount;
									lastSplitPageNumber = splitPageNumber;
								}
								else if(!isMultipleDevice)
								{
									int ch = msg.arg1;
									try
									{
										if(m_videoUpdateQueue != null)
										{
											ArrayBlockingQueue<FrameImgObj> tempChQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(ch);
											while(tempChQueue.size() > 1)
											{
												FrameImgObj oldFrameImgObj = tempChQueue.take();
												oldFrameImgObj.m_devName = null;
												oldFrameImgObj.m_img = null;
											}
											tempChQueue.put(frameObj);
										}
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								WeakReference<FrameImgObj> mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
								String dev_name = frameObj.m_devName;
								if(isMultipleDevice && !isLocalPB)
								{
									int ch = msg.arg1;
									int pos = msg.arg2;
									if(pos != -1)
									{
										// getPositionList returns every grid position that shows
										// this device and channel. posList is a shared field and
										// is overwritten here.
										posList = getPositionList(dev_name, ch);
										int size = posList.size();
										for(int i=0; i<size; i++)
										{
											pos = Integer.valueOf(posList.get(i));
											FrameImgObj newFrameObj;
											// A channel shown in several positions gets its own bitmap copy for each.
											if(size > 1)
											{
												newFrameObj = new FrameImgObj();
												newFrameObj.m_devName = dev_name;
												// Each copy is a mutable bitmap, so positions do not
												// share one Bitmap instance.
												newFrameObj.m_img = frameObj.m_img.copy(frameObj.m_img.getConfig(), true);
											}
											else
											{
												newFrameObj = frameObj;
											}
											try
											{
												if(m_videoUpdateQueue != null)
												{
													ArrayBlockingQueue<FrameImgObj> tempPosQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(pos);
													while(tempPosQueue.size() > 1)
													{
														FrameImgObj oldFrameImgObj = tempPosQueue.take();
														oldFrameImgObj.m_devName = null;
														oldFrameImgObj.m_img = null;
													}
													tempPosQueue.put(newFrameObj);
												}
											}
											catch (InterruptedException e) {
												e.printStackTrace();
											}
											if(frameObj.m_img != null)
											{
												// Drawing locks on the slot's ImageView. The old
												// drawable is cleared before the new bitmap is set.
												synchronized(objArrayView[pos].img)
												{
													if(objArrayView[pos].img.isShown())
													{
														objArrayView[pos].img.setImageDrawable(null);
														if(mFrameObjReference.get() == null)
														{
															mFrameObjReference = new WeakReference<FrameImgObj>(newFrameObj);
														}
														objArrayView[pos].img.setImageBitmap(mFrameObjReference.get().m_img);
														objArrayView[pos].img.invalidate();
													}
												}
											}
										}
									}
									// The multi-device path ends here; the single-device drawing
									// below is never reached for it.
									break;
								}
								// Marks that the main channel delivered video while a single split
								// is shown.
								if(currentSplitViewCount == 1 && mainChannel == msg.arg1)
								{
									m_nowCH_has_video_update = true;
								}
								if(currentSplitViewCount == 1 && frameObj.m_img != null
									&& objArrayView[msg.arg1].img.isShown()
									&& (frameObj.m_img.getWidth() != 0 || frameObj.m_img.getHeight() != 0))
								{
									// Fit scale is view size over frame size. Example: a 1080x608
									// view showing a 1920x1080 frame gives 0.5625 and about 0.563.
									default_W_ZOOM_SCALE = (float)objArrayView[msg.arg1].img.getWidth() / frameObj.m_img.getWidth();
									default_H_ZOOM_SCALE = (float)objArrayView[msg.arg1].img.getHeight() / frameObj.m_img.getHeight();
									ImageView.ScaleType currentScaleType = objArrayView[msg.arg1].img.getScaleType();
									// Keep the user's zoom when the frame size changes.
									if(lastScaleType == currentScaleType && currentScaleType == ImageView.ScaleType.MATRIX
										&& (last_W_ZOOM_SCALE != default_W_ZOOM_SCALE || last_H_ZOOM_SCALE != default_H_ZOOM_SCALE))
									{
										Matrix matrix = objArrayView[msg.arg1].img.getImageMatrix();
										matrix.getValues(matrix_value_tmp);
										// A zero last scale would make the ratio infinite, so the
										// scale entries are left as they are in that case.
										if(last_W_ZOOM_SCALE != 0.0f)
										{
											// Matrix slots 0 and 4 hold the x and y scale. Both
											// are multiplied by the ratio of the new fit scale to
											// the old one, so the user's zoom over "fit" is kept.
											// Example: old fit 0.5625 (1920-wide frame) and new
											// fit 1.5 (720-wide frame) give a factor of about
											// 2.667, so an x scale of 1.125 (2x the old fit)
											// becomes 3.0 (2x the new fit).
											matrix_value_tmp[0] = matrix_value_tmp[0] * (default_W_ZOOM_SCALE / last_W_ZOOM_SCALE);
											matrix_value_tmp[4] = matrix_value_tmp[4] * (default_H_ZOOM_SCALE / last_H_ZOOM_SCALE);
										}
										matrix.setValues(matrix_value_tmp);
										objArrayView[msg.arg1].img.setImageMatrix(matrix);
									}
									// These values are remembered even when no rescale happened,
									// so the next frame compares against the current fit.
									lastScaleType = currentScaleType;
									last_W_ZOOM_SCALE = default_W_ZOOM_SCALE;
									last_H_ZOOM_SCALE = default_H_ZOOM_SCALE;
								}
								// While going from multiple devices to one in a single split, only
								// frames of the last focused device are drawn.
								if(m_is_MD_to_1D && currentSplitViewCount == 1 && !isLocalPB)
								{
									if(dev_name.equals(lastFocusDvrName) && frameObj.m_img != null)
									{
										synchronized(objArrayView[msg.arg1].img)
										{
											if(objArrayView[msg.arg1].img.isShown())
											{
												objArrayView[msg.arg1].img.setImageDrawable(null);
												if(mFrameObjReference.get() == null)
												{
													mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
												}
												objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
												objArrayView[msg.arg1].img.invalidate();
											}
										}
									}
									break;
								}
								// Java precedence makes this (other device and not a local
								// "Playback" frame) OR a null image. Either case skips drawing.
								if(!dvr_Btn_title.equals(dev_name) && (!isLocalPB || !dev_name.equals("Playback"))
									|| frameObj.m_img == null)
								{
									break;
								}
								synchronized(objArrayView[msg.arg1].img)
								{
									if(objArrayView[msg.arg1].img.isShown())
									{
										objArrayView[msg.arg1].img.setImageDrawable(null);
										if(mFrameObjReference.get() == null)
										{
											mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
										}
										objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
										objArrayView[msg.arg1].img.invalidate();
									}
								}
							}
							break;
						}
						// Camera title messages carry the channel in arg1 and, for multiple
						// devices, the position in arg2.
						case 2:
						{
							FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo)msg.obj;
							if(frameObj_title != null)
							{
								WeakReference<FrameCamTitleInfo> mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
								if(isMultipleDevice && !isLocalPB)
								{
									int pos = msg.arg2;
									int ch = msg.arg1;
									if(mFrameCamTitleRef == null)
									{
										mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
									}
									String ch_title = mFrameCamTitleRef.get().m_camName;
									int text_color = Color.BLUE;
									int ch_num = msg.arg1 + 1;
									if(ch_title == null)
									{
										break;
									}
									if(pos != -1 && ch_title != null)
									{
										if(mFrameCamTitleRef == null)
										{
											mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
										}
										posList = getPositionList(mFrameCamTitleRef.get().m_devName, ch);
										int size = posList.size();
										for(int i=0; i<size; i++)
										{
											pos = Integer.valueOf(posList.get(i));
											// For the CP1133 charset the device title is replaced
											// by a 1-based number. Example: arg1 4 gives
											// "Camera05".
											if(MapCtrl.getDVRCharset(mFrameCamTitleRef.get().m_devName).equals("CP1133"))
											{
												ch_title = "Camera" + String.format("%02d", ch_num);
											}
											// Green marks a slot in playback; blue marks live
											// video.
											if(objArrayView[pos].is_Playback)
											{
												text_color = Color.GREEN;
											}
											// Text and color are set only when one of them
											// differs, which avoids relayout on every title
											// message.
											if(!objArrayView[pos].text.getText().toString().equals(ch_title)
												|| objArrayView[pos].text.getCurrentTextColor() != text_color)
											{
												objArrayView[pos].text.setText(ch_title);
												objArrayView[pos].text.setTextColor(text_color);
											}
										}
									}
								}
								else
								{
									if(mFrameCamTitleRef == null)
									{
										mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
									}
									String ch_title = mFrameCamTitleRef.get().m_camName;
									// Precedence makes this (local playback and not a "Playback"
									// title) OR a null title.
									if(isLocalPB && (mFrameCamTitleRef == null || !mFrameCamTitleRef.get().m_devName.equals("Playback"))
										|| ch_title == null)
									{
										break;
									}
									int text_color = Color.BLUE;
									int ch_num = msg.arg1 + 1;
									if(MapCtrl.getDVRCharset(dvr_Btn_title).equals("CP1133"))
									{
										ch_title = "Camera" + String.format("%02d", ch_num);
									}
									if(objArrayView[msg.arg1].is_Playback)
									{
										text_color = Color.GREEN;
									}
									if(!objArrayView[msg.arg1].text.getText().toString().equals(ch_title)
										|| objArrayView[msg.arg1].text.getCurrentTextColor() != text_color)
									{
										objArrayView[msg.arg1].text.setText(ch_title);
										objArrayView[msg.arg1].text.setTextColor(text_color);
									}
								}
								// The title object's fields are cleared after use in both
								// branches.
								frameObj_title.m_camName = null;
								frameObj_title.m_devName = null;
							}
							break;
						}
						default:
							break;
					}
				}
				else
				{
					// While stopUpdateView is set, frames and titles are discarded. Their
					// references are cleared and nothing is drawn.
					switch(msg.what)
					{
						case 1:
						{
							FrameImgObj frameObj = (FrameImgObj)msg.obj;
							if(frameObj != null && frameObj.m_devName != null)
							{
								frameObj.m_devName = null;
								frameObj.m_img = null;
							}
							break;
						}
						case 2:
						{
							FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo)msg.obj;
							if(frameObj_title != null)
							{
								frameObj_title.m_camName = null;
								frameObj_title.m_devName = null;
							}
							break;
						}
						default:
							break;
					}
				}
			}
		};

		startAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progress_layout.setVisibility(View.VISIBLE);
				circleProgress.setVisibility(View.VISIBLE);
			}
		};

		stopAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = "";
				switch(msg.what)
				{
					case MSG_NOT_CONNECT_STOP:
					{
						dev_name = dvr_Btn_title;
						break;
					}
					case MSG_CONNECT_STOP:
					{
						dev_name = (String)msg.obj;
						break;
					}
					default:
						break;
				}

				circleProgress.setVisibility(View.GONE);
				progress_layout.setVisibility(View.GONE);
				// Audio input is turned back on only for a single, connected device while the view
				// is not exiting.
				if(!isMultipleDevice && is_sendAudio)
				{
					if(MapCtrl.IsDeviceConnected(dev_name) > 0L && !exitView)
					{
						MapCtrl.SetAudioInput(dev_name, is_sendAudio);
					}
				}
			}
		};

		// WAIT runs on a new thread; only the size setting and the channel check run here.
		ConnectHandlerForMultipleDevice = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				final DeviceData dev_data = (DeviceData)msg.obj;
				MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
				checkCh();
				new Thread()
				{
					@Override
					public void run()
					{
						WAIT(dev_data);
					}
				}.start();
			}
		};

		// One Thread object for connecting the shown page. Slots run from page*count to
		// page*count+count; example: page 1 with 4 splits gives slots 4..7.
		ConnectMultipleDevice_Thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int status = 0;
				int start = splitPageNumber*currentSplitViewCount;
				int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
				ArrayList<String> nameList = new ArrayList<String>();
				if(currentDevices != null)
				{
					closeALLRTSPLiveCH();
					// First pass closes all RTSP live channels and rebinds every slot. Only the
					// last slot passes 1 as sendUpdate.
					for(int i=start; i<end; ++i)
					{
						String dev_name;
						if(!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						status = (int)MapCtrl.IsDeviceConnected(dev_name);
						modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch,(i==(end-1))?1:0 );
					}

					// Second pass sends device information once per device. nameList removes
					// repeats, and CMS entries use the server name.
					for(int i=start; i<end; ++i)
					{
						String dev_name;
						if(!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						if(!nameList.contains(dev_name))
						{
							runSendOneDeviceInformation.sendMessage(runSendOneDeviceInformation.obtainMessage(5,i,0,currentDevices[i]));
							// status is the connection state of the last slot from the first pass.
							// The 100 ms pause applies only when that slot was not connected.
							if(status==0)
							{
								try
								{
									Thread.sleep(100);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							nameList.add(dev_name);
						}
						// The decoder check is queued once, at the last slot, and only if that
						// slot was connected.
						if(i == end-1 && status > 0)
						{
							checkDecoderState_Handler.sendMessage(checkDecoderState_Handler.obtainMessage());
						}
					}
					nameList.clear();
				}
			}
		});

		// Restarts the decoder and redraws the page only when the spinner is showing and the
		// decoder reports it stopped updating. The spinner is stopped in both cases.
		checkDecoderState_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(circleProgress.getVisibility() == View.VISIBLE && progress_layout.getVisibility() == View.VISIBLE
					&& H264Decoder.H264Thread_IsStopUpdate() == 1)
				{
					H264Decoder.H264Thread_StartUpdate();
					showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
					checkCh();
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
				else
				{
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
			}
		};

		// arg1 is the slot and arg2 the sendUpdate flag.
		changeObjPtr_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 5:
					{
						int pos = msg.arg1;

						int sendUpdate = msg.arg2;
						if(currentDevices != null)
						{
							modifyViewObjForMultipleDevice(currentDevices[pos].dev_name, pos, currentDevices[pos].ch,sendUpdate );
						}
						break;
					}
					default:
						break;
				}
			}
		};

		runSendOneDeviceInformation = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 5:
					{
						CurrentDevice currentDevice = (CurrentDevice)msg.obj;
						// CMS entries are looked up in the database by their server name; other
						// entries carry their own data.
						if(currentDevice.dev_type.equals("DVR/CMS Server"))
						{
							DataBase db = new DataBase(DeviceView.this);
							int index = db.getDeviceIndexByName(currentDevice.cms_server);
							DeviceData dev_data = db.getDeviceData(index);
							sendOneDeviceInformation(dev_data);
							db.close();
						}
						else
						{
							sendOneDeviceInformation(currentDevice.dev_data);
						}
						break;
					}
					default:
						break;
				}
			}
		};

		// Builds a 64-channel mask split into two longs: channels 0-31 go into ch_bits, and
		// channels 32 and up go into ch_bits32 shifted down by 32. Example: channels 3 and 35 give
		// ch_bits 8 and ch_bits32 8.
		ChangePageSbT_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String)msg.obj;
				if(isPlayBack && m_is_SbT_MD)
				{
					long ch_bits32 = 0;
					long ch_bits = 0;
					int start = currentSplitViewCount*splitPageNumber;
					int end = start+currentSplitViewCount;
					ArrayList<String> ch_list = new ArrayList<String>();
					for(int i=start; i<end; ++i)
					{
						// ch_list keeps a channel from being added twice. The += below relies on
						// this, because a repeated bit would carry into the next one.
						if(dev_name.equals(currentDevices[i].dev_name) && !ch_list.contains(String.valueOf(currentDevices[i].ch)))
						{
							if(currentDevices[i].ch < 32)
							{
								ch_list.add(String.valueOf(currentDevices[i].ch));
								ch_bits += 1l <<currentDevices[i].ch ;
							}
							else
							{
								ch_list.add(String.valueOf(currentDevices[i].ch));
								ch_bits32 += 1l << (currentDevices[i].ch - 32);
							}
						}
					}

					// The start time comes from the static m_year..m_second fields, cut to short.
					m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, ch_bits, ch_bits32,
									(byte)15, (short)m_year, (short)m_month, (short)m_day,
									 (short)m_hour, (short)m_minute, (short)m_second);

					m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);


					ch_list.clear();
				}
			}
		};

		// arg1 is the error code, arg2 is 1 for an RTSP device, and obj is the device name.
		alertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int error = msg.arg1;
				int isRtsp = msg.arg2;
				String dev_name = msg.obj.toString();
				String message;
				switch(error)
				{
					// A video format error also closes the RTSP live video.
					case -4:
						RTSPConnectList.closeRtspLiveVideo(dev_name);
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
						break;
					// -1 closes RTSP only for RTSP devices, then takes the generic connect-fail
					// text.
					case -1:
						if(isRtsp == 1)
						{
							RTSPConnectList.closeRtspLiveVideo(dev_name);
						}
						// fall through
					default:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_CONNECT_FAIL);
						break;
					case 36864:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
						break;
					case 40960:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
						break;
				}
				// No dialog is built once the activity is finishing.
				if(!isFinishing())
				{
					m_alertDlg = new AlertDialog.Builder(DeviceView.this).create();
					m_alertDlg.setTitle(R.string.ERROR);
					m_alertDlg.setMessage(message);
					m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(isMultipleDevice)
							{
								if(IsAllMultipleDevice_Disconnect() && RTSPConnectList.m_rtsp_list.size() == 0)
								{
								}
							}
							else if(!m_back_btn_press)
							{
								DataBase db = new DataBase(DeviceView.this);
								String dev_name = devicePicker.getSelectedItem().toString();
								int dvr_index = -1;
								if(dev_name != null)
								{
									dvr_index = db.getDeviceIndexByName(dev_name);
								}
								db.close();
								// Goes back only when the picked name is in the database and the
								// view is not going from multiple devices to one.
								if(dvr_index != -1 && !m_is_MD_to_1D)
								{
									back_Btn_Function();
								}
							}
						}
					});
					m_alertDlg.setCancelable(false);
					m_alertDlg.show();
				}
			}
		};

		waitCtrlPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				H264Decoder.H264Thread_StartUpdate();
				checkCh();
				DeviceData dev_data = (DeviceData)msg.obj;
				MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
				closeRtspLiveVideo(dev_data.m_dev_name);
				H264Decoder.H264Thread_StartUpdate();
				// Single live device: requests RTSP live video for every channel on the page, then
				// returns.
				if(!isMultipleDevice && !isPlayBack)
				{
					setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);
					startAnimating.sendMessage(startAnimating.obtainMessage());
					int start = splitPageNumber*currentSplitViewCount;
					int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
					long chs = 0;
					// Single device: one bit per channel index on the current page. Example: page
					// 1 with 4 splits gives bits 4..7, which is 0xF0.
					for(long i=start; i<end; i++)
					{
						if(((1L << (int)i) & chs) == 0)
						{
							chs |= 1L << (int)i;
						}
					}
					SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
					stopAnimating.sendMessage(stopAnimating.obtainMessage());
					return;
				}
				if(isMultipleDevice && !isPlayBack && !exitView && currentDevices != null)
				{
					int start = splitPageNumber*currentSplitViewCount;
					int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
					if(currentDevices[lastFocusPos].dev_name.equals(dev_data.m_dev_name) && dev_data.m_rtsp)
					{
						setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);
					}
					long chs = 0;
					// Multiple devices: only the channels of this device that are shown on the
					// current page.
					for(long i=start; i<end; i++)
					{
						if(currentDevices[(int)i].dev_name.equals(dev_data.m_dev_name)
							&& ((1L << currentDevices[(int)i].ch) & chs) == 0)
						{
							chs |= 1L << currentDevices[(int)i].ch;
						}
					}
					SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
				}
			}
		};

		// Callers must send one of the three MSG_RTSP_* codes; otherwise pb_type stays null when
		// it is switched on below.
		waitDataPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Rtsp_PB pb_type = null;
				Rtsp_SbT_Data rtsp_sbt_data = null;
				long ch_bits = 0;
				long ch_bits32 = 0;
				switch(msg.what)
				{
					case MSG_RTSP_SBE_PB_TYPE:
						pb_type = (Rtsp_PB)msg.obj;
						break;
					case MSG_RTSP_SBT_PB_TYPE:
						rtsp_sbt_data = (Rtsp_SbT_Data)msg.obj;
						pb_type = rtsp_sbt_data.pbType;
						ch_bits = rtsp_sbt_data.sbt_ch_bits;
						ch_bits32 = rtsp_sbt_data.sbt_ch_bits32;
						break;
					case MSG_RTSP_PUSHALARM_PB_TYPE:
						pb_type = (Rtsp_PB)msg.obj;
						break;
					default:
						break;
				}
				H264Decoder.H264Thread_StartUpdate();
				if(m_is_rtsp)
				{
					if(isMultipleDevice)
					{
						if(currentDevices != null && currentDevices[lastFocusPos] != null)
						{
							setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
						}
					}
					else
					{
						setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
					}
				}
				checkCh();
				// SbE takes the event index from arg1. PushAlarm hands over to
				// playAlarmNotifyHandler.
				switch(pb_type)
				{
					case SbT:
						if(!isMultipleDevice)
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, ch_bits, ch_bits32,
											(byte)15, (short)m_year, (short)m_month, (short)m_day,
											(short)m_hour, (short)m_minute, (short)m_second);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
							break;
						}
						m_openPBResult = MapCtrl.PlaybackOpenByTime(rtsp_sbt_data.dev_name, rtsp_sbt_data.sbt_ch_bits,
										rtsp_sbt_data.sbt_ch_bits32, (byte)15, (short)m_year, (short)m_month, (short)m_day,
										(short)m_hour, (short)m_minute, (short)m_second);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(rtsp_sbt_data.dev_name, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
						break;
					case SbE:
					{
						int select = msg.arg1;
						m_openPBResult = MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)select);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
						break;
					}
					case PushAlarm:
					{
						playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
						break;
					}
					default:
						break;
				}
			}
		};

		// Ignored once the view is exiting.
		waitOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(!exitView)
				{
					H264Decoder.H264Thread_StartUpdate();
					checkCh();
				}
			}
		};

		audioBroadcastNeedWaitDlg = true;
		AudioIn_fail_nameList = new ArrayList<String>();

		audioBroadcastEjectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Failing device names are collected once each.
				if(isMultipleDevice && !AudioIn_fail_nameList.contains((String)msg.obj) && msg.obj != null)
				{
					AudioIn_fail_nameList.add((String)msg.obj);
				}
				if(isMultipleDevice && audioBroadcastNeedWaitDlg)
				{
					audioBroadcastNeedWaitDlg = false;
					// Collect the failures of the next two seconds into one dialog.
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								sleep(2000);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage());
						}
					}.start();
				}
				else if(!isMultipleDevice)
				{
					// Single device: audio send is turned off right away and the button is reset.
					if(is_sendAudio)
					{
						MapCtrl.SetAudioInput(dvr_Btn_title, false);
						audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
						is_sendAudio = !is_sendAudio;
					}
					if(msg.obj != null)
					{
						audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage(0, msg.obj));
					}
				}
			}
		};

		// Several names are joined with ", " and followed by the EJECT2 text; example: A and B
		// give "A, B  " plus that text. A single name uses EJECT.
		audioBroadcastShowAlertDlg_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = "";
				if(m_audioBroadcastAlertDlg.isShowing())
				{
					m_audioBroadcastAlertDlg.hide();
				}
				if(isMultipleDevice)
				{
					int count = AudioIn_fail_nameList.size();
					if(count != 1)
					{
						for(int i=0; i<count; i++)
						{
							if(i == count-1)
							{
								message = message + AudioIn_fail_nameList.get(i) + " ";
							}
							else
							{
								message = message + AudioIn_fail_nameList.get(i) + ", ";
							}
						}
						message = message + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT2);
					}
					else
					{
						message = AudioIn_fail_nameList.get(0) + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
					}
					AudioIn_fail_nameList.clear();
					audioBroadcastNeedWaitDlg = true;
					// Audio send stays on while any device still reports it can play audio. This
					// reads all 75 slots, so currentDevices must hold 75 entries here.
					if(is_sendAudio)
					{
						boolean notResetFlag = false;
						for(int i=0; i<75; i++)
						{
							notResetFlag = MapCtrl.getAudioInCanPlayFlag(currentDevices[i].dev_name);
							if(notResetFlag)
							{
								break;
							}
						}
						if(!notResetFlag)
						{
							MapCtrl.SetAudioInput(dvr_Btn_title, false);
							audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
							is_sendAudio = !is_sendAudio;
						}
					}
				}
				else
				{
					// Single device with no name only resets the batching state and shows nothing.
					if(msg.obj == null && AudioIn_fail_nameList != null)
					{
						AudioIn_fail_nameList.clear();
						audioBroadcastNeedWaitDlg = true;
						return;
					}
					message = (String)msg.obj + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
				}
				m_audioBroadcastAlertDlg.setTitle(R.string.ERROR);
				m_audioBroadcastAlertDlg.setMessage(message);
				m_audioBroadcastAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				m_audioBroadcastAlertDlg.setCancelable(false);
				if(!message.equals(""))
				{
					m_audioBroadcastAlertDlg.show();
				}
			}
		};

		notifyDVR_disconnectedHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean add_device = false;
				String dev_name = (String)msg.obj;
				if(dev_name != null)
				{
					// Names other than the single-device title go into the multiple list. That
					// list is then pruned of devices that report connected again.
					if(!dev_name.equals(dvr_Btn_title))
					{
						if(!disconnectedMultipleList.contains(dev_name))
						{
							disconnectedMultipleList.add(dev_name);
							add_device = true;
						}
						// Drop the devices that are connected again.
						ArrayList<String> recordRemoveDeviceName = new ArrayList<String>();
						recordRemoveDeviceName.clear();
						// Names are collected first and removed in a second loop, so the list is
						// not changed while it is being indexed.
						int size = disconnectedMultipleList.size();
						for(int i=0; i<size; i++)
						{
							String tmp_name = disconnectedMultipleList.get(i);
							if(MapCtrl.IsDeviceConnected(tmp_name) > 0L && !recordRemoveDeviceName.contains(tmp_name))
							{
								recordRemoveDeviceName.add(tmp_name);
							}
						}
						size = recordRemoveDeviceName.size();
						for(int i=0; i<size; i++)
						{
							String tmp_name = recordRemoveDeviceName.get(i);
							disconnectedMultipleList.remove(tmp_name);
						}
						recordRemoveDeviceName.clear();
					}
					else if(!disconnectedSingleList.contains(dev_name))
					{
						disconnectedSingleList.add(dev_name);
						add_device = true;
					}
					if(add_device)
					{
						// Multiple devices batch the disconnects of the next two seconds into one
						// dialog. The flag is set back once that dialog is built.
						if(isMultipleDevice && reconnectNeedWaitDlg)
						{
							reconnectNeedWaitDlg = false;
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										sleep(2000);
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
								}
							}.start();
						}
						else if(!isMultipleDevice && dvr_Btn_title.equals(dev_name))
						{
							disconnectSingleAlertHandler.sendMessage(disconnectSingleAlertHandler.obtainMessage());
						}
					}
				}
			}
		};

		// One line per disconnected device, joined by newlines. The map marker of each one is also
		// set to disconnected.
		disconnectMultipleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";
				for(int i=0; i<disconnectedMultipleList.size(); i++)
				{
					message = message + disconnectedMultipleList.get(i) + "  "
							+ ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if(i < disconnectedMultipleList.size()-1)
					{
						message = message + "\n";
					}
					if(m_open_google_map)
					{
						m_googleMapObj.setConnectingStatus(disconnectedMultipleList.get(i), false);
					}
				}
				if(!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					m_disconnectAlertDlg.setCancelable(false);
					if(disconnectedMultipleList.size() != 0)
					{
						m_disconnectAlertDlg.show();
					}
					// The batch flag is only reset when the activity is not finishing.
					reconnectNeedWaitDlg = true;
				}
			}
		};

		disconnectSingleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";
				if(disconnectedSingleList.size() != 0)
				{
					message = disconnectedSingleList.get(0) + "  " + ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if(m_open_google_map)
					{
						m_googleMapObj.setConnectingStatus(disconnectedSingleList.get(0), false);
					}
				}
				if(!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					m_disconnectAlertDlg.setCancelable(false);
					if(disconnectedSingleList.size() != 0 && !exitView)
					{
						m_disconnectAlertDlg.show();
					}
				}
			}
		};

		// obj is the name of the device that connected again.
		reconnectSuccessHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String)msg.obj;
				if(dev_name != null)
				{
					boolean isSupportRtsp;
					// Single device: for the main device, RTSP live video is requested again,
					// playback is stopped or the channels are checked, audio send is turned off,
					// and the disconnect state is cleared.
					if(!isMultipleDevice)
					{
						if(dev_name.equals(dvr_Btn_title))
						{
							if(m_open_google_map)
							{
								m_googleMapObj.setConnectingStatus(dev_name, true);
							}
							isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
							if(m_is_rtsp && isSupportRtsp && !isPlayBack)
							{
								DataBase db = new DataBase(DeviceView.this);
								int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
								DeviceData dev_data = db.getDeviceData(dvr_index);
								db.close();
								closeRtspLiveVideo(dvr_Btn_title);
								startAnimating.sendMessage(startAnimating.obtainMessage());
								int start = splitPageNumber*currentSplitViewCount;
								int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
								long chs = 0;
								for(long i=start; i<end; i++)
								{
									if(((1L << (int)i) & chs) == 0)
									{
										chs |= 1L << (int)i;
									}
								}
								SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
								stopAnimating.sendMessage(stopAnimating.obtainMessage());
							}
							if(isPlayBack)
							{
								playback_Stop_Btn_Function();
							}
							else
							{
								checkCh();
							}
							if(MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0L && !exitView && is_sendAudio)
							{
								MapCtrl.SetAudioInput(dvr_Btn_title, false);
								audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
								is_sendAudio = !is_sendAudio;
							}
							disconnectedSingleList.clear();
							m_disconnectAlertDlg.hide();
						}
						else
						{
							// Any other name is only dropped from the multiple list.
							disconnectedMultipleList.remove(dev_name);
						}
					}
					else if(isMultipleDevice)
					{
						// Multiple devices: audio input for the device is switched off first.
						if(is_sendAudio)
						{
							MapCtrl.SetAudioInput(dev_name, false);
						}
						if(!isPlayBack)
						{
							int pos_start = splitPageNumber*currentSplitViewCount;
							int pos_end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
							long chs = 0;
							int k = 0;
							DataBase db = new DataBase(DeviceView.this);
							isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
							// Rebinds every slot of this device on the page. k ends as the last
							// such slot that is an RTSP channel.
							for(int i=pos_start; i<pos_end; i++)
							{
								if(currentDevices != null && currentDevices[i].dev_name.equals(dev_name))
								{
									modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch,(i==(pos_end-1))?1:0 );
									if(isSupportRtsp && currentDevices[i].is_rtsp)
									{
										k = i;
										if(((1L << currentDevices[i].ch) & chs) == 0)
										{
											chs |= 1L << currentDevices[i].ch;
										}
									}
								}
							}
							db.close();
							if(isSupportRtsp && !isPlayBack && currentDevices[k].is_rtsp)
							{
								startAnimating.sendMessage(startAnimating.obtainMessage());
								closeRtspLiveVideo(currentDevices[k].dev_name);
								SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
								stopAnimating.sendMessage(stopAnimating.obtainMessage());
							}
						}
						if(m_open_google_map)
						{
							m_googleMapObj.setConnectingStatus(dev_name, true);
						}
						disconnectedMultipleList.remove(dev_name);
						// A dialog that is already showing is rebuilt with the shorter list, and
						// hidden once the list is empty.
						if(m_disconnectAlertDlg.isShowing())
						{
							disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
						}
						if(disconnectedMultipleList.size() == 0)
						{
							m_disconnectAlertDlg.hide();
						}
					}
				}
			}
		};

		// Resets to page 0 with the default view before reconnecting.
		reConnectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				showSplit(0, m_default_view);
				final DeviceData dev_data = (DeviceData)msg.obj;
				checkCh();
				setMirrorView(dev_data.m_mirror_64ch_string);
				// RTSP devices wait on the control port, unless this is a push-alarm reconnect.
				// The push-alarm flag is cleared only after WAIT returns.
				if(dev_data.m_rtsp && !m_rtsp_pushAlarmReconnet)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT_Ctrl(dev_data);
						}
					}.start();
				}
				else
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT(dev_data);
							m_rtsp_pushAlarmReconnet = false;
						}
					}.start();
				}
			}
		};

		// arg1 is the time in seconds since 1970 and is shown through the device's date format. A
		// value of 0 leaves the label unchanged.
		labelTimerHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				long sec = msg.arg1;
				if(sec != 0)
				{
					SimpleDateFormat sdf;
					if(isMultipleDevice && !isLocalPB)
					{
						int pos = msg.arg2;
						String dev_name = (String)msg.obj;
						if(dev_name != null)
						{
							if(isLocalPB)
							{
								if(dev_name.equals("Playback"))
								{
									Date date = new Date(sec * 1000L);
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
									if(sdf != null)
									{
										labelTimer.setText(sdf.format(date));
									}
									m_labelTime_sec = sec;
								}
							}
							else
							{
								if(isPlayBack && currentDevices != null)
								{
									currentDevices[pos].PB_time = sec;
								}
								// Multiple devices: the first position of the focused device that
								// reports a time is latched, and only that position drives the
								// label.
								if(m_first_update_channel == -1 && dev_name.equals(lastFocusDvrName))
								{
									m_first_update_channel = pos;
								}
								if(dev_name != null && dev_name.equals(lastFocusDvrName) && m_first_update_channel == pos)
								{
									Date date = new Date(sec * 1000L);
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
									if(sdf != null)
									{
										labelTimer.setText(sdf.format(date));
									}
									m_labelTime_sec = sec;
								}
							}
						}
					}
					else
					{
						int ch = msg.arg2;
						String dev_name = (String)msg.obj;
						if(dev_name != null && (!m_is_MD_to_1D || currentSplitViewCount != 1 || dev_name.equals(lastFocusDvrName)))
						{
							if(isPlayBack)
							{
								PB_time = sec;
							}
							if(isLocalPB)
							{
								m_first_update_channel = -1;
							}
							// Single device: the first channel on the current page that reports is
							// latched. Example: page 2 with 4 splits accepts channels 8..11.
							if(m_first_update_channel == -1 && ch >= splitPageNumber*currentSplitViewCount
								&& ch < (splitPageNumber+1)*currentSplitViewCount)
							{
								m_first_update_channel = ch;
							}
							// With a single split, the main channel always drives the label.
							if(sec != 0 && (currentSplitViewCount == 1 && ch == mainChannel || m_first_update_channel == ch))
							{
								Date date = new Date(sec * 1000L);
								// Local playback formats the time in the phone's time zone.
								if(isLocalPB)
								{
									sdf = MapCtrl.getSimpleDateFormatByPhoneTimeZone(dev_name, m_sys_date_format);
								}
								else
								{
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
								}
								if(sdf != null)
								{
									labelTimer.setText(sdf.format(date));
								}
								m_labelTime_sec = sec;
							}
						}
					}
				}
			}
		};

		gpsTextHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				GpsCoordinate gps = (GpsCoordinate) msg.obj;
				int ch = msg.arg1;
				String dev_name = gps.m_dev_name;

				// Show only the GPS data of the focused channel on the current page.
				if(!isMultipleDevice)
				{
					if(isLocalPB)
					{
						ch = gps.m_pos;
						if(!gps.m_dev_name.equals("Playback") || (ch != nowFocusChannel
							|| ch < splitPageNumber*currentSplitViewCount
							|| ch >= (splitPageNumber+1)*currentSplitViewCount) && !m_open_google_map)
						{
							return;
						}
					}
					else if(!dvr_Btn_title.equals(gps.m_dev_name)
						|| (currentSplitViewCount == 1 && ch != mainChannel
						|| ch < splitPageNumber*currentSplitViewCount
						|| ch >= (splitPageNumber+1)*currentSplitViewCount) && !m_open_google_map)
					{
						return;
					}
				}
				else
				{
					if(isLocalPB)
					{
						int pos = gps.m_pos;
						Log.e("zxc", "pos="+pos+" lastFocusPos="+lastFocusPos+" currentSelectGPS="+currentSelectGPS);
						if(pos < splitPageNumber*currentSplitViewCount || pos >= (splitPageNumber+1)*currentSplitViewCount
							|| pos != lastFocusPos || !gps.m_dev_name.equals("Playback"))
						{
							return;
						}
					}
					if(!m_open_google_map && !isLocalPB)
					{
						boolean findGPS_Pos = false;
						posList = getPosListByDevNameAndCh(dev_name, ch);
						int pos = 0;
						if(posList.size() != 0)
						{
							pos = Integer.parseInt(posList.get(0));
						}
						for(int i=0; i<posList.size(); i++)
						{
							pos = Integer.parseInt(posList.get(i));
							if(pos == lastFocusPos && (pos >= splitPageNumber*currentSplitViewCount
								|| pos < (splitPageNumber+1)*currentSplitViewCount))
							{
								findGPS_Pos = true;
								break;
							}
						}
						if(currentSplitViewCount == 1 && ch != mainChannel
							|| pos < splitPageNumber*currentSplitViewCount
							|| pos >= (splitPageNumber+1)*currentSplitViewCount
							|| posList.size() == 0 || !findGPS_Pos
							|| !dev_name.equals(lastFocusDvrName))
						{
							return;
						}
					}
				}
				String gps_lat_text;
				// The hemisphere letter follows the sign of the value, which is passed unsigned.
				if(gps.m_latitude < 0)
				{
					gps_lat_text = transform_data(-gps.m_latitude,"%03d %02d' %05.2f\" S");
				}
				else
				{
					gps_lat_text = transform_data(gps.m_latitude,"%03d %02d' %05.2f\" N");
				}
				String gps_lon_text;
				if(gps.m_longitude < 0)
				{
					gps_lon_text = transform_data(-gps.m_longitude,"%03d %02d' %05.2f\" W");
				}
				else
				{
					gps_lon_text = transform_data(gps.m_longitude,"%03d %02d' %05.2f\" E");
				}
				// Speed arrives in tenths; example: 523 gives "52.3 km/h".
				String speed_text = String.format("%.1f km/h", gps.m_speedx10 / 10.0);
				// Longitude is shown first, then latitude, then speed.
				String gps_text = String.format("%s, %s, %s", gps_lon_text, gps_lat_text, speed_text);
				// With the map open, the text follows only the device chosen in the GPS spinner.
				// The color is set either way.
				if(!m_open_google_map || m_open_google_map && dev_name.equals(currentSelectGPS))
				{
					m_gpsTextView.setText(gps_text);
				}
				m_gpsTextView.setTextColor(Color.RED);
				if(m_open_google_map)
				{
					int default_zoom = 16;
					// The first data point sets up the spinner and the focus marker with zoom 16.
					// Later points pass 0 for zoom.
					if(m_first_gps_data)
					{
						if(m_googleMapObj.getInitStatus())
						{
							if(isMultipleDevice)
							{
								setupGPSNameSpinner();
								if(isLocalPB)
								{
									m_googleMapObj.setFocusDVRName("Playback");
								}
								else
								{
									m_googleMapObj.setFocusDVRName(lastFocusDvrName);
								}
								if(!dev_name.equals(lastFocusDvrName) && (!isLocalPB || !dev_name.equals("Playback")))
								{
									m_googleMapObj.setMarker(dev_name, 1, 0, gps.m_latitude, gps.m_longitude, default_zoom);
								}
								else
								{
									m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, default_zoom);
								}
								m_first_gps_data = false;
							}
							else if(MapCtrl.IsDeviceConnected(dev_name) == 3 || isLocalPB)
							{
								setupGPSNameSpinner();
								try
								{
									Thread.sleep(20);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, default_zoom);
								m_googleMapObj.setFocusDVRName(dev_name);
								m_first_gps_data = false;
							}
						}
						else
						{
							// Reload the map if it is still not ready after 15 updates.
							if(wait_map_init_count == 15)
							{
								m_googleMapObj.unloadWebView();
								m_googleMapObj.setupWebView();
								wait_map_init_count = 0;
							}
							wait_map_init_count++;
						}
					}
					else
					{
						// Once markers exist, the reload counter is kept at zero. The third marker
						// argument is 1 for the selected device and 0 for the others.
						wait_map_init_count = 0;
						if(currentSelectGPS.equals(dev_name))
						{
							m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, 0);
						}
						else
						{
							m_googleMapObj.setMarker(dev_name, 1, 0, gps.m_latitude, gps.m_longitude, 0);
						}
					}
				}
			}
		};

		stopPlaybackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				playback_Stop_Btn_Function();
			}
		};

		// obj is a device address; the picker moves to its database index.
		dvrChangeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DataBase dataBase = new DataBase(DeviceView.this);
				int dev_index = dataBase.getDeviceIndexByAddress(String.valueOf(msg.obj));
				dataBase.close();
				devicePicker.setSelection(dev_index, true);
			}
		};

		// Dismisses every dialog before finish() and stops the decoder and GPS threads before
		// bitmaps and queues are freed. The static multi-device flag is reset because it outlives
		// this activity.
		backBtnHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_alertDlg != null)
				{
					m_alertDlg.dismiss();
				}
				if(m_disconnectAlertDlg != null)
				{
					m_disconnectAlertDlg.dismiss();
				}
				if(m_audioBroadcastAlertDlg != null)
				{
					m_audioBroadcastAlertDlg.dismiss();
				}
				if(m_serverDevChangeAlertDlg != null)
				{
					m_serverDevChangeAlertDlg.dismiss();
				}
				if(m_selectDeviceAlertDlg != null)
				{
					m_selectDeviceAlertDlg.dismiss();
				}
				if(m_mirrorAlertDlg != null)
				{
					m_mirrorAlertDlg.dismiss();
				}
				H264Decoder.H264Thread_Close();
				GPSReciver.GPSThread_Close();
				isMultipleDevice = false;
				m_is_SbT_MD = false;
				m_is_SbE_MD = false;
				recycleImgChBitmap();
				m_is_SbE = false;
				m_is_SbT = false;
				m_is_pb_normal_play = false;
				// The map object is released and set to null, so no map call may follow this.
				m_googleMapObj.unloadWebView();
				m_webView = null;
				m_googleMapObj.removeRefrence();
				m_googleMapObj = null;
				freeObjectMemory();
				freeUpdateVideoQueue();
				removeHandlerCallbackAndMessage();
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				setResult(RESULT_CANCELED);
				finish();
			}
		};

		DisconnectMDHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData thisDevice = (DeviceData)msg.obj;
				reConnect(thisDevice);
			}
		};

		keyCode = -1;
		matrix_value = new float[9];

		closeCamFrame_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				closeCamFrame();
			}
		};

		// arg1 0 ends the mode of going from multiple devices to one.
		waitDevicePickerChangeName_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int DVR_Select = msg.arg1;
				if(DVR_Select == 0)
				{
					m_is_MD_to_1D = false;
				}
				if(m_is_SbE_MD)
				{
					m_is_SbE_MD = false;
				}
			}
		};

		resetTimerView_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				setTimerViewCount();
			}
		};

		// A what value above zero passes true to devicePicker.
		applyPickerList = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dvr_date = (DeviceData)msg.obj;
				if(msg.what > 0)
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, true);
				}
				else
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, false);
				}
			}
		};

		ConnectCMS_Child = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dev_data = (DeviceData)msg.obj;
				if(!isMultipleDevice)
				{
					sendInformation(dev_data, false);
				}
				else
				{
					resetObjViewParameter();
					sendOneDeviceInformation(dev_data);
				}
			}
		};

		UpdateDevicePickerforMD = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				allCountries = UpdatePickerListNameforMultipleDevice(allCountries);
				devicePicker("Custom/Multiple", m_dev_type, false);
			}
		};

		// The server name from obj is put into the notice. OK goes back unless back was already
		// pressed.
		ServerDeviceChangeNotify = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = String.format(ActivityCommonAction.getResString(R.string.NOTIFY_SERVER_DEVICE_CHANGE), (String)msg.obj);
				m_serverDevChangeAlertDlg.setTitle(R.string.NOTIFY);
				m_serverDevChangeAlertDlg.setMessage(message);
				m_serverDevChangeAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(!m_back_btn_press)
						{
							back_Btn_Function();
						}
					}
				});
				m_serverDevChangeAlertDlg.setCancelable(false);
				m_serverDevChangeAlertDlg.show();
			}
		};

		// Any arg1 other than 0 enables audio receive.
		audioRecvFunctionHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean enable = msg.arg1 != 0;
				audioRecv_Btn_Function(enable);
			}
		};
	}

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
			}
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

    /**
     * Returns at once for a null device or a device without a name.
     */
    private void sendOneDeviceInformation(final DeviceData dev_data)
    {
        if(dev_data==null||dev_data.m_dev_name==null)
            return;

        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
        
        // The RTSP path is taken only when the device already reports status 1. It waits for
        // control on a background thread and skips attribute setup.
        if(dev_data.m_rtsp&&isSupportRtsp&&MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==1) {
            new Thread() {
                @Override
                public void run() {
                    WAIT_Ctrl(dev_data);
                }
            }.start();
        }
        else {
            final DeviceData dv = dev_data;
            setMirrorView(dv.m_mirror_64ch_string);
            if(MapCtrl.IsDeviceConnected(dev_data.m_dev_name)!=3) {
                String videostream = "Extra";
                try {
                    // Extra is the default. A null m_video_stream throws inside the try and leaves
                    // it as Extra.
                    if(dv.m_video_stream.equals("Record"))
                        videostream = dv.m_video_stream;
                }catch(Exception e){
                }

                // flags2 bits: 1 auto connect, 2 CMS server, 4 DVR/CMS server, 8 extra stream, 0x10 RTSP
                short flags1 = 0;
                short flags2 = 0;
                if(dv.m_auto_connnect)
                    flags2 |= 1;
                String dev_type = dv.m_dev_type;
                if("CMS Server".equals(dev_type))
                    flags2 |= 2;
                if("DVR/CMS Server".equals(dev_type))
                    flags2 |= 4;
                if("DVR".equals(dev_type))
                    flags2 |= 0;
                if(videostream.equals("Extra"))
                    flags2 |= 8;
                if(dv.m_rtsp)
                    flags2 |= 0x10;

                startAnimating.sendMessage(startAnimating.obtainMessage());
                viewDidLoad();

                // IP cameras skip SetDeviceAttr and ConnectToDevice and go straight to the wait or
                // the handler message.
                if(isIPCAM_Device(dv.m_dev_type)==false)
                    MapCtrl.SetDeviceAttr(dev_data.m_dev_name, dev_data.m_ip_addr, dev_data.m_ctrl_port, dev_data.m_data_port, dev_data.m_username, dev_data.m_password, flags1, flags2, dev_data.m_qrcode_string);
                new Thread() {
                    @Override
                    public void run() {
                        if(isIPCAM_Device(dv.m_dev_type) == false) {
                            MapCtrl.ConnectToDevice(dv.m_dev_name, true,true);
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if(dv.m_rtsp)
                            WAIT_Ctrl(dv);
                        else
                            ConnectHandlerForMultipleDevice.sendMessage(ConnectHandlerForMultipleDevice.obtainMessage(6, dv));
                    }
                }.start();
            }
            else if(MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==3) {
                // A CMS Server at status 3 has its children connected before the picker is
                // refreshed. A DVR/CMS Server at status 3 does neither.
                if("CMS Server".equals(dev_data.m_dev_type))
                {
                    ConnectMD_OneCMSServer_Children(dev_data);
                    UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
                }
                else if ("CMS Server".equals(dev_data.m_dev_type)==false&&"DVR/CMS Server".equals(dev_data.m_dev_type)==false)
                    UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());

            }
            else if(isPlayBack&&m_is_SbT_MD) {
                long channel = 0;
                long channel_ext = 0;
                ArrayList<String> channelList = new ArrayList<String>();

                // Only the windows of the current split page are scanned. With 4 windows on page 2
                // this is indices 8 to 11, so the product must stay within the 75 entries of
                // currentDevices.
                int start_index = currentSplitViewCount * splitPageNumber;
                int end_index = currentSplitViewCount * splitPageNumber + currentSplitViewCount;
                for(int i = start_index; i < end_index; i++) {
                    if (dv.m_dev_name.equals(currentDevices[i].dev_name) == true) {
                        if(channelList.contains(String.valueOf(currentDevices[i].ch)) == false) {
                            // Channels are split over two 32-bit masks: channel 5 sets bit 5 of
                            // channel (0x20), channel 40 sets bit 8 of channel_ext (0x100). The
                            // contains check above keeps any bit from being added twice, so +=
                            // acts as a bitwise OR.
                            if(currentDevices[i].ch < 32){
                                channelList.add(String.valueOf(currentDevices[i].ch));
                                channel += 1L << currentDevices[i].ch;
                            }else{
                                channelList.add(String.valueOf(currentDevices[i].ch));
                                channel_ext += 1L << (currentDevices[i].ch - 32);
                            }
                        }
                    }
                }
                // The date parts are narrowed to short for the call. Play is sent right after the
                // open.
                m_openPBResult = MapCtrl.PlaybackOpenByTime(dv.m_dev_name,channel,channel_ext,(byte)15,(short)m_year,(short)m_month,(short)m_day,(short)m_hour, (short)m_minute, (short)m_second);
                m_sendPBResult = MapCtrl.SetPlaybackCmd(dv.m_dev_name, Message_H.PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
                channelList.clear();

                checkCh();
            }
        }
    }

    void changeMD_channels()
    {
        int start_index = splitPageNumber * currentSplitViewCount;
        int end_index = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
        for(int i = start_index; i < end_index; i++) {
            // arg2 == 1 asks for a channel update after the last window of the page
            changeObjPtr_Handler.sendMessage(changeObjPtr_Handler.obtainMessage(5, i, i == end_index - 1 ? 1 : 0));
        }
    }

    /**
     * Reuses the given array or allocates 75 entries. Every entry is replaced with a new
     * CurrentDevice, so none of the old values survive.
     */
    private CurrentDevice[] getDevicesArray(CurrentDevice [] currentDevices){
        DataBase db = new DataBase(this);
        if(currentDevices==null){
            currentDevices = new CurrentDevice[75];
        }

        for(int i=0;i<75;i++){
            currentDevices[i]=new CurrentDevice();
            MultipleDeviceGroupData thisMDG = db.getMultipleDeviceGroupDataByPos(m_group_id, i);
            currentDevices[i].dev_name = thisMDG.m_dev_name;
            currentDevices[i].ch = thisMDG.m_camera_id;
            currentDevices[i].page = thisMDG.m_page_number_of_split_windows;
            currentDevices[i].cms_server = thisMDG.m_cms_server_name;
            currentDevices[i].dev_type = thisMDG.m_dev_type;
            currentDevices[i].is_rtsp = thisMDG.m_rtsp;
            int dvr_index=db.getDeviceIndexByName(thisMDG.m_dev_name);

            // Throws NullPointerException if the group row has no device type.
            if(thisMDG.m_dev_type.equals("DVR/CMS Server")){
                // For a DVR/CMS Server entry whose server reports 0, the server's own database
                // record is used in place of the child's.
                if(MapCtrl.IsDeviceConnected(thisMDG.m_cms_server_name) == 0){   // server disconnected
                    dvr_index=db.getDeviceIndexByName(thisMDG.m_cms_server_name);
                    DeviceData deviceData= db.getDeviceData(dvr_index);
                    currentDevices[i].dev_data = deviceData;
                }else{
                    ArrayList<VtServerDevTag> server_child_list = null;
                    DeviceData child_data = null;
                    server_child_list = MapCtrl.getServerChildList(thisMDG.m_cms_server_name);
                    if(server_child_list != null && server_child_list.size()>0) {
                        for(int j_index = 0; j_index < server_child_list.size(); j_index++){
                            DeviceContent child_content = getChilDeviceContent(server_child_list.get(j_index), thisMDG.m_cms_server_name);
                            String child_name = new String(child_content.dev_name);
                            if(child_name.equals(thisMDG.m_dev_name)) {
                                child_data = CreateChildDeviceData(thisMDG.m_cms_server_name, child_content);
                                break;
                            }
                        }
                    }
                    // Stays null when the server returns no children or no child name matches.
                    currentDevices[i].dev_data = child_data;
                }
            }
            else{
                DeviceData deviceData= db.getDeviceData(dvr_index);
                currentDevices[i].dev_data = deviceData;
            }
        }
        db.close();
        return currentDevices;
    }



    private void modifyViewObjForMultipleDevice(String dev_name,int pos,int now_ch,int sendUpdate)
    {
        // The old object is deleted and its flags are reset before a new one is added. This keeps
        // a window from holding two objects.
        if(objArrayView[pos].obj_ptr!=null)
        {
            MapCtrl.DeleteObj(objArrayView[pos].obj_ptr, false);
            objArrayView[pos].obj_ptr = null;
            objArrayView[pos].is_PTZ = false;
            objArrayView[pos].is_Playback = false;
        }
        objArrayView[pos].is_Show = true;
        objArrayView[pos].obj_ptr = MapCtrl.AddObj(objArrayView[pos].obj_ptr, dev_name, (short)101, (short)now_ch);//add obj to desired window id
        objArrayView[pos].is_Playback = isPlayBack;
        MapCtrl.SetObjId(objArrayView[pos].obj_ptr, (short) now_ch);
        MapCtrl.SetObjPlayback(objArrayView[pos].obj_ptr, isPlayBack);
        // Only sendUpdate == 1 refreshes all channels. changeMD_channels sets this for the last
        // window of a page, so a page gets one refresh.
        if(sendUpdate==1)
            MapCtrl.UpdateAllChs();
    }

    private void setDeviceInformation(int devIndex_picker, String dev_type) {

        startAnimating.sendMessage(startAnimating.obtainMessage());
        nowSelectDevice = devIndex_picker;
        lastSelectDevice = nowSelectDevice;

        String s = "Custom/Multiple";
        // The picker shows the fixed label "Custom/Multiple" rather than a device name.
        devicePicker( s , dev_type, true);

        DataBase deviceTableData = new DataBase(this);
        DeviceData thisDevice = deviceTableData.getDeviceData(nowSelectDevice);
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view=thisDevice.m_default_view;
        m_number_of_cameras=thisDevice.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);

        deviceTableData.close();
        last_dev_type = thisDevice.m_dev_type;
        lastDevice_name = thisDevice.m_dev_name;
        lastServer_name = thisDevice.m_server_name;

        showSplitForMultipleDevice(0, m_default_view, -1);
        checkCh();
        lastViewFromTouch = false;
        // Mirror settings are reset to all zero fields before the multiple-device connect starts.
        setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
        // A Thread object can be started only once. A second start on the same instance throws
        // IllegalThreadStateException.
        ConnectMultipleDevice_Thread.start();
    }

    /**
     * A default view of -1 opens the map unless this comes from an alarm notification.
     * m_googleMapObj must be non-null here.
     */
    private void sendInformation(final DeviceData dev_data, boolean isAlarmNotification)
    {
        if(dev_data==null)
            return;

        if(dev_data.m_default_view == -1 && !isAlarmNotification) {
            m_open_google_map = true;
            m_googleMapObj.showWebView(true);
        }
        else {
            m_open_google_map = false;
            m_googleMapObj.showWebView(false);
        }
        String m_qrcode_string = dev_data.m_qrcode_string;
        DataBase deviceTableData = new DataBase(this);
        int tmp_index = deviceTableData.getDeviceIndexByName(dev_data.m_dev_name);
        // For DVR/CMS Server the picker index is found by device name and server name. A result of
        // -1 keeps the previous selection.
        if(dev_data.m_dev_type.equals("DVR/CMS Server"))
            tmp_index = getCurrentDeviceIndexFromPickerByName(allCountries, dev_data.m_dev_name, dev_data.m_server_name);
        if(tmp_index != -1) {
            nowSelectDevice = tmp_index;
            lastSelectDevice = tmp_index;
        }
        devicePicker(dev_data.m_dev_name, dev_data.m_dev_type, true);
        dvr_Btn_title = dev_data.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
        m_qr_code = dev_data.m_qrcode_string;
        m_dev_type = dev_data.m_dev_type;
        m_default_view = dev_data.m_default_view;
        // alarm notifications and the map view use a single window
        if(isAlarmNotification || m_open_google_map) {
            m_default_view = 1;
            currentSplitViewCount = 1;
            splitPageNumber = 0;
        }
        m_number_of_cameras = dev_data.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);
        m_device_data = dev_data;
        m_is_rtsp = dev_data.m_rtsp;
        m_switchable = getRTSPSwitchable();
        last_dev_type = dev_data.m_dev_type;
        lastDevice_name = dev_data.m_dev_name;
        lastServer_name = dev_data.m_server_name;
        if(dev_data.m_dev_type.equals("DVR/CMS Server")) {
            // All 75 windows lose their objects. Only the first m_default_view are forced visible;
            // the rest keep their current is_Show.
            for(int i = 0; i < 75; i++) {
                if(i < m_default_view)
                    objArrayView[i].is_Show = true;
                if(objArrayView[i].obj_ptr != null)
                    MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
            }
        }

        // flags2 bits: 1 auto connect, 2 CMS server, 4 DVR/CMS server, 8 extra stream, 0x10 RTSP
        short flags1 = 0;
        short flags2 = 0;
        if(dev_data.m_auto_connnect)
            flags2 |= 1;
        if("CMS Server".equals(dev_data.m_dev_type))
            flags2 |= 2;
        if("DVR/CMS Server".equals(dev_data.m_dev_type))
            flags2 |= 4;
        if("DVR".equals(dev_data.m_dev_type))
            flags2 |= 0;
        // The extra-stream bit is set when m_video_stream is "Extra" or when reading it throws,
        // for example on null. In sendOneDeviceInformation the bit is set for any value other than
        // "Record".
        try {
            if(dev_data.m_video_stream.equals("Extra"))
                flags2 |= 8;
        }catch(Exception e){
            flags2 |= 8;
        }
        if(m_is_rtsp)
            flags2 |= 0x10;

        setMirrorView(dev_data.m_mirror_64ch_string);
        startAnimating.sendMessage(startAnimating.obtainMessage());
        deviceTableData.close();
        setMainBarBtnState(m_dev_type);
        showSplit(0, m_default_view);
        lastViewFromTouch = false;
        if(isIPCAM_Device(m_dev_type)==false)
            MapCtrl.SetDeviceAttr(dev_data.m_dev_name, dev_data.m_ip_addr, dev_data.m_ctrl_port, dev_data.m_data_port, dev_data.m_username, dev_data.m_password, flags1, flags2, dev_data.m_qrcode_string);
        // This thread reads the fields m_dev_type and m_is_rtsp when it runs, not when it is
        // created. A later call that changes them first also changes what this thread connects to.
        new Thread() {
            @Override
            public void run() {
                if(isIPCAM_Device(m_dev_type) == false)
                    MapCtrl.ConnectToDevice(dev_data.m_dev_name, true,true);
                if(m_is_rtsp)
                    WAIT_Ctrl(dev_data);
                else
                    WAIT(dev_data);
            }
        }.start();
        // Runs while the connect thread may still be working.
        checkCh();
    }

    private void disableUIButton(int number_of_cameras)
    {
        for(int i = 0; i < 64; i++) {
            chButton[i].setVisibility(View.VISIBLE);
            // Channel buttons are 1-based against the camera count. With 16 cameras, buttons 0 to
            // 15 are enabled and the rest are dimmed with alpha 100 of 255.
            if(i + 1 > number_of_cameras) {
                chButton[i].setEnabled(false);
                chButton[i].setAlpha(100);
            }
            else {
                chButton[i].setEnabled(true);
                chButton[i].setAlpha(255);
            }
            chButtonLand[i].setVisibility(View.VISIBLE);
            if(i + 1 > number_of_cameras) {
                chButtonLand[i].setEnabled(false);
                chButtonLand[i].setAlpha(100);
            }
            else {
                chButtonLand[i].setEnabled(true);
                chButtonLand[i].setAlpha(255);
            }
        }
        // split buttons are dimmed when the device has too few cameras for that split page
        for(int i = 0; i < split_Id.length; i++) {
            // Indices 1 and 2 keep whatever visibility they already have.
            if(i != 1 && i != 2)
                splitButton[i].setVisibility(View.VISIBLE);
            if(i == 4 && number_of_cameras <= 32) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 5 && i < 13 && number_of_cameras <= (i - 5) * 4) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 13 && i < 17 && number_of_cameras <= (i - 13) * 9) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 17 && i < 21 && number_of_cameras <= (i - 17) * 16) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else {
                splitButton[i].setEnabled(true);
                splitButton[i].setAlpha(255);
            }
        }
        for(int i = 0; i < split_IdP2.length; i++) {
            if(i != 1 && i != 2)
                splitButtonP2[i].setVisibility(View.VISIBLE);
            // The second page adds 32 to the quad and 36 to the 9-window limits, so button 6 here
            // needs more than 36 cameras.
            if(i > 5 && i < 13 && number_of_cameras <= (i - 5) * 4 + 32) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else if(i > 13 && i < 17 && number_of_cameras <= (i - 13) * 9 + 36) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else if(i > 17 && i < 21 && number_of_cameras <= (i - 17) * 16) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else {
                splitButtonP2[i].setEnabled(true);
                splitButtonP2[i].setAlpha(255);
            }
        }
        if(!isMultipleDevice) {
            DeviceContent dvrContent = getDeviceContent(dvr_Btn_title);
            // IP cameras only allow the first split button
            if(dvrContent != null && dvrContent.dev_type != null && isIPCAM_Device(dvrContent.dev_type)) {
                for(int i = 0; i < split_Id.length; i++) {
                    if(i != 0) {
                        splitButton[i].setEnabled(false);
                        splitButton[i].setAlpha(100);
                    }
                }
            }
        }
    }

    /**
     * A null array counts as all disconnected. Any status above 0 counts as connected, and all 75
     * entries must be non-null.
     */
    private boolean IsAllMultipleDevice_Disconnect()
    {
        if(currentDevices == null)
            return true;
        for(int i = 0; i < 75; i++) {
            if(MapCtrl.IsDeviceConnected(currentDevices[i].dev_name) > 0) {
                return false;
            }
        }
        return true;
    }

    private int getRTSPSwitchable() {
        int switchable = 1;
        return switchable;
    }

    private String getRTSPResolution(int numOfSplit) {
        String resolution = "";

        int width = getFrameScreenWidth();
        int height = getFrameScreenHeight();

        // Produces "widthxheight" from the frame size, for example "1280x720".
        resolution = String.format("%dx%d",width,height);
        return resolution;
    }
    private void SendRTSPLiveCH_URLCmd(DeviceData dev_data,long chs, String resolution, int switchable, boolean is_audio, boolean is_playback) {
        // Does nothing while the map is open, or when there are no channels and no audio.
        if(!m_open_google_map&&!(chs ==0 && is_audio==false)) {
            boolean isIPCAM = isIPCAM_Device(dev_data.m_dev_type);
            boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
            // IP cameras always use channel mask 1.
            if(isIPCAM)
                chs=1;
            if(isSupportRtsp || isIPCAM) {
                // Audio or playback closes only the matching stream. Otherwise every live stream
                // of the device is closed before reopening.
                if(is_audio||is_playback)
                    closeRtspLiveVideo(dev_data.m_dev_name,chs,is_audio,is_playback);
                else
                    closeRtspLiveVideo(dev_data.m_dev_name);
                RTSPConnectList.openRTSPLiveVideo(dev_data, chs, resolution, switchable, is_audio, is_playback,alertHandler,notifyDVR_disconnectedHandler,reconnectSuccessHandler);
            }
        }
    }

/**
 * The connection waits here block with Thread.sleep for up to minutes, so they must run off the UI
 * thread. Their results reach the UI only through the Handler fields.
 */
	/**
	 * Carries a 64-bit channel mask as two longs, each holding 32 bits.
	 */
	class Rtsp_SbT_Data {
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
		String dev_name = "";
	};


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

	/**
	 * The int value, not the ordinal, is the flag id passed to MapCtrl.setPlaybackFlags.
	 */
    /**
     * The int values are the flag ids passed to MapCtrl.setPlaybackFlags.
     */
    /**
     * Flags passed to MapCtrl.setPlaybackFlags. get_value returns 0 or 1.
     */
	/**
	 * These ids are passed as the flag selector to setPlaybackFlags.
	 */
	/**
	 * Flag ids passed to MapCtrl.setPlaybackFlags.
	 */
	/**
	 * Flag ids passed to the playback flag calls; IS_PB_CLR_TIME_QUEUE (1) clears the playback
	 * time queue.
	 */
	/**
	 * Flag ids passed to MapCtrl.setPlaybackFlags; get_value gives the id number.
	 */
  //PB_FLAG_ID_ENUM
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

    /**
     * Clears the remembered focus only when currentDevices is set. If it is already null, the
     * lastFocus fields keep their values.
     */
    private void resetDefaultLastDeviceInfo() {
        if (currentDevices != null) {
            currentDevices = null;
            lastFocusPos = 0;
            lastFocusDvrName = "";
            lastFocusDvrIndex = 0;
            lastFocusDvrType = "";
            lastFocusServerName = "";
        }
    }

    /**
     * Switches the screen to another device. DVR_Select 0 means the multiple-device group, and any
     * other value means a single device. lastDevice_name must not be null, because equals is
     * called on it.
     */
    private void dvr_Btn_Function(final int DVR_Select, final String dev_name) {

        closeAllSubView();
        nowSelectDevice = DVR_Select;

        // Same device selected again: nothing to switch
        if (lastSelectDevice == nowSelectDevice || lastDevice_name.equals(dev_name)) {
            lastSelectDevice = nowSelectDevice;
            return;
        }

        selectBarMode(0);
        if (!isPortrait) {
            viewTimeCount = 4;
            if (!(FrameLayout01.isShown())) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetGoogleMapSetting();
        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();
        resetZoomParameter();

        // Playback and outgoing audio of the old device are stopped before its connection is torn
        // down.
        if (isPlayBack) playback_Stop_Btn_Function();
        if (is_sendAudio) {
            if (isMultipleDevice) {
                SetALLMultipleDeviceAudioInput(false);
                MapCtrl.setAudioBroadcast(false);
            } else {
                MapCtrl.SetAudioInput(dvr_Btn_title, false);
            }
        }

        m_is_SbE = false;
        m_is_SbT = false;

        m_is_pb_normal_play = false;
        resetObjViewParameter();

        DataBase deviceTableData = new DataBase(this);
        final DeviceData dev_data;
        DeviceData thisDevice = null;

        final DeviceContent now_dpContent = getDeviceContent(dev_name);

        // "DVR/CMS Server" entries are children built from their server, not rows in the device
        // table. Every other type is looked up by name.
        if (!(now_dpContent.dev_type.equals("DVR/CMS Server"))) {
            int dvr_index = deviceTableData.getDeviceIndexByName(now_dpContent.dev_name);
            thisDevice = deviceTableData.getDeviceData(dvr_index);
        }

        if (now_dpContent.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(now_dpContent.server_name, now_dpContent);
        }
        deviceTableData.close();

        dev_data = thisDevice;

        // Disconnect the previous device(s) in the background, then notify the handler
        if (isMultipleDevice) {
            // Message 8 marks a finished multiple-device disconnect and 9 a single-device one.
            // arg1 is nowSelectDevice as read when the message is sent.
            new Thread() {
                @Override
                public void run() {
                    closeALLRTSPLiveCH();
                    is_disconnecting = true;
                    DisconnectMultipleDevice(dev_data.m_dev_name);
                    is_disconnecting = false;
                    DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(8, nowSelectDevice, 0, dev_data));
                    if (is_recvAudio)
                        audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 0, 0));
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {

                    // The thread treats lastDevice_name, last_dev_type and lastServer_name as the
                    // device being left. They must still hold it when the thread runs.
                    closeRtspLiveVideo(lastDevice_name);

                    is_disconnecting = true;
                    MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
                    MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
                    MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
                    final DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

                    // A CMS child also gets the normal-play flag set under its server name,
                    // besides its own.
                    if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                        MapCtrl.setPlaybackFlags(dev_content.server_name,
                                PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                                m_is_pb_normal_play);
                    }
                    MapCtrl.setPlaybackFlags(dvr_Btn_title,
                            PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);

                    MapCtrl.DisconnectDevice(lastDevice_name);
                    MapCtrl.DeleteDeviceObj(lastDevice_name, true);
                    // Leaving a CMS server for another one: drop the old server and its children
                    if ((last_dev_type.equals("CMS Server") || last_dev_type.equals("DVR/CMS Server")) && !(now_dpContent.server_name.equals(lastServer_name))) {
                        disconnectCMS_ServerAndAllChildren(lastServer_name);
                    }

                    is_disconnecting = false;
                    DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(9, nowSelectDevice, 0, dev_data));
                }
            }.start();
        }

        // The group uses id 0 and starts with an empty URL and QR code. A single device uses id
        // -1.
        if (DVR_Select == 0) {
            m_is_SbE_MD = false;
            isMultipleDevice = true;
            m_group_id = 0;
            m_dvr_url = "";
            m_qr_code = "";
        } else {
            m_is_SbE_MD = false;
            isMultipleDevice = false;
            m_group_id = -1;
        }

        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;

        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;

        disableUIButton(m_number_of_cameras);

        m_is_rtsp = thisDevice.m_rtsp;

        // Default view -1 means the map view
        if ((thisDevice.m_default_view) == -1) {
            m_open_google_map = true;
            m_first_gps_data = true;
            m_googleMapObj.showWebView(true);
        }

        lastSelectDevice = nowSelectDevice;
    }

    /**
     * Leaves multiple-device mode for one device to run search-by-event on the given channel.
     * Nothing is disconnected here, and the last-device fields are set directly.
     */
    private void dvr_Btn_Function_for_MD_SbE(final int DVR_Select, final String dev_name, final int channel, final int selectIndex) {

        closeAllSubView();
        nowSelectDevice = DVR_Select;

        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();

        isMultipleDevice = false;
        final DeviceData thisDevice;
        final DeviceContent dev_content = getDeviceContent(dev_name);

        if (dev_content.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }

        m_group_id = -1;
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);

        m_is_rtsp = thisDevice.m_rtsp;
        m_device_data = thisDevice;

        lastSelectDevice = nowSelectDevice;

        last_dev_type = dev_content.dev_type;
        lastDevice_name = dev_content.dev_name;
        lastServer_name = dev_content.server_name;

        SetALLMultipleDeviceAudioInput(false);
        MapCtrl.SetAudioInput(dev_name, is_sendAudio);
        setMainBarBtnState(m_dev_type);
        setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);

        m_is_SbE = true;
        m_is_SbT = false;
        setMirrorView(thisDevice.m_mirror_64ch_string);

        lastViewFromTouch = false;

        // -1 means no channel is selected.
        nowSelectCh = -1;

        for (int i = 0; i < 75; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            objArrayView[i].text.setText("");
        }

        resetObjViewParameter();
        m_gpsTextView.setText("");

        H264Decoder.H264Thread_StartUpdate();
        playSearchByEventForMultipleDevice(channel, selectIndex);

        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
        checkCh();

        m_is_SbE_MD = false;
        resetDefaultLastDeviceInfo();
    }

    private void dvr_Btn_Function_for_MD_SbT(final int DVR_Select, final String dev_name, final int ch) {

        closeALLRTSPLiveCH();
        closeAllSubView();
        nowSelectDevice = DVR_Select;

        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();

        final DeviceContent dev_content = getDeviceContent(dev_name);
        final DeviceData thisDevice;

        if (dev_content.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }

        m_group_id = -1;
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;

        last_dev_type = dev_content.dev_type;
        lastDevice_name = dev_content.dev_name;
        lastServer_name = dev_content.server_name;

        m_device_data = thisDevice;
        m_is_rtsp = thisDevice.m_rtsp;
        m_switchable = getRTSPSwitchable();

        lastSelectDevice = nowSelectDevice;
        // Page that holds the channel. For example, channel 9 in a 4-way split is on page 2.
        // currentSplitViewCount must not be 0.
        splitPageNumber = ch / currentSplitViewCount;

        nowSelectCh = -1;

        for (int i = 0; i < 75; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            objArrayView[i].text.setText("");

            // Only the target channel loses its object here, so checkCh creates a fresh one for it
            // once it is shown.
            if (i == ch) {
                MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
            }
        }
        m_gpsTextView.setText("");

        isMultipleDevice = false;

        disableUIButton(m_number_of_cameras);
        showSplit(0, 1);
        showCh(ch, 0);
        nowFocusChannel = ch;

        setMirrorView(thisDevice.m_mirror_64ch_string);

        // Channel is passed as a bit mask
        if (thisDevice.m_rtsp && !isPlayBack) {
            // For example, channel 3 gives mask 8. The channel must be below 64 for the shift to
            // stay within a long.
            SendRTSPLiveCH_URLCmd(thisDevice, 1L << ch, m_rtsp_res, m_switchable, false, isPlayBack);
        }

        H264Decoder.H264Thread_StartUpdate();
        SetALLMultipleDeviceAudioInput(false);
        MapCtrl.SetAudioInput(dev_name, is_sendAudio);
        setMainBarBtnState(m_dev_type);
        setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);

        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
        checkCh();
    }

    /**
     * Brings the views in line with their is_Show flags. It adds or deletes MapCtrl objects, sets
     * PTZ and playback flags, picks mainChannel and restores audio.
     */
    private void checkCh() {

        MapCtrl.setGoogleMapFlag(m_open_google_map);

        // In map mode every slot is hidden, so the loops below delete all channel objects.
        if (m_open_google_map) {
            for (int i = 0; i < 75; i++) {
                objArrayView[i].is_Show = false;
                objArrayView[i].img.setImageDrawable(null);
                objArrayView[i].img.setVisibility(View.INVISIBLE);
                objArrayView[i].text.setVisibility(View.INVISIBLE);
            }
        }

        // Audio is turned off for the current mainChannel before mainChannel is recomputed below.
        MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);

        Log.e("DeviceView", "[checkCh] mainChannel=" + mainChannel);

        if (m_is_rtsp) {
            closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
        }
        int PtzNum = MapCtrl.getPtzCam(dvr_Btn_title);

        ImageCH_LOCK.lock();

        if (ImgCH_Bitmap != null) {
            for (int i = 0; i < 75; i++) {
                if (objArrayView[i].is_Show) {
                    objArrayView[i].img.setVisibility(View.VISIBLE);
                    objArrayView[i].text.setVisibility(View.VISIBLE);
                } else {
                    objArrayView[i].img.setImageDrawable(null);
                    if (ImgCH_Bitmap[i] != null)
                        objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
                    objArrayView[i].img.setVisibility(View.INVISIBLE);
                    objArrayView[i].text.setVisibility(View.INVISIBLE);
                }
            }
        }
        ImageCH_LOCK.unlock();

        // Create objects for shown views that have none yet
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show && objArrayView[i].obj_ptr == null) {
                if (isMultipleDevice) {
                    if (currentDevices != null) {
                        if (currentDevices[i] != null) {
                            // In group mode, slot i shows the device and channel stored in
                            // currentDevices[i]. A slot with no entry gets no object.
                            objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, currentDevices[i].dev_name, (short) 101, (short) currentDevices[i].ch);
                            MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) currentDevices[i].ch);
                        }
                    }
                } else {
                    objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, dvr_Btn_title, (short) 101, (short) i);

                    MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) i);
                }
                // New objects start in the current playback mode.
                MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, isPlayBack);
                objArrayView[i].is_Playback = isPlayBack;
            }
        }

        // Delete objects of hidden views
        for (int i = 0; i < 75; i++) {
            // Hidden slots give up their object along with its PTZ and playback state.
            if (!objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
                System.out.println("deleteObj objArrayView" + i);
                MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
                objArrayView[i].img.setVisibility(View.INVISIBLE);
                objArrayView[i].text.setVisibility(View.INVISIBLE);
            }
        }

        // PtzNum holds one PTZ bit per channel
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
                // Bit i of PtzNum marks channel i as PTZ. For example, PtzNum 5 marks channels 0
                // and 2.
                if ((PtzNum >> i & 1) > 0) {
                    objArrayView[i].obj_ptr.is_PTZ = true;
                    objArrayView[i].is_PTZ = true;
                } else {
                    objArrayView[i].obj_ptr.is_PTZ = false;
                    objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
                    objArrayView[i].is_Playback = isPlayBack;
                }
            }
        }

        // mainChannel becomes the first shown slot. If no slot is shown, it keeps its previous
        // value.
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show) {
                mainChannel = i;
                break;
            }
        }

        // In map mode the audio-receive button is disabled and dimmed to alpha 70.
        if (m_open_google_map) {
            audioRecv_Btn.setEnabled(false);
            audioRecv_Btn.setAlpha(70);

            if (!m_open_google_map) {
                audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
                is_recvAudio = false;
            }
        } else {
            audioRecv_Btn.setEnabled(true);
            audioRecv_Btn.setAlpha(255);
        }

        MapCtrl.UpdateAllChs();

        // Restore audio output after the view has settled
        new Thread() {
            public void run() {
                try {
                    if (is_recvAudio) {
                        sleep(2000);

                        if ((currentSplitViewCount == 1 && m_is_MD_to_1D) ||
                                (currentSplitViewCount != 1)) {
                            audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
                        } else {
                            MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);

                            if (m_is_rtsp && !isPlayBack) {
                                if (isIPCAM_Device(m_dev_type)) {
                                    openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
                                } else {
                                    SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, is_recvAudio, isPlayBack);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();

        check_tool_Bar();
    }

    /**
     * Only shown slots are switched. Hidden slots pick up the mode in checkCh when their object is
     * created.
     */
    private void setPlayBack(boolean is_pb) {

        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show) {
                MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, is_pb);
                objArrayView[i].is_Playback = is_pb;
            }
        }
        MapCtrl.UpdateAllChs();
    }

    /**
     * Toggles the channel picker. If both pages for the current orientation are hidden, the picker
     * is rebuilt and opened on page 1. Otherwise all four panels are hidden.
     */
    private void ch_Btn_Function() {

        Boolean goHide = false;
        if (isPortrait && chView.getVisibility() == View.INVISIBLE
                && chViewP2.getVisibility() == View.INVISIBLE)
            goHide = true;
        else if (!isPortrait && chViewLand.getVisibility() == View.INVISIBLE
                && chViewLandP2.getVisibility() == View.INVISIBLE)
            goHide = true;

        // In landscape, any press of the picker restarts the auto-hide countdown, even when it
        // closes the picker.
        if (!isPortrait)
            resetViewTimeCount();
        if (goHide) {

            // Sub views are closed before the early returns below. A missing device item therefore
            // still leaves them closed, and the picker is not shown.
            closeAllSubView();

            if (isMultipleDevice) {

                boolean[] channelShow = new boolean[64];
                // Without a selected device item there is nothing to enable, so the picker stays
                // closed.
                if (m_dvrItems == null || m_nowSelectDVR_index >= m_dvrItems.length
                        || m_nowSelectDVR_index == -1)
                    return;
                DeviceContent selectDevContent = getDeviceContent(getDvrItem(m_nowSelectDVR_index));
                if (null == selectDevContent || null == selectDevContent.dev_type)
                    return;

                // For a CMS child device the data is built from its server entry. Other types are
                // looked up in the database by name.
                DeviceData dev_data;
                if (selectDevContent.dev_type.equals("DVR/CMS Server"))
                    dev_data = CreateChildDeviceData(selectDevContent.server_name,
                            selectDevContent); // 取得 camera 個數
                else {
                    DataBase db = new DataBase(this);
                    int dvr_index = db.getDeviceIndexByName(selectDevContent.dev_name);
                    dev_data = db.getDeviceData(dvr_index);
                    db.close();
                }

                // 根據 camera 個數控制 cell 按鈕是否可用
                int numberOfCameras = dev_data.m_number_of_cameras;
                // An IP camera device keeps only the first channel button usable. Usable buttons
                // get alpha 255 and the rest get 70. Any other type enables the first
                // numberOfCameras buttons.
                boolean isIPCAM = isIPCAM_Device(selectDevContent.dev_type);
                for (int i = 0; i < 64; i++) {
                    channelShow[i] = false;
                    if (isIPCAM) // device 為 IP Camera，僅需顯示 cell 01
                    {
                        if (i == 0) {
                            chButton[i].setEnabled(true);
                            chButton[i].setAlpha(255);
                        } else {
                            chButton[i].setEnabled(false);
                            chButton[i].setAlpha(70);
                        }
                        if (i == 0) {
                            chButtonLand[i].setEnabled(true);
                            chButtonLand[i].setAlpha(255);
                        } else {
                            chButtonLand[i].setEnabled(false);
                            chButtonLand[i].setAlpha(70);
                        }
                    } else { // device 為 DVR/CMS
                        if (i < numberOfCameras) {
                            chButton[i].setEnabled(true);
                            chButton[i].setAlpha(255);
                            chButtonLand[i].setEnabled(true);
                            chButtonLand[i].setAlpha(255);
                        } else {
                            chButton[i].setEnabled(false);
                            chButton[i].setAlpha(70);
                            chButtonLand[i].setEnabled(false);
                            chButtonLand[i].setAlpha(70);
                        }
                    }
                }
                // For an IP camera only the first page-switch button is disabled. For other types
                // both are enabled.
                if (isIPCAM) {
                    chswitchButton[0].setEnabled(false);
                    chswitchButton[0].setAlpha(70);
                    chswitchLandButton[0].setEnabled(false);
                    chswitchLandButton[0].setAlpha(70);
                } else {
                    chswitchButton[0].setEnabled(true);
                    chswitchButton[0].setAlpha(255);
                    chswitchButton[1].setEnabled(true);
                    chswitchButton[1].setAlpha(255);
                    chswitchLandButton[0].setEnabled(true);
                    chswitchLandButton[0].setAlpha(255);
                    chswitchLandButton[1].setEnabled(true);
                    chswitchLandButton[1].setAlpha(255);
                }

                // 藍色標示目前分割畫面中顯示的 channel
                int start = splitPageNumber * currentSplitViewCount;
                // Only the cells of the current split page count. With 4 cells per page on page 1,
                // positions 4 to 7 are checked.
                int end = (splitPageNumber * currentSplitViewCount + currentSplitViewCount);
                for (int i = start; i < end; i++) {
                    String dev_name = currentDevices[i].dev_name;
                    String nowSelectDeviceName = getDvrItem(m_nowSelectDVR_index);
                    if (nowSelectDeviceName != null
                            && dev_name.equals(nowSelectDeviceName)) {
                        // Keeps the channel number inside the 64-entry channelShow array.
                        if (currentDevices[i].ch < 64)
                            channelShow[currentDevices[i].ch] = true;
                    }
                }

                // Shown channels get a blue tint and all others a gray one. A disabled button
                // stays gray even if its channel is on screen. The cast assumes each button
                // background is a StateListDrawable.
                for (int i = 0; i < 64; ++i) {
                    ImageButton button;
                    if (isPortrait)
                        button = chButton[i];
                    else
                        button = chButtonLand[i];

                    if (channelShow[i] && button.isEnabled()) {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter blue = new PorterDuffColorFilter(
                                Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(blue);
                    } else {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
                                Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(deepgdray);
                    }
                }
            } else
            {
                // With one device the cell index equals the channel, so is_Show of cell i marks
                // channel i.
                for (int i = 0; i < 64; ++i) {
                    ImageButton button;
                    if (isPortrait)
                        button = chButton[i];
                    else
                        button = chButtonLand[i];
                    if (objArrayView[i].is_Show && button.isEnabled()) {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter blue = new PorterDuffColorFilter(
                                Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(blue);
                    } else {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
                                Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(deepgdray);
                    }
                }
            }

            // Page 2 is always hidden here, so the picker reopens on page 1 of the current
            // orientation.
            chView.setVisibility(View.VISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
            if (isPortrait) {
                chViewLand.setVisibility(View.INVISIBLE);
            } else {
                chViewLand.setVisibility(View.VISIBLE);
                chView.setVisibility(View.INVISIBLE);
            }
        } else {
            chView.setVisibility(View.INVISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLand.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles every button in the picker. Page-switch buttons flip between the two pages. Channel
     * buttons put that channel into the selected cell.
     */
    public void ch_subBtn_Function(View sender) {

        // In landscape, the info overlay comes back with a fresh countdown of 4. The timer runs
        // again after 1000 ms.
        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) // 重新顯示裝置資訊
            {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetGoogleMapSetting(); // 歸零 Street View 狀態

        Boolean ch_switch = false;

        int sender_tag = 0;
        // Portrait and landscape ids map to the same zero-based channel, with ch_NN giving NN-1.
        // An id not listed leaves sender_tag at 0, which is channel 1.
        switch (((View) sender).getId()) {
            case R.id.ch_01_land:
            case R.id.ch_01:
                sender_tag = 0;
                break;
            case R.id.ch_02_land:
            case R.id.ch_02:
                sender_tag = 1;
                break;
            case R.id.ch_03_land:
            case R.id.ch_03:
                sender_tag = 2;
                break;
            case R.id.ch_04_land:
            case R.id.ch_04:
                sender_tag = 3;
                break;
            case R.id.ch_switch_01_land:
            case R.id.ch_switch_02_land:
            case R.id.ch_switch_01:
            case R.id.ch_switch_02:
                ch_switch = true;
                break;
            case R.id.ch_05_land:
            case R.id.ch_05:
                sender_tag = 4;
                break;
            case R.id.ch_06_land:
            case R.id.ch_06:
                sender_tag = 5;
                break;
            case R.id.ch_07_land:
            case R.id.ch_07:
                sender_tag = 6;
                break;
            case R.id.ch_08_land:
            case R.id.ch_08:
                sender_tag = 7;
                break;
            case R.id.ch_09_land:
            case R.id.ch_09:
                sender_tag = 8;
                break;
            case R.id.ch_10_land:
            case R.id.ch_10:
                sender_tag = 9;
                break;
            case R.id.ch_11_land:
            case R.id.ch_11:
                sender_tag = 10;
                break;
            case R.id.ch_12_land:
            case R.id.ch_12:
                sender_tag = 11;
                break;
            case R.id.ch_13_land:
            case R.id.ch_13:
                sender_tag = 12;
                break;
            case R.id.ch_14_land:
            case R.id.ch_14:
                sender_tag = 13;
                break;
            case R.id.ch_15_land:
            case R.id.ch_15:
                sender_tag = 14;
                break;
            case R.id.ch_16_land:
            case R.id.ch_16:
                sender_tag = 15;
                break;
            case R.id.ch_17_land:
            case R.id.ch_17:
                sender_tag = 16;
                break;
            case R.id.ch_18_land:
            case R.id.ch_18:
                sender_tag = 17;
                break;
            case R.id.ch_19_land:
            case R.id.ch_19:
                sender_tag = 18;
                break;
            case R.id.ch_20_land:
            case R.id.ch_20:
                sender_tag = 19;
                break;
            case R.id.ch_21_land:
            case R.id.ch_21:
                sender_tag = 20;
                break;
            case R.id.ch_22_land:
            case R.id.ch_22:
                sender_tag = 21;
                break;
            case R.id.ch_23_land:
            case R.id.ch_23:
                sender_tag = 22;
                break;
            case R.id.ch_24_land:
            case R.id.ch_24:
                sender_tag = 23;
                break;
            case R.id.ch_25_land:
            case R.id.ch_25:
                sender_tag = 24;
                break;
            case R.id.ch_26_land:
            case R.id.ch_26:
                sender_tag = 25;
                break;
            case R.id.ch_27_land:
            case R.id.ch_27:
                sender_tag = 26;
                break;
            case R.id.ch_28_land:
            case R.id.ch_28:
                sender_tag = 27;
                break;
            case R.id.ch_29_land:
            case R.id.ch_29:
                sender_tag = 28;
                break;
            case R.id.ch_30_land:
            case R.id.ch_30:
                sender_tag = 29;
                break;
            case R.id.ch_31_land:

            case R.id.ch_31:
                sender_tag = 30;
                break;
            case R.id.ch_32_land:
            case R.id.ch_32:
                sender_tag = 31;
                break;
            case R.id.ch_33:
            case R.id.ch_33_land:
                sender_tag = 32;
                break;
            case R.id.ch_34:
            case R.id.ch_34_land:
                sender_tag = 33;
                break;
            case R.id.ch_35:
            case R.id.ch_35_land:
                sender_tag = 34;
                break;
            case R.id.ch_36:
            case R.id.ch_36_land:
                sender_tag = 35;
                break;
            case R.id.ch_37:
            case R.id.ch_37_land:
                sender_tag = 36;
                break;
            case R.id.ch_38:
            case R.id.ch_38_land:
                sender_tag = 37;
                break;
            case R.id.ch_39:
            case R.id.ch_39_land:
                sender_tag = 38;
                break;
            case R.id.ch_40:
            case R.id.ch_40_land:
                sender_tag = 39;
                break;
            case R.id.ch_41:
            case R.id.ch_41_land:
                sender_tag = 40;
                break;
            case R.id.ch_42:
            case R.id.ch_42_land:
                sender_tag = 41;
                break;
            case R.id.ch_43:
            case R.id.ch_43_land:
                sender_tag = 42;
                break;
            case R.id.ch_44:
            case R.id.ch_44_land:
                sender_tag = 43;
                break;
            case R.id.ch_45:
            case R.id.ch_45_land:
                sender_tag = 44;
                break;
            case R.id.ch_46:
            case R.id.ch_46_land:
                sender_tag = 45;
                break;
            case R.id.ch_47:
            case R.id.ch_47_land:
                sender_tag = 46;
                break;
            case R.id.ch_48:
            case R.id.ch_48_land:
                sender_tag = 47;
                break;
            case R.id.ch_49:
            case R.id.ch_49_land:
                sender_tag = 48;
                break;
            case R.id.ch_50:
            case R.id.ch_50_land:
                sender_tag = 49;
                break;
            case R.id.ch_51:
            case R.id.ch_51_land:
                sender_tag = 50;
                break;

            case R.id.ch_52:
            case R.id.ch_52_land:
                sender_tag = 51;
                break;
            case R.id.ch_53:
            case R.id.ch_53_land:
                sender_tag = 52;
                break;
            case R.id.ch_54:
            case R.id.ch_54_land:
                sender_tag = 53;
                break;
            case R.id.ch_55:
            case R.id.ch_55_land:
                sender_tag = 54;
                break;
            case R.id.ch_56:
            case R.id.ch_56_land:
                sender_tag = 55;
                break;
            case R.id.ch_57:
            case R.id.ch_57_land:
                sender_tag = 56;
                break;
            case R.id.ch_58:
            case R.id.ch_58_land:
                sender_tag = 57;
                break;
            case R.id.ch_59:
            case R.id.ch_59_land:
                sender_tag = 58;
                break;
            case R.id.ch_60:
            case R.id.ch_60_land:
                sender_tag = 59;
                break;
            case R.id.ch_61:
            case R.id.ch_61_land:
                sender_tag = 60;
                break;
            case R.id.ch_62:
            case R.id.ch_62_land:
                sender_tag = 61;
                break;
            case R.id.ch_63:
            case R.id.ch_63_land:
                sender_tag = 62;
                break;
            case R.id.ch_64:
            case R.id.ch_64_land:
                sender_tag = 63;
                break;
        }

        if (ch_switch) {
            // chViewPageNum is shared by both orientations. The page reached in one orientation
            // decides which page the switch shows next in the other.
            if (isPortrait) {
                if (chViewPageNum == 1) {
                    chView.setVisibility(View.INVISIBLE);
                    chViewP2.setVisibility(View.VISIBLE);
                    chViewPageNum = 2;
                } else if (chViewPageNum == 2) {
                    chView.setVisibility(View.VISIBLE);
                    chViewP2.setVisibility(View.INVISIBLE);
                    chViewPageNum = 1;
                }
            } else {
                if (chViewPageNum == 1) {
                    chViewLand.setVisibility(View.INVISIBLE);
                    chViewLandP2.setVisibility(View.VISIBLE);
                    chViewPageNum = 2;
                } else if (chViewPageNum == 2) {
                    chViewLand.setVisibility(View.VISIBLE);
                    chViewLandP2.setVisibility(View.INVISIBLE);
                    chViewPageNum = 1;
                }
            }
        } else // 選擇 channel
        {
            // Any channel choice drops the current zoom.
            resetZoomParameter(); // 歸零視訊放大狀態
            if (isMultipleDevice) {
                CurrentDevice last_dev = null;

                String dev_name = getDvrItem(m_nowSelectDVR_index);
                // With no device selected in the list there is nothing to assign.
                if (null == dev_name)
                    return;
                DataBase db = new DataBase(this);

                // 目前選中的 position
                int pos = nowSelectCh;
                // -1 means no cell is selected, so the picker and the cell frame are only hidden.
                // The database is closed first because this path returns.
                if (nowSelectCh == -1) {
                    db.close();
                    lastViewFromTouch = false; // reset
                    chView.setVisibility(View.INVISIBLE);
                    chViewLand.setVisibility(View.INVISIBLE);
                    chViewP2.setVisibility(View.INVISIBLE);
                    chViewLandP2.setVisibility(View.INVISIBLE);
                    camFrame.img.setVisibility(View.INVISIBLE);
                    return;
                }
                int ch = sender_tag;
                // The group row for this position is updated only if it already exists. No new row
                // is added here.
                Boolean is_close;

                // update select CH and device to database
                if (db.IsMultipleDeviceGroupPosExist(m_group_id, nowSelectCh)) {
                    DeviceContent dev_content = getDeviceContent(dev_name);
                    db.UpdateMDG_CHAndDevNameByPos(m_group_id, pos, ch, dev_name,
                            dev_content.server_name, dev_content.dev_type,
                            (dev_content.is_rtsp) ? "Y" : "N");
                }

                int i;
                // 若 is_sendAudio 為 true，則需處理多個 position 對應同一 device 情形
                if (is_sendAudio) {
                    // 檢查原本對應的裝置是否還有其他畫面在播出
                    is_close = true;
                    // currentDevices still holds the old assignment at this point. If no other
                    // cell shows the cell's previous device, that device's audio input is turned
                    // off.
                    for (i = 0; i < 75; i++)
                    {
                        if ((i != pos)
                                && currentDevices[pos].dev_name
                                .equals(currentDevices[i].dev_name)) {
                            is_close = false;
                            break;
                        }
                    }
                    // 檢查是否需關閉
                    if (is_close == true) {
                        MapCtrl.SetAudioInput(currentDevices[pos].dev_name,
                                !is_close);
                    }

                    // 同一裝置對應不同 position，需要互相開關
                    is_close = true;
                    // If the new device is not on any other cell, its audio input is switched off
                    // and then on again.
                    for (i = 0; i < 75; i++) {
                        if (i == pos)
                            continue;
                        if (dev_name.equals(currentDevices[i].dev_name)) {
                            is_close = false;
                            break;
                        }
                    }
                    if (is_close == true) {
                        MapCtrl.SetAudioInput(dev_name, false);
                        MapCtrl.SetAudioInput(dev_name, is_close);
                    }
                }

                // RTSP case, check last device and deliver it again
                int start = splitPageNumber * currentSplitViewCount;
                int end = (splitPageNumber * currentSplitViewCount + currentSplitViewCount);
                // 檢查原本對應的 RTSP 是否需要關閉
                is_close = true;
                // The old stream is kept only if another cell on the current split page shows the
                // same device and channel. Otherwise the stream is closed, and the old entry is
                // kept in last_dev for the resend below.
                for (i = start; i < end; i++) {
                    if ((i != pos)
                            && (currentDevices[pos].dev_name
                            .equals(currentDevices[i].dev_name))
                            && (currentDevices[pos].ch == currentDevices[i].ch)) {
                        is_close = false;
                        break;
                    }
                }

                if (is_close == true) {
                    last_dev = currentDevices[pos];
                    // device 需要關閉原對應的 rtsp
                    closeRtspLiveVideo(currentDevices[pos].dev_name);
                }

                currentDevices = getDevicesArray(currentDevices);

                objArrayView[pos].img.setImageBitmap(ImgCH_Bitmap[ch]);
                objArrayView[pos].text.setText("");

                m_gpsTextView.setText("");
                modifyViewObjForMultipleDevice(dev_name, pos, ch, 1);

                DeviceContent dev_content = getDeviceContent(dev_name);
                DeviceData dev_data;
                if (dev_content.dev_type.equals("DVR/CMS Server"))
                    dev_data = CreateChildDeviceData(dev_content.server_name,
                            dev_content);
                else {
                    int dvr_index = db.getDeviceIndexByName(dev_name);
                    dev_data = db.getDeviceData(dvr_index);
                }

                // 設定鏡射功能
                if (dev_data != null) {
                    // m_mirror_64ch_string holds one integer per channel, separated by "/". A
                    // value of 1 flips horizontally, 2 flips vertically, 3 flips both ways, and
                    // anything else is shown unflipped. For "0/3" and ch 1, both scales become -1.
                    // Each entry must parse as an int, or parseInt throws. A channel with no entry
                    // keeps the cell's previous scale.
                    String[] mirror_ch_str = dev_data.m_mirror_64ch_string
                            .split("/");

                    if (mirror_ch_str != null && mirror_ch_str.length > ch) {
                        int mirror_value = Integer
                                .parseInt(mirror_ch_str[ch]);
                        int sx = 1;
                        int sy = 1;
                        switch (mirror_value) {
                            case 1:
                                sx = -1;
                                break;
                            case 2:
                                sy = -1;
                                break;
                            case 3:
                                sx = -1;
                                sy = -1;
                                break;
                            default:
                                break;
                        }
                        objArrayView[pos].img.setScaleX(sx);
                        objArrayView[pos].img.setScaleY(sy);
                    }
                }

                sendOneDeviceInformation(dev_data);

                // RTSP case, check last device and deliver it again
                if ((last_dev != null) && last_dev.is_rtsp
                        && (!last_dev.dev_name.equals(currentDevices[pos].dev_name))
                        && (!isPlayBack)) {

                    // The channels the old device still shows on this page are requested again as
                    // one bitmask, with bit n for channel n. Cells on channels 0 and 2 give chs =
                    // 0b101 = 5.
                    long chs = 0;

                    for (i = start; i < end; i++) // 尋找目前 split page 相同的裝置
                    {
                        if (currentDevices[i].dev_name
                                .equals(last_dev.dev_name)) {
                            long ch_tmp = currentDevices[i].ch;
                            if ((chs & (1L << ch_tmp)) == 0) {
                                chs |= (1L << ch_tmp);
                            }
                        }
                    }
                    // send RTSP cmd
                    if (chs > 0)
                        SendRTSPLiveCH_URLCmd(last_dev.dev_data, chs,
                                m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);

                }

                if (-1 != pos) {
                    showChForMultipleDevice(pos);
                    checkCh();
                }

                m_is_MD_to_1D = false;

                recordLastDeviceInfoByPos(pos);

                db.close();

            } // end if(isMultipleDevice)
            else {
                int i;

                int realTag = sender_tag;
                // If a cell is selected and the chosen channel is not on screen, the channel goes
                // into that cell. For RTSP live view on a device that is not an IP camera, the
                // stream is closed and requested again with every shown channel plus the new one.
                if (nowSelectCh != -1 && !objArrayView[realTag].is_Show) {
                    showCh(realTag, nowSelectCh);
                    if (m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack) {
                        closeRtspLiveVideo(this.dvr_Btn_title);
                        long chs = 0;

                        for (i = 0; i < 64; i++) {
                            if (objArrayView[i].is_Show) {
                                if ((chs & (1L << i)) == 0) {
                                    chs |= (1L << i);
                                }
                            }
                        }
                        if ((chs & (1L << realTag)) == 0) {
                            chs |= (1L << realTag);
                        }
                        SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res,
                                m_switchable, false, isPlayBack);
                    }

                    checkCh();
                } else {

                    // Otherwise the channel fills the view alone, and the RTSP request holds just
                    // that bit. Channel index 5 gives chs = 0x20.
                    showOnlyView(realTag);

                    if (m_is_rtsp && !isIPCAM_Device(m_dev_type)
                            && !isPlayBack) {
                        closeALLRTSPLiveCH();
                        long chs = (1L << realTag);
                        Log.e("DeviceView", "SendRTSPLiveCH_URLCmd 1 chs=0x" + Long.toHexString(chs));
                        SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res,
                                m_switchable, false, isPlayBack);
                    }
                }

                m_is_MD_to_1D = false;
                m_is_SbT_MD = false;

            } // end if (!isMultipleDevice)

            // Every channel choice ends with no cell selected and with the picker and cell frame
            // hidden.
            lastViewFromTouch = false;
            nowSelectCh = -1;
            chView.setVisibility(View.INVISIBLE);
            chViewLand.setVisibility(View.INVISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
            camFrame.img.setVisibility(View.INVISIBLE);
        }
    }

    private void split_Btn_Function() {
        System.out.println("split_Btn_Function");
        // In landscape, a tap resets the overlay countdown to 4 and shows the overlay again if it
        // is hidden.
        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }
        // Toggles the split menu. If both pages are hidden, other sub views are closed and page 1
        // opens. Otherwise both pages are hidden.
        if (splitView.getVisibility() == View.INVISIBLE
                && splitViewP2.getVisibility() == View.INVISIBLE) {
            closeAllSubView();
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.INVISIBLE);
            splitViewP2.setVisibility(View.INVISIBLE);
        }

    }

    public void split_subBtn_Function(View sender) {
        int temp_num = 0;
        // Unknown ids fall to the default case and keep the current split count with page 0.
        int split_mode_num = currentSplitViewCount;
        Boolean split_switch = false;

        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetZoomParameter();

        if (sender.getId() != R.id.split_google) {
            // Any button other than the map one tears down an open map view. It is hidden,
            // unloaded and set up again, so a fresh view is ready for the next open.
            if (m_open_google_map == true) {
                m_googleMapObj.showWebView(false);
                m_googleMapObj.unloadWebView();
                m_googleMapObj.setupWebView();
            }
            m_open_google_map = false;
        }

        switch (sender.getId()) {
            case R.id.split_1:
            case R.id.split_1_P2:
                split_mode_num = 1;
                break;
            case R.id.split_switch_01:
            case R.id.split_switch_02:
                split_switch = true;
                break;
            case R.id.split_4_1:
                temp_num = 0;
                split_mode_num = 4;
                break;
            case R.id.split_4_2:
                temp_num = 1;
                split_mode_num = 4;
                break;
            case R.id.split_4_3:
                temp_num = 2;
                split_mode_num = 4;
                break;
            case R.id.split_4_4:
                temp_num = 3;
                split_mode_num = 4;
                break;
            case R.id.split_4_5:
                temp_num = 4;
                split_mode_num = 4;
                break;
            case R.id.split_4_6:
                temp_num = 5;
                split_mode_num = 4;
                break;
            case R.id.split_4_7:
                temp_num = 6;
                split_mode_num = 4;
                break;
            case R.id.split_4_8:
                temp_num = 7;
                split_mode_num = 4;
                break;
            case R.id.split_4_9:
                temp_num = 8;
                split_mode_num = 4;
                break;
            case R.id.split_4_10:
                temp_num = 9;
                split_mode_num = 4;
                break;
            case R.id.split_4_11:
                temp_num = 10;
                split_mode_num = 4;
                break;
            case R.id.split_4_12:
                temp_num = 11;
                split_mode_num = 4;
                break;
            case R.id.split_4_13:
                temp_num = 12;
                split_mode_num = 4;
                break;
            case R.id.split_4_14:
                temp_num = 13;
                split_mode_num = 4;
                break;
            case R.id.split_4_15:
                temp_num = 14;
                split_mode_num = 4;
                break;
            case R.id.split_4_16:
                temp_num = 15;
                split_mode_num = 4;
                break;
            case R.id.split_9_1:
                temp_num = 0;
                split_mode_num = 9;
                break;
            case R.id.split_9_2:
                temp_num = 1;
                split_mode_num = 9;
                break;
            case R.id.split_9_3:
                temp_num = 2;
                split_mode_num = 9;
                break;
            case R.id.split_9_4:
                temp_num = 3;
                split_mode_num = 9;
                break;
            case R.id.split_9_5:
                temp_num = 4;
                split_mode_num = 9;
                break;
            case R.id.split_9_6:
                temp_num = 5;
                split_mode_num = 9;
                break;
            case R.id.split_9_7:
                temp_num = 6;
                split_mode_num = 9;
                break;
            case R.id.split_9_8:
                temp_num = 7;
                split_mode_num = 9;
                break;
            case R.id.split_16_1:
            case R.id.split_16_1_P2:
                temp_num = 0;
                split_mode_num = 16;
                break;
            case R.id.split_16_2:
            case R.id.split_16_2_P2:
                temp_num = 1;
                split_mode_num = 16;
                break;
            case R.id.split_16_3:
            case R.id.split_16_3_P2:
                temp_num = 2;
                split_mode_num = 16;
                break;
            case R.id.split_16_4:
            case R.id.split_16_4_P2:
                temp_num = 3;
                split_mode_num = 16;
                break;
            case R.id.split_25_1:
            case R.id.split_25_1_P2:
                temp_num = 0;
                split_mode_num = 25;
                break;
            case R.id.split_25_2:
                temp_num = 1;
                split_mode_num = 25;
                break;
            case R.id.split_25_3:
                temp_num = 2;
                split_mode_num = 25;
                break;
            case R.id.split_36_1:
            case R.id.split_36_1_P2:
                temp_num = 0;
                split_mode_num = 36;
                break;
            case R.id.split_36_2:
                temp_num = 1;
                split_mode_num = 36;
                break;
            case R.id.split_google:
            case R.id.split_google_P2:
                m_open_google_map = true;
                m_first_gps_data = true;
                m_googleMapObj.showWebView(true);
                break;
            case R.id.split_25_2_P2:
                temp_num = 1;
                split_mode_num = 25;
                break;
            case R.id.split_25_3_P2:
                temp_num = 2;
                split_mode_num = 25;
                break;
            case R.id.split_36_2_P2:
                temp_num = 1;
                split_mode_num = 36;
                break;
            default:
                break;
        }
        // The switch buttons only flip between the two button pages and change no layout. A page
        // number other than 1 or 2 does nothing.
        if (split_switch) {
            // toggle between the two pages of split buttons
            if (splitViewPageNum == 1) {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.VISIBLE);
                splitViewPageNum = 2;
            } else if (splitViewPageNum == 2) {
                splitView.setVisibility(View.VISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                splitViewPageNum = 1;
            }

        } else {

            // In landscape live view, leaving one-up view drops any non-zero bar mode back to bar
            // 0.
            if (!isPortrait && split_mode_num != 1 && !isPlayBack && nowBarMode != 0) {
                selectBarMode(0);
            }

            // The RTSP resolution is taken from the requested split count before the layout is
            // built.
            m_rtsp_res = getRTSPResolution(split_mode_num);

            if (m_open_google_map) {
                splitView.setVisibility(View.INVISIBLE);
                checkCh();
            } else if (isMultipleDevice) {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                if (split_mode_num == 1) {

                    // Capture the focused device before the RTSP channels are closed, because the
                    // fields below are reused after the switch to a single device.
                    DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
                    last_dev_type = dev_content.dev_type;
                    lastDevice_name = dev_content.dev_name;
                    lastServer_name = dev_content.server_name;

                    closeALLRTSPLiveCH();

                    // m_is_MD_to_1D is true only during the picker update and button call that
                    // follow, then it is cleared.
                    m_is_MD_to_1D = true;
                    m_needResetEventPageforMDto1D = true;
                    isMultipleDevice = false;
                    allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_content.server_name, "CMS Server");
                    devicePicker(dev_content.dev_name, dev_content.dev_type, false);
                    dvr_Btn_Function_for_MD_SbT(lastFocusDvrIndex, lastFocusDvrName, currentDevices[lastFocusPos].ch);
                    m_is_MD_to_1D = false;
                    // Clear the playback time queue for the device. A "DVR/CMS Server" device also
                    // has its server's queue cleared.
                    MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                    if ("DVR/CMS Server".equals(last_dev_type)) {
                        MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                    }
                } else {
                    startAnimating.sendMessage(startAnimating.obtainMessage());
                    showSplitForMultipleDevice(temp_num, split_mode_num, -1);
                    checkCh();

                    // Focus moves to the first tile of the new page. For example, 4-split page 3
                    // focuses position 12.
                    recordLastDeviceInfoByPos(temp_num * split_mode_num);
                    // run() executes on the calling thread, so the multi-device connect work
                    // finishes before the playback flags below are set.
                    ConnectMultipleDevice_Thread.run();
                    m_is_MD_to_1D = false;
                    setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                }
                lastViewFromTouch = false;
            } else {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                showSplit(temp_num, split_mode_num);
                lastViewFromTouch = false;
                checkCh();

                if (!isIPCAM_Device(m_dev_type)) {
                    changePageForRTSPLiveCHs();
                }

                m_is_MD_to_1D = false;
                m_is_SbT_MD = false;

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
            }

            if (m_open_google_map) {
                nowFocusChannel = 0;
            } else {
                // The focused channel is the first tile of the chosen page. For example, split_9_3
                // gives page 2 × 9 = 18.
                nowFocusChannel = temp_num * split_mode_num;
            }

            // Audio reception is restarted so it follows the newly focused channel.
            if (is_recvAudio == true) {
                audioRecv_Btn_Function(true);
            }
        }
    }

    /**
     * Puts view ch into the slot held by view which and hides which. Passing the same index does
     * nothing.
     */
    private void showCh(int ch, int which) {
        if (ch == which)
            return;

        {
            objArrayView[which].is_Show = false;
            if (isPortrait)
                objArrayView[ch].setCurrentSplitPortrait(
                        currentSplitViewCount, objArrayView[which].now_pos);
            else
                objArrayView[ch].setCurrentSplitLandscape(
                        currentSplitViewCount, objArrayView[which].now_pos);

            m_frame_screen_width = objArrayView[ch].w;
            m_frame_screen_height = objArrayView[ch].h;
            MapCtrl.setChannelWidthHeight(objArrayView[ch].w,
                    objArrayView[ch].h);
            m_rtsp_res = getRTSPResolution(currentSplitViewCount);
            objArrayView[ch].is_Show = true;

            check_tool_Bar();
        }
    }

    /**
     * Switches to one-up layout on page 0, then puts ch into slot 0.
     */
    private void showOnlyView(int ch) {
        showSplit(0, 1);
        showCh(ch, 0);
        nowSelectCh = -1;
        checkCh();
    }

    private void showSplitForMultipleDevice(int splitPage, int splitMode, int posFor1W) {
        if (!lastViewFromTouch) {
            splitPageNumber = splitPage;
        }

        currentSplitViewCount = splitMode;

        //dismiss the UIImageView
        camFrame.img.setVisibility(View.INVISIBLE);

        // Tiles [page*mode, page*mode+mode) are laid out. For example, page 2 in 4-split gives
        // views 8 to 11.
        int startPos = splitPage * splitMode;
        int endPos = splitPage * splitMode + splitMode;

        // A one-up view of a chosen tile: only that tile is shown, and the refresh loop below is
        // narrowed to that single index.
        if (splitMode == 1 && posFor1W != -1) {//show 1W to 1
            for (int i = 0; i < objArrayView.length; i++) {
                if (i == posFor1W) {
                    if (isPortrait)
                        objArrayView[posFor1W].setCurrentSplitPortrait(splitMode, posFor1W % 4);
                    else
                        objArrayView[posFor1W].setCurrentSplitLandscape(splitMode, posFor1W % 4);
                    objArrayView[posFor1W].is_Show = true;
                    m_frame_screen_width = objArrayView[posFor1W].w;
                    m_frame_screen_height = objArrayView[posFor1W].h;
                } else {
                    objArrayView[i].is_Show = false;
                }
            }

            MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);

            // Narrowing the range means only this one view gets a fresh bitmap.
            startPos = posFor1W;
            endPos = posFor1W + 1;
        } else {
            for (int i = 0; i < objArrayView.length; i++) {
                if (i >= startPos && i < endPos) {
                    if (isPortrait)
                        objArrayView[i].setCurrentSplitPortrait(splitMode, i % splitMode);
                    else
                        objArrayView[i].setCurrentSplitLandscape(splitMode, i % splitMode);
                    objArrayView[i].is_Show = true;
                    m_frame_screen_width = objArrayView[i].w;
                    m_frame_screen_height = objArrayView[i].h;
                } else {
                    objArrayView[i].is_Show = false;
                }
            }

            MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
        }

        for (int i = startPos; i < endPos; i++) {
            // The device's channel number, not the tile index, selects the bitmap, so two tiles on
            // the same channel show the same image.
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
            objArrayView[i].text.setText("");
        }

        nowSelectCh = -1;
        m_first_update_channel = -1;
        m_gpsTextView.setText("");
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);
        check_tool_Bar();
    }

    private void showChForMultipleDevice(int ch) {

        if (isPortrait) {
            // In multi-tile view the slot is ch modulo the split count. In one-up view ch is
            // passed as the position. Other views are not hidden here.
            if (currentSplitViewCount != 1)
                objArrayView[ch].setCurrentSplitPortrait(currentSplitViewCount, ch % currentSplitViewCount);
            else
                objArrayView[ch].setCurrentSplitPortrait(currentSplitViewCount, ch);
        } else {
            if (currentSplitViewCount != 1)
                objArrayView[ch].setCurrentSplitLandscape(currentSplitViewCount, ch % currentSplitViewCount);
            else
                objArrayView[ch].setCurrentSplitLandscape(currentSplitViewCount, ch);
        }

        m_frame_screen_width = objArrayView[ch].w;
        m_frame_screen_height = objArrayView[ch].h;
        MapCtrl.setChannelWidthHeight(objArrayView[ch].w, objArrayView[ch].h);
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);
        objArrayView[ch].is_Show = true;

        check_tool_Bar();

    }

    private void recordLastDeviceInfoByPos(int pos) {
        // Nothing changes for -1, a null device array or an empty slot, so the previous focus
        // stays in place.
        if (pos == -1 || currentDevices == null || currentDevices[pos] == null)
            return;

        if (pos != lastFocusPos)
            m_gpsTextView.setText("");

        lastFocusPos = pos;

        lastFocusDvrName = currentDevices[lastFocusPos].dev_name;
        lastFocusDvrType = currentDevices[lastFocusPos].dev_type;
        lastFocusServerName = currentDevices[lastFocusPos].cms_server;
        nowFocusChannel = pos;
        currentSelectGPS = lastFocusDvrName;

        // The m_dvrItems scan runs while holding the lock. lastFocusDvrIndex is one-based: a match
        // at index 0 gives 1. With no match it keeps its old value.
        dvrItem_LOCK.lock();
        if (m_dvrItems != null) {
            int size = m_dvrItems.length;
            for (int idx = 0; idx < size; idx++) {
                if (m_dvrItems[idx].equals(lastFocusDvrName)) {
                    lastFocusDvrIndex = idx + 1;
                    break;
                }
            }
        }
        dvrItem_LOCK.unlock();

        // If the focused device channel sits in more than one position, the first listed position
        // becomes the first update channel. Otherwise the tile itself is used. parseInt throws on
        // a non-numeric entry.
        posList = getPositionList(
                currentDevices[pos].dev_name, currentDevices[pos].ch);
        if (posList.size() > 1)
            m_first_update_channel = Integer.parseInt(posList.get(0));
        else
            m_first_update_channel = pos;

        setMainBarBtnState(lastFocusDvrType);

        if (isIPCAM_Device(lastFocusDvrType)) {
            objArrayView[pos].text.setText("");
            labelTimer.setText("");
        }

        setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
    }

    private void showSplit(int splitPage, int splitMode) {
        if (!lastViewFromTouch)
            splitPageNumber = splitPage;

        currentSplitViewCount = splitMode;

        //dismiss the UIImageView
        camFrame.img.setVisibility(View.INVISIBLE);

        // endPos is exclusive. The 75 views cover the largest pages: 25-split page 2 uses 50 to
        // 74, and 36-split page 1 uses 36 to 71.
        int startPos = splitPage * splitMode;
        int endPos = (splitPage + 1) * splitMode;
        for (int i = 0; i < objArrayView.length; i++) {
            if (i >= startPos && i < endPos) {
                if (isPortrait)
                    objArrayView[i].setCurrentSplitPortrait(splitMode, i - startPos);
                else
                    objArrayView[i].setCurrentSplitLandscape(splitMode, i - startPos);
                objArrayView[i].is_Show = true;
                // The channel size reported below is that of the last view laid out.
                m_frame_screen_width = objArrayView[i].w;
                m_frame_screen_height = objArrayView[i].h;
            } else {
                objArrayView[i].is_Show = false;
            }
        }
        // The channel size is only passed to MapCtrl when m_mode is 0.
        if (m_mode == 0)
            MapCtrl.setChannelWidthHeight(m_frame_screen_width,
                    m_frame_screen_height);
        nowSelectCh = -1;
        m_first_update_channel = -1;
        m_gpsTextView.setText("");
        check_tool_Bar();
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);

        // With audio on in a multi-tile view, the focus moves to the first tile so audio comes
        // from it.
        if (is_recvAudio == true && currentSplitViewCount != 1) {
            nowFocusChannel = startPos;
            audioRecv_Btn_Function(true);
        }


    }

    /**
     * Bar modes 1 to 3 count as PTZ bars.
     */
    private boolean isPTZBAR() {
        return (nowBarMode == 1 || nowBarMode == 2 || nowBarMode == 3);
    }

    private void check_ptz_Btn_Enable() {
        // During playback the PTZ button is always enabled.
        if (isPlayBack) {
            ptz_Btn.setEnabled(true);
            ptz_Btn.setAlpha(255);
        } else {
            boolean enalbe = false;
            // In one-up view the button is enabled only if a shown view supports PTZ. The alpha
            // values 255 and 70 mark enabled and dimmed.
            if (currentSplitViewCount == 1) {
                for (int i = 0; i < objArrayView.length; i++) {
                    if (objArrayView[i].is_Show && objArrayView[i].is_PTZ) {
                        enalbe = true;
                        break;
                    }
                }

                ptz_Btn.setEnabled(enalbe);
                if (enalbe)
                    ptz_Btn.setAlpha(255);
                else
                    ptz_Btn.setAlpha(70);
            } else if (nowBarMode != 5) {

                if (nowBarMode != 5)
                    ptz_Btn.setEnabled(false);
                else
                    ptz_Btn.setEnabled(true);

                if (nowBarMode != 5)
                    ptz_Btn.setAlpha(70);
                else
                    ptz_Btn.setAlpha(255);
            }

            // In multi-tile view enalbe stays false, so an open PTZ bar is always closed.
            if (isPTZBAR() && !enalbe)
                selectBarMode(0);
        }
    }

    /**
     * Same PTZ-bar fallback as check_ptz_Btn_Enable without touching the button. It is skipped
     * during playback.
     */
    private void check_tool_Bar() {

        if (isPlayBack)
            return;

        boolean enalbe = false;

        if (currentSplitViewCount == 1) {
            for (int i = 0; i < objArrayView.length; i++) {
                if (objArrayView[i].is_Show && objArrayView[i].is_PTZ) {
                    enalbe = true;
                    break;
                }
            }
        }

        if (isPTZBAR() && !enalbe)
            selectBarMode(0);
    }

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
			// local playback pauses LocalPB (code 4), as play sends it code 3
			if(isLocalPB == true){
				sendPlayBackcmd(4, "Playback");
			}else if(isMultipleDevice == true){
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
							CMSChildData vtServerDevTag = db.getChildDataByChildName(dev_name);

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

	/********Playback Function*********/
	private void playback_Backward5s_Btn_Function()
	{
		if(isLocalPB)
		{
			ChangeAllPlayBackBtn(-1);
			sendPlayBackcmd(6, "Playback");
		}
		else 
		{			
			if(isMultipleDevice)
			{
				playback_MultipleDevice_cmd(PB_ENUM.PB_GO_BACK.get_value(), (short)0, (short)0);
				if(!m_is_pb_normal_play)
				{
					ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());		
					playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);	
				}				
			}
			else
			{
				DeviceContent ct_child	= getDeviceContent(dvr_Btn_title);
				getPB_avg_goback_time(dvr_Btn_title);
				
				// Devices behind a DVR/CMS server get the flag on the server name as well as on
				// the device.
				if("DVR/CMS Server".equals(ct_child.dev_type))
					MapCtrl.setPlaybackFlags(ct_child.server_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				
				MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				
				// If playback was not in normal play, it is switched to PLAY and the normal-play
				// flag is stored for the server and the device.
				if(!m_is_pb_normal_play)
				{
					ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());	
					MapCtrl.SetPlaybackCmd(dvr_Btn_title,PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);	
					m_is_pb_normal_play = true;
					if("DVR/CMS Server".equals(ct_child.dev_type))
						MapCtrl.setPlaybackFlags(ct_child.server_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					
					MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
				}
			}
		}
		
	}

	/**
	 * Steps playback back by the device's go-back time. Devices that support go-back get a GO_BACK
	 * then a PLAY command. Other devices are reopened at an absolute time worked out here, which
	 * needs the device time zone.
	 */
	private void getPB_avg_goback_time(String dev_name)
	{
		
		long ch_bits = 0,ch_bits32 = 0;
		Date gotoTime;
		DeviceContent ct_child	= getDeviceContent(dev_name);
		if("DVR/CMS Server".equals(ct_child.dev_type))
		{
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(ct_child.server_name);
			if(MapCtrl.isDVR_HI353X_S7xx(dev_name))
			{
				// For this DVR model behind a DVR/CMS server, the server's go-back time is
				// lengthened by two seconds.
				PB_goback_time += 2;
			}
		}
		else
		{
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(dev_name);
		}
		
		
		
		if(MapCtrl.IsSupportPB_GoBack(dev_name))
		{
			MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_GO_BACK.get_value(), (short)0, (short)PB_goback_time);
			MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
		}
		else
		{
			int start_split_num;
			int end_split_num;
			if(isMultipleDevice)
			{
				int first_match_ch = -1;
				// Only the slots on the current split page are scanned. For example, 4 views on
				// page 2 covers slots 8 to 11.
				start_split_num = (currentSplitViewCount*splitPageNumber);
				end_split_num = start_split_num + currentSplitViewCount;
				
				for(int i=start_split_num;i<end_split_num;i++)
				{
					
					if(dev_name.equals(currentDevices[i].dev_name))
					{
						// Channels 0 to 31 go into ch_bits and channels 32 and up into ch_bits32.
						// A bit is added only if it is not set yet, so a channel shown in several
						// slots is counted once and the addition never carries into the next bit.
						if(currentDevices[i].ch<32)
						{
							if( ((1<<currentDevices[i].ch)&ch_bits)==0 )
								ch_bits = ch_bits + (1<<currentDevices[i].ch);
						}
						else
						{
							if( ((1<<(currentDevices[i].ch-32))&ch_bits32)==0 )
								ch_bits32 = ch_bits32 + (1<<(currentDevices[i].ch-32));
						}
						if(first_match_ch==-1)
							first_match_ch = i;
					}
				}
				
				// Go-back state for a device is kept only on its first matching slot on the page.
				// While PB_time has not moved since the last press, each press steps back from the
				// previous target instead of from PB_time.
				if(currentDevices[first_match_ch].PB_time==currentDevices[first_match_ch].last_PB_time)
				{
					if(currentDevices[first_match_ch].goBack_count==1)
						currentDevices[first_match_ch].tmp_PB_time = (currentDevices[first_match_ch].PB_time - PB_goback_time*2) * 1000;
					else
						currentDevices[first_match_ch].tmp_PB_time = currentDevices[first_match_ch].tmp_PB_time - (PB_goback_time*1000L);
					gotoTime = new Date(currentDevices[first_match_ch].tmp_PB_time);
					currentDevices[first_match_ch].goBack_count++;
					
					
				}
				else
				{
					gotoTime = new Date((currentDevices[first_match_ch].PB_time - PB_goback_time) * 1000);
					
					currentDevices[first_match_ch].goBack_count = 1;
				}
				currentDevices[first_match_ch].last_PB_time = currentDevices[first_match_ch].PB_time;
			}
			else
			{
				// Single device: every shown view adds its own index as a channel, with views 32
				// to 74 going into ch_bits32.
				for(int i=0;i<75;i++)
				{
					if(objArrayView[i].is_Show)
					{
						if(i<32)
							ch_bits = ch_bits + (1<<i);
						else
							ch_bits32 = ch_bits32 + (1<<(i-32));
					}
				}
				
				// PB_time and last_PB_time are in seconds and tmp_PB_time is in milliseconds. With
				// PB_time 1000 and a go-back time of 5, successive presses aim at 995000, 990000
				// and then 985000 ms.
				if(PB_time==last_PB_time)
				{
					if(goBack_count==1)
						tmp_PB_time = (PB_time - PB_goback_time*2) * 1000;
					else
						tmp_PB_time = tmp_PB_time - (PB_goback_time*1000L);
					gotoTime = new Date(tmp_PB_time);
					goBack_count++;
				}
				else
				{
					gotoTime = new Date((PB_time - PB_goback_time) * 1000);
					goBack_count = 1;
				}
				last_PB_time = PB_time;
			}
			
			// Without a known time zone nothing is sent, but the go-back counters above have
			// already advanced.
			TimeZone zone = MapCtrl.getDVRTimeZone(dev_name);
			if (zone != null)
			{
				Calendar cal = Calendar.getInstance(zone);
				cal.setTime(gotoTime);
				// Calendar months start at 0, hence the +1.
				m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, ch_bits, ch_bits32,(byte)0xf, (short)cal.get(Calendar.YEAR), (short)(cal.get(Calendar.MONTH) + 1),
						(short)cal.get(Calendar.DAY_OF_MONTH), (short)cal.get(Calendar.HOUR_OF_DAY), (short)cal.get(Calendar.MINUTE),
						(short)cal.get(Calendar.SECOND));
				m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
				if(!isMultipleDevice)
					m_first_update_channel = -1;
			}
		}
	}
	
	/**
	 * Sets the flag once for each distinct device name across all 75 slots, and also on the CMS
	 * server for devices behind one.
	 */
	private void setALLMultipleDeviceGoBackFlag(int Flag_id, boolean value)
	{
		ArrayList<String> arr_dev_name =new ArrayList<String>();
		for(int i=0 ; i<75;i++)
		{
			if(!arr_dev_name.contains(currentDevices[i].dev_name))
			{
				
				if("DVR/CMS Server".equals(currentDevices[i].dev_type))
					MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,Flag_id, value);
				
				MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,Flag_id,value);
				arr_dev_name.add(currentDevices[i].dev_name);
			}
		}
		arr_dev_name.clear();
	}
	
	/**
	 * With goBack_count at 1 and the times zeroed, the next press starts again from the current
	 * PB_time.
	 */
	private void clearGoBackParameter()
	{
		if(isMultipleDevice)
		{
			for(int i = 0 ; i < 75 ; i++)
			{
				currentDevices[i].goBack_count = 1;
				currentDevices[i].last_PB_time = 0;
				currentDevices[i].tmp_PB_time = 0;
				currentDevices[i].PB_time = 0;
			}
		}
		else
		{
			goBack_count = 1;				
			last_PB_time = 0;				
			tmp_PB_time = 0;
			PB_time = 0;		
		}
		
	}
	
	/**
	 * Sends the command once for each distinct device on the current split page. GO_BACK goes
	 * through getPB_avg_goback_time and also sets the clear-time-queue flag. Other commands are
	 * sent as they are.
	 */
	private void playback_MultipleDevice_cmd(int cmd, short channel, short cmd2)
	{

		String dev_name;
		ArrayList<String> arr_dev_name =new ArrayList<String>();
		
		int start_split_num = (currentSplitViewCount*splitPageNumber);
		int end_split_num = start_split_num + currentSplitViewCount;
		arr_dev_name.clear();
		for(int i=start_split_num;i<end_split_num;i++)
		{
			dev_name = currentDevices[i].dev_name;
			if(!arr_dev_name.contains(dev_name))
			{
				if(PB_ENUM.PB_GO_BACK.get_value()==cmd)
				{
						m_is_pb_normal_play = true;
						getPB_avg_goback_time(dev_name);
						if("DVR/CMS Server".equals(currentDevices[i].dev_type))
						{
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
						}
						
						MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
				}
				else
				{
					MapCtrl.SetPlaybackCmd(dev_name,cmd,channel,cmd2);
					if("DVR/CMS Server".equals(currentDevices[i].dev_type))
						MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
					
				}
				arr_dev_name.add(dev_name);
			}
		}
		
		arr_dev_name.clear();
	}
	
	
	private void ptzCtrl_backToBar1_Btn_Function()
	{
		selectBarMode(0);
	}
	
	public void ptzCtrl_ALLFunction_Btn_Function(View btn_tag,boolean Press)
	{
		// This local keyCode hides the field that PTZ_MoveCtrl reuses on release.
		int keyCode = 0;
		Log.i("DeviceView", "ptzCtrl_ALLFunction_Btn_Function()");
		
		// In landscape a touch brings back hidden controls and sets the hide countdown to 4,
		// counted by a runnable posted after 1000 ms.
		if(!isPortrait)
		{
			viewTimeCount = 4;
			if(!FrameLayout01.isShown())
			{
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		// Any press other than SEQ turns SEQ off. A SEQ press turns auto pan off instead.
		if(Press)
		{
			if(btn_tag.getId() != R.id.seq_btn)
			{
				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				SEQ_state = false;
			}				
			else if(btn_tag.getId() != R.id.pan_btn)
			{
				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				auto_Pan_state = false;
			}				
		}
		
		switch(btn_tag.getId())
		{
			case R.id.zoomout_Btn:				
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_OUT));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_OUT.get_value();
				break;
			case R.id.zoomin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_IN));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_IN.get_value();
				break;
			// Pan and SEQ toggle only on press. A release sends key code 0.
			case R.id.pan_btn:
				if(Press)
				{
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_AUTOPAN));
					desLabel_anim();
					if(auto_Pan_state==false)
					{
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_RUN.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn_down);
					}
					else
					{
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_STOP.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
					}
					auto_Pan_state = auto_Pan_state?false:true;
				}
				break;
			case R.id.seq_btn:
				if(Press)
				{
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_SEQ));
					desLabel_anim();
					if(SEQ_state==false)
					{
						keyCode = VtSendPtzKey.RM_KEY_SEQ_ON.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn_down);
					}						
					else
					{
						keyCode = VtSendPtzKey.RM_KEY_SEQ_OFF.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
					}
					SEQ_state = SEQ_state?false:true;
				}
				break;
			case R.id.focusout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_NEAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_MINUS.get_value();
				break;
			case R.id.focusin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_FAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_PLUS.get_value();
				break;	
			case R.id.irisout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_DEC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_MINUS.get_value();
				break;	
			case R.id.irisin_Btn:	
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_INC));
				desLabel_anim();													
				keyCode = VtSendPtzKey.RM_KEY_IRIS_PLUS.get_value();	
				break;
			// Unknown buttons return without sending a PTZ key.
			default:
				return;
		}
		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short)mainChannel, Press, keyCode, 0);
		System.out.println("ptzCtrl_ALLFunction_Btn_Function OVER");
	}		
	
	/**
	 * Picks the direction from the axis with the larger offset from the screen centre, and ties go
	 * vertical. Screen y grows downward, so a positive offset means DOWN. In landscape the width
	 * and height are swapped to find the centre.
	 */
	private void PTZ_MoveCtrl(Point point,boolean Press)
	{
		System.out.printf("Point ( %d , %d)\n",point.x, point.y);
		Point cen;
		if(isPortrait)
			cen = new Point(ActivityCommonAction.DM_WIDTH/2,ActivityCommonAction.DM_HEIGHT/2);
		else
			cen = new Point(ActivityCommonAction.DM_HEIGHT/2,ActivityCommonAction.DM_WIDTH/2);
		
		// on release the key code of the last press is sent again
		if(Press)
		{
			if(Math.abs(point.x - cen.x) > Math.abs(point.y - cen.y))
			{
				if(point.x-cen.x > 0)
					keyCode = VtSendPtzKey.RM_KEY_RIGHT.get_value();
				else
					keyCode = VtSendPtzKey.RM_KEY_LEFT.get_value();			
			}
			else
			{
				if(point.y-cen.y > 0)
					keyCode = VtSendPtzKey.RM_KEY_DOWN.get_value();
				else
					keyCode = VtSendPtzKey.RM_KEY_UP.get_value();
			}
		}
		
		System.out.printf("keyCode %d\n",keyCode);
		if(keyCode!=-1){
			MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short)mainChannel, Press, keyCode, 0);
		}		
	}
	
	//PTZ but_goto goto_Position function start
	private void ptzCtrl_Goto_Btn_Function()
	{
		selectBarMode(3);
	}
	
	private void ptzCtrl_SetPreset_Btn_Function()
	{
		ptzCtrl_callSetPreset_Btn_Function();
		viewTimeCount = -100;
		is_setPreset_page = true;
	}
	
	private void ptzCtrl_ClearPreset_Btn_Function()
	{
		ptzCtrl_callClearPreset_Btn_Function();
		viewTimeCount = -100;
		is_clearPreset_page= true;
	}
	
	private void ptzCtrl_goToptzBar1_Btn_Function()
	{
		selectBarMode(2);
	}
	
	//go back ptzbar0
	private void ptzCtrl_backToptzBar0_Btn_Function()
	{
		selectBarMode(1);
	}
	/**
	 * PTZ_Btn0 to PTZ_Btn5 map to presets 0 to 5. An unknown id sends nothing but still returns to
	 * bar mode 1.
	 */
	public void ptzCtrl_gotoSide_Btn_Function(View v)
	{
		switch(v.getId())
		{
			case R.id.PTZ_Btn0:
				ptzCtrl_gotoSide(0);
				break;
			case R.id.PTZ_Btn1:
				ptzCtrl_gotoSide(1);
				break;
			case R.id.PTZ_Btn2:
				ptzCtrl_gotoSide(2);
				break;
			case R.id.PTZ_Btn3:
				ptzCtrl_gotoSide(3);
				break;
			case R.id.PTZ_Btn4:
				ptzCtrl_gotoSide(4);
				break;
			case R.id.PTZ_Btn5:
				ptzCtrl_gotoSide(5);
				break;
		}
		is_goto_page = false;
		selectBarMode(1);	
	}		
	
	private void ptzCtrl_callGoto_Btn_Function()
	{
		selectBarMode(6);		
	}
	
	//go to preset position
	private void ptzCtrl_gotoSide(int side)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_GOTO_PRESET.get_value(), side);
		selectBarMode(1);
	}	
	//PTZ but_goto goto_Position function end
	
	//PTZ but_record setPreset_Position function start
	private void ptzCtrl_callSetPreset_Btn_Function()
	{
		selectBarMode(7);
	}
	//preset number list set
	private void ptzCtrl_setPositionNumber(int number)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_SET_PRESET.get_value(), number);
		selectBarMode(2);
	}	
	//PTZ but_record setPreset_Position function end
	
	
	//PTZ but_delete deletePreset_Position function start
	private void ptzCtrl_callClearPreset_Btn_Function()
	{
		selectBarMode(8);
	}
	//preset number list clear
	private void ptzCtrl_clearPositionNumber(int number)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_CLR_PRESET.get_value(), number);
		selectBarMode(2);
	}
	//PTZ but_delete deletePreset_Position function end
	
	
	//PTZ Search mode Function--Start
	private void SearchBy()
	{
		Log.i("DeviceView", "SearchBy()");	
		selectBarMode(4);
		
		ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
		isPlayBack = true;
		isPlaying = true;
		
		int max_channel = 75;
		for(int i = 0 ; i < max_channel ; i++)	
		{
			
			if(isMultipleDevice&&currentDevices!=null)
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			}
			else
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			}
			
		}
		resetZoomParameter();
		
	}
	//PTZ Search mode Function--End
	
	/**
	 * Single-channel view handles pinch zoom first. PTZ buttons, the map and the swipe and tap
	 * logic follow in that order.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (currentSplitViewCount == 1 && !m_open_google_map) {// for single channel
			int point_num = event.getPointerCount();
			if (point_num == 2 && (!isPTZBAR())) {//multiple point 多點觸控
    			boolean is_ipcam = isIPCAM_Device(m_dev_type);
    			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
 
	   			// Pinch zoom needs MATRIX scale type so the image matrix applies. View 0 stands
	   			// for all 75, which are switched together.
	   			if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.MATRIX) {
				   for (int i=0;i<75;i++) {	   
					objArrayView[i].img.setScaleType(ImageView.ScaleType.MATRIX);   
				   }
                }
	   			// Without a fresh frame, a scaled copy of the last bitmap is made once per
	   			// orientation and reused. This gives the matrix an image of the screen frame size.
	   			if (!m_nowCH_has_video_update) {
	       			if (isPortrait) {
	       				if (ImgCH_Portrait[mainChannel] == null) {//only do this when ImgCH_Portrait[] = null
	       					ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
	   					}
	       				if (m_mode == 0) { //normal mode
	       					objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
	       				}
	       			} else if (!isPortrait) {	
	       				if (ImgCH_Landscape[mainChannel] == null) {
	       					ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
	       				}	
       					if (m_mode == 0) { //normal mode
       						objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);                   		
       					}
	       			}
	   			}
	   			if (m_mode == 0) { //normal mode
		   			if (isPortrait) {
		                // Portrait single view uses full width, a 4:3 height and vertical
		                // centring. With 1080x1920 the height is 810 and the top is (1920-810)/2 =
		                // 555.
		                objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));//turn back to default size
		   			} else {
	                  	// Landscape single view uses height DM_WIDTH, width DM_WIDTH*ratio,
	                  	// centred on DM_HEIGHT/2. With 1080x1920 and ratio 4/3: width 1440, left
	                  	// 960-720 = 240.
	                  	objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));
	                }
	   			}						                                
    			if (!isPlayBack) {
                    // RTSP devices in zoom mode request the MAX_RES stream when it is not already
                    // open. Other non-IP-camera devices are asked for 1920x1080 and flagged for
                    // zoom recording.
                    if ((support_rtsp && m_is_rtsp) || is_ipcam) {
                    	if (support_rtsp && m_is_rtsp && m_mode==1) {
	                        boolean is_hited_audio_port = false;
	                        String rtsp_res = MAX_RES;
	                        // Channels are passed as a long bitmask so channels up to 63 fit;
	                        // channel 5 gives 0x20. A 32-bit shift would repeat masks past channel
	                        // 31.
	                        boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1L << mainChannel,  is_hited_audio_port, isPlayBack, rtsp_res, true);
	                        if (!rtspExist) {
	                        	closeRtspLiveVideo(dvr_Btn_title);//close rtsp at first,then send rtsp urlcmd
	                            SendRTSPLiveCH_URLCmd(m_device_data, 1L << mainChannel, rtsp_res, 0, false, isPlayBack);
	                            if (is_recvAudio) {//recv audio,then send RTSP cmd with audio
	                            	SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, rtsp_res, 0, true, isPlayBack);	
	                            }
	                        }
                    	} 
                    } else {
                    	MapCtrl.setChannelWidthHeight(1920,1080);
                    	MapCtrl.setChannelIsRecordForZoomMode(1);
    					MapCtrl.UpdateAllChs();
                    }
                }

                Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
                float test_scaleX,test_scaleY;
                matrix.getValues(matrix_value);
                test_scaleX = matrix_value[0];
                // Scale 1 in entry 0, the X scale, means the image is not yet zoomed, so the
                // default zoom scales are applied before the detector runs. matrix_value must hold
                // at least 9 floats for getValues.
                if (test_scaleX == 1) {//if default,then assign default zoom scale
                	test_scaleX = 1 * default_W_ZOOM_SCALE;
                	test_scaleY = 1 * default_H_ZOOM_SCALE;
             	    matrix.setScale(test_scaleX, test_scaleY);
             	    objArrayView[mainChannel].img.setImageMatrix(matrix);
                }
				// The scale detector runs only after the matrix has been seeded, so pinching
				// starts from the default zoom.
				m_scaleDetector.onTouchEvent(event);
    			return true;
			} else {//dont zoom in,but single FingerTouch
				// In zoom mode a single finger goes to the gesture detector and never reaches the
				// swipe or tap code.
				if (m_mode != 0) {//for zoom mode
					m_gestureDetector.onTouchEvent(event);
					return true;
				}
    			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
	   			if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY) {
				   for (int i=0;i<75;i++) {	   
					objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
				   }
	   			}
	   			if (m_mode == 0) { //normal mode
		   			if (support_rtsp && m_is_rtsp) {
		                boolean is_hited_audio_port = false;
		                boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1L << mainChannel, is_hited_audio_port, isPlayBack, m_rtsp_res, true);
		                if (!rtspExist) {
		                	closeRtspLiveVideo(dvr_Btn_title);//close rtsp at first,then send rtsp urlcmd
		                    SendRTSPLiveCH_URLCmd(m_device_data, 1L << mainChannel, m_rtsp_res, m_switchable, false, isPlayBack);
		                    if (is_recvAudio) {//recv audio,then send RTSP cmd with audio
		                    	SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, "m_rtsp_res", m_switchable, true, isPlayBack);	
		                    }
		                }
		            } else {
                    	// In normal mode a non-RTSP channel is sized to the view as laid out, with
                    	// the zoom-record flag off.
                    	MapCtrl.setChannelWidthHeight(objArrayView[mainChannel].img.getWidth(),objArrayView[mainChannel].img.getHeight());
                    	MapCtrl.setChannelIsRecordForZoomMode(0);
                    	MapCtrl.UpdateAllChs();
	            	}
                } 
                // The ACTION_UP that clears the flag is swallowed as well. Only later gestures
                // reach the code below.
                if (m_is_mlutiPoint_action) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    	m_is_mlutiPoint_action = false;
                    else
                    	return true;//swallow the rest of a multi-point gesture until the finger is lifted
		    	}
			}
		}

		// Maps picture_NN to zero-based slot NN-1. Only 64 ids exist, so buttonTag stays below 64
		// here. A touch on any other view keeps the previous buttonTag.
		switch(view.getId()) {
	    case R.id.picture_01:
	    	buttonTag = 0;
	    	break;
	    case R.id.picture_02:
	    	buttonTag = 1;
	    	break;
	    case R.id.picture_03:
	    	buttonTag = 2;
	    	break;
	    case R.id.picture_04:
	    	buttonTag = 3;
	    	break;
	    case R.id.picture_05:
	    	buttonTag = 4;
	    	break;
	    case R.id.picture_06:
	    	buttonTag = 5;
	    	break;
	    case R.id.picture_07:
	    	buttonTag = 6;
	    	break;
	    case R.id.picture_08:
	    	buttonTag = 7;
	    	break;
	    case R.id.picture_09:
	    	buttonTag = 8;
	    	break;
	    case R.id.picture_10:
	    	buttonTag = 9;
	    	break;
	    case R.id.picture_11:
	    	buttonTag = 10;
	    	break;
	    case R.id.picture_12:
	    	buttonTag = 11;
	    	break;
	    case R.id.picture_13:
	    	buttonTag = 12;
	    	break;
	    case R.id.picture_14:
	    	buttonTag = 13;
	    	break;
	    case R.id.picture_15:
	    	buttonTag = 14;
	    	break;
	    case R.id.picture_16:
	    	buttonTag = 15;
	    	break;
	    case R.id.picture_17:
	    	buttonTag = 16;
	    	break;
	    case R.id.picture_18:
	    	buttonTag = 17;
	    	break;
	    case R.id.picture_19:
	    	buttonTag = 18;
	    	break;
	    case R.id.picture_20:
	    	buttonTag = 19;
	    	break;
	    case R.id.picture_21:
	    	buttonTag = 20;
	    	break;
	    case R.id.picture_22:
	    	buttonTag = 21;
	    	break;
	    case R.id.picture_23:
	    	buttonTag = 22;
	    	break;
	    case R.id.picture_24:
	    	buttonTag = 23;
	    	break;
	    case R.id.picture_25:
	    	buttonTag = 24;
	    	break;
	    case R.id.picture_26:
	    	buttonTag = 25;
	    	break;
	    case R.id.picture_27:
	    	buttonTag = 26;
	    	break;
	    case R.id.picture_28:
	    	buttonTag = 27;
	    	break;
	    case R.id.picture_29:
	    	buttonTag = 28;
	    	break;
	    case R.id.picture_30:
	    	buttonTag = 29;
	    	break;
	    case R.id.picture_31:
	    	buttonTag = 30;
	    	break;
	    case R.id.picture_32:
	    	buttonTag = 31;
	    	break;
	    case R.id.picture_33:
	    	buttonTag = 32;
	    	break;
	    case R.id.picture_34:
	    	buttonTag = 33;
	    	break;
	    case R.id.picture_35:
	    	buttonTag = 34;
	    	break;
	    case R.id.picture_36:
	    	buttonTag = 35;
	    	break;
	    case R.id.picture_37:
	    	buttonTag = 36;
	    	break;
	    case R.id.picture_38:
	    	buttonTag = 37;
	    	break;
	    case R.id.picture_39:
	    	buttonTag = 38;
	    	break;
	    case R.id.picture_40:
	    	buttonTag = 39;
	    	break;
	    case R.id.picture_41:
	    	buttonTag = 40;
	    	break;
	    case R.id.picture_42:
	    	buttonTag = 41;
	    	break;
	    case R.id.picture_43:
	    	buttonTag = 42;
	    	break;
	    case R.id.picture_44:
	    	buttonTag = 43;
	    	break;
	    case R.id.picture_45:
	    	buttonTag = 44;
	    	break;
	    case R.id.picture_46:
	    	buttonTag = 45;
	    	break;
	    case R.id.picture_47:
	    	buttonTag = 46;
	    	break;
	    case R.id.picture_48:
	    	buttonTag = 47;
	    	break;
	    case R.id.picture_49:
	    	buttonTag = 48;
	    	break;
	    case R.id.picture_50:
	    	buttonTag = 49;
	    	break;
	    case R.id.picture_51:
	    	buttonTag = 50;
	    	break;
	    case R.id.picture_52:
	    	buttonTag = 51;
	    	break;
	    case R.id.picture_53:
	    	buttonTag = 52;
	    	break;
	    case R.id.picture_54:
	    	buttonTag = 53;
	    	break;
	    case R.id.picture_55:
	    	buttonTag = 54;
	    	break;
	    case R.id.picture_56:
	    	buttonTag = 55;
	    	break;
	    case R.id.picture_57:
	    	buttonTag = 56;
	    	break;
	    case R.id.picture_58:
	    	buttonTag = 57;
	    	break;
	    case R.id.picture_59:
	    	buttonTag = 58;
	    	break;
	    case R.id.picture_60:
	    	buttonTag = 59;
	    	break;
	    case R.id.picture_61:
	    	buttonTag = 60;
	    	break;
	    case R.id.picture_62:
	    	buttonTag = 61;
	    	break;
	    case R.id.picture_63:
	    	buttonTag = 62;
	    	break;
	    case R.id.picture_64:
	    	buttonTag = 63;
	    	break;
	    case R.id.zoomout_Btn:
	    case R.id.zoomin_Btn:
	    case R.id.pan_btn:
	    case R.id.seq_btn:
	    case R.id.focusout_Btn:
	    case R.id.focusin_Btn:
	    case R.id.irisout_Btn:
	    case R.id.irisin_Btn:
	   		// ACTION_DOWN starts the PTZ function. Any other non-move action, including UP and
	   		// CANCEL, stops it. PTZ buttons never reach swipe or tap handling.
	   		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	   			ptzCtrl_ALLFunction_Btn_Function(view, true);
	      	} else if(event.getAction() != MotionEvent.ACTION_MOVE) {//moves are ignored
	   			ptzCtrl_ALLFunction_Btn_Function(view, false);
		    }
	   	
	   	    return true;
	   	    
	    default:
	    	break;
		}

		float x = event.getRawX();
		float y = event.getRawY();
		Point point;

		// With the map open, touches go to the web view. A touch in a landscape strip also refills
		// the bar timer.
		if (m_open_google_map) {
			if (!isPortrait && ((y < touch_top_y_height) || (y > ActivityCommonAction.DM_WIDTH - touch_bottom_y_height))) {
				resetViewTimeCount();
			} 
			m_webView.onTouchEvent(event);
			nowFocusChannel = 0;
			return true;
		} else {//normal channel view
		
	    	try {
	        switch(event.getAction()) {
		    	case MotionEvent.ACTION_DOWN: {
		    		Log.i("DeviceView", "### Down");
	    			// DOWN starts a gesture: sub views close, the move flag clears and the start x
	    			// is kept for measuring the swipe.
	    			closeAllSubView();
		        	haveMove=false;
		        	point = new Point((int)x, (int)y);
					lastCamViewX=x;
	    			if (!isPortrait) {
	    				int view_h = ActivityCommonAction.DM_WIDTH;//MUST use screen_w to be real height
                        int view_w = (int)(view_h*m_landscape_ratio);
                        // Horizontal bounds of the centred video area. Touches outside it are
                        // returned unhandled.
                        int left_x = (ActivityCommonAction.DM_HEIGHT - view_w)/2;
                        int right_x = left_x + view_w;
	    		    	// A touch in the top or bottom strip refills the 4-tick bar timer and
	    		    	// shows the bar. The delayed runnable is posted only when the count has
	    		    	// run out, so only one chain of callbacks is pending.
	    		    	if ((y < touch_top_y_height) || (y > view_h-touch_bottom_y_height)) {
	    		    		if (viewTimeCount <= 0) {
	    		    			viewTimeCount = 4;
	       				    	TimerViewHandler.postDelayed(resetTimerView_Delay,1000);
	       				    } else {
	       				        viewTimeCount = 4;
	       				    }
	    		    		// While the bar is already visible, the strip touch is left to the
	    		    		// bar.
	    		    		if (bar.isShown()) {
	    		       			return false;
	    		       		}
	    			    	setHiddenView(false);
	                        if(x<left_x)
	                            return false;
	                        if(x>right_x)
	                            return false;
	                        break;
	    		        }
	    		    	if (x<left_x || x>right_x)//outside the video area
	    		    		return false;
	    		    	
						if (isPTZBAR()) {
	    					ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
	    		        	ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
	    		        	PTZ_MoveCtrl(point, true);
						}
	        		} else {
	        			if (isPTZBAR()) {
	        				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
	        				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
	        				PTZ_MoveCtrl(point, true);
	        			}
	        		}
		    	} break;
		        case MotionEvent.ACTION_MOVE: {
	       			Log.i("DeviceView", "### Move");
	            	if (!isPortrait && ((y < touch_top_y_height) || (y > ActivityCommonAction.DM_WIDTH-touch_bottom_y_height))) {
	            		resetViewTimeCount();
	            	} 
		        		if (currentSplitViewCount == 1 && (!isPTZBAR())){
		    	   			System.out.println("currentSplitViewCount " +currentSplitViewCount);
	        				// The drag offset is measured from the DOWN position, so the view
	        				// follows the finger.
	        				new_x = x-lastCamViewX;
	        		    	haveMove=true;
	        		    	if (isPortrait) {
		                     objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, (int)new_x, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));
	        		    	} else {
		                     objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, (int)new_x + ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));	        		    		
		        		    }
	        			} else if (currentSplitViewCount == 4 ||currentSplitViewCount == 9 ||currentSplitViewCount == 16 ||currentSplitViewCount == 25 || currentSplitViewCount == 36 ){
		    				new_x = x-lastCamViewX;
		    		    	haveMove=true;
		    		    	resetZoomParameter();
		    		    	int i,j;
		    		    	int index =0;
		    		    	// Cells per row of the square grid: 4 gives 2, 9 gives 3, 36 gives 6.
		    		    	int avaliable = (int)Math.sqrt(currentSplitViewCount);
		    		    	if (isPortrait) {
		    		    		if (isMultipleDevice) {//multiple device need special handle
		    		    			// In multiple-device mode each page uses a consecutive block
		    		    			// of views. A 9-split on page 2 uses views 18..26.
		    		    			index = currentSplitViewCount * splitPageNumber;
		    		    			for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + index + j;//multiple device
			        		    			// Each cell is shifted by the drag distance, keeping
			        		    			// its row. Its x is rebuilt as column * width rather
			        		    			// than taken from the stored x.
			        		    			objArrayView[currentIndex].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[currentIndex].w, objArrayView[currentIndex].h, (int)new_x + objArrayView[currentIndex].w*j, objArrayView[currentIndex].y));
		            		    		}        		    			
		            		    	}	
		    		    		} else {
		    		    			// Maps each split position to the view index shown there.
		    		    			// Every shown view must have now_pos below
		    		    			// currentSplitViewCount. Positions no view claims stay 0 and
		    		    			// so move view 0.
		    		    			int pos[] = new int[currentSplitViewCount];//view index per split position
		    		    			for (int pos_i=0;pos_i<75;pos_i++) {
		    		    				if (objArrayView[pos_i].is_Show) {
		    		    					pos[objArrayView[pos_i].now_pos] = pos_i;
		    		    				}
		    		    			}
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + j;
			        		    			objArrayView[pos[currentIndex]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[currentIndex]].w, objArrayView[pos[currentIndex]].h, (int)new_x + objArrayView[pos[currentIndex]].w*j, objArrayView[pos[currentIndex]].y));
		            		    		}        		    			
		            		    	}
		    		    		}
		       		     	} else {//landscape
		    		    		// Left edge of the centred landscape video area. It matches the
		    		    		// single-view layout below, so grid cells move within the same
		    		    		// box.
		    		    		int side = ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2);
		    		    		if (isMultipleDevice) {//multiple device need special handle
			    		    		index = currentSplitViewCount * splitPageNumber;//multiple device
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + index + j;//multiple device
			        		    			objArrayView[currentIndex].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[currentIndex].w, objArrayView[currentIndex].h, (int)new_x + side + objArrayView[currentIndex].w*j, objArrayView[currentIndex].y));
		            		    		}        		    			
		            		    	}	
		    		    		} else {
		    		    			int pos[] = new int[currentSplitViewCount];//view index per split position
		    		    			for (int pos_i=0;pos_i<75;pos_i++) {
		    		    				if (objArrayView[pos_i].is_Show) {
		    		    					pos[objArrayView[pos_i].now_pos] = pos_i;
		    		    				}
		    		    			}		    		    			
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0; j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + j;
			        		    			objArrayView[pos[currentIndex]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[currentIndex]].w, objArrayView[pos[currentIndex]].h, (int)new_x + side + objArrayView[pos[currentIndex]].w*j, objArrayView[pos[currentIndex]].y));
		            		    		}        		    			
		            		    	}
		    		    		}
		        			}
		        		
		        	} else
		        		resetZoomParameter();
	        		
	        	} break;
		        case MotionEvent.ACTION_UP: {
		        	Log.i("DeviceView", "### Up");
		        	if (haveMove) {
		        		boolean isChange = false;
		        		int toChannel,page = 0;
		        		int	sCount = 1;
		        		int limit;
		        		toChannel = mainChannel;
		        		if (isPortrait) {
		        			// A swipe must travel half the portrait width to change channel or
		        			// page; with DM_WIDTH 1080 that is 540 px.
		        			limit = ActivityCommonAction.DM_WIDTH/2;
		        		} else {//landscape,different
		        			// In landscape DM_WIDTH is the short, vertical side, so a third of it
		        			// is used; 1080 gives 360 px.
		        			limit = ActivityCommonAction.DM_WIDTH * 1/3;
		        		}
		        		// Pages available across the 75 views, using integer division: split 4
		        		// gives 18, 9 gives 8, 16 gives 4, 36 gives 2.
		        		sCount = 75/currentSplitViewCount;
						Log.i("DeviceView", "mainChannel=" + mainChannel + " buttonTag=" + buttonTag);
		        		if(new_x>limit) {
		        			resetZoomParameter();
		        			// Swipe right selects the previous channel, wrapping through 64 slots
		        			// and then clamping to the last camera. With 16 cameras, channel 0
		        			// gives 63 and then 15; channel 5 gives 4.
		        			toChannel = (mainChannel+64-1)%64;
		        			if (toChannel+1 > m_number_of_cameras)
		        				toChannel = m_number_of_cameras-1;
		        			// The previous page counts from mainChannel. Below page 0 it searches
		        			// down for the last page whose first slot holds a camera. With split 4
		        			// and 10 cameras: sCount 18, pages 17..3 start at or past slot 10, so
		        			// page 2 (slot 8) is chosen.
		        			page		= mainChannel/currentSplitViewCount-1;
		        			if (page<0) {
		        				for (page=sCount-1;page>0;page--) {
		        					if (page * currentSplitViewCount < m_number_of_cameras) {
		        						break;
		        					}
		        				}
		        			}
		        			isChange	= true;
							Log.i("DeviceView", "toChannel=" + toChannel);
		        		} else if(new_x<-limit) {
		        			resetZoomParameter();
		        			// Swipe left selects the next channel and wraps to 0 past the last
		        			// camera. With 16 cameras, channel 15 gives 16, which exceeds the
		        			// count, so it becomes 0.
		        			toChannel = (mainChannel+1)%64;
		        			if (toChannel+1 > m_number_of_cameras)
		        				toChannel = 0;
		        			// The next page wraps to 0 when it passes sCount or starts beyond the
		        			// cameras. With split 4, 10 cameras and mainChannel 8: page 3, 3*4+1 =
		        			// 13 > 10, so page 0.
		        			page		= mainChannel/currentSplitViewCount+1;
		        			if (page+1 > sCount || ((page * currentSplitViewCount+1) > m_number_of_cameras)) {
		        				page = 0;//back to first page
		        			}
		        			isChange	= true;
							Log.i("DeviceView", "toChannel=" + toChannel);
		        		}		        		

						if (isChange) {
		        			// Queued frames are dropped before the new channel or page is shown.
		        			FrameReceiveQueue.m_videoQueue.clear();
		        			resetZoomParameter();
		        			if (currentSplitViewCount==1) {
			   	        		showOnlyView(toChannel);
		        				m_is_SbT_MD = false;
				    		} else if (currentSplitViewCount ==4 || currentSplitViewCount ==9 || currentSplitViewCount ==16 || currentSplitViewCount ==25 || currentSplitViewCount ==36) {
				    			if (!isMultipleDevice) {
				    				showSplit(page,currentSplitViewCount);
			        				m_is_SbT_MD = false;
				    			} else {
				    				// In multiple-device mode the page switch also refreshes the
				    				// channels, records the page's first slot and runs the connect
				    				// task directly in this call.
				    				showSplitForMultipleDevice(page,currentSplitViewCount,-1);
				    				checkCh();
				    				recordLastDeviceInfoByPos(page*currentSplitViewCount);//record current page
				    				ConnectMultipleDevice_Thread.run();
				    			}
				    		}
		    				if (!isMultipleDevice) {
		    					if (!isIPCAM_Device(m_dev_type)) {
		    						changePageForRTSPLiveCHs();
		    					}
		    				}
		    				if (isMultipleDevice) {
		    					recordLastDeviceInfoByPos(page*currentSplitViewCount);//record current page
		    				}
		    				
		    				m_is_MD_to_1D = false;
                            checkCh();
							lastViewFromTouch = false;//when swiping, always reset lastViewFromTouch
							// -1 means no slot is selected, so the next tap is a first tap.
							nowSelectCh = -1;
		    			}
	        			if (currentSplitViewCount==1) {
	        				if (isPortrait) {
	                            objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));//turn back to default size
	                        } else {
	                        	objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));
	                        }
	        			} else if (currentSplitViewCount == 4 ||currentSplitViewCount == 9 ||currentSplitViewCount == 16 ||currentSplitViewCount == 25 || currentSplitViewCount == 36 ) {
	        				if (isPortrait) {
	        					for (int i = 0; i < 75; i++) {
									// Only visible views with a valid split position are moved
									// back to their stored x and y.
									if ((objArrayView[i].is_Show) && ((objArrayView[i].now_pos >= 0) && (objArrayView[i].now_pos < currentSplitViewCount))) {
										objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h, objArrayView[i].x, objArrayView[i].y ));
		        					}
								}
		    				} else {//landscape
		    					Log.i("DeviceView", "width view back to correct position");
		    					for (int i = 0; i < 75; i++) {
									if (objArrayView[i].is_Show && (objArrayView[i].now_pos >= 0) && (objArrayView[i].now_pos < currentSplitViewCount)) {
										objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h, objArrayView[i].x, objArrayView[i].y ));
									}
								}
		    				}
	        			}
	        			
	        			// After a horizontal drag of more than 20 px, tap handling is skipped. A
	        			// smaller drag still counts as a tap on the touched view.
	        			if (new_x>20||new_x<-20) {
		        			break;
		        		}
	        		}
		        	if (enableTouch) {	
		        		if (isPTZBAR()) {
		        			point = new Point((int)x, (int)y);
		        			PTZ_MoveCtrl(point, false);
		        		} else {
			        		nowFocusChannel = buttonTag;
			        		if (is_recvAudio) {
			        			audioRecv_Btn_Function(true);
			        		}
		                    int cur_total_number_of_cameras;
		                    if (isMultipleDevice) {
		                    	// In multiple-device mode any of the 75 slots may be tapped.
		                    	// Otherwise taps past the camera count are ignored.
		                    	cur_total_number_of_cameras = 75;
		                    } else {
		                    	cur_total_number_of_cameras = m_number_of_cameras;
		                    }
		                    if ((buttonTag+1) > cur_total_number_of_cameras)
		        				break;
		        			if ((nowSelectCh != -1) && (nowSelectCh == buttonTag)) {//second tap on the selected channel
		       		    		// Decoding is paused while the layout switches and resumed once it
		       		    		// finishes.
		       		    		H264Decoder.H264Thread_StopUpdate();
		        				// lastViewNum doubles as the flag for a saved grid. Zero means
		        				// there is nothing to restore.
		        				if (lastViewFromTouch && (lastViewNum != 0)) {//back from a single channel to the saved grid
		        					lastViewFromTouch = false;
		        					Log.i("DeviceView", "lastViewFromTouch FALSE");
		        					currentSplitViewCount = lastViewNum;
		        					splitPageNumber = lastSplitPage;
		        					for (int i=0;i<75;i++) {
		        						if (lastViewIsShow[i]) {
		        							if (isPortrait)
		        								objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount,lastViewPos[i]);
		        							else
		        								objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount,lastViewPos[i]);
		  		        					objArrayView[i].is_Show = true;
		        							// The frame size ends as that of the last restored
		        							// view; all cells of a split share one size.
		        							m_frame_screen_width = objArrayView[i].w;
		        							m_frame_screen_height = objArrayView[i].h;
		        							MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);

		        						} else
		        							objArrayView[i].is_Show = false;
		        					}
		        					m_rtsp_res = getRTSPResolution(currentSplitViewCount);//RESTORE m_rtsp_res
		        					resetZoomParameter();
			        				// && binds tighter than ||, so this reads !isMultipleDevice &&
			        				// (m_is_SbT_MD || m_is_MD_to_1D).
			        				if (!isMultipleDevice && m_is_SbT_MD || !isMultipleDevice && m_is_MD_to_1D) {
			        					if (m_is_SbT_MD || m_is_MD_to_1D) {//from one ch back to multiple devices
				        					DeviceContent dev_content = getDeviceContent("Custom/Multiple");
				                            last_dev_type = dev_content.dev_type;
				                            lastDevice_name = dev_content.dev_name;
				                            lastServer_name = dev_content.server_name;
				                            isMultipleDevice=true;
				                            m_group_id = 0;
				                            m_dvr_url = "";
				                            m_qr_code = "";
				                            m_default_view = 4;
				                            // The multiple-device view always uses 64 cameras.
				                            m_number_of_cameras = 64;
				                            m_gpsTextView.setText("");
				                            devicePicker.setSelection(0,true);
				                            m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
				                            dvr_Btn_title = "Custom/Multiple";
				                            disableUIButton(m_number_of_cameras);
				                            m_is_rtsp = false;
				                            // When audio is being sent, device audio input is
				                            // turned off first and then set again from
				                            // is_sendAudio.
				                            if (is_sendAudio) {
			                        			SetALLMultipleDeviceAudioInput(false);
			                        		}
				                            SetALLMultipleDeviceAudioInput(is_sendAudio);
				                            setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
			        					}
			        					
			    						showSplitForMultipleDevice(splitPageNumber,currentSplitViewCount,-1);
			    						recordLastDeviceInfoByPos(lastFocusPos);
				                        changeMD_channels();
			        				}
			        				if (isMultipleDevice || !isMultipleDevice && !isIPCAM_Device(m_dev_type))
			        					changePageForRTSPLiveCHs();
			        				
				                    lastViewNum = 0;
				                    lastSplitPage = 0;
	                                checkCh();
		        				} else {//from the grid to a single channel
		        					Log.i("DeviceView", "lastViewFromTouch TRUE");
		        					lastViewFromTouch = true;
			                        lastViewNum = 0;
		        					// Snapshot of the visible views and positions for the return
		        					// tap. lastViewNum counts the visible views.
		        					for (int i=0;i<75;i++) {
		        						if (objArrayView[i].is_Show) {
		        							lastViewIsShow[i] = true;//save current state to restore the grid later
		        							lastViewPos[i] = objArrayView[i].now_pos;
		        							lastViewNum++;
		        						} else {
		        							lastViewIsShow[i] = false;
		        						}
		        					}
		        					resetZoomParameter();
				        			if (isMultipleDevice) {//from multiple 
				        				m_is_MD_to_1D = true;
				        				m_needResetEventPageforMDto1D = true;
				        				int dvr_index;
				                        dvr_index = getCurrentDeviceIndexFromPickerByName(allCountries,lastFocusDvrName,lastFocusServerName);
				                        DeviceContent dev_content;
				                        // A channel on an unconnected device listed as a CMS
				                        // server is reached through its server entry.
				                        if (MapCtrl.IsDeviceConnected(lastFocusDvrName)==0 && "DVR/CMS Server".equals(lastFocusDvrType)) {//if focused CH is server,then should use server info
				                        	dev_content = getDeviceContent(lastFocusServerName);//for switch to single CH
				                        } else {
				                        	dev_content = getDeviceContent(lastFocusDvrName);//for switch to single CH
				                        }
				                        last_dev_type = dev_content.dev_type;
				                        lastDevice_name = dev_content.dev_name;
				                        lastServer_name = dev_content.server_name;
			                            lastSplitPage = splitPageNumber;
				                        devicePicker.setSelection(dvr_index,true);
			                            if (isPlayBack) {
			                            	dev_content = getDeviceContent(lastFocusDvrName);
			                            	if ("DVR/CMS Server".equals(dev_content.dev_type))//if CMS,then set server/client queue to empty
				                                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
				                            MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
			                            }
				                        // The same server fallback is applied to the tapped slot's
				                        // device.
				                        if (MapCtrl.IsDeviceConnected(currentDevices[buttonTag].cms_server)==0 && "DVR/CMS Server".equals(currentDevices[buttonTag].dev_type)) {
				        				dvr_Btn_Function_for_MD_SbT(dvr_index,currentDevices[buttonTag].cms_server, currentDevices[buttonTag].ch);
				                        } else {
				        				dvr_Btn_Function_for_MD_SbT(dvr_index,currentDevices[buttonTag].dev_name, currentDevices[buttonTag].ch);
				                        }
				        			} else {
				        				closeALLRTSPLiveCH(dvr_Btn_title, 1L << buttonTag);//for just close_gridPage & show 1 CAM
		    				        	if(isPlayBack) {
			                            	DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
			                            	if ("DVR/CMS Server".equals(dev_content.dev_type))//if CMS,then set server/client queue to empty
				                                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
				                        	MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
		    				        	}
			                            showOnlyView(buttonTag);
				        				if ((m_is_rtsp && !isPlayBack)
					                    && ((!isIPCAM_Device(m_dev_type)))) {
					                        boolean is_hited_audio_port = false;
	     									boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1L << buttonTag, is_hited_audio_port, isPlayBack, m_rtsp_res, true);
	     	                                if (!rtspExist) {
	     	                                	SendRTSPLiveCH_URLCmd(m_device_data, 1L << buttonTag, m_rtsp_res, m_switchable, false, isPlayBack);//do this for showOnly Mode
	     	                                }
				        				}
				        			}			        			
		        				}
			        			
			        			if(is_recvAudio) {
					        		audioRecv_Btn_Function(true);
					        	}
			    				nowSelectTimeCount=0;
		        				H264Decoder.H264Thread_StartUpdate();
								break;
		        			}
		        			// The first tap outlines the tapped view. A second tap on the same
		        			// slot while nowSelectCh still holds it switches the layout.
		        			camFrame.img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[buttonTag].w, objArrayView[buttonTag].h, objArrayView[buttonTag].x, objArrayView[buttonTag].y));
							if (nowSelectCh==-1)
		        				camFrame.img.setVisibility(View.VISIBLE);
		        			// The outline timer is refilled to 4 ticks. A new 1 s callback is
		        			// posted only when none is counting.
		        			if (nowSelectTimeCount>0) {
		        				nowSelectTimeCount=4;
		        			} else {
		        				nowSelectTimeCount=4;
		        				handler.postDelayed(closeCamFrame_Delay, 1000); 
		        			}
		        			// In multiple-device mode the tapped slot's device is recorded as the
		        			// focused one.
		        			nowSelectCh=buttonTag;
		        			if (isMultipleDevice)
								recordLastDeviceInfoByPos(nowSelectCh);
		        		}
		        	}
		        } break;
		        default:
		        	break;
	        }
	    	} catch(Exception e) {
	    		
	    	}  
    	}
        // Touches are always consumed, so other listeners never receive them.
        return true;
	}

  private void resetZoomParameter()
  {
    MapCtrl.setChannelWidthHeight(this.m_frame_screen_width, this.m_frame_screen_height);
    MapCtrl.setChannelIsRecordForZoomMode(0);

    // UpdateChs runs only when leaving zoom mode, so it has to come before m_mode is reset.
    if (this.m_mode != 0)
      MapCtrl.UpdateChs(dvr_Btn_title);
    Matrix matrix = new Matrix();
    this.m_mode = 0;
    this.m_is_zooming = false;
    this.m_is_mlutiPoint_action = false;
    this.m_nowCH_has_video_update = false;

    // Only the first view is checked, on the assumption that all 75 views share one scale type.
    if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY)
    {
      for (int i = 0; i < 75; i++)
      {
        objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
        matrix.setScale(1.0F, 1.0F);
        objArrayView[i].img.setImageMatrix(matrix);
      }
    }
    this.default_W_ZOOM_SCALE = 1.0F;
    this.default_H_ZOOM_SCALE = 1.0F;
  }

  /**
   * Keeps a zoomed frame inside its view. Scale is raised to at least the default zoom scale, and
   * translation is held between a negative limit and 0. With default scale 1, width 400 and zoom
   * 2, diff_image_w is 0 and transX is held in [-400, 0].
   */
  private Matrix avoidImageOutOfLimitInZoomMode(ImageView img, Matrix matrix, float[] values)
  {
    int screen_width = img.getWidth();
    int screen_height = img.getHeight();
    matrix.getValues(values);

    // Indices 2, 5, 0 and 4 are the Matrix translate X, translate Y, scale X and scale Y slots.
    float transX = values[2];
    float transY = values[5];
    float x_zoom_factor = values[0];
    float y_zoom_factor = values[4];

    float diff_image_w = screen_width - screen_width / this.default_W_ZOOM_SCALE;
    float diff_image_h = screen_height - screen_height / this.default_H_ZOOM_SCALE;

    if (x_zoom_factor < 1.0F * this.default_W_ZOOM_SCALE)
      x_zoom_factor = 1.0F * this.default_W_ZOOM_SCALE;
    if (y_zoom_factor < 1.0F * this.default_H_ZOOM_SCALE) {
      y_zoom_factor = 1.0F * this.default_H_ZOOM_SCALE;
    }

    if (transX > 0.0F)
      transX = 0.0F;
    else if (transX < -((x_zoom_factor - 1.0F) * screen_width - diff_image_w * x_zoom_factor))
      transX = -((x_zoom_factor - 1.0F) * screen_width - diff_image_w * x_zoom_factor);
    if (transY > 0.0F)
      transY = 0.0F;
    else if (transY < -((y_zoom_factor - 1.0F) * screen_height - diff_image_h * y_zoom_factor)) {
      transY = -((y_zoom_factor - 1.0F) * screen_height - diff_image_h * y_zoom_factor);
    }
    values[2] = transX;
    values[5] = transY;
    values[0] = x_zoom_factor;
    values[4] = y_zoom_factor;
    matrix.setValues(values);
    return matrix;
  }

  public void show_icon_description_BtnFunction()
  {
  }

  private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig)
  {
    // 4 is View.INVISIBLE.
    this.chView.setVisibility(4);
    this.chViewLand.setVisibility(4);

    // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. The view is
    // rebuilt only when the orientation actually changes.
    if ((isPortrait) && (newConfig.orientation == 2))
      showLandscapeView(false);
    else if ((!isPortrait) && (newConfig.orientation == 1)) {
      showPortraitView(false);
    }
    return true;
  }

  private void showPortraitView(boolean isOnCreate)
  {
    // Portrait drops the frame touch listener, and landscape sets it again.
    this.frameLayout_t.setOnTouchListener(null);
    int pre_width = 0;
    int pre_height = 0;

    // The old frame size is kept before the loop below overwrites it, so the zoom offset can be
    // rescaled to the new size.
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1))
    {
      pre_width = this.m_frame_screen_width;
      pre_height = this.m_frame_screen_height;
    }

    if (this.m_googleMapObj != null) {
      this.m_googleMapObj.setCurrentSplitPortrait(1, 0);
      this.m_googleMapObj.refreshMap();
    }
    int gps_y = 0;
    // If several views are shown, the last one decides the frame size and the text bar position.
    for (int i = 0; i < 75; i++) {
      if (objArrayView[i].is_Show) {
        objArrayView[i].setCurrentSplitPortrait(this.currentSplitViewCount, objArrayView[i].now_pos);
        this.m_frame_screen_width = objArrayView[i].w;
        this.m_frame_screen_height = objArrayView[i].h;
        if (this.m_mode == 0)
          MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
        gps_y = objArrayView[i].y + objArrayView[i].h;
      }
    }

    // With the map open, the text bar goes below the map instead of below the video.
    if (this.m_open_google_map) {
      gps_y = this.m_googleMapObj.getY() + this.m_googleMapObj.getHeight();
    }

    setHiddenView(false);

    this.m_gps_textview_x = 0;
    this.m_gps_textview_y = gps_y;
    this.m_gps_textview_w = ActivityCommonAction.DM_WIDTH;
    this.m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height;
    this.m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.m_gps_textview_w, this.m_gps_textview_h, this.m_gps_textview_x, this.m_gps_textview_y));

    isPortrait = true;
    this.enableTouch = true;

    checkPTZPage();

    // Staying on a PTZ page keeps its view timer running.
    if ((!this.is_gotoCust_page) && (!this.is_setPreset_page) && (!this.is_goto_page))
      this.viewTimeCount = 0;
    this.nowSelectTimeCount = 0;

    closeCamFrame();
    checkPTZPage();

    MapCtrl.UpdateAllChs();

    this.m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);

    if (!isOnCreate) {
      changePageForRTSPLiveCHs();
    }
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1)) {
      // The scaled still image is made once per channel for this orientation and reused after
      // that.
      if (this.ImgCH_Portrait[this.mainChannel] == null) {
        this.ImgCH_Portrait[this.mainChannel] = Bitmap.createScaledBitmap(this.ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
      }

      if (!this.m_nowCH_has_video_update) {
        objArrayView[this.mainChannel].img.setImageBitmap(this.ImgCH_Portrait[this.mainChannel]);
      }
      float[] values = new float[9];
      Matrix matrix = objArrayView[this.mainChannel].img.getImageMatrix();
      matrix.getValues(values);
      // Moves the pan offset in proportion to the size change. For example, -200 at an old width
      // of 800 becomes -100 at 400.
      values[2] = values[2] * this.m_frame_screen_width / pre_width;
      values[5] = values[5] * this.m_frame_screen_height / pre_height;
      matrix.setValues(values);
      objArrayView[this.mainChannel].img.setImageMatrix(matrix);
    }

    if (this.is_recvAudio)
      audioRecv_Btn_Function(true);
  }

  private void showLandscapeView(boolean isOnCreate)
  {
    this.frameLayout_t.setOnTouchListener(this);
    int pre_width = 0;
    int pre_height = 0;
    int gps_x = 0;

    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1))
    {
      pre_width = this.m_frame_screen_width;
      pre_height = this.m_frame_screen_height;
    }
    if (this.m_googleMapObj != null) {
      this.m_googleMapObj.setCurrentSplitLandscape(1, 0);
      this.m_googleMapObj.refreshMap();
    }

    checkPTZPage();
    // On the preset and custom goto pages, hiding is delayed by one second instead of done now.
    if (((this.is_gotoCust_page) || (this.is_setPreset_page) || (this.is_clearPreset_page)) && (!isOnCreate))
    {
      this.TimerViewHandler.postDelayed(this.resetTimerView_Delay, 1000L);
    } else {
      setHiddenView(true); 
    }
    for (int i = 0; i < 75; i++) {
      if (objArrayView[i].is_Show) {
        objArrayView[i].setCurrentSplitLandscape(this.currentSplitViewCount, objArrayView[i].now_pos);
        this.m_frame_screen_width = objArrayView[i].w;
        this.m_frame_screen_height = objArrayView[i].h;
        if (this.m_mode == 0)
          MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
        // Takes the x of the first shown view whose x is not 0.
        if (gps_x == 0) {
          gps_x = objArrayView[i].x;
        }
      }
    }

    this.m_gps_textview_x = gps_x;

    // The landscape bar uses DM_WIDTH as its vertical limit and DM_HEIGHT as its width. With a
    // title height of 80 it is 50 high, at DM_WIDTH - 50.
    this.m_gps_textview_y = (ActivityCommonAction.DM_WIDTH - ActivityCommonAction.DeviceList_Title_Btn_height * 5 / 8);

    this.m_gps_textview_w = ActivityCommonAction.DM_HEIGHT;
    this.m_gps_textview_h = (ActivityCommonAction.DeviceList_Title_Btn_height * 5 / 8);
    this.m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.m_gps_textview_w, this.m_gps_textview_h, this.m_gps_textview_x, this.m_gps_textview_y));

    isPortrait = false;
    this.enableTouch = true;

    this.nowSelectTimeCount = 0;

    closeCamFrame();

    MapCtrl.UpdateAllChs();

    this.m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);

    if (!isOnCreate) {
      changePageForRTSPLiveCHs();
    }
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1)) {
      if (this.ImgCH_Landscape[this.mainChannel] == null) {
        this.ImgCH_Landscape[this.mainChannel] = Bitmap.createScaledBitmap(this.ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
      }

      if (!this.m_nowCH_has_video_update) {
        objArrayView[this.mainChannel].img.setImageBitmap(this.ImgCH_Landscape[this.mainChannel]);
      }
      float[] values = new float[9];
      Matrix matrix = objArrayView[this.mainChannel].img.getImageMatrix();
      matrix.getValues(values);
      values[2] = values[2] * this.m_frame_screen_width / pre_width;
      values[5] = values[5] * this.m_frame_screen_height / pre_height;
      matrix.setValues(values);
      objArrayView[this.mainChannel].img.setImageMatrix(matrix);
    }

    if (this.is_recvAudio)
      audioRecv_Btn_Function(true);
  }

  /**
   * Each set flag selects its bar mode in turn, so the last matching flag wins.
   */
  private void checkPTZPage()
  {
    if (this.is_goto_page) {
      selectBarMode(3);
    }
    if (this.is_gotoCust_page) {
      selectBarMode(6);
    }
    if (this.is_setPreset_page) {
      selectBarMode(7);
    }
    if (this.is_clearPreset_page)
      selectBarMode(8);
  }

  public void onLowMemory()
  {
    super.onLowMemory();

    Log.i("DeviceView", "===================");
    Log.i("DeviceView", "=== onLowMemory ===");
    Log.i("DeviceView", "===================");
  }

  private void closeAllSubView()
  {
    this.chView.setVisibility(4);
    this.chViewLand.setVisibility(4);
    this.chViewP2.setVisibility(4);
    this.chViewLandP2.setVisibility(4);
    this.chViewPageNum = 1;

    this.splitView.setVisibility(4);
    this.splitViewP2.setVisibility(4);
    this.splitViewPageNum = 1;

    // A device picked but not confirmed is dropped, and the last selected device is restored.
    this.nowSelectDevice = this.lastSelectDevice;
    if ((this.m_mirrorAlertDlg != null) && (this.m_mirrorAlertDlg.isShowing()))
      this.m_mirrorAlertDlg.dismiss();
  }

  /**
   * Re-posts itself every second until the frame can close. The count is decremented on every call
   * and compared before the decrement, so a count of 3 closes on the fourth call at the earliest.
   * The frame also stays up while the channel list for the current orientation is visible or the
   * device dialog is showing.
   */
  private void closeCamFrame()
  {
    if (this.nowSelectCh != -1) {
      System.out.println("closeCamFrame()  nowSelectTimeCount:" + this.nowSelectTimeCount);

      Boolean isContinue = Boolean.valueOf(false);
      if (isPortrait) {
        // m_selectDeviceAlertDlg must be non-null whenever a channel is selected.
        if ((this.nowSelectTimeCount-- <= 0) && (this.chView.getVisibility() == 4) && (!this.m_selectDeviceAlertDlg.isShowing()))
          isContinue = Boolean.valueOf(false);
        else
          isContinue = Boolean.valueOf(true);
      }
      else if ((this.nowSelectTimeCount-- <= 0) && (this.chViewLand.getVisibility() == 4) && (!this.m_selectDeviceAlertDlg.isShowing()))
        isContinue = Boolean.valueOf(false);
      else {
        isContinue = Boolean.valueOf(true);
      }

      if (!isContinue.booleanValue()) {
        this.camFrame.img.setVisibility(4);
        this.nowSelectCh = -1;
      } else {
        this.handler.postDelayed(this.closeCamFrame_Delay, 1000L);
      }
    } else {
      // With no channel selected, only the countdown is cleared and nothing is re-posted.
      this.nowSelectTimeCount = 0;
    }
  }

	// Finds the device screen's controls, sizes them and hides the panels that start closed.
	private void init_Controls()
	{
		// 創建物件，載入淡出動畫
		alpha = AnimationUtils.loadAnimation(DeviceView.this, R.anim.alpha_animation);

		// Every lookup in this method needs the content view to be set first. Otherwise
		// findViewById returns null and the next call on the result throws NullPointerException.
		// INVISIBLE, unlike GONE, still reserves the view's space in its parent.
		progress_layout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		progress_layout.setVisibility(View.INVISIBLE);

		circleProgress = (ProgressBar)findViewById(R.id.circleProgressBar);

		// Alpha 200 of 255 keeps the tint about 78% opaque. SRC_ATOP draws it only over pixels the
		// drawable already paints, so transparent areas of the background stay transparent. This
		// one filter object is shared by all the tinted backgrounds below.
		PorterDuffColorFilter deepgray = (PorterDuffColorFilter) new PorterDuffColorFilter(
				Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);

		back_Btn = (Button) findViewById(R.id.BTN_Back_Choice);
		// The layout params object is edited in place and requestLayout is not called, so the new
		// size takes effect at the next layout pass. Only the height is set for this button; its
		// width stays as the layout declares it.
		back_Btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
		// The cast assumes the button's background is a state-list drawable. Any other background
		// type throws ClassCastException here. A filter set on the state list tints every state,
		// pressed or not.
		StateListDrawable drwBackground_back_Btn = (StateListDrawable) back_Btn.getBackground();
		drwBackground_back_Btn.setColorFilter(deepgray);

		back_mainBar_Btn = (Button) findViewById(R.id.Back_mainBar);
		back_mainBar_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar_Btn = (StateListDrawable) back_mainBar_Btn.getBackground();
		drwBackground_back_mainBar_Btn.setColorFilter(deepgray);

		ptz_Goto_Ok_Btn = (Button) findViewById(R.id.PTZ_Goto_Ok_Btn);
		ptz_Goto_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_Goto_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_Goto_Ok_Btn = (StateListDrawable) ptz_Goto_Ok_Btn.getBackground();
		drwBackground_Goto_Ok_Btn.setColorFilter(deepgray);

		back_mainBar2_Btn = (Button) findViewById(R.id.Back_mainBar2);
		back_mainBar2_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar2_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar2_Btn = (StateListDrawable) back_mainBar2_Btn.getBackground();
		drwBackground_back_mainBar2_Btn.setColorFilter(deepgray);

		ptz_SetPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_SetPreset_Ok_Btn);
		ptz_SetPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_SetPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_SetPreset_Ok_Btn = (StateListDrawable) ptz_SetPreset_Ok_Btn.getBackground();
		drwBackground_SetPreset_Ok_Btn.setColorFilter(deepgray);


		back_mainBar3_Btn = (Button) findViewById(R.id.Back_mainBar3);
		back_mainBar3_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar3_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar3_Btn = (StateListDrawable) back_mainBar3_Btn.getBackground();
		drwBackground_back_mainBar3_Btn.setColorFilter(deepgray);

		ptz_ClearPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_ClearPreset_Ok_Btn);
		ptz_ClearPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_ClearPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_ClearPreset_Ok_Btn = (StateListDrawable) ptz_ClearPreset_Ok_Btn.getBackground();
		drwBackground_ClearPreset_Ok_Btn.setColorFilter(deepgray);

		devicePicker = (Spinner) findViewById(R.id.DEVICES_spinner);
		// The device spinner gets the same gray tint. Its background must also be a state-list
		// drawable for the cast to succeed.
		StateListDrawable drwBackground_mySpinner = (StateListDrawable) devicePicker.getBackground();
		drwBackground_mySpinner.setColorFilter(deepgray);


		chView_Btn = (ImageButton) findViewById(R.id.BTN_choice_CH);
		
		// icon_size is used for both width and height, so this and every other toolbar icon sized
		// below is square.
		chView_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		chView_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 

		chView = (LinearLayout)findViewById(R.id.chView);
		// The channel panels start hidden in both orientations and on both pages. Being INVISIBLE,
		// they still take part in layout.
		chView.setVisibility(View.INVISIBLE);

		chViewLand = (LinearLayout)findViewById(R.id.chViewLand);
		chViewLand.setVisibility(View.INVISIBLE);

		chViewP2  = (LinearLayout)findViewById(R.id.chViewP2);
		chViewP2.setVisibility(View.INVISIBLE);

		chViewLandP2 = (LinearLayout)findViewById(R.id.chViewLandP2);
		chViewLandP2.setVisibility(View.INVISIBLE);

		// The bound 64 matches the chButton and chButtonLand arrays. ch_Id and ch_Id_Land must
		// each hold at least 64 view ids, or the loop throws ArrayIndexOutOfBoundsException. The
		// width value is used for both sides, so every channel button comes out square.
		for(int i=0;i<64;i++){
			chButton[i] = (ImageButton) findViewById(ch_Id[i]);
			chButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 

			chButtonLand[i] = (ImageButton) findViewById(ch_Id_Land[i]);
			chButtonLand[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chButtonLand[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		// The bound 2 must match ch_switch_Id, ch_switch_Id_Land and both two-slot switch button
		// arrays.
		for(int i=0;i<2;i++){
			chswitchButton[i] = (ImageButton) findViewById(ch_switch_Id[i]);
			chswitchButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chswitchButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 

			chswitchLandButton[i] = (ImageButton) findViewById(ch_switch_Id_Land[i]);
			chswitchLandButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chswitchLandButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		split_Btn = (ImageButton)findViewById(R.id.split_Btn);
		split_Btn.getLayoutParams().width = 	ActivityCommonAction.icon_size;
		split_Btn.getLayoutParams().height = 	ActivityCommonAction.icon_size;

		splitView = (LinearLayout)findViewById(R.id.splitView);
		// The split panels and all four division layouts start hidden. The split buttons inside
		// them are still looked up and sized below.
		splitView.setVisibility(View.INVISIBLE);

		splitViewP2 = (LinearLayout)findViewById(R.id.splitViewP2);
		splitViewP2.setVisibility(View.INVISIBLE);

		splitView_division25_1 = (LinearLayout)findViewById(R.id.division_25_1);
		splitView_division25_1.setVisibility(View.INVISIBLE);

		splitView_division25_2 = (LinearLayout)findViewById(R.id.division_25_2);
		splitView_division25_2.setVisibility(View.INVISIBLE);

		splitView_division36_1 = (LinearLayout)findViewById(R.id.division_36_1);
		splitView_division36_1.setVisibility(View.INVISIBLE);

		splitView_division36_2 = (LinearLayout)findViewById(R.id.division_36_2);
		splitView_division36_2.setVisibility(View.INVISIBLE);


		for(int i=0;i<split_Id.length;i++){
			splitButton[i] = (ImageButton) findViewById(split_Id[i]);
			splitButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			splitButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		for(int i=0;i<split_IdP2.length;i++){
			splitButtonP2[i] = (ImageButton) findViewById(split_IdP2[i]);
			splitButtonP2[i].getLayoutParams().width =ActivityCommonAction.back_Btn_width_size; 
			splitButtonP2[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		desLabel = (TextView) findViewById(R.id.desLabel);
		labelTimer = (TextView) findViewById(R.id.labelTimer);
		
		//gps
		m_gpsTextView = (TextView) findViewById(R.id.GPSTextView);  
		Channel_View = (LinearLayout) findViewById(R.id.LinearLayoutChannelView);

		main_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutMenubar);
		main_ToolBar = (LinearLayout) findViewById(R.id.LinearLayoutToolbar);
		ptz_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar);
		// Only the three PTZ menu bars are hidden here. main_MenuBar, main_ToolBar and the three
		// PTZ control bars keep whatever visibility the layout declares.
		ptz_MenuBar.setVisibility(View.INVISIBLE);

		ptz_MenuBar2 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar2);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);

		ptz_MenuBar3 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar3);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);

		ptzCtrlBar_0 = (LinearLayout) findViewById(R.id.ptzCtrlBar_0);
		ptzCtrlBar_1 = (LinearLayout) findViewById(R.id.ptzCtrlBar_1);
		ptzCtrlBar_2 = (LinearLayout) findViewById(R.id.ptzCtrlBar_2);

		ptz_GotoView = (LinearLayout) findViewById(R.id.LinearLayoutPTZGotoView);
		ptz_SetPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZSetPresetView);
		ptz_ClearPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZClearPresetView);

		playbackToolBar =(LinearLayout) findViewById(R.id.playbackToolBar);
		bar = (LinearLayout) findViewById(R.id.bar);
		FrameLayout01 = (FrameLayout) findViewById(R.id.FrameLayout01);//GPS
		FrameLayout02 = (FrameLayout) findViewById(R.id.FrameLayout02);//GPS
		
		frameLayout_t = (FrameLayout) findViewById(R.id.FrameLayout);
		ptz_Goto_Text = (EditText) findViewById(R.id.PTZ_Goto_Text);
		ptz_SetPreset_Text = (EditText) findViewById(R.id.PTZ_SetPreset_Text);
		ptz_ClearPreset_Text = (EditText) findViewById(R.id.PTZ_ClearPreset_Text);

		audioSend_Btn = (ImageButton) findViewById(R.id.audioSend_Btn);//AUDIO
		audioSend_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		audioSend_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		audioRecv_Btn = (ImageButton) findViewById(R.id.audioRecv_Btn);
		audioRecv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		audioRecv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 

		screenPrint_Btn = (ImageButton) findViewById(R.id.screenPrint_Btn);
		screenPrint_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		screenPrint_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		SearchByTime_Btn = (ImageButton) findViewById(R.id.SearchByTime_Btn);
		SearchByTime_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		SearchByTime_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		SearchByEvent_Btn = (ImageButton) findViewById(R.id.SearchByEvent_Btn);
		SearchByEvent_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		SearchByEvent_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		alarmIO_Btn = (ImageButton) findViewById(R.id.alarmIO_Btn);
		alarmIO_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		alarmIO_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptz_Btn = (ImageButton) findViewById(R.id.rightarrow_Btn);		
		ptz_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		ptz_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		ptzCtrl_backToBar1_Btn = (ImageButton) findViewById(R.id.leftrow_Btn);
		ptzCtrl_backToBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Zoomin_Btn = (ImageButton) findViewById(R.id.zoomin_Btn);
		Zoomin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Zoomout_Btn = (ImageButton) findViewById(R.id.zoomout_Btn);
		Zoomout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_Goto_Btn = (ImageButton) findViewById(R.id.goto_Btn);
		ptzCtrl_Goto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_Goto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_AutoPan_Btn = (ImageButton) findViewById(R.id.pan_btn);
		ptzCtrl_AutoPan_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_AutoPan_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_SEQ_Btn = (ImageButton) findViewById(R.id.seq_btn);
		ptzCtrl_SEQ_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_SEQ_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_goToptzBar1_Btn = (ImageButton) findViewById(R.id.rightrow_Btn2);
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_backToptzBar0_Btn = (ImageButton) findViewById(R.id.leftrow_Btn2);
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		Focusout_Btn = (ImageButton) findViewById(R.id.focusout_Btn);
		Focusout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Focusin_Btn = (ImageButton) findViewById(R.id.focusin_Btn);
		Focusin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		IrisOut_Btn= (ImageButton) findViewById(R.id.irisout_Btn);
		IrisOut_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		IrisOut_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Irisin_Btn = (ImageButton) findViewById(R.id.irisin_Btn);
		Irisin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Irisin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_setPreset_Btn = (ImageButton) findViewById(R.id.setpreset_Btn);
		ptzCtrl_setPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_setPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_clearPreset_Btn = (ImageButton) findViewById(R.id.clearpreset_Btn);
		ptzCtrl_clearPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_clearPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;


		// ptz holds pairs of (view id, image resource)
		for(int i=0;i<7;i++){
			// Each of the seven buttons reads two consecutive entries. For i = 3, the view id is
			// ptz[6] and its image is ptz[7]. So ptz needs at least 14 entries, and ptz_BtnBtn has
			// exactly 7 slots. The bound, the array and the table must change together.
			ptz_BtnBtn[i] = (ImageButton) findViewById(ptz[i*2]);
			ptz_BtnBtn[i].setImageResource(ptz[i*2 + 1]);
			ptz_BtnBtn[i].getLayoutParams().width = ActivityCommonAction.icon_size;
			ptz_BtnBtn[i].getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		playback_gotoMain_Btn = (ImageButton) findViewById(R.id.playback_gotoMain_Btn);
		playback_gotoMain_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_gotoMain_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Rewind_Btn = (ImageButton) findViewById(R.id.playback_Rewind);
		playback_Rewind_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Rewind_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Forward_Btn = (ImageButton) findViewById(R.id.playback_Forward);
		playback_Forward_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Forward_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_ForwardToEnd_Btn = (ImageButton) findViewById(R.id.playback_ForwardToEnd);
		playback_ForwardToEnd_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_ForwardToEnd_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_PlayAndPause_Btn = (ImageButton) findViewById(R.id.playback_PlayAndPause);
		playback_PlayAndPause_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_PlayAndPause_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Stop_Btn = (ImageButton) findViewById(R.id.playback_Stop_Btn);
		playback_Stop_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Stop_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_GoBack_Btn = (ImageButton) findViewById(R.id.playback_GoBack_Btn);
		playback_GoBack_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_GoBack_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		// Each dialog is built only while its field is still null. Running init_Controls again
		// therefore keeps the dialogs already created, along with any state they hold.
		if(m_selectDeviceAlertDlg == null)
		{
			m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(true);
		}
		if(m_disconnectAlertDlg == null)
		{
			// Created empty; no title, message or buttons are set on it here.
			m_disconnectAlertDlg = new AlertDialog.Builder(this).create();
		}	
		if(m_audioBroadcastAlertDlg == null)
		{
			m_audioBroadcastAlertDlg = new AlertDialog.Builder(this).create();
		}
		if(m_serverDevChangeAlertDlg == null)
		{
			m_serverDevChangeAlertDlg = new AlertDialog.Builder(this).create();
		}
		m_webView = (WebView)findViewById(R.id.webview);		
		// The activity itself is the listener, so touches on the web view are handed to this
		// class's onTouch.
		m_webView.setOnTouchListener(this);
		// The view with this id must be declared as a CustomedSpinner in the layout, or the cast
		// throws ClassCastException.
		m_gps_name_spinner = (CustomedSpinner) findViewById(R.id.GPSName_spinner);
		
		leftArrow_To_Adv_Btn = (ImageButton) findViewById(R.id.leftarrow_to_adv_Btn);
		leftArrow_To_Adv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		leftArrow_To_Adv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		rightArrow_to_Adv_Btn = (ImageButton) findViewById(R.id.rightarrow_to_adv_Btn);
		rightArrow_to_Adv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		rightArrow_to_Adv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		// Adv feature area
		adv_ToolBar = (LinearLayout) findViewById(R.id.advBar_0);
		adv_leftArrow_Btn = (ImageButton) findViewById(R.id.adv_leftarrow_Btn);
		adv_leftArrow_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		adv_leftArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		mirror_Btn = (ImageButton) findViewById(R.id.mirror_Btn);
		mirror_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		mirror_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		searchVideo_Btn = (ImageButton) findViewById(R.id.searchVideo_Btn);
		searchVideo_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		searchVideo_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		adv_rightArrow_Btn = (ImageButton)findViewById(R.id.adv_rightarrow_Btn);
		adv_rightArrow_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		adv_rightArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
	}

	// Device names without the first entry; the given list comes back unchanged if there is no device list.
	private String[] getAllDeviceName(String[] dvr_list, boolean ifFromSQL) {
		DataBase bDataBase;
		int DeviceNum;
		String List[] = dvr_list;
			if (!ifFromSQL) {		
				allCountries_LOCK.lock();
				if (allCountries != null) {
					DeviceNum = allCountries.size();
					// With an empty device list the result is null, not the list that was passed
					// in.
					List = null;
					if ( DeviceNum > 0 ) {
						// Entry 0 is skipped, so a list of 4 devices yields 3 names, taken from
						// indices 1 to 3.
						List = new String[DeviceNum-1];
						for ( int i = 1; i < DeviceNum; i++ )
							List[i-1] = allCountries.get(i).dev_name;
					}
				}	
				allCountries_LOCK.unlock();
			} 
			else {
				bDataBase = new DataBase(this);
				DeviceNum = bDataBase.GetDevicesCount();
				dvrItem_LOCK.lock();	
				List = null;
				if ( DeviceNum > 0 ) {
					// Sized one less than the stored count, like the in-memory branch; zero stored
					// devices gives null.
					List = new String[DeviceNum-1];
					bDataBase.getDBDeviceNameList(List, false);
				}
				dvrItem_LOCK.unlock();	
			}
		return List;
	}

	private AlertDialog selectDVRDevice_alertDialog(boolean getAllList)
	{
		// The dialog's "which" indexes this trimmed array, so in the in-memory case it is one less
		// than the matching allCountries index.
		m_dvrItems = getAllDeviceName(m_dvrItems, getAllList);
		AlertDialog.Builder b = new AlertDialog.Builder(this); 
		b.setTitle(R.string.SELECT_DVR_DEVICE);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setItems(m_dvrItems, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
	                  m_nowSelectDVR_index = which;
	                  viewTimeCount = -50;
	                  ch_Btn_Function();
			} });
		b.setNegativeButton(getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
			}});
	return b.create();
	}
	/**
	 * Every button field and ptz_BtnBtn[6] must already be assigned before this runs, since each
	 * gets a listener here.
	 */
	private void Set_Funtion_BTN()
	{
	split_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View v) 
			{
	    	split_Btn_Function();
			}
	});
		
		chView_Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if ( !isPortrait )
				{
					viewTimeCount=4;
					// Posts only when the frame was hidden, so taps while it is shown do not queue
					// extra runs of resetTimerView_Delay.
					if ( !FrameLayout01.isShown() )
					{
						setHiddenView(false);	
						TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
					}
				}
				if ( isMultipleDevice )
				{
					// A channel value of -1 turns this button into a no-op in multi-device mode.
					if ( nowSelectCh != -1 )
					{
						LinearLayout ch_temp = isPortrait?chView:chViewLand;
						// The first branch leaves ch_temp as it is, so the second check holds only
						// when the view was already VISIBLE; with GONE neither branch runs.
						if ( ch_temp.getVisibility() == View.INVISIBLE) 
						{
							m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(false);
							m_selectDeviceAlertDlg.show();
						}
						
						if ( ch_temp.getVisibility() == View.VISIBLE)
						{
								ch_temp.setVisibility(View.INVISIBLE);
								m_nowSelectDVR_index = -1;
						}
					}
				}else
					ch_Btn_Function();
			}
		});
	back_mainBar_Btn.setOnClickListener(new OnClickListener()
		{
	    public void onClick(View v) {
	    	selectBarMode(1);
	    	is_gotoCust_page = false;
	    	is_goto_page = false;
		}});
	back_mainBar2_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) {
			selectBarMode(2);
			is_setPreset_page = false;
			}});
	back_mainBar3_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) {
			selectBarMode(2);
			is_clearPreset_page = false;
			}});
	back_Btn.setOnClickListener(new OnClickListener()
	{
		public void onClick(View v) {
		  // Ignores further presses while m_back_btn_press is set.
		  if ( !m_back_btn_press )
			back_Btn_Function();

		}});

	audioSend_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) 
			{
				audioSend_Btn_Function();
			}
		});
	
	
	audioRecv_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) 
		{
		audioRecv_Btn_Function(false);
		}
		});

	screenPrint_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) 
		    {
	    	screenPrint_Btn_Function();
		    }
		});
		    
	SearchByTime_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	SearchByTime_Btn_Function();
	    }});
	SearchByEvent_Btn.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v) 
			{
				SearchByEvent_Btn_Function();
		    }
	});
	alarmIO_Btn.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v) 
			{
				alarmIO_Btn_Function();
		    }
	});
	ptz_Btn.setOnClickListener(new OnClickListener() 
		{
		public void onClick(View v) 
		{
	    	resetZoomParameter();
    		// Playback always goes to bar 4; live view opens PTZ controls only in single-view mode
    		// with a shown PTZ slot.
    		if ( isPlayBack ) selectBarMode(4);
    		else
    		{
    			boolean have_ptz = false;
	    		if ( currentSplitViewCount == 1 )
	    		{
	    			if ( currentSplitViewCount == 1 )
	    	    	 for ( int i = 0; i < 75; i++ )
	    	    		 if ( objArrayView[i].is_Show && objArrayView[i].is_PTZ )
	    			    	{
	    	    			    have_ptz = true;
	    			    	    break;
	    			    	}
	    	    	if ( have_ptz ) ptz_Btn_Function();
	    		}
	    	    // Also reached when more than one view is split, falling back to bar 9.
	    	    if ( !have_ptz ) selectBarMode(9);
    		}
   		}
		});
	ptzCtrl_backToBar1_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_backToBar1_Btn_Function();
		    }
		});
	
	ptzCtrl_setPreset_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_SetPreset_Btn_Function();
			    }
			});
	ptzCtrl_clearPreset_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_ClearPreset_Btn_Function();
			    }
			});
	ptzCtrl_Goto_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_Goto_Btn_Function();
			    	is_goto_page = true;
			    }
			});
	ptzCtrl_goToptzBar1_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_goToptzBar1_Btn_Function();
		    }
		});
	ptzCtrl_backToptzBar0_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_backToptzBar0_Btn_Function();
		    }
		});
	
	
	ptz_Goto_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Only empty text is skipped; text that parseInt rejects, including numbers too large
	    	// for an int, throws here, and the field is left uncleared.
	    	if (!ptz_Goto_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_Goto_Text.getText().toString());
	    		ptz_Goto_Text.setText("");
	    		ptzCtrl_gotoSide(side);
	    	}
	    	// The bar goes back to mode 1 whether or not a number was entered.
	    	selectBarMode(1);
	    	is_gotoCust_page = false;
	    	if ( !isPortrait )  setHiddenView(true);
	    }});
	ptz_SetPreset_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Same parsing rule as the go-to field, returning to bar 2.
	    	if (!ptz_SetPreset_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_SetPreset_Text.getText().toString());
	    		ptz_SetPreset_Text.setText("");
	    		ptzCtrl_setPositionNumber(side);
	    	}
	    	selectBarMode(2);
	    	is_setPreset_page = false;
	    }});
	ptz_ClearPreset_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Same parsing rule as the go-to field, returning to bar 2.
	    	if (!ptz_ClearPreset_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_ClearPreset_Text.getText().toString());
	    		ptz_ClearPreset_Text.setText("");
	    		ptzCtrl_clearPositionNumber(side);
	    	}
	    	selectBarMode(2);
	    	is_clearPreset_page = false;
	    }});
	
	
	playback_gotoMain_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_gotoMain_Btn_Function();
	    }});
	playback_Rewind_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Rewind_Btn_Function();
	    }});
	playback_Forward_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Forward_Btn_Function();
	    }});
	playback_ForwardToEnd_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_ForwardToEnd_Btn_Function();
	    }});
	playback_PlayAndPause_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_PlayAndPause_Btn_Function();
	    }});
	playback_Stop_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Stop_Btn_Function();
	    }});
	playback_GoBack_Btn.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
	    	playback_Backward5s_Btn_Function();
	    }});
	
	ptz_BtnBtn[6].setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v){
	    	ptzCtrl_callGoto_Btn_Function();
	    	viewTimeCount=-100;
	    	is_gotoCust_page = true;
	    	is_goto_page = false;
	    }});
	
	
	leftArrow_To_Adv_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				selectBarMode(9);
			}
	});
	rightArrow_to_Adv_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				selectBarMode(9);
			}
	});
	adv_leftArrow_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
				// In playback both advanced arrows lead to bar 5.
				if (isPlayBack)
				{
					selectBarMode(5);
					return;
				}
				else if ( currentSplitViewCount == 1 )
				{
					boolean have_ptz = false;
					 for ( int i = 0; i < 75; i++ )
			    			if ( objArrayView[i].is_Show && objArrayView[i].is_PTZ )
					    	{
			    			    have_ptz = true;
					    	    break;
					    	}
					if ( have_ptz ) selectBarMode(2);
					else selectBarMode(0);
				}
				else 
					selectBarMode(0);
			}
	});
	mirror_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
		    	desLabel.setText( ActivityCommonAction.getResString(R.string.STR_MIRROR_ICON));
		    	desLabel_anim();
		    	// Any earlier mirror dialog is dismissed first, so two never stack.
		    	if ( m_mirrorAlertDlg != null ) 
		    	{
		    		if ( m_mirrorAlertDlg.isShowing() )
		    			m_mirrorAlertDlg.dismiss();
		    	}
		    	m_mirrorAlertDlg = null;
		    	m_mirrorAlertDlg = setupMirror_alertDialog();
		    	// Window features must be requested before the dialog is shown.
		    	m_mirrorAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	m_mirrorAlertDlg.show();
		    
			}
	});
	searchVideo_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
				// Emptied before the chooser opens, so its result starts from a fresh list.
				selectedLocalFilesList.clear();
		    	desLabel.setText( ActivityCommonAction.getResString(R.string.STR_SEARCH_VIDEO));
		    	desLabel_anim();
				m_return = true;
				ActivityCommonAction.m_deviceView = DeviceView.this;
				Intent intent = new Intent();
				intent.setClass(DeviceView.this, FileChooser.class);
			    // Request code 4 marks this result when it comes back to onActivityResult.
			    startActivityForResult(intent, 4);
			}
	});
	adv_rightArrow_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				if (isPlayBack)
				{
					selectBarMode(5);
					return;
				}
			else selectBarMode(0);	
			}
	} );
		}

// This part of the DeviceView class covers the device picker setup,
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

  @Override 
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  { 
    super.onActivityResult(requestCode, resultCode, data); 
    // A result code of 0 (Activity.RESULT_CANCELED) means the user backed out, so every search
    // flag is cleared and only the live view's decoder updates restart. Any other code is handled
    // by requestCode below.
    switch (resultCode) 
    {
      case 0: 
      {
        m_is_SbT_MD = false;
        m_is_SbE_MD = false;
        m_is_SbE = false;
        m_is_SbT = false;
        m_is_pb_normal_play = false;
        m_return = true;
        resetViewTimeCount();
        H264Decoder.H264Thread_StartUpdate();
        break;
      }
      default: 
      {
        switch (requestCode)
        {
          case 0: // search by event
          {
            resetGoogleMapSetting();
            // getExtras() is only read for non-cancel results, so the search screens must always
            // return an Intent with extras on success.
            Bundle bundle = data.getExtras();
            final int ch = bundle.getInt("ch");
            final int select = bundle.getInt("Select"); 
            m_is_SbE = true;
            m_is_pb_normal_play = true;
            m_return = true;
            // Multi-device mode keeps the current split layout here. Single mode switches to one
            // full view showing the chosen channel.
            SearchBy();
            if(isMultipleDevice)
            {
              m_is_SbE_MD = true;
            }
            else
            {
              m_is_SbE_MD = false;
              showSplit(0, 1);
              showCh(ch,0);
            }             
            checkCh();
            setPlayBack(true);
            if(isMultipleDevice == false)
            {
              startAnimating.sendMessage(startAnimating.obtainMessage());
              // An RTSP device must drop its live stream and reconnect in playback mode.
              // Connecting and waiting block, so they run off the UI thread.
              if(m_is_rtsp)
              {
                closeRtspLiveVideo(dvr_Btn_title);
                new Thread() {
                     public void run()
                     {
                       MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
                       MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                       WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, select, (long)-1);
                     }
                }.start();
                
              }
              else
              {
                new Thread() {
                     public void run()
                     {
                       MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) select);
                       MapCtrl.SetPlaybackCmd(dvr_Btn_title,
                                              PB_ENUM.PB_PLAY.get_value(),
                                              (short) 0, (short) 0);
                       
                       stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
                       m_is_pb_normal_play = true;
                       DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                       // For a device of type "DVR/CMS Server" the normal-play flag is set under
                       // its server_name as well as under its own name.
                       if("DVR/CMS Server".equals(dev_content.dev_type))
                       {
                         MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
                       }
                       MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
                     }
                }.start();
              }
            }
            else
            {
              DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
              int dev_index = -1;
              last_dev_type = dev_content.dev_type;
              lastDevice_name = dev_content.dev_name;
              lastServer_name = dev_content.server_name;
              if(dev_content.dev_type.equals("DVR/CMS Server"))
              {
                 // The picker list is rebuilt around the focused device's server first, so the
                 // index lookup below sees that server's child devices.
                 allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_content.server_name, "CMS Server");
                 dev_index = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
                 devicePicker(dev_content.dev_name, dev_content.dev_type, false);
              }
              else
              {
                DataBase db = new DataBase(this);
                dev_index = db.getDeviceIndexByName(lastFocusDvrName);
                db.close();                 
                devicePicker.setSelection(dev_index, true);
              }
              dvr_Btn_Function_for_MD_SbE(dev_index, lastFocusDvrName, ch, select);
  
              if ("DVR/CMS Server".equals(last_dev_type))
              {
                MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
              }
              
              MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
              
              if(m_is_rtsp)
              {
                closeRtspLiveVideo(lastDevice_name);
                new Thread() 
                {
                     public void run()
                     {
                       MapCtrl.SetRtspPlaybackFlag(lastDevice_name, true);
                       MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                       WAIT_Data(lastDevice_name, Rtsp_PB.SbE, select, (long)-1);
                     }
                }.start();
              }
            }
            break;
          }
          
          case 1: // search by time
          {   
            // m_open_google_map is checked before resetGoogleMapSetting runs, so the saved split
            // page and count are shown again when leaving the map.
            if(m_open_google_map)
            {
              showSplit( splitPageNumber, currentSplitViewCount);
            }
            resetGoogleMapSetting();
            stopUpdateView = true;            
            
            Bundle bundle = data.getExtras();
            m_return = true;

            // getIntArray returns null when the key is absent, and getInt returns 0. Date fields
            // are narrowed to short, and seconds are always searched from 0.
            m_time_search_info.m_ch_bits 	   = bundle.getIntArray("ch_bits");
            m_time_search_info.m_ch_bits32 	  = bundle.getIntArray("ch_bits32");
            m_time_search_info.m_year 	   = (short) bundle.getInt("year");
            m_time_search_info.m_month 	  = (short) bundle.getInt("month");
            m_time_search_info.m_day 	    = (short) bundle.getInt("day");
            m_time_search_info.m_hour 	   = (short) bundle.getInt("hour");
            m_time_search_info.m_minute 	 = (short) bundle.getInt("minute");
            m_time_search_info.m_second = 0;

            searchByTime(m_time_search_info, false);
            
            break;
          }

          case 2:
          {
            m_return = true;
            break;
          }    
          case 4: // local file playback
          {
        	  m_return = true;
        	  resetGoogleMapSetting();
              Bundle bundle = data.getExtras();        	                       
              ArrayList<String> fileList = bundle.getStringArrayList(KEY_SelectedFileStringList);
              // The list is emptied first, so a null or empty result leaves it empty and no local
              // playback starts.
              selectedLocalFilesList.clear();
              if(fileList != null && fileList.size() != 0)
              {
                 for(int i = 0; i < fileList.size(); i++)
                 {
                   selectedLocalFilesList.add (fileList.get(i));                                             
                 }
              }
              if(selectedLocalFilesList != null && selectedLocalFilesList.size() != 0)
              { 
            	// A local playback that is still running gets command 5 ("Playback") and pb_mode
            	// is reset to 0 before the new file search starts.
            	if(isLocalPB)
            	{
                  sendPlayBackcmd(5, "Playback");
                  isLocalPB = false;
                  pb_mode = 0;
              	}
                searchByLocalFile();
              }
            break;
          }  
          
        }//switch(requestCode)     
        // Every non-cancel result restarts decoder updates, including request codes not handled
        // above.
        H264Decoder.H264Thread_StartUpdate();
        break;     
      }//default   
    }//switch(resultCode)
  }
  
  /**
   * Event playback for the device named by dvr_Btn_title. The RTSP path runs on a new thread and
   * waits for control before waiting for data. The non-RTSP path runs on the calling thread.
   */
  private void playSearchByEventForMultipleDevice(final int ch, final int seletIndex)
  {
    SearchBy();
    showSplit(0, 1);
    showCh(ch, 0);
     
    setPlayBack(true);
    checkCh();
    DataBase db = new DataBase(DeviceView.this);
    int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
    final DeviceData deviceData = db.getDeviceData(dvr_index);
    db.close();				


    
     if(deviceData.m_rtsp)
     {
       new Thread(){
         public void run()
         {
           startAnimating.sendMessage(startAnimating.obtainMessage());
           MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
           MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
           WAIT_Ctrl(deviceData);
           WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, seletIndex, (long)-1);
         }
        }.start(); 
     }
     else
     {
        MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) seletIndex);
        MapCtrl.SetPlaybackCmd(dvr_Btn_title,
                               Message_H.PB_ENUM.PB_PLAY.get_value(),
                               (short) 0, (short) 0); 	  
     }
  }

  /**
   * Loads all 75 channel images. It allocates the array only when it is missing, so later calls
   * reload into the same array.
   */
  private void getImgChBitmap()
  {
    if (ImgCH_Bitmap == null)
    {
      ImgCH_Bitmap = new Bitmap[75];
    }  
    
    if(ImgCH_Bitmap != null)
    {
      for (int i = 0; i < 75; i++)
      {
        ImgCH_Bitmap[i] = readBitMap(this, Image_CH[i]);
      }
    }
    
       
  }
  
  /**
   * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, with no alpha. The purgeable and
   * input-shareable options are ignored on newer Android versions.
   */
  public static Bitmap readBitMap(Context context, int resId)
  {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inPreferredConfig = Bitmap.Config.RGB_565;
      opt.inPurgeable = true;
      opt.inInputShareable = true;
      return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
  }

  /**
   * Runs under ImageCH_LOCK. It recycles every bitmap that is not yet recycled and nulls all three
   * arrays, so a later getImgChBitmap must reload them.
   */
  private void recycleImgChBitmap()
  {
    ImageCH_LOCK.lock();
    if (ImgCH_Bitmap != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Bitmap[i] != null)
        {
          if (!ImgCH_Bitmap[i].isRecycled())
          {
            ImgCH_Bitmap[i].recycle();
          }
        }
        ImgCH_Bitmap[i] = null;
        // Views are detached from the recycled bitmaps, since drawing a recycled bitmap throws.
        // This expects all 75 objArrayView entries to be non-null.
        objArrayView[i].img.setImageDrawable(null);
      }
      ImgCH_Bitmap = null;
    }
    
    if (ImgCH_Portrait != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Portrait[i] != null)
        {
          if (!ImgCH_Portrait[i].isRecycled())
          {
            ImgCH_Portrait[i].recycle();
          }
        }
        ImgCH_Portrait[i] = null;
      }
      ImgCH_Portrait = null;
    }
    
    if (ImgCH_Landscape != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Landscape[i] != null)
        {
          if (!ImgCH_Landscape[i].isRecycled())
          {
            ImgCH_Landscape[i].recycle();
          }
        }
        ImgCH_Landscape[i] = null;
      }
      ImgCH_Landscape = null;
    }
    ImageCH_LOCK.unlock();
  }
  
  /**
   * One timer tick, only in landscape. The comparison uses the value before the decrement. For
   * example, a count of 4 reposts at 3, 2, 1 and 0, and the tick that sees 0 hides the bars
   * without reposting, so ticking stops there.
   */
  private void setTimerViewCount()
  {
    if(!isPortrait)
    {
      if(viewTimeCount-- <= 0 && viewTimeCount > -50)
      {
        setHiddenView(true);
      }
      else if(viewTimeCount<=-50)
      {
        TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
      }
      else
      {
        TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
      }
    }
  }
  
  /**
   * Shows the bars and sets the count to 4, which gives five 1 s ticks before they hide. The tick
   * is posted only when the count is 0 or less, because a positive count means a tick is already
   * pending and a second one would double the rate.
   */
  private void resetViewTimeCount()
  {
     if(!isPortrait)
     {
       setHiddenView(false);
       if(viewTimeCount <=0)
       {
          viewTimeCount=4;
          TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
       }
       else
       {
         viewTimeCount=4;
       }
     }
  }
  
  void setHiddenView(boolean hide)
  {
    // Sub views are closed whether the bars are being hidden or shown.
    closeAllSubView();
    if(hide)
    {
      bar.setVisibility(View.INVISIBLE);
      FrameLayout01.setVisibility(View.INVISIBLE);
      FrameLayout02.setVisibility(View.INVISIBLE);
    }
    else
    {
      bar.setVisibility(View.VISIBLE);
      FrameLayout01.setVisibility(View.VISIBLE);
      FrameLayout02.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Finds the picker index of a device: first by device name, then as a server name,
   * then by the given server name; returns -1 when nothing matches.
   */
  private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> pickerNameList, String dev_name, String server_name)
  {
    // Passes run in priority order, and the first match wins. The lock is released on every return
    // path.
    allCountries_LOCK.lock();
    if(pickerNameList != null)
    {
      int size = pickerNameList.size();
      for(int i=0; i<size; i++)
      {
        
        if(pickerNameList.get(i).dev_name.equals(dev_name))
        {
          allCountries_LOCK.unlock();
          return i;
        }
      }
      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).server_name.equals(dev_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }

      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).server_name.equals(server_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }

      // Last pass: the given server name is matched against device names.
      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).dev_name.equals(server_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }
    }
    allCountries_LOCK.unlock();
    return -1;
  }
  
  /**
   * The caller's list is cleared and a new list is returned, so the caller must store the result.
   * Only servers used by one of the 75 current devices, typed "CMS Server" and for which
   * IsDeviceConnected returns 3, are expanded into their child devices.
   */
  private ArrayList<DeviceContent> UpdatePickerListNameforMultipleDevice(ArrayList<DeviceContent> allCountries)
  {
    if (allCountries != null)
    {
      allCountries.clear();
    }
    allCountries = new ArrayList<DeviceContent>();
    ArrayList<VtServerDevTag> childList = null;
    ArrayList<String> serverList = new ArrayList<String>();
  
    for(int i =0;i<75;i++)
    {
      // Empty cms_server values are skipped, and each server is added once.
      if(!currentDevices[i].cms_server.equals("") && !serverList.contains(currentDevices[i].cms_server))
      {
        serverList.add(currentDevices[i].cms_server);
      }
    }
    DataBase dataBase = new DataBase(DeviceView.this);
    int dev_count = dataBase.GetDevicesCount();

    String[] devNameList  = new String[dev_count];
    String[] devTypeList  = new String[dev_count];
    String[] rtspList = new String[dev_count];

    // columns: 2 = device name, 1 = device type, 14 = RTSP flag
    dataBase.getDBColumnValueList(devNameList, true, 2);
    dataBase.getDBColumnValueList(devTypeList, true, 1);
    dataBase.getDBColumnValueList(rtspList, true, 14);

    for(int i=0; i<dev_count; i++)
    {
      String dev_name = devNameList[i];
      String dev_type = devTypeList[i];
      boolean dev_rtsp = false;
      // Only an exact "Y" marks a device as RTSP.
      if(rtspList[i].equals("Y")) dev_rtsp = true;
      else                        dev_rtsp = false;
      
      if((serverList.contains(dev_name) && "CMS Server".equals(dev_type)) && (((MapCtrl.IsDeviceConnected(dev_name)) == 3)))
      {
        childList = MapCtrl.getServerChildList(dev_name);
        if(childList != null)
        { 
          for(int j=0;j<childList.size();j++)
          {
            VtServerDevTag tmp_childDevTag = childList.get(j);
            String child_name = new String(tmp_childDevTag.dev_name);
            DeviceContent pickerContent = getChilDeviceContent(tmp_childDevTag, dev_name);
            allCountries.add(pickerContent);

            deviceContent_LOCK.lock();
            // devTable_tmp keeps the first entry for each name, and a later duplicate is still
            // added to the picker list.
            if(!devTable_tmp.containsKey(child_name))
            {
              devTable_tmp.put(child_name, pickerContent);
            }
            deviceContent_LOCK.unlock();            
          }//for(int j=0;j<childList.size();j++)
        }
        else
        {
          DeviceContent pickerContent = new DeviceContent();
          pickerContent.dev_name = dev_name;
          pickerContent.dev_type = dev_type;
          pickerContent.child_Data = null;
          // server_name is the device's own name for a CMS server and empty otherwise.
          // getCurrentDeviceIndexFromPickerByName relies on this when it searches by server.
          if("CMS Server".equals(dev_type)){
          pickerContent.server_name = dev_name;
          }
          else
          {
            pickerContent.server_name = "";
          }
          pickerContent.is_rtsp = dev_rtsp;
          allCountries.add(pickerContent);
          
          deviceContent_LOCK.lock();
          if(!devTable_tmp.containsKey(dev_name))
          {
            devTable_tmp.put(dev_name, pickerContent);
          }
          deviceContent_LOCK.unlock();          
        }
      }
      else
      {
        DeviceContent pickerContent = new DeviceContent();
        pickerContent.dev_name = dev_name;
        pickerContent.dev_type = dev_type;
        pickerContent.child_Data = null;
        if("CMS Server".equals(dev_type)){
          pickerContent.server_name = dev_name;
        }
        else
        {
          pickerContent.server_name = "";
        }
        pickerContent.is_rtsp = dev_rtsp;
        allCountries.add(pickerContent);
            
        deviceContent_LOCK.lock();
        if(!devTable_tmp.containsKey(dev_name))
        {
          devTable_tmp.put(dev_name, pickerContent);
        }
        deviceContent_LOCK.unlock();        
      }
    }//for(int i=0; i<dev_count; i++)

    m_dvrItems = getAllDeviceName(m_dvrItems, false);    
    dataBase.close();
    return allCountries;
  }

  /**
   * Expands only the device named dev_name into children, and only when it is connected (status 3)
   * and both its stored type and dev_type are "CMS Server". All other devices become single
   * entries.
   */
  private synchronized ArrayList<DeviceContent> UpdatePickerListNameforSingleDevice(ArrayList<DeviceContent> allCountries, String dev_name, String dev_type)
  {
    if (allCountries != null)
    {
      allCountries.clear();
    }
    allCountries = new ArrayList<DeviceContent>();
    ArrayList<VtServerDevTag> childList = null;

    DataBase dataBase = new DataBase(DeviceView.this);
    int dev_count = dataBase.GetDevicesCount();

    String[] devNameList  = new String[dev_count];
    String[] devTypeList  = new String[dev_count];
    String[] rtspList = new String[dev_count];
    // columns: 2 = device name, 1 = device type, 14 = RTSP flag
    dataBase.getDBColumnValueList(devNameList, true, 2);
    dataBase.getDBColumnValueList(devTypeList, true, 1);
    dataBase.getDBColumnValueList(rtspList, true, 14);

    for(int i=0; i<dev_count; i++)
    {
      String this_dev_name = devNameList[i];
      String this_dev_type = devTypeList[i];
      boolean this_dev_rtsp = false;
      if(rtspList[i].equals("Y")) this_dev_rtsp = true;
      else                        this_dev_rtsp = false;
      
      if(this_dev_name.equals(dev_name) && ((MapCtrl.IsDeviceConnected(dev_name)) == 3))
      {
        childList = MapCtrl.getServerChildList(dev_name);
        if(childList != null && this_dev_type.equals("CMS Server") && dev_type.equals("CMS Server"))
        {
          for(int j=0;j<childList.size();j++)
          {
            VtServerDevTag tmp_childDevTag = childList.get(j);
            String child_name = new String(tmp_childDevTag.dev_name);
            DeviceContent pickerContent = getChilDeviceContent(tmp_childDevTag, this_dev_name);
            allCountries.add(pickerContent);  
            deviceContent_LOCK.lock();
            if(!devTable_tmp.containsKey(child_name))
            {
              devTable_tmp.put(child_name, pickerContent);
            }
            deviceContent_LOCK.unlock(); 
          }
        }
        else
        {
          DeviceContent pickerContent = new DeviceContent();
          pickerContent.dev_name = this_dev_name;
          pickerContent.dev_type = this_dev_type;
          pickerContent.child_Data = null;
          if("CMS Server".equals(this_dev_type)){
          pickerContent.server_name = this_dev_name;
          }
          else
          {
            pickerContent.server_name = "";
          }
          pickerContent.is_rtsp = this_dev_rtsp;
          allCountries.add(pickerContent);
              
          if(!devTable_tmp.containsKey(this_dev_name))
          {
            devTable_tmp.put(this_dev_name, pickerContent);
          }
        }
      }
      else
      {
        DeviceContent pickerContent = new DeviceContent();
        pickerContent.dev_name = this_dev_name;
        pickerContent.dev_type = this_dev_type;
        pickerContent.child_Data = null;
        if("CMS Server".equals(this_dev_type)){
        pickerContent.server_name = this_dev_name;
        }
        else
        {
          pickerContent.server_name = "";
        }
        pickerContent.is_rtsp = this_dev_rtsp;
        allCountries.add(pickerContent);
            

        if(!devTable_tmp.containsKey(this_dev_name))
        {
          devTable_tmp.put(this_dev_name, pickerContent);
        }
      }
    }//for(int i=0; i<dev_count; i++)

    dataBase.close();
    
    // m_dvrItems is refreshed only in multi-device mode.
    if(isMultipleDevice == true)
    {
      m_dvrItems = getAllDeviceName(m_dvrItems, false);
    }
    return allCountries;
  }

  /**
   * Deletes every channel's object, clears its PTZ and playback flags, and then refreshes all
   * channels once after the loop.
   */
  void  resetObjViewParameter()
  {
    for (int i = 0; i < 75; i++)
    {
      if (objArrayView[i].obj_ptr != null)
      {
        MapCtrl.DeleteObj(objArrayView[i].obj_ptr,false);
      }
      objArrayView[i].obj_ptr = null;
      objArrayView[i].is_PTZ  = false;
      objArrayView[i].is_Playback = false;
    }
    MapCtrl.UpdateAllChs();
  }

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

    /**
     * Only "DVR" devices are affected. An RTSP-capable DVR opened over RTSP in live view disables
     * audio send, and audio send is switched off if it was on in single-device mode.
     */
    private void setMainBarBtnStateForRTSPDVR(String dev_name, String dev_type, boolean is_rtsp)
    {
        if(dev_type.equals("DVR"))
        {
            boolean enable;
            int alpha;
            boolean is_dvr_rtsp = false;
            boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
            if(support_rtsp && is_rtsp)
                is_dvr_rtsp = true;

            if(is_dvr_rtsp && !isPlayBack)
            {
                enable = false;
                alpha = 70;

                if(!isMultipleDevice && is_sendAudio)
                {
                    audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
                    is_sendAudio=false;
                }

            }
            else
            {
                enable = true;
                alpha = 255;
            }

            audioSend_Btn.setEnabled(enable);
            audioSend_Btn.setAlpha(alpha);

            // In multi-device mode, split button 3 stays enabled on both pages whatever the
            // focused device. In single-device mode it follows the audio-send state.
            if(isMultipleDevice) {
                splitButton[3].setEnabled(true);
                splitButton[3].setAlpha(255);
            }
            else {
                splitButton[3].setEnabled(enable);
                splitButton[3].setAlpha(alpha);
            }
            if(isMultipleDevice) {
                splitButtonP2[3].setEnabled(true);
                splitButtonP2[3].setAlpha(255);
            }
            else {
                splitButtonP2[3].setEnabled(enable);
                splitButtonP2[3].setAlpha(alpha);
            }
        }
    }

    /**
     * IP cameras get audio send, both search buttons and alarm IO dimmed to alpha 70 and disabled,
     * and the timer label is cleared. Every other type restores alpha 255.
     */
    private void setMainBarBtnState(String dev_type)
    {
        boolean enable;
        int alpha;

        if(isIPCAM_Device(dev_type))
        {
            enable = false;
            alpha = 70;
            labelTimer.setText("");

            if(!isMultipleDevice && is_sendAudio)
            {
                audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
                is_sendAudio=false;
            }
        }
        else
        {
            enable = true;
            alpha = 255;
        }

        audioSend_Btn.setEnabled(enable);
        audioSend_Btn.setAlpha(alpha);

        SearchByEvent_Btn.setEnabled(enable);
        SearchByEvent_Btn.setAlpha(alpha);

        SearchByTime_Btn.setEnabled(enable);
        SearchByTime_Btn.setAlpha(alpha);

        alarmIO_Btn.setEnabled(enable);
        alarmIO_Btn.setAlpha(alpha);
    }

    /**
     * A null type counts as not an IP camera.
     */
    private boolean isIPCAM_Device(String dev_type)
    {
        if(dev_type==null)
            return false;

        if(dev_type.equals("IPCAM"))
            return true;

        return false;
    }



    /**
     * "DVR/CMS Server" entries are built from their server name, and everything else is read from
     * the database by name. Live audio is switched only when the device supports RTSP or is an IP
     * camera.
     */
    private void openRtspLiveAudioForIPCAM(String dev_name,int channel,boolean play_audio)
    {
        DeviceData thisDevice;
        boolean isIPCAM;

        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
        DeviceContent dev_content = getDeviceContent( dev_name );

        if( dev_content.dev_type.equals( "DVR/CMS Server" ) )
        {
            thisDevice =  CreateChildDeviceData( dev_content.server_name, dev_content );
        }
        else
        {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }
        isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
        if(isSupportRtsp || isIPCAM)
        {
            RTSPConnectList.setRTSPLiveAudioForIPCAM(dev_name,channel,play_audio);
        }

    }
    private void closeRtspLiveAudioForIPCAM()
    {
        RTSPConnectList.setRTSPLiveAudioForIPCAM();
    }

    private void closeALLRTSPLiveAudioCH()
    {
        RTSPConnectList.closeALLRTSPLiveAudioCH();

    }



    private long getSearchByTimeChs(String dev_name)
    {
        long ch_bits = 0;
        // Only the tiles on the current split page are scanned. With 4 tiles per page on page 2,
        // slots 8..11 are checked.
        int start = currentSplitViewCount * splitPageNumber;
        int end = start + currentSplitViewCount;

        for(int i=start ; i<end ; i++)
        {
            // Multi-device mode sets the bit for the channel of each tile showing dev_name, so
            // repeated channels collapse into one bit. Single-device mode sets the bit at the slot
            // index itself.
            if(isMultipleDevice)
            {
                if(currentDevices[i].dev_name.equals(dev_name))
                {
                    if((ch_bits & (1L<<currentDevices[i].ch))==0)
                        ch_bits |= (1L<<currentDevices[i].ch);
                }
            }
            else
            {
                if((ch_bits & (1L<<i))==0)
                    ch_bits |= (1L<<i);
            }
        }
        return ch_bits;
    }


    public int getCurrentSplitViewCount()
    {
        return currentSplitViewCount;
    }
    /**
     * Returns null for a null name or a name not in devTable_tmp. The lock serialises lookups on
     * the table.
     */
    private DeviceContent getDeviceContent(String dev_name)
    {
        if(dev_name == null)
            return null;

        DeviceContent content;
        deviceContent_LOCK.lock();
        content = devTable_tmp.get(dev_name);
        deviceContent_LOCK.unlock();

        return content;
    }


    private float getLandscapeRatio()
    {
        // Height over width is capped at 1.6. For example, 1920/1080 ≈ 1.78 becomes 1.6, and
        // 1280/800 = 1.6 falls into the else branch and is also 1.6.
        float ScreenRatio = (float) ActivityCommonAction.DM_HEIGHT / (float) ActivityCommonAction.DM_WIDTH;
        float landscape_ratio;
        if (ScreenRatio < 1.6)
            landscape_ratio = ScreenRatio;
        else
            landscape_ratio = 1.6f;
        return landscape_ratio;
    }


    /**
     * m_return skips the back action once and is cleared on every call. back_Btn_Function runs
     * only when neither m_return nor m_back_btn_press is set.
     */
    public void gotoDeviceList()
    {
        if(m_return==false)
        {
            if (m_back_btn_press==false)
            {
                back_Btn_Function();
            }
        }

        m_return=false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // A showing push-alarm dialog is cancelled when the screen stops. Its notification is
        // cleared only while the alarm queue is in the CHECKING state.
        AlertDialog alertDialog = ActivityCommonAction.getPushAlarmDialog();
        if (alertDialog!=null)
        {

            if(alertDialog.isShowing())
            {
                alertDialog.cancel();
                if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING)
                {
                    NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationService.cancelAlarmNotify(notifyMgr);
                }
            }
        }
        // Stopping the activity returns to the device list unless m_return was set.
        gotoDeviceList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Returns null for a negative index, a missing list or an index past the end. The lock is held
     * on every return path.
     */
    private String getDvrItem(int index)
    {
        String dvr_name;

        dvrItem_LOCK.lock();
        if(index < 0 || m_dvrItems==null)
        {
            dvrItem_LOCK.unlock();
            return null;
        }

        if((m_dvrItems.length<=index)||(index<0))
            dvr_name = null;
        else
            dvr_name = m_dvrItems[index];
        dvrItem_LOCK.unlock();
        return dvr_name;
    }

    /**
     * Fills the map's name picker with unique device names. In local playback, "Playback" comes
     * first. Multi-device mode reads all 75 tiles, so every currentDevices entry must be non-null.
     */
    private void setupGPSNameSpinner()
    {
        if (m_gps_name_adapter != null){
            m_gps_name_adapter = null;
        }

        if((isMultipleDevice && currentDevices != null) || !isMultipleDevice || isLocalPB)
        {
            ArrayList<String> gpsNameList = new ArrayList<String>();
            if(isMultipleDevice)
            {
                if(isLocalPB)
                {
                    gpsNameList.add("Playback");
                }
                for(int i=0;i<75;i++)
                {
                    if(!gpsNameList.contains(currentDevices[i].dev_name))
                    {
                        gpsNameList.add(currentDevices[i].dev_name);
                    }
                }
            }
            else
            {
                if(isLocalPB)
                    gpsNameList.add("Playback");
                else
                    gpsNameList.add(dvr_Btn_title);
            }

            String[] nameArray = new String[gpsNameList.size()];
            gpsNameList.toArray(nameArray);

            m_gps_name_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nameArray);
            m_gps_name_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            m_gps_name_spinner.setAdapter(m_gps_name_adapter);
            m_gps_name_spinner.setOnItemSelectedListener(
                                                            new AdapterView.OnItemSelectedListener() {

                                                                @Override
                                                                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                                                           int arg2, long arg3) {

                                                                    // Picking a name centres the map on that device's
                                                                    // GPS data at zoom level 16.
                                                                    currentSelectGPS =  m_gps_name_spinner.getSelectedItem().toString();


                                                                    m_googleMapObj.GPSComboBoxSelect(currentSelectGPS);
                                                                    m_googleMapObj.setZoom(16);
                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                                }
                                                            });

            if(isLocalPB)
            {
                currentSelectGPS = "Playback";
                int index = gpsNameList.indexOf(currentSelectGPS);
                if (index!=-1&&index < gpsNameList.size())
                    m_gps_name_spinner.setSelection(index);
            }
            else if(isMultipleDevice)
            {
                int index = gpsNameList.indexOf(lastFocusDvrName);
                if (index!=-1&&index < gpsNameList.size())
                    m_gps_name_spinner.setSelection(index);
            }
            else
            {
                // In single-device mode the list has one entry, so only the current name is
                // recorded.
                currentSelectGPS = dvr_Btn_title;
            }

        }
    }
    /**
     * When the map is open, its web view is hidden, unloaded and set up again, and the next GPS
     * data is treated as the first. The wait counter is always reset.
     */
    void resetGoogleMapSetting()
    {
        if(m_open_google_map)
        {
            m_open_google_map=false;
            m_first_gps_data = true;

            m_googleMapObj.showWebView(false);
            m_googleMapObj.unloadWebView();
            m_googleMapObj.setupWebView();
        }

        wait_map_init_count = 0;
    }


    private void setMirrorView(String mirror_string)
    {
        if(mirror_string==null)
            mirror_string = "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0";

        Log.e("DeviceView", "setMirrorView mirror_string=" + mirror_string);

        // The mirror string holds 64 slash-separated fields (eight groups of eight zeros by
        // default), but there are 75 tiles. Tiles past the last field stay unmirrored.
        String mirror_array[] = mirror_string.split("/");
        for(int i=0;i<75;i++)
        {
            int tmp_mirror = 0;
            int sx=1, sy=1;

            if(isMultipleDevice)
            {

                // In multi-device mode, mirror_string is ignored. Each tile reads its own device's
                // 64-channel string at the tile's channel.
                if(currentDevices==null||currentDevices[i].dev_data==null)
                {}
                else
                {
                    int ch = currentDevices[i].ch;

                    String []mirror_ch = currentDevices[i].dev_data.m_mirror_64ch_string.split("/");
                    if(ch>=mirror_ch.length)
                    {}
                    else
                    {
                        try {
                            tmp_mirror = Integer.parseInt(mirror_ch[ch]);
                        } catch (NumberFormatException e1) {
                        }
                    }
                }
            }
            else
            {
                if(i >= mirror_array.length)
                {

                }
                else
                {
                    try
                    {
                        tmp_mirror = Integer.parseInt(mirror_array[i]);
                    }
                    catch(NumberFormatException e1){}
                }
            }

            // Mirror codes are 1 for a horizontal flip (scaleX -1), 2 for a vertical flip (scaleY
            // -1) and 3 for both. Any other value, including text that fails to parse, leaves the
            // tile at scale 1,1.
            switch(tmp_mirror)
            {
                case 1:
                    sx=-1;
                    break;
                case 2:
                    sy=-1;
                    break;
                case 3:
                    sx=-1;
                    sy=-1;
                    break;
            }

            objArrayView[i].img.setScaleX(sx);
            objArrayView[i].img.setScaleY(sy);
        }

    }


    /**
     * Returns the stored mirror code for the focused tile. It returns 0 when the channel is 64 or
     * more, when the device has no table entry, or when the stored string does not have exactly 64
     * fields.
     */
    private int getMirrorValueFromFocus()
    {
        int ch = 0;
        String dev_name = "";
        int mirror_value = 0;
        if(isMultipleDevice)
        {
            int position = lastFocusPos;
            // An out-of-range focus falls back to tile 0.
            if( (position<0) || (position>75) )
                position = 0;

            if(currentDevices==null||currentDevices[position]==null)
            {
            }
            else
            {
                ch = currentDevices[position].ch;
                dev_name = currentDevices[position].dev_name;
            }
        }
        else
        {
            ch = nowFocusChannel;
            dev_name = dvr_Btn_title;
        }

        if(ch<64)
        {
            DeviceContent deviceContent = getDeviceContent( dev_name );
            if( deviceContent != null )
            {
                DataBase db = new DataBase(this);
                int child_index, dvr_index=-1;
                CMSChildData childData=null;
                DeviceData devData=null;

                int dvr_count = db.GetDevicesCount();
                String mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0";
                String mirror_ch_array[];


                // A child record is only read when one exists. dvr_index stays -1 on this path, so
                // the child's string is kept.
                if( deviceContent.dev_type.equals("DVR/CMS Server"))
                {
                    child_index = db.getChildDatabaseIndexByChildName(dev_name);
                    if(child_index != -1){
                        childData = db.getChildDataByChildName(dev_name);
                        mirror_ch_str = childData.m_mirror_ch_str;
                    }
                }
                else
                {
                    if(deviceContent.dev_type.equals("CMS Server"))
                        dvr_index = db.getDeviceIndexByName(deviceContent.server_name);
                    else
                        dvr_index = db.getDeviceIndexByName(deviceContent.dev_name);
                }

                if(dvr_index >= 0 && dvr_index < dvr_count)
                {
                    devData = db.getDeviceData(dvr_index);
                    mirror_ch_str = devData.m_mirror_64ch_string;
                }

                if(mirror_ch_str==null)
                    mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0";

                mirror_ch_array = mirror_ch_str.split("/");
                if(mirror_ch_array==null||mirror_ch_array.length!=64)
                {
                    mirror_value = 0;
                }
                else
                {
                    mirror_value = Integer.parseInt(mirror_ch_array[ch]);
                }

                db.close();
            }
        }
        return mirror_value;
    }



    private void Mirror_ObjArrayView(int mirror_value)
    {
        int sx=1, sy=1;
        int position;

        if( isMultipleDevice )
            position = lastFocusPos;
        else
            position = nowFocusChannel;

        switch(mirror_value)
        {
            case 0:
                sx=1;
                sy=1;
                break;
            case 1:
                sx=-1;
                sy=1;
                break;
            case 2:
                sx=1;
                sy=-1;
                break;
            case 3:
                sx=-1;
                sy=-1;
                break;
        }

        // The dialog closes even when the position is out of range and no view is changed.
        m_mirrorAlertDlg.dismiss();

        // Only positions 0..74 index objArrayView.
        if( (position<0) || (position>=75) )
        {
        }
        else
        {
            objArrayView[position].img.setScaleX(sx);
            objArrayView[position].img.setScaleY(sy);
        }
    }

    /**
     * Clears mirroring on all 75 tiles.
     */
    private void resetObjArrayViewWithoutMirror()
    {
        for(int i=0;i<75;i++)
        {
            objArrayView[i].img.setScaleX(1);
            objArrayView[i].img.setScaleY(1);
        }
    }


    /**
     * Stores a mirror code for the focused tile. In local playback it only goes into
     * mirrorLocalPBArray. Otherwise it goes into the device's or CMS child's 64-field string in
     * the database.
     */
    private void updateMirrorData(int mirror_value)
    {
        int ch = 0;
        String dev_name = "";

        if(isMultipleDevice)
        {
            int position = lastFocusPos;
            if( (position<0) || (position>75) )
                position = 0;

            if(currentDevices==null||currentDevices[position]==null)
            {
            }
            else
            {
                ch = currentDevices[position].ch;
                dev_name = currentDevices[position].dev_name;
            }
        }
        else
        {
            ch = nowFocusChannel;
            dev_name = dvr_Btn_title;
        }
        if( isLocalPB )
        {
            int position;
            if( isMultipleDevice )
                position = lastFocusPos;
            else
                position = nowFocusChannel;

            // The local playback array has 64 entries, so positions 64 and above are not stored.
            if(position<mirrorLocalPBArray.length)
                mirrorLocalPBArray[position] = mirror_value;
        }
        else if(ch<64)
        {
            DeviceContent deviceContent = getDeviceContent( dev_name );

            if( deviceContent != null )
            {
                DataBase db = new DataBase(this);
                int child_index=-1, dvr_index=-1;
                CMSChildData childData=null;
                DeviceData devData=null;

                int dvr_count = db.GetDevicesCount();
                String mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0";
                String mirror_ch_array[];


                // A "DVR/CMS Server" entry keeps its mirror string in the child record. A "CMS
                // Server" entry uses its server_name's device record. Any other type uses its own
                // device record.
                if( deviceContent.dev_type.equals("DVR/CMS Server"))
                {
                    child_index = db.getChildDatabaseIndexByChildName(dev_name);

                    if(child_index != -1){
                        childData = db.getChildDataByChildName(dev_name);
                        mirror_ch_str = childData.m_mirror_ch_str;
                    }
                }
                else
                {
                    if(deviceContent.dev_type.equals("CMS Server"))
                    {
                        dvr_index = db.getDeviceIndexByName(deviceContent.server_name);
                    }
                    else
                    {
                        dvr_index = db.getDeviceIndexByName(deviceContent.dev_name);
                    }
                }

                if(dvr_index >= 0 && dvr_index < dvr_count)
                {
                    devData = db.getDeviceData(dvr_index);
                    mirror_ch_str = devData.m_mirror_64ch_string;
                }

                if(mirror_ch_str==null)
                    mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0";

                mirror_ch_array = mirror_ch_str.split("/");
                // A stored string without exactly 64 fields is replaced by 64 zeros, and this
                // call's value is not applied to that replacement.
                if(mirror_ch_array==null||mirror_ch_array.length!=64)
                {
                    mirror_ch_array = new String[64];
                    for(int i=0;i<64;i++)
                    {
                        mirror_ch_array[i] = "0";
                    }
                }
                else
                {
                    mirror_ch_array[ch] = String.valueOf(mirror_value);
                }

                mirror_ch_str="";
                // Joins the 64 fields with "/" between them and no trailing slash, the same shape
                // that split("/") reads back.
                for(int i=0;i<64;i++)
                {
                    if(i==63)
                        mirror_ch_str+=mirror_ch_array[i];
                    else
                        mirror_ch_str+=mirror_ch_array[i]+"/";
                }

                if(child_index != -1 && childData!=null)
                {
                    childData.m_mirror_ch_str = mirror_ch_str;
                    db.insertCMSChildObject(child_index,
                            childData.m_server_name,
                            childData.m_child_name,
                            childData.m_mirror_ch_str);

                }
                else
                {
                    if(dvr_index >= 0 && dvr_index < dvr_count &&devData!=null )
                    {
                        devData.m_mirror_64ch_string = mirror_ch_str;
                        // insertObject rewrites the whole device record, so every other field is
                        // passed back unchanged and only the mirror string differs.
                        db.insertObject(dvr_index,
                                devData.m_dev_type,
                                devData.m_dev_name,
                                devData.m_ip_addr,
                                String.valueOf(devData.m_ctrl_port),
                                String.valueOf(devData.m_data_port),
                                devData.m_username,
                                devData.m_password,
                                devData.m_auto_connnect ? "Y" : "N",
                                devData.m_video_stream,
                                String.valueOf(devData.m_number_of_cameras),
                                String.valueOf(devData.m_default_view),
                                devData.m_server_name,
                                devData.m_rtsp ? "Y" : "N",
                                String.valueOf(devData.m_rtsp_port),
                                devData.m_ipcam_model,
                                String.valueOf(devData.m_onvif_port),
                                devData.m_qrcode_string,
                                mirror_ch_str);
                    }
                }

                db.close();
            }

            // Rebuilds currentDevices after the write. setMirrorView reads mirror strings from
            // currentDevices[i].dev_data.
            if(currentDevices!=null)
                currentDevices = getDevicesArray(currentDevices);
        }
    }

    private AlertDialog setupMirror_alertDialog()
    {
        String m_mirrorList [] ={
                getResources().getText(R.string.STR_MIRROR_H).toString(),
                getResources().getText(R.string.STR_MIRROR_V).toString(),
                getResources().getText(R.string.STR_MIRROR_R).toString()};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Local playback reads the in-memory array by nowFocusChannel instead of the database.
        // Channels of 64 and above show as unmirrored.
        if(isLocalPB)
        {
            if(nowFocusChannel < 64)
                currentMirror = mirrorLocalPBArray[nowFocusChannel];
            else
                currentMirror = 0;
        }
        else
            currentMirror = getMirrorValueFromFocus();

        // Maps the stored mirror code to a list index. 0 means no row is checked (-1), and 1..3
        // map to rows 0..2, so a code of 2 (vertical) checks row 1. Any code above 3 also leaves
        // no row checked.
        int i1 = (currentMirror==0 ? -1 : currentMirror-1);
        if(i1>2)
            i1 = -1;

        builder.setSingleChoiceItems(m_mirrorList, i1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int mirror_value;
                // Tapping the row that is already active turns mirroring off. With currentMirror
                // 1, tapping row 0 gives 0; tapping row 1 gives 2.
                if(currentMirror==which+1)
                    mirror_value=0;
                else
                    mirror_value=which+1;

                // The value is stored before the view is flipped. Mirror_ObjArrayView also
                // dismisses m_mirrorAlertDlg, so that field must already hold this dialog.
                updateMirrorData(mirror_value);
                Mirror_ObjArrayView(mirror_value);

            }
        });

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Adds a child record with 64 zero mirror fields only when no child with that name exists.
     * Existing records keep their mirror data.
     */
    void checkAndAddCMSChildDataToDatabase(String server_name, String child_name)
    {

        DataBase db = new DataBase(this);

        if(db.getChildDatabaseIndexByChildName(child_name) == -1){

            db.addCMSChildObject(
                    server_name,
                    child_name ,
                    "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0");
        }

        db.close();
    }

    public boolean isOpenAudioOut()
    {
        return is_recvAudio;
    }

	private void searchByLocalFile(){
		// Does nothing while local playback is already active, so a second call has no effect
		// until isLocalPB is cleared.
		if(isLocalPB||selectedLocalFilesList==null)
			return;	

		resetObjArrayViewWithoutMirror();
		m_first_gps_data = true;
		int ch = 0;
		int num = selectedLocalFilesList.size() ;//how many files opened.
		ch = videoPlayback.loadUrl(selectedLocalFilesList);		
		nowFocusChannel = 0;
		lastFocusPos = 0;
        if(ch == 1 ){
			showSplit(0,1);			
		}else{
			// round the channel count up to the next split layout
			if (ch > 9) {
				ch = 16;
			} else if (ch > 4) {
				ch = 9;
			} else {
				ch = 4;
			}
			showSplit(0,ch);
		}
        	
		// Every one of the 75 slots must already hold a view object, and ImgCH_Bitmap needs at
		// least 75 entries. Map objects are cleared before UpdateAllChs so the update sees empty
		// slots.
		for( int i = 0 ; i < 75 ; i++ ){
			if( objArrayView[i].obj_ptr != null ){
				MapCtrl.DeleteObj( objArrayView[i].obj_ptr , false );
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
		}
		closeALLRTSPLiveCH();
		MapCtrl.UpdateAllChs();
		for ( int i = 0 ;i < 75 ; i ++){
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}
		pb_mode = 1;	
		
		// This must be set before sendPlayBackcmd, which forwards to videoPlayback only in local
		// playback; otherwise the play command is dropped.
		isLocalPB = true ;
		SearchBy();
		checkCh();	
		sendPlayBackcmd(3,"Playback");
	}
	
	/**
	 * Only codes 0 to 6 in the low 16 bits are accepted; any other code returns at once and leaves
	 * m_last_pb_cmd unchanged.
	 */
	public void sendPlayBackcmd( int pb_cmd , String dev_name ){
		int new_cmd = 0 ;
		// the low 16 bits select the command, the high bits are passed on as flags
		switch(pb_cmd & 0x0000FFFF)
		{	
		case 0:
			// Fast backward keeps the caller's high flag bits and adds the clear-time-queue flag,
			// so 0x00020000 becomes 0x00030000 | PB_FB.
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FB.get_value();
			new_cmd = new_cmd | PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value() << 16;
			break;
		case 1:
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FF.get_value();
			new_cmd = new_cmd | PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value() << 16;
			break;
		case 2:
			// Codes 2 to 5 drop any high flag bits the caller passed.
			new_cmd = PB_ENUM.PB_SF.get_value();
			break;
		case 3:
			new_cmd = PB_ENUM.PB_PLAY.get_value();
			break;
		case 4:
			new_cmd = PB_ENUM.PB_PAUSE.get_value();
			break;
		case 5:
			new_cmd = PB_ENUM.PB_STOP.get_value();
			break;
		case 6:
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FB.get_value();
			// Sets flag bits 16 and 17 on top of the caller's flags.
			new_cmd = new_cmd | 0x00030000;
			break;
		default:
			return;
		}
		
		if (isLocalPB){
			videoPlayback.SetPlaybackCmd(new_cmd );	
			// Audio is turned back on only for a plain play, and only for the focused channel.
			if (is_recvAudio && new_cmd == PB_ENUM.PB_PLAY.get_value()){
				videoPlayback.SetAudioOutput(true, nowFocusChannel);
			}
		}
		
		// This stores the raw caller code, not the translated one, and is recorded even when not
		// in local playback.
		m_last_pb_cmd = pb_cmd;
		
	}


	static class MyHandler extends Handler{
		/**
		 * A weak reference keeps queued messages from holding the activity alive.
		 */
		private WeakReference<DeviceView> mOuter;
		
		public MyHandler(DeviceView activity){
			mOuter = new WeakReference<DeviceView>(activity);
		}

		@Override
			public void handleMessage(Message msg) {
			DeviceView mainActivity = mOuter.get();
		}
	}



	class GestureListener extends  GestureDetector.SimpleOnGestureListener { 
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];

		@Override 
		public boolean onDoubleTap(MotionEvent e) { 
			mMatrix.setScale(default_W_ZOOM_SCALE*1.0f, default_H_ZOOM_SCALE*1.0f);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			m_mode = 0;
			MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			m_is_zooming = false;
			m_is_mlutiPoint_action = false;
			return super.onDoubleTap(e); 
		} 

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		public boolean onDown(MotionEvent e) {
			m_is_zooming = false;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			return super.onDown(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if( e1 == null ||  e2 == null )
				return super.onScroll(e1, e2, distanceX, distanceY);
			// Panning is skipped during a pinch so translation and scaling don't fight over the
			// matrix.
			if( m_is_zooming == true )
				return super.onScroll(e1, e2, distanceX, distanceY);
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			
			mMatrix.postTranslate(-distanceX, -distanceY);
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}; 
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		private float m_oldDist = 0.0f;
		private float m_newDist = 0.0f;
		float m_now_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector){
			m_is_zooming = true;
			m_oldDist = detector.getCurrentSpan();
			m_newDist = detector.getCurrentSpan();

			if( m_mode == 0 )
				m_now_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The minimum follows the fit scale, but the maximum of 8 is absolute.
			float min_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
			float max_ScaleFactor = 8.0f;
			m_is_zooming = true;
			m_is_mlutiPoint_action = true;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			m_newDist = detector.getCurrentSpan();
			// This is the span ratio since the last event. A span going from 200 to 220 gives 1.1,
			// so a matrix scale of 2.0 becomes 2.2.
			float mScaleFactor = (float)(m_newDist/m_oldDist)  ;
			// Only the X scale is read, and postScale applies the same factor to both axes.
			m_now_ScaleFactor = mMatrixValues[0] * mScaleFactor;
			m_now_ScaleFactor = Math.max( min_ScaleFactor , Math.min( m_now_ScaleFactor , max_ScaleFactor ));
			if( m_now_ScaleFactor == max_ScaleFactor ){
				m_oldDist = m_newDist;
			}else if( m_now_ScaleFactor == 1.0f * default_W_ZOOM_SCALE ){
				m_now_ScaleFactor = min_ScaleFactor;
				m_mode = 0;
				mMatrix.setScale(default_W_ZOOM_SCALE*1.0f, default_H_ZOOM_SCALE*1.0f);
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);

				objArrayView[mainChannel].img.setImageMatrix(mMatrix);

				m_oldDist = m_newDist;
			}else{
				m_mode = 1;
				mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);

				objArrayView[mainChannel].img.setImageMatrix(mMatrix);

				m_oldDist = m_newDist;
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector){
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			// Pan limits are applied once the pinch ends.
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
		}
	}
}
