/*
 * Report record that moves between three forms: a details table row read through a Cursor,
 * ContentValues for writing that row, and a Parcel for passing between components. Subclasses own
 * the machine through getMachine and setMachine and supply the two abstract boolean checks. The
 * Parcel constructor must read exactly what writeToParcel writes, in the same order, so any new
 * field goes into both at the same position. The in-memory results and the extra photo list are
 * carried by neither the Parcel nor the ContentValues.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A report row of the details table. The machine is kept by the subclass through
 * getMachine/setMachine; the base writes its machineid, machineUuid and photodata columns.
 */
public abstract class CommonReport<M extends Machine> implements Parcelable {

    private long mId;
    private Company mCompany;
    private Date mDate;
    private boolean mUnread;
    /**
     * Stays SYSTEM_DEFAULT when a row has no displayunit value.
     */
    private ValueFormatter.DisplayUnit mDisplayUnit = ValueFormatter.DisplayUnit.SYSTEM_DEFAULT;
    private String mName;
    private String mNotes;
    private String mSignatureFile;
    private Date mSignatureDate;
    private String mSerialDeviceUnitS;
    private String mSerialDeviceUnitM;
    /**
     * Ids kept in the resultasfound and resultascorrected columns; 0 when the row lacks them.
     */
    private long mAsFoundId;
    private long mAsCorrectedId;
    /**
     * Held in memory only; neither getValues nor writeToParcel carries these.
     */
    private IMeasurementResult mResultAsFound;
    private IMeasurementResult mResultAsCorrected;
    /**
     * Final, so the list that getExtraPhotos returns stays the same object for the report's life.
     */
    private final ArrayList<ReportPicture> mExtraPhotos = new ArrayList<>();

    public CommonReport() {
    }

    public CommonReport(Company company, M machine) {
        // setMachine is called while the base constructor runs, before the subclass's own field
        // initializers.
        setCompany(company);
        setMachine(machine);
    }

    /**
     * Reads the base fields in writeToParcel order; the machine is left to the subclass.
     */
    public CommonReport(Parcel in) {
        mId = in.readLong();
        // Company, operator and logo filename come as three strings, in that order; a report
        // parcelled with no company comes back with a Company of three nulls.
        mCompany = new Company(in.readString(), in.readString(), in.readString());
        mDate = readDate(in);
        mUnread = in.readInt() == 1;
        // The string must name a DisplayUnit constant or valueOf throws; writeToParcel writes one
        // from mDisplayUnit.
        mDisplayUnit = ValueFormatter.DisplayUnit.valueOf(in.readString());
        mName = in.readString();
        mNotes = in.readString();
        mSignatureFile = in.readString();
        mSignatureDate = readDate(in);
        mSerialDeviceUnitS = in.readString();
        mSerialDeviceUnitM = in.readString();
        mAsFoundId = in.readLong();
        mAsCorrectedId = in.readLong();
    }

    /**
     * Reads a details row. The machine and the extra photos are filled by the callers.
     */
    public CommonReport(Cursor c) {
        // Each helper tolerates a missing column: strings and dates become null and numbers 0, so
        // a partial projection still builds a report.
        mId = getLong(c, "_id");
        mCompany = new Company(getString(c, "company"), getString(c, "operator"), getString(c, "logo"));
        mDate = getDate(c, "date");
        // Any non-zero value counts as unread.
        mUnread = getLong(c, "unread") != 0;
        String unit = getString(c, "displayunit");
        if (unit != null) {
            // A stored name must match a DisplayUnit constant, or valueOf throws
            // IllegalArgumentException.
            mDisplayUnit = ValueFormatter.DisplayUnit.valueOf(unit);
        }
        mName = getString(c, "name");
        mNotes = getString(c, "notes");
        mSignatureFile = getString(c, "signaturedata");
        mSignatureDate = getDate(c, "signaturedate");
        mSerialDeviceUnitS = getString(c, "serialunits");
        mSerialDeviceUnitM = getString(c, "serialunitm");
        mAsFoundId = getLong(c, "resultasfound");
        mAsCorrectedId = getLong(c, "resultascorrected");
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 ? c.getString(index) : null;
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 ? c.getLong(index) : 0;
    }

