/*
 * Serves a content provider over three SQLite tables held by ValuesDbHelper: reports in
 * values_details, measurements in values_result and photos in photos. Each table has a directory
 * URI and an item URI that ends in a numeric id. query, update and delete take the table from the
 * first path segment and tell item from directory through getType, while insert routes on the last
 * path segment instead. A report item query merges the report row with its result rows and photo
 * rows, and deleting a report also removes those rows. Writes that change rows notify the request
 * URI so that cursors registered on it can reload, and deleting a photo also notifies its report.
 */
package com.soltador.values.persistence.providers.reports;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.persistence.providers.CommonProvider;
import com.soltador.utilities.Log;
import com.soltador.values.persistence.contract.ValuesResultContract;
import com.soltador.values.persistence.helper.ValuesDbHelper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReportsProvider extends CommonProvider {
	private static final String TAG = "ReportsProvider";

	public static final String AUTHORITY = "com.soltador.values.persistence.providers.reports";
	public static final String REPORTS_STRING = "reports";
	public static final String MEASUREMENTS_STRING = "measurements";
	public static final String PHOTOS_STRING = "photos";
	public static final String REPORTS_URI_STRING = "content://"+ AUTHORITY + "/" + REPORTS_STRING;
	public static final String MEASUREMENTS_URI_STRING = "content://"+ AUTHORITY + "/" + MEASUREMENTS_STRING;
	public static final String PHOTOS_URI_STRING = "content://"+ AUTHORITY + "/" + PHOTOS_STRING;
	public static final Uri REPORTS_URI = Uri.parse(REPORTS_URI_STRING);
	public static final Uri MEASUREMENTS_URI = Uri.parse(MEASUREMENTS_URI_STRING);
	public static final Uri PHOTOS_URI = Uri.parse(PHOTOS_URI_STRING);
	/**
	 * A key callers may add to the values passed to update; it is removed before the write, so it
	 * never reaches the table, and its presence alone suppresses the change notification.
	 */
	public static final String IGNORE_NOTIFICATIONS = "ignore_notifications";
	/**
	 * Reports, measurements and photos share these two MIME types, so getType tells an item URI
	 * from a directory URI but not which table the URI names.
	 */
	public static final String ITEM_CURSOR = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.skf.values.persistence.providers."+REPORTS_STRING;
	public static final String DIR_CURSOR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.skf.values.persistence.providers."+REPORTS_STRING;
	
	/**
	 * Match codes for uriMatcher: the odd codes stand for a whole table, and the even codes stand
	 * for one row picked by a numeric id after the table name.
	 */
	private static final int REPORTS = 1,
	                         REPORT_ID = 2,
	                         MEASUREMENTS = 3,
	                         MEASUREMENT_ID = 4,
	                         PHOTOS = 5,
	                         PHOTO_ID = 6;

	/**
	 * Created in onCreate and shared by every read and write below; each call asks it for a
	 * readable or writable database rather than holding one open.
	 */
	private ValuesDbHelper dbHelper;

	private static final UriMatcher uriMatcher;
	static {
		// The "#" wildcard only matches a numeric segment, so a URI such as reports/abc matches
		// nothing and getType throws for it.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, REPORTS_STRING, REPORTS);
		uriMatcher.addURI(AUTHORITY, REPORTS_STRING+"/#", REPORT_ID);
		uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING, MEASUREMENTS);
		uriMatcher.addURI(AUTHORITY, MEASUREMENTS_STRING+"/#", MEASUREMENT_ID);
		uriMatcher.addURI(AUTHORITY, PHOTOS_STRING, PHOTOS);
		uriMatcher.addURI(AUTHORITY, PHOTOS_STRING+"/#", PHOTO_ID);
	}

	@Override
	public boolean onCreate() {
	    dbHelper = new ValuesDbHelper(getContext());
	    return true;
	}

	@Override
    public String getType(Uri uri) {
		Log.d(TAG, "getType(" + uri.toString() + ")");
        // Any URI outside the six registered patterns, including one with another authority, ends
        // in IllegalArgumentException. query, update and the delete helpers all call this, so they
        // fail the same way.
        switch (uriMatcher.match(uri)) {
            case REPORTS:
                return DIR_CURSOR;
            case REPORT_ID:
                return ITEM_CURSOR;
            case MEASUREMENTS:
                return DIR_CURSOR;
            case MEASUREMENT_ID:
                return ITEM_CURSOR;
            case PHOTOS:
                return DIR_CURSOR;
            case PHOTO_ID:
                return ITEM_CURSOR;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

	private String resolveUriType(Uri uri) {
		// Only the first path segment is read, so both reports and reports/5 give reports and the
		// id is left to the caller. An empty path makes get(0) throw IndexOutOfBoundsException.
		List<String> fromPathSegments = uri.getPathSegments();
		switch (fromPathSegments.get(0)) {
			case REPORTS_STRING : {
				return REPORTS_STRING;
			}
			case PHOTOS_STRING : {
				return PHOTOS_STRING;
			}
			case MEASUREMENTS_STRING : {
				return MEASUREMENTS_STRING;
			}
			default : {
				throw new RuntimeException("Bad update uri");
			}
		}
	}

	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "query(" + uri.toString() + ")");
		// An unknown first segment throws here, before getType is consulted; after that the table
		// name and the item-or-directory shape together pick the query helper.
		String fromPath = resolveUriType(uri);
		Cursor cursor =  null;
		if (getType(uri).equals(DIR_CURSOR)) {
			switch (fromPath) {
				case MEASUREMENTS_STRING : {
					cursor = queryMeasurements(uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case REPORTS_STRING : {
					cursor = queryReports(uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case PHOTOS_STRING : {
					cursor = queryPhotos(uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
				default : {
				}
			}
		} else if (getType(uri).equals(ITEM_CURSOR)) {
			switch (fromPath) {
				case REPORTS_STRING : {
					cursor = queryReport(uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case MEASUREMENTS_STRING : {
					cursor = queryMeasurement(uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
				case PHOTOS_STRING : {
					// Without a selection the id in the URI picks the photo, as for a report.
					cursor = queryPhotos(uri, projection,
							(selection != null ? selection : "_id = ?"),
							(selectionArgs != null ? selectionArgs : new String[] {""+ContentUris.parseId(uri)}),
							sortOrder);
					break;
				}
				default : {
				}
			}
		}
		return cursor;
    }

	/**
	 * Passes projection, selection and sort order straight to values_details. Registering the
	 * request URI lets the cursor hear the notifyChange calls that the insert, update and delete
	 * paths make for reports.
	 */
	private Cursor queryReports(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "queryReports(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("values_details", 
        		projection, 
        		selection, 
        		selectionArgs, 
        		null, 
        		null, 
        		sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
	}

	private Cursor queryMeasurements(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "queryMeasurements(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("values_result", 
        		projection, 
        		selection, 
        		selectionArgs, 
        		null, 
        		null, 
        		sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
	}
	
	/**
	 * Serves both photo directory queries and, through the defaulted selection in query, single
	 * photo items.
	 */
	private Cursor queryPhotos(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "queryPhotos(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("photos", 
        		projection, 
        		selection, 
        		selectionArgs, 
        		null, 
        		null, 
        		sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

	/**
	 * Returns one MergeCursor whose rows come in three runs: first the report row, then that
	 * report's measurement results, then its photos. Each run keeps its own columns, so a reader
	 * must work out which run the current row belongs to.
	 */
	private Cursor queryReport(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "queryReport(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		// The id comes from the URI even when the caller supplies a selection; for reports/7, rid
		// is 7 and picks the result and photo rows below.
		long rid = ContentUris.parseId(uri);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Cursor> cursors = new ArrayList<>();
        cursors.add(db.query("values_details", 
        		projection, 
        		(selection != null ? selection : "_id = ?"), 
        		(selectionArgs != null ? selectionArgs : new String[] {""+rid} ), 
        		null, 
        		null, 
        		sortOrder));
        // Results link to a report by measurement_id, which holds the report's _id; for reports/7
        // this returns every values_result row with measurement_id 7, oldest datetime first. The
        // caller's projection, selection and sort order are not applied to this part.
        cursors.add(db.query("values_result", 
        		ValuesResultContract.ALL_COLUMNS, 
        		"measurement_id = ?", 
        		new String[] {""+rid}, 
        		null, 
        		null, 
        		"datetime ASC"));
        // Photos link to their report by reportId, and every ReportPhotoContract column is
        // returned in database order.
        cursors.add(db.query("photos", 
        		ReportPhotoContract.ALL_COLUMNS, 
        		"reportId = ?", 
        		new String[] {""+rid}, 
        		null, 
        		null, 
        		null));
        
        MergeCursor mc = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
        // Each part cursor is registered on the report item URI, the same URI that deletePhoto
        // notifies when it removes one of this report's photos.
        for (int i=0; i<cursors.size(); i++) {
        	cursors.get(i).setNotificationUri(getContext().getContentResolver(), uri);
        }
        return mc;
	}

	private Cursor queryMeasurement(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "queryMeasurement(" + uri.toString() + ", projection, selection, selectionArgs, sortOrder)");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Every ValuesResultContract column is returned, sorted by _id, whatever projection was
		// passed. Without a selection the id in the URI picks the row.
		Cursor cursor = db.query("values_result", 
				ValuesResultContract.ALL_COLUMNS, 
				(selection != null ? selection : "_id = ?"),
				(selectionArgs != null ? selectionArgs : new String[] {""+ContentUris.parseId(uri)}), 
				null, 
				null, 
				"_id");
		if (cursor != null) {
	        cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    }
		return cursor;
	}

	@Override
    public Uri insert(Uri uri, ContentValues values) {
		Log.d(TAG, "insert(" + uri.toString() + ")");
		// Routing uses the last segment, so only directory URIs reach a table. For measurements/3
		// the segment is 3, no case matches, and null comes back without any write.
		String fromPath = uri.getLastPathSegment();
		// The values object is changed in place. getUtcTimestamp comes from CommonProvider; if it
		// throws ParseException, the stack trace is printed, created_at stays unset and the insert
		// still goes ahead.
		if (!values.containsKey("created_at")) {
			try {
				values.put("created_at", getUtcTimestamp(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Dropping any supplied _id lets SQLite assign the row id, which the helpers below return
		// inside the new item URI.
		if (values.containsKey("_id")) {
			values.remove("_id");
		}
		switch (fromPath) {
			case REPORTS_STRING : {
				return insertReport(uri, values);
			}
			case MEASUREMENTS_STRING : {
				return insertMeasurement(uri, values);
			}
			case PHOTOS_STRING : {
				return insertPhoto(uri, values);
			}
		}
		return null;
    }

	private Uri insertReport(Uri uri, ContentValues values) throws SQLException {
		Log.d(TAG, "insertReport(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insertOrThrow raises SQLException when a constraint fails, so the exception leaves
		// insert before any notification is sent. On success, for example with id 12, the result
		// is REPORTS_URI with /12 appended.
		long id = db.insertOrThrow("values_details", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(REPORTS_URI, id);
	}
	
	private Uri insertMeasurement(Uri uri, ContentValues values) throws SQLException {
		Log.d(TAG, "insertMeasurement(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insertOrThrow("values_result", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(MEASUREMENTS_URI, id);
	}

	private Uri insertPhoto(Uri uri, ContentValues values) throws SQLException {
		Log.d(TAG, "insertPhoto(" + uri.toString() + ", values)");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insertOrThrow("photos", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(PHOTOS_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "update(" + uri.toString() + ")");
		// The flag is read and the key removed before anything else, so the marker column never
		// reaches the table, whatever path the update takes.
		boolean ignoreNotifications = false;
		if (values.containsKey(IGNORE_NOTIFICATIONS)) {
			ignoreNotifications = true;
			values.remove(IGNORE_NOTIFICATIONS);
		}
		int updated = 0;
		// getType throws for an unmatched URI; only the item case goes on to write.
		switch (getType(uri)) {
			case DIR_CURSOR : {
				throw new RuntimeException("TODO: Implement this!");
			} 
			case ITEM_CURSOR : {
				// Stamped only when the caller has not set updated_at; a ParseException leaves the
				// column unset, as in insert.
				if (!values.containsKey("updated_at")) {
					try {
						values.put("updated_at", getUtcTimestamp(new Date()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				ContentUris.parseId(uri);
				// The item URI's first segment picks the helper, and each helper finds the row by
				// the id at the end of the URI.
				switch (resolveUriType(uri)) {
					case REPORTS_STRING : {
						updated = updateReport(uri, values, selection, selectionArgs);
						break;
					}
					case MEASUREMENTS_STRING : {
						updated = updateMeasurement(uri, values, selection, selectionArgs);
						break;
					}
					case PHOTOS_STRING : {
						updated = updatePhoto(uri, values, selection, selectionArgs);
						break;
					}
				}
				break;
			}
		}
		// A single notification goes to the item URI, and only when at least one row changed and
		// the caller did not ask to suppress it.
		if (updated>0 && !ignoreNotifications) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updated;
    }

	private int updateReport(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "updateReport(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		String id = "";
		if (values.containsKey("_id")) {
			values.remove("_id");
		}
		// Only the id in the URI chooses the row; the selection and selectionArgs passed in are
		// not applied. An empty last segment yields 0 without opening the database.
		if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(id)) {
				return 0;
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			return db.update("values_details",
					values, 
					"_id = ?", 
					new String[] { id });
		}
		return 0;
	}

	private int updateMeasurement(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "updateMeasurement(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removing _id keeps the update from rewriting the primary key of the row it targets.
		if (values.containsKey("_id")) {
			values.remove("_id");
		}
		// The numeric id is checked by the matcher, so for measurements/3 parseId gives 3 and
		// exactly that row is targeted.
		long id = ContentUris.parseId(uri);
		return db.update("values_result",
				values, 
				"_id = ?",
				new String[] {""+id });
	}

	private int updatePhoto(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "updatePhoto(" + uri.toString() + ")");
		Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
		return 0;
	}

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "delete(" + uri.toString() + ")");
		ContentValues values = new ContentValues();
		try {
			values.put("deleted_at", getUtcTimestamp(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (values.containsKey("_id")) {
			values.remove("_id");
		}
		// The first segment picks the table, and each helper then branches on getType and sends
		// its own notifications, so delete itself notifies nothing.
		String fromPath = resolveUriType(uri);
		switch (fromPath) {
			case REPORTS_STRING : {
				return deleteReport(uri, selection, selectionArgs);
			}
			case MEASUREMENTS_STRING : {
				return deleteMeasurement(uri, selection, selectionArgs);
			}
			case PHOTOS_STRING : {
				return deletePhoto(uri, selection, selectionArgs);
			}
			default : {
				break;
			}
		}
		return 0;
    }

	private int deleteReport(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "deleteReport(" + uri.toString() + ", " + selection + ", " + Arrays.toString(selectionArgs) + ")");
		int deleted = 0;
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR)) {
			throw new RuntimeException("TODO: Implement this!");
		} else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
			long id = ContentUris.parseId(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The report row goes first, and deleted counts only this row, not the photo and
			// result rows removed after it.
			deleted = db.delete("values_details", 
					"_id = ?", 
					new String[] { Long.toString(id) });
			if (deleted>0) {
				// Photo and result rows are removed only after the report row was really deleted,
				// so an unknown id leaves them alone. Files on disk are not touched here.
				dbHelper.getWritableDatabase().delete("photos", "reportId = ?", new String[] {""+id});
				dbHelper.getWritableDatabase().delete("values_result", "measurement_id = ?", new String[] {""+id});
			}
		}
		// Observers of the report item URI, including cursors from queryReport, hear about the
		// deletion only when the report row existed.
		if (deleted>0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleted;
	}

	private int deleteMeasurement(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "deleteMeasurement(" + uri.toString() + ", " + selection + ", " + Arrays.toString(selectionArgs) + ")");
		int deleted = 0;
		// The caller's selection goes straight to SQLite, so a null selection removes every row in
		// values_result.
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			deleted = db.delete("values_result", selection, selectionArgs);
		} else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
			long id = ContentUris.parseId(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			deleted = db.delete("values_result", 
					"_id = ?", 
					new String[] { Long.toString(id) });
		}
		if (deleted>0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleted;
	}

	private int deletePhoto(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "deletePhoto(" + uri.toString() + ", " + selection + ", " + Arrays.toString(selectionArgs) + ")");
		int deleted = 0;
		if (getType(uri).equalsIgnoreCase(DIR_CURSOR)) {
			throw new RuntimeException("TODO: Implement this!");
		} else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
			long id = ContentUris.parseId(uri);
			// reportId is read before the delete, since the row and its link to the report are
			// gone afterwards. If the row or the column is missing, report stays null and only the
			// photo URI is notified.
			Cursor c = dbHelper.getReadableDatabase().query("photos", new String[] {"reportId"}, "_id = ?", new String[] {""+id}, null, null, null);
			Uri report = null;
			if (c.moveToFirst()) {
				int col = c.getColumnIndex("reportId");
				if (col>-1) {
					long rid = c.getLong(col);
					report = ContentUris.withAppendedId(REPORTS_URI, rid);
				}
			}
			c.close();
			deleted = dbHelper.getWritableDatabase().delete("photos", "_id = ?", new String[] {""+id});
			// Notifying reports/<rid> reaches the merged cursors that queryReport registered on
			// that URI, so a report view reloads without the removed photo.
			if (deleted>0 && report!=null) {
				getContext().getContentResolver().notifyChange(report, null);
			}
		}
		if (deleted>0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleted;
	}

	/**
	 * Deletes a file from disk by path. A null path is ignored, and a failed delete, for example
	 * because the file is missing, is only logged as a warning and never thrown.
	 */
	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		boolean result = f.delete();
		if (!result) {
			Log.w(TAG, "Unable to delete "+path);
		}
	}
}
