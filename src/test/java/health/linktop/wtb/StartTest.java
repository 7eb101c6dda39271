package health.linktop.wtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sl.view.util.MySwitch;

import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SplashActivity;
import health.linktop.wtb.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsThroughTheHelpToTheMainScreen() {
		App.newProcess();
		Phone.setUp(RuntimeEnvironment.getApplication(), true);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.imageView1).performClick();
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		splash.findViewById(R.id.imageView1).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.imgtemp).isShown());
		MySwitch measuring = (MySwitch) main.findViewById(R.id.auto_animate_switch);
		assertTrue(measuring.isShown());
		assertFalse(measuring.isChecked());
		assertTrue(main.findViewById(R.id.bottom_action_bar_container2).isShown());
	}
}
