package bellevio.com.atecsubsystem;

import android.util.Log;

/**
 * Both setters build the same command 60 request with the same field order, and keep last_* copies
 * of the values last sent. Those copies decide whether a new request is needed, so they change
 * only after SendMsg returns 1.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
	Message_Small_Tag m_ctrlMsg;
	boolean m_is_playback;
	int m_live_chs;
	int m_live_auds;
	int m_live_chs32;
	int m_live_auds32;
	int m_live_data_filter;
	int last_live_data_filter;
	int m_live_data_filter32;
	int last_live_data_filter32;
	VtLiveChsParamTag3 m_VtLiveChsParam; 
	boolean is_connecting;
	boolean m_open_google_map;
	int m_zoomMode;
	int m_channelWidth, m_channelHeight;
	int last_live_auds;
	int last_live_chs;
	int last_live_auds32;
	int last_live_chs32;
	EventStatusTag2 event_status; 
	boolean m_is_status_after_sendpbcmd;
	int m_last_channelWidth;
	int m_last_channelHeight;

	public long SetLiveChs(int liveChs, int dataFilter, int liveChs32, int dataFilter32)
	{
		m_ctrlMsg.clear();
		// With the map open, all four values become -1. dataFilter takes liveChs32, which is
		// already -1 by then.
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

		// The requested values are stored before this check. When not connected the call returns
		// -1 and sends nothing.
		if(is_connecting == false)
			return -1;
		// A channel change always resends the audio selection last confirmed by the device, never
		// a pending one.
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
		
		index = 0x01;
		// The value 2^32 maps a negative int to its unsigned bit pattern so the masks below see
		// bit 31. For example, -1 becomes 4294967295 (all 32 bits set), and Integer.MIN_VALUE
		// becomes 2147483648 (only bit 31). Zero also takes this branch and gives 2^32, whose low
		// 32 bits are all clear, so no channel is selected.
		index<<=32; // use long avoid use negative value
		if(liveChs >0)
			liveChsLong = liveChs;
		else
			liveChsLong = index + liveChs; 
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
		// Only the last value assigned to ext_length, 444, reaches the buffer. The earlier 0 and
		// 144 are overwritten before serialization.
		m_VtLiveChsParam.ext_length = 144;

		for(i = 0; i < 16; i++)
		{
			m_VtLiveChsParam.is_record_hi[i] = false;
			// The long mask is needed here because i+16 reaches 31. Each selected channel in bits
			// 16..31 gets the current width and height, and unselected channels get 0.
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
		m_VtLiveChsParam.ext_length = 444;
		if(liveChs32 >0)
			liveChsLong32 = liveChs32;
		else
			liveChsLong32 = index + liveChs32; 
		Log.e("SetLiveChs", "chs_long32=" + liveChsLong32); 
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
	// Bytes are written strictly in field order, and pBuffer only moves forward. Any reordering or
	// size change must stay consistent with the fixed param_len of 672 and with SetLiveAudio,
	// which writes the same layout.
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveChs);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
	System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
	pBuffer += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
	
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
	// The 17 reserved ints are written as they are so the payload keeps its full length.
	for(i = 0; i < 17; i++)
	{
		System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, pBuffer,Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
		pBuffer += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
	} 
			m_ctrlMsg.cmd = 60;
			// param_len is fixed and is not taken from pBuffer.
			m_ctrlMsg.param_len = 672;
			m_ctrlMsg.bAck = false;
			
		 	// On failure the last_* values stay as they were, so the same request is not treated
		 	// as a duplicate next time and will be sent again. On success both pending data
		 	// filters are reset to 0.
		 	if(SendMsg(m_ctrlMsg) == 1)
		 	{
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
		// Video channels and data filters come from the last confirmed SetLiveChs, not from a
		// request that has not been sent.
		m_live_chs = last_live_chs;
		m_live_auds = auds;
		m_live_chs32 = last_live_chs32;
		m_live_auds32 = auds32;

		if(is_connecting == false)
			return 1;

		// A request is sent only when either audio value differs from the last confirmed one.
		// Otherwise the call returns 1 and sends nothing.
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
			for(i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record[i] = false;
				// This operates on the int directly, so 1<<i for i up to 31 reaches the sign bit
				// and no unsigned conversion is needed.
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
			// No zoom-mode override is applied here, so the record flags written are always false.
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
		 	// Player playback is stopped only after the device accepts a request that selects no
		 	// audio in either group.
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
		// Outside playback this returns false whatever the stored flag holds.
		if(!m_is_playback) return false;
		return m_is_status_after_sendpbcmd;
	}
	
    public int PB_State() { return event_status.pb_state; }
}
