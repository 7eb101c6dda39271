/*
 * Shows a prompt whose message and button labels come from intent extras, and reports the choice
 * as a broadcast with action DIALOG_ACTION. The broadcast carries "isok" and the "notifyType" it
 * was started with. A button press sends the answer and sets isclick. onPause sends isok false if
 * the screen is closing without a press, so closing it another way still gives a negative answer.
 */
package health.linktop.wtb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import health.linktop.wtb.R;

public class DialogActivity extends Activity implements OnClickListener {

	public static final String DIALOG_ACTION = "com.zendatro.health.dialogActivity";
	/**
	 * Set before finish() in onClick so that onPause does not broadcast a second answer.
	 */
	private boolean isclick;
	private int notifyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		Intent intent = getIntent();
		// A missing extra gives type 0.
		notifyType = intent.getIntExtra("notifyType", 0);
		String ok = intent.getStringExtra("ok");
		String cancel = intent.getStringExtra("cancel");
		String msg = intent.getStringExtra("msg");
		Button btnCancel = (Button) findViewById(R.id.button1);
		Button btnOK = (Button) findViewById(R.id.button2);
		btnCancel.setText(cancel);
		btnOK.setText(ok);
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		TextView tvmsg = (TextView) findViewById(R.id.textView1);
		TextView tv = (TextView) findViewById(R.id.textView3);
		tvmsg.setText(msg);
		// For NOTIFYTYPE_NOTIFY0 the prompt text and the OK button are hidden, so only cancel is left.
		if(notifyType == MainActivity.NOTIFYTYPE_NOTIFY0){
			tv.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		isclick = true;
		Intent i = new Intent(DIALOG_ACTION);
		switch (v.getId()) {
		case R.id.button1:
			i.putExtra("isok", false);
			break;
		case R.id.button2:
			i.putExtra("isok", true);
			break;
		}
		i.putExtra("notifyType", notifyType);
		sendBroadcast(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("dialog", "onPause");
		if (!isclick && isFinishing()) {
			Intent i = new Intent(DIALOG_ACTION);
			i.putExtra("isok", false);
			i.putExtra("notifyType", notifyType);
			sendBroadcast(i);
		}
	}

}
