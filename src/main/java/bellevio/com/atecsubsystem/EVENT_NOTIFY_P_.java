/*
 * Record of one event notification with no methods: alarm, motion and video-loss bit sets in
 * short, int and a second short width, an alarmEx set and a 64-bit HDD failure set. Each bit set
 * has a change mask field of the same type, and there is a timestamp split into separate fields.
 */
package bellevio.com.atecsubsystem;

/**<pre>
 * EVENT_NOTIFY_P_
 * <bt>Store event information we receive.</pre> */
/** @hide */
class EVENT_NOTIFY_P_ {
	short alarm;				
	short motion;					
	short vloss;	

	int alarm_3;			
	int motion_3;					
	int vloss_3;		

	short year;
	byte mon, day, hour, min, sec;

	short alarmEx;						

	short alarm_hi;					
	short motion_hi;				
	short vloss_hi;						

    long hdds_failed;					
    
    short alarm_changed_mask;	
    short motion_changed_mask;		
    short vloss_changed_mask;			
    
    int alarm_3_changed_mask;	
    int motion_3_changed_mask;		
    int vloss_3_changed_mask;	

    short alarmEx_changed_mask;		
    
    short alarm_hi_changed_mask;		
    short motion_hi_changed_mask;		
    short vloss_hi_changed_mask;		

    long hdds_fail_changed_mask;		
    
    Object gc_ptr;							
}
