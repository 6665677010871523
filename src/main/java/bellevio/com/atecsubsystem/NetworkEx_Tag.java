/*
 * Java mirror of a packed record. Sizeof counts its fields as 17 + 5 * 81 + 2 + 2 + 4 * 6 + 4 =
 * 454 bytes, which is the value of NetworkEx_Size.
 */
package bellevio.com.atecsubsystem;

/**
 * Additional share-memory block 66: DVR name (17), 5 CMS URLs of 81 bytes, ftp and smtp ports,
 * 4 filter addresses of 6 BCD bytes, then misc, push_alarm, dynamic_type and reserved; 454 bytes.
 */
class NetworkEx_Tag {

	static final int NetworkEx_Size = 454;

	char[] dvr_name;
	byte[][] cms_url;
	short ftp_port;
	short smtp_port;
	byte[][] filter_ip_bcd;
	byte misc;
	byte push_alarm;
	byte dynamic_type;
	byte reserved;

	/**
	 * Only the arrays need allocating. Their lengths fix the byte count, so changing any length
	 * changes the record size.
	 */
	NetworkEx_Tag() {
		dvr_name = new char[17];
		cms_url = new byte[5][81];
		filter_ip_bcd = new byte[4][6];
	}
}
