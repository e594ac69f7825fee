package com.soltador.common.measurement.helper;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Keeps the samples of the last filter length (in seconds) and gives their mean. Without a sample in
 * that time there is no mean, and one NaN component in the window makes that component NaN.
 */
class SampleFilter {

	private static final int MAX_SAMPLES = 2000;

	private final ArrayDeque<Long> mTimes = new ArrayDeque<Long>();
	private final ArrayDeque<double[]> mSamples = new ArrayDeque<double[]>();
	private float mFilterLength = 1;

	synchronized void setFilterLength(float seconds) {
		mFilterLength = seconds;
	}

	synchronized void add(double... sample) {
		mTimes.addLast(SystemClock.elapsedRealtime());
		mSamples.addLast(sample);
		if (mSamples.size() > MAX_SAMPLES) {
			mTimes.removeFirst();
			mSamples.removeFirst();
		}
	}

	synchronized void clear() {
		mTimes.clear();
		mSamples.clear();
	}

	/**
	 * @return the mean of each component, or null when no sample is recent enough
	 */
	synchronized double[] mean() {
		long oldest = SystemClock.elapsedRealtime() - (long) (mFilterLength * 1000);
		while (!mTimes.isEmpty() && mTimes.peekFirst() < oldest) {
			mTimes.removeFirst();
			mSamples.removeFirst();
		}
		if (mSamples.isEmpty()) {
			return null;
		}
		double[] sum = new double[mSamples.peekFirst().length];
		for (double[] sample : mSamples) {
			for (int i = 0; i < sum.length; i++) {
				sum[i] += sample[i];
			}
		}
		for (int i = 0; i < sum.length; i++) {
			sum[i] /= mSamples.size();
		}
		return sum;
	}
}
