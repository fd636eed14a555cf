/*
 * A component with a text model and an onSelection model, each read from JSON through
 * UIDLModelDeserializer; accept dispatches to the visitor's button method.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLButton extends UIDLComponent {

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel text;

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel onSelection;

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromButton(this);
	}

	public UIDLModel getOnSelection() {
		return onSelection;
	}

	public UIDLModel getText() {
		return text;
	}

	public void setOnSelection(UIDLModel onAction) {
		this.onSelection = onAction;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
