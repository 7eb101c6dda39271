/*
 * Exercises the settings pages against a Cloud started before each test, which publishes versions
 * and counts downloads. The tests cover the alarm switches and custom threshold, the reminder
 * alarm and its overlay, the sound falling back to vibration, update offers and downloads, the
 * website and record export, and the account page. start opens a new process and the cloud; stop
 * closes the screens, the sound and the cloud and restores the time zone and locale that some
 * tests change. drag moves a number picker by whole rows, overlay finds the reminder's window, and
 * waitForOffer and waitForTheDownloadDropped follow the update flow.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.util.AudioUtils;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.activities.LoginActivity;
import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.OurMMActivity;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.activities.Website;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.host.Cloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Both are taken at construction, before a test changes them, and stop puts them back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Cloud cloud;

	@Before
	public void start() throws Exception {
		App.newProcess();
		cloud = Cloud.start();
	}

	@After
	public void stop() {
		App.closeAll();
		AudioUtils.getInstance().stopmedia();
		cloud.stop();
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharepreUtils prefs() {
		return SharepreUtils.getInstance(app());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the picker with id in activity up by rows of values. */
	private static void drag(Activity activity, int id, int rows) {
		App.runFor(1);
		View picker = activity.findViewById(id);
		// The picker is taken as five rows high, so a row is a fifth of its height: a 500-pixel
		// picker gives rows of 100, and dragging 2 rows moves 201 pixels up, one pixel past the
		// row boundary. The runFor before it gives the picker time to be laid out before its size
		// is read.
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, row = picker.getHeight() / 5f;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - rows * row - 1, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - rows * row - 1, 0));
	}

	/**
	 * Tapping each switch and picking 37.7 two rows up must store defAlerm1 on, defAlerm2, voice
	 * and vibration off, and the custom alarm on at 37.7. Leaving page 0 for page 1 and coming
	 * back must show the stored values again, and the main screen shows the threshold without the
	 * picker's trailing space.
	 */
	@Test
	public void alarmChoicesAreStoredAndReadBackAndTheMainScreenFollowsThem() {
		prefs().setTempType("cel");
		Activity main = App.mainScreen(true);
		SettingActivity settings = MeasureTest.settingsPage(main, 0);
		for (int label : new int[] { R.string.defalarm1, R.string.defalarm2, R.string.customalarm,
				R.string.alarmtemp, R.string.voice, R.string.vibration }) {
			assertTrue(settings.getString(label), App.shows(settings, label));
		}
		App.tap(settings, R.id.img_defalerm1);
		App.tap(settings, R.id.img_defalerm2);
		App.tap(settings, R.id.imgvoice);
		App.tap(settings, R.id.imgvibration);
		App.tap(settings, R.id.ll_custom);
		drag(settings, R.id.picker, 2);
		assertEquals("37.7°C ", text(settings, R.id.custom_temp));
		App.tap(settings, R.id.tvsure);
		App.tap(settings, R.id.img_custom);
		assertTrue(prefs().getDefAlerm1());
		assertFalse(prefs().getDefAlerm2());
		assertFalse(prefs().getIsVoiceOn());
		assertFalse(prefs().getIsVibrationOn());
		assertTrue(prefs().getCustomAlerm());
		assertEquals(37.7, prefs().getCustomTemp(), 0.001);

		ListView pages = (ListView) settings.findViewById(R.id.listView1);
		shadowOf(pages).performItemClick(1);
		App.idle();
		shadowOf(pages).performItemClick(0);
		App.idle();
		assertEquals("37.7°C ", text(settings, R.id.custom_temp));
		assertEquals(R.drawable.chk_switch_open,
				shadowOf(((android.widget.ImageView) settings.findViewById(R.id.img_defalerm1)).getDrawable())
						.getCreatedFromResId());
		App.tap(settings, R.id.icon_back);
		App.backTo(settings, main);
		assertEquals("37.7°C", text(main, R.id.tv_customTemp));
		assertTrue(main.findViewById(R.id.tv_alertTemp2).isShown());
	}

	/**
	 * Even under the German locale the picker shows a dot. From 99.5°F, four rows of 0.1 reach
	 * 99.9°F; (99.9 − 32) × 5 / 9 ≈ 37.72 is stored as 37.7, and leaving the page keeps it.
	 */
	@Test
	public void theCustomThresholdIsPickedInFahrenheitAndStoredInCelsius() {
		Locale.setDefault(Locale.GERMANY);
		prefs().setTempType("fah");
		Activity main = App.mainScreen(true);
		SettingActivity settings = MeasureTest.settingsPage(main, 0);
		assertEquals("99.5°F ", text(settings, R.id.custom_temp));
		App.tap(settings, R.id.ll_custom);
		drag(settings, R.id.picker, 4);
		assertEquals("99.9°F ", text(settings, R.id.custom_temp));
		App.tap(settings, R.id.img_custom);
		assertEquals(37.7, prefs().getCustomTemp(), 0.001);
		App.tap(settings, R.id.icon_back);
		assertEquals(37.7, prefs().getCustomTemp(), 0.001);
	}

	@Test
	public void theReminderGoesOffAtThePickedLocalTimeAndRepeats() throws Exception {
		// A fixed zone away from UTC makes local wall-clock time differ from UTC during the check.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		SettingActivity settings = MeasureTest.settingsPage(App.mainScreen(true), 1);
		App.tap(settings, R.id.currtime);
		drag(settings, R.id.pv_hour, 1);
		App.tap(settings, R.id.tvsure);
		App.tap(settings, R.id.ll_intervaltime);
		drag(settings, R.id.picker, 1);
		App.tap(settings, R.id.tvsure);
		// Reads the picked time back from the page instead of predicting what the drag gives.
		int hour = Integer.parseInt(text(settings, R.id.currtimehour));
		int minute = Integer.parseInt(text(settings, R.id.currtimeminute));
		assertEquals("03", text(settings, R.id.intervaltime));
		App.tap(settings, R.id.remswitch);

		// The expected first alarm is the picked time today, moved on by the three-hour interval
		// until it is no longer in the past: 07:00 picked at 11:20 gives 10:00, still past, and
		// then 13:00.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.HOUR_OF_DAY, hour);
		first.set(Calendar.MINUTE, minute);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		while (first.getTimeInMillis() < System.currentTimeMillis()) {
			first.add(Calendar.HOUR_OF_DAY, 3);
		}
		assertEquals(String.format("Reminder set, first on day\n\t\t\t\t\t\t\t\t%d  %02d:%02d",
				first.get(Calendar.DAY_OF_MONTH), first.get(Calendar.HOUR_OF_DAY), first.get(Calendar.MINUTE)), App.toast());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// Three hours is 3 × 60 × 60 × 1000 = 10,800,000 ms; the trigger uses the elapsed-realtime
		// clock, so it is compared as time from now, within five seconds.
		assertEquals(3 * 60 * 60 * 1000L, alarm.interval);
		long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		assertEquals(first.getTimeInMillis() - System.currentTimeMillis(), in, 5000);
		assertTrue(prefs().getRemswitch());

		// Firing the alarm shows the overlay and plays the sound. button2 stops the sound and
		// keeps the reminder on; button1 turns it off, cancels the alarm and switches the open
		// page's switch image to closed.
		alarm.operation.send();
		App.idle();
		View overlay = overlay();
		assertTrue(AudioUtils.getInstance().isMediaPlaying());
		overlay.findViewById(R.id.button2).performClick();
		App.idle();
		assertFalse(AudioUtils.getInstance().isMediaPlaying());
		assertTrue(prefs().getRemswitch());

		alarm.operation.send();
		App.idle();
		overlay.findViewById(R.id.button1).performClick();
		App.idle();
		assertFalse(prefs().getRemswitch());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals(R.drawable.chk_switch_close,
				shadowOf(((android.widget.ImageView) settings.findViewById(R.id.remswitch)).getDrawable())
						.getCreatedFromResId());
	}

	/** The reminder's overlay, the window added last. */
	private static View overlay() {
		// The overlay is taken as the last view added to the window manager, so a window added
		// after it would be read instead.
		WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * The main screen's remind opens SettingActivity on the reminder page, and the overlay's
	 * button1 turns that page's switch back off.
	 */
	@Test
	public void theMainScreensReminderOpensTheReminderPage() throws Exception {
		Activity main = App.mainScreen(true);
		App.tap(main, R.id.remind);
		SettingActivity settings = App.next(main, SettingActivity.class);
		App.idle();
		assertTrue(settings.findViewById(R.id.remswitch).isShown());
		App.tap(settings, R.id.remswitch);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		App.idle();
		overlay().findViewById(R.id.button1).performClick();
		App.idle();
		assertEquals(R.drawable.chk_switch_close,
				shadowOf(((android.widget.ImageView) settings.findViewById(R.id.remswitch)).getDrawable())
						.getCreatedFromResId());
	}

	@Test
	public void anAlarmWhoseSoundFailsStillVibratesTheNextTime() throws Exception {
		// Registering an IOException for the default alarm URI makes the media player fail;
		// playmedia must then vibrate instead, stopmedia must stop the vibration, and a second
		// failing play must vibrate again.
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ShadowMediaPlayer.addException(DataSource.toDataSource(app(), sound), new IOException("no alarm sound"));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		AudioUtils.getInstance().playmedia(app());
		assertFalse(AudioUtils.getInstance().isMediaPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
		AudioUtils.getInstance().stopmedia();
		assertFalse(shadowOf(vibrator).isVibrating());
		AudioUtils.getInstance().playmedia(app());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	private static SettingActivity versionPage() {
		// Row 4 of the settings list is the version page.
		return MeasureTest.settingsPage(App.mainScreen(true), 4);
	}

	/** Waits for the update dialog offering the version with feature. */
	private static void waitForOffer(final String feature) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog may be null, closed, or one without update_content, so each is
				// checked before its text is read.
				android.app.Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.update_content) != null
						&& feature.equals(((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
			}
		});
	}

	private static android.app.NotificationManager notifications() {
		return (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Waits for version 1.1's download to end, its notification gone, and checks that it was not
	 * kept: the download is not an APK signed like the installed app.
	 */
	private void waitForTheDownloadDropped() {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly one download of 1.1 with no notification left, and only then
				// checks that no file remains.
				return cloud.downloads("1.1") == 1 && shadowOf(notifications()).size() == 0;
			}
		});
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BonBonBear/BonBonBear_v1.1.apk").exists());
	}

	@Test
	public void aNewerVersionIsOfferedAtTheStartAndOnCheckingAndDownloaded() throws Exception {
		// The installed app is 1.0 and 1.1 is published as 40000 zero bytes, so it is offered at
		// start; after a cancel, checking from the version page offers it again.
		assertEquals("1.0", app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName);
		cloud.publish("1.1", "Faster readings", new byte[40000]);
		Activity main = App.mainScreen(true);
		waitForOffer("Faster readings");
		ShadowDialog.getLatestDialog().findViewById(R.id.update_id_cancel).performClick();
		App.idle();

		SettingActivity settings = MeasureTest.settingsPage(main, 4);
		assertEquals("v 1.0", text(settings, R.id.softversion));
		App.tap(settings, R.id.checkupdate);
		waitForOffer("Faster readings");
		ShadowDialog.getLatestDialog().findViewById(R.id.update_id_ok).performClick();
		// shown as the download starts, before the download's end is run on the main thread
		assertEquals(1, shadowOf(notifications()).size());
		waitForTheDownloadDropped();
	}

	/**
	 * Accepting the offer shown at start downloads the file and drops it the same way.
	 */
	@Test
	public void theStartsOfferDropsADownloadNotSignedLikeTheApp() throws Exception {
		cloud.publish("1.1", "Faster readings", new byte[40000]);
		App.mainScreen(true);
		waitForOffer("Faster readings");
		ShadowDialog.getLatestDialog().findViewById(R.id.update_id_ok).performClick();
		waitForTheDownloadDropped();
	}

	/**
	 * Publishing the installed 1.0 gives isnewver instead of an offer.
	 */
	@Test
	public void theSameVersionIsReportedAsNewest() throws Exception {
		cloud.publish("1.0", "Nothing new", new byte[100]);
		SettingActivity settings = versionPage();
		App.tap(settings, R.id.checkupdate);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && app().getString(R.string.isnewver).equals(shadowOf(dialog).getMessage());
			}
		});
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		// Read as decimals, 1.10 would fall below 1.9; compared part by part, the minor part 10 is
		// above 9, so 1.10 is offered.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
		cloud.publish("1.10", "Two-digit minor", new byte[100]);
		SettingActivity settings = versionPage();
		App.tap(settings, R.id.checkupdate);
		waitForOffer("Two-digit minor");
	}

	@Test
	public void theVersionPageLeadsToTheWebsiteAndOurPage() {
		// usweb opens Website with the vendor's page loaded, and it returns false for a volume
		// key; usmm opens OurMMActivity.
		SettingActivity settings = versionPage();
		App.tap(settings, R.id.usweb);
		Activity site = App.next(settings, Website.class);
		assertEquals("http://www.vendor.example/",
				shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
		assertFalse(site.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		App.close(site);
		App.tap(settings, R.id.usmm);
		App.next(settings, OurMMActivity.class);
	}

	/**
	 * Seven clicks on the page title and then seven taps on the version export the table to a file
	 * named after the device; after six taps no file exists a second later. The first line starts
	 * with the pid and the date, separated by tabs, and carries 36.8 from the temp column, not
	 * rtemp's 36.7.
	 */
	@Test
	public void sevenTapsOnTheTitleThenOnTheVersionExportTheRecords() throws Exception {
		ContentValues values = new ContentValues();
		values.put("pid", "ABC123");
		values.put("date", 1765500000000L);
		values.put("temp", 36.8);
		values.put("rtemp", 36.7);
		DBHelper.getInstance(app()).insert("temp", values);
		SettingActivity settings = versionPage();
		View title = settings.findViewById(R.id.container).findViewById(R.id.textView1);
		for (int i = 0; i < 7; i++) {
			title.performClick();
		}
		for (int i = 0; i < 6; i++) {
			App.tap(settings, R.id.softversion);
		}
		final File export = new File(Environment.getExternalStorageDirectory(), "linktop/ABC123");
		App.runFor(1);
		assertFalse(export.exists());
		App.tap(settings, R.id.softversion);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return export.exists() && export.length() > 0;
			}
		});
		String line = new String(Files.readAllBytes(export.toPath())).split("\n")[0];
		assertTrue(line, line.startsWith("ABC123\t1765500000000\t") && line.contains("\t36.8\t"));
	}

	/**
	 * While logged out, row 3's title opens LoginActivity, and the page has no logout view.
	 */
	@Test
	public void theAccountPageLoggedOutLeadsToTheLogIn() {
		SettingActivity settings = MeasureTest.settingsPage(App.mainScreen(true), 3);
		settings.findViewById(R.id.container).findViewById(R.id.textView1).performClick();
		App.next(settings, LoginActivity.class);
		assertNull(settings.findViewById(R.id.logout));
	}
}
