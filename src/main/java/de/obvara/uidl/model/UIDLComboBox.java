/*
 * A component with a domain model and a selectedItem model, each read from JSON through
 * UIDLModelDeserializer; accept dispatches to the visitor's combo box method and returns its
 * result.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

public class UIDLComboBox extends UIDLComponent {

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel domain;

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel selectedItem;

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromComboBox(this);
	}

	public UIDLModel getDomain() {
		return domain;
	}

	public UIDLModel getSelectedItem() {
		return selectedItem;
	}

	public void setDomain(UIDLModel domain) {
		this.domain = domain;
	}

	public void setSelectedItem(UIDLModel selectedItem) {
		this.selectedItem = selectedItem;
	}

}
