/*
 * Plain record of log query flags, source ids with _hi companions, and action type.
 */
package bellevio.com.atecsubsystem;

class VtGetLog2Tag {

    boolean isReset;
    byte eventType;
    boolean isEvent;
    int readNumber;
    int srcId;
    int srcId_hi;
    int alarm_srcId;
    int alarm_srcId_hi;
    int actType;
    byte[] reserved = new byte[8];
}
