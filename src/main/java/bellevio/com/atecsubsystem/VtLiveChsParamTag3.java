/*
 * Per-channel record flags and frame sizes for three channel banks of 16, 16 and 32 entries, plus
 * live counts and filters. BYTES_SIZE 672 adds up when each boolean takes one byte and each int
 * four: 144 + 144 + 288 for the banks, 68 for the 17 reserved ints and 28 for seven ints.
 */
package bellevio.com.atecsubsystem;

class VtLiveChsParamTag3 {

    static final int BYTES_SIZE = 672;

    boolean is_record[] = new boolean[16];
    int ch_width[] = new int[16];
    int ch_height[] = new int[16];
    boolean is_record_hi[] = new boolean[16];
    int ch_width_hi[] = new int[16];
    int ch_height_hi[] = new int[16];
    boolean is_record_32_hi[] = new boolean[32];
    int ch_width_32_hi[] = new int[32];
    int ch_height_32_hi[] = new int[32];
    int reserved[] = new int[17];
    int liveChs = 0;
    int liveAuds = 0;
    int ext_length = 0;
    int liveChs32;
    int liveAuds32;
    int dataFilter;
    int dataFilter32;

    VtLiveChsParamTag3() {

        for (int i = 0; i < 16; i ++) {
            is_record[i] = false;
            ch_width[i] = 0;
            ch_height[i] = 0;
        }
        // The value 144 equals the byte size of one 16-channel bank, 16 flags plus 64 + 64.
        ext_length = 144;
        for (int i = 0; i < 16; i ++) {
            is_record_hi[i] = false;
            ch_width_hi[i] = 0;
            ch_height_hi[i] = 0;
        }
        liveChs32 = 0;
        liveAuds32 = 0;
        dataFilter32 = 0;
        for (int i = 0; i < 32; i ++) {
            is_record_32_hi[i] = false;
            ch_width_32_hi[i] = 0;
            ch_height_32_hi[i] = 0;
        }
        for (int i = 0; i < 17; i ++) {
            reserved[i] = 0;
        }
    }
}
