/*
 * Second registration step: requests an SMS code for the phone number passed in, runs a resend
 * countdown, checks the code and password form, submits the registration and then logs in with the
 * new account. Calls to APP2SVSrgister reply through `handler`, which splits each reply string on
 * the letter l into a status and a result code. Message 0 answers the code request, 10 answers the
 * registration and 1 drives the countdown. A successful registration starts the `logoin` thread,
 * which requests a token and reports a code to `handler1`; on success it also calls loginsuccess
 * on the UI thread.
 */
package com.fenleto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面2：输入验证码和密码，完成注册
 */
public class SMS_NumActivity extends Activity implements View.OnClickListener {
    //手机号码
    private String user;
    /**
     * Password confirmed at registration, kept so the logoin thread can sign in with it
     * afterwards.
     */
    private String psw;
    public static final String BINDPUSH_REQUEST = "bindpush_request";
    /**
     * Seconds left before resend is allowed again; each message 1 decrements it, and it goes back
     * to 120 when it reaches 0 or a resend is requested.
     */
    private int count = 120;
    private APP2SVSrgister.Register2SVSTask register;

    private TextView text_nrl_sn;
    private EditText edit_nrl_wn;
    private EditText edit_nrl_psw_1;
    private EditText edit_nrl_psw_2;
    /**
     * Resend button; it stays unclickable until a code request fails or the countdown reaches 0.
     */
    private Button btn_nrl_gn;


