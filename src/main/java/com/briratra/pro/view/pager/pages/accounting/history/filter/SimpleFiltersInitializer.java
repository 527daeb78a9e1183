/*
 * Creates a single-line EditText at run time, adds it full-width to the given container and
 * reports the whole current text to the filter after every change. Each call to initFilterFields
 * adds another input tied to the same filter.
 */
package com.briratra.pro.view.pager.pages.accounting.history.filter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Puts one free-text filter input into the filters area; every edit goes to updateCommonFilter.
 */
public class SimpleFiltersInitializer {

    private final IFilterByFields filter;

    public SimpleFiltersInitializer(IFilterByFields filter) {
        this.filter = filter;
    }

    public void initFilterFields(ViewGroup filtersView) {
        EditText input = new EditText(filtersView.getContext());
        input.setSingleLine();
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are
        // left empty.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is sent; clearing the box sends an empty string.
                filter.updateCommonFilter(s.toString());
            }
        });
        // Width fills the container; height fits one line of text.
        filtersView.addView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
