/*
 * Builds and fills measurement reports as Android views. Each report has a first page with the
 * header, machine details, tolerance and the first block of measurement rows, then follow-on pages
 * with further rows, and an optional extra-photos page. The four-argument createReportView
 * inflates the page layouts asynchronously and hands each one to a ValuesReportsInflatedListener;
 * attachReportData then fills those pages from a ValuesReport. The three-argument createReportView
 * inflates and fills a first page synchronously in one call. Rows per page come from three static
 * capacities read from integer resources, which decideNumberOfPages, generateTable and the page
 * loops all use; attachReportData also writes the machine UUID into GlobalValues.
 */
package com.soltador.values.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.soltador.GlobalValues;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Page counts and row slices come from the three static capacities; the listener and nbrOfPages
 * are used only by the asynchronous inflation path.
 */
public class ReportFragmentHelper extends CommonReportFragmentHelper<ValuesReport> {

    private static final String TAG = "ReportFragmentHelper";

    /**
     * Receives each inflated page in turn; onReportInflated fires once, together with onAddPage,
     * for the page whose completion brings the count up to the expected total.
     */
    public interface ValuesReportsInflatedListener {

        public void onAddPage(View reportPage);
        public void onReportInflated(View reportPage);
    }

    /**
     * Must be set before the four-argument createReportView runs, since handleInflationFinished
     * calls it without a null check.
     */
    private ValuesReportsInflatedListener valuesReportsInflatedListener;

    /**
     * Row capacity of the first page. The field is static, so every instance shares the value last
     * loaded from resources; the initial 30/50/50 apply only until a constructor or the
     * synchronous createReportView overwrites them.
     */
    private static int MAX_MEASUREMENTS_FIRST_PAGE = 30;

    /**
     * Row capacity of each middle page; it is also the stride between page start offsets in
     * attachReportData.
     */
    private static int MAX_MEASUREMENTS_FULL_PAGE = 50;

    /**
     * Row capacity of the final measurement page when a report has two or more pages.
     */
    private static int MAX_MEASUREMENTS_LAST_PAGE = 50;

    /**
     * Total pages expected by the asynchronous inflation, photos page included;
     * handleInflationFinished compares the fragment's child count against it.
     */
    private int nbrOfPages = 0;

    /**
     * Loads the three capacities from this context's integer resources into the static fields, so
     * creating a helper changes the limits seen by every other instance too.
     */
    public ReportFragmentHelper(Context context) {
        MAX_MEASUREMENTS_FIRST_PAGE = context.getResources().getInteger(R.integer.report_rows_page_one);
        MAX_MEASUREMENTS_FULL_PAGE = context.getResources().getInteger(R.integer.report_rows_full_page);
        MAX_MEASUREMENTS_LAST_PAGE = context.getResources().getInteger(R.integer.report_rows_last_page);
    }

    public ValuesReportsInflatedListener getValuesReportsInflatedListener() {
        return valuesReportsInflatedListener;
    }

    public void setValuesReportsInflatedListener(ValuesReportsInflatedListener valuesReportsInflatedListener) {
        this.valuesReportsInflatedListener = valuesReportsInflatedListener;
    }

    /**
     * Queues one first-page layout, nbrPages-1 follow-on layouts and, if hasExtraPhotos, one
     * photos layout, with reportFragment passed as the parent for layout params.
     * AsyncLayoutInflater does not attach the results; each finished view goes to
     * handleInflationFinished. With nbrPages 3 and photos, four inflations are queued and
     * nbrOfPages becomes 4.
     */
    public void createReportView(final Context context, final ViewGroup reportFragment, int nbrPages, boolean hasExtraPhotos) {

        // Set before any request is queued, so the callbacks, which run later on the UI thread,
        // see the final total.
        this.nbrOfPages = (hasExtraPhotos) ? nbrPages+1 : nbrPages;

        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);

