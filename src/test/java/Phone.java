import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.HttpURLConnection;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the stand-in game server (stubs/GameServer.java) and the MIDlet running in
 * MicroEmulator's headless mode, one of each per test JVM, driven as a user would with keys
 * and commands.
 */
public final class Phone {
    /**
     * Only valid after start(). It is the free port that startServer picked, and the JAD's
     * Game-Server points the MIDlet at it.
     */
    public static int port;
    private static Process server;
    private static boolean started;

    private Phone() {
    }

    /** Starts the server (with these extra arguments) and the MIDlet, once per test JVM. */
    public static synchronized void start(String... serverArgs) throws Exception {
        // Once per JVM: a later call returns here, and its serverArgs are ignored because the
        // server is already running.
        if (started) {
            return;
        }
        startServer(serverArgs);
        // Application-GUID 3101 is the value StartUpTest expects in the "selftest" record store.
        File jad = new File("target/test-mobilspel.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-Name: Mobilspel\nMIDlet-Version: 3.1.0\nMIDlet-Vendor: Lottery Example\n"
                + "MIDlet-1: Mobilspel,,SvenskaSpelMidlet\nMicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\nApplication-GUID: 3101\nApplication-ID: mobilspel\nvsid: 1,27900\n"
                + "Game-Server: http://127.0.0.1:" + port + "\n");
        w.close();
        // With the system class loader, the MIDlet runs the same classes the tests name. Otherwise
        // the SvenskaSpelMidlet cast and singletons like ServerGateway.getInstance() would belong
        // to another class identity.
        Headless.main(new String[] {"--appclassloader", "system", "SvenskaSpelMidlet", "--propertiesjad", jad.getPath()});
        started = true;
    }

