/*
 * Content provider for the machines table, addressed by a collection URI (machines) and an item
 * URI (machines/<uuid>). Queries join each live machine to its live values_details rows and return
 * a number_of_reports count beside the machine columns. Insert stamps created_at and a generated
 * machineUuid when missing, update stamps updated_at and keeps machineUuid and created_at fixed,
 * and delete sets deleted_at instead of removing the row; both query branches hide rows whose
 * deleted_at is set. Cursors are registered on the request URI, and successful writes call
 * notifyChange so observers can reload.
 */
package com.soltador.values.persistence.providers.machines;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.persistence.providers.CommonProvider;
import com.soltador.utilities.Log;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.helper.ValuesDbHelper;
import com.soltador.values.persistence.providers.ProviderGeneral;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MachinesProvider extends CommonProvider {
    private static final String TAG = MachinesProvider.class.getSimpleName();

    /**
     * The authority is the symbolic name for your provider. To avoid conflicts with other providers, you should use
     * Internet domain ownership (in reverse) as the basis of your provider authority.
     * NOTE: MAKE SURE YOUR AUTHORITY IS UNIQUE ON THE DEVICE. ANDROID DOES NOT RESOLVE AMBIGUITIES.
     */
    public static final String AUTHORITY = ProviderGeneral.PROVIDER + ".machines";

    /**
     * MIME types used for listing machines or looking up a single machine.
     */
    public static final String DIR_CURSOR = "vnd.android.cursor.dir/vnd." + AUTHORITY;
    /**
     * Item MIME type, returned for both the numeric and the free-text single-machine patterns.
     */
    public static final String ITEM_CURSOR = "vnd.android.cursor.item/vnd." + AUTHORITY;

    /**
     * URI names used for machine management.
     */
    public static final String MACHINES_URI_STRING = "content://" + MachinesProvider.AUTHORITY + "/machines";
    public static final Uri MACHINES_URI = Uri.parse(MACHINES_URI_STRING);
    /**
     * Match codes returned by uriMatcher; getType treats MACHINE_ID and MACHINE_KEY alike, so
     * later code never tells them apart.
     */
    private static final int MACHINES = 1;
    private static final int MACHINE_ID = 2;
    private static final int MACHINE_KEY = 3;
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH makes any unregistered URI match as -1, which getType turns into an
        // IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "machines", MACHINES);
        // # accepts only an all-digit segment and * any segment; a UUID contains letters and
        // hyphens, so machines/<uuid> reaches MACHINE_KEY.
        uriMatcher.addURI(AUTHORITY, "machines" + "/#", MACHINE_ID);
        uriMatcher.addURI(AUTHORITY, "machines" + "/*", MACHINE_KEY);
    }

    /**
     * Provides access to a database of machines.
     */
    private CommonDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Created once here and reused by every query, insert, update and delete on this provider
        // instance.
        dbHelper = new ValuesDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(" + uri.toString() + ")");

        // Any path not registered above, such as machines/a/b, throws; query calls this first, so
        // it throws for such URIs too.
        switch (uriMatcher.match(uri)) {
            case MACHINES:
                return DIR_CURSOR;
            case MACHINE_ID:
            case MACHINE_KEY:
                return ITEM_CURSOR;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Picks the SQL by the URI's MIME type: a list of live machines for the collection, or one
     * live machine by uuid for an item URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query(" + uri.toString() + ")");

        Cursor cursor = null;
        if (getType(uri).equalsIgnoreCase(DIR_CURSOR)) {
            // Each column gets a machines. prefix because the joined values_details also has
            // machineUuid and deleted_at; e.g. {machineUuid, created_at} becomes
            // machines.machineUuid, machines.created_at.
            String[]
                    columnsList = projection != null ? projection : MachineLibraryContract.ALL_COLUMNS,
                    qualifiedColumnList = new String[columnsList.length];
            for (int i = 0; i < columnsList.length; i++) {
                if (i < columnsList.length) {
                    qualifiedColumnList[i] = "machines" +
                            "." + columnsList[i];
                }
            }
            StringBuilder statementSb = new StringBuilder();
            String columnsWithAlias = TextUtils.join(", ", qualifiedColumnList);
            // count() over the joined details uuid skips the NULLs a LEFT JOIN yields, so a
            // machine with no live details reports 0, not 1.
            StringBuilder columnToSelect = new StringBuilder(columnsWithAlias)
                    .append(",\n")
                    .append("count(").append("values_details").append(".")
                    .append("machineUuid").append(") as ")
                    .append("number_of_reports").append("\n");
            // The details deleted_at test sits in the ON clause, not WHERE, so deleted details
            // leave the count without hiding the machine; three details with one deleted give
            // number_of_reports 2.
            statementSb.append("SELECT ").append(columnToSelect).append("\n")
                    .append("FROM ").append("machines").append("\n")
                    .append("LEFT JOIN ").append("values_details")
                    .append(" ON ").append("machines").append(".")
                    .append("machineUuid").append(" = ")
                    .append("values_details").append(".")
                    .append("machineUuid")
                    .append(" AND ").append("values_details").append(".")
                    .append("deleted_at").append(" IS NULL").append("\n")
                    .append("WHERE ").append("machines").append(".")
                    .append("deleted_at").append(" IS NULL").append("\n");
            // The caller's selection is pasted in raw after AND; it must qualify column names that
            // both tables share, and its ? placeholders bind from selectionArgs in order.
            if (selection != null) {
                statementSb.append("AND ").append(selection).append("\n");
            }
            // Grouping on the machine uuid folds the joined detail rows back into one row per
            // machine for the count.
            statementSb.append("GROUP BY ").append("machines").append(".")
                    .append("machineUuid").append("\n");
            // Only the start of sortOrder gets the machines. prefix, so it must begin with a
            // machines column; created_at DESC becomes ORDER BY machines.created_at DESC.
            if (!TextUtils.isEmpty(sortOrder)) {
                statementSb.append("ORDER BY ").append("machines")
                        .append(".")
                        .append(sortOrder);
            }
            cursor = dbHelper.getWritableDatabase().rawQuery(statementSb.toString(), selectionArgs);
            // Registers the cursor on the request URI so the notifyChange calls in the write
            // methods can reach its observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
            // For an item URI the last segment is the machineUuid to look up.
            String lastPathToken = uri.getLastPathSegment();
            if (TextUtils.isEmpty(lastPathToken)) {
                return null;
            }
            // The uuid binds first, then the caller's own arguments for its selection.
            String[] selectionParameter = {lastPathToken};
            if (selectionArgs != null) {
                selectionParameter = new String[selectionArgs.length + 1];
                selectionParameter[0] = lastPathToken;
                System.arraycopy(selectionArgs, 0, selectionParameter, 1, selectionArgs.length);
            }
            String[]
                    columnsList = projection != null ? projection : MachineLibraryContract.ALL_COLUMNS,
                    qualifiedColumnList = new String[columnsList.length];
            for (int i = 0; i < columnsList.length; i++) {
                qualifiedColumnList[i] = "machines" + "." +
                        columnsList[i];
            }
            StringBuilder statementSb = new StringBuilder();
            String columnsWithAlias = TextUtils.join(", ", qualifiedColumnList);
            StringBuilder columnToSelect = new StringBuilder(columnsWithAlias)
                    .append(",\n")
                    .append("count(")
                    .append("values_details").append(".")
                    .append("machineUuid")
                    .append(") as ")
                    .append("number_of_reports")
                    .append("\n");
            // Same join and count as the collection query, with machines.machineUuid = ? added;
            // sortOrder is not applied, and grouping by the one matching uuid gives at most one
            // row.
            statementSb.append("SELECT ").append(columnToSelect).append("\n")
                    .append("FROM ").append("machines").append("\n")
                    .append("LEFT JOIN ").append("values_details")
                    .append(" ON ").append("machines").append(".")
                    .append("machineUuid").append(" = ")
                    .append("values_details").append(".")
                    .append("machineUuid")
                    .append(" AND ").append("values_details").append(".")
                    .append("deleted_at").append(" IS NULL").append("\n")
                    .append("WHERE ").append("machines").append(".")
                    .append("machineUuid").append(" = ?")
                    .append(" AND ").append("machines").append(".")
                    .append("deleted_at").append(" IS NULL")
                    .append("\n");
            if (selection != null) {
                statementSb.append("AND ").append(selection).append("\n");
            }
            statementSb.append("GROUP BY ")
                    .append("machines")
                    .append(".")
                    .append("machineUuid")
                    .append("\n");
            cursor = dbHelper
                    .getWritableDatabase()
                    .rawQuery(
                            statementSb.toString(),
                            selectionParameter);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        // Null only when an item URI has an empty last segment; otherwise a cursor over zero or
        // more rows.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert(" + uri.toString() + ")");

        // Only the collection URI, whose last segment is machines, inserts; an item URI returns
        // null without writing.
        String lastTokenPath = uri.getLastPathSegment();
        // created_at is written into the caller's own ContentValues when missing; on
        // ParseException the trace is printed and the row is inserted without it.
        if (!values.containsKey("created_at")) {
            try {
                values.put("created_at", getUtcTimestamp(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        switch (lastTokenPath) {
            case "machines":
                return insertMachine(uri, values);
            default:
                return null;
        }
    }

    /**
     * Inserts a new row for the machine identified by the included URI and ContentValue object.
     *
     * @param uri    Provides the URI of the machine we want to insert.
     * @param values The data we to insert.
     * @return A reference back to the newly created machine in the form of the new URI.
     * @throws SQLException Thrown if a database error occurs during insert.
     */
    private Uri insertMachine(Uri uri, ContentValues values) throws SQLException {
        Log.d(TAG, "insertMachine(" + uri.toString() + ", values)");

        // A missing or empty uuid is replaced with a random one, and the returned URI carries that
        // same value, so the caller can address the new row.
        if (!values.containsKey("machineUuid") ||
                TextUtils.isEmpty(values.getAsString("machineUuid"))) {
            values.put("machineUuid", UUID.randomUUID().toString());
        }

        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));
        // insertOrThrow raises SQLException when the insert fails, for example on a constraint
        // violation, so the notify and return below are skipped.
        dbHelper
                .getWritableDatabase()
                .insertOrThrow(
                        "machines",
                        null,
                        values);
        getContext().getContentResolver().notifyChange(uri, null);
        // MACHINES_URI with the uuid appended as one more segment, i.e. the machines/<uuid> item
        // form that query accepts.
        return Uri.withAppendedPath(
                MACHINES_URI,
                values.getAsString("machineUuid"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update(" + uri.toString() + ")");

        int count = 0;
        // Only a two-segment path, machines/<uuid>, is handled; the collection URI or deeper paths
        // return 0 without writing.
        List<String> uriPathList = uri.getPathSegments();
        if (uriPathList.size() != 2) {
            return 0;
        }
        // The first segment picks the table; any name other than machines leaves count at 0.
        String tableName = uriPathList.get(uriPathList.size() - 2);
        // updated_at is stamped into the caller's ContentValues unless supplied; on ParseException
        // the trace is printed and the update proceeds without it.
        if (!values.containsKey("updated_at")) {
            try {
                values.put("updated_at", getUtcTimestamp(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Choose the table to update based on URI token.
        switch (tableName) {
            case "machines":
                count = updateMachine(uri, values, selection, selectionArgs);
                break;
        }

        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Updates the rows whose machineUuid equals the URI's last segment and returns the count
     * SQLite reports.
     */
    private int updateMachine(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "updateMachine(" + uri.toString() + ")");

        // We should NOT update the machine uuid field!
        if (values.containsKey("machineUuid")) {
            // Dropping these keys keeps a machine's identity and creation time fixed; the uuid is
            // what item URIs and values_details rows refer to.
            values.remove("machineUuid");
        }
        if (values.containsKey("created_at")) {
            values.remove("created_at");
        }
        Log.d(TAG, CommonDbHelper.dumpContentValuesToString(values));

        int count = 0;

        // A two-segment machines URI always matches an item pattern, so every call forwarded from
        // update gets past this check.
        if (getType(uri).equalsIgnoreCase(ITEM_CURSOR)) {
            String lastPathToken = uri.getLastPathSegment();
            if (TextUtils.isEmpty(lastPathToken)) {
                return 0;
            }
            count = dbHelper
                    .getWritableDatabase()
                    .update(
                            "machines",
                            values,
                            "machineUuid" + " = ?",
                            new String[]{lastPathToken});
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri.toString() + ")");


        // This is a soft delete: the row stays and only deleted_at is set, after which both query
        // branches leave the machine out.
        int count;
        // The uuid comes from the last path segment, so a machines/<uuid> URI is expected; with
        // the collection URI the match is against the text machines.
        String machineUuid = uri.getLastPathSegment();
        ContentValues values = new ContentValues();
        // If the timestamp cannot be produced, the trace is printed and values stays empty.
        try {
            values.put("deleted_at", getUtcTimestamp(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (values.containsKey("machineUuid")) {
            values.remove("machineUuid");
        }
        if (values.containsKey("created_at")) {
            values.remove("created_at");
        }
        count = dbHelper
                .getWritableDatabase()
                .update(
                        "machines",
                        values,
                        "machineUuid" + " = ?",
                        new String[]{machineUuid});

        // Change has been written to DB so we can change notify other ContentResolvers.
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns how many rows were marked; observers were notified above even when that count is
        // 0.
        return count;
    }

}
