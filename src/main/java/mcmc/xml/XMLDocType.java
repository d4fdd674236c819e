/*
 * The constructor fills the three text fields from the document and builds the modal dialog.
 * display() blocks until OK or Cancel hides it, and the caller then reads hasChanged() and
 * getDocType(). Only OK sets changed, so Cancel or closing the window reports no change.
 */
package mcmc.xml;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.DocType;
import org.jdom.Document;

/**
 * Modal dialog for a document's DOCTYPE: element name, public id and system id. OK applies the
 * fields to the document's own DocType, or to a new one when the document has none; Cancel
 * changes nothing.
 */
public class XMLDocType implements ActionListener {

	/**
	 * The document's DocType, or null until OK builds one for a document that had none; this same
	 * object is edited and returned.
	 */
	private DocType docType;
	private boolean changed = false;

	private JDialog dialog = new JDialog();
	private JTextField elementName = new JTextField(30);
	private JTextField publicID = new JTextField(30);
	private JTextField systemID = new JTextField(30);
	private JButton okBtn = new JButton("OK");
	private JButton cancelBtn = new JButton("Cancel");

	public XMLDocType(Document doc) {
		docType = doc.getDocType();
		if (docType != null) {
			elementName.setText(docType.getElementName());
			publicID.setText(docType.getPublicID());
			systemID.setText(docType.getSystemID());
		}
		else {
			// With no DOCTYPE, the root element's name is offered and both ids start empty.
			elementName.setText(doc.getRootElement().getName());
		}

		JPanel fields = new JPanel(new GridLayout(3, 2));
		fields.add(new JLabel("Element Name:"));
		fields.add(elementName);
		fields.add(new JLabel("Public ID:"));
		fields.add(publicID);
		fields.add(new JLabel("System ID:"));
		fields.add(systemID);

		JPanel buttons = new JPanel();
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		dialog.setTitle("DocType");
		// Because the dialog is modal, display() returns only after actionPerformed hides it.
		dialog.setModal(true);
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
	}

	public void display() {
		dialog.show();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okBtn) {
			if (docType == null) {
				// A DocType built here is not set on the document; the caller gets it from
				// getDocType().
				docType = new DocType(elementName.getText());
			}
			else {
				docType.setElementName(elementName.getText());
			}
			// An empty field leaves that id out of the DOCTYPE.
			docType.setPublicID(publicID.getText().equals("") ? null : publicID.getText());
			docType.setSystemID(systemID.getText().equals("") ? null : systemID.getText());
			changed = true;
		}
		// Both buttons end here, so Cancel does nothing but hide the dialog.
		dialog.hide();
	}

	public boolean hasChanged() {
		return changed;
	}

	public DocType getDocType() {
		return docType;
	}
}
