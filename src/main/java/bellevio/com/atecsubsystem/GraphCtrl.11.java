package bellevio.com.atecsubsystem;

import android.util.Log;

/**
 * Sends share-memory configuration requests through SendMsg and blocks in WaitFlag for the reply.
 * Every public call returns 1 on success and -1 on any failure, including when there is no
 * connection.
 */
class GraphCtrl extends Thread implements GraphCtrl_H {
    Message_Small_Tag   m_ctrlMsg;
    boolean   is_connecting;
    int m_dev_type;

    /**
     * Reply payloads read by the get paths: share_mem_data for commands 4/5, add_share_mem_data
     * for the additional commands 16/17.
     */
    byte   share_mem_data[];
    byte   add_share_mem_data[];

    boolean bAck_ShareMemAccess = false;
    boolean bSet_Ok = false, bGet_Ok = false;
    boolean bAck_AddShareMemsAccess = false;
    boolean bSet_Additional_Cfg_Ok = false, bGet_Additional_Cfg_Ok = false;
    boolean bAck_UpdateShareMem = false;

    /**
     * Reads or writes the 16 alarm-input pins. An id below 19 uses the share-memory commands 4/5
     * with a 16384-byte limit. Any other id goes through the additional commands 16/17, limited to
     * 4096 bytes. Each pin takes 12 bytes: the installed flag, 9 title bytes, the normal-open
     * byte, and one byte packing bAIAct in bit 0 and bDelay in bits 1-7. So 16 pins take 192
     * bytes.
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
            // The size check runs before anything is sent, so an oversize request fails without
            // traffic.
            if (is_connecting == false || size > 16384 )
                return -1;
            msg.cmd = (short)d_cmd;
            msg.bAck=true;
            if (bSet) {
                shMem = new VtShareMemSetTag();
                shMem.alarmIn_data = alarm_ins;
                shMem.share_mem_id = d_id;

                // param_len comes from the caller's size, not from the bytes written below. So
                // size must equal the pin payload (192 for 16 pins) for the length to match the
                // data.
                msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;


                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));
                ptr_index += Sizeof.sizeof(shMem.share_mem_id);

                //alarm_in info ex: pin # value
                for(int i=0;i<16;i++) { //pin
                    // Written as 1 or 0. On read, any byte above 0 counts as installed, and
                    // because Java bytes are signed, 0x80-0xFF read back as not installed.
                    int tmp = shMem.alarmIn_data.pin[i].bInstalled?1:0;
                    msg.param[ptr_index] = (byte) (tmp);
                    ptr_index++;
                    for (int k = 0; k < 9; k++) {
                        // Only the low 8 bits of each char are sent.
                        msg.param[ptr_index] = (byte) shMem.alarmIn_data.pin[i].strTitle[k];
                        ptr_index++;
                    }
                    msg.param[ptr_index] = shMem.alarmIn_data.pin[i].bNormalOpen;
                    ptr_index++;

                    // bDelay keeps only its low 7 bits. Example: bDelay 5 and bAIAct 1 give (5 <<
                    // 1) | 1 = 0x0B. Reading back, 0x0B & 1 = 1 and 0x0B >> 1 = 5.
                    msg.param[ptr_index] = (byte) (((shMem.alarmIn_data.pin[i].bDelay << 1) & 0xfe) | (shMem.alarmIn_data.pin[i].bAIAct & 1)); //bit0 //bit 1
                    Log.d("AlarmIn", "1." +"installed="+
                            shMem.alarmIn_data.pin[i].bInstalled+" nAIAct=" +  (int)msg.param[ptr_index]);
                    ptr_index++;
                }
                // Cleared before sending, so an acknowledgement left from an earlier request is
                // not taken as the reply to this one.
                bAck_ShareMemAccess = false;
                ret = SendMsg(msg);
                // Both the send result and the wait must succeed; only then does bSet_Ok decide
                // the outcome.
                if(ret == 1 && WaitFlag(5, 10)) {
                    if (bSet_Ok)
                        return 1;
                }
                return -1;
            }
            else
            {
                msg.param_len = Sizeof.sizeof(d_id);
                // The get request replaces msg.param with just the Int2ByteLH bytes of d_id. Here
                // size is used only for the limit check.
                msg.param = Converter.Int2ByteLH((int) (d_id));
                bAck_ShareMemAccess = false;
                ret = SendMsg(msg);
                if (ret == 1 && WaitFlag(5, 10))
                {
                    if (bGet_Ok) {
                        for (int i = 0; i < 16; i++) {
                            // Decodes the same 12-byte pin layout that the set path writes,
                            // reading share_mem_data from offset 0.
                            alarm_ins.pin[i].bInstalled = (share_mem_data[ptr_index] > 0) ? true : false;
                            ptr_index++;
                            for (int k = 0; k < 9; k++) {
                                alarm_ins.pin[i].strTitle[k] = (char) share_mem_data[ptr_index];
                                ptr_index++;
                            }
                            alarm_ins.pin[i].bNormalOpen = share_mem_data[ptr_index];
                            ptr_index++;
                            alarm_ins.pin[i].bAIAct = (byte) (share_mem_data[ptr_index] & 0x1);
                            // This is a shift on a signed byte. For bytes below 0x80 it undoes the
                            // packing done on write.
                            alarm_ins.pin[i].bDelay = (byte) (share_mem_data[ptr_index] >> 1);
                            Log.e("AlarmIn", "1~16 " +i + "bInstalled=" + alarm_ins.pin[i].bInstalled+" bAIAct="+alarm_ins.pin[i].bAIAct+" delay="+alarm_ins.pin[i].bDelay);
                            ptr_index++;
                        }
                        return 1;
                    }
                }
                // Reached when the send, the wait or bGet_Ok fails; falls through to -1.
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

                // With four-byte header fields, as the fixed offsets 4 and 8 assume, a 16-pin
                // write with size 192 gives 4 + 192 + 4 + 4 = 204.
                msg.param_len = Sizeof.sizeof(addShMem.counts) + size + Sizeof.sizeof(addShMem.share_mem_id) + Sizeof.sizeof(addShMem.length);

                // The header order is counts, share_mem_id, length. counts is always 1 because
                // each call writes a single block.
                System.arraycopy(Converter.Int2ByteLH(addShMem.counts), 0, msg.param, 0, Sizeof.sizeof( addShMem.counts));
                ptr_index += Sizeof.sizeof( addShMem.counts);

                //share_mem_id
                System.arraycopy(Converter.Int2ByteLH(addShMem.share_mem_id), 0, msg.param, 4, Sizeof.sizeof(addShMem.share_mem_id));
                ptr_index += Sizeof.sizeof(addShMem.share_mem_id);

                System.arraycopy(Converter.Int2ByteLH(addShMem.length), 0, msg.param, 8, Sizeof.sizeof(addShMem.length));
                ptr_index += Sizeof.sizeof(addShMem.length);

                //alarm_in info ex: pin # value
                for(int i=0;i<16;i++) { //pin
                    // Pins follow the 12-byte header, in the same layout as the share-memory set
                    // path.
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

                // Cleared for the same reason as bAck_ShareMemAccess, before waiting with
                // WaitFlag(10, 10).
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                // A failed send or an expired wait returns -1 before bSet_Additional_Cfg_Ok is
                // checked.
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

                // The request carries counts (1) followed by d_id. addShMemGet.share_mem_id[0] is
                // not part of the message.
                msg.param_len = Sizeof.sizeof(addShMemGet.counts) + Sizeof.sizeof(d_id);
                System.arraycopy(Converter.Int2ByteLH(addShMemGet.counts), 0, msg.param, 0, Sizeof.sizeof(addShMemGet.counts));
                System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(addShMemGet.counts), Sizeof.sizeof(d_id));
                bAck_AddShareMemsAccess = false;
                ret = SendMsg(msg);
                if(ret == 1 && WaitFlag(10, 10))
                {
                    if(bGet_Additional_Cfg_Ok) {
                        VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
                        // The reply starts with three little-endian header fields; for example,
                        // bytes 01 00 00 00 give counts = 1. These values are not compared with
                        // d_id or size.
                        get_addmem_ptr.counts = (add_share_mem_data[0] | (add_share_mem_data[1] << 8) | (add_share_mem_data[2] << 16) | ((add_share_mem_data[3]) << 24));
                        get_addmem_ptr.mem.share_mem_id = (add_share_mem_data[4] | (add_share_mem_data[5] << 8) | (add_share_mem_data[6] << 16) | ((add_share_mem_data[7]) << 24));
                        get_addmem_ptr.mem.length = (add_share_mem_data[8] | (add_share_mem_data[9] << 8) | (add_share_mem_data[10] << 16) | ((add_share_mem_data[11]) << 24));
                        // Pin data starts right after the 12-byte header.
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
                                // Per-pin logging is limited to id 95.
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
     * 32-pin variant. It always uses the additional commands 16/17, whatever d_id is, with the
     * same 12-byte pin layout. The payload is 32 × 12 = 384 bytes, so a write with size 384 gets a
     * param_len of 396.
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
                // Cleared before sending, so the wait only ends on a reply to this request.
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
                            // Reads 32 pins from offset 12, so the reply must hold at least 12 +
                            // 384 = 396 bytes.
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
                                // Per-pin logging is limited to id 112.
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
     * Reads or writes the 64 alarm-source entries, only for ids above 19 and through the
     * additional commands. An id of 19 or below returns -1 without sending. Each entry takes 8
     * bytes: type, id, sub_id and 5 reserved bytes. That makes a 512-byte payload and a param_len
     * of 524 when size is 512.
     */
    public long ShareMemAccess(int d_id, AlarmSrcs_Tag alarm_srcs, int size, boolean bSet)
    {
        final int d_cmd;
        long      ret;
        int       ptr_index = 0;
        VtAddShareMemSetTag addShMem;
        VtGetAddShareMemsTag addShMemGet;

        Message_Tag msg = new Message_Tag();
        // Unlike the 16-pin overload, which sends id 19 as an additional id, this overload rejects
        // 19.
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
                    // Only the first 32 entries are logged.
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
                            // Reads 64 entries of 8 bytes from offset 12, so the reply must hold
                            // at least 524 bytes.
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
     * Sends command 18 (additional share mems) first, then command 6 (share mems). Device type 1
     * gets -1 and nothing is sent. Returns 1 only if both sends return 1, the wait on flag 11
     * succeeds and bSet_Ok is set.
     */
    public long UpdateShareMem()
    {
        long ret=-1;
        if(m_dev_type != 1) {
            Log.d("UpdateShareMem", "UpdateShareMem In");
            // Cleared before the connection check, so m_ctrlMsg holds no earlier command even when
            // -1 is returned.
            m_ctrlMsg.clear();
            if (is_connecting == false)
                return -1;
            m_ctrlMsg.cmd = 18; // update additional share mems
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = 0;
            bAck_UpdateShareMem = false;
            // Only the send result of command 18 is checked; command 6 goes out without waiting
            // for its reply. A failed send of 18 stops command 6 from being sent.
            if(SendMsg(m_ctrlMsg) == 1) {
                Log.d("UpdateShareMem", "bAck_UpdateShareMem VTC_UPDATE_ADDITIONAL_SHARE_MEMS OK" );
                // m_ctrlMsg is reused, so it is cleared again before command 6 is built.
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

}
