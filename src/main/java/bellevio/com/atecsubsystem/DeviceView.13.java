package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	private Handler TimerViewHandler = new Handler();
	private Runnable resetTimerView_Delay;
	private boolean auto_Pan_state = false;
	private boolean SEQ_state = false;
	private int viewTimeCount;
	private int m_first_update_channel = -1;
	private boolean m_is_pb_normal_play;
	private int PB_goback_time;
	private int goBack_count;				
	private long last_PB_time;				//last intent play back time 
	private long tmp_PB_time;				//temp play back time
	private long PB_time;					//play back time
	public  boolean isLocalPB;				//isLocal Play Back
	private int currentSplitViewCount;		//current split view count
	private int splitPageNumber = 0;		//Multiple View current view page
	private long m_openPBResult = 1L;
	private long m_sendPBResult = 1L;
	int keyCode;							//last PTZ move key code

	/**
	 * Shared by all instances. The loops here assume exactly 75 slots.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	private boolean is_setPreset_page,is_clearPreset_page,is_goto_page;
	private ImageButton ptzCtrl_AutoPan_Btn,ptzCtrl_SEQ_Btn;
	private FrameLayout FrameLayout01;
	private TextView desLabel;
	private boolean isPlaying;
	private int mainChannel;
	private Bitmap[] ImgCH_Bitmap;
	public CurrentDevice[] currentDevices;
	
	public static String dvr_Btn_title;
	static boolean isPortrait = true;
	static public Boolean isMultipleDevice = false;
	public static boolean isPlayBack = false;
	
	
	class DeviceContent
	{
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;
		public DeviceContent()
		{
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}
	}	
	
	/**
	 * Flag ids passed to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);
		
		
		private int PbIdValue;
		private PB_FLAG_ID_ENUM(int value)
		{
			this.PbIdValue = value;
		}
		public int get_value()
		{	return this.PbIdValue; }
	}	
	
	
	/********Playback Function*********/
	
	private void playback_Backward5s_Btn_Function()
	{
		if(isLocalPB)
		{
			ChangeAllPlayBackBtn(-1);
			sendPlayBackcmd(6, "Playback");
		}
		else 
		{			
			if(isMultipleDevice)
			{
				playback_MultipleDevice_cmd(PB_ENUM.PB_GO_BACK.get_value(), (short)0, (short)0);
				if(!m_is_pb_normal_play)
				{
					ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());		
					playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);	
				}				
			}
			else
			{
				DeviceContent ct_child	= getDeviceContent(dvr_Btn_title);
				getPB_avg_goback_time(dvr_Btn_title);
				
				// Devices behind a DVR/CMS server get the flag on the server name as well as on
				// the device.
				if("DVR/CMS Server".equals(ct_child.dev_type))
					MapCtrl.setPlaybackFlags(ct_child.server_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				
				MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				
				// If playback was not in normal play, it is switched to PLAY and the normal-play
				// flag is stored for the server and the device.
				if(!m_is_pb_normal_play)
				{
					ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());	
					MapCtrl.SetPlaybackCmd(dvr_Btn_title,PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);	
					m_is_pb_normal_play = true;
					if("DVR/CMS Server".equals(ct_child.dev_type))
						MapCtrl.setPlaybackFlags(ct_child.server_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					
					MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
				}
			}
		}
		
	}

	/**
	 * Steps playback back by the device's go-back time. Devices that support go-back get a GO_BACK
	 * then a PLAY command. Other devices are reopened at an absolute time worked out here, which
	 * needs the device time zone.
	 */
	private void getPB_avg_goback_time(String dev_name)
	{
		
		long ch_bits = 0,ch_bits32 = 0;
		Date gotoTime;
		DeviceContent ct_child	= getDeviceContent(dev_name);
		if("DVR/CMS Server".equals(ct_child.dev_type))
		{
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(ct_child.server_name);
			if(MapCtrl.isDVR_HI353X_S7xx(dev_name))
			{
				// For this DVR model behind a DVR/CMS server, the server's go-back time is
				// lengthened by two seconds.
				PB_goback_time += 2;
			}
		}
		else
		{
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(dev_name);
		}
		
		
		
		if(MapCtrl.IsSupportPB_GoBack(dev_name))
		{
			MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_GO_BACK.get_value(), (short)0, (short)PB_goback_time);
			MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
		}
		else
		{
			int start_split_num;
			int end_split_num;
			if(isMultipleDevice)
			{
				int first_match_ch = -1;
				// Only the slots on the current split page are scanned. For example, 4 views on
				// page 2 covers slots 8 to 11.
				start_split_num = (currentSplitViewCount*splitPageNumber);
				end_split_num = start_split_num + currentSplitViewCount;
				
				for(int i=start_split_num;i<end_split_num;i++)
				{
					
					if(dev_name.equals(currentDevices[i].dev_name))
					{
						// Channels 0 to 31 go into ch_bits and channels 32 and up into ch_bits32.
						// A bit is added only if it is not set yet, so a channel shown in several
						// slots is counted once and the addition never carries into the next bit.
						if(currentDevices[i].ch<32)
						{
							if( ((1<<currentDevices[i].ch)&ch_bits)==0 )
								ch_bits = ch_bits + (1<<currentDevices[i].ch);
						}
						else
						{
							if( ((1<<(currentDevices[i].ch-32))&ch_bits32)==0 )
								ch_bits32 = ch_bits32 + (1<<(currentDevices[i].ch-32));
						}
						if(first_match_ch==-1)
							first_match_ch = i;
					}
				}
				
				// Go-back state for a device is kept only on its first matching slot on the page.
				// While PB_time has not moved since the last press, each press steps back from the
				// previous target instead of from PB_time.
				if(currentDevices[first_match_ch].PB_time==currentDevices[first_match_ch].last_PB_time)
				{
					if(currentDevices[first_match_ch].goBack_count==1)
						currentDevices[first_match_ch].tmp_PB_time = (currentDevices[first_match_ch].PB_time - PB_goback_time) * 1000;
					else
						currentDevices[first_match_ch].tmp_PB_time = currentDevices[first_match_ch].tmp_PB_time - (PB_goback_time*1000L);
					gotoTime = new Date(currentDevices[first_match_ch].tmp_PB_time);
					currentDevices[first_match_ch].goBack_count++;
					
					
				}
				else
				{
					gotoTime = new Date((currentDevices[first_match_ch].PB_time - PB_goback_time) * 1000);
					
					currentDevices[first_match_ch].goBack_count = 1;
				}
				currentDevices[first_match_ch].last_PB_time = currentDevices[first_match_ch].PB_time;
			}
			else
			{
				// Single device: every shown view adds its own index as a channel, with views 32
				// to 74 going into ch_bits32.
				for(int i=0;i<75;i++)
				{
					if(objArrayView[i].is_Show)
					{
						if(i<32)
							ch_bits = ch_bits + (1<<i);
						else
							ch_bits32 = ch_bits32 + (1<<(i-32));
					}
				}
				
				// PB_time and last_PB_time are in seconds and tmp_PB_time is in milliseconds. With
				// PB_time 1000 and a go-back time of 5, successive presses aim at 995000, 990000
				// and then 985000 ms.
				if(PB_time==last_PB_time)
				{
					if(goBack_count==1)
						tmp_PB_time = (PB_time - PB_goback_time*2) * 1000;
					else
						tmp_PB_time = tmp_PB_time - (PB_goback_time*1000L);
					gotoTime = new Date(tmp_PB_time);
					goBack_count++;
				}
				else
				{
					gotoTime = new Date((PB_time - PB_goback_time) * 1000);
					goBack_count = 1;
				}
				last_PB_time = PB_time;
			}
			
			// Without a known time zone nothing is sent, but the go-back counters above have
			// already advanced.
			TimeZone zone = MapCtrl.getDVRTimeZone(dev_name);
			if (zone != null)
			{
				Calendar cal = Calendar.getInstance(zone);
				cal.setTime(gotoTime);
				// Calendar months start at 0, hence the +1.
				m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, ch_bits, ch_bits32,(byte)0xf, (short)cal.get(Calendar.YEAR), (short)(cal.get(Calendar.MONTH) + 1),
						(short)cal.get(Calendar.DAY_OF_MONTH), (short)cal.get(Calendar.HOUR_OF_DAY), (short)cal.get(Calendar.MINUTE),
						(short)cal.get(Calendar.SECOND));
				m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
				if(!isMultipleDevice)
					m_first_update_channel = -1;
			}
		}
	}
	
	/**
	 * Sets the flag once for each distinct device name across all 75 slots, and also on the CMS
	 * server for devices behind one.
	 */
	private void setALLMultipleDeviceGoBackFlag(int Flag_id, boolean value)
	{
		ArrayList<String> arr_dev_name =new ArrayList<String>();
		for(int i=0 ; i<75;i++)
		{
			if(!arr_dev_name.contains(currentDevices[i].dev_name))
			{
				
				if("DVR/CMS Server".equals(currentDevices[i].dev_type))
					MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,Flag_id, value);
				
				MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,Flag_id,value);
				arr_dev_name.add(currentDevices[i].dev_name);
			}
		}
		arr_dev_name.clear();
	}
	
	/**
	 * With goBack_count at 1 and the times zeroed, the next press starts again from the current
	 * PB_time.
	 */
	private void clearGoBackParameter()
	{
		if(isMultipleDevice)
		{
			for(int i = 0 ; i < 75 ; i++)
			{
				currentDevices[i].goBack_count = 1;
				currentDevices[i].last_PB_time = 0;
				currentDevices[i].tmp_PB_time = 0;
				currentDevices[i].PB_time = 0;
			}
		}
		else
		{
			goBack_count = 1;				
			last_PB_time = 0;				
			tmp_PB_time = 0;
			PB_time = 0;		
		}
		
	}
	
	/**
	 * Sends the command once for each distinct device on the current split page. GO_BACK goes
	 * through getPB_avg_goback_time and also sets the clear-time-queue flag. Other commands are
	 * sent as they are.
	 */
	private void playback_MultipleDevice_cmd(int cmd, short channel, short cmd2)
	{

		String dev_name;
		ArrayList<String> arr_dev_name =new ArrayList<String>();
		
		int start_split_num = (currentSplitViewCount*splitPageNumber);
		int end_split_num = start_split_num + currentSplitViewCount;
		arr_dev_name.clear();
		for(int i=start_split_num;i<end_split_num;i++)
		{
			dev_name = currentDevices[i].dev_name;
			if(!arr_dev_name.contains(dev_name))
			{
				if(PB_ENUM.PB_GO_BACK.get_value()==cmd)
				{
						m_is_pb_normal_play = true;
						getPB_avg_goback_time(dev_name);
						if("DVR/CMS Server".equals(currentDevices[i].dev_type))
						{
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
						}
						
						MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
				}
				else
				{
					MapCtrl.SetPlaybackCmd(dev_name,cmd,channel,cmd2);
					if("DVR/CMS Server".equals(currentDevices[i].dev_type))
						MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					MapCtrl.setPlaybackFlags(dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
					
				}
				arr_dev_name.add(dev_name);
			}
		}
		
		arr_dev_name.clear();
	}
	
	
	private void ptzCtrl_backToBar1_Btn_Function()
	{
		selectBarMode(0);
	}
	
	public void ptzCtrl_ALLFunction_Btn_Function(View btn_tag,boolean Press)
	{
		// This local keyCode hides the field that PTZ_MoveCtrl reuses on release.
		int keyCode = 0;
		Log.i("DeviceView", "ptzCtrl_ALLFunction_Btn_Function()");
		
		// In landscape a touch brings back hidden controls and sets the hide countdown to 4,
		// counted by a runnable posted after 1000 ms.
		if(!isPortrait)
		{
			viewTimeCount = 4;
			if(!FrameLayout01.isShown())
			{
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		// Any press other than SEQ turns SEQ off. A SEQ press turns auto pan off instead.
		if(Press)
		{
			if(btn_tag.getId() != R.id.seq_btn)
			{
				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				SEQ_state = false;
			}				
			else if(btn_tag.getId() != R.id.pan_btn)
			{
				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				auto_Pan_state = false;
			}				
		}
		
		switch(btn_tag.getId())
		{
			case R.id.zoomout_Btn:				
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_OUT));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_OUT.get_value();
				break;
			case R.id.zoomin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_IN));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_IN.get_value();
				break;
			// Pan and SEQ toggle only on press. A release sends key code 0.
			case R.id.pan_btn:
				if(Press)
				{
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_AUTOPAN));
					desLabel_anim();
					if(auto_Pan_state==false)
					{
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_RUN.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn_down);
					}
					else
					{
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_STOP.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
					}
					auto_Pan_state = auto_Pan_state?false:true;
				}
				break;
			case R.id.seq_btn:
				if(Press)
				{
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_SEQ));
					desLabel_anim();
					if(SEQ_state==false)
					{
						keyCode = VtSendPtzKey.RM_KEY_SEQ_ON.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn_down);
					}						
					else
					{
						keyCode = VtSendPtzKey.RM_KEY_SEQ_OFF.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
					}
					SEQ_state = SEQ_state?false:true;
				}
				break;
			case R.id.focusout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_NEAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_MINUS.get_value();
				break;
			case R.id.focusin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_FAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_PLUS.get_value();
				break;	
			case R.id.irisout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_DEC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_MINUS.get_value();
				break;	
			case R.id.irisin_Btn:	
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_INC));
				desLabel_anim();													
				keyCode = VtSendPtzKey.RM_KEY_IRIS_PLUS.get_value();	
				break;
			// Unknown buttons return without sending a PTZ key.
			default:
				return;
		}
		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short)mainChannel, Press, keyCode, 0);
		System.out.println("ptzCtrl_ALLFunction_Btn_Function OVER");
	}		
	
	/**
	 * Picks the direction from the axis with the larger offset from the screen centre, and ties go
	 * vertical. Screen y grows downward, so a positive offset means DOWN. In landscape the width
	 * and height are swapped to find the centre.
	 */
	private void PTZ_MoveCtrl(Point point,boolean Press)
	{
		System.out.printf("Point ( %d , %d)\n",point.x, point.y);
		Point cen;
		if(isPortrait)
			cen = new Point(ActivityCommonAction.DM_WIDTH/2,ActivityCommonAction.DM_HEIGHT/2);
		else
			cen = new Point(ActivityCommonAction.DM_HEIGHT/2,ActivityCommonAction.DM_WIDTH/2);
		
		// on release the key code of the last press is sent again
		if(Press)
		{
			if(Math.abs(point.x - cen.x) > Math.abs(point.y - cen.y))
			{
				if(point.x-cen.x > 0)
					keyCode = VtSendPtzKey.RM_KEY_RIGHT.get_value();
				else
					keyCode = VtSendPtzKey.RM_KEY_LEFT.get_value();			
			}
			else
			{
				if(point.y-cen.y > 0)
					keyCode = VtSendPtzKey.RM_KEY_DOWN.get_value();
				else
					keyCode = VtSendPtzKey.RM_KEY_UP.get_value();
			}
		}
		
		System.out.printf("keyCode %d\n",keyCode);
		if(keyCode!=-1){
			MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short)mainChannel, Press, keyCode, 0);
		}		
	}
	
	//PTZ but_goto goto_Position function start
	private void ptzCtrl_Goto_Btn_Function()
	{
		selectBarMode(3);
	}
	
	private void ptzCtrl_SetPreset_Btn_Function()
	{
		ptzCtrl_callSetPreset_Btn_Function();
		viewTimeCount = -100;
		is_setPreset_page = true;
	}
	
	private void ptzCtrl_ClearPreset_Btn_Function()
	{
		ptzCtrl_callClearPreset_Btn_Function();
		viewTimeCount = -100;
		is_clearPreset_page= true;
	}
	
	private void ptzCtrl_goToptzBar1_Btn_Function()
	{
		selectBarMode(2);
	}
	
	//go back ptzbar0
	private void ptzCtrl_backToptzBar0_Btn_Function()
	{
		selectBarMode(1);
	}
	/**
	 * PTZ_Btn0 to PTZ_Btn5 map to presets 0 to 5. An unknown id sends nothing but still returns to
	 * bar mode 1.
	 */
	public void ptzCtrl_gotoSide_Btn_Function(View v)
	{
		switch(v.getId())
		{
			case R.id.PTZ_Btn0:
				ptzCtrl_gotoSide(0);
				break;
			case R.id.PTZ_Btn1:
				ptzCtrl_gotoSide(1);
				break;
			case R.id.PTZ_Btn2:
				ptzCtrl_gotoSide(2);
				break;
			case R.id.PTZ_Btn3:
				ptzCtrl_gotoSide(3);
				break;
			case R.id.PTZ_Btn4:
				ptzCtrl_gotoSide(4);
				break;
			case R.id.PTZ_Btn5:
				ptzCtrl_gotoSide(5);
				break;
		}
		is_goto_page = false;
		selectBarMode(1);	
	}		
	
	private void ptzCtrl_callGoto_Btn_Function()
	{
		selectBarMode(6);		
	}
	
	//go to preset position
	private void ptzCtrl_gotoSide(int side)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_GOTO_PRESET.get_value(), side);
		selectBarMode(1);
	}	
	//PTZ but_goto goto_Position function end
	
	//PTZ but_record setPreset_Position function start
	private void ptzCtrl_callSetPreset_Btn_Function()
	{
		selectBarMode(7);
	}
	//preset number list set
	private void ptzCtrl_setPositionNumber(int number)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_SET_PRESET.get_value(), number);
		selectBarMode(2);
	}	
	//PTZ but_record setPreset_Position function end
	
	
	//PTZ but_delete deletePreset_Position function start
	private void ptzCtrl_callClearPreset_Btn_Function()
	{
		selectBarMode(8);
	}
	//preset number list clear
	private void ptzCtrl_clearPositionNumber(int number)
	{
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_CLR_PRESET.get_value(), number);
		selectBarMode(2);
	}
	//PTZ but_delete deletePreset_Position function end
	
	
	//PTZ Search mode Function--Start
	private void SearchBy()
	{
		Log.i("DeviceView", "SearchBy()");	
		selectBarMode(4);
		
		ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
		isPlayBack = true;
		isPlaying = true;
		
		int max_channel = 75;
		for(int i = 0 ; i < max_channel ; i++)	
		{
			
			if(isMultipleDevice&&currentDevices!=null)
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			}
			else
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			}
			
		}
		resetZoomParameter();
		
	}
	//PTZ Search mode Function--End
	
}
