/*
 * Shows one report read from the reports content provider, using the id stored under
 * "ARG_REPORT_ID" in the fragment arguments. onResume registers an inflation listener on the
 * ReportFragmentHelper and then starts a cursor loader for that id. onLoadFinished builds a
 * ValuesReport from the first row, adds measurement and picture rows from the following rows,
 * stores the report and asks the helper to build the page views. When the helper reports
 * inflation, the listener attaches the data, sets the toolbar title and calls generatePreview.
 * showOnlyThumbnailViews and showEntireReport hide or show the second page and the extra photos
 * page.
 */
package com.soltador.values.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soltador.common.R;
import com.soltador.common.activity.CommonReportActivity;
import com.soltador.common.activity.ToolbarActivity;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.helper.ReportHelper;
import com.soltador.objects.ReportPicture;
import com.soltador.values.helper.ReportFragmentHelper;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

public class ReportFragment extends CommonReportFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAGS = "REPORTFRAGMENT";
	
	/**
	 * Single loader id for this fragment; runQueryLoader always starts or restarts this id,
	 * whatever code it is given.
	 */
	private static final int REPORT_ID_LOADER = 4542;

	/**
	 * Instantiates a new report fragment with specific arguments.
	 *
	 * @param reportId the report id
	 * @return the report fragment
	 */
	
	@Deprecated
	public static ReportFragment newInstance(final long reportId) {
		final ReportFragment fragment = new ReportFragment();
		final Bundle bundle = new Bundle();
		// Same key that onResume and loadArguments check before starting a load.
		bundle.putLong("ARG_REPORT_ID", reportId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Instantiates a new report fragment with specific arguments.
	 * 
	 * @param aBundle the a bundle
	 * @return the report fragment
	 */

	public static ReportFragment newInstance(Bundle aBundle) {
		final ReportFragment fragment = new ReportFragment();
		// A null bundle becomes an empty one, so getArguments is never null; without the id key,
		// no load is started.
		final Bundle bundle = aBundle == null ? new Bundle() : aBundle;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAGS, "onCreate: ");
		// The helper is set here so that onResume and onLoadFinished can cast it to
		// ReportFragmentHelper.
		setFragmentHelper(new ReportFragmentHelper(getActivity()));
	}
	
	@Override
	public void onResume() {
		super.onResume();

        ((ReportFragmentHelper)getFragmentHelper()).setValuesReportsInflatedListener(new ReportFragmentHelper.ValuesReportsInflatedListener() {
            @Override
            public void onAddPage(View view) {
				// Page views are appended to mReportView in the order the helper hands them over.
				mReportView.addView(view);
            }
			@Override
			public void onReportInflated(View rootView) {
                ValuesReport report = (ValuesReport) getReport();
                // A NullPointerException while attaching data is only printed, so the
                // ReportHelper, title and preview are still set.
                try {
                    ((ReportFragmentHelper) getFragmentHelper()).attachReportData(mReportView, report);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                setReportHelper(new ReportHelper<ValuesReport>(report));
                if(getActivity() instanceof CommonReportActivity){
					// TextUtils.isEmpty is true for null as well as "", so an unnamed report gets
					// the generic report title.
					if(!TextUtils.isEmpty(report.getName())){
						((ToolbarActivity)getActivity()).setToolbarTitle(report.getName());
					}else{
						((ToolbarActivity)getActivity()).setToolbarTitle(getString(R.string.ReportKey));
					}

				}
				// The preview is generated only after the data has been attached to the inflated
				// views.
				generatePreview();
			}
		});

		// Each resume reloads the report, but only when the arguments carry a report id.
		if(getArguments()!= null && getArguments().containsKey("ARG_REPORT_ID")) {
			runQueryLoader(REPORT_ID_LOADER,getArguments());
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAGS, "onViewCreated: ");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // onLoadFinished already destroys the loader after a successful load, so it may be gone
        // here.
        if(getLoaderManager().getLoader(REPORT_ID_LOADER) != null) {
            getLoaderManager().destroyLoader(REPORT_ID_LOADER);
        }
	}
	
	@Override
	public void loadArguments(final Bundle aBundle) {
		// Logs "args" when a bundle is given and "null" otherwise.
		com.soltador.utilities.Log.d(TAG, "loadArguments(" + (aBundle != null ? "args" : aBundle) + ")");
		if (aBundle != null && aBundle.containsKey("ARG_REPORT_ID"))
			runQueryLoader(REPORT_ID_LOADER, aBundle);
	}
	
	@Override
	protected void showOnlyThumbnailViews() {
		// With only one child view there is nothing to hide.
		if (mReportView.getChildCount() > 1) {
			// make all pages except first one invisible
			for (int i = 0; i < mReportView.getChildCount(); i++) {
				// Pages are matched by view id, so every child with the report_page_2 id is
				// hidden.
				if (mReportView.getChildAt(i).getId() == com.soltador.values.R.id.report_page_2) {
					mReportView.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
		
		// The extra photos page is searched in the whole view tree and hidden only if it exists.
		if(mReportView.findViewById(R.id.report_extra_photos_page) != null)
			mReportView.findViewById(R.id.report_extra_photos_page).setVisibility(View.GONE);
	}

	   @Override
	    protected void showEntireReport() {
	        if (mReportView.getChildCount() > 1) {
	            // make all pages except first one visible again
	            for (int i = 0; i < mReportView.getChildCount(); i++) {
	                if (mReportView.getChildAt(i).getId() == com.soltador.values.R.id.report_page_2) {
	                    mReportView.getChildAt(i).setVisibility(View.VISIBLE);
	                }
	            }
	        }

	        // The extra photos page is shown if at least one slot holds a picture; slots are
	        // null-padded in onLoadFinished.
	        for (int i = 0; i < getReport().getExtraPhotos().size(); i++) {
	            if (getReport().getExtraPhotos().get(i) != null) {
	                mReportView.findViewById(R.id.report_extra_photos_page).setVisibility(View.VISIBLE);
	                break;
	            }
	        }

	        showProgress(false);
	 }

	    
	@Override
	protected void updateThumbnail(final long aReportId, final ContentValues values) {
		// The key is added to the caller's ContentValues object before the update.
		values.put("ignore_notifications", true);
		// Updates only the report row whose id is appended to REPORTS_URI.
		getActivity().getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, aReportId), values, null, null);
	}
	
	@Override
	public void runQueryLoader(final int aCode, final Bundle aBundle) {
		com.soltador.utilities.Log.d(TAGS, "runQueryLoader(" + aCode + ", args)");

		// A loader that is not yet registered is initialised; an existing one is restarted so that
		// a new bundle and id take effect.
		if (getLoaderManager().getLoader(aCode) == null) {
			getLoaderManager().initLoader(REPORT_ID_LOADER, aBundle, this);
		} else {
			getLoaderManager().restartLoader(REPORT_ID_LOADER, aBundle, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		switch (id) {
		case REPORT_ID_LOADER:
			// Null projection, selection and sort leave the choice of columns and rows to the
			// provider for this report URI.
			return new CursorLoader(
					getActivity(),							// Context
					ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, bundle.getLong("ARG_REPORT_ID")),
					null,								// Columns
					null,								// Selection
					null,								// Selection args
					null);								// Sort
		}
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor aData) {
		switch (loader.getId()) {
		case REPORT_ID_LOADER:
			// For an empty cursor, the current view and report are left unchanged.
			if(aData.moveToFirst()) {
				mReportView.removeAllViews();
				// The first row is read as the report itself; the rows after it are measurements
				// or pictures.
				ValuesReport newReport = new ValuesReport(aData);

				// getReportActivity may throw a ClassCastException; it is ignored, so the report
				// still loads without a title.
				try {
					if (!TextUtils.isEmpty(newReport.getName())) {
						getReportActivity().setToolbarTitle(newReport.getName());
					} else {
						getReportActivity().setToolbarTitle(R.string.ReportKey);
					}

				} catch (ClassCastException e) {
				}
				
				// The photo list is padded with nulls up to the maximum, so set(photoIndex) below
				// works for any index under it. For example, with a maximum of 4 and 1 stored
				// photo, 3 nulls are added, giving size 4.
				if (newReport.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos)) {
					while (newReport.getExtraPhotos().size() < getResources().getInteger(R.integer.max_extra_report_photos))
						newReport.getExtraPhotos().add(null);
				}

				boolean hasImageData = false;
				while (aData.moveToNext()) {
					// Each row is classified by which columns it has, so a row can add a
					// measurement, a picture, or both.
					if (aData.getColumnIndex("roll_m") > -1)
						newReport.getMeasurements().add(new ValuesMeasurementResult(aData));
					if (aData.getColumnIndex("photoIndex") > -1) {
						ReportPicture lPicture = new ReportPicture(aData);
						// The picture replaces the slot at its own photo index instead of being
						// appended.
						newReport.getExtraPhotos().set(lPicture.getPhotoIndex(), lPicture);
						hasImageData = true;
					}
				}

				Log.d(TAGS, "onLoadFinished: ");
				setReport(newReport);
				// Clearing this flag marks the image as not yet generated for the new report.
				setImageViewGenerated(false);

				// The page count depends only on how many measurements were read.
				int nbrOfPages = ((ReportFragmentHelper)getFragmentHelper()).decideNumberOfPages(newReport.getMeasurements().size());
				Log.d(TAGS, "onLoadFinished: nbrOfPages " + nbrOfPages);
				((ReportFragmentHelper)getFragmentHelper()).createReportView(getActivity(), mReportView, nbrOfPages, hasImageData);

				// The loader is dropped after one successful result; a later resume or
				// loadArguments call starts a new one.
				getLoaderManager().destroyLoader(REPORT_ID_LOADER);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			// No cursor is kept from this loader, so a reset needs no cleanup.
			case REPORT_ID_LOADER:
				break;
		}
	}
}
