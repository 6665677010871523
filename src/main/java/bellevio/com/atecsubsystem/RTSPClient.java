/*
 * Wraps one native RTSP stream session. initRTSP builds the stream URL from the device record and
 * channel, then creates a native context. OpenRTSP opens that context on a worker thread, and
 * CloseRTSP stops it, waits for the worker and frees the context. The private static callbacks
 * pass native output on: video frames to the decoder queue, audio samples to the audio player
 * queue, error codes to the handlers and ONVIF profile lists to the profile store. The three
 * handlers are static, so every instance shares them and the latest initRTSP call sets them for
 * all.
 */
package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.RTSP_COMMON.*;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class RTSPClient {
    private static Handler m_alertHandler = null;
    private static Handler m_notifyDVR_disconnectedHandler = null;
    private static Handler m_reconnectSuccessHandler = null;
    private String m_rtsp_url;
    private String m_dev_name;
    private long m_ch;
    private boolean m_is_audio;
    private boolean m_is_playback;
    /**
     * Handle to the native session returned by InitRTSPJNI; every later native call passes it back
     * until FreeRTSPJNI in CloseRTSP.
     */
    private long m_context;
    private boolean m_is_ipcam;
    private IPCAM_Information m_ipcam_Information;
    private boolean m_is_onvif;
    /**
     * Created with a count of one in initRTSP and counted down by the OpenRTSP worker when it
     * ends; CloseRTSP waits on it, so CloseRTSP must follow OpenRTSP or the wait never returns.
     */
    private CountDownLatch m_latch;
    private String m_resolution;
    private  DeviceData m_dev_data;
    /* Error */
    static final int ERROR_DISCONNECT = -2;
    static final int NOTIFY_RECONNECT = -3;

    private static final int MAX_CH = 64;

    static {
        // Loaded once at class initialization, before any native method below can run.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("MergeH264AndAdpcm");
    }

    /**
     * Playback takes precedence over audio, so a playback request with is_audio true still gets
     * the playback path.
     */
    private static String getRTSPMediaType(boolean is_audio, boolean is_playback) {
        String str;

        if (is_playback) {
            str = STR_MEDIA_TYPE_PLAYBACK;
        } else if (is_audio) {
            str = STR_MEDIA_TYPE_LIVE_AUDIO;
        } else {
            str = STR_MEDIA_TYPE_LIVE_VIDEO;
        }

        return str;
    }

    /**
     * Must run before OpenRTSP or CloseRTSP, since it creates the context and latch they use. For
     * DVR video ch is a bit mask, and for DVR audio it is a zero-based channel number.
     */
    public void initRTSP(Handler handler,Handler notifyDVR_disconnectedHandler,Handler reconnectSuccessHandler, DeviceData dev_info, long ch, String resolution, int stream_type, boolean is_audio, boolean is_playback) {
        m_alertHandler = handler;
        m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
        m_reconnectSuccessHandler = reconnectSuccessHandler;
        m_dev_data = dev_info;
        m_resolution = resolution;
        String ip = ActivityCommonAction.getDVRIPaddress(dev_info);
        boolean firstCH = true;
        String rtsp_ch_str = "";
        // Each set bit becomes a one-based channel number, joined by commas; ch=0b101 sets bits 0
        // and 2, giving "1,3".
        for (int i = 0; i < MAX_CH; i++) {
            if ((ch & (1L << i)) != 0) {
                if (firstCH == true) {
                    rtsp_ch_str += (i + 1);
                    firstCH = false;
                } else
                    rtsp_ch_str += (STR_COMMA + (i + 1));
            }
        }
        // Audio replaces the list with the single value ch+1, so ch=2 yields "3".
        if (is_audio)
            rtsp_ch_str = "" + (ch + 1);

        m_dev_name = dev_info.m_dev_name;
        m_ch = ch;
        m_is_audio = is_audio;
        m_is_playback = is_playback;

        Log.i("RTSP", "initRTSP dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=0x" + Long.toHexString(
                m_ch) + " resolution=" + resolution);

        m_is_ipcam = dev_info.m_dev_type.equals("IPCAM");
        m_is_onvif = dev_info.m_ipcam_model.equals("ONVIF");

        if (m_is_ipcam) {
            //IPCAM
            m_ch = ch - 1;
            if (m_is_onvif){
                // Splits the resolution at "x", so "1920x1080" gives 1920 and 1080, to look up a
                // saved profile URI; if the URI is empty, OpenRTSP fetches it through
                // GetURIFromONVIFJNI.
                m_rtsp_url = ONVIFDeviceProfileList.getProfileStreamInfo(m_dev_name,Integer.valueOf(m_resolution.split("x")[0]),Integer.valueOf(m_resolution.split("x")[1]));
            }else{
                m_ipcam_Information = new IPCAM_Information(dev_info, (int) ch, resolution);
            m_rtsp_url = m_ipcam_Information.GetRTSPURI();
            }

        } else {
            if (is_playback) {
                // All three DVR URLs share the credentials, address and port prefix. Playback adds
                // audio=true or false, audio uses the dvi4 profile, and live video adds resolution
                // and switchable.
                m_rtsp_url = STR_PROTOCOL + dev_info.m_username + STR_COLON + dev_info.m_password + STR_AT + ip + STR_COLON + dev_info.m_rtsp_port + STR_SLASH + getRTSPMediaType(is_audio, is_playback) + STR_PROFILE + STR_RTSP_PROFILE_H264 + STR_AND + STR_CAMERA + rtsp_ch_str + STR_AND + STR_AUDIO + is_audio;
            } else if (is_audio) {
                m_rtsp_url = STR_PROTOCOL + dev_info.m_username + STR_COLON + dev_info.m_password + STR_AT + ip + STR_COLON + dev_info.m_rtsp_port + STR_SLASH + getRTSPMediaType(is_audio, is_playback) + STR_PROFILE + STR_RTSP_PROFILE_DVI4 + STR_AND + STR_CAMERA + rtsp_ch_str;
            } else {
                m_rtsp_url = STR_PROTOCOL + dev_info.m_username + STR_COLON + dev_info.m_password + STR_AT + ip + STR_COLON + dev_info.m_rtsp_port + STR_SLASH + getRTSPMediaType(is_audio, is_playback) + STR_PROFILE + STR_RTSP_PROFILE_H264 + STR_AND + STR_CAMERA + rtsp_ch_str + STR_AND + STR_RESOLUTION + resolution + STR_AND + STR_SWITCHABLE + String.valueOf(stream_type);
            }
        }
        // Credentials are stripped from the URL before logging
        Log.i("initRTSP", "m_rtsp_url=" + (m_rtsp_url == null ? null : m_rtsp_url.replaceAll("//[^/@]*@", "//")));
        m_context = InitRTSPJNI(m_dev_name, m_rtsp_url, m_ch, m_is_audio, m_is_ipcam);
        m_latch = new CountDownLatch(1);
    }

    /**
     * Returns at once; the open runs on a new thread.
     */
    public void OpenRTSP() {
        new Thread() {
            public void run() {
                Log.i("RTSP", "OpenRTSPJNI dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=0x" + Long.toHexString(m_ch) + " m_context=" + m_context + " m_is_onvif=" + m_is_onvif);
                // ret stays 0 unless an ONVIF device still has no URI, so every other device goes
                // straight to OpenRTSPJNI.
                int ret=0;
                if (m_is_onvif){
                    if (m_rtsp_url.equals("")){ //If URI is empty get from ONVIF
                        ret = GetURIFromONVIFJNI(m_context,m_dev_data.m_dev_name, m_dev_data.m_username, m_dev_data.m_password,m_dev_data.m_ip_addr,String.valueOf(m_dev_data.m_rtsp_port),String.valueOf(m_dev_data.m_onvif_port),m_resolution);
                    }
                }
                if (ret == 0){
                    if (m_is_audio) //If is playing Audio, wait for 1 second
                        try {
                            sleep(1000);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    OpenRTSPJNI(m_context, m_dev_name);
                }else {
                    //Notify the user the fail of GetURI
                    if (m_alertHandler != null) {
                        // Sends arg1 -1 and arg2 1 with the device name, the same shape
                        // RTSPAlertHandler uses for other errors.
                        m_alertHandler.sendMessage(m_alertHandler.obtainMessage(0,-1,1,m_dev_name));
                    }
                }
                // Reached on both paths, so CloseRTSP can finish waiting even when the stream was
                // never opened.
                m_latch.countDown();
            }
        }.start();


        // Runs on the calling thread right after the worker starts, so it normally goes out during
        // the worker's one-second wait.
        if (m_is_audio) //If is playing Audio, it need to send SetRTSPPlayAudio command
            SetRTSPPlayAudioJNI(this.m_context, m_is_audio);
    }

    public void CloseRTSP() {
        // Read while the context is still valid; it decides at the end whether the shared audio
        // player is stopped.
        boolean has_audio = HasRTSPAudioDataJNI(m_context);

        // The close is requested, the worker is awaited, and only then is the context freed.
        CloseRTSPJNI(m_context);
        try {
            m_latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        FreeRTSPJNI(m_context);

        m_ipcam_Information = null;

        if (has_audio) {
            Audio_Struct.AudioThread_Player_Stop();
        }

        Log.i("CloseRTSP", "CloseRTSP dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=0x" + Long.toHexString(
                m_ch) + " m_context=" + m_context + " has_audio=" + has_audio);
    }

    public String getDeviceName() {
        return m_dev_name;
    }

    public long getDeviceChannel() {
        return m_ch;
    }

    public boolean getIsAudio() {
        return m_is_audio;
    }

    public boolean getIsPlayback() {
        return m_is_playback;
    }

    public boolean getIsIPCAM() {
        return m_is_ipcam;
    }

    public String getResolution() {
        return m_resolution;
    }

    /**
     * Acts only on IP camera sessions. Turning audio off stops the shared player before the native
     * side is told.
     */
    public void setRTSPLiveAudioForIPCAM(boolean play_audio) {
        if (m_is_ipcam) {
            if (!play_audio) {
                Audio_Struct.AudioThread_Player_Stop();
            }

            SetRTSPPlayAudioJNI(this.m_context, play_audio);

            Log.i("setRTSPLiveAudioForIPCAM", "play_audio=" + play_audio + " m_is_ipcam=" + m_is_ipcam);
        }
    }

    private native long InitRTSPJNI(String dev_name, String media_url, long ch, boolean is_audio, boolean is_ipcam);

    private native void OpenRTSPJNI(long context, String dev_name);

    private native int GetURIFromONVIFJNI(long context,String dev_name,String username, String password,String ip_addr,String rtsp_port,String onvif_port,String resolution);

    private native void CloseRTSPJNI(long context);

    private native void FreeRTSPJNI(long context);

    private native void SetRTSPPlayAudioJNI(long context, boolean play_audio);

    private native boolean HasRTSPAudioDataJNI(long context);

    /**
     * Looks for the four-byte start code and tests the low five bits of the NAL header that
     * follows against type 5 (IDR). For example 00 00 00 01 65 gives 0x65 & 0x1F = 5 and returns
     * true, while a header byte 41 gives 1. The bound keeps the header index below bytesRead.
     */
    private static boolean IsIFrame(byte[] encodeBuffer, int bytesRead) {
        for (int i = 0; i < bytesRead - START_CODE_LENGTH; i++) {
            if (encodeBuffer[i] == START_CODE[0] && encodeBuffer[i + 1] == START_CODE[1] && encodeBuffer[i + 2] == START_CODE[2] && encodeBuffer[i + 3] == START_CODE[3]) {
                if ((encodeBuffer[i + START_CODE_LENGTH] & NAL_UNIT_TYPE_MASK) == NAL_UNIT_TYPE_IDR) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void PutFrameData(byte[] frame_data, int bytesRead, long now_time, byte encode_size, int ch, float pts, String dev_name, boolean isIPCAM,boolean is_keyFrame,boolean is_h265) {
        Frame videoFrame;
        videoFrame = new Frame(frame_data);
        videoFrame.m_bytesRead = bytesRead;
        videoFrame.m_byEncSize = encode_size;
        videoFrame.m_ch = ch;
        videoFrame.m_nowTime = (int) now_time;
        // The encoding code is 17 for H.265 and 16 otherwise.
        videoFrame.m_byEnc_std = (byte)(is_h265?17:16);

        if (isIPCAM)
            videoFrame.m_camName = "";
        else
            videoFrame.m_camName = "Camera" + String.format("%02d", ch + 1);
        videoFrame.m_devName = dev_name;

        videoFrame.m_videoFormat = Message_H.VideoFormat.NTSC;

        // 1 = I frame, 2 = P frame
        if (is_keyFrame==true) {
            videoFrame.m_byFrameType = 1;
        } else {
            videoFrame.m_byFrameType = 2;
        }

        try {
            FrameReceiveQueue.m_videoQueue.put(videoFrame);
            H264Decoder.H264Thread_Wakeup();
        } catch (InterruptedException e) {
            // If the queue wait is interrupted, the frame is dropped and only logged.
            Log.i("PutFrameData", e.getStackTrace() + " - " + e.getMessage());
        }
    }

    /**
     * The shared player is created at the first sample rate and rebuilt whenever the rate changes,
     * for example from 8000 to 16000.
     */
    private static void PutAudioData(byte[] audio_data, int sample_rate) {
            if (Audio_Struct.m_player == null) {
                Audio_Struct.AudioThread_Player_Init(sample_rate);
                Audio_Struct.AudioThread_Player_Start();
            } else if (sample_rate != Audio_Struct.m_player.getSampleRate()) {
                Audio_Struct.AudioThread_Player_Stop();
                Audio_Struct.AudioThread_Player_Init(sample_rate);
                Audio_Struct.AudioThread_Player_Start();
            }
        AudioFrame audFrame = new AudioFrame(audio_data);
            try {
                FrameReceiveQueue.m_audioQueue.put(audFrame);
                Audio_Struct.AudioThread_Player_Wakeup();

            } catch (InterruptedException e) {
                Log.i("PutAudioData", e.getStackTrace() + " - " + e.getMessage());
            }
    }

    /**
     * Nothing is sent, not even to the other two handlers, while no alert handler is set. Any code
     * other than -2 or -3 goes to the alert handler as arg1, with arg2 set to 1.
     */
    private static void RTSPAlertHandler(int error_code, String dev_name) {
        if (m_alertHandler != null) {
            switch (error_code) {
                case ERROR_DISCONNECT:
                    m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,dev_name));
                    break;
                case NOTIFY_RECONNECT:
                    m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0,dev_name));
                    break;
                default:
                    m_alertHandler.sendMessage(m_alertHandler.obtainMessage(0,error_code,1,dev_name));
                    break;
            }
        }
    }

    /**
     * Fills four slots, with an empty string at and past array_total; array_total 2 gives uri1,
     * uri2, "", "". URIs below array_total must be non-null because they are copied with new
     * String.
     */
    private static void PutProfilesInfo(int size_array_width[],int size_array_height[],int array_total,String dev_name,String profile_uri1,String profile_uri2,String profile_uri3,String profile_uri4) {
        String[] array_uri = new String[4];
            for (int i=0;i<4;i++){
                if (i<array_total) { //If value is valid
                    switch (i) {
                        case 0:
                            array_uri[i] = new String(profile_uri1);
                            break;
                        case 1:
                            array_uri[i] = new String(profile_uri2);
                            break;
                        case 2:
                            array_uri[i] = new String(profile_uri3);
                            break;
                        case 3:
                            array_uri[i] = new String(profile_uri4);
                            break;
                    }
                }else
                    array_uri[i]="";
            }
        ONVIFDeviceProfileList.saveProfileInfo(dev_name,size_array_width,size_array_height,array_total,array_uri);
    }
}
