/*
 * Splash screen that shows the enter layout full screen with no title and runs the shared app
 * setup. It notes whether the app was opened from an alarm notification, then after two seconds
 * opens DeviceList with that flag and closes itself.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**<pre>
 * Enter view activity.
 * </pre>*/
/** @hide */
public class EnterView extends Activity implements Message_H {


    private PowerManager mPowerManager;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.enterview);
		ActivityCommonAction.AppInit(this);

		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");

		// Read once on the main thread before the timer starts; being final lets the background
		// thread capture it.
		final boolean bStartFromNotify = NotificationService.startAppFromAlarmNotify(this);

		// Show this screen for two seconds, then switch to the device list
		Thread intentThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
					Log.i("EnterView","Enter DeviceList");

					Bundle bundle = new Bundle();
					bundle.putBoolean("isStartByNotify", bStartFromNotify);
					Intent intent = new Intent();
					// Brings an existing DeviceList to the front instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(EnterView.this, DeviceList.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing keeps Back from returning to the splash.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		intentThread.start();
	}


}
