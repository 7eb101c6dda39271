package health.linktop.wtb.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import health.linktop.wtb.R;

/**
 * Screen that only shows a fixed layout and its options menu.
 */
public class OurMMActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_our_mm);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.our_mm, menu);
		return true;
	}

}
