/*
 * Holds a forwarded message's header fields and a payload buffer.
 */
package bellevio.com.atecsubsystem;

/**
 * Header of a message a CMS server forwards for a child: bAck 1 byte, wMsgID 2, wLength 4, then
 * the data. byData holds the largest payload, a status byte and a 16384-byte block.
 */
class MsgHead_Tag {

	boolean bAck;
	short wMsgID;
	int wLength;
	byte[] byData;

	MsgHead_Tag() {
		// The buffer is 16385 bytes: 1 status byte plus the 16384-byte block.
		byData = new byte[16385];
	}
}
