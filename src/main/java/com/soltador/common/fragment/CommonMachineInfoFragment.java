/*
 * Base fragment for a column of cards about the application's current machine, which is read from
 * TksaApplication on each use. The subclass adds its cards once and refreshes them through the
 * update methods. Card callbacks write the id and photo into that machine at once, with no
 * separate save step. Picking another machine passes its uuid to loadArguments.
 */
package com.soltador.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportInformationCard;
import com.soltador.objects.Machine;

/**
 * A column of cards editing the application's current machine. Card edits are written into that
 * machine at once.
 */
public abstract class CommonMachineInfoFragment extends FontHandlingFragment implements IMachineInfoFragment,
		MachineIdCard.OnMachineIdCardListener, PhotoCard.OnPhotoCardListener {

	protected abstract void addCards();

	protected abstract void updateCards(Machine machine);

	protected abstract void runQueryLoader(int loaderId, Bundle args);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cards, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restored cards come back with the child fragment manager.
		if (savedInstanceState == null) {
			addCards();
		}
	}

	/**
	 * Read fresh on each call, so a machine replaced in the application is seen at once; null when
	 * none is set.
	 */
	private Machine getMachine() {
		return ((TksaApplication) getActivity().getApplication()).getMachine();
	}

	protected boolean canSave() {
		// Needs both an attached host and a current machine.
		return isAdded() && getMachine() != null;
	}

	protected void updateMachineIdCard() {
		MachineIdCard card = getCard(MachineIdCard.class);
		if (card != null) {
			card.setMachine(getMachine());
		}
	}

	protected void updatePhotoCard() {
		PhotoCard card = getCard(PhotoCard.class);
		if (card != null) {
			card.setPhoto(getMachine().getPhotoData());
		}
	}

	protected void updateReportInformationCard() {
		ReportInformationCard card = getCard(ReportInformationCard.class);
		if (card != null) {
			// The ongoing measurement is passed as is, null when none is running.
			card.setReport(((TksaApplication) getActivity().getApplication()).getOngoingMeasurement());
		}
	}

	@Override
	public void onMachineIdEntered(String machineId) {
		getMachine().setMachineId(machineId);
	}

	@Override
	public void onMachinePicked(String machineUuid) {
		Bundle args = new Bundle();
		// The picked uuid goes under ARG_MACHINE_UUID; how the machine is then loaded is up to
		// loadArguments.
		args.putString("ARG_MACHINE_UUID", machineUuid);
		loadArguments(args);
	}

	@Override
	public void onPhotoSelected(String photoPath) {
		getMachine().setPhotoData(photoPath);
	}

	@Override
	public void onPhotoDeleted() {
		// Null clears the machine's photo.
		getMachine().setPhotoData(null);
	}
}
