package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;

class GraphCtrl extends Thread implements GraphCtrl_H
{
	String m_cIp;
	String m_User;
	String m_Password;

	byte m_Login_Err_Msg;		// login reply code, 0 means OK
	
	String m_QRCode;
	String m_device_name;
	
	NetStream netStream;
	NetStream m_parent_netStream;
	String m_parent_name;
	
	MessageQueueHelper queueHelper;
	Handler serverDeviceChangeNotify_Handler;
	
	Message_Tag m_ctrlMessage;
	Message_Small_Tag m_ctrlMsg;

	VtLoginTag VtLogin;
	boolean m_CtrlRecv_Exit;
	boolean m_DataRecv_Exit;

	_DCOMMAND_ m_dcmd;

	int m_CtrlPortNo;
	int m_DataPortNo;
	
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	
	int m_vediostream_Type;

	int m_connect_result;
	int m_nat_mapping;
	
	int m_dev_type;
	int m_current_magic_no;
	char[] m_current_child_device;
	
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	VtServerDevTag servDev;
	
	boolean bAck_Login;

	private long ServerLogin()
	{
		Log.i("GraphCtrl","ServerLogin");

		VtServerDevListTag pServerDevList = new VtServerDevListTag();
		boolean _bSet_Ok = false;
		
		VtLoginTag2 pLogin = new VtLoginTag2();

		m_Login_Err_Msg=-1;
		pLogin.name = m_User.getBytes();
		pLogin.pwd = m_Password.getBytes();
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 22;
		m_ctrlMessage.bAck = true;
		int login_data_len =Sizeof.sizeof(VtLogin.name)+Sizeof.sizeof(VtLogin.pwd)+Sizeof.sizeof(VtLogin.level);
		m_ctrlMessage.param_len = login_data_len;
		
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		// The user name goes at offset 0 and the password at offset 15 of param.
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);
		int retry =0;

