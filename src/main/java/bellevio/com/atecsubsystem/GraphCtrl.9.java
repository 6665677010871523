package bellevio.com.atecsubsystem;

import android.util.Log;

/**
 * Every command below clears and refills the one m_ctrlMsg and the shared ack and result flags, so
 * two commands must not run at the same time.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
    VtAckGetLogTag2                 ack_log_ptr;
    Message_Small_Tag               m_ctrlMsg;
    boolean                         is_connecting;
    boolean                         m_is_status_after_sendpbcmd;
    boolean                         m_is_playback;
    boolean                         bGet_Ok, bSet_Ok;
    boolean                         bAck_OpenPlayback, bAck_ClosePlayback, bAck_SetPlaybackCmd;
    boolean                         bAck_GetLog;
    VtSetPlaybackCmdTagEx           m_VtSetPlaybackCmdEx;
    _LOG_LIST_DATA_                 m_Log_List_Data;
    _Log_                           m_Log;
    Message_H.PB_ENUM               pb_enum_var;
    VtAckGetLogHeadTag              VtAckGetLogHead;
    VtGetLog2Tag                    VtGetLog2;

    _SystemInfo2_                   sys_info;

    my_tm                           my_tm_ClassSize;


    /**
     * Sends a playback command and blocks until the reply is seen or the wait gives up. Returns 1
     * on success and -1 on failure.
     */
    @Override
    public long SetPlaybackCmd( int cmd, short unit, short value )
    {
        Log.i( "GraphCtrl", "======== SetPlaybackCmd cmd=" + cmd + " unit=" + unit + " value=" + value );

        int idx = 0;
        m_VtSetPlaybackCmdEx.clear();
        m_VtSetPlaybackCmdEx.cmd = cmd & 0xffff;
        pb_enum_var = Message_H.PB_ENUM.PB_PLAY;
        // The media value is 3 only for PB_PLAY and 1 for every other command.
        m_VtSetPlaybackCmdEx.nMedia = ( m_VtSetPlaybackCmdEx.cmd == pb_enum_var.get_value() ) ? 3 : 1;
        m_ctrlMsg.clear();
        m_ctrlMsg.cmd = 57;
        m_ctrlMsg.bAck = true;
        m_VtSetPlaybackCmdEx.speed = -1;
        // the upper 16 bits of cmd carry the speed (1..6)
        int speed = ( cmd >> 16 ) & 0xffff;
        // A speed of 1..6 is sent as 0..5, and anything else leaves -1. For example, cmd
        // 0x00030002 gives command 2 at speed index 2.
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

        // Unit and value go out only when bit 0x20 of dwAddFields is set and the command is
        // PB_GO_BACK.
        if( ( ( sys_info.dwAddFields & 0x20 ) > 0 ) && ( m_VtSetPlaybackCmdEx.cmd == Message_H.PB_ENUM.PB_GO_BACK.get_value() ) )
        {
            System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);

            System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
        }
        else
        {
            // Otherwise their bytes are skipped but still counted, so the reserved block always
            // starts at the same offset.
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
            idx += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
        }

        // These reserved bytes are zeroed here rather than left to whatever clear() leaves in
        // param.
        for( int i = 0 ; i < 28 ; i++ ) {
            m_ctrlMsg.param[idx++] = (byte) 0;
        }

        // Cleared before sending so that only a reply to this message can set it again.
        bAck_SetPlaybackCmd = false;
        long ret = SendMsg( m_ctrlMsg );

        // Success needs all three: SendMsg returning 1, WaitFlag returning true and bSet_Ok.
        // Anything else returns -1.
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
     * Sends lld and then tm_play field by field. A null argument returns -1 without sending
     * anything.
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
            // The length covers one log entry plus one time block. The copies below must fill
            // exactly these bytes, in this order.
            m_ctrlMsg.param_len = Len_VtOpenPlaybackTs_num;

            System.arraycopy(Converter.Int2ByteLH(pOpParam.lld.time), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.time));
            idx += Sizeof.sizeof(pOpParam.lld.time);

            System.arraycopy(Converter.Int2ByteLH(pOpParam.lld.chs32_hi), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.chs32_hi));
            idx += Sizeof.sizeof(pOpParam.lld.chs32_hi);

            System.arraycopy(Converter.Short2ByteLH(pOpParam.lld.ch), 0, m_ctrlMsg.param, idx, Sizeof.sizeof(pOpParam.lld.ch));
            idx += Sizeof.sizeof(pOpParam.lld.ch);

            // Single-byte fields are stored directly and need no conversion.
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

            // The playback state is set as soon as the message is handed to SendMsg, even if the
            // send or the acknowledgement later fails.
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
     * Does nothing and returns -1 when not connected.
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

            // Playback state is dropped before sending, so a failed close still leaves this side
            // marked as not playing.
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
     * Requests log entries and copies readNumber of them into pLog2. Returns 1 only when the send,
     * the wait and bGet_Ok all succeed.
     */
    @Override
    public long GetLog(VtGetLog2Tag getlog , VtAckGetLogTag2 pLog2)
    {
        System.out.println("============== GraphCtrl GetLog(2) ================");

        long ret = -1;
        int idx = 0;

        m_ctrlMsg.clear();
        // The message is cleared even when the check fails, so a rejected call still discards the
        // previous message.
        if( is_connecting && pLog2 != null && getlog != null )
        {
            m_ctrlMsg.cmd = 53;
            m_ctrlMsg.bAck = true;
            // The length is taken from the VtGetLog2 field, not from the getlog argument.
            m_ctrlMsg.param_len = Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved)-4;

            System.out.printf("set bAck_GetLog = false\n");
            bAck_GetLog = false;

            // The two flags occupy bytes 0 and 1, and idx tracks the offset from there.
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
            // The reply is read through ack_log_ptr, which now refers to the caller's buffer.
            ack_log_ptr = pLog2;

            boolean ret2 = false;
            ret = SendMsg(m_ctrlMsg);

            if(ret == 1){
				// This form waits with 20 as the second argument, while the three-argument form
				// uses 10.
				ret2 = WaitFlag(1, 20);
				if(ret2 && bGet_Ok){

					pLog2.isEvent = ack_log_ptr.isEvent;
					pLog2.readNumber = ack_log_ptr.readNumber;
					// size is only printed. The copy below always uses logListData, whether
					// isEvent is set or not.
					int size = ack_log_ptr.isEvent ? Sizeof.sizeof(m_Log_List_Data)   :    Sizeof.sizeof(m_Log);
					System.out.printf("size =  %d\n" , size);
					// readNumber comes from the reply and must not exceed the length of either
					// logListData array, or indexing throws.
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
     * Builds the same request as the two-argument GetLog.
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


                    // As above, size is computed but not used for the copy.
                    int size = ack_log_ptr.isEvent ? Sizeof.sizeof( m_Log_List_Data ) : Sizeof.sizeof( m_Log );

                    // System.arraycopy on an object array copies element references, so both
                    // arrays then share the same entry objects.
                    System.arraycopy( ack_log_ptr.data.logListData, 0, pLog2.data.logListData, 0, ack_log_ptr.readNumber );

                    System.out.printf( "ack_log_ptr.readNumber %d"    ,   ack_log_ptr.readNumber );

					return 1;
                }
            }
        }
        return -1;
    }
}
