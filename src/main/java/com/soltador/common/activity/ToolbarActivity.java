package com.soltador.common.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;

/**
 * Base activity that drives the toolbar views of the layout the subclass has set: title,
 * sub_title and back_text.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

	/**
	 * Shows or hides the back text of the toolbar; when shown, a tap on it goes back.
	 */
	protected void setupToolbar(boolean showBack) {
		TextView back = findViewById(R.id.back_text);
		if (back != null) {
			back.setVisibility(showBack ? View.VISIBLE : View.GONE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	protected void setBackText(String text) {
		((TextView) findViewById(R.id.back_text)).setText(text);
	}

	public void setToolbarTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setToolbarTitle(int titleRes) {
		setToolbarTitle(getString(titleRes));
	}

	/**
	 * A null subtitle hides the subtitle view.
	 */
	public void setToolbarSubTitle(String subtitle) {
		TextView view = findViewById(R.id.sub_title);
		view.setText(subtitle);
		view.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
	}
}
