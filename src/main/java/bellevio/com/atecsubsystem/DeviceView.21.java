package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements
        MapCtrl_H ,Message_H, View.OnTouchListener{

    public static boolean isPlayBack = false;
    public static Boolean isMultipleDevice = false;

    /**
     * One view per tile (75 in all), while the stored mirror data covers 64 channels.
     */
    static Obj_UIImageView objArrayView[] = new Obj_UIImageView[75];
    public static String dvr_Btn_title;

    private String lastFocusDvrName;

    private static TextView labelTimer;

    public boolean m_return;
    private boolean m_back_btn_press;


    private ImageButton audioSend_Btn;
    private boolean is_sendAudio;
    private boolean is_recvAudio;

    private ImageButton alarmIO_Btn;
    private ImageButton SearchByEvent_Btn;
    private ImageButton SearchByTime_Btn;

    private Animation alpha;

    /**
     * Per-position mirror codes for local playback. They are held only in memory.
     */
    private int mirrorLocalPBArray[] = new int[64];
    private int currentMirror=0;
    private AlertDialog m_mirrorAlertDlg=null;

    public boolean isLocalPB;

    /**
     * Entry in devTable_tmp keyed by device name. dev_type takes values such as "DVR", "IPCAM",
     * "CMS Server" and "DVR/CMS Server".
     */
    class DeviceContent
    {
        String dev_name;
        String dev_type;

        String    server_name;

        VtServerDevTag child_Data;

        boolean is_rtsp;

        DeviceContent()
        {
            dev_name = "";
            dev_type = "";
            server_name = "" ;
            child_Data = null;
            is_rtsp = false;
        };
    }



    private int currentSplitViewCount;

    private HashMap<String,DeviceContent> devTable_tmp;
    public CurrentDevice currentDevices[];


    /**
     * Only "DVR" devices are affected. An RTSP-capable DVR opened over RTSP in live view disables
     * audio send, and audio send is switched off if it was on in single-device mode.
     */
    private void setMainBarBtnStateForRTSPDVR(String dev_name, String dev_type, boolean is_rtsp)
    {
        if(dev_type.equals("DVR"))
        {
            boolean enable;
            int alpha;
            boolean is_dvr_rtsp = false;
            boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
            if(support_rtsp && is_rtsp)
                is_dvr_rtsp = true;

            if(is_dvr_rtsp && !isPlayBack)
            {
                enable = false;
                alpha = 70;

                if(!isMultipleDevice && is_sendAudio)
                {
                    audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
                    is_sendAudio=false;
                }

            }
            else
            {
                enable = true;
                alpha = 255;
            }

            audioSend_Btn.setEnabled(enable);
            audioSend_Btn.setAlpha(alpha);

            // In multi-device mode, split button 3 stays enabled on both pages whatever the
            // focused device. In single-device mode it follows the audio-send state.
            if(isMultipleDevice) {
                splitButton[3].setEnabled(true);
                splitButton[3].setAlpha(255);
            }
            else {
                splitButton[3].setEnabled(enable);
                splitButton[3].setAlpha(alpha);
            }
            if(isMultipleDevice) {
                splitButtonP2[3].setEnabled(true);
                splitButtonP2[3].setAlpha(255);
            }
            else {
                splitButtonP2[3].setEnabled(enable);
                splitButtonP2[3].setAlpha(alpha);
            }
        }
    }

    /**
     * IP cameras get audio send, both search buttons and alarm IO dimmed to alpha 70 and disabled,
     * and the timer label is cleared. Every other type restores alpha 255.
     */
    private void setMainBarBtnState(String dev_type)
    {
        boolean enable;
        int alpha;

        if(isIPCAM_Device(dev_type))
        {
            enable = false;
            alpha = 70;
            labelTimer.setText("");

            if(!isMultipleDevice && is_sendAudio)
            {
                audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
                is_sendAudio=false;
            }
        }
        else
        {
            enable = true;
            alpha = 255;
        }

        audioSend_Btn.setEnabled(enable);
        audioSend_Btn.setAlpha(alpha);

        SearchByEvent_Btn.setEnabled(enable);
        SearchByEvent_Btn.setAlpha(alpha);

        SearchByTime_Btn.setEnabled(enable);
        SearchByTime_Btn.setAlpha(alpha);

        alarmIO_Btn.setEnabled(enable);
        alarmIO_Btn.setAlpha(alpha);
    }

    /**
     * A null type counts as not an IP camera.
     */
    private boolean isIPCAM_Device(String dev_type)
    {
        if(dev_type==null)
            return false;

        if(dev_type.equals("IPCAM"))
            return true;

        return false;
    }



    /**
     * "DVR/CMS Server" entries are built from their server name, and everything else is read from
     * the database by name. Live audio is switched only when the device supports RTSP or is an IP
     * camera.
     */
    private void openRtspLiveAudioForIPCAM(String dev_name,int channel,boolean play_audio)
    {
        DeviceData thisDevice;
        boolean isIPCAM;

        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
        DeviceContent dev_content = getDeviceContent( dev_name );

        if( dev_content.dev_type.equals( "DVR/CMS Server" ) )
        {
            thisDevice =  CreateChildDeviceData( dev_content.server_name, dev_content );
        }
        else
        {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dev_name);
            thisDevice = db.getDeviceData(dvr_index);
            db.close();
        }
        isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
        if(isSupportRtsp || isIPCAM)
        {
            RTSPConnectList.setRTSPLiveAudioForIPCAM(dev_name,channel,play_audio);
        }

    }
    private void closeRtspLiveAudioForIPCAM()
    {
        RTSPConnectList.setRTSPLiveAudioForIPCAM();
    }

    private void closeALLRTSPLiveAudioCH()
    {
        RTSPConnectList.closeALLRTSPLiveAudioCH();

    }



    private long getSearchByTimeChs(String dev_name)
    {
        long ch_bits = 0;
        // Only the tiles on the current split page are scanned. With 4 tiles per page on page 2,
        // slots 8..11 are checked.
        int start = currentSplitViewCount * splitPageNumber;
        int end = start + currentSplitViewCount;

        for(int i=start ; i<end ; i++)
        {
            // Multi-device mode sets the bit for the channel of each tile showing dev_name, so
            // repeated channels collapse into one bit. Single-device mode sets the bit at the slot
            // index itself.
            if(isMultipleDevice)
            {
                if(currentDevices[i].dev_name.equals(dev_name))
                {
                    if((ch_bits & (1L<<currentDevices[i].ch))==0)
                        ch_bits |= (1L<<currentDevices[i].ch);
                }
            }
            else
            {
                if((ch_bits & (1L<<i))==0)
                    ch_bits |= (1L<<i);
            }
        }
        return ch_bits;
    }


    public int getCurrentSplitViewCount()
    {
        return currentSplitViewCount;
    }

    /**
     * The lock is static, so it is shared by every DeviceView instance.
     */
    final static ReentrantLock deviceContent_LOCK = new ReentrantLock();
    /**
     * Returns null for a null name or a name not in devTable_tmp. The lock serialises lookups on
     * the table.
     */
    private DeviceContent getDeviceContent(String dev_name)
    {
        if(dev_name == null)
            return null;

        DeviceContent content;
        deviceContent_LOCK.lock();
        content = devTable_tmp.get(dev_name);
        deviceContent_LOCK.unlock();

        return content;
    }


    private float getLandscapeRatio()
    {
        // Height over width is capped at 1.6. For example, 1920/1080 ≈ 1.78 becomes 1.6, and
        // 1280/800 = 1.6 falls into the else branch and is also 1.6.
        float ScreenRatio = (float) ActivityCommonAction.DM_HEIGHT / (float) ActivityCommonAction.DM_WIDTH;
        float landscape_ratio;
        if (ScreenRatio < 1.6)
            landscape_ratio = ScreenRatio;
        else
            landscape_ratio = 1.6f;
        return landscape_ratio;
    }


    /**
     * m_return skips the back action once and is cleared on every call. back_Btn_Function runs
     * only when neither m_return nor m_back_btn_press is set.
     */
    public void gotoDeviceList()
    {
        if(m_return==false)
        {
            if (m_back_btn_press==false)
            {
                back_Btn_Function();
            }
        }

        m_return=false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // A showing push-alarm dialog is cancelled when the screen stops. Its notification is
        // cleared only while the alarm queue is in the CHECKING state.
        AlertDialog alertDialog = ActivityCommonAction.getPushAlarmDialog();
        if (alertDialog!=null)
        {

            if(alertDialog.isShowing())
            {
                alertDialog.cancel();
                if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING)
                {
                    NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationService.cancelAlarmNotify(notifyMgr);
                }
            }
        }
        // Stopping the activity returns to the device list unless m_return was set.
        gotoDeviceList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    final static ReentrantLock dvrItem_LOCK = new ReentrantLock();
    private String[] m_dvrItems;
    /**
     * Returns null for a negative index, a missing list or an index past the end. The lock is held
     * on every return path.
     */
    private String getDvrItem(int index)
    {
        String dvr_name;

        dvrItem_LOCK.lock();
        if(index < 0 || m_dvrItems==null)
        {
            dvrItem_LOCK.unlock();
            return null;
        }

        if((m_dvrItems.length<=index)||(index<0))
            dvr_name = null;
        else
            dvr_name = m_dvrItems[index];
        dvrItem_LOCK.unlock();
        return dvr_name;
    }


    private String currentSelectGPS;
    private CustomedSpinner m_gps_name_spinner;
    private ArrayAdapter<String> m_gps_name_adapter;
    private GoogleMapObject m_googleMapObj;

    /**
     * Fills the map's name picker with unique device names. In local playback, "Playback" comes
     * first. Multi-device mode reads all 75 tiles, so every currentDevices entry must be non-null.
     */
    private void setupGPSNameSpinner()
    {
        if (m_gps_name_adapter != null){
            m_gps_name_adapter = null;
        }

        if((isMultipleDevice && currentDevices != null) || !isMultipleDevice || isLocalPB)
        {
            ArrayList<String> gpsNameList = new ArrayList<String>();
            if(isMultipleDevice)
            {
                if(isLocalPB)
                {
                    gpsNameList.add("Playback");
                }
                for(int i=0;i<75;i++)
                {
                    if(!gpsNameList.contains(currentDevices[i].dev_name))
                    {
                        gpsNameList.add(currentDevices[i].dev_name);
                    }
                }
            }
            else
            {
                if(isLocalPB)
                    gpsNameList.add("Playback");
                else
                    gpsNameList.add(dvr_Btn_title);
            }

            String[] nameArray = new String[gpsNameList.size()];
            gpsNameList.toArray(nameArray);

            m_gps_name_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nameArray);
            m_gps_name_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            m_gps_name_spinner.setAdapter(m_gps_name_adapter);
            m_gps_name_spinner.setOnItemSelectedListener(
                                                            new AdapterView.OnItemSelectedListener() {

                                                                @Override
                                                                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                                                           int arg2, long arg3) {

                                                                    // Picking a name centres the map on that device's
                                                                    // GPS data at zoom level 16.
                                                                    currentSelectGPS =  m_gps_name_spinner.getSelectedItem().toString();


                                                                    m_googleMapObj.GPSComboBoxSelect(currentSelectGPS);
                                                                    m_googleMapObj.setZoom(16);
                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                                }
                                                            });

            if(isLocalPB)
            {
                currentSelectGPS = "Playback";
                int index = gpsNameList.indexOf(currentSelectGPS);
                if (index!=-1&&index < gpsNameList.size())
                    m_gps_name_spinner.setSelection(index);
            }
            else if(isMultipleDevice)
            {
                int index = gpsNameList.indexOf(lastFocusDvrName);
                if (index!=-1&&index < gpsNameList.size())
                    m_gps_name_spinner.setSelection(index);
            }
            else
            {
                // In single-device mode the list has one entry, so only the current name is
                // recorded.
                currentSelectGPS = dvr_Btn_title;
            }

        }
    }


    private boolean m_open_google_map;
    private boolean m_first_gps_data;
    private int wait_map_init_count;
    /**
     * When the map is open, its web view is hidden, unloaded and set up again, and the next GPS
     * data is treated as the first. The wait counter is always reset.
     */
    void resetGoogleMapSetting()
    {
        if(m_open_google_map)
        {
            m_open_google_map=false;
            m_first_gps_data = true;

            m_googleMapObj.showWebView(false);
            m_googleMapObj.unloadWebView();
            m_googleMapObj.setupWebView();
        }

        wait_map_init_count = 0;
    }

    private ImageButton splitButton[] = new ImageButton[split_Id.length];
    private ImageButton splitButtonP2[] = new ImageButton[split_IdP2.length];
    private int splitPageNumber = 0;
    private int lastFocusPos;
    private int nowFocusChannel;


    private void setMirrorView(String mirror_string)
    {
        if(mirror_string==null)
            mirror_string = "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0/"
                    + "0/0/0/0/0/0/0/0";

        Log.e("DeviceView", "setMirrorView mirror_string=" + mirror_string);

        // The mirror string holds 64 slash-separated fields (eight groups of eight zeros by
        // default), but there are 75 tiles. Tiles past the last field stay unmirrored.
        String mirror_array[] = mirror_string.split("/");
        for(int i=0;i<75;i++)
        {
            int tmp_mirror = 0;
            int sx=1, sy=1;

            if(isMultipleDevice)
            {

                // In multi-device mode, mirror_string is ignored. Each tile reads its own device's
                // 64-channel string at the tile's channel.
                if(currentDevices==null||currentDevices[i].dev_data==null)
                {}
                else
                {
                    int ch = currentDevices[i].ch;

                    String []mirror_ch = currentDevices[i].dev_data.m_mirror_64ch_string.split("/");
                    if(ch>=mirror_ch.length)
                    {}
                    else
                    {
                        try {
                            tmp_mirror = Integer.parseInt(mirror_ch[ch]);
                        } catch (NumberFormatException e1) {
                        }
                    }
                }
            }
            else
            {
                if(i >= mirror_array.length)
                {

                }
                else
                {
                    try
                    {
                        tmp_mirror = Integer.parseInt(mirror_array[i]);
                    }
                    catch(NumberFormatException e1){}
                }
            }

            // Mirror codes are 1 for a horizontal flip (scaleX -1), 2 for a vertical flip (scaleY
            // -1) and 3 for both. Any other value, including text that fails to parse, leaves the
            // tile at scale 1,1.
            switch(tmp_mirror)
            {
                case 1:
                    sx=-1;
                    break;
                case 2:
                    sy=-1;
                    break;
                case 3:
                    sx=-1;
                    sy=-1;
                    break;
            }

            objArrayView[i].img.setScaleX(sx);
            objArrayView[i].img.setScaleY(sy);
        }

    }


    /**
     * Returns the stored mirror code for the focused tile. It returns 0 when the channel is 64 or
     * more, when the device has no table entry, or when the stored string does not have exactly 64
     * fields.
     */
    private int getMirrorValueFromFocus()
    {
        int ch = 0;
        String dev_name = "";
        int mirror_value = 0;
        if(isMultipleDevice)
        {
            int position = lastFocusPos;
            // An out-of-range focus falls back to tile 0.
            if( (position<0) || (position>75) )
                position = 0;

            if(currentDevices==null||currentDevices[position]==null)
            {
            }
            else
            {
                ch = currentDevices[position].ch;
                dev_name = currentDevices[position].dev_name;
            }
        }
        else
        {
            ch = nowFocusChannel;
            dev_name = dvr_Btn_title;
        }

        if(ch<64)
        {
            DeviceContent deviceContent = getDeviceContent( dev_name );
            if( deviceContent != null )
            {
                DataBase db = new DataBase(this);
                int child_index, dvr_index=-1;
                CMSChildData childData=null;
                DeviceData devData=null;

                int dvr_count = db.GetDevicesCount();
                String mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0";
                String mirror_ch_array[];


                // A child record is only read when one exists. dvr_index stays -1 on this path, so
                // the child's string is kept.
                if( deviceContent.dev_type.equals("DVR/CMS Server"))
                {
                    child_index = db.getChildDatabaseIndexByChildName(dev_name);
                    if(child_index != -1){
                        childData = db.getChildDataByChildName(dev_name);
                        mirror_ch_str = childData.m_mirror_ch_str;
                    }
                }
                else
                {
                    if(deviceContent.dev_type.equals("CMS Server"))
                        dvr_index = db.getDeviceIndexByName(deviceContent.server_name);
                    else
                        dvr_index = db.getDeviceIndexByName(deviceContent.dev_name);
                }

                if(dvr_index >= 0 && dvr_index < dvr_count)
                {
                    devData = db.getDeviceData(dvr_index);
                    mirror_ch_str = devData.m_mirror_64ch_string;
                }

                if(mirror_ch_str==null)
                    mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0";

                mirror_ch_array = mirror_ch_str.split("/");
                if(mirror_ch_array==null||mirror_ch_array.length!=64)
                {
                    mirror_value = 0;
                }
                else
                {
                    mirror_value = Integer.parseInt(mirror_ch_array[ch]);
                }

                db.close();
            }
        }
        return mirror_value;
    }



    private void Mirror_ObjArrayView(int mirror_value)
    {
        int sx=1, sy=1;
        int position;

        if( isMultipleDevice )
            position = lastFocusPos;
        else
            position = nowFocusChannel;

        switch(mirror_value)
        {
            case 0:
                sx=1;
                sy=1;
                break;
            case 1:
                sx=-1;
                sy=1;
                break;
            case 2:
                sx=1;
                sy=-1;
                break;
            case 3:
                sx=-1;
                sy=-1;
                break;
        }

        // The dialog closes even when the position is out of range and no view is changed.
        m_mirrorAlertDlg.dismiss();

        // Only positions 0..74 index objArrayView.
        if( (position<0) || (position>=75) )
        {
        }
        else
        {
            objArrayView[position].img.setScaleX(sx);
            objArrayView[position].img.setScaleY(sy);
        }
    }

    /**
     * Clears mirroring on all 75 tiles.
     */
    private void resetObjArrayViewWithoutMirror()
    {
        for(int i=0;i<75;i++)
        {
            objArrayView[i].img.setScaleX(1);
            objArrayView[i].img.setScaleY(1);
        }
    }


    /**
     * Stores a mirror code for the focused tile. In local playback it only goes into
     * mirrorLocalPBArray. Otherwise it goes into the device's or CMS child's 64-field string in
     * the database.
     */
    private void updateMirrorData(int mirror_value)
    {
        int ch = 0;
        String dev_name = "";

        if(isMultipleDevice)
        {
            int position = lastFocusPos;
            if( (position<0) || (position>75) )
                position = 0;

            if(currentDevices==null||currentDevices[position]==null)
            {
            }
            else
            {
                ch = currentDevices[position].ch;
                dev_name = currentDevices[position].dev_name;
            }
        }
        else
        {
            ch = nowFocusChannel;
            dev_name = dvr_Btn_title;
        }
        if( isLocalPB )
        {
            int position;
            if( isMultipleDevice )
                position = lastFocusPos;
            else
                position = nowFocusChannel;

            // The local playback array has 64 entries, so positions 64 and above are not stored.
            if(position<mirrorLocalPBArray.length)
                mirrorLocalPBArray[position] = mirror_value;
        }
        else if(ch<64)
        {
            DeviceContent deviceContent = getDeviceContent( dev_name );

            if( deviceContent != null )
            {
                DataBase db = new DataBase(this);
                int child_index=-1, dvr_index=-1;
                CMSChildData childData=null;
                DeviceData devData=null;

                int dvr_count = db.GetDevicesCount();
                String mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0/"+
                        "0/0/0/0/0/0/0/0";
                String mirror_ch_array[];


                // A "DVR/CMS Server" entry keeps its mirror string in the child record. A "CMS
                // Server" entry uses its server_name's device record. Any other type uses its own
                // device record.
                if( deviceContent.dev_type.equals("DVR/CMS Server"))
                {
                    child_index = db.getChildDatabaseIndexByChildName(dev_name);

                    if(child_index != -1){
                        childData = db.getChildDataByChildName(dev_name);
                        mirror_ch_str = childData.m_mirror_ch_str;
                    }
                }
                else
                {
                    if(deviceContent.dev_type.equals("CMS Server"))
                    {
                        dvr_index = db.getDeviceIndexByName(deviceContent.server_name);
                    }
                    else
                    {
                        dvr_index = db.getDeviceIndexByName(deviceContent.dev_name);
                    }
                }

                if(dvr_index >= 0 && dvr_index < dvr_count)
                {
                    devData = db.getDeviceData(dvr_index);
                    mirror_ch_str = devData.m_mirror_64ch_string;
                }

                if(mirror_ch_str==null)
                    mirror_ch_str = "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0/"+
                                    "0/0/0/0/0/0/0/0";

                mirror_ch_array = mirror_ch_str.split("/");
                // A stored string without exactly 64 fields is replaced by 64 zeros, and this
                // call's value is not applied to that replacement.
                if(mirror_ch_array==null||mirror_ch_array.length!=64)
                {
                    mirror_ch_array = new String[64];
                    for(int i=0;i<64;i++)
                    {
                        mirror_ch_array[i] = "0";
                    }
                }
                else
                {
                    mirror_ch_array[ch] = String.valueOf(mirror_value);
                }

                mirror_ch_str="";
                // Joins the 64 fields with "/" between them and no trailing slash, the same shape
                // that split("/") reads back.
                for(int i=0;i<64;i++)
                {
                    if(i==63)
                        mirror_ch_str+=mirror_ch_array[i];
                    else
                        mirror_ch_str+=mirror_ch_array[i]+"/";
                }

                if(child_index != -1 && childData!=null)
                {
                    childData.m_mirror_ch_str = mirror_ch_str;
                    db.insertCMSChildObject(child_index,
                            childData.m_server_name,
                            childData.m_child_name,
                            childData.m_mirror_ch_str);

                }
                else
                {
                    if(dvr_index >= 0 && dvr_index < dvr_count &&devData!=null )
                    {
                        devData.m_mirror_64ch_string = mirror_ch_str;
                        // insertObject rewrites the whole device record, so every other field is
                        // passed back unchanged and only the mirror string differs.
                        db.insertObject(dvr_index,
                                devData.m_dev_type,
                                devData.m_dev_name,
                                devData.m_ip_addr,
                                String.valueOf(devData.m_ctrl_port),
                                String.valueOf(devData.m_data_port),
                                devData.m_username,
                                devData.m_password,
                                devData.m_auto_connnect ? "Y" : "N",
                                devData.m_video_stream,
                                String.valueOf(devData.m_number_of_cameras),
                                String.valueOf(devData.m_default_view),
                                devData.m_server_name,
                                devData.m_rtsp ? "Y" : "N",
                                String.valueOf(devData.m_rtsp_port),
                                devData.m_ipcam_model,
                                String.valueOf(devData.m_onvif_port),
                                devData.m_qrcode_string,
                                mirror_ch_str);
                    }
                }

                db.close();
            }

            // Rebuilds currentDevices after the write. setMirrorView reads mirror strings from
            // currentDevices[i].dev_data.
            if(currentDevices!=null)
                currentDevices = getDevicesArray(currentDevices);
        }
    }

    private AlertDialog setupMirror_alertDialog()
    {
        String m_mirrorList [] ={
                getResources().getText(R.string.STR_MIRROR_H).toString(),
                getResources().getText(R.string.STR_MIRROR_V).toString(),
                getResources().getText(R.string.STR_MIRROR_R).toString()};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Local playback reads the in-memory array by nowFocusChannel instead of the database.
        // Channels of 64 and above show as unmirrored.
        if(isLocalPB)
        {
            if(nowFocusChannel < 64)
                currentMirror = mirrorLocalPBArray[nowFocusChannel];
            else
                currentMirror = 0;
        }
        else
            currentMirror = getMirrorValueFromFocus();

        // Maps the stored mirror code to a list index. 0 means no row is checked (-1), and 1..3
        // map to rows 0..2, so a code of 2 (vertical) checks row 1. Any code above 3 also leaves
        // no row checked.
        int i1 = (currentMirror==0 ? -1 : currentMirror-1);
        if(i1>2)
            i1 = -1;

        builder.setSingleChoiceItems(m_mirrorList, i1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int mirror_value;
                // Tapping the row that is already active turns mirroring off. With currentMirror
                // 1, tapping row 0 gives 0; tapping row 1 gives 2.
                if(currentMirror==which+1)
                    mirror_value=0;
                else
                    mirror_value=which+1;

                // The value is stored before the view is flipped. Mirror_ObjArrayView also
                // dismisses m_mirrorAlertDlg, so that field must already hold this dialog.
                updateMirrorData(mirror_value);
                Mirror_ObjArrayView(mirror_value);

            }
        });

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Adds a child record with 64 zero mirror fields only when no child with that name exists.
     * Existing records keep their mirror data.
     */
    void checkAndAddCMSChildDataToDatabase(String server_name, String child_name)
    {

        DataBase db = new DataBase(this);

        if(db.getChildDatabaseIndexByChildName(child_name) == -1){

            db.addCMSChildObject(
                    server_name,
                    child_name ,
                    "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0/" +
                            "0/0/0/0/0/0/0/0");
        }

        db.close();
    }

    public boolean isOpenAudioOut()
    {
        return is_recvAudio;
    }

}
