/*
 * Shows a 400 by 300 frame whose content area is filled by an editor pane inside a scroll pane.
 * The constructor lays this out through jbInit and prints any exception instead of throwing it, so
 * construction always completes.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class XMLInputAboutBox extends JFrame {

    private static String COMPANY = new String("Example Organization");
    private static String POC = new String("Jane Doe <a mailto:jdoe@mail.example>");
    private static String URL = new String("URL=http://web.example/drc/XMLInput.html");
    private static String FTP = new String("FTP=ftp://files.example/release/java/xmlinput");

    BorderLayout borderLayout1 = new BorderLayout();
    JEditorPane editor = new JEditorPane();
    /**
     * Only this scroll pane is added to the frame, and it carries the editor as its view.
     */
    JScrollPane pane = new JScrollPane(editor);

    public XMLInputAboutBox() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

        getContentPane().setLayout(borderLayout1);
        this.setSize(new Dimension(400, 300));
        getContentPane().add(pane, BorderLayout.CENTER);
    }
}
