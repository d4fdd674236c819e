/*
 * Starts XMLInput once for the whole class with the template file and drives the shared frame on
 * the event thread through GuiUser. A modal dialog is answered by registering answer before the
 * step that opens it, because edt waits until that dialog ends. Tests that end the program, or
 * that need their own JVM settings, run this class's main in a child process. A test that changes
 * shared state, such as the template folder, restores it in finally.
 */
import static mcmc.GuiUser.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import mcmc.utils.MCAboutBox;
import mcmc.utils.MCFileDialog;
import mcmc.utils.MCLogPanel;
import mcmc.utils.MCMailPanel;
import mcmc.utils.SystemInfo;
import mcmc.xml.XMLEditorPanel;

/** XMLInput as its main starts it, driven through its menus and toolbar. */
public class XMLInputTest {

    /**
     * Each test gets a new folder, which is deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The one frame is shared by every test, so one test's edits are still there in the next.
     */
    static XMLInput frame;
    static String started;

    @BeforeClass public static void start() {
        XMLInput.main(new String[] {"templates/fgdc_metadata.xml"});
        frame = (XMLInput) window("XMLInput");
        // The root name is taken before any test runs, because test order is not fixed and one
        // test closes the document.
        started = frame.XMLPanel.getDocument().getRootElement().getName();
    }

    Element root() {
        return frame.XMLPanel.getDocument().getRootElement();
    }

    @Test public void startOpensFileArgumentAndTemplateBoxOpensTemplates() throws Exception {
        assertEquals("metadata", started);
        JComboBox box = frame.TypeSelectionBox;
        assertEquals("Select Template", box.getItemAt(0));
        assertEquals("New Template", box.getItemAt(1));
        assertEquals("fgdc_metadata.xml", box.getItemAt(2));

        // Close leaves a childless document whose root is named "empty".
        edt(() -> click(frame.getJMenuBar(), "Close"));
        assertEquals("empty", root().getName());
        assertTrue(root().getChildren().isEmpty());

        // Choosing a template opens it and then sets the box back to its "Select Template" entry.
        edt(() -> box.setSelectedIndex(2));
        assertEquals("metadata", root().getName());
        assertEquals(0, box.getSelectedIndex());

        // Both answers are registered first because the selection below waits until its modal
        // dialogs end: pick Root Element, then type "record".
        answer("Create Dialog", w -> click(w, "Root Element"));
        answer("Root Name Input Dialog", typeOk("record"));
        edt(() -> box.setSelectedIndex(1));
        assertEquals("record", root().getName());
    }

    @Test public void otherTemplateFolderIsListedSortedAndOpenedOrWarnedAbout() throws Exception {
        write(tmp.getRoot(), "b.xml", "<b/>");
        write(tmp.getRoot(), "a.xml", "<a/>");
        JComboBox box = frame.TypeSelectionBox;
        try {
            // b.xml was written before a.xml, yet a.xml is listed first, so the listing is sorted.
            edt(() -> frame.setTemplateDirectory(tmp.getRoot().getPath()));
            assertEquals("Select Template", box.getItemAt(0));
            assertEquals("a.xml", box.getItemAt(2));
            assertEquals("b.xml", box.getItemAt(3));
            edt(() -> box.setSelectedIndex(3));
            assertEquals("b", root().getName());

            String[] seen = {null};
            answer("Message", noteOk(seen));
            edt(() -> frame.setTemplateDirectory("no-such-folder"));
            assertEquals("Could not locate template directory!", seen[0]);
        } finally {
            // The default folder is restored so that other tests still find fgdc_metadata.xml.
            edt(() -> frame.setTemplateDirectory("." + File.separator + "templates"));
        }
    }

