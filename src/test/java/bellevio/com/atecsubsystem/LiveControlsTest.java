package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.Message_H.VtSendPtzKey.*;
import static bellevio.com.atecsubsystem.StartProgram.until;
import static bellevio.com.atecsubsystem.StartProgram.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bellevio.com.atecsubsystem.Message_H.VtSendPtzKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import dvr.DvrStandIn;

/** DeviceView's live-view controls against the DVR stand-in, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
	private DvrStandIn dvr, dvr2;
	private DeviceView view;

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr != null) dvr.stop();
		if (dvr2 != null) dvr2.stop();
	}

	/** The stand-in (and dvr2, if set, as row 2) in the list, its row tapped, DeviceView up with video. */
	private void open(int cameras) throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234");
		dvr.cameras = cameras;
		StartProgram.addDevice(dvr.start(), "1234");
		// Stored as row 2 with 4 cameras and no QR string; the device spinner later picks it by
		// that position.
		if (dvr2 != null) StartProgram.addDevice("DVR", "Second DVR", dvr2.ctrlPort(), dvr2.dataPort(), "1234", 4, "");
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
		until("video", () -> video(0));
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A press on the view at (x0, y) of the screen, released at (x1, y) after a move there if they differ. */
	private void touch(int id, int y, int x0, int x1) {
		View v = view.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// All three events share one down time and event time; when x does not change the move is
		// skipped, so a tap is just down and up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x1 != x0) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** One of the positions from..to-1 shows video. */
	private static boolean videoIn(int from, int to) {
		for (int p = from; p < to; p++) if (video(p)) return true;
		return false;
	}

	/** Exactly the positions of the mask are shown. */
	private static boolean shown(int mask) {
		// Positions 32 to 74 must be hidden. The p < 32 guard keeps the shift in range, since Java
		// masks an int shift count to its low five bits. For example, mask 0x20 wants position 5
		// alone.
		for (int p = 0; p < 75; p++) if (DeviceView.objArrayView[p].is_Show != (p < 32 && (mask >> p & 1) != 0)) return false;
		return true;
	}

	@Test
	public void splitsPagesChannelPickerAndDeviceSpinner() throws Exception {
		dvr2 = new DvrStandIn(0, 0, "admin", "1234").start();
		dvr2.shareMem.get(13)[5] = 'X';	// its first camera is XAM1
		open(16);
		// The opening layout asks for channels 1 to 4, mask 0xF.
		assertEquals(0xF, dvr.liveChs);
		// split button -> channels asked for, positions shown, a newly shown position with video
		int[][] steps = {{R.id.split_9_1, 0x1FF, 8}, {R.id.split_16_1, 0xFFFF, 9}, {R.id.split_1, 0x1, 0}};
		for (int[] s : steps) {
			click(R.id.split_Btn);
			click(s[0]);
			until("channels 0x" + Integer.toHexString(s[1]), () -> dvr.liveChs == s[1] && shown(s[1]) && videoIn(s[2], Integer.bitCount(s[1])));
		}
		click(R.id.split_Btn);
		click(R.id.split_4_2);
		int w = ActivityCommonAction.DM_WIDTH;
		touch(R.id.picture_05, 300, w - 10, 10);	// swipe left: next page
		// 0xF00 is channels 9 to 12, shown at positions 8 to 11.
		until("channels 9-12", () -> dvr.liveChs == 0xF00 && shown(0xF00) && videoIn(8, 12));
		click(R.id.BTN_choice_CH);
		click(R.id.ch_06);
		// ch_06 is bit 5, 0x20, so position 5 alone shows video.
		until("channel 6 alone", () -> dvr.liveChs == 0x20 && shown(0x20) && video(5));

		((Spinner) view.findViewById(R.id.DEVICES_spinner)).setSelection(2);
		until("the second DVR's pictures", () -> dvr2.liveChs == 0xF && shown(0xF) && "XAM1".equals(DeviceView.objArrayView[0].text.getText().toString()));
	}

	@Test
	public void ptzBarPresetsAndDrag() throws Exception {
		open(4);
		click(R.id.split_Btn);
		click(R.id.split_1);
		// The PTZ controls are worked only once the single camera reports PTZ.
		until("PTZ camera", () -> DeviceView.objArrayView[0].is_PTZ);
		click(R.id.rightarrow_Btn);	// PTZ bar 1
		for (int id : new int[] {R.id.zoomin_Btn, R.id.zoomout_Btn, R.id.focusin_Btn, R.id.focusout_Btn, R.id.irisin_Btn, R.id.irisout_Btn})
			touch(id, 1, 1, 1);
		click(R.id.rightrow_Btn2);	// bar 2
		touch(R.id.pan_btn, 1, 1, 1);
		// Pan is tapped twice: the first tap starts it, the second stops it.
		touch(R.id.pan_btn, 1, 1, 1);
		touch(R.id.seq_btn, 1, 1, 1);
		preset(R.id.setpreset_Btn, R.id.PTZ_SetPreset_Text, "3", R.id.PTZ_SetPreset_Ok_Btn);
		preset(R.id.clearpreset_Btn, R.id.PTZ_ClearPreset_Text, "4", R.id.PTZ_ClearPreset_Ok_Btn);
		click(R.id.goto_Btn);	// preset page
		ArrayList<View> word = new ArrayList<>();	// the button whose word is "Preset 2"
		// Finds the preset button by its content description, then clicks it through its id.
		view.getWindow().getDecorView().findViewsWithText(word, "Preset 2", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		click(word.get(0).getId());
		click(R.id.rightrow_Btn2);
		click(R.id.goto_Btn);
		preset(R.id.PTZ_Btn, R.id.PTZ_Goto_Text, "7", R.id.PTZ_Goto_Ok_Btn);
		int w = ActivityCommonAction.DM_WIDTH, h = ActivityCommonAction.DM_HEIGHT;
		touch(R.id.picture_01, h / 2, w - 1, w - 1);	// right of the centre: pan right
		touch(R.id.picture_01, 0, w / 2, w / 2);	// above: tilt up

		List<String> sent = new ArrayList<>();
		// 26 records: 6 buttons with a press and a release each make 12, 3 toggles with 2 each
		// make 6, then 4 preset commands and 2 drags with 2 each make 4.
		until("PTZ keys", () -> dvr.ptzKeys.size() >= 26);
		for (int[] k : dvr.ptzKeys) sent.add(Arrays.toString(k));
		List<String> want = new ArrayList<>();
		for (VtSendPtzKey k : new VtSendPtzKey[] {RM_KEY_ZOOM_IN, RM_KEY_ZOOM_OUT, RM_KEY_FOCUS_PLUS, RM_KEY_FOCUS_MINUS, RM_KEY_IRIS_PLUS, RM_KEY_IRIS_MINUS})
			want.addAll(Arrays.asList(key(1, k, 0), key(0, k, 0)));	// press, release
		String none = "[0, 0, 0, 0]";	// a toggle's release
		want.addAll(Arrays.asList(key(1, RM_KEY_AUTOPAN_RUN, 0), none, key(1, RM_KEY_AUTOPAN_STOP, 0), none, key(1, RM_KEY_SEQ_ON, 0), none,
				key(1, RM_KEY_SET_PRESET, 3), key(1, RM_KEY_CLR_PRESET, 4), key(1, RM_KEY_GOTO_PRESET, 2), key(1, RM_KEY_GOTO_PRESET, 7),
				key(1, RM_KEY_RIGHT, 0), key(0, RM_KEY_RIGHT, 0), key(1, RM_KEY_UP, 0), key(0, RM_KEY_UP, 0)));
		assertEquals(want, sent);
	}

	private static String key(int state, VtSendPtzKey k, int param) {
		// Each record reads state, key value, 0, parameter; the preset number goes in the last
		// field.
		return Arrays.toString(new int[] {state, k.get_value(), 0, param});
	}

	private void preset(int page, int text, String number, int ok) {
		click(page);
		((EditText) view.findViewById(text)).setText(number);
		click(ok);
	}

	@Test
	public void listenToEachCodecAndTalkBack() throws Exception {
		List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));	// Robolectric drops it after the test
		int[] mic = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
				SystemClock.sleep(20);
				// i + 1 < size stops before a lone last byte of an odd-sized read.
				for (int i = 0; i + 1 < size; i += 2, mic[0]++) {
					buf[off + i] = (byte) DvrStandIn.tone(mic[0]);
					buf[off + i + 1] = (byte) (DvrStandIn.tone(mic[0]) >> 8);
				}
				return size;
			}
		});
		open(4);
		click(R.id.audioRecv_Btn);
		until("listening", () -> dvr.liveAuds == 1);
		for (int codec : new int[] {0x81, 0x82, 0x84}) {
			dvr.audioCodec = codec;
			int n = played.size();
			// At least six more buffers have to play after each codec switch.
			until("audio 0x" + Integer.toHexString(codec), () -> played.size() > n + 5);
		}
		click(R.id.audioRecv_Btn);
		until("not listening", () -> dvr.liveAuds == 0);
		// Iterating a synchronized list needs its lock, since audio may still be added.
		synchronized (played) {
			for (byte[] b : played) {
				short[] pcm = new short[b.length / 2];
				// Each buffer is read as little-endian 16-bit samples, the order the microphone
				// source writes.
				ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
				assertTone(pcm);
			}
		}

		click(R.id.audioSend_Btn);
		until("talking", () -> dvr.talking && dvr.talkPcm.size() >= 4096);
		click(R.id.audioSend_Btn);
		until("talk off", () -> !dvr.talking);
		short[] got = new short[4096];
		for (int i = 0; i < got.length; i++) got[i] = dvr.talkPcm.get(i);
		assertTone(got);
	}

	/** Each frame starts the tone anew; from sample 16 on (the ADPCM predictor settled) it is tone() within 2000. */
	private static void assertTone(short[] pcm) {
		for (int i = 16; i < pcm.length; i++)
			assertTrue("sample " + i + ": " + pcm[i], Math.abs(pcm[i] - DvrStandIn.tone(i)) < 2000);
	}

	@Test
	public void snapshotAndMirror() throws Exception {
		// top climbs to the highest missing ancestor; for example, with /sdcard present but no
		// DCIM, top is /sdcard/DCIM and made is true.
		File shots = new File("/sdcard/DCIM/dvr_image"), top = shots;	// the app's fixed folder for pictures
		while (!top.getParentFile().exists()) top = top.getParentFile();
		boolean made = !top.exists();	// then removed again after the test
		shots.getParentFile().mkdirs();	// the phone's DCIM folder
		List<File> jpg = new ArrayList<>();
		try {
			open(4);
			// Names already there, or null if the folder is missing, so only the new picture is
			// kept.
			String[] before = shots.list();
			click(R.id.screenPrint_Btn);
			jpg.addAll(Arrays.asList(shots.listFiles()));
			jpg.removeIf(f -> before != null && Arrays.asList(before).contains(f.getName()));
			assertEquals(1, jpg.size());
			byte[] bytes = java.nio.file.Files.readAllBytes(jpg.get(0).toPath());
			Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			assertEquals(640, shot.getWidth());
			assertTrue((shot.getPixel(160, 120) & 0xffffff) != 0);	// the first camera's picture in the top-left quarter

			int[] at = new int[2];
			// Screen position of camera 2's picture; the touch lands 10 px inside its top-left
			// corner.
			DeviceView.objArrayView[1].img.getLocationOnScreen(at);
			touch(R.id.picture_02, at[1] + 10, at[0] + 10, at[0] + 10);	// focus camera 2
			click(R.id.mirror_Btn);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);	// rotate: both axes
			assertEquals(-1f, DeviceView.objArrayView[1].img.getScaleX(), 0);
			assertEquals(-1f, DeviceView.objArrayView[1].img.getScaleY(), 0);
			assertEquals(1f, DeviceView.objArrayView[0].img.getScaleX(), 0);
			// The setting is also written to the device's stored mirror string.
			assertTrue(new DataBase(view).getDeviceData(1).m_mirror_64ch_string.startsWith("0/3/0/"));

			StartProgram.leave(view);	// stored: the next visit shows camera 2 rotated
			view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
			until("video", () -> video(0));
			assertEquals(-1f, DeviceView.objArrayView[1].img.getScaleY(), 0);
		} finally {
			for (File f : jpg) f.delete();
			// Deletes upward from the picture folder while the path lies within top, so only the
			// folders the test made are removed; for example dvr_image, then DCIM, stopping at
			// /sdcard.
			for (File f = shots; made && f.getPath().startsWith(top.getPath()); f = f.getParentFile()) f.delete();
		}
	}
}
