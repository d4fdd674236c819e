/*
 * Edits one JDOM XML document in a Swing panel: a tree on the left shows the elements, and
 * selecting one loads its trimmed text into an editor area, its attributes into a table and its
 * comment children into a second text area. Two document listeners set dirty flags, and when the
 * selection moves while a flag is set, the selection listener writes the edited text and comment
 * back to the previously selected element through XMLTreeModel before loading the new one. Toolbar
 * buttons and the attribute menu items register this panel as their listener, and actionPerformed
 * dispatches on event source or action command to file operations (new, open, save, filter,
 * browser preview) and to tree edits delegated to XMLTreeModel. When the DOCTYPE system id names a
 * readable file, a DTDParse built from it supplies element names for the popup menus and builds
 * the elements those menus insert. Whenever doc is replaced, setTreeModel has to run so the tree
 * shows the new root.
 */
package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mcmc.fgdc.FGDCTagMap;
import mcmc.utils.BrowserControl;
import mcmc.utils.DTDParse;
import mcmc.utils.MCFileDialog;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLEditorPanel extends JPanel implements ActionListener {

	/**
	 * The document being edited; readXML, createNewXML, filterXML and setDocument replace it, and
	 * the tree shows it only after setTreeModel builds a model from its root.
	 */
	public Document doc;
	/**
	 * Owner for the error dialogs and for the shared file dialog created in the constructor.
	 */
	public Component parent;
	
	
	/**
	 * Toolbar placed at the top of the panel; addToolBarItem lets callers insert extra components
	 * into it by index.
	 */
	public JPanel ActionBar;
	private MCFileDialog mcFile;
	
	private int readcount = 0;
	/**
	 * Mirrors the Validate checkbox and is passed to readXML by openXML, so toggling it affects
	 * only files opened afterwards.
	 */
	private boolean validation = false;
	private boolean editorupdate = false;
	/**
	 * Set by ElementDocListener on any insert or removal in the editor; a selection change while
	 * it is true writes the editor text back to the element that was selected before.
	 */
	private boolean elementchanged = false;
	/**
	 * Same role as elementchanged, but for the comment area and driven by CommentDocListener.
	 */
	private boolean commentchanged = false;

	private TreePath lastpath = null;
	
	/**
	 * Target of the Save button; it starts as the placeholder text also shown in the status area,
	 * and closeXML sets it to the empty string.
	 */
	private String activefile = new String("no active file");
	
	private JTextArea statusArea = new JTextArea(activefile);	
	private JPanel StatusPanel = new JPanel();
	private JPanel treepanel = new JPanel();
	private JScrollPane TreePane;
	

	
	private JTextArea editor;



	private JLabel LabelName;
	private JTextArea CommentArea;
	
	private JCheckBox validateBtn = new JCheckBox();
	private JButton NewBtn = new JButton("New");
	private JButton OpenBtn = new JButton("Open");
	private JButton SaveBtn = new JButton("Save");
	private JButton SaveAsBtn = new JButton("Save As");
	private JButton FilterBtn = new JButton("Filter");
	private JButton SystemBtn = new JButton("System");
		
	/**
	 * Replaced by a model bound to the selected element on each selection and after an attribute
	 * insert.
	 */
	private XMLAttributesTableModel attModel = null;
	/**
	 * Built while attModel is still null, so the table starts with the default empty model JTable
	 * creates for a null argument.
	 */
	private JTable AttributeTable = new JTable(attModel);
	private JScrollPane AttributePane = new JScrollPane(AttributeTable);

	private TreeSelectionEvent LastTreeEvent;
	
	

	private XMLTreeSelectionListener XMLTreeSelection;
	private XMLTree tree;
	private XMLTreeModel TreeModel;
	private XMLTreeModelListener xmlTreeModelListener;
	
	/**
	 * Shared by all panels; the value getKeyValue returns for an element name is what the label
	 * above the editor shows.
	 */
	private static FGDCTagMap   tags = new FGDCTagMap();

	/**
	 * Clipboard for copy and paste; it holds a detached clone, so editing the copied element later
	 * does not change what gets pasted.
	 */
	private Element memoryElement;
		
	/**
	 * Null whenever the document has no readable DTD; updatePopup checks it before asking for
	 * valid children.
	 */
	DTDParse dtdParser = null;
	
	/**
	 * The element popup gets this panel as its owner; its menu is built in jbInit.
	 */
	XMLEditorElementPopup ElementPopup = new XMLEditorElementPopup(this);
	JPopupMenu popupMenu = new JPopupMenu();
	JPopupMenu attributePopupMenu = new JPopupMenu();

  /**
   * Creates the editor panel for the given parent component.
   */
  public XMLEditorPanel(Component parent) {
  	// Stored before MCFileDialog is built, so the file dialog and later message dialogs share this
  	// owner.
  	this.parent = parent;
  	mcFile = new MCFileDialog(parent);
    // A failure during layout only prints a stack trace, so the panel can come out partly built
    // with no error reaching the caller.
    try {
      jbInit();
    } 

    catch( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * jbInit
   *
   * @throws Exception thrown by unhandlable exceptions
   */
  public void jbInit()
      throws Exception {

    setLayout(new BorderLayout());
  	
    // Create the PopupMenu
    popupMenu = ElementPopup.createPopupMenu();
    // Both popup menus are built here once; PopupListener later picks one by the component that
    // was clicked.
    attributePopupMenu = createAttributePopupMenu();
    
    // Create Toolbar for Actions
    ActionBar = createToolBar();
    
    // Create the tree.
    doc = new Document(new Element("empty"));
	// A placeholder document with a root named "empty" gives the tree and doc a value before any
	// file is opened.
	tree = new XMLTree(doc.getRootElement());
	// Every action reads only tree.getSelectionPath(), which returns a single path, so multiple
	// selection is turned off.
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    XMLTreeSelection = new XMLTreeSelectionListener(tree);
	tree.addTreeSelectionListener(XMLTreeSelection);
	tree.setEditable(true);

	// One listener instance is kept so setTreeModel can attach it to each new model it builds.
	xmlTreeModelListener = new XMLTreeModelListener(tree);
	

    // Create the Label	
    LabelName = new JLabel( );

    // Create the Node Attribute Panel
	AttributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	AttributeTable.setFont(new Font("Arial", Font.BOLD, 12));	
	AttributeTable.setForeground(new Color(0,100,100));
	
	// Create the editing panel		
	editor = new JTextArea( );
	editor.setLineWrap(true);
	editor.setWrapStyleWord(true);
	editor.setFont(new Font("Arial", Font.BOLD, 12));
	editor.setForeground(new Color(0,100,100));
 	JScrollPane ContentPane = new JScrollPane(editor);
	
	CommentArea = new JTextArea( );
	CommentArea.setFont(new Font("Arial", Font.BOLD, 12));
	CommentArea.setForeground(new Color(0,100,100));
	CommentArea.setLineWrap(true);
	CommentArea.setWrapStyleWord(true);	
	// Any insert or removal in the comment area marks the comment as changed.
	CommentArea.getDocument().addDocumentListener(new CommentDocListener());		

	JScrollPane CommentPane = new JScrollPane(CommentArea);
	
	// Any insert or removal in the editor marks the element text as changed.
	editor.getDocument().addDocumentListener( new ElementDocListener());
	ContentPane.setMinimumSize(new Dimension(100, 100));
	CommentPane.setMinimumSize(new Dimension(100, 40));
	
 	// Create the text editor split pane	
	JSplitPane EditorSplitPane =  new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	EditorSplitPane.add(ContentPane);
	EditorSplitPane.add(CommentPane);
	// Resize properties
	EditorSplitPane.setDividerSize(3);
	EditorSplitPane.setDividerLocation(125);	 

	// With a weight of .8 the content pane receives 80 percent of any extra height and the comment
	// pane 20 percent, starting from a 125 pixel divider.
	EditorSplitPane.setResizeWeight(.8);

	// Pane Split Pane	
	JSplitPane ElementSplitPane =  new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	ElementSplitPane.add(AttributePane);
	ElementSplitPane.add(EditorSplitPane);
	
	// Resize properties
	ElementSplitPane.setDividerSize(3);
	// The attribute table starts 45 pixels tall above the text editors.
	ElementSplitPane.setDividerLocation(45);

  	// Element Panel that contains tree selection and remaining controls
  	JPanel ElementPanel = new JPanel(new BorderLayout());
  	ElementPanel.add(LabelName, BorderLayout.NORTH);
  	ElementPanel.add(ElementSplitPane, BorderLayout.CENTER);

  	// Create the tree pane
	TreePane = new JScrollPane(tree);
	// The tree pane and the main divider both start at 200 pixels, so the tree gets that much
	// width at first.
	TreePane.setPreferredSize(new Dimension(200, 200));
		
	// Create the main split pane
	JSplitPane TreeSplitPane =  new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	TreeSplitPane.add(TreePane);
	TreeSplitPane.add(ElementPanel);	

	// Resize properties
	TreeSplitPane.setDividerLocation(200);
	TreeSplitPane.setDividerSize(3);
	
	// Status panel
	StatusPanel.add(statusArea);
	statusArea.setBackground(new Color(0,100,100));
	statusArea.setForeground(new Color(255,255,255));
	
    // Action Bar
    add(TreeSplitPane, BorderLayout.CENTER);    
    add(ActionBar, BorderLayout.NORTH); 
    // statusArea, not StatusPanel, becomes the bottom component; adding it here takes it out of
    // StatusPanel, since a Swing component has only one parent.
    add(statusArea, BorderLayout.SOUTH);

    // Add tree mouse listener for popup menu
    MouseListener popupListener = new PopupListener(this);
    // One listener serves the tree, editor and attribute table; maybeShowPopup chooses the menu
    // from the event source.
    tree.addMouseListener(popupListener);

     // Add text area mouse listener for popup menu   
    editor.addMouseListener(popupListener);    
    AttributeTable.addMouseListener(popupListener);
    }
    

	
 //**************************************************************************
 // XML Read Routine
 //**************************************************************************		 
	public boolean readXML(String filename, boolean validation ) {
		boolean readflag = false;
		
	    writeLog("Reading file " + filename);
		// The tree is reset to a placeholder before parsing so a failed read shows no elements;
		// setTreeModel also clears the fields and dirty flags, so unsaved edits to the old
		// document are dropped.
		Element root = new Element("Empty");		
		setTreeModel(root);
		try {

			// The Xerces SAX parser class is named directly, so Xerces must be on the classpath;
			// the second argument turns DTD validation on or off.
			SAXBuilder builder =
			  new SAXBuilder("org.apache.xerces.parsers.SAXParser", validation);
	    		// External entities go through MCEntityResolver, and with expansion off JDOM keeps
	    		// entity references as EntityRef nodes instead of substituting their text.
	    		builder.setEntityResolver(new MCEntityResolver());
			builder.setExpandEntities(false);

			doc = builder.build(new FileInputStream(filename));

			if (doc != null) {
			    root = doc.getRootElement();
				if (root != null) {
				    setTreeModel(root);
					// activefile is set only once a root exists; openXML sets it again when this
					// returns true.
					activefile = new String(filename);
					writeLog(activefile);
					readflag = true;
					// The DTD is loaded after the tree so the popup menus follow the newly read
					// document.
					loadDTD(doc);
				}
				else {
					root = new Element("Empty");
					setTreeModel(root);
				}
				
			}
			else
				JOptionPane.showMessageDialog(parent,
				"Error reading file: " + filename,
				"Validation Error", JOptionPane.ERROR_MESSAGE);

		} // end try	
		catch(JDOMException jex) {
			// A JDOMException covers malformed XML and, with validation on, DTD errors; doc is not
			// assigned when build throws, so it keeps the document it held before this call.
			setTreeModel(new Element("Empty"));
			dtdParser = null;
			writeLog("No active file.");
			JOptionPane.showMessageDialog(parent,jex.getMessage(),
			  "Validation Error", JOptionPane.ERROR_MESSAGE);
		}
		catch(IOException iox) {
			// A missing or unreadable file gives only status text; writeLog replaces the text, so
			// only the exception string stays visible.
			setTreeModel(root);
			writeLog("No active file.");
			writeLog(iox.toString());
		}
		
	// True only when a document with a root element was built and shown.
	return readflag;
	}

	/**
	 * Load DTD File
	 * @param doc
	 */
	public void loadDTD(Document doc) {		
		if (doc == null)
			return;
		// A document without a DOCTYPE or system id has no DTD, so the previous parser is dropped.
		DocType dtd = doc.getDocType();
		if (dtd == null) {
			dtdParser = null;
			return;
		}
		String systemid = dtd.getSystemID();
		if (systemid == null) {
			dtdParser = null;
			return;
		}
		// An empty system id gives no parser, the same as a missing DOCTYPE.
		if (!systemid.equals("")) {
			// The system id is treated as a file path, resolved against the working directory when
			// relative, so an id in URL form fails canRead and drops the parser.
			File file = new File(systemid);
			if (file.canRead()) {
				// An existing parser is pointed at the new DTD with setDTD instead of being
				// rebuilt.
				if (dtdParser == null)
					dtdParser = new DTDParse(systemid);
				else {
					dtdParser.setDTD(systemid);
				}
			}
			else {		
				dtdParser = null;
			}			
		}
		else
			dtdParser = null;
		
	}	
		
 //**************************************************************************
 // XML Tree Selection Listener
 //**************************************************************************		
	class XMLTreeSelectionListener implements TreeSelectionListener {
		/**
		 * The tree whose selection this listener reads; it is the panel's own tree.
		 */
		XMLTree t;
		
		public XMLTreeSelectionListener(XMLTree tree) {
			t = tree;
		}

        /**
         * Loads the newly selected element into the label, editor, attribute table and comment
         * area, first saving pending edits to the old element.
         */
        public void valueChanged(TreeSelectionEvent e) {
            
        // Example: the user types in the editor for element A, then clicks B. The flags are
        // cleared first, elementChangeContent writes to A and reselects A, then B is reselected;
        // both reselections fire this method again, and with the flags already false those nested
        // calls load fields instead of flushing a second time.
        if (elementchanged || commentchanged) {
			elementchanged = commentchanged = false;
			elementChangeContent(e.getOldLeadSelectionPath(), editor.getText(), CommentArea.getText());	
			tree.setSelectionPath(e.getNewLeadSelectionPath());	

        }	 
          	
        // A cleared selection leaves the fields showing the last element.
        if (e.getNewLeadSelectionPath() == null)
            return;
        
        elementchanged = false;       
        commentchanged = false;
        // Tree nodes are assumed to be JDOM Elements; the cast fails for any other node type.
        Element elm = (Element) t.getLastSelectedPathComponent();
        
        if (elm == null) 
            return;

        List list = elm.getChildren();

        // Fields are emptied first so the comment loop below appends to an empty area.
        clearElement();
        LabelName.setText("   " + tags.getKeyValue(elm.getName()));
        // getTextTrim joins the element's own text children and strips whitespace at both ends;
        // setText fires document events that set elementchanged, and the reset that follows keeps
        // loading from counting as an edit.
        editor.setText( elm.getTextTrim() );        
        editor.setCaretPosition(0);      
        editor.getDocument().addDocumentListener( new ElementDocListener());

        // Reset change status
        elementchanged = false;

        // A fresh model bound to this element lets the table show and edit its attributes.
        attModel = new XMLAttributesTableModel(elm);
		AttributeTable.setModel(attModel);	
        AttributeTable.sizeColumnsToFit(-1);

		// Only Comment nodes in the element's own content are shown, appended with no separator,
		// so comments "a" and "b" appear as "ab".
		list = elm.getContent();
		Iterator it = list.iterator();
		while (it.hasNext()) {
		    Object o = it.next();
		    if (o instanceof Comment) {
			    CommentArea.append(((Comment) o).getText());             
  		        CommentArea.setCaretPosition(0);  
		    }
    	}
    	

        // The appends above set commentchanged through the listener, so it is cleared once loading
        // is done.
        commentchanged = false;       
    }
	} // end of xmlselect listener class
 
 	/**
 	 * Marks the element text as edited; the constructor also clears the flag, so creating a
 	 * listener counts as a reset.
 	 */
 	class ElementDocListener implements DocumentListener {	
      	public ElementDocListener() {
      		elementchanged = false;
      	}
      	
      	public void insertUpdate(DocumentEvent e) {
      		elementchanged = true;
      	}
      	
      	public void removeUpdate(DocumentEvent e) {
      		elementchanged = true;
      	}
      	
      	/**
      	 * Style-only changes are not counted as edits; they only write to the status line.
      	 */
      	public void changedUpdate(DocumentEvent e) {
      		writeLog("Document style changedUpdate");
      	}

	}// end of ElementDocListener class



 	/**
 	 * Marks the comment as edited for the next selection change; style-only changes are not
 	 * counted.
 	 */
 	class CommentDocListener implements DocumentListener {	    
 		
      	public CommentDocListener() {
      		commentchanged = false;
      	}
      	public void insertUpdate(DocumentEvent e) {
      		commentchanged = true;      		
      	}
      	public void removeUpdate(DocumentEvent e) {
      		commentchanged = true;      		
      	}      	
      	public void changedUpdate(DocumentEvent e) {
      		writeLog("Document style changedUpdate");
      	}
	}// end of CommentDocListener class
	
  	
 //**************************************************************************
 // XML Tree Public Accessors
 //**************************************************************************
    public TreePath getTreeSelectionPath() {
        // Null when nothing is selected.
        TreePath path = tree.getSelectionPath();
  		return path;  		
    }


 //**************************************************************************
 // Action Event Handler
 //**************************************************************************  	
	public void actionPerformed(ActionEvent e) {
		
		// Toolbar buttons are matched by source object and menu items by action command, which for
		// a JMenuItem defaults to its label text.
		if (e.getSource() == NewBtn) {
			createNewXML();
		}
		else if (e.getSource() == OpenBtn) {
			openXML();
		}
		else if (e.getSource() == SaveBtn) {
			saveXML(activefile);
		}
		else if (e.getSource() == SaveAsBtn) {
			saveAsXML();
		}
		else if (e.getSource() == validateBtn) {
			// Only the flag changes here; the open document is not reparsed.
			validation = validateBtn.isSelected();
		}
		else if (e.getSource() == FilterBtn) {
			filterXML();
		}
		else if (e.getSource() == SystemBtn) {
			openBrowser();
		}		
		
		else if (e.getActionCommand() == "Expand") {
			expandTree(true);
		}
		else if (e.getActionCommand() == "Collapse") {
			expandTree(false);
		}
		else if (e.getActionCommand() == "Copy") {
			copyElement();
		}
		else if (e.getActionCommand() == "Paste") {
			pasteElement();
		}
		else if (e.getActionCommand() == "DocType") {
			editDocType();
		}
		
		else if (e.getActionCommand() == "New Sibling") {
			elementSiblingInsert();
		}
		else if (e.getActionCommand() == "New Child") {
			elementChildInsert();
		}
		else if (e.getActionCommand() == "Delete") {
			elementDelete();
		}
		else if (e.getActionCommand() == "Duplicate") {
			elementCopy();
		}
		
		else if (e.getActionCommand() == "Insert Attribute") {
			attributeInsert();
		}
		else if (e.getActionCommand() == "Delete Attribute") {
			attributeDelete();
		}				
		else {
			// any other command is an element name from the DTD popup menu
			elementInsert(e.getActionCommand(), ElementPopup.getInsertChildFlag());
		}
		
	}

	public void editDocType() {
		// The dialog edits the document's DOCTYPE; hasChanged reports whether anything was
		// changed.
		XMLDocType dtd = new XMLDocType(doc);
		dtd.display();
		if (dtd.hasChanged()) {
			DocType dt = doc.getDocType();
			if (dt == null) {
				doc.setDocType(dtd.getDocType());
			}
			// An existing DOCTYPE is not replaced here, and loadDTD rereads the system id from
			// whatever DOCTYPE the document now holds.
			loadDTD(doc);
		}					
	
	}

	public void attributeInsert() {
		editor.repaint();
		TreePath path = tree.getSelectionPath();
	 	String aname;
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}

		Element elm = (Element) path.getLastPathComponent();
		if (elm == null)
			return;
		
		// A cancelled input dialog returns null and leaves the element unchanged.
		aname = JOptionPane.showInputDialog(this, "Enter new Attribute name");
		if (aname == null)
			return;
		// JDOM's setAttribute replaces an existing attribute with the same name, so entering an
		// existing name clears its value to "".
		elm.setAttribute(new Attribute(aname,""));
		
		// update table
		attModel = new XMLAttributesTableModel(elm);
		// The model is rebuilt so the table shows the new row.
		AttributeTable.setModel(attModel);	
        AttributeTable.sizeColumnsToFit(-1);
		

    }

	public void attributeDelete() {
		// TODO Code not implemented
		JOptionPane.showMessageDialog(null, "Command not implemented!");
	
	}

	public void expandTree(boolean expandflag) {
		// Work starts at the selected row, or at row 0 with no selection.
		TreePath path = tree.getSelectionPath();
		int rowcount;
		if (path == null) {
			rowcount = 0;
		}
		else {
			rowcount = tree.getRowForPath(path);
		}
		if (expandflag) {
			// getRowCount is read again each pass, so rows revealed by an expansion are visited
			// too; with three rows and a collapsed row 1 holding two children, expanding row 1
			// raises the count to 5 and the loop goes on through rows 2, 3 and 4.
			for (int i = rowcount; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
		else {
			// Rows are collapsed bottom up; collapsing a row only removes rows below it, so the
			// rows still to be visited keep their indices.
			for (int i = tree.getRowCount(); i >= rowcount; i--) {
				tree.collapseRow(i);
			}
		}
	}
	
	public void copyElement() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		Element temp = (Element) path.getLastPathComponent();		
		// A JDOM clone is a deep copy with no parent, so it can be inserted anywhere later.
		memoryElement = (Element) temp.clone();
	
	}
	
	public void pasteElement() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		if (memoryElement == null) {
			displayMessageDialog("No element in memory! Select and copy the element first!");
			return;
		}

		// Each paste inserts a fresh clone, so the stored element can be pasted again and never
		// gains a parent.
		Element newElem = (Element) memoryElement.clone();				
		TreeModel.elementInsert(path, newElem);
	}	

	public void elementCopy() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		TreeModel.elementCopy(path);
	}
    
	public void elementDelete() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		TreeModel.elementDelete(path);
	}

	public void elementSiblingInsert() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		TreeModel.elementInsert(path);
	}
	
	public void elementSiblingInsert(String name) {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		TreeModel.elementInsert(path);
	}	
		
	/**
	 * Called for element names picked from the DTD menus. Those menus are filled only by
	 * updatePopup, which empties them when there is no DTD parser.
	 */
	public void elementInsert(String name, boolean childFlag) {
		TreePath path = null;

		// A null name falls back to "new".
		if (name == null) {
			name = new String("new");
		}

		// an element must be selected
		if (!isElementSelected(true))
			return;
			
		path = tree.getSelectionPath();
			
		Element elm = null;
		int pos = -1;
		
		if (childFlag) { // insert as child

			// get the DTD position
			elm = (Element) path.getLastPathComponent();
			// For a child insert, the DTD chooses the position of the new element among the
			// selected element's children, and buildElement creates it from the DTD definition.
			pos = dtdParser.getChildPosition(elm, name);		
			// insert element
			Element dtdelm = dtdParser.buildElement(name);
			TreeModel.elementChildInsert(path, dtdelm, pos);
		}
		else { // insert as sibling
			// For a sibling insert, the position is computed from the content model of the
			// selected element's parent.
			elm = ((Element) path.getLastPathComponent()).getParentElement();
			pos = dtdParser.getChildPosition(elm, name);		
			Element dtdelm = dtdParser.buildElement(name);
			TreeModel.elementInsert(path, dtdelm, pos);

		}
		
	}
	
	public void elementChildInsert() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
		}
		
		TreeModel.elementChildInsert(path);
	}
    
    public void elementChangeContent(TreePath path, String newtext, String newcomment) {
    
        // Reselecting the path afterwards fires the selection listener, which reloads the fields
        // from the updated element.
        TreeModel.elementChangeContent( path, newtext, newcomment);
        tree.setSelectionPath(path);

    }
    
    public void elementUpdate(TreePath path) {
    	Element elm = (Element) path.getLastPathComponent();
		if (elm == null) return;
		String oldtext = elm.getTextTrim();
		String newtext = editor.getText();

		// An element whose trimmed text is empty gets the editor text appended as new content.
		if (oldtext.equals("")) {
			elm.addContent(newtext);
		}
		else {
			List list = elm.getContent();
			Iterator it = list.iterator();
			int i = 1;
			while (it.hasNext()) {
		    		Object obj = it.next();
		    		if (obj instanceof String) {
				    list.remove(obj);					
				    list.add(1,newtext);
        	    		}
				i++;  	
    			}
		}
    	// Tells the model the node changed so the tree repaints it.
    	TreeModel.valueForPathChanged(path, elm);
    }

 //**************************************************************************
 // XML Document File Accessors
 //**************************************************************************
    public void filterXML() {
	// The option dialog sets the filter choices, and filterDoc returns the filtered document.
	XMLWrite filter = new XMLWrite(doc);
	filter.openOptionDialog();
	Document newxml = filter.filterDoc();
	Element newroot = newxml.getRootElement();
	// The filtered document replaces doc only when it has a root.
	if (newroot != null) {
	    doc = newxml;
	    setTreeModel(newroot);
	}
    }
    
    public void closeXML() {
	writeLog("");
	// Closing shows a placeholder root named "empty" and sets the active file to the empty string.
	Element root = new Element("empty");
	Document newdoc = new Document(root);
	setDocument(newdoc);
	activefile = new String("");
    }

	public void createNewXML() {
		Object[] options = { "Root Element", "DTD" };
		// The dialog returns 0 or 1 for the two choices; closing it returns -1, so neither branch
		// runs and setDocument just reloads the current document.
		int optionid = JOptionPane.showOptionDialog(this, 
			"Create from","Create Dialog",
			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
			null, options, "Element");
			
		// Create document with root element
		if (optionid == 0) {

			String rootname = JOptionPane.showInputDialog(this, 
			"Enter root element name:","Root Name Input Dialog",JOptionPane.PLAIN_MESSAGE);
		
			// A cancelled name input leaves the current document in place.
			if (rootname == null) return;
			Element root;
			root = new Element(rootname);
			
			if (root != null)
				doc = new Document(root);
		}

		// Build a document and root element from DTD
		else if (optionid == 1) {
			String[] filter = {".dtd"};
			mcFile.setFilters(filter);
			mcFile.setButtonText("Select DTD");
			File dtdFile = mcFile.selectFile();
			if (dtdFile == null) return;

			// A new parser replaces any earlier one before the chosen DTD is read.
			dtdParser = new DTDParse();
			boolean stat = dtdParser.setDTD(dtdFile.getAbsolutePath());
			if (stat) {
				String dtdName = dtdFile.getAbsolutePath();

				String rootname = dtdParser.getRootElementName();
				if (rootname == null) {
					Object[] elements = dtdParser.getAllElementNames();
					rootname = (String) JOptionPane.showInputDialog(this, 
					"Select the  root element name:","Root Element Selection Dialog",
					JOptionPane.PLAIN_MESSAGE, null, elements, elements[0]);
					if (rootname == null) return;
					
				}

				Element root = dtdParser.buildElement(rootname); 
				// The DTD's absolute path becomes the system id, so loadDTD finds it as a readable
				// file and points the parser at it again.
				doc = new Document(root, new DocType(rootname, dtdName));
				loadDTD(doc);
				
			}

		}
		// Both branches end here, so the tree is rebuilt from whatever doc now holds.
		setDocument(doc);
	}
		

	public void openXML() {
		// Save is enabled before the dialog, even if the user then cancels.
		setSaveEnabled(true);
		String[] filters = {".xml"};
		mcFile.setFilters(filters);
		mcFile.setButtonText("Open");
		File file = mcFile.selectFile();
		if (file != null) {
			String filename = file.getAbsolutePath();	
			openXML(filename);
		}
	}


	public void openXML( String filename) {
		File file = new File(filename);
		if (file.canRead()) {
      		writeLog("Opening file " + filename);
      		// activefile is updated only when the read succeeds; a failed read keeps the previous
      		// name.
      		if (readXML(filename, validation))
				activefile = filename;			
    	}
      	else {
			String mess = new String("Could not open file " + filename);
			writeLog(mess);
			JOptionPane.showMessageDialog(this, mess,
			    "Error Dialog", JOptionPane.ERROR_MESSAGE);
      	}
	}	
	
 	public void saveAsXML() {
	    // The shared file dialog keeps the filter last set by openXML or createNewXML, since none
	    // is set here.
	    mcFile.setButtonText("Save");
	    File file = mcFile.selectFile();
	    if (file == null) return;
	    String filename = file.getAbsolutePath();
	    writeLog("Saving as " + filename);
	    if (filename == null) return;
	    setSaveEnabled(true);
	    // activefile switches to the new name before writing, so a later Save targets it even when
	    // this write fails.
	    activefile = filename;
	    if (saveXML(filename))
	    	writeLog(filename + " saved.");
	}
  
 	public void saveXML() { // Save active file.
		saveXML(activefile);
	}	
	
	public boolean saveXML(String filename) {
		
    	// Each save opens XMLWrite's option dialog and writes with an indent of 2.
    	XMLWrite xwrite = new XMLWrite(doc);
		try {
	    	writeLog("Saving XML to " + filename);
	    	xwrite.openOptionDialog();
			xwrite.setIndentSize(2);
			xwrite.output(filename);
			xwrite.closeOptionDialog();
			writeLog(filename+" saved.");
		} catch(IOException iox) {
		    // On an I/O failure the error is printed, logged and shown, and false is returned.
		    System.out.println(iox.toString());
		    writeLog("Could not save " + filename);
		    displayMessageDialog("Could not save " + filename + "\n" + iox.getMessage());
		    return false;
		}
		return true;
	}
	
	public void openBrowser() {
		
		try {
			// A temporary .xml file receives the current document so the browser can open it from
			// disk.
			File temp = File.createTempFile("temp", ".xml");
			temp.deleteOnExit();
			// The opener reads the file after this returns, so it is removed at exit.
			saveXML(temp.getAbsolutePath());
			// The absolute file path is handed to BrowserControl as the location to display.
			BrowserControl.displayURL(temp.getAbsolutePath());
		}
		catch (IOException iox) {
            System.out.println(iox);
        }
	}
	
	public void printXML() {
            JOptionPane.showMessageDialog(this,"Sorry, this feature is not implemented yet.",
                                "Coming Soon", JOptionPane.INFORMATION_MESSAGE);

	    XMLWrite writer = new XMLWrite(doc);
	    writer.print();
	}
    

    public void setSaveEnabled( boolean flag) {
        SaveBtn.setEnabled( flag );
    }

    public void mailXML() {
	// Sends the document as the body of a mail over a mailto URL connection; the JDK's mailto
	// handler reads the mail.host system property to find its server.
	XMLOutputter outputter = new XMLOutputter();
	String mailhost = new String("mailhost.example");
	URLConnection c;
	String username;

	try {            
	    // The sender is the user.name property plus the local host name; a failed host lookup is
	    // an IOException and is caught below.
	    username = new String(System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName());
	    // This writes a system property, so the mail host applies to the whole JVM.
	    System.getProperties().put("mail.host", mailhost);
	    
	    URL u = new URL("mailto: editor@mail.example");
	    c = u.openConnection();
	    writeLog("Connecting to mail server.");

	    // The connection is write-only: headers, a blank line ending the header block, then the
	    // pretty-printed XML.
	    c.setDoInput(false);
	    c.setDoOutput(true);
	    c.connect();
	    PrintWriter out = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
	    out.print("From: " + username + "\n");
	    out.print("To: " + "editor@mail.example" + "\n");
	    out.print("Subject: " + "DOQ External Input" + "\n");
	    out.print( "\n" );
	    outputter.setFormat(Format.getPrettyFormat());
	    outputter.output(doc, out);
	    out.close();            
	    
	} catch(MalformedURLException mex) {
	    mex.printStackTrace();
	    JOptionPane.showMessageDialog(this, "mailXML():" + mex);
	    return;
	} catch(IOException iox) {
	    iox.printStackTrace();
	    JOptionPane.showMessageDialog(this, "mailXML():" + iox);
	    return;
	}
	// Reached only when no exception was thrown during sending.
	JOptionPane.showMessageDialog(this, "Message Sent!");

    }


	public Document getDocument() {
		return doc;
	}
	
	public void setElementText(String content) {
		// Null and empty strings are ignored, so the editor cannot be cleared through this method.
		if (content == null)
			return;
		if (content.equals(""))
			return;
			
		// Setting the text fires the editor's document listener, so the next selection change
		// writes this text back to the element that was selected.
		editor.setText(content);	
		
	}

	public void setDocument(String xml) {


		// The text is parsed without validation, unlike files opened with the Validate box
		// checked.
		SAXBuilder builder = new SAXBuilder(false);
		// do not resolve external entities in supplied XML text
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			java.io.StringReader reader = new java.io.StringReader(xml);
			// This local doc shadows the field; the Document overload assigns the field.
			Document doc = builder.build(reader);
			reader.close();
			setDocument(doc);	
		}
		catch(JDOMException jex){
			// On a parse error the current document and tree stay as they were.
			JOptionPane.showMessageDialog(null, "xmlEditorPane:setDocument() "+jex);
		}
		catch(IOException iox){
			JOptionPane.showMessageDialog(null, "xmlEditorPane:setDocument() "+iox);
		}
		
	}

	public void setDocument(Document doc) {
		// dtdParser is not updated here; callers that need the new document's DTD call loadDTD, as
		// createNewXML does.
		this.doc = doc;
			
		Element root = doc.getRootElement();
		setTreeModel(root);		

	}
	
    public void setTreeModel(Element root) {
        // Fields and dirty flags are cleared first, so pending edits to the old document are
        // discarded.
        clearElement();
        // A null root leaves the old model in place.
        if (root == null) return;
        // A new model per root, with the shared model listener attached to it.
        TreeModel = new XMLTreeModel(root);
        tree.setModel(TreeModel);
        tree.setEditable(true);
		TreeModel.addTreeModelListener( xmlTreeModelListener );

    }
    
    public boolean getValidationFlag() {
        return validation;
    }

    public void displayMessageDialog(String text) {
        JOptionPane.showMessageDialog(parent,	text,
		"XML Editor Message", JOptionPane.ERROR_MESSAGE);    
    }
    
    public void clearElement( ) {
        LabelName.setText( "" );
        CommentArea.setText("");
        editor.setText( "" );        
        // Clearing is no edit, so a flush that follows writes nothing back.
        elementchanged = commentchanged = false;
    }

	
	public void writeLog(String message) {
	  // Only the latest message stays visible.
	  statusArea.setText(message);
	}
	
 //**************************************************************************
 // Menu Helper
 //**************************************************************************  	
 	public JPanel createToolBar() {
		Color bgColor = new Color(200,200,200);
		Color hiColor = new Color(100,100,100);
		Color fgColor = new Color(0,100,100);
                Border toolBorder = BorderFactory.createEmptyBorder();
		
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolBar.setBorder( BorderFactory.createEtchedBorder());

		
		toolBar.setBackground(bgColor);
		toolBar.setForeground(fgColor);

		Color btnColor = bgColor;
		
		// Icons are loaded through the system class loader from the classpath.
		NewBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/new.gif")));
		OpenBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/open.gif")));
		SaveBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/save.gif")));
		SaveAsBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/saveas.gif")));
		FilterBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/filter.gif")));
		SystemBtn.setIcon(new ImageIcon(ClassLoader.getSystemResource("mcmc/img/computer.gif")));

		NewBtn.setBorder(toolBorder);
		OpenBtn.setBorder(toolBorder);
		SaveBtn.setBorder(toolBorder);
		SaveAsBtn.setBorder(toolBorder);
		FilterBtn.setBorder(toolBorder);
		validateBtn.setBorder(toolBorder);
		SystemBtn.setBorder(toolBorder);


		NewBtn.setBackground(btnColor);
		OpenBtn.setBackground(btnColor);
		SaveBtn.setBackground(btnColor);
		SaveAsBtn.setBackground(btnColor);
		FilterBtn.setBackground(btnColor);
		validateBtn.setBackground(btnColor);
		SystemBtn.setBackground(btnColor);

		// if the following are not set to empty, the text takes up too much room
		// and causes column to be to large
		NewBtn.setText("");
		OpenBtn.setText("");
		SaveBtn.setText("");
		SaveAsBtn.setText("");
		FilterBtn.setText("");
		validateBtn.setText("Validate");
		validateBtn.setBorderPainted(true);
		SystemBtn.setText("");
		
		
		validateBtn.setToolTipText("Enables validation when opening XML files.");
		NewBtn.setToolTipText("Creates a new XML file.");
		OpenBtn.setToolTipText("Opens an existing XML file.");
		SaveBtn.setToolTipText("Saves the current XML file.");		
		SaveAsBtn.setToolTipText("Saves the current XML file to another name.");
		FilterBtn.setToolTipText("Applies filters to the current XML file.");
		SystemBtn.setToolTipText("Send XML to browser.");
		
		toolBar.add( NewBtn );		
		toolBar.add( OpenBtn );		
		toolBar.add( SaveBtn );				
		toolBar.add( SaveAsBtn );	
		toolBar.add( FilterBtn );
		toolBar.add( validateBtn);
		toolBar.add( SystemBtn );
		
		
		// Every toolbar control routes to actionPerformed, which matches them by source.
		validateBtn.addActionListener( this );
		NewBtn.addActionListener( this );
		OpenBtn.addActionListener( this );
		SaveBtn.addActionListener( this );
		SaveAsBtn.addActionListener( this );
		FilterBtn.addActionListener( this );
		SystemBtn.addActionListener( this );

		return toolBar;
 	}

    public void addToolBarItem(java.awt.Component item, int index) {
		if (item != null) {
			// The index counts from the start of the toolbar, ahead of or among the seven built-in
			// controls; null items are ignored.
			ActionBar.add(item, index);
		}
    }

  public JPopupMenu createAttributePopupMenu() {
    
    JPopupMenu menu = new JPopupMenu();
    
    JMenuItem menuitem;
    
    // MenuItem for Popup Menu
    menu.pack();
    
	// Both items route to actionPerformed, which matches them by their label text.
	menuitem = new JMenuItem("Insert Attribute");
	menuitem.addActionListener( this );
	menuitem.setToolTipText("Expand tree");
	menu.add(menuitem);		
		
	menuitem = new JMenuItem("Delete Attribute");
	menuitem.addActionListener( this );
	menuitem.setToolTipText("Expand tree");
	menu.add(menuitem);
	
	return menu;

  }	
  
 //**************************************************************************
 // Intialize Popup Menu 
