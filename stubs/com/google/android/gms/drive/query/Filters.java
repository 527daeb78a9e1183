/* Stand-in for the Google Play services class Filters: equality tests combined with AND. */
package com.google.android.gms.drive.query;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(SearchableField<T> field, T value) {
        return m -> Objects.equals(field.valueOf(m), value);
    }

    public static Filter and(Filter... filters) {
        List<Filter> all = Arrays.asList(filters.clone());
        return m -> all.stream().allMatch(f -> f.matches(m));
    }
}
