package com.soltador.persistence.contract;

/**
 * Common columns of the machines table. Subclasses append their own columns and types.
 */
public class CommonMachineLibraryContract {

    public interface BaseMachineLibraryColumns extends SkfBaseColumns {
    }

    /**
     * machineUuid is the key other tables and the provider use. No "unread" column here: a
     * machine cursor is told from a report cursor by its absence.
     */
    public static final String[] ALL_COLUMNS = {
            "_id",
            "machineid",
            "machineUuid",
            "photodata",
            "thumbnail",
            "tagUUID",
            "toleranceIndex",
            "toleranceAngle",
            "toleranceOffset",
            "couplingID",
            "created_at",
            "updated_at",
            "deleted_at"
    };

    /**
     * Index-aligned with ALL_COLUMNS.
     */
    public static final String[] COLUMN_TYPES = {
            "INTEGER PRIMARY KEY",
            "VARCHAR",
            "VARCHAR(36)",
            "VARCHAR",
            "BLOB",
            "VARCHAR",
            "INTEGER",
            "FLOAT",
            "FLOAT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };

    protected static String[] concat(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
