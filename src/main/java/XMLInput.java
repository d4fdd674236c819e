import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import mcmc.utils.BrowserControl;
import mcmc.utils.MCAboutBox;
import mcmc.utils.MCFileDialog;
import mcmc.utils.MCMailPanel;
import mcmc.xml.XMLEditorPanel;
import mcmc.xml.XMLMergeApp;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The XMLInput application uses the XMLEditorPanel to display input templates
 * in selection (View By Field) mode. The template XML document is displayed 
 * as a tree on the left side of the frame and known valid values are displayed 
 * as combo boxes on the right side of the frame.<p>
 *
 * Clicking a node in the XML tree on the left side of the form sets the current
 * node and will display the document information that corresponds to that 
 * node.  The right side will be enabled and the valid values for the current 
 * node will be displayed as combo boxes for selecting the appropriate value
 * that corresponds to the data that you are entering.<p>
 *
 * Templates are loaded from the "templates" directory below the current
 * working directory.
 */
public class XMLInput extends JFrame implements ActionListener {

    private static String NEWLINE = System.getProperty("line.separator");
    private static String VERSION = new String("1.6.4");
    private static String VERSIONDATE = new String("May 13, 2005");
    private static String APPNAME = new String("XMLInput");
    private static String FRAMENAME = new String(APPNAME);

    private static String TEMPLATEDIR = new String("." + File.separator + "templates");

    MCFileDialog mcFile = new MCFileDialog();    

    /**
     * Built during field initialisation, before the constructor body runs. getFileList may
     * therefore show its warning dialog before the frame exists on screen. Entry 0 is always
     * "Select Template" and entry 1 "New Template", followed by the files; two templates give four
     * entries.
     */
    JComboBox TypeSelectionBox = new JComboBox(getFileList(TEMPLATEDIR, ".xml"));

    JScrollPane TablePane = new JScrollPane();
    JTable SelectionTable = new JTable();
    XMLEditorPanel XMLPanel = new XMLEditorPanel(this);

    boolean isStandalone = false;

