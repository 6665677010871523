/*
 * Runs until stopPutVideo or an interrupt. When the global list is empty it polls every
 * millisecond. Each frame is held until its sync offset from the base frame has passed on the wall
 * clock. It is then removed from both sync lists, put on FrameReceiveQueue.m_videoQueue, and the
 * decoder thread is woken.
 */
package bellevio.com.atecsubsystem;

/**
 * Feeder thread of VideoSynchronization: takes frames from the global list in sync-time order,
 * paces them by their m_vsync_time (seconds) against the wall clock, and hands them to the decoder.
 */
class VideoSyncPutVideoToQueue extends Thread {
	private volatile boolean m_running = true;

	public void stopPutVideo() {
		m_running = false;
	}

	@Override
	public void run() {
		long base_ms = 0;
		float base_sync = 0;
		boolean based = false;
		try {
			while (m_running) {
				Frame frame = VideoSynchronization.getFirstFrameFromGlobalVideoQueue();
				if (frame == null) {
					sleep(1);
					continue;
				}
				long now = System.currentTimeMillis();
				// Example: base 1000 ms at sync 2.0 s, frame at 2.5 s, now 1200 ms gives a wait of
				// 300 ms, so the thread sleeps 10 ms and checks again. A negative wait within 3 s
				// sends the frame at once.
				long wait = based ? base_ms + (long) ((frame.m_vsync_time - base_sync) * 1000) - now : 0;
				// Start the clock on the first frame, and again after a jump of more than 3 s.
				if (!based || wait > 3000 || wait < -3000) {
					base_ms = now;
					base_sync = frame.m_vsync_time;
					based = true;
				} else if (wait > 0) {
					// Look again later: an earlier frame may arrive meanwhile.
					sleep(Math.min(wait, 10));
					continue;
				}
				VideoSynchronization.deleteFrameFromGlobalVideoQueue(frame);
				VideoSynchronization.deleteFrameFromVideoQueue(frame);
				FrameReceiveQueue.m_videoQueue.put(frame);
				H264Decoder.H264Thread_Wakeup();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
