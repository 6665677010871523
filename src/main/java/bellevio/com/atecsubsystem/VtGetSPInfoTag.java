/*
 * Holder of four 7-char serials, four 5-char protection keys, four reserved chars.
 */
package bellevio.com.atecsubsystem;

class VtGetSPInfoTag {

    char serial[][];
    char protectionKey[][];
    char reserved[];

    VtGetSPInfoTag() {
        serial = new char[4][7];
        protectionKey = new char[4][5];
        reserved = new char[4];
    }
}
