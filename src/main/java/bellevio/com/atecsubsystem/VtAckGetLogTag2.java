/*
 * Holder of an event flag, read count and a Union_DataTag2 created eagerly.
 */
package bellevio.com.atecsubsystem;

class VtAckGetLogTag2 {

    boolean isEvent;
    int readNumber;
    Union_DataTag2 data;

    VtAckGetLogTag2() {
        data = new Union_DataTag2();
    }
}
