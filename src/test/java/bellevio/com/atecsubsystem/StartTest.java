package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: EnterView's splash hands on to DeviceList, which lists the devices. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOnToTheDeviceList() throws Exception {
		Activity enter = Robolectric.buildActivity(EnterView.class).setup().get();
		Intent next = StartProgram.waitForNext(enter);
		assertEquals(DeviceList.class.getName(), next.getComponent().getClassName());
		assertTrue(enter.isFinishing());
		DeviceList list = Robolectric.buildActivity(DeviceList.class, next).setup().get();
		// the first row is the multiple-device view, always there
		assertTrue(list.getListAdapter().getCount() >= 1);
	}
}
