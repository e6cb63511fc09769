/*
 * Application object that owns the single CommApis, registers itself as its callback, and stores
 * the last data buffer it receives. startConnectDevice returns -1 for a UID shorter than 20, -2
 * when initIOTCRDT fails, and 0 once startSess is called. DeviceInfo is created lazily and cached
 * until clearDevice.
 */
package com.example.buyair;

import android.app.Application;
import android.util.Log;

import com.example.buyair.comm.CommApis;
import com.example.buyair.comm.DeviceInfo;
import com.tutk.IOTC.St_SInfo;

public class BuyAirApp extends Application implements CommApis.Callbacks{

	private CommApis m_commApis;
	private DeviceInfo device;
	byte[] mCurrentDeviceData;
	
	public static final String TAG = "buyair";
	
	@Override
	public void onCreate(){
		super.onCreate();
		m_commApis = new CommApis();
		m_commApis.registerCallbacks(this);
	}
	
	
	/**
	 * Built on first request and cached; after clearDevice, the next call builds a fresh one.
	 */
	public DeviceInfo getDeviceInfo(){
		if(device==null){
			device = new DeviceInfo(this, m_commApis);
		}
		return device;
	}
	
	public void clearDevice(){
		device=null;
	}
	
	public CommApis getCommApis(){
		return m_commApis;
	}
	
	/**
	 * For example, a 19-character UID returns -1 without touching CommApis.
	 */
	public int startConnectDevice(String strUID){//注册的时候用过
		int result = 0;
		if (strUID.length() < 20){
			Log.d(TAG, "Length of UID <20");
			result = -1;
		} else {
			int sInit = m_commApis.initIOTCRDT();
			if (sInit < 0)
			{
				result = -2;
			} else {
				m_commApis.startSess(strUID, false);
				result = 0;
			}
		}
		return  result;
		
	}
	@Override
	public void onConnected(St_SInfo sInfo){
		// Built here so that the session's first frame is decoded.
		getDeviceInfo();
	}
	@Override
	public void onDataArrived(byte[] buf){
		mCurrentDeviceData=buf;
	}

	@Override
	public void onConnectFailed(String s){
		Log.d(TAG,"app onConnectFailed "+s);
	}
	
}
