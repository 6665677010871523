/*
 * Shows and drives the alarm inputs, alarm outputs, the Set and Panic extended channels and the
 * push-notification switch of one device, all read and written through MapCtrl. onCreate reads the
 * device name, URL and port from the intent extras and loads a first snapshot through sendInfo.
 * checkStatus then starts four background loops that poll once a second while checkAlarm is true
 * and post to Handlers, which repaint the views on the main thread. The shared state is
 * alarm_State, alarm_switch_state and the two page indexes; alarmOutLock keeps the output poll
 * from running while a user edit writes the outputs. onPause stops the loops and onResume starts
 * them again.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Each alarm view takes one of three colours from two bit masks: gray when its switch bit is 0,
 * red when its state bit is 1, and green otherwise.
 */
public class AlarmIO extends Activity{
	
	//AI AO Stepper
    private static final int MAX_CH = 16;
    /**
     * Positions of the Set and Panic views in alarmInView, just after the 16 input views; minus
     * MAX_CH they give Ex bits 0 and 1.
     */
    private static final int ALARM_SET_INDEX = 16;
    private static final int ALARM_PANIC_INDEX = 17;
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
    private static final int UNREGISTER = 3;
    
    /**
     * Page counts for the steppers: 4 input pages of 16 cover input bits 0 to 63, and 2 output
     * pages of 8 cover output bits 0 to 15.
     */
    private static int AI_STEPPER_TOTAL_PAGE = 4;
    private static int AO_STEPPER_TOTAL_PAGE = 2;
    
    private LinearLayout alarmExLayout;
    private LinearLayout alarmNotifyLayout;
    
    /**
     * Order matters: entries 0 to 15 are the input views of the current page, and entries 16 and
     * 17 are Set and Panic, matching ALARM_SET_INDEX and ALARM_PANIC_INDEX.
     */
    private int[] ImageView_Id = {
    		R.id.ImageView01, R.id.ImageView02, R.id.ImageView03,
    		R.id.ImageView04, R.id.ImageView05, R.id.ImageView06,
    		R.id.ImageView07, R.id.ImageView08, R.id.ImageView09, 
    		R.id.ImageView10, R.id.ImageView11, R.id.ImageView12, 
    		R.id.ImageView13, R.id.ImageView14, R.id.ImageView15, 
    		R.id.ImageView16,
    		R.id.ImageViewSet, R.id.ImageViewPanic
    	};
    	
	/**
	 * Ids for the eight output switches of the current output page, in bit order 0x01 to 0x80.
	 */
	private int[] ToggleButton_Id = {
			R.id.ToggleButton01, R.id.ToggleButton02, R.id.ToggleButton03,
			R.id.ToggleButton04, R.id.ToggleButton05, R.id.ToggleButton06,
			R.id.ToggleButton07, R.id.ToggleButton08
		};
	
	private int[] TextView_Id = {
			R.id.AO_TV1, R.id.AO_TV2, R.id.AO_TV3,
			R.id.AO_TV4, R.id.AO_TV5, R.id.AO_TV6,
			R.id.AO_TV7, R.id.AO_TV8
		};

	private TextView ai_index_tv;
	private TextView[] ao_tv = new TextView[TextView_Id.length];
	private Button ai_plus_Btn;
	private Button ai_minus_Btn;
	private Button ao_plus_Btn;
	private Button ao_minus_Btn;
	
    /**
     * Current page of each stepper. It selects which bit slice the handlers read and which bits
     * switch_Btn_Function writes; the stepper methods clamp it to 0..TOTAL_PAGE-1.
     */
    private int ai_stepper_index = 0;
    private int ao_stepper_index = 0;
    
    private ToggleButton switch_01;
    private ToggleButton switch_02;
    private ToggleButton switch_03;
    private ToggleButton switch_04;
    private ToggleButton switch_05;
    private ToggleButton switch_06;
    private ToggleButton switch_07;
    private ToggleButton switch_08;
    
    private Button back_Btn;
 
    private static final int ALARM_EX_COUNT = 2;
     
    /**
     * Per-channel availability bits; a 0 bit shows the channel as gray (not available).
     */
    private Alarm_switch_state alarm_switch_state = new Alarm_switch_state();
    private ImageView[] alarmInView = new ImageView[ImageView_Id.length];
    private Alarm_state alarm_State = new Alarm_state();
    
