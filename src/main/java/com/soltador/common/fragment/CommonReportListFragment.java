/*
 * Lists a machine's reports from a cursor the subclass supplies through swapCursor, showing the
 * "name" column and the "date" column formatted as a date. A tap hands the row id to the host
 * CommonMachineLibraryDetailsActivity as a report selection. The adapter exists only after
 * onViewCreated, so swapCursor must not run before the view is created.
 */
package com.soltador.common.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;

import java.util.Date;

/**
 * The reports of a machine by name and date. A tap opens the report.
 */
public abstract class CommonReportListFragment extends Fragment {

	private SimpleCursorAdapter mAdapter;

	public abstract void loadArguments(Bundle aBundle);

	protected abstract void runQueryLoader(int aCode, Bundle aBundle);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[]{"name", "date"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Returning false lets the adapter bind the name, and a null date, as plain text
				// by itself.
				if (view.getId() != android.R.id.text2 || cursor.isNull(columnIndex)) {
					return false;
				}
				((TextView) view).setText(DateFormat.getDateFormat(getActivity()).format(new Date(cursor.getLong(columnIndex))));
				return true;
			}
		});
		ListView list = view.findViewById(R.id.report_list);
		list.setEmptyView(view.findViewById(android.R.id.empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				((CommonMachineLibraryDetailsActivity) getActivity()).onReportSelected(false, id);
			}
		});
	}

	public void swapCursor(Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}
}
