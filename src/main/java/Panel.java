import javax.microedition.lcdui.Graphics;

public interface Panel
{
    void setVisible(boolean b);

    void setSelected(boolean b);

    boolean isVisible();

    void setWidth(int w);

    void setHeight(int h);

    int getIndex();

    void setY(int y);

    void paint(Graphics g);
}
