package bellevio.com.atecsubsystem;

import static bellevio.com.atecsubsystem.StartProgram.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import dvr.DvrStandIn;

/** Playback from DeviceView on the DVR stand-in: search by time, the playback bar, back to live; search by event and its pages. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private DvrStandIn dvr;
	private DeviceView view;
	private int listed;	// lists SearchByEvent has shown

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr != null) dvr.stop();
	}

	@Test
	public void searchByTimeBarAndBackToLive() throws Exception {
		open();
		IntentForResult req = StartProgram.tap(view, R.id.SearchByTime_Btn);
		SearchByTime sbt = Robolectric.buildActivity(SearchByTime.class, req.intent).setup().get();
		((DatePicker) sbt.findViewById(R.id.SearchByTime_Date)).updateDate(2024, 4, 6);
		((TimePicker) sbt.findViewById(R.id.SearchByTime_Time)).setHour(7);
		((TimePicker) sbt.findViewById(R.id.SearchByTime_Time)).setMinute(8);
		sbt.findViewById(R.id.SearchByTime_Ok_Btn).performClick();
		StartProgram.answer(view, req, sbt);
		until("playback time shown", () -> label().startsWith("2024-05-06 07:08"));
		long t = LocalDateTime.of(2024, 5, 6, 7, 8).atZone(DvrStandIn.ZONE).toEpochSecond();
		assertArrayEquals(new int[] {15, (int) t, 0xF}, dvr.pbOpens.get(0));
		assertEquals(2, dvr.pbState);
		// The live channels are all closed while playback runs.
		assertEquals(0, dvr.liveChs);
		StartProgram.waitForVideo(0);

		press(R.id.playback_PlayAndPause, 3);
		Thread.sleep(200);	// a frame already on its way
		int n = dvr.pbFramesSent.get();
		press(R.id.playback_ForwardToEnd, 5);	// single step: one frame a channel
		// A single step is one frame on each of the four channels, so exactly n + 4 frames are
		// sent, and the count stays there for a further 300 ms.
		until("one step", () -> dvr.pbFramesSent.get() == n + 4);
		Thread.sleep(300);
		assertEquals(n + 4, dvr.pbFramesSent.get());
		press(R.id.playback_PlayAndPause, 2);
		assertEquals(3, dvr.pbCmds.get(dvr.pbCmds.size() - 1)[1]);	// media 3 with play
		// n + 8 is more than a second step's worth of frames, so frames are flowing again.
		until("playing again", () -> dvr.pbFramesSent.get() > n + 8);
		long at = dvr.pbTime;
		press(R.id.playback_Forward, 4);
		until("fast forward", () -> dvr.pbTime > at + 3000);
		long ff = dvr.pbTime;
		press(R.id.playback_Rewind, 6);
		until("fast backward", () -> dvr.pbTime < ff - 3000);
		press(R.id.playback_PlayAndPause, 2);
		long before = dvr.pbTime;
		view.findViewById(R.id.playback_GoBack_Btn).performClick();
		// Going back sends command 7 and then one more command, so the go-back command is second
		// from last; its fifth field must be positive.
		int[] back = dvr.pbCmds.get(dvr.pbCmds.size() - 2);
		assertTrue(back[0] == 7 && back[4] > 0 && dvr.pbTime < before && dvr.pbState == 2);

		press(R.id.playback_Stop_Btn, 0);
		assertEquals(-1, dvr.pbState);
		// Both the view-wide flag and slot 0's flag are cleared before live video is opened again.
		assertFalse(DeviceView.isPlayBack || DeviceView.objArrayView[0].is_Playback);
		until("live channels again", () -> dvr.liveChs == 15);
		StartProgram.waitForVideo(0);
	}

	@Test
	public void searchByEventPages() throws Exception {
		open();
		IntentForResult req = StartProgram.tap(view, R.id.SearchByEvent_Btn);
		SearchByEvent sbe = Robolectric.buildActivity(SearchByEvent.class, req.intent).setup().get();
		ListView list = sbe.findViewById(R.id.SearchByEvent_List);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { listed++; }
		});
		// 11 rows make a full page; the pages hold 11, 11 and 3 rows, 25 events in all.
		until("first page", () -> list.getCount() == 11);
		page(sbe, null, 1, 11);
		page(sbe, () -> sbe.findViewById(R.id.SearchByEvent_Next_Btn).performClick(), 2, 11);
		page(sbe, () -> sbe.findViewById(R.id.SearchByEvent_Next_Btn).performClick(), 3, 3);
		page(sbe, () -> sbe.findViewById(R.id.SearchByEvent_Next_Btn).performClick(), 3, 3);	// no page 4
		page(sbe, () -> goTo(sbe, "2"), 2, 11);
		goTo(sbe, "");	// refused at once
		page(sbe, null, 2, 11);
		page(sbe, () -> goTo(sbe, "4"), 2, 11);

		// Position 2 on page 2 is event 11 + 2 = 13, counted from 0.
		list.performItemClick(null, 2, 2);	// the 14th event: channel 2, alarm
		StartProgram.answer(view, req, sbe);
		int[] e = dvr.events.get(13);
		until("event playback", () -> dvr.pbFramesSent.get() > 0);
		// An event open sends the event type or-ed with 0x80, the event time and only the event's
		// channel bit.
		assertArrayEquals(new int[] {0x80 | e[2], e[0], 1 << e[1]}, dvr.pbOpens.get(0));
		assertEquals(1 << e[1], dvr.pbChs);
		StartProgram.waitForVideo(e[1]);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone(DvrStandIn.ZONE));
		until("time label", () -> !label().isEmpty());
		long shown = f.parse(label()).getTime() / 1000 - e[0];
		assertTrue(shown >= 0 && shown < 60);
	}

	private void open() throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234");
		dvr.addFields = 0x20;	// go back supported
		dvr.start();
		StartProgram.addDevice(dvr, "1234");
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), 1);
		StartProgram.waitForVideo(0);
	}

	/** Taps a button of the playback bar; the DVR has the command when the tap returns. */
	private void press(int button, int cmd) {
		view.findViewById(button).performClick();
		assertEquals(cmd, dvr.pbCmds.get(dvr.pbCmds.size() - 1)[0]);
	}

	/** Runs the action, waits for the list it brings (none: checks the list in view) and checks its page and length. */
	private void page(SearchByEvent sbe, Runnable action, int page, int rows) throws Exception {
		int seen = listed;
		if (action != null) action.run();
		// A new page counts as at least two change notifications. With no action, the page in view
		// is checked at once.
		until("event list", () -> action == null || listed >= seen + 2);
		assertEquals(sbe.getString(R.string.STR_EVENT_PAGE, page), ((TextView) sbe.findViewById(R.id.SearchByEvent_Page)).getText().toString());
		assertEquals(rows, ((ListView) sbe.findViewById(R.id.SearchByEvent_List)).getAdapter().getCount());
	}

	private void goTo(SearchByEvent sbe, String page) {
		// The go-to dialog is built by hand from the intent that SearchByEvent sent, and its
		// result is handed back through answer.
		IntentForResult req = StartProgram.tap(sbe, R.id.SearchByEvent_Goto_Btn);
		EventLogPageGotoAct go = Robolectric.buildActivity(EventLogPageGotoAct.class, req.intent).setup().get();
		((EditText) go.findViewById(R.id.EventPageGoto_Text)).setText(page);
		go.findViewById(R.id.EventPageGoto_Ok_Btn).performClick();
		StartProgram.answer(sbe, req, go);
	}

	private String label() {
		return ((TextView) view.findViewById(R.id.labelTimer)).getText().toString();
	}
}
