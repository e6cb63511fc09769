/*
 * Tests ActivityRegister, where a serial is typed, picked from saved ones or scanned as a QR code,
 * and then connected to the device DeviceRule runs. A serial whose length differs from the UID's
 * 20 characters is refused with a toast before any connect. A matching one shows a progress
 * dialog, connects, saves the serial with a trailing comma under "sn" in the "config" preferences,
 * and opens ActivityMainV2. An unknown serial toasts the connect error. Scanning goes through
 * CaptureActivity fed with a synthetic camera frame, and the Wi-Fi setup button depends on the
 * current SSID.
 */
package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	private final Context app = RuntimeEnvironment.getApplication();

	private ActivityRegister open() {
		return Robolectric.buildActivity(ActivityRegister.class).setup().get();
	}

	private static void register(ActivityRegister activity, String sn) {
		((EditText) activity.findViewById(R.id.sn)).setText(sn);
		activity.findViewById(R.id.register).performClick();
	}

	@Test
	public void aSerialOfAnotherLengthIsRefusedBeforeAnyConnect() {
		ActivityRegister activity = open();
		// Dropping the first character leaves 19, one short of the UID's length.
		register(activity, DeviceRule.UID.substring(1));
		assertEquals(app.getString(R.string.input_ok_xlh), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theDevicesSerialConnectsIsSavedAndOpensTheHomeScreen() throws Exception {
		// An activity built and destroyed first must not act on the connect the second one makes;
		// the last assert checks it started nothing.
		ActivityRegister left = Robolectric.buildActivity(ActivityRegister.class).setup().destroy().get();
		ActivityRegister activity = open();
		register(activity, DeviceRule.UID);
		// The dialog shows while the session connects on its own thread and must be dismissed once
		// the home screen starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		DeviceRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ActivityMainV2.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// The serial is saved followed by a comma, the separator between saved serials.
		assertEquals(DeviceRule.UID + ",",
				app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sn", null));
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void aSerialNoDeviceHasToastsTheFailure() throws Exception {
		ActivityRegister activity = open();
		// No device answers this serial, so IOTC_Connect_ByUID fails and CommApis hands
		// "IOTC_Connect_ByUID error" and the code to onConnectFailed, which the toast must carry.
		register(activity, "ZZZZZZZZZZ0123456789");
		DeviceRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("IOTC_Connect_ByUID"));
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void savedSerialsDropDownAndAPickFillsTheField() {
		String other = "KLMNOPQRST0123456789";
		// Of the three saved entries, TOO-SHORT has the wrong length, so the drop-down is expected
		// to list two, with the other serial at position 1.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("sn", DeviceRule.UID + ",TOO-SHORT," + other + ",").commit();
		ActivityRegister activity = open();
		activity.findViewById(R.id.sn_img).performClick();
		// The drop-down is read as the latest PopupWindow recorded on the application's shadow.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(other, ((EditText) activity.findViewById(R.id.sn)).getText().toString());
	}

	@Test
	public void aScannedCodeFillsTheFieldAndACancelledScanLeavesIt() throws Exception {
		ActivityRegister activity = open();
		activity.findViewById(R.id.saomiao_text).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The frame must match the preview size of the camera CaptureActivity opened, so it is
		// read from that camera.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(DeviceRule.UID, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The result is handed back by hand, as Robolectric does not pass results between the two
		// activities.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(DeviceRule.UID, ((EditText) activity.findViewById(R.id.sn)).getText().toString());

		CaptureActivity cancelled = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Back is expected to cancel the scan, and a cancelled result must leave the field
		// unchanged.
		cancelled.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals(DeviceRule.UID, ((EditText) activity.findViewById(R.id.sn)).getText().toString());
	}

	/** An NV21 preview frame whose luminance shows the text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is drawn as a square of the shorter side so it fits the frame.
		int side = Math.min(width, height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 has a full-size luminance plane followed by a half-size chroma plane, width *
		// height * 3 / 2 bytes: 640 by 480 gives 460800. Only luminance is filled, dark modules 0
		// and all else 255, and the chroma bytes stay 0.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				nv21[y * width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
		return nv21;
	}

	/**
	 * Sets the SSID WifiManager will report to the next activity that asks.
	 */
	private void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void setWifiShowsOnlyOnThePurifiersAccessPoint() {
		// An SSID starting "setupap_" is expected to show set_wifi, which opens ActivityWifi.
		connectTo("setupap_1234");
		ActivityRegister activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.set_wifi).getVisibility());
		activity.findViewById(R.id.set_wifi).performClick();
		assertEquals(ActivityWifi.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		connectTo("home");
		activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.set_wifi).getVisibility());
		// performClick still runs the listener of a GONE view, which must start nothing and toast
		// connect_setaup_xxx.
		activity.findViewById(R.id.set_wifi).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.connect_setaup_xxx), ShadowToast.getTextOfLatestToast());
	}
}
