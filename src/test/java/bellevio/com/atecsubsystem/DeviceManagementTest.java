/*
 * Drives the device-management screens under Robolectric the way a user would: each test starts
 * from EnterView, builds DeviceList from the intent it starts, then clicks buttons and types into
 * fields. Child screens opened for a result are built by hand in open, and close hands their
 * result back with receiveResult. The requests and parents maps, keyed by child activity, keep
 * each child's request and starter between those two calls, so open must come before close.
 * Results are checked twice: as the list rows show them and as DataBase stores them.
 */
package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import dvr.DvrStandIn;

/**
 * Device management, each job from the program's start (EnterView → DeviceList) through
 * DeviceList, EditDevice, ScanQRCode and DataBase, typed and clicked as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
	/**
	 * Built anew by every start; leave drives it to destroy, and open/close pause and resume it
	 * around child screens.
	 */
	private ActivityController<DeviceList> ctl;
	private DeviceList list;
	private final Map<Activity, IntentForResult> requests = new HashMap<>();
	private final Map<Activity, Activity> parents = new HashMap<>();

	@Before
	public void start() throws Exception {
		// The export test writes its file under the external storage directory, which needs this
		// mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Drops activities queued by earlier starts, so a restart inside a test sees only what
		// this start launches.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity enter = Robolectric.buildActivity(EnterView.class).setup().get();
		ctl = Robolectric.buildActivity(DeviceList.class, StartProgram.waitForNext(enter)).setup();
		list = ctl.get();
	}

	@After
	public void leave() {
		// defaultDeviceOpensAtStart calls leave and start itself; start reassigns ctl, so @After
		// then destroys the newer controller.
		ctl.pause().stop().destroy();
	}

	private static void idle() {
		// Runs the main-looper tasks a click posted, so assertions see their effect.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the button, then builds the screen it started for a result (the starter pauses). */
	private <T extends Activity> T open(Activity from, View button, Class<T> cls) {
		button.performClick();
		idle();
		// Takes the request off the starter's queue, so the next open sees only its own request.
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		// Only the list's controller is held here; other starters, such as EditDevice opening
		// ScanQRCode, are not paused.
		if (from == list)
			ctl.pause();
		T child = Robolectric.buildActivity(cls, req.intent).setup().get();
		requests.put(child, req);
		parents.put(child, from);
		return child;
	}

	/** Clicks button id of child; if the screen closes, its result goes back to the screen that started it. */
	private boolean close(Activity child, int id) {
		child.findViewById(id).performClick();
		idle();
		// The screen stays open when the click is refused, as when a validation dialog shows, and
		// no result is delivered.
		if (!child.isFinishing())
			return false;
		Activity to = parents.get(child);
		shadowOf(to).receiveResult(requests.get(child).intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// The list was paused in open, so resuming it here keeps its lifecycle in step.
		if (to == list)
			ctl.resume();
		idle();
		return true;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Add → EditDevice with name, address, ports, user admin / 1234 (not yet saved). */
	private EditDevice add(String name, String address, int ctrl, int data, boolean autoConnect) {
		EditDevice edit = open(list, list.findViewById(R.id.add_Btn), EditDevice.class);
		type(edit, R.id.EditDevice_Name, name);
		type(edit, R.id.EditDevice_Address, address);
		type(edit, R.id.EditDevice_CtrlPort, "" + ctrl);
		type(edit, R.id.EditDevice_DataPort, "" + data);
		type(edit, R.id.EditDevice_User, "admin");
		type(edit, R.id.EditDevice_Password, "1234");
		// Left unclicked, the box stores false, as the expected lines below show, so one click
		// turns auto connect on.
		if (autoConnect)
			edit.findViewById(R.id.EditDevice_AutoConnect).performClick();
		return edit;
	}

	private void save(EditDevice edit) {
		assertTrue(close(edit, R.id.EditDevice_Ok_Btn));
	}

	/** The list's row at pos as shown. */
	private View row(int pos) {
		idle();
		ListView lv = list.getListView();
		// getChildAt counts only laid-out rows, so the adapter position is shifted by the first
		// visible one.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private void clickRow(int pos, int id) {
		row(pos).findViewById(id).performClick();
		idle();
	}

	/** The device rows' names as shown (the Custom/Multiple row left out). */
	private List<String> rows() {
		List<String> names = new ArrayList<>();
		// Starts at 1: row 0 is the Custom/Multiple row.
		for (int i = 1; i < list.getListAdapter().getCount(); i++)
			names.add(((Button) row(i).findViewById(R.id.enterDeviceView_Btn)).getText().toString());
		return names;
	}

	/** The stored devices, one line each: type name address ports user password auto stream default view cameras qr. */
	private List<String> stored() {
		DataBase db = new DataBase(list);
		List<String> devs = new ArrayList<>();
		// Starts at 1, like rows(); in these tests the two lists have the same length.
		for (int i = 1; i < db.GetDevicesCount(); i++) {
			DeviceData d = db.getDeviceData(i);
			// Fields join with single spaces, so an empty value leaves a double or trailing space:
			// the empty QR string ends "16 " and the empty address in the QR test gives "P2P
			// 5000"; index 9 after split is the default flag.
			devs.add(String.join(" ", d.m_dev_type, d.m_dev_name, d.m_ip_addr, "" + d.m_ctrl_port, "" + d.m_data_port,
					d.m_username, d.m_password, "" + d.m_auto_connnect, d.m_video_stream, "" + d.m_is_default_DVR,
					"" + d.m_default_view, "" + d.m_number_of_cameras, d.m_qrcode_string));
		}
		db.close();
		return devs;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addRefusesDuplicatesAndEmptyFields() {
		// Spinner position 1 stores "Record" and view position 2 stores 9, per the expected line;
		// unselected spinners store Extra, 4 and 64 cameras.
		EditDevice edit = add("Shop", "127.0.0.1", 5000, 5001, false);
		((Spinner) edit.findViewById(R.id.EditDevice_Stream)).setSelection(1);
		((Spinner) edit.findViewById(R.id.EditDevice_DefaultView)).setSelection(2);
		type(edit, R.id.EditDevice_Cameras, "16");
		save(edit);
		assertEquals(Arrays.asList("Shop"), rows());
		assertEquals(Arrays.asList("DVR Shop 127.0.0.1 5000 5001 admin 1234 false Record 0 9 16 "), stored());

		// The checks come in turn: the same name is refused first, then with a new name the same
		// address, then an empty address; stored() stays at one device throughout.
		edit = add("Shop", "127.0.0.2", 5000, 5001, false);
		assertFalse(close(edit, R.id.EditDevice_Ok_Btn));
		assertEquals(edit.getString(R.string.STR_NAME_EXIST_MSG), dialogMessage());
		type(edit, R.id.EditDevice_Name, "Depot");
		type(edit, R.id.EditDevice_Address, "127.0.0.1");
		assertFalse(close(edit, R.id.EditDevice_Ok_Btn));
		assertEquals(edit.getString(R.string.STR_ADDRESS_EXIST_MSG), dialogMessage());
		type(edit, R.id.EditDevice_Address, "");
		assertFalse(close(edit, R.id.EditDevice_Ok_Btn));
		assertEquals(edit.getString(R.string.STR_DEVICE_EMPTY_MSG), dialogMessage());
		assertEquals(1, stored().size());
	}

	@Test
	public void editRenamesTheDeviceAndItsLayoutSlots() {
		save(add("Shop", "127.0.0.1", 5000, 5001, false));
		// Custom/Multiple, opened once, lays the device out in the group's slots
		clickRow(0, R.id.enterDeviceView_Btn);
		IntentForResult view = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(DeviceView.class.getName(), view.intent.getComponent().getClassName());
		ctl.pause();
		shadowOf(list).receiveResult(view.intent, Activity.RESULT_OK, null);
		ctl.resume();

		EditDevice edit = open(list, row(1).findViewById(R.id.enterEditDevice_Btn), EditDevice.class);
		assertEquals("Shop", ((TextView) edit.findViewById(R.id.EditDevice_Name)).getText().toString());
		type(edit, R.id.EditDevice_Name, "Office");
		type(edit, R.id.EditDevice_Address, "127.0.0.9");
		save(edit);
		assertEquals(Arrays.asList("Office"), rows());
		assertEquals(Arrays.asList("DVR Office 127.0.0.9 5000 5001 admin 1234 false Extra 0 4 64 "), stored());
		DataBase db = new DataBase(list);
		// Every slot of group 0 must carry the new name, not just the device row.
		for (int i = 0; i < db.GetMultipleDevicesGroupCount(0); i++)
			assertEquals("Office", db.getMultipleDeviceGroupData(0, i).m_dev_name);
		db.close();
	}

	@Test
	public void deleteInEditMode() {
		save(add("Shop", "127.0.0.1", 5000, 5001, false));
		save(add("Depot", "127.0.0.2", 5000, 5001, false));
		// In edit mode a tap on a row's name makes it the default, shown with a "* " prefix;
		// DeleteState then delete_Btn removes the row.
		list.findViewById(R.id.edit_Btn).performClick();
		clickRow(2, R.id.enterDeviceView_Btn); // Depot becomes the default
		clickRow(1, R.id.DeleteState);
		clickRow(1, R.id.delete_Btn);
		assertEquals(Arrays.asList("* Depot"), rows());
		assertEquals(1, stored().size());
		assertTrue(stored().get(0).startsWith("DVR Depot "));
	}

	@Test
	public void reorderThroughTheOrderControl() {
		// Addresses differ (10.0.0.A, 10.0.0.B, 10.0.0.C), because a repeated address would be
		// refused.
		for (String name : new String[] {"A", "B", "C"})
			save(add(name, "10.0.0." + name.charAt(0), 5000, 5001, false));
		list.findViewById(R.id.edit_Btn).performClick();
		// the order list pops up and stays up; the user picks A: C goes after it
		pickInOrderList(3, 1);
		assertEquals(Arrays.asList("A", "C", "B"), rows());
		assertEquals("C", stored().get(1).split(" ")[1]);
		// picking the first row (Custom/Multiple) moves B to the top
		pickInOrderList(3, 0);
		assertEquals(Arrays.asList("B", "A", "C"), rows());
		assertEquals("B", stored().get(0).split(" ")[1]);
	}

	/** Taps the row's order icon, then the pop-up's row, as a user does. */
	private void pickInOrderList(int pos, int pick) {
		// In edit mode the row's edit button opens the order pop-up instead of EditDevice.
		clickRow(pos, R.id.enterEditDevice_Btn);
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue("the order list stays open", popup.isShowing());
		ListView rows = popup.getListView();
		// The pop-up's rows must be laid out for getChildAt(pick) to return the view clicked.
		rows.performItemClick(rows.getChildAt(pick), pick, rows.getItemIdAtPosition(pick));
		idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void defaultDeviceOpensAtStart() throws Exception {
		save(add("Shop", "127.0.0.1", 5000, 5001, false));
		save(add("Depot", "127.0.0.2", 5000, 5001, false));
		list.findViewById(R.id.edit_Btn).performClick();
		clickRow(2, R.id.enterDeviceView_Btn);
		// A second click leaves edit mode, so the rows show names again.
		list.findViewById(R.id.edit_Btn).performClick();
		assertEquals(Arrays.asList("Shop", "* Depot"), rows());
		// Field 9 is the default flag; Depot's line stores 1.
		assertEquals("1", stored().get(1).split(" ")[9]);

		leave();
		start();
		// With a default device, the restarted list opens DeviceView itself, for the device at
		// list position 2 (Depot).
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeviceView.class.getName(), view.getComponent().getClassName());
		assertEquals(2, view.getExtras().getInt("nowSelectDevice"));
		shadowOf(list).receiveResult(view, Activity.RESULT_OK, null);

		// one default at a time: Shop's box is off; Depot's clears it
		EditDevice edit = open(list, row(1).findViewById(R.id.enterEditDevice_Btn), EditDevice.class);
		// Only one default is allowed: while Depot is default, Shop's box is disabled.
		assertFalse(edit.findViewById(R.id.EditDevice_Default).isEnabled());
		assertTrue(close(edit, R.id.EditDevice_Cancel_Btn));
		edit = open(list, row(2).findViewById(R.id.enterEditDevice_Btn), EditDevice.class);
		// Clicking the default box on the default device clears it; after saving, no row has "* "
		// and a restart starts nothing.
		edit.findViewById(R.id.EditDevice_Default).performClick();
		save(edit);
		assertEquals(Arrays.asList("Shop", "Depot"), rows());
		leave();
		start();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void exportAndImportTheList() throws Exception {
		EditDevice edit = add("Shop", "127.0.0.1", 5000, 5001, true);
		((Spinner) edit.findViewById(R.id.EditDevice_DefaultView)).setSelection(3);
		type(edit, R.id.EditDevice_QRCode, "QR-77");
		save(edit);
		List<String> before = stored();

		list.findViewById(R.id.export_Btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("shop.txt");
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the dialog's OK
		idle();
		// The name typed in the dialog becomes the file name under CMS_Device_List.
		File file = new File(Environment.getExternalStorageDirectory(), "CMS_Device_List/shop.txt");
		// Each exported key carries the device's number, here 1 for the only device.
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("DeviceName1=Shop\nIPAddress1=127.0.0.1\n"));

		list.findViewById(R.id.edit_Btn).performClick();
		// Shop is deleted and Depot added, so the import must replace a list that differs from the
		// exported one.
		clickRow(1, R.id.DeleteState);
		clickRow(1, R.id.delete_Btn);
		list.findViewById(R.id.edit_Btn).performClick();
		save(add("Depot", "127.0.0.2", 5000, 5001, false));

		list.findViewById(R.id.import_Btn).performClick();
		// Picks the first entry the import dialog offers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // overwrite: OK
		idle();
		// Every stored field, auto connect and QR string included, must come back as before the
		// export, with Depot gone.
		assertEquals(before, stored());
		// The rows refresh later than the database, so they are polled.
		StartProgram.until("the list at its next refresh", () -> rows().equals(Arrays.asList("Shop")));
	}

	/** A camera frame (NV21, w x h) showing text as a QR code. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 is a w*h luma plane then w*h/2 interleaved chroma: 640x480 gives 307200 + 153600 =
		// 460800 bytes; chroma 128 is neutral, so only the luma shows the code.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		return frame;
	}

	/** The system creates the preview surface; the camera then hands over a frame showing text as a QR code, or none. */
	private static void showFrame(ScanQRCode scan, String text) throws Exception {
		SurfaceView preview = (SurfaceView) ((FrameLayout) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calls surfaceCreated on each callback as the system would, then emits surfaceChanged,
		// where CameraPreview sets the preview callback and starts the preview.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		// The frame must match the camera's preview size, read from the private mCamera field.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For empty text an all-zero frame is sent, which shows no code.
		shadowOf(camera).invokePreviewCallback(text.isEmpty() ? new byte[size.width * size.height * 3 / 2]
				: qrFrame(text, size.width, size.height));
	}

	@Test
	public void qrCodeScannedIntoTheDevice() throws Exception {
		// The address stays empty: with a QR code set the device is saved, while the first test's
		// empty address was refused.
		EditDevice edit = add("P2P", "", 5000, 5001, false);
		ScanQRCode scan = open(edit, edit.findViewById(R.id.EditDevice_Scan_Btn), ScanQRCode.class);
		showFrame(scan, "QR-0042");
		assertEquals("result :QR-0042", ((TextView) scan.findViewById(R.id.scanText)).getText().toString());
		// the user leaves the screen and comes back before pressing OK; the camera shows no code then
		scan.onPause();
		scan.onResume();
		showFrame(scan, "");
		assertTrue(close(scan, R.id.ok_Btn));
		assertEquals("QR-0042", ((TextView) edit.findViewById(R.id.EditDevice_QRCode)).getText().toString());
		save(edit);
		assertEquals(Arrays.asList("DVR P2P  5000 5001 admin 1234 false Extra 0 4 64 QR-0042"), stored());
	}

	@Test
	public void autoConnectShowsOnlineAndOffline() throws Exception {
		DvrStandIn dvr = new DvrStandIn(0, 0, "admin", "1234").start();
		int closed;
		// Binds a free loopback port and closes it at once, so nothing listens on it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		try {
			save(add("Online", "127.0.0.1", dvr.ctrlPort(), dvr.dataPort(), true));
			save(add("Offline", "localhost", closed, closed, true));
			StartProgram.until("online", () -> state(1) == R.drawable.online);
			assertEquals(R.drawable.offline, state(2));
			// the connected device can be rebooted from its edit screen
			EditDevice edit = open(list, row(1).findViewById(R.id.enterEditDevice_Btn), EditDevice.class);
			edit.findViewById(R.id.EditDevice_Reboot_Btn).performClick();
			assertEquals(1, dvr.reboots.get());
			assertEquals(edit.getString(R.string.STR_REBOOT_SENT), ShadowToast.getTextOfLatestToast());
		} finally {
			MapCtrl.DisconnectDeviceAll();
			dvr.stop();
		}
	}

	/** The online/offline icon of the row at pos. */
	private int state(int pos) {
		idle();
		// Each adapter item is a map whose DeviceState entry holds the drawable id of the online
		// or offline icon.
		return (Integer) ((Map<?, ?>) list.getListAdapter().getItem(pos)).get("DeviceState");
	}
}
