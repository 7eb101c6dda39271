/*
 * Receives a command response, whether enabling succeeded, and result bytes.
 */
package com.gallalix.intf;

public interface DeviceNotificationCallBack {
	public void getRsp(byte[] rsp);
	public void ableResult(boolean enabled);
	public void getByteRuselt(byte[] result);
}
