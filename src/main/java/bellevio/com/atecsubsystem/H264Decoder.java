/*
 * Holds at most one static H264DecoderThread, bound to a DeviceView, and forwards wakeup, wait and
 * update controls to it, doing nothing when none exists. The static block loads the two native
 * libraries when the class is first initialized, before any native method here can run.
 */
package bellevio.com.atecsubsystem;

class H264Decoder {
    private static H264DecoderThread m_decoder = null;
    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("MergeH264AndAdpcm");
    }
    static public void Init(DeviceView view) {
    	// Any running decoder is freed before the new one starts, so only one is ever held.
    	H264Thread_Close();
        m_decoder = new H264DecoderThread(view);
        m_decoder.start();
    }
    static public void H264Thread_Close() {
    	if (m_decoder != null) {
            m_decoder.free();
        }
    	m_decoder = null;
    }
    static public void H264Thread_Wakeup() {
        if (m_decoder != null) {
            m_decoder.Notify_Wakeup();
        }
    }
    static public void H264Thread_Wait() {
        if (m_decoder != null) {
            m_decoder.Wait();
        }
    }
    static public void H264Thread_StopUpdate() {
        if (m_decoder != null) {
            m_decoder.stopUpdate();
        }
    }
    static public void H264Thread_StartUpdate() {
        if (m_decoder != null) {
            m_decoder.startUpdate();
        }
    }
    static public int H264Thread_IsStopUpdate() {
    	// Returns -1 with no decoder, 1 when updating is stopped and 0 otherwise.
    	int ret=-1;
        if (m_decoder != null) {
            if (m_decoder.is_stopUpdate()) {
            	ret=1;
            }
            else  {        	
            	ret=0;
            }
        } 
        return ret;
    }

    static public void  decreaseMsgFrameCount () {
        if (m_decoder != null) {
            m_decoder.decreaseMsgFrameCount();
        }       
    }

    /**
     * This native Init() is separate from the Init(DeviceView) overload above.
     */
    static public native void Init();
    static public native void Uninit();
    static public native int InitDecoder(int bufferSize, int dispWidth, int dispHeight);
    static public native int DecoderNal(byte[] in, int insize, byte[] out, int[] widthHeight, int[] frameInfo, int audioinsize, int audioout, int channel_id, boolean get_GPIO, boolean bontonour);
    static public native int UninitDecoder(int decoder_id);
}
