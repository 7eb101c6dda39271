/*
 * Drives Bluetooth on two levels: classic discovery of nearby devices through a BroadcastReceiver,
 * and a serial link, run by BluetoothThread, to a converter that scans, connects and performs GATT
 * operations on remote BLE devices. Outgoing requests are framed by getSendMSG and written only
 * while that link is connected. Replies come back as Handler messages, are dispatched on the event
 * byte at index 2, and are passed to the callback stored by the matching request. Read, write and
 * notify each run as a chain (discover service, discover characteristic, then act on its handle)
 * driven by shared fields, so one such operation should finish before the next begins.
 */
package com.gallalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gallalix.intf.BLEDevConnectedResultCB;
import com.gallalix.intf.BlueConverConnectedCB;
import com.gallalix.intf.BlueConverScanDevResultCB;
import com.gallalix.intf.BluetoothScanDevicesCB;
import com.gallalix.intf.DeviceNotificationCallBack;
import com.gallalix.intf.DeviceRSSICallBack;
import com.gallalix.intf.ReadCharCallBack;
import com.zendatro.bleutil.BLEcommend;
import com.zendatro.bleutil.BLEstr;
import com.zendatro.bleutil.ParseByte;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 负责用于控制蓝牙硬件的工具类
 */
public class BluetoothUtil {
	/**
	 * Tags stored in charhandlerType when a chain starts; the 0x0c reply reads the tag to pick
	 * read, write or notify for the characteristic handle it found.
	 */
	private static final int GETCHARHANDLER_TYPE_READ = 1;
	private static final int GETCHARHANDLER_TYPE_WRITE = 2;
	private static final int GETCHARHANDLER_TYPE_NOTIFY = 3;
	private static final String TAG = "BluetoothUtil";
	
	/**
	 * Static and replaced on every instance call, so receiver registration and unregistration use
	 * the context of the most recent caller.
	 */
	private static Context context;
	
	private static BluetoothUtil util = new BluetoothUtil();
	
	/**
	 * Resolved once when the class loads; it is null on hardware without Bluetooth, which
	 * doDiscovery and cancelDiscovery check for.
	 */
	private static BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();// 获取默认适配器
	private String mConnectedDeviceName;

	private IntentFilter discoveryFilter = null;

	private BlueConverConnectedCB blueConverConnCB;
	private BluetoothScanDevicesCB blueScanCB;
	private BlueConverScanDevResultCB blueConverScanDevCB;
	private DeviceRSSICallBack devRssiCB;
	private ReadCharCallBack readCharCB;
	private DeviceNotificationCallBack devNotifiCB;
	/**
	 * Address of the BLE device most recently requested through connectToDevices; cleared when the
	 * converter reports a disconnect (event 0x08), and read, write and enableNotify refuse to
	 * start while it is null.
	 */
	private String connDevAddress = null;
	
	/**
	 * Maps a device address to the 2-byte connection handle the converter returned on a successful
	 * connect (event 0x07); most requests begin with this handle, so they need a connection stored
	 * for connDevAddress first.
	 */
	private HashMap<String, byte[]> connhandler = new HashMap<String, byte[]>();
	/**
	 * Two-byte little-endian short UUID of the characteristic being looked up, held until the
	 * service-discovery reply triggers scanChar.
	 */
	private byte[] charUUID;
	private int charhandlerType;
	/**
	 * Payload for a pending write, kept until the characteristic handle arrives and writeCharValue
	 * sends it.
	 */
	private byte[] sendData;
	private boolean enableNotify;
	private boolean isBlueConverScan;
	private boolean isConverConnToDev;
	private BluetoothThread mBluetoothThread;
	private BLEDevConnectedResultCB bleDevConnectCB;
	private BluetoothUtil() {
		
	}

	/**
	 * Always returns the same instance; the context argument only replaces the static one.
	 */
	public static BluetoothUtil instance(Context context) {
		BluetoothUtil.context = context;
		return util;
	}
	/**
	 * Creates the thread once with mHandler as its reply sink; later connects reuse the same
	 * thread object.
	 */
	private void startBluetoothThread() {
		if (mBluetoothThread == null) {
			mBluetoothThread = new BluetoothThread(mHandler);
		}
	}
	/**
	 * @return 经典蓝牙适配器
	 */
	public static BluetoothAdapter getBluetoothAdapter() {
		return bluetooth;
	}

