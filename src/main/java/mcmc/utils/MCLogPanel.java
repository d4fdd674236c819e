/*
 * Shows the latest log line in a one-line panel and keeps the full log in a text area, which the
 * panel's button opens in a separate window. writeln and write both overwrite the label and append
 * to the same text area. The window therefore shows every line written since the panel was made,
 * whether or not it was open at the time.
 */
package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MCLogPanel extends JPanel implements ActionListener
{
 private static String		newline = System.getProperty("line.separator");
 PrintStream				systemOut = null;
 private JFrame				logView = new JFrame("LogView");
 private JTextArea			textArea = new JTextArea();
 private JScrollPane		textPane = new JScrollPane(textArea);
 /**
  * Built last, this pane ends up holding the text area, since a Swing component has only one
  * parent; it is the pane shown in the log window.
  */
 private JScrollPane		scrollPane = new JScrollPane(textArea);
 private JLabel				label = new JLabel("Application Log");
 private JButton			viewBtn = new JButton("Log");

 //Constructor
 public MCLogPanel()
  {
   try
    {
     initApp();
    }
   catch(Exception e)
    {
     e.printStackTrace();
 	}
  }

 private void initApp() throws Exception
  {
   // ScrollPane
   this.scrollPane.setPreferredSize(new Dimension(600,400));

   //Layout Containers
   this.setLayout(new BorderLayout());

   // New Label
   this.label.setPreferredSize (new Dimension(400,20));

   // View Button
   this.viewBtn.setMaximumSize(new Dimension(80,10));

   // add components
   this.add(this.label, BorderLayout.CENTER);
   this.add(this.viewBtn, BorderLayout.EAST);

   // add action listener
   this.viewBtn.addActionListener(this);
  }

 public void actionPerformed(ActionEvent e)
  {
   if(e.getSource() == this.viewBtn)
    {
     showLogView();
	}
  }

 public void showLogView()
  {
   // On later clicks, re-adding moves the pane within the same content pane instead of duplicating
   // it; pack sizes the window from the 600x400 preferred size.
   logView.getContentPane().add(scrollPane);
   logView.pack();
   logView.show();
  }

 public void setLogViewTitle(String title)
  {
   logView.setTitle(title);
  }


 public void setWriter(Writer logWriter)
  {
  }

 public void writeln(String str)
  {
   label.setText(str);
   // The platform line separator ends each line, while write leaves the line open for more text.
   textArea.append(str + this.newline);
   textArea.repaint();
  }

 public void write(String str)
  {
   label.setText(str);
   textArea.append(str);
   textArea.repaint();
  }

 public void redirectStdOut(boolean flag)
  {
   if(flag)
    {
     PrintStream ps = new PrintStream(System.out, true);
    }
  }


/********* Testing *****************************************/
 public static void main(String args[])
  {
   JFrame frame = new JFrame();
   MCLogPanel log =  new MCLogPanel();
    frame.getContentPane().add(log);
    frame.setSize(600,60);
    frame.show();
    log.writeln("Hello");
    log.writeln("Input 2");
  }
}
