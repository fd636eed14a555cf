/*
 * Builds a component tree fluently by keeping the most recently opened panel in current.
 * createPanel nests a new panel and descends into it, createLabel and createTextField add leaves
 * to it, and end climbs one level. For example, createPanel().createLabel("a").end() leaves the
 * panel as the UI's root with one label child, and current becomes null.
 */
package de.obvara.uidl.common;

import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLConstantModel;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

import java.util.NoSuchElementException;

public class UIDLBuilder {

	private UIDLUI ui = new UIDLUI();

	private UIDLComponent current;

	/**
	 * The label is attached only when current is a container, and current itself stays unchanged.
	 */
	public UIDLBuilder createLabel(String text) {
		UIDLLabel label = new UIDLLabel();
		label.setText(new UIDLConstantModel(null, text));
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(label);
		}
		return this;
	}

	public UIDLBuilder createPanel() {
		UIDLPanel panel = new UIDLPanel();
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(panel);
		}
		current = panel;
		return this;
	}

	public UIDLBuilder createTextField(String text) {
		UIDLTextField textField = new UIDLTextField();
		textField.setText(new UIDLConstantModel(null, text));
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(textField);
		}
		return this;
	}

	public UIDLBuilder end() {
		if (current == null) {
			throw new NoSuchElementException();
		}
		// A component without a parent is the top of the tree, so it becomes the UI's root
		// component before current moves up to null.
		if (current.getParent() == null) {
			ui.setComponent(current);
		}
		current = current.getParent();
		return this;
	}

	public UIDLComponent getComponent() {
		return current;
	}

	public UIDLUI getUI() {
		return ui;
	}
}
