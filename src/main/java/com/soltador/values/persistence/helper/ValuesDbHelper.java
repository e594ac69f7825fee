/*
 * Creates and upgrades the SQLite schema for values reports on top of CommonDbHelper. A new
 * database gets the base setup and then the whole upgrade chain from version 1 to
 * DATABASE_VERSION, so new and existing installs reach the schema through the same steps.
 * onUpgrade is a single switch on the stored version whose cases fall through in ascending order.
 * From version 2 up, a case runs its step only when the step lies above the old version and at or
 * below the new one, and the switch ends at the target version's case. Contract objects built in
 * the constructor supply table CREATE statements, and single-use migration objects supply each
 * column change.
 */
package com.soltador.values.persistence.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.contract.ValuesDetailsContract;
import com.soltador.values.persistence.contract.ValuesResultContract;
import com.soltador.values.persistence.migrations.AddColumnAcceptableAngleTolerance;
import com.soltador.values.persistence.migrations.AddColumnAcceptableOffsetTolerance;
import com.soltador.values.persistence.migrations.AddColumnCouplingDiameter;
import com.soltador.values.persistence.migrations.AddColumnExcellentAngleTolerance;
import com.soltador.values.persistence.migrations.AddColumnExcellentOffsetTolerance;
import com.soltador.values.persistence.migrations.AddColumnLengthCToM;
import com.soltador.values.persistence.migrations.AddColumnLengthF1ToF2;
import com.soltador.values.persistence.migrations.AddColumnLengthMToF1;
import com.soltador.values.persistence.migrations.AddColumnLengthSToC;
import com.soltador.values.persistence.migrations.AddColumnResultAsCorrected;
import com.soltador.values.persistence.migrations.AddColumnResultAsFound;
import com.soltador.values.persistence.migrations.AddColumnSoftFootCheck;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthHorizontalAngle;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthHorizontalOffset;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthVerticalAngle;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthVerticalOffset;
import com.soltador.values.persistence.migrations.AddColumnToleranceRpm;
import com.soltador.values.persistence.migrations.AddColumnUseGap;
import com.soltador.values.persistence.migrations.AddCreatedAtToDetails;
import com.soltador.values.persistence.migrations.AddCreatedAtToResults;
import com.soltador.values.persistence.migrations.AddDeMHighTempToMachineLib;
import com.soltador.values.persistence.migrations.AddDeMLowTempToMachineLib;
import com.soltador.values.persistence.migrations.AddDeSHighTempToMachineLib;
import com.soltador.values.persistence.migrations.AddDeSLowTempToMachineLib;
import com.soltador.values.persistence.migrations.AddDeletedAtToDetails;
import com.soltador.values.persistence.migrations.AddDeletedAtToResults;
import com.soltador.values.persistence.migrations.AddLengthStoMToMachineLib;
import com.soltador.values.persistence.migrations.AddMachineUuidToDetails;
import com.soltador.values.persistence.migrations.AddNdeMHighTempToMachineLib;
import com.soltador.values.persistence.migrations.AddNdeMLowTempToMachineLib;
import com.soltador.values.persistence.migrations.AddNdeSHighTempToMachineLib;
import com.soltador.values.persistence.migrations.AddNdeSLowTempToMachineLib;
import com.soltador.values.persistence.migrations.AddUpdatedAtToDetails;
import com.soltador.values.persistence.migrations.AddUpdatedAtToResults;

/**
 * Holds no database handle of its own: every step works on the SQLiteDatabase passed in, and the
 * only state kept between calls is the four contract objects.
 */
public class ValuesDbHelper extends CommonDbHelper {

    /**
     * Target schema version, handed to CommonDbHelper and used by onCreate as the end of the
     * replayed chain. It must match the highest case in onUpgrade. Case 15 is the last one that
     * can break, so raising this to 16 without a case 16 before default would send every upgrade
     * to 16 into the exception.
     */
    private static final int DATABASE_VERSION = 15;
    private static final String TAG = ValuesDbHelper.class.getSimpleName();

    /**
     * Built once per helper, and only their SQL_CREATE statements are read here: results and
     * details at step 6, the machine library at step 12 and report photos at step 13.
     */
    private ValuesResultContract valuesResultContract;
    private ValuesDetailsContract valuesDetailsContract;
    private MachineLibraryContract machineLibraryContract;
    private ReportPhotoContract reportPhotoContract;

