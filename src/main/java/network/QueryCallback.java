package network;

/** Receives a query's reply as a QueryResult; onClosed when it times out or the link drops. */
public interface QueryCallback {
    void onResponse(QueryResult result);

    void onClosed();
}
