import javax.microedition.lcdui.Font;

public final class TextWrapper
{
  private Font font;
  private int maxWidth;
  private int position;
  private String text;
  
  public TextWrapper(Font font, String text, int maxWidth)
  {
    this.font = font;
    this.text = text;
    this.maxWidth = maxWidth;
  }
  
  public final int nextLine() {
    int i = position;
    int j = text.length();
    if (position >= j) return -1;
    int k = position;
    for (;;) {
      // advance to the end of the current word
      if ((i < j) && (text.charAt(i) > ' ')) {
        i++;
        continue;
      }
      int i1;
      int i2 = font.stringWidth(text.substring(k, i1 = i));
      
      if ((position == k) && (i2 > maxWidth)) {
        do {
          i1--;
        } while (font.stringWidth(text.substring(k, i1)) > maxWidth);
        position = i1;
        break;
      }
      if (i2 <= maxWidth) position = i1;
      if ((i2 > maxWidth) || (i1 >= j) || (text.charAt(i1) == '\n')) break;
      i++;
    }
    if (position >= j) return position;
    return ++position;
  }
}
