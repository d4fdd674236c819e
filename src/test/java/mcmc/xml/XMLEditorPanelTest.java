/*
 * Drives an XMLEditorPanel hosted in a visible JFrame through its toolbar buttons, tree, popup
 * menus and dialogs, then checks the JDOM document the panel holds or the file it saves. Each test
 * opens or creates a document, moves the tree selection with select, and fires actions with press
 * or with rightClick followed by menu clicks. A dialog's response is arranged with answer before
 * the action that brings the dialog up. Swing work runs inside edt, and widgets are reached by
 * their field names through part. The frame is built before each test and disposed after it.
 */
package mcmc.xml;

import static mcmc.GuiUser.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The editor panel in a frame, as XMLInput holds it, driven through its buttons and menus. */
public class XMLEditorPanelTest {

    /**
     * rec requires head, an alt1-or-alt2 choice and at least one tail, while body is optional and
     * item repeats. sub and loop each require the other, so the expected skeleton built from this
     * DTD ends with an empty sub inside loop.
     */
    static final String DTD = "<!ELEMENT rec (head, body?, item*, (alt1|alt2), tail+)>"
        + "<!ELEMENT head ANY><!ELEMENT body (#PCDATA)><!ELEMENT item (#PCDATA)>"
        + "<!ELEMENT alt1 (sub)><!ELEMENT alt2 EMPTY><!ELEMENT sub (loop)><!ELEMENT loop (sub)>"
        + "<!ELEMENT tail (#PCDATA)>";

    /**
     * Gives each test its own directory for the XML and DTD files it writes, so names such as
     * doc.xml or r.dtd never clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    JFrame frame;
    XMLEditorPanel panel;

    /**
     * The frame and panel are created inside edt, since Swing components belong on the event
     * dispatch thread, and the frame is shown so that popups and row bounds can be computed.
     */
    @Before public void build() throws Exception {
        edt(() -> {
            frame = new JFrame("Editor");
            panel = new XMLEditorPanel(frame);
            frame.getContentPane().add(panel);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    @After public void close() {
        frame.dispose();
    }

    /**
     * Writes the markup to doc.xml and loads it through openXML. The file is returned so a test
     * can save back over it and parse the result.
     */
    File open(String xml) throws Exception {
        File f = write(tmp.getRoot(), "doc.xml", xml);
        edt(() -> panel.openXML(f.getPath()));
        return f;
    }

    Element root() {
        return panel.getDocument().getRootElement();
    }

    /**
     * Returns the first descendant with this name in document order. If none exists, the
     * iterator's next throws NoSuchElementException.
     */
    Element element(String name) {
        return (Element) panel.getDocument().getDescendants(new ElementFilter(name)).next();
    }

    /**
     * The compact format puts no whitespace between tags and writes empty elements as "<x />",
     * which is the form every expected string in these tests uses.
     */
    static String compact(Element e) {
        return new XMLOutputter(Format.getCompactFormat()).outputString(e);
    }

    /**
     * Recurses up the parent chain and appends on the way back, so head under rec gives the path
     * [rec, head]. This relies on the tree's nodes being the JDOM Elements themselves.
     */
    static TreePath path(Element e) {
        return e.getParentElement() == null ? new TreePath(e) : path(e.getParentElement()).pathByAddingChild(e);
    }

    Object part(String name) throws Exception {
        return field(panel, name);
    }

    /**
     * Several tests depend on this selection change, because moving the selection is what makes
     * the panel commit pending edits.
     */
    void select(Element e) throws Exception {
        XMLTree tree = (XMLTree) part("tree");
        edt(() -> tree.setSelectionPath(path(e)));
    }

    /** A right mouse press: on X11 that is the popup trigger. */
    void rightClick(Component c, Rectangle r) throws Exception {
        // Builds a press with popupTrigger set, 2 pixels inside the top-left corner of the given
        // row or cell. Dispatching it directly to the component skips the platform event queue.
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3)));
    }

    void press(String button) throws Exception {
        AbstractButton b = (AbstractButton) part(button);
        edt(() -> b.doClick());
    }

    /**
     * SaveBtn brings up the filter options dialog, so OK is arranged first. The file is then
     * parsed again, so tests check what actually reached disk.
     */
    Document save(File f) throws Exception {
        answer("XML Filter Options", w -> click(w, "OK"));
        press("SaveBtn");
        return new SAXBuilder().build(f);
    }

    /**
     * Writes the DTD under the given name, then arranges the answers to both dialogs NewBtn opens:
     * pick "DTD" in the create dialog, then choose the file.
     */
    void newFromDtd(String dtd, String name) throws Exception {
        File f = write(tmp.getRoot(), name, dtd);
        answer("Create Dialog", w -> click(w, "DTD"));
        answer("File Selection", choose(f));
        press("NewBtn");
    }

