/*
 * Receives each found device's name, address and temp, raw responses and bytes, scan end, and an
 * empty-scan flag.
 */
package com.gallalix.intf;

public interface BlueConverScanDevResultCB {
	public void getResult(String name, String addr, int temp);
	public void getRsp(byte[] rsp);
	public void getByteRuselt(byte[] result);
	public void isBLEScanEND();
	public void isNoBLEDevice(boolean isNoDev);
}
