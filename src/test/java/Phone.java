/*
 * Starts the MIDlet in a headless MicroEmulator with its home under target/phone, so the emulated
 * root c/ is a real folder the test can write and read. Tests read the current screen's title,
 * list entries, text and command labels, and drive it by picking entries, typing and pressing
 * labels. press hands the command to the screen's own CommandListener; idle then waits until
 * background threads and queued screen changes are done, so the next read sees the finished state.
 * Private MicroEmulator members are reached by reflection: a Displayable's commands and listener,
 * List's select command and the file implementation's open connections.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplFactory;

/**
 * MiniXplorer as MicroEmulator starts it, headless, with the file API on a folder of the test's
 * own. A test picks list entries, types into text boxes and hands the commands that the screen
 * offers to the screen's listener, as a user's key presses do.
 */
public class Phone {

    /** The root "c/" that the file API lists. */
    public final File c;
    public final MIDlet midlet;

    public Phone() throws Exception {
        this(true);
    }

    public Phone(boolean fileApi) throws Exception {
        File home = new File("target/phone").getAbsoluteFile();
        // Wipes target/phone every time, so each Phone starts from an empty root and never sees
        // another test's files.
        delete(home);
        c = new File(home, ".microemulator/filesystem/c");
        c.mkdirs();
        // The emulator's file system is looked up under user.home, as c's path below it shows, so
        // this makes c the root c/.
        System.setProperty("user.home", home.getPath());
        if (!fileApi) {
            // MicroEmulator keeps the file API registered for the life of the JVM once a start
            // turned it on; a start without it must not see it.
            MIDletSystemProperties.clearProperty("microedition.io.file.FileConnection.version");
        }
        // Remembers the MIDlet current before the start, so the wait below can tell when the new
        // one has taken over.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String jad = "src/main/jad/MiniXplorer.jad";
        // Only the --impl argument switches the file API on. Without it the app must find the API
        // missing.
        Headless.main(fileApi
                ? new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad, "MiniXplorer"}
                : new String[] {"--appclassloader", "system", "--propertiesjad", jad, "MiniXplorer"});
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds, polling every 20 ms, for a new MIDlet that has put a first
        // screen on its display.
        while (MIDletBridge.getCurrentMIDlet() == before || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MiniXplorer did not start");
            }
            Thread.sleep(20);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    public Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public String title() {
        return screen().getTitle();
    }

    /** The entries of the list on screen. */
    public Vector entries() {
        // Throws ClassCastException when the screen is not a List.
        List list = (List) screen();
        Vector entries = new Vector();
        for (int i = 0; i < list.size(); i++) {
            entries.addElement(list.getString(i));
        }
        return entries;
    }

