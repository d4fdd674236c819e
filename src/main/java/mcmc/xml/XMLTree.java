package mcmc.xml;

import javax.swing.JTree;

import org.jdom.Element;

/**
 * The JTree of the editor panel, over an XMLTreeModel of the root element. Each node is shown,
 * and edited, by its element name.
 */
public class XMLTree extends JTree 
{

	public XMLTree(Element root) 
	{
		super(new XMLTreeModel(root));
	}

	/**
	 * The name is also the text the tree's cell editor starts from, so a rename edits the name.
	 */
	public String convertValueToText(Object value, boolean selected, boolean expanded,
		boolean leaf, int row, boolean hasFocus) 
	{
		if (value instanceof Element) 
		{
			return ((Element) value).getName();
		}
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}
}
