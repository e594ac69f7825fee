/*
 * Settings card whose company and operator fields mirror the default shared preferences under the
 * keys company and operator. Each field is filled from the stored value when the view is created,
 * and every edit is written straight back.
 */
package com.soltador.common.view.cards;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.util.AfterTextChangedWatcher;

/**
 * Settings card for the company and operator that new reports carry.
 */
public class ReportTemplateCard extends Fragment {

	public static ReportTemplateCard newInstance() {
		return new ReportTemplateCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.report_template_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bind((EditText) view.findViewById(R.id.template_company), "company");
		bind((EditText) view.findViewById(R.id.template_operator), "operator");
	}

	/**
	 * Shows the stored text and stores each edit under the key.
	 */
	private void bind(EditText field, final String key) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// An unset key shows as empty text. The text is set before the watcher is added, so
		// loading does not write back.
		field.setText(prefs.getString(key, ""));
		field.addTextChangedListener(new AfterTextChangedWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// commit writes synchronously on each keystroke, so the stored value follows the
				// field keystroke by keystroke.
				prefs.edit().putString(key, s.toString()).commit();
			}
		});
	}
}
