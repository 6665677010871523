/*
 * Numbers the connection states of a graph node, with 2 meaning connected.
 */
package bellevio.com.atecsubsystem;

/**
 * Connection states of a graph node: 0 off, 1 connecting, CONN_ON once Connect_Device returned.
 */
interface MapCtrl_H {

	int CONN_ON = 2;
}
