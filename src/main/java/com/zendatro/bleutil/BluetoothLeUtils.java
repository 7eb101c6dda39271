/*
 * Fronts Android BLE for the app as one shared object: instance binds BLeService, and the connect,
 * write, read, notification and RSSI calls are forwarded to the bound service. Scans go through
 * the adapter from Tools. Each advertisement is passed raw to the ScanLeDeviceCallback, then
 * decoded on a separate thread into a six-character name and a temperature when its text holds
 * LinkTC. A 60-second timer reports notemp(true) when the device set through setFilterDev stops
 * appearing, and each sighting of that device restarts the timer.
 */
package com.zendatro.bleutil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.gallalix.bluetooth.HexUtils;
import com.zendatro.bleutil.intf.CharacteristicNotificationCallback;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ReadRemoteRssiCallback;
import com.zendatro.bleutil.intf.ScanLeDeviceCallback;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeUtils{

    private final static String TAG = BluetoothLeUtils.class.getSimpleName();
    /**
     * Created with the class, so every instance call returns this same object; instance must run
     * before any scan, because con is null until then.
     */
    private static BluetoothLeUtils util = new BluetoothLeUtils();

    private BluetoothLeUtils() {
    }

    /**
     * Returns null without binding when there is no BLE adapter. Each successful call binds again
     * with the given context and replaces con, which the scans and the init toast use afterwards.
     */
    public static BluetoothLeUtils instance(Context context) {
        con = context;
        if (!Tools.checkIsBLE(con)) {
            return null;
        }
        // 绑定Service，并将得到Service实例
        Intent bleServiceIntent = new Intent(con,
                BLeService.class);
        con.bindService(bleServiceIntent,
                mServiceConnection, Context.BIND_AUTO_CREATE);
        // Returned before the bind completes, because mBluetoothLeService is set asynchronously in
        // onServiceConnected, so calls made at once are dropped by their null checks.
        return util;
    }

    // 扫描蓝牙标识
    private boolean mScanning;
    // 扫描蓝牙回调
    private ScanLeDeviceCallback mScanLeDevCB;
    /**
     * Created with the singleton, so it posts to the Looper of the thread that first loads this
     * class, and the delayed scan stops run there.
     */
    private Handler mHandler = new Handler();
    // 扫描蓝牙周期
    private static final long SCAN_PERIOD = 6000;
    private static Context con;
    // BLEService引用
    private static BLeService mBluetoothLeService;
    private static ServiceConnection mServiceConnection =
            new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                IBinder service) {
            // The cast means the bound service must be BLeService in this process.
            mBluetoothLeService = ((BLeService.LocalBinder) service)
                    .getService();
            Log.e("", "onServiceConnected   mBluetoothLeService :"+ mBluetoothLeService);
            // A failed initialize is only logged and toasted; the service reference is kept.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            	Toast.makeText(con, "Unable to initialize Bluetooth", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on disconnect, so the forwarding methods become no-ops.
            mBluetoothLeService = null;
        }
    };

    /**
     * 扫描蓝牙，使用4.0中扫描方法，扫描方法已被弃用
     *
     * @param isDouble 为true时切换扫描状态，开始扫描后1800毫秒停止；为false时扫描SCAN_PERIOD后停止并回调scanEnd
     * @param mScanLeDevCB
     */
    @SuppressWarnings("deprecation")
	public void scanLeDevice(final boolean isDouble,
            final ScanLeDeviceCallback mScanLeDevCB) {
        // The delayed stop reads this field when it runs, so if a newer call has replaced the
        // callback, that newer one receives scanEnd.
        this.mScanLeDevCB = mScanLeDevCB;
        if (isDouble) {
        	// Toggle mode: a call during a scan stops it; otherwise it starts a scan that stops
        	// after 1800 ms, with no scanEnd callback.
        	if (mScanning) {
        		Log.e("scanLeDevice mScanning", "stopLeScan");
        		mScanning = false;
        		Tools.getLeAdapter(con).stopLeScan(mLeScanCallback);
        	} else {
        		Log.e("scanLeDevice", "startLeScan");
        		mScanning = true;
        		Tools.getLeAdapter(con).startLeScan(mLeScanCallback);
        		mHandler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				Log.e("scanLeDevice", "stopLeScan");
        				mScanning = false;
        				Tools.getLeAdapter(con).stopLeScan(mLeScanCallback);
        			}
        		}, 1800);
        	}
        } else {
        	// Timed mode posts the stop first, then restarts any running scan, so the stop posted
        	// here fires 6000 ms after this call and reports scanEnd.
        	mHandler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			mScanning = false;
        			Tools.getLeAdapter(con).stopLeScan(mLeScanCallback);
        			BluetoothLeUtils.this.mScanLeDevCB.scanEnd();
        		}
        	}, SCAN_PERIOD);
        	if (mScanning) {
        		mScanning = false;
        		Tools.getLeAdapter(con).stopLeScan(mLeScanCallback);
        	}
        	mScanning = true;
        	Tools.getLeAdapter(con).startLeScan(mLeScanCallback);
        }
    }

    /**
     * 获取手机蓝牙扫描状态
     *
     * @return
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * 停止扫描蓝牙
     */
    @SuppressWarnings("deprecation")
	public void stopScanLeDevice() {
        mScanning = false;
        Tools.getLeAdapter(con).stopLeScan(mLeScanCallback);
    }

    // 蓝牙扫描结果
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            Log.e("scanRecord", HexUtils.bytesToHexString(scanRecord));
            // The first advertisement starts the timer; if the filtered device sends none for
            // 60 s, notemp(true) fires.
            starttimer();
            // Every advert goes out raw before parsing, whichever device sent it.
            if (mScanLeDevCB != null) {
                mScanLeDevCB.result(scanRecord);
            }
            final byte[] scanRecordCopy = scanRecord;
            // Parsing runs off the scan callback, on one new thread per advert; parseTempThread
            // holds only the latest one.
            parseTempThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    try {
                        String back = new String(scanRecordCopy, "utf-8");
                        char[] tes = back.toCharArray();
                        for (int i = 0; i < tes.length; i++) {
                            // Keeps only characters from '!' to 'z' (0x21 to 0x7a), so control and
                            // binary bytes drop out and the readable text runs together for the
                            // contains check.
                            if (tes[i] >= 0x21 && tes[i] <= 0x7a) {
                                sb.append(tes[i]);
                            }
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    String value = sb.toString();
                    if (value!=null && value.contains("LinkTC")) {
                    	String name = "";
                    	int temp = 0;
                        try {
							// Fails silently when there is no "-" or fewer than 6 characters after
							// it; name stays "" and temp stays 0, and the advert is not reported.
							name = value.split("-")[1].substring(0, 6);
							// The temperature is the little-endian 16-bit value at bytes 27 and
							// 28; for example, 0x34 at byte 27 and 0x12 at byte 28 give 0x1234,
							// which is 4660.
							temp = (scanRecordCopy[28] & 0xFF) << 8
									| (scanRecordCopy[27] & 0xFF);
						} catch (Exception e) {
						}
                        Log.e("scanRecord", device.getName()+"   "+device.getAddress()+"     name:"+name+"     temp:"+temp);
                        // Only a full six-character name is reported, so adverts whose parse
                        // failed are not passed on.
                        if (mScanLeDevCB != null && name.length() == 6) {
                            mScanLeDevCB.result(name, device.getAddress(), temp);
                        }
                        // Example: after setFilterDev("AB12CD"), an advert whose filtered text
                        // holds LinkTC-AB12CD matches here, and the battery and timer steps run.
                        if (filterDev != null && name.equals(filterDev)) {
                        	// 低电量提示
                        	mScanLeDevCB.battLow( scanRecordCopy[26] );
                        	// Sent right after battLow receives byte 26 as a raw signed byte,
                        	// telling the callback that a reading arrived.
                        	mScanLeDevCB.notemp(false);
                        	// Seeing the filtered device restarts the no-temperature timer.
                        	synchronized (BluetoothLeUtils.this) {
                        	// This locks the same monitor that starttimer holds, so a concurrent
                        	// advert cannot start a timer between the cancel and the restart, and
                        	// the 60 s countdown begins again from this sighting.
                        	if (timer!=null) {
                        		timer.cancel();
                        		timer = null;
                        	}
                        	starttimer();
                        	}
                        }
                        parseTempThread = null;
                    }
                }
            });
            parseTempThread.start();
        }
    };
    private Thread parseTempThread = null;
    /**
     * Compared with the parsed six-character name; while it is null, no advert triggers battLow or
     * resets the timer.
     */
    private String filterDev = null;
    public void setFilterDev(String name){
    	filterDev = name;
    }
    
    private Timer timer;
    /**
     * Starts the one-shot 60000 ms timer only when none exists. After it fires, the field stays
     * set, so later adverts do not rearm it, and notemp(true) does not repeat until a filtered
     * sighting cancels the timer and creates a new one.
     */
    private synchronized void starttimer() {
    	if (timer == null) {
    		Log.e("", "timer start");
        	timer = new Timer();
        	timer.schedule(new TimerTask() {
        		public void run() {
        			if (mScanLeDevCB != null) {
            			mScanLeDevCB.notemp(true);
            			Log.e("", "timer nottemp");
            		}
        		}
        	}, 60000);
        }
    }
    
    /**
     * 使用mBluetoothLeService实例连接指定地址的蓝牙设备，连接状态通过Callback回调
     *
     * @param address
     * @param mConnectStateCB
     */
    public void connectToLe(String address, ConnectLeDeviceStateCallback mConnectStateCB) {
    	Log.e("", "connectToLe   connect:"+ mBluetoothLeService);
		// Ignored until the service is bound; the connection state arrives through
		// mConnectStateCB.
		if (mBluetoothLeService != null) {
			Log.e("", "connectToLe   connect");
			mBluetoothLeService.connect(address, mConnectStateCB);
		}
    }

    /**
     * 连接后发送确认消息
     */
    public void connConfirm() {
    	// Writes the confirm command to the connect-confirm characteristic of the communication
    	// service and, like write, is dropped while the service is unbound.
    	write(BLEstr.CST_SERVICE_UUID,
    			BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID,
    			BLEcommend.CMD_CONFIRM);
	}
    
    /**
     * 断开蓝牙连接
     */
    public void disConnectLe() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

    /**
     * 发送数据，
     *
     * @param writeService
     * @param writeUUID
     * @param content
     */
    public void write(UUID writeService, UUID writeUUID, byte[] content) {
        // The outcome of the write is not reported back through this method.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.writeCharacteristic(writeService,
                    writeUUID, content);
        }
    }

    /**
     * 获取蓝牙返回数据，需要通过Cllback接收数据
     *
     * @param readService
     * @param readUUID
     * @param readCharacteristicCB
     */
    public void read(UUID readService, UUID readUUID,
            ReadCharacteristicCallback readCharacteristicCB) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.readCharacteristic(readService,
                    readUUID, readCharacteristicCB);
        }
    }

    /**
     * 设置蓝牙notificaton通知，接收Callback数据
     *
     * @param notifyService
     * @param notifyUUID
     * @param onOff
     * @param characteristicNotifyCB
     */
    public void notification(UUID notifyService, UUID notifyUUID,
            boolean onOff, CharacteristicNotificationCallback characteristicNotifyCB) {

        if (mBluetoothLeService != null) {
            mBluetoothLeService.setCharacteristicNotification(
                    notifyService, notifyUUID, onOff, characteristicNotifyCB);
        }
    }

    /**
     * The RSSI arrives later through the callback, and only while the service is bound.
     */
    public void readRssi(ReadRemoteRssiCallback readRemoteRssiCB) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.getRssiVal(readRemoteRssiCB);
        }
    }

}