    /**
     * Run flag for all four polling loops; clearing it ends each loop at its next check, within
     * about one second.
     */
    private boolean checkAlarm;
	
	/**
	 * Busy flag shared by getAlarmOut and switch_Btn_Function so a poll result does not overwrite
	 * outputs that are being changed. It is a plain boolean, with no synchronisation.
	 */
	private boolean alarmOutLock;
	
	private String dev_name;
	private AlertDialog m_alertDlg = null;
	/**
	 * Notification status from MapCtrl, or -1 when the device view was disconnecting. In sendInfo,
	 * -1 hides the notification row.
	 */
	private byte m_alarm_notify_status = -1;
	private String m_dev_url = null;
	/**
	 * The default 67 is replaced in onCreate by the ctrl_port extra.
	 */
	private short m_ctrl_port = 67;
	private Reg_AlarmNotify_Param reg_AlarmNotify_Param = null;
	private ToggleButton m_notification_toggle;
	
	
	
	/**
	 * Extras must contain dev_name, dev_url, ctrl_port and the disconnect flag; getExtras()
	 * returning null would throw here. Views are bound before the first snapshot so that sendInfo
	 * can set them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.alarmio);
	    
	    ActivityCommonAction.AppInit(this);
	    
	    init_Controls();
	    
	    Bundle bundle = getIntent().getExtras();
	    String theDev_name = bundle.getString("dev_name");
	    m_dev_url = bundle.getString("dev_url");
	    m_ctrl_port = bundle.getShort("ctrl_port");
	    
	    // While the device view is disconnecting, the notify status is not queried, and the -1
	    // hides the notification controls.
	    boolean is_disconnecting = bundle.getBoolean("DEVICE VIEW DISCONNECT STATE");
	    
	    if (is_disconnecting)
	    {
	    	m_alarm_notify_status = -1;	    	
	    }
	    else
	    {
	    	m_alarm_notify_status = MapCtrl.GetAlarmNotifyStatus(theDev_name);
	    }
	    
	    // Loads the device's alarm data first, so that the MapCtrl state getters in sendInfo and
	    // the pollers have it to read.
	    MapCtrl.GetAlarmData(theDev_name);
	    
	    // Reads a first snapshot into the views before the polling threads start.
	    sendInfo(theDev_name);
	    
	    checkStatus();
	    
	    // Paints all 18 alarm views green and clears alarmOutLock; the handlers repaint them as
	    // soon as poll results arrive.
	    initWithNibName();
	}
	
	/**
	 * Sets the starting colour of every input, Set and Panic view, and releases any output lock.
	 */
	private void initWithNibName() {
		for (int i = 0; i < alarmInView.length; i++) {
			alarmInView[i].setBackgroundColor(Color.GREEN);
		}
		alarmOutLock =false;
	}
	
