/*
 * Checks how DeviceInfo turns a 29-byte status frame into fields. decode() builds a frame with
 * fixed readings and a chosen mode, model and function byte, then hands it to a new DeviceInfo
 * through onDataArrived. That call also sends the broadcast that DeviceRule.decoded counts. A
 * table maps each model to the functions it disables. The last test decodes a frame that came over
 * a live session.
 */
package com.example.buyair.comm;

import static com.example.buyair.comm.DeviceInfo.DISABLE;
import static com.example.buyair.comm.DeviceInfo.OFF;
import static com.example.buyair.comm.DeviceInfo.ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.buyair.BuyAirApp;
import com.example.buyair.DeviceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	private final BuyAirApp app = (BuyAirApp) RuntimeEnvironment.getApplication();

	/**
	 * Fixed readings: PM2.5 300 in bytes 3 and 4 (low byte first), 26 °C, 55 % humidity, air level
	 * 3, speed 2, and a 2-hour timer with 500 s left in bytes 16 and 17.
	 */
	private DeviceInfo decode(int workMode, int model, int funcs) {
		byte[] f = new byte[DeviceInfo.RECV_DATA_LENGTH];
		f[0] = 0x55;
		f[1] = (byte) 0xAA;
		f[28] = (byte) 0xAA;
		// 0x2C + 0x01 × 256 = 44 + 256 = 300.
		f[3] = 0x2C; // PM2.5 300
		f[4] = 0x01;
		f[7] = 26;
		f[8] = 55;
		f[10] = 3;
		f[11] = (byte) workMode;
		f[12] = 2;
		f[13] = (byte) model;
		f[14] = (byte) funcs;
		f[15] = 2;
		// 0xF4 + 0x01 × 256 = 244 + 256 = 500.
		f[16] = (byte) 0xF4; // 500 s left
		f[17] = 0x01;
		DeviceInfo info = new DeviceInfo(app, new CommApis());
		info.onDataArrived(f);
		return info;
	}

	@Test
	public void aStatusFrameIsDecodedAndBroadcast() {
		// With 0x05 the bit 0x02 is clear, which shows as flz off while o3 and uv are on.
		DeviceInfo info = decode(3, 0, 0x05);
		assertEquals(1, DeviceRule.decoded(app));
		assertTrue(info.isPowerUp);
		assertEquals(300, info.pm25);
		assertEquals(26, info.wendu);
		assertEquals(55, info.shidu);
		assertEquals(3, info.airLevel);
		assertEquals(3, info.workmode);
		assertEquals(2, info.fanSpeed);
		assertEquals(2, info.timer_long);
		assertEquals(500, info.lefttime);
		assertEquals(ON, info.o3Enable);
		assertEquals(OFF, info.flzEnable);
		assertEquals(ON, info.uvEnable);
	}

	@Test
	public void eachModelDisablesWhatItLacks() {
		// model, then o3, flz, uv, humidifier and jingdian with every function bit set
		int[][] rows = { { 0, ON, ON, ON, DISABLE, DISABLE }, { 1, DISABLE, ON, ON, DISABLE, DISABLE },
				{ 2, ON, ON, ON, DISABLE, DISABLE }, { 3, DISABLE, ON, DISABLE, DISABLE, DISABLE },
				{ 4, ON, ON, ON, ON, DISABLE }, { 5, ON, ON, DISABLE, DISABLE, DISABLE },
				{ 6, DISABLE, ON, ON, DISABLE, ON } };
		for (int[] row : rows) {
			// Work mode 7 keeps the device on and 0xC7 sets every function bit, so any DISABLE in
			// a row comes from the model alone. Models 2 and 3 also lack PM2.5 and smart mode, and
			// model 3 tops out at speed 2.
			DeviceInfo info = decode(7, row[0], 0xC7);
			int[] got = { row[0], info.o3Enable, info.flzEnable, info.uvEnable, info.jiashiEnable, info.jingdianEnable };
			assertEquals(Arrays.toString(row), Arrays.toString(got));
			boolean hasPm25 = row[0] != 2 && row[0] != 3;
			assertEquals(hasPm25, info.isPM25Enable);
			assertEquals(hasPm25, info.iszhineng);
			assertEquals(row[0] == 3 ? 2 : 3, info.maxSpeed);
		}
	}

	@Test
	public void aDeviceThatIsOffShowsItsFunctionsOffAndNoTimer() {
		// Work mode 0 is off. Even with every bit set, the functions read OFF, except jingdian,
		// which model 4 keeps DISABLE. Speed, time left and timer all read 0.
		DeviceInfo info = decode(0, 4, 0xC7);
		assertFalse(info.isPowerUp);
		assertEquals(OFF, info.o3Enable);
		assertEquals(OFF, info.uvEnable);
		assertEquals(OFF, info.jiashiEnable);
		assertEquals(DISABLE, info.jingdianEnable);
		assertEquals(0, info.fanSpeed);
		assertEquals(0, info.lefttime);
		assertEquals(0, info.timer_long);
	}

	@Test
	public void theSessionsFirstFrameIsDecoded() throws Exception {
		DeviceRule.connect(app);
		byte[] request = DataConst.mSendData.clone();
		DataConst.doSendByteArray(request);
		app.getCommApis().sendBytes(request);
		// Only DeviceInfo broadcasts, so it was there for the first frame.
		DeviceRule.waitFor(() -> DeviceRule.decoded(app) == 1);
		assertEquals(80, app.getDeviceInfo().pm25);
	}
}
