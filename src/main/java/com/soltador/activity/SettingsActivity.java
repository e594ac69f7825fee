/*
 * Hosts the settings fragment and saves each changed setting to default shared preferences under
 * its own key. The fragment is found by tag or created and added once.
 */
package com.soltador.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.soltador.common.activity.AbstractSettingsActivity;
import com.soltador.values.fragment.SettingsFragment;

public class SettingsActivity extends AbstractSettingsActivity implements SettingsFragment.SettingsFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored by the manager is picked up first, so a new one is added only when
        // none exists.
        setSettingsFragment((SettingsFragment) getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG));
        if (getSettingsFragment() == null) {
            setSettingsFragment(SettingsFragment.newInstance());
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.container, (Fragment) getSettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }

    /**
     * Each callback writes one key using commit(), which saves synchronously before returning.
     */
    @Override
    public void onPrecisionChanged(float precision) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(
                "precision", precision).commit();
    }

    @Override
    public void onUseTolerances(boolean useTolerance) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                "use_tolerance", useTolerance).commit();
    }

    @Override
    public void onToleranceChanged(float toleranceValue) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(
                "tolerance_value", toleranceValue).commit();
    }

    @Override
    public void onAutoLengthChanged(int autoLength) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(
                "auto_measure_interval", autoLength).commit();
    }

}
