/*
 * Nine check boxes are stacked in one column above an OK button. Each getter reads its box at the
 * moment it is called, so a caller gets whatever is checked then, whether or not OK was pressed.
 * OK only hides the dialog, so showing the same instance again keeps the earlier choices.
 */
package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the write and filter options that XMLWrite reads, one check box each, checked as
 * XMLWrite's own defaults. OK closes it.
 */
public class XMLWriteOptionDialog extends JDialog implements ActionListener 
{
	/**
	 * Four boxes start checked and five unchecked, and the getters report these values until the
	 * user changes them.
	 */
	private JCheckBox newlineBox         = new JCheckBox("Newlines", true);
	private JCheckBox indentBox          = new JCheckBox("Indent", true);
	private JCheckBox expandBox          = new JCheckBox("Expand Empty Elements", true);
	private JCheckBox trimTextBox        = new JCheckBox("Trim Text", true);
	private JCheckBox omitEncodingBox    = new JCheckBox("Omit Encoding", false);
	private JCheckBox suppressDeclBox    = new JCheckBox("Suppress Declaration", false);
	private JCheckBox filterCommentBox   = new JCheckBox("Filter Comments", false);
	private JCheckBox filterAttributeBox = new JCheckBox("Filter Attributes", false);
	private JCheckBox filterEmptyBox     = new JCheckBox("Filter Empty Elements", false);
	private JButton okBtn = new JButton("OK");

	public XMLWriteOptionDialog() 
	{
		// Zero rows and one column let GridLayout add one row for each box.
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		boxes.add(newlineBox);
		boxes.add(indentBox);
		boxes.add(expandBox);
		boxes.add(trimTextBox);
		boxes.add(omitEncodingBox);
		boxes.add(suppressDeclBox);
		boxes.add(filterCommentBox);
		boxes.add(filterAttributeBox);
		boxes.add(filterEmptyBox);
		JPanel buttons = new JPanel();
		buttons.add(okBtn);
		okBtn.addActionListener(this);
		getContentPane().add(boxes, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		// A null component centres the dialog on the screen.
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e) 
	{
		// Hiding rather than disposing keeps the boxes and their state for the next showing.
		hide();
	}

	public boolean getNewlineOpt() 
	{
		return newlineBox.isSelected();
	}

	public boolean getIndentOpt() 
	{
		return indentBox.isSelected();
	}

	public boolean getExpandOpt() 
	{
		return expandBox.isSelected();
	}

	public boolean getTrimTextOpt() 
	{
		return trimTextBox.isSelected();
	}

	public boolean getOmitEncodingOpt() 
	{
		return omitEncodingBox.isSelected();
	}

	public boolean getSuppressDeclarationOpt() 
	{
		return suppressDeclBox.isSelected();
	}

	public boolean getFilterCommentOpt() 
	{
		return filterCommentBox.isSelected();
	}

	public boolean getFilterAttributeOpt() 
	{
		return filterAttributeBox.isSelected();
	}

	public boolean getFilterEmptyElementOpt() 
	{
		return filterEmptyBox.isSelected();
	}
}
