package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * CONN_ON, used as the fully connected value of connect_state, is not declared in this class body
 * and no static import is shown, so it comes through MapCtrl_H. Every method except
 * EventLogPrealarmTime is static, so callers use the class directly rather than an instance.
 */
@SuppressWarnings("unused")
public class MapCtrl extends Thread implements MapCtrl_H{
	static {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("MergeH264AndAdpcm");
	}
	/**
	 * Head and tail of the doubly linked graph-node list, one node per device name added through
	 * SetDeviceAttr or AddObj. Both are null when the list is empty, and ADD_TO_TAIL and
	 * DEL_FROM_LIST keep them in step with the prev and next links.
	 */
	private static Graph_Node_Tag m_graph_head        = null;
	private static Graph_Node_Tag m_graph_tail        = null;
	/**
	 * Head and tail of the device-node list that AddObj fills and DeleteObj empties; each device
	 * node points to its graph node through graph_ptr and owns its own object list. The overloads
	 * that change this list take no lock.
	 */
	private static Device_Node_Tag m_device_head        = null;
	private static Device_Node_Tag m_device_tail        = null;
	
	/**
	 * Held only while the graph list is relinked by ADD_TO_TAIL or DEL_FROM_LIST and while
	 * StunClientAppResult copies a P2P answer into a node.
	 */
	static final ReentrantLock Graph_Node_Lock       = new ReentrantLock();
	/**
	 * p2p_init is written by the background thread started in P2PStunClientInit and read through
	 * IsP2PInit; p2p_init_Lock wraps both sides so the reader sees the thread's write.
	 */
	static final ReentrantLock p2p_init_Lock           = new ReentrantLock();
	static boolean p2p_init                               = false;
	/**
	 * Encoder predictor and step-index state carried from one SendAudioToNetwork call to the next;
	 * AudioDataInit resets it, and each packet header records the values in effect before its
	 * block was encoded.
	 */
	private static ADPCM_STATE          adpcm_state        = new ADPCM_STATE();
	/**
	 * Run state shared by all devices: -1 before anything ran, 1 after SetRunningState or Run, 0
	 * after StopRunning, 3 after SetCloseState. ConnectToDevice only opens a new connection while
	 * it is 1, and GetIsRunning reports true for any value other than -1, including 0 and 3.
	 */
	private static int					m_state         = -1;
	private static SysData_Tag          Tzone_date      = new SysData_Tag();
	/**
	 * Set by SetAudioInput and setAudioBroadcast to the last requested broadcast state and cleared
	 * by the constructor.
	 */
	private static boolean				m_is_capturing_audio	= false;
	private int 						Package_SendNo = 0;
	/**
	 * These four objects are only passed to Sizeof: GetSysLog uses LogHeadTag_GetSize_Ptr and
	 * Log_GetSize_Ptr, GetEventLog uses VtAckGetLogHead and Log_List_Data, to work out how many
	 * log records fit in one 16 KB reply.
	 */
	private static _LOG_LIST_DATA_		Log_List_Data				= new _LOG_LIST_DATA_();
	private static VtAckGetLogHeadTag	LogHeadTag_GetSize_Ptr	= new VtAckGetLogHeadTag();
	private static _Log_				Log_GetSize_Ptr			= new _Log_();
	private static VtAckGetLogHeadTag	VtAckGetLogHead			= new VtAckGetLogHeadTag();
	
	/**
	 * Scratch objects reused by every SendAudioToNetwork call; Init() is called on all four at the
	 * start of each call, so nothing carries over between packets except the encoder state.
	 */
	private static StrmPktHead_Tag m_strmpkthead	= new StrmPktHead_Tag();
	private static StrmPktData_Tag  m_a_strm_ptr	= new StrmPktData_Tag();
	private static _AUDIO_PES_HEADER_ m_a_pes_header	= new _AUDIO_PES_HEADER_();
	private static ADPCM_HEADER_TAG m_adpcm_header	= new ADPCM_HEADER_TAG();
	/**
	 * m_pcm_data receives up to 4096 PCM bytes copied from the caller, m_adpcm_data the encoder
	 * output of which 1024 bytes go into the packet, and m_tmp_buf the whole 1116-byte packet,
	 * which is sent at its full length.
	 */
	private static byte m_pcm_data[] = new byte[4*1024];
	private static byte m_adpcm_data[] = new byte[1024];
	private static byte m_tmp_buf[] = new byte[1116];
    private long m_time_stamp;
    private int m_EncCnts;
    private Byte m_pEncBuf;
    
    /**
     * Name of the device most recently connected through a direct Connect_Device in
     * ConnectToDevice; auto-connect paths leave it unchanged. Read by GetNowConnectDevice.
     */
    private static String m_now_connect_device = "";
    
	/**
	 * Private, so only this class can build an instance; doing so replaces the shared log size
	 * templates with new objects and clears the audio-capture flag for every device.
	 */
	@SuppressWarnings("unused")
	private MapCtrl()
	{
		Log_List_Data			= new _LOG_LIST_DATA_();
     	LogHeadTag_GetSize_Ptr	= new VtAckGetLogHeadTag();
     	Log_GetSize_Ptr			= new _Log_();
     	VtAckGetLogHead			= new VtAckGetLogHeadTag();
     	
		m_is_capturing_audio	= false;
	}

	/**
	 * m_state is read by ConnectToDevice, which refuses to start connections unless it equals 1.
	 */
	public static void  SetRunningState()
	{
		m_state = 1;
	}
	public static boolean  GetIsRunning()
	{
		return (m_state != -1);
	}
	/**
	 * The closing value 3 also stops ConnectToDevice from opening connections, since only 1 allows
	 * it.
	 */
	public static void SetCloseState()
	{
		m_state = 3;
	}
	public static boolean GetIsClosing()
	{
		return (m_state == 3);
	}
	
