package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H,Message_H,View.OnTouchListener
{

    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    static int m_year = 0;
    static int m_month = 0;
    static int m_day = 0;
    static int m_hour = 0;
    static int m_minute = 0;
    static int m_second = 0;
    public static Boolean isMultipleDevice = false;
    private Spinner devicePicker;
    private int lastSelectDevice;
    public static String dvr_Btn_title;
    private String m_dvr_url;
    private String m_dev_type;
    private String m_qr_code;
    private int nowSelectDevice;
    private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
    private ImageButton[] chButton = new ImageButton[64];
    private ImageButton[] chButtonLand = new ImageButton[64];
    private ImageButton[] splitButton = new ImageButton[split_Id.length];
    private ImageButton[] splitButtonP2 = new ImageButton[split_IdP2.length];
    private int m_default_view = 4;//quad
    private int m_number_of_cameras = 0;
    private int splitPageNumber = 0;
    private int currentSplitViewCount;
    private boolean lastViewFromTouch;
    private long m_openPBResult = 1;
    private long m_sendPBResult = 1;
    public static boolean isPlayBack = false;
    class CurrentDevice {
        int page = 0;
        String dev_name = "";
        int ch = 0;
        long PB_time = 0;
        long tmp_PB_time = 0;
        long last_PB_time = 0;
        short goBack_count = 0;
        String cms_server = "";
        String dev_type = "";
        boolean is_rtsp = false;
        DeviceData dev_data = null;
    }
    private boolean m_is_rtsp;
    private DeviceData m_device_data;
    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    private int m_group_id;

    public CurrentDevice[] currentDevices;

    public boolean m_is_SbT_MD;
    private boolean m_open_google_map;
    private GoogleMapObject m_googleMapObj;

    private int m_switchable;

    private String lastDevice_name;
    private String lastServer_name;
    private String last_dev_type;

    Handler startAnimating;
    Handler ConnectHandlerForMultipleDevice;
    Thread ConnectMultipleDevice_Thread;
    Handler changeObjPtr_Handler;
    Handler alertHandler;
    Handler notifyDVR_disconnectedHandler;
    Handler reconnectSuccessHandler;
    Handler UpdateDevicePickerforMD;


    /**
     * Returns at once for a null device or a device without a name.
     */
    private void sendOneDeviceInformation(final DeviceData dev_data)
    {
        if(dev_data==null||dev_data.m_dev_name==null)
            return;

        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
        
        // The RTSP path is taken only when the device already reports status 1. It waits for
        // control on a background thread and skips attribute setup.
        if(dev_data.m_rtsp&&isSupportRtsp&&MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==1) {
            new Thread() {
                @Override
                public void run() {
                    WAIT_Ctrl(dev_data);
                }
            }.start();
        }
        else {
            final DeviceData dv = dev_data;
            setMirrorView(dv.m_mirror_64ch_string);
            if(MapCtrl.IsDeviceConnected(dev_data.m_dev_name)!=3) {
                String videostream = "Extra";
                try {
                    // Extra is the default. A null m_video_stream throws inside the try and leaves
                    // it as Extra.
                    if(dv.m_video_stream.equals("Record"))
                        videostream = dv.m_video_stream;
                }catch(Exception e){
                }

                // flags2 bits: 1 auto connect, 2 CMS server, 4 DVR/CMS server, 8 extra stream, 0x10 RTSP
                short flags1 = 0;
                short flags2 = 0;
                if(dv.m_auto_connnect)
                    flags2 |= 1;
                String dev_type = dv.m_dev_type;
                if("CMS Server".equals(dev_type))
                    flags2 |= 2;
                if("DVR/CMS Server".equals(dev_type))
                    flags2 |= 4;
                if("DVR".equals(dev_type))
                    flags2 |= 0;
                if(videostream.equals("Extra"))
                    flags2 |= 8;
                if(dv.m_rtsp)
                    flags2 |= 0x10;

                startAnimating.sendMessage(startAnimating.obtainMessage());
                viewDidLoad();

                // IP cameras skip SetDeviceAttr and ConnectToDevice and go straight to the wait or
                // the handler message.
                if(isIPCAM_Device(dv.m_dev_type)==false)
                    MapCtrl.SetDeviceAttr(dev_data.m_dev_name, dev_data.m_ip_addr, dev_data.m_ctrl_port, dev_data.m_data_port, dev_data.m_username, dev_data.m_password, flags1, flags2, dev_data.m_qrcode_string);
                new Thread() {
                    @Override
                    public void run() {
                        if(isIPCAM_Device(dv.m_dev_type) == false) {
                            MapCtrl.ConnectToDevice(dv.m_dev_name, true,true);
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if(dv.m_rtsp)
                            WAIT_Ctrl(dv);
                        else
                            ConnectHandlerForMultipleDevice.sendMessage(ConnectHandlerForMultipleDevice.obtainMessage(6, dv));
                    }
                }.start();
            }
            else if(MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==3) {
                // A CMS Server at status 3 has its children connected before the picker is
                // refreshed. A DVR/CMS Server at status 3 does neither.
                if("CMS Server".equals(dev_data.m_dev_type))
                {
                    ConnectMD_OneCMSServer_Children(dev_data);
                    UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
                }
                else if ("CMS Server".equals(dev_data.m_dev_type)==false&&"DVR/CMS Server".equals(dev_data.m_dev_type)==false)
                    UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());

            }
            else if(isPlayBack&&m_is_SbT_MD) {
                long channel = 0;
                long channel_ext = 0;
                ArrayList<String> channelList = new ArrayList<String>();

                // Only the windows of the current split page are scanned. With 4 windows on page 2
                // this is indices 8 to 11, so the product must stay within the 75 entries of
                // currentDevices.
                int start_index = currentSplitViewCount * splitPageNumber;
                int end_index = currentSplitViewCount * splitPageNumber + currentSplitViewCount;
                for(int i = start_index; i < end_index; i++) {
                    if (dv.m_dev_name.equals(currentDevices[i].dev_name) == true) {
                        if(channelList.contains(String.valueOf(currentDevices[i].ch)) == false) {
                            // Channels are split over two 32-bit masks: channel 5 sets bit 5 of
                            // channel (0x20), channel 40 sets bit 8 of channel_ext (0x100). The
                            // contains check above keeps any bit from being added twice, so +=
                            // acts as a bitwise OR.
                            if(currentDevices[i].ch < 32){
                                channelList.add(String.valueOf(currentDevices[i].ch));
                                channel += 1L << currentDevices[i].ch;
                            }else{
                                channelList.add(String.valueOf(currentDevices[i].ch));
                                channel_ext += 1L << (currentDevices[i].ch - 32);
                            }
                        }
                    }
                }
                // The date parts are narrowed to short for the call. Play is sent right after the
                // open.
                m_openPBResult = MapCtrl.PlaybackOpenByTime(dv.m_dev_name,channel,channel_ext,(byte)15,(short)m_year,(short)m_month,(short)m_day,(short)m_hour, (short)m_minute, (short)m_second);
                m_sendPBResult = MapCtrl.SetPlaybackCmd(dv.m_dev_name, Message_H.PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
                channelList.clear();

                checkCh();
            }
        }
    }

    void changeMD_channels()
    {
        int start_index = splitPageNumber * currentSplitViewCount;
        int end_index = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
        for(int i = start_index; i < end_index; i++) {
            // arg2 == 1 asks for a channel update after the last window of the page
            changeObjPtr_Handler.sendMessage(changeObjPtr_Handler.obtainMessage(5, i, i == end_index - 1 ? 1 : 0));
        }
    }

    /**
     * Reuses the given array or allocates 75 entries. Every entry is replaced with a new
     * CurrentDevice, so none of the old values survive.
     */
    private CurrentDevice[] getDevicesArray(CurrentDevice [] currentDevices){
        DataBase db = new DataBase(this);
        if(currentDevices==null){
            currentDevices = new CurrentDevice[75];
        }

        for(int i=0;i<75;i++){
            currentDevices[i]=new CurrentDevice();
            MultipleDeviceGroupData thisMDG = db.getMultipleDeviceGroupDataByPos(m_group_id, i);
            currentDevices[i].dev_name = thisMDG.m_dev_name;
            currentDevices[i].ch = thisMDG.m_camera_id;
            currentDevices[i].page = thisMDG.m_page_number_of_split_windows;
            currentDevices[i].cms_server = thisMDG.m_cms_server_name;
            currentDevices[i].dev_type = thisMDG.m_dev_type;
            currentDevices[i].is_rtsp = thisMDG.m_rtsp;
            int dvr_index=db.getDeviceIndexByName(thisMDG.m_dev_name);

            // Throws NullPointerException if the group row has no device type.
            if(thisMDG.m_dev_type.equals("DVR/CMS Server")){
                // For a DVR/CMS Server entry whose server reports 0, the server's own database
                // record is used in place of the child's.
                if(MapCtrl.IsDeviceConnected(thisMDG.m_cms_server_name) == 0){   // server disconnected
                    dvr_index=db.getDeviceIndexByName(thisMDG.m_cms_server_name);
                    DeviceData deviceData= db.getDeviceData(dvr_index);
                    currentDevices[i].dev_data = deviceData;
                }else{
                    ArrayList<VtServerDevTag> server_child_list = null;
                    DeviceData child_data = null;
                    server_child_list = MapCtrl.getServerChildList(thisMDG.m_cms_server_name);
                    if(server_child_list != null && server_child_list.size()>0) {
                        for(int j_index = 0; j_index < server_child_list.size(); j_index++){
                            DeviceContent child_content = getChilDeviceContent(server_child_list.get(j_index), thisMDG.m_cms_server_name);
                            String child_name = new String(child_content.dev_name);
                            if(child_name.equals(thisMDG.m_dev_name)) {
                                child_data = CreateChildDeviceData(thisMDG.m_cms_server_name, child_content);
                                break;
                            }
                        }
                    }
                    // Stays null when the server returns no children or no child name matches.
                    currentDevices[i].dev_data = child_data;
                }
            }
            else{
                DeviceData deviceData= db.getDeviceData(dvr_index);
                currentDevices[i].dev_data = deviceData;
            }
        }
        db.close();
        return currentDevices;
    }



    private void modifyViewObjForMultipleDevice(String dev_name,int pos,int now_ch,int sendUpdate)
    {
        // The old object is deleted and its flags are reset before a new one is added. This keeps
        // a window from holding two objects.
        if(objArrayView[pos].obj_ptr!=null)
        {
            MapCtrl.DeleteObj(objArrayView[pos].obj_ptr, false);
            objArrayView[pos].obj_ptr = null;
            objArrayView[pos].is_PTZ = false;
            objArrayView[pos].is_Playback = false;
        }
        objArrayView[pos].is_Show = true;
        objArrayView[pos].obj_ptr = MapCtrl.AddObj(objArrayView[pos].obj_ptr, dev_name, (short)101, (short)now_ch);//add obj to desired window id
        objArrayView[pos].is_Playback = isPlayBack;
        MapCtrl.SetObjId(objArrayView[pos].obj_ptr, (short) now_ch);
        MapCtrl.SetObjPlayback(objArrayView[pos].obj_ptr, isPlayBack);
        // Only sendUpdate == 1 refreshes all channels. changeMD_channels sets this for the last
        // window of a page, so a page gets one refresh.
        if(sendUpdate==1)
            MapCtrl.UpdateAllChs();
    }

    private void setDeviceInformation(int devIndex_picker, String dev_type) {

        startAnimating.sendMessage(startAnimating.obtainMessage());
        nowSelectDevice = devIndex_picker;
        lastSelectDevice = nowSelectDevice;

        String s = "Custom/Multiple";
        // The picker shows the fixed label "Custom/Multiple" rather than a device name.
        devicePicker( s , dev_type, true);

        DataBase deviceTableData = new DataBase(this);
        DeviceData thisDevice = deviceTableData.getDeviceData(nowSelectDevice);
        dvr_Btn_title = thisDevice.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
        m_qr_code = thisDevice.m_qrcode_string;
        m_dev_type = thisDevice.m_dev_type;
        m_default_view=thisDevice.m_default_view;
        m_number_of_cameras=thisDevice.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);

        deviceTableData.close();
        last_dev_type = thisDevice.m_dev_type;
        lastDevice_name = thisDevice.m_dev_name;
        lastServer_name = thisDevice.m_server_name;

        showSplitForMultipleDevice(0, m_default_view, -1);
        checkCh();
        lastViewFromTouch = false;
        // Mirror settings are reset to all zero fields before the multiple-device connect starts.
        setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
        // A Thread object can be started only once. A second start on the same instance throws
        // IllegalThreadStateException.
        ConnectMultipleDevice_Thread.start();
    }

    /**
     * A default view of -1 opens the map unless this comes from an alarm notification.
     * m_googleMapObj must be non-null here.
     */
    private void sendInformation(final DeviceData dev_data, boolean isAlarmNotification)
    {
        if(dev_data==null)
            return;

        if(dev_data.m_default_view == -1 && !isAlarmNotification) {
            m_open_google_map = true;
            m_googleMapObj.showWebView(true);
        }
        else {
            m_open_google_map = false;
            m_googleMapObj.showWebView(false);
        }
        String m_qrcode_string = dev_data.m_qrcode_string;
        DataBase deviceTableData = new DataBase(this);
        int tmp_index = deviceTableData.getDeviceIndexByName(dev_data.m_dev_name);
        // For DVR/CMS Server the picker index is found by device name and server name. A result of
        // -1 keeps the previous selection.
        if(dev_data.m_dev_type.equals("DVR/CMS Server"))
            tmp_index = getCurrentDeviceIndexFromPickerByName(allCountries, dev_data.m_dev_name, dev_data.m_server_name);
        if(tmp_index != -1) {
            nowSelectDevice = tmp_index;
            lastSelectDevice = tmp_index;
        }
        devicePicker(dev_data.m_dev_name, dev_data.m_dev_type, true);
        dvr_Btn_title = dev_data.m_dev_name;
        m_dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
        m_qr_code = dev_data.m_qrcode_string;
        m_dev_type = dev_data.m_dev_type;
        m_default_view = dev_data.m_default_view;
        // alarm notifications and the map view use a single window
        if(isAlarmNotification || m_open_google_map) {
            m_default_view = 1;
            currentSplitViewCount = 1;
            splitPageNumber = 0;
        }
        m_number_of_cameras = dev_data.m_number_of_cameras;
        disableUIButton(m_number_of_cameras);
        m_device_data = dev_data;
        m_is_rtsp = dev_data.m_rtsp;
        m_switchable = getRTSPSwitchable();
        last_dev_type = dev_data.m_dev_type;
        lastDevice_name = dev_data.m_dev_name;
        lastServer_name = dev_data.m_server_name;
        if(dev_data.m_dev_type.equals("DVR/CMS Server")) {
            // All 75 windows lose their objects. Only the first m_default_view are forced visible;
            // the rest keep their current is_Show.
            for(int i = 0; i < 75; i++) {
                if(i < m_default_view)
                    objArrayView[i].is_Show = true;
                if(objArrayView[i].obj_ptr != null)
                    MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
                objArrayView[i].obj_ptr = null;
                objArrayView[i].is_PTZ = false;
                objArrayView[i].is_Playback = false;
            }
        }

        // flags2 bits: 1 auto connect, 2 CMS server, 4 DVR/CMS server, 8 extra stream, 0x10 RTSP
        short flags1 = 0;
        short flags2 = 0;
        if(dev_data.m_auto_connnect)
            flags2 |= 1;
        if("CMS Server".equals(dev_data.m_dev_type))
            flags2 |= 2;
        if("DVR/CMS Server".equals(dev_data.m_dev_type))
            flags2 |= 4;
        if("DVR".equals(dev_data.m_dev_type))
            flags2 |= 0;
        // The extra-stream bit is set when m_video_stream is "Extra" or when reading it throws,
        // for example on null. In sendOneDeviceInformation the bit is set for any value other than
        // "Record".
        try {
            if(dev_data.m_video_stream.equals("Extra"))
                flags2 |= 8;
        }catch(Exception e){
            flags2 |= 8;
        }
        if(m_is_rtsp)
            flags2 |= 0x10;

        setMirrorView(dev_data.m_mirror_64ch_string);
        startAnimating.sendMessage(startAnimating.obtainMessage());
        deviceTableData.close();
        setMainBarBtnState(m_dev_type);
        showSplit(0, m_default_view);
        lastViewFromTouch = false;
        if(isIPCAM_Device(m_dev_type)==false)
            MapCtrl.SetDeviceAttr(dev_data.m_dev_name, dev_data.m_ip_addr, dev_data.m_ctrl_port, dev_data.m_data_port, dev_data.m_username, dev_data.m_password, flags1, flags2, dev_data.m_qrcode_string);
        // This thread reads the fields m_dev_type and m_is_rtsp when it runs, not when it is
        // created. A later call that changes them first also changes what this thread connects to.
        new Thread() {
            @Override
            public void run() {
                if(isIPCAM_Device(m_dev_type) == false)
                    MapCtrl.ConnectToDevice(dev_data.m_dev_name, true,true);
                if(m_is_rtsp)
                    WAIT_Ctrl(dev_data);
                else
                    WAIT(dev_data);
            }
        }.start();
        // Runs while the connect thread may still be working.
        checkCh();
    }

    private void disableUIButton(int number_of_cameras)
    {
        for(int i = 0; i < 64; i++) {
            chButton[i].setVisibility(View.VISIBLE);
            // Channel buttons are 1-based against the camera count. With 16 cameras, buttons 0 to
            // 15 are enabled and the rest are dimmed with alpha 100 of 255.
            if(i + 1 > number_of_cameras) {
                chButton[i].setEnabled(false);
                chButton[i].setAlpha(100);
            }
            else {
                chButton[i].setEnabled(true);
                chButton[i].setAlpha(255);
            }
            chButtonLand[i].setVisibility(View.VISIBLE);
            if(i + 1 > number_of_cameras) {
                chButtonLand[i].setEnabled(false);
                chButtonLand[i].setAlpha(100);
            }
            else {
                chButtonLand[i].setEnabled(true);
                chButtonLand[i].setAlpha(255);
            }
        }
        // split buttons are dimmed when the device has too few cameras for that split page
        for(int i = 0; i < split_Id.length; i++) {
            // Indices 1 and 2 keep whatever visibility they already have.
            if(i != 1 && i != 2)
                splitButton[i].setVisibility(View.VISIBLE);
            if(i == 4 && number_of_cameras <= 32) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 5 && i < 13 && number_of_cameras <= (i - 5) * 4) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 13 && i < 17 && number_of_cameras <= (i - 13) * 9) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else if(i > 17 && i < 21 && number_of_cameras <= (i - 17) * 16) {
                splitButton[i].setEnabled(false);
                splitButton[i].setAlpha(100);
            }
            else {
                splitButton[i].setEnabled(true);
                splitButton[i].setAlpha(255);
            }
        }
        for(int i = 0; i < split_IdP2.length; i++) {
            if(i != 1 && i != 2)
                splitButtonP2[i].setVisibility(View.VISIBLE);
            // The second page adds 32 to the quad and 9-window limits, so button 6 here needs more
            // than 36 cameras.
            if(i > 5 && i < 13 && number_of_cameras <= (i - 5) * 4 + 32) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else if(i > 13 && i < 17 && number_of_cameras <= (i - 13) * 9 + 32) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else if(i > 17 && i < 21 && number_of_cameras <= (i - 17) * 16) {
                splitButtonP2[i].setEnabled(false);
                splitButtonP2[i].setAlpha(100);
            }
            else {
                splitButtonP2[i].setEnabled(true);
                splitButtonP2[i].setAlpha(255);
            }
        }
        if(!isMultipleDevice) {
            DeviceContent dvrContent = getDeviceContent(dvr_Btn_title);
            // IP cameras only allow the first split button
            if(dvrContent != null && dvrContent.dev_type != null && isIPCAM_Device(dvrContent.dev_type)) {
                for(int i = 0; i < split_Id.length; i++) {
                    if(i != 0) {
                        splitButton[i].setEnabled(false);
                        splitButton[i].setAlpha(100);
                    }
                }
            }
        }
    }

    /**
     * A null array counts as all disconnected. Any status above 0 counts as connected, and all 75
     * entries must be non-null.
     */
    private boolean IsAllMultipleDevice_Disconnect()
    {
        if(currentDevices == null)
            return true;
        for(int i = 0; i < 75; i++) {
            if(MapCtrl.IsDeviceConnected(currentDevices[i].dev_name) > 0) {
                return false;
            }
        }
        return true;
    }

    private int getRTSPSwitchable() {
        int switchable = 1;
        return switchable;
    }

    private String getRTSPResolution(int numOfSplit) {
        String resolution = "";

        int width = getFrameScreenWidth();
        int height = getFrameScreenHeight();

        // Produces "widthxheight" from the frame size, for example "1280x720".
        resolution = String.format("%dx%d",width,height);
        return resolution;
    }
    private void SendRTSPLiveCH_URLCmd(DeviceData dev_data,long chs, String resolution, int switchable, boolean is_audio, boolean is_playback) {
        // Does nothing while the map is open, or when there are no channels and no audio.
        if(!m_open_google_map&&!(chs ==0 && is_audio==false)) {
            boolean isIPCAM = isIPCAM_Device(dev_data.m_dev_type);
            boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
            // IP cameras always use channel mask 1.
            if(isIPCAM)
                chs=1;
            if(isSupportRtsp || isIPCAM) {
                // Audio or playback closes only the matching stream. Otherwise every live stream
                // of the device is closed before reopening.
                if(is_audio||is_playback)
                    closeRtspLiveVideo(dev_data.m_dev_name,chs,is_audio,is_playback);
                else
                    closeRtspLiveVideo(dev_data.m_dev_name);
                RTSPConnectList.openRTSPLiveVideo(dev_data, chs, resolution, switchable, is_audio, is_playback,alertHandler,notifyDVR_disconnectedHandler,reconnectSuccessHandler);
            }
        }
    }

}
