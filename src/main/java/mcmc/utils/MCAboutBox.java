/*
 * Builds an about window whose first tab renders HTML in a read-only editor and whose second tab
 * shows the system properties table from SystemInfo. After construction, callers fill the HTML tab
 * with setContent, setDefault or setDefaultContent. Activated links go to Hyperactive, which lets
 * the HTML document handle frame links and passes every other link to BrowserControl.
 */
package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Window with two tabs: an HTML page about the application and a sorted table of JVM system
 * properties. Closing it disposes only this window.
 */
public class MCAboutBox extends JFrame
{
 /**
  * setDefaultContent hands this string to setPage, so a value that cannot be opened ends up as
  * exception text in the tab.
  */
 String MCMCHOME = "http://www.site-home.example/";
 JEditorPane editor = new JEditorPane();
 JScrollPane editorPane = new JScrollPane(editor);
 BrowserControl browser = new BrowserControl();
 SystemInfo systemInfo = new SystemInfo();

 public MCAboutBox()
  {
   try
    {
     // A failure while building the tabs is only printed, which leaves a partly built window.
     jbInit();
    }
   catch (Exception e)
    {
     e.printStackTrace();
    }
  }


 private void jbInit() throws Exception
  {
   // Tabbed Panel
   JTabbedPane tabPane = new JTabbedPane();
   tabPane.add("Application", editorPane);
   tabPane.add("System", systemInfo.getSystemPropertiesPane());

   // Set Details for Generic Editor
   editor.setEditable(false);
   editor.setAutoscrolls(true);

   // The content type must be HTML before any text is set, or the markup shows as plain text;
   // hyperlink events also fire only because the pane is not editable.
   editor.setContentType("text/html");
   editor.setSize(new Dimension(400, 300));
   editor.addHyperlinkListener(new Hyperactive());

   setSize(new Dimension(400, 300));
   getContentPane().setLayout(new BorderLayout());
   getContentPane().add(tabPane,  BorderLayout.CENTER);

   // Close Listener
   addWindowListener(new WindowAdapter()
    {
     public void windowClosing(WindowEvent e)
      {
       // Only this window goes; the application that opened it keeps running.
       dispose();
      }
    }
   );
  }



 public void setContent(String content)
  {
   editor.setText(content);
  }

 public void setDefaultContent()
  {
   try
    {
     // If the page cannot be opened, the exception text becomes the tab's content instead.
     editor.setPage(this.MCMCHOME);
    }
   catch(IOException iox)
    {
     editor.setText(iox.toString());
    }
  }

  /** Custom HyperlinkListener Class **/
 public class Hyperactive implements HyperlinkListener
 {
  public void hyperlinkUpdate(HyperlinkEvent e)
   {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      // Points the field at the pane that fired the event, which for the listener added in jbInit
      // is this same editor.
      editor = (JEditorPane) e.getSource();

      // Links that target a frame are resolved inside the HTML document, so the frame changes in
      // place; other links leave the pane.
      if (e instanceof HTMLFrameHyperlinkEvent)
      {
       HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
       HTMLDocument doc = (HTMLDocument) editor.getDocument();
       doc.processHTMLFrameHyperlinkEvent(evt);
      }
	else
      {
       try
	{
	 browser.displayURL(e.getURL());
	}
       catch (Throwable t)
	{
	 // Any Throwable from the external open is printed and swallowed, so a failed launch does not
	 // propagate into Swing's event handling.
	 t.printStackTrace();
	}
      }

    }
   }
 }


 public void setDefault()
  {
    String html =
      new String("<html><head><style>"+
                 "body {font-family:Arial};</style>" +
                 "<body><center>" +
                 "<h1>Example Cartography Group</h1>" +
                 "SITE HOME: <a href=\"http://www.site-home.example/\">http://www.site-home.example/</a><p>" +
                 "SITE FTP : <a href=\"ftp://ftp.site-home.example/\">ftp://ftp.site-home.example/</a>" +
                 "</center></body></html>"
                );
    // Replaces whatever is shown with fixed markup; this relies on jbInit having put the editor in
    // HTML mode.
    editor.setText(html);
  }

 /**
  * Manual demo: fills the HTML tab through setContent instead of the defaults; closing the window
  * disposes only this frame.
  */
 public static void main(String[] args)
  {
   MCAboutBox box = new MCAboutBox();

   box.setTitle("MC About Box");
   String html =
     new String(
    "<html>\n<head><style> body {color:teal; background:#ffffcc} </style></head><body>" +
    "<center><h1>Hello World!</h1><table width=\"100%\"><tr><td>" +
	"Web Site: </td><td><a href=\"http://intranet.example/internal/\">http://intranet.example/internal/</a></td></tr><tr><td>FTP Site: </td><td><a href=\"ftp://files.example/release/\">ftp://files.example/release/</a></td></tr>" +
    "</table></center>"
                );

   box.setContent(html);
   box.show();
  }

}
