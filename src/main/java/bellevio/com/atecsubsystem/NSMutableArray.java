/*
 * A plain holder for one DVR row's columns, all kept as strings, even the numeric and boolean
 * ones.
 */
package bellevio.com.atecsubsystem;

/**
 * Holds the text columns of one DVR_DataBase row while DataBase.InsertAfter swaps rows.
 */
class NSMutableArray {
	String deviceType;
	String deviceName;
	String address;
	String controlPort;
	String dataPort;
	String userName;
	String password;
	String autoConnect;
	String videoStream;
	String is_default_DVR;
	String default_view;
	String number_of_Cameras;
	String serverName;
	String is_rtsp;
	String rtsp_port;
	String ipcam_model;
	String onvif_port;
	String qr_code;
	String mirror_64ch;
}
