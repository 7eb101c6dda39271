/*
 * Scans for nearby BLE devices for ten seconds, lists each distinct address and lets the user pick
 * one. A pick stops the scan. When the user is logged in, the pick goes to BindDevice with the
 * handler, which finishes the screen with RESULT_OK on message 1; otherwise the trimmed name and
 * address are stored locally and the screen closes. A second path connects to an address and reads
 * a QR code characteristic once services are discovered. It then posts that code to the server in
 * an AsyncTask and turns the returned status and state into toasts and saved settings. The list
 * field is shared by the scan callback, the adapter and the click handler.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.bleutil.BLEstr;
import com.zendatro.bleutil.BluetoothLeUtils;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ScanLeDeviceCallback;
import com.fenleto.DemoApplication;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.WaitDialog;
import com.sl.notice.util.ToastUtils;
import com.sl.util.BindDevice;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙扫描界面
 * 
 */
@SuppressLint("NewApi")
public class ScanDevicesActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Rows shown by the adapter, each map holding "name" and "addr"; rows are added and cleared on
	 * the UI thread, and the list is emptied at the start of each scan.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String TAG = "ScanBLEDevicesActivity"; 
	/**
	 * The pending ten-second stop for the current scan; it is replaced on every retry and
	 * cancelled in onStop and onDestroy.
	 */
	private Timer timer;
	private MyViewAdapter adapter;
	private ListView mListView;
	private ProgressBar wait;
	private Button btnretry;
	private BluetoothAdapter mBluetoothAdapter;
	private Dialog progressDialog;
	private String selectAddr;
	private String selectName;
	/**
	 * Device id taken from the "id" key of the bind response, written on the AsyncTask worker
	 * thread.
	 */
	protected String deviceid;
	private BluetoothLeUtils blueUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_bledevices);
		DemoApplication.getInstance().activities.add(this);
		mListView = (ListView) findViewById(R.id.listView1);
		wait = (ProgressBar) findViewById(R.id.progressBar1);
		btnretry = (Button) findViewById(R.id.button1);
		btnretry.setOnClickListener(btry);
		// The retry button stays hidden until the scan timer fires or a row is picked.
		btnretry.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(this);
		adapter = new MyViewAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A scan restarts every time the screen becomes visible, not only when it is created.
		btnretry();
	}
	
	View.OnClickListener btry = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			btnretry();
		}
	};
	
	/**
	 * Starts a scan and schedules its end: the list is cleared and the spinner shown, then after
	 * 10 s (10*1000 ms) the timer stops the scan, shows the retry button and toasts when nothing
	 * was found. The scanner instance is created once and reused by later retries.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void btnretry(){
		 if(blueUtil == null){
			 blueUtil = BluetoothLeUtils.instance(getApplicationContext());
			 Log.e("scanactivity", "instance");
		 }
		 // The scan start is queued on the button's message queue, so it runs later on the UI
		 // thread; the inner runOnUiThread therefore runs its body at once, before scanLeDevice is
		 // called.
		 btnretry.post(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							list.clear();
							adapter.notifyDataSetChanged();
						}catch (Exception e) {
							Log.e(TAG, "Exception   adapter.notifyDataSetChanged()");
						}
						btnretry.setVisibility(View.INVISIBLE);
						wait.setVisibility(View.VISIBLE);
					}
				});
				blueUtil.scanLeDevice(false,mScanLeDevCB);
				Log.e(TAG, "scan-----------------------------------------------------------------");
			}
		});
        // Cancelling the previous timer keeps a single pending stop, so a retry pressed 8 s into a
        // scan gets a full 10 s instead of being cut off 2 s later.
        if(timer != null){
        	timer.cancel();
        }
		timer = new Timer();
		timer.schedule(new TimerTask() { 
			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so all view changes are moved to the
				// UI thread.
				ScanDevicesActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						blueUtil.stopScanLeDevice();
						btnretry.setVisibility(View.VISIBLE);
						wait.setVisibility(View.INVISIBLE);
						// An empty list after 10 s means no device answered; a non-empty list is
						// left in place so the user can still pick from it.
						if(list.size() <= 0){
							ToastUtils.showToast(ScanDevicesActivity.this, ScanDevicesActivity.this.getResources().getString(R.string.scanempty));
						}
					}
				});
			}
		}, 10*1000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// blueUtil is only created in btnretry, so this check covers a screen destroyed before
		// onStart ran.
		if(blueUtil != null){
			blueUtil.stopScanLeDevice();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Picking a row ends the scan at once; the pending timer still fires later and repeats the
		// stop and the button changes.
		blueUtil.stopScanLeDevice();
		btnretry.setVisibility(View.VISIBLE);
		wait.setVisibility(View.INVISIBLE);
		// arg2 is the row position, which indexes list directly because the adapter shows list in
		// order.
		final Map<String, String> map = list.get(arg2);
		boolean isLogin = SharepreUtils.getInstance(this).getIsLogin();
		if(isLogin){
			new BindDevice().BLEbind(this, handler, map.get("name"),
					map.get("addr"));
		}else{
			// Keeps the six characters that follow the seven-character prefix added in the scan
			// callback, e.g. the prefix plus "AB12CD" gives "AB12CD"; the advertised name must
			// have at least six characters.
			savetospnologin(map.get("name").substring(7, 13),map.get("addr"));
		}
	}

	/**
	 * Receives the outcome from BindDevice; only what == 1 is acted on, returning RESULT_OK to the
	 * caller and closing the screen, while other codes leave the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				Log.e("|", "bind success");
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Remembers the chosen name and address for bindToServer and shows the wait dialog that the
	 * connect callback and bindToServer dismiss, then starts the connection.
	 */
	private void modifydefault(String name,String addr) {
		selectName = name;
		this.selectAddr = addr;
		progressDialog = WaitDialog.createLoadingDialog(this, getResources().getString(R.string.wait));
		progressDialog.show();
		getqrcode(addr);
	}

	
	/**
	 * 从蓝牙获取二维码
	 * @param addr     蓝牙地址
	 */
	private void getqrcode(String addr) {
		Log.e("readqr", "conndevice():"+ addr);
		// The result arrives through mConnectStateCB; a successful service discovery leads on to
		// readQRCode.
		blueUtil.connectToLe(addr, mConnectStateCB);
	}

	/**
	 * QR code read over BLE; it stays null until a read succeeds, so the connect-failure callback
	 * stays silent once a code has been read.
	 */
	private String selectQRCode = null;
	/**
	 * 连接到服务器   的   绑定任务
	 * @param qrcode     二维码
	 */
	private void bindToServer(String qrcode) {
		final HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("code", qrcode);
		new AsyncTask<String, Void, int[]>() {			
			@Override
			protected int[] doInBackground(String... arg0) {
				// Runs on the worker thread; the response body is parsed as JSON for its "id" and
				// "state" keys.
				CSSResult<Integer, String> result = HttpUtils.newInstance(ScanDevicesActivity.this).newCSSApi().bindDevice(dict);
				Log.e("返回信息", result.getResp()+" "+result.getStatus());				
				int b[] = new int[2]; 
				// Defaults to -1 when the body has no "state" key or fails to parse, which
				// onPostExecute treats as a bind success when the status is 200.
				String deviceState = "-1";
				try {
					JSONObject jsonObject = new JSONObject(result.getResp());
					if(jsonObject.has("id")){
						deviceid = jsonObject.getString("id");
					}
					if(jsonObject.has("state")){
						deviceState = jsonObject.getString("state");
					}
					Log.e("readqr", "id:"+deviceid+"      state:"+deviceState);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Packs the HTTP status and the numeric state into one array, e.g. status 200 with
				// "state":"3" gives {200, 3}, which takes the already-bound branch.
				b[0] = result.getStatus();
				b[1] = Integer.valueOf(deviceState);
				return b;
			}
			@Override
			protected void onPostExecute(int[] result) {
				// result[0] is the HTTP status, with -1 meaning a network failure; result[1]
				// selects the message only when the status is 200.
				if(result[0] == 200){          
					if(result[1] == 0){   //设备号和设备状态都返回，设备且绑定成功
						progressDialog.dismiss();
						ToastUtil.show(ScanDevicesActivity.this, R.string.bindsucess);	
						// The stored name drops the seven-character scan prefix, in the same way
						// as the logged-out branch of onItemClick.
						savetosp(selectName.substring(7, 13), selectAddr);
					}else if(result[1] == -1){  //绑定成功
						progressDialog.dismiss();
						ToastUtil.show(ScanDevicesActivity.this, R.string.bindsucess);	
						savetosp(selectName.substring(7, 13), selectAddr);						
					}else if(result[1] == 1){        //绑定失败
						// State 1 waits 30 s before it closes the dialog, shows the failure and
						// closes the screen.
						btnretry.postDelayed(new Runnable(){			          
							@Override
							public void run() {
								progressDialog.dismiss();
								ToastUtil.show(ScanDevicesActivity.this, R.string.bindfail);
								finish();
							}
						}, 30000);
					}else if(result[1] == 2){   //没注册
						progressDialog.dismiss();
						ToastUtil.show(ScanDevicesActivity.this, R.string.noreg);
					}else if(result[1] == 3){   //已经绑定过了
						progressDialog.dismiss();
						ToastUtil.show(ScanDevicesActivity.this, R.string.hasbeenbind);
					}else{
						progressDialog.dismiss();
						ToastUtil.show(ScanDevicesActivity.this, R.string.nodevice);
					}
				}else if(result[0] == -1){         //网络问题
					progressDialog.dismiss();
					ToastUtil.show(ScanDevicesActivity.this, R.string.netwrong);
				}else {
					progressDialog.dismiss();
					ToastUtil.show(ScanDevicesActivity.this, R.string.bindfail);
				}
				// Every outcome drops the BLE link and closes the screen, state 1 once its dialog closed.
				if(blueUtil != null){
					blueUtil.disConnectLe();
				}
				if(result[0] != 200 || result[1] != 1){
					finish();
				}
			}
		}.execute();
	}
	
	/**
	 * Saves the device settings for a logged-in user and sets RESULT_OK; closing the screen is
	 * left to onPostExecute.
	 */
	private void savetosp(String name, String addr) {
		SharepreUtils.getInstance(ScanDevicesActivity.this).setDevName(name);//保存设备名称,去掉前缀
		SharepreUtils.getInstance(ScanDevicesActivity.this).setDevAddress(addr);//保存地址
		setResult(RESULT_OK);

	}
	/**
	 * Logged-out counterpart of savetosp, written to separate keys; unlike savetosp it also closes
	 * the screen itself.
	 */
	private void savetospnologin(String name, String addr) {
		SharepreUtils.getInstance(ScanDevicesActivity.this).setDevNameNoLogin(name);//保存设备名称,去掉前缀
		SharepreUtils.getInstance(ScanDevicesActivity.this).setDevAddressNoLogin(addr);//保存地址
		setResult(RESULT_OK);
		finish();
	}
	
	
	 private ConnectLeDeviceStateCallback mConnectStateCB = new ConnectLeDeviceStateCallback() {	
			@Override
			public void result(boolean conState) {
				if (conState) {
					Log.e("readqr", "蓝牙连接成功");
				} else {
					Log.e("readqr", "蓝牙连接失败");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(selectQRCode == null){
								ToastUtil.show(ScanDevicesActivity.this, R.string.getkeyfail);
								progressDialog.dismiss();
								
							}
						}
					});
				}
			}
			@Override
			public void servicesDiscovered(boolean result) { 
				if(result)
					readQRCode();                 //读取二维码
			}
		};
		
		@Override
		protected void onStop() {
			// Cancelling the timer also cancels the pending scan stop; onStart starts a fresh scan
			// and a new timer when the screen returns.
			super.onStop();
			if (timer != null) {
				timer.cancel();
			}
		}

		/**
		 * 读二维码
		 */
		private void readQRCode() {
			Log.e("readqr", "readqrCode()");
			// Reads the QR characteristic once; the callback decodes the bytes with the platform
			// default charset, starts the server bind and drops the BLE link 4 s later, however
			// long the bind takes.
			blueUtil.read(BLEstr.QRCODE_SERVICE_UUID, BLEstr.QRCODE_CHAR_UUID, new ReadCharacteristicCallback() {
				@Override
				public void result(byte[] results) { 
					selectQRCode = new String(results);
					Log.e("readqr", selectQRCode);
					bindToServer(selectQRCode);
					btnretry.postDelayed(new Runnable() {
						@Override
						public void run() {
							blueUtil.disConnectLe();
							Log.e("readqr", "disconnect()");
						}
					}, 4*1000);						
				}
			});
		}
	
	
	/**
	 * Scan results may arrive away from the UI thread; duplicates are filtered by address before a
	 * row is queued onto the UI thread.
	 */
	private ScanLeDeviceCallback mScanLeDevCB = new ScanLeDeviceCallback() {
		@Override
		public void result(final String name, final String addr, final int rssi) {
			Log.e("", TAG + name + "   " + addr);
			final HashMap<String, String> map = new HashMap<String, String>();
			// The advertised name gets a fixed seven-character prefix, which the later
			// substring(7, 13) calls strip again.
			map.put("name", "LINKTC-" + name);
			map.put("addr", addr);
			// Linear check against the rows already listed, so an address reported repeatedly in
			// one scan is shown only once.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("addr").equals(map.get("addr"))) {
					return;
				}
			}
			runOnUiThread(new Runnable() {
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
		// The remaining callbacks are not needed by the scan screen and are left empty.
		@Override
		public void result(byte[] bs) {
		}
		@Override
		public void notemp(boolean b) {
		}
		@Override
		public void battLow(byte b) {
		}
		@Override
		public void scanEnd() {
		}
	};

	/**
	 * Shows list in order, with the name on top and the address below; the click handler indexes
	 * list directly instead of using getItem or getItemId.
	 */
	public class MyViewAdapter extends BaseAdapter{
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call instead of reusing arg1.
			View inflate = getLayoutInflater().inflate(R.layout.scan_bledevices_listitem,null);
			TextView tvalias = (TextView) inflate.findViewById(R.id.textView1);
			TextView tvdevname = (TextView) inflate.findViewById(R.id.textView2);
			Map<String, String> map = list.get(arg0);
			String string = map.get("name");
			// Falls back to a fixed label when the name is null or empty.
			if (!"".equals(string) && string != null) {
				tvalias.setText(string);
			} else {
				tvalias.setText("NO DeviceName");
			}
			tvdevname.setText(map.get("addr"));
			return inflate;
		}
	}
}
