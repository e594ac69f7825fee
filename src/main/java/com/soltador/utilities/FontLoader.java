package com.soltador.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Typefaces by style index (Typeface.NORMAL, BOLD, ITALIC). No font file is named anywhere, so
 * the platform's default family is used.
 */
public final class FontLoader {

    private FontLoader() {
    }

    public static Typeface getTypeface(Context context, int style) {
        return Typeface.defaultFromStyle(style);
    }

    /**
     * The first TextView under parent showing exactly this text, or null.
     */
    public static TextView getTextViewBasedOnText(CharSequence text, ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), text)) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = getTextViewBasedOnText(text, (ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
