/*
 * Two-byte request arrays and three-byte control arrays. genCmd writes the value into index 2.
 */
package com.example.buyair.comm;

public class DeviceCmd {
	
public static byte[] CMD_REQ_AIR = { 10, 10 };
public static byte[] CMD_REQ_FILTER = { 10, 11 };
public static byte[] CMD_CTL_UV = { 10, 12, 0 };
public static byte[] CMD_CTL_O3 = { 10, 13, 0 };
public static byte[] CMD_CTL_FLZ = { 10, 14, 0 };
public static byte[] CMD_CTL_FAN = { 10, 15, 0 };
public static byte[] CMD_CTL_POWERDOWN = { 11, 10, 0 };
public static byte[] CMD_CTL_SMART = { 11, 11, 0 };

/**
 * genCmd changes the array it is given and returns that same array, so the shared static command
 * keeps the value. Only the three-byte arrays have an index 2; the two-byte CMD_REQ_ arrays would
 * throw ArrayIndexOutOfBoundsException.
 */
public byte[] genCmd(byte[] baseCmd,  byte value) {
	baseCmd[2] = value;
    return baseCmd;
}
	
}
