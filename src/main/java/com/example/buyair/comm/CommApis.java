package com.example.buyair.comm;

import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device session over TUTK's IOTC/RDT SDK. startSess connects by UID on its own thread, then
 * reads frames in a loop and hands each one to every registered Callbacks. A failed read or session
 * check marks the session disconnected and tells every TutkCallback.
 */
public class CommApis {
	private static final String TAG = "buyair.CommApis";

	/**
	 * The last failed RDT_Read and IOTC_Session_Check results, shown in the disconnect dialog.
	 */
	public static int read_error = 0;
	public static int check_error = 0;

	private static final int READ_TIMEOUT = 1000;
	private static final int MAX_FRAME = 1024;

	public interface Callbacks {
		void onConnected(St_SInfo sInfo);

		void onDataArrived(byte[] buf);

		void onConnectFailed(String s);
	}

	public interface TutkCallback {
		void onDisConnect();
	}

	// Copy-on-write lists: a callback may register another while they are being called.
	private final List<Callbacks> mCallbacks = new CopyOnWriteArrayList<Callbacks>();
	private final List<TutkCallback> mTutkCallbacks = new CopyOnWriteArrayList<TutkCallback>();

	private boolean mInited;
	private volatile int mSID = -1;
	private volatile int mRDT = -1;
	private volatile boolean mRunning;
	private volatile boolean mDisconnected;

	public void registerCallbacks(Callbacks cb) {
		mCallbacks.add(cb);
	}

	public void unregisterCallbacks(Callbacks cb) {
		mCallbacks.remove(cb);
	}

	public void addTutkCallback(TutkCallback cb) {
		mTutkCallbacks.add(cb);
	}

	public void removeTutkCallback(TutkCallback cb) {
		mTutkCallbacks.remove(cb);
	}

	/**
	 * Initializes IOTC and RDT; negative on failure. Once initialized, further calls return 0.
	 */
	public int initIOTCRDT() {
		if (mInited)
			return 0;
		int ret = IOTCAPIs.IOTC_Initialize2(0);
		if (ret < 0) {
			Log.d(TAG, "IOTC_Initialize2 " + ret);
			return ret;
		}
		ret = RDTAPIs.RDT_Initialize();
		if (ret < 0) {
			Log.d(TAG, "RDT_Initialize " + ret);
			IOTCAPIs.IOTC_DeInitialize();
			return ret;
		}
		mInited = true;
		return 0;
	}

	public void unInitIOTCRDT() {
		if (!mInited)
			return;
		RDTAPIs.RDT_DeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
		mInited = false;
	}

	/** The second argument is not used. */
	public void startSess(final String uid, boolean unused) {
		new Thread() {
			public void run() {
				runSess(uid);
			}
		}.start();
	}

	private void runSess(String uid) {
		int sid = IOTCAPIs.IOTC_Connect_ByUID(uid);
		if (sid < 0) {
			connectFailed("IOTC_Connect_ByUID error " + sid);
			return;
		}
		St_SInfo info = new St_SInfo();
		int ret = IOTCAPIs.IOTC_Session_Check(sid, info);
		if (ret < 0) {
			IOTCAPIs.IOTC_Session_Close(sid);
			connectFailed("IOTC_Session_Check error " + ret);
			return;
		}
		int rdt = RDTAPIs.RDT_Create(sid, 5000, 0);
		if (rdt < 0) {
			IOTCAPIs.IOTC_Session_Close(sid);
			connectFailed("RDT_Create error " + rdt);
			return;
		}
		Log.d(TAG, "connected to " + info.RemoteIP + ":" + info.RemotePort);
		mSID = sid;
		mRDT = rdt;
		mDisconnected = false;
		mRunning = true;
		for (Callbacks cb : mCallbacks)
			cb.onConnected(info);

		byte[] buf = new byte[MAX_FRAME];
		while (mRunning) {
			int n = RDTAPIs.RDT_Read(rdt, buf, buf.length, READ_TIMEOUT);
			if (n == RDTAPIs.RDT_ER_TIMEOUT) {
				ret = IOTCAPIs.IOTC_Session_Check(sid, info);
				if (ret < 0) {
					check_error = ret;
					disconnected();
				}
			} else if (n < 0) {
				read_error = n;
				disconnected();
			} else {
				byte[] frame = Arrays.copyOf(buf, n);
				for (Callbacks cb : mCallbacks)
					cb.onDataArrived(frame);
			}
		}
	}

	private void connectFailed(String reason) {
		Log.d(TAG, reason);
		for (Callbacks cb : mCallbacks)
			cb.onConnectFailed(reason);
	}

	private void disconnected() {
		// A session ended by stopSess is not a disconnect.
		if (!mRunning)
			return;
		mRunning = false;
		mDisconnected = true;
		for (TutkCallback cb : mTutkCallbacks)
			cb.onDisConnect();
	}

	public boolean isSessionDisconnected() {
		return mDisconnected;
	}

	public void sendBytes(byte[] buf) {
		if (!mRunning)
			return;
		int ret = RDTAPIs.RDT_Write(mRDT, buf, buf.length);
		if (ret < 0)
			Log.d(TAG, "RDT_Write " + ret);
	}

	public void stopSess() {
		mRunning = false;
		if (mRDT >= 0)
			RDTAPIs.RDT_Destroy(mRDT);
		if (mSID >= 0)
			IOTCAPIs.IOTC_Session_Close(mSID);
		mRDT = -1;
		mSID = -1;
	}
}
