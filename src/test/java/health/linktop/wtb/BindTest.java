/*
 * Tests how the app finds and binds a thermometer. A BLE scan lists the Thermometer host, and
 * picking it stores it locally when logged out or binds it on the Cloud server when logged in; the
 * server's refusals and a stopped server show as toasts. Other tests cover scanning through a
 * Converter host, the dialog offered at start and unbinding from the Account page. Each test
 * starts with one account and one registered thermometer on the server, and teardown closes every
 * screen before stopping the hosts.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.util.SharepreUtils;

import health.linktop.wtb.activities.ConverScanDevicesActivity;
import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.ScanDevicesActivity;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.host.Cloud;
import health.linktop.wtb.host.Converter;
import health.linktop.wtb.host.Thermometer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
	private static final String NUMBER = "13812345678";
	private Cloud cloud;
	private Thermometer thermometer;
	private Converter converter;

	@Before
	public void start() throws Exception {
		cloud = Cloud.start();
		cloud.addAccount(NUMBER, "secret1");
		// The scan lists this thermometer under a prefixed form of the name ABC123, as the
		// assertions below expect.
		thermometer = new Thermometer("ABC123", "C4:BE:84:00:00:01", 3650).start();
		cloud.addDevice(thermometer);
	}

	@After
	public void stop() throws Exception {
		App.closeAll();
		thermometer.stop();
		// Only one test creates a converter, so the field may still be null here.
		if (converter != null) {
			converter.stop();
		}
		cloud.stop();
	}

	private static SharepreUtils prefs() {
		return SharepreUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The main screen, logged in when login is set: after logging in, Settings' back arrow leads there. */
	private static MainActivity mainScreen(boolean login) {
		if (!login) {
			return (MainActivity) App.mainScreen(true);
		}
		// Log-in starts at its own main screen and goes through Settings; the back arrow then
		// opens the main screen returned here.
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		App.tap(settings, R.id.icon_back);
		return App.next(settings, MainActivity.class);
	}

	private static <T extends Activity> T scanScreen(Activity main, Class<T> type) {
		// The Bluetooth icon opens the scan screen of the given class; the wait ends once at least
		// one device is listed.
		App.tap(main, R.id.img_ble);
		final T scan = App.next(main, type);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) scan.findViewById(R.id.listView1)).getCount() > 0;
			}
		});
		return scan;
	}

	private static String listed(Activity scan) {
		ListView list = (ListView) scan.findViewById(R.id.listView1);
		// Builds the first row's view from the adapter and reads its name text.
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		return name.getText().toString();
	}

	private static void assertHasDevice(Activity main) {
		// Once a device is set, the Bluetooth icon must be drawn from the has-device image.
		assertEquals(R.drawable.hasdevice, shadowOf(((ImageView) main.findViewById(R.id.img_ble)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void theScanListsTheThermometersNearAndScansAgainOnRetry() {
		final Activity scan = scanScreen(mainScreen(false), ScanDevicesActivity.class);
		assertEquals("LINKTC-ABC123", listed(scan));
		// the retry button shows when the 10 s scan ends
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return scan.findViewById(R.id.button1).isShown();
			}
		});
		// Retry empties the list at once, and the new scan then fills it again.
		App.tap(scan, R.id.button1);
		assertEquals(0, ((ListView) scan.findViewById(R.id.listView1)).getCount());
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) scan.findViewById(R.id.listView1)).getCount() > 0;
			}
		});
	}

	@Test
	public void pickedLoggedOutTheThermometerBecomesTheDefaultDevice() {
		MainActivity main = mainScreen(false);
		Activity scan = scanScreen(main, ScanDevicesActivity.class);
		App.pick(scan, R.id.listView1, 0);
		// Logged out, the device goes under the no-login name and address keys.
		assertEquals("ABC123", prefs().getDevNameNoLogin());
		assertEquals(thermometer.address, prefs().getDevAddressNoLogin());
		assertHasDevice(main);
	}

	@Test
	public void pickedLoggedInTheThermometerIsBoundOnTheServer() {
		MainActivity main = mainScreen(true);
		Activity scan = scanScreen(main, ScanDevicesActivity.class);
		App.pick(scan, R.id.listView1, 0);
		// The scan screen finishes by itself after a successful bind; waitForFinish brings the
		// main screen back so its icon can be checked.
		App.waitForFinish(scan);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bindsucess), App.toast());
		// The server binds its device id 21abc123 to the account, while the app keeps the name as
		// ABC123.
		assertEquals(NUMBER + "@accounts.example", cloud.boundTo("21abc123"));
		assertEquals("ABC123", prefs().getDevName());
		assertHasDevice(main);
	}

	@Test
	public void bindingAnswersForDevicesBoundElsewhereUnknownOrOffline() {
		// A second account owns the thermometer first, so the pick is refused with a message
		// naming the device and no device name is stored.
		cloud.addAccount("13900000000", "secret2");
		cloud.bind("21abc123", "13900000000");
		MainActivity main = mainScreen(true);
		final Activity scan = scanScreen(main, ScanDevicesActivity.class);
		App.pick(scan, R.id.listView1, 0);
		App.waitForText("This device is already bound to another account. LINKTC-ABC123 cannot be bound to your account.");
		assertEquals("", prefs().getDevName());
		// the user reads the answer while the app drops the link
		App.runFor(2);

		// The first thermometer is set silent and a second one, not registered on the server, is
		// started; the rescan's first row must then be the second one.
		thermometer.setSilent(true);
		Thermometer unknown = new Thermometer("DEF456", "C4:BE:84:00:00:03", 3650).start();
		try {
			App.tap(scan, R.id.button1);
			App.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((ListView) scan.findViewById(R.id.listView1)).getCount() > 0;
				}
			});
			assertEquals("LINKTC-DEF456", listed(scan));
			App.pick(scan, R.id.listView1, 0);
			App.waitForToast(R.string.nodevice);
			App.runFor(2);

			// With the server stopped, picking the same device gives the network-error toast.
			cloud.stop();
			App.pick(scan, R.id.listView1, 0);
			App.waitForToast(R.string.netwrong);
		} finally {
			// Stops the extra thermometer even when an assertion fails, since teardown stops only
			// the first.
			unknown.stop();
		}
	}

	@Test
	public void throughTheConverterTheThermometerIsListedAndBound() throws Exception {
		// Kept in the field so teardown stops it; it is started with the thermometer it lists.
		converter = new Converter(thermometer).start();
		App.newProcess();
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		App.tap(settings, R.id.icon_back);
		MainActivity main = App.next(settings, MainActivity.class);
		// With a converter running, the Bluetooth icon is expected to open the converter scan
		// screen instead of the plain one.
		Activity scan = scanScreen(main, ConverScanDevicesActivity.class);
		assertEquals("LINKTC-ABC123", listed(scan));
		App.pick(scan, R.id.listView1, 0);
		App.waitForFinish(scan);
		assertEquals(NUMBER + "@accounts.example", cloud.boundTo("21abc123"));
		assertEquals("ABC123", prefs().getDevName());
	}

	@Test
	public void theStartScanOffersTheThermometerFound() {
		final MainActivity main = mainScreen(false);
		// Logged out and with no device, the start-up scan is expected to offer the thermometer in
		// a dialog; the wait polls for the latest dialog to show.
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add LINKTC-ABC123 as your device?",
				shadowOf(dialog).getMessage());
		// Accepting stores the device under the no-login key and shows its name as the default on
		// the main screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("ABC123", prefs().getDevNameNoLogin());
		assertEquals("ABC123", ((TextView) main.findViewById(R.id.tvdefault)).getText());
	}

	@Test
	public void unbindingFromTheAccountPageClearsTheDevice() {
		// Bound before log-in, so the device arrives with the log-in.
		cloud.bind("21abc123", NUMBER);
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		assertEquals("ABC123", prefs().getDevName());
		AccountTest.accountPage(settings);
		// Unbind returns to the main screen with a toast, removes the binding on the server and
		// clears the stored name.
		App.tap(settings, R.id.unbind);
		App.next(settings, MainActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unbindsucess), App.toast());
		assertNull(cloud.boundTo("21abc123"));
		assertEquals("", prefs().getDevName());
	}
}
