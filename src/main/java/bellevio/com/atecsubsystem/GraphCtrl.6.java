package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * Controls one device connection over a control port and a data port; the bAck_ flags are read by
 * WaitFlag through indexes 0-11.
 */
class GraphCtrl extends Thread implements GraphCtrl_H {
    boolean dataLoopIsFinish;
    boolean is_connecting = false;
    int m_dev_type;
    NetStream netStream;
    _DCOMMAND_ m_dcmd;
    _SystemInfo2_ sys_info;
    String m_device_name;
    String m_QRCode;
    int m_CtrlPortNo;
    int m_DataPortNo;
    int m_LocalCtrlPortNo;
    int m_LocalDataPortNo;
    String m_cIp;
    boolean ctrl_port_connected;
    boolean data_port_connected;
    boolean m_CtrlRecv_Exit;
    boolean m_DataRecv_Exit;
    GraphCtrl.Java_DATAConnect_Thread_Create DATAConnect_Thread = null;
    Handler m_reconnectSuccessHandler;
    Handler m_notifyDVR_disconnectedHandler;
    Handler m_audioBroadcastEjectHandler;
    boolean bAck_GetSysInfo = false;
    boolean bAck_Reboot = false;
    boolean bAck_OpenPlayback = false;
    boolean bAck_ClosePlayback = false;
    boolean bAck_SetPlaybackCmd = false;
    boolean bAck_ShareMemAccess = false;
    boolean bAck_AddShareMemsAccess = false;
    boolean bAck_UpdateShareMem = false;
    boolean bAck_GetAlarmOState = false;
    boolean bAck_GetLog = false;
    boolean bAck_AudioBroadCast = false;
    boolean bAck_AlarmNotify = false;
    boolean isSupportMoreAlarm = false;
    boolean isS7xx = false;
    boolean isHI353X = false;
    boolean m_is_get_sys_info = false;

    public void setReconnectSuccess_handler(Handler reconnectSuccess_handler) {
        this.m_reconnectSuccessHandler = reconnectSuccess_handler;
    }

    public void setNotifyDisconnectDVR_handler(Handler notifyDVR_disconnectedHandler) {
        this.m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
    }

    public void setAudioBroadcastEject_handler(Handler audioBroadcastEject_handler) {
        this.m_audioBroadcastEjectHandler = audioBroadcastEject_handler;
    }

    @Override
    public long ConnectCtrlPort() {
        Log.i("GraphCtrl", "ConnectCtrlPort");
        boolean isSuccess = true;
        String typeName;
        if(this.m_dev_type == 2) {
            // Type 2 opens no control socket and reports success.
            return 1L;
        } else {
            typeName = this.getDeviceType();
            // With a non-empty QR code a P2P query must succeed first; if it fails, -1 is returned
            // without connecting.
            if(this.m_QRCode != null && !this.m_QRCode.equals("")) {
                isSuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(this.m_device_name, typeName, this.m_QRCode, true);
            }

            return !isSuccess?-1L:this.netStream.ConnectCtrlPort(this.m_cIp, this.m_CtrlPortNo, this.m_LocalCtrlPortNo);
        }
    }

