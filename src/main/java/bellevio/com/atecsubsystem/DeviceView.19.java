package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{

    public static String      dvr_Btn_title;
    /**
     * One slot per channel. Every loop in this class runs over exactly 75 entries.
     */
    static Obj_UIImageView[]  objArrayView       = new Obj_UIImageView[75];

  static boolean isPortrait = true;  //indicate current screen orientation

  /**
   * Channel bitmask words for a time search, 75 entries to match the channel count.
   */
  static int[] m_ch_bits = new int[75];
  static int[] m_ch_bits32 = new int[75];
  static int  m_year        = 0;
  static int  m_month       = 0;
  static int  m_day         = 0;
  static int  m_hour        = 0;
  static int  m_minute      = 0;
  static int  m_second      = 0;
  
  
  private LinearLayout bar;
  private FrameLayout  FrameLayout01;
  private FrameLayout  FrameLayout02;
  private int          currentSplitViewCount;
  static public Boolean isMultipleDevice = false;

  class DeviceContent
  {
    String           dev_name;
    String           dev_type;
    String           server_name;
    VtServerDevTag          child_Data;
    boolean          is_rtsp;
    
    DeviceContent()
    {
      dev_name      = "";
      dev_type      = "";
      server_name   = "";
      child_Data    = null;
      is_rtsp       = false;
    }
  }
  
  /**
   * for multiple device Control/Playback */
  public CurrentDevice[] currentDevices;
  
  static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
  static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
  final static ReentrantLock allCountries_LOCK = new ReentrantLock();
  private String lastFocusDvrName;
  private String lastFocusServerName;
  private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
  private HashMap<String, DeviceContent> devTable_tmp;
  private int pb_mode;
  private ArrayList<String> selectedLocalFilesList;
  
  
  private Spinner devicePicker;
  private String[] m_dvrItems;
  private Handler TimerViewHandler = new Handler();
  private int viewTimeCount;

  private String KEY_SelectedFileStringList;

  private Bitmap[] ImgCH_Bitmap;
  private Bitmap[] ImgCH_Portrait;
  private Bitmap[] ImgCH_Landscape;
  private boolean m_open_google_map;
  public boolean isLocalPB;
  Handler startAnimating;
  Handler stopAnimating;
  
  enum Rtsp_PB{SbT, SbE, PushAlarm}//search by time, search by event, push alarm
  //PB_FLAG_ID_ENUM
  public enum PB_FLAG_ID_ENUM
  {
    /**
     * These values are passed as flag ids to MapCtrl.setPlaybackFlags.
     */
    IS_PB_NORMAL_PLAY(0),
    IS_PB_CLR_TIME_QUEUE(1);
    
    private int PbIdValue;
    
    PB_FLAG_ID_ENUM(int value) {
        this.PbIdValue = value;
    }

    public int get_value() {
      return PbIdValue;
    }
  }
  
 

  
  @Override 
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  { 
    super.onActivityResult(requestCode, resultCode, data); 
    // A result code of 0 (Activity.RESULT_CANCELED) means the user backed out, so every search
    // flag is cleared and only the live view's decoder updates restart. Any other code is handled
    // by requestCode below.
    switch (resultCode) 
    {
      case 0: 
      {
        m_is_SbT_MD = false;
        m_is_SbE_MD = false;
        m_is_SbE = false;
        m_is_SbT = false;
        m_is_pb_normal_play = false;
        m_return = true;
        resetViewTimeCount();
        H264Decoder.H264Thread_StartUpdate();
        break;
      }
      default: 
      {
        switch (requestCode)
        {
          case 0: // search by event
          {
            resetGoogleMapSetting();
            // getExtras() is only read for non-cancel results, so the search screens must always
            // return an Intent with extras on success.
            Bundle bundle = data.getExtras();
            final int ch = bundle.getInt("ch");
            final int select = bundle.getInt("Select"); 
            m_is_SbE = true;
            m_is_pb_normal_play = true;
            m_return = true;
            // Multi-device mode keeps the current split layout here. Single mode switches to one
            // full view showing the chosen channel.
            SearchBy();
            if(isMultipleDevice)
            {
              m_is_SbE_MD = true;
            }
            else
            {
              m_is_SbE_MD = false;
              showSplit(0, 1);
              showCh(ch,0);
            }             
            checkCh();
            setPlayBack(true);
            if(isMultipleDevice == false)
            {
              startAnimating.sendMessage(startAnimating.obtainMessage());
              // An RTSP device must drop its live stream and reconnect in playback mode.
              // Connecting and waiting block, so they run off the UI thread.
              if(m_is_rtsp)
              {
                closeRtspLiveVideo(dvr_Btn_title);
                new Thread() {
                     public void run()
                     {
                       MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
                       MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                       WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, select, (long)-1);
                     }
                }.start();
                
              }
              else
              {
                new Thread() {
                     public void run()
                     {
                       MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) select);
                       MapCtrl.SetPlaybackCmd(dvr_Btn_title,
                                              PB_ENUM.PB_PLAY.get_value(),
                                              (short) 0, (short) 0);
                       
                       stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
                       m_is_pb_normal_play = true;
                       DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                       // For a device of type "DVR/CMS Server" the normal-play flag is set under
                       // its server_name as well as under its own name.
                       if("DVR/CMS Server".equals(dev_content.dev_type))
                       {
                         MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
                       }
                       MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
                     }
                }.start();
              }
            }
            else
            {
              DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
              int dev_index = -1;
              last_dev_type = dev_content.dev_type;
              lastDevice_name = dev_content.dev_name;
              lastServer_name = dev_content.server_name;
              if(dev_content.dev_type.equals("DVR/CMS Server"))
              {
                 // The picker list is rebuilt around the focused device's server first, so the
                 // index lookup below sees that server's child devices.
                 allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_content.server_name, "CMS Server");
                 dev_index = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
                 devicePicker(dev_content.dev_name, dev_content.dev_type, false);
              }
              else
              {
                DataBase db = new DataBase(this);
                dev_index = db.getDeviceIndexByName(lastFocusDvrName);
                db.close();                 
                devicePicker.setSelection(dev_index, true);
              }
              dvr_Btn_Function_for_MD_SbE(dev_index, lastFocusDvrName, ch, select);
  
              if ("DVR/CMS Server".equals(last_dev_type))
              {
                MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
              }
              
              MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
              
              if(m_is_rtsp)
              {
                closeRtspLiveVideo(lastDevice_name);
                new Thread() 
                {
                     public void run()
                     {
                       MapCtrl.SetRtspPlaybackFlag(lastDevice_name, true);
                       MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                       WAIT_Data(lastDevice_name, Rtsp_PB.SbE, select, (long)-1);
                     }
                }.start();
              }
            }
            break;
          }
          
          case 1: // search by time
          {   
            // m_open_google_map is checked before resetGoogleMapSetting runs, so the saved split
            // page and count are shown again when leaving the map.
            if(m_open_google_map)
            {
              showSplit( splitPageNumber, currentSplitViewCount);
            }
            resetGoogleMapSetting();
            stopUpdateView = true;            
            
            Bundle bundle = data.getExtras();
            m_return = true;

            // getIntArray returns null when the key is absent, and getInt returns 0. Date fields
            // are narrowed to short, and seconds are always searched from 0.
            m_time_search_info.m_ch_bits 	   = bundle.getIntArray("ch_bits");
            m_time_search_info.m_ch_bits32 	  = bundle.getIntArray("ch_bits32");
            m_time_search_info.m_year 	   = (short) bundle.getInt("year");
            m_time_search_info.m_month 	  = (short) bundle.getInt("month");
            m_time_search_info.m_day 	    = (short) bundle.getInt("day");
            m_time_search_info.m_hour 	   = (short) bundle.getInt("hour");
            m_time_search_info.m_minute 	 = (short) bundle.getInt("minute");
            m_time_search_info.m_second = 0;

            searchByTime(m_time_search_info, false);
            
            break;
          }

          case 2:
          {
            m_return = true;
            break;
          }    
          case 4: // local file playback
          {
        	  m_return = true;
        	  resetGoogleMapSetting();
              Bundle bundle = data.getExtras();        	                       
              ArrayList<String> fileList = bundle.getStringArrayList(KEY_SelectedFileStringList);
              // The list is emptied first, so a null or empty result leaves it empty and no local
              // playback starts.
              selectedLocalFilesList.clear();
              if(fileList != null && fileList.size() != 0)
              {
                 for(int i = 0; i < fileList.size(); i++)
                 {
                   selectedLocalFilesList.add (fileList.get(i));                                             
                 }
              }
              if(selectedLocalFilesList != null && selectedLocalFilesList.size() != 0)
              { 
            	// A local playback that is still running gets command 5 ("Playback") and pb_mode
            	// is reset to 0 before the new file search starts.
            	if(isLocalPB)
            	{
                  sendPlayBackcmd(5, "Playback");
                  isLocalPB = false;
                  pb_mode = 0;
              	}
                searchByLocalFile();
              }
            break;
          }  
          
        }//switch(requestCode)     
        // Every non-cancel result restarts decoder updates, including request codes not handled
        // above.
        H264Decoder.H264Thread_StartUpdate();
        break;     
      }//default   
    }//switch(resultCode)
  }

  private boolean m_is_SbE_MD;             //是否為多台SbE (ex : 2dvr sbe)
  public boolean m_is_SbT_MD;
  private boolean m_is_SbT;                //是否為SbT
  private boolean m_is_SbE;                //是否為SbE
  private boolean m_is_pb_normal_play;     //是否為normal playback
  public boolean stopUpdateView;          //設停止更新
   
  public boolean m_return;                  //是否為返回 true : 從上一頁回來 false : 正常
  private String lastDevice_name;
  private String lastServer_name;
  private String last_dev_type;
  private boolean m_is_rtsp;
  private int splitPageNumber=0;
  private TimeSearchInfo m_time_search_info = new TimeSearchInfo();
  
  /**
   * Event playback for the device named by dvr_Btn_title. The RTSP path runs on a new thread and
   * waits for control before waiting for data. The non-RTSP path runs on the calling thread.
   */
  private void playSearchByEventForMultipleDevice(final int ch, final int seletIndex)
  {
    SearchBy();
    showSplit(0, 1);
    showCh(ch, 0);
     
    setPlayBack(true);
    checkCh();
    DataBase db = new DataBase(DeviceView.this);
    int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
    final DeviceData deviceData = db.getDeviceData(dvr_index);
    db.close();				


    
     if(deviceData.m_rtsp)
     {
       new Thread(){
         public void run()
         {
           startAnimating.sendMessage(startAnimating.obtainMessage());
           MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
           MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
           WAIT_Ctrl(deviceData);
           WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, seletIndex, (long)-1);
         }
        }.start(); 
     }
     else
     {
        MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) seletIndex);
        MapCtrl.SetPlaybackCmd(dvr_Btn_title,
                               Message_H.PB_ENUM.PB_PLAY.get_value(),
                               (short) 0, (short) 0); 	  
     }
  }

  /**
   * Loads all 75 channel images. It allocates the array only when it is missing, so later calls
   * reload into the same array.
   */
  private void getImgChBitmap()
  {
    if (ImgCH_Bitmap == null)
    {
      ImgCH_Bitmap = new Bitmap[75];
    }  
    
    if(ImgCH_Bitmap != null)
    {
      for (int i = 0; i < 75; i++)
      {
        ImgCH_Bitmap[i] = readBitMap(this, Image_CH[i]);
      }
    }
    
       
  }
  
  /**
   * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, with no alpha. The purgeable and
   * input-shareable options are ignored on newer Android versions.
   */
  public static Bitmap readBitMap(Context context, int resId)
  {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inPreferredConfig = Bitmap.Config.RGB_565;
      opt.inPurgeable = true;
      opt.inInputShareable = true;
      return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
  }

  /**
   * Runs under ImageCH_LOCK. It recycles every bitmap that is not yet recycled and nulls all three
   * arrays, so a later getImgChBitmap must reload them.
   */
  private void recycleImgChBitmap()
  {
    ImageCH_LOCK.lock();
    if (ImgCH_Bitmap != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Bitmap[i] != null)
        {
          if (!ImgCH_Bitmap[i].isRecycled())
          {
            ImgCH_Bitmap[i].recycle();
          }
        }
        ImgCH_Bitmap[i] = null;
        // Views are detached from the recycled bitmaps, since drawing a recycled bitmap throws.
        // This expects all 75 objArrayView entries to be non-null.
        objArrayView[i].img.setImageDrawable(null);
      }
      ImgCH_Bitmap = null;
    }
    
    if (ImgCH_Portrait != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Portrait[i] != null)
        {
          if (!ImgCH_Portrait[i].isRecycled())
          {
            ImgCH_Portrait[i].recycle();
          }
        }
        ImgCH_Portrait[i] = null;
      }
      ImgCH_Portrait = null;
    }
    
    if (ImgCH_Landscape != null)
    {
      for (int i = 0; i < 75; i++)
      {
        if (ImgCH_Landscape[i] != null)
        {
          if (!ImgCH_Landscape[i].isRecycled())
          {
            ImgCH_Landscape[i].recycle();
          }
        }
        ImgCH_Landscape[i] = null;
      }
      ImgCH_Landscape = null;
    }
    ImageCH_LOCK.unlock();
  }
  
  private Runnable resetTimerView_Delay;
  
  /**
   * One timer tick, only in landscape. The comparison uses the value before the decrement. For
   * example, a count of 4 reposts at 3, 2, 1 and 0, and the tick that sees 0 hides the bars
   * without reposting, so ticking stops there.
   */
  private void setTimerViewCount()
  {
    if(!isPortrait)
    {
      if(viewTimeCount-- <= 0 && viewTimeCount > -50)
      {
        setHiddenView(true);
      }
      else if(viewTimeCount<=-50)
      {
        TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
      }
      else
      {
        TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
      }
    }
  }
  
  /**
   * Shows the bars and sets the count to 4, which gives five 1 s ticks before they hide. The tick
   * is posted only when the count is 0 or less, because a positive count means a tick is already
   * pending and a second one would double the rate.
   */
  private void resetViewTimeCount()
  {
     if(!isPortrait)
     {
       setHiddenView(false);
       if(viewTimeCount <=0)
       {
          viewTimeCount=4;
          TimerViewHandler.postDelayed(resetTimerView_Delay,1000 * 1);
       }
       else
       {
         viewTimeCount=4;
       }
     }
  }
  
  void setHiddenView(boolean hide)
  {
    // Sub views are closed whether the bars are being hidden or shown.
    closeAllSubView();
    if(hide)
    {
      bar.setVisibility(View.INVISIBLE);
      FrameLayout01.setVisibility(View.INVISIBLE);
      FrameLayout02.setVisibility(View.INVISIBLE);
    }
    else
    {
      bar.setVisibility(View.VISIBLE);
      FrameLayout01.setVisibility(View.VISIBLE);
      FrameLayout02.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Finds the picker index of a device: first by device name, then as a server name,
   * then by the given server name; returns -1 when nothing matches.
   */
  private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> pickerNameList, String dev_name, String server_name)
  {
    // Passes run in priority order, and the first match wins. The lock is released on every return
    // path.
    allCountries_LOCK.lock();
    if(pickerNameList != null)
    {
      int size = pickerNameList.size();
      for(int i=0; i<size; i++)
      {
        
        if(pickerNameList.get(i).dev_name.equals(dev_name))
        {
          allCountries_LOCK.unlock();
          return i;
        }
      }
      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).server_name.equals(dev_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }

      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).server_name.equals(server_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }

      // Last pass: the given server name is matched against device names.
      for(int i=0; i<size; i++)
      {
        if(pickerNameList.get(i).dev_name.equals(server_name))
        {
          allCountries_LOCK.unlock();
          return i;
        } 
      }
    }
    allCountries_LOCK.unlock();
    return -1;
  }
  
  /**
   * The caller's list is cleared and a new list is returned, so the caller must store the result.
   * Only servers used by one of the 75 current devices, typed "CMS Server" and for which
   * IsDeviceConnected returns 3, are expanded into their child devices.
   */
  private ArrayList<DeviceContent> UpdatePickerListNameforMultipleDevice(ArrayList<DeviceContent> allCountries)
  {
    if (allCountries != null)
    {
      allCountries.clear();
    }
    allCountries = new ArrayList<DeviceContent>();
    ArrayList<VtServerDevTag> childList = null;
    ArrayList<String> serverList = new ArrayList<String>();
  
    for(int i =0;i<75;i++)
    {
      // Empty cms_server values are skipped, and each server is added once.
      if(!currentDevices[i].cms_server.equals("") && !serverList.contains(currentDevices[i].cms_server))
      {
        serverList.add(currentDevices[i].cms_server);
      }
    }
    DataBase dataBase = new DataBase(DeviceView.this);
    int dev_count = dataBase.GetDevicesCount();

    String[] devNameList  = new String[dev_count];
    String[] devTypeList  = new String[dev_count];
    String[] rtspList = new String[dev_count];

    // columns: 2 = device name, 1 = device type, 14 = RTSP flag
    dataBase.getDBColumnValueList(devNameList, true, 2);
    dataBase.getDBColumnValueList(devTypeList, true, 1);
    dataBase.getDBColumnValueList(rtspList, true, 14);

    for(int i=0; i<dev_count; i++)
    {
      String dev_name = devNameList[i];
      String dev_type = devTypeList[i];
      boolean dev_rtsp = false;
      // Only an exact "Y" marks a device as RTSP.
      if(rtspList[i].equals("Y")) dev_rtsp = true;
      else                        dev_rtsp = false;
      
      if((serverList.contains(dev_name) && "CMS Server".equals(dev_type)) && (((MapCtrl.IsDeviceConnected(dev_name)) == 3)))
      {
        childList = MapCtrl.getServerChildList(dev_name);
        if(childList != null)
        { 
          for(int j=0;j<childList.size();j++)
          {
            VtServerDevTag tmp_childDevTag = childList.get(j);
            String child_name = new String(tmp_childDevTag.dev_name);
            DeviceContent pickerContent = getChilDeviceContent(tmp_childDevTag, dev_name);
            allCountries.add(pickerContent);

            deviceContent_LOCK.lock();
            // devTable_tmp keeps the first entry for each name, and a later duplicate is still
            // added to the picker list.
            if(!devTable_tmp.containsKey(child_name))
            {
              devTable_tmp.put(child_name, pickerContent);
            }
            deviceContent_LOCK.unlock();            
          }//for(int j=0;j<childList.size();j++)
        }
        else
        {
          DeviceContent pickerContent = new DeviceContent();
          pickerContent.dev_name = dev_name;
          pickerContent.dev_type = dev_type;
          pickerContent.child_Data = null;
          // server_name is the device's own name for a CMS server and empty otherwise.
          // getCurrentDeviceIndexFromPickerByName relies on this when it searches by server.
          if("CMS Server".equals(dev_type)){
          pickerContent.server_name = dev_name;
          }
          else
          {
            pickerContent.server_name = "";
          }
          pickerContent.is_rtsp = dev_rtsp;
          allCountries.add(pickerContent);
          
          deviceContent_LOCK.lock();
          if(!devTable_tmp.containsKey(dev_name))
          {
            devTable_tmp.put(dev_name, pickerContent);
          }
          deviceContent_LOCK.unlock();          
        }
      }
      else
      {
        DeviceContent pickerContent = new DeviceContent();
        pickerContent.dev_name = dev_name;
        pickerContent.dev_type = dev_type;
        pickerContent.child_Data = null;
        if("CMS Server".equals(dev_type)){
          pickerContent.server_name = dev_name;
        }
        else
        {
          pickerContent.server_name = "";
        }
        pickerContent.is_rtsp = dev_rtsp;
        allCountries.add(pickerContent);
            
        deviceContent_LOCK.lock();
        if(!devTable_tmp.containsKey(dev_name))
        {
          devTable_tmp.put(dev_name, pickerContent);
        }
        deviceContent_LOCK.unlock();        
      }
    }//for(int i=0; i<dev_count; i++)

    m_dvrItems = getAllDeviceName(m_dvrItems, false);    
    dataBase.close();
    return allCountries;
  }

  /**
   * Expands only the device named dev_name into children, and only when it is connected (status 3)
   * and both its stored type and dev_type are "CMS Server". All other devices become single
   * entries.
   */
  private synchronized ArrayList<DeviceContent> UpdatePickerListNameforSingleDevice(ArrayList<DeviceContent> allCountries, String dev_name, String dev_type)
  {
    if (allCountries != null)
    {
      allCountries.clear();
    }
    allCountries = new ArrayList<DeviceContent>();
    ArrayList<VtServerDevTag> childList = null;

    DataBase dataBase = new DataBase(DeviceView.this);
    int dev_count = dataBase.GetDevicesCount();

    String[] devNameList  = new String[dev_count];
    String[] devTypeList  = new String[dev_count];
    String[] rtspList = new String[dev_count];
    // columns: 2 = device name, 1 = device type, 14 = RTSP flag
    dataBase.getDBColumnValueList(devNameList, true, 2);
    dataBase.getDBColumnValueList(devTypeList, true, 1);
    dataBase.getDBColumnValueList(rtspList, true, 14);

    for(int i=0; i<dev_count; i++)
    {
      String this_dev_name = devNameList[i];
      String this_dev_type = devTypeList[i];
      boolean this_dev_rtsp = false;
      if(rtspList[i].equals("Y")) this_dev_rtsp = true;
      else                        this_dev_rtsp = false;
      
      if(this_dev_name.equals(dev_name) && ((MapCtrl.IsDeviceConnected(dev_name)) == 3))
      {
        childList = MapCtrl.getServerChildList(dev_name);
        if(childList != null && this_dev_type.equals("CMS Server") && dev_type.equals("CMS Server"))
        {
          for(int j=0;j<childList.size();j++)
          {
            VtServerDevTag tmp_childDevTag = childList.get(j);
            String child_name = new String(tmp_childDevTag.dev_name);
            DeviceContent pickerContent = getChilDeviceContent(tmp_childDevTag, this_dev_name);
            allCountries.add(pickerContent);  
            deviceContent_LOCK.lock();
            if(!devTable_tmp.containsKey(child_name))
            {
              devTable_tmp.put(child_name, pickerContent);
            }
            deviceContent_LOCK.unlock(); 
          }
        }
        else
        {
          DeviceContent pickerContent = new DeviceContent();
          pickerContent.dev_name = this_dev_name;
          pickerContent.dev_type = this_dev_type;
          pickerContent.child_Data = null;
          if("CMS Server".equals(this_dev_type)){
          pickerContent.server_name = this_dev_name;
          }
          else
          {
            pickerContent.server_name = "";
          }
          pickerContent.is_rtsp = this_dev_rtsp;
          allCountries.add(pickerContent);
              
          if(!devTable_tmp.containsKey(this_dev_name))
          {
            devTable_tmp.put(this_dev_name, pickerContent);
          }
        }
      }
      else
      {
        DeviceContent pickerContent = new DeviceContent();
        pickerContent.dev_name = this_dev_name;
        pickerContent.dev_type = this_dev_type;
        pickerContent.child_Data = null;
        if("CMS Server".equals(this_dev_type)){
        pickerContent.server_name = this_dev_name;
        }
        else
        {
          pickerContent.server_name = "";
        }
        pickerContent.is_rtsp = this_dev_rtsp;
        allCountries.add(pickerContent);
            

        if(!devTable_tmp.containsKey(this_dev_name))
        {
          devTable_tmp.put(this_dev_name, pickerContent);
        }
      }
    }//for(int i=0; i<dev_count; i++)

    dataBase.close();
    
    // m_dvrItems is refreshed only in multi-device mode.
    if(isMultipleDevice == true)
    {
      m_dvrItems = getAllDeviceName(m_dvrItems, false);
    }
    return allCountries;
  }

  /**
   * Deletes every channel's object, clears its PTZ and playback flags, and then refreshes all
   * channels once after the loop.
   */
  void  resetObjViewParameter()
  {
    for (int i = 0; i < 75; i++)
    {
      if (objArrayView[i].obj_ptr != null)
      {
        MapCtrl.DeleteObj(objArrayView[i].obj_ptr,false);
      }
      objArrayView[i].obj_ptr = null;
      objArrayView[i].is_PTZ  = false;
      objArrayView[i].is_Playback = false;
    }
    MapCtrl.UpdateAllChs();
  }
}
