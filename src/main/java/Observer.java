public interface Observer {
    void handle(Observable result);
}
