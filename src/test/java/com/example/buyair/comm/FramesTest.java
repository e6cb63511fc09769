/*
 * Checks the byte-level rules of the frames. doSendByteArray writes a two-byte checksum into an
 * outgoing key frame. DeviceMsg checks and decodes a 21-byte device message. genCmd writes a value
 * into the command array it is given and returns that same array.
 */
package com.example.buyair.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	@Test
	public void theChecksumOfBytes2To14GoesIntoBytes15And16() {
		// The template's bytes 2 to 14 sum to 0x10 with no high byte, and mSendData[15] staying 0
		// shows that only the clone changed.
		byte[] frame = DataConst.mSendData.clone();
		DataConst.doSendByteArray(frame);
		assertEquals(0x10, frame[15]);
		assertEquals(0, frame[16]);
		assertEquals(0, DataConst.mSendData[15]);
		frame[5] = DataConst.POWER_OFF; // bytes of 0x80 and above subtract: 16 - 127 - 122 = -233
		frame[14] = DataConst.UV_OFF;
		DataConst.doSendByteArray(frame);
		// -233 as 16 bits is 0xFF17, so the low byte 0x17 goes into byte 15 and the high byte 0xFF
		// into byte 16.
		assertEquals((byte) 0x17, frame[15]);
		assertEquals((byte) 0xFF, frame[16]);
	}

	/** A 21-byte device message with its signed checksum of bytes 1 to 17. */
	private static byte[] message(int hourMod, int hepaHigh) {
		// Byte 7 is the hour byte: 0x03 gives a 3-hour timer that is on, while 0x13 reads as off.
		// Bytes 8 and 9 give 0x2C + 0x01 × 256 = 300 s left.
		byte[] d = { 0x55, 1, 2, 3, 2, 1, 5, (byte) hourMod, 0x2C, 0x01, 0, (byte) hepaHigh, 0, 0, 0, 0, 0, 0, 0, 0,
				(byte) 0xaa };
		// The bytes are summed as signed values, so a hepaHigh of 0x80 adds -128 and the negative
		// sum still matches what DeviceMsg computes.
		int sum = 0;
		for (int i = 1; i <= 17; i++)
			sum += d[i];
		d[18] = (byte) sum;
		d[19] = (byte) (sum >> 8);
		return d;
	}

	@Test
	public void aValidMessageDecodesAndABadOneIsRefused() {
		DeviceMsg msg = new DeviceMsg(message(0x03, 0));
		assertEquals(2, msg.air);
		assertEquals(3, msg.workMode);
		assertEquals(2, msg.speed);
		assertTrue(msg.timerEnable);
		assertEquals(3, msg.timerDuration);
		assertEquals(300, msg.timerRest);
		assertFalse(new DeviceMsg(message(0x13, 0)).timerEnable);
		assertEquals(-32768, new DeviceMsg(message(0x03, 0x80)).hepaRest); // a negative sum still matches

		byte[] bad = message(0x03, 0);
		// A change to one checksum byte makes checkValid fail, and the refused message leaves its
		// fields at 0.
		bad[18]++;
		DeviceMsg refused = new DeviceMsg(bad);
		assertFalse(refused.checkValid(bad));
		assertEquals(0, refused.air);
		// A 20-byte array is one short of the 21-byte message.
		assertFalse(refused.checkValid(new byte[20]));
	}

	@Test
	public void genCmdWritesTheValueIntoTheGivenCommand() {
		byte[] uv = { 10, 12, 0 };
		assertSame(uv, new DeviceCmd().genCmd(uv, (byte) 1));
		assertEquals(1, uv[2]);
	}
}
