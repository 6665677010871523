/*
 * Runs one recorder connection on two threads. CtrlRecv_Proc owns the control link: it takes one
 * posted command at a time from the m_dcmd mailbox, stores every reply in shared fields and bAck_*
 * flags, and polls status about once a second. DATAConnect_LOOP turns stream packets into video,
 * audio and GPS queue entries. Request methods run on the caller's thread: each clears an ack
 * flag, sends, and waits in WaitFlag for the control thread to set it, so they need a live,
 * logged-in session. Configure device, ports, user and m_dev_type, then call Connect_Device;
 * Disconnect_Device posts the teardown.
 */
package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Extends Thread mainly so the unqualified sleep calls resolve to Thread.sleep. Those calls always
 * pause whichever thread is calling, so Connect_Device, WaitFlag and RebootThread block their
 * caller. The connection work itself runs on the two inner threads started by
 * Create_CtrlRecv_Thread and startRecvData.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
	/**
	 * One playback timestamp, taken from the frame header's dwSec and dwMs. DATAConnect_LOOP
	 * samples these into m_pbTimeQueue and calcPB_AvgTime averages the gaps between them.
	 */
	class PB_Time{
		int	sec;
		int	msec;
	};

	/**
	 * Capacity of m_pbTimeQueue. DATAConnect_LOOP drops the oldest entry when size() reaches the
	 * literal 6, so the two values must change together; otherwise put() would block the data
	 * thread on a full queue.
	 */
	static final int MAX_TIME_QUEUE_SIZE = 6;

	/**
	 * Same index that WaitFlag uses for bAck_AlarmNotify; RegisterAlarmNotify waits on it by
	 * passing the literal 9.
	 */
	private static final short INDEX_FLAG_ALARM_NOTIFY = 9;

	/**
	 * Alarm output bitmask from reply 123, decoded as a little-endian 16-bit value. GetAlarmOut
	 * copies it out after its wait succeeds.
	 */
	short	alarm_o;

	public static final int NONE = 0;
	public static final int ZOOM = 1;
	/**
	 * Set by setChannelIsRecordForZoomMode. When it equals ZOOM, SetLiveChs writes every is_record
	 * flag of the live-channel message as true instead of the computed false values; SetLiveAudio
	 * ignores it.
	 */
	int	m_zoomMode;
	
	/**
	 * Thread wrapper whose run executes CtrlRecv_Proc to completion. Create_CtrlRecv_Thread makes
	 * a new instance each time, because a finished Thread cannot be started again.
	 */
	class Java_CtrlRecv_Thread_Create extends Thread
	{
		public Java_CtrlRecv_Thread_Create()
		{
		}

		public void run()
		{	
			// Returns only when the control loop ends, either through m_CtrlRecv_Exit or through
			// the direct return taken on a disconnect command that carries a non-null ptr.
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+m_device_name);
		}	

	}

	
	/**
	 * Thread wrapper for DATAConnect_LOOP; startRecvData creates a new one for each data session.
	 */
	class Java_DATAConnect_Thread_Create extends Thread
	{
		public Java_DATAConnect_Thread_Create()
		{
		}

		public void run()
		{
			// An IOException from the stream reads ends the loop and is only logged here, so the
			// thread simply finishes.
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
			}
			Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}

	static {
		// Loads the native library behind Adpcm2PcmDecoder, G711uLaw2PcmDecoder and
		// G711ALaw2PcmDecoder. It runs once, at class initialisation, so a missing library shows
		// up as an error the first time GraphCtrl is touched.
		System.loadLibrary("MergeH264AndAdpcm");
	}

	boolean	BOOL;
	byte	BYTE;
	int		INT;
	long	LONG;
	short	SHORT;

	Converter	converter;

	/**
	 * Current control and data threads. Each start replaces them rather than reusing them, and
	 * Create_CtrlRecv_Thread checks the control one with isAlive.
	 */
	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
	Java_DATAConnect_Thread_Create	DATAConnect_Thread = null;

	/**
	 * Stop flags. The control loop checks m_CtrlRecv_Exit at the top of every turn, and the
	 * blocking waits in Login, ServerLogin, GetSysInfoPtr and the data-port connects also stop on
	 * it. The data loop checks m_DataRecv_Exit after every read. Setting a flag only asks the loop
	 * to finish, and setConnectCommand clears m_CtrlRecv_Exit again.
	 */
	boolean	m_CtrlRecv_Exit,m_DataRecv_Exit;
	/**
	 * Per-channel picture size requested for live streams. SetLiveChs writes it into the width and
	 * height arrays of each selected channel, and resends when it differs from the m_last_ pair
	 * recorded after the previous successful send.
	 */
	int	m_channelWidth;
	int	m_channelHeight;
	int	m_last_channelWidth;
	int	m_last_channelHeight;
	char[][] m_serial= new char[4][7];	
	char[][] m_pkey = new char[4][5];
	String m_device_name;
	Message_H.PB_ENUM	pb_enum_var;
	FrameHead_Tag[] m_lastFrameHead = new FrameHead_Tag[2];

	boolean[] m_check_i_frame = new boolean[16];
	
	int	m_stream_defer_cnts;
	
	int	m_stream_param;
	
	/**
	 * Stream type byte that ConfigLiveStream puts first in the command 40 parameter. The control
	 * loop sends that command right after login, so set this before connecting.
	 */
	int	m_vediostream_Type;
	/**
	 * When true, SetLiveChs and SetPBChs replace the requested masks with -1, which sets every
	 * channel bit.
	 */
	boolean	m_open_google_map;

	/**
	 * Reset and set by SendDataRecvAck on every acknowledged packet.
	 */
	int	ack_recv_data_count;
	boolean	is_strm_pkt_head_valid;

	int	WriteFile_Index;

	/**
	 * Wall-clock second of the last data acknowledgement.
	 */
	long	last_pkt_time;
	
	/**
	 * ADPCM predictor value and step index. Both are reloaded from each ADPCM audio payload before
	 * decoding, so no decoder state carries over between frames.
	 */
	ADPCM_STATE adpcm_state = new ADPCM_STATE();
	byte m_Login_Err_Msg;		// login reply code, 0 means OK
	boolean m_audio_support;

	/**
	 * Landing area for reply 84. The control thread copies the reply bytes that follow the status
	 * byte here, and the basic ShareMemAccess readers parse them once WaitFlag(5) returns; its
	 * 16384 bytes match their size limit. The next buffer plays the same role for reply 97 and the
	 * 4096-byte limit.
	 */
	byte[] share_mem_data = new byte[16384];
	byte[] add_share_mem_data = new byte[4096];
	/**
	 * Number of bytes that reply 97 left in add_share_mem_data, or 0 when that reply reported
	 * failure.
	 */
	int	add_share_mem_len;

	/**
	 * Login reply fields, decoded when a reply 82 reaches the control loop outside Login.
	 */
	AckVtLoginTag ack_login = new AckVtLoginTag();

	/**
	 * True from Connect_Device or AutoConnect_Device until the control loop finishes handling the
	 * connect or data-port command. Neither connect method posts a command while it is true.
	 */
	boolean	is_connect_in_progress;
	/**
	 * Set by the control loop after each port opens and cleared on every teardown path.
	 * Is_Connect_Ctrl and Is_Connect_Data combine them with the transport's own state.
	 */
	boolean	ctrl_port_connected;
	boolean	data_port_connected;
	/**
	 * Last connect failure, read through is_ERROR: 2 no address or QR code, 32768 control port,
	 * 0xa000 ORed with the login status, -1 system info or customer check, 36864 data port. A
	 * fresh loop start resets it to 0.
	 */
	int	error_code;
	/**
	 * Counts idle one-second turns of the disconnected state while auto-reconnect is armed.
	 * Reaching RetryTimeOut reposts the connect command and restarts the count at 1.
	 */
	int m_reconnect_time_count = 1;
	
	/**
	 * Each handler is sent what 0 with the device name as obj. The first fires after an unexpected
	 * drop when m_need_reconnect is set, the second after a successful reconnect, the third when a
	 * remote audio broadcast is ended or refused. Connect_Device clears the first two, so set them
	 * after calling it.
	 */
	Handler	m_notifyDVR_disconnectedHandler;
	Handler	m_reconnectSuccessHandler;
	Handler m_audioBroadcastEjectHandler;
	
	/**
	 * Index of this device among its server's children. It is sent with every message routed
	 * through the parent and picks this child's receive queue; it stays -1 until ServerLogin or
	 * SetChildDevice chooses one.
	 */
	int m_current_magic_no;
	/**
	 * Number of poll cycles, about one second each, that the control loop keeps the link while
	 * m_keep_running is false. setDisconnectionLatency clamps it to at least 3, and values of
	 * 16383 or more are never counted down.
	 */
	int m_disconnection_latency;

	// disconnected but need to reconnect
	boolean	m_need_reconnect;

	long	m_iframe_last_100ns;

	/**
	 * Set when bit 0x2000000 of the extended system-info field dwAddFields is on. getAlarmData
	 * fetches alarm inputs 17 to 64 and the alarm sources only while it is true.
	 */
	boolean	isSupportMoreAlarm; 
	
	//pb play time
	ArrayBlockingQueue<PB_Time>	m_pbTimeQueue;
	/**
	 * 回放暫停時間。預設最少1秒。
	 */
	int pb_avg_time;
	
	/**
	 * Whole wall-clock seconds, used by the data loop to sample at most one playback timestamp per
	 * second.
	 */
	long		last_sys_time ,current_sys_time;
	/**
	 * GMT until getAuthAndSystem picks a zone from the device's time-zone settings.
	 */
	private TimeZone m_tz;

	Handler serverDeviceChangeNotify_Handler;
	
	/**
	 * Wall-clock second of the last poll-status reply. When it is more than 10 seconds old, the
	 * control loop sends another poll even without an ack.
	 */
	long lastGetPollAckTime;
	
	MessageQueueHelper queueHelper;

	int m_connect_result;

	/**
	 * Transport for direct and server devices. A child device (type 2) sends through
	 * m_parent_netStream and receives from the parent's message queues instead.
	 */
	NetStream netStream;
	
	/**
	 * Command mailbox between caller threads and the control loop. Writers store d_id and ptr
	 * under COMMAND_LOCK; the loop copies them into m_ctrlCmd and resets d_id to 0. So 0 means
	 * nothing is pending, and a second post made before the loop runs replaces the first.
	 */
	_DCOMMAND_ m_dcmd;

	VtGetLog2Tag	VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;;
	_Log_	m_Log;
	/**
	 * Reused by DataRecvAck to hold the send number and the 12 tail bytes of the packet being
	 * acknowledged.
	 */
	VtDataAckTag	m_VtDataAck;
	EventStatusTag m_EventStatus;
	EventStatusTag2 m_EventStatus2;
	
	/**
	 * Only its field sizes are used, to compute the login parameter length.
	 */
	VtLoginTag	VtLogin;

	/**
	 * Filled by the readers for replies 129, 128, 92 and 94 respectively.
	 */
	_VtPtzModel_	m_ptz_model;
	_VtPtzInfo_		m_ptz_info;
	VtInfoTable1Tag m_info_table;
	VtGetSPInfoTag	spinfo;

	/**
	 * Poll request fields, encoded by sendPollStatus.
	 */
	GetStatusTag m_GetStatus;
	
	/**
	 * Reusable request structures; each sender overwrites the one it uses before serialising it.
	 */
	VtLiveChsParamTag3	m_VtLiveChsParam;
	VtChangePlayingChsTag	m_VtChangePlayingChs;
	VtAudioBroadcastTag	m_VtAudioBroadcast;
	VtSetPlaybackCmdTagEx	m_VtSetPlaybackCmdEx;

	/**
	 * Latest device status, shared between the control thread and callers. Poll reply 124 and
	 * event notify 145 update it under CtrlRecv_Lock, and PB_State, getPtz_Cam and the alarm
	 * getters read it.
	 */
	EventStatusTag2 event_status;

	/**
	 * Receive buffer the control loop dispatches from. If it is null the loop returns 0 at once
	 * without running.
	 */
	Message_Tag	m_ctrl_recv_msg_ptr;
	/**
	 * Present only so Sizeof can measure the time structure used in the playback request lengths.
	 */
	my_tm my_tm_ClassSize;

	/**
	 * Target of reply 132. GetLog points it at the caller's result object before sending, so the
	 * control thread writes the log entries straight into that object.
	 */
	VtAckGetLogTag2	ack_log_ptr;	

	/**
	 * Configuration blocks fetched through ShareMemAccess. Each has a matching b flag below that
	 * records whether its fetch succeeded.
	 */
	SysData_Tag	m_sysData;
	Auth_Tag	m_authData;
	AlarmActs	m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
    //相關物件
	_SystemInfo2_	sys_info;
	/**
	 * Alarm input blocks for inputs 1-16, 17-32 and 33-64, the extension inputs and the alarm
	 * sources. They are read and written through share-memory ids 11, 95, 112, 77 and 97.
	 */
	AlarmIns16_Tag		m_alarmIns;
	AlarmIns16_Tag		m_alarmInsOv16;
	AlarmIns32_Tag		m_alarmInsOv32;
	AlarmIns16_Tag		m_alarmInsEx;
	AlarmSrcs_Tag		m_alarmInSrcs;

	/**
	 * Shared outgoing buffers: m_ctrlMessage serves Login, ServerLogin and the alarm-notify
	 * registration, m_ctrlMsg most other requests, and m_dataMsg the data acks. Each sender clears
	 * and refills its buffer just before sending, because several threads use the same object.
	 */
	Message_Tag     m_ctrlMessage;
	Message_Small_Tag		m_ctrlMsg;
	Message_Small_Tag		m_dataMsg;

	/**
	 * Private copy of the command taken from m_dcmd for the current loop turn; init() resets it
	 * each turn.
	 */
	_DCOMMAND_	m_ctrlCmd;

	/**
	 * Change masks built from consecutive poll replies. Bits are only ever ORed in, and whenever
	 * any mask is non-zero the matching current values are copied in beside it.
	 */
	EVENT_NOTIFY_P_	m_notifyParam;

	private EventNotify2tag m_event_notify;

	/**
	 * Last GPS sentence seen for live view and for playback. Each holds at least 100 bytes, and
	 * byte 99 is forced to 0 so the parser always finds an end.
	 */
	GpsData_Tag	m_lastGps_live;
	GpsData_Tag	m_lastGps_pb;

	/**
	 * Thresholds that pick the poll reply layout: more than 68 bytes after the status byte use the
	 * 68-byte layout, more than 29 the 29-byte one, and anything shorter only the basic fields.
	 */
	int	m_EventStatus2_01_Len;
	int	m_EventStatus2_Len;
	int	m_EventStatus_Len;

	/**
	 * Credentials for Login and ServerLogin. Their bytes are copied into the message with the name
	 * at offset 0 and the password at offset 15.
	 */
	String m_User;
	String m_Password;
	/**
	 * Address passed to the transport. Connect_Device refuses with error 2 when both this and
	 * m_QRCode are empty.
	 */
	String	m_cIp;
	/**
	 * Values decoded from a successful login reply; until then they hold -1, NTSC and 2.
	 */
	int m_UserLevel;
	Message_H.VideoFormat     m_VideoSystem;
	int m_Resolution;
	/**
	 * Alarm-notify registration status. Reply 149 stores it, RegisterAlarmNotify sets or clears
	 * the value 2 bit after an ack, and SendGetAlarmNotifyStatusMsg sets it to 255 while a query
	 * is pending.
	 */
	byte	m_Register_status;
	/**
	 * Remote control and data ports, and local ports that are handed to the transport (0 by
	 * default).
	 */
	int	m_CtrlPortNo;
	int	m_DataPortNo;
	int	m_LocalCtrlPortNo;
	int	m_LocalDataPortNo;
	/**
	 * When non-empty, every control or data connect first runs a peer-to-peer query through
	 * ActivityCommonAction and fails if that query does not succeed.
	 */
	String	m_QRCode;
	/**
	 * Values 2, 3 and 4 make a failed QR-code connect reset the stored connect type through
	 * StunClientP2PList.
	 */
	int		m_nat_mapping;
	/**
	 * Allows exactly one automatic retry of a failed QR-code connect or login; the control loop
	 * clears it after the first failure.
	 */
	boolean reConnectQRcode; 
	/**
	 * True from a successful login until a teardown. Most request methods, and WaitFlag, give up
	 * as soon as it is false.
	 */
	boolean	is_connecting;

	/**
	 * Channel bitmasks, with bit n for channel n: the plain fields cover channels 0-31 and the 32
	 * fields channels 32-63. The data loop checks each frame's channel against the m_live_ or
	 * m_pb_ masks. The last_ fields keep what was last sent, so unchanged requests are not resent.
	 */
	int 	m_live_chs;
	int 	m_live_auds;
	int 	m_pb_chs;
	int 	m_pb_auds;
	int 	m_live_chs32;
	int 	m_live_auds32;
	int 	m_pb_chs32;
	int 	m_pb_auds32;
	/**
	 * Data-filter masks sent with the channel requests. After a successful send SetLiveChs resets
	 * the m_ versions to 0 and keeps the sent values in the last_ fields.
	 */
	int		m_live_data_filter;
	int		m_pb_data_filter;
	int		last_live_data_filter;
	int		m_live_data_filter32;
	int		m_pb_data_filter32;
	int		last_live_data_filter32;

	boolean	m_bSet_PKey;
	boolean	m_bSet_Serial;

	// Recv Msg Ack/Set/Get Flags..
    //傳入參數相關
	boolean	bAck_Login;
	/**
	 * Ack flags. A request method clears its flag and sends; WaitFlag then waits for the control
	 * loop to set the flag when the matching reply arrives. Some replies share a flag, for example
	 * 104 and 138 both set bAck_StreamDisconnect.
	 */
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
    //通知。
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
	/**
	 * Status of the latest reply of each kind, shared by every request type. Read it right after
	 * the matching WaitFlag, before another reply can overwrite it.
	 */
	boolean	bGet_Ok;
	boolean	bSet_Ok;
	boolean	bRegister_Ok;
	
	/**
	 * While true, the control loop refills its latency budget every cycle and never drops the link
	 * for latency. Connect_Device sets it and Disconnect_Device(true) clears it.
	 */
	boolean	m_keep_running;
	/**
	 * Picks which frames the data loop accepts: live frames when false, frames whose token has the
	 * high bit set when true. OpenPlayback and OpenPlaybackTs set it even if the request fails,
	 * and ClosePlayback clears it before sending.
	 */
	boolean	m_is_playback;

	boolean		m_is_audio_on;
	
	boolean	m_is_graph_init;
	
	/**
	 * Connection state of the control loop: 0 disconnected, 1 connected.
	 */
	byte	m_state;
	
	/**
	 * RTSP flags. When RTSP is chosen, the device supports it and playback is not over RTSP, the
	 * connect and reconnect paths skip opening the data port.
	 */
	boolean		m_is_rtsp;	
	boolean		m_is_support_rtsp;
	boolean		m_is_rtsp_playback;

	/**
	 * Last sent live masks, kept apart from the m_live_ fields. The connect methods zero them, so
	 * a mask that matches the previous session is sent again.
	 */
	int	last_live_auds;
	int	last_live_chs;
	int	last_live_auds32;
	int	last_live_chs32;

	/**
	 * False until the first poll reply has been stored. Change masks are computed only from the
	 * second reply on, and getPtz_Cam returns 0 before then.
	 */
	boolean		is_event_checked;
	/**
	 * Caches system info for the session; DisconnectCtrlPort clears it so the next connect asks
	 * again.
	 */
	boolean		m_is_get_sys_info;

	/**
	 * True while the matching loop is not running. Each loop sets its flag false on entry and true
	 * on normal exit, and the start methods create a thread only while the flag is true.
	 */
	boolean		dataLoopIsFinish;
	boolean		ctrlLoopIsFinish;

	/**
	 * Whether the matching configuration block was fetched successfully. getCameras and
	 * getAlarmInputActs fetch only while their flag is false.
	 */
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

	/**
	 * Status of the latest replies 16, 97 and 98, which answer the additional share-memory
	 * requests.
	 */
	boolean bSet_Additional_Cfg_Ok;
	boolean bGet_Additional_Cfg_Ok;
	boolean bUpdate_Additional_Cfg_Ok;
	
	/**
	 * Copy of bAck_SetPlaybackCmd, taken when a full poll reply arrives during playback. It tells
	 * IsStatusAfterSendPBCmd whether that status came after the last playback command's ack.
	 */
	boolean		m_is_status_after_sendpbcmd;
	
	/**
	 * True while this side has asked to broadcast audio. If the broadcast is refused while it is
	 * true, m_audioBroadcastEjectHandler is notified.
	 */
	boolean		can_play_remote_audio;
	
	/**
	 * m_is_pb_normal_play : 正常播放回放
	 * m_clear_pb_time_queue : 清回放點列表
	 */
	boolean m_is_pb_normal_play;
	/**
	 * One-shot request: after the next accepted video frame the data loop empties m_pbTimeQueue
	 * and resets this flag.
	 */
	boolean m_clear_pb_time_queue;
	 
	/**
	 * Name of the selected child, up to 81 characters, like the name field in the server's device
	 * list.
	 */
	char[] m_current_child_device;
	/**
	 * Children from the last ServerLogin. m_server_child_list holds qualified names of the form
	 * server.child with ports, address and credentials; m_child_name_list holds the raw child
	 * names at the same indexes.
	 */
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	/**
	 * Transport mode: 0 direct device, 1 server that multiplexes children, 2 child reached through
	 * a server. Set it before connecting, because both loops branch on it.
	 */
	int m_dev_type;
	
	/**
	 * For type 2 all sending goes through this stream; while it is null, SendMsg and SendData
	 * return -1.
	 */
	NetStream m_parent_netStream;
	
	/**
	 * Key under which the parent's control loop queues this child's messages in
	 * MessageQueueHelper. It must equal the parent's m_device_name.
	 */
	String m_parent_name;

	/**
	 * Scratch structures for server replies 29 and 30. servDev is also overwritten by child-list
	 * lookups.
	 */
	VtServerSendMsgTag	ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag	servDev;
	/**
	 * Set when the device serial contains the matching marker string; getPB_GoBack_Time adds 400
	 * ms for either one.
	 */
	boolean isHI353X;
	boolean isS7xx;
	/**
	 * Java charset name for text coming from the device, chosen from the language byte of the
	 * system data. Empty until getSystem succeeds.
	 */
	String m_dvrCharset;
	
	/**
	 * Allocates every reusable message and structure and sets the defaults. It starts no thread,
	 * so callers must configure the device and then call Connect_Device.
	 */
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
		spinfo		= new VtGetSPInfoTag();
		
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
		
		// The first two are the fixed sizes of the two extended poll-reply layouts; the third is
		// taken from Sizeof for the basic layout.
		m_EventStatus2_01_Len = 68;
		m_EventStatus2_Len = 29;
		m_EventStatus_Len = Sizeof.sizeof(m_EventStatus);

		m_User  = "";
		m_Password = "";
		m_cIp = "";

		m_UserLevel = -1;
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;


		// The default data port is the control port plus one; SetDevicePort replaces both.
		m_CtrlPortNo	= 67;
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


	    // Both loops count as finished at first, so the first Create_CtrlRecv_Thread and
	    // startRecvData may start them.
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
		
		// Playback frame interval in milliseconds; one second until calcPB_AvgTime has measured
		// one.
		pb_avg_time = 1000;
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		
		m_dev_type = 0;
		
		m_current_magic_no = -1;
		
		m_parent_netStream = null;
		m_parent_name = "";
		
		ssm_ptr			= new VtServerSendMsgTag();
		sNotifyPtr		= new VtServerNotifyTag();
		servDev			= new VtServerDevTag();
		
		m_tz = TimeZone.getTimeZone("GMT");
		isHI353X = false;
		isS7xx	=false;
		m_dvrCharset = "";
	}

	/**
	 * Logs in to a direct device. It sends command 3, then reads control messages on the calling
	 * thread until reply 82 arrives, ignoring any others. On success it stores the level, video
	 * system and resolution and returns 1; otherwise it returns -1.
	 */
	private long Login()
	{
		Log.i("GraphCtrl","Login");
				
		int	retry = 0;
		boolean	_bSet_Ok = false;

		VtLoginTag2	pLogin = new VtLoginTag2();
		// Stays -1 if no reply 82 arrives, and later becomes part of error_code.
		m_Login_Err_Msg = -1;
		
		pLogin.name	= m_User.getBytes();
		pLogin.pwd	= m_Password.getBytes();
		
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 3;
		m_ctrlMessage.bAck= true;
		
		// The length is the sum of VtLogin's name, password and level field sizes; the password
		// offset of 15 follows from the name field's size.
		m_ctrlMessage.param_len = Sizeof.sizeof( VtLogin.name )
								+ Sizeof.sizeof( VtLogin.pwd )
								+ Sizeof.sizeof( VtLogin.level );
		
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);
		
		bAck_Login = false;
		if( SendMsg(m_ctrlMessage) == 1L )
		{
			while((m_CtrlRecv_Exit==false))
			{
				// Each timeout lasts 1000 ms. retry++ compares the old value, so the loop gives up
				// on the 22nd empty second.
				if( IsReadyToRecv(1000) != 1L )
				{
				 	Log.i("GraphCtrl","Login isReadyToRecv ERROR retry="+retry+" dev_name="+m_device_name);
					if( retry++ > 20 )
					{
						break;
					}
					continue;
				}
				
				// A receive error ends the attempt immediately.
				if( RecvMsg(m_ctrlMessage ) != 1L )
				{
				  	Log.i("GraphCtrl","Login RecvMsg ERROR");
					break;
				}
				
				// login reply
				if( m_ctrlMessage.cmd == 82 )
				{
					m_Login_Err_Msg = m_ctrlMessage.param[0];
					// Success needs status 0 and a level byte other than 0xFF: [0, 2, ...] logs in
					// at level 2, while [0, 0xFF] or any non-zero status fails.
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

			ack_login_ptr.byLevel	= m_ctrlMessage.param[1];
			// Byte 2 is the NTSC flag and byte 3 the resolution code.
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


	/**
	 * Logs in to a server device (type 1) with command 22 and reply 102. It then rebuilds the
	 * child lists from the device records in the reply and selects the first child. Returns 1 on
	 * success, -1 on failure or an impossible device count.
	 */
	private long ServerLogin()
	{
		Log.i("GraphCtrl","ServerLogin");

		VtServerDevListTag pServerDevList = new VtServerDevListTag();
		boolean _bSet_Ok = false;
		
		VtLoginTag2 pLogin = new VtLoginTag2();

		m_Login_Err_Msg=-1;
		pLogin.name = m_User.getBytes();
		pLogin.pwd = m_Password.getBytes();
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 22;
		m_ctrlMessage.bAck = true;
		int login_data_len =Sizeof.sizeof(VtLogin.name)+Sizeof.sizeof(VtLogin.pwd)+Sizeof.sizeof(VtLogin.level);
		m_ctrlMessage.param_len = login_data_len;
		
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);
		int retry =0;

		bAck_Login=false;
		if (SendMsg(m_ctrlMessage) == 1)
		{
			// Recv
			while (!m_CtrlRecv_Exit)
			{
				// Allows up to 42 one-second timeouts, because retry++ compares the old value with
				// 40.
				if (IsReadyToRecv(1000) != 1)
				{
					Log.i("GraphCtrl","ServerLogin Login isReadyToRecv ERROR retry="+retry);
					if (retry++ > 40)
					{
						break;
					}
					continue;
				}
				else
				{
					if (RecvMsg(m_ctrlMessage) != 1)
					{
						Log.i("GraphCtrl","ServerLogin Login RecvMsg ERROR");
						break;
					}
				}
				if (m_ctrlMessage.cmd == 102)
				{
					m_Login_Err_Msg=m_ctrlMessage.param[0];
					if (m_ctrlMessage.param[0] == 0)
					{
						_bSet_Ok = true;
					}
					else
					{
						_bSet_Ok = false;
					}
					bAck_Login=true;
					break;
				}

			}
		}

		
			if (_bSet_Ok)
			{
				Log.i("GraphCtrl","ServerLogin OK");
				m_server_child_list.clear();
				m_child_name_list.clear();
				// Reply layout: status byte, then a 4-byte device count at offset 1, then one
				// 135-byte record per device from offset 5. Each record holds a 4-byte address,
				// control and data ports, an 81-byte name, a 15-byte user, a 15-byte password and
				// 16 reserved bytes.
				pServerDevList.num = Converter.byteArray2Int(m_ctrlMessage.param, 1);
				int sdev_length=135;
				// Rejects counts that would read past the buffer. With a 1024-byte param, for
				// example, (1024 - 5) / 135 = 7 is the largest count accepted.
				if (pServerDevList.num < 0 || pServerDevList.num > (m_ctrlMessage.param.length - 5) / sdev_length)
				{
					Log.i("GraphCtrl","ServerLogin invalid device count="+pServerDevList.num);
					return -1;
				}
				
				pServerDevList.sdev = new VtServerDevTag[pServerDevList.num];
				for (int i=0; i<pServerDevList.num; i++){
					pServerDevList.sdev[i] = new VtServerDevTag();
				}		
				for (int i=0; i<pServerDevList.num; i++)
				{
					int offset = i*sdev_length+5;
					System.arraycopy(m_ctrlMessage.param, offset, pServerDevList.sdev[i].dev_ip_addr, 0, 4);
					pServerDevList.sdev[i].ctrl_port = Converter.byteArray2Short(m_ctrlMessage.param, offset+4);
					pServerDevList.sdev[i].data_port = Converter.byteArray2Short(m_ctrlMessage.param, offset+6);
					pServerDevList.sdev[i].dev_name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8, 81);
					pServerDevList.sdev[i].name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81, 15);
					pServerDevList.sdev[i].pwd = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81+15, 15);
					pServerDevList.sdev[i].resecved = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81+15*2, 16);
				}

				for (int i=0; i<pServerDevList.num; i++)
				{
					// The stored entry gets the qualified name server.child, which
					// GetChildIndexByName matches against; m_child_name_list keeps the raw name
					// that the data loop uses.
					VtServerDevTag pServDev = new VtServerDevTag();
					pServDev.ctrl_port = pServerDevList.sdev[i].ctrl_port;
					pServDev.data_port = pServerDevList.sdev[i].data_port;
					pServDev.dev_ip_addr = pServerDevList.sdev[i].dev_ip_addr;
					pServDev.dev_name = (m_device_name+"."+new String (pServerDevList.sdev[i].dev_name)).toCharArray();
					System.arraycopy(pServerDevList.sdev[i].name, 0, pServDev.name, 0, new String(pServerDevList.sdev[i].name).length());
					System.arraycopy(pServerDevList.sdev[i].pwd, 0, pServDev.pwd, 0, new String(pServerDevList.sdev[i].pwd).length());
					m_server_child_list.add(pServDev);
					
					String dev_name = new String (pServerDevList.sdev[i].dev_name);
					m_child_name_list.add(dev_name);
					// The first child becomes the current one, so messages use index 0 until
					// SetChildDevice chooses another.
					if (i == 0){
						m_current_magic_no = i;
						m_current_child_device = new String (pServerDevList.sdev[i].dev_name).toCharArray();
					}
				}
				return 1;
			}
			else
			{
				Log.i("GraphCtrl","ServerLogin E_FAIL");

				return -1;
			}
		
	}
	/**
	 * Selects the child whose index is sent as the magic number on later messages. The index must
	 * follow the order of the last ServerLogin list.
	 */
	public void SetChildDevice(int child_index, byte [] child_device_name){
		m_current_magic_no = child_index;
		m_current_child_device =new String (child_device_name ).toCharArray();
	}
	
	/**
	 * Linear search of the qualified names, so child_name must include the server prefix. Returns
	 * -1 when nothing matches or the list is empty.
	 */
	public int GetChildIndexByName(String child_name){

		if (m_server_child_list.size() > 0){
			for (int i = 0; i<m_server_child_list.size(); i++){
				String dev_name = new String (m_server_child_list.get(i).dev_name);
				if (child_name.equals(dev_name))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the raw child name stored at index, or an empty string when index is out of range.
	 * The data loop calls it with the outer packet token to label frames and to pick the charset.
	 */
	public String GetChildDeviceNameByIndex(int index){

		if (m_server_child_list.size() > 0){
			for (int i = 0; i<m_server_child_list.size(); i++){
				 servDev = this.m_server_child_list.get(i);
				 if (i == index){
					 return m_child_name_list.get(i);					 
				 }
			}
		}
		return "";
	}
	
	public void SetUser(String name, String passsword)
	{
		m_User = name;
		m_Password = passsword;
	}

	/**
	 * Opens the data channel of a server device. It sends command 23, opens the data socket on the
	 * first 1-second timeout, and waits for reply 103. A status-0 reply after the socket was
	 * opened starts the data thread and returns 1. Any other reply closes the channel and retries,
	 * three attempts in all, after which command 17 is posted. Every exit releases
	 * DATAPORT_CONNECT_LOCK.
	 */
	private long ServerConnectDataPort()
	{
		long retVol = -1;
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		DATAPORT_CONNECT_LOCK.lock();
		
		retryLoop:
		while(true)
		{
			msg.cmd = 23;
			msg.bAck = true;
			msg.param_len = 0;
	
			int wait_cnts = 0;
			if (SendMsg(msg)==1)
			{
				while (!m_CtrlRecv_Exit)
				{
					if (IsReadyToRecv(1*1000) != 1)
					{
						// wait_cnts++ compares the old value, so up to 25 timeouts are tolerated;
						// the first one (old value 0, now 1) is where the socket gets opened.
						if (wait_cnts++ < 5 * 5)
						{
							// on the first timeout, open the data port connection
							if ((wait_cnts == 1)&&(netStream.ConnectDataPort (m_cIp, m_DataPortNo,m_LocalDataPortNo)==-1))
							{
								break;
							}
							continue;
						}
						break;
					}
					if (RecvMsg(msg) != 1)
					{
						break;
					}
					if (msg.cmd == 103)
					{
						// wait_cnts >= 1 guarantees the socket exists before the data thread
						// starts reading.
						if (msg.param[0] == 0 && wait_cnts >= 1)
						{
							// Released before startRecvData, so the lock is not held while the new
							// thread starts.
							DATAPORT_CONNECT_LOCK.unlock();
							
							startRecvData();
							return 1;
						}
						ServerDisconnectDataPort(true);
						// ++retry_cnt < 3 retries after the first and second failures; the third
						// failure falls through.
						if (++retry_cnt < 3)
						{
							continue retryLoop;
						}

						// Posting 17 makes the control loop tear down both ports and end.
						COMMAND_LOCK.lock();
						m_dcmd.d_id = 17;
						m_dcmd.ptr = 0;
						COMMAND_LOCK.unlock();
						break;
					}
				}
			}
			retVol = -1;
			break;
		}
		
		DATAPORT_CONNECT_LOCK.unlock();
		return retVol;

	}

	/**
	 * Tells the data loop to stop, optionally sends command 24 to the server, and closes the data
	 * socket. Always returns 1.
	 */
	private long ServerDisconnectDataPort(boolean bSendMsg)
	{
		m_DataRecv_Exit = true;
		if (bSendMsg == true)
		{
			m_ctrlMsg.cmd = 24;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;

			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1;
	}
	
	/**
	 * Sends command 40 without waiting for an ack; of the 32 parameter bytes only the first is
	 * set, to m_vediostream_Type.
	 */
	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 40;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte) m_vediostream_Type;
				
		SendMsg(m_ctrlMsg);	
	}

	// Child devices of a server (type 2) receive through the shared message queue of the parent
	long IsReadyToRecv(int ms)
	{
		// A child polls the parent's queue once per attempt for ms attempts. Each attempt also
		// sleeps at least 1 ms, so the wait lasts at least ms milliseconds. Returns 1 when a
		// message is ready, otherwise -1.
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			boolean result = false;
			for (int delay = 0; delay < ms; delay++)
			{
				result = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (result)
				{
					break;
				}
				try
				{
					sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (result)
			{
				return 1;
			}
			return -1;
		}
		// Direct and server devices wait on their own socket.
		return netStream.Is_Ready_To_Recv(ms);
	}

	long RecvMsg(Message_Small_Tag msg)
	{
		// A child always reports success here, so call IsReadyToRecv first and receive only when
		// it returned 1.
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	long RecvMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	// Child devices of a server (type 2) send through the parent's stream
	public long SendMsg(Message_Small_Tag msg)
	{
		// Children wrap the message with their magic number and child name so the server can route
		// it.
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
			{
				return -1;
			}
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	@Override
	public long SendMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
			{
				return -1;
			}
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	/**
	 * Tells the registered handler, with what 0 and the device name, that the server's child list
	 * changed. Nothing happens without a handler.
	 */
	void serverDeviceChangeNotify()
	{
		if (serverDeviceChangeNotify_Handler != null)
		{
			serverDeviceChangeNotify_Handler.sendMessage(serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}

	void setServerDeviceChangeNotifyHandler(Handler serverDeviceChangeNotifyHandler)
	{
		serverDeviceChangeNotify_Handler = serverDeviceChangeNotifyHandler;
	}

	/**
	 * Set this before Connect_Device, because connecting, receiving and data handling all branch
	 * on the type.
	 */
	public void setM_dev_type(int deviceType)
	{
		m_dev_type = deviceType;
	}

	@Override
	public void SetDevice(String name, String ip)
	{
		m_device_name = name;
		m_cIp = ip;
	}

	/**
	 * Narrows both ports to int; call it before connecting.
	 */
	public void SetDevicePort(long ctrl_port, long data_port)
	{
		m_CtrlPortNo = (int) ctrl_port;
		m_DataPortNo = (int) data_port;
	}

	public void setDeviceLocalPort(long localPort, boolean isCtrlPort)
	{
		if (isCtrlPort)
		{
			m_LocalCtrlPortNo = (int) localPort;
		}
		else
		{
			m_LocalDataPortNo = (int) localPort;
		}
	}

	public void SetDevicePort(long port, boolean isCtrlPort)
	{
		if (isCtrlPort)
		{
			m_CtrlPortNo = (int) port;
		}
		else
		{
			m_DataPortNo = (int) port;
		}
	}

	public void setDeviceQrcode(String qr_code)
	{
		m_QRCode = qr_code;
	}

	/**
	 * Stored, and also passed to the current transport. Values 2 to 4 also affect the QR-code
	 * retry in the control loop.
	 */
	public void setNatMapping(int NatMapping)
	{
		m_nat_mapping = NatMapping;
		if (netStream != null)
		{
			netStream.setNatMapping(m_nat_mapping);
		}
	}

	public void setP2PConnectType(int ConnectResult)
	{
		m_connect_result = ConnectResult;
		if (netStream != null)
		{
			netStream.setConnectResult(ConnectResult);
		}
	}


	/**
	 * Requests live video channels. It stores the masks even when not connected. Once connected,
	 * it sends command 60 without an ack, unless the channels and picture size equal the last
	 * successful request. Returns 1 when the request is sent or unchanged, and -1 when not
	 * connected or when the send fails.
	 */
	public long SetLiveChs(int liveChs, int dataFilter, int liveChs32, int dataFilter32)
	{
		m_ctrlMsg.clear();
		if(m_open_google_map)
		{
			liveChs = -1;
			liveChs32 = -1;
			dataFilter = liveChs32;
			dataFilter32 = liveChs32;
		}

		m_live_chs = liveChs;
		m_live_chs32 = liveChs32;
		m_live_data_filter = dataFilter;
		m_live_data_filter32 = dataFilter32;

		// The masks saved above still steer the data loop's channel filter while disconnected.
		if(is_connecting == false)
			return -1;
		m_live_auds = last_live_auds;
		m_live_auds32 = last_live_auds32;

		// nothing changed since the last successful request
		if(liveChs == last_live_chs && liveChs32 == last_live_chs32 && 
				(m_channelWidth == m_last_channelWidth && m_channelHeight == m_last_channelHeight) )
		{
			return 1;
		}

		m_VtLiveChsParam.liveChs = liveChs;
		m_VtLiveChsParam.liveAuds = last_live_auds;
		Log.i("GraphCtrl", "liveChs32=" + liveChs32);
		m_VtLiveChsParam.liveChs32 = liveChs32;
		m_VtLiveChsParam.liveAuds32 = last_live_auds32;
		m_VtLiveChsParam.dataFilter = dataFilter;
		m_VtLiveChsParam.dataFilter32 = dataFilter32;
		m_VtLiveChsParam.ext_length = 0;
		
		int i;
		long index, liveChsLong,liveChsLong32;
		
		// index is 2^32. Adding it to a negative mask gives the same 32 bits read as an unsigned
		// value: -1 becomes 0xFFFFFFFF, so every channel bit tests set, while 0 becomes
		// 0x100000000 with bits 0-31 clear.
		index = 0x01;
		index<<=32; // use long avoid use negative value
		if(liveChs >0)
			liveChsLong = liveChs;
		else
			liveChsLong = index + liveChs; 
		// Channels 0-15: selected channels get the current width and height and the others get 0.
		// is_record is always false here.
		for(i = 0; i < 16; i++)
		{
			m_VtLiveChsParam.is_record[i] = false;
			if( (liveChsLong & (1<<i)) != 0)
			{
				m_VtLiveChsParam.ch_width[i] = m_channelWidth;
				m_VtLiveChsParam.ch_height[i] = m_channelHeight;
			}
			else
			{
				m_VtLiveChsParam.ch_width[i] = 0;
				m_VtLiveChsParam.ch_height[i] = 0;
			} 
		}
		// 144 bytes is the size of the 16-channel high block: 16 one-byte flags plus 16 widths and
		// 16 heights of 4 bytes each.
		m_VtLiveChsParam.ext_length = 144;

		for(i = 0; i < 16; i++)
		{
			m_VtLiveChsParam.is_record_hi[i] = false;
			// Channels 16-31 come from bits 16-31 of the same mask.
			if( (liveChsLong & (1L<<(i+16))) != 0)
			{
				m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
				m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
			}
			else
			{
				m_VtLiveChsParam.ch_width_hi[i] = 0;
				m_VtLiveChsParam.ch_height_hi[i] = 0;
			} 
		}
		// This is the value that gets sent: 144 plus the 32-channel group, whose 12-byte header,
		// 32 flags, 32 widths and 32 heights add 12 + 32 + 128 + 128 = 300, giving 444.
		m_VtLiveChsParam.ext_length = 444;
		if(liveChs32 >0)
			liveChsLong32 = liveChs32;
		else
			liveChsLong32 = index + liveChs32; 
		Log.e("SetLiveChs", "chs_long32=" + liveChsLong32); 
		// Channels 32-63 come from bits 0-31 of liveChs32.
		for(i = 0; i < 32; i++)
		{
			m_VtLiveChsParam.is_record_32_hi[i] = false;
			if( (liveChsLong32 & (1L<<i)) != 0 )
			{
				m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
				m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
			}
			else
			{
				m_VtLiveChsParam.ch_width_32_hi[i] = 0;
				m_VtLiveChsParam.ch_height_32_hi[i] = 0;
			} 
		}

		// serialize the parameters into the message buffer
		int pBuffer = 0;
		// liveChs
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveChs));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveChs);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
	
	// Layout: three ints; flags, widths and heights for channels 0-15; the extension length; the
	// same three arrays for channels 16-31; three ints for the 32 group; its three arrays; 17
	// reserved ints. That is 12 + 144 + 4 + 144 + 12 + 288 + 68 = 672 bytes.
	for(i = 0; i < 16; i++)
	{	
		// in zoom mode every channel is flagged as true
		if(m_zoomMode == 1)
		{
			Boolean EnableAudio = true;
			System.arraycopy(Converter.Bool2ByteLH(EnableAudio), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(EnableAudio));
		}
		else
			System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
	} 
	for(i = 0; i < 16; i++)
	{	
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
	} 
	for(i = 0; i < 16; i++)
	{
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
	} 
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ext_length));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ext_length);
		for(i = 0; i < 16; i++)
		{	
			if(m_zoomMode == 1)
			{
				Boolean EnableAudio = true;
				System.arraycopy(Converter.Bool2ByteLH(EnableAudio), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(EnableAudio));
			}
			else
	System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
		} 
		for(i = 0; i < 16; i++)
		{
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
		} 
		for(i = 0; i < 16; i++)
		{
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
		} 

	// liveChs32
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);
	for(i = 0; i < 32; i++)
	{	
		if(m_zoomMode == 1)
		{
			Boolean EnableAudio = true;
			System.arraycopy(Converter.Bool2ByteLH(EnableAudio), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(EnableAudio));
		}
		else
	System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
	} 
	for(i = 0; i < 32; i++)
	{	
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
	} 
	for(i = 0; i < 32; i++)
	{
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
	} 
	for(i = 0; i < 17; i++)
	{
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
	} 
			// 672 matches the serialised layout above; the device sends no ack for command 60.
			m_ctrlMsg.cmd = 60;
			m_ctrlMsg.param_len = 672;
			m_ctrlMsg.bAck = false;
			
		 	if(SendMsg(m_ctrlMsg) == 1)
		 	{
		 	// The last-sent values change only after a successful send, so a failed request is
		 	// attempted again on the next call.
		 	last_live_chs = liveChs;
		 	last_live_chs32 = liveChs32;
		 	last_live_data_filter = dataFilter;
		 	m_live_data_filter = 0;
		 	last_live_data_filter32 = dataFilter32;
		 	m_live_data_filter32 = 0;
		 	m_last_channelWidth = m_channelWidth;
		 	m_last_channelHeight = m_channelHeight;
		 	return 1;
		 	}
		 	return  -1;
 	}
	
	// Sets the live audio channels.
	public long SetLiveAudio(int auds, int auds32)
	{

		m_ctrlMsg.clear();
		m_live_chs = last_live_chs;
		m_live_auds = auds;
		m_live_chs32 = last_live_chs32;
		m_live_auds32 = auds32;

		if(is_connecting == false)
			return 1;

		if((auds != last_live_auds || auds32 != last_live_auds32) )
		{
			m_VtLiveChsParam.liveChs = last_live_chs;
			m_VtLiveChsParam.liveAuds = auds;
			m_VtLiveChsParam.liveChs32 = last_live_chs32;
			m_VtLiveChsParam.liveAuds32 = auds32;
			m_VtLiveChsParam.dataFilter = last_live_data_filter;
			m_VtLiveChsParam.dataFilter32 = last_live_data_filter32;
			m_ctrlMsg.cmd = 60;
 			m_ctrlMsg.param_len = 672;
 			m_ctrlMsg.bAck = false;
			
			int i;
			m_VtLiveChsParam.ext_length = 0;
			// The bit tests use the int masks directly; for a negative mask they select the same
			// bits 0-31 as the unsigned conversion in SetLiveChs. Zoom mode is not applied here.
			for(i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record[i] = false;
				if( (m_VtLiveChsParam.liveChs & (1<<i)) != 0 )
				{
					m_VtLiveChsParam.ch_width[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height[i] = m_channelHeight;
				}
				else
				{
					m_VtLiveChsParam.ch_width[i] = 0;
					m_VtLiveChsParam.ch_height[i] = 0;
				} 
			}
			m_VtLiveChsParam.ext_length = 144;
			for(i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record_hi[i] = false;
				if( (m_VtLiveChsParam.liveChs & (1<<(i+16))) != 0 )
				{
					m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
				}
				else
				{
					m_VtLiveChsParam.ch_width_hi[i] = 0;
					m_VtLiveChsParam.ch_height_hi[i] = 0;
				} 
			}
			m_VtLiveChsParam.ext_length = 444;
			
			for(i = 0; i < 32; i++)
			{
				m_VtLiveChsParam.is_record_32_hi[i] = false;
				if( (m_VtLiveChsParam.liveChs32 & (1<<i)) != 0 )
				{
					m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
				}
				else
				{
					m_VtLiveChsParam.ch_width_32_hi[i] = 0;
					m_VtLiveChsParam.ch_height_32_hi[i] = 0;
				} 
			}
			// serialize the parameters into the message buffer
			int pBuffer = 0;
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveChs));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveChs);
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
			}
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
			}
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
			}
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ext_length));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ext_length);
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
			}
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
			}
			for(i = 0; i < 16; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
			}
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
			pBuffer += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);
			for(i = 0; i < 32; i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
			}
			for(i = 0; i < 32; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
			}
			for(i = 0; i < 32; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
			}
			for(i = 0; i < 17; i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
				pBuffer += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
			}
			long ret = SendMsg(m_ctrlMsg);
			if( ret== 1)
			{
		 	// Stopping the player here is what silences audio; the data loop only creates or
		 	// restarts the player when audio frames arrive.
		 	if(auds == 0 && auds32 == 0)
		 	{
				Audio_Struct.AudioThread_Player_Stop();
			}
			last_live_auds = auds;
			last_live_auds32 = auds32;
			return 1;
			}
			return -1;
		}
		return 1;
	}
	
	public boolean IsStatusAfterSendPBCmd()
	{
		if(!m_is_playback) return false;
		return m_is_status_after_sendpbcmd;
	}
	
    /**
     * Playback state from the last full poll reply, masked to 16 bits.
     */
    public int PB_State() { return event_status.pb_state; }


	/**
	 * Requests playback channels with command 20 and no ack, but only when a channel mask changed.
	 * It always records the new masks, which the data loop uses to filter playback frames, and
	 * returns 1.
	 */
	public long SetPBChs(int chs, int data_filter, int chs32_hi, int data_filter32_hi){
		int msgIndex = 0;
		m_ctrlMsg.clear();
		if(m_open_google_map==true){
			chs = -1;
			data_filter = -1;
			chs32_hi = -1;
			data_filter32_hi = -1;
		}

		if(m_pb_chs == chs && m_pb_chs32 == chs32_hi){
			// Nothing is sent when the playing channels are unchanged.
		}
		else{
			m_VtChangePlayingChs.chs = chs;
			// ANDing with ~0 keeps every bit, so the filters are sent unchanged.
			m_VtChangePlayingChs.dataFilter = (data_filter&~0);
			m_VtChangePlayingChs.chs32_hi = chs32_hi ;
			m_VtChangePlayingChs.dataFilter32_hi = (data_filter32_hi&~0) ;

			m_ctrlMsg.cmd = 20;
			// 24 bytes are declared, but only the four 4-byte fields are written; the last 8 bytes
			// stay as clear() left them.
			m_ctrlMsg.param_len = 4*6;
			m_ctrlMsg.bAck = false;
			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs), 0, m_ctrlMsg.param, msgIndex,Sizeof.sizeof(m_VtChangePlayingChs.chs));
			msgIndex += Sizeof.sizeof(m_VtChangePlayingChs.chs);
			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter), 0, m_ctrlMsg.param, msgIndex,Sizeof.sizeof(m_VtChangePlayingChs.dataFilter));
			msgIndex += Sizeof.sizeof(m_VtChangePlayingChs.dataFilter);
			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs32_hi), 0, m_ctrlMsg.param, msgIndex,Sizeof.sizeof(m_VtChangePlayingChs.chs32_hi));
			msgIndex += Sizeof.sizeof(m_VtChangePlayingChs.chs32_hi);
			System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter32_hi), 0, m_ctrlMsg.param, msgIndex,Sizeof.sizeof(m_VtChangePlayingChs.dataFilter32_hi));
			msgIndex += Sizeof.sizeof(m_VtChangePlayingChs.dataFilter32_hi);
			SendMsg(m_ctrlMsg);
		}

		m_pb_chs = chs;
		m_pb_data_filter = data_filter;
		 m_pb_chs32 = chs32_hi ;
		m_pb_data_filter32 =  data_filter32_hi;
		return 1;
	}

	/**
	 * Only stores the playback audio masks that the data loop checks per frame; nothing is sent to
	 * the device. If both are 0 the player is also stopped. Returns -1 when not connected.
	 */
	public long SetPBAudio(int auds, int auds32){
		if(is_connecting==false)
			return -1;
		else{
			if(auds==0 && auds32==0){
				Audio_Struct.AudioThread_Player_Stop();
			}
			m_pb_auds = auds;
			m_pb_auds32 = auds32;
			return 1;
		}
	}

	/**
	 * Clamps to at least 3 poll cycles: 1 becomes 3, 10 stays 10.
	 */
	public void setDisconnectionLatency(int disconnectionLatency)
	{
		m_disconnection_latency = disconnectionLatency < 3 ? 3 : disconnectionLatency;
	}



	/**
	 * Starts or resumes a connection on the caller's thread. It resets reconnect state and the
	 * live masks, makes sure the control thread runs, and posts the command that matches the
	 * current state. It then blocks up to five seconds until the loop has taken the command. With
	 * neither address nor QR code it sets error_code 2 and returns.
	 */
	public void Connect_Device(){

		Log.i("Connect_Device", "GraphCtrl : Connect "+m_device_name+" " +
				m_cIp+ " "+m_User + " is_connect_in_progress="+is_connect_in_progress + " m_state="+m_state );
		reConnectQRcode=true;
		m_need_reconnect=true;
		m_reconnect_time_count=1;
		m_notifyDVR_disconnectedHandler=null;
		m_reconnectSuccessHandler=null;
		last_live_chs=0;
		last_live_auds=0;
		last_live_chs32=0;
		last_live_auds32=0;
		if(m_cIp.equals("") && m_QRCode.equals(""))
		{
			error_code = 2;
			return;
		}

		// The thread is started before the command is posted. Starting a new thread also resets
		// m_state to 0 and clears the mailbox.
		Create_CtrlRecv_Thread();
		if( !is_connect_in_progress)
		{
			Connect_Device_Lock.lock();
			is_connect_in_progress =true;
			Connect_Device_Lock.unlock();
			COMMAND_LOCK.lock();
			// Disconnected: post connect (16). Connected with live RTSP: nothing to do. Connected
			// otherwise: post 20 to open the data port.
			if(m_state==0)
				m_dcmd.d_id = 16;
			else if(m_is_rtsp && m_is_support_rtsp && m_is_rtsp_playback==false){
				m_dcmd.d_id = 0;
				is_connect_in_progress = false;
			}
			else
				m_dcmd.d_id = 20;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();


			m_keep_running = true;
			// The wait ends as soon as the loop resets d_id to 0, or after five one-second sleeps.
			// In the RTSP case d_id is already 0, so it ends at once.
			int timer_count = 0;
			// Wait up to five seconds for the command to be taken up
			while(timer_count < 5 && m_dcmd.d_id != 0) {
				try {
					sleep(1000);
				} catch (InterruptedException e) { // java.lang.InterruptedException: sleep interrupted
					System.out.printf("sleep(1000) in method of Connect_Device() \n");
				}
				timer_count++;
			}

		}
	}

	/**
	 * Same as Connect_Device, but it posts command 19, which the loop handles like 16, and it
	 * disarms automatic reconnect. It also skips the empty-address check.
	 */
	public void AutoConnect_Device(){
		Log.i("GraphCtrl", "GraphCtrl : AutoConnect "+m_device_name+" " +m_cIp+ " "+m_User);
		last_live_chs=0;
		last_live_auds=0;
		last_live_chs32=0;
		last_live_auds32=0;
		Create_CtrlRecv_Thread();
		if( !is_connect_in_progress)
		{
			reConnectQRcode=true;
			Connect_Device_Lock.lock();
			is_connect_in_progress=true;
			Connect_Device_Lock.unlock();
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 19;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();


			m_keep_running = true;
			m_need_reconnect=false;
			m_reconnect_time_count=1;
			m_notifyDVR_disconnectedHandler=null;
			m_reconnectSuccessHandler=null;
			int timer_count = 0;
			while(timer_count < 5 && m_dcmd.d_id != 0) {
				try {
					sleep(1000);
				} catch (InterruptedException e) { // java.lang.InterruptedException: sleep interrupted
					System.out.printf("sleep(1000) in method of AutoConnect_Device() \n");
				}
				timer_count++;
			}
		}
	}


	/**
	 * Posts 17 (full disconnect, ending the control loop) or 21 (data channel only), stops the
	 * data loop right away through m_DataRecv_Exit, and stops any transport retry. The control
	 * loop itself calls this on login and customer-check failures.
	 */
	@Override
	public void Disconnect_Device(boolean bDestroyThread){

		Log.i("GraphCtrl", "Disconnect_Device Start>"+ bDestroyThread);
		m_need_reconnect=false;
		if(netStream != null)
			netStream.StopRetry();

		COMMAND_LOCK.lock();
		m_dcmd.d_id = bDestroyThread?17:21;
		// A non-null ptr (0 boxes to an Integer) makes the connected-state handler of 17 return
		// from the loop directly.
		m_dcmd.ptr = 0;
		COMMAND_LOCK.unlock();

		Connect_Device_Lock.lock();
		m_DataRecv_Exit = true;
		Connect_Device_Lock.unlock();

		if(bDestroyThread){
			m_keep_running = false;

			is_connecting = false;
			is_connect_in_progress=false;
		}
		Log.i("GraphCtrl", "Disconnect_Device end");
	}

	/**
	 * Starts a control thread only when none is alive and the previous loop has flagged itself
	 * finished. In that case it also resets the state to disconnected and drops any pending
	 * command, so call it before posting a command.
	 */
	public void Create_CtrlRecv_Thread()
	{
		Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish +" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);

		boolean alive = (CtrlRecv_Thread != null) && CtrlRecv_Thread.isAlive();

		if( !alive && ctrlLoopIsFinish )
		{
			is_connect_in_progress = false;
			m_state = 0;

			m_dcmd.d_id = 0;

			m_CtrlRecv_Exit = false;
			CtrlRecv_Thread = new Java_CtrlRecv_Thread_Create();
			CtrlRecv_Thread.start();
		}
	}
	/**
	 * A child counts as connected only while its parent's control link is up and its own login
	 * succeeded.
	 */
	@Override
	public boolean Is_Connect_Ctrl() {
		if (m_dev_type == 2) {
			return (m_parent_netStream != null &&
					m_parent_netStream.Is_Connect_Ctrl() &&
					ctrl_port_connected );
		}
		else {
			return (netStream.Is_Connect_Ctrl() &&
					ctrl_port_connected );
		}
	}
	/**
	 * Also false as soon as m_DataRecv_Exit is set, even before the socket is closed.
	 */
	@Override
	public boolean Is_Connect_Data() {
		if (m_dev_type == 2) {
			return (m_parent_netStream != null &&
					m_parent_netStream.Is_Connect_Data() &&
					!m_DataRecv_Exit &&
					data_port_connected );
		}
		else {
			return (netStream.Is_Connect_Data() &&
					!m_DataRecv_Exit &&
					data_port_connected );
		}
	}
	@Override
	public boolean Is_Connect_State()
	{
		return m_state==1;
	}
	boolean Is_Alarm_Ack_back()
	{
		return bAck_AlarmNotify;
	}
	/**
	 * Decides whether the app may use this device. check_CustomCode groups both the device's
	 * customer code and the app's code 4. Equal groups are accepted; otherwise only the fixed
	 * cross-group pairings listed in the condition pass. A group value of -1 stands for a code
	 * that belongs to no group.
	 */
	private boolean checkCustomCode(_SystemInfo2_ sysInfo2) {
		boolean return_value = false;
		int dvr_custom_group = -1;
		int mobile_custom_group = -1;

		dvr_custom_group = check_CustomCode(sysInfo2.custCode);
		mobile_custom_group = check_CustomCode(4);

		if(
		( dvr_custom_group == -1 && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value())
				|| ( dvr_custom_group == mobile_custom_group)
				|| ( dvr_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value() && mobile_custom_group == -1)
				|| ( sysInfo2.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1] && mobile_custom_group == Message_H.CUSTOM_NUM.GKB.get_value())
				|| ( sysInfo2.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1] && mobile_custom_group == Message_H.CUSTOM_NUM.TWG.get_value())
                || ( dvr_custom_group == Message_H.CUSTOM_NUM.TWG.get_value() && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value())
		) {
			return_value = true;
		}
		return return_value;
	}

	/**
	 * Returns the group value of the first code table that contains code, checking the tables in
	 * the order written, or -1 when no table contains it.
	 */
	int check_CustomCode(int code){
		for(int indexCode = 0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_KCA.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.KCA.get_list(Message_H.CUSTOM_NUM.KCA.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.KCA.get_value();
			}
		}

		for(int indexCode=0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_GKB.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.GKB.get_list(Message_H.CUSTOM_NUM.GKB.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.GKB.get_value();
			}
		}

		for(int indexCode = 0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_SNAPAV.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.SNAPAV.get_list(Message_H.CUSTOM_NUM.SNAPAV.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.SNAPAV.get_value();
			}
		}
		for(int indexCode = 0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_DEEPLET.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.DEEPLET.get_value();
			}
		}
		for(int indexCode = 0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_AUVISS.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.AUVISS.get_list(Message_H.CUSTOM_NUM.AUVISS.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.AUVISS.get_value();
			}
		}
		for(int indexCode = 0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_CHANNELVISION.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.CHANNELVISION.get_list(Message_H.CUSTOM_NUM.CHANNELVISION.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.CHANNELVISION.get_value();
			}
		}
		for(int indexCode=0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_TWG.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.TWG.get_list(Message_H.CUSTOM_NUM.TWG.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.TWG.get_value();
			}
		}
		for(int indexCode=0; indexCode< Message_H.CUSTOM_NUM.APP_CODE_ATEC.length; indexCode++){
			if( code == Message_H.CUSTOM_NUM.ATEC.get_list(Message_H.CUSTOM_NUM.ATEC.get_value())[indexCode]){
				return Message_H.CUSTOM_NUM.ATEC.get_value();
			}
		}
		return  -1;
	}


	/**
	 * Control thread body. Each turn it takes any pending command from m_dcmd and acts on it for
	 * the current state; in state 0 with no command it only sleeps and counts toward a reconnect.
	 * Otherwise it waits up to 333 ms for a control message and dispatches it by command number.
	 * On every third empty wait it sends a status poll and checks for loss of the link. Returns 1
	 * when it stops, or 0 without a receive buffer.
	 */
	long CtrlRecv_Proc() {
		ctrlLoopIsFinish = false;
		int latency = m_disconnection_latency;		
		if(netStream == null)
			netStream = new NetStream();
		ctrl_port_connected = false;
		data_port_connected = false;

		error_code = 0;			
		long nStatusOfPoll_status = 0;
		long nStatusOfSRecvMsg = 0;

		int no_response_cnts = 0; 
		int cnts = 0;
		// RetryTimeOut is the number of idle seconds between automatic connect attempts;
		// waitTimeOut is the number of seconds to wait for the data loop to finish before
		// reporting a drop.
		short RetryTimeOut = 10;
		short waitTimeOut = 10;

		if (m_ctrl_recv_msg_ptr == null) {
			nStatusOfSRecvMsg = 0;
			ctrlLoopIsFinish = true;
			return nStatusOfSRecvMsg;
		}
		
		Message_Tag msgPtr = m_ctrl_recv_msg_ptr;
		long handle = 0;

		while (true) {
			
			if (m_CtrlRecv_Exit) {
				break;
			}
			m_ctrlCmd.init();

			// CtrlRecv_Lock keeps the copy consistent for the status readers, and clearing d_id
			// under COMMAND_LOCK lets the next command be posted.
			CtrlRecv_Lock.lock();
			if (m_dcmd.d_id > 0) {
				m_ctrlCmd.d_id = m_dcmd.d_id;
				m_ctrlCmd.ptr = m_dcmd.ptr;

				COMMAND_LOCK.lock();
				m_dcmd.d_id = 0;
				COMMAND_LOCK.unlock();
			}
			CtrlRecv_Lock.unlock();
			
			switch( m_state )
			{
				case 0: // disconnected
				{
					switch( m_ctrlCmd.d_id )
					{
						// 16 comes from Connect_Device and setConnectCommand, 19 from
						// AutoConnect_Device. Both run the full connect: control port, login,
						// live-stream setup and the system-info check.
						case 16: // connect
						case 19:
							{
								Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_CONNECT ===");
								handle = this.ConnectCtrlPort(); 
								if( handle != 1 )
								{
									// A QR-code connect gets one retry. For connect types 5 and 6
									// the link is closed and the connect command posted again; for
									// other types the retry is dropped.
									boolean isQRCodeConnect = false;
									if(!m_QRCode.equals("")) {
										isQRCodeConnect = true;
									}
									
									if(isQRCodeConnect && reConnectQRcode) {
										int connectType = netStream.getConnectResult();
										Log.i("ConnectFail", "connectType=" + connectType);
										if(m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
											StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
										} 
										
										if(connectType == 6 || connectType == 5) {
											if(netStream != null)
												netStream.DisconnectCtrlPort();
											
											setConnectCommand();
										}else {
											reConnectQRcode = false;
										}				
										
									}

									// Final failure: error 32768, and without auto-reconnect the
									// loop ends.
									if(!isQRCodeConnect || (isQRCodeConnect && !reConnectQRcode)) {
										error_code = 32768;
										if( !m_need_reconnect )
										{
											is_connect_in_progress = false;
											m_CtrlRecv_Exit = true;
										}
									}
									
									// Cleared after the first failure, so a second failure in a
									// row takes the final branch above.
									if(reConnectQRcode)
										reConnectQRcode = false;
									continue;
								}
								ctrl_port_connected = true;
								
								// Servers log in with their own command; children and direct
								// devices use Login.
								if(m_dev_type == 1)
								{
									handle = this.ServerLogin(); 
									if( handle != 1 )
									{
										// Status 3, for example, gives 0xa003. Without any reply
										// m_Login_Err_Msg is -1, and ORing a sign-extended -1
										// yields -1.
										error_code = 0xa000 | m_Login_Err_Msg;
										
										// State 1 is set before Disconnect_Device(true), so the
										// posted 17 is handled by the connected branch, which
										// closes the ports, returns to state 0 and ends the loop.
										m_state = 1;
										is_connect_in_progress = false;						
										
										Disconnect_Device( true ); 
										continue;
									}
								}
								else
								{
									handle = this.Login(); 
									if( handle != 1 )
									{
										boolean isQRCodeConnect = false;
										if(!m_QRCode.equals("")) {
											isQRCodeConnect = true;
										}
																			
										if(isQRCodeConnect && reConnectQRcode) {
											int connectType = netStream.getConnectResult();
											Log.i("LoginFail", "connectType=" + connectType);																			
						
											if(m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
												StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
											} 
											if(connectType == 6 || connectType == 5) {
												
												if(netStream != null)
													netStream.DisconnectCtrlPort();
												
												setConnectCommand();
											} else {
												reConnectQRcode = false;
											}
										}
										if(!isQRCodeConnect || (isQRCodeConnect && !reConnectQRcode)) {
											error_code = 0xa000 | m_Login_Err_Msg;
											is_connect_in_progress = false; 
											Log.i("GraphCtrl", "Login ERROR CODE>" + error_code);
											m_state = 1;
											Disconnect_Device( true );
										}										
										
										if(reConnectQRcode)
											reConnectQRcode = false;	
										continue;
									}
								}

								// Set before the next two steps, because GetSysInfoPtr returns
								// null and the request methods refuse while is_connecting is
								// false.
								is_connecting = true; 

								if (m_dev_type != 1) {
									ConfigLiveStream();
								}

								if (m_dev_type != 1 && error_code == 0) {
									// true makes GetSysInfoPtr read the reply on this thread,
									// since the loop cannot dispatch while it is blocked here.
									sys_info = GetSysInfoPtr(true);
									if (sys_info == null || !checkCustomCode(sys_info) ) {
										error_code = -1;
										m_state = 1;
										is_connecting = false; 
										is_connect_in_progress = false;							
										
										Disconnect_Device( true );
										continue;
									}
								}
								// Setting bAck_PollStatus true lets the first idle cycle send a
								// poll straight away.
								bAck_PollStatus = true;
								m_state = 1;
								no_response_cnts = 0;
								is_connect_in_progress = false;							
								m_is_support_rtsp = IsDVRSupportRTSP( sys_info );
								// On a reconnect the data port is reopened by posting 20, unless
								// live view uses RTSP, in which case success is reported at once.
								if(m_need_reconnect) {
									if(!m_is_rtsp || !m_is_support_rtsp) {
										COMMAND_LOCK.lock();
										m_dcmd.d_id = 20;
										COMMAND_LOCK.unlock();
									}
									if(m_is_rtsp && m_is_support_rtsp) {
										if(m_reconnectSuccessHandler != null) {
											m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0, m_device_name));
										}
									}									
								}
								Log.i("GraphCtrl", "=== STATE_CONNECTED ===" );	
							}
							// Skips the receive step for this turn.
							continue;
						// Disconnect while already disconnected: close whatever is still open and
						// stop the loop. Execution still reaches the receive step once before the
						// exit check.
						case 17: // disconnect
							Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DISCONNECT === name=" + m_device_name + " data_port_connected=" + data_port_connected);
							m_DataRecv_Exit = true;
							if( data_port_connected )
							{
								if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
								else {
									 DisconnectDataPort( data_port_connected );
								}
								data_port_connected = false;
							}
							if( ctrl_port_connected )
							{	
								DisconnectCtrlPort();
								ctrl_port_connected = false;
							}
							m_CtrlRecv_Exit = true;
							bAck_PollStatus = true;
							is_connecting = false;                              
							break;			
						// Data-only disconnect in state 0; the loop keeps running.
						case 21: // data disconnect
							Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DATA_DISCONNECT ===name=" + m_device_name + " data_port_connected=" + data_port_connected );
							m_DataRecv_Exit = true;
							if( data_port_connected )
							{
								if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
								else {
									 DisconnectDataPort( data_port_connected );
								}
								data_port_connected = false;
							}
							bAck_PollStatus = true;							                     
							break;
						// No command while disconnected: sleep a second. With auto-reconnect and a
						// drop handler set, the count runs 1 to 10, then connect is reposted and
						// the count restarts at 1. No receive is attempted in this state.
						default:
							try {
								sleep(1000);
								if(m_state == 0 &&  m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
									if(m_reconnect_time_count == RetryTimeOut){
										setConnectCommand();
										m_reconnect_time_count = 1;
									}else {
										m_reconnect_time_count += 1;
									}
								}								
							} catch (InterruptedException e) {
								System.out
										.printf("sleep(1000) in method of CtrlRecv_Proc() \n");
							}
							continue;
					}
				}
				break;			
				case 1: // connected
				{							
					switch( m_ctrlCmd.d_id )
					{
						// A non-null ptr, as posted by Disconnect_Device and the data-port retry
						// paths, returns from the loop immediately. Otherwise the exit flag ends
						// the loop at the top of the next turn.
						case 17: // disconnect
							Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DISCONNECT ===" );
							m_DataRecv_Exit = true;
							if( data_port_connected )
							{
								if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
								else
								{
									 DisconnectDataPort( true );
								}
								data_port_connected = false;
							}
							if( ctrl_port_connected )
							{	
								DisconnectCtrlPort();
								ctrl_port_connected = false;
							}
							
							m_CtrlRecv_Exit = true;
							is_connecting = false;
							m_state = 0;
							bAck_PollStatus = true;
							
							if( m_ctrlCmd.ptr != null )
							{
							    ctrlLoopIsFinish = true;
								return 1;
							}
							
							continue;			
						// Opens the data channel once; a second 20 while connected only resets the
						// progress flags.
						case 20: // connect data port
							Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_CONNECTDATA ===" );
							if( !data_port_connected )
							{
								if( m_dev_type == 1 )
								{
									handle = this.ServerConnectDataPort(); 
									if( handle != 1 )
									{
										// Data port failure: error 36864, the half-open channel is
										// closed, and the loop stays connected on the control
										// port.
										error_code = 36864;
										ServerDisconnectDataPort( true );
										is_connect_in_progress = false;	
										continue;
									}
								}
								else
								{
									handle = this.ConnectDataPort(); 
									if( handle != 1 )
									{
										error_code = 36864;
										DisconnectDataPort( true );
										data_port_connected = false;
										is_connect_in_progress = false;	
										Log.i("GraphCtrl", "ConnectDataPort ERROR CODE>" + error_code);
										continue;
									}
								}
								data_port_connected = true;
								if(m_need_reconnect && m_reconnectSuccessHandler != null) {
									m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0, m_device_name));
								}
								Log.i("GraphCtrl", "data_port_connected" );
							}
							
							is_connect_in_progress = false;
							
							bAck_PollStatus = true; 
							continue;
						// Closes only the data channel; the control link and the loop continue.
						case 21: // data disconnect
							Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DATA_DISCONNECT ===" );
							m_DataRecv_Exit = true;
							if( data_port_connected )
							{
								if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
								else {
									 DisconnectDataPort( true );
								}
								data_port_connected = false;
							}
							bAck_PollStatus = true; 
							continue;
					}
				}
				break;
			}
			
			long nStatusOfIsReadyToRecv = 1;
			
			// Each empty wait is 333 ms, so three empty waits make one poll cycle of roughly a
			// second.
			if( this.IsReadyToRecv( 333 ) == 1 )
			{
				nStatusOfSRecvMsg = this.RecvMsg( msgPtr );
				// A receive error means the link is lost: close both ports, go to state 0 and
				// stop. With auto-reconnect and a drop handler, it waits up to 10 s for the data
				// loop, notifies, and posts connect. Posting connect also clears m_CtrlRecv_Exit,
				// so the loop keeps running and reconnects.
				if( nStatusOfSRecvMsg != 1)
				{
					Log.i("GraphCtrl", "CtrlRecv Error recv msg" + " name=" + m_device_name + " data_port_connected=" + data_port_connected);
					m_DataRecv_Exit = true;
					
					if( data_port_connected )
					{
						if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
						else {
							 DisconnectDataPort( true );
						}
						data_port_connected = false;
					}
					if( ctrl_port_connected )
					{	
						DisconnectCtrlPort();
						ctrl_port_connected = false;
					}
					
					is_connecting = false; 
					m_CtrlRecv_Exit = true;
					m_state = 0;	
					
					if( m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
				    	int count = 0;   	    					
				    	while( !dataLoopIsFinish && count < waitTimeOut) {
				    		try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							count++;
				    	}
				    					    					    		
						m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0, m_device_name));
						setConnectCommand(); 	
					}
					
					continue;
				}
				// Any received message counts as a sign of life and resets the count of unanswered
				// polls.
				no_response_cnts = 0;

				// A server only routes: 29 carries a child's message and 30 a change in the child
				// list. Every other command is ignored.
				if (m_dev_type == 1) 
				{
				 switch( msgPtr.cmd )
				{
					case 29:	                		
						// Reply 29 layout: 4-byte magic at 0 (only the low 16 bits are kept, so
						// 0x00010002 gives 2), 81-byte child name at 4, ack flag in bit 0 of byte
						// 85, message id at 86, length at 88, data from 92. Both copies are
						// clamped with boundedLength.
						ssm_ptr.sd.magic_no = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
						ssm_ptr.sd.name = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 81);
						ssm_ptr.sd_msg.bAck = (msgPtr.param[85] & 0x01) > 0;
						ssm_ptr.sd_msg.wMsgID = (short) (Converter.byteArray2Short(msgPtr.param, 86) & 0xffff);
						ssm_ptr.sd_msg.wLength = Converter.byteArray2Int(msgPtr.param, 88) & 0xffff;
						System.arraycopy( msgPtr.param, 92, ssm_ptr.sd_msg.byData, 0, boundedLength(msgPtr.param_len, msgPtr.param, 92, ssm_ptr.sd_msg.byData));							                		
						int magic_no = ssm_ptr.sd.magic_no;
						// msgPtr is rewritten into the child's own message before it is queued, so
						// the child reads it exactly as if it had come directly.
						msgPtr.cmd = ssm_ptr.sd_msg.wMsgID;
						msgPtr.bAck = ssm_ptr.sd_msg.bAck;
						msgPtr.param_len = boundedLength(ssm_ptr.sd_msg.wLength, ssm_ptr.sd_msg.byData, 0, msgPtr.param);
						System.arraycopy( ssm_ptr.sd_msg.byData, 0, msgPtr.param, 0, msgPtr.param_len);
						
						if (magic_no >= 0) {
							queueHelper = MessageQueueHelper.sharedInstance();
							// Queued under this server's name and the child index; the child reads
							// it with m_parent_name and its own m_current_magic_no.
							MessageQueueHelper.putRecvMessage(m_device_name, msgPtr, magic_no);
						}
						break;
					case 30:
						if( sNotifyPtr != null )
						{
							// Reply 30 layout: type at 0 (low 16 bits), address at 4, 81-byte name
							// at 8, 32 reserved ints from 89. Type 0 reports the list change and
							// tears down the whole server connection. Type 1 updates the stored
							// address of the child whose name matches.
							sNotifyPtr.type = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
							sNotifyPtr.dev_ip_addr = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 4);
							sNotifyPtr.dev_name = Converter.convertByteArrayToCharArray(msgPtr.param, 8, 81);
							for (int i = 0; i < 32; i++) {	
								sNotifyPtr.reserved[i] = Converter.byteArray2Int( msgPtr.param, 89+ (i * 4)) & 0xffff;  
							}
							
							switch( sNotifyPtr.type )
							{			
							case 0:							
								serverDeviceChangeNotify();
								Disconnect_Device(true);
								break;
							case 1:
								for (int i = 0; i < m_server_child_list.size(); i++ ) {          
								     servDev = m_server_child_list.get( i );
								     if (Arrays.equals(servDev.dev_name, sNotifyPtr.dev_name)) {
								    	 System.arraycopy( sNotifyPtr.dev_ip_addr, 0, servDev.dev_ip_addr, 0, 4 );
								     }
								}							
								break;
							default: break;
							}
						}
						break;
					default: break;
				}
				 continue;
				}
				else 
				{
				 // Replies from a direct device or a child. Each case decodes its fields and sets
				 // the ack flag that its request method waits on.
				 switch( msgPtr.cmd )
				{
					// 16 and 97 both answer the additional share-memory access; 97 also returns
					// data after the status byte.
					case 16:
						bSet_Additional_Cfg_Ok = msgPtr.param[0] == 0;	
						bAck_AddShareMemsAccess = true;
						break;	
					case 97: 
						bGet_Additional_Cfg_Ok = msgPtr.param[0] == 0;	
						if (bGet_Additional_Cfg_Ok) {
							// Copies at most param_len - 1 bytes, limited by both buffers; a
							// 500-byte reply stores 499 bytes.
							add_share_mem_len = boundedLength(msgPtr.param_len - 1, msgPtr.param, 1, add_share_mem_data);
							System.arraycopy( msgPtr.param, 1, add_share_mem_data, 0, add_share_mem_len);
						} else {
							add_share_mem_len = 0;
						}
						bAck_AddShareMemsAccess = true;
						break;						
	
					case 98:
						bUpdate_Additional_Cfg_Ok = msgPtr.param[0] == 0;	
						bAck_UpdateShareMem = true;
						break;
					// A login reply that arrives outside Login updates the shared login fields and
					// bSet_Ok.
					case 82:
						System.out.printf("VTS_ACK_LOGIN - [%x, %x, %x, %x]\n", msgPtr.param[0], msgPtr.param[1], msgPtr.param[2], msgPtr.param[3]);
						m_Login_Err_Msg = msgPtr.param[0];							
						bSet_Ok = msgPtr.param[0] == 0 && msgPtr.param[1] != (byte)0xFF; 
						ack_login.byLevel = msgPtr.param[1];
						ack_login.bisNTSC = Converter.byteArray2Boolean(msgPtr.param, 2);
						ack_login.byRes = msgPtr.param[3];	
						bAck_Login = true;
						break;						
					case 83:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_ShareMemAccess = true;
						break;
					// Share-memory read: the data after the status byte goes into share_mem_data
					// for the ShareMemAccess readers.
					case 84: 
						bGet_Ok = msgPtr.param[0] == 0;	
						System.arraycopy( msgPtr.param, 1, share_mem_data, 0, boundedLength(msgPtr.param_len-1, msgPtr.param, 1, share_mem_data));
						bAck_ShareMemAccess = true;
						break;
					case 85:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_UpdateShareMem = true;
						break;
					// A refused broadcast notifies the eject handler only if this side was
					// broadcasting, then clears the flag.
					case 90:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_AudioBroadCast = true;
						if(!bSet_Ok) {							
							if(can_play_remote_audio && m_audioBroadcastEjectHandler != null) 
								m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0, m_device_name));
							
							can_play_remote_audio = false;
						}
						break;
					// The device has ended the broadcast; the handler is notified whatever the
					// local flag says.
					case 91:
						
						if(can_play_remote_audio)
							can_play_remote_audio = false;

						if(m_audioBroadcastEjectHandler != null) {
							m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0, m_device_name));
						}
						break;
					case 123:
						System.out.printf("VTS_ACK_GET_ALARM_O_STATE\n");
						bGet_Ok = msgPtr.param[0] == 0;
						alarm_o = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
						bAck_GetAlarmOState = true;
                        break;
					case 125:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_Logout = true;
						break;
					case 94:
						bGet_Ok = msgPtr.param[0] == 0;	
						// four serial rows of 7 chars, four key rows of 5, then 4 reserved
						for (int i = 0; i < 4; i++) {
							// Serial character i,j sits at byte 1 + 7i + j and key character i,j
							// at 29 + 5i + j; so row 2, column 3 of the serial is byte 18, and the
							// four reserved bytes start at 49.
							for (int j = 0; j < 7; j++)
								spinfo.serial[i][j] = (char) (msgPtr.param[1 + i * 7 + j] & 0xff);
							for (int j = 0; j < 5; j++)
								spinfo.protectionKey[i][j] = (char) (msgPtr.param[29 + i * 5 + j] & 0xff);
							spinfo.reserved[i] = (char) (msgPtr.param[49 + i] & 0xff);
						}
						bAck_GetSPInfo = true;
						break;					
					case 92:
						bGet_Ok = msgPtr.param[0] == 0;	
						// The whole info table is parsed in place, starting at offset 1.
						readInfoTable(msgPtr.param, 1, m_info_table);
						
						bAck_GetInfoTable = true;			
						break;
					case 93:
						bSet_Ok = msgPtr.param[0] == 0;
						bAck_SendPtzKey = true;
						break;
					case 104:
						bSet_Ok = msgPtr.param[0] == 0;
						bAck_StreamDisconnect = true;
						break;
					case 138:
						bSet_Ok = msgPtr.param[0] == 0;
						bAck_StreamDisconnect = true;
						break;
					// Poll reply. It picks a layout by length, compares the new alarm, video-loss
					// and motion bits with the stored status to grow the change masks, then stores
					// the new status. All of this runs under CtrlRecv_Lock, which the status
					// readers also use.
					case 124: // poll status ack
					{
						boolean is_get_ok = (msgPtr.param[0] == 0);
						if( is_get_ok )
						{
							int size_1 = 0;
							int size_2 = 0;
							
							CtrlRecv_Lock.lock();
							
							try
							{
								// Layout by length: 69 bytes or more use the 68-byte layout
								// (sub_version 1), 30 to 68 bytes the 29-byte layout (sub_version
								// 0), and anything shorter only the five basic words.
								if (msgPtr.param_len >= m_EventStatus2_01_Len + 1) 
								{
									size_1 = m_EventStatus2_01_Len;
									event_status.sub_version = 1;
								}
								else if (msgPtr.param_len >= m_EventStatus2_Len + 1 && 
										 msgPtr.param_len < m_EventStatus2_01_Len + 1) 
								{
									size_1 = m_EventStatus2_Len;
									event_status.sub_version = 0;
								}
								else 
								{
									size_2 = m_EventStatus_Len;
									event_status.version = 0;
								}
							
								// From the second reply on, the new values are decoded into
								// m_EventStatus2 and compared with event_status. event_status
								// still holds the previous reply here, because it is updated only
								// further down.
								if( is_event_checked )
								{
									// previous status, compared against the newly received one
									EventStatusTag2 last = event_status;
								
									m_EventStatus2.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
									m_EventStatus2.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
									m_EventStatus2.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
							
									m_EventStatus2.wVLossHi = (short) (Converter.byteArray2Short(msgPtr.param, 31) & 0xffff);
									m_EventStatus2.wMotionHi = (short) (Converter.byteArray2Short(msgPtr.param, 33) & 0xffff);
									m_EventStatus2.ptzCamHi = (short) (Converter.byteArray2Short(msgPtr.param, 35) & 0xffff);
									
									m_EventStatus2.wAIHi = (short) (Converter.byteArray2Short(msgPtr.param, 37) & 0xffff);
									m_EventStatus2.wAOHi = (short) (Converter.byteArray2Short(msgPtr.param, 39) & 0xffff);
									m_EventStatus2.dwAIHi2 = Converter.byteArray2Int(msgPtr.param, 45) & 0xffffffff;
									m_EventStatus2.wVLossHi2 = Converter.byteArray2Int(msgPtr.param, 49) & 0xffffffff;
									m_EventStatus2.wMotionHi2 = Converter.byteArray2Int(msgPtr.param, 53) & 0xffffffff;
									m_EventStatus2.ptzCamHi2 = Converter.byteArray2Int(msgPtr.param, 56) & 0xffffffff;
									
									if( event_status.sub_version > 0 )
									{
										m_EventStatus2.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 67) & 0xffff);
									}
									
									// A differing bit i means a change: an old wMotion of 0x0001
									// and a new one of 0x0003 set bit 1 of motion_changed_mask.
									for( int i = 0; i < 16; i++ ) {
										if( (m_EventStatus2.wVLoss & (1 << i)) 
												!= (last.wVLoss & (1 << i)) ) {
											m_notifyParam.vloss_changed_mask |= (0x01 << i); 
										}
										if( (m_EventStatus2.wMotion & (1 << i)) 
												!= (last.wMotion & (1 << i)) ) {
											m_notifyParam.motion_changed_mask |= (0x01 << i);
										}									
										if( (m_EventStatus2.wAI & (1 << i)) 
												!= (last.wAI & (1 << i)) ) {
											m_notifyParam.alarm_changed_mask |= (0x01 << i);
										}
											
										if( (m_EventStatus2.wVLossHi & (1 << i))
										 != (last.wVLossHi & (1 << i)) ) {
										     m_notifyParam.vloss_hi_changed_mask |= (0x01 << i);
									    }
									    if( (m_EventStatus2.wMotionHi & (1 << i)) 
										 != (last.wMotionHi & (1 << i)) ) {
										     m_notifyParam.motion_hi_changed_mask |= (0x01 << i);
									    }
									    if( (m_EventStatus2.wAIHi & (1 << i)) 
										 != (last.wAIHi & (1 << i)) ) {
										     m_notifyParam.alarm_hi_changed_mask |= (0x01 << i);
									    }
									    
									    if( event_status.sub_version > 0 ) 
										 if( (m_EventStatus2.wAIEx & (1 << i))
												 != (last.wAIEx & (1 << i)) ) {
										      m_notifyParam.alarmEx_changed_mask |= (0x01 << i);
									     }	
									    
									}
									
									for( int i = 0; i < 32; i++ ) {
										if( (m_EventStatus2.wVLossHi2 & (1 << i)) 
												!= (last.wVLossHi2 & (1 << i)) ) {
											m_notifyParam.vloss_3_changed_mask |= (0x01 << i);
										}
										if( (m_EventStatus2.wMotionHi2 & (1 << i)) 
												!= (last.wMotionHi2 & (1 << i)) ) {
											m_notifyParam.motion_3_changed_mask |= (0x01 << i);
										}
										if( (m_EventStatus2.dwAIHi2 & (1 << i)) 
												!= (last.dwAIHi2 & (1 << i)) ) {
											m_notifyParam.alarm_3_changed_mask |= (0x01 << i);
										}
									}
									
								    // When any mask is non-zero the current values are copied
								    // alongside it; the extension inputs are included only in the
								    // newer layout.
								    if(event_status.sub_version > 0) {
									    if( m_notifyParam.alarm_changed_mask > 0 
										 || m_notifyParam.vloss_changed_mask > 0 
								         || m_notifyParam.motion_changed_mask > 0
								         || m_notifyParam.alarmEx_changed_mask > 0
									     || m_notifyParam.vloss_hi_changed_mask > 0
					                     || m_notifyParam.motion_hi_changed_mask > 0
							             || m_notifyParam.alarm_hi_changed_mask > 0
						                 || m_notifyParam.alarm_3_changed_mask > 0
						                 || m_notifyParam.vloss_3_changed_mask > 0
						                 || m_notifyParam.motion_3_changed_mask > 0 ) {
						                    				                   
									     m_notifyParam.alarm = m_EventStatus2.wAI;
									     m_notifyParam.vloss = m_EventStatus2.wVLoss;
									     m_notifyParam.motion = m_EventStatus2.wMotion;
									     m_notifyParam.alarmEx = m_EventStatus2.wAIEx;
									     m_notifyParam.alarm_hi = m_EventStatus2.wAIHi;
									     m_notifyParam.vloss_hi = m_EventStatus2.wVLossHi;
									     m_notifyParam.motion_hi = m_EventStatus2.wMotionHi;
									     m_notifyParam.alarm_3 = m_EventStatus2.dwAIHi2;
									     m_notifyParam.vloss_3 = m_EventStatus2.wVLossHi2;
									     m_notifyParam.motion_3 = m_EventStatus2.wMotionHi2;
						    	 
							    	     m_notifyParam.gc_ptr = this.getClass();
						    	     }
					    	        }                
							        else {
								        if( m_notifyParam.alarm_changed_mask > 0 
									        || m_notifyParam.vloss_changed_mask > 0 
									        || m_notifyParam.motion_changed_mask > 0
									        || m_notifyParam.vloss_hi_changed_mask > 0
									        || m_notifyParam.motion_hi_changed_mask > 0
									        || m_notifyParam.alarm_hi_changed_mask > 0
									        || m_notifyParam.alarm_3_changed_mask > 0
									        || m_notifyParam.vloss_3_changed_mask > 0
									        || m_notifyParam.motion_3_changed_mask > 0 
										        ) {
					                    
									        m_notifyParam.alarm = m_EventStatus2.wAI;
									        m_notifyParam.vloss = m_EventStatus2.wVLoss;
									        m_notifyParam.motion = m_EventStatus2.wMotion;
					
									        m_notifyParam.alarm_hi = m_EventStatus2.wAIHi;
									        m_notifyParam.vloss_hi = m_EventStatus2.wVLossHi;
									        m_notifyParam.motion_hi = m_EventStatus2.wMotionHi;
					
									        m_notifyParam.alarm_3 = m_EventStatus2.dwAIHi2;
									        m_notifyParam.vloss_3 = m_EventStatus2.wVLossHi2;
									        m_notifyParam.motion_3 = m_EventStatus2.wMotionHi2; 
									        m_notifyParam.gc_ptr = this.getClass();
						    	        }
								    }	
								}
								
								is_event_checked = true;
								
								// The full layouts store every field at a fixed offset: words at 1
								// to 9, version at 11, PTZ camera at 13, speed limits at 15-20,
								// capacity at 21, playback state at 25, flag at 29, the high banks
								// from 31 and the 32-bit banks from 45.
								if( size_1 != 0 )
								{
									event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
									event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
									event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
									event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
									event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
									event_status.version = Converter.byteArray2Short(msgPtr.param, 11);
									event_status.ptzCam = Converter.byteArray2Short(msgPtr.param, 13);
									event_status.PanSpeedMin = msgPtr.param[15];
									event_status.PanSpeedMax = msgPtr.param[16];
									event_status.TiltSpeedMin = msgPtr.param[17];
									event_status.TiltSpeedMax = msgPtr.param[18];
									event_status.ApanSpeedMin = msgPtr.param[19];
									event_status.ApanSpeedMax = msgPtr.param[20];
									event_status.Capacity = ((short) (Converter.byteArray2Short(msgPtr.param, 21) & 0xffff));
									event_status.pb_state = Converter.byteArray2Int(msgPtr.param, 25) & 0xffff;
									event_status.pb_flag = msgPtr.param[29];
									event_status.wVLossHi = (short) (Converter.byteArray2Short(msgPtr.param, 31) & 0xffff);
									event_status.wMotionHi = (short) (Converter.byteArray2Short(msgPtr.param, 33) & 0xffff);
									event_status.ptzCamHi = Converter.byteArray2Short(msgPtr.param,35);
									event_status.wAIHi = (short) (Converter.byteArray2Short(msgPtr.param, 37) & 0xffff);
									event_status.wAOHi = (short) (Converter.byteArray2Short(msgPtr.param, 39) & 0xffff);
									event_status.dwAIHi2 = Converter.byteArray2Int(msgPtr.param, 45) & 0xffffffff;
									event_status.wVLossHi2 = Converter.byteArray2Int(msgPtr.param, 49) & 0xffffffff;
									event_status.wMotionHi2 = Converter.byteArray2Int(msgPtr.param, 53) & 0xffffffff;
									event_status.ptzCamHi2 = Converter.byteArray2Int(msgPtr.param, 56) & 0xffffffff;
									if (event_status.sub_version > 0) {
										event_status.is_alarmEx_support = msgPtr.param[66];
										event_status.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 67) & 0xffff);
									}
									
									// During playback this records whether the playback command
									// had been acknowledged by the time this status arrived.
									if( m_is_playback )
									{
										m_is_status_after_sendpbcmd = bAck_SetPlaybackCmd;
									}
								}
								
								// Short replies update only the five basic words.
								if( size_2 != 0 )
								{
									event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
									event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
									event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
									event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
									event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
								}
									
							}  
							finally
							{
								CtrlRecv_Lock.unlock();
							}
						}
						
						// The reply time and ack flag are recorded even when the status byte
						// reports failure, so a failing device still counts as answering.
						lastGetPollAckTime = System.currentTimeMillis()/1000;
						bAck_PollStatus = true;
						break;
					}							
					case 129:
						bSet_Ok = msgPtr.param[0] == 0;
						// The open-PTZ reply carries one model record after the status byte.
						readPtzModel(msgPtr.param, 1, m_ptz_model);
						
						bAck_OpenPtzCtrl = true;
						break;
					case 130:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_SetPtzCmd = true;
						break;
					case 128:
						System.out.print("VTS_ACK_GET_PTZ_INFO");
						bGet_Ok = msgPtr.param[0] == 0;	
						// The PTZ info reply is a count followed by fixed 101-byte model records.
						readPtzInfo(msgPtr.param, 1, m_ptz_info);
						bAck_GetPtzInfo = true;

						System.out.printf("================================================================");
						System.out.printf("\n\n\n\n\n");
						System.out.printf("ptz_models_info.NumOfPtz = %x ", m_ptz_info.NumOfPtz );
						for(int i = 0; i < 20; i++) {
							System.out.printf("\ni= %d", i);
							System.out.printf("Capacity %x", m_ptz_info.PtzModel[i].Capacity);
							System.out.printf("NumOfPreset %x", m_ptz_info.PtzModel[i].NumOfPreset);
							System.out.printf("Parity %x", m_ptz_info.PtzModel[i].Parity);
							System.out.printf("IdLen %x", m_ptz_info.PtzModel[i].IdLen);
							System.out.printf("IdMax %x", m_ptz_info.PtzModel[i].IdMax);
							System.out.printf("IdMin %x\n", m_ptz_info.PtzModel[i].IdMin);
						}
						
						break;
					// Log reply: status, event flag, a 4-byte count, then records from offset 6,
					// 16 bytes each for events or 8 for system logs. Each record is decoded both
					// ways into the same index; three event records sit at 6, 22 and 38.
					case 132:
						System.out.println("== case Message_H.VTS_ACK_GET_LOG: ==");
						int ptr_index_2 = 6;
						bGet_Ok = msgPtr.param[0] == 0;
						
						ack_log_ptr.isEvent = msgPtr.param[1] > 0;
						ack_log_ptr.readNumber = msgPtr.param[2] | msgPtr.param[3]<<8 | msgPtr.param[4]<<16 | msgPtr.param[5]<<24;
						System.out.printf("length %d\n", msgPtr.param_len);
						
						// record size: event log 16 bytes, system log 8 bytes
						int size = ack_log_ptr.isEvent ? 16 : 8;
						int i;
						if (bGet_Ok) {
							// Stops at the reported count, at the end of either array, or when a
							// 16-byte read would pass the buffer. readNumber is then lowered to
							// the number of records actually read.
							for( i = 0; i < ack_log_ptr.readNumber
									&& i < ack_log_ptr.data.logListData.length
									&& i < ack_log_ptr.data.sysLog.length
									&& ptr_index_2 + 16 <= msgPtr.param.length; i++) {
								System.out.println("== case Message_H.VTS_ACK_GET_LOG: == " + i + " ptr_index_2 " + ptr_index_2);
								ack_log_ptr.data.logListData[i].time = Converter.byteArray2Int(msgPtr.param, ptr_index_2 );
								ack_log_ptr.data.logListData[i].node_id = Converter.byteArray2Int(msgPtr.param, ptr_index_2 +4);
								ack_log_ptr.data.logListData[i].ch = Converter.byteArray2Short(msgPtr.param, ptr_index_2+8);
								ack_log_ptr.data.logListData[i].event_type = msgPtr.param[ptr_index_2+10];
								ack_log_ptr.data.logListData[i].source_id = msgPtr.param[ptr_index_2+11];
								ack_log_ptr.data.logListData[i].hdd_id = msgPtr.param[ptr_index_2+12];
								ack_log_ptr.data.logListData[i].prealarm_time = msgPtr.param[ptr_index_2+13];
								ack_log_ptr.data.logListData[i].with_log = msgPtr.param[ptr_index_2+14] > 0;
								ack_log_ptr.data.logListData[i].reserved = msgPtr.param[ptr_index_2+15];
								
								ack_log_ptr.data.sysLog[i].Time = Converter.byteArray2Int(msgPtr.param, ptr_index_2 );
								ack_log_ptr.data.sysLog[i].Type = Converter.byteArray2Short(msgPtr.param, ptr_index_2 + 4);
								ack_log_ptr.data.sysLog[i].reserved = Converter.byteArray2Short(msgPtr.param, ptr_index_2 + 6);
								ptr_index_2+=size;
							}
							if (i < ack_log_ptr.readNumber) {
								ack_log_ptr.readNumber = i;
							}
						}
						else {
							// -1 tells GetLog the read failed.
							ack_log_ptr.readNumber = -1;
						}

						bAck_GetLog = true;
						System.out.println("== bAck_GetLog = true; ==");
						break;
					case 133:
						bSet_Ok = msgPtr.param[0] == 0;
						bAck_OpenPlayback = true;
						break;
					// 135 updates only bSet_Ok; no request waits on it.
					case 135:
						bSet_Ok = msgPtr.param[0] == 0;	
						break;
					case 134:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_ClosePlayback = true;
						break;
					case 136:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_SetPlaybackCmd = true;
						break;
					case 137:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_StreamConnect = true;
						break;
					case 139:
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_SetLiveChannel = true;
						break;
					case 126:
						System.out.println("Message_H.VTS_ACK_REBOOT");
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_Reboot = true;
						break;
					case 122:
						System.out.print("VTS_ACK_GET_ALARM_O_STATE");
						bSet_Ok = msgPtr.param[0] == 0;	
						bAck_TriggerAlarmO = true;
						break;
					// System info reply: 20-byte model from 1, 30-byte serial from 21, hardware
					// and software versions, then counts of cameras, audios, alarm inputs and
					// outputs, encoders and decoders, the TV system, and the customer code at 62.
					// Replies of 140 bytes or more add the 32-bit fields from 63.
					case 127:
					{
						System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: ==");
						bGet_Ok = msgPtr.param[0] == 0;	
						System.arraycopy( msgPtr.param, 1, sys_info.cModel, 0, 20);
						System.arraycopy( msgPtr.param, 21, sys_info.cSerial, 0, 30);
						sys_info.nHWVersion = (short) (msgPtr.param[51] | msgPtr.param[52]<<8);
						sys_info.nSWVersion = (short) (msgPtr.param[53] | msgPtr.param[54]<<8);
						sys_info.byNumOfCameras = msgPtr.param[55];
						sys_info.byNumOfAudios = msgPtr.param[56];
						sys_info.byNumOfAIs = msgPtr.param[57];
						sys_info.byNumOfAOs = msgPtr.param[58];
						sys_info.byNumOfEncoders = msgPtr.param[59];
						sys_info.byNumOfDecoders = msgPtr.param[60];
						sys_info.nTVSystem = msgPtr.param[61];
						sys_info.custCode = msgPtr.param[62];
						
						// extended system info fields
						if( msgPtr.param_len >= 140 ) 
						{
							sys_info.nCustCode2 = msgPtr.param[63] 
									| msgPtr.param[64]<<8
									| msgPtr.param[65]<<16
									| msgPtr.param[66]<<24;
							sys_info.nHWVersion2 = msgPtr.param[67] 
									| msgPtr.param[68]<<8
									| msgPtr.param[69]<<16
									| msgPtr.param[70]<<24;
							sys_info.nSWVersion2 = msgPtr.param[71] 
									   | msgPtr.param[72]<<8
									   | msgPtr.param[73]<<16
									   | msgPtr.param[74]<<24;
							sys_info.dwAddFields = msgPtr.param[75] 
									   | msgPtr.param[76]<<8
									   | msgPtr.param[77]<<16
									   | msgPtr.param[78]<<24;
							sys_info.wAIExsEnable = (short) (msgPtr.param[79] | msgPtr.param[80]<<8);
							System.arraycopy( msgPtr.param, 81, sys_info.reserved2, 0, 54);
							
							// This bit enables the extra alarm banks that getAlarmData fetches.
							if( (sys_info.dwAddFields & 0x2000000) > 0 ) 
								isSupportMoreAlarm = true;			
						}
						
						String cSerial = new String(sys_info.cSerial);
						// Marker strings in the serial flag the two device families that get a
						// longer go-back step.
						if( cSerial.contains("S7xx") )
						{
							isS7xx = true;
						}	
						
						if( cSerial.contains("HIxx") )
						{
							isHI353X = true;
						}
						
						// Adjusts the version fields according to the reply length.
						CheckSysInfoMsg( msgPtr );
						bAck_GetSysInfo = true;
						System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: OVER==");
						break;
					}
					case 145: // event notify
						// Event notify: for each bank, a change mask and a value, little-endian,
						// plus hard-disk failure words, a timestamp and the extension inputs.
						// Every bank whose mask is positive overwrites its part of event_status
						// under CtrlRecv_Lock, so status readers see the change before the next
						// poll.
						m_event_notify.alarm_changed_mask = (short) (( msgPtr.param[0] & 0xFF) 
								| ( msgPtr.param[1] << 8 & 0xFFFF ));
						m_event_notify.alarm_value = (short) (( msgPtr.param[2] & 0xFF ) 
								| ( msgPtr.param[3] << 8 & 0xFFFF ));
						m_event_notify.vloss_changed_mask = (short) (( msgPtr.param[4] & 0xFF ) 
								| ( msgPtr.param[5] << 8 & 0xFFFF ));
						m_event_notify.vloss_value = (short) (( msgPtr.param[6] & 0xFF ) 
								| ( msgPtr.param[7] << 8 & 0xFFFF ));
						m_event_notify.motion_changed_mask = (short) (( msgPtr.param[8] & 0xFF ) 
								| ( msgPtr.param[9] << 8 & 0xFFFF ));
						m_event_notify.motion_value = ( short ) (( msgPtr.param[10] & 0xFF ) 
								| ( msgPtr.param[11] << 8 ));
						m_event_notify.hdds_fail_changed_mask = Converter.byteArray2Int(msgPtr.param, 15) & 0xFFFFFFFF;
						m_event_notify.hdds_failed = Converter.byteArray2Int(msgPtr.param, 19) & 0xFFFFFFFF;
						m_event_notify.year = (short) (( msgPtr.param[20] & 0xFF ) 
								| ( msgPtr.param[21] << 8 & 0xFFFF ));
						m_event_notify.mon = msgPtr.param[22];
						m_event_notify.day = msgPtr.param[23];
						m_event_notify.hour = msgPtr.param[24];
						m_event_notify.min = msgPtr.param[25];
						m_event_notify.sec = msgPtr.param[26];
						m_event_notify.is_alarmEx_support = msgPtr.param[27];
						m_event_notify.alarmEx_change_mask = (short) (( msgPtr.param[28] & 0xFF ) 
								| ( msgPtr.param[29] << 8 & 0xFFFF ));
						m_event_notify.alarmEx_value = (short) (( msgPtr.param[30] & 0xFF) 
								| ( msgPtr.param[31] << 8 & 0xFFFF ));
						m_event_notify.vloss_2_changed_mask = (short) (( msgPtr.param[32] & 0xFF ) 
								| ( msgPtr.param[33] << 8 & 0xFFFF ));
						m_event_notify.vloss_2_value = (short) (( msgPtr.param[34] & 0xFF ) 
								| ( msgPtr.param[35] << 8 & 0xFFFF ));
						m_event_notify.motion_2_changed_mask = (short) (( msgPtr.param[36] & 0xFF ) 
								| (msgPtr.param[37] << 8 & 0xFFFF ));
						m_event_notify.motion_2_value = (short) (( msgPtr.param[38] & 0xFF ) 
								| ( msgPtr.param[39] << 8 & 0xFFFF ));
						m_event_notify.fire_changed_mask = Converter.byteArray2Int(msgPtr.param, 40) & 0xFFFFFFFF;
						m_event_notify.fire_value = Converter.byteArray2Int(msgPtr.param, 44) & 0xFFFFFFFF;
						m_event_notify.smoke_changed_mask = Converter.byteArray2Int(msgPtr.param, 48) & 0xFFFFFFFF;
						m_event_notify.smoke_value = Converter.byteArray2Int(msgPtr.param, 52) & 0xFFFFFFFF;
						m_event_notify.alarm_2_changed_mask = (short) (( msgPtr.param[56] & 0xFF ) 
								| (msgPtr.param[57] << 8 & 0xFFFF));
						m_event_notify.alarm_2_value = (short) (( msgPtr.param[58] & 0xFF ) 
								| ( msgPtr.param[59] << 8 & 0xFFFF ));
						m_event_notify.vloss_3_changed_mask = Converter.byteArray2Int(msgPtr.param, 60) & 0xFFFFFFFF;
						m_event_notify.vloss_3_value = Converter.byteArray2Int(msgPtr.param, 64) & 0xFFFFFFFF;
						m_event_notify.motion_3_changed_mask = Converter.byteArray2Int(msgPtr.param, 68) & 0xFFFFFFFF;
						m_event_notify.motion_3_value = Converter.byteArray2Int(msgPtr.param, 72) & 0xFFFFFFFF;
						m_event_notify.alarm_3_changed_mask =  Converter.byteArray2Int(msgPtr.param, 76) & 0xFFFFFFFF;
						m_event_notify.alarm_3_value = Converter.byteArray2Int(msgPtr.param, 80) & 0xFFFFFFFF;
						
						CtrlRecv_Lock.lock();
						try
						{						
							if( m_event_notify.alarm_changed_mask > 0 ) {
								event_status.wAI = m_event_notify.alarm_value;
							}
							if( m_event_notify.vloss_changed_mask > 0 ) {
								event_status.wVLoss = m_event_notify.vloss_value;
							}
							if( m_event_notify.motion_changed_mask > 0 ) {
								event_status.wMotion = m_event_notify.motion_value;
							}
							
							if( m_event_notify.alarmEx_change_mask > 0 ) {
								event_status.wAIEx = m_event_notify.alarmEx_value;
							}	
											
							if( m_event_notify.alarm_2_changed_mask > 0 ) {
								event_status.wAIHi = m_event_notify.alarm_2_value;
							}	
							
							if( m_event_notify.vloss_2_changed_mask > 0 ) {
								event_status.wVLossHi = m_event_notify.vloss_2_value;
							}	
							
							if( m_event_notify.motion_2_changed_mask > 0 ) {
								event_status.wMotionHi = m_event_notify.motion_2_value;
							}	
							
							if( m_event_notify.vloss_3_changed_mask > 0 ) {
								event_status.wVLossHi2 = m_event_notify.vloss_3_value;
							}	
							
							if( m_event_notify.motion_3_changed_mask > 0 ) {
								event_status.wMotionHi2 = m_event_notify.motion_3_value;
							}	
							
							if( m_event_notify.alarm_3_changed_mask > 0 ) {
								event_status.dwAIHi2 = m_event_notify.alarm_3_value;
							}	
						}  
						finally {
							CtrlRecv_Lock.unlock();
						}
						
						EVENT_NOTIFY_P_ param = new EVENT_NOTIFY_P_();										
						{			
							param.alarm_changed_mask = m_event_notify.alarm_changed_mask;	
							param.alarm = m_event_notify.alarm_value;
							
							param.vloss_changed_mask = m_event_notify.vloss_changed_mask;
							param.vloss = m_event_notify.vloss_value;
							
							param.motion_changed_mask = m_event_notify.motion_changed_mask;
							param.motion = m_event_notify.motion_value;
							
							param.hdds_fail_changed_mask = m_event_notify.hdds_fail_changed_mask;
							param.hdds_failed = m_event_notify.hdds_failed;
							
							param.alarmEx_changed_mask = m_event_notify.alarmEx_change_mask;				
							param.alarmEx = m_event_notify.alarmEx_value;
							
							param.alarm_hi_changed_mask = m_event_notify.alarm_2_changed_mask;
							param.alarm_hi = m_event_notify.alarm_2_value;
							
							param.vloss_hi_changed_mask = m_event_notify.vloss_2_changed_mask;
							param.vloss_hi = m_event_notify.vloss_2_value;
							
							param.motion_hi_changed_mask = m_event_notify.motion_2_changed_mask;
							param.motion_hi = m_event_notify.motion_2_value;
							
							param.vloss_3_changed_mask = m_event_notify.vloss_3_changed_mask;
							param.vloss_3 = m_event_notify.vloss_3_value;
							
							param.motion_3_changed_mask = m_event_notify.motion_3_changed_mask;
							param.motion_3 = m_event_notify.motion_3_value;
							
							param.alarm_3_changed_mask = m_event_notify.alarm_3_changed_mask;
							param.alarm_3 = m_event_notify.alarm_3_value;	
						
							param.gc_ptr = this.getClass();						
						}				
						break;
					case 146: // GPS data
			        	// Live GPS sentence pushed over the control port. Only type 0 outside
			        	// playback is parsed: the 100 bytes from offset 2 replace the stored live
			        	// sentence, and a parsed fix goes to the GPS queue. Every such message is
			        	// followed by a poll without ack.
			        	VtSendGPSData param_gps = new VtSendGPSData();		

						param_gps.type = msgPtr.param[0];
						param_gps.ch_id = msgPtr.param[1];
						try {
							if(param_gps.type == 0 && !m_is_playback) {
								GpsCoordinate gps = new GpsCoordinate();	
								byte[] gps_data = m_lastGps_live.data;
								System.arraycopy(msgPtr.param, 2, gps_data, 0, 100);
								gps_data[99] = 0;
								
								if(GPS_Str2Deg(gps_data, gps)) {
									GPS_Str2Speedx10(gps_data, gps);
									gps.m_ch = param_gps.ch_id;
									gps.m_dev_name = m_device_name;
									GPSReceiveQueue.m_gpsQueue.put(gps);
									GPSReciver.GPSThread_Wakeup();
								}
								
							}	
						}
						catch(InterruptedException e) {
							Log.i("gps_DATAConnect_LOOP", String.valueOf(e.getMessage()) + e.getStackTrace());
						}							    

						sendPollStatus(1, 0, false);
							
						break;
					// 147 and 148 answer register and unregister; 149 carries the registration
					// status asked for by the status query.
					case 147:
						bRegister_Ok = msgPtr.param[0] == 0;
						bAck_AlarmNotify = true;
						break;
					case 148:
						bRegister_Ok = msgPtr.param[0] == 0;
						bAck_AlarmNotify = true;
						break;
					case 149:
						m_Register_status = msgPtr.param[0];
						bAck_AlarmNotify = true;
						break;
					default:
						System.out.print("OutputDebugString : Other Ack by Ctrl Port !!!" + msgPtr.cmd);
						break;
				}            			
				}
			}
			else
			{
				// Empty wait: every third one is a poll cycle, and cnts is folded back to 0 so it
				// never grows.
				cnts++;
				if( cnts % 3 == 0 )
				{					
					cnts %= 3;
					boolean bPoll = false;
					
					// With m_keep_running the latency budget is refilled every cycle. Without it
					// the budget counts down once per cycle, and reaching 0 tears down the
					// connection as if the link were lost. A budget of 16383 or more never runs
					// out. If setDisconnectionLatency was never called, the budget starts at 0.
					if (m_keep_running) bPoll = true;
					
					if ( bPoll == true ) { 
						latency = m_disconnection_latency;
					}
					else {
						if (latency == 0) {
								Log.i("GraphCtrl", "OutputDebugString : !latency\n");
								m_DataRecv_Exit = true;
								
								if( data_port_connected )
								{
									if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
									else {
										 DisconnectDataPort( true );
									}
									data_port_connected = false;
								}
								if( ctrl_port_connected )
								{	
									DisconnectCtrlPort();
									ctrl_port_connected = false;
								}
								
								is_connecting = false;
								m_state = 0;					       
											   
							   if( m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
							    	   int count = 0;   	    					
							    	   while( !dataLoopIsFinish && count < waitTimeOut) {
							    		   try {
												sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
							    		   count++;
							    	  } 
							    					    					    		
									  m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0, m_device_name));
									  setConnectCommand();
								}
								
								continue;
					        }
						 	if(latency < 16383) {
						     	latency -= 1;
						  	    bPoll = true;          
					        }else if (latency >= 16383) 
							     bPoll = true;
					}
					if( bPoll == true )
					{
						// no_response_cnts climbs every cycle, and only a received message resets
						// it.
						no_response_cnts++;
						// A new poll is sent when the last one was answered, or when the last
						// answer is more than 10 seconds old.
						if( bAck_PollStatus || ((lastGetPollAckTime != 0) &&
							Math.abs(System.currentTimeMillis()/1000 - lastGetPollAckTime) > 10)) {
						     bAck_PollStatus = false;
						     nStatusOfPoll_status = this.sendPollStatus( 2, 1, true ); 
		                 
						     // A send result of -3 forces the teardown below, and any failed send
						     // re-arms the poll for the next cycle.
						     if( nStatusOfPoll_status == -3 )
							    nStatusOfIsReadyToRecv = -1;
	                  
						     if( nStatusOfPoll_status != 1 )
							    bAck_PollStatus = true;
						}      
                        // Sixty cycles without any message, about a minute, end the connection.
                        // With auto-reconnect the loop then reports the drop and posts connect.
                        if( no_response_cnts > 60 || nStatusOfIsReadyToRecv == -1 )
                        {
                              Log.i("noAck", "dev_name=" + m_device_name + " no ack 1 min OR socket fail! m_need_reconnect=" + 
           			                           m_need_reconnect + " bAck_PollStatus=" + bAck_PollStatus + " nStatusOfIsReadyToRecv=" + nStatusOfIsReadyToRecv);
	                       
                              m_DataRecv_Exit = true;
	                   
						      if( data_port_connected )
						      {
							      if( m_dev_type == 1 ) ServerDisconnectDataPort( data_port_connected );
							      else {
								   	 DisconnectDataPort( true );
							      }
							      data_port_connected = false;
						      }
						      if( ctrl_port_connected )
						      {	
							     DisconnectCtrlPort();
							     ctrl_port_connected = false;
						      }
	    
						       is_connecting = false; 
						       m_CtrlRecv_Exit = true;
						       m_state = 0;
						       if( m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
						    	   int count = 0;
						    	    	
						    	   	while( !dataLoopIsFinish && count < waitTimeOut) {
						    	   		try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
						    	   		count++;
						    	   	}	
						    	   	Log.i("noAck", "dev_name=" + m_device_name + " waitTimeOut=" + waitTimeOut + " dataLoopIsFinish=" + dataLoopIsFinish);
	                      
						    	   	if(m_notifyDVR_disconnectedHandler != null) {
						    	   		m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0, m_device_name)); 
						    	   	}    					
						    	   	setConnectCommand();
						        }
						       continue;
                        }
					}
		        }
			}
			try {
				sleep(0);
			} catch (InterruptedException e) {
				System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n");
			}
		}
		
		// Lets Create_CtrlRecv_Thread start a new loop.
		ctrlLoopIsFinish = true;
		
		return 1;
	}

	/**
	 * Largest safe copy length: len clamped to the bytes left in src after srcPos and to dest's
	 * size, and never below 0. For len 200, a 1024-byte src read from 92 and a 64-byte dest, it
	 * returns 64.
	 */
	private static int boundedLength(int len, byte[] src, int srcPos, byte[] dest) {
		return Math.max(0, Math.min(len, Math.min(src.length - srcPos, dest.length)));
	}

	/**
	 * The reply readers below take each struct as the device packs it: fields in order, no
	 * padding, little-endian, with Sizeof's sizes. The PTZ readers return the offset after what
	 * they read.
	 */
	private static int readPtzModel(byte[] b, int off, _VtPtzModel_ m) {
		// Reads one 101-byte PTZ model: company and model names of 32 bytes each, the id range,
		// serial-line settings and speed limits at 68-81, a 64-bit baud rate and a 64-bit capacity
		// (each stored as low word then high word), the id length at 98 and the preset count at
		// 99.
		System.arraycopy(b, off, m.PtzCompany, 0, 32);
		System.arraycopy(b, off + 32, m.PtzModel, 0, 32);
		m.IdMin = Converter.byteArray2Short(b, off + 64);
		m.IdMax = Converter.byteArray2Short(b, off + 66);
		m.CsLen = b[off + 68];
		m.Parity = b[off + 69];
		m.DataBits = b[off + 70];
		m.StopBits = b[off + 71];
		m.PresetMin = b[off + 72];
		m.PresetMax = b[off + 73];
		m.TiltSpeedMin = b[off + 74];
		m.TiltSpeedMax = b[off + 75];
		m.PanSpeedMin = b[off + 76];
		m.PanSpeedMax = b[off + 77];
		m.TiltTurbo = b[off + 78];
		m.PanTurbo = b[off + 79];
		m.ApanSpeedMin = b[off + 80];
		m.ApanSpeedMax = b[off + 81];
		// IntLoHi2Long takes the high word first, so offset 86 is the upper half and offset 82 the
		// lower.
		m.BaudRate = Converter.IntLoHi2Long(Converter.byteArray2Int(b, off + 86), Converter.byteArray2Int(b, off + 82));
		m.Capacity = Converter.IntLoHi2Long(Converter.byteArray2Int(b, off + 94), Converter.byteArray2Int(b, off + 90));
		m.IdLen = b[off + 98];
		m.NumOfPreset = Converter.byteArray2Short(b, off + 99);
		return off + 101;
	}

	/**
	 * Reads a 2-byte count and then every model slot the structure has, whatever the count says.
	 * Returns the offset just after them.
	 */
	private static int readPtzInfo(byte[] b, int off, _VtPtzInfo_ info) {
		info.NumOfPtz = Converter.byteArray2Short(b, off);
		off += 2;
		for (int i = 0; i < info.PtzModel.length; i++)
			off = readPtzModel(b, off, info.PtzModel[i]);
		return off;
	}

	/** Language table (count and 25 codes), PTZ table, then POS table (count and 32 models of 43 bytes). */
	private static void readInfoTable(byte[] b, int off, VtInfoTable1Tag t) {
		// The count is 4 bytes and each code 2 bytes. Each POS record is 43 bytes: a 4-byte id, a
		// 32-byte name, a 4-byte baud rate at 36, then data bits, parity and stop bits.
		t.langTable.numOfLang = Converter.byteArray2Int(b, off);
		off += 4;
		for (int i = 0; i < t.langTable.code.length; i++, off += 2)
			t.langTable.code[i] = Converter.byteArray2Short(b, off);
		off = readPtzInfo(b, off, t.ptzTable);
		t.posTable.NumOfPOS = Converter.byteArray2Int(b, off);
		off += 4;
		for (vtPOSModelTag pos : t.posTable.posmodel) {
			pos.id = Converter.byteArray2Int(b, off);
			for (int j = 0; j < pos.POSModel.length; j++)
				pos.POSModel[j] = (char) (b[off + 4 + j] & 0xff);
			pos.BaudRate = Converter.byteArray2Int(b, off + 36);
			pos.DataBits = (char) (b[off + 40] & 0xff);
			pos.Parity = (char) (b[off + 41] & 0xff);
			pos.StopBits = (char) (b[off + 42] & 0xff);
			off += 43;
		}
	}


    /**
     * Connect_Device and AutoConnect_Device reset these handlers, so register them after calling
     * either one.
     */
    public void setReconnectSuccess_handler(Handler reconnectSuccess_handler) {
        this.m_reconnectSuccessHandler = reconnectSuccess_handler;
    }

    public void setNotifyDisconnectDVR_handler(Handler notifyDVR_disconnectedHandler) {
        this.m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
    }

    public void setAudioBroadcastEject_handler(Handler audioBroadcastEject_handler) {
        this.m_audioBroadcastEjectHandler = audioBroadcastEject_handler;
    }

    /**
     * Opens the control socket; a child needs none and reports success. With a QR code, the
     * peer-to-peer query runs first, and if it fails the method returns -1 without touching the
     * socket.
     */
    @Override
    public long ConnectCtrlPort() {
        Log.i("GraphCtrl", "ConnectCtrlPort");
        boolean isSuccess = true;
        String typeName;
        if(this.m_dev_type == 2) {
            return 1L;
        } else {
            typeName = this.getDeviceType();
            if(this.m_QRCode != null && !this.m_QRCode.equals("")) {
                isSuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(this.m_device_name, typeName, this.m_QRCode, true);
            }

            return !isSuccess?-1L:this.netStream.ConnectCtrlPort(this.m_cIp, this.m_CtrlPortNo, this.m_LocalCtrlPortNo);
        }
    }

    /**
     * Returns the cached system info if it was already fetched this session; otherwise it requests
     * it with command 48. With bRecvMsgAtOnce the reply is read on the calling thread, which the
     * connect step needs because the control loop is busy running it. Otherwise the control loop
     * parses reply 127 and this waits up to 10 s on its flag. Returns null when not connected or
     * when the request fails.
     */
    @Override
    public _SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce) {
        Log.i("GraphCtrl", "=============== GetSysInfoPtr() =============");
        if(this.is_connecting) {
            System.out.println("----- is_connecting");
            if(this.m_is_get_sys_info) {
                System.out.println("----- m_is_get_sys_info");
                return this.sys_info;
            } else {
                System.out.println("---inverse of -- m_is_get_sys_info");
                int retry = 0;
                Message_Tag msg = new Message_Tag();
                msg.cmd = 48;
                msg.bAck = true;
                msg.param_len = 0;
                if(bRecvMsgAtOnce) {
                    System.out.println("------- bRecvMsgAtOnce");
                    if(this.SendMsg(msg) != 1L) {
                        return null;
                    } else {
                        while(!this.m_CtrlRecv_Exit) {
                            if(this.IsReadyToRecv(1000) != 1L) {
                                System.out.println("retry " + retry);
                                // Tolerates about 22 empty seconds before giving up.
                                if(retry > 20) {
                                    break;
                                }

                                ++retry;
                            } else {
                                if(this.RecvMsg(msg) != 1L) {
                                    break;
                                }

                                // Anything else, including a failed 127, is skipped while waiting.
                                if(msg.cmd == 127 && msg.param[0] == 0) {
                                    Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");
                                    System.arraycopy(msg.param, 1, this.sys_info.cModel, 0, 20);
                                    System.arraycopy(msg.param, 21, this.sys_info.cSerial, 0, 30);
                                    this.sys_info.nHWVersion = (short)(msg.param[51] | msg.param[52] << 8);
                                    this.sys_info.nSWVersion = (short)(msg.param[53] | msg.param[54] << 8);
                                    this.sys_info.byNumOfCameras = msg.param[55];
                                    this.sys_info.byNumOfAudios = msg.param[56];
                                    this.sys_info.byNumOfAIs = msg.param[57];
                                    this.sys_info.byNumOfAOs = msg.param[58];
                                    this.sys_info.byNumOfEncoders = msg.param[59];
                                    this.sys_info.byNumOfDecoders = msg.param[60];
                                    this.sys_info.nTVSystem = msg.param[61];
                                    this.sys_info.custCode = msg.param[62];
                                    if(msg.param_len >= 140) {
                                        this.sys_info.nCustCode2 = msg.param[63] | msg.param[64] << 8 | msg.param[65] << 16 | msg.param[66] << 24;
                                        this.sys_info.nHWVersion2 = msg.param[67] | msg.param[68] << 8 | msg.param[69] << 16 | msg.param[70] << 24;
                                        this.sys_info.nSWVersion2 = msg.param[71] | msg.param[72] << 8 | msg.param[73] << 16 | msg.param[74] << 24;
                                        this.sys_info.dwAddFields = msg.param[75] | msg.param[76] << 8 | msg.param[77] << 16 | msg.param[78] << 24;
                                        this.sys_info.wAIExsEnable = (short)(msg.param[79] | msg.param[80] << 8);
                                        System.arraycopy(msg.param, 81, this.sys_info.reserved2, 0, 54);
                                        if((this.sys_info.dwAddFields & 33554432) > 0) {
                                            this.isSupportMoreAlarm = true;
                                        }
                                    }

                                    String cSerial = new String(this.sys_info.cSerial);
                                    if(cSerial.contains("S7xx")) {
                                        this.isS7xx = true;
                                    }

                                    if(cSerial.contains("HIxx")) {
                                        this.isHI353X = true;
                                    }

                                    this.CheckSysInfoMsg(msg);
                                    this.m_is_get_sys_info = true;
                                    return this.sys_info;
                                }
                            }
                        }

                        // Reached after a timeout, a receive error or a stop. The info is still
                        // marked as fetched and is returned with its previous contents.
                        this.m_is_get_sys_info = true;
                        return this.sys_info;
                    }
                } else {
                    this.bAck_GetSysInfo = false;
                    if(this.SendMsg(msg) == 1L && this.WaitFlag(2, 10)) {
                        this.m_is_get_sys_info = true;
                        return this.sys_info;
                    }

                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Polls the flag chosen by index every 25 ms for secs seconds, which is 400 checks for 10 s,
     * and returns true once the flag is set. It returns false on timeout or as soon as
     * is_connecting turns false. An index outside 0-11 never matches, so it waits the full time.
     * Callers must clear the flag before sending.
     */
    @Override
    public boolean WaitFlag(int index, int secs) {
        boolean flag = false;
        int sleep_time = 25;
        System.out.printf("=============== WaitFlag( %d , %d) ===============\n", new Object[]{Integer.valueOf(index), Integer.valueOf(secs)});

        for(int i = 0; this.is_connecting && i < secs * 1000 / sleep_time; ++i) {
            switch(index) {
                case 0:
                    flag = this.bAck_ClosePlayback;
                    break;
                case 1:
                    flag = this.bAck_GetLog;
                    break;
                case 2:
                    flag = this.bAck_GetSysInfo;
                    break;
                case 3:
                    flag = this.bAck_OpenPlayback;
                    break;
                case 4:
                    flag = this.bAck_SetPlaybackCmd;
                    break;
                case 5:
                    flag = this.bAck_ShareMemAccess;
                    break;
                case 6:
                    flag = this.bAck_GetAlarmOState;
                    break;
                case 7:
                    flag = this.bAck_Reboot;
                    break;
                case 8:
                    flag = this.bAck_AudioBroadCast;
                    break;
                case 9:
                    flag = this.bAck_AlarmNotify;
                    break;
                case 10:
                    flag = this.bAck_AddShareMemsAccess;
                    break;
                case 11:
                    flag = this.bAck_UpdateShareMem;
            }

            if(flag) {
                return true;
            }

            try {
                this.sleep((long)sleep_time);
            } catch (InterruptedException e) {
                System.out.printf("sleep(1) in method of WaitFlag() \n", new Object[0]);
            }
        }

        return false;
    }

    /**
     * Before closing, it stops live audio and asks for no live or playback channels, sending those
     * requests while the link still works. With bSendMsg it then sends command 59, waits one
     * second and closes the socket; without it, only the data loop is told to stop.
     */
    @Override
    public long DisconnectDataPort(boolean bSendMsg) {
        Log.i("DisconnectDataPort", "DisconnectDataPort>" + bSendMsg);
        this.m_DataRecv_Exit = true;
        Message_Small_Tag msg = new Message_Small_Tag();
        this.SetLiveAudio(0, 0);
        this.SetLiveChs(0, 0, 0, 0);
        this.SetPBChs(0, 0, 0, 0);
        if(bSendMsg) {
            msg.cmd = 59;
            msg.bAck = true;
            msg.param_len = 0;
            this.SendMsg(msg);

            try {
                this.sleep(1000L);
            } catch (InterruptedException e) {
                System.out.printf("sleep(1000) in method of DisconnectDataPort() \n", new Object[0]);
            }

            this.netStream.DisconnectDataPort();
            this.data_port_connected = false;
        }

        return 1L;
    }

    /**
     * Opens the data channel of a direct device or a child: an optional peer-to-peer query, then
     * command 58 and a wait for reply 137. A direct device opens its data socket on the first
     * 1-second timeout; a child has no socket and counts as opened at once. A status-0 reply after
     * that point starts receiving and returns 1. Other replies close the channel and retry, three
     * attempts in all, before command 17 is posted.
     */
    @Override
    public long ConnectDataPort() {
        Log.i("GraphCtrl", "ConnectDataPort dev_name=" + this.m_device_name + " type=" + this.m_dev_type);
        String typeName = this.getDeviceType();
        boolean isSuccess = true;
        if(this.m_QRCode != null && !this.m_QRCode.equals("")) {
            isSuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(this.m_device_name, typeName, this.m_QRCode, false);
        }

        if(!isSuccess) {
            return -1L;
        } else {
            DATAPORT_CONNECT_LOCK.lock();
            Message_Small_Tag msg = new Message_Small_Tag();
            int retry_cnt = 0;
            long instruction = -1L;

            connect_loop:
            while(true) {
                msg.cmd = 58;
                msg.bAck = true;
                msg.param_len = 0;
                int wait_cnts = 0;
                if(this.SendMsg(msg) != 1L) {
                    break;
                }

                if(this.m_dev_type == 2) {
                    instruction = 1L;
                    wait_cnts = 1;
                }

                Log.i("GraphCtrl", "Connect to Data Port");
                while(!this.m_CtrlRecv_Exit) {
                    if(this.IsReadyToRecv(1000) != 1L) {
                        // On the first timeout the data port itself is opened
                        if(wait_cnts >= 25 || wait_cnts == 0 && this.m_dev_type != 2
                                && this.netStream.ConnectDataPort(this.m_cIp, this.m_DataPortNo, this.m_LocalDataPortNo) == -1L) {
                            // Gives up after 25 timeouts, or when opening the socket fails.
                            break;
                        }

                        ++wait_cnts;
                    } else {
                        if(this.RecvMsg(msg) != 1L) {
                            break;
                        }

                        if(msg.cmd == 137) {
                            Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT");
                            if(msg.param[0] == 0 && wait_cnts >= 1) {
                                DATAPORT_CONNECT_LOCK.unlock();
                                // A child's frames arrive on the parent's data loop, so only the
                                // stop flag is cleared here.
                                if(this.m_dev_type == 2) {
                                    this.m_DataRecv_Exit = false;
                                } else {
                                    startRecvData();
                                }
                                return 1L;
                            }

                            Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");
                            this.DisconnectDataPort(true);
                            ++retry_cnt;
                            if(retry_cnt >= 3) {
                                COMMAND_LOCK.lock();
                                this.m_dcmd.d_id = 17;
                                this.m_dcmd.ptr = 0;
                                COMMAND_LOCK.unlock();
                                instruction = -1L;
                                break;
                            }
                            continue connect_loop;
                        }
                    }
                }

                break;
            }

            DATAPORT_CONNECT_LOCK.unlock();
            return instruction;
        }
    }

    /**
     * Stops the control loop, closes the socket, and forgets the system info so the next session
     * fetches it again. Returns 0.
     */
    @Override
    public long DisconnectCtrlPort() {
        Log.i("DisconnectCtrlPort", "DisconnectCtrlPort in");
        this.m_CtrlRecv_Exit = true;
        this.netStream.DisconnectCtrlPort();
        Log.i("DisconnectCtrlPort", " DisconnectCtrlPort OVER");
        this.m_is_get_sys_info = false;
        this.ctrl_port_connected = false;
        return 0L;
    }
    /**
     * Clears the model, serial and version fields without reading the message.
     */
    void CheckSysInfoMsg(Message_Small_Tag msg) {
        System.out.println("=============== CheckSysInfoMsg(Message_Small_Tag) =============");
        Arrays.fill(this.sys_info.cModel, 0, 20, (byte)0);
        Arrays.fill(this.sys_info.cSerial, 0, 30, (byte)0);
        this.sys_info.nSWVersion = 0;
        this.sys_info.nHWVersion = 0;
    }

    /**
     * By reply length: 140 bytes or more add the last two decimal digits of the customer code to
     * the software version, so custCode 7 turns version 250 into 257. 63 to 139 bytes copy the
     * short fields into the 32-bit ones. Shorter replies clear the identity fields.
     */
    void CheckSysInfoMsg(Message_Tag msg) {
        System.out.println("=============== CheckSysInfoMsg(Message_Tag) =============");
        if(msg.param_len >= 140) {
            this.sys_info.nSWVersion = (short)(this.sys_info.nSWVersion + (short)(this.sys_info.custCode % 100));
        } else if(msg.param_len >= 63) {
            int custom_code = msg.param[62] & 255;
            this.sys_info.nCustCode2 = custom_code;
            this.sys_info.nHWVersion2 = this.sys_info.nHWVersion;
            this.sys_info.nSWVersion2 = this.sys_info.nSWVersion;
        } else {
            Arrays.fill(this.sys_info.cModel, 0, 20, (byte)0);
            Arrays.fill(this.sys_info.cSerial, 0, 30, (byte)0);
            this.sys_info.nSWVersion = 0;
            this.sys_info.nHWVersion = 0;
        }

    }
    /**
     * Starts a data thread only when the previous loop has finished; otherwise the running loop
     * keeps serving.
     */
    @Override
    public void startRecvData() {
        Log.i("GraphCtrl", "=== startRecvData ===");
        if(this.dataLoopIsFinish) {
            m_DataRecv_Exit = false;
            this.DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
            this.DATAConnect_Thread.start();
            Log.i("GraphCtrl", "=== DATAConnect_Thread.start() ===");
        }

    }



	/**
	 * Data thread body, handling one stream packet per outer turn. It finds the 28-byte packet
	 * header, reads the packet body and parses the 92-byte frame header inside it. It then
	 * delivers video, audio or GPS, depending on the stream type and the live or playback channel
	 * masks, and acknowledges the packet for direct devices. It stops only when m_DataRecv_Exit is
	 * set or a read throws.
	 */
	void DATAConnect_LOOP() throws IOException {
		dataLoopIsFinish = false;
		StrmPktHead_Tag pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag tmp_pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag last_pktHead = new StrmPktHead_Tag();

		byte[] bCamTitleEX = new byte[8];

		byte[] AdpcmRawData = new byte[4096]; //宣告ADPCM Buffer初使化
		short[] pDstData = new short[4096];	 //宣告PCM Buffer初使化
		FrameData_Tag fhead = new FrameData_Tag();

		// Packet header: start code, body length, token and send number of 4 bytes each, then 12
		// bytes that are echoed back in the acknowledgement.
		int StrmPktHead_len = 28;
		int i = 0;
		int len = StrmPktHead_len;
		int read_len;
		byte[] pBuf = new byte[StrmPktHead_len];
		byte[] pBuf_2= new byte[StrmPktHead_len];

		boolean bFound;
		boolean is_complete = false;
		// set once a stream packet header has been found
		boolean pktHeadFound = false;

		int ptr;
		int ptr_server;
		int tmp;
		int total;

		// Largest packet body accepted.
		byte[] byte_fhead = new byte[573440];
		byte pes_ext_title_len;

		String childCharset = "";
		int magic_no_for_go_back = -1;

		boolean last_pb_state = false;
		while ( false == m_DataRecv_Exit ) {
			// every new packet search reads a whole header into the start of the buffer
			len = StrmPktHead_len;
			i = 0;

			while ( false == m_DataRecv_Exit ) {
				/*
				 * Looking for a Stream Packet header
				 */
				is_complete = false;
				bFound = false;

				// Reads len bytes into pBuf at offset i; a short read sleeps 10 ms and retries the
				// same read.
				read_len = netStream.read_data(pBuf, i, len);
				if ( m_DataRecv_Exit ) {
					break;
				}
				if (read_len != len) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						System.out.printf("sleep(10) in method of DATAConnect_LOOP() \n");
					}
					continue;
				}

				// Searches offsets 0-20 for the start code; when it is not found, i ends at 21.
				for (i = 0; i <= 20; i++) {
					tmp = Converter.byteArray2Int(pBuf, i);
					if (tmp == 0xff5656ff) {
						bFound = true;
						len = StrmPktHead_len - i;
						break;
					}
				}

				if (false == bFound) {
					// keep the unsearched tail and read the rest behind it
					System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
					System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
					// Worked case: bytes 21-27 move to 0-6, len becomes 21 and i becomes 7, so the
					// next read fills bytes 7-27 behind them before searching again.
					len = i;
					i = StrmPktHead_len - len;

					continue;
				}

				// Start code at offset i: shift the header to the front and read the i missing
				// bytes behind it. With i at 5, bytes 5-27 move to 0-22 and 5 bytes are read at
				// 23.
				if (i != 0) {
					if ( m_DataRecv_Exit ) {
						break;
					}

					// move the header to the start of the buffer and read its missing bytes
					System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
					System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
					if (i != netStream.read_data(pBuf, len, i) || m_DataRecv_Exit) {
						break;
					}
				}

				// From here on, every packet is acknowledged, whether it is delivered or dropped.
				pktHeadFound = true;

				/* 0xff5656ff header is found. */
				ptr = 0;
				pktHead.dwStartCode = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				pktHead.dwLength = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				pktHead.dwToken = Converter.byteArray2Int(pBuf, ptr);  //dwToken, high bit set is playback
				ptr += 4;
				pktHead.dwSendNo = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				System.arraycopy(pBuf, ptr, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));


				// An oversized length leaves is_complete false, so nothing from this packet is
				// delivered.
				if (pktHead.dwLength > 573440 || m_DataRecv_Exit ) {
					break;
				}


				// A short body read also leaves is_complete false, so the bytes parsed below are
				// not delivered.
				total = netStream.read_data(byte_fhead, 0, pktHead.dwLength);
				if (total < pktHead.dwLength) {
					break;
				}

				// A server body starts with the child's own 28-byte header. tmp_pktHead keeps the
				// outer header, whose token is the child index; pktHead takes the inner one, whose
				// token carries the playback bit.
				if (m_dev_type == 1) {
					tmp_pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
					pktHead.dwStartCode = Converter.byteArray2Int(byte_fhead, 0);
					int ptr_index = 4;
					tmp_pktHead.dwLength = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwLength = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 8;
					tmp_pktHead.dwToken = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwToken = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 12;
					tmp_pktHead.dwSendNo = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwSendNo = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 16;
					System.arraycopy(pBuf, ptr_index, tmp_pktHead.tp, 0, Sizeof.sizeof(tmp_pktHead.tp));
					System.arraycopy(byte_fhead, ptr_index, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));

				}


				if ( m_DataRecv_Exit ) {
					break;
				}

				try {
					sleep(0);
				} catch (InterruptedException e) {
					System.out.printf("sleep(0) in method of DATAConnect_LOOP() \n");
				}
				is_complete = true;
				break;
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			// For servers the frame header follows the inner header; otherwise it starts the body.
			ptr_server = (m_dev_type == 1) ? 28 : 0;

			ptr = ptr_server;
			// Frame header layout, 92 bytes: 8-byte id; version, channel and audio channel bytes;
			// 9-byte camera tag; 2 reserved bytes; stream type, frame type, encoding standard,
			// encoding size and two rate bytes; payload length at 28; time code; status; 5
			// reserved bytes; seconds at 40 and milliseconds at 44; two PTS words; two GOP
			// offsets; two sequence numbers; 16 reserved bytes; checksum at 88.
			System.arraycopy(byte_fhead, ptr, fhead.byID, 0, Sizeof.sizeof(fhead.byID));
			ptr += 8;
			fhead.byVersion = byte_fhead[ptr++];
			fhead.byCh = byte_fhead[ptr++];
			fhead.byAudioCh = byte_fhead[ptr++];
			System.arraycopy(byte_fhead, ptr, fhead.cTag, 0, Sizeof.sizeof(fhead.cTag));
			ptr += 9;
			System.arraycopy(byte_fhead, ptr, fhead.cTagReserved, 0, Sizeof.sizeof(fhead.cTagReserved));
			ptr += 2;
			fhead.byStreamType = byte_fhead[ptr++];
			fhead.byFrameType = byte_fhead[ptr++];
			fhead.byEncStandard = byte_fhead[ptr++];
			fhead.byEncSize = byte_fhead[ptr++];
			fhead.byiIPS = byte_fhead[ptr++];
			fhead.byoIPS = byte_fhead[ptr++];
			fhead.dwLength = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.wTimeCode = byte_fhead[ptr];
			ptr += 2;
			fhead.byStatus = byte_fhead[ptr++];
			System.arraycopy(byte_fhead, ptr, fhead.byReserved1, 0, Sizeof.sizeof(fhead.byReserved1));
			ptr += 5;
			fhead.dwSec = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwMs = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwHiPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwLoPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwOffPrevGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwOffNextGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwChSeq = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwSequence =Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			System.arraycopy(byte_fhead, ptr, fhead.byReserved2, 0, Sizeof.sizeof(fhead.byReserved2));
			ptr += 16;
			fhead.dwCheckSum = Converter.byteArray2Int(byte_fhead, ptr);

			// payload starts after the 92-byte frame header, plus a 32-byte extension unless dwLength == 100
			String camTitleEX = "";
			if (fhead.dwLength == 100) {
				ptr = ptr_server + 92;
				tmp = fhead.dwLength;
			} else {
				// Server frames look up the child's charset by the qualified name server.child.
				String key = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
				childCharset = MapCtrl.getDVRCharset(key);

				// Byte 27 of the 32-byte extension holds the extra title length in its low 7 bits
				// when its top bit is set; up to 8 title bytes sit at extension offset 19. So 0x85
				// appends 5 bytes and 0x05 appends none.
				pes_ext_title_len = byte_fhead[ptr_server + 92 + 27];
				int ext_title_len = 0;
				if((pes_ext_title_len & 0x80) > 0) {
					ext_title_len = (pes_ext_title_len & 0x7f);
				}

				if((ext_title_len > 0) && (ext_title_len <= 8)) {
					System.arraycopy(byte_fhead, ptr_server + 92 + 19, bCamTitleEX, 0, ext_title_len);
					if(m_dev_type == 1) {
						camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, ext_title_len, childCharset);
					} else {
						camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, ext_title_len, m_dvrCharset);
					}
				} else {
					camTitleEX = "";
				}
				// The payload starts after the header and extension, 124 bytes in, and is 32 bytes
				// shorter than dwLength.
				ptr = ptr_server + 92 + 32;
				tmp = fhead.dwLength - 32;
			}

			// A payload that does not fit the buffers is dropped after a 100 ms pause, and
			// continue skips its acknowledgement.
			try {
				System.arraycopy(byte_fhead, ptr, fhead.byData, 0, tmp);
			} catch (Exception e) {
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			// False when the header or body read failed, so stale buffer contents are never
			// delivered.
			if (is_complete) {
				String child_name = "";
				if (m_dev_type == 1) {
					child_name = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
				}

				boolean isPlayback = false;
				// The high bit of the token marks playback data.
				if ((pktHead.dwToken & 0x80000000) == 0x80000000) {
					isPlayback = true;
				}

				// Only frames of the current mode are handled; during live view a token of
				// 0x80000003 is ignored.
				if (m_is_playback == isPlayback) {
					String fhead_byID = Converter.convertByteArrayToString(fhead.byID, Sizeof.sizeof(fhead.byID));
					// Video frames: id equal to the literal, extension present, payload length
					// under the limit, and stream type 2.
					if (fhead_byID.equals("pteeeld") && fhead.dwLength != 100 && fhead.dwLength < 573440 && fhead.byStreamType == 2) {

						// This PAL frame combination is dropped without delivery.
						if ((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& (fhead.byEncSize == 1) && (fhead.byFrameType == 3)) {
						} else {

							if ( m_DataRecv_Exit ) {
								break;
							}

							// Channel filter for direct devices and children: byCh 3 needs bit 3
							// of the live or playback mask, and byCh 35 needs bit 3 of the 32
							// mask, while the other mask is 0 and always passes. An unselected
							// channel empties the video queue and is acknowledged without
							// delivery.
							if ( m_dev_type != 1 ) {
								int channel_mask = 0x0;
								int channel_mask32 = 0x0;
								if (fhead.byCh < 32) {
									channel_mask = (1 << fhead.byCh);
								} else if (fhead.byCh >= 32 && fhead.byCh < 64) {
									channel_mask32 = (1 << (fhead.byCh - 32));
								}

								if (((!isPlayback) &&
									(((m_live_chs & channel_mask) != channel_mask) ||
									((m_live_chs32 & channel_mask32) != channel_mask32))) ||
									((isPlayback) &&
										(((m_pb_chs & channel_mask) != channel_mask) ||
										((m_pb_chs32 & channel_mask32) != channel_mask32)))) {

									FrameReceiveQueue.m_videoQueue.clear();
									if (pktHeadFound && m_dev_type == 0) {
										SendDataRecvAck(last_pktHead, pktHead);
									}
									continue;
								}
							}
							// The frame gets a copy of the payload plus the channel, time,
							// encoding and camera name. The name is the 9-byte tag plus any
							// extended title, decoded in the device's charset.
							int vBufferSize = tmp;
							Frame recv_frame = new Frame(vBufferSize);

							recv_frame.m_bytesRead = vBufferSize;
							recv_frame.m_byEncSize = fhead.byEncSize;
							recv_frame.m_ch = fhead.byCh;
							recv_frame.m_nowTime = fhead.dwSec;
							recv_frame.m_byEnc_std = fhead.byEncStandard;
							if (m_dev_type == 1) {
								recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9,  childCharset) + camTitleEX;
							} else {
								recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, m_dvrCharset) + camTitleEX;
							}
							if (m_dev_type == 1) {
								recv_frame.m_devName = child_name;
							} else {
								recv_frame.m_devName = m_device_name;
							}
							recv_frame.m_videoFormat = m_VideoSystem;
							recv_frame.m_byFrameType = fhead.byFrameType;
							// Server frames carry the child index so the consumer can tell
							// children apart; all others use -1.
							if (m_dev_type == 1) {
								recv_frame.m_is_sdevice = true;
								recv_frame.m_magic_no = tmp_pktHead.dwToken;
							} else {
								recv_frame.m_is_sdevice = false;
								recv_frame.m_magic_no = -1;
							}
							System.arraycopy(fhead.byData, 0, recv_frame.m_ch_buffer, 0, vBufferSize);
							try {
								/*
								 * Clear m_videoQueue when switching between live and playback
								 */
								if (isPlayback != last_pb_state) {
									FrameReceiveQueue.m_videoQueue.clear();
								}
								last_pb_state = isPlayback;
								FrameReceiveQueue.m_videoQueue.put(recv_frame);
								H264Decoder.H264Thread_Wakeup();
							} catch (InterruptedException e) {
								Log.i("frame_DATAConnect_LOOP", e.getStackTrace() + " - "
													+ e.getMessage());
							}

							// calc pb avg time
							if(isPlayback && m_is_pb_normal_play) {
								// During normal-speed playback, one timestamp per wall-clock
								// second goes into m_pbTimeQueue; for servers, only timestamps
								// from the first child seen. The queue keeps the newest six and is
								// emptied when time runs backwards.
								current_sys_time = System.currentTimeMillis() / 1000;
								if(magic_no_for_go_back < 0) {
									if(1 == m_dev_type) {
										magic_no_for_go_back = tmp_pktHead.dwToken;
									}
								}

								if(m_pbTimeQueue.size() == 6) {
									try {
										m_pbTimeQueue.take();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								// Samples when the queue is empty or exactly one wall-clock second
								// has passed since the last sample.
								if (((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1) && m_dev_type == 0) ||
										(((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1) && 
												magic_no_for_go_back == tmp_pktHead.dwToken) && 1 == m_dev_type) ) {
									try {
										PB_Time pbTime = new PB_Time();
										pbTime.msec = fhead.dwMs;
										pbTime.sec = fhead.dwSec;

										if(m_pbTimeQueue.size() != 0) {
										
											int size = m_pbTimeQueue.size();
											Object [] timeArray = m_pbTimeQueue.toArray();
											// A timestamp that is not later than the newest queued
											// one, such as 99 s after 100.500 s, means a jump
											// backwards, so the history restarts.
											if((((PB_Time)timeArray[size - 1]).sec > fhead.dwSec) || 
												((((PB_Time)timeArray[size - 1]).sec == fhead.dwSec) && 
												(((PB_Time)timeArray[size - 1]).msec >= fhead.dwMs))) {
												m_pbTimeQueue.clear();
												magic_no_for_go_back = -1;
											}
										}
										m_pbTimeQueue.put(pbTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									last_sys_time = current_sys_time;
								}
								calcPB_AvgTime();
							}
							// Handled after each accepted video frame.
							if(m_clear_pb_time_queue) {
								m_pbTimeQueue.clear();
								m_clear_pb_time_queue = false;
								magic_no_for_go_back = -1;
							}
						}
					}

					// Audio stream: encoding size 16 means 16 kHz and anything else 8 kHz. The
					// player is created on the first audio packet and recreated whenever the rate
					// changes.
					if (fhead.byStreamType == 1) {
						int sampleRate_tmp =(fhead.byEncSize == 16) ? 16000:8000;
						if(Audio_Struct.m_player == null){
							Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
							Audio_Struct.AudioThread_Player_Start();
						}
						else if (Audio_Struct.m_player.getSampleRate() != sampleRate_tmp) {
							Audio_Struct.AudioThread_Player_Stop();
							Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
							Audio_Struct.AudioThread_Player_Start();
						}
					}

					// Playback audio is wanted when the frame's channel bit is set in the playback
					// audio mask; m_pb_auds 0x4 selects channel 2.
					boolean pb_auds_tmp1 = false;
					boolean pb_auds_tmp2 = false;
					if (fhead.byCh < 32) {
						if ((m_pb_auds != 0) && (( m_pb_auds & (1 << fhead.byCh)) != 0)) {
							pb_auds_tmp1 = true;
						} else {
							pb_auds_tmp1 = false;
						}
					} else if (fhead.byCh >= 32 && fhead.byCh < 64) {
						if ((m_pb_auds32 != 0) && ((m_pb_auds32 & (1 << (fhead.byCh - 32))) != 0)) {
							pb_auds_tmp2 = true;
						} else {
							pb_auds_tmp2 = false;
						}
					}

					boolean play_pb_audio = pb_auds_tmp1 | pb_auds_tmp2;

					// Live audio plays whenever either live audio mask is non-zero, with no
					// per-channel check; playback audio needs the channel match above.
					if ( Audio_Struct.m_player != null && fhead.byStreamType == 1 &&
							(( m_live_auds != 0 || m_live_auds32 != 0) || play_pb_audio )) {
						if (m_is_playback == isPlayback) {
							// Bit 0x08 of the version byte must be set, and the payload must fit
							// the decode buffers.
							if ((fhead.byVersion & 0x08) > 0 &&
									audioLengthFits(fhead.byEncStandard, tmp, AdpcmRawData.length, pDstData.length)) {
								// 0x81 and 0x82 each decode one 16-bit sample per input byte,
								// stored low byte first, so 320 input bytes become 640 output
								// bytes.
								if (fhead.byEncStandard == (byte) 0x81) {

									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                                //PCMU
									c = j;
									audio_len = tmp - c;
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									G711uLaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);
									AudioFrame audio_frame = new AudioFrame(audio_len * 2);
									int count = 0;
									for (c = 0, count = 0; c < audio_len; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xff);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_PCMU]", e.getMessage() + e.getStackTrace());
									}
								} else if (fhead.byEncStandard == (byte) 0x82) {

									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                         //PCMA
									c = j;
									audio_len = tmp - c;
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									G711ALaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);
									AudioFrame audio_frame = new AudioFrame(audio_len * 2);
									int count = 0;
									for (c = 0, count = 0; c < audio_len; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xff);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_PCMA]", e.getMessage() + e.getStackTrace());
									}
								} else if (fhead.byEncStandard == (byte) 0x83) {

									// 0x83 is already linear PCM and is copied unchanged.
									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                         //LPCM
									c = j;
									audio_len = tmp - c;

									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);

									AudioFrame audio_frame = new AudioFrame(audio_len);
									for (c = 0; c < audio_len; c++) {
										audio_frame.m_buffer[c] = (byte) (AdpcmRawData[c] & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_LPCM]", e.getMessage() + e.getStackTrace());
									}
								} else {
									int j;
									int c;
									int audio_len;

									// Any other standard is ADPCM: predictor value at payload
									// offset 28, step index at 30, data from 32. Each data byte
									// yields two samples, so 256 bytes become 512 samples and 1024
									// output bytes.
									j = 28;
									adpcm_state.valprev[0] = Converter.byteArray2Short(fhead.byData, j);
									j+=2;
									adpcm_state.index[0] = Converter.byteArray2Short(fhead.byData, j);
									j+=2;

									c = j;                                         //ADPCM
									audio_len = tmp - 32;
									Log.i("audio_DATAConnect_LOOP[ADPCM]", "=== audio_len>"+audio_len);
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									Adpcm2PcmDecoder(AdpcmRawData, pDstData, audio_len, adpcm_state.valprev, adpcm_state.index);
									AudioFrame audio_frame = new AudioFrame(audio_len * 4);

									int count = 0;
									for (c = 0, count = 0; c < audio_len * 2; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xFF);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xFF);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[ADPCM]", e.getMessage() + e.getStackTrace());
									}
								}
							}
						}
					}

					// GPS stream, type 3 with frame type 0x10: the first 100 payload bytes replace
					// the stored live or playback sentence, and a parsed fix goes to the GPS
					// queue.
					if (fhead_byID.equals("pteeeld") && fhead.dwLength < 573440 &&
							((m_VideoSystem != Message_H.VideoFormat.PAL) || (fhead.byEncSize != 1) || (fhead.byFrameType != 3)) &&
							fhead.byStreamType == 3 && fhead.byFrameType == 0x10) {
						try {

							GpsCoordinate gps = new GpsCoordinate();
							byte[] gps_data;
							if(isPlayback) {
								gps_data = m_lastGps_pb.data;
							} else {
								gps_data = m_lastGps_live.data;
							}

							System.arraycopy(fhead.byData, 0, gps_data, 0, 100);
							gps_data[99] = 0;
							if(GPS_Str2Deg(gps_data, gps)){
								GPS_Str2Speedx10(gps_data, gps);

								gps.m_ch = fhead.byCh;
								if (m_dev_type == 1) {
									gps.m_dev_name = child_name;
								} else {
									gps.m_dev_name = m_device_name;
								}
								GPSReceiveQueue.m_gpsQueue.put(gps);
								GPSReciver.GPSThread_Wakeup();
							}

						} catch (InterruptedException e) {
							Log.i("gps_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
						}
					}
				}
			}

			try {
				sleep(0);
			} catch (InterruptedException e) {
				System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n");
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			// Direct devices get an ack for every packet read, delivered or not; servers and
			// children are not acknowledged here.
			if (pktHeadFound && (m_dev_type == 0)) {
				SendDataRecvAck(last_pktHead, pktHead);
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

		} // end of big while(!m_DataRecv_Exit)
		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+this.m_device_name);
		// Lets startRecvData start a new data thread.
		dataLoopIsFinish=true;
	}


	/**
	 * Checks the payload against the decode buffers. G.711 needs dataLen to fit both buffers, and
	 * linear PCM the raw buffer. ADPCM, after its 32-byte prefix, must fit the raw buffer and
	 * produce at most pcmLen samples. With 4096-sample buffers, ADPCM accepts up to 2080 bytes
	 * (2048 after the prefix).
	 */
	private static boolean audioLengthFits(byte encStandard, int dataLen, int rawLen, int pcmLen) {
		if (encStandard == (byte) 0x81 || encStandard == (byte) 0x82) {
			return dataLen >= 0 && dataLen <= rawLen && dataLen <= pcmLen;
		}
		if (encStandard == (byte) 0x83) {
			return dataLen >= 0 && dataLen <= rawLen;
		}
		int adpcmLen = dataLen - 32;
		return adpcmLen >= 0 && adpcmLen <= rawLen && adpcmLen * 2 <= pcmLen;
	}


	/**
	 * Flag ids accepted by setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);
		private int PbIdValue;
		private PB_FLAG_ID_ENUM(int value){
			this.PbIdValue = value;
		}

		public int get_value(){
			return PbIdValue;
		}
	};

	/**
	 * Sets the normal-play flag or asks for the time queue to be cleared; other ids are ignored.
	 */
	public void setPlaybackFlags(int fid , boolean value){
		if(fid == PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value()){
			m_is_pb_normal_play = value;
		}
		if(fid == PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value()){
			m_clear_pb_time_queue = value;
		}

	}

	/**
	 * Averages the gaps between queued playback timestamps: 10.000, 10.500, 11.000 and 11.400 s
	 * give gaps of 500, 500 and 400 ms and an average of 466. A result of 0 or less becomes 1000,
	 * and anything under 200 becomes 200. With fewer than three entries the previous value stays.
	 */
	public void calcPB_AvgTime(){
		Object[] tDat=m_pbTimeQueue.toArray();
		int queueLen=m_pbTimeQueue.size();
		if(queueLen >=3){
			pb_avg_time = 0;
			for(int i=1; i<queueLen; i++ ){
				// sec * 1000 wraps for large second counts, but the difference of two wrapped
				// values is still correct as long as it fits in an int.
				int time2 = (((PB_Time)tDat[i]).sec * 1000) + ((PB_Time)tDat[i]).msec;
				int time1 = (((PB_Time)tDat[i-1]).sec * 1000) + ((PB_Time)tDat[i-1]).msec;
				pb_avg_time += (time2 - time1);
			}
			pb_avg_time = pb_avg_time/(queueLen-1);
			if(pb_avg_time <= 0){
				pb_avg_time = 1000;
			}else if(pb_avg_time < 200){
				pb_avg_time = 200;
			}
		}else{
			if(pb_avg_time <= 0){
				pb_avg_time = 1000;
			}
		}
	}

	/**
	 * Go-back step in milliseconds: the measured interval, or 1000 when none is valid. For the two
	 * flagged device families it is the raw interval plus 400, so 466 becomes 866.
	 */
	public long getPB_GoBack_Time(){
		int tmp_pb_avg_time = pb_avg_time;
		if(pb_avg_time <= 0){
			tmp_pb_avg_time = 1000;
		}
		if(isHI353X || isS7xx){
			tmp_pb_avg_time = pb_avg_time + 400;
		}
		return tmp_pb_avg_time;
	}

	public boolean isHI353X_S7xx() {
		return isHI353X || isS7xx;
	}

	/**
	 * Remembers the acknowledged header in l_strm_pkt_head and sends the ack for
	 * now_strm_pkt_head.
	 */
	void SendDataRecvAck(StrmPktHead_Tag l_strm_pkt_head,
			StrmPktHead_Tag now_strm_pkt_head) {
		is_strm_pkt_head_valid = true;
		ack_recv_data_count = 0; 
		l_strm_pkt_head.dwLength = now_strm_pkt_head.dwLength;
		l_strm_pkt_head.dwSendNo = now_strm_pkt_head.dwSendNo;
		l_strm_pkt_head.dwStartCode = now_strm_pkt_head.dwStartCode;
		l_strm_pkt_head.dwToken = now_strm_pkt_head.dwToken;
		System.arraycopy(now_strm_pkt_head.tp, 0, l_strm_pkt_head.tp, 0,
				Sizeof.sizeof(l_strm_pkt_head.tp));
		DataRecvAck(now_strm_pkt_head.dwSendNo, now_strm_pkt_head.tp);
		last_pkt_time = System.currentTimeMillis()/1000;
	}

	/**
	 * Acknowledges a packet with command 2, no ack: 16 bytes, the send number little-endian
	 * followed by the header's 12 tail bytes. 0x01020304 is sent as 04 03 02 01. Returns whether
	 * the send succeeded.
	 */
	boolean DataRecvAck(long dwSendNo, byte[] tp) {
		boolean ret = true;
		m_VtDataAck.dwSendNo = dwSendNo;

		System.arraycopy(tp, 0, m_VtDataAck.tp, 0, 12);

		m_dataMsg.clear();
		m_dataMsg.cmd = (2); // data ack command
		m_dataMsg.bAck = (false);
		m_dataMsg.param_len = (16);
		// send number, little endian
		m_dataMsg.param[0] = (byte) (m_VtDataAck.dwSendNo & 0xFF);
		m_dataMsg.param[1] = (byte) ((m_VtDataAck.dwSendNo >> 0x08) & 0xFF);
		m_dataMsg.param[2] = (byte) ((m_VtDataAck.dwSendNo >> 0x10) & 0xFF);
		m_dataMsg.param[3] = (byte) ((m_VtDataAck.dwSendNo >> 0x18) & 0xFF);

		System.arraycopy(tp, 0, m_dataMsg.param, 4, 12);
		ret = (SendMsg(m_dataMsg) == 1);
		return ret;
	}

	@Override
	public long is_ERROR() {
		return error_code;
	}

	/**
	 * Builds command 45 in a fresh message, so the shared buffers are never disturbed: a 4-byte
	 * little-endian version, the sub_version byte, then the reserved byte. need_ack decides
	 * whether the device answers with reply 124.
	 */
	public long sendPollStatus(int ver, int sub_ver, boolean need_ack) {
		Message_Tag msgPtr = new Message_Tag();
		m_GetStatus.version = ver;
		m_GetStatus.sub_version = (byte)sub_ver;

		int pos = 0;

		int oLen = Sizeof.sizeof(m_GetStatus.version);
		System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version), 0,
				msgPtr.param, pos, oLen);
		pos +=oLen;
		msgPtr.param[pos]=m_GetStatus.sub_version;
		pos +=Sizeof.sizeof(m_GetStatus.sub_version);
		msgPtr.param[pos]=m_GetStatus.reserved;

		msgPtr.bAck = (need_ack);
		msgPtr.cmd = (45); // get status command
		msgPtr.param_len = (Sizeof.sizeof(m_GetStatus));

		return SendMsg(msgPtr);
	}

	public boolean getIsPollStatus(){
		return is_event_checked;
	}

	/**
	 * PTZ camera word from the last full poll reply, or 0 before the first one.
	 */
	@Override
	public int getPtz_Cam() {
		if (is_event_checked) {
			return (int) event_status.ptzCam;
		} else {
			return 0;
		}
	}

	/**
	 * Opens playback at a log entry with command 54 and waits up to 10 s for reply 133. When bit
	 * 0x10 of event_type is set and 0x80 is clear, the bit is removed and an extended request is
	 * sent: the entry, the play time, a 4-byte period equal to the entry time, and 32 zero bytes.
	 * Otherwise only the entry and play time are sent. So 0x13 goes out as 0x03 in extended form,
	 * while 0x93 stays as it is.
	 */
	@Override
	public long OpenPlayback(_VtOpenPlaybackTag open_param) {
		Log.i("GraphCtrl", "======== OpenPlayback ========");
		int PosIndex = 0;
		if (open_param == null) {
			return -1;
		}
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = (54); // open playback command
		m_ctrlMsg.bAck = (true); // need Ack command
		m_ctrlMsg.param_len = (0) ;
		int Len_VtOpenPlayback_num=0;
		if (((open_param.lld.event_type & 0x10) > 0)
				&& ((open_param.lld.event_type & 0x80) == 0)) {
			VtOpenPlayback1Tag ptr = new VtOpenPlayback1Tag();

			System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.time));
			PosIndex += Sizeof.sizeof(open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.node_id));
			PosIndex += Sizeof.sizeof(open_param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.ch));
			PosIndex += Sizeof.sizeof(open_param.lld.ch);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.event_type & (~0x10));

			PosIndex += Sizeof.sizeof(open_param.lld.event_type);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.source_id);
			PosIndex += Sizeof.sizeof(open_param.lld.source_id);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.hdd_id);
			PosIndex += Sizeof.sizeof(open_param.lld.hdd_id);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.prealarm_time);
			PosIndex += Sizeof.sizeof(open_param.lld.prealarm_time);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.with_log == true ? 1
					: 0);
			PosIndex += Sizeof.sizeof(open_param.lld.with_log);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.reserved);
			PosIndex += Sizeof.sizeof(open_param.lld.reserved);
			// play time fields
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_sec));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_min));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_hour));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mon));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_year));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_wday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_yday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_isdst));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_isdst);

			ptr.pb_period = (open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(ptr.pb_period), 0,
					m_ctrlMsg.param, PosIndex, Sizeof.sizeof(ptr.pb_period));
			PosIndex += Sizeof.sizeof(ptr.pb_period);
			// 32 zero bytes of padding
			for (int i = 0; i < 32; i++) {
				m_ctrlMsg.param[PosIndex] = 0;
				PosIndex += 1;
			}
			Len_VtOpenPlayback_num=Sizeof.sizeof(m_Log_List_Data)+Sizeof.sizeof(my_tm_ClassSize)+4+32;
			m_ctrlMsg.param_len = (Len_VtOpenPlayback_num);
		} else {
			Len_VtOpenPlayback_num=Sizeof.sizeof(m_Log_List_Data)+Sizeof.sizeof(my_tm_ClassSize);
				m_ctrlMsg.param_len = (Len_VtOpenPlayback_num);
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.time));
			PosIndex += Sizeof.sizeof(open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.node_id));
			PosIndex += Sizeof.sizeof(open_param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.lld.ch));
			PosIndex += Sizeof.sizeof(open_param.lld.ch);

			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.event_type);
			PosIndex += Sizeof.sizeof(open_param.lld.event_type);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.source_id);
			PosIndex += Sizeof.sizeof(open_param.lld.source_id);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.hdd_id);
			PosIndex += Sizeof.sizeof(open_param.lld.hdd_id);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.prealarm_time);
			PosIndex += Sizeof.sizeof(open_param.lld.prealarm_time);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.with_log == true ? 1
					: 0);
			PosIndex += Sizeof.sizeof(open_param.lld.with_log);
			m_ctrlMsg.param[PosIndex] = (byte) (open_param.lld.reserved);
			PosIndex += Sizeof.sizeof(open_param.lld.reserved);
			// play time fields
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_sec));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_min));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_hour));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mon));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_year));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_wday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_yday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0,
					m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_isdst));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_isdst);
		}

		bAck_OpenPlayback = false;
		long ret_long = SendMsg(m_ctrlMsg);
		// Set before the ack arrives, so the data loop switches to playback frames even when the
		// request fails.
		m_is_playback = true; // setup playback on voice flag
		if (ret_long == 1 && WaitFlag(3, 10) && bSet_Ok) {
			Log.i("GraphCtrl", "OpenPlayback No Error");
			return 1;
		} else {
			return -1;
		}
	}



    /**
     * Sends playback command 57 and waits up to 10 s for reply 136. The low 16 bits of cmd are the
     * command and the high 16 bits the speed; for example 0x00030000 ORed with a command sends
     * speed index 2. nMedia is 3 for play and 1 otherwise. Unit and value are filled only for
     * go-back when bit 0x20 of dwAddFields is set; otherwise they stay as gap bytes.
     */
    @Override
    public long SetPlaybackCmd( int cmd, short unit, short value )
    {
        Log.i( "GraphCtrl", "======== SetPlaybackCmd cmd=" + cmd + " unit=" + unit + " value=" + value );

        int idx = 0;
        m_VtSetPlaybackCmdEx.clear();
        m_VtSetPlaybackCmdEx.cmd = cmd & 0xffff;
        pb_enum_var = Message_H.PB_ENUM.PB_PLAY;
        m_VtSetPlaybackCmdEx.nMedia = ( m_VtSetPlaybackCmdEx.cmd == pb_enum_var.get_value() ) ? 3 : 1;
        m_ctrlMsg.clear();
        m_ctrlMsg.cmd = 57;
        m_ctrlMsg.bAck = true;
        m_VtSetPlaybackCmdEx.speed = -1;
        // the upper 16 bits of cmd carry the speed (1..6)
        int speed = ( cmd >> 16 ) & 0xffff;
        if( ( speed >= 1 ) && ( speed <= 6 ) )
            m_VtSetPlaybackCmdEx.speed = speed - 1;
        // the trailing 28 bytes are reserved
        m_ctrlMsg.param_len =   Sizeof.sizeof( m_VtSetPlaybackCmdEx.cmd    ) + Sizeof.sizeof( m_VtSetPlaybackCmdEx.nMedia  ) +
                                Sizeof.sizeof( m_VtSetPlaybackCmdEx.speed  ) + Sizeof.sizeof( m_VtSetPlaybackCmdEx.wUnit   ) +
                                Sizeof.sizeof( m_VtSetPlaybackCmdEx.wValue ) + 28;
        m_VtSetPlaybackCmdEx.wUnit = unit;
        m_VtSetPlaybackCmdEx.wValue = value;

        System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.cmd), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd));
        idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd);

        System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.nMedia), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia));
        idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia);

        System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.speed), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed));
        idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed);

        if( ( ( sys_info.dwAddFields & 0x20 ) > 0 ) && ( m_VtSetPlaybackCmdEx.cmd == Message_H.PB_ENUM.PB_GO_BACK.get_value() ) )
        {
            System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);

            System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
        }
        else
        {
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
        }

        for( int i = 0 ; i < 28 ; i++ ) {
            m_ctrlMsg.param[idx++] = (byte) 0;
        }

        bAck_SetPlaybackCmd = false;
        long ret = SendMsg( m_ctrlMsg );

        if( ( ret == 1 ) && WaitFlag( 4, 10 ) && bSet_Ok )
        {
            Log.i( "GraphCtrl", "SetPlaybackCmd No Error" );
        }
        else
        {
            return -1;
        }

        return 1;
    }


    /**
     * Playback by timestamp: command 54 with the entry time, high channel mask, channel, type,
     * source, disk and checksum bytes, the high channel word and the play time, then a wait of up
     * to 10 s for reply 133. Null input returns -1 without sending.
     */
    @Override
    public long OpenPlaybackTs( _VtOpenPlaybackTsTag pOpParam )
    {
        Log.i( "GraphCtrl", "======== OpenPlaybackTs ========" );

        long ret = -1;
        if( pOpParam != null )
        {
            int idx = 0;
            m_ctrlMsg.clear();
            m_ctrlMsg.cmd = 54;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;

            //将 lld 和 tm_play 的所有成员依次拷贝到msg的param中

            int Len_VtOpenPlaybackTs_num = Sizeof.sizeof( m_Log_List_Data ) + Sizeof.sizeof( my_tm_ClassSize );
            m_ctrlMsg.param_len = Len_VtOpenPlaybackTs_num;

            System.arraycopy(Converter.Int2ByteLH(pOpParam.lld.time), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.time));
            idx += Sizeof.sizeof(pOpParam.lld.time);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.lld.chs32_hi), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.chs32_hi));
            idx += Sizeof.sizeof(pOpParam.lld.chs32_hi);

            System.arraycopy(Converter.Short2ByteLH(pOpParam.lld.ch), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.ch));
            idx += Sizeof.sizeof(pOpParam.lld.ch);

            m_ctrlMsg.param[idx] = pOpParam.lld.event_type;
            idx += Sizeof.sizeof(pOpParam.lld.event_type);

            m_ctrlMsg.param[idx] = pOpParam.lld.source_id;
            idx += Sizeof.sizeof(pOpParam.lld.source_id);

            m_ctrlMsg.param[idx] = pOpParam.lld.hdd_id;
            idx += Sizeof.sizeof(pOpParam.lld.hdd_id);

            m_ctrlMsg.param[idx] = pOpParam.lld.checksum;
            idx += Sizeof.sizeof(pOpParam.lld.checksum);

            System.arraycopy(Converter.Short2ByteLH(pOpParam.lld.chs_hi), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.chs_hi));
            idx += Sizeof.sizeof(pOpParam.lld.chs_hi);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_sec), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_sec));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_sec);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_min), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_min));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_min);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_hour), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_hour));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_hour);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_mday), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_mday));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_mday);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_mon), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_mon));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_mon);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_year), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_year));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_year);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_wday), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_wday));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_wday);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_yday), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_yday));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_yday);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.tm_play.tm_isdst), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.tm_play.tm_isdst));
            idx += Sizeof.sizeof(pOpParam.tm_play.tm_isdst);

            bAck_OpenPlayback = false;
            ret = SendMsg( m_ctrlMsg );

            m_is_playback = true;

            if( ( ret == 1 ) && WaitFlag( 3, 10 ) && bSet_Ok )
            {
                ret = 1;

                Log.i("GraphCtrl", "OpenPlaybackTs No Error");
            }
            else
            {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Leaves playback with command 55 and waits up to 10 s for reply 134. The playback flags are
     * cleared before sending, so the data loop returns to live frames at once. Returns -1 when not
     * connected or not acknowledged.
     */
    @Override
    public long ClosePlayback()
    {
        Log.i( "GraphCtrl", "======== ClosePlayback ========" );

        long ret = -1;

        if( is_connecting )
        {
            m_ctrlMsg.clear();
            m_ctrlMsg.cmd = 55;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;

            bAck_ClosePlayback = false;

            m_is_playback = false;
            m_is_status_after_sendpbcmd = false;

            ret = SendMsg( m_ctrlMsg );

            if( ( ret == 1 ) && WaitFlag( 0, 10 ) && bSet_Ok )
            {
                ret = 1;
            }
            else
            {
                return -1;
            }
        }

        return ret;
    }

    /**
     * Reads a block of log entries with command 53 and waits up to 20 s for reply 132. ack_log_ptr
     * is pointed at pLog2, so the control thread writes the entries straight into the caller's
     * object. Returns 1 when the device reported success.
     */
    @Override
    public long GetLog(VtGetLog2Tag getlog , VtAckGetLogTag2 pLog2)
    {
        System.out.println("============== GraphCtrl GetLog(2) ================");

        long ret = -1;
        int idx = 0;

        m_ctrlMsg.clear();
        if( is_connecting && pLog2 != null && getlog != null )
        {
            m_ctrlMsg.cmd = 53;
            m_ctrlMsg.bAck = true;
            // The request length is the structure size plus its reserved array, minus 4.
            m_ctrlMsg.param_len = Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved)-4;

            System.out.printf("set bAck_GetLog = false\n");
            bAck_GetLog = false;

            m_ctrlMsg.param[0] = (byte) (getlog.isEvent?1:0);   // bool isEvent
            idx++;

            m_ctrlMsg.param[1] = (byte) (getlog.isReset?1:0); // bool isReset
            idx++;

            System.arraycopy(Converter.Int2ByteLH(getlog.actType), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.actType)); // unsigned int actType
            idx = idx + Sizeof.sizeof(getlog.actType);

            System.arraycopy(Converter.Int2ByteLH(getlog.readNumber), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.readNumber)); // unsigned int readNumber
            idx += Sizeof.sizeof(getlog.readNumber);

            System.arraycopy(Converter.Int2ByteLH(getlog.srcId), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.srcId)); // unsigned int srcId
            idx += Sizeof.sizeof(getlog.srcId);

            m_ctrlMsg.param[idx] = (getlog.eventType); // unsigned char eventType
            idx++;

            System.arraycopy(Converter.Int2ByteLH(getlog.alarm_srcId), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.alarm_srcId));// unsigned int alarm_srcId


            idx += Sizeof.sizeof(getlog.alarm_srcId);

            System.arraycopy(Converter.Int2ByteLH(getlog.srcId_hi), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.srcId_hi));//uint srcId_hi
            idx += Sizeof.sizeof(getlog.srcId_hi);

            System.arraycopy(Converter.Int2ByteLH(getlog.alarm_srcId_hi), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(getlog.alarm_srcId_hi));//uint alarm_srcId_hi
            idx += Sizeof.sizeof(getlog.alarm_srcId_hi);

            System.arraycopy( getlog.reserved, 0, m_ctrlMsg.param, idx, Sizeof.sizeof( getlog.reserved ) );
            idx += Sizeof.sizeof( getlog.reserved );
            ack_log_ptr = pLog2;

            boolean ret2 = false;
            ret = SendMsg(m_ctrlMsg);

            if(ret == 1){
				ret2 = WaitFlag(1, 20);
				if(ret2 && bGet_Ok){

					pLog2.isEvent = ack_log_ptr.isEvent;
					pLog2.readNumber = ack_log_ptr.readNumber;
					int size = ack_log_ptr.isEvent ? Sizeof.sizeof(m_Log_List_Data)   :    Sizeof.sizeof(m_Log);
					System.out.printf("size =  %d\n" , size);
					for (int i = 0 ; i < ack_log_ptr.readNumber ; i++)
					{
						pLog2.data.logListData[i].ch              =ack_log_ptr.data.logListData[i].ch;
						pLog2.data.logListData[i].event_type      =ack_log_ptr.data.logListData[i].event_type;
						pLog2.data.logListData[i].hdd_id          =ack_log_ptr.data.logListData[i].hdd_id;
						pLog2.data.logListData[i].node_id         =ack_log_ptr.data.logListData[i].node_id;
						pLog2.data.logListData[i].prealarm_time   =ack_log_ptr.data.logListData[i].prealarm_time;
						pLog2.data.logListData[i].reserved        =ack_log_ptr.data.logListData[i].reserved;
						pLog2.data.logListData[i].source_id       =ack_log_ptr.data.logListData[i].source_id;
						pLog2.data.logListData[i].time            =ack_log_ptr.data.logListData[i].time;
						pLog2.data.logListData[i].with_log        =ack_log_ptr.data.logListData[i].with_log;
					}


					System.out.println("============== GraphCtrl GetLog(2) Finished! ================");

					return 1;
				}

			}
            System.out.println("GraphCtrl GetLog(2)   return Config_H.E_FAIL;");
            System.out.printf("ret_tmp: %d \t ret_tmp_2: %s \t bGet_Ok: %s\n",ret, ret2 ? "true" : "false", bGet_Ok ? "true" : "false");
            System.out.println("============== GraphCtrl GetLog(2) B ================");
            return -1;
        }
        System.out.println("============== GraphCtrl GetLog(2) C ================");
        return -1;
    }

    /**
     * Same request as the two-argument GetLog, with a 10 s wait; dev_name is not used. On success,
     * the references of the first readNumber entries are copied into pLog2.
     */
    @Override
    public long GetLog( String dev_name , VtGetLog2Tag getlog , VtAckGetLogTag2 pLog2 )
    {
        System.out.println("============== GraphCtrl GetLog(3) ================");

        long ret = -1;
        int idx = 0;

        m_ctrlMsg.clear();
        if( is_connecting && pLog2 != null && getlog != null )
        {
            m_ctrlMsg.cmd = 53;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = Sizeof.sizeof( VtGetLog2 ) + Sizeof.sizeof( VtGetLog2.reserved ) - 4;
		
			System.out.printf("set bAck_GetLog = false\n" );
		
            bAck_GetLog = false;

            m_ctrlMsg.param[0] = (byte) ( getlog.isEvent   ? 1 : 0   );   // bool isEvent
            idx++;

            m_ctrlMsg.param[1] = (byte) ( getlog.isReset   ? 1 : 0   ); // bool isReset
            idx++;


            System.arraycopy( Converter.Int2ByteLH( getlog.actType                ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.actType ) );                                          // unsigned int actType
            idx = idx + Sizeof.sizeof( getlog.actType ) ;

            System.arraycopy( Converter.Int2ByteLH( getlog.readNumber             ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.readNumber ) );                                 // unsigned int readNumber
            idx += Sizeof.sizeof( getlog.readNumber ) ;

            System.arraycopy( Converter.Int2ByteLH( getlog.srcId                  ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.srcId ) );                                           // unsigned int srcId
            idx += Sizeof.sizeof( getlog.srcId ) ;


        	  m_ctrlMsg.param[idx]=( getlog.eventType );                                           // unsigned char eventType
            idx++;

            System.arraycopy( Converter.Int2ByteLH( getlog.alarm_srcId             ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.alarm_srcId ) );// unsigned int alarm_srcId


            idx += Sizeof.sizeof( getlog.alarm_srcId ) ;

            System.arraycopy( Converter.Int2ByteLH( getlog.srcId_hi             ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.srcId_hi ) );//uint srcId_hi
            idx += Sizeof.sizeof( getlog.srcId_hi ) ;

            System.arraycopy( Converter.Int2ByteLH( getlog.alarm_srcId_hi             ),
                    0 ,
                    m_ctrlMsg.param ,
                    idx ,
                    Sizeof.sizeof( getlog.alarm_srcId_hi ) );//uint alarm_srcId_hi
            idx += Sizeof.sizeof( getlog.alarm_srcId_hi ) ;

            System.arraycopy( getlog.reserved, 0, m_ctrlMsg.param, idx, Sizeof.sizeof( getlog.reserved ) );
            idx += Sizeof.sizeof( getlog.reserved );
            ack_log_ptr = pLog2;

            ret = SendMsg( m_ctrlMsg );

            if( ret == 1 )
            {
                if( WaitFlag( 1, 10 ) && bGet_Ok )
                {
                    // copy the head fields
                    pLog2.isEvent = ack_log_ptr.isEvent;
                    pLog2.readNumber = ack_log_ptr.readNumber;


                    int size = ack_log_ptr.isEvent ? Sizeof.sizeof( m_Log_List_Data ) : Sizeof.sizeof( m_Log );

                    System.arraycopy( ack_log_ptr.data.logListData, 0, pLog2.data.logListData, 0, ack_log_ptr.readNumber );

                    System.out.printf( "ack_log_ptr.readNumber %d"    ,   ack_log_ptr.readNumber );

					return 1;
                }
            }
        }
        return -1;
    }


	/**
	 * Picks the pre-record delay table for the channel's resolution: HD channels by HD size,
	 * others by size code, defaulting to full D1. The table is indexed by quality and by
	 * pre-record rate minus one, with rate 0 using column 0; quality 2 with rate 5 reads row 2,
	 * column 4. An out-of-range index falls back to row 4, column 15. Returns 0 until the camera
	 * block is loaded.
	 */
	public int getCameraSaveToFileSecond(int ch) {

		int saveToFileSecond = 0;
		int[][] delay_tab = null;
		if (bCameras) {
			if (m_cameras.chs[ch].bHD) {
				if (m_cameras.chs[ch].nHDSize == 1) {
					delay_tab = Message_H.FHD_delay_tab;
				} else {
					delay_tab = Message_H.HD_delay_tab;
				}
			} else {
				// video size codes: 1 full D1, 2 half D1, 3 CIF, 9/10/11 the same for 960H
				if (m_cameras.chs[ch].nSize == 1) {
					delay_tab = Message_H.FD1_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 2) {
					delay_tab = Message_H.HD1_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 3) {
					delay_tab = Message_H.CIF_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 9) {
					delay_tab = Message_H.FD1_960H_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 10) {
					delay_tab = Message_H.HD1_960H_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 11) {
					delay_tab = Message_H.CIF_960H_delay_tab;
				} else
					delay_tab = Message_H.FD1_delay_tab;
			}
			if (delay_tab != null) {
				try {
					if (m_cameras.chs[ch].nPreIPS - 1 < 0) {
						saveToFileSecond = delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS];
					} else {
						saveToFileSecond = delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS - 1];
					}

					Log.i("DeviceView", "saveToFileSecond=" + saveToFileSecond);

				} catch (Exception e) {
					Log.i("DeviceView", "exception=" + e.getMessage());
					saveToFileSecond = delay_tab[4][15];
				}
			}
		}
		return saveToFileSecond;
	}

	/**
	 * Fetches the camera block (id 13) once per object; servers skip it.
	 */
	public void getCameras() {
		if (m_dev_type != 1) {
			if (!bCameras) {
				if (ShareMemAccess(13, m_cameras, m_cameras.Cameras_Size) == 1) {
					bCameras = true;
				}
			}
		}
	}

	/**
	 * Fetches the alarm action block (id 2) once.
	 */
	public void getAlarmInputActs() {
		if (!bAlarmActs) {
			if (ShareMemAccess(2, m_alarmActs, m_alarmActs.AlarmActs_Size) == 1) {
				bAlarmActs = true;
			}
		}// end if (!bAlarmActs)
	}

	/**
	 * Fetches the extended network block (id 66) once; servers skip it.
	 */
	public void getNetWorkEx() {
		if (m_dev_type != 1) {
			if (!bNetworkEx) {
				if (ShareMemAccess(66, m_networkEx, m_networkEx.NetworkEx_Size) == 1) {
					bNetworkEx = true;
				}
			}
		}
	}

	/**
	 * Fetches system data (id 10) on every call, which also refreshes the device charset. bSysData
	 * records the first success until getAuthAndSystem clears it.
	 */
	@Override
	public void getSystem() {
		if (m_dev_type != 1) {
			long result = ShareMemAccess(10, m_sysData, m_sysData.SysData_Tag_Size, false);
			if (!bSysData) {
				if (result == 1) {
					bSysData = true;
				}

			}
		}

	}

	@Override
	public void getAuth() {

		if (m_dev_type != 1) {

			// 559 bytes: 18 accounts, each a 15-byte user, a 15-byte password and a 1-byte level,
			// plus the default-login byte.
			int size = 559;

			long result = ShareMemAccess(5, m_authData, size, false);
			if (!bAuth) {
				if (result == 1) {
					bAuth = true;
				}
			}
		}
	}

	/**
	 * Reads or writes the account block through basic share memory. Command 4 sends the id
	 * followed by the 559 bytes; command 5 sends only the 4-byte id and parses share_mem_data. Ids
	 * of 19 or more, oversized blocks, or no connection give -1.
	 */
	@Override
	public long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		// 4: set share memory, 5: get share memory
		int cmd;
		if (bSet) {
			cmd = 4;
		} else {
			cmd = 5;
		}

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;
		if (bSet) {
			VtShareMemSetTag sh_mem = new VtShareMemSetTag();
			sh_mem.auth_data = data;
			sh_mem.share_mem_id = d_id;
			msg.param_len = Sizeof.sizeof(sh_mem.share_mem_id) + size;
			System.arraycopy(Converter.Int2ByteLH(sh_mem.share_mem_id), 0, msg.param, 0,
					Sizeof.sizeof(sh_mem.share_mem_id));
			ptr_index += (Sizeof.sizeof(sh_mem.share_mem_id));
			for (int i = 0; i < 18; i++) {
				System.arraycopy(sh_mem.auth_data.data[i].username, 0, msg.param, ptr_index, 15);
				ptr_index += 15;
				System.arraycopy(sh_mem.auth_data.data[i].password, 0, msg.param, ptr_index, 15);
				ptr_index += 15;
				msg.param[ptr_index] = sh_mem.auth_data.data[i].level;
				ptr_index += 1;
			}

			msg.param[ptr_index] = sh_mem.auth_data.defaultLogin;
			ptr_index += 1;

			bAck_ShareMemAccess = false;

			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bSet_Ok) {
				return 1;
			} else {
				return -1;
			}
		} else {
			msg.param_len = Sizeof.sizeof(d_id);
			msg.param = Converter.Int2ByteLH(d_id);
			bAck_ShareMemAccess = false;
			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				ptr_index = 0;
				for (int i = 0; i < 18; i++) {
					System.arraycopy(share_mem_data, ptr_index, data.data[i].username, 0, 15);
					ptr_index += 15;
					System.arraycopy(share_mem_data, ptr_index, data.data[i].password, 0, 15);
					ptr_index += 15;
					data.data[i].level = share_mem_data[ptr_index];
					ptr_index += 1;
				}
				data.defaultLogin = share_mem_data[ptr_index];
				ptr_index += 1;
				return 1;
			}
		}
		return -1;
	}

	/**
	 * System data block: sync enable, 65-byte server name, zone index, hour and minute offsets,
	 * DST enable, six DST bytes, date format, and language, which ends at byte 79. A write appends
	 * 20 zero bytes; a read instead takes the 4x5 protection key after the language.
	 */
	@Override
	public long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		// 4: set share memory, 5: get share memory
		int cmd;
		if (bSet) {
			cmd = 4;
		} else {
			cmd = 5;
		}

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;
		if (bSet) {
			VtShareMemSetTag sh_mem = new VtShareMemSetTag();
			sh_mem.sysdata_data = data;
			sh_mem.share_mem_id = d_id;
			msg.param_len = Sizeof.sizeof(sh_mem.share_mem_id) + size;
			System.arraycopy(Converter.Int2ByteLH(sh_mem.share_mem_id), 0, msg.param, 0,
					Sizeof.sizeof(sh_mem.share_mem_id));
			ptr_index += (Sizeof.sizeof(sh_mem.share_mem_id));

			msg.param[ptr_index] = (byte) (sh_mem.sysdata_data.tsync.isEnable ? 1 : 0);
			ptr_index += 1;
			for (int i = 0; i < 65; i++) {
				msg.param[ptr_index] = sh_mem.sysdata_data.tsync.TSP[i];
				ptr_index += 1;
			}

			msg.param[ptr_index] = sh_mem.sysdata_data.tzone.index;
			ptr_index += 1;
			System.arraycopy(Converter.Short2ByteLH(sh_mem.sysdata_data.tzone.offset_hour), 0, msg.param, ptr_index,
					Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_hour));
			ptr_index += Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_hour);

			System.arraycopy(Converter.Short2ByteLH(sh_mem.sysdata_data.tzone.offset_min), 0, msg.param, ptr_index,
					Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_min));
			ptr_index += Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_min);

			msg.param[ptr_index] = (byte) (sh_mem.sysdata_data.tzone.isDSTEnable ? 1 : 0);
			ptr_index += 1;

			// daylight saving period, same layout as read back below
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_month;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_day;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_hour;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_month;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_day;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_hour;
			ptr_index += 1;

			msg.param[ptr_index] = sh_mem.sysdata_data.tzone.dateTimeFormat;
			ptr_index += 1;

			msg.param[ptr_index] = sh_mem.sysdata_data.language;
			ptr_index += 1;

			for (int j = 0; j < 20; j++) {
				msg.param[ptr_index] = 0;
				ptr_index += 1;
			}

			bAck_ShareMemAccess = false;

			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bSet_Ok) {
				return 1;
			} else {
				return -1;
			}
		} else {
			msg.param_len = Sizeof.sizeof(d_id);
			msg.param = Converter.Int2ByteLH(d_id);
			bAck_ShareMemAccess = false;
			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				data.tsync.isEnable = share_mem_data[ptr_index] > 0;
				ptr_index += 1;
				for (int i = 0; i < 65; i++) {
					data.tsync.TSP[i] = share_mem_data[ptr_index];
					ptr_index += 1;
				}

				data.tzone.index = share_mem_data[ptr_index];
				ptr_index += 1;
				// Only the low byte survives the cast, so bytes F8 FF read as -8.
				data.tzone.offset_hour = (byte) ((share_mem_data[ptr_index]) | (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				data.tzone.offset_min = (byte) ((share_mem_data[ptr_index]) | (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;

				data.tzone.isDSTEnable = share_mem_data[ptr_index] > 0;
				ptr_index += 1;

				data.tzone.dst.s_month = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.s_day = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.s_hour = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_month = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_day = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_hour = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dateTimeFormat = share_mem_data[ptr_index];
				ptr_index += 1;

				data.language = share_mem_data[ptr_index];
				// The language byte decides the charset used for camera titles in the data loop.
				m_dvrCharset = this.getDVRCharSet(data.language);

				ptr_index += 1;

				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 5; j++) {
						data.protectionKey[i][j] = share_mem_data[ptr_index];
						ptr_index += 1;
					}
				}

				return 1;
			}else{
				// Even a failed read sets the charset when a reply arrived, using byte 79, the
				// language position above.
				if(bAck_ShareMemAccess){
					m_dvrCharset = this.getDVRCharSet(share_mem_data[79]);
				}
			}
		}
		return -1;
	}

	/**
	 * Reads the 64 alarm action records through basic share memory id 2; only reading is
	 * supported.
	 */
	public long ShareMemAccess(int d_id, AlarmActs act_data, int size) {
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		cmd = 5;

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;

		msg.param_len = Sizeof.sizeof(d_id);
		msg.param = Converter.Int2ByteLH(d_id);
		bAck_ShareMemAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
			// Each of the 64 alarm records is 10 bytes: duration(2), flag byte, alarm out, focus
			// channel, preset, pre-record(2) and post-record(2). That makes 640 bytes in all.
			for (int i = 0; i < 64; i++)
			{
				act_data.data[i].nDuration = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				act_data.data[i].bLog = (share_mem_data[ptr_index] & 0x01) > 0;
				act_data.data[i].bBuzzer = (share_mem_data[ptr_index] & 0x02) > 0;
				act_data.data[i].bMail = (share_mem_data[ptr_index] & 0x04) > 0;
				act_data.data[i].bFtpOut = (share_mem_data[ptr_index] & 0x08) > 0;
				act_data.data[i].bSMS = (share_mem_data[ptr_index] & 0x10) > 0;
				act_data.data[i].bScrnMsg = (share_mem_data[ptr_index] & 0x20) > 0;
				// Bits 6-7 are kept in place, not shifted, so a flag byte of 0xC1 stores 0xC0.
				act_data.data[i].bResolved = (byte) (share_mem_data[ptr_index] & 0xC0);
				ptr_index += 1;
				act_data.data[i].nAlarmOut = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nFocusCh = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nGoToPreset = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nPreRecord = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				act_data.data[i].nPostRecord = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
			}
			return 1;
		}
		return -1;
	}

	/**
	 * Reads the camera block: four header bytes, then 64 channel records. Each record holds an id,
	 * a 9-byte title, size, group, standard, quality, three rates, audio channel, a 2-byte PTZ id,
	 * four call-display bytes, a flag byte and the reserved bytes.
	 */
	public long ShareMemAccess(int d_id, Cameras camera_data, int size) {
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		cmd = 5;

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;

		msg.param_len = Sizeof.sizeof(d_id);
		msg.param = Converter.Int2ByteLH(d_id);
		bAck_ShareMemAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
			camera_data.byBestRes = (share_mem_data[ptr_index]);
			ptr_index += 1;
			camera_data.bWatermark = (share_mem_data[ptr_index]) > 0;
			ptr_index += 1;
			camera_data.byCompression = share_mem_data[ptr_index];
			ptr_index += 1;
			camera_data.reserved = share_mem_data[ptr_index];
			ptr_index += 1;

			for (int i = 0; i < 64; i++)
			{
				camera_data.chs[i].nId = (share_mem_data[ptr_index]);
				ptr_index += 1;
				for (int j = 0; j < 9; j++) {
					camera_data.chs[i].strTitle[j] = (char) (share_mem_data[ptr_index]);
					ptr_index += 1;
				}

				camera_data.chs[i].nSize = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nGroupId = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nStandard = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nQuality = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nPreIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nNormalIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nAlarmIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nAudioCh = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nPtzId = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;

				camera_data.chs[i].nCallDispEvent0 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispDwell0 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispEvent1 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispDwell1 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				// Flag byte bits: 0 installed, 1 covered, 2 motion action, 3 loss action, 4-5 HD
				// size, 6 resolved, 7 HD. 0x9D means installed, with motion and loss actions, HD
				// size 1 and HD.
				camera_data.chs[i].bInstalled = (share_mem_data[ptr_index] & 0x01) > 0;
				camera_data.chs[i].bCovered = (share_mem_data[ptr_index] & 0x02) > 0;
				camera_data.chs[i].bMotionAct = (share_mem_data[ptr_index] & 0x04) > 0;
				camera_data.chs[i].bVLossAct = (share_mem_data[ptr_index] & 0x08) > 0;
				camera_data.chs[i].nHDSize = (byte) ((share_mem_data[ptr_index] & 0x30) >> 4);
				camera_data.chs[i].bResolved = (share_mem_data[ptr_index] & 0x40) > 0;
				camera_data.chs[i].bHD = (share_mem_data[ptr_index] & 0x80) > 0;
				ptr_index += 1;
				System.arraycopy(share_mem_data, ptr_index, camera_data.chs[i].reserved, 0,
						camera_data.chs[i].reserved.length);
				ptr_index += camera_data.chs[i].reserved.length;
			}
			return 1;
		}
		return -1;
	}

	/**
	 * Reads the extended network block through additional share memory, for ids above 19 only,
	 * with command 17 carrying a count of 1 and the id. The reply starts with a 12-byte header of
	 * count, id and length. Then come the 17-byte name, five 81-byte URLs, the FTP and SMTP ports,
	 * 4x6 filter bytes and four one-byte settings.
	 */
	public long ShareMemAccess(int d_id, NetworkEx_Tag network_ex_data, int size) {
		Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id <= 19)
			return -1;

		cmd = 17;

		if ((is_connecting == false) || (size > 4096/* 0x1000 */)) {
			return -1;
		}

		VtGetAddShareMemsTag share_mem_get = new VtGetAddShareMemsTag();
		share_mem_get.counts = 1;
		share_mem_get.share_mem_id[0] = cmd;

		msg.cmd = (short) cmd;
		msg.bAck = true;

		msg.param_len = Sizeof.sizeof(share_mem_get.counts) + Sizeof.sizeof(d_id);
		System.arraycopy(Converter.Int2ByteLH(share_mem_get.counts), 0, msg.param, 0,
				Sizeof.sizeof(share_mem_get.counts));
		System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(share_mem_get.counts),
				Sizeof.sizeof(d_id));

		bAck_AddShareMemsAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(10, 10)
				&& bGet_Additional_Cfg_Ok) {
			VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
			get_addmem_ptr.counts = (int) (add_share_mem_data[0]
					| (add_share_mem_data[1] << 8)
					| (add_share_mem_data[2] << 16)
					| (add_share_mem_data[3] << 24));
			get_addmem_ptr.mem.share_mem_id = (int) (add_share_mem_data[4]
					| (add_share_mem_data[5] << 8)
					| (add_share_mem_data[6] << 16)
					| (add_share_mem_data[7] << 24));
			get_addmem_ptr.mem.length = (int) (add_share_mem_data[8]
					| (add_share_mem_data[9] << 8)
					| (add_share_mem_data[10] << 16)
					| (add_share_mem_data[11] << 24));
			ptr_index += 12;

			network_ex_data.dvr_name = Converter.convertByteArrayToCharArray(
					add_share_mem_data, ptr_index, 17);
			ptr_index += 17;
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 81; j++) {
					network_ex_data.cms_url[i][j] = add_share_mem_data[ptr_index];
					ptr_index++;
				}
			}
			network_ex_data.ftp_port = (short) ((add_share_mem_data[ptr_index] & 0xff) | (add_share_mem_data[ptr_index + 1] << 8));
			ptr_index += 2;

			network_ex_data.smtp_port = (short) ((add_share_mem_data[ptr_index] & 0xff) | (add_share_mem_data[ptr_index + 1] << 8));
			ptr_index += 2;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 6; j++) {
					network_ex_data.filter_ip_bcd[i][j] = add_share_mem_data[ptr_index];
					ptr_index++;
				}
			}
			network_ex_data.misc = add_share_mem_data[ptr_index];
			ptr_index++;
			network_ex_data.push_alarm = add_share_mem_data[ptr_index];
			ptr_index++;
			// dynamic_type feeds isDynamicStreamResolution.
			network_ex_data.dynamic_type = add_share_mem_data[ptr_index];
			ptr_index++;
			network_ex_data.reserved = add_share_mem_data[ptr_index];
			ptr_index++;
			return 1;
		}
		return -1;
	}


    /**
     * Reads or writes 16 alarm inputs. Ids below 19 use basic share memory (commands 4 and 5);
     * others use the additional one (16 and 17) with its 12-byte count, id and length header. Each
     * input is 12 bytes: an installed flag, a 9-byte title, a normally-open byte, and a byte
     * holding the action in bit 0 and the delay above it.
     */
    public long ShareMemAccess(int d_id, AlarmIns16_Tag alarm_ins, int size, boolean bSet)
    {
        final int d_cmd;
        long      ret;
        int       ptr_index = 0;
        VtShareMemSetTag shMem;
        VtAddShareMemSetTag addShMem;
        VtGetAddShareMemsTag addShMemGet;

        Message_Tag msg = new Message_Tag();
        if (d_id < 19)
        {
            if(bSet)
                d_cmd = 4;		//set share mem
            else
                d_cmd = 5;		//get share mem
            if (is_connecting == false || size > 16384 )
                return -1;
            msg.cmd = (short)d_cmd;
            msg.bAck=true;
            if (bSet) {
                shMem = new VtShareMemSetTag();
                shMem.alarmIn_data = alarm_ins;
                shMem.share_mem_id = d_id;

                msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;


                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));
                ptr_index += Sizeof.sizeof(shMem.share_mem_id);

                //alarm_in info ex: pin # value
                for(int i=0;i<16;i++) { //pin
                    int tmp = shMem.alarmIn_data.pin[i].bInstalled?1:0;
                    msg.param[ptr_index] = (byte) (tmp);
                    ptr_index++;
                    for (int k = 0; k < 9; k++) {
                        msg.param[ptr_index] = (byte) shMem.alarmIn_data.pin[i].strTitle[k];
                        ptr_index++;
                    }
                    msg.param[ptr_index] = shMem.alarmIn_data.pin[i].bNormalOpen;
                    ptr_index++;

                    // Delay 3 with action 1 packs as (6 & 0xfe) | 1 = 7.
                    msg.param[ptr_index] = (byte) (((shMem.alarmIn_data.pin[i].bDelay << 1) & 0xfe) | (shMem.alarmIn_data.pin[i].bAIAct & 1)); //bit0 //bit 1
                    Log.d("AlarmIn", "1." +"installed="+
                            shMem.alarmIn_data.pin[i].bInstalled+" nAIAct=" +  (int)msg.param[ptr_index]);
                    ptr_index++;
                }
                bAck_ShareMemAccess = false;
                ret = SendMsg(msg);
                if(ret == 1 && WaitFlag(5, 10)) {
                    if (bSet_Ok)
                        return 1;
                }
                return -1;
            }
            else
            {
                msg.param_len = Sizeof.sizeof(d_id);
                msg.param = Converter.Int2ByteLH((int) (d_id));
                bAck_ShareMemAccess = false;
                ret = SendMsg(msg);
                if (ret == 1 && WaitFlag(5, 10))
                {
                    if (bGet_Ok) {
                        for (int i = 0; i < 16; i++) {
                            alarm_ins.pin[i].bInstalled = (share_mem_data[ptr_index] > 0) ? true : false;
                            ptr_index++;
                            for (int k = 0; k < 9; k++) {
                                alarm_ins.pin[i].strTitle[k] = (char) share_mem_data[ptr_index];
                                ptr_index++;
                            }
                            alarm_ins.pin[i].bNormalOpen = share_mem_data[ptr_index];
                            ptr_index++;
                            alarm_ins.pin[i].bAIAct = (byte) (share_mem_data[ptr_index] & 0x1);
                            // Unpacks the same byte, so 7 gives action 1 and delay 3.
                            alarm_ins.pin[i].bDelay = (byte) (share_mem_data[ptr_index] >> 1);
                            Log.e("AlarmIn", "1~16 " +i + "bInstalled=" + alarm_ins.pin[i].bInstalled+" bAIAct="+alarm_ins.pin[i].bAIAct+" delay="+alarm_ins.pin[i].bDelay);
                            ptr_index++;
                        }
                        return 1;
                    }
                }
                Log.e("AlarmIn", "d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+ret);
            }
        }
        else
        {
            if(bSet)
                d_cmd = 16;		//set additional share mem
            else			//get
                d_cmd = 17;		//get additional share mem
            if (is_connecting == false || size > 4096 )
                return -1;
            msg.cmd = (short)d_cmd;
            msg.bAck=true;
            if(bSet)
            {
                addShMem = new VtAddShareMemSetTag();
                addShMem.alarmIn_data = alarm_ins;
                addShMem.counts = 1;
                addShMem.share_mem_id = d_id;
                addShMem.length = size;

                msg.param_len = Sizeof.sizeof(addShMem.counts) + size + Sizeof.sizeof(addShMem.share_mem_id) + Sizeof.sizeof(addShMem.length);

                System.arraycopy(Converter.Int2ByteLH(addShMem.counts), 0, msg.param, 0, Sizeof.sizeof( addShMem.counts));
                ptr_index += Sizeof.sizeof( addShMem.counts);

                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(addShMem.share_mem_id), 0, msg.param, 4, Sizeof.sizeof(addShMem.share_mem_id));
                ptr_index += Sizeof.sizeof(addShMem.share_mem_id);

                // Id and length go at the fixed offsets 4 and 8, matching the 12 bytes ptr_index
                // has already skipped.
                System.arraycopy(Converter.Int2ByteLH(addShMem.length), 0, msg.param, 8, Sizeof.sizeof(addShMem.length));
                ptr_index += Sizeof.sizeof(addShMem.length);

                //alarm_in info ex: pin # value
                for(int i=0;i<16;i++) { //pin
                    int tmp = addShMem.alarmIn_data.pin[i].bInstalled?1:0;
                    msg.param[ptr_index] = (byte) (tmp);
                    ptr_index++;
                    for (int k = 0; k < 9; k++) {
                        msg.param[ptr_index] = (byte) addShMem.alarmIn_data.pin[i].strTitle[k];
                        ptr_index++;
                    }
                    msg.param[ptr_index] = addShMem.alarmIn_data.pin[i].bNormalOpen;
                    ptr_index++;

                    msg.param[ptr_index] = (byte) (((addShMem.alarmIn_data.pin[i].bDelay << 1) & 0xfe) | (addShMem.alarmIn_data.pin[i].bAIAct & 1)); //bit0 //bit 1
                    ptr_index++;
                }

                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if (ret != 1 ||WaitFlag(10, 10) == false)
                    return -1;
                if (bSet_Additional_Cfg_Ok) {
                    return 1;
                } else {
                    return -1;
                }
            }
            else //get
            {
                addShMemGet = new VtGetAddShareMemsTag();
                addShMemGet.counts = 1;
                addShMemGet.share_mem_id[0] = d_cmd;

                msg.param_len = Sizeof.sizeof(addShMemGet.counts) + Sizeof.sizeof(d_id);
                System.arraycopy(Converter.Int2ByteLH(addShMemGet.counts), 0, msg.param, 0, Sizeof.sizeof(addShMemGet.counts));
                System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(addShMemGet.counts), Sizeof.sizeof(d_id));
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if(ret == 1 && WaitFlag(10, 10))
                {
                    if(bGet_Additional_Cfg_Ok) {
                        VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
                        get_addmem_ptr.counts = (add_share_mem_data[0] | (add_share_mem_data[1] << 8) | (add_share_mem_data[2] << 16) | ((add_share_mem_data[3]) << 24));
                        get_addmem_ptr.mem.share_mem_id = (add_share_mem_data[4] | (add_share_mem_data[5] << 8) | (add_share_mem_data[6] << 16) | ((add_share_mem_data[7]) << 24));
                        get_addmem_ptr.mem.length = (add_share_mem_data[8] | (add_share_mem_data[9] << 8) | (add_share_mem_data[10] << 16) | ((add_share_mem_data[11]) << 24));
                        ptr_index += 12; // get_addmem_ptr offset
                        {
                            for (int i = 0; i < 16; i++) {
                                alarm_ins.pin[i].bInstalled = (add_share_mem_data[ptr_index] > 0) ? true : false;
                                ptr_index++;
                                for (int k = 0; k < 9; k++) {
                                    alarm_ins.pin[i].strTitle[k] = (char) add_share_mem_data[ptr_index];
                                    ptr_index++;
                                }
                                alarm_ins.pin[i].bNormalOpen = add_share_mem_data[ptr_index];
                                ptr_index++;
                                alarm_ins.pin[i].bAIAct = (byte) (add_share_mem_data[ptr_index] & 0x1);
                                alarm_ins.pin[i].bDelay = (byte) (add_share_mem_data[ptr_index] >> 1);
                                ptr_index++;
                                if(d_id == 95)
                                    Log.e("AlarmIn", "17~32 " + i + " bInstalled=" + alarm_ins.pin[i].bInstalled+" no="+alarm_ins.pin[i].bNormalOpen+" delay="+alarm_ins.pin[i].bDelay+ " str=" + String.valueOf(alarm_ins.pin[i].strTitle));
                            }
                        }
                        return 1;
                    }
                }
                Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+ret);
            }
        }

        return -1;
    }

    /**
     * Same as the 16-input version, but always through additional share memory and for 32 inputs,
     * which is 384 bytes.
     */
    public long ShareMemAccess(int d_id, AlarmIns32_Tag alarm_ins, int size, boolean bSet)
    {
        final int d_cmd;
        long      ret;
        int       ptr_index = 0;
        VtAddShareMemSetTag addShMem;
        VtGetAddShareMemsTag addShMemGet;

        Log.i("ShareMemAccess", "=== get AlarmIns32 ===");
        Message_Tag msg = new Message_Tag();

        {
            if (bSet)
                d_cmd = 16;		//set additional share mem
            else			//get
                d_cmd = 17;		//get additional share mem
            if (is_connecting == false || size > 4096)
                return -1;
            msg.cmd = (short) d_cmd;
            msg.bAck = true;
            if (bSet) {
                addShMem = new VtAddShareMemSetTag();
                addShMem.alarmIn32_data = alarm_ins;
                addShMem.counts = 1;
                addShMem.share_mem_id = d_id;
                addShMem.length = size;

                msg.param_len = Sizeof.sizeof(addShMem.counts) + size + Sizeof.sizeof(addShMem.share_mem_id) + Sizeof.sizeof(addShMem.length);

                System.arraycopy(Converter.Int2ByteLH(addShMem.counts), 0, msg.param, 0, Sizeof.sizeof(addShMem.counts));
                ptr_index += Sizeof.sizeof(addShMem.counts);

                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(addShMem.share_mem_id), 0, msg.param, 4, Sizeof.sizeof(addShMem.share_mem_id));
                ptr_index += Sizeof.sizeof(addShMem.share_mem_id);

                System.arraycopy(Converter.Int2ByteLH(addShMem.length), 0, msg.param, 8, Sizeof.sizeof(addShMem.length));
                ptr_index += Sizeof.sizeof(addShMem.length);

                //alarm_in info ex: pin # value
                for(int i=0;i<32;i++) { //pin
                    int tmp = addShMem.alarmIn32_data.pin[i].bInstalled?1:0;
                    msg.param[ptr_index] = (byte) (tmp);
                    ptr_index++;
                    for (int k = 0; k < 9; k++) {
                        msg.param[ptr_index] = (byte) addShMem.alarmIn32_data.pin[i].strTitle[k];
                        ptr_index++;
                    }
                    msg.param[ptr_index] = addShMem.alarmIn32_data.pin[i].bNormalOpen;
                    ptr_index++;

                    msg.param[ptr_index] = (byte) (((addShMem.alarmIn32_data.pin[i].bDelay << 1) & 0xfe) | (addShMem.alarmIn32_data.pin[i].bAIAct & 1)); //bit0 //bit 1
                    ptr_index++;
                }
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if (ret != 1 ||WaitFlag(10, 10) == false)
                    return -1;
                if (bSet_Additional_Cfg_Ok) {
                    return 1;
                } else {
                    return -1;
                }
            }
            else //get
            {
                addShMemGet = new VtGetAddShareMemsTag();
                addShMemGet.counts = 1;
                addShMemGet.share_mem_id[0] = d_cmd;

                msg.param_len = Sizeof.sizeof(addShMemGet.counts) + Sizeof.sizeof(d_id);
                System.arraycopy(Converter.Int2ByteLH(addShMemGet.counts), 0, msg.param, 0, Sizeof.sizeof(addShMemGet.counts));
                System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(addShMemGet.counts), Sizeof.sizeof(d_id));
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if(ret == 1 && WaitFlag(10, 10))
                {
                    if(bGet_Additional_Cfg_Ok) {
                        VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
                        get_addmem_ptr.counts = (add_share_mem_data[0] | (add_share_mem_data[1] << 8) | (add_share_mem_data[2] << 16) | ((add_share_mem_data[3]) << 24));
                        get_addmem_ptr.mem.share_mem_id = (add_share_mem_data[4] | (add_share_mem_data[5] << 8) | (add_share_mem_data[6] << 16) | ((add_share_mem_data[7]) << 24));
                        get_addmem_ptr.mem.length = (add_share_mem_data[8] | (add_share_mem_data[9] << 8) | (add_share_mem_data[10] << 16) | ((add_share_mem_data[11]) << 24));
                        ptr_index += 12; // get_addmem_ptr offset
                        {
                            for (int i = 0; i < 32; i++) {
                                alarm_ins.pin[i].bInstalled = (add_share_mem_data[ptr_index] > 0) ? true : false;
                                ptr_index++;
                                for (int k = 0; k < 9; k++) {
                                    alarm_ins.pin[i].strTitle[k] = (char) add_share_mem_data[ptr_index];
                                    ptr_index++;
                                }
                                alarm_ins.pin[i].bNormalOpen = add_share_mem_data[ptr_index];
                                ptr_index++;
                                alarm_ins.pin[i].bAIAct = (byte) (add_share_mem_data[ptr_index] & 0x1);
                                alarm_ins.pin[i].bDelay = (byte) (add_share_mem_data[ptr_index] >> 1);
                                ptr_index++;
                                if (d_id == 112)
                                    Log.e("AlarmIn", "33~64 " + i + " bInstalled=" + alarm_ins.pin[i].bInstalled + " no=" + alarm_ins.pin[i].bNormalOpen + " delay=" + alarm_ins.pin[i].bDelay + " str=" + String.valueOf(alarm_ins.pin[i].strTitle));
                            }
                        }
                        return 1;
                    }
                }
                Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result=0x"+Long.toHexString(ret));
            }
        }

        return -1;
    }

    /**
     * Reads or writes the 64 alarm-source records through additional share memory. Each record is
     * 8 bytes: type, id, sub id and 5 reserved bytes. Ids of 19 or less return -1.
     */
    public long ShareMemAccess(int d_id, AlarmSrcs_Tag alarm_srcs, int size, boolean bSet)
    {
        final int d_cmd;
        long      ret;
        int       ptr_index = 0;
        VtAddShareMemSetTag addShMem;
        VtGetAddShareMemsTag addShMemGet;

        Message_Tag msg = new Message_Tag();
        if (d_id > 19)
        {
            if(bSet)
                d_cmd = 16;		//set additional share mem
            else			//get
                d_cmd = 17;		//get additional share mem
            if (is_connecting == false || size > 4096 )
                return -1;
            msg.cmd = (short)d_cmd;
            msg.bAck=true;
            if(bSet)
            {
                addShMem = new VtAddShareMemSetTag();
                addShMem.counts = 1;
                addShMem.alarmSrcs_data = alarm_srcs;
                addShMem.share_mem_id = d_id;
                addShMem.length = size;

                msg.param_len = Sizeof.sizeof(addShMem.counts) + size + Sizeof.sizeof(addShMem.share_mem_id) + Sizeof.sizeof(addShMem.length);

                System.arraycopy(Converter.Int2ByteLH(addShMem.counts), 0, msg.param, 0, Sizeof.sizeof( addShMem.counts));
                ptr_index += Sizeof.sizeof( addShMem.counts);

                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(addShMem.share_mem_id), 0, msg.param, 4, Sizeof.sizeof(addShMem.share_mem_id));
                ptr_index += Sizeof.sizeof(addShMem.share_mem_id);

                System.arraycopy(Converter.Int2ByteLH(addShMem.length), 0, msg.param, 8, Sizeof.sizeof(addShMem.length));
                ptr_index += Sizeof.sizeof(addShMem.length);

                //alarm source info: type, id, sub_id, reserved
                for(int i=0;i<64;i++) {
                    msg.param[ptr_index] = addShMem.alarmSrcs_data.info[i].type;
                    ptr_index++;
                    msg.param[ptr_index] = addShMem.alarmSrcs_data.info[i].id;
                    ptr_index++;
                    msg.param[ptr_index] = addShMem.alarmSrcs_data.info[i].sub_id;
                    ptr_index++;
                    for(int k=0;k<5;k++){
                        msg.param[ptr_index] = addShMem.alarmSrcs_data.info[i].reserved[k];
                        ptr_index++;
                    }
                    if(i < 32) Log.d("AlarmInSrcs", i+" type" + (int)addShMem.alarmSrcs_data.info[i].type + " id=" + (int)addShMem.alarmSrcs_data.info[i].id + " sub_id=" + (int)addShMem.alarmSrcs_data.info[i].sub_id);

                }

                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if(ret != 1 || WaitFlag(10, 10) == false)
                    return -1;
                if(bSet_Additional_Cfg_Ok)
                {
                    return 1;
                }
                else
                    return -1;
            }
            else //get
            {
                addShMemGet = new VtGetAddShareMemsTag();
                addShMemGet.counts = 1;
                addShMemGet.share_mem_id[0] = d_cmd;

                msg.param_len = Sizeof.sizeof(addShMemGet.counts) + Sizeof.sizeof(d_id);
                System.arraycopy(Converter.Int2ByteLH(addShMemGet.counts), 0, msg.param, 0, Sizeof.sizeof(addShMemGet.counts));
                System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(addShMemGet.counts), Sizeof.sizeof(d_id));
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if(ret == 1 && WaitFlag(10, 10))
                {
                    if(bGet_Additional_Cfg_Ok) {
                        VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
                        get_addmem_ptr.counts = (add_share_mem_data[0] | (add_share_mem_data[1] << 8) | (add_share_mem_data[2] << 16) | ((add_share_mem_data[3]) << 24));
                        get_addmem_ptr.mem.share_mem_id = (add_share_mem_data[4] | (add_share_mem_data[5] << 8) | (add_share_mem_data[6] << 16) | ((add_share_mem_data[7]) << 24));
                        get_addmem_ptr.mem.length = (add_share_mem_data[8] | (add_share_mem_data[9] << 8) | (add_share_mem_data[10] << 16) | ((add_share_mem_data[11]) << 24));
                        ptr_index += 12; // get_addmem_ptr offset
                        {
                            for (int i = 0; i < 64; i++) {
                                alarm_srcs.info[i].type = add_share_mem_data[ptr_index];
                                ptr_index++;
                                alarm_srcs.info[i].id = add_share_mem_data[ptr_index];
                                ptr_index++;
                                alarm_srcs.info[i].sub_id = add_share_mem_data[ptr_index];
                                ptr_index++;
                                for (int k = 0; k < 5; k++) {
                                    alarm_srcs.info[i].reserved[k] = add_share_mem_data[ptr_index];
                                    ptr_index++;
                                }
                                if (i < 32)
                                    Log.e("AlarmInSrcs", "1~32 " + i + "type=" + alarm_srcs.info[i].type + " id=" + alarm_srcs.info[i].id + " sub_id=" + alarm_srcs.info[i].sub_id);
                            }
                        }
                        return 1;
                    }
                }
                Log.e("AlarmInSrcs", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+ret);
            }
        }

        return -1;
    }

    /**
     * Commits written configuration. It sends command 18 without waiting, then command 6, and
     * waits up to 10 s on bAck_UpdateShareMem. The flag is cleared again before the second send,
     * so either reply arriving after that point ends the wait. The result comes from bSet_Ok,
     * which reply 85 writes. Servers and disconnected devices get -1.
     */
    public long UpdateShareMem()
    {
        long ret=-1;
        if(m_dev_type != 1) {
            Log.d("UpdateShareMem", "UpdateShareMem In");
            m_ctrlMsg.clear();
            if (is_connecting == false)
                return -1;
            m_ctrlMsg.cmd = 18; // update additional share mems
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;
            bAck_UpdateShareMem = false;
            if(SendMsg(m_ctrlMsg) == 1) {
                Log.d("UpdateShareMem", "bAck_UpdateShareMem VTC_UPDATE_ADDITIONAL_SHARE_MEMS OK" );
                m_ctrlMsg.clear();
                m_ctrlMsg.cmd = 6; // update share mems
                m_ctrlMsg.bAck = true;
                m_ctrlMsg.param_len = 0;
                bAck_UpdateShareMem = false;
                if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(11, 10)) {
                    if (bSet_Ok) {
                        Log.d("UpdateShareMem", "bAck_UpdateShareMem VTC_UPDATE_SHARE_MEMS OK");
                        return 1;
                    }
                }
            }
        }
        return ret;
    }

    public void sendObjImage(Obj_UIImageView obj) {}

	
    public void setVedioStream( int vediostream_Type){
        m_vediostream_Type=vediostream_Type;
    }
	
    /**
     * Sends a PTZ key with command 13 and no ack: a state byte, a 2-byte key code, a 2-byte
     * channel and a 4-byte parameter. Returns whether the send worked.
     */
    public long SendPtzKey(VtSendPtzKeyTag ptzKey) {
        m_ctrlMsg.clear();
        System.out.println("SendPtzKey ...");
        if(is_connecting && ptzKey != null) {
            // send PTZ key command
            m_ctrlMsg.cmd = 13;
            m_ctrlMsg.bAck = false;
            int ptr =0;
            
            m_ctrlMsg.param[0] = ptzKey.keyState;
            ptr+=Sizeof.sizeof(ptzKey.keyState);
            System.arraycopy(Converter.Short2ByteLH(ptzKey.keyCode), 0,
                    m_ctrlMsg.param, ptr,  Sizeof.sizeof(ptzKey.keyCode));
            ptr+=Sizeof.sizeof(ptzKey.keyCode);
            System.arraycopy(Converter.Short2ByteLH(ptzKey.ch), 0,
                        m_ctrlMsg.param, ptr,  Sizeof.sizeof(ptzKey.ch));
            ptr+=Sizeof.sizeof(ptzKey.ch);
            System.arraycopy(Converter.Int2ByteLH(ptzKey.param), 0,
                        m_ctrlMsg.param, ptr,  Sizeof.sizeof(ptzKey.param));
            
            ptr+=Sizeof.sizeof(ptzKey.param);
            for(int i=0; i<ptr; i++)
                System.out.println(" "+ (int) m_ctrlMsg.param[i]);
            m_ctrlMsg.param_len = Sizeof.sizeof(ptzKey);
            long l=SendMsg(m_ctrlMsg);
            
            if(l==1L) {
                System.out.printf("SendPtzKey msg.cmd : %d msg.bAck : %b msg.param_len : %d",
                                   m_ctrlMsg.cmd, m_ctrlMsg.bAck, m_ctrlMsg.param_len);
                return 1L;
            }
            else
                return -1L;
        }
        return -1L;	
    }

    public long GetAlarmIn(Alarm_state ao ) {
    	int aistate_lo=(event_status.wAI & 0xffff) | (event_status.wAIHi<<16);
    	ao.alarmIn_State=Converter.IntLoHi2Long(event_status.dwAIHi2, aistate_lo);
    	
    	Log.i("GraphCtrl", "GetAlarmIn alarmIn_State=0x"+ Long.toHexString(ao.alarmIn_State));
    	
        return 1L;
    }

    public long GetAlarmOut(Alarm_state ao ) {
        ao.alarmOut_State = 0;
        m_ctrlMsg.clear();
        if(is_connecting) {            
            // query alarm output state
            m_ctrlMsg.cmd = 44;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;

            bAck_GetAlarmOState = false;
            long dwStatus = SendMsg(m_ctrlMsg);
            if(dwStatus == 1L && WaitFlag(6,10) == true && bGet_Ok) {
                System.out.println("bAck_GetAlarmOState OK");
                ao.alarmOut_State = alarm_o;
            }
            else
                return -1L;
        }
        else
            return -1L;

        return 1L;
    }

    public long TriggerAlarmOut(long AlarmOut) {       
        m_ctrlMsg.clear();
        // trigger alarm output
        m_ctrlMsg.cmd = 43;
        m_ctrlMsg.bAck = false;
        m_ctrlMsg.param_len = Sizeof.sizeof(AlarmOut);
        System.arraycopy(Converter.Long2ByteLH(AlarmOut), 0, m_ctrlMsg.param, 0, m_ctrlMsg.param_len);

        System.out.println("VTC_TRIGGER_ALARM_O send");
        if(SendMsg(m_ctrlMsg) == 1L){
            System.out.println("VTC_TRIGGER_ALARM_O send OK");
            return 1L;
        }
        else
            return -1L;
    }
 
    public long getTime(){
        long trackInfo=0;
        return trackInfo;
    }
    
    public long	GetAlarmExtension(Alarm_state aiex) {
        
        aiex.alarmEx_State  = event_status.wAIEx;
        
        return 1L;
    }

    public boolean GetAlarmExtensionIsSupport() {      
        if( event_status.is_alarmEx_support > 0 ) 
            return true;  
        else
            return false;
    }

    public long GetAlarmExEnables() {
        return (long)sys_info.wAIExsEnable;
    }

    public long getAlarmInSwitchState(Alarm_switch_state alarm_switch_state){
       	alarm_switch_state.alarmIn_switch_State=0L;
        long v=0;
        for(int i=0; i<64; i++){
        	v=0;
        	if(bAlarmIns && i<16){
        		if(m_alarmIns.pin[i].bInstalled) v =1L<<i;
        		alarm_switch_state.alarmIn_switch_State |=v;
        	}
        	if(bAlarmInsOv16 && i>=16 && i<32){
        		if(m_alarmInsOv16.pin[i-16].bInstalled) v =1L<<i;
             	alarm_switch_state.alarmIn_switch_State |=v;
        	}
        	if(bAlarmInsOv32 && i>=32){
        		if(m_alarmInsOv32.pin[i-32].bInstalled) v =1L<<i;
             	alarm_switch_state.alarmIn_switch_State |=v;
        	}
        }
               
        return 1L;
    }
    public long getAlarmExSwitchState(Alarm_switch_state alarm_switch_state){
       	alarm_switch_state.alarmEx_switch_State=0;
        int v=0;
        for(int i=0; i<2; i++){
        	v=0;
        	if(bAlarmEx){
        		if(m_alarmInsEx.pin[i].bInstalled) v =1<<i;
                 alarm_switch_state.alarmEx_switch_State |=v;
        	}
        }
               
        return 1L;
    }
    
    public long setAlarmInSwitch(int AI_No, boolean boolEnable) {
        if(AI_No<0)
            return -1L;
        else{
            if( AI_No<16 )
                m_alarmIns.pin[AI_No].bInstalled = boolEnable;
            else if (AI_No >= 16 && AI_No < 32)
                m_alarmInsOv16.pin[AI_No-16].bInstalled = boolEnable;
            else
                m_alarmInsOv32.pin[AI_No-32].bInstalled = boolEnable;
            	
            Log.e("setAlarmInSwitch", "1.index="+ AI_No +  " enable="+ boolEnable);
         	if( AI_No<16 ){
                // alarm in attributes (1~16)
                if( ShareMemAccess( 11,  m_alarmIns,  m_alarmIns.AlarmIns16_Tag_Size , true)==1L) {
                    UpdateShareMem();
                }
            	else{
       				Log.e("setAlarmInSwitch", "===Message_H.I_AIS_ATTR fail");
            	}
        	}
        	else if( AI_No>=16 && AI_No<32){
                // alarm in attributes (16~32)
                if( ShareMemAccess( 95,  m_alarmInsOv16,  m_alarmInsOv16.AlarmIns16_Tag_Size , true)==1L) {
                    UpdateShareMem();
            	}
        	}
        	else{
                // alarm in attributes (32~64)
                if( ShareMemAccess( 112,  m_alarmInsOv32,  m_alarmInsOv32.AlarmIns32_Tag_Size , true)==1L) {
                    UpdateShareMem();
                }
        	}
            return 1L;
        }
    }

    public long getAlarmData() {
        if(m_dev_type==1)
            return 1L;        
      
        bAlarmIns= false;
        bAlarmInsOv16=false;
        bAlarmInsOv32=false;
        bAlarmEx=false;
        bAlarmInSrcs=false;
        //Alarm In (1~16)
        if(!bAlarmIns)
            if(ShareMemAccess( 11,  m_alarmIns,  m_alarmIns.AlarmIns16_Tag_Size , false)==1L) {
                bAlarmIns= true;
            }
        
        //Alarm In (16~32)
        if(isSupportMoreAlarm && !bAlarmInsOv16){
            if(ShareMemAccess( 95,  m_alarmInsOv16,  m_alarmInsOv16.AlarmIns16_Tag_Size , false)==1L) {
                bAlarmInsOv16= true;
            }
        }
        
        //Alarm In (32~64)
        if(isSupportMoreAlarm && !bAlarmInsOv32){
            if(ShareMemAccess( 112,  m_alarmInsOv32,  m_alarmInsOv32.AlarmIns32_Tag_Size , false)==1L) {
                bAlarmInsOv32= true;
            }
        }
        
       //Alarm Ex
      if(!bAlarmEx)
          if(ShareMemAccess( 77,  m_alarmInsEx,  m_alarmInsEx.AlarmIns16_Tag_Size , false)==1L) {
              bAlarmEx= true;
          }
        
        //new alarm source
       if(isSupportMoreAlarm && !bAlarmInSrcs){
          if(ShareMemAccess( 97,  m_alarmInSrcs,  m_alarmInSrcs.AlarmSrcs_Tag_Size , false)==1L) {
              bAlarmInSrcs= true;
          }
       }
       
       Log.e("AlarmIn", "getAlarmData bAlarmIns="+ bAlarmIns + " bAlarmInsOv16="+ bAlarmInsOv16+ " bAlarmInsOv32="+ bAlarmInsOv32+ " bAlarmEx="+ bAlarmEx+ " bAlarmInSrcs="+ bAlarmInSrcs);
     
        return 1L;
    }

    public long Reboot() {
        System.out.println("Reboot");
        System.out.println("Reboot ===   m_state :" + (int) m_state);

        return RebootThread();
    
    }
    
   public long RebootThread() {
      
	  int i=60; //1分鐘
        while(!is_connecting || !bAck_Login) {
            System.out.println("TRY "+ i);
            i--;
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(i==0)
               return -1L;
        }
         System.out.println("Connect");
         m_ctrlMsg.clear();
         if(is_connecting){
             System.out.println("Send Reboot");
             // reboot command
             m_ctrlMsg.cmd = 47;
             m_ctrlMsg.bAck = true;
             m_ctrlMsg.param_len = 0;

             bAck_Reboot=false;
             long dwStatus=SendMsg(m_ctrlMsg);
             if(dwStatus==1L && WaitFlag(7,20)==true && bSet_Ok){
                 return 1L;
             }
             else
                 return -1L;
           }
        return -1L;
    }
    
    @Override
    public long AudioBroadcast(boolean bOn) {
        System.out.println("=============== AudioBroadcast() ================\n");
        m_ctrlMsg.clear();
        
        if(m_dev_type==1)
            return -1L;
        
        if(bOn) {
            can_play_remote_audio = true;
            
            if(!is_connecting) {
                System.out.println("=====  !is_connecting ======");
                return -1L;
            } else {
                System.out.println("===== is_connecting() =====");
                // audio broadcast command
                m_ctrlMsg.cmd = 11;
                m_ctrlMsg.bAck = true;
                m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
                m_VtAudioBroadcast.icmd = 0;
                bAck_AudioBroadCast=false;
                System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0,
                        m_ctrlMsg.param, 0,  Sizeof.sizeof(m_VtAudioBroadcast.icmd));
                System.out.println("===== SendMsg() WaitFlag(8, 20) bSet_Ok=" + bSet_Ok + "=====");
                 long status=SendMsg(m_ctrlMsg);
                 if(status==1L && WaitFlag(8, 20)==true && bSet_Ok) {
                    System.out.println("=== Config_H.NOERROR === ( bOn )");
                    return 1L;
                     
                } else {
                    System.out.println("=== ERR === ( bOn  )");
                    return -1L;
                }
            }
        } else {
            can_play_remote_audio = false;
            m_ctrlMsg.cmd = 11;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
            m_VtAudioBroadcast.icmd = 1;
            bAck_AudioBroadCast=false;
            System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0,
                    m_ctrlMsg.param, 0,  Sizeof.sizeof(m_VtAudioBroadcast.icmd));
            long l = SendMsg(m_ctrlMsg);                  
            if(l ==1L && WaitFlag(8,20)==true ) {
                System.out.println("=== Config_H.NOERROR === ( !bOn )");
                return 1L;
            } else{
                System.out.println("=== ERR === ( !bOn )");
                return -1L;
            }
       }
    }
    
	
    public boolean RegisterAlarmNotify(boolean bRegister, Reg_AlarmNotify_Param reg_alarm_param ) {
    	Log.i("GCM", "=== RegisterAlarmNotify() === dvr_name="+ reg_alarm_param.dvr_name);
    
        m_ctrlMessage.clear();
        // fixed field sizes: app name 33, dvr name 17, dvr url 81, token 1024
        int l = Sizeof.sizeof(reg_alarm_param.version) + Sizeof.sizeof(reg_alarm_param.m_mobile_id) + 33+ 17+ 81
                + Sizeof.sizeof(reg_alarm_param.is_first_send) + Sizeof.sizeof(reg_alarm_param.control_port) + Sizeof.sizeof(reg_alarm_param.reserved)
                + Sizeof.sizeof(reg_alarm_param.token_length)+1024;
       
        if(bRegister)
            m_ctrlMessage.cmd = 66;
        else
            m_ctrlMessage.cmd = 67;
        m_ctrlMessage.param_len = l;
        m_ctrlMessage.bAck=true;
        bAck_AlarmNotify= false;
        bRegister_Ok= false;

        int ptr = 0;
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.version), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.version));
        ptr+=Sizeof.sizeof(reg_alarm_param.version);
        
        System.arraycopy(Converter.Int2ByteLH(reg_alarm_param.m_mobile_id), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.m_mobile_id));
        ptr+=Sizeof.sizeof(reg_alarm_param.m_mobile_id);
        
        System.arraycopy(reg_alarm_param.app_name.getBytes(), 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.app_name.getBytes().length);
        ptr+=33;
        
        int dvr_name_len=reg_alarm_param.dvr_name.getBytes().length;
        
        if(dvr_name_len > 17)
        	System.arraycopy(reg_alarm_param.dvr_name.getBytes(), 0, 
             		m_ctrlMessage.param, ptr, 17);
        else
        	System.arraycopy(reg_alarm_param.dvr_name.getBytes(), 0, 
                		m_ctrlMessage.param, ptr, dvr_name_len);
        ptr+=17;

        //看是否超出長度
        int dvr_url_len=reg_alarm_param.dvr_url.getBytes().length;
        
        if(dvr_url_len > 81)
        	System.arraycopy(reg_alarm_param.dvr_url.getBytes(), 0, 
             		m_ctrlMessage.param, ptr, 81);
        else
        	System.arraycopy(reg_alarm_param.dvr_url.getBytes(), 0, 
                		m_ctrlMessage.param, ptr, dvr_url_len);
        ptr+=81;
        
        System.arraycopy(Converter.Bool2ByteLH(reg_alarm_param.is_first_send), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.is_first_send));
        ptr+=Sizeof.sizeof(reg_alarm_param.is_first_send);
        
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.control_port), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.control_port));
        ptr+=Sizeof.sizeof(reg_alarm_param.control_port);
        
        System.arraycopy(reg_alarm_param.reserved, 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.reserved.length);
        ptr+=reg_alarm_param.reserved.length;
        
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.token_length), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.token_length));
        ptr+=Sizeof.sizeof(reg_alarm_param.token_length);
        
        System.arraycopy(reg_alarm_param.token.getBytes(), 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.token.getBytes().length);
        ptr+=1024;
        
        if(SendMsg(m_ctrlMessage) == 1L && WaitFlag(9,10)==true){
            if(bRegister)
            	m_Register_status |=2;
            else
            	m_Register_status &=1;
        }

        return bRegister_Ok;
       
    }
    
    public long SendGetAlarmNotifyStatusMsg(Reg_AlarmNotify_Param reg_alarm_param ) {
    	long ret_status=1L;
    	
    	Log.i("SendGetAlarmNotifyStatusMsg", "=== GetAlarmNotifyStatus() === dev_name="+ m_device_name);
        m_ctrlMessage.clear();
        // fixed field sizes: app name 33, dvr name 17, dvr url 81, token 1024
        int l = Sizeof.sizeof(reg_alarm_param.version) + Sizeof.sizeof(reg_alarm_param.m_mobile_id) + 33+17+81
                + Sizeof.sizeof(reg_alarm_param.is_first_send) + Sizeof.sizeof(reg_alarm_param.control_port) + Sizeof.sizeof(reg_alarm_param.reserved)
                + Sizeof.sizeof(reg_alarm_param.token_length)+1024;
        
        m_ctrlMessage.cmd = 68;
        
        m_ctrlMessage.param_len = l;
        m_ctrlMessage.bAck=true;
        bAck_AlarmNotify= false;
        m_Register_status=(byte)255;

        int ptr = 0;
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.version), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.version));
        ptr+=Sizeof.sizeof(reg_alarm_param.version);
        
        System.arraycopy(Converter.Int2ByteLH(reg_alarm_param.m_mobile_id), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.m_mobile_id));
        ptr+=Sizeof.sizeof(reg_alarm_param.m_mobile_id);
        
        System.arraycopy(reg_alarm_param.app_name.getBytes(), 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.app_name.getBytes().length);
        ptr+=33;
        
        int dvr_name_len=reg_alarm_param.dvr_name.getBytes().length;
        
        if(dvr_name_len > 17)
        	System.arraycopy(reg_alarm_param.dvr_name.getBytes(), 0, 
             		m_ctrlMessage.param, ptr, 17);
        else
        	System.arraycopy(reg_alarm_param.dvr_name.getBytes(), 0, 
                		m_ctrlMessage.param, ptr, dvr_name_len);
        ptr+=17;

        //看是否超出長度
        int dvr_url_len=reg_alarm_param.dvr_url.getBytes().length;
        
        if(dvr_url_len > 81)
        	System.arraycopy(reg_alarm_param.dvr_url.getBytes(), 0, 
             		m_ctrlMessage.param, ptr, 81);
        else
        	System.arraycopy(reg_alarm_param.dvr_url.getBytes(), 0, 
                		m_ctrlMessage.param, ptr, dvr_url_len);
        ptr+=81;
        
        System.arraycopy(Converter.Bool2ByteLH(reg_alarm_param.is_first_send), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.is_first_send));
        ptr+=Sizeof.sizeof(reg_alarm_param.is_first_send);
        
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.control_port), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.control_port));
        ptr+=Sizeof.sizeof(reg_alarm_param.control_port);
        
        System.arraycopy(reg_alarm_param.reserved, 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.reserved.length);
        ptr+=reg_alarm_param.reserved.length;
        
        System.arraycopy(Converter.Short2ByteLH(reg_alarm_param.token_length), 0, 
        		m_ctrlMessage.param, ptr, Sizeof.sizeof(reg_alarm_param.token_length));
        ptr+=Sizeof.sizeof(reg_alarm_param.token_length);
        
        System.arraycopy(reg_alarm_param.token.getBytes(), 0, 
        		m_ctrlMessage.param, ptr, reg_alarm_param.token.getBytes().length);
        ptr+=1024;
        
        ret_status=SendMsg(m_ctrlMessage);
        if(ret_status == 1L)
        	ret_status = 1L;
        else
        	ret_status= -1L;

        return ret_status;
    }
    
    public byte GetAlarmNotifyStatus() {
        
    	if(m_dev_type==2)
    		return (byte)255;
    	
        return m_Register_status;     
    }
      
    //子機經由父機的連線傳送資料
    @Override
    public int SendData(byte [] byData, int iLen){
    	if(m_dev_type==2){
            if( m_parent_netStream==null ){
                return -1;
            }else{   
                return m_parent_netStream.Send_Server_Data( byData, iLen, m_current_magic_no );
            }
    	}else{
    		return netStream.Send_Data( byData, iLen );
    	}
    }

    public GpsCoordinate GetGpsCoordinate( boolean bIsPlayback ) {
        GpsData_Tag pGpsInfo;
        if( bIsPlayback )
        	pGpsInfo = m_lastGps_pb;
        else
            pGpsInfo = m_lastGps_live;
        GpsCoordinate gc = new GpsCoordinate();
        GPS_Str2Deg(pGpsInfo.data, gc);
        return gc;
    }

