/*
 * Errors go to the listener's onEvent when it is an ExtendedMessageListener, with the code,
 * message and partly filled record. Otherwise they fall back to the base onError. Responses pass
 * through unchanged.
 */
package app.net;

public class CallbackHttpGetTask extends HttpGetTask {
    HttpRequest request;

    public CallbackHttpGetTask(HttpRequest request) {
        super(request);
        this.request = request;
    }

    @Override
    public void deliverResponse(DataRecord dr) {
        super.deliverResponse(dr);
    }

    @Override
    public void deliverError(int errorCode, String errorMessage, DataRecord dr) {
        // The cast is only reached after this check, so plain MessageListener instances still work
        // through the base path.
        if (request.listener instanceof ExtendedMessageListener) {
            ((ExtendedMessageListener) request.listener).onEvent(errorCode, errorMessage, dr);
        }
        else {
            super.deliverError(errorCode, errorMessage, dr);
        }

    }

}
