package mcmc.xml;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Follows the edits of an XMLTreeModel in its tree: an inserted node is made visible by
 * expanding its parent and scrolling to it.
 */
public class XMLTreeModelListener implements TreeModelListener 
{
	private XMLTree tree;

	public XMLTreeModelListener(XMLTree tree) 
	{
		this.tree = tree;
	}

	public void treeNodesInserted(TreeModelEvent e) 
	{
		TreePath parentpath = e.getTreePath();
		Object[] children = e.getChildren();
		tree.expandPath(parentpath);
		if (children != null && children.length > 0) 
		{
			tree.scrollPathToVisible(parentpath.pathByAddingChild(children[0]));
		}
	}

	public void treeNodesChanged(TreeModelEvent e) 
	{
	}

	public void treeNodesRemoved(TreeModelEvent e) 
	{
	}

	public void treeStructureChanged(TreeModelEvent e) 
	{
	}
}
