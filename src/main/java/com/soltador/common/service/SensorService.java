/*
 * Owns the connection to the two measuring units and passes their readings to separate listener
 * lists. An activity binds, gets this object through LocalBinder, registers listeners, then calls
 * scan, connect and setLaser. Readings come either from the radio link's callback, matched to a
 * place by serial number, or from a demo thread that simulates Demo units every 50 ms. The
 * listener lists are copy-on-write, so the demo thread and radio callbacks can iterate them while
 * listeners are added or removed. connect, disconnect, setLaser and the lazy creation of the radio
 * link are synchronized on the service, and the unit fields are volatile so background threads see
 * the latest pair.
 */
package com.soltador.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.soltador.calculation.calibration.AccelerometerData;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.calculation.calibration.PsdData;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.radio.RadioLink;
import com.soltador.utilities.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the connection to the two measuring units and hands their readings to the registered
 * listeners. Demo units are simulated here; other units are reached through the radio link.
 */
public class SensorService extends Service implements ISensorService {

	private static final String TAG = "SensorService";

	/**
	 * Time between two demo readings
	 */
	private static final long DEMO_PERIOD_MS = 50;

	/**
	 * Returned from onBind; a caller in the same process casts the IBinder to this class and calls
	 * getService to use the service object directly.
	 */
	public class LocalBinder extends Binder {
		public ISensorService getService() {
			return SensorService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final List<IConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<IConnectionListener>();
	/**
	 * Accelerometer listeners are kept per unit, S for stationary and M for movable, and
	 * accelerometerListeners picks one by DeviceType; the other listener kinds share one list and
	 * receive the DeviceType in each call.
	 */
	private final List<IAccelerometerListener> mAccelerometerListenersS = new CopyOnWriteArrayList<IAccelerometerListener>();
	private final List<IAccelerometerListener> mAccelerometerListenersM = new CopyOnWriteArrayList<IAccelerometerListener>();
	private final List<IPhotoDiodeListener> mPhotoDiodeListeners = new CopyOnWriteArrayList<IPhotoDiodeListener>();
	private final List<IBatteryListener> mBatteryListeners = new CopyOnWriteArrayList<IBatteryListener>();
	private final List<ICalibrationDataListener> mCalibrationListeners = new CopyOnWriteArrayList<ICalibrationDataListener>();

	/**
	 * The connected pair, both null when nothing is connected; set together in connect, cleared
	 * together in disconnect, and read without the lock by typeOf, the demo thread and the radio
	 * callback.
	 */
	private volatile MeasuringUnit mMovable;
	private volatile MeasuringUnit mStationary;
	/**
	 * Applied to each radio unit right after it is connected, so a new connection keeps the last
	 * setLaser choice; starts on.
	 */
	private volatile boolean mLaserOn = true;
	/**
	 * Identity token for the demo loop: the loop runs only while this field holds its own thread,
	 * so setting it to null or to a newer thread ends the old loop within one period.
	 */
	private volatile Thread mDemoThread;
	/**
	 * Created on first use by radioLink(); a session that only connects demo units and never scans
	 * does not create it.
	 */
	private RadioLink mRadioLink;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stops the demo loop and tells radio units and listeners that the units are gone before
		// the service goes away.
		disconnect();
		super.onDestroy();
	}

	@Override
	public void registerConnectionListener(IConnectionListener listener) throws RemoteException {
		mConnectionListeners.add(listener);
		// A new listener learns at once which units are connected.
		if (mMovable != null) {
			listener.onConnectionChanged(DeviceType.MOVABLE, true);
		}
		if (mStationary != null) {
			listener.onConnectionChanged(DeviceType.STATIONARY, true);
		}
	}

