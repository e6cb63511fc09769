package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.buyair.comm.CommApis;
import com.tutk.IOTC.St_SInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.PurifierDevice;

/** Runs a purifier stand-in for one test and points the TUTK stand-in at it. */
public class DeviceRule extends ExternalResource {
	public static final String UID = "ABCDEFGHIJ0123456789";
	private final int model;
	public PurifierDevice device;

	public DeviceRule(int model) {
		this.model = model;
	}

	@Override
	protected void before() throws Throwable {
		use(model);
	}

	/** Replaces the device with one of another model. */
	public void use(int model) throws IOException {
		if (device != null)
			device.stop();
		device = new PurifierDevice(0, UID, model, 80, 26, 55, null);
		System.setProperty("tutk.device", "127.0.0.1:" + device.getPort());
	}

	/** Connects the app's session to the device. */
	public static void connect(BuyAirApp app) throws Exception {
		final AtomicInteger connected = new AtomicInteger();
		app.getCommApis().registerCallbacks(new CommApis.Callbacks() {
			public void onConnected(St_SInfo sInfo) {
				connected.incrementAndGet();
			}

			public void onDataArrived(byte[] buf) {
			}

			public void onConnectFailed(String s) {
			}
		});
		assertEquals(0, app.startConnectDevice(UID));
		waitFor(() -> connected.get() == 1);
	}

	/** How many status frames DeviceInfo has decoded: it broadcasts each one. */
	public static int decoded(BuyAirApp app) {
		return shadowOf(app).getBroadcastIntents().size();
	}

	@Override
	protected void after() {
		// Ends the app's session first, so that closing the device is no disconnect.
		((BuyAirApp) RuntimeEnvironment.getApplication()).getCommApis().stopSess();
		try {
			device.stop();
		} catch (Exception ignored) {
		}
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
