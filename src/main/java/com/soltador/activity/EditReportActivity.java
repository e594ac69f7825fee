package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.soltador.common.R;
import com.soltador.common.activity.ToolbarActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.values.fragment.EditReportFragment;

/**
 * Hosts the editor of the report with id EXTRA_REPORT_ID; saving ends it with RESULT_OK, leaving
 * (back or up) stores nothing.
 */
public class EditReportActivity extends ToolbarActivity implements CommonEditReportFragment.IFragmentListener {

	public static void startActivityForResult(Activity activity, int requestCode, long reportId) {
		Intent intent = new Intent(activity, EditReportActivity.class);
		intent.putExtra("EXTRA_REPORT_ID", reportId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle(R.string.EditKey);
		if (getSupportFragmentManager().findFragmentByTag(EditReportFragment.TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, EditReportFragment.newInstance(getIntent().getLongExtra("EXTRA_REPORT_ID", 0)), EditReportFragment.TAG)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReportUpdated() {
		setResult(RESULT_OK);
		finish();
	}
}
