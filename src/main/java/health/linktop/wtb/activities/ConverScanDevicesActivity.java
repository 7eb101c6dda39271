/*
 * Lists nearby Bluetooth devices found by a scan and saves or binds the one the user taps. Each
 * scan clears the list, and the scan callback adds one row per device on the UI thread, then swaps
 * the spinner for the retry button when the scan ends. A tap either hands the device to a binder
 * that sends message 1 to the handler when logged in, or stores it as the logged-out device and
 * closes. A second chain connects to a device, reads a characteristic as a code string, posts it
 * to a server and turns the reply into a toast before disconnecting and closing.
 */
package health.linktop.wtb.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallalix.bluetooth.BluetoothUtil;
import com.gallalix.intf.BLEDevConnectedResultCB;
import com.gallalix.intf.BlueConverScanDevResultCB;
import com.gallalix.intf.ReadCharCallBack;
import com.zendatro.API.CSSResult;
import com.zendatro.bleutil.BLEstr;
import com.fenleto.DemoApplication;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.WaitDialog;
import com.sl.util.BindDevice;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Scans for devices and binds the selected one.
 */
@SuppressLint("NewApi")
public class ConverScanDevicesActivity extends Activity implements AdapterView.OnItemClickListener {

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Rows behind the list view, each a map with keys "name" and "addr"; the adapter reads it, and
	 * scan results are added only inside runOnUiThread so reads and writes stay on the UI thread.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ListView mListView;
	private BluetoothUtil mBlueUtil;
	private String TAG = "ConverScanDevicesActivity";
	private Timer timer;

	private ProgressBar wait;
	private Button btnretry;

