/*
 * Form screen for one device. onCreate reads the extras, builds the controls, and fills them from
 * defaults or from the stored row; it then decides whether the default-device box may be changed.
 * ok_Btn_Function checks the name, address and QR code against the database and clamps the number
 * fields. It then appends or rewrites the row, and for an edit carries the change into the group's
 * layout slots, the CMS children and the live connection. A scan only fills the QR field; nothing
 * is stored until OK.
 */
package bellevio.com.atecsubsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Adds a device ("db_index" -1) or edits the device at DB position "db_index" (started by
 * DeviceList). A new device is appended, as DeviceList reads it back from the last row. Saving
 * returns RESULT_OK, Cancel and Back RESULT_CANCELED. The QR code can be scanned with ScanQRCode.
 */
public class EditDevice extends Activity {
	/**
	 * Request code that onActivityResult matches for the scanner.
	 */
	private static final int SCAN_QRCODE = 0;
	/**
	 * 64 entries of "0" separated by "/"; a new device is stored with it, and an edited device
	 * keeps its stored string.
	 */
	private static final String MIRROR_64CH_NONE = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

	/**
	 * -1 when adding, otherwise the database position being edited.
	 */
	private int m_db_index;
	/**
	 * Group whose layout slots an edit updates; 0 when the extra is missing.
	 */
	private int m_group_id;
	/**
	 * The row as loaded, or the defaults. On save, its old name, address, QR code and type are
	 * compared with the new values.
	 */
	private DeviceData m_device;

