/*
 * Writes a JDOM document as XML after filtering a deep copy of it, so the caller's document is
 * left as it was. filterDoc clones the input, and filterElement walks the copy depth first,
 * dropping attributes, comments and empty elements as the flags ask. output then serialises the
 * copy with a Format built from the option fields. Once openOptionDialog has run, every filter,
 * filterDoc and output call first overwrites the dialog's flags with its current choices. The
 * Format object is shared and changed by each call, so its settings carry over from one call to
 * the next.
 */
package mcmc.xml;

import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;

public class XMLWrite 
{
	// user interface output options
	private XMLWriteOptionDialog opts = null;

	// XMLOutputter inputs
	private org.jdom.output.Format outputFormat = org.jdom.output.Format.getRawFormat();
	private org.jdom.output.XMLOutputter  outputter = new org.jdom.output.XMLOutputter(outputFormat);

	// Input and output JDOM docs
	private Document inputdoc;
	private Document outputdoc;

	private String outputfn = new String("");

	private boolean used_option_dialog         = false;
	private boolean newlineopt                 = true;
	private boolean indentopt                  = true;
	private boolean expandopt                  = true;
	private boolean padtextopt                 = false;
	private boolean trimtextopt                = true;
	private boolean omitencodingopt            = false;
	private boolean suppressdeclarationopt     = false;

	// Filtering flags
	private boolean filterattributes       = false;
	private boolean filtercomments         = false;
	private boolean filteremptyelements    = false;
	private boolean filteremptyattributes  = false;
	/**
	 * Spaces per indent level, used only by output(Writer); the default of 0 gives an empty indent
	 * string.
	 */
	private int indentsize = 0;

	public XMLWrite ( Document doc ) 
	{
		inputdoc = doc;
	}

	public void setInput ( Document doc ) 
	{
		inputdoc = doc;
	}

	public void setOutput( String filename) 
	{
		outputfn=filename;
	}

	public void setNewlines ( boolean flag ) 
	{
		newlineopt = flag;
	}

	public void setIndent ( boolean flag ) 
	{
		indentopt = flag;
	}

	public void setIndentSize(int size) 
	{
		indentsize = size;
	}

	public void setExpand ( boolean flag ) 
	{
		expandopt = flag;
	}

	public void setPadText ( boolean flag )  
	{
		padtextopt = flag;
	}

	public void setTrimText ( boolean flag ) 
	{
		trimtextopt = flag;
	}

	public void setOmitEncoding ( boolean flag )
	{
		omitencodingopt = flag;
	}

	public void setSuppressDeclaration ( boolean flag )
	{
		suppressdeclarationopt = flag;
	}

	public void setCommentFilter ( boolean flag ) 
	{
		filtercomments = flag;
	}

	public void setAttributeFilter ( boolean flag )
	{
		filterattributes = flag;
	}

	public void setEmptyElementFilter ( boolean flag ) 
	{
		filteremptyelements = flag;
	}

	public Document filter()
	{
		// create the new document from the input
		if ( used_option_dialog ) getOptionDialogSettings();
		setOptionSettings();
		outputdoc = filterDoc();
		return outputdoc;
	}

	public void print() 
	{
		try {
			java.io.StringWriter strwriter = new java.io.StringWriter();
			output (strwriter);
			String str = strwriter.toString();
			strwriter.close();
		}
		catch (java.io.IOException ioex) {
		}
	}

	public String output( ) throws java.io.IOException 
	{
		java.io.StringWriter strwriter = new java.io.StringWriter();
		output (strwriter);
		String xml = strwriter.toString();
		strwriter.close();
		return xml;
	}

	public void output( String filename ) throws java.io.IOException 
	{
		java.io.BufferedWriter out = new java.io.BufferedWriter(new java.io.FileWriter (filename));
		output (out);
		out.close ();
	}

	/**
	 * Closes the given writer in every case, even when filtering or writing throws, so callers
	 * cannot write to it afterwards.
	 */
	public void output(Writer out) throws java.io.IOException 
	{
		if ( used_option_dialog ) getOptionDialogSettings();
		// set output options
		setOptionSettings();

		// set indent size
		if ( indentopt ) 
		{
			// This replaces the two-space indent that setOptionSettings just set: an indentsize of
			// 4 gives four spaces, and 0 gives an empty string.
			StringBuffer buf = new StringBuffer();
			for ( int i = 0; i < indentsize; i++ )
			{
				buf.append(" ");
			}
			outputFormat.setIndent(buf.toString());
		}

		try 
		{
			// filter the input first
			outputdoc = filterDoc();

			// write to the passed in writer; the outputter keeps its own copy of the format
			outputter.setFormat ( outputFormat );
			outputter.output ( outputdoc, out );

			out.flush();
		}
		finally 
		{
			out.close();
		}
	}

