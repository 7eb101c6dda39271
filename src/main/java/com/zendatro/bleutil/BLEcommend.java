package com.zendatro.bleutil;

/** Commands written to the thermometer. */
public class BLEcommend {
	/** Written to the connect-confirm characteristic once connected. */
	public static final byte[] CMD_CONFIRM = { 0x01 };
}
