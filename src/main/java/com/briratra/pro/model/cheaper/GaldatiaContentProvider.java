package com.briratra.pro.model.cheaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GaldatiaContentProvider extends ContentProvider {

    static final String Authority = "com.briratra.DATA_PROVIDER";
    static final String ValueKey = "value";
    static final String DescriptionKey = "description";
    static final String ExpensePath = "expense";
    /**
     * Public so callers can build their insert against the same authority and path that the
     * matcher accepts.
     */
    public static final Uri GaldatiaContentUri = Uri.parse("content://" + Authority + "/" + ExpensePath);

    static final int UriExpense = 1;

    private static final UriMatcher uriMatcher;
    static {
        // Every URI other than the registered one matches as NO_MATCH, so insert ignores it and
        // returns without writing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(Authority, ExpensePath, UriExpense);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Always returns null, whether or not anything was written. A missing data file, or a failure
     * while adding or saving, is only printed, so the caller can't tell the outcome.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.d(GaldatiaContentProvider.class.getName(), "inserting");
        if (uriMatcher.match(uri) == UriExpense) {
            String value = contentValues.getAsString(ValueKey);
            String description = contentValues.getAsString(DescriptionKey);
            Log.d(GaldatiaContentProvider.class.getName(), "uri " + uri.toString());
            Log.d(GaldatiaContentProvider.class.getName(), "value - " + value + ", description - " + description);
            DataFileAccessManager fileAccessManager = new DataFileAccessManager(getContext());
            DataFile dataFile = fileAccessManager.open();
            if (dataFile != null) {
                try {
                    List<String> accounts = dataFile.getAccountNames();
                    // The first account name in the file is used; the initial value stays when the
                    // file lists no accounts.
                    String account = "";
                    if (accounts.size() != 0)
                        account = accounts.get(0);
                    // The category is built here rather than looked up in the file: it has the
                    // fixed name, the Expense type and 0.0 for both numeric fields.
                    Category category = new Category("еда", CategoryType.Expense, 0.0, 0.0);
                    dataFile.addExpense(Calendar.getInstance(), value, category, description, account,
                            new ArrayList<>());
                    dataFile.save(getContext());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XlsxException e) {
                    e.printStackTrace();
                } catch (GaldatiaException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
