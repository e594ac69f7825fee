/*
 * Robolectric tests of the start grid, which lists a fixed set of negative-id entries followed by
 * stored reports, newest first. Reports are written straight to the database through
 * ReportDBHelper. Because the grid loads them on a background thread, start() and settle() pump
 * the main looper until results arrive. The tests then read ids and cell views from the adapter
 * and cover opening a report, confirmed deletion, the resume shortcut and its lifecycle, and the
 * layout on a narrow screen.
 */
package com.soltador.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltador.activity.ReportActivity;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A wide screen is the default here; one test overrides it with a narrow qualifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h480dp")
public class GridActivityTest {

	private final ValuesApplication mApp = (ValuesApplication) RuntimeEnvironment.getApplication();

	private long insertReport(long time) {
		ValuesReport report = new ValuesReport();
		report.setDate(new Date(time));
		// Returns the row id from the insert, which is also the item id the grid adapter reports
		// for that report.
		return new ReportDBHelper(new ValuesDetailsDAO(mApp)).insert(report);
	}

	private GridActivity start(Intent intent) {
		GridActivity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().visible().get();
		// Settles at most 100 times, stopping as soon as the adapter reports any item.
		for (int i = 0; i < 100 && grid(activity).getAdapter().getCount() == 0; i++) {
			settle();
		}
		return activity;
	}

	/** The reports are loaded on a background thread. */
	private static void settle() {
		for (int i = 0; i < 10; i++) {
			// Each round runs the work posted to the main thread, then sleeps so the loader thread
			// can post its result.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The exception is rethrown unchecked so the helper needs no throws clause.
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GridView grid(GridActivity activity) {
		return activity.findViewById(com.soltador.common.R.id.reportGridView);
	}

	private static List<Long> ids(GridActivity activity) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) {
			ids.add(grid(activity).getAdapter().getItemId(i));
		}
		return ids;
	}

	private static View cell(GridActivity activity, long id) {
		int position = ids(activity).indexOf(id);
		// A null convertView makes the adapter build a fresh cell for that position.
		return grid(activity).getAdapter().getView(position, null, grid(activity));
	}

	private boolean stored(long id) {
		try (Cursor c = new ValuesDetailsDAO(mApp).one(null, id)) {
			// Returns true only while a row with this id is still stored.
			return c.moveToFirst();
		}
	}

	@Test
	public void startShowsActionsThenReportsNewestFirst() {
		GridActivity empty = start(new Intent(Intent.ACTION_MAIN));
		// Even with no reports stored, the grid holds these four entries in this order.
		assertEquals(List.of(-2L, -3L, -4L, -1000L), ids(empty));
		assertEquals("New measurement", ((TextView) cell(empty, -2).findViewById(com.soltador.common.R.id.grid_cell_text)).getText().toString());

		long older = insertReport(1000000000000L);
		long newer = insertReport(1700000000000L);
		GridActivity activity = start(new Intent(Intent.ACTION_MAIN));
		// The report dated 1700000000000 ms comes before the one at 1000000000000 ms, so reports
		// follow the fixed entries newest first.
		assertEquals(List.of(-2L, -3L, -4L, -1000L, newer, older), ids(activity));
		View cell = cell(activity, newer);
		assertTrue(((TextView) cell.findViewById(com.soltador.common.R.id.grid_cell_text)).getText().toString()
				.startsWith(android.text.format.DateFormat.getDateFormat(mApp).format(new Date(1700000000000L))));
		// A newly inserted report shows the unread marker.
		assertEquals(View.VISIBLE, cell.findViewById(com.soltador.common.R.id.grid_cell_unread).getVisibility());
	}

	@Test
	public void choosingReportMarksItReadAndOpensIt() {
		long id = insertReport(1700000000000L);
		GridActivity activity = start(new Intent(Intent.ACTION_MAIN));
		int position = ids(activity).indexOf(id);
		grid(activity).performItemClick(cell(activity, id), position, id);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("EXTRA_REPORT_ID", 0));
		try (Cursor c = new ValuesDetailsDAO(mApp).one(null, id)) {
			c.moveToFirst();
			// Opening the report sets its unread column to 0.
			assertEquals(0, c.getInt(c.getColumnIndexOrThrow("unread")));
		}
	}

	@Test
	public void deleteAsksFirstAndClearsTheOngoingMeasurement() {
		long id = insertReport(1700000000000L);
		ValuesReport ongoing = new ValuesReport();
		ongoing.setId(id);
		// The ongoing measurement shares the report's id, so deleting the report also ends the
		// measurement.
		mApp.setMeasurement(ongoing);
		GridActivity activity = start(new Intent(Intent.ACTION_MAIN));
		int position = ids(activity).indexOf(id);

		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, position, id);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button cancels, so after settling the report is still stored.
		settle();
		assertTrue(stored(id));

		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, position, id);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button confirms: the row leaves both the database and the grid, and the
		// ongoing measurement is cleared.
		settle();
		assertFalse(stored(id));
		assertFalse(ids(activity).contains(id));
		assertNull(mApp.getOngoingMeasurement());
	}

	@Test
	public void resumeShortcutReopensTheOngoingMeasurement() {
		mApp.setMeasurement(new ValuesReport());
		mApp.addResumeShortcut();
		ShortcutManager shortcuts = mApp.getSystemService(ShortcutManager.class);
		assertEquals("resume", shortcuts.getDynamicShortcuts().get(0).getId());

		// Opening from the shortcut's intent puts the -1 entry first and at once starts
		// MeasureActivity for a result with request code 1.
		GridActivity activity = start(shortcuts.getDynamicShortcuts().get(0).getIntent());
		assertEquals(-1L, (long) ids(activity).get(0));
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.soltador.activity.MeasureActivity", next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void spacersStartTheReportsOnANewRow() {
		long id = insertReport(1700000000000L);
		GridActivity activity = start(new Intent(Intent.ACTION_MAIN));
		// 2 columns: 3 actions and 1 spacer fill two rows.
		assertEquals(2, grid(activity).getNumColumns());
		assertEquals(List.of(-2L, -3L, -4L, -1000L, id), ids(activity));
	}

	@Test
	public void shortcutIsUpdatedNotAddedTwiceAndGoesWithTheMeasurement() {
		mApp.setMeasurement(new ValuesReport());
		mApp.addResumeShortcut();
		// A second call keeps the single shortcut rather than adding another one.
		mApp.addResumeShortcut();
		ShortcutManager shortcuts = mApp.getSystemService(ShortcutManager.class);
		assertEquals(1, shortcuts.getDynamicShortcuts().size());
		// Clearing the measurement also removes the resume shortcut.
		mApp.setMeasurement(null);
		assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
	}
}
