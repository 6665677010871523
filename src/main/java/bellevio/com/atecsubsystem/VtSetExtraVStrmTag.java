/*
 * Holder of one type byte and 31 reserved bytes, 32 bytes in all.
 */
package bellevio.com.atecsubsystem;

class VtSetExtraVStrmTag {

    byte type;
    byte[] reserved = new byte[31];
}
