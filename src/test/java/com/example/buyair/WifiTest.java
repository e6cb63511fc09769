package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.PurifierDevice;

/** The phone is on the purifier's access point, whose gateway is this machine. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PurifierDevice device;

	@Before
	public void onTheAccessPoint() {
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds the address with the first octet in the lowest byte, so 0x0100007f reads
		// back as 127.0.0.1.
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void stopDevice() throws Exception {
		if (device != null)
			device.stop();
	}

	private ActivityWifi listed() throws Exception {
		Path networks = folder.newFile("networks.txt").toPath();
		// Each line is "mac,name,channel,dBm,on|off"; two lines give the two adapter rows that the
		// first test counts.
		Files.write(networks, Arrays.asList("00:11:22:33:44:55,home,6,-45 dBm,on", "66:77:88:99:aa:bb,office,11,-70 dBm,off"));
		// Port 0 lets the system pick the session port. The non-null network file also opens setup
		// port 50000, which the activity reaches through the gateway set before the test.
		device = new PurifierDevice(0, DeviceRule.UID, 0, 80, 26, 55, networks);
		ActivityWifi activity = Robolectric.buildActivity(ActivityWifi.class).setup().get();
		// The list is filled from a background exchange with the device, so the adapter is polled
		// until it appears.
		DeviceRule.waitFor(() -> activity.getListAdapter() != null);
		return activity;
	}

	private static void enterPassword(ActivityWifi activity, int row, String password) {
		// The click needs only the row position, so no row view is passed.
		activity.getListView().performItemClick(null, row, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etname)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsTheNetworksAndSendsThePickedOnesPassword() throws Exception {
		ActivityWifi activity = listed();
		assertEquals(2, activity.getListAdapter().getCount());
		enterPassword(activity, 1, "secret");
		DeviceRule.waitFor(() -> activity.isFinishing());
		// Row 1 is the office network, so its MAC joined to the typed password gives
		// "mac,password".
		assertEquals("66:77:88:99:aa:bb,secret", device.target);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyPasswordSendsNothing() throws Exception {
		ActivityWifi activity = listed();
		enterPassword(activity, 0, "");
		// There is no event to wait for, so a fixed pause gives any request time to reach the
		// device before target is read.
		Thread.sleep(300);
		assertNull(device.target);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noDeviceToastsAndCloses() throws Exception {
		// No PurifierDevice is started here, so nothing answers at the gateway address.
		ActivityWifi activity = Robolectric.buildActivity(ActivityWifi.class).setup().get();
		DeviceRule.waitFor(() -> activity.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
	}
}
