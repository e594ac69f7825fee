/*
 * Shows a settings card whose row, when tapped, opens the system app-details screen for the app's
 * own package.
 */
package com.soltador.common.view.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;

/**
 * Settings card that opens the system settings of this app.
 */
public class AndroidSettingsCard extends Fragment {

	/**
	 * Takes no arguments; the card keeps no state.
	 */
	public static AndroidSettingsCard newInstance() {
		return new AndroidSettingsCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.android_settings_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The click listener is attached once the inflated row exists.
		view.findViewById(R.id.android_settings_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package URI built from the running context's package name selects the app
				// whose details screen opens.
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", v.getContext().getPackageName(), null)));
			}
		});
	}
}