	/**
	 * 获取已经配对过的设备
	 *
	 * @return 设备集合
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return bluetooth.getBondedDevices();
	}

	/**
	 * Stores the callback, registers the receiver, and restarts discovery if it is already
	 * running, so results flow to blueScanCB until ACTION_DISCOVERY_FINISHED triggers scanEnd.
	 */
	public void doDiscovery(BluetoothScanDevicesCB blueScanCB) {
		this.blueScanCB = blueScanCB;
		if (bluetooth != null) {
			regReceiver();
			if (bluetooth.isDiscovering()) {
				bluetooth.cancelDiscovery();
			}
			bluetooth.startDiscovery();
		}
	}

	public void cancelDiscovery() {
		if (bluetooth != null) {
			bluetooth.cancelDiscovery();
		}
	}

	/**
	 * Registers the same receiver under two filters; a single unregisterReceiver call in
	 * unregister removes both registrations.
	 */
	private void regReceiver() {
		discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mReceiver, discoveryFilter);

		discoveryFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, discoveryFilter);

	}

	public void unregister() {
		if (context != null) {
			try {
				// Throws IllegalArgumentException when the receiver is not registered, for example
				// if unregister runs before doDiscovery; the catch turns that into a log line.
				context.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException notRegistered) {
				Log.e("", "receiver not registered");
			}
		}
	}
	
	public void stopService() {
		if (mBluetoothThread != null) {
			mBluetoothThread.stop();
		}
	}

	/**
	 * @param address
	 *            蓝牙硬件地址
	 */
	public void connectToBlueConver(String address, BlueConverConnectedCB blueConverConnCB) {
		this.blueConverConnCB = blueConverConnCB;
		cancelDiscovery();
		// Opens the serial link to the converter itself; state changes reach blueConverConnCB
		// through handler message 1.
		BluetoothDevice remoteDevice = bluetooth.getRemoteDevice(address);
		if (remoteDevice != null) {
			startBluetoothThread();
			mBluetoothThread.connect(remoteDevice);
		} else {
			Log.e("", "警告  远程设备为空" + remoteDevice);
		}
	}
	
	public void startScanDevices(BlueConverScanDevResultCB blueConverScanDevCB) {
		this.blueConverScanDevCB = blueConverScanDevCB;
		isBlueConverScan = true;
		// Like every command below, this is dropped with a log line unless the converter link is
		// connected.
		sendMessage(BLECMD.CMD_SCAN_START);
	}
	
	/**
	 * Notifies the scan callback as finished before the stop command goes out, so a caller sees
	 * the end of scan even if the link is down.
	 */
	public void StopScanDevices() {
		isBlueConverScan = false;
		if (blueConverScanDevCB != null) {
			blueConverScanDevCB.isBLEScanEND();
		}
		sendMessage(BLECMD.CMD_SCAN_STOP);
	} 
	
	/**
	 * Stops any converter scan first, then sends a connect carrying the address bytes in reverse
	 * order; the reply (event 0x07) stores the connection handle under this address.
	 */
	public void connectToDevices(String address,BLEDevConnectedResultCB bleDevConnectCB) {
		this.bleDevConnectCB = bleDevConnectCB;
		connDevAddress = address;
		StopScanDevices();
		isConverConnToDev = true;
		byte[] hexStringToBytes = HexUtils.hexStringToBytes(address.replaceAll(":", ""));
		byte[] parem = new byte[6];
		// 地址字节倒序
		int length = hexStringToBytes.length;
		// Reverses the address, for example "AA:BB:CC:DD:EE:FF" becomes FF EE DD CC BB AA; the
		// target array holds 6 bytes, so a standard 6-byte MAC is expected.
		for (int i=0;i<hexStringToBytes.length;i++) {
			length--;
			parem[i] = hexStringToBytes[length];
		}
		byte[] sendMSG = getSendMSG(BLECMD.CMD_CONNECT,parem);
		Log.e("", "connectToDevices:"+HexUtils.bytesToHexString(sendMSG));
		sendMessage(sendMSG);
	}
	
	/**
	 * Builds a frame of command bytes, then parameters, then one XOR checksum over every byte
	 * except the first. Example: bytes [h, 0x12, 0x34] give 0x12 ^ 0x34 = 0x26, appended as the
	 * final byte.
	 */
	private byte[] getSendMSG(byte[] cmd,byte[] parem) {
		byte tempfcs = 0;
		ByteArrayBuffer aBuf = new ByteArrayBuffer(512);
		aBuf.append(cmd, 0 , cmd.length);
		aBuf.append(parem, 0, parem.length);
		byte[] byteArray = aBuf.toByteArray();
		for (int i=1;i<byteArray.length;i++) {
			tempfcs ^= byteArray[i];
		}
		aBuf.append(tempfcs);
		byte[] sendBuf = aBuf.toByteArray();
		return sendBuf;
	}

	private void sendMessage(byte[] message) {
		// 状态检查（3 为已连接）
		if (mBluetoothThread == null || mBluetoothThread.getState() != BluetoothThread.STATE_CONNECTED) {
			Log.e("", "未连接设备");
			return;
		}
		// 检查发送字节（实际中应该检查蓝牙连接是否可用）
		if (message.length > 0) {
			// 通过BluetoothThread对象中的write方法发送字符串的字节给服务连接者
			mBluetoothThread.write(message);
		}
	}
	
	/**
	 * The caller supplies the 2-byte delay parameter; the overload below sends 0x00 0x10.
	 */
	public void resetDevices(byte[] delayTime) {
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DEVICE_RST, delayTime);
		sendMessage(sendMSG);
	}
	
	public void resetDevices() {
		byte[] delayTime = new byte[]{0x00, 0x10};
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DEVICE_RST, delayTime);
		sendMessage(sendMSG);
	}
	
	public void disConnectAllDevices() {
		isConverConnToDev = false;
		// Sends the handle value 0xFFFF instead of a stored connection handle, which addresses
		// every connection.
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DISCONNECT,new byte[]{(byte) 0xff,(byte)0xff});
		sendMessage(sendMSG);
	}
	
	public void disConnectDevices(String address) {
		isConverConnToDev = false;
		// Returns without sending anything when no handle was ever stored for this address.
		byte[] handler = connhandler.get(address);
		if (handler == null) {
			return;
		}
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DISCONNECT,handler);
		sendMessage(sendMSG);
	}
	
	public void setRSSIEnable(boolean enable,DeviceRSSICallBack devRssiCB) {
		this.devRssiCB = devRssiCB;
		// Parameters: connection handle, enable flag (1 or 0), then the fixed bytes 0x00 0x10; the
		// converter confirms with event 0x09 and reports values with event 0x0a.
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		if (enable) {
			aBuf.append(0x01);
		} else {
			aBuf.append(0x00);
		}
		aBuf.append(0x00);
		aBuf.append(0x10);
		byte[] sendMSG = getSendMSG(BLECMD.CMD_RSSI_ENABLE, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	/**
	 * First step of the characteristic chain: sends a service discovery for the 16-bit short UUID;
	 * the reply (event 0x0b) carries the service's handle range.
	 */
	private void scanService(UUID serviceUUID) {
		String string = serviceUUID.toString();
		// For "0000fff0-0000-1000-8000-00805f9b34fb" the first group is "0000fff0", characters 4
		// to 8 give "fff0", bytes FF F0, swapped to F0 FF (little-endian).
		String substring = string.split("-")[0].substring(4, 8);
		byte[] hexStringToBytes = HexUtils.hexStringToBytes(substring);
		byte[] uuid = new byte[] {hexStringToBytes[1],hexStringToBytes[0]};
		Log.e("UUID serviceUUID", "uuid:" + HexUtils.bytesToHexString(uuid));
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		aBuf.append(uuid, 0, uuid.length);
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DISCOVER_SERVICE, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	/**
	 * Second step: searches the handle range from the service reply for charUUID; the reply (event
	 * 0x0c) gives the characteristic handle.
	 */
	private void scanChar(byte[] starthandler,byte[] endhandler,byte[] uuid) {
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		aBuf.append(starthandler, 0, starthandler.length);
		aBuf.append(endhandler, 0, endhandler.length);
		aBuf.append(uuid, 0, uuid.length);
		byte[] sendMSG = getSendMSG(BLECMD.CMD_DISCOVER_CHAR, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	/**
	 * Records which action to run and the characteristic's short UUID, then starts the chain; a
	 * second call before the chain completes overwrites both fields.
	 */
	private void getCharhandler(UUID serviceUUID, UUID charUUID, int handlerType) {
		this.charhandlerType = handlerType;
		String string = charUUID.toString();
		String substring = string.split("-")[0].substring(4, 8);
		byte[] hexStringToBytes = HexUtils.hexStringToBytes(substring);
		byte[] uuid = new byte[] {hexStringToBytes[1],hexStringToBytes[0]};
		this.charUUID = uuid;
		Log.e("UUID charUUID", "uuid:" + HexUtils.bytesToHexString(uuid));
		scanService(serviceUUID);
	}
	
	public void read(UUID serviceUUID, UUID charUUID,ReadCharCallBack readCharCB) {
		if (connDevAddress == null) {
			Log.e("", "没有连接设备");
		} else {
			this.readCharCB = readCharCB;
			getCharhandler(serviceUUID,charUUID,GETCHARHANDLER_TYPE_READ);
		}
	}
	
	/**
	 * Final step of a read; the value comes back in event 0x0e and goes to readCharCB.
	 */
	private void readCharValue(byte[] charhandle) {
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		aBuf.append(charhandle, 0, charhandle.length);
		byte[] sendMSG = getSendMSG(BLECMD.CMD_READ_CHAR, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	public void write(UUID serviceUUID, UUID charUUID, byte[] senddata) {
		if (connDevAddress == null) {
			Log.e("", "没有连接设备");
		} else {
			this.sendData = senddata;
			getCharhandler(serviceUUID,charUUID,GETCHARHANDLER_TYPE_WRITE);
		}
	}
	/**
	 * Runs the write chain with a fixed confirm command on a fixed characteristic, so it needs a
	 * prior connectToDevices like any write.
	 */
	public void connConfirm() {
		write(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID,BLEcommend.CMD_CONFIRM);
	}
	
	private void writeCharValue(byte[] charhandle) {
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		aBuf.append(charhandle, 0, charhandle.length);
		// ByteArrayBuffer.append(int) keeps the low 8 bits, so the length goes out as one byte
		// ahead of the data.
		aBuf.append(sendData.length);
		aBuf.append(sendData, 0, sendData.length);
		byte[] sendMSG = getSendMSG(BLECMD.CMD_WRITE_CHAR, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	public void enableNotify(UUID serviceUUID,UUID charUUID,boolean enable,DeviceNotificationCallBack devNotifiCB) {
		if (connDevAddress == null) {
			Log.e("", "没有连接设备");
		} else {
			this.devNotifiCB = devNotifiCB;
			this.enableNotify = enable;
			getCharhandler(serviceUUID,charUUID,GETCHARHANDLER_TYPE_NOTIFY);
		}
	}
	
	/**
	 * Final step of a notify request; the converter confirms with event 0x0f, and notification
	 * data then arrives as event 0x10.
	 */
	private void enableCharNotification(byte[] charhandle) {
		ByteArrayBuffer aBuf = new ByteArrayBuffer(22);
		byte[] conhandler = connhandler.get(connDevAddress);
		aBuf.append(conhandler, 0, conhandler.length);
		aBuf.append(charhandle, 0, charhandle.length);
		if (enableNotify) {
			aBuf.append(0x01);
		} else {
			aBuf.append(0x00);
		}
		byte[] sendMSG = getSendMSG(BLECMD.CMD_NOTIFICATION_ENABLE, aBuf.toByteArray());
		sendMessage(sendMSG);
	}
	
	/*解析扫描结果中的设备地址和广播数据*/
	private void parsebytearray(byte[] readBuf) {
		// Decoding proceeds only when this returns a non-null result.
		byte[] bytedata = HexUtils.dataToBonBonBeardata(readBuf);
    	if (bytedata != null) {
			StringBuffer address = new StringBuffer();
			// Reads address bytes from index 8 down to 3, for example bytes 11 22 33 44 55 66 at
			// indices 3 to 8 give "66:55:44:33:22:11".
			for (int j=8;j>2;j--) {
				int a = readBuf[j] & 0xff;
				String tempstr = Integer.toHexString(a);
				if (tempstr.length() == 1) {
					tempstr = "0"+tempstr;
				}
				if (j != 3) {
					address.append(tempstr +":");
				} else {
					address.append(tempstr);	
				}
			}
			ParseByte parseByte = new ParseByte();
			String praseAdv = parseByte.praseAdv(bytedata);
			if (praseAdv != null) {
				// The parsed advertising string is split on ":" into a name, of which the first 13
				// characters are kept, and an integer passed to getResult.
				String[] split = praseAdv.split(":");
				String name = split[0].substring(0, 13);
				int temp = Integer.valueOf(split[1]);
				blueConverScanDevCB.getResult(name, address.toString().toUpperCase(), temp);
			}
		}
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the BluetoothThread state: 2 connecting, 3 connected, 4 connection failed, 5
			// connection lost.
			case 1:// 连接状态变化
				Log.e("handleMessage", "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 2:
					blueConverConnCB.connecting();
					break;
				case 3:
					blueConverConnCB.connResult(true);
					break;
				case 4:
					blueConverConnCB.connResult(false);
					break;
				case 5:
					blueConverConnCB.connLost();
					break;
				}
				break;
			//接收ABLE返回的数据
			case 2:
				byte[] readBuf = msg.getData().getByteArray("byteResult");
				// Byte 2 is the event code; for most events byte 3 is a status where 0 means
				// success.
				switch (readBuf[2]) {
				case 0x01:
					// Event 0x01 is a command response whose subcode in byte 3 selects which
					// request's callback receives the raw frame.
					int subcommond = readBuf[3];
					switch (subcommond) {
					case 0x03:
						blueConverScanDevCB.getRsp(readBuf);//设置回复
						break;
					case 0x05:
						bleDevConnectCB.getRsp(readBuf);//连接设备回馈
						break;
					case 0x07:
						devRssiCB.getRsp(readBuf);
						break;
					case 0x0a:
						readCharCB.getRsp(readBuf);
						break;
					case 0x0c:
						devNotifiCB.getRsp(readBuf);
						break;
					}
					break;
				case 0x02:
					Log.e("", "设备初始化成功");
					break;
				case 0x04:
					blueConverScanDevCB.getByteRuselt(readBuf);
					parsebytearray(readBuf);
					break;
				case 0x05:
					if (readBuf[3] == 0) {
						blueConverScanDevCB.isNoBLEDevice(true);
					}
					blueConverScanDevCB.isBLEScanEND();
					break;
				case 0x06:
					if (readBuf[3] == 0) {
						Log.e("", "停止扫描");
					} else {
						Log.e("", "停止扫描失败");
					}
					break;
				case 0x07:
					if (readBuf[3] == 0) {
						// Bytes 4 and 5 are the new connection handle; later requests for
						// connDevAddress prepend them.
						connhandler.put(connDevAddress, new byte[]{readBuf[4],readBuf[5]});
						bleDevConnectCB.connResult(true);
						bleDevConnectCB.getByteRuselt(readBuf);
					} else {
						bleDevConnectCB.connResult(false);
						bleDevConnectCB.getByteRuselt(readBuf);
					}
					break;
				case 0x08:
					Log.e("", "连接已断开");
					bleDevConnectCB.connResult(false);
					connDevAddress = null;
					break;
				case 0x09:
					if (readBuf[3] == 0) {
						devRssiCB.ableResult(true);
					} else {
						devRssiCB.ableResult(false);
					}
					break;
				case 0x0a:
					// Byte 5 carries the RSSI value, passed on as a signed byte.
					devRssiCB.getRssi(readBuf[5]);
					break;
				case 0x0b:
					byte[] starthandler = new byte[2];
					byte[] endhandler = new byte[2];
					starthandler[0] = readBuf[4];
					starthandler[1] = readBuf[5];
					endhandler[0] = readBuf[6];
					endhandler[1] = readBuf[7];
					// Bytes 4-5 and 6-7 are the service's start and end handles, which bound the
					// characteristic search.
					scanChar(starthandler, endhandler, charUUID);
					break;
				case 0x0c:
					byte[] charhandler = new byte[]{readBuf[4],readBuf[5]};
					Log.e("MSG_DISCOVER_CHAR", "charhandler:" + HexUtils.bytesToHexString(charhandler));
					Log.e("MSG_DISCOVER_CHAR", "charhandlerType:" + charhandlerType);
					// Uses the tag set by the most recent read, write or enableNotify call.
					switch (charhandlerType) {
					case GETCHARHANDLER_TYPE_READ:
						readCharValue(charhandler);
						break;
					case GETCHARHANDLER_TYPE_WRITE:
						writeCharValue(charhandler);
						break;
					case GETCHARHANDLER_TYPE_NOTIFY:
						enableCharNotification(charhandler);
						break;
					}
					break;
				case 0x0d:
					if (readBuf[3] == 0) {
						Log.e("", "写入成功");
					} else {
						Log.e("", "写入失败");
					}
					break;
				case 0x0e:
					if (readBuf[3] == 0) {
						// Byte 4 is the value length and data starts at byte 5; the copy also
						// stops at the frame end, so a length of 3 in a 7-byte frame yields 2
						// bytes. The length is a signed byte, so values above 127 copy nothing.
						int len = readBuf[4];
						ByteArrayBuffer aBuf = new ByteArrayBuffer(1000);
						for (int i=0;i<len && i+5<readBuf.length;i++) {
							aBuf.append(readBuf[i+5]);
						}
						readCharCB.getByteRuselt(aBuf.toByteArray());
					}
					break;
				case 0x0f:
					if (readBuf[3] == 0) {
						devNotifiCB.ableResult(true);
					} else {
						devNotifiCB.ableResult(false);
					}
					break;
				case 0x10: {
					// Byte 5 is the length and data starts at byte 6, bounded by the frame length
					// in the same way as the read reply above.
					int len = readBuf[5];
					ByteArrayBuffer aBuf = new ByteArrayBuffer(1000);
					for (int i=0;i<len && i+6<readBuf.length;i++) {
						aBuf.append(readBuf[i+6]);
					}
					//如果订阅了通知的话就回调
					devNotifiCB.getByteRuselt(aBuf.toByteArray());
					break;
				}
				}
				break;

			// Echo of bytes written to the link; nothing is done with it.
			case 3:
				byte[] writeBuf = (byte[]) msg.obj;
				break;
			case 4:
				// save the connected device's name
				// 保存连接设备的名字
				mConnectedDeviceName = msg.getData().getString("device_name");
				Log.e("", "已连接到：" + mConnectedDeviceName);
				break;
			case 5:
				Log.e("", msg.getData().getString("toast"));
				break;
			}
		}

	};

	/**
	 * Receives classic discovery broadcasts and forwards results to blueScanCB, which doDiscovery
	 * must have set.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 注册动作:找到设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 到了设备
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 从Extra字段获取rssi (信号质量)信息
				short rssi = intent.getExtras().getShort(
						BluetoothDevice.EXTRA_RSSI);
				// 只回调名称包含"Health Monitor"的设备
				if (device != null && device.getName() != null
						&& device.getName().contains("Health Monitor")) {
					blueScanCB.scanResult(device.getName(),
							device.getAddress(), rssi);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				blueScanCB.scanEnd();
			}
		}
	};
	/**
	 * Closes the converter socket but keeps the thread object, so a later connectToBlueConver
	 * reuses it.
	 */
	public void disconnectConver() {
		if (mBluetoothThread != null) {
			mBluetoothThread.disconnectSocket();
		}
	}
	
	private void test() {
	};
}
