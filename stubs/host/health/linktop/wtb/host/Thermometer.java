/*
 * Stand-in for the BLE thermometer, a device that can't be had: it advertises as
 * "LinkTC-<id>" with its battery flag and its temperature (1/100 degree Celsius, little-endian)
 * at bytes 26 to 28 of the advertising data, several times a second, to every scan the app
 * runs through Robolectric's Bluetooth adapter, and serves its bind code. The caller sets and
 * changes the temperature, the battery flag and whether it is silent.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zendatro.bleutil.BLEstr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Thermometer {
	public final String id;
	public final String address;
	/** The code its QR label and its QR code characteristic carry, for binding it to an account. */
	public final String bindCode;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device;
	private volatile int temperature;
	private volatile boolean batteryLow;
	private volatile boolean silent;
	private volatile boolean running;

	/** A thermometer with the 6-character id, at address, reading temperature (1/100 degree). */
	public Thermometer(String id, String address, int temperature) {
		this.id = id;
		this.address = address;
		this.temperature = temperature;
		bindCode = "hc012:" + id + ":" + Integer.toHexString(address.hashCode());
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				serve(gatt);
			}
		});
	}

	/**
	 * A GATT connection: its services become discoverable and, a moment later, it connects, unless
	 * silent.
	 */
	private void serve(BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(BLEstr.QRCODE_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID characteristic : characteristics()) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
			c.setValue(value(characteristic));
			service.addCharacteristic(c);
		}
		shadowOf(gatt).addDiscoverableService(service);
		new Thread("gatt " + id) {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				shadowOf(device).simulateGattConnectionChange(silent ? 133 : BluetoothGatt.GATT_SUCCESS,
						silent ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
			}
		}.start();
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setBatteryLow(boolean low) {
		batteryLow = low;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	/** The characteristics it serves: the bind code under BLEstr's QR code characteristic. */
	public Set<UUID> characteristics() {
		return Collections.singleton(BLEstr.QRCODE_CHAR_UUID);
	}

	public byte[] value(UUID characteristic) {
		return BLEstr.QRCODE_CHAR_UUID.equals(characteristic) ? bindCode.getBytes() : null;
	}

	/** The advertising data: flags, the name, then the battery flag and the temperature. */
	public byte[] advert() {
		byte[] data = new byte[29];
		data[0] = 0x02;
		data[1] = 0x01;
		data[2] = 0x06;
		data[3] = 0x0E;
		data[4] = 0x09;
		byte[] name = ("LinkTC-" + id).getBytes();
		System.arraycopy(name, 0, data, 5, 13);
		data[18] = 0x0A;
		data[19] = (byte) 0xFF;
		data[26] = (byte) (batteryLow ? 1 : 0);
		data[27] = (byte) (temperature & 0xff);
		data[28] = (byte) (temperature >> 8);
		return data;
	}

	/** Starts advertising, every 300 ms, to the scans running at that moment. */
	public Thermometer start() {
		running = true;
		Thread thread = new Thread("thermometer " + id) {
			@Override
			public void run() {
				while (running) {
					if (!silent) {
						byte[] record = new byte[62];
						System.arraycopy(advert(), 0, record, 0, 29);
						for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
								shadowOf(adapter).getLeScanCallbacks())) {
							scan.onLeScan(device, -60, record);
						}
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		running = false;
	}
}
