/*
 * Sets an EditText hint whose text is drawn at its own size in dp, apart from the size used for
 * typed text.
 */
package com.vellador.lxh.Util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class EditUtil {

    public static void setHintTextSize(EditText view, String text, int textSize) {
        SpannableString ss = new SpannableString(text);
        // true makes textSize count as dp rather than pixels, and the span covers the whole hint
        // string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setHint(new SpannedString(ss));
    }

}
