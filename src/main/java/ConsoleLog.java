import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * This class prints messages to System.Out. Short alternative to a logger.
 *
 */
public final class ConsoleLog
{
  /**
   * Messages below this level are dropped; 0 prints everything.
   */
  private static int level;
  
  
  static
  {
    level = 0;
  }
  
  
  public static final String timestamp()
  {
    StringBuffer sb = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    sb.append(AppUtils.formatDateTime(cal.getTime()));
    sb.append(".");
    // Pads the milliseconds to three digits: 7 gives "1007", then "007".
    sb.append(String.valueOf(1000 + cal.get(Calendar.MILLISECOND)).substring(1));
    return sb.toString();
  }

  
  public static final void log(String s, int level)
  {
    // The level parameter hides the field, so the field is named in full.
    if (level >= ConsoleLog.level)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(timestamp());
      sb.append(" ");
      sb.append(levelName(level));
      sb.append(": ");
      sb.append(s);
      System.out.println(sb.toString());
    }
  }


  public static final void debug(String s)
  {
    log(s, 2);
  }


  public static final void info(String s)
  {
    log(s, 3);
  }


  public static final void warn(String s)
  {
    log(s, 4);
  }


  public static final void error(String s)
  {
    log(s, 5);
  }


  public static final void logThrowable(String s, Throwable t)
  {
    // The stack trace prints whatever the level.
    t.printStackTrace();
    error(s);
  }


  public static final String defaultMessage()
  {
    return messageFor("", null);
  }

  public static final String messageFor(Exception ex)
  {
    return messageFor("", ex);
  }


  public static final String levelName(int level)
  {
	
    // Values outside 0 to 7 return null, which log appends as "null".
    switch (level)
    {
      case 0:
        return "ALL";
      case 1:
        return "TRACE";
      case 2:
        return "DEBUG";
      case 3:
        return "INFO";
      case 4:
        return "WARN";
      case 5:
        return "ERROR";
      case 6:
        return "FATAL";
      case 7:
        return "OFF";
    }

	return null;
  }


  /**
   *  Returnerar ett standard- eller specifikt meddelande.
   *
   *  If the error text is empty a default message will be used. Connection and I/O
   *  exceptions replace the text with a connection message, unless the exception
   *  message contains "pki.Certificate"; then the given text is kept.
   *
   *  @param errorMsg Felmeddelande att kontrolleras.
   *  @param ex Undantaget som orsakade felet, eller null.
   *  @return Verifierat felmeddelande.
   */
  public static final String messageFor(String errorMsg, Exception ex)
  {
    if (errorMsg.equals(""))
      errorMsg = "Ett tillfälligt tekniskt fel uppstod. Vänligen försök igen eller kontakta kundservice";

    // Tested before the exception types, so an IOException whose message holds this text keeps the
    // given text.
    if (ex != null && ex.getMessage() != null && ex.getMessage().indexOf("pki.Certificate") > 0)
    {
      ;
    }
    else if (ex instanceof ConnectionNotFoundException)
    {
      errorMsg = "Ingen kontakt med servern";
    }
    else if (ex instanceof IOException)
    {
      errorMsg = "Ingen kontakt med servern, var god försök senare";
    }
    
    return errorMsg;
  }
  
  
  public static final void setLevel(int _level)
  {
    level = _level;
  }
  

}
