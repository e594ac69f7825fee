/*
 * Shows the serial, model and firmware numbers of the two units passed as parcelable extras, and a
 * list of instruction videos. The list is built from four resource arrays read by the same
 * position. A tap on a row plays that video through VideoActivity. The up button just finishes the
 * activity.
 */
package com.soltador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.instructions.VideoActivity;

/**
 * Shows the serial number, model and firmware of both measuring units and the list of
 * instruction videos.
 */
public class ShowInfoActivity extends AppCompatActivity {

	/**
	 * Keys under which startActivity puts the two units and onCreate reads them back.
	 */
	private static final String EXTRA_STATIONARY = "stationary";
	private static final String EXTRA_MOVABLE = "movable";

	/**
	 * @param stationary the S unit, may be null
	 * @param movable the M unit, may be null
	 */
	public static void startActivity(@NonNull Activity activity, MeasuringUnit stationary, MeasuringUnit movable) {
		Intent intent = new Intent(activity, ShowInfoActivity.class);
		intent.putExtra(EXTRA_STATIONARY, stationary);
		intent.putExtra(EXTRA_MOVABLE, movable);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_info);
		setSupportActionBar(findViewById(R.id.toolbar));
		// Not null here, since setSupportActionBar has just set the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra gives null, and showUnit then sets the three fields to null, which
		// leaves them empty.
		showUnit(findViewById(R.id.info_unit_s), getString(R.string.SKey), (MeasuringUnit) getIntent().getParcelableExtra(EXTRA_STATIONARY));
		showUnit(findViewById(R.id.info_unit_m), getString(R.string.MKey), (MeasuringUnit) getIntent().getParcelableExtra(EXTRA_MOVABLE));
		addInstructions((ViewGroup) findViewById(R.id.instruction_list));
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Finishing returns to whichever activity started this one.
		finish();
		return true;
	}

	private void showUnit(View block, String name, MeasuringUnit unit) {
		((TextView) block.findViewById(R.id.unit_name)).setText(name);
		((TextView) block.findViewById(R.id.serial_no)).setText(unit != null ? unit.getSerialNo() : null);
		((TextView) block.findViewById(R.id.model_no)).setText(unit != null ? unit.getModelNo() : null);
		((TextView) block.findViewById(R.id.firmware)).setText(unit != null ? unit.getFirmwareRevision() : null);
	}

	/**
	 * One row per entry of the parallel video arrays; a tap plays the video.
	 */
	private void addInstructions(ViewGroup list) {
		// Entry i of each of the four arrays describes the same video, and the length of names
		// drives the loop.
		final TypedArray headers = getResources().obtainTypedArray(R.array.videoHeaders);
		final TypedArray texts = getResources().obtainTypedArray(R.array.videoTexts);
		final TypedArray thumbnails = getResources().obtainTypedArray(R.array.videoThumbnails);
		final String[] names = getResources().getStringArray(R.array.videoNames);
		for (int i = 0; i < names.length; i++) {
			// Ids rather than strings are kept, because VideoActivity is handed the ids; 0 is the
			// default when no resource is found.
			final int header = headers.getResourceId(i, 0);
			final int text = texts.getResourceId(i, 0);
			final String name = names[i];
			// Inflated with the list's layout params but not attached; the row is added explicitly
			// at the end of the loop.
			View row = getLayoutInflater().inflate(R.layout.instruction_item, list, false);
			final ImageView thumbnail = row.findViewById(R.id.thumbnail);
			thumbnail.setImageDrawable(thumbnails.getDrawable(i));
			((TextView) row.findViewById(R.id.title)).setText(header);
			((TextView) row.findViewById(R.id.sub_title)).setText(text);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The thumbnail view is passed on with the header and text ids and the video
					// name.
					VideoActivity.startActivity(ShowInfoActivity.this, header, text, name, thumbnail, 0);
				}
			});
			list.addView(row);
		}
		// Recycling after the loop is safe to do here, since each drawable was already set and the
		// click handlers keep only ints and a string.
		headers.recycle();
		texts.recycle();
		thumbnails.recycle();
	}
}
