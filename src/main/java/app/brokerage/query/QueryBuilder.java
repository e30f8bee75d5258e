/*
 * Passes fundamentals query building to RequestBuilder.getInstance().buildQuery through one
 * eagerly created shared instance and returns its string unchanged. Each Async method only calls
 * its Sync counterpart, so both give the same result on the calling thread.
 */
package app.brokerage.query;

import request.RequestBuilder;

/** Fundamentals queries under the names some screens use; built by RequestBuilder. */
public class QueryBuilder {
    private static final QueryBuilder instance = new QueryBuilder();

    public static QueryBuilder getInstance() {
        return instance;
    }

    public String buildSyncQuery(String function, String stockId) {
        return RequestBuilder.getInstance().buildQuery(function, stockId);
    }

    public String buildAsyncQuery(String function, String stockId) {
        return buildSyncQuery(function, stockId);
    }

    /**
     * The type goes to buildQuery as a third argument; the two-argument forms leave it out.
     */
    public String buildSyncQueryWithFlag(String function, String stockId, String type) {
        return RequestBuilder.getInstance().buildQuery(function, stockId, type);
    }

    public String buildAsyncQueryWithFlag(String function, String stockId, String type) {
        return buildSyncQueryWithFlag(function, stockId, type);
    }
}
