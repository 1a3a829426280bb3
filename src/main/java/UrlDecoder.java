import java.io.ByteArrayOutputStream;

// URL解码
public final class UrlDecoder
{
  public static final byte[] decode(byte[] array)
  {
    boolean needToChange = false;
    int numChars = array.length;
    int i = 0; // Chỉ mục ban đầu trỏ đến ký tự hiện tại
    int ch = 0;

    ByteArrayOutputStream bab = new ByteArrayOutputStream(numChars > 500 ? numChars / 2 : numChars);
    byte[] holdbuffer = null;

    while (i < numChars)
    {
      switch (ch = array[i])
      {
        // % là kí hiệu mở đầu một chuỗi thoát trong URL。
        case 0x25:
          // 像这样的字符可能是 “%X%28%29”
          try
          {
            if (holdbuffer == null)
              holdbuffer = new byte[(numChars - i) / 3];
            // 新建一个字节数组，它的长度是 “整个数组的长度减去起始索引” 除以 3。

            int pos = 0;

            while (((i + 2) < numChars) && (ch == 0x25))
            // 如果起始索引加上2仍然处于整个数组的长度内，且当前字节为 “%”
            {
              String substr = new String(array, i + 1, 2);
              holdbuffer[pos++] = (byte)Integer.parseInt(substr, 16); // 将子字符串转换成十六进制的字节
              i += 3;

              if (i < numChars)
                ch = array[i];
            }


            if ((i < numChars) && (ch == '%'))
              throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
            // 如果还没到数组末尾而当前字节仍为 %，说明转义不完整，抛出错误。

            bab.write(holdbuffer, 0, pos);
            needToChange = true;
          }
          catch (NumberFormatException e)
          {
            throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
          }
          break;

        // 加号表示空格。
        case 0x2b:
          bab.write(' ');
          i += 1;
          needToChange = true;
          break;

        default:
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
