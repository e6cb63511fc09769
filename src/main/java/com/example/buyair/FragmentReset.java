/*
 * Shows the power state and sends a power frame whose value depends on the last reported state.
 * onDeviceInfoChanged, the activity callback, stores isPowerUp and redraws the tip and button. The
 * click handler reads that stored flag to choose between DataConst.POWER_ON and
 * DataConst.POWER_OFF, writes the choice into the power slot of a copy of DataConst.mSendData, and
 * sends it through doSendByteArray and then CommApis.sendBytes.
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

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DataConst.SendIndex;
import com.example.buyair.comm.DeviceInfo;

public class FragmentReset extends Fragment  implements ActivityFunctionDetail.DeviceInfoCallback{
	int mNum;

	/**
	 * False until the first onDeviceInfoChanged, as on the power page.
	 */
	private boolean isPower;

	private Button mPowerButton;
	private TextView mPowerTip;
	private CommApis m_commApis;
	/**
	 * Create a new instance of FragmentReset, providing "num" as an argument.
	 */
	public static FragmentReset newInstance(int num) {
		FragmentReset f = new FragmentReset();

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
	    // Set in onCreate so that the click handler can use it as soon as the button exists.
	    m_commApis = ((BuyAirApp)getActivity().getApplication()).getCommApis();
        
	}
	
	
	private OnClickListener mpower_l =  new OnClickListener() {			
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
			byte on_of; 
			// The choice maps the stored flag directly: when isPower is true the handler sends
			// POWER_ON, and when it is false it sends POWER_OFF. Before any update, isPower is
			// false, so the first tap sends POWER_OFF.
			if (isPower ) {
				on_of =DataConst.POWER_ON; 
			}else {
				on_of =DataConst.POWER_OFF; 
			}
			sendArray[SendIndex.R_Add_Power.index] = on_of ;
		    Log.v("buyair", " power click ~~~~   ");
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	}; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset, null);
        mPowerTip= (TextView) v.findViewById(R.id.power_tip);
        
        mPowerButton = (Button) v.findViewById(R.id.btn_power);
        mPowerButton.setOnClickListener(mpower_l);
        return v;
    }
	
	@Override
	public void onDeviceInfoChanged(DeviceInfo info) {
		// The flag is stored first because the click handler reads it later.
		isPower = info.isPowerUp;
		if (isPower) {
			mPowerTip.setText(R.string.power_off);
			// This page uses the power_up and power_down drawables and shows no toast when the
			// device is down.
			mPowerButton.setBackgroundResource(R.drawable.power_up);
			
		} else {
			mPowerTip.setText(R.string.power_on);
			mPowerButton.setBackgroundResource(R.drawable.power_down);
		}
		
		
	}
}
