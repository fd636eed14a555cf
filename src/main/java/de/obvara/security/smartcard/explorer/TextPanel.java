/*
 * Detail panel showing a label and text supplied by its creator, used for read-only views such as
 * the PKCS#15 parts.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextPanel extends CardDetailPanel {

	private String label = "";

	private String text = "";

	private JTextArea cText;

	public TextPanel(String label, String text) {
		super();
		init();
		setLabel(label);
		setText(text);
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// Text changed later through setText reaches the area only at the next eventShow.
		cText.setText(getText());
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(cText);
		add(scrollPane);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setText(String text) {
		this.text = text;
	}

}
