/*
 * Login record with VtLoginTag's fields plus four 7-byte serials and four 5-byte keys.
 */
package bellevio.com.atecsubsystem;

class VtLoginTag2 {

    byte level;
    byte name[];
    byte pwd[];
    byte serial[][];
    byte protectionKey[][];

    VtLoginTag2() {

        name = new byte[15];
        pwd = new byte[15];
        serial = new byte[4][7];
        protectionKey = new byte[4][5];
    }
}
