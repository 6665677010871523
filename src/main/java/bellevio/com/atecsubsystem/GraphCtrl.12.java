package bellevio.com.atecsubsystem;

import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H {
    int m_vediostream_Type;
    int m_dev_type;
    byte m_state;
    NetStream netStream;
    
    //相關物件
    _SystemInfo2_ sys_info;
    
    
    Message_Tag m_ctrlMessage; 
    Message_Small_Tag m_ctrlMsg;
    boolean bRegister_Ok;
    boolean bGet_Ok;
    boolean bSet_Ok;
    GpsData_Tag m_lastGps_live;
    GpsData_Tag m_lastGps_pb;
    String m_device_name;
     
    
    //傳入參數相關
    boolean bAck_Login;
    NetStream m_parent_netStream;
    
    VtAudioBroadcastTag m_VtAudioBroadcast;
    EventStatusTag2 event_status;
    short alarm_o;
    
    AlarmIns16_Tag m_alarmIns;
    AlarmIns16_Tag m_alarmInsOv16;
    AlarmIns32_Tag m_alarmInsOv32;
    AlarmIns16_Tag m_alarmInsEx;
    AlarmSrcs_Tag  m_alarmInSrcs;

    boolean isSupportMoreAlarm;
    
    boolean bAlarmIns;
    boolean bAlarmInsOv16;
    boolean bAlarmInsOv32;
    boolean bAlarmEx;
    boolean bAlarmInSrcs;
    
    boolean bAck_Reboot;
    boolean bAck_AudioBroadCast;
    boolean bAck_GetAlarmOState;
    boolean is_connecting;
    boolean can_play_remote_audio;
    
    //通知。
    boolean bAck_AlarmNotify;
    
    byte m_Register_status;
    
    int m_current_magic_no;
	
    public void setVedioStream( int vediostream_Type){
        m_vediostream_Type=vediostream_Type;
    }
	
    public long SendPtzKey(VtSendPtzKeyTag ptzKey) {
        is_connecting = true;
        m_ctrlMsg.clear();
        System.out.println("SendPtzKey ...");
        if(is_connecting && ptzKey != null) {
            // send PTZ key command
            m_ctrlMsg.cmd = 13;
            // No acknowledgement is requested, so 1L means only that the message was sent.
            m_ctrlMsg.bAck = false;
            int ptr =0;
            
            // Parameter layout: keyState as one byte, then keyCode and ch as little-endian shorts,
            // then param as a little-endian int. The order must match the receiver.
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
    	// wAI is the low half and wAIHi the high half of the lower 32 bits, and dwAIHi2 supplies
    	// the upper 32. For example, wAI=0x0001 and wAIHi=0x0002 give a low word of 0x00020001.
    	int aistate_lo=event_status.wAI | (event_status.wAIHi<<16);
    	ao.alarmIn_State=Converter.IntLoHi2Long(event_status.dwAIHi2, aistate_lo);
    	
    	Log.i("GraphCtrl", "GetAlarmIn alarmIn_State=0x"+ Long.toHexString(ao.alarmIn_State));
    	
        return 1L;
    }

    public long GetAlarmOut(Alarm_state ao ) {
        // Cleared first, so every failure path leaves the state at 0.
        ao.alarmOut_State = 0;
        m_ctrlMsg.clear();
        if(is_connecting) {            
            // query alarm output state
            m_ctrlMsg.cmd = 44;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;

            // Reset before the send, so an acknowledgement from an earlier request is not taken
            // for this one.
            bAck_GetAlarmOState = false;
            long dwStatus = SendMsg(m_ctrlMsg);
            // alarm_o is copied only when the send, the wait and bGet_Ok all succeed.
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
        // Sends the full long, little-endian. No acknowledgement is awaited.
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
        // Always returns 0.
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

    /**
     * Builds a 64-bit mask in which bit i is set when alarm input i is installed. Bits 0-15 come
     * from m_alarmIns, 16-31 from m_alarmInsOv16 at index i-16, and 32-63 from m_alarmInsOv32 at
     * index i-32. For example, pin 3 of the 16~32 bank sets bit 19 (0x80000). A bank whose read
     * flag is false contributes no bits.
     */
    public long getAlarmInSwitchState(Alarm_switch_state alarm_switch_state){
       	alarm_switch_state.alarmIn_switch_State=0L;
        long v=0;
        for(int i=0; i<64; i++){
        	v=0;
        	if(bAlarmIns && i<16){
        		// 1L keeps the shift 64-bit. An int shift would wrap for i of 32 and above.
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
        // Only two extension inputs exist. They map to bits 0 and 1.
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
        // Indices 0-15 select the first bank, 16-31 the second (offset 16), and 32 and above the
        // third (offset 32). The local copy is changed before it is written to the device.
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
            // Returns 1L for any non-negative index, whether or not the write succeeded.
            return 1L;
        }
    }

    public long getAlarmData() {
        // Type 1 devices skip every read and leave the bank flags as they were.
        if(m_dev_type==1)
            return 1L;        
      
        // All flags are cleared first, so a bank whose read fails on this call reads as absent
        // afterwards, even if an earlier call succeeded.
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
     
        // Always 1L. Callers must check the bank flags to know what was read.
        return 1L;
    }

    public long Reboot() {
        System.out.println("Reboot");
        System.out.println("Reboot ===   m_state :" + (int) m_state);

        return RebootThread();
    
    }
    
   public long RebootThread() {
      
	  int i=60; //1分鐘
        // Polls once a second for up to 60 tries until both the connection and the login are up.
        // Returns -1L on timeout. An interrupt is logged and the polling continues.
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
             // Success needs the send, the wait on flag 7 and bSet_Ok together.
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
        
        // Type 1 devices do not support audio broadcast.
        if(m_dev_type==1)
            return -1L;
        
        if(bOn) {
            // Set before the connection check, so it stays true even when the call returns -1L for
            // lack of a connection.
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
                // icmd 0 starts the broadcast and 1 stops it. Only the int icmd is written into
                // the parameters.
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
            // Unlike the start path, stopping does not require bSet_Ok.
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
        // The offset always advances by the full field width whatever the string length, so every
        // later field sits at a fixed offset. Unused bytes keep whatever clear() left.
        ptr+=33;
        
        int dvr_name_len=reg_alarm_param.dvr_name.getBytes().length;
        
        // The DVR name is cut to 17 bytes. getBytes() uses the platform default charset, so the
        // cut is in bytes, not characters.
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
        
        // m_Register_status changes only when both the send and the wait succeed. Registering sets
        // bit value 2, and unregistering keeps only bit value 1.
        if(SendMsg(m_ctrlMessage) == 1L && WaitFlag(9,10)==true){
            if(bRegister)
            	m_Register_status |=2;
            else
            	m_Register_status &=1;
        }

        // bRegister_Ok is reset to false before the send. It is returned even if the wait above
        // failed.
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
        // Preset to 255 before sending, so GetAlarmNotifyStatus reports 255 until the value is
        // overwritten.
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
        
        // This does not wait for a reply. 1L means only that the message was sent.
        ret_status=SendMsg(m_ctrlMessage);
        if(ret_status == 1L)
        	ret_status = 1L;
        else
        	ret_status= -1L;

        return ret_status;
    }
    
    public byte GetAlarmNotifyStatus() {
        
    	// Type 2 devices always report 255.
    	if(m_dev_type==2)
    		return (byte)255;
    	
        return m_Register_status;     
    }
      
    //子機經由父機的連線傳送資料
    @Override
    public int SendData(byte [] byData, int iLen){
    	// A type 2 device sends through its parent's connection, tagged with m_current_magic_no.
    	// It fails with -1 when no parent stream is set.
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
        // Chooses the last stored playback or live sample. A new GpsCoordinate is returned on each
        // call.
        if( bIsPlayback )
        	pGpsInfo = m_lastGps_pb;
        else
            pGpsInfo = m_lastGps_live;
        GpsCoordinate gc = new GpsCoordinate();
        GPS_Str2Deg(pGpsInfo.data, gc);
        return gc;
    }
}// end class GraphCtrl
