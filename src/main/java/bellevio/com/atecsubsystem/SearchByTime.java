/*
 * Lets the user pick a playback start date and time, beginning from the device's current time in
 * its own zone when MapCtrl knows that zone. The pick is returned together with the channel masks
 * the screen received. The masks are only carried through, so the caller gets back exactly what it
 * sent. A once-a-second poller runs between onResume and onPause and asks showAlarmNotifyMsg
 * whether a push alarm should interrupt. Every exit path clears m_checking before finishing.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks the date and time to play back from (started by DeviceView with request code 1).
 * In: "dev_name", "ch_bits", "ch_bits32". Out with RESULT_OK: the channel bits as received and
 * "year" (full), "month" (1-12), "day", "hour", "minute". Back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class SearchByTime extends Activity {
	/**
	 * Passed to showAlarmNotifyMsg together with the name of the method it calls back.
	 */
	private static final int UNREGISTER = 3;
	private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";

	private DatePicker m_datePicker;
	private TimePicker m_timePicker;
	/**
	 * Kept only so it can be returned unchanged in the result.
	 */
	private int[] m_ch_bits;
	private int[] m_ch_bits32;
	private boolean m_checking;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.searchbytime);
		ActivityCommonAction.AppInit(this);

		Bundle bundle = getIntent().getExtras();
		String dev_name = bundle.getString("dev_name");
		m_ch_bits = bundle.getIntArray("ch_bits");
		m_ch_bits32 = bundle.getIntArray("ch_bits32");

		((TextView) findViewById(R.id.SearchByTime_Title)).setText(dev_name);
		m_datePicker = (DatePicker) findViewById(R.id.SearchByTime_Date);
		m_timePicker = (TimePicker) findViewById(R.id.SearchByTime_Time);
		// 24-hour mode keeps getCurrentHour in the range 0-23, which is the range returned as
		// "hour".
		m_timePicker.setIs24HourView(true);

		// Start from the device's present time (its own time zone once connected).
		TimeZone tz = MapCtrl.getDVRTimeZone(dev_name);
		// When MapCtrl returns no zone, the phone's default zone is used.
		Calendar now = Calendar.getInstance(tz != null ? tz : TimeZone.getDefault());
		// Calendar.MONTH is 0-based like DatePicker's month, so it is passed without adjustment.
		m_datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		m_timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		m_timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

		Button back_Btn = (Button) findViewById(R.id.SearchByTime_Back_Btn);
		back_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		back_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back_Btn_Function();
			}
		});
		Button ok_Btn = (Button) findViewById(R.id.SearchByTime_Ok_Btn);
		ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		ok_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ok_Btn_Function();
			}
		});
	}

	private void ok_Btn_Function() {
		Bundle bundle = new Bundle();
		bundle.putIntArray("ch_bits", m_ch_bits);
		bundle.putIntArray("ch_bits32", m_ch_bits32);
		bundle.putInt("year", m_datePicker.getYear());
		// DatePicker months run 0-11, hence the +1; for example, March comes back as 3.
		bundle.putInt("month", m_datePicker.getMonth() + 1);
		bundle.putInt("day", m_datePicker.getDayOfMonth());
		// getCurrentHour and getCurrentMinute return Integer objects, which are unboxed here.
		bundle.putInt("hour", m_timePicker.getCurrentHour());
		bundle.putInt("minute", m_timePicker.getCurrentMinute());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Stops the alarm poller before the result is set and the activity finishes.
		m_checking = false;
		setResult(RESULT_OK, intent);
		finish();
	}

	private void back_Btn_Function() {
		m_checking = false;
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Called by name from the push-alarm dialog: leaves so DeviceView can play the alarm. */
	public void reflection_back_Btn_Function() {
		back_Btn_Function();
	}

	/**
	 * Created with the activity on the UI thread, so the alarm dialog is shown there.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(SearchByTime.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};

	/** Polls for push alarms once a second while in front. */
	private void checkStatus() {
		new Thread() {
			public void run() {
				// The flag is checked between one-second sleeps, so the thread stops within about
				// a second of m_checking being cleared.
				while (m_checking) {
					showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_Btn_Function();
			// Returning true consumes Back, so only back_Btn_Function handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guard stops a second poller from starting if onResume runs while the flag is still
		// set.
		if (!m_checking) {
			m_checking = true;
			checkStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag lets the running poller exit after its current sleep.
		m_checking = false;
	}
}
