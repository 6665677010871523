/*
 * Shows the app's version name and a privacy-policy link, with a back button that ends the screen
 * with RESULT_CANCELED. While the screen is open, a background thread posts an empty message once
 * a second to showAlarmNotifyMsgHandler. That handler runs on the UI thread and calls
 * ActivityCommonAction.showAlarmNotifyMsg with UNREGISTER and the name of this class's public back
 * method. Both back and onDestroy clear the shared m_checking flag, which stops the loop.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class About extends Activity{
	
    
	private Button 		m_cancel_Btn ;
   
private static final int UNREGISTER = 3;
	
	/**
	 * Equals the name of the public method reflection_about_back_Btn_Function below, so keep the
	 * two in step when renaming either.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_about_back_Btn_Function";
	/**
	 * Written on the UI thread and read by the polling thread, hence volatile.
	 */
	private volatile boolean m_checking;
	  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
     super.onCreate(savedInstanceState);	
	    
     requestWindowFeature(Window.FEATURE_NO_TITLE);		//set title hide    
     Window win = getWindow();							//keep screen on
     win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
        
     setContentView(R.layout.about);
     Log.i("About","onCreate");
     
     ActivityCommonAction.AppInit(this);
     Init_Controls();
     
     // Set before the thread starts, so the loop's first check sees true.
     m_checking = true;
	 checkStatus();
	
	}
	
	
	private void Init_Controls()
	{
    	
    	
    	m_cancel_Btn =(Button) findViewById(R.id.about_back_Btn);
    	m_cancel_Btn.getLayoutParams().width =ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
        m_cancel_Btn.getLayoutParams().height =ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
        
        Button tmp_Btn =(Button) findViewById(R.id.about_right_Btn_tmp);
        tmp_Btn.getLayoutParams().width =ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
        tmp_Btn.getLayoutParams().height =ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
        
        // The cast requires the layout to give this button a StateListDrawable background; any
        // other drawable throws ClassCastException here.
        StateListDrawable drwBackground_m_cancel_Btn =(StateListDrawable)m_cancel_Btn.getBackground();		    		            	
        PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);		            	
        drwBackground_m_cancel_Btn.setColorFilter(deepgray);
        
        m_cancel_Btn.setOnClickListener(cancel_click_listener );
        
        TextView tv = (TextView) findViewById(R.id.Text_SoftwareVersion);
        
        float fsize = 18;

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  fsize); 
        
        String verName = "";
        // The label keeps its layout text and gets a space plus versionName appended; on
        // NameNotFoundException the text stays unchanged.
        String tv_text = tv.getText().toString();
    	
    	PackageManager manager = this.getPackageManager();
        
    	try {
			PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0);
			verName = info.versionName;
			tv.setText(tv_text + " " + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


        
        
        TextView tv_policy=(TextView) findViewById(R.id.Text_PrivacyPolicy);
        
        tv_policy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  fsize); 
        // Without LinkMovementMethod, links in the policy text would show but not respond to taps.
        tv_policy.setMovementMethod(LinkMovementMethod.getInstance());        

   
	}
	
	View.OnClickListener cancel_click_listener = new View.OnClickListener()	{  
		@Override
		public void onClick(View v) {  
			cancel_Btn_Function() ;
			
		}
		
	};
	
	private void cancel_Btn_Function() 
	{
		// Stops the polling loop, which exits within about one second of its sleep.
		m_checking = false;
   		setResult(RESULT_CANCELED);
   		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the flag and dropping queued messages keeps the handler from calling
		// showAlarmNotifyMsg after the activity is gone.
		m_checking = false;
		showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	Handler showAlarmNotifyMsgHandler= new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
				ActivityCommonAction.showAlarmNotifyMsg(About.this, UNREGISTER,REFLECTION_FUNCTION_NAME);
			
		}
	};
	
	/**
	 * Kept public so it matches the name passed in REFLECTION_FUNCTION_NAME; it does the same as
	 * the back button.
	 */
	public void reflection_about_back_Btn_Function() 
	{
		cancel_Btn_Function() ;
	}
	
	private void checkStatus() 
	{
		new Thread(){
			public void run()
			{
				checkAlarmNotify();
			}
		}.start();
	}
	private void checkAlarmNotify(){

		while (m_checking == true)
		{
			// Sends one empty message per pass; if the handler is slow, messages queue up.
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only prints a trace; the loop continues while m_checking is true.
				e.printStackTrace();
			}
		}
		
	
	}

}
