/*
 * Small dialog where the user types an event log page number. OK returns it under
 * STR_BUNDLE_PAGE_PARAMETER with RESULT_OK, while Cancel, Back or the reflection callback return
 * RESULT_CANCELED. While the dialog is active, a background thread posts a message once a second
 * to a main-thread handler that calls ActivityCommonAction.showAlarmNotifyMsg. The m_checking flag
 * drives that loop: it is set before each thread start and cleared on pause or close, and onResume
 * starts a new thread only when the flag is off.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**<pre>
 * Dialog to enter the event log page number that we want to goto.
 * </pre>*/
/** @hide */
public class EventLogPageGotoAct extends Activity {

	private Button m_ok_Btn;
	private Button m_cancel_Btn;
	private EditText  m_pageGoto_Text;
	public static final String STR_BUNDLE_PAGE_PARAMETER = "PageGoto";
	private static final int UNREGISTER = 3;
	/**
	 * Must match the method name below exactly, since the method is looked up by this string;
	 * rename both together.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	/**
	 * Loop condition of the polling thread; clearing it ends the loop after the current one-second
	 * sleep.
	 */
	private boolean m_checking;
	public EventLogPageGotoAct() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


	    setContentView(R.layout.eventlog_page_goto);
		ActivityCommonAction.AppInit(this);
		UI_Init();
		// Set before the thread starts, or the loop would exit at once.
		m_checking = true;
		checkStatus();
	}

	/** Handler bound weakly to the activity; it handles no messages. */
	static class MyHandler extends Handler {

		private WeakReference<EventLogPageGotoAct> mOuter;

		public MyHandler(EventLogPageGotoAct activity) {
			mOuter = new WeakReference<EventLogPageGotoAct>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			EventLogPageGotoAct outer = mOuter.get();
		}
	}
	
	/** Called by name through reflection (see {@link #REFLECTION_FUNCTION_NAME}). */
	@SuppressWarnings("deprecation")
	public void reflection_back_Btn_Function(){
		cancel_Btn_Function();
	}

	private void checkStatus() {
		Thread intentThread = new Thread() {
			@Override
			public void run() {
				checkAlarmNotify();
			}
		};
		intentThread.start();
	}

	/**
	 * Created during construction on the main thread, so its messages run there, where the alarm
	 * dialog can be shown.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(
					EventLogPageGotoAct.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};
	
	private void checkAlarmNotify() {
		while (m_checking) {
			showAlarmNotifyMsgHandler.sendMessage(
					showAlarmNotifyMsgHandler.obtainMessage());
			try {
				// An interrupt is only printed; the loop keeps going while m_checking is true.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void ok_Btn_Function() {
		int pageGotoParameter = 0;
		// Empty input sends page 0; the text "12" sends 12.
		if(!m_pageGoto_Text.getText().toString().equals("")){
			pageGotoParameter = Integer.parseInt(m_pageGoto_Text.getText().toString());
		}

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putInt(STR_BUNDLE_PAGE_PARAMETER, pageGotoParameter);
		intent.putExtras(bundle);
		// Stop polling first so no more alarm checks are posted for a finishing activity.
		m_checking = false;
		setResult(RESULT_OK, intent);
		finish();
		return;
	}
	private void cancel_Btn_Function() {

		m_checking = false;
		setResult(RESULT_CANCELED);
		finish();
		return;
	}

	private void UI_Init()
	{
		m_ok_Btn = (Button)findViewById(R.id.EventPageGoto_Ok_Btn);
		// Sizes come from shared constants and override the layout's own.
		m_ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
		m_ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;
		m_ok_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ok_Btn_Function();
			}
		});

		m_cancel_Btn = (Button)findViewById(R.id.EventPageGoto_Cancel_Btn);
		m_cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		m_cancel_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		m_cancel_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel_Btn_Function();
			}
		});
		// Both backgrounds must be StateListDrawable, or these casts throw.
		StateListDrawable drwBackground_cancel_Btn = (StateListDrawable)m_cancel_Btn.getBackground();
		StateListDrawable drwBackground_ok_Btn = (StateListDrawable)m_ok_Btn.getBackground();
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73, 107, 154), PorterDuff.Mode.SRC_ATOP);
		drwBackground_cancel_Btn.setColorFilter(deepgray);
		drwBackground_ok_Btn.setColorFilter(deepgray);

		m_pageGoto_Text = (EditText)findViewById(R.id.EventPageGoto_Text);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    Log.i("PageGoto","onKeyDown keyCode=" + keyCode);
	    boolean ret = false;

        switch (keyCode) {
        // Back behaves like Cancel, and the key is consumed.
        case KeyEvent.KEYCODE_BACK:
        	cancel_Btn_Function();
        	ret = true;
        	break;
        default: 
        	ret = super.onKeyDown(keyCode, event);
        	break;
        }
		return ret;

	}

	@Override
	protected void onPause() {
		super.onPause();
		m_checking = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already set the flag, so the first onResume starts no second thread.
		if(!m_checking) {
			m_checking = true;
			checkStatus();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
