/*
 * Base for report DAOs that go through a content provider of one authority rather than the
 * database. It holds the context and the authority, sends batches of operations to that provider,
 * and removes files belonging to reports. Subclasses implement the queries, insert, update, both
 * deletes, read marking and thumbnail updates on top of these helpers.
 */
package com.soltador.persistence.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.soltador.objects.CommonReport;
import com.soltador.utilities.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Report storage through the content provider of the given authority.
 */
public abstract class AbstractDetailsDAO<T extends CommonReport> {
    private static final String TAG = "AbstractDetailsDAO";

    private final Context mContext;
    private final String mAuthority;

    protected AbstractDetailsDAO(Context context, String authority) {
        mContext = context;
        mAuthority = authority;
    }

    protected ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    /**
     * Runs the operations as one batch; results come back in the same order.
     */
    protected ContentProviderResult[] performOperations(ArrayList<ContentProviderOperation> ops)
            throws RemoteException, OperationApplicationException {
        // RemoteException and OperationApplicationException from applyBatch are passed on to the
        // caller, so a subclass decides how a failed batch is handled.
        return getResolver().applyBatch(mAuthority, ops);
    }

    /**
     * A null path does nothing; a failed delete is only logged.
     */
    protected void deleteFile(String path) {
        if (path == null) {
            return;
        }
        // File.delete returns false both for a missing file and for one that cannot be removed.
        // Either case only writes a warning, and the caller carries on.
        if (!new File(path).delete()) {
            Log.w(TAG, "Unable to delete " + path);
        }
    }

    public abstract Cursor one(String[] projection, long id);

    public abstract Cursor some(String[] projection, String selection, String[] selectionArgs);

    public abstract Cursor all(String[] projection);

    public abstract long insert(T entity);

    public abstract int update(T entity);

    public abstract boolean delete(long id);

    public abstract boolean delete(T entity);

    public abstract void markReportRead(long id);

    public abstract void updateThumbnail(T entity);
}
