/*
 * Card that edits a machine's id, offers the machines of a library cursor to pick from, and shows
 * the machine's QR tag. Edits and picks go to the parent fragment through OnMachineIdCardListener,
 * and a QR delete goes to the activity through OnQrCodeDeleteListener. Scans are started on the
 * activity, so their results arrive there with the request code. The host feeds data in through
 * setMachine and swapCursor, and either may come before the view exists: setMachine is replayed
 * from onViewCreated, and the cursor is only read when the user picks a machine.
 */
package com.soltador.common.view.cards;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.barcode.BarcodeCaptureActivity;
import com.soltador.common.util.AfterTextChangedWatcher;
import com.soltador.objects.Machine;

/**
 * Card with the machine id, a choice of the library's machines and the machine's QR code. The QR
 * scanner is started from the activity, which receives request 63 (assign) or 66 (look up).
 */
public class MachineIdCard extends Fragment {

	public static final String TAG = "MachineIdCard";

	public static final int REQUEST_ASSIGN_QR_CODE = 63;
	public static final int REQUEST_FIND_QR_CODE = 66;

	/**
	 * Implemented by the host fragment.
	 */
	public interface OnMachineIdCardListener {
		void onMachineIdEntered(String machineId);

		void onMachinePicked(String machineUuid);
	}

	/**
	 * Implemented by the host activity, which removes the code from the machine.
	 */
	public interface OnQrCodeDeleteListener {
		void onDeleteQrCode(String machineUuid);
	}

	private EditText mMachineId;
	private TextView mQrCode;
	private View mQrDelete;
	private Cursor mCursor;
	private Machine mMachine;
	/**
	 * True while setMachine writes the id field, so the text watcher does not report the host's
	 * own value back as a user edit.
	 */
	private boolean mUpdating;

	public static MachineIdCard newInstance() {
		return new MachineIdCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.machine_id_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMachineId = view.findViewById(R.id.machine_id_edit);
		mQrCode = view.findViewById(R.id.qr_code);
		mQrDelete = view.findViewById(R.id.qr_delete);
		mMachineId.addTextChangedListener(new AfterTextChangedWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!mUpdating && getParentFragment() instanceof OnMachineIdCardListener) {
					((OnMachineIdCardListener) getParentFragment()).onMachineIdEntered(s.toString());
				}
			}
		});
		view.findViewById(R.id.machine_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMachineChoice();
			}
		});
		view.findViewById(R.id.qr_assign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScanner(REQUEST_ASSIGN_QR_CODE);
			}
		});
		view.findViewById(R.id.qr_find).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScanner(REQUEST_FIND_QR_CODE);
			}
		});
		mQrDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no machine set, the activity receives a null uuid.
				if (getActivity() instanceof OnQrCodeDeleteListener) {
					((OnQrCodeDeleteListener) getActivity()).onDeleteQrCode(mMachine == null ? null : mMachine.getMachineUuid());
				}
			}
		});
		// Applies a machine given before the view existed; setMachine returns early on a null
		// machine.
		setMachine(mMachine);
	}

	private void startScanner(int requestCode) {
		// Started on the activity, not the fragment, so the activity's onActivityResult gets
		// REQUEST_ASSIGN_QR_CODE or REQUEST_FIND_QR_CODE.
		getActivity().startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class), requestCode);
	}

	/**
	 * Lists the machines of the last swapped cursor; the one chosen goes to the host.
	 */
	private void showMachineChoice() {
		// A missing or empty cursor shows no dialog.
		if (mCursor == null || !mCursor.moveToFirst()) {
			return;
		}
		final String[] ids = new String[mCursor.getCount()];
		final String[] uuids = new String[mCursor.getCount()];
		// Both arrays are filled by cursor position, so dialog item which maps to uuids[which];
		// with three rows, picking the second item sends uuids[1]. The loop leaves the cursor past
		// its last row.
		do {
			ids[mCursor.getPosition()] = mCursor.getString(mCursor.getColumnIndex("machineid"));
			uuids[mCursor.getPosition()] = mCursor.getString(mCursor.getColumnIndex("machineUuid"));
		} while (mCursor.moveToNext());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.MachineLibraryKey).setItems(ids, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getParentFragment() instanceof OnMachineIdCardListener) {
					((OnMachineIdCardListener) getParentFragment()).onMachinePicked(uuids[which]);
				}
			}
		}).show();
	}

	/**
	 * Shows the id and the QR code of the machine.
	 */
	public void setMachine(Machine machine) {
		mMachine = machine;
		// The machine is kept even when the view does not exist yet; a null machine leaves the
		// fields as they were.
		if (mMachineId == null || machine == null) {
			return;
		}
		// Only differing text is written, so the field is left untouched when it already holds the
		// machine's id.
		if (!TextUtils.equals(machine.getMachineId(), mMachineId.getText())) {
			mUpdating = true;
			mMachineId.setText(machine.getMachineId());
			mUpdating = false;
		}
		String code = machine.getValues().getAsString("tagUUID");
		// A null or empty tagUUID shows the no-code text and disables deleting.
		mQrCode.setText(TextUtils.isEmpty(code) ? getString(R.string.MachineNoQRCodeKey) : code);
		mQrDelete.setEnabled(!TextUtils.isEmpty(code));
	}

	public void swapCursor(Cursor cursor) {
		// Only the reference is kept; the card never closes the cursor.
		mCursor = cursor;
	}

	public int getNumberOfMachinesInLibrary() {
		return mCursor == null ? 0 : mCursor.getCount();
	}
}
