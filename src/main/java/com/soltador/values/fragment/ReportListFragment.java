/*
 * Lists reports from the reports provider, filtered to one machine when the arguments hold
 * "ARG_MACHINE_UUID". The query starts once the view is created and again each time loadArguments
 * is called, and its cursor goes straight to swapCursor. The cursor is cleared when the loader is
 * reset.
 */
package com.soltador.values.fragment;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

public class ReportListFragment extends CommonReportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
    public static final int REPORT_LIST_LOADER = 4001;
    
    public static final String TAG = "ReportListFragment";
    
	/**
	 * Instantiates a new list fragment with specific arguments.
	 * 
	 * @param aBundle the a bundle
	 * @return the report list fragment
	 */
	
	public static ReportListFragment newInstance(final Bundle aBundle) {
		final ReportListFragment fragment = new ReportListFragment();
		// A null bundle becomes an empty one, which gives an unfiltered list.
		final Bundle bundle = aBundle == null ? new Bundle() : aBundle;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if(getLoaderManager().getLoader(REPORT_LIST_LOADER) != null) {
            getLoaderManager().destroyLoader(REPORT_LIST_LOADER);
        }
	}
	
	@Override
	public void onViewCreated(android.view.View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first query uses the fragment arguments and starts only after the view exists.
		runQueryLoader(REPORT_LIST_LOADER,getArguments());
	}
	
	@Override
	public void loadArguments(final Bundle aBundle) {
		// A new bundle replaces the current filter by restarting the loader.
		runQueryLoader(REPORT_LIST_LOADER, aBundle);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void runQueryLoader(final int aCode, final Bundle aBundle) {

			Loader<Object> loader = getLoaderManager().getLoader(aCode);
			// A live loader is restarted so that the new bundle is used; a missing or reset one is
			// initialised.
			if (loader != null && !loader.isReset()) {
				getLoaderManager().restartLoader(aCode, aBundle, this);
			} else {
				getLoaderManager().initLoader(aCode, aBundle, this);
			}


	}

	// ----------------------------------------
	// LoaderManager.LoaderCallbacks<Cursor>:

	@Override
	public Loader<Cursor> onCreateLoader(final int aCode, Bundle aBundle) {
		switch (aCode) {
	         case REPORT_LIST_LOADER:
	         	 
	     		  // The machine filter applies only when the key is present; otherwise all reports
	     		  // are listed.
	     		  final boolean machineFlag = aBundle != null && aBundle.containsKey("ARG_MACHINE_UUID");
	     		  
	        	  return new CursorLoader(
	                 getActivity(),										// Parent activity context
	                 ReportsProvider.REPORTS_URI,  			// Table to query
	                 CommonMeasurementDetailsContract.MINIMAL_COLUMNS,						// Projection to return
	                 machineFlag ? "machineUuid = ?" : null,
	                 machineFlag ? new String[] { aBundle.getString("ARG_MACHINE_UUID") } : null,
	                 null);
	       }
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> aLoader, Cursor aData) {
		switch (aLoader.getId()) {
	        case REPORT_LIST_LOADER:

		        // The cursor is handed to the base class unchanged.
		        super.swapCursor(aData); 
	        	break;
	        default: 
	           break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> aLoader) {
		switch (aLoader.getId()) {
	        case REPORT_LIST_LOADER:

	        	// The cursor is cleared on reset so the list stops using the one the loader is
	        	// releasing.
	        	super.swapCursor(null);
	        	break;
	        default:
	        	break;
		}
	}
}
