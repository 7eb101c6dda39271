/*
 * Receives each scanned device's name, address and RSSI, then the scan's end.
 */
package com.gallalix.intf;

public interface BluetoothScanDevicesCB {
	public void scanResult(String name, String addr, short rssi);
	public void scanEnd();
}
