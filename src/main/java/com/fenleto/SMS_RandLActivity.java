/*
 * First registration step: takes a phone number, checks it locally, then asks the server through
 * APP2SVSrgister whether it is already registered and routes the user by the answer. The reply
 * reaches `handler` as a string that splits on the letter l into a status and a state. A free
 * number opens SMS_NumActivity and a registered one opens SMS_LogoinActivity, both with the number
 * under the key number. A loading dialog covers the wait, and leaving through the title bar or the
 * back key returns to LoginActivity.
 */
package com.fenleto;

import android.app.Activity;
import android.app.AlertDialog;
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

import health.linktop.wtb.R;
import health.linktop.wtb.activities.LoginActivity;

/**
 * 注册页面1：输入手机号，验证手机号有效性
 */
public class SMS_RandLActivity extends Activity implements View.OnClickListener {

    /**
     * Message code the handler expects for the reply to the registration check.
     */
    private final int isR = 0;
    private Button btn_nr_ms;
    private EditText edit_nr_number;
    private String number;
    /**
     * Title text read from the intent; when it equals "", the app title is shown instead.
     */
    private String titlename = "";
    /**
     * Pending check request, kept so onDestroy can cancel it.
     */
    private APP2SVSrgister.IsRegisterTask register;
    private AlertDialog dialog;
    private View dialog_wait;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlename = getIntent().getStringExtra("titlename");
        setContentView(R.layout.newactivity_register);
        DemoApplication.getInstance().activities.add(this);
        edit_nr_number = (EditText) findViewById(R.id.edit_nr_number);
        btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
        btn_nr_ms.setOnClickListener(this);
        edit_nr_number.setOnClickListener(this);
        initTitleBar();
    }

    private void initTitleBar() {
        View include_nr = findViewById(R.id.include_nr);
        TextView titlebar_title = (TextView) include_nr.findViewById(R.id.titlebar_title);
        // An absent extra leaves titlename null, which does not equal "", so the app title is used
        // only when the extra is present and empty.
        if ("".equals(titlename))
            titlebar_title.setText(getResources().getString(R.string.app_title));
        else
            titlebar_title.setText(titlename);
        ImageView titlebar_back = (ImageView) include_nr.findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SMS_RandLActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //响应获取验证码按键
            case R.id.btn_nr_ms:
                //先验证号码是否已经被注册
                number = edit_nr_number.getText().toString().trim();
                // A number is sent only when it has at least 11 characters after trimming and
                // passes RuleUtil.isphone; a 10-digit entry gets the no11 message without a server
                // call.
                if (number.length() >= 11) {
                    if (checkNumber(number)) {
                        register = APP2SVSrgister.newInstance(this).isRegister(number, handler);
                        AlertDialog.Builder myBuilder = myBuilder(this);
                        // The dialog is stored so the handler can dismiss it when the reply
                        // arrives; touches outside it do not close it.
                        dialog = myBuilder.show();
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        ToastUtil.show(SMS_RandLActivity.this, getResources().getString(R.string.wrongphonenum));

                    }
                } else {
                    ToastUtil.show(SMS_RandLActivity.this, getResources().getString(R.string.no11));
                }
                break;
        }

    }


    //验证手机号是否被注册
    private Handler handler = new Handler() {
        // Overrides dispatchMessage, so each message is handled here directly instead of through
        // handleMessage.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case isR:
                    Log.e("sms_r", "msg:" + msg.arg1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String reg = (String) msg.obj;
                            //将服务器返回值进行分割
                            String s[] = reg.split("l");
                            // For example "200l0" means the number is free, "200l1" that it is not
                            // a phone number and "200l2" that it is already registered; status 400
                            // means the server is busy, and a reply that does not split into two
                            // parts gets the wrongphoneser message.
                            if (s.length == 2) {
                                String report = s[0];
                                String state = s[1];
                                // The dialog is closed for every two-part reply before the state
                                // is examined.
                                dialog.dismiss();
                                //返回200为可以通讯
                                if ("200".equals(report)) {
                                    //验证通过，进入获取验证码页面
                                    // 新注册
                                    if ("0".equals(state)) {
                                        Intent intent = new Intent(SMS_RandLActivity.this, SMS_NumActivity.class);
                                        intent.putExtra("number", number);
                                        startActivity(intent);
                                        finish();
                                    }
                                    //输入的手机号不是手机号
                                    else if ("1".equals(state)) {
                                        ToastUtil.show(getBaseContext(), getResources().getString(R.string.isphonenum));
                                    }
                                    //此手机号已经被注册
                                    else if ("2".equals(state)) {
                                        Intent intent = new Intent(SMS_RandLActivity.this, SMS_LogoinActivity.class);
                                        intent.putExtra("number", number);
                                        startActivity(intent);
                                        finish();
                                    }

                                    //不能通讯
                                } else if ("400".equals(report)) {
                                    ToastUtil.show(getBaseContext(), getResources().getString(R.string.serverbusy));
                                } else {
                                    ToastUtil.show(getBaseContext(), getResources().getString(R.string.netwrong));
                                }
                            } else {
                                ToastUtil.show(getBaseContext(), getResources().getString(R.string.wrongphoneser));
                                dialog.dismiss();
                            }
                        }
                    });

                    break;
            }
        }

    };

    /**
     * Format check handed to RuleUtil.isphone; it runs only after the length test passes.
     */
    private boolean checkNumber(String number) {
        return RuleUtil.isphone(number);
    }

    /**
     * Builds the loading dialog view with its animated image and wait text; the caller shows the
     * builder and keeps the dialog.
     */
    protected AlertDialog.Builder myBuilder(SMS_RandLActivity sms_r) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(sms_r);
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
     * Cancels an outstanding check with cancel(true) when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (register != null) {
            register.cancel(true);
        }
    }

    /**
     * Back opens LoginActivity, finishes this page and returns true, so the default back handling
     * is not used; other keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键
            //返回登录界面
            startActivity(new Intent(SMS_RandLActivity.this, LoginActivity.class));
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
