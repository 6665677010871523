/*
 * Plain holder of an event flag and a read count, with no behavior.
 */
package bellevio.com.atecsubsystem;

class VtAckGetLogHeadTag {

    boolean isEvent;
    int readNumber;
}
