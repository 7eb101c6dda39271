/*
 * Receives the stages of a link: connecting, its outcome, and its loss.
 */
package com.gallalix.intf;

public interface BlueConverConnectedCB {
	public void connecting();
	public void connResult(boolean isConnected);
	public void connLost();
}
