/*
 * The start: runs the app in Robolectric as a new user would open it, from SplashActivity through
 * the first-run help to the main screen, on a phone with Bluetooth on and BLE and a thermometer
 * near it that the app has as its default device (stored as the bind dialog stores a device when
 * logged out), and saves a screenshot of each screen under target/screens/. Run with
 * `mvn -B test -Dtest=AppStart`.
 */
package health.linktop.wtb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.MainActivity;
import health.linktop.wtb.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		Cloud cloud = Cloud.start();
		Phone.setUp(RuntimeEnvironment.getApplication(), true);
		Thermometer thermometer = new Thermometer("ABC123", "C4:BE:84:00:00:01", 3680).start();
		SharepreUtils.getInstance(RuntimeEnvironment.getApplication()).setDevNameNoLogin(thermometer.id);
		SharepreUtils.getInstance(RuntimeEnvironment.getApplication()).setDevAddressNoLogin(thermometer.address);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		screenshot(splash, "1-splash-help1");
		splash.findViewById(R.id.imageView1).performClick();
		screenshot(splash, "2-splash-help2");
		splash.findViewById(R.id.imageView1).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(main, "3-main");
		thermometer.stop();
		cloud.stop();
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
