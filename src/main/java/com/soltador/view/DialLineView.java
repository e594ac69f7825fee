/*
 * An image view that always shows a DialSmallLine drawable built from its context, whether it is
 * created from code or inflated from a layout with attributes.
 */
package com.soltador.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.soltador.drawable.DialSmallLine;

public class DialLineView extends AppCompatImageView {

    public DialLineView(Context context) {
        super(context);
        setImageDrawable(new DialSmallLine(context));
    }

    public DialLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(new DialSmallLine(context));
    }
}
