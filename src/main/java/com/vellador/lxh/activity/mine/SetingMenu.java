/*
 * Builds a popup for editing the nickname or the sex code, one section at a time. A single
 * inflated view and the fields that track its state are reused across showings. show creates a new
 * PopupWindow each time and snapshots the current nickname and sex, and its dismiss listener
 * restores that snapshot. submit passes the values to SetingActivity.changeInfo and clears that
 * listener first, so only submitted edits survive. Tapping a sex row calls setData, which records
 * the code and highlights the matching icon.
 */
package com.vellador.lxh.activity.mine;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vellador.lxh.R;

public class SetingMenu {

    private Context mContext;
    private View contentView;
    /**
     * Assigned only in show, so the close handlers and submit depend on the popup having been
     * shown first.
     */
    private PopupWindow popupWindow;
    private SetingActivity activity;

    private EditText edit;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;

    /**
     * Sex code last chosen or set: 0, 1 or 2, matching SetingActivity's labels.
     */
    private int sex = 0;

    public SetingMenu(Context context, SetingActivity activity) {
        this.activity = activity;
        this.mContext = context;

        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_change_sex, null);

        contentView.findViewById(R.id.dissmiss).setOnClickListener(view -> popupWindow.dismiss());
        contentView.findViewById(R.id.close).setOnClickListener(view -> popupWindow.dismiss());
        contentView.findViewById(R.id.close_2).setOnClickListener(view -> popupWindow.dismiss());

        edit = contentView.findViewById(R.id.edit);
        img1 = contentView.findViewById(R.id.img1);
        img2 = contentView.findViewById(R.id.img2);
        img3 = contentView.findViewById(R.id.img3);

        // img1 is not set here; its icon comes from the first setData call, which SetingActivity
        // makes right after construction.
        img2.setImageResource(R.mipmap.round);
        img3.setImageResource(R.mipmap.round);

        // Rows map to codes 1, 2 and 0 in that order, matching img1, img2 and img3 in setData. The
        // text currently typed is passed back so the edit survives the refresh.
        contentView.findViewById(R.id.layout_1).setOnClickListener(view -> setData(edit.getText().toString(), 1));
        contentView.findViewById(R.id.layout_2).setOnClickListener(view -> setData(edit.getText().toString(), 2));
        contentView.findViewById(R.id.layout_3).setOnClickListener(view -> setData(edit.getText().toString(), 0));

        contentView.findViewById(R.id.submit).setOnClickListener(view -> submit());
        contentView.findViewById(R.id.submit2).setOnClickListener(view -> submit());
    }

    private void submit() {
        activity.changeInfo(edit.getText().toString(), sex);
        // Removing the listener before dismiss stops the snapshot restore from undoing the values
        // just submitted.
        popupWindow.setOnDismissListener(null);
        popupWindow.dismiss();
    }

    /**
     * Sets the text and code and redraws the three icons. Codes outside 0 to 2 are stored but
     * leave the icons unchanged.
     */
    public void setData(String nickname, int sex) {
        edit.setText(nickname);
        this.sex = sex;

        if (sex == 0) {
            img1.setImageResource(R.mipmap.round);
            img2.setImageResource(R.mipmap.round);
            img3.setImageResource(R.mipmap.round_on);
        } else if (sex == 1) {
            img1.setImageResource(R.mipmap.round_on);
            img2.setImageResource(R.mipmap.round);
            img3.setImageResource(R.mipmap.round);
        } else if (sex == 2) {
            img1.setImageResource(R.mipmap.round);
            img2.setImageResource(R.mipmap.round_on);
            img3.setImageResource(R.mipmap.round);
        }
    }

    /**
     * @param view 弹窗依附的View
     * @param type 0=昵称，1=性别
     */
    public void show(View view, int type) {
        // Type 0 hides the sex section and type 1 hides the nickname section. Any other value
        // shows both.
        contentView.findViewById(R.id.sex_layout).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.nick_layout).setVisibility(type == 1 ? View.GONE : View.VISIBLE);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // The window spans the full screen width and the parent height, and focusable is true so
        // the nickname field can take keyboard input.
        popupWindow = new PopupWindow(contentView, dm.widthPixels,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        // Closing without submit drops the edits made while it was open.
        String shownNickname = edit.getText().toString();
        int shownSex = sex;
        // The lambda captures the values as they were when shown, meaning the last submitted or
        // initial ones, and not later edits.
        popupWindow.setOnDismissListener(() -> setData(shownNickname, shownSex));

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOutsideTouchable(true);
    }
}
