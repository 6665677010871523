/*
 * Keeps a shared list of open RTSPClient sessions. It opens live streams, closes them by device,
 * channel or kind, toggles IP camera audio and checks whether a stream is already open. Every
 * operation does nothing while the list is null and locks on the list itself, so CloseRTSP waits
 * for a session's open thread with that lock held. Removal loops walk from the end, so remove(i)
 * never shifts an entry not yet visited.
 */
package bellevio.com.atecsubsystem;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class RTSPConnectList {
    public static ArrayList<RTSPClient> m_rtsp_list = null;

    public static void openRTSPLiveVideo(DeviceData dev_info, long ch, String resolution, int switchable, boolean is_audio, boolean is_playback, Handler alertHandler, Handler notifyDVR_disconnectHandler, Handler reconnectSuccessHandler) {
        // Playback requests are ignored. The client joins the list before it is initialized and
        // opened.
        if (m_rtsp_list != null && !is_playback) {
            RTSPClient rtsp_ch_new = new RTSPClient();

            synchronized (m_rtsp_list) {
                m_rtsp_list.add(rtsp_ch_new);
            }
            rtsp_ch_new.initRTSP(alertHandler, notifyDVR_disconnectHandler, reconnectSuccessHandler, dev_info, ch, resolution, switchable, is_audio, is_playback);
            rtsp_ch_new.OpenRTSP();
        }
    }

    /**
     * Closes and removes every session, whatever its device or kind.
     */
    public static void closeALLRTSPLiveCH() {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size() - 1;
                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);

                    rtsp_ch.CloseRTSP();
                    m_rtsp_list.remove(i);
                }
            }
        }
    }

    /**
     * Keeps the session whose device and stored channel both match, plus every IP camera session,
     * and closes all other sessions. An IP camera's stored channel is one less than the ch it was
     * opened with.
     */
    public static void closeALLRTSPLiveCH(String dev_name, long ch) {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size() - 1;
                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    if (dev_name.equals(rtsp_ch.getDeviceName()) && rtsp_ch.getDeviceChannel() == ch) {
                        ;
                    } else if (!rtsp_ch.getIsIPCAM()) { //IP camera streams are kept open
                        rtsp_ch.CloseRTSP();
                        m_rtsp_list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Runs two passes: first the device's audio sessions are closed, then every remaining session
     * of that device.
     */
    public static void closeRtspLiveVideo(String dev_name) {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size() - 1;
                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    if (rtsp_ch.getDeviceName().equals(dev_name) && rtsp_ch.getIsAudio()) {
                        rtsp_ch.CloseRTSP();
                        m_rtsp_list.remove(i);
                    }
                }
                size_index = m_rtsp_list.size() - 1;
                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);

                    if (rtsp_ch.getDeviceName().equals(dev_name)) {
                        rtsp_ch.CloseRTSP();
                        m_rtsp_list.remove(i);
                    }

                }
            }
        }
    }

    /**
     * Closes at most one session, the last match in list order.
     */
    public static void closeRtspLiveVideo(String dev_name, long ch, boolean is_audio, boolean is_playback) {
        if (m_rtsp_list != null && dev_name != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size() - 1;
                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    if (rtsp_ch.getDeviceName().equals(dev_name) && rtsp_ch.getDeviceChannel() == ch && rtsp_ch.getIsAudio() == is_audio && rtsp_ch.getIsPlayback() == is_playback) {
                        rtsp_ch.CloseRTSP();
                        m_rtsp_list.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Acts only on the first matching IP camera video session.
     */
    public static void setRTSPLiveAudioForIPCAM(String dev_name, long ch, boolean play_audio) {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size = m_rtsp_list.size();
                for (int i = 0; i < size; i++) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);

                    if (rtsp_ch.getDeviceName().equals(dev_name) && rtsp_ch.getDeviceChannel() == ch && !rtsp_ch.getIsAudio() && rtsp_ch.getIsIPCAM()) {
                        rtsp_ch.setRTSPLiveAudioForIPCAM(play_audio);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns audio off on every IP camera session.
     */
    public static void setRTSPLiveAudioForIPCAM() {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size = m_rtsp_list.size();
                for (int i = 0; i < size; i++) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    if (rtsp_ch.getIsIPCAM()) {
                        rtsp_ch.setRTSPLiveAudioForIPCAM(false);
                    }
                }
            }
        }
    }

    /**
     * Closes every audio session and logs each entry it visits.
     */
    public static void closeALLRTSPLiveAudioCH() {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size() - 1;

                for (int i = size_index; i >= 0; i--) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    Log.e("closeAudioRTSP", new StringBuilder(String.valueOf(i)).append(". NAME=").append(rtsp_ch.getDeviceName()).append(" size_index=").append(size_index).toString());
                    if (rtsp_ch.getIsAudio()) {
                        Log.e("closeAudioRTSP", "===NAME=" + rtsp_ch.getDeviceName());
                        rtsp_ch.CloseRTSP();
                        m_rtsp_list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Resolution counts only when videowall is true, so a 640x480 query matches an open 1280x720
     * session only outside a video wall. resolution must be non-null when videowall is true.
     */
    public static boolean isRTSPLiveVideoExist(String dev_name, long ch, boolean is_audio, boolean is_playback, String resolution, boolean videowall) {
        if (m_rtsp_list != null) {
            synchronized (m_rtsp_list) {
                int size_index = m_rtsp_list.size();
                for (int i = 0; i < size_index; i++) {
                    RTSPClient rtsp_ch = m_rtsp_list.get(i);
                    if (rtsp_ch.getDeviceName().equals(dev_name) && rtsp_ch.getDeviceChannel() == ch && rtsp_ch.getIsAudio() == is_audio && rtsp_ch.getIsPlayback() == is_playback) {
                        if (!videowall || resolution.equals(rtsp_ch.getResolution())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }
}