    /** What the screen says: a form's text, an alert's or a text box's. */
    public String text() {
        Displayable d = screen();
        if (d instanceof Alert) {
            return ((Alert) d).getString();
        }
        if (d instanceof TextBox) {
            return ((TextBox) d).getString();
        }
        // A form's text joins the texts of its StringItems in order with no separator, and skips
        // other items such as choice groups.
        StringBuffer text = new StringBuffer();
        Form form = (Form) d;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /** The labels of the commands that the screen offers, its select command included. */
    public Vector labels() throws Exception {
        Vector commands = commands();
        Vector labels = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }

    public void pick(String entry) {
        List list = (List) screen();
        // A missing entry fails with the entries that are on screen. Otherwise it is selected,
        // which is what the app reads as the picked entry.
        int i = entries().indexOf(entry);
        if (i < 0) {
            throw new AssertionError(entry + " is not in " + entries());
        }
        list.setSelectedIndex(i, true);
    }

    /** Selects the choice in the form's choice group that has this label. */
    public void choose(String label, String choice) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            // Only the first group with this label that holds the choice is set, and a missing
            // label or choice fails the test.
            if (form.get(i) instanceof ChoiceGroup && form.get(i).getLabel().equals(label)) {
                ChoiceGroup group = (ChoiceGroup) form.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (group.getString(j).equals(choice)) {
                        group.setSelectedIndex(j, true);
                        return;
                    }
                }
            }
        }
        throw new AssertionError(label + ": " + choice + " is not on screen");
    }

    /**
     * Replaces the whole content of the text box on screen, so the screen must be a TextBox.
     */
    public void type(String text) {
        ((TextBox) screen()).setString(text);
    }

    /** Presses the command with this label, then waits until the work it started is done. */
    public void press(String label) throws Exception {
        Displayable d = screen();
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                ((CommandListener) call(Displayable.class, "getCommandListener", d)).commandAction(command, d);
                // Without this wait, the next read could see the screen from before the work that
                // the command started on its own thread.
                idle();
                return;
            }
        }
        // An unknown label fails with the title and the labels that are offered.
        throw new AssertionError(label + " is not offered on " + d.getTitle() + ": " + labels());
    }

    /** Picks the entry and presses Buka. */
    public void open(String entry) throws Exception {
        pick(entry);
        press("Buka");
    }

    /** Opens each folder of the path from "/", as "c/Docs/" opens c/ then Docs/. */
    public void go(String path) throws Exception {
        int start = 0;
        // For "c/Docs/" this opens "c/" (start becomes 2), then "Docs/" (start becomes 7), then
        // finds no more slash. A last part without a trailing slash is never opened.
        for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', start)) {
            open(path.substring(start, i + 1));
            start = i + 1;
        }
    }

    public File file(String path) {
        return new File(c, path);
    }

    /** Writes a file under c/, making its folders. */
    public File write(String path, String text) throws IOException {
        File f = file(path);
        // The parent is never null, because every path lies under c.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    /** The file connections that MiniXplorer opened and has not closed. */
    public int openFiles() throws Exception {
        Object files = ImplFactory.getCGFImplementation("file://localhost/");
        Field open = files.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        return ((java.util.List) open.get(files)).size();
    }

    private Vector commands() throws Exception {
        Displayable d = screen();
        // Copied into a new Vector, so adding the select command leaves the vector that
        // getCommands returned as it was.
        Vector commands = new Vector((Vector) call(Displayable.class, "getCommands", d));
        if (d instanceof List) {
            // A List's select command is held in the private field selCommand. It is added when
            // set and not already present, so it can be pressed by its label like any other
            // command.
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            if (select.get(d) != null && !commands.contains(select.get(d))) {
                commands.addElement(select.get(d));
            }
        }
        return commands;
    }

    /**
     * Calls a declared method that takes no arguments, private ones included, so the name must
     * match a method declared on that very class.
     */
    private static Object call(Class type, String name, Object on) throws Exception {
        Method m = type.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(on);
    }

    /**
     * Waits until no thread that MiniXplorer started ("Thread-N") runs and the event thread has
     * shown the screens that it set. A thread that has just started can be missing from a look at
     * the threads, so it takes two quiet looks with the screens shown in between. Alert timeouts
     * also run as "Thread-N"; they only close a timed alert and are not waited for.
     */
    private void idle() throws InterruptedException {
        // Gives up after 20 seconds, so a hung job fails the test instead of blocking it.
        long end = System.currentTimeMillis() + 20000;
        boolean quiet = false;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Map.Entry e : Thread.getAllStackTraces().entrySet()) {
                // Threads named Thread-N count as the app's work unless their stack shows
                // AlertTimeout.
                busy |= ((Thread) e.getKey()).getName().matches("Thread-\\d+")
                        && !Arrays.toString((Object[]) e.getValue()).contains("AlertTimeout");
            }
            // Returns only on a second quiet look in a row. A thread that had just started and was
            // missed by the first look shows up on the second.
            if (!busy && quiet) {
                return;
            }
            quiet = !busy;
            if (quiet && MIDletBridge.getCurrentMIDlet() == midlet) {
                CountDownLatch shown = new CountDownLatch(1);
                // A Runnable queued with callSerially runs on the event thread after the screen
                // changes queued before it, so once it has run those screens are shown. The step
                // is skipped when the MIDlet is no longer current, as after Keluar.
                Display.getDisplay(midlet).callSerially(shown::countDown);
                shown.await();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("MiniXplorer is still busy");
    }

    private static void delete(File f) {
        // Deletes depth first, so folders are empty before their own delete. listFiles gives null
        // for a file or a missing path, which ends the recursion.
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        f.delete();
    }
}
