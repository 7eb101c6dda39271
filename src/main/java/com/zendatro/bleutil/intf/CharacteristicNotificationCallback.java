/*
 * A callback type with no methods, taken by BLeService's setCharacteristicNotification.
 */
package com.zendatro.bleutil.intf;

public interface CharacteristicNotificationCallback {
}
