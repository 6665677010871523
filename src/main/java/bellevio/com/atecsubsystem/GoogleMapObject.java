/*
 * Drives a map page loaded into a WebView through a two-way bridge: Java runs the page's functions
 * by loading javascript: URLs, and the page calls back into JSInterface, registered as
 * GoogleMapAndroid. setupWebView loads a page asset chosen by the device locale. Focus and centre
 * commands load directly, while marker, zoom, status and refresh commands go through a
 * MarkerThread to a Handler. The split methods write the shared fields x, y, w and h, which the
 * setFrameLayout Handler then applies to the view. removeRefrence drops the activity, view and
 * spinner.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GoogleMapObject {
	/**
	 * This is the default page; setupWebView picks one of these four asset URLs by locale.
	 */
	private static final String GOOGLE_MAP_URL = "file:///android_asset/googleMap.html";
	private static final String GOOGLE_MAP_URL_CN = "file:///android_asset/googleMap_cn.html";
	private static final String GOOGLE_MAP_URL_TW = "file:///android_asset/googleMap_tw.html";
	private static final String GOOGLE_MAP_URL_JP = "file:///android_asset/googleMap_jp.html";
	public class JSInterface {
		Context m_Context = null;
		// Written by the page on the bridge thread, read by the caller's thread.
		volatile String m_dev_name = "";
		volatile boolean m_initStatus = false;
		/**
		 * getCurrentFocusDVR releases this latch, and getCurrentFocusDVRName swaps in a fresh one
		 * before each request.
		 */
		volatile CountDownLatch m_dev_name_reply = new CountDownLatch(1);
		private Spinner m_spinner = null;

		// constructor
		JSInterface (Context c, Spinner spinner) {
			m_Context = c;
			m_spinner = spinner;
		}
		@JavascriptInterface
 		public void getCurrentFocusDVR(String dev_name){
			m_dev_name = dev_name;
			m_dev_name_reply.countDown();
		}
		@JavascriptInterface
 		public void getInitStatus(String initStatus){
			// Any text other than exactly "true", including "TRUE", stores false, and a null
			// argument throws.
			if (initStatus.equals("true")) {
				m_initStatus = true;
			}
			else {
				m_initStatus = false;
			}
		}
		
		@JavascriptInterface
		public void showComboBox(boolean show) {
			// Show Combobox
			showSpinnerHandler.sendMessage(showSpinnerHandler.obtainMessage(0, show ? 1 : 0, 0));
		}
		
		/**
		 * It is created in the JSInterface constructor, so handleMessage runs on the Looper of the
		 * thread that builds GoogleMapObject.
		 */
		Handler showSpinnerHandler = new Handler() {
			public void handleMessage(Message msg) {
				int show = msg.arg1;
				if (show > 0) {
					m_spinner.setVisibility(View.VISIBLE);
				}
				else {
					m_spinner.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		public String getDevName() {
			return m_dev_name;
		}
		public boolean getInit_Status() {
			return m_initStatus;
		}
	}
	
	private Activity m_activity = null;
	private WebView m_webView = null;
	private Spinner m_spinner = null;
	JSInterface js_Interface;
	private GoogleMapObject.MarkerThread markerThread = null;
	float landscape_ratio = 1.0f;
	
	GoogleMapObject (Activity activity, WebView webView, Spinner spinner) {
		m_activity = activity;
		m_webView = webView;
		m_spinner = spinner;
	
	  // addJavascriptInterface applies only to pages loaded afterwards, so it is set up here,
	  // before setupWebView loads the map.
	  m_webView.setVisibility(View.INVISIBLE);
	  m_webView.getSettings().setJavaScriptEnabled(true);
	  js_Interface = new JSInterface(m_activity, m_spinner);
	  m_webView.addJavascriptInterface(js_Interface, "GoogleMapAndroid");
	  m_webView.setWebChromeClient(new WebChromeClient() {
	      // Page console output goes to logcat under the tag GoogleMapAndroid, and returning true
	      // marks the message as handled.
	      public boolean onConsoleMessage(ConsoleMessage cm) {
	          Log.d("GoogleMapAndroid", (cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId()));
	          return true;
	      }
		});	
	}
	
	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// A null value becomes the four letters null, so the script receives the string 'null',
		// not a JavaScript null.
		if (value == null) {
			return String.valueOf(value);
		}
		// Backslashes are doubled first so that the escapes added later are not doubled again; for
		// example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public void showWebView (boolean VISIBLE) {
		if(VISIBLE) {
			m_webView.setVisibility(View.VISIBLE);
		} else {
			m_webView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void unloadWebView () {
		m_webView.clearCache(true);
		m_webView.clearHistory();
		// clearView is deprecated from API 18, so newer versions blank the page by loading
		// about:blank instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			m_webView.clearView();
		else
			m_webView.loadUrl("about:blank");
			
		m_webView.freeMemory ();
	}
	
	public void setupWebView() {
		// load googleMap
        String defLocale = m_activity.getResources().getConfiguration().locale.toString();
        // Locale strings are compared: zh_HK and zh_TW get the traditional page, zh_CN the
        // simplified one, and ja or ja_JP the Japanese one, so en_US or zh_SG fall to the default.
        if (defLocale.toString().equals("zh_HK") || (defLocale.equals(Locale.TAIWAN.toString())) ||
	        (defLocale.equals(Locale.TRADITIONAL_CHINESE.toString())) ) {
        	m_webView.loadUrl(GOOGLE_MAP_URL_TW);
        }
        else if ( (defLocale.equals(Locale.CHINA.toString())) || (defLocale.equals(Locale.SIMPLIFIED_CHINESE.toString())) ) {
        	m_webView.loadUrl(GOOGLE_MAP_URL_CN);
        }
        else if ( (defLocale.equals(Locale.JAPAN.toString())) || (defLocale.equals(Locale.JAPANESE.toString())) ) {
        	m_webView.loadUrl(GOOGLE_MAP_URL_JP);
        }
        else {
        	m_webView.loadUrl(GOOGLE_MAP_URL);
		}
	}

	public void setFocusDVRName(String dev_name) {
		// loadUrl returns before the script runs; for example, the name A'B sends
		// setCurrentFocusDVR('A\'B').
		final String command = "javascript:setCurrentFocusDVR('" + escapeJs(dev_name) + "')";
		m_webView.loadUrl(command);
	}
	
	public void setDeviceCenter(String dev_name) {
		final String command = "javascript:markerCenter('" + escapeJs(dev_name) + "')";
		m_webView.loadUrl(command);
	}
	
	public String getCurrentFocusDVRName() {
		final String command = "javascript:getCurrentFocusDVR()";
		// loadUrl does not wait, and the reply arrives through JSInterface on the bridge thread.
		// If the page has not answered within a second, the name stored earlier is returned.
		js_Interface.m_dev_name_reply = new CountDownLatch(1);
		m_webView.loadUrl(command);
		try {
			js_Interface.m_dev_name_reply.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String name = js_Interface.getDevName();
		return name;
	}
	
	/**
	 * The value stored earlier is returned if the page takes longer than 10 ms; the caller asks
	 * again at its next GPS update.
	 */
	public boolean getInitStatus() {
		final String command = "javascript:getInitStatus()";
		m_webView.loadUrl(command);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return js_Interface.getInit_Status();
	}
	
	public void setMarker(String dev_name, int num, int must_center, double latitude, double longitude, int zoom) {
		// For example, setMarker("A'B", 1, 0, 25.03, 121.56, 15) sends markerSet('A\'B', 1, 0,
		// 25.03, 121.56, 15), and very small doubles are written in Java's form, such as 1.0E-5.
		final String command = "javascript:markerSet('" + escapeJs(dev_name) + "', " + num + ", " + must_center + ", " + latitude + ", " + longitude + ", " + zoom +")";
		// Each call starts its own thread, and the field keeps only the newest one.
		markerThread = new GoogleMapObject.MarkerThread(command);
		markerThread.start();
	}

	
	public void setConnectingStatus(String device, boolean isConnected) {
		// isConnected is written as the bare word true or false, which is a JavaScript boolean
		// literal.
		final String command = "javascript:setConnectingStatus('" + escapeJs(device) + "', " + isConnected +")";
		markerThread = new GoogleMapObject.MarkerThread(command);
		markerThread.start();		
	}

	public void setZoom(int level) {
		final String command = "javascript:mapZoomSet(" + level + ")";
		markerThread = new GoogleMapObject.MarkerThread(command);
		markerThread.start();
	}

	
	public void GPSComboBoxSelect(String dev_name) {
		final String command = "javascript:GPSComboBoxSelect('" + escapeJs(dev_name) + "')";
		markerThread = new GoogleMapObject.MarkerThread(command);
		markerThread.start();
	}

	public void refreshMap () {
		final String command = "javascript:refreshMap()";
		markerThread = new GoogleMapObject.MarkerThread(command);
		markerThread.start();
	}

	/**
	 * The worker only posts the command. setMarkerSet is built while the MarkerThread is
	 * constructed, so loadUrl runs on the constructing thread's Looper, and that thread must have
	 * a Looper or construction throws.
	 */
	public class MarkerThread extends Thread {
		boolean stopSendMarker = false;
		String m_command = "";
		public MarkerThread (String a_command) {
			m_command = a_command;
		}
		public void run() {
				setMarkerSet.sendMessage(setMarkerSet.obtainMessage(0, m_command));
		}	
		
		Handler setMarkerSet = new Handler() {
	        public void handleMessage(Message msg) {
	        	final String command = (String) msg.obj;
	        	// A command still queued when removeRefrence clears the view is dropped.
	        	if (command != null && m_webView != null)
	        		m_webView.loadUrl(command);
	        }
	    };
	}
	
	public void removeRefrence () {
		m_activity = null;
		// After this call only the Handler paths check the view for null, so the methods that use
		// m_webView directly must not be called again.
		m_webView = null;
		m_spinner = null;
	}
	
	public void setCurrentSplitPortrait (int split, int ch) {
		int gpsWidth = 0;
		int gpsHeight = 0;
		int edge = 0;
		int gpsX = 0;
		int gpsY = 0;
		
		// A split that is not a square is truncated; for example, 6 gives 2, which is a 2x2 grid.
		int sqrt_split = (int)Math.sqrt(split);
		
		//<Part.1> Calculate GpsFrame level=split and location=ch.
		//<1-1> first, assign the width of gpsFrame (channel width/2 either).
		gpsWidth = ActivityCommonAction.DM_WIDTH / sqrt_split;
		// The height is taken before the width is trimmed: DM_WIDTH 1080 with split 16 gives width
		// 270 and height 202, then width 268 and edge (1080 - 1072) / 2 = 4.
		gpsHeight = gpsWidth * 3 / 4;

		//<1-2> second, let width and height could be divided exactly.
		if (gpsWidth%sqrt_split != 0) {
			gpsWidth -= (gpsWidth%sqrt_split);
		}
		
		//<1-3> calculate the edge of the left and right. (边框)
		edge = (ActivityCommonAction.DM_WIDTH - (gpsWidth*sqrt_split)) / 2;
		
		//<1-4> calculate gpsFrame's X and Y by ch number ( 0, 1, 2, 3....... ) and the top and bottom margin.
		gpsX = edge + (ch % sqrt_split) * gpsWidth;
		// For ch 5 in that grid, gpsX = 4 + 1 * 268 = 272, and the row ch / 4 = 1 adds 202 to the
		// grid top of DM_HEIGHT / 2 - 404.
		gpsY = (ActivityCommonAction.DM_HEIGHT/2) - ((gpsHeight*sqrt_split) / 2) + (ch / sqrt_split) * gpsHeight;
		//<1-5> set all value into frame layout
		x = gpsX;
		y = gpsY;
		w = gpsWidth;
		h = gpsHeight;
		side = edge;
		
		// The message carries no data; the handler reads x, y, w and h when it runs, so a later
		// split call made before then wins.
		setFrameLayout.sendMessage(setFrameLayout.obtainMessage());
	}

	/**
	 * It is bound to the constructing thread, and it does nothing once removeRefrence has cleared
	 * the view.
	 */
	Handler setFrameLayout = new Handler() {
		public void handleMessage(Message msg) {
			if (m_webView != null) {
				m_webView.setX(x);
				m_webView.setY(y);
				ViewGroup.LayoutParams layoutParam = m_webView.getLayoutParams();
				layoutParam.width = w;
				layoutParam.height = h;
				m_webView.setLayoutParams(layoutParam);
			}
		}
	};

	/**
	 * These hold the last geometry from either split method and are read by setFrameLayout,
	 * getHeight and getY; they stay zero until one of those methods runs.
	 */
	int x;
	int y;
	int w;
	int h;
	int side;
	public void setCurrentSplitLandscape (int split, int ch) {
		// The ratio is capped at 1.6; with DM_WIDTH 1080 and DM_HEIGHT 1920, the ratio 1.78 is cut
		// to 1.6.
		float ScreenRatio = (float)ActivityCommonAction.DM_HEIGHT / (float)ActivityCommonAction.DM_WIDTH;
		landscape_ratio = 1.6f;
		if( ScreenRatio < 1.6) {
			landscape_ratio = ScreenRatio;
		}
		
		// Only split 1 is computed; any other value leaves x, y, w and h as they were, and the
		// message reapplies them.
		switch (split) {
			case 1:	//1 split
				int sqrt_split = (int)Math.sqrt(split);
				h = ActivityCommonAction.DM_WIDTH / sqrt_split;	//set height first.
				// With those numbers, h = 1080, w = 1728, side = (1920 - 1728) / 2 = 96, x = 96
				// and y = 0 for ch 0; with a square root of 1 the rounding step never changes w.
				w = (int)(h * landscape_ratio);	//set width first too.
				if (w%sqrt_split != 0) {
					w += sqrt_split - (w%sqrt_split);
				}
				
				side = (ActivityCommonAction.DM_HEIGHT - (w*sqrt_split)) / 2;
				
				x = side + (ch % sqrt_split) * w;
				y = (ch / sqrt_split) * h;
				break;
		}
		
		setFrameLayout.sendMessage(setFrameLayout.obtainMessage());
	}
	
	/**
	 * Simulates a tap at x, y by sending a down event and then an up event, each after a 100 ms
	 * sleep, so the caller is blocked for about 200 ms and the view must still be set.
	 */
	private void refreshWebViewByTouch(int x, int y) {
		//workaround
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		
		long DownTime = SystemClock.uptimeMillis();
		long EventTime = SystemClock.uptimeMillis() + 100;
		int MetaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(DownTime, EventTime, MotionEvent.ACTION_DOWN,	x, y, MetaState);
		m_webView.dispatchTouchEvent(motionEvent);

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		
		DownTime = SystemClock.uptimeMillis();
		EventTime = SystemClock.uptimeMillis() + 100;
		motionEvent = MotionEvent.obtain(DownTime, EventTime, MotionEvent.ACTION_UP, x, y, MetaState);
		m_webView.dispatchTouchEvent(motionEvent);
	}
	
	/**
	 * Returns the height from the last split call, or zero before any.
	 */
	public int getHeight() {
		return h;
	}
	public int getY() {
		return y;
	}
}
