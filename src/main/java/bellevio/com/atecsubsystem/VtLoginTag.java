/*
 * Holder of a level byte and 15-byte name and pwd buffers.
 */
package bellevio.com.atecsubsystem;

class VtLoginTag {

    byte level;
    byte name[];
    byte pwd[];

    VtLoginTag() {

        name = new byte[15];
        pwd = new byte[15];
    }
}
