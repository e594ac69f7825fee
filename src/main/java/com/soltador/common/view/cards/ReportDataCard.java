/*
 * Card that loads a report's name, machine id, company, operator and notes into edit fields and
 * writes them back on request. setReport and applyTo both need the view from onCreateView and a
 * report with a machine and a company. showCheckBox offers a library machine id in place of the
 * typed one; hideCheckBox only hides that box.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Company;

/**
 * Card with the editable data of a report: name, machine id, company, operator and notes.
 */
public class ReportDataCard extends FontHandlingFragment {

	public static final String TAG = "ReportDataCard";

	private EditText mName;
	private EditText mMachineId;
	private EditText mCompany;
	private EditText mOperator;
	private EditText mNotes;
	private CheckBox mMachineIdCheckBox;

	public static ReportDataCard newInstance() {
		return new ReportDataCard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fields are bound here rather than in onViewCreated, so setReport works as soon as the
		// view is returned.
		View view = inflater.inflate(R.layout.report_data_card, container, false);
		mName = view.findViewById(R.id.edit_report_name);
		mMachineId = view.findViewById(R.id.edit_machine_id);
		mCompany = view.findViewById(R.id.edit_company);
		mOperator = view.findViewById(R.id.edit_operator);
		mNotes = view.findViewById(R.id.edit_notes);
		mMachineIdCheckBox = view.findViewById(R.id.machine_id_checkbox);
		return view;
	}

	public void setReport(CommonReport report) {
		mName.setText(report.getName());
		mMachineId.setText(report.getMachine().getMachineId());
		mCompany.setText(report.getCompany().getCompany());
		mOperator.setText(report.getCompany().getOperator());
		mNotes.setText(report.getNotes());
	}

	/**
	 * Writes the fields into the report; the company keeps its logo.
	 */
	public void applyTo(CommonReport report) {
		report.setName(mName.getText().toString());
		report.getMachine().setMachineId(mMachineId.getText().toString());
		// A new Company replaces the old one, taking its logo filename across.
		report.setCompany(new Company(mCompany.getText().toString(), mOperator.getText().toString(), report.getCompany().getLogoFilename()));
		report.setNotes(mNotes.getText().toString());
	}

	/**
	 * Offers to take the machine id the library now has for the report's machine.
	 */
	public void showCheckBox(final String machineId) {
		// Captured once per call: checking the box writes the library id and unchecking restores
		// this text, losing edits made in between. With P-12 typed and P-12B offered, check gives
		// P-12B and uncheck gives P-12.
		final String reportMachineId = mMachineId.getText().toString();
		mMachineIdCheckBox.setText(getString(R.string.ReportUseMachineIdKey, machineId));
		mMachineIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mMachineId.setText(isChecked ? machineId : reportMachineId);
			}
		});
		mMachineIdCheckBox.setVisibility(View.VISIBLE);
	}

	public void hideCheckBox() {
		// Only hides the box; its checked state and listener stay.
		mMachineIdCheckBox.setVisibility(View.GONE);
	}
}
