/*
 * Lists machines sorted by machine id and filters them by search text. onViewCreated starts the
 * list loader with no filter. Each text change or submit restarts the loader, adding a LIKE match
 * on the machine id when the text is non-empty, and each finished cursor is swapped into the list,
 * while a reset swaps in null. deleteMachine removes one machine row by its uuid.
 */
package com.soltador.values.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.values.persistence.providers.machines.MachinesProvider;

public class MachineListFragment
        extends CommonMachineListFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /** This log tag. */
    public static final String TAG = "MachineListFragment";

    public static final int MACHINE_LIST_LOADER = 9001;

    /**
     * Bundle key for the search text; it is present only when the text is non-empty.
     */
    public static final String ARG_QUERY = "ARG_QUERY";

    /**
     * With null args the fragment is left without arguments, which onCreateLoader treats as no
     * filter.
     */
    public static MachineListFragment newInstance(Bundle args) {
        final MachineListFragment fragment = new MachineListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runQueryLoader(MACHINE_LIST_LOADER, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getLoaderManager().getLoader(MACHINE_LIST_LOADER) != null) {
            getLoaderManager().destroyLoader(MACHINE_LIST_LOADER);
        }
    }

    @Override
    protected void runQueryLoader(int loaderId, Bundle args) {
        final Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
        // A live loader is restarted so that a new query replaces the old result; otherwise the
        // loader is initialised.
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(loaderId, args, this);
        } else {
            getLoaderManager().initLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {

            case MACHINE_LIST_LOADER:
                final boolean hasQuery;
                if (args != null && args.containsKey(ARG_QUERY)) {
                    hasQuery = true;
                } else {
                    hasQuery = false;
                }
                // The text is wrapped in % on both sides, so ab matches any machine id that
                // contains ab; only the id, machine id and uuid columns are loaded.
                return new CursorLoader(
                        getActivity(),
                        MachinesProvider.MACHINES_URI,
                        new String[]{"_id", "machineid", "machineUuid"},
                        hasQuery ? "machines.machineid LIKE ? " : null,
                        hasQuery ? new String[] {"%" + args.getString(ARG_QUERY) + "%"} : null,
                        "machineid ASC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        switch (id) {
            case MACHINE_LIST_LOADER:
                swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int id = loader.getId();
        switch (id) {
            case MACHINE_LIST_LOADER:
                swapCursor(null);
        }
    }

    @Override
    protected boolean onQueryTextSubmit(String query) {
        // A submit is handled the same way as a text change.
        return onQueryTextChange(query);
    }

    @Override
    protected boolean onQueryTextChange(String newText) {
        Bundle args;
        // Empty or null text clears the filter and brings back the full list.
        if (!TextUtils.isEmpty(newText)) {
            args = new Bundle();
            args.putString(ARG_QUERY, newText);
        } else {
            args = null;
        }
        runQueryLoader(MACHINE_LIST_LOADER, args);
        return true;
    }

    @Override
    protected void deleteMachine(String machineUuid) {
        getActivity().getContentResolver().delete(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), null, null);
    }

}
