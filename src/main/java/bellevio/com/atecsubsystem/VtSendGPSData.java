/*
 * Holder of a type byte, a ch_id byte and a 100-byte data buffer.
 */
package bellevio.com.atecsubsystem;

class VtSendGPSData {

    byte type;
    byte ch_id;
    byte[] data = new byte[100];
}
