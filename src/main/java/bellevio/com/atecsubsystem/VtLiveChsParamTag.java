/*
 * Plain pair of integers, liveChs and liveAuds, with no behavior.
 */
package bellevio.com.atecsubsystem;

class VtLiveChsParamTag {
    int liveChs;
    int liveAuds;
}
