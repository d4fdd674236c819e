package mcmc.xml;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The element popup menu of the editor tree. The fixed items go straight to the owner panel,
 * which compares their commands by identity. The sibling and child submenus list the element names
 * the DTD allows; a name chosen there is passed on to the owner after noting which submenu it
 * came from.
 */
public class XMLEditorElementPopup implements ActionListener {

	private XMLEditorPanel owner;
	private JMenu siblingMenu = new JMenu("Insert Sibling");
	private JMenu childMenu = new JMenu("Insert Child");
	private boolean insertChildFlag = false;

	public XMLEditorElementPopup(XMLEditorPanel owner) {
		this.owner = owner;
	}

	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		addItem(menu, "Expand");
		addItem(menu, "Collapse");
		menu.addSeparator();
		addItem(menu, "Copy");
		addItem(menu, "Paste");
		addItem(menu, "Duplicate");
		addItem(menu, "Delete");
		menu.addSeparator();
		addItem(menu, "New Sibling");
		addItem(menu, "New Child");
		addItem(menu, "DocType");
		menu.addSeparator();
		menu.add(siblingMenu);
		menu.add(childMenu);
		return menu;
	}

	private void addItem(JPopupMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(owner);
		menu.add(item);
	}

	public void setSiblingMenu(Object[] names) {
		setMenu(siblingMenu, names);
	}

	public void setChildMenu(Object[] names) {
		setMenu(childMenu, names);
	}

	private void setMenu(JMenu menu, Object[] names) {
		menu.removeAll();
		if (names == null) return;
		for (int i = 0; i < names.length; i++) {
			JMenuItem item = new JMenuItem((String) names[i]);
			item.addActionListener(this);
			menu.add(item);
		}
	}

	public boolean getInsertChildFlag() {
		return insertChildFlag;
	}

	public void actionPerformed(ActionEvent e) {
		insertChildFlag = childMenu.isMenuComponent((Component) e.getSource());
		owner.actionPerformed(e);
	}
}
