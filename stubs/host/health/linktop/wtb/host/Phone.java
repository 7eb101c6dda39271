/*
 * Stand-in for the phone the app runs on, set up on Robolectric's shadows as the system would be:
 * Bluetooth on, BLE supported, and the app's BLeService reachable through bindService.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendatro.bleutil.BLeService;

import org.robolectric.Robolectric;

public class Phone {

	/** A phone with Bluetooth on; ble says whether it supports BLE. */
	public static void setUp(Application app, boolean ble) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BLeService service = Robolectric.setupService(BLeService.class);
		Intent bind = new Intent(app, BLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BLeService.class), service.onBind(bind));
	}
}
