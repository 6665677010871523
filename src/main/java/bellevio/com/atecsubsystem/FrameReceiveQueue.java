/*
 * Process-wide bounded queues for video and audio frames, holding at most 20 each; when full, put
 * blocks and offer fails.
 */
package bellevio.com.atecsubsystem;

import java.util.concurrent.ArrayBlockingQueue;

public class FrameReceiveQueue
{
	static final int MAX_VIDEO_QUEUE_SIZE = 20;
	static final int MAX_AUDIO_QUEUE_SIZE = 20;
	
	static ArrayBlockingQueue<Frame> m_videoQueue = new ArrayBlockingQueue<Frame>(MAX_VIDEO_QUEUE_SIZE);
	static ArrayBlockingQueue<AudioFrame> m_audioQueue = new ArrayBlockingQueue<AudioFrame>(MAX_AUDIO_QUEUE_SIZE);	
	
}
