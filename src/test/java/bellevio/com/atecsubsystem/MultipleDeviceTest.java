package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dvr.CmsStandIn;
import dvr.DvrStandIn;

/** Multiple-device view and CMS servers, from the program's start: two DVR stand-ins, or a CMS stand-in relaying them. */
@RunWith(RobolectricTestRunner.class)
public class MultipleDeviceTest {
	private DvrStandIn dvr1, dvr2;
	private CmsStandIn cms;
	private DeviceView view;

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr1 != null) dvr1.stop();
		if (dvr2 != null) dvr2.stop();
		if (cms != null) cms.stop();
	}

	/** Custom/Multiple: the second DVR's channel 1 placed into slot 2 shows, is kept for the next open, and the first DVR outlives the second. */
	@Test
	public void multipleDevices() throws Exception {
		twoDvrs();
		// Row 0 of the device list is the multiple-device entry, and row 1 is the first DVR.
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 0);
		// Slot 1 starts with the first DVR's channel 2.
		waitFor(() -> "CAM2".equals(title(1)) && settled());
		tap(1);
		view.findViewById(R.id.BTN_choice_CH).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// "Second DVR"
		view.findViewById(R.id.ch_01).performClick();
		// dvr2.liveChs == 1 means the second DVR now sends only channel 1.
		waitFor(() -> "CAM1".equals(title(1)) && dvr2.liveChs == 1 && settled());
		// 13 is 1 + 4 + 8: the first DVR keeps three channels, without the bit of channel 2, which
		// the slot no longer shows.
		assertEquals(13, dvr1.liveChs);
		StartProgram.leave(view);

		// Reads the stored group directly: position 1 of group 0 now names the second DVR.
		assertEquals("Second DVR", new DataBase(RuntimeEnvironment.getApplication()).getMultipleDeviceGroupDataByPos(0, 1).m_dev_name);
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 0);
		// After reopening, slot 1 shows the second DVR's channel and slot 2 still shows the first
		// DVR's CAM3.
		waitFor(() -> "CAM1".equals(title(1)) && "CAM3".equals(title(2)) && settled());

		dvr2.stop();
		// Stopping the second DVR brings an alert naming it, while the first DVR keeps streaming.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Second DVR"));
		// A new image in slot 0 after the alert shows that the first DVR's live video still
		// arrives.
		Drawable before = DeviceView.objArrayView[0].img.getDrawable();
		waitFor(() -> DeviceView.objArrayView[0].img.getDrawable() != before);
	}

	/** A CMS server: the spinner lists its children; the first shows at once, the chosen one next, both through the server; mirror settings are per child. */
	@Test
	public void cmsChildren() throws Exception {
		dvr1 = new DvrStandIn(0, 0, "admin", "1234").start();
		dvr2 = new DvrStandIn(0, 0, "guest", "5678").start();
		System.arraycopy("GATE1".getBytes(), 0, dvr2.shareMem.get(13), 5, 5);	// camera 1's title
		cms = new CmsStandIn(0, 0, "admin", "1234").child("Lobby", dvr1).child("Gate", dvr2).start();
		StartProgram.addDevice("CMS Server", "CMS", cms.ctrlPort(), cms.dataPort(), "1234", 4, "CMS");
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
		waitFor(() -> "CAM1".equals(title(0)) && dvr1.liveChs == 15 && settled());
		Spinner spinner = view.findViewById(R.id.DEVICES_spinner);
		// Children are listed as the parent's name, a dot and the child's name; position 2 is the
		// second child.
		assertEquals("CMS.Gate", spinner.getItemAtPosition(2));
		spinner.setSelection(2);
		waitFor(() -> "GATE1".equals(title(0)) && dvr2.liveChs == 15 && settled());

		view.findViewById(R.id.mirror_Btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// horizontal, channel 1
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// The chosen child's mirror string begins with 1 for channel 1.
		assertEquals("1/0/0", db.getChildDataByChildName("CMS.Gate").m_mirror_ch_str.substring(0, 5));
		// The other child keeps its own string of 64 zero fields, 63 "0/" plus a final "0",
		// untouched by the change.
		assertEquals("0/".repeat(63) + "0", db.getChildDataByChildName("CMS.Lobby").m_mirror_ch_str);
	}

	/** Multiple-device playback: search by time opens each slot's channels on its own DVR; an alarm event comes from the tapped slot's DVR. */
	@Test
	public void playbackBySlot() throws Exception {
		twoDvrs();
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 75; i++)	// slot 2 holds the second DVR's channel 3, the others the first DVR's
			db.addMultipleDeviceGroupObject("0", Config_H.STR_DEFAULT_VIEWS[1], "" + i / 4, i == 1 ? "Second DVR" : "Stand-in DVR",
					"" + (i == 1 ? 2 : i), "" + i, "", "DVR", "N");
		db.insertMultipleDeviceObject(0, "0", "Y");
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 0);
		// Slot 1 shows CAM3 from the second DVR, whose live mask is then 4, the bit of channel 3.
		waitFor(() -> "CAM3".equals(title(1)) && dvr2.liveChs == 4 && "CAM4".equals(title(3)) && settled());

		IntentForResult req = StartProgram.tap(view, R.id.SearchByTime_Btn);
		Activity sbt = Robolectric.buildActivity(SearchByTime.class, req.intent).setup().get();
		sbt.findViewById(R.id.SearchByTime_Ok_Btn).performClick();
		StartProgram.answer(view, req, sbt);
		// Both DVRs must send playback frames, because each slot's channels are opened on the DVR
		// that owns them.
		waitFor(() -> dvr1.pbFramesSent.get() > 0 && dvr2.pbFramesSent.get() > 0);
		// The third entry of an open is the channel mask: 13 for the first DVR's three channels
		// and 4 for the second's channel 3.
		assertEquals(13, dvr1.pbOpens.get(0)[2]);
		assertEquals(4, dvr2.pbOpens.get(0)[2]);
		view.findViewById(R.id.playback_Stop_Btn).performClick();
		// After stopping, both DVRs leave playback, shown as state -1, and the second DVR streams
		// its live channel again.
		waitFor(() -> dvr1.pbState == -1 && dvr2.pbState == -1 && dvr2.liveChs == 4 && settled());

		// Tapping slot 1 makes its DVR, the second, the one the event search asks.
		tap(1);
		req = StartProgram.tap(view, R.id.SearchByEvent_Btn);
		Activity sbe = Robolectric.buildActivity(SearchByEvent.class, req.intent).setup().get();
		ListView list = sbe.findViewById(R.id.SearchByEvent_List);
		waitFor(() -> list.getCount() == 11);
		list.performItemClick(null, 0, 0);
		StartProgram.answer(view, req, sbe);
		waitFor(() -> dvr2.pbOpens.size() == 2 && dvr2.pbFramesSent.get() > 0 && settled());
		// The second open on the second DVR is made from its first event, with the event's type
		// or-ed with 0x80.
		assertEquals(0x80 | dvr2.events.get(0)[2], dvr2.pbOpens.get(1)[0]);
		// The first DVR is not opened again for the event.
		assertEquals(1, dvr1.pbOpens.size());
	}

	private void twoDvrs() throws Exception {
		dvr1 = new DvrStandIn(0, 0, "admin", "1234").start();
		dvr2 = new DvrStandIn(0, 0, "admin", "1234").start();
		StartProgram.addDevice(dvr1, "1234");
		StartProgram.addDevice("DVR", "Second DVR", dvr2.ctrlPort(), dvr2.dataPort(), "1234", 4, "");
	}

	/** Taps a slot of the split view, as a finger does. */
	private static void tap(int slot) {
		View cell = DeviceView.objArrayView[slot].img;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, so the view sees a tap and not a drag.
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The busy circle is gone: the last connect has run to its end, so no late message meets a closing screen. */
	private boolean settled() {
		// The progress layout is GONE only after the last connect has finished.
		return view.findViewById(R.id.progressLinearLayout).getVisibility() == View.GONE;
	}

	private static String title(int slot) {
		return DeviceView.objArrayView[slot].text.getText().toString();
	}

	/** Polls in 100 ms steps: after StartProgram.until's 1 ms, playbackBySlot's searches can come before the DVRs are ready for them. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
		// time, so about 30 s before the final assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
