package com.soltador.common.fragment;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.objects.CommonReport;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a report in cards: its data, its machine photo and one card per extra photo slot. Save
 * writes the edits into the loaded report and hands its values to updateReport; leaving without
 * saving stores nothing.
 */
public abstract class CommonEditReportFragment<T extends CommonReport> extends FontHandlingFragment implements PhotoCard.OnPhotoCardListener {

	public static final String TAG = "EditReportFragment";

	private static final int THUMBNAIL_WIDTH = 200;

	/**
	 * Host of the edit fragment.
	 */
	public interface IFragmentListener {
		/**
		 * Called after the edits were saved.
		 */
		void onReportUpdated();
	}

	protected List<ReportPicture> originalListOfPhotos = new ArrayList<>();
	private T mReport;

	protected abstract void runQueryLoader(int loaderId, Bundle args);

	/**
	 * @return false when nothing was saved
	 */
	protected abstract boolean updateReport(long reportId, ContentValues reportValues, List<ReportPicture> newPictures, List<ReportPicture> deletedPictures);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_report, container, false);
		view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveReport();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getCard(ReportDataCard.class) == null) {
			Fragment[] cards = new Fragment[2 + getResources().getInteger(R.integer.max_extra_report_photos)];
			cards[0] = ReportDataCard.newInstance();
			cards[1] = PhotoCard.newInstance();
			for (int i = 2; i < cards.length; i++) {
				cards[i] = PhotoCard.newInstance(i - 2);
			}
			addCardFragments(cards);
		}
		runQueryLoader(0, getArguments());
	}

	/**
	 * Shows the loaded report in the cards; later edits go into this same report object.
	 */
	protected void updateCards(T report) {
		mReport = report;
		getCard(ReportDataCard.class).setReport(report);
		getCard(PhotoCard.class).setPhoto(report.getMachine().getPhotoData());
		for (Fragment card : getChildFragmentManager().getFragments()) {
			if (card instanceof PhotoCard && ((PhotoCard) card).getIndex() >= 0) {
				ReportPicture picture = (ReportPicture) report.getExtraPhotos().get(((PhotoCard) card).getIndex());
				((PhotoCard) card).setPhoto(picture == null ? null : ImageHelper.generateFullPath(getActivity(), picture.getPhotoData()));
			}
		}
	}

	@Override
	public void onPhotoSelected(String photoPath) {
		mReport.getMachine().setPhotoData(photoPath);
	}

	@Override
	public void onPhotoDeleted() {
		mReport.getMachine().setPhotoData(null);
	}

	/**
	 * A card with an index holds that extra photo slot; a new photo has no row yet.
	 */
	@Override
	public void onPhotoSelected(int index, String photoPath) {
		if (index < 0) {
			onPhotoSelected(photoPath);
		} else {
			mReport.getExtraPhotos().set(index, new ReportPicture(null, photoPath, index));
		}
	}

	@Override
	public void onPhotoDeleted(int index) {
		if (index < 0) {
			onPhotoDeleted();
		} else {
			mReport.getExtraPhotos().set(index, null);
		}
	}

	protected void deleteFile(String path) {
		new File(path).delete();
	}

	private void saveReport() {
		getCard(ReportDataCard.class).applyTo(mReport);
		ContentValues values = mReport.getValues();
		Bitmap photo = ImageHelper.readBitmap(mReport.getMachine().getPhotoData());
		values.put("thumbnail", photo == null ? null : ImageHelper.getBytes(Bitmap.createScaledBitmap(photo,
				THUMBNAIL_WIDTH, Math.max(1, THUMBNAIL_WIDTH * photo.getHeight() / photo.getWidth()), true)));
		// Pictures without a row are new; loaded pictures no longer in the report are deleted.
		List<ReportPicture> newPictures = new ArrayList<>();
		List<ReportPicture> deletedPictures = new ArrayList<>(originalListOfPhotos);
		for (Object slot : mReport.getExtraPhotos()) {
			ReportPicture picture = (ReportPicture) slot;
			if (picture != null && picture.getId() == null) {
				newPictures.add(picture);
			} else if (picture != null) {
				for (int i = deletedPictures.size() - 1; i >= 0; i--) {
					if (picture.getId().equals(deletedPictures.get(i).getId())) {
						deletedPictures.remove(i);
					}
				}
			}
		}
		if (updateReport(mReport.getId(), values, newPictures, deletedPictures)) {
			((IFragmentListener) getActivity()).onReportUpdated();
		}
	}
}
