/*
 * The two kinds a category or subcategory can be, written by name in serialized strings.
 */
package com.briratra.pro.model.data.xlsx.categories;

public enum CategoryType {
    Expense, Profit
}
