/*
 * Main screen that lists five device functions and shows the current air-quality level. Tapping a
 * row opens ActivityFunctionDetail at the matching page. Each resume sends a copy of the shared
 * command buffer through the application's CommApis. A broadcast receiver registered in onCreate
 * reads the app's DeviceInfo on each update and maps its air level to one of five labels. The
 * receiver is unregistered in onDestroy.
 */
package com.example.buyair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DeviceInfo;

public class ActivityMainV1 extends Activity {
	private static final String TAG = "buyair.ActivityMain";

	ReceiveDataBroadCast mReceiveDataBroadCast;

	BuyAirApp app;
	CommApis m_commApis;

	/**
	 * Icons and the titles below pair up by list position; getCount uses the icon array's length,
	 * so both arrays must stay the same length.
	 */
	int[] mOptionsIconIds = new int[] { R.drawable.function_big,
			R.drawable.timer_big, R.drawable.speed_big, R.drawable.icon_smart,
			R.drawable.reset_big };
	int[] mOptionsTitleIds = new int[] { R.string.mainpage_function,
			R.string.mainpage_timer, R.string.mainpage_speed,
			R.string.mainpage_smart, R.string.mainpage_reset };

	DeviceInfo mDevice;

	TextView mAirValue;
	TextView mAirLevel;

	/**
	 * Labels indexed by DeviceInfo.airLevel, from best to worst; levels above 4 are clamped to the
	 * last one.
	 */
	String mlevels[] = new String[] { "优", "良", "轻度污染", "中度污染", "重污染" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		
		locationTextView = (TextView) findViewById(R.id.city);
		
		app = (BuyAirApp)getApplication();
		mAirValue = (TextView) findViewById(R.id.value);
		mAirLevel = (TextView) findViewById(R.id.level);

		mReceiveDataBroadCast = new ReceiveDataBroadCast();
		IntentFilter mIntentFilter = new IntentFilter(
				"ACTION_DEVICE_DATA_UPDATE");
		registerReceiver(mReceiveDataBroadCast, mIntentFilter);

		final ListView listView = (ListView) findViewById(R.id.listview_function);
		listView.setAdapter(new OptionListAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent();
				detailIntent.setClass(ActivityMainV1.this,
						ActivityFunctionDetail.class);

				// The row position becomes the detail screen's start page, so row order must match
				// that screen's tab order.
				detailIntent.putExtra("function_index", position);

				startActivity(detailIntent);
			}
		});
		// Fetched in onCreate, which runs before the first onResume uses it.
		m_commApis  = app.getCommApis();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cloned so that any change doSendByteArray makes falls on the copy, not on the shared
		// DataConst.mSendData.
		byte[] sendData = DataConst.mSendData.clone();
        DataConst.doSendByteArray(sendData);
        m_commApis.sendBytes(sendData);
	}

	protected void stopQuietly() {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiveDataBroadCast);
		stopQuietly();
		super.onDestroy();
	}

	int level ;
	
	TextView locationTextView;
	private class ReceiveDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_DEVICE_DATA_UPDATE")) {
				mDevice = app.getDeviceInfo();
				level = mDevice.airLevel;
				// Example: an airLevel of 6 becomes 4 and picks the last label, while values 0 to
				// 4 pass straight through as indices.
				if ( level > 4 ){
					level = 4;
				}
				mAirLevel.setText(mlevels[level]);
				// The city text is cleared on every device update.
				locationTextView.setText(""); 
				Log.v("buyair", "main air " + level);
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
				// A row is inflated only when no recycled view is offered; a reused row just has
				// its title and icon replaced.
				v = mInflater.inflate(R.layout.view_list_item, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(mOptionsTitleIds[position]);

			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			iv.setImageResource(mOptionsIconIds[position]);
			return v;
		}
	}
}
