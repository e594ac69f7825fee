/*
 * Defines the machines table: its column names, their SQL types and the CREATE and DROP
 * statements. ALL_COLUMNS and COLUMN_TYPES are built with concat from the
 * CommonMachineLibraryContract arrays and the two local ones, and SQL_CREATE pairs each name with
 * the type at the same index.
 */
package com.soltador.values.persistence.contract;

import com.soltador.persistence.contract.CommonMachineLibraryContract;
import com.soltador.utilities.Log;

public class MachineLibraryContract extends CommonMachineLibraryContract {
    private static final String TAG = "MachineLibraryContract";

    public static final int TOLERANCES_ENABLED = 1;
    public static final int TOLERANCES_DISABLED = 0;

    public interface MachineLibrary extends CommonMachineLibraryContract.BaseMachineLibraryColumns {
        String COLUMN_NAME_USES_TOLERANCE_CHECK = "usesToleranceCheck";
        String COLUMN_NAME_TOLERANCE_CHECK = "toleranceCheck";
    }

    /**
     * Positions must match VALUES_COLUMNS: the tolerance flag is INTEGER and the tolerance value
     * FLOAT.
     */
    private static final String[] TYPES;
    static {
        TYPES = new String[]{
        		"INTEGER",
                "FLOAT",
        };
    }

    private static final String[] VALUES_COLUMNS = {
            MachineLibrary.COLUMN_NAME_USES_TOLERANCE_CHECK,
            MachineLibrary.COLUMN_NAME_TOLERANCE_CHECK
    };

    public static final String[] ALL_COLUMNS = concat(CommonMachineLibraryContract.ALL_COLUMNS, VALUES_COLUMNS);

    private static final String[] COLUMN_TYPES = concat(CommonMachineLibraryContract.COLUMN_TYPES, TYPES);

    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");

        // Guards the pairing by index below; a missing or extra type would otherwise give a column
        // the wrong type.
        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }

        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("machines");
        sql.append(" (\n");
        // Each column but the last is followed by a comma; with columns a INTEGER and b FLOAT the
        // result is CREATE TABLE IF NOT EXISTS machines (a INTEGER, b FLOAT); with a line break
        // after the opening bracket and after each column.
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            sql.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);

            if (i < ALL_COLUMNS.length - 1) {
                sql.append(",\n");
            } else {
                sql.append("\n");
                sql.append(");");
            }
        }

        return sql.toString();
    }

    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        return "DROP TABLE IF EXISTS machines";
    }

}
