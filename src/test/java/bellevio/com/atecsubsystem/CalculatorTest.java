/*
 * Each test opens a screen from DeviceList's button, edits it the way a user does and compares the
 * shown text. The helpers idle the main looper after every change and before every read, so values
 * the screens post there are already applied. Because each activity is built on its own, back
 * hands a closed screen's result to its starter by hand. Reopening Calculator shows what its
 * cancel button stored.
 */
package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Storage calculator, resolution editor and About, each reached from DeviceList's title buttons. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Kept as the screen that receives results when Calculator or About closes.
	 */
	private DeviceList list;

	private DeviceList start() throws Exception {
		return list = StartProgram.startToDeviceList();
	}

	/** Clicks view id in a, then builds the screen a started. */
	private <T extends Activity> T open(Activity a, int id, Class<T> cls) throws Exception {
		a.findViewById(id).performClick();
		// Fails with a null pointer if the click started nothing for a result.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		// The started intent must name the expected class before that class is built from it.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static String text(Activity a, int id) {
		idle();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
		idle();
	}

	private static void select(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		idle();
	}

	private static void idle() {
		// Advances the main looper's clock by 50 ms and runs what falls due, so posts delayed
		// within that span take effect.
		ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Closes a with button id and hands its result to the screen that started it. */
	private static void back(Activity a, int id, Activity to) {
		a.findViewById(id).performClick();
		// A button that left the screen open fails here, before any result is passed on.
		assertTrue(a.isFinishing());
		// Delivers the closing screen's result code and data to the starter's onActivityResult,
		// with an intent naming the closing class as the request.
		shadowOf(to).receiveResult(new Intent(a, a.getClass()), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
	}

	/** Sets a row through Resolution: cameras, quality spinner position, fps, optional v-sys. */
	private void editRow(Calculator c, int row, String cams, int q, String fps, int vsys) throws Exception {
		// open runs from the Calculator, so Resolution's result returns there through back.
		Resolution r = open(c, row, Resolution.class);
		set(r, R.id.num_of_cams_et, cams);
		select(r, R.id.quality_spinner, q);
		set(r, R.id.fps_et, fps);
		// A negative vsys leaves the video-system spinner untouched, as the 2M row does.
		if (vsys >= 0) select(r, R.id.v_sys_spinner, vsys);
		back(r, R.id.res_back_Btn, c);
	}

	@Test
	public void calculatorComputesPersistsAndClears() throws Exception {
		Calculator c = open(start(), R.id.calc_Btn, Calculator.class);
		// A fresh table shows no cameras and no quality or fps.
		assertEquals("0, -, -", text(c, R.id.TV_2M));
		editRow(c, R.id.tableRow_2M, "2", 0, "30", -1); // quality list 9..1: position 0 is 9
		assertEquals("2, 9, 30", text(c, R.id.TV_2M));
		set(c, R.id.et_ds_rd, "2000");
		// table_2M[q9][30fps] = 7.8 days/1000 GB per camera; 2 cams 3.9; * 2000/1000 = 7.80
		assertEquals("7.80", text(c, R.id.et_e_ds_rd_result));
		select(c, R.id.compression_spinner, 1);
		assertEquals("6.24", text(c, R.id.et_e_ds_rd_result)); // Normal: 7.8 * 0.8
		set(c, R.id.et_ds_rd, "abc"); // unparsable space counts as 0: every row 0 days
		assertEquals("0.00", text(c, R.id.et_e_ds_rd_result));
		set(c, R.id.et_ds_rd, "2000");
		c.findViewById(R.id.mode_Btn).performClick(); // mode 1: days in, no days parsed yet
		assertEquals("", text(c, R.id.et_ds_rd));
		assertEquals("", text(c, R.id.et_e_ds_rd_result));
		assertEquals(c.getString(R.string.STR_RECORDING_DAYS), text(c, R.id.tv_ds_rd));
		set(c, R.id.et_ds_rd, "10");
		// 42.0 KB * 30 fps * 2 cams * size_factor[29]=1 * 86400 / 1e6 = 217.728 GB/day;
		// / 0.85 = 256.1506; * 10 days = 2561.506; Normal * 1.2 = 3073.81
		assertEquals("3073.81", text(c, R.id.et_e_ds_rd_result));
		c.findViewById(R.id.mode_Btn).performClick(); // back to mode 0: last space 2000 comes back
		assertEquals("2000", text(c, R.id.et_ds_rd));
		assertEquals("6.24", text(c, R.id.et_e_ds_rd_result));
		back(c, R.id.cancel_Btn, list); // saves to the calculator table

		// Reopened, the screen reads back space, compression and rows from the saved table.
		c = open(list, R.id.calc_Btn, Calculator.class);
		assertEquals("2000", text(c, R.id.et_ds_rd));
		assertEquals(1, ((Spinner) c.findViewById(R.id.compression_spinner)).getSelectedItemPosition());
		assertEquals("2, 9, 30", text(c, R.id.TV_2M));
		assertEquals("6.24", text(c, R.id.et_e_ds_rd_result));
		c.findViewById(R.id.clear_Btn).performClick(); // rows reset, input kept
		assertEquals("", text(c, R.id.et_e_ds_rd_result));
		assertEquals("0, -, -", text(c, R.id.TV_2M));
		assertEquals("2000", text(c, R.id.et_ds_rd));
		back(c, R.id.cancel_Btn, list);
	}

	@Test
	public void resolutionEditsAnAnalogRow() throws Exception {
		Calculator c = open(start(), R.id.calc_Btn, Calculator.class);
		set(c, R.id.et_ds_rd, "1000");
		// 4 cams, quality position 3 = 6, fps emptied, then PAL: no crash; empty fps is taken as 30,
		// which PAL lowers to 25
		editRow(c, R.id.tableRow_FULL_D1, "4", 3, "", 1);
		assertEquals("4, 6, 25, P", text(c, R.id.TV_FULL_D1));
		// table_FD1_P[q6][25fps] = 32 days/1000 GB; 4 cams 8; * 1000/1000 = 8.00
		assertEquals("8.00", text(c, R.id.et_e_ds_rd_result));
		back(c, R.id.cancel_Btn, list);
	}

	@Test
	public void aboutShowsVersionAndPolicy() throws Exception {
		// About is opened the same way, and its back button must finish it.
		About a = open(start(), R.id.about_Btn, About.class);
		assertEquals("Version 1.0", text(a, R.id.Text_SoftwareVersion)); // manifest versionName 1.0
		assertEquals(a.getString(R.string.privacy_policy), text(a, R.id.Text_PrivacyPolicy));
		back(a, R.id.about_back_Btn, list);
	}
}