	private Spinner m_type_sp, m_stream_sp, m_view_sp, m_model_sp;
	private EditText m_name_et, m_address_et, m_qrcode_et, m_ctrl_port_et, m_data_port_et,
			m_user_et, m_password_et, m_cameras_et, m_rtsp_port_et, m_onvif_port_et;
	private CheckBox m_auto_connect_cb, m_default_cb, m_rtsp_cb;
	/**
	 * The type spinner swaps these so that exactly one group is visible.
	 */
	private View m_dvr_group, m_ipcam_group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.editdevice);
		// AppInit must run before Init_Controls, which reads the button widths that AppInit
		// computes.
		ActivityCommonAction.AppInit(this);

		Bundle bundle = getIntent().getExtras();
		// A missing key gives -1, which means add.
		m_db_index = bundle.getInt("db_index", -1);
		m_group_id = bundle.getInt("Multiple Device Group ID", 0);
		Init_Controls();

		DataBase db = new DataBase(this);
		if (m_db_index == -1) {
			// New device: the defaults a device-list import uses.
			((TextView) findViewById(R.id.EditDevice_Title)).setText(R.string.STR_ADD_DEVICE);
			m_device = new DeviceData();
			m_device.m_dev_type = "DVR";
			m_device.m_dev_name = "";
			m_device.m_ip_addr = "";
			m_device.m_qrcode_string = "";
			m_device.m_ctrl_port = 67;
			m_device.m_data_port = 68;
			m_device.m_username = "aa";
			m_device.m_password = "11";
			m_device.m_video_stream = Config_H.STR_VIDEO_STREAMS[0];
			// Index 1 of STR_DEFAULT_VIEWS, the 4-window view.
			m_device.m_default_view = Integer.parseInt(Config_H.STR_DEFAULT_VIEWS[1]);
			m_device.m_number_of_cameras = 64;
			m_device.m_rtsp_port = 554;
			m_device.m_ipcam_model = Config_H.STR_IPCAM_MODEL[0];
			m_device.m_onvif_port = 80;
			m_device.m_mirror_64ch_string = MIRROR_64CH_NONE;
		} else {
			((TextView) findViewById(R.id.EditDevice_Title)).setText(R.string.STR_EDIT_DEVICE);
			m_device = db.getDeviceData(m_db_index);
		}
		// setSelection on the type spinner leads its listener to show the group that matches the
		// loaded type.
		showDevice(m_device);
		// One default device at a time, as DeviceList sets it: another device's flag is cleared there first.
		String[] defaults = new String[db.GetDevicesCount()];
		// The column's values come back as strings, and "1" is the form the default flag is stored
		// in.
		db.getDBColumnValueList(defaults, true, 10);
		// The box is enabled for the current default device, or when no device is default. Editing
		// a non-default device while another one is default leaves it disabled.
		m_default_cb.setEnabled(m_device.m_is_default_DVR == 1 || !Arrays.asList(defaults).contains("1"));
		db.close();
	}

	private void Init_Controls() {
		m_type_sp = initSpinner(R.id.EditDevice_Type, Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST);
		m_stream_sp = initSpinner(R.id.EditDevice_Stream, Config_H.STR_VIDEO_STREAMS);
		// The last default view is the map (stored as -1).
		String[] views = Arrays.copyOf(Config_H.STR_DEFAULT_VIEWS, Config_H.STR_DEFAULT_VIEWS.length + 1);
		views[views.length - 1] = getString(R.string.STR_MAP_VIEW);
		m_view_sp = initSpinner(R.id.EditDevice_DefaultView, views);
		m_model_sp = initSpinner(R.id.EditDevice_Model, Config_H.STR_IPCAM_MODEL);
		m_name_et = (EditText) findViewById(R.id.EditDevice_Name);
		m_address_et = (EditText) findViewById(R.id.EditDevice_Address);
		m_qrcode_et = (EditText) findViewById(R.id.EditDevice_QRCode);
		m_ctrl_port_et = (EditText) findViewById(R.id.EditDevice_CtrlPort);
		m_data_port_et = (EditText) findViewById(R.id.EditDevice_DataPort);
		m_user_et = (EditText) findViewById(R.id.EditDevice_User);
		m_password_et = (EditText) findViewById(R.id.EditDevice_Password);
		m_cameras_et = (EditText) findViewById(R.id.EditDevice_Cameras);
		m_rtsp_port_et = (EditText) findViewById(R.id.EditDevice_RtspPort);
		m_onvif_port_et = (EditText) findViewById(R.id.EditDevice_OnvifPort);
		m_auto_connect_cb = (CheckBox) findViewById(R.id.EditDevice_AutoConnect);
		m_default_cb = (CheckBox) findViewById(R.id.EditDevice_Default);
		m_rtsp_cb = (CheckBox) findViewById(R.id.EditDevice_Rtsp);
		m_dvr_group = findViewById(R.id.EditDevice_DVR_Group);
		m_ipcam_group = findViewById(R.id.EditDevice_IPCAM_Group);

		// An IP camera has no control/data port, stream choice or camera count; only it has a model.
		m_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected label is compared, so the "IPCAM" entry must stay spelled as it is
				// in Config_H.
				boolean ipcam = "IPCAM".equals(m_type_sp.getSelectedItem());
				m_dvr_group.setVisibility(ipcam ? View.GONE : View.VISIBLE);
				m_ipcam_group.setVisibility(ipcam ? View.VISIBLE : View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button cancel_Btn = (Button) findViewById(R.id.EditDevice_Cancel_Btn);
		// The width comes from AppInit; it is set on the layout params before the first layout, so
		// it takes effect without a relayout call.
		cancel_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		cancel_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel_Btn_Function();
			}
		});
		Button ok_Btn = (Button) findViewById(R.id.EditDevice_Ok_Btn);
		ok_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		ok_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ok_Btn_Function();
			}
		});
		// Reboot is for a stored device, through its connection.
		Button reboot_Btn = (Button) findViewById(R.id.EditDevice_Reboot_Btn);
		reboot_Btn.getLayoutParams().width = ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size;
		reboot_Btn.setVisibility(m_db_index == -1 ? View.GONE : View.VISIBLE);
		reboot_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reboot is sent only after a login acknowledgement, using the stored name rather
				// than the edited one; otherwise only the failure toast shows.
				boolean connected = MapCtrl.IsDeviceLoginAck(m_device.m_dev_name);
				if (connected)
					MapCtrl.Reboot(m_device.m_dev_name);
				Toast.makeText(EditDevice.this, connected ? R.string.STR_REBOOT_SENT : R.string.STR_REBOOT_FAIL, Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.EditDevice_Scan_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result comes back in onActivityResult under SCAN_QRCODE.
				startActivityForResult(new Intent(EditDevice.this, ScanQRCode.class), SCAN_QRCODE);
			}
		});
	}

	private Spinner initSpinner(int id, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/**
	 * An unknown or null value selects the first entry; a model missing from STR_IPCAM_MODEL shows
	 * as ONVIF.
	 */
	private static int indexOf(String[] items, String value) {
		int index = Arrays.asList(items).indexOf(value);
		return index < 0 ? 0 : index;
	}

	private void showDevice(DeviceData dev) {
		m_type_sp.setSelection(indexOf(Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST, dev.m_dev_type));
		m_name_et.setText(dev.m_dev_name);
		m_address_et.setText(dev.m_ip_addr);
		m_qrcode_et.setText(dev.m_qrcode_string);
		m_ctrl_port_et.setText(String.valueOf(dev.m_ctrl_port));
		m_data_port_et.setText(String.valueOf(dev.m_data_port));
		m_user_et.setText(dev.m_username);
		m_password_et.setText(dev.m_password);
		m_auto_connect_cb.setChecked(dev.m_auto_connnect);
		m_default_cb.setChecked(dev.m_is_default_DVR == 1);
		m_stream_sp.setSelection(indexOf(Config_H.STR_VIDEO_STREAMS, dev.m_video_stream));
		// -1 selects the map entry at position 4. A count not in the list, such as 6, shows as "1"
		// through the indexOf fallback.
		m_view_sp.setSelection(dev.m_default_view == -1 ? Config_H.STR_DEFAULT_VIEWS.length
				: indexOf(Config_H.STR_DEFAULT_VIEWS, String.valueOf(dev.m_default_view)));
		m_cameras_et.setText(String.valueOf(dev.m_number_of_cameras));
		m_rtsp_cb.setChecked(dev.m_rtsp);
		m_rtsp_port_et.setText(String.valueOf(dev.m_rtsp_port));
		m_model_sp.setSelection(indexOf(Config_H.STR_IPCAM_MODEL, dev.m_ipcam_model));
		m_onvif_port_et.setText(String.valueOf(dev.m_onvif_port));
	}

	/** The number typed in, within min..max, or def when empty. */
	private static String number(EditText et, int min, int max, int def) {
		String text = et.getText().toString().trim();
		int value;
		try {
			// Empty text takes def and the parsed value is then clamped. For ports, "70000"
			// becomes 65535 and "-5" becomes 0.
			value = text.equals("") ? def : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// Text that does not parse, such as letters or a number too long for an int, gives min
			// when it starts with "-" and max otherwise; "99999999999" gives 65535.
			value = text.startsWith("-") ? min : max;
		}
		return String.valueOf(Math.max(min, Math.min(max, value)));
	}

	private void ok_Btn_Function() {
		String type = (String) m_type_sp.getSelectedItem();
		String name = m_name_et.getText().toString().trim();
		String address = m_address_et.getText().toString().trim();
		String qrcode = m_qrcode_et.getText().toString().trim();
		boolean ipcam = type.equals("IPCAM");
		boolean isAdd = m_db_index == -1;

		// A device needs a name and an address or QR code; name, address and QR code identify it
		// (alarms find their device by address, then QR code), so none may repeat another device's.
		DataBase db = new DataBase(this);
		// Checks run in order and only the first failure is reported. On edit, a value left
		// unchanged is not looked up, so a device never clashes with itself; on add, all three are
		// checked, the address only when one was typed.
		int msg = 0;
		if (name.equals("") || (address.equals("") && qrcode.equals("")))
			msg = R.string.STR_DEVICE_EMPTY_MSG;
		else if ((isAdd || !name.equals(m_device.m_dev_name)) && db.IsDeviceNameExist(name))
			msg = R.string.STR_NAME_EXIST_MSG;
		else if (!address.equals("") && (isAdd || !address.equals(m_device.m_ip_addr)) && db.IsDeviceAddressExist(address))
			msg = R.string.STR_ADDRESS_EXIST_MSG;
		else if ((isAdd || !qrcode.equals(m_device.m_qrcode_string)) && db.IsDeviceQRCodeExist(qrcode))
			msg = R.string.STR_QRCODE_EXIST_MSG;
		if (msg != 0) {
			// The database is closed before the dialog because the method returns without saving.
			db.close();
			new AlertDialog.Builder(this).setTitle(R.string.ALERT).setMessage(msg)
					.setPositiveButton(R.string.OK, null).show();
			return;
		}

		int view = m_view_sp.getSelectedItemPosition();
		// Empty fields fall back to the same defaults a new device starts with.
		String ctrl_port = number(m_ctrl_port_et, 0, 65535, 67);
		String data_port = number(m_data_port_et, 0, 65535, 68);
		String user = m_user_et.getText().toString();
		String password = m_password_et.getText().toString();
		String auto_connect = m_auto_connect_cb.isChecked() ? "Y" : "N";
		String stream = (String) m_stream_sp.getSelectedItem();
		// An IP camera is saved as one camera in the single view. Other types are clamped to
		// 1..64, with 64 when empty.
		String cameras = ipcam ? "1" : number(m_cameras_et, 1, 64, 64);
		String default_view = ipcam ? Config_H.STR_DEFAULT_VIEWS[0]
				: (view == Config_H.STR_DEFAULT_VIEWS.length ? "-1" : Config_H.STR_DEFAULT_VIEWS[view]);
		// Only a CMS server stores its own name as its server name; other types store an empty
		// string.
		String server_name = type.equals("CMS Server") ? name : "";
		String rtsp = ipcam || m_rtsp_cb.isChecked() ? "Y" : "N"; // an IP camera streams only over RTSP (DeviceView waits on MapCtrl otherwise)
		String rtsp_port = number(m_rtsp_port_et, 0, 65535, 554);
		String model = (String) m_model_sp.getSelectedItem();
		String onvif_port = number(m_onvif_port_et, 0, 65535, 80);

		if (isAdd) {
			// The row is appended, and the default flag is written as "1" or "0" here; an edit
			// sets it through UpdateDefaultDVR instead.
			db.addObject(type, name, address, ctrl_port, data_port, user, password, auto_connect, stream,
					m_default_cb.isChecked() ? "1" : "0", cameras, default_view, server_name, rtsp, rtsp_port,
					model, onvif_port, qrcode, MIRROR_64CH_NONE);
		} else {
			// The edit path writes at m_db_index and passes the stored mirror string on unchanged.
			db.insertObject(m_db_index, type, name, address, ctrl_port, data_port, user, password, auto_connect,
					stream, cameras, default_view, server_name, rtsp, rtsp_port, model, onvif_port, qrcode,
					m_device.m_mirror_64ch_string);
			db.UpdateDefaultDVR(m_db_index, m_default_cb.isChecked());
			// Layout slots and CMS children follow the device: a CMS server's children move to its
			// new name (or go when it stops being a server) and its slots are cleared, as on delete.
			String old_name = m_device.m_dev_name;
			if ("CMS Server".equals(m_device.m_dev_type)) {
				if (type.equals("CMS Server"))
					db.updateCMSChildObject_ServerName(old_name, name);
				else
					db.removeCMSChildObjectByServerName(old_name);
				db.UpdateMDG_DeviceNameByDVR_Name(m_group_id, old_name, "", "", "DVR", "N");
			} else {
				// For a device that was not a CMS server, the group's slots take the new name,
				// type and RTSP flag.
				db.UpdateMDG_DeviceNameByDVR_Name(m_group_id, old_name, name, "", type, rtsp);
			}
			// Called only when the saved type is IPCAM, which is always stored with one camera.
			if (ipcam)
				db.CheckChNumForMDG(m_group_id);
			// The next connection uses the new settings.
			MapCtrl.DisconnectDevice(old_name);
		}
		db.close();
		// Set before finish so that DeviceList receives it.
		setResult(RESULT_OK);
		finish();
	}

	private void cancel_Btn_Function() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan changes the field, with the text the scanner returns under
		// "qrcode".
		if (requestCode == SCAN_QRCODE && resultCode == RESULT_OK)
			m_qrcode_et.setText(data.getExtras().getString("qrcode"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through Cancel, so it also returns RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel_Btn_Function();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
