/*
 * Checks XMLReader's XPath queries and its several input sources, and XMLWrite's output options,
 * including whether its filters leave the source document unchanged.
 */
package mcmc.xml;

import static mcmc.GuiUser.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XMLReader's sources and queries, and XMLWrite's options and filters. */
public class XMLReadWriteTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void readerQueriesGiveTextNumbersAndEmptyMisses() throws Exception {
        // The '#' in the file name is a URL fragment marker, so reading by path and through toURI,
        // which escapes it, must reach the same file.
        File f = write(tmp.getRoot(), "m#1.xml", "<m xmlns:y=\"urn:y\"><t>A  b</t><n v=\"2.5\">1.5</n><n>3</n><y:u>c</y:u></m>");
        XMLReader r = new XMLReader(f.getPath());
        // getText collapses the double space in "A  b" to one space, while write later shows the
        // stored text unchanged.
        assertEquals(Arrays.asList("A b"), r.getText("//t"));
        // An added prefix bound to the same URI resolves, and so does the document's own y prefix.
        r.addNamespaceContext("z", "urn:y");
        assertEquals(Arrays.asList("c"), r.getText("//z:u"));
        assertEquals(Arrays.asList("c"), r.getText("//y:u"));
        assertEquals(Arrays.asList(1.5, 3.0), r.getDouble("//n"));
        assertEquals(Arrays.asList(2.5), r.getDouble("//n/@v"));
        // A count expression yields a number, returned as the text "2.0".
        assertEquals(Arrays.asList("2.0"), r.getText("count(//n)"));
        // A query that matches nothing yields an empty list.
        assertTrue(r.getElements("//t/@missing").isEmpty());
        StringWriter out = new StringWriter();
        r.write(out);
        assertTrue(out.toString().contains("<t>A  b</t>"));

        XMLReader other = new XMLReader();
        other.readXML(f.toURI().toURL());
        assertEquals(2, other.getElements("//n").size());
        other.readXML(new FileInputStream(f));
        assertEquals(2, other.getElements("//n").size());
        other.readXML(f);
        assertEquals(2, other.getElements("//n").size());
    }

    /**
     * Indent of 4, no expanded empty elements and no declaration shape the output. The attribute
     * and comment filters drop a and the comment only from the output, since the source document
     * still has a="1".
     */
    @Test public void writeAppliesItsOptionsToAFilteredCopy() throws Exception {
        Document doc = new SAXBuilder().build(new StringReader("<r a=\"1\"><!--c--><e/><t>x</t></r>"));
        XMLWrite w = new XMLWrite(doc);
        w.setIndentSize(4);
        w.setExpand(false);
        w.setSuppressDeclaration(true);
        w.setAttributeFilter(true);
        w.setCommentFilter(true);
        String nl = System.getProperty("line.separator");
        assertEquals("<r>" + nl + "    <e />" + nl + "    <t>x</t>" + nl + "</r>", w.output().trim());
        assertEquals("1", doc.getRootElement().getAttributeValue("a"));
    }

    /**
     * With indenting and trimming off, the text " x " keeps its spaces and the elements stay on
     * one line.
     */
    @Test public void optionsTurnedOffLeaveTheTextAsItIs() throws Exception {
        XMLWrite w = new XMLWrite(new SAXBuilder().build(new StringReader("<r><t> x </t></r>")));
        w.setIndent(false);
        w.setTrimText(false);
        w.setSuppressDeclaration(true);
        assertEquals("<r><t> x </t></r>", w.output().trim());
    }
}
