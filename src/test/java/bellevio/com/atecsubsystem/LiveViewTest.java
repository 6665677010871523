package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrStandIn;

/** The first job: DeviceList → tap the DVR → DeviceView shows its live video (DVR stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private DvrStandIn dvr;
	private DeviceView view;

	private void open(String password) throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		StartProgram.addDevice(dvr, password);
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
	}

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr != null) dvr.stop();
	}

	@Test
	public void liveVideo() throws Exception {
		open("1234");
		StartProgram.waitForVideo(0);
		// the title comes with the camera settings, which may follow the first frames
		StartProgram.until("title CAM1", () -> "CAM1".contentEquals(DeviceView.objArrayView[0].text.getText()));
		assertEquals(15, dvr.liveChs);
	}

	@Test
	public void wrongPassword() throws Exception {
		open("4321");
		StartProgram.until("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Only the end of the message is compared, so any prefix the app puts before the login
		// error text still passes.
		assertTrue(dlg != null && shadowOf(dlg).getMessage().toString().endsWith(view.getString(R.string.ERROR_LOGIN)));
	}
}
