package bellevio.com.atecsubsystem;

/**
 * BYTES_SIZE 32 is 6 (prefix, id, length) + 3 + 5 (PTS) + 5 (DTS) + 9 + 2 + 2; keep it in step
 * with the field layout.
 */
class _AUDIO_PES_HEADER_ {
	byte[] prefix;		// 0x00, 0x00, 0x01
	byte strm_id;		// stream id
	short strm_len;		// --6

	byte[] reserved1;	// 0x87 0xc1 0x17 or  0x86 0xa2 0x1b:
	byte pts_32_30;		// pts 32 - 30 + ?
	short pts_29_15;	// pts[29-15]
	short pts_14_0;		// pts[14-0]

	byte dts_32_30;		// dts 32 - 30 + ?
	short dts_29_15;	// dts [29-15]
	short dts_14_0;		// dts [14-0]

	byte[] reserved2;	// 0x0f, 0x8b, 0x80, 0x18, 0x40,0x80, 0x18, 0x40,0x03
	byte format_tag;	// PPT_WAVEFMTEX=0x10, MPEG Layer 2 = 0x50
	byte channels;

	byte[] reserved3;   // 0xff 0xff
	static final int BYTES_SIZE = 32;

	_AUDIO_PES_HEADER_() {
		prefix = new byte[3];	// 0x00, 0x00, 0x01
		reserved1 = new byte[3];	// 0x87 0xc1 0x17 or  0x86 0xa2 0x1b:
		reserved2 = new byte[9];	// 0x0f, 0x8b, 0x80, 0x18, 0x40,0x80, 0x18, 0x40,0x03
		reserved3 = new byte[2];

		// The constructor fills the default pattern, so a new header is usable without calling
		// Init().
		Init();
	}
	
    /**
     * Resets to the default mono audio header; PTS, DTS and length start at zero.
     */
    public void Init() {
    	prefix[0] = 0;   // 0x00, 0x00, 0x01
    	prefix[1] = 0;
    	prefix[2] = 1;

    	// 0xC0 is the first MPEG audio stream id.
    	strm_id = (byte) 0xC0;  	// stream id
		strm_len = 0;				// --6
		
		reserved1[0] = (byte) 0x87;		// 0x87 0xc1 0x17 or  0x86 0xa2 0x1b:
		reserved1[1] = (byte) 0xC1;
		reserved1[2] = (byte) 0x17;
		pts_32_30 = (byte) 0x31;		// pts 32 - 30 + ?
		pts_29_15 = 0;				// pts[29-15]
		pts_14_0 = 0;				// pts[14-0]

		dts_32_30 = 0;				// dts 32 - 30 + ?
		dts_29_15 = 0;				// dts [29-15]
		dts_14_0 = 0;				// dts [14-0]

		reserved2[0] = 0x0f;	// 0x0f, 0x8b, 0x80, 0x18, 0x40,0x80, 0x18, 0x40,0x03
		reserved2[1] = (byte) 0x8b;
		reserved2[2] = (byte) 0x80;
		reserved2[3] = 0x18;
		reserved2[4] = 0x40;
		reserved2[5] = (byte) 0x80;
		reserved2[6] = 0x18;
		reserved2[7] = 0x40;
		reserved2[8] = 0x03;

		// Keep format_tag and channels in step when switching between mono and stereo.
		format_tag = 0x11;     // PPT_WAVEFMTEX=0x10, MPEG Layer 2 (0x50), MPEG Layer 3 (0x55), MONO:0x11 STEREO:0x14
		channels = 1;   // (0x01, 0x02)

		reserved3[0] = (byte) 0xff;   // 0xff 0xff
		reserved3[1] = (byte) 0xff;
    }

}
