/*
 * Options for a report: plain, with subcategories, or with a diagram.
 */
package com.briratra.pro.model.report;

public enum ReportSettings {
    None,
    ShowSubcategories,
    GenerateDiagram
}
