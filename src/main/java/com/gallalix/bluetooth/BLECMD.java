package com.gallalix.bluetooth;

/**
 * Commands to the converter. A command frame is 0xA5, the command code, its parameters and a
 * check byte, the XOR of every byte after the first. CMD_SCAN_START and CMD_SCAN_STOP take no
 * parameters and are whole frames; the others are the first two bytes, to which
 * BluetoothUtil.getSendMSG adds the parameters and the check byte. The converter answers a command
 * with event 0x01 and the command code, and reports with the events that BluetoothUtil reads.
 */
public class BLECMD {
	/**
	 * These prefixes lack parameters and the check byte, so they go through
	 * BluetoothUtil.getSendMSG before being written.
	 */
	public static final byte[] CMD_DEVICE_RST = { (byte) 0xA5, 0x01 };
	/**
	 * 0x03 is the XOR of the only byte after 0xA5; CMD_SCAN_STOP's 0x04 follows the same rule.
	 */
	public static final byte[] CMD_SCAN_START = { (byte) 0xA5, 0x03, 0x03 };
	public static final byte[] CMD_SCAN_STOP = { (byte) 0xA5, 0x04, 0x04 };
	public static final byte[] CMD_CONNECT = { (byte) 0xA5, 0x05 };
	public static final byte[] CMD_DISCONNECT = { (byte) 0xA5, 0x06 };
	public static final byte[] CMD_RSSI_ENABLE = { (byte) 0xA5, 0x07 };
	public static final byte[] CMD_DISCOVER_SERVICE = { (byte) 0xA5, 0x08 };
	public static final byte[] CMD_DISCOVER_CHAR = { (byte) 0xA5, 0x09 };
	public static final byte[] CMD_READ_CHAR = { (byte) 0xA5, 0x0a };
	public static final byte[] CMD_WRITE_CHAR = { (byte) 0xA5, 0x0b };
	public static final byte[] CMD_NOTIFICATION_ENABLE = { (byte) 0xA5, 0x0c };
}
