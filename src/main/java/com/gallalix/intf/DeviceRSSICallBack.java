/*
 * Receives a command response, whether enabling succeeded, and each RSSI byte.
 */
package com.gallalix.intf;

public interface DeviceRSSICallBack {
	public void getRsp(byte[] rsp);
	public void ableResult(boolean enabled);
	public void getRssi(byte rssi);
}