    private static void startServer(String[] serverArgs) throws Exception {
        // Binding port 0 asks the OS for a free port. The socket is closed so the server process
        // can bind that port itself.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // The java of the running JDK, given a .java file, runs the server straight from its
        // source.
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
                javaBin, "stubs/GameServer.java", String.valueOf(port)));
        command.addAll(java.util.Arrays.asList(serverArgs));
        // TiaTest counts requests in target/test-server.log, so the server's output must go there.
        server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/test-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        // Waits up to 60 s, polling every 200 ms, until the server accepts a connection. If the
        // process has exited or time is up, the last connect error is thrown.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (IOException e) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Calls one of the server's test-only switches, e.g. control("POST", "/stub/billing?accept=true"). */
    public static void control(String method, String path) throws IOException {
        // getResponseCode makes the request actually go out and finish before returning. The
        // status itself is not checked.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        c.getResponseCode();
        c.disconnect();
    }

    public static SvenskaSpelMidlet midlet() {
        return (SvenskaSpelMidlet) MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits until the current screen is of the given class, and paints it once. */
    public static Displayable waitFor(Class type) throws Exception {
        // Polls every 100 ms for up to 30 s. On timeout the error names the screen that is showing
        // and, for a MessageScreen, its mode and text.
        long end = System.currentTimeMillis() + 30000;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                Displayable d = current();
                throw new AssertionError("expected " + type.getName() + " but the screen is " + d + (d instanceof MessageScreen
                        ? " (mode " + ((MessageScreen) d).mode + ": " + field(d, "text") + ")" : ""));
            }
            Thread.sleep(100);
        }
        paint();
        return current();
    }

    /** Waits until the server is not busy with a request of the program. */
    public static void idle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The first pause lets a request started by the last action set busy before it is read.
        // The last pause lets the screen take in the reply. After 30 s it returns without error
        // even if still busy.
        Thread.sleep(300);
        while (ServerGateway.getInstance().busy && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        paint();
    }

    /** Paints the current screen into an image of the phone's size, as the device would: on its event thread, so
     *  that a key is never handled while a paint of the test is halfway. */
    public static void paint() throws Exception {
        serially(new Runnable() {
            public void run() {
                Displayable d = current();
                if (d != null) {
                    // The image is thrown away. The paint is done only for its effects, such as
                    // placing fields that later keys move between.
                    access().paint(Image.createImage(d.getWidth(), d.getHeight()).getGraphics());
                }
            }
        });
    }

    /** Presses the keys (key codes such as Canvas.KEY_NUM5, or game actions UP, DOWN, LEFT, RIGHT, FIRE). */
    public static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            // Game actions (small values that no KEY_NUM code, 48 to 57, uses) are turned into the
            // current Canvas's key codes. So the screen must be a Canvas when they are passed.
            if (code == Canvas.UP || code == Canvas.DOWN || code == Canvas.LEFT || code == Canvas.RIGHT || code == Canvas.FIRE) {
                code = ((Canvas) current()).getKeyCode(code);
            }
            access().keyPressed(code);
            access().keyReleased(code);
            // Waits until the key events queued above have been handled.
            serially(null);
            paint();
        }
    }

    /** Runs the task (if any) on the phone's event thread after the events posted so far (keys go through its
     *  event queue), as the phone runs its handlers, and waits for it. */
    private static void serially(final Runnable task) throws Exception {
        // An error on the event thread is carried back here and rethrown as an AssertionError in
        // the test thread.
        final Throwable[] thrown = new Throwable[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                done.countDown();
            }
        });
        // Waits at most 30 s and then goes on without error; the task may still run later.
        done.await(30, java.util.concurrent.TimeUnit.SECONDS);
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    public static void key(int code) throws Exception {
        keys(new int[] {code});
    }

    /** Types digits on the keypad. */
    public static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // KEY_NUM0 to KEY_NUM9 are consecutive, so '7' gives KEY_NUM0 + 7. Any non-digit gives
            // some other code.
            key(Canvas.KEY_NUM0 + digits.charAt(i) - '0');
        }
    }

    /** Chooses the command with this label on the current screen. */
    public static void command(String label) throws Exception {
        final Displayable d = current();
        // getCommands is not public, so it is reached by reflection. The first command with the
        // label wins.
        Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d, new Object[0]);
        for (int i = 0; i < commands.size(); i++) {
            final Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                serially(new Runnable() {
                    public void run() {
                        access().commandAction(c, d);
                    }
                });
                paint();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Back to the start page, as "Startsida" does, logged out. */
    public static MainScreen home() throws Exception {
        start();
        waitFor(MainScreen.class);
        if (ServerGateway.getInstance().customer != null) {
            LoginScreen.getInstance().logout();
        }
        // Sent straight to the MIDlet's handler, not through the event thread.
        midlet().commandAction(GraphicsResources.cmdHome, current());
        idle();
        return (MainScreen) waitFor(MainScreen.class);
    }

    /** Opens a game from the start page: moves the focus to its title and presses FIRE. */
    public static void open(String title) throws Exception {
        // Presses UP once per title, then DOWN once for each title before the wanted one. A title
        // not in the list runs past the array's end.
        String[] titles = (String[]) field(home(), "titles");
        for (int i = 0; i < titles.length; i++) {
            key(Canvas.UP);
        }
        for (int i = 0; !titles[i].equals(title); i++) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
    }

    /** Logs in with the README's account from the login screen that is showing (it fills in a saved card number),
     *  and closes the greeting with Ok. */
    public static void logIn() throws Exception {
        LoginScreen screen = (LoginScreen) waitFor(LoginScreen.class);
        // An empty card field means no saved card number. The card is typed first and the focus
        // moved down to the code field.
        if (((String) field(field(screen, "cardNumberField"), "text")).length() == 0) {
            type("512034678");
            key(Canvas.DOWN);
        }
        type("240617");
        command("Logga in");
        idle();
        // The greeting is shown only on some logins, so Ok is chosen only when it is there.
        if (current() instanceof OffersScreen) {
            command("Ok");
        }
    }

    /** The customer's balance in kronor, as the program holds it. */
    public static double balance() {
        return Double.parseDouble(ServerGateway.getInstance().customer.balance);
    }

    /** A scratched card without a win: its text, the balance unchanged after the card, and the closing message. */
    public static void noWin(StatusScreen card, double paid) throws Exception {
        assertEquals("\nTyv\u00e4rr ingen vinst.", card.message);
        idle();
        assertEquals(paid, balance(), 0.001);
        command("Ok");
        assertEquals("\nTyv\u00e4rr ingen vinst.", message());
    }

    /** The text of the message dialog that is showing, once it is not the wait screen (mode 3, which keeps the last text). */
    public static String message() throws Exception {
        MessageScreen screen = (MessageScreen) waitFor(MessageScreen.class);
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for the wait screen to give way. After that it returns the text
        // whatever the mode.
        while (screen.mode == 3 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return (String) field(screen, "text");
    }

    /** Waits until the message dialog shows a text that starts with this, and returns the text. */
    public static String message(String start) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        String text = message();
        // Re-reads each time, so a dialog that replaces the one first found is seen.
        while (!text.startsWith(start)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected a message starting with " + start + " but it is: " + text);
            }
            Thread.sleep(100);
            text = message();
        }
        return text;
    }

    /** The running threads that the object started from its own thread class (a screen's timer or update loop). */
    public static int threads(Object owner) throws Exception {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts live threads whose class is nested in the owner's class and whose
            // enclosing-instance field is this very owner.
            if (t.isAlive() && t.getClass().getEnclosingClass() == owner.getClass() && field(t, "this$0") == owner) {
                n++;
            }
        }
        return n;
    }

    /** Reads a field of a screen, as what the screen shows. */
    public static Object field(Object o, String name) throws Exception {
        // Walks up the superclasses so private inherited fields are found. If a name is shadowed,
        // the subclass's field wins.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
