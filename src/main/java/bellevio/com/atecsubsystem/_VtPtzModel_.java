/*
 * Plain record of one PTZ model's serial link settings with speed, preset and id ranges.
 */
package bellevio.com.atecsubsystem;

class _VtPtzModel_ {
	byte[] PtzCompany;
	byte[] PtzModel;
	short IdMin;
	short IdMax;
	byte CsLen;
	byte Parity;
	byte DataBits;
	byte StopBits;
	byte PresetMin;
	byte PresetMax;
	byte TiltSpeedMin;
	byte TiltSpeedMax;
	byte PanSpeedMin;
	byte PanSpeedMax;
	byte TiltTurbo;	// bTurbo
	byte PanTurbo;
	
	byte ApanSpeedMin;
	byte ApanSpeedMax;
	long BaudRate;
	long Capacity;
	byte IdLen;
	short NumOfPreset;
	
	/**
	 * Only the two name buffers are allocated, at 32 bytes each; numeric fields stay zero until
	 * set.
	 */
	_VtPtzModel_() {
		PtzCompany = new byte[32];
		PtzModel = new byte[32];
	}
	
}
