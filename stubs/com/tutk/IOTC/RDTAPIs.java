/*
 * Stand-in for TUTK's RDT channel API (see IOTCAPIs). A channel runs over its IOTC session's socket;
 * each RDT_Write goes as a two-byte length and the bytes, so that the other side reads it as one frame.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RDTAPIs {
	public static final int RDT_ER_NoERROR = 0;
	public static final int RDT_ER_TIMEOUT = -10007;
	public static final int RDT_ER_REMOTE_EXIT = -10010;
	public static final int RDT_ER_INVALID_RDT_ID = -10008;

	public static int RDT_Initialize() {
		return RDT_ER_NoERROR;
	}

	public static int RDT_DeInitialize() {
		return RDT_ER_NoERROR;
	}

	/** The channel id is the session id. */
	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		return IOTCAPIs.sessions.containsKey(sid) ? sid : RDT_ER_INVALID_RDT_ID;
	}

	/** Nothing to free: the channel goes with its session, which IOTC_Session_Close closes. */
	public static int RDT_Destroy(int rdt) {
		return RDT_ER_NoERROR;
	}

	public static int RDT_Write(int rdt, byte[] buf, int len) {
		Socket socket = IOTCAPIs.sessions.get(rdt);
		if (socket == null)
			return RDT_ER_INVALID_RDT_ID;
		try {
			synchronized (socket) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeShort(len);
				out.write(buf, 0, len);
				out.flush();
			}
			return len;
		} catch (IOException e) {
			return RDT_ER_REMOTE_EXIT;
		}
	}

	/** One frame, cut to maxLen; RDT_ER_TIMEOUT when none starts within timeoutMs. */
	public static int RDT_Read(int rdt, byte[] buf, int maxLen, int timeoutMs) {
		Socket socket = IOTCAPIs.sessions.get(rdt);
		if (socket == null)
			return RDT_ER_INVALID_RDT_ID;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			socket.setSoTimeout(timeoutMs);
			int high;
			try {
				high = in.read();
			} catch (SocketTimeoutException e) {
				return RDT_ER_TIMEOUT;
			}
			socket.setSoTimeout(0);
			if (high < 0)
				return RDT_ER_REMOTE_EXIT;
			byte[] frame = new byte[(high << 8) | in.readUnsignedByte()];
			in.readFully(frame);
			int n = Math.min(frame.length, maxLen);
			System.arraycopy(frame, 0, buf, 0, n);
			return n;
		} catch (IOException e) {
			return RDT_ER_REMOTE_EXIT;
		}
	}
}
