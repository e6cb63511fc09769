/*
 * Checks the two home screens, ActivityMainV2 and ActivityMainV1, against the PurifierDevice
 * DeviceRule runs. Tile and row clicks must start the detail screen with the matching
 * "function_index". Each resume must request a status, and a dropped session must raise a dialog
 * quoting CommApis.read_error and check_error. The located city's weather comes from a
 * WeatherServer reading a temporary file; waits go through DeviceRule.waitFor so that work posted
 * by the session and weather threads runs on the main looper.
 */
package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.buyair.comm.CommApis;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Locale;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);
	/**
	 * Holds the weather file the WeatherServer serves; the folder is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BuyAirApp app = (BuyAirApp) RuntimeEnvironment.getApplication();

	@Test
	public void tilesOpenTheirPagesAndTheDateAndTimeShow() {
		ActivityMainV2 home = Robolectric.buildActivity(ActivityMainV2.class).setup().get();
		// Tiles in this order must start the detail screen with indices 0 to 4.
		int[] tiles = { R.id.function, R.id.timer, R.id.speed, R.id.smart, R.id.power };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(i, shadowOf(home).getNextStartedActivity().getIntExtra("function_index", -1));
		}
		assertTrue(((TextView) home.findViewById(R.id.main_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) home.findViewById(R.id.main_date)).getText().toString().matches("\\d\\d月\\d\\d日 .+"));
	}

	@Test
	public void eachResumeAsksForTheStatusAndALostSessionWarnsAndCloses() throws Exception {
		DeviceRule.connect(app);
		ActivityController<ActivityMainV2> home = Robolectric.buildActivity(ActivityMainV2.class).setup();
		// The first status request comes from the resume inside setup; pausing and resuming must
		// send a second.
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 1);
		home.pause().resume();
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 2);

		// Stopping the device makes RDT_Read fail, which sets read_error below zero and marks the
		// session disconnected. Both codes are read from the static fields rather than fixed,
		// since a session check after a read timeout may also set check_error.
		rule.device.stop();
		DeviceRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(app.getCommApis().isSessionDisconnected());
		assertEquals(app.getString(R.string.disconnect_reconnect) + "(" + CommApis.read_error + ","
				+ CommApis.check_error + ")", shadowOf(dialog).getMessage().toString());
		assertTrue(CommApis.read_error < 0);
		// The dialog's positive button is expected to close the home screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DeviceRule.waitFor(() -> home.get().isFinishing());
	}

	private static Address locality(String city) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		return address;
	}

	/**
	 * Fixes differ only by latitude, so each call gives a new position for the same provider.
	 */
	private static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(120.2);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void theOldHomeListsFiveRowsAndItsAirLevelFollowsTheStatus() throws Exception {
		DeviceRule.connect(app);
		ActivityMainV1 home = Robolectric.buildActivity(ActivityMainV1.class).setup().get();
		TextView level = (TextView) home.findViewById(R.id.level);
		DeviceRule.waitFor(() -> level.getText().length() > 0);
		// Only "轻度污染" is expected here, so the level is read from the status, not left empty.
		assertEquals("轻度污染", level.getText().toString()); // PM2.5 80 is level 2
		ListView rows = (ListView) home.findViewById(R.id.listview_function);
		assertEquals(5, rows.getAdapter().getCount());
		// The fifth row, position 4, must open the power page.
		rows.performItemClick(null, 4, 0);
		assertEquals(4, shadowOf(home).getNextStartedActivity().getIntExtra("function_index", -1));
	}

	@Test
	public void theLocatedCityAndItsWeatherShow() throws Exception {
		Path data = folder.newFile("weather.txt").toPath();
		// The line follows the service's "city,day id,night id,current,low,high" layout; with
		// equal day and night ids the condition is the same at any hour.
		Files.write(data, Collections.singletonList("杭州,2,2,18,12,22"));
		WeatherServer server = new WeatherServer(18090, data);
		try {
			LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.3));
			ActivityController<ActivityMainV2> controller = Robolectric.buildActivity(ActivityMainV2.class).create();
			// The Geocoder is reached by reflection through mLocationClient after create but
			// before start, so the canned address is in place before the activity starts locating.
			Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mLocationClient"),
					"mGeocoder");
			shadowOf(geocoder).setFromLocation(Collections.singletonList(locality("杭州市")));
			ActivityMainV2 home = controller.start().resume().visible().get();
			TextView city = (TextView) home.findViewById(R.id.location);
			TextView weather = (TextView) home.findViewById(R.id.main_weather);
			DeviceRule.waitFor(() -> weather.getText().length() > 0);
			// The city label drops the trailing 市 of the locality "杭州市".
			assertEquals("杭州", city.getText().toString());
			assertEquals("多云 18°C  12~22°C", weather.getText().toString());

			// Only 杭州 is in the file, so moving to 上海 updates the city while its weather load
			// calls no callback and the old weather must stay.
			shadowOf(geocoder).setFromLocation(Collections.singletonList(locality("上海市")));
			shadowOf(manager).simulateLocation(fix(31.2));
			DeviceRule.waitFor(() -> city.getText().toString().equals("上海"));
			Thread.sleep(500); // the unknown city's load ends with nothing to call
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("多云 18°C  12~22°C", weather.getText().toString());
		} finally {
			// Stopped in finally, so the port is freed even when an assert fails.
			server.stop();
		}
	}
}
