package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that shows the device views and wires the bottom button bars for live view, PTZ control
 * and playback.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	public static boolean isPlayBack;
	/**
	 * Fixed at 75 slots; the PTZ scans below read every slot, so each entry must be filled before
	 * those buttons are tapped.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    static boolean isPortrait = true;
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	public static Boolean isMultipleDevice = false;
	/**
	 * Both locks are static, so they are shared by every instance of this activity.
	 */
	final static ReentrantLock dvrItem_LOCK = new ReentrantLock();
	final static ReentrantLock allCountries_LOCK = new ReentrantLock();
	
	private ImageButton mirror_Btn;
	private ImageButton searchVideo_Btn;
    private Button ptz_ClearPreset_Ok_Btn,ptz_SetPreset_Ok_Btn,ptz_Goto_Ok_Btn;
    private  AlertDialog m_mirrorAlertDlg = null;
	public boolean m_return = false;
	private int viewTimeCount;
	private FrameLayout FrameLayout01;
	private TextView desLabel;
	private LinearLayout  chView,chViewLand;
	private EditText ptz_Goto_Text,ptz_SetPreset_Text,ptz_ClearPreset_Text;
	private ImageButton audioSend_Btn, audioRecv_Btn, screenPrint_Btn, SearchByTime_Btn, SearchByEvent_Btn, playback_GoBack_Btn, playback_PlayAndPause_Btn,
	playback_Forward_Btn, playback_ForwardToEnd_Btn, playback_Stop_Btn, playback_Rewind_Btn, split_Btn, leftArrow_To_Adv_Btn, rightArrow_to_Adv_Btn,
	adv_leftArrow_Btn, adv_rightArrow_Btn, playback_gotoMain_Btn, ptzCtrl_backToBar1_Btn, ptzCtrl_setPreset_Btn, ptzCtrl_clearPreset_Btn,
	ptzCtrl_Goto_Btn, ptzCtrl_goToptzBar1_Btn, ptzCtrl_backToptzBar0_Btn, ptz_Btn, alarmIO_Btn, chView_Btn;
	
	private Button back_Btn, back_mainBar_Btn, back_mainBar2_Btn, back_mainBar3_Btn;
	private Handler TimerViewHandler = new Handler();
	private String[] m_dvrItems;

	// Device names without the first entry; the given list comes back unchanged if there is no device list.
	private String[] getAllDeviceName(String[] dvr_list, boolean ifFromSQL) {
		DataBase bDataBase;
		int DeviceNum;
		String List[] = dvr_list;
			if (!ifFromSQL) {		
				allCountries_LOCK.lock();
				if (allCountries != null) {
					DeviceNum = allCountries.size();
					// With an empty device list the result is null, not the list that was passed
					// in.
					List = null;
					if ( DeviceNum > 0 ) {
						// Entry 0 is skipped, so a list of 4 devices yields 3 names, taken from
						// indices 1 to 3.
						List = new String[DeviceNum-1];
						for ( int i = 1; i < DeviceNum; i++ )
							List[i-1] = allCountries.get(i).dev_name;
					}
				}	
				allCountries_LOCK.unlock();
			} 
			else {
				bDataBase = new DataBase(this);
				DeviceNum = bDataBase.GetDevicesCount();
				dvrItem_LOCK.lock();	
				List = null;
				if ( DeviceNum > 0 ) {
					// Sized one less than the stored count, like the in-memory branch; zero stored
					// devices gives null.
					List = new String[DeviceNum-1];
					bDataBase.getDBDeviceNameList(List, false);
				}
				dvrItem_LOCK.unlock();	
			}
		return List;
	}
	
    private int m_nowSelectDVR_index;
	AlertDialog m_selectDeviceAlertDlg;
    
    private int nowSelectCh = 0;
    private ImageButton[] ptz_BtnBtn = new ImageButton[7]; 
    private boolean is_setPreset_page,is_clearPreset_page,is_gotoCust_page,is_goto_page;
    private boolean m_back_btn_press;
    private int currentSplitViewCount;
    private ArrayList<String> selectedLocalFilesList;
    
    private Runnable resetTimerView_Delay;

	private AlertDialog selectDVRDevice_alertDialog(boolean getAllList)
	{
		// The dialog's "which" indexes this trimmed array, so in the in-memory case it is one less
		// than the matching allCountries index.
		m_dvrItems = getAllDeviceName(m_dvrItems, getAllList);
		AlertDialog.Builder b = new AlertDialog.Builder(this); 
		b.setTitle(R.string.SELECT_DVR_DEVICE);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setItems(m_dvrItems, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
	                  m_nowSelectDVR_index = which;
	                  viewTimeCount = -50;
	                  ch_Btn_Function();
			} });
		b.setNegativeButton(getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
			}});
	return b.create();
	}
	/**
	 * Every button field and ptz_BtnBtn[6] must already be assigned before this runs, since each
	 * gets a listener here.
	 */
	private void Set_Funtion_BTN()
	{
	split_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View v) 
			{
	    	split_Btn_Function();
			}
	});
		
		chView_Btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if ( !isPortrait )
				{
					viewTimeCount=4;
					// Posts only when the frame was hidden, so taps while it is shown do not queue
					// extra runs of resetTimerView_Delay.
					if ( !FrameLayout01.isShown() )
					{
						setHiddenView(false);	
						TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
					}
				}
				if ( isMultipleDevice )
				{
					// A channel value of -1 turns this button into a no-op in multi-device mode.
					if ( nowSelectCh != -1 )
					{
						LinearLayout ch_temp = isPortrait?chView:chViewLand;
						// The first branch leaves ch_temp as it is, so the second check holds only
						// when the view was already VISIBLE; with GONE neither branch runs.
						if ( ch_temp.getVisibility() == View.INVISIBLE) 
						{
							m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(false);
							m_selectDeviceAlertDlg.show();
						}
						
						if ( ch_temp.getVisibility() == View.VISIBLE)
						{
								ch_temp.setVisibility(View.INVISIBLE);
								m_nowSelectDVR_index = -1;
						}
					}
				}else
					ch_Btn_Function();
			}
		});
	back_mainBar_Btn.setOnClickListener(new OnClickListener()
		{
	    public void onClick(View v) {
	    	selectBarMode(1);
	    	is_gotoCust_page = false;
	    	is_goto_page = false;
		}});
	back_mainBar2_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) {
			selectBarMode(2);
			is_setPreset_page = false;
			}});
	back_mainBar3_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) {
			selectBarMode(2);
			is_clearPreset_page = false;
			}});
	back_Btn.setOnClickListener(new OnClickListener()
	{
		public void onClick(View v) {
		  // Ignores further presses while m_back_btn_press is set.
		  if ( !m_back_btn_press )
			back_Btn_Function();

		}});

	audioSend_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) 
			{
				audioSend_Btn_Function();
			}
		});
	
	
	audioRecv_Btn.setOnClickListener(new OnClickListener()
		{
		public void onClick(View v) 
		{
		audioRecv_Btn_Function(false);
		}
		});

	screenPrint_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) 
		    {
	    	screenPrint_Btn_Function();
		    }
		});
		    
	SearchByTime_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	SearchByTime_Btn_Function();
	    }});
	SearchByEvent_Btn.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v) 
			{
				SearchByEvent_Btn_Function();
		    }
	});
	alarmIO_Btn.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v) 
			{
				alarmIO_Btn_Function();
		    }
	});
	ptz_Btn.setOnClickListener(new OnClickListener() 
		{
		public void onClick(View v) 
		{
	    	resetZoomParameter();
    		// Playback always goes to bar 4; live view opens PTZ controls only in single-view mode
    		// with a shown PTZ slot.
    		if ( isPlayBack ) selectBarMode(4);
    		else
    		{
    			boolean have_ptz = false;
	    		if ( currentSplitViewCount == 1 )
	    		{
	    			if ( currentSplitViewCount == 1 )
	    	    	 for ( int i = 0; i < 75; i++ )
	    	    		 if ( objArrayView[i].is_Show && objArrayView[i].is_PTZ )
	    			    	{
	    	    			    have_ptz = true;
	    			    	    break;
	    			    	}
	    	    	if ( have_ptz ) ptz_Btn_Function();
	    		}
	    	    // Also reached when more than one view is split, falling back to bar 9.
	    	    if ( !have_ptz ) selectBarMode(9);
    		}
   		}
		});
	ptzCtrl_backToBar1_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_backToBar1_Btn_Function();
		    }
		});
	
	ptzCtrl_setPreset_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_SetPreset_Btn_Function();
			    }
			});
	ptzCtrl_clearPreset_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_ClearPreset_Btn_Function();
			    }
			});
	ptzCtrl_Goto_Btn.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) {	
			    	ptzCtrl_Goto_Btn_Function();
			    	is_goto_page = true;
			    }
			});
	ptzCtrl_goToptzBar1_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_goToptzBar1_Btn_Function();
		    }
		});
	ptzCtrl_backToptzBar0_Btn.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View v) {	
		    	ptzCtrl_backToptzBar0_Btn_Function();
		    }
		});
	
	
	ptz_Goto_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Only empty text is skipped; text that parseInt rejects, including numbers too large
	    	// for an int, throws here, and the field is left uncleared.
	    	if (!ptz_Goto_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_Goto_Text.getText().toString());
	    		ptz_Goto_Text.setText("");
	    		ptzCtrl_gotoSide(side);
	    	}
	    	// The bar goes back to mode 1 whether or not a number was entered.
	    	selectBarMode(1);
	    	is_gotoCust_page = false;
	    	if ( !isPortrait )  setHiddenView(true);
	    }});
	ptz_SetPreset_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Same parsing rule as the go-to field, returning to bar 2.
	    	if (!ptz_SetPreset_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_SetPreset_Text.getText().toString());
	    		ptz_SetPreset_Text.setText("");
	    		ptzCtrl_setPositionNumber(side);
	    	}
	    	selectBarMode(2);
	    	is_setPreset_page = false;
	    }});
	ptz_ClearPreset_Ok_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	int side;
	    	// Same parsing rule as the go-to field, returning to bar 2.
	    	if (!ptz_ClearPreset_Text.getText().toString().equals("") )
	    	{
	    		side = Integer.parseInt(ptz_ClearPreset_Text.getText().toString());
	    		ptz_ClearPreset_Text.setText("");
	    		ptzCtrl_clearPositionNumber(side);
	    	}
	    	selectBarMode(2);
	    	is_clearPreset_page = false;
	    }});
	
	
	playback_gotoMain_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_gotoMain_Btn_Function();
	    }});
	playback_Rewind_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Rewind_Btn_Function();
	    }});
	playback_Forward_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Forward_Btn_Function();
	    }});
	playback_ForwardToEnd_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_ForwardToEnd_Btn_Function();
	    }});
	playback_PlayAndPause_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_PlayAndPause_Btn_Function();
	    }});
	playback_Stop_Btn.setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v) {
	    	playback_Stop_Btn_Function();
	    }});
	playback_GoBack_Btn.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
	    	playback_Backward5s_Btn_Function();
	    }});
	
	ptz_BtnBtn[6].setOnClickListener(new OnClickListener()
	{
	    public void onClick(View v){
	    	ptzCtrl_callGoto_Btn_Function();
	    	viewTimeCount=-100;
	    	is_gotoCust_page = true;
	    	is_goto_page = false;
	    }});
	
	
	leftArrow_To_Adv_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				selectBarMode(9);
			}
	});
	rightArrow_to_Adv_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				selectBarMode(9);
			}
	});
	adv_leftArrow_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
				// In playback both advanced arrows lead to bar 5.
				if (isPlayBack)
				{
					selectBarMode(5);
					return;
				}
				else if ( currentSplitViewCount == 1 )
				{
					boolean have_ptz = false;
					 for ( int i = 0; i < 75; i++ )
			    			if ( objArrayView[i].is_Show && objArrayView[i].is_PTZ )
					    	{
			    			    have_ptz = true;
					    	    break;
					    	}
					if ( have_ptz ) selectBarMode(2);
					else selectBarMode(0);
				}
				else 
					selectBarMode(0);
			}
	});
	mirror_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
		    	desLabel.setText( ActivityCommonAction.getResString(R.string.STR_MIRROR_ICON));
		    	desLabel_anim();
		    	// Any earlier mirror dialog is dismissed first, so two never stack.
		    	if ( m_mirrorAlertDlg != null ) 
		    	{
		    		if ( m_mirrorAlertDlg.isShowing() )
		    			m_mirrorAlertDlg.dismiss();
		    	}
		    	m_mirrorAlertDlg = null;
		    	m_mirrorAlertDlg = setupMirror_alertDialog();
		    	// Window features must be requested before the dialog is shown.
		    	m_mirrorAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	m_mirrorAlertDlg.show();
		    
			}
	});
	searchVideo_Btn.setOnClickListener(new OnClickListener()
	{
			public void onClick(View arg0) 
			{
				// Emptied before the chooser opens, so its result starts from a fresh list.
				selectedLocalFilesList.clear();
		    	desLabel.setText( ActivityCommonAction.getResString(R.string.STR_SEARCH_VIDEO));
		    	desLabel_anim();
				m_return = true;
				ActivityCommonAction.m_deviceView = DeviceView.this;
				Intent intent = new Intent();
				intent.setClass(DeviceView.this, FileChooser.class);
			    // Request code 4 marks this result when it comes back to onActivityResult.
			    startActivityForResult(intent, 4);
			}
	});
	adv_rightArrow_Btn.setOnClickListener(new OnClickListener() 
	{
			public void onClick(View arg0) 
			{
				if (isPlayBack)
				{
					selectBarMode(5);
					return;
				}
			else selectBarMode(0);	
			}
	} );
		}
}