/*
 * GraphCtrl: GPS sentence parsing, time zone and charset selection, RTSP and stream flags,
 * and the control and data connection threads.
 */

	public native void Adpcm2PcmDecoder(byte[] SrcAdpcm, short[] DestPcm,int InBytes,short[] SamPred,short[] ImaIndex);
	public native void G711uLaw2PcmDecoder(byte[] SrcG711, short[] DestPcm,int InBytes);
	public native void G711ALaw2PcmDecoder(byte[] SrcG711, short[] DestPcm,int InBytes);

	// copies field field_num of an NMEA sentence into dest as a zero-terminated string
	private boolean gps_field(int field_num, byte[] src, byte[] dest)
	{
		boolean found = false;
		dest[0] = 0;
		int src_id = 1;
		int dest_id = 0;
		int curr_field_num = 0;
		int src_len = src.length;
		
		// skip to the start of the wanted field
		for(; curr_field_num<field_num && src_id<src_len; src_id++)
		{
			if(src[src_id]==',' || src[src_id]=='*')
			{
				curr_field_num++;
			}
		}
		if(curr_field_num==field_num)
		{
			while(src_id<src_len && dest_id<dest.length-1 && src[src_id]!=',' && src[src_id]!='*' && src[src_id]!='\r' && src[src_id]!='\n')
			{
				dest[dest_id] = src[src_id];
				src_id++;
				dest_id++;
			}
			dest[dest_id] = 0;
			found = true;
		}
		return found;
	}

	// NMEA ddmm.mmmm to decimal degrees
	private double GPS2DEG(double data)
	{
		int deg = (int)(data/100);
		return (deg+(data-deg*100)/60);
	}

	private boolean gps_coordinate(byte[] data,GpsCoordinate gpsData)
	{
		byte[] val = new byte[100];
		byte[] dir = new byte[100];
		boolean ret = false;
		boolean IsS = false; // latitude is south
		boolean IsW = false; // longitude is west
		int len;
		
		String str = new String(data).substring(0,6);
		if(str.equals("$GPRMC"))
		{
			// get latitude 
			if(gps_field(3,data,val) && gps_field(4,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude  = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude =0;
					return false;
				}
				
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(5,data,val) && gps_field(6,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}
		else if(str.equals("$GPGLL"))
		{
			// get latitude
			if(gps_field(1,data,val) && gps_field(2,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude  = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude=0;
					return false;
				}
				
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(3,data,val) && gps_field(4,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}
		else if(str.equals("$GPGGA"))
		{
			// get latitude 
			if(gps_field(2,data,val) && gps_field(3,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_latitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_latitude=0;
					return false;
				}
				IsS = (dir[0]=='S');
			}
			
			// get longitude
			if(gps_field(4,data,val) && gps_field(5,data,dir))
			{
				for(len=0; len<val.length && val[len]!=0; len++) {}
				try
				{
					gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,len)));
				}
				catch(Exception e)
				{
					gpsData.m_longitude=0;
					return false;
				}
				IsW = (dir[0]=='W');
			}
			ret = true;
		}

		// set latitude & longitude
		if(IsS)
			gpsData.m_latitude *= -1;
		if(IsW)
			gpsData.m_longitude *= -1;
		
		return ret;
	}
	
	private boolean GPS_Str2Deg(byte[] GpsString,GpsCoordinate gpsCoordinate)
	{
		return gps_coordinate(GpsString,gpsCoordinate);
	}

	private void GPS_Str2Speedx10(byte[] data,GpsCoordinate gps)
	{
		byte[] speed_str = new byte[32];
		double speed = 0;
		String str  = "";
		int len;
		
			try
			{
				str = new String(data).substring(0,6);
				if(str.equals("$GPRMC")) 
				{
					// field 7 is the speed over ground in knots
					gps_field(7,data,speed_str);
					for(len=0; len<speed_str.length && speed_str[len]!=0; len++) {}
					
					speed=Double.parseDouble(new String(speed_str,0,len))*1.852*10;
				}
				else if(str.equals("$GPVTG"))
				{
					// field 7 is the speed over ground in km/h
					gps_field(7,data,speed_str);
					for(len=0; len<speed_str.length && speed_str[len]!=0; len++) {}
					speed = Double.parseDouble(new String(speed_str,0,len))*10;
				}
				
		} catch(Exception e)
		{
			
		}

		gps.m_speedx10 = speed;
	}
	
	public void getAuthAndSystem()
	{
		getSystem();
		if(bSysData)
		{
			// without daylight saving time, or for indexes outside the table, use the raw offset
			if(!m_sysData.tzone.isDSTEnable||m_sysData.tzone.index>64)
			{
				m_tz.setRawOffset(	 m_sysData.tzone.offset_hour * 60 * 60 * 1000 
								   + m_sysData.tzone.offset_min * 60 * 1000 );
			}
			
			// map the device time zone index to a named zone
			else switch(m_sysData.tzone.index)
			{
				case 0:
					m_tz = TimeZone.getTimeZone("Pacific/Samoa");
					break;
				case 1:
					m_tz = TimeZone.getTimeZone("US/Hawaii");
					break;
				case 2:
					m_tz = TimeZone.getTimeZone("America/Anchorage");
					break;
				case 3:
					m_tz = TimeZone.getTimeZone("America/Dawson");
					break;
				case 4:
					m_tz = TimeZone.getTimeZone("US/Arizona");
					break;
				case 5:
					m_tz = TimeZone.getTimeZone("America/Mazatlan");
					break;
				case 6:
					m_tz = TimeZone.getTimeZone("America/Denver");
					break;
				case 7:
					m_tz = TimeZone.getTimeZone("Canada/Saskatchewan");
					break;
				case 8:
					m_tz = TimeZone.getTimeZone("America/Rainy_River");
					break;
				case 9:
					m_tz = TimeZone.getTimeZone("America/Bahia_Banderas");
					if(!m_tz.getID().equals("America/Bahia_Banderas"))
					{
						m_tz = TimeZone.getTimeZone("America/Mexico_City");
					}
					break;
				case 10:
					m_tz = TimeZone.getTimeZone("America/Bogota");
					break;
				case 11:
					m_tz = TimeZone.getTimeZone("America/New_York");
					break;
				case 12:
					m_tz = TimeZone.getTimeZone("America/Halifax");
					break;
				case 13:
					m_tz = TimeZone.getTimeZone("America/Caracas");
					break;
				case 14:
					m_tz = TimeZone.getTimeZone("America/Santiago");
					break;
				case 15:
					m_tz = TimeZone.getTimeZone("America/St_Johns");
					break;
				case 16:
					m_tz = TimeZone.getTimeZone("America/Sao_Paulo");
					break;
				case 17:
					m_tz = TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
					break;
				case 18:
					m_tz = TimeZone.getTimeZone("America/Godthab");
					break;
				case 19:
					m_tz = TimeZone.getTimeZone("America/Montevideo");
					break;
				case 20:
					m_tz = TimeZone.getTimeZone("Atlantic/Azores");
					break;
				case 21:
					m_tz = TimeZone.getTimeZone("Atlantic/Cape_Verde");
					break;
				case 22:
					m_tz = TimeZone.getTimeZone("Africa/Casablanca");
					break;
				case 23:
					m_tz = TimeZone.getTimeZone("Europe/London");
					break;
				case 24:
					m_tz = TimeZone.getTimeZone("Europe/Paris");
					break;
				case 25:
					m_tz = TimeZone.getTimeZone("Africa/Lagos");
					break;
				case 26:
					m_tz = TimeZone.getTimeZone("Europe/Mariehamn");
					break;
				case 27:
					m_tz = TimeZone.getTimeZone("Africa/Cairo");
					break;
				case 28:
					m_tz = TimeZone.getTimeZone("Africa/Harare");
					break;
				case 29:
					m_tz = TimeZone.getTimeZone("Europe/Tallinn");
					break;
				case 30:
					m_tz = TimeZone.getTimeZone("Asia/Jerusalem");
					break;
				case 31:
					m_tz = TimeZone.getTimeZone("Asia/Baghdad");
					break;
				case 32:
					m_tz = TimeZone.getTimeZone("Asia/Kuwait");
					break;
				case 33:
					m_tz = TimeZone.getTimeZone("Europe/Moscow");
					break;
				case 34:
					m_tz = TimeZone.getTimeZone("Asia/Tehran");
					break;
				case 35:
					m_tz = TimeZone.getTimeZone("Asia/Muscat");
					break;
				case 36:
					m_tz = TimeZone.getTimeZone("Asia/Baku");
					break;
				case 37:
					m_tz = TimeZone.getTimeZone("Asia/Kabul");
					break;
				case 38:
					m_tz = TimeZone.getTimeZone("Asia/Yekaterinburg");
					break;
				case 39:
					m_tz = TimeZone.getTimeZone("Asia/Karachi");
					break;
				case 40:
					m_tz = TimeZone.getTimeZone("Asia/Calcutta");
					break;
				case 41:
					m_tz = TimeZone.getTimeZone("Asia/Katmandu");
					break;
				case 42:
					m_tz = TimeZone.getTimeZone("Asia/Almaty");
					break;
				case 43:
					m_tz = TimeZone.getTimeZone("Asia/Dhaka");
					break;
				case 44:
					m_tz = TimeZone.getTimeZone("Asia/Rangoon");
					break;
				case 45:
					m_tz = TimeZone.getTimeZone("Asia/Bangkok");
					break;
				case 46:
					m_tz = TimeZone.getTimeZone("Asia/Krasnoyarsk");
					break;
				case 47:
					m_tz = TimeZone.getTimeZone("Asia/Irkutsk");
					break;
				case 48:
					m_tz = TimeZone.getTimeZone("Asia/Hong_Kong");
					break;
				case 49:
					m_tz = TimeZone.getTimeZone("Asia/Singapore");
					break;
				case 50:
					m_tz = TimeZone.getTimeZone("Asia/Taipei");
					break;
				case 51:
					m_tz = TimeZone.getTimeZone("Asia/Tokyo");
					break;
				case 52:
					m_tz = TimeZone.getTimeZone("Asia/Yakutsk");
					break;
				case 53:
					m_tz = TimeZone.getTimeZone("Australia/Adelaide");
					break;
				case 54:
					m_tz = TimeZone.getTimeZone("Australia/Darwin");
					break;
				case 55:
					m_tz = TimeZone.getTimeZone("Australia/Brisbane");
					break;
				case 56:
					m_tz = TimeZone.getTimeZone("Australia/Sydney");
					break;
				case 57:
					m_tz = TimeZone.getTimeZone("Australia/Hobart");
					break;
				case 58:
					m_tz = TimeZone.getTimeZone("Asia/Vladivostok");
					break;
				case 59:
					m_tz = TimeZone.getTimeZone("Asia/Magadan");
					break;
				case 60:
					m_tz = TimeZone.getTimeZone("Pacific/Auckland");
					break;
				case 61:
					m_tz = TimeZone.getTimeZone("Pacific/Fiji");
					break;
				case 62:
					m_tz = TimeZone.getTimeZone("Asia/Kamchatka");
					break;
				case 63:
					m_tz = TimeZone.getTimeZone("Asia/Anadyr");
					break;
				case 64:
					m_tz = TimeZone.getTimeZone("Pacific/Tongatapu");
					break;
			}
			bSysData = false;
		}
		getAuth();
	}

	public TimeZone getTimeZone()
	{
		return m_tz;
	}
	
	private void setConnectCommand()
	{
		m_CtrlRecv_Exit = false;
		last_live_chs = 0;
        last_live_auds = 0;
        boolean isP2PSuccess=true;
		String dev_type = getDeviceType();
        
        if(m_QRCode!=null &&!m_QRCode.equals("")){
        	isP2PSuccess=ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name,dev_type, m_QRCode, true);
		}

		if (isP2PSuccess) {
			// queue the connect command
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 16;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();
		}
	}

	public void SetIsRTSP(boolean is_rtsp)
	{
		m_is_rtsp=is_rtsp;
	}
	
	
	public boolean IsDVRSupportRTSP(_SystemInfo2_ sysInfo)
	{		
		boolean is_support_rtsp;
		if( (sysInfo.dwAddFields & 0x80)> 0 )
			is_support_rtsp=true;
		else
			is_support_rtsp=false;
		
		return is_support_rtsp;
	}
	 
	public boolean GetIsSupportRTSP()
	{
		return m_is_support_rtsp;
	}
	
	public void SetRTSPPlaybackFlag(boolean is_rtspPlayback)
	{
		m_is_rtsp_playback=is_rtspPlayback;
	}
	
	
	private String getDVRCharSet(int languageCode)
	{
		String dvrCharset;
		switch(languageCode)
		{
			case 1:
			case 9:
			case 33:
				dvrCharset="Cp1250";
				break;
			case 2:
			case 7:
			case 10:
			case 11:
				dvrCharset="Cp1252";
				break;
			case 5:
				dvrCharset="Cp1251";
				break;
			case 13:
				dvrCharset="Cp1254";
				break;
			case 14:
				dvrCharset="Cp1253";
				break;
			case 15:
				dvrCharset="Cp874";
				break;
			case 16:
				dvrCharset="BIG5";
				break;
			case 17:
				dvrCharset="GBK";
				break;
			case 18:
				dvrCharset="EUC_KR";
				break;
			case 19:
				dvrCharset="SJIS";
				break;
			case 32:
				dvrCharset="Cp1255";
				break;
			case 34:
				dvrCharset = "CP1133";
				break;
			case 35:
			case 36:
				dvrCharset = "Cp1256";
				break;
			default:
				dvrCharset="Cp1252";
				break;
		}
		
		Log.i("getDVRCharSet","dvrCharset="+dvrCharset+" languageCode="+ languageCode);
		return dvrCharset;
	}
	
	public boolean isDVRCharsetEqualUTF8()
	{
		return m_dvrCharset.equals("UTF8");
	}
	
	public String getDVRCharset(){
		return m_dvrCharset;
	}
	
	public void setChannelWidthHeight(int width, int height)
	{
		m_channelWidth=width;
		m_channelHeight=height;
	}
	
	public boolean isDynamicStreamResolution()
	{
		boolean isSupportDynamic= ((sys_info.dwAddFields & 0x40)>0) ? true : false;
    	if(	isSupportDynamic 
    		&& (m_networkEx.dynamic_type==1 || m_networkEx.dynamic_type==2)
    	  )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}
    public void setChannelIsRecordForZoomMode(int mode)
	{
		m_zoomMode= mode;
	}

    private String getDeviceType() {
        String dev_type;
        if (m_dev_type == 1) {
            dev_type = "CMS Server";
        } else if (m_dev_type == 2) {
            dev_type = "DVR/CMS Server";
        } else {
            dev_type = "DVR";
        }
        return dev_type;
    }
    
    public void setGoogleMapFlags(boolean open)
    {
    	m_open_google_map = open;
    }
}// end class GraphCtrl
