/*
 * Holds all 64 alarm-source records, each built in the constructor.
 */
package bellevio.com.atecsubsystem;

/**
 * Additional share-memory block 97, the sources of 64 alarm inputs: type, id, sub id and 5
 * reserved bytes each.
 */
class AlarmSrcs_Tag {

	/**
	 * 64 × (3 + 5) = 512 bytes.
	 */
	static final int AlarmSrcs_Tag_Size = 64 * 8;

	static class Src {
		byte type;
		byte id;
		byte sub_id;
		byte[] reserved = new byte[5];
	}

	Src[] info;

	AlarmSrcs_Tag() {
		info = new Src[64];
		for (int i = 0; i < info.length; i++)
			info[i] = new Src();
	}
}
