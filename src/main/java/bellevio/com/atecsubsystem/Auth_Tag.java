/*
 * Holds the DVR user table, all 18 accounts allocated at construction: 18 × (15 + 15 + 1) + 1 =
 * 559 bytes.
 */
package bellevio.com.atecsubsystem;

/**
 * Share-memory block 5, the DVR's user table: 18 accounts of name (15), password (15) and level
 * (1), then the default-login byte; 559 bytes on the wire.
 */
class Auth_Tag {

	static class User {
		byte[] username = new byte[15];
		byte[] password = new byte[15];
		byte level;
	}

	User[] data;
	byte defaultLogin;

	Auth_Tag() {
		data = new User[18];
		for (int i = 0; i < data.length; i++)
			data[i] = new User();
	}
}
