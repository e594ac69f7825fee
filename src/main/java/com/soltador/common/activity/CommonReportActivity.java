package com.soltador.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.IReportFragmentListener;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.utilities.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the report with id EXTRA_REPORT_ID and offers to edit, share (as a PDF of its pages) and
 * delete it.
 */
public abstract class CommonReportActivity extends ToolbarActivity implements IReportFragmentListener, CommonEditReportFragment.IFragmentListener {

	private static final String TAG = "CommonReportActivity";

	protected long mReportId;
	private ReportDBHelperInterface mReportDBHelper;

	protected abstract void deleteReport(long reportId);

	protected abstract void removeSignature(long reportId);

	protected abstract View[] getPages();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mReportId = getIntent().getLongExtra("EXTRA_REPORT_ID", 0);
		mReportDBHelper.markReportRead(mReportId);
	}

	protected void setReportDBHelper(ReportDBHelperInterface reportDBHelper) {
		mReportDBHelper = reportDBHelper;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_share_report, Menu.NONE, R.string.ShareKey);
		menu.add(Menu.NONE, R.id.menu_delete_report, Menu.NONE, R.string.DeleteReportKey);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_share_report) {
			shareReport();
		} else if (item.getItemId() == R.id.menu_delete_report) {
			showDeleteWarning();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Asks first; on confirmation clears the signature and opens the editor.
	 */
	public void showSignatureWarning(final long reportId) {
		new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
				.setTitle(getString(R.string.ReportSignatureWarningKey))
				.setNeutralButton(getString(R.string.CancelKey), null)
				.setPositiveButton(getString(R.string.EditKey), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeSignature(reportId);
						onEditReport(false);
					}
				})
				.create().show();
	}

	private void showDeleteWarning() {
		new SkfAlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
				.setTitle(getString(R.string.DeleteReportKey))
				.setNeutralButton(getString(R.string.CancelKey), null)
				.setPositiveButton(getString(R.string.DeleteReportKey), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReport(mReportId);
						// As on the grid: a deleted ongoing measurement is no longer held.
						TksaApplication application = (TksaApplication) getApplication();
						if (application.getOngoingMeasurement() != null && application.getOngoingMeasurement().getId() == mReportId) {
							application.setMeasurement(null);
						}
						finish();
					}
				})
				.create().show();
	}

	/**
	 * Draws every shown page onto a page of its own size in one PDF and offers it to share apps.
	 */
	private void shareReport() {
		PdfDocument document = new PdfDocument();
		for (View page : getPages()) {
			// A hidden page has no size to draw.
			if (page.getVisibility() != View.GONE) {
				PdfDocument.Page pdfPage = document.startPage(new PdfDocument.PageInfo.Builder(
						page.getWidth(), page.getHeight(), document.getPages().size() + 1).create());
				page.draw(pdfPage.getCanvas());
				document.finishPage(pdfPage);
			}
		}
		File file = new File(getCacheDir(), "reports/report_" + mReportId + ".pdf");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			document.writeTo(out);
		} catch (IOException e) {
			Log.e(TAG, "shareReport: " + e.getMessage());
			return;
		} finally {
			document.close();
		}
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.ShareKey)));
	}

	/**
	 * Nothing to do here: the report fragment loads the report again when it resumes.
	 */
	@Override
	public void onReportUpdated() {
	}
}
