/*
 * A component with selected and text models, each read from JSON through UIDLModelDeserializer, so
 * a plain string becomes a constant or "@" bean model; accept dispatches to the visitor's checkbox
 * method.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLCheckBox extends UIDLComponent {

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel selected;
	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel text;

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromCheckBox(this);
	}

	public UIDLModel getSelected() {
		return selected;
	}

	public UIDLModel getText() {
		return text;
	}

	public void setSelected(UIDLModel selected) {
		this.selected = selected;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