    /**
     * Stores the device name used by every later MapCtrl call, refills alarm_State from zero, and
     * then sets the Ex row, the output switches and the notification row from the results.
     */
    public void sendInfo(String theDev_name) {
    	dev_name = theDev_name;
        // Zeroing first means any state a getter does not fill reads as all off, not as a stale
        // value.
        alarm_State.alarmOut_State = 0;
        alarm_State.alarmIn_State = 0;
        alarm_State.alarmEx_State = 0;
      
    	MapCtrl.GetAlarmInState(dev_name, alarm_State);
    	MapCtrl.GetAlarmOutState(dev_name, alarm_State);
    	MapCtrl.GetAlarmExState(dev_name, alarm_State);

        // Bit 0 of the enables is Set/Unset and bit 1 is Panic; the Ex row is hidden when the
        // device lacks Ex support or neither bit is on.
        long alarmExEnables = MapCtrl.GetAlarmExEnables(dev_name);
        
        boolean isSetUnset = false;
        if ((alarmExEnables & 0x01) > 0) isSetUnset = true;
        
        boolean isPanic = false;
        // ALARM_PANIC_INDEX - MAX_CH is 17 - 16 = 1, so this tests bit 1; for enables 0x02,
        // isPanic is true and isSetUnset is false.
        if (((alarmExEnables >> (ALARM_PANIC_INDEX - MAX_CH)) & 0x01) > 0) isPanic = true;
        
        if (!(MapCtrl.GetAlarmExIsSupport(dev_name)) || !(isSetUnset || isPanic)) {
        	alarmExLayout.setVisibility(View.INVISIBLE);
        }
  
        // Each switch reads one bit of the current 8-bit output page. For ao_stepper_index 1 the
        // shift is 8, so switch_03 tests mask 0x04 << 8 = 0x400, which is output 11.
        switch_01.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x01) > 0);
        switch_02.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x02) > 0);
        switch_03.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x04) > 0);
        switch_04.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x08) > 0);
        switch_05.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x10) > 0);
        switch_06.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x20) > 0);
        switch_07.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x40) > 0);
        switch_08.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x80) > 0);
        checkAlarm = true;
        
        // The row stays visible only with a real status and device push support. Bit 0 enables the
        // toggle, and bit 1 then gives its checked state; status 0x01 shows it enabled but
        // unchecked.
        if (m_alarm_notify_status != -1 && ActivityCommonAction.getDeviceSupportGCM()) {
        	if ((m_alarm_notify_status & 0x01) > 0) {
                if (((m_alarm_notify_status & 0x02) > 0)) 
                	m_notification_toggle.setChecked(true);
                else
                	m_notification_toggle.setChecked(false);
        	}
        	else
        	{
        		m_notification_toggle.setEnabled(false);
        	}
        } else {
        	alarmNotifyLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Starts one thread per loop. Each loop ends when checkAlarm turns false, so calling this
     * again while the loops still run would create duplicate pollers; onResume guards against
     * that.
     */
    private void checkStatus() {
    	
    	new Thread() {
    		@Override
	        public void run() {
    			getAlarmIn();
	        }
    	}.start();
    	
    	new Thread() {
    		@Override
	        public void run() {
	        	getAlarmOut();
	        }
    	}.start();
    	
    	new Thread() {
    		@Override
	        public void run() {
    			getAlarmEx();
	        }
    	}.start();
    	
    	new Thread() {
    		@Override
	        public void run() {
    			checkAlarmNotify();
	        }
    	}.start();
    	
    	
    }
    
    /**
     * Public wrapper whose name equals REFLECTION_FUNCTION_NAME, so it can be looked up by that
     * string; it closes this screen the same way the back button does.
     */
    public void reflection_back_Btn_Function() {
    	back_Btn_Function();
    }
    
    /**
     * Once per second while running, posts to the handler that shows pending alarm notifications
     * on the main thread.
     */
    private void checkAlarmNotify() {
    	while (checkAlarm) {
    		showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
            
    /**
     * Runs on the main thread. It passes this activity, 3 and the name of the public back method
     * to the shared alarm-notify display routine.
     */
    Handler showAlarmNotifyMsgHandler = new Handler() {
    	

    	@Override
    	public void handleMessage(Message msg) {
    		ActivityCommonAction.showAlarmNotifyMsg(AlarmIO.this, 3, REFLECTION_FUNCTION_NAME);
        }
	};
    
	//update alarm Ex label UI
	Handler showAlarmEx = new Handler() {

        // Colours the Set view from Ex bit 0 and the Panic view from Ex bit 1. With switch bits
        // 0b11 and state 0b10, Set is green and Panic is red.
        @Override
        public void handleMessage(Message msg) { 
        	boolean isNA, enable;
        	// i + MAX_CH maps Ex bit i to view 16 or 17; the two branches apply the same rule to
        	// different views.
        	for (int i = 0; i < ALARM_EX_COUNT; i++) {
        		isNA = ((alarm_switch_state.alarmEx_switch_State >> i) & 0x01) == 0;
        		enable = ((alarm_State.alarmEx_State >> i) & 0x01) > 0; 
        		
        		if ((i + MAX_CH) == ALARM_SET_INDEX) {
        			alarmInView[i + MAX_CH].setBackgroundColor(
            			isNA ? Color.GRAY : ((enable) ? Color.RED : Color.GREEN));
        		} else if ((i + MAX_CH) == ALARM_PANIC_INDEX) {
        			alarmInView[i + MAX_CH].setBackgroundColor(
    	        			isNA ? Color.GRAY : ((enable) ? Color.RED : Color.GREEN));
        		}
        	}
        }
	};
	
    //update alarm In label UI
	Handler showAlarmIn = new Handler() {

        // Repaints the 16 input views of the current page from the state read last by getAlarmIn
        // or the stepper.
        @Override
        public void handleMessage(Message msg) {
        	// Page 2 gives the label "33 - 48", the 1-based range of the inputs shown.
        	ai_index_tv.setText(String.format("%02d - %02d", ai_stepper_index * MAX_CH + 1, (ai_stepper_index + 1) * (MAX_CH)));  
        	
        	boolean isNA, enable;
            for (int i = 0; i < MAX_CH; i++) {
            	// The shift is ai_stepper_index * MAX_CH + i (addition binds tighter than >>), so
            	// page 2, view 0 reads bit 32.
            	isNA = ((alarm_switch_state.alarmIn_switch_State >> (ai_stepper_index * MAX_CH) + i) & 0x01) == 0;
            	enable = ((alarm_State.alarmIn_State >> (ai_stepper_index * MAX_CH) + i) & 0x01) != 0;
            	alarmInView[i].setBackgroundColor((isNA) ? Color.GRAY : ((enable) ? Color.RED : Color.GREEN));
            }
        }
    };
    
    //update alarm Out UI
    Handler showAlarmOut = new Handler() {

        // Relabels the eight output columns and sets the switches from the current output page of
        // alarm_State.
        @Override
        public void handleMessage(Message msg) {
        	System.out.println("alarm alarmOut_State = " + alarm_State.alarmOut_State);
        	int index;
        	for (int i = 0; i < 8; i++) {
        		// Labels are 1-based: page 1 shows 9 to 16.
        		index = (ao_stepper_index * 8) + i + 1;
        		ao_tv[i].setText("" + index);
        	}
        	
        	// Same bit rule as in sendInfo; for state 0x0100 on page 1 only switch_01 is checked.
        	switch_01.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x01) != 0);
        	switch_02.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x02) != 0);
        	switch_03.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x04) != 0);
        	switch_04.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x08) != 0);
        	switch_05.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x10) != 0);
        	switch_06.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x20) != 0);
        	switch_07.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x40) != 0);
        	switch_08.setChecked(((alarm_State.alarmOut_State >> (ao_stepper_index * 8)) & 0x80) != 0);
        }
    };
    
    /**
     * Toggles the availability switch of a clicked input and repaints only that view, without
     * waiting for the next poll.
     */
    private View.OnClickListener alarmInViewOnClickListener = new View.OnClickListener() {
  	  public void onClick(View v) {
  		int	shift = 0;
  		  // Finds the clicked view's position in ImageView_Id; an unmatched id leaves shift at 0.
  		  for (int i=0;i<ImageView_Id.length;i++)
  	  		{
  	  			if(v.getId()== ImageView_Id[i])	{
  	  				shift = i;
  	  				break;
  	  			}
  	  		}
  		  	// The Set and Panic views are Ex channels, not input bits of this page.
  		  	if (shift >= MAX_CH) return;
  		  	// Converts the on-page position to a global input number: page 1, view 3 gives 19.
  		  	int index = (ai_stepper_index * MAX_CH) + shift;
  	  		
  	  		// Writes the inverse of the current switch bit, so each click flips the channel
  	  		// between available and not available.
  	  		boolean ret = ((alarm_switch_state.alarmIn_switch_State >> index) & 0x01) != 0;
  	  		MapCtrl.SetAlarmInSwitch(dev_name, index, !ret);
    		
	  		// Reloads the data and re-reads the switch mask so the colour below reflects what
	  		// MapCtrl now reports, not just the requested value.
	  		MapCtrl.GetAlarmData(dev_name);
	  		
	  		MapCtrl.GetAlarmInSwitchState(dev_name, alarm_switch_state);
	  		boolean isNA, enable;
        	isNA = ((alarm_switch_state.alarmIn_switch_State >> (ai_stepper_index * MAX_CH) + shift) & 0x01) == 0;
        	enable = ((alarm_State.alarmIn_State >> (ai_stepper_index * MAX_CH) + shift) & 0x01) != 0;
        	alarmInView[shift].setBackgroundColor((isNA) ? Color.GRAY : ((enable) ? Color.RED : Color.GREEN));
  	  }	  
    };
    
    /**
     * Registers or unregisters this device for push alarms, according to the toggle's new checked
     * state, and reverts the toggle when MapCtrl reports failure.
     */
    private void notification_chb_Function()
    {
    	
    	// The parameter object is filled with the port, name and URL received in onCreate, then
    	// dropped after use, so each click builds a new one.
    	reg_AlarmNotify_Param = ActivityCommonAction.createReg_AlarmNotify_Param(this, reg_AlarmNotify_Param);
    	reg_AlarmNotify_Param.control_port = m_ctrl_port;
    	reg_AlarmNotify_Param.dvr_name = dev_name;
    	reg_AlarmNotify_Param.dvr_url = m_dev_url;
    	
    	boolean is_succeed = MapCtrl.RegisterAlarmNotify(m_notification_toggle.isChecked(), dev_name, reg_AlarmNotify_Param);
    	reg_AlarmNotify_Param = null;
    	
    	if (!is_succeed) {
    		
    		m_alertDlg = new AlertDialog.Builder(this).create();
	        m_alertDlg.setTitle(R.string.ALERT);
	        if (m_notification_toggle.isChecked()) {
        	
	        	// When registering fails and bit 0 of the status is set, the clients-exceeded
	        	// message is shown; otherwise the generic registration failure message is shown.
	        	if ( (m_alarm_notify_status & 0x01) > 0 )
	        	{
	        		m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_REGISTRATION_CLIENTS_EXCEEDED_MSG));
	        	}
	        	else
	        	{
	        		m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_REGISTRATION_FAIL_MSG));
	        	}	        		
	        }
	        else
	        {
	        	m_alertDlg.setMessage(ActivityCommonAction.getResString(R.string.STR_UNREGISTRATION_FAIL_MSG));
	        }
	    	
	    	
	    	final DialogInterface.OnClickListener d = new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface mydialog, final int which) {
	
	            }
	    	};
	    	m_alertDlg.setButton(getResources().getText(R.string.OK), d);
	    	m_alertDlg.show();
    		
    		// Puts the toggle back so that it shows the registration state from before the click.
    		m_notification_toggle.setChecked(!m_notification_toggle.isChecked());
    	}
    }
    
    /**
     * Output poller. Each second, unless a user edit holds alarmOutLock, it copies the device's
     * output bits into alarm_State and asks showAlarmOut to repaint.
     */
    private void getAlarmOut() {
        
    	while(checkAlarm) {
    		if (!alarmOutLock) {
    			alarmOutLock = true;
        		// Reads into a new object and copies back only alarmOut_State, leaving the input
        		// and Ex fields of the shared alarm_State untouched.
        		Alarm_state alarmOut_tmp = new Alarm_state();
    			MapCtrl.GetAlarmOutState(dev_name, alarmOut_tmp);
    			alarm_State.alarmOut_State = alarmOut_tmp.alarmOut_State;
    			showAlarmOut.sendMessage(showAlarmOut.obtainMessage());
    			alarmOutLock = false;
    		}
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Input poller: refreshes the input state and the availability masks, then repaints the
     * current input page once a second.
     */
    private void getAlarmIn() {
        while(checkAlarm) {
        	MapCtrl.GetAlarmInState(dev_name, alarm_State);
        	MapCtrl.GetAlarmInSwitchState(dev_name, alarm_switch_state);
	        showAlarmIn.sendMessage(showAlarmIn.obtainMessage());
	        
	        try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Ex poller: refreshes the Set and Panic state and switch bits, then repaints views 16 and 17
     * once a second.
     */
    private void getAlarmEx() {
        while(checkAlarm) {
        	MapCtrl.GetAlarmExState(dev_name, alarm_State);
        	MapCtrl.GetAlarmExSwitchState(dev_name, alarm_switch_state);
	        showAlarmEx.sendMessage(showAlarmEx.obtainMessage());
	        
	        try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Handles a click on any of the eight output switches. After logging, it rebuilds all eight
     * bits of the current page from the switches and sends the whole output word to the device.
     */
    public void switch_Btn_Function (View v) { 
    	switch (v.getId()) {
    		case R.id.ToggleButton01:
                System.out.printf("UISwitch tag = %d %s\n",1, (switch_01.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton02:
                System.out.printf("UISwitch tag = %d %s\n",2, (switch_02.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton03:
                System.out.printf("UISwitch tag = %d %s\n",3, (switch_03.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton04:
                System.out.printf("UISwitch tag = %d %s\n",4, (switch_04.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton05:
                System.out.printf("UISwitch tag = %d %s\n",1, (switch_05.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton06:
                System.out.printf("UISwitch tag = %d %s\n",2, (switch_06.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton07:
                System.out.printf("UISwitch tag = %d %s\n",3, (switch_07.isChecked()) ? "TRUE" : "FALSE");
            	break;
    		case R.id.ToggleButton08:
                System.out.printf("UISwitch tag = %d %s\n",4, (switch_08.isChecked()) ? "TRUE" : "FALSE");
            	break;
        }
 
    	// Waits in 1 s steps until the output poller has released the flag; this blocks whichever
    	// thread calls the method.
    	while(alarmOutLock) {
   			System.out.println("alarmOutLock");
   			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	
    	// Holding the flag during the rewrite keeps getAlarmOut from replacing alarmOut_State with
    	// older device values.
    	alarmOutLock = true;
        // Each switch sets or clears its own bit on the current page only. With 2 pages the
        // highest bit is 0x80 << 8 = bit 15, so the short cast keeps every bit.
        if (switch_01.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x01 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x01 << (ao_stepper_index * 8)));
        }
        if (switch_02.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x02 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x02 << (ao_stepper_index * 8)));
        }
        if (switch_03.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x04 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x04 << (ao_stepper_index * 8)));
        }
        if (switch_04.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x08 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x08 << (ao_stepper_index * 8)));
        }
        if (switch_05.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x10 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x10 << (ao_stepper_index * 8)));
        }
        if (switch_06.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x20 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x20 << (ao_stepper_index * 8)));
        }
        if (switch_07.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x40 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x40 << (ao_stepper_index * 8)));
        }
        if (switch_08.isChecked())
        {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State | (0x80 << (ao_stepper_index * 8)));
        } else {
            alarm_State.alarmOut_State = (short) (alarm_State.alarmOut_State & ~(0x80 << (ao_stepper_index * 8)));
        }
        // Sends the full 16-bit output word, so outputs on the other page are written back with
        // their last known values.
        MapCtrl.TriggerAlarmOut(dev_name, alarm_State.alarmOut_State);
        alarmOutLock = false;
        System.out.println("uiSwitch OVER");
    }
    
    /**
     * Closes the screen with RESULT_CANCELED after clearing checkAlarm, so the polling threads end
     * on their next loop check.
     */
    private void back_Btn_Function() {
    	checkAlarm = false;
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    /**
     * Clamps the input page after a plus or minus click (pressing plus on page 3 stays on 3) and
     * repaints it at once with fresh input state.
     */
    private void ai_stepper_Btn_Function() {
    	if (ai_stepper_index >= AI_STEPPER_TOTAL_PAGE) {
    		ai_stepper_index = AI_STEPPER_TOTAL_PAGE - 1;    		
    	}
    	
    	if (ai_stepper_index < 0) {
    		ai_stepper_index = 0;
    	}
    	
    	MapCtrl.GetAlarmInState(dev_name, alarm_State);
    	showAlarmIn.sendMessage(showAlarmIn.obtainMessage());
    }
    
    /**
     * Clamps the output page to 0 or 1, reloads the output word and repaints the switches and
     * labels for the new page.
     */
    private void ao_stepper_Btn_Function() {
    	if (ao_stepper_index >= AO_STEPPER_TOTAL_PAGE) {
    		ao_stepper_index = AO_STEPPER_TOTAL_PAGE - 1;    		
    	}
    	
    	if (ao_stepper_index < 0) {
    		ao_stepper_index = 0;
    	}
    	// As in getAlarmOut, a temporary object is used so that only the output field of the
    	// shared state changes.
    	Alarm_state alarmOut_tmp = new Alarm_state();
    	MapCtrl.GetAlarmOutState(dev_name, alarmOut_tmp);
    	alarm_State.alarmOut_State = alarmOut_tmp.alarmOut_State;
    	MapCtrl.GetAlarmOutState(dev_name, alarmOut_tmp);
    	showAlarmOut.sendMessage(showAlarmOut.obtainMessage());
    }
    
    /**
     * Binds every view from the current layout and attaches the listeners; it must run after each
     * setContentView, because old view references point to the replaced layout.
     */
    private void init_Controls() {
    	for (int i = 0; i < alarmInView.length; i++) {
    		alarmInView[i] = (ImageView) findViewById(ImageView_Id[i]);
    		// Alarm views are sized 10 px smaller than the shared icon size, with side padding of
    		// one twentieth of the display width.
    		alarmInView[i].getLayoutParams().width = ActivityCommonAction.icon_size - 10;
    		alarmInView[i].getLayoutParams().height = ActivityCommonAction.icon_size - 10;
    		alarmInView[i].setPadding(ActivityCommonAction.DM_WIDTH / 20, 0 ,ActivityCommonAction.DM_WIDTH / 20, 0);
    		alarmInView[i].setOnClickListener(alarmInViewOnClickListener);
    	} 
		m_notification_toggle = (ToggleButton) findViewById(R.id.notification_toggle);
		m_notification_toggle.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View arg0) {
	        	  notification_chb_Function();
	          }
	      });
		
		alarmExLayout = (LinearLayout) findViewById(R.id.alarmExLayout);
		alarmNotifyLayout = (LinearLayout) findViewById(R.id.alarmNotifyLayout);
    	
    	// switch_01 to switch_08 follow ToggleButton_Id order, which is the bit order used when
    	// reading and writing outputs.
    	switch_01 = (ToggleButton) findViewById(ToggleButton_Id[0]);
    	switch_02 = (ToggleButton) findViewById(ToggleButton_Id[1]);
    	switch_03 = (ToggleButton) findViewById(ToggleButton_Id[2]);
    	switch_04 = (ToggleButton) findViewById(ToggleButton_Id[3]);
    	switch_05 = (ToggleButton) findViewById(ToggleButton_Id[4]);
    	switch_06 = (ToggleButton) findViewById(ToggleButton_Id[5]);
    	switch_07 = (ToggleButton) findViewById(ToggleButton_Id[6]);
    	switch_08 = (ToggleButton) findViewById(ToggleButton_Id[7]);
    	
    	ai_index_tv = (TextView) findViewById(R.id.AI_Index_tv);
    	ai_plus_Btn = (Button) findViewById(R.id.AI_Plus);
        ai_minus_Btn = (Button) findViewById(R.id.AI_Minus);
        ao_plus_Btn = (Button) findViewById(R.id.AO_Plus);
        ao_minus_Btn = (Button) findViewById(R.id.AO_Minus);
        
        ai_plus_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          	   ai_stepper_index += 1;
          	   ai_stepper_Btn_Function();
          }
        });
        
        ai_minus_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          	   ai_stepper_index -= 1;
          	   ai_stepper_Btn_Function();
          }
        });
        
        ao_plus_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          	   ao_stepper_index += 1;
          	   ao_stepper_Btn_Function();
          }
        });
        
        ao_minus_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          	   ao_stepper_index -= 1;
          	   ao_stepper_Btn_Function();
          }
        });
        
        for (int i = 0; i < TextView_Id.length; i++) {
        	ao_tv[i] = (TextView) findViewById(TextView_Id[i]);
        }

        back_Btn = (Button) findViewById(R.id.AlarmIO_back_Btn);
        back_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
        back_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
        StateListDrawable drwBackground_back_Btn = (StateListDrawable) back_Btn.getBackground();
        // Tints the back button's state drawable with a semi-transparent blue using SRC_ATOP.
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154),PorterDuff.Mode.SRC_ATOP);
        drwBackground_back_Btn.setColorFilter(deepgray);
        back_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                  back_Btn_Function();
            }
      });
    }
    
    /**
     * When a device view exists, leaving the foreground returns it to the device list, closes a
     * visible push-alarm dialog, and finishes this screen.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	if (ActivityCommonAction.m_deviceView != null) {
    		ActivityCommonAction.m_deviceView.gotoDeviceList();
    		
    		AlertDialog pushAlarmDlg = ActivityCommonAction.getPushAlarmDialog();
    		if (pushAlarmDlg != null) {
    			if (pushAlarmDlg.isShowing()) {
	    			pushAlarmDlg.cancel();
					// The system notification is removed only while the receive queue is still in
					// the CHECKING state.
					if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING) {
						NotificationService.cancelAlarmNotify((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
					}
    			}
    		}
    		
	    	back_Btn_Function();
    	}
    }
    
    /**
     * The hardware back key takes the same path as the on-screen back button and consumes the
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		back_Btn_Function();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * Stops all polling loops while the screen is not in front.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	checkAlarm = false;
    }
    
    /**
     * Restarts the loops only if they were stopped; on first launch sendInfo has already set
     * checkAlarm, so onCreate's threads are not duplicated.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!checkAlarm) {
    		checkAlarm = true;
    		checkStatus();
    	}
    }
    
    /**
     * Re-inflates the layout for the new configuration, rebinds the views and reloads the snapshot
     * for the stored device name; the polling threads keep running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	setContentView(R.layout.alarmio);
		init_Controls();
		sendInfo(dev_name);
    }
}
