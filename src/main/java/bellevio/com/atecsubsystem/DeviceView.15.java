package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceView extends Activity
  implements MapCtrl_H, Message_H, View.OnTouchListener
{
  public static String dvr_Btn_title;

  static boolean isPortrait = true;

  private FrameLayout frameLayout_t;

  private LinearLayout chView;

  private LinearLayout chViewLand;

  private LinearLayout chViewP2;

  private LinearLayout chViewLandP2;

  private int chViewPageNum = 1;

  private LinearLayout splitView;

  private LinearLayout splitViewP2;

  private TextView m_gpsTextView;

  private int splitViewPageNum = 1;

  private int lastSelectDevice;

  private int nowSelectDevice;

  private int nowSelectCh = 0;

  private Handler handler = new Handler();

  private Handler TimerViewHandler = new Handler();

  private int nowSelectTimeCount;

  private int viewTimeCount;

  private int mainChannel;

  private boolean enableTouch;

  private boolean is_recvAudio;

  private int currentSplitViewCount;

  private String m_rtsp_res;
  AlertDialog m_selectDeviceAlertDlg;
  private AlertDialog m_mirrorAlertDlg = null;

  private int m_frame_screen_width = 0;

  private int m_frame_screen_height = 0;

  private int m_gps_textview_x = 0;

  private int m_gps_textview_y = 0;

  private int m_gps_textview_w = 0;

  private int m_gps_textview_h = 0;

  private Obj_UIImageView camFrame;

  static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];

  private Bitmap[] ImgCH_Bitmap;

  private boolean is_setPreset_page;

  private boolean is_clearPreset_page;

  private boolean is_gotoCust_page;

  private boolean is_goto_page;

  private float default_W_ZOOM_SCALE;

  private float default_H_ZOOM_SCALE;

  public int m_mode;

  private boolean m_is_zooming;

  private boolean m_is_mlutiPoint_action;

  private Bitmap[] ImgCH_Portrait;

  private Bitmap[] ImgCH_Landscape;

  private boolean m_nowCH_has_video_update;

  private GoogleMapObject m_googleMapObj;

  private boolean m_open_google_map;

  private Runnable closeCamFrame_Delay;

  private Runnable resetTimerView_Delay;

  private void resetZoomParameter()
  {
    MapCtrl.setChannelWidthHeight(this.m_frame_screen_width, this.m_frame_screen_height);
    MapCtrl.setChannelIsRecordForZoomMode(0);

    // UpdateChs runs only when leaving zoom mode, so it has to come before m_mode is reset.
    if (this.m_mode != 0)
      MapCtrl.UpdateChs(dvr_Btn_title);
    Matrix matrix = new Matrix();
    this.m_mode = 0;
    this.m_is_zooming = false;
    this.m_is_mlutiPoint_action = false;
    this.m_nowCH_has_video_update = false;

    // Only the first view is checked, on the assumption that all 75 views share one scale type.
    if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY)
    {
      for (int i = 0; i < 75; i++)
      {
        objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
        matrix.setScale(1.0F, 1.0F);
        objArrayView[i].img.setImageMatrix(matrix);
      }
    }
    this.default_W_ZOOM_SCALE = 1.0F;
    this.default_H_ZOOM_SCALE = 1.0F;
  }

  /**
   * Keeps a zoomed frame inside its view. Scale is raised to at least the default zoom scale, and
   * translation is held between a negative limit and 0. With default scale 1, width 400 and zoom
   * 2, diff_image_w is 0 and transX is held in [-400, 0].
   */
  private Matrix avoidImageOutOfLimitInZoomMode(ImageView img, Matrix matrix, float[] values)
  {
    int screen_width = img.getWidth();
    int screen_height = img.getHeight();
    matrix.getValues(values);

    // Indices 2, 5, 0 and 4 are the Matrix translate X, translate Y, scale X and scale Y slots.
    float transX = values[2];
    float transY = values[5];
    float x_zoom_factor = values[0];
    float y_zoom_factor = values[4];

    float diff_image_w = screen_width - screen_width / this.default_W_ZOOM_SCALE;
    float diff_image_h = screen_height - screen_height / this.default_H_ZOOM_SCALE;

    if (x_zoom_factor < 1.0F * this.default_W_ZOOM_SCALE)
      x_zoom_factor = 1.0F * this.default_W_ZOOM_SCALE;
    if (y_zoom_factor < 1.0F * this.default_H_ZOOM_SCALE) {
      y_zoom_factor = 1.0F * this.default_H_ZOOM_SCALE;
    }

    if (transX > 0.0F)
      transX = 0.0F;
    else if (transX < -((x_zoom_factor - 1.0F) * screen_width - diff_image_w * x_zoom_factor))
      transX = -((x_zoom_factor - 1.0F) * screen_width - diff_image_w * x_zoom_factor);
    if (transY > 0.0F)
      transY = 0.0F;
    else if (transY < -((y_zoom_factor - 1.0F) * screen_height - diff_image_h * y_zoom_factor)) {
      transY = -((y_zoom_factor - 1.0F) * screen_height - diff_image_h * y_zoom_factor);
    }
    values[2] = transX;
    values[5] = transY;
    values[0] = x_zoom_factor;
    values[4] = y_zoom_factor;
    matrix.setValues(values);
    return matrix;
  }

  public void show_icon_description_BtnFunction()
  {
  }

  private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig)
  {
    // 4 is View.INVISIBLE.
    this.chView.setVisibility(4);
    this.chViewLand.setVisibility(4);

    // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. The view is
    // rebuilt only when the orientation actually changes.
    if ((isPortrait) && (newConfig.orientation == 2))
      showLandscapeView(false);
    else if ((!isPortrait) && (newConfig.orientation == 1)) {
      showPortraitView(false);
    }
    return true;
  }

  private void showPortraitView(boolean isOnCreate)
  {
    // Portrait drops the frame touch listener, and landscape sets it again.
    this.frameLayout_t.setOnTouchListener(null);
    int pre_width = 0;
    int pre_height = 0;

    // The old frame size is kept before the loop below overwrites it, so the zoom offset can be
    // rescaled to the new size.
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1))
    {
      pre_width = this.m_frame_screen_width;
      pre_height = this.m_frame_screen_height;
    }

    if (this.m_googleMapObj != null) {
      this.m_googleMapObj.setCurrentSplitPortrait(1, 0);
      this.m_googleMapObj.refreshMap();
    }
    int gps_y = 0;
    // If several views are shown, the last one decides the frame size and the text bar position.
    for (int i = 0; i < 75; i++) {
      if (objArrayView[i].is_Show) {
        objArrayView[i].setCurrentSplitPortrait(this.currentSplitViewCount, objArrayView[i].now_pos);
        this.m_frame_screen_width = objArrayView[i].w;
        this.m_frame_screen_height = objArrayView[i].h;
        if (this.m_mode == 0)
          MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
        gps_y = objArrayView[i].y + objArrayView[i].h;
      }
    }

    // With the map open, the text bar goes below the map instead of below the video.
    if (this.m_open_google_map) {
      gps_y = this.m_googleMapObj.getY() + this.m_googleMapObj.getHeight();
    }

    setHiddenView(false);

    this.m_gps_textview_x = 0;
    this.m_gps_textview_y = gps_y;
    this.m_gps_textview_w = ActivityCommonAction.DM_WIDTH;
    this.m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height;
    this.m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.m_gps_textview_w, this.m_gps_textview_h, this.m_gps_textview_x, this.m_gps_textview_y));

    isPortrait = true;
    this.enableTouch = true;

    checkPTZPage();

    // Staying on a PTZ page keeps its view timer running.
    if ((!this.is_gotoCust_page) && (!this.is_setPreset_page) && (!this.is_goto_page))
      this.viewTimeCount = 0;
    this.nowSelectTimeCount = 0;

    closeCamFrame();
    checkPTZPage();

    MapCtrl.UpdateAllChs();

    this.m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);

    if (!isOnCreate) {
      changePageForRTSPLiveCHs();
    }
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1)) {
      // The scaled still image is made once per channel for this orientation and reused after
      // that.
      if (this.ImgCH_Portrait[this.mainChannel] == null) {
        this.ImgCH_Portrait[this.mainChannel] = Bitmap.createScaledBitmap(this.ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
      }

      if (!this.m_nowCH_has_video_update) {
        objArrayView[this.mainChannel].img.setImageBitmap(this.ImgCH_Portrait[this.mainChannel]);
      }
      float[] values = new float[9];
      Matrix matrix = objArrayView[this.mainChannel].img.getImageMatrix();
      matrix.getValues(values);
      // Moves the pan offset in proportion to the size change. For example, -200 at an old width
      // of 800 becomes -100 at 400.
      values[2] = values[2] * this.m_frame_screen_width / pre_width;
      values[5] = values[5] * this.m_frame_screen_height / pre_height;
      matrix.setValues(values);
      objArrayView[this.mainChannel].img.setImageMatrix(matrix);
    }

    if (this.is_recvAudio)
      audioRecv_Btn_Function(true);
  }

  private void showLandscapeView(boolean isOnCreate)
  {
    this.frameLayout_t.setOnTouchListener(this);
    int pre_width = 0;
    int pre_height = 0;
    int gps_x = 0;

    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1))
    {
      pre_width = this.m_frame_screen_width;
      pre_height = this.m_frame_screen_height;
    }
    if (this.m_googleMapObj != null) {
      this.m_googleMapObj.setCurrentSplitLandscape(1, 0);
      this.m_googleMapObj.refreshMap();
    }

    checkPTZPage();
    // On the preset and custom goto pages, hiding is delayed by one second instead of done now.
    if (((this.is_gotoCust_page) || (this.is_setPreset_page) || (this.is_clearPreset_page)) && (!isOnCreate))
    {
      this.TimerViewHandler.postDelayed(this.resetTimerView_Delay, 1000L);
    } else {
      setHiddenView(true); 
    }
    for (int i = 0; i < 75; i++) {
      if (objArrayView[i].is_Show) {
        objArrayView[i].setCurrentSplitLandscape(this.currentSplitViewCount, objArrayView[i].now_pos);
        this.m_frame_screen_width = objArrayView[i].w;
        this.m_frame_screen_height = objArrayView[i].h;
        if (this.m_mode == 0)
          MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
        // Takes the x of the first shown view whose x is not 0.
        if (gps_x == 0) {
          gps_x = objArrayView[i].x;
        }
      }
    }

    this.m_gps_textview_x = gps_x;

    // The landscape bar uses DM_WIDTH as its vertical limit and DM_HEIGHT as its width. With a
    // title height of 80 it is 50 high, at DM_WIDTH - 50.
    this.m_gps_textview_y = (ActivityCommonAction.DM_WIDTH - ActivityCommonAction.DeviceList_Title_Btn_height * 5 / 8);

    this.m_gps_textview_w = ActivityCommonAction.DM_HEIGHT;
    this.m_gps_textview_h = (ActivityCommonAction.DeviceList_Title_Btn_height * 5 / 8);
    this.m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.m_gps_textview_w, this.m_gps_textview_h, this.m_gps_textview_x, this.m_gps_textview_y));

    isPortrait = false;
    this.enableTouch = true;

    this.nowSelectTimeCount = 0;

    closeCamFrame();

    MapCtrl.UpdateAllChs();

    this.m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);

    if (!isOnCreate) {
      changePageForRTSPLiveCHs();
    }
    if ((this.currentSplitViewCount == 1) && (this.m_mode == 1)) {
      if (this.ImgCH_Landscape[this.mainChannel] == null) {
        this.ImgCH_Landscape[this.mainChannel] = Bitmap.createScaledBitmap(this.ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
      }

      if (!this.m_nowCH_has_video_update) {
        objArrayView[this.mainChannel].img.setImageBitmap(this.ImgCH_Landscape[this.mainChannel]);
      }
      float[] values = new float[9];
      Matrix matrix = objArrayView[this.mainChannel].img.getImageMatrix();
      matrix.getValues(values);
      values[2] = values[2] * this.m_frame_screen_width / pre_width;
      values[5] = values[5] * this.m_frame_screen_height / pre_height;
      matrix.setValues(values);
      objArrayView[this.mainChannel].img.setImageMatrix(matrix);
    }

    if (this.is_recvAudio)
      audioRecv_Btn_Function(true);
  }

  /**
   * Each set flag selects its bar mode in turn, so the last matching flag wins.
   */
  private void checkPTZPage()
  {
    if (this.is_goto_page) {
      selectBarMode(3);
    }
    if (this.is_gotoCust_page) {
      selectBarMode(6);
    }
    if (this.is_setPreset_page) {
      selectBarMode(7);
    }
    if (this.is_clearPreset_page)
      selectBarMode(8);
  }

  public void onLowMemory()
  {
    super.onLowMemory();

    Log.i("DeviceView", "===================");
    Log.i("DeviceView", "=== onLowMemory ===");
    Log.i("DeviceView", "===================");
  }

  private void closeAllSubView()
  {
    this.chView.setVisibility(4);
    this.chViewLand.setVisibility(4);
    this.chViewP2.setVisibility(4);
    this.chViewLandP2.setVisibility(4);
    this.chViewPageNum = 1;

    this.splitView.setVisibility(4);
    this.splitViewP2.setVisibility(4);
    this.splitViewPageNum = 1;

    // A device picked but not confirmed is dropped, and the last selected device is restored.
    this.nowSelectDevice = this.lastSelectDevice;
    if ((this.m_mirrorAlertDlg != null) && (this.m_mirrorAlertDlg.isShowing()))
      this.m_mirrorAlertDlg.dismiss();
  }

  /**
   * Re-posts itself every second until the frame can close. The count is decremented on every call
   * and compared before the decrement, so a count of 3 closes on the fourth call at the earliest.
   * The frame also stays up while the channel list for the current orientation is visible or the
   * device dialog is showing.
   */
  private void closeCamFrame()
  {
    if (this.nowSelectCh != -1) {
      System.out.println("closeCamFrame()  nowSelectTimeCount:" + this.nowSelectTimeCount);

      Boolean isContinue = Boolean.valueOf(false);
      if (isPortrait) {
        // m_selectDeviceAlertDlg must be non-null whenever a channel is selected.
        if ((this.nowSelectTimeCount-- <= 0) && (this.chView.getVisibility() == 4) && (!this.m_selectDeviceAlertDlg.isShowing()))
          isContinue = Boolean.valueOf(false);
        else
          isContinue = Boolean.valueOf(true);
      }
      else if ((this.nowSelectTimeCount-- <= 0) && (this.chViewLand.getVisibility() == 4) && (!this.m_selectDeviceAlertDlg.isShowing()))
        isContinue = Boolean.valueOf(false);
      else {
        isContinue = Boolean.valueOf(true);
      }

      if (!isContinue.booleanValue()) {
        this.camFrame.img.setVisibility(4);
        this.nowSelectCh = -1;
      } else {
        this.handler.postDelayed(this.closeCamFrame_Delay, 1000L);
      }
    } else {
      // With no channel selected, only the countdown is cleared and nothing is re-posted.
      this.nowSelectTimeCount = 0;
    }
  }
}
