/*
 * Runs the app's record sync against the in-memory Cloud. Readings are written straight into the
 * local database, then uploaded either from the account page or, with no tap at all, from the main
 * screen, and judged by the files Cloud keeps for DEVICE. Other tests bring the rows back into an
 * emptied install, blank the headfile by unbinding, and drive HttpUtils directly to round-trip one
 * file.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.fenleto.HttpUtils;

import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.host.Cloud;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private static final String NUMBER = "13812345678";
	/**
	 * Cloud names a device "21" followed by its id in lower case, so this is the thermometer whose
	 * readings carry pid ABC123.
	 */
	private static final String DEVICE = "21abc123";
	private static final long FIRST = 1765500000000L;
	private Cloud cloud;

	@Before
	public void start() throws Exception {
		// Each test gets a fresh Cloud with the account made and DEVICE already bound to it, so no
		// test has to bind from the UI.
		cloud = Cloud.start();
		cloud.addAccount(NUMBER, "secret1");
		cloud.bind(DEVICE, NUMBER);
	}

	@After
	public void stop() {
		App.closeAll();
		// The servers must stop so that the next test's Cloud.start can take the same fixed ports
		// again.
		cloud.stop();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Readings saved on this phone, one a minute, as measuring saves them. */
	private static void measured(int count) {
		// Reading i is at FIRST + i minutes with temp 36.5 + i/10, so three readings give 36.5,
		// 36.6 and 36.7.
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put("pid", "ABC123");
			values.put("date", FIRST + i * 60000L);
			values.put("temp", 36.5 + i / 10.0);
			values.put("rtemp", 36.4 + i / 10.0);
			DBHelper.getInstance(app()).insert("temp", values);
		}
	}

	private static int records() {
		Cursor rows = DBHelper.getInstance(app()).query("temp", null, "pid=?", new String[] { "ABC123" }, null);
		try {
			return rows.getCount();
		} finally {
			rows.close();
		}
	}

	/**
	 * Polls until the headfile equals content exactly; before any sync, Cloud.file gives null,
	 * which never matches.
	 */
	private void waitForHeadfile(final String content) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.equals(cloud.file(DEVICE, "headfile"));
			}
		});
	}

	private static void syncFromTheAccountPage(SettingActivity settings) {
		AccountTest.accountPage(settings);
		App.tap(settings, R.id.sync);
		App.waitForToast(R.string.syncend);
	}

	@Test
	public void syncUpSendsTheRecordsAndListsTheirFile() throws Exception {
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		measured(3);
		syncFromTheAccountPage(settings);
		// The headfile names the file after the last reading's time in seconds: (FIRST + 2
		// minutes) / 1000 = 1765500120, listed as "1765500120,".
		String file = String.valueOf((FIRST + 120000) / 1000);
		waitForHeadfile(file + ",");
		JSONArray records = new JSONArray(cloud.file(DEVICE, file));
		assertEquals(3, records.length());
		assertEquals(36.7, records.getJSONObject(2).getDouble("temp"), 0.001);
		assertEquals(FIRST / 1000, records.getJSONObject(0).getLong("date"));
	}

	@Test
	public void syncDownFillsASecondInstallAndTheHistoryShowsThem() {
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		measured(3);
		syncFromTheAccountPage(settings);
		waitForHeadfile((FIRST + 120000) / 1000 + ",");

		App.closeAll();
		// Deleting the database and clearing both preference files makes the app look like a
		// second install on the same account.
		app().deleteDatabase(DBHelper.DB_NAME);
		app().getSharedPreferences("Main_pre", Context.MODE_PRIVATE).edit().clear().commit();
		app().getSharedPreferences("Device_pre", Context.MODE_PRIVATE).edit().clear().commit();
		settings = AccountTest.logIn(NUMBER, "secret1");
		assertEquals(0, records());
		syncFromTheAccountPage(settings);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records() == 3;
			}
		});

		App.tap(settings, R.id.icon_back);
		final Activity main = App.next(settings, MainActivity.class);
		App.tapBottomBar(main);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView history = (ListView) main.findViewById(R.id.lv_history);
				return history != null && history.getCount() > 0;
			}
		});
	}

	@Test
	public void theMainScreenSyncsDailyAndUnbindingBlanksTheList() {
		SettingActivity settings = AccountTest.logIn(NUMBER, "secret1");
		measured(2);
		App.tap(settings, R.id.icon_back);
		Activity main = App.next(settings, MainActivity.class);
		// No sync button is tapped; the main screen alone must upload both readings, the last at
		// FIRST + 1 minute, giving "1765500060,".
		waitForHeadfile((FIRST + 60000) / 1000 + ",");

		App.tap(main, R.id.img_setting);
		settings = App.next(main, SettingActivity.class);
		AccountTest.accountPage(settings);
		App.tap(settings, R.id.unbind);
		// After unbinding, the headfile is expected to hold a single space instead of a file list.
		waitForHeadfile(" ");
	}

	@Test
	public void filesSurviveTheRoundTripWhateverTheLocalCopy() throws Exception {
		AccountTest.logIn(NUMBER, "secret1");
		HttpUtils api = HttpUtils.newInstance(app());
		byte[] kept = "the quick brown fox jumps over the lazy dog, 0123456789".getBytes();
		// Once the upload returns 200, each local copy (changed, longer, shorter or empty) must
		// come back as exactly the kept bytes.
		assertEquals(200, (int) api.syncToServer(DEVICE, "notes", NUMBER, kept, 0).getStatus());
		String[] locals = { "the quick brown cat jumps over the lazy dog, 0123456789",
				"the quick brown fox jumps over the lazy dog, 0123456789 and more besides", "the quick",
				"" };
		for (String local : locals) {
			assertArrayEquals(local, kept, api.syncFromServer(DEVICE, "notes", local.getBytes(), 0).getResp());
		}
		byte[] changed = "the quick brown fox naps under the lazy dog, 0123456789!".getBytes();
		assertEquals(200, (int) api.syncToServer(DEVICE, "notes", NUMBER, changed, 0).getStatus());
		assertArrayEquals(changed, cloud.file(DEVICE, "notes").getBytes());
		// Uploading zero bytes empties the cloud's copy, and a download against a full local copy
		// then yields zero bytes.
		assertEquals(200, (int) api.syncToServer(DEVICE, "notes", NUMBER, new byte[0], 0).getStatus());
		assertEquals("", cloud.file(DEVICE, "notes"));
		assertTrue(api.syncFromServer(DEVICE, "notes", kept, 0).getResp().length == 0);
	}
}