		bAck_Login=false;
		if (SendMsg(m_ctrlMessage) == 1)
		{
			// Recv
			while (!m_CtrlRecv_Exit)
			{
				if (IsReadyToRecv(1000) != 1)
				{
					Log.i("GraphCtrl","ServerLogin Login isReadyToRecv ERROR retry="+retry);
					// About 42 one-second timeouts in a row end the wait. Replies other than 102
					// do not count toward this limit.
					if (retry++ > 40)
					{
						break;
					}
					continue;
				}
				else
				{
					if (RecvMsg(m_ctrlMessage) != 1)
					{
						Log.i("GraphCtrl","ServerLogin Login RecvMsg ERROR");
						break;
					}
				}
				if (m_ctrlMessage.cmd == 102)
				{
					m_Login_Err_Msg=m_ctrlMessage.param[0];
					if (m_ctrlMessage.param[0] == 0)
					{
						_bSet_Ok = true;
					}
					else
					{
						_bSet_Ok = false;
					}
					bAck_Login=true;
					break;
				}

			}
		}

		
			// False after a send failure, a timeout, a receive error or a nonzero result code.
			// m_Login_Err_Msg stays -1 unless a 102 reply arrived.
			if (_bSet_Ok)
			{
				Log.i("GraphCtrl","ServerLogin OK");
				m_server_child_list.clear();
				m_child_name_list.clear();
				pServerDevList.num = Converter.byteArray2Int(m_ctrlMessage.param, 1);
				int sdev_length=135;
				// Each child record is 135 bytes (4 IP, 2 ctrl port, 2 data port, 81 name, 15
				// user, 15 password, 16 reserved), starting after the 1-byte result code and
				// 4-byte count. The count is rejected if its records would run past param, e.g. a
				// 1029-byte param allows at most (1029-5)/135 = 7.
				if (pServerDevList.num < 0 || pServerDevList.num > (m_ctrlMessage.param.length - 5) / sdev_length)
				{
					Log.i("GraphCtrl","ServerLogin invalid device count="+pServerDevList.num);
					return -1;
				}
				
				pServerDevList.sdev = new VtServerDevTag[pServerDevList.num];
				for (int i=0; i<pServerDevList.num; i++){
					pServerDevList.sdev[i] = new VtServerDevTag();
				}		
				for (int i=0; i<pServerDevList.num; i++)
				{
					int offset = i*sdev_length+5;
					System.arraycopy(m_ctrlMessage.param, offset, pServerDevList.sdev[i].dev_ip_addr, 0, 4);
					pServerDevList.sdev[i].ctrl_port = Converter.byteArray2Short(m_ctrlMessage.param, offset+4);
					pServerDevList.sdev[i].data_port = Converter.byteArray2Short(m_ctrlMessage.param, offset+6);
					pServerDevList.sdev[i].dev_name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8, 81);
					pServerDevList.sdev[i].name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81, 15);
					pServerDevList.sdev[i].pwd = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81+15, 15);
					pServerDevList.sdev[i].resecved = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, offset+8+81+15*2, 16);
				}

				for (int i=0; i<pServerDevList.num; i++)
				{
					VtServerDevTag pServDev = new VtServerDevTag();
					pServDev.ctrl_port = pServerDevList.sdev[i].ctrl_port;
					pServDev.data_port = pServerDevList.sdev[i].data_port;
					pServDev.dev_ip_addr = pServerDevList.sdev[i].dev_ip_addr;
					// The stored child name is prefixed with the server name and a dot, while
					// m_child_name_list keeps the bare name. GetChildIndexByName matches the
					// prefixed form and GetChildDeviceNameByIndex returns the bare one.
					pServDev.dev_name = (m_device_name+"."+new String (pServerDevList.sdev[i].dev_name)).toCharArray();
					System.arraycopy(pServerDevList.sdev[i].name, 0, pServDev.name, 0, new String(pServerDevList.sdev[i].name).length());
					System.arraycopy(pServerDevList.sdev[i].pwd, 0, pServDev.pwd, 0, new String(pServerDevList.sdev[i].pwd).length());
					m_server_child_list.add(pServDev);
					
					String dev_name = new String (pServerDevList.sdev[i].dev_name);
					m_child_name_list.add(dev_name);
					// The first child becomes the current target, with magic number equal to its
					// index 0.
					if (i == 0){
						m_current_magic_no = i;
						m_current_child_device = new String (pServerDevList.sdev[i].dev_name).toCharArray();
					}
				}
				return 1;
			}
			else
			{
				Log.i("GraphCtrl","ServerLogin E_FAIL");

				return -1;
			}
		
	}
	public void SetChildDevice(int child_index, byte [] child_device_name){
		m_current_magic_no = child_index;
		m_current_child_device =new String (child_device_name ).toCharArray();
	}
	
	public int GetChildIndexByName(String child_name){

		if (m_server_child_list.size() > 0){
			for (int i = 0; i<m_server_child_list.size(); i++){
				String dev_name = new String (m_server_child_list.get(i).dev_name);
				if (child_name.equals(dev_name))
					return i;
			}
		}
		return -1;
	}
	
	public String GetChildDeviceNameByIndex(int index){

		if (m_server_child_list.size() > 0){
			for (int i = 0; i<m_server_child_list.size(); i++){
				 // An index outside the list returns an empty string.
				 servDev = this.m_server_child_list.get(i);
				 if (i == index){
					 return m_child_name_list.get(i);					 
				 }
			}
		}
		return "";
	}
	
	public void SetUser(String name, String passsword)
	{
		m_User = name;
		m_Password = passsword;
	}

	private long ServerConnectDataPort()
	{
		long retVol = -1;
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		DATAPORT_CONNECT_LOCK.lock();
		
		retryLoop:
		while(true)
		{
			msg.cmd = 23;
			msg.bAck = true;
			msg.param_len = 0;
	
			int wait_cnts = 0;
			if (SendMsg(msg)==1)
			{
				while (!m_CtrlRecv_Exit)
				{
					if (IsReadyToRecv(1*1000) != 1)
					{
						// Up to 25 one-second waits per attempt.
						if (wait_cnts++ < 5 * 5)
						{
							// on the first timeout, open the data port connection
							if ((wait_cnts == 1)&&(netStream.ConnectDataPort (m_cIp, m_DataPortNo,m_LocalDataPortNo)==-1))
							{
								break;
							}
							continue;
						}
						break;
					}
					if (RecvMsg(msg) != 1)
					{
						break;
					}
					if (msg.cmd == 103)
					{
						// Success counts only once the data port connect has been tried, which
						// happens on the first timeout.
						if (msg.param[0] == 0 && wait_cnts >= 1)
						{
							// The lock is released here because this path returns early and skips
							// the unlock at the end.
							DATAPORT_CONNECT_LOCK.unlock();
							
							startRecvData();
							return 1;
						}
						// Sends cmd 24 and closes the data port before the next attempt. continue
						// resets wait_cnts, so the data port is reopened.
						ServerDisconnectDataPort(true);
						// At most 3 attempts. After that, d_id 17 is queued under COMMAND_LOCK.
						if (++retry_cnt < 3)
						{
							continue retryLoop;
						}

						COMMAND_LOCK.lock();
						m_dcmd.d_id = 17;
						m_dcmd.ptr = 0;
						COMMAND_LOCK.unlock();
						break;
					}
				}
			}
			retVol = -1;
			break;
		}
		
		DATAPORT_CONNECT_LOCK.unlock();
		return retVol;

	}

	private long ServerDisconnectDataPort(boolean bSendMsg)
	{
		// The receive loop is told to exit before the data socket is closed.
		m_DataRecv_Exit = true;
		if (bSendMsg == true)
		{
			m_ctrlMsg.cmd = 24;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;

			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1;
	}
	
	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 40;
		// No reply is awaited for this command.
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte) m_vediostream_Type;
				
		SendMsg(m_ctrlMsg);	
	}

	// Child devices of a server (type 2) receive through the shared message queue of the parent
	long IsReadyToRecv(int ms)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			boolean result = false;
			// Polls once per millisecond, so the real wait is at least ms. An interrupted sleep
			// only logs and polling goes on.
			for (int delay = 0; delay < ms; delay++)
			{
				result = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (result)
				{
					break;
				}
				try
				{
					sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (result)
			{
				return 1;
			}
			return -1;
		}
		return netStream.Is_Ready_To_Recv(ms);
	}

	long RecvMsg(Message_Small_Tag msg)
	{
		// The queue read is not checked and always reports 1, so call this only after
		// IsReadyToRecv returned 1.
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	long RecvMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	// Child devices of a server (type 2) send through the parent's stream
	public long SendMsg(Message_Small_Tag msg)
	{
		if (m_dev_type == 2)
		{
			// A child without a parent stream cannot send and reports -1.
			if (m_parent_netStream == null)
			{
				return -1;
			}
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	@Override
	public long SendMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
			{
				return -1;
			}
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	void serverDeviceChangeNotify()
	{
		if (serverDeviceChangeNotify_Handler != null)
		{
			serverDeviceChangeNotify_Handler.sendMessage(serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}

	void setServerDeviceChangeNotifyHandler(Handler serverDeviceChangeNotifyHandler)
	{
		serverDeviceChangeNotify_Handler = serverDeviceChangeNotifyHandler;
	}

	public void setM_dev_type(int deviceType)
	{
		m_dev_type = deviceType;
	}

	@Override
	public void SetDevice(String name, String ip)
	{
		m_device_name = name;
		m_cIp = ip;
	}

	public void SetDevicePort(long ctrl_port, long data_port)
	{
		m_CtrlPortNo = (int) ctrl_port;
		m_DataPortNo = (int) data_port;
	}

	public void setDeviceLocalPort(long localPort, boolean isCtrlPort)
	{
		if (isCtrlPort)
		{
			m_LocalCtrlPortNo = (int) localPort;
		}
		else
		{
			m_LocalDataPortNo = (int) localPort;
		}
	}

	public void SetDevicePort(long port, boolean isCtrlPort)
	{
		if (isCtrlPort)
		{
			m_CtrlPortNo = (int) port;
		}
		else
		{
			m_DataPortNo = (int) port;
		}
	}

	public void setDeviceQrcode(String qr_code)
	{
		m_QRCode = qr_code;
	}

	public void setNatMapping(int NatMapping)
	{
		m_nat_mapping = NatMapping;
		// The value is kept even with no stream yet. Only an existing stream receives it.
		if (netStream != null)
		{
			netStream.setNatMapping(m_nat_mapping);
		}
	}

	public void setP2PConnectType(int ConnectResult)
	{
		m_connect_result = ConnectResult;
		if (netStream != null)
		{
			netStream.setConnectResult(ConnectResult);
		}
	}
}
