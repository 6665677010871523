/*
 * Frame header fields plus a payload buffer. Each instance allocates 560 × 1024 = 573,440 bytes
 * for byData up front, and sizes its ID and tag arrays from FrameData_H.
 */
package bellevio.com.atecsubsystem;

class FrameData_Tag
{
	byte byVersion;
	byte byStreamType;
	byte byEncStandard;
	byte byEncSize;
	
	byte byCh;	
	byte byAudioCh;	
	byte byStatus;
	
	byte byiIPS;//input IPS
	byte byoIPS;//output IPS
	byte byFrameType;	
	
	int dwChSeq;
	int dwSequence;
	int dwLength;
	
	int dwSec;
	int dwMs;
	int dwHiPTS;
	int dwLoPTS;
	int dwOffPrevGop;
	int dwOffNextGop;
	int dwCheckSum;

	byte[] byID;	
	byte[] cTag;
	byte[] cTagReserved;
	byte[] byReserved1;
	byte[] byReserved2;
	
	byte[] byData;
	
	short wTimeCode;	
	
	public FrameData_Tag()
	{
		byID = new byte[FrameData_H.FRAME_ID_LEN];	
		cTag = new byte[FrameData_H.TAG_TITLE_LEN];
		cTagReserved = new byte[2];
		byReserved1 = new byte[5];
		byReserved2 = new byte[16];
		
		byData = new byte[560 * 1024];
	}
}
