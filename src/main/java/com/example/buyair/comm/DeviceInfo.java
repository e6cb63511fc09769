/*
 * Keeps the latest device state in public fields, filled from frames delivered through CommApis
 * callbacks. The constructor registers the object for those callbacks. onDataArrived accepts only
 * 29-byte frames with the start and end markers, then decodes in this order: work-mode flags,
 * function bits, device-type overrides, timer, speed and sensor readings. Last, a power-off pass
 * clears the runtime state. Readers are told through the ACTION_DEVICE_DATA_UPDATE broadcast,
 * which goes out only after every field is set.
 */
package com.example.buyair.comm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.buyair.Utils.Utils;
import com.tutk.IOTC.St_SInfo;

public class DeviceInfo  implements CommApis.Callbacks {


	public static final String TAG = "buyair";

	/**
	 * Feature flags have three states. DISABLE marks a feature the reported device type lacks,
	 * which differs from OFF.
	 */
	public static final  int DISABLE = -1;
	public static final  int OFF = 0;
	public static final  int ON = 1;

	/**
	 * Equals T_Add_End.getIndex() + 1. Frames of any other length are ignored without logging.
	 */
	public static final int RECV_DATA_LENGTH = 29;
	/**
	 * These are the values of the T_Add_Funck_Set byte that the type switch in onDataArrived
	 * compares against.
	 */
	private static final  int CHA_785_ALL = 0;
	private static final  int CHA_787 = 1;
	private static final  int CHA_757 = 2;
	private static final  int CHA_D01 = 3;
	private static final  int CHA_868 = 4;
	private static final  int CHA_668 = 5;
	private static final  int CHA_777 = 6;
	public int mDeviceType;

	Context mContext;
	CommApis mApis;
	public String uid = "";
	 
	 
	public boolean isPowerUp; 
	public int uvEnable = OFF;
	public int o3Enable = OFF;
	public int flzEnable = OFF;
	public int  lefttime  =  0;
	public boolean  isTimeMode  =  false;
	public int  fanSpeed  =  1;
	public int maxSpeed = 3;
	public boolean isSleepEnable = false;
	public boolean isSleep;
	public int workmode;
	public int airLevel;   // 空气质量
	public int pm25 = 0;
	public int ch2o = 0;
	public int wendu;
	public int shidu;
	public int timer_long;
	public boolean iszhineng =false;
	public boolean isSmartEnable = false;
	public int jiashiEnable = DISABLE;
	public int jingdianEnable = DISABLE;
	public boolean isPM25Enable = true;
	 
	public  enum RecDataIndex{
		T_Add_Start(0),
		T_Add_Start_1(1),
		T_Add_DataLong(2),
		T_Add_PM25_L(3),
		T_Add_PM25_H(4),
		T_Add_HCHO_L(5),
		T_Add_HCHO_H(6),
		T_Add_Wendu(7),
		T_Add_Shidu(8),
		T_Add_Wifi(9),
		T_Add_AIR(10),
		T_Add_WorkMode(11),
		T_Add_Speed(12),
		T_Add_Funck_Set(13),
		T_Add_Funck(14),
		T_Add_Hour_Mod(15),
		T_Add_Hour_L(16),
		T_Add_Hour_H(17),
		T_Add_Hepa_L(18),
		T_Add_Hepa_H(19),
		T_Add_Fil_L(20),
		T_Add_Fil_H(21),
		T_Add_Car_L(22),
		T_Add_Car_H(23),
		T_Add_Cha_L(24),
		T_Add_Cha_H(25),
		T_Add_ChecekSum_L(26),
		T_Add_ChecekSum_H(27),
		T_Add_End(28);
		
		private int index;
		RecDataIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
		
	}
	/**
	 * Registering here is what routes incoming frames to onDataArrived. apis must not be null.
	 */
	public DeviceInfo(Context ctx,CommApis apis) {
		mContext = ctx;
		mApis =  apis;
		mApis.registerCallbacks(this);
	}
	@Override
	public void onConnected(St_SInfo sStatus) {
		 

	}

	@Override
	public void onConnectFailed(String reason) { 

	}

