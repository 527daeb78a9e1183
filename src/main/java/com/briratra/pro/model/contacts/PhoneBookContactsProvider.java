/*
 * Looks up contact display names through the system contacts provider. getContact turns a URI
 * returned by a contact picker into a name and never returns null.
 */
package com.briratra.pro.model.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads contacts through the contacts content provider (READ_CONTACTS).
 */
public class PhoneBookContactsProvider {
    private final Context context;

    public PhoneBookContactsProvider(Context context) {
        this.context = context;
    }

    /**
     * Display name of the contact the picker returned. "" for a null URI, an unknown contact or a
     * contact without a name.
     */
    public String getContact(Uri contactUri) {
        String name = null;
        if (contactUri != null) {
            // Only DISPLAY_NAME is requested, so it is column 0. When the URI matches no row,
            // moveToFirst returns false and the name stays null.
            Cursor cursor = context.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst())
                        name = cursor.getString(0);
                } finally {
                    // Closed in finally, so a failing getString does not leak the cursor.
                    cursor.close();
                }
            }
        }
        return name == null ? "" : name;
    }
}
