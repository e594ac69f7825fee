/*
 * Draws a ring with a filled triangle whose tip touches the top of the ring, so rotating the whole
 * view shows which way the unit is turned.
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.common.R;

/**
 * A unit seen along the shaft: a ring with a triangle on top. The view is turned by the unit's roll
 * with View.setRotation (degrees).
 */
public class RollView extends View {

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mTriangle = new Path();

	public RollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRingPaint.setColor(getResources().getColor(R.color.black));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(2 * density);
		mTrianglePaint.setColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Eighty percent of the smaller half-side leaves a margin for the 2 dp ring stroke.
		float radius = Math.min(cx, cy) * 0.8f;
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		// The path is rebuilt on each draw, since the view size can change between draws.
		mTriangle.reset();
		mTriangle.moveTo(cx, cy - radius);
		// With radius 90 the tip is at cy minus 90 and the base is 60 wide at cy minus 30.
		mTriangle.lineTo(cx - radius / 3, cy - radius / 3);
		mTriangle.lineTo(cx + radius / 3, cy - radius / 3);
		mTriangle.close();
		canvas.drawPath(mTriangle, mTrianglePaint);
	}
}
