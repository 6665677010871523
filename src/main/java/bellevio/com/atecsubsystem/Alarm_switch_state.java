/*
 * Plain holder of the installed flags; the long covers up to 64 inputs.
 */
package bellevio.com.atecsubsystem;

/**
 * Installed flags of the alarm inputs: bit i set means input i is installed.
 */
class Alarm_switch_state {
	long alarmIn_switch_State;
	int alarmEx_switch_State;
}
