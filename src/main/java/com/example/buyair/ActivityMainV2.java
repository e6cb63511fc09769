/*
 * Second main screen, showing five function tiles plus the time, date, city and weather. Each tile
 * opens ActivityFunctionDetail at its own page. onCreate starts an hourly location client; each
 * city fix is trimmed, shown and passed to LocationWeatherHelper, whose callback writes the
 * weather text on the UI thread. The activity registers as a CommApis callback. On resume it sends
 * a copy of the shared command buffer, or, if the session is already disconnected, shows a
 * non-cancelable warning whose button finishes the activity; onDisConnect shows the same warning.
 * onDestroy stops location updates, ends the session and unregisters the receiver.
 */
package com.example.buyair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DeviceInfo;
import com.example.buyair.weather.LocationWeatherHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityMainV2 extends Activity implements
		LocationWeatherHelper.WeatherCallback, BDLocationListener, CommApis.TutkCallback {
	private static final String TAG = "buyair";

	ReceiveDataBroadCast mReceiveDataBroadCast;
	BuyAirApp app;
	CommApis m_commApis;

	int[] mOptionsIconIds = new int[] { R.drawable.function_big,
			R.drawable.timer_big, R.drawable.speed_big, R.drawable.icon_smart,
			R.drawable.power_big };
	/**
	 * Background drawables for the tile titles, in the same order as mViewIds, the icons and the
	 * titles.
	 */
	int[] mOptionsIconRefIds = new int[] { R.drawable.function_ref,
			R.drawable.timer_ref, R.drawable.speed_ref, R.drawable.smart_ref,
			R.drawable.power_ref}; 
	int[] mOptionsTitleIds = new int[] { R.string.mainpage_function,
			R.string.mainpage_timer, R.string.mainpage_speed,
			R.string.mainpage_smart, R.string.mainpage_reset };

	/**
	 * Tile view ids: index i is both the detail screen's start page and the index into the three
	 * resource arrays.
	 */
	int[] mViewIds = new int[] { R.id.function, R.id.timer, R.id.speed,
			R.id.smart, R.id.power };
	DeviceInfo mDevice;

	TextView textviewWeather;
	TextView locationTextView;

	TextView textViewDate;
	TextView textviewTime;

	LinearLayout mSmartLayout;

	LocationWeatherHelper weatherHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page_v2);
		mSmartLayout = (LinearLayout) findViewById(R.id.smart);
		app = (BuyAirApp) getApplication();
		
		m_commApis = app.getCommApis();	
        m_commApis.addTutkCallback(this);
        
		// Created before setLocation, which configures and starts it; requestLocation at the end
		// of onCreate then asks for a first fix.
		mLocationClient = new LocationClient(this);
		setLocation();
		mReceiveDataBroadCast = new ReceiveDataBroadCast();
		IntentFilter mIntentFilter = new IntentFilter(
				"ACTION_DEVICE_DATA_UPDATE");
		registerReceiver(mReceiveDataBroadCast, mIntentFilter);

		weatherHelper = new LocationWeatherHelper(this);
		weatherHelper.registerCallbacks(this);

		locationTextView = (TextView) findViewById(R.id.location);
		textviewTime = (TextView) findViewById(R.id.main_time);
		// Time and date are formatted once here and are not refreshed while the screen stays open.
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		textviewTime.setText(sdfTime.format(new Date()));

		textViewDate = (TextView) findViewById(R.id.main_date);
		SimpleDateFormat sdfDay = new SimpleDateFormat("MM月dd日 E");
		textViewDate.setText(sdfDay.format(new Date()));

		textviewWeather = (TextView) findViewById(R.id.main_weather);
		for (int i = 0; i < mViewIds.length; i++) {
			View v = findViewById(mViewIds[i]);
			// Copied into a final local so each click listener keeps its own tile index rather
			// than the loop variable.
			final int index = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent detailIntent = new Intent();
					detailIntent.setClass(ActivityMainV2.this,
							ActivityFunctionDetail.class);

					detailIntent.putExtra("function_index", index);

					startActivity(detailIntent);
				}
			});
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(mOptionsTitleIds[i]);
			text.setBackgroundResource(mOptionsIconRefIds[i]);

			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			iv.setImageResource(mOptionsIconIds[i]);
		}
		mLocationClient.requestLocation();
	}

	/**
	 * Shared by both disconnect dialogs: pressing OK finishes this activity.
	 */
	DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ActivityMainV2.this.finish();
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// If the session is already down, a blocking warning replaces the send; its message
		// appends CommApis' read and check error values in parentheses.
		if (m_commApis != null && 
				m_commApis.isSessionDisconnected()) {
			new AlertDialog.Builder(ActivityMainV2.this)
			.setCancelable(false)
			.setTitle(getString(R.string.warning))
			.setMessage(getString(R.string.disconnect_reconnect)+ "(" + CommApis.read_error
					+ "," + CommApis.check_error + ")")
			.setPositiveButton(getString(R.string.ok), mOnClickListener).show();
		} else {
			// Works on a clone, so any change doSendByteArray makes leaves the shared
			// DataConst.mSendData as it was.
			byte[] sendData = DataConst.mSendData.clone();
			DataConst.doSendByteArray(sendData);
			m_commApis.sendBytes(sendData);
			Log.v("DeviceInfo", "MainActivity onResume");
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private LocationClient mLocationClient = null;

	public void setLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds: 3600 * 1000 = 3,600,000 ms, so the client repeats a
		// fix once an hour.
		option.setScanSpan(3600 * 1000);
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
		// The listener is registered before start so the first fix reaches onReceiveLocation.
		mLocationClient.registerLocationListener(this);
		Log.v(TAG, "mLocationClient start");
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, then leaves the session's callbacks, ends the device session and
		// releases CommApis. m_commApis is nulled so later null checks skip it.
		mLocationClient.stop();
		Log.v(TAG, "onDestroy ~~~~~~~~~~~~~~");
		if (m_commApis != null) {
			m_commApis.removeTutkCallback(this);
			m_commApis.stopSess();
			m_commApis.unInitIOTCRDT();
			m_commApis = null;
		}
		// Runs whether or not m_commApis was still set.
		app.clearDevice();
		unregisterReceiver(mReceiveDataBroadCast);
		super.onDestroy();
	}

	private class ReceiveDataBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_DEVICE_DATA_UPDATE")) {
				mDevice = app.getDeviceInfo();
				// Only logs the device type; nothing from device updates is displayed on this
				// screen.
				Log.v("DeviceInfo", "mDeviceType " + mDevice.mDeviceType);
			}
		}
	}

	class OptionListAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public OptionListAdapter(Context ctx) {
			super();
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return mOptionsIconIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.view_list_item, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(mOptionsTitleIds[position]);

			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			iv.setImageResource(mOptionsIconIds[position]);
			return v;
		}
	}

	@Override
	public void onWeatherUpdate(LocationWeatherHelper helper) {
		// Posts to the UI thread so the TextView is touched only there, whichever thread the
		// helper calls back on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				textviewWeather.setText(weatherHelper.getWeather());
			}
		});
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null fixes are ignored, and so are fixes that carry no city.
		if (location == null)
			return;
		String localCity = location.getCity();
		if (localCity != null) {
			// strip the trailing city suffix character
			if (localCity.endsWith(getString(R.string.city))) {
				// Removes just the last character; for example, a four-character name ending in
				// the suffix keeps its first three characters.
				localCity = localCity.substring(0, localCity.length() - 1);
			}
			Log.v(TAG, "local city: " + localCity);
			locationTextView.setText(localCity);
			// Every fix, hourly with the scan span above, starts a new weather load for the
			// trimmed city.
			weatherHelper.load(localCity);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

	@Override
	public void onDisConnect() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// No warning is built once the activity is finishing, for example after OK was
				// pressed on the dialog shown at resume.
				if (!ActivityMainV2.this.isFinishing()) {
					new AlertDialog.Builder(ActivityMainV2.this)
					.setCancelable(false)
					.setTitle(getString(R.string.warning))
					.setMessage(getString(R.string.disconnect_reconnect)+ "(" + CommApis.read_error
							+ "," + CommApis.check_error + ")")
					.setPositiveButton(getString(R.string.ok), mOnClickListener).show();
				}
				
			}
		});
	}
}
