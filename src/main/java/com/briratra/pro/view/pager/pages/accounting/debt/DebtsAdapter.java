/*
 * Renders each debt as a list row with subject, amount, creation date, payment date and an
 * optional description. A debt whose payment day is today or earlier counts as overdue. In that
 * case all its texts take the expired text color and the row takes the expired background;
 * otherwise the row's background is cleared. Dates use the medium date format of the default
 * locale.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.settings.StyledSettings;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DebtsAdapter extends ArrayAdapter<Debt> {
    StyledSettings styledSettings;
    DateFormat dateFormatter;
    int defaultTextColor;

    public DebtsAdapter(Context context, List<Debt> items) {
        super(context, R.layout.debt_list_item, items);
        // One formatter is built per adapter and shared by all rows.
        dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        styledSettings = new StyledSettings(context);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the list position, not any id carried by the debt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Debt item = getItem(position);//отображаемый элемент в списке
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = vi.inflate(R.layout.debt_list_item, null);
        boolean expired = isDebtOverdue(item.getPaymentDate());
        getDefaultTextColor(rootView);
        setText(rootView, R.id.textViewDebtSubject, item.getSubject(), expired);
        setText(rootView, R.id.textViewDebtValue, item.getSum(), expired);
        setText(rootView, R.id.textViewDebtDate, dateFormatter.format(item.getDate().getTime()), expired);
        setText(rootView, R.id.textViewDebtDateOfPayment, dateFormatter.format(item.getPaymentDate().getTime()),
                expired);
        setDebtDescription(rootView, item, expired);
        setBackground(rootView, expired);
        return rootView;
    }

    private void setBackground(View rootView, boolean expired) {
        // setBackground exists only from API 16, so older versions clear the background through
        // setBackgroundDrawable.
        if (expired) {
            rootView.setBackgroundColor(styledSettings.getDebtExpiredBackgroundColor());
        } else if (Build.VERSION.SDK_INT >= 16) {
            rootView.setBackground(null);
        } else {
            rootView.setBackgroundDrawable(null);
        }
    }

    private void getDefaultTextColor(View rootView) {
        TextView textView = ((TextView) rootView.findViewById(R.id.textViewDebtDescription));
        defaultTextColor = textView.getCurrentTextColor();
    }

    private void setDebtDescription(View rootView, Debt item, boolean expired) {
        TextView textView = ((TextView) rootView.findViewById(R.id.textViewDebtDescription));
        // An empty description removes its view from the row, which requires the row root to be a
        // LinearLayout. The removed view may still be recolored below but is not shown.
        if (item.getDescription().equals(""))
            ((LinearLayout) rootView).removeView(textView);
        else
            textView.setText(item.getDescription());

        if (expired) {
            textView.setTextColor(styledSettings.getDebtExpiredTextColor());
        }
    }

    /**
     * Because the comparison uses >=, a payment day equal to today counts as overdue. For example,
     * a payment on the 5th of this month is overdue on the 5th but not on the 4th. A payment date
     * in an earlier year is overdue whatever its month.
     */
    private boolean isDebtOverdue(final Calendar paymentDate) {
        Calendar currentDate = Calendar.getInstance();
        // Compare year, then month, then day: the first differing field decides
        if (currentDate.get(Calendar.YEAR) != paymentDate.get(Calendar.YEAR))
            return isFieldGreaterThen(currentDate, paymentDate, Calendar.YEAR);
        if (currentDate.get(Calendar.MONTH) != paymentDate.get(Calendar.MONTH))
            return isFieldGreaterThen(currentDate, paymentDate, Calendar.MONTH);
        return isFieldGreaterThen(currentDate, paymentDate, Calendar.DAY_OF_MONTH);
    }

    /**
     * True when l's field is at least r's field, so equal values count.
     */
    private boolean isFieldGreaterThen(final Calendar l, final Calendar r, final int field) {
        return l.get(field) >= r.get(field);
    }

    private void setText(View rootView, final int id, final String text, boolean expired) {
        TextView textView = (TextView) rootView.findViewById(id);
        textView.setText(text);
        if (expired) {
            textView.setTextColor(styledSettings.getDebtExpiredTextColor());
        }
    }
}
