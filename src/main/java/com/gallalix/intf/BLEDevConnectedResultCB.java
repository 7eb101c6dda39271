/*
 * Receives a command response, result bytes, and whether a connection succeeded.
 */
package com.gallalix.intf;

public interface BLEDevConnectedResultCB {
	public void getRsp(byte[] rsp);
	public void getByteRuselt(byte[] result);
	public void connResult(boolean isConnected);
}
