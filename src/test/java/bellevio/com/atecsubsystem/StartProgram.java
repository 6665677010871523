package bellevio.com.atecsubsystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import dvr.DvrStandIn;

/**
 * The program's start under Robolectric, its host here (README: mvn -B test -Dtest=StartProgram).
 * Starts the DVR stand-in on loopback and puts it in the device list, then EnterView, and follows each
 * screen it hands on to (DeviceList, then the stand-in's row tapped: DeviceView with its live video),
 * printing the screen's name and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/** EnterView, shown, then the DeviceList it hands on to. */
	static DeviceList startToDeviceList() throws Exception {
		Activity enter = Robolectric.buildActivity(EnterView.class).setup().get();
		show(enter);
		return Robolectric.buildActivity(DeviceList.class, waitForNext(enter)).setup().get();
	}

	/** Puts the stand-in in the device list through the app's data layer, as EditDevice adds a DVR (row 1). */
	static void addDevice(DvrStandIn dvr, String password) {
		new DataBase(RuntimeEnvironment.getApplication()).addObject("DVR", "Stand-in DVR", "127.0.0.1",
				"" + dvr.ctrlPort(), "" + dvr.dataPort(), "admin", password, "N", Config_H.STR_VIDEO_STREAMS[0], "0",
				"" + dvr.cameras, Config_H.STR_DEFAULT_VIEWS[1], "", "N", "554", "ONVIF", "80", "",
				"0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
	}

	/** Taps the row's enter button in DeviceList and builds the DeviceView it starts. */
	static DeviceView tapDevice(DeviceList list, int row) throws InterruptedException {
		shadowOf(list.getListView()).populateItems();
		list.getListView().getChildAt(row).findViewById(R.id.enterDeviceView_Btn).performClick();
		return Robolectric.buildActivity(DeviceView.class, waitForNext(list)).setup().get();
	}

	/** Waits until the channel's picture view shows a decoded frame of the clip's size (176x144). */
	static void waitForVideo(int ch) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (DeviceView.objArrayView[ch].img.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) DeviceView.objArrayView[ch].img.getDrawable()).getBitmap();
				if (b.getWidth() == 176 && b.getHeight() == 144) return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no video in channel " + (ch + 1));
	}

	/** Leaves DeviceView with Back, as the user does, and waits until it has closed the device. */
	static void leave(DeviceView view) throws InterruptedException {
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 100 && !view.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	/** Waits for the activity to start the next screen, moving the main looper on meanwhile. */
	static Intent waitForNext(Activity from) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(100);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
	}

	/** Prints the screen's name and saves it as target/screens/NAME.png. */
	static void show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png);
	}
}
