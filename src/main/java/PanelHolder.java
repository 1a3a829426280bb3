/**
 * Interface with two methods: place, and setPanel taking a Panel.
 */
public interface PanelHolder
{
    void place();

    void setPanel(Panel panel);
}
