/*
 * Closes itself as soon as it is created, so the only effect of starting it is that the app comes
 * to the front.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of an alarm notification while the app runs: it only brings the app to the front, where
 * the screen's alarm polling shows the alarm.
 */
public class EmptyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling finish inside onCreate means the activity never draws, and the task underneath
		// it is shown again.
		finish();
	}
}
