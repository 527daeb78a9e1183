/*
 * Kinds of report; Detailed narrows records to the selected date.
 */
package com.briratra.pro.model.report;

public enum ReportType {
    Monthly,
    Detailed
}
