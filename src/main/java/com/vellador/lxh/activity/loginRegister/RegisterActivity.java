/*
 * Registers an account with phone number, SMS code and password. The get-code button requests an
 * SMS and, on success, starts a 120-second countdown through handler and runnable that keeps the
 * button disabled. Submitting requires agreement to the terms: without it the terms panel is
 * shown, and tapping agree stores the agreement, sets the flag and calls submit again. On success
 * the user is stored, the login flag is set and result code 1 is returned so LoginActivity closes
 * as well.
 */
package com.vellador.lxh.activity.loginRegister;

import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellador.lxh.R;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.ModelUser;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone, code, password;
    boolean isSeePassword;
    private ImageView seePwdImg;
    private TextView getCode;
    /**
     * Starts false each time the screen is created; only a tap on agree_text sets it, whatever the
     * stored agreement is.
     */
    private boolean agree = false;  //  代表是否同意协议

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(back);
        findViewById(R.id.nav_back_text).setOnClickListener(back);
        findViewById(R.id.unagree_text).setOnClickListener(argeeClick);

        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        password = findViewById(R.id.password);
        getCode = findViewById(R.id.get_code);
        seePwdImg = findViewById(R.id.see_pwd);

        isSeePassword = false;

        findViewById(R.id.agree_text).setOnClickListener(argeeClick);
        // Tapping the panel itself hides it without agreeing.
        findViewById(R.id.fuwu_layout).setOnClickListener(argeeClick);

        getCode.setOnClickListener(this);
        seePwdImg.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);

        ((WebView)findViewById(R.id.web_view)).loadDataWithBaseURL(null,MyApplication.pref.ruleContents, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // Same 11-character length check as submit, so no SMS is requested for a number of
                // the wrong length.
                if (phone.getText().toString().length() != 11) {
                    showToast("请输入手机号");
                    return;
                }
                getCode();
                break;
            case R.id.see_pwd:
                isSeePassword = !isSeePassword;
                if (isSeePassword) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd2);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd);
                }
                break;
            case R.id.submit_text:
                submit();
                break;
            default:
                break;
        }
    }

    private void getCode() {
        loadDialog.show();
        ArrayMap map = new ArrayMap();
        map.put("txtMobile",phone.getText().toString());
        MyApplication.httpServer.sendSms(new RequestBean(map)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                loadDialog.dismiss();
                // The countdown starts only on success, so a failed request leaves the button
                // clickable; timeout is reset to 120 in case an earlier countdown left it lower.
                timeout = 120;
                getCode.setClickable(false);
                // The first tick runs after one second and shows "119秒后获取"; the 120th tick brings
                // timeout to 0 and restores the button.
                handler.postDelayed(runnable,1000);
                showTipDialog(data.getOut_msg());
            }

            @Override
            protected void onError(String error) {
                loadDialog.dismiss();
                showToast(error);
            }
        });
    }

    private void submit() {
        if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if(code.getText().toString().length()==0){
            showTipDialog("请输入短信验证码");
            return;
        }
        if(password.getText().toString().length()==0){
            showTipDialog("请输入密码");
            return;
        }
        // Without agreement the panel is shown and submission stops; agreeing through argeeClick
        // re-enters submit.
        if(!agree){ //  没有同意协议
            findViewById(R.id.fuwu_layout).setVisibility(View.VISIBLE);
            return;
        }
        loadDialog.show();
        ArrayMap map = new ArrayMap();
        map.put("txtUserName",phone.getText().toString());
        map.put("txtSmsCode",code.getText().toString());
        map.put("txtPassword",password.getText().toString());
        map.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        MyApplication.httpServer.register(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                // Reads the user from the capitalised "ModelUser" key, as the password login in
                // LoginActivity does.
                ModelUser modelUser = new Gson().fromJson(data.optJSONObject("ModelUser").toString(),ModelUser.class);
                MyApplication.pref.setUser(modelUser);
                MyApplication.pref.setLogin(true);
                loadDialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                // Result code 1 is the value LoginActivity checks for request code 1 to close
                // itself.
                setResult(1,intent);
                finish();
            }

            @Override
            protected void onError(String error) {
                loadDialog.dismiss();
                showToast(error);
            }
        });

    }

    /**
     * Agree hides the panel, stores the agreement, sets agree and resubmits; the panel or
     * unagree_text only hide it, and any other view shows it.
     */
    private View.OnClickListener argeeClick = view -> {
        if(view.getId() == R.id.agree_text){
            findViewById(R.id.fuwu_layout).setVisibility(View.GONE);
            MyApplication.pref.setAgreeRule(true);
            agree = true;
            // Submit runs its full field checks again, so empty fields still stop the request
            // after agreeing.
            submit();
        }else if(view.getId()==R.id.fuwu_layout || view.getId() == R.id.unagree_text){
            findViewById(R.id.fuwu_layout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.fuwu_layout).setVisibility(View.VISIBLE);
        }
    };

    /**
     * Closes the screen; for unagree_text the stored agreement is cleared first.
     */
    private View.OnClickListener back = view -> {
        if(view.getId() == R.id.unagree_text){
            MyApplication.pref.setAgreeRule(false);
        }
        finish();
    };

    // 获取验证码倒计时
    int timeout = 120;
    /**
     * Created without a looper argument, so it binds to the thread building the activity, the main
     * thread, where runnable may update getCode.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers timeout by one and reposts itself one second later until it reaches
            // 0.
            timeout--;
            if(timeout == 0){
                handler.removeCallbacks(runnable);
                getCode.setClickable(true);
                getCode.setText("获取验证码");
            }else {
                handler.postDelayed(this,1000);
                getCode.setText(timeout+"秒后获取");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code 1 on request 1 is passed back up as result 1, so LoginActivity closes as
        // well.
        if(requestCode == 1 && resultCode ==1){
            setResult(1,new Intent(this, LoginActivity.class));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the countdown from touching getCode after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
    }
}
