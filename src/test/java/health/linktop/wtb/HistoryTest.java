/*
 * Checks the history panel, the page for one day and the tips list on the main screen, with
 * readings written straight into the temp table before the screen opens. Each test starts a new
 * process and closes every screen when it ends. The helpers build timestamps, save rows for device
 * ABC123, and wait until a list is shown and filled before any row is read. made asks the adapter
 * for a new row view, while row takes the child the list has already laid out and asserts that it
 * is on screen.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.util.SharepreUtils;

import health.linktop.wtb.activities.AddNewTipsActivity;
import health.linktop.wtb.activities.HistoryActivity;
import health.linktop.wtb.db.DBHelper;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void newProcess() {
		App.newProcess();
	}

	@After
	public void close() {
		App.closeAll();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Local time in 2025: month (1-12), day, hour, minute. */
	private static long at(int month, int day, int hour, int minute) {
		// clear() resets every field, so seconds and milliseconds are zero and equal calls give
		// equal values; the month is given as month - 1 because Calendar counts months from zero,
		// so at(3, 14, 8, 0) sets month 2, which is March.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2025, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	private static void saved(long date, double temp) {
		// Stores the same value as temp and rtemp, so the row reads the same whichever column the
		// screen shows.
		ContentValues values = new ContentValues();
		values.put("pid", "ABC123");
		values.put("date", date);
		values.put("temp", temp);
		values.put("rtemp", temp);
		DBHelper.getInstance(app()).insert("temp", values);
	}

	/** The main screen of a user with the default device ABC123, reading in unit. */
	private static Activity mainScreen(String unit) {
		// Sets the unit, and ABC123 as the default device to match the pid that saved writes,
		// before the main screen opens.
		SharepreUtils.getInstance(app()).setTempType(unit);
		SharepreUtils.getInstance(app()).setDevNameNoLogin("ABC123");
		return App.mainScreen(true);
	}

	private static ListView waitForList(final Activity activity, final int id) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(id);
				// All three checks are needed: the view can be absent until its panel opens, and
				// rows are read only once the list is shown with at least one item.
				return list != null && list.isShown() && list.getCount() > 0;
			}
		});
		return (ListView) activity.findViewById(id);
	}

	/** The row at position as its list's adapter makes it. */
	private static View made(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row at position as the list shows it. */
	private static View row(ListView list, int position) {
		// Children are indexed from the first visible position, so position 11 with position 8
		// first visible is child 3; the assertion fails when the row is scrolled out of view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(row != null && row.isShown());
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theHistoryGroupsTheReadingsByMonthAndDay() {
		saved(at(3, 14, 8, 0), 36.5);
		saved(at(3, 14, 9, 30), 37.8);
		saved(at(3, 14, 11, 0), 36.9);
		for (int day = 1; day <= 9; day++) {
			saved(at(5, day, 12, 0), 36.6);
		}
		Activity main = mainScreen("cel");
		App.tapBottomBar(main);
		ListView history = waitForList(main, R.id.lv_history);
		// May, its nine days newest first, then March and its one day
		assertEquals(12, history.getCount());
		// Positions: 0 is the May header, 1 to 9 are the days from the 9th down, 10 is the March
		// header and 11 is the 14th; that makes 12.
		assertEquals(View.GONE, row(history, 0).findViewById(R.id.item_card).getVisibility());
		assertEquals("May", text(row(history, 0), R.id.tv_month));
		// the header row laid out a second time stays a header
		made(history, 0);
		assertEquals(View.VISIBLE, made(history, 0).findViewById(R.id.tv_month).getVisibility());
		// Position 9 is a day, so its month label must be gone, while position 0 made a second
		// time must still show its month.
		assertEquals(View.GONE, made(history, 9).findViewById(R.id.tv_month).getVisibility());
		assertEquals("09", text(row(history, 1), R.id.tv_day));
		View up = main.findViewById(R.id.img2top);
		assertTrue(up.isShown());

		// Picking entry 2 of the month list must bring positions 10 and 11 on screen, because row
		// asserts that each one is shown.
		App.pick(main, R.id.lvmonth, 2);
		App.runFor(1);
		assertEquals("2025", text(row(history, 10), R.id.tvyear));
		View march14 = row(history, 11);
		// The day row carries the day's highest reading, 37.8 at 09:30, out of 36.5, 37.8 and
		// 36.9, and the healthy range after two spaces.
		assertEquals(app().getString(R.string.thehighttemp) + " 37.8°C", text(march14, R.id.tv_hightest));
		assertEquals("09:30", text(march14, R.id.tv_time1));
		assertEquals(app().getString(R.string.healthtemp) + "  36.0°C ~ 37.0°C", text(march14, R.id.tv_healthest));
		// img2top, shown while the list is open, scrolls the list back until position 0 is first.
		up.performClick();
		App.runFor(1);
		assertEquals(0, history.getFirstVisiblePosition());
	}

	/**
	 * Three readings on one day give four rows: the head, then 11:00, 09:30 and 08:00. Only 37.8
	 * is drawn in red, not 36.9. The chart and the day's title must be there again after both
	 * activities are recreated.
	 */
	@Test
	public void aDayListsItsReadingsNewestFirstAndChartsThem() {
		saved(at(3, 14, 8, 0), 36.5);
		saved(at(3, 14, 9, 30), 37.8);
		saved(at(3, 14, 11, 0), 36.9);
		Activity main = mainScreen("cel");
		App.tapBottomBar(main);
		ListView history = waitForList(main, R.id.lv_history);
		// Position 1 is the only day, 14 March, and tapping its card opens HistoryActivity.
		row(history, 1).findViewById(R.id.item_card).performClick();
		HistoryActivity day = App.next(main, HistoryActivity.class);
		ListView readings = waitForList(day, R.id.listView1);
		// the first row is the list's head
		assertEquals(4, readings.getCount());
		View latest = row(readings, 1);
		assertEquals("11:00", text(latest, R.id.hisdate));
		assertEquals("36.9°C", text(latest, R.id.histemp));
		View fever = row(readings, 2);
		assertEquals("37.8°C", text(fever, R.id.histemp));
		assertEquals(Color.RED, ((TextView) fever.findViewById(R.id.histemp)).getCurrentTextColor());
		assertFalse(Color.RED == ((TextView) latest.findViewById(R.id.histemp)).getCurrentTextColor());
		FrameLayout chart = (FrameLayout) day.findViewById(R.id.frame_1);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertEquals("2025-03-14", ((TextView) day.findViewById(R.id.textView1)).getText().toString());

		App.recreate(main);
		day = App.recreate(day);
		chart = (FrameLayout) day.findViewById(R.id.frame_1);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertEquals("2025-03-14", ((TextView) day.findViewById(R.id.textView1)).getText().toString());
	}

	/**
	 * In Fahrenheit, 37.8 becomes 37.8 × 9/5 + 32 = 100.04, shown as 100.0°F and red, and 37.2
	 * becomes 98.96, shown as 99.0°F and not red. Newest first, row 1 holds the 09:30 reading and
	 * row 2 the 08:00 one.
	 */
	@Test
	public void inFahrenheitOnlyFeverReadingsAreRed() {
		saved(at(3, 14, 8, 0), 37.2);
		saved(at(3, 14, 9, 30), 37.8);
		Activity main = mainScreen("fah");
		App.tapBottomBar(main);
		ListView history = waitForList(main, R.id.lv_history);
		assertEquals(app().getString(R.string.thehighttemp) + " 100.0°F", text(row(history, 1), R.id.tv_hightest));
		row(history, 1).findViewById(R.id.item_card).performClick();
		HistoryActivity day = App.next(main, HistoryActivity.class);
		ListView readings = waitForList(day, R.id.listView1);
		TextView fever = (TextView) row(readings, 1).findViewById(R.id.histemp);
		TextView normal = (TextView) row(readings, 2).findViewById(R.id.histemp);
		assertEquals("100.0°F", fever.getText().toString());
		assertEquals(Color.RED, fever.getCurrentTextColor());
		assertEquals("99.0°F", normal.getText().toString());
		assertFalse(Color.RED == normal.getCurrentTextColor());
	}

	/**
	 * Waits for the tips list to be shown with exactly count items; only an exact count shows that
	 * one tip was added.
	 */
	private static void waitForTips(final Activity main, final int count) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView tips = (ListView) main.findViewById(R.id.listView1);
				return tips != null && tips.isShown() && tips.getCount() == count;
			}
		});
	}

	/**
	 * The tips open with three built-in entries. AddNewTipsActivity refuses empty text with
	 * tipstoastnul, and a saved tip appears as a fourth item titled mytips. Picking that item
	 * reopens it with its text so it can be edited in place, while the built-in tip at 0 opens
	 * with tip1 and cannot be edited.
	 */
	@Test
	public void theTipsShowTheBuiltInOnesAndTheUsersWhichCanBeAddedAndEdited() {
		Activity main = mainScreen("cel");
		App.tap(main, R.id.imgtip2);
		App.backTo(main, main);
		waitForTips(main, 3);
		assertEquals(app().getString(R.string.fevertips), text(main.getWindow().getDecorView(), R.id.textView4));
		View add = main.findViewById(R.id.tipsmgmt);
		assertTrue(add.isShown());

		App.tap(main, R.id.tipsmgmt);
		Activity tip = App.next(main, AddNewTipsActivity.class);
		App.tap(tip, R.id.imageView2);
		assertEquals(app().getString(R.string.tipstoastnul), App.toast());
		App.type(tip, R.id.editText1, "Drink warm water");
		App.tap(tip, R.id.imageView2);
		waitForTips(main, 4);
		ListView tips = (ListView) main.findViewById(R.id.listView1);
		assertEquals(app().getString(R.string.mytips), text(made(tips, 3), R.id.title));
		assertEquals("Drink warm water", text(made(tips, 3), R.id.subtitle));

		App.pick(main, R.id.listView1, 3);
		tip = App.next(main, AddNewTipsActivity.class);
		assertEquals("Drink warm water", text(tip.getWindow().getDecorView(), R.id.editText1));
		App.type(tip, R.id.editText1, "Drink warm water often");
		App.tap(tip, R.id.imageView2);
		// The edit changes item 3 instead of adding an item; made reads the item straight from the
		// adapter.
		assertEquals("Drink warm water often", text(made(tips, 3), R.id.subtitle));

		App.pick(main, R.id.listView1, 0);
		tip = App.next(main, AddNewTipsActivity.class);
		assertFalse(tip.findViewById(R.id.editText1).isEnabled());
		assertEquals(app().getString(R.string.tip1), text(tip.getWindow().getDecorView(), R.id.editText1));
	}

	/**
	 * The header's back arrow and the back key both close the history panel: lvmonth is then gone
	 * and the main temperature image is shown again. A volume key must make onKeyDown return
	 * false, which marks the event as not handled.
	 */
	@Test
	public void theBackArrowAndBackCloseThePanel() {
		Activity main = mainScreen("cel");
		App.tapBottomBar(main);
		waitForList(main, R.id.lvmonth);
		App.tap(main, R.id.imgback);
		App.runFor(1);
		assertEquals(null, main.findViewById(R.id.lvmonth));
		assertEquals(app().getString(R.string.history), text(main.getWindow().getDecorView(), R.id.textView4));

		App.tapBottomBar(main);
		waitForList(main, R.id.lvmonth);
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.runFor(1);
		assertEquals(null, main.findViewById(R.id.lvmonth));
		assertTrue(main.findViewById(R.id.imgtemp).isShown());
	}
}
