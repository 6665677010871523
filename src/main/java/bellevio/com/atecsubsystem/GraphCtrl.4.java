package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H{

	boolean bAck_AlarmNotify;

	String m_device_name;
	String 	m_cIp;
	String 	m_User;
	String 	m_QRCode;

	boolean data_port_connected = false;
	boolean ctrl_port_connected = false;

	boolean m_CtrlRecv_Exit = false;
	boolean m_DataRecv_Exit = false;
	boolean m_keep_running = false;

	int m_disconnection_latency ;
	boolean m_open_google_map ;

	int m_reconnect_time_count ;
	boolean m_need_reconnect ;

	boolean reConnectQRcode;
	boolean is_connecting ;
	boolean is_connect_in_progress ;

	byte m_state;
	int error_code;
	NetStream netStream;
	Handler m_notifyDVR_disconnectedHandler;
	Handler m_reconnectSuccessHandler;

	boolean m_is_rtsp;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback;
	int  m_pb_chs;
	int  m_pb_chs32;
	int m_pb_data_filter;
	int m_pb_data_filter32;
	int m_pb_auds;
	int m_pb_auds32;
	int last_live_chs;
	int last_live_auds;
	int last_live_chs32;
	int last_live_auds32;
	int m_dev_type;

	boolean ctrlLoopIsFinish;

	NetStream m_parent_netStream;

	VtChangePlayingChsTag m_VtChangePlayingChs ;

	Message_Small_Tag m_ctrlMsg;

	_DCOMMAND_ m_dcmd;

    Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;

    class Java_CtrlRecv_Thread_Create extends Thread
	{
		public void run()
		{
			CtrlRecv_Proc();
			Log.i("GraphCtrl", "===== Java_CtrlRecv_Thread run ==> over over over over ====="+m_device_name);
		}

	}

	public long SetPBChs(int chs, int data_filter, int chs32_hi, int data_filter32_hi){
		int msgIndex = 0;
		m_ctrlMsg.clear();
		// While the map view is open, every channel and filter mask is forced to -1 before
		// comparing and sending.
		if(m_open_google_map==true){
			chs = -1;
			data_filter = -1;
			chs32_hi = -1;
			data_filter32_hi = -1;
		}

		// Only a change in chs or chs32_hi sends command 20. A change in a data filter alone sends
		// nothing, though the new filter is still stored below.
		if(m_pb_chs == chs && m_pb_chs32 == chs32_hi){
			// Nothing is sent when the playing channels are unchanged.
		}
		else{
			m_VtChangePlayingChs.chs = chs;
			m_VtChangePlayingChs.dataFilter = (data_filter&~0);
			m_VtChangePlayingChs.chs32_hi = chs32_hi ;
			m_VtChangePlayingChs.dataFilter32_hi = (data_filter32_hi&~0) ;

			m_ctrlMsg.cmd = 20;
			m_ctrlMsg.param_len = 4*6;
			m_ctrlMsg.bAck = false;
			// Field order here is the order on the wire: chs, dataFilter, chs32_hi,
			// dataFilter32_hi.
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
	 * Returns -1 with nothing stored unless a connection is active. Audio masks of 0 and 0 also
	 * stop the audio player.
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

	public void setDisconnectionLatency(int disconnectionLatency)
	{
		// The latency never goes below 3, so 1 becomes 3 and 10 stays 10.
		m_disconnection_latency = disconnectionLatency < 3 ? 3 : disconnectionLatency;
	}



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
		// Both m_cIp and m_QRCode must be non-null here. Error 2 is set only when both are empty,
		// and then no thread or command is started.
		if(m_cIp.equals("") && m_QRCode.equals(""))
		{
			error_code = 2;
			return;
		}

		Create_CtrlRecv_Thread();
		if( !is_connect_in_progress)
		{
			Connect_Device_Lock.lock();
			is_connect_in_progress =true;
			Connect_Device_Lock.unlock();
			COMMAND_LOCK.lock();
			// The command depends on state: 16 when m_state is 0, none for RTSP live (not
			// playback) on a device that supports it, otherwise 20. In the RTSP case d_id stays 0
			// and the wait loop below ends at once.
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
	 * Unlike Connect_Device, this sends command 19, turns off automatic reconnect and does not
	 * reject an empty address.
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


	@Override
	public void Disconnect_Device(boolean bDestroyThread){

		Log.i("GraphCtrl", "Disconnect_Device Start>"+ bDestroyThread);
		m_need_reconnect=false;
		if(netStream != null)
			netStream.StopRetry();

		COMMAND_LOCK.lock();
		// 17 ends the control thread for good; 21 disconnects and leaves the thread running.
		// Stopping the stream's retry first keeps it from reconnecting meanwhile.
		m_dcmd.d_id = bDestroyThread?17:21;
		m_dcmd.ptr = 0;
		COMMAND_LOCK.unlock();

		Connect_Device_Lock.lock();
		// Setting this flag makes Is_Connect_Data return false from now on, whatever the port
		// state.
		m_DataRecv_Exit = true;
		Connect_Device_Lock.unlock();

		if(bDestroyThread){
			m_keep_running = false;

			is_connecting = false;
			is_connect_in_progress=false;
		}
		Log.i("GraphCtrl", "Disconnect_Device end");
	}

	public void Create_CtrlRecv_Thread()
	{
		Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish +" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);

		boolean alive = (CtrlRecv_Thread != null) && CtrlRecv_Thread.isAlive();

		// A new receive thread starts only when the old one has ended and its loop reported
		// finishing. State, the pending command and the exit flag are reset first, so the new loop
		// never sees a stale command.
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
	@Override
	public boolean Is_Connect_Ctrl() {
		// Type 2 devices report through the parent stream; all others need netStream to be
		// non-null.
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
	private boolean checkCustomCode(_SystemInfo2_ sysInfo2) {
		boolean return_value = false;
		int dvr_custom_group = -1;
		int mobile_custom_group = -1;

		dvr_custom_group = check_CustomCode(sysInfo2.custCode);
		mobile_custom_group = check_CustomCode(4);

		// -1 means the code is in no known group. Matching groups are accepted, as are the extra
		// pairs listed here.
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
	 * Lists are searched in a fixed order and the first group that holds the code wins. Returns -1
	 * when none does.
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
}
