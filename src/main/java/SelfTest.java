/*
 * Runs a start-up connection self-test: two probes each send a ping through the server gateway,
 * one after the other, while the MessagePage shows progress. httpProbe starts first, and only a
 * response to it starts httpsProbe, its fallback, so a probe with no fallback is the last in the
 * chain. Each probe arms its own Timer as a timeout. Response, error and timeout handlers lock on
 * the SelfTest instance, the same monitor as onResult, so they cannot interleave. After a full
 * pass the OK command goes to the previous listener; on failure commands return to that listener
 * and an error is shown.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class SelfTest
    implements Callback, CommandListener
{
  private MessagePage page;
  private MIDlet midlet;
  private CommandListener previousListener;

  /**
   * Started only by httpProbe after a response; its 80000 ms timeout is twice that of httpProbe.
   */
  private final ConnectionProbe httpsProbe =
       new ConnectionProbe("HTTPS", 6, 80000, null)
       {
         public final void start()
         {
           // The timer is armed before the request is sent, so cancelProbe, which cancels it,
           // finds a timer even if a reply arrives at once.
           super.start();
           ServerGateway.getInstance().sendToHandler("<ping ver=\"1.0\"></ping>", this);
         }
       };

  private final ConnectionProbe httpProbe =
       new ConnectionProbe("HTTP", 5, 40000, httpsProbe)
       {
         public final void start()
         {
           super.start();
           ServerGateway.getInstance().sendRequest("<ping ver=\"1.0\"></ping>", this);
         }
       };

  public SelfTest(MIDlet midlet, MessagePage page, CommandListener listener)
  {
    this.midlet = midlet;
    this.page = page;
    this.previousListener = listener;

    // The test takes over the page's commands until an error hands them back to the caller's
    // listener.
    page.setCommandListener(this);
    showStatus(false, null);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    // Any probe error restores the previous listener and shows that error; without one only the OK
    // command is forwarded and other commands are ignored.
    if (getError() != null)
    {
      page.setCommandListener(previousListener);
      showStatus(false, getError());
    }
    else if (command == GraphicsResources.cmdOk)
    {
      previousListener.commandAction(command, displayable);
    }
  }

  public final synchronized void onResult(Object src, boolean ok)
  {
    if (src instanceof ConnectionProbe)
    {
      ConnectionProbe probe = (ConnectionProbe) src;
      // A report is sent when the last probe finishes or a probe records an error; reportToServer
      // does nothing unless httpProbe succeeded.
      if (probe.hasNoFallback() || probe.error != null)
      {
        reportToServer();
      }

      // A failure, or the last probe finishing without both successes, shows a fixed message
      // unless a probe error exists. E.g. a timeout on httpProbe calls onResult(httpProbe, false)
      // with no error, so the fixed message appears, not cancelable because a fallback exists.
      if (!ok || (probe.hasNoFallback() && !isVerified()))
      {
        if (getError() == null)
        {
          showStatus(probe.hasNoFallback(), new ErrorException(
              "Självtestet är utfört, men kommunikationen kunde inte " +
              "verifieras helt. Var god försök starta applikationen igen."));
          return;
        }
      }

      if (getError() != null)
      {
        showStatus(probe.hasNoFallback(), probe.error);
        return;
      }

      showStatus(false, null);

      // When everything passed, the status stays up for 3500 ms before the OK command is passed on
      // from a timer thread.
      TimerTask proceedTimer = new TimerTask()
      {
        public final void run()
        {
          previousListener.commandAction(GraphicsResources.cmdOk, page);
        }
      };
      Timer timer = new Timer();
      timer.schedule(proceedTimer, 3500L);
    }
  }

  /**
   * An error hands commands back to the previous listener; cancelable is passed through to the
   * page.
   */
  private void showStatus(boolean cancelable, ErrorException error)
  {
    if (error != null)
    {
      page.setCommandListener(previousListener);
    }

    page.showMessage(getStatusText(), cancelable, error);
  }

  private void reportToServer()
  {
    if (!(httpProbe.success))
    {
      return;
    }

    // Both probes' reports go in one request, and the handler ignores the reply and any error.
    String xml = new StringBuffer().
        append(httpProbe.toXml()).append(httpsProbe.toXml()).toString();

    ResponseHandler localResponseHandler = new ResponseHandler()
    {
      public final void onResponse(byte[] response) {}
      public final void onResult(ErrorException error) {}
    };

    ServerGateway.getInstance().sendRequest(xml, localResponseHandler);
  }

  public final String getStatusText()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("Programmet utför självtest...\n\n"+
        "Testar kommunikation: ");

    // A probe that has not started leaves its line blank after the label.
    if (httpProbe.started)
    {
      buf.append(httpProbe.success ? "OK" : "fungerar ej");
    }

    buf.append("\n\nTestar krypterad kommunikation: ");
    if (httpsProbe.started)
    {
      buf.append(httpsProbe.success ? "OK" : "fungerar ej");
    }

    return buf.toString();
  }

  public final void startProbes()
  {
    httpProbe.start();
  }

  public final String getAppProperty(String key)
  {
    if (this.midlet != null)
    {
      return this.midlet.getAppProperty(key);
    }

    return "";
  }

  public final ErrorException getError()
  {
    // httpProbe's error takes precedence when both probes have one.
    if (httpProbe.error != null)
    {
      return httpProbe.error;
    }
    else if (httpsProbe.error != null)
    {
      return httpsProbe.error;
    }

    return null;
  }

  public final boolean isVerified()
  {
   return (httpProbe.success && httpsProbe.success);
  }

  public class ConnectionProbe extends TimerTask
      implements ResponseHandler
  {
    public ConnectionProbe(String label, int probeType, int timeout, ConnectionProbe fallback)
    {
      this.cancelled = false;
      this.success = false;
      this.started = false;
      this.probeType = probeType;
      this.timeoutMs = timeout;
      this.fallback = fallback;
    }

    /**
     * Each start creates a fresh Timer that runs this task once after timeoutMs; as a TimerTask, a
     * probe can be scheduled only once.
     */
    public void start()
    {
      started = true;
      (timer = new Timer()).schedule(this, timeoutMs);
    }

    public final void onResponse(byte[] response)
    {
      synchronized (SelfTest.this)
      {
        // cancelled becomes true only when the timeout fires, so a reply arriving after it is
        // ignored.
        if (!this.cancelled)
        {
          cancelProbe(false);

          success = true;
          showStatus(false, null);

          // success was just set, so this branch depends only on whether a next probe exists.
          if ((fallback != null) && success)
          {
            fallback.start();
          }
          else
          {
            SelfTest.this.onResult(this, success);
          }

        }
      }

      return;
    }

    public final void onResult(ErrorException probeError)
    {
      synchronized (SelfTest.this)
      {
        // The timer is stopped and the error recorded before onResult, so getError reports it and
        // onResult shows it.
        cancelProbe(false);

        error = probeError;
        SelfTest.this.onResult(this, false);
      }
    }

    public final void run()
    {
      // Timeout path: marks the probe cancelled and, if no reply succeeded, cancels the pending
      // gateway request and reports failure.
      synchronized (SelfTest.this)
      {
        cancelProbe(true);

        if (!success)
        {
          ServerGateway.getInstance().cancel();
          SelfTest.this.onResult(this, false);
        }
      }
    }

    public final String toXml()
    {
      StringBuffer buf = new StringBuffer();

      // Report element: guid from the Application-GUID property, dp the probe type (5 or 6), di
      // the error message or nothing, ok 1 or 0.
      buf.append("<update_midlet_customer_flow ver=\"1.0\">"+
          "<guid>");
      buf.append(getAppProperty("Application-GUID"));
      buf.append("</guid>");

      buf.append("<dp>");
      buf.append(probeType);
      buf.append("</dp>");

      buf.append("<di>");
      if (error != null)
      {
        buf.append(error.getMessage());
      }
      buf.append("</di>");

      buf.append("<ok>");
      buf.append(success ? 1 : 0);
      buf.append("</ok>");
      buf.append("</update_midlet_customer_flow>");

      return buf.toString();
    }

    private ConnectionProbe fallback;
    private Timer timer;
    public int probeType;
    private int timeoutMs;
    public ErrorException error;
    public boolean cancelled;
    public boolean success;
    public boolean started;

    /**
     * Returns TimerTask.cancel's result, true when the timeout had not yet run.
     */
    public final synchronized boolean cancelProbe(boolean cancelled)
    {
      this.cancelled = cancelled;
      timer.cancel();
      return super.cancel();
    }

    public final boolean hasNoFallback()
    {
      if (this.fallback == null)
      {
        return true;
      }

      return false;
    }

  } // class ConnectionProbe

} // class SelfTest
