/*
 * Shows every report, newest first, in a grid that begins with special cells. The first query
 * waits for the grid's first layout, because the number of spacer cells depends on the view width.
 * onLoadFinished merges an optional running-measurement row, the common action cells, spacer rows
 * and the provider rows into one MergeCursor for swapCursor. Resuming restarts the loader only if
 * it already exists.
 */
package com.soltador.values.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.R;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.utilities.Log;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.contract.ValuesDetailsContract;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

/**
 * A fragment with a Grid View of all available reports.
 *
 */
public class ReportGridFragment extends CommonReportGridFragment<ValuesReport,ValuesMachine> implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "ReportGridFragment";

	private static final int REPORTS_LOADER = 1;

	/**
	 * @return A new instance of ReportGridFragment.
	 */
	public static ReportGridFragment newInstance() {
		// The arguments bundle is empty, so the query always lists all reports.
		final Bundle lArguments = new Bundle();

		ReportGridFragment fragment = new ReportGridFragment();
		fragment.setArguments(lArguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		final GridView gridview = rootView.findViewById(R.id.reportGridView);
		// onLoadFinished reads getView().getWidth(), which is only set after layout, so the query
		// waits for it.
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener at once means only the first layout starts the query.
				gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runQueryLoader(REPORTS_LOADER, getArguments());
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume no loader exists yet, so this does nothing and the layout listener
		// starts the loader.
		restartLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if(getSupportLoaderManager().getLoader(REPORTS_LOADER) != null) {
            getSupportLoaderManager().destroyLoader(REPORTS_LOADER);
        }
	}

	private void runQueryLoader(final int aCode, final Bundle aBundle) {
		Loader<Object> loader = getSupportLoaderManager().getLoader(aCode);

		// A reset loader is treated like a missing one and initialised again.
		if (loader == null || loader.isReset()) {
			getSupportLoaderManager().initLoader(aCode, aBundle, this);
		} else {
			getSupportLoaderManager().restartLoader(aCode, aBundle, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		switch (id) {
			case REPORTS_LOADER:
				// Only the minimal detail columns are loaded, ordered by date from newest to
				// oldest.
				return new CursorLoader(
						getActivity(),									// Context
						ReportsProvider.REPORTS_URI, 	// URI
						ValuesDetailsContract.MINIMAL_COLUMNS,					// Columns
						null,							// Selection
						null, 							// Selection args
						"date DESC");					// Sort
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case REPORTS_LOADER:							
				Log.v(TAG, "onLoadFinished()");
						
				MatrixCursor runningMeasurement = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);
				
				if (isMeasurementOngoing()) {
					// The row values follow the common MINIMAL_COLUMNS layout, with the
					// RUNNING_MEASUREMENT marker in the first column.
					runningMeasurement.addRow(new Object[] { RUNNING_MEASUREMENT, 0, 0, 0, false, 0, null, null });
				}
				
				MatrixCursor fillCursor = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);
				int numColumns = getNumberOfColumns(getView().getWidth(), mReportThumbWidth, mReportThumbSpacing);
				int totalActions = runningMeasurement.getCount() + COMMON_ACTIONS_CURSOR.getCount();
				int numSpaces;

				// Spacers pad the special cells to the end of a grid row. With 4 columns and 2
				// actions, 2 spacers are added; with 5 actions, 4-(5-4)=3 spacers complete the
				// second row. With 3 columns and 7 actions the result is -1, so the loop adds
				// none.
				if (totalActions <= numColumns)
					numSpaces = numColumns - totalActions;
				else
					numSpaces = numColumns - (totalActions - numColumns);
				
				Log.v(TAG, "numColumns: " + numColumns + " totalActions: " + totalActions + " numSpaces: " + numSpaces);
					
				for(int i = 0;i < numSpaces; i++) {
					fillCursor.addRow(new Object[] { SPACER, 0, 0, 0, false, 0, null, null });
				}
				
				// The array order fixes the grid order: running measurement, actions, spacers,
				// then reports.
				Cursor[] cursors = new Cursor[] {
						runningMeasurement,
						COMMON_ACTIONS_CURSOR, 
						fillCursor, // fill cursor used for grid to fill gap from special cells
						cursor	// the content
				};
								
				MergeCursor mergeCursor = new MergeCursor(cursors);
				swapCursor(mergeCursor);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case REPORTS_LOADER:
				// The grid drops its cursor when the loader is reset.
				swapCursor(null);
				break;
		}
	}

	@Override
	public void restartLoader() {
		super.restartLoader();

		Log.v(TAG, "restartLoader()");

		// Restarts with a null bundle, and only if the loader was already created.
		if (getSupportLoaderManager().getLoader(REPORTS_LOADER) != null) {
			getSupportLoaderManager().restartLoader(REPORTS_LOADER, null, this);
		}
	}
}
