package mcmc.xml;

import org.jdom.Element;

/**
 * Shows a JDOM tree in a JTree. Nodes are Elements and only child elements appear, so every index
 * here counts element children, not text or comments.
 */
public class XMLTreeModel implements javax.swing.tree.TreeModel 
{

	private Element root;
	private java.util.Vector treeModelListeners 
		= new java.util.Vector();

	public XMLTreeModel (Element root) 
	{
		this.root = root;
	}

	public Object getRoot() 
	{
		return root;
	}

	public Object getChild(Object parent, int index) 
	{
		java.util.List list = ((Element) parent).getChildren();
		return list.get(index);
	}

	public int getIndexOfChild(Object parent, Object child) 
	{
		java.util.List list = ((Element) parent).getChildren();
		return list.indexOf(child);
	}

	public int getChildCount(Object parent) 
	{
		java.util.List list = ((Element) parent).getChildren();
		return list.size();
	}

	public boolean isLeaf(Object o) 
	{
		java.util.List list = ((Element) o).getChildren();
		if (list.size() == 0) 
		{ // It's a leaf
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public void addTreeModelListener(javax.swing.event.TreeModelListener listener) 
	{
		treeModelListeners.addElement(listener);
	}

	public void removeTreeModelListener(javax.swing.event.TreeModelListener listener) 
	{
		treeModelListeners.removeElement(listener);
	}

	// Create a new element inserted after this element in parent's list of children
	public void elementCopy ( javax.swing.tree.TreePath path ) 
	{
		int index = 0;
		int locndx = 0;
		javax.swing.tree.TreePath parentpath = path.getParentPath();
		Element selectElm= (Element) path.getLastPathComponent();

		Element newElm   = (Element) selectElm.clone();
		Element parent   = selectElm.getParentElement();
		java.util.List list       = parent.getChildren();
		// find the selectElm location in children list
		java.util.Iterator it = list.iterator();
		index = 0;
		while (it.hasNext()) 
		{
			Element tmp = (Element) it.next();
			// The match is by identity, so the exact selected node is found even when siblings are
			// equal in content.
			if ( tmp == selectElm ) 
			{
				locndx = index;
				break;
			}
			index++;
		}

		// insert it in the list
		list.add(locndx+1, newElm);

		fireTreeNodesInserted( parentpath, locndx + 1, newElm );
	}

	/**
	 * Replaces the element's content with the comment, then the text, then its own child elements,
	 * moved, not copied. Existing text, comments and other nodes are dropped. An empty string omits that
	 * part, and both strings must be non-null.
	 */
	public void elementChangeContent( javax.swing.tree.TreePath path, String newtext, String newcomment 
	) 
	{
		Element elm = (Element) path.getLastPathComponent();
		if (elm == null) return;
		java.util.List content  = new java.util.LinkedList();
		if (!newtext.equals("")) 
		{
			content.add ( 0, new org.jdom.Text(newtext) );
		}
		if (!newcomment.equals("")) 
		{
			// Inserting at index 0 after the text puts the comment first.
			content.add ( 0, new org.jdom.Comment(newcomment) );
		}

		java.util.List children = new java.util.ArrayList(elm.getChildren());
		for (int i = 0; i < children.size(); i++ ) 
		{
			Element tmpElm = (Element) children.get(i);
			// The children themselves are moved, so the tree keeps showing the document's elements;
			// JDOM rejects content that still has a parent.
			content.add(tmpElm.detach());
		}

		elm.setContent( content );
		fireTreeNodesChanged(path);
	}

	public void elementDelete(javax.swing.tree.TreePath path)
	{
		Element elm = (Element) path.getLastPathComponent();

		if (elm == null) return;

		Element parent = elm.getParentElement();
		if (parent == null) return;

		java.util.List children = parent.getChildren();
		// The index is read before removal, since listeners need the position the node occupied.
		int index = children.indexOf(elm);
		parent.removeContent(elm);

		fireTreeNodesDeleted(path.getParentPath(), index, elm);
	}

	public void elementInsert(javax.swing.tree.TreePath path)
	{
		Element newelm = new Element("new");
		elementInsert ( path, newelm );
	}

	public void elementInsert( javax.swing.tree.TreePath path, Element newElm ) 
	{
		Element elm = (Element) path.getLastPathComponent();
		if (elm == null) return;
		if (newElm == null) return;

		Element parent = elm.getParentElement();
		if (parent == null) return;

		java.util.List children = parent.getChildren();

		int index = 1;
		if (children.size() > 0 ) 
		{
			index = children.indexOf(elm) + 1;
		}
		// The new element goes right after the selected one. For example, a selection at index 2
		// inserts at 3.
		children.add(index, newElm);
		fireTreeNodesInserted(path.getParentPath(), index, newElm);
	}

	/**
	 * pos counts element children of the parent. A value past the end throws
	 * IndexOutOfBoundsException.
	 */
	public void elementInsert( javax.swing.tree.TreePath path, Element newElm, int pos) 
	{
		Element elm = (Element) path.getLastPathComponent();
		if (elm == null) return;
		if (newElm == null) return;

		Element parent = elm.getParentElement();
		if (parent == null) return;

		java.util.List children = parent.getChildren();
		children.add(pos, newElm);
		fireTreeNodesInserted(path.getParentPath(), pos, newElm);
	}

	public void elementChildInsert(javax.swing.tree.TreePath path)
	{
		elementChildInsert ( path, "new");
	}

	public void elementChildInsert(javax.swing.tree.TreePath path, String name)
	{
		int index = 0;
		Element newElem = new Element(name);
		Element oldElem = (Element) path.getLastPathComponent();

		if (oldElem == null) return;

		oldElem.addContent(newElem);

		java.util.List children = oldElem.getChildren();
		// addContent appends, so the new element is last. For example, 3 children become 4, and
		// index 3 is reported.
		index = children.size();
		fireTreeNodesInserted(path, index -1, newElem);
	}

	public void elementChildInsert(javax.swing.tree.TreePath path, Element newElem, int pos)
	{
		Element oldElem = (Element) path.getLastPathComponent();

		if (oldElem == null) return;

		java.util.List children = oldElem.getChildren();
		children.add(pos, newElem);
		fireTreeNodesInserted(path, pos, newElem);
	}


	// Notify all listeners of a change in the tree model
	protected void fireTreeNodesChanged(javax.swing.tree.TreePath parentpath) 
	{
		// Null indices and children report the node at the path itself as changed, not any of its
		// children.
		javax.swing.event.TreeModelEvent e = new javax.swing.event.TreeModelEvent(this, parentpath, null, null);

		for (int i = 0; i < treeModelListeners.size(); i++) 
		{
			javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener )treeModelListeners.elementAt(i);				tml.treeNodesChanged(e);			}	
	}	

	// Notify all listeners of the insertion of a child
	protected void fireTreeNodesInserted(javax.swing.tree.TreePath parentpath, int index)
	{ 
		Element parent = (Element) parentpath.getLastPathComponent();
		Object[] children =  parent.getChildren( ).toArray();
		int[] indicies = new int[1];
		indicies[0] = index;

		javax.swing.event.TreeModelEvent e = new javax.swing.event.TreeModelEvent(this, parentpath, indicies, children);

		for ( int i = 0; i < treeModelListeners.size(); i++ )
		{
			javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener )treeModelListeners.elementAt(i);
			tml.treeNodesInserted(e);
		}	
	}	

