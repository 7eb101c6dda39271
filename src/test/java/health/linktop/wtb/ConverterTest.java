/*
 * Runs the app against a simulated converter under Robolectric. Each test starts a Converter
 * wrapping a Thermometer, opens the splash or the main screen through the App helpers, and waits
 * for toasts, notices and readings. The first test breaks the converter's link and restores it,
 * the second measures through it, and the third runs with no converter and follows the app's
 * offers of the Bluetooth settings. After every test, switchOff closes the screens first and then
 * stops any converter that was started.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.sl.util.SharepreUtils;

import health.linktop.wtb.host.Converter;
import health.linktop.wtb.host.Thermometer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
	/**
	 * Reads 3750, which the measuring test expects to see as 37.5, so temperatures are given in
	 * hundredths of a degree.
	 */
	private final Thermometer thermometer = new Thermometer("ABC123", "C4:BE:84:00:00:01", 3750);
	private Converter converter;

	@After
	public void switchOff() throws Exception {
		App.closeAll();
		// JUnit builds a new instance for each test, so converter is still null in the test that
		// never starts one; this check keeps switchOff from failing there.
		if (converter != null) {
			converter.stop();
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Hands App.waitFor a check that activity shows the string res, with seconds as the limit.
	 */
	private static void waitForNotice(final Activity activity, final int res, int seconds) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.shows(activity, res);
			}
		}, seconds);
	}

	@Test
	public void splashConnectsToTheConverterAndALostLinkReachesTheMainScreen() throws Exception {
		converter = new Converter(thermometer).start();
		// Copies the adapter's bonded devices and adds one more, so the app finds a bonded device
		// besides any the adapter already reports.
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		final Activity main = App.mainScreen(false);
		assertEquals(app().getString(R.string.ready), App.toast());
		assertTrue(SharepreUtils.getInstance(app()).getIsUseBlue());

		// Stopping the converter must bring up the connLost notice within 20 seconds; after a
		// restart, tapping the appmsg notice must reconnect and toast ready again.
		converter.stop();
		waitForNotice(main, R.string.connLost, 20);
		converter.start();
		main.getWindow().getDecorView().findViewById(R.id.appmsg).performClick();
		App.waitForToast(R.string.ready);
	}

	@Test
	public void measuringThroughTheConverter() throws Exception {
		converter = new Converter(thermometer).start();
		App.newProcess();
		SharepreUtils.getInstance(app()).setTempType("cel");
		SharepreUtils.getInstance(app()).setDevNameNoLogin(thermometer.id);
		SharepreUtils.getInstance(app()).setDevAddressNoLogin(thermometer.address);
		final Activity main = App.mainScreen(false);
		MeasureTest.switchMeasuring(main);
		MeasureTest.waitForText(main, R.id.tvtemp, "37.5", 20);
		// Low battery and then silence from the same thermometer must reach the main screen
		// through the converter, as the battlow view and then the nosignal notice.
		thermometer.setBatteryLow(true);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.battlow).isShown();
			}
		}, 40);
		thermometer.setSilent(true);
		waitForNotice(main, R.string.nosignal, 80);
	}

	@Test
	public void withoutAConverterTheSplashAndTheMainScreenOfferTheBluetoothSettings() {
		// With no converter the splash shows a noConver dialog, and its positive button starts the
		// Bluetooth settings for a result.
		Activity splash = App.splash(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.noConver), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());

		// Coming back cancelled toasts bondDevNull; the help pages then lead to the main screen,
		// whose failed connection offers the same settings through its notice and a dialog.
		shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
		App.waitForToast(R.string.bondDevNull);
		final Activity main = App.throughHelp(splash);
		waitForNotice(main, R.string.connfail, 20);
		main.getWindow().getDecorView().findViewById(R.id.appmsg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}
}
