/*
 * Swing panel that gathers XML file paths, hands them to an XMLMergeWithDTD instance and writes
 * the merged JDOM document out. Buttons feed actionPerformed, which calls addFiles, clearFiles,
 * merge or writeResults. fList holds the chosen paths in order and is mirrored into the visible
 * JList, and xdoc holds the last merge result for writeResults and getResults. The log panel shown
 * at the bottom is the merger's own, so its messages appear here.
 */
package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import mcmc.utils.MCFileDialog;
import mcmc.utils.MCLogPanel;

import org.jdom.Document;

public class XMLMergeApp extends JPanel implements ActionListener {
  static final String TITLE = "XMLMerge";
  static final String VERSION = "1.0";

  Document xdoc;
  XMLMergeWithDTD xMerge = new XMLMergeWithDTD();
  MCFileDialog mcFile = new MCFileDialog();
  MCLogPanel mcLog = xMerge.getLogObject();

  /**
   * Paths in selection order; the first one becomes the base document of the merge.
   */
  ArrayList fList = new ArrayList();
  JList fileList = new JList();
  JButton clearFileBtn = new JButton("Clear Files");
  JButton selectFileBtn = new JButton("Select Files");
  JButton mergeBtn = new JButton("Merge Files");
  JButton writeFileBtn = new JButton("Write Results");
  ArrayList mergeFileList = new ArrayList();


  public XMLMergeApp() {
    initApp();
  }

  public void initApp() {
    setLayout(new BorderLayout());

    JPanel toolPanel = new JPanel();
    toolPanel.add(selectFileBtn);
    toolPanel.add(clearFileBtn);
    toolPanel.add(mergeBtn);
    toolPanel.add(writeFileBtn);

    fileList.setPreferredSize(new Dimension(400,80));


    add(toolPanel, BorderLayout.NORTH);
    add(fileList, BorderLayout.CENTER);
    add(mcLog, BorderLayout.SOUTH);

    /* set up listeners */
    selectFileBtn.addActionListener(this);
    mergeBtn.addActionListener(this);
    clearFileBtn.addActionListener(this);
    writeFileBtn.addActionListener(this);

    // The same dialog, filtered to .xml, is used later to choose the output file in writeResults.
    mcFile.setDialogTitle("Merge Source File Selection Dialog");
    mcFile.setFilters(new String[] {".xml"});
  }

  public void addFiles() {
    File[] files = mcFile.selectFiles();
    if (files != null) {
      for (int i=0; i < files.length; i++) {
        File f = files[i];
        fList.add(f.getPath());
        mcLog.writeln("Adding file: " + f.getPath());
      }
      fileList.setListData(fList.toArray());
    }
  }

  public void clearFiles() {
    // A fresh list replaces the old one, and the JList is refreshed from it so the display and the
    // list stay in step.
    fList = new ArrayList();
    fileList.setListData(fList.toArray());
    mcLog.writeln("Clearing file list.");
  }

  public boolean merge() {
    boolean status=false;
    String[] nameArray;
    int size = fList.size();
    nameArray = new String[size];
    for (int i=0; i < size; i++) {
      nameArray[i] = (String) fList.get(i);
    }
    // Needs at least two paths, one base and one to merge into it; xdoc is replaced by the result,
    // which is null if the base file could not be read.
    if (nameArray.length > 1) {
      xMerge.setFilenames(nameArray);
      mcLog.writeln("Beginning merge operation...");
      xdoc = xMerge.merge();
      status = (xdoc != null);
      mcLog.writeln("   Complete");
    }
    else {
      JOptionPane.showMessageDialog(this,"Must select more than one file.");
    }
    return status;
  }

  public Document getResults() {
    return xdoc;
  }

  public JDialog getDialog() {
    JDialog dialog = new JDialog();
    dialog.setTitle(TITLE + " Version " + VERSION);
    dialog.getContentPane().add(this);
    dialog.setModal(false);
    dialog.pack();

    return dialog;
  }

  public void writeResults() {
    // Nothing is written until a merge has produced a document; a cancelled file choice writes
    // nothing either.
    if (xdoc != null) {
      try {
        File outputfile = mcFile.selectFile();
        if (outputfile != null) {
          mcLog.writeln("Writing results to " + outputfile);
          XMLWrite xwriter = new XMLWrite(xdoc);
          xwriter.output(new FileWriter(outputfile));
        }
      }
      catch (IOException iox) {
        mcLog.writeln(iox.toString());
      }
    }
    else {
      JOptionPane.showMessageDialog(this,"No results to write!");
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Buttons are told apart by the object identity of the event source.
    if (e.getSource() == selectFileBtn)
      addFiles();
    else if (e.getSource() == clearFileBtn)
      clearFiles();
    else if (e.getSource() == mergeBtn)
      merge();
    else if (e.getSource() == writeFileBtn)
      writeResults();
  }

  public static void main(String[] args) {
    XMLMergeApp xMerge = new XMLMergeApp();
    JDialog dialog = xMerge.getDialog();
    dialog.show();
    // Closing the window ends the whole program.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        System.exit(0);
      }
    });
  }
}
