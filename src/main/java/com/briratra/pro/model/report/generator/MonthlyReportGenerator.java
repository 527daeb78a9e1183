/*
 * Uses the shared layout unchanged; its Monthly type makes category rows plain and leaves out
 * description rows unless subcategories are shown.
 */
package com.briratra.pro.model.report.generator;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.report.ReportType;

public class MonthlyReportGenerator extends ReportGenerator {

    public MonthlyReportGenerator(IDataFile dataFile, String reportSheetName) {
        super(dataFile, reportSheetName);
    }

    @Override
    protected ReportType getReportType() {
        return ReportType.Monthly;
    }
}
