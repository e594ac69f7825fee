/*
 * Displays one report inside mReportView and, once per loaded report, renders that view into a
 * small PNG that the subclass stores through updateThumbnail. The report, the page helper and the
 * host activity come in through setters and getActivity, so setReport must run before
 * generatePreview or the edit item can act. generatePreview switches the subclass to its thumbnail
 * layout for the drawing, switches back, and then hides the progress view.
 * setImageViewGenerated(false) lets a later load render again.
 */
package com.soltador.common.fragment;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.activity.CommonReportActivity;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.common.helper.ReportHelper;
import com.soltador.objects.CommonReport;
import com.soltador.utilities.ImageHelper;

/**
 * Shows the pages of one report in mReportView and stores a thumbnail of its first page.
 */
public abstract class CommonReportFragment extends Fragment {

	public static final String TAG = "ReportFragment";

	private static final int THUMBNAIL_WIDTH = 240;

	/** Thumbnails show the top of the first page in the proportions of an A4 sheet. */
	private static final int THUMBNAIL_HEIGHT = 339;

	protected ViewGroup mReportView;
	private View mProgress;
	private CommonReportFragmentHelper mFragmentHelper;
	private ReportHelper<?> mReportHelper;
	private CommonReport mReport;
	private boolean mImageViewGenerated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not called and the edit item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report, container, false);
		mReportView = view.findViewById(R.id.report_view);
		mProgress = view.findViewById(R.id.report_progress);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, R.id.menu_edit_report, Menu.NONE, R.string.EditKey);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a loaded report the item falls through to the default handling; the host learns
		// whether a signature file exists so it can warn before editing.
		if (item.getItemId() == R.id.menu_edit_report && mReport != null) {
			((IReportFragmentListener) getActivity()).onEditReport(mReport.getSignatureFile() != null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public abstract void loadArguments(Bundle bundle);

	public abstract void runQueryLoader(int loaderId, Bundle bundle);

	protected abstract void showOnlyThumbnailViews();

	protected abstract void showEntireReport();

	protected abstract void updateThumbnail(long reportId, ContentValues values);

	/**
	 * Draws the top of the report with only its thumbnail pages shown, scaled to THUMBNAIL_WIDTH,
	 * and hands the PNG to updateThumbnail; once per loaded report.
	 */
	protected void generatePreview() {
		if (!mImageViewGenerated) {
			mImageViewGenerated = true;
			showOnlyThumbnailViews();
			// Before the first layout pass the view has width 0, so the screen width is used
			// instead to lay it out.
			int width = mReportView.getWidth() > 0 ? mReportView.getWidth() : getResources().getDisplayMetrics().widthPixels;
			// Measures with an exact width and unlimited height, then lays out, so the whole
			// report gets a size even when it is not yet on screen.
			mReportView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mReportView.layout(0, 0, width, mReportView.getMeasuredHeight());
			// For example, a width of 1080 gives a scale of about 0.222, so the 339-pixel-high
			// bitmap holds roughly the top 1525 pixels of the laid-out report; anything below that
			// is cut off.
			float scale = (float) THUMBNAIL_WIDTH / width;
			Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The white fill comes first so that any area the report does not cover is not left
			// transparent.
			canvas.drawColor(Color.WHITE);
			canvas.scale(scale, scale);
			mReportView.draw(canvas);
			ContentValues values = new ContentValues();
			values.put("thumbnail", ImageHelper.getBytes(bitmap));
			updateThumbnail(mReport.getId(), values);
			// Returns to the full layout after the thumbnail layout has been drawn.
			showEntireReport();
		}
		// Runs even when the thumbnail already exists, so every call ends with the progress view
		// hidden.
		showProgress(false);
	}

	protected void showProgress(boolean show) {
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void setImageViewGenerated(boolean generated) {
		mImageViewGenerated = generated;
	}

	protected CommonReportActivity getReportActivity() {
		return (CommonReportActivity) getActivity();
	}

	public CommonReportFragmentHelper getFragmentHelper() {
		return mFragmentHelper;
	}

	public void setFragmentHelper(CommonReportFragmentHelper fragmentHelper) {
		mFragmentHelper = fragmentHelper;
	}

	public void setReportHelper(ReportHelper<?> reportHelper) {
		mReportHelper = reportHelper;
	}

	public CommonReport getReport() {
		return mReport;
	}

	public void setReport(CommonReport report) {
		mReport = report;
	}
}