	public void getText() 
	{
	}

	// GUI options
	public void openOptionDialog() 
	{
		opts = new XMLWriteOptionDialog();
		opts.setTitle("XML Filter Options");

		// Shown modally, so this returns once the user closes it. From now on, every filter or
		// output reads its choices.
		opts.setModal(true);
		opts.show();

		used_option_dialog = true;
	}

	public void closeOptionDialog()
	{
		if (opts != null ) 
		{
			if (opts.isVisible()) opts.hide();
		}
	}

	/**
	 * Indent, trimming and the platform line separator are only switched on here. A false flag
	 * leaves whatever the shared format already holds, which starts as the raw format's values.
	 * The last three options are set either way.
	 */
	public void setOptionSettings() 
	{
		if (indentopt) 
			outputFormat.setIndent("  "); 

		// Keep the text, just trim whitespace 

		if (trimtextopt)
			outputFormat.setTextMode(org.jdom.output.Format.TextMode.TRIM);

		if (newlineopt) 
		{
			outputFormat.setLineSeparator(System.getProperty("line.separator"));
		}

		outputFormat.setExpandEmptyElements(expandopt);
		outputFormat.setOmitEncoding(omitencodingopt);
		outputFormat.setOmitDeclaration(suppressdeclarationopt);
	}

	public void getOptionDialogSettings() 
	{
		// The guard keeps opts from being read before openOptionDialog has created it. The dialog
		// does not offer an indent size, so a value from setIndentSize still applies.
		if (used_option_dialog)
		{
			newlineopt                  = opts.getNewlineOpt();
			indentopt                   = opts.getIndentOpt();
			expandopt                   = opts.getExpandOpt();
			trimtextopt                 = opts.getTrimTextOpt();
			omitencodingopt             = opts.getOmitEncodingOpt();
			suppressdeclarationopt      = opts.getSuppressDeclarationOpt();
			filtercomments              = opts.getFilterCommentOpt();
			filterattributes            = opts.getFilterAttributeOpt();
			filteremptyelements         = opts.getFilterEmptyElementOpt();
		}
	}

	public Document filterDoc()
	{
		if (used_option_dialog) getOptionDialogSettings();
		// create the new document from the input
		Document newdoc = (Document) inputdoc.clone();
		Element newroot = newdoc.getRootElement();
		// filterElement edits the copy in place, and the root itself is never removed. Comments
		// outside the root element stay, because only elements are walked.
		newroot = filterElement(newroot);
		return newdoc;
	}

	private Element filterElement ( Element elm ) 
	{
		if (filterattributes) elm = filterAttributes(elm);
		if (filtercomments)   elm = filterComments(elm);
		java.util.List children = elm.getChildren();
		java.util.Iterator it = children.iterator();
		while ( it.hasNext() )
		{
			Element child = (Element) it.next();
			// Each child is filtered before the emptiness test, so an element left bare once its
			// own empty children are gone is removed too. In <a><b/></a>, b goes first, then a.
			child = filterElement(child);
			if (filteremptyelements) 
			{
				if (isEmpty(child)) 
				{
					// Removing through the iterator edits the element's live child list.
					it.remove();
				}
			}
		}
		return elm;
	}

	private Element filterAttributes( Element elm) 
	{
		if ( elm == null ) return null;
		java.util.LinkedList atts = new java.util.LinkedList(); // empty list of attributes
		// Replacing the list with an empty one drops every attribute of this element.
		elm.setAttributes(atts);
		return elm;
	}

	private Element filterComments( Element elm)
	{
		// Only this element's direct comments are removed here; filterElement's recursion reaches
		// the deeper ones.
		java.util.List content = elm.getContent();
		java.util.Iterator it = content.iterator();
		while (it.hasNext()) 
		{
			Object obj = it.next();
			if (obj instanceof org.jdom.Comment)
			{
				it.remove();
			}
		}
		return elm;
	}

	private boolean isEmpty ( Element elm ) 
	{
		boolean results = false;

		// Attributes do not count toward content, so <x id="1"/> and <x> </x> are both empty,
		// while <x>0</x> is not.
		if ( elm.getChildren().size() == 0 ) 
		{
			String text = elm.getTextTrim();
			if (text.equals(""))
				results = true;
		}
		return results;
	}
}
