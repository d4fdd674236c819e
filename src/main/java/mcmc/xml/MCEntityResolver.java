/*
 * Supplies DTDs and other external entities to a SAX parser. It looks first for the file named by
 * the system id, then for a file of the same name in the working directory, and finally, unless
 * silent mode is on, asks the user to pick a .dtd file. Whatever is not found resolves to an empty
 * source, so the parser reads nothing instead of fetching the entity itself.
 */
package mcmc.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;

import javax.swing.JOptionPane;

import mcmc.utils.MCFileDialog;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MCEntityResolver implements EntityResolver {
    /**
     * When true, an unfound file resolves to empty input without showing any dialog.
     */
    boolean issilent = false;

    public MCEntityResolver()
    {
    }

    public void setSilentMode(boolean modeflag) {
        issilent = modeflag;
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        System.out.println("PUBLIC ID: " + publicId + " SYSTEM ID: " + systemId);
        // Default result: an empty document, returned for a null system id and whenever no
        // readable file is found.
        InputSource inputSource = new InputSource(new StringReader(""));
        File dtdFile = null;

        if (systemId != null) {
            // The parser hands over a file: URI, which is read as the path it names.
            File file = new File(systemId.startsWith("file:") ? java.net.URI.create(systemId).getPath() : systemId);
            try {
                if (file.canRead()) {
                    dtdFile = file;
                    inputSource = new InputSource(new FileReader(file));
                }
                else {
                    // Falls back to the bare file name relative to the working directory, so a
                    // system id ending in schema.dtd is tried here as schema.dtd.
                    File rFile = new File(file.getName());
                    if (rFile.canRead()) {
                        dtdFile = rFile;
                        inputSource = new InputSource(new FileReader(file.getName()));
                    }
                    else if (!issilent) {
                        int rtn = JOptionPane.showConfirmDialog(null, rFile + " not found!  Do you want to select this file?",
                            "MCEntityResolver Dialog", JOptionPane.YES_NO_OPTION);
                        if (rtn == JOptionPane.YES_OPTION) {
                            MCFileDialog mcFile = new MCFileDialog();
                            mcFile.setFilters(new String[] {".dtd"});
                            mcFile.setDialogTitle("DTD Selection Dialog");
                            dtdFile = mcFile.selectFile();
                            if (dtdFile != null && dtdFile.canRead()) {
                                inputSource = new InputSource(new FileReader(dtdFile));
                            }
                        }
                    }
                }
            }
            catch (FileNotFoundException fex) {
                fex.printStackTrace();
            }
            if (dtdFile != null) {
                System.out.println ("DTD: " + dtdFile.getAbsolutePath());
            }
            else {
                System.err.println("Unable to read.");
            }
        }
        return inputSource;
    }
}
