/*
 * Lets the user browse folders under external storage and toggle .h264/.h265 files, then returns
 * the chosen absolute paths under the SelectedFileStringList extra, or RESULT_CANCELED with no
 * data. fill rebuilds the list for one folder. onListItemClick either descends into a folder or
 * toggles a file. The back button climbs one level, or cancels at the root; folderLayerCount and
 * currentPathString track the position. While m_checking is true, a background thread posts to a
 * main-thread handler once a second to show pending alarm popups; pausing, confirming or
 * cancelling clears the flag, and resuming restarts the polling.
 */
package bellevio.com.atecsubsystem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity 
{
	 private static final int UNREGISTER = 3;
	 
	 private File currentDir;
	 /**
	  * Absolute path of the current folder, assigned only when a folder is entered; the back
	  * button reads it only below the root, so it may stay null until then.
	  */
	 private String currentPathString;
	 /**
	  * Number of folders entered below the root; 0 means the storage root, where the title shows
	  * "sdcard" and back cancels.
	  */
	 private int folderLayerCount = 0;
	 
	 private FileArrayAdapter adapter;
     private ListView m_ListView;
	 private Button back_btn,ok_btn;	
	 private TextView folderTitle_tv,item_size_tv;
	 private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	 /**
	  * Absolute paths of toggled files in click order; still null during the first fill in
	  * onCreate, which is why fill checks for null.
	  */
	 private ArrayList<String> selectedFilesList = null;
	 /**
	  * Keeps the polling loop alive; the polling thread reads it and the main thread writes it.
	  */
	 private boolean m_checking;	
	 private String KEY_SelectedFileStringList = "SelectedFileStringList";
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.filebrowser);
	  ActivityCommonAction.AppInit(this);
	  init_Controls();
	  
	  // Set before checkStatus so the new thread's loop runs instead of exiting at once.
	  m_checking = true;
      checkStatus();
      
	  currentDir = new File(getSdcardPath());
	  fill(currentDir);
	
	  // Created after the first fill, so that fill sees null and marks nothing as selected.
	  selectedFilesList = new ArrayList<String>();	 
	 }

	 private void init_Controls()
	 {
		 m_ListView = (ListView)findViewById(android.R.id.list);
		 
		 back_btn= (Button)findViewById(R.id.fb_back);
		 back_btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
		 StateListDrawable drwBackground_back_Btn = (StateListDrawable)back_btn.getBackground();
		 PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200,73,107,154),PorterDuff.Mode.SRC_ATOP);
		 drwBackground_back_Btn.setColorFilter(deepgray);

		 ok_btn = (Button)findViewById(R.id.fb_ok);
		 ok_btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
		 StateListDrawable drwBackground_ok_Btn = (StateListDrawable)ok_btn.getBackground();
		 drwBackground_ok_Btn.setColorFilter(deepgray);
		
		 folderTitle_tv = (TextView)findViewById(R.id.FolderTitle);
		 item_size_tv = (TextView)findViewById(R.id.itemSize);
		
		 back_btn.setOnClickListener(new View.OnClickListener() 
		 {
			    public void onClick(View arg0) 
			    {
			        // Depth drops first. At the root it goes to -1, is reset to 0 and the screen
			        // cancels. Otherwise the last path segment is cut (A/B/C becomes A/B) and that
			        // folder is listed. Going up from depth 1 gives the root path without its
			        // trailing slash.
			        folderLayerCount--;
			        if(folderLayerCount < 0)
			        {
			        	folderLayerCount = 0;
			        	back_Btn_Function();
			        }
			        else
			        {
				        int index = currentPathString.lastIndexOf("/");			    		
				        currentPathString = currentPathString.substring(0,index);
				        currentDir = new File(currentPathString);
				        fill(currentDir);
			        }	
			    }
			
		});
		
		ok_btn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View arg0) 
		    {		  
		    	// Clearing the flag lets the polling thread end within about a second of
		    	// finishing.
		    	m_checking = false;
		    	Intent intent = new Intent();		    	
		    	intent.putStringArrayListExtra(KEY_SelectedFileStringList,selectedFilesList);		    		
		    	setResult(RESULT_OK,intent);
		    	finish();
		    }
		 
		});

	 }
	 
	 /**
	  * Returns the external storage directory plus a trailing slash when media is mounted,
	  * otherwise the fixed path /sdcard/; it never returns null.
	  */
	 public String getSdcardPath()
	 {
	    String path = null;
	    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
	    if(sdCardExist)
	    {                              
	        File sdDir = Environment.getExternalStorageDirectory();		      
	        path = sdDir.toString()+"/";
	    }
	    else
	    	path = "/sdcard/";	    
	        
	    return path;           

	 } 
	 
	 /**
	  * Stops polling and finishes with RESULT_CANCELED and no intent, so the caller gets no
	  * selection.
	  */
	 private void back_Btn_Function()
	 {
		 m_checking = false;
		 setResult(RESULT_CANCELED);
		 finish();
	 }
	 
	 private void fill(File f)
	 {
	  // listFiles returns null for a path that is not a readable folder; the loop then throws, the
	  // catch swallows it, and an empty list with 0 items is shown.
	  File[]dirs = f.listFiles();
	  
	  if(folderLayerCount == 0)
		  folderTitle_tv.setText("sdcard");
	  else
		  folderTitle_tv.setText(f.getName());
	  
	  int itemCount = 0;
	  this.setTitle("Current Dir: "+f.getName());
	  List<FileItem> dir = new ArrayList<FileItem>();
	  List<FileItem> fls = new ArrayList<FileItem>();
	  try
	  {
	   for(File ff: dirs)
	   {
	    Date lastModDate = new Date(ff.lastModified());
	    DateFormat formater = DateFormat.getDateTimeInstance();
	    String date_modify = formater.format(lastModDate);
	    
	    if(ff.isDirectory())
	    {
	     // Names starting with a dot are skipped for folders and files alike and are not counted.
	     if(!ff.getName().startsWith("."))
	     {
	      // The child count includes every entry, hidden ones too; a count of 0 reads "0 item",
	      // any other count uses "items".
	      File[] fbuf = ff.listFiles();
	      int buf = 0;
	      if(fbuf != null)
	      {
	       buf = fbuf.length;
	      }
	      else buf = 0;
	      String num_item = String.valueOf(buf);
	      if(buf == 0) num_item = num_item + " item";
	      else num_item = num_item + " items";

	     
	      dir.add(new FileItem(ff.getName(),num_item,date_modify,ff.getAbsolutePath(),"folder_icon" ));
	      itemCount++;
	     }
	    }
	    else
	    {	
	    	if(!ff.getName().startsWith("."))
	    	{
	    	  // Only .h264 and .h265 files are listed; the suffix match is case-sensitive.
	    	  if(ff.getName().endsWith(".h264") || ff.getName().endsWith(".h265"))
	    	  {
		          
	    		  // to match the selected files
	    		  boolean isSelected = false;
	    		  String filePathString = ff.getAbsolutePath();
		          // A file keeps its highlight across navigation because its path is looked up in
		          // the selection list each time a folder is refilled.
		          if(selectedFilesList!=null && selectedFilesList.contains(filePathString))
		        	  isSelected = true;		              
		          fls.add(new FileItem(ff.getName(),ff.getAbsolutePath(),"h264_icon",isSelected ));	
		          itemCount++;
	    		  
	    		  }
	    	  }
	    	}
	   }
	  }
	  catch(Exception e)
	  {
	   
	  }
	  // Each group is sorted by FileItem's own ordering, then files are appended after folders, so
	  // folders always come first.
	  Collections.sort(dir);
	  Collections.sort(fls);
	  dir.addAll(fls);
	  // itemCount counts only the rows shown, not everything in the folder.
	  item_size_tv.setText(String.valueOf(itemCount)+" items");
	  adapter = new FileArrayAdapter(FileChooser.this,R.layout.file_view,dir);
	  this.setListAdapter(adapter); 
	 }
	 
	 
	 
	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id) 
	 {
	 
	  super.onListItemClick(l, v, position, id); 
	  // The row's text and icon views are read from tags stored on the row view and recolored
	  // directly to show the new state.
	  FileItem o = adapter.getItem(position);
	  TextView tv = (TextView)v.getTag(R.id.folder_tv);
	  ImageView img = (ImageView)v.getTag(R.id.fd_Icon1);
	  
	  // The image string decides the row kind: folder_icon or directory_up opens the folder,
	  // anything else toggles a file.
	  if((o.getImage().equalsIgnoreCase("folder_icon")||(o.getImage().equalsIgnoreCase("directory_up"))))
	  {
	   
	   currentDir = new File(o.getPath()); 
	   tv.setBackgroundColor(Color.BLUE);
	   // Depth rises before fill so the title shows the folder name rather than "sdcard";
	   // currentPathString can be set afterwards because fill does not read it.
	   folderLayerCount++;
	   fill(currentDir);
	   currentPathString = o.getPath();
	   
	  }
	  else
	  {	   
	   // The key is rebuilt from the current folder and the item name; it must equal the absolute
	   // path fill looked up, or the highlight is not restored when the folder is listed again.
	   String filePathString = currentDir.getAbsolutePath()+"/"+o.getName();
	   if(selectedFilesList != null )
	   {
		   // A second click on a file removes its path and paints the row white; a first click
		   // adds the path and paints it blue. setSelected keeps the item's flag in step with the
		   // list.
		   if(selectedFilesList.contains(filePathString))
		   {
			   selectedFilesList.remove(filePathString);	   
			   tv.setBackgroundColor(Color.WHITE);	   
			   img.setBackgroundColor(Color.WHITE);
			   o.setSelected(false);
		   }
		   else
		   {			   
			   selectedFilesList.add(filePathString);  // put the selected files into a list
			   tv.setBackgroundColor(Color.BLUE);	   
			   img.setBackgroundColor(Color.BLUE);	   
			   o.setSelected(true);
		   }
	   }	   	  	 	  	   
	   
	  }
	 }

	 /**
	  * Public entry to back_Btn_Function. Its name equals the string in REFLECTION_FUNCTION_NAME,
	  * which is handed to showAlarmNotifyMsg, so renaming one without the other breaks that match.
	  */
	 public void reflection_back_Btn_Function()
	 {
		 back_Btn_Function();
	 }
	 
	 /**
	  * Each call starts a separate thread that runs until m_checking is false; all such threads
	  * share the flag and stop together.
	  */
	 private void checkStatus()
	 {	    
        new Thread()
	    {
	        public void run()
	        {
	            checkAlarmNotify();
	        }    
        }.start();
    }
	 
	 /**
	  * Created on the main thread, so handleMessage runs there and may touch the UI; any message,
	  * whatever its content, triggers the alarm popup check.
	  */
	 Handler showAlarmNotifyMsgHandler = new Handler()
	    {
	        public void handleMessage(Message msg) 
	        {	    
	        	ActivityCommonAction.showAlarmNotifyMsg(FileChooser.this, UNREGISTER,REFLECTION_FUNCTION_NAME);	              
	        }
	 };
	    
    /**
     * Posts one message, then sleeps 1000 ms, so the check runs about once a second; an interrupt
     * is only logged and the loop continues until the flag clears.
     */
    private void checkAlarmNotify() 
    {
        while (m_checking) 
        {
        	showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage()); 
	       
            try 
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Either orientation sets the flag and starts another polling thread.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
       
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
            m_checking = true;
            checkStatus();
            
        } 
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
            m_checking = true;
        	checkStatus();
        }
    }
    
    protected void onPause()
	{
		super.onPause();
		// The polling thread exits after its current sleep; onResume starts a fresh one.
		m_checking = false;
	}
	
	protected void onStop()
	{	
		super.onStop();   
	    
		// Without a device view the activity stays open; otherwise leaving the screen always ends
		// it.
		if(ActivityCommonAction.m_deviceView==null)
			return;
		
	    AlertDialog alertDialog = ActivityCommonAction.getPushAlarmDialog();
	    if(alertDialog != null && alertDialog.isShowing() == true)
	    {				
	    	alertDialog.cancel();
	       // The alarm notification is cancelled only when a dialog was showing and the queue is
	       // in the CHECKING state.
	       if(AlarmNotifyReceiveQueue.m_check_state==AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING)
	       {
	    		NotificationManager mNM = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
	    		NotificationService.cancelAlarmNotify(mNM);
	       }
	       
		}
	       
	    // Sends the device view back to its list, then finishes this chooser with RESULT_CANCELED.
	    ActivityCommonAction.m_deviceView.gotoDeviceList();
	    back_Btn_Function();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Restarts polling only if it was stopped, such as after onPause; on the first resume
		// after onCreate the flag is already true.
		if(!m_checking)
		{
			m_checking = true;
	        checkStatus();
		}	    
	}
}
