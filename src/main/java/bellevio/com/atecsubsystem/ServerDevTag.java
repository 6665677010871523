/*
 * Sizeof counts this record as 4 + 81 = 85 bytes, counting each char as one byte.
 */
package bellevio.com.atecsubsystem;

/**
 * A CMS server's child as a forwarded message names it: magic number (the child's index) and its
 * 81-char name.
 */
class ServerDevTag {

	int magic_no;
	char[] name;

	ServerDevTag() {
		name = new char[81];
	}
}
