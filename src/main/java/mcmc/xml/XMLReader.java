package mcmc.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Holds one JDOM document and offers loading from a URI, file, URL or stream, plus XPath queries
 * that return nodes, text or numbers.
 */
public class XMLReader 
{
	// the root of the tree hierarchy
	protected Document jdoc  = null;

	// namespace support
	SimpleNamespaceContext nsContext   = new SimpleNamespaceContext();

	public XMLReader ()
	{
		// initialize the application
		appInit();
		createNew();
	}

	/**
	 * Any failure while reading is swallowed and replaced by a blank document, so the reader
	 * always ends construction with a document.
	 */
	public XMLReader ( String url ) 
	{
		// initialize the application
		appInit();

		try 
		{
			readXML (url);
		}
		catch (Exception ex) 
		{
			createNew();
		}
	}

	/** Required application initialization.
	 * Override and add namespace context additions here for DOM navigation 
	 */
	public void appInit() 
	{
		// namespace support (used in name matching)
		addNamespaceContext("xmlns", "http://www.w3.org/1999/xlink");
	}

	public void addNamespaceContext(String namespace, String context) 
	{
		nsContext.addNamespace(namespace, context);
	}

	/** create a new blank document and anchor points */
	public void createNew() 
	{
		jdoc = new Document(new Element("root"));
	}

	public void setXML ( Document jdoc ) 
	{
		this.jdoc = jdoc;		
	}

	public boolean readXML ( String uriString ) throws Exception
	{
		boolean stat = false;

		// if the URI resolves, assume its an URL or URI
		try 
		{
			stat = readXML ((Object) uriString);
		}
		catch (IOException iox) 
		{
			stat = false;
		}

		//  if not, a file
		if (!stat) stat = readXML ( new File ( uriString ) );

		return stat;
	}

	public boolean readXML ( File file )  throws Exception 
	{
		return readXML ( (Object) file );
	}

	public boolean readXML ( URL url ) throws Exception
	{
		return readXML ( (Object) url );
	}


	public boolean readXML ( InputStream istream ) throws Exception
	{
		return readXML ( (Object) istream );
	}

	/**
	 * Dispatches on the runtime type. An object of any other type leaves the current document in
	 * place and still reports success.
	 */
	public boolean readXML ( Object obj ) throws Exception 
	{
		MCEntityResolver mcResolver = new MCEntityResolver();
		try 
		{
			SAXBuilder builder = new SAXBuilder();
			mcResolver.setSilentMode(true);

			builder.setEntityResolver(mcResolver);
			// Entity references stay as reference nodes instead of being replaced by their text,
			// so writing the document back keeps them.
			builder.setExpandEntities(false); // dont expand them, preserve

			if ( obj instanceof String ) 
			{
				// A String is handed to the builder as a system ID, so it must be a resolvable URI
				// here.
				jdoc = builder.build( (String) obj );
			}
			else if ( obj instanceof File ) 
			{
				jdoc = builder.build( (File) obj );
			}
			else if ( obj instanceof URL ) 
			{
				jdoc = builder.build( (URL) obj );
			}
			else if ( obj instanceof InputStream ) 
			{
				jdoc = builder.build( (InputStream) obj );
			}

		} 
		catch( JDOMException jex) 
		{
			System.out.println(jex.toString());
			// Parse errors are rethrown as a plain Exception carrying only the message. I/O errors
			// pass through unchanged.
			throw new Exception ( jex.getMessage() );
		}

		return true;
	}

	public Document getDocument() 
	{
		return jdoc;
	}

	// ---------------------------------------------------------------
	// Basic methods for XPath set-based retrieval 
	// ----------------------------------------------------------------

	/** Select the nodes matching an XPath expression, evaluated against the document root. */
	public List getElements ( String xpathString ) 
	{
		// This needs a loaded document.
		return getElements ( xpathString, jdoc.getRootElement() );
	}

	/** Select the nodes matching an XPath expression, evaluated against the given element. */
	public List getElements ( String xpathString, Element xelm ) 
	{
		ArrayList results = new ArrayList();

		// A null or empty expression gives an empty list. An invalid expression prints its trace
		// and also gives an empty list.
		if ( xpathString == null ) return results;
		if ( xpathString.equals( "" )) return results;

		try 
		{
			// The registered prefixes come first. Any other prefix resolves from the namespaces in
			// scope at the element.
			JDOMXPath xpath = new JDOMXPath(xpathString);
			xpath.setNamespaceContext(new NamespaceContext() {
				public String translateNamespacePrefixToUri(String prefix) {
					String uri = nsContext.translateNamespacePrefixToUri(prefix);
					Namespace ns = xelm.getNamespace(prefix);
					if (uri == null && ns != null) uri = ns.getURI();
					return uri;
				}
			});

			results  =  new ArrayList(xpath.selectNodes(xelm));

		} 
		catch ( JaxenException jex ) 
		{
			jex.printStackTrace();
		}
		return results;
	}

