/*
 * Shows the device's power state as a tip and a button background, and sends a power key frame
 * when the button is tapped. The click copies DataConst.mSendData, writes DataConst.POWER into the
 * power slot and sends the copy through doSendByteArray and then CommApis.sendBytes.
 * onDeviceInfoChanged, the activity callback, redraws the tip and button from isPowerUp. onResume
 * resends the untouched template.
 */
package com.example.buyair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DataConst.SendIndex;
import com.example.buyair.comm.DeviceInfo;

public class FragmentPower extends Fragment   implements ActivityFunctionDetail.DeviceInfoCallback{
	int mNum;	
	/**
	 * Holds the last isPowerUp reported through onDeviceInfoChanged.
	 */
	private boolean isPower;

	private Button mPowerButton;
	private TextView mPowerTip;
	private CommApis m_commApis;
	
	/**
	 * Create a new instance of FragmentPower, providing "num" as an argument.
	 */
	public static FragmentPower newInstance(int num) {
		FragmentPower f = new FragmentPower();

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
	    // Fetched in onCreate through getActivity(), so it is available before onCreateView and
	    // onResume use it.
	    m_commApis = ((BuyAirApp)getActivity().getApplication()).getCommApis();
        
	}
	
	
	private OnClickListener mpower_l =  new OnClickListener() {			
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
			// The same DataConst.POWER byte is sent whatever isPower says, so a tap always sends
			// the same frame.
			byte on_of=DataConst.POWER; 
			
			sendArray[SendIndex.R_Add_Power.index] = on_of ;
		    Log.v("buyair", " power click ~~~~   "+on_of);
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	}; 
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        View v = inflater.inflate(R.layout.fragment_power, null);
        mPowerTip= (TextView) v.findViewById(R.id.power_tip);
        
        mPowerButton = (Button) v.findViewById(R.id.btn_power);
        mPowerButton.setOnClickListener(mpower_l);
        return v;
    }
	
	@Override
	public void onDeviceInfoChanged(DeviceInfo info) {
		isPower = info.isPowerUp;
		if (isPower) {
			// The tip names the opposite state: the power_off text appears while the device is up,
			// and power_on while it is down.
			mPowerTip.setText(R.string.power_off);
			mPowerButton.setBackgroundResource(R.drawable.power_on);	
		} else {
			mPowerTip.setText(R.string.power_on);
			mPowerButton.setBackgroundResource(R.drawable.power_off);
			// The toast appears on every update that reports the device as down, not only on the
			// first.
			Toast.makeText(getActivity(), getString(R.string.remote_machine_off), Toast.LENGTH_SHORT).show();
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The frame is an unmodified copy of the template.
		byte[] sendArray = DataConst.mSendData.clone();
		DataConst.doSendByteArray(sendArray);
		m_commApis.sendBytes(sendArray );	
		
		Log.v("onResume", "power onResume");
	}
	
}
