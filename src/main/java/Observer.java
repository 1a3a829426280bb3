/**
 * Callback interface that is handed an Observable to react to.
 */
public interface Observer {
    void handle(Observable observable);
}
