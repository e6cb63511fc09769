/*
 * Walks the app's start from launch to live data under Robolectric. It builds the welcome
 * activity, moves the main looper's clock past the splash delay, and then feeds each recorded
 * start intent into the next activity's builder. The register screen gets the rule's UID and a
 * click. The home screen is then checked through the application's shared device info, whose
 * readings arrive later and not during setup.
 */
package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start: the launcher's splash, the register screen, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	@Test
	public void splashOpensRegisterWhichConnectsToTheHomeScreen() throws Exception {
		ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
		// The main looper's clock only moves when the test moves it, so the splash's delayed start
		// runs only after this 1800 ms idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(ActivityRegister.class.getName(), next.getComponent().getClassName());
		assertEquals(true, welcome.get().isFinishing());
		System.out.println("splash -> " + next.getComponent().getShortClassName());

		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, next).setup().get();
		((EditText) register.findViewById(R.id.sn)).setText(DeviceRule.UID);
		register.findViewById(R.id.register).performClick();
		// The register click answers on its own schedule, so this polls for the next started
		// activity instead of reading it at once.
		DeviceRule.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent home = shadowOf(register).getNextStartedActivity();
		assertEquals(ActivityMainV2.class.getName(), home.getComponent().getClassName());
		System.out.println("register -> " + home.getComponent().getShortClassName());

		Robolectric.buildActivity(ActivityMainV2.class, home).setup();
		BuyAirApp app = (BuyAirApp) RuntimeEnvironment.getApplication();
		// The home screen fills its readings asynchronously, so this waits for pm2.5 to reach 80
		// before checking the temperature of the same reading.
		DeviceRule.waitFor(() -> app.getDeviceInfo().pm25 == 80);
		assertEquals(26, app.getDeviceInfo().wendu);
		System.out.println("home: pm2.5 " + app.getDeviceInfo().pm25 + ", " + app.getDeviceInfo().wendu + "°C");
	}
}
