/*
 * List adapter that shows one row per favorite OperationHeader. Each row has two info fields
 * filled by subclasses, a description, a frequency count and a button for choosing one of the
 * header's frequent sums. Rows are recycled through a FavoriteOpViewHolder kept in the view tag.
 * The sum chosen for a row is remembered by position in selectedSum and shown on its button. It is
 * passed with the header to the listener when the row or a sum is picked.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.favorite.OperationHeader;
import com.briratra.pro.view.ResultTextPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FavoriteOperationsAdapter<HeaderType extends OperationHeader>
        extends ArrayAdapter<HeaderType> {

    private final PageWithFavoriteOperations.OperationHeaderSelectListener<HeaderType> listener;
    /**
     * Keyed by list position. A position without an entry shows the default label and selects with
     * an empty sum.
     */
    private Map<Integer, String> selectedSum;
    private ResultTextPresenter textPresenter;

    protected FavoriteOperationsAdapter(Context context, List<HeaderType> favorite,
                                        PageWithFavoriteOperations.OperationHeaderSelectListener<HeaderType> listener) {
        super(context, R.layout.favorite_operation_item, R.id.textViewField1, favorite);
        this.listener = listener;
        selectedSum = new HashMap<>();
        textPresenter = new ResultTextPresenter(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FavoriteOpViewHolder holder;
        View rowView = convertView;

        // A row is inflated and given a holder only when no recycled view is offered. A recycled
        // view brings its holder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.favorite_operation_item, parent, false);
            holder = createHolder(rowView);
        }
        else {
            holder = (FavoriteOpViewHolder)rowView.getTag();
        }
        // Every text and listener is rebound, since a recycled row still carries the data of its
        // previous position.
        initHolder(holder, position);
        return rowView;
    }

    private void initHolder(final FavoriteOpViewHolder holder, final int position) {
        // Reads the accent text size that both info fields use.
        int dp = new ResultTextPresenter(getContext()).getDimensionInDp(R.dimen.accent_text_size);

        final HeaderType header = getItem(position);

        holder.favoriteOperationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sum is looked up at click time. After "50" is picked for row 2, a tap on row
                // 2 passes "50"; before any pick it passes "".
                selectOperation(header, getSelectedSum(position));
            }
        });

        holder.field1.setTextSize(dp);
        holder.field2.setTextSize(dp);
        initInfoFields(holder, header);
        holder.description.setText(textPresenter.getSpannableAccentString(header.getDescription()));
        holder.selectSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSumSelectDialog(position, v);
            }
        });
        // Shows the remembered sum on a recycled row, or the default label when none was picked.
        setSumButtonText(holder, position);
        // A frequency of 7 is shown as "(7)".
        holder.frequency.setText("(" + header.getFrequency() + ")");
    }

    /**
     * Subclasses fill field1 and field2 here, and may use setTextView1 and setTextView2 for the
     * accent style.
     */
    protected abstract void initInfoFields(FavoriteOpViewHolder rowView, HeaderType operationHeader);

    protected void setTextView1(FavoriteOpViewHolder holder, String text) {
        holder.field1.setText(textPresenter.getSpannableAccentString(text));
    }

    protected void setTextView2(FavoriteOpViewHolder holder, String text) {
        holder.field2.setText(textPresenter.getSpannableAccentString(text));
    }

    private FavoriteOpViewHolder createHolder(View rowView) {
        FavoriteOpViewHolder holder;
        holder = new FavoriteOpViewHolder();
        holder.favoriteOperationView = (LinearLayout)rowView.findViewById(R.id.favoriteOperationView);
        holder.field1 = (TextView) rowView.findViewById(R.id.textViewField1);
        holder.field2 = (TextView) rowView.findViewById(R.id.textViewField2);
        holder.description = (TextView)rowView.findViewById(R.id.textViewDescription);
        holder.selectSum = (Button)rowView.findViewById(R.id.selectSum);
        holder.frequency = (TextView)rowView.findViewById(R.id.textViewFrequency);

        rowView.setTag(holder);
        return holder;
    }

    private void setSumButtonText(FavoriteOpViewHolder viewHolder, int position) {
        if(!selectedSum.containsKey(position))
            viewHolder.selectSum.setText(R.string.profit_sum);
        else
            viewHolder.selectSum.setText(selectedSum.get(position));
    }

    private void showSumSelectDialog(final int position, final View button) {
        final HeaderType header = getItem(position);
        ArrayAdapter<String> sumAdapter = new ArrayAdapter<>(getContext(),
                   android.R.layout.simple_list_item_1, header.getFrequentSums());

        ListView list = new ListView(getContext());
        list.setAdapter(sumAdapter);
        final AlertDialog dialog =
        new AlertDialog.Builder(getContext()).setNegativeButton(android.R.string.cancel, null).create();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int sumPosition, long id) {
                dialog.dismiss();

                // Picking a sum stores it for this position, shows it on the tapped button and
                // selects the operation at once.
                final HeaderType header = getItem(position);
                String sum  = header.getFrequentSums().get(sumPosition);
                selectedSum.put(position, sum);

                // The button arrives as a plain View, so its type is checked before the cast.
                if(button instanceof Button)
                    ((Button)button).setText(sum);

                selectOperation(header, sum);
            }
        });

        dialog.setView(list);
        dialog.show();
    }

    private void selectOperation(HeaderType header, String sum) {
        // With a null listener, a selection does nothing.
        if(listener != null)
            listener.onOperationsSelected(header, sum);
    }

    private String getSelectedSum(int position) {
        // Returns "" when no sum was picked for the position.
        return !selectedSum.containsKey(position) ? "" : selectedSum.get(position);
    }

    /**
     * Holds a row's child views. It is created once per inflated row and stored in its tag.
     */
    public static class FavoriteOpViewHolder {
        LinearLayout favoriteOperationView;
        TextView field1;
        TextView field2;
        TextView description;
        Button selectSum;
        TextView frequency;

        protected FavoriteOpViewHolder() {}
    }
}