    /**
     * Initialize the look and feel for the user interface.
     * @see javax.swing.UIManager
     * @see javax.swing.plaf.metal.MetalLookAndFeel
     */
    static {
        try {
            // Runs once when the class loads, before any component is built, so every window uses
            // the cross-platform look and feel. A failure is only printed and the default look and
            // feel stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Construct an XMLInput application frame
     */
    public XMLInput() {
        try {
            // Errors from jbInit are printed and not rethrown, so a frame can be returned partly
            // built.
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public JMenuBar createAppMenuBar() {
        // A single background colour shared by the bar and every menu.
        Color bgColor = new Color(0, 100, 100);
        JMenu menu = new JMenu();
        JMenuItem item = new JMenuItem();
        JMenuBar bar = new JMenuBar();

        bar.setBackground(bgColor);

        // Create FILE menu
        menu = new JMenu("File");
        menu.setBackground(bgColor);
        menu.setMnemonic(KeyEvent.VK_F);

        item = new JMenuItem("New");
        item.setMnemonic(KeyEvent.VK_N);
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Open");
        item.setMnemonic(KeyEvent.VK_O);
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Save");
        item.setMnemonic(KeyEvent.VK_S);
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Save As");
        item.setMnemonic(KeyEvent.VK_A);
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Close");
        item.setMnemonic(KeyEvent.VK_C);
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Print");
        item.setMnemonic(KeyEvent.VK_P);
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Exit");
        item.setMnemonic(KeyEvent.VK_X);
        item.addActionListener(this);
        menu.add(item);
        bar.add(menu);

        menu = new JMenu("Tools");
        menu.setBackground(bgColor);
        menu.setMnemonic(KeyEvent.VK_T);

        item = new JMenuItem("Merge");
        item.setMnemonic(KeyEvent.VK_M);
        item.addActionListener(this);
        menu.add(item);        

        item = new JMenuItem("Email XML");
        item.setMnemonic(KeyEvent.VK_E);
        item.addActionListener(this);
        menu.add(item);        

        item = new JMenuItem("Submit Raw XML to DB");
        item.setMnemonic(KeyEvent.VK_S);
        item.addActionListener(this);
        menu.add(item);        

        bar.add(menu);
        bar.add(menu);

        menu = new JMenu("Help");
        menu.setBackground(bgColor);
        menu.setMnemonic(KeyEvent.VK_H);

        item = new JMenuItem("Application Guide");
        item.setMnemonic(KeyEvent.VK_U);
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("About");
        item.setMnemonic(KeyEvent.VK_A);
        item.addActionListener(this);
        menu.add(item);
        bar.add(menu);

        return bar;
    }

    /**
     * Initialize the components of the frame.
     */
    private void jbInit() throws Exception {
        // window size
        setSize(500,300);

        // Add TopPanel
        Container Content = getContentPane();
        Content.setLayout(new BorderLayout());
        JPanel TopPanel = new JPanel();

        // Create application menu bar
        JMenuBar menu = createAppMenuBar();
        setJMenuBar(menu);

        // Create TYPE COMBO
        TypeSelectionBox.setEditable(false);
        // A fixed preferred size keeps the box from stretching the toolbar it is placed in.
        TypeSelectionBox.setPreferredSize(new Dimension(150,25));
        TypeSelectionBox.setBorder(BorderFactory.createEmptyBorder());
        TypeSelectionBox.setToolTipText("Selects and opens pre-defined templates");

        // Add the editor panel to the center
        Content.add(XMLPanel, BorderLayout.CENTER);
        XMLPanel.setBorder(BorderFactory.createEtchedBorder());

        // Add template selection to the toolbar of the XMLEditorPanel
        XMLPanel.addToolBarItem(TypeSelectionBox, 0);

        // make template selections known with the ItemListener interface
        TypeSelectionBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                TypeSelectionBox_itemStateChanged(e);
            }
        });

        // Closing the window ends the program, as File > Exit does.
        addWindowListener(new java.awt.event.WindowListener() {
            public void windowOpened(WindowEvent event) {
            }
            public void windowIconified(WindowEvent event) {
            }
            public void windowDeiconified(WindowEvent event) {
            }
            public void windowDeactivated(WindowEvent event) {
            }
            public void windowClosing(WindowEvent event) {
                dispose();
                System.exit(0);
            }
            public void windowClosed(WindowEvent event) {
            }
            public void windowActivated(WindowEvent event) {
            }
        });
    }

    /** 
     * <p>
     * Item event handler for the TYPE combo box.  Creates a new document
     * when "New Template" is chosen, otherwise opens the selected template
     * from the template directory, and then resets the box to its first
     * entry.  Nothing is done while "Select Template" is selected.
     * </p>
     * @param e The event causing the state change
     * @see XMLEditorPanel#createNewXML
     * @see XMLEditorPanel#openXML
     */
    void TypeSelectionBox_itemStateChanged(ItemEvent e) {

        // Saving is turned off on every selection event, including the early return for "Select
        // Template".
        XMLPanel.setSaveEnabled(false);
        // A pick fires DESELECTED for the old item, with the new one already selected, and then
        // SELECTED for the new one: only the latter acts.
        if (e.getStateChange() == ItemEvent.DESELECTED) return;

        String selection = (String)TypeSelectionBox.getSelectedItem();
        if (selection.equals("Select Template")) {
            return;
        } else if (selection.equals("New Template")) {
            createNewXML();
        } else {
            // A selection of "a.xml" opens "./templates/a.xml" on Unix-style systems, relative to
            // the working directory.
            String fn = new String(TEMPLATEDIR + File.separator + selection);
            readXML(fn);
        }    
        // The reset fires this handler again, and that second call stops at the "Select Template"
        // check. Returning to index 0 also lets the same template be picked again, since
        // re-choosing the current item fires no change.
        TypeSelectionBox.setSelectedIndex(0);
    }

    public void merge() {
        XMLMergeApp merger = new XMLMergeApp();
        JDialog dialog = merger.getDialog();
        // Modal here, so the result is read once the user closes the merge dialog.
        dialog.setModal(true);
        dialog.show();
        // Read after show() returns. A null result leaves the open document as it is.
        Document doc = merger.getResults();
        if (doc != null) {
            XMLPanel.setDocument(merger.getResults());
        }
    }

    /**
     * Closes the opened document.
     * @see #XMLPanel
     * @see XMLEditorPanel#closeXML
     */
    public void closeXML() {
        XMLPanel.closeXML();
    }

    /**
     * Saves the XML to the file system.
     * @see #XMLPanel
     * @see XMLEditorPanel#saveXML
     */
    public void saveXML() {
        XMLPanel.saveXML();
    }

    /**
     * Saves the XML to the file system under a new name.
     * @see #XMLPanel
     * @see XMLEditorPanel#saveAsXML
     */
    public void saveAsXML() {
        XMLPanel.saveAsXML();
    }

    /**
     * Prints the XML.
     * @see #XMLPanel
     * @see XMLEditorPanel#printXML
     */
    public void printXML() {
        XMLPanel.printXML();
    }

    /**
     * Calls the application to create a new and empty document.
     * @see #XMLPanel
     * @see XMLEditorPanel#createNewXML
     */
    public void createNewXML() {
        XMLPanel.createNewXML();
    }

    /**
     * <p>
     * Opens the XML file specified by the file name parameter in the
     * editor panel.
     * </p>
     * @param filename Path and filename of the document to open.
     * @see XMLEditorPanel#openXML
     */
    public void readXML(String filename) {
        XMLPanel.openXML(filename);
    }

    /**
     * Action event handler for the menu items.
     * @param e The action event causing the process to begin.
     */
    public void actionPerformed(ActionEvent e) {

        // Repaints before and after dispatch so the frame is redrawn around any dialog the command
        // opens.
        this.repaint();
        // Commands are compared by identity, so each literal here must be the same constant as the
        // label given to its item in createAppMenuBar, where the command defaults to the item
        // text.
        if (e.getActionCommand() == "New") {
            createNewXML();
        } else if (e.getActionCommand() == "Open") {
            XMLPanel.openXML();
        }
        else if (e.getActionCommand() == "Save") {
            saveXML();
        }
        else if (e.getActionCommand() == "Save As") {
            saveAsXML();
        }
        else if (e.getActionCommand() == "Print") {
            printXML();
        }
        else if (e.getActionCommand() == "Close") {
            closeXML();
        }
        else if (e.getActionCommand() == "Submit Raw XML to DB") {
            submitDB();
        }
        else if (e.getActionCommand() == "Merge") {
            merge();
        }
        else if (e.getActionCommand() == "Email XML") {
            sendMail();
        }
        else if (e.getActionCommand() == "Application Guide") {
            showHelp();
        }
        else if (e.getActionCommand() == "About") {
            showAbout();
        }
        else if (e.getActionCommand() == "Exit") {
            // The frame is released before the JVM exits, as on closing the window.
            this.dispose();
            System.exit(0);
        }
        this.repaint();
    }

    /**
     * Displays the documentation in a new browser window.
     */
    public void showHelp() {
        BrowserControl.displayURL(new File("help" + File.separator + "Help.pdf").toURI().toString());
        this.repaint();
    }

    /**
     * Displays the about box for the application.
     */
    public void showAbout() {
        String version = new String(APPNAME + " (Release " + VERSION + ") " + VERSIONDATE + "\n");

        MCAboutBox box = new MCAboutBox();
        box.setTitle("MC About Box");
        box.setSize(420, 280);
        String html = new String("<html>\n"
+ "<head>"
+ "<style> body {background:white; font-family:Arial; font-size:small}"
+ "h2{color:navy; background:white; border-color:teal; font-size:large; }"
+ "td{color:teal; background:white; font-size:small}"
+ ".hilite{color:red; background:white; font-size:small}"
+ ".INFO {color:navy; size:x-small}"
+ "</style>"
+ "</head>"

+ "<body>"
+ "<img src=\"file:img/idbksm.gif\" border=\"0\">"
+ "<center><div class=hilite><h2>" + APPNAME + "</h2>"
+          "Version " + VERSION + "<br>" + VERSIONDATE + "</div>"
+          "<table width=\"100%\" border=\"0\">"
+ "<tr><td class=\"INFO\">FTP Site: </td>"
+   "<td>"
+   "<a href=\"ftp://ftp.example/pub/release/xmlinput/\">ftp://ftp.example/pub/release/xmlinput/</a></td>"
+ "</tr>"
+ "<tr>"
+  "<td class=\"INFO\">Email: </td>"
+  "<td class=\"INFO\"><a href=\"mailto:jdoe@mail.example\">Jane Doe (jdoe@mail.example)</a></td>"
+ "</tr>"
+ "</table>"
+ "<p>"
+ "</center>"
+ "</body>"
+ "</html>");
        box.setContent(html);
        box.show();
    }

    /**
     * Action handler that submits raw XML to the database.
     * @todo The database submission needs to be implemented.
     */
    public void submitDB() {
        // Shown modally over this frame; nothing is submitted.
        JOptionPane.showMessageDialog(this, 
        "Sorry, this feature is not implemented yet.",
        "Coming Soon", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Sends the current XML with a default message via email even though
     * the file is probably not in its final state.
     */
    public void sendMail() {
        XMLOutputter outputter = new XMLOutputter();
        MCMailPanel mailer = new MCMailPanel();
        JFrame mailframe = new JFrame();
        mailframe.setTitle("XMLInput Mailer");
        mailframe.getContentPane().add(mailer);
        mailer.setMailTo("jdoe@mail.example");
        StringWriter out = new StringWriter();
        try {
            outputter.setFormat(Format.getPrettyFormat());
            // The panel's current document is written out pretty-printed into memory and becomes
            // the mail body.
            outputter.output(XMLPanel.doc, out);
            mailer.setMailMessage(out.toString());
            mailframe.pack();
            mailframe.show();
        }
        catch (IOException iox) {
            // An output error is reported here and the mail window is not shown.
            JOptionPane.showMessageDialog(this, "mailXML():" + iox);
        }
    }

    /**
     * Returns a list of files from the specified directory matching the
     * specified suffix.  Used for loading initial template types for the
     * template selection combo box.
     * @param   dir The directory to search for files
     * @param   filterstring The file extension to match
     * @return  An array of files matching the filter list
     */
    private String[] getFileList(String dir, String filterstring) {

        File f = new File(dir);
        String[] filelist = null;
        String[] filenames = null;
        SimpleFileFilter filter = new SimpleFileFilter();
        filter.setDescription(filterstring);

        // Anything that is not a directory leaves filelist null. File.list also returns null on an
        // I/O error.
        if (f.isDirectory()) {
            filelist = f.list(filter);
        }

        // Build the objects for the combo box
        if (filelist != null) {
            ArrayList files = new ArrayList();
            files.add("Select Template");
            files.add("New Template");

            for (int i = 0; i < filelist.length; i++) {
                files.add(filelist[i]);
            }
            filenames = new String[files.size()];
            for (int i = 0; i < files.size(); i++) {
                filenames[i] = (String)files.get(i);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Could not locate template directory!");
            // The combo box then holds a single empty entry and no fixed entries.
            filenames = new String[] {""};
        }
        return filenames;
    }

    /**
      * Property accessor.  Sets the template dir for locating template files
      * and automatically loads them as valid selection types.
      * @param dir The name of the directory for the templates
      */
    public void setTemplateDirectory(String dir) {   
        // Uses the same ".xml" suffix and fixed entries as the initial box. Only the files after
        // the two fixed entries are sorted, and the box on the toolbar gets the new list.
        String[]  fileList = getFileList(dir, ".xml");
        if (fileList.length > 2) Arrays.sort(fileList, 2, fileList.length);
        TEMPLATEDIR = dir;
        TypeSelectionBox.setModel(new DefaultComboBoxModel(fileList));
    }

    /**
     * Filters files for the directory drop down listing.
     */
    class SimpleFileFilter implements FilenameFilter {

        private String description = new String();

        /**
         * Checks a file to see if it's a valid document type
         * @param dirset The current directory being searched
         * @param file The current file to check
         * @return true if the file name ends with the filter suffix
         */
        public boolean accept(File dirset, String file) {
            // A plain case-sensitive suffix test, so "a.XML" does not match ".xml" and an empty
            // description accepts every name.
            return (file.endsWith(description));
        }

        /**
         * Gets the description for this filter, currently the file type.
         * @return The file type of the filter
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the type for which to filter
         * @param description The file type of the filter
         */
        public void setDescription(String description) {
            // Keeps its own String instance of the suffix.
            this.description = new String(description); //change the description;
        }
    }  

    /**
     * <p>Starts the application and opens the file named by the first
     * argument, if one is given.
     * </p>
     */
    public static void main(String[] args) {
        // Create the frame
        XMLInput frame = new XMLInput();
        frame.setTitle(FRAMENAME);

        // Center the application window on the screen.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Works because jbInit already set the size to 500x300. On a 1280x1024 screen the frame
        // lands at (390, 362).
        frame.setLocation((d.width-frame.getSize().width)/2,(d.height-frame.getSize().height)/2);

        // Makes the frame visible to the screen.
        frame.setVisible(true);
        // Only the first argument is used. A relative path is resolved against the working
        // directory before opening.
        if(args.length > 0) {
            File file = new File(args[0]);
            String filename = file.getAbsolutePath();
            frame.readXML(filename);
        }
    }
}
