/*
 * Builds the home grid from one cursor in which action cells and stored reports share the "_id"
 * column, with negative ids marking cells that are not reports. The subclass loads the reports,
 * merges them with COMMON_ACTIONS_CURSOR and passes the result to swapCursor. ReportGridAdapter
 * then draws each cell according to its id. The click listeners send report ids to
 * onReportSelected or onDeleteReport, and every other negative id except the spacer to
 * onActionSelected, all on the host AbstractGridActivity. Thumb width and spacing come from
 * resources so the subclass can size the grid with getNumberOfColumns.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.soltador.common.R;
import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;

/**
 * Grid of the action cells and the stored reports. The subclass loads the reports and hands the
 * merged cursor to swapCursor. Ids: -1 running measurement, -1000 spacer, the ACTION_ ids for the
 * action cells, and the report ids.
 */
public abstract class CommonReportGridFragment<T extends CommonReport, M extends Machine> extends Fragment {

	public static final long RUNNING_MEASUREMENT = -1;
	public static final long SPACER = -1000;
	public static final long ACTION_NEW_MEASUREMENT = -2;
	public static final long ACTION_LIBRARY = -3;
	public static final long ACTION_SETTINGS = -4;

	/**
	 * Despite its constant-style name this is an instance field, so each fragment builds its own
	 * three action rows in the constructor. Each row has eight values, so MINIMAL_COLUMNS must
	 * name eight columns or MatrixCursor.addRow throws.
	 */
	protected final MatrixCursor COMMON_ACTIONS_CURSOR = new MatrixCursor(CommonMeasurementDetailsContract.MINIMAL_COLUMNS);

	/**
	 * Pixel sizes are read in onCreateView, so they stay zero before the view exists.
	 */
	protected int mReportThumbWidth;
	protected int mReportThumbSpacing;

	private ReportGridAdapter mAdapter;

	public CommonReportGridFragment() {
		COMMON_ACTIONS_CURSOR.addRow(new Object[] { ACTION_NEW_MEASUREMENT, 0, 0, 0, 0, 0, null, null });
		COMMON_ACTIONS_CURSOR.addRow(new Object[] { ACTION_LIBRARY, 0, 0, 0, 0, 0, null, null });
		COMMON_ACTIONS_CURSOR.addRow(new Object[] { ACTION_SETTINGS, 0, 0, 0, 0, 0, null, null });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_report_grid, container, false);
		mReportThumbWidth = getResources().getDimensionPixelSize(R.dimen.report_thumb_width);
		mReportThumbSpacing = getResources().getDimensionPixelSize(R.dimen.report_thumb_spacing);
		mAdapter = new ReportGridAdapter(getActivity());
		GridView gridView = rootView.findViewById(R.id.reportGridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractGridActivity host = (AbstractGridActivity) getActivity();
				// Report ids are zero or more; the host gets true when the report's "unread"
				// column is 0, meaning it was already read.
				if (id >= 0) {
					Cursor cursor = (Cursor) mAdapter.getItem(position);
					host.onReportSelected(cursor.getInt(cursor.getColumnIndexOrThrow("unread")) == 0, id);
				} else if (id != SPACER) {
					// The running measurement (-1) and the three action ids reach the host here;
					// the spacer cell does nothing.
					host.onActionSelected(id);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves long presses on action, spacer and running-measurement
				// cells unhandled, so only reports offer deletion.
				if (id < 0) {
					return false;
				}
				((AbstractGridActivity) getActivity()).onDeleteReport(id);
				return true;
			}
		});
		return rootView;
	}

	public LoaderManager getSupportLoaderManager() {
		return LoaderManager.getInstance(this);
	}

	protected boolean isMeasurementOngoing() {
		return ((TksaApplication) getActivity().getApplication()).getOngoingMeasurement() != null;
	}

	/**
	 * The column count of the grid view for this width, as its auto_fit mode counts them.
	 */
	protected int getNumberOfColumns(int width, int thumbWidth, int spacing) {
		// Example: a width of 1000 with thumbs of 300 and spacing of 20 gives (1000 + 20) / 320 =
		// 3 columns, because the added spacing covers the last column needing no gap after it. A
		// width narrower than one thumb still yields 1.
		return Math.max(1, (width + spacing) / (thumbWidth + spacing));
	}

	/**
	 * The old cursor is not closed: COMMON_ACTIONS_CURSOR is part of every merged cursor.
	 */
	protected void swapCursor(Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	/**
	 * The subclass restarts its loader; the cells themselves need nothing more.
	 */
	public void restartLoader() {
	}

	private static class ReportGridAdapter extends CursorAdapter {

		ReportGridAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.item_report_grid, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The cursor must contain an "_id" column, which CursorAdapter itself also needs.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			ImageView image = view.findViewById(R.id.grid_cell_image);
			TextView text = view.findViewById(R.id.grid_cell_text);
			TextView unread = view.findViewById(R.id.grid_cell_unread);
			// Cell views are recycled, so visibility, background, text colour, image and unread
			// marker are reset on every bind before the id-specific part runs.
			view.setVisibility(id == SPACER ? View.INVISIBLE : View.VISIBLE);
			view.setBackgroundResource(id < 0 ? R.drawable.grid_action_bg : R.drawable.grid_report_bg);
			text.setTextColor(context.getResources().getColor(id < 0 ? R.color.white : R.color.black, null));
			image.setVisibility(id < 0 ? View.GONE : View.VISIBLE);
			unread.setVisibility(View.GONE);
			if (id == RUNNING_MEASUREMENT) {
				text.setText(R.string.MenuResumeKey);
			} else if (id == ACTION_NEW_MEASUREMENT) {
				text.setText(R.string.NewMeasurementKey);
			} else if (id == ACTION_LIBRARY) {
				text.setText(R.string.MachineLibraryKey);
			} else if (id == ACTION_SETTINGS) {
				text.setText(R.string.SettingsKey);
			} else if (id >= 0) {
				// A report with no thumbnail stored shows the placeholder drawable instead.
				byte[] thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail"));
				if (thumbnail != null) {
					image.setImageBitmap(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
				} else {
					image.setImageResource(R.drawable.grid_thumb_placeholder);
				}
				long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
				// "date" holds milliseconds and is shown as the device's date format and time
				// format joined by a space.
				text.setText(DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date));
				// A non-zero "unread" value shows the marker for reports that have not been
				// opened.
				if (cursor.getInt(cursor.getColumnIndexOrThrow("unread")) != 0) {
					unread.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
