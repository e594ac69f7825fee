/*
 * Shows the machine-information cards (machine ID, photo, tolerance, report information) for the
 * application's shared current machine, and saves that machine to the machines content provider.
 * Two cursor loaders feed it: one streams the whole machine library into the machine ID card, and
 * a one-shot loader reloads the current machine by UUID and replaces the application's machine
 * with the row it finds. Tolerance card edits are written to the shared ValuesMachine and
 * forwarded to the host activity. The host is bound in onAttach, the UUID reload is queued in
 * onCreate, and the card listeners and library loader are set up in onStart.
 */
package com.soltador.values.measurement.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineInfoFragment;
import com.soltador.common.fragment.IMachineInfoFragment;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;
import com.soltador.values.helper.FirebaseAnalyticsHelper;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.view.cards.ValuesToleranceCard;

public class MachineInfoFragment extends CommonMachineInfoFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader IDs let onCreateLoader, onLoadFinished and onLoaderReset tell the library query apart
     * from the single-machine query.
     */
    private static final int MACHINE_LIST_LOADER = 101;
    private static final int MACHINE_UUID_LOADER = 102;

    public static final String TAG = MachineInfoFragment.class.getSimpleName();

    /**
     * The host activity, cast in onAttach; it receives tolerance changes and the machine after
     * each save.
     */
    private MachineInfoFragmentListener mFragmentListener;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The arguments bundle stays empty; the machine to show is taken from the application, not
     * from fragment arguments.
     */
    public static MachineInfoFragment newInstance(){
        MachineInfoFragment f = new MachineInfoFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void addCards(){
        addCardFragments(MachineIdCard.newInstance(), PhotoCard.newInstance(), ValuesToleranceCard.newInstance(), ReportInformationCard.newInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Only a machine that already has a UUID, and so has a row in the provider, is reloaded; a
        // new unsaved machine skips the query and keeps its in-memory values.
        if(!TextUtils.isEmpty(((TksaApplication) getActivity().getApplication()).getMachine().getMachineUuid())) {
            Bundle args = new Bundle();
            args.putString("ARG_MACHINE_UUID", ((TksaApplication) getActivity().getApplication()).getMachine().getMachineUuid());
            loadArguments(args);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ValuesToleranceCard toleranceCard = getCard(ValuesToleranceCard.class);
        if(toleranceCard != null) {
            // Each callback updates the shared machine and then the host, so a later
            // updateToleranceCard reads back what the user entered.
            toleranceCard.setListener(new ValuesToleranceCard.OnValuesToleranceCardChangedListener() {
                @Override
                public void onToleranceEnabled(ValuesToleranceCard sender) {
                    Log.d(TAG, "IN onToleranceEnabled()");
                    ((ValuesMachine) ((TksaApplication) getActivity().getApplication()).getMachine()).usesToleranceCheck(true);
                    mFragmentListener.onUseTolerances(true);
                }

                @Override
                public void onToleranceDisabled(ValuesToleranceCard sender) {
                    Log.d(TAG, "IN onToleranceDisabled()");
                    ((ValuesMachine) ((TksaApplication) getActivity().getApplication()).getMachine()).usesToleranceCheck(false);
                    mFragmentListener.onUseTolerances(false);
                }

                @Override
                public void onToleranceChanged(double tolerance) {
                    Log.d(TAG, "IN onToleranceDisabled()");
                    ((ValuesMachine) ((TksaApplication) getActivity().getApplication()).getMachine()).setToleranceCheck(tolerance);
                    // The host interface takes a float, so the tolerance loses double precision
                    // here.
                    mFragmentListener.onToleranceChanged((float)tolerance);
                }

                @Override
                public void onCardClicked(ValuesToleranceCard sender) {

                }

                @Override
                public void onFocusChanged(boolean hasFocus) {

                }
            });
        }

        ReportInformationCard reportInformationCard = getCard(ReportInformationCard.class);
        if(reportInformationCard != null){
            // The soft-foot section of the report card is hidden on this screen.
            reportInformationCard.toggleSoftFoot(View.GONE);
        }

        // initLoader reuses an existing loader across restarts; its cursor is handed to the
        // machine ID card in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(MACHINE_LIST_LOADER, null, this);
        // The argument is ignored; the cards are filled from the application's machine.
        updateCards(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The UUID loader is normally destroyed already in onLoadFinished, so both IDs are checked
        // before destroying.
        if (LoaderManager.getInstance(this).getLoader(MACHINE_LIST_LOADER) != null) {
            LoaderManager.getInstance(this).destroyLoader(MACHINE_LIST_LOADER);
        }
        if (LoaderManager.getInstance(this).getLoader(MACHINE_UUID_LOADER) != null) {
            LoaderManager.getInstance(this).destroyLoader(MACHINE_UUID_LOADER);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");

        // A host that does not implement the listener fails here, at attach time, rather than at
        // the first callback.
        try {
            mFragmentListener = (MachineInfoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMachineInformationFragmentListener");
        }
    }

    @Override
    protected void updateCards(Machine machine){
        updateMachineIdCard();
        updatePhotoCard();
        updateToleranceCard();
        updateReportInformationCard();
    }

    private void updateToleranceCard(){
        Log.d(TAG, "updateToleranceCard()");

        ValuesMachine machine = (ValuesMachine) ((TksaApplication) getActivity().getApplication()).getMachine();
        ValuesToleranceCard toleranceCard = getCard(ValuesToleranceCard.class);

        if(toleranceCard != null) {
            // The flag and the value are both pushed, so the card matches the shared machine even
            // when checking is off.
            toleranceCard.toggleTolerance(machine.usesToleranceCheck());
            toleranceCard.setTolerance(machine.getToleranceCheck());
        }
    }

    @Override
    public void updateTolerances(int measurementType, String name, double upperLimit,
                                 double lowerLimit, int rangeType) {

    }

    @Override
    public void updateThermalGrowthCompensation() {

    }

    @Override
    public void sendMachineInformation() {
        Log.d(TAG, "sendMachineInformation()");
        // Nothing is stored or reported unless canSave passes; when the machine ID is empty the
        // host is still notified, but no row is written.
        if(canSave()) {
            ValuesMachine machine = (ValuesMachine) ((TksaApplication) getActivity().getApplication()).getMachine();

            if (!TextUtils.isEmpty(machine.getMachineId())) {
                ContentValues values = machine.getValues();

                // An empty UUID means the machine has no provider row yet, so it is inserted; the
                // new row's UUID is taken from the last path segment of the returned URI, which
                // makes the next save an update.
                if (TextUtils.isEmpty(machine.getMachineUuid())) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Once this preference flag is set, the library-size analytics below are
                    // skipped for every later insert.
                    boolean baseline = sharedPref.getBoolean("ElevenMachinesInLibraryKey", false);
                    if(!baseline){
                        //Check if we have reached the baseline.
                        MachineIdCard machineCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                        int count = machineCard.getNumberOfMachinesInLibrary();
                        // One is added for the machine about to be inserted: with 10 machines
                        // already in the library, count becomes 11.
                        count = count + 1;

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalyticsHelper.MACHINES_COUNT, "" + count);
                        // Every insert logs the library size while the flag is unset.
                        mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, params);


                        // count > 10 means 11 or more; e.g. 10 machines plus this one gives 11,
                        // which reports the creation and sets the flag so this branch never runs
                        // again.
                        if(count > 10){
                            ((TksaApplication) getActivity().getApplication()).getAnalyticsHelper().getMachineApi().createdMachine(count);

                            sharedPref.edit().putBoolean("ElevenMachinesInLibraryKey", true).apply();
                        }
                    }

                    Uri createdUri = getActivity().getContentResolver().insert(MachinesProvider.MACHINES_URI, values);
                    machine.setMachineUuid(createdUri.getLastPathSegment());
                } else {
                    // An existing machine's row is addressed by appending its UUID to the machines
                    // URI.
                    getActivity().getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machine.getMachineUuid()), values, null, null);
                }
            }

            mFragmentListener.onMachineInformation(machine);
        }
    }

    @Override
    public void setQrCode(String code) {
        ((TksaApplication) getActivity().getApplication()).getMachine().setRawTag(code);
        // Only the ID card is refreshed, since the raw tag is the only field changed.
        updateMachineIdCard();
    }

    @Override
    public void loadArguments(Bundle args){
        // The key must match the one written in onCreate and read in onCreateLoader.
        if(args != null && args.containsKey("ARG_MACHINE_UUID")){
            runQueryLoader(MACHINE_UUID_LOADER, args);
        }
    }

    @Override
    protected void runQueryLoader(int loaderId, Bundle args){
        Loader<Cursor> loader = LoaderManager.getInstance(this).getLoader(loaderId);
        // initLoader on a live loader would keep its old arguments, so an existing loader is
        // restarted to pick up the new UUID.
        if(loader == null || loader.isReset()){
            LoaderManager.getInstance(this).initLoader(loaderId, args, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown ID, or for the UUID loader when no UUID argument was given.
        Loader<Cursor> loader = null;
        switch(id) {
            case MACHINE_LIST_LOADER:
                loader = new CursorLoader(getActivity(), MachinesProvider.MACHINES_URI,
                        MachineLibraryContract.ALL_COLUMNS, null, null, null);
                break;
            case MACHINE_UUID_LOADER:
                if(args != null && args.containsKey("ARG_MACHINE_UUID")){
                    loader = new CursorLoader(getActivity(), Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")),
                            MachineLibraryContract.ALL_COLUMNS, null, null, null);
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case MACHINE_LIST_LOADER:
                MachineIdCard machineCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if(machineCard != null) {
                    machineCard.swapCursor(data);
                }
                break;
            case MACHINE_UUID_LOADER:
                // An empty result leaves the application's machine untouched, but the cards are
                // still refreshed below.
                if(data.moveToFirst()){
                    ValuesMachine machine = new ValuesMachine(data);
                    ((TksaApplication) getActivity().getApplication()).setMachine(machine);
                }

                // Destroying the loader after its first result stops it from delivering again
                // after later provider changes and replacing the machine being edited.
                LoaderManager.getInstance(this).destroyLoader(loader.getId());

                updateCards(null);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the library loader's cursor is held by a card; handing it null drops the reference
        // before the cursor is closed.
        switch(loader.getId()) {
            case MACHINE_LIST_LOADER:
                MachineIdCard machineCard = (MachineIdCard) getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
                if(machineCard != null) {
                    machineCard.swapCursor(null);
                }
                break;
        }
    }

    /**
     * Adds tolerance callbacks to the common machine-information listener; the activity hosting
     * this fragment must implement it.
     */
    public interface MachineInfoFragmentListener extends IMachineInfoFragment.IMachineInformationFragmentListener {

        public void onUseTolerances(boolean useTolerances);
        public void onToleranceChanged(float tolerance);

    }
}
