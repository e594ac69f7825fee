package com.soltador.persistence.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step. Each method returns the SQL statement; the caller runs it.
 */
public abstract class DbMigration {

    public abstract String upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String downgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
