/*
 * Picks the generator for a report type: Detailed gives a DetailedReportGenerator, and every other
 * value, including null, gives a MonthlyReportGenerator.
 */
package com.briratra.pro.model.report.generator;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.report.ReportType;

public class ReportGeneratorFactory {

    public static ReportGenerator createGenerator(IDataFile dataFile, String reportSheetName, ReportType reportType) {
        return reportType == ReportType.Detailed ? new DetailedReportGenerator(dataFile, reportSheetName) : new MonthlyReportGenerator(dataFile, reportSheetName);
    }
}
