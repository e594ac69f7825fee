/*
 * Shows the settings screen for a ValuesMachine as a list of cards. It links two of them, the
 * automatic measurement length and the extended filter length, so that dragging either slider
 * pushes the other along. The base class builds the cards through addCards and refreshes them
 * through updateCards and the update overrides, which read SharedPreferences into this fragment's
 * fields. onStart then hooks listeners onto whichever cards exist. Every change is passed to the
 * host activity, which onAttach must capture as the SettingsFragmentListener before any card
 * callback fires.
 */
package com.soltador.values.fragment;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.soltador.activity.SettingsActivity;
import com.soltador.common.fragment.CommonSettingsFragment;
import com.soltador.common.fragment.ISettingsFragment;
import com.soltador.common.view.cards.AndroidSettingsCard;
import com.soltador.common.view.cards.ExtendedFilterCard;
import com.soltador.common.view.cards.ImperialUnitCard;
import com.soltador.common.view.cards.MeasuringHardwareCard;
import com.soltador.common.view.cards.MeasuringUnitCard;
import com.soltador.common.view.cards.ReportTemplateCard;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.views.cards.AutomaticMeasurementCard;
import com.soltador.values.views.cards.ValuesMeasuringUnitCard;

public class SettingsFragment extends CommonSettingsFragment<ValuesMachine> {
	
	public static final String TAG = "SettingsFragment";
	
	/**
	 * Host activity, set in onAttach; every card callback reports through it.
	 */
	private SettingsFragmentListener mFragmentListener;
	private SettingsActivity mSettingsActivity;
	
	/**
	 * Mirrors of the stored settings, refreshed from preferences by the update methods and by the
	 * card callbacks; the two on-flags decide whether moving one slider drags the other.
	 */
	private boolean mUsingAutomaticMeasurement;
	private int mAutomaticMeasurementLength;
	private int mAutomaticMeasurementProgress;
	
	private boolean mUsingExtendedFilter;
	private int mExtendedFilterLength;
	private int mExtendedFilterProgress;
	
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
	
