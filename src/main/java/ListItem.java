public final class ListItem {

    public String name;
    public byte kind;

    public ListItem() {
        super();
    }

    public ListItem(int id, String name, String description, byte kind) {
        super();
        this.name = name;
        this.kind = kind;
    }
}
