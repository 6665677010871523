/*
 * BYTES_SIZE 28 equals three 4-byte ints plus 16 reserved bytes.
 */
package bellevio.com.atecsubsystem;

class VtLiveChsParamTag2 {

    static final int BYTES_SIZE = 28;

    int liveChs;
    int liveAuds;
    int dataFilter;
    byte []reserved = new byte[16];
}
