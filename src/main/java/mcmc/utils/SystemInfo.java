/*
 * Presents the JVM's system properties either as a two-column table sorted by name, optionally
 * wrapped in a scroll pane or a dialog, or as a text listing on a stream. Each table is a snapshot
 * taken when it is built.
 */
package mcmc.utils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SystemInfo
{
   /**************** Table Interface ***************************/
   public JScrollPane getSystemPropertiesPane()
    {
     JScrollPane pane = new JScrollPane (getSystemPropertiesTable());
     return pane;
    }

   public JTable getSystemPropertiesTable()
    {
     /** Get System Properties **/
     Properties p = System.getProperties();
     Set set = p.keySet();
     Object[] keys = set.toArray();
     // Sorting gives alphabetical rows, for example file.encoding before java.version; the array
     // is sized from the same key set, so rows and keys match one to one.
     Arrays.sort(keys);
     /**  Load Properties **/
     String[][] properties = new String[set.size()][2];

	 for(int i = 0; i< keys.length; i++)
      {
       String key = (String) keys[i];
       properties[i][0] = key;
       properties[i][1] = p.getProperty(key);
      }

      /** Column header strings. */
      String[] columnNames = {"PROPERTY", "VALUE"};

      /** Create new JTable */
      JTable propTable = new JTable(properties, columnNames);

      return propTable;
    }

   public void displaySystemProperties()
    {
     JOptionPane.showMessageDialog
       (null, getSystemPropertiesPane());
    }

   /** Print Routines **/
   public void printSystemProperties()
    {
     printSystemProperties(System.out);
    }

   public void printSystemProperties(PrintStream out)
    {
     Properties p = System.getProperties();
     // Properties.list shortens long values, so this listing can differ from the table.
     p.list(out);
    }

   public static void main(String[] args) throws IOException
    {
     SystemInfo info = new SystemInfo();

     info.displaySystemProperties();
    }
}
