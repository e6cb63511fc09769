/*
 * Stand-in for TUTK's St_SInfo (see IOTCAPIs): what IOTC_Session_Check tells of a session.
 */
package com.tutk.IOTC;

public class St_SInfo {
	public String RemoteIP;
	public int RemotePort;
}
