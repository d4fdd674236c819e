/*
 * Collects mail host, sender, recipient, subject and body in a form, and sends them as one message
 * over a mailto URL connection when Send is pressed. init builds the layout and fills defaults,
 * and the setters let callers prefill any field. actionPerformed routes the button to submitMail,
 * which reads the fields at send time. Success and failure are both reported to the user in a
 * dialog.
 */
package mcmc.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MCMailPanel extends JPanel implements ActionListener
{

 /**
  * Right-aligned, so labels sit flush against their fields.
  */
 JLabel mailHostLabel = new JLabel("HOSTNAME:", JLabel.RIGHT);
 JLabel mailFromLabel = new JLabel("FROM:", JLabel.RIGHT);
 JLabel mailToLabel = new JLabel("TO:", JLabel.RIGHT);
 JLabel mailSubjectLabel = new JLabel("SUBJECT:", JLabel.RIGHT);

 /**
  * Fields are read only when sending, so edits made after prefilling always win.
  */
 JTextField mailHost = new JTextField();
 JTextField mailFrom = new JTextField();
 JTextField mailTo = new JTextField();
 JTextField mailSubject = new JTextField();
 JTextArea mailMessage = new JTextArea();

 JButton submitBtn = new JButton("Send");

 public MCMailPanel()
 {
  try
    {
     init();
    }

   catch(Exception e)
    {
     e.printStackTrace();
    }
 }

 public void init() throws Exception
 {
  this.setLayout(new BorderLayout());
  // Four rows, one per header field, in the order host, from, to, subject; the body fills the
  // centre below them.
  JPanel inputPanel = new JPanel( new GridLayout(4,1) );
  JPanel hostPanel = new JPanel();
  JPanel fromPanel = new JPanel();
  JPanel toPanel = new JPanel();
  JPanel subjectPanel = new JPanel();

  // Each row panel uses FlowLayout, so fixed preferred sizes (80 for labels, 400 for fields) keep
  // the four rows lined up.
  this.mailHostLabel.setPreferredSize(new Dimension(80,20));
  this.mailFromLabel.setPreferredSize(new Dimension(80,20));
  this.mailToLabel.setPreferredSize(new Dimension(80,20));
  this.mailSubjectLabel.setPreferredSize(new Dimension(80,20));

  hostPanel.add(this.mailHostLabel);
  hostPanel.add(this.mailHost);

  fromPanel.add(this.mailFromLabel);
  fromPanel.add(this.mailFrom);

  toPanel.add(this.mailToLabel);
  toPanel.add(this.mailTo);

  subjectPanel.add(this.mailSubjectLabel);
  subjectPanel.add(this.mailSubject);

  // Defaults
  this.mailHost.setText("mailhost.example");
  this.mailTo.setText("recipient@mailhost.example");
  // If the local host name cannot be resolved, FROM is left for the user to fill in.
  try
    {
     // The sender defaults to the login name at the local host name; for example, user1 on host
     // ws1 gives user1@ws1.
     this.mailFrom.setText(
      new String(System.getProperty("user.name") + "@" +
                 InetAddress.getLocalHost().getHostName() ) );
    }
  catch(UnknownHostException uhx)
    {
     uhx.printStackTrace();
    }
  this.mailSubject.setText("XMLInput Submission");

  this.mailHost.setPreferredSize(new Dimension(400,20));
  this.mailTo.setPreferredSize(new Dimension(400,20));
  this.mailFrom.setPreferredSize(new Dimension(400,20));
  this.mailSubject.setPreferredSize(new Dimension(400,20));
  this.mailMessage.setFont(new Font("Courier", Font.PLAIN, 12));

  inputPanel.add(hostPanel);
  inputPanel.add(fromPanel);
  inputPanel.add(toPanel);
  inputPanel.add(subjectPanel);

  JScrollPane messagePane = new JScrollPane(this.mailMessage);
  messagePane.setPreferredSize(new Dimension(400,200));

  this.add(inputPanel, BorderLayout.NORTH);
  this.add(messagePane, BorderLayout.CENTER);
  this.add(this.submitBtn, BorderLayout.SOUTH);

  this.submitBtn.addActionListener(this);
 }


 /***  Modifiers  ****************************************/

 public void setMailTo(String toaddress)
  {
   this.mailTo.setText(toaddress);
  }

 public void setMailFrom(String fromaddress)
  {
   this.mailFrom.setText(fromaddress);
  }

 public void setMailSubject(String subject)
  {
   this.mailSubject.setText(subject);
  }

 public void setMailMessage(String message)
  {
   this.mailMessage.setText(message);
  }

 public void setMailHost(String hostname)
  {
   this.mailHost.setText(hostname);
  }

 /*** Mail Submission ***************************************/

 public void submitMail()
  {
   try
     {
       // The mailto protocol handler looks up its relay in the mail.host system property, so this
       // is set before opening the connection; the setting is JVM-wide and stays after the call.
       System.getProperties().put( "mail.host", mailHost.getText() );

       URL u = new URL("mailto: "+ mailTo.getText() );
       URLConnection c = u.openConnection();

       // The connection is write-only: the message is pushed out and no reply is read.
       c.setDoInput(false);

       c.setDoOutput(true);
       c.connect();
       PrintWriter out = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
       // Header lines end in a newline, and the blank line written next separates them from the
       // body.
       out.print("From: " + mailFrom.getText() +"\n");
       out.print("To: " + mailTo.getText() +"\n");
       out.print("Subject: " + mailSubject.getText() +"\n");
       out.print("\n");
       out.print(mailMessage.getText());
       // Closing flushes the message before the error flags below are checked.
       out.close();
       // The writer and the mailto stream under it record a failed transfer instead of throwing.
       if (out.checkError() || ((PrintStream) c.getOutputStream()).checkError())
         throw new IOException("The message could not be sent to " + mailHost.getText());
       JOptionPane.showMessageDialog (this, "Message Sent!");
     }
   catch(Exception ex)
     {
       // Any failure, from a malformed URL to the transfer check above, is shown to the user as
       // exception text rather than thrown.
       JOptionPane.showMessageDialog (this, ex);
     }

  }

/************** Listeners ************************************************/
 public void actionPerformed( ActionEvent event )
  {
   if ( event.getSource() == this.submitBtn )
   {
    this.submitMail();
   }
  }

 /**
  * Demo frame: calling pack after setSize replaces the 400x200 size with the form's preferred
  * size, and closing the window ends the whole JVM.
  */
 public static void main(String args[])
  {
   JFrame frame = new JFrame();
   MCMailPanel mail =  new MCMailPanel();
   frame.getContentPane().add(mail);
   frame.setSize(400,200);
   frame.pack();
   frame.show();
   frame.addWindowListener(
     new WindowAdapter()
      {
	   public void windowClosing(WindowEvent e)
        {
	      frame.dispose();
          System.exit(0);
        }
     }
    );
  }
}
