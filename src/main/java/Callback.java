public interface Callback {

    void onResult(Object result, boolean success);
}