	/**
	 * Registers seven cards with the base class; getCard later looks them up by class, and every
	 * lookup below is null-checked.
	 */
	protected void addCards() {
		addCardFragments(
				ReportTemplateCard.newInstance(),
				AutomaticMeasurementCard.newInstance(),
				ExtendedFilterCard.newInstance(),
				MeasuringHardwareCard.newInstance(),
				ValuesMeasuringUnitCard.newInstance(),
				ImperialUnitCard.newInstance(),
				AndroidSettingsCard.newInstance());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		AutomaticMeasurementCard automaticMeasurementCard = getCard(AutomaticMeasurementCard.class);
		if(automaticMeasurementCard != null) {
			automaticMeasurementCard.setListener(new AutomaticMeasurementCard.OnAutomaticMeasurementCardChangedListener() {
				
				// Filter slider index captured when the auto slider drag begins, -1 outside a
				// drag; it caps the filter moves below, so the filter is never set above where it
				// stood at drag start.
				int storedFilterLengthIndex = -1;
				
				@Override
				public void onToggleAutomaticMeasurement(boolean value) {
					mUsingAutomaticMeasurement = value;
					mFragmentListener.onAutoMeasure(value);
				}
				
				@Override
				public void onSeekbarUpdated(int length) {
					mAutomaticMeasurementLength = length;
					
					if(mUsingExtendedFilter) {
						ExtendedFilterCard extendedFilterCard = getCard(ExtendedFilterCard.class);
						if(extendedFilterCard != null) {
							
							// Set extended filter length to auto measure length if filter length is currently larger than auto measure length
							int currentFilterIndex = convertProgressToSeconds(extendedFilterCard.getProgress());
							// The auto length is now shorter than the filter, so the filter is
							// pulled down to the same seconds, but no higher than the stored
							// index. Example: filter at index 6 (8 s), auto dragged to 5 s gives
							// index 3, min(3, 6) = 3, so the filter shows 5 s and 5 is reported.
							if(mAutomaticMeasurementLength < currentFilterIndex) {
								int finalIndex = convertSecondsToProgress(mAutomaticMeasurementLength);
								extendedFilterCard.setProgress(finalIndex < storedFilterLengthIndex ? finalIndex : storedFilterLengthIndex);
								
								finalIndex = finalIndex < storedFilterLengthIndex ? finalIndex : storedFilterLengthIndex;
								finalIndex = convertProgressToSeconds(finalIndex);
								mFragmentListener.onFilterLengthChanged(finalIndex);
								
							} else {
								
								// Set extended filter length to one higher than the auto measure length if auto measure length is longer
								currentFilterIndex = extendedFilterCard.getProgress() + 1;
								int tempIndex = convertProgressToSeconds(currentFilterIndex);
								// The auto length has passed the filter's next step, so the filter
								// moves up toward the auto length but stops at the stored index.
								// Example: stored 6, filter earlier pushed to 3, auto now 10 s;
								// the next step is index 4 = 6 s, 10 > 6, index 8 is capped to 6,
								// and the filter returns to 8 s.
								if(mAutomaticMeasurementLength > tempIndex) {
									int finalIndex = convertSecondsToProgress(mAutomaticMeasurementLength);
									extendedFilterCard.setProgress(finalIndex < storedFilterLengthIndex ? finalIndex : storedFilterLengthIndex);
									
									finalIndex = finalIndex < storedFilterLengthIndex ? finalIndex : storedFilterLengthIndex;
									finalIndex = convertProgressToSeconds(finalIndex);
									mFragmentListener.onFilterLengthChanged(finalIndex);
								}
							}
						}
					}
				}
				
				@Override
				public void onSeekbarStarted(int length) {
					// Store a copy of the filter length in case for setting back after the auto length is modified
					ExtendedFilterCard extendedFilterCard = getCard(ExtendedFilterCard.class);
					if(extendedFilterCard != null) {
						// Taken once per drag so that updates during the drag can restore the
						// filter to this value.
						storedFilterLengthIndex = extendedFilterCard.getProgress();
					}
				}
				
				@Override
				public void onSeekbarFinished(int length) {
					int milliseconds = length * 1000;	// convert to milliseconds
					// Clearing the index marks the end of the drag.
					storedFilterLengthIndex = -1;
					mFragmentListener.onAutoLengthChanged(milliseconds);
				}
				
				@Override
				public void onCardClicked(AutomaticMeasurementCard view) {
					
				}
			});
		}
		
		ExtendedFilterCard extendedFilterCard = getCard(ExtendedFilterCard.class);
		if(extendedFilterCard != null) {
			extendedFilterCard.setListener(new ExtendedFilterCard.OnExtendedFilterCardChangedListener() {
				
				// Auto slider index captured when the filter drag starts, -1 otherwise; it acts as
				// a floor, so the auto slider is never set below where it stood at drag start.
				int storedAutoLengthIndex = -1;
				
				@Override
				public void onToggledExtendedFilter(boolean value) {
					mUsingExtendedFilter = value;
					mFragmentListener.onUseExtendedFilter(value);
				}

				@Override
				public void onSeekbarUpdated(int length) {
					mExtendedFilterLength = length;
					
					if(mUsingAutomaticMeasurement) {
						
						AutomaticMeasurementCard autoMeasCard = getCard(AutomaticMeasurementCard.class);
						ExtendedFilterCard extendedFilterCard = getCard(ExtendedFilterCard.class);
						if(extendedFilterCard != null && autoMeasCard != null) {
							
							// Set auto measure length to one higher than the extended filter if filter length is larger than the current auto measure length
							int filterIndex;
							// The auto slider position indexes R.array.autoMeasureLengths, and the
							// filter length is compared against that entry.
							int autoMeasLength = getResources().getIntArray(R.array.autoMeasureLengths)[autoMeasCard.getProgress()];
							// The filter is longer than the current auto entry, so the auto slider
							// rises by one step per update, or jumps to the stored index if that
							// is higher, and the chosen entry is reported in milliseconds. With
							// stored index 4 and auto at 2, the slider goes to 4, not 3.
							if(length > autoMeasLength) {
								filterIndex = autoMeasCard.getProgress() + 1;
								filterIndex = filterIndex > storedAutoLengthIndex ? filterIndex : storedAutoLengthIndex;
								
								autoMeasCard.setProgress(filterIndex);
								
								filterIndex = filterIndex > storedAutoLengthIndex ? filterIndex : storedAutoLengthIndex;
								filterIndex = getResources().getIntArray(R.array.autoMeasureLengths)[filterIndex];			
								mFragmentListener.onAutoLengthChanged(filterIndex * 1000);
								
							} else {
								
								// Set auto measure length to one less than the extended filter if filter length is smaller than the current auto measure length
								filterIndex = autoMeasCard.getProgress() - 1;
								
								// The index is clamped to 0 only for this lookup, so at the bottom
								// step the comparison uses the first entry.
								autoMeasLength = getResources().getIntArray(R.array.autoMeasureLengths)[filterIndex >= 0 ? filterIndex : 0];
								// The auto slider steps down only when the filter fits in the next
								// lower entry, and never below the stored index: with stored 3 and
								// progress 5 it moves to 4; with progress 3 it stays at 3.
								if(length <= autoMeasLength) {
									filterIndex = storedAutoLengthIndex > filterIndex ? storedAutoLengthIndex : filterIndex;
									autoMeasCard.setProgress(filterIndex);
									
									filterIndex = storedAutoLengthIndex > filterIndex ? storedAutoLengthIndex : filterIndex;
									filterIndex = getResources().getIntArray(R.array.autoMeasureLengths)[filterIndex];			
									mFragmentListener.onAutoLengthChanged(filterIndex * 1000);
								}
							}
						}		
					}
				}
				
				@Override
				public void onSeekbarStarted(int length) {
					// Store a copy of the auto measure length in case for setting back after the auto length is modified
					AutomaticMeasurementCard autoMeasCard = getCard(AutomaticMeasurementCard.class);
					if(autoMeasCard != null) {
						// Read once per drag so that filter updates can push the auto slider back
						// to this value.
						storedAutoLengthIndex = autoMeasCard.getProgress();
					}
				}
				
				@Override
				public void onSeekbarFinished(int length) {
					Log.d(TAG, "onExtendedFilterChanged(" + length + ")");
					// Ends the drag so the next drag captures a fresh floor.
					storedAutoLengthIndex = -1;
					mFragmentListener.onFilterLengthChanged(length);
				}
				
				@Override
				public void onCardClicked(ExtendedFilterCard view) {
					
				}
			});
		}
		
		ValuesMeasuringUnitCard measuringUnitCard = getCard(ValuesMeasuringUnitCard.class);
		if(measuringUnitCard != null) {
			measuringUnitCard.setListener(new ValuesMeasuringUnitCard.OnValuesMeasuringUnitCardChangedListener() {
				
				@Override
				public void onCardClicked(MeasuringUnitCard view) {
					
				}

				@Override
				public void onResolutionChanged(float resolution) {
					// Precision goes straight to the host; no field here keeps it.
					mFragmentListener.onPrecisionChanged(resolution);
				}

				@Override
				public void onMeasuringUnitChanged(ValueFormatter.DisplayUnit unit) {
					// A unit change only refreshes the imperial unit card; the unit itself is not
					// sent to the host from here.
					updateImperialUnitCard();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach()");
		
		// This cast runs outside the try, so only the listener cast below carries the explanatory
		// message.
		this.mSettingsActivity = (SettingsActivity) activity;
		
		try {
			// The host must implement the listener; otherwise attaching fails at once with a
			// message naming the activity.
			mFragmentListener = (SettingsFragmentListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SettingsFragment.SettingsFragmentListener");
		}
	}
	
	@Override
	protected void updateCards(ValuesMachine currentMachine) {
		super.updateCards(currentMachine);
		
		// Runs after the base refresh, since the automatic measurement card is specific to this
		// fragment.
		updateAutomaticMeasurementCard();
	}
	
	private void updateAutomaticMeasurementCard() {
		Log.d(TAG, "updateAutomaticMeasurementCard()");
		mUsingAutomaticMeasurement = getPrefs().getBoolean("auto_measure", false);
		
		// Stored in milliseconds, read as seconds
		int defaultLength = 5;
		// Integer division truncates: 7500 ms reads as 7 s, and with no stored value the default
		// 5000 ms gives 5 s.
		mAutomaticMeasurementLength = getPrefs().getInt("auto_measure_interval", defaultLength * 1000) / 1000;
		
		AutomaticMeasurementCard card = getCard(AutomaticMeasurementCard.class);
		if(card != null) {
			card.useAutomaticMeasurement(mUsingAutomaticMeasurement);
			card.setAutomaticMeasurementLength(mAutomaticMeasurementLength);
		}
	}
	
	@Override
	protected void updateExtendedFilterCard() {
		Log.d(TAG, "updateExtendedFilterCard()");
		// The fields are filled before super runs; the default filter length of 2 s is slider
		// index 0.
		mUsingExtendedFilter = getPrefs().getBoolean("extended_filter", false);
		mExtendedFilterLength = getPrefs().getInt("filter_length", 2);
		super.updateExtendedFilterCard();
	}
	
	@Override
	protected void updateMeasuringUnitCard() {
		Log.d(TAG, "updateMeasuringUnitCard()");
		ValueFormatter.DisplayUnit unit = ValueFormatter.getInstance(getActivity()).getDisplayUnit();
		// A precision of 0.00001 is used when none is stored.
		float resolution = PreferenceManager.getDefaultSharedPreferences(mSettingsActivity).getFloat("precision", 0.00001f);
		ValuesMeasuringUnitCard card = getCard(ValuesMeasuringUnitCard.class);
		if(card != null) {
			card.setUnit(unit);
			card.setPrecision(resolution);
		}
	}
	
	private int convertProgressToSeconds(int progress) {
		return progress + 2;	// a progress index of 0 means a filter length of 2
	}
	
	/**
	 * Seconds to filter slider index: 5 s gives 3, and any length under 2 s gives a negative
	 * index.
	 */
	private int convertSecondsToProgress(int seconds) {
		return seconds - 2;
	}

	/**
	 * This screen shows no logo or device list, so both base hooks do nothing.
	 */
	@Override
	public void updateLogo() {}
	
	@Override
	public void updateDevices() {}
	
	/**
	 * Contract the host activity must meet; calls from this fragment pass onAutoLengthChanged
	 * milliseconds and onPrecisionChanged the card's resolution.
	 */
	public interface SettingsFragmentListener extends ISettingsFragment.SettingsFragmentListener {
		public void onAutoLengthChanged(int length);
		public void onUseTolerances(boolean value);
		public void onToleranceChanged(float tolerance);
		public void onPrecisionChanged(float precision);
	}
}
