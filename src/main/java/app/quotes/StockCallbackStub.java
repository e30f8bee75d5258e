package app.quotes;

import app.net.MessageListener;

/**
 * Declares nothing beyond implementing MessageListener.
 */
class StockCallbackStub implements MessageListener {

}
