/*
 * Shows one machine's details as id, photo and tolerance cards, and writes each edit straight to
 * that machine's row. onStart wires the tolerance card's listener and shows the placeholder. It
 * then starts the machine list loader and, if the arguments hold ARG_MACHINE_UUID, the
 * single-machine loader. When that machine row arrives, it fills the cards and switches to the
 * form, while the list cursor is handed to the id card. Edits from the tolerance card and from the
 * id and photo hooks go through updateMachine, which updates the row whose uuid getMachineUuid
 * returns.
 */
package com.soltador.values.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.GlobalValues;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.utilities.Log;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.view.cards.ValuesToleranceCard;

/**
 * A fragment in which users can edit a machine.
 */
@SuppressWarnings({"deprecation", "unused"})
public class MachineDetailsFragment
        extends CommonMachineDetailsFragment<ValuesMachine>
        implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // Loader ids: one for the single machine named by uuid, one for the full machine list.
    private static final int MACHINE_UUID_LOADER = 10002;
    private static final int MACHINE_LIST_LOADER = 10003;

    // Unreferenced.
    private static final int COUPLING_A = 0;

    public static final String TAG = "MachineDetailsFragment";

    /**
     * Create a new instance of this fragment
     *
     * @return a new instance of MachineDetailsFragment.
     */
    public static MachineDetailsFragment newInstance(Bundle initArguments) {
        MachineDetailsFragment fragment = new MachineDetailsFragment();

        // An empty bundle replaces null, so getArguments on an instance made here returns a
        // bundle.
        if (initArguments == null) {
            initArguments = new Bundle();
        }
        fragment.setArguments(initArguments);
        return fragment;
    }

    // ////////
    // LIFECYCLE
    // ////////

    /** {@inheritDoc} */
    @Override
    protected void addCards() {
        // Registers the id, photo and tolerance cards, which later lookups fetch by class through
        // getCard.
        addCardFragments(
                MachineIdCard.newInstance(),
                PhotoCard.newInstance(),
                ValuesToleranceCard.newInstance()
        );
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();

        // Get tolerance view
        ValuesToleranceCard toleranceCard = getCard(ValuesToleranceCard.class);

        // Store tolerance changes made on the card
        if (toleranceCard != null) {
            // The listener is set on each start; each callback writes its one column straight to
            // the machine row, with usesToleranceCheck stored as 1 or 0.
            toleranceCard.setListener(new ValuesToleranceCard.OnValuesToleranceCardChangedListener() {
                @Override
                public void onToleranceEnabled(ValuesToleranceCard card) {
                    ContentValues values = new ContentValues();
                    values.put("usesToleranceCheck", 1);
                    updateMachine(values);
                }

                @Override
                public void onToleranceDisabled(ValuesToleranceCard card) {
                    ContentValues values = new ContentValues();
                    values.put("usesToleranceCheck", 0);
                    updateMachine(values);
                }

                @Override
                public void onToleranceChanged(double newTolerance) {
                    ContentValues values = new ContentValues();
                    values.put("toleranceCheck", newTolerance);
                    updateMachine(values);
                }

                @Override
                public void onCardClicked(ValuesToleranceCard card) {
                    // empty
                }

                @Override
                public void onFocusChanged(final boolean hasFocus) {
                    // empty
                }
            });
        }

        // Show placeholder until the machine is loaded
        toggleActiveViewContent(ContentType.PLACEHOLDER);
        // The list loader starts whether or not a uuid was passed in the arguments.
        runQueryLoader(MACHINE_LIST_LOADER, null);

        // Extract data from arguments
        loadArguments(getArguments());
    }

    // ////////
    // UPDATE
    // ////////

    /**
     * Update the current machine in the database with the given values.
     *
     * @param values Values to store for the machine
     */
    private void updateMachine(ContentValues values) {
        // The current machine uuid appended to the machines URI picks the row; no selection is
        // added.
        getActivity().getContentResolver().update(
                Uri.withAppendedPath(MachinesProvider.MACHINES_URI, getMachineUuid()),
                values,
                null,
                null
        );
    }

    // ////////
    // POPULATE
    // ////////

    /**
     * Populate fragment with machine arguments.
     *
     * @param arguments Args to populate the fragment with
     */
    @Override
    public void loadArguments(Bundle arguments) {
        if (arguments != null) {
            // Without ARG_MACHINE_UUID, no machine loader starts and the placeholder set in
            // onStart stays.
            if (arguments.containsKey("ARG_MACHINE_UUID")) {
                runQueryLoader(MACHINE_UUID_LOADER, arguments);
            }
        }
    }

    /**
     * Load passed machine into the fragment views.
     *
     * @param machine Machine to populate into the views
     */
    @Override
    public void loadMachine(ValuesMachine machine) {
        updateMachineIdCard(machine);
        updatePhotoCard(machine);
        updateToleranceCard(machine);
    }

    /**
     * Set the tolerance values of the given machine to the tolerance card.
     *
     * @param machine Machine to get the tolerance values from
     */
    private void updateToleranceCard(ValuesMachine machine) {
        Log.d(TAG, "updateToleranceCard()");

        ValuesToleranceCard toleranceCard = getCard(ValuesToleranceCard.class);

        if (toleranceCard != null) {
            // Both the switch and the value are set from the machine, whether or not tolerance is
            // enabled.
            toleranceCard.toggleTolerance(machine.usesToleranceCheck());
            toleranceCard.setTolerance(machine.getToleranceCheck());
        }
    }

    @Override
    protected void onMachineIdChanged(String machineId) {
        ContentValues values = new ContentValues();
        values.put("machineid", machineId);
        // Besides the row update, the new id and a changed flag are recorded in the shared
        // GlobalValues fields.
        GlobalValues.isMachineIDChanged = true;
        GlobalValues.newMachineID = machineId;
        updateMachine(values);
    }

    @Override
    protected void onDeletePhoto() {
        ContentValues values = new ContentValues();
        // Clearing both columns removes the photo path and its thumbnail from the row; the image
        // file itself is not touched here.
        values.putNull("photodata");
        values.putNull("thumbnail");
        updateMachine(values);
    }

    @Override
    protected void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod method) {

    }

    @Override
    protected void onGapDiameterChanged(double inputGapDiameter) {

    }

    @Override
    protected void onRequestEditTolerance(String toleranceAlertTitle) {

    }

    // ////////
    // LOAD MANAGEMENT
    // ////////

    /** {@inheritDoc} **/
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each loader is destroyed only if the manager still holds it.
        if(getLoaderManager().getLoader(MACHINE_UUID_LOADER) != null)
            getLoaderManager().destroyLoader(MACHINE_UUID_LOADER);
        if(getLoaderManager().getLoader(MACHINE_LIST_LOADER) != null)
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
    }

    /** {@inheritDoc} **/
    @Override
    protected void runQueryLoader(int loaderId, Bundle args) {
        final Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
        // A live loader is restarted so that new arguments take effect; a missing or reset one is
        // initialised.
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(loaderId, args, this);
        } else {
            getLoaderManager().initLoader(loaderId, args, this);
        }
    }

    /** {@inheritDoc} **/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case MACHINE_UUID_LOADER:
                // The uuid from the arguments is appended to the machines URI to address a single
                // row.
                return new CursorLoader(
                        getActivity(),
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")),
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
            case MACHINE_LIST_LOADER:
                return new CursorLoader(
                        getActivity(),
                        MachinesProvider.MACHINES_URI,
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);
            default:
                return null;
        }
    }

    /** {@inheritDoc} **/
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        switch (id) {
            case MACHINE_UUID_LOADER:
                // An empty cursor, for example for a uuid with no row, shows the placeholder
                // instead of the form.
                if (cursor.moveToFirst()) {
                    ValuesMachine machine = new ValuesMachine(cursor);
                    loadMachine(machine);
                    toggleActiveViewContent(ContentType.FORM);
                } else {
                    toggleActiveViewContent(ContentType.PLACEHOLDER);
                }
                break;
            case MACHINE_LIST_LOADER:
                // The list cursor goes to the id card; if the card is not found, the cursor is
                // handed nowhere.
                MachineIdCard machineIdCard = getCard(MachineIdCard.class);
                if (machineIdCard != null) {
                    machineIdCard.swapCursor(cursor);
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The list cursor is about to close, so the id card lets go of it.
        MachineIdCard machineIdCard = getCard(MachineIdCard.class);
        if (loader.getId() == MACHINE_LIST_LOADER && machineIdCard != null) {
            machineIdCard.swapCursor(null);
        }
    }

}
