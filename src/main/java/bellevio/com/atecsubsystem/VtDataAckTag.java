/*
 * Holder of a send number and a fixed 12-byte tp array.
 */
package bellevio.com.atecsubsystem;

class VtDataAckTag {

    long dwSendNo;
    byte []tp = new byte[12];

    VtDataAckTag() {

    }
}
