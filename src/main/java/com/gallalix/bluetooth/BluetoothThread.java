package com.gallalix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to the converter. It reports to the handler: what 1 with arg1 2 (connecting),
 * 3 (connected), 4 (connection failed) or 5 (connection lost); what 2 with one whole event frame
 * under "byteResult"; what 3 with the bytes written; what 4 with the "device_name"; what 5 with a
 * "toast" text.
 */
public class BluetoothThread {
	/**
	 * The standard Serial Port Profile UUID, used for RFCOMM to a serial device.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	private static final int FRAME_START = 0x5A;

	private final Handler handler;
	private volatile int state = STATE_NONE;
	private BluetoothSocket socket;
	private OutputStream out;

	public BluetoothThread(Handler handler) {
		this.handler = handler;
	}

	public int getState() {
		return state;
	}

	private void setState(int newState, int report) {
		state = newState;
		handler.obtainMessage(1, report, -1).sendToTarget();
	}

	private void send(int what, String key, String text) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** Connects to device on a thread of its own, then reads its frames until the link drops. */
	public synchronized void connect(final BluetoothDevice device) {
		// stop sets STATE_NONE before closing the old socket, so the old reader ends without
		// reporting a loss.
		stop();
		setState(STATE_CONNECTING, STATE_CONNECTING);
		new Thread("BluetoothThread") {
			@Override
			public void run() {
				InputStream in;
				try {
					// The socket and streams are set on this worker thread, not on the thread that
					// called connect.
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = socket.getInputStream();
					out = socket.getOutputStream();
				} catch (IOException e) {
					// A failed attempt reports 4, not 5, so listeners can tell it from a lost
					// link.
					closeSocket();
					send(5, "toast", "Unable to connect device");
					setState(STATE_NONE, 4);
					return;
				}
				// Sent before the connected state, so the handler gets the device name first.
				send(4, "device_name", device.getName());
				setState(STATE_CONNECTED, STATE_CONNECTED);
				try {
					for (;;) {
						byte[] frame = readFrame(in);
						Message msg = handler.obtainMessage(2);
						Bundle bundle = new Bundle();
						bundle.putByteArray("byteResult", frame);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					// After stop() the state is already STATE_NONE, so a deliberate close ends
					// here silently; only a drop while connected reports 5.
					if (state == STATE_CONNECTED) {
						send(5, "toast", "Device connection was lost");
						setState(STATE_NONE, 5);
					}
				}
			}
		}.start();
	}

	/** One event frame: 0x5A, the length n, n bytes (the event first) and the check byte. */
	private static byte[] readFrame(InputStream in) throws IOException {
		int b;
		// Bytes before 0x5A are skipped, so the reader finds the next frame after stray bytes.
		do {
			b = read(in);
		} while (b != FRAME_START);
		int length = read(in);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(FRAME_START);
		frame.write(length);
		// <= reads n bytes plus the check byte: length 3 reads 4 more bytes, giving a 6-byte
		// frame.
		for (int i = 0; i <= length; i++) {
			frame.write(read(in));
		}
		return frame.toByteArray();
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of stream");
		}
		return b;
	}

	public void write(byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
			handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
		} catch (IOException e) {
			// Closing the socket makes the reader's read fail, and that reports the loss if the
			// link was connected.
			disconnectSocket();
		}
	}

	/** Ends the link without reporting a loss. */
	public synchronized void stop() {
		// The state is set before the socket is closed; the reader's silent exit depends on this
		// order.
		state = STATE_NONE;
		closeSocket();
	}

	/** Drops the link; a connected link reports it as lost. */
	public void disconnectSocket() {
		closeSocket();
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			socket = null;
		}
	}
}
