/*
 * Plain field holder with no methods; every field starts at its Java default of zero or false.
 */
package bellevio.com.atecsubsystem;

class ActionData {

	byte /* BOOL */	bResolved; 
	
	boolean		bBuzzer;
	short  	   						nDuration;
	byte   						nAlarmOut;
	
	boolean		bScrnMsg;
	boolean		bLog;
	boolean		bMail;
	boolean		bSMS;
	
	boolean		bFtpOut;
	
	byte   			nFocusCh;
	byte   		nGoToPreset; 
	
	short  							nPreRecord;	 
	short  							nPostRecord;

	
	
	
}
