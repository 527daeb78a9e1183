/*
 * Helpers that act on whatever is showing now. Each click, menu or OK is followed by idle, so the
 * next helper sees the dialog or page it opened. Dialog lookups always take the latest dialog
 * Robolectric has seen. Tests set activity from startApp before calling the instance helpers.
 * choose, select and contextMenu rely on the opened menu or picker being a dialog with a list.
 */
package com.briratra.pro.accounting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.robolectric.shadows.ShadowDialog;

/** Drives the accounting pages of ActivityRoot as a user does: views, menus and dialogs. */
public abstract class AccountingTestBase extends AppTestBase {
    /**
     * Each test assigns this from startApp; page, menu, data and addAccount use it.
     */
    protected ActivityRoot activity;

    /** Selects the tab and returns its page. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(int tab) {
        selectTab(activity, tab);
        // The tag is built from R.id.pager, so this works only while the pager's view id is that
        // resource id.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    protected DataFile data() throws Exception {
        // The file is reloaded on every call, so values written by the last action are seen.
        return reloadDataFile(activity);
    }

    /** Types the text one key at a time, so the field's filters apply. */
    protected static void type(View field, String text) {
        for (char c : text.toCharArray())
            ((EditText) field).getText().append(c);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static AlertDialog dialog() {
        // This is the latest dialog, even one already dismissed. The cast throws if it is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first view of the type under root, depth first. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // The search is pre-order: the root is checked first, then each child's subtree in order,
        // so the topmost match wins. It returns null when there is none.
        if (type.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static <T extends View> T inDialog(Class<T> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    /** Clicks the row of the latest dialog's list that shows the text. */
    protected static void choose(String text) {
        choose(inDialog(AdapterView.class), text);
    }

    /** Clicks the row of the list that shows the text. */
    protected static void choose(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter builds each row afresh with no view to reuse, and the row is matched by
            // its texts. A text that is part of a longer row also matches, and the first such row
            // wins.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // performItemClick passes the row's id, so the list's item click listener runs as
                // it would for a tap.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the context menu of the view (a click does) and chooses the item. */
    protected static void contextMenu(View view, int item) {
        click(view);
        // The item is given as a string resource and matched by its text in the latest dialog's
        // list.
        choose(view.getContext().getString(item));
    }

    /** Adds an account through the context menu of the Expense page. */
    protected void addAccount(String name) {
        View page = page(0).getView();
        // The Expense page is tab 0; selecting it also runs the looper to idle.
        contextMenu(page.findViewById(R.id.buttonEditAccount), R.string.menu_add_account);
        type(inDialog(EditText.class), name);
        ok();
    }

    protected static void select(View button, String row) {
        click(button);
        choose(row);
    }

    /** Presses the keys of the calculator dialog. */
    protected static void calculator(int... keys) {
        for (int key : keys)
            click(ShadowDialog.getLatestDialog().findViewById(key));
    }

    /** Sets the date in the date picker the button opens. */
    protected static void pickDate(View button, int year, int month, int day) {
        click(button);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        ok();
    }

    protected static String text(View root, int id) {
        // trim drops the new line that texts puts after each TextView.
        return texts(root.findViewById(id)).trim();
    }
}
