package bellevio.com.atecsubsystem;
import android.util.Log;

class GraphCtrl extends Thread implements GraphCtrl_H {
	boolean bAck_AddShareMemsAccess;
	boolean bAck_ShareMemAccess;
	boolean bGet_Additional_Cfg_Ok;
	boolean bGet_Ok;
	byte[] share_mem_data;
	byte[] add_share_mem_data;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	boolean is_connecting;
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;
	boolean bCameras;
	boolean bNetworkEx;
	int m_dev_type;
	String m_dvrCharset;

	/**
	 * Returns 0 until the camera block has been fetched. ch must lie in 0..63 because chs holds 64
	 * channels.
	 */
	public int getCameraSaveToFileSecond(int ch) {

		int saveToFileSecond = 0;
		int[][] delay_tab = null;
		if (bCameras) {
			if (m_cameras.chs[ch].bHD) {
				if (m_cameras.chs[ch].nHDSize == 1) {
					delay_tab = Message_H.FHD_delay_tab;
				} else {
					delay_tab = Message_H.HD_delay_tab;
				}
			} else {
				// video size codes: 1 full D1, 2 half D1, 3 CIF, 9/10/11 the same for 960H
				if (m_cameras.chs[ch].nSize == 1) {
					delay_tab = Message_H.FD1_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 2) {
					delay_tab = Message_H.HD1_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 3) {
					delay_tab = Message_H.CIF_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 9) {
					delay_tab = Message_H.FD1_960H_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 10) {
					delay_tab = Message_H.HD1_960H_delay_tab;
				} else if (m_cameras.chs[ch].nSize == 11) {
					delay_tab = Message_H.CIF_960H_delay_tab;
				} else
					delay_tab = Message_H.FD1_delay_tab;
			}
			if (delay_tab != null) {
				try {
					// An nPreIPS of 0 indexes column 0 directly. Positive values are 1-based, so 5
					// reads column 4 of the row given by nQuality.
					if (m_cameras.chs[ch].nPreIPS - 1 < 0) {
						saveToFileSecond = delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS];
					} else {
						saveToFileSecond = delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS - 1];
					}

					Log.i("DeviceView", "saveToFileSecond=" + saveToFileSecond);

				} catch (Exception e) {
					Log.i("DeviceView", "exception=" + e.getMessage());
					// An out-of-range quality or rate falls back to the fixed entry [4][15], so
					// every delay table must be at least 5 × 16.
					saveToFileSecond = delay_tab[4][15];
				}
			}
		}
		return saveToFileSecond;
	}

	public void getCameras() {
		// Device type 1 never requests this block. After the first success, later calls return
		// without refreshing m_cameras.
		if (m_dev_type != 1) {
			if (!bCameras) {
				if (ShareMemAccess(13, m_cameras, m_cameras.Cameras_Size) == 1) {
					bCameras = true;
				}
			}
		}
	}

	public void getAlarmInputActs() {
		if (!bAlarmActs) {
			if (ShareMemAccess(2, m_alarmActs, m_alarmActs.AlarmActs_Size) == 1) {
				bAlarmActs = true;
			}
		}// end if (!bAlarmActs)
	}

	public void getNetWorkEx() {
		if (m_dev_type != 1) {
			if (!bNetworkEx) {
				if (ShareMemAccess(66, m_networkEx, m_networkEx.NetworkEx_Size) == 1) {
					bNetworkEx = true;
				}
			}
		}
	}

	@Override
	public void getSystem() {
		if (m_dev_type != 1) {
			long result = ShareMemAccess(10, m_sysData, m_sysData.SysData_Tag_Size, false);
			if (!bSysData) {
				if (result == 1) {
					bSysData = true;
				}

			}
		}

	}

	@Override
	public void getAuth() {

		if (m_dev_type != 1) {

			// 559 bytes is the auth block: 18 accounts of 15 + 15 + 1 bytes, plus one
			// default-login byte (18 × 31 + 1).
			int size = 559;

			long result = ShareMemAccess(5, m_authData, size, false);
			if (!bAuth) {
				if (result == 1) {
					bAuth = true;
				}
			}
		}
	}

	@Override
	public long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		// Ordinary share-memory ids must be below 19. A disconnected state or a size over 16384
		// also fails with -1 before anything is sent.
		if (d_id >= 19)
			return -1;

		// 4: set share memory, 5: get share memory
		int cmd;
		if (bSet) {
			cmd = 4;
		} else {
			cmd = 5;
		}

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;
		if (bSet) {
			VtShareMemSetTag sh_mem = new VtShareMemSetTag();
			sh_mem.auth_data = data;
			sh_mem.share_mem_id = d_id;
			// Set layout: the block id first, then the payload. The payload is 18 records of
			// username(15), password(15) and level(1), then defaultLogin, which must match the
			// size passed in.
			msg.param_len = Sizeof.sizeof(sh_mem.share_mem_id) + size;
			System.arraycopy(Converter.Int2ByteLH(sh_mem.share_mem_id), 0, msg.param, 0,
					Sizeof.sizeof(sh_mem.share_mem_id));
			ptr_index += (Sizeof.sizeof(sh_mem.share_mem_id));
			for (int i = 0; i < 18; i++) {
				System.arraycopy(sh_mem.auth_data.data[i].username, 0, msg.param, ptr_index, 15);
				ptr_index += 15;
				System.arraycopy(sh_mem.auth_data.data[i].password, 0, msg.param, ptr_index, 15);
				ptr_index += 15;
				msg.param[ptr_index] = sh_mem.auth_data.data[i].level;
				ptr_index += 1;
			}

			msg.param[ptr_index] = sh_mem.auth_data.defaultLogin;
			ptr_index += 1;

			// Cleared before SendMsg so that only a reply to this request sets it. The SysData
			// fallback branch reads it after the wait.
			bAck_ShareMemAccess = false;

			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				return 1;
			} else {
				return -1;
			}
		} else {
			msg.param_len = Sizeof.sizeof(d_id);
			msg.param = Converter.Int2ByteLH(d_id);
			bAck_ShareMemAccess = false;
			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				// Get replies carry the payload alone, with no id prefix, so parsing starts at
				// offset 0 in share_mem_data. The read order must mirror the set order above.
				ptr_index = 0;
				for (int i = 0; i < 18; i++) {
					System.arraycopy(share_mem_data, ptr_index, data.data[i].username, 0, 15);
					ptr_index += 15;
					System.arraycopy(share_mem_data, ptr_index, data.data[i].password, 0, 15);
					ptr_index += 15;
					data.data[i].level = share_mem_data[ptr_index];
					ptr_index += 1;
				}
				data.defaultLogin = share_mem_data[ptr_index];
				ptr_index += 1;
				return 1;
			}
		}
		return -1;
	}

	@Override
	public long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		// 4: set share memory, 5: get share memory
		int cmd;
		if (bSet) {
			cmd = 4;
		} else {
			cmd = 5;
		}

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;
		if (bSet) {
			VtShareMemSetTag sh_mem = new VtShareMemSetTag();
			sh_mem.sysdata_data = data;
			sh_mem.share_mem_id = d_id;
			msg.param_len = Sizeof.sizeof(sh_mem.share_mem_id) + size;
			System.arraycopy(Converter.Int2ByteLH(sh_mem.share_mem_id), 0, msg.param, 0,
					Sizeof.sizeof(sh_mem.share_mem_id));
			ptr_index += (Sizeof.sizeof(sh_mem.share_mem_id));

			// SysData layout: enable flag, 65 TSP bytes, zone index, offset hour and minute (2
			// bytes each), DST flag, six DST bytes, date format, language, then 20 trailing bytes.
			msg.param[ptr_index] = (byte) (sh_mem.sysdata_data.tsync.isEnable ? 1 : 0);
			ptr_index += 1;
			for (int i = 0; i < 65; i++) {
				msg.param[ptr_index] = sh_mem.sysdata_data.tsync.TSP[i];
				ptr_index += 1;
			}

			msg.param[ptr_index] = sh_mem.sysdata_data.tzone.index;
			ptr_index += 1;
			System.arraycopy(Converter.Short2ByteLH(sh_mem.sysdata_data.tzone.offset_hour), 0, msg.param, ptr_index,
					Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_hour));
			ptr_index += Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_hour);

			System.arraycopy(Converter.Short2ByteLH(sh_mem.sysdata_data.tzone.offset_min), 0, msg.param, ptr_index,
					Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_min));
			ptr_index += Sizeof.sizeof(sh_mem.sysdata_data.tzone.offset_min);

			msg.param[ptr_index] = (byte) (sh_mem.sysdata_data.tzone.isDSTEnable ? 1 : 0);
			ptr_index += 1;

			// daylight saving period, same layout as read back below
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_month;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_day;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.s_hour;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_month;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_day;
			ptr_index += 1;
			msg.param[ptr_index] = (byte) sh_mem.sysdata_data.tzone.dst.e_hour;
			ptr_index += 1;

			msg.param[ptr_index] = sh_mem.sysdata_data.tzone.dateTimeFormat;
			ptr_index += 1;

			msg.param[ptr_index] = sh_mem.sysdata_data.language;
			ptr_index += 1;

			// These 20 bytes are written as zeros, but the read path returns them as protectionKey
			// (4 × 5). The full block is 100 bytes.
			for (int j = 0; j < 20; j++) {
				msg.param[ptr_index] = 0;
				ptr_index += 1;
			}

			bAck_ShareMemAccess = false;

			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				return 1;
			} else {
				return -1;
			}
		} else {
			msg.param_len = Sizeof.sizeof(d_id);
			msg.param = Converter.Int2ByteLH(d_id);
			bAck_ShareMemAccess = false;
			if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
				data.tsync.isEnable = share_mem_data[ptr_index] > 0;
				ptr_index += 1;
				for (int i = 0; i < 65; i++) {
					data.tsync.TSP[i] = share_mem_data[ptr_index];
					ptr_index += 1;
				}

				data.tzone.index = share_mem_data[ptr_index];
				ptr_index += 1;
				data.tzone.offset_hour = (byte) ((share_mem_data[ptr_index]) | (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				data.tzone.offset_min = (byte) ((share_mem_data[ptr_index]) | (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;

				data.tzone.isDSTEnable = share_mem_data[ptr_index] > 0;
				ptr_index += 1;

				data.tzone.dst.s_month = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.s_day = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.s_hour = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_month = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_day = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dst.e_hour = share_mem_data[ptr_index];
				ptr_index += 1;

				data.tzone.dateTimeFormat = share_mem_data[ptr_index];
				ptr_index += 1;

				data.language = share_mem_data[ptr_index];
				m_dvrCharset = this.getDVRCharSet(data.language);

				ptr_index += 1;

				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 5; j++) {
						data.protectionKey[i][j] = share_mem_data[ptr_index];
						ptr_index += 1;
					}
				}

				return 1;
			}else{
				if(bAck_ShareMemAccess){
					// Even when the read is rejected, an acknowledged reply still holds the
					// language byte at offset 79 (1 + 65 + 1 + 2 + 2 + 1 + 6 + 1), so the charset
					// is taken from there.
					m_dvrCharset = this.getDVRCharSet(share_mem_data[79]);
				}
			}
		}
		return -1;
	}

	public long ShareMemAccess(int d_id, AlarmActs act_data, int size) {
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		cmd = 5;

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;

		msg.param_len = Sizeof.sizeof(d_id);
		msg.param = Converter.Int2ByteLH(d_id);
		bAck_ShareMemAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
			// Each of the 64 alarm records is 9 bytes: duration(2), flag byte, alarm out, focus
			// channel, preset, pre-record(2) and post-record(2). That makes 576 bytes in all.
			for (int i = 0; i < 64; i++)
			{
				act_data.data[i].nDuration = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				// Bits 0-5 are single flags. The top two bits (0xC0) are kept unshifted in
				// bResolved.
				act_data.data[i].bLog = (share_mem_data[ptr_index] & 0x01) > 0;
				act_data.data[i].bBuzzer = (share_mem_data[ptr_index] & 0x02) > 0;
				act_data.data[i].bMail = (share_mem_data[ptr_index] & 0x04) > 0;
				act_data.data[i].bFtpOut = (share_mem_data[ptr_index] & 0x08) > 0;
				act_data.data[i].bSMS = (share_mem_data[ptr_index] & 0x10) > 0;
				act_data.data[i].bScrnMsg = (share_mem_data[ptr_index] & 0x20) > 0;
				act_data.data[i].bResolved = (byte) (share_mem_data[ptr_index] & 0xC0);
				ptr_index += 1;
				act_data.data[i].nAlarmOut = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nFocusCh = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nGoToPreset = share_mem_data[ptr_index];
				ptr_index += 1;
				act_data.data[i].nPreRecord = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
				act_data.data[i].nPostRecord = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;
			}
			return 1;
		}
		return -1;
	}

	public long ShareMemAccess(int d_id, Cameras camera_data, int size) {
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		if (d_id >= 19)
			return -1;

		cmd = 5;

		if ((is_connecting == false) || (size > 16384/* 0x4000 */)) {
			return -1;
		}

		msg.cmd = (short) cmd;
		msg.bAck = true;

		msg.param_len = Sizeof.sizeof(d_id);
		msg.param = Converter.Int2ByteLH(d_id);
		bAck_ShareMemAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(5, 10) && bGet_Ok) {
			// A 4-byte header precedes the 64 channel records.
			camera_data.byBestRes = (share_mem_data[ptr_index]);
			ptr_index += 1;
			camera_data.bWatermark = (share_mem_data[ptr_index]) > 0;
			ptr_index += 1;
			camera_data.byCompression = share_mem_data[ptr_index];
			ptr_index += 1;
			camera_data.reserved = share_mem_data[ptr_index];
			ptr_index += 1;

			for (int i = 0; i < 64; i++)
			{
				camera_data.chs[i].nId = (share_mem_data[ptr_index]);
				ptr_index += 1;
				for (int j = 0; j < 9; j++) {
					// Title bytes are widened to char one by one, with no charset conversion.
					camera_data.chs[i].strTitle[j] = (char) (share_mem_data[ptr_index]);
					ptr_index += 1;
				}

				camera_data.chs[i].nSize = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nGroupId = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nStandard = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nQuality = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nPreIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nNormalIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nAlarmIPS = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nAudioCh = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nPtzId = (short) ((share_mem_data[ptr_index])
						| (share_mem_data[ptr_index + 1] << 8));
				ptr_index += 2;

				camera_data.chs[i].nCallDispEvent0 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispDwell0 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispEvent1 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				camera_data.chs[i].nCallDispDwell1 = (share_mem_data[ptr_index]);
				ptr_index += 1;
				// In the flag byte, bits 0-3 are the installed, covered, motion and video-loss
				// flags. Bits 4-5 hold nHDSize (0..3), bit 6 is bResolved and bit 7 marks an HD
				// channel.
				camera_data.chs[i].bInstalled = (share_mem_data[ptr_index] & 0x01) > 0;
				camera_data.chs[i].bCovered = (share_mem_data[ptr_index] & 0x02) > 0;
				camera_data.chs[i].bMotionAct = (share_mem_data[ptr_index] & 0x04) > 0;
				camera_data.chs[i].bVLossAct = (share_mem_data[ptr_index] & 0x08) > 0;
				camera_data.chs[i].nHDSize = (byte) ((share_mem_data[ptr_index] & 0x30) >> 4);
				camera_data.chs[i].bResolved = (share_mem_data[ptr_index] & 0x40) > 0;
				camera_data.chs[i].bHD = (share_mem_data[ptr_index] & 0x80) > 0;
				ptr_index += 1;
				// The reserved array's own length sets the record stride, so changing its size
				// shifts every later channel.
				System.arraycopy(share_mem_data, ptr_index, camera_data.chs[i].reserved, 0,
						camera_data.chs[i].reserved.length);
				ptr_index += camera_data.chs[i].reserved.length;
			}
			return 1;
		}
		return -1;
	}

	public long ShareMemAccess(int d_id, NetworkEx_Tag network_ex_data, int size) {
		Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
		int cmd;
		int ptr_index = 0;
		Message_Tag msg = new Message_Tag();

		// Additional blocks use ids above 19, the opposite range from the ordinary blocks, and
		// have a smaller 4096-byte cap.
		if (d_id <= 19)
			return -1;

		cmd = 17;

		if ((is_connecting == false) || (size > 4096/* 0x1000 */)) {
			return -1;
		}

		VtGetAddShareMemsTag share_mem_get = new VtGetAddShareMemsTag();
		share_mem_get.counts = 1;
		share_mem_get.share_mem_id[0] = cmd;

		msg.cmd = (short) cmd;
		msg.bAck = true;

		// The request parameter is the block count followed by the id. The reply arrives in
		// add_share_mem_data, not share_mem_data.
		msg.param_len = Sizeof.sizeof(share_mem_get.counts) + Sizeof.sizeof(d_id);
		System.arraycopy(Converter.Int2ByteLH(share_mem_get.counts), 0, msg.param, 0,
				Sizeof.sizeof(share_mem_get.counts));
		System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(share_mem_get.counts),
				Sizeof.sizeof(d_id));

		// The additional-memory path has its own ack flag and success flag and waits with
		// WaitFlag(10, 10). The ordinary-block flags are not involved.
		bAck_AddShareMemsAccess = false;
		if ((SendMsg(msg) == 1) && WaitFlag(10, 10)
				&& bGet_Additional_Cfg_Ok) {
			VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
			// The reply starts with a 12-byte header of three little-endian ints: count, id and
			// length. Payload fields begin at offset 12.
			get_addmem_ptr.counts = (int) (add_share_mem_data[0]
					| (add_share_mem_data[1] << 8)
					| (add_share_mem_data[2] << 16)
					| (add_share_mem_data[3] << 24));
			get_addmem_ptr.mem.share_mem_id = (int) (add_share_mem_data[4]
					| (add_share_mem_data[5] << 8)
					| (add_share_mem_data[6] << 16)
					| (add_share_mem_data[7] << 24));
			get_addmem_ptr.mem.length = (int) (add_share_mem_data[8]
					| (add_share_mem_data[9] << 8)
					| (add_share_mem_data[10] << 16)
					| (add_share_mem_data[11] << 24));
			ptr_index += 12;

			// Payload layout: 17-byte name, 5 × 81 URL bytes, ftp and smtp ports (2 bytes each,
			// low byte first), 4 × 6 filter bytes, then four single bytes.
			network_ex_data.dvr_name = Converter.convertByteArrayToCharArray(
					add_share_mem_data, ptr_index, 17);
			ptr_index += 17;
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 81; j++) {
					network_ex_data.cms_url[i][j] = add_share_mem_data[ptr_index];
					ptr_index++;
				}
			}
			network_ex_data.ftp_port = (short) (add_share_mem_data[ptr_index] | (add_share_mem_data[ptr_index + 1] << 8));
			ptr_index += 2;

			network_ex_data.smtp_port = (short) (add_share_mem_data[ptr_index] | (add_share_mem_data[ptr_index + 1] << 8));
			ptr_index += 2;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 6; j++) {
					network_ex_data.filter_ip_bcd[i][j] = add_share_mem_data[ptr_index];
					ptr_index++;
				}
			}
			network_ex_data.misc = add_share_mem_data[ptr_index];
			ptr_index++;
			network_ex_data.push_alarm = add_share_mem_data[ptr_index];
			ptr_index++;
			network_ex_data.dynamic_type = add_share_mem_data[ptr_index];
			ptr_index++;
			network_ex_data.reserved = add_share_mem_data[ptr_index];
			ptr_index++;
			return 1;
		}
		return -1;
	}
}
