package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H , Message_H , View.OnTouchListener  {

	private LocalPB videoPlayback;
	
	private int pb_mode = 0;
	private int nowFocusChannel = 0;
	private int lastFocusPos = 0;
	private Bitmap[] ImgCH_Bitmap;
	
	static Obj_UIImageView [] objArrayView = new Obj_UIImageView [75];
	
	private float  default_W_ZOOM_SCALE;
	private float  default_H_ZOOM_SCALE;	

	private boolean m_is_zooming = false;
	private boolean m_is_mlutiPoint_action = false;
	
	private ArrayList<String> selectedLocalFilesList =  null;

	private void searchByLocalFile(){
		// Does nothing while local playback is already active, so a second call has no effect
		// until isLocalPB is cleared.
		if(isLocalPB||selectedLocalFilesList==null)
			return;	

		resetObjArrayViewWithoutMirror();
		m_first_gps_data = true;
		int ch = 0;
		int num = selectedLocalFilesList.size() ;//how many files opened.
		ch = videoPlayback.loadUrl(selectedLocalFilesList);		
		nowFocusChannel = 0;
		lastFocusPos = 0;
        if(ch == 1 ){
			showSplit(0,1);			
		}else{
			// round the channel count up to the next split layout
			if (ch > 9) {
				ch = 16;
			} else if (ch > 4) {
				ch = 9;
			} else {
				ch = 4;
			}
			showSplit(0,ch);
		}
        	
		// Every one of the 75 slots must already hold a view object, and ImgCH_Bitmap needs at
		// least 75 entries. Map objects are cleared before UpdateAllChs so the update sees empty
		// slots.
		for( int i = 0 ; i < 75 ; i++ ){
			if( objArrayView[i].obj_ptr != null ){
				MapCtrl.DeleteObj( objArrayView[i].obj_ptr , false );
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
		}
		closeALLRTSPLiveCH();
		MapCtrl.UpdateAllChs();
		for ( int i = 0 ;i < 75 ; i ++){
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}
		pb_mode = 1;	
		
		// This must be set before sendPlayBackcmd, which forwards to videoPlayback only in local
		// playback; otherwise the play command is dropped.
		isLocalPB = true ;
		SearchBy();
		checkCh();	
		sendPlayBackcmd(3,"Playback");
	}
	
	public int m_mode = 0;
	private int mainChannel = 0 ;
	private int m_last_pb_cmd = 0;
	private boolean m_first_gps_data;
	private boolean is_recvAudio = false;
	
	public boolean isLocalPB = false;
	
	/**
	 * Only codes 0 to 6 in the low 16 bits are accepted; any other code returns at once and leaves
	 * m_last_pb_cmd unchanged.
	 */
	public void sendPlayBackcmd( int pb_cmd , String dev_name ){
		int new_cmd = 0 ;
		// the low 16 bits select the command, the high bits are passed on as flags
		switch(pb_cmd & 0x0000FFFF)
		{	
		case 0:
			// Fast backward keeps the caller's high flag bits and adds the clear-time-queue flag,
			// so 0x00020000 becomes 0x00030000 | PB_FB.
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FB.get_value();
			new_cmd = new_cmd | PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value() << 16;
			break;
		case 1:
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FF.get_value();
			new_cmd = new_cmd | PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value() << 16;
			break;
		case 2:
			// Codes 2 to 5 drop any high flag bits the caller passed.
			new_cmd = PB_ENUM.PB_SF.get_value();
			break;
		case 3:
			new_cmd = PB_ENUM.PB_PLAY.get_value();
			break;
		case 4:
			new_cmd = PB_ENUM.PB_PAUSE.get_value();
			break;
		case 5:
			new_cmd = PB_ENUM.PB_STOP.get_value();
			break;
		case 6:
			new_cmd = pb_cmd & 0xFFFF0000 | PB_ENUM.PB_FB.get_value();
			// Sets flag bits 16 and 17 on top of the caller's flags.
			new_cmd = new_cmd | 0x00030000;
			break;
		default:
			return;
		}
		
		if (isLocalPB){
			videoPlayback.SetPlaybackCmd(new_cmd );	
			// Audio is turned back on only for a plain play, and only for the focused channel.
			if (is_recvAudio && new_cmd == PB_ENUM.PB_PLAY.get_value()){
				videoPlayback.SetAudioOutput(true, nowFocusChannel);
			}
		}
		
		// This stores the raw caller code, not the translated one, and is recorded even when not
		// in local playback.
		m_last_pb_cmd = pb_cmd;
		
	}

	class CurrentDevice{
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0;
		long tmp_PB_time = 0;
		long last_PB_time = 0;
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
	}

	class DeviceContent{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	public enum PB_FLAG_ID_ENUM
	{	
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);
		private int PbIdValue;
	    PB_FLAG_ID_ENUM(int value) { 
	    	this.PbIdValue = value; 
	    }
	    public int get_value() {
	          return this.PbIdValue;
		}
	}


	static class MyHandler extends Handler{
		/**
		 * A weak reference keeps queued messages from holding the activity alive.
		 */
		private WeakReference<DeviceView> mOuter;
		
		public MyHandler(DeviceView activity){
			mOuter = new WeakReference<DeviceView>(activity);
		}

		@Override
			public void handleMessage(Message msg) {
			DeviceView mainActivity = mOuter.get();
		}
	}



	class GestureListener extends  GestureDetector.SimpleOnGestureListener { 
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];

		@Override 
		public boolean onDoubleTap(MotionEvent e) { 
			mMatrix.setScale(default_W_ZOOM_SCALE*1.0f, default_H_ZOOM_SCALE*1.0f);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			m_mode = 0;
			MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			m_is_zooming = false;
			m_is_mlutiPoint_action = false;
			return super.onDoubleTap(e); 
		} 

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		public boolean onDown(MotionEvent e) {
			m_is_zooming = false;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			return super.onDown(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if( e1 == null ||  e2 == null )
				return super.onScroll(e1, e2, distanceX, distanceY);
			// Panning is skipped during a pinch so translation and scaling don't fight over the
			// matrix.
			if( m_is_zooming == true )
				return super.onScroll(e1, e2, distanceX, distanceY);
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			
			mMatrix.postTranslate(-distanceX, -distanceY);
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}; 
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		private float m_oldDist = 0.0f;
		private float m_newDist = 0.0f;
		float m_now_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector){
			m_is_zooming = true;
			m_oldDist = detector.getCurrentSpan();
			m_newDist = detector.getCurrentSpan();

			if( m_mode == 0 )
				m_now_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The minimum follows the fit scale, but the maximum of 8 is absolute.
			float min_ScaleFactor = 1.0f * default_W_ZOOM_SCALE;
			float max_ScaleFactor = 8.0f;
			m_is_zooming = true;
			m_is_mlutiPoint_action = true;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			m_newDist = detector.getCurrentSpan();
			// This is the span ratio since the last event. A span going from 200 to 220 gives 1.1,
			// so a matrix scale of 2.0 becomes 2.2.
			float mScaleFactor = (float)(m_newDist/m_oldDist)  ;
			// Only the X scale is read, and postScale applies the same factor to both axes.
			m_now_ScaleFactor = mMatrixValues[0] * mScaleFactor;
			m_now_ScaleFactor = Math.max( min_ScaleFactor , Math.min( m_now_ScaleFactor , max_ScaleFactor ));
			if( m_now_ScaleFactor == max_ScaleFactor * default_W_ZOOM_SCALE ){
				m_oldDist = m_newDist;
			}else if( m_now_ScaleFactor == 1.0f * default_W_ZOOM_SCALE ){
				m_now_ScaleFactor = min_ScaleFactor;
				m_mode = 0;
				mMatrix.setScale(default_W_ZOOM_SCALE*1.0f, default_H_ZOOM_SCALE*1.0f);
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);

				objArrayView[mainChannel].img.setImageMatrix(mMatrix);

				m_oldDist = m_newDist;
			}else{
				m_mode = 1;
				mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
				MapCtrl.setChannelIsRecordForZoomMode(m_mode);

				objArrayView[mainChannel].img.setImageMatrix(mMatrix);

				m_oldDist = m_newDist;
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector){
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			// Pan limits are applied once the pinch ends.
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
		}
	}

	enum Rtsp_PB{
		SbT,
		SbE,
		PushAlarm
	}

	class Rtsp_SbT_Data{
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
		String dev_name = "";	
	}
	
	

}
