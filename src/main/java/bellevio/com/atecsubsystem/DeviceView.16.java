package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

public class DeviceView extends Activity implements MapCtrl_H, 
													Message_H
														, View.OnTouchListener
{

	private AlertDialog m_serverDevChangeAlertDlg;
	/**
	 * Filled from the layout in init_Controls; the cast requires that view to be a
	 * CustomedSpinner.
	 */
	private CustomedSpinner m_gps_name_spinner;
	
	private Animation alpha;
	private LinearLayout progress_layout;
	private ProgressBar circleProgress;
	
	// Adv feature area
	private LinearLayout adv_ToolBar;
	private ImageButton mirror_Btn;
	private ImageButton searchVideo_Btn;
	private ImageButton adv_leftArrow_Btn;
	private ImageButton adv_rightArrow_Btn;
	private ImageButton  leftArrow_To_Adv_Btn;
	private ImageButton  rightArrow_to_Adv_Btn;
	
	private FrameLayout FrameLayout01;
	private FrameLayout FrameLayout02;
	private LinearLayout ptzCtrlBar_0;
	private LinearLayout ptzCtrlBar_1;
	private LinearLayout ptzCtrlBar_2;
	
	private LinearLayout bar;
	private FrameLayout frameLayout_t;
	private TextView m_gpsTextView;
	private WebView m_webView;
	
	/**
	 * Two ids for portrait and two for landscape, matching the two-slot chswitchButton and
	 * chswitchLandButton arrays.
	 */
	private int[] ch_switch_Id = new int[]{R.id.ch_switch_01
			, R.id.ch_switch_02};
	private int[] ch_switch_Id_Land = new int[]{R.id.ch_switch_01_land
			, R.id.ch_switch_02_land};
	
	private LinearLayout playbackToolBar;
	private ImageButton playback_gotoMain_Btn;
	private ImageButton playback_Rewind_Btn;
	private ImageButton playback_Forward_Btn;
	private ImageButton playback_ForwardToEnd_Btn;
	private ImageButton playback_PlayAndPause_Btn;
	private ImageButton playback_Stop_Btn;
	private ImageButton playback_GoBack_Btn;

	private LinearLayout splitView;
	private LinearLayout splitViewP2;
	private LinearLayout splitView_division25_1;
	private LinearLayout splitView_division25_2;
	private LinearLayout splitView_division36_1;
	private LinearLayout splitView_division36_2;

	private LinearLayout chView;
	private LinearLayout chViewP2;
	private LinearLayout chViewLand;
	private LinearLayout chViewLandP2;

	private LinearLayout ptz_ClearPresetView;
	private LinearLayout ptz_SetPresetView;
	private LinearLayout ptz_GotoView;
	private LinearLayout ptz_MenuBar;
	private LinearLayout ptz_MenuBar2;
	private LinearLayout ptz_MenuBar3;
	private LinearLayout main_ToolBar;
	private LinearLayout main_MenuBar;
	private LinearLayout Channel_View;
	private TextView desLabel;
	/**
	 * This field is static, so all instances of this activity share it. Each run of init_Controls
	 * points it at the view of whichever activity ran it last.
	 */
	private static TextView labelTimer;
	private EditText ptz_Goto_Text;
	private EditText ptz_SetPreset_Text;
	private EditText ptz_ClearPreset_Text;

	private Button back_Btn;
	private Button back_mainBar_Btn;
	private Button back_mainBar2_Btn;
	private Button back_mainBar3_Btn;

	private Button ptz_Goto_Ok_Btn;
	private Button ptz_SetPreset_Ok_Btn;
	private Button ptz_ClearPreset_Ok_Btn;

	private Spinner devicePicker;

	private ImageButton chView_Btn;
	/**
	 * Slot i holds the button whose id is ch_switch_Id[i]; init_Controls fills both slots.
	 */
	private ImageButton[] chswitchButton = new ImageButton[2];
	private ImageButton[] chswitchLandButton = new ImageButton[2];
	private ImageButton[] chButton = new ImageButton[64];
	private ImageButton[] chButtonLand = new ImageButton[64];

	private ImageButton ptz_Btn;
	private ImageButton ptzCtrl_backToBar1_Btn;
	private ImageButton ptzCtrl_backToptzBar0_Btn;
	private ImageButton Zoomout_Btn;
	private ImageButton Zoomin_Btn;
	private ImageButton ptzCtrl_Goto_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn;
	private ImageButton ptzCtrl_SEQ_Btn;
	private ImageButton ptzCtrl_goToptzBar1_Btn;

	private ImageButton screenPrint_Btn;
	private ImageButton audioSend_Btn;
	private ImageButton audioRecv_Btn;
	private ImageButton SearchByTime_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton alarmIO_Btn;

	private ImageButton Focusin_Btn;
	private ImageButton Focusout_Btn;
	private ImageButton Irisin_Btn;
	private ImageButton IrisOut_Btn;

	private ImageButton ptzCtrl_setPreset_Btn;
	private ImageButton ptzCtrl_clearPreset_Btn;

	private ImageButton split_Btn;
	/**
	 * This array's length is taken from split_Id.length when the activity object is built, so the
	 * loop over split_Id in init_Controls fills every slot. The same rule ties splitButtonP2 to
	 * split_IdP2.
	 */
	private ImageButton[] splitButton = new ImageButton[split_Id.length];
	private ImageButton[] splitButtonP2 = new ImageButton[split_IdP2.length];

	private ImageButton[] ptz_BtnBtn = new ImageButton[7];

	/**
	 * These three dialogs have package access, unlike the private fields around them, so other
	 * classes in this package can reach them.
	 */
	AlertDialog m_selectDeviceAlertDlg;
	AlertDialog m_disconnectAlertDlg;
	AlertDialog m_audioBroadcastAlertDlg;

	// Finds the device screen's controls, sizes them and hides the panels that start closed.
	private void init_Controls()
	{
		// 創建物件，載入淡出動畫
		alpha = AnimationUtils.loadAnimation(DeviceView.this, R.anim.alpha_animation);

		// Every lookup in this method needs the content view to be set first. Otherwise
		// findViewById returns null and the next call on the result throws NullPointerException.
		// INVISIBLE, unlike GONE, still reserves the view's space in its parent.
		progress_layout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		progress_layout.setVisibility(View.INVISIBLE);

		circleProgress = (ProgressBar)findViewById(R.id.circleProgressBar);

		// Alpha 200 of 255 keeps the tint about 78% opaque. SRC_ATOP draws it only over pixels the
		// drawable already paints, so transparent areas of the background stay transparent. This
		// one filter object is shared by all the tinted backgrounds below.
		PorterDuffColorFilter deepgray = (PorterDuffColorFilter) new PorterDuffColorFilter(
				Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);

		back_Btn = (Button) findViewById(R.id.BTN_Back_Choice);
		// The layout params object is edited in place and requestLayout is not called, so the new
		// size takes effect at the next layout pass. Only the height is set for this button; its
		// width stays as the layout declares it.
		back_Btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
		// The cast assumes the button's background is a state-list drawable. Any other background
		// type throws ClassCastException here. A filter set on the state list tints every state,
		// pressed or not.
		StateListDrawable drwBackground_back_Btn = (StateListDrawable) back_Btn.getBackground();
		drwBackground_back_Btn.setColorFilter(deepgray);

		back_mainBar_Btn = (Button) findViewById(R.id.Back_mainBar);
		back_mainBar_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar_Btn = (StateListDrawable) back_mainBar_Btn.getBackground();
		drwBackground_back_mainBar_Btn.setColorFilter(deepgray);

		ptz_Goto_Ok_Btn = (Button) findViewById(R.id.PTZ_Goto_Ok_Btn);
		ptz_Goto_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_Goto_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_Goto_Ok_Btn = (StateListDrawable) ptz_Goto_Ok_Btn.getBackground();
		drwBackground_Goto_Ok_Btn.setColorFilter(deepgray);

		back_mainBar2_Btn = (Button) findViewById(R.id.Back_mainBar2);
		back_mainBar2_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar2_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar2_Btn = (StateListDrawable) back_mainBar2_Btn.getBackground();
		drwBackground_back_mainBar2_Btn.setColorFilter(deepgray);

		ptz_SetPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_SetPreset_Ok_Btn);
		ptz_SetPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_SetPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_SetPreset_Ok_Btn = (StateListDrawable) ptz_SetPreset_Ok_Btn.getBackground();
		drwBackground_SetPreset_Ok_Btn.setColorFilter(deepgray);


		back_mainBar3_Btn = (Button) findViewById(R.id.Back_mainBar3);
		back_mainBar3_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar3_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar3_Btn = (StateListDrawable) back_mainBar3_Btn.getBackground();
		drwBackground_back_mainBar3_Btn.setColorFilter(deepgray);

		ptz_ClearPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_ClearPreset_Ok_Btn);
		ptz_ClearPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width; 					
		ptz_ClearPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_ClearPreset_Ok_Btn = (StateListDrawable) ptz_ClearPreset_Ok_Btn.getBackground();
		drwBackground_ClearPreset_Ok_Btn.setColorFilter(deepgray);

		devicePicker = (Spinner) findViewById(R.id.DEVICES_spinner);
		// The device spinner gets the same gray tint. Its background must also be a state-list
		// drawable for the cast to succeed.
		StateListDrawable drwBackground_mySpinner = (StateListDrawable) devicePicker.getBackground();
		drwBackground_mySpinner.setColorFilter(deepgray);


		chView_Btn = (ImageButton) findViewById(R.id.BTN_choice_CH);
		
		// icon_size is used for both width and height, so this and every other toolbar icon sized
		// below is square.
		chView_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		chView_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 

		chView = (LinearLayout)findViewById(R.id.chView);
		// The channel panels start hidden in both orientations and on both pages. Being INVISIBLE,
		// they still take part in layout.
		chView.setVisibility(View.INVISIBLE);

		chViewLand = (LinearLayout)findViewById(R.id.chViewLand);
		chViewLand.setVisibility(View.INVISIBLE);

		chViewP2  = (LinearLayout)findViewById(R.id.chViewP2);
		chViewP2.setVisibility(View.INVISIBLE);

		chViewLandP2 = (LinearLayout)findViewById(R.id.chViewLandP2);
		chViewLandP2.setVisibility(View.INVISIBLE);

		// The bound 64 matches the chButton and chButtonLand arrays. ch_Id and ch_Id_Land must
		// each hold at least 64 view ids, or the loop throws ArrayIndexOutOfBoundsException. The
		// width value is used for both sides, so every channel button comes out square.
		for(int i=0;i<64;i++){
			chButton[i] = (ImageButton) findViewById(ch_Id[i]);
			chButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 

			chButtonLand[i] = (ImageButton) findViewById(ch_Id_Land[i]);
			chButtonLand[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chButtonLand[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		// The bound 2 must match ch_switch_Id, ch_switch_Id_Land and both two-slot switch button
		// arrays.
		for(int i=0;i<2;i++){
			chswitchButton[i] = (ImageButton) findViewById(ch_switch_Id[i]);
			chswitchButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chswitchButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 

			chswitchLandButton[i] = (ImageButton) findViewById(ch_switch_Id_Land[i]);
			chswitchLandButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			chswitchLandButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		split_Btn = (ImageButton)findViewById(R.id.split_Btn);
		split_Btn.getLayoutParams().width = 	ActivityCommonAction.icon_size;
		split_Btn.getLayoutParams().height = 	ActivityCommonAction.icon_size;

		splitView = (LinearLayout)findViewById(R.id.splitView);
		// The split panels and all four division layouts start hidden. The split buttons inside
		// them are still looked up and sized below.
		splitView.setVisibility(View.INVISIBLE);

		splitViewP2 = (LinearLayout)findViewById(R.id.splitViewP2);
		splitViewP2.setVisibility(View.INVISIBLE);

		splitView_division25_1 = (LinearLayout)findViewById(R.id.division_25_1);
		splitView_division25_1.setVisibility(View.INVISIBLE);

		splitView_division25_2 = (LinearLayout)findViewById(R.id.division_25_2);
		splitView_division25_2.setVisibility(View.INVISIBLE);

		splitView_division36_1 = (LinearLayout)findViewById(R.id.division_36_1);
		splitView_division36_1.setVisibility(View.INVISIBLE);

		splitView_division36_2 = (LinearLayout)findViewById(R.id.division_36_2);
		splitView_division36_2.setVisibility(View.INVISIBLE);


		for(int i=0;i<split_Id.length;i++){
			splitButton[i] = (ImageButton) findViewById(split_Id[i]);
			splitButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size; 
			splitButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		for(int i=0;i<split_IdP2.length;i++){
			splitButtonP2[i] = (ImageButton) findViewById(split_IdP2[i]);
			splitButtonP2[i].getLayoutParams().width =ActivityCommonAction.back_Btn_width_size; 
			splitButtonP2[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size; 
		}

		desLabel = (TextView) findViewById(R.id.desLabel);
		labelTimer = (TextView) findViewById(R.id.labelTimer);
		
		//gps
		m_gpsTextView = (TextView) findViewById(R.id.GPSTextView);  
		Channel_View = (LinearLayout) findViewById(R.id.LinearLayoutChannelView);

		main_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutMenubar);
		main_ToolBar = (LinearLayout) findViewById(R.id.LinearLayoutToolbar);
		ptz_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar);
		// Only the three PTZ menu bars are hidden here. main_MenuBar, main_ToolBar and the three
		// PTZ control bars keep whatever visibility the layout declares.
		ptz_MenuBar.setVisibility(View.INVISIBLE);

		ptz_MenuBar2 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar2);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);

		ptz_MenuBar3 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar3);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);

		ptzCtrlBar_0 = (LinearLayout) findViewById(R.id.ptzCtrlBar_0);
		ptzCtrlBar_1 = (LinearLayout) findViewById(R.id.ptzCtrlBar_1);
		ptzCtrlBar_2 = (LinearLayout) findViewById(R.id.ptzCtrlBar_2);

		ptz_GotoView = (LinearLayout) findViewById(R.id.LinearLayoutPTZGotoView);
		ptz_SetPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZSetPresetView);
		ptz_ClearPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZClearPresetView);

		playbackToolBar =(LinearLayout) findViewById(R.id.playbackToolBar);
		bar = (LinearLayout) findViewById(R.id.bar);
		FrameLayout01 = (FrameLayout) findViewById(R.id.FrameLayout01);//GPS
		FrameLayout02 = (FrameLayout) findViewById(R.id.FrameLayout02);//GPS
		
		frameLayout_t = (FrameLayout) findViewById(R.id.FrameLayout);
		ptz_Goto_Text = (EditText) findViewById(R.id.PTZ_Goto_Text);
		ptz_SetPreset_Text = (EditText) findViewById(R.id.PTZ_SetPreset_Text);
		ptz_ClearPreset_Text = (EditText) findViewById(R.id.PTZ_ClearPreset_Text);

		audioSend_Btn = (ImageButton) findViewById(R.id.audioSend_Btn);//AUDIO
		audioSend_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		audioSend_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		audioRecv_Btn = (ImageButton) findViewById(R.id.audioRecv_Btn);
		audioRecv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		audioRecv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 

		screenPrint_Btn = (ImageButton) findViewById(R.id.screenPrint_Btn);
		screenPrint_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		screenPrint_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		SearchByTime_Btn = (ImageButton) findViewById(R.id.SearchByTime_Btn);
		SearchByTime_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		SearchByTime_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		SearchByEvent_Btn = (ImageButton) findViewById(R.id.SearchByEvent_Btn);
		SearchByEvent_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		SearchByEvent_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		alarmIO_Btn = (ImageButton) findViewById(R.id.alarmIO_Btn);
		alarmIO_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		alarmIO_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptz_Btn = (ImageButton) findViewById(R.id.rightarrow_Btn);		
		ptz_Btn.getLayoutParams().width = ActivityCommonAction.icon_size; 
		ptz_Btn.getLayoutParams().height = ActivityCommonAction.icon_size; 
		ptzCtrl_backToBar1_Btn = (ImageButton) findViewById(R.id.leftrow_Btn);
		ptzCtrl_backToBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Zoomin_Btn = (ImageButton) findViewById(R.id.zoomin_Btn);
		Zoomin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Zoomout_Btn = (ImageButton) findViewById(R.id.zoomout_Btn);
		Zoomout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_Goto_Btn = (ImageButton) findViewById(R.id.goto_Btn);
		ptzCtrl_Goto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_Goto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_AutoPan_Btn = (ImageButton) findViewById(R.id.pan_btn);
		ptzCtrl_AutoPan_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_AutoPan_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_SEQ_Btn = (ImageButton) findViewById(R.id.seq_btn);
		ptzCtrl_SEQ_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_SEQ_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_goToptzBar1_Btn = (ImageButton) findViewById(R.id.rightrow_Btn2);
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_backToptzBar0_Btn = (ImageButton) findViewById(R.id.leftrow_Btn2);
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		Focusout_Btn = (ImageButton) findViewById(R.id.focusout_Btn);
		Focusout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Focusin_Btn = (ImageButton) findViewById(R.id.focusin_Btn);
		Focusin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		IrisOut_Btn= (ImageButton) findViewById(R.id.irisout_Btn);
		IrisOut_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		IrisOut_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		Irisin_Btn = (ImageButton) findViewById(R.id.irisin_Btn);
		Irisin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Irisin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_setPreset_Btn = (ImageButton) findViewById(R.id.setpreset_Btn);
		ptzCtrl_setPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_setPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		ptzCtrl_clearPreset_Btn = (ImageButton) findViewById(R.id.clearpreset_Btn);
		ptzCtrl_clearPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_clearPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;


		// ptz holds pairs of (view id, image resource)
		for(int i=0;i<7;i++){
			// Each of the seven buttons reads two consecutive entries. For i = 3, the view id is
			// ptz[6] and its image is ptz[7]. So ptz needs at least 14 entries, and ptz_BtnBtn has
			// exactly 7 slots. The bound, the array and the table must change together.
			ptz_BtnBtn[i] = (ImageButton) findViewById(ptz[i*2]);
			ptz_BtnBtn[i].setImageResource(ptz[i*2 + 1]);
			ptz_BtnBtn[i].getLayoutParams().width = ActivityCommonAction.icon_size;
			ptz_BtnBtn[i].getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		playback_gotoMain_Btn = (ImageButton) findViewById(R.id.playback_gotoMain_Btn);
		playback_gotoMain_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_gotoMain_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Rewind_Btn = (ImageButton) findViewById(R.id.playback_Rewind);
		playback_Rewind_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Rewind_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Forward_Btn = (ImageButton) findViewById(R.id.playback_Forward);
		playback_Forward_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Forward_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_ForwardToEnd_Btn = (ImageButton) findViewById(R.id.playback_ForwardToEnd);
		playback_ForwardToEnd_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_ForwardToEnd_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_PlayAndPause_Btn = (ImageButton) findViewById(R.id.playback_PlayAndPause);
		playback_PlayAndPause_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_PlayAndPause_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_Stop_Btn = (ImageButton) findViewById(R.id.playback_Stop_Btn);
		playback_Stop_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Stop_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		playback_GoBack_Btn = (ImageButton) findViewById(R.id.playback_GoBack_Btn);
		playback_GoBack_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_GoBack_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		// Each dialog is built only while its field is still null. Running init_Controls again
		// therefore keeps the dialogs already created, along with any state they hold.
		if(m_selectDeviceAlertDlg == null)
		{
			m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(true);
		}
		if(m_disconnectAlertDlg == null)
		{
			// Created empty; no title, message or buttons are set on it here.
			m_disconnectAlertDlg = new AlertDialog.Builder(this).create();
		}	
		if(m_audioBroadcastAlertDlg == null)
		{
			m_audioBroadcastAlertDlg = new AlertDialog.Builder(this).create();
		}
		if(m_serverDevChangeAlertDlg == null)
		{
			m_serverDevChangeAlertDlg = new AlertDialog.Builder(this).create();
		}
		m_webView = (WebView)findViewById(R.id.webview);		
		// The activity itself is the listener, so touches on the web view are handed to this
		// class's onTouch.
		m_webView.setOnTouchListener(this);
		// The view with this id must be declared as a CustomedSpinner in the layout, or the cast
		// throws ClassCastException.
		m_gps_name_spinner = (CustomedSpinner) findViewById(R.id.GPSName_spinner);
		
		leftArrow_To_Adv_Btn = (ImageButton) findViewById(R.id.leftarrow_to_adv_Btn);
		leftArrow_To_Adv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		leftArrow_To_Adv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		rightArrow_to_Adv_Btn = (ImageButton) findViewById(R.id.rightarrow_to_adv_Btn);
		rightArrow_to_Adv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		rightArrow_to_Adv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		// Adv feature area
		adv_ToolBar = (LinearLayout) findViewById(R.id.advBar_0);
		adv_leftArrow_Btn = (ImageButton) findViewById(R.id.adv_leftarrow_Btn);
		adv_leftArrow_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		adv_leftArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		mirror_Btn = (ImageButton) findViewById(R.id.mirror_Btn);
		mirror_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		mirror_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		searchVideo_Btn = (ImageButton) findViewById(R.id.searchVideo_Btn);
		searchVideo_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		searchVideo_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		adv_rightArrow_Btn = (ImageButton)findViewById(R.id.adv_rightarrow_Btn);
		adv_rightArrow_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		adv_rightArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
	}

}
