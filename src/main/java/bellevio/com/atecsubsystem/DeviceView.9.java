package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Live-view screen with camera cells and a channel picker. The picker exists twice, for portrait
 * and landscape, and each is split over two pages of buttons.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    /**
     * Entry for one name in the device list. A dev_type of "DVR/CMS Server" means the device data
     * is built from server_name instead of being read from the database.
     */
    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name="";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    /**
     * State of one cell of the split view. currentDevices is indexed by cell position, like
     * objArrayView.
     */
    class CurrentDevice {
        int page = 0 ;
        String dev_name = "";
        int ch = 0;
        long PB_time = 0;
        long tmp_PB_time = 0;
        long last_PB_time = 0;
        short goBack_count = 0;

        String cms_server = "";
        String dev_type = "";
        boolean is_rtsp = false;
        DeviceData dev_data = null ;
    }

    public static Boolean isMultipleDevice = false;
    public static boolean isPlayBack = false;
    private boolean is_sendAudio; // 是否開啟音訊
    private boolean lastViewFromTouch = false;

    public static String dvr_Btn_title;
    private String m_dev_type;  // 記錄 Cell 內裝置 type，ex. DVR、CMS Server、NVR etc
    private TextView m_gpsTextView;

    /**
     * One entry per cell position. The loops below scan all 75 positions.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    // 是否為直式畫面
    static boolean isPortrait = true;

    private int viewTimeCount;
    private int chViewPageNum = 1;

    private ImageButton[] chswitchButton = new ImageButton[2];
    private ImageButton[] chswitchLandButton = new ImageButton[2];
    /**
     * The index is the zero-based channel, so button ch_01 is index 0. With 64 channels, every
     * channel bitmask fits in one long.
     */
    private ImageButton[] chButton = new ImageButton[64]; // 0 ~ 63
    private ImageButton[] chButtonLand = new ImageButton[64];
    private Bitmap[] ImgCH_Bitmap;

    /**
     * Starts at 0, so the first cell counts as selected until a channel choice resets it to -1.
     */
    private int nowSelectCh = 0; // 目前選中的 position，-1 表示未選

    private LinearLayout chView, chViewP2, chViewLand, chViewLandP2;

    private Handler TimerViewHandler = new Handler();
    private String[] m_dvrItems;
    public boolean m_is_SbT_MD;
    public boolean m_is_MD_to_1D;

    private String m_rtsp_res;
    private int m_switchable;
    private boolean m_is_rtsp;
    private DeviceData m_device_data;

    public CurrentDevice[] currentDevices;
    private int splitPageNumber = 0 ;
    private int currentSplitViewCount;

    private Obj_UIImageView camFrame;
    private FrameLayout FrameLayout01;
    private int m_nowSelectDVR_index;
    private int m_group_id;

    private Runnable resetTimerView_Delay;

    /**
     * Toggles the channel picker. If both pages for the current orientation are hidden, the picker
     * is rebuilt and opened on page 1. Otherwise all four panels are hidden.
     */
    private void ch_Btn_Function() {

        Boolean goHide = false;
        if (isPortrait && chView.getVisibility() == View.INVISIBLE
                && chViewP2.getVisibility() == View.INVISIBLE)
            goHide = true;
        else if (!isPortrait && chViewLand.getVisibility() == View.INVISIBLE
                && chViewLandP2.getVisibility() == View.INVISIBLE)
            goHide = true;

        // In landscape, any press of the picker restarts the auto-hide countdown, even when it
        // closes the picker.
        if (!isPortrait)
            resetViewTimeCount();
        if (goHide) {

            // Sub views are closed before the early returns below. A missing device item therefore
            // still leaves them closed, and the picker is not shown.
            closeAllSubView();

            if (isMultipleDevice) {

                boolean[] channelShow = new boolean[64];
                // Without a selected device item there is nothing to enable, so the picker stays
                // closed.
                if (m_dvrItems == null || m_nowSelectDVR_index >= m_dvrItems.length
                        || m_nowSelectDVR_index == -1)
                    return;
                DeviceContent selectDevContent = getDeviceContent(getDvrItem(m_nowSelectDVR_index));
                if (null == selectDevContent || null == selectDevContent.dev_type)
                    return;

                // For a CMS child device the data is built from its server entry. Other types are
                // looked up in the database by name.
                DeviceData dev_data;
                if (selectDevContent.dev_type.equals("DVR/CMS Server"))
                    dev_data = CreateChildDeviceData(selectDevContent.server_name,
                            selectDevContent); // 取得 camera 個數
                else {
                    DataBase db = new DataBase(this);
                    int dvr_index = db.getDeviceIndexByName(selectDevContent.dev_name);
                    dev_data = db.getDeviceData(dvr_index);
                    db.close();
                }

                // 根據 camera 個數控制 cell 按鈕是否可用
                int numberOfCameras = dev_data.m_number_of_cameras;
                // An IP camera device keeps only the first channel button usable. Usable buttons
                // get alpha 255 and the rest get 70. Any other type enables the first
                // numberOfCameras buttons.
                boolean isIPCAM = isIPCAM_Device(selectDevContent.dev_type);
                for (int i = 0; i < 64; i++) {
                    channelShow[i] = false;
                    if (isIPCAM) // device 為 IP Camera，僅需顯示 cell 01
                    {
                        if (i == 0) {
                            chButton[i].setEnabled(true);
                            chButton[i].setAlpha(255);
                        } else {
                            chButton[i].setEnabled(false);
                            chButton[i].setAlpha(70);
                        }
                        if (i == 0) {
                            chButtonLand[i].setEnabled(true);
                            chButtonLand[i].setAlpha(255);
                        } else {
                            chButtonLand[i].setEnabled(false);
                            chButtonLand[i].setAlpha(70);
                        }
                    } else { // device 為 DVR/CMS
                        if (i < numberOfCameras) {
                            chButton[i].setEnabled(true);
                            chButton[i].setAlpha(255);
                            chButtonLand[i].setEnabled(true);
                            chButtonLand[i].setAlpha(255);
                        } else {
                            chButton[i].setEnabled(false);
                            chButton[i].setAlpha(70);
                            chButtonLand[i].setEnabled(false);
                            chButtonLand[i].setAlpha(70);
                        }
                    }
                }
                // For an IP camera only the first page-switch button is disabled. For other types
                // both are enabled.
                if (isIPCAM) {
                    chswitchButton[0].setEnabled(false);
                    chswitchButton[0].setAlpha(70);
                    chswitchLandButton[0].setEnabled(false);
                    chswitchLandButton[0].setAlpha(70);
                } else {
                    chswitchButton[0].setEnabled(true);
                    chswitchButton[0].setAlpha(255);
                    chswitchButton[1].setEnabled(true);
                    chswitchButton[1].setAlpha(255);
                    chswitchLandButton[0].setEnabled(true);
                    chswitchLandButton[0].setAlpha(255);
                    chswitchLandButton[1].setEnabled(true);
                    chswitchLandButton[1].setAlpha(255);
                }

                // 藍色標示目前分割畫面中顯示的 channel
                int start = splitPageNumber * currentSplitViewCount;
                // Only the cells of the current split page count. With 4 cells per page on page 1,
                // positions 4 to 7 are checked.
                int end = (splitPageNumber * currentSplitViewCount + currentSplitViewCount);
                for (int i = start; i < end; i++) {
                    String dev_name = currentDevices[i].dev_name;
                    String nowSelectDeviceName = getDvrItem(m_nowSelectDVR_index);
                    if (nowSelectDeviceName != null
                            && dev_name.equals(nowSelectDeviceName)) {
                        // Keeps the channel number inside the 64-entry channelShow array.
                        if (currentDevices[i].ch < 64)
                            channelShow[currentDevices[i].ch] = true;
                    }
                }

                // Shown channels get a blue tint and all others a gray one. A disabled button
                // stays gray even if its channel is on screen. The cast assumes each button
                // background is a StateListDrawable.
                for (int i = 0; i < 64; ++i) {
                    ImageButton button;
                    if (isPortrait)
                        button = chButton[i];
                    else
                        button = chButtonLand[i];

                    if (channelShow[i] && button.isEnabled()) {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter blue = new PorterDuffColorFilter(
                                Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(blue);
                    } else {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
                                Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(deepgdray);
                    }
                }
            } else
            {
                // With one device the cell index equals the channel, so is_Show of cell i marks
                // channel i.
                for (int i = 0; i < 64; ++i) {
                    ImageButton button;
                    if (isPortrait)
                        button = chButton[i];
                    else
                        button = chButtonLand[i];
                    if (objArrayView[i].is_Show && button.isEnabled()) {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter blue = new PorterDuffColorFilter(
                                Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(blue);
                    } else {
                        StateListDrawable ack_Btn = (StateListDrawable) button
                                .getBackground();
                        PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
                                Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
                        ack_Btn.setColorFilter(deepgdray);
                    }
                }
            }

            // Page 2 is always hidden here, so the picker reopens on page 1 of the current
            // orientation.
            chView.setVisibility(View.VISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
            if (isPortrait) {
                chViewLand.setVisibility(View.INVISIBLE);
            } else {
                chViewLand.setVisibility(View.VISIBLE);
                chView.setVisibility(View.INVISIBLE);
            }
        } else {
            chView.setVisibility(View.INVISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLand.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles every button in the picker. Page-switch buttons flip between the two pages. Channel
     * buttons put that channel into the selected cell.
     */
    public void ch_subBtn_Function(View sender) {

        // In landscape, the info overlay comes back with a fresh countdown of 4. The timer runs
        // again after 1000 ms.
        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) // 重新顯示裝置資訊
            {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetGoogleMapSetting(); // 歸零 Street View 狀態

        Boolean ch_switch = false;

        int sender_tag = 0;
        // Portrait and landscape ids map to the same zero-based channel, with ch_NN giving NN-1.
        // An id not listed leaves sender_tag at 0, which is channel 1.
        switch (((View) sender).getId()) {
            case R.id.ch_01_land:
            case R.id.ch_01:
                sender_tag = 0;
                break;
            case R.id.ch_02_land:
            case R.id.ch_02:
                sender_tag = 1;
                break;
            case R.id.ch_03_land:
            case R.id.ch_03:
                sender_tag = 2;
                break;
            case R.id.ch_04_land:
            case R.id.ch_04:
                sender_tag = 3;
                break;
            case R.id.ch_switch_01_land:
            case R.id.ch_switch_02_land:
            case R.id.ch_switch_01:
            case R.id.ch_switch_02:
                ch_switch = true;
                break;
            case R.id.ch_05_land:
            case R.id.ch_05:
                sender_tag = 4;
                break;
            case R.id.ch_06_land:
            case R.id.ch_06:
                sender_tag = 5;
                break;
            case R.id.ch_07_land:
            case R.id.ch_07:
                sender_tag = 6;
                break;
            case R.id.ch_08_land:
            case R.id.ch_08:
                sender_tag = 7;
                break;
            case R.id.ch_09_land:
            case R.id.ch_09:
                sender_tag = 8;
                break;
            case R.id.ch_10_land:
            case R.id.ch_10:
                sender_tag = 9;
                break;
            case R.id.ch_11_land:
            case R.id.ch_11:
                sender_tag = 10;
                break;
            case R.id.ch_12_land:
            case R.id.ch_12:
                sender_tag = 11;
                break;
            case R.id.ch_13_land:
            case R.id.ch_13:
                sender_tag = 12;
                break;
            case R.id.ch_14_land:
            case R.id.ch_14:
                sender_tag = 13;
                break;
            case R.id.ch_15_land:
            case R.id.ch_15:
                sender_tag = 14;
                break;
            case R.id.ch_16_land:
            case R.id.ch_16:
                sender_tag = 15;
                break;
            case R.id.ch_17_land:
            case R.id.ch_17:
                sender_tag = 16;
                break;
            case R.id.ch_18_land:
            case R.id.ch_18:
                sender_tag = 17;
                break;
            case R.id.ch_19_land:
            case R.id.ch_19:
                sender_tag = 18;
                break;
            case R.id.ch_20_land:
            case R.id.ch_20:
                sender_tag = 19;
                break;
            case R.id.ch_21_land:
            case R.id.ch_21:
                sender_tag = 20;
                break;
            case R.id.ch_22_land:
            case R.id.ch_22:
                sender_tag = 21;
                break;
            case R.id.ch_23_land:
            case R.id.ch_23:
                sender_tag = 22;
                break;
            case R.id.ch_24_land:
            case R.id.ch_24:
                sender_tag = 23;
                break;
            case R.id.ch_25_land:
            case R.id.ch_25:
                sender_tag = 24;
                break;
            case R.id.ch_26_land:
            case R.id.ch_26:
                sender_tag = 25;
                break;
            case R.id.ch_27_land:
            case R.id.ch_27:
                sender_tag = 26;
                break;
            case R.id.ch_28_land:
            case R.id.ch_28:
                sender_tag = 27;
                break;
            case R.id.ch_29_land:
            case R.id.ch_29:
                sender_tag = 28;
                break;
            case R.id.ch_30_land:
            case R.id.ch_30:
                sender_tag = 29;
                break;
            case R.id.ch_31_land:

            case R.id.ch_31:
                sender_tag = 30;
                break;
            case R.id.ch_32_land:
            case R.id.ch_32:
                sender_tag = 31;
                break;
            case R.id.ch_33:
            case R.id.ch_33_land:
                sender_tag = 32;
                break;
            case R.id.ch_34:
            case R.id.ch_34_land:
                sender_tag = 33;
                break;
            case R.id.ch_35:
            case R.id.ch_35_land:
                sender_tag = 34;
                break;
            case R.id.ch_36:
            case R.id.ch_36_land:
                sender_tag = 35;
                break;
            case R.id.ch_37:
            case R.id.ch_37_land:
                sender_tag = 36;
                break;
            case R.id.ch_38:
            case R.id.ch_38_land:
                sender_tag = 37;
                break;
            case R.id.ch_39:
            case R.id.ch_39_land:
                sender_tag = 38;
                break;
            case R.id.ch_40:
            case R.id.ch_40_land:
                sender_tag = 39;
                break;
            case R.id.ch_41:
            case R.id.ch_41_land:
                sender_tag = 40;
                break;
            case R.id.ch_42:
            case R.id.ch_42_land:
                sender_tag = 41;
                break;
            case R.id.ch_43:
            case R.id.ch_43_land:
                sender_tag = 42;
                break;
            case R.id.ch_44:
            case R.id.ch_44_land:
                sender_tag = 43;
                break;
            case R.id.ch_45:
            case R.id.ch_45_land:
                sender_tag = 44;
                break;
            case R.id.ch_46:
            case R.id.ch_46_land:
                sender_tag = 45;
                break;
            case R.id.ch_47:
            case R.id.ch_47_land:
                sender_tag = 46;
                break;
            case R.id.ch_48:
            case R.id.ch_48_land:
                sender_tag = 47;
                break;
            case R.id.ch_49:
            case R.id.ch_49_land:
                sender_tag = 48;
                break;
            case R.id.ch_50:
            case R.id.ch_50_land:
                sender_tag = 49;
                break;
            case R.id.ch_51:
            case R.id.ch_51_land:
                sender_tag = 50;
                break;

            case R.id.ch_52:
            case R.id.ch_52_land:
                sender_tag = 51;
                break;
            case R.id.ch_53:
            case R.id.ch_53_land:
                sender_tag = 52;
                break;
            case R.id.ch_54:
            case R.id.ch_54_land:
                sender_tag = 53;
                break;
            case R.id.ch_55:
            case R.id.ch_55_land:
                sender_tag = 54;
                break;
            case R.id.ch_56:
            case R.id.ch_56_land:
                sender_tag = 55;
                break;
            case R.id.ch_57:
            case R.id.ch_57_land:
                sender_tag = 56;
                break;
            case R.id.ch_58:
            case R.id.ch_58_land:
                sender_tag = 57;
                break;
            case R.id.ch_59:
            case R.id.ch_59_land:
                sender_tag = 58;
                break;
            case R.id.ch_60:
            case R.id.ch_60_land:
                sender_tag = 59;
                break;
            case R.id.ch_61:
            case R.id.ch_61_land:
                sender_tag = 60;
                break;
            case R.id.ch_62:
            case R.id.ch_62_land:
                sender_tag = 61;
                break;
            case R.id.ch_63:
            case R.id.ch_63_land:
                sender_tag = 62;
                break;
            case R.id.ch_64:
            case R.id.ch_64_land:
                sender_tag = 63;
                break;
        }

        if (ch_switch) {
            // chViewPageNum is shared by both orientations. The page reached in one orientation
            // decides which page the switch shows next in the other.
            if (isPortrait) {
                if (chViewPageNum == 1) {
                    chView.setVisibility(View.INVISIBLE);
                    chViewP2.setVisibility(View.VISIBLE);
                    chViewPageNum = 2;
                } else if (chViewPageNum == 2) {
                    chView.setVisibility(View.VISIBLE);
                    chViewP2.setVisibility(View.INVISIBLE);
                    chViewPageNum = 1;
                }
            } else {
                if (chViewPageNum == 1) {
                    chViewLand.setVisibility(View.INVISIBLE);
                    chViewLandP2.setVisibility(View.VISIBLE);
                    chViewPageNum = 2;
                } else if (chViewPageNum == 2) {
                    chViewLand.setVisibility(View.VISIBLE);
                    chViewLandP2.setVisibility(View.INVISIBLE);
                    chViewPageNum = 1;
                }
            }
        } else // 選擇 channel
        {
            // Any channel choice drops the current zoom.
            resetZoomParameter(); // 歸零視訊放大狀態
            if (isMultipleDevice) {
                CurrentDevice last_dev = null;

                String dev_name = getDvrItem(m_nowSelectDVR_index);
                // With no device selected in the list there is nothing to assign.
                if (null == dev_name)
                    return;
                DataBase db = new DataBase(this);

                // 目前選中的 position
                int pos = nowSelectCh;
                // -1 means no cell is selected, so the picker and the cell frame are only hidden.
                // The database is closed first because this path returns.
                if (nowSelectCh == -1) {
                    db.close();
                    lastViewFromTouch = false; // reset
                    chView.setVisibility(View.INVISIBLE);
                    chViewLand.setVisibility(View.INVISIBLE);
                    chViewP2.setVisibility(View.INVISIBLE);
                    chViewLandP2.setVisibility(View.INVISIBLE);
                    camFrame.img.setVisibility(View.INVISIBLE);
                    return;
                }
                int ch = sender_tag;
                // The group row for this position is updated only if it already exists. No new row
                // is added here.
                Boolean is_close;

                // update select CH and device to database
                if (db.IsMultipleDeviceGroupPosExist(m_group_id, nowSelectCh)) {
                    DeviceContent dev_content = getDeviceContent(dev_name);
                    db.UpdateMDG_CHAndDevNameByPos(m_group_id, pos, ch, dev_name,
                            dev_content.server_name, dev_content.dev_type,
                            (dev_content.is_rtsp) ? "Y" : "N");
                }

                int i;
                // 若 is_sendAudio 為 true，則需處理多個 position 對應同一 device 情形
                if (is_sendAudio) {
                    // 檢查原本對應的裝置是否還有其他畫面在播出
                    is_close = true;
                    // currentDevices still holds the old assignment at this point. If no other
                    // cell shows the cell's previous device, that device's audio input is turned
                    // off.
                    for (i = 0; i < 75; i++)
                    {
                        if ((i != pos)
                                && currentDevices[pos].dev_name
                                .equals(currentDevices[i].dev_name)) {
                            is_close = false;
                            break;
                        }
                    }
                    // 檢查是否需關閉
                    if (is_close == true) {
                        MapCtrl.SetAudioInput(currentDevices[pos].dev_name,
                                !is_close);
                    }

                    // 同一裝置對應不同 position，需要互相開關
                    is_close = true;
                    // If the new device is not on any other cell, its audio input is switched off
                    // and then on again.
                    for (i = 0; i < 75; i++) {
                        if (i == pos)
                            continue;
                        if (dev_name.equals(currentDevices[i].dev_name)) {
                            is_close = false;
                            break;
                        }
                    }
                    if (is_close == true) {
                        MapCtrl.SetAudioInput(dev_name, false);
                        MapCtrl.SetAudioInput(dev_name, is_close);
                    }
                }

                // RTSP case, check last device and deliver it again
                int start = splitPageNumber * currentSplitViewCount;
                int end = (splitPageNumber * currentSplitViewCount + currentSplitViewCount);
                // 檢查原本對應的 RTSP 是否需要關閉
                is_close = true;
                // The old stream is kept only if another cell on the current split page shows the
                // same device and channel. Otherwise the stream is closed, and the old entry is
                // kept in last_dev for the resend below.
                for (i = start; i < end; i++) {
                    if ((i != pos)
                            && (currentDevices[pos].dev_name
                            .equals(currentDevices[i].dev_name))
                            && (currentDevices[pos].ch == currentDevices[i].ch)) {
                        is_close = false;
                        break;
                    }
                }

                if (is_close == true) {
                    last_dev = currentDevices[pos];
                    // device 需要關閉原對應的 rtsp
                    closeRtspLiveVideo(currentDevices[pos].dev_name);
                }

                currentDevices = getDevicesArray(currentDevices);

                objArrayView[pos].img.setImageBitmap(ImgCH_Bitmap[ch]);
                objArrayView[pos].text.setText("");

                m_gpsTextView.setText("");
                modifyViewObjForMultipleDevice(dev_name, pos, ch, 1);

                DeviceContent dev_content = getDeviceContent(dev_name);
                DeviceData dev_data;
                if (dev_content.dev_type.equals("DVR/CMS Server"))
                    dev_data = CreateChildDeviceData(dev_content.server_name,
                            dev_content);
                else {
                    int dvr_index = db.getDeviceIndexByName(dev_name);
                    dev_data = db.getDeviceData(dvr_index);
                }

                // 設定鏡射功能
                if (dev_data != null) {
                    // m_mirror_64ch_string holds one integer per channel, separated by "/". A
                    // value of 1 flips horizontally, 2 flips vertically, 3 flips both ways, and
                    // anything else is shown unflipped. For "0/3" and ch 1, both scales become -1.
                    // Each entry must parse as an int, or parseInt throws. A channel with no entry
                    // keeps the cell's previous scale.
                    String[] mirror_ch_str = dev_data.m_mirror_64ch_string
                            .split("/");

                    if (mirror_ch_str != null && mirror_ch_str.length > ch) {
                        int mirror_value = Integer
                                .parseInt(mirror_ch_str[ch]);
                        int sx = 1;
                        int sy = 1;
                        switch (mirror_value) {
                            case 1:
                                sx = -1;
                                break;
                            case 2:
                                sy = -1;
                                break;
                            case 3:
                                sx = -1;
                                sy = -1;
                                break;
                            default:
                                break;
                        }
                        objArrayView[pos].img.setScaleX(sx);
                        objArrayView[pos].img.setScaleY(sy);
                    }
                }

                sendOneDeviceInformation(dev_data);

                // RTSP case, check last device and deliver it again
                if ((last_dev != null) && last_dev.is_rtsp
                        && (!last_dev.dev_name.equals(currentDevices[pos].dev_name))
                        && (!isPlayBack)) {

                    // The channels the old device still shows on this page are requested again as
                    // one bitmask, with bit n for channel n. Cells on channels 0 and 2 give chs =
                    // 0b101 = 5.
                    long chs = 0;

                    for (i = start; i < end; i++) // 尋找目前 split page 相同的裝置
                    {
                        if (currentDevices[i].dev_name
                                .equals(last_dev.dev_name)) {
                            long ch_tmp = currentDevices[i].ch;
                            if ((chs & (1L << ch_tmp)) == 0) {
                                chs |= (1L << ch_tmp);
                            }
                        }
                    }
                    // send RTSP cmd
                    if (chs > 0)
                        SendRTSPLiveCH_URLCmd(last_dev.dev_data, chs,
                                m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);

                }

                if (-1 != pos) {
                    showChForMultipleDevice(pos);
                    checkCh();
                }

                m_is_MD_to_1D = false;

                recordLastDeviceInfoByPos(pos);

                db.close();

            } // end if(isMultipleDevice)
            else {
                int i;

                int realTag = sender_tag;
                // If a cell is selected and the chosen channel is not on screen, the channel goes
                // into that cell. For RTSP live view on a device that is not an IP camera, the
                // stream is closed and requested again with every shown channel plus the new one.
                if (nowSelectCh != -1 && !objArrayView[realTag].is_Show) {
                    showCh(realTag, nowSelectCh);
                    if (m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack) {
                        closeRtspLiveVideo(this.dvr_Btn_title);
                        long chs = 0;

                        for (i = 0; i < 64; i++) {
                            if (objArrayView[i].is_Show) {
                                if ((chs & (1L << i)) == 0) {
                                    chs |= (1L << i);
                                }
                            }
                        }
                        if ((chs & (1L << realTag)) == 0) {
                            chs |= (1L << realTag);
                        }
                        SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res,
                                m_switchable, false, isPlayBack);
                    }

                    checkCh();
                } else {

                    // Otherwise the channel fills the view alone, and the RTSP request holds just
                    // that bit. Channel index 5 gives chs = 0x20.
                    showOnlyView(realTag);

                    if (m_is_rtsp && !isIPCAM_Device(m_dev_type)
                            && !isPlayBack) {
                        closeALLRTSPLiveCH();
                        long chs = (1L << realTag);
                        Log.e("DeviceView", "SendRTSPLiveCH_URLCmd 1 chs=0x" + Long.toHexString(chs));
                        SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res,
                                m_switchable, false, isPlayBack);
                    }
                }

                m_is_MD_to_1D = false;
                m_is_SbT_MD = false;

            } // end if (!isMultipleDevice)

            // Every channel choice ends with no cell selected and with the picker and cell frame
            // hidden.
            lastViewFromTouch = false;
            nowSelectCh = -1;
            chView.setVisibility(View.INVISIBLE);
            chViewLand.setVisibility(View.INVISIBLE);
            chViewP2.setVisibility(View.INVISIBLE);
            chViewLandP2.setVisibility(View.INVISIBLE);
            camFrame.img.setVisibility(View.INVISIBLE);
        }
    }

}
