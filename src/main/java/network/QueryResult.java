package network;

import app.net.TelegramResponse;

/** A query's reply as QueryCallback receives it. */
public class QueryResult extends TelegramResponse {
}
