/*
 * Robolectric tests of the saved-report screens: ReportActivity shows a report as pages and offers
 * edit, delete and share, and EditReportActivity changes fields and photos. Each test first writes
 * a report straight through ReportDBHelper or through MeasureActivity, then changes columns
 * through ReportsProvider. It then opens the screen with the report id in EXTRA_REPORT_ID and
 * waits for loading to finish. Dialogs are confirmed through their positive button. The PDF test
 * swaps PdfDocument's native writer for a shadow that writes one line per page, so the file can be
 * checked against the page views.
 */
package com.soltador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.cards.PhotoCard;
import com.soltador.objects.Company;
import com.soltador.objects.ReportPicture;
import com.soltador.values.TestHelper;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Up to 1000 rounds: run main-looper work, then sleep 5 ms, about 5 s in all. It is static so
	 * the static open can use it.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Writes a blank 8x8 PNG into the files directory and returns its path; a second call with the
	 * same name overwrites the file.
	 */
	private String png(String name) throws Exception {
		File file = new File(mContext.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** A saved report with rows whose S is 0.01 (in) and M is 0.05 (out at tolerance 0.05). */
	long saveReport(int rows, boolean signed) throws Exception {
		ValuesReport report = new ValuesReport();
		report.setCompany(new Company("Acme", "Olle", null));
		report.getMachine().setMachineId("M-1");
		report.getMachine().setMachineUuid("uuid-1");
		report.setName("Pump 3");
		report.setNotes("Checked");
		// With rows of S 0.01 and M 0.05, this tolerance puts S in and M out, which the row marks
		// are checked against.
		report.setToleranceCheck(0.05);
		for (int i = 0; i < rows; i++) {
			ValuesMeasurementResult result = new ValuesMeasurementResult();
			result.setDate(new Date());
			result.setDistanceS(0.01);
			result.setDistanceM(0.05);
			report.getMeasurements().add(result);
		}
		// The extra photo goes in slot 1; the editor test relies on that slot.
		report.getExtraPhotos().add(new ReportPicture(null, png("extra.png"), 1));
		long id = new ReportDBHelper(new ValuesDetailsDAO(mContext)).insert(report);
		// Signing writes the signature path and time through the provider after the report is
		// inserted.
		if (signed) {
			ContentValues values = new ContentValues();
			values.put("signaturedata", png("signature.png"));
			values.put("signaturedate", new Date().getTime());
			mContext.getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), values, null, null);
		}
		return id;
	}

	static ReportActivity open(long id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("EXTRA_REPORT_ID", id);
		ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, intent).setup();
		ReportActivity activity = controller.get();
		// The progress view turns GONE once the report has loaded and its pages are built.
		waitFor(() -> activity.findViewById(R.id.report_progress).getVisibility() == View.GONE);
		return activity;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsDataRowsMorePagesPhotosAndSignature() throws Exception {
		ReportActivity activity = open(saveReport(31, true));
		ViewGroup pages = activity.findViewById(R.id.report_view);
		// 31 rows need three pages: rows 1 to 30 on the first, row 31 on the second, then the
		// extra photos page.
		assertEquals(3, pages.getChildCount());
		View first = pages.getChildAt(0);
		assertEquals("M-1", text(first, R.id.machine_id));
		assertEquals("Acme", text(first, R.id.company));
		assertEquals("Olle", text(first, R.id.operator));
		assertEquals("Checked", text(first, R.id.notes));
		TableLayout table = first.findViewById(com.soltador.values.R.id.measurement_table);
		// One header row plus 30 data rows fill the first page's table.
		assertEquals(1 + 30, table.getChildCount());
		View row = table.getChildAt(1);
		assertEquals("1", text(row, com.soltador.values.R.id.index));
		assertTrue(text(row, com.soltador.values.R.id.value_s).length() > 0);
		assertTrue(text(row, com.soltador.values.R.id.value_m).length() > 0);
		assertEquals(mContext.getString(R.string.OKMark), text(row, com.soltador.values.R.id.value_s_tolerance));
		assertEquals(mContext.getString(R.string.NotOKMark), text(row, com.soltador.values.R.id.value_m_tolerance));
		View last = pages.getChildAt(1);
		assertEquals("31", text(((TableLayout) last.findViewById(com.soltador.values.R.id.measurement_table)).getChildAt(1), com.soltador.values.R.id.index));
		// The signature image is on the last data page.
		assertNotNull(((ImageView) last.findViewById(R.id.signature_image)).getDrawable());
		View photos = pages.getChildAt(2);
		assertEquals(R.id.report_extra_photos_page, photos.getId());
		assertEquals(View.VISIBLE, photos.getVisibility());
		// First group of the photo grid, child 1: the photo saved in slot 1.
		assertNotNull(((ImageView) ((ViewGroup) ((ViewGroup) photos.findViewById(R.id.report_extra_photos)).getChildAt(0)).getChildAt(1)).getDrawable());
	}

	@Test
	public void reportWithoutDateShowsItsPhotoPageWhole() throws Exception {
		long id = saveReport(1, false);
		ContentValues values = new ContentValues();
		// Clears the date column so the screen must build the photo page with no date.
		values.putNull("date");
		mContext.getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), values, null, null);
		View photos = open(id).findViewById(R.id.report_extra_photos_page);
		assertEquals("M-1", text(photos, R.id.machine_id));
		assertNotNull(((ImageView) ((ViewGroup) ((ViewGroup) photos.findViewById(R.id.report_extra_photos)).getChildAt(0)).getChildAt(1)).getDrawable());
	}

	private static View firstPage(long id) throws Exception {
		return ((ViewGroup) open(id).findViewById(R.id.report_view)).getChildAt(0);
	}

	private static void assertTwoColumns(View first) {
		int left = first.findViewById(com.soltador.values.R.id.left_column).getWidth();
		int mid = first.findViewById(com.soltador.values.R.id.left_column_mid).getWidth();
		// Each width must be less than twice the other: 300 and 400 pass, while 100 and 400 fail
		// because 100 × 2 is not more than 400.
		assertTrue(left + " " + mid, left * 2 > mid && mid * 2 > left);
	}

	@Test
	public void firstPageHasTwoColumnsWithAndWithoutTolerance() throws Exception {
		long id = saveReport(1, false);
		assertTwoColumns(firstPage(id));
		ContentValues values = new ContentValues();
		// Tolerance 0 is shown as "-" and must not change the column split.
		values.put("tolerance", 0);
		mContext.getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), values, null, null);
		View first = firstPage(id);
		assertEquals("-", text(first, com.soltador.values.R.id.tolerances_value));
		assertTwoColumns(first);
	}

	/** A report made as a new measurement starts with the unit chosen in settings, with a row of S 1 mm. */
	private long measuredReport(String unit) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("display_unit", unit).commit();
		((TksaApplication) mContext).setMeasurement(null);
		Robolectric.buildActivity(MeasureActivity.class).create();
		ValuesReport report = (ValuesReport) ((TksaApplication) mContext).getOngoingMeasurement();
		ValuesMeasurementResult result = new ValuesMeasurementResult();
		result.setDate(new Date());
		result.setDistanceS(0.001);
		report.getMeasurements().add(result);
		return new ReportDBHelper(new ValuesDetailsDAO(mContext)).insert(report);
	}

	private static String firstRowS(long id) throws Exception {
		TableLayout table = firstPage(id).findViewById(com.soltador.values.R.id.measurement_table);
		// Child 0 is the header, child 1 the first row, so one string checks the unit label and
		// the formatted value.
		return text(table.getChildAt(0), com.soltador.values.R.id.value_s) + " " + text(table.getChildAt(1), com.soltador.values.R.id.value_s);
	}

	@Test
	public void reportShowsHeadersAndRowsInTheUnitItWasMadeWith() throws Exception {
		long mm = measuredReport("METRIC");
		long thou = measuredReport("IMPERIAL_THOU");
		assertEquals("S (mm) 1.00", firstRowS(mm));
		// 0.001 m is 1 mm, shown as 1.00; in thousandths of an inch it is 1 / 0.0254 ≈ 39.37,
		// shown as 39.4.
		assertEquals("S (thou) 39.4", firstRowS(thou));
	}

	private EditReportActivity edit(long id) throws Exception {
		Intent intent = new Intent(mContext, EditReportActivity.class).putExtra("EXTRA_REPORT_ID", id);
		EditReportActivity activity = Robolectric.buildActivity(EditReportActivity.class, intent).setup().get();
		// The operator field filling up shows the editor has loaded the report.
		waitFor(() -> ((EditText) activity.findViewById(R.id.edit_operator)).getText().length() > 0);
		return activity;
	}

	@Test
	public void editSavesFieldsAndPhotoWhileLeavingChangesNothing() throws Exception {
		long id = saveReport(1, false);
		EditReportActivity leave = edit(id);
		((EditText) leave.findViewById(R.id.edit_operator)).setText("Nobody");
		// Leaving by back keeps nothing: reopening shows the stored operator again.
		leave.onBackPressed();
		EditReportActivity editor = edit(id);
		assertEquals("Olle", ((EditText) editor.findViewById(R.id.edit_operator)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_operator)).setText("Eva");
		((EditText) editor.findViewById(R.id.edit_company)).setText("Bolaget");
		((EditText) editor.findViewById(R.id.edit_notes)).setText("Realigned");
		// Cards: data, machine photo, then extra photo slots 0, 1, ...; slot 1 holds the saved extra photo.
		List<Fragment> cards = editor.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments();
		((PhotoCard) cards.get(1)).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png("picked.png")))));
		((PhotoCard) cards.get(2)).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png("added.png")))));
		// Card 3 is slot 1, the saved extra photo; deleting it leaves only the photo added in slot
		// 0.
		cards.get(3).getView().findViewById(R.id.photo_delete).performClick();
		editor.findViewById(R.id.save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// After saving, only one photo row is left for the report, at index 0: the one added.
		try (Cursor c = mContext.getContentResolver().query(ReportsProvider.PHOTOS_URI, null, "reportId = ?", new String[]{String.valueOf(id)}, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(0, c.getInt(c.getColumnIndexOrThrow("photoIndex")));
		}
		// Deleting the slot-1 photo also removed its file.
		assertTrue(!new File(mContext.getFilesDir(), "extra.png").exists());
		ViewGroup pages = open(id).findViewById(R.id.report_view);
		View first = pages.getChildAt(0);
		assertEquals("Eva", text(first, R.id.operator));
		assertEquals("Bolaget", text(first, R.id.company));
		assertEquals("Realigned", text(first, R.id.notes));
		assertNotNull(((ImageView) first.findViewById(com.soltador.values.R.id.machine_photo)).getDrawable());
		View photos = pages.findViewById(R.id.report_extra_photos_page);
		assertEquals(View.VISIBLE, photos.getVisibility());
		ImageView slot0 = (ImageView) ((ViewGroup) ((ViewGroup) photos.findViewById(R.id.report_extra_photos)).getChildAt(0)).getChildAt(0);
		// Slot 0 on the photo page now shows the added picture as a bitmap.
		assertNotNull(((BitmapDrawable) slot0.getDrawable()).getBitmap());
	}

	/** A report stored without a machine id offers its machine's id. */
	@Test
	public void editOffersTheMachineIdToAReportWithoutOne() throws Exception {
		ValuesReport report = new ValuesReport();
		report.setCompany(new Company("Acme", "Olle", null));
		// The report gets the machine's uuid but no machine id.
		report.getMachine().setMachineUuid(TestHelper.insertMachine("Fan 9", null));
		EditReportActivity editor = edit(new ReportDBHelper(new ValuesDetailsDAO(mContext)).insert(report));
		CheckBox box = editor.findViewById(R.id.machine_id_checkbox);
		// The checkbox appears only after the editor has found the machine for the uuid.
		waitFor(() -> box.getVisibility() == View.VISIBLE);
		box.performClick();
		// Ticking it copies the machine's id into the field.
		assertEquals("Fan 9", ((EditText) editor.findViewById(R.id.edit_machine_id)).getText().toString());
	}

	@Test
	public void signedReportWarnsThenClearsSignatureAndOpensEditor() throws Exception {
		long id = saveReport(1, true);
		ReportActivity activity = open(id);
		shadowOf(activity).clickMenuItem(R.id.menu_edit_report);
		// Nothing starts before the warning is confirmed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm();
		assertEquals(EditReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		try (Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), null, null, null, null)) {
			c.moveToFirst();
			// Confirming clears both signature columns before the editor opens.
			assertTrue(c.isNull(c.getColumnIndexOrThrow("signaturedata")));
			assertTrue(c.isNull(c.getColumnIndexOrThrow("signaturedate")));
		}
	}

	@Test
	public void deleteAsksThenRemovesReportAndCloses() throws Exception {
		long id = saveReport(1, false);
		ReportActivity activity = open(id);
		shadowOf(activity).clickMenuItem(R.id.menu_delete_report);
		// The screen stays open until the delete is confirmed.
		assertTrue(!activity.isFinishing());
		confirm();
		assertTrue(activity.isFinishing());
		try (Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id), null, null, null, null)) {
			// The report row is gone after the delete.
			assertEquals(0, c.getCount());
		}
	}

	/** Robolectric has no PDF engine: this stands in for the platform's native writer. */
	@Implements(PdfDocument.class)
	public static class ShadowPdfDocument {
		/**
		 * PAGES holds one line for each page of the current document and is cleared when a
		 * document is created.
		 */
		static final List<String> PAGES = new ArrayList<>();
		static final List<Canvas> CANVASES = new ArrayList<>();

		@Implementation
		protected long nativeCreateDocument() {
			PAGES.clear();
			// The handle returned is passed back to the other native calls, which do not use it.
			return 1;
		}

		@Implementation
		protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
			PAGES.add("/Type /Page /MediaBox [0 0 " + width + " " + height + "]");
			CANVASES.add(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
			// Gives the page the native pointer of a real Canvas over a bitmap of the page size,
			// so drawing the page view onto it works.
			return ReflectionHelpers.getField(CANVASES.get(CANVASES.size() - 1), "mNativeCanvasWrapper");
		}

		@Implementation
		protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
			// ISO-8859-1 writes one byte per character, and the test reads the file back with the
			// same charset.
			out.write(("%PDF-1.4\n" + String.join("\n", PAGES)).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	@Config(shadows = ShadowPdfDocument.class)
	public void shareMakesPdfWithOnePagePerPageView() throws Exception {
		ReportActivity activity = open(saveReport(31, true));
		shadowOf(activity).clickMenuItem(R.id.menu_share_report);
		// The started intent carries the send intent in EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.soltador.values.fileprovider", uri.getAuthority());
		// The shared URI names a file under reports/ in the cache directory; its last path segment
		// is the file name.
		String pdf = new String(Files.readAllBytes(new File(mContext.getCacheDir(), "reports/" + uri.getLastPathSegment()).toPath()), StandardCharsets.ISO_8859_1);
		View[] pages = activity.getPages();
		assertEquals(3, pages.length);
		StringBuilder expected = new StringBuilder("%PDF-1.4");
		for (View page : pages) {
			// Each PDF page must have the measured width and height of its page view, in the same
			// order.
			expected.append("\n/Type /Page /MediaBox [0 0 " + page.getWidth() + " " + page.getHeight() + "]");
		}
		assertEquals(expected.toString(), pdf);
	}
}
