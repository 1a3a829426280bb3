/**
 * Receives the reply of a server request: the body, or the error that stopped it.
 */
public interface ResponseHandler {

    void onResponse(byte[] data);

    void onResult(ErrorException e);
}