	/**
	 * Gets message 1 from the binder started in onItemClick, then reports RESULT_OK to the caller
	 * and closes; any other message code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ConverScanDevicesActivity.this.setResult(Activity.RESULT_OK);
				Log.e("|", "bind success");
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_bledevices);
		mBlueUtil = BluetoothUtil.instance(getApplicationContext());
		DemoApplication.getInstance().activities.add(this);
		mListView = (ListView) this.findViewById(R.id.listView1);
		wait = (ProgressBar) findViewById(R.id.progressBar1);
		btnretry = (Button) findViewById(R.id.button1);
		btnretry.setOnClickListener(btry);
		btnretry.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(this);
		adapter = new MyViewAdapter();
		mListView.setAdapter(adapter);
	}

	

	/**
	 * Scans again every time the screen becomes visible, so coming back to it refreshes the device
	 * list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		btnretry();
	}

	OnClickListener btry = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			btnretry();
		}
	};
	private MyViewAdapter adapter;

	/**
	 * Clears earlier results and hides retry while the spinner shows; isBLEScanEND later reverses
	 * both.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void btnretry() {
		try {
			list.clear();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, "Exception   adapter.notifyDataSetChanged()");
		}
		btnretry.setVisibility(View.INVISIBLE);
		wait.setVisibility(View.VISIBLE);
		mBlueUtil.startScanDevices(blueConverScanDevCB);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	// 扫描响应
	private BlueConverScanDevResultCB blueConverScanDevCB = new BlueConverScanDevResultCB() {
		// Called off the UI thread, so the row map is built here but added on the UI thread. The
		// name keeps its first 13 characters, and later code takes characters 7 to 12 of that as
		// the six-character stored name.
		@Override
		public void getResult(String name, final String addr, final int rssi) {
			Log.e("zz", "name:" + name + "\n" + addr.toUpperCase());
			final Map<String, String> map = new HashMap<String, String>();
			map.put("name", name.substring(0, 13));
			map.put("addr", addr.toUpperCase());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						list.add(map);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e(TAG, "Exception   adapter.notifyDataSetChanged()");
					}
				}
			});
		}

		@Override
		public void getRsp(byte[] buffer) {

		}

		@Override
		public void getByteRuselt(byte[] buffer) {

		}

		@Override
		public void isBLEScanEND() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnretry.setVisibility(View.VISIBLE);
					wait.setVisibility(View.INVISIBLE);
					Log.e("", "Conver scan end ");
				}
			});

		}

		@Override
		public void isNoBLEDevice(boolean is) {
			if (is) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.scanempty);
						Log.e("", "Conver no Has scan Device ");
					}
				});
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStop() {
		super.onStop();

	}

	/**
	 * Posts the code in the background and returns two ints: the response status and the reply's
	 * "state" field. The state stays -1 when the reply lacks it or does not parse as JSON.
	 */
	private void bindToServer(String code) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("code", code);
		new AsyncTask<String, Void, int[]>() {
			@Override
			protected int[] doInBackground(String... params) {
				CSSResult<Integer, String> result = HttpUtils.newInstance(ConverScanDevicesActivity.this).newCSSApi().bindDevice(dict);
				Log.e("返回信息", result.getResp() + " " + result.getStatus());
				String state = "-1";
				try {
					JSONObject jo = new JSONObject(result.getResp());
					if (jo.has("id"))
						deviceid = jo.getString("id");
					if (jo.has("state"))
						state = jo.getString("state");
					Log.e("readqr", "id:" + deviceid + "      state:" + state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int[] re = new int[2];
				re[0] = result.getStatus();
				re[1] = Integer.valueOf(state);
				return re;
			}

			@Override
			protected void onPostExecute(int[] result) {
				// Status 200 with state 0 or -1 counts as success: it saves the six-character name
				// and address and sets RESULT_OK. State 1 keeps the dialog up for 30000 ms before
				// a failure toast. States 2 and 3 have their own messages, and any other state
				// means no device. Status -1 means a network error.
				if (result[0] == 200) {
					if (result[1] == 0) {
						progressDialog.dismiss();
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.bindsucess);
						savetosp(selectName.substring(7, 13), selectAddr);
					} else if (result[1] == -1) {
						progressDialog.dismiss();
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.bindsucess);
						savetosp(selectName.substring(7, 13), selectAddr);
					} else if (result[1] == 1) {
						// 等待结果
						btnretry.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								ToastUtil.show(ConverScanDevicesActivity.this, R.string.bindfail);
							}
						}, 30000);
					} else if (result[1] == 2) {
						progressDialog.dismiss();
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.noreg);
					} else if (result[1] == 3) {
						// 已经绑定
						progressDialog.dismiss();
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.hasbeenbind);
					} else {
						progressDialog.dismiss();
						ToastUtil.show(ConverScanDevicesActivity.this, R.string.nodevice);
					}
				} else if (result[0] == -1) {
					progressDialog.dismiss();
					ToastUtil.show(ConverScanDevicesActivity.this, R.string.netwrong);
				} else {
					progressDialog.dismiss();
					ToastUtil.show(ConverScanDevicesActivity.this, R.string.bindfail);
				}
				// Whatever the outcome, every device link is dropped and the screen closes.
				if (mBlueUtil != null) {
					mBlueUtil.disConnectAllDevices();
				}
				finish();
			}

		}.execute();
	}
	
	/**
	 * Saves the device as the logged-in one and sets RESULT_OK, but leaves closing the screen to
	 * the caller, unlike savetospnologin.
	 */
	private void savetosp(String name, String addr){
		SharepreUtils.getInstance(this).setDevName(name);
		SharepreUtils.getInstance(this).setDevAddress(addr);
		setResult(RESULT_OK);
	}
	
	private void savetospnologin(String name, String addr){
		SharepreUtils.getInstance(this).setDevNameNoLogin(name);
		SharepreUtils.getInstance(this).setDevAddressNoLogin(addr);
		setResult(RESULT_OK);
		finish();
	}
	
	
	private Dialog progressDialog;
	private String selectName;
	private String selectAddr;
	/**
	 * Without a login the tapped device is stored locally and the screen closes. With one, the
	 * binder gets the full name and address and reports back through handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		btnretry.setVisibility(View.VISIBLE);
		wait.setVisibility(View.INVISIBLE);
		Map<String, String> map = list.get(position);
		boolean isLogin = SharepreUtils.getInstance(this).getIsLogin();
		Log.e("", "isLogin:"+isLogin);
		if(isLogin){
			new BindDevice().Bluebind(this,handler,map.get("name"),map.get("addr"));
		}else{
			savetospnologin(map.get("name").substring(7, 13), map.get("addr"));
		}
	}

	/**
	 * Starts the connect, read and bind chain. It keeps the selection for savetosp when the reply
	 * arrives and shows the wait dialog that each outcome dismisses.
	 */
	private void modifydefault(String name, String addr) {
		selectName = name;
		selectAddr = addr;
		progressDialog = WaitDialog.createLoadingDialog(ConverScanDevicesActivity.this, getResources().getString(R.string.wait));
		progressDialog.show();
		getqrcode(addr);
	}

	private BLEDevConnectedResultCB bleDevConnectCB = new BLEDevConnectedResultCB() {
		@Override
		public void getRsp(byte[] rsp) {

		}

		@Override
		public void getByteRuselt(byte[] result) {

		}

		// After a successful connect it waits 500 ms before reading the code characteristic.
		@Override
		public void connResult(boolean stutus) {
			if (stutus) {
				Log.e("readqr", "蓝牙连接成功");
				btnretry.postDelayed(new Runnable() {

					@Override
					public void run() {
						readQRCode();
					}
				}, 500);
			} else {
				Log.e("readqr", "蓝牙连接失败");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// selectQRCode is set only once the characteristic has been read, so a
						// disconnect after a read leaves the bind reply to dismiss the dialog.
						if (selectQRCode == null) {
							ToastUtil.show(ConverScanDevicesActivity.this, R.string.getkeyfail);
							progressDialog.dismiss();
						}
					}
				});
			}
		}
	};

	private void getqrcode(String addr) {
		Log.e("readqr", "conndevice():" + addr);
		mBlueUtil.connectToDevices(addr, bleDevConnectCB);

	}

	// 读一个特征值
	private String selectQRCode = null;
	protected String deviceid;

	/**
	 * The read bytes become a string in the platform default charset and go straight to
	 * bindToServer. All devices are disconnected 4 seconds later, whether or not the server has
	 * answered.
	 */
	private void readQRCode() {
		Log.e("readqr", "readqrCode()");
		mBlueUtil.read(BLEstr.QRCODE_SERVICE_UUID, BLEstr.QRCODE_CHAR_UUID, new ReadCharCallBack() {
			@Override
			public void getRsp(byte[] rsp) {

			}

			@Override
			public void getByteRuselt(byte[] result) {
				selectQRCode = new String(result);
				Log.e("readqr", selectQRCode);
				bindToServer(selectQRCode);
				btnretry.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBlueUtil.disConnectAllDevices();
						Log.e("readqr", "disconnect()");
					}
				}, 4000);
			}
		});
	}

	/**
	 * Inflates a fresh row on every call rather than reusing the recycled view, and shows a
	 * placeholder when the stored name is null or empty.
	 */
	public class MyViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = getLayoutInflater().inflate(R.layout.scan_bledevices_listitem, null);
			TextView tvalias = (TextView) view.findViewById(R.id.textView1);
			TextView tvdevname = (TextView) view.findViewById(R.id.textView2);
			Map<String, String> map = list.get(position);
			String name = map.get("name");
			if ("".equals(name) || name == null) {
				tvalias.setText("NO DeviceName");
			} else {
				tvalias.setText(name);
			}

			tvdevname.setText(map.get("addr"));
			return view;
		}
	}
}
