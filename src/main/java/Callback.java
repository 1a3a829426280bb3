/**
 * Reports back to a listener which object finished an operation and whether it succeeded.
 */
public interface Callback {

    void onResult(Object sender, boolean success);
}
