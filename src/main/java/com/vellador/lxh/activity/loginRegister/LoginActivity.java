/*
 * Offers phone-and-password login plus a WeChat sign-in, and covers the screen with a
 * service-terms panel until agreement is stored in MyApplication.pref. A password submit posts the
 * credentials and, on success, stores the returned user, sets the login flag and finishes. The
 * third-party path runs thirdLogin, which fetches the platform profile through UMShareAPI, then
 * checkLogin, which sends that profile to the server; the server either returns a user or asks for
 * binding, which opens BindPhoneActivity. Register and bind screens are started with request code
 * 1, and a result code 1 from either closes this screen too.
 */
package com.vellador.lxh.activity.loginRegister;

import android.content.Intent;
import android.text.InputType;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.StringUtil;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.ModelUser;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone, password;
    /**
     * True while the password is shown in plain text; flipped on each tap of see_pwd.
     */
    boolean isSeePassword;
    private ImageView seePwdImg;
    /**
     * Terms panel; hidden once agreement is stored, shown with the terms HTML otherwise.
     */
    private RelativeLayout fuwuLayou;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        seePwdImg = findViewById(R.id.see_pwd);

        // Starts false, so the first tap on see_pwd reveals the password.
        isSeePassword = false;

        findViewById(R.id.forget_password).setOnClickListener(this);
        seePwdImg.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);

        fuwuLayou = findViewById(R.id.fuwu_layout);
        findViewById(R.id.agree_text).setOnClickListener(this);
        findViewById(R.id.unagree_text).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than initView so that returning from RegisterActivity, which
        // can store the agreement, refreshes the panel.
        if(MyApplication.pref.isAgreeRule()){
            fuwuLayou.setVisibility(View.GONE);
        }else {
            fuwuLayou.setVisibility(View.VISIBLE);
            ((WebView)findViewById(R.id.web_view)).loadDataWithBaseURL(null,MyApplication.pref.ruleContents, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_text:
                fuwuLayou.setVisibility(View.GONE);
                // Persisting the agreement makes later onResume calls keep the panel hidden.
                MyApplication.pref.setAgreeRule(true);
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.nav_back_img:
            case R.id.nav_back_text:
                finish();
                break;
            case R.id.register:
                // Request code 1 is matched in onActivityResult, where a result code 1 closes this
                // screen as well.
                startActivityForResult(new Intent(this, RegisterActivity.class),1);
                break;
            // The icon is swapped to match the new state.
            case R.id.see_pwd:
                isSeePassword = !isSeePassword;
                if (isSeePassword) {
                    // Revealing sets the visible-password variation; hiding restores the text
                    // class with the password variation so the characters are masked again.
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
            case R.id.wechat_layout:
                // Argument 1 picks WeChat; thirdLogin treats 0 as QQ and any other value as
                // WeChat.
                thirdLogin(1);
                break;
            case R.id.unagree_text:    // 不同意用户协议
                finish();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Only the length is checked: exactly 11 characters passes, while 10 or 12 shows the
        // prompt; the characters themselves are not checked.
        if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if(password.getText().toString().length()==0){
            showTipDialog("请输入密码");
            return;
        }
        // The dialog shown here is dismissed in both the success and error callbacks.
        loadDialog.show();
        ArrayMap map = new ArrayMap();
        map.put("txtUserName", phone.getText().toString());
        map.put("txtPassword", password.getText().toString());
        map.put("getuiClientIdByAndroid",MyAppConst.getuiClientIdByAndroid);
        MyApplication.httpServer.login(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("login",data.toString());
                loadDialog.dismiss();
                // The user object is read from the capitalised "ModelUser" key of the response,
                // unlike the "modelUser" key checkLogin reads.
                ModelUser modelUser = new Gson().fromJson(data.optJSONObject("ModelUser").toString(), ModelUser.class);
                // The user is stored before the login flag is set, so the flag is only set once
                // user data is present.
                MyApplication.pref.setUser(modelUser);
                MyApplication.pref.setLogin(true);
                loadDialog.dismiss();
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
     * Index 0 selects QQ and any other value WeChat; the index is carried on to checkLogin and
     * BindPhoneActivity so the right appid is used.
     */
    private void thirdLogin(final int index) {      // weichat ：1
        UMShareAPI mShareAPI = UMShareAPI.get(LoginActivity.this);
        SHARE_MEDIA platform = null;

        if (index == 0) {
            platform = SHARE_MEDIA.QQ;
        } else {
            platform = SHARE_MEDIA.WEIXIN;
        }
        loadDialog.show();
        // The profile arrives only after the SDK's authorization screen returns, which depends on
        // onActivityResult forwarding to UMShareAPI; onComplete leaves the dialog open because
        // checkLogin's callbacks dismiss it.
        mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.e("getPlatformInfo", String.valueOf(share_media));
                checkLogin(map, index);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // No request follows an error or cancel, so the dialog is dismissed here.
                loadDialog.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loadDialog.dismiss();
            }
        });
    }

    /**
     * Builds the server request from the platform profile map; name, province and city are passed
     * through StringUtil.gbEncoding before sending.
     */
    private void checkLogin(final Map<String, String> map, final int index) {
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("img", map.get("profile_image_url"));
        arrayMap.put("nick_name", StringUtil.gbEncoding(map.get("name")));
        arrayMap.put("openid", map.get("openid"));
        arrayMap.put("province", StringUtil.gbEncoding(map.get("province")));
        arrayMap.put("city", StringUtil.gbEncoding(map.get("city")));
        arrayMap.put("access_token", map.get("access_token"));
        arrayMap.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        // Sex is sent as "1" when the gender value is "男" and "0" for anything else.
        arrayMap.put("sex", map.get("gender").equals("男") ? "1" : "0");
        // The appid and unionid depend on the platform: QQ sends an empty unionid, WeChat sends
        // the unionid from the profile.
        if (index == 0) {
            arrayMap.put("appid", "YOUR_QQ_APP_ID");
            arrayMap.put("unionid", "");
        } else {
            arrayMap.put("appid", "YOUR_WECHAT_APP_ID");
            arrayMap.put("unionid", map.get("unionid"));
        }
        MyApplication.httpServer.checkWechatLogin(new RequestBean(arrayMap)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                Log.e("checkWechatLogin",data.toString());
                loadDialog.dismiss();
                try {
                    // The body is parsed before branching, so a malformed body falls into the
                    // catch and shows the error tip in either branch.
                    JSONObject jsonObject = new JSONObject(data.getOut_bodydata());
                    // The branch depends on the message text: the binding message opens
                    // BindPhoneActivity with the profile map in its toString form and the index,
                    // and result code 1 from there closes this screen.
                    if (data.getOut_msg().equals("请进入绑定")) {
                        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("map", map.toString());
                        intent.putExtra("index", index);
                        startActivityForResult(intent,1);
                    } else {
                        // A direct login reads the user from the lowercase "modelUser" key of the
                        // body data.
                        ModelUser modelUser = new Gson().fromJson(jsonObject.optJSONObject("modelUser").toString(), ModelUser.class);
                        MyApplication.pref.setUser(modelUser);
                        MyApplication.pref.setLogin(true);
                        finish();
                    }
                } catch (JSONException e) {
                    showTipDialog("检查错误");
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(String error) {
                Log.e("checkWechatLogin Error",error);
                loadDialog.dismiss();
                showToast(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from register or bind means the user is signed in, so the login screen
        // closes too.
        if(requestCode==1 && resultCode == 1){
            finish();  // 代表登陆成功
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the social SDK deliver its pending authorization result to the listener
        // set up in thirdLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
