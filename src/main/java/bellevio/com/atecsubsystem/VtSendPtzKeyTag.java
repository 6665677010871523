/*
 * Plain record of channel, key code, key state and one integer parameter.
 */
package bellevio.com.atecsubsystem;

class VtSendPtzKeyTag {

    short ch;
    short keyCode;
    byte keyState;
    int param;
}
