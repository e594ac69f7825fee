package com.soltador.common.fragment;

/**
 * A settings screen as its host activity sees it.
 */
public interface ISettingsFragment {

	void updateLogo();

	void updateDevices();

	/**
	 * Setting changes the host activity stores.
	 */
	interface SettingsFragmentListener {
		void onAutoMeasure(boolean value);
		void onUseExtendedFilter(boolean value);
		void onFilterLengthChanged(int length);
	}
}
