package bellevio.com.atecsubsystem;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Runs the receive loop for one device until m_DataRecv_Exit is set. It sorts frames into the
 * video, audio and GPS queues.
 */
class GraphCtrl extends Thread implements GraphCtrl_H {
	boolean m_DataRecv_Exit;
	String m_device_name;
	ADPCM_STATE adpcm_state;
	Message_H.VideoFormat m_VideoSystem;
	int m_live_chs;
	int m_live_auds;
	int m_pb_chs;
	int m_pb_auds;
	int m_live_chs32;
	int m_live_auds32;
	int m_pb_chs32;
	int m_pb_auds32;
	int m_dev_type;
	boolean m_is_playback;
	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;

	boolean m_is_pb_normal_play;
	//pb play time
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;
	long current_sys_time;
	long last_sys_time;
	boolean m_clear_pb_time_queue;
	/**
	 * Frame timestamp taken from a playback frame, used to average playback timing.
	 */
	class PB_Time{
		int msec;
		int sec;
	}


	/**
	 * Reads packets from netStream until m_DataRecv_Exit is set, then sets dataLoopIsFinish. The
	 * flag is checked after each blocking step so the loop can stop promptly.
	 */
	void DATAConnect_LOOP() throws IOException {
		dataLoopIsFinish = false;
		StrmPktHead_Tag pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag tmp_pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag last_pktHead = new StrmPktHead_Tag();

		byte[] bCamTitleEX = new byte[8];

		byte[] AdpcmRawData = new byte[4096]; //宣告ADPCM Buffer初使化
		short[] pDstData = new short[4096];	 //宣告PCM Buffer初使化
		FrameData_Tag fhead = new FrameData_Tag();

		// A packet header is 28 bytes: start code, length, token and send number, then tp.
		int StrmPktHead_len = 28;
		int i = 0;
		int len = StrmPktHead_len;
		int read_len;
		byte[] pBuf = new byte[StrmPktHead_len];
		byte[] pBuf_2= new byte[StrmPktHead_len];

		boolean bFound;
		boolean is_complete = false;
		// set once a stream packet header has been found
		boolean pktHeadFound = false;

		int ptr;
		int ptr_server;
		int tmp;
		int total;

		byte[] byte_fhead = new byte[573440];
		byte pes_ext_title_len;

		String childCharset = "";
		int magic_no_for_go_back = -1;

		boolean last_pb_state = false;
		while ( false == m_DataRecv_Exit ) {
			// every new packet search reads a whole header into the start of the buffer
			len = StrmPktHead_len;
			i = 0;

			while ( false == m_DataRecv_Exit ) {
				/*
				 * Looking for a Stream Packet header
				 */
				is_complete = false;
				bFound = false;

				read_len = netStream.read_data(pBuf, i, len);
				if ( m_DataRecv_Exit ) {
					break;
				}
				// On a short read the same span is read again after 10 ms, with i and len
				// unchanged.
				if (read_len != len) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						System.out.printf("sleep(10) in method of DATAConnect_LOOP() \n");
					}
					continue;
				}

				// Look for the 0xff5656ff start code at offsets 0 to 20. If it is not found, the
				// loop leaves i at 21.
				for (i = 0; i <= 20; i++) {
					tmp = Converter.byteArray2Int(pBuf, i);
					if (tmp == 0xff5656ff) {
						bFound = true;
						len = StrmPktHead_len - i;
						break;
					}
				}

				// With no start code, the 7 bytes from offset 21 move to the front, and the next
				// read fills offsets 7 to 27 (len = 21, i = 7).
				if (false == bFound) {
					// keep the unsearched tail and read the rest behind it
					System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
					System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
					len = i;
					i = StrmPktHead_len - len;

					continue;
				}

				// Here the header starts at offset i, so only 28 - i of its bytes are present. For
				// example, i = 5 keeps 23 bytes and reads the last 5 at offset 23.
				if (i != 0) {
					if ( m_DataRecv_Exit ) {
						break;
					}

					// move the header to the start of the buffer and read its missing bytes
					System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
					System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
					if (i != netStream.read_data(pBuf, len, i) || m_DataRecv_Exit) {
						break;
					}
				}

				pktHeadFound = true;

				/* 0xff5656ff header is found. */
				ptr = 0;
				pktHead.dwStartCode = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				pktHead.dwLength = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				pktHead.dwToken = Converter.byteArray2Int(pBuf, ptr);  //dwToken, high bit set is playback
				ptr += 4;
				pktHead.dwSendNo = Converter.byteArray2Int(pBuf, ptr);
				ptr += 4;
				System.arraycopy(pBuf, ptr, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));


