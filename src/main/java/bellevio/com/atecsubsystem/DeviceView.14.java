package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Device screen showing up to 75 channel views in single, split or map layouts. Touch handling
 * here drives swiping, pinch zoom, channel selection and PTZ.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	static boolean isPortrait = true;
	private boolean is_recvAudio;
	private boolean is_sendAudio;
	private DeviceData m_device_data;
	private Obj_UIImageView camFrame;
	private LinearLayout bar;
	private WebView m_webView;
	private TextView m_gpsTextView;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private int nowSelectCh=0,nowSelectTimeCount;
	/**
	 * Sized to the 75 views; they hold the grid saved on a tap into single view.
	 */
	private boolean lastViewFromTouch,lastViewIsShow[]=new boolean [75];
	private int lastFocusPos,lastViewNum;
	private int lastViewPos[]=new int [75];
	private String lastFocusDvrName,lastFocusDvrType,lastFocusServerName;
	private boolean haveMove;
	private float lastCamViewX,new_x=0;
	private Handler handler = new Handler(),TimerViewHandler = new Handler();
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	private int mainChannel,currentSplitViewCount,splitPageNumber=0;
	private Spinner devicePicker;
	/**
	 * Shared by all instances. Touch code reads all 75 entries, so each must be set before touches
	 * arrive.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	private ImageButton ptzCtrl_SEQ_Btn,ptzCtrl_AutoPan_Btn;
	public CurrentDevice[]  currentDevices;
	
	private boolean enableTouch;
	private int buttonTag;
	private Bitmap[] ImgCH_Bitmap;
	private int lastSplitPage;
	public boolean m_is_SbT_MD = false;//for setting,intent change from MULTIPLE DEVICE to SINGLE
	public boolean m_is_MD_to_1D = false;//only showing one CH in mul
	boolean m_needResetEventPageforMDto1D = false;
	public static Boolean isMultipleDevice=false;
	public static String dvr_Btn_title;
	public static boolean isPlayBack = false;
	private int touch_top_y_height,touch_bottom_y_height;
	private String last_dev_type,lastDevice_name,lastServer_name;
	private String m_qr_code;
	private int m_group_id;
	private String m_dev_type;
	private String m_rtsp_res;
	private boolean m_is_rtsp;
	private int m_switchable;
	private String m_dvr_url;
	private float m_landscape_ratio,default_W_ZOOM_SCALE,default_H_ZOOM_SCALE;
	public int m_mode;//0:normal view,1:zoom view
	private boolean m_is_mlutiPoint_action = false;
	private Bitmap[] ImgCH_Portrait,ImgCH_Landscape;
	private boolean m_nowCH_has_video_update;
	
	private String MAX_RES;
	private int viewTimeCount;
	private int nowFocusChannel;
	Thread ConnectMultipleDevice_Thread;
	float[] matrix_value;
	private Runnable closeCamFrame_Delay;
	private Runnable resetTimerView_Delay;

	/**
	 * One device picker entry: names, type, server, child data and RTSP support.
	 */
	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	/**
	 * Flag ids passed to the playback flag calls; IS_PB_CLR_TIME_QUEUE (1) clears the playback
	 * time queue.
	 */
	public static enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1),;
		private int PbIdValue;
		
		PB_FLAG_ID_ENUM(int value) {
			PbIdValue = value;
		}
		
		public int get_value() {
			return (int)PbIdValue;
		}
	}
	private boolean m_open_google_map;
	
	/**
	 * Single-channel view handles pinch zoom first. PTZ buttons, the map and the swipe and tap
	 * logic follow in that order.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (currentSplitViewCount == 1 && !m_open_google_map) {// for single channel
			int point_num = event.getPointerCount();
			if (point_num == 2 && (!isPTZBAR())) {//multiple point 多點觸控
    			boolean is_ipcam = isIPCAM_Device(m_dev_type);
    			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
 
	   			// Pinch zoom needs MATRIX scale type so the image matrix applies. View 0 stands
	   			// for all 75, which are switched together.
	   			if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.MATRIX) {
				   for (int i=0;i<75;i++) {	   
					objArrayView[i].img.setScaleType(ImageView.ScaleType.MATRIX);   
				   }
                }
	   			// Without a fresh frame, a scaled copy of the last bitmap is made once per
	   			// orientation and reused. This gives the matrix an image of the screen frame size.
	   			if (!m_nowCH_has_video_update) {
	       			if (isPortrait) {
	       				if (ImgCH_Portrait[mainChannel] == null) {//only do this when ImgCH_Portrait[] = null
	       					ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
	   					}
	       				if (m_mode == 0) { //normal mode
	       					objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
	       				}
	       			} else if (!isPortrait) {	
	       				if (ImgCH_Landscape[mainChannel] == null) {
	       					ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
	       				}	
       					if (m_mode == 0) { //normal mode
       						objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);                   		
       					}
	       			}
	   			}
	   			if (m_mode == 0) { //normal mode
		   			if (isPortrait) {
		                // Portrait single view uses full width, a 4:3 height and vertical
		                // centring. With 1080x1920 the height is 810 and the top is (1920-810)/2 =
		                // 555.
		                objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));//turn back to default size
		   			} else {
	                  	// Landscape single view uses height DM_WIDTH, width DM_WIDTH*ratio,
	                  	// centred on DM_HEIGHT/2. With 1080x1920 and ratio 4/3: width 1440, left
	                  	// 960-720 = 240.
	                  	objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));
	                }
	   			}						                                
    			if (!isPlayBack) {
                    // RTSP devices in zoom mode request the MAX_RES stream when it is not already
                    // open. Other non-IP-camera devices are asked for 1920x1080 and flagged for
                    // zoom recording.
                    if ((support_rtsp && m_is_rtsp) || is_ipcam) {
                    	if (support_rtsp && m_is_rtsp && m_mode==1) {
	                        boolean is_hited_audio_port = false;
	                        String rtsp_res = MAX_RES;
	                        // Channels are passed as a long bitmask so channels up to 63 fit;
	                        // channel 5 gives 0x20. A 32-bit shift would repeat masks past channel
	                        // 31.
	                        boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1L << mainChannel,  is_hited_audio_port, isPlayBack, rtsp_res, true);
	                        if (!rtspExist) {
	                        	closeRtspLiveVideo(dvr_Btn_title);//close rtsp at first,then send rtsp urlcmd
	                            SendRTSPLiveCH_URLCmd(m_device_data, 1L << mainChannel, rtsp_res, 0, false, isPlayBack);
	                            if (is_recvAudio) {//recv audio,then send RTSP cmd with audio
	                            	SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, rtsp_res, 0, true, isPlayBack);	
	                            }
	                        }
                    	} 
                    } else {
                    	MapCtrl.setChannelWidthHeight(1920,1080);
                    	MapCtrl.setChannelIsRecordForZoomMode(1);
    					MapCtrl.UpdateAllChs();
                    }
                }

                Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
                float test_scaleX,test_scaleY;
                matrix.getValues(matrix_value);
                test_scaleX = matrix_value[0];
                // Scale 1 in entry 0, the X scale, means the image is not yet zoomed, so the
                // default zoom scales are applied before the detector runs. matrix_value must hold
                // at least 9 floats for getValues.
                if (test_scaleX == 1) {//if default,then assign default zoom scale
                	test_scaleX = 1 * default_W_ZOOM_SCALE;
                	test_scaleY = 1 * default_H_ZOOM_SCALE;
             	    matrix.setScale(test_scaleX, test_scaleY);
             	    objArrayView[mainChannel].img.setImageMatrix(matrix);
                }
				// The scale detector runs only after the matrix has been seeded, so pinching
				// starts from the default zoom.
				m_scaleDetector.onTouchEvent(event);
    			return true;
			} else {//dont zoom in,but single FingerTouch
				// In zoom mode a single finger goes to the gesture detector and never reaches the
				// swipe or tap code.
				if (m_mode != 0) {//for zoom mode
					m_gestureDetector.onTouchEvent(event);
					return true;
				}
    			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
	   			if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY) {
				   for (int i=0;i<75;i++) {	   
					objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
				   }
	   			}
	   			if (m_mode == 0) { //normal mode
		   			if (support_rtsp && m_is_rtsp) {
		                boolean is_hited_audio_port = false;
		                boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1L << mainChannel, is_hited_audio_port, isPlayBack, m_rtsp_res, true);
		                if (!rtspExist) {
		                	closeRtspLiveVideo(dvr_Btn_title);//close rtsp at first,then send rtsp urlcmd
		                    SendRTSPLiveCH_URLCmd(m_device_data, 1L << mainChannel, m_rtsp_res, m_switchable, false, isPlayBack);
		                    if (is_recvAudio) {//recv audio,then send RTSP cmd with audio
		                    	SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, "m_rtsp_res", m_switchable, true, isPlayBack);	
		                    }
		                }
		            } else {
                    	// In normal mode a non-RTSP channel is sized to the view as laid out, with
                    	// the zoom-record flag off.
                    	MapCtrl.setChannelWidthHeight(objArrayView[mainChannel].img.getWidth(),objArrayView[mainChannel].img.getHeight());
                    	MapCtrl.setChannelIsRecordForZoomMode(0);
                    	MapCtrl.UpdateAllChs();
	            	}
                } 
                // The ACTION_UP that clears the flag is swallowed as well. Only later gestures
                // reach the code below.
                if (m_is_mlutiPoint_action) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    	m_is_mlutiPoint_action = false;
                    else
                    	return true;//swallow the rest of a multi-point gesture until the finger is lifted
		    	}
			}
		}

		// Maps picture_NN to zero-based slot NN-1. Only 64 ids exist, so buttonTag stays below 64
		// here. A touch on any other view keeps the previous buttonTag.
		switch(view.getId()) {
	    case R.id.picture_01:
	    	buttonTag = 0;
	    	break;
	    case R.id.picture_02:
	    	buttonTag = 1;
	    	break;
	    case R.id.picture_03:
	    	buttonTag = 2;
	    	break;
	    case R.id.picture_04:
	    	buttonTag = 3;
	    	break;
	    case R.id.picture_05:
	    	buttonTag = 4;
	    	break;
	    case R.id.picture_06:
	    	buttonTag = 5;
	    	break;
	    case R.id.picture_07:
	    	buttonTag = 6;
	    	break;
	    case R.id.picture_08:
	    	buttonTag = 7;
	    	break;
	    case R.id.picture_09:
	    	buttonTag = 8;
	    	break;
	    case R.id.picture_10:
	    	buttonTag = 9;
	    	break;
	    case R.id.picture_11:
	    	buttonTag = 10;
	    	break;
	    case R.id.picture_12:
	    	buttonTag = 11;
	    	break;
	    case R.id.picture_13:
	    	buttonTag = 12;
	    	break;
	    case R.id.picture_14:
	    	buttonTag = 13;
	    	break;
	    case R.id.picture_15:
	    	buttonTag = 14;
	    	break;
	    case R.id.picture_16:
	    	buttonTag = 15;
	    	break;
	    case R.id.picture_17:
	    	buttonTag = 16;
	    	break;
	    case R.id.picture_18:
	    	buttonTag = 17;
	    	break;
	    case R.id.picture_19:
	    	buttonTag = 18;
	    	break;
	    case R.id.picture_20:
	    	buttonTag = 19;
	    	break;
	    case R.id.picture_21:
	    	buttonTag = 20;
	    	break;
	    case R.id.picture_22:
	    	buttonTag = 21;
	    	break;
	    case R.id.picture_23:
	    	buttonTag = 22;
	    	break;
	    case R.id.picture_24:
	    	buttonTag = 23;
	    	break;
	    case R.id.picture_25:
	    	buttonTag = 24;
	    	break;
	    case R.id.picture_26:
	    	buttonTag = 25;
	    	break;
	    case R.id.picture_27:
	    	buttonTag = 26;
	    	break;
	    case R.id.picture_28:
	    	buttonTag = 27;
	    	break;
	    case R.id.picture_29:
	    	buttonTag = 28;
	    	break;
	    case R.id.picture_30:
	    	buttonTag = 29;
	    	break;
	    case R.id.picture_31:
	    	buttonTag = 30;
	    	break;
	    case R.id.picture_32:
	    	buttonTag = 31;
	    	break;
	    case R.id.picture_33:
	    	buttonTag = 32;
	    	break;
	    case R.id.picture_34:
	    	buttonTag = 33;
	    	break;
	    case R.id.picture_35:
	    	buttonTag = 34;
	    	break;
	    case R.id.picture_36:
	    	buttonTag = 35;
	    	break;
	    case R.id.picture_37:
	    	buttonTag = 36;
	    	break;
	    case R.id.picture_38:
	    	buttonTag = 37;
	    	break;
	    case R.id.picture_39:
	    	buttonTag = 38;
	    	break;
	    case R.id.picture_40:
	    	buttonTag = 39;
	    	break;
	    case R.id.picture_41:
	    	buttonTag = 40;
	    	break;
	    case R.id.picture_42:
	    	buttonTag = 41;
	    	break;
	    case R.id.picture_43:
	    	buttonTag = 42;
	    	break;
	    case R.id.picture_44:
	    	buttonTag = 43;
	    	break;
	    case R.id.picture_45:
	    	buttonTag = 44;
	    	break;
	    case R.id.picture_46:
	    	buttonTag = 45;
	    	break;
	    case R.id.picture_47:
	    	buttonTag = 46;
	    	break;
	    case R.id.picture_48:
	    	buttonTag = 47;
	    	break;
	    case R.id.picture_49:
	    	buttonTag = 48;
	    	break;
	    case R.id.picture_50:
	    	buttonTag = 49;
	    	break;
	    case R.id.picture_51:
	    	buttonTag = 50;
	    	break;
	    case R.id.picture_52:
	    	buttonTag = 51;
	    	break;
	    case R.id.picture_53:
	    	buttonTag = 52;
	    	break;
	    case R.id.picture_54:
	    	buttonTag = 53;
	    	break;
	    case R.id.picture_55:
	    	buttonTag = 54;
	    	break;
	    case R.id.picture_56:
	    	buttonTag = 55;
	    	break;
	    case R.id.picture_57:
	    	buttonTag = 56;
	    	break;
	    case R.id.picture_58:
	    	buttonTag = 57;
	    	break;
	    case R.id.picture_59:
	    	buttonTag = 58;
	    	break;
	    case R.id.picture_60:
	    	buttonTag = 59;
	    	break;
	    case R.id.picture_61:
	    	buttonTag = 60;
	    	break;
	    case R.id.picture_62:
	    	buttonTag = 61;
	    	break;
	    case R.id.picture_63:
	    	buttonTag = 62;
	    	break;
	    case R.id.picture_64:
	    	buttonTag = 63;
	    	break;
	    case R.id.zoomout_Btn:
	    case R.id.zoomin_Btn:
	    case R.id.pan_btn:
	    case R.id.seq_btn:
	    case R.id.focusout_Btn:
	    case R.id.focusin_Btn:
	    case R.id.irisout_Btn:
	    case R.id.irisin_Btn:
	   		// ACTION_DOWN starts the PTZ function. Any other non-move action, including UP and
	   		// CANCEL, stops it. PTZ buttons never reach swipe or tap handling.
	   		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	   			ptzCtrl_ALLFunction_Btn_Function(view, true);
	      	} else if(event.getAction() != MotionEvent.ACTION_MOVE) {//moves are ignored
	   			ptzCtrl_ALLFunction_Btn_Function(view, false);
		    }
	   	
	   	    return true;
	   	    
	    default:
	    	break;
		}

		float x = event.getRawX();
		float y = event.getRawY();
		Point point;

		// With the map open, touches go to the web view. A touch in a landscape strip also refills
		// the bar timer.
		if (m_open_google_map) {
			if (!isPortrait && ((y < touch_top_y_height) || (y > ActivityCommonAction.DM_WIDTH - touch_bottom_y_height))) {
				resetViewTimeCount();
			} 
			m_webView.onTouchEvent(event);
			nowFocusChannel = 0;
			return true;
		} else {//normal channel view
		
	    	try {
	        switch(event.getAction()) {
		    	case MotionEvent.ACTION_DOWN: {
		    		Log.i("DeviceView", "### Down");
	    			// DOWN starts a gesture: sub views close, the move flag clears and the start x
	    			// is kept for measuring the swipe.
	    			closeAllSubView();
		        	haveMove=false;
		        	point = new Point((int)x, (int)y);
					lastCamViewX=x;
	    			if (!isPortrait) {
	    				int view_h = ActivityCommonAction.DM_WIDTH;//MUST use screen_w to be real height
                        int view_w = (int)(view_h*m_landscape_ratio);
                        // Horizontal bounds of the centred video area. Touches outside it are
                        // returned unhandled.
                        int left_x = (ActivityCommonAction.DM_HEIGHT - view_w)/2;
                        int right_x = left_x + view_w;
	    		    	// A touch in the top or bottom strip refills the 4-tick bar timer and
	    		    	// shows the bar. The delayed runnable is posted only when the count has
	    		    	// run out, so only one chain of callbacks is pending.
	    		    	if ((y < touch_top_y_height) || (y > view_h-touch_bottom_y_height)) {
	    		    		if (viewTimeCount <= 0) {
	    		    			viewTimeCount = 4;
	       				    	TimerViewHandler.postDelayed(resetTimerView_Delay,1000);
	       				    } else {
	       				        viewTimeCount = 4;
	       				    }
	    		    		// While the bar is already visible, the strip touch is left to the
	    		    		// bar.
	    		    		if (bar.isShown()) {
	    		       			return false;
	    		       		}
	    			    	setHiddenView(false);
	                        if(x<left_x)
	                            return false;
	                        if(x>right_x)
	                            return false;
	                        break;
	    		        }
	    		    	if (x<left_x || x>right_x)//outside the video area
	    		    		return false;
	    		    	
						if (isPTZBAR()) {
	    					ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
	    		        	ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
	    		        	PTZ_MoveCtrl(point, true);
						}
	        		} else {
	        			if (isPTZBAR()) {
	        				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
	        				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
	        				PTZ_MoveCtrl(point, true);
	        			}
	        		}
		    	} break;
		        case MotionEvent.ACTION_MOVE: {
	       			Log.i("DeviceView", "### Move");
	            	if (!isPortrait && ((y < touch_top_y_height) || (y > ActivityCommonAction.DM_HEIGHT-touch_bottom_y_height))) {
	            		resetViewTimeCount();
	            	} 
		        		if (currentSplitViewCount == 1 && (!isPTZBAR())){
		    	   			System.out.println("currentSplitViewCount " +currentSplitViewCount);
	        				// The drag offset is measured from the DOWN position, so the view
	        				// follows the finger.
	        				new_x = x-lastCamViewX;
	        		    	haveMove=true;
	        		    	if (isPortrait) {
		                     objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, (int)new_x, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));
	        		    	} else {
		                     objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, (int)new_x + ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));	        		    		
		        		    }
	        			} else if (currentSplitViewCount == 4 ||currentSplitViewCount == 9 ||currentSplitViewCount == 16 ||currentSplitViewCount == 25 || currentSplitViewCount == 36 ){
		    				new_x = x-lastCamViewX;
		    		    	haveMove=true;
		    		    	resetZoomParameter();
		    		    	int i,j;
		    		    	int index =0;
		    		    	// Cells per row of the square grid: 4 gives 2, 9 gives 3, 36 gives 6.
		    		    	int avaliable = (int)Math.sqrt(currentSplitViewCount);
		    		    	if (isPortrait) {
		    		    		if (isMultipleDevice) {//multiple device need special handle
		    		    			// In multiple-device mode each page uses a consecutive block
		    		    			// of views. A 9-split on page 2 uses views 18..26.
		    		    			index = currentSplitViewCount * splitPageNumber;
		    		    			for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + index + j;//multiple device
			        		    			// Each cell is shifted by the drag distance, keeping
			        		    			// its row. Its x is rebuilt as column * width rather
			        		    			// than taken from the stored x.
			        		    			objArrayView[currentIndex].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[currentIndex].w, objArrayView[currentIndex].h, (int)new_x + objArrayView[currentIndex].w*j, objArrayView[currentIndex].y));
		            		    		}        		    			
		            		    	}	
		    		    		} else {
		    		    			// Maps each split position to the view index shown there.
		    		    			// Every shown view must have now_pos below
		    		    			// currentSplitViewCount. Positions no view claims stay 0 and
		    		    			// so move view 0.
		    		    			int pos[] = new int[currentSplitViewCount];//view index per split position
		    		    			for (int pos_i=0;pos_i<75;pos_i++) {
		    		    				if (objArrayView[pos_i].is_Show) {
		    		    					pos[objArrayView[pos_i].now_pos] = pos_i;
		    		    				}
		    		    			}
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + j;
			        		    			objArrayView[pos[currentIndex]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[currentIndex]].w, objArrayView[pos[currentIndex]].h, (int)new_x + objArrayView[pos[currentIndex]].w*j, objArrayView[pos[currentIndex]].y));
		            		    		}        		    			
		            		    	}
		    		    		}
		       		     	} else {//landscape
		    		    		// Left edge of the centred landscape video area. It matches the
		    		    		// single-view layout below, so grid cells move within the same
		    		    		// box.
		    		    		int side = ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2);
		    		    		if (isMultipleDevice) {//multiple device need special handle
			    		    		index = currentSplitViewCount * splitPageNumber;//multiple device
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0;j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + index + j;//multiple device
			        		    			objArrayView[currentIndex].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[currentIndex].w, objArrayView[currentIndex].h, (int)new_x + side + objArrayView[currentIndex].w*j, objArrayView[currentIndex].y));
		            		    		}        		    			
		            		    	}	
		    		    		} else {
		    		    			int pos[] = new int[currentSplitViewCount];//view index per split position
		    		    			for (int pos_i=0;pos_i<75;pos_i++) {
		    		    				if (objArrayView[pos_i].is_Show) {
		    		    					pos[objArrayView[pos_i].now_pos] = pos_i;
		    		    				}
		    		    			}		    		    			
			    		    		for (i=0;i< avaliable;i++) {
			    		    			for (j=0; j< avaliable;j++) {
			    		    				int currentIndex = i*avaliable + j;
			        		    			objArrayView[pos[currentIndex]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[currentIndex]].w, objArrayView[pos[currentIndex]].h, (int)new_x + side + objArrayView[pos[currentIndex]].w*j, objArrayView[pos[currentIndex]].y));
		            		    		}        		    			
		            		    	}
		    		    		}
		        			}
		        		
		        	} else
		        		resetZoomParameter();
	        		
	        	} break;
		        case MotionEvent.ACTION_UP: {
		        	Log.i("DeviceView", "### Up");
		        	if (haveMove) {
		        		boolean isChange = false;
		        		int toChannel,page = 0;
		        		int	sCount = 1;
		        		int limit;
		        		toChannel = mainChannel;
		        		if (isPortrait) {
		        			// A swipe must travel half the portrait width to change channel or
		        			// page; with DM_WIDTH 1080 that is 540 px.
		        			limit = ActivityCommonAction.DM_WIDTH/2;
		        		} else {//landscape,different
		        			// In landscape DM_WIDTH is the short, vertical side, so a third of it
		        			// is used; 1080 gives 360 px.
		        			limit = ActivityCommonAction.DM_WIDTH * 1/3;
		        		}
		        		// Pages available across the 75 views, using integer division: split 4
		        		// gives 18, 9 gives 8, 16 gives 4, 36 gives 2.
		        		sCount = 75/currentSplitViewCount;
						Log.i("DeviceView", "mainChannel=" + mainChannel + " buttonTag=" + buttonTag);
		        		if(new_x>limit) {
		        			resetZoomParameter();
		        			// Swipe right selects the previous channel, wrapping through 64 slots
		        			// and then clamping to the last camera. With 16 cameras, channel 0
		        			// gives 63 and then 15; channel 5 gives 4.
		        			toChannel = (mainChannel+64-1)%64;
		        			if (toChannel+1 > m_number_of_cameras)
		        				toChannel = m_number_of_cameras-1;
		        			// The previous page counts from mainChannel. Below page 0 it searches
		        			// down for the last page whose first slot holds a camera. With split 4
		        			// and 10 cameras: sCount 18, pages 17..3 start at or past slot 10, so
		        			// page 2 (slot 8) is chosen.
		        			page		= mainChannel/currentSplitViewCount-1;
		        			if (page<0) {
		        				for (page=sCount-1;page>0;page--) {
		        					if (page * currentSplitViewCount < m_number_of_cameras) {
		        						break;
		        					}
		        				}
		        			}
		        			isChange	= true;
							Log.i("DeviceView", "toChannel=" + toChannel);
		        		} else if(new_x<-limit) {
		        			resetZoomParameter();
		        			// Swipe left selects the next channel and wraps to 0 past the last
		        			// camera. With 16 cameras, channel 15 gives 16, which exceeds the
		        			// count, so it becomes 0.
		        			toChannel = (mainChannel+1)%64;
		        			if (toChannel+1 > m_number_of_cameras)
		        				toChannel = 0;
		        			// The next page wraps to 0 when it passes sCount or starts beyond the
		        			// cameras. With split 4, 10 cameras and mainChannel 8: page 3, 3*4+1 =
		        			// 13 > 10, so page 0.
		        			page		= mainChannel/currentSplitViewCount+1;
		        			if (page+1 > sCount || ((page * currentSplitViewCount+1) > m_number_of_cameras)) {
		        				page = 0;//back to first page
		        			}
		        			isChange	= true;
							Log.i("DeviceView", "toChannel=" + toChannel);
		        		}		        		

						if (isChange) {
		        			// Queued frames are dropped before the new channel or page is shown.
		        			FrameReceiveQueue.m_videoQueue.clear();
		        			resetZoomParameter();
		        			if (currentSplitViewCount==1) {
			   	        		showOnlyView(toChannel);
		        				m_is_SbT_MD = false;
				    		} else if (currentSplitViewCount ==4 || currentSplitViewCount ==9 || currentSplitViewCount ==16 || currentSplitViewCount ==25 || currentSplitViewCount ==36) {
				    			if (!isMultipleDevice) {
				    				showSplit(page,currentSplitViewCount);
			        				m_is_SbT_MD = false;
				    			} else {
				    				// In multiple-device mode the page switch also refreshes the
				    				// channels, records the page's first slot and runs the connect
				    				// task directly in this call.
				    				showSplitForMultipleDevice(page,currentSplitViewCount,-1);
				    				checkCh();
				    				recordLastDeviceInfoByPos(page*currentSplitViewCount);//record current page
				    				ConnectMultipleDevice_Thread.run();
				    			}
				    		}
		    				if (!isMultipleDevice) {
		    					if (!isIPCAM_Device(m_dev_type)) {
		    						changePageForRTSPLiveCHs();
		    					}
		    				}
		    				if (isMultipleDevice) {
		    					recordLastDeviceInfoByPos(page*currentSplitViewCount);//record current page
		    				}
		    				
		    				m_is_MD_to_1D = false;
                            checkCh();
							lastViewFromTouch = false;//when swiping, always reset lastViewFromTouch
							// -1 means no slot is selected, so the next tap is a first tap.
							nowSelectCh = -1;
		    			}
	        			if (currentSplitViewCount==1) {
	        				if (isPortrait) {
	                            objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH*3/4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH*3/4)/2));//turn back to default size
	                        } else {
	                        	objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio),ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT/2 - (int)(ActivityCommonAction.DM_WIDTH*m_landscape_ratio/2),	0));
	                        }
	        			} else if (currentSplitViewCount == 4 ||currentSplitViewCount == 9 ||currentSplitViewCount == 16 ||currentSplitViewCount == 25 || currentSplitViewCount == 36 ) {
	        				if (isPortrait) {
	        					for (int i = 0; i < 75; i++) {
									// Only visible views with a valid split position are moved
									// back to their stored x and y.
									if ((objArrayView[i].is_Show) && ((objArrayView[i].now_pos >= 0) && (objArrayView[i].now_pos < currentSplitViewCount))) {
										objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h, objArrayView[i].x, objArrayView[i].y ));
		        					}
								}
		    				} else {//landscape
		    					Log.i("DeviceView", "width view back to correct position");
		    					for (int i = 0; i < 75; i++) {
									if (objArrayView[i].is_Show && (objArrayView[i].now_pos >= 0) && (objArrayView[i].now_pos < currentSplitViewCount)) {
										objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h, objArrayView[i].x, objArrayView[i].y ));
									}
								}
		    				}
	        			}
	        			
	        			// After a horizontal drag of more than 20 px, tap handling is skipped. A
	        			// smaller drag still counts as a tap on the touched view.
	        			if (new_x>20||new_x<-20) {
		        			break;
		        		}
	        		}
		        	if (enableTouch) {	
		        		if (isPTZBAR()) {
		        			point = new Point((int)x, (int)y);
		        			PTZ_MoveCtrl(point, false);
		        		} else {
			        		nowFocusChannel = buttonTag;
			        		if (is_recvAudio) {
			        			audioRecv_Btn_Function(true);
			        		}
		                    int cur_total_number_of_cameras;
		                    if (isMultipleDevice) {
		                    	// In multiple-device mode any of the 75 slots may be tapped.
		                    	// Otherwise taps past the camera count are ignored.
		                    	cur_total_number_of_cameras = 75;
		                    } else {
		                    	cur_total_number_of_cameras = m_number_of_cameras;
		                    }
		                    if ((buttonTag+1) > cur_total_number_of_cameras)
		        				break;
		        			if ((nowSelectCh != -1) && (nowSelectCh == buttonTag)) {//second tap on the selected channel
		       		    		// Decoding is paused while the layout switches and resumed once it
		       		    		// finishes.
		       		    		H264Decoder.H264Thread_StopUpdate();
		        				// lastViewNum doubles as the flag for a saved grid. Zero means
		        				// there is nothing to restore.
		        				if (lastViewFromTouch && (lastViewNum != 0)) {//back from a single channel to the saved grid
		        					lastViewFromTouch = false;
		        					Log.i("DeviceView", "lastViewFromTouch FALSE");
		        					currentSplitViewCount = lastViewNum;
		        					splitPageNumber = lastSplitPage;
		        					for (int i=0;i<75;i++) {
		        						if (lastViewIsShow[i]) {
		        							if (isPortrait)
		        								objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount,lastViewPos[i]);
		        							else
		        								objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount,lastViewPos[i]);
		  		        					objArrayView[i].is_Show = true;
		        							// The frame size ends as that of the last restored
		        							// view; all cells of a split share one size.
		        							m_frame_screen_width = objArrayView[i].w;
		        							m_frame_screen_height = objArrayView[i].h;
		        							MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);

		        						} else
		        							objArrayView[i].is_Show = false;
		        					}
		        					m_rtsp_res = getRTSPResolution(currentSplitViewCount);//RESTORE m_rtsp_res
		        					resetZoomParameter();
			        				// && binds tighter than ||, so this reads !isMultipleDevice &&
			        				// (m_is_SbT_MD || m_is_MD_to_1D).
			        				if (!isMultipleDevice && m_is_SbT_MD || !isMultipleDevice && m_is_MD_to_1D) {
			        					if (m_is_SbT_MD || m_is_MD_to_1D) {//from one ch back to multiple devices
				        					DeviceContent dev_content = getDeviceContent("Custom/Multiple");
				                            last_dev_type = dev_content.dev_type;
				                            lastDevice_name = dev_content.dev_name;
				                            lastServer_name = dev_content.server_name;
				                            isMultipleDevice=true;
				                            m_group_id = 0;
				                            m_dvr_url = "";
				                            m_qr_code = "";
				                            m_default_view = 4;
				                            // The multiple-device view always uses 64 cameras.
				                            m_number_of_cameras = 64;
				                            m_gpsTextView.setText("");
				                            devicePicker.setSelection(0,true);
				                            m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
				                            dvr_Btn_title = "Custom/Multiple";
				                            disableUIButton(m_number_of_cameras);
				                            m_is_rtsp = false;
				                            // When audio is being sent, device audio input is
				                            // turned off first and then set again from
				                            // is_sendAudio.
				                            if (is_sendAudio) {
			                        			SetALLMultipleDeviceAudioInput(false);
			                        		}
				                            SetALLMultipleDeviceAudioInput(is_sendAudio);
				                            setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
			        					}
			        					
			    						showSplitForMultipleDevice(splitPageNumber,currentSplitViewCount,-1);
			    						recordLastDeviceInfoByPos(lastFocusPos);
				                        changeMD_channels();
			        				}
			        				if (isMultipleDevice || !isMultipleDevice && !isIPCAM_Device(m_dev_type))
			        					changePageForRTSPLiveCHs();
			        				
				                    lastViewNum = 0;
				                    lastSplitPage = 0;
	                                checkCh();
		        				} else {//from the grid to a single channel
		        					Log.i("DeviceView", "lastViewFromTouch TRUE");
		        					lastViewFromTouch = true;
			                        lastViewNum = 0;
		        					// Snapshot of the visible views and positions for the return
		        					// tap. lastViewNum counts the visible views.
		        					for (int i=0;i<75;i++) {
		        						if (objArrayView[i].is_Show) {
		        							lastViewIsShow[i] = true;//save current state to restore the grid later
		        							lastViewPos[i] = objArrayView[i].now_pos;
		        							lastViewNum++;
		        						} else {
		        							lastViewIsShow[i] = false;
		        						}
		        					}
		        					resetZoomParameter();
				        			if (isMultipleDevice) {//from multiple 
				        				m_is_MD_to_1D = true;
				        				m_needResetEventPageforMDto1D = true;
				        				int dvr_index;
				                        dvr_index = getCurrentDeviceIndexFromPickerByName(allCountries,lastFocusDvrName,lastFocusServerName);
				                        DeviceContent dev_content;
				                        // A channel on an unconnected device listed as a CMS
				                        // server is reached through its server entry.
				                        if (MapCtrl.IsDeviceConnected(lastFocusDvrName)==0 && "DVR/CMS Server".equals(lastFocusDvrType)) {//if focused CH is server,then should use server info
				                        	dev_content = getDeviceContent(lastFocusServerName);//for switch to single CH
				                        } else {
				                        	dev_content = getDeviceContent(lastFocusDvrName);//for switch to single CH
				                        }
				                        last_dev_type = dev_content.dev_type;
				                        lastDevice_name = dev_content.dev_name;
				                        lastServer_name = dev_content.server_name;
			                            lastSplitPage = splitPageNumber;
				                        devicePicker.setSelection(dvr_index,true);
			                            if (isPlayBack) {
			                            	dev_content = getDeviceContent(lastFocusDvrName);
			                            	if ("DVR/CMS Server".equals(dev_content.dev_type))//if CMS,then set server/client queue to empty
				                                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
				                            MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
			                            }
				                        // The same server fallback is applied to the tapped slot's
				                        // device.
				                        if (MapCtrl.IsDeviceConnected(currentDevices[buttonTag].cms_server)==0 && "DVR/CMS Server".equals(currentDevices[buttonTag].dev_type)) {
				        				dvr_Btn_Function_for_MD_SbT(dvr_index,currentDevices[buttonTag].cms_server, currentDevices[buttonTag].ch);
				                        } else {
				        				dvr_Btn_Function_for_MD_SbT(dvr_index,currentDevices[buttonTag].dev_name, currentDevices[buttonTag].ch);
				                        }
				        			} else {
				        				closeALLRTSPLiveCH(dvr_Btn_title, 1L << buttonTag);//for just close_gridPage & show 1 CAM
		    				        	if(isPlayBack) {
			                            	DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
			                            	if ("DVR/CMS Server".equals(dev_content.dev_type))//if CMS,then set server/client queue to empty
				                                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);//true to clear queue
				                        	MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
		    				        	}
			                            showOnlyView(buttonTag);
				        				if ((m_is_rtsp && !isPlayBack)
					                    && ((!isIPCAM_Device(m_dev_type)))) {
					                        boolean is_hited_audio_port = false;
	     									boolean rtspExist = RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1L << buttonTag, is_hited_audio_port, isPlayBack, m_rtsp_res, true);
	     	                                if (!rtspExist) {
	     	                                	SendRTSPLiveCH_URLCmd(m_device_data, 1L << buttonTag, m_rtsp_res, m_switchable, false, isPlayBack);//do this for showOnly Mode
	     	                                }
				        				}
				        			}			        			
		        				}
			        			
			        			if(is_recvAudio) {
					        		audioRecv_Btn_Function(true);
					        	}
			    				nowSelectTimeCount=0;
		        				H264Decoder.H264Thread_StartUpdate();
								break;
		        			}
		        			// The first tap outlines the tapped view. A second tap on the same
		        			// slot while nowSelectCh still holds it switches the layout.
		        			camFrame.img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[buttonTag].w, objArrayView[buttonTag].h, objArrayView[buttonTag].x, objArrayView[buttonTag].y));
							if (nowSelectCh==-1)
		        				camFrame.img.setVisibility(View.VISIBLE);
		        			// The outline timer is refilled to 4 ticks. A new 1 s callback is
		        			// posted only when none is counting.
		        			if (nowSelectTimeCount>0) {
		        				nowSelectTimeCount=4;
		        			} else {
		        				nowSelectTimeCount=4;
		        				handler.postDelayed(closeCamFrame_Delay, 1000); 
		        			}
		        			// In multiple-device mode the tapped slot's device is recorded as the
		        			// focused one.
		        			nowSelectCh=buttonTag;
		        			if (isMultipleDevice)
								recordLastDeviceInfoByPos(nowSelectCh);
		        		}
		        	}
		        } break;
		        default:
		        	break;
	        }
	    	} catch(Exception e) {
	    		
	    	}  
    	}
        // Touches are always consumed, so other listeners never receive them.
        return true;
	}
}
