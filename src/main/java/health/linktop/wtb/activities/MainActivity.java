/*
 * Runs a body-temperature monitoring screen that reaches a thermometer either through the phone's
 * own Bluetooth Low Energy radio or through a paired classic-Bluetooth adapter box; a stored
 * preference and whether the phone supports BLE pick the route. On start it loads settings and the
 * default device name, then keeps scanning until the default device, or a new device to bind, is
 * seen. Turning the switch on starts repeated scans that carry raw readings into receiveTemp,
 * which rounds, ramps and shows them, and then into disposeTemp, which raises alarms, saves rows
 * on a timer, detects when readings settle and tints the background. Work is spread across
 * java.util.Timer threads and the UI thread, which share state through fields such as defaultname,
 * ischeckstart, noExitue and several Timer fields that are null while idle. A sliding bottom panel
 * swaps in a history fragment or a tips fragment.
 */
package health.linktop.wtb.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallalix.bluetooth.BluetoothUtil;
import com.gallalix.intf.BlueConverConnectedCB;
import com.gallalix.intf.BlueConverScanDevResultCB;
import com.zendatro.API.CSSResult;
import com.zendatro.bleutil.BluetoothLeUtils;
import com.zendatro.bleutil.Tools;
import com.zendatro.bleutil.intf.ScanLeDeviceCallback;
import com.fenleto.DemoApplication;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.Utils;
import com.sl.notice.util.AppMsgClickCallBack;
import com.sl.notice.util.ShowAppMsg;
import com.sl.notice.util.ToastUtils;
import com.sl.util.AudioUtils;
import com.sl.util.BindDevice;
import com.gallalix.bluetooth.HexUtils;
import com.sl.util.SharepreUtils;
import com.sl.util.SyncDataThread;
import com.sl.util.TempUtils;
import com.sl.util.TypefaceUtils;
import com.sl.view.util.MySwitch;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.solvefen.util.UpdateStr;
import com.solvefen.util.UpgradeManagerBackgr;

