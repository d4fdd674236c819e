package mcmc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Acts on the program's windows as a user would: waits for a window by its title, fills fields,
 * presses buttons and answers modal dialogs from another thread.
 */
public class GuiUser {

    static {
        // The opener stand-in's log starts empty for each test run.
        new File(System.getenv("XDG_OPEN_LOG")).delete();
    }

    /** Runs the step on the event thread and waits until it, and any modal dialog it opens, ends. */
    public static void edt(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
    }

    /** Answers the dialog titled title, when it shows, by handing it to act on the event thread. */
    public static void answer(final String title, final Consumer<Window> act) {
        new Thread(() -> {
            final Window w = window(title);
            SwingUtilities.invokeLater(() -> act.accept(w));
        }).start();
    }

    /** The showing window titled title, waited for up to 20 seconds. */
    public static Window window(String title) {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                String t = w instanceof JDialog ? ((JDialog) w).getTitle()
                         : w instanceof JFrame ? ((JFrame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) return w;
            }
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("no window titled " + title);
    }

    /** The first component of the type, depth first, whose text is text (any text when null). */
    public static <T> T find(Container c, Class<T> type, String text) {
        for (T t : all(c, type)) {
            if (text == null || t instanceof AbstractButton && text.equals(((AbstractButton) t).getText()))
                return t;
        }
        return null;
    }

    /** Every component of the type inside c, depth first, menu items of submenus included. */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) found.addAll(all((Container) k, type));
        }
        return found;
    }

    public static void click(Container c, String text) {
        find(c, AbstractButton.class, text).doClick();
    }

    /** Types the text into the dialog's first text field and presses OK. */
    public static Consumer<Window> typeOk(String text) {
        return w -> { find(w, JTextField.class, null).setText(text); click(w, "OK"); };
    }

    /** Picks the files in the dialog's file chooser and approves. */
    public static Consumer<Window> choose(File... files) {
        return w -> {
            JFileChooser fc = find(w, JFileChooser.class, null);
            if (files.length > 1) fc.setSelectedFiles(files); else fc.setSelectedFile(files[0]);
            fc.approveSelection();
        };
    }

    /** Notes the message of an option pane dialog in seen[0], then presses OK. */
    public static Consumer<Window> noteOk(String[] seen) {
        return w -> { seen[0] = String.valueOf(find(w, JOptionPane.class, null).getMessage()); click(w, "OK"); };
    }

    /** The value of a field of the program's object, as the user sees it on screen. */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new file in a fresh folder, holding text. */
    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Starts a Java program with the test class path and returns it. */
    public static Process java(String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** The opener stand-in's log, waited for until it holds line. */
    public static String openerLog(String line) throws Exception {
        File log = new File(System.getenv("XDG_OPEN_LOG"));
        String s = "";
        for (int i = 0; i < 100 && !s.contains(line); i++) {
            Thread.sleep(100);
            if (log.exists()) s = new String(Files.readAllBytes(log.toPath()));
        }
        return s;
    }
}
