/*
 * Holds the command byte codes and an 18-byte outgoing frame template for the device, plus
 * doSendByteArray, which fills a frame's two checksum bytes in place. SendIndex names every
 * position in that frame, and doSendByteArray takes its checksum positions from it.
 */
package com.example.buyair.comm;

public class DataConst {
	public static final byte POWER=0x41;
	public static final byte SLEEP=0x23;
	public static final byte UV	=0x06;
	public static final byte CHOUYANG=0x08;
	public static final byte FULIZI=0x07;
	public static final byte ZHINENG=0x04;
	public static final byte JINGDIAN=0x0a;
	
	
	/**
	 * For UV, CHOUYANG, FULIZI and ZHINENG, each _ON byte is the base code OR 0x40 and each _OFF
	 * byte is the base code OR 0x80, e.g. UV 0x06 gives 0x46 and 0x86. Values above 0x7F need the
	 * (byte) cast because Java bytes are signed.
	 */
	public static final byte POWER_ON=0x41;
	public static final byte POWER_OFF=(byte) 0x81;
	public static final byte UV_ON=0x46;
	public static final byte UV_OFF=(byte)0x86;
	public static final byte CHOUYANG_ON=0x48;
	public static final byte CHOUYANG_OFF=(byte)0x88;
	public static final byte FULIZI_ON=0x47;
	public static final byte FULIZI_OFF=(byte)0x87;
	public static final byte ZHINENG_ON=0x44;
	public static final byte ZHINENG_OFF=(byte)0x84;


	/**
	 * mSpeedConst has four entries, indexed 0 to 3. In mTimeConst, each of the 13 entries equals
	 * its own index, 0 to 12.
	 */
	public final static byte[] mSpeedConst={0x00,0x1E,0x2E,0x3E};
    public final static byte[] mTimeConst={0x00,0x01,0x02,0x03,0x04,0x05,0x06,
    	                                   0x07,0x08,0x09,0x0a,0x0b,0x0c,			
    	                                  };
    
    /**
     * Positions 0 to 17 match the 18 bytes of mSendData, so R_Add_End.index + 1 is the frame
     * length.
     */
    public static enum SendIndex{
    	R_Add_Start(0),
    	R_Add_Start_1(1),
    	R_Add_DataLong(2),
    	R_Add_Req_State(3),
    	 
    	R_Add_Wifi(4),  												
    	R_Add_Power(5),  												
    	
    	R_Add_Key_Fun(6),  												
    	R_Add_Key_SetSpeed(7),  												
    	R_Add_Key_Time(8),  												
    	R_Add_Key_Reflese(9),										
    	R_Add_Key_ReSet(10),										
    	R_Add_Key_Sensor(11),										
    	R_Add_Key_O1(12),											
    	R_Add_Key_O3(13),			
    	R_Add_Key_UV(14),			
    	
    	R_Add_ChecekSum_L(15),										
    	R_Add_ChecekSum_H(16),										
    	R_Add_End(17); 	
    	
    	public int index;
    	private SendIndex(int index)
    	{
    		this.index=index;

    	}
    }
 
    /**
     * The array is final but its contents are not, so writes through SendIndex positions,
     * including doSendByteArray's checksum writes, change this one shared template.
     */
    public static final byte[] mSendData={
		0x55,(byte) 0xAA,0x0D,
		0x01,0x02,0x00,
		0x00,0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,0x00,
		0x00,
		(byte) 0xAA
	};	
    
   public	final static byte[] mResetData={0x55, (byte) 0xaa, 0x55, (byte) 0xaa};
	
    // Sums bytes 2..14 and stores the checksum (low, high) at 15 and 16
	public static void doSendByteArray(byte[] SendByteArray)
	{
		short 		  Check_Num = (short) 0;
		byte           Send_CheckSum_L = 0;
        byte           Send_CheckSum_H = 0;
        // Bytes are signed, so any byte above 0x7F adds a negative value. For the template as
        // shown, 0x0D + 0x01 + 0x02 = 0x10, so the low byte is 0x10 and the high byte is 0x00.
        for (int k = 2; k <= 14; k++)
        {
            Check_Num += SendByteArray[k];
        }

       Send_CheckSum_L = (byte) (Check_Num & 0xff);
       Send_CheckSum_H = (byte) (Check_Num >> 8);

       SendByteArray[SendIndex.R_Add_ChecekSum_L.index] = Send_CheckSum_L;
       SendByteArray[SendIndex.R_Add_ChecekSum_H.index] = Send_CheckSum_H;

	}
	
}
