/*
 * Combines a suffix-based file filter with the file chooser dialogs that use it. The object
 * installs itself as the chooser's filter, so setFilters changes both which files are listed and
 * the description shown. currentdirpath is shared by the three select methods: each chooser opens
 * there, and approving a selection moves it. Title and button text are read on each call, so their
 * setters must run before selecting.
 */
package mcmc.utils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class MCFileDialog extends FileFilter
{

 private Component parent = null;
 private String currentdirpath =  new String(System.getProperty("user.dir"));
 private String[] filters = null;
 private String buttonText = new String("Select");
 private String dialogTitle = new String("File Selection");

 public MCFileDialog() {}

 public MCFileDialog(Component caller)
  {
   this.parent = caller;
  }

 public boolean accept(File f)
 {
  boolean match = false;

  // Directories always pass, so the user can navigate into them whatever the filters are.
  if(f.isDirectory())
   {
 	return true;
   }

  String name = f.getName();
  if(this.filters !=null)
   {
    for(int i = 0; i< this.filters.length; i++)
     {
      // Matching is a case-sensitive suffix test: with filters {".xml"}, "map.xml" passes but
      // "map.XML" does not, and an empty array lets no file through.
      if(name.endsWith(this.filters[i]))
      {
       match = true;
       return match;
      }
     }
   }
  else
   {
    match = true;
   }

  return match;
 }



 public String getDescription()
  {
   String description = new String("All Files");
   if(this.filters!=null)
    {
     // Each suffix is appended after a space, so {".xml", ".txt"} gives " .xml .txt" with a
     // leading space, and an empty array gives an empty description.
     description = new String("");
     for(int i =0; i < this.filters.length; i++)
      {
       description = new String(description + " " + this.filters[i]);
      }
    }
  return description;
 }

 public void setDialogTitle(String title)
  {
   this.dialogTitle = title;
  }

 public void setButtonText(String text)
  {
   this.buttonText = text;
  }

 public void setFilters(String[] filters)
  {
   this.filters = filters;
  }

 public File selectFile()
  {
   File selectedFile = null;
   JFileChooser chooser = new JFileChooser(this.currentdirpath);
   chooser.setDialogTitle(this.dialogTitle);
   chooser.setFileFilter(this);

   int stat = chooser.showDialog(this.parent, this.buttonText);
   if(stat == JFileChooser.APPROVE_OPTION)
    {
     // Remembers the selected file's folder, so the next dialog opens there.
     this.currentdirpath = new String(chooser.getSelectedFile().getParent());
     selectedFile = chooser.getSelectedFile();
    }

   return selectedFile;
  }

 public File[] selectFiles()
  {
   File[] files = null;
   JFileChooser chooser = new JFileChooser(this.currentdirpath);
   chooser.setDialogTitle(this.dialogTitle);
   chooser.setFileFilter(this);
   chooser.setMultiSelectionEnabled(true);

   int stat = chooser.showDialog(this.parent, this.buttonText);
   if(stat == JFileChooser.APPROVE_OPTION)
    {
     this.currentdirpath = new String(chooser.getSelectedFile().getParent());
     files = chooser.getSelectedFiles();
    }
   else return null;

   return files;
  }

 public File selectDirectory()
  {
	int stat;
    File directory = null;
    JFileChooser chooser = new JFileChooser(this.currentdirpath);
    chooser.setDialogTitle(this.dialogTitle);
    // Files can be picked too; a chosen file is turned into its parent folder below.
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

	stat = chooser.showDialog(parent, this.buttonText);

    if(stat == JFileChooser.APPROVE_OPTION)
    {
      directory = chooser.getSelectedFile();

      if(!directory.isDirectory())
      {
       // Attempt to get parent directory of file selected
       directory = directory.getParentFile();
      }

      // Update Current Directory Path
      this.currentdirpath = directory.getAbsolutePath();
    }
	else if(stat == JFileChooser.CANCEL_OPTION)
	{
	  // Cancelling still yields a directory, the folder the chooser was showing, and that folder
	  // also becomes the remembered path.
	  directory = chooser.getCurrentDirectory();

      // Update Current Directory Path
      this.currentdirpath = directory.getAbsolutePath();
	}
	else directory = null;

   return directory;
  }

 /**
  * Demo: prints the names of the files picked in a multi-selection dialog.
  */
 public static void main(String[] args)
  {
   // A null parent centres the dialog on screen.
   MCFileDialog fd = new MCFileDialog(null);
   File [] files = fd.selectFiles();
   // Cancelling the dialog selects nothing.
   if (files == null) return;
   for(int i =0; i<files.length;i++)
     {
	   System.out.println(files[i].getName());
     }
  }

}
