package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

class GraphCtrl extends Thread implements GraphCtrl_H
{
	/**
	 * A playback timestamp split into seconds and milliseconds.
	 */
	class PB_Time{
		int	sec;
		int	msec;
	};

	/**
	 * This is the capacity of m_pbTimeQueue.
	 */
	static final int MAX_TIME_QUEUE_SIZE = 6;

	private static final short INDEX_FLAG_ALARM_NOTIFY = 9;

	short	alarm_o;

	public static final int NONE = 0;
	public static final int ZOOM = 1;
	int	m_zoomMode;
	
	class Java_CtrlRecv_Thread_Create extends Thread
	{
		public Java_CtrlRecv_Thread_Create()
		{
		}

		public void run()
		{	
			// The closing log line is written once CtrlRecv_Proc returns.
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+m_device_name);
		}	

	}

	
	class Java_DATAConnect_Thread_Create extends Thread
	{
		public Java_DATAConnect_Thread_Create()
		{
		}

		public void run()
		{
			// Only IOException is caught and logged. Any other exception ends this thread without
			// the closing log line.
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}

	static {
		// This loads when the class is first initialized. If the library is missing,
		// UnsatisfiedLinkError is thrown before any GraphCtrl exists.
		System.loadLibrary("MergeH264AndAdpcm");
	}

	boolean	BOOL;
	byte	BYTE;
	int		INT;
	long	LONG;
	short	SHORT;

	Converter	converter;

	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
	Java_DATAConnect_Thread_Create	DATAConnect_Thread = null;

	boolean	m_CtrlRecv_Exit,m_DataRecv_Exit;
	int	m_channelWidth;
	int	m_channelHeight;
	int	m_last_channelWidth;
	int	m_last_channelHeight;
	char[][] m_serial= new char[4][7];	
	char[][] m_pkey = new char[4][5];
	String m_device_name;
	Message_H.PB_ENUM	pb_enum_var;
	/**
	 * These two slots hold no objects until they are assigned.
	 */
	FrameHead_Tag[] m_lastFrameHead = new FrameHead_Tag[2];

	boolean[] m_check_i_frame = new boolean[16];
	
	int	m_stream_defer_cnts;
	
	int	m_stream_param;
	
	int	m_vediostream_Type;
	boolean	m_open_google_map;

	int	ack_recv_data_count;
	boolean	is_strm_pkt_head_valid;

	int	WriteFile_Index;

	long	last_pkt_time;
	
	ADPCM_STATE adpcm_state = new ADPCM_STATE();
	byte m_Login_Err_Msg;
	boolean m_audio_support;

	/**
	 * These are fixed receive buffers of 16384 and 4096 bytes, and add_share_mem_len tracks how
	 * much of the second one is used.
	 */
	byte[] share_mem_data = new byte[16384];
	byte[] add_share_mem_data = new byte[4096];
	int	add_share_mem_len;

	AckVtLoginTag ack_login = new AckVtLoginTag();

	boolean	is_connect_in_progress;
	boolean	ctrl_port_connected;
	boolean	data_port_connected;
	int	error_code;
	int m_reconnect_time_count = 1;
	
	Handler	m_notifyDVR_disconnectedHandler;
	Handler	m_reconnectSuccessHandler;
	Handler m_audioBroadcastEjectHandler;
	
	int m_current_magic_no;
	int m_disconnection_latency;

	// disconnected but need to reconnect
	boolean	m_need_reconnect;

	long	m_iframe_last_100ns;

	boolean	isSupportMoreAlarm; 
	
	ArrayBlockingQueue<PB_Time>	m_pbTimeQueue;
	int pb_avg_time;
	
	long		last_sys_time ,current_sys_time;
	private TimeZone m_tz;

	Handler serverDeviceChangeNotify_Handler;
	
	long lastGetPollAckTime;
	
	MessageQueueHelper queueHelper;

	int m_connect_result;

	NetStream netStream;
	
	_DCOMMAND_ m_dcmd;

	VtGetLog2Tag	VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;;
	_Log_	m_Log;
	VtDataAckTag	m_VtDataAck;
	EventStatusTag m_EventStatus;
	EventStatusTag2 m_EventStatus2;
	
	VtLoginTag	VtLogin;

	_VtPtzModel_	m_ptz_model;
	_VtPtzInfo_		m_ptz_info;
	VtInfoTable1Tag m_info_table;
	VtGetSPInfoTag	spinfo;

	GetStatusTag m_GetStatus;
	
	VtLiveChsParamTag3	m_VtLiveChsParam;
	VtChangePlayingChsTag	m_VtChangePlayingChs;
	VtAudioBroadcastTag	m_VtAudioBroadcast;
	VtSetPlaybackCmdTagEx	m_VtSetPlaybackCmdEx;

	EventStatusTag2 event_status;

	Message_Tag	m_ctrl_recv_msg_ptr;
	my_tm my_tm_ClassSize;

	VtAckGetLogTag2	ack_log_ptr;	

	SysData_Tag	m_sysData;
	Auth_Tag	m_authData;
	AlarmActs	m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	_SystemInfo2_	sys_info;
	AlarmIns16_Tag		m_alarmIns;
	AlarmIns16_Tag		m_alarmInsOv16;
	AlarmIns32_Tag		m_alarmInsOv32;
	AlarmIns16_Tag		m_alarmInsEx;
	AlarmSrcs_Tag		m_alarmInSrcs;

	Message_Tag     m_ctrlMessage;
	Message_Small_Tag		m_ctrlMsg;
	Message_Small_Tag		m_dataMsg;

	_DCOMMAND_	m_ctrlCmd;

	EVENT_NOTIFY_P_	m_notifyParam;

	private EventNotify2tag m_event_notify;

	GpsData_Tag	m_lastGps_live;
	GpsData_Tag	m_lastGps_pb;

	int	m_EventStatus2_01_Len;
	int	m_EventStatus2_Len;
	int	m_EventStatus_Len;

	String m_User;
	String m_Password;
	String	m_cIp;
	int m_UserLevel;
	Message_H.VideoFormat     m_VideoSystem;
	int m_Resolution;
	byte	m_Register_status;
	int	m_CtrlPortNo;
	int	m_DataPortNo;
	int	m_LocalCtrlPortNo;
	int	m_LocalDataPortNo;
	String	m_QRCode;
	int		m_nat_mapping;
	boolean reConnectQRcode; 
	boolean	is_connecting;

	int 	m_live_chs;
	int 	m_live_auds;
	int 	m_pb_chs;
	int 	m_pb_auds;
	int 	m_live_chs32;
	int 	m_live_auds32;
	int 	m_pb_chs32;
	int 	m_pb_auds32;
	int		m_live_data_filter;
	int		m_pb_data_filter;
	int		last_live_data_filter;
	int		m_live_data_filter32;
	int		m_pb_data_filter32;
	int		last_live_data_filter32;

	boolean	m_bSet_PKey;
	boolean	m_bSet_Serial;

	// Recv Msg Ack/Set/Get Flags..
	boolean	bAck_Login;
	boolean	bAck_Logout;
	boolean	bAck_StreamConnect;
	boolean	bAck_StreamDisconnect;
	boolean	bAck_TriggerAlarmO;
	boolean	bAck_GetAlarmOState;
	boolean	bAck_UpdateShareMem;
	boolean	bAck_ShareMemAccess;
	boolean	bAck_ShareMemsAccess;
	boolean	bAck_AddShareMemsAccess;
	boolean	bAck_PollStatus;
	boolean	bAck_AlarmNotify;
	boolean	bAck_GetSPInfo;
	boolean	bAck_GetInfoTable;
	boolean	bAck_OpenPtzCtrl;
	boolean	bAck_SetPtzCmd;
	boolean	bAck_SendPtzKey;
	boolean	bAck_GetPtzInfo;
	boolean	bAck_AudioBroadCast;
	boolean	bAck_ClosePlayback;
	boolean	bAck_GetLog;
	boolean	bAck_GetSysInfo;
	boolean	bAck_OpenPlayback;
	boolean	bAck_Reboot;
	boolean	bAck_SetLiveChannel;
	boolean	bAck_SetPlaybackCmd;
	boolean	bGet_Ok;
	boolean	bSet_Ok;
	boolean	bRegister_Ok;
	
	boolean	m_keep_running;
	boolean	m_is_playback;

	boolean		m_is_audio_on;
	
	boolean	m_is_graph_init;
	
	byte	m_state;
	
	boolean		m_is_rtsp;	
	boolean		m_is_support_rtsp;
	boolean		m_is_rtsp_playback;

	int	last_live_auds;
	int	last_live_chs;
	int	last_live_auds32;
	int	last_live_chs32;

	boolean		is_event_checked;
	boolean		m_is_get_sys_info;

	boolean		dataLoopIsFinish;
	boolean		ctrlLoopIsFinish;

	boolean		bSysData;
	boolean		bAuth;
	boolean		bAlarmActs;
	boolean		bCameras;
	boolean		bNetworkEx;
	boolean		bAlarmIns;
	boolean		bAlarmInsOv16;
	boolean		bAlarmInsOv32;
	boolean		bAlarmEx;
	boolean		bAlarmInSrcs;
	
	byte[]		pData;

	boolean bSet_Additional_Cfg_Ok;
	boolean bGet_Additional_Cfg_Ok;
	boolean bUpdate_Additional_Cfg_Ok;
	
	boolean		m_is_status_after_sendpbcmd;
	
	boolean		can_play_remote_audio;
	
	boolean m_is_pb_normal_play;
	boolean m_clear_pb_time_queue;
	 
	char[] m_current_child_device;
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	int m_dev_type;
	
	NetStream m_parent_netStream;
	
	String m_parent_name;

	VtServerSendMsgTag	ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag	servDev;
	boolean isHI353X;
	boolean isS7xx;
	String m_dvrCharset;
	
	GraphCtrl()
	{
		super();

		System.out.println("GraphCtrl Init");

		netStream = new NetStream();

		m_dcmd 		= new _DCOMMAND_();
		VtGetLog2		= new VtGetLog2Tag();
		VtAckGetLogHead	= new VtAckGetLogHeadTag();
		m_Log_List_Data = new _LOG_LIST_DATA_();
		m_Log = new _Log_();
		m_VtDataAck = new VtDataAckTag();
		m_EventStatus2	= new EventStatusTag2();
		VtLogin			= new VtLoginTag();
		m_ptz_model		= new _VtPtzModel_();
		m_ptz_info		= new _VtPtzInfo_();
		m_info_table	= new VtInfoTable1Tag();
		
		m_GetStatus = new GetStatusTag();
		
		m_VtLiveChsParam	= new VtLiveChsParamTag3();
		m_VtChangePlayingChs	= new VtChangePlayingChsTag();
		m_VtAudioBroadcast	= new VtAudioBroadcastTag();
		m_VtSetPlaybackCmdEx	= new VtSetPlaybackCmdTagEx();
		event_status	= new EventStatusTag2();
		m_ctrl_recv_msg_ptr	= new Message_Tag();
		my_tm_ClassSize		= new my_tm();
		ack_log_ptr		= new VtAckGetLogTag2();
		m_sysData		= new SysData_Tag();
		m_authData		= new Auth_Tag();
		m_alarmActs		= new AlarmActs();
		m_cameras		= new Cameras();
		m_networkEx		= new NetworkEx_Tag();
		sys_info		= new _SystemInfo2_();
		m_alarmIns		= new AlarmIns16_Tag();
		m_alarmInsOv16	= new AlarmIns16_Tag();
		m_alarmInsOv32	= new AlarmIns32_Tag();
		m_alarmInsEx	= new AlarmIns16_Tag();
		m_alarmInSrcs	= new AlarmSrcs_Tag();
		m_ctrlMessage	= new Message_Tag();
		m_ctrlMsg		= new Message_Small_Tag();
		m_dataMsg		= new Message_Small_Tag();
		
		m_ctrlCmd		= new _DCOMMAND_();
	
		m_notifyParam	= new EVENT_NOTIFY_P_();
		m_event_notify	= new EventNotify2tag();
		
		m_lastGps_live = new GpsData_Tag();
		m_lastGps_pb   = new GpsData_Tag();
		
		m_EventStatus2_01_Len = 68;
		m_EventStatus2_Len = 29;
		m_EventStatus_Len = Sizeof.sizeof(m_EventStatus);

		m_User  = "";
		m_Password = "";
		m_cIp = "";

		// -1 marks no login yet. Login overwrites it with the level from the reply.
		m_UserLevel = -1;
		// NTSC and resolution 2 apply until a successful login replaces them.
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;


		m_CtrlPortNo	= 67;
		// The data port always follows the control port, so 67 gives 68.
		m_DataPortNo	= (m_CtrlPortNo + 1);

		m_LocalCtrlPortNo = 0;
		m_LocalDataPortNo = 0;
	
		m_QRCode = "";
		m_nat_mapping = 0;
		reConnectQRcode = true;
		is_connecting = false;

	    m_live_chs = 0;
	    m_live_auds = 0;
		m_pb_chs = 0;
		m_pb_auds = 0;
		m_live_chs32 = 0;
		m_live_auds32 = 0;
		m_pb_chs32 = 0;
		m_pb_auds32 = 0;
		m_live_data_filter = 0;
		m_pb_data_filter = 0;
		last_live_data_filter = 0;
		m_live_data_filter32 = 0;
		m_pb_data_filter32 = 0;
		last_live_data_filter32 = 0;

		m_keep_running = false;
		m_is_playback = false;

		m_is_audio_on = false;
		
		m_is_graph_init = false;
		
		m_state = 0;
		
		m_is_rtsp = false;
		m_is_support_rtsp = false;
		m_is_rtsp_playback = false;
		last_live_auds = 0;
		last_live_chs = 0;
		last_live_auds32 = 0;
		last_live_chs32 = 0;
		is_event_checked = false;
		m_is_get_sys_info = false;
		m_bSet_PKey = false;
		m_bSet_Serial = false;
		
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 7; j++)
				m_serial[i][j] = 0;
		}		
		
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++)
				m_pkey[i][j] = 0;
		}		


	    // Both start as true because no loop runs before a connection.
	    dataLoopIsFinish = true;
		ctrlLoopIsFinish = true;

		bSysData = false;
		bAuth 	= false;
		bAlarmActs= false;
		bCameras  = false;
		bNetworkEx= false;
		bAlarmIns = false;
		bAlarmInsOv16 = false;
		bAlarmInsOv32 = false;
		bAlarmEx = false;
		bAlarmInSrcs = false;
		
		m_is_status_after_sendpbcmd = false;
		
		can_play_remote_audio = false;
		m_is_pb_normal_play = false;
		m_clear_pb_time_queue = false;
		
		// This is the starting value before any playback time samples are queued.
		pb_avg_time = 1000;
		// The queue is bounded at 6, so adding to a full queue is refused or blocks until an entry
		// is taken out.
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		
		m_dev_type = 0;
		
		// -1 means no magic number has been recorded yet.
		m_current_magic_no = -1;
		
		m_parent_netStream = null;
		m_parent_name = "";
		
		ssm_ptr			= new VtServerSendMsgTag();
		sNotifyPtr		= new VtServerNotifyTag();
		servDev			= new VtServerDevTag();
		
		// Time values are handled in GMT, so the device time is not shifted by the phone's zone.
		m_tz = TimeZone.getTimeZone("GMT");
		isHI353X = false;
		isS7xx	=false;
		m_dvrCharset = "";
	}

	/**
	 * Returns 1L on success and -1L on any failure, the same convention that SendMsg,
	 * IsReadyToRecv and RecvMsg use here.
	 */
	private long Login()
	{
		Log.i("GraphCtrl","Login");
				
		int	retry = 0;
		boolean	_bSet_Ok = false;

		VtLoginTag2	pLogin = new VtLoginTag2();
		m_Login_Err_Msg = -1;
		
		// String.getBytes uses the platform default charset.
		pLogin.name	= m_User.getBytes();
		pLogin.pwd	= m_Password.getBytes();
		
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 3;
		m_ctrlMessage.bAck= true;
		
		// The length follows the VtLogin field sizes, not the byte counts of the copied name and
		// password.
		m_ctrlMessage.param_len = Sizeof.sizeof( VtLogin.name )
								+ Sizeof.sizeof( VtLogin.pwd )
								+ Sizeof.sizeof( VtLogin.level );
		
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		// The password starts at byte 15 of param, so the name occupies bytes 0 to 14. The name is
		// copied first, so any name byte past 14 is overwritten by the password.
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);
		
		bAck_Login = false;
		if( SendMsg(m_ctrlMessage) == 1L )
		{
			// Setting m_CtrlRecv_Exit also ends the wait, and the login then fails. Replies other
			// than cmd 82 are read and dropped here.
			while((m_CtrlRecv_Exit==false))
			{
				if( IsReadyToRecv(1000) != 1L )
				{
				 	Log.i("GraphCtrl","Login isReadyToRecv ERROR retry="+retry+" dev_name="+m_device_name);
					// Each failed 1000 wait counts once. The post-increment compares the old
					// value, so the loop gives up on the 22nd failure (retry 21 > 20).
					if( retry++ > 20 )
					{
						break;
					}
					continue;
				}
				
				// RecvMsg reuses m_ctrlMessage, so the outgoing request is overwritten by each
				// received message.
				if( RecvMsg(m_ctrlMessage ) != 1L )
				{
				  	Log.i("GraphCtrl","Login RecvMsg ERROR");
					break;
				}
				
				// login reply
				if( m_ctrlMessage.cmd == 82 )
				{
					// This stays -1 when no reply with cmd 82 arrives, which separates a timeout
					// or receive error from a status sent by the device.
					m_Login_Err_Msg = m_ctrlMessage.param[0];
					// A reply counts as success only when the status byte is 0 and the level byte
					// is not 0xFF. Either condition failing means login failed.
					if( m_ctrlMessage.param[0] == 0 && m_ctrlMessage.param[1] != (byte)0xFF )
					{
						_bSet_Ok = true;
					}
					else
					{
						_bSet_Ok = false;
					}
					bAck_Login = true;
					break;
				}
			}
		}
		
		if( _bSet_Ok == true )
		{	
		  	Log.i("GraphCtrl","Login OK");
		  	
		  	AckVtLoginTag ack_login_ptr = new AckVtLoginTag();

			// The reply is param[1] level, param[2] NTSC flag and param[3] resolution. These
			// replace the constructor defaults only on success.
			ack_login_ptr.byLevel	= m_ctrlMessage.param[1];
			ack_login_ptr.bisNTSC	= Converter.byteArray2Boolean(m_ctrlMessage.param, 2);
			ack_login_ptr.byRes		= m_ctrlMessage.param[3];
			
			m_UserLevel = ack_login_ptr.byLevel;	
            m_VideoSystem = ack_login_ptr.bisNTSC == true ? Message_H.VideoFormat.NTSC : Message_H.VideoFormat.PAL;
			m_Resolution = ack_login_ptr.byRes;
			
			return 1L;
		}
		else
		{
		  	Log.i("GraphCtrl","Login E_FAIL");
		  	
		  	return -1L;
		}
	}

}
