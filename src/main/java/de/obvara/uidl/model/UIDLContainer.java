/*
 * A component that owns an ordered child list plus a value model and a layout; addChild keeps each
 * child's parent link in step with the list.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public abstract class UIDLContainer extends UIDLComponent {

	@JsonManagedReference
	private List<UIDLComponent> children = new ArrayList<>();

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel value;

	private UIDLLayout layout;

	public void addChild(UIDLComponent component) {
		children.add(component);
		component.setParent(this);
	}

	public List<UIDLComponent> getChildren() {
		return children;
	}

	public UIDLLayout getLayout() {
		return layout;
	}

	public UIDLModel getValue() {
		return value;
	}

	/**
	 * The given list replaces the current one as it is; this does not set the parent links of its
	 * entries.
	 */
	public void setChildren(List<UIDLComponent> components) {
		this.children = components;
	}

	public void setLayout(UIDLLayout layout) {
		this.layout = layout;
	}

	public void setValue(UIDLModel value) {
		this.value = value;
	}

}
