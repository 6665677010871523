package bellevio.com.atecsubsystem;

class _SystemInfo2_ {
    byte nTVSystem;             // TV-System (NTSC:0, PAL:1)
    byte byNumOfCameras;        // 카메라 수
    byte byNumOfAudios;         // 음성 수
    byte byNumOfAIs;            // 알람입력 수
    byte byNumOfAOs;            // 알람출력 수

    byte byMaxAIs;              // 지원 가능한 최대 알람입력 수
    byte byMaxAOs;              // 지원 가능한 최대 알람출력 수
    byte byNumOfEncoders;       // 실제 Encoder 수
    byte byNumOfDecoders;       // 실제 Decoder 수
    short nHWVersion;           // H/W Version
    short nSWVersion;           // S/W Version

    short wAIExsEnable;      // AI Expansion Enable : 확장모듈(8알람입,8알람출) 장착유무(0x01)
    byte[] cModel = new byte[20];
    byte[] cSerial = new byte[30];

    int dwAddFields;		// (확장가능) 일반 -+: 구분자 : 0x12345678 구조체 length + major version + minor version
    int nSWVersion2;
    int nHWVersion2;
    byte byNumOfDTVCams;	// vista : camera, dtv camera , node camera 구분 0xFF:일반카메라 ,0x80:DTV camera, node 카메라 0x40,
    byte byOptNumOfAHDPTZCams;		// 옵션 AHDPTZ 카메라 : 0x80while(), analog 0~7, dtv 0x8~0xf
    byte custCode;	// 장치 커스터 마이징 predefine

    byte byNumOfIPCams;		// IP 카메라 수
    byte byOptNumOfCameras;		// 옵션 카메라 수
    /**
     * Its length must match reserved2_SIZE.
     */
    byte[] reserved2 = new byte[54];    // 예약영역
    int nCustCode2;

    static final int reserved2_SIZE = 54;
    /**
     * 61 = 7 count bytes + two 2-byte versions + 20 model + 30 serial, the _SystemInfo_ layout.
     */
    static final int SYSTEM_INFO1_SIZE =  61;
    /**
     * 140 is the sum of all fields above, including the 54-byte reserved2; update it when adding
     * fields.
     */
    static final int SYSTEM_INFO2_SIZE = 140;
}
