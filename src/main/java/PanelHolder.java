public interface PanelHolder
{
    void show();

    void setPanel(Panel panel);
}
