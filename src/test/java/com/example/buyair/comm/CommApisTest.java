/*
 * Exercises CommApis both through the application and directly. A UID one character short is
 * refused with -1. A session opened with the full UID tells every registered callback of the
 * connection and of each status frame. Recorder counts what it is told; its frame list is locked
 * because the callbacks run off the test thread.
 */
package com.example.buyair.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.buyair.BuyAirApp;
import com.example.buyair.DeviceRule;
import com.tutk.IOTC.St_SInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommApisTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	/** Records what a session tells it. */
	static class Recorder implements CommApis.Callbacks, CommApis.TutkCallback {
		final List<byte[]> frames = new ArrayList<byte[]>();
		/**
		 * These are volatile so that counts written on callback threads are seen by the polling
		 * lambdas on the test thread.
		 */
		volatile int connected, disconnected;

		public void onConnected(St_SInfo sInfo) {
			connected++;
		}

		public void onDataArrived(byte[] buf) {
			synchronized (frames) {
				frames.add(buf);
			}
		}

		public void onConnectFailed(String s) {
		}

		public void onDisConnect() {
			disconnected++;
		}
	}

	@Test
	public void startConnectDeviceRefusesAShortUidAndOpensASessionForALongOne() throws Exception {
		BuyAirApp app = (BuyAirApp) RuntimeEnvironment.getApplication();
		assertEquals(-1, app.startConnectDevice(DeviceRule.UID.substring(1)));
		DeviceRule.connect(app);
	}

	@Test
	public void statusFramesReachEveryCallbackAndAStoppedSessionIsNoDisconnect() throws Exception {
		CommApis apis = new CommApis();
		Recorder first = new Recorder(), second = new Recorder();
		apis.registerCallbacks(first);
		apis.registerCallbacks(second);
		apis.addTutkCallback(first);
		assertEquals(0, apis.initIOTCRDT());
		// A second initIOTCRDT also returns 0, so repeating the init is accepted.
		assertEquals(0, apis.initIOTCRDT());
		apis.startSess(DeviceRule.UID, false);
		DeviceRule.waitFor(() -> first.connected == 1 && second.connected == 1);

		// mSendData is cloned so that writing the checksum doesn't change the shared template.
		byte[] request = DataConst.mSendData.clone();
		DataConst.doSendByteArray(request);
		apis.sendBytes(request);
		DeviceRule.waitFor(() -> first.frames.size() == 1 && second.frames.size() == 1);
		assertEquals(DeviceInfo.RECV_DATA_LENGTH, first.frames.get(0).length);
		assertEquals(0x55, first.frames.get(0)[0]);

		apis.stopSess();
		apis.unInitIOTCRDT();
		// The session is stopped before the device closes, so that close must not count as a
		// disconnect; the sleep gives a late disconnect time to show.
		rule.device.stop();
		Thread.sleep(1200);
		assertEquals(0, first.disconnected);
		assertFalse(apis.isSessionDisconnected());
	}
}
