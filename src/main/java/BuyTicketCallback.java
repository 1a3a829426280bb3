/**
 * Wraps another response handler so that every buy-ticket reply, whether a success or an error,
 * first triggers a customer-flow report with step 10 and is then passed unchanged to the wrapped
 * handler.
 */
public final class BuyTicketCallback implements ResponseHandler {
    private final ResponseHandler delegate;
    private final ServerGateway server;

    public BuyTicketCallback(final ServerGateway server, final ResponseHandler delegate) {
        this.server = server;
        this.delegate = delegate;
    }

    public final void onResponse(final byte[] array) {
        this.sendBuyTicketAction(null);
        this.delegate.onResponse(array);
    }

    public final void onResult(final ErrorException ex) {
        this.sendBuyTicketAction(ex);
        this.delegate.onResult(ex);
    }

    /**
     * The report goes through sendRequest with a handler that ignores its reply, so its outcome
     * never reaches the wrapped handler.
     */
    private void sendBuyTicketAction(final ErrorException ex) {
        ServerGateway.getInstance().sendRequest(this.server.buildUpdateFlow(this.server.getGuid(), 10, "action buyticket"), new ResponseHandler() {
            public final void onResponse(final byte[] array) {
            }

            public final void onResult(final ErrorException ex) {
            }
        });
    }
}
