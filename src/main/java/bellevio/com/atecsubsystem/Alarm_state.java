/*
 * Plain holder; the 64-bit long holds the states of the 64 inputs.
 */
package bellevio.com.atecsubsystem;

/**
 * Alarm states read from a device: 64 inputs, 16 outputs, 2 extension inputs (Set, Panic).
 */
class Alarm_state {
	long alarmIn_State;
	short alarmOut_State;
	short alarmEx_State;
}
