/*
 * Models one 5x5 bingo card whose cells are stored as cells[column][row] and draws it either as a
 * full card with a letter header and numbers, or as a compact sidebar tile showing the card number
 * and how many marks are still missing. markNumber places each called number in its column by
 * 15-number range, marks the matching cell, recolours nearly complete lines, and raises
 * maxMatches. It also arms blinkTick, which each later paintCard call counts down to flash the
 * newly marked cell.
 */
import javax.microedition.lcdui.Graphics;

public final class BingoCard {
  /**
   * Indexed [column][row]; paintCard and markNumber both assume five columns of five cells.
   */
  private BingoCell[][] cells;
  private final int cardNumber;
  private int selectedRow = 0;
  private int selectedCol = 0;
  /**
   * Set to 4 by a successful markNumber and lowered by one on every paint, so the selected cell
   * flashes on the odd values 3 and 1 and then stays steady.
   */
  private int blinkTick = 0;
  /**
   * Largest count of marked cells in any one column or row seen by markNumber; it drives the
   * remaining-count shown in the sidebar.
   */
  public int maxMatches = 0;

  public BingoCard(BingoCell[][] cells, int cardNumber, int mode) {
    this.cells = cells;
    this.cardNumber = cardNumber;
  }

  public final void paintCard(Graphics g, int x, int startY, int width, int height, boolean sidebar, boolean highlight) {
    // Example: width 100 and height 110 with a 10-pixel font give 20x20 cells under a 10-pixel
    // header.
    int cellW = width / 5;
    int headerH = GraphicsResources.fontHeight;
    int cellH = (height - headerH) / 5;
    int currentRow = -1;
    int totalCells = 25;
    g.setColor(12344);
    // The background is filled with the unshrunk cell sizes, so in sidebar mode it is slightly
    // larger than the cells drawn over it.
    g.fillRect(x, startY, cellW * 5 + 1, cellH * 5 + headerH + 1);

    if (sidebar) {
      // Sidebar tiles shrink each cell by 2 pixels and shift the grid right by 10 to leave room
      // for the card number.
      cellW -= 2;
      cellH -= 2;
      GraphicsResources.setTextColor(g, 0);
      GraphicsResources.font.drawTextAligned(g, String.valueOf(this.cardNumber), 
          x + 6, startY + cellH * 2, Graphics.HCENTER);
      GraphicsResources.font.drawText(g, new StringBuffer().append(remaining()).append(" kvar").toString(), 
          x + cellW * 2, startY + cellH * 5);
      x += 10;
    } else if (!sidebar) {
      GraphicsResources.font.setBold(1);
      for (int i = 0; i < letters.length; ++i) {
        GraphicsResources.font.drawTextAligned(g, letters[i], 
            x + (i * cellW + cellW / 2), startY, Graphics.HCENTER);
      }
      // Cells start below the letter header only in full mode; sidebar mode has no header row.
      startY += headerH;
      GraphicsResources.font.setBold(0);
    }

    --this.blinkTick;
    if (this.blinkTick < 0) {
      this.blinkTick = 0;
    }

    GraphicsResources.setTextColor(g, 16777215);
    for (int i = 0; i < totalCells; ++i) {
      int col = i % 5;
      // The flat index runs row by row, so the row advances each time the column wraps back to 0.
      if (i % 5 == 0) {
        ++currentRow;
      }
      // The flash is skipped when the cell already has the five-in-a-line colour, so a completed
      // line stays steady.
      if (this.selectedCol == col && this.selectedRow == currentRow && 
          this.blinkTick % 2 != 0 && this.cells[col][currentRow].color != 13767177)
        g.setColor(11919067);
      else {
        g.setColor(this.cells[col][currentRow].color);
      }
      g.fillRect(x + (col * cellW + 1), startY + (currentRow * cellH + 1), 
          cellW - 1, cellH - 1);
      // Numbers are drawn only on the full card; sidebar tiles show colour alone.
      if (!sidebar)
        GraphicsResources.font.drawTextAligned(g, String.valueOf(this.cells[col][currentRow].number), 
            x + (col * cellW + cellW / 2) + 1, 
            startY + currentRow * cellH + cellH / 2 - 
            GraphicsResources.fontHeight / 2, Graphics.HCENTER);
    }
    if (highlight) {
      paintFrame(g, x, startY, cellW * 5, cellH * 5);
    }
  }