    /**
     * Passes the context and DATABASE_VERSION to CommonDbHelper first, as a Java constructor must,
     * then builds the contracts the upgrade steps read from.
     */
    public ValuesDbHelper(Context context) {
        super(context, DATABASE_VERSION);
        Log.d(TAG, "ValuesDbHelper()");
        this.valuesResultContract = new ValuesResultContract();
        this.valuesDetailsContract = new ValuesDetailsContract();
        this.machineLibraryContract = new MachineLibraryContract();
        this.reportPhotoContract = new ReportPhotoContract();
    }

    /**
     * Builds a database from nothing by letting CommonDbHelper create its own part and then
     * replaying the version chain from 1. This leaves no separate full CREATE script that has to
     * be kept in step with the migrations.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        Log.d(TAG, "onCreate()");
        // Traced with DATABASE_VERSION 15: oldVersion 1 enters case 1 and falls through the
        // logging-only cases. It creates the result and details tables at step 6, runs steps 12,
        // 13, 14 and 15, and breaks at case 15.
        onUpgrade(db, 1, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs on every call, including the one from onCreate, so a fresh database goes through
        // both CommonDbHelper's onCreate and its onUpgrade, the latter with oldVersion 1.
        super.onUpgrade(db, oldVersion, newVersion);

        Log.e(TAG, "onUpgrade(db, " + oldVersion + ", " + newVersion + ")");

        // Only the newVersion == N tests contain a break, so after jumping to the stored version
        // the switch falls through each following case until the target is met, and the guard
        // oldVersion < N && newVersion >= N decides whether step N runs. Example: oldVersion 12
        // and newVersion 15 enter case 12 and skip its step because 12 < 12 is false. They then
        // run steps 13, 14 and 15 and break at case 15. Equal versions such as 15 and 15 run
        // nothing and break at once.
        switch (oldVersion) {
            case 1:
                // Version 1 has no schema step. Unlike the later guards, this one does not test
                // oldVersion, so it logs on any chain that starts at 1.
                if (newVersion >= 1) {
                    Log.d(TAG, "running version 1 scripts");
                }
                if (newVersion == 1) {
                    break;
                }
            // Versions 2 to 5 change no schema here. Their cases only log and, unless the target
            // is reached, hand control on to the next case.
            case 2:
                if (oldVersion < 2 && newVersion >= 2) {
                    Log.d(TAG, "running version 2 scripts");
                }
                if (newVersion == 2) {
                    break;
                }
            case 3:
                if (oldVersion < 3 && newVersion >= 3) {
                    Log.d(TAG, "running version 3 scripts");
                }
                if (newVersion == 3) {
                    break;
                }
            case 4:
                if (oldVersion < 4 && newVersion >= 4) {
                    Log.d(TAG, "running version 4 scripts");
                }
                if (newVersion == 4) {
                    break;
                }
            case 5:
                if (oldVersion < 5 && newVersion >= 5) {
                    Log.d(TAG, "running version 5 scripts");
                }
                if (newVersion == 5) {
                    break;
                }
            case 6:
                if (oldVersion < 6 && newVersion >= 6) {
                    // Step 6 creates the result and details tables, so both exist before any later
                    // step runs.
                    Log.d(TAG, "running version 6 scripts");

                    // This statement and the other SQL_CREATE calls at steps 12 and 13 are not
                    // inside a try. An SQLiteException from any of them propagates out of
                    // onUpgrade, and no later step runs.
                    db.execSQL(valuesResultContract.SQL_CREATE());
                    db.execSQL(valuesDetailsContract.SQL_CREATE());
                }
                if (newVersion == 6) {
                    break;
                }
            // Versions 7 to 11 likewise only log.
            case 7:
                if (oldVersion < 7 && newVersion >= 7) {
                    Log.d(TAG, "running version 7 scripts");
                }
                if (newVersion == 7) {
                    break;
                }
            case 8:
                if (oldVersion < 8 && newVersion >= 8) {
                    Log.d(TAG, "running version 8 scripts");
                }
                if (newVersion == 8) {
                    break;
                }
            case 9:
                if (oldVersion < 9 && newVersion >= 9) {
                    Log.d(TAG, "running version 9 scripts");
                }
                if (newVersion == 9) {
                    break;
                }
            case 10:
                if (oldVersion < 10 && newVersion >= 10) {
                    Log.d(TAG, "running version 10 scripts");
                }
                if (newVersion == 10) {
                    break;
                }
            case 11:
                if (oldVersion < 11 && newVersion >= 11) {
                    Log.d(TAG, "running version 11 scripts");
                }
                if (newVersion == 11) {
                    break;
                }
            case 12:
                if (oldVersion < 12 && newVersion >= 12) {
                    // Runs for any chain starting below 12 and ending at 12 or above. It first
                    // creates the machine library table, outside any try, then attempts 19 column
                    // steps one after another.
                    Log.d(TAG, "running version 12 scripts");

                    // create new table for machine library
                    db.execSQL(machineLibraryContract.SQL_CREATE());

                    // alter column for values details to add machine uuid
                    try {
                        // Each column step follows one pattern: build a migration object, ask it
                        // for a single SQL string, then execute that string on the same database.
                        AddMachineUuidToDetails migrateValuesDetailsMachineUuid = new AddMachineUuidToDetails();
                        // The versions are passed as newVersion then oldVersion, the reverse of
                        // onUpgrade's own parameter order. Only the returned string is executed
                        // here.
                        String valuesDetailsMachineUuid = migrateValuesDetailsMachineUuid.upgrade(db, newVersion, oldVersion);
                        db.execSQL(valuesDetailsMachineUuid);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add soft foot check
                    try {
                        // Independent of the previous step: this step shares no variable with it
                        // and runs even if that one threw.
                        AddColumnSoftFootCheck migrateAddColumnSoftFootCheck = new AddColumnSoftFootCheck();
                        String columnSoftFootCheck = migrateAddColumnSoftFootCheck.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnSoftFootCheck);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add coupling gap
                    try {
                        AddColumnUseGap migrateAddColumnUseGap = new AddColumnUseGap();
                        String columnUseGap = migrateAddColumnUseGap.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnUseGap);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add result as corrected
                    try {
                        AddColumnResultAsCorrected migrateResultAsCorrected = new AddColumnResultAsCorrected();
                        String columnResultAsCorrected = migrateResultAsCorrected.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnResultAsCorrected);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add result as found
                    try {
                        AddColumnResultAsFound migrateResultAsFound = new AddColumnResultAsFound();
                        String columnResultAsFound = migrateResultAsFound.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnResultAsFound);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add acceptable angle tolerance
                    try {
                        // The acceptable tolerance steps here and the excellent tolerance steps
                        // below each come as an angle and an offset pair.
                        AddColumnAcceptableAngleTolerance migrateAcceptableAngle = new AddColumnAcceptableAngleTolerance();
                        String columnAcceptableAngle = migrateAcceptableAngle.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnAcceptableAngle);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add acceptable offset tolerance
                    try {
                        AddColumnAcceptableOffsetTolerance migrateAcceptableOffset = new AddColumnAcceptableOffsetTolerance();
                        String columnAcceptableOffset = migrateAcceptableOffset.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnAcceptableOffset);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add coupling diameter
                    try {
                        AddColumnCouplingDiameter migrateCouplingDiameter = new AddColumnCouplingDiameter();
                        String columnCouplingDiameter = migrateCouplingDiameter.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnCouplingDiameter);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add excellent angle tolerance
                    try {
                        AddColumnExcellentAngleTolerance migrateExcellentAngle = new AddColumnExcellentAngleTolerance();
                        String columnExcellentAngle = migrateExcellentAngle.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnExcellentAngle);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add excellent offset tolerance
                    try {
                        AddColumnExcellentOffsetTolerance migrateExcellentOffset = new AddColumnExcellentOffsetTolerance();
                        String columnExcellentOffset = migrateExcellentOffset.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnExcellentOffset);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add length C to M distance
                    try {
                        AddColumnLengthCToM migrateLengthCToM = new AddColumnLengthCToM();
                        String columnLengthCToM = migrateLengthCToM.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnLengthCToM);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add length F1 to F2 distance
                    try {
                        AddColumnLengthF1ToF2 migrateLengthF1ToF2 = new AddColumnLengthF1ToF2();
                        String columnLengthF1ToF2 = migrateLengthF1ToF2.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnLengthF1ToF2);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add length M to F1 distance
                    try {
                        AddColumnLengthMToF1 migrateLengthMToF1 = new AddColumnLengthMToF1();
                        String columnLengthMToF1 = migrateLengthMToF1.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnLengthMToF1);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add length S to C distance
                    try {
                        AddColumnLengthSToC migrateLengthSToC = new AddColumnLengthSToC();
                        String columnLengthSToC = migrateLengthSToC.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnLengthSToC);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add tolerance for rpm
                    try {
                        AddColumnToleranceRpm migrateToleranceRpm = new AddColumnToleranceRpm();
                        String columnToleranceRpm = migrateToleranceRpm.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnToleranceRpm);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add thermal growth vertical offset
                    try {
                        // Four thermal growth steps follow, one for each pairing of vertical or
                        // horizontal with offset or angle.
                        AddColumnThermalGrowthVerticalOffset migrateThermalGrowthVerticalOffset = new AddColumnThermalGrowthVerticalOffset();
                        String columnThermalGrowthVerticalOffset = migrateThermalGrowthVerticalOffset.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnThermalGrowthVerticalOffset);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add thermal growth horizontal offset
                    try {
                        AddColumnThermalGrowthHorizontalOffset migrateThermalGrowthHorizontalOffset = new AddColumnThermalGrowthHorizontalOffset();
                        String columnThermalGrowthHorizontalOffset = migrateThermalGrowthHorizontalOffset.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnThermalGrowthHorizontalOffset);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add thermal growth vertical angle
                    try {
                        AddColumnThermalGrowthVerticalAngle migrateThermalGrowthVerticalAngle = new AddColumnThermalGrowthVerticalAngle();
                        String columnThermalGrowthVerticalAngle = migrateThermalGrowthVerticalAngle.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnThermalGrowthVerticalAngle);
                    } catch (SQLiteException ex) {

                    }

                    // alter column to add thermal growth horizontal angle
                    try {
                        AddColumnThermalGrowthHorizontalAngle migrateThermalGrowthHorizontalAngle = new AddColumnThermalGrowthHorizontalAngle();
                        String columnThermalGrowthHorizontalAngle = migrateThermalGrowthHorizontalAngle.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnThermalGrowthHorizontalAngle);
                    } catch (SQLiteException ex) {

                    }
                }
                // A target of exactly 12 ends the switch here; any higher target falls into case
                // 13.
                if (newVersion == 12) {
                    break;
                }
            case 13:
                if (oldVersion < 13 && newVersion >= 13) {
                    com.soltador.utilities.Log.d(TAG, "running version 13 scripts");

                    // Step 13 creates the report photo table outside any try. It then runs six
                    // separate timestamp steps: created, updated and deleted at for results first,
                    // then the same three for details.
                    db.execSQL(reportPhotoContract.SQL_CREATE());
                    // alter column for values results to add created at
                    try {
                        // A failed results step does not stop the details steps below, since every
                        // one has its own try.
                        AddCreatedAtToResults addCreatedAtToResults = new AddCreatedAtToResults();
                        String alterResultsToAddCreatedAt = addCreatedAtToResults.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterResultsToAddCreatedAt);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for values results to add updated at
                    try {
                        AddUpdatedAtToResults addUpdatedAtToResults = new AddUpdatedAtToResults();
                        String alterResultsToAddUpdatedAt = addUpdatedAtToResults.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterResultsToAddUpdatedAt);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for values results to add deleted at
                    try {
                        AddDeletedAtToResults addDeletedAtToResults = new AddDeletedAtToResults();
                        String alterResultsToAddDeletedAt = addDeletedAtToResults.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterResultsToAddDeletedAt);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for values details entity to add created at
                    try {
                        AddCreatedAtToDetails addCreatedAtToDetails = new AddCreatedAtToDetails();
                        String alterDetailsToAddCreatedAt = addCreatedAtToDetails.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterDetailsToAddCreatedAt);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for values details entity to add updated at
                    try {
                        AddUpdatedAtToDetails addUpdatedAtToDetails = new AddUpdatedAtToDetails();
                        String alterDetailsToAddUpdatedAt = addUpdatedAtToDetails.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterDetailsToAddUpdatedAt);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for values details entity to add deleted at
                    try {
                        AddDeletedAtToDetails addDeletedAtToDetails = new AddDeletedAtToDetails();
                        String alterDetailsToAddDeletedAt = addDeletedAtToDetails.upgrade(db, newVersion, oldVersion);
                        db.execSQL(alterDetailsToAddDeletedAt);
                    } catch (SQLiteException ex) {

                    }

                }

                // A target of exactly 13 ends the switch here; any higher target continues into
                // case 14.
                if (newVersion == 13) {
                    break;
                }

            case 14:
                // Step 14 runs eight machine library temperature steps, one for each combination
                // of DE or NDE, S or M side, and high or low temperature. On any chain starting
                // below 12, the machine library table created at step 12 is in place before these
                // run.
                if (oldVersion < 14 && newVersion >= 14) {
                    Log.d(TAG, "running version 14 scripts");
                    // alter column for machines to add new temperature field for nde s side high temp
                    try {
                        AddNdeSHighTempToMachineLib migrateAddNdeSHighTempToMachineLib = new AddNdeSHighTempToMachineLib();
                        String columnNdeSHighTempToMachine = migrateAddNdeSHighTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnNdeSHighTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for de s side high temp
                    try {
                        AddDeSHighTempToMachineLib migrateAddDeSHighTempToMachineLib = new AddDeSHighTempToMachineLib();
                        String columnDeSHighTempToMachine = migrateAddDeSHighTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnDeSHighTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for de m side high temp
                    try {
                        AddDeMHighTempToMachineLib migrateAddDeMHighTempToMachineLib = new AddDeMHighTempToMachineLib();
                        String columnDeMHighTempToMachine = migrateAddDeMHighTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnDeMHighTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for nde m side high temp
                    try {
                        AddNdeMHighTempToMachineLib migrateAddNdeMHighTempToMachineLib = new AddNdeMHighTempToMachineLib();
                        String columnNdeMHighTempToMachine = migrateAddNdeMHighTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnNdeMHighTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for nde s side low temp
                    try {
                        AddNdeSLowTempToMachineLib migrateAddNdeSLowTempToMachineLib = new AddNdeSLowTempToMachineLib();
                        String columnNdeSLowTempToMachine = migrateAddNdeSLowTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnNdeSLowTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for de s side low temp
                    try {
                        AddDeSLowTempToMachineLib migrateAddDeSLowTempToMachineLib = new AddDeSLowTempToMachineLib();
                        String columnDeSLowTempToMachine = migrateAddDeSLowTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnDeSLowTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for de m side low temp
                    try {
                        AddDeMLowTempToMachineLib migrateAddDeMLowTempToMachineLib = new AddDeMLowTempToMachineLib();
                        String columnDeMLowTempToMachine = migrateAddDeMLowTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnDeMLowTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                    // alter column for machines to add new temperature field for nde m side low temp
                    try {
                        AddNdeMLowTempToMachineLib migrateAddNdeMLowTempToMachineLib = new AddNdeMLowTempToMachineLib();
                        String columnNdeMLowTempToMachine = migrateAddNdeMLowTempToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnNdeMLowTempToMachine);
                    } catch (SQLiteException ex) {

                    }

                }

                // A target of exactly 14 ends the switch here; a higher one continues into case
                // 15.
                if (newVersion == 14) {
                    break;
                }

            case 15:
                // The last step holds a single column step for the machine library, guarded like
                // the others so it runs only when the chain starts below 15.
                if (oldVersion < 15 && newVersion >= 15) {
                    Log.d(TAG, "running version 15 scripts");
                    // alter column for machine library to add length S to M distance
                    try {
                        AddLengthStoMToMachineLib migrateAddLengthStoMToMachineLib = new AddLengthStoMToMachineLib();
                        String columnLengthStoM = migrateAddLengthStoMToMachineLib.upgrade(db, newVersion, oldVersion);
                        db.execSQL(columnLengthStoM);
                    } catch (SQLiteException ex) {

                    }
                }

                // Only a target of exactly 15 stops here. A larger newVersion finds no break and
                // falls into default.
                if (newVersion == 15) {
                    break;
                }

            // Reached when the stored version matches no case, such as 0, or when the chain passes
            // case 15 without meeting its target, as with a newVersion above 15 or any downgrade.
            // Example: oldVersion 14 and newVersion 13 enter case 14, where both the guard and the
            // break test fail, repeat that at case 15 and land here.
            default:
                throw new IllegalStateException("Unknown old version database");
        }
    }

}
