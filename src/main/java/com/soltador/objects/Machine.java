package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A machine of the library. Built from a machines row or from a report row, which share the
 * machineid, machineUuid and photodata columns.
 */
public class Machine implements Parcelable {

    private String mMachineId;
    private String mMachineUuid;
    private String mPhotoData;
    private String mRawTag;

    public static final Parcelable.Creator<Machine> CREATOR = new Parcelable.Creator<Machine>() {
        @Override
        public Machine createFromParcel(Parcel source) {
            return new Machine(source);
        }

        @Override
        public Machine[] newArray(int size) {
            return new Machine[size];
        }
    };

    public Machine() {
    }

    /**
     * Read order must match writeToParcel.
     */
    public Machine(Parcel in) {
        mMachineId = in.readString();
        mMachineUuid = in.readString();
        mPhotoData = in.readString();
        mRawTag = in.readString();
    }

    /**
     * A column missing from the cursor leaves that field at its default.
     */
    public Machine(Cursor cursor) {
        defaultValues();
        int index = cursor.getColumnIndex("machineid");
        if (index > -1) {
            mMachineId = cursor.getString(index);
        }
        index = cursor.getColumnIndex("machineUuid");
        if (index > -1) {
            mMachineUuid = cursor.getString(index);
        }
        index = cursor.getColumnIndex("photodata");
        if (index > -1) {
            mPhotoData = cursor.getString(index);
        }
        index = cursor.getColumnIndex("tagUUID");
        if (index > -1) {
            mRawTag = cursor.getString(index);
        }
    }

    protected void defaultValues() {
        mMachineId = null;
        mMachineUuid = null;
        mPhotoData = null;
        mRawTag = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMachineId);
        out.writeString(mMachineUuid);
        out.writeString(mPhotoData);
        out.writeString(mRawTag);
    }

    /**
     * Values of the machines table only. An empty uuid lets the provider generate one.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("machineid", mMachineId);
        values.put("machineUuid", mMachineUuid);
        values.put("photodata", mPhotoData);
        values.put("tagUUID", mRawTag);
        return values;
    }

    public String getMachineId() {
        return mMachineId;
    }

    public void setMachineId(String machineId) {
        mMachineId = machineId;
    }

    public String getMachineUuid() {
        return mMachineUuid;
    }

    public void setMachineUuid(String machineUuid) {
        mMachineUuid = machineUuid;
    }

    /**
     * Full path of the machine photo file.
     */
    public String getPhotoData() {
        return mPhotoData;
    }

    public void setPhotoData(String photoData) {
        mPhotoData = photoData;
    }

    public void setRawTag(String rawTag) {
        mRawTag = rawTag;
    }
}
