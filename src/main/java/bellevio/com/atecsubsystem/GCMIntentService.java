/*
 * Handles push messages from GCM. On registration it stores the ID globally and in m_reg_param,
 * then registers alarm notifications. On each message it parses the alert text and extras into an
 * AlarmNotifyInfo, queues it with NotificationService and posts a high-importance notification.
 * Afterwards it briefly wakes the screen and disables the keyguard; it keeps one keyguard lock at
 * a time and re-enables it in onDestroy.
 */
package bellevio.com.atecsubsystem;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	private static final int EMPTY = 99;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String STR_QRCODE = "QRCode";
	private static final String STR_ALERT = "alert";
	private static final String STR_DVRURL = "DVRURL";
	private static final String STR_CTRLPORT = "CtrlPort";
	private static final String STR_FALG = "Flag";
	private static final String STR_PRERECORDTIME = "PreRecordTime";
	private static final String STR_POSTRECORDTIME = "PostRecordTime";
	private static final String STR_TYPE = "Type";
	private static final String STR_FOCUSCH = "FocusCh";
	/**
	 * Last ID received in onRegistered; empty until registration succeeds.
	 */
	public static String GCM_REGISTRATION_ID = "";
	
	private PowerManager m_powerManager;  
    private PowerManager.WakeLock m_wakeLock;
    private KeyguardManager m_keyguardManager;
    private KeyguardManager.KeyguardLock m_keyguardLock;
	
	public GCMIntentService() {
		super(SENDER_ID);
	}
	/**
	 * If set before registration, it receives the token and the token's byte length in
	 * onRegistered.
	 */
	public static Reg_AlarmNotify_Param m_reg_param = null;
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("GCM", "Reg");
		GCM_REGISTRATION_ID = regId;
		if(m_reg_param!=null)
		{
			m_reg_param.token = regId;
			// The length counts bytes in the default charset, not characters.
			m_reg_param.token_length = (short)regId.getBytes().length;
		}
		NotificationService.registerAlarmNotify(context);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i("GCM", "unReg");
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onMessage(Context paramContext, Intent paramIntent) 
	{
		Log.i("GCM", "Recv msg="+paramIntent.getStringExtra(STR_ALERT));
		String message = paramIntent.getStringExtra(STR_ALERT);	
		
		if(message!=null) {
			// space separated alert text, ending with the time and the date
			String[] str_array = message.split(" ");
			
			Intent intent = null;
			PendingIntent contentIntent = null;
			
			// While MapCtrl reports running, tapping the notification opens EmptyActivity with
			// request code EMPTY; otherwise it opens EnterView.
			if(MapCtrl.GetIsRunning()) {
				Intent intent_empty = new Intent(getApplicationContext(), EmptyActivity.class);
				contentIntent = PendingIntent.getActivity(getApplicationContext(), EMPTY, intent_empty, PendingIntent.FLAG_IMMUTABLE);				
			} else {
				intent = new Intent(paramContext, EnterView.class);
				contentIntent = PendingIntent.getActivity(paramContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			}
			AlarmNotifyInfo alarmNotify = new AlarmNotifyInfo();
			try{				
				// The device name is everything before the last two commas: the text is cut at its
				// last comma, then that result is cut at its own last comma.
				String sub_msg = message.substring(0, message.lastIndexOf(","));
				alarmNotify.m_device_name = sub_msg.substring(0, sub_msg.lastIndexOf(","));
				alarmNotify.m_ctrl_port = Integer.parseInt(paramIntent.getStringExtra(STR_CTRLPORT));
				alarmNotify.m_device_url = paramIntent.getStringExtra(STR_DVRURL);
				// The focus channel becomes a single bit in the first element; for example,
				// channel 3 gives 1<<3 = 8.
				alarmNotify.m_ch_bits[0] = 1<<Integer.parseInt(paramIntent.getStringExtra(STR_FOCUSCH));
				alarmNotify.m_flag = Integer.parseInt(paramIntent.getStringExtra(STR_FALG));
				alarmNotify.m_type = Integer.parseInt(paramIntent.getStringExtra(STR_TYPE));
				
				
				// Token positions count from the end. The fifth-to-last token is the alarm
				// channel, shifted from 1-based to 0-based (3 becomes 2). The second-to-last, with
				// commas removed, is hh:mm:ss. The last, with periods removed, is year/month/day.
				alarmNotify.m_alarm_ch = Integer.parseInt(str_array[str_array.length-5])-1;
				String str_time = str_array[str_array.length-2].replace(",","");
									
				alarmNotify.m_hour = Short.parseShort(str_time.split(":")[0]);
				alarmNotify.m_minute = Short.parseShort(str_time.split(":")[1]);
				alarmNotify.m_second = Short.parseShort(str_time.split(":")[2]);
	
				str_time = str_array[str_array.length-1].replace(".","");
				
				alarmNotify.m_year = Short.parseShort(str_time.split("/")[0]);
				alarmNotify.m_month = Short.parseShort(str_time.split("/")[1]);
				alarmNotify.m_day = Short.parseShort(str_time.split("/")[2]);
				
				alarmNotify.m_receive_time = System.currentTimeMillis();					
				alarmNotify.m_focus_camera_ch = Integer.parseInt(paramIntent.getStringExtra(STR_FOCUSCH));
				alarmNotify.m_pre_record_sec = Integer.parseInt(paramIntent.getStringExtra(STR_PRERECORDTIME));
				alarmNotify.m_post_playback_sec = Integer.parseInt(paramIntent.getStringExtra(STR_POSTRECORDTIME));
				alarmNotify.m_qr_code = paramIntent.getStringExtra(STR_QRCODE);
				if(alarmNotify.m_qr_code==null)	alarmNotify.m_qr_code="";
				Random dice = new Random();
				// A random ID gives each alert its own notification slot; two alerts that draw the
				// same ID share one slot.
				alarmNotify.m_notify_Id = dice.nextInt();
							
			
            } catch(Exception e) {
            	// A parse failure is only logged. Fields set before it keep their values, later
            	// ones keep their defaults, and the alert is still queued and shown.
            	Log.i("GCM", "alarmNotify parse error="+e.getStackTrace()+" - "+e.getMessage());
            }	
	
			
			NotificationService.putAlarmNotify(alarmNotify);			
			
			// The title text is chosen from flag and type, which hold their defaults if parsing
			// stopped before them.
			int res_id = ActivityCommonAction.getNotificationResID(alarmNotify.m_flag,alarmNotify.m_type, true);
			// This first Notification only supplies the ticker text and timestamp to the builder
			// below.
			Notification note=new Notification(R.drawable.icon, 
								ActivityCommonAction.getResString(res_id),
								System.currentTimeMillis());
			
            // add notification to notification bar.
			((NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("alarm", getString(R.string.STR_PUSH_ALARM), NotificationManager.IMPORTANCE_HIGH));
			// The alarm channel must exist before notify on Android 8 and later; creating it again
			// with the same ID adds no duplicate.
			note = new Notification.Builder(paramContext, "alarm").setSmallIcon(R.drawable.icon).setTicker(note.tickerText).setWhen(note.when).setContentTitle(ActivityCommonAction.getResString(res_id)).setContentText(message).setContentIntent(contentIntent).build();		
			
            
		 	//vibrate, sound, flashlight when device get the notification.
			note.defaults|=Notification.DEFAULT_VIBRATE;
			note.defaults|=Notification.DEFAULT_SOUND;
			note.defaults|=Notification.DEFAULT_LIGHTS;
		
			// The notification is removed once it is tapped.
			note.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);		
            notificationManager.notify(alarmNotify.m_notify_Id, note);
           
            m_powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);  
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // lit for a while after the immediate release, so no lock stays held.
            m_wakeLock = m_powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "INFO");  
            m_wakeLock.acquire();  
            m_wakeLock.release();
              
            m_keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);  
            // Any earlier lock is re-enabled before a new one disables the keyguard, so only one
            // is ever outstanding.
            if(m_keyguardLock!=null) m_keyguardLock.reenableKeyguard();
            m_keyguardLock = m_keyguardManager.newKeyguardLock("INFO");          
            m_keyguardLock.disableKeyguard();    
		}
	}	

	@Override
	public void onDestroy() {
		// Restores the keyguard if a message disabled it.
		if(m_keyguardLock!=null) m_keyguardLock.reenableKeyguard();
		super.onDestroy();
	}
}
