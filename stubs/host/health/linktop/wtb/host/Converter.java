/*
 * Stand-in for the classic-Bluetooth converter box, a device that can't be had: a bonded device
 * named "Health Monitor" that the app reaches over RFCOMM (Robolectric's BluetoothSocket streams).
 * It reads the app's command frames (0xA5, code, parameters, XOR check byte) and answers with
 * event frames (0x5A, length, event and data, XOR check byte): a scan reports the BLE thermometers
 * near it (their advertising data, as in event 0x04) and ends with event 0x05; connect, service
 * and characteristic discovery, read and write work on the thermometer it connected to.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Converter {
	public static final String ADDRESS = "00:15:83:00:4A:21";
	private final List<Thermometer> near = new ArrayList<Thermometer>();
	private final BluetoothDevice device;
	private volatile OutputStream toApp;
	private volatile Thread link;
	private Thermometer connected;

	/** Pairs the converter with the phone, as the system Bluetooth settings would. */
	public Converter(Thermometer... thermometers) {
		Collections.addAll(near, thermometers);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName("Health Monitor");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Switches the converter on: it answers the app's link from now on. */
	public synchronized Converter start() throws IOException {
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
		Thread thread = new Thread("converter") {
			@Override
			public void run() {
				try {
					while (link == this) {
						answer(readCommand(fromApp));
					}
				} catch (Exception e) {
					// the link is dropped
				}
			}
		};
		thread.setDaemon(true);
		link = thread;
		thread.start();
		return this;
	}

	/** Drops the link, as switching the converter off would; start() switches it on again. */
	public synchronized void stop() throws IOException {
		link = null;
		toApp.close();
		ShadowBluetoothDevice.reset();
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("link closed");
		}
		return b;
	}

	/** The parameters' length of each command code, -1 for the write command's own. */
	private static int parameters(int code) {
		switch (code) {
		case 0x03:
		case 0x04:
			return 0;
		case 0x01:
		case 0x06:
			return 2;
		case 0x08:
		case 0x0a:
			return 4;
		case 0x07:
		case 0x0c:
			return 5;
		case 0x05:
			return 6;
		case 0x09:
			return 8;
		default:
			return -1;
		}
	}

	/** Reads one command frame with a good check byte: its code and parameters. */
	private static byte[] readCommand(InputStream in) throws IOException {
		while (true) {
			while (read(in) != 0xA5) {
				// not a frame start
			}
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int code = read(in);
			frame.write(code);
			int length = parameters(code);
			if (length < 0) {
				for (int i = 0; i < 4; i++) {
					frame.write(read(in));
				}
				length = read(in);
				frame.write(length);
			}
			for (int i = 0; i < length; i++) {
				frame.write(read(in));
			}
			byte[] command = frame.toByteArray();
			int check = 0;
			for (byte b : command) {
				check ^= b;
			}
			if ((byte) check == (byte) read(in)) {
				return command;
			}
		}
	}

	/** Sends an event on the link; an answer from a link that was dropped goes nowhere. */
	private synchronized void send(int event, byte... data) throws IOException {
		if (Thread.currentThread() != link) {
			throw new IOException("link dropped");
		}
		byte[] frame = new byte[data.length + 4];
		frame[0] = 0x5A;
		frame[1] = (byte) (data.length + 1);
		frame[2] = (byte) event;
		System.arraycopy(data, 0, frame, 3, data.length);
		for (int i = 1; i < frame.length - 1; i++) {
			frame[frame.length - 1] ^= frame[i];
		}
		toApp.write(frame);
		toApp.flush();
	}

	/** The address, lowest byte first, as the frames carry it. */
	private static byte[] address(String address) {
		String[] parts = address.split(":");
		byte[] bytes = new byte[6];
		for (int i = 0; i < 6; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[5 - i], 16);
		}
		return bytes;
	}

	private static int uuid16(UUID uuid) {
		return Integer.parseInt(uuid.toString().substring(4, 8), 16);
	}

	private void answer(byte[] c) throws IOException, InterruptedException {
		int code = c[0];
		if (code != 0x03 && code != 0x04) {
			send(0x01, (byte) code, (byte) 0);
		}
		switch (code) {
		case 0x03:
			send(0x01, (byte) 0x03, (byte) 0);
			int found = 0;
			for (Thermometer thermometer : near) {
				if (!thermometer.isSilent()) {
					byte[] advert = thermometer.advert();
					byte[] data = new byte[8 + advert.length];
					System.arraycopy(address(thermometer.address), 0, data, 0, 6);
					data[6] = (byte) -60;
					data[7] = (byte) advert.length;
					System.arraycopy(advert, 0, data, 8, advert.length);
					send(0x04, data);
					found++;
				}
			}
			Thread.sleep(500);
			send(0x05, (byte) found);
			break;
		case 0x04:
			send(0x06, (byte) 0);
			break;
		case 0x05:
			connected = null;
			for (Thermometer thermometer : near) {
				byte[] wanted = address(thermometer.address);
				boolean same = true;
				for (int i = 0; i < 6; i++) {
					same &= wanted[i] == c[1 + i];
				}
				if (same && !thermometer.isSilent()) {
					connected = thermometer;
				}
			}
			send(0x07, (byte) (connected == null ? 1 : 0), (byte) 0x40, (byte) 0x00);
			break;
		case 0x06:
			connected = null;
			send(0x08, (byte) 0);
			break;
		case 0x08:
			// one service, from handle 0x0010 to 0x00ff
			send(0x0b, (byte) 0, (byte) 0x10, (byte) 0x00, (byte) 0xff, (byte) 0x00);
			break;
		case 0x09:
			// the characteristic's handle is its 16-bit UUID
			send(0x0c, (byte) 0, c[7], c[8]);
			break;
		case 0x0a:
			byte[] value = value((c[3] & 0xff) | (c[4] & 0xff) << 8);
			byte[] data = new byte[value.length + 2];
			data[1] = (byte) value.length;
			System.arraycopy(value, 0, data, 2, value.length);
			send(0x0e, data);
			break;
		case 0x0b:
			send(0x0d, (byte) 0);
			break;
		case 0x0c:
			send(0x0f, (byte) 0);
			break;
		case 0x07:
			send(0x09, (byte) 0);
			break;
		}
	}

	/** The value of the connected thermometer's characteristic with the 16-bit UUID. */
	private byte[] value(int uuid16) {
		if (connected != null) {
			for (UUID characteristic : connected.characteristics()) {
				if (uuid16(characteristic) == uuid16) {
					return connected.value(characteristic);
				}
			}
		}
		return new byte[0];
	}
}