	// Notify all listeners of the insertion of a child
	protected void fireTreeNodesInserted(javax.swing.tree.TreePath parentpath, int index, Element newelm)
	{
		// One index paired with one child, since TreeModelEvent matches the two arrays position by
		// position.
		Element[] children =  new Element[1];
		children[0] = newelm;
		int[] indicies = new int[1];
		indicies[0]    = index;

		javax.swing.event.TreeModelEvent e = new javax.swing.event.TreeModelEvent(this, parentpath, indicies, children);

		for ( int i = 0; i < treeModelListeners.size(); i++ )
		{
			javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener )treeModelListeners.elementAt(i);
			tml.treeNodesInserted(e);
		}	
	}	

	// Notify all listeners of the deletion of an index; the removed element is the one child
	protected void fireTreeNodesDeleted(javax.swing.tree.TreePath parentpath, int index, Element oldelm)
	{
		Object []children =  { oldelm };
		int[] indicies = new int[1];
		indicies[0] = index;

		javax.swing.event.TreeModelEvent e = new javax.swing.event.TreeModelEvent(this, parentpath, indicies, children);

		for ( int i = 0; i < treeModelListeners.size(); i++ )
		{
			javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener )treeModelListeners.elementAt(i);
			tml.treeNodesRemoved(e);
		}	
	}	

	// Notify all listeners that the structure below the given element changed
	protected void fireTreeStructureChanged(Element oldRoot)
	{
		javax.swing.event.TreeModelEvent e = new javax.swing.event.TreeModelEvent(this, new Object [] {oldRoot});

		for (int i = 0; i < treeModelListeners.size(); i++) 
		{
			javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener )treeModelListeners.elementAt(i);

			tml.treeStructureChanged(e);

			} // end for ();

	}	

	/**
	 * Renames the element at the path to the new value.
	 */
	public void valueForPathChanged(javax.swing.tree.TreePath path, Object  newValue )
	{ 
		Element elm = (Element) path.getLastPathComponent();

		// The editor is expected to deliver a String. JDOM throws if the text is not a legal XML
		// name.
		elm.setName((String) newValue);

		fireTreeNodesChanged(path);				
	}	

}