    /**
     * Closing the create dialog with a window-closing event must leave the open document
     * untouched. Choosing "Root Element" with a typed name replaces it with a lone empty root.
     */
    @Test public void newFromTypedRootName() throws Exception {
        open("<r><t>keep</t></r>");
        select(element("t"));
        answer("Create Dialog", w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        press("NewBtn");
        assertEquals("<r><t>keep</t></r>", compact(root()));

        answer("Create Dialog", w -> click(w, "Root Element"));
        answer("Root Name Input Dialog", typeOk("record"));
        press("NewBtn");
        assertEquals("<record />", compact(root()));
    }

    @Test public void newFromDtdAndInsertsFromItsMenusAtDtdPositions() throws Exception {
        newFromDtd(DTD, "rec.dtd");
        // The generated skeleton holds only what the content model requires: head, the first
        // choice alt1 and one tail. Optional body and repeated item are left out.
        assertEquals("<rec><head /><alt1><sub><loop><sub /></loop></sub></alt1><tail /></rec>", compact(root()));
        assertEquals(new File(tmp.getRoot(), "rec.dtd").getAbsolutePath(), panel.getDocument().getDocType().getSystemID());

        XMLTree tree = (XMLTree) part("tree");
        select(root());
        rightClick(tree, tree.getPathBounds(path(root())));
        assertTrue(panel.popupMenu.isVisible());
        JMenu children = find(panel.popupMenu, JMenu.class, "Insert Child");
        StringBuilder names = new StringBuilder();
        for (JMenuItem item : all(children, JMenuItem.class)) names.append(item.getText()).append(' ');
        // Insert Child on rec lists the element names of its content model once each, in DTD
        // order.
        assertEquals("head body item alt1 alt2 tail ", names.toString());
        edt(() -> click(children, "item"));
        // The new item lands after head, where the DTD puts it. 27 is the length of the expected
        // prefix: 5 + 8 + 8 + 6 characters.
        assertEquals("<rec><head /><item /><alt1>", compact(root()).substring(0, 27));

        select(element("head"));
        rightClick(tree, tree.getPathBounds(path(element("head"))));
        // head is declared ANY, so its Insert Child menu offers all nine declared elements.
        assertEquals(9, all(find(panel.popupMenu, JMenu.class, "Insert Child"), JMenuItem.class).size());
        edt(() -> click(find(panel.popupMenu, JMenu.class, "Insert Sibling"), "body"));
        // body inserted as a sibling of head goes between head and item, following DTD order. The
        // prefix grows by the 8 characters of "<body />" to 35.
        assertEquals("<rec><head /><body /><item /><alt1>", compact(root()).substring(0, 35));
    }

    @Test public void newFromDtdWithTwoRootsAsksForTheRoot() throws Exception {
        // The answer must be arranged before newFromDtd, because that helper presses NewBtn
        // itself. a and b are both unreferenced by other declarations, so either could be the
        // root.
        answer("Root Element Selection Dialog", w -> {
            find(w, JComboBox.class, null).setSelectedItem("b");
            click(w, "OK");
        });
        newFromDtd("<!ELEMENT a (c)><!ELEMENT b (c)><!ELEMENT c EMPTY>", "two.dtd");
        assertEquals("<b><c /></b>", compact(root()));
    }

    /**
     * With validation off, a document breaking its DTD, here b inside r, opens as it is, and
     * Insert Child still offers the one child a that r's model allows.
     */
    @Test public void openWithValidateOnReportsTheBrokenDtdAndEmptiesItsMenus() throws Exception {
        File dtd = write(tmp.getRoot(), "r.dtd", "<!ELEMENT r (a)><!ELEMENT a EMPTY>");
        File bad = write(tmp.getRoot(), "bad.xml", "<!DOCTYPE r SYSTEM \"" + dtd.getAbsolutePath() + "\"><r><b/></r>");
        answer("File Selection", choose(bad));
        press("OpenBtn");
        assertEquals("<r><b /></r>", compact(root()));
        XMLTree tree = (XMLTree) part("tree");
        select(root());
        rightClick(tree, tree.getPathBounds(path(root())));
        JMenu children = find(panel.popupMenu, JMenu.class, "Insert Child");
        assertEquals(1, children.getItemCount());

        press("validateBtn");
        // A one-element array lets the dialog handler pass the message text back out of the
        // lambda.
        String[] seen = {null};
        answer("File Selection", choose(bad));
        answer("Validation Error", noteOk(seen));
        press("OpenBtn");
        // Once validateBtn is toggled, the same file fails to open. The error names the offending
        // element, the tree falls back to a root named "Empty", and the insert menus are emptied.
        assertTrue(seen[0], seen[0].contains("\"b\""));
        Element empty = (Element) tree.getModel().getRoot();
        assertEquals("Empty", empty.getName());
        select(empty);
        rightClick(tree, tree.getPathBounds(path(empty)));
        assertEquals(0, children.getItemCount());
    }

    /**
     * Opening a file without a DOCTYPE must clear the previous file's DTD menus. After an open
     * that fails to parse, SaveBtn must not write to the broken file, which still holds only
     * "<r>".
     */
    @Test public void openingAnotherFileDropsTheOldDtdAndAFailedOpenIsNotSavedOver() throws Exception {
        File dtd = write(tmp.getRoot(), "r.dtd", "<!ELEMENT r (a)><!ELEMENT a EMPTY>");
        open("<!DOCTYPE r SYSTEM \"" + dtd.getAbsolutePath() + "\"><r/>");
        File plain = write(tmp.getRoot(), "plain.xml", "<r/>");
        edt(() -> panel.openXML(plain.getPath()));
        XMLTree tree = (XMLTree) part("tree");
        select(root());
        rightClick(tree, tree.getPathBounds(path(root())));
        assertEquals(0, find(panel.popupMenu, JMenu.class, "Insert Child").getItemCount());

        File broken = write(tmp.getRoot(), "broken.xml", "<r>");
        answer("Validation Error", w -> click(w, "OK"));
        edt(() -> panel.openXML(broken.getPath()));
        save(plain);
        assertEquals("<r>", new String(Files.readAllBytes(broken.toPath())));
    }

    @Test public void selectedNodeShowsLabelAttributesTextAndComment() throws Exception {
        open("<metadata><spdom><bounding><westbc units=\"deg\"><!--west edge-->-90.5</westbc></bounding></spdom></metadata>");
        select(element("westbc"));
        // The label shows a readable name with three leading spaces rather than the tag westbc.
        assertEquals("   West Bounding Coordinate", ((JLabel) part("LabelName")).getText());
        JTable table = (JTable) part("AttributeTable");
        assertEquals("units", table.getValueAt(0, 0));
        assertEquals("deg", table.getValueAt(0, 1));
        assertEquals("-90.5", ((JTextArea) part("editor")).getText());
        assertEquals("west edge", ((JTextArea) part("CommentArea")).getText());
    }

    /**
     * Edits in the text and comment areas are committed only when the selection moves, so pubdate
     * is selected before saving. The comment is stored as a Comment child of title.
     */
    @Test public void editedTextAndCommentAreSavedOnceTheSelectionMoves() throws Exception {
        File f = open("<r><title/><pubdate/></r>");
        select(element("title"));
        JTextArea text = (JTextArea) part("editor"), comment = (JTextArea) part("CommentArea");
        edt(() -> {
            text.setText("My Title");
            comment.setText("checked");
        });
        select(element("pubdate"));
        Element title = save(f).getRootElement().getChild("title");
        assertEquals("My Title", title.getTextTrim());
        assertEquals("checked", ((Comment) title.getContent(new org.jdom.filter.ContentFilter(org.jdom.filter.ContentFilter.COMMENT)).get(0)).getText());
    }

    /**
     * A comment committed on the parent must not cause the child's later text edit to be lost when
     * the selection moves on to book.
     */
    @Test public void childEditAfterItsParentsCommentIsSaved() throws Exception {
        File f = open("<r><name>Old</name><book/></r>");
        select(root());
        JTextArea text = (JTextArea) part("editor"), comment = (JTextArea) part("CommentArea");
        edt(() -> comment.setText("branch"));
        select(element("name"));
        edt(() -> text.setText("North Branch"));
        select(element("book"));
        assertEquals("North Branch", save(f).getRootElement().getChildText("name"));
    }

    /**
     * Renaming goes through the tree's in-place editor, which is found as a JTextField inside the
     * tree. stopEditing commits the new name to the element.
     */
    @Test public void nodeRenamedInTheTree() throws Exception {
        open("<r><old/></r>");
        XMLTree tree = (XMLTree) part("tree");
        edt(() -> tree.startEditingAtPath(path(element("old"))));
        JTextField name = find(tree, JTextField.class, null);
        assertEquals("old", name.getText());
        edt(() -> {
            name.setText("renamed");
            tree.stopEditing();
        });
        assertEquals("<r><renamed /></r>", compact(root()));
    }

    @Test public void elementPopupChangesTheDocument() throws Exception {
        open("<r><a><b/></a><c/></r>");
        XMLTree tree = (XMLTree) part("tree");
        select(element("a"));
        rightClick(tree, tree.getPathBounds(path(element("a"))));
        assertTrue(panel.popupMenu.isVisible());
        // Items are clicked on the same popupMenu without reopening it, so each one acts on the
        // current selection. New Child adds <new/> under a, Duplicate and Paste each add a copy of
        // a, and Delete removes c, leaving three identical a elements. The expanded state of a
        // must survive these changes.
        edt(() -> click(panel.popupMenu, "New Child"));
        edt(() -> click(panel.popupMenu, "Duplicate"));
        edt(() -> click(panel.popupMenu, "Copy"));
        select(element("c"));
        edt(() -> click(panel.popupMenu, "Paste"));
        edt(() -> tree.expandPath(path(element("a"))));
        edt(() -> click(panel.popupMenu, "Delete"));
        String a = "<a><b /><new /></a>";
        assertEquals("<r>" + a + a + a + "</r>", compact(root()));
        assertTrue(tree.isExpanded(path(element("a"))));
    }

    @Test public void insertedAttributeWithTypedValueIsSaved() throws Exception {
        File f = open("<r><t id=\"1\">x</t></r>");
        select(element("t"));
        JTable table = (JTable) part("AttributeTable");
        rightClick(table, table.getCellRect(0, 0, true));
        assertTrue(panel.attributePopupMenu.isVisible());
        // Cancelling the name prompt must add nothing, so t keeps only id. Typing lang then adds
        // row 1, whose value cell in column 1 is edited to "en".
        answer("Input", w -> click(w, "Cancel"));
        edt(() -> click(panel.attributePopupMenu, "Insert Attribute"));
        assertEquals(1, element("t").getAttributes().size());
        answer("Input", typeOk("lang"));
        edt(() -> click(panel.attributePopupMenu, "Insert Attribute"));
        JTable shown = (JTable) part("AttributeTable");
        edt(() -> {
            shown.editCellAt(1, 1);
            ((JTextField) shown.getEditorComponent()).setText("en");
            shown.getCellEditor().stopCellEditing();
        });
        assertEquals("en", save(f).getRootElement().getChild("t").getAttributeValue("lang"));
    }

    @Test public void docTypeDialogSetsTheDocTypeThatSaveAsWrites() throws Exception {
        open("<r/>");
        select(root());
        // The dialog's third text field takes the system id. The element name r is filled in from
        // the root, as the next assertion checks.
        answer("DocType", w -> {
            all(w, JTextField.class).get(2).setText("r.dtd");
            click(w, "OK");
        });
        edt(() -> click(panel.popupMenu, "DocType"));
        assertEquals("r", panel.getDocument().getDocType().getElementName());
        assertEquals("r.dtd", panel.getDocument().getDocType().getSystemID());

        File copy = new File(tmp.getRoot(), "copy.xml");
        answer("File Selection", choose(copy));
        answer("XML Filter Options", w -> click(w, "OK"));
        press("SaveAsBtn");
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("<!DOCTYPE r SYSTEM \"r.dtd\">"));

        // Save As into a folder that does not exist must report a message beginning "Could not
        // save" instead of failing silently.
        String[] seen = {null};
        answer("File Selection", choose(new File(tmp.getRoot(), "no-such-folder/copy.xml")));
        answer("XML Filter Options", w -> click(w, "OK"));
        answer("XML Editor Message", noteOk(seen));
        press("SaveAsBtn");
        assertTrue(seen[0], seen[0].startsWith("Could not save"));
    }