//************************************************************************** 

	static class PopupListener extends MouseAdapter {
		final XMLEditorPanel owner;
		PopupListener(XMLEditorPanel owner) {
     		this.owner = owner;
    	}
	    /**
	     * Both press and release are checked because the popup trigger is press on some platforms
	     * and release on others.
	     */
	    public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
    	}
	    public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
    	}
    
		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
			    
			    // The editor and the attribute table share the attribute menu.
			    if (e.getSource() == owner.editor) {
				owner.attributePopupMenu.show(e.getComponent(),
								  e.getX(), e.getY());
			    }
			    else if (e.getSource() == owner.AttributeTable) {
					owner.attributePopupMenu.show(e.getComponent(),
								  e.getX(), e.getY());				
			    }
			    else {
					// The DTD submenus are refreshed for the current selection just before the
					// element menu is shown.
					owner.updatePopup();
					owner.popupMenu.show(e.getComponent(),
						       e.getX(), e.getY());
			    }
			}
		}
	}
	
 //**************************************************************************
 // Update Popup Menu with selected element 
 //**************************************************************************	
	public void updatePopup() { 
		Object[] siblings = null;
		Object[] children = null;		

		// Without a parser both DTD submenus are emptied, so no DTD element can be inserted.
		if (dtdParser == null) {
			ElementPopup.setSiblingMenu(null);
			ElementPopup.setChildMenu(null);
			return;
		}

		// With no selection a message is shown and the submenus keep their previous entries.
		TreePath path = tree.getSelectionPath();
			if (path == null) {
			displayMessageDialog("No tree element selected!");
			return;
			}
		
		Element temp = (Element) path.getLastPathComponent();
		
		if (temp == null) return;
		
		Element parent = temp.getParentElement();
		// The root has no parent, so its sibling list stays null and the sibling menu is emptied.
		if ( parent != null) {
			siblings = dtdParser.getValidChildren(temp.getParentElement());
		}

		children = dtdParser.getValidChildren(temp);
		
		ElementPopup.setSiblingMenu(siblings);
		ElementPopup.setChildMenu(children);
		
	}
	
	public boolean isElementSelected(boolean displayMessage) {
		// True exactly when the tree has a selection; the flag only controls whether a message is
		// shown.
		boolean test = true;
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			if (displayMessage)
				displayMessageDialog("No tree element selected!");
			test = false;
		}
		return test;
	}


 //**************************************************************************
 // Static Main for Debugging
 //**************************************************************************
  	public static void main(String[] args) {

  		// Standalone launcher: a frame holding one editor panel.
  		JFrame frame = new JFrame("XMLEditor");

  		XMLEditorPanel editor = new XMLEditorPanel(frame);
  		frame.getContentPane().add(editor);
  		frame.setSize(500,300);
  		frame.show();
  		if (args.length > 0) {
  			// An optional first argument is opened as an XML file after the frame is shown.
  			editor.openXML(args[0]);
  		}
  		// Closing the window ends the JVM.
  		frame.addWindowListener(new WindowAdapter(){ 
  			public void windowClosing(WindowEvent e){ 
  				System.exit(0);
  			}
  		});
  	}
	
}