    /**
     * Requests the first SMS code as soon as the page opens, so the resend button starts
     * unclickable and the countdown begins when the reply arrives with status 200 in message 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newactivity_register_layout);
        // Adds this page to the application's shared activities list; loginsuccess later calls
        // finishActivities on the same application object.
        DemoApplication.getInstance().activities.add(this);
        text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
        initTitleBar();
        // Phone number from the previous page under the key number; every request in this page
        // uses it as the account name.
        user = getIntent().getStringExtra("number");
        APP2SVSrgister.newInstance(this).sendNum2SVS(user, handler);

        TextView text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
        text_nrl_sn.setText(getResources().getString(R.string.codesendto) + user);
        edit_nrl_wn = (EditText) findViewById(R.id.edit_nrl_wn);
        edit_nrl_psw_1 = (EditText) findViewById(R.id.edit_nrl_psw_1);
        edit_nrl_psw_2 = (EditText) findViewById(R.id.edit_nrl_psw_2);
        btn_nrl_gn = (Button) findViewById(R.id.btn_nrl_gn);
        btn_nrl_gn.setOnClickListener(this);
        btn_nrl_gn.setClickable(false);
        Button btn_nrl_register = (Button) findViewById(R.id.btn_nrl_register);
        btn_nrl_register.setOnClickListener(this);


    }

    /**
     * Stops the once-per-second countdown runnable so it no longer reposts itself or sends tick
     * messages after the page is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(thread);
    }

    /**
     * The back icon returns to the phone number page and finishes this one, discarding the entered
     * code and passwords.
     */
    private void initTitleBar() {
        View include_nrl = findViewById(R.id.include_nrl);
        TextView titlebar_title = (TextView) include_nrl.findViewById(R.id.titlebar_title);
        titlebar_title.setText(getResources().getString(R.string.regtitle));
        ImageView titlebar_back = (ImageView) include_nrl.findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SMS_NumActivity.this, SMS_RandLActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nrl_gn:
                //重新获取验证码
                APP2SVSrgister.newInstance(this).sendNum2SVS(user, handler);
                btn_nrl_gn.setText("120 s");
                btn_nrl_gn.setClickable(false);
                count = 120;
                // Removes any running countdown; a new one starts only when the reply to this
                // request reports 200 in message 0, and any other status re-enables the button
                // instead.
                handler.removeCallbacks(thread);
                break;
            case R.id.btn_nrl_register:
                // Both passwords and the code are trimmed, so leading or trailing spaces never
                // count toward the 6 to 20 character limit.
                String psw1 = edit_nrl_psw_1.getText().toString().trim();
                String psw2 = edit_nrl_psw_2.getText().toString().trim();
                String num = edit_nrl_wn.getText().toString().trim();
                // An empty password only shows a hint and falls through; its length of 0 then
                // fails the 6-character check, and that toast replaces this one because ToastUtil
                // cancels the previous toast. Only an empty code stops here directly.
                if (psw1 == null || "".equals(psw1))
                    ToastUtil.show(this, R.string.inputpwd);
                if (psw2 == null || "".equals(psw2))
                    ToastUtil.show(this, R.string.inputpwd2);
                if (num == null || "".equals(num)) {
                    ToastUtil.show(this, R.string.inputcode);
                    break;
                }

                // Trimmed strings are never null, so these checks always run: for example 5
                // characters stops with pwdgt6, 21 with pwdlt20, and the two entries must match
                // exactly.
                if (psw1 != null && psw2 != null) {
                    if (psw1.length() < 6) {
                        ToastUtil.show(this, R.string.pwdgt6);
                        break;
                    }
                    if (psw1.length() > 20) {
                        ToastUtil.show(this, R.string.pwdlt20);
                        break;
                    }
                    if (!psw1.equals(psw2)) {
                        ToastUtil.show(this, R.string.pwderror);
                        break;
                    }
                    Log.e("hd", "user:" + user + "  num:" + num);

                    // The reply comes back as message 10, which dismisses this wait dialog;
                    // touches outside the dialog do not close it while the request is pending.
                    register = APP2SVSrgister.newInstance(this).register(user, psw1, num, handler);
                    psw = psw1;
                    AlertDialog.Builder myBuilder = myBuilder(this);
                    dialog = myBuilder.show();
                    dialog.setCanceledOnTouchOutside(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the replies to APP2SVSrgister calls and the countdown ticks; a reply such as
     * "200l0" splits on the letter l into the status "200" and the result code "0".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final String str = (String) msg.obj;
                    Log.e("sms_num", "msg:" + str);
                    if (str != null) {
                        // Only a two-part reply is acted on: status 200 shows 120 s and starts the
                        // countdown, while any other status shows a network error and re-enables
                        // resend at once.
                        final String strl[] = str.split("l");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (strl.length == 2) {
                                    String report = strl[0];
                                    String s = strl[1];
                                    if ("200".equals(report)) {
                                        btn_nrl_gn.setText("120 s");
                                        countTime();
                                    } else {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.netwrong);
                                        btn_nrl_gn.setText(R.string.reget);
                                        handler.removeCallbacks(thread);
                                        btn_nrl_gn.setClickable(true);
                                    }
                                }
                            }
                        });
                    }
                    break;
                // Registration result: "200l0" means success and starts the login, codes 1 to 4
                // show an error, and "200l5" means the number already has an account, so the login
                // page opens with the number under the key number.
                case 10:
                    final String str10 = (String) msg.obj;
                    Log.e("sms_num10", "msg:" + str10);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (dialog != null)
                                dialog.dismiss();
                            String[] register_report = str10.split("l");
                            if (2 == register_report.length) {
                                if ("200".equals(register_report[0])) {
                                    if ("0".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.regsucess);
                                        waitdialog = WaitDialog.createLoadingDialog(SMS_NumActivity.this,
                                                getResources().getString(R.string.waitforserver));
                                        waitdialog.show();
                                        // The token request runs on the separate logoin thread
                                        // with the psw saved when the form was submitted.
                                        logoin.start();
                                    } else if ("1".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.wronguser);
                                    } else if ("2".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.isphonenum);
                                    } else if ("3".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.wrongcode);
                                    } else if ("4".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.wrongcode);
                                    } else if ("5".equals(register_report[1])) {
                                        ToastUtil.show(SMS_NumActivity.this, R.string.userisexist);
                                        Intent intent = new Intent(SMS_NumActivity.this, SMS_LogoinActivity.class);
                                        intent.putExtra("number", user);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    ToastUtil.show(SMS_NumActivity.this, R.string.netwrong);
                                }
                            }

                        }
                    });
                    break;
                // Countdown tick: with count at 120, the first tick shows 119 s and the 120th
                // brings it to 0, which stops the runnable, re-enables resend and restores 120.
                case 1:
                    count = count - 1;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (count > 0) {
                                btn_nrl_gn.setText(count + " s");
                            } else if (count == 0) {
                                handler.removeCallbacks(thread);
                                btn_nrl_gn.setText(R.string.reget);
                                btn_nrl_gn.setClickable(true);
                                count = 120;
                            }
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Wait dialog shown while the registration request is pending.
     */
    private AlertDialog dialog;
    /**
     * Loading dialog shown while logging in after a successful registration.
     */
    private Dialog waitdialog;
    private View dialog_wait;

    //alertdialog 的样式
    protected AlertDialog.Builder myBuilder(SMS_NumActivity sms_NumActivity) {
        // Builds, but does not show, a dialog whose view is the loading layout with its animated
        // image and wait text; the caller shows it and keeps the returned AlertDialog.
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(sms_NumActivity);
        dialog_wait = inflater.inflate(R.layout.loading_dialog, null);
        ImageView spaceshipImage = (ImageView) dialog_wait.findViewById(R.id.img);
        TextView tipTextView = (TextView) dialog_wait.findViewById(R.id.tipTextView);
        tipTextView.setText(getResources().getString(R.string.wait));
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                this, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        return builder.setView(dialog_wait);
    }

    /**
     * Receives the login thread's report code and handles it on the UI thread; 200 needs nothing
     * here because loginsuccess was already called, while 0, -1, 400 and 201 show a message and
     * close the login wait dialog.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(final Message msg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    switch (msg.what) {
                        case 200:
                            break;
                        case 0://登录失败
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.loginfail);
                            if (waitdialog != null)
                                waitdialog.dismiss();
                            break;
                        case -1://网络异常,连接不上服务器
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.netwrong);
                            if (waitdialog != null)
                                waitdialog.dismiss();
                            break;
                        case 400:
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.validatefail);
                            if (waitdialog != null)
                                waitdialog.dismiss();
                            break;
                        case 201://解析用户信息错误或者服务端返回内容为空
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.errorserver);
                            if (waitdialog != null)
                                waitdialog.dismiss();
                            break;
                        // These codes and the default case close the registration dialog rather
                        // than the login wait dialog.
                        case 1011://密码错误
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.wrongpwd);
                            if (dialog != null)
                                dialog.dismiss();
                            break;
                        case 1010://用户不存在
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.usernoexist);
                            if (dialog != null)
                                dialog.dismiss();
                            break;
                        case 401://密码错误
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.wrongpwd);
                            if (dialog != null)
                                dialog.dismiss();
                            break;
                        default://默认登录失败
                            ToastUtil.show(SMS_NumActivity.this.getBaseContext(), R.string.loginfail);
                            if (dialog != null)
                                dialog.dismiss();
                            break;
                    }

                }
            });
        }
    };
    /**
     * Logs in after a successful registration: clears cached API state, sets a user name built
     * from the phone number together with the saved password, requests a token and sends one
     * report code to handler1.
     */
    private Thread logoin = new Thread(new Runnable() {
        private boolean logoinissuccessful;
        // Left at its initial 0 when the token status is neither 200, -1 nor 400, which handler1
        // shows as a login failure.
        private int reportcode;

        public void run() {
            CSSApi.clearCache(getBaseContext());
            HttpUtils.newInstance(SMS_NumActivity.this.getBaseContext()).nullCssApi();
            HttpUtils setUserInfo = HttpUtils.newInstance(SMS_NumActivity.this.getBaseContext()).SetUserInfo(user + "@accounts.example", psw);
            CSSResult<Integer, String> token = setUserInfo.getToken();
            if (token.getStatus() == 200) {
                // 返回的token有效（长度大于11）才算登录成功
                if (token.getResp() != null) {
                    try {
                        JSONObject respJson = new JSONObject(token.getResp());
                        String token_str = respJson.optString("token");
                        // A token counts as valid only when it is longer than 11 characters; a
                        // missing key gives "" from optString, so an absent, empty or 11-character
                        // token all report 201.
                        if ("".equals(token_str) || token_str == null || token_str.length() <= 11) {
                            reportcode = 201;
                            logoinissuccessful = false;

                        } else {
                            this.logoinissuccessful = true;
                            reportcode = 200;
                            // On success the completion runs on the UI thread, and 200 is still
                            // sent to handler1, which takes no action for it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loginsuccess();
                                }
                            });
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
                reportcode = -1;   //连接不上服务器
            } else if (token.getStatus() == 400) {
                logoinissuccessful = false;
                reportcode = 400;
            }

            // One report is sent per run, whatever the outcome.
            Message msg = new Message();
            msg.what = reportcode;
            handler1.sendMessage(msg);
        }

    });
    //倒计时
    Runnable thread = new Runnable() {

        @Override
        public void run() {
            // Reposts itself before sending the tick, so it fires every second until
            // removeCallbacks runs, as message 1 does when count reaches 0.
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * The first tick arrives one second after a successful code request.
     */
    private void countTime() {
        handler.postDelayed(thread, 1000);
    }

    /**
     * Back key presses skip super.onKeyDown and return false; the title bar back icon is the route
     * shown here to the phone number page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Marks the user as logged in in shared preferences, closes the wait dialog, asks
     * DemoApplication to finish its tracked activities and opens SettingActivity in their place.
     */
    private void loginsuccess() {
        ToastUtil.show(getBaseContext(), R.string.validatesucess);
        SharepreUtils.getInstance(this).setIsLogin(true);
        if (waitdialog != null)
            waitdialog.dismiss();
        Log.e("num", "=================================\n" +
                "============================================\n" +
                "===================================================\n" +
                "=================================================");
        DemoApplication.getInstance().finishActivities();
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }
}
