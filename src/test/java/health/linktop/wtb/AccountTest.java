/*
 * Runs the app's account flows as a user would, against a Cloud server started before each test
 * and stopped once every screen is closed. The flows are checking a phone number, registering with
 * an SMS code, logging in, resetting or changing the password, logging out, push registration and
 * the splash's device lookup. The static helpers chain screens from the main screen through
 * Settings and the log-in entry to the phone-number screen. Each App.next call waits for the
 * started activity and fails if its class is not the one expected; BindTest reuses logIn and
 * accountPage.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenleto.HttpUtils;
import com.fenleto.SMS_FogortActivity;
import com.fenleto.SMS_LogoinActivity;
import com.fenleto.SMS_NumActivity;
import com.fenleto.SMS_RandLActivity;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.activities.LoginActivity;
import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.host.Cloud;
import health.linktop.wtb.host.Converter;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String NUMBER = "13812345678";
	private Cloud cloud;

	@Before
	public void startServers() throws Exception {
		cloud = Cloud.start();
	}

	@After
	public void stopServers() {
		App.closeAll();
		cloud.stop();
	}

	private static SharepreUtils prefs() {
		// Asks for the instance on every call because App.newProcess drops the singleton whenever
		// a splash starts.
		return SharepreUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Main screen, Settings, Account, the log-in entry, the phone-number screen. */
	static SMS_RandLActivity phoneScreen() {
		// true runs the phone with BLE; each step waits for the screen it taps into.
		Activity main = App.mainScreen(true);
		App.tap(main, R.id.img_setting);
		SettingActivity settings = App.next(main, SettingActivity.class);
		App.tap(settings, R.id.account);
		LoginActivity login = App.next(settings, LoginActivity.class);
		App.tap(login, R.id.tvlogin);
		return App.next(login, SMS_RandLActivity.class);
	}

	/**
	 * Types number on the phone-number screen and submits it; expected is the screen the app
	 * should open, the registration screen for a new number and the password screen for a known
	 * one.
	 */
	static Activity enterNumber(String number, Class<? extends Activity> expected) {
		SMS_RandLActivity phone = phoneScreen();
		App.type(phone, R.id.edit_nr_number, number);
		App.tap(phone, R.id.btn_nr_ms);
		return App.next(phone, expected);
	}

	/** Logs in with the password screen; returns the Settings screen it opens. */
	static SettingActivity logIn(String number, String password) {
		// Goes through the password screen, so the account must already exist on the server.
		Activity screen = enterNumber(number, SMS_LogoinActivity.class);
		App.type(screen, R.id.edit_nep_password, password);
		App.tap(screen, R.id.btn_nep_loin);
		return App.next(screen, SettingActivity.class);
	}

	@Test
	public void accountEntryLeadsToThePhoneScreenAndBack() {
		SMS_RandLActivity phone = phoneScreen();
		// The title bar is an included layout, so its title and back views are looked up inside
		// include_nr.
		TextView title = (TextView) phone.findViewById(R.id.include_nr).findViewById(R.id.titlebar_title);
		assertEquals(phone.getString(R.string.loginandreg), title.getText().toString());
		phone.findViewById(R.id.include_nr).findViewById(R.id.titlebar_back).performClick();
		// Back starts LoginActivity again, because LoginActivity finished itself when it opened
		// this screen.
		App.next(phone, LoginActivity.class);
	}

	@Test
	public void phoneCheckSendsNewNumbersToRegistrationAndKnownOnesToThePassword() {
		// Before addAccount the number leads to registration; after it, the same number leads to
		// the password screen with the notice below.
		enterNumber(NUMBER, SMS_NumActivity.class);
		cloud.addAccount(NUMBER, "secret1");
		Activity login = enterNumber(NUMBER, SMS_LogoinActivity.class);
		assertEquals("The number 13812345678 is already registered. Please log in.",
				((TextView) login.findViewById(R.id.text_nep)).getText().toString());

		SMS_RandLActivity phone = phoneScreen();
		// An eleven-digit number that the app rejects with the wrong-number toast.
		App.type(phone, R.id.edit_nr_number, "12345678901");
		App.tap(phone, R.id.btn_nr_ms);
		App.waitForToast(R.string.wrongphonenum);
	}

	/** Waits for the SMS code the account server sends to NUMBER. */
	private void waitForCode() {
		// Polls with the main looper running so the app's send-code request can be answered; fails
		// after the default 20 s.
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.code(NUMBER) != null;
			}
		});
	}

	@Test
	public void registeringWithTheSmsCodeLogsIn() {
		final Activity register = enterNumber(NUMBER, SMS_NumActivity.class);
		waitForCode();
		// The password contains + and &, and the assertion below checks that the server receives
		// them unchanged.
		App.type(register, R.id.edit_nrl_psw_1, "secret+&1");
		App.type(register, R.id.edit_nrl_psw_2, "secret+&1");
		String code = cloud.code(NUMBER);
		// Picks a code that cannot match the real one: 000001 if the server sent 000000, otherwise
		// 000000.
		App.type(register, R.id.edit_nrl_wn, code.equals("000000") ? "000001" : "000000");
		App.tap(register, R.id.btn_nrl_register);
		App.waitForToast(R.string.wrongcode);

		// Same screen, now with the right code, which logs in and opens Settings.
		App.type(register, R.id.edit_nrl_wn, code);
		App.tap(register, R.id.btn_nrl_register);
		SettingActivity settings = App.next(register, SettingActivity.class);
		assertEquals("secret+&1", cloud.password(NUMBER));
		assertTrue(prefs().getIsLogin());
		// Settings shows the number masked: the first three and last four digits kept, the middle
		// four as stars.
		assertEquals("138****5678", ((TextView) settings.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void loggingInNeedsTheRightPassword() {
		cloud.addAccount(NUMBER, "secret1");
		Activity screen = enterNumber(NUMBER, SMS_LogoinActivity.class);
		App.type(screen, R.id.edit_nep_password, "wrong12");
		App.tap(screen, R.id.btn_nep_loin);
		App.waitForToast(R.string.wrongpwd);
		assertFalse(prefs().getIsLogin());
		// Checks the client directly between the screen's failed and next log-ins: SetUserInfo for
		// a number with no account on the server gets token status 1010, with nullCssApi called
		// before and after.
		HttpUtils.newInstance(screen).nullCssApi();
		assertEquals(1010, (int) HttpUtils.newInstance(screen).SetUserInfo("13900000000@accounts.example",
				"secret1").getToken().getStatus());
		HttpUtils.newInstance(screen).nullCssApi();

		App.type(screen, R.id.edit_nep_password, "secret1");
		App.tap(screen, R.id.btn_nep_loin);
		SettingActivity settings = App.next(screen, SettingActivity.class);
		assertTrue(prefs().getIsLogin());
		assertEquals("138****5678", ((TextView) settings.findViewById(R.id.textView3)).getText().toString());
	}

	/** Settings' Account page, from the list on the left. */
	static void accountPage(final SettingActivity settings) {
		ListView list = (ListView) settings.findViewById(R.id.listView1);
		// Position 3 of the left list is the Account page; the wait ends once its logout view can
		// be found.
		shadowOf(list).performItemClick(3);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return settings.findViewById(R.id.logout) != null;
			}
		});
	}

	/**
	 * Finishes a reset screen that has already asked for a code: enters the server's latest code
	 * and the new password twice, submits, then checks Settings opens, the server holds the
	 * password and the app is logged in.
	 */
	private void resetPassword(Activity forgot, String password) {
		waitForCode();
		App.type(forgot, R.id.edit_nrp_num, cloud.code(NUMBER));
		App.type(forgot, R.id.edit_nrp_psw1, password);
		App.type(forgot, R.id.edit_nrp_psw2, password);
		App.tap(forgot, R.id.btn_nrp_gs);
		App.next(forgot, SettingActivity.class);
		assertEquals(password, cloud.password(NUMBER));
		assertTrue(prefs().getIsLogin());
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() {
		cloud.addAccount(NUMBER, "secret1");
		Activity screen = enterNumber(NUMBER, SMS_LogoinActivity.class);
		App.tap(screen, R.id.btn_nep_forgot);
		resetPassword(App.next(screen, SMS_FogortActivity.class), "new+pass&1");
	}

	@Test
	public void aResetWhoseLogInFailedCanBeMadeAgain() throws Exception {
		cloud.addAccount(NUMBER, "secret1");
		Activity screen = enterNumber(NUMBER, SMS_LogoinActivity.class);
		App.tap(screen, R.id.btn_nep_forgot);
		SMS_FogortActivity forgot = App.next(screen, SMS_FogortActivity.class);
		waitForCode();
		// With the API down, submitting shows the network-error toast and leaves the app logged
		// out.
		cloud.stopApi();
		App.type(forgot, R.id.edit_nrp_num, cloud.code(NUMBER));
		App.type(forgot, R.id.edit_nrp_psw1, "newpass1");
		App.type(forgot, R.id.edit_nrp_psw2, "newpass1");
		App.tap(forgot, R.id.btn_nrp_gs);
		App.waitForToast(R.string.netwrong);
		assertFalse(prefs().getIsLogin());

		cloud.startApi();
		// Moves the main clock on 121 s before tapping for a new code; resetPassword then uses
		// whatever code the server holds for NUMBER.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		App.tap(forgot, R.id.btn_nrp_gn);
		resetPassword(forgot, "newpass2");
	}

	@Test
	public void thePasswordIsChangedFromTheAccountPage() {
		cloud.addAccount(NUMBER, "secret1");
		SettingActivity settings = logIn(NUMBER, "secret1");
		accountPage(settings);
		// Change password on the Account page opens the same reset screen as the
		// forgotten-password path.
		App.tap(settings, R.id.changepwd);
		resetPassword(App.next(settings, SMS_FogortActivity.class), "newpass2");
	}

	@Test
	public void loggingOutClearsTheAccountAndTheDevice() {
		cloud.addAccount(NUMBER, "secret1");
		// Bound before log-in, so the device arrives with the log-in; the app is expected to store
		// the name as ABC123.
		cloud.bind("21ABC123", NUMBER);
		SettingActivity settings = logIn(NUMBER, "secret1");
		assertEquals("ABC123", prefs().getDevName());
		accountPage(settings);
		App.tap(settings, R.id.logout);
		App.next(settings, MainActivity.class);
		assertFalse(prefs().getIsLogin());
		// Logging out empties both the user name and the device name, not just the log-in flag.
		assertEquals("", prefs().getUserName());
		assertEquals("", prefs().getDevName());
	}

	@Test
	public void theMainScreenBindsPushWhenLoggedIn() {
		cloud.addAccount(NUMBER, "secret1");
		SettingActivity settings = logIn(NUMBER, "secret1");
		// The back arrow from Settings opens the main screen, which registers for push once logged
		// in.
		App.tap(settings, R.id.icon_back);
		final Activity main = App.next(settings, MainActivity.class);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.push(NUMBER) != null;
			}
		});
		// The server's push record for the number must end with a comma and this device's push
		// registration ID.
		assertTrue(cloud.push(NUMBER).endsWith("," + JPushInterface.getRegistrationID(main)));
	}

	@Test
	public void theSplashLooksUpTheDeviceBoundSinceLoggingIn() throws Exception {
		cloud.addAccount(NUMBER, "secret1");
		logIn(NUMBER, "secret1");
		// No device is known right after log-in; the binding added afterwards can only be found by
		// a fresh start through the splash.
		assertEquals("", prefs().getDevName());
		cloud.bind("21abc123", NUMBER);
		// The Converter host runs during the fresh start and is stopped in finally even if the
		// check fails.
		Converter converter = new Converter().start();
		try {
			// closeAll ends the logged-in screens, and splash(false) starts a new process without
			// BLE; newProcess only drops the preferences singleton, so the stored log-in remains.
			App.closeAll();
			App.throughHelp(App.splash(false));
			assertEquals("ABC123", prefs().getDevName());
		} finally {
			converter.stop();
		}
	}
}
