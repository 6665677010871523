/*
 * Static audio state with two separate pipelines, and in each, Init must run before Start.
 * Playback: Player_Init builds the track, Player_Start runs a thread that drains the shared queue
 * into it, Player_Wakeup ends the thread's idle wait, and Player_Stop joins the thread, releases
 * the track and clears the queue. Talk-back: Rec_Init builds the recorder, Rec_Start reads and
 * sends whole blocks on its own thread, and Rec_Stop ends that thread and releases the recorder.
 * Start does nothing when no object exists or a thread is already running.
 */
package bellevio.com.atecsubsystem;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * The app's audio: the player, which plays the 16-bit mono PCM frames of
 * FrameReceiveQueue.m_audioQueue (live, device playback, local playback, RTSP) at the stream's
 * sample rate, and the talk-back recorder, which captures the microphone at 8000 Hz and sends each
 * 4096-byte block (2048 samples, 1024 ADPCM bytes) with MapCtrl.SendAudioToNetwork.
 */
class Audio_Struct {

	static final int REC_SAMPLE_RATE = 8000;
	static final int REC_BLOCK_BYTES = 4096;

	static AudioTrack m_player;
	static AudioRecord m_recorder;
	/** The recorder's thread, which reads blocks and hands them to the network. */
	static Thread m_encoder;

	private static Thread m_playThread;
	private static volatile boolean m_playing;
	private static volatile boolean m_recording;
	private static final Object m_wakeup = new Object();

	static synchronized void AudioThread_Player_Init(int sampleRate) {
		int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is twice the larger of the platform minimum and 4096 bytes; a 3528-byte
		// minimum gives 8192.
		m_player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096) * 2, AudioTrack.MODE_STREAM);
	}

	static synchronized void AudioThread_Player_Start() {
		if (m_player == null || m_playThread != null)
			return;
		// The thread keeps its own reference because Stop sets m_player to null.
		final AudioTrack player = m_player;
		m_playing = true;
		player.play();
		m_playThread = new Thread("AudioPlayer") {
			@Override
			public void run() {
				while (m_playing) {
					AudioFrame frame = FrameReceiveQueue.m_audioQueue.poll();
					if (frame == null) {
						synchronized (m_wakeup) {
							try {
								// Waits at most 100 ms, so a missed wakeup delays play by no more
								// than that, and m_playing is checked again.
								m_wakeup.wait(100);
							} catch (InterruptedException e) {
								break;
							}
						}
						continue;
					}
					// In MODE_STREAM, write blocks until the track has taken the data, which paces
					// the loop at the sample rate.
					player.write(frame.m_buffer, 0, frame.m_buffer.length);
				}
			}
		};
		m_playThread.start();
	}

	/** Tells the player a frame was queued. */
	static void AudioThread_Player_Wakeup() {
		synchronized (m_wakeup) {
			m_wakeup.notifyAll();
		}
	}

	/** Stops and releases the player and drops the frames still queued; Init makes a new one. */
	static synchronized void AudioThread_Player_Stop() {
		m_playing = false;
		// The wakeup lets an idle player see m_playing false at once instead of after its wait.
		AudioThread_Player_Wakeup();
		if (m_playThread != null) {
			try {
				// The join waits at most 1 s; the track is stopped and released after that either
				// way.
				m_playThread.join(1000);
			} catch (InterruptedException e) {
				// released below all the same
			}
			m_playThread = null;
		}
		if (m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
		// Dropping the queued frames keeps old audio out of the next stream.
		FrameReceiveQueue.m_audioQueue.clear();
	}

	static synchronized void AudioThread_Rec_Init() {
		int min = AudioRecord.getMinBufferSize(REC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, REC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, REC_BLOCK_BYTES * 2));
		} catch (RuntimeException e) {
			Log.i("Audio_Struct", "no recorder: " + e.getMessage());
			// A null recorder makes Rec_Start do nothing.
			m_recorder = null;
		}
	}

	static synchronized void AudioThread_Rec_Start() {
		if (m_recorder == null || m_encoder != null)
			return;
		final AudioRecord recorder = m_recorder;
		m_recording = true;
		// MapCtrl.AudioDataInit is called once per start, before the first block is read.
		MapCtrl.AudioDataInit();
		recorder.startRecording();
		m_encoder = new Thread("AudioRecorder") {
			@Override
			public void run() {
				byte[] block = new byte[REC_BLOCK_BYTES];
				while (m_recording) {
					int got = 0;
					// read may return fewer bytes than asked for, so reads repeat until the block
					// is full.
					while (m_recording && got < block.length) {
						int n = recorder.read(block, got, block.length - got);
						if (n <= 0) {
							// the microphone failed; recording ends until Rec_Stop
							m_recording = false;
							break;
						}
						got += n;
					}
					// A block is short only when recording has stopped; it is dropped, never sent,
					// and the outer loop then ends.
					if (got < block.length)
						continue;
					// The second argument is the sample count: 4096 bytes / 2 bytes per sample =
					// 2048.
					MapCtrl.SendAudioToNetwork(block, block.length / 2);
				}
			}
		};
		m_encoder.start();
	}

	static synchronized void AudioThread_Rec_Stop() {
		m_recording = false;
		if (m_encoder != null) {
			try {
				m_encoder.join(1000);
			} catch (InterruptedException e) {
				// released below all the same
			}
			m_encoder = null;
		}
		if (m_recorder != null) {
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
	}
}
