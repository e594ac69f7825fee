package com.soltador.values.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.Machine;

/**
 * Machine with a tolerance check flag and tolerance value, persisted and parcelled after the base
 * machine fields.
 */
public class ValuesMachine extends Machine{

    private boolean usesToleranceCheck;

    private double toleranceCheck;


    public static Parcelable.Creator<ValuesMachine> CREATOR = new Parcelable.Creator<ValuesMachine>() {
        @Override
        public ValuesMachine createFromParcel(Parcel source) {
            return new ValuesMachine(source);
        }

        @Override
        public ValuesMachine[] newArray(int size) {
            return new ValuesMachine[size];
        }
    };

    public ValuesMachine(){
        defaultValues();
    }

    /**
     * Read order must match writeToParcel: base fields first, then the flag as an int (1 = true),
     * then the tolerance value.
     */
    public ValuesMachine(Parcel in){
        super(in);

        usesToleranceCheck(in.readInt() == 1);
        setToleranceCheck(in.readDouble());
    }

    public ValuesMachine(Cursor cursor) {
        super(cursor);

        // Rows that have an "unread" column store a single "tolerance" value. There, any non-zero
        // value enables the check.
        int index = cursor.getColumnIndex("unread");
        if(index > -1){
            int toleranceIndex = cursor.getColumnIndex("tolerance");
            if(toleranceIndex > -1){
                double value = cursor.getDouble(toleranceIndex);
                setToleranceCheck(value);
                usesToleranceCheck(!(value == 0));
            }
        } else {
            // Other rows store the flag and the tolerance value in separate columns. A missing column
            // leaves that field at its current value.
            index = cursor.getColumnIndex("usesToleranceCheck");
            if (index > -1) {
                usesToleranceCheck(cursor.getInt(index) == 1);
            }

            index = cursor.getColumnIndex("toleranceCheck");
            if (index > -1) {
                setToleranceCheck(cursor.getDouble(index));
            }
        }
    }

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(usesToleranceCheck?1:0);
        out.writeDouble(toleranceCheck);
    }


    public ContentValues getValues() {
        ContentValues values = super.getValues();

        values.put("usesToleranceCheck", (usesToleranceCheck ? 1 : 0));
        // NaN cannot be stored as a number, so it is written as SQL NULL.
        if(Double.isNaN(toleranceCheck)){
            values.putNull("toleranceCheck");
        } else {
            values.put("toleranceCheck", toleranceCheck);
        }

        return values;
    }


    public boolean usesToleranceCheck() {
        return usesToleranceCheck;
    }

    public void usesToleranceCheck(boolean usesToleranceCheck) {
        this.usesToleranceCheck = usesToleranceCheck;
    }

    public double getToleranceCheck() {
        return toleranceCheck;
    }

    public void setToleranceCheck(double toleranceCheck) {
        this.toleranceCheck = toleranceCheck;
    }
}
