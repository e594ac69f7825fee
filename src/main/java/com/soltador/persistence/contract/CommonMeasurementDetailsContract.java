package com.soltador.persistence.contract;

/**
 * Common columns of the report details table, as created at version 6. Later columns
 * (resultasfound, resultascorrected, the timestamps and the settings of version 12) come from
 * the migrations.
 */
public class CommonMeasurementDetailsContract {

    public interface MeasurementDetails extends SkfBaseColumns {
    }

    public static final String[] ALL_COLUMNS = {
            "_id",
            "date",
            "unread",
            "name",
            "notes",
            "company",
            "operator",
            "logo",
            "machineid",
            "machineUuid",
            "photodata",
            "thumbnail",
            "signaturedata",
            "signaturedate",
            "displayunit",
            "serialunits",
            "serialunitm"
    };

    /**
     * Index-aligned with ALL_COLUMNS. Dates are milliseconds since the epoch.
     */
    public static final String[] COLUMN_TYPES = {
            "INTEGER PRIMARY KEY",
            "INTEGER",
            "INTEGER",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR(36)",
            "VARCHAR",
            "BLOB",
            "VARCHAR",
            "INTEGER",
            "VARCHAR",
            "VARCHAR",
            "VARCHAR"
    };

    /**
     * The columns of one report grid or list cell. Placeholder rows fill them with
     * { id, 0, 0, 0, false, 0, null, null }; ids -1 and -1000 mark the running measurement and
     * spacers.
     */
    public static final String[] MINIMAL_COLUMNS = {
            "_id",
            "date",
            "signaturedate",
            "machineid",
            "unread",
            "resultasfound",
            "name",
            "thumbnail"
    };

    protected static String[] concat(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
