/*
 * Holder of a single integer command value, icmd, without behavior.
 */
package bellevio.com.atecsubsystem;

class VtAudioBroadcastTag {

    int icmd;
}
