/*
 * Draws a round dial with 21 tick marks and a needle that turns with a distance value, clamped at
 * the scale ends. setDetectorValue and setPrecision redraw the view; onDraw takes the angle from
 * getNeedleAngle, then rotates, scales and fades the needle drawable onto the canvas.
 * fadeOutNeedle and fadeInNeedle animate the needle alpha over 300 ms from its current value, so a
 * fade that starts partway through another carries on from there.
 */
package com.soltador.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.service.DeviceType;
import com.soltador.drawable.DialNeedle;

/**
 * Round dial whose needle shows a unit's distance. One scale division is ten times the precision;
 * ten divisions on each side give the full swing of 135 degrees. The precision text labels the
 * scale.
 */
public class DetectorDialView extends View {

	/**
	 * Degrees the needle may turn either side of upright; the outer ticks sit at plus and minus
	 * this angle.
	 */
	private static final float FULL_SWING = 135f;
	private static final int DIVISIONS = 10;

	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DialNeedle mNeedle;
	private final float mDensity;

	private DeviceType mDeviceType;
	/**
	 * Precision in metres; full swing is reached at precision times 100.
	 */
	private float mPrecision = 0.00001f;
	private String mPrecisionText;
	private float mUnitMultiplicationFactor = 1;
	private double mValue;
	private float mNeedleAlpha = 1;
	/**
	 * Kept so a new fade can cancel the running one before starting from the current alpha.
	 */
	private ValueAnimator mFade;

	public DetectorDialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mNeedle = new DialNeedle(context);
		mScalePaint.setColor(getResources().getColor(R.color.black));
		mScalePaint.setStrokeWidth(mDensity);
		mScalePaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(getResources().getColor(R.color.black));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * mDensity);
	}

	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}

	public void setPrecision(float precision) {
		mPrecision = precision;
		invalidate();
	}

	public void setPrecisionText(String precisionText) {
		mPrecisionText = precisionText;
		invalidate();
	}

	public void setUnitMultiplicationFactor(float unitMultiplicationFactor) {
		mUnitMultiplicationFactor = unitMultiplicationFactor;
	}

	/**
	 * @param value the distance in metres
	 */
	public void setDetectorValue(double value) {
		mValue = value;
		invalidate();
	}

	public void fadeOutNeedle() {
		fadeNeedleTo(0);
	}

	public void fadeInNeedle() {
		fadeNeedleTo(1);
	}

	private void fadeNeedleTo(float alpha) {
		// Cancelling first stops the old animator from writing mNeedleAlpha while the new one
		// runs.
		if (mFade != null) {
			mFade.cancel();
		}
		mFade = ValueAnimator.ofFloat(mNeedleAlpha, alpha);
		mFade.setDuration(300);
		mFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mNeedleAlpha = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mFade.start();
	}

	/**
	 * @return the needle angle in degrees from upright, within the full swing
	 */
	float getNeedleAngle() {
		// Precision 0.00001 m puts the scale end at 0.001 m; a value of 0.0005 m gives 0.5 of 135,
		// that is 67.5 degrees, and 0.002 m is clamped to 135.
		float angle = (float) (mValue / (mPrecision * DIVISIONS * DIVISIONS) * FULL_SWING);
		return Math.max(-FULL_SWING, Math.min(FULL_SWING, angle));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mDensity;
		canvas.drawCircle(cx, cy, radius, mScalePaint);
		// Ticks run from -10 to 10, 13.5 degrees apart; 0, plus and minus 5 and plus and minus 10
		// are long ticks of 10 dp, the others 5 dp.
		for (int i = -DIVISIONS; i <= DIVISIONS; i++) {
			canvas.save();
			canvas.rotate(i * FULL_SWING / DIVISIONS, cx, cy);
			canvas.drawLine(cx, cy - radius, cx, cy - radius + (i % 5 == 0 ? 10 : 5) * mDensity, mScalePaint);
			canvas.restore();
		}
		if (mPrecisionText != null) {
			canvas.drawText(mPrecisionText, cx, cy + radius / 2, mTextPaint);
		}
		// A fully faded needle is skipped; otherwise an offscreen layer applies the alpha to the
		// whole needle.
		if (mNeedleAlpha > 0) {
			int middle = (int) (3 * mDensity);
			canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (mNeedleAlpha * 255));
			canvas.rotate(getNeedleAngle(), cx, cy);
			// The needle is drawn 80 dp long from the centre and scaled to the dial.
			float scale = radius / (80 * mDensity);
			canvas.scale(scale, scale, cx, cy);
			canvas.translate(cx - middle, cy - 80 * mDensity);
			mNeedle.setBounds(0, 0, 2 * middle, (int) (80 * mDensity));
			mNeedle.draw(canvas);
			// Pops the layer together with the rotate, scale and translate.
			canvas.restore();
		}
	}
}
