/*
 * Static helpers that pack booleans, shorts, ints and longs into byte arrays and read them back,
 * mostly least significant byte first (the LH methods). There is also one most-significant-first
 * short writer, zero-terminated byte-to-text readers and a joiner of two ints into a long. The
 * methods share no state, and each call stands alone.
 */
package bellevio.com.atecsubsystem;

import java.io.UnsupportedEncodingException;

/**<pre>
 * Utility class to convert diferent data type.
 * </pre>*/
/** @hide */
class Converter {
	public static byte[] Bool2ByteLH(boolean n) {
		byte[] b = new byte[1];
		b[0] = (byte) (n ? 1 : 0);

		return b;
	}

	public static byte[] Int2ByteLH(int n) {
		byte[] b = new byte[4];
		// Least significant byte first: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n >> 8) & 0xff);
		b[2] = (byte) ((n >> 16) & 0xff);
		b[3] = (byte) ((n >> 24) & 0xff);

		return b;
	}

	public static byte[] Short2ByteLH(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n >> 8) & 0xff);

		return b;
	}

	public static byte[] Short2ByteHL(short n) {
		byte[] b = new byte[2];
		// Most significant byte first, the reverse of Short2ByteLH: 0x1234 becomes {0x12, 0x34}.
		b[1] = (byte) (n & 0xff);
		b[0] = (byte) ((n >> 8) & 0xff);

		return b;
	}

	public static byte[] Long2ByteLH(long n) {
		byte[] b = new byte[8];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n >> 8) & 0xff);
		b[2] = (byte) ((n >> 16) & 0xff);
		b[3] = (byte) ((n >> 24) & 0xff);
		b[4] = (byte) ((n >> 32) & 0xff);
		b[5] = (byte) ((n >> 40) & 0xff);
		b[6] = (byte) ((n >> 48) & 0xff);
		b[7] = (byte) ((n >> 56) & 0xff);

		return b;
	}

	public static boolean byteArray2Boolean(byte[] b, int offset) {
		boolean returnvalue;
		int value = 0;

		// Only bit 0 is tested, so a byte of 0x02 reads as false.
		value += (b[offset] & 0x01);
		if (value != 0)
			returnvalue = true;
		else
			returnvalue = false;

		return returnvalue;
	}

	public static int byteArray2Int(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = i * 8;
			// Masking with 0xff stops sign extension, and bytes offset to offset+3 must exist:
			// {0x78, 0x56, 0x34, 0x12} yields 0x12345678.
			value += (b[i + offset] & 0xff) << shift;
		}
		return value;
	}

	public static short byteArray2Short(byte[] b, int offset) {
		short value = 0;
		for (int i = 0; i < 2; i++) {
			int shift = i * 8;
			// The compound assignment casts back to short, so {0xFF, 0xFF} yields -1.
			value += (b[i + offset] & 0xff) << shift;
		}
		return value;
	}

	public static String convertByteArrayToString(byte[] byteArray, int offset) {

		String value;
		int index = 0;
		// Here offset is a length limit counted from index 0, and decoding stops at the first zero
		// byte: {'A','B',0} gives "AB".
		for (int i = 0; i < offset; i++) {
			if (byteArray[i] == 0) {
				break;
			} else
				index++;
		}
		value = new String(byteArray, 0, index);
		return value;
	}

	public static String convertByteArrayToString(byte[] byteArray, int offset, String charset) {

		String value = "";
		int index = 0;
		for (int i = 0; i < offset; i++) {
			if (byteArray[i] == 0) {
				break;
			} else
				index++;
		}
		try {
			if (!charset.equals("")) {
				value = new String(byteArray, 0, index, charset);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		value = value.replaceAll("嚙" + "\ufffd", "");
		return value;
	}

	public static char[] convertByteArrayToCharArray(byte[] byteArray, int offset, int size) {

		char value[];
		int index = 0;
		for (int i = offset; i < offset + size; i++) {
			if (byteArray[i] == 0) {
				break;
			} else
				index++;
		}
		value = new String(byteArray, offset, index).toCharArray();
		return value;
	}

	public static long IntLoHi2Long(int hi, int lo) {
		long ret;
		ret = (((long) hi << 32) & 0xffffffff00000000L);
		ret |= ((long) lo & 0x00000000ffffffffL);
		return ret;
	}
}
