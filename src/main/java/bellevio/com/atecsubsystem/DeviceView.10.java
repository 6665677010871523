package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener  {

    /**
     * Guards reads of m_dvrItems.
     */
    static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
    Thread ConnectMultipleDevice_Thread;
    Handler startAnimating;

    private Obj_UIImageView camFrame;
    /**
     * Shared across instances. Its 75 slots bound every page and split index used below.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    private LinearLayout splitView, splitViewP2;

    private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
    /**
     * A device entry. It starts with empty strings, no child data and is_rtsp false.
     */
    class DeviceContent
    {
    	DeviceContent()
    	{
    		dev_name="";
    		dev_type="";
            server_name = "";
            child_Data = null;
            is_rtsp = false;
    	}
    	String dev_name;
    	String dev_type;
        String server_name;
        VtServerDevTag child_Data;
        boolean is_rtsp;
    }

    static boolean isPortrait = true;
    static public boolean isPlayBack = false;
    static public Boolean isMultipleDevice = false;
    public static String dvr_Btn_title;

    /**
     * Flags passed to MapCtrl.setPlaybackFlags. get_value returns 0 or 1.
     */
    public static enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),// 0
        IS_PB_CLR_TIME_QUEUE(1); // 1

        private int PbIdValue;
        private PB_FLAG_ID_ENUM(int value)
        {
            PbIdValue = value;
        }

        public int get_value()
        {
            return PbIdValue;
        }
    };

    public boolean m_is_SbT_MD;
    boolean m_needResetEventPageforMDto1D;
    public boolean m_is_MD_to_1D;

    private int viewTimeCount;
    private boolean is_recvAudio;
    private String m_dev_type;
    private ImageButton ptz_Btn;

    private void split_Btn_Function() {
        System.out.println("split_Btn_Function");
        // In landscape, a tap resets the overlay countdown to 4 and shows the overlay again if it
        // is hidden.
        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }
        // Toggles the split menu. If both pages are hidden, other sub views are closed and page 1
        // opens. Otherwise both pages are hidden.
        if (splitView.getVisibility() == View.INVISIBLE
                && splitViewP2.getVisibility() == View.INVISIBLE) {
            closeAllSubView();
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.INVISIBLE);
            splitViewP2.setVisibility(View.INVISIBLE);
        }

    }

    public void split_subBtn_Function(View sender) {
        int temp_num = 0;
        // Unknown ids fall to the default case and keep the current split count with page 0.
        int split_mode_num = currentSplitViewCount;
        Boolean split_switch = false;

        if (!isPortrait) {
            viewTimeCount = 4;

            if (!FrameLayout01.isShown()) {
                setHiddenView(false);
                TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
            }
        }

        resetZoomParameter();

        if (sender.getId() != R.id.split_google) {
            // Any button other than the map one tears down an open map view. It is hidden,
            // unloaded and set up again, so a fresh view is ready for the next open.
            if (m_open_google_map == true) {
                m_googleMapObj.showWebView(false);
                m_googleMapObj.unloadWebView();
                m_googleMapObj.setupWebView();
            }
            m_open_google_map = false;
        }

        switch (sender.getId()) {
            case R.id.split_1:
            case R.id.split_1_P2:
                split_mode_num = 1;
                break;
            case R.id.split_switch_01:
            case R.id.split_switch_02:
                split_switch = true;
                break;
            case R.id.split_4_1:
                temp_num = 0;
                split_mode_num = 4;
                break;
            case R.id.split_4_2:
                temp_num = 1;
                split_mode_num = 4;
                break;
            case R.id.split_4_3:
                temp_num = 2;
                split_mode_num = 4;
                break;
            case R.id.split_4_4:
                temp_num = 3;
                split_mode_num = 4;
                break;
            case R.id.split_4_5:
                temp_num = 4;
                split_mode_num = 4;
                break;
            case R.id.split_4_6:
                temp_num = 5;
                split_mode_num = 4;
                break;
            case R.id.split_4_7:
                temp_num = 6;
                split_mode_num = 4;
                break;
            case R.id.split_4_8:
                temp_num = 7;
                split_mode_num = 4;
                break;
            case R.id.split_4_9:
                temp_num = 8;
                split_mode_num = 4;
                break;
            case R.id.split_4_10:
                temp_num = 9;
                split_mode_num = 4;
                break;
            case R.id.split_4_11:
                temp_num = 10;
                split_mode_num = 4;
                break;
            case R.id.split_4_12:
                temp_num = 11;
                split_mode_num = 4;
                break;
            case R.id.split_4_13:
                temp_num = 12;
                split_mode_num = 4;
                break;
            case R.id.split_4_14:
                temp_num = 13;
                split_mode_num = 4;
                break;
            case R.id.split_4_15:
                temp_num = 14;
                split_mode_num = 4;
                break;
            case R.id.split_4_16:
                temp_num = 15;
                split_mode_num = 4;
                break;
            case R.id.split_9_1:
                temp_num = 0;
                split_mode_num = 9;
                break;
            case R.id.split_9_2:
                temp_num = 1;
                split_mode_num = 9;
                break;
            case R.id.split_9_3:
                temp_num = 2;
                split_mode_num = 9;
                break;
            case R.id.split_9_4:
                temp_num = 3;
                split_mode_num = 9;
                break;
            case R.id.split_9_5:
                temp_num = 4;
                split_mode_num = 9;
                break;
            case R.id.split_9_6:
                temp_num = 5;
                split_mode_num = 9;
                break;
            case R.id.split_9_7:
                temp_num = 6;
                split_mode_num = 9;
                break;
            case R.id.split_9_8:
                temp_num = 7;
                split_mode_num = 9;
                break;
            case R.id.split_16_1:
            case R.id.split_16_1_P2:
                temp_num = 0;
                split_mode_num = 16;
                break;
            case R.id.split_16_2:
            case R.id.split_16_2_P2:
                temp_num = 1;
                split_mode_num = 16;
                break;
            case R.id.split_16_3:
            case R.id.split_16_3_P2:
                temp_num = 2;
                split_mode_num = 16;
                break;
            case R.id.split_16_4:
            case R.id.split_16_4_P2:
                temp_num = 3;
                split_mode_num = 16;
                break;
            case R.id.split_25_1:
            case R.id.split_25_1_P2:
                temp_num = 0;
                split_mode_num = 25;
                break;
            case R.id.split_25_2:
                temp_num = 1;
                split_mode_num = 25;
                break;
            case R.id.split_25_3:
                temp_num = 2;
                split_mode_num = 25;
                break;
            case R.id.split_36_1:
            case R.id.split_36_1_P2:
                temp_num = 0;
                split_mode_num = 36;
                break;
            case R.id.split_36_2:
                temp_num = 1;
                split_mode_num = 36;
                break;
            case R.id.split_google:
            case R.id.split_google_P2:
                m_open_google_map = true;
                m_first_gps_data = true;
                m_googleMapObj.showWebView(true);
                break;
            case R.id.split_25_2_P2:
                temp_num = 1;
                split_mode_num = 25;
                break;
            case R.id.split_25_3_P2:
                temp_num = 2;
                split_mode_num = 25;
                break;
            case R.id.split_36_2_P2:
                temp_num = 1;
                split_mode_num = 36;
                break;
            default:
                break;
        }
        // The switch buttons only flip between the two button pages and change no layout. A page
        // number other than 1 or 2 does nothing.
        if (split_switch) {
            // toggle between the two pages of split buttons
            if (splitViewPageNum == 1) {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.VISIBLE);
                splitViewPageNum = 2;
            } else if (splitViewPageNum == 2) {
                splitView.setVisibility(View.VISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                splitViewPageNum = 1;
            }

        } else {

            // In landscape live view, leaving one-up view drops any non-zero bar mode back to bar
            // 0.
            if (!isPortrait && split_mode_num != 1 && !isPlayBack && nowBarMode != 0) {
                selectBarMode(0);
            }

            // The RTSP resolution is taken from the requested split count before the layout is
            // built.
            m_rtsp_res = getRTSPResolution(split_mode_num);

            if (m_open_google_map) {
                splitView.setVisibility(View.INVISIBLE);
                checkCh();
            } else if (isMultipleDevice) {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                if (split_mode_num == 1) {

                    // Capture the focused device before the RTSP channels are closed, because the
                    // fields below are reused after the switch to a single device.
                    DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
                    last_dev_type = dev_content.dev_type;
                    lastDevice_name = dev_content.dev_name;
                    lastServer_name = dev_content.server_name;

                    closeALLRTSPLiveCH();

                    // m_is_MD_to_1D is true only during the picker update and button call that
                    // follow, then it is cleared.
                    m_is_MD_to_1D = true;
                    m_needResetEventPageforMDto1D = true;
                    isMultipleDevice = false;
                    allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_content.server_name, "CMS Server");
                    devicePicker(dev_content.dev_name, dev_content.dev_type, false);
                    dvr_Btn_Function_for_MD_SbT(lastFocusDvrIndex, lastFocusDvrName, currentDevices[lastFocusPos].ch);
                    m_is_MD_to_1D = false;
                    // Clear the playback time queue for the device. A "DVR/CMS Server" device also
                    // has its server's queue cleared.
                    MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                    if ("DVR/CMS Server".equals(last_dev_type)) {
                        MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                    }
                } else {
                    startAnimating.sendMessage(startAnimating.obtainMessage());
                    showSplitForMultipleDevice(temp_num, split_mode_num, -1);
                    checkCh();

                    // Focus moves to the first tile of the new page. For example, 4-split page 3
                    // focuses position 12.
                    recordLastDeviceInfoByPos(temp_num * split_mode_num);
                    // run() executes on the calling thread, so the multi-device connect work
                    // finishes before the playback flags below are set.
                    ConnectMultipleDevice_Thread.run();
                    m_is_MD_to_1D = false;
                    setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                }
                lastViewFromTouch = false;
            } else {
                splitView.setVisibility(View.INVISIBLE);
                splitViewP2.setVisibility(View.INVISIBLE);
                showSplit(temp_num, split_mode_num);
                lastViewFromTouch = false;
                checkCh();

                if (!isIPCAM_Device(m_dev_type)) {
                    changePageForRTSPLiveCHs();
                }

                m_is_MD_to_1D = false;
                m_is_SbT_MD = false;

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);

                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
            }

            if (m_open_google_map) {
                nowFocusChannel = 0;
            } else {
                // The focused channel is the first tile of the chosen page. For example, split_9_3
                // gives page 2 × 9 = 18.
                nowFocusChannel = temp_num * split_mode_num;
            }

            // Audio reception is restarted so it follows the newly focused channel.
            if (is_recvAudio == true) {
                audioRecv_Btn_Function(true);
            }
        }
    }

    /**
     * Puts view ch into the slot held by view which and hides which. Passing the same index does
     * nothing.
     */
    private void showCh(int ch, int which) {
        if (ch == which)
            return;

        {
            objArrayView[which].is_Show = false;
            if (isPortrait)
                objArrayView[ch].setCurrentSplitPortrait(
                        currentSplitViewCount, objArrayView[which].now_pos);
            else
                objArrayView[ch].setCurrentSplitLandscape(
                        currentSplitViewCount, objArrayView[which].now_pos);

            m_frame_screen_width = objArrayView[ch].w;
            m_frame_screen_height = objArrayView[ch].h;
            MapCtrl.setChannelWidthHeight(objArrayView[ch].w,
                    objArrayView[ch].h);
            m_rtsp_res = getRTSPResolution(currentSplitViewCount);
            objArrayView[ch].is_Show = true;

            check_tool_Bar();
        }
    }

    /**
     * Switches to one-up layout on page 0, then puts ch into slot 0.
     */
    private void showOnlyView(int ch) {
        showSplit(0, 1);
        showCh(ch, 0);
        nowSelectCh = -1;
        checkCh();
    }

    private void showSplitForMultipleDevice(int splitPage, int splitMode, int posFor1W) {
        if (!lastViewFromTouch) {
            splitPageNumber = splitPage;
        }

        currentSplitViewCount = splitMode;

        //dismiss the UIImageView
        camFrame.img.setVisibility(View.INVISIBLE);

        // Tiles [page*mode, page*mode+mode) are laid out. For example, page 2 in 4-split gives
        // views 8 to 11.
        int startPos = splitPage * splitMode;
        int endPos = splitPage * splitMode + splitMode;

        // A one-up view of a chosen tile: only that tile is shown, and the refresh loop below is
        // narrowed to that single index.
        if (splitMode == 1 && posFor1W != -1) {//show 1W to 1
            for (int i = 0; i < objArrayView.length; i++) {
                if (i == posFor1W) {
                    if (isPortrait)
                        objArrayView[posFor1W].setCurrentSplitPortrait(splitMode, posFor1W % 4);
                    else
                        objArrayView[posFor1W].setCurrentSplitLandscape(splitMode, posFor1W % 4);
                    objArrayView[posFor1W].is_Show = true;
                    m_frame_screen_width = objArrayView[posFor1W].w;
                    m_frame_screen_height = objArrayView[posFor1W].h;
                } else {
                    objArrayView[i].is_Show = false;
                }
            }

            MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);

            // Narrowing the range means only this one view gets a fresh bitmap.
            startPos = posFor1W;
            endPos = posFor1W + 1;
        } else {
            for (int i = 0; i < objArrayView.length; i++) {
                if (i >= startPos && i < endPos) {
                    if (isPortrait)
                        objArrayView[i].setCurrentSplitPortrait(splitMode, i % splitMode);
                    else
                        objArrayView[i].setCurrentSplitLandscape(splitMode, i % splitMode);
                    objArrayView[i].is_Show = true;
                    m_frame_screen_width = objArrayView[i].w;
                    m_frame_screen_height = objArrayView[i].h;
                } else {
                    objArrayView[i].is_Show = false;
                }
            }

            MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
        }

        for (int i = startPos; i < endPos; i++) {
            // The device's channel number, not the tile index, selects the bitmap, so two tiles on
            // the same channel show the same image.
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
            objArrayView[i].text.setText("");
        }

        nowSelectCh = -1;
        m_first_update_channel = -1;
        m_gpsTextView.setText("");
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);
        check_tool_Bar();
    }

    private void showChForMultipleDevice(int ch) {

        if (isPortrait) {
            // In multi-tile view the slot is ch modulo the split count. In one-up view ch is
            // passed as the position. Other views are not hidden here.
            if (currentSplitViewCount != 1)
                objArrayView[ch].setCurrentSplitPortrait(currentSplitViewCount, ch % currentSplitViewCount);
            else
                objArrayView[ch].setCurrentSplitPortrait(currentSplitViewCount, ch);
        } else {
            if (currentSplitViewCount != 1)
                objArrayView[ch].setCurrentSplitLandscape(currentSplitViewCount, ch % currentSplitViewCount);
            else
                objArrayView[ch].setCurrentSplitLandscape(currentSplitViewCount, ch);
        }

        m_frame_screen_width = objArrayView[ch].w;
        m_frame_screen_height = objArrayView[ch].h;
        MapCtrl.setChannelWidthHeight(objArrayView[ch].w, objArrayView[ch].h);
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);
        objArrayView[ch].is_Show = true;

        check_tool_Bar();

    }

    private void recordLastDeviceInfoByPos(int pos) {
        // Nothing changes for -1, a null device array or an empty slot, so the previous focus
        // stays in place.
        if (pos == -1 || currentDevices == null || currentDevices[pos] == null)
            return;

        if (pos != lastFocusPos)
            m_gpsTextView.setText("");

        lastFocusPos = pos;

        lastFocusDvrName = currentDevices[lastFocusPos].dev_name;
        lastFocusDvrType = currentDevices[lastFocusPos].dev_type;
        lastFocusServerName = currentDevices[lastFocusPos].cms_server;
        nowFocusChannel = pos;
        currentSelectGPS = lastFocusDvrName;

        // The m_dvrItems scan runs while holding the lock. lastFocusDvrIndex is one-based: a match
        // at index 0 gives 1. With no match it keeps its old value.
        dvrItem_LOCK.lock();
        if (m_dvrItems != null) {
            int size = m_dvrItems.length;
            for (int idx = 0; idx < size; idx++) {
                if (m_dvrItems[idx].equals(lastFocusDvrName)) {
                    lastFocusDvrIndex = idx + 1;
                    break;
                }
            }
        }
        dvrItem_LOCK.unlock();

        // If the focused device channel sits in more than one position, the first listed position
        // becomes the first update channel. Otherwise the tile itself is used. parseInt throws on
        // a non-numeric entry.
        posList = getPositionList(
                currentDevices[pos].dev_name, currentDevices[pos].ch);
        if (posList.size() > 1)
            m_first_update_channel = Integer.parseInt(posList.get(0));
        else
            m_first_update_channel = pos;

        setMainBarBtnState(lastFocusDvrType);

        if (isIPCAM_Device(lastFocusDvrType)) {
            objArrayView[pos].text.setText("");
            labelTimer.setText("");
        }

        setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
    }

    private void showSplit(int splitPage, int splitMode) {
        if (!lastViewFromTouch)
            splitPageNumber = splitPage;

        currentSplitViewCount = splitMode;

        //dismiss the UIImageView
        camFrame.img.setVisibility(View.INVISIBLE);

        // endPos is exclusive. The 75 views cover the largest pages: 25-split page 2 uses 50 to
        // 74, and 36-split page 1 uses 36 to 71.
        int startPos = splitPage * splitMode;
        int endPos = (splitPage + 1) * splitMode;
        for (int i = 0; i < objArrayView.length; i++) {
            if (i >= startPos && i < endPos) {
                if (isPortrait)
                    objArrayView[i].setCurrentSplitPortrait(splitMode, i - startPos);
                else
                    objArrayView[i].setCurrentSplitLandscape(splitMode, i - startPos);
                objArrayView[i].is_Show = true;
                // The channel size reported below is that of the last view laid out.
                m_frame_screen_width = objArrayView[i].w;
                m_frame_screen_height = objArrayView[i].h;
            } else {
                objArrayView[i].is_Show = false;
            }
        }
        // The channel size is only passed to MapCtrl when m_mode is 0.
        if (m_mode == 0)
            MapCtrl.setChannelWidthHeight(m_frame_screen_width,
                    m_frame_screen_height);
        nowSelectCh = -1;
        m_first_update_channel = -1;
        m_gpsTextView.setText("");
        check_tool_Bar();
        m_rtsp_res = getRTSPResolution(currentSplitViewCount);

        // With audio on in a multi-tile view, the focus moves to the first tile so audio comes
        // from it.
        if (is_recvAudio == true && currentSplitViewCount != 1) {
            nowFocusChannel = startPos;
            audioRecv_Btn_Function(true);
        }


    }

    /**
     * Bar modes 1 to 3 count as PTZ bars.
     */
    private boolean isPTZBAR() {
        return (nowBarMode == 1 || nowBarMode == 2 || nowBarMode == 3);
    }

    private void check_ptz_Btn_Enable() {
        // During playback the PTZ button is always enabled.
        if (isPlayBack) {
            ptz_Btn.setEnabled(true);
            ptz_Btn.setAlpha(255);
        } else {
            boolean enalbe = false;
            // In one-up view the button is enabled only if a shown view supports PTZ. The alpha
            // values 255 and 70 mark enabled and dimmed.
            if (currentSplitViewCount == 1) {
                for (int i = 0; i < objArrayView.length; i++) {
                    if (objArrayView[i].is_Show && objArrayView[i].is_PTZ) {
                        enalbe = true;
                        break;
                    }
                }

                ptz_Btn.setEnabled(enalbe);
                if (enalbe)
                    ptz_Btn.setAlpha(255);
                else
                    ptz_Btn.setAlpha(70);
            } else if (nowBarMode != 5) {

                if (nowBarMode != 5)
                    ptz_Btn.setEnabled(false);
                else
                    ptz_Btn.setEnabled(true);

                if (nowBarMode != 5)
                    ptz_Btn.setAlpha(70);
                else
                    ptz_Btn.setAlpha(255);
            }

            // In multi-tile view enalbe stays false, so an open PTZ bar is always closed.
            if (isPTZBAR() && !enalbe)
                selectBarMode(0);
        }
    }

    /**
     * Same PTZ-bar fallback as check_ptz_Btn_Enable without touching the button. It is skipped
     * during playback.
     */
    private void check_tool_Bar() {

        if (isPlayBack)
            return;

        boolean enalbe = false;

        if (currentSplitViewCount == 1) {
            for (int i = 0; i < objArrayView.length; i++) {
                if (objArrayView[i].is_Show && objArrayView[i].is_PTZ) {
                    enalbe = true;
                    break;
                }
            }
        }

        if (isPTZBAR() && !enalbe)
            selectBarMode(0);
    }

    public CurrentDevice[] currentDevices;
    public int m_mode;

    private boolean lastViewFromTouch;
    private int splitViewPageNum = 1;
    private int nowSelectCh = 0;
    private int nowBarMode = 0;
    private FrameLayout FrameLayout01;
    private Handler TimerViewHandler = new Handler();
    private Runnable resetTimerView_Delay;

    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;
    private int m_first_update_channel = -1;

    private Spinner devicePicker;

    private Bitmap ImgCH_Bitmap[];

    private TextView m_gpsTextView;

    private String lastDevice_name;
    private String lastServer_name;
    private String last_dev_type;

    private int splitPageNumber = 0;
    private int currentSplitViewCount;

    private int lastFocusPos;
    private String lastFocusDvrName;
    private String lastFocusDvrType;
    private int lastFocusDvrIndex;

    private String lastFocusServerName;

    private String m_rtsp_res;

    private String m_dvrItems[];
    private static TextView labelTimer;

    private GoogleMapObject m_googleMapObj;
    private boolean m_open_google_map;
    private boolean m_first_gps_data;
    private String currentSelectGPS;
    private int nowFocusChannel;

    ArrayList<String> posList;
}
