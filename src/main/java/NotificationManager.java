/*
 * Keeps a single list of notification keys and sends them to the server as one XML request. The
 * reply can add keys, mark draws as having results and add bet details to the live event loader.
 * After each reply send is called again, so requests and replies repeat in a cycle. Each key is
 * identified by type, key, round and event. The list stays sorted by descending key, and a
 * duplicate only replaces an entry when its value is larger. Only keys for the current round, or
 * with round 0, are sent.
 */
import java.util.Vector;

public final class NotificationManager implements ResponseHandler {
    
    /**
     * Platforms whose name contains one of these strings get a 5-second timeout instead of 60.
     */
    private static final String[] phoneModels = {
        "SonyEricssonP9", "SonyEricssonM6", "SonyEricssonW950", "Nokia"
    };
    
    private Vector notifications;
    private static NotificationManager instance;
    private int roundId = 0;
    /**
     * Must be set before a reply with draw or b_det tags arrives, since onResponse calls it
     * directly.
     */
    public LiveEventLoader loader;

    
    public NotificationManager() {
        this.notifications = new Vector();
        clearNotifications();
    }
    
    public static final NotificationManager getInstance() {
        if (instance==null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    /**
     * Entries for the new round get their value reset to 0.
     */
    public final void setRoundId(int roundId) {
        this.roundId = roundId;
        for (int i=0; i < this.notifications.size(); ++i) {
            KeyEntry key = (KeyEntry) this.notifications.elementAt( i );
            if (roundId == key.roundId) {
                key.value = 0;
            }
        }
    }
    
    public final void clearNotifications() {
        this.notifications.removeAllElements();
        // The default entry has round 0, so every send includes it.
        this.notifications.addElement( new KeyEntry(4,10,0,0,0) );
    }
    
    public final void send() {
        StringBuffer buffer;
        (buffer=new StringBuffer()).
            append( "<notification timeout=\""+getTimeout()+"\">" );
        for (int i=0; i < this.notifications.size(); ++i) {
            KeyEntry key = (KeyEntry) this.notifications.elementAt( i );
            if (this.roundId == key.roundId || key.roundId == 0) {
                buffer.append( key.toXml() );
            }
        }
        buffer.append( "</notification>" );
        ServerGateway.getInstance().sendRawXml( buffer.toString(), this );
    }
    
    private int getTimeout() {
        String model = System.getProperty( "microedition.platform" );
        if (model != null) {
            for (int i=0; i < phoneModels.length; ++i) {
                if (model.indexOf( phoneModels[i] ) > -1) {
                    return 5;
                }
            }
        }
        return 60;
    }
    
    private void addNotification(int typeM, int keyM1, int roundId, int eventId, int value) {
        boolean matched = false;
        KeyEntry key = new KeyEntry( typeM, keyM1, roundId, eventId, value );
        for (int i=0; i < this.notifications.size(); ++i) {
            KeyEntry entry = (KeyEntry) this.notifications.elementAt( i );
            // A matching entry is replaced only by a larger value. Equal or smaller values are
            // dropped, but they still count as matched so no duplicate is added.
            if (entry.matches( typeM, keyM1, roundId, eventId )) {
                if (value > entry.value ) {
                    this.notifications.setElementAt( key, i );
                }
                matched = true;
            }
        }
        if (matched == false) {
            boolean added = false;
            for (int i=0; i < this.notifications.size(); ++i) {
                // Inserts before the first entry with a smaller key, keeping keys in descending
                // order. Example: keys 10 and 5 with 7 added give 10, 7, 5. A key smaller than all
                // the others goes to the end.
                if (keyM1 > ((KeyEntry)notifications.elementAt(i)).keyM1) {
                    this.notifications.insertElementAt( key, i );
                    added = true;
                    break;
                }                
            }
            if (added == false) {
                this.notifications.addElement(key);
            }
        }
    }

    public final void onResponse(byte[] content) {
        try {
            XmlReader p = new XmlReader( content );
            int eventType;
            // token 1 ends the document, token 2 starts a tag
            while ((eventType=p.next()) != 1) {
                if ((eventType=p.eventType ) == 2) {

                    if (p.isTag("key")) {
                        addNotification( p.getIntAttribute("m"), p.getIntAttribute("m1"), 
                                p.getIntAttribute("m2"), p.getIntAttribute("m3"),
                                p.getIntAttribute("v") );
                    } else if (p.isTag("ev")) {
                        
                        // Each event adds two keys for its round: one per event with key 5, and
                        // one for the whole round with key 3.
                        addNotification( 4, 5, p.getIntAttribute( "d_id" ), 
                                p.getIntAttribute("e_id"), 0 );
                        addNotification( 4, 3, p.getIntAttribute( "d_id" ),
                                0, 0 );
                    } else if (p.isTag( "draw" )) {
                        this.loader.setHasResult( p.getIntAttribute("id"), 
                                p.getIntAttribute("fst") != 0 );
                    } else if (p.isTag( "b_det" )) {
                        BetLine detail = new BetLine( p, true, 0, (short)0, "" );
                        this.loader.addDetail( detail );
                    }
                }
            }
        } catch (Exception ex) {
        	// a reply that cannot be read still asks again below
        }
        send();
    }

    public final void onResult(ErrorException exception) {
    }

}
