package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenleto.HttpUtils;
import com.gallalix.bluetooth.BluetoothUtil;
import com.sl.util.AudioUtils;
import com.sl.util.SharepreUtils;
import com.solvefen.util.UpgradeManager;
import com.solvefen.util.UpgradeManagerBackgr;
import com.zendatro.bleutil.BluetoothLeUtils;

import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SplashActivity;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.host.Phone;
import health.linktop.wtb.service.AlarmReceiver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as its user would: from the splash on, tapping, typing and waiting. */
public class App {

	/**
	 * Drops what the app keeps in static singletons, as a new process would: Robolectric keeps
	 * them from one test to the next.
	 */
	public static void newProcess() {
		// The field names must match the app's static fields; a renamed field ends the test here
		// with an AssertionError.
		try {
			set(SharepreUtils.class, "spUtil", null);
			set(HttpUtils.class, "httpUtils", null);
			set(DBHelper.class, "mInstance", null);
			set(BluetoothUtil.class, "util", construct(BluetoothUtil.class));
			set(BluetoothUtil.class, "bluetooth", BluetoothAdapter.getDefaultAdapter());
			set(BluetoothLeUtils.class, "util", construct(BluetoothLeUtils.class));
			set(BluetoothLeUtils.class, "mBluetoothLeService", null);
			set(AudioUtils.class, "mediaPlayer", null);
			set(AudioUtils.class, "isMediaPlaying", false);
			set(AlarmReceiver.class, "mFloatLayout", null);
			set(AlarmReceiver.class, "isdialogshow", false);
			set(AlarmReceiver.class, "isfirstshow", true);
			set(UpgradeManager.class, "excuting", false);
			set(UpgradeManagerBackgr.class, "excuting", false);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The receiver is null because every field set here is static.
		field.set(null, value);
	}

	private static Object construct(Class<?> type) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** The way from SplashActivity, through the help on the first run, to the main screen. */
	public static Activity mainScreen(boolean ble) {
		return throughHelp(splash(ble));
	}

	/** A new process on a phone with Bluetooth on, BLE or not, opening SplashActivity. */
	public static Activity splash(boolean ble) {
		// The singletons are dropped before the phone is set up and the splash starts, so nothing
		// built in an earlier test is used.
		newProcess();
		Phone.setUp(RuntimeEnvironment.getApplication(), ble);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Kept so next, close and the other steps can drive this screen's lifecycle.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Taps through the help on the first run and follows splash to the main screen. */
	public static Activity throughHelp(Activity splash) {
		// The help shows only on the first run; two taps get through it.
		if (SharepreUtils.getInstance(splash).getIsFirst()) {
			final View help = splash.findViewById(R.id.imageView1);
			// The help picks up its click listener only after a while, and a tap before that does
			// nothing.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return help.hasOnClickListeners();
				}
			});
			help.performClick();
			help.performClick();
		}
		return next(splash, MainActivity.class);
	}

	/**
	 * Runs the main thread's work, its clock going with real time, until done is true, for at
	 * most 20 seconds or the seconds given.
	 */
	public static void waitFor(Callable<Boolean> done) {
		waitFor(done, 20);
	}

	public static void waitFor(Callable<Boolean> done, int seconds) {
		// The multiplication is done in long, so a large number of seconds can't overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				// The looper clock and the real clock each move on 20 ms a round, so timers in the
				// app stay in step with the servers running on other threads.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the row at position of the list with id in from. */
	public static void pick(Activity from, int id, int position) {
		shadowOf((ListView) from.findViewById(id)).performItemClick(position);
		idle();
		// Picking a row may finish the screen; if it does, its opener comes back.
		returnIfFinished(from);
	}

	/** Waits for activity to finish by itself, and returns to the one that opened it. */
	public static void waitForFinish(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		returnIfFinished(activity);
	}

	/** Runs the main thread's work, its clock going with real time, for seconds. */
	public static void runFor(int seconds) {
		final long end = System.currentTimeMillis() + seconds * 1000L;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		}, seconds + 1);
	}

	/** A finger's tap at (x, y) of view. */
	public static void tapAt(View view, float x, float y) {
		// The finger goes down at 0 ms and up at 50 ms, which makes a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the middle of the main screen's bottom bar, which opens the history. */
	public static void tapBottomBar(Activity main) {
		View panel = main.findViewById(R.id.slideup);
		View bar = main.findViewById(R.id.bottom_action_bar_container2);
		// The middle of the bar: with dragView's top at 800 and a bar 60 high, the tap goes to y =
		// 830.
		tapAt(panel, panel.getWidth() / 2f, main.findViewById(R.id.dragView).getTop() + bar.getHeight() / 2f);
	}

	/** Runs the main thread's work that is due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with id in from, scrolled onto the screen as a user would. */
	public static void tap(Activity from, int id) {
		View view = from.findViewById(id);
		// performClick would work on a hidden view too, so the test fails here instead of tapping
		// what a user couldn't reach.
		if (!onScreen(view)) {
			fail(from.getResources().getResourceEntryName(id) + " can't be reached");
		}
		view.performClick();
		// Runs the work the click posted, so its effects can be seen on return.
		shadowOf(Looper.getMainLooper()).idle();
		returnIfFinished(from);
	}

	public static void type(Activity in, int id, String text) {
		((TextView) in.findViewById(id)).setText(text);
	}

	private static Intent started(final Activity from, Class<?> type) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so each started screen is
				// seen only once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// Fails with both class names when a different screen was started.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Waits for from to start an activity, checks that it is a type, and starts it over from. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from, type);
		ActivityController<?> previous = controllers.get(from);
		// A screen is paused and stopped only once, and not at all when it is finishing, because
		// close will stop it.
		if (previous != null && !from.isFinishing() && stopped.add(from)) {
			previous.pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		// The opener is recorded so returnIfFinished can bring it back.
		openers.put(controller.get(), from);
		return controller.get();
	}

	/**
	 * The insertion order of this map is the order in which closeAll closes the screens.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<Activity, ActivityController<?>>();
	private static final Map<Activity, Activity> openers = new HashMap<Activity, Activity>();
	private static final Set<Activity> stopped = new HashSet<Activity>();

	/** When activity finished, the one that opened it gets its result, if it asked, and comes back. */
	private static void returnIfFinished(Activity activity) {
		Activity opener = openers.get(activity);
		// Only an opener that was stopped here is brought back, and removing it from stopped means
		// it comes back only once.
		if (activity.isFinishing() && opener != null && stopped.remove(opener)) {
			try {
				// Throws when the opener didn't start the screen for a result; the catch below
				// handles that case.
				shadowOf(opener).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			} catch (RuntimeException notForResult) {
				// opened without asking for a result
			}
			close(activity);
			// The opener restarts only after the finished screen is destroyed, as it would on the
			// phone.
			controllers.get(opener).restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Ends the test's session: measuring off and every screen closed. */
	public static void closeAll() {
		// A copy, because close takes each screen out of controllers.
		for (Activity activity : new ArrayList<Activity>(controllers.keySet())) {
			if (activity instanceof MainActivity) {
				((CompoundButton) activity.findViewById(R.id.auto_animate_switch)).setChecked(false);
			}
			close(activity);
		}
		openers.clear();
		stopped.clear();
	}

	/**
	 * Waits for from to start back, which is single-task and still open underneath; closes from
	 * if it finished and brings back to the front.
	 */
	public static void backTo(Activity from, Activity back) {
		started(from, back.getClass());
		// from may already be closed; close on a screen that is no longer held would fail.
		if (controllers.containsKey(from) && from.isFinishing()) {
			close(from);
		}
		if (stopped.remove(back)) {
			controllers.get(back).restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen turns off and on again while activity shows. */
	public static void screenOffAndOn(Activity activity) {
		controllers.get(activity).pause().stop().restart().resume();
		idle();
	}

	/** The system re-creates activity, as on turning the phone; returns the new one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		ActivityController<?> controller = controllers.remove(activity);
		// Recreating makes a new instance; the maps and the stopped mark move to it below.
		controller.recreate();
		controllers.put(controller.get(), controller);
		openers.put(controller.get(), openers.remove(activity));
		if (stopped.remove(activity)) {
			stopped.add(controller.get());
		}
		idle();
		return (T) controller.get();
	}

	/** The user leaves activity for good, as Back or the system would close it. */
	public static void close(Activity activity) {
		ActivityController<?> controller = controllers.remove(activity);
		// A screen that was already stopped is only destroyed.
		if (!stopped.remove(activity)) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	/** Whether the view can be seen, scrolled onto the screen as a user would. */
	private static boolean onScreen(View view) {
		// With immediate set, any scrolling container moves the view into sight now, before it is
		// checked.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** Whether a view showing the string res is on the screen of activity, scrolled to it if need be. */
	public static boolean shows(Activity activity, int res) {
		return shows(activity.getWindow().getDecorView(), activity.getString(res));
	}

	private static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return onScreen(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text of the last toast shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A plain text toast has its text; a toast with a custom view has it in one of two text
		// views.
		if (ShadowToast.getTextOfLatestToast() != null) {
			return ShadowToast.getTextOfLatestToast();
		}
		View view = toast.getView();
		TextView text = (TextView) view.findViewById(R.id.textView_toast);
		if (text == null) {
			text = (TextView) view.findViewById(R.id.textView_toast_error);
		}
		// Throws when the toast's view has neither of the two text views.
		return text.getText().toString();
	}

	/** Waits for the toast with the string res. */
	public static void waitForToast(int res) {
		waitForText(RuntimeEnvironment.getApplication().getString(res));
	}

	/** Waits for the toast with text. */
	public static void waitForText(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}
}
