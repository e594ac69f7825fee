/*
 * Shows the library's machines from a cursor that the subclass supplies through swapCursor, and
 * sends taps to the host CommonMachineLibraryDetailsActivity. Querying, searching and deleting are
 * left to the subclass: search text and confirmed deletions go to its abstract methods, with
 * deletions carrying the row's machine uuid. The adapter exists only after onViewCreated, so
 * swapCursor and the listeners depend on the view having been created first.
 */
package com.soltador.common.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;

/**
 * The machines of the library with a search box. A tap opens a machine; a long press offers to
 * delete it.
 */
public abstract class CommonMachineListFragment extends Fragment {

	/**
	 * Created in onViewCreated with no cursor, so the list shows its empty view until swapCursor
	 * hands one in.
	 */
	private SimpleCursorAdapter mAdapter;

	protected abstract void runQueryLoader(int loaderId, Bundle args);

	protected abstract boolean onQueryTextSubmit(String query);

	protected abstract boolean onQueryTextChange(String newText);

	protected abstract void deleteMachine(String machineUuid);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_machine_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Flags 0 registers no content observer, so the list changes only when a new cursor is
		// swapped in.
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[]{"machineid"}, new int[]{android.R.id.text1}, 0);
		ListView list = view.findViewById(R.id.machine_list);
		list.setEmptyView(view.findViewById(android.R.id.empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				((CommonMachineLibraryDetailsActivity) getActivity()).showMachine(getMachineUuid(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
				// The uuid is read now, while the position still matches the cursor, because the
				// dialog may be confirmed after the cursor changed.
				final String machineUuid = getMachineUuid(position);
				new AlertDialog.Builder(getActivity()).setTitle(R.string.DeleteMachineKey)
						.setNegativeButton(R.string.CancelKey, null)
						.setPositiveButton(R.string.DeleteKey, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteMachine(machineUuid);
							}
						}).show();
				// Returning true consumes the long press, so no tap opens the machine as well.
				return true;
			}
		});
		((SearchView) view.findViewById(R.id.machine_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The outer class is named explicitly because the listener's own methods have the
				// same names.
				return CommonMachineListFragment.this.onQueryTextSubmit(query);
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return CommonMachineListFragment.this.onQueryTextChange(newText);
			}
		});
	}

	private String getMachineUuid(int position) {
		// getItem moves the adapter's cursor to this row and returns that same cursor, so the read
		// below takes this row's value.
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		return cursor.getString(cursor.getColumnIndex("machineUuid"));
	}

	protected void swapCursor(Cursor cursor) {
		// CursorAdapter.swapCursor returns the previous cursor without closing it, and it is
		// dropped here; a null cursor empties the list.
		mAdapter.swapCursor(cursor);
	}
}
