/*
 * Drives ActivityFunctionDetail's five pages against the PurifierDevice that DeviceRule starts
 * fresh for each test, and checks both what the screen shows and what the device records in funcs,
 * timerHours, speed and workMode. Each test connects the app's CommApis session through
 * DeviceRule.connect before it builds a screen. Replies arrive on the session's reader thread, so
 * each check polls with DeviceRule.waitFor, which idles the main looper between tries.
 * DeviceRule.decoded counts broadcast intents, which tells how many status frames the app has
 * decoded. DeviceRule.after stops the session before the device, so ending a test never looks like
 * a dropped session.
 */
package com.example.buyair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.buyair.comm.DataConst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The detail screen and its pages, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * A model-0 device is running before each test; a test that calls use(n) swaps in model n, and
	 * the function and smart pages then show or hide layouts for that model.
	 */
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	private final BuyAirApp app = (BuyAirApp) RuntimeEnvironment.getApplication();
	private ActivityController<ActivityFunctionDetail> controller;
	private ActivityFunctionDetail detail;

	/**
	 * Connecting first means the activity starts on a live session. The extra selects the page, as
	 * the tests below use it: 0 function, 1 timer, 2 speed, 3 smart, 4 power.
	 */
	private void open(int page) throws Exception {
		DeviceRule.connect(app);
		Intent intent = new Intent(app, ActivityFunctionDetail.class).putExtra("function_index", page);
		controller = Robolectric.buildActivity(ActivityFunctionDetail.class, intent).setup();
		detail = controller.get();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * The view text is compared with the resource string on every poll, so this returns once a
	 * status has redrawn the view and fails after five seconds.
	 */
	private void waitForText(int id, int string) throws InterruptedException {
		DeviceRule.waitFor(() -> text(id).equals(app.getString(string)));
	}

	/**
	 * Robolectric records the resource each drawable was loaded from, so icons and backgrounds are
	 * compared by their R.drawable id rather than by pixels.
	 */
	private static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void tabsAndPagesKeepInStepAndEveryPageGetsTheStatus() throws Exception {
		open(2);
		// Waits until a status has reached the speed page before the activity is recreated.
		waitForText(R.id.mode_tip, R.string.click_speed);
		// The pause and idle let any frame still in flight on the reader thread post to the main
		// looper and run before recreate.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Rebuilds the activity as a configuration change would; the asserts after it expect the
		// page-2 tab, radio_03, checked again and the page refilled from a status.
		controller.recreate();
		detail = controller.get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		RadioGroup tabs = (RadioGroup) detail.findViewById(R.id.tabs);
		assertEquals(R.id.radio_03, tabs.getCheckedRadioButtonId());
		waitForText(R.id.mode_tip, R.string.click_speed);
		// The device was made with PM2.5 80, the fourth argument DeviceRule.use passes to
		// PurifierDevice, so "80" shows the reading reached the recreated screen.
		assertTrue(text(R.id.pm25).contains("80"));

		// Tabs and pages are matched by position: radio_05 selects page 4, and moving the pager to
		// page 0 is expected to check radio_01.
		detail.findViewById(R.id.radio_05).performClick();
		assertEquals(4, pager.getCurrentItem());
		waitForText(R.id.power_tip, R.string.power_off);
		pager.setCurrentItem(0);
		assertEquals(R.id.radio_01, tabs.getCheckedRadioButtonId());
		// On model 0 the function page is expected to hide jiashi_layout, which shows page 0 was
		// drawn from the status.
		DeviceRule.waitFor(() -> detail.findViewById(R.id.jiashi_layout).getVisibility() == View.GONE);

		controller.pause();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aDroppedSessionClosesTheScreen() throws Exception {
		// Stopping the device makes RDT_Read fail, and CommApis then marks the session
		// disconnected and calls each TutkCallback; the screen is expected to finish within five
		// seconds.
		open(0);
		rule.device.stop();
		DeviceRule.waitFor(() -> detail.isFinishing());
	}

	@Test
	public void functionTogglesSendTheirKeysAndRedrawForTheModel() throws Exception {
		// Model 4 shows the UV, FLZ, chouyang and jiashi toggles and hides jingdian.
		rule.use(4);
		open(0);
		assertEquals(R.id.radio_01, ((RadioGroup) detail.findViewById(R.id.tabs)).getCheckedRadioButtonId());
		DeviceRule.waitFor(() -> detail.findViewById(R.id.jingdian_layout).getVisibility() == View.GONE);
		// Each row is the image to click, the label that should turn to "on", and the bit the
		// device should then have set in funcs. Masking checks one toggle alone, since earlier
		// ones stay on: after the second row funcs is 0x04 | 0x02 = 0x06, and 0x06 & 0x02 = 0x02.
		int[][] toggles = { { R.id.uv_image, R.id.uv_on_off, 0x04 }, { R.id.flz_image, R.id.flz_on_off, 0x02 },
				{ R.id.chouyang_image, R.id.chouyang_on_off, 0x01 }, { R.id.jiashi_image, R.id.jiashi_on_off, 0x40 } };
		for (int[] toggle : toggles) {
			detail.findViewById(toggle[0]).performClick();
			waitForText(toggle[1], R.string.on);
			assertEquals(toggle[2], rule.device.funcs & toggle[2]);
		}
		// UV is on here, so its icon is function_uv; one more click should turn it off and swap in
		// uv_dis.
		assertEquals(R.drawable.function_uv, resource(((ImageView) detail.findViewById(R.id.uv_image)).getDrawable()));
		detail.findViewById(R.id.uv_image).performClick();
		waitForText(R.id.uv_on_off, R.string.off);
		assertEquals(R.drawable.uv_dis, resource(((ImageView) detail.findViewById(R.id.uv_image)).getDrawable()));
	}

	@Test
	public void jingdianSendsTheO3KeyOnTheModelThatHasIt() throws Exception {
		// Model 6 hides cy_layout and shows jingdian; its key is expected to set funcs to exactly
		// 0x01, the bit chouyang uses on model 4, so the whole value is compared.
		rule.use(6);
		open(0);
		DeviceRule.waitFor(() -> detail.findViewById(R.id.cy_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.jingdian_layout).getVisibility());
		detail.findViewById(R.id.jingdian_image).performClick();
		waitForText(R.id.jingdian_on_off, R.string.on);
		assertEquals(0x01, rule.device.funcs);
	}

	@Test
	public void timerSetsHoursWithinBoundsStartsCountsDownAndPauses() throws Exception {
		// Thirteen presses from 0 hours stop at the 12H cap, and thirteen presses of timer_small
		// stop at 0H, so each bound is reached with one press to spare.
		open(1);
		for (int i = 0; i < 13; i++)
			detail.findViewById(R.id.timer_add).performClick();
		assertEquals("12H", text(R.id.timer_time));
		for (int i = 0; i < 13; i++)
			detail.findViewById(R.id.timer_small).performClick();
		assertEquals("0H", text(R.id.timer_time));
		// Two adds set 2 hours and timer_minus sends them; the label turns to timer_on and the
		// device records 2.
		detail.findViewById(R.id.timer_add).performClick();
		detail.findViewById(R.id.timer_add).performClick();
		detail.findViewById(R.id.timer_minus).performClick();
		waitForText(R.id.timer_on_off, R.string.timer_on);
		assertEquals(2, rule.device.timerHours);

		View left = detail.findViewById(R.id.timer_left_tip);
		assertEquals(View.VISIBLE, left.getVisibility());
		String before = text(R.id.timer_left_tip);
		// A 2-hour countdown reads 1 : 59 : 5x just after the start; matching only the tens digit
		// allows for the seconds that have passed.
		assertTrue(before, before.startsWith(app.getString(R.string.timer_time).trim() + " 1 : 59 : 5"));
		// Splitting a label ending "1 : 59 : 57 : " on " : " leaves the seconds, here 57, at index
		// 2.
		int seconds = Integer.parseInt(before.split(" : ")[2]);
		// idleFor moves the main looper's clock on three seconds and runs the ticks due in them,
		// so 57 becomes 54 with no real wait; seconds start at 50 or more, so subtracting 3 never
		// crosses a minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(app.getString(R.string.timer_time) + "1 : 59 : " + (seconds - 3) + " : ", text(R.id.timer_left_tip));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(3);
		// Returning to the timer page from page 3 should still show the countdown and, once a
		// status arrives, 2H again.
		detail.findViewById(R.id.radio_02).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		left = detail.findViewById(R.id.timer_left_tip);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(text(R.id.timer_left_tip), text(R.id.timer_left_tip).contains(" 1 : 59 : "));
		DeviceRule.waitFor(() -> text(R.id.timer_time).equals("2H"));

		// Pause clears the hours to 0H at once, while timer_off waits for the device's reply; the
		// tip becomes INVISIBLE and keeps its space.
		detail.findViewById(R.id.timer_pause).performClick();
		assertEquals("0H", text(R.id.timer_time));
		waitForText(R.id.timer_on_off, R.string.timer_off);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(0, rule.device.timerHours);

		// Restarts the timer and destroys the activity while it counts down; idling two more
		// seconds runs any ticks still queued, and none of them may throw.
		detail.findViewById(R.id.timer_add).performClick();
		detail.findViewById(R.id.timer_minus).performClick();
		waitForText(R.id.timer_on_off, R.string.timer_on);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void speedStepsInManualModeAndALongPressSleeps() throws Exception {
		open(2);
		waitForText(R.id.mode_tip, R.string.click_speed);
		ImageView speed = (ImageView) detail.findViewById(R.id.imageview_speed);
		// Drawable level 1 is the starting speed; one click is expected to step to level 2 and the
		// device to record speed 2.
		assertEquals(1, speed.getDrawable().getLevel());
		speed.performClick();
		DeviceRule.waitFor(() -> speed.getDrawable().getLevel() == 2);
		assertEquals(2, rule.device.speed);

		// A long press is expected to switch to sleep mode: level 4, workMode 6, and a tip of
		// sleep_mode followed by not_speed.
		speed.performLongClick();
		DeviceRule.waitFor(() -> speed.getDrawable().getLevel() == 4);
		assertEquals(6, rule.device.workMode);
		assertEquals(app.getString(R.string.sleep_mode) + app.getString(R.string.not_speed), text(R.id.mode_tip));
		// The status count is taken before and after a click in sleep mode; with 300 ms for a
		// reply to arrive, an unchanged count shows the click got no status back.
		int decoded = DeviceRule.decoded(app);
		speed.performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(decoded, DeviceRule.decoded(app));
	}

	@Test
	public void smartShowsTheReadingsAndTheButtonSendsTheSensorKey() throws Exception {
		open(3);
		// The readings match the device's 80, 26 and 55; the air level and the smart_bg_1
		// background are those the page shows for PM2.5 80.
		DeviceRule.waitFor(() -> text(R.id.pm25).contains("80"));
		assertEquals(app.getString(R.string.kongqizhiliang) + "  " + app.getString(R.string.zhongdu), text(R.id.air_level));
		assertEquals("26°C", text(R.id.wendu));
		assertEquals(app.getString(R.string.shidu) + " 55%", text(R.id.shidu));
		assertEquals(R.drawable.smart_bg_1, resource(detail.findViewById(R.id.layout_bg).getBackground()));
		assertEquals(app.getString(R.string.dianji_on), text(R.id.zhiliang_start));
		// The sensor key is expected to set workMode 7 and turn the button label to dianji_off.
		detail.findViewById(R.id.kaiqi_button).performClick();
		waitForText(R.id.zhiliang_start, R.string.dianji_off);
		assertEquals(7, rule.device.workMode);
	}

	@Test
	public void smartOnlyToastsOnAModelWithoutPm25() throws Exception {
		// Model 3 has no PM2.5 reading, so the page hides pm25 and the button only toasts
		// no_smart; workMode stays at 1, so no key reached the device.
		rule.use(3);
		open(3);
		DeviceRule.waitFor(() -> detail.findViewById(R.id.pm25).getVisibility() == View.GONE);
		detail.findViewById(R.id.kaiqi_button).performClick();
		assertEquals(app.getString(R.string.no_smart), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rule.device.workMode);
	}

	@Test
	public void powerFollowsTheStateAndItsButtonSendsThePowerKey() throws Exception {
		// The page starts with the tip power_off and the power_on background; a click should leave
		// workMode 0, swap both, and toast remote_machine_off.
		open(4);
		waitForText(R.id.power_tip, R.string.power_off);
		assertEquals(R.drawable.power_on, resource(detail.findViewById(R.id.btn_power).getBackground()));
		detail.findViewById(R.id.btn_power).performClick();
		waitForText(R.id.power_tip, R.string.power_on);
		assertEquals(0, rule.device.workMode);
		assertEquals(R.drawable.power_off, resource(detail.findViewById(R.id.btn_power).getBackground()));
		assertEquals(app.getString(R.string.remote_machine_off), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_power).performClick();
		waitForText(R.id.power_tip, R.string.power_off);
	}

	@Test
	public void resetSendsPowerWhileOnAndPowerOffWhileOff() throws Exception {
		// FragmentReset is hosted in a bare FragmentActivity, so statuses reach it only when
		// onDeviceInfoChanged is called by hand below.
		DeviceRule.connect(app);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentReset reset = FragmentReset.newInstance(0);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reset).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.findViewById(R.id.btn_power).performClick(); // before any status: sent as off
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 1);
		assertEquals(0, rule.device.workMode);
		// Turns the device on, then sends a raw status request, so the second decoded status
		// carries workMode 1.
		rule.device.workMode = 1;
		app.getCommApis().sendBytes(request());
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 2);
		reset.onDeviceInfoChanged(app.getDeviceInfo());
		TextView tip = (TextView) host.findViewById(R.id.power_tip);
		assertEquals(app.getString(R.string.power_off), tip.getText().toString());
		assertEquals(R.drawable.power_up, resource(host.findViewById(R.id.btn_power).getBackground()));

		// With the device on, the button is expected to send the power key, which turns it off.
		host.findViewById(R.id.btn_power).performClick();
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 3);
		assertEquals(0, rule.device.workMode);
		reset.onDeviceInfoChanged(app.getDeviceInfo());
		assertEquals(app.getString(R.string.power_on), tip.getText().toString());
		assertEquals(R.drawable.power_down, resource(host.findViewById(R.id.btn_power).getBackground()));

		host.findViewById(R.id.btn_power).performClick();
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 4);
		assertEquals(0, rule.device.workMode); // 0x81 keeps it off where 0x41 would toggle
	}

	/**
	 * Works on a clone, so whatever doSendByteArray does to its argument leaves
	 * DataConst.mSendData as it was.
	 */
	private static byte[] request() {
		byte[] frame = DataConst.mSendData.clone();
		DataConst.doSendByteArray(frame);
		return frame;
	}
}
