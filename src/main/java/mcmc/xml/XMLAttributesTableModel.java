package mcmc.xml;

import javax.swing.table.AbstractTableModel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Table of an element's attributes, one row each, with a name and a value column. A value typed
 * into the table is written to the attribute.
 */
public class XMLAttributesTableModel extends AbstractTableModel 
{
	private static final String[] COLUMNS = {"Name", "Value"};

	private Element elm;

	public XMLAttributesTableModel(Element elm) 
	{
		this.elm = elm;
	}

	public int getRowCount() 
	{
		return elm.getAttributes().size();
	}

	public int getColumnCount() 
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column) 
	{
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) 
	{
		Attribute att = (Attribute) elm.getAttributes().get(row);
		if (column == 0) return att.getQualifiedName();
		return att.getValue();
	}

	public boolean isCellEditable(int row, int column) 
	{
		return column == 1;
	}

	public void setValueAt(Object value, int row, int column) 
	{
		Attribute att = (Attribute) elm.getAttributes().get(row);
		att.setValue((String) value);
		fireTableCellUpdated(row, column);
	}
}
