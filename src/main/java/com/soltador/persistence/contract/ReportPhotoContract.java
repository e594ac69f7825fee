/*
 * Defines the photos table schema as two index-aligned arrays, one of column names and one of SQL
 * types. SQL_CREATE walks both arrays together to build the CREATE TABLE statement.
 */
package com.soltador.persistence.contract;

/**
 * The photos table: extra report photos, tied to a details row by reportId.
 */
public class ReportPhotoContract {

    public static final String[] ALL_COLUMNS = {
            "_id",
            "reportId",
            "photoIndex",
            "photodata",
            "created_at"
    };

    private static final String[] COLUMN_TYPES = {
            "INTEGER PRIMARY KEY",
            "INTEGER",
            "INTEGER",
            "VARCHAR",
            "INTEGER"
    };

    public String SQL_CREATE() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS photos (\n");
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            sql.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);
            // Every column but the last ends with a comma. The last one closes the statement
            // instead, so the output ends with "created_at INTEGER\n);".
            sql.append(i < ALL_COLUMNS.length - 1 ? ",\n" : "\n);");
        }
        return sql.toString();
    }
}
