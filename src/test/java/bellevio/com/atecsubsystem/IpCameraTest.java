package bellevio.com.atecsubsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dvr.DvrStandIn;
import ipcam.IpCam;

/**
 * IP cameras and RTSP streams: a device added in EditDevice is watched in DeviceView through
 * RTSPConnectList → RTSPClient → the native RTSP client (IP camera stand-in on loopback, user admin / 1234).
 */
@RunWith(RobolectricTestRunner.class)
public class IpCameraTest {
	private final IpCam cam = new IpCam();
	private DvrStandIn dvr;
	private DeviceView view;

	@After
	public void leave() throws Exception {
		if (view != null) StartProgram.leave(view);
		cam.stop();
		if (dvr != null) dvr.stop();
	}

	/** Program start → DeviceList → Add → EditDevice (type, IPCAM model, ports, admin / password) → Save → tap the row. */
	private void open(String type, String model, String password) throws Exception {
		cam.user = "admin";
		cam.password = "1234";
		if (cam.rtspPort == 0) cam.start();
		DeviceList list = StartProgram.startToDeviceList();
		list.findViewById(R.id.add_Btn).performClick();
		IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
		EditDevice edit = Robolectric.buildActivity(EditDevice.class, req.intent).setup().get();
		((Spinner) edit.findViewById(R.id.EditDevice_Type)).setSelection(Arrays.asList(Config_H.STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST).indexOf(type));
		((Spinner) edit.findViewById(R.id.EditDevice_Model)).setSelection(Arrays.asList(Config_H.STR_IPCAM_MODEL).indexOf(model));
		type(edit, R.id.EditDevice_Name, "Cam");
		type(edit, R.id.EditDevice_Address, "127.0.0.1");
		type(edit, R.id.EditDevice_RtspPort, "" + cam.rtspPort);
		type(edit, R.id.EditDevice_OnvifPort, "" + cam.onvifPort);
		type(edit, R.id.EditDevice_User, "admin");
		type(edit, R.id.EditDevice_Password, password);
		// Only the DVR test sets dvr: its ports and camera count go in, and the RTSP box is
		// ticked.
		if (dvr != null) {
			type(edit, R.id.EditDevice_CtrlPort, "" + dvr.ctrlPort());
			type(edit, R.id.EditDevice_DataPort, "" + dvr.dataPort());
			type(edit, R.id.EditDevice_Cameras, "" + dvr.cameras);
			edit.findViewById(R.id.EditDevice_Rtsp).performClick();
		}
		edit.findViewById(R.id.EditDevice_Ok_Btn).performClick();
		// Hands back EditDevice's result code with no data, as a finished save would, then idles
		// so the list takes it in.
		shadowOf(list).receiveResult(req.intent, shadowOf(edit).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		view = StartProgram.tapDevice(list, 1);
	}

	private static void type(EditDevice edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	/** Waits for DeviceView's alert and checks its message: the device's name and the string. */
	private void alert(int string) throws InterruptedException {
		StartProgram.until("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the device name, two spaces and the string.
		assertTrue(dlg != null && shadowOf(dlg).getMessage().toString().equals("Cam  " + view.getString(string)));
	}

	@Test
	public void onvifCamera() throws Exception {
		cam.profiles.add(new IpCam.Profile("main", 1920, 1080));
		open("IPCAM", "ONVIF", "1234");
		StartProgram.waitForVideo(0);
		// the profiles asked over ONVIF are kept; the one nearest the cell's size is played
		assertEquals(2, ONVIFDeviceProfileList.m_deviceProfiles_list.get(0).profileSize);
		// Exactly one stream was asked for, at the chosen profile's path.
		assertEquals(Arrays.asList("/profile1"), cam.paths);
	}

	@Test
	public void cameraOfAKnownModel() throws Exception {
		open("IPCAM", "GKB", "1234");
		StartProgram.waitForVideo(0);
		// A known model is asked only for that model's fixed path.
		assertEquals(Arrays.asList("/live4.sdp"), cam.paths);
	}

	@Test
	public void dvrOverRtsp() throws Exception {
		dvr = new DvrStandIn(0, 0, "admin", "1234");
		dvr.addFields = 0x80;
		dvr.start();
		open("DVR", "ONVIF", "1234");
		StartProgram.waitForVideo(0);
		// The DVR was asked for no live channels over its own connection; its video came by RTSP.
		assertEquals(0, dvr.liveChs);
		// The first request names all four cameras in one stream; after channel 3 is tapped, the
		// second request names camera 3 alone.
		assertTrue(cam.paths.get(0), cam.paths.get(0).startsWith("/live_video?profile=h264&camera=1,2,3,4&resolution="));
		view.findViewById(R.id.ch_03).performClick();
		StartProgram.waitForVideo(2);
		assertTrue(cam.paths.get(1), cam.paths.get(1).startsWith("/live_video?profile=h264&camera=3&"));
	}

	@Test
	public void wrongPassword() throws Exception {
		open("IPCAM", "KCA", "4321");
		alert(R.string.ERROR_LOGIN);
	}

	@Test
	public void cameraNotThere() throws Exception {
		cam.start();
		cam.stop();
		open("IPCAM", "ONVIF", "1234");
		alert(R.string.ERROR_CONNECT_FAIL);
	}
}
