/*
 * Shows the user's settings and sends each edit to the server. The avatar URL, username, nickname
 * and sex code come from intent extras and fill the header and labels. Picking an avatar in the
 * gallery immediately runs submit, then save: a Base64 upload followed by updateAvatar. Nickname
 * and sex edits go through a SetingMenu popup, which calls back into changeInfo. That method sends
 * updateUserInfo and refreshes the labels. Logout clears the stored login flag, finishes this
 * screen and then posts an EventBus event.
 */
package com.vellador.lxh.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.Base64Encoder;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.Util.GlideEngine;
import com.vellador.lxh.activity.BaseActivity;
import com.vellador.lxh.activity.loginRegister.ChangePasswordActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SetingActivity extends BaseActivity implements View.OnClickListener {

    private QMUIRadiusImageView profile;
    private TextView userNameTV;
    private TextView nickNameTV;
    private TextView sexTV;
    /**
     * Created once in initView and reused for both the nickname and sex rows.
     */
    private SetingMenu popMenu;
    /**
     * Empty until a gallery pick returns. submit rejects the empty string.
     */
    private String imgPath = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_seting;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);

        profile = findViewById(R.id.profile);
        userNameTV = findViewById(R.id.username);
        nickNameTV = findViewById(R.id.nickname);
        sexTV = findViewById(R.id.sex);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.change_password).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // The extra is passed through MyAppConst.getUrlString here and again inside the load call
        // below.
        url = MyAppConst.getUrlString(url);

        GlideApp.with(this)
                .load(MyAppConst.getUrlString(url))
                .placeholder(R.mipmap.user_avatar)
                .into(profile);

        String username = intent.getStringExtra("username");
        userNameTV.setText(username);

        String nickname = intent.getStringExtra("nickname");
        nickNameTV.setText(nickname);

        findViewById(R.id.nickname_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);

        // A missing extra defaults to 0. Codes 0, 1 and 2 pick the "保密", "男" and "女" labels, and
        // any other value leaves the label as the layout set it.
        int sex = intent.getIntExtra("sex", 0);
        if (sex == 0) {
            sexTV.setText("保密");
        } else if (sex == 1) {
            sexTV.setText("男");
        } else if (sex == 2) {
            sexTV.setText("女");
        }


        // The popup is built once with the initial nickname and sex. Only submitted edits carry over
        // between showings.
        popMenu = new SetingMenu(MyApplication.mContext, this);
        popMenu.setData(intent.getStringExtra("nickname"), sex);

        // This listener replaces the one set on change_password earlier in initView, so onClick
        // never receives that id.
        findViewById(R.id.change_password).setOnClickListener(view -> startActivity(new Intent(SetingActivity.this, ChangePasswordActivity.class)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_img:
            case R.id.nav_back_text:
                finish();
                break;
            case R.id.profile: {
                PictureSelector.create(SetingActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.get())
                        .maxSelectNum(1)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            }
            case R.id.logout:
                logout();
                break;
            case R.id.nickname_layout:
                // Both rows open the same popup, anchored to the back button. The second argument
                // picks the section to show: 0 for nickname, 1 for sex.
                popMenu.show(findViewById(R.id.nav_back_img), 0);
                break;
            case R.id.sex_layout:
                popMenu.show(findViewById(R.id.nav_back_img), 1);
                break;
        }
    }

    private void logout() {
        // The dialog is dismissed in both callbacks, so it never outlives the request.
        loadDialog.show();
        MyApplication.httpServer.logout(new RequestBean()).enqueue(new LCallBack <String>(String.class) {
            @Override
            protected void onSuccess(String res) {
                Log.e("logout", res);
                loadDialog.dismiss();
                // The login flag is cleared only after the server confirms. On error it stays set
                // and a toast shows the message.
                MyApplication.pref.setLogin(false);

                finish();

                // The event fires 100 ms after finish. It carries index 0 to whichever EventBus
                // subscriber handles PopupCilickToFragmenIndex.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                    }
                }, 100);
            }

            @Override
            protected void onError(String errorMsg) {
                loadDialog.dismiss();
                showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    List <LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        Log.e("onActivityResult", selectList.get(i).getCompressPath());
                    }

                    if (selectList.size() > 0) {
                        imgPath = selectList.get(0).getCompressPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                        profile.setImageBitmap(bitmap);

                        // The upload starts as soon as a pick returns, with no separate confirm
                        // step. The preview is already set if the upload later fails.
                        submit();
                    }
                    break;
            }
        }
    }

    /**
     * Same read, encode and upload sequence as the avatar screen. The load dialog is shown just
     * before the request and stays up until save finishes or either call fails.
     */
    private void submit() {
        if (imgPath.equals("")) {
            showTipDialog("没有选择图片");
            return;
        }

        byte[] buffer = null;

        try (FileInputStream is = new FileInputStream(imgPath)) {
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            showTipDialog("图片读取失败");
            return;
        }

        String base64 = Base64Encoder.encode(buffer);
        // data:image/jpeg;base64,图片内容
        Log.e("Base64Encoder", base64);

        loadDialog.show();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtFiledata", "data:image/jpeg;base64," + base64);

        MyApplication.httpServer.uploadImg(new RequestBean(map)).enqueue(new LCallBack <JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("uploadImg", jsonObject.toString());
                // If "src" is absent, optString yields an empty string, which save sends as the
                // new avatar.
                save(jsonObject.optString("src"));
            }

            @Override
            protected void onError(String errorMsg) {
                loadDialog.dismiss();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Unlike the standalone avatar screen, success here only dismisses the dialog and shows a tip.
     * The activity stays open.
     */
    private void save(String url) {
        ArrayMap <String, String> map = new ArrayMap <>();
        map.put("txtAvatar", url);

        MyApplication.httpServer.updateAvatar(new RequestBean(map)).enqueue(new LCallBack <String>(String.class) {
            @Override
            protected void onSuccess(String res) {
                Log.e("updateAvatar", res);
                loadDialog.dismiss();
                showTipDialog("头像修改成功！");
            }

            @Override
            protected void onError(String errorMsg) {
                loadDialog.dismiss();
                showToast(errorMsg);
            }
        });
    }


    /**
     * Called by SetingMenu.submit. The labels change at once, before the server replies, so a
     * failed request shows a toast but leaves the new text in place.
     */
    public void changeInfo(String nick, int sex) {
        saveOrther(nick, sex);
        nickNameTV.setText(nick);

        if (sex == 0) {
            sexTV.setText("保密");
        } else if (sex == 1) {
            sexTV.setText("男");
        } else if (sex == 2) {
            sexTV.setText("女");
        }
    }

    private void saveOrther(String nick, int sex) {
        loadDialog.show();
        ArrayMap <String, String> map = new ArrayMap <>();
        // The sex code is sent as its decimal string, for example 2 becomes "2", together with the
        // nickname in one updateUserInfo call.
        map.put("txtSex", "" + sex);
        map.put("txtNickName", nick);

        MyApplication.httpServer.updateUserInfo(new RequestBean(map)).enqueue(new LCallBack <String>(String.class) {
            @Override
            protected void onSuccess(String res) {
                Log.e("updateUserInfo", res);
                loadDialog.dismiss();

                showTipDialog("修改成功！");
            }

            @Override
            protected void onError(String errorMsg) {
                loadDialog.dismiss();
                showToast(errorMsg);
            }
        });
    }
}
