/*
 * Holds the UUIDs of the device's GATT services and characteristics as constants, each read as a
 * string from a native method and parsed with UUID.fromString during class initialization. The
 * CCCD constant is built directly by placing 0x2902 into the Bluetooth base UUID, which gives
 * 00002902-0000-1000-8000-00805f9b34fb.
 */
package com.zendatro.bleutil;

import java.util.UUID;

public class BLEstr {
	
	static {
		// This must stay above the fields, because static initializers run in textual order and
		// the fields call the native getters. A failed load, or a returned string not in UUID
		// form, makes class initialization fail.
		System.loadLibrary("hello-jni-parse");
	}
	/**
	 * 通信服务UUID
	 */
	public final static UUID CST_SERVICE_UUID =
            UUID.fromString(getServiceUUID());
	/**
	 * 二维码服务UUID
	 */
	public final static UUID QRCODE_SERVICE_UUID =
            UUID.fromString(getQRCodeServiceUUID());
	// 电池特征
    public final static UUID CST_BATT_CHAR_UUID =
            UUID.fromString(getBattUUID());
    // 温度特征
    public final static UUID CST_TEMP_CHAR_UUID =
            UUID.fromString(getTempUUID());
    // 电池测试间隔特征
    public final static UUID CST_BATT_MEAS_INT_CHAR_UUID =
            UUID.fromString(getBattMeasUUID());
    // 温度测试间隔特征
    public final static UUID CST_TEMP_MEAS_INT_CHAR_UUID =
            UUID.fromString(getTempMeasUUID());
    // 连接确认特征
    public final static UUID CST_TEMP_CONNECT_CONFIRM_CHAR_UUID =
            UUID.fromString(getConnConfirmUUID());
    // 二维码读取特征
    public final static UUID QRCODE_CHAR_UUID =
            UUID.fromString(getReadQRCodeUUID());
    // CCCD
    public final static UUID CCC = new UUID(0x2902L << 32 | 0x1000L, 0x800000805f9b34fbL);

    public native static String getServiceUUID();
    
    public native static String getQRCodeServiceUUID();
	
	public native static String getBattUUID();
	
	public native static String getTempUUID();
	
	public native static String getBattMeasUUID();
	
	public native static String getTempMeasUUID();
	
	public native static String getConnConfirmUUID();
	
	public native static String getReadQRCodeUUID();
}
