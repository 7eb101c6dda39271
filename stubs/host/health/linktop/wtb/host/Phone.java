/*
 * Stand-in for the phone the app runs on, set up on Robolectric's shadows as the system would be:
 * Bluetooth on, BLE supported, the app's BLeService reachable through bindService, the app's
 * process in the foreground, external storage, and sounds
 * (the alarm ringtone, the app's own) that play for three seconds.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zendatro.bleutil.BLeService;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Phone {

	/** A phone with Bluetooth on; ble says whether it supports BLE. */
	public static void setUp(Application app, boolean ble) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Environment.getExternalStorageDirectory().mkdirs();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BLeService service = Robolectric.setupService(BLeService.class);
		Intent bind = new Intent(app, BLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BLeService.class), service.onBind(bind));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
	}
}
