package com.soltador.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.common.R;
import com.soltador.common.service.DeviceType;

/**
 * Linear detector meter: the laser spot position, the offset marker and, when tolerance is used,
 * the tolerance band around the offset marker. The scale runs from minus to plus the threshold (the
 * detector's half range, in metres); values beyond it are drawn at the end.
 */
public class DetectorLevelView extends View {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSpotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffsetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTolerancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	private DeviceType mDeviceType;
	private float mPrecision;
	private float mUnitMultiplicationFactor = 1;
	private double mThreshold = 0.0075;
	private boolean mUseTolerance;
	private float mTolerance;
	private double mValue;
	private float mOffset;
	private boolean mHidden;

	public DetectorLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mLinePaint.setColor(getResources().getColor(R.color.black));
		mLinePaint.setStrokeWidth(mDensity);
		mSpotPaint.setColor(getResources().getColor(R.color.red));
		mOffsetPaint.setColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
		mOffsetPaint.setStrokeWidth(2 * mDensity);
		mTolerancePaint.setColor(getResources().getColor(R.color.green_mid));
		mTolerancePaint.setAlpha(80);
	}

	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}

	public void setPrecision(float precision) {
		mPrecision = precision;
	}

	public void setUnitMultiplicationFactor(float unitMultiplicationFactor) {
		mUnitMultiplicationFactor = unitMultiplicationFactor;
	}

	public void setThreshold(double threshold) {
		mThreshold = threshold;
		invalidate();
	}

	public void useTolerance(boolean useTolerance) {
		mUseTolerance = useTolerance;
		invalidate();
	}

	public void setTolerance(float tolerance) {
		mTolerance = tolerance;
		invalidate();
	}

	/**
	 * @param value the spot position in metres
	 */
	public void setDetectorValue(double value) {
		mValue = value;
		invalidate();
	}

	/**
	 * @param offset the offset marker position in metres
	 */
	public void setOffsetDetector(float offset) {
		mOffset = offset;
		invalidate();
	}

	public void setHiddenDetector(boolean hidden) {
		mHidden = hidden;
		invalidate();
	}

	/**
	 * @return the x position of a value in metres, kept within the scale
	 */
	float toX(double value) {
		double fraction = Math.max(-1, Math.min(1, value / mThreshold));
		return (float) (getWidth() / 2.0 * (1 + fraction));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		if (mUseTolerance) {
			canvas.drawRect(toX(mOffset - mTolerance), 0, toX(mOffset + mTolerance), getHeight(), mTolerancePaint);
		}
		canvas.drawLine(0, cy, getWidth(), cy, mLinePaint);
		canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mLinePaint);
		canvas.drawLine(toX(mOffset), 0, toX(mOffset), getHeight(), mOffsetPaint);
		if (!mHidden) {
			canvas.drawCircle(toX(mValue), cy, getHeight() / 4f, mSpotPaint);
		}
	}
}