	/**
	 * Looks the device up without Graph_Node_Lock and acts only when the flag actually changes:
	 * turning it on starts a connection through ConnectToDevice, turning it off calls
	 * ConnectToDevice with is_to_connect false, which disconnects and unlinks the node if it was
	 * connected. The return is true only when no node has this name and enable is true; every
	 * other case returns false. For example, enabling an unknown name returns true, while enabling
	 * a known node already in auto mode does nothing and returns false.
	 */
	public static boolean SetAutoConnect(boolean enable, String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		while(graph_node_ptr != null){
			if (graph_node_ptr.device_name.equals(dev_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}
		
		if (graph_node_ptr != null) {
			if(enable == true && 
					  graph_node_ptr.is_auto_connection == false)
			{
				graph_node_ptr.is_auto_connection = enable;
				// is_auto_connection is already true and is_force is false here, so the connect
				// branch of ConnectToDevice takes the AutoConnect_Device path.
				ConnectToDevice(dev_name, true, false);
			} else if (enable == false &&
					graph_node_ptr.is_auto_connection == true) {
				graph_node_ptr.is_auto_connection = enable;
				ConnectToDevice(dev_name, false, false);
			} 
		} else {
			if (enable == true)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Asks the OS for a free port by binding a ServerSocket to port 0, reads the port it chose and
	 * closes the socket at once, so the number is free again when returned; on IOException it
	 * returns 0, which is passed on to setLocalPort as is.
	 */
	public static int getLocalPort() {
		int localPort = 0;
		try {
			ServerSocket s = new ServerSocket(0);
			localPort = s.getLocalPort();
			s.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return localPort;
	}
	
	/**
	 * Starts native STUN setup on a new thread so the caller does not wait; the shared client list
	 * is created first so P2PQueryStart can add to it right away. Run calls this at its end.
	 */
	public static void P2PStunClientInit() {
		if (StunClientP2PList.m_stunClientP2P_list == null)
			StunClientP2PList.m_stunClientP2P_list = new ArrayList<StunClientP2P>();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				int hr = -1;
				String stun_server_ip = "stun1.p2pserver.example";
				int stun_server_port = 3478;
				// Without a local address the native init is skipped and hr stays -1, leaving
				// p2p_init false so P2PQueryStart starts no native query.
				String local_ipaddr = ActivityCommonAction.getLocalIpAddress();
				
				if (local_ipaddr == null)
					hr = -1;
				else
					hr = StunClientAppInit(stun_server_ip, stun_server_port, local_ipaddr, 2, 20);
				
				// Only a zero result from StunClientAppInit marks P2P as ready; a failure leaves
				// the earlier value of p2p_init in place.
				p2p_init_Lock.lock();
				if (hr == 0) {
					p2p_init = true;
				}
				p2p_init_Lock.unlock();
			}
		}; 
		// The method returns right after start; IsP2PInit reports false until the thread has
		// finished with a zero result.
		thread.start();
	}
	
	public static boolean IsP2PInit() {
		boolean init;
		p2p_init_Lock.lock();
		init = p2p_init;
		p2p_init_Lock.unlock();
		return init;
	}
	
	public static void P2PStunClientExit() {
		StunClientAppExit();
	}
	
	/**
	 * Registers a STUN client for the device, reserves a local port for the control or data
	 * channel and, when the native client is ready, starts a native query. The returned value is
	 * just the readiness flag read at entry, so false means no query was started even though the
	 * client record and local port were set.
	 */
	public static boolean P2PQueryStart(final String dev_name, String qr_code, final boolean isCtrlPort) {
		boolean isP2PInit = IsP2PInit();
		int p2p_connect_type = 0;
		
		// createStunClient runs before the lookup so the lookup below finds a record for this
		// name.
		StunClientP2PList.createStunClient(dev_name, qr_code, isCtrlPort);
		
		StunClientP2P clientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
		int localPort = getLocalPort();
		if (clientP2P != null) {
			p2p_connect_type = clientP2P.getConnectType();
			clientP2P.setLocalPort(localPort, isCtrlPort);
			
			int nat_mapping = clientP2P.getNatMapping();
			Log.i("P2PQueryStart", "p2p_connect_tpype=" + p2p_connect_type + " localPort=" + localPort + " nat_mapping=" + nat_mapping);
			
			// For this NAT mapping and connect type the local listener is opened before the query;
			// StunClientAppResult opens it afterwards only for mappings 3 and 4.
			if (nat_mapping == 2 &&
					p2p_connect_type == 256 &&
					isP2PInit == true) {
				if (isCtrlPort)
					StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.CTRL, localPort);
				else
					StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.DATA, localPort);
			}
		}
		// p2p_connect_type stays 0 when no client record was found, and that 0 is what the native
		// query receives.
		if (isP2PInit) {
			StunClientAppQueryStart(4, dev_name, qr_code, 300, isCtrlPort, p2p_connect_type, localPort);
		}
		return isP2PInit;
	}
	
	/**
	 * Takes the outcome of a query for one channel (control when isCtrlPort, else data) and copies
	 * it first into the device's StunClientP2P record, then into its graph node and GraphCtrl.
	 * result 0 means success; any other value clears that channel's ports. A control answer
	 * carries both remote ports, so it fills the data side too, while a data answer only fills the
	 * data port.
	 */
	public static void StunClientAppResult(String dev_name, String DVRIPaddress, int remoteCtrlPort, int remoteDataPort, int result,
											int localPort, boolean isCtrlPort, int natMapping ) {
		StunClientP2P stunClientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
		if (stunClientP2P != null) {
			// The in-progress flag is cleared on every answer, successful or not.
			stunClientP2P.setIsCtrlQueryProgress(false);
			if (result == 0) {
				if (isCtrlPort) {
					// For mappings 3 and 4 the listener is opened only once the answer is known;
					// mapping 2 with connect type 256 was handled in P2PQueryStart.
					if (natMapping == 3 || natMapping == 4)
						StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.CTRL, localPort);
					stunClientP2P.setNatMapping(natMapping);
				}
				else {
					if (natMapping == 3 || natMapping == 4)
						StunClientP2PList.openStunClientLitenThread(dev_name, NetStream_H.ConnectType.DATA, localPort);
				}
				if (isCtrlPort) {
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteCtrlPort, result, isCtrlPort);
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteDataPort, result, !isCtrlPort);
				}
				else {
					stunClientP2P.setDVRInfo(DVRIPaddress, remoteDataPort, result, isCtrlPort);
				}
			} else {
				// On failure only this channel's local port and peer info are zeroed; the other
				// channel keeps its values.
				stunClientP2P.setLocalPort(0, isCtrlPort);
				stunClientP2P.setDVRInfo("", 0, result, isCtrlPort);
			}
		}
		
		
		// The graph node is updated under Graph_Node_Lock so ADD_TO_TAIL and DEL_FROM_LIST cannot
		// relink the list in the middle of the update.
		MapCtrl.Graph_Node_Lock.lock();
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null){
			if (dev_name.equals(graph_node_ptr.device_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}

		if (graph_node_ptr != null)
		{
			graph_node_ptr.p2p_result = result;
			if (result == 0) {
				// Both remote ports are stored on success whichever channel answered, but only a
				// control answer sets ip_addr and nat_mapping; a data answer only records its
				// local port.
				graph_node_ptr.ctrl_port = remoteCtrlPort;
				graph_node_ptr.data_port = remoteDataPort;
				if (isCtrlPort) {
					graph_node_ptr.ip_addr = DVRIPaddress;
					graph_node_ptr.local_ctrl_port = localPort;
					graph_node_ptr.nat_mapping = natMapping;
					// When the client's connect type is 256, the GraphCtrl is switched to P2P
					// connect type 6; otherwise its type is left as it was.
					if (stunClientP2P!= null && stunClientP2P.getConnectType() == 256
							&& graph_node_ptr.gc_ptr != null)
						graph_node_ptr.gc_ptr.setP2PConnectType(6);
				} else {
					graph_node_ptr.local_data_port = localPort;
				}
				if (graph_node_ptr.gc_ptr != null)
				{
					// If no GraphCtrl exists yet these values stay on the node only;
					// ConnectToDevice copies address, ports, local ports and nat_mapping into a
					// GraphCtrl when it configures one later.
					graph_node_ptr.gc_ptr.setDeviceLocalPort(localPort, isCtrlPort);
					if (isCtrlPort) {
						graph_node_ptr.gc_ptr.SetDevicePort(remoteCtrlPort, isCtrlPort);
						graph_node_ptr.gc_ptr.SetDevicePort(remoteDataPort, !isCtrlPort);
						graph_node_ptr.gc_ptr.SetDevice(dev_name, DVRIPaddress);
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
					}
					else {
						graph_node_ptr.gc_ptr.SetDevicePort(remoteDataPort, isCtrlPort);
					}
				}
				
			} else {
				// A control failure wipes the address and control ports and stores the reported
				// mapping; a data failure only wipes the data ports.
				if (isCtrlPort) {
					graph_node_ptr.ip_addr = "";
					graph_node_ptr.ctrl_port = 0;
					graph_node_ptr.local_ctrl_port = 0;
					graph_node_ptr.nat_mapping = natMapping;
				} else {
					graph_node_ptr.data_port = 0;
					graph_node_ptr.local_data_port = 0;
				}
				if (graph_node_ptr.gc_ptr != null)
				{
					graph_node_ptr.gc_ptr.setDeviceLocalPort(0L, isCtrlPort);
					graph_node_ptr.gc_ptr.SetDevicePort(0L, isCtrlPort);
					if (isCtrlPort){
						graph_node_ptr.gc_ptr.SetDevice(dev_name, "");
						graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
					}
				}
			}
		}
		MapCtrl.Graph_Node_Lock.unlock();
	}
	
	/**
	 * Creates or updates the graph node for dev_name from the given settings and decides whether
	 * the change needs a reconnect; the return is always 0. When a QR code is given, ip_addr,
	 * ctrl_port and data_port are left as they are, since StunClientAppResult fills them.
	 */
	public static long SetDeviceAttr(String dev_name, String ip_addr, int ctrl_port, int data_port, String username, String password,
			short flags1, short flags2, String qr_code)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		boolean b_need_reconnect = false;
		// flags2 packs several options: bit 0 auto connect, bits 1-2 dev_type, bit 3 video stream,
		// bit 4 RTSP. For flags2 = 0x0B (binary 1011): auto connect on, dev_type (0x0B & 6) >> 1 =
		// 1, vid_type (0x0B & 8) >> 3 = 1, RTSP off.
		int dev_type = (flags2 & 6) >> 1;
		int vid_type = (flags2 & 8) >> 3;
		
		while(graph_node_ptr != null){
			if (dev_name.equals(graph_node_ptr.device_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}
		
		boolean qrcode_enable = true;
		if (qr_code.equals(""))
			qrcode_enable = false;
		
		if (graph_node_ptr == null)
		{
			Log.i("MapCtrl", "MapCtrl : New Graph Node");
			graph_node_ptr = new Graph_Node_Tag();
			graph_node_ptr.connect_state = 0;
			graph_node_ptr.device_name = dev_name;
				
			ADD_TO_TAIL( graph_node_ptr);
		}
		else if (((!graph_node_ptr.ip_addr.equals(ip_addr) || graph_node_ptr.ctrl_port != ctrl_port ||
				graph_node_ptr.data_port != data_port) && qrcode_enable == false) ||
				!graph_node_ptr.username.equals(username) || !graph_node_ptr.password.equals(password) ||
					(dev_type == 0 && graph_node_ptr.video_stream != vid_type)) {
			// Reached for an existing node when, without a QR code, the address or a port changed,
			// when the credentials changed, or, for dev_type 0, when the video stream changed.
			// Dropping both log handles makes the next GetSysLog and GetEventLog allocate fresh
			// ack buffers; a reconnect is needed only if the node is not idle.
			Log.i("MapCtrl", "MapCtrl : Graph Node Exist");
			if(graph_node_ptr.event_log_handle != null) {
				graph_node_ptr.event_log_handle = null;
			}
			if(graph_node_ptr.sys_log_handle != null) {
				graph_node_ptr.sys_log_handle = null;
			}
			if(graph_node_ptr.connect_state != 0)
			{
				b_need_reconnect = true;
			}
		}
		// With a QR code the stored address and ports stay as StunClientAppResult set them.
		if (!qrcode_enable) {
			graph_node_ptr.ip_addr = ip_addr;
			graph_node_ptr.ctrl_port = ctrl_port;
			graph_node_ptr.data_port = data_port;
		}
		graph_node_ptr.username = username;
		graph_node_ptr.password = password;
		// flags1 bit 0 allows receiving audio, bit 1 asks for a prompt on disconnect, and bits
		// 2-15 give the disconnect latency. For flags1 = 0x0029: audio on, (0x29 & 2) >> 1 = 0 so
		// no prompt, (0x29 & 0xfffc) >> 2 = 0x28 >> 2 = 10. Masking with 0xfffc keeps the latency
		// within 0..16383 even when the short is negative.
		graph_node_ptr.can_receive_audio = (flags1 & 1) == 1;
		graph_node_ptr.need_prompt_disconnect = (flags1 & 2) >> 1 == 1;
		graph_node_ptr.disconnect_latency = (flags1 & 0xfffc) >> 2;
		graph_node_ptr.is_auto_connection = (flags2 & 1) == 1;

		// These values are only stored on the node; a running GraphCtrl picks them up the next
		// time ConnectToDevice configures it.
		graph_node_ptr.video_stream = vid_type;
		
		graph_node_ptr.dev_type = dev_type;
		graph_node_ptr.is_rtsp = 
			((flags2 & 0x10) >> 4 == 1) ? true : false;
		graph_node_ptr.qr_code = qr_code;
		
		// Clearing the address of a connected node in address mode disconnects it through
		// ConnectToDevice, which also unlinks the node from the graph list.
		if (qrcode_enable == false && ip_addr.length() == 0 &&
				graph_node_ptr.connect_state != 0)
		{
			ConnectToDevice(dev_name, false, false);
		}
		else if (b_need_reconnect)
		{
			// An auto-connect node only gets a soft Disconnect_Device(false) and keeps its
			// GraphCtrl and place in the list; a manual node is fully disconnected and unlinked,
			// so the next SetDeviceAttr for that name creates a new node.
			if(graph_node_ptr.is_auto_connection == true)
			{
				graph_node_ptr.gc_ptr.Disconnect_Device(false);
			}
			else
			{
				ConnectToDevice(dev_name, false, false);
			}
		}
		Log.i("MapCtrl", "MapCtrl : ===================END  b_need_reconnect=" + b_need_reconnect);
		return 0;
	}
	
	/**
	 * Connects or disconnects the named device through one of three branches and always returns 0.
	 */
	public static long ConnectToDevice( String dev_name, boolean is_to_connect, boolean is_force)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		Graph_Node_Tag m_graph_head = MapCtrl.m_graph_head;
		while(graph_node_ptr != null)
		{
			if (dev_name.equals(graph_node_ptr.device_name))
				break;
			graph_node_ptr = graph_node_ptr.next;
		}

		// Disconnect branch, taken for a non-idle node when is_to_connect is false; after
		// DEL_FROM_LIST the node is gone from the list, so a later connect needs a new node for
		// this name.
		if ((graph_node_ptr != null) && (graph_node_ptr.connect_state != 0) && (!is_to_connect ))
		{
			Log.i("MapCtrl", "MapCtrl : Disconnect Device=" + dev_name);
			graph_node_ptr.connect_state = 0;
			graph_node_ptr.gc_ptr.Disconnect_Device(true);
			graph_node_ptr.gc_ptr = null;
			DEL_FROM_LIST( graph_node_ptr);
		}
		else if ((graph_node_ptr == null) ||
				((graph_node_ptr.connect_state != 0) && (!is_force)) ||
				(!is_to_connect ) ||
				(graph_node_ptr.device_name.length() == 0) ||
				((graph_node_ptr.ip_addr.length() == 0) && (graph_node_ptr.qr_code.equals(""))) ||
				(m_state != 1))
		{
			// Middle branch for any request that cannot start a connection, for example a connect
			// of an already non-idle node without is_force, or any call while m_state is not 1.
			// Only an auto-connect node whose GraphCtrl exists but reports not connected gets its
			// QR code and local ports refreshed and AutoConnect_Device called; this check needs a
			// non-empty ip_addr, so a QR-only node is not retried here.
			if ((graph_node_ptr != null) &&
					 (graph_node_ptr.gc_ptr != null) &&
					 ! (graph_node_ptr.gc_ptr.Is_Connect_State()) &&
					 (is_to_connect ) &&
					 (graph_node_ptr.device_name.length() != 0) &&
					 (graph_node_ptr.ip_addr.length() != 0) &&
					 (m_state == 1) && 
					 (graph_node_ptr.is_auto_connection == true) )
			{
				graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
				if (graph_node_ptr.local_ctrl_port != 0)
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port,true);
				if (graph_node_ptr.local_data_port != 0)
					graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port,false);
					
				graph_node_ptr.gc_ptr.AutoConnect_Device();
			}
		}
		else
		{
			// Connect branch. connect_state 1 marks a connection being set up; it becomes CONN_ON
			// at the end, and DisconnectDeviceGraph treats both values as active.
			graph_node_ptr.connect_state = 1;
			// A GraphCtrl is created only when the node has none; one kept from an earlier
			// connection, for example after DisconnectDeviceGraph, is reconfigured instead.
			if (graph_node_ptr.gc_ptr == null)
			{
				graph_node_ptr.gc_ptr = new GraphCtrl();
				graph_node_ptr.connect_state = 1;

				// A dev_type 2 node is a child reached through a connected dev_type 1 node (see
				// findParentGraphNode): the child shares the parent's netStream and is given its
				// index and name from the parent's child list. If no connected parent lists it,
				// the child is configured without that link.
				if (graph_node_ptr.dev_type == 2)
				{
					Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_node_ptr.device_name);
					if (parent_node_ptr != null) {
						int child_index = parent_node_ptr.gc_ptr.GetChildIndexByName(dev_name);
						graph_node_ptr.gc_ptr.m_parent_netStream = parent_node_ptr.gc_ptr.netStream;
						graph_node_ptr.gc_ptr.m_parent_name = parent_node_ptr.device_name;
						String child_device_name = parent_node_ptr.gc_ptr.GetChildDeviceNameByIndex(child_index);
						graph_node_ptr.gc_ptr.SetChildDevice(child_index, child_device_name.getBytes());
					}
				}
			}
				
			graph_node_ptr.gc_ptr.SetDevice(graph_node_ptr.device_name, graph_node_ptr.ip_addr);
			graph_node_ptr.gc_ptr.SetDevicePort(graph_node_ptr.ctrl_port, graph_node_ptr.data_port);
			graph_node_ptr.gc_ptr.SetUser(graph_node_ptr.username, graph_node_ptr.password);
			// Live and playback channel masks and live audio start empty here; UpdateChs later
			// pushes the masks derived from the device's objects.
			graph_node_ptr.gc_ptr.SetLiveChs(0, 0, 0, 0);
			graph_node_ptr.gc_ptr.SetLiveAudio(0, 0);
			graph_node_ptr.gc_ptr.SetPBChs(0, 0, 0, 0);
			graph_node_ptr.gc_ptr.setDisconnectionLatency(graph_node_ptr.disconnect_latency);
			graph_node_ptr.gc_ptr.setVedioStream(graph_node_ptr.video_stream);
			graph_node_ptr.gc_ptr.setM_dev_type(graph_node_ptr.dev_type);
			graph_node_ptr.gc_ptr.SetIsRTSP(graph_node_ptr.is_rtsp);
			Log.i("connecttodevice", "lcp=" + graph_node_ptr.local_ctrl_port + " ldp=" + graph_node_ptr.local_data_port);
			// Local ports are only pushed when StunClientAppResult stored a non-zero one, so the
			// GraphCtrl keeps its own values otherwise.
			if (graph_node_ptr.local_ctrl_port != 0)
				graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_ctrl_port, true);
			if (graph_node_ptr.local_data_port != 0)
				graph_node_ptr.gc_ptr.setDeviceLocalPort(graph_node_ptr.local_data_port, false);
			
			graph_node_ptr.gc_ptr.setDeviceQrcode(graph_node_ptr.qr_code);
			
			graph_node_ptr.gc_ptr.setNatMapping(graph_node_ptr.nat_mapping);
				
			// Auto-connect nodes use AutoConnect_Device unless is_force asks for an immediate
			// Connect_Device; only the direct path records the name in m_now_connect_device.
			if (graph_node_ptr.is_auto_connection == true && !is_force)
				graph_node_ptr.gc_ptr.AutoConnect_Device();
			else {
				m_now_connect_device	= graph_node_ptr.device_name;
				graph_node_ptr.gc_ptr.Connect_Device();
			}
			// connect_state becomes CONN_ON as soon as the connect call returns; whether the link
			// is really up is read from the GraphCtrl, as IsDeviceConnected does.
			graph_node_ptr.connect_state = CONN_ON;
				
		}

		return 0;
	}

	/**
	 * Disconnects every non-idle node and returns NOERROR. Auto-connect nodes keep their GraphCtrl
	 * and list place after a soft Disconnect_Device(false); the others are shut down, dropped and
	 * unlinked.
	 */
	public static long DisconnectDeviceAll()
	{
		Log.i("MapCtrl", "DisconnectDeviceAll all");
         Graph_Node_Tag graph_node_ptr = m_graph_head;
         while (graph_node_ptr != null)
         {
        	 if (graph_node_ptr.connect_state != 0)
	 		{
        		 if (graph_node_ptr.is_auto_connection)
        		 {
        			 graph_node_ptr.gc_ptr.Disconnect_Device(false);
        		 }
        		 else
        		 {
        			 graph_node_ptr.connect_state = 0;
        			 graph_node_ptr.gc_ptr.Disconnect_Device(true);
        			 graph_node_ptr.gc_ptr = null;
        			 DEL_FROM_LIST( graph_node_ptr);
        		 }
	 		}         	 
        	 // The walk can continue from a node just unlinked because DEL_FROM_LIST leaves that
        	 // node's own next link untouched.
        	 graph_node_ptr = graph_node_ptr.next;
         }
         return Config_H.NOERROR;
	}

	/**
	 * Every node with this name is disconnected and unlinked whatever its connect_state, including
	 * idle nodes without a GraphCtrl; NOERROR is returned even when none matched.
	 */
	public static long DisconnectDevice( String dev_name)
 	{
       	Graph_Node_Tag graph_node_ptr = m_graph_head;

       	while (graph_node_ptr != null)
       	{
       		if (graph_node_ptr.device_name.equals(dev_name))
       		{
       			graph_node_ptr.connect_state = 0;
       			if (graph_node_ptr.gc_ptr != null)
       			{
       				graph_node_ptr.gc_ptr.Disconnect_Device(true);
       				graph_node_ptr.gc_ptr = null;
       			}
       			DEL_FROM_LIST( graph_node_ptr);
       		}
       		graph_node_ptr = graph_node_ptr.next;
       	}
		return Config_H.NOERROR;
 	}

	/**
	 * Opens only the data connection of the first node with this name that has a GraphCtrl;
	 * nothing happens if none does, and NOERROR is returned either way.
	 */
	public static long ConnectDevice_DataPort( String dev_name)
 	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null)
		{
			if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null)
			{
				graph_node_ptr.gc_ptr.ConnectDataPort();
				break;
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return Config_H.NOERROR;
 	}

	/**
	 * Closes only the data connection, leaving the control connection and connect_state as they
	 * are; NOERROR is returned even when no node matched.
	 */
	public static long DisconnectDevice_DataPort( String dev_name)
 	{
       	Graph_Node_Tag graph_node_ptr = m_graph_head;

       	while (graph_node_ptr != null)
       	{
       		if (graph_node_ptr.device_name.equals(dev_name) && graph_node_ptr.gc_ptr != null)
       		{
       			graph_node_ptr.gc_ptr.DisconnectDataPort(true);
       			break;
       		}
       		graph_node_ptr = graph_node_ptr.next;
       	}
		return Config_H.NOERROR;
 	}

	/**
	 * Appends a graph node under Graph_Node_Lock. The new node's next link is not reset here, so
	 * the node must come in unlinked.
	 */
	public static void ADD_TO_TAIL( Graph_Node_Tag ptr)
	{
		Graph_Node_Lock.lock();
		if ( m_graph_tail != null)
			m_graph_tail.next = ptr;
		else
			m_graph_head= ptr;
		ptr.prev = m_graph_tail;
		m_graph_tail = ptr;

		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while(graph_node_ptr != null)
		{
			graph_node_ptr = graph_node_ptr.next;
		}
		Graph_Node_Lock.unlock();
	}

	/**
	 * Appends a device node to the device list; unlike the graph overload it takes no lock.
	 */
	public static void ADD_TO_TAIL( Device_Node_Tag ptr)
	{
		if ( m_device_tail != null)
			m_device_tail.next = ptr;
		else
			m_device_head= ptr;
		ptr.prev = m_device_tail;
		m_device_tail = ptr;
	}

	/**
	 * Appends a parent link to the graph node's own parent list; each link points at one device
	 * node that uses this graph node.
	 */
	public static void ADD_TO_TAIL( Parent_Node_Tag parent_node_ptr, Graph_Node_Tag graph_node_ptr )
	{
		if (graph_node_ptr.parent_tail != null )
		{
			graph_node_ptr.parent_tail.next = parent_node_ptr;
		}
		else
		{
			graph_node_ptr.parent_head = parent_node_ptr;
		}
		parent_node_ptr.prev = graph_node_ptr.parent_tail;
		graph_node_ptr.parent_tail = parent_node_ptr;
	}

	/**
	 * Appends an object to a device node's object list; AddObj sets the object's parent_ptr before
	 * calling this.
	 */
	public static void ADD_TO_TAIL( Obj_Node_Tag obj_node_ptr, Device_Node_Tag device_node_ptr)
	{
		if (device_node_ptr.obj_tail != null)
		{
			device_node_ptr.obj_tail.next = obj_node_ptr;
		}
		else
		{
			device_node_ptr.obj_head = obj_node_ptr;
		}
		obj_node_ptr.prev = device_node_ptr.obj_tail;
		device_node_ptr.obj_tail = obj_node_ptr;
	}

	/**
	 * Unlinks a graph node, patching its neighbours or the list head and tail. The node must be in
	 * the list: its prev and next are trusted as they are and left unchanged afterwards, which
	 * lets callers keep walking through it.
	 */
	public static void DEL_FROM_LIST( Graph_Node_Tag ptr)
	{
		Graph_Node_Lock.lock();
		if (ptr.prev != null)
			ptr.prev.next = ptr.next;
		else
			m_graph_head = ptr.next;

		if (ptr.next != null)
			ptr.next.prev = ptr.prev;
		else
			m_graph_tail = ptr.prev;
		Graph_Node_Lock.unlock();
	}

	/**
	 * Same unlink for the device list; the parameter is a device node whatever its name says, and
	 * no lock is taken.
	 */
	public static void DEL_FROM_LIST( Device_Node_Tag parent_node_ptr)
	{
		if (parent_node_ptr.prev != null)
			parent_node_ptr.prev.next = parent_node_ptr.next;
		else
			m_device_head = parent_node_ptr.next;

		if (parent_node_ptr.next != null)
			parent_node_ptr.next.prev = parent_node_ptr.prev;
		else
			m_device_tail = parent_node_ptr.prev;
	}

	/**
	 * Unlinks a parent link from one graph node's parent list, updating that node's parent_head or
	 * parent_tail at the ends.
	 */
	public static void DEL_FROM_LIST( Parent_Node_Tag parent_node_ptr, Graph_Node_Tag graph_node_ptr)
	{
		if (parent_node_ptr.prev != null)
			parent_node_ptr.prev.next = parent_node_ptr.next;
		else
			graph_node_ptr.parent_head = parent_node_ptr.next;

		if (parent_node_ptr.next != null)
			parent_node_ptr.next.prev = parent_node_ptr.prev;
		else
			graph_node_ptr.parent_tail = parent_node_ptr.prev;
	}

	/**
	 * Unlinks an object from its device node's object list, updating obj_head or obj_tail at the
	 * ends.
	 */
	public static void DEL_FROM_LIST( Obj_Node_Tag obj_node_ptr, Device_Node_Tag device_node_ptr)
	{
		if (obj_node_ptr.prev != null)
			obj_node_ptr.prev.next = obj_node_ptr.next;
		else
			device_node_ptr.obj_head = obj_node_ptr.next;

		if (obj_node_ptr.next != null)
			obj_node_ptr.next.prev = obj_node_ptr.prev;
		else
			device_node_ptr.obj_tail = obj_node_ptr.prev;
	}

	/**
	 * Stops at the first node with this name and returns 0 unless it is CONN_ON and its GraphCtrl
	 * reports connected; then the bits noted below combine, so control and data both up give 3 and
	 * control alone gives 1. A null name matches nothing and also gives 0.
	 */
	public static long IsDeviceConnected( String dev_name)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		long is_connected = 0;

		while (graph_node_ptr != null)
		{
			if ((dev_name == null) || !dev_name.equals(graph_node_ptr.device_name))
         	{
         		graph_node_ptr = graph_node_ptr.next;
         		continue;
         	}
         	if (graph_node_ptr.connect_state == CONN_ON)
         	{
         		if ( (graph_node_ptr.gc_ptr != null) &&
         			  (graph_node_ptr.gc_ptr.Is_Connect_State()) )
 	    		{
 	    			// bit 0: control port, bit 1: data port
 	    			if (graph_node_ptr.gc_ptr.Is_Connect_Ctrl())
 	    			{
 	    				is_connected |= 1;
 	    			}
 	    			if (graph_node_ptr.gc_ptr.Is_Connect_Data())
 	    			{
 	    				is_connected |= 2;
 	    			}
 	    		}
         	}
         	break;
		}
		return is_connected;
	}

	/**
	 * Returns the GraphCtrl's is_ERROR value for the first node with this name when it is CONN_ON,
	 * otherwise 0.
	 */
	public static long IsERROR( String dev_name)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		long is_error = 0;

		while (graph_node_ptr != null)
		{
			if (!graph_node_ptr.device_name.equals(dev_name))
			{
				graph_node_ptr = graph_node_ptr.next;
				continue;
			}
			if (graph_node_ptr.connect_state == CONN_ON)
			{
				is_error = graph_node_ptr.gc_ptr.is_ERROR();
			}
			break;
		}
		return is_error;
	}

	/**
	 * Handlers can only be attached to a CONN_ON node; for an idle or unknown name the call is
	 * ignored.
	 */
	public static void setNotifyDisconnectDVR_handler( String dev_name, Handler notifyDVR_disconnectedHandler) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		
		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == CONN_ON) {
				if (graph_node_ptr.device_name.equals(dev_name)) {
					graph_node_ptr.gc_ptr.setNotifyDisconnectDVR_handler(notifyDVR_disconnectedHandler);
					break;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}
	
	/**
	 * Same rule as setNotifyDisconnectDVR_handler: only a CONN_ON node with this name gets the
	 * reconnect handler.
	 */
	public static void setReconnectSuccess_handler( String dev_name, Handler reconnectSuccessHandler) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		
		while (graph_node_ptr != null) {
			if (graph_node_ptr.connect_state == CONN_ON) {
				if (graph_node_ptr.device_name.equals(dev_name)) {
					graph_node_ptr.gc_ptr.setReconnectSuccess_handler(reconnectSuccessHandler);
					break;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}
	

	/**
	 * Unlike the handlers above this one only needs a GraphCtrl, so it can be set while the node
	 * is still connecting.
	 */
	public static void setAudioBroadcastEject_handler( String dev_name, Handler AudioBroadcastEjectHandler) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		while (graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null) {
				if (graph_node_ptr.device_name.equals(dev_name) ) {
					graph_node_ptr.gc_ptr.setAudioBroadcastEject_handler(AudioBroadcastEjectHandler);
					break;
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}

	public static void sendObjImage( String dev_name, Obj_UIImageView obj_arrayView[]) {
      	Graph_Node_Tag graph_node_ptr = m_graph_head;

      	while (graph_node_ptr != null)
      	{
      		if  ((graph_node_ptr.connect_state != 0) && graph_node_ptr.device_name.equals(dev_name) )
      		{
      			break;
      		}
      		graph_node_ptr = graph_node_ptr.next;
      	}
	}

	/**
	 * Returns the GraphCtrl's time for a CONN_ON node, or 0 when the node is unknown or not fully
	 * connected.
	 */
	public static long getTime( String dev_name)
	{
		long l = 0;
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(dev_name))
         	{
         		if (graph_node_ptr.connect_state == CONN_ON)
         			l = graph_node_ptr.gc_ptr.getTime();
         		break;
         	}
			graph_node_ptr = graph_node_ptr.next;
		}
		return l;
	}

	/**
	 * Stops at the first name match; false when that node is not CONN_ON.
	 */
	public static boolean IsStatusAfterSendPBCmd( String dev_name)
	{
		boolean can_send_cmd = false;
       	Graph_Node_Tag graph_node_ptr = m_graph_head;

       	while (graph_node_ptr != null)
       	{
       		if (graph_node_ptr.device_name.equals(dev_name))
       		{
       			if (graph_node_ptr.connect_state == CONN_ON)
 				{
       				can_send_cmd = graph_node_ptr.gc_ptr.IsStatusAfterSendPBCmd();
 				}
       			break;
       		}
       		graph_node_ptr = graph_node_ptr.next;
       	}
		return can_send_cmd;
	}
	
	/**
	 * -1 means the device is unknown or not CONN_ON; any other value comes from the GraphCtrl.
	 */
	public static int PB_State( String dev_name)
	{
		int pb_state = -1;
      	Graph_Node_Tag graph_node_ptr = m_graph_head;

      	while (graph_node_ptr != null)
      	{
      		if (graph_node_ptr.device_name.equals(dev_name))
      		{
      			if (graph_node_ptr.connect_state == CONN_ON)
				{
      				pb_state = graph_node_ptr.gc_ptr.PB_State();
				}
      			break;
      		}
      		graph_node_ptr = graph_node_ptr.next;
      	}
		return pb_state;
	}
	
	/**
	 * Deletes every object of every device node with this name. Each DeleteObj call removes the
	 * current head object, so the inner loop ends when the list is empty; the outer walk keeps
	 * going through a device node even after DeleteObj unlinked it, because unlinking leaves its
	 * next link. disconnect is passed on and decides whether an emptied graph node is shut down.
	 */
	public static long DeleteDeviceObj(String dev_name, boolean disconnect)
 	{
       	Device_Node_Tag ptr = m_device_head;

       	while (ptr != null)
       	{
       		if (ptr.device_name.equals(dev_name))
       		{
       			while (ptr.obj_head != null)
       			{
       				DeleteObj(ptr.obj_head, disconnect);
       			}
       		}
       		ptr = ptr.next;
       	}
		return 0;
 	}

	
	/**
	 * Deletes objects until the device list is empty, always starting again from m_device_head:
	 * each pass removes the head device's first object, and DeleteObj drops the device from the
	 * list once its last object is gone, which moves the head forward.
	 */
	public static long DeleteObjAll()
 	{
       	Device_Node_Tag ptr = m_device_head;

       	while (ptr != null)
       	{
       		DeleteObj(ptr.obj_head, true);
       		ptr = m_device_head;
       	}
		return 0;
 	}

	
	/**
	 * Removes one object and cascades upward: a device node left without objects is unlinked from
	 * its graph node's parent list and from the device list, and, when disconnect is true and the
	 * graph node has no parents left, the graph node is disconnected and unlinked too. Returns -1
	 * for null, otherwise 0.
	 */
	public static long DeleteObj( Obj_Node_Tag obj_node_ptr, boolean disconnect)
 	{
		Log.i("MapCtrl", "DeleteObj disconnect=" + disconnect + " obj_node_ptr=" + obj_node_ptr);
       	if (obj_node_ptr == null)
       	{
       		return -1;
       	}
       	Device_Node_Tag parent_ptr = obj_node_ptr.parent_ptr;
       	Graph_Node_Tag graph_ptr = parent_ptr.graph_ptr;

       	// delete obj node from device node object list
       	DEL_FROM_LIST( obj_node_ptr, parent_ptr);

       	// if the device has no objects left, remove it from the graph node parent list
       	if (parent_ptr.obj_head == null)
       	{
       		// If the graph node has no parent links at all, nothing else is removed and the device
       		// node stays in the device list.
       		Parent_Node_Tag node_ptr = graph_ptr.parent_head;
       		if (node_ptr == null)
       		{
       			return 0;
       		}
       		// Assumes a parent link for this device exists in the graph node's list, which AddObj
       		// creates together with the device node.
       		while (node_ptr.device_ptr != parent_ptr)
       		{
       			node_ptr = node_ptr.next;
       		}
       		DEL_FROM_LIST( node_ptr, graph_ptr);

       		// delete graph node if graph node parent list is empty
       		if (graph_ptr.parent_head == null && disconnect)
       		{
       			// With disconnect false an orphaned graph node stays listed with its connection
       			// and GraphCtrl intact.
       			if ((graph_ptr.connect_state != 0))
       			{
       				graph_ptr.connect_state = 0;
       				if (graph_ptr.gc_ptr != null) 
       				{
       					graph_ptr.gc_ptr.Disconnect_Device(true);
       					graph_ptr.gc_ptr = null;
       				}
       			}
       			DEL_FROM_LIST( graph_ptr);
       		}
       		// The device node is unlinked last, after its parent link is gone.
       		DEL_FROM_LIST( parent_ptr);
       	}
		return 0;
 	}


	/**
	 * Disconnects and unlinks every non-idle node in two passes: the first skips dev_type 1 nodes,
	 * so dev_type 2 children, which share a dev_type 1 node's netStream, and plain devices are
	 * shut down first; the second takes whatever is still non-idle. Idle nodes stay in the list.
	 * Returns NOERROR.
	 */
	public static long DisconnectAllGraph()
 	{
		System.out.printf("DisconnectAllGraph\n");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while (graph_node_ptr != null)
		{
			if ((graph_node_ptr.dev_type != 1) &&
					(graph_node_ptr.connect_state != 0))
			{
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) 
				{
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST( graph_node_ptr);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null;) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n", graph_node_ptr.device_name);
			if ((graph_node_ptr.connect_state != 0))
			{
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) 
				{
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST( graph_node_ptr);
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return Config_H.NOERROR;
 	}
	
	
	/**
	 * Same two passes, but any name in keepConnectedDVRList stays connected and listed; contains()
	 * compares with String.equals, so names must match exactly.
	 */
	public static long DisconnectAllGraph(ArrayList<String> keepConnectedDVRList)
 	{
		System.out.printf("DisconnectAllGraph\n");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while (graph_node_ptr != null)
		{
			if ((graph_node_ptr.dev_type != 1) &&
					!keepConnectedDVRList.contains(graph_node_ptr.device_name) &&
					(graph_node_ptr.connect_state != 0))
			{
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) 
				{
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST( graph_node_ptr);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		for (graph_node_ptr = m_graph_head; graph_node_ptr != null;) {
			System.out.printf("MapCtrl : Disconnect Device:%s\n", graph_node_ptr.device_name);
			if ((graph_node_ptr.connect_state != 0)
					&& !keepConnectedDVRList.contains(graph_node_ptr.device_name))
			{
				graph_node_ptr.connect_state = 0;
				if (graph_node_ptr.gc_ptr != null) 
				{
					graph_node_ptr.gc_ptr.Disconnect_Device(true);
					graph_node_ptr.gc_ptr = null;
				}
				DEL_FROM_LIST( graph_node_ptr);
			}
			graph_node_ptr = graph_node_ptr.next;
		}

		return Config_H.NOERROR;
 	}

	/**
	 * Marks every matching active node (CONN_ON or connecting) idle and stops its network retries,
	 * but keeps the GraphCtrl and the list place, so a later connect through ConnectToDevice
	 * reuses the same GraphCtrl.
	 */
	public static long DisconnectDeviceGraph( String dev_name)
 	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while (graph_node_ptr != null) {
			if (graph_node_ptr.device_name.equals(dev_name))
			{
				if ((graph_node_ptr.connect_state == CONN_ON) || (graph_node_ptr.connect_state == 1))
				{
					graph_node_ptr.connect_state = 0;
					if (graph_node_ptr.gc_ptr != null)
					{
						graph_node_ptr.gc_ptr.netStream.StopRetry();
					}
				}
			}
			graph_node_ptr = graph_node_ptr.next;
		}
		return Config_H.NOERROR;
 	}

	/**
	 * Returns NOERROR as soon as the name is found, even if the node is idle and nothing is sent;
	 * -1 only when the name is unknown.
	 */
	public static long Reboot( String dev_name)
	{
       	Graph_Node_Tag graph_node_ptr = m_graph_head;

       	while (graph_node_ptr != null)
       	{
       		if (graph_node_ptr.device_name.equals(dev_name))
       		{
       			if (graph_node_ptr.connect_state != 0)
       			{
       				graph_node_ptr.gc_ptr.Reboot();
       			}
       			return Config_H.NOERROR;
         	}
       		graph_node_ptr = graph_node_ptr.next;
       	}
		return -1;
	}

	/**
	 * Adds an object for dev_name and returns the new node; the obj_ptr argument is replaced, not
	 * filled, so callers must keep the return value. On the first object for a name it creates the
	 * device node, finds or creates the graph node, and links them both ways through graph_ptr and
	 * a parent link; a new graph node stays idle until something connects it.
	 */
	public static Obj_Node_Tag AddObj(
			Obj_Node_Tag obj_ptr, 
			String dev_name, 
			short obj_type, 
			short obj_id)
	{
		Log.i("MapCtrl", "MapCtrl : AddObj dev_name=" + dev_name + " obj_id=" + obj_id);
       	Device_Node_Tag device_ptr = m_device_head;

       	// check if has device node in the list
       	while (device_ptr != null)
       	{
       		if (device_ptr.device_name.equals(dev_name))
       		{
       			break;
       		}
       		device_ptr = device_ptr.next;
       	}

       	// add device to list if device not exist
       	if (device_ptr == null)
       	{
       		device_ptr = new Device_Node_Tag();
       		device_ptr.device_name = dev_name;
       		ADD_TO_TAIL( device_ptr);

       		// check if has graph node
       		Graph_Node_Tag tmp_graph_ptr = m_graph_head;
       		while (tmp_graph_ptr != null)
       		{
       			if (tmp_graph_ptr.device_name.equals(dev_name))
       			{
       				break;
       			}
       			tmp_graph_ptr = tmp_graph_ptr.next;
       		}

       		// add graph node to list if graph not exist
       		if (tmp_graph_ptr == null)
       		{
       			tmp_graph_ptr = new Graph_Node_Tag();
       			tmp_graph_ptr.connect_state = 0;
       			tmp_graph_ptr.device_name = dev_name;
       			ADD_TO_TAIL( tmp_graph_ptr);
       		}

       		// link device node and graph node
       		device_ptr.graph_ptr = tmp_graph_ptr;

       		Parent_Node_Tag parent_tmp_ptr = new Parent_Node_Tag();

       		parent_tmp_ptr.device_ptr = device_ptr;

       		ADD_TO_TAIL( parent_tmp_ptr, tmp_graph_ptr);
       	}

       	obj_ptr = new Obj_Node_Tag();
       	obj_ptr.type = obj_type;
       	obj_ptr.obj_id = obj_id;
       	obj_ptr.parent_ptr = device_ptr;

       	ADD_TO_TAIL( obj_ptr, device_ptr);
       	// The device is marked running (state 1) on every add, which UpdateChs needs before the
       	// device's objects count toward channel masks.
       	device_ptr.state = 1;
		return obj_ptr;
	}

	/**
	 * Changes an object's channel id; -1 for null, 0 otherwise. The device's channel masks only
	 * change when UpdateChs runs afterwards.
	 */
	public static long SetObjId(Obj_Node_Tag obj_node_ptr, short obj_id)
	{
       	if (obj_node_ptr == null)
       	{
       		return -1;
       	}
       	if (obj_node_ptr.obj_id != obj_id)
       	{
       		obj_node_ptr.obj_id = obj_id;
           	if (obj_node_ptr.type == 101)
           	{
           		System.out.printf("obj_node_ptr.type == CAMERA\n");
           	}
       	}
		return 0;
	}

	/**
	 * Sets m_state to 1, connects idle nodes that have an address, marks every device running,
	 * recomputes channel masks, keeps auto-connect nodes connected and disconnects manual nodes
	 * with no running device, then starts STUN setup. Returns 0.
	 */
	public static long Run(boolean force_connect)
 	{
		Device_Node_Tag device_ptr = m_device_head;
       	m_state = 1;

       	device_ptr = m_device_head;
       	while (device_ptr != null)
       	{
       		Graph_Node_Tag graph_ptr = device_ptr.graph_ptr;
       		// Only nodes with an ip_addr are connected here, so a QR-code-only node waits for an
       		// explicit ConnectToDevice.
       		if ((graph_ptr.connect_state == 0) &&
       			  (graph_ptr.device_name.length() != 0) &&
       			  (graph_ptr.ip_addr.length() != 0) )
       		{
       			ConnectToDevice( graph_ptr.device_name, true, false);
       		}
       		device_ptr = device_ptr.next;
       	}

       	// enable device
       	device_ptr = m_device_head;
      	while (device_ptr != null)
       	{
      		Graph_Node_Tag graph_ptr = device_ptr.graph_ptr;
      		device_ptr.state = 1;

      		Parent_Node_Tag parent_ptr = graph_ptr.parent_head;

      		while (parent_ptr != null)
      		{
      			Device_Node_Tag tmp_device_ptr = parent_ptr.device_ptr;
      			Obj_Node_Tag tmp_obj_ptr = tmp_device_ptr.obj_head;
      			if ((tmp_device_ptr.state == 1) &&
      				  (tmp_device_ptr == device_ptr) )
      			{
      				while (tmp_obj_ptr != null)
      				{
      					tmp_obj_ptr = tmp_obj_ptr.next;
      				}
      			}
      			else if (tmp_device_ptr.state == 2)
      			{
      				while (tmp_obj_ptr != null)
      				{
      					tmp_obj_ptr = tmp_obj_ptr.next;
      				}
      			}
      			parent_ptr = parent_ptr.next;
      		}
       		device_ptr = device_ptr.next;
       	}

       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		
       		// Masks are refreshed for every node; UpdateChs only sends them to nodes that are
       		// non-idle.
       		UpdateChs( graph_ptr);

       		if ((graph_ptr.device_name.length() != 0) &&
       				(graph_ptr.ip_addr.length() != 0) )
       		{
       			// find a parent whose device is running
       			Parent_Node_Tag node_ptr  = graph_ptr.parent_head;
       			while (node_ptr != null)
       			{
       				if (node_ptr.device_ptr.state == 1)
       				{
       					break;
       				}
       				node_ptr = node_ptr.next;
       			}

       			// Auto-connect nodes are reconnected if idle regardless of their devices; a manual
       			// node is disconnected only when no device using it is running, and unlike
       			// ConnectToDevice this keeps its GraphCtrl and list place.
       			if (graph_ptr.is_auto_connection)
       			{
       				if (graph_ptr.connect_state == 0)
       					//connect device if connection is off
       					ConnectToDevice( graph_ptr.device_name, true, false);
       			}
       			else if ((node_ptr == null)&&
       					  (graph_ptr.connect_state != 0))
       			{
       				graph_ptr.gc_ptr.Disconnect_Device(true);
       				graph_ptr.connect_state = 0;
       			}
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	
       	// STUN setup starts last, on its own thread, so Run returns without waiting for it.
       	P2PStunClientInit();
 		return 0;
 	}

	

	public static long StartRunning()
 	{
       	return Run(false);
 	}


	/**
	 * Stops STUN, then, only if not already stopped, sets m_state to 0, marks every device idle,
	 * records per-node channel masks from devices still running at that moment, and disconnects
	 * manual nodes with no running device while keeping them listed. Returns 0.
	 */
	public static long StopRunning()
 	{
		P2PStunClientExit();
		
		System.out.printf("MapCtrl : StopRunning\n");
       	if (m_state != 0)
       	{
       		m_state = 0;
       		Device_Node_Tag device_ptr = m_device_head;

       		// disable and clean all objects first
       		while (device_ptr != null)
       		{
       			Graph_Node_Tag graph_ptr = device_ptr.graph_ptr;
       			// Devices are marked idle one by one, so when a device is processed, earlier ones
       			// already count as stopped and only later ones still add channels. The device
       			// being processed has PTZ turned off on its type 101 objects.
       			device_ptr.state = 0;
       			int playback_chs = 0;
       			int live_chs     = 0;
       			int playback_chs32 = 0;
       			int live_chs32   = 0;

       			Parent_Node_Tag parent_ptr = graph_ptr.parent_head;
       			while (parent_ptr != null)
       			{
       				Device_Node_Tag tmp_device_ptr = parent_ptr.device_ptr;
       				Obj_Node_Tag tmp_obj_ptr = tmp_device_ptr.obj_head;
       				if ((tmp_device_ptr.state == 0) &&
       						(tmp_device_ptr == device_ptr))
       				{
       					while (tmp_obj_ptr != null)
       					{
       						if (tmp_obj_ptr.type == 101)
       						{
       							tmp_obj_ptr.is_PTZ = false;
       						}
       						tmp_obj_ptr = tmp_obj_ptr.next;
       					}
       				}
       				else if (tmp_device_ptr.state == 1)
       				{
       					while (tmp_obj_ptr != null)
       					{
       						if (tmp_obj_ptr.type == 101)
       						{
       							if (tmp_obj_ptr.is_playback)
       							{
       								// Channel ids 0-31 set a bit in the low mask and 32-63 a bit
       								// in the 32 mask; ids of 64 or more are ignored. For obj_id
       								// 35, bit 35 - 32 = 3 is set, giving 0x8.
       								if (tmp_obj_ptr.obj_id < 32)
       									playback_chs |= (1<<tmp_obj_ptr.obj_id);
       								if ((tmp_obj_ptr.obj_id >= 32) && (tmp_obj_ptr.obj_id < 64))
       									playback_chs32 |= (1<<(tmp_obj_ptr.obj_id - 32));
       							}
       							else
       							{
       								if (tmp_obj_ptr.obj_id < 32)
       									live_chs |= (1<<tmp_obj_ptr.obj_id);
       								if ((tmp_obj_ptr.obj_id >= 32) && (tmp_obj_ptr.obj_id < 64))
       									live_chs32 |= (1<<(tmp_obj_ptr.obj_id - 32));
       							}
       						}
       						tmp_obj_ptr = tmp_obj_ptr.next;
       					}
       					
       				}
       				parent_ptr = parent_ptr.next;
       			}
  				graph_ptr.playback_chs = playback_chs;
  				graph_ptr.live_chs     = live_chs;
  				graph_ptr.playback_chs32 = playback_chs32;
  				graph_ptr.live_chs32   = live_chs32;
       			device_ptr = device_ptr.next;
       		}
       		Graph_Node_Tag graph_ptr = m_graph_head;
       		while (graph_ptr != null)
       		{
       			Parent_Node_Tag parent_ptr    = graph_ptr.parent_head;
       			while (parent_ptr != null)
       			{
       				if (parent_ptr.device_ptr.state == 1)
       					break;
       				parent_ptr = parent_ptr.next;
       			}
       			// Once every listed device is at state 0 no parent is running, so each manual node
       			// with a GraphCtrl is disconnected here; auto-connect nodes are left as they are.
       			if ((parent_ptr == null) &&
       					  (!graph_ptr.is_auto_connection))
       			{
       				graph_ptr.connect_state = 0;
       				System.out.printf("MapCtrl : Disconnect  Device %s", graph_ptr.device_name);		
       				if (graph_ptr.gc_ptr != null) 
       			  	{
       					graph_ptr.gc_ptr.Disconnect_Device(true);
       			   		graph_ptr.gc_ptr = null;
           			}
       			}
       			graph_ptr = graph_ptr.next;
       		}
       	}
 		return 0;
 	}

	
	/**
	 * Recomputes masks only for non-idle nodes with this name.
	 */
	public static void UpdateChs( String deviceName) {
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null)
		{
			if ((graph_ptr.connect_state != 0) &&
					graph_ptr.device_name.equals(deviceName))
				UpdateChs( graph_ptr);
			graph_ptr = graph_ptr.next;
		}
	}
	
	/**
	 * Recomputes masks for every node; idle ones get their stored masks reset but nothing is sent.
	 */
	public static void UpdateAllChs() {
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null)
		{
      		UpdateChs( graph_ptr);
      		graph_ptr = graph_ptr.next;
		}
	}
	
	/**
	 * Rebuilds a node's live and playback channel masks from the type 101 objects of its running
	 * devices, then sends them to the GraphCtrl when the node is non-idle. The stored masks are
	 * cleared first, so an object removed or stopped since the last call drops out. Null input is
	 * ignored.
	 */
	public static void UpdateChs( Graph_Node_Tag graph_ptr)
	{
       	if (graph_ptr == null)
       	{
       		return;
       	}
       	Parent_Node_Tag parent_ptr = graph_ptr.parent_head;
   		int playback_chs = 0;
   		int live_chs = 0;
   		// The data filters start at zero and are only ANDed below, so they are always sent as
   		// zero.
   		int playback_data_filter = 0;
   		int live_data_filter = 0;
   		int playback_chs32 = 0;
   		int live_chs32 = 0;
   		int playback_data_filter32 = 0;
   		int live_data_filter32 = 0;
  		graph_ptr.playback_chs = playback_chs;
  		graph_ptr.live_chs =     live_chs;
  		graph_ptr.playback_chs32 = playback_chs32;
  		graph_ptr.live_chs32 =     live_chs32;

       	// for all device objects in graph node, set playback and live channels according to the in-use objects
       	while (parent_ptr != null)
       	{
       		Device_Node_Tag tmp_device_ptr = parent_ptr.device_ptr;
       		Obj_Node_Tag tmp_obj_ptr = null;
       		if (tmp_device_ptr.state == 1)
       		{
       			tmp_obj_ptr = tmp_device_ptr.obj_head;
       			while (tmp_obj_ptr != null)
       			{
       				if (tmp_obj_ptr.type == 101)
       				{
           				int tmp_ch   = 0;
           				int tmp_ch32 = 0;
           				if (tmp_obj_ptr.obj_id < 32)
           					tmp_ch = 1 << tmp_obj_ptr.obj_id;
           				if ((tmp_obj_ptr.obj_id >= 32) && (tmp_obj_ptr.obj_id < 64)) 
           					tmp_ch32 = 1 << (tmp_obj_ptr.obj_id-32);
           				// is_playback, set through SetObjPlayback, decides whether the object
           				// counts toward the playback or the live masks; for obj_id 3 that is 1 <<
           				// 3 = 0x8 in the chosen low mask.
           				if (tmp_obj_ptr.is_playback)
       					{
	           				if (tmp_obj_ptr.obj_id < 32)
	           					graph_ptr.playback_chs |= 1 << tmp_obj_ptr.obj_id;
	           				if ((tmp_obj_ptr.obj_id >= 32) && (tmp_obj_ptr.obj_id < 64)) 
	           					graph_ptr.playback_chs32 |= 1 << (tmp_obj_ptr.obj_id-32);
       						playback_data_filter    &= ~tmp_ch;
       						playback_data_filter32  &= ~tmp_ch32;
       					}
       					else
       					{
	           				if (tmp_obj_ptr.obj_id < 32)
	           					graph_ptr.live_chs |= 1 << tmp_obj_ptr.obj_id;
	           				if ((tmp_obj_ptr.obj_id >= 32) && (tmp_obj_ptr.obj_id < 64)) 
	           					graph_ptr.live_chs32 |= 1 << (tmp_obj_ptr.obj_id-32);
       						live_data_filter    &= ~tmp_ch;
       						live_data_filter32  &= ~tmp_ch32;
       					}
       				}
       				tmp_obj_ptr = tmp_obj_ptr.next;
       			}
       		}
       		parent_ptr = parent_ptr.next;
       	}

       	// update channel 
       	if ((graph_ptr.connect_state != 0) && (graph_ptr.gc_ptr != null) &&
       		((graph_ptr.gc_ptr.m_is_rtsp == false) || (graph_ptr.gc_ptr.m_is_support_rtsp == false) || (graph_ptr.gc_ptr.m_is_rtsp_playback == true)))
       	{
       		graph_ptr.gc_ptr.SetLiveChs(graph_ptr.live_chs, live_data_filter, graph_ptr.live_chs32, live_data_filter32);
       		graph_ptr.gc_ptr.SetPBChs(graph_ptr.playback_chs, playback_data_filter, graph_ptr.playback_chs32 , playback_data_filter32);
       	} 
	}

	/**
	 * Opens playback on the first non-idle node with this name and returns the GraphCtrl's result,
	 * or -1 if there is none. For a dev_type 2 child, the parent's GraphCtrl copies the child's
	 * m_is_playback so it reflects the child's playback state.
	 */
	public static long OpenPlayback( String dev_name, _VtOpenPlaybackTag open_param)
 	{
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	Graph_Node_Tag m_graph_head = MapCtrl.m_graph_head;
       	long hr = -1;
       	while (graph_ptr != null)
       	{
       		if ((graph_ptr.connect_state == 0) || !graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		Log.i("MapCtrl", "OpenPlayback dev_name=" + dev_name + " open_param.lld.ch=" + open_param.lld.ch);
       		hr = graph_ptr.gc_ptr.OpenPlayback( open_param);
       		
       		if (graph_ptr.dev_type == 2) {
       			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_ptr.device_name);
       			Log.i("MapCtrl", "parent_node_ptr=" + parent_node_ptr);
       			if (parent_node_ptr != null) {
       				parent_node_ptr.gc_ptr.m_is_playback = graph_ptr.gc_ptr.m_is_playback;
       			}
       		}
       		break;
       	}
		return hr;
 	}

	/**
	 * Same as OpenPlayback but for the time-based request built by PlaybackOpenByTime.
	 */
	public static long OpenPlaybackTs(String dev_name, _VtOpenPlaybackTsTag open_param)
	{
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	Graph_Node_Tag m_graph_head = MapCtrl.m_graph_head;
       	long hr = -1;
       	while (graph_ptr != null)
       	{
       		if ((graph_ptr.connect_state == 0) || !graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		Log.i("MapCtrl", "OpenPlayback dev_name=" + dev_name + " open_param.lld.ch=" + open_param.lld.ch);
       		hr = graph_ptr.gc_ptr.OpenPlaybackTs( open_param);
       		
       		if (graph_ptr.dev_type == 2) {
       			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_ptr.device_name);
       			Log.i("MapCtrl", "parent_node_ptr=" + parent_node_ptr);
       			if (parent_node_ptr != null) {
       				parent_node_ptr.gc_ptr.m_is_playback = graph_ptr.gc_ptr.m_is_playback;
       			}
       		}
       		break;
       	}
		return hr;
	}

	/**
	 * Closes playback on the first non-idle node with this name and mirrors the resulting
	 * m_is_playback to a dev_type 2 child's parent; -1 if no node matched.
	 */
	public static long ClosePlayback( String dev_name)
 	{
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	Graph_Node_Tag m_graph_head = MapCtrl.m_graph_head;
       	long hr = -1;
       	while (graph_ptr != null)
       	{
       		if ((graph_ptr.connect_state == 0) || !graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		hr = graph_ptr.gc_ptr.ClosePlayback();
       		if (graph_ptr.dev_type == 2) {
       			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_ptr.device_name);
       			if (parent_node_ptr != null) {
       				parent_node_ptr.gc_ptr.m_is_playback = graph_ptr.gc_ptr.m_is_playback;
       			}
       		}
       		break;
       	}
		return hr;
	}

	/**
	 * cmd is narrowed to int before it is sent; -1 when no non-idle node matches.
	 */
	public static long SetPlaybackCmd( String dev_name, long cmd, short unit, short value)
 	{
       	Graph_Node_Tag graph_ptr = m_graph_head;

		while (graph_ptr != null)
       	{
       		if ((graph_ptr.connect_state == 0) || !graph_ptr.device_name.equals(dev_name))
       		{
           		graph_ptr = graph_ptr.next;
           		continue;
       		}
       		return graph_ptr.gc_ptr.SetPlaybackCmd((int)cmd, unit, value);
       	}
		return -1;
	}
	
	/**
	 * Opens playback at an entry of the event log last fetched for this device. The node must be
	 * non-idle, the buffer must hold event records and index must be below its readNumber; the
	 * record's fields are copied into a new request.
	 */
	public static long PlaybackOpenByEvent(String device_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; (graph_node_ptr != null)&&
				(!graph_node_ptr.device_name.equals(device_name))
				; graph_node_ptr = graph_node_ptr.next)
		{
		}
		if (graph_node_ptr.connect_state != 0)
		{
			VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle; 
			if (ptr != null)
				System.out.printf("==== ptr.isEvent : %s \t ptr.readNumber : %d \n", ptr.isEvent, ptr.readNumber);
			if(ptr != null && ptr.isEvent && index < ptr.readNumber )
			{
				System.out.println("Inn if((ptr != null) && ptr.isEvent && index < ptr.readNumber )");
				_VtOpenPlaybackTag oparam =  new _VtOpenPlaybackTag();
				oparam.lld.time 		= ptr.data.logListData[index].time; 
				oparam.lld.node_id 		= ptr.data.logListData[index].node_id; 
				oparam.lld.ch 			= ptr.data.logListData[index].ch; 
				oparam.lld.event_type 	= ptr.data.logListData[index].event_type; 
				oparam.lld.source_id 	= ptr.data.logListData[index].source_id; 
				oparam.lld.hdd_id 		= ptr.data.logListData[index].hdd_id; 
				oparam.lld.prealarm_time= ptr.data.logListData[index].prealarm_time; 
				oparam.lld.with_log 	= ptr.data.logListData[index].with_log; 
				oparam.lld.reserved 	= ptr.data.logListData[index].reserved; 
				// For example an event_type of 0x04 is sent as 0x84.
				oparam.lld.event_type |= 0x80; // playback type bit must be set

				return OpenPlayback(device_name, oparam);
					  			
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Builds a time-based playback request for channel masks chs and chs32, converting calendar
	 * fields to tm form, and opens it through OpenPlaybackTs.
	 */
	public static long PlaybackOpenByTime(
			String dev_name, 
			long chs, long chs32, byte event_type, 
			short year, short month, short date, short hour, short minute, short second)
 	{
		_VtOpenPlaybackTsTag oparam	= new _VtOpenPlaybackTsTag();

		oparam.tm_play.tm_year 	= ((year - 1900));	// tm expects years since 1900
		oparam.tm_play.tm_mon 	= (month - 1);		// tm expects month in range 0-11
		oparam.tm_play.tm_mday 	= (date);
		oparam.tm_play.tm_hour 	= (hour);
		oparam.tm_play.tm_min 	= (minute);
		oparam.tm_play.tm_sec 	= (second);
		// chs is split into two 16-bit halves: for chs = 0x00030005, ch gets 0x0005 and chs_hi
		// gets 0x0003. chs32 keeps its low 32 bits.
		oparam.lld.ch			= (short) (chs 			& 0x0000ffff);
		oparam.lld.event_type	= event_type;
		oparam.lld.chs_hi		= (short) ((chs >> 16 	& 0x0000ffff));
		oparam.lld.chs32_hi		= (int) (chs32 		& 0xffffffffL);
		
		Log.e("MapCtrl", "[PlaybackOpenByTime] chs=0x" + Long.toHexString(chs) + " chs32=" + Long.toHexString(chs32) + " lld.ch=" + oparam.lld.ch + " lld.chs_hi=" + oparam.lld.chs_hi + " lld.chs32_hi=0x" + Integer.toHexString(oparam.lld.chs32_hi));
		
		// The checksum is only filled in when channels above 31 are requested.
		if (oparam.lld.chs32_hi != 0) {
			oparam.lld.checksum = OpenPlayback_Checksum(oparam);
		}

		return OpenPlaybackTs(dev_name, oparam);
 	}
	/**
	 * Serializes the lld fields little-endian in the order time, chs32_hi, ch, event_type,
	 * source_id, hdd_id, checksum, chs_hi into an array as long as Sizeof reports for lld, then
	 * returns the byte that makes the array's byte sum 0 modulo 256 when added. Because the
	 * current checksum field is included, the result balances the sum taken with that field's
	 * value at call time.
	 */
	public static byte OpenPlayback_Checksum(_VtOpenPlaybackTsTag open_param) {

		int ptr = 0;
		// serialize lld little-endian and compute its byte checksum
		int lldarray_length = Sizeof.sizeof(open_param.lld);
		byte lldarray[] = new byte[lldarray_length];
		System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0,lldarray, ptr, Sizeof.sizeof(open_param.lld.time));
		ptr+=Sizeof.sizeof(open_param.lld.time);
		
		System.arraycopy(Converter.Int2ByteLH(open_param.lld.chs32_hi), 0,lldarray,ptr, Sizeof.sizeof(open_param.lld.chs32_hi));
		ptr+=Sizeof.sizeof(open_param.lld.chs32_hi);
		
		System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0,lldarray,ptr,Sizeof.sizeof(open_param.lld.ch));
		ptr+=Sizeof.sizeof(open_param.lld.ch);
			
		lldarray[ptr]= open_param.lld.event_type;
		ptr+=Sizeof.sizeof(open_param.lld.event_type);
		
		lldarray[ptr] = open_param.lld.source_id;
		ptr+=Sizeof.sizeof(open_param.lld.source_id);
		
		lldarray[ptr] = open_param.lld.hdd_id;
		ptr+=Sizeof.sizeof(open_param.lld.hdd_id);
		
		lldarray[ptr] = open_param.lld.checksum;
		ptr+=Sizeof.sizeof(open_param.lld.checksum);
		
		System.arraycopy(Converter.Short2ByteLH(open_param.lld.chs_hi), 0,lldarray,ptr,Sizeof.sizeof(open_param.lld.chs_hi));
		ptr+=Sizeof.sizeof(open_param.lld.chs_hi);
		
		int calc_sum = OpenPlayback_Byte_Checksum(lldarray, lldarray_length);
		// OpenPlayback_Byte_Checksum returns a signed sum between -128 and 127, and 256 minus it,
		// cast to byte, is its negative modulo 256: a sum of 0x34 gives 256 - 52 = 204 = 0xCC, and
		// -20 gives 276, which casts to 20.
		calc_sum = 256 - calc_sum;
		return (byte)calc_sum;
	}

	/**
	 * Adds n bytes into a byte, so the total wraps modulo 256 and is returned as a signed value; n
	 * must not exceed the array length.
	 */
	public static int OpenPlayback_Byte_Checksum(byte ptr[], int n) {
		byte sum = 0;
	 	int index;
	 	for (index=0; index < n; index++) {
	 		sum+= ptr[index];
	 	}
	 	return sum;
	}

	/**
	 * Only type 101 objects carry a playback flag; others and null return -1. The mask change
	 * takes effect on the next UpdateChs.
	 */
	public static long SetObjPlayback(Obj_Node_Tag obj_node_ptr, boolean is_playback)
	{
		if ((obj_node_ptr != null) && (obj_node_ptr.type == 101))
		{
			obj_node_ptr.is_playback = is_playback;
			return 0;
		}
		return -1;
	}

	/**
	 * Starts or stops sending captured audio to the first non-idle node with this name; the node's
	 * can_play_remote_audio flag, which SendAudioToNetwork checks, is set before the GraphCtrl
	 * call. On success, turning on creates and starts the recording thread only when no encoder or
	 * recorder exists yet, and turning off stops it. Returns the GraphCtrl's result, or -1 on
	 * failure or no match.
	 */
	public static long SetAudioInput( String dev_name, boolean is_on)
 	{
		Log.i("AudioINTest", "===== SetAudioInput()  =====dev_name=" + dev_name + " is_on=" + is_on);
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if ((graph_ptr.connect_state == 0) || !graph_ptr.device_name.equals(dev_name)) {
       			graph_ptr = graph_ptr.next;
           		continue;
       		}
       		m_is_capturing_audio = is_on;
       		graph_ptr.can_play_remote_audio = is_on;
       		long returnValue = graph_ptr.gc_ptr.AudioBroadcast(is_on);
       		if (returnValue == Config_H.NOERROR) {
    			System.out.println("returnValue == Config_H.NOERROR ");
       			if(is_on == true) {
       				if( Audio_Struct.m_encoder == null && Audio_Struct.m_recorder == null) {
       					Audio_Struct.AudioThread_Rec_Init();
       					Audio_Struct.AudioThread_Rec_Start();
        			}
        		} else {
        			Audio_Struct.AudioThread_Rec_Stop();
        			Log.i("AudioINTest", "===== Stop : SendSoundToServer =====");
        		}
       		} else {
    			System.out.println("!(returnValue == Config_H.NOERROR) ");
    			return -1;
    		}
    		return returnValue;
       	}
		return -1;
 	}
	
	/**
	 * Selects which channel's audio the device plays: ch 5 gives live_chs 1 << 5 = 0x20, ch 40
	 * gives live_chs32 1 << 8 = 0x100, and is_on false sends empty masks. The GraphCtrl's
	 * m_is_playback picks the playback or live audio call. A dev_type 2 child's parent gets the
	 * same masks first, and the child's own call gives the result; -1 when the first name match is
	 * idle or has no GraphCtrl.
	 */
	public static long SetAudioOutput(boolean is_on, String dev_name, int ch)
 	{
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	int live_chs = 0;
       	int live_chs32 = 0;

       	if (ch < 32)
       		live_chs |= 1 << ch;
       	if ((ch >= 32) && (ch < 64))
       		live_chs32 |= 1 << (ch-32);

      	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
           		graph_ptr = graph_ptr.next;
           		continue;
       		}
       		else
       		{
       			if(graph_ptr.connect_state != 0)
       			{
       				if (is_on != true)
           			{
           				live_chs = 0;
           				live_chs32 = 0;
           			}
       				if(graph_ptr.dev_type == 2) {
               			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_ptr.device_name);
               			if (parent_node_ptr != null) {
               				if (graph_ptr.gc_ptr != null) {
               					if (graph_ptr.gc_ptr.m_is_playback) {
               						parent_node_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
               					} else {
               						parent_node_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
               					}
               				}
               			}
               		}
       				if (graph_ptr.gc_ptr != null)
       				{
         				if (graph_ptr.gc_ptr.m_is_playback) {
         					return graph_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
         				} else {
         					return graph_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
         				}
       				}
       			}
       			return -1;
       		}
       	}
		return -1;
 	}

	/**
	 * Sends empty live or playback audio masks to every non-idle node and, for dev_type 2
	 * children, to their parents too.
	 */
	public static void CloseAllAudioOutput()
 	{
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	int live_chs = 0;
       	int live_chs32 = 0;

      	while (graph_ptr != null)
       	{
       		
       		if(graph_ptr.connect_state != 0)
   			{
       			if(graph_ptr.dev_type == 2) {
           			Graph_Node_Tag parent_node_ptr = findParentGraphNode(graph_ptr.device_name);
           			if (parent_node_ptr != null) {
           				if (graph_ptr.gc_ptr != null) {
           					if (graph_ptr.gc_ptr.m_is_playback) {
           						parent_node_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
           					} else {
           						parent_node_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
           					}
           				}
           			}
           		}
				if (graph_ptr.gc_ptr != null)
				{
     				if (graph_ptr.gc_ptr.m_is_playback)
     					graph_ptr.gc_ptr.SetPBAudio(live_chs, live_chs32);
     				else
     					graph_ptr.gc_ptr.SetLiveAudio(live_chs, live_chs32);
				}
   			}
			graph_ptr = graph_ptr.next;
       	}
 	}

	/**
	 * Returns the system info of the first non-idle node with this name, or null when there is
	 * none.
	 */
	public static _SystemInfo2_ GetDeviceInfo(String dev_name)
 	{
		System.out.println("=============== GetDeviceInfo() =============");
	      	Graph_Node_Tag graph_ptr = m_graph_head;
	      	while (graph_ptr != null)
	      	{
	      		if (graph_ptr.connect_state == 0) {
	      			graph_ptr = graph_ptr.next;
	      			continue;
	      		} else if (!graph_ptr.device_name.equals(dev_name)) {
	      			graph_ptr = graph_ptr.next;
	          		continue;
	      		} else {
	      			System.out.printf("GetDeviceInfo return\n");
	      			
	      			break;
	      		}
	      	}
			return (graph_ptr != null)? graph_ptr.gc_ptr.GetSysInfoPtr(true) : null;
 	}

	/**
	 * Forwards a log request to the first node with this name and returns its result; -1 when that
	 * node is not CONN_ON or the name is unknown.
	 */
	public static long GetLog( 
			String dev_name, 
			VtGetLog2Tag get_log,
			VtAckGetLogTag2 ack_get_log)
	{
		System.out.println("=============== MapCtrl GetLog() =============");
       	long hr = -1;
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!dev_name.equals(graph_ptr.device_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		if (graph_ptr.connect_state == CONN_ON)
       		{
       			hr = graph_ptr.gc_ptr.GetLog( get_log, ack_get_log);
       		}
       		break;
      	}
		return hr;
	}

	/**
	 * Fetches up to number system-log records into an ack buffer kept on the graph node as
	 * sys_log_handle. The caller's handle is reused only when it is the node's current buffer and
	 * number does not exceed what that buffer already holds; otherwise a new buffer replaces it.
	 * Returns the GetLog result, or -1 when no node has this name.
	 */
	public static long GetSysLog( 
			VtAckGetLogTag2 handle,
			String dev_name, 
			int number, 
			long action_flags)
 	{
		Log.i("EventLOG", "=========GetSysLog()==========");
		VtAckGetLogTag2 ackPtr = null;
		_SystemInfo2_ sys_info_tmp = GetDeviceInfo(dev_name);
		// The device info is copied field by field into a new object so the rest of the method
		// works on its own copy; when the device is idle or unknown the new object keeps its
		// initial values.
		_SystemInfo2_ sys_info_ptr = new _SystemInfo2_();
		
		if (sys_info_tmp != null) {
			System.arraycopy(sys_info_tmp.cModel, 0, sys_info_ptr.cModel, 0, 20);
			System.arraycopy(sys_info_tmp.cSerial, 0, sys_info_ptr.cSerial, 0, 30);
	        sys_info_ptr.nHWVersion = sys_info_tmp.nHWVersion;
	        sys_info_ptr.nSWVersion = sys_info_tmp.nSWVersion;
	        sys_info_ptr.byNumOfCameras = sys_info_tmp.byNumOfCameras;
	        sys_info_ptr.byNumOfAudios = sys_info_tmp.byNumOfAudios;
	        sys_info_ptr.byNumOfAIs = sys_info_tmp.byNumOfAIs;
	        sys_info_ptr.byNumOfAOs = sys_info_tmp.byNumOfAOs;
	        sys_info_ptr.byNumOfEncoders = sys_info_tmp.byNumOfEncoders;
	        sys_info_ptr.byNumOfDecoders = sys_info_tmp.byNumOfDecoders;
	        sys_info_ptr.nTVSystem = sys_info_tmp.nTVSystem;
	        sys_info_ptr.custCode = sys_info_tmp.custCode;
	        sys_info_ptr.nCustCode2 = sys_info_tmp.nCustCode2;
	        sys_info_ptr.nHWVersion2 = sys_info_tmp.nHWVersion2;
	        sys_info_ptr.nSWVersion2 = sys_info_tmp.nSWVersion2;
	        sys_info_ptr.dwAddFields = sys_info_tmp.dwAddFields;
	        sys_info_ptr.wAIExsEnable = sys_info_tmp.wAIExsEnable;
			System.arraycopy(sys_info_tmp.reserved2, 0, sys_info_ptr.reserved2, 0, 54);
			
		}

		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		if (graph_ptr.sys_log_handle  != null)
       		{
       			if (graph_ptr.sys_log_handle == handle)
       			{
       				ackPtr = handle;
       				if (number > ackPtr.readNumber)
       				{
       					System.out.println("(number > ackPtr.readNumber)");
       					ackPtr = null;
       				}
       			}
       		}
   			if (ackPtr == null)
   			{
   				ackPtr			= new VtAckGetLogTag2();
				graph_ptr.sys_log_handle	= ackPtr;
   			}
       		
       		break;
       	}
       	// max_num caps one request: 20 records when the copied nSWVersion is 0, otherwise 16384
       	// minus the head size plus one, divided by the entry size.
       	int max_num = 0;

		if (sys_info_ptr != null) {
       		if(sys_info_ptr.nSWVersion == 0) {
       			max_num = 20;
       		} else {
       			max_num = (16*1024 - (Sizeof.sizeof(LogHeadTag_GetSize_Ptr)-1)) / (Sizeof.sizeof(Log_GetSize_Ptr));
       		}
		}
		long hr = -1;
       	if ((ackPtr != null)	&&
       		(sys_info_ptr != null) ) {
			VtGetLog2Tag get_log = new VtGetLog2Tag();
			get_log.isEvent  = false;
			// Bit 15 of action_flags asks for a reset and the low 15 bits give the action type:
			// 32769 (0x8001) means reset with action 1, and 0x0004 means no reset with action 4.
			get_log.isReset  = (32768 & action_flags) > 0;
			get_log.actType  = (int) (0x7FFF & action_flags);
			// For number 11 the request asks for 11 records unless max_num is smaller.
			get_log.readNumber = (number > max_num) ? max_num : number;
			get_log.srcId = 0;
			get_log.eventType = 0;
           	hr = GetLog(dev_name, get_log, ackPtr);
       	}
		return hr;
 	}
	
	/**
	 * Fetches 11 system-log records for a CONN_ON device and returns how many the node's buffer
	 * holds; 0 when the device is unknown or not fully connected. action_flags 0 is a reset with
	 * action 1, and 1, 2 and 3 map to actions 1, 4 and 2 without reset; any other value sends no
	 * request.
	 */
	public static long GetSystemLog_init(String dev_name, int action_flags) {
		Log.i("GetEventLOG", "GetSystemLog_init()");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while((graph_node_ptr != null) && !graph_node_ptr.device_name.equals(dev_name))
		{
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if ((graph_node_ptr == null) || 
				graph_node_ptr.connect_state != CONN_ON)
	    {
			System.out.println("if ((graph_node_ptr == null) ||  graph_node_ptr.connect_state != CONN_ON)  ==> return 0;");
			return 0;
		}

		switch(action_flags) { 
		case 0:
		
			// The node's current buffer is passed as the handle, so it is reused when it already
			// holds at least 11 records.
			GetSysLog(graph_node_ptr.sys_log_handle, dev_name, 11, (32769));
			break;
		case 1:
			GetSysLog(graph_node_ptr.sys_log_handle, dev_name, 11, (0x00000001));
			break;
		case 2:
			GetSysLog(graph_node_ptr.sys_log_handle, dev_name, 11, (0x00000004));
			break;
		case 3:
			GetSysLog(graph_node_ptr.sys_log_handle, dev_name, 11, (0x00000002));
			break;
		}
		return graph_node_ptr.sys_log_handle.readNumber;
	}
	
	/**
	 * Event-log counterpart of GetSystemLog_init: the same action mapping and record count, the
	 * given event type and a source id of -1, returning the readNumber of the node's event buffer.
	 */
	public static long GetEventLog_init(String dev_name, int eventType, int action_flags) {
		Log.i("GetEventLOG", "GetEventLog_init()");
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		while((graph_node_ptr != null) && !graph_node_ptr.device_name.equals(dev_name))
		{
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if ((graph_node_ptr == null) || 
				(graph_node_ptr.connect_state != CONN_ON))
	    {
			return 0;
		}
		// -1 sets every source-id bit: GetEventLog sends (int)-1 as srcId and ((-1 >> 32) &
		// 0xffffffff) as srcId_hi, which is also -1 as an int.
		long source_id = -1;

		switch(action_flags) { 
		case 0:
		
			GetEventLog(graph_node_ptr.event_log_handle, dev_name, eventType, source_id, 11, (32769));
			break;
		case 1:
			GetEventLog(graph_node_ptr.event_log_handle, dev_name, eventType, source_id, 11, (0x00000001));
			break;
		case 2:
			GetEventLog(graph_node_ptr.event_log_handle, dev_name, eventType, source_id, 11, (0x00000004));
			break;
		case 3:
			GetEventLog(graph_node_ptr.event_log_handle, dev_name, eventType, source_id, 11, (0x00000002));
			break;
		}
		return graph_node_ptr.event_log_handle.readNumber;
	}
	
	
	/**
	 * Fetches event-log records into the node's event_log_handle buffer, with the same reuse rule
	 * as GetSysLog. Unlike GetSysLog it returns -1 at once when the device has no system info,
	 * that is when it is unknown or idle.
	 */
	static long GetEventLog( VtAckGetLogTag2 handle, String dev_name, long event_type, long source_id, int number, long action_flags)
 	{
		Log.i("GetEventLOG", "=============GetEventLog()=============");
		VtAckGetLogTag2 ackPtr = null;
		_SystemInfo2_ sys_info_ptr = GetDeviceInfo(dev_name);
		
		Log.i("GetEventLOG", "===GetDeviceInfo() OK===");

		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		if (graph_ptr.event_log_handle  != null)
       		{
       			if (graph_ptr.event_log_handle == handle)
       			{
       				ackPtr	= handle;
       				if (number > ackPtr.readNumber)
       				{
       					ackPtr = null;
       				}
       			}
       		}
   			if (ackPtr == null)
   			{
   				ackPtr			= new VtAckGetLogTag2();
				graph_ptr.event_log_handle	= ackPtr;
   			}
       		break;
       	}
       	int max_num = 0;
		if (sys_info_ptr != null)
		{
       		if(sys_info_ptr.nSWVersion == 0)
       		{
       			max_num = 20;
       		}
       		else 
       		{
       			// The size formula differs slightly from GetSysLog: here the head size and one
       			// byte are both subtracted from 16384 before dividing by the entry size.
       			max_num = (16*1024 - Sizeof.sizeof(VtAckGetLogHead) - 1) / (Sizeof.sizeof(Log_List_Data));
       		}
		}
		else
		{
			return -1;
		}
       	if ((ackPtr != null)	&& (sys_info_ptr != null) )
       	{
			VtGetLog2Tag get_log = new VtGetLog2Tag();
			get_log.isEvent  = true;
			// Same flag split as GetSysLog; the event type is cut to its low byte and both alarm
			// source ids are sent as -1.
			get_log.isReset  = (32768 & action_flags) >= 1;
			get_log.actType  = (int) (0x7FFF & action_flags);
			get_log.readNumber = (number > max_num) ? max_num : number;
			get_log.srcId = (int) (source_id);
			get_log.eventType = (byte) (0xFF & event_type);
			get_log.alarm_srcId = -1;
			get_log.srcId_hi = (int) ((source_id >> 32) & 0xffffffffL);
			get_log.alarm_srcId_hi = -1;
			System.out.printf("get_log.eventType %x\n", get_log.eventType);
			
			System.out.println("============= GetEventLog() return GetLog(dev_name, get_log, ackPtr); =========================");
			return GetLog(dev_name, get_log, ackPtr);
       	} else {
       		return -1;
       	}
 	}



	/**
	 * Turns one system-log record into display text: most codes map to a fixed resource string,
	 * and code ranges stand for an action plus a user slot, HDD number or version decoded below.
	 * Returns an empty string when the buffer is null or holds event records, when index is out of
	 * range, or when the code is not listed. User names come from aData, decoded with charset from
	 * at most 15 bytes.
	 */
	public static String SysLogType(VtAckGetLogTag2 handle, short index, Auth_Tag aData, String charset)
 	{
		String returnString = "";
		VtAckGetLogTag2 ptr = handle;
		if (((ptr != null) && !ptr.isEvent)
				&& (index < ptr.readNumber))
		{
			int type = ptr.data.sysLog[index].Type;
			// reserved carries extra data for some codes; Sub_Type and Sub_Data split it into bits
			// 12-15 and bits 0-11.
			int sub_log = ptr.data.sysLog[index].reserved;
			System.out.printf("now Type %d\n", type);

			if (type == 0)
			{

				returnString = ActivityCommonAction.getResString(R.string.TYPE_NORMAL_HDDS_ARE_FULL);
			}
			else if (type == 1)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_HDDS_ARE_FULL);
			}
			else if (type == 2)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_POWER_ON);
			}
			else if (type == 3)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_POWER_OFF);
			}
			else if (type == 4)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_EMAIL_ERROR);
			}
			else if (type == 6)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_FAN_ERROR);
			}
			else if (type == 93)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_CONNECT_FAILED);
			}
			else if (type == 94)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_USER_ERROR);
			}
			else if (type == 95)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_TRANSMISSION_FAILED);
			}
			else if (type == 96)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_FTP_BUSY);
			}
			else if (type == 153)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
			}
			else if (type == 179)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_SMS_ERROR);
			}
			else if (type == 180)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_WRITE_SD_FAILED);
			}
			else if (type == 181)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_SD_BUSY);
			}
			else if (type == 182)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_WRITE_USB_FAILED);
			}
			else if (type == 183)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_USB_BUSY);
			}
			else if (type == 184)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_SET);
			}
			else if (type == 185)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_ALARM_UNSET);
			}
			else if (type == 187)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_PANIC_SET);
			}
			else if (type == 188)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT);
			}
			else if (type == 189)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_AUTO_FORMAT_FAIL);
			}
			else if (type == 190)
			{
				returnString = ActivityCommonAction.getResString(R.string.TYPE_PUSH_ALARM_ERROR);
			}
			else
			{
				// Each 18-code block maps to user slots 0-17: type 45 is a login by aData.data[45
				// - 39] = data[6], and type 100 is a logout by data[3]. The 57-74 block also reads
				// as a login and 75-92 as a logout.
				if ((type >= 39) && (type <= 56))
				{
					int val = type - 39;
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN), 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if ((type >= 97) && (type <= 114))
				{
					int val = type - 97;
					returnString =  String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT), 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if ((type >= 57) && (type <= 74))
				{
					int val = type - 57;
					returnString =  String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGIN), 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if ((type >= 75) && (type <= 92))
				{
					int val = type - 75;
					returnString =  String.format(ActivityCommonAction.getResString(R.string.TYPE_LOGOUT), 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if ((type >= 7) && (type <= 38))
				{
					// Codes 7-38 are HDD failures numbered from 1: type 7 shows HDD 1 and type 38
					// shows HDD 32.
					returnString =  String.format(ActivityCommonAction.getResString(R.string.TYPE_HDD_FAILED), (type - 6));
				}
				else if (type == 115)
				{
					// For code 115 a sub type of 0 reads as a guest backup; any other sub type
					// shows a setup entry numbered Sub_Data + 1, so reserved 0x1005 shows -06.
					if (Sub_Type(sub_log) == 0)
					{
						returnString = ActivityCommonAction.getResString(R.string.TYPE_BACKUP_GUEST);
					}
					else
					{
						returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP)+"-%02d:%s", Sub_Data(sub_log)+1, ActivityCommonAction.getResString(R.string.TYPE_GUEST));
					}
				}
				else if ((type >= 116) && (type <= 133))
				{
					int val = type - 116;
					// For codes 116-133 sub type 1 is a format and 2 a clear, each numbered
					// Sub_Data + 1 with the user of slot type - 116; other sub types read as a
					// setup by that user.
					long sub_type = Sub_Type(sub_log);
					if (sub_type == 1)
					{
						returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_FORMAT)+"-%02d:%s", Sub_Data(sub_log)+1,
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					}
					else if (sub_type == 2)
					{
						returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_CLEAR)+"-%02d:%s", Sub_Data(sub_log)+1,
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					}
					else
					{
						returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP)+":%s", 
								Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
					}
				}
				else if ((type >= 134) && (type <= 151))
				{
					int val = type - 134;
					returnString =  String.format(ActivityCommonAction.getResString(R.string.TYPE_SETUP)+":%s", 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if (type == 152)
				{
					// sub_log holds the version as major * 10000 + minor * 100 + rest: 10203 gives
					// 10203 / 10000 = 1 and (10203 % 10000) / 100 = 2, shown as 01.02.
					int log_version = sub_log;
					int final_version0 = (log_version / 10000);
					int final_version1 = (log_version % 10000) / 100;
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE)+":%02d.%02d", final_version0, final_version1);
				}
				else if (type == 175)
				{
					// Code 175 stores the version divided by 100, so it is scaled back first: 102
					// becomes 10200 and shows 01.02.
					int log_version = sub_log*100;
					int final_version0 = (log_version / 10000);
					int final_version1 = (log_version % 10000) / 100;
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_UPGRADE)+":%02d.%02d", final_version0, final_version1);
				}
				else if ((type >= 154) && (type <= 171))
				{
					int val = type - 154;
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_BACKUP)+":%s", 
							Converter.convertByteArrayToString(aData.data[val].username, 15, charset));
				}
				else if ((type == 174) || ((type > 174) && (type <= 178)))
				{
					// Codes 174 and 176-178 report a RAID failure numbered 1, 2, 3, 4; 175 never
					// reaches this branch because the upgrade branch above takes it.
					int val;
					if (type == 174)
						val = 1;
					else
						val = type - 174;
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_RAID_FAILED), val, ptr.data.sysLog[index].reserved);
				}
				else if (type == 186)
				{
					// The bits above the low byte carry the channel and the low byte a duration in
					// two-minute units, at least 1 minute. For sub_log 0x0245 the channel shows as
					// 2 + 1 = 3 and 0x45 = 69 gives 138 minutes; 138 % 60 = 18 and 18 / 6 = 3, so
					// it reads 2.3 hours. A low byte of 16 gives 32 minutes.
					int ch_no = sub_log >> 8;
					int time = (sub_log & 0xFF) << 1;
					if (time < 1)
						time = 1;
					String str_time = null;
					if (time < 60) {
						str_time = String.format("%d "+ActivityCommonAction.getResString(R.string.MINUTE), time);
					} else if (((time % 60) / 6)>0) {
						str_time = String.format("%d.%d "+ActivityCommonAction.getResString(R.string.HOUR), time/60, (time%60)/6);
					} else {
						str_time = String.format("%d "+ActivityCommonAction.getResString(R.string.HOUR), time/60);
					}
					returnString = String.format(ActivityCommonAction.getResString(R.string.TYPE_CH_NO_RECORD), (ch_no+1), str_time);
				}
			}
			System.out.printf("returnString %s\n", returnString);
		}
		return returnString;
 	}

	/**
	 * Formats the record's seconds as yyyy-MM-dd HH:mm:ss in the given zone; the value is widened
	 * to long before multiplying by 1000, since the product overflows an int for any value above
	 * 2147483 seconds. Returns an empty string for a null handle, event records or an out-of-range
	 * index.
	 */
	public static String SysLogTime(TimeZone tz, VtAckGetLogTag2 handle, short index)
 	{
		VtAckGetLogTag2 ptr = handle;
		String returnValue = "";
		if ((ptr != null) && !ptr.isEvent && (index < ptr.readNumber))
		{
			Date date = new Date(((long)ptr.data.sysLog[index].Time) * 1000);
			returnValue = getSimpleDateFormat(tz).format(date).toString();
		}
		return returnValue;
 	}
	/**
	 * Joins time and description of one system-log record, using the device's time zone and
	 * charset; an empty string when the device, its GraphCtrl, its buffer or the index is missing.
	 * A GraphCtrl is enough here; connect_state is not required.
	 */
	public static String GetSystemLogByString(String dev_name, int index)
	{
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while((graph_node_ptr != null) &&
				(!graph_node_ptr.device_name.equals(dev_name)) )
		{
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if (graph_node_ptr == null || graph_node_ptr.gc_ptr == null)
			return "";
		charset = graph_node_ptr.gc_ptr.getDVRCharset();
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;
		if(ptr != null && index < ptr.readNumber)
			return String.format("%s  %s", SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, (short)index), SysLogType(ptr, (short)index, graph_node_ptr.gc_ptr.m_authData, charset));
		else
			return "";
	}
	
	/**
	 * Returns only the formatted time of one system-log record, with the same lookup rules as
	 * GetSystemLogByString.
	 */
	public static String GetSystemLogTimeByString(String dev_name, int index) {
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while((graph_node_ptr != null) &&
				!graph_node_ptr.device_name.equals(dev_name)) {
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if (graph_node_ptr == null || graph_node_ptr.gc_ptr == null)
			return "";
		charset = graph_node_ptr.gc_ptr.getDVRCharset();
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;
		if(ptr != null && index < ptr.readNumber)
			return String.format("%s", SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, (short)index), charset);
		else
			return "";
	}
	
	/**
	 * Returns only the description of one system-log record, with the same lookup rules.
	 */
	public static String GetSystemLogTypeByString(String dev_name, int index) {
		String charset = "";
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while((graph_node_ptr != null) &&
				!graph_node_ptr.device_name.equals(dev_name)) {
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if (graph_node_ptr == null || graph_node_ptr.gc_ptr == null)
			return "";
		charset = graph_node_ptr.gc_ptr.getDVRCharset();
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;
		if(ptr != null && index < ptr.readNumber)
			return String.format("%s", SysLogType(ptr, (short)index, graph_node_ptr.gc_ptr.m_authData, charset));
		else
			return "";
	}
	
	/**
	 * For a CONN_ON device's event-log record, builds the channel, source and HDD numbers shown
	 * 1-based, then the time and a type label: channel 0, source 2 and HDD 0 show as 01-03-01.
	 * Types 2, 4, 8, 16 and 32 get a label and any other type an empty one. Unlike the system-log
	 * formatters this requires CONN_ON.
	 */
	public static String GetEventLogByString(String dev_name, short index)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
				!graph_node_ptr.device_name.equals(dev_name); 
				graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		String s;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			int type = EventLogEventType(ptr, index);
			s = String.format("%02d-%02d-%02d  %s  %s", EventLogChannel(ptr, index)+1, EventLogSourceId(ptr, index)+1, EventLogHddId(ptr, index)+1, EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index),
													(type == 2 ? ActivityCommonAction.getResString(R.string.TYPE_ALARM) :
														(type == 4 ? ActivityCommonAction.getResString(R.string.TYPE_MOTION) :
															(type == 8 ? ActivityCommonAction.getResString(R.string.TYPE_LOSS) :	
																(type == 16 ? ActivityCommonAction.getResString(R.string.TYPE_FIRE) :
																	(type == 32 ? ActivityCommonAction.getResString(R.string.TYPE_SMOKE) : 
													""))))));

			return s;
		} else {
			return "";
		}
	}
	
	/**
	 * Same as GetEventLogByString without the type label.
	 */
	public static String GetEventLogInfoByString(String dev_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
				!graph_node_ptr.device_name.equals(dev_name); 
				graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			return String.format("%02d-%02d-%02d  %s", EventLogChannel(ptr, index)+1, EventLogSourceId(ptr, index)+1, EventLogHddId(ptr, index)+1, EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index));
		} else {
			return "";
		}
	}
	
	/**
	 * Takes the part of the formatted time before the space, the yyyy-MM-dd date.
	 */
	public static String GetSysLogDateByString(String dev_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while((graph_node_ptr != null) &&
				!graph_node_ptr.device_name.equals(dev_name)) {
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if (graph_node_ptr == null || graph_node_ptr.gc_ptr == null)
			return "";
		graph_node_ptr.gc_ptr.getDVRCharset();
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;

		if((ptr != null) && (index < ptr.readNumber)) {
			return SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index).split(" ")[0];
		} else {
			return "";
		}
	}
	
	/**
	 * Takes the HH:mm:ss part after the space of the formatted system-log time.
	 */
	public static String GetSysLogTimeByString(String dev_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		while((graph_node_ptr != null) &&
				!graph_node_ptr.device_name.equals(dev_name)) {
	       	graph_node_ptr = graph_node_ptr.next;
	       	continue;
		}
		if (graph_node_ptr == null || graph_node_ptr.gc_ptr == null)
			return "";
		graph_node_ptr.gc_ptr.getDVRCharset();
		VtAckGetLogTag2 ptr = graph_node_ptr.sys_log_handle;
		
		if((ptr != null) && (index < ptr.readNumber)) {
			return SysLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index).split(" ")[1];
		} else {
			return "";
		}
	}
	
	/**
	 * Only the 1-based channel-source-HDD prefix of an event-log record.
	 */
	public static String GetEventLogCHInfoByString(String dev_name, short index)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
				!graph_node_ptr.device_name.equals(dev_name); 
				graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			return String.format("%02d-%02d-%02d", EventLogChannel(ptr, index)+1, EventLogSourceId(ptr, index)+1, EventLogHddId(ptr, index)+1);
		} else {
			return "";
		}
	}
	/**
	 * Date part of an event-log record's time in the device's zone.
	 */
	public static String GetEventLogDateByString(String dev_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
				!graph_node_ptr.device_name.equals(dev_name); 
				graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			return EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index).split(" ")[0];
		} else {
			return "";
		}
	}

	/**
	 * Time-of-day part of an event-log record's time in the device's zone.
	 */
	public static String GetEventLogTimeByString(String dev_name, short index) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
					!graph_node_ptr.device_name.equals(dev_name); 
					graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			return EventLogTime(graph_node_ptr.gc_ptr.getTimeZone(), ptr, index).split(" ")[1];
		} else {
			return "";
		}
			
	}
	
	/**
	 * Type label alone; code 4 maps to TYPE_EVENT here, while GetEventLogByString labels the same
	 * code TYPE_MOTION.
	 */
	public static String GetEventLogTypeByString(String dev_name, short index)
	{
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		for(; graph_node_ptr != null &&
				!graph_node_ptr.device_name.equals(dev_name); 
				graph_node_ptr = graph_node_ptr.next);
		VtAckGetLogTag2 ptr = graph_node_ptr.event_log_handle;
		String s;
		if(ptr != null && index < ptr.readNumber &&
				graph_node_ptr.connect_state == CONN_ON) {
			int type = EventLogEventType(ptr, index);
			s = (type == 2 ? ActivityCommonAction.getResString(R.string.TYPE_ALARM) :
					(type == 4 ? ActivityCommonAction.getResString(R.string.TYPE_EVENT) :
						(type == 8 ? ActivityCommonAction.getResString(R.string.TYPE_LOSS) :	
							(type == 16 ? ActivityCommonAction.getResString(R.string.TYPE_FIRE) :
								(type == 32 ? ActivityCommonAction.getResString(R.string.TYPE_SMOKE) : 
			""))))) ;

			return s;
		} else {
			return "";
		}
	}
	
	/**
	 * The event-log accessors below share one rule: a null buffer, a buffer holding system
	 * records, or an index at or past readNumber yields an empty string or 0.
	 */
	static String EventLogTime(TimeZone tz, VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		String returnValue = "";
		if ((ptr != null)&& ptr.isEvent && (index < ptr.readNumber)) {
			Date date = new Date(((long)ptr.data.logListData[index].time) * 1000);
			returnValue = getSimpleDateFormat(tz).format(date).toString();
		}
		return returnValue;
	}
	/**
	 * A 0 from these accessors can mean either a real 0 or an invalid request; the string builders
	 * check buffer and index first.
	 */
	static short EventLogChannel(VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		if ((ptr != null) && ptr.isEvent && (index < ptr.readNumber)) {
			return ptr.data.logListData[index].ch;
		}
		return 0;
	}
	static short EventLogEventType(VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		if ((ptr != null)&& ptr.isEvent && (index < ptr.readNumber)) {
			return (short)ptr.data.logListData[index].event_type;
		}
		return 0;
	}
	static short EventLogSourceId(VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		if ((ptr != null)&& ptr.isEvent && (index < ptr.readNumber)) {
			return (short)ptr.data.logListData[index].source_id;
		}
		return 0;
	}
	static short EventLogHddId(VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		if ((ptr != null)&& ptr.isEvent && (index < ptr.readNumber)) {
			return (short)ptr.data.logListData[index].hdd_id;
		}
		return 0;
	}
	/**
	 * The only instance method here; it reads nothing from the instance and follows the same rule
	 * as the static accessors.
	 */
	short EventLogPrealarmTime(VtAckGetLogTag2 handle, short index) {
		VtAckGetLogTag2 ptr = handle;
		if ((ptr != null)&& ptr.isEvent && (index < ptr.readNumber)) {
			return (short)ptr.data.logListData[index].prealarm_time;
		}
		return 0;
	}
	
	/**
	 * Asks the GraphCtrl of the first non-idle node with this name to fetch authorization and
	 * system data; returns 1 once the request is issued, whatever the GraphCtrl does, and -1 when
	 * no such node exists.
	 */
	public static long getAuthAndSystem(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.connect_state != 0)
       		{
       			graph_ptr.gc_ptr.getAuthAndSystem();
       			return 1;
       		}
       		graph_ptr = graph_ptr.next;
       	}
		return -1;
	}
	
	/**
	 * Returns the device's time zone, or null when the device is unknown or idle;
	 * getSimpleDateFormat returns null in that case.
	 */
	public static TimeZone getDVRTimeZone(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.connect_state != 0) {
       			return graph_ptr.gc_ptr.getTimeZone();
       		}
       		graph_ptr = graph_ptr.next;
       	}
		return null;
	}
	
	/**
	 * Needs only a GraphCtrl, not a connected state; 0 when no node matches.
	 */
	public static int getCameraSaveToFileSecond(String dev_name, int ch) {
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null) {
			if (graph_ptr.device_name.equals(dev_name) &&
					graph_ptr.gc_ptr != null) {
				return graph_ptr.gc_ptr.getCameraSaveToFileSecond(ch);
			}
			graph_ptr = graph_ptr.next;
		}
		return 0;
	}
	
	/**
	 * Returns 1 once getCameras is called on the first node with this name and a GraphCtrl,
	 * whatever the GraphCtrl does, else -1. getAlarmInputActs and getNetworkEx below follow the
	 * same pattern.
	 */
	public static long getCameras(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.gc_ptr != null)
       		{
       			graph_ptr.gc_ptr.getCameras();
       			return 1;
       		}
       		graph_ptr = graph_ptr.next;
       	}
		return -1;
	}
	
	public static long getAlarmInputActs(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.gc_ptr != null)
       		{
       			graph_ptr.gc_ptr.getAlarmInputActs();
       			return 1;
       		}
       		graph_ptr = graph_ptr.next;
       	}
		return -1;
	}
	
	public static long getNetworkEx(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.gc_ptr != null)
       		{
       			graph_ptr.gc_ptr.getNetWorkEx();
       			return 1;
       		}
       		graph_ptr = graph_ptr.next;
       	}
		return -1;
	}
	
	/**
	 * Sends a poll request to every CONN_ON node with this name, but stops at the first matching
	 * node that is not CONN_ON.
	 */
	public static void sendPollStatus(String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name))
       		{
       			if (graph_ptr.connect_state != CONN_ON)
       				return;
       			graph_ptr.gc_ptr.sendPollStatus(2,1, true);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	/**
	 * false when the first node with this name is not CONN_ON or none exists.
	 */
	public static boolean getIsPollStatus( String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name))
       		{
       			if (graph_ptr.connect_state != CONN_ON)
       				break;
       			return graph_ptr.gc_ptr.getIsPollStatus();
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return false;
	}
	
	/**
	 * 0 when the first name match is not CONN_ON or no node has this name.
	 */
	public static int getPtzCam( String dev_name) {
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name))
       		{
       			if (graph_ptr.connect_state != CONN_ON)
       				break;
       			return graph_ptr.gc_ptr.getPtz_Cam();
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return 0;
	}
	
	/**
	 * Packs a PTZ key event and sends it through the first node with this name; -1 when that node
	 * is not CONN_ON or the name is unknown. key_state true is sent as 1, and key_code is narrowed
	 * to a short.
	 */
	public static long SendPTZKeyCode( String dev_name, short ch, boolean key_state, int key_code, int param)
	{
       	System.out.print("SendPTZKeyCode");
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
       		if (graph_ptr.connect_state != CONN_ON)
       			break;
       		VtSendPtzKeyTag key = new VtSendPtzKeyTag();
       		key.keyState		= (key_state ?(byte) 1 :(byte) 0);
       		key.keyCode		= (short) key_code;
       		key.ch			= ch;
       		key.param		= param;
        
       		System.out.printf("keyState = %d keyCode = %d keyCh = %d keyParam %d \n", key.keyState, key.keyCode, key.ch, key.param);
       		return graph_ptr.gc_ptr.SendPtzKey(key);
       	}
		return -1;
	}

	/**
	 * false when the first node with this name is not CONN_ON; the alarm getters below return -1
	 * in that case and only fill alarm_state when connected.
	 */
	public static boolean GetAlarmExIsSupport(String dev_name)
	{
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null)
		{
			if (!graph_ptr.device_name.equals(dev_name))
			{
				graph_ptr = graph_ptr.next;
				continue;
			}
			if (graph_ptr.connect_state == CONN_ON)
			{
				return graph_ptr.gc_ptr.GetAlarmExtensionIsSupport();
       		}
       		break;
       	}
		return false;
	}
	
	public static long GetAlarmExState(String dev_name, Alarm_state alarm_state)
	{
		long hr = -1;
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
   			{
   				hr = graph_ptr.gc_ptr.GetAlarmExtension(alarm_state);
   			}
       		break;
       	}
		return hr;
	}
	
	public static long GetAlarmExEnables( String dev_name)
	{
		long hr = -1;
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null)
		{
			if (!graph_ptr.device_name.equals(dev_name))
			{
				graph_ptr = graph_ptr.next;
				continue;
			}
			if (graph_ptr.connect_state == CONN_ON)
			{
				hr = graph_ptr.gc_ptr.GetAlarmExEnables();
			}
			break;
		}
		return hr;
	}
	
	public static long GetAlarmInState( String dev_name, Alarm_state alarm_state)
	{
		long hr = -1;
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
	       	{
	       		hr = graph_ptr.gc_ptr.GetAlarmIn(alarm_state);
	       	}
       		break;
       	}
		return hr;
	}
	
	public static long GetAlarmOutState( String dev_name, Alarm_state alarm_state)
	{
		long hr = -1;
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
	       	{
	       		hr = graph_ptr.gc_ptr.GetAlarmOut(alarm_state);
	       	}
       		break;
       	}
		return hr;
	}
	
	/**
	 * Triggers alarm outputs on a CONN_ON device; -1 when the first name match is not CONN_ON or
	 * none exists.
	 */
	public static long TriggerAlarmOut(String dev_name, long alarm_state)
	{
		long hr = -1;
       	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
	       	{
	       		hr = graph_ptr.gc_ptr.TriggerAlarmOut(alarm_state);
	       	}
       		break;
       	}
		return hr;
	}

	/**
	 * Resets the encoder state that SendAudioToNetwork carries between blocks.
	 */
	public static void AudioDataInit() { adpcm_state.Init(); }

	/**
	 * Native ADPCM encoder; passing valprev and index as arrays lets the native code write updated
	 * values back, and SendAudioToNetwork saves the old ones before each call.
	 */
	public static native void Pcm2AdpcmEncoder(byte pcm_data[], byte adpcm_data[], int nbytes, short valprev[], short index[]);

	public static native int StunClientAppExit();

	/**
	 * P2PStunClientInit treats a 0 return from StunClientAppInit as success; the query call's
	 * return value is not checked by P2PQueryStart.
	 */
	public static native int StunClientAppInit(String stun_server_ip, int stun_server_port, String local_ipaddr, int param1, int param2);

	public static native int StunClientAppQueryStart(int param1, String dev_name, String qr_code, int timeout, boolean isCtrlPort, int p2p_connect_type, int localPort);
	
	/**
	 * Encodes one block of captured PCM to ADPCM, wraps it in a stream header and an MPEG-style
	 * audio PES header in m_tmp_buf, and sends the whole 1116-byte buffer to every non-idle node
	 * that accepts remote audio. Always returns NOERROR.
	 */
	public static long SendAudioToNetwork(byte[] data, int AudioSamples)
	{
		long        audio_pts;          
		int         i;
		int         pkt_number;
		int			tmp_buf_ptr;
		Graph_Node_Tag graph_ptr;

        audio_pts = 0;
        tmp_buf_ptr = 0;
        
		// data longer than 4096 bytes makes arraycopy throw, since m_pcm_data is that size.
		System.arraycopy(data, 0, m_pcm_data, 0, data.length);
		
        m_strmpkthead.Init();
		m_a_strm_ptr.Init();
		m_a_pes_header.Init();
		m_adpcm_header.Init();
        // One packet is built per call, so the loop below runs once.
        pkt_number = 1;
        if (pkt_number != 0)
        {
        	
            // The state is saved before encoding because the packet header carries the predictor
            // and step index in effect at the start of this block, not the values left after it.
            System.arraycopy( adpcm_state.valprev, 0, adpcm_state.EncodePrevPkt_valpre, 0, adpcm_state.EncodePrevPkt_valpre.length);
            System.arraycopy( adpcm_state.index, 0, adpcm_state.EncodePrevPkt_index, 0, adpcm_state.EncodePrevPkt_index.length);
            Pcm2AdpcmEncoder(m_pcm_data , m_adpcm_data , 1024 , adpcm_state.valprev , adpcm_state.index);
            
            // Stream header fields are written little-endian with the LH converters; start code
            // and the 1088 length are fixed for this packet layout.
            m_a_strm_ptr.dwLength  = 1088;
            m_a_strm_ptr.dwStartCode = -11118849;
            System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwStartCode), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_strm_ptr.dwStartCode));
			tmp_buf_ptr+=Sizeof.sizeof(m_a_strm_ptr.dwStartCode);
			
            System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwLength), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_strm_ptr.dwLength));
			tmp_buf_ptr+=Sizeof.sizeof(m_a_strm_ptr.dwLength);
			
            System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwToken), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_strm_ptr.dwToken));
			tmp_buf_ptr+=Sizeof.sizeof(m_a_strm_ptr.dwToken);
			
            System.arraycopy(Converter.Int2ByteLH(m_a_strm_ptr.dwSendNo), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_strm_ptr.dwSendNo));
			tmp_buf_ptr+=Sizeof.sizeof(m_a_strm_ptr.dwSendNo);
			
            System.arraycopy(m_a_strm_ptr.tp, 0, m_tmp_buf, tmp_buf_ptr, m_a_strm_ptr.tp.length);
			tmp_buf_ptr+=m_a_strm_ptr.tp.length;

            // The PES length is the stream length minus 6: 1088 - 6 = 1082 (0x043A), stored with
            // its bytes swapped as 0x3A04.
            short strm_len	= ((short) (m_a_strm_ptr.dwLength - 6));
            for (i=0; i < pkt_number; i++)
            {
               
                {
                	// build the PES header and ADPCM payload in the temp buffer
                    m_a_pes_header.strm_len       = ((short) (strm_len << 8 | strm_len >> 8));
                    // The 0x31 and 0x11 constants are the PES marker prefixes for PTS (0011) and
                    // DTS (0001) with the marker bit set, ORed with high timestamp bits.
                    m_a_pes_header.pts_32_30      = ((byte) ((byte)(audio_pts >> 28 & 0x0000000e) | (byte)0x31));
                    m_a_pes_header.dts_32_30      = ((byte) ((byte)(audio_pts >> 28 & 0x0000000e) | (byte)0x11));
                    
                    // The middle timestamp part gets its low marker bit forced to 1, and the first
                    // two bytes of its little-endian form are swapped before being read back as a
                    // short; PTS and DTS share the value.
                    int tmp	= ((int) (audio_pts >> 13 & 0x0000fffe) | 1);
					byte byte_tmp[] = Converter.Int2ByteLH(tmp);
					byteSwap(byte_tmp, 2);
                    m_a_pes_header.pts_29_15 = m_a_pes_header.dts_29_15 = Converter.byteArray2Short(byte_tmp,0);
					
					byte_tmp = Converter.Int2ByteLH((int) (audio_pts  << 2 & 0x0000fffe) | 1);
					byteSwap(byte_tmp, 2);
					m_a_pes_header.pts_14_0       = m_a_pes_header.dts_14_0 = Converter.byteArray2Short(byte_tmp,0);
					
                    // audio_pts is a local that starts at 0 on every call, so this step only
                    // changes packets built later in the same call.
                    audio_pts += 11584;

   					// From here the PES header is appended field by field; multi-byte PES fields
   					// use Short2ByteHL, while the stream header above used the LH converters.
   					System.arraycopy(m_a_pes_header.prefix, 0, m_tmp_buf, tmp_buf_ptr, m_a_pes_header.prefix.length);
   					tmp_buf_ptr +=m_a_pes_header.prefix.length;
   					
   					m_tmp_buf[tmp_buf_ptr] = 	m_a_pes_header.strm_id; 
   					tmp_buf_ptr +=1;
   					
   					System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.strm_len), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_pes_header.strm_len));
   					tmp_buf_ptr +=Sizeof.sizeof(m_a_pes_header.strm_len);
   					
   					System.arraycopy(m_a_pes_header.reserved1, 0, m_tmp_buf, tmp_buf_ptr, m_a_pes_header.reserved1.length);
   					tmp_buf_ptr +=m_a_pes_header.reserved1.length;
   					
   					m_tmp_buf[tmp_buf_ptr] = m_a_pes_header.pts_32_30;
   					tmp_buf_ptr +=1;
   					
   					System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_29_15), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_pes_header.pts_29_15));
   					tmp_buf_ptr +=Sizeof.sizeof(m_a_pes_header.pts_29_15);
   					
   					System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.pts_14_0), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_pes_header.pts_14_0));
   					tmp_buf_ptr +=Sizeof.sizeof(m_a_pes_header.pts_14_0);
   					
   					m_tmp_buf[tmp_buf_ptr] = m_a_pes_header.dts_32_30;
   					tmp_buf_ptr +=1;
   					
   					System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_29_15), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_pes_header.dts_29_15));
   					tmp_buf_ptr +=Sizeof.sizeof(m_a_pes_header.dts_29_15);
   					
   					System.arraycopy(Converter.Short2ByteHL(m_a_pes_header.dts_14_0), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(m_a_pes_header.dts_14_0));
   					tmp_buf_ptr +=Sizeof.sizeof(m_a_pes_header.dts_14_0);
   					
   					System.arraycopy(m_a_pes_header.reserved2, 0, m_tmp_buf, tmp_buf_ptr, m_a_pes_header.reserved2.length);
   					tmp_buf_ptr +=m_a_pes_header.reserved2.length;
   					
   					m_tmp_buf[tmp_buf_ptr] = m_a_pes_header.format_tag;
   					tmp_buf_ptr +=1;
   					
   					m_tmp_buf[tmp_buf_ptr] = m_a_pes_header.channels;
   					tmp_buf_ptr +=1;
   					
   					System.arraycopy(m_a_pes_header.reserved3, 0, m_tmp_buf, tmp_buf_ptr, m_a_pes_header.reserved3.length);
   					tmp_buf_ptr +=m_a_pes_header.reserved3.length;
   					
   					System.arraycopy(m_adpcm_header.reserved, 0, m_tmp_buf, tmp_buf_ptr, m_adpcm_header.reserved.length);
   					// The cursor advances a fixed 28 bytes whatever the reserved array's length,
   					// so that block always occupies 28 bytes of the packet.
   					tmp_buf_ptr +=28;
   					
   					// ADPCM block header: the predictor and step index saved before encoding,
   					// little-endian, followed by the 1024 encoded bytes.
   					System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_valpre[0]), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]));
   					tmp_buf_ptr +=Sizeof.sizeof(adpcm_state.EncodePrevPkt_valpre[0]);
   					
   					System.arraycopy(Converter.Short2ByteLH(adpcm_state.EncodePrevPkt_index[0]), 0, m_tmp_buf, tmp_buf_ptr, Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]));
   					tmp_buf_ptr +=Sizeof.sizeof(adpcm_state.EncodePrevPkt_index[0]);
   					
   					System.arraycopy(m_adpcm_data, 0, m_tmp_buf, tmp_buf_ptr, 1024);
   					tmp_buf_ptr +=1024;
                }

               	// Every node is checked, so several devices can receive the same packet; each
               	// needs remote audio allowed both on the node, as SetAudioInput sets it, and on
               	// its GraphCtrl.
               	graph_ptr = m_graph_head;
               	while (graph_ptr != null)
               	{
                   	if ((graph_ptr.can_play_remote_audio) &&
                   		(graph_ptr.gc_ptr != null) &&
                   		(graph_ptr.gc_ptr.can_play_remote_audio) &&
                   		(graph_ptr.connect_state != 0) )
	                {
                   		graph_ptr.gc_ptr.SendData(m_tmp_buf, m_tmp_buf.length);
	                }
   					graph_ptr = graph_ptr.next;
               	}
            }
        }else{
        	System.out.println("== (pkt_number = 0) ==");
        }
        return Config_H.NOERROR;
	}

	/**
	 * true only when the first non-idle node with this name has its data connection up and its
	 * GraphCtrl allows remote audio.
	 */
	public static boolean getAudioInCanPlayFlag(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(dev_name) &&
       				graph_ptr.connect_state != 0 &&
       				graph_ptr.gc_ptr.Is_Connect_Data())
       		{
       			return graph_ptr.gc_ptr.can_play_remote_audio;
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return false;
	}
	
	// swap each pair of bytes in the first len bytes
	public static void byteSwap(byte[] data, int len) {
		// len must be even and within the array: {1,2,3,4} with len 4 becomes {2,1,4,3}, and len 2
		// swaps only the first pair.
		for(int i=0; i<len; i+=2) {
			byte tmp = data[i];
			data[i] = data[i+1];
			data[i+1] = tmp;
		}
	}
	
	/**
	 * -1 when the first node with this name is not CONN_ON or none exists.
	 */
	public static byte GetAlarmNotifyStatus(String dev_name)
	{
		Graph_Node_Tag graph_ptr = m_graph_head;
		byte alarm_notify_status = -1;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
   			{
   				alarm_notify_status = graph_ptr.gc_ptr.GetAlarmNotifyStatus();
   			}
       		break;
       	}
		return alarm_notify_status;
	}
		
	public static long SendGetAlarmNotifyStatusMsg(String dev_name,Reg_AlarmNotify_Param reg_param)
	{
		Graph_Node_Tag graph_ptr = m_graph_head;
		long hr = -1;
       	while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
   			{
   				hr = graph_ptr.gc_ptr.SendGetAlarmNotifyStatusMsg(reg_param);
   			}
       		break;
       	}
		return hr;
	}
		
	/**
	 * Needs only a GraphCtrl on the first name match; false otherwise.
	 */
	public static boolean Is_AlarmNotifyGetAck(String dev_name)
	{
		Graph_Node_Tag graph_ptr = m_graph_head;
		boolean alarm_ack_back = false;
		while (graph_ptr != null)
		{
			if (graph_ptr.device_name.equals(dev_name))
			{
				if (graph_ptr.gc_ptr != null)
					alarm_ack_back = graph_ptr.gc_ptr.Is_Alarm_Ack_back();
				break;
			}
			graph_ptr = graph_ptr.next;
		}
		return alarm_ack_back;
	}
		
	/**
	 * Registers or unregisters alarm notifications on a CONN_ON device; false when it is not fully
	 * connected or unknown.
	 */
	public static boolean RegisterAlarmNotify(boolean enable,String dev_name, Reg_AlarmNotify_Param param)
	{
		Graph_Node_Tag graph_ptr = m_graph_head;
		while (graph_ptr != null)
       	{
       		if (!graph_ptr.device_name.equals(dev_name))
       		{
       			graph_ptr = graph_ptr.next;
       			continue;
       		}
   			if (graph_ptr.connect_state == CONN_ON)
   			{
   				return graph_ptr.gc_ptr.RegisterAlarmNotify(enable,param);
   			}
       		break;
       	}
		return false;
	}
    
	public static String GetNowConnectDevice() {
		return m_now_connect_device;
	}
	
	/**
	 * Returns a formatter in the device's zone, or null when the device is unknown or idle, so
	 * callers must check for null.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String dev_name) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// Read once: the device can disconnect on another thread between two reads.
    	TimeZone tz = MapCtrl.getDVRTimeZone(dev_name);
    	if (tz == null) {
    		sdf = null;
    	} else {
    		sdf.setTimeZone(tz);
    	}
    	return sdf;
    }
	public static SimpleDateFormat getSimpleDateFormat(TimeZone tz) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	sdf.setTimeZone(tz);
    	return sdf;
    }
	
	/**
	 * A null or invalid pattern falls back to yyyy-MM-dd HH:mm:ss, since SimpleDateFormat throws
	 * IllegalArgumentException for a bad pattern; null is still returned when the device has no
	 * time zone.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String dev_name, String format) {
		SimpleDateFormat sdf;
    	try {
    		if (format != null) {
				sdf = new SimpleDateFormat(format);
    		} else {
    			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		}
    	} catch (Exception e) {
    		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	}
    	TimeZone tz = MapCtrl.getDVRTimeZone(dev_name);
    	if (tz == null) {
    		sdf = null;
    	} else {
    		sdf.setTimeZone(tz);
    	}
    	return sdf;
    }
	
	/**
	 * Same pattern handling, but the phone's default time zone is used.
	 */
	public static SimpleDateFormat getSimpleDateFormatByPhoneTimeZone(String dev_name, String format) {
		SimpleDateFormat sdf;
    	try {
    		if (format != null) {
				sdf = new SimpleDateFormat(format);
    		} else {
    			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		}
    	} catch (Exception e) {
    		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	}
    	sdf.setTimeZone(TimeZone.getDefault());
    	return sdf;
    }

	/**
	 * The sub type sits in bits 12-15 of a log's reserved value and Sub_Data in bits 0-11: 0x2013
	 * gives sub type 2 and data 0x013 = 19.
	 */
	public static long Sub_Type(long data) {
		return (data >> 12) & 0xF;
	}
	public static long Sub_Data(long data) {
		return data & 0xFFF;
	}
    
    /**
     * Only the first CONN_ON node with this name is updated.
     */
    public static void setPlaybackFlags(String dev_name, int flagId, boolean flag) {
    	Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.connect_state == CONN_ON &&
       				graph_ptr.device_name.equals(dev_name)) {
       			graph_ptr.gc_ptr.setPlaybackFlags(flagId, flag);
       			return;
       		}
       		graph_ptr = graph_ptr.next;
       	}
    }

	/**
	 * Scales the GraphCtrl's go-back time by 5/1000 with long arithmetic, so 2000 gives 10.
	 * Returns 5 when the device is unknown or not CONN_ON.
	 */
	public static int getGoBackPlaybackTime(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.connect_state == CONN_ON &&
       				graph_ptr.device_name.equals(dev_name)) {
       			return (int)(graph_ptr.gc_ptr.getPB_GoBack_Time() *5L/1000L );
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return 5;
	}
	
	public static boolean IsSupportPB_GoBack(String dev_name) {
	    Graph_Node_Tag graph_ptr = m_graph_head;
     	while (graph_ptr != null) {
     		if (graph_ptr.connect_state == CONN_ON &&
     				graph_ptr.device_name.equals(dev_name)) {
     			// Bit 0x20 of dwAddFields in the device's system info marks go-back support.
     			if ((graph_ptr.gc_ptr.sys_info.dwAddFields & 0x20) > 0) {
     				return true;
     			} else {
     				return false;
     			}
     		}
     		graph_ptr = graph_ptr.next;
     	}
		return false;
	}
    
	/**
	 * false unless the device is CONN_ON.
	 */
	public static boolean isDVR_HI353X_S7xx(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
     	while (graph_ptr != null) {
     		if (graph_ptr.connect_state == CONN_ON &&
     				graph_ptr.device_name.equals(dev_name)) {
     			return graph_ptr.gc_ptr.isHI353X_S7xx();
     		}
     		graph_ptr = graph_ptr.next;
     	}
		return false;
	}
	
	
	/**
	 * Finds the connected dev_type 1 node whose child list has this name (a non-negative index),
	 * walking the whole graph list; null if none.
	 */
	private static Graph_Node_Tag findParentGraphNode(String childDeviceName)
	{
		Graph_Node_Tag parent_node_ptr = m_graph_head;
        while(parent_node_ptr != null)
        {
	     	if ((parent_node_ptr.dev_type == 1) &&
	      			(parent_node_ptr.connect_state == CONN_ON))
	     	{
	      		int child_index = parent_node_ptr.gc_ptr.GetChildIndexByName(childDeviceName);
	      		if (child_index >= 0) {
	      		    return parent_node_ptr;
	      		}
	     	}
       		parent_node_ptr = parent_node_ptr.next;
       	}
		return null;
	}
	
	/**
	 * Returns the GraphCtrl's own child list object, not a copy, so later changes made by the
	 * GraphCtrl show through; null when no dev_type 1 node has this name.
	 */
	public static ArrayList<VtServerDevTag> getServerChildList(String deviceName) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.device_name.equals(deviceName) &&
       			graph_ptr.dev_type == 1) {
       			return graph_ptr.gc_ptr.m_server_child_list;
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return null;
	}
	
	/**
	 * Only a dev_type 1 node with a GraphCtrl takes the handler; other nodes with this name are
	 * skipped.
	 */
	public static void setServerDeviceChangeNotifyHandler(String dev_name, Handler serverDeviceChangeNotify_Handler) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null)
       	{
       		if (graph_ptr.gc_ptr != null &&
       				graph_ptr.device_name.equals(dev_name) &&
       				graph_ptr.dev_type == 1) {
       			graph_ptr.gc_ptr.setServerDeviceChangeNotifyHandler(serverDeviceChangeNotify_Handler);
       			break; 
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	/**
	 * Turns audio broadcast on or off for every non-idle node; unlike SetAudioInput it neither
	 * changes the nodes' can_play_remote_audio nor starts or stops recording.
	 */
	public static void setAudioBroadcast(boolean isOn) {
		
		Graph_Node_Tag graph_node_ptr = m_graph_head;
		
		while (graph_node_ptr != null) {
			
			if (graph_node_ptr.connect_state != 0) {
				m_is_capturing_audio = isOn;
				graph_node_ptr.gc_ptr.AudioBroadcast(isOn);
			}
			graph_node_ptr = graph_node_ptr.next;
		}
	}
	/**
	 * Defaults to true when the device is unknown or idle, so such names are treated as UTF-8.
	 */
	public static boolean isdvrCharsetEqualUTF8(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while(graph_node_ptr != null)
		{
			if (graph_node_ptr.device_name.equals(dev_name) &&
					graph_node_ptr.connect_state != 0)
				return (graph_node_ptr.gc_ptr.isDVRCharsetEqualUTF8());
			graph_node_ptr = graph_node_ptr.next;
		}
		return true;
	}
	/**
	 * Returns an empty charset name when the device is unknown or idle.
	 */
	public static String getDVRCharset(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while(graph_node_ptr != null)
		{
			if (graph_node_ptr.device_name.equals(dev_name) &&
					graph_node_ptr.connect_state != 0)
				return graph_node_ptr.gc_ptr.getDVRCharset();
			graph_node_ptr = graph_node_ptr.next;
		}
		return "";
	}
	
	/**
	 * Applied to every non-idle node with a GraphCtrl.
	 */
	public static void setChannelWidthHeight(int CHWidht, int CHHeight) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while(graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.connect_state != 0) {
				graph_node_ptr.gc_ptr.setChannelWidthHeight(CHWidht, CHHeight);
			}
	       	graph_node_ptr = graph_node_ptr.next;
		}
	}
	
	/**
	 * false unless a non-idle node with this name has a GraphCtrl.
	 */
	public static boolean isDynamicStreamResolution(String dev_name) {
		Graph_Node_Tag graph_node_ptr = m_graph_head;

		while(graph_node_ptr != null) {
			if (graph_node_ptr.gc_ptr != null && graph_node_ptr.device_name.equals(dev_name)
					&& graph_node_ptr.connect_state != 0) {
				return graph_node_ptr.gc_ptr.isDynamicStreamResolution();
			}
	       	graph_node_ptr = graph_node_ptr.next;
		}
		return false;
	}
	
	/**
	 * The GraphCtrl's login acknowledgement for the first non-idle match; false otherwise.
	 */
	public static boolean IsDeviceLoginAck(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.connect_state != 0) {
       			return graph_ptr.gc_ptr.bAck_Login;
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return false;
	}
	
	/**
	 * Falls back to NTSC when the device is unknown or idle.
	 */
	public static Message_H.VideoFormat getDeviceVideoStream(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.connect_state != 0) {
       			return graph_ptr.gc_ptr.m_VideoSystem;
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return Message_H.VideoFormat.NTSC;
	}
	
	/**
	 * false unless a non-idle node with a GraphCtrl matches.
	 */
	public static boolean IsDeviceSupportRtsp(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name)&&  graph_ptr.gc_ptr != null && graph_ptr.connect_state != 0) { 
       			return graph_ptr.gc_ptr.GetIsSupportRTSP();
       		}
       		graph_ptr = graph_ptr.next;
       	}
       	return false;
	}
	
	/**
	 * Every non-idle node with this name is updated, not just the first.
	 */
	public static void SetRtspPlaybackFlag(String dev_name, boolean isPlayback) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && graph_ptr.connect_state != 0) { 
       			graph_ptr.gc_ptr.SetRTSPPlaybackFlag(isPlayback);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	/**
	 * Applied to every non-idle node with a GraphCtrl; setGoogleMapFlag below follows the same
	 * rule.
	 */
	public static void setChannelIsRecordForZoomMode(int isRecord) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.gc_ptr != null && graph_ptr.connect_state != 0) {
       			graph_ptr.gc_ptr.setChannelIsRecordForZoomMode(isRecord);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	public static void setGoogleMapFlag(boolean googleMapFlag) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.connect_state != 0 && graph_ptr.gc_ptr != null) {
       			graph_ptr.gc_ptr.setGoogleMapFlags(googleMapFlag);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	/**
	 * Visits every non-idle node with this name and a GraphCtrl, not just the first;
	 * SetAlarmInSwitch, GetAlarmExSwitchState and GetAlarmData follow the same rule.
	 */
	public static void GetAlarmInSwitchState(String dev_name, Alarm_switch_state alarm_switch_state) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && 
       				graph_ptr.connect_state != 0 &&
       				graph_ptr.gc_ptr != null) {
       			graph_ptr.gc_ptr.getAlarmInSwitchState(alarm_switch_state);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	public static void SetAlarmInSwitch(String dev_name, int index, boolean bOn) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && 
       				graph_ptr.connect_state != 0 &&
       				graph_ptr.gc_ptr != null) {
       			graph_ptr.gc_ptr.setAlarmInSwitch(index, bOn);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	public static void GetAlarmExSwitchState(String dev_name, Alarm_switch_state alarm_switch_state) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && 
       				graph_ptr.connect_state != 0 &&
       				graph_ptr.gc_ptr != null) {
       			graph_ptr.gc_ptr.getAlarmExSwitchState(alarm_switch_state);
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
	
	public static void GetAlarmData(String dev_name) {
		Graph_Node_Tag graph_ptr = m_graph_head;
       	while (graph_ptr != null) {
       		if (graph_ptr.device_name.equals(dev_name) && 
       				graph_ptr.connect_state != 0 &&
       				graph_ptr.gc_ptr != null) {
       			graph_ptr.gc_ptr.getAlarmData();
       		}
       		graph_ptr = graph_ptr.next;
       	}
	}
}
