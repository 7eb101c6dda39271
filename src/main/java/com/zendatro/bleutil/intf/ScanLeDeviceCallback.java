/*
 * Callback set for scan results: address, name, RSSI, raw records, flags and scan end.
 */
package com.zendatro.bleutil.intf;

public interface ScanLeDeviceCallback {

	public void result(String scanAddr, String scanName, int rssi );
	public void battLow( byte n );
	public void notemp( boolean f );
	public void result( byte[] record );
	public void scanEnd();
}
