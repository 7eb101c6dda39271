/*
 * Stand-in for the BLE thermometer, a device that can't be had: it advertises as
 * "LinkTC-<id>" with its battery flag and its temperature (1/100 degree Celsius, little-endian)
 * at bytes 26 to 28 of the advertising data, several times a second, to every scan the app
 * runs through Robolectric's Bluetooth adapter. The caller sets and changes the temperature, the
 * battery flag and whether it is silent.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class Thermometer {
	public final String id;
	public final String address;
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
		device = adapter.getRemoteDevice(address);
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
