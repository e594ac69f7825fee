package com.soltador.values.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.soltador.common.application.TksaApplication;
import com.soltador.objects.Company;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesReport;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Report and screen chores of the measure screen.
 */
public class ValuesActivityHelper {

	private static final String TAG = "ValuesActivityHelper";

	/**
	 * Width of the miniature the resume shortcut shows
	 */
	private static final int MINIATURE_WIDTH = 256;

	private final Activity mActivity;

	public ValuesActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return a new report for the application's current machine, with the machine's tolerance
	 * and the company, operator and measuring unit of the settings
	 */
	public <X extends ValuesReport> X createReport(Class<X> reportClass) {
		X report;
		try {
			report = reportClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		report.setCompany(new Company(prefs.getString("company", ""), prefs.getString("operator", ""), null));
		report.setDisplayUnit(ValueFormatter.getInstance(mActivity).getDisplayUnit());
		updateReportInfo(report);
		return report;
	}

	/**
	 * Takes the application's current machine and its tolerance into the report.
	 */
	public void updateReportInfo(ValuesReport report) {
		ValuesMachine machine = (ValuesMachine) ((TksaApplication) mActivity.getApplication()).getMachine();
		if (machine == null) {
			return;
		}
		report.setMachine(machine);
		report.usesTolerance(machine.usesToleranceCheck());
		report.setToleranceCheck(machine.getToleranceCheck());
	}

	/**
	 * Keeps the screen in its current orientation, unless an orientation was already requested.
	 */
	public void lockOrientation() {
		if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			return;
		}
		mActivity.setRequestedOrientation(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Saves a miniature of the screen as "measurement_miniature", the resume shortcut's icon.
	 */
	public void takeScreenshotOnExit() {
		View view = mActivity.getWindow().getDecorView();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		int height = Math.max(1, MINIATURE_WIDTH * view.getHeight() / view.getWidth());
		Bitmap miniature = Bitmap.createScaledBitmap(screen, MINIATURE_WIDTH, height, true);
		try (FileOutputStream out = new FileOutputStream(ImageHelper.generateFullPath(mActivity, "measurement_miniature"))) {
			miniature.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "Screenshot not saved: " + e.getMessage());
		}
	}
}
