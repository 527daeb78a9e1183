/*
 * Runs the reports page, which writes a monthly or detailed report into a sheet of the open data
 * file, then saves the file and opens it in another app. onClick dispatches button clicks by
 * identity, and generation is wrapped in a SyncPage.Task and handed to the inherited
 * doTaskAndSave. The shared reportDate starts at the current date, changes only through the month
 * picker and is passed to each generator. Three checkboxes choose the ReportSettings value: the
 * two detailed-report boxes exclude each other, and the subcategory boxes are unchecked again for
 * users without the full version.
 */
package com.briratra.pro.view.pager.pages.report;

import android.app.DatePickerDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.report.ReportSettings;
import com.briratra.pro.model.report.ReportType;
import com.briratra.pro.model.report.generator.ReportGenerator;
import com.briratra.pro.model.report.generator.ReportGeneratorFactory;
import com.briratra.pro.model.settings.SettingsService;
import com.briratra.pro.view.billing.RestrictionsDialog;
import com.briratra.pro.view.pager.pages.DataFileOpeningPage;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class ReportsPage extends DataFileOpeningPage implements View.OnClickListener {

    private Button reportsMonthsGen;
    private Button detailedReportGen;
    private Button detailedReportDateButton;
    private CheckBox showSubcategories;
    private CheckBox showSubcategoriesInDetailedReport;
    private CheckBox generateDiagramInDetailedReport;

    /**
     * Shared by the date dialog, the button label and each generator call; after creation only its
     * year, month and day are changed.
     */
    private Calendar reportDate;
    /**
     * Optional sheet name; when left empty, getReportName uses the localized default.
     */
    private EditText reportSheet;

    @Override
    protected int getLayoutId() {
        return R.layout.page_reports;
    }

    @Override
    protected void initOnViewCreated(View view) {
        reportsMonthsGen = (Button) view.findViewById(R.id.generateReportButton);
        reportsMonthsGen.setOnClickListener(this);
        detailedReportGen = (Button) view.findViewById(R.id.makeDetailedReportButton);
        detailedReportGen.setOnClickListener(this);

        detailedReportDateButton = (Button) view.findViewById(R.id.detailedReportDateButton);
        detailedReportDateButton.setOnClickListener(this);

        reportDate = Calendar.getInstance();
        // Until the user picks another date, the button shows the current month in the inherited
        // monthDateFormatter format.
        detailedReportDateButton.setText(monthDateFormatter.format(reportDate.getTime()));

        initSubcategoriesCheckBoxes(view);
        reportSheet = (EditText) view.findViewById(R.id.editTextSheetForReport);
    }

    private void initSubcategoriesCheckBoxes(View view) {
        showSubcategories = (CheckBox) view.findViewById(R.id.checkBoxShowSubcategories);
        // Reacts to every change, checked or not, so a user without the full version cannot keep
        // this box ticked.
        showSubcategories.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRestrictionsIfNeeded(buttonView);
            }
        });

        showSubcategoriesInDetailedReport =
                (CheckBox) view.findViewById(R.id.checkBoxShowSubcategoriesInDetailedReport);
        showSubcategoriesInDetailedReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // showRestrictionsIfNeeded returns false only for the full version, and then
                // ticking this box clears the diagram box, so at most one detailed option stays
                // on. For other users this box itself is unchecked instead.
                if (isChecked)
                    if (!showRestrictionsIfNeeded(buttonView))
                        generateDiagramInDetailedReport.setChecked(false);
            }
        });

        generateDiagramInDetailedReport =
                (CheckBox) view.findViewById(R.id.checkBoxGenerateDiagram);
        generateDiagramInDetailedReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The other half of the exclusion: ticking the diagram box clears the
                // subcategories box, whose listener then receives false and does nothing.
                if (isChecked)
                    showSubcategoriesInDetailedReport.setChecked(false);
            }
        });
    }

    private Spanned getSubcategoriesTextForFreeVersion() {
        // Label made of the localized text followed by a " (pro)" suffix inside a separately
        // coloured font tag.
        return Html.fromHtml("<font>" +
                getString(R.string.report_show_subcategories) +
                "</font>" +
                "<font color=\"-65536\"> (pro)</font>");
    }

    @Override
    protected void update() {

    }

    @Override
    public int getPageId() {
        return GaldatiaPagesAdapter.ReportsTab;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference with the stored buttons; a click from any other view
        // does nothing.
        if (view == reportsMonthsGen)
            startGeneratingReport(ReportType.Monthly, "Report months complete");
        else if (view == detailedReportGen) {
            startGeneratingReport(ReportType.Detailed, "Detailed report complete");
        } else if (view == detailedReportDateButton)
            showDetailedReportDateDialog();
    }

    private void startGeneratingReport(final ReportType reportType, final String flurryEventMessage) {
        // The task always reports itself valid, and its doTask only passes the type and event text
        // on to generateReport.
        SyncPage.Task generateTaskReport = new SyncPage.Task() {
            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            protected void doTask() {
                generateReport(reportType, flurryEventMessage);
            }
        };
        doTaskAndSave(generateTaskReport);
    }

    /**
     * The file is saved before it is opened externally, so the viewer gets the new sheet. A
     * NullPointerException is reported as an I/O error. A GaldatiaException is only printed and shows
     * no message to the user.
     */
    private void generateReport(ReportType reportType, String flurryEventMessage) {
        try {
            String sheetName = getReportName();
            ReportGenerator generator = ReportGeneratorFactory.createGenerator(dataFile, sheetName, reportType);
            generator.generateReport(getReportSettings(reportType), reportDate);
            // The event is logged right after generation and before saving, so a later save or
            // open failure still leaves it logged.
            FlurryManager.logEvent(flurryEventMessage);
            saveFile();
            openDataFileWithExternalProgram();
        } catch (IOException | NullPointerException e) {
            Toast.makeText(getActivity(), R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (XlsxException e) {
            Toast.makeText(getActivity(), R.string.error_file_format_error, Toast.LENGTH_LONG).show();
        } catch (GaldatiaException e2) {
            e2.printStackTrace();
        }
    }

    private String getReportName() {
        String reportSheetName = reportSheet.getText().toString();
        // Only a field that is exactly empty falls back to the default sheet name; a field holding
        // just a space is passed on as " ".
        if (reportSheetName.equals(""))
            reportSheetName = getString(R.string.sheet_reports);
        return reportSheetName;
    }

    private ReportSettings getReportSettings(ReportType reportType) {
        // Monthly reports can only get ShowSubcategories or None. Detailed reports check
        // ShowSubcategories before GenerateDiagram, then fall back to None.
        if (reportType == ReportType.Monthly) {
            if (showSubcategories.isChecked())
                return ReportSettings.ShowSubcategories;
        } else {
            if (showSubcategoriesInDetailedReport.isChecked())
                return ReportSettings.ShowSubcategories;
            else if (generateDiagramInDetailedReport.isChecked())
                return ReportSettings.GenerateDiagram;
        }
        return ReportSettings.None;
    }

    private void showDetailedReportDateDialog() {
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are written, so the time of day taken from
                // Calendar.getInstance is kept; the label then shows the new month.
                reportDate.set(Calendar.YEAR, year);
                reportDate.set(Calendar.MONTH, monthOfYear);
                reportDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                detailedReportDateButton.setText(monthDateFormatter.format(reportDate.getTime()));
            }
        }, reportDate.get(Calendar.YEAR), reportDate.get(Calendar.MONTH), reportDate.get(Calendar.DAY_OF_MONTH));

        // Отображаем только кнопки с годом и месяцем в
        // Диалоге выбора даты
        try {
            // getDeclaredFields sees only fields declared by the dialog's own runtime class, not
            // its superclasses. If none is named mDatePicker, nothing is hidden and the full
            // picker appears.
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);

                    // The day picker is looked up in the declared type of the mDatePicker field,
                    // not in the runtime class of the picker object.
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any reflection or cast failure is only printed, and the dialog is still shown with
            // its day column visible.
            ex.printStackTrace();
        }

        dpd.show();
    }

    @Override
    public void notifyMe() {
    }

    /**
     * Returns true when the restriction applies: without the full version, the restrictions dialog
     * is offered and the box unchecked. The box is unchecked even if showing the dialog throws
     * IllegalStateException, which is only printed.
     */
    private boolean showRestrictionsIfNeeded(CompoundButton button) {
        SettingsService settingsService = new SettingsService(getActivity());
        if (!settingsService.isFullVersion()) {
            try {
                RestrictionsDialog dialog = new RestrictionsDialog();
                dialog.show(getFragmentManager(), "restrictions_dialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            button.setChecked(false);
            return true;
        }
        return false;
    }
}
