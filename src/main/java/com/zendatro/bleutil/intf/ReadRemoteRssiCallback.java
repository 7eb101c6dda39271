/*
 * A callback type with no methods, taken by BLeService's getRssiVal.
 */
package com.zendatro.bleutil.intf;

public interface ReadRemoteRssiCallback {
}
