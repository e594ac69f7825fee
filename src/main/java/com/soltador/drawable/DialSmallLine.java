/*
 * Draws one short black vertical tick at fixed canvas coordinates, ignoring the drawable's bounds.
 * The constructor takes the sizes from the density of the Activity passed in, and draw only
 * repeats the stored line.
 */
package com.soltador.drawable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.soltador.common.R;

public class DialSmallLine extends Drawable {

	private Paint mPaint = new Paint();

	private float mRotation;
	private int height;
	private int middle;

	public DialSmallLine(Context context) {
		mPaint.setAntiAlias(true);
		mPaint.setColor(context.getResources().getColor(R.color.black));

		// The cast needs an Activity, and any other Context throws a ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The dp values are truncated to pixels: at density 1.5 the tick sits at x=3 and runs from
		// y=0 to 15 with a 3 px stroke.
		middle = (int)(2*dm.density);
		height = (int)(10*dm.density);

		mPaint.setStrokeWidth(2*dm.density);

	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(middle, 0, middle, height, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		// This method is required
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// This method is required
	}

	@Override
	public int getOpacity() {
		// Must be PixelFormat.UNKNOWN, TRANSLUCENT, TRANSPARENT, or OPAQUE
		return PixelFormat.UNKNOWN;
	}

}