				// A payload longer than byte_fhead (573440 bytes) ends the search with is_complete
				// still false, so no frame is delivered.
				if (pktHead.dwLength > 573440 || m_DataRecv_Exit ) {
					break;
				}


				total = netStream.read_data(byte_fhead, 0, pktHead.dwLength);
				if (total < pktHead.dwLength) {
					break;
				}

				// For dev_type 1 the payload begins with a second 28-byte packet header. The outer
				// header stays in tmp_pktHead, whose dwToken selects the child device. The inner
				// header replaces pktHead, so the frame header starts at offset 28 (ptr_server).
				if (m_dev_type == 1) {
					tmp_pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
					pktHead.dwStartCode = Converter.byteArray2Int(byte_fhead, 0);
					int ptr_index = 4;
					tmp_pktHead.dwLength = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwLength = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 8;
					tmp_pktHead.dwToken = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwToken = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 12;
					tmp_pktHead.dwSendNo = Converter.byteArray2Int(pBuf, ptr_index);
					pktHead.dwSendNo = Converter.byteArray2Int(byte_fhead, ptr_index);
					ptr_index = 16;
					System.arraycopy(pBuf, ptr_index, tmp_pktHead.tp, 0, Sizeof.sizeof(tmp_pktHead.tp));
					System.arraycopy(byte_fhead, ptr_index, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));

				}


				if ( m_DataRecv_Exit ) {
					break;
				}

				try {
					sleep(0);
				} catch (InterruptedException e) {
					System.out.printf("sleep(0) in method of DATAConnect_LOOP() \n");
				}
				is_complete = true;
				break;
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			// The frame header is 92 bytes and ends with dwCheckSum at offset 88.
			ptr_server = (m_dev_type == 1) ? 28 : 0;

			ptr = ptr_server;
			System.arraycopy(byte_fhead, ptr, fhead.byID, 0, Sizeof.sizeof(fhead.byID));
			ptr += 8;
			fhead.byVersion = byte_fhead[ptr++];
			fhead.byCh = byte_fhead[ptr++];
			fhead.byAudioCh = byte_fhead[ptr++];
			System.arraycopy(byte_fhead, ptr, fhead.cTag, 0, Sizeof.sizeof(fhead.cTag));
			ptr += 9;
			System.arraycopy(byte_fhead, ptr, fhead.cTagReserved, 0, Sizeof.sizeof(fhead.cTagReserved));
			ptr += 2;
			fhead.byStreamType = byte_fhead[ptr++];
			fhead.byFrameType = byte_fhead[ptr++];
			fhead.byEncStandard = byte_fhead[ptr++];
			fhead.byEncSize = byte_fhead[ptr++];
			fhead.byiIPS = byte_fhead[ptr++];
			fhead.byoIPS = byte_fhead[ptr++];
			fhead.dwLength = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			// Only the first byte of the two-byte time code is read.
			fhead.wTimeCode = byte_fhead[ptr];
			ptr += 2;
			fhead.byStatus = byte_fhead[ptr++];
			System.arraycopy(byte_fhead, ptr, fhead.byReserved1, 0, Sizeof.sizeof(fhead.byReserved1));
			ptr += 5;
			fhead.dwSec = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwMs = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwHiPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwLoPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwOffPrevGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwOffNextGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwChSeq = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			fhead.dwSequence =Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
			System.arraycopy(byte_fhead, ptr, fhead.byReserved2, 0, Sizeof.sizeof(fhead.byReserved2));
			ptr += 16;
			fhead.dwCheckSum = Converter.byteArray2Int(byte_fhead, ptr);

			// payload starts after the 92-byte frame header, plus a 32-byte extension unless dwLength == 100
			String camTitleEX = "";
			if (fhead.dwLength == 100) {
				ptr = ptr_server + 92;
				tmp = fhead.dwLength;
			} else {
				String key = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
				childCharset = MapCtrl.getDVRCharset(key);

				// Byte 27 of the 32-byte extension flags a title extension with its high bit, and
				// its low 7 bits give the length. For example, 0x85 means 5 title bytes, starting
				// at extension offset 19.
				pes_ext_title_len = byte_fhead[ptr_server + 92 + 27];
				int ext_title_len = 0;
				if((pes_ext_title_len & 0x80) > 0) {
					ext_title_len = (pes_ext_title_len & 0x7f);
				}

				// At most 8 title bytes are used, because bCamTitleEX holds 8. Larger lengths give
				// an empty extension.
				if((ext_title_len > 0) && (ext_title_len <= 8)) {
					System.arraycopy(byte_fhead, ptr_server + 92 + 19, bCamTitleEX, 0, ext_title_len);
					if(m_dev_type == 1) {
						camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, ext_title_len, childCharset);
					} else {
						camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, ext_title_len, m_dvrCharset);
					}
				} else {
					camTitleEX = "";
				}
				ptr = ptr_server + 92 + 32;
				tmp = fhead.dwLength - 32;
			}

			// If the copy fails, this packet is skipped after 100 ms. That includes the
			// acknowledgement at the end of the outer loop.
			try {
				System.arraycopy(byte_fhead, ptr, fhead.byData, 0, tmp);
			} catch (Exception e) {
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			if (is_complete) {
				String child_name = "";
				if (m_dev_type == 1) {
					child_name = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
				}

				boolean isPlayback = false;
				// The high bit of dwToken marks playback data. Frames whose mode differs from
				// m_is_playback are ignored.
				if ((pktHead.dwToken & 0x80000000) == 0x80000000) {
					isPlayback = true;
				}

				if (m_is_playback == isPlayback) {
					String fhead_byID = Converter.convertByteArrayToString(fhead.byID, Sizeof.sizeof(fhead.byID));
					if (fhead_byID.equals("pteeeld") && fhead.dwLength != 100 && fhead.dwLength < 573440 && fhead.byStreamType == 2) {

						// PAL frames with byEncSize 1 and frame type 3 are dropped.
						if ((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& (fhead.byEncSize == 1) && (fhead.byFrameType == 3)) {
						} else {

							if ( m_DataRecv_Exit ) {
								break;
							}

							if ( m_dev_type != 1 ) {
								int channel_mask = 0x0;
								int channel_mask32 = 0x0;
								if (fhead.byCh < 32) {
									channel_mask = (1 << fhead.byCh);
								} else if (fhead.byCh >= 32 && fhead.byCh < 64) {
									channel_mask32 = (1 << (fhead.byCh - 32));
								}

								// Channels 0 to 31 are tested in the low mask and 32 to 63 in the
								// high mask. For example, byCh 35 tests bit 3 of the *_chs32 mask.
								// Channels 64 and above give both masks 0, so they always pass.
								if (((!isPlayback) &&
									(((m_live_chs & channel_mask) != channel_mask) ||
									((m_live_chs32 & channel_mask32) != channel_mask32))) ||
									((isPlayback) &&
										(((m_pb_chs & channel_mask) != channel_mask) ||
										((m_pb_chs32 & channel_mask32) != channel_mask32)))) {

									// The continue skips the acknowledgement at the end of the
									// loop, so a dropped frame is acknowledged here.
									FrameReceiveQueue.m_videoQueue.clear();
									if (pktHeadFound && m_dev_type == 0) {
										SendDataRecvAck(last_pktHead, pktHead);
									}
									continue;
								}
							}
							int vBufferSize = tmp;
							Frame recv_frame = new Frame(vBufferSize);

							recv_frame.m_bytesRead = vBufferSize;
							recv_frame.m_byEncSize = fhead.byEncSize;
							recv_frame.m_ch = fhead.byCh;
							recv_frame.m_nowTime = fhead.dwSec;
							recv_frame.m_byEnc_std = fhead.byEncStandard;
							if (m_dev_type == 1) {
								recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9,  childCharset) + camTitleEX;
							} else {
								recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, m_dvrCharset) + camTitleEX;
							}
							if (m_dev_type == 1) {
								recv_frame.m_devName = child_name;
							} else {
								recv_frame.m_devName = m_device_name;
							}
							recv_frame.m_videoFormat = m_VideoSystem;
							recv_frame.m_byFrameType = fhead.byFrameType;
							if (m_dev_type == 1) {
								recv_frame.m_is_sdevice = true;
								recv_frame.m_magic_no = tmp_pktHead.dwToken;
							} else {
								recv_frame.m_is_sdevice = false;
								recv_frame.m_magic_no = -1;
							}
							System.arraycopy(fhead.byData, 0, recv_frame.m_ch_buffer, 0, vBufferSize);
							try {
								/*
								 * Clear m_videoQueue when switching between live and playback
								 */
								if (isPlayback != last_pb_state) {
									FrameReceiveQueue.m_videoQueue.clear();
								}
								last_pb_state = isPlayback;
								FrameReceiveQueue.m_videoQueue.put(recv_frame);
								H264Decoder.H264Thread_Wakeup();
							} catch (InterruptedException e) {
								Log.i("frame_DATAConnect_LOOP", e.getStackTrace() + " - "
													+ e.getMessage());
							}

							// calc pb avg time
							if(isPlayback && m_is_pb_normal_play) {
								current_sys_time = System.currentTimeMillis() / 1000;
								if(magic_no_for_go_back < 0) {
									if(1 == m_dev_type) {
										magic_no_for_go_back = tmp_pktHead.dwToken;
									}
								}

								// Removing the oldest sample first keeps the playback timing
								// history at no more than 6 entries.
								if(m_pbTimeQueue.size() == 6) {
									try {
										m_pbTimeQueue.take();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								// A sample is taken only when the history is empty or the
								// wall-clock second has just advanced by exactly 1. For dev_type
								// 1, samples come only from the child whose token was seen first.
								if (((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1) && m_dev_type == 0) ||
										(((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1) && 
												magic_no_for_go_back == tmp_pktHead.dwToken) && 1 == m_dev_type) ) {
									try {
										PB_Time pbTime = new PB_Time();
										pbTime.msec = fhead.dwMs;
										pbTime.sec = fhead.dwSec;

										// A time that is not later than the newest sample resets
										// the history and the chosen child. For example, newest
										// 120 s 500 ms and new 120 s 400 ms clears the queue.
										if(m_pbTimeQueue.size() != 0) {
										
											int size = m_pbTimeQueue.size();
											Object [] timeArray = m_pbTimeQueue.toArray();
											if((((PB_Time)timeArray[size - 1]).sec > fhead.dwSec) || 
												((((PB_Time)timeArray[size - 1]).sec == fhead.dwSec) && 
												(((PB_Time)timeArray[size - 1]).msec >= fhead.dwMs))) {
												m_pbTimeQueue.clear();
												magic_no_for_go_back = -1;
											}
										}
										m_pbTimeQueue.put(pbTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									last_sys_time = current_sys_time;
								}
								calcPB_AvgTime();
							}
							// A pending clear request takes effect only after a playback video
							// frame has been handled.
							if(m_clear_pb_time_queue) {
								m_pbTimeQueue.clear();
								m_clear_pb_time_queue = false;
								magic_no_for_go_back = -1;
							}
						}
					}

					if (fhead.byStreamType == 1) {
						// Stream type 1 is audio. byEncSize 16 selects 16000 Hz and any other
						// value 8000 Hz. The player is rebuilt whenever the rate changes.
						int sampleRate_tmp =(fhead.byEncSize == 16) ? 16000:8000;
						if(Audio_Struct.m_player == null){
							Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
							Audio_Struct.AudioThread_Player_Start();
						}
						else if (Audio_Struct.m_player.getSampleRate() != sampleRate_tmp) {
							Audio_Struct.AudioThread_Player_Stop();
							Audio_Struct.AudioThread_Player_Init(sampleRate_tmp);
							Audio_Struct.AudioThread_Player_Start();
						}
					}

					boolean pb_auds_tmp1 = false;
					boolean pb_auds_tmp2 = false;
					// Playback audio is enabled per channel bit. Channels 64 and above never
					// enable it.
					if (fhead.byCh < 32) {
						if ((m_pb_auds != 0) && (( m_pb_auds & (1 << fhead.byCh)) != 0)) {
							pb_auds_tmp1 = true;
						} else {
							pb_auds_tmp1 = false;
						}
					} else if (fhead.byCh >= 32 && fhead.byCh < 64) {
						if ((m_pb_auds32 != 0) && ((m_pb_auds32 & (1 << (fhead.byCh - 32))) != 0)) {
							pb_auds_tmp2 = true;
						} else {
							pb_auds_tmp2 = false;
						}
					}

					boolean play_pb_audio = pb_auds_tmp1 | pb_auds_tmp2;

					// Any nonzero live audio mask admits every channel's audio.
					if ( Audio_Struct.m_player != null && fhead.byStreamType == 1 &&
							(( m_live_auds != 0 || m_live_auds32 != 0) || play_pb_audio )) {
						if (m_is_playback == isPlayback) {
							// Audio is decoded only when bit 0x08 of byVersion is set and the
							// payload fits the decode buffers.
							if ((fhead.byVersion & 0x08) > 0 &&
									audioLengthFits(fhead.byEncStandard, tmp, AdpcmRawData.length, pDstData.length)) {
								if (fhead.byEncStandard == (byte) 0x81) {

									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                                //PCMU
									c = j;
									audio_len = tmp - c;
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									G711uLaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);
									AudioFrame audio_frame = new AudioFrame(audio_len * 2);
									int count = 0;
									// Each G.711 byte becomes one 16-bit sample, written low byte
									// first, so 160 input bytes give 320 output bytes.
									for (c = 0, count = 0; c < audio_len; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xff);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_PCMU]", e.getMessage() + e.getStackTrace());
									}
								} else if (fhead.byEncStandard == (byte) 0x82) {

									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                         //PCMA
									c = j;
									audio_len = tmp - c;
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									G711ALaw2PcmDecoder(AdpcmRawData, pDstData, audio_len);
									AudioFrame audio_frame = new AudioFrame(audio_len * 2);
									int count = 0;
									for (c = 0, count = 0; c < audio_len; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xff);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_PCMA]", e.getMessage() + e.getStackTrace());
									}
								} else if (fhead.byEncStandard == (byte) 0x83) {

									int j = 0;
									int c = 0;
									int audio_len = 0;

									j = 0;                                         //LPCM
									c = j;
									audio_len = tmp - c;

									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);

									AudioFrame audio_frame = new AudioFrame(audio_len);
									for (c = 0; c < audio_len; c++) {
										audio_frame.m_buffer[c] = (byte) (AdpcmRawData[c] & 0xff);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[A_LPCM]", e.getMessage() + e.getStackTrace());
									}
								} else {
									int j;
									int c;
									int audio_len;

									// The ADPCM predictor state sits at payload offsets 28 and 30,
									// and coded samples start at 32.
									j = 28;
									adpcm_state.valprev[0] = Converter.byteArray2Short(fhead.byData, j);
									j+=2;
									adpcm_state.index[0] = Converter.byteArray2Short(fhead.byData, j);
									j+=2;

									c = j;                                         //ADPCM
									audio_len = tmp - 32;
									Log.i("audio_DATAConnect_LOOP[ADPCM]", "=== audio_len>"+audio_len);
									System.arraycopy(fhead.byData, c, AdpcmRawData, 0, audio_len);
									Adpcm2PcmDecoder(AdpcmRawData, pDstData, audio_len, adpcm_state.valprev, adpcm_state.index);
									AudioFrame audio_frame = new AudioFrame(audio_len * 4);

									int count = 0;
									// Each ADPCM byte yields two 16-bit samples, written low byte
									// first. For example, 256 bytes give 512 samples and 1024
									// output bytes.
									for (c = 0, count = 0; c < audio_len * 2; c++, count += 2) {
										audio_frame.m_buffer[count] = (byte) (pDstData[c] & 0xFF);
										audio_frame.m_buffer[count + 1] = (byte) ((pDstData[c] >> 8) & 0xFF);
									}
									try {
										FrameReceiveQueue.m_audioQueue.put(audio_frame);
										Audio_Struct.AudioThread_Player_Wakeup();
									} catch (InterruptedException e) {
										Log.i("audio_DATAConnect_LOOP[ADPCM]", e.getMessage() + e.getStackTrace());
									}
								}
							}
						}
					}

					// Stream type 3 with frame type 0x10 carries GPS text. It is queued only when
					// GPS_Str2Deg accepts it.
					if (fhead_byID.equals("pteeeld") && fhead.dwLength < 573440 &&
							((m_VideoSystem != Message_H.VideoFormat.PAL) || (fhead.byEncSize != 1) || (fhead.byFrameType != 3)) &&
							fhead.byStreamType == 3 && fhead.byFrameType == 0x10) {
						try {

							GpsCoordinate gps = new GpsCoordinate();
							byte[] gps_data;
							if(isPlayback) {
								gps_data = m_lastGps_pb.data;
							} else {
								gps_data = m_lastGps_live.data;
							}

							// The 100 GPS bytes overwrite the last fix for the current mode. Byte
							// 99 is zeroed to end the text.
							System.arraycopy(fhead.byData, 0, gps_data, 0, 100);
							gps_data[99] = 0;
							if(GPS_Str2Deg(gps_data, gps)){
								GPS_Str2Speedx10(gps_data, gps);

								gps.m_ch = fhead.byCh;
								if (m_dev_type == 1) {
									gps.m_dev_name = child_name;
								} else {
									gps.m_dev_name = m_device_name;
								}
								GPSReceiveQueue.m_gpsQueue.put(gps);
								GPSReciver.GPSThread_Wakeup();
							}

						} catch (InterruptedException e) {
							Log.i("gps_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
						}
					}
				}
			}

			try {
				sleep(0);
			} catch (InterruptedException e) {
				System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n");
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

			// Only dev_type 0 acknowledges, once per packet whose header was found.
			if (pktHeadFound && (m_dev_type == 0)) {
				SendDataRecvAck(last_pktHead, pktHead);
			}

			if ( m_DataRecv_Exit ) {
				break;
			}

		} // end of big while(!m_DataRecv_Exit)
		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+this.m_device_name);
		dataLoopIsFinish=true;
	}


	/**
	 * Checks that an audio payload fits AdpcmRawData and pDstData before decoding. G.711 payloads
	 * give one sample per byte. LPCM is only copied. ADPCM skips 32 leading bytes and gives two
	 * samples per byte, so a 4096-entry PCM buffer caps its payload at 2048 bytes (dataLen up to
	 * 2080).
	 */
	private static boolean audioLengthFits(byte encStandard, int dataLen, int rawLen, int pcmLen) {
		if (encStandard == (byte) 0x81 || encStandard == (byte) 0x82) {
			return dataLen >= 0 && dataLen <= rawLen && dataLen <= pcmLen;
		}
		if (encStandard == (byte) 0x83) {
			return dataLen >= 0 && dataLen <= rawLen;
		}
		int adpcmLen = dataLen - 32;
		return adpcmLen >= 0 && adpcmLen <= rawLen && adpcmLen * 2 <= pcmLen;
	}

	NetStream netStream;

	boolean dataLoopIsFinish;
	
	String m_dvrCharset;
}
