/*
 * Base for the app's activities. onCreate sets the subclass's layout, builds a loading dialog,
 * then calls the data, view, listener and fetch hooks in that order, so every hook can look up
 * views from the layout. It also offers a toast helper and a tip dialog that dismisses itself, and
 * it pins the font scale at 1.
 */
package com.vellador.lxh.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseActivity extends FragmentActivity {
    protected TextView navTitleText;
    RelativeLayout navigationBar;
    protected QMUITipDialog loadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        loadDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("请稍后").create();

        initData();
        initView();
        setListener();
        getData();
    }

    protected void showToast(String text){
        Toast toast=Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }
    protected void showTipDialog(String tip){
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        // The tip closes 1500 ms after it is shown, through a Handler bound to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setListener() {
    }

    protected void getData() {
    }

    /**
     * Must return the layout resource that setContentView applies before any hook runs.
     */
    protected abstract int setLayoutId();

    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Resetting fontScale to 1 keeps sp-sized text at its designed size whatever the system
        // font setting is. The update only runs when the scale differs.
        if (configuration.fontScale != 1)
        {
            configuration.fontScale=1;
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
