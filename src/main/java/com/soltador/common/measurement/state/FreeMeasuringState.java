package com.soltador.common.measurement.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Free measuring: live values are shown and each press of the record button stores one. The
 * state machine is not written to a Parcel, so a restored state has none.
 */
public class FreeMeasuringState implements IMeasureState {

	private IStateMachine mStateMachine;
	private Class<?> mStateClass;
	private int mId;
	private float mValue;
	private int mName;
	private String mText;
	private int mButtonText;

	public FreeMeasuringState(IStateMachine stateMachine, int id, Class<?> stateClass, float value,
			int name, String text, int buttonText) {
		mStateMachine = stateMachine;
		mStateClass = stateClass;
		mId = id;
		mValue = value;
		mName = name;
		mText = text;
		mButtonText = buttonText;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public int getButtonText() {
		return mButtonText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeFloat(mValue);
		dest.writeInt(mName);
		dest.writeString(mText);
		dest.writeInt(mButtonText);
	}

	public static final Parcelable.Creator<FreeMeasuringState> CREATOR = new Parcelable.Creator<FreeMeasuringState>() {
		@Override
		public FreeMeasuringState createFromParcel(Parcel in) {
			return new FreeMeasuringState(null, in.readInt(), FreeMeasuringState.class, in.readFloat(),
					in.readInt(), in.readString(), in.readInt());
		}

		@Override
		public FreeMeasuringState[] newArray(int size) {
			return new FreeMeasuringState[size];
		}
	};
}
