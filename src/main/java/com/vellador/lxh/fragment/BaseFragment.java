/*
 * Gives fragments one setup order. mContext is set on attach; then onCreateView inflates
 * setLayoutId() into mRootView and calls initView, setListener and getData in turn. Views found in
 * initView therefore already exist when listeners are set and data loads. Subclasses override only
 * the hooks they need.
 */
package com.vellador.lxh.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself after this
        // returns.
        mRootView = inflater.inflate(setLayoutId(), container, false);
        initView();
        setListener();
        getData();
        return mRootView;
    }

    protected void showTipDialog(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        // new Handler() binds to the calling thread's looper, so call this from the main thread;
        // the tip closes after 1.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    protected void initView() {
    }

    protected void setListener() {
    }

    protected void getData() {
    }

    protected abstract int setLayoutId();
}
