/*
 * A component with one text model; a plain JSON string becomes a constant or "@" bean model, and
 * accept uses the visitor's label method.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLLabel extends UIDLComponent {

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel text;

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromLabel(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}
