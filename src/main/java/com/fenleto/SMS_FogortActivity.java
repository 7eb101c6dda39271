/*
 * Drives a password reset by SMS code: on start it asks the server to send a code to the phone
 * number from the intent, locks the resend button behind a 120-second countdown, checks the code
 * and new password locally and submits the reset. Server replies and countdown ticks arrive on
 * handler hp, told apart by what: 20 for code requests, 11 for the reset and 1 for ticks. A
 * successful reset runs logoin, which fetches a token with the new password and reports its
 * outcome through handler. A good token leads to loginsuccess, a device list sync, parsejson and a
 * jump to SettingActivity. The fields count, dialog, user and psw carry state between these steps,
 * handlers and threads.
 */
package com.fenleto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.SettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMS_FogortActivity extends Activity implements OnClickListener {
	private Button btn_nrp_gn;// 重新获取短信
	private EditText edit_nrp_num;// 6位数字
	private EditText edit_nrp_psw1;// 密码
	private EditText edit_nrp_psw2;// 密码
	private String user;// 手机号
	private Dialog dialog;
	private APP2SVSrgister.Register2SVSTask register;

	private String username = "";// 用户名，带后綴
	private String psw = "";// 密碼

	public static final String BINDPUSH_REQUEST = "bindpush_request";
	public static final int TYPE_LOGACTIVITY = 0;// 从login页面过来
	public static final int TYPE_SETACTIVITY = 1;// 从设置页面来
	/**
	 * Only affects the title-bar back arrow: TYPE_SETACTIVITY returns to SettingActivity, any
	 * other value to SMS_RandLActivity; a missing extra counts as TYPE_LOGACTIVITY.
	 */
	private int type;// 判断是从哪个activity过来的标识码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_reset_password);
		// 记录当前的activity
		DemoApplication.getInstance().activities.add(this);

		Intent intent = getIntent();
		// Without a number extra, user stays null, so no code is requested and the prompt below
		// ends in the text null.
		user = intent.getStringExtra("number");
		type = intent.getIntExtra("type", TYPE_LOGACTIVITY);
		// 请求发送验证码
		if (user != null) {
			APP2SVSrgister.newInstance(this).reLosePsw(user, hp);
		}
		// 提示验证码已经发送到***
		TextView text_nrp = (TextView) findViewById(R.id.text_nrp);
		text_nrp.setText(getResources().getString(R.string.codesendto) + user);
		// 获取短信控件
		btn_nrp_gn = (Button) findViewById(R.id.btn_nrp_gn);
		btn_nrp_gn.setOnClickListener(this);
		// The resend button stays locked until the countdown reaches zero or a code request reply
		// reports a failure.
		btn_nrp_gn.setClickable(false);

		edit_nrp_num = (EditText) findViewById(R.id.edit_nrp_num);
		edit_nrp_psw1 = (EditText) findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2 = (EditText) findViewById(R.id.edit_nrp_psw2);
		// 完成
		Button btn_nrp_gs = (Button) findViewById(R.id.btn_nrp_gs);
		btn_nrp_gs.setOnClickListener(this);
		initTitleBar();
	}

	/**
	 * activity标题部分
	 */
	private void initTitleBar() {
		View include_nrl = findViewById(R.id.include_sms_enter_password);
		TextView titlebar_title = (TextView) include_nrl
				.findViewById(R.id.titlebar_title);
		titlebar_title.setText(getResources().getString(R.string.resetpwd));
		ImageView titlebar_back = (ImageView) include_nrl
				.findViewById(R.id.titlebar_back);
		titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SMS_FogortActivity.this,
						SMS_RandLActivity.class);
				if (type == TYPE_SETACTIVITY) {
					intent = new Intent(SMS_FogortActivity.this,
							SettingActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nrp_gn:
			// 重新获取验证码
			APP2SVSrgister.newInstance(this).reLosePsw(user, hp);
			// Locks the button and resets count, and removes any pending tick; the countdown
			// restarts through countTime only when the server answers with state 0.
			btn_nrp_gn.setText("120 s");
			btn_nrp_gn.setClickable(false);
			count = 120;
			hp.removeCallbacks(thread1);
			break;
		case R.id.btn_nrp_gs:
			// 完成
			String psw1 = edit_nrp_psw1.getText().toString().trim();
			String psw2 = edit_nrp_psw2.getText().toString().trim();
			String num = edit_nrp_num.getText().toString().trim();
			if (num == null) {
				ToastUtil.show(getBaseContext(), R.string.validatenul);
			} else if (psw1 == null || psw2 == null) {
				ToastUtil.show(getBaseContext(), R.string.pwdnul);
			} else if (num.length() < 6 || num.length() > 6) {
				ToastUtil.show(getBaseContext(), R.string.wrongcode);
			} else if (psw1.length() < 6) {
				ToastUtil.show(getBaseContext(), R.string.pwdgt6);
			} else if (psw1.length() > 20) {
				ToastUtil.show(getBaseContext(), R.string.pwdlt20);
			} else if (psw1.equals(psw2)) {
				dialog = WaitDialog.createLoadingDialog(this, getResources()
						.getString(R.string.wait));
				dialog.show();
				APP2SVSrgister.newInstance(this).reSetPsw(user, psw1, num, hp);
				// Kept so logoin can sign in with the new password once the reset succeeds.
				psw = psw1;
			} else {
				ToastUtil.show(getBaseContext(), R.string.pwderror);
			}
			break;
		default:
			break;
		}
	}

	// 开始倒计时
	private void countTime() {
		// The first tick fires after one second; thread1 then reposts itself every second.
		hp.postDelayed(thread1, 1000);
	}

	// 处理短信的handler
	private Handler hp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:// 重新获取的返回结果
				String msg200 = (String) msg.obj;
				Log.e("sms_num_fogort", "msg:" + msg200);
				if (msg200 != null) {
					// Replies are two fields joined by the letter l, e.g. "200l0" splits into
					// "200" and "0"; a reply with any other number of parts is ignored without
					// feedback.
					final String[] parts = msg200.split("l");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (parts.length == 2) {
								String report = parts[0];
								String state = parts[1];
								// With report 200, state 0 starts the countdown, while states 1
								// and 2, like any other report, unlock the button for another try;
								// other states change nothing.
								if ("200".equals(report)) {
									if ("0".equals(state)) {
										// 发送验证码成功
										username = user + "@accounts.example";
										btn_nrp_gn.setText("120 s");
										countTime();
										ToastUtil.show(getBaseContext(),
												R.string.askmodifypwdsucess);
									} else if ("1".equals(state)) {
										ToastUtil.show(getBaseContext(),
												R.string.askserverbusy);
										btn_nrp_gn.setText(getResources()
												.getString(R.string.reget));
										hp.removeCallbacks(thread1);
										btn_nrp_gn.setClickable(true);
										count = 120;
									} else if ("2".equals(state)) {
										ToastUtil.show(getBaseContext(),
												R.string.isphonenum);
										btn_nrp_gn.setText(getResources()
												.getString(R.string.reget));
										hp.removeCallbacks(thread1);
										btn_nrp_gn.setClickable(true);
										count = 120;
									}
								} else {
									// 其他错误
									ToastUtil.show(
											SMS_FogortActivity.this,
											R.string.netwrong);
									btn_nrp_gn.setText(getResources()
											.getString(R.string.reget));
									hp.removeCallbacks(thread1);
									btn_nrp_gn.setClickable(true);
									count = 120;
								}
							}

						}
					});
				}
				break;
			case 11:// 验证码完成后的返回结果
				final String reply = (String) msg.obj;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Same two-field format as the code request; the wait dialog is closed
						// before the result is read.
						final String[] register_report = reply.split("l");
						if (2 == register_report.length) {
							if ("200".equals(register_report[0])) {
								if ("0".equals(register_report[1])) {
									// 密码修改成功
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.modifypwdsucess);
									dialog = WaitDialog.createLoadingDialog(
											SMS_FogortActivity.this,
											getResources().getString(
													R.string.wait));
									dialog.show();
									// After a successful reset the app signs in straight away on
									// a new thread running logoin; the wait dialog shown just above
									// stays up until the login result or the device sync closes it.
									new Thread(logoin).start();
								} else if ("1".equals(register_report[1])) {
									// 不合法用户
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.wronguser);
								} else if ("2".equals(register_report[1])) {
									// 不是手机号码
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.isphonenum);
								} else if ("3".equals(register_report[1])) {
									// States 3 and 4 both show the wrong-code message.
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.wrongcode);
								} else if ("4".equals(register_report[1])) {
									// 验证码错误
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.wrongcode);
								} else if ("5".equals(register_report[1])) {
									// 用户已存在
									ToastUtil.show(SMS_FogortActivity.this,
											R.string.userisexist);
									// 跳转到login
									Intent intent = new Intent(
											SMS_FogortActivity.this,
											SMS_LogoinActivity.class);
									// Hands the phone number to the login screen so it can be
									// filled in there.
									intent.putExtra("number", user);
									startActivity(intent);
									finish();
								}
							} else {
								// 其他错误
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.show(SMS_FogortActivity.this,
										R.string.netwrong);
							}
						}
					}
				});
				break;
			case 1:// 设置获取文字
				// count drops before it is shown, so the first tick after 120 displays "119 s"; at
				// 0 the ticks stop, the button unlocks and count returns to 120.
				count--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (count > 0) {
							btn_nrp_gn.setText(new StringBuilder(String
									.valueOf(count)).append(" s").toString());
						} else if (count == 0) {
							hp.removeCallbacks(thread1);
							btn_nrp_gn.setText(getResources().getString(
									R.string.reget));
							btn_nrp_gn.setClickable(true);
							count = 120;
						}
					}
				});
				break;
			}
		}
	};
	// 执行登陆
	private Thread logoin = new Thread(new Runnable() {

		private boolean logoinissuccessful;
		private int reportcode;

		@Override
		public void run() {
			// 清除缓存
			CSSApi.clearCache(getBaseContext());
			// Cached API state is cleared before credentials are set, so the token request uses
			// the phone number with the fixed account suffix and the new password.
			HttpUtils.newInstance(getBaseContext()).nullCssApi();
			HttpUtils setUserInfo = HttpUtils.newInstance(getBaseContext())
					.SetUserInfo(user + "@accounts.example", psw);
			CSSResult<Integer, String> token = setUserInfo.getToken();
			if (token.getStatus() == 200) {
				if (token.getResp() != null) {
					try {
						JSONObject json = new JSONObject(token.getResp());
						String token_str = json.optString("token");
						// A token counts as a login only if it is non-empty and longer than 11
						// characters.
						if (!"".equals(token_str) && token_str != null
								&& token_str.length() > 11) {
							logoinissuccessful = true;
							reportcode = 200;
							runOnUiThread(new Runnable() {
								public void run() {
									loginsuccess();
								}
							});
						} else {
							reportcode = 201;
							logoinissuccessful = false;
						}
					} catch (JSONException e) {
						reportcode = 201;
						logoinissuccessful = false;
						e.printStackTrace();
					}
				} else {
					reportcode = 201;
					logoinissuccessful = false;
				}
			} else if (token.getStatus() == -1) {
				logoinissuccessful = false;
				reportcode = -1;
			} else if (token.getStatus() == 400) {
				logoinissuccessful = false;
				reportcode = 400;
			} else {
				// Any other status is passed on unchanged, e.g. 401 reaches handler and shows the
				// wrong-password message.
				reportcode = token.getStatus();
			}
			Message msg = new Message();
			// The result code becomes msg.what; for 200 the UI work has already been handed to
			// loginsuccess.
			msg.what = reportcode;
			handler.sendMessage(msg);
		}
	});
	// 验证的结果
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					switch (msg.what) {
					case 401:
						ToastUtil.show(getBaseContext(), R.string.wrongpwd);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;

					case 1010:
						ToastUtil.show(getBaseContext(), R.string.usernoexist);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;

					case 1011:
						ToastUtil.show(getBaseContext(), R.string.wrongpwd);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case -1:
						ToastUtil.show(getBaseContext(), R.string.netwrong);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 0:
						ToastUtil.show(getBaseContext(), R.string.loginfail);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 200:
						// The dialog stays open here because check closes it after the device
						// sync.
						break;
					case 400:
						ToastUtil.show(getBaseContext(), R.string.validatefail);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 201:
						ToastUtil
								.show(getBaseContext(), R.string.errorserver);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					default:
						ToastUtil.show(getBaseContext(), R.string.loginfail);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					}
				}
			});
		}
	};
	// 时间计数器
	private int count = 120;
	Runnable thread1 = new Runnable() {

		@Override
		public void run() {
			// Reposting first keeps the one-second cycle going until removeCallbacks is called;
			// each run sends a what 1 tick to hp.
			hp.postDelayed(this, 1000);
			hp.sendEmptyMessage(1);
		}
	};

	/**
	 * Called on the UI thread after a good token; it marks the user as logged in and syncs the
	 * device list on a new thread before leaving the screen.
	 */
	private void loginsuccess() {
		// 验证成功后提示
		ToastUtil.show(getBaseContext(), R.string.validatesucess);
		// 把是否登陆设置为true
		SharepreUtils.getInstance(SMS_FogortActivity.this).setIsLogin(true);
		Log.e("forgot",
				"=================================\n" +
		"============================================\n" +
		"===================================================\n" +
		"=================================================");
		// 同步设备列表
		new Thread(new Runnable() {

			@Override
			public void run() {
				CSSResult<Integer, String> deviceListSync = HttpUtils
						.newInstance(SMS_FogortActivity.this).newCSSApi()
						.deviceListSync();
				Log.e("devlist", deviceListSync.getResp() + " "
						+ deviceListSync.getStatus());
				int status = deviceListSync.getStatus();
				check(status, deviceListSync.getResp());
			}
		}).start();
	}

	/**
	 * 检查返回值
	 * 
	 * @param status
	 * @param response
	 */
	private void check(int status, String response) {
		// Only status 200 parses the device list; whatever the status, the code below closes the
		// dialog, asks the application to finish its recorded activities and opens
		// SettingActivity.
		switch (status) {
		case 200:
			parsejson(response);
			break;

		default:
			break;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				DemoApplication.getInstance().finishActivities();
				Intent intent = new Intent(SMS_FogortActivity.this,
						SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 解析服务器响应结果
	 * 
	 * @param response
	 */
	private void parsejson(String response) {
		try {
			JSONArray jsonarray = new JSONArray(response);
			int length = jsonarray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				// Each entry needs an int p and a string id, or the whole parse stops at the
				// JSONException catch.
				int flag = jsonObject.getInt("p");
				String id = jsonObject.getString("id");
				if (flag == 1) {
					// Takes characters 2 through 7 of the id, e.g. "ab123456cd" gives "123456", so
					// an id needs at least 8 characters; when several entries have p 1, the last
					// one wins.
					SharepreUtils.getInstance(SMS_FogortActivity.this)
							.setDevName(id.substring(2, 8));
					SharepreUtils.getInstance(SMS_FogortActivity.this)
							.setIsFirst(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick runnable so it no longer posts to hp after the activity is gone.
		hp.removeCallbacks(thread1);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the superclass handling and is reported as not handled; all other
		// keys take the default path.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
