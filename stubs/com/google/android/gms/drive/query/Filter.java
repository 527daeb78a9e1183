/* Stand-in for the Google Play services query Filter: a condition on an item's Metadata. */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
