/*
 * Receives the value of a successful characteristic read from BLeService.
 */
package com.zendatro.bleutil.intf;

public interface ReadCharacteristicCallback {
	public void result(byte[] result);
}