  private void paintFrame(Graphics g, int x, int y, int w, int h) {
    GraphicsResources.drawRectColored(g, x, y, w, h, 13369344);
    GraphicsResources.drawRectColored(g, x - 1, y - 1, w + 2, h + 2, 13369344);
  }

  public final void markNumber(int number) {
    boolean found = false;

    // Cleared first so that a number not on the card leaves no cell selected for flashing.
    this.selectedCol = -1;
    this.selectedRow = -1;
    int col = columnFor(number);
    BingoCell[] column = this.cells[col];
    int filled = 0;

    for (int i = 0; i < column.length; ++i) {
      BingoCell cell = column[i];
      if (cell.number == number) {
        cell.marked = true;
        cell.color = 4836867;
        found = true;
        this.selectedRow = i;
        this.selectedCol = col;
        this.blinkTick = 4;
      }
      // Counts every marked cell in the column, including the one just marked.
      if (cell.marked)
        ++filled;
    }
    if (!found) {
      return;
    }
    // Four or five marks in a column recolour all of its marked cells; for example, four marks
    // give colorForCount(4).
    if (filled >= 4) {
      for (int i = 0; i < column.length; ++i) {
        BingoCell cell = column[i];
        if (cell.marked)
          cell.color = colorForCount(filled);
      }
    }

    int rowCount = 0;
    // A full column skips the row check, and rowCount stays 0.
    if (filled < 5) {
      for (int i = 0; i < 5; ++i) {
        if (this.cells[i][this.selectedRow].marked) {
          ++rowCount;
        }
      }
      if (rowCount >= 4) {
        int rowColor = colorForCount(rowCount);
        for (int i = 0; i < 5; ++i) {
          if (this.cells[i][this.selectedRow].marked)
            this.cells[i][this.selectedRow].color = rowColor;
        }
      }
    }
    if (rowCount > this.maxMatches)
      this.maxMatches = rowCount;
    if (filled > this.maxMatches)
      this.maxMatches = filled;
  }

  /**
   * Ranges 1-15, 16-30, 31-45 and 46-60 map to columns 0-3; every other value, including 0 and
   * negatives, falls through to column 4.
   */
  private int columnFor(int number) {
    if (number >= 1 && number <= 15) {
      return 0;
    }
    if (number >= 16 && number <= 30) {
      return 1;
    }
    if (number >= 31 && number <= 45) {
      return 2;
    }
    if (number >= 46 && number <= 60) {
      return 3;
    }
    return 4;
  }

  public static final String letterFor(int number) {
    if (number >= 1 && number <= 15) {
      return letters[0];
    }
    if (number >= 16 && number <= 30) {
      return letters[1];
    }
    if (number >= 31 && number <= 45) {
      return letters[2];
    }
    if (number >= 46 && number <= 60) {
      return letters[3];
    }
    return letters[4];
  }

  private int remaining() {
    // Marks still needed in the best line; for example, maxMatches 3 shows 2.
    return 5 - this.maxMatches;
  }

  /**
   * Thresholds are checked from the top down, so 5 or more, 4, 3, and anything below 3 each get
   * their own colour; the 3 colour matches the one markNumber gives a freshly marked cell.
   */
  public static final int colorForCount(int count) {
    if (count >= 5) {
      return 13767177;
    }
    if (count >= 4) {
      return 16567602;
    }
    if (count >= 3) {
      return 4836867;
    }
    return 11919067;
  }

  private static String[] letters = {"B", "I", "N", "G", "O" };
}
