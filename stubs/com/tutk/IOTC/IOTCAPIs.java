/*
 * Stand-in for TUTK's IOTC peer-to-peer SDK, a native library that no registry serves and that reaches
 * the device through TUTK's servers. This one reaches the device stand-in (stubs/standin/PurifierDevice)
 * over TCP on this machine, at the address in the system property "tutk.device" (host:port, default
 * 127.0.0.1:32100), and presents the UID there. RDTAPIs carries the frames of its sessions.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_FAIL_CONNECT = -22;
	public static final int IOTC_ER_UNKNOWN_DEVICE = -24;
	public static final int IOTC_ER_INVALID_SID = -14;

	static final Map<Integer, Socket> sessions = new ConcurrentHashMap<Integer, Socket>();
	private static final AtomicInteger nextSid = new AtomicInteger();
	private static volatile boolean initialized;

	public static int IOTC_Initialize2(int udpPort) {
		initialized = true;
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_DeInitialize() {
		for (Integer sid : sessions.keySet())
			IOTC_Session_Close(sid);
		initialized = false;
		return IOTC_ER_NoERROR;
	}

	/** A new session id, or IOTC_ER_UNKNOWN_DEVICE when the device there has another UID. */
	public static int IOTC_Connect_ByUID(String uid) {
		if (!initialized)
			return IOTC_ER_NOT_INITIALIZED;
		String[] address = System.getProperty("tutk.device", "127.0.0.1:32100").split(":");
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(uid);
			out.flush();
			if (new DataInputStream(socket.getInputStream()).read() != 1) {
				socket.close();
				return IOTC_ER_UNKNOWN_DEVICE;
			}
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return IOTC_ER_FAIL_CONNECT;
		}
		int sid = nextSid.getAndIncrement();
		sessions.put(sid, socket);
		return sid;
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Socket socket = sessions.get(sid);
		if (socket == null || socket.isClosed())
			return IOTC_ER_INVALID_SID;
		info.RemoteIP = socket.getInetAddress().getHostAddress();
		info.RemotePort = socket.getPort();
		return IOTC_ER_NoERROR;
	}

	public static void IOTC_Session_Close(int sid) {
		Socket socket = sessions.remove(sid);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
