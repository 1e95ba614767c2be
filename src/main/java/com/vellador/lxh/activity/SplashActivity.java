/*
 * Splash screen that starts the startup request chain through SplashModel, shows a stored start
 * image and moves to MainActivity after a short countdown once the chain succeeds. SplashModel
 * reports back through closeApp, httpError and httpOK. httpOK starts a Runnable that ticks once a
 * second and calls goHome when the count runs out, and goHome guards against opening MainActivity
 * twice.
 */
package com.vellador.lxh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.lxh.MainActivity;
import com.vellador.lxh.R;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 3000L;
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private final MyHandler mHandler = new MyHandler(this);

    private ImageView imageView;
    private ImageView errorImg;
    private SplashModel model;

    /**
     * Seconds left in the countdown. httpOK resets it to 2: the first tick leaves 1 and shows
     * "1秒后进入", the second reaches 0 and goes home, about two seconds after success.
     */
    int timeout = 2;
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if(timeout == 0){
                handler.removeCallbacks(runnable);
                goHome();
            }else {
                handler.postDelayed(this, 1000);
                ((TextView)findViewById(R.id.time_textview)).setText(timeout+"秒后进入");
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorImg = findViewById(R.id.error_img);

        model = new SplashModel(this);
        model.appInit();

        imageView = findViewById(R.id.bg_loading);

        // The URL is the value stored on an earlier launch. SplashModel's getImg stores a new one
        // only after this load, so a changed image appears on the next launch.
        if(MyApplication.pref.getStartImg()!=null && !MyApplication.pref.getStartImg().equals("")){
            String imgUrl = MyApplication.pref.getStartImg();
            GlideApp.with(SplashActivity.this).load(MyAppConst.getUrlString(imgUrl)).into(imageView);
        }

        findViewById(R.id.in_button).setAlpha(0.24f);
        findViewById(R.id.time_textview).setAlpha(0.24f);

        // Both controls start faint and hidden. The button's click still leads to goHome, which is
        // shared with the countdown.
        findViewById(R.id.in_button).setVisibility(View.GONE);
        findViewById(R.id.time_textview).setVisibility(View.GONE);
        findViewById(R.id.in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
    }

    /**
     * Shows the error image when the init response marks the app as closed, and hides it
     * otherwise.
     */
    protected void closeApp(boolean closed){
        if(closed){
            errorImg.setVisibility(View.VISIBLE);
        }else {
            errorImg.setVisibility(View.GONE);
        }
    }

    protected void httpError(String error){

    }

    protected void httpOK(){
        // The user may have left the splash while the requests ran.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        timeout = 2;
        handler.postDelayed(runnable, 1000);
    }

    private Boolean isGoHome = false;

    /**
     * 跳转到首页
     */
    private void goHome() {
        // Both the countdown and the enter button can call this. The flag lets only the first call
        // start MainActivity and finish the splash.
        if(isGoHome){
            return;
        }
        isGoHome = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 收到GO_HOME消息时跳转到首页
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished splash alive.
         * handleMessage does nothing once the activity has been collected.
         */
        private final WeakReference<SplashActivity> mActivity;

        MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            if (activity != null) {
                // GO_HOME opens the main screen; GO_GUIDE is accepted but does nothing.
                switch (msg.what){
                    case (GO_HOME):
                        activity.goHome();
                        break;
                    case (GO_GUIDE):
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick so goHome cannot run after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }
}
