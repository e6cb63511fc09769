/*
 * Shows the purifier's five switchable functions as image-and-text blocks and sends a one-key
 * command frame when an image is tapped. Each click handler, and onResume, copies the shared
 * DataConst.mSendData template, changes at most one byte, passes the copy to
 * DataConst.doSendByteArray and then to CommApis.sendBytes. onDeviceInfoChanged, the
 * ActivityFunctionDetail.DeviceInfoCallback entry point, copies the device's per-function states
 * into fields and shows, greys out or hides each block. The views and m_commApis are only set in
 * onCreateView, so the handlers, onResume and onDeviceInfoChanged depend on it having run first.
 */
package com.example.buyair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DataConst;
import com.example.buyair.comm.DataConst.SendIndex;
import com.example.buyair.comm.DeviceInfo;

public class FragmentFunction extends Fragment implements ActivityFunctionDetail.DeviceInfoCallback{
	/**
	 * Taken from the "num" argument in onCreate; it falls back to 1 when the fragment was built
	 * without arguments.
	 */
	int mNum;
	
	private ImageView mFLZImageView ;
	private ImageView mO3ImageView ;
	private ImageView mUVImageView ;
	private ImageView mJiashiImageView ;
	private ImageView mJingdianImageView ;
	
	private TextView mFLZText ;
	private TextView mO3Text;
	private TextView mUVText;
	private TextView mJiaShiText;
	private TextView mJingdianText;
	
	/**
	 * These hold the last function states copied in onDeviceInfoChanged. Only DeviceInfo.ON and
	 * DeviceInfo.OFF are recognised; any other value hides that function's block.
	 */
	private int isUvOn;
	private int isFlzOn;
	private int isO3On;
	private int isJSOn;
	private int isJDOn;
	
	private FrameLayout mFLZLayout;
	private FrameLayout mCYLayout;
	private FrameLayout mJiashiLayout;
	private FrameLayout mUVLayout;
	private FrameLayout mJingdianLayout;
	
	
	/**
	 * Fetched from the application object in onCreateView, not onCreate, so it is null until the
	 * view exists.
	 */
	private CommApis m_commApis;
	
	 /**
     * Create a new instance of FragmentFunction, providing "num"
     * as an argument.
     */
    public static FragmentFunction newInstance(int num) {
    	FragmentFunction f = new FragmentFunction();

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
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// The template is cloned so that the shared DataConst.mSendData array is never modified.
		// No key byte is changed here, so each return to this page sends the plain template frame.
		byte[] sendArray = DataConst.mSendData.clone();
		DataConst.doSendByteArray(sendArray);
		m_commApis.sendBytes(sendArray );
		Log.v("onResume", "fun onResume");
	}
   
	 /**
	  * The humidifier handler writes the literal 0x0a into the R_Add_Key_Reflese slot instead of a
	  * named DataConst value.
	  */
	 OnClickListener jsl = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
        	byte jsOnOff = 0x0a;
			
			sendArray[SendIndex.R_Add_Key_Reflese.index] = jsOnOff ;
			
