/*
 * Receives a command response and the result bytes of a read.
 */
package com.gallalix.intf;

public interface ReadCharCallBack {
	public void getRsp(byte[] rsp);
	public void getByteRuselt(byte[] result);
}
