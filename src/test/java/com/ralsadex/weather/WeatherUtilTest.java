/*
 * Checks WeatherUtil's lookups. Condition ids map to image file names and to Chinese text, and an
 * id out of range falls back to the first entry. isNight compares the current "HH:mm" with a
 * sunrise and a sunset string.
 */
package com.ralsadex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Day and night ids are given alike, or bounds that hold at any time, so the clock doesn't matter. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilTest {

	@Test
	public void imagePathsFollowTheIdAndFallBackToTheFirst() {
		assertEquals(2, WeatherUtil.getConditionID(new int[] { 3, 3 }, false));
		assertEquals("weather_condition_03.png", WeatherUtil.getBigImagePath(new int[] { 3, 3 }));
		assertEquals("weather_condition_small_37.png", WeatherUtil.getSmallImagePath(new int[] { 37, 37 }));
		// 38 is past the big images, so it falls back to 01; for the small images 0 does the same.
		assertEquals("weather_condition_01.png", WeatherUtil.getBigImagePath(new int[] { 38, 38 }));
		assertEquals("weather_condition_small_01.png", WeatherUtil.getSmallImagePath(new int[] { 0, 0 }));
	}

	@Test
	public void conditionTextIndexesTheTableAndFallsBackToTheFirst() {
		assertEquals("多云", WeatherUtil.getConditionString(2));
		assertEquals("烟", WeatherUtil.getConditionString(44));
		assertEquals("晴天", WeatherUtil.getConditionString(45));
		assertEquals("晴天", WeatherUtil.getConditionString(-1));
	}

	@Test
	public void nightIsOutsideTheBoundsWithBothBoundsIncluded() {
		// With an empty sunrise and a 99:99 sunset, every time of day lies between them, so it is
		// never night.
		assertFalse(WeatherUtil.isNight("", "99:99"));
		String now;
		boolean atSunUp, atSunDown;
		// The check repeats if the minute turns during it, so both calls used the same "HH:mm" as
		// now; at either bound, isNight is true.
		do {
			now = new SimpleDateFormat("HH:mm").format(new Date());
			atSunUp = WeatherUtil.isNight(now, "99:99");
			atSunDown = WeatherUtil.isNight("", now);
		} while (!now.equals(new SimpleDateFormat("HH:mm").format(new Date())));
		assertTrue(atSunUp);
		assertTrue(atSunDown);
	}
}
