/*
 * Static helpers that find the phone's BLE adapter and ask the user to turn Bluetooth on.
 * getLeAdapter returns null at the first missing piece (no BLE feature, no BluetoothManager or no
 * adapter), and checkIsBLE and isBLEOpen build on that result.
 */
package com.zendatro.bleutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

@SuppressLint("NewApi")
public class Tools {
    /**
     * 检查手机是否支持BLE
     *
     * @param con
     * @return
     */
    public static boolean checkIsBLE(Context con) {
        // True exactly when getLeAdapter finds an adapter.
        return getLeAdapter(con)==null?false:true;
    }
    public static BluetoothAdapter getLeAdapter (Context con) {
        // 检查手机硬件是否支持蓝牙
        if (!con.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return null;
        }
        // Initializes Bluetooth adapter.
        BluetoothManager bluetoothManager = (BluetoothManager)con.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return null;
        }
        return mBluetoothAdapter;
    }
    /**
     * 蓝牙是否已打开，未打开时请求打开
     *
     * @return
     */
    public static boolean isBluetoothOpen(Activity activity, int requestCode) {
        // Uses the default adapter without the BLE feature check, so a phone with only classic
        // Bluetooth can pass.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Returns false at once; whether the user turned Bluetooth on arrives later in
                // onActivityResult with requestCode.
                activity.startActivityForResult(mIntent, requestCode);
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
    
    public static boolean isBLEOpen(Activity activity, int requestCode) {
    	// False on devices without BLE, where getLeAdapter returns null.
    	BluetoothAdapter adapter = Tools.getLeAdapter(activity);
    	if (adapter == null) {
    		return false;
    	}
    	if (!adapter.isEnabled()) {
    		Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		activity.startActivityForResult(mIntent, requestCode);
    		return false;
    	}
    	return true;
    }
    
}
