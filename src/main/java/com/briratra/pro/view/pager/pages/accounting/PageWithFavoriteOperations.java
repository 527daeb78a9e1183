/*
 * Adds a favorite-operations link to an account page. Clicking it opens a dialog that lists
 * subclass-provided favorites through a subclass-built adapter. When the adapter reports a choice
 * through OperationHeaderSelectListener, the page fills its fields with initFieldsWithFavorite and
 * the dialog is dismissed.
 */
package com.briratra.pro.view.pager.pages.accounting;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.favorite.OperationHeader;
import com.briratra.pro.view.utils.ClickableLinkBuilder;

import java.util.List;

public abstract class PageWithFavoriteOperations<HeaderType extends OperationHeader> extends AccountPage {

    private TextView favoriteOperations;

    /**
     * Callback the adapter uses to report the chosen header together with the sum string chosen
     * with it.
     */
    public interface OperationHeaderSelectListener<T extends OperationHeader> {
        void onOperationsSelected(T header, String selectedSum);
    }

    @Override
    protected void initOnViewCreated(View view) {
        super.initOnViewCreated(view);
        favoriteOperations = (TextView) view.findViewById(R.id.textViewFavoriteOperations);
        initFavoriteOperations();
    }

    private void initFavoriteOperations() {
        ClickableLinkBuilder.setTextViewAsClickableLink(favoriteOperations);
        favoriteOperations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentOperationsDialog();
            }
        });
    }

    private void showRecentOperationsDialog() {
        // The OK button has no listener and only closes the dialog. The dialog is created before
        // its content so the selection callback can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.favorite)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        dialog.setView(getDialogView(dialog));
        dialog.show();
    }

    private View getDialogView(final AlertDialog dialog) {
        // Favorites are fetched each time the dialog opens, so the list reflects the data as it is
        // then.
        List<HeaderType> favorite = getFavoriteOperations();
        ArrayAdapter<HeaderType> adapter = createFavoriteOperationsAdapter(favorite,
                new OperationHeaderSelectListener<HeaderType>() {
                    @Override
                    public void onOperationsSelected(HeaderType header, String selectedSum) {
                        initFieldsWithFavorite(header, selectedSum);
                        dialog.dismiss();
                    }
                }
        );

        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.favorite_operations_dialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.listViewFavoriteOperations);
        listView.setAdapter(adapter);
        return dialogView;
    }

    protected abstract ArrayAdapter<HeaderType> createFavoriteOperationsAdapter(List<HeaderType> favorite,
                                                                                OperationHeaderSelectListener<HeaderType> selectListener);

    protected abstract List<HeaderType> getFavoriteOperations();

    protected abstract void initFieldsWithFavorite(HeaderType selectedHeader, String selectedSum);
}
