package bellevio.com.atecsubsystem;

import android.util.Log;
import java.util.concurrent.ArrayBlockingQueue;

class GraphCtrl extends Thread implements
		GraphCtrl_H {

	boolean isHI353X;

	boolean isS7xx;

	EventStatusTag2 event_status;

	GetStatusTag m_GetStatus;

	boolean is_event_checked;

	_LOG_LIST_DATA_ m_Log_List_Data;

	boolean m_is_playback;
	/**
	 * m_is_pb_normal_play : 正常播放回放
	 * m_clear_pb_time_queue : 清回放點列表
	 */
	boolean m_is_pb_normal_play;

	boolean m_clear_pb_time_queue;

	/**
	 * The get_value() numbers are the fid values accepted by setPlaybackFlags.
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
	 * An fid matching neither PB_FLAG_ID_ENUM value is ignored.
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
	 * 回放暫停時間。預設最少1秒。
	 */
	int pb_avg_time;

	ArrayBlockingQueue<PB_Time> m_pbTimeQueue; 

	boolean is_strm_pkt_head_valid = false;

	int ack_recv_data_count = 0;

	/**
	 * Seconds since the epoch, not milliseconds; it is set after each data ack.
	 */
	long last_pkt_time = 0l; 

	VtDataAckTag m_VtDataAck;

	Message_Small_Tag m_dataMsg;

	Message_Small_Tag m_ctrlMsg;

	boolean bSet_Ok;

	my_tm my_tm_ClassSize;

	int error_code;

	boolean bAck_OpenPlayback;

	class PB_Time{
		int sec, msec;
	}

	/**
	 * Averages the gaps between consecutive queued playback times, in ms. For example, 10.000 s,
	 * 10.500 s and 11.200 s give gaps of 500 and 700, so the average is 600. At least 3 entries (2
	 * gaps) are needed to recompute it; otherwise the old value is kept.
	 */
	public void calcPB_AvgTime(){
		Object[] tDat=m_pbTimeQueue.toArray();
		int queueLen=m_pbTimeQueue.size();
		if(queueLen >=3){
			pb_avg_time = 0;
			for(int i=1; i<queueLen; i++ ){
				// Converts sec and msec to a single millisecond value.
				int time2 = (((PB_Time)tDat[i]).sec * 1000) + ((PB_Time)tDat[i]).msec;
				int time1 = (((PB_Time)tDat[i-1]).sec * 1000) + ((PB_Time)tDat[i-1]).msec;
				pb_avg_time += (time2 - time1);
			}
			pb_avg_time = pb_avg_time/(queueLen-1);
			// A non-positive average falls back to 1000 ms, and anything under 200 ms is raised to
			// 200.
			if(pb_avg_time <= 0){
				pb_avg_time = 1000;
			}else if(pb_avg_time < 200){
				pb_avg_time = 200;
			}
		}else{
			// With too few samples, only an unset or non-positive value is replaced with the 1000
			// ms default.
			if(pb_avg_time <= 0){
				pb_avg_time = 1000;
			}
		}
	}

	/**
	 * Returns the step-back interval in ms, which is 1000 when pb_avg_time is not positive.
	 */
	public long getPB_GoBack_Time(){
		int tmp_pb_avg_time = pb_avg_time;
		if(pb_avg_time <= 0){
			tmp_pb_avg_time = 1000;
		}
		// HI353X and S7xx devices get 400 ms added to pb_avg_time.
		if(isHI353X || isS7xx){
			tmp_pb_avg_time = pb_avg_time + 400;
		}
		return tmp_pb_avg_time;
	}

	public boolean isHI353X_S7xx() {
		return isHI353X || isS7xx;
	}

	/**
	 * Caches the packet head into l_strm_pkt_head and resets the ack counter before acknowledging
	 * the packet.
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
	 * Builds a 16-byte parameter block: the send number as 4 little-endian bytes, then 12 bytes of
	 * tp. For example, 0x01020304 goes out as 04 03 02 01. Returns true only when SendMsg returns
	 * 1.
	 */
	boolean DataRecvAck(long dwSendNo, byte[] tp) {
		boolean ret = true;
		m_VtDataAck.dwSendNo = dwSendNo;

		// tp must hold at least 12 bytes, or arraycopy throws.
		System.arraycopy(tp, 0, m_VtDataAck.tp, 0, 12);

		// m_dataMsg is reused for every ack, so it is cleared before refilling.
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
	 * Parameter layout is the little-endian version, then sub_version, then reserved. sub_ver is
	 * truncated to its low byte.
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
		// The length is the size of the whole status structure, not the number of bytes written.
		msgPtr.param_len = (Sizeof.sizeof(m_GetStatus));

		return SendMsg(msgPtr);
	}

	public boolean getIsPollStatus(){
		return is_event_checked;
	}

	@Override
	public int getPtz_Cam() {
		// Returns 0 until a status event has been checked.
		if (is_event_checked) {
			return (int) event_status.ptzCam;
		} else {
			return 0;
		}
	}

	/**
	 * Returns -1 for null input, a failed send, an unmet wait or bSet_Ok being false, and returns
	 * 1 otherwise.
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
		// The extended layout is used only when bit 0x10 is set and bit 0x80 is clear. It appends
		// pb_period and 32 zero bytes.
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
			m_ctrlMsg.param[PosIndex] = (byte) (ptr.lld.event_type & (~0x10));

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

			// pb_period carries the same value as lld.time.
			ptr.pb_period = (open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(ptr.pb_period), 0,
					m_ctrlMsg.param, PosIndex, Sizeof.sizeof(ptr.pb_period));
			PosIndex += Sizeof.sizeof(ptr.pb_period);
			// 32 zero bytes of padding
			for (int i = 0; i < 32; i++) {
				m_ctrlMsg.param[PosIndex] = 0;
				PosIndex += 1;
			}
			// This length must match the bytes written above: the log entry, the tm block, 4 bytes
			// of period and 32 bytes of padding.
			Len_VtOpenPlayback_num=Sizeof.sizeof(m_Log_List_Data)+Sizeof.sizeof(my_tm_ClassSize)+4+32;
			m_ctrlMsg.param_len = (Len_VtOpenPlayback_num);
		} else {
			// The base layout has only the log entry and the tm block, with no period or padding.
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

		// Cleared before sending, so no earlier value is left when the reply is awaited.
		bAck_OpenPlayback = false;
		long ret_long = SendMsg(m_ctrlMsg);
		// Set whether or not the open succeeds.
		m_is_playback = true; // setup playback on voice flag
		// Success needs all three: the send returned 1, WaitFlag passed, and bSet_Ok is true.
		if (ret_long == 1 && WaitFlag(3, 10) && bSet_Ok) {
			Log.i("GraphCtrl", "OpenPlayback No Error");
			return 1;
		} else {
			return -1;
		}
	}

}
