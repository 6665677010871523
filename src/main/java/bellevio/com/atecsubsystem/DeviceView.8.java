package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that shows the channel views of one selected device, or of a multiple-device group, and
 * switches between devices. Each of the 75 view slots in objArrayView gets a MapCtrl object only
 * while it is shown.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    private int nowSelectCh = 0;
    private int lastSelectDevice;
    private int nowSelectDevice;

    public static boolean isPlayBack = false;

    /**
     * Every loop in this class walks all 75 slots. ImgCH_Bitmap must have at least 75 entries to
     * match.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    static boolean isPortrait = true;
    public static Boolean isMultipleDevice = false;
    public static String dvr_Btn_title;

    private Handler TimerViewHandler = new Handler();
    private Runnable resetTimerView_Delay;
    private FrameLayout FrameLayout01;
    private ImageButton audioRecv_Btn;
    private TextView m_gpsTextView;

    private int viewTimeCount;
    private int m_default_view = 4;
    private int m_number_of_cameras = 0;

    private String m_dev_type;
    private DeviceData m_device_data;
    private String m_dvr_url;
    private String m_qr_code;
    private String m_rtsp_res;

    private int currentSplitViewCount;
    private int splitPageNumber = 0;
    private int m_group_id;
    private int mainChannel;
    private int nowFocusChannel;
    private boolean lastViewFromTouch;

    /**
     * Static, so it is shared by all instances. checkCh holds it while it copies ImgCH_Bitmap
     * entries into the views.
     */
    static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
    private Bitmap[] ImgCH_Bitmap;

    public CurrentDevice[] currentDevices;

    private boolean is_disconnecting;
    public boolean m_is_MD_to_1D;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;
    private boolean is_recvAudio;
    private boolean is_sendAudio;

    private String last_dev_type;
    private String lastDevice_name;
    private String lastServer_name;

    private int m_switchable;
    private boolean m_is_rtsp;

    private GoogleMapObject m_googleMapObj;
    private boolean m_open_google_map;
    private boolean m_first_gps_data;

    Handler startAnimating;
    Handler stopAnimating;
    Handler DisconnectMDHandler;
    Handler audioRecvFunctionHandler;

    /**
     * The int values are the flag ids passed to MapCtrl.setPlaybackFlags.
     */
    public enum PB_FLAG_ID_ENUM {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1);

        private int PbIdValue;
        PB_FLAG_ID_ENUM(int value) {
            PbIdValue = value;
        }

        public int get_value() {
            return PbIdValue;
        }
    }

    /**
     * Clears the remembered focus only when currentDevices is set. If it is already null, the
     * lastFocus fields keep their values.
     */
    private void resetDefaultLastDeviceInfo() {
        if (currentDevices != null) {
            currentDevices = null;
            lastFocusPos = 0;
            lastFocusDvrName = "";
            lastFocusDvrIndex = 0;
            lastFocusDvrType = "";
            lastFocusServerName = "";
        }
    }

    class DeviceContent {

        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    /**
     * Switches the screen to another device. DVR_Select 0 means the multiple-device group, and any
     * other value means a single device. lastDevice_name must not be null, because equals is
     * called on it.
     */
    private void dvr_Btn_Function(final int DVR_Select, final String dev_name) {

        closeAllSubView();
        nowSelectDevice = DVR_Select;

        // Same device selected again: nothing to switch
        if (lastSelectDevice == nowSelectDevice || lastDevice_name.equals(dev_name)) {
            lastSelectDevice = nowSelectDevice;
            return;
        }

        selectBarMode(0);
        if (!isPortrait) {
            viewTimeCount = 4;
            if (!(FrameLayout01.isShown())) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetGoogleMapSetting();
        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();
        resetZoomParameter();

        // Playback and outgoing audio of the old device are stopped before its connection is torn
        // down.
        if (isPlayBack) playback_Stop_Btn_Function();
        if (is_sendAudio) {
            if (isMultipleDevice) {
                SetALLMultipleDeviceAudioInput(false);
                MapCtrl.setAudioBroadcast(false);
            } else {
                MapCtrl.SetAudioInput(dvr_Btn_title, false);
            }
        }

        m_is_SbE = false;
        m_is_SbT = false;

        m_is_pb_normal_play = false;
        resetObjViewParameter();

        DataBase deviceTableData = new DataBase(this);
        final DeviceData dev_data;
        DeviceData thisDevice = null;

        final DeviceContent now_dpContent = getDeviceContent(dev_name);

        // "DVR/CMS Server" entries are children built from their server, not rows in the device
        // table. Every other type is looked up by name.
        if (!(now_dpContent.dev_type.equals("DVR/CMS Server"))) {
            int dvr_index = deviceTableData.getDeviceIndexByName(now_dpContent.dev_name);
            thisDevice = deviceTableData.getDeviceData(dvr_index);
        }

        if (now_dpContent.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(now_dpContent.server_name, now_dpContent);
        }
        deviceTableData.close();

        dev_data = thisDevice;

        // Disconnect the previous device(s) in the background, then notify the handler
        if (isMultipleDevice) {
            // Message 8 marks a finished multiple-device disconnect and 9 a single-device one.
            // arg1 is nowSelectDevice as read when the message is sent.
            new Thread() {
                @Override
                public void run() {
                    closeALLRTSPLiveCH();
                    is_disconnecting = true;
                    DisconnectMultipleDevice(dev_data.m_dev_name);
                    is_disconnecting = false;
                    DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(8, nowSelectDevice, 0, dev_data));
                    if (is_recvAudio)
                        audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 0, 0));
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {

                    // The thread treats lastDevice_name, last_dev_type and lastServer_name as the
                    // device being left. They must still hold it when the thread runs.
                    closeRtspLiveVideo(lastDevice_name);

                    is_disconnecting = true;
                    MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
                    MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
                    MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
                    final DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

                    // A CMS child also gets the normal-play flag set under its server name,
                    // besides its own.
                    if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                        MapCtrl.setPlaybackFlags(dev_content.server_name,
                                PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                                m_is_pb_normal_play);
                    }
                    MapCtrl.setPlaybackFlags(dvr_Btn_title,
                            PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);

                    MapCtrl.DisconnectDevice(lastDevice_name);
                    MapCtrl.DeleteDeviceObj(lastDevice_name, true);
                    // Leaving a CMS server for another one: drop the old server and its children
                    if ((last_dev_type.equals("CMS Server") || last_dev_type.equals("DVR/CMS Server")) && !(now_dpContent.server_name.equals(lastServer_name))) {
                        disconnectCMS_ServerAndAllChildren(lastServer_name);
                    }

                    is_disconnecting = false;
                    DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(9, nowSelectDevice, 0, dev_data));
                }
            }.start();
        }

        // The group uses id 0 and starts with an empty URL and QR code. A single device uses id
        // -1.
        if (DVR_Select == 0) {
            m_is_SbE_MD = false;
            isMultipleDevice = true;
            m_group_id = 0;
            m_dvr_url = "";
            m_qr_code = "";
        } else {
            m_is_SbE_MD = false;
            isMultipleDevice = false;
            m_group_id = -1;
        }

        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;

        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;

        disableUIButton(m_number_of_cameras);

        m_is_rtsp = thisDevice.m_rtsp;

        // Default view -1 means the map view
        if ((thisDevice.m_default_view) == -1) {
            m_open_google_map = true;
            m_first_gps_data = true;
            m_googleMapObj.showWebView(true);
        }

        lastSelectDevice = nowSelectDevice;
    }

    /**
     * Leaves multiple-device mode for one device to run search-by-event on the given channel.
     * Nothing is disconnected here, and the last-device fields are set directly.
     */
    private void dvr_Btn_Function_for_MD_SbE(final int DVR_Select, final String dev_name, final int channel, final int selectIndex) {

        closeAllSubView();
        nowSelectDevice = DVR_Select;

        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();

        isMultipleDevice = false;
        final DeviceData thisDevice;
        final DeviceContent dev_content = getDeviceContent(dev_name);

        if (dev_content.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }

        m_group_id = -1;
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);

        m_is_rtsp = thisDevice.m_rtsp;
        m_device_data = thisDevice;

        lastSelectDevice = nowSelectDevice;

        last_dev_type = dev_content.dev_type;
        lastDevice_name = dev_content.dev_name;
        lastServer_name = dev_content.server_name;

        SetALLMultipleDeviceAudioInput(false);
        MapCtrl.SetAudioInput(dev_name, is_sendAudio);
        setMainBarBtnState(m_dev_type);
        setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);

        m_is_SbE = true;
        m_is_SbT = false;
        setMirrorView(thisDevice.m_mirror_64ch_string);

        lastViewFromTouch = false;

        // -1 means no channel is selected.
        nowSelectCh = -1;

        for (int i = 0; i < 75; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            objArrayView[i].text.setText("");
        }

        resetObjViewParameter();
        m_gpsTextView.setText("");

        H264Decoder.H264Thread_StartUpdate();
        playSearchByEventForMultipleDevice(channel, selectIndex);

        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
        checkCh();

        m_is_SbE_MD = false;
        resetDefaultLastDeviceInfo();
    }

    private void dvr_Btn_Function_for_MD_SbT(final int DVR_Select, final String dev_name, final int ch) {

        closeALLRTSPLiveCH();
        closeAllSubView();
        nowSelectDevice = DVR_Select;

        startAnimating.sendMessage(startAnimating.obtainMessage());
        H264Decoder.H264Thread_StopUpdate();

        final DeviceContent dev_content = getDeviceContent(dev_name);
        final DeviceData thisDevice;

        if (dev_content.dev_type.equals("DVR/CMS Server")) {
            thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }

        m_group_id = -1;
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view = thisDevice.m_default_view;
        m_number_of_cameras = thisDevice.m_number_of_cameras;

        last_dev_type = dev_content.dev_type;
        lastDevice_name = dev_content.dev_name;
        lastServer_name = dev_content.server_name;

        m_device_data = thisDevice;
        m_is_rtsp = thisDevice.m_rtsp;
        m_switchable = getRTSPSwitchable();

        lastSelectDevice = nowSelectDevice;
        // Page that holds the channel. For example, channel 9 in a 4-way split is on page 2.
        // currentSplitViewCount must not be 0.
        splitPageNumber = ch / currentSplitViewCount;

        nowSelectCh = -1;

        for (int i = 0; i < 75; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            objArrayView[i].text.setText("");

            // Only the target channel loses its object here, so checkCh creates a fresh one for it
            // once it is shown.
            if (i == ch) {
                MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
            }
        }
        m_gpsTextView.setText("");

        isMultipleDevice = false;

        disableUIButton(m_number_of_cameras);
        showSplit(0, 1);
        showCh(ch, 0);
        nowFocusChannel = ch;

        setMirrorView(thisDevice.m_mirror_64ch_string);

        // Channel is passed as a bit mask
        if (thisDevice.m_rtsp && !isPlayBack) {
            // For example, channel 3 gives mask 8. The channel must be below 64 for the shift to
            // stay within a long.
            SendRTSPLiveCH_URLCmd(thisDevice, 1L << ch, m_rtsp_res, m_switchable, false, isPlayBack);
        }

        H264Decoder.H264Thread_StartUpdate();
        SetALLMultipleDeviceAudioInput(false);
        MapCtrl.SetAudioInput(dev_name, is_sendAudio);
        setMainBarBtnState(m_dev_type);
        setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);

        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
        checkCh();
    }

    private boolean m_is_SbE_MD;
    private int lastFocusPos;
    private String lastFocusDvrName;
    private int lastFocusDvrIndex;
    private String lastFocusDvrType;
    private String lastFocusServerName;

    /**
     * Brings the views in line with their is_Show flags. It adds or deletes MapCtrl objects, sets
     * PTZ and playback flags, picks mainChannel and restores audio.
     */
    private void checkCh() {

        MapCtrl.setGoogleMapFlag(m_open_google_map);

        // In map mode every slot is hidden, so the loops below delete all channel objects.
        if (m_open_google_map) {
            for (int i = 0; i < 75; i++) {
                objArrayView[i].is_Show = false;
                objArrayView[i].img.setImageDrawable(null);
                objArrayView[i].img.setVisibility(View.INVISIBLE);
                objArrayView[i].text.setVisibility(View.INVISIBLE);
            }
        }

        // Audio is turned off for the current mainChannel before mainChannel is recomputed below.
        MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);

        Log.e("DeviceView", "[checkCh] mainChannel=" + mainChannel);

        if (m_is_rtsp) {
            closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
        }
        int PtzNum = MapCtrl.getPtzCam(dvr_Btn_title);

        ImageCH_LOCK.lock();

        if (ImgCH_Bitmap != null) {
            for (int i = 0; i < 75; i++) {
                if (objArrayView[i].is_Show) {
                    objArrayView[i].img.setVisibility(View.VISIBLE);
                    objArrayView[i].text.setVisibility(View.VISIBLE);
                } else {
                    objArrayView[i].img.setImageDrawable(null);
                    if (ImgCH_Bitmap[i] != null)
                        objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
                    objArrayView[i].img.setVisibility(View.INVISIBLE);
                    objArrayView[i].text.setVisibility(View.INVISIBLE);
                }
            }
        }
        ImageCH_LOCK.unlock();

        // Create objects for shown views that have none yet
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show && objArrayView[i].obj_ptr == null) {
                if (isMultipleDevice) {
                    if (currentDevices != null) {
                        if (currentDevices[i] != null) {
                            // In group mode, slot i shows the device and channel stored in
                            // currentDevices[i]. A slot with no entry gets no object.
                            objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, currentDevices[i].dev_name, (short) 101, (short) currentDevices[i].ch);
                            MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) currentDevices[i].ch);
                        }
                    }
                } else {
                    objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, dvr_Btn_title, (short) 101, (short) i);

                    MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) i);
                }
                // New objects start in the current playback mode.
                MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, isPlayBack);
                objArrayView[i].is_Playback = isPlayBack;
            }
        }

        // Delete objects of hidden views
        for (int i = 0; i < 75; i++) {
            // Hidden slots give up their object along with its PTZ and playback state.
            if (!objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
                System.out.println("deleteObj objArrayView" + i);
                MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
                objArrayView[i].img.setVisibility(View.INVISIBLE);
                objArrayView[i].text.setVisibility(View.INVISIBLE);
            }
        }

        // PtzNum holds one PTZ bit per channel
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
                // Bit i of PtzNum marks channel i as PTZ. For example, PtzNum 5 marks channels 0
                // and 2.
                if ((PtzNum >> i & 1) > 0) {
                    objArrayView[i].obj_ptr.is_PTZ = true;
                    objArrayView[i].is_PTZ = true;
                } else {
                    objArrayView[i].obj_ptr.is_PTZ = false;
                    objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
                    objArrayView[i].is_Playback = isPlayBack;
                }
            }
        }

        // mainChannel becomes the first shown slot. If no slot is shown, it keeps its previous
        // value.
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show) {
                mainChannel = i;
                break;
            }
        }

        // In map mode the audio-receive button is disabled and dimmed to alpha 70.
        if (m_open_google_map) {
            audioRecv_Btn.setEnabled(false);
            audioRecv_Btn.setAlpha(70);

            if (!m_open_google_map) {
                audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
                is_recvAudio = false;
            }
        } else {
            audioRecv_Btn.setEnabled(true);
            audioRecv_Btn.setAlpha(255);
        }

        MapCtrl.UpdateAllChs();

        // Restore audio output after the view has settled
        new Thread() {
            public void run() {
                try {
                    if (is_recvAudio) {
                        sleep(2000);

                        if ((currentSplitViewCount == 1 && m_is_MD_to_1D) ||
                                (currentSplitViewCount != 1)) {
                            audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
                        } else {
                            MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);

                            if (m_is_rtsp && !isPlayBack) {
                                if (isIPCAM_Device(m_dev_type)) {
                                    openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
                                } else {
                                    SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, is_recvAudio, isPlayBack);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();

        check_tool_Bar();
    }

    /**
     * Only shown slots are switched. Hidden slots pick up the mode in checkCh when their object is
     * created.
     */
    private void setPlayBack(boolean is_pb) {

        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show) {
                MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, is_pb);
                objArrayView[i].is_Playback = is_pb;
            }
        }
        MapCtrl.UpdateAllChs();
    }
}
