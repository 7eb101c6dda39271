/*
 * A bound service that owns a single BluetoothGatt. initialize must succeed first so that an
 * adapter exists. After that, connect opens a GATT link whose events arrive on gattCallback. A
 * successful connection is reported to the connect callback and immediately starts service
 * discovery, whose outcome goes to the same callback. Characteristic lookups only find anything
 * once discovery has filled in the services. All reads share one read callback field.
 */
package com.zendatro.bleutil;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zendatro.bleutil.intf.CharacteristicNotificationCallback;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ReadRemoteRssiCallback;

import java.util.UUID;

/**
 * Holds the GATT connection to one thermometer for BluetoothLeUtils: connecting, service
 * discovery, and reading, writing and subscribing to characteristics.
 */
@SuppressLint("NewApi")
public class BLeService extends Service {
	private static final String TAG = BLeService.class.getSimpleName();
	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private ConnectLeDeviceStateCallback connectCB;
	private ReadCharacteristicCallback readCB;

	public class LocalBinder extends Binder {
		public BLeService getService() {
			return BLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returns false when Tools gives no LE adapter; connect then refuses every address.
	 */
	public boolean initialize() {
		adapter = Tools.getLeAdapter(this);
		return adapter != null;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// A non-success status counts as not connected, even when newState says connected.
			boolean connected = status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED;
			// This callback hears disconnects too, reported as false.
			if (connectCB != null) {
				connectCB.result(connected);
			}
			if (connected) {
				// Discovery starts only after a successful connect, and its outcome comes back in
				// onServicesDiscovered.
				g.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (connectCB != null) {
				connectCB.servicesDiscovered(status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
				int status) {
			// Failed reads are dropped, so the callback only ever receives successful values.
			if (readCB != null && status == BluetoothGatt.GATT_SUCCESS) {
				readCB.result(characteristic.getValue());
			}
		}
	};

	public boolean connect(String address, ConnectLeDeviceStateCallback callback) {
		if (adapter == null || address == null) {
			return false;
		}
		connectCB = callback;
		// Any earlier link is closed first, so this method leaves the service with at most one
		// GATT connection.
		disconnect();
		// autoConnect false asks for a direct connection attempt now, rather than waiting for the
		// device to appear.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			// close releases the client after disconnect, and gatt is set to null so later calls
			// see no link.
			gatt.close();
			gatt = null;
		}
	}

	/**
	 * Finds a characteristic by service and characteristic UUID; the result is null when there is
	 * no link, no such service (logged), or no such characteristic.
	 */
	private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
		if (gatt == null) {
			return null;
		}
		BluetoothGattService gattService = gatt.getService(service);
		if (gattService == null) {
			Log.e(TAG, "no service " + service);
			return null;
		}
		return gattService.getCharacteristic(characteristic);
	}

	public void writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
		BluetoothGattCharacteristic c = characteristic(service, characteristic);
		if (c != null) {
			c.setValue(value);
			gatt.writeCharacteristic(c);
		}
	}

	public void readCharacteristic(UUID service, UUID characteristic, ReadCharacteristicCallback callback) {
		BluetoothGattCharacteristic c = characteristic(service, characteristic);
		if (c != null) {
			// Each read replaces readCB, so overlapping reads report only to the latest callback.
			readCB = callback;
			gatt.readCharacteristic(c);
		}
	}

	public void setCharacteristicNotification(UUID service, UUID characteristic, boolean enable,
			CharacteristicNotificationCallback callback) {
		BluetoothGattCharacteristic c = characteristic(service, characteristic);
		if (c != null) {
			// Setting the local flag only routes notifications to this client; writing the CCC
			// descriptor is what asks the device to send them.
			gatt.setCharacteristicNotification(c, enable);
			BluetoothGattDescriptor descriptor = c.getDescriptor(BLEstr.CCC);
			// If there is no CCC descriptor, only the local flag changes.
			if (descriptor != null) {
				descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
	}

	public void getRssiVal(ReadRemoteRssiCallback callback) {
		if (gatt != null) {
			gatt.readRemoteRssi();
		}
	}
}
