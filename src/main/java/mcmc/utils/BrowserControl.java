package mcmc.utils;

import java.io.IOException;
import java.net.URL;

/**
 * Hands a URL or file name to the desktop's opener (xdg-open, or the Windows URL handler) as a
 * separate process and returns at once.
 */
public class BrowserControl
{
 public static void displayURL(String url)
  {
   String[] cmd = {"xdg-open", url};
   String os = System.getProperty("os.name");
   if (os != null && os.startsWith("Windows"))
    {
     cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
    }
   try
    {
     new ProcessBuilder(cmd).inheritIO().start();
    }
   catch (IOException iox)
    {
     // No opener on this system: the failure is only printed.
     System.out.println(iox.toString());
    }
  }

 public static void displayURL(URL url)
  {
   displayURL(url.toString());
  }
}
