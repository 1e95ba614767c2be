/*
 * Hosts a four-tab screen that swaps fragments inside one container, shows an overlay image
 * announced over EventBus, and asks the server for a newer app version at startup. onCreate
 * recovers fragments by tag, binds the views, selects tab 1, then applies any gotoFragmentIndex
 * extra, so a tab requested by the intent overrides the default. Every tab switch, whether from
 * the default, an intent or an EventBus event, goes through performClick into onClick. onClick
 * hides each known fragment and adds or shows the chosen one in a single transaction. The version
 * check compares dotted numbers and, if the server is newer, offers a dialog that downloads the
 * APK and opens the installer.
 */
package com.vellador.lxh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igexin.sdk.PushManager;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.lxh.Util.GlideApp;
import com.vellador.lxh.Util.HProgressDialogUtils;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.BaseEvent;
import com.vellador.lxh.base.LCallBack;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.base.SharedPref;
import com.vellador.lxh.base.UpdateAppHttpUtil;
import com.vellador.lxh.bean.RequestBean;
import com.vellador.lxh.fragment.ShopCarWebFragment;
import com.vellador.lxh.fragment.HomePageFragment;
import com.vellador.lxh.fragment.HouseFragment;
import com.vellador.lxh.fragment.MineFragment;
import com.vellador.lxh.service.KIntentService;
import com.vellador.lxh.service.KPushService;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Time of the last back press, in milliseconds; starting at 0 makes the first press always
     * fall outside the exit window in onKeyDown.
     */
    private long exitTime = 0;
    static final String TAG = "tag";
    /**
     * Request code passed with the location permission request in onResume.
     */
    static final int LOCATION_CODE = 111;
    private FragmentManager fManager;
    /**
     * showLayout is the overlay that homeLayer makes visible and the close button or tip image
     * hides again.
     */
    private RelativeLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout, showLayout;
    /**
     * Each fragment field stays null until its tab is first selected or the fragment is restored
     * by tag in onCreate; hideAllFragment and onClick rely on null meaning "not added yet".
     */
    HomePageFragment homeFragment;
    HouseFragment houseFragment;
    ShopCarWebFragment shopCarFragment;
    MineFragment mineFragment;
    private QMUIRadiusImageView tipImg;
    /**
     * Last URL received in a HomeLayerEvent.
     */
    private String webViewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration must stay paired with the unregister in onDestroy, otherwise the bus keeps
        // a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        fManager = getSupportFragmentManager();
        // After a recreation the system restores the added fragments; take them back by their tags.
        homeFragment = (HomePageFragment) fManager.findFragmentByTag("home");
        houseFragment = (HouseFragment) fManager.findFragmentByTag("house");
        // The shopping-cart fragment lives under the tag "find"; this lookup and the add in
        // onClick must use the same tag or a restored fragment would be duplicated.
        shopCarFragment = (ShopCarWebFragment) fManager.findFragmentByTag("find");
        mineFragment = (MineFragment) fManager.findFragmentByTag("mine");
        // Views must be bound before performClick, since onClick reads the tab layouts and
        // showLayout.
        bindViews();
        // Runs onClick for tab 1; after a recreation the restored home fragment is shown instead
        // of a second one being added.
        tab1Layout.performClick();

        // Runs after the default tab so an index in the launching intent can switch to another
        // tab.
        getNewIntent();
        initGetui();

        checkVersion();

    }

    /**
     * Initializes the push SDK with the app's own service and intent service classes; it is called
     * from onCreate and again on every onResume.
     */
    private void initGetui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), KPushService.class);

        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), KIntentService.class);

    }


    @Override
    protected void onResume() {
        super.onResume();
        initGetui();
        // Both location permissions are requested together if either one is missing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_CODE);
        }

    }

    /**
     * All tabs, the overlay, its image and its close button send clicks to this activity's
     * onClick, which tells them apart by view id.
     */
    private void bindViews() {
        tab1Layout = findViewById(R.id.tab_1_layout);
        tab2Layout = findViewById(R.id.tab_2_layout);
        tab3Layout = findViewById(R.id.tab_3_layout);
        tab4Layout = findViewById(R.id.tab_4_layout);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);

        showLayout = findViewById(R.id.show_layout);
        showLayout.setOnClickListener(this);
        tipImg = findViewById(R.id.tip_img);
        tipImg.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Clears the selected state of all four tabs so that only the tab marked in onClick stays
     * highlighted.
     */
    private void setSelected() {
        tab1Layout.setSelected(false);
        tab2Layout.setSelected(false);
        tab3Layout.setSelected(false);
        tab4Layout.setSelected(false);
    }


    /**
     * Fragments that were never created are skipped; the chosen fragment is shown again after this
     * in the same transaction.
     */
    private void hideAllFragment(FragmentTransaction transaction) {

        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (houseFragment != null) {
            transaction.hide(houseFragment);
        }
        if (shopCarFragment != null) {
            transaction.hide(shopCarFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks on the overlay background are consumed and ignored, so they do not reach the tabs
        // or content underneath it.
        if (v.getId() == R.id.show_layout) return;
        if (v.getId() == R.id.close){
            showLayout.setVisibility(View.GONE);
            return;
        }
        // Tapping the overlay image posts a HomeLayerCloseGoEvent with an empty string for other
        // subscribers, then hides the overlay.
        if (v.getId() == R.id.tip_img){
            EventBus.getDefault().post(new BaseEvent.HomeLayerCloseGoEvent(""));
            showLayout.setVisibility(View.GONE);
            return;
        }
        // The fourth tab needs a login; without one the login screen opens and the current tab,
        // its highlight and fragments stay as they were.
        if (v.getId() == R.id.tab_4_layout && !MyApplication.pref.isLogin()) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }
        // Hiding, highlighting and adding or showing all happen in this one transaction, so no two
        // fragments are visible at once.
        FragmentTransaction transaction = fManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        switch (v.getId()) {
            case R.id.tab_1_layout:
                tab1Layout.setSelected(true);
                // First selection creates the fragment and adds it with its tag; later selections
                // only show the existing instance, keeping its state.
                if (homeFragment == null) {
                    homeFragment = new HomePageFragment();
                    transaction.add(R.id.ly_content, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case R.id.tab_2_layout:
                tab2Layout.setSelected(true);
                if (houseFragment == null) {
                    houseFragment = new HouseFragment();
                    transaction.add(R.id.ly_content, houseFragment, "house");
                } else {
                    transaction.show(houseFragment);
                }
                break;
            case R.id.tab_3_layout:
                tab3Layout.setSelected(true);
                if (shopCarFragment == null) {
                    shopCarFragment = new ShopCarWebFragment();
                    transaction.add(R.id.ly_content, shopCarFragment, "find");
                } else {
                    transaction.show(shopCarFragment);
                }
                break;
            case R.id.tab_4_layout:
                tab4Layout.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.ly_content, mineFragment, "mine");
                } else {
                    transaction.show(mineFragment);
                }
                break;
        }
        // commit schedules the transaction; it is applied asynchronously on the main thread rather
        // than before this method returns.
        transaction.commit();

    }

    /**
     * Receives tab requests on the main thread; indexes 0 to 3 pick tabs 1 to 4 via performClick,
     * and any other index is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupGoFragmentClick(BaseEvent.PopupCilickToFragmenIndex event) {
        switch (event.getFragmenIndex()) {
            case 0:
                tab1Layout.performClick();
                break;
            case 1:
                tab2Layout.performClick();
                break;
            case 2:
                tab3Layout.performClick();
                break;
            case 3:
                tab4Layout.performClick();
                break;
            default:
                break;
        }
    }


    /**
     * setIntent replaces the stored intent so that getNewIntent reads the new extras; intents
     * carrying notifyNews=true leave the current tab unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!intent.getBooleanExtra("notifyNews", false)) {
            getNewIntent();
        }
    }

    /**
     * Reads gotoFragmentIndex from the current intent; the default of -1 means no switch, and for
     * example 2 selects the shopping-cart tab through onClick.
     */
    private void getNewIntent() {
        Intent intent = getIntent();
        int index = intent.getIntExtra("gotoFragmentIndex", -1);
        switch (index) {
            case 0:
                tab1Layout.performClick();
                break;
            case 1:
                tab2Layout.performClick();
                break;
            case 2:
                tab3Layout.performClick();
                break;
            case 3:
                tab4Layout.performClick();
                break;
            default:
                break;
        }
    }


    /**
     * Back must be pressed twice within 3000 ms to end the process. For a first press at t=10000,
     * a second at t=12500 gives 2500 < 3000 and exits, while one at t=13500 only restarts the
     * window. Returning true consumes every back press, so the activity is never finished the
     * default way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime < 3000) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                exitTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends an asynchronous version request; only onSuccess acts on the response, and it shows the
     * upgrade dialog only when the server version is newer.
     */
    private void checkVersion() {
        MyApplication.httpServer.checkAndroidVersion(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(final JSONObject bean) {
                Log.e("checkVersion", bean.toString());
                try {

                    // The installed versionName is read for a fixed package name; a
                    // NameNotFoundException is caught below and ends the check.
                    String version = Objects.requireNonNull(MyApplication.mContext).getPackageManager().getPackageInfo("com.vellador.lxh", 0).versionName;
                    String[] versionParts = version.split("\\.");
                    String[] newVersionParts = bean.optString("version").split("\\.");

                    // Compare the installed version with the server version part by part
                    int min = Math.min(versionParts.length, newVersionParts.length);
                    // Parts are compared as integers, not as text. For installed 1.10 against
                    // server 1.9, cmp = 10 - 9 = 1 and the loop stops, so no dialog. For 1.2
                    // against 1.2.1, both shared parts match, cmp stays 0 and i ends at 2.
                    int cmp = 0, i;
                    for (i = 0; i < min; i++) {
                        cmp = Integer.parseInt(versionParts[i]) - Integer.parseInt(newVersionParts[i]);
                        if (cmp != 0) {
                            break;
                        }
                    }
                    // With an equal shared prefix the longer version decides, and only its extra
                    // parts are scanned, since i equals the shorter length. Zero parts are
                    // ignored, so 1.2 equals 1.2.0. For 1.2 against 1.2.1, the server's part 1 > 0
                    // sets cmp to -1.
                    if (cmp == 0) {
                        cmp = 0;
                        for (int j = i; j < versionParts.length; j++) {
                            if (Integer.parseInt(versionParts[j]) > 0) {
                                cmp = 1;
                            }
                        }
                        for (int j = i; j < newVersionParts.length; j++) {
                            if (Integer.parseInt(newVersionParts[j]) > 0) {
                                cmp = -1;
                            }
                        }
                    } else {
                        // A nonzero difference is reduced to its sign, so both branches leave cmp
                        // as -1, 0 or 1.
                        cmp = cmp > 0 ? 1 : -1;
                    }
                    // The dialog appears only when the installed version is strictly older than
                    // the server's.
                    if (cmp < 0)
                        showUpgradeDialog(bean);

                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            @Override
            protected void onError(String err) {
            }
        });
    }

    /**
     * Builds the upgrade prompt with the server's version in its title; the positive button starts
     * the download from the response's url field, and the negative button only closes the dialog.
     */
    private void showUpgradeDialog(final JSONObject newVersion) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(String.format("是否升级到%s版本？", newVersion.optString("version")))
                .setMessage("发现新版本")
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        //设置 apk 的下载地址
                        updateAppBean.setApkFileUrl(newVersion.optString("url"));
                        String path = "";
                        // The download target is the external cache directory when external
                        // storage is mounted or built in. If that directory is null,
                        // requireNonNull throws, the exception is caught, path stays empty and the
                        // public Downloads directory is used instead. Otherwise the internal cache
                        // directory is used.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                || !Environment.isExternalStorageRemovable()) {
                            try {
                                path = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(path)) {
                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                            }
                        } else {
                            path = getCacheDir().getAbsolutePath();
                        }

                        updateAppBean.setTargetPath(path);
                        // Downloads go through the app's own HTTP helper instead of a default
                        // manager.
                        updateAppBean.setHttpManager(new UpdateAppHttpUtil());

                        UpdateAppManager.download(MainActivity.this, updateAppBean, new DownloadService.DownloadCallback() {
                            @Override
                            public void onStart() {
                                HProgressDialogUtils.showHorizontalProgressDialog(MainActivity.this, "下载进度", false);
                                Log.d(TAG, "onStart() called");
                            }

                            @Override
                            public void onProgress(float progress, long totalSize) {
                                // progress is treated as a 0 to 1 fraction and shown as a whole
                                // percentage; for example 0.456 becomes 46.
                                HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                Log.d(TAG, "onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
                            }

                            @Override
                            public void setMax(long totalSize) {
                                Log.d(TAG, "setMax() called with: totalSize = [" + totalSize + "]");
                            }

                            @Override
                            public boolean onFinish(File file) {
                                Log.d(TAG, "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                                HProgressDialogUtils.cancel();

                                // On Android P and later the installer is started here and false
                                // is returned; on older versions nothing is launched here and true
                                // is returned.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    try {
                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                            // The authority is the package name plus
                                            // ".fileProvider" and must match the FileProvider
                                            // declared for the app, otherwise getUriForFile throws
                                            // and the catch below receives the exception.
                                            install.setDataAndType(FileProvider.getUriForFile(MainActivity.this,
                                                    getApplicationContext().getPackageName() + ".fileProvider",
                                                    file), "application/vnd.android.package-archive");
                                        } else {
                                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                        }

                                        // Only start the installer if some activity can handle the intent
                                        if (getPackageManager().queryIntentActivities(install, 0).size() > 0) {
                                            // The installer is started with request code 99.
                                            startActivityForResult(install, 99);
                                        }
                                    } catch (Exception e) {
                                        // Install failures go to the update library's shared
                                        // exception handler when one has been set; otherwise they
                                        // are dropped.
                                        ExceptionHandler exceptionHandler = ExceptionHandlerHelper.getInstance();
                                        if (exceptionHandler != null) {
                                            exceptionHandler.onException(e);
                                        }
                                    }
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            public void onError(String msg) {
                                Log.e(TAG, "onError() called with: msg = [" + msg + "]");
                                // The progress dialog opened in onStart is closed on failure as
                                // well as in onFinish.
                                HProgressDialogUtils.cancel();
                            }

                            @Override
                            public boolean onInstallAppAndAppOnForeground(File file) {
                                Log.d(TAG, "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                                return false;
                            }
                        });
                        // The prompt closes right after the download is started; progress is then
                        // shown in a separate dialog.
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Touches outside do not dismiss the prompt; the dialog itself stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Loads the event's image into the overlay, shows it, and stores today's date as yyyy-MM-dd
     * under "layerDate" in the app's private preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeLayer(BaseEvent.HomeLayerEvent event) {
        webViewUrl = event.getUrl();
        GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(webViewUrl)).into(tipImg);
        showLayout.setVisibility(View.VISIBLE);

        String dayTime = getDateStr(new Date());
        MyApplication.mContext.getSharedPreferences(SharedPref.NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("layerDate", dayTime)
                .apply();
    }

    /**
     * Uses the device's default locale and time zone, so the stored day follows local time.
     */
    private static String getDateStr(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


}
