/*
 * Plays back recorded camera files from local storage by merging their frames in time order and
 * passing them to the shared video, audio and GPS queues. loadUrl groups sorted file paths into at
 * most 16 per-camera channel controllers and finds the overall time span. SetPlaybackCmd applies a
 * command on a worker thread: it stops any running loop, sets direction and speed, and starts
 * searchPcVideo_LOOP on a new thread for play, FF, FB and SF. The loop repeatedly picks the
 * channel whose next frame is earliest (or latest when going backward), waits until that frame is
 * due on the wall clock, parses its header and routes the payload by stream type. Clearing
 * m_threadEnable asks the loop to stop, and mLOOP stays true until it has; callers spin on that
 * pair before touching channels.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instance state is shared by the caller thread, the command worker threads and the loop thread;
 * only m_cmd goes through cmdLock, and commands are serialized on the instance monitor.
 */
public class LocalPB {
	/**
	 * Channel controllers in the order loadUrl built them, at most 16; a controller's index here
	 * is the channel number used for audioCh, Frame.m_ch and GpsCoordinate.m_pos.
	 */
	ArrayList<LocalPBChannelCtrl> fileNameList = null;
	/**
	 * True from just before the loop thread starts until searchPcVideo_LOOP returns; loadUrl and
	 * SetPlaybackCmd spin on it after clearing m_threadEnable, before they change channels or
	 * start a new loop.
	 */
	boolean mLOOP = false;
	/**
	 * Its data buffer is scratch space for the 100-byte GPS sentence of each GPS frame; loadUrl
	 * replaces it with a fresh object.
	 */
	GpsData_Tag m_lastGps_pb = null;
	boolean isForward; 
	boolean isFast ;
	/**
	 * Wall-clock time in seconds at which the latest frame was scheduled; play, FF and FB set it
	 * to now, and each frame's delay advances it.
	 */
	double initTime;
	/**
	 * Last command code applied by SetPlaybackCmd, starting at PB_STOP.
	 */
	int pb_state;
	/**
	 * Speed factor that recorded gaps are divided by: a power of two taken from the command's high
	 * 16 bits for FF and FB, otherwise 1.
	 */
	int pb_speed;
	boolean runEnd;
	DeviceView deviceView;
	/* For Multiple thread control. */
	boolean m_threadEnable;
	/**
	 * Earliest channel start and latest channel end found by loadUrl; with no channels the start
	 * stays at Float.MAX_VALUE.
	 */
	double m_startTime;
	double m_endTime;
	/**
	 * Current command code, written by SetPlaybackCmd and read by the loop under cmdLock for the
	 * SF check.
	 */
	int m_cmd;
	final ReentrantLock cmdLock = new ReentrantLock();
	/**
	 * Overwritten from deviceView.isOpenAudioOut() on every parsed frame, so a value from
	 * SetAudioOutput only lasts until the next frame.
	 */
	boolean enableAudio;
	int audioCh;
	int audio_len, audio_offset;
	/**
	 * Holds the ADPCM predictor and step index read from each ADPCM frame before it is decoded.
	 */
	ADPCM_STATE adpcm_state = new ADPCM_STATE();
	/**
	 * Native decoders that turn byte buffers into 16-bit samples; the loop reads back one sample
	 * per input byte for the two G.711 decoders and two samples per byte for ADPCM.
	 */
	public native void G711uLaw2PcmDecoder(byte[] srcData, short[] dstData, int length);
	public native void G711ALaw2PcmDecoder(byte[] srcData, short[] dstData, int length);
	public native void Adpcm2PcmDecoder(byte[] srcData, short[] dstData, int length, short[] valuepreState, short[] stepIndexState);
	/**
	 * Recorded time of the frame being played and of the one played before it; their difference,
	 * divided by pb_speed, is the wait before the frame.
	 */
	double nowFrameTime;
	double lastFrameTime;
    /**
     * Starts stopped at normal speed with no channels; a loop started before loadUrl finds no data
     * and ends at once.
     */
    LocalPB(DeviceView devView) {
		fileNameList = new ArrayList<LocalPBChannelCtrl>();
		pb_state = Message_H.PB_ENUM.PB_STOP.get_value();
		pb_speed = 1;
		deviceView = devView;
	}
    /**
     * Returns the text before the 16 characters that precede the last ".h264", or failing that
     * ".h265"; "front" followed by 16 characters and ".h264" gives "front". A name with neither
     * extension is returned whole.
     */
    private String getCameraName(String fileName) {
    	int dot_pos = fileName.lastIndexOf(".h264");
    	if(dot_pos == -1)
    		dot_pos = fileName.lastIndexOf(".h265");
    	if(dot_pos != -1) {
    		String camera_name = fileName.substring(0, dot_pos - 16);
    		return camera_name;
    	}
    	return fileName;
    }
	/**
	 * Stops any running loop, rebuilds the channel list from the given paths and returns the
	 * number of channels built.
	 */
	int loadUrl(final ArrayList<String> pathList_Str) {
    	m_threadEnable = false;
		while(mLOOP) {
			try {
				Thread.sleep(0, 100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Copy path list
    	ArrayList<String> path = new ArrayList<String>();
    	for(int i = 0; i < pathList_Str.size(); i++) {
    		path.add(pathList_Str.get(i));
    	}
    	//	Sorting
    	List<String> sublist = (List<String>) path.subList(0, path.size());
    	// Sorting the full-range subList view sorts path itself.
    	Collections.sort(sublist);
    	//	Create GPS Object
		if(m_lastGps_pb != null) {
    		m_lastGps_pb = null;
    	}
		m_lastGps_pb = new GpsData_Tag();
		//	Clear
    	fileNameList.clear();
    	//	Gen Channel List
    	LocalPBChannelCtrl localPBChCtrl = null;
    	for(int i = 0; i < path.size(); i++) {
    		String fileName = path.get(i);
    		// On a camera change the current channel is dropped and the loop runs again to open a
    		// new one for this file. Once 16 channels exist, the first file of a new camera and
    		// every file after it are skipped.
    		while(true) {
    			if(localPBChCtrl == null) {
    				if(fileNameList.size() >= 16)
    					break;
    				localPBChCtrl = new LocalPBChannelCtrl();
    				localPBChCtrl.setCameraName(getCameraName(fileName));
    				fileNameList.add(localPBChCtrl);
    			}
    			String fileNameTmp = getCameraName(fileName);
    			boolean sameCameraName = localPBChCtrl.isSameCamera(fileNameTmp);
    			if(sameCameraName) {
    				localPBChCtrl.addObject(fileName);
    				break;
    			}
    			else {
    				localPBChCtrl = null;
    			}
    		}
    	}
    	//	Sorting&Get Start/End Time
    	m_startTime=Float.MAX_VALUE;
    	m_endTime=0;
    	for(int i = 0; i < fileNameList.size(); i++) {
    		LocalPBChannelCtrl localPBChCtrl_tmp = fileNameList.get(i);
    		localPBChCtrl_tmp.getTime();
    		if(m_startTime>localPBChCtrl_tmp.m_startTime) {
    			m_startTime=localPBChCtrl_tmp.m_startTime;
    		}

    		if(m_endTime<localPBChCtrl_tmp.m_endTime) {
    			m_endTime=localPBChCtrl_tmp.m_endTime;
    		}
    	}
    	// Frame gaps are first measured from the earliest start across all channels.
    	lastFrameTime=m_startTime;
    	//	Reset channels
    	for(int i = 0; i < fileNameList.size(); i++) {
    		LocalPBChannelCtrl localPBChCtrl_tmp = fileNameList.get(i);
    		localPBChCtrl_tmp.reset();
    	}
		return fileNameList.size();
	}
	/**
	 * Records the audio channel choice and always returns 1.
	 */
	int SetAudioOutput(boolean enableAudio_isOn, int chNum) {
		enableAudio = enableAudio_isOn;
		audioCh = chNum;
		return 1;
	}
	
	/**
	 * Runs on its own thread until m_threadEnable is cleared, data runs out or an SF pass
	 * completes, and clears mLOOP on exit. mem holds one raw frame and its size matches the length
	 * limit used when routing video and GPS.
	 */
	void searchPcVideo_LOOP(){
		double time;
		boolean ENABLE;
		int pos=0;
		int byData_len;
		
		byte[] mem;
		int ret;
		FrameData_Tag fhead = null;
		boolean isTimeout = false;
		int sf_count = 0;
		String sfFirstCameraTile = "";
		byte[] bCamTitleEX = new byte[8];
		String camTitleEX;
		long ch;
		Charset.defaultCharset();
		String charsetName = getCurrentCharset();
		int sampleRate_tmp = 0;
		// Scratch buffers for one audio payload: at most 4096 encoded bytes in and 4096 decoded
		// samples out.
		byte[] AdpcmRawData = new byte[4096];
		short[] pDstData = new short[4096];
		mLOOP = true;
		mem = new byte[573440];
		runEnd = false;
		while(true)
		{
			if(!m_threadEnable){
				break;
			}
			LocalPBChannelCtrl nextlocalPBChCtrl = null;
			ENABLE=false;
			double videoTimeTmp;
			// Seeded so any real time wins: the minimum time is sought going forward, the maximum
			// going backward.
			nowFrameTime = (isForward?Float.MAX_VALUE:0);
			for(int i = 0; i < fileNameList.size(); i++) {
        		LocalPBChannelCtrl localPBChCtrl = fileNameList.get(i);
				// A channel takes part when hasData or getNextIFrame returns true. On a tie in
				// time, with audio on and the current pick being the audio channel, the later
				// channel in the list takes over.
				if(localPBChCtrl.hasData() || localPBChCtrl.getNextIFrame()) { 
					time = localPBChCtrl.getNowTime();
					ENABLE = true;
					if((isForward&&(nowFrameTime>time))||(!isForward&&(nowFrameTime<time))) {
						nowFrameTime=time;
						nextlocalPBChCtrl = localPBChCtrl;
					}
					else if((nowFrameTime==time)&&(enableAudio==true)&&(fileNameList.indexOf(nextlocalPBChCtrl)==audioCh)) {
						nowFrameTime=time;
						nextlocalPBChCtrl = localPBChCtrl;
					}
				}
			}
			double delayTime;
			if(ENABLE) {
				// Recorded gap over speed, made positive so it also works going backward; frames
				// at 10.0 s and 10.5 s at speed 4 give a 0.125 s wait.
				delayTime=(nowFrameTime-lastFrameTime)/pb_speed;
				if(delayTime<0) {
					delayTime=-delayTime;
				}
			} 
			else {
				// No channel has data: end playback, report command 5 to the view and mark the run
				// as ended.
				Log.e("searchPcVideo_LOOP", "NO_ENABLE");
				m_threadEnable = false;
				deviceView.sendPlayBackcmd(5,"Playback");
				runEnd=true;
				break;
			}
			// A failed read goes straight back to choosing, without advancing lastFrameTime.
			if(!nextlocalPBChCtrl.getFrame(mem)) {
				Log.e("searchPcVideo_LOOP", "GET ERROR");
				continue;
			} 
			else {
				// Parsing
				fhead = new FrameData_Tag();
				pos = 0;
				// Header fields are read at fixed byte offsets; 32-bit fields go through
				// Converter.byteArray2Int.
				System.arraycopy(mem, pos, fhead.byID, 0, Sizeof.sizeof(fhead.byID));
				pos = 8;
				fhead.byVersion = mem[pos];
				pos = 9;
				fhead.byCh = mem[pos];
				pos = 10;
				fhead.byAudioCh = mem[pos];
				pos = 11;
				System.arraycopy(mem, pos, fhead.cTag, 0, Sizeof.sizeof(fhead.cTag));
				pos = 20;
				System.arraycopy(mem, pos, fhead.cTagReserved, 0, Sizeof.sizeof(fhead.cTagReserved));
				pos = 22;
				fhead.byStreamType = mem[pos];
				pos = 23;
				fhead.byFrameType = mem[pos];
				pos = 24;
				fhead.byEncStandard = mem[pos];
				pos = 25;
				fhead.byEncSize = mem[pos];
				pos = 26;
				fhead.byiIPS = mem[pos];
				pos = 27;
				fhead.byoIPS = mem[pos];
				pos = 28;
				fhead.dwLength = Converter.byteArray2Int(mem, pos);
				pos = 32;
				fhead.wTimeCode = mem[pos];
				pos = 34;
				fhead.byStatus = mem[pos];
				pos = 35;
				System.arraycopy(mem, pos, fhead.byReserved1, 0, Sizeof.sizeof(fhead.byReserved1));
				pos = 40;
				fhead.dwSec = Converter.byteArray2Int(mem, pos);
				pos = 44;
				fhead.dwMs = Converter.byteArray2Int(mem, pos);
				pos = 48;
				fhead.dwHiPTS = Converter.byteArray2Int(mem, pos);
				pos = 52;
				fhead.dwLoPTS = Converter.byteArray2Int(mem, pos);
				pos = 56;
				fhead.dwOffPrevGop = Converter.byteArray2Int(mem, pos);
				pos = 60;
				fhead.dwOffNextGop = Converter.byteArray2Int(mem, pos);
				pos = 64;
				fhead.dwChSeq = Converter.byteArray2Int(mem, pos);
				pos = 68;
				fhead.dwSequence = Converter.byteArray2Int(mem, pos);
				pos = 72;
				System.arraycopy(mem, pos, fhead.byReserved2, 0, Sizeof.sizeof(fhead.byReserved2));
				pos = 88;
				fhead.dwCheckSum = Converter.byteArray2Int(mem, pos);
				// payload starts after the 124-byte header
				pos = 124;
				// The usual payload length is dwLength minus 32; a negative length or frame type
				// 0x11 drops the frame.
				byData_len=fhead.dwLength-32;
				if(byData_len<0||fhead.byFrameType==(byte)0x11) {
					Log.e("searchPcVideo_LOOP", "Skip fhead.byFrameType="+fhead.byFrameType);
					continue;
				}
				// A dwLength of exactly 100 is taken as a 100-byte payload at offset 92 instead of
				// 124.
				if(fhead.dwLength == 100) {
					byData_len = fhead.dwLength;
					pos = 92;
				}
				// Drops payloads that would overflow byData or run past the end of mem.
				if(byData_len > fhead.byData.length || byData_len > mem.length - pos) {
					Log.e("searchPcVideo_LOOP", "Skip frame length="+fhead.dwLength);
					continue;
				}
				System.arraycopy(mem, pos, fhead.byData, 0, byData_len);
				
				// extended camera title
				int pes_ext_title_len = 0;
				// Byte 119 flags an extended title: if its top bit is set, the low seven bits give
				// the length, which must be 1 to 8. The title bytes start at offset 111 and are
				// appended to the camera name.
				byte pes_ext1 = mem[119];
				if((pes_ext1 & 0x80)  > 0) {
					pes_ext_title_len = (pes_ext1 & 0x7f);
				}
				if(pes_ext_title_len > 0 && pes_ext_title_len <= 8) {
					System.arraycopy(mem, 111, bCamTitleEX, 0, pes_ext_title_len);
					camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, pes_ext_title_len, charsetName);
				}
				else {
					camTitleEX = "";
				}
				
				String fhead_byID = Converter.convertByteArrayToString(fhead.byID,Sizeof.sizeof(fhead.byID));
				// Audio plays only for the selected channel and only while the view's audio output
				// is open.
				enableAudio = deviceView.isOpenAudioOut();
				boolean playAudio = ((fileNameList.indexOf(nextlocalPBChCtrl)==audioCh)&enableAudio);
				
				// video
				if((fhead.byStreamType == 2)) {
					if((pb_speed == 1)&&(fhead.byFrameType != 1)&&(playAudio)&&((initTime+delayTime)<(System.currentTimeMillis()/1000.0))) {
						continue;
					}
				}
				// audio and gps
				else if((fhead.byStreamType!= 3)||(pb_speed != 1)) {
					if((fhead.byStreamType!= 2) &&((pb_speed != 1)||(!playAudio))) {
						continue;
					}
				}

				// After a 3-second cut the next frame gets no delay of its own, because the
				// schedule has already moved on.
				if(isTimeout){
					delayTime = 0;
					isTimeout = false;
				}
				// Adding the scaled gap to the schedule gives the wall-clock time at which this
				// frame is due.
				initTime+=delayTime;
				// wait until the frame is due (not for audio and gps)
				if((fhead.byStreamType!= 1) &&(fhead.byStreamType!= 3)) {
					while(true) {
						videoTimeTmp = (double)((double)System.currentTimeMillis()/1000.0);
						if(!(videoTimeTmp<initTime)||(!m_threadEnable)) {
							break;
						}
						// A wait longer than 3 s is cut to 3 s, and the schedule is set 3 s past
						// the previous frame's; with a 60 s recording gap at speed 1, the frame
						// plays after 3 s instead of 60 s.
						if((initTime-videoTimeTmp)>3) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							initTime=initTime-delayTime+3;
							isTimeout=true;
							break;
						}
						try {
							Thread.sleep(1,0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isTimeout=false;
					}
				}
				// A stop requested during the wait drops this frame.
				if(!m_threadEnable) {
					break;
				}
				// The frame now counts as played, so the next gap is measured from it.
				lastFrameTime=nowFrameTime;
				ch = fileNameList.indexOf(nextlocalPBChCtrl);
				// Video is queued only with the expected ID, a length below the mem size and
				// stream type 2, except frames that have both encoding size 1 and frame type 3.
				if(fhead_byID.equals("pteeeld")&&(fhead.dwLength < 573440)
						&&((fhead.byEncSize != (byte)0x01) || (fhead.byStreamType != (byte)0x02) || (fhead.byFrameType != (byte)0x03))
						&&(fhead.byStreamType == (byte)0x02)) {
					Frame recv_frame = new Frame(byData_len);
					recv_frame.m_bytesRead = byData_len;
					recv_frame.m_byEncSize = fhead.byEncSize;
					recv_frame.m_ch = (int)(ch);
					recv_frame.m_nowTime=fhead.dwSec;
			    	// Camera name is the 9-byte tag plus any extended title, decoded with the
			    	// locale's charset.
			    	recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag,9, charsetName)+camTitleEX;
					recv_frame.m_devName = "Playback";
					recv_frame.m_videoFormat = Message_H.VideoFormat.NTSC;
					recv_frame.m_byFrameType = fhead.byFrameType;
					recv_frame.m_is_sdevice = false;
					recv_frame.m_magic_no = -1;
					recv_frame.m_byEnc_std = fhead.byEncStandard;
					System.arraycopy(fhead.byData, 0, recv_frame.m_ch_buffer, 0, byData_len);
					// Add to flow control
					try {
						// The decoder thread is woken after each queued frame.
						FrameReceiveQueue.m_videoQueue.put(recv_frame);
						H264Decoder.H264Thread_Wakeup();
					} catch (InterruptedException e1) {
					}
				}
				if(fhead.byStreamType == 1) // Audio
				{
					// for sampleRate issue
					if(fhead.byEncSize == 16){
						sampleRate_tmp = 16000;
					}
					else{
						sampleRate_tmp = 8000;
					}
					if (Audio_Struct.m_player == null) {
						Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
						Audio_Struct.AudioThread_Player_Start();  								
					}
					else if (Audio_Struct.m_player.getSampleRate() != sampleRate_tmp) {
						Audio_Struct.AudioThread_Player_Stop();
						Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
						Audio_Struct.AudioThread_Player_Start(); 
					}
											
					// Audio is decoded only when bit 3 of byVersion is set: 0x81 and 0x82 go
					// through the G.711 decoders, 0x83 is copied as it is, and any other value is
					// handled as ADPCM.
					if((fhead.byVersion & 8)>0) {
						if(fhead.byEncStandard == (byte)0x81){// pcmu
							audio_offset = 0;
							audio_len = byData_len - audio_offset;
							if(audio_len > AdpcmRawData.length || audio_len > pDstData.length) {
								Log.e("searchPcVideo_LOOP", "Skip audio_len="+audio_len);
								continue;
							}
							System.arraycopy(fhead.byData, audio_offset, AdpcmRawData, 0, audio_len);
							//
							G711uLaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);

							AudioFrame audio_frame = new AudioFrame(audio_len * 2);
							// Each 16-bit sample is written low byte first, so n input bytes give
							// 2n output bytes.
							for(int c = 0; c < audio_len; c++) {
								audio_frame.m_buffer[c * 2] = (byte)(pDstData[c] & 0xff);
								audio_frame.m_buffer[c * 2 + 1] = (byte)(pDstData[c] >> 8 & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} 
							catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP[A_PCMU]", e.getMessage() + e.getStackTrace());
							}

						}
						else if(fhead.byEncStandard == (byte)0x82){// pcma
							audio_offset = 0;
							audio_len = byData_len - audio_offset;
							if(audio_len > AdpcmRawData.length || audio_len > pDstData.length) {
								Log.e("searchPcVideo_LOOP", "Skip audio_len="+audio_len);
								continue;
							}
							System.arraycopy(fhead.byData, audio_offset, AdpcmRawData, 0, audio_len);

							//
							G711ALaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);

							AudioFrame audio_frame = new AudioFrame(audio_len * 2);
							for(int c = 0; c < audio_len; c++) {
								audio_frame.m_buffer[c * 2] = (byte)(pDstData[c] & 0xff);
								audio_frame.m_buffer[c * 2 + 1] = (byte)(pDstData[c] >> 8 & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} 
							catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP[A_PCMA]", e.getMessage() + e.getStackTrace());
							}
						}
						else if(fhead.byEncStandard == (byte)0x83){// linear pcm
							audio_offset = 0;
							audio_len = byData_len - audio_offset;
							// Linear PCM needs no decoding, so only the input buffer limits its
							// length.
							if(audio_len > AdpcmRawData.length) {
								Log.e("searchPcVideo_LOOP", "Skip audio_len="+audio_len);
								continue;
							}
							System.arraycopy(fhead.byData, audio_offset, AdpcmRawData, 0, audio_len);
							AudioFrame audio_frame = new AudioFrame(audio_len);
							for(int c = 0; c < audio_len; c++) {
								audio_frame.m_buffer[c] = (byte)(AdpcmRawData[c] & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} 
							catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP[A_LPCM]", e.getMessage() + e.getStackTrace());
							}
						}
						else {   // ADPCM	
							// ADPCM payload: predictor value at byte 28, step index at byte 30,
							// encoded data from byte 32.
							audio_offset = 28;
							adpcm_state.valprev[0] = Converter.byteArray2Short(fhead.byData,audio_offset);//0
							adpcm_state.index[0] = Converter.byteArray2Short(fhead.byData,audio_offset+2);//2
							audio_offset = audio_offset+4;
							audio_len = byData_len - audio_offset;
							// Each ADPCM byte yields two samples, so at most 2048 input bytes fit
							// pDstData; 256 bytes give 512 samples and a 1024-byte frame.
							if(audio_len < 0 || audio_len > AdpcmRawData.length || audio_len > pDstData.length / 2) {
								Log.e("searchPcVideo_LOOP", "Skip audio_len="+audio_len);
								continue;
							}
							Log.i("audio_DATAConnect_LOOP[ADPCM]", "=== audio_len>"+audio_len);
							System.arraycopy(fhead.byData, audio_offset, AdpcmRawData, 0, audio_len);
							Adpcm2PcmDecoder(AdpcmRawData, pDstData, audio_len, adpcm_state.valprev, adpcm_state.index);
							
							AudioFrame audio_frame = new AudioFrame(audio_len * 4);
							for(int c = 0; c < audio_len * 2; c++) {
								audio_frame.m_buffer[c * 2] = (byte)(pDstData[c] & 0xff);
								audio_frame.m_buffer[c * 2 + 1] = (byte)(pDstData[c] >> 8 & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} 
							catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP[ADPCM]", e.getMessage() + e.getStackTrace());
							}
						}
					}	
				}
				
				if((fhead_byID.equals("pteeeld")&&(fhead.dwLength < 573440))) {
					if(((fhead.byEncSize != (byte)0x01) || (fhead.byFrameType != (byte)0x03)) && (fhead.byStreamType == (byte)0x03)) {
						// for GPS
						if (fhead.byFrameType == (byte)0x10) {
							try{
								GpsCoordinate gps = new GpsCoordinate();
								byte[] gps_data = m_lastGps_pb.data;
								System.arraycopy(fhead.byData, 0, gps_data, 0, 100);
								gps_data[99] = 0;
								// Speed, channel and position are filled in and queued only when
								// the coordinates parse.
								if (GPS_Str2Deg(gps_data, gps)){
									GPS_Str2Speedx10(gps_data, gps);
									gps.m_ch = fhead.byCh;
									gps.m_pos = (int)ch ;
									gps.m_dev_name = "Playback";
									//Add to GPS flow control
									GPSReceiveQueue.m_gpsQueue.put(gps);
									GPSReciver.GPSThread_Wakeup();
								}
							}catch(InterruptedException e) {
								Log.i("gps_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
							}
						}
					}
				}
				// The lock pairs with the write in SetPlaybackCmd, so the loop reads m_cmd as the
				// command thread left it.
				cmdLock.lock();
				ret = m_cmd;
				cmdLock.unlock();
				// Outside SF mode the pass tracking is cleared.
				if(ret != Message_H.PB_ENUM.PB_SF.get_value()) {
					sf_count = 0;
					sfFirstCameraTile = "";
				}
				// In SF mode the first frame's 9-byte title is remembered, and the loop stops when
				// a later frame carries that same title again.
				if(ret==Message_H.PB_ENUM.PB_SF.get_value()) {
					String tmpCameraTitle = Converter.convertByteArrayToString(fhead.cTag,9,charsetName);
					if(sf_count == 0) {
						sfFirstCameraTile = Converter.convertByteArrayToString(fhead.cTag,9,charsetName);
					} else {
						if(tmpCameraTitle.equals(sfFirstCameraTile)) {
							m_threadEnable=false;
						}
					}
					sf_count++;
				}
			}
		}
		Log.e("searchPcVideo_LOOP", "End of loop");
		// Cleared last, which releases callers spinning on mLOOP.
		mLOOP = false;
	}
	// Parses latitude/longitude from an NMEA sentence ($GPRMC, $GPGLL, $GPGGA)
	private boolean gps_coordinate(byte[] data, GpsCoordinate gpsData)
	{
		// Fields 3 to 6 for RMC, 1 to 4 for GLL and 2 to 5 for GGA give latitude, its hemisphere,
		// longitude and its hemisphere. A number that fails to parse zeroes that coordinate and
		// returns false; a missing field leaves it unchanged while the result stays true. Any
		// other sentence type returns false.
		byte[] val = new byte[100];
		byte[] dir = new byte[100];;
		boolean isSouth = false;
		boolean isWest = false;
		boolean result = false;

		String dataString = new String(data);
		if (dataString.substring(0,6).equals("$GPRMC")) {
		    if (gps_field(3, data, val) && gps_field(4, data, dir)) {
		    	int i;
		    	// The value ends at the first zero byte, which gps_field writes after the copied
		    	// field.
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}
		    	
		    	try {
		    		gpsData.m_latitude = GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_latitude = 0;	
		    		return false;
		    	}
	    		if (dir[0] == 83) { // 'S'
	    			isSouth = true;
	    		}
	    		else {
	    			isSouth = false;
	    		}
		    }

		    if (gps_field(5, data, val) && gps_field(6, data, dir)) {
		    	int i;
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}
		    	try {
		    		gpsData.m_longitude= GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_longitude = 0;
		    		return false;
		    	}
	    		if (dir[0] == 87) { // 'W'
	    			isWest = true;
	    		}
	    		else {
	    			isWest = false;
	    		}
		    }
		    result = true;
		}
		else if (dataString.substring(0,6).equals("$GPGLL")) {
		    if (gps_field(1, data, val) && gps_field(2, data, dir)) {
		    	int i;
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}
		    	
		    	try {
		    		gpsData.m_latitude = GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_latitude = 0;
		    		return false;
		    	}
	    		if (dir[0] == 83) { // 'S'
	    			isSouth = true;
	    		}
	    		else {
	    			isSouth = false;
	    		}
		    }

