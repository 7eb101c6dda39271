/*
 * Shows the account entry screen; tapping its one control opens the phone-number screen, titled
 * for logging in or registering, and finishes this screen, so Back from there has to start it
 * again.
 */
package health.linktop.wtb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenleto.DemoApplication;
import com.fenleto.SMS_RandLActivity;

import health.linktop.wtb.R;

/**
 * The account entry: leads on to the phone-number screen, where the user registers or logs in.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registers this screen in the application's shared list of activities.
		DemoApplication.getInstance().activities.add(this);
		findViewById(R.id.tvlogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SMS_RandLActivity.class);
		intent.putExtra("titlename", getString(R.string.loginandreg));
		startActivity(intent);
		finish();
	}
}
