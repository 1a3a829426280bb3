/*
 * Single shared gateway that wraps request bodies in the right envelope and sends each one to a
 * configured endpoint on a new thread running XmlText. init must run first, because it builds the
 * endpoint URLs and reads the GUID and MSISDN from the application properties. setSessionIds and
 * setCustomer build the header and query prefix that later requests use. Only one request may be
 * in flight: each send sets busy and refuses while it is set, until clearBusy or cancel frees it.
 * Whether buy-ticket tracking is on is held in buyTicketAllowed and written to the record store
 * named metadata.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ServerGateway
{
    private String handlerUrl;
    private String secureHandlerUrl;
    private String gameUrl;
    private String imageUrl;
    private String notificationUrl;
    private static ServerGateway instance;
    public boolean busy;
    private XmlText currentSender;
    public Customer customer;
    private int guid;
    public String msisdn;
    /**
     * Anonymous envelope start with empty ids. sendRequest always uses it, and setSessionIds
     * replaces it.
     */
    private static String baseHeader = "<svsxml channel=\"mobile\" cid=\"\" uid=\"\" handle=" + "\"" + "\">";
    /**
     * Envelope start used by sendToHandler. It equals baseHeader until setCustomer receives a
     * customer.
     */
    private String sessionHeader;
    /**
     * Query prefix put before game request bodies; it is empty when there is no customer.
     */
    private String sessionParams;
    public boolean buyTicketAllowed;

    static
    {
        ServerGateway.instance = new ServerGateway();
    }

    /**
     * Runs from the static initialiser, so each start writes true to the record store.
     */
    private ServerGateway()
    {
        this.busy = false;
        this.currentSender = null;
        this.buyTicketAllowed = true;
        this.setBuyTicketAllowed(true);
    }

    public final void init(final MIDlet midlet, final String url, final String secureUrl, final String imageUrl, final String notificationUrl) {
        this.handlerUrl = url + "mhandler.dll?";
        this.secureHandlerUrl = secureUrl + "mhandler.dll?";
        this.gameUrl = secureUrl + "game.dll?";
        this.imageUrl = imageUrl;
        this.notificationUrl = notificationUrl;
        this.readAppProperties(midlet);
        // Starts with no customer, so the session header is the anonymous base header.
        this.setCustomer(null);
    }

    /**
     * The GUID falls back to 1 when the property is missing or not an integer, and the MSISDN
     * falls back to an empty string. A null midlet keeps these defaults.
     */
    private void readAppProperties(final MIDlet midlet) {
        this.guid = 1;
        this.msisdn = "";
        if (midlet != null) {
            if (midlet.getAppProperty("Application-GUID") != null) {
                try {
                    this.guid = Integer.parseInt(midlet.getAppProperty("Application-GUID"));
                }
                catch (Exception ex) {
                    this.guid = 1;
                }
            }
            else {
                this.guid = 1;
            }
            if (midlet.getAppProperty("Mobile-MSISDN") != null) {
                this.msisdn = midlet.getAppProperty("Mobile-MSISDN");
            }
            else {
                this.msisdn = "";
            }
        }
    }

    public final void setSessionIds(final int n) {
        // sid and rid both get n; for n = 5 the header ends with sid="5" rid="5">. The customer is
        // then dropped so that the session header picks up the new base.
        ServerGateway.baseHeader = "<svsxml channel=\"mobile\" cid=\"\" uid=\"\" handle=" + "\"" + "\"";
        ServerGateway.baseHeader = ServerGateway.baseHeader + " sid=" + "\"" + Integer.toString(n) + "\"";
        ServerGateway.baseHeader = ServerGateway.baseHeader + " rid=" + "\"" + Integer.toString(n) + "\"" + ">";
        this.setCustomer(null);
    }

    public static final ServerGateway getInstance() {
        return ServerGateway.instance;
    }

    /**
     * With a customer, cid and uid both carry customerId, sid and rid both carry
     * GraphicsResources.retailId, and campaign carries notifyFlag. The parameters end with & so
     * that the body added in sendGameRequest follows as further parameters.
     */
    public final void setCustomer(final Customer customer) {
        this.customer = customer;
        if (this.customer == null) {
            this.sessionHeader = ServerGateway.baseHeader;
            this.sessionParams = "";
            return;
        }
        final StringBuffer sb;
        (sb = new StringBuffer("<svsxml channel=\"mobile\" cid=\"")).append(customer.customerId);
        sb.append("\" uid=\"");
        sb.append(customer.customerId);
        sb.append("\" handle=\"");
        sb.append(customer.handle);
        sb.append("\" sid=\"");
        sb.append(GraphicsResources.retailId);
        sb.append("\" rid=\"");
        sb.append(GraphicsResources.retailId);
        sb.append("\" campaign=\"");
        sb.append(customer.notifyFlag);
        sb.append("\">");
        this.sessionHeader = sb.toString();
        final StringBuffer params;
        (params = new StringBuffer()).append("key=").append(customer.sessionKey);
        params.append("&channel=mobile");
        params.append("&");
        this.sessionParams = params.toString();
    }

    public final String getGuid() {
        return Integer.toString(this.guid);
    }

    /**
     * The four senders differ in prefix, endpoint and closing tag: sendRequest and sendToHandler
     * close the envelope, while sendGameRequest and sendRawXml do not.
     */
    public final boolean sendRequest(final String s, final ResponseHandler responseHandler) {
        return this.dispatch(s, responseHandler, ServerGateway.baseHeader, this.handlerUrl, true, false);
    }

    public final boolean sendToHandler(final String s, final ResponseHandler responseHandler) {
        return this.dispatch(s, responseHandler, this.sessionHeader, this.secureHandlerUrl, true, false);
    }

    /**
     * Image fetches skip dispatch, so the string goes out unwrapped and with no flow tracking, but
     * the same busy rule applies.
     */
    public final boolean fetchImageFile(final String s, final ResponseHandler responseHandler) {
        if (this.busy) {
            return false;
        }
        this.busy = true;
        new Thread(this.currentSender = new XmlText(this.imageUrl, responseHandler, s, true, this)).start();
        return true;
    }

    public final boolean sendGameRequest(final String s, final ResponseHandler responseHandler) {
        return this.dispatch(s, responseHandler, this.sessionParams, this.gameUrl, false, true);
    }

    public final boolean sendRawXml(final String s, final ResponseHandler responseHandler) {
        return this.dispatch(s, responseHandler, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>", this.notificationUrl, false, false);
    }

    private boolean dispatch(final String body, ResponseHandler handler, final String header, final String url, final boolean closeEnvelope, final boolean get) {
        // A busy gateway returns false and sends nothing.
        if (this.busy) {
            return false;
        }
        this.busy = true;
        final StringBuffer sb = new StringBuffer(header);
        sb.append(body);
        // Known actions get a customer-flow tracking element appended
        if (body.indexOf("pay_wager") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 10, "pay_wager"));
            // A payment or a bet preparation turns off buy-ticket tracking.
            this.setBuyTicketAllowed(false);
        }
        else if (body.indexOf("prepare_bet") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 10, "prepare_bet"));
            this.setBuyTicketAllowed(false);
        }
        else if (body.indexOf("midlet_login") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 8, "midlet_login"));
        }
        else if (body.indexOf("apply_for_account") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 7, "apply_for_account"));
        }
        else if (body.indexOf("activate_account_lite") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 9, "activate_account_lite"));
        }
        else if (body.indexOf("account_reg_mobile") > -1) {
            sb.append(this.buildUpdateFlow(this.getGuid(), 12, this.msisdn));
        }
        else if (body.toLowerCase().indexOf("action=buyticket") > -1 && this.buyTicketAllowed) {
            // The ticket purchase is reported once its response arrives
            handler = new BuyTicketCallback(this, handler);
            // Tracking is turned off after wrapping, so only the first buy-ticket request gets the
            // report until tracking is turned on again. The report's own body has no equals sign
            // after action, so it is never wrapped again.
            this.setBuyTicketAllowed(false);
        }
        if (closeEnvelope) {
            sb.append("</svsxml>");
        }
        // currentSender keeps the running sender so that cancel can reach it.
        new Thread(this.currentSender = new XmlText(url, handler, sb.toString(), get, this)).start();
        return true;
    }

    /**
     * The flag is stored as the text true or false in record 1, which is added when the store is
     * empty. Record store errors are ignored, and the in-memory flag is set anyway.
     */
    public final void setBuyTicketAllowed(final boolean allowed) {
        try {
            final RecordStore store = RecordStore.openRecordStore("metadata", true);
            final byte[] bytes = new Boolean(allowed).toString().getBytes();
            if (store.getNumRecords() <= 0) {
                store.addRecord(bytes, 0, bytes.length);
            }
            else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (RecordStoreException ex) {}
        catch (Throwable t) {}
        this.buyTicketAllowed = allowed;
    }

    /**
     * Example: ("1", 8, "midlet_login") gives <update_midlet_customer_flow
     * ver="1.0"><guid>1</guid><dp>8</dp><di>midlet_login</di><ok>1</ok></update_midlet_customer_flow>,
     * with the values inserted as given.
     */
    public final String buildUpdateFlow(final String s, final int n, final String s2) {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("<update_midlet_customer_flow ver=\"1.0\"><guid>");
        sb.append(s);
        sb.append("</guid><dp>");
        sb.append(n);
        sb.append("</dp><di>");
        sb.append(s2);
        sb.append("</di><ok>1</ok></update_midlet_customer_flow>");
        return sb.toString();
    }

    public final void clearBusy() {
        this.busy = false;
    }

    /**
     * Stops the running sender, if there is one, and frees the gateway even when no sender was
     * running.
     */
    public final void cancel() {
        if (this.currentSender != null) {
            this.currentSender.cancel();
        }
        this.clearBusy();
    }
}