		    if (gps_field(3, data, val) && gps_field(4, data, dir)) {
		    	int i;
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}

		    	try {
		    		gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_longitude = 0;
		    		return false;
		    	}

	    		if (dir[0] == 87) { // 'W'
	    			isWest = true;
	    		}
	    		else {
	    			isWest = false;
	    		}
		    }
		    result = true;
		}
		else if (dataString.substring(0,6).equals("$GPGGA")) {
		    if (gps_field(2, data, val) && gps_field(3, data, dir)) {
		    	int i;
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}

		    	try {
		    		gpsData.m_latitude = GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_latitude = 0;
		    		return false;
		    	}

	    		if (dir[0] == 83) { // 'S'
	    			isSouth = true;
	    		}
	    		else {
	    			isSouth = false;
	    		}
		    }

		    if (gps_field(4, data, val) && gps_field(5, data, dir)) {
		    	int i;
		    	for(i = 0; i < val.length; i++) {
		    		if(val[i] == 0) {
		    			break;
		    		}
		    	}
		    	try {
		    		gpsData.m_longitude = GPS2DEG(Double.parseDouble(new String(val,0,i)));
		    	}
		    	catch(Exception e1) {
		    		gpsData.m_longitude = 0;
		    		return false;
		    	}

	    		if (dir[0] == 87) { // 'W'
	    			isWest = true;
	    		}
	    		else {
	    			isWest = false;
	    		}
		    }
		    result = true;
		}

	    // Hemisphere letters only set flags; south and west turn into negative degrees here, once
	    // both values are known.
	    if (isSouth) {
	    	gpsData.m_latitude = -gpsData.m_latitude;
	    }
	    if (isWest) {
	    	gpsData.m_longitude = -gpsData.m_longitude;
	    }

		return result;
	}
	
	/**
	 * Counts ',' and '*' from index 1, past the '$', so after field_num separators src_id is at
	 * the start of that field; "$GPGLL,4916.45,N" with field 1 gives "4916.45". Copies up to the
	 * next separator, CR, LF or end of src and zero-terminates dest. An empty field gives an empty
	 * string and true; too few separators give false with dest empty.
	 */
	private boolean gps_field(int field_num, byte[] src, byte[] dest) {
		int curr_field_num;
		int src_id;
		int src_len;
		int dest_id;
		boolean result = false;
	
		dest[0] = 0;
		dest_id = 0;
		curr_field_num = 0;
		src_id = 1;
	
		src_len = src.length;
		while (curr_field_num < field_num && src_id < src_len) {
			if (src[src_id] == 44 || src[src_id] == 42) {//',' or '*'  
			    curr_field_num++;
			}
			src_id++;
		}
	
		if (curr_field_num == field_num) {
			result = true;
			// copy up to the next ',', '*', CR or LF
			while (src_id < src_len && src[src_id] != 44 && src[src_id] != 42 && src[src_id] != 13 && src[src_id] != 10) {
			    dest[dest_id++] = src[src_id++];
			}
			dest[dest_id] = 0;
		}
		return result;
	}
	
	/**
	 * Stores speed in km/h times ten: RMC field 7 is in knots and is converted with 1.852, so 10
	 * knots give 185.2; VTG field 7 is already in km/h. Any other sentence, or a value that fails
	 * to parse, leaves 0.
	 */
	private void GPS_Str2Speedx10(byte[] data, GpsCoordinate gps)
	{
	    double speed = 0;
	    byte[] speed_str = new byte[32];
	    
	    try{
		    String dataString = new String(data);
		    if (dataString.substring(0,6).equals("$GPRMC")) {
		        gps_field(7,data,speed_str); // knots
		        int endPos = speed_str.length;
		        for(int i = 0; i < speed_str.length;i++) {
		        	if(speed_str[i] == 0) {
		        		endPos = i;
		        		break;
		        	}
		        }

		        speed = 1.852*Double.parseDouble(new String(speed_str,0,endPos));
		        speed = speed * 10;
		    }
		    else if (dataString.substring(0,6).equals("$GPVTG")) {
		        gps_field(7,data,speed_str); // Speed km/hr
		        int endPos = speed_str.length;
		        for(int i = 0; i < speed_str.length;i++) {
		        	if(speed_str[i] == 0) {
		        		endPos = i;
		        		break;
		        	}
		        }
		        speed = Double.parseDouble(new String(speed_str,0,endPos));
		    	speed = speed * 10;
		    }
	    }
	    catch(Exception e1) {
	    	
	    }
	    gps.m_speedx10 = speed;
	}
	
	/**
	 * True only when coordinates parse from an RMC, GLL or GGA sentence.
	 */
	private boolean GPS_Str2Deg(byte[] data, GpsCoordinate gpsCoordinate)
	{
	    if (gps_coordinate(data, gpsCoordinate))
	    	return true;
	    else
	    	return false;
	}
	
	/**
	 * Converts ddmm.mmmm to decimal degrees: 4916.45 gives 49 + 16.45 / 60 = 49.274167.
	 */
	private double GPS2DEG(double data)
	{
	    int deg;
	    deg = (int) (data / 100);
	    return (deg + (data - deg * 100.0) / 60);
	}
	
	/**
	 * Picks the charset name used to decode camera titles from the default locale's language code,
	 * falling back to the platform's default charset. For Chinese, an empty view locale or a Hong
	 * Kong, Taiwan or traditional locale gives BIG5, and a mainland or simplified locale gives
	 * GBK; any other Chinese locale keeps the default.
	 */
	public String getCurrentCharset()
	{
		String currentLocale = "";
		if(deviceView != null)
			currentLocale = deviceView.getResources().getConfiguration().locale.toString();
		String languageCode = Locale.getDefault().getLanguage().toLowerCase();
		String charsetString = Charset.defaultCharset().displayName();

		if(languageCode.contains("de") || languageCode.contains("cs") || languageCode.contains("pl")) {
			charsetString = "Cp1250";
		}
		else if(languageCode.contains("ru")) {
			charsetString = "Cp1251";
		}
		else if(languageCode.contains("it") || languageCode.contains("fr") || languageCode.contains("pt") || languageCode.contains("es")) {
			charsetString = "Cp1252";
		}
		else if(languageCode.contains("tr")) {
			charsetString = "Cp1254";
		}
		else if(languageCode.contains("el")) {
			charsetString = "Cp1253";
		}
		else if(languageCode.contains("th")) {
			charsetString = "Cp874";
		}
		else if(languageCode.contains("zh")) {
			if(currentLocale.equals("")||currentLocale.toString().equals("zh_HK")||Locale.TAIWAN.toString().equals(currentLocale)||Locale.TRADITIONAL_CHINESE.toString().equals(currentLocale))
				charsetString = "BIG5";
			else if(Locale.CHINA.toString().equals(currentLocale)||Locale.SIMPLIFIED_CHINESE.toString().equals(currentLocale))
				charsetString = "GBK";
		}
		else if(languageCode.contains("ja")) {
			charsetString = "SJIS";
		}
		else if(languageCode.contains("iw")) {
			charsetString = "Cp1255";
		}
		else if(languageCode.contains("ar") || languageCode.contains("fa")) {
			charsetString = "Cp1256";
		}
		else if(languageCode.contains("sv") || languageCode.contains("fi") || languageCode.contains("nb") || languageCode.contains("nn")
				|| languageCode.contains("da") || languageCode.contains("nl")) {
			charsetString = "Cp1252";
		}
		return charsetString;
	}
	
	/**
	 * Applies a playback command on a worker thread.
	 * @param command low 16 bits: command, high 16 bits: speed exponent
	 * @return always 1
	 */
	long SetPlaybackCmd(final int command) {
		// The work runs on a new thread that synchronizes on the instance, so commands apply one
		// at a time; the caller gets 1 back at once.
		new Thread(){
			public void run(){
				synchronized (LocalPB.this) {
				int cmd = command;
				// The high 16 bits are a power-of-two exponent: 0x00020004 gives speed 1 << 2 = 4
				// with command 4 (FF).
				int speed_tmp = (cmd & 0xffff0000) >> 16;
				int cmd_tmp = cmd & 0xffff;
				speed_tmp = (1 << speed_tmp);

				// Every command first stops the loop and waits for it to exit, so channels are
				// reset or reconfigured only while it is not running.
				m_threadEnable=false;
				while(mLOOP) {
					try {
						sleep(0,100);
	 				} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				switch(cmd_tmp)
				{
				// Rewind resets every channel and the gap base to the overall start, but leaves
				// the loop stopped.
				case 0://rewind to start
					isForward=true;
					isFast=false;
					lastFrameTime = m_startTime;
					Log.i("SetPlaybackCmd", "m_startTime="+m_startTime);
					Log.i("SetPlaybackCmd", "lastFrameTime="+lastFrameTime);
					pb_speed = 1;
					for(int i = 0; i < fileNameList.size(); i++) {
						LocalPBChannelCtrl localPBChCtrl = fileNameList.get(i);
						localPBChCtrl.reset();
					}
				break;
				case 2://play
					Log.i("SetPlaybackCmd", "PB_PLAY");
					isForward=true;
					isFast=false;
					// Play, FF and FB restart the wall-clock schedule at now; SF keeps the old
					// schedule.
					initTime=(double)((double)System.currentTimeMillis()/1000.0);
					pb_speed=1;
					m_threadEnable=true;
				break;
				case 4://FF
					Log.i("SetPlaybackCmd", "PB_FF");
					isForward=true;
					isFast=true;
					initTime=(double)((double)System.currentTimeMillis()/1000.0);
					pb_speed = (int)speed_tmp;
					m_threadEnable=true;
				break;
				case 6://FB
					Log.i("SetPlaybackCmd", "PB_FB  speed="+speed_tmp);
					isForward=false;
					isFast=true;
					initTime=(double)((double)System.currentTimeMillis()/1000.0);
					pb_speed = (int)speed_tmp;
					m_threadEnable=true;
				break;
				// Pause leaves m_threadEnable false, so the loop stays stopped.
				case 3://Pause
					Log.i("SetPlaybackCmd", "PB_PAUSE");
					isForward=true;
					isFast=false;
					pb_speed = 1;
				break;
				case 5://SF
					Log.i("SetPlaybackCmd", "PB_SF");
					isForward=true;
					isFast=false;
					pb_speed = 1;
					m_threadEnable=true;
				break;
				// An unknown command leaves the loop stopped and changes no other state.
				default:
					return;
				}
				// Direction and fast flags are pushed to every channel before the loop starts.
				for(int i = 0; i < fileNameList.size(); i++) {
					LocalPBChannelCtrl localPBChCtrl = fileNameList.get(i);
					localPBChCtrl.isFast=isFast;
					localPBChCtrl.isForward=isForward;
				}
				cmdLock.lock();
				m_cmd = cmd_tmp;
				cmdLock.unlock();
				// mLOOP is set here, before the thread starts, so a following command waits for
				// this loop even if it has not begun running yet.
				if(m_threadEnable) {
					mLOOP = true;
					new Thread(){
						public void run(){
							searchPcVideo_LOOP();
						}
					}.start();
				}
				pb_state = cmd_tmp;
				}
			}
			}.start();
		return 1;
	}
}
