package bellevio.com.atecsubsystem;

//Graph Node
class Graph_Node_Tag {
	int nat_mapping;  ///< NAT->0, nonNAT->1 
	long ctrl_port;
	long data_port;
	int live_chs;
	int playback_chs;
	int live_chs32;
	int playback_chs32;
	int video_stream;

	boolean need_prompt_disconnect;
	boolean is_auto_connection;
	int dev_type; ///< IPC/NVR/DVR
	boolean is_rtsp;
	boolean can_receive_audio; //1:can 0:cannot
	boolean can_play_remote_audio; //1:can 0:cannot
	Parent_Node_Tag parent_head, parent_tail; 
	VtAckGetLogTag2 event_log_handle = new VtAckGetLogTag2(); //head pointer of event log handle   
	VtAckGetLogTag2 sys_log_handle = new VtAckGetLogTag2(); //head pointer of system log handle
	GraphCtrl gc_ptr;
	
	String device_name = "";
	String ip_addr = "";
	String username = "";
	String password = "";
	int connect_state;
	int disconnect_latency;
	/**
	 * These link nodes into a doubly linked list and are null at either end.
	 */
	Graph_Node_Tag prev = null;
	Graph_Node_Tag next = null;
	
	String qr_code = "";
	/**
	 * This starts at Integer.MIN_VALUE + 10.
	 */
	int p2p_result = -2147483638;
	/**
	 * The retry budget starts at 3.
	 */
	int p2p_retryCount = 3;
	long local_ctrl_port = 0;
	long local_data_port = 0;
}
