/*
 * Wraps one PCM buffer; the array constructor keeps the given array itself and makes no copy.
 */
package bellevio.com.atecsubsystem;

/**
 * One block of 16-bit little-endian PCM for Audio_Struct's player.
 */
class AudioFrame {

	byte[] m_buffer;

	AudioFrame(int size) {
		m_buffer = new byte[size];
	}

	AudioFrame(byte[] data) {
		m_buffer = data;
	}
}
