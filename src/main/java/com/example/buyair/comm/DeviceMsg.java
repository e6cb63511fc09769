/*
 * Validates a 21-byte device message, and if valid decodes it into package fields in the
 * constructor. A frame passes when its start byte is 0x55, its end byte is 0xaa, and the signed
 * sum of bytes 1 to 17 equals the 16-bit checksum built from bytes 19 and 18. If a frame fails,
 * the decoded fields keep their Java defaults. Equality and cloning work on the raw bytes only.
 */
package com.example.buyair.comm;

import java.util.Arrays;

import android.util.Log;

//空气净化器消息， Device->App
public class DeviceMsg {
 public  final static String TAG = "airbuy.DeviceMsg";
 /* 消息格式
  * Start  0x55
  * Wifi
  * AIR                     空气质量
  *
  * WorkMode                0	关机	
  *                         1	手动
  *                         2	自动
  *                         3	定时
  *                         4	休眠
  *                         5	智能（传感器）
  *                        
  * Speed                   0	None
  *                         1	低速
  *                         2	中速
  *                         3	高速
  *                         4	睡眠
  *                         5	自动
  *                         
  * Funck_Set
  * Funck
  *                        
  * Hour_Mod                bit0-bit3 时间（X小时）
  *                         bit4-bit7 为0时定时有效
  *                         
  * Hour_L Hour_H
  * Hepa_L Hepa_H 
  * Fil_L Fil_H
  * Car_L Car_H
  * Cha_L Cha_H
  * ChecekSum_L
  * ChecekSum_H
  * End    0xaa
  */
	public final static int T_Start=0;
	public final static int T_Wifi=1;
	public final static int T_AIR=2;
	public final static int T_WorkMode=3;
	public final static int T_Speed=4;
	public final static int T_Funck_Set=5;
	public final static int T_Funck=6;
	public final static int T_Hour_Mod=7;
	public final static int T_Hour_L=8;
	public final static int T_Hour_H=9;
	public final static int T_Hepa_L=10;
	public final static int T_Hepa_H=11;
	public final static int T_Fil_L=12;
	public final static int T_Fil_H=13;
	public final static int T_Car_L=14;
	public final static int T_Car_H=15;
	public final static int T_Cha_L=16;
	public final static int T_Cha_H=17;
	public final static int T_ChecekSum_L=18;
	public final static int T_ChecekSum_H=19;
	public final static int T_End=20;
	public final static int T_Max=21;
	
	public enum WorkMode{
		 PowerOff,
		 Man,
		 Auto,
		 Timer,
		 Sleep,
		 Sensor
	}
	public enum Speed{
		 none,
		 Low,
		 Mid,
		 High,
		 Sleep,
		 Good
	}
 byte[] data;
	
	int wifi; 
	int air; //空气质量
	byte workMode; //工作模式
	int speed; //高中低速
	int func;
	int funcSet;
	boolean timerEnable;
	int timerDuration; //定时小时数
	int timerRest; //剩余时间
	int hepaRest;
	int filterRest;
	int carRest;
	int chaRest;
	
	/**
	 * Returns false for null, for a wrong length and for a checksum mismatch. A bad start or end
	 * byte is logged and also gives false.
	 */
	public boolean checkValid(byte[] data){
		boolean ret=false;
		if(data!=null){
			if(data.length!=T_Max){
				Log.d(TAG,"err: msg data size: "+data.length);
				return ret;
			}
			if(data[T_Start]!=0x55 || data[T_End]!=(byte)0xaa){
			  	Log.d(TAG,"err: start and end code");
			}else {
				int checksum=0;
				// Bytes are signed, so a byte above 0x7F lowers the sum. genInt does not mask the
				// high byte, so it can come out negative too.
				for(int i=1;i<=17;i++){
					checksum+=data[i];
				}
				if(checksum!=genInt(data[T_ChecekSum_H],data[T_ChecekSum_L]))
				{
					Log.d(TAG,"err: checksum fail");
					return ret;
				}
				ret=true;
			}
		}
		return ret;
	}
	
	 
	
	 /**
	  * Only lo is masked. For example, hi = 0x01 and lo = (byte)0xF4 give 256 + 244 = 500, while a
	  * negative hi gives a negative result.
	  */
	 public int genInt(int hi,int lo){
		 return (hi<<8)+(lo&0xff);
	 }
	
	public DeviceMsg(byte[] data)
	{
		this.data=data;
		if(checkValid(this.data)){
			wifi=data[T_Wifi];
			air=data[T_AIR];
			workMode=data[T_WorkMode];
			speed=data[T_Speed];
			func=data[T_Funck];
			funcSet=data[T_Funck_Set];
			// A zero high nibble means the timer is enabled, and the low nibble is its hours. For
			// example, 0x03 gives enabled for 3, and 0x13 gives disabled for 3.
			timerEnable=(data[T_Hour_Mod]&0xf0)==0;
			timerDuration=(data[T_Hour_Mod]&0x0f);
				  																	
			timerRest=  genInt(data[T_Hour_H],data[T_Hour_L]);					 
			hepaRest=  genInt(data[T_Hepa_H],data[T_Hepa_L]);					
			filterRest=  genInt(data[T_Fil_H],data[T_Fil_L]);					
			carRest = genInt(data[T_Car_H],data[T_Car_L]);						
			chaRest=  genInt(data[T_Cha_H],data[T_Cha_L]);						
		}
	 
	}
	/**
	 * Copies the byte array and parses the copy again through the constructor, instead of calling
	 * super.clone.
	 */
	protected Object clone(){
		return new DeviceMsg(this.data.clone());
	}
	/**
	 * Two messages are equal when their raw byte arrays match byte for byte, whether or not they
	 * passed validation.
	 */
	public boolean equals(Object obj){
		 	boolean ret=false;
		 	if(obj!=null && obj instanceof DeviceMsg){
		 		ret=Arrays.equals(data,((DeviceMsg)obj).data);
		 	}
		 	return ret;
	}

}