	@Override
	public void onDataArrived(byte[] data) {
		  // On a rejected frame, every field keeps its value from the last accepted frame.
		  if ((data != null) && (data.length == RECV_DATA_LENGTH)){
		       
		          Log.v(TAG, "DeviceInfo onDataArrived: " + Utils.bytesToHexString(data));
		          if((data[RecDataIndex.T_Add_Start.getIndex()] == 0x55)  &&
		        		  (data[RecDataIndex.T_Add_Start_1.getIndex()] == (byte) 0xaa) &&
			           (data[RecDataIndex.T_Add_End.getIndex()] == (byte) 0xaa)) {
		        	  
			          // Each accepted frame recomputes the mode flags: 0 clears isPowerUp, 6 sets
			          // isSleep, 7 sets iszhineng.
			          workmode = data[RecDataIndex.T_Add_WorkMode.getIndex()];
			          if (workmode == 0)  isPowerUp  =  false;
			          else  isPowerUp  =   true;
			          
			          if (workmode == 6)  isSleep  =   true;
			          else  isSleep  =   false;
			          
			          if (workmode == 7)  iszhineng = true;
			          else  iszhineng = false;
	
				      // Bit 0 gives o3, bit 1 flz, bit 2 uv, bit 6 jiashi, bit 7 jingdian. For
				      // example, 0x45 (0100 0101) gives o3 ON, flz OFF, uv ON, jiashi ON, jingdian
				      // OFF.
				      byte  funcValue = data[RecDataIndex.T_Add_Funck.getIndex()];
				      o3Enable = ((funcValue & 0x01) == 1? ON : OFF) ;
				      flzEnable = (((funcValue >> 1) & 0x01) == 1? ON : OFF) ;
				      uvEnable = (((funcValue >> 2)  & 0x01) == 1? ON : OFF) ;
				      jiashiEnable = (((funcValue >> 6)  & 0x01) == 1? ON : OFF) ;
				      jingdianEnable = (((funcValue >> 7)  & 0x01) == 1? ON : OFF) ;
				  		mDeviceType = data[RecDataIndex.T_Add_Funck_Set.getIndex()];
				  		Log.v("DeviceInfo", "T_Add_Funck "+mDeviceType);

				  	// Must run after the bit decode, because it overrides those results per device
				  	// type. For CHA_777, jingdianEnable takes bit 0's value before o3Enable is set
				  	// to DISABLE, so those two lines depend on their order.
				  	switch (mDeviceType) {
					case CHA_785_ALL:
						jiashiEnable = DISABLE;
						jingdianEnable = DISABLE;
						break;

					case CHA_787:
						jiashiEnable =  DISABLE;
						jingdianEnable = DISABLE;
						o3Enable = DISABLE;
						break;
					case CHA_757:
						jiashiEnable =  DISABLE;
						jingdianEnable = DISABLE;
						isPM25Enable = false;
						iszhineng = false;
						break;
					case CHA_777:
						jiashiEnable =  DISABLE;
						jingdianEnable = o3Enable;
						o3Enable = DISABLE;
						break;
					case CHA_D01:
						jiashiEnable =  DISABLE;
						jingdianEnable = DISABLE;
						o3Enable = DISABLE;
						uvEnable = DISABLE;
						isPM25Enable = false;
						iszhineng = false;
						maxSpeed = 2;
						break;
					case CHA_868:
						jingdianEnable = DISABLE;
						break;
					case CHA_668:
						jiashiEnable =  DISABLE;
						jingdianEnable = DISABLE;
						uvEnable = DISABLE;
						break;
					default:
						break;

					}

					timer_long  =   data[RecDataIndex.T_Add_Hour_Mod.getIndex()];
				
					// The 0xff masks stop sign extension. For example, H = 0x01 and L = 0xF4 give
					// 256 + 244 = 500. PM2.5 below is decoded the same way.
					int LH = data[RecDataIndex.T_Add_Hour_H.getIndex()];
					LH &= 0x00ff;
					int LL = data[RecDataIndex.T_Add_Hour_L.getIndex()];
					LL &= 0x00ff;
					lefttime  =  (LH << 8) +  LL;
					
					
					// fanSpeed, airLevel, wendu and shidu take the raw signed byte, so a value
					// above 0x7F reads as negative.
					fanSpeed = data[RecDataIndex.T_Add_Speed.getIndex()];
					airLevel = data[RecDataIndex.T_Add_AIR.getIndex()];
					
					
					int PMH = data[RecDataIndex.T_Add_PM25_H.getIndex()];
					PMH &= 0x00ff;
					int PML = data[RecDataIndex.T_Add_PM25_L.getIndex()];
					PML &= 0x00ff;
					pm25  =  (PMH << 8) +  PML;
				
					wendu = data[RecDataIndex.T_Add_Wendu.getIndex()];
					shidu = data[RecDataIndex.T_Add_Shidu.getIndex()];
					// Runs after all decoding so it wins over the frame's values. It keeps DISABLE
					// as it is, so unsupported features stay marked even while the device is off.
					if (!isPowerUp) {
						if (o3Enable != DISABLE) o3Enable = OFF;
						if (flzEnable != DISABLE) flzEnable = OFF;
						if (uvEnable != DISABLE) uvEnable = OFF;
						if (jiashiEnable != DISABLE) jiashiEnable = OFF;
						if (jingdianEnable != DISABLE) jingdianEnable = OFF;
						fanSpeed = 0;
						timer_long = 0;
						lefttime = 0;
						iszhineng = false;
						isSleep = false;
					}
			          
		        	  // Sent only after every field is updated, so receivers see one whole frame.
		        	  // The action string must match the receivers' filter.
		        	  mContext.sendBroadcast(new Intent("ACTION_DEVICE_DATA_UPDATE"));
		        	  trace();
		     
		          }
		}
	}
	
	public void trace() {
		Log.v("DeviceInfo", "isPowerUp " + isPowerUp);
		Log.v("DeviceInfo", "o3Enable " + o3Enable);
	    Log.v("DeviceInfo", "flzEnable " + flzEnable);
		Log.v("DeviceInfo", "uvEnable " + uvEnable);
		Log.v("DeviceInfo", "iszhineng " + iszhineng);
	    Log.v("DeviceInfo", "timer_long " + timer_long);
		Log.v("DeviceInfo", "isTimeMode " + isTimeMode);
		Log.v("DeviceInfo", "lefttime " + lefttime);
		Log.v("DeviceInfo", "fanSpeed " + fanSpeed);
		Log.v("DeviceInfo", "workmode " + workmode);
		Log.v("DeviceInfo", "airLevel " + airLevel);
		Log.v("DeviceInfo", "pm25 " + pm25);
		Log.v("DeviceInfo", "ch2o " + ch2o);
		Log.v("DeviceInfo", "shidu " + shidu);
		Log.v("DeviceInfo", "wendu " + wendu);
		Log.v(TAG, "jiashiEnable " + jiashiEnable);
		Log.v(TAG, "jingdianEnable " + jingdianEnable);
	}

}
