/*
 * Keeps a list of observers without duplicates and calls their handle method with itself. Any
 * failure is wrapped in a ChainedException.
 */
import java.util.Vector;

public abstract class Observable {

    private Vector observers;

    /**
     * Observers are called in the order they were added. The first one that throws stops the rest,
     * and with no observers nothing happens.
     */
    public final void notifyObservers() throws ChainedException {
        try {
            if (this.observers != null) {
                for (int i=0; i < this.observers.size(); ++i) {
                    Observer obs = (Observer) this.observers.elementAt( i );
                    obs.handle( this );
                }
            }
        } catch (Throwable e) {
                throw new ChainedException( "Could not notify all observers.", e );
        }
    }
            
    /**
     * Throws if the target was never added, even when it would have handled the call.
     */
    public final void notifyObserver(Observer target) throws ChainedException {
        if (this.observers != null && this.observers.contains(target)) {
            try {
                target.handle( this );
            } catch (Throwable e) {
                throw new ChainedException( "Could not notify observer: " + target, e );
            }
        } else {
            throw new ChainedException( "Could not notify observer: " + target );
        }
    }
    
    public final void addObserver(Observer observer) {
        if (this.observers == null) {
            this.observers = new Vector();
        }
        if (this.observers.contains( observer) == false) {
            this.observers.addElement( observer );
        }
    }
    
}
