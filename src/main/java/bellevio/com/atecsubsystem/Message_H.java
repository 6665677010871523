/*
 * Groups protocol constants in one interface: playback commands and states, PTZ key codes,
 * customer groups with their app codes, and the recording delay tables. The enums carry explicit
 * wire numbers, and get_value returns them. The delay tables are computed once when the interface
 * is initialized.
 */
package bellevio.com.atecsubsystem;

/**
 * Protocol enums and tables shared by GraphCtrl, MapCtrl and the views. Message ids themselves are
 * written as numbers where they are used.
 */
interface Message_H {

	enum VideoFormat {
		NTSC,
		PAL
	}

	/**
	 * Playback commands, sent as the low 16 bits of cmd in message 57 (the high 16 bits carry the
	 * speed) and run by LocalPB's switch on the same numbers.
	 */
	enum PB_ENUM {
		/**
		 * The numbers are not contiguous: there is no command with value 1.
		 */
		PB_STOP(0),
		PB_PLAY(2),
		PB_PAUSE(3),
		PB_FF(4),
		PB_SF(5),
		PB_FB(6),
		PB_GO_BACK(7);

		private int value;

		PB_ENUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/** Playback state as the status reply reports it in pb_state (bit 0 set: playing). */
	enum PB_STATE_ENUM {
		/**
		 * Only bit 0 of pb_state is meaningful for this enum.
		 */
		PB_STOP_STATE(0),
		PB_PLAY_STATE(1);

		private int value;

		PB_STATE_ENUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/** PTZ key codes of message 13; 0 is a release without a key. */
	enum VtSendPtzKey {
		RM_KEY_UP(1),
		RM_KEY_DOWN(2),
		RM_KEY_LEFT(3),
		RM_KEY_RIGHT(4),
		RM_KEY_ZOOM_IN(5),
		RM_KEY_ZOOM_OUT(6),
		RM_KEY_FOCUS_PLUS(7),
		RM_KEY_FOCUS_MINUS(8),
		RM_KEY_IRIS_PLUS(9),
		RM_KEY_IRIS_MINUS(10),
		RM_KEY_AUTOPAN_RUN(11),
		RM_KEY_AUTOPAN_STOP(12),
		RM_KEY_SEQ_ON(13),
		RM_KEY_SEQ_OFF(14),
		RM_KEY_GOTO_PRESET(15),
		RM_KEY_SET_PRESET(16),
		RM_KEY_CLR_PRESET(17);

		private int value;

		VtSendPtzKey(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}
	}

	/**
	 * Customer groups. A device connects only when its custCode falls in the same group as the
	 * app's own code (see GraphCtrl.checkCustomCode); get_list(group) gives a group's codes.
	 */
	enum CUSTOM_NUM {
		KCA(0),
		GKB(1),
		SNAPAV(2),
		DEEPLET(3),
		AUVISS(4),
		CHANNELVISION(5),
		TWG(6),
		ATEC(7);

		static final int[] APP_CODE_KCA = {1};
		static final int[] APP_CODE_GKB = {2};
		static final int[] APP_CODE_SNAPAV = {3};
		static final int[] APP_CODE_DEEPLET = {5, 6};
		static final int[] APP_CODE_AUVISS = {7};
		static final int[] APP_CODE_CHANNELVISION = {8};
		static final int[] APP_CODE_TWG = {9};
		static final int[] APP_CODE_ATEC = {4};

		private int value;

		CUSTOM_NUM(int value) {
			this.value = value;
		}

		public int get_value() {
			return value;
		}

		/**
		 * This method ignores the constant it is called on, so any CUSTOM_NUM returns the same
		 * list for a given group. Any group outside 0 to 6 falls to the ATEC codes. For example,
		 * group 3 gives {5, 6} and group 9 gives {4}.
		 */
		public int[] get_list(int group) {
			switch (group) {
				case 0: return APP_CODE_KCA;
				case 1: return APP_CODE_GKB;
				case 2: return APP_CODE_SNAPAV;
				case 3: return APP_CODE_DEEPLET;
				case 4: return APP_CODE_AUVISS;
				case 5: return APP_CODE_CHANNELVISION;
				case 6: return APP_CODE_TWG;
				default: return APP_CODE_ATEC;
			}
		}
	}

	/**
	 * Seconds a channel's recording waits in the DVR's write buffer before it is saved to file,
	 * by [nQuality 0..4][nPreIPS - 1, 1..16 IPS], per video size. Worked out from a 512 KB buffer
	 * filled by frames of the size's bytes at quality 0, each quality step one fifth smaller.
	 */
	int[][] FHD_delay_tab = delay_tab(20000);
	int[][] HD_delay_tab = delay_tab(10000);
	int[][] FD1_delay_tab = delay_tab(6000);
	int[][] HD1_delay_tab = delay_tab(3000);
	int[][] CIF_delay_tab = delay_tab(1500);
	int[][] FD1_960H_delay_tab = delay_tab(8000);
	int[][] HD1_960H_delay_tab = delay_tab(4000);
	int[][] CIF_960H_delay_tab = delay_tab(2000);

	/**
	 * Each cell is the 5 × 512 KB buffer divided by the frame size × (5 − quality) × IPS, in
	 * integer division. For example, at 20000 bytes, quality 0 and 1 IPS, 2621440 / 100000 gives
	 * 26; at quality 4 and 16 IPS, 2621440 / 320000 gives 8. The largest possible divisor, 20000 ×
	 * 5 × 16 = 1600000, still gives 1, so with these sizes the floor of 1 is never needed.
	 */
	private static int[][] delay_tab(int frame_bytes) {
		int[][] tab = new int[5][16];
		for (int q = 0; q < 5; q++)
			for (int ips = 1; ips <= 16; ips++)
				tab[q][ips - 1] = Math.max(1, 512 * 1024 * 5 / (frame_bytes * (5 - q) * ips));
		return tab;
	}
}