    @Test public void applicationGuideAndAboutBoxGoToTheOpener() throws Exception {
        File guide = new File("help/Help.pdf");
        // The opener's log is expected to hold "file", the absolute path and the size in bytes.
        String line = "file " + guide.getAbsolutePath() + " " + guide.length();
        edt(() -> click(frame.getJMenuBar(), "Application Guide"));
        // The opener runs as its own process, so openerLog polls the log for up to about ten
        // seconds.
        assertTrue(openerLog(line).contains(line));

        edt(() -> click(frame.getJMenuBar(), "About"));
        Window box = window("MC About Box");
        JEditorPane page = find(box, JEditorPane.class, null);
        assertTrue(page.getText().contains("XMLInput"));
        JTable props = find(box, JTable.class, null);
        boolean javaVersion = false;
        // Column 0 of the properties table holds the property names.
        for (int i = 0; i < props.getRowCount(); i++)
            javaVersion |= "java.version".equals(props.getValueAt(i, 0));
        assertTrue(javaVersion);

        URL link = new URL("ftp://ftp.example/pub/release/xmlinput/");
        // The hyperlink event is fired directly instead of clicking, and the link is expected in
        // the log after "open".
        edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, link)));
        assertTrue(openerLog("open " + link).contains("open " + link));

        // Closing the about box must leave XMLInput running (this test JVM dies otherwise).
        edt(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
        // A closed about box must be disposed, not just hidden.
        assertFalse(box.isDisplayable());
        assertTrue(frame.isShowing());
    }

    @Test public void toolsMergePutsResultInEditorInDtdOrder() throws Exception {
        // r allows optional a, b and c in that order, with two optional attributes, x and y.
        File dtd = write(tmp.getRoot(), "r.dtd", "<!ELEMENT r (a?,b?,c?)><!ATTLIST r x CDATA #IMPLIED y CDATA #IMPLIED>"
            + "<!ELEMENT a EMPTY><!ELEMENT b EMPTY><!ELEMENT c EMPTY>");
        // Only a.xml names the DTD, by absolute path. a.xml holds a and c with x="1", and b.xml
        // holds b with y="2".
        File a = write(tmp.getRoot(), "a.xml", "<!DOCTYPE r SYSTEM \"" + dtd.getAbsolutePath() + "\"><r x=\"1\"><a/><c/></r>");
        File b = write(tmp.getRoot(), "b.xml", "<r y=\"2\"><b/></r>");
        // The chooser answer serves Select Files. The merge window is then merged and closed,
        // which hands the result to the editor.
        answer("Merge Source File Selection Dialog", choose(a, b));
        answer("XMLMerge Version 1.0", w -> {
            click(w, "Select Files");
            click(w, "Merge Files");
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        edt(() -> click(frame.getJMenuBar(), "Merge"));
        // The result joins both attributes and orders the children a, b, c by the DTD, not by the
        // order of the files.
        assertEquals("<r x=\"1\" y=\"2\"><a /><b /><c /></r>", new org.jdom.output.XMLOutputter().outputString(root()));
    }

    @Test public void emailXmlSendsTheDocumentBySmtp() throws Exception {
        // The child JVM looks names up only in a hosts file inside the temp folder, which is never
        // written. The mail form must still be built there, and main exits with its component
        // count.
        Process noHostName = java("-Djdk.net.hosts.file=" + new File(tmp.getRoot(), "hosts"), "XMLInputTest", "mail");
        assertTrue(noHostName.waitFor(30, TimeUnit.SECONDS));
        assertEquals("the whole mail form, Send included", 3, noHostName.exitValue());

        edt(() -> click(frame.getJMenuBar(), "Email XML"));
        Window mailer = window("XMLInput Mailer");
        edt(() -> find(mailer, JTextField.class, null).setText("localhost"));
        String[] seen = {null};
        answer("Message", noteOk(seen));
        edt(() -> click(mailer, "Send"));
        assertNotNull(seen[0]);
        // Nothing listens on port 25 yet, so Send must report something other than success.
        assertNotEquals("Message Sent!", seen[0]);

        // An SMTP server on port 25 receives one message whose body holds the root element's
        // opening tag.
        GreenMail server = new GreenMail(new ServerSetup(25, null, "smtp"));
        server.start();
        try {
            seen[0] = null;
            answer("Message", noteOk(seen));
            edt(() -> click(mailer, "Send"));
            assertEquals("Message Sent!", seen[0]);
            assertEquals(1, server.getReceivedMessages().length);
            String body = GreenMailUtil.getBody(server.getReceivedMessages()[0]);
            assertTrue(body, body.contains("<" + root().getName()));
        } finally {
            server.stop();
        }

        // Closing this socket after the block also ends the accept loop, because accept then
        // throws.
        try (ServerSocket drop = hangUpAfterData()) {
            seen[0] = null;
            answer("Message", noteOk(seen));
            // 20000 lines of five characters make a 100000-character body sent to a server that
            // hangs up after DATA.
            edt(() -> find(mailer, JTextArea.class, null).setText("<x/>\n".repeat(20000)));
            edt(() -> click(mailer, "Send"));
            assertTrue(seen[0], seen[0].contains("could not be sent"));
        } finally {
            mailer.dispose();
        }
    }

    /** An SMTP server on port 25 that takes each envelope, then hangs up on DATA. */
    static ServerSocket hangUpAfterData() throws Exception {
        // Each connection gets its own thread: greeting 220, then 250 to each line, until a line
        // starting with "data" gets 354 and the socket closes.
        ServerSocket server = new ServerSocket(25);
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (s) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            Writer out = new OutputStreamWriter(s.getOutputStream());
                            out.write("220 test\r\n");
                            out.flush();
                            String line;
                            while ((line = in.readLine()) != null) {
                                boolean data = line.startsWith("data");
                                out.write(data ? "354 go\r\n" : "250 ok\r\n");
                                out.flush();
                                if (data) break;
                            }
                        } catch (IOException e) {
                        }
                    }).start();
                }
            } catch (IOException closed) {
            }
        }).start();
        return server;
    }

    /**
     * Print and Submit Raw XML to DB show a "Coming Soon" box. Delete Attribute sits in the
     * panel's private attribute popup, which is read by reflection.
     */
    @Test public void unimplementedCommandsSaySo() throws Exception {
        for (String item : new String[] {"Print", "Submit Raw XML to DB"}) {
            String[] seen = {null};
            answer("Coming Soon", noteOk(seen));
            edt(() -> click(frame.getJMenuBar(), item));
            assertEquals("Sorry, this feature is not implemented yet.", seen[0]);
        }
        String[] seen = {null};
        answer("Message", noteOk(seen));
        Container menu = (Container) field(frame.XMLPanel, "attributePopupMenu");
        edt(() -> click(menu, "Delete Attribute"));
        assertEquals("Command not implemented!", seen[0]);
    }

    @Test public void closingTheWindowOrExitEndsTheProgram() throws Exception {
        for (String how : new String[] {"close", "Exit"}) {
            // Each way runs in a separate JVM because ending the program ends its JVM.
            Process p = java("XMLInputTest", how);
            boolean ended = p.waitFor(30, TimeUnit.SECONDS);
            // Kills the child if it is still running after 30 seconds.
            p.destroyForcibly();
            assertTrue(how, ended);
            assertEquals(0, p.exitValue());
        }
    }

    /**
     * Starts XMLInput, then closes its window or picks File > Exit, as args[0] says; "mail" only
     * builds the mail form and exits with its number of parts.
     */
    public static void main(String[] args) throws Exception {
        // "mail" only builds the form, without starting XMLInput.
        if (args[0].equals("mail")) System.exit(new MCMailPanel().getComponentCount());
        XMLInput.main(new String[0]);
        JFrame w = (JFrame) window("XMLInput");
        edt(() -> {
            if (args[0].equals("close")) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            else click(w.getJMenuBar(), "Exit");
        });
    }

    /**
     * Runs each small main in this JVM and checks the window it opens. The file chooser is
     * answered with x.xml, and the SystemInfo message is a component whose text starts with its
     * class name.
     */
    @Test public void smallMainsShowTheirPart() throws Exception {
        File f = write(tmp.getRoot(), "x.xml", "<x/>");
        answer("File Selection", choose(f));
        MCFileDialog.main(new String[0]);
        String[] seen = {null};
        answer("Message", noteOk(seen));
        SystemInfo.main(new String[0]);
        assertTrue(seen[0], seen[0].startsWith("javax.swing.JScrollPane"));

        XMLEditorPanel.main(new String[] {f.getPath()});
        assertEquals("x", find(window("XMLEditor"), XMLEditorPanel.class, null).getDocument().getRootElement().getName());
        MCAboutBox.main(new String[0]);
        assertTrue(find(window("MC About Box"), JEditorPane.class, null).getText().contains("Hello World!"));
        MCLogPanel.main(new String[0]);
        MCMailPanel.main(new String[0]);
        boolean log = false, mail = false;
        // Every other showing window is disposed, so later tests do not find it.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w != frame) {
                log |= find(w, MCLogPanel.class, null) != null;
                mail |= find(w, MCMailPanel.class, null) != null;
                w.dispose();
            }
        }
        assertTrue(log && mail);
    }
}
