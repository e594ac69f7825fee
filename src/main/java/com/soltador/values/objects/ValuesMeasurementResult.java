/*
 * Holds one measurement result: roll and distance readings with their offsets, each in an S and an
 * M variant, plus a comment, the owning report's ID, a row ID and a date. It is built from a
 * provider cursor or a Parcel and written back out as ContentValues or to a Parcel. A missing
 * distance is kept as NaN in memory and stored as SQL NULL, and the cursor constructor maps NULL
 * back to NaN, so the value survives a round trip. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.soltador.values.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.IMeasurementResult;

import java.util.Date;

public class ValuesMeasurementResult implements IMeasurementResult, Parcelable {

    private double distanceS;
    private double distanceM;
    private double rollS;
    private double rollM;
    private double distanceOffsetS;
    private double distanceOffsetM;
    private double rollOffsetS;
    private double rollOffsetM;
    private String comment;
    /**
     * Stored in the measurement_id column, both when reading a cursor and when writing values.
     */
    private long reportId;
    private long id;
    private Date date;


    public static final Creator<ValuesMeasurementResult> CREATOR = new Creator<ValuesMeasurementResult>() {
        @Override
        public ValuesMeasurementResult createFromParcel(Parcel in) {
            return new ValuesMeasurementResult(in);
        }

        @Override
        public ValuesMeasurementResult[] newArray(int size) {
            return new ValuesMeasurementResult[size];
        }
    };

    public ValuesMeasurementResult(){
    }

    /**
     * Reads the date as epoch milliseconds, then eight doubles, the comment, reportId and id,
     * mirroring writeToParcel. A null date written as 0 comes back as a Date at epoch 0, not as
     * null.
     */
    public ValuesMeasurementResult(Parcel in){
        date = new Date(in.readLong());
        distanceS = in.readDouble();
        distanceM = in.readDouble();
        rollS = in.readDouble();
        rollM = in.readDouble();
        distanceOffsetS = in.readDouble();
        distanceOffsetM = in.readDouble();
        rollOffsetS = in.readDouble();
        rollOffsetM = in.readDouble();
        comment = in.readString();
        reportId = in.readLong();
        id = in.readLong();
    }

    /**
     * Each column is optional; a column the cursor lacks leaves its field at its default of 0 or
     * null.
     */
    public ValuesMeasurementResult(Cursor cursor){
        int index = cursor.getColumnIndex("_id");
        if(index > -1){
            setId(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("datetime");
        if(index > -1){
            setDate(new Date(cursor.getLong(index)));
        }

        index = cursor.getColumnIndex("roll_s");
        if(index > -1){
            setRollS(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("roll_m");
        if(index > -1){
            setRollM(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("distance_s");
        if(index > -1){
            // Only the two distance columns are checked for NULL, and they become NaN so that
            // getValues writes NULL again.
            if(cursor.isNull(index)){
                setDistanceS(Double.NaN);
            } else {
                setDistanceS(cursor.getDouble(index));
            }
        }

        index = cursor.getColumnIndex("distance_m");
        if(index > -1){
            if(cursor.isNull(index)){
                setDistanceM(Double.NaN);
            } else {
                setDistanceM(cursor.getDouble(index));
            }
        }

        index = cursor.getColumnIndex("dist_offset_s");
        if(index > -1){
            setDistanceOffsetS(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("dist_offset_m");
        if(index > -1){
            setDistanceOffsetM(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("roll_offset_s");
        if(index > -1){
            setRollOffsetS(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("roll_offset_m");
        if(index > -1){
            setRollOffsetM(cursor.getDouble(index));
        }

        index = cursor.getColumnIndex("comment");
        if(index > -1){
            setComment(cursor.getString(index));
        }

        index = cursor.getColumnIndex("measurement_id");
        if (index > -1) {
            setReportId(cursor.getLong(index));
        }
    }

    @Override
    public ContentValues getValues(){
        ContentValues values = new ContentValues();

        // Only the date, roll, distance, offset, comment and measurement_id columns are written. A
        // result without a date leaves datetime out.
        if (getDate() != null) {
            values.put("datetime", getDate().getTime());
        }
        values.put("roll_s", getRollS());
        values.put("roll_m", getRollM());
        values.put("roll_offset_s", getRollOffsetS());
        values.put("roll_offset_m", getRollOffsetM());

        // NaN cannot be stored as a real value here, so it is written as NULL; e.g. a result with
        // no S distance gives distance_s = NULL.
        if(Double.isNaN(getDistanceS())) {
            values.putNull("distance_s");
        } else {
            values.put("distance_s", getDistanceS());
        }

        if(Double.isNaN(getDistanceM())) {
            values.putNull("distance_m");
        } else {
            values.put("distance_m", getDistanceM());
        }

        values.put("dist_offset_s", getDistanceOffsetS());
        values.put("dist_offset_m", getDistanceOffsetM());
        // A null comment is stored as a NULL column.
        values.put("comment", getComment());

        values.put("measurement_id", getReportId());

        return values;
    }

    public double getDistanceM() {
        return distanceM;
    }

    public void setDistanceM(double distanceM) {
        this.distanceM = distanceM;
    }

    public double getDistanceS() {
        return distanceS;
    }

    public void setDistanceS(double distanceS) {
        this.distanceS = distanceS;
    }

    public double getRollM() {
        return rollM;
    }

    public void setRollM(double rollM) {
        this.rollM = rollM;
    }

    public double getRollS() {
        return rollS;
    }

    public void setRollS(double rollS) {
        this.rollS = rollS;
    }

    public double getDistanceOffsetM() {
        return distanceOffsetM;
    }

    public void setDistanceOffsetM(double distanceOffsetM) {
        this.distanceOffsetM = distanceOffsetM;
    }

    public double getDistanceOffsetS() {
        return distanceOffsetS;
    }

    public void setDistanceOffsetS(double distanceOffsetS) {
        this.distanceOffsetS = distanceOffsetS;
    }

    public double getRollOffsetM() {
        return rollOffsetM;
    }

    public void setRollOffsetM(double rollOffsetM) {
        this.rollOffsetM = rollOffsetM;
    }

    public double getRollOffsetS() {
        return rollOffsetS;
    }

    public void setRollOffsetS(double rollOffsetS) {
        this.rollOffsetS = rollOffsetS;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    @Override
    public String getImageData() {
        return null;
    }

    @Override
    public void setImageData(String imageData) {

    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        // Only the two distance and two roll readings are shown, each with six decimals in the
        // default locale; NaN distances print as NaN.
        return String.format("Distance S: %f Distance M: %f Roll S: %f Roll M: %f",
                distanceS, distanceM, rollS, rollM);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as 0, since a long cannot hold null.
        dest.writeLong(date != null ? date.getTime() : 0);
        dest.writeDouble(distanceS);
        dest.writeDouble(distanceM);
        dest.writeDouble(rollS);
        dest.writeDouble(rollM);
        dest.writeDouble(distanceOffsetS);
        dest.writeDouble(distanceOffsetM);
        dest.writeDouble(rollOffsetS);
        dest.writeDouble(rollOffsetM);
        dest.writeString(comment);
        dest.writeLong(reportId);
        dest.writeLong(id);
    }


}
