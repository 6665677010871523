package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dvr.DvrStandIn;

/** Map and GPS: the stand-ins' GPS fixes reach the GPS text and the map page's markerSet; the GPS spinner picks the focus DVR. */
@RunWith(RobolectricTestRunner.class)
public class MapGpsTest {
	private DvrStandIn dvr, dvr2;
	private DeviceView view;
	private WebView web;

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		if (dvr != null) dvr.stop();
		if (dvr2 != null) dvr2.stop();
	}

	/** Taps the row, waits for video, presses the map button; the page reports itself ready, as its onload does (no page script runs here). */
	private void openMap(int row) throws Exception {
		view = StartProgram.tapDevice(StartProgram.startToDeviceList(), row);
		StartProgram.waitForVideo(0);
		view.findViewById(R.id.split_google).performClick();
		web = view.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		((GoogleMapObject.JSInterface) shadowOf(web).getJavascriptInterface("GoogleMapAndroid")).getInitStatus("true");
	}

	/** Waits until the page is handed markerSet(name, 1, center, lat, lng, 0) and the GPS text matches; returns lat, lng. */
	private double[] waitForMarker(String name, int center, String text) throws InterruptedException {
		// The Matcher is made once and reset with each URL polled. Its groups are read after until
		// returns, and they still come from the poll that matched.
		Matcher m = Pattern.compile("javascript:markerSet\\('" + name + "', 1, " + center + ", (.*), (.*), 0\\)").matcher("");
		TextView gps = view.findViewById(R.id.GPSTextView);
		StartProgram.until("marker of " + name + " and GPS text " + text,
				() -> m.reset(String.valueOf(shadowOf(web).getLastLoadedUrl())).matches() && gps.getText().toString().matches(text));
		return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void gpsOnMap() throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234").start();	// GPS on channel 1, 33 51' 36" S 151 12' 36" E, 10 kn north
		StartProgram.addDevice(dvr, "1234");
		openMap(1);
		double[] at = waitForMarker("Stand-in DVR", 1, "151 12' 36\\.00\" E, 033 51' \\d\\d\\.\\d\\d\" S, 18\\.5 km/h");
		// The latitude drifts because the fix moves north, hence the 0.01 tolerance. Longitude
		// does not change while heading north, so it is checked almost exactly.
		assertEquals(-33.86, at[0], 0.01);
		assertEquals(151.21, at[1], 1e-9);
		// another view closes the map and loads its page (the locale's) again for the next opening
		view.findViewById(R.id.split_1).performClick();
		assertEquals(View.INVISIBLE, web.getVisibility());
		// The Japanese qualifier makes the app load googleMap_jp.html again after the map is
		// closed.
		assertEquals("file:///android_asset/googleMap_jp.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void spinnerPicksFocusDvr() throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		dvr2 = new DvrStandIn(0, 0, "admin", "1234");
		dvr2.gpsLat = 10.5;
		dvr2.gpsLon = -20.25;
		dvr2.start();
		StartProgram.addDevice(dvr, "1234");
		// the multiple-device group as the app stores it: cells alternate between the two DVRs
		StartProgram.addDevice("DVR", "Second DVR", dvr2.ctrlPort(), dvr2.dataPort(), "1234", 4, "");
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// 75 cells alternate between the DVRs: even cells belong to the first, odd cells to the
		// second, and cell i shows channel i / 2 % 4, so cells 0 and 1 both show channel 0.
		for (int i = 0; i < 75; i++)
			db.addMultipleDeviceGroupObject("0", "4", "" + i / 4, i % 2 == 0 ? "Stand-in DVR" : "Second DVR", "" + i / 2 % 4, "" + i, "", "DVR", "N");
		db.insertMultipleDeviceObject(0, "0", "Y");
		db.close();
		openMap(0);
		// Before the spinner is touched, the marker is sent for Second DVR with center 0, while
		// the GPS text still shows the first DVR's fix.
		waitForMarker("Second DVR", 0, "151 12' 36\\.00\" E, 033 51' .*");
		Spinner spinner = view.findViewById(R.id.GPSName_spinner);
		// Item 1 of the spinner makes Second DVR the focus, so its marker comes with center 1 and
		// the label shows its own position.
		spinner.setSelection(1);
		assertEquals("Second DVR", spinner.getSelectedItem());
		double[] at = waitForMarker("Second DVR", 1, "020 15' 00\\.00\" W, 010 30' \\d\\d\\.\\d\\d\" N, 18\\.5 km/h");
		assertEquals(10.5, at[0], 0.01);
	}
}
