/*
 * Shows the device timer and lets the user pick 0 to 12 hours to send. onDeviceInfoChanged copies
 * the timer hours and seconds left, then starts or stops a one-second tick on the handler. Each
 * tick counts left_time down locally and redraws until it reaches 0. The plus and minus buttons
 * change time_long only on screen. Start sends it through mTimeConst, and pause sends 13 in the
 * time slot and resets the count to 0. Every device update resyncs the local countdown and
 * overwrites unsent hour edits.
 */
package com.example.buyair;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DeviceInfo;

public class FragmentTimer extends Fragment implements ActivityFunctionDetail.DeviceInfoCallback {
	static final private int MSG_DIDA = 0;
	static final private int MSG_TIMER_START = 1;
	static final private int MSG_TIMER_STOP = 2;
	int mNum;
	String hours_str = "0H";
	int time_long;
	int left_time;
	boolean isTimerMode;
	boolean isSmartmode;
	private CommApis m_commApis;
	ImageButton mBigButton;
	ImageButton mPauseButton;
	ImageButton mSmallButton;
	Button hourtext;
	Button mStartButton;
	TextView mTimerTip;
	TextView mTimerLeftTip;
	private boolean isTimerStarted = false;

	/**
	 * Runs on the Looper of the creating thread and drives the countdown: MSG_DIDA is one tick,
	 * MSG_TIMER_START and MSG_TIMER_STOP switch it on and off.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_DIDA:
				// With left_time 2, two ticks show 1 and then 0. At 0 no further tick is posted
				// and the flag clears, so an already queued tick does nothing.
				if (isTimerStarted) {
					if (left_time > 0) {
						sendEmptyMessageDelayed(MSG_DIDA, 1000);
						left_time--;
					}
					updateTip();

					if (left_time == 0)
						isTimerStarted = false;
				}
				break;
			case MSG_TIMER_START:
				isTimerStarted = true;
				mTimerLeftTip.setVisibility(View.VISIBLE);
				// Dropping any queued tick keeps a single tick chain, so repeated starts do not
				// speed up the countdown.
				removeMessages(MSG_DIDA);
				// The first tick runs at once so the remaining time appears immediately.
				sendEmptyMessageDelayed(MSG_DIDA, 0);
				break;
			case MSG_TIMER_STOP:
				// A queued tick is not removed; when it arrives it sees the cleared flag and ends
				// the chain.
				isTimerStarted = false;
				mTimerLeftTip.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Create a new instance of FragmentTimer, providing "num" as an
	 * argument.
	 */
	public static FragmentTimer newInstance(int num) {
		FragmentTimer f = new FragmentTimer();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		m_commApis = ((BuyAirApp) getActivity().getApplication()).getCommApis();

	}

	View.OnClickListener sm_l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the minus button is blocked in smart mode; plus and start still work.
			if (isSmartmode) {
				Toast.makeText(getActivity(),
						getString(R.string.smart_not_timer), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Floors the hours at 0.
				if (time_long > 0)
					time_long--;
				hourtext.setText(time_long + "H");

			}

		}
	};
	View.OnClickListener start_l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A value of 0 hours is never sent; pause clears the timer instead.
			if (time_long >= 1) {
				byte[] sendArray = DataConst.mSendData.clone();
				// mTimeConst is indexed by hours 1..12.
				sendArray[DataConst.SendIndex.R_Add_Key_Time.index] = DataConst.mTimeConst[time_long];
				Log.v("buyair", "timer start click ~~~~ time_long " + time_long);
				DataConst.doSendByteArray(sendArray);
				m_commApis.sendBytes(sendArray);
			}

		}
	};
	View.OnClickListener pause_l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			time_long = 0;			
			hourtext.setText(time_long + "H");
			byte[] sendArray = DataConst.mSendData.clone();
			// Clears the timer on the device
			sendArray[DataConst.SendIndex.R_Add_Key_Time.index] = 13;

			Log.v("buyair", "timer pause click ~~~~ ");
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);

		}
	};
	View.OnClickListener big_l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Caps the hours at 12: 11 goes to 12, and 12 stays 12.
			if (time_long <= 11)
				time_long++;
			hourtext.setText(time_long + "H");

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timer_v2, null);
		mSmallButton = (ImageButton) v.findViewById(R.id.timer_small);
		mBigButton = (ImageButton) v.findViewById(R.id.timer_add);
		hourtext = (Button) v.findViewById(R.id.timer_time);
		mStartButton = (Button) v.findViewById(R.id.timer_minus);
		mPauseButton = (ImageButton) v.findViewById(R.id.timer_pause);
		mTimerLeftTip = (TextView) v.findViewById(R.id.timer_left_tip);
		mSmallButton.setOnClickListener(sm_l);
		mBigButton.setOnClickListener(big_l);
		mStartButton.setOnClickListener(start_l);
		mPauseButton.setOnClickListener(pause_l);

		mTimerTip = (TextView) v.findViewById(R.id.timer_on_off);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		byte[] sendArray = DataConst.mSendData.clone();
		DataConst.doSendByteArray(sendArray);
		m_commApis.sendBytes(sendArray);

		Log.v("onResume", "timer onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tick needs the activity for getString, so it ends with the page.
		handler.removeCallbacksAndMessages(null);
	}

	private void updateTip() {

		// Splits seconds into hours, minutes and seconds, without zero padding; for example 3725
		// gives 1, 2 and 5.
		int h = left_time / 3600;
		int m = (left_time - 3600 * h) / 60;
		int s = left_time - 3600 * h - 60 * m;
		mTimerLeftTip.setText(getString(R.string.timer_time) + h + " : " + m
				+ " : " + s + " : ");
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
		// The device value replaces any hours changed locally but not yet sent.
		time_long = deviceInfo.timer_long;
		if (time_long > 0) {
			isTimerMode = true;
		} else {
			isTimerMode = false;
		}
		// Treated as seconds, since each tick subtracts one every 1000 ms.
		left_time = deviceInfo.lefttime;
		isSmartmode = deviceInfo.iszhineng;
		if (isTimerMode) {
			// Starts only once. Each MSG_TIMER_START drops a tick still queued, so starts queued
			// before the first is handled still leave a single tick chain.
			if (!isTimerStarted)
				handler.sendEmptyMessage(MSG_TIMER_START);
		} else {
			handler.sendEmptyMessage(MSG_TIMER_STOP);
		}
		Log.v("buyair", "timer mode " + isTimerMode);
		Log.v("buyair", "timer time_long " + time_long);
		Log.v("buyair", "timer time_left " + deviceInfo.lefttime);
		updateView();
	}

	private void updateView() {
		hourtext.setText(time_long + "H");
		if (isTimerMode) {
			mTimerTip.setText(R.string.timer_on);
		} else {
			mTimerTip.setText(R.string.timer_off);
		}
	}
}
