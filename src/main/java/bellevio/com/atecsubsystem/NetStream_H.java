/*
 * Holds the connection-kind enum that StunClientP2PList uses to choose which accepted-socket slot
 * of a device to fill.
 */
package bellevio.com.atecsubsystem;

interface NetStream_H {

	/** Which of a device's two connections is meant. */
	enum ConnectType {
		CTRL,
		DATA
	}
}
