package com.soltador.common.view.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Card with a photo. A picked image is copied into the app's files; its full path and a deletion
 * go to the host fragment, which stores them. A card made with an index passes it along, so that
 * a host with several cards knows the slot.
 */
public class PhotoCard extends Fragment {

	public static final String TAG = "PhotoCard";

	private static final int REQUEST_PICK_PHOTO = 1;
	private static final String ARG_INDEX = "ARG_INDEX";

	/**
	 * Implemented by the host fragment.
	 */
	public interface OnPhotoCardListener {
		void onPhotoSelected(String photoPath);

		void onPhotoDeleted();

		/**
		 * For a card with an index (-1 without); by default the same as onPhotoSelected(photoPath).
		 */
		default void onPhotoSelected(int index, String photoPath) {
			onPhotoSelected(photoPath);
		}

		default void onPhotoDeleted(int index) {
			onPhotoDeleted();
		}
	}

	private ImageView mImage;
	private View mDelete;
	private String mPhotoPath;

	public static PhotoCard newInstance() {
		return new PhotoCard();
	}

	/**
	 * A card for the photo slot at the index.
	 */
	public static PhotoCard newInstance(int index) {
		PhotoCard card = new PhotoCard();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		card.setArguments(args);
		return card;
	}

	/**
	 * The index given to newInstance(int), or -1.
	 */
	public int getIndex() {
		return getArguments() == null ? -1 : getArguments().getInt(ARG_INDEX, -1);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImage = view.findViewById(R.id.photo_image);
		mDelete = view.findViewById(R.id.photo_delete);
		view.findViewById(R.id.photo_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPhoto(null);
				if (getParentFragment() instanceof OnPhotoCardListener) {
					((OnPhotoCardListener) getParentFragment()).onPhotoDeleted(getIndex());
				}
			}
		});
		setPhoto(mPhotoPath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		File file = new File(getActivity().getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			return;
		}
		setPhoto(file.getAbsolutePath());
		if (getParentFragment() instanceof OnPhotoCardListener) {
			((OnPhotoCardListener) getParentFragment()).onPhotoSelected(getIndex(), file.getAbsolutePath());
		}
	}

	/**
	 * Shows the photo at the full path, or none for null.
	 */
	public void setPhoto(String photoPath) {
		mPhotoPath = photoPath;
		if (mImage == null) {
			return;
		}
		mImage.setImageBitmap(photoPath == null ? null : BitmapFactory.decodeFile(photoPath));
		mDelete.setEnabled(photoPath != null);
	}
}
