// Stand-in for Google Drive API com.google.android.gms.drive.query.Query (compile-level).
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {
	final List<Filter> filters;

	Query(List<Filter> filters) {
		this.filters = filters;
	}

	public static final class Builder {
		private final List<Filter> filters = new ArrayList<>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(new ArrayList<>(filters));
		}
	}
}
