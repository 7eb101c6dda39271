/*
 * Password screen for an account identified by a phone number passed in the launching intent, from
 * which a login name is built. The login button checks the password length, shows a wait dialog
 * and requests a token on a worker thread. A usable token leads to loginsuccess, which fetches the
 * device list on another thread; check then stores the device name, closes the registered
 * activities and opens SettingActivity. Every token outcome is also sent as a status code to the
 * handler, which shows the matching toast and dismisses the shared wait dialog.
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

public class SMS_LogoinActivity extends Activity implements View.OnClickListener {

	public static final String BINDPUSH_REQUEST = "bindpush_request";
	private TextView text_nep;
	private EditText edit_nep_password;
	private String user, psw, username;
	private boolean logoinissuccessful;
	private Dialog dialog;
	/**
	 * Set on the token worker thread and sent as the handler message's what value, so it carries
	 * the outcome of the latest login attempt.
	 */
	private int reportcode = 0;
	/**
	 * Created while the activity is constructed, on the main thread, so runOnUiThread inside
	 * handleMessage runs its body at once.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					switch (msg.what) {
					// A successful token also arrives here as 200; nothing happens so the dialog
					// stays up until check dismisses it after the device list returns.
					case 200:
						break;
					case 0:
						ToastUtil.show(getBaseContext(), R.string.loginfail);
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
					case 400:
						ToastUtil
								.show(getBaseContext(), R.string.validatefail);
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
					case 401:
						ToastUtil.show(getBaseContext(), R.string.wrongpwd);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					// Codes 0 and unknown statuses share the login-fail toast, and 1011 and 401
					// share the wrong-password toast; 1010 arrives only as a raw server status
					// passed through by the else branch of the token request.
					case -1:// 网络错误
						ToastUtil.show(getBaseContext(), R.string.netwrong);
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 201:// 登录失败，服务器异常
						ToastUtil.show(getBaseContext(), R.string.errorserver);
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
	private long firstTime = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_enter_password);
		// Registering here lets finishActivities in check close this screen together with the
		// others before SettingActivity opens.
		DemoApplication.getInstance().activities.add(this);
		Intent intent = getIntent();
		user = intent.getStringExtra("number");
		String res = intent.getStringExtra("resn");
		if (res != null) {
			if ("fpw".equals(res)) {
				ToastUtil.show(getBaseContext(), R.string.tomodifypwd);
			}
		}
		initTitleBar();

		text_nep = (TextView) this.findViewById(R.id.text_nep);
		edit_nep_password = (EditText) this
				.findViewById(R.id.edit_nep_password);
		Button btn_nep_loin = (Button) this.findViewById(R.id.btn_nep_loin);
		Button btn_nep_forgot = (Button) this.findViewById(R.id.btn_nep_forgot);
		btn_nep_forgot.setOnClickListener(this);
		btn_nep_loin.setOnClickListener(this);
		text_nep.setText(getResources().getString(R.string.hasuser_toast1)
				+ user
				+ getResources().getString(R.string.hasuser_toast2));

		username = user + "@accounts.example";

	}

	private void loginsuccess() {

		// 设置进入app直接进入设置
		ToastUtil.show(getBaseContext(), R.string.validatesucess);
		SharepreUtils.getInstance(this).setIsLogin(true);
		Log.e("login",
				"=================================\n"
						+ "============================================\n"
						+ "===================================================\n"
						+ "=================================================");
		new Thread(new Runnable() {

			@Override
			public void run() {

				// deviceListSync blocks, which is why this runs on its own thread rather than the
				// UI thread that called loginsuccess.
				CSSResult<Integer, String> devlist = HttpUtils.newInstance(SMS_LogoinActivity.this).newCSSApi().deviceListSync();
				Log.e("devlist", devlist.getResp() + " " + devlist.getStatus());
				check(devlist.getStatus(), devlist.getResp());
			}
		}).start();
	}


	/**
	 * Runs on the device-list thread; whatever the status, the dialog is dismissed and
	 * SettingActivity opened, but only a 200 response is parsed first.
	 */
	private void check(int status, String resp) {

		switch (status) {

		case 200:
			parsejson(resp);
			break;
		case -1:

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

				Intent intent = new Intent(SMS_LogoinActivity.this,
						SettingActivity.class);
				startActivity(intent);
				finish();
				}
		});
	}

	/**
	 * Expects a JSON array of objects with an int "p" and a string "id"; for each entry with p
	 * equal to 1 it stores characters 2 to 7 of the id, e.g. "ABCDEFGHIJ" gives "CDEFGH". A
	 * JSONException ends the loop, keeping values already stored.
	 */
	private void parsejson(String resp) {
		try {
			JSONArray jsonarray = new JSONArray(resp);
			int length = jsonarray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				int flag = jsonObject.getInt("p");
				String id = jsonObject.getString("id");
				if (flag == 1) {
					SharepreUtils.getInstance(SMS_LogoinActivity.this)
							.setDevName(id.substring(2, 8));
					SharepreUtils.getInstance(SMS_LogoinActivity.this)
							.setIsFirst(false);
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nep_loin:
			// Length is checked after trimming, so the accepted range is 6 to 20 characters
			// inclusive; 5 or 21 characters only shows a toast.
			psw = edit_nep_password.getText().toString().trim();
			Log.e("psw", "psw length:" + psw.length());
			if (psw != null) {
				if (psw.length() < 6) {

					ToastUtil.show(getBaseContext(), R.string.pwdgt6);
					break;
				} else if (psw.length() > 20) {
					ToastUtil.show(getBaseContext(), R.string.pwdlt20);
					break;
				} else {

					// The dialog is assigned before the thread starts, so every later dismiss
					// call, from the handler or from check, finds this instance.
					dialog = WaitDialog.createLoadingDialog(SMS_LogoinActivity.this, getResources()
							.getString(R.string.wait));
					dialog.show();

					new Thread(new Runnable() {

						@Override
						public void run() {

							// The cached API state is cleared and reset before the new username
							// and password are set, so getToken uses this attempt's credentials.
							CSSApi.clearCache(getBaseContext());
							HttpUtils.newInstance(getBaseContext()).nullCssApi();
							HttpUtils css = HttpUtils.newInstance(getBaseContext()).SetUserInfo(
									username, psw);

							CSSResult<Integer, String> result = css.getToken();
							Log.e("token:" + String.valueOf(result.getStatus()), "token:"
									+ (result.getResp() != null ? "received" : "null"));
							if (result.getStatus().intValue() == 200) {
								
								if (result.getResp() != null) {
									try {
										JSONObject jsonObject = new JSONObject(result.getResp());
										
										 String token_str = jsonObject.optString("token");
										 // optString gives an empty string for a missing key; the
										 // token must also exceed 11 characters, so 12 succeeds
										 // and 11 is reported as 201.
										 if(!"".equals(token_str)&&token_str!=null&&token_str.length()>11){
											 logoinissuccessful = true;
												reportcode = 200;
												// loginsuccess shows a toast, so it is posted to the
												// UI thread; it then starts its own background
												// thread for the device list.
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														loginsuccess();

													}
												});
												
										 }else{
											 reportcode = 201;
											 logoinissuccessful = false;
										 }

									} catch (JSONException e) {
										reportcode = 201;
										logoinissuccessful = false;
										e.printStackTrace();
									}
								}else{
									//返回出错
										reportcode = 201;
										logoinissuccessful = false;
								}

							} else if (result.getStatus().intValue() == -1) {
								logoinissuccessful = false;
								reportcode = -1;

							} else if (result.getStatus().intValue() == 400) {
								logoinissuccessful = false;
								reportcode = 400;
							} else {
								// Any other status, such as 1010 or 1011, is passed to the handler
								// unchanged and picks its toast there, falling to the default
								// toast when unmatched.
								reportcode = result.getStatus().intValue();
							}
							// Sent for every outcome, including success, so the handler is the
							// single place failures are reported.
							Message message = new Message();
							message.what = reportcode;
							Log.e("msg.what", "" + reportcode);
							handler.sendMessage(message);

						}

					}).start();

				}

			} else {

				ToastUtil.show(getBaseContext(), R.string.pwdnul);
				break;
			}
			break;
		case R.id.btn_nep_forgot:

			Intent intent1 = new Intent(this, SMS_FogortActivity.class);
			intent1.putExtra("number", user);
			// The log-in type is passed with the number to the forgot-password screen. This screen
			// finishes, so back does not return to it.
			intent1.putExtra("type", SMS_FogortActivity.TYPE_LOGACTIVITY);
			startActivity(intent1);
			finish();
			break;

		}

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SMS_RandLActivity without the number extra, unlike the title-bar back arrow,
		// and finishes this screen.
		switch (keyCode) {
		// 完成返回键功能
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this, SMS_RandLActivity.class));
			finish();

			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the derived login name; the worker thread reads the field when the next login
	 * attempt starts.
	 */
	public void setusername(String username) {
		this.username = username;
	}

	private void initTitleBar() {
		View include_nrl = findViewById(R.id.include_sms_enter_password);
		TextView titlebar_title = (TextView) include_nrl
				.findViewById(R.id.titlebar_title);
		titlebar_title.setText(getString(R.string.login));
		ImageView titlebar_back = (ImageView) include_nrl
				.findViewById(R.id.titlebar_back);
		// The title-bar back arrow returns to SMS_RandLActivity with the number, so that screen
		// can show it again.
		titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SMS_LogoinActivity.this,
						SMS_RandLActivity.class);
				intent.putExtra("number", user);
				startActivity(intent);
				finish();
			}
		});

	}

}
