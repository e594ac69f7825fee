/*
 * Opens the database file values.db at the version the caller passes. The create and upgrade hooks
 * here only log. A static helper renders ContentValues as text for log lines.
 */
package com.soltador.persistence.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltador.utilities.Log;

/**
 * Opens the app database. The subclass owns the schema: it creates and upgrades every table.
 */
public class CommonDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CommonDbHelper";

    public static final String DATABASE_NAME = "values.db";

    public CommonDbHelper(Context context, int version) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade(db, " + oldVersion + ", " + newVersion + ")");
    }

    /**
     * The values as "key=value" pairs, for logging; never null.
     */
    public static String dumpContentValuesToString(ContentValues values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // Byte arrays print as their length, so a 2048-byte thumbnail appears as
                // "thumbnail=<2048 bytes>" and blobs never flood the log. Every pair is followed
                // by a space.
                sb.append(key).append('=').append(value instanceof byte[] ? "<" + ((byte[]) value).length + " bytes>" : value).append(' ');
            }
        }
        return sb.toString();
    }
}
