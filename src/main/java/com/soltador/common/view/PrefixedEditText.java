/*
 * Shows a fixed prefix before the edited text by widening the left compound padding by the prefix
 * width and drawing the prefix in that space.
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws a prefix before its text. The prefix is not part of the text.
 */
public class PrefixedEditText extends AppCompatEditText {

	private String mPrefix = "";

	public PrefixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefix(String prefix) {
		mPrefix = prefix;
		requestLayout();
		invalidate();
	}

	@Override
	public int getCompoundPaddingLeft() {
		// Widening the padding moves the text and cursor right so they do not overlap the prefix.
		return super.getCompoundPaddingLeft() + (mPrefix == null ? 0 : (int) getPaint().measureText(mPrefix));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn at the padding without the prefix and on the first line's baseline; scrollX keeps
		// it in place as the text scrolls.
		canvas.drawText(mPrefix, super.getCompoundPaddingLeft() + getScrollX(), getLineBounds(0, null), getPaint());
	}
}
