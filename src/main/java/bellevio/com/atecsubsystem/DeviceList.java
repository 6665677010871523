/*
 * Runs the device list screen: it loads device rows from DataBase into m_device_Table, a list of
 * maps shown through MyAdapter and mirrored by name in a spinner used for reordering, with row 0
 * always the multiple-device entry. While the screen is shown, two background threads run periodic
 * auto-connect and refresh the online icons through m_autoConnectHandler, and a third posts
 * alarm-notify checks every second; m_stop_connect, m_isUIActive and reloadEnable are the shared
 * flags that stop or pause them. Import and export use a text file of key=value lines in a folder
 * on external storage: readFromFile sorts each line into m_sortDevListData buckets, and
 * overwriteDatabaseFromFile rebuilds the device, CMS child and multiple-group tables from them.
 * Opening a device, editing, adding and the helper screens all go through startActivityForResult,
 * and onActivityResult restores or rebuilds state when they return.
 */
package bellevio.com.atecsubsystem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceList extends ListActivity {

	/**
	 * Folder names directly under the storage root; at startup a folder with the old name is
	 * renamed to the new one before the new one is scanned or created.
	 */
	private final static String STR_DEVICE_LIST_PATH       = "CMS_Device_List";
	private final static String STR_DEVICE_LIST_PATH_OLD   = "DVR_Data";
	/**
	 * Prefix put before the label of the row at m_defaultDevice_Index so the default device stands
	 * out in the list.
	 */
	private final static String STR_DEFAULT_DEVICE         = "* ";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * DEVICE_LIST_ACTIVITY is sent to DeviceView under "ActivityFrom" instead, so its equal value
	 * to EDIT_DEVICE does not clash.
	 */
	private static final int ADD_DEVICE  = 0;
	private static final int EDIT_DEVICE = 1;
	public static final int DEVICE_LIST_ACTIVITY = 1;
	private static final int DEVICEVIEW  = 2;
	/**
	 * Method name handed to ActivityCommonAction.showAlarmNotifyMsg; it must match
	 * reflection_enter_dev_Btn_Function exactly, so renaming that method means changing this
	 * string too.
	 */
	private final static String REFLECTION_FUNCTION_NAME  = "reflection_enter_dev_Btn_Function";
	/**
	 * Keys of each row map in m_device_Table: display name, auto-connect Boolean and the drawable
	 * id of the state icon.
	 */
	private final static String STR_DEVICE_NAME  = "DeviceName";
	private final static String STR_AUTO_CONNECT = "AutoConnect";
	private final static String STR_DEVICE_STATE = "DeviceState";
	private static final int UNREGISTER = 3;
	private static final int CALC_VIEW  = 4;
	private static final int ABOUT_VIEW = 5;
	/**
	 * In ListMode a row tap opens the device; in EditMode add, import and export are disabled, row
	 * taps set or clear the default device, the edit icon starts a reorder and delete controls
	 * appear.
	 */
	private enum DeviceListMode {
		ListMode,
		EditMode,
	}
	/**
	 * View holder of whichever row getView is binding right now; it is reassigned on every call,
	 * so it never refers to one fixed row.
	 */
	private DeviceList_contents List = null;
	/**
	 * Gate for the refresh thread started in viewWillAppear; false pauses state refreshes while
	 * editing, paused or destroyed.
	 */
	private boolean reloadEnable = true;
	/**
	 * Delete confirmation state: rotate_num is the row whose delete button is shown, -1 for none,
	 * and rotate_mode is true while such a row is armed.
	 */
	private boolean rotate_mode = false;
	private int rotate_num = -1;
	/**
	 * Row drawn with a blue background; -1 means none, and onResume resets it.
	 */
	private int nowSelectDevice = -1;
	/**
	 * Position of the default device in m_device_Table, or -1; createTableView only fills it while
	 * it is -1, so callers reset it before rebuilding.
	 */
	private int m_defaultDevice_Index = -1;
	private DeviceListMode m_mode = DeviceListMode.ListMode;
	/**
	 * Source row of a pending spinner reorder, set by the edit icon in EditMode and reset to -1
	 * once the move is done.
	 */
	private int from = -1;
	/**
	 * Read by the auto-connect and refresh loops; true makes both exit, and onResume clears it
	 * before restarting them.
	 */
	private boolean m_stop_connect = false;
	/**
	 * False from onPause on, which ends the checkAlarmNotify loop and makes reloadData skip its
	 * work.
	 */
	private boolean m_isUIActive = true;
	/**
	 * m_isFirstRun makes viewWillAppear start the loops only once per visit; m_isGoToDeviceView
	 * blocks them while DeviceView is open.
	 */
	private boolean m_isFirstRun = true;
	private boolean m_isGoToDeviceView = false;
	private AlertDialog m_noDeviceAlertDlg = null;
	/**
	 * Multiple-device group used by delete, export, import and the multiple row; it starts at 0
	 * and CreateMultipleDeviceData may set it to the row position.
	 */
	private int m_group_id = 0;
	public boolean stopRetryFlag = false;
	private String[] m_filename_list = null;
	/**
	 * One bucket of raw file lines per key prefix, 25 in all, created on first use by
	 * sortDeviceListData and indexed by fixed numbers in overwriteDatabaseFromFile.
	 */
	ArrayList<List<String>> m_sortDevListData = new ArrayList<List<String>>();
	private int m_num_of_sort_item = 25;

	/**
	 * Static rows of the list; row i matches device index i in DataBase, and row 0 is the
	 * multiple-device entry.
	 */
	private static List<Map<String, Object>> m_device_Table;
	/**
	 * Names in the same order as m_device_Table, backing the spinner adapter; both lists must be
	 * changed together.
	 */
	private List<String> m_allDevices;
	private MyAdapter m_deviceTableAdapter;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private Animation rotateAnimation;
	private Animation alpha;
	private TextView Text_Device_List;
	private Button add_Btn;
	private Button edit_Btn;
	private Button about_Btn;
	private Button import_Btn;
	private Button export_Btn;
	private Button calc_Btn;
	private ListView m_DevListView;
	private AlertDialog.Builder export_builder;
	private AlertDialog.Builder import_builder;
	private EditText filename_et;
	private String filename = "";
	/**
	 * Import file chosen in the first dialog, read later by the confirmation dialog's OK handler.
	 */
	private int m_fileList_index = -1;
	
	
	static class MyHandler extends Handler {
		private WeakReference<DeviceList> mOuter;

		public MyHandler(DeviceList activity) {
			mOuter = new WeakReference<DeviceList>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			DeviceList list = mOuter.get();
		}
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs on the UI thread where
	 * the row maps and adapter may be touched; background threads only send it empty messages.
	 */
	Handler m_autoConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateTableViewConnectState(m_device_Table);
			m_deviceTableAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each message runs showAlarmNotifyMsg on the UI thread; checkAlarmNotify sends one per second
	 * while the UI is active.
	 */
	Handler showAlarmNotifyMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(
					DeviceList.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.devicelist);
		
		// check folder name
		if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH_OLD)) {
			// Renames the old data folder to the new name under the storage root, so older
			// exported lists stay importable.
			moveFileDirectory(STR_DEVICE_LIST_PATH_OLD, STR_DEVICE_LIST_PATH);
		}
		if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH)) {
			rescanFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
		}
		// create folder if not exist
		createFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
		
		// init_Controls must run before createTableView, because createTableView sets the spinner
		// adapter and the spinner is only looked up in init_Controls.
		ActivityCommonAction.AppInit(this);
		init_Controls();
		m_device_Table = createTableView();
		m_deviceTableAdapter = new MyAdapter(this);
		setListAdapter(m_deviceTableAdapter);
		// viewDidLoad starts MapCtrl and blocks this thread for one second before the auto-open
		// below may connect.
		viewDidLoad();
		startAlarmNotificationService();
		Intent intent = this.getIntent();
		// The launch intent must carry extras, since getExtras is dereferenced directly.
		boolean bStartFromNotify = intent.getExtras().getBoolean("isStartByNotify");
		// Launched from a notification, the alarmed device opens only when the queue state is
		// CHECKED; otherwise a default device opens at once, row 0 through the multiple-device
		// path and any other row directly.
		if (bStartFromNotify) {
			if (AlarmNotifyReceiveQueue.m_check_state ==
				AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED) {
				reflection_enter_dev_Btn_Function();
			}
		}
		else if (m_defaultDevice_Index != -1) {
			nowSelectDevice = m_defaultDevice_Index;
			if (m_defaultDevice_Index == 0) {
				CreateMultipleDeviceData(m_defaultDevice_Index);
			}
			else {
				didSelectRowAtIndexPath(nowSelectDevice, false);
			}
		}
	}

	private void startAlarmNotificationService() {
		Intent intent = new Intent(DeviceList.this, NotificationService.class);
		startService(intent);
    }

	private void stopAlarmNotificationService() {
		Intent intent = new Intent(DeviceList.this, NotificationService.class);
		stopService(intent);
	}

	private void statusInit() {
		rotate_mode = false;
		rotate_num = -1;
	}

	/**
	 * Called before leaving for another screen: m_stop_connect ends both background loops, and
	 * m_isFirstRun lets the next viewWillAppear start fresh ones.
	 */
	private void setLeaveStatus() {
		m_stop_connect = true;
		m_isFirstRun = true;
	}

	
	/**
	 * Starts the loops only on the first appearance after a leave and not while DeviceView is
	 * open; onResume calls it every time, so these flags keep threads from piling up.
	 */
	private void viewWillAppear() {
		reloadEnable = true;
		if (m_isFirstRun && !m_isGoToDeviceView) {
			new Thread() {
				public void run() {
					// Auto-connect loop: 500 ms, then autoConnect, then up to 60 waits of 500 ms
					// checking m_stop_connect each time, so one pass lasts about 30.5 s but
					// stopping takes at most 500 ms; an interrupt only cuts the wait short.
					while(!m_stop_connect) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ActivityCommonAction.autoConnect(DeviceList.this);
						// wait up to 60 * 500 ms before the next auto connect
						for (int i = 0; i < 60; i++)
					    {
							if (m_stop_connect) {
								return;
							}
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
					    }
					}
				}
			}.start();
			// Refresh loop: every 300 ms, when reloadEnable is set, reloadData posts an update and
			// then itself sleeps 1 s while the UI is active, so icons refresh about every 1.3 s.
			new Thread() {
				public void run() {
					while(!m_stop_connect) {
						try {
							sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (reloadEnable) {
							reloadData();
						}
					}
				}
			}.start();
			// Starts the alarm-notify poller alongside the two loops; it stops by itself when
			// m_isUIActive goes false.
			checkStatus();
			m_isFirstRun = false;
		}
	}

	/**
	 * Runs checkAlarmNotify on its own thread because that method loops and sleeps until the UI
	 * goes inactive; nothing starts when the UI is already inactive.
	 */
	private void checkStatus() {
		if (m_isUIActive) {
			new Thread() {
				public void run() {
					checkAlarmNotify();
				}
			}.start();
		}
	}

	/**
	 * Posts the update from a short-lived thread, then sleeps one second on the calling thread to
	 * pace callers; callers are background threads, so the UI thread is never blocked here.
	 */
	private void reloadData() {
		if (m_isUIActive) {
			new Thread() {
				public void run() {
					reloadDataOnMainThread();
				}
			}.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void reloadDataOnMainThread() {
		// Update data for UI change.
		m_autoConnectHandler.sendMessage(m_autoConnectHandler.obtainMessage());
	}
	
	/**
	 * MapCtrl.StartRunning is called once per activity creation; the one-second sleep is on the
	 * main thread and delays the rest of onCreate.
	 */
	private void viewDidLoad() {
		MapCtrl.StartRunning();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disconnects every device for which MapCtrl.IsDeviceConnected returns 0, except the one at
	 * index.
	 */
	private void closeDVRsCtrlLoop(int index) {
		DataBase db = new DataBase(this);
		int dev_num = db.GetDevicesCount();
		for( int i = 0; i < dev_num; i++) {
			DeviceData deviceData = db.getDeviceData(i);
			if (MapCtrl.IsDeviceConnected(deviceData.m_dev_name) == 0 && i != index){
				MapCtrl.DisconnectDeviceGraph(deviceData.m_dev_name);
			}
		}
		db.close();
	}
	
	/**
	 * Prepares DeviceView for the row at index: stops this screen's loops, keeps only the devices
	 * the row needs connected and disconnects the rest, then starts DeviceView for a result
	 * handled as DEVICEVIEW.
	 */
	private void didSelectRowAtIndexPath(int index, boolean isAlarmNotify) {
		m_isGoToDeviceView = true;
		setLeaveStatus();
		stopRetryFlag = true;
		// keep only the selected devices connected.
		DataBase db = new DataBase(this);
		ArrayList<String> keepConnectedDevice = new ArrayList<String>();
		// Row 0 keeps every distinct non-null name from group 0; for example group names A, A,
		// null, B give the keep list [A, B]. Any other row keeps its own device when index is
		// inside the table.
		if (index == 0) {
			int count = db.GetMultipleDevicesGroupCount(0);
			String[] nameList = new String[count];
			db.getMultipleDeviceGroupDataList(nameList, 0, 4);
			for (int i = 0; i < count; i++) {
				if (nameList[i] != null && !keepConnectedDevice.contains(nameList[i])) {
					keepConnectedDevice.add(nameList[i]);
				}
			}
		}
		else {
			int count = db.GetDevicesCount();
			if (count > index) {
				DeviceData dev_data = db.getDeviceData(index);
				if (dev_data != null && dev_data.m_dev_name != null) {
					keepConnectedDevice.add(dev_data.m_dev_name);
				}
			}
		}
		db.close();
		MapCtrl.DisconnectAllGraph(keepConnectedDevice);

		// List scroll state is saved before starting the activity and restored after, so the list
		// keeps its position when the user comes back.
		Parcelable state = m_DevListView.onSaveInstanceState();
		
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("nowSelectDevice", index);
        bundle.putInt("ActivityFrom", DeviceList.DEVICE_LIST_ACTIVITY);
        // DeviceView receives the row index, where it was opened from, whether it is the multiple
        // row (index 0) and whether an alarm caused the open.
        if (index == 0) {
        	bundle.putBoolean("isMultipleDevice", true);
        }else {
        	bundle.putBoolean("isMultipleDevice", false);
        }
        bundle.putBoolean("isAlarmNotification", isAlarmNotify);
        intent.putExtras(bundle);
		intent.setClass(DeviceList.this, DeviceView.class);
		startActivityForResult(intent, DEVICEVIEW);

		m_DevListView.onRestoreInstanceState(state);
	}

	// AccessoryButtonTapped to edit device.
	public void accessoryButtonTappedWithDBIndex(int index) {
		// Leaves with the loops stopped; the EDIT_DEVICE result rebuilds the whole table, since
		// the edit may rename the device or change its default flag.
		setLeaveStatus();
		
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putInt("db_index", index);
		bundle.putInt("Multiple Device Group ID", m_group_id);
		intent.setClass(DeviceList.this, EditDevice.class);
		intent.putExtras(bundle);
        startActivityForResult(intent, (int)EDIT_DEVICE);
	}
	
	/**
	 * Rebuilds every row from DataBase: getDBColumnValueList fills three parallel arrays read as
	 * name, auto-connect flag ("Y" means on) and default flag (numeric, 1 means default); row 0
	 * shows a resource string in place of its stored name. The spinner adapter is rebuilt from the
	 * new name list, so the spinner must already exist.
	 */
	private List<Map<String, Object>> createTableView() {
		DataBase deviceTableData = new DataBase(this);
		deviceTableData.changeMultipleDeviceName();
		int count = deviceTableData.GetDevicesCount();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		m_allDevices = new ArrayList<String>();
		String[] devNameList = new String[count];
		String[] defaultDVRList = new String[count];
		String[] autoConnectList = new String[count];
		deviceTableData.getDBColumnValueList(devNameList, true, 2);
		deviceTableData.getDBColumnValueList(autoConnectList, true, 8);
		deviceTableData.getDBColumnValueList(defaultDVRList, true, 10);
		for (int i = 0; i < count; i++) {
			boolean autoConnect = false;
			if (autoConnectList[i].equals("Y"))
				autoConnect = true;
			else
				autoConnect = false;
			// Non-numeric text in the default column makes parseInt throw, so that column must
			// hold numbers.
			int is_default_DVR = Integer.parseInt(defaultDVRList[i]);
			Map<String, Object> Cell = new HashMap<String, Object>();
			String dev_name = "";
			if (i == 0)
				dev_name = ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME);
			else
				dev_name = devNameList[i];
			m_allDevices.add(dev_name);
			Cell.put(STR_DEVICE_NAME, dev_name);
			Cell.put(STR_AUTO_CONNECT, autoConnect);
			// Only the first flagged row becomes the default; with flags 0,0,1,1 the index becomes
			// 2, provided it was -1 on entry.
			if (m_defaultDevice_Index == -1)
				m_defaultDevice_Index = (is_default_DVR == 1)? i : -1;
			// A row shows online only when auto-connect is on and IsDeviceConnected returns more
			// than 0; otherwise it shows offline.
			if (autoConnect && MapCtrl.IsDeviceConnected(dev_name) > 0)
			{
				Cell.put(STR_DEVICE_STATE, R.drawable.online);
			}
			else
			{
				Cell.put(STR_DEVICE_STATE, R.drawable.offline);
			}
			list.add(Cell);
		}
		deviceTableData.close();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_allDevices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return list;
	}

	/**
	 * Appends a row for the newest device; it takes the last DataBase index, so the add flow must
	 * store the new device at the end.
	 */
	private void addTableViewItem(List<Map<String, Object>> list) {
		DataBase deviceTableData = new DataBase(this);
		int last_index = deviceTableData.GetDevicesCount() - 1;
		DeviceData thisDevice = deviceTableData.getDeviceData(last_index);
		Map<String, Object> Cell = new HashMap<String, Object>();
		String dev_name = thisDevice.m_dev_name;
		m_allDevices.add(dev_name);
		Cell.put(STR_DEVICE_NAME, dev_name);
		Cell.put(STR_AUTO_CONNECT, thisDevice.m_auto_connnect);
		// The new device becomes default only when no default exists yet and its own flag is 1.
		if (m_defaultDevice_Index == -1)
			m_defaultDevice_Index = (thisDevice.m_is_default_DVR == 1)? 
											last_index : -1;
		if (thisDevice.m_auto_connnect && MapCtrl.IsDeviceConnected(dev_name) > 0)
		{
			Cell.put(STR_DEVICE_STATE, R.drawable.online);
		}
		else
		{
			Cell.put(STR_DEVICE_STATE, R.drawable.offline);
		}
		list.add(Cell);
		deviceTableData.close();
		m_deviceTableAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
	
	// delete one single device.
	private void removeTableViewItem(List<Map<String, Object>> list, int index) {
		list.remove(index);
		m_allDevices.remove(index);
		m_deviceTableAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts at 1, so row 0 keeps the icon it got when the table was built; runs on the UI thread
	 * through m_autoConnectHandler.
	 */
	private void updateTableViewConnectState(List<Map<String, Object>> list) {
		for (int i = 1; i < list.size(); i++) {
			Map<String, Object> cell = list.get(i);
			if (Boolean.valueOf(cell.get(STR_AUTO_CONNECT).toString()) &&
				MapCtrl.IsDeviceConnected(String.valueOf(cell.get(STR_DEVICE_NAME))) > 0){
				cell.put(STR_DEVICE_STATE, R.drawable.online);
			}
			else{
				cell.put(STR_DEVICE_STATE, R.drawable.offline);
			}
		}
	}
	
	/**
	 * Deletes the device at indexPath from every place it appears, in an order that matters: its
	 * record is read first because the group, alarm and CMS steps need its names, the DataBase row
	 * is removed next, and only then the UI row.
	 */
	private void commitDelete(int indexPath){
		DataBase deviceTableData = new DataBase(this);
		// get the device to delete from our device table.
		DeviceData thisDevice = deviceTableData.getDeviceData(indexPath);
		// remove multiple device information that is reference to the delete device. 
		// // update all DVR/CMS Server  to DVR or empty
		int count = deviceTableData.GetMultipleDevicesGroupCount(m_group_id);
		for (int i = 0; i < count; i++) {
			MultipleDeviceGroupData thisMDG = deviceTableData.getMultipleDeviceGroupData(m_group_id, i);
			if ("DVR/CMS Server".equals(thisMDG.m_dev_type)) {
				// 若CMS頻道資訊有放在多聯機, 也要被刪除
				if (thisMDG.m_cms_server_name.equals(thisDevice.m_dev_name)) {
					deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, 
						thisMDG.m_dev_name, "", "", "DVR", "N");
				}
			}
			else{
				if (thisMDG.m_dev_name.equals(thisDevice.m_dev_name)){
					deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, 
						thisDevice.m_dev_name, "", "", "DVR", "N");
				}
			}
		}
		// When no group entry still names a device, the group record is written again with its
		// data flag "N".
		if(deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id))
			deviceTableData.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "N");
		
		// remove alarm notify registration.
		ActivityCommonAction.ConnectToRegisterAlarmNotify(false, thisDevice);

		// remove CMS DVRs data if delete device is CMS
		if (thisDevice.m_dev_type.equals("CMS Server")) {
			// Removing a CMS Server also removes the child records stored under its server name.
			deviceTableData.removeCMSChildObjectByServerName(thisDevice.m_server_name);
		}
				
		// delete the device data on our DB.
		deviceTableData.removeObjectAtIndex(indexPath);
		
		statusInit();
		// delete UI view Cell.
		removeTableViewItem(m_device_Table, indexPath);
		// Rows after the deleted one move up, so the default index follows: default 5 with row 3
		// deleted becomes 4, and deleting row 5 itself clears it to -1.
		m_deviceTableAdapter.notifyDataSetChanged();
		if (m_defaultDevice_Index == indexPath)
			m_defaultDevice_Index = -1;
		else if (m_defaultDevice_Index > indexPath)
			m_defaultDevice_Index--;
		deviceTableData.close();
	}
	
	/**
	 * Stores the default choice in DataBase; the caller has already set or is about to clear
	 * m_defaultDevice_Index, and only the list is redrawn here.
	 */
	private void updateDefaultDevice(int indexPath) {
		DataBase deviceTableData = new DataBase(this);

		deviceTableData.UpdateDefaultDVR(indexPath);
		deviceTableData.close();
		m_deviceTableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Toggles between the two modes and always disarms any pending delete.
	 */
	private void edit_Btn_Function() {
		rotate_mode = false;
		rotate_num = -1;
		if (m_mode.equals(DeviceListMode.EditMode)){
			reloadEnable = true;
			edit_Btn.setText(R.string.EDIT);
			add_Btn.setEnabled(true);
			import_Btn.setEnabled(true);
			export_Btn.setEnabled(true);
			m_mode = DeviceListMode.ListMode;
			// reloadData sleeps for a second, so it runs on a new thread to keep that sleep off
			// the UI thread.
			new Thread() {
			       public void run() {
			    	   reloadData();
			       }
			    }.start();
		}
		else {
			// Pausing refreshes keeps the refresh loop from redrawing rows while they are being
			// edited.
			reloadEnable = false;
			edit_Btn.setText(R.string.DONE);
			add_Btn.setEnabled(false);
			import_Btn.setEnabled(false);
			export_Btn.setEnabled(false);
			m_mode = DeviceListMode.EditMode;
		}
		m_deviceTableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The ADD_DEVICE result appends a row with addTableViewItem when the result code is not 0.
	 */
	private void add_Btn_Function() {
		setLeaveStatus();
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// add device. db_index == -1
		bundle.putInt("db_index", -1);
		intent.setClass(DeviceList.this, EditDevice.class);
		intent.putExtras(bundle);
        startActivityForResult(intent, (int)ADD_DEVICE);
	}
	
	// get all files name in the path.
	private String[] getFilenameList(String path) {
		String[] filenameList = null;
		File dir = new File(path);
		// Returns null when the folder is missing; otherwise the names of plain files except
		// ".nomedia". When listFiles gives null or nothing, dir.list() is returned as it is, which
		// may be an empty array.
		if (dir.exists()) {
			File[] fileList = dir.listFiles();
			if (fileList != null && fileList.length > 0) {
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < fileList.length; i++) {
					if (!fileList[i].getName().equals(".nomedia") && !fileList[i].isDirectory()) {
						arrayList.add(fileList[i].getName());
					}
				}
				String[] showlist = new String[arrayList.size()];
				filenameList = arrayList.toArray(showlist);
			}
			else {
				filenameList = dir.list();
			}
		}
		return filenameList;
	}

	private void import_Btn_Function() {
		m_filename_list = null;

		m_filename_list = getFilenameList(getSdcardPath() + STR_DEVICE_LIST_PATH);
		if (m_filename_list != null) {
			import_builder.setTitle(R.string.IMPORT);
			import_builder.setCancelable(false);
			// A file is overwritten into DataBase only after a second confirmation; the chosen
			// index is kept in m_fileList_index for the OK handler.
			import_builder.setItems(m_filename_list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_fileList_index = -1;
					if (which < m_filename_list.length) {
						m_fileList_index = which;
						AlertDialog.Builder waringDialog = new AlertDialog.Builder(
								DeviceList.this);
						waringDialog.setTitle(R.string.WARNING);
						waringDialog.setMessage(R.string.STR_OVERWRITE_DATABASE);
						waringDialog.setCancelable(false);
						// OK is attached as the negative button and Cancel as the positive one
						// here; the handlers follow that pairing, so keep them together when
						// moving buttons.
						waringDialog.setNegativeButton(getResources().getText(R.string.OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String filename = m_filename_list[m_fileList_index];
										if (filename != null && filename.length() > 0) {
											overwriteDatabaseFromFile(filename);
										}
									}
								});
						waringDialog.setPositiveButton(getResources().getText(R.string.CANCEL),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						waringDialog.show();
					}
				}
			});
			import_builder.setNegativeButton(getResources().getText(R.string.CANCEL),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			import_builder.show();
		}
	}
	
	private String checkValues(String value, String []valueArray, String defaultValue) {
		// Returns value only when it is non-empty and equals an entry of valueArray, otherwise
		// defaultValue; for example "TRUE" against {"TRUE","FALSE"} stays "TRUE", while "yes", ""
		// or null give the default.
		if (value != null && value.length() != 0 && valueArray.length != 0) {
			boolean find = false;
			for (int k = 0; k < valueArray.length; k++) {
				if (value.equals(valueArray[k])) {
					find = true;
					break;
				}
			}
			if (!find) {
				value = defaultValue;
			}
		}
		else {
			value = defaultValue;
		}
		return value;
	}
	
	public String checkIntValues(String value, int min, int max, int defaultValue) {
		int retValue = defaultValue;
		// Parses value and returns it as a string when within [min, max], otherwise defaultValue;
		// ("70000", 0, 65535, 67) gives "67", ("abc", 0, 3, 0) gives "0", and null gives the
		// default.
		if (value != null) {
			try {
				retValue = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				retValue = defaultValue;
			}
			if (retValue < min || retValue > max) {
				retValue = defaultValue;
			}
		}
		return String.valueOf(retValue);
	}
	
	private void overwriteDatabaseFromFile(String filename) {
		// clear
		for (int i = 0; i < m_num_of_sort_item; i++) {
			// The buckets must be empty before reading, because readFromFile appends every line to
			// them.
			if (m_sortDevListData.size() > i) {
				m_sortDevListData.get(i).clear();
			}
		}
		String content = readFromFile(getSdcardPath() + STR_DEVICE_LIST_PATH, filename);
		String[] STR_T_F_array = new String[2];
		STR_T_F_array[0] = "TRUE";
		STR_T_F_array[1] = "FALSE";
		// An empty or unreadable file leaves DataBase untouched; bucket 0 holds the NumOfDevice
		// line, and a count of 0 also changes nothing.
		if (!content.equals("") && m_sortDevListData.size() > 0) {
			int deviceCount = getValueFromKey(m_sortDevListData.get(0), "NumOfDevice=", 0);
			DataBase db = new DataBase(DeviceList.this);
			ArrayList<String> CMSServerList = new ArrayList<String>();
			ArrayList<String> RTSPList = new ArrayList<String>();
			String defaultDevice = "-1";
			if (deviceCount > 0) {
				// Before wiping, connected devices are dropped and autoConnect_lock is held until
				// the rewrite ends, so the auto-connect loop cannot use half-written tables.
				stopRetryFlag = true;  // disconnect other device.
				ActivityCommonAction.disconnectConnectedDevice(DeviceList.this);
				ActivityCommonAction.autoConnect_lock.lock();
				// All device records are removed and re-added in file order, so file index i
				// becomes DataBase index i and row i of the list.
				db.removeDVR_DataBaseAllObject();
				for (int i = 0; i < deviceCount; i++) {
					String Device_Type = "DVR";
					{
						// Row 0 is always stored as a "DVR" named "Custom/Multiple" with no
						// address; other rows take their type from bucket 1 and must match
						// Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST.
						if (i != 0) {
							Device_Type = getValueFromKey(m_sortDevListData.get(1), "DeviceType" + i + "=", "DVR");
							Device_Type = checkValues(Device_Type, Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST, "DVR");
						}
					}
					String Device_Name = "DVR-" +  i;
					{
						if (i == 0) {
							Device_Name = "Custom/Multiple";
						}
						else {
							// Keys end with "=" so that "DeviceName1=" does not match a
							// "DeviceName10=" line; a missing name falls back to "DVR-" plus the
							// index.
							Device_Name = getValueFromKey(m_sortDevListData.get(2), "DeviceName" + i + "=", Device_Name);
						}
					}
					
					String Address = getValueFromKey(m_sortDevListData.get(3), "IPAddress" + i + "=", "");
					{
						if (i == 0) {
							Address = "";
						}
					}
					
					// Ports are kept only inside 0..65535; missing or bad values become 67 and 68.
					String Control_Port = getValueFromKey(m_sortDevListData.get(4), "CtrlPort" + i + "=", "67");
					Control_Port = checkIntValues(Control_Port, 0, 65535, Integer.parseInt("67"));
					
					String Data_Port = getValueFromKey(m_sortDevListData.get(5), "DataPort" + i + "=", "68");
					Data_Port = checkIntValues(Data_Port, 0, 65535, Integer.parseInt("68"));
					
					String User_Name = getValueFromKey(m_sortDevListData.get(6), "Username" + i + "=", "aa");
					String Password = getValueFromKey(m_sortDevListData.get(7), "Password" + i + "=", "11");
					// Only the exact text "TRUE" ends as "Y"; every other value is stored as "N".
					String Auto_Connect = getValueFromKey(m_sortDevListData.get(8), "AutoConnect" + i + "=", "FALSE");
					Auto_Connect = checkValues(Auto_Connect, STR_T_F_array, "FLASE");
					Auto_Connect = Auto_Connect.equals("TRUE")? "Y" : "N";
					
					// VideoStream 1 selects Config_H.STR_VIDEO_STREAMS[1]; anything else,
					// including values out of range, selects entry 0.
					String Video_Stream = getValueFromKey(m_sortDevListData.get(9), "VideoStream" + i + "=", "0");
					Video_Stream = checkIntValues(Video_Stream, 0, 1, 0);
					Video_Stream = Video_Stream.equals("1")? Config_H.STR_VIDEO_STREAMS[1] : Config_H.STR_VIDEO_STREAMS[0];
					
					// Only row 0's DefaultDVR counts: it names the default row index, and each row
					// is marked "1" when its index equals it. For example DefaultDVR0=3 marks row
					// 3 and sets m_defaultDevice_Index to 3; a non-number leaves the index at -1.
					String Is_Default_DVR = getValueFromKey(m_sortDevListData.get(10), "DefaultDVR" + i + "=", "-1");
					{
						if (i == 0) {
							defaultDevice = Is_Default_DVR;
						}
						try {
							m_defaultDevice_Index = Integer.parseInt(defaultDevice);
						}
						catch (Exception e) {
							m_defaultDevice_Index = -1;
						}
						Is_Default_DVR = defaultDevice.equals(String.valueOf(i))? "1" : "0";
					}
					
					String Default_View = getValueFromKey(m_sortDevListData.get(11), "DefaultView" + i + "=", "1");
					{
						// Row 0 gets view entry 1; other rows keep -1..3 (else 1), IPCAM rows are
						// forced to 0, and any value but -1 becomes the matching
						// Config_H.STR_DEFAULT_VIEWS text, so "2" becomes entry 2 while "-1" is
						// stored as is.
						if (i == 0) {
							Default_View = Config_H.STR_DEFAULT_VIEWS[1];
						}
						else {
							Default_View = checkIntValues(Default_View, -1, 3, 1);
							if (Device_Type.equals("IPCAM")) {
								Default_View = "0";
							}
							if (!Default_View.equals(String.valueOf(-1))) {
								Default_View = Config_H.STR_DEFAULT_VIEWS[Integer.parseInt(Default_View)];
							}
						}
					}
					
					String Number_of_Cameras = getValueFromKey(m_sortDevListData.get(12), 
																"NumOfCameras" + i + "=", String.valueOf(64));
					{
						// Row 0 is stored with 75 cameras; others must be 1..64 and default to 64.
						if (i == 0) {
							Number_of_Cameras = String.valueOf(75);
						}
						else {
							Number_of_Cameras = checkIntValues(Number_of_Cameras, 1, 64, 64);
						}
					}
										
					String Server_Name = "";
				{
					// A CMS Server stores its own name as server name and is remembered for
					// matching "DVR/CMS Server" group positions below.
					if (Device_Type.equals("CMS Server")) {
						Server_Name = Device_Name;
						CMSServerList.add(Device_Name);
					}
				}
					
					String Rtsp = getValueFromKey(m_sortDevListData.get(13), 
																				"RTSP" + i + "=", "FALSE");
					Rtsp = checkValues(Rtsp, STR_T_F_array, "FALSE");
					Rtsp = Rtsp.equals("TRUE")? "Y" : "N";
					// Devices with RTSP on are remembered so group positions that use them get the
					// same flag.
					if (Rtsp.equals("Y")) {
						RTSPList.add(Device_Name);
					}
					
					// "RTSPPort" lines are sorted into the "RTSP" list.
					String Rtsp_Port = getValueFromKey(m_sortDevListData.get(13), 
																				"RTSPPort" + i + "=", "554");
					Rtsp_Port = checkIntValues(Rtsp_Port, 0, 65535, Integer.parseInt("554"));
					
					String IPCAM_Model = getValueFromKey(m_sortDevListData.get(14), 
																		"DeviceModel" + i + "=", "ONVIF");
					// The model must be one of Config_H.STR_IPCAM_MODEL, else "ONVIF"; the QR code
					// is stored as read.
					IPCAM_Model = checkValues(IPCAM_Model, Config_H.STR_IPCAM_MODEL, "ONVIF");
					
					String ONVIF_Port = getValueFromKey(m_sortDevListData.get(15), 
																				"ONVIFPort" + i + "=", "80");
					ONVIF_Port = checkIntValues(ONVIF_Port, 0, 65535, Integer.parseInt("80"));
					String QRCode = getValueFromKey(m_sortDevListData.get(16), 
																				"QRCode" + i + "=", "");
					String Mirror_ch = getValueFromKey(m_sortDevListData.get(18), 
																					"Mirror32CH" + i + "=", "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
					// Mirror settings are 64 slash-separated values of 0..3; with a different
					// count the list starts as 64 zeros and the given values overlay it, so
					// "1/2/x" becomes 1, 2, 0 followed by 61 zeros.
					String[] mirror_ch_str = Mirror_ch.split("/");
					if (mirror_ch_str.length != 64) {
						mirror_ch_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0".split("/");
						String[] mirror_ch_str_tmp = Mirror_ch.split("/");
						for (int j = 0; j < mirror_ch_str_tmp.length && j < 64; j++) {
							mirror_ch_str[j] = checkIntValues(mirror_ch_str_tmp[j], 0, 3, 0);
						}
					}
					else {
						for (int j = 0; j < 64; j++) {
							mirror_ch_str[j] = checkIntValues(mirror_ch_str[j], 0, 3, 0);
						}
					}
					// Joins the 64 values back with "/" and no trailing slash.
					Mirror_ch = "";
					for (int j = 0; j < 64; j++) {
						if (j == (64 - 1)) {
							Mirror_ch += mirror_ch_str[j];
						}
						else {
							Mirror_ch += mirror_ch_str[j] + "/";
						}
					}
					db.addObject(Device_Type, Device_Name, Address, Control_Port,
							Data_Port, User_Name, Password, Auto_Connect, Video_Stream,
							Is_Default_DVR, Number_of_Cameras, Default_View, 
							Server_Name, Rtsp, Rtsp_Port, IPCAM_Model, ONVIF_Port, QRCode, Mirror_ch);
				}
				// CMS Child
				db.removeCMSChildDataBaseAllObject();
				// Child records come from buckets 19 to 22, with each child's mirror string
				// validated to 0..3 per entry and rejoined as 64 values the same way.
				int childDevCount = getValueFromKey(m_sortDevListData.get(19), "NumOfCMSChild=", 0);
				if (childDevCount > 0) {
					for (int i = 0; i < childDevCount; i++) {
						String serverName = getValueFromKey(m_sortDevListData.get(20), "CMSChild" + i + ".ServerName=", "");
						String childName = getValueFromKey(m_sortDevListData.get(21), "CMSChild" + i + ".ChildName=", "");
						String mirror_ch = getValueFromKey(m_sortDevListData.get(22), "CMSChild" + i + ".MirrorCH=", "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
						String[] mirror_ch_str = mirror_ch.split("/");
						if (mirror_ch_str.length != 64) {
							mirror_ch_str = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0".split("/");
							String[] mirror_ch_str_tmp = mirror_ch.split("/");
							for (int j = 0; j < mirror_ch_str_tmp.length; j++) {
								mirror_ch_str[j] = checkIntValues(mirror_ch_str_tmp[j], 0, 3, 0);
							}
						}
						else {
							for (int j = 0; j < 64; j++) {
								mirror_ch_str[j] = checkIntValues(mirror_ch_str[j], 0, 3, 0);
							}
						}
						mirror_ch = "";
						for (int j = 0; j < 64; j++) {
							if (j == (64 - 1)) {
								mirror_ch += mirror_ch_str[j];
							}
							else {
								mirror_ch += mirror_ch_str[j] + "/";
							}
						}
						db.addCMSChildObject(serverName, childName, mirror_ch);
						
					}
				}
				// MultipleGroup // 刪除舊的多聯機操作紀錄
				db.removeMultiple_DataBaseAllObject();
				// The group record is added when the table is empty and inserted otherwise, always
				// with data flag "Y".
				int MDCount = db.GetMultipleDevicesCount();
				String HaveData = "Y";
				if (MDCount == 0)
					db.addMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), HaveData);
				else
					db.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), HaveData);
				// Multiple Device
				for(int i = 0; i < 75; i++) {
					// Writes all 75 positions; the page is i/4, so position 9 is on page 2, and
					// the name comes from the "Position i.DeviceName=" line sorted into the
					// DeviceName bucket.
					String Group_ID = String.valueOf(m_group_id);
					String Number_of_Split_Windows = Config_H.STR_DEFAULT_VIEWS[1];
					String Page_Number_of_4_Split_Windows = String.valueOf(i/4);
					String Device_Name = getValueFromKey(m_sortDevListData.get(2), "Position" + i + ".DeviceName" + "=", "");
					// Channel must be 0..63; when missing or out of range the default is i itself,
					// so position 70 without a valid channel gets channel 70.
					String Camera_ID = getValueFromKey(m_sortDevListData.get(17), "Position" + i + ".Channel" + "=", String.valueOf(i));
					Camera_ID = checkIntValues(Camera_ID, 0, 64 - 1, i);
					String Position_Index = String.valueOf(i);
					// Type is an index 0..3 into Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE;
					// bad values become index 0.
					String DVR_Type = getValueFromKey(m_sortDevListData.get(1), "Position" + i + ".DeviceType" + "=", "0");
					DVR_Type = checkIntValues(DVR_Type, 0, 3, 0);
					DVR_Type = Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE[Integer.parseInt(DVR_Type)];
					
					String CMS_Server_Name = "";
				{
					if (DVR_Type.equals("CMS Server")) {
						CMS_Server_Name = Device_Name;
					}
					else if (DVR_Type.equals("DVR/CMS Server")) {
						// A "DVR/CMS Server" position belongs to the CMS server whose name
						// followed by a dot starts its device name; server "HQ" matches "HQ.Cam1"
						// but not "HQCam1".
						for (int j = 0; j < CMSServerList.size(); j++) {
							String tmpServerName = CMSServerList.get(j);
							if (Device_Name.length() > tmpServerName.length()) {
								if (Device_Name.charAt(tmpServerName.length()) == '.' && Device_Name.startsWith(tmpServerName)) {
									CMS_Server_Name = tmpServerName;
									break;
								}
							}
						}

					}
				}
					// RTSP for a "DVR/CMS Server" position follows its CMS server, and for every
					// other type the device itself.
					String Rtsp = "N";
					if (DVR_Type.equals("DVR/CMS Server")) {
						Rtsp = RTSPList.contains(CMS_Server_Name)? "Y" : "N";
					}
					else {
						Rtsp = RTSPList.contains(Device_Name)? "Y" : "N";
					}
					db.addMultipleDeviceGroupObject(Group_ID, Number_of_Split_Windows, Page_Number_of_4_Split_Windows,
													Device_Name, Camera_ID, Position_Index, CMS_Server_Name, DVR_Type, Rtsp);
				}
				RTSPList.clear();
				CMSServerList.clear();
				// The lock is released only after all three tables are written, and the list is
				// then rebuilt from DataBase; m_defaultDevice_Index already holds the file's
				// default, so createTableView keeps it.
				ActivityCommonAction.autoConnect_lock.unlock();
				// recreate
				m_device_Table.clear();
				m_device_Table = null;
				m_allDevices.clear();
				m_allDevices = null;
				m_device_Table = createTableView();
			}
			db.close();
		}
		// Reset on every path, so a failed or empty import does not leave auto retry blocked.
		stopRetryFlag = false;
	}
	
	private void writeDeviceListDataToFile(String filename) {
		DataBase db = new DataBase(DeviceList.this);
		int deviceCount = db.GetDevicesCount();
		// Writes the format that overwriteDatabaseFromFile reads: "NumOfDevice=n", then one block
		// per device of key+index=value lines ending in a blank line, then the CMS children, then
		// 75 group positions.
		String content = "NumOfDevice=" + deviceCount + "\n";
		for (int i = 0; i < deviceCount; i++) {
			DeviceData deviceData = db.getDeviceData(i);
			// Row 0 is written as type "Multiple Device"; on import row 0's type is ignored and
			// fixed to "DVR".
			if (i == 0) {
				content += "DeviceType" + i + "=" + "Multiple Device" + "\n";
			}
			else {
				content += "DeviceType" + i + "=" + deviceData.m_dev_type + "\n";
			}
			
			content += "DeviceName" + i + "=" + deviceData.m_dev_name + "\n";
			content += "IPAddress" + i + "=" + deviceData.m_ip_addr + "\n";
			content += "CtrlPort" + i + "=" + deviceData.m_ctrl_port + "\n";
			content += "DataPort" + i + "=" + deviceData.m_data_port + "\n";
			content += "Username" + i + "=" + deviceData.m_username + "\n";
			content += "Password" + i + "=" + deviceData.m_password + "\n";
			content += "AutoConnect" + i + "=" + (deviceData.m_auto_connnect? "TRUE" : "FALSE") + "\n";
			// A stream equal to "Extra" is written as 0 and every other stream as 1.
			content += "VideoStream" + i + "=" + (deviceData.m_video_stream.equals("Extra")? "0" : "1") + "\n";
			// Row 0 carries the default row index, which is the only DefaultDVR value import
			// reads; other rows write their own index when flagged, else 0.
			if (i == 0) {
				content += "DefaultDVR" + i + "=" + m_defaultDevice_Index + "\n";
			}
			else {
				content += "DefaultDVR" + i + "=" + 
							(deviceData.m_is_default_DVR == 1 ? i : 0) + "\n";
			}
			// The stored view is written as its index in Config_H.STR_DEFAULT_VIEWS (1 when no
			// entry matches), -1 stays -1, and IPCAM is always 0, matching what import accepts.
			String Default_View = "1";
			if (deviceData.m_default_view != -1) {
				for (int k = 0; k < Config_H.STR_DEFAULT_VIEWS.length; k++) {
					if (Config_H.STR_DEFAULT_VIEWS[k].equals(String.valueOf(deviceData.m_default_view))) {
						Default_View = String.valueOf(k);
						break;
					}
				}
			}
			else {
				Default_View = "-1";
			}
			if (deviceData.m_dev_type.equals("IPCAM")) {
				Default_View = "0";
			}
			content += "DefaultView" + i + "=" + Default_View + "\n";
			if (i == 0) {
				content += "NumOfCameras" + i + "=" + 75 + "\n";
			}
			else {
				content += "NumOfCameras" + i + "=" + deviceData.m_number_of_cameras + "\n";
			}
			content += "RTSP" + i + "=" + (deviceData.m_rtsp? "TRUE" : "FALSE") + "\n";
			content += "RTSPPort" + i + "=" + deviceData.m_rtsp_port + "\n";
			content += "DeviceModel" + i + "=" + deviceData.m_ipcam_model + "\n";
			content += "ONVIFPort" + i + "=" + deviceData.m_onvif_port + "\n";
			content += "QRCode" + i + "=" + deviceData.m_qrcode_string + "\n";
			content += "Mirror32CH" + i + "=" + deviceData.m_mirror_64ch_string + "\n";
			content += "\n";
		}

		int child_count = db.GetCMSChildDevicesCount();
		if (child_count == 0) {
			content += "NumOfCMSChild=0" + "\n";
		}
		else {
			content += "NumOfCMSChild=" + child_count + "\n";
			for (int i = 0; i < child_count; i++) {
				CMSChildData childData = db.getChildDataByIndex(i);
				content += "CMSChild" + i + ".ServerName" + "=" + childData.m_server_name + "\n";
				content += "CMSChild" + i + ".ChildName" + "=" + childData.m_child_name + "\n";
				content += "CMSChild" + i + ".MirrorCH" + "=" + childData.m_mirror_ch_str + "\n";
				content += "\n";
			}
		}
		
		// Always writes 75 positions; positions past the stored count get an empty name, channel i
		// and type 0, which import turns back into empty entries.
		int count = db.GetMultipleDevicesGroupCount(m_group_id);
		if (count == 0) {
			for (int i = 0; i < 75; i++) {
				content += "Position" + i + ".DeviceName" + "=" + "\n";
				content += "Position" + i + ".Channel" + "=" + i + "\n";
				content += "Position" + i + ".DeviceType" + "=0" + "\n";
			}
		}
		else {
			for (int i = 0; i < 75; i++) {
				if (i < count) {
					MultipleDeviceGroupData deviceGroupData = db.getMultipleDeviceGroupData(m_group_id, i);
					content += "Position" + i + ".DeviceName" + "=" + deviceGroupData.m_dev_name + "\n";
					content += "Position" + i + ".Channel" + "=" + deviceGroupData.m_camera_id + "\n";
					int deviceType = 0;
					// The device type is written as its index in
					// Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE, 0 when not found.
					for (int k = 0; k < Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE.length; k++) {
						if (Config_H.STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE[k].equals(deviceGroupData.m_dev_type)) {
							deviceType = k;
							break;
						}
					}
					content += "Position" + i + ".DeviceType" + "=" + deviceType + "\n";
				}
				else {
					content += "Position" + i + ".DeviceName" + "=" + "\n";
					content += "Position" + i + ".Channel" + "=" + i + "\n";
					content += "Position" + i + ".DeviceType" + "=0" + "\n";
				}
			}
		}
		db.close();
		// The folder is created again in case it was removed, and the file is written only if the
		// folder exists afterwards.
		createFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
		if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH)) {
			writeToFile(getSdcardPath() + STR_DEVICE_LIST_PATH + "/" + filename, content);
		}
	}
	
	private void export_Btn_Function() {
		
		export_builder.setTitle(getResources().getText(R.string.EXPORT));
		export_builder.setView(null);
		export_builder.setMessage(getResources().getText(R.string.STR_ENTER_FILE_NAME_MSG));
		export_builder.setCancelable(false);
		// A new EditText is made on every export, since a view can be attached to only one dialog;
		// the field is cleared when either button is pressed.
		filename_et = new EditText(DeviceList.this);
		export_builder.setView(filename_et);
		export_builder.setNegativeButton(getResources().getText(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (filename_et != null)
							filename = filename_et.getText().toString();
						// An empty name writes nothing; an existing file is overwritten only after
						// the user confirms.
						if (filename.length() > 0) {
							if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH + "/" + filename)) {
								AlertDialog.Builder waringDialog = new AlertDialog.Builder(
										DeviceList.this);
								waringDialog.setTitle(R.string.WARNING);
								waringDialog.setMessage(R.string.STR_FILENAME_EXIST_MSG);
								waringDialog.setCancelable(false);
								waringDialog.setNegativeButton(getResources().getText(R.string.OK),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												writeDeviceListDataToFile(filename);
											}
										});
								waringDialog.setPositiveButton(getResources().getText(R.string.CANCEL),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
								waringDialog.show();
							}else {
								writeDeviceListDataToFile(filename);
							}
						}
						filename_et = null;
					}
				});
		export_builder.setPositiveButton(getResources().getText(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						filename_et = null;
					}
				});
		export_builder.show();
	}
	
	// get value from key string or default value
	private int getValueFromKey(List<String> stringList, String key, int defaultvalue) {
		// Returns the integer after the first "=" of the first line containing key; a missing key,
		// a non-number or a line with nothing after "=" gives defaultvalue.
		int value = defaultvalue;
		if (stringList != null)
		{
			for (int i = 0; i < stringList.size(); i++) {
				if (stringList.get(i).contains(key))
				{
					String[] key_and_value = stringList.get(i).split("=");
					if (key_and_value.length > 1) {
						try {
							value = Integer.parseInt(key_and_value[1]);
						} catch (NumberFormatException e) {
							value = defaultvalue;
						}
					}
					break;
				}
			}
		}
		return value;
	}
	
	// get value from key string or default value
	private String getValueFromKey(List<String> stringList, String key, String defaultString) {
		// Same lookup as the int version but returns the text; because of split("="),
		// "Password1=a=b" yields "a", and "Position3.DeviceName=" yields defaultString since the
		// empty part is dropped.
		String value = defaultString;
		if (stringList != null)
		{
			for (int i = 0; i < stringList.size(); i++) {
				if (stringList.get(i).contains(key))
				{
					String[] key_and_value = stringList.get(i).split("=");
					if (key_and_value.length > 1)
						value = key_and_value[1];
					break;
				}
			}
		}
		return value;
	}
	
	private Boolean addItemToArray(String string, String key, int index) {
		// Appends the line to bucket index when it contains key; the remove and re-add put the
		// same list back at the same position.
		Boolean is_exist = string.contains(key);
		if (is_exist) {
			List<String> itemArray = m_sortDevListData.get(index);
			itemArray.add(string);
			m_sortDevListData.remove(index);
			m_sortDevListData.add(index, itemArray);
		}
		return is_exist;
	}
	
	// put the line into the list of the first key it contains.
	private void sortDeviceListData(String string) {
		if (string != null) {
			// Lines go to the first key they contain, checked in this order, and lines with no
			// key, such as blank lines, are dropped; for example "Position5.Channel=5" lands in
			// bucket 17 and "RTSPPort3=554" in the RTSP bucket 13.
			if (m_sortDevListData.size() == 0) {
				for (int i = 0; i < m_num_of_sort_item; i++) {
					m_sortDevListData.add(new ArrayList<String>());
				}
			}
			int i = 0;
			if (addItemToArray(string, "NumOfDevice", i))
				return;
			if (addItemToArray(string, "DeviceType", ++i))
				return;
			if (addItemToArray(string, "DeviceName", ++i))
				return;
			if (addItemToArray(string, "IPAddress", ++i))
				return;
			if (addItemToArray(string, "CtrlPort", ++i))
				return;
			if (addItemToArray(string, "DataPort", ++i))
				return;
			if (addItemToArray(string, "Username", ++i))
				return;
			if (addItemToArray(string, "Password", ++i))
				return;
			if (addItemToArray(string, "AutoConnect", ++i))
				return;
			if (addItemToArray(string, "VideoStream", ++i))
				return;
			if (addItemToArray(string, "DefaultDVR", ++i))
				return;
			if (addItemToArray(string, "DefaultView", ++i))
				return;
			if (addItemToArray(string, "NumOfCameras", ++i))
				return;
			if (addItemToArray(string, "RTSP", ++i))
				return;
			if (addItemToArray(string, "DeviceModel", ++i))
				return;
			if (addItemToArray(string, "ONVIFPort", ++i))
				return;
			if (addItemToArray(string, "QRCode", ++i))
				return;
			if (addItemToArray(string, "Channel", ++i))
				return;
			if (addItemToArray(string, "Mirror32CH", ++i))
				return;
			if (addItemToArray(string, "NumOfCMSChild", ++i))
				return;
			if (addItemToArray(string, ".ServerName", ++i))
				return;
			if (addItemToArray(string, ".ChildName", ++i))
				return;
			if (addItemToArray(string, ".MirrorCH", ++i))
				return;
		}
	}
	
	// write DeviceList to SDcard.
	private void writeToFile(String filename, String data) {
		File deviceListFile = new File(filename);
		try {  
			// The file is created if missing and its content replaced; a write failure is only
			// logged, so the caller gets no error.
			deviceListFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(deviceListFile); 
			OutputStreamWriter myOutWriter =     
			                        new OutputStreamWriter(fOut);  
			myOutWriter.append(data);  
			myOutWriter.close();  
			fOut.close();  
	         
	    } catch (IOException e) {  
	            Log.e("writeToFile", "File write failed: " + e.toString());   
	    } 
		// Rescans the folder so the new file shows up to media-scanner clients.
		if (checkFileExist(getSdcardPath() + STR_DEVICE_LIST_PATH)) {
			rescanFolder(getSdcardPath() + STR_DEVICE_LIST_PATH);
		}
	}
	
	// read DeviceList from SDcard.
	private String readFromFile(String path, String file) {

	    String ret = "";
	       File dir = new File(path);
	       if(dir!=null) {
	    	   File deviceListFile = new File(dir.getPath() + "/" + file);
	    	   if (dir.exists()) {
	    		   try {  
	    			   FileInputStream fInput = new FileInputStream(deviceListFile); 
	    			   if ( fInput != null ) {  
	    				   InputStreamReader fInputReader = new InputStreamReader(fInput); 
	    				   BufferedReader bufferedReader = new BufferedReader(fInputReader);  
	    				   StringBuilder stringBuilder = new StringBuilder(); 
	    				   String receiveString = ""; 
	    				   while ( (receiveString = bufferedReader.readLine()) != null )   
	    				   { 
	    					   // Each line is sorted into m_sortDevListData as it is read, so
	    					   // callers must clear the buckets first; the joined text returned is
	    					   // only checked for emptiness.
	    					   sortDeviceListData(receiveString);
	    					   stringBuilder.append(receiveString + "\n");
	    				   } 
	    				   fInput.close();  
	    				   fInputReader.close();  
	    				   ret = stringBuilder.toString();  
	    			   }  
	    		   } catch (FileNotFoundException e) {  
	    			   Log.e("readFromFile", "File not found: " + e.toString());   
	    		   } catch (IOException e) {  
	    			   Log.e("readFromFile", "Can not read file: " + e.toString());   
	    		   }  
	    	   }
	       }
	       return ret;
	}
	
	private void createFolder(String path) {
		Log.d("createFolder", "path=" + path);
		File dir = new File(path);
		try{
			if(dir!=null) {
				if (!dir.exists()) {
					// mkdir creates only the last folder level; the new folder gets a ".nomedia"
					// file and is then rescanned.
					if (dir.mkdir()||dir.isDirectory()) { 
						dir.setExecutable(true);
						dir.setReadable(true);
					   dir.setWritable(true);
						File tmp = new File(dir.toString() + File.separator + ".nomedia");
						tmp.createNewFile();
						// refresh
						rescanFolder(dir.toString());
					} 
				}
			}
		}catch (IOException e){   e.printStackTrace();}  
	}
	
	private void refreshFolder(String dest) {
		File[] files = (new File(dest)).listFiles(new FileFilter() {
		    public boolean accept(File pathname) {
		        return pathname.isFile();
		    }
		});
		// Passes only the first plain file found in dest to the media scanner.
		if (files.length > 0) {
		String[] paths = new String[1];
			for (int co = 0; co < 1; co++)
		    paths[co] = files[co].getAbsolutePath();
			MediaScannerConnection.scanFile(this, paths, null, null);
		}
	}
	
	private void rescanFolder(String dest) {
		File[] files = (new File(dest)).listFiles(new FileFilter() {
		    public boolean accept(File pathname) {
		        return pathname.isFile();
		    }
		});
		// Hands every plain file in dest to the media scanner, then recurses into each subfolder;
		// listFiles returns null for a missing path, so callers check that it exists first.
		String[] paths = new String[files.length];
		for (int co = 0; co < paths.length; co++)
		    paths[co] = files[co].getAbsolutePath();
		MediaScannerConnection.scanFile(this, paths, null, null);
		
	   files = (new File(dest)).listFiles(new FileFilter() {
		    public boolean accept(File pathname) {
		        return pathname.isDirectory();
		    }
		});
		for (int co = 0; co < files.length; co++)
		    rescanFolder(files[co].getAbsolutePath());
	}
	
	private boolean checkFileExist( final String path_and_file) {
		boolean exist = false;
		File file = new File(path_and_file);

		if (file.exists()){
			exist = true;
		}
		return exist;
	}

	private void calc_Btn_Function() {
		// Leaves with the loops stopped; returning from either screen only clears stopRetryFlag in
		// onActivityResult.
		setLeaveStatus();
		Intent intent = new Intent();
		intent.setClass(DeviceList.this, Calculator.class);
		startActivityForResult(intent, (int)CALC_VIEW);
	}
	
	private void about_Btn_Function() {
		setLeaveStatus();
		Intent intent = new Intent();
		intent.setClass(DeviceList.this, About.class);
		startActivityForResult(intent, (int)ABOUT_VIEW);		
	}
	
	private void init_Controls() {
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_animation);
		alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);
		add_Btn = (Button) this.findViewById(R.id.add_Btn);
		add_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		add_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		add_Btn.setText(R.string.ADD);
		add_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		Text_Device_List = (TextView) this.findViewById(R.id.Text_Device_List);
		Text_Device_List.setText(R.string.DEVICE_LIST);
		edit_Btn = (Button) this.findViewById(R.id.edit_Btn);
		edit_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		edit_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		edit_Btn.setText(R.string.EDIT);
		edit_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		import_Btn = (Button) this.findViewById(R.id.import_Btn);
		import_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		import_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		import_Btn.setText(R.string.IMPORT);
		import_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		export_Btn = (Button) this.findViewById(R.id.export_Btn);
		export_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		export_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		export_Btn.setText(R.string.EXPORT);
		export_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		export_builder = new AlertDialog.Builder(this);
		import_builder = new AlertDialog.Builder(this);
		calc_Btn = (Button) this.findViewById(R.id.calc_Btn);
		calc_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		calc_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		calc_Btn.setText(R.string.STR_CALC);
		calc_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		about_Btn = (Button) this.findViewById(R.id.about_Btn);
		about_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		about_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		about_Btn.setText(R.string.STR_ABOUT);
		about_Btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		m_DevListView = (ListView) this.findViewById(android.R.id.list);
		spinner = (Spinner) findViewById(R.id.Spinner01);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int to, long arg3) {
				// Acts only when a reorder was started from the edit icon and a different target
				// was picked; InsertAfter moves the DataBase record from from to to, then the
				// table is rebuilt.
				if ((from > -1) && (from != to)) {
					// Move and Change Device to database.
					DataBase database = new DataBase(DeviceList.this);
					database.InsertAfter(from, to);

					// Auto set new default dvr index.
					statusInit();
					// Positions shift after a move, so the default index is cleared and
					// createTableView finds the flagged row again.
					m_defaultDevice_Index = -1;
					m_device_Table = createTableView();
					setListAdapter(m_deviceTableAdapter);
					database.close();

					from = -1;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// A semi-transparent tint over every title button; each background must be a
		// StateListDrawable or the casts below throw.
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(
				Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);	
		StateListDrawable drwBackground_add_Btn = (StateListDrawable) add_Btn
				.getBackground();
		StateListDrawable drwBackground_edit_Btn = (StateListDrawable) edit_Btn
				.getBackground();
		StateListDrawable drwBackground_import_Btn = (StateListDrawable) import_Btn
				.getBackground();
		StateListDrawable drwBackground_export_Btn = (StateListDrawable) export_Btn
				.getBackground();
		drwBackground_import_Btn.setColorFilter(deepgray);
		drwBackground_export_Btn.setColorFilter(deepgray);
		StateListDrawable drwBackground_calc_Btn = (StateListDrawable) calc_Btn
				.getBackground();
		drwBackground_calc_Btn.setColorFilter(deepgray);
		StateListDrawable drwBackground_about_Btn = (StateListDrawable) about_Btn
				.getBackground();
		drwBackground_about_Btn.setColorFilter(deepgray);		
		drwBackground_add_Btn.setColorFilter(deepgray);
		drwBackground_edit_Btn.setColorFilter(deepgray);
		add_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				add_Btn_Function();
			}
		});
		edit_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				edit_Btn_Function();
			}
		});
		import_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				import_Btn_Function();
			}
		});
		export_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				export_Btn_Function();
			}
		});
		calc_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				calc_Btn_Function();
			}
		});
		about_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				about_Btn_Function();
			}
		});
	}

	// Invoked by name from the alarm notify message.
	public void reflection_enter_dev_Btn_Function() {
		DataBase deviceTableData = new DataBase(this);
		// The alarm's device URL is looked up first, and a result of 0 triggers a second lookup by
		// the alarm's QR code.
		int dvr_index = deviceTableData.getDeviceIndexByAddress(
			AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
		if (dvr_index == 0) {
			dvr_index = deviceTableData.getDeviceIndexByQRcode(
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
		}
		
		// Opens that row with the alarm flag set; this runs on the UI thread when called from
		// onCreate or through the alarm message handler.
		didSelectRowAtIndexPath(dvr_index, true);
		
		deviceTableData.close();
	}
	
	// AlarmNotify: request showing alarm notify messages while the UI is active.
	private void checkAlarmNotify() {
		// Runs on its own thread and posts one message per second; m_isUIActive going false ends
		// the loop, and onResume starts a new one.
		while(m_isUIActive) {
				showAlarmNotifyMsgHandler.sendMessage(
						showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads m_device_Table directly on every call, so a rebuilt table shows up on the next
	 * notifyDataSetChanged without a new adapter.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return m_device_Table.size();
		}

		public Object getItem(int position) {
			return m_device_Table.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// set view
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.devicelist2, null);
				// New rows are sized from ActivityCommonAction values once and tagged with their
				// holder; recycled rows reuse that holder.
				List = new DeviceList_contents();
				List.m_Device_State = (ImageView) convertView.findViewById(R.id.DeviceState);
				List.m_Device_State.getLayoutParams().width = ActivityCommonAction.DeviceList_state_icon_width_size; 
				List.m_Device_State.getLayoutParams().height = ActivityCommonAction.DeviceList_state_icon_height_size;
				List.m_List_color = (LinearLayout) convertView.findViewById(R.id.LinearLayout01);
				List.m_List_color.getLayoutParams().height = ActivityCommonAction.DeviceList_Table_height;
				List.m_enterDeviceView_Btn = (Button) convertView.findViewById(R.id.enterDeviceView_Btn);
				List.m_enterDeviceView_Btn.getLayoutParams().width = ActivityCommonAction.DM_WIDTH*2/3;
				List.m_enterDeviceView_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Table_height;
				List.m_enterEditDevice_Btn = (ImageButton) convertView
						.findViewById(R.id.enterEditDevice_Btn);
				List.m_enterEditDevice_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_icon_size; 
				List.m_enterEditDevice_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_icon_size;
				List.m_deleteState_Btn = (ImageButton) convertView
						.findViewById(R.id.DeleteState);
				List.m_deleteState_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_icon_size; 
				List.m_deleteState_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_icon_size;
				List.m_delete_Btn = (Button) convertView.findViewById(R.id.delete_Btn);
				List.m_delete_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Delete_icon_width_size; 
				List.m_delete_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Delete_icon_height_size;
				convertView.setTag(List);
			} else {
				List = (DeviceList_contents) convertView.getTag();
			}
			// Only the row at nowSelectDevice is blue; every other row is reset to white since
			// recycled views keep old colours.
			if ((nowSelectDevice == position) && (nowSelectDevice != -1))
				List.m_List_color.setBackgroundColor(Color.BLUE);
			else
				List.m_List_color.setBackgroundColor(Color.WHITE);
			if (m_mode.equals(DeviceListMode.EditMode)) {
				List.m_deleteState_Btn.setVisibility(View.VISIBLE);
				// The delete button is disabled only when row 0 is the armed row.
				List.m_delete_Btn.setEnabled(!(position == 0 && rotate_num == position));
				// The armed row spins its delete-state icon, hides the edit icon and shows a red,
				// fading delete button; other rows clear both animations and hide that button.
				if (rotate_mode && (rotate_num == position)) {
					List.m_deleteState_Btn.setAnimation(rotateAnimation);
					List.m_deleteState_Btn.startAnimation(rotateAnimation);
					rotateAnimation.setFillAfter(true);
					List.m_enterEditDevice_Btn.setVisibility(View.GONE);
					PorterDuffColorFilter red = new PorterDuffColorFilter(
							Color.argb(200, 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
					StateListDrawable drwBackground_m_delete_Btn = (StateListDrawable) List.m_delete_Btn
							.getBackground();
					drwBackground_m_delete_Btn.setColorFilter(red);
					List.m_delete_Btn.setVisibility(View.VISIBLE);
					List.m_delete_Btn.setAnimation(alpha);
					List.m_delete_Btn.startAnimation(alpha);
				} else {
					List.m_deleteState_Btn.clearAnimation();
					List.m_delete_Btn.clearAnimation();
					List.m_delete_Btn.setVisibility(View.GONE);
					List.m_enterEditDevice_Btn.setVisibility(View.VISIBLE);
				}

			} else {
				// In ListMode the delete controls are hidden and their animations cleared.
				List.m_enterEditDevice_Btn.setVisibility(View.VISIBLE);
				List.m_deleteState_Btn.clearAnimation();
				List.m_deleteState_Btn.setVisibility(View.GONE);
				List.m_delete_Btn.clearAnimation();
				List.m_delete_Btn.setVisibility(View.GONE);
			}

			Button.OnClickListener deleteState_Btn_Function = new Button.OnClickListener() {
				public void onClick(View arg0) {
					// Tapping the delete-state icon arms this row, disarming any other; tapping it
					// on the armed row disarms it.
					if (rotate_num != position) {
						rotate_mode = true;
						rotate_num = position;
					} else {
						rotate_mode = false;
						rotate_num = -1;
					}
					m_deviceTableAdapter.notifyDataSetChanged();
				}
			};

			Button.OnClickListener didSelectRowAtIndexPath = new Button.OnClickListener() {
				public void onClick(View arg0) {
					// In ListMode row 0 goes through CreateMultipleDeviceData, which selects it
					// itself, while other rows are highlighted and opened here.
					if (m_mode.equals(DeviceListMode.ListMode)) {
						if (position == 0)
							CreateMultipleDeviceData(position);
						else {
							nowSelectDevice = position;
							didSelectRowAtIndexPath(position, false);
						}
					} else {
						// In EditMode, with nothing armed, a tap sets this row as default when
						// there is none and clears it when this row is the default; with another
						// row already default it changes nothing. Every tap disarms delete.
						if (rotate_mode == false) {
							if (m_defaultDevice_Index == -1) {
								m_defaultDevice_Index = position;
								updateDefaultDevice(m_defaultDevice_Index);
							} else if (m_defaultDevice_Index == position) {
								updateDefaultDevice(m_defaultDevice_Index);
								m_defaultDevice_Index = -1;
							}
						}
						rotate_mode = false;
						rotate_num = -1;
						m_deviceTableAdapter.notifyDataSetChanged();
					}
				}
			};

			Button.OnClickListener accessoryButtonTappedForRowWithIndexPath = new Button.OnClickListener() {
				public void onClick(View arg0) {
					if (m_mode.equals(DeviceListMode.ListMode)) {
						accessoryButtonTappedWithDBIndex(position);
					} else {
						// In EditMode the edit icon picks this row as the reorder source and opens
						// the spinner so the target row can be chosen.
						from = position;
						adapter.notifyDataSetChanged();
						spinner.setSelection(from);
						// 自動點開關連
						spinner.performClick();
					}
				}
			};
			
			Button.OnClickListener commitDeleteListener = new Button.OnClickListener() {
				synchronized public void onClick(View arg0) {
					// The button is disabled before deleting so a second tap on the same view
					// cannot delete again.
					arg0.setEnabled(false);
					commitDelete(position);
				}
			};

			// The state icon is the drawable id stored in the row map by createTableView or
			// updateTableViewConnectState.
			List.m_Device_State.setBackgroundResource((Integer) m_device_Table.get(position)
					.get(STR_DEVICE_STATE));
			if (m_defaultDevice_Index == position && m_defaultDevice_Index != -1){
				List.m_enterDeviceView_Btn.setText(STR_DEFAULT_DEVICE +
						(String) m_device_Table.get(position).get(STR_DEVICE_NAME));
			}
			else{
				List.m_enterDeviceView_Btn.setText((String) m_device_Table.get(position)
						.get(STR_DEVICE_NAME));
			}

			if (m_mode.equals(DeviceListMode.EditMode)){
				List.m_enterEditDevice_Btn.setImageResource(R.drawable.order);
			}
			else{
				List.m_enterEditDevice_Btn.setImageResource(R.drawable.enter_edit_device);
			}
			
			// Row 0 never shows the edit icon.
			if(position == 0) {
				List.m_enterEditDevice_Btn.setVisibility(View.GONE);
			}
				
			List.m_deleteState_Btn.setOnClickListener(deleteState_Btn_Function);
			List.m_enterDeviceView_Btn.setOnClickListener(didSelectRowAtIndexPath);
			List.m_enterEditDevice_Btn.setOnClickListener(accessoryButtonTappedForRowWithIndexPath);
			List.m_delete_Btn.setOnClickListener(commitDeleteListener);
			return convertView;
		}
	}

	/**
	 * View holder keeping the child views of one row so getView can skip repeated findViewById
	 * calls.
	 */
	private class DeviceList_contents {
		private LinearLayout m_List_color;
		private Button m_enterDeviceView_Btn;
		private ImageButton m_enterEditDevice_Btn;
		private ImageView m_Device_State;
		private ImageButton m_deleteState_Btn;
		private Button m_delete_Btn;
	}

	public void CreateMultipleDeviceData(int position) {
		// With only the multiple row left, an alert is shown and nothing opens.
		Map<String, Object> cell = m_device_Table.get(position);
		if (m_device_Table.size() == 1 && 
			cell.get("DeviceName").equals(ActivityCommonAction.getResString(
										 R.string.STR_MULTIPLE_DEVICE_NAME))) {
			m_noDeviceAlertDlg = noDVRDevice_alertDialog();
			m_noDeviceAlertDlg.show();
		} else {
			DataBase deviceTableData = new DataBase(this);
			// MultipleTable
			MultipleDeviceData mdTableData = 
				deviceTableData.getMultipleDeviceData(position);
			// When the group has data and names at least one device, the device of the group entry
			// at this position, or its CMS server for "DVR/CMS Server" entries, is copied into the
			// multiple row's record; otherwise the device right after this row is copied and the
			// group is filled from it.
			if (m_device_Table.size() > 1) {
				if (mdTableData.m_have_data &&
				   !deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id)) {
					// The group is set to the tapped position; callers pass 0.
					m_group_id = position;

					deviceTableData.UpdateEmptyDeviceNameForMDG(m_group_id);
					
					// find the device of the group entry at this position
					MultipleDeviceGroupData mdgTableData =
						deviceTableData.getMultipleDeviceGroupDataByPos(m_group_id, position);
					int index = -1;
					if ("DVR/CMS Server".equals(mdgTableData.m_dev_type))
						index = deviceTableData.getDeviceIndexByName(mdgTableData.m_cms_server_name);
					else
						index = deviceTableData.getDeviceIndexByName(mdgTableData.m_dev_name);
					if (index != -1) {
						DeviceData mdevice0 = deviceTableData.getDeviceData(position);
						DeviceData device1 = deviceTableData.getDeviceData(index);
						// Copies device1 into mdevice0 and writes it back at this position with no
						// address or QR code, 64 cameras and default view entry 1.
						deviceTableData.copySingleDeviceData(device1, mdevice0);
						deviceTableData.insertObject(
								position, mdevice0.m_dev_type, mdevice0.m_dev_name,"",
								String.valueOf(mdevice0.m_ctrl_port), 
								String.valueOf(mdevice0.m_data_port),
								mdevice0.m_username, mdevice0.m_password,
								(mdevice0.m_is_default_DVR == 1) ? "Y" : "N",
								mdevice0.m_video_stream,
								"64",
								Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name,
								mdevice0.m_rtsp? "Y" : "N", String.valueOf(mdevice0.m_rtsp_port),
								mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "",
								mdevice0.m_mirror_64ch_string);
					}
				} else {
					// copy the next device data as multiple device data
					DeviceData mdevice0 = deviceTableData.getDeviceData(position);
					DeviceData device1 = deviceTableData.getDeviceData(position + 1);
					deviceTableData.copySingleDeviceData(device1, mdevice0);
					deviceTableData.insertObject(
							position, mdevice0.m_dev_type, mdevice0.m_dev_name,"",
							String.valueOf(mdevice0.m_ctrl_port), 
							String.valueOf(mdevice0.m_data_port),
							mdevice0.m_username, mdevice0.m_password,
							"N",
							mdevice0.m_video_stream,
							"64",
							Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name,
							mdevice0.m_rtsp? "Y" : "N", String.valueOf(mdevice0.m_rtsp_port),
							mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), 
							"", mdevice0.m_mirror_64ch_string);
					// An empty group is filled with 75 positions that all use this one device,
					// channel and position i and page i/4; an existing group has its empty entries
					// set to this device and its channels reset by UpdateMultipleDeviceGroupAllCH.
					if (deviceTableData.GetMultipleDevicesGroupCount(m_group_id) == 0) {
						for (int i = 0; i < 75; ++i) {
							deviceTableData.addMultipleDeviceGroupObject(
									String.valueOf(m_group_id), Config_H.STR_DEFAULT_VIEWS[1], String.valueOf(i/4),
									device1.m_dev_name, String.valueOf(i), String.valueOf(i),
									device1.m_server_name, device1.m_dev_type,
									device1.m_rtsp? "Y" : "N"
							);
						}
					} 
					else {
						deviceTableData.UpdateMDG_DeviceNameByDVR_Name(
								m_group_id, "", device1.m_dev_name, 
								device1.m_server_name, device1.m_dev_type, 
								device1.m_rtsp? "Y" : "N");
						deviceTableData.UpdateMultipleDeviceGroupAllCH(m_group_id);
					}
				}
				
				// The group is marked as having data before the row opens like any other.
				deviceTableData.insertMultipleDeviceObject(
					m_group_id, String.valueOf(m_group_id), "Y");
				deviceTableData.close();
				nowSelectDevice = position;
				didSelectRowAtIndexPath(position, false);
			}
		}
	}
	
	/**
	 * The OK button has no action other than closing the dialog.
	 */
	private AlertDialog noDVRDevice_alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DeviceList.this);
		AlertDialog noDVRDialog;

		builder.setTitle(R.string.ALERT);
		builder.setMessage(R.string.MULTIPLE_DEVICE_ALERT);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(getResources().getText(R.string.OK),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		noDVRDialog = builder.create();
		return noDVRDialog;
	}
	
	
	private void closeApp() {
		// Full shutdown: stops the notification service, tears down MapCtrl objects and
		// connections and the STUN clients, then ends the whole process.
		stopAlarmNotificationService();
		MapCtrl.DeleteObjAll();
		MapCtrl.DisconnectAllGraph();
		MapCtrl.StopRunning();
		StunClientP2PList.closeAllStunClient();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both loops and releases the dialog builders and import buckets.
		setLeaveStatus();
		reloadEnable = false;
		export_builder.setView(null);
		export_builder = null;
		import_builder = null;
		filename_et = null;
		m_filename_list = null;
		if (m_sortDevListData != null) {
			if (m_sortDevListData.size() > 0) {
				int size = m_sortDevListData.size() - 1;
				for (int i = size; i >= 0; i--) {
					m_sortDevListData.get(i).clear();
					m_sortDevListData.remove(i);
				}
			}
			m_sortDevListData = null;
		}

		// GetIsClosing is set by the back key through SetCloseState, so leaving this screen with
		// back shuts down the whole app.
		if (MapCtrl.GetIsClosing()) {
			closeApp();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back marks the app as closing before finish, which leads to closeApp in onDestroy.
			MapCtrl.SetCloseState();
			finish();
			onKeyFlag = true;
		} else {
			onKeyFlag = super.onKeyDown(keyCode, event);
		}
		return onKeyFlag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the highlight and the stop flag before viewWillAppear, so new loops may start
		// when m_isFirstRun was set by a leave.
		nowSelectDevice = -1;
		m_stop_connect = false;
		viewWillAppear();
		
		// After a pause the alarm poller has exited, so a new one is started here.
		if (!m_isUIActive) {
			m_isUIActive = true;
			// Restart checking alarm_notify.
			checkStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The alarm poller ends and refreshes pause, but the auto-connect loop keeps running until
		// m_stop_connect is set.
		m_isUIActive = false;
		reloadEnable = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_DEVICE:
		{	
			// A result code of 0 means nothing was saved, so the table stays as it is.
			if (resultCode != 0){
				addTableViewItem(m_device_Table);
			}
			break;
		}

		case EDIT_DEVICE:
		{
			if (resultCode != 0){
				// EditDevice may have set or cleared the default device.
				m_defaultDevice_Index = -1;
				m_device_Table = createTableView();
				setListAdapter(m_deviceTableAdapter);
			}
			break;
		}

		case DEVICEVIEW:
		{
			Log.i("DeviceList", "DeviceList Back_from_DeviceView");
			// onActivityResult runs before onResume, so clearing m_isGoToDeviceView here lets
			// viewWillAppear restart the loops after DeviceView.
			m_isGoToDeviceView = false;
			stopRetryFlag = false;
			// Everything DeviceView used is released: connections and map objects, RTSP live
			// channels, video sync, ONVIF profiles, decoder and GPS threads.
			MapCtrl.DisconnectDeviceAll();
			MapCtrl.DeleteObjAll();
			RTSPConnectList.closeALLRTSPLiveCH();
			VideoSynchronization.stopPutVideo();
			ONVIFDeviceProfileList.removeDeviceProfilesData();
			H264Decoder.H264Thread_Close();
			GPSReciver.GPSThread_Close();
			break;
		}

		case CALC_VIEW:
			stopRetryFlag = false;
			break;

		case ABOUT_VIEW:
			stopRetryFlag = false;
			break;

		default:
			break;
		}
	}

	public static String getSdcardPath() {
		// Returns the external storage root with a trailing slash, or "/sdcard/" when storage is
		// not mounted; callers append folder names straight to it.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判斷sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 取得sd卡路徑
			return sdDir.toString() + "/";
		} else {
			return "/sdcard/";
		}
	}

	public static void moveFileDirectory(String old_dir, String new_dir) {
		File from = new File(getSdcardPath() + old_dir);
		File to = new File(getSdcardPath() + new_dir);
		// The result of renameTo is not checked, so a failed move leaves the old folder in place.
		if (from != null && to != null)
			from.renameTo(to);
	}

}
