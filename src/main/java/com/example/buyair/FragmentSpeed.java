/*
 * Shows and changes the fan speed of the device. A tap steps speedLevel from 1 up to maxSpeed and
 * back to 1, then sends a cloned copy of DataConst.mSendData with the speed slot set. A long press
 * sends DataConst.SLEEP in the R_Add_Key_O3 slot, and onResume sends an unchanged copy. Device
 * state comes in through onDeviceInfoChanged, which overwrites the speed, limit and mode flags and
 * redraws through setSpeed. That redraw relies on views bound in onCreateView.
 */
package com.example.buyair;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DeviceInfo;

public class FragmentSpeed extends Fragment implements ActivityFunctionDetail.DeviceInfoCallback{
	int mNum;
	/**
	 * Seeded in onCreate from the application's DeviceInfo, and also used directly as the drawable
	 * level.
	 */
	private int speedLevel = 1;
	private int maxSpeed =3 ;
	/**
	 * Stays false until onDeviceInfoChanged reports workmode 1 or 3; until then taps are ignored.
	 */
	private boolean setenable;
	private LevelListDrawable speeddrawable;
	private boolean isSmart;
	private boolean isSleepMode;
	private TextView mTipText;

	private CommApis m_commApis;

	/**
	 * Create a new instance of FragmentSpeed, providing "num" as an
	 * argument.
	 */
	public static FragmentSpeed newInstance(int num) {
		FragmentSpeed f = new FragmentSpeed();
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
		speedLevel = ((BuyAirApp) getActivity().getApplication()).getDeviceInfo().fanSpeed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_speed, null);
		ImageView speedImage= (ImageView)v.findViewById(R.id.imageview_speed);
		mTipText = (TextView) v.findViewById(R.id.mode_tip);
		// The image's drawable must be a LevelListDrawable for this cast to succeed; its level
		// selects the speed picture.
		speeddrawable = (LevelListDrawable)speedImage.getDrawable();
		speedImage.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Cloning leaves the shared template untouched, so each send starts from mSendData
				// with only one slot changed.
				byte[] sendArray = DataConst.mSendData.clone();
				sendArray[DataConst.SendIndex.R_Add_Key_O3.index] = DataConst.SLEEP;
				Log.v("buyair", "SLEEP image click ~~~~ ");
				DataConst.doSendByteArray(sendArray);
				m_commApis.sendBytes(sendArray);

				return true;
			}
			
		});
		speedImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(setenable){
					speedLevel = (speedLevel+1);
					// Wraps the speed around; with maxSpeed 3 the taps go 1, 2, 3, 1.
					if(speedLevel>maxSpeed){
						speedLevel = 1;
					}

					byte[] sendArray = DataConst.mSendData.clone();
					// mSpeedConst is indexed by level 1..maxSpeed, so it must be longer than any
					// maxSpeed the device reports.
					sendArray[DataConst.SendIndex.R_Add_Key_SetSpeed.index] = DataConst.mSpeedConst[speedLevel];
					Log.v("buyair", "set speed click ~~~~  speedLevel "+speedLevel);
					DataConst.doSendByteArray(sendArray);
					// The picture is not redrawn here; it changes when the next
					// onDeviceInfoChanged overwrites speedLevel with the device's fanSpeed.
					m_commApis.sendBytes(sendArray);
				}
			}
		});
		return v;
	
	}
	/**
	 * Picks the drawable level and the tip text from the flags set by onDeviceInfoChanged; sleep
	 * mode takes priority over smart mode.
	 */
	private void setSpeed(){
		
		String tip = getString(R.string.current_mode);
		
		speeddrawable.setLevel(speedLevel);
		if(isSleepMode){
			
			tip = getString(R.string.sleep_mode);
			// Sleep replaces the speed picture with level 4, which sits outside the 1..maxSpeed
			// range.
			speeddrawable.setLevel(4);
		}
		else if(isSmart){
			tip = getString(R.string.smart_mode);
		}
		// When speed cannot be set, the tip shows the mode name followed by not_speed, for example
		// smart_mode + not_speed.
		if(!setenable)
		{				
			mTipText.setText(tip + getString(R.string.not_speed));		
		}
		else
		{
			mTipText.setText(getString(R.string.click_speed));
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		byte[] sendArray = DataConst.mSendData.clone();
		DataConst.doSendByteArray(sendArray);
		m_commApis.sendBytes(sendArray);
		Log.v("onResume", "speed onResume");
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
		maxSpeed = deviceInfo.maxSpeed;	
		
		isSmart = deviceInfo.iszhineng;		
		isSleepMode = deviceInfo.isSleep;
		
		speedLevel = deviceInfo.fanSpeed;
		
		// Only work modes 1 and 3 allow manual speed changes.
		setenable = (deviceInfo.workmode == 1 || deviceInfo.workmode == 3);
	
		Log.v("buyair", "speed  speedLevel "+speedLevel);
		Log.v("buyair", "speed  workmode "+deviceInfo.workmode);
		Log.v("buyair", "speed  maxSpeed "+deviceInfo.maxSpeed);
		setSpeed();
	}
}
