/*
 * Lets the user replace their avatar with one gallery picture, in two server steps. The current
 * avatar comes from the "avatar" intent extra and loads with a placeholder. Tapping the image
 * opens a single-image, compressed gallery picker, and onActivityResult stores the compressed file
 * path in imgPath and previews it. The submit button calls submit, which reads that file,
 * Base64-encodes it and uploads it. On success, save records the returned address as the avatar.
 * The screen closes shortly after both calls succeed.
 */
package com.vellador.lxh.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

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
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.bean.RequestBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ProfilePicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the remote avatar first, then the local preview of whatever file was last picked.
     */
    private QMUIRadiusImageView profileImg;
    /**
     * Stays empty until a picture is picked, and submit treats the empty string as "nothing
     * chosen". Each new pick overwrites it.
     */
    private String imgPath = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_profile_pic;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);
        profileImg = findViewById(R.id.profile);
        profileImg.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);

        String url = getIntent().getStringExtra("avatar");
        // The raw extra passes through MyAppConst.getUrlString before Glide loads it, and
        // user_avatar shows until the load finishes.
        url = MyAppConst.getUrlString(url);
        GlideApp.with(this)
                .load(url)
                .placeholder(R.mipmap.user_avatar)
                .into(profileImg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_img:
            case R.id.nav_back_text:
                finish();
                break;
            case R.id.profile: {
                // The picker is limited to one image with compression on, and its result returns
                // to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(ProfilePicActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.get())
                        .maxSelectNum(1)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            }
            case R.id.submit_text:
                submit();
                break;
        }
    }

    private void submit() {
        if (imgPath.equals("")) {
            showTipDialog("没有选择图片");
            return;
        }

        byte[] buffer = null;

        try (FileInputStream is = new FileInputStream(imgPath)) {
            // The buffer is sized from available() and then filled by a single read call.
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            showTipDialog("图片读取失败");
            return;
        }

        // The encoded bytes are later sent as a data URI with a fixed image/jpeg prefix, whatever
        // format the picked file has.
        String base64 = Base64Encoder.encode(buffer);
        // data:image/jpeg;base64,图片内容
        Log.e("Base64Encoder", base64);

        // The dialog stays up across both requests. It is dismissed only when save succeeds or
        // when either call reports an error.
        loadDialog.show();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtFiledata", "data:image/jpeg;base64,"+base64);

        MyApplication.httpServer.uploadImg(new RequestBean(map)).enqueue(new LCallBack <JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("uploadImg", jsonObject.toString());
                // optString gives an empty string when the response has no "src" key, and that
                // value is passed to save unchanged.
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
     * Second step after a successful upload: sends the uploaded image's address as txtAvatar to
     * updateAvatar.
     */
    private void save(String url) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtAvatar", url);

        MyApplication.httpServer.updateAvatar(new RequestBean(map)).enqueue(new LCallBack <String>(String.class) {
            @Override
            protected void onSuccess(String res) {
                Log.e("updateAvatar", res);
                loadDialog.dismiss();

                showTipDialog("头像修改成功！");

                // The 1500 ms delay keeps the success tip visible briefly before the activity
                // finishes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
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

        // A cancelled pick fails this check, so imgPath and the preview keep their previous
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    List <LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        Log.e("onActivityResult", selectList.get(i).getCompressPath());
                    }

                    if (selectList.size() > 0) {
                        // Only the first entry is used, which matches maxSelectNum(1). The path is
                        // the compressed copy because compress(true) was requested.
                        imgPath = selectList.get(0).getCompressPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                        profileImg.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }
}
