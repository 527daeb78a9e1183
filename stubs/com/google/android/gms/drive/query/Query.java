/* Stand-in for the Google Play services class Query: the AND of the filters added to its Builder. */
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final Filter filter;

    private Query(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(Filters.and(filters.toArray(new Filter[0])));
        }
    }
}
