/*
 * Scans barcodes from the live camera preview using the ZBar ImageScanner and returns the decoded
 * text to the caller. onCreate opens the camera and builds a CameraPreview, onPause releases the
 * camera and removes the preview, and onResume rebuilds both if the camera was released. Each
 * preview frame passes through previewCb. On a hit, previewCb stops the preview and shows the
 * result, and Scan resumes scanning. Autofocus runs as a loop: autoFocusCB schedules doAutoFocus
 * one second later, which focuses again while previewing is true. OK returns the scanned data
 * under "qrcode" with RESULT_OK, while Cancel and Back return RESULT_CANCELED.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanQRCode extends Activity
{

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	TextView scanText;
	Button scan_Btn;
	Button ok_Btn, cancel_Btn;

	ImageScanner scanner;

	/**
	 * True while a decoded result is on screen and the preview is stopped.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop; cleared when the preview stops or the camera is released.
	 */
	private boolean previewing = true;

	static
	{                      
		// Loads the native iconv library when the class is first initialised, before any scanner
		// is built.
		System.loadLibrary("iconv");
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scan_qrcode);
		
		autoFocusHandler = new Handler();
	    mCamera = getCameraInstance();
	   
	    Init_Controls();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	
	    
		releaseCamera();
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
	    // Removes the old preview view so that openCamera can add a new one bound to the new
	    // camera.
	    preview.removeView(mPreview);
	}
	
	@Override
    public void onResume() {
        super.onResume();
		Log.e("onPause", "onResume  mCamera="+mCamera);
		openCamera();
	}
	

	/**
	 * Returns null when the camera cannot be opened, for example while another app holds it.
	 */
	public static Camera getCameraInstance(){
	    Camera c = null;
	    try {
	        c = Camera.open();
	    }
	    catch (Exception e){
	    }
	    return c;
	}
	
	
	/**
	 * Clears the preview callback before releasing, so that previewCb is not called with a
	 * released camera; clearing previewing ends the autofocus loop.
	 */
	private void releaseCamera(){
	    if (mCamera != null){
	        previewing = false;
	        mCamera.setPreviewCallback(null);
	        mCamera.release();        
	        mCamera = null;
	    }
	}

	private void openCamera(){
	    // Runs only after releaseCamera; on the first resume, the camera opened in onCreate is
	    // kept.
	    if (mCamera == null){
	    	 autoFocusHandler = new Handler();
	    	 mCamera = getCameraInstance();
	    	 previewing = true;
			 getWindowManager().getDefaultDisplay().getRotation();
			 // A result still shown stays in scanner for OK, and the preview does not scan over it
			 // until Scan restarts the callback.
			 if (!barcodeScanned) {
				 scanner = new ImageScanner();
				 scanner.setConfig(0, Config.X_DENSITY, 3);
				 scanner.setConfig(0, Config.Y_DENSITY, 3);
			 }
			 mPreview = new CameraPreview(this, mCamera, barcodeScanned ? null : previewCb, autoFocusCB);
		     FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		     preview.addView(mPreview);
	    }
	}
	
	
	private void back_Btn_Function()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * With several symbols the last one wins, and with none an empty string is returned.
	 */
	private void ok_Btn_Function() {
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		String result_qr = "";
		
		
		SymbolSet syms = scanner.getResults();
        for (Symbol sym : syms) {
        	 result_qr = sym.getData();
        }
		
		
		
		bundle.putString("qrcode", result_qr);
		
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * Does nothing until a result has been shown; it then restores the frame callback, the preview
	 * and the autofocus loop, ignoring autofocus errors.
	 */
	private void scan_Btn_Function() {
		if (barcodeScanned) {
			barcodeScanned = false;
			scanText.setText("Scanning...");
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			try{
				mCamera.autoFocus(autoFocusCB);
			}catch (Exception e) {
			}
		}
	}
	

	private void Init_Controls() {
		
		 // Sets the scan density of both axes to 3 for symbol configuration 0, matching the
		 // settings used in openCamera.
		 scanner = new ImageScanner();
		 scanner.setConfig(0, Config.X_DENSITY, 3);
		 scanner.setConfig(0, Config.Y_DENSITY, 3);
		 mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
	     FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
	     preview.addView(mPreview);

		scanText = (TextView) findViewById(R.id.scanText);

		scan_Btn = (Button) findViewById(R.id.scanButton);
		ok_Btn = (Button) findViewById(R.id.ok_Btn);
		cancel_Btn = (Button) findViewById(R.id.cancel_Btn);

		cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		cancel_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;
		ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		ok_Btn.getLayoutParams().height = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size;		
		
		StateListDrawable drwBackground_m_cancel_Btn = (StateListDrawable) cancel_Btn.getBackground();
		StateListDrawable drwBackground_m_ok_Btn = (StateListDrawable) ok_Btn.getBackground();
		
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 0x49, 0x6b, 0x9a),
				PorterDuff.Mode.SRC_ATOP);

		drwBackground_m_cancel_Btn.setColorFilter(deepgray);
		drwBackground_m_ok_Btn.setColorFilter(deepgray);
		
		scan_Btn.setOnClickListener(
					new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                	scan_Btn_Function();
		                }
		            });

		ok_Btn.setOnClickListener(
					new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                	ok_Btn_Function();
		                }
		            });

		cancel_Btn.setOnClickListener(
					new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                	back_Btn_Function();
		                }
		            });
		
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			back_Btn_Function();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is 8-bit grayscale; with the default NV21 preview format, the first
			// width×height bytes of the frame are the luminance plane the scanner reads.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);
			
			// A non-zero result means at least one symbol was found, so scanning stops and the
			// decoded result stays in scanner for OK.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					scanText.setText("result :" + sym.getData());
					barcodeScanned = true;
				}
			}
		}
	};

	/**
	 * Repeats autofocus every second by posting doAutoFocus after each focus attempt, whether or
	 * not it succeeded.
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				try{
					mCamera.autoFocus(autoFocusCB);
				}catch(Exception e) {
					Log.d("autofocus", "Exception camera autoFocus");
				}
		}
	};
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged( newConfig);
	    int orientation = newConfig.orientation;
	}	
	
}
