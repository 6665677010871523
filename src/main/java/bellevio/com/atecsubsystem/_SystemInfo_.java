package bellevio.com.atecsubsystem;

/**
 * Older 61-byte layout; SYSTEM_INFO1_SIZE counts these fields, so keep both in step.
 */
class _SystemInfo_ {
	byte nTVSystem;             // TV-System (NTSC:0, PAL:1)
    byte byNumOfCameras;        // 카메라 수
    byte byNumOfAudios;         // 음성 수
    byte byNumOfAIs;            // 알람입력 수
    byte byNumOfAOs;            // 알람출력 수
    byte byNumOfEncoders;       // Encoder 수
    byte byNumOfDecoders;       // Decoder 수
    short nHWVersion;           // H/W Version
    short nSWVersion;           // S/W Version
    
    byte[] cModel = new byte[20];
    byte[] cSerial = new byte[30];
}
