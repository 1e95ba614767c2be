/*
 * Completes a third-party sign-in by binding a phone number. The third-party profile arrives as a
 * flattened map string in the "map" extra; it is parsed into a map, and its avatar and name are
 * shown. The user requests an SMS code, which starts a 120-second countdown that keeps the code
 * button disabled. The user then submits phone, code and profile fields together to the oauth
 * login call. On success the returned user is stored as logged in and the activity finishes with
 * result code 1; the "index" extra decides which app id and unionid go with the request.
 */
package com.vellador.lxh.activity.loginRegister;

import android.content.Intent;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.Util.StringUtil;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.ModelUser;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView userImg;
    private TextView nickText;
    private EditText phone, code;
    private TextView getCode;
    /**
     * Third-party profile fields parsed from the "map" extra. bindLogin reads access_token,
     * openid, profile_image_url, name, gender and, for index 1, unionid from it.
     */
    private Map<String, String> map;
    /**
     * Selects the provider branch in bindLogin; it is 0 when the intent has no "index" extra.
     */
    private int index;

    /**
     * Seconds left in the SMS countdown, reset to 120 each time a code is sent successfully.
     */
    int timeout = 120;
    Handler handler = new Handler();
    /**
     * Ticks once a second and decrements first, so the label shown one second after a send reads
     * 119. At 0 it stops rescheduling, restores the label and makes the button clickable again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                handler.removeCallbacks(runnable);
                getCode.setClickable(true);
                getCode.setText("获取短信验证码");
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

        userImg = findViewById(R.id.user_img);
        nickText = findViewById(R.id.nick_name);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        getCode = findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);

        index = getIntent().getIntExtra("index", 0);
        // Spaces are stripped before parsing, so "{name=A, gender=男}" yields the key "gender"
        // rather than " gender"; spaces inside values such as a nickname are removed as well.
        map = mapStringToMap(getIntent().getStringExtra("map").replace(" ", ""));
        // only the keys are logged, the map holds the access token
        Log.e("map", map.keySet().toString());
        Log.e("map", map.get("name"));


        GlideApp.with(this).load(map.get("profile_image_url")).placeholder(R.mipmap.user_avatar).into(userImg);
        nickText.setText("您好，" + map.get("name"));
    }

    /**
     * Parses the toString form of a map. The first and last characters (the braces) are dropped,
     * entries are split on commas, and each entry is split on '='. An entry with nothing after '='
     * gets an empty value, and only the text between the first and second '=' is kept, so
     * "{a=1,b=}" gives a→1 and b→"", while an entry "x=y=z" gives x→y.
     */
    public static Map<String, String> mapStringToMap(String str) {
        str = str.substring(1, str.length() - 1);
        String[] strs = str.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (String string : strs) {
            String key = string.split("=")[0];
            String value = "";
            if (string.split("=").length > 1)
                value = string.split("=")[1];

            map.put(key, value);
        }
        return map;
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCodeRequest();
                break;
            case R.id.submit_text:
                bindLogin();
                break;
        }
    }


    private void getCodeRequest() {
        // Only the length is checked, so any 11-character input passes.
        if (phone.getText().toString().length() != 11) {
            showToast("请输入手机号");
            return;
        }
        // Disabled before the request so repeated taps cannot send several codes. getCode
        // re-enables it on failure; on success the countdown keeps it disabled until it ends.
        getCode.setClickable(false);
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        RequestBean requestBean = new RequestBean(map);
        MyApplication.httpServer.sendSmsOauthr(requestBean).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                getCode(true, data.getOut_msg());
            }

            @Override
            protected void onError(String message) {
                getCode(false, message);
            }
        });
    }

    /**
     * Shared end of the code request. The server message is shown in both cases; on success
     * timeout is reset and the first tick is scheduled one second later.
     */
    private void getCode(boolean sent, String message) {
        loadDialog.dismiss();
        showTipDialog(message);
        if (sent) {
            timeout = 120;
            handler.postDelayed(runnable, 1000);
        } else {
            getCode.setClickable(true);
        }
    }

    private void bindLogin() {
        if (phone.getText().toString().length() != 11) {
            showToast("请输入手机号");
            return;
        }
        if (code.getText().toString().length() == 0) {
            showToast("请输入短信验证码");
            return;
        }
        // Stays unclickable while the request runs. Only onError re-enables it, since success
        // finishes the activity.
        findViewById(R.id.submit_text).setClickable(false);
        loadDialog.show();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        map.put("txtSmsCode", code.getText().toString());
        map.put("txtAccess_token", this.map.get("access_token"));
        map.put("txtOpenid", this.map.get("openid"));
        map.put("txtImg", this.map.get("profile_image_url"));
        // Only the nickname is passed through StringUtil.gbEncoding before sending; the other
        // profile fields go as they are.
        map.put("txtNick_name", StringUtil.gbEncoding(this.map.get("name")));
        map.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        // Gender "男" (male) sends "1"; any other value, including an empty one, sends "0".
        map.put("txtSex", this.map.get("gender").equals("男") ? "1" : "0");
        // Index 1 sends the first app id with the profile's unionid. Every other index sends the
        // second app id and an empty unionid.
        if (index == 1) {
            map.put("txtAppId", "YOUR_WECHAT_APP_ID");
            map.put("txtUnionid", this.map.get("unionid"));
        } else {
            map.put("txtAppId", "YOUR_QQ_APP_ID");
            map.put("txtUnionid", "");
        }


        RequestBean requestBean = new RequestBean(map);
        MyApplication.httpServer.oauthLogin(requestBean).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                // The user is read from the response's "ModelUser" field with Gson and saved in
                // preferences before the login flag is set.
                ModelUser user = new Gson().fromJson(data.optJSONObject("ModelUser").toString(), ModelUser.class);
                MyApplication.pref.setUser(user);
                MyApplication.pref.setLogin(true);
                bindLoginResult(true, null);
            }

            @Override
            protected void onError(String message) {
                bindLoginResult(false, message);
                findViewById(R.id.submit_text).setClickable(true);
            }
        });
    }

    private void bindLoginResult(boolean isSuccess, String message) {
        loadDialog.dismiss();
        if (isSuccess) {
            // Result code 1 tells the caller that binding and login succeeded; the intent carries
            // no extras.
            setResult(1,new Intent(this,LoginActivity.class));
            finish();
        } else {
            showTipDialog(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so the runnable does not update views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
