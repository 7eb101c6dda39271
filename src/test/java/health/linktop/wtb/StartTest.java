/*
 * Walks a first start from the splash screen through its two help taps to the main screen. It then
 * checks that the temperature image, the measuring switch (still off) and the bottom action bar
 * are shown.
 */
package health.linktop.wtb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sl.view.util.MySwitch;

import health.linktop.wtb.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void close() {
		App.closeAll();
	}

	@Test
	public void splashLeadsThroughTheHelpToTheMainScreen() {
		Activity splash = App.splash(true);
		splash.findViewById(R.id.imageView1).performClick();
		// The first tap only turns to the next help page, so no activity has been started yet.
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		splash.findViewById(R.id.imageView1).performClick();
		// The second tap ends the splash, and the main screen is reached from it.
		assertTrue(splash.isFinishing());
		Activity main = App.next(splash, MainActivity.class);
		assertTrue(main.findViewById(R.id.imgtemp).isShown());
		MySwitch measuring = (MySwitch) main.findViewById(R.id.auto_animate_switch);
		assertTrue(measuring.isShown());
		assertFalse(measuring.isChecked());
		assertTrue(main.findViewById(R.id.bottom_action_bar_container2).isShown());
	}
}
