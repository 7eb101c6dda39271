package com.gallalix.bluetooth;

public class HexUtils {

	/** "A1B2" to {0xA1, 0xB2}. */
	public static byte[] hexStringToBytes(String hex) {
		// An odd last character is dropped: "A1B" gives {0xA1}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** {0xA1, 0xB2} to "A1B2"; null stays null. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff keeps negative bytes at two digits: -1 gives "FF".
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * The advertising data in a converter scan result (event 0x04: 0x5A, length, 0x04, the
	 * device's address lowest byte first, RSSI, data length, data, check byte), laid out as the
	 * phone's own scan sees it; null for any other frame.
	 */
	public static byte[] dataToBonBonBeardata(byte[] frame) {
		// 12 bytes is the shortest scan result: a 0x5A, length and 0x04 header, 6 address bytes,
		// RSSI, data length 0 and the check byte.
		if (frame == null || frame.length < 12 || frame[2] != 0x04) {
			return null;
		}
		int length = frame[10] & 0xff;
		// The data must end before the check byte: a data length of 5 needs a frame of at least 17
		// bytes.
		if (11 + length > frame.length - 1) {
			return null;
		}
		byte[] data = new byte[length];
		System.arraycopy(frame, 11, data, 0, length);
		return data;
	}
}
