package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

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
    final int MSG_UPDATE_IMAGE;
    /**
     * A blank final: every constructor must assign it exactly once, or the class does not compile.
     */
    final int MSG_UPDATE_CAMERA_TITLE;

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
     * the direction, so a negative degree would print a minus sign as well as the letter.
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
    
    public static String dvr_Btn_title;
    
    public static final int ZOOM = 1;
    
    public static final int NONE = 0;
    
    /**
     * Static, so this array and the other static fields below are shared by every instance of the
     * activity. They keep their values while the process lives, across activity recreation.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[MAX_POS];
    static boolean isPlaying_ON = false;
    public static boolean isPlayBack = false;
    static boolean exitView = false;
    static boolean isPortrait = true;
    static int[] m_ch_bits = new int[MAX_POS];
    static int[] m_ch_bits32 = new int[MAX_POS];
    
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
    private static boolean m_reset_event_page = false;
    private TimeSearchInfo m_time_search_info = new TimeSearchInfo();
    private long m_openPBResult = 1L;
    private long m_sendPBResult = 1L;
    private boolean m_sendPlaybackCmd = false;

    /**
     * A non-static inner class, so each DeviceContent keeps a reference to the DeviceView that
     * created it. The string fields start as empty strings, not null.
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
    static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
    static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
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
    private ImageButton[] chswitchButton = new ImageButton[MAX_CH_SWITCH_PAGES];
    private ImageButton[] chswitchLandButton = new ImageButton[MAX_CH_SWITCH_PAGES];
    private ImageButton[] splitswitchButton = new ImageButton[MAX_SPLIT_SWITCH_PAGES];
    private ImageButton[] chButton = new ImageButton[MAX_CH];
    private ImageButton[] chButtonLand = new ImageButton[MAX_CH];
    /**
     * Sized from split_Id.length, so adding an id to split_Id grows this array with it. split_Id
     * must stay declared above this line, because naming it in an earlier instance initializer is
     * an illegal forward reference.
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
    private int m_first_update_channel = -1;
    private int splitPageNumber = 0;
    
    /**
     * Only a name string, so the compiler does not check it against any method. The spelling must
     * match exactly for a lookup by name to succeed.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_checkingNotifyForPlay_Function";
    
    private WebView m_webView;
}
