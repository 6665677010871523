/*
 * Playback-open record; the constructor creates its _LOG_LIST_DATA_ and my_tm members and zeroes
 * pb_flag and both filter words.
 */
package bellevio.com.atecsubsystem;

class VtOpenPlayback1Tag {

    int pb_period;
    _LOG_LIST_DATA_ lld;
    int pb_flag;
    my_tm tm_play;
    int dataFilter;
    int dataFilter32_hi;
    int[] reserved = new int[5];

    VtOpenPlayback1Tag() {
        lld = new _LOG_LIST_DATA_();
        pb_flag = 0;
        tm_play = new my_tm();
        dataFilter = 0;
        dataFilter32_hi = 0;
    }
}
