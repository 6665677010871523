package bellevio.com.atecsubsystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * Starts the DVR stand-in on loopback, then EnterView, and follows each screen it hands on to,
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
			Activity enter = Robolectric.buildActivity(EnterView.class).setup().get();
			show(enter);
			Intent next = waitForNext(enter);
			Activity list = Robolectric.buildActivity(DeviceList.class, next).setup().get();
			show(list);
		} finally {
			dvr.stop();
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