    /**
     * With both filter boxes ticked, the saved file loses the comment and the empty element e,
     * while a keeps its text.
     */
    @Test public void filteredCommentsAndEmptyElementsAreGoneFromTheSavedFile() throws Exception {
        File f = open("<r><!--note--><a>text</a><e/></r>");
        answer("XML Filter Options", w -> {
            click(w, "Filter Comments");
            click(w, "Filter Empty Elements");
            click(w, "OK");
        });
        press("FilterBtn");
        assertEquals("<r><a>text</a></r>", compact(save(f).getRootElement()));
    }

    @Test public void systemButtonHandsATemporaryFileToTheOpener() throws Exception {
        open("<r><a/></r>");
        answer("XML Filter Options", w -> click(w, "OK"));
        press("SystemBtn");
        // SystemBtn writes the document to a file named temp followed by digits and .xml. The log
        // line gives that path followed by a number.
        Matcher m = Pattern.compile("file (\\S+/temp\\d+\\.xml) \\d+").matcher(openerLog(".xml "));
        assertTrue(m.find());
        File shown = new File(m.group(1));
        try {
            assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), shown.getParentFile().getCanonicalFile());
            assertTrue(openerLog("open " + shown).contains("open " + shown));
            assertEquals("r", new SAXBuilder().build(shown).getRootElement().getName());
        } finally {
            shown.delete();
        }
    }
}
