/*
 * BLeService reports the connection outcome, then the service discovery outcome, here.
 */
package com.zendatro.bleutil.intf;

public interface ConnectLeDeviceStateCallback {
	public void result(boolean connectSuccess);
	public void servicesDiscovered(boolean discoveredSuccess);
}
