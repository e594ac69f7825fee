/*
 * Base fragment for the cards of one library machine. The first creation adds the subclass cards
 * and then the vertical adjustment card. Once a machine is loaded, updateMachineIdCard records its
 * uuid and id. Card callbacks go either to the subclass hooks or to the hosting
 * CommonMachineLibraryDetailsActivity. toggleActiveViewContent switches between the placeholder
 * and the form.
 */
package com.soltador.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltador.common.R;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.VerticalAdjustmentCard;
import com.soltador.objects.Machine;

/**
 * Cards showing one machine of the library: the subclass's cards, the vertical adjustment card
 * and the tolerance levels. A placeholder stands in while no machine is loaded.
 */
public abstract class CommonMachineDetailsFragment<M extends Machine> extends FontHandlingFragment implements
		MachineIdCard.OnMachineIdCardListener, PhotoCard.OnPhotoCardListener,
		VerticalAdjustmentCard.OnVerticalAdjustmentCardListener {

	public static final String TAG = "CommonMachineDetailsFragment";

	public enum ContentType {
		PLACEHOLDER, FORM
	}

	/**
	 * Set only by updateMachineIdCard; null means no machine has been loaded yet.
	 */
	private String mMachineUuid;
	/**
	 * Last known id, compared with the entered id so that an unchanged id is not reported.
	 */
	private String mMachineId;

	protected abstract void addCards();

	protected abstract void runQueryLoader(int loaderId, Bundle args);

	public abstract void loadArguments(Bundle arguments);

	public abstract void loadMachine(M machine);

	protected abstract void onMachineIdChanged(String machineId);

	protected abstract void onDeletePhoto();

	protected abstract void onAdjustmentMethodChanged(VerticalAdjustmentCard.AdjustmentMethod method);

	protected abstract void onGapDiameterChanged(double inputGapDiameter);

	protected abstract void onRequestEditTolerance(String toleranceAlertTitle);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_machine_details, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On restore, the child fragment manager brings back the cards, so adding them again would
		// duplicate them.
		if (savedInstanceState == null) {
			addCards();
			addCardFragments(VerticalAdjustmentCard.newInstance());
		}
		view.findViewById(R.id.edit_tolerances).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getString(R.string.TolerancesKey);
				// The subclass hook runs before the dialog is shown.
				onRequestEditTolerance(title);
				EditTolerancesFragment.newInstance(title).show(getChildFragmentManager(), EditTolerancesFragment.TAG);
			}
		});
	}

	protected void toggleActiveViewContent(ContentType type) {
		// For either type, exactly one of the placeholder and the form is visible.
		getView().findViewById(R.id.placeholder).setVisibility(type == ContentType.PLACEHOLDER ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.form).setVisibility(type == ContentType.FORM ? View.VISIBLE : View.GONE);
	}

	/**
	 * @return the uuid of the machine shown, null before one is loaded
	 */
	public String getMachineUuid() {
		return mMachineUuid;
	}

	protected void updateMachineIdCard(M machine) {
		// Recorded even when no MachineIdCard exists, since onMachineIdEntered and onPhotoSelected
		// rely on them.
		mMachineUuid = machine.getMachineUuid();
		mMachineId = machine.getMachineId();
		MachineIdCard card = getCard(MachineIdCard.class);
		if (card != null) {
			card.setMachine(machine);
		}
	}

	protected void updatePhotoCard(M machine) {
		PhotoCard card = getCard(PhotoCard.class);
		if (card != null) {
			card.setPhoto(machine.getPhotoData());
		}
	}

	@Override
	public void onMachineIdEntered(String machineId) {
		// TextUtils.equals treats two nulls as equal. Example: an entered "P-1" with a stored
		// "P-1" does nothing, and before any machine is loaded every entry is ignored.
		if (mMachineUuid != null && !TextUtils.equals(machineId, mMachineId)) {
			mMachineId = machineId;
			onMachineIdChanged(machineId);
		}
	}

	/**
	 * The host must be a CommonMachineLibraryDetailsActivity, or the cast throws
	 * ClassCastException; the same holds for onPhotoSelected.
	 */
	@Override
	public void onMachinePicked(String machineUuid) {
		((CommonMachineLibraryDetailsActivity) getActivity()).showMachine(machineUuid);
	}

	@Override
	public void onPhotoSelected(String photoPath) {
		((CommonMachineLibraryDetailsActivity) getActivity()).onPictureSelected(mMachineUuid, photoPath);
	}

	@Override
	public void onPhotoDeleted() {
		onDeletePhoto();
	}

	@Override
	public void onAdjustmentMethodSelected(VerticalAdjustmentCard.AdjustmentMethod method) {
		onAdjustmentMethodChanged(method);
	}

	@Override
	public void onGapDiameterEntered(double gapDiameter) {
		onGapDiameterChanged(gapDiameter);
	}
}
