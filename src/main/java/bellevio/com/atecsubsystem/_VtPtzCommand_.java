/*
 * Plain record of three short fields: action code, channel and parameter.
 */
package bellevio.com.atecsubsystem;

class _VtPtzCommand_ {
	short act_code;
	short Ch;
	short param;
}
