/*
 * Indexes the frame records of one camera's recorded files, then walks that index forwards or
 * backwards for local playback. addObject collects the paths, and getTime must then run once to
 * sort them and build the frame index, times and span. Each step works in three calls: reset to
 * rewind, getNextIFrame to move the cursor and mark a frame pending, and getFrame to read that one
 * record from disk and clear the pending mark. Files are reopened for each read, so the index
 * holds only file numbers and offsets.
 */
package bellevio.com.atecsubsystem;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The recorded files of one camera for local playback, read frame by frame.
 * A frame record is the 92-byte "pteeeld" header followed by dwLength bytes (little-endian).
 * getTime indexes every frame of every file; the cursor then walks that index.
 */
class LocalPBChannelCtrl {
	/**
	 * The header length is a fixed 92 bytes; a record is the header plus the body length read at
	 * header offset 28.
	 */
	private static final int HEADER_LEN = 92;

	private String m_cameraName = "";
	private ArrayList<String> m_files = new ArrayList<String>();
	// One entry per frame: file index, offset, record length, time and whether it is a video I-frame.
	private ArrayList<int[]> m_frames = new ArrayList<int[]>();
	/**
	 * Holds times in seconds with the same index as m_frames: the int at header offset 40 plus the
	 * int at offset 44 divided by 1000. For example, 1000 and 250 give 1000.25.
	 */
	private ArrayList<Double> m_times = new ArrayList<Double>();
	/**
	 * A cursor of -1 means before the first frame when going forward and after the last frame when
	 * going backward.
	 */
	private int m_cursor = -1;
	/**
	 * This flag is set by getNextIFrame and cleared by getFrame, so a frame is read at most once
	 * per step.
	 */
	private boolean m_pending = false;

	/**
	 * These values are valid only after getTime has run.
	 */
	double m_startTime;
	double m_endTime;
	/**
	 * When set, stepping skips frames that are not video I-frames. Backward stepping skips them
	 * whether or not this is set.
	 */
	boolean isFast;
	boolean isForward = true;

	void setCameraName(String name) {
		m_cameraName = name;
	}

	boolean isSameCamera(String name) {
		return m_cameraName.equals(name);
	}

	void addObject(String path) {
		m_files.add(path);
	}

	/**
	 * Sorts the files and indexes their frames; sets m_startTime and m_endTime (seconds).
	 */
	void getTime() {
		// The frame index follows the order of the path strings. Files are read one after another,
		// and their frames are appended in file order.
		Collections.sort(m_files);
		m_frames.clear();
		m_times.clear();
		byte[] head = new byte[HEADER_LEN];
		for (int f = 0; f < m_files.size(); f++) {
			try {
				RandomAccessFile file = new RandomAccessFile(m_files.get(f), "r");
				long offset = 0, size = file.length();
				// Stops when less than a full header remains, so a truncated record at the end of
				// a file is ignored.
				while (offset + HEADER_LEN <= size) {
					file.seek(offset);
					file.readFully(head);
					// The first record without the id ends the scan of that file, and anything
					// after it is never indexed.
					if (!new String(head, 0, 7).equals(FrameData_H.FRAME_ID))
						break;
					int len = HEADER_LEN + Converter.byteArray2Int(head, 28);
					// A frame counts as an I-frame only when header byte 22 is 2 and byte 23 is 1.
					boolean iFrame = head[22] == 2 && head[23] == 1;
					m_frames.add(new int[] { f, (int) offset, len, iFrame ? 1 : 0 });
					m_times.add(Converter.byteArray2Int(head, 40) + Converter.byteArray2Int(head, 44) / 1000.0);
					offset += len;
				}
				file.close();
			} catch (IOException e) {
				Log.e("LocalPBChannelCtrl", "read " + m_files.get(f) + ": " + e.getMessage());
			}
		}
		// a channel without frames keeps LocalPB's own empty span (start MAX_VALUE, end 0), so it
		// does not pull the common start back to 0
		m_startTime = m_times.isEmpty() ? Float.MAX_VALUE : m_times.get(0);
		m_endTime = m_times.isEmpty() ? 0 : m_times.get(m_times.size() - 1);
	}

	/** Back to before the first frame. */
	void reset() {
		m_cursor = -1;
		m_pending = false;
	}

	/** A frame is loaded and waits for getFrame. */
	boolean hasData() {
		return m_pending;
	}

	/**
	 * Loads the next frame: the next one, or when fast the next video I-frame; backwards when not
	 * isForward. Returns false at the end.
	 */
	boolean getNextIFrame() {
		// Going backward from -1 starts just past the end, so the first step lands on the last
		// frame.
		int i = m_cursor < 0 && !isForward ? m_frames.size() : m_cursor;
		do {
			i += isForward ? 1 : -1;
		} while (i >= 0 && i < m_frames.size() && (isFast || !isForward) && m_frames.get(i)[3] == 0);
		// Running off either end leaves both the cursor and the pending mark unchanged.
		if (i < 0 || i >= m_frames.size())
			return false;
		m_cursor = i;
		m_pending = true;
		return true;
	}

	/** Time in seconds of the loaded frame. */
	double getNowTime() {
		return m_cursor < 0 ? 0 : m_times.get(m_cursor);
	}

	/** Copies the loaded frame record into mem and consumes it. */
	boolean getFrame(byte[] mem) {
		// The pending mark is cleared before the read, so a frame that is too large or unreadable
		// is dropped, not retried.
		m_pending = false;
		int[] frame = m_frames.get(m_cursor);
		// A record larger than the caller's buffer is never read, and the method returns false.
		if (frame[2] > mem.length)
			return false;
		try {
			RandomAccessFile file = new RandomAccessFile(m_files.get(frame[0]), "r");
			file.seek(frame[1]);
			file.readFully(mem, 0, frame[2]);
			file.close();
			return true;
		} catch (IOException e) {
			Log.e("LocalPBChannelCtrl", "getFrame: " + e.getMessage());
			return false;
		}
	}
}
