package com.example.buyair;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
		device = new PurifierDevice(0, UID, model, 80, 26, 55, null);
		System.setProperty("tutk.device", "127.0.0.1:" + device.getPort());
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
