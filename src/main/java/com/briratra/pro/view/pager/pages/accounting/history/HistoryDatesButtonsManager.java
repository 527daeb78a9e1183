/*
 * Wires the history page's date controls: the period begin and end buttons open the page's date
 * dialogs, and the previous and next buttons step the date. Every click is forwarded to
 * HistoryPage. setHistoryButtons switches the layout by period type: a custom period shows the
 * end-date button and hides previous and next, and any other period does the reverse. The
 * constructor needs a view that is already inflated and contains all the looked-up ids.
 */
package com.briratra.pro.view.pager.pages.accounting.history;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdatia.pro.R;
import com.briratra.pro.model.history.PeriodType;

class HistoryDatesButtonsManager {

    /**
     * The page that receives every click; it is fixed at construction.
     */
    private final HistoryPage page;
    private Button periodBeginButton;
    private Button periodEndButton;
    /**
     * Visibility is toggled on these containers rather than on the buttons, so each whole wrapper
     * disappears from the layout.
     */
    private LinearLayout periodEndButtonContainer;
    private LinearLayout prevButtonContainer;
    private LinearLayout nextButtonContainer;

    HistoryDatesButtonsManager(HistoryPage page, View createdView) {
        this.page = page;
        initButtons(createdView);
    }

    private void initButtons(View view) {
        // PERIOD BEGIN BUTTON
        periodBeginButton = (Button) view.findViewById(R.id.history_button_date);
        periodBeginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.showChangePeriodBeginDialog();
            }
        });

        // PERIOD END BUTTON
        periodEndButton = (Button) view.findViewById(R.id.history_button_end_date);
        periodEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.showChangePeriodEndDialog();
            }
        });
        periodEndButtonContainer = (LinearLayout) view.findViewById(R.id.history_button_end_date_container);

        // PREV BUTTON
        Button buttonPrev = (Button) view.findViewById(R.id.history_button_prev);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.decrementDate();
            }
        });
        prevButtonContainer = (LinearLayout) view.findViewById(R.id.history_button_prev_container);

        // NEXT BUTTON
        Button buttonNext = (Button) view.findViewById(R.id.history_button_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.incrementDate();
            }
        });
        nextButtonContainer = (LinearLayout) view.findViewById(R.id.history_button_next_container);
    }

    /**
     * Only sets the label; it does not change the page's date.
     */
    void setPeriodBeginButtonText(String date) {
        periodBeginButton.setText(date);
    }

    void setPeriodEndButtonText(String date) {
        periodEndButton.setText(date);
    }

    /**
     * For example, PeriodType.Custom leaves only the begin and end buttons visible. Every other
     * PeriodType value leaves the begin, previous and next buttons visible and hides the end
     * button.
     */
    void setHistoryButtons(PeriodType selectedPeriod) {
        if (selectedPeriod == PeriodType.Custom) {
            hideButton(prevButtonContainer);
            hideButton(nextButtonContainer);
            showButton(periodEndButtonContainer);
        }
        else {
            hideButton(periodEndButtonContainer);
            showButton(prevButtonContainer);
            showButton(nextButtonContainer);
        }
    }

    private void hideButton(LinearLayout button) {
        // GONE, unlike INVISIBLE, frees the container's space in the layout.
        button.setVisibility(View.GONE);
    }

    private void showButton(LinearLayout button) {
        button.setVisibility(View.VISIBLE);
    }
}