    /**
     * Returns the cached sys_info once fetched; null when not connecting, when the send fails, or
     * in flag-waiting mode after 10 s without an ack.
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
                                // The check comes before the increment, so the 22nd timeout ends
                                // the wait, about 22 s at 1000 ms each.
                                if(retry > 20) {
                                    break;
                                }

                                ++retry;
                            } else {
                                if(this.RecvMsg(msg) != 1L) {
                                    break;
                                }

                                // Only cmd 127 with status byte 0 is taken; any other message read
                                // here is dropped.
                                if(msg.cmd == 127 && msg.param[0] == 0) {
                                    Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");
                                    // Reply layout: model at bytes 1-20, serial at 21-50,
                                    // little-endian 16-bit versions at 51 and 53, one-byte counts
                                    // from 55 to 62.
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
                                    // The extended block (bytes 63-134) is read only from replies
                                    // of at least 140 bytes; its 32-bit fields are little-endian.
                                    if(msg.param_len >= 140) {
                                        this.sys_info.nCustCode2 = msg.param[63] | msg.param[64] << 8 | msg.param[65] << 16 | msg.param[66] << 24;
                                        this.sys_info.nHWVersion2 = msg.param[67] | msg.param[68] << 8 | msg.param[69] << 16 | msg.param[70] << 24;
                                        this.sys_info.nSWVersion2 = msg.param[71] | msg.param[72] << 8 | msg.param[73] << 16 | msg.param[74] << 24;
                                        this.sys_info.dwAddFields = msg.param[75] | msg.param[76] << 8 | msg.param[77] << 16 | msg.param[78] << 24;
                                        this.sys_info.wAIExsEnable = (short)(msg.param[79] | msg.param[80] << 8);
                                        System.arraycopy(msg.param, 81, this.sys_info.reserved2, 0, 54);
                                        // 33554432 is bit 25 (1 << 25).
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

                        // Reached on timeout, receive failure or ctrl exit; the flag is still set,
                        // so later calls return sys_info without asking again.
                        this.m_is_get_sys_info = true;
                        return this.sys_info;
                    }
                } else {
                    // Cleared before sending so an ack left from an earlier request cannot end the
                    // wait; WaitFlag index 2 reads this flag.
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

    @Override
    public boolean WaitFlag(int index, int secs) {
        boolean flag = false;
        int sleep_time = 25;
        System.out.printf("=============== WaitFlag( %d , %d) ===============\n", new Object[]{Integer.valueOf(index), Integer.valueOf(secs)});

        // Polls every 25 ms: secs 10 gives 400 polls, about 10 s. Returns false early once
        // is_connecting goes false; an index outside 0-11 never matches and waits the full time.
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
                // Thread.sleep is static, so this sleeps the calling thread, not this GraphCtrl
                // thread; an interrupt is logged and polling goes on.
                this.sleep((long)sleep_time);
            } catch (InterruptedException e) {
                System.out.printf("sleep(1) in method of WaitFlag() \n", new Object[0]);
            }
        }

        return false;
    }

    @Override
    public long DisconnectDataPort(boolean bSendMsg) {
        Log.i("DisconnectDataPort", "DisconnectDataPort>" + bSendMsg);
        this.m_DataRecv_Exit = true;
        Message_Small_Tag msg = new Message_Small_Tag();
        this.SetLiveAudio(0, 0);
        this.SetLiveChs(0, 0, 0, 0);
        this.SetPBChs(0, 0, 0, 0);
        // With false only the exit flag and the zeroed live and playback settings take effect; the
        // socket stays open and data_port_connected is unchanged.
        if(bSendMsg) {
            msg.cmd = 59;
            msg.bAck = true;
            msg.param_len = 0;
            this.SendMsg(msg);

            try {
                // Gives the device 1 s to handle cmd 59 before the socket closes.
                this.sleep(1000L);
            } catch (InterruptedException e) {
                System.out.printf("sleep(1000) in method of DisconnectDataPort() \n", new Object[0]);
            }

            this.netStream.DisconnectDataPort();
            this.data_port_connected = false;
        }

        // Always 1, whether or not cmd 59 was sent.
        return 1L;
    }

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
                // RecvMsg overwrites msg, so the request fields are reset on every attempt.
                msg.cmd = 58;
                msg.bAck = true;
                msg.param_len = 0;
                int wait_cnts = 0;
                if(this.SendMsg(msg) != 1L) {
                    break;
                }

                // Type 2 gets no data socket: the result defaults to 1, and wait_cnts starts at 1
                // so a first good ack is accepted at once.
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
                            break;
                        }

                        ++wait_cnts;
                    } else {
                        if(this.RecvMsg(msg) != 1L) {
                            break;
                        }

                        if(msg.cmd == 137) {
                            Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT");
                            // An ack that arrives before the first timeout has wait_cnts 0, so for
                            // a device other than type 2 it counts as a failure, because the data
                            // socket is not open yet.
                            if(msg.param[0] == 0 && wait_cnts >= 1) {
                                // The lock is released here before receiving starts; every other
                                // exit reaches the unlock at the end exactly once.
                                DATAPORT_CONNECT_LOCK.unlock();
                                if(this.m_dev_type == 2) {
                                    this.m_DataRecv_Exit = false;
                                } else {
                                    startRecvData();
                                }
                                return 1L;
                            }

                            Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");
                            // This sends cmd 59, waits 1 s and closes the data port; the next
                            // attempt starts with wait_cnts 0 and reopens the socket.
                            this.DisconnectDataPort(true);
                            ++retry_cnt;
                            // Three failed acks end with -1; for type 2 the result otherwise stays
                            // 1 even if no ack ever came.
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

    @Override
    public long DisconnectCtrlPort() {
        Log.i("DisconnectCtrlPort", "DisconnectCtrlPort in");
        // Set first so the receive loops in GetSysInfoPtr and ConnectDataPort leave at their next
        // check.
        this.m_CtrlRecv_Exit = true;
        this.netStream.DisconnectCtrlPort();
        Log.i("DisconnectCtrlPort", " DisconnectCtrlPort OVER");
        // Cleared so the next GetSysInfoPtr asks the device again.
        this.m_is_get_sys_info = false;
        this.ctrl_port_connected = false;
        return 0L;
    }
    class Java_DATAConnect_Thread_Create extends Thread {
        public Java_DATAConnect_Thread_Create() {
        }

        @Override
        public void run() {
            // An IOException from the loop is logged and ends the thread; other exceptions are not
            // caught here.
            try {
                GraphCtrl.this.DATAConnect_LOOP();
            } catch (IOException e) {
                Log.i("DATAConnect_LOOP", "exception>" + e.getMessage() + e.getStackTrace());
            }

            Log.i("GraphCtrl", "===== Java_DATAConnect_Thread run ==> over over over over =====");
        }
    }
    /**
     * Ignores msg and always clears model, serial and both versions.
     */
    void CheckSysInfoMsg(Message_Small_Tag msg) {
        System.out.println("=============== CheckSysInfoMsg(Message_Small_Tag) =============");
        Arrays.fill(this.sys_info.cModel, 0, 20, (byte)0);
        Arrays.fill(this.sys_info.cSerial, 0, 30, (byte)0);
        this.sys_info.nSWVersion = 0;
        this.sys_info.nHWVersion = 0;
    }

    /**
     * Its branches use the same 140-byte threshold as the parse in GetSysInfoPtr.
     */
    void CheckSysInfoMsg(Message_Tag msg) {
        System.out.println("=============== CheckSysInfoMsg(Message_Tag) =============");
        if(msg.param_len >= 140) {
            // Example: nSWVersion 258 and custCode 45 give 303.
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
    @Override
    public void startRecvData() {
        Log.i("GraphCtrl", "=== startRecvData ===");
        // A thread is started only when dataLoopIsFinish is true; otherwise nothing happens.
        if(this.dataLoopIsFinish) {
            // Clears the exit flag that DisconnectDataPort raises, before the new thread starts.
            m_DataRecv_Exit = false;
            this.DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
            this.DATAConnect_Thread.start();
            Log.i("GraphCtrl", "=== DATAConnect_Thread.start() ===");
        }

    }

}
