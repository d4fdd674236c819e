/*
 * Merges a list of XML files into the first one with JDOM, using a DTD, when one is set, to choose
 * where new child elements go. merge() reads the base file, takes the DTD from its DOCTYPE if none
 * was set, then folds each further file in turn through merge(Document,Document), which recurses
 * over elements via mergeAttributes and mergeContent. Attribute and CDATA values are combined by
 * merge(String,String,int) using the modes chosen with setAttributeMergeOption and
 * setTextMergeOption. setFilenames must run before merge(), and the result stays in baseXMLDoc for
 * getResults and the writeXML methods.
 */
package mcmc.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mcmc.utils.DTDParse;
import mcmc.utils.MCLogPanel;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLMergeWithDTD {
  private static final boolean DEBUG = false;
  public static final int MERGEOVERWRITE = 0;
  public static final int MERGEUPDATEONLY = 1;
  /**
   * Mode codes read by merge(String,String,int), chosen separately for attributes and text through
   * attmergeopt and txtmergeopt.
   */
  public static final int MERGECONCATINATE = 3;
  private static final String CONCAT_DELIMINATOR = " ";
  private static final String[] CONTENTTYPES = {"ATTRIBUTE", "TEXT", "COMMENT", "PI", "ENTITYREF", "ELEMENT"};

  HashMap mergeOptions = new HashMap();
  /**
   * Holds the DTD, if one was set, which getChildPosition consults to place added elements.
   */
  DTDParse dtd = new DTDParse();
  MCLogPanel mcLog = new MCLogPanel();
  String outputFilename=null;
  FileWriter outputWriter=null;
  ArrayList filenameList = new ArrayList();
  Document baseXMLDoc=null;
  private int attmergeopt=MERGEOVERWRITE;
  private int txtmergeopt=MERGEOVERWRITE;

  public XMLMergeWithDTD() {
  }


  /**
   * Command-line form: with no arguments it prints the usage and exits the program; otherwise the
   * arguments are parsed as options and file names.
   */
  public XMLMergeWithDTD(String[] args) {
    if (args.length==0) {
      usage();
      System.exit(0);
    }
    else
      setFilenames(args);
  }

  public void usage() {
    writeLog(" ");
    writeLog("USAGE: XMLMergeWithDTD -o merged_filename -dtd dtd_filename xml_input xml_input...");
    writeLog(" ");
  }


  public Document merge() {
    Document xdoc;
    // The first name is the base that every other file is merged into; with no names, get(0)
    // throws IndexOutOfBoundsException.
    String baseFilename = (String) filenameList.get(0);

    writeLog("Reading base file: " + baseFilename);
    baseXMLDoc = readXML(baseFilename);
    if (baseXMLDoc != null) {
      // A DTD given with -dtd takes precedence; only otherwise is the base file's DOCTYPE
      // consulted.
      if (!dtd.isAvailable())
        setDTD(baseXMLDoc);

      for (int i=1; i < filenameList.size(); i++) {
        String filename = (String) filenameList.get(i);
        File file = new File(filename);
        writeLog("Merging " + file.getName());
        // Files after the first are read through readXML(File), which uses MCEntityResolver; the
        // base was read through readXML(String), without it.
        xdoc = readXML(file);
        if (xdoc != null) {
          // A file whose root does not match merges to null, and the merge so far is kept.
          xdoc = merge(baseXMLDoc, xdoc);
          if (xdoc != null)
            baseXMLDoc = xdoc;
        }
        else
          writeLog("Unable to read " + filename);
      }
    }
    else {
      writeLog("Unable to read " + filenameList.get(0));
    }

    return baseXMLDoc;
  }

  public Document merge(Document baseDoc, Document mergeDoc) {
    Document newDoc=null;
    Element baseRoot, mergeRoot, newRoot;

    baseRoot = baseDoc.getRootElement();
    mergeRoot = mergeDoc.getRootElement();
    // Work is done on a clone of the base root, so baseDoc itself is unchanged; attributes and
    // content may still be moved out of mergeDoc.
    newRoot = (Element) baseRoot.clone();

    if (baseRoot == null | mergeRoot == null)
      writeLog("Error getting root elements! ");

    // Documents merge only when their root names match; otherwise null is returned.
    if (baseRoot.getName().equals(mergeRoot.getName())) {
      newRoot = merge(newRoot, mergeRoot);
      writeLog("MERGE COMPLETE");
    }
    else {
      newRoot = null;
      writeLog("Root Elements don't match! ");
      writeLog("MERGE UNSUCCESSFUL!");
    }

    if (newRoot != null)
      newDoc = new Document(newRoot);
    else
      newDoc = null;

    return newDoc;
  }

  public Element merge(Element baseElm, Element mergeElm) {
    writeDebug("merge(Element,Element): " + baseElm.getName() + " with " + mergeElm.getName());
    // Attributes first, then content, which recurses back here for each child element present in
    // both.
    baseElm = mergeAttributes(baseElm, mergeElm);
    baseElm = mergeContent(baseElm, mergeElm);
    return baseElm;
  }

  public String merge(String baseStr, String mergeStr, int mode) {
    String resultStr=null;

    // Example with base "a" and merge "b": overwrite gives "b", update-only gives "a" (only an
    // empty base takes "b"), and concatenate gives "a b". A null base yields a copy of the merge
    // value, and a mode code other than these three leaves the result null.
    if (baseStr != null) {
      switch (mode) {
        case MERGEOVERWRITE:
          resultStr = new String(mergeStr);
          break;
        case MERGEUPDATEONLY:
          if (baseStr.equals(""))
            resultStr = new String(mergeStr);
          else
            resultStr = new String(baseStr);
          break;
        case MERGECONCATINATE:
          resultStr = new String(baseStr);
          if (mergeStr != null)
            resultStr = resultStr.concat(CONCAT_DELIMINATOR + mergeStr);
          break;
      }
    }
    else
      resultStr = new String(mergeStr);

    return resultStr;
  }

  public Element mergeAttributes(Element baseElm, Element mergeElm) {
    Attribute baseAtt, att;
    String attName,namespace;

    writeDebug("mergeAttributes(): " + baseElm.getName() + " with " + mergeElm.getName());
    // A copy, since attributes added to the base are detached from the merge element.
    List mergeAtts = new ArrayList(mergeElm.getAttributes());
    for (int i=0; i < mergeAtts.size(); i++) {
      att = (Attribute) mergeAtts.get(i);
      attName = att.getName();
      baseAtt = null;

      namespace = att.getNamespacePrefix();
      writeDebug("ATTRIBUTE: " + attName + " NAMESPACE: " + namespace);
      // Prefixed attributes are matched by name and namespace, unprefixed ones by name alone.
      if (!namespace.equals(""))
        baseAtt = baseElm.getAttribute(att.getName(), att.getNamespace());
      else
        baseAtt = baseElm.getAttribute(att.getName());

      if (baseAtt != null) {
        baseAtt.setValue(merge(baseAtt.getValue(), att.getValue(), attmergeopt));
        writeDebug("   Updating Attribute " + baseAtt.getName() + " value=" + baseAtt.getValue());
      }
      else {
        writeDebug("   Adding Attribute " + att.getName());
        // An attribute missing from the base is removed from the merge element and recreated on
        // the base from its name and value only, so the copy carries no namespace.
        att.detach();
        baseElm.setAttribute(att.getName(), att.getValue());
      }
    }
    return baseElm;
  }

  public void addContent(List list, int ndx, Object obj)
  {
    writeDebug("   Adding " + obj.toString() + " at position " + ndx);
    // An index past the end appends: with a list of size 2, index 5 appends as the third item, and
    // so does index 2 through add(int, Object).
    if (ndx > list.size())
      list.add(obj);
    else
      list.add(ndx, obj);
  }


  /**
   * Same work as mergeContent, split into two passes. Child elements come first, merged by name or
   * inserted at the DTD position or at their own index. Then comments, PIs, entity refs and CDATA
   * are inserted at their index in the merge content. CDATA here is always combined in overwrite
   * mode, not by txtmergeopt.
   */
  public Element mergeContent2(Element baseElm, Element mergeElm) {
    Element baseChild, mergeChild;
    Object obj;
    Comment mergeComment;
    ProcessingInstruction mergePI;
    EntityRef mergeEntityRef;
    CDATA mergeCDATA;
    List baseChildren = baseElm.getChildren();
    List mergeChildren = mergeElm.getChildren();
    String name, mergeText, baseText, newText;
    int ndx;

    for (int i=0; i < mergeChildren.size(); i++) {
      mergeChild = (Element) mergeChildren.get(i);
      name = mergeChild.getName();
      baseChild = baseElm.getChild(name);
      if (baseChild != null) {
        writeDebug("Merge Element " + mergeChild.getName());
        baseChild = merge(baseChild, mergeChild);
      }
      else {
        writeDebug("Adding Element " + mergeChild.getName());
        if (dtd.isAvailable()) {
            mergeChild.detach();
            ndx = dtd.getChildPosition(baseElm, mergeChild.getName());
            addContent(baseChildren, ndx, mergeChild);
        }
        else {
          addContent(baseChildren, i, mergeChild.detach());
        }
      }
    }

    List baseContentList = baseElm.getContent();
    List mergeContentList = mergeElm.getContent();
    for (int i=0; i < mergeContentList.size(); i++) {
      int contentCount=1;
      obj = mergeContentList.get(i);
      if (obj instanceof Comment) {
        writeDebug("Add comment");
        mergeComment = (Comment) obj;
        addContent(baseContentList, i, mergeComment.detach());
      }
      else if (obj instanceof ProcessingInstruction) {
        writeDebug("Add PI");
        mergePI = (ProcessingInstruction) obj;
        addContent(baseContentList, i, mergePI.detach());
      }
      else if (obj instanceof EntityRef) {
        writeDebug("Add EntityRef");
        mergeEntityRef = (EntityRef) obj;
        addContent(baseContentList, i, mergeEntityRef.detach());
      }
      else if (obj instanceof CDATA) {
        mergeCDATA = (CDATA) obj;
        mergeText = mergeCDATA.getText();
        baseText = baseElm.getText();
        newText = merge(baseText,mergeText, MERGEOVERWRITE);
        addContent(baseContentList, i, newText);
      }
      else if (obj instanceof Text) {
      }
      else if (obj instanceof Element) {
      }
      else {
        writeDebug("CLASS NOT IMPLEMENTED - " + obj.toString());
      }
    }
    writeDebug("   Content = " + baseContentList.size() );
    return baseElm;
  }

public Element mergeContent(Element baseElm, Element mergeElm) {
    Element baseChild=null, mergeChild;
    Object obj;
    Comment mergeComment;
    ProcessingInstruction mergePI;
    EntityRef mergeEntityRef;
    CDATA mergeCDATA;
    List baseContentList = baseElm.getContent();
    // A copy, since elements moved into the base are detached from the merge element's content.
    List mergeContentList = new ArrayList(mergeElm.getContent());
    String name, mergeText, baseText, newText;
    int ndx,contentCount;


    contentCount=0;
    for (int i=0; i < mergeContentList.size(); i++) {
      contentCount++;
      obj = mergeContentList.get(i);
      // Comments, PIs and entity refs are moved into the base at the same index they had in the
      // merge element.
      if (obj instanceof Comment) {
        writeDebug("Add comment");
        mergeComment = (Comment) obj;
        addContent(baseContentList, i, mergeComment.detach());
      }
      else if (obj instanceof ProcessingInstruction) {
        writeDebug("Add PI");
        mergePI = (ProcessingInstruction) obj;
        addContent(baseContentList, i, mergePI.detach());
      }
      else if (obj instanceof EntityRef) {
        writeDebug("Add EntityRef");
        mergeEntityRef = (EntityRef) obj;
        addContent(baseContentList, i, mergeEntityRef.detach());
      }
      else if (obj instanceof CDATA) {
        // CDATA is tested before Text because in JDOM CDATA is a subclass of Text. The element's
        // whole text is combined with the CDATA text and inserted as a new string at index i,
        // while plain Text from the merge element is skipped.
        mergeCDATA = (CDATA) obj;
        mergeText = mergeCDATA.getText();
        baseText = baseElm.getText();
        newText = merge(baseText,mergeText, txtmergeopt);
        addContent(baseContentList, i, newText);
      }
      else if (obj instanceof Text) {
      }
      else if (obj instanceof Element) {
        mergeChild = (Element) obj;
        name = mergeChild.getName();
        // Matched by name against the first base child of that name, so repeated merge children
        // with one name all merge into that first one.
        baseChild = baseElm.getChild(name);
        if (baseChild != null) {
          writeDebug("Merge Element " + mergeChild.getName());
          baseChild = merge(baseChild, mergeChild);
        }
        else {
          writeDebug("Adding Element " + mergeChild.getName());
          if (dtd.isAvailable()) {
              ndx = dtd.getChildPosition(baseElm, mergeChild.getName());
              // The DTD position counts element children only.
              addContent(baseElm.getChildren(), ndx, mergeChild.detach());
          }
          else {
            // Without a DTD the element goes to its index in the merge content, appended if that
            // index is past the end.
            addContent(baseContentList, i, mergeChild.detach());
          }
        }
      }
      else {
        writeDebug("CLASS NOT IMPLEMENTED - " + obj.toString());
      }
    }

    return baseElm;
  }

  public Document getResults() {
    return baseXMLDoc;
  }

  public void setAttributeMergeOption(int option) {
    attmergeopt=option;
  }

  public void setTextMergeOption(int option) {
    txtmergeopt=option;
  }

  public boolean setDTD(Document xdoc) {
    writeLog("Checking XML DocType for DTD information...");
    DocType dt = xdoc.getDocType();
    return setDTD(dt);
  }

  /**
   * The system id is preferred over the public id; a DocType with neither leaves the DTD unset.
   */
  public boolean setDTD(DocType dt) {
    boolean stat=false;
    if (dt != null) {
      String publicid = dt.getPublicID();
      String systemid = dt.getSystemID();
      if (systemid != null) {
        stat=setDTD(systemid);
      }
      else if (publicid != null) {
        stat=setDTD(publicid);
      }
    }

    if (!dtd.isAvailable())
      writeLog("   No DocType specified in XML");

    return stat;
  }


  public boolean setDTD(String filename) {
    boolean stat=false;
    File dtdFile;

    dtdFile = new File(filename);
    // The name is made absolute against the working directory before it reaches the DTD parser;
    // success is judged only by dtd.isAvailable().
    if (filename != null)
      dtd.setDTD(dtdFile.getAbsolutePath());
    if (dtd.isAvailable()) {
      writeLog("DTD=" + dtdFile.getAbsolutePath());
      stat=true;
    }
    else {
      writeLog("WARNING: DTD " + dtdFile.getAbsolutePath() + " NOT FOUND!");
      writeLog("MERGE OPERATIONS MAY NOT PRODUCE THE DESIRED RESULTS!");
    }

    return stat;
  }

  public void setOutputFile(String filename) {
    writeLog("OUTPUT FILENAME=" + filename);
    outputFilename=filename;
  }

  /**
   * Replaces any earlier list with absolute paths; no option parsing happens here.
   */
  public void setFilenames(File[] fileList) {
    filenameList.clear();
    for (int i=0; i < fileList.length; i++) {
      filenameList.add(fileList[i].getAbsolutePath());
    }
  }

  /**
   * -o and -dtd each consume the following argument, and the rest are appended to the names
   * already held. For example, {-o, out.xml, a.xml, b.xml} sets out.xml as the output and adds
   * a.xml and b.xml.
   */
  public void setFilenames(String[] filenames) {
    for (int i=0; i < filenames.length; i++) {
      if (filenames[i].equals("-o"))
        setOutputFile(filenames[++i]);
      else if (filenames[i].equals("-dtd"))
        setDTD(filenames[++i]);
      else
        filenameList.add(filenames[i]);
    }
  }


  public Document readXML(File file)  {
    Document tdoc=null;
    try {
      // Xerces SAX parser, non-validating, with MCEntityResolver answering entity lookups.
      SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser",false);
      disableExternalEntities(builder);
      builder.setEntityResolver(new MCEntityResolver());
      // allow entitites marked in doctype to not have the text resolved.
      builder.setExpandEntities(false);
      tdoc = builder.build(new FileInputStream(file));
    }
    catch (JDOMException jex) {
      writeLog(jex.toString());
    }
    catch (IOException iox) {
      writeLog(iox.toString());
    }

    return tdoc;
  }


  public Document readXML(String xmlfilename)  {
    Document tdoc=null;

    try {
      // Default parser and no custom resolver; this form is used for the base file.
      SAXBuilder builder = new SAXBuilder();
      disableExternalEntities(builder);
      tdoc = builder.build(new FileInputStream(xmlfilename));
    }
    catch (JDOMException jex) {
      writeLog(jex.toString());
    }
    catch (IOException iox) {
      writeLog(iox.toString());
    }

    return tdoc;
  }



  /**
   * Turns off the SAX features for external general and parameter entities, so the parser does not
   * pull in their contents.
   */
  private static void disableExternalEntities(SAXBuilder builder) {
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  }

  public void showLog() {
    mcLog.setLogViewTitle("XMLMerge Log");
    mcLog.showLogView();
  }

  public void writeLog(String mess) {
    mcLog.writeln(mess);
    System.out.println(mess);
  }

  /**
   * Debug lines go only to the log panel and only when DEBUG is true, whereas writeLog also echoes
   * to standard output.
   */
  public void writeDebug(String mess) {
    if (DEBUG) {
      mcLog.writeln(mess);
    }
  }

  public void writeXML(Document xdoc) {
    XMLOutputter writer = new XMLOutputter();
    writer.setFormat(Format.getPrettyFormat());
    try {
      writer.output(xdoc, System.out);
    }
    catch (IOException iox) {
      iox.printStackTrace();
    }
  }

  public void writeXML(Document xdoc, String filename) {
    XMLOutputter writer = new XMLOutputter();
    writer.setFormat(Format.getPrettyFormat());
    try {
      writeLog("Writing output to: " + filename);
      // The writer is closed in finally, so the file is released even if output fails; errors go
      // to the log panel only.
      outputWriter = new FileWriter(filename);
      try {
        writer.output(xdoc, outputWriter);
      }
      finally {
        outputWriter.close();
      }
    }
    catch (IOException iox) {
      mcLog.writeln(iox.toString());
    }
  }

  public MCLogPanel getLogObject() {
    return mcLog;
  }

  /**
   * Command line: -o merged_filename -dtd dtd_filename xml_input xml_input... Without -o the
   * result goes to standard output.
   */
  public static void main(String[] args) {
    XMLMergeWithDTD merge = new XMLMergeWithDTD(args);
    merge.merge();
    if (merge.outputFilename != null)
      merge.writeXML(merge.getResults(), merge.outputFilename);
    else
      merge.writeXML(merge.getResults());
  }

}
