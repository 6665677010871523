/*
 * BYTES_SIZE 24 equals its six 4-byte ints: four named plus two reserved.
 */
package bellevio.com.atecsubsystem;

class VtChangePlayingChsTag {

    static final int BYTES_SIZE = 24;

    int chs;
    int dataFilter;
    int chs32_hi;
    int dataFilter32_hi;
    int []reserved = new int[2];
}
