package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Activity that shows live video and playback of one device or of several devices in a split grid.
 * Every Handler below is created in the constructor, so each one is bound to the Looper of the
 * thread that builds the activity, and its UI work runs there.
 */
public class DeviceView  extends Activity implements
	MapCtrl_H,Message_H, View.OnTouchListener
{
	public static String dvr_Btn_title;
	static boolean exitView;
	public static boolean isPlayBack;
	private static TextView labelTimer;
	/**
	 * Static and shared by every instance. 75 is the slot count used by every per-slot array and
	 * queue here. Frame updates lock on this array.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	/**
	 * Date and time used when opening playback by time. It is cut to short when sent.
	 */
	static int m_year = 0;
	static int m_month = 0;
	static int m_day = 0;
	static int m_hour = 0;
	static int m_minute = 0;
	static int m_second = 0;
	public static Boolean isMultipleDevice = false;
	private long PB_time;
	private ImageButton audioSend_Btn;
	private ProgressBar circleProgress;
	private int currentSplitViewCount;
	private Spinner devicePicker;
	private boolean is_sendAudio;
	private String lastFocusDvrName;
	private String lastFocusDvrType;
	private String m_dev_type;
	private TextView m_gpsTextView;
	private String m_rtsp_res;
	private String m_sys_date_format;
	private WebView m_webView;
	private int mainChannel;
	private LinearLayout progress_layout;
	private AlertDialog m_mirrorAlertDlg = null;
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private long m_labelTime_sec = 0;
	private int m_default_view = 4;
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	/**
	 * -1 until the first channel reports a time.
	 */
	private int m_first_update_channel = -1;
	private int splitPageNumber = 0;
	private AlertDialog m_alertDlg = null;
	/**
	 * The auto-close thread treats -1 as a failed open. Start value is 1.
	 */
	private long m_openPBResult = 1;
	private long m_sendPBResult = 1;
	/**
	 * Polled from the auto-close worker thread.
	 */
	private boolean m_sendPlaybackCmd = false;
	/**
	 * what codes for frameUpdateHandler: 1 is a frame and 2 is a camera title.
	 */
	final int MSG_UPDATE_IMAGE = 1;
	final int MSG_UPDATE_CAMERA_TITLE = 2;
	final int MSG_UPDATE_GPS = 3;
	final int MSG_DEVICE_FAIL = 98765;
	final int MSG_DEVICE_CHANGE = 98764;
	final int MSG_CLEAN_IMAGE = 95763;
	final int MSG_CONNECT_MULTIPLE_DEVICE = 5;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME = 6;
	final int MSG_CHANGE_PAGE_SbT = 7;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE = 8;
	final int MSG_DISCONNECT_SINGLE_DEVICE = 9;
	AlertDialog m_selectDeviceAlertDlg = null;
	private int m_nowSelectDVR_index = -1;
	private int m_group_id = -1;
	private int lastFocusPos = -1;
	ArrayList<String> posList = new ArrayList<String>();
	public CurrentDevice[] currentDevices = null;
	private Bitmap[] ImgCH_Bitmap = null;
	private boolean is_disconnecting = false;
	private int lastSplitPage = 0;
	private boolean m_is_SbE_MD = false;
	public boolean m_is_SbT_MD = false;
	public boolean m_is_MD_to_1D = false;
	boolean m_needResetEventPageforMDto1D = true;
	public boolean m_return = false;
	private int touch_top_y_height = 68;
	private int touch_bottom_y_height = 68;
	ArrayList<String> disconnectedMultipleList = new ArrayList<String>();
	ArrayList<String> disconnectedSingleList = new ArrayList<String>();
	AlertDialog m_disconnectAlertDlg = null;
	boolean reconnectNeedWaitDlg = true;
	AlertDialog m_audioBroadcastAlertDlg = null;
	private boolean m_is_SbT = false;
	private boolean m_is_SbE = false;
	private boolean m_is_pb_normal_play = false;
	private int goBack_count = 1;
	public boolean stopUpdateView = false;
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page = false;
	private boolean is_gotoCust_page = false;
	private boolean is_goto_page = false;
	/**
	 * Sent to stopAnimating.
	 */
	final int MSG_CONNECT_STOP = 98762;
	final int MSG_NOT_CONNECT_STOP = 98761;
	final int MSG_SERVER_DEVICE_CHANGE = 98760;
	private String lastDevice_name = "";
	private String lastServer_name = "";
	private String last_dev_type = "";
	private HashMap<String, DeviceContent> devTable_tmp = new HashMap<String, DeviceContent>();
	private AlertDialog m_serverDevChangeAlertDlg = null;
	private boolean m_back_btn_press = false;
	private boolean m_rtsp_pushAlarmReconnet = false;
	private int m_switchable = 1;
	private boolean m_is_rtsp = false;
	/**
	 * what codes read by waitDataPortOver.
	 */
	final int MSG_RTSP_SBE_PB_TYPE = 9 ;
	final int MSG_RTSP_SBT_PB_TYPE = 10 ;
	final int MSG_RTSP_PUSHALARM_PB_TYPE = 11 ;
	private float m_landscape_ratio = 1.00f ;
	/**
	 * Zoom limits, as multiples of the scale.
	 */
	private final float MAX_ZOOM_SCALE = 8.0f;
	private final float MIN_ZOOM_SCALE = 1.0f;
	/**
	 * Fit scale of the current frame in the view. The last_* fields keep the previous fit.
	 */
	private float default_W_ZOOM_SCALE = 1.0f;
	private float default_H_ZOOM_SCALE = 1.0f;
	private float last_W_ZOOM_SCALE = 1.0f;
	private float last_H_ZOOM_SCALE = 1.0f;
	public int m_mode = 0;
	private boolean m_is_zooming = false;
	private boolean m_is_mlutiPoint_action = false;
	private Bitmap[] ImgCH_Portrait = new Bitmap[75];
	private Bitmap[] ImgCH_Landscape = new Bitmap[75];
	private boolean m_nowCH_has_video_update = false;

	//Adjust the size of the image at main device
	private String MAX_RES = "1920x1080";

	//add for google map feature
	private GoogleMapObject m_googleMapObj = null;
	private boolean m_open_google_map = false;
	private boolean m_first_gps_data = true;
	private CustomedSpinner m_gps_name_spinner = null;
	private ArrayAdapter<String> m_gps_name_adapter = null;
	private String currentSelectGPS = "";

	/**
	 * Builds every handler. Field initializers have already run, so the fields read here hold
	 * their start values.
	 */
	public DeviceView()
	{
		wait_map_init_count = 0;
		nowFocusChannel = 0;
		videoPlayback = null;
		isLocalPB = false;
		KEY_SelectedFileStringList = "SelectedFileStringList";

		showAlarmNotifyMsgHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ActivityCommonAction.showAlarmNotifyMsg(DeviceView.this, 3, "reflection_checkingNotifyForPlay_Function");
			}
		};

		// Sends the current alarm to search by time again; the auto-close thread uses this for its
		// retries.
		retryPlayAlarmNotifyHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);
			}
		};

		playAlarmNotifyHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				playAlarmNotify();
			}
		};

		// Plays the alarm notify record for its playback length, then stops the playback.
		autoClosePlaybackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// This runs on a worker thread because it sleeps for up to the whole playback
				// length.
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// The playback length is read once, when the thread starts.
							int playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec;
							// Phase one retries at most twice to get the device into the PLAY
							// state. Each retry resends the search through the main thread.
							int retry_count = 2;
							while(retry_count > 0 && isPlayBack)
							{
								// Polls in 100 ms steps until a playback command has been sent.
								if(!m_sendPlaybackCmd)
								{
									Thread.sleep(100);
									continue;
								}
								// An open result of -1 ends the wait. The stop step below still
								// runs if playback is on.
								if(m_openPBResult == -1)
								{
									break;
								}
								Thread.sleep(1000);
								// PB state is read only once the status reflects the command that
								// was sent.
								if(!MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									continue;
								}
								if(MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_PLAY_STATE.get_value())
								{
									break;
								}
								Thread.sleep(1000);
								// Clearing the flag makes the loop wait until the resent search
								// has issued its command again.
								m_sendPlaybackCmd = false;
								retryPlayAlarmNotifyHandler.sendMessage(retryPlayAlarmNotifyHandler.obtainMessage());
								retry_count--;
							}
							long first_sec = m_labelTime_sec;
							int play_sec = 0;
							int process_sec = 0;
							// Phase two counts seconds in which the playback time moved forward.
							// It ends after playback_sec such seconds, or when playback stops.
							while(play_sec < playback_sec && isPlayBack)
							{
								if(!m_sendPlaybackCmd)
								{
									Thread.sleep(100);
									continue;
								}
								if(m_openPBResult == -1)
								{
									break;
								}
								long last_sec = m_labelTime_sec;
								Thread.sleep(1000);
								if(MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									// A STOP state is believed only after more than two valid
									// polls.
									if(++process_sec > 2 && MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_STOP_STATE.get_value())
									{
										break;
									}
									// count only seconds in which the playback time moved forward a little
									if(m_labelTime_sec - last_sec <= 10 && m_labelTime_sec - last_sec >= 0)
									{
										if(m_labelTime_sec - last_sec != 0)
										{
											play_sec++;
										}
										continue;
									}
									// A jump back or a jump of more than 10 s resets the count, so
									// the seconds must play in one run. Example: with playback_sec
									// 10, a seek of 30 s after 6 counted seconds starts over at 0.
									play_sec = 0;
								}
							}
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Playback is stopped only if it is still on; it may already have been
						// stopped elsewhere.
						if(isPlayBack)
						{
							stopPlaybackHandler.sendMessage(stopPlaybackHandler.obtainMessage());
						}
						// The alarm state goes back to NOT_CHECK only if it is still PROCESSING.
						if(AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING)
						{
							AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
						}
					}
				}.start();
			}
		};

		lastSplitPageNumber = splitPageNumber;
		lastCurrentSplitViewCount = currentSplitViewCount;
		m_videoUpdateQueue = new ArrayList<ArrayBlockingQueue<FrameImgObj>>(36);
		matrix_value_tmp = new float[9];
		lastScaleType = ImageView.ScaleType.FIT_XY;

		frameUpdateHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					// The decoder's frame count is decremented for every frame message, including
					// ones dropped while stopUpdateView is set, so the count stays balanced.
					case 1:
						H264Decoder.decreaseMsgFrameCount();
						break;
					default:
						break;
				}
				// The 75 per-slot queues are created on the first message, not in the constructor.
				// Every index up to 74 must exist before get(ch) or get(pos).
				if(m_videoUpdateQueue.size() == 0)
				{
					for(int i=0; i<75; i++)
					{
						// Capacity 2: at most the newest pending frame plus the one being added.
						ArrayBlockingQueue<FrameImgObj> chQueue = new ArrayBlockingQueue<FrameImgObj>(2);
						m_videoUpdateQueue.add(chQueue);
					}
				}
				if(!stopUpdateView)
				{
					switch(msg.what)
					{
						case 1:
						{
							FrameImgObj frameObj = (FrameImgObj)msg.obj;
							if(frameObj != null && frameObj.m_devName != null)
							{
								// When the split count or page changed since the last frame, this
								// frame is queued into every slot that is not shown. The
								// last-layout values are then updated, so this runs once per
								// layout change.
								if(lastCurrentSplitViewCount != currentSplitViewCount || lastSplitPageNumber != splitPageNumber)
								{
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									for(int i=0; i<75; i++)
									{
										synchronized(objArrayView)
										{
											if(!objArrayView[i].is_Show)
											{
												try
												{
													ArrayBlockingQueue<FrameImgObj> tempChQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(i);
													// Older frames are drained until one is left before
													// the put. With capacity 2 this means put() never
													// blocks the handler thread.
													while(tempChQueue.size() > 1)
													{
														FrameImgObj oldFrameImgObj = tempChQueue.take();
														// Dropped frames have their fields cleared so their
														// bitmaps are no longer held.
														oldFrameImgObj.m_devName = null;
														oldFrameImgObj.m_img = null;
													}
													tempChQueue.put(frameObj);
												}
												catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
									}
									lastCurrentSplitViewCount = currentSplitViewCount;
									lastSplitPageNumber = splitPageNumber;
								}
								else if(!isMultipleDevice)
								{
									int ch = msg.arg1;
									try
									{
										if(m_videoUpdateQueue != null)
										{
											ArrayBlockingQueue<FrameImgObj> tempChQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(ch);
											while(tempChQueue.size() > 1)
											{
												FrameImgObj oldFrameImgObj = tempChQueue.take();
												oldFrameImgObj.m_devName = null;
												oldFrameImgObj.m_img = null;
											}
											tempChQueue.put(frameObj);
										}
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								WeakReference<FrameImgObj> mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
								String dev_name = frameObj.m_devName;
								if(isMultipleDevice && !isLocalPB)
								{
									int ch = msg.arg1;
									int pos = msg.arg2;
									if(pos != -1)
									{
										// getPositionList returns every grid position that shows
										// this device and channel. posList is a shared field and
										// is overwritten here.
										posList = getPositionList(dev_name, ch);
										int size = posList.size();
										for(int i=0; i<size; i++)
										{
											pos = Integer.valueOf(posList.get(i));
											FrameImgObj newFrameObj;
											// A channel shown in several positions gets its own bitmap copy for each.
											if(size > 1)
											{
												newFrameObj = new FrameImgObj();
												newFrameObj.m_devName = dev_name;
												// Each copy is a mutable bitmap, so positions do not
												// share one Bitmap instance.
												newFrameObj.m_img = frameObj.m_img.copy(frameObj.m_img.getConfig(), true);
											}
											else
											{
												newFrameObj = frameObj;
											}
											try
											{
												if(m_videoUpdateQueue != null)
												{
													ArrayBlockingQueue<FrameImgObj> tempPosQueue = (ArrayBlockingQueue<FrameImgObj>)m_videoUpdateQueue.get(pos);
													while(tempPosQueue.size() > 1)
													{
														FrameImgObj oldFrameImgObj = tempPosQueue.take();
														oldFrameImgObj.m_devName = null;
														oldFrameImgObj.m_img = null;
													}
													tempPosQueue.put(newFrameObj);
												}
											}
											catch (InterruptedException e) {
												e.printStackTrace();
											}
											if(frameObj.m_img != null)
											{
												// Drawing locks on the slot's ImageView. The old
												// drawable is cleared before the new bitmap is set.
												synchronized(objArrayView[pos].img)
												{
													if(objArrayView[pos].img.isShown())
													{
														objArrayView[pos].img.setImageDrawable(null);
														if(mFrameObjReference.get() == null)
														{
															mFrameObjReference = new WeakReference<FrameImgObj>(newFrameObj);
														}
														objArrayView[pos].img.setImageBitmap(mFrameObjReference.get().m_img);
														objArrayView[pos].img.invalidate();
													}
												}
											}
										}
									}
									// The multi-device path ends here; the single-device drawing
									// below is never reached for it.
									break;
								}
								// Marks that the main channel delivered video while a single split
								// is shown.
								if(currentSplitViewCount == 1 && mainChannel == msg.arg1)
								{
									m_nowCH_has_video_update = true;
								}
								if(currentSplitViewCount == 1 && frameObj.m_img != null
									&& objArrayView[msg.arg1].img.isShown()
									&& (frameObj.m_img.getWidth() != 0 || frameObj.m_img.getHeight() != 0))
								{
									// Fit scale is view size over frame size. Example: a 1080x608
									// view showing a 1920x1080 frame gives 0.5625 and about 0.563.
									default_W_ZOOM_SCALE = (float)objArrayView[msg.arg1].img.getWidth() / frameObj.m_img.getWidth();
									default_H_ZOOM_SCALE = (float)objArrayView[msg.arg1].img.getHeight() / frameObj.m_img.getHeight();
									ImageView.ScaleType currentScaleType = objArrayView[msg.arg1].img.getScaleType();
									// Keep the user's zoom when the frame size changes.
									if(lastScaleType == currentScaleType && currentScaleType == ImageView.ScaleType.MATRIX
										&& (last_W_ZOOM_SCALE != default_W_ZOOM_SCALE || last_H_ZOOM_SCALE != default_H_ZOOM_SCALE))
									{
										Matrix matrix = objArrayView[msg.arg1].img.getImageMatrix();
										matrix.getValues(matrix_value_tmp);
										// A zero last scale would make the ratio infinite, so the
										// scale entries are left as they are in that case.
										if(last_W_ZOOM_SCALE != 0.0f)
										{
											// Matrix slots 0 and 4 hold the x and y scale. Both
											// are multiplied by the ratio of the new fit scale to
											// the old one, so the user's zoom over "fit" is kept.
											// Example: old fit 0.5625 (1920-wide frame) and new
											// fit 1.5 (720-wide frame) give a factor of about
											// 2.667, so an x scale of 1.125 (2x the old fit)
											// becomes 3.0 (2x the new fit).
											matrix_value_tmp[0] = matrix_value_tmp[0] * (default_W_ZOOM_SCALE / last_W_ZOOM_SCALE);
											matrix_value_tmp[4] = matrix_value_tmp[4] * (default_H_ZOOM_SCALE / last_H_ZOOM_SCALE);
										}
										matrix.setValues(matrix_value_tmp);
										objArrayView[msg.arg1].img.setImageMatrix(matrix);
									}
									// These values are remembered even when no rescale happened,
									// so the next frame compares against the current fit.
									lastScaleType = currentScaleType;
									last_W_ZOOM_SCALE = default_W_ZOOM_SCALE;
									last_H_ZOOM_SCALE = default_H_ZOOM_SCALE;
								}
								// While going from multiple devices to one in a single split, only
								// frames of the last focused device are drawn.
								if(m_is_MD_to_1D && currentSplitViewCount == 1 && !isLocalPB)
								{
									if(dev_name.equals(lastFocusDvrName) && frameObj.m_img != null)
									{
										synchronized(objArrayView[msg.arg1].img)
										{
											if(objArrayView[msg.arg1].img.isShown())
											{
												objArrayView[msg.arg1].img.setImageDrawable(null);
												if(mFrameObjReference.get() == null)
												{
													mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
												}
												objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
												objArrayView[msg.arg1].img.invalidate();
											}
										}
									}
									break;
								}
								// Java precedence makes this (other device and not a local
								// "Playback" frame) OR a null image. Either case skips drawing.
								if(!dvr_Btn_title.equals(dev_name) && (!isLocalPB || !dev_name.equals("Playback"))
									|| frameObj.m_img == null)
								{
									break;
								}
								synchronized(objArrayView[msg.arg1].img)
								{
									if(objArrayView[msg.arg1].img.isShown())
									{
										objArrayView[msg.arg1].img.setImageDrawable(null);
										if(mFrameObjReference.get() == null)
										{
											mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
										}
										objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
										objArrayView[msg.arg1].img.invalidate();
									}
								}
							}
							break;
						}
						// Camera title messages carry the channel in arg1 and, for multiple
						// devices, the position in arg2.
						case 2:
						{
							FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo)msg.obj;
							if(frameObj_title != null)
							{
								WeakReference<FrameCamTitleInfo> mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
								if(isMultipleDevice && !isLocalPB)
								{
									int pos = msg.arg2;
									int ch = msg.arg1;
									if(mFrameCamTitleRef == null)
									{
										mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
									}
									String ch_title = mFrameCamTitleRef.get().m_camName;
									int text_color = Color.BLUE;
									int ch_num = msg.arg1 + 1;
									if(ch_title == null)
									{
										break;
									}
									if(pos != -1 && ch_title != null)
									{
										if(mFrameCamTitleRef == null)
										{
											mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
										}
										posList = getPositionList(mFrameCamTitleRef.get().m_devName, ch);
										int size = posList.size();
										for(int i=0; i<size; i++)
										{
											pos = Integer.valueOf(posList.get(i));
											// For the CP1133 charset the device title is replaced
											// by a 1-based number. Example: arg1 4 gives
											// "Camera05".
											if(MapCtrl.getDVRCharset(mFrameCamTitleRef.get().m_devName).equals("CP1133"))
											{
												ch_title = "Camera" + String.format("%02d", ch_num);
											}
											// Green marks a slot in playback; blue marks live
											// video.
											if(objArrayView[pos].is_Playback)
											{
												text_color = Color.GREEN;
											}
											// Text and color are set only when one of them
											// differs, which avoids relayout on every title
											// message.
											if(!objArrayView[pos].text.getText().toString().equals(ch_title)
												|| objArrayView[pos].text.getCurrentTextColor() != text_color)
											{
												objArrayView[pos].text.setText(ch_title);
												objArrayView[pos].text.setTextColor(text_color);
											}
										}
									}
								}
								else
								{
									if(mFrameCamTitleRef == null)
									{
										mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
									}
									String ch_title = mFrameCamTitleRef.get().m_camName;
									// Precedence makes this (local playback and not a "Playback"
									// title) OR a null title.
									if(isLocalPB && (mFrameCamTitleRef == null || !mFrameCamTitleRef.get().m_devName.equals("Playback"))
										|| ch_title == null)
									{
										break;
									}
									int text_color = Color.BLUE;
									int ch_num = msg.arg1 + 1;
									if(MapCtrl.getDVRCharset(dvr_Btn_title).equals("CP1133"))
									{
										ch_title = "Camera" + String.format("%02d", ch_num);
									}
									if(objArrayView[msg.arg1].is_Playback)
									{
										text_color = Color.GREEN;
									}
									if(!objArrayView[msg.arg1].text.getText().toString().equals(ch_title)
										|| objArrayView[msg.arg1].text.getCurrentTextColor() != text_color)
									{
										objArrayView[msg.arg1].text.setText(ch_title);
										objArrayView[msg.arg1].text.setTextColor(text_color);
									}
								}
								// The title object's fields are cleared after use in both
								// branches.
								frameObj_title.m_camName = null;
								frameObj_title.m_devName = null;
							}
							break;
						}
						default:
							break;
					}
				}
				else
				{
					// While stopUpdateView is set, frames and titles are discarded. Their
					// references are cleared and nothing is drawn.
					switch(msg.what)
					{
						case 1:
						{
							FrameImgObj frameObj = (FrameImgObj)msg.obj;
							if(frameObj != null && frameObj.m_devName != null)
							{
								frameObj.m_devName = null;
								frameObj.m_img = null;
							}
							break;
						}
						case 2:
						{
							FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo)msg.obj;
							if(frameObj_title != null)
							{
								frameObj_title.m_camName = null;
								frameObj_title.m_devName = null;
							}
							break;
						}
						default:
							break;
					}
				}
			}
		};

		startAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progress_layout.setVisibility(View.VISIBLE);
				circleProgress.setVisibility(View.VISIBLE);
			}
		};

		stopAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = "";
				switch(msg.what)
				{
					case MSG_NOT_CONNECT_STOP:
					{
						dev_name = dvr_Btn_title;
					}
					case MSG_CONNECT_STOP:
					{
						dev_name = (String)msg.obj;
						break;
					}
					default:
						break;
				}

				circleProgress.setVisibility(View.GONE);
				progress_layout.setVisibility(View.GONE);
				// Audio input is turned back on only for a single, connected device while the view
				// is not exiting.
				if(!isMultipleDevice && is_sendAudio)
				{
					if(MapCtrl.IsDeviceConnected(dev_name) > 0L && !exitView)
					{
						MapCtrl.SetAudioInput(dev_name, is_sendAudio);
					}
				}
			}
		};

		// WAIT runs on a new thread; only the size setting and the channel check run here.
		ConnectHandlerForMultipleDevice = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				final DeviceData dev_data = (DeviceData)msg.obj;
				MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
				checkCh();
				new Thread()
				{
					@Override
					public void run()
					{
						WAIT(dev_data);
					}
				}.start();
			}
		};

		// One Thread object for connecting the shown page. Slots run from page*count to
		// page*count+count; example: page 1 with 4 splits gives slots 4..7.
		ConnectMultipleDevice_Thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int status = 0;
				int start = splitPageNumber*currentSplitViewCount;
				int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
				ArrayList<String> nameList = new ArrayList<String>();
				if(currentDevices != null)
				{
					closeALLRTSPLiveCH();
					// First pass closes all RTSP live channels and rebinds every slot. Only the
					// last slot passes 1 as sendUpdate.
					for(int i=start; i<end; ++i)
					{
						String dev_name;
						if(!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						status = (int)MapCtrl.IsDeviceConnected(dev_name);
						modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch,(i==(end-1))?1:0 );
					}

					// Second pass sends device information once per device. nameList removes
					// repeats, and CMS entries use the server name.
					for(int i=start; i<end; ++i)
					{
						String dev_name;
						if(!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						if(!nameList.contains(dev_name))
						{
							runSendOneDeviceInformation.sendMessage(runSendOneDeviceInformation.obtainMessage(5,i,0,currentDevices[i]));
							// status is the connection state of the last slot from the first pass.
							// The 100 ms pause applies only when that slot was not connected.
							if(status==0)
							{
								try
								{
									Thread.sleep(100);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							nameList.add(dev_name);
						}
						// The decoder check is queued once, at the last slot, and only if that
						// slot was connected.
						if(i == end-1 && status > 0)
						{
							checkDecoderState_Handler.sendMessage(checkDecoderState_Handler.obtainMessage());
						}
					}
					nameList.clear();
				}
			}
		});

		// Restarts the decoder and redraws the page only when the spinner is showing and the
		// decoder reports it stopped updating. The spinner is stopped in both cases.
		checkDecoderState_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(circleProgress.getVisibility() == View.VISIBLE && progress_layout.getVisibility() == View.VISIBLE
					&& H264Decoder.H264Thread_IsStopUpdate() == 1)
				{
					H264Decoder.H264Thread_StartUpdate();
					showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
					checkCh();
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
				else
				{
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
			}
		};

		// arg1 is the slot and arg2 the sendUpdate flag.
		changeObjPtr_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 5:
					{
						int pos = msg.arg1;

						int sendUpdate = msg.arg2;
						if(currentDevices != null)
						{
							modifyViewObjForMultipleDevice(currentDevices[pos].dev_name, pos, currentDevices[pos].ch,sendUpdate );
						}
						break;
					}
					default:
						break;
				}
			}
		};

		runSendOneDeviceInformation = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 5:
					{
						CurrentDevice currentDevice = (CurrentDevice)msg.obj;
						// CMS entries are looked up in the database by their server name; other
						// entries carry their own data.
						if(currentDevice.dev_type.equals("DVR/CMS Server"))
						{
							DataBase db = new DataBase(DeviceView.this);
							int index = db.getDeviceIndexByName(currentDevice.cms_server);
							DeviceData dev_data = db.getDeviceData(index);
							sendOneDeviceInformation(dev_data);
							db.close();
						}
						else
						{
							sendOneDeviceInformation(currentDevice.dev_data);
						}
						break;
					}
					default:
						break;
				}
			}
		};

		// Builds a 64-channel mask split into two longs: channels 0-31 go into ch_bits, and
		// channels 32 and up go into ch_bits32 shifted down by 32. Example: channels 3 and 35 give
		// ch_bits 8 and ch_bits32 8.
		ChangePageSbT_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String)msg.obj;
				if(isPlayBack && m_is_SbT_MD)
				{
					long ch_bits32 = 0;
					long ch_bits = 0;
					int start = currentSplitViewCount*splitPageNumber;
					int end = start+currentSplitViewCount;
					ArrayList<String> ch_list = new ArrayList<String>();
					for(int i=start; i<end; ++i)
					{
						// ch_list keeps a channel from being added twice. The += below relies on
						// this, because a repeated bit would carry into the next one.
						if(dev_name.equals(currentDevices[i].dev_name) && !ch_list.contains(String.valueOf(currentDevices[i].ch)))
						{
							if(currentDevices[i].ch < 32)
							{
								ch_list.add(String.valueOf(currentDevices[i].ch));
								ch_bits += 1l <<currentDevices[i].ch ;
							}
							else
							{
								ch_list.add(String.valueOf(currentDevices[i].ch));
								ch_bits32 += 1l << (currentDevices[i].ch - 32);
							}
						}
					}

					// The start time comes from the static m_year..m_second fields, cut to short.
					m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, ch_bits, ch_bits32,
									(byte)15, (short)m_year, (short)m_month, (short)m_day,
									 (short)m_hour, (short)m_minute, (short)m_second);

					m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);


					ch_list.clear();
				}
			}
		};

		// arg1 is the error code, arg2 is 1 for an RTSP device, and obj is the device name.
		alertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int error = msg.arg1;
				int isRtsp = msg.arg2;
				String dev_name = msg.obj.toString();
				String message;
				switch(error)
				{
					// A video format error also closes the RTSP live video.
					case -4:
						RTSPConnectList.closeRtspLiveVideo(dev_name);
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
						break;
					// -1 closes RTSP only for RTSP devices, then takes the generic connect-fail
					// text.
					case -1:
						if(isRtsp == 1)
						{
							RTSPConnectList.closeRtspLiveVideo(dev_name);
						}
						// fall through
					default:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_CONNECT_FAIL);
						break;
					case 36864:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
						break;
					case 40960:
						message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
						break;
				}
				// No dialog is built once the activity is finishing.
				if(!isFinishing())
				{
					m_alertDlg = new AlertDialog.Builder(DeviceView.this).create();
					m_alertDlg.setTitle(R.string.ERROR);
					m_alertDlg.setMessage(message);
					m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(isMultipleDevice)
							{
								if(IsAllMultipleDevice_Disconnect() && RTSPConnectList.m_rtsp_list.size() == 0)
								{
								}
							}
							else if(!m_back_btn_press)
							{
								DataBase db = new DataBase(DeviceView.this);
								String dev_name = devicePicker.getSelectedItem().toString();
								int dvr_index = -1;
								if(dev_name != null)
								{
									dvr_index = db.getDeviceIndexByName(dev_name);
								}
								db.close();
								// Goes back only when the picked name is in the database and the
								// view is not going from multiple devices to one.
								if(dvr_index != -1 && !m_is_MD_to_1D)
								{
									back_Btn_Function();
								}
							}
						}
					});
					m_alertDlg.setCancelable(false);
					m_alertDlg.show();
				}
			}
		};

		waitCtrlPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				H264Decoder.H264Thread_StartUpdate();
				checkCh();
				DeviceData dev_data = (DeviceData)msg.obj;
				MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
				closeRtspLiveVideo(dev_data.m_dev_name);
				H264Decoder.H264Thread_StartUpdate();
				// Single live device: requests RTSP live video for every channel on the page, then
				// returns.
				if(!isMultipleDevice && !isPlayBack)
				{
					setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);
					startAnimating.sendMessage(startAnimating.obtainMessage());
					int start = splitPageNumber*currentSplitViewCount;
					int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
					long chs = 0;
					// Single device: one bit per channel index on the current page. Example: page
					// 1 with 4 splits gives bits 4..7, which is 0xF0.
					for(long i=start; i<end; i++)
					{
						if(((1L << (int)i) & chs) == 0)
						{
							chs |= 1L << (int)i;
						}
					}
					SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
					stopAnimating.sendMessage(stopAnimating.obtainMessage());
					return;
				}
				if(isMultipleDevice && !isPlayBack && !exitView && currentDevices != null)
				{
					int start = splitPageNumber*currentSplitViewCount;
					int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
					if(currentDevices[lastFocusPos].dev_name.equals(dev_data.m_dev_name) && dev_data.m_rtsp)
					{
						setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);
					}
					long chs = 0;
					// Multiple devices: only the channels of this device that are shown on the
					// current page.
					for(long i=start; i<end; i++)
					{
						if(currentDevices[(int)i].dev_name.equals(dev_data.m_dev_name)
							&& ((1L << currentDevices[(int)i].ch) & chs) == 0)
						{
							chs |= 1L << currentDevices[(int)i].ch;
						}
					}
					SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
				}
			}
		};

		// Callers must send one of the three MSG_RTSP_* codes; otherwise pb_type stays null when
		// it is switched on below.
		waitDataPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Rtsp_PB pb_type = null;
				Rtsp_SbT_Data rtsp_sbt_data = null;
				long ch_bits = 0;
				long ch_bits32 = 0;
				switch(msg.what)
				{
					case MSG_RTSP_SBE_PB_TYPE:
						pb_type = (Rtsp_PB)msg.obj;
						break;
					case MSG_RTSP_SBT_PB_TYPE:
						rtsp_sbt_data = (Rtsp_SbT_Data)msg.obj;
						pb_type = rtsp_sbt_data.pbType;
						ch_bits = rtsp_sbt_data.sbt_ch_bits;
						ch_bits32 = rtsp_sbt_data.sbt_ch_bits32;
						break;
					case MSG_RTSP_PUSHALARM_PB_TYPE:
						pb_type = (Rtsp_PB)msg.obj;
						break;
					default:
						break;
				}
				H264Decoder.H264Thread_StartUpdate();
				if(m_is_rtsp)
				{
					if(isMultipleDevice)
					{
						if(currentDevices != null && currentDevices[lastFocusPos] != null)
						{
							setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
						}
					}
					else
					{
						setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
					}
				}
				checkCh();
				// SbE takes the event index from arg1. PushAlarm hands over to
				// playAlarmNotifyHandler.
				switch(pb_type)
				{
					case SbT:
						if(!isMultipleDevice)
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, ch_bits, ch_bits32,
											(byte)15, (short)m_year, (short)m_month, (short)m_day,
											(short)m_hour, (short)m_minute, (short)m_second);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
							break;
						}
						m_openPBResult = MapCtrl.PlaybackOpenByTime(rtsp_sbt_data.dev_name, rtsp_sbt_data.sbt_ch_bits,
										rtsp_sbt_data.sbt_ch_bits32, (byte)15, (short)m_year, (short)m_month, (short)m_day,
										(short)m_hour, (short)m_minute, (short)m_second);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(rtsp_sbt_data.dev_name, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
						break;
					case SbE:
					{
						int select = msg.arg1;
						m_openPBResult = MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)select);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
						break;
					}
					case PushAlarm:
					{
						playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
						break;
					}
					default:
						break;
				}
			}
		};

		// Ignored once the view is exiting.
		waitOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(!exitView)
				{
					H264Decoder.H264Thread_StartUpdate();
					checkCh();
				}
			}
		};

		audioBroadcastNeedWaitDlg = true;
		AudioIn_fail_nameList = new ArrayList<String>();

		audioBroadcastEjectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Failing device names are collected once each.
				if(isMultipleDevice && !AudioIn_fail_nameList.contains((String)msg.obj) && msg.obj != null)
				{
					AudioIn_fail_nameList.add((String)msg.obj);
				}
				if(isMultipleDevice && audioBroadcastNeedWaitDlg)
				{
					audioBroadcastNeedWaitDlg = false;
					// Collect the failures of the next two seconds into one dialog.
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								sleep(2000);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage());
						}
					}.start();
				}
				else if(!isMultipleDevice)
				{
					// Single device: audio send is turned off right away and the button is reset.
					if(is_sendAudio)
					{
						MapCtrl.SetAudioInput(dvr_Btn_title, false);
						audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
						is_sendAudio = !is_sendAudio;
					}
					if(msg.obj != null)
					{
						audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage(0, msg.obj));
					}
				}
			}
		};

		// Several names are joined with ", " and followed by the EJECT2 text; example: A and B
		// give "A, B  " plus that text. A single name uses EJECT.
		audioBroadcastShowAlertDlg_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = "";
				if(m_audioBroadcastAlertDlg.isShowing())
				{
					m_audioBroadcastAlertDlg.hide();
				}
				if(isMultipleDevice)
				{
					int count = AudioIn_fail_nameList.size();
					if(count != 1)
					{
						for(int i=0; i<count; i++)
						{
							if(i == count-1)
							{
								message = message + AudioIn_fail_nameList.get(i) + " ";
							}
							else
							{
								message = message + AudioIn_fail_nameList.get(i) + ", ";
							}
						}
						message = message + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT2);
					}
					else
					{
						message = AudioIn_fail_nameList.get(0) + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
					}
					AudioIn_fail_nameList.clear();
					audioBroadcastNeedWaitDlg = true;
					// Audio send stays on while any device still reports it can play audio. This
					// reads all 75 slots, so currentDevices must hold 75 entries here.
					if(is_sendAudio)
					{
						boolean notResetFlag = false;
						for(int i=0; i<75; i++)
						{
							notResetFlag = MapCtrl.getAudioInCanPlayFlag(currentDevices[i].dev_name);
							if(notResetFlag)
							{
								break;
							}
						}
						if(!notResetFlag)
						{
							MapCtrl.SetAudioInput(dvr_Btn_title, false);
							audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
							is_sendAudio = !is_sendAudio;
						}
					}
				}
				else
				{
					// Single device with no name only resets the batching state and shows nothing.
					if(msg.obj == null && AudioIn_fail_nameList != null)
					{
						AudioIn_fail_nameList.clear();
						audioBroadcastNeedWaitDlg = true;
						return;
					}
					message = (String)msg.obj + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
				}
				m_audioBroadcastAlertDlg.setTitle(R.string.ERROR);
				m_audioBroadcastAlertDlg.setMessage(message);
				m_audioBroadcastAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				m_audioBroadcastAlertDlg.setCancelable(false);
				if(!message.equals(""))
				{
					m_audioBroadcastAlertDlg.show();
				}
			}
		};

		notifyDVR_disconnectedHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean add_device = false;
				String dev_name = (String)msg.obj;
				if(dev_name != null)
				{
					// Names other than the single-device title go into the multiple list. That
					// list is then pruned of devices that report connected again.
					if(!dev_name.equals(dvr_Btn_title))
					{
						if(!disconnectedMultipleList.contains(dev_name))
						{
							disconnectedMultipleList.add(dev_name);
							add_device = true;
						}
						// Drop the devices that are connected again.
						ArrayList<String> recordRemoveDeviceName = new ArrayList<String>();
						recordRemoveDeviceName.clear();
						// Names are collected first and removed in a second loop, so the list is
						// not changed while it is being indexed.
						int size = disconnectedMultipleList.size();
						for(int i=0; i<size; i++)
						{
							String tmp_name = disconnectedMultipleList.get(i);
							if(MapCtrl.IsDeviceConnected(tmp_name) > 0L && !recordRemoveDeviceName.contains(tmp_name))
							{
								recordRemoveDeviceName.add(tmp_name);
							}
						}
						size = recordRemoveDeviceName.size();
						for(int i=0; i<size; i++)
						{
							String tmp_name = recordRemoveDeviceName.get(i);
							disconnectedMultipleList.remove(tmp_name);
						}
						recordRemoveDeviceName.clear();
					}
					else if(!disconnectedSingleList.contains(dev_name))
					{
						disconnectedSingleList.add(dev_name);
						add_device = true;
					}
					if(add_device)
					{
						// Multiple devices batch the disconnects of the next two seconds into one
						// dialog. The flag is set back once that dialog is built.
						if(isMultipleDevice && reconnectNeedWaitDlg)
						{
							reconnectNeedWaitDlg = false;
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										sleep(2000);
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
								}
							}.start();
						}
						else if(!isMultipleDevice && dvr_Btn_title.equals(dev_name))
						{
							disconnectSingleAlertHandler.sendMessage(disconnectSingleAlertHandler.obtainMessage());
						}
					}
				}
			}
		};

		// One line per disconnected device, joined by newlines. The map marker of each one is also
		// set to disconnected.
		disconnectMultipleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";
				for(int i=0; i<disconnectedMultipleList.size(); i++)
				{
					message = message + disconnectedMultipleList.get(i) + "  "
							+ ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if(i < disconnectedMultipleList.size()-1)
					{
						message = message + "\n";
					}
					if(m_open_google_map)
					{
						m_googleMapObj.setConnectingStatus(disconnectedMultipleList.get(i), false);
					}
				}
				if(!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					m_disconnectAlertDlg.setCancelable(false);
					if(disconnectedMultipleList.size() != 0)
					{
						m_disconnectAlertDlg.show();
					}
					// The batch flag is only reset when the activity is not finishing.
					reconnectNeedWaitDlg = true;
				}
			}
		};

		disconnectSingleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";
				if(disconnectedSingleList.size() != 0)
				{
					message = disconnectedSingleList.get(0) + "  " + ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if(m_open_google_map)
					{
						m_googleMapObj.setConnectingStatus(disconnectedSingleList.get(0), false);
					}
				}
				if(!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					m_disconnectAlertDlg.setCancelable(false);
					if(disconnectedSingleList.size() != 0 && !exitView)
					{
						m_disconnectAlertDlg.show();
					}
				}
			}
		};

		// obj is the name of the device that connected again.
		reconnectSuccessHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String)msg.obj;
				if(dev_name != null)
				{
					boolean isSupportRtsp;
					// Single device: for the main device, RTSP live video is requested again,
					// playback is stopped or the channels are checked, audio send is turned off,
					// and the disconnect state is cleared.
					if(!isMultipleDevice)
					{
						if(dev_name.equals(dvr_Btn_title))
						{
							if(m_open_google_map)
							{
								m_googleMapObj.setConnectingStatus(dev_name, true);
							}
							isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
							if(m_is_rtsp && isSupportRtsp && !isPlayBack)
							{
								DataBase db = new DataBase(DeviceView.this);
								int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
								DeviceData dev_data = db.getDeviceData(dvr_index);
								db.close();
								closeRtspLiveVideo(dvr_Btn_title);
								startAnimating.sendMessage(startAnimating.obtainMessage());
								int start = splitPageNumber*currentSplitViewCount;
								int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
								long chs = 0;
								for(long i=start; i<end; i++)
								{
									if(((1L << (int)i) & chs) == 0)
									{
										chs |= 1L << (int)i;
									}
								}
								SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
								stopAnimating.sendMessage(stopAnimating.obtainMessage());
							}
							if(isPlayBack)
							{
								playback_Stop_Btn_Function();
							}
							else
							{
								checkCh();
							}
							if(MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0L && !exitView && is_sendAudio)
							{
								MapCtrl.SetAudioInput(dvr_Btn_title, false);
								audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
								is_sendAudio = !is_sendAudio;
							}
							disconnectedSingleList.clear();
							m_disconnectAlertDlg.hide();
						}
						else
						{
							// Any other name is only dropped from the multiple list.
							disconnectedMultipleList.remove(dev_name);
						}
					}
					else if(isMultipleDevice)
					{
						// Multiple devices: audio input for the device is switched off first.
						if(is_sendAudio)
						{
							MapCtrl.SetAudioInput(dev_name, false);
						}
						if(!isPlayBack)
						{
							int pos_start = splitPageNumber*currentSplitViewCount;
							int pos_end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
							long chs = 0;
							int k = 0;
							DataBase db = new DataBase(DeviceView.this);
							isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
							// Rebinds every slot of this device on the page. k ends as the last
							// such slot that is an RTSP channel.
							for(int i=pos_start; i<pos_end; i++)
							{
								if(currentDevices != null && currentDevices[i].dev_name.equals(dev_name))
								{
									modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch,(i==(pos_end-1))?1:0 );
									if(isSupportRtsp && currentDevices[i].is_rtsp)
									{
										k = i;
										if(((1L << currentDevices[i].ch) & chs) == 0)
										{
											chs |= 1L << currentDevices[i].ch;
										}
									}
								}
							}
							db.close();
							if(isSupportRtsp && !isPlayBack && currentDevices[k].is_rtsp)
							{
								startAnimating.sendMessage(startAnimating.obtainMessage());
								closeRtspLiveVideo(currentDevices[k].dev_name);
								SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
								stopAnimating.sendMessage(stopAnimating.obtainMessage());
							}
						}
						if(m_open_google_map)
						{
							m_googleMapObj.setConnectingStatus(dev_name, true);
						}
						disconnectedMultipleList.remove(dev_name);
						// A dialog that is already showing is rebuilt with the shorter list, and
						// hidden once the list is empty.
						if(m_disconnectAlertDlg.isShowing())
						{
							disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
						}
						if(disconnectedMultipleList.size() == 0)
						{
							m_disconnectAlertDlg.hide();
						}
					}
				}
			}
		};

		// Resets to page 0 with the default view before reconnecting.
		reConnectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				showSplit(0, m_default_view);
				final DeviceData dev_data = (DeviceData)msg.obj;
				checkCh();
				setMirrorView(dev_data.m_mirror_64ch_string);
				// RTSP devices wait on the control port, unless this is a push-alarm reconnect.
				// The push-alarm flag is cleared only after WAIT returns.
				if(dev_data.m_rtsp && !m_rtsp_pushAlarmReconnet)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT_Ctrl(dev_data);
						}
					}.start();
				}
				else
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT(dev_data);
							m_rtsp_pushAlarmReconnet = false;
						}
					}.start();
				}
			}
		};

		// arg1 is the time in seconds since 1970 and is shown through the device's date format. A
		// value of 0 leaves the label unchanged.
		labelTimerHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				long sec = msg.arg1;
				if(sec != 0)
				{
					SimpleDateFormat sdf;
					if(isMultipleDevice && !isLocalPB)
					{
						int pos = msg.arg2;
						String dev_name = (String)msg.obj;
						if(dev_name != null)
						{
							if(isLocalPB)
							{
								if(dev_name.equals("Playback"))
								{
									Date date = new Date(sec * 1000L);
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
									if(sdf != null)
									{
										labelTimer.setText(sdf.format(date));
									}
									m_labelTime_sec = sec;
								}
							}
							else
							{
								if(isPlayBack && currentDevices != null)
								{
									currentDevices[pos].PB_time = sec;
								}
								// Multiple devices: the first position of the focused device that
								// reports a time is latched, and only that position drives the
								// label.
								if(m_first_update_channel == -1 && dev_name.equals(lastFocusDvrName))
								{
									m_first_update_channel = pos;
								}
								if(dev_name != null && dev_name.equals(lastFocusDvrName) && m_first_update_channel == pos)
								{
									Date date = new Date(sec * 1000L);
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
									if(sdf != null)
									{
										labelTimer.setText(sdf.format(date));
									}
									m_labelTime_sec = sec;
								}
							}
						}
					}
					else
					{
						int ch = msg.arg2;
						String dev_name = (String)msg.obj;
						if(dev_name != null && (!m_is_MD_to_1D || currentSplitViewCount != 1 || dev_name.equals(lastFocusDvrName)))
						{
							if(isPlayBack)
							{
								PB_time = sec;
							}
							if(isLocalPB)
							{
								m_first_update_channel = -1;
							}
							// Single device: the first channel on the current page that reports is
							// latched. Example: page 2 with 4 splits accepts channels 8..11.
							if(m_first_update_channel == -1 && ch >= splitPageNumber*currentSplitViewCount
								&& ch < (splitPageNumber+1)*currentSplitViewCount)
							{
								m_first_update_channel = ch;
							}
							// With a single split, the main channel always drives the label.
							if(sec != 0 && (currentSplitViewCount == 1 && ch == mainChannel || m_first_update_channel == ch))
							{
								Date date = new Date(sec * 1000L);
								// Local playback formats the time in the phone's time zone.
								if(isLocalPB)
								{
									sdf = MapCtrl.getSimpleDateFormatByPhoneTimeZone(dev_name, m_sys_date_format);
								}
								else
								{
									sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
								}
								if(sdf != null)
								{
									labelTimer.setText(sdf.format(date));
								}
								m_labelTime_sec = sec;
							}
						}
					}
				}
			}
		};

		gpsTextHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				GpsCoordinate gps = (GpsCoordinate) msg.obj;
				int ch = msg.arg1;
				String dev_name = gps.m_dev_name;

				// Show only the GPS data of the focused channel on the current page.
				if(!isMultipleDevice)
				{
					if(isLocalPB)
					{
						ch = gps.m_pos;
						if(!gps.m_dev_name.equals("Playback") || (ch != nowFocusChannel
							|| ch < splitPageNumber*currentSplitViewCount
							|| ch >= (splitPageNumber+1)*currentSplitViewCount) && !m_open_google_map)
						{
							return;
						}
					}
					else if(!dvr_Btn_title.equals(gps.m_dev_name)
						|| (currentSplitViewCount == 1 && ch != mainChannel
						|| ch < splitPageNumber*currentSplitViewCount
						|| ch >= (splitPageNumber+1)*currentSplitViewCount) && !m_open_google_map)
					{
						return;
					}
				}
				else
				{
					if(isLocalPB)
					{
						int pos = gps.m_pos;
						Log.e("zxc", "pos="+pos+" lastFocusPos="+lastFocusPos+" currentSelectGPS="+currentSelectGPS);
						if(pos < splitPageNumber*currentSplitViewCount || pos >= (splitPageNumber+1)*currentSplitViewCount
							|| pos != lastFocusPos || !gps.m_dev_name.equals("Playback"))
						{
							return;
						}
					}
					if(!m_open_google_map && !isLocalPB)
					{
						boolean findGPS_Pos = false;
						posList = getPosListByDevNameAndCh(dev_name, ch);
						int pos = 0;
						if(posList.size() != 0)
						{
							pos = Integer.parseInt(posList.get(0));
						}
						for(int i=0; i<posList.size(); i++)
						{
							pos = Integer.parseInt(posList.get(i));
							if(pos == lastFocusPos && (pos >= splitPageNumber*currentSplitViewCount
								|| pos < (splitPageNumber+1)*currentSplitViewCount))
							{
								findGPS_Pos = true;
								break;
							}
						}
						if(currentSplitViewCount == 1 && ch != mainChannel
							|| pos < splitPageNumber*currentSplitViewCount
							|| pos >= (splitPageNumber+1)*currentSplitViewCount
							|| posList.size() == 0 || !findGPS_Pos
							|| !dev_name.equals(lastFocusDvrName))
						{
							return;
						}
					}
				}
				String gps_lat_text;
				// The hemisphere letter follows the sign of the value.
				if(gps.m_latitude < 0)
				{
					gps_lat_text = transform_data(gps.m_latitude,"%03d %02d' %05.2f\" S");
				}
				else
				{
					gps_lat_text = transform_data(gps.m_latitude,"%03d %02d' %05.2f\" N");
				}
				String gps_lon_text;
				if(gps.m_longitude < 0)
				{
					gps_lon_text = transform_data(gps.m_longitude,"%03d %02d' %05.2f\" W");
				}
				else
				{
					gps_lon_text = transform_data(gps.m_longitude,"%03d %02d' %05.2f\" E");
				}
				// Speed arrives in tenths; example: 523 gives "52.3 km/h".
				String speed_text = String.format("%.1f km/h", gps.m_speedx10 / 10.0);
				// Longitude is shown first, then latitude, then speed.
				String gps_text = String.format("%s, %s, %s", gps_lon_text, gps_lat_text, speed_text);
				// With the map open, the text follows only the device chosen in the GPS spinner.
				// The color is set either way.
				if(!m_open_google_map || m_open_google_map && dev_name.equals(currentSelectGPS))
				{
					m_gpsTextView.setText(gps_text);
				}
				m_gpsTextView.setTextColor(Color.RED);
				if(m_open_google_map)
				{
					int default_zoom = 16;
					// The first data point sets up the spinner and the focus marker with zoom 16.
					// Later points pass 0 for zoom.
					if(m_first_gps_data)
					{
						if(m_googleMapObj.getInitStatus())
						{
							if(isMultipleDevice)
							{
								setupGPSNameSpinner();
								if(isLocalPB)
								{
									m_googleMapObj.setFocusDVRName("Playback");
								}
								else
								{
									m_googleMapObj.setFocusDVRName(lastFocusDvrName);
								}
								if(!dev_name.equals(lastFocusDvrName) && (!isLocalPB || !dev_name.equals("Playback")))
								{
									m_googleMapObj.setMarker(dev_name, 1, 0, gps.m_latitude, gps.m_longitude, default_zoom);
								}
								else
								{
									m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, default_zoom);
								}
								m_first_gps_data = false;
							}
							else if(MapCtrl.IsDeviceConnected(dev_name) == 3 || isLocalPB)
							{
								setupGPSNameSpinner();
								try
								{
									Thread.sleep(20);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, default_zoom);
								m_googleMapObj.setFocusDVRName(dev_name);
								m_first_gps_data = false;
							}
						}
						else
						{
							// Reload the map if it is still not ready after 15 updates.
							if(wait_map_init_count == 15)
							{
								m_googleMapObj.unloadWebView();
								m_googleMapObj.setupWebView();
								wait_map_init_count = 0;
							}
							wait_map_init_count++;
						}
					}
					else
					{
						// Once markers exist, the reload counter is kept at zero. The third marker
						// argument is 1 for the selected device and 0 for the others.
						wait_map_init_count = 0;
						if(currentSelectGPS.equals(dev_name))
						{
							m_googleMapObj.setMarker(dev_name, 1, 1, gps.m_latitude, gps.m_longitude, 0);
						}
						else
						{
							m_googleMapObj.setMarker(dev_name, 1, 0, gps.m_latitude, gps.m_longitude, 0);
						}
					}
				}
			}
		};

		stopPlaybackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				playback_Stop_Btn_Function();
			}
		};

		// obj is a device address; the picker moves to its database index.
		dvrChangeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DataBase dataBase = new DataBase(DeviceView.this);
				int dev_index = dataBase.getDeviceIndexByAddress(String.valueOf(msg.obj));
				dataBase.close();
				devicePicker.setSelection(dev_index, true);
			}
		};

		// Dismisses every dialog before finish() and stops the decoder and GPS threads before
		// bitmaps and queues are freed. The static multi-device flag is reset because it outlives
		// this activity.
		backBtnHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(m_alertDlg != null)
				{
					m_alertDlg.dismiss();
				}
				if(m_disconnectAlertDlg != null)
				{
					m_disconnectAlertDlg.dismiss();
				}
				if(m_audioBroadcastAlertDlg != null)
				{
					m_audioBroadcastAlertDlg.dismiss();
				}
				if(m_serverDevChangeAlertDlg != null)
				{
					m_serverDevChangeAlertDlg.dismiss();
				}
				if(m_selectDeviceAlertDlg != null)
				{
					m_selectDeviceAlertDlg.dismiss();
				}
				if(m_mirrorAlertDlg != null)
				{
					m_mirrorAlertDlg.dismiss();
				}
				H264Decoder.H264Thread_Close();
				GPSReciver.GPSThread_Close();
				isMultipleDevice = false;
				m_is_SbT_MD = false;
				m_is_SbE_MD = false;
				recycleImgChBitmap();
				m_is_SbE = false;
				m_is_SbT = false;
				m_is_pb_normal_play = false;
				// The map object is released and set to null, so no map call may follow this.
				m_googleMapObj.unloadWebView();
				m_webView = null;
				m_googleMapObj.removeRefrence();
				m_googleMapObj = null;
				freeObjectMemory();
				freeUpdateVideoQueue();
				removeHandlerCallbackAndMessage();
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				setResult(RESULT_CANCELED);
				finish();
			}
		};

		DisconnectMDHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData thisDevice = (DeviceData)msg.obj;
				reConnect(thisDevice);
			}
		};

		keyCode = -1;
		matrix_value = new float[9];

		closeCamFrame_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				closeCamFrame();
			}
		};

		// arg1 0 ends the mode of going from multiple devices to one.
		waitDevicePickerChangeName_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int DVR_Select = msg.arg1;
				if(DVR_Select == 0)
				{
					m_is_MD_to_1D = false;
				}
				if(m_is_SbE_MD)
				{
					m_is_SbE_MD = false;
				}
			}
		};

		resetTimerView_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				setTimerViewCount();
			}
		};

		// A what value above zero passes true to devicePicker.
		applyPickerList = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dvr_date = (DeviceData)msg.obj;
				if(msg.what > 0)
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, true);
				}
				else
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, false);
				}
			}
		};

		ConnectCMS_Child = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dev_data = (DeviceData)msg.obj;
				if(!isMultipleDevice)
				{
					sendInformation(dev_data, false);
				}
				else
				{
					resetObjViewParameter();
					sendOneDeviceInformation(dev_data);
				}
			}
		};

		UpdateDevicePickerforMD = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				allCountries = UpdatePickerListNameforMultipleDevice(allCountries);
				devicePicker("Custom/Multiple", m_dev_type, false);
			}
		};

		// The server name from obj is put into the notice. OK goes back unless back was already
		// pressed.
		ServerDeviceChangeNotify = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = String.format(ActivityCommonAction.getResString(R.string.NOTIFY_SERVER_DEVICE_CHANGE), (String)msg.obj);
				m_serverDevChangeAlertDlg.setTitle(R.string.NOTIFY);
				m_serverDevChangeAlertDlg.setMessage(message);
				m_serverDevChangeAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(!m_back_btn_press)
						{
							back_Btn_Function();
						}
					}
				});
				m_serverDevChangeAlertDlg.setCancelable(false);
				m_serverDevChangeAlertDlg.show();
			}
		};

		// Any arg1 other than 0 enables audio receive.
		audioRecvFunctionHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean enable = msg.arg1 != 0;
				audioRecv_Btn_Function(enable);
			}
		};
	}
}
