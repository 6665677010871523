/*
 * Declares what a per-device connection object offers: sending messages, connecting and
 * disconnecting the control and data ports, playback, logs, share-memory access and talk-back
 * data. The four locks are interface fields, so they are static and final: every implementing
 * object shares the same four lock instances. As a result, a data-port connect on one device holds
 * DATAPORT_CONNECT_LOCK against every other device's connect, and one device's pending command
 * blocks the others on COMMAND_LOCK. The two GetLog forms differ only in the extra device name,
 * and the two ShareMemAccess forms differ only in the block type.
 */
package bellevio.com.atecsubsystem;

import java.util.concurrent.locks.ReentrantLock;

/**
 * What GraphCtrl offers for one device connection. The locks are interface fields and so are
 * shared by every GraphCtrl.
 */
interface GraphCtrl_H {

	/** Guards the pending command m_dcmd. */
	ReentrantLock COMMAND_LOCK = new ReentrantLock();
	/** Guards is_connect_in_progress and m_DataRecv_Exit. */
	ReentrantLock Connect_Device_Lock = new ReentrantLock();
	/** Held by the control thread while it takes m_dcmd and while it updates event_status. */
	ReentrantLock CtrlRecv_Lock = new ReentrantLock();
	/** Held across a whole data-port connect. */
	ReentrantLock DATAPORT_CONNECT_LOCK = new ReentrantLock();

	long SendMsg(Message_Tag msg);

	void SetDevice(String name, String ip);

	void Disconnect_Device(boolean bDestroyThread);

	boolean Is_Connect_Ctrl();

	boolean Is_Connect_Data();

	boolean Is_Connect_State();

	long ConnectCtrlPort();

	_SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce);

	boolean WaitFlag(int index, int sec);

	long DisconnectDataPort(boolean bSendMsg);

	long ConnectDataPort();

	long DisconnectCtrlPort();

	void startRecvData();

	long is_ERROR();

	int getPtz_Cam();

	long OpenPlayback(_VtOpenPlaybackTag open_param);

	long SetPlaybackCmd(int cmd, short unit, short value);

	long OpenPlaybackTs(_VtOpenPlaybackTsTag open_param);

	long ClosePlayback();

	long GetLog(VtGetLog2Tag pLog, VtAckGetLogTag2 pLog2);

	long GetLog(String dev_name, VtGetLog2Tag pLog, VtAckGetLogTag2 pLog2);

	void getSystem();

	void getAuth();

	long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet);

	long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet);

	long AudioBroadcast(boolean is_on);

	int SendData(byte[] byData, int iLen);
}
