/*
 * Changes the signed-in user's password. The old password and the new one, typed twice, are
 * checked locally and then sent together to the update-password call. Two eye icons each toggle
 * plain-text display for one new-password field, and a flag tracks each field's state. On success
 * a tip is shown and the activity closes 1.5 seconds later; on failure the loading dialog is
 * dismissed and the server message is toasted.
 */
package com.vellador.lxh.activity.loginRegister;

import android.os.Handler;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellador.lxh.R;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.bean.ResponseBean;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPassword, password, password2;
    /**
     * True while the matching new-password field shows plain text; initView sets both to false.
     */
    boolean isSeePassword, isSeePassword2;
    private ImageView seePwdImg, seePwdImg2;


    View.OnClickListener back = view -> ChangePasswordActivity.this.finish();

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(back);
        findViewById(R.id.nav_back_text).setOnClickListener(back);

        oldPassword = findViewById(R.id.old_password);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);
        seePwdImg = findViewById(R.id.see_pwd);
        seePwdImg2 = findViewById(R.id.see_pwd2);
        isSeePassword = false;
        isSeePassword2 = false;
        seePwdImg.setOnClickListener(this);
        seePwdImg2.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_pwd:
                // The flag is flipped first, and then the matching input type and icon are
                // applied, so the icon and the field stay in step across repeated taps. The
                // old-password field has no toggle.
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
     * 修改密码
     */
    private void submit() {
        // Checks run in order and stop at the first failure, so an empty old password is reported
        // before any new-password problem.
        if (oldPassword.getText().toString().length() == 0) {
            showTipDialog("请输入原密码");
            return;
        }
        if (password.getText().toString().length() == 0) {
            showTipDialog("请输入新密码");
            return;
        }
        if (password2.getText().toString().length() == 0) {
            showTipDialog("请确认您的新密码");
            return;
        }
        // The two new entries are compared exactly, so a trailing space in one makes them differ.
        if (!password.getText().toString().equals(password2.getText().toString())) {
            showTipDialog("两次输入密码不一致");
            return;
        }

        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtPassword", oldPassword.getText().toString());
        map.put("txtNewPassword", password.getText().toString());
        // The confirmation is sent along with the new password, even though the two were already
        // checked equal here.
        map.put("txtConfirmPassword", password2.getText().toString());
        RequestBean requestBean = new RequestBean(map);
        MyApplication.httpServer.updateUserPassword(requestBean).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean data) {
                showTipDialog("修改密码成功");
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
                // On failure the dialog is closed and the server message toasted; the fields keep
                // their input so the user can retry.
                loadDialog.dismiss();
                showToast(message);
            }
        });
    }

}
