/*
 * Shows the detail pages for one device function in a swipeable pager whose radio-button tabs stay
 * in step with the current page, starting at the page index passed in the launching intent.
 * Device-data update broadcasts are passed on to the callbacks supplied by the pager adapter, and
 * each callback receives the application's current DeviceInfo. The activity also registers with
 * the application's CommApis and closes itself when a disconnect is reported. The broadcast
 * receiver and the CommApis callback are both removed in onDestroy.
 */
package com.example.buyair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityFunctionDetail extends FragmentActivity implements ViewPager.OnPageChangeListener,
		CommApis.TutkCallback {
	private final static String TAG = "FunctionActivity";
	ViewPager mPager;
	MyFragmentPagerAdapter mFragmentAdapter;
	RadioGroup mPagerTabRadioGroup;
	/**
	 * Tab ids in page order: entry i is pager page i, so the tab handler and onPageSelected
	 * translate between the two by index.
	 */
	int[] radioButtonIds = new int[] { R.id.radio_01, R.id.radio_02,
			R.id.radio_03, R.id.radio_04 ,R.id.radio_05};
	BuyAirApp app;

	private RadioButton mRadioButtonSmart;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Finishes whenever paused, so this screen never resumes from the background; coming back
		// means a fresh launch through onCreate.
		this.finish();
	}

	/**
	 * Implemented by pages that want device updates; the receiver hands each one the application's
	 * DeviceInfo.
	 */
	public static interface DeviceInfoCallback {
		public void onDeviceInfoChanged(DeviceInfo device);
	}

	ReceiveDataBroadCast mReceiveDataBroadCast;
	/**
	 * Filled from the adapter at the end of onCreate; broadcasts arriving while it is null or
	 * empty are ignored.
	 */
	List<DeviceInfoCallback> mFragmentCallbacks;

	List<DeviceInfoCallback> mCallbacks = new ArrayList<DeviceInfoCallback>();

	public void registerCallbacks(DeviceInfoCallback cb) {
		mCallbacks.add(cb);
	}

	public void unregisterCallbacks(DeviceInfoCallback cb) {
		mCallbacks.remove(cb);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to page 0 when no index is given; both main screens pass the tapped item's
		// position.
		int index = getIntent().getIntExtra("function_index", 0);
		setContentView(R.layout.activity_function_detail);
		mPager = (ViewPager) findViewById(R.id.pager);
		app = (BuyAirApp) getApplication();
		// Registered here and removed in onDestroy, so onDisConnect can close this screen.
		app.getCommApis().addTutkCallback(this);
		mRadioButtonSmart = (RadioButton) findViewById(R.id.radio_04);
		mReceiveDataBroadCast = new ReceiveDataBroadCast();
		IntentFilter mIntentFilter = new IntentFilter(
				"ACTION_DEVICE_DATA_UPDATE");
		registerReceiver(mReceiveDataBroadCast, mIntentFilter);
		mFragmentAdapter = new MyFragmentPagerAdapter(this,
				getSupportFragmentManager());
		mPager.setAdapter(mFragmentAdapter);
		mPager.setOnPageChangeListener(this);
		mPagerTabRadioGroup = (RadioGroup) findViewById(R.id.tabs);
		mPagerTabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int index = 0;
						// find the page whose tab was checked
						for (; index < radioButtonIds.length
								&& checkedId != radioButtonIds[index]; index++)
							;
						Log.d(TAG, "checkedId : " + index);
						// Selecting a page triggers onPageSelected, which checks the same tab
						// again; RadioGroup ignores a check of the already checked id, so the two
						// listeners stop after one round.
						mPager.setCurrentItem(index, true);
					}
				});
		// Applied only after the adapter and both listeners are set, so the start page is also
		// reflected in the tabs; page 0 fires no onPageSelected, so its tab is checked in the layout.
		mPager.setCurrentItem(index);
		mFragmentCallbacks = mFragmentAdapter.getFragmentCallbacks();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiveDataBroadCast);
		app.getCommApis().removeTutkCallback(this);
		super.onDestroy();
	}

	private class ReceiveDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG,
					"ActivityFunctionDetail onReceive : " + intent.getAction());
			if (intent.getAction().equals("ACTION_DEVICE_DATA_UPDATE")
					&& mFragmentCallbacks != null && mFragmentCallbacks.size() > 0) {
				for (DeviceInfoCallback cb : mFragmentCallbacks) {
					// Every callback gets the same app-wide DeviceInfo, fetched again on each
					// broadcast.
					cb.onDeviceInfoChanged(app.getDeviceInfo());
				}
				return;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(TAG, "onPageScrollStateChanged" + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pageIndex) {
		Log.d(TAG, "select page: " + pageIndex);
		// pageIndex indexes radioButtonIds directly, so it must stay below that array's length of
		// five.
		mPagerTabRadioGroup.check(radioButtonIds[pageIndex]);
	}

	@Override
	public void onDisConnect() {
		// Closes the detail screen as soon as the communication layer reports a disconnect.
		ActivityFunctionDetail.this.finish();
	}
}
