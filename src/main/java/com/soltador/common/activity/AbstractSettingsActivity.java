package com.soltador.common.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.fragment.ISettingsFragment;

/**
 * Hosts a settings fragment in R.id.container and stores the settings its listener reports.
 */
public abstract class AbstractSettingsActivity extends AppCompatActivity implements ISettingsFragment.SettingsFragmentListener {

	private ISettingsFragment mSettingsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.SettingsKey);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	protected void setSettingsFragment(ISettingsFragment fragment) {
		mSettingsFragment = fragment;
	}

	protected ISettingsFragment getSettingsFragment() {
		return mSettingsFragment;
	}

	@Override
	public void onAutoMeasure(boolean value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("auto_measure", value).commit();
	}

	@Override
	public void onUseExtendedFilter(boolean value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("extended_filter", value).commit();
	}

	@Override
	public void onFilterLengthChanged(int length) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("filter_length", length).commit();
	}
}
