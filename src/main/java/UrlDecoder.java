import java.io.ByteArrayOutputStream;

// URL-avkodning
public final class UrlDecoder
{
  /**
   * Works on bytes. If no '%' or '+' is found, the input array itself is returned rather than a
   * copy.
   */
  public static final byte[] decode(byte[] array)
  {
    boolean needToChange = false;
    int numChars = array.length;
    int i = 0; // Startindex, pekar på aktuellt tecken
    int ch = 0;

    // Only an initial capacity, since the stream grows as needed.
    ByteArrayOutputStream bab = new ByteArrayOutputStream(numChars > 500 ? numChars / 2 : numChars);
    byte[] holdbuffer = null;

    while (i < numChars)
    {
      switch (ch = array[i])
      {
        // % inleder en escape-sekvens i en URL.
        case 0x25:
          // Sådana tecken kan se ut som ”%X%28%29”
          try
          {
            // Remaining bytes divided by three bounds the escapes left. Later runs start further
            // on, so the first allocation always fits them.
            if (holdbuffer == null)
              holdbuffer = new byte[(numChars - i) / 3];
            // Skapa en ny bytearray vars längd är ”hela arrayens längd minus startindex” delat med 3.

            int pos = 0;

            // Consecutive escapes are collected together, so "%2B%20" yields the two bytes 0x2B
            // and 0x20.
            while (((i + 2) < numChars) && (ch == 0x25))
            // Om startindex plus 2 fortfarande ligger inom hela arrayens längd och aktuell byte är ”%”
            {
              String substr = new String(array, i + 1, 2);
              holdbuffer[pos++] = (byte)Integer.parseInt(substr, 16); // Omvandla delsträngen till en byte från hexadecimal form
              i += 3;

              if (i < numChars)
                ch = array[i];
            }


            // A '%' with fewer than two bytes after it raises IllegalArgumentException.
            if ((i < numChars) && (ch == '%'))
              throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
            // Om arrayens slut inte är nått och aktuell byte fortfarande är %, är escape-sekvensen ofullständig: kasta ett fel.

            bab.write(holdbuffer, 0, pos);
            needToChange = true;
          }
          catch (NumberFormatException e)
          {
            throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
          }
          break;

        // Plustecken betyder mellanslag.
        case 0x2b:
          bab.write(' ');
          i += 1;
          needToChange = true;
          break;

        default:
          // All other bytes are copied unchanged.
          bab.write(ch);
          i += 1;
          break;
      }
    }


    byte[] result = null;

    if (needToChange)
      result = bab.toByteArray();
    else
      result = array;

    return result;
  }

}
