package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.StartProgram.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dvr.DvrStandIn;

/** DeviceView's alarm I/O button -> AlarmIO against the DVR stand-in's alarm inputs, outputs and push-alarm registration. */
@RunWith(RobolectricTestRunner.class)
public class AlarmIOTest {

	/**
	 * Assumes the indicator's background is a ColorDrawable; any other drawable makes the cast
	 * throw.
	 */
	private static int color(AlarmIO io, int id) {
		return ((ColorDrawable) io.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void inputsOutputsAndPushAlarmSwitch() throws Exception {
		GCMIntentService.GCM_REGISTRATION_ID = "token";	// this phone's push registration
		DvrStandIn dvr = new DvrStandIn(0, 0, "admin", "1234");
		dvr.alarmIn = 0b0101;
		DeviceView view = null;
		AlarmIO io = null;
		try {
			StartProgram.addDevice(dvr.start(), "1234");
			view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
			until("video", () -> StartProgram.video(0));
			until("notify status read", () -> MapCtrl.GetAlarmNotifyStatus("Stand-in DVR") > 0);	// DeviceView asks the DVR
			view.findViewById(R.id.alarmIO_Btn).performClick();
			// a is an effectively final copy for the lambdas below; io is what the finally block
			// closes.
			AlarmIO a = io = Robolectric.buildActivity(AlarmIO.class, StartProgram.waitForNext(view)).setup().get();

			// inputs 1 and 3 on, 2 and 4 off, 5 on not installed; then the DVR's inputs change
			until("inputs", () -> color(a, R.id.ImageView01) == Color.RED && color(a, R.id.ImageView02) == Color.GREEN
					&& color(a, R.id.ImageView03) == Color.RED && color(a, R.id.ImageView04) == Color.GREEN && color(a, R.id.ImageView05) == Color.GRAY);
			// 0b0010 leaves only input 2 on, so inputs 1 and 2 swap colours.
			dvr.alarmIn = 0b0010;
			until("inputs changed", () -> color(a, R.id.ImageView01) == Color.GREEN && color(a, R.id.ImageView02) == Color.RED);

			ToggleButton out1 = io.findViewById(R.id.ToggleButton01), out2 = io.findViewById(R.id.ToggleButton02);
			assertFalse(out1.isChecked());
			out1.performClick();
			// alarmOut is a bit field: output 1 alone reads as 1, and the 2 written next means
			// output 2 alone.
			until("output 1 on", () -> dvr.alarmOut == 1);
			dvr.alarmOut = 2;	// changed at the DVR
			until("outputs read back", () -> !out1.isChecked() && out2.isChecked());

			ToggleButton notify = io.findViewById(R.id.notification_toggle);
			assertTrue(notify.isShown() && notify.isEnabled() && !notify.isChecked());
			notify.performClick();
			assertTrue(dvr.pushRegistered && notify.isChecked());
			notify.performClick();
			assertFalse(dvr.pushRegistered || notify.isChecked());
		} finally {
			// The id is static, so it is reset for later tests.
			GCMIntentService.GCM_REGISTRATION_ID = "";
			if (io != null) io.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (view != null) StartProgram.leave(view);
			dvr.stop();
		}
	}
}