        asyncLayoutInflater.inflate(R.layout.report_page_first, reportFragment, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                handleInflationFinished(view, reportFragment);
            }
        });

        // Follow-on pages all use the last-page layout, and the first page is already counted,
        // hence nbrPages - 1; with nbrPages 1 or less the loop does not run.
        int pages = nbrPages - 1;
        for (int i = 0; i < pages; i++) {
            asyncLayoutInflater.inflate(R.layout.report_page_last, reportFragment, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(View view, int resid, ViewGroup parent) {
                    handleInflationFinished(view, reportFragment);
                }
            });
        }
        // The photos layout comes from the common module's resources, not this module's.
        if (hasExtraPhotos) {
            asyncLayoutInflater.inflate(com.soltador.common.R.layout.report_page_photos, reportFragment, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(View view, int resid, ViewGroup parent) {
                    handleInflationFinished(view, reportFragment);
                }
            });
        }

    }

    /**
     * The helper never adds views to reportFragment itself, so the child count only rises if the
     * listener attaches each page in onAddPage before the next completion arrives.
     */
    private void handleInflationFinished(View view, ViewGroup reportFragment) {
        // The + 1 counts the view just inflated, which is not yet a child. With nbrOfPages 3:
        // counts 0 and 1 give 1 < 3 and 2 < 3, so only onAddPage fires; at count 2, 3 < 3 fails
        // and both callbacks fire.
        if (reportFragment.getChildCount() + 1 < nbrOfPages) {
            // callback to accept new page in page adapter
            valuesReportsInflatedListener.onAddPage(view);
        } else {
            // callback to accept new page in page adapter
            valuesReportsInflatedListener.onAddPage(view);
            // callback once the final page has been inflated
            valuesReportsInflatedListener.onReportInflated(view);
        }
    }

    /**
     * Left empty; reports are built through the other two createReportView overloads.
     */
    @Override
    public void createReportView(final Context context, final ViewGroup group) {
    }

    @Override
    public void attachReportData(View page, ValuesReport report) {
        final Context context = page.getContext();

        List<ValuesMeasurementResult> measurements = report.getMeasurements();
        // Shadows the field; this count covers measurement pages only.
        int nbrOfPages = decideNumberOfPages(measurements.size());
        View pageOne;

        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);

        // The first page's fields are looked up within pageOne, so identical ids on later pages
        // are not picked up by mistake.
        pageOne = page.findViewById(R.id.report_page_1);
        if (!TextUtils.isEmpty(report.getName())) {
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.report_name),report.getName(),true);
            pageOne.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
        } else {
            pageOne.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
        }

        // Decoded once here and reused for each follow-on page. It stays null with no company or
        // no logo filename, and setLogo then hides the logo.
        Bitmap logo = null;
        if (report.getCompany() != null) {
            if (report.getCompany().getLogoFilename() != null) {
                logo = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, report.getCompany().getLogoFilename()));
            }
            setLogo(pageOne, logo);
        }

        setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.machine_id),report.getMachine().getMachineId(),false);
        // Side effect: stores the machine UUID in a process-wide static field.
        GlobalValues.reportMachineUUID = report.getMachine().getMachineUuid();
        // Uses SimpleDateFormat's default pattern; the date is written only when present,
        // otherwise the field keeps its layout text.
        SimpleDateFormat dateformat = new SimpleDateFormat();
        dateformat.setCalendar(Calendar.getInstance());
        dateformat.toLocalizedPattern();
        if(report.getDate() != null){
            String date = dateformat.format(report.getDate());
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.date),date ,false);
        }
        if(report.getCompany() != null){
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.company),report.getCompany().getCompany(),false);
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.operator),report.getCompany().getOperator(),false);
        }

        setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.notes),report.getNotes(),false);

        // getPhotoData is decoded directly as a file path. INVISIBLE rather than GONE keeps the
        // photo's space in the layout when there is no photo.
        if (!TextUtils.isEmpty(report.getMachine().getPhotoData())) {
            ((ImageView)pageOne.findViewById(R.id.machine_photo)).setImageBitmap(BitmapFactory.decodeFile((report.getMachine().getPhotoData())));
            pageOne.findViewById(R.id.machine_photo).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)pageOne.findViewById(R.id.machine_photo)).setImageBitmap(null);
            pageOne.findViewById(R.id.machine_photo).setVisibility(View.INVISIBLE);
        }

        // Any tolerance other than exactly 0.0 counts as set. Double.compare also treats -0.0 as
        // different from 0, so -0.0 counts as set.
        boolean isToleranceSet = Double.compare(report.getToleranceCheck(),0) != 0 ? true : false;
        if(isToleranceSet == true) {
            setTextAndFont(context,pageOne.findViewById(R.id.tolerances_value),"±"+valueFormatter.fromOffsetValue((float) report.getToleranceCheck(), true, displayUnit),false);
        }
        else{
            // With no tolerance, the left middle column gets width 0 and weight 80, so its width
            // comes from its weighted share of the row.
            LinearLayout left = pageOne.findViewById(R.id.left_column_mid);
            left.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 80));
            setTextAndFont(context,pageOne.findViewById(R.id.tolerances_value),"-",false);

        }
        // Passed to every table call, but read only when isToleranceSet is true.
        double tolerance = report.getToleranceCheck();

        String serialNoS = report.getSerialDeviceUnitS();
        // The S serial alone decides whether both serials are written; the M serial goes through
        // string concatenation, which turns a null into the text null.
        if(serialNoS != null) {
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.serial_no_unit_s),""+report.getSerialDeviceUnitS(),false);
            setTextAndFont(context,pageOne.findViewById(com.soltador.common.R.id.serial_no_unit_m),""+report.getSerialDeviceUnitM(),false);

        }


        // The soft foot check title is hidden on every page one filled here.
        pageOne.findViewById(com.soltador.common.R.id.soft_foot_check_title).setVisibility(View.GONE);
        String columnTitle = "";

        // If building the S header throws NullPointerException, columnTitle stays "" and the S header
        // is shown empty.
        try {
            columnTitle = context.getResources().getString(com.soltador.common.R.string.SKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
            Log.d("messageintry", columnTitle);
        } catch (NullPointerException e) {
            Log.d("messageincatch", columnTitle);
            e.printStackTrace();
        }
        setTextAndFont(context,pageOne.findViewById(R.id.value_s), columnTitle, false);
        // Unlike the S header, the M header is built outside the try, so an exception here
        // propagates.
        columnTitle = context.getResources().getString(com.soltador.common.R.string.MKey) + " (" + valueFormatter.getOffsetUnit(displayUnit) + ")";
        setTextAndFont(context,pageOne.findViewById(R.id.value_m), columnTitle, false);

        // Fills rows 0 to FIRST-1; slots past the end of the list are added as empty rows.
        generatePageOneTable(context,pageOne, measurements, valueFormatter, displayUnit, isToleranceSet, tolerance);
        // INVISIBLE keeps the footer's height on pages without the signature, so page layouts stay
        // the same size.
        if (nbrOfPages <= 1) {
            // On Page One
            setupSignature(context, pageOne, report);
        } else {
            // Hide signature
            pageOne.findViewById(R.id.inc_footer).findViewById(R.id.signature_layout).setVisibility(View.INVISIBLE);
        }

        TextView pageLabelOfAllPagesOn_PageOne = pageOne.findViewById(R.id.page_bottom_label);
        // The denominator counts measurement pages only.
        pageLabelOfAllPagesOn_PageOne.setText(String.format("%d/%d",1,nbrOfPages));

        applyFont(context, pageOne);

        // Set other pages
        for (int i = 1; i < nbrOfPages; i++) {
            // Relies on the measurement pages sitting among page's children in page order, with
            // child 0 being the first page.
            View pageOfMeasurement = ((ViewGroup) page).getChildAt(i);

            if (!TextUtils.isEmpty(report.getName())) {
                setTextAndFont(context,pageOfMeasurement.findViewById(com.soltador.common.R.id.report_name),report.getName(),true);
                pageOfMeasurement.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
            } else {
                pageOfMeasurement.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
            }

            columnTitle = context.getResources().getString(com.soltador.common.R.string.SKey) +" ("+ valueFormatter.getOffsetUnit(displayUnit) + ")";
            setTextAndFont(context,pageOfMeasurement.findViewById(R.id.value_s),columnTitle ,false);
            columnTitle = context.getResources().getString(com.soltador.common.R.string.MKey) +" ("+ valueFormatter.getOffsetUnit(displayUnit) + ")";
            setTextAndFont(context,pageOfMeasurement.findViewById(R.id.value_m),columnTitle ,false);
            // Example: with FIRST 30 and FULL 50, i=1 starts at 30 and i=2 at 80; rows past the
            // list size still become empty rows.
            int start = ((i - 1) * MAX_MEASUREMENTS_FULL_PAGE) + MAX_MEASUREMENTS_FIRST_PAGE;
            int rows = MAX_MEASUREMENTS_FULL_PAGE;
            // Uses the same LAST capacity that decideNumberOfPages assumes for the final page.
            if (i == nbrOfPages - 1) {
                // On last measurement page, limit amount of rows
                rows = MAX_MEASUREMENTS_LAST_PAGE;
            }
            generateTable(context, pageOfMeasurement, measurements, valueFormatter, displayUnit, isToleranceSet, tolerance, start, rows);
            // Only the last measurement page gets the signature; earlier ones hide it with
            // INVISIBLE.
            if (i < nbrOfPages-1) {
                pageOfMeasurement.findViewById(R.id.inc_footer).findViewById(R.id.signature_layout).setVisibility(View.INVISIBLE);
            } else {
                setupSignature(context, pageOfMeasurement, report);
            }
            ((TextView) pageOfMeasurement.findViewById(R.id.page_bottom_label)).setText(String.format("%d/%d",i+1,nbrOfPages));

            // Add logo
            setLogo(pageOfMeasurement, logo);

            applyFont(context, pageOfMeasurement);
        }

        // Null when page contains no view with this id, and then nothing below runs.
        View extraPhotos = page.findViewById(com.soltador.common.R.id.report_extra_photos_page);
        if (extraPhotos != null) {
            // An empty photo list leaves the photos page exactly as it is, visible or not.
            if (report.getExtraPhotos().size() > 0) {

                if (!TextUtils.isEmpty(report.getName())) {
                    setTextAndFont(context,extraPhotos.findViewById(com.soltador.common.R.id.report_name),report.getName(),true);
                    extraPhotos.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.VISIBLE);
                } else {
                    extraPhotos.findViewById(com.soltador.common.R.id.report_name).setVisibility(View.GONE);
                }

                // Same default-format date as page one, built again locally.
                SimpleDateFormat dateformat2 = new SimpleDateFormat();
                dateformat2.setCalendar(Calendar.getInstance());
                dateformat2.toLocalizedPattern();
                if (report.getDate() != null) {
                    String date = dateformat2.format(report.getDate());
                    setTextAndFont(context,(TextView) extraPhotos.findViewById(com.soltador.common.R.id.date),date,false);
                }
                if (report.getCompany() != null) {
                    // The logo is decoded again for this page instead of reusing the first-page
                    // bitmap.
                    logo = null;
                    if (report.getCompany().getLogoFilename() != null) {
                        logo = BitmapFactory.decodeFile(ImageHelper.generateFullPath(context, report.getCompany().getLogoFilename()));
                    }
                    setLogo(extraPhotos, logo);
                }
                setTextAndFont(context,(TextView) extraPhotos.findViewById(com.soltador.common.R.id.machine_id), report.getMachine().getMachineId(), false);

                TableLayout reportTable = extraPhotos.findViewById(com.soltador.common.R.id.report_extra_photos);
                // Number of image cells per TableRow; a photo's slot is row = index / photosPerRow
                // and column = index % photosPerRow.
                int photosPerRow = context.getResources().getInteger(com.soltador.common.R.integer.extra_reports_per_row);
                int currentColumn = 0;
                int currentRow = 0;
                boolean hidePage = true;
                // Existing files are placed by the picture's own photoIndex, while missing or
                // empty entries clear the slot at their list position i. With 3 per row,
                // photoIndex 4 goes to row 1, column 2. The table must already hold enough rows
                // and cells for every index used.
                for (int i = 0 ; i < report.getExtraPhotos().size() ; i++) {
                    ReportPicture reportPicture = report.getExtraPhotos().get(i);
                    if (reportPicture != null && !TextUtils.isEmpty(reportPicture.getPhotoData())) {
                        int photoIndex = 0;
                        ImageHelper.generateFullPath(context,reportPicture.getPhotoData());
                        File file = new File(reportPicture.getPhotoData());
                        // Existence is checked on getPhotoData as stored, and only an existing
                        // file clears hidePage.
                        if (file.exists()) {
                            hidePage = false;
                            photoIndex = reportPicture.getPhotoIndex();
                            currentRow = photoIndex / photosPerRow;
                            currentColumn = photoIndex % photosPerRow;
                            ((ImageView)((TableRow)reportTable.getChildAt(currentRow)).getChildAt(currentColumn)).setImageBitmap(BitmapFactory.decodeFile(reportPicture.getPhotoData()));
                        } else {
                            currentColumn = i % photosPerRow;
                            currentRow = i / photosPerRow;
                            ((ImageView)((TableRow)reportTable.getChildAt(currentRow)).getChildAt(currentColumn)).setImageBitmap(null);
                        }
                    } else {
                        currentColumn = i % photosPerRow;
                        currentRow = i / photosPerRow;
                        ((ImageView)((TableRow)reportTable.getChildAt(currentRow)).getChildAt(currentColumn)).setImageBitmap(null);
                    }
                }
                // If no listed file exists, GONE removes the whole photos page from layout.
                if (hidePage) {
                    extraPhotos.setVisibility(View.GONE);
                } else {
                    extraPhotos.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public View createReportView(final Context context, ValuesReport report, ViewGroup group) {

        // Read again because the static capacities may have been set from another context's
        // resources since construction.
        MAX_MEASUREMENTS_FIRST_PAGE = context.getResources().getInteger(R.integer.report_rows_page_one);
        MAX_MEASUREMENTS_FULL_PAGE = context.getResources().getInteger(R.integer.report_rows_full_page);
        MAX_MEASUREMENTS_LAST_PAGE = context.getResources().getInteger(R.integer.report_rows_last_page);

        View reportPageOne = View.inflate(context, R.layout.report_page_first, group);

        ValueFormatter.DisplayUnit displayUnit = report.getDisplayUnit();
        ValueFormatter valueFormatter = ValueFormatter.getInstance(context);

        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.machine_id),report.getMachine().getMachineId(),false);
        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.company),report.getCompany().getCompany(),false);
        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.operator),report.getCompany().getOperator(),false);

        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.notes),report.getNotes(),false);

        setFont(context,reportPageOne.findViewById(R.id.tolerances_title),false);
        setFont(context,reportPageOne.findViewById(com.soltador.common.R.id.serial_no_unit_s),false);
        setFont(context,reportPageOne.findViewById(com.soltador.common.R.id.serial_no_unit_m),false);
        setFont(context,reportPageOne.findViewById(com.soltador.common.R.id.results_title),false);
        // Serials are written unconditionally here, unlike attachReportData, which skips them when
        // the S serial is null.
        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.serial_no_unit_s),report.getSerialDeviceUnitS(),false);
        setTextAndFont(context,reportPageOne.findViewById(com.soltador.common.R.id.serial_no_unit_m),report.getSerialDeviceUnitM(),false);

        double tolerance = report.getToleranceCheck();
        boolean isToleranceSet = Double.compare(tolerance,0) != 0 ? true :false;
        // The tolerance text gets a leading space instead of the ± sign used in attachReportData,
        // and no column width changes when it is unset.
        if(isToleranceSet == true) {
            setTextAndFont(context,reportPageOne.findViewById(R.id.tolerances_value)," "+valueFormatter.fromOffsetValue((float) report.getToleranceCheck(), true, displayUnit),false);
        }
        else{
            setTextAndFont(context,reportPageOne.findViewById(R.id.tolerances_value)," -" ,false);
        }
        List<ValuesMeasurementResult> measurements = report.getMeasurements();
        int nbrOfPages = decideNumberOfPages(measurements.size());

        generatePageOneTable(context,reportPageOne, measurements, valueFormatter, displayUnit, isToleranceSet, tolerance);
        // With more than one page, the signature layout is removed from its parent rather than
        // hidden, so its space goes too.
        if(nbrOfPages > 1) {
            ViewManager vg = (ViewManager) reportPageOne
                    .findViewById(R.id.signature_layout)
                    .getParent();
            vg.removeView(reportPageOne
                    .findViewById(R.id.signature_layout));
        }

        TextView pageNumber = reportPageOne.findViewById(R.id.page_bottom_label);
        // Shows 1/N with N from decideNumberOfPages, though this method builds no follow-on pages.
        pageNumber.setText("1/" + nbrOfPages);
        // The logo is decoded only when a filename is set; a null bitmap hides it.
        setLogo(reportPageOne,report.getCompany().getLogoFilename() != null ? BitmapFactory.decodeFile(ImageHelper.generateFullPath(context,report.getCompany().getLogoFilename())) : null);
        applyFont(context,reportPageOne);
        String columnTitle = "";
        // Each header is the SKey or MKey string followed by the offset unit for displayUnit in
        // parentheses.
        columnTitle = context.getResources().getString(com.soltador.common.R.string.SKey) +" ("+ valueFormatter.getOffsetUnit(displayUnit) + ")";
        setTextAndFont(context,reportPageOne.findViewById(R.id.value_s),columnTitle ,false);
        columnTitle = context.getResources().getString(com.soltador.common.R.string.MKey) +" ("+ valueFormatter.getOffsetUnit(displayUnit) + ")";
        setTextAndFont(context,reportPageOne.findViewById(R.id.value_m),columnTitle ,false);
        // Called last, with group rather than the page view.
        updateReportValues(context,report,group);

        return group;
    }

    /**
     * With a signature file path set, it shows the decoded image and the signature date, date
     * only. Otherwise it clears both, so a page that is filled again shows no stale signature.
     */
    private void setupSignature(final Context context, View page, ValuesReport report) {
        if (report.getSignatureFile() != null) {
            ((ImageView) page.findViewById(com.soltador.common.R.id.signature_image)).setImageBitmap(BitmapFactory.decodeFile(report.getSignatureFile()));
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            dateFormat.setCalendar(Calendar.getInstance());
            String date = dateFormat.format(report.getSignatureDate());
            setTextAndFont(context,page.findViewById(com.soltador.common.R.id.signature_date),date,false);
        } else {
            ((ImageView) page.findViewById(com.soltador.common.R.id.signature_image)).setImageBitmap(null);
            ((TextView) page.findViewById(com.soltador.common.R.id.signature_date)).setText(null);
        }
    }

    /**
     * Used for every page type despite the parameter name; a null bitmap hides the logo with GONE,
     * so it takes no space.
     */
    private void setLogo(View reportPageOne, Bitmap logo) {
        if (logo != null) {
            ((ImageView) reportPageOne.findViewById(com.soltador.common.R.id.corporate_logo)).setImageBitmap(logo);
            reportPageOne.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.VISIBLE);
        } else {
            reportPageOne.findViewById(com.soltador.common.R.id.corporate_logo).setVisibility(View.GONE);
        }
    }

    private TableLayout generatePageOneTable(Context context,View page, List<ValuesMeasurementResult> measurements, ValueFormatter valueFormatter, ValueFormatter.DisplayUnit displayUnit, boolean isToleranceSet, double tolerance) {
        // The first page always spans rows 0 to FIRST-1.
        return generateTable(context, page, measurements, valueFormatter, displayUnit, isToleranceSet, tolerance, 0, MAX_MEASUREMENTS_FIRST_PAGE);
    }

    /**
     * Adds exactly count rows for indices offset to offset+count-1. Rows for existing measurements
     * are filled and the rest stay empty, so each page has a fixed row count. Rows are only added,
     * never removed, so two calls on one page give two sets.
     */
    private TableLayout generateTable(Context context,View page, List<ValuesMeasurementResult> measurements, ValueFormatter valueFormatter, ValueFormatter.DisplayUnit displayUnit, boolean isToleranceSet, double tolerance, int offset, int count) {
        TableLayout tableLayout = page.findViewById(R.id.measurement_table);
        DateFormat timeFormat = DateFormat.getTimeInstance();
        for (int i = offset; i < offset + count; i++) {
            View tableRow = View.inflate(context, R.layout.report_measurement_row, null);
            if (i < measurements.size()) {
                ValuesMeasurementResult vmr = measurements.get(i);
                // Fill the row with the measurement

                setTextAndFont(context,tableRow.findViewById(R.id.index),""+(i+1),false );
                // The time cell stays blank when the measurement has no date.
                if (vmr.getDate() != null) {
                    setTextAndFont(context,tableRow.findViewById(R.id.time),timeFormat.format(vmr.getDate()),false);
                }
                setTextAndFont(context,tableRow.findViewById(R.id.value_s),""+valueFormatter.fromOffsetValue((float) vmr.getDistanceS(), false, displayUnit),false);
                setTextAndFont(context,tableRow.findViewById(R.id.value_m),""+valueFormatter.fromOffsetValue((float) vmr.getDistanceM(), false, displayUnit),false);
                // Roll values are converted from radians with Math.toDegrees before formatting.
                setTextAndFont(context,tableRow.findViewById(R.id.value_s_roll),""+valueFormatter.fromRollValue(Math.toDegrees(vmr.getRollS()), true),false);
                setTextAndFont(context,tableRow.findViewById(R.id.value_m_roll),""+valueFormatter.fromRollValue(Math.toDegrees(vmr.getRollM()), true),false);
                if (isToleranceSet) {
                    TextView toleranceCheckS = tableRow.findViewById(R.id.value_s_tolerance);
                    // The bounds are strict, so a distance exactly equal to ±tolerance fails: with
                    // tolerance 0.05, 0.049 passes and 0.05 does not. A negative tolerance fails
                    // every value.
                    if ((vmr.getDistanceS() < tolerance) && (vmr.getDistanceS() > -tolerance)) {
                        setTextAndFont(context,toleranceCheckS,""+context.getString(com.soltador.common.R.string.OKMark),false);
                        toleranceCheckS.setTextColor(context.getResources().getColor(com.soltador.common.R.color.green_mid));
                    } else {
                        setTextAndFont(context,toleranceCheckS,""+context.getString(com.soltador.common.R.string.NotOKMark),false);
                        toleranceCheckS.setTextColor(context.getResources().getColor(com.soltador.common.R.color.red));
                    }
                    TextView toleranceCheckM = tableRow.findViewById(R.id.value_m_tolerance);
                    if ((vmr.getDistanceM() < tolerance) && (vmr.getDistanceM() > -tolerance)) {
                        setTextAndFont(context,toleranceCheckM,""+context.getString(com.soltador.common.R.string.OKMark),false);
                        toleranceCheckM.setTextColor(context.getResources().getColor(com.soltador.common.R.color.green_mid));
                    } else {
                        setTextAndFont(context,toleranceCheckM,""+context.getString(com.soltador.common.R.string.NotOKMark),false);
                        toleranceCheckM.setTextColor(context.getResources().getColor(com.soltador.common.R.color.red));
                    }
                }
                // The comment cell stays empty when the measurement has no comment.
                if (vmr.getComment() != null) {
                    setTextAndFont(context,tableRow.findViewById(R.id.comment),""+vmr.getComment(),false);
                }
            }
            // The +1 keeps the table's existing first child at index 0; with offset 30,
            // measurement 30 goes to position 1 and 31 to position 2. The index label is 1-based,
            // so measurement 30 shows 31.
            tableLayout.addView(tableRow, (i - offset + 1));
        }
        return tableLayout;
    }

    /**
     * Limits of 30 first, 50 full, 50 last give: 0 to 30 items, 1 page; 31 to 80, 2 pages; 100,
     * (100-80+49)/50+2 = 3 pages; 130, 3 pages.
     */
    public int decideNumberOfPages(int sizeOfMeasurements) {
        // Page model: one first page, then full pages, then one last page. Zero or negative sizes
        // fall into this branch and give 1.
        if ((sizeOfMeasurements <= MAX_MEASUREMENTS_FIRST_PAGE)) {
            return 1;
        } else if (sizeOfMeasurements <= (MAX_MEASUREMENTS_FIRST_PAGE + MAX_MEASUREMENTS_LAST_PAGE)) {
            return 2;
        } else {
            // Items beyond FIRST+LAST are divided by FULL and rounded up by adding FULL-1 before
            // the integer division. For 81 items, (81-80+49)/50 = 1, plus 2 gives 3.
            return (sizeOfMeasurements - MAX_MEASUREMENTS_FIRST_PAGE - MAX_MEASUREMENTS_LAST_PAGE + MAX_MEASUREMENTS_FULL_PAGE - 1) / MAX_MEASUREMENTS_FULL_PAGE + 2;
        }
    }

    /**
     * Title ids get true and value ids false. Each optional id is checked because not every page
     * layout has it. findViewById returns only the first match, so for ids repeated in table rows
     * only one view is changed.
     */
    private void applyFont(Context context, View reportPage) {
        if (reportPage.findViewById(com.soltador.common.R.id.report_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.report_title),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.report_subtitle) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.report_subtitle),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.machine_id_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.machine_id_title),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.machine_id) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.machine_id),false);
        }

        if (reportPage.findViewById(com.soltador.common.R.id.company_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.company_title),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.operator_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.operator_title),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.notes_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.notes_title),true);
        }
        if (reportPage.findViewById(R.id.tolerances_title) != null) {
            setFont(context,reportPage.findViewById(R.id.tolerances_title),true);
        }

        if (reportPage.findViewById(com.soltador.common.R.id.date_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.date_title),true);
        }
        if (reportPage.findViewById(com.soltador.common.R.id.results_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.results_title),true);
        }
        if(reportPage.findViewById(com.soltador.common.R.id.reportserialnumber_s_title) != null){
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.reportserialnumber_s_title),true);
        }
        if(reportPage.findViewById(com.soltador.common.R.id.reportserialnumber_m_title) != null){
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.reportserialnumber_m_title),true);
        }

        // These five are passed without a null check, so setFont receives whatever findViewById
        // returns, including null on a page without them.
        setFont(context,reportPage.findViewById(R.id.index),false);
        setFont(context,reportPage.findViewById(R.id.time),false);
        setFont(context,reportPage.findViewById(R.id.value_s_roll),false);
        setFont(context,reportPage.findViewById(R.id.value_m_roll),false);
        setFont(context,reportPage.findViewById(R.id.comment),false);
        if (reportPage.findViewById(com.soltador.common.R.id.signature_title) != null) {
            setFont(context,reportPage.findViewById(com.soltador.common.R.id.signature_title),true);
        }
    }
}
