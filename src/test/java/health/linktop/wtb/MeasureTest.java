/*
 * Measures with a simulated Thermometer that mainScreenWith starts and stores as the default
 * device, then follows what the main screen does with it: the reading and its unit, the state
 * text, the background colour, saved rows, alarms, notices and the reminder dialog. Temperatures
 * are given in hundredths of a degree, so 3750 shows as 37.5. After each test, stopDevices
 * restores the default locale, closes the screens, stops the thermometer and stops any alarm
 * sound. switchMeasuring, waitForText, settingsPage and background are package-visible and are
 * also used by ConverterTest and SettingsTest.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.util.AudioUtils;
import com.sl.util.SharepreUtils;
import com.sl.view.util.MySwitch;

import health.linktop.wtb.activities.DialogActivity;
import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.host.Thermometer;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	private Thermometer thermometer;

	/**
	 * Taken when JUnit builds the test instance, before any test changes the locale, so
	 * stopDevices can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void stopDevices() {
		Locale.setDefault(locale);
		App.closeAll();
		thermometer.stop();
		AudioUtils.getInstance().stopmedia();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The main screen of a user who reads in degrees Celsius and whose default device, stored as
	 * the bind dialog stores it, reads temperature.
	 */
	private MainActivity mainScreenWith(int temperature) {
		// Starts a new process, then the thermometer and the preferences, so the screen opens with
		// all of them already set.
		App.newProcess();
		thermometer = new Thermometer("ABC123", "C4:BE:84:00:00:01", temperature).start();
		SharepreUtils.getInstance(app()).setTempType("cel");
		SharepreUtils.getInstance(app()).setDevNameNoLogin(thermometer.id);
		SharepreUtils.getInstance(app()).setDevAddressNoLogin(thermometer.address);
		return (MainActivity) App.mainScreen(true);
	}

	/**
	 * One click toggles measuring; the tests call it once to start and again to stop.
	 */
	static void switchMeasuring(Activity main) {
		((MySwitch) main.findViewById(R.id.auto_animate_switch)).performClick();
	}

	static void waitForText(final Activity activity, final int id, final String text, int seconds) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads the view again on each check, so it follows the current text rather than
				// the text when the wait began.
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		}, seconds);
	}

	/** Opens Settings from main, then the page at row of its list. */
	static SettingActivity settingsPage(Activity main, int row) {
		// row is the position in the settings list; the tests use 0 for alarms, 1 for the
		// reminder, 2 for parameters, 3 for the account and 4 for the version. Idling the main
		// looper lets the clicked page appear before the activity is returned.
		App.tap(main, R.id.img_setting);
		SettingActivity settings = App.next(main, SettingActivity.class);
		shadowOf((ListView) settings.findViewById(R.id.listView1)).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	static int background(Activity main) {
		// Casts the background to ColorDrawable, so a background of any other kind throws here.
		return ((ColorDrawable) main.findViewById(R.id.mainactivitylayout).getBackground()).getColor();
	}

	private static Activity dialog(Activity main) {
		return App.next(main, DialogActivity.class);
	}

	/**
	 * At 37.5 the background must reach the colour halfway between lightorange and orange. Each
	 * channel is light − (light − orange) × 0.5, truncated: channels of 255 and 200 give 227.5, so
	 * 227. Switching off hides the reading and goes back to waittest on cyan.
	 */
	@Test
	public void measuringShowsTheReadingAndItsColourUntilSwitchedOff() {
		final MainActivity main = mainScreenWith(3750);
		switchMeasuring(main);
		waitForText(main, R.id.tvtemp, "37.5", 20);
		assertEquals(main.getString(R.string.testing), ((TextView) main.findViewById(R.id.tv_state)).getText());
		int light = main.getResources().getColor(R.color.lightorange);
		int orange = main.getResources().getColor(R.color.orange);
		final int halfway = Color.rgb((int) (Color.red(light) - (Color.red(light) - Color.red(orange)) * 0.5),
				(int) (Color.green(light) - (Color.green(light) - Color.green(orange)) * 0.5),
				(int) (Color.blue(light) - (Color.blue(light) - Color.blue(orange)) * 0.5));
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return background(main) == halfway;
			}
		});

		switchMeasuring(main);
		assertEquals(View.GONE, main.findViewById(R.id.tvtemp).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgtemp).getVisibility());
		assertEquals(main.getString(R.string.waittest), ((TextView) main.findViewById(R.id.tv_state)).getText());
		assertEquals(main.getResources().getColor(R.color.cyan), background(main));
	}

	@Test
	public void aReadingArrivesWhereTheDecimalSeparatorIsAComma() {
		// Under the German locale the reading must show as 37,5, so its text follows the default
		// locale's decimal separator.
		Locale.setDefault(Locale.GERMANY);
		MainActivity main = mainScreenWith(3750);
		switchMeasuring(main);
		waitForText(main, R.id.tvtemp, "37,5", 20);
	}

	@Test
	public void readingsAreInFahrenheitWhenParametersSaySo() {
		MainActivity main = mainScreenWith(3750);
		// Row 2's tv_fah stores "fah" at once; 37.5 × 9/5 + 32 = 99.5, the reading expected
		// afterwards.
		SettingActivity settings = settingsPage(main, 2);
		App.tap(settings, R.id.tv_fah);
		assertEquals("fah", SharepreUtils.getInstance(app()).getTempType());
		App.tap(settings, R.id.icon_back);
		App.backTo(settings, main);
		assertEquals("°F", ((TextView) main.findViewById(R.id.temptype)).getText());
		switchMeasuring(main);
		waitForText(main, R.id.tvtemp, "99.5", 20);
	}

	@Test
	public void aSteadyReadingBeepsAndShowsMonitoring() {
		MainActivity main = mainScreenWith(3680);
		switchMeasuring(main);
		// 36.8 is raised towards the 36.9 ceiling while the reading settles
		waitForText(main, R.id.tvtemp, "36.9", 20);
		waitForText(main, R.id.tv_state, main.getString(R.string.monitoring), 150);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// In an Android vibration pattern the first value is a pause, so this waits 500 ms and
		// vibrates 1000 ms, twice.
		assertArrayEquals(new long[] { 500, 1000, 500, 1000 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void readingsAreSavedEveryRecordInterval() {
		MainActivity main = mainScreenWith(3650);
		SettingActivity settings = settingsPage(main, 2);
		// The save-time menu is the application's latest PopupWindow; savetime1 is the choice that
		// defsavetime then shows as 1 min.
		App.tap(settings, R.id.defsavetime);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.savetime1)
				.performClick();
		assertEquals("1 min", ((TextView) settings.findViewById(R.id.defsavetime)).getText());
		App.tap(settings, R.id.icon_back);
		App.backTo(settings, main);
		switchMeasuring(main);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Queries the rows again on each check and closes the cursor in finally, even when
				// moveToFirst finds nothing; 3650 must be saved as rtemp 36.5 within 90 seconds.
				Cursor rows = DBHelper.getInstance(app()).query("temp", null, null, null, null);
				try {
					return rows.moveToFirst() && "ABC123".equals(rows.getString(rows.getColumnIndex("pid")))
							&& rows.getDouble(rows.getColumnIndex("rtemp")) == 36.5;
				} finally {
					rows.close();
				}
			}
		}, 90);
	}

	/**
	 * With the thermometer silent from the start, the measurement must stop within 30 seconds: a
	 * toast names the device, the switch is unchecked and the reading hidden.
	 */
	@Test
	public void noReadingForTwentySecondsEndsTheMeasurement() {
		final MainActivity main = mainScreenWith(3650);
		thermometer.setSilent(true);
		switchMeasuring(main);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "No temperature from ABC123, measurement stopped".equals(App.toast());
			}
		}, 30);
		assertFalse(((MySwitch) main.findViewById(R.id.auto_animate_switch)).isChecked());
		assertEquals(View.GONE, main.findViewById(R.id.tvtemp).getVisibility());
	}

	/**
	 * Reporting the app's only process as background makes a 38.6 reading open DialogActivity with
	 * highttemp, play the alarm, vibrate and post one notification. Turning the screen off and on
	 * keeps the sound, and button2 stops it and opens SettingActivity with isremind true.
	 */
	@Test
	public void aFeverRingsInTheBackgroundAndTheAnswerOpensTheReminder() {
		MainActivity main = mainScreenWith(3860);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				main.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		switchMeasuring(main);
		Activity dialog = dialog(main);
		assertEquals(main.getString(R.string.highttemp), ((TextView) dialog.findViewById(R.id.textView1)).getText());
		assertTrue(AudioUtils.getInstance().isMediaPlaying());
		assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(1, shadowOf((android.app.NotificationManager) main
				.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		App.screenOffAndOn(dialog);
		assertTrue(AudioUtils.getInstance().isMediaPlaying());

		App.tap(dialog, R.id.button2);
		SettingActivity settings = App.next(main, SettingActivity.class);
		assertTrue(settings.getIntent().getBooleanExtra("isremind", false));
		assertFalse(AudioUtils.getInstance().isMediaPlaying());
	}

	/**
	 * Row 0's img_custom turns the custom alarm on; 37.6 then rings midtemp, and button2 leads to
	 * the fevertips title within five seconds.
	 */
	@Test
	public void theCustomAlarmRingsOverItsThresholdAndTheAnswerOpensTheTips() {
		MainActivity main = mainScreenWith(3650);
		SettingActivity settings = settingsPage(main, 0);
		App.tap(settings, R.id.img_custom);
		assertTrue(SharepreUtils.getInstance(app()).getCustomAlerm());
		App.tap(settings, R.id.icon_back);
		App.backTo(settings, main);
		switchMeasuring(main);
		waitForText(main, R.id.tvtemp, "36.9", 20);
		thermometer.setTemperature(3760);
		Activity dialog = dialog(main);
		assertEquals(main.getString(R.string.midtemp), ((TextView) dialog.findViewById(R.id.textView1)).getText());
		App.tap(dialog, R.id.button2);
		waitForText(main, R.id.textView4, main.getString(R.string.fevertips), 5);
	}

	/**
	 * After button1 dismisses the alarm at 38.6, a rise from 38.4 to 38.7 starts no activity, and
	 * only a fall to 38.2 lets 38.6 open the dialog again. So 38.4 does not re-arm the alarm but
	 * 38.2 does.
	 */
	@Test
	public void anAlarmRingsAgainOnlyAfterTheTemperatureFellBack() {
		MainActivity main = mainScreenWith(3860);
		switchMeasuring(main);
		App.tap(dialog(main), R.id.button1);
		thermometer.setTemperature(3840);
		waitForText(main, R.id.tvtemp, "38.4", 20);
		thermometer.setTemperature(3870);
		waitForText(main, R.id.tvtemp, "38.7", 20);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		thermometer.setTemperature(3820);
		waitForText(main, R.id.tvtemp, "38.2", 20);
		thermometer.setTemperature(3860);
		dialog(main);
	}

	/**
	 * Low battery must show both the battlow icon and the battlowtoast notice; clearing it hides
	 * the icon, and silence must bring nosignal within 75 seconds.
	 */
	@Test
	public void lowBatteryAndLostSignalAreShown() {
		final MainActivity main = mainScreenWith(3650);
		thermometer.setBatteryLow(true);
		switchMeasuring(main);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.battlow).isShown() && App.shows(main, R.string.battlowtoast);
			}
		}, 40);
		thermometer.setBatteryLow(false);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !main.findViewById(R.id.battlow).isShown();
			}
		}, 40);
		thermometer.setSilent(true);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.shows(main, R.string.nosignal);
			}
		}, 75);
	}
}