	/** Extract text values from an Xpath expressed as a String */
	public List getText ( String xpathString ) 
	{
		return getText ( xpathString, jdoc.getRootElement() );
	}

	/**
	 * Each node becomes one string. Elements give whitespace-normalized text and attributes give
	 * their value. Text, comment and other nodes fall back to toString.
	 */
	public List getText ( String xpathString, Element xelm )
	{
		ArrayList results = new ArrayList();

		List nodes = getElements( xpathString, xelm );
		Iterator it = nodes.iterator();
		while ( it.hasNext() ) 
		{
			Object obj = it.next();
			if ( obj instanceof Document ) 
			{
				results.add( ((Document) obj).toString() );
				continue;
			}

			if ( obj instanceof Element ) 
			{
				results.add ( ((Element) obj).getTextNormalize() );
				continue;
			}

			if ( obj instanceof Attribute )
			{
				String value = ((Attribute) obj).getValue();
				results.add(value);
				continue;
			}

			System.out.println("WEIRD! " + obj.toString());

			results.add(obj.toString());
		}
		return results;
	}

	/** Extract numeric values from an Xpath expressed as a String */
	public List getDouble ( String xpathString ) 
	{
		ArrayList results = new ArrayList();
		List nodes = getElements( xpathString );
		Iterator it = nodes.iterator();
		while ( it.hasNext() ) 
		{
			Object obj = it.next();

			if ( obj instanceof Element ) 
			{
				String str = ((Element) obj).getTextNormalize();
				// Text that is not a number gives NaN, as XPath's number() does.
				try { results.add ( new Double(str) ); }
				catch ( NumberFormatException nfe ) { results.add ( new Double(Double.NaN) ); }
				continue;
			}
			if ( obj instanceof Attribute )
			{
				String str = ((Attribute) obj).getValue();
				try { results.add ( new Double(str) ); }
				catch ( NumberFormatException nfe ) { results.add ( new Double(Double.NaN) ); }
				continue;
			}

			results.add(obj.toString());
		}
		return results;
	}

	/**
	 * A null writer is ignored and write errors are only printed. The writer is left open for the
	 * caller.
	 */
	public void write ( Writer output ) 
	{
		if ( jdoc == null )  createNew();
		if ( output == null )  return;
		try 
		{
			XMLOutputter writer = new XMLOutputter();
			writer.output(jdoc, output);
		} 
		catch( Exception ex ) 
		{
			System.out.println( ex.toString() );
		}
	}

	public void printList ( List list ) 
	{
		Iterator it = list.iterator();
		while ( it.hasNext()) {
			Object obj = it.next();

			if ( obj instanceof String ) 
			{
				System.out.println(obj);
				continue;
			}

			if ( obj instanceof Double ) 
			{
				System.out.println(obj);
				continue;
			}

			if ( obj instanceof Attribute) 
			{
				System.out.println(((Attribute) obj).getName() + " = " + ((Attribute) obj).getValue());
				continue;
			}		

			System.out.println(obj.toString());
		}
		System.out.println("Size of list: " + list.size());

	}

	/** test code */
	static public void main(String args[]) throws Exception 
	{

		JFrame f = new JFrame("XMLReader");
		f.show();

		XMLReader r = new XMLReader();

		try 
		{
			String filename = "D:\\Data\\120Cities\\Metadata\\BatonRougeMaster.xml";
			r.readXML ( new File ( filename ) );

			String input = new String("notEmpty");

			while ( input != null ) 
			{
				// A cancelled dialog returns null. That last pass still prints, and getText on
				// null yields an empty list, before the loop ends.
				input = JOptionPane.showInputDialog(f, "Enter XPath expression");

				// write the return to stdout
				System.out.println("");
				System.out.print(input + ": " );
				r.printList ( r.getText(input) );
			}
			r.printList(r.getElements("//OnlineResource/@xmlns:href"));
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.toString());
		}

		System.exit(0);
	}
}
