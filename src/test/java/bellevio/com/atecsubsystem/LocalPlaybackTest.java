package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.StartProgram.until;
import static bellevio.com.atecsubsystem.StartProgram.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import dvr.DvrStandIn;

/**
 * Local file playback from the program's start: DeviceList -> DeviceView -> advanced bar ->
 * FileChooser -> LocalPB, on files in the DVR frame format made from the DVR stand-in's clip.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {
	static final int T = 1704110400;	// 2024-01-01 12:00:00 UTC
	static final String NMEA = "$GPRMC,120000,A,4916.45,N,12311.12,W,10.0,0,010124,,*00";

	@Test
	public void chosenFilesPlayThroughTheBarWithAudio() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory(), dir = new File(sd, "dvr");
		new File(sd, "empty").mkdirs();
		dir.mkdirs();
		List<byte[]> units = DvrStandIn.accessUnits(DvrStandIn.readClip());
		Files.write(new File(dir, "CAM01_20240101_120000.h264").toPath(), dvrFile("CAM01", T, units));
		Files.write(new File(dir, "CAM01_20240101_120004.h264").toPath(), dvrFile("CAM01", T + 4, units));
		Files.write(new File(dir, "CAM02_20240101_120000.h264").toPath(), dvrFile("CAM02", T, units));
		Files.write(new File(dir, "bad_20240101_120000.h264").toPath(), "not a DVR file".getBytes());
		Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
		Set<Integer> samples = ConcurrentHashMap.newKeySet();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2) samples.add((int) (short) (data[i] & 0xff | data[i + 1] << 8));
		});
		DvrStandIn dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		DeviceView dv = null;
		try {
			StartProgram.addDevice(dvr, "1234");
			dv = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
			dv.findViewById(R.id.rightarrow_Btn).performClick();	// no PTZ: the advanced bar
			dv.findViewById(R.id.searchVideo_Btn).performClick();
			Intent pick = StartProgram.waitForNext(dv);
			ActivityController<FileChooser> fc = Robolectric.buildActivity(FileChooser.class, pick).setup();
			FileChooser chooser = fc.get();
			click(chooser, "empty");
			assertEquals(0, chooser.getListAdapter().getCount());
			chooser.findViewById(R.id.fb_back).performClick();
			click(chooser, "dvr");
			assertEquals(4, chooser.getListAdapter().getCount());	// the .h264 files, not notes.txt
			for (String f : new String[] { "CAM01_20240101_120000.h264", "CAM01_20240101_120004.h264",
					"CAM02_20240101_120000.h264", "bad_20240101_120000.h264" })
				click(chooser, f);
			chooser.findViewById(R.id.fb_ok).performClick();
			fc.pause();
			shadowOf(dv).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
			fc.stop().destroy();
			dv.findViewById(R.id.audioRecv_Btn).performClick();

			Field f = DeviceView.class.getDeclaredField("videoPlayback");
			f.setAccessible(true);
			LocalPB pb = (LocalPB) f.get(dv);
			// play: both cameras decoded, time-synchronised; the file time and GPS shown, audio played
			until("both cameras playing", () -> pb.lastFrameTime >= T + 1.5 && video(0) && video(1));
			assertFalse(video(2));	// the file not in the format gives an empty channel
			assertTrue(((TextView) dv.findViewById(R.id.labelTimer)).getText().toString().startsWith("2024-01-01"));
			assertTrue(((TextView) dv.findViewById(R.id.GPSTextView)).getText().toString().endsWith("16' 27.00\" N, 18.5 km/h"));
			until("audio of each codec", () -> samples.contains(32124) && samples.contains(32256) && samples.contains(1000));
			// pause
			dv.findViewById(R.id.playback_PlayAndPause).performClick();
			double t = stopped(pb);
			assertTrue(t > T + 1 && t < T + 3);	// held where it was
			Thread.sleep(300);
			assertEquals(t, pb.lastFrameTime, 0);
			// single step; a step ends when the first camera comes round again, which can be the
			// audio or GPS record of the frame shown last: the next step then shows a new frame
			dv.findViewById(R.id.playback_ForwardToEnd).performClick();
			until("one step", () -> pb.lastFrameTime > t || pb.pb_state == 5 && !pb.mLOOP);
			if (pb.lastFrameTime == t)
				dv.findViewById(R.id.playback_ForwardToEnd).performClick();
			until("one step", () -> pb.lastFrameTime > t);
			assertTrue(stopped(pb) < t + 0.5);
			// fast forward: key frames only (whole seconds), on into CAM01's second file
			dv.findViewById(R.id.playback_Forward).performClick();
			until("fast forward", () -> pb.lastFrameTime >= T + 5);
			double ff = pb.lastFrameTime;
			assertEquals(Math.rint(ff), ff, 0);
			// fast backward: key frames back to the start, where LocalPB rewinds (PB_STOP)
			dv.findViewById(R.id.playback_Rewind).performClick();
			until("fast backward", () -> pb.lastFrameTime <= ff - 2);
			assertEquals(Math.rint(pb.lastFrameTime), pb.lastFrameTime, 0);
			until("rewound", () -> pb.pb_state == 0);
			assertEquals(T, pb.lastFrameTime, 0);
		} finally {
			dvr.stop();	// first, so that leaving does not wait for the device's playback answers
			if (dv != null) StartProgram.leave(dv);
		}
	}

	/** Taps the chooser's row with this name. */
	static void click(FileChooser chooser, String name) {
		ListView lv = chooser.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((FileItem) lv.getAdapter().getItem(i)).getName().equals(name))
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	static double stopped(LocalPB pb) throws InterruptedException {
		Thread.sleep(100);
		until("stopped", () -> !pb.mLOOP);
		return pb.lastFrameTime;
	}

	/**
	 * Two passes of the clip (10 frames a second) from time sec, each frame followed by an audio
	 * record, in turn mu-law (0x80 -> 32124), A-law (0xAA -> 32256) and IMA-ADPCM (predictor 1000,
	 * zero codes -> 1000), and a GPS record.
	 */
	static byte[] dvrFile(String camera, int sec, List<byte[]> units) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 2 * units.size(); i++) {
			byte[] unit = units.get(i % units.size());
			out.writeBytes(record(camera, 2, DvrStandIn.isKey(unit) ? 1 : 2, 0x10, sec, i * 100, unit));
			int codec = 0x81 + i % 3;	// mu-law, A-law, then 0x83 (linear PCM) made 0x84: ADPCM
			byte[] audio = new byte[160];
			Arrays.fill(audio, (byte) (codec == 0x81 ? 0x80 : codec == 0x82 ? 0xAA : 0));
			if (codec == 0x83) {
				codec = 0x84;
				audio[28] = (byte) 0xE8;	// predictor 1000, step index 0
				audio[29] = 3;
			}
			out.writeBytes(record(camera, 1, 0, codec, sec, i * 100, audio));
			byte[] gps = record(camera, 3, 0x10, 0, sec, i * 100, new byte[68]), nmea = NMEA.getBytes();
			System.arraycopy(nmea, 0, gps, 92, nmea.length);	// dwLength 100: the sentence at 92
			out.writeBytes(gps);
		}
		return out.toByteArray();
	}

	/** 92-byte frame header (version bit 3: audio decodable), 32-byte extension, payload. */
	static byte[] record(String camera, int stream, int type, int enc, int sec, int ms, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(124 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("pteeeld\0".getBytes()).put((byte) 8).put(new byte[2]).put(camera.getBytes()).position(22);
		b.put((byte) stream).put((byte) type).put((byte) enc).put((byte) 8).position(28);
		b.putInt(32 + payload.length).position(40);
		b.putInt(sec + ms / 1000).putInt(ms % 1000).position(124);
		return b.put(payload).array();
	}
}
