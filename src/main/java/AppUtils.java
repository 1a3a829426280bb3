/*
 * Static helpers shared across the application for text, dates, money formatting, record storage
 * and text drawing. Dates are read with parseDate and then formatted with Swedish weekday and
 * month names. Money uses two scales: oddsProduct and centsToString work in thousandths of a unit,
 * while centsToDecimal and decimalToCents work in hundredths. The drawing helpers keep one cached
 * text height in static fields, so every caller shares the same cache.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class AppUtils {

    public static String midletName = "";
    public static String midletVersion = "";
    public static int versionStatus = 1;

    /**
     * Must be set through setFuncIds before hasFunc is called, because hasFunc reads its length
     * directly.
     */
    private static int[] funcIds;


    /**
     * Single-entry cache of the last measured text and its height, used by drawTextBlock to skip
     * re-measuring the same text.
     */
    private static String cachedText = "";
    private static int cachedHeight = 0;

    /**
     * Replaces each "<br>" with a space. After every substitution it searches again from the start
     * of the string.
     */
    public final static String replaceBreaks(String text) {
        String[] subst = {"<br>"};
        int pos = 0;
        for (int i = 0; i < subst.length; i++) {
            String original = subst[i];
            pos = text.indexOf(original);
            while (pos > -1) {
                text = text.substring(0, pos) + " " + text.substring(pos + original.length());
                pos = text.indexOf(original);
            }
        }
        return text;
    }

    public final static boolean hasFunc(int id) {
        for (int i = 0; i < funcIds.length; i++) {
            if (funcIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    public final static void setFuncIds(int[] ids) {
        funcIds = ids;
    }


    /**
     * Produces the Swedish weekday abbreviation followed by an unpadded day/month. Any parse
     * failure is printed and gives an empty string.
     */
    public final static String weekdayDayMonth(String date) {
        try {
            String[] dayNames;
            dayNames = new String[]{"Sön", "Mån", "Tis", "Ons", "Tors", "Fre", "Lör"};
            Calendar c = newCalendar();

            c.setTime(parseDate(date));
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes a table that
            // starts with Sunday.
            return dayNames[c.get(Calendar.DAY_OF_WEEK) - 1] + " " + c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1);
        } catch (Exception ex) {
            System.out.println("Error " + ex.toString());
            return "";
        }
    }

    public final static String weekdayName(Date day) {
        try {
            Calendar c;
            c = newCalendar();
            c.setTime(day);
            String[] dayNames;
            dayNames = new String[]{"Sön", "Mån", "Tis", "Ons", "Tors", "Fre", "Lör"};
            return dayNames[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception ex) {
            System.out.println("Error " + ex.toString());
            return "";
        }
    }


    public final static String monthName(Date day) {
        try {
            Calendar c;
            c = newCalendar();
            c.setTime(day);
            String[] monthNames;
            monthNames = new String[]{"jan", "feb", "mar", "apr", "maj", "jun", "jul", "aug", "sep", "okt", "nov", "dec"};
            // Calendar.MONTH is zero-based, so it indexes this table directly without adjustment.
            return monthNames[c.get(Calendar.MONTH)];
        } catch (Exception ex) {
            System.out.println("Error " + ex.toString());
            return "";
        }
    }


    public final static String dayMonth(String date) {
        try {
            Calendar c = newCalendar();

            c.setTime(parseDate(date));
            return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds a six-character yyMMdd string. For example, month 3 becomes "03" and day 5 becomes
     * "05". Any parse failure yields "".
     */
    public final static String compactDate(String date) {
        try {
            Calendar c = newCalendar();

            c.setTime(parseDate(date));
            // Takes the last two digits and relies on the year having four digits.
            String year = (String.valueOf((c.get(Calendar.YEAR)))).substring(2, 4);
            String month = String.valueOf(c.get(Calendar.MONTH) + 1);
            String day = String.valueOf(c.get(Calendar.DATE));


            String thisMonth = (month.length() == 2 ? month : "0" + month);
            String thisDay = (day.length() == 2 ? day : "0" + day);

            return year + thisMonth + thisDay;

        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Reads fixed character positions: year 0-3, month 5-6, day 8-9 and, when the string is longer
     * than ten characters, hour 11-12, minute 14-15 and second 17-18. The separator characters are
     * not checked. A date-only string keeps the current time of day from getInstance. Malformed
     * input throws, and the callers above catch that.
     */
    public final static Date parseDate(String date) {
        Calendar cal = newCalendar();

        cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(date.substring(8, 10)));

        if (date.length() > 10) {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(11, 13)));
            cal.set(Calendar.MINUTE, Integer.parseInt(date.substring(14, 16)));
            cal.set(Calendar.SECOND, Integer.parseInt(date.substring(17, 19)));
        }

        return cal.getTime();


    }

    /**
     * Writes "yyyy-MM-dd HH:mm:ss", the same layout that parseDate reads. Milliseconds are not
     * included.
     */
    public final static String formatDateTime(Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        StringBuffer buf = new StringBuffer();
        buf.append(c.get(Calendar.YEAR));
        buf.append("-");
        buf.append(pad2(c.get(Calendar.MONTH) + 1));
        buf.append("-");
        buf.append(pad2(c.get(Calendar.DATE)));

        buf.append(" ");
        buf.append(pad2(c.get(Calendar.HOUR_OF_DAY)));
        buf.append(":");
        buf.append(pad2(c.get(Calendar.MINUTE)));
        buf.append(":");
        buf.append(pad2(c.get(Calendar.SECOND)));

        return buf.toString();

    }

    /**
     * Adds a leading zero only for 0 to 9. Negative values and values of 10 or more come back
     * unchanged.
     */
    public final static String pad2(int val) {
        if (val >= 0 && val < 10) {
            return "0" + val;
        } else {
            return Integer.toString(val);
        }
    }

    public final static Calendar newCalendar() {
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.MILLISECOND, 0);
        return cal1;
    }


    /**
     * Splits on delim, which is skipped as if it were one character long. The remainder is trimmed
     * after each piece, and consecutive delimiters give empty pieces. For example, "a,b,,c" gives
     * a, b, "" and c. A trailing delimiter adds nothing, and an empty source gives a single "".
     */
    public final static Vector splitToVector(String source, String delim) {
        int pos = 0;
        Vector parts = new Vector();
        while (true) {
            pos = source.indexOf(delim);
            if (pos == 0 && source.length() > 0) {
                parts.addElement("");
                source = source.substring(1, source.length());
                if (source.length() <= 0) {
                    return parts;
                }
                continue;
            }
            if (pos <= 0) {
                pos = source.length();
            }
            parts.addElement(source.substring(0, pos));
            // When the last piece has been taken, pos is stepped back so that the substring below
            // yields an empty remainder instead of going out of range.
            if (pos >= source.length()) {
                --pos;
            }

            source = source.substring(pos + 1, source.length()).trim();
            if (pos < 0 || source.length() <= 0) {
                return parts;
            }

        }

    }

    /**
     * Array form of splitToVector with the same piece order.
     */
    public final static String[] splitToArray(String source, String delim) {
        Vector v = splitToVector(source, delim);
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Reads record 1 in the layout written by writeRecordString. It skips the leading int and
     * returns the UTF string. Any failure, including an empty store, returns "".
     */
    public final static String readRecordString(String id) {
        String result = "";
        try {

            RecordStore store = RecordStore.openRecordStore(id, true);
            ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            // Discards the length prefix, because readUTF carries its own length.
            dis.readInt();
            result = dis.readUTF();
            dis.close();
            store.closeRecordStore();
            return result;
        } catch (Throwable errh) {
            return result;
        }
    }

    /**
     * Stores text as an int length followed by UTF data. Record 1 is overwritten if the store
     * already has records, and otherwise a first record is added. Failures are printed and the
     * store is closed.
     */
    public final static void writeRecordString(String id, String text) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(id, true);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            dos.writeInt(text.length());
            dos.writeUTF(text);
            dos.close();

            if (store.getNumRecords() > 0) {
                store.setRecord(1, bao.toByteArray(), 0, bao.size());
            }
            else {
                store.addRecord(bao.toByteArray(), 0, bao.size());
            }
            store.closeRecordStore();
        }
        catch (Throwable err) {
            err.printStackTrace();
            if (store != null) {
                try { store.closeRecordStore(); } catch (Throwable ex) {}
            }
            return;
        }
    }

    /**
     * Draws text with no padding and no border, and returns the y coordinate below the block.
     */
    public final static int drawText(Graphics graphics, String text, int x, int y, int width, int maxY, int color, int minY) {
        return drawTextBlock(graphics, text, x, y, width, maxY, color, 0, minY, false);
    }


    public final static int drawTextBlock(Graphics graphics, String text, int x, int y, int width, int maxY, int color, int padding, int minY, boolean bordered) {
        //Render text


        GraphicsResources.setTextColor(graphics, color);

        // The cache key is the text alone, so width and padding changes with the same text reuse
        // the earlier height.
        if (!cachedText.equals(text)) {
            cachedHeight = GraphicsResources.font.measureHeight(text, width - 2 * padding);
            // Adds one extra line of height, or two when the text contains a "<b>" tag.
            cachedHeight += GraphicsResources.fontHeight * (text.indexOf("<b>") > -1 ? 2 : 1);
            cachedText = text;         	
        }

        graphics.fillRect(x, y, width, cachedHeight);
        if (bordered) {
            GraphicsResources.drawRectColored(graphics, x - 1, y - 1, width + 2, cachedHeight + 2, 0xcc0000);
            GraphicsResources.drawRectColored(graphics, x, y, width, cachedHeight, 0xcc0000);

        }

        GraphicsResources.font.drawWrappedTextInRegion(graphics, text, x + padding, y + padding, width - 2 * padding, maxY, Graphics.LEFT, minY);
        // The returned y lets callers stack several blocks one after another.
        return y + cachedHeight;

    }


    /**
     * Multiplies odds strings after removing their decimal point, which assumes two decimals each.
     * The result is the combined odds in thousandths, rounded to a multiple of ten. For example,
     * "1.50" gives 1500, and "1.50" with "2.00" gives 150*200/10 = 3000. An empty array gives 0,
     * and a value without a '.' throws.
     */
    public final static long oddsProduct(String[] odds) {
        long product = 1;
        long factor = 10;


        if (odds.length == 0) {
            return 0;
        }

        else if (odds.length == 1) {
            StringBuffer buf = new StringBuffer();
            buf.append(odds[0]);
            // A single value is only rescaled from hundredths to thousandths. It skips the
            // rounding below.
            return 10 * Long.parseLong(buf.deleteCharAt(odds[0].indexOf('.')).toString());
        }

        else {
            for (int i = 0; i < odds.length; i++) {
                StringBuffer buf = new StringBuffer();
                buf.append(odds[i]);
                product = product * Long.parseLong(buf.deleteCharAt(odds[i].indexOf('.')).toString());
                // Past this bound the product is scaled down by 100 instead of raising the
                // divisor, which keeps the same scale while avoiding long overflow.
                if (product > 922337203685477L) {
                    product /= 100;
                }
                else {
                    //Adjust division factor
                    if (i > 1) {
                        factor *= 100;
                    }
                }
            }
        }

        product = product / factor;

        // Rounds half up to the nearest ten. For example, 6005 becomes 6010 and 6004 stays 6004.
        long roundedDown = product / 10 * 10;
        long correction = product - roundedDown;
        if (correction > 4) {
            product += (10 - correction);
        }
        return product;
    }

    /**
     * Takes the thousandths scale that oddsProduct produces and shows two decimals. For example,
     * 3000 gives "3.00" and 50 gives "0.05". Values from 1 to 9 also give "0.00".
     */
    public final static String centsToString(long cents) {
        if (cents == 0) {
            return "0.00";
        }
        else {
            StringBuffer buf = new StringBuffer(String.valueOf(cents / 10));
            while (buf.length() < 2) {
                buf.insert(0, '0');
            }
            int pointPos = buf.length() - 2;
            buf.insert(pointPos, '.');
            if (pointPos == 0) {
                buf.insert(0, '0');
            }
            return buf.toString();
        }
    }

    /**
     * Inserts a non-breaking space every three digits left of the decimal point, working from
     * right to left so earlier insert positions stay valid. For example, "1234567.00" becomes "1
     * 234 567.00".
     */
    public final static String groupThousands(String text) {
        StringBuffer buf = new StringBuffer(text);
        int pos = text.length() - 1;
        if (text.indexOf('.') > 0) {
            pos = text.indexOf('.') - 1;
        }
        for (int i = pos - 1; i >= 0; i--) {
            if ((pos - i) % 3 == 0) {
                buf.insert(i + 1, '\u00A0');
            }
        }
        return buf.toString();
    }


    /**
     * Groups thousands, drops a ".00" part and appends a non-breaking space and "kr". For example,
     * "1234.00" becomes "1 234 kr", while "12.50" becomes "12.50 kr".
     */
    public final static String formatKronor(String text) {
        StringBuffer buf = new StringBuffer(groupThousands(text));

        if (buf.toString().indexOf(".00") > 0) {
            buf.delete(buf.toString().indexOf(".00"), buf.toString().indexOf(".00") + 3);
        }
        buf.append('\u00A0').append("kr");
        return buf.toString();
    }


    /**
     * Formats hundredths as units with two decimals. For example, 1205 gives "12.05".
     */
    public final static String centsToDecimal(long cents) {
        StringBuffer buf = new StringBuffer();
        buf.append(cents / 100);
        buf.append(".");
        if (cents % 100 == 0) {
            buf.append("00");
        }
        else {
            buf.append(pad2((int) (cents % 100)));
        }
        return buf.toString();
    }

    /**
     * Inverse of centsToDecimal. The fraction is padded or cut to two digits, so "12.5" gives
     * 1250, "12" gives 1200 and "1.999" gives 199.
     */
    public final static long decimalToCents(String decimal) {
        int pos = decimal.indexOf(".");
        String whole = (pos != -1 ? decimal.substring(0, pos) : decimal);
        String cents = (pos != -1 ? (decimal.substring(pos + 1) + "00").substring(0, 2) : "0");
        return Long.parseLong(whole) * 100 + Long.parseLong(cents);
    }

    /**
     * Maps numeric product ids to display names. Unknown ids give an empty string.
     */
    public final static String productName(int id) {
        switch (id) {
            case 132:
                return "Live";
            case 9:
                return "Lotto";
            case 2:
                return "Europatipset";
            case 32:
                return "Mixen";
            case 17:
                return "Tia";
            case 1:
                return "Stryktipset";
            case 5:
                return "Lången";
            case 16:
                return "Triss";
            case 30:
                return "Bomben";
            case 42:
                return "Bingo";
            case 0:
                return "Valfri produkt";
        }
        return "";
    }


  /**
   * Replaces every occurrence of target. Searching resumes after the inserted replacement, so a
   * replacement that contains target does not loop, and an empty target leaves the text unchanged.
   */
  public static final String replaceAll(String text, String target, String replacement)
  {
    String s = text;
    int from = 0;
    for (; target.length() > 0 && s.indexOf(target, from) >= 0;)
    {
      int index = s.indexOf(target, from);
      int length = target.length();
      StringBuffer buf = new StringBuffer();
      buf.append(s.substring(0,index));
      buf.append(replacement);
      buf.append(s.substring(index + length, s.length()));
      s = buf.toString();
      from = index + replacement.length();
    }
    return s;
  }


}
