/*
 * Package-private abstract base that implements MessageListener and adds no members of its own.
 */
package app.quotes;

import app.net.MessageListener;

abstract class StockCallbackStub implements MessageListener {

}
