/*
 * Base for table DAOs that work on the database directly. Subclasses set the table name, the id
 * column and the projection, and supply the mapping between rows and objects. update(T, long)
 * relies on that mapping through populateContent, and both by-id methods key on mIdColumn.
 */
package com.soltador.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.CommonDbHelper;

/**
 * Direct database access to one table, keyed by mIdColumn. Subclasses set the table, the id
 * column and the projection.
 */
public abstract class AbstractDAO<T> {

    private final CommonDbHelper mHelper;

    protected String mTableName;
    protected String mIdColumn;
    protected String[] mProjection;

    protected AbstractDAO(CommonDbHelper helper) {
        mHelper = helper;
    }

    protected SQLiteDatabase getReadableDb() {
        return mHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return mHelper.getWritableDatabase();
    }

    public abstract void update(T obj);

    public int update(T obj, long id) {
        // Changes only the row whose id column equals id, which is bound as a parameter. It
        // returns the number of rows changed, 0 when none matches. mTableName and mIdColumn must
        // be set by the subclass before this is called.
        return getWritableDb().update(mTableName, populateContent(obj), mIdColumn + "=?", new String[]{Long.toString(id)});
    }

    public abstract void delete(T obj);

    public int delete(long id) {
        // Returns the number of rows removed, 0 when no row has that id.
        return getWritableDb().delete(mTableName, mIdColumn + "=?", new String[]{Long.toString(id)});
    }

    protected abstract T objectFromResultSet(Cursor c);

    public abstract T fromCursor(Cursor c);

    protected abstract ContentValues populateContent(T obj);
}
