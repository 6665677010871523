/*
 * Steps that drive the app's screens under Robolectric against a DvrStandIn, used by its own start
 * test and, through static imports, by PushAlarmTest. Each screen is built from the intent the one
 * before started, taken off the application's started activities by waitForNext, so steps must run
 * in screen order. The app works on its own threads in real time, so every wait both sleeps and
 * moves the main looper on. The waits fail after about 30 s, except leave, which just returns.
 */
package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dvr.DvrStandIn;

/**
 * The program's start under Robolectric, its host here (README: mvn -B test -Dtest=StartProgram).
 * Starts the DVR stand-in on loopback and puts it in the device list, then EnterView, and follows each
 * screen it hands on to (DeviceList, then the stand-in's row tapped: DeviceView with its live video),
 * printing the screen's name and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		DvrStandIn dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		System.out.println("DVR stand-in on 127.0.0.1: control " + dvr.ctrlPort() + ", data " + dvr.dataPort());
		try {
			addDevice(dvr, "1234");
			DeviceList list = startToDeviceList();
			show(list);
			DeviceView view = tapDevice(list, 1);
			waitForVideo(0);
			show(view);
			leave(view);
		} finally {
			dvr.stop();
		}
	}

	/** EnterView (the phone's storage mounted), shown, then the DeviceList its splash hands on to. */
	static DeviceList startToDeviceList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity enter = Robolectric.buildActivity(EnterView.class).setup().get();
		show(enter);
		Intent next = waitForNext(enter);
		assertEquals(DeviceList.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceList.class, next).setup().get();
	}

	/** Puts the stand-in in the device list through the app's data layer, as EditDevice adds a DVR (row 1). */
	static void addDevice(DvrStandIn dvr, String password) {
		addDevice("DVR", "Stand-in DVR", dvr.ctrlPort(), dvr.dataPort(), password, dvr.cameras, "");
	}

	/** Adds a device on loopback (user admin, 4-way view) as EditDevice does; rows follow the order of adding. */
	static void addDevice(String type, String name, int ctrl, int data, String password, int cameras, String server) {
		// The last argument is 64 zeros joined by slashes: "0/" repeated 63 times, then one more
		// "0".
		new DataBase(RuntimeEnvironment.getApplication()).addObject(type, name, "127.0.0.1", "" + ctrl, "" + data, "admin",
				password, "N", Config_H.STR_VIDEO_STREAMS[0], "0", "" + cameras, Config_H.STR_DEFAULT_VIEWS[1], server, "N",
				"554", "ONVIF", "80", "", "0/".repeat(63) + "0");
	}

	/** Taps the row's enter button in DeviceList and builds the DeviceView it starts. */
	static DeviceView tapDevice(DeviceList list, int row) throws InterruptedException {
		// The ListView has no child views until populateItems lays the adapter's rows out, so
		// getChildAt would find nothing without it.
		shadowOf(list.getListView()).populateItems();
		list.getListView().getChildAt(row).findViewById(R.id.enterDeviceView_Btn).performClick();
		return Robolectric.buildActivity(DeviceView.class, waitForNext(list)).setup().get();
	}

	/** The position's picture view shows a decoded frame of the stand-in's clip (176x144). */
	static boolean video(int pos) {
		Drawable d = DeviceView.objArrayView[pos].img.getDrawable();
		// The size check tells a frame decoded from the clip apart from any other bitmap the view
		// holds before video arrives.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 176
				&& ((BitmapDrawable) d).getBitmap().getHeight() == 144;
	}

	/** Waits until the channel's picture view shows video. */
	static void waitForVideo(int ch) throws InterruptedException {
		// Runs up to 300 rounds of 100 ms looper time plus 100 ms sleep, so the wait lasts 30 s or
		// more. ch is 0-based, so the error names channel ch + 1.
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (video(ch)) return;
			Thread.sleep(100);
		}
		throw new AssertionError("no video in channel " + (ch + 1));
	}

	/**
	 * Polls until the condition holds (30 s at most), moving the main looper on every millisecond, often enough
	 * for 16 channels of video, and its clock with the real one, as the app's threads sleep in real time.
	 */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// Each round moves the looper by the real time just passed; if sleep(1) took 3 ms,
		// idleMainLooper gets 3 ms. The condition is tested before any idling, so one that already
		// holds returns at once. The deadline is checked against the previous time stamp, so the
		// last round may end slightly past 30 s.
		for (long t = System.currentTimeMillis(), end = t + 30000, now; !condition.getAsBoolean(); t = now) {
			if (t > end) throw new AssertionError("timed out: " + what);
			Thread.sleep(1);
			now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - t, TimeUnit.MILLISECONDS);
		}
	}

	/** Taps the button and returns the screen it started for a result. */
	static IntentForResult tap(Activity from, int button) {
		from.findViewById(button).performClick();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	static void answer(Activity to, IntentForResult req, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(to).callOnActivityResult(req.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Leaves DeviceView with Back, as the user does, and waits until it has closed the device. */
	static void leave(DeviceView view) throws InterruptedException {
		// Back goes to onKeyDown directly. Then up to 300 rounds of looper work and 100 ms sleep
		// wait for the finish, and the method returns without failing if it never comes.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 300 && !view.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	/** Waits for the activity to start the next screen, moving the main looper on meanwhile. */
	static Intent waitForNext(Activity from) throws InterruptedException {
		// Each round first moves the looper on 100 ms, so a start posted with a delay, such as the
		// splash's hand-on, can fire before the check.
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(100);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
	}

	/** Prints the screen's name and saves it as screens/NAME.png in the build folder (target/). */
	static void show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has width and height 0; it is then measured and
		// drawn at 480x800.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screens folder sits beside the folder holding robolectric.properties. Under Maven's
		// layout that resource is in target/test-classes, so the PNGs land in target/screens.
		File dir = new File(new File(StartProgram.class.getResource("/robolectric.properties").toURI()).getParentFile().getParent(), "screens");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png);
	}
}
