/*
 * Draws one vertical needle line in a resource colour at fixed canvas coordinates, ignoring the
 * drawable's bounds. The constructor works out the paint, position and length once from the screen
 * density, and draw only replays them.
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

import com.soltador.utilities.R;

public class DialNeedle extends Drawable {

	private Paint mPaint = new Paint();

	private float mRotation;
	private int height;
	private int middle;

	public DialNeedle(Context context) {
		mPaint.setAntiAlias(true);
		mPaint.setColor(context.getResources().getColor(R.color.skf_blue));

		// The context must be an Activity, because any other Context fails this cast with a
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The dp sizes are truncated to whole pixels: at density 2.0, middle is 6 px, height is
		// 160 px and the stroke is 4 px. The top end at y=10 stays in raw pixels.
		middle = (int)(3*dm.density);
		height = (int)(80*dm.density);

		mPaint.setStrokeWidth(2*dm.density);

	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(middle, 10, middle, height, mPaint);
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
