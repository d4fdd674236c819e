/*
 * Exercises XMLMergeApp through its dialog and XMLMergeWithDTD both as a separate JVM and in
 * process. Dialog tests answer the file chooser before clicking Select Files, then check the
 * merged JDOM document, the written file, the log view and the messages shown when input is
 * missing.
 */
package mcmc.xml;

import static mcmc.GuiUser.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The merge tool's dialog and the command-line merge. */
public class XMLMergeTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static String compact(File f) throws Exception {
        return new XMLOutputter(Format.getCompactFormat()).outputString(new SAXBuilder().build(f).getRootElement());
    }

    JDialog show(XMLMergeApp app) throws Exception {
        JDialog d = app.getDialog();
        edt(() -> d.show());
        return d;
    }

    /**
     * Later files fold into the first: their new root attributes y and w follow x, p keeps its
     * first text "one" but gains z, and children missing from the first, q and s, are appended.
     */
    @Test public void mergeFilesFoldsLaterFilesIntoTheFirst() throws Exception {
        File a = write(tmp.getRoot(), "a.xml", "<r x=\"1\"><p>one</p></r>");
        File b = write(tmp.getRoot(), "b.xml", "<r y=\"2\" w=\"4\"><p z=\"3\">two</p><q/><s/></r>");
        XMLMergeApp app = new XMLMergeApp();
        JDialog d = show(app);
        answer("Merge Source File Selection Dialog", choose(a, b));
        edt(() -> click(d, "Select Files"));
        edt(() -> click(d, "Merge Files"));
        String merged = "<r x=\"1\" y=\"2\" w=\"4\"><p z=\"3\">one</p><q /><s /></r>";
        assertEquals(merged, new XMLOutputter().outputString(app.getResults().getRootElement()));

        File out = new File(tmp.getRoot(), "out.xml");
        answer("Merge Source File Selection Dialog", choose(out));
        edt(() -> click(d, "Write Results"));
        assertEquals(merged, compact(out));

        edt(() -> click(d, "Log"));
        assertTrue(find(window("LogView"), JTextArea.class, null).getText().contains("MERGE COMPLETE"));
        window("LogView").dispose();
        d.dispose();
    }

    /**
     * Choosing a twice and then clicking Clear Files empties the list, so Merge Files must refuse.
     * With no merge done, Write Results must refuse as well.
     */
    @Test public void mergeNeedsTwoFilesAndWriteNeedsAResult() throws Exception {
        File a = write(tmp.getRoot(), "a.xml", "<r/>");
        JDialog d = show(new XMLMergeApp());
        answer("Merge Source File Selection Dialog", choose(a, a));
        edt(() -> click(d, "Select Files"));
        edt(() -> click(d, "Clear Files"));
        String[] seen = {null};
        answer("Message", noteOk(seen));
        edt(() -> click(d, "Merge Files"));
        assertEquals("Must select more than one file.", seen[0]);
        seen[0] = null;
        answer("Message", noteOk(seen));
        edt(() -> click(d, "Write Results"));
        assertEquals("No results to write!", seen[0]);
        d.dispose();
    }

    @Test public void commandLineMergeOrdersByTheDtdAndWritesTheOutputFile() throws Exception {
        File dtd = write(tmp.getRoot(), "r.dtd", "<!ELEMENT r (a?,b?,c?)><!ELEMENT a EMPTY><!ELEMENT b EMPTY><!ELEMENT c EMPTY>");
        File base = write(tmp.getRoot(), "base.xml", "<r><a/><c/></r>");
        File more = write(tmp.getRoot(), "more.xml", "<r><b/></r>");
        File out = new File(tmp.getRoot(), "merged.xml");
        // Run as its own JVM with -o and -dtd, the merge orders children by the DTD's sequence a,
        // b, c, so b from more.xml goes between a and c.
        Process p = java("mcmc.xml.XMLMergeWithDTD", "-o", out.getPath(), "-dtd", dtd.getPath(), base.getPath(), more.getPath());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals("<r><a /><b /><c /></r>", compact(out));

        File other = write(tmp.getRoot(), "other.xml", "<q/>");
        XMLMergeWithDTD noDtd = new XMLMergeWithDTD();
        // When the named DTD cannot be read, the expected result is b, a, c, and other.xml, whose
        // root is q rather than r, adds nothing.
        noDtd.setFilenames(new String[] {"-dtd", "missing.dtd", base.getPath(), other.getPath(), more.getPath()});
        assertEquals("<r><b /><a /><c /></r>", new XMLOutputter().outputString(noDtd.merge().getRootElement()));

        // Run with no arguments, the program prints its usage and exits with status 0.
        Process usage = java("mcmc.xml.XMLMergeWithDTD");
        String text = new String(usage.getInputStream().readAllBytes());
        assertEquals(0, usage.waitFor());
        assertTrue(text, text.contains("USAGE: XMLMergeWithDTD -o merged_filename -dtd dtd_filename"));
    }
}
