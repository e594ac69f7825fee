package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the photos table. A null id means the picture has no row yet.
 */
public class ReportPicture {

    private Long mId;
    private String mPhotoData;
    private int mPhotoIndex;

    public ReportPicture(Long id, String photoData, int photoIndex) {
        mId = id;
        mPhotoData = photoData;
        mPhotoIndex = photoIndex;
    }

    public ReportPicture(Cursor c) {
        int index = c.getColumnIndex("_id");
        if (index > -1 && !c.isNull(index)) {
            mId = c.getLong(index);
        }
        index = c.getColumnIndex("photodata");
        if (index > -1) {
            mPhotoData = c.getString(index);
        }
        index = c.getColumnIndex("photoIndex");
        if (index > -1) {
            mPhotoIndex = c.getInt(index);
        }
    }

    public Long getId() {
        return mId;
    }

    public String getPhotoData() {
        return mPhotoData;
    }

    public int getPhotoIndex() {
        return mPhotoIndex;
    }

    /**
     * The owning report id is not included; callers add "reportId".
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("photodata", mPhotoData);
        values.put("photoIndex", mPhotoIndex);
        return values;
    }
}
