/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package com.briratra.pro.view.pager.pages.accounting.category;

public class CategoryManageWrapper {
}
