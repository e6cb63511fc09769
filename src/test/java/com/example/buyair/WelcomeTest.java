/*
 * Checks the splash screen's choices. The image in ad_text follows the configured locale
 * qualifier, and the logo follows the static PinPai brand field. Under zh-rCN the register screen
 * starts once 1800 ms of looper time have passed, and not before. Each case builds a fresh
 * activity, because the images are chosen while the activity is set up.
 */
package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Reads the resource id that the ImageView's drawable was created from, through the drawable's
	 * shadow, so the tests compare ids rather than bitmaps.
	 */
	private static int image(ActivityWelcome activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseShowsTheChineseTextAndTheRegisterScreenFollowsAfter1800ms() {
		ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		assertEquals(R.drawable.welcome_text, image(activity, R.id.ad_text));
		// Idling 1700 ms and then 100 more brackets the delay: nothing has started at 1700 ms, and
		// the register screen has started by 1800 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ActivityRegister.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void otherCountriesShowTheEnglishTextAndTheBrandPicksTheLogo() {
		ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		assertEquals(R.drawable.logo_en, image(activity, R.id.ad_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
		// PinPai is static and would outlive this test, so the finally block restores it for the
		// tests that follow. A new activity is built after each change, because the logo is picked
		// at setup.
		try {
			ActivityWelcome.PinPai = ActivityWelcome.PINPAI_BAOREN;
			activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
			assertEquals(R.drawable.welcome_logo_baoren, image(activity, R.id.logo));
			ActivityWelcome.PinPai = ActivityWelcome.PINPAI_ZHONGXING;
			activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.logo).getVisibility());
		} finally {
			ActivityWelcome.PinPai = ActivityWelcome.PINPAI_BAIYE;
		}
	}
}