import health.linktop.wtb.R;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder.Temp;
import health.linktop.wtb.fragments.HistoricalRecordFragment;
import health.linktop.wtb.fragments.LifetipsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class MainActivity extends FragmentActivity implements OnClickListener {
	// BLE helper, created lazily wherever the BLE route is taken, so each user checks it for null
	// first.
	private BluetoothLeUtils blueUtil;
	private ImageView imgScanble;
	private ImageView tipsmgmt;
	private RelativeLayout mainactivitylayout;
	private LinearLayout llbottom;
	private LinearLayout llbottomBody;
	private LifetipsFragment lifetipsFragment;
	private ImageView imgback;
	private TextView slidname;
	private ImageView imgtips;
	private TextView tvdefault;
	// A new screen-bright lock is created and acquired in every onResume and released in onPause,
	// so the screen stays on only while this activity is in front.
	private PowerManager.WakeLock wakeLock;
	private View dragView;
	private ImageView imgtemp;
	private TextView tvtemp;
	private TextView tvstate;
	private TextView tvtemptype;
	private SlidingUpPanelLayout slideup;

	// Receives the answer from the alarm dialog; registered in onCreate and unregistered in
	// onDestroy.
	private BroadcastReceiver notifyDialogReceiver;
	private ImageView imghelp;// 提醒

	// Set when the custom-threshold alarm has fired; tempNotify clears it once the reading drops
	// 0.2 below that threshold, so the alarm fires once per crossing.
	private boolean notified;
	private boolean notified1;
	// Same role as notified, but for the fixed 38.5 alarm.
	private boolean notified2;
	// True while the progress animation was stopped for lack of signal; the next sign of the
	// device restarts the animation and clears it.
	private boolean isnotempAnimation;
	// Upper-cased default device name from preferences, or an empty string when nothing is bound;
	// scan callbacks compare device names against it.
	private String defaultname;
	// Threshold in Celsius; getmainpre converts it only for display when the unit is Fahrenheit.
	private double customTemp;
	private boolean defAlerm1, defAlerm2;
	private boolean customAlerm;
	private boolean isLogin;
	// Minutes between saved database rows, read from preferences in getmainpre.
	private static int savetime;
	// Becomes true once discovery has found the default device, offered a new one, or the user
	// opened scan or settings; while false, scan-end callbacks start another discovery, up to ten
	// times.
	private boolean isCanUse;
	// True while the bottom panel is collapsed; background recolouring of the bottom bar is
	// skipped while it is open.
	protected boolean panelclose = true;
	private Fragment fragment;
	private ImageView imgtest;
	// Current theme colour, cyan at start; changeBG updates it and the panel-slide blend starts
	// from it.
	private int bgcolor;

	private Handler handler = new Handler();
	// Holds only the "name" key; both measurement starters refuse to begin when it is missing or
	// empty.
	private HashMap<String, String> devdefaultmap = new HashMap<String, String>();
	// While true, the forscan timer keeps starting BLE scans; cleared when the switch turns off
	// and in onDestroy.
	private boolean noExitue = true;
	// 0x20 is 32, so all three alarm types (32, 30, 31) stay distinct in the dialog broadcast.
	public static final int NOTIFYTYPE_NOTIFY0 = 0x20;
	// True only while a measurement is running; readings, battery bytes and no-signal events are
	// ignored while it is false.
	private boolean ischeckstart = false;
	private ArrayList<Double> alldoublelist = new ArrayList<Double>();
	// Selects which fragment the panel opens: true for history, false for tips.
	private boolean ishistory = true;
	private ImageView img2;

	private boolean isFah = false;

	// Pattern ".0" with US symbols keeps one decimal with a point whatever the device locale, so
	// Double.parseDouble can read it back.
	private DecimalFormat doubleformat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));

	private TextView battLow;
	// First-run flag for the help overlay; imghelp is only looked up while it is true.
	private boolean isfirst;
	// Lets the dialog's dismiss listener tell a tap on "go" apart from any other dismissal.
	protected boolean isOkClick;
	private TextView mTvDefTemp;
	private TextView mTvCustomTemp;
	private TextView mTvAlertText;
	private Animation mScaleAnimation;
	// One-shot timer that allows the next database row; null means none is pending.
	private Timer add2dbtimer;
	// Raw reading in Celsius after rounding to one decimal.
	private double currtemp;
	// Reading as shown after the ramp in receiveTemp; it is what alarms, colours and the saved
	// "temp" column use.
	private double retemp;
	// One-shot 30-second sampling timer for balance detection; null between samples.
	private Timer timerbal;
	// Sliding window of up to three sampled raw readings used to decide whether the temperature
	// has settled.
	private ArrayList<Double> ballist = new ArrayList<Double>();
	private boolean isbalance = false;
	// Set by the save timer; the next reading then writes one row and clears it.
	private boolean iscansave;
	// One-shot timer that recolours the background a second after a reading; null when none is
	// pending.
	private Timer mdfbgcolortimer;
	// True while the "temperature abnormal" message is showing after a balanced reading fell below
	// 35.
	private boolean istempbormal;
	// Guards discovery callbacks so only the first matching result is acted on; reset when a
	// result does not match.
	private boolean isScanFirst;
	// Set by onRestart so the next starttimer call skips arming the 20-second timeout once.
	private boolean isrestart;

	// Adapter-box helper, used on the converter route and for its connection attempts.
	private BluetoothUtil mBlueUtil;
	// Request codes containing CONVER, and REQUESTCODE_BLUETOOTH_ENABLE, belong to the adapter-box
	// route; the others belong to the BLE route; onActivityResult switches on all of them.
	private final int REQUESTCODE_BLUETOOTH_ENABLE = 68;
	private final int REQUESTCODE_ACTION_BLUETOOTH_SETTINGS = 69;
	private final int REQUESTCODE_CONVER_SCANDEVICES = 70;
	private final int REQUESTCODE_CONVER_TESTSTART_OPENBLE = 71;
	private final int SCANDEV_OPENBLE_REQUESTCODE = 20;
	private final int TESTSTART_OPENBLE_REQUESTCODE = 21;
	private final int REQUEST_TIPSMGMT_ADD = 22;
	private final int REQUEST_SCANDEVICES = 23;
	private final int NOTIFYTYPE_NOTIFY1 = 30;
	private final int NOTIFYTYPE_NOTIFY2 = 31;
	private BluetoothAdapter mBluetoothAdapter;

	private final String TAG = MainActivity.class.getSimpleName();
	// Bonded adapter boxes found by checkPairedDevice, in the order the bonded set returned them.
	private ArrayList<BluetoothDevice> pairedList = new ArrayList<BluetoothDevice>();
	// Shared by the BLE and adapter discovery loops; scanNum++ < 10 lets values 0 through 9 pass,
	// so at most ten restarts in total.
	private int scanNum = 0;
	// Index of the next paired adapter to try after a failed connection; reset to 0 by
	// checkPairedDevice.
	private int connectNum=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must exist before preferences are shown, getdefaultDevice must
		// set isLogin and defaultname before sync and scanning read them, and the switch is found
		// last, so the first getdefaultDevice sees it as null and does not restart a measurement
		// scan.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		DemoApplication.getInstance().activities.add(this);
		HttpUtils.newInstance(this).newCSSApi();
		// Created up front so a tip added from AddNewTipsActivity can go into its list before the
		// panel has ever shown it.
		lifetipsFragment = new LifetipsFragment();
		// Registered before anything can raise an alarm dialog, so every answer is received.
		regNotifyDialog();
		checkupgrade();
		initUI();
		checkisfirst();
		// Calls getmainpre, which loads isLogin, the unit and the alarm settings that the calls
		// below depend on.
		getdefaultDevice();
		syncAndRegJpush();
		autoScanDev();
		initMySlideUpLayout();
		initCircularProgressBar();
	}

	private void regNotifyDialog() {
		notifyDialogReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// DialogActivity sends back whether the positive button was chosen and which alarm
				// it answered; every branch stops the alarm sound.
				boolean isok = intent.getBooleanExtra("isok", false);
				int notifytype = intent.getIntExtra("notifyType", 0);
				switch (notifytype) {
				case NOTIFYTYPE_NOTIFY1:
					if (isok) {
						AudioUtils.getInstance().stopmedia();
						// Positive answer to the custom-threshold alarm opens the tips panel.
						showtips();
					} else {
						AudioUtils.getInstance().stopmedia();
					}
					break;
				case NOTIFYTYPE_NOTIFY2:
					if (isok) {
						AudioUtils.getInstance().stopmedia();
						// Positive answer to the 38.5 alarm opens settings with the "isremind"
						// extra.
						Intent notify2intent = new Intent(MainActivity.this,
								SettingActivity.class);
						notify2intent.putExtra("isremind", true);
						startActivity(notify2intent);
					} else {
						AudioUtils.getInstance().stopmedia();
					}
					break;
				case NOTIFYTYPE_NOTIFY0:
					if (isok) {
						AudioUtils.getInstance().stopmedia();
					} else {
						AudioUtils.getInstance().stopmedia();

					}
					break;

				default:
					break;
				}

			}
		};
		IntentFilter filter = new IntentFilter(
				DialogActivity.DIALOG_ACTION);
		// Unregistered in onDestroy.
		registerReceiver(notifyDialogReceiver, filter);
	}

	private void autoScanDev() {
		// Three routes: the stored preference forces the adapter box; otherwise a phone without
		// BLE falls back to connecting an adapter box; otherwise the built-in BLE radio is used.
		Log.e("", "getIsUseBlue:"+SharepreUtils.getInstance(MainActivity.this).getIsUseBlue());
		// 根据用户选择判断使用哪款串口
		if (SharepreUtils.getInstance(this).getIsUseBlue()) {
			// 转接盒
			mBlueUtil = BluetoothUtil.instance(this.getApplicationContext());
			// Registered only on this route, which is why onDestroy checks the field for null
			// before unregistering.
			regConverConnLostreceiver();
			Log.e("open2", "MainActivity:2.0");
			
			// 扫描设备
			mBlueUtil.startScanDevices(blueConverScanDevResultCB);
		} else {
			// 自带BLE
			// 首先判断设备是否具备ble功能
			if (!Tools.checkIsBLE(this)) {
				// 连接转接盒
				mBlueUtil = BluetoothUtil.instance(this.getApplicationContext());
				// Disabled until blueConverConnCB.connResult reports a connection and enables it
				// again.
				imgScanble.setClickable(false);
				autoConnectConver();
				return;
			}
			if (blueUtil == null) {
				blueUtil = BluetoothLeUtils.instance(this.getApplicationContext());
			}
			// Discovery results go to scanLeDeviceCallback, whose scanEnd restarts the scan while
			// nothing usable has been found.
			blueUtil.scanLeDevice(false, scanLeDeviceCallback);
			Log.e("isfirst scan", "MainActivity:4.0");
		}
	}

	private void syncAndRegJpush() {
		// Runs only for a logged-in user, after getdefaultDevice has loaded isLogin.
		if (isLogin) {
			final String registrationID = JPushInterface
					.getRegistrationID(getBaseContext());
			String zhongwei = "当前RegitID:" + registrationID;
			Log.e("sendPushPara --", " excuting " + zhongwei);
			// The network call to bind the push registration ID runs on its own thread so onCreate
			// does not block; its result is only logged.
			new Thread(new Runnable() {

				@Override
				public void run() {

					Log.e("sendPushPara --", " excuting ");

					// 绑定用户信息，只上传 jpush 的 registrationID(设备号)
					CSSResult<Integer, String> sendPushPara = HttpUtils
							.newInstance(getBaseContext())
							.sendPushPara(registrationID);
					if (sendPushPara != null) {
						Log.e("sendPushPara", "bindpushsuccess");
						Log.e("sendPushPara --"
								+ String.valueOf(sendPushPara.getStatus()),
								"sendPushPara_resp: " + sendPushPara.getResp());
					} else {
						Log.e("sendPushPara", "bindpushfail");
					}
				}
			}).start();
			// 登陆成功后，判断数据是否同步， 如果大于一天未同步，则同步

			if (!"".equals(defaultname)) {

				// 1000 * 60 * 60 * 24 is 86,400,000 ms; with a last sync at time s, a background
				// sync starts only once the clock passes s + 86,400,000.
				long syncTime = SharepreUtils.getInstance(this).getSyncTime();
				long systemTime = System.currentTimeMillis();

				if (systemTime > syncTime + (1000 * 60 * 60 * 24)) {
					new SyncDataThread(this).start();
				}
			}

		}
	}

	private BroadcastReceiver convrterConnLostReceiver;

	private void regConverConnLostreceiver() {
		// Forwards the adapter-lost broadcast to blueConverConnCB.connLost, which updates the icon
		// and offers reconnection on the UI thread.
		convrterConnLostReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (blueConverConnCB != null) {
					blueConverConnCB.connLost();
				}
			}
		};
		IntentFilter filter = new IntentFilter(SplashActivity.CONVERTER_CONNLOST);
		registerReceiver(convrterConnLostReceiver, filter);
	}

	private void autoConnectConver() {
		// When Bluetooth is off, the request code passed here comes back in onActivityResult,
		// which calls this method again on RESULT_OK.
		if (Tools.isBluetoothOpen(this, REQUESTCODE_BLUETOOTH_ENABLE)) {
			// checkPairedDevice rebuilds pairedList and resets connectNum each time it is called,
			// including the call in the log line.
			if (checkPairedDevice() > 0) {
				Log.e("test", "checkPairedDevice() > 0  :"+checkPairedDevice());
				ToastUtil.show(MainActivity.this, R.string.bleconnecting);
				// Tries the first paired adapter; on failure connResult moves through pairedList
				// using connectNum, but only when more than one adapter is paired.
				mBlueUtil.connectToBlueConver(pairedList.get(0).getAddress(), blueConverConnCB);
			} else {
				Log.e("test", "checkPairedDevice()<0  :"+checkPairedDevice());
				// No adapter paired: tapping the bottom message opens the dialog that leads to the
				// system Bluetooth settings.
				ShowAppMsg.showMyListennerBottomMsg(MainActivity.this,
						R.string.connfail, new AppMsgClickCallBack() {
							@Override
							public void isClick(boolean isclick) {
								showAlertDialog();
							}
						});
			}
		}
	}

	public int checkPairedDevice() {
		// Resets the retry index and the list so each call starts from the current bonded set.
		connectNum = 0;
		pairedList.clear();
		Set<BluetoothDevice> pairedDevices = mBlueUtil.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			String name = device.getName();
			// Paired devices are kept only if their name contains one of these two markers.
			// getName may return null for some bonded devices, which are skipped.
			if (name != null && (name.contains("Health Monitor") || name.contains("C42"))) {
				pairedList.add(device);
			}
		}
		Log.e("", "pairedList:" + pairedList.size());
		for (int i = 0; i < pairedList.size(); i++) {
			BluetoothDevice mdevice = pairedList.get(i);
			Log.e("", "pairedList:" + mdevice.getName() + "   addr:"
					+ mdevice.getAddress());
		}
		// The count decides in autoConnectConver whether a connection is attempted at all.
		return pairedList.size();
	}

	private void showAlertDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.prompt))
				.setMessage(getResources().getString(R.string.noConver))
				.setPositiveButton(getResources().getString(R.string.go),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Marks the dismissal as a chosen action so the dismiss listener
								// does not show the failure message again.
								isOkClick = true;
								Intent mintent = new Intent(
										android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
								// Whatever the settings screen returns, onActivityResult calls
								// autoConnectConver again under this request code.
								startActivityForResult(mintent,
										REQUESTCODE_ACTION_BLUETOOTH_SETTINGS);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).create();
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("alertDialog", "OnDismissListener:"+isOkClick);
				// On cancel the failure message returns, and tapping it reopens this dialog, so
				// the user loops between them until going to settings.
				if (!isOkClick) {
					 ShowAppMsg.showMyListennerBottomMsg(MainActivity.this, R.string.connfail,
					 new AppMsgClickCallBack() {
					 @Override
					 public void isClick(boolean isclick) {
					 showAlertDialog();
					 }
					 });
				}
				// Cleared so the next dialog starts from "not clicked".
				isOkClick = false;
			}
		});
		// Touching outside is not a cancel path; only the buttons or back close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 升级
	 */
	private void checkupgrade() {
		// Only the language "zh" selects churi; every other language uses enuri.
		String language = Locale.getDefault().getLanguage();
		Log.e("", "language:" + language);
		if ("zh".equals(language)) {
			UpgradeManagerBackgr.autoUpgrade(MainActivity.this,
					UpdateStr.start().churi);
		} else {
			UpgradeManagerBackgr.autoUpgrade(MainActivity.this,
					UpdateStr.start().enuri);
		}
	}


	// Toggled on every reading to alternate imgtest between two images.
	private boolean isa1;

	/**
	 * 获取个人设置信息，并显示提示温度
	 */
	private void getmainpre() {
		// Reloaded on each getdefaultDevice call, which also runs from onResume, so changes made
		// elsewhere take effect when the screen returns.
		isLogin = SharepreUtils.getInstance(this).getIsLogin();
		// 获取温度记录时间间隔
		savetime = SharepreUtils.getInstance(this).getSaveTime();
		// 判断单位是否是摄氏度
		String type = SharepreUtils.getInstance(this).getTempType();
		// Any stored type other than "fah" counts as Celsius.
		if ("fah".equals(type)) {
			tvtemptype.setText("°F");
			mTvDefTemp.setText("101.3°F ");
			isFah = true;
		} else {
			tvtemptype.setText("°C");
			mTvDefTemp.setText("38.5°C ");
			isFah = false;
		}
		// 获取报警设置信息
		defAlerm1 = SharepreUtils.getInstance(this).getDefAlerm1();
		defAlerm2 = SharepreUtils.getInstance(this).getDefAlerm2();
		customAlerm = SharepreUtils.getInstance(this).getCustomAlerm();
		customTemp = SharepreUtils.getInstance(this).getCustomTemp();
		Log.e("", "customTemp:" + customTemp);
		// The custom threshold line is shown only when the custom alarm is on; customTemp is
		// converted with TempUtils.cel2fah for Fahrenheit display.
		if (customAlerm) {
			mTvAlertText.setVisibility(View.VISIBLE);
			if (isFah) {
				mTvCustomTemp.setText(TempUtils.cel2fah(customTemp) + "°F");
			} else {
				mTvCustomTemp.setText(customTemp + "°C");
			}
		} else {
			mTvAlertText.setVisibility(View.GONE);
			mTvCustomTemp.setText("");
		}
	}

	private void checkisfirst() {
		// imghelp is only looked up and wired here when this flag is true; other code touches
		// imghelp only while isfirst is true, so it is never used unset.
		isfirst = SharepreUtils.getInstance(this).getIsFirst2();
		if (isfirst) {
			imghelp = (ImageView) findViewById(R.id.imghelp);
			imghelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imghelp.setVisibility(View.GONE);
					SharepreUtils.getInstance(MainActivity.this).setIsFirst2(
							false);
					isfirst = false;
				}
			});
		}
	}

	public void hasScanDev(final String name, final String addr) {
		// Called from scan callbacks off the main thread, so the dialogs are built on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A logged-in user binds the device through BindDevice, which reports to
				// mBindHandler; a guest only stores the name and address locally.
				if (isLogin) {
					AlertDialog dialog = new AlertDialog.Builder(
							MainActivity.this)
							.setTitle(
									getResources().getString(R.string.prompt))
							.setMessage(
									getResources().getString(
											R.string.suretoadd1)
											+ name
											+ getResources().getString(
													R.string.suretoadd3))
							.setPositiveButton(
									getResources().getString(R.string.sure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SharepreUtils
													.getInstance(
															MainActivity.this)
													.setIsFirst2(false);
											isfirst = false;
											// Same route choice as elsewhere: BLE when the phone
											// supports it and the adapter box was not chosen.
											if (Tools.checkIsBLE(MainActivity.this) && !SharepreUtils.getInstance(
													MainActivity.this).getIsUseBlue()) {
												new BindDevice().BLEbind(
														MainActivity.this,
														mBindHandler, name, addr);
											} else {
												new BindDevice().Bluebind(
														MainActivity.this,
														mBindHandler, name, addr);
											}
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									null).create();
					dialog.show();
				} else {

					AlertDialog dialog = new AlertDialog.Builder(
							MainActivity.this)
							.setTitle(
									getResources().getString(R.string.prompt))
							.setMessage(
									getResources().getString(
											R.string.suretoadd1)
											+ name
											+ getResources().getString(
													R.string.suretoadd2))
							.setPositiveButton(
									getResources().getString(R.string.sure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (isfirst) {
												imghelp.setVisibility(View.VISIBLE);
											}
											// substring(7, 13) keeps characters 7 to 12; the BLE
											// path passes "LINKTC-" plus the device name, so for
											// "LINKTC-ABC123X" it stores "ABC123"; a name shorter
											// than 13 characters throws
											// StringIndexOutOfBoundsException.
											saveToNoLoginDevSP(
													name.substring(7, 13), addr);
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													imgScanble
															.setImageResource(R.drawable.hasdevice);
												}
											});
										}

									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									null).create();
					dialog.show();
				}
			}
		});
	}

	public void saveToNoLoginDevSP(String devname, String addr) {
		// Stores the guest's device, then getdefaultDevice reloads defaultname so scan filters
		// pick it up at once.
		SharepreUtils.getInstance(this).setDevNameNoLogin(devname);
		SharepreUtils.getInstance(this).setDevAddressNoLogin(addr);
		getdefaultDevice();
	}

	private void initUI() {
		mTvDefTemp = (TextView) findViewById(R.id.tv_defTemp);
		mTvAlertText = (TextView) findViewById(R.id.tv_alertTemp2);
		mTvCustomTemp = (TextView) findViewById(R.id.tv_customTemp);
		mScaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.tempstate_change_anim);

		imgtest = (ImageView) findViewById(R.id.imageView1);
		battLow = (TextView) findViewById(R.id.battlow);
		// The theme starts cyan; changeBG and setDefaultBgColor later replace it.
		bgcolor = getResources().getColor(R.color.cyan);
		mainactivitylayout = (RelativeLayout) findViewById(R.id.mainactivitylayout);
		llbottom = (LinearLayout) findViewById(R.id.bottom_action_bar_container2);
		llbottomBody = (LinearLayout) findViewById(R.id.bottom_action_bar_body);
		imgback = (ImageView) findViewById(R.id.imgback);
		tvtemptype = (TextView) findViewById(R.id.temptype);
		imgtips = (ImageView) findViewById(R.id.img);
		img2 = (ImageView) findViewById(R.id.imgtip2);
		// INVISIBLE rather than GONE keeps its space in the layout while hidden.
		imgtips.setVisibility(View.INVISIBLE);
		tipsmgmt = (ImageView) findViewById(R.id.tipsmgmt);
		imgback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlideupCollapse();
			}
		});
		img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showtips();
			}
		});
		tipsmgmt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						AddNewTipsActivity.class);
				intent.putExtra("type", "add");
				startActivityForResult(intent, REQUEST_TIPSMGMT_ADD);
			}
		});
		slidname = (TextView) findViewById(R.id.textView4);
		// Touching the panel title before dragging sets history mode; returning false leaves the
		// touch to the sliding panel.
		slidname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ishistory = true;
				return false;
			}
		});

		imgScanble = (ImageView) findViewById(R.id.img_ble);
		// The activity's own onClick handles the Bluetooth and settings buttons.
		imgScanble.setOnClickListener(this);
		findViewById(R.id.img_setting).setOnClickListener(this);

		imgtemp = (ImageView) findViewById(R.id.imgtemp);
		tvtemp = (TextView) findViewById(R.id.tvtemp);
		tvtemp.setTypeface(TypefaceUtils.getNumberBoldtf(this));
		tvtemp.setVisibility(View.GONE);
		tvstate = (TextView) findViewById(R.id.tv_state);
		// A fresh screen shows the waiting state with the reading text hidden.
		tvstate.setText(getResources().getString(R.string.waittest));
		tvdefault = (TextView) findViewById(R.id.tvdefault);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void addfragment(Fragment fragment) {
		// Replaces whatever fragment is in the container, so only one of history or tips is ever
		// shown.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	public void removefragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	public void getdefaultDevice() {
		// Reloads all preferences first, so isLogin is current before choosing which stored name
		// to use.
		getmainpre();
		if (isLogin) {
			// Upper-cased so comparisons with scanned names do not depend on stored case.
			defaultname = SharepreUtils.getInstance(this).getDevName()
					.toUpperCase();
		} else {
			defaultname = SharepreUtils.getInstance(this).getDevNameNoLogin()
					.toUpperCase();
		}

		if (!"".equals(defaultname)) {
			devdefaultmap.put("name", defaultname);
			tvdefault.setText(defaultname);
			// The switch is null during onCreate; once it exists and a measurement is running, a
			// changed default device takes effect immediately.
			if (mAutoAnimateSwitch != null) {
				if (mAutoAnimateSwitch.isChecked()) {
					alldoublelist.clear();
					if (Tools.checkIsBLE(this) && !SharepreUtils.getInstance(
							MainActivity.this).getIsUseBlue()) {
						// BLE path only changes the scan filter, because forscan keeps scanning
						// every 2 seconds; the adapter path starts a new measurement scan.
						blueUtil.setFilterDev(defaultname);
						Log.e("open2", "MainActivity:4.0");
					} else {
						mBlueUtil.startScanDevices(blueConverScanDevCB);
						Log.e("open2", "MainActivity:2.0");
					}
				}
			}
		} else {
			// With no device the placeholder is shown; devdefaultmap keeps any entry it already
			// had.
			tvdefault.setText(getResources().getString(R.string.devname));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_ble:
			// Stops the automatic discovery restarts, since the user is now choosing a device by
			// hand.
			isCanUse = true;
			Intent intent;
			// A logged-in user with a bound device cannot scan for another here.
			if (isLogin && !"".equals(defaultname)) {// 有默认使用的设备
				ToastUtil.show(this, R.string.hasbinddev);
				return;
			}
			if (Tools.checkIsBLE(this) && !SharepreUtils.getInstance(
					MainActivity.this).getIsUseBlue()) {
				if (blueUtil == null) {
					blueUtil = BluetoothLeUtils.instance(this.getApplicationContext());
				}
				// If BLE is off, the enable result returns under SCANDEV_OPENBLE_REQUESTCODE and
				// onActivityResult opens the scan screen.
				if (Tools.isBLEOpen(this, SCANDEV_OPENBLE_REQUESTCODE)) {
					intent = new Intent(this, ScanDevicesActivity.class);
					startActivityForResult(intent, REQUEST_SCANDEVICES);
				}
				Log.e("open2", "MainActivity:4.0");
			} else {
				if (mBlueUtil == null) {
					mBlueUtil = BluetoothUtil.instance(this.getApplicationContext());
				}
				// If Bluetooth is off, the result returns under REQUESTCODE_CONVER_SCANDEVICES,
				// which onActivityResult ignores, so the user has to tap again.
				if (Tools.isBluetoothOpen(this, REQUESTCODE_CONVER_SCANDEVICES)) {
					intent = new Intent(this, ConverScanDevicesActivity.class);
					startActivityForResult(intent, REQUEST_SCANDEVICES);
				}
				Log.e("open2", "MainActivity:2.0");
			}
			break;
		case R.id.img_setting:
			isCanUse = true;
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent mintent;
		switch (requestCode) {
		// BLE was switched on for a measurement: continue it, or on cancel turn the switch off,
		// which runs the listener's reset branch.
		case TESTSTART_OPENBLE_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				ToastUtils.showToast(this, getResources().getString(R.string.bleontoast));
				startscanTemp();
			} else if (resultCode == RESULT_CANCELED) {
				mAutoAnimateSwitch.setChecked(false);
				mCircularProgressAnimation.cancel();
				ischeckstart = false;
			}
			break;
		// BLE was switched on from the scan button: open the scan screen the user asked for.
		case SCANDEV_OPENBLE_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				ToastUtils.showToast(this, getResources().getString(R.string.bleontoast));
				mintent = new Intent(this, ScanDevicesActivity.class);
				startActivityForResult(mintent, REQUEST_SCANDEVICES);
			}
			break;
		// A new tip text is added to the tips list under the "my tips" title.
		case REQUEST_TIPSMGMT_ADD:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String toptics = data.getStringExtra("text");
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", getResources().getString(R.string.mytips));
					map.put("subtitle", toptics);
					lifetipsFragment.addlist(map);
				}

			}
			break;
		case REQUEST_SCANDEVICES:
			if (resultCode == RESULT_OK) {
				// A device was chosen; first-run users also see the help overlay.
				if (isfirst) {
					imghelp.setVisibility(View.VISIBLE);
				}
				imgScanble.setImageResource(R.drawable.hasdevice);
			}
			break;

		// Bluetooth enable for the adapter box: retry on OK; on cancel show the lost-connection
		// message, whose tap retries and disables the button until connected.
		case REQUESTCODE_BLUETOOTH_ENABLE:
			if (resultCode == RESULT_OK) {
				autoConnectConver();
			} else if (resultCode == RESULT_CANCELED) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						imgScanble.setImageResource(R.drawable.ic_blueth);
						ShowAppMsg.showMyListennerBottomMsg(MainActivity.this,
								R.string.connLost, new AppMsgClickCallBack() {
									@Override
									public void isClick(boolean isclick) {
										autoConnectConver();
										imgScanble.setClickable(false);
									}
								});
					}
				});
			}
			break;
		case REQUESTCODE_ACTION_BLUETOOTH_SETTINGS:
			// Returning from system Bluetooth settings always retries, whatever the result code.
			autoConnectConver();
			break;
		case REQUESTCODE_CONVER_SCANDEVICES:

			break;
		// Bluetooth enable for an adapter-box measurement, handled like
		// TESTSTART_OPENBLE_REQUESTCODE.
		case REQUESTCODE_CONVER_TESTSTART_OPENBLE:
			if (resultCode == RESULT_OK) {
				ToastUtil.show(MainActivity.this, R.string.bleontoast);
				startConverScanTemp();
			} else if (resultCode == RESULT_CANCELED) {
				mAutoAnimateSwitch.setChecked(false);
				mCircularProgressAnimation.cancel();
				ischeckstart = false;
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed. It closes an open panel first, and otherwise a second press within 2
		// seconds exits; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first silences any alarm sound that is playing.
			if (AudioUtils.getInstance().isMediaPlaying()) {
				AudioUtils.getInstance().stopmedia();
			}
			if (!panelclose) {// 历史纪录栏打开
				setSlideupCollapse();
			} else {
				if (isExit) {
					finish();
				} else {
					ToastUtils.showToast(MainActivity.this, getResources()
							.getString(R.string.againtoexit));
					isExit = true;
					// A fresh Handler on the main thread clears the flag after 2000 ms, ending the
					// double-press window.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				}
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// True only during the 2-second window after the first back press.
	private boolean isExit;
	
	private Animation mCircularProgressAnimation;
	private MySwitch mAutoAnimateSwitch;
	private ImageView mCircularProgress;

	// The switch drives the whole measurement: on starts the progress animation and testStart, off
	// cancels the pending timers and resets display, alarms and balance state.
	private void initCircularProgressBar() {
		// circular progress bar
		mCircularProgress = (ImageView) findViewById(R.id.circularProgress);

		mCircularProgressAnimation = AnimationUtils.loadAnimation(this,
				R.anim.circular_animation);
		mAutoAnimateSwitch = (MySwitch) findViewById(R.id.auto_animate_switch);
		mAutoAnimateSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mCircularProgress
									.startAnimation(mCircularProgressAnimation);
							// Each measurement starts with the ramp cap at 36.9 until balance
							// detection lowers it.
							LT = 36.9;
							alldoublelist.clear();
							noExitue = true;
							ischeckstart = true;
							testStart();
						} else {
							// timer is only cancelled; starttimer replaces it with a new one
							// anyway.
							if (timer != null) {
								timer.cancel();
							}
							// Set to null because saveToDbTimer and changeBG only create a new
							// timer when their field is null.
							if (add2dbtimer != null) {
								add2dbtimer.cancel();
								add2dbtimer = null;
							}
							if (mdfbgcolortimer != null) {
								mdfbgcolortimer.cancel();
								mdfbgcolortimer = null;
							}
							setDefaultBgColor();
							tvstate.setText(getResources().getString(
									R.string.waittest));
							noExitue = false;
							ischeckstart = false;
							tvtemp.setText("00.0");
							tvtemp.setVisibility(View.GONE);
							imgtemp.setVisibility(View.VISIBLE);
							// Alarm and balance flags are cleared so the next measurement starts
							// fresh.
							notified = false;
							notified1 = false;
							notified2 = false;
							isbalance = false;
							mCircularProgressAnimation.cancel();
							ballist.clear();
						}
					}
				});
	}

	private void initMySlideUpLayout() {
		slideup = (SlidingUpPanelLayout) findViewById(R.id.slideup);
		dragView = findViewById(R.id.dragView);
		slideup.setPanelSlideListener(new PanelSlideListener() {
			// Blends from bgcolor toward rgb(65, 112, 142) by slideOffset; for a red channel of
			// 200 at offset 0.5 it gives 200 - 135 * 0.5 = 132.5, cast to 132.
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				llbottom.setBackgroundColor(
						Color.rgb(

								(int) (Color.red(bgcolor) - (Color.red(bgcolor) - 65)
										* slideOffset),
								(int) (Color.green(bgcolor) - (Color
										.green(bgcolor) - 112) * slideOffset),
								(int) (Color.blue(bgcolor) - (Color.blue(bgcolor) - 142)
										* slideOffset)));

				llbottomBody.setBackgroundColor(
						Color.rgb(

								(int) (Color.red(bgcolor) - (Color.red(bgcolor) - 65)
										* slideOffset),
								(int) (Color.green(bgcolor) - (Color
										.green(bgcolor) - 112) * slideOffset),
								(int) (Color.blue(bgcolor) - (Color.blue(bgcolor) - 142)
										* slideOffset)));

				imgback.setVisibility(View.VISIBLE);
				// When opened in tips mode, the title changes while dragging.
				if (!ishistory) {
					imgtips.setVisibility(View.GONE);
					tipsmgmt.setVisibility(View.INVISIBLE);
					slidname.setText(getResources().getString(
							R.string.fevertips));
				}
			}

			@Override
			public void onPanelHidden(View panel) {

			}

			@Override
			public void onPanelExpanded(View panel) {
				// Sliding is disabled while expanded, so only the back arrow or the back key
				// closes the panel, both through setSlideupCollapse.
				slideup.setSlidingEnabled(false);
				llbottom.setBackgroundResource(R.color.dark_blue);
				llbottomBody.setBackgroundResource(R.color.dark_blue);
				// The panelclose guard adds the fragment once per opening, even if the panel
				// reports expanded again.
				if (panelclose) {
					panelclose = false;
					if (ishistory) {
						imgtips.setVisibility(View.INVISIBLE);
						// A new history fragment is built per opening, for the current
						// defaultname.
						fragment = new HistoricalRecordFragment(defaultname);
						addfragment(fragment);
					} else {
						imgtips.setVisibility(View.GONE);
						tipsmgmt.setVisibility(View.VISIBLE);
						slidname.setText(getResources().getString(
								R.string.fevertips));
						fragment = lifetipsFragment;
						addfragment(fragment);
					}
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {
				llbottom.setBackgroundColor(bgcolor);
				llbottomBody.setBackgroundColor(bgcolor);
				imgback.setVisibility(View.INVISIBLE);
				panelclose = true;
				slidname.setText(getResources().getString(R.string.history));
				ishistory = true;
				imgtips.setVisibility(View.INVISIBLE);
				tipsmgmt.setVisibility(View.GONE);
				if (fragment != null) {
					removefragment(fragment);
				}
			}

			@Override
			public void onPanelAnchored(View panel) {
			}
		});

	}

	@Override
	public void onBackPressed() {
		// An expanded or anchored panel is collapsed instead of leaving the screen.
		if (slideup != null && slideup.isPanelExpanded()
				|| slideup.isPanelAnchored()) {
			slideup.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}

	public void setSlideupCollapse() {
		if (slideup != null) {
			if (slideup.isPanelExpanded()) {
				// Sliding has to be re-enabled because onPanelExpanded turned it off;
				// onPanelCollapsed then restores colours and removes the fragment.
				slideup.setSlidingEnabled(true);
				slideup.collapsePanel();
			}
		}
	}

	private void testStart() {
		// If the radio is off, the enable result comes back under TESTSTART_OPENBLE_REQUESTCODE or
		// REQUESTCODE_CONVER_TESTSTART_OPENBLE, which either continue the measurement or turn the
		// switch off.
		if (Tools.checkIsBLE(this) && !SharepreUtils.getInstance(MainActivity.this).getIsUseBlue()) {
			if (blueUtil == null) {
				blueUtil = BluetoothLeUtils.instance(this.getApplicationContext());
			}
			if (Tools.isBLEOpen(this, TESTSTART_OPENBLE_REQUESTCODE)) {
				startscanTemp();
			}
			Log.e("open2", "MainActivity:4.0");
		} else {
			if (mBlueUtil == null) {
				mBlueUtil = BluetoothUtil.instance(this.getApplicationContext());
			}
			if (Tools.isBluetoothOpen(this, REQUESTCODE_CONVER_TESTSTART_OPENBLE)) {
				startConverScanTemp();
			}
			Log.e("open2", "MainActivity:2.0");
		}
	}

	private void startConverScanTemp() {
		String name = devdefaultmap.get("name");
		// Without a default device the switch is turned off; this runs inside the switch listener,
		// so the change is posted and happens after the current onCheckedChanged call returns.
		if ("".equals(name) || name == null) {
			Log.e("", "startConverScanTemp=========================----------");
			ToastUtil.show(this, R.string.nodefaultdev);
			tvstate.post(new Runnable() {
				@Override
				public void run() {
					mAutoAnimateSwitch.setChecked(false);
					mCircularProgressAnimation.cancel();
					ischeckstart = false;
				}
			});
			return;
		} else {
			tvstate.setText(getResources().getString(R.string.testing));
			tvtemp.setVisibility(View.VISIBLE);
			imgtemp.setVisibility(View.GONE);
			// Arms the 20-second no-reading timeout; the first reading in receiveTemp cancels it.
			starttimer();
			// Measurement results go to blueConverScanDevCB, whose scan-end handler keeps
			// restarting the scan while ischeckstart is true.
			mBlueUtil.startScanDevices(blueConverScanDevCB);
		}
	}
		
	private void startscanTemp() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String name = devdefaultmap.get("name");
				// Same no-device guard as startConverScanTemp.
				if ("".equals(name) || name == null) {
					ToastUtils.showToast(MainActivity.this, getResources()
							.getString(R.string.nodefaultdev));
					Log.e("", "startscanTemp:===============================");
					tvstate.post(new Runnable() {
						@Override
						public void run() {
							mAutoAnimateSwitch.setChecked(false);
							mCircularProgressAnimation.cancel();
							ischeckstart = false;
						}
					});
					return;
				} else {
					tvstate.setText(getResources().getString(R.string.testing));
					tvtemp.setVisibility(View.VISIBLE);
					imgtemp.setVisibility(View.GONE);
					starttimer();
					// After 500 ms the filter is set to defaultname and the repeating scan loop in
					// forscan begins.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							blueUtil.setFilterDev(defaultname);
							forscan();// for 循环扫描设备
							Log.e("",
									"=============================================================================");
						}
					}, 500);
				}
			}
		});
	}

	private void starttimer2() {
	}

	private Timer timer;
	private Timer timer3;
	private Timer timer12;

	private void starttimer() {
		// After onRestart sets isrestart, the next 20-second timer is skipped once and the flag
		// cleared, so later runs arm it again.
		if (!isrestart) {
			// Any previous timeout is cancelled so only one is pending at a time.
			isrestart = false;
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// Fires notemptoast after 20000 ms unless receiveTemp cancels it; after the first
			// reading no new timeout is armed for that measurement.
			timer.schedule(new TimerTask() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					notemptoast();
					Log.e(TAG, "starttimer()");
					return;

				}
			}, 20000);
		} else {
			isrestart = false;
		}
	}

	public void notemptoast() {

		// Runs on a Timer thread, so the UI reset goes through runOnUiThread; setChecked(false)
		// also triggers the switch listener's reset branch.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtils.showToast(
						MainActivity.this,
						getResources().getString(R.string.notemp) + defaultname
								+ getResources().getString(R.string.notemp1));
				imgScanble.setImageResource(R.drawable.ic_blueth);
				mAutoAnimateSwitch.setChecked(false);
				mCircularProgressAnimation.cancel();
				ischeckstart = false;
				tvstate.setText(getResources().getString(R.string.waittest));
				tvtemp.setText("00.0");
				tvtemp.setVisibility(View.GONE);
				imgtemp.setVisibility(View.VISIBLE);

			}
		});
	}

	public void forscan() {
		// Cancels any earlier loop so only one scan timer runs.
		if (timer3 != null) {
			timer3.cancel();
		}
		timer3 = null;
		timer3 = new Timer();
		// Starts a BLE scan at once and every 2000 ms; once noExitue is false it issues that
		// tick's scan and then cancels itself.
		timer3.schedule(new TimerTask() {
			@Override
			public void run() {
				if (blueUtil != null) {
					Log.e("scanLeDevice",
							"" + new Date(System.currentTimeMillis()));
				}
				Log.e("scanLeDevice", "forscan");
				blueUtil.scanLeDevice(true, mScanLeDevCB);
				if (!noExitue) {
					cancel();
				}
			}
		}, 0, 2000);
	}

	@SuppressLint("SimpleDateFormat")
	public String getSysTime() {
		// Month-day and 24-hour time with seconds, in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = df.format(new Date());
		return time;
	}

	@SuppressLint("DefaultLocale")
	private String showDouble(double dou) {
		// Rounds to one decimal using the default locale; for example 98.42 becomes "98.4".
		String fou = String.format("%.1f", dou);
		return fou;
	}

	private void setTemp2SD(String type, double d, String file) {
		// Appends one tab-separated line of type and value to the named file on a background
		// thread.
		StoreThread thread = new StoreThread();
		thread.setFile(file);
		thread.setData(type + "\t" + d + "\n");
		Log.e("setTemp2SD", "--------------------:" + file + "   " + type
				+ "   " + d);
		thread.start();
	}

	private void setcalTemp2SD(String dTemp, String file) {
		// Same as setTemp2SD but the line holds only the given text.
		StoreThread thread = new StoreThread();
		thread.setFile(file);
		thread.setData(dTemp + "\n");
		thread.start();
	}

	// Appends str to a file named by fileR under a folder on external storage; setFile and setData
	// must be called before start, since run uses both.
	class StoreThread extends Thread {

		private String str;
		private String fileR;

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();
			File file;
			String fPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/linktop/"
					+ fileR;
			Log.e("StoreThread running", fPath);
			file = new File(fPath);
			// mkdir creates only the last folder of the path.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdir();
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			try {
				// Opened in append mode, so each run adds to the file; I/O errors are printed and
				// the write is skipped.
				fos = new FileOutputStream(file, true);
				fos.write(str.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the stream is released even when the write fails.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void setFile(String fileR) {
			this.fileR = fileR;
		}

		public void setData(String str) {
			this.str = str;
		}
	}

	/**
	 * 蓝牙名和地址
	 */
	private ScanLeDeviceCallback scanLeDeviceCallback = new ScanLeDeviceCallback() {

		// Only the first usable result is handled; with no default device the name is prefixed
		// with "LINKTC-" before hasScanDev, which strips that prefix for guests; a non-matching
		// name resets isScanFirst so the next result is checked.
		@Override
		public void result(String deviceName, String deviceAddr, int temp) {
			Log.e("", "LINKTC-" + deviceName + "   addr:" + deviceAddr);
			if (!isScanFirst) {
				Log.e("isScanFirst", "isScanFirst");
				isScanFirst = true;
				// No device bound yet: offer to bind this one and stop the restart loop.
				if ("".equals(defaultname)) {
					hasScanDev("LINKTC-" + deviceName, deviceAddr);
					isCanUse = true;
				} else {
					// A device whose name contains the default name counts as found.
					if (deviceName.contains(defaultname)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imgScanble.setImageResource(R.drawable.hasdevice);
							}
						});
						isCanUse = true;
					} else {
						isCanUse = false;
						isScanFirst = false;
					}
				}
			}
		}

		@Override
		public void notemp(boolean isNoTemp) {

		}

		@Override
		public void result(byte[] result) {

		}

		@Override
		public void battLow(byte arg0) {

		}

		@Override
		public void scanEnd() {
			// Discovery restarts after each scan while nothing usable was found, at most ten
			// times, sharing scanNum with the adapter loop.
			if(!isCanUse){
				if (scanNum++ < 10) {
					blueUtil.scanLeDevice(false, scanLeDeviceCallback);
				}
			}
		}
	};

	private BlueConverConnectedCB blueConverConnCB = new BlueConverConnectedCB() {
		@Override
		public void connecting() {
		}

		@Override
		public void connResult(boolean isConnected) {
			// On success the button is enabled again and discovery starts through the adapter.
			if (isConnected) {
				Log.e("test", "blueconver connected");
				imgScanble.setClickable(true);
				ToastUtil.show(MainActivity.this, R.string.ready);
				mBlueUtil.startScanDevices(blueConverScanDevResultCB);
			} else {
				Log.e("test", "blueconver connect fail:"+connectNum);
				// Further paired adapters are tried while connectNum is below the list size;
				// otherwise the failure message offers a fresh autoConnectConver.
				if(pairedList.size() > 1 && connectNum < pairedList.size()){
					ToastUtil.show(MainActivity.this, R.string.bleconnecting);
					mBlueUtil.connectToBlueConver(pairedList.get(connectNum++).getAddress(), blueConverConnCB);
				}else{
					ShowAppMsg.showMyListennerBottomMsg(MainActivity.this,
							R.string.connfail, new AppMsgClickCallBack() {
								@Override
								public void isClick(boolean isclick) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											autoConnectConver();
										}
									});
								}
							});
				}
			}
		}

		@Override
		public void connLost() {
			// Called from the broadcast receiver, so UI work is posted to the UI thread; tapping
			// the message reconnects.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imgScanble.setImageResource(R.drawable.ic_blueth);
					ShowAppMsg.showMyListennerBottomMsg(MainActivity.this,
							R.string.connLost, new AppMsgClickCallBack() {
								@Override
								public void isClick(boolean isclick) {
									autoConnectConver();
									imgScanble.setClickable(false);
								}
							});
				}
			});
		}
	};

	// Measurement callback for the BLE route, driven by forscan every 2 seconds.
	private ScanLeDeviceCallback mScanLeDevCB = new ScanLeDeviceCallback() {
		private int num = 0;

		@Override
		public void scanEnd() {
		}

		@Override
		public void result(String arg0, String arg1, int arg2) {
			// Requires exact equality with the upper-cased default name, unlike the discovery
			// callbacks, which use contains.
			if (arg0.equals(defaultname)) {
				if (!ischeckstart) {
					return;
				}
				Log.e(TAG, "aa:" + arg0 + "   " + arg1 + "   " + arg2);
				// arg2 is the raw reading in hundredths of a degree, as receiveTemp divides it by
				// 100.0.
				receiveTemp(arg2);

			}
		}

		@Override
		public void result(byte[] arg0) {

		}

		@Override
		public void notemp(boolean isnotemp) {
			// The helper reported no reading during a measurement: stop the animation and show the
			// no-signal message until data returns.
			if (isnotemp && ischeckstart) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("cir", "cancel");
						imgScanble.setImageResource(R.drawable.ic_blueth);
						isnotempAnimation = true;
						mCircularProgressAnimation.cancel();
						ShowAppMsg.showBottomMsg(MainActivity.this,
								R.string.nosignal);

					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("cir" + isnotempAnimation, "start");
						// The animation restarts only if it was stopped for no signal and the
						// measurement is still running.
						if (isnotempAnimation) {
							if (!ischeckstart) {
								return;
							}
							isnotempAnimation = false;
							mCircularProgress
									.startAnimation(mCircularProgressAnimation);
							ShowAppMsg.cancelAllAppMsg(MainActivity.this);
						}
					}
				});
			}

		}

		@Override
		public void battLow(byte arg0) {
			if (!ischeckstart) {
				return;
			}
			// Battery warnings are handled only during a measurement.
			lowBattery(arg0);
		}
	};

	private Handler mBindHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what == 1 is the only message handled; it reloads the device name and shows the
			// device-present icon.
			if (msg.what == 1) {
				getdefaultDevice();
				imgScanble.setImageResource(R.drawable.hasdevice);
			}
		};
	};
	// One-minute no-signal timer for the adapter route; null when none is pending.
	private Timer converNoTemp;
	private BlueConverScanDevResultCB blueConverScanDevResultCB = new BlueConverScanDevResultCB() {

		@Override
		public void isNoBLEDevice(boolean isNoDev) {

		}

		// Same restart rule as the BLE discovery callback, using the shared scanNum.
		@Override
		public void isBLEScanEND() {
			if (!isCanUse) {
				if (scanNum++ < 10) {
					mBlueUtil.startScanDevices(blueConverScanDevResultCB);
				}
			}
		}

		@Override
		public void getRsp(byte[] arg0) {

		}

		@Override
		public void getResult(String name, String addr, int rssi) {
			Log.e("", "name:"+name+"\naddr:"+addr);
			if (!isScanFirst) {
				Log.e("isScanFirst", "isScanFirst");
				isScanFirst = true;
				if ("".equals(defaultname)) {
					hasScanDev(name, addr);
					isCanUse = true;
				} else {
					if (name.contains(defaultname)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imgScanble.setImageResource(R.drawable.hasdevice);
							}
						});
						isCanUse = true;
					} else {
						isCanUse = false;
						isScanFirst = false;
					}
				}
			}
		}

		@Override
		public void getByteRuselt(byte[] arg0) {

		}
	};

	// Measurement callback for the adapter route.
	private BlueConverScanDevResultCB blueConverScanDevCB = new BlueConverScanDevResultCB() {

		@Override
		public void isNoBLEDevice(boolean isNoDev) {
			// During a measurement with no match, a one-minute timer is armed if none is pending;
			// when it fires the screen switches to the no-signal state.
			if (isNoDev && ischeckstart) {// 开始测量时没有设备
				if (converNoTemp == null) {
					converNoTemp = new Timer();
					converNoTemp.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imgScanble
											.setImageResource(R.drawable.ic_blueth);
									Log.e("cir", "cancel");
									isnotempAnimation = true;
									mCircularProgressAnimation.cancel();
									ShowAppMsg.showBottomMsg(MainActivity.this,
											R.string.nosignal);
								}
							});
						}
					}, 1 * 60 * 1000);
				}
			} else {
				// Any sign of the device cancels the pending no-signal timer and restarts the
				// animation if it had been stopped.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (converNoTemp != null) {
							converNoTemp.cancel();
						}
						converNoTemp = null;
						Log.e("cir" + isnotempAnimation, "start");
						if (isnotempAnimation) {
							if (!ischeckstart) {
								return;
							}
							isnotempAnimation = false;
							mCircularProgress
									.startAnimation(mCircularProgressAnimation);
							ShowAppMsg.cancelAllAppMsg(MainActivity.this);
						}
					}
				});
			}
		}

		@Override
		public void getRsp(byte[] rsp) {
		}

		@Override
		public void isBLEScanEND() {
			// Keeps scanning continuously for as long as the measurement runs.
			if (ischeckstart) {
				mBlueUtil.startScanDevices(blueConverScanDevCB);
			}
		}

		// Last device name that matched; battery bytes are only trusted while it still contains
		// the default name.
		private String resultName = null;

		@Override
		public void getResult(String name, String addr, final int temp) {
			if (!ischeckstart) {
				return;
			}
			// Matching uses contains, so a scanned name that includes the default name counts.
			if (defaultname != null && name.contains(defaultname)) {
				resultName = name;
				// Cancels any pending no-signal timer and restores the animation.
				isNoBLEDevice(false);

				// 接收温度
				Log.e("getByteRuselt2", "name:"+name+"\n"+addr.toUpperCase()+"\n"+temp);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						receiveTemp(temp);
					}
				});
			} else {
				isNoBLEDevice(true);
			}
		}

		@Override
		public void getByteRuselt(byte[] result) {
			if (!ischeckstart) {
				return;
			}
			// 电池电量低
			byte[] bytedata = HexUtils.dataToBonBonBeardata(result);
			if(bytedata == null){
				return;
			}
			if (defaultname != null && resultName != null) {
				if (resultName.contains(defaultname)) {
					lowBattery(bytedata[26]);
				}
			}
		}
	};

	/** 温度 **/
	private double LT = 36.9;
	// addnum is the ramp added to readings between 33.5 and LT: it grows by 0.1 per reading up to
	// 0.6, and the result is capped at LT.
	private double addnum = 0.0;

	/**
	 * 温度接收处理
	 * @param temp
	 */
	private void receiveTemp(int temp) {
		// Any reading cancels the 20-second no-reading timeout.
		if (timer != null) {
			timer.cancel();
		}
		// A raw 3657 becomes 36.57, is formatted as "36.6" and parsed back to 36.6.
		final double d = Double.parseDouble(doubleformat.format(temp / 100.0));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imgScanble.setImageResource(R.drawable.hasdevice);
				if (isa1) {
					isa1 = false;
					imgtest.setImageResource(R.drawable.a2);
				} else {
					isa1 = true;
					imgtest.setImageResource(R.drawable.a1);
				}
				double t = d;
				// Example: with addnum at 0.3, a reading of 35.8 raises addnum to 0.4 and shows
				// 36.2; once addnum reaches 0.6, a reading of 36.5 becomes 37.1 and is capped at
				// LT, 36.9 by default; readings at or above LT are shown as they are.
				if (t > 33.5 && t < LT) {
					if (addnum >= 0.6) {
						t += 0.6;
					} else {
						addnum += 0.1;
						t += addnum;
					}
					if (t >= LT) {
						t = LT;
					}
				}
				if (isFah) {
					// In Fahrenheit a zero reading shows "00.0" instead of 32.0; 36.9 shows as
					// 36.9 * 1.8 + 32 = 98.42, printed "98.4".
					if (t==0.0) {
						tvtemp.setText("00.0");
					}else{
						tvtemp.setText(showDouble(t * 1.8 + 32));
					}
				} else {
					tvtemp.setText(showDouble(t));
				}
				// Downstream work gets both the raw value and the shown value.
				disposeTemp(d, t);
			}
		});
	}

	void showAppNotification(String msg) {
		String from = getResources().getString(R.string.prompt);
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);

		// Request code 0 and no flags; tapping opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		String tickerText = getString(R.string.notifytip, msg);
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.ldp_ic_launcher)
				.setTicker(tickerText).setWhen(System.currentTimeMillis())
				.setContentTitle(from).setContentText(msg).setContentIntent(contentIntent).build();
		// Assigning flags replaces any others and makes the notification clear on tap; DEFAULT_ALL
		// uses the system sound, vibration and lights.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.defaults = Notification.DEFAULT_ALL;
		// A fixed id, so each new alarm replaces the previous notification.
		nm.notify(R.string.app_name, notif);
	}

	private void notify1() {
		// A system notification is added only while the app is in the background; the sound and
		// dialog always start, and the answer returns through the regNotifyDialog receiver.
		if (Utils.isBackground(this)) {
			showAppNotification(getResources().getString(R.string.midtemp));

		}
		AudioUtils.getInstance().playmedia(this);
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("msg", getResources().getString(R.string.midtemp));
		intent.putExtra("ok", getResources().getString(R.string.read));
		intent.putExtra("cancel", getResources().getString(R.string.unread));
		intent.putExtra("notifyType", NOTIFYTYPE_NOTIFY1);
		startActivity(intent);
	}

	public void showtips() {
		// Brings this activity to the front, since the call can come after the alarm dialog.
		startActivity(new Intent(this, MainActivity.class));
		setSlideupCollapse();

		// After 500 ms the panel opens, and ishistory is set to false so onPanelExpanded shows the
		// tips fragment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slideup.expandPanel();
				ishistory = false;
			}
		}, 500);
	}

	private void notify2() {
		// Fixed 38.5 alarm; a positive answer opens settings with the remind extra.
		if (Utils.isBackground(this)) {
			showAppNotification(getResources().getString(R.string.highttemp));
		}
		AudioUtils.getInstance().playmedia(this);
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("msg", getResources().getString(R.string.highttemp));
		intent.putExtra("ok", getResources().getString(R.string.use));
		intent.putExtra("cancel", getResources().getString(R.string.nonuse));
		intent.putExtra("notifyType", NOTIFYTYPE_NOTIFY2);
		startActivity(intent);
	}

	public void show(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("isremind", true);
		startActivity(intent);
	}

	private void notify0() {
		// Both buttons carry the same label; the receiver only stops the sound for this type.
		if (Utils.isBackground(this)) {
			showAppNotification(getResources().getString(R.string.arrive));
		}
		AudioUtils.getInstance().playmedia(this);
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("msg", getResources().getString(R.string.arrive));
		intent.putExtra("ok", getResources().getString(R.string.sure));
		intent.putExtra("cancel", getResources().getString(R.string.sure));
		intent.putExtra("notifyType", NOTIFYTYPE_NOTIFY0);
		startActivity(intent);
	}

	private void setcurtemp(double curtemp) {
		// Written on the UI thread and read from the balance and save timers.
		this.currtemp = curtemp;
	}

	private double getcurtemp() {
		return this.currtemp;
	}

	private void setretemp(double retemp) {
		this.retemp = retemp;
	}

	private double getretemp() {
		return this.retemp;
	}

	private void disposeTemp(double dou, double t) {
		// The values are stored before the timers start, so the timer tasks read the latest
		// reading when they fire.
		tempNotify(t);
		this.setcurtemp(dou);
		setretemp(t);
		saveToDbTimer();
		calcBalance(dou);
		changeBG();
	}

	/**
	 * 判断是否平衡
	 * 
	 * @param dou
	 */
	private void calcBalance(double dou) {
		// Between 35 and 35.5 nothing changes; above 35.5 sampling continues until the reading is
		// balanced.
		if (dou > 35.5 && !isbalance) {
			// A new rise above 35.5 clears the abnormal message left by an earlier drop.
			if (istempbormal) {
				istempbormal = false;
				ShowAppMsg.cancelAllAppMsg(MainActivity.this);
			}

			// One sample every 30 seconds at most, since the timer is created only when none is
			// pending and fires once.
			if (timerbal == null) {
				timerbal = new Timer();
				timerbal.schedule(new TimerTask() {
					@Override
					public void run() {
						// The first three ticks fill the window; later ticks compare newest and
						// oldest, so samples 36.1, 36.2, 36.25 differ by 0.15 and count as
						// balanced.
						if (ballist.size() < 3) {
							ballist.add(getcurtemp());
							Log.e("bal", "size<3:" + ballist.toString());
						} else {
							if ((ballist.get(ballist.size() - 1) - ballist
									.get(0)) < 0.2
									&& (ballist.get(ballist.size() - 1) - ballist
											.get(0)) > -0.2) {
								isbalance = true;
								// The cap becomes the first of 36.6, 36.7, 36.8 that is at least
								// the reading plus 0.6, else 36.9; a reading of 36.15 gives 36.75
								// and LT 36.8.
								if ((getcurtemp() + 0.6) <= 36.6) {
									LT = 36.6;
								} else if ((getcurtemp() + 0.6) <= 36.7) {
									LT = 36.7;
								} else if ((getcurtemp() + 0.6) <= 36.8) {
									LT = 36.8;
								} else {
									LT = 36.9;
								}
								// 提示温度到达
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AudioUtils.getInstance()
												.playmediaBiBi(MainActivity.this);
										tvstate.setText(R.string.monitoring);
										// The scale animation starts a second after the beep and
										// the "monitoring" text.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												tvstate.startAnimation(mScaleAnimation);
											}
										}, 1000);
									}
								});
							} else {
								// Not settled: the oldest sample is dropped and the current one
								// added, keeping three.
								ballist.remove(0);
								ballist.add(getcurtemp());
								Log.e("bal", "nobalance:" + ballist.toString());
							}
						}
						// Cleared so the next reading arms another 30-second sample.
						timerbal = null;
					}
				}, 30000);
			}
		} else if (dou < 35) {
			// Dropping below 35 after balance resets the cap to 36.9, empties the window and shows
			// the abnormal message.
			if (isbalance) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LT = 36.9;
						isbalance = false;
						ballist.clear();
						tvstate.setText(R.string.testing);
						ShowAppMsg.showBottomMsg(MainActivity.this,
								R.string.tempabormal);
						istempbormal = true;
					}
				});
			}
		}
	}

	/**
	 * 间隔一段时间存地数据库
	 */
	private void saveToDbTimer() {
		// A row is written only on the first reading after the save timer has allowed it, so there
		// is about one row per savetime minutes.
		if (iscansave) {
			saveToDb();
		}
		if (add2dbtimer == null) {
			add2dbtimer = new Timer();
			add2dbtimer.schedule(new TimerTask() {
				public void run() {
					// The raw value decides: below 33 no save is allowed; in both cases the field
					// is nulled so the next reading arms a new timer.
					if (getcurtemp() < 33) {
						add2dbtimer = null;
					} else {
						iscansave = true;
						add2dbtimer = null;
					}
				}
			}, savetime * 60 * 1000);
		}
	}

	/**
	 * 记录温度到数据库
	 */
	private void saveToDb() {
		ContentValues values = new ContentValues();
		values.put(Temp.Table_pid, defaultname);
		// Truncated to whole seconds: 1,234,567 ms is stored as 1,234,000.
		values.put(Temp.Table_date, System.currentTimeMillis() / 1000 * 1000);
		// Keyed by defaultname, with the shown value in "temp" and the raw value in "rtemp".
		values.put(Temp.Table_temp, getretemp());
		values.put(Temp.Table_rtemp, getcurtemp());
		DBHelper.getInstance(MainActivity.this).insert(Temp.Table, values);
		iscansave = false;
	}

	/**
	 * 改变背景渐变
	 */
	private void changeBG() {
		// At most one recolour per second: the task reads the latest shown value when it fires,
		// then clears the field.
		if (mdfbgcolortimer == null) {
			mdfbgcolortimer = new Timer();
			mdfbgcolortimer.schedule(new TimerTask() {
				private int eblue;
				private int ered;
				private int egreen;
				private int sred;
				private int sgreen;
				private int sblue;

				@Override
				public void run() {
					double d = getretemp();
					if (d < 35) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setDefaultBgColor();
							}
						});
					} else if (d >= 35 && d < 37) {
						int ecolor = getResources().getColor(R.color.green);
						ered = Color.red(ecolor);
						egreen = Color.green(ecolor);
						eblue = Color.blue(ecolor);
						int scolor = getResources().getColor(R.color.cyan);
						sred = Color.red(scolor);
						sgreen = Color.green(scolor);
						sblue = Color.blue(scolor);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double d = getretemp();
								mainactivitylayout.setBackgroundColor(Color.rgb(
										(int) (sred - ((sred - ered) / 2)
												* (d - 35)),
										(int) (sgreen - ((sgreen - egreen) / 2)
												* (d - 35)),
										(int) (sblue - ((sblue - eblue) / 2)
												* (d - 35))));
								bgcolor = Color.rgb((int) (sred - ((sred - ered) / 2)
										* (d - 35)), (int) (sgreen - ((sgreen - egreen) / 2)
										* (d - 35)), (int) (sblue - ((sblue - eblue) / 2)
										* (d - 35)));
								// The bottom bar follows the colour only while the panel is
								// closed, because an open panel shows dark blue.
								if (panelclose) {
									llbottom.setBackgroundColor(bgcolor);
								}
							}
						});
					} else if (d >= 37 && d <= 38) {
						int ecolor = getResources().getColor(R.color.orange);
						ered = Color.red(ecolor);
						egreen = Color.green(ecolor);
						eblue = Color.blue(ecolor);
						int scolor = getResources().getColor(R.color.lightorange);
						sred = Color.red(scolor);
						sgreen = Color.green(scolor);
						sblue = Color.blue(scolor);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double d = getretemp();
								mainactivitylayout.setBackgroundColor(Color.rgb((int) (sred - (sred - ered) * (d - 37)), (int) (sgreen - (sgreen - egreen) * (d - 37)),
										(int) (sblue - (sblue - eblue) * (d - 37))));
								
								bgcolor = Color.rgb(
										(int) (sred - (sred - ered) * (d - 37)), (int) (sgreen - (sgreen - egreen) * (d - 37)),
										(int) (sblue - (sblue - eblue) * (d - 37)));
								if (panelclose) {
									llbottom.setBackgroundColor(bgcolor);
								}
							}
						});
					} else if (d > 38 && d <= 42) {
						int ecolor = getResources().getColor(R.color.red);
						ered = Color.red(ecolor);
						egreen = Color.green(ecolor);
						eblue = Color.blue(ecolor);
						int scolor = getResources().getColor(R.color.orange);
						sred = Color.red(scolor);
						sgreen = Color.green(scolor);
						sblue = Color.blue(scolor);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double d = getretemp();
								mainactivitylayout
										.setBackgroundColor(Color
												.rgb((int) (sred - ((sred - ered) / 4)
														* (d - 38)),
														(int) (sgreen - ((sgreen - egreen) / 4)
																* (d - 38)),
														(int) (sblue - ((sblue - eblue) / 4)
																* (d - 38))));
								bgcolor = Color
										.rgb((int) (sred - ((sred - ered) / 4)
												* (d - 38)), (int) (sgreen - ((sgreen - egreen) / 4)
												* (d - 38)), (int) (sblue - ((sblue - eblue) / 4)
												* (d - 38)));
								if (panelclose) {
									llbottom.setBackgroundColor(bgcolor);
								}
							}
						});
					} else if (d > 42) {// #ff0000
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mainactivitylayout.setBackgroundColor(Color.RED);
								bgcolor = Color.RED;
								if (panelclose) {
									llbottom.setBackgroundColor(bgcolor);
								}
							}
						});
					}
					mdfbgcolortimer = null;
				}
			}, 1000);
		}
	}

	private void tempNotify(double d) {
		// Custom alarm example: with customTemp 38.0 it fires at 38.0 or above and re-arms only
		// after dropping to 37.8.
		if (d <= customTemp - 0.2) {
			notified = false;
		}
		// The fixed alarm fires at 38.5 and re-arms at 38.3 or below.
		if (d <= 38.3) {
			notified2 = false;
		}
		if (customAlerm && !notified && d >= customTemp) {
			notified = true;
			notify1();
		} else if (defAlerm2 && !notified2 && d >= 38.5) {
			notified2 = true;
			notify2();
		}
	}

	private void setDefaultBgColor() {
		mainactivitylayout.setBackgroundResource(R.color.cyan);
		bgcolor = getResources().getColor(R.color.cyan);
		// The bottom bar is left alone while the panel is open.
		if (panelclose) {
			llbottom.setBackgroundResource(R.color.cyan);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
		// If the switch stayed on while away, the measurement state and scan loop flag are
		// restored, and isrestart makes the next starttimer skip its timeout once.
		if (mAutoAnimateSwitch.isChecked()) {
			mCircularProgress.startAnimation(mCircularProgressAnimation);
			ischeckstart = true;
			isrestart = true;
			noExitue = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();
		Log.i(TAG, "onResume");
		// Reloads preferences so unit and alarm changes made while away take effect, then
		// redisplays the last shown value in the current unit.
		getdefaultDevice();
		double t = getretemp();
		if (isFah) {
			// A zero value shows "00.0" in Fahrenheit, matching receiveTemp.
			if (t==0.0) {
				tvtemp.setText("00.0");
			}else{
				tvtemp.setText(showDouble(t * 1.8 + 32));
			}
		} else {
			tvtemp.setText(showDouble(t));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The lock is null only if onResume never ran.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// Makes the forscan loop cancel itself on its next tick.
		noExitue = false;
		AudioUtils.getInstance().stopmedia();
		 if(mBlueUtil != null){
			 mBlueUtil.disconnectConver();
		 }
		// The adapter-lost receiver exists only on the adapter route, hence the null check.
		if (convrterConnLostReceiver != null) {
			unregisterReceiver(convrterConnLostReceiver);
		}
		if (notifyDialogReceiver != null) {
			unregisterReceiver(notifyDialogReceiver);
		}
		// When the stored IsUserOpenBlue flag is set, the flag is cleared and the Bluetooth
		// adapter is switched off.
		if (SharepreUtils.getInstance(this).getIsUserOpenBlue()) {
			SharepreUtils.getInstance(this).setIsUserOpenBlue(false);
			BluetoothUtil.getBluetoothAdapter().disable();
		}
	}

	// Keeps the low-battery warning from being shown more than once until a value other than 1
	// arrives.
	private boolean isBattShow = false;
	private byte battValue;

	private void lowBattery(byte arg0) {
		battValue = arg0;
		Log.e("", "batt arg0:" + arg0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check runs 10 seconds later against whatever battValue holds then, so a
				// newer value arriving in between decides the outcome.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only the value 1 shows the warning, once. Any other value hides it.
						if (battValue == 1 && !isBattShow) {
							isBattShow = true;
							ShowAppMsg.showBottomMsg(MainActivity.this,
									R.string.battlowtoast);
							battLow.setVisibility(View.VISIBLE);
							Log.e("batt", "================================");
						} else if (battValue != 1) {
							isBattShow = false;
							battLow.setVisibility(View.INVISIBLE);
						}
					}
				}, 10000);
			}
		});
	}

}