	@Override
	public void unregisterConnectionListener(IConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	@Override
	public void registerAccelerometerListener(DeviceType type, IAccelerometerListener listener) {
		accelerometerListeners(type).add(listener);
	}

	@Override
	public void unregisterAccelerometerListener(DeviceType type, IAccelerometerListener listener) {
		accelerometerListeners(type).remove(listener);
	}

	@Override
	public void registerPhotoDiodeListener(IPhotoDiodeListener listener) {
		mPhotoDiodeListeners.add(listener);
	}

	@Override
	public void unregisterPhotoDiodeListener(IPhotoDiodeListener listener) {
		mPhotoDiodeListeners.remove(listener);
	}

	@Override
	public void registerBatteryListener(IBatteryListener listener) {
		mBatteryListeners.add(listener);
	}

	@Override
	public void unregisterBatteryListener(IBatteryListener listener) {
		mBatteryListeners.remove(listener);
	}

	@Override
	public void registerCalibrationDataListener(ICalibrationDataListener listener) {
		mCalibrationListeners.add(listener);
	}

	@Override
	public void unregisterCalibrationDataListener(ICalibrationDataListener listener) {
		mCalibrationListeners.remove(listener);
	}

	/**
	 * Demo units have no calibration: their readings are already in metres and g.
	 */
	@Override
	public void requestCalibrationData() {
		// Only radio units are asked; their answers arrive later through onCalibration of the
		// callback, so this returns before any listener is called.
		for (MeasuringUnit unit : new MeasuringUnit[] {mMovable, mStationary}) {
			if (unit != null && !(unit instanceof Demo)) {
				radioLink().requestCalibration(unit.getSerialNo());
			}
		}
	}

	@Override
	public void scan() {
		radioLink().scan();
	}

	/**
	 * Connects to the two units, dropping any others first. Connecting to the units already
	 * connected changes nothing.
	 */
	@Override
	public synchronized void connect(MeasuringUnit movable, MeasuringUnit stationary) {
		// A null in either place is ignored without dropping the current pair.
		if (movable == null || stationary == null) {
			return;
		}
		// Compares by class, place and serial number rather than identity, so a fresh
		// MeasuringUnit object for the same unit changes nothing.
		if (sameUnit(movable, mMovable) && sameUnit(stationary, mStationary)) {
			return;
		}
		// Dropping the old pair first sends its disconnect notifications and stops any demo loop
		// before the new units are stored.
		disconnect();
		Log.d(TAG, "connect " + movable + " " + stationary);
		// The fields are set before the radio connect so callbacks arriving during it can match
		// the serial numbers in typeOf and onConnectionChanged.
		mMovable = movable;
		mStationary = stationary;
		for (MeasuringUnit unit : new MeasuringUnit[] {movable, stationary}) {
			// Demo units are reported connected at once; radio units are reported through
			// onConnectionChanged of the callback.
			if (unit instanceof Demo) {
				sendConnection(unit.getType(), true);
			} else {
				radioLink().connect(unit.getSerialNo());
				radioLink().setLaser(unit.getSerialNo(), mLaserOn);
			}
		}
		// One demo loop serves both places, simulating whichever of the two is a Demo.
		if (movable instanceof Demo || stationary instanceof Demo) {
			startDemo();
		}
	}

	@Override
	public synchronized void disconnect() {
		// Clearing the token makes a running demo loop leave after its current sleep; the thread
		// is not interrupted.
		mDemoThread = null;
		// Notifications go out before the fields are cleared, while onConnectionChanged can still
		// match the movable serial number.
		for (MeasuringUnit unit : new MeasuringUnit[] {mMovable, mStationary}) {
			if (unit instanceof Demo) {
				sendConnection(unit.getType(), false);
			} else if (unit != null) {
				radioLink().disconnect(unit.getSerialNo());
			}
		}
		mMovable = null;
		mStationary = null;
	}

	@Override
	public synchronized void setLaser(MeasuringUnit movable, MeasuringUnit stationary, boolean on) {
		// Stored even when nothing is connected, so the next connect applies it; demo units are
		// skipped.
		mLaserOn = on;
		for (MeasuringUnit unit : new MeasuringUnit[] {mMovable, mStationary}) {
			if (unit != null && !(unit instanceof Demo)) {
				radioLink().setLaser(unit.getSerialNo(), on);
			}
		}
	}

	private List<IAccelerometerListener> accelerometerListeners(DeviceType type) {
		return type == DeviceType.MOVABLE ? mAccelerometerListenersM : mAccelerometerListenersS;
	}

	/**
	 * True only when both are non-null, of the same class and place, with equal serial numbers;
	 * String.valueOf keeps a null serial number in a from throwing.
	 */
	private static boolean sameUnit(MeasuringUnit a, MeasuringUnit b) {
		return a != null && b != null && a.getClass() == b.getClass() && a.getType() == b.getType()
				&& String.valueOf(a.getSerialNo()).equals(b.getSerialNo());
	}

	/**
	 * Synchronized so two threads cannot each create a link; every link gets the single
	 * mRadioCallback.
	 */
	private synchronized RadioLink radioLink() {
		if (mRadioLink == null) {
			mRadioLink = new RadioLink(mRadioCallback);
		}
		return mRadioLink;
	}

	/**
	 * @return the connected unit's place, or null for a unit that is not connected
	 */
	private DeviceType typeOf(String serialNo) {
		// The volatile fields are copied once so a concurrent disconnect cannot null a unit
		// between the null check and the comparison. Demo units never match: with movable serial A
		// and stationary B, B gives STATIONARY and C gives null.
		MeasuringUnit movable = mMovable;
		MeasuringUnit stationary = mStationary;
		if (movable != null && !(movable instanceof Demo) && movable.getSerialNo().equals(serialNo)) {
			return DeviceType.MOVABLE;
		}
		if (stationary != null && !(stationary instanceof Demo) && stationary.getSerialNo().equals(serialNo)) {
			return DeviceType.STATIONARY;
		}
		return null;
	}

	private void startDemo() {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Battery goes out on ticks 0, 20, 40 and so on, that is about once a second at 50
				// ms per pass.
				int tick = 0;
				while (mDemoThread == Thread.currentThread()) {
					// One timestamp per pass, so both demo units are simulated at the same
					// instant.
					long t = System.currentTimeMillis();
					// The fields are read on each pass, so a unit swapped by connect is picked up
					// on the next tick.
					for (MeasuringUnit unit : new MeasuringUnit[] {mMovable, mStationary}) {
						if (unit instanceof Demo) {
							Demo demo = (Demo) unit;
							float[] acc = demo.getAccelerometerValue(t);
							sendAccelerometer(demo.getType(), acc[0], acc[1], acc[2]);
							sendDetector(demo.getType(), demo.getDistance(t));
							if (tick % 20 == 0) {
								sendBattery(demo.getType(), 100);
							}
						}
					}
					tick++;
					try {
						Thread.sleep(DEMO_PERIOD_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "DemoUnits");
		// A daemon thread does not keep the process alive.
		thread.setDaemon(true);
		// The token is set before start so the loop's first check sees its own thread.
		mDemoThread = thread;
		thread.start();
	}

	private interface ListenerCall<L> {
		void call(L listener) throws RemoteException;
	}

	/**
	 * Makes the call on each listener; a listener that fails does not keep the others from it.
	 */
	private static <L> void send(List<L> listeners, ListenerCall<L> call) {
		// Only RemoteException is caught and printed; other exceptions from a listener go to the
		// caller.
		for (L listener : listeners) {
			try {
				call.call(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendConnection(DeviceType type, boolean connected) {
		send(mConnectionListeners, listener -> listener.onConnectionChanged(type, connected));
	}

	private void sendAccelerometer(DeviceType type, float x, float y, float z) {
		send(accelerometerListeners(type), listener -> listener.onAccelerometerValue(x, y, z));
	}

	private void sendDetector(DeviceType type, double raw) {
		send(mPhotoDiodeListeners, listener -> listener.onPhotoDiodeValue(type, raw));
	}

	private void sendBattery(DeviceType type, int percent) {
		send(mBatteryListeners, listener -> listener.onBatteryLevel(type, percent));
	}

	/**
	 * Each reading is mapped to a place by typeOf and dropped when its serial number belongs to no
	 * connected radio unit.
	 */
	private final RadioLink.Callback mRadioCallback = new RadioLink.Callback() {
		@Override
		public void onUnitFound(String name, String modelNo, String serialNo, String firmwareRevision, boolean movable) {
			// A found unit is wrapped with the place the radio reports and offered to connection
			// listeners; it is not stored here.
			MeasuringUnit unit = new MeasuringUnit(movable ? DeviceType.MOVABLE : DeviceType.STATIONARY, name,
					modelNo, serialNo, firmwareRevision);
			send(mConnectionListeners, listener -> listener.onNewDevice(unit));
		}

		@Override
		public void onConnectionChanged(String serialNo, boolean connected) {
			// Called from connect() and disconnect() while the unit is still known here.
			MeasuringUnit movable = mMovable;
			// Any serial number not matching the movable unit is reported as stationary.
			if (movable != null && serialNo.equals(movable.getSerialNo())) {
				sendConnection(DeviceType.MOVABLE, connected);
			} else {
				sendConnection(DeviceType.STATIONARY, connected);
			}
		}

		@Override
		public void onAccelerometer(String serialNo, float x, float y, float z) {
			DeviceType type = typeOf(serialNo);
			if (type != null) {
				sendAccelerometer(type, x, y, z);
			}
		}

		@Override
		public void onDetector(String serialNo, double raw) {
			DeviceType type = typeOf(serialNo);
			if (type != null) {
				sendDetector(type, raw);
			}
		}

		@Override
		public void onBattery(String serialNo, int percent) {
			DeviceType type = typeOf(serialNo);
			if (type != null) {
				sendBattery(type, percent);
			}
		}

		@Override
		public void onCalibration(String serialNo, double psdOffset, double psdGain, float[] accOffset, float[] accGain) {
			DeviceType type = typeOf(serialNo);
			if (type == null) {
				return;
			}
			// Bundles the raw detector and accelerometer offsets and gains into one
			// CalibrationData per unit.
			CalibrationData data = new CalibrationData(new PsdData(psdOffset, psdGain), new AccelerometerData(accOffset, accGain));
			send(mCalibrationListeners, listener -> listener.onCalibrationData(type, data));
		}
	};
}