    private static Date getDate(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // A SQL NULL gives a null Date; any other value is taken as milliseconds since the epoch.
        return index > -1 && !c.isNull(index) ? new Date(c.getLong(index)) : null;
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        // -1 marks null, matching writeToParcel, so a Date at exactly -1 ms also reads back as
        // null.
        return time != -1 ? new Date(time) : null;
    }

    public abstract boolean shouldWeUseInsert();

    public abstract boolean shouldWeModifyDb();

    /**
     * Values of the details table only; the machine's columns come from getMachine().
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        // Null dates are put as null, and set dates as epoch milliseconds.
        values.put("date", mDate != null ? mDate.getTime() : null);
        values.put("unread", mUnread ? 1 : 0);
        values.put("displayunit", mDisplayUnit.name());
        values.put("name", mName);
        values.put("notes", mNotes);
        // Without a company, all three company columns are put as null.
        values.put("company", mCompany != null ? mCompany.getCompany() : null);
        values.put("operator", mCompany != null ? mCompany.getOperator() : null);
        values.put("logo", mCompany != null ? mCompany.getLogoFilename() : null);
        values.put("signaturedata", mSignatureFile);
        values.put("signaturedate", mSignatureDate != null ? mSignatureDate.getTime() : null);
        values.put("serialunits", mSerialDeviceUnitS);
        values.put("serialunitm", mSerialDeviceUnitM);
        // Result ids are put even when they are 0.
        values.put("resultasfound", mAsFoundId);
        values.put("resultascorrected", mAsCorrectedId);
        // Machine columns are only put when a machine is set, so a null machine leaves those
        // columns out of the values instead of clearing them.
        M machine = getMachine();
        if (machine != null) {
            values.put("machineid", machine.getMachineId());
            values.put("machineUuid", machine.getMachineUuid());
            values.put("photodata", machine.getPhotoData());
        }
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mCompany != null ? mCompany.getCompany() : null);
        dest.writeString(mCompany != null ? mCompany.getOperator() : null);
        dest.writeString(mCompany != null ? mCompany.getLogoFilename() : null);
        // Null dates go out as -1, which readDate turns back into null.
        dest.writeLong(mDate != null ? mDate.getTime() : -1);
        dest.writeInt(mUnread ? 1 : 0);
        dest.writeString(mDisplayUnit.name());
        dest.writeString(mName);
        dest.writeString(mNotes);
        dest.writeString(mSignatureFile);
        dest.writeLong(mSignatureDate != null ? mSignatureDate.getTime() : -1);
        dest.writeString(mSerialDeviceUnitS);
        dest.writeString(mSerialDeviceUnitM);
        dest.writeLong(mAsFoundId);
        dest.writeLong(mAsCorrectedId);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company company) {
        mCompany = company;
    }

    public abstract M getMachine();

    public abstract void setMachine(M machine);

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public ValueFormatter.DisplayUnit getDisplayUnit() {
        return mDisplayUnit;
    }

    public void setDisplayUnit(ValueFormatter.DisplayUnit displayUnit) {
        mDisplayUnit = displayUnit;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    /**
     * Full path of the signature image file.
     */
    public String getSignatureFile() {
        return mSignatureFile;
    }

    public Date getSignatureDate() {
        return mSignatureDate;
    }

    public String getSerialDeviceUnitS() {
        return mSerialDeviceUnitS;
    }

    public void setSerialDeviceUnitS(String serial) {
        mSerialDeviceUnitS = serial;
    }

    public String getSerialDeviceUnitM() {
        return mSerialDeviceUnitM;
    }

    public void setSerialDeviceUnitM(String serial) {
        mSerialDeviceUnitM = serial;
    }

    /**
     * The same list on every call, never null; callers pad it with null slots.
     */
    public List<ReportPicture> getExtraPhotos() {
        return mExtraPhotos;
    }

    public long getAsFoundId() {
        return mAsFoundId;
    }

    public void setAsFoundId(long id) {
        mAsFoundId = id;
    }

    public long getAsCorrectedId() {
        return mAsCorrectedId;
    }

    public void setAsCorrectedId(long id) {
        mAsCorrectedId = id;
    }

    public void setResultAsFound(IMeasurementResult result) {
        mResultAsFound = result;
    }

    public void setResultAsCorrected(IMeasurementResult result) {
        mResultAsCorrected = result;
    }
}
