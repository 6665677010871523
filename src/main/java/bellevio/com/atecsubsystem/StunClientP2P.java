/*
 * Per-device record that STUN queries and listen threads fill in and that is read when a
 * connection is opened. Control and data values sit in paired fields, and every accessor picks one
 * of the pair with an isCtrlPort flag. The address is shared by both ports, so either setDVRInfo
 * call overwrites it. StunClientP2PList writes and clears the accepted-socket fields while holding
 * its class lock.
 */
package bellevio.com.atecsubsystem;

import java.net.Socket;

/**
 * P2P state of one device known by QR code: what the STUN query found (the device's address, its
 * control and data ports and the result of each query), the local ports the connections leave
 * from, the NAT mapping and connect type, and the connections the device opened towards this
 * phone when it can only be reached that way (NAT mapping 3 and 4).
 */
class StunClientP2P {

	String m_dev_name;

	private String m_dvr_ip = "";
	private int m_ctrl_port;
	private int m_data_port;
	/**
	 * Holds -1 until a query for that port reports a result.
	 */
	private int m_ctrl_result = -1;
	private int m_data_result = -1;
	private int m_local_ctrl_port;
	private int m_local_data_port;
	private int m_nat_mapping;
	private int m_connect_type;
	/**
	 * Declared volatile so a change made on one thread is seen by other threads without a lock.
	 */
	private volatile boolean m_is_ctrl_query_progress;

	/** Connections accepted by the listen threads, by local port, until NetStream takes them. */
	Socket m_accepted_ctrl;
	Socket m_accepted_data;

	StunClientP2P(String dev_name) {
		m_dev_name = dev_name;
	}

	void setDVRInfo(String ip, int port, int result, boolean isCtrlPort) {
		// The address is stored for either port, so whichever of the two queries reports last
		// decides it.
		m_dvr_ip = ip;
		if (isCtrlPort) {
			m_ctrl_port = port;
			m_ctrl_result = result;
		} else {
			m_data_port = port;
			m_data_result = result;
		}
	}

	String getDVRIPaddress() {
		return m_dvr_ip;
	}

	int getDVRPort(boolean isCtrlPort) {
		return isCtrlPort ? m_ctrl_port : m_data_port;
	}

	/** 0 when the last query for that port found the device. */
	int getQueryResult(boolean isCtrlPort) {
		return isCtrlPort ? m_ctrl_result : m_data_result;
	}

	void setLocalPort(int port, boolean isCtrlPort) {
		if (isCtrlPort)
			m_local_ctrl_port = port;
		else
			m_local_data_port = port;
	}

	int getLocalPort(boolean isCtrlPort) {
		return isCtrlPort ? m_local_ctrl_port : m_local_data_port;
	}

	void setIsCtrlQueryProgress(boolean inProgress) {
		m_is_ctrl_query_progress = inProgress;
	}

	boolean getIsCtrlQueryProgress() {
		return m_is_ctrl_query_progress;
	}

	void setNatMapping(int natMapping) {
		m_nat_mapping = natMapping;
	}

	int getNatMapping() {
		return m_nat_mapping;
	}

	/** 256 after a P2P connection failed. */
	void setConnectType(int type) {
		m_connect_type = type;
	}

	int getConnectType() {
		return m_connect_type;
	}
}
