/*
 * Lets the user pick one revision time from a list and either open or restore it through the host
 * activity. createDialog stores the list in the fragment arguments inside a Serializable wrapper,
 * and onCreateDialog reads it back and builds the AlertDialog, which callers without a fragment
 * can also build through the static factory. A single ArchiveDialogChoseListener is shared by the
 * item and button listeners: tapping an item updates its selected Date, and Open or Restore reads
 * that Date and calls showRevision or restoreRevision on the ICloudRevisionsActivity.
 */
package com.briratra.pro.view.pager.pages.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galdatia.pro.R;
import com.briratra.pro.view.cloud.ICloudGatewayActivity;
import com.briratra.pro.view.cloud.ICloudRevisionsActivity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArchiveDialog extends DialogFragment {
    /**
     * Argument key shared by createDialog and onCreateDialog.
     */
    private static final String RevisionsKey = "revisions";
    private static final int DefaultSelection = 0;

    public static ArchiveDialog createDialog(List<Date> revisions) {
        Bundle arguments = new Bundle();
        // Wrapped so the whole list travels as one Serializable argument.
        arguments.putSerializable(RevisionsKey, new Revisions(revisions));

        ArchiveDialog dialog = new ArchiveDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when the fragment was made through createDialog; otherwise
        // getArguments returns null.
        Revisions revs = (Revisions) getArguments().getSerializable(RevisionsKey);
        List<Date> revisions = revs.getRevisions();

        // getSyncActivity throws unless the host implements ICloudGatewayActivity, which is passed
        // here where an ICloudRevisionsActivity is expected.
        return createArchiveDialogAsAlertDialog(getActivity(), getSyncActivity(), revisions);
    }

    public static AlertDialog createArchiveDialogAsAlertDialog(Context context,
                                                               final ICloudRevisionsActivity cloudRevisionsActivity,
                                                               List<Date> revisions) {
        final ArchiveDialogChoseListener choseListener =
                new ArchiveDialogChoseListener(cloudRevisionsActivity, revisions);

        CharSequence[] items = getList(revisions);
        // One listener serves both the Open and Restore buttons and branches on which button was
        // pressed; Cancel has no listener, so it only closes the dialog.
        DialogInterface.OnClickListener ok = createButtonClickListener(choseListener);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context)
                        .setSingleChoiceItems(items, DefaultSelection, createItemClickListener(choseListener))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setNeutralButton(R.string.cloud_archive_restore, ok)
                        .setPositiveButton(R.string.cloud_archive_open, ok);
        return builder.create();
    }

    private static DialogInterface.OnClickListener createItemClickListener(
            final ArchiveDialogChoseListener choseListener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, and it matches the position in revisions
                // because getList builds the rows by index.
                choseListener.saveSelectedRevision(which);
            }
        };
    }

    protected static DialogInterface.OnClickListener
    createButtonClickListener(final ArchiveDialogChoseListener choseListener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    restoreRevision(choseListener);
                }
                else if (which == DialogInterface.BUTTON_POSITIVE) {
                    openRevision(choseListener);
                }
            }

            private void restoreRevision(ArchiveDialogChoseListener choseListener) {
                Date revision = choseListener.getSelectedRevision();
                // Null only when the list was null or empty, so no item was ever stored, and then
                // the button does nothing.
                if (revision != null) {
                    choseListener.getCloudRevisionsActivity().restoreRevision(revision);
                }
            }

            private void openRevision(ArchiveDialogChoseListener choseListener) {
                Date revision = choseListener.getSelectedRevision();
                if (revision != null) {
                    choseListener.getCloudRevisionsActivity().showRevision(revision);
                }
            }
        };
    }

    private static CharSequence[] getList(List<Date> revisions) {
        // The date part follows the device locale, while the time part uses a fixed pattern whose
        // leading space separates it from the date.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // kk counts hours from 1 to 24, so a time five seconds after midnight prints as 24:00:05.
        SimpleDateFormat timeFormat = new SimpleDateFormat(" kk:mm:ss");

        String[] items = new String[revisions.size()];
        for (int i = 0; i < revisions.size(); i++){
            Date item = revisions.get(i);
            items[i] = dateFormat.format(item) + timeFormat.format(item);
        }
        return items;
    }

    protected ICloudGatewayActivity getSyncActivity() {
        if (!(getActivity() instanceof ICloudGatewayActivity)) {
            throw new RuntimeException("Cloud operations must be performed only from ICloudGatewayActivity " +
                    "or CloudGatewayActivity must work.");
        }
        return (ICloudGatewayActivity)getActivity();
    }

    private static class Revisions implements Serializable {
        private final List<Date> revisions;
        public Revisions(List<Date> revisions) {
            this.revisions = revisions;
        }
        public List<Date> getRevisions() {
            return revisions;
        }
    }

    protected static class ArchiveDialogChoseListener {
        private final List<Date> listenerRevisions;
        private final ICloudRevisionsActivity cloudRevisionsActivity;
        private Date selectedRevisionDate;

        public ArchiveDialogChoseListener(ICloudRevisionsActivity cloudRevisionsActivity,
                                          List<Date> revisions) {
            listenerRevisions = revisions;
            this.cloudRevisionsActivity = cloudRevisionsActivity;

            // Preselects the same row that DefaultSelection checks in the list, so pressing a
            // button without tapping a row acts on the first revision.
            saveSelectedRevision(DefaultSelection);
        }

        public void saveSelectedRevision(int revisionIndex) {
            // An index at or beyond the end of the list, or a null list, leaves the previous
            // selection in place.
            if (listenerRevisions != null && listenerRevisions.size() > revisionIndex ) {
                selectedRevisionDate = listenerRevisions.get(revisionIndex);
            }
        }

        Date getSelectedRevision() {
            return selectedRevisionDate;
        }

        public ICloudRevisionsActivity getCloudRevisionsActivity() {
            return cloudRevisionsActivity;
        }
    }

}
