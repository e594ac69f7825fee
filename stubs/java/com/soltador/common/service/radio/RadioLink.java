// Stand-in for the measuring units' radio link: no radio here, so this plain device announces one
// stationary and one movable unit on a scan and, once a unit is connected, sends its raw readings,
// battery level and calibration constants from a background thread.
package com.soltador.common.service.radio;

import java.util.HashMap;
import java.util.Map;

public class RadioLink {

	public interface Callback {
		void onUnitFound(String name, String modelNo, String serialNo, String firmwareRevision, boolean movable);

		void onConnectionChanged(String serialNo, boolean connected);

		void onAccelerometer(String serialNo, float x, float y, float z);

		void onDetector(String serialNo, double raw);

		void onBattery(String serialNo, int percent);

		void onCalibration(String serialNo, double psdOffset, double psdGain, float[] accOffset, float[] accGain);
	}

	private static final String SERIAL_STATIONARY = "SU-1001";
	private static final String SERIAL_MOVABLE = "MU-2002";

	private static final double PSD_OFFSET = 2048;
	private static final double PSD_GAIN = 2.5e-6;
	private static final float[] ACC_OFFSET = {0.02f, -0.01f, 0.005f};
	private static final float[] ACC_GAIN = {1.02f, 0.98f, 1f};

	private final Callback mCallback;
	private final Map<String, Boolean> mConnected = new HashMap<String, Boolean>();
	private Thread mThread;

	public RadioLink(Callback callback) {
		mCallback = callback;
	}

	public void scan() {
		mCallback.onUnitFound("Unit S", "S-1", SERIAL_STATIONARY, "2.1", false);
		mCallback.onUnitFound("Unit M", "M-1", SERIAL_MOVABLE, "2.1", true);
	}

	public synchronized void connect(String serialNo) {
		if (!SERIAL_STATIONARY.equals(serialNo) && !SERIAL_MOVABLE.equals(serialNo)) {
			return;
		}
		mConnected.put(serialNo, true);
		mCallback.onConnectionChanged(serialNo, true);
		if (mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					send();
				}
			});
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	public synchronized void disconnect(String serialNo) {
		if (mConnected.remove(serialNo) != null) {
			mCallback.onConnectionChanged(serialNo, false);
		}
		if (mConnected.isEmpty()) {
			mThread = null;
		}
	}

	/**
	 * With the laser off the detector reports no spot (NaN).
	 */
	public synchronized void setLaser(String serialNo, boolean on) {
		if (mConnected.containsKey(serialNo)) {
			mConnected.put(serialNo, on);
		}
	}

	public void requestCalibration(String serialNo) {
		mCallback.onCalibration(serialNo, PSD_OFFSET, PSD_GAIN, ACC_OFFSET.clone(), ACC_GAIN.clone());
	}

	private void send() {
		int tick = 0;
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			Map<String, Boolean> connected;
			synchronized (this) {
				if (mThread != Thread.currentThread()) {
					return;
				}
				connected = new HashMap<String, Boolean>(mConnected);
			}
			long t = System.currentTimeMillis();
			for (Map.Entry<String, Boolean> unit : connected.entrySet()) {
				boolean movable = SERIAL_MOVABLE.equals(unit.getKey());
				// 1.2 mm (stationary) and -0.8 mm (movable) from the centre, moving by up to 0.4 mm
				double metres = (movable ? -0.0008 : 0.0012) + 0.0004 * Math.sin(t / 3000d);
				mCallback.onDetector(unit.getKey(), unit.getValue() ? PSD_OFFSET + metres / PSD_GAIN : Double.NaN);
				double roll = movable ? 0.5 + 0.2 * Math.sin(t / 5000d) : 0.05;
				mCallback.onAccelerometer(unit.getKey(), (float) Math.sin(roll) / ACC_GAIN[0] + ACC_OFFSET[0],
						(float) Math.cos(roll) / ACC_GAIN[1] + ACC_OFFSET[1], ACC_OFFSET[2]);
				if (tick % 20 == 0) {
					mCallback.onBattery(unit.getKey(), movable ? 64 : 81);
				}
			}
			tick++;
		}
	}
}
