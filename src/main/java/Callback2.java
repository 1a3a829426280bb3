public interface Callback2 {
    void handle(Observable result);
}