			Log.v("buyair", "js image click ~~~~ "+jsOnOff);
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	}; 
	
	OnClickListener jdl = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
			// This writes DataConst.CHOUYANG into the R_Add_Key_O3 slot, the same byte and slot
			// that the chouyang handler sets. Tapping either image therefore produces an identical
			// frame.
			sendArray[SendIndex.R_Add_Key_O3.index] = DataConst.CHOUYANG;
			
			Log.v("buyair", "jd image click ~~~~ "+DataConst.CHOUYANG);
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	}; 
	
	
   
   
    OnClickListener uvl =   new OnClickListener() {					
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
        	 // DataConst.UV goes into the R_Add_Key_UV slot; the rest of the frame stays as the
        	 // template.
        	 byte uvOnOff = DataConst.UV;
       		sendArray[SendIndex.R_Add_Key_UV.index] = uvOnOff ;
			
			Log.v("buyair", "uv image click ~~~~ "+uvOnOff);
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	};
	
    OnClickListener fulizi = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte[] sendArray = DataConst.mSendData.clone();
        	// DataConst.FULIZI is written into the R_Add_Key_O1 slot.
        	byte flzOnOff = DataConst.FULIZI;
			sendArray[SendIndex.R_Add_Key_O1.index] = flzOnOff ;
			
			Log.v("buyair", "fulizi image click ~~~~ "+flzOnOff);
			DataConst.doSendByteArray(sendArray);
			m_commApis.sendBytes(sendArray);
		}
	};
   
	  OnClickListener chouyang = new OnClickListener() {
			@Override
			public void onClick(View v) {
			   	byte[] sendArray = DataConst.mSendData.clone();
        	    // Every handler sends a fixed key value rather than a computed on or off value.
        	    // The device side decides the resulting state, and the screen only changes when
        	    // onDeviceInfoChanged reports it.
        	    byte oxOnOff= DataConst.CHOUYANG;
        		sendArray[SendIndex.R_Add_Key_O3.index] = oxOnOff ;

     			DataConst.doSendByteArray(sendArray);
    			m_commApis.sendBytes(sendArray );

			}
		};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
    	
        View v = inflater.inflate(R.layout.fragment_function, null);
        // The cast requires the application object to be a BuyAirApp.
        m_commApis = ((BuyAirApp)getActivity().getApplication()).getCommApis();
        
        // Each image gets its own listener; the text views and frame layouts below get none and
        // are only updated in onDeviceInfoChanged.
        mUVImageView = (ImageView) v.findViewById(R.id.uv_image);
        mUVImageView.setOnClickListener(uvl);
        
        mFLZImageView = (ImageView) v.findViewById(R.id.flz_image);
        mFLZImageView.setOnClickListener(fulizi);
        
        mO3ImageView = (ImageView) v.findViewById(R.id.chouyang_image);
        mO3ImageView.setOnClickListener(chouyang);
        
        mJiashiImageView = (ImageView) v.findViewById(R.id.jiashi_image);
        mJiashiImageView.setOnClickListener(jsl);
        
        
        // The ON/OFF labels are kept so that onDeviceInfoChanged can rewrite them.
        mUVText = (TextView) v.findViewById(R.id.uv_on_off);
        mFLZText = (TextView) v.findViewById(R.id.flz_on_off);
        mO3Text = (TextView) v.findViewById(R.id.chouyang_on_off);
        mJiaShiText = (TextView) v.findViewById(R.id.jiashi_on_off);
        
        // Hiding a whole frame layout removes that function from the screen when the device
        // reports neither ON nor OFF for it.
        mUVLayout = (FrameLayout) v.findViewById(R.id.uv_layout);
        mFLZLayout = (FrameLayout) v.findViewById(R.id.flz_layout);
        mCYLayout = (FrameLayout) v.findViewById(R.id.cy_layout);
        mJiashiLayout = (FrameLayout) v.findViewById(R.id.jiashi_layout);
        
        mJingdianImageView = (ImageView) v.findViewById(R.id.jingdian_image);
        mJingdianImageView.setOnClickListener(jdl);
        mJingdianText = (TextView) v.findViewById(R.id.jingdian_on_off);
        mJingdianLayout = (FrameLayout) v.findViewById(R.id.jingdian_layout);
            
        return v;
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onDeviceInfoChanged(DeviceInfo info) {
		
		
		Log.v("buyair", "yunxing uv " +info.uvEnable);
		Log.v("buyair", "yunxing flz " +info.flzEnable);
		Log.v("buyair", "yunxing o3 " + info.o3Enable);
		Log.v("buyair", "yunxing js " + info.jiashiEnable);
		Log.v("buyair", "yunxing jd " + info.jingdianEnable);
		
		// The state is copied into fields before the UI branches that read it.
		isFlzOn =  info.flzEnable;	
		isUvOn =   info.uvEnable ;
		isO3On =   info.o3Enable ;
		isJSOn =   info.jiashiEnable;
		isJDOn =   info.jingdianEnable;
  
	   // Each function follows the same three-way rule. ON shows the block with the "on" text and
	   // the active drawable, and OFF shows it with the "off" text and the disabled drawable. Any
	   // other value sets the block to GONE and leaves the text and image as they were last set.
	   // For example, if flzEnable equals DeviceInfo.OFF, the block becomes visible, the text
	   // reads off, and the image switches to flz_dis.
	   if (isFlzOn == DeviceInfo.ON) {
			mFLZLayout.setVisibility(View.VISIBLE);
	        mFLZText.setText(R.string.on);
	        mFLZImageView.setImageResource(R.drawable.function_flz);
		} else if(isFlzOn == DeviceInfo.OFF) {
			 mFLZLayout.setVisibility(View.VISIBLE);
             mFLZText.setText(R.string.off);
             mFLZImageView.setImageResource(R.drawable.flz_dis);
		}else{
			mFLZLayout.setVisibility(View.GONE);
		}
		
		if (isUvOn == DeviceInfo.ON) {
		   mUVLayout.setVisibility(View.VISIBLE);
           mUVText.setText(R.string.on);
           mUVImageView.setImageResource(R.drawable.function_uv);
		} else if(isUvOn == DeviceInfo.OFF) {
			 mUVLayout.setVisibility(View.VISIBLE);
             mUVText.setText(R.string.off);
             mUVImageView.setImageResource(R.drawable.uv_dis);
		}else{
			 mUVLayout.setVisibility(View.GONE);
		}
		
		if (isO3On == DeviceInfo.ON) {
			mCYLayout.setVisibility(View.VISIBLE);
			mO3Text.setText(R.string.on);
			mO3ImageView.setImageResource(R.drawable.function_cy);		
		} else if(isO3On == DeviceInfo.OFF) {
			mCYLayout.setVisibility(View.VISIBLE);
		    mO3Text.setText(R.string.off);
		    mO3ImageView.setImageResource(R.drawable.cy_dis);
		}else {
			mCYLayout.setVisibility(View.GONE);
		}
		
		
		// The humidifier and jingdian blocks use separate on and off drawables, not the function_
		// and _dis pairs used above.
		if (isJSOn == DeviceInfo.ON) {
			  mJiashiLayout.setVisibility(View.VISIBLE);
	          mJiaShiText.setText(R.string.on);
		      mJiashiImageView.setImageResource(R.drawable.jiashi_on);
		} else if(isJSOn == DeviceInfo.OFF) {
			mJiashiLayout.setVisibility(View.VISIBLE);
	        mJiaShiText.setText(R.string.off);
		    mJiashiImageView.setImageResource(R.drawable.jiashi_off);
		}else  {
			mJiashiLayout.setVisibility(View.GONE);
		}
		
		
		if (isJDOn == DeviceInfo.ON) {
			mJingdianLayout.setVisibility(View.VISIBLE);
	        mJingdianText.setText(R.string.on);
		    mJingdianImageView.setImageResource(R.drawable.jingdian_on);
		}else if(isJDOn == DeviceInfo.OFF){
			 mJingdianLayout.setVisibility(View.VISIBLE);
		     mJingdianText.setText(R.string.off);
			 mJingdianImageView.setImageResource(R.drawable.jingdian_off);
	    }else {
	    	mJingdianLayout.setVisibility(View.GONE);
	    }
		
	}

}
