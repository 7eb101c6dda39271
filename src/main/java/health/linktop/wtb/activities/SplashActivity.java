/*
 * Launch screen that, once Bluetooth is on, looks for a bonded converter by name and tries to
 * connect to it. After the attempt it may ask the server for the account's device list, then moves
 * on to MainActivity. Control runs from onCreate to start, then to connToConverter, to a dialog
 * that leads to system Bluetooth settings, or to openMainPage. The connection callback continues
 * through getBindDev and check. Shared preferences carry the results forward: whether Bluetooth is
 * in use, the device name and the first-run flag. On a first run the main page is reached by
 * tapping through two help images.
 */
package health.linktop.wtb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.gallalix.bluetooth.BluetoothUtil;
import com.gallalix.intf.BlueConverConnectedCB;
import com.zendatro.API.CSSResult;
import com.zendatro.bleutil.Tools;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.Utils;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener {
	/**
	 * Broadcast action sent when an established converter link drops, so other screens can react
	 * to it.
	 */
	public static final String CONVERTER_CONNLOST = "com.zendatro.splashConverConnLost";
	/**
	 * Filled by hasPairedDevice with the address of the first matching bonded device;
	 * connToConverter passes it to the connection call.
	 */
	private String converterAddr;//Converter Bluetooth MAC Address
	/**
	 * Read once in onCreate; later preference writes in parsejson do not change it, so help images
	 * still show during this launch.
	 */
	private boolean isFirst=false;
	/**
	 * Tracks whether the first help image has been tapped, so the next tap leaves the screen.
	 */
	private boolean isclick=false;
	/**
	 * Set by the dialog's positive button so the dismiss listener does not also open the main
	 * page.
	 */
	protected boolean isOkClick;
	private ImageView imghelp;
	private final int REQUESTCODE_ACTION_BLUETOOTH_SETTINGS = 0x45;
	private BluetoothUtil mBlueUtil;
	private boolean isExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		imghelp = (ImageView) findViewById(R.id.imageView1);
        isFirst = SharepreUtils.getInstance(this).getIsFirst();
        // 22 is the request code handled in onActivityResult, where an OK result calls start.
        if (Tools.isBluetoothOpen(this, 22)) {
			start();
		}
	}

	private void start(){
		// Created lazily because start can run both from onCreate and after the Bluetooth-enable
		// result.
		if(mBlueUtil == null)
			mBlueUtil = BluetoothUtil.instance(getApplicationContext());
		boolean hasPairedDev = hasPairedDevice();
		Log.e("hasPairedDevice","hasPairedDevice:"+hasPairedDev);
		// Cleared up front; only a successful connResult sets it back to true.
		SharepreUtils.getInstance(SplashActivity.this).setIsUseBlue(false);
		if(hasPairedDev){
			Log.e("","hasPairedDevice");
			connToConverter();
		}else{//bond a device
			// Devices without BLE are prompted to pair a converter; BLE-capable ones go to the
			// main page after 1.5 s.
			if(!Tools.checkIsBLE(SplashActivity.this)){
				Log.e("","showAlertDialog");
				showAlertDialog();
			}else{
			openMainPage(1500);
			}
		}
	}
	private void getBindDev(){
		boolean isLogin = SharepreUtils.getInstance(SplashActivity.this).getIsLogin();
		String devName = SharepreUtils.getInstance(SplashActivity.this).getDevName();
		// The server lookup runs only when logged in with no stored device name; every other case
		// goes straight on.
		if(isLogin&&"".equals(devName)){
			boolean netOK = Utils.isNetworkConnected(SplashActivity.this);
			if (netOK) {
				new Thread(){
					@Override
					public void run() {
						// Blocking network call, hence the worker thread.
						final CSSResult<Integer, String> str = HttpUtils.newInstance(SplashActivity.this).newCSSApi().deviceListSync();
						Log.e("readqr", str.getResp()+" "+str.getStatus());
						// check() touches views and creates a Handler, so it must run on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								check(str.getStatus(), str.getResp());
							}
						});
					}
				}.start();
			}else{
				openMainPage(0);
			}
		}else{
			openMainPage(0);
		}
	}
	private void openMainPage(int delayMillis) {
		// On a first run the delay is ignored: the help image is shown and onClick decides when to
		// leave.
		if (isFirst) {
			imghelp.setOnClickListener(this);
			imghelp.setImageResource(R.drawable.help1);
		}else {
			// The Handler binds to the calling thread's looper, so callers invoke this on the UI
			// thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openMainPage();
				}
			}, delayMillis);
		}
	}

	private void connToConverter(){
		// Checks the bonds again because the user may have just paired in settings; this also
		// refreshes converterAddr.
		if(hasPairedDevice()){	
			mBlueUtil.connectToBlueConver(converterAddr, blueConverConnCB);
		}else{
			ToastUtil.show(SplashActivity.this, R.string.bondDevNull);
			// The delay lets the toast be seen before leaving.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openMainPage(0);
				}
			}, 1000);
		}
	}
	private void showAlertDialog() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.prompt))
				.setMessage(getResources().getString(R.string.noConver))
				.setPositiveButton(getResources().getString(R.string.go), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isOkClick = true;
						Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivityForResult(intent, REQUESTCODE_ACTION_BLUETOOTH_SETTINGS);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).create();
		// Any dismissal not caused by the positive button continues to the main page; the flag is
		// then reset so the next dismissal is judged afresh.
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (!isOkClick) {
					openMainPage(0);
				}
				isOkClick = false;
			}
		});

		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}
	
	/**
	 * Returns true at the first bonded device whose name contains either marker string and stores
	 * its address; null names are skipped. An empty bond set returns false and leaves
	 * converterAddr unchanged.
	 */
	public boolean hasPairedDevice(){
		Set<BluetoothDevice> pairedDevices = mBlueUtil.getBondedDevices();
		boolean isContains = false;
		for (BluetoothDevice dev : pairedDevices) {
			String name = dev.getName();
			if(name != null && (name.contains("Health Monitor") || name.contains("C42"))){
				isContains = true;
                converterAddr = dev.getAddress();
				return isContains;
			}
		}
		return isContains;
	}

	private BlueConverConnectedCB blueConverConnCB = new BlueConverConnectedCB() {
		@Override
		public void connecting() {
		}

		@Override
		public void connResult(boolean b) {
			Log.e("","blueconver connResult");
			// Whatever the outcome, the flow continues to getBindDev; only the stored Bluetooth
			// flag differs.
			if(b){
				Log.e("","blueconver connected");
				ToastUtil.show(SplashActivity.this, R.string.ready);
				SharepreUtils.getInstance(SplashActivity.this).setIsUseBlue(true);
			}else{
				SharepreUtils.getInstance(SplashActivity.this).setIsUseBlue(false);
			}
			getBindDev();
		}

		@Override
		public void connLost() {
			sendBroadcast(new Intent(CONVERTER_CONNLOST));
		}
	};
	private void check(int code,String resp){
		// Only status 200 parses the reply; every status still ends by opening the main page.
		switch (code) {
		case 200:
			parsejson(resp);
			break;

		default:
			break;
		}
		openMainPage(0);
	}
	private void openMainPage() {
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}
	/**
	 * Each entry with p equal to 1 stores characters 2 to 7 of its id and clears the first-run
	 * flag. For example, id "AB123456CD" stores "123456", and if several entries match, the last
	 * one wins. A reply that is not a valid array is logged and ignored.
	 */
	private void parsejson(String json) {
		try {
			JSONArray jsonarr = new JSONArray(json);
			int length = jsonarr.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = jsonarr.getJSONObject(i);
				int p = jo.getInt("p");
				String id = jo.getString("id");
				if (p == 1) {
					SharepreUtils.getInstance(SplashActivity.this).setDevName(id.substring(2, 8));
					SharepreUtils.getInstance(SplashActivity.this).setIsFirst(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_ACTION_BLUETOOTH_SETTINGS:
			// Returning from Bluetooth settings retries the connection whatever the result code.
			connToConverter();
			break;
        case 22:
			// -1 is RESULT_OK and 0 is RESULT_CANCELED; a refusal closes the screen after the
			// toast has shown.
			if (resultCode == -1) {

				SharepreUtils.getInstance(this).setIsUserOpenBlue(true);
				start();

			}else if(resultCode == 0){
				ToastUtil.show(this,R.string.blueopenfail);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 1000);
			}
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			// The first tap swaps to the second help image; the second tap clears the first-run
			// flag and opens the main page.
			if (!isclick) {
				isclick = true;
				imghelp.setImageResource(R.drawable.help2);
			}else {
				SharepreUtils.getInstance(SplashActivity.this).setIsFirst(false);
				openMainPage();
			}
			break;

		default:
			break;
		}
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			SplashActivity.this.finish();
		}
        // Returns true for every key, so all key events are consumed; only back has an effect.
        return true;
    }

}
