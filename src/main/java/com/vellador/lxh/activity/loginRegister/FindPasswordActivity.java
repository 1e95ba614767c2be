/*
 * Resets a forgotten password using an SMS code. After the phone number is checked, a code is
 * requested, and only a successful request starts the 120-second countdown, which is driven by the
 * handler, runnable and timeout fields. Submitting checks the phone, the code and both
 * new-password entries locally, sends them to the find-password call, and closes the activity 1.5
 * seconds after success. Two eye icons toggle plain-text display for the two new-password fields,
 * and onDestroy removes any pending countdown tick.
 */
package com.vellador.lxh.activity.loginRegister;

import android.os.Handler;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.lxh.R;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView getCode;
    private EditText phone, code, password, password2;
    /**
     * True while the matching password field shows plain text; initView sets both to false.
     */
    boolean isSeePassword, isSeePassword2;
    private ImageView seePwdImg, seePwdImg2;


    /**
     * Seconds left before another code can be requested; onSuccess in getCode resets it to 120.
     */
    int timeout = 120;
    Handler handler = new Handler();
    /**
     * Starting from 120, the tick one second later shows "119秒后获取" (retry in 119 seconds). After
     * 120 ticks it reaches 0, stops rescheduling, restores the "获取验证码" label and re-enables the
     * button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                handler.removeCallbacks(runnable);
                getCode.setClickable(true);
                getCode.setText("获取验证码");
            } else {
                handler.postDelayed(this, 1000);
                getCode.setText(timeout + "秒后获取");
            }
        }
    };

    View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(back);
        findViewById(R.id.nav_back_text).setOnClickListener(back);

        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);
        getCode = findViewById(R.id.get_code);
        seePwdImg = findViewById(R.id.see_pwd);
        seePwdImg2 = findViewById(R.id.see_pwd2);
        isSeePassword = false;
        isSeePassword2 = false;
        getCode.setOnClickListener(this);
        seePwdImg.setOnClickListener(this);
        seePwdImg2.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // A phone number needs only 11 characters before a code is requested; the request
                // itself is made in getCode.
                if (phone.getText().toString().length() != 11) {
                    showToast("请输入手机号");
                } else {
                    getCode();
                }
                break;
            case R.id.see_pwd:
                // The flag is flipped first, and then the input type and eye icon that match the
                // new state are applied; see_pwd2 does the same for the confirmation field.
                isSeePassword = !isSeePassword;
                if (isSeePassword) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd2);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd);
                }
                break;
            case R.id.see_pwd2:
                isSeePassword2 = !isSeePassword2;
                if (isSeePassword2) {
                    password2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePwdImg2.setImageResource(R.mipmap.see_pwd2);
                } else {
                    password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePwdImg2.setImageResource(R.mipmap.see_pwd);
                }
                break;
            case R.id.submit_text:
                submit();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        // Here the button stays clickable while the request is pending and is disabled only in
        // onSuccess, whereas the bind screen disables it before sending.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        RequestBean requestBean = new RequestBean(map);
        MyApplication.httpServer.sendSms2(requestBean).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                loadDialog.dismiss();
                timeout = 120;
                // The countdown starts only after the server accepts the request. A failure shows
                // the message and starts no countdown. Until it ends, the button cannot be clicked.
                getCode.setClickable(false);
                handler.postDelayed(runnable, 1000);
                showTipDialog(data.getOut_msg());
            }

            @Override
            protected void onError(String message) {
                loadDialog.dismiss();
                showToast(message);
            }
        });
    }

    /**
     * 重置密码
     */
    private void submit() {
        // Checks stop at the first failure and show a tip dialog rather than a toast. The phone is
        // checked again here because submit can be tapped without requesting a code first.
        if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if (code.getText().toString().length() == 0) {
            showTipDialog("请输入短信验证码");
            return;
        }
        if (password.getText().toString().length() == 0) {
            showTipDialog("请输入密码");
            return;
        }
        if (password2.getText().toString().length() == 0) {
            showTipDialog("请确认您的新密码");
            return;
        }
        // The two entries must match exactly; the server also receives both values.
        if (!password.getText().toString().equals(password2.getText().toString())) {
            showTipDialog("两次输入密码不一致");
            return;
        }

        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        map.put("txtSmsCode", code.getText().toString());
        map.put("txtPassword", password.getText().toString());
        map.put("txtConfirmPassword", password2.getText().toString());
        RequestBean requestBean = new RequestBean(map);
        MyApplication.httpServer.findPassword(requestBean).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                showTipDialog("重置密码成功");
                // Closing waits 1.5 seconds so the success tip is visible before the activity
                // finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            @Override
            protected void onError(String message) {
                // On failure the dialog is closed and the server message toasted; the form keeps
                // its input so the user can correct it and submit again.
                loadDialog.dismiss();
                showToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so the countdown does not touch getCode after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
