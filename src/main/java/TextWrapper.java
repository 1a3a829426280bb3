/*
 * Splits text into lines that fit maxWidth pixels in the given font, advancing one line per
 * nextLine call.
 */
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
  
  /**
   * Returns the start index of the next line, or -1 once all text is used. Words are added while
   * the line still fits, and a newline ends the line. A single word wider than maxWidth is
   * shortened one character at a time until it fits.
   */
  public final int nextLine() {
    int i = position;
    int length = text.length();
    if (position >= length) return -1;
    int lineStart = position;
    for (;;) {
      // advance to the end of the current word
      if ((i < length) && (text.charAt(i) > ' ')) {
        i++;
        continue;
      }
      int end;
      int width = font.stringWidth(text.substring(lineStart, end = i));
      
      if ((position == lineStart) && (width > maxWidth)) {
        do {
          end--;
        } while (font.stringWidth(text.substring(lineStart, end)) > maxWidth);
        position = end;
        break;
      }
      if (width <= maxWidth) position = end;
      if ((width > maxWidth) || (end >= length) || (text.charAt(end) == '\n')) break;
      i++;
    }
    if (position >= length) return position;
    // Steps past the character at the break position.
    return ++position;
  }
}
