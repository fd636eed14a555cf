/*
 * Base of every UI node: it holds the parent link, layout constraint, position and size, tooltip,
 * id and a runtime object, and it dispatches to a visitor through accept. Jackson writes the
 * concrete class name into the "@type" property, so subclasses can be restored when reading.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.uidl.visitor.IUIDLVisitor;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class UIDLComponent {

	/**
	 * Back-reference: Jackson does not write it to JSON and fills it from the owning container's
	 * managed children list when reading.
	 */
	@JsonBackReference
	private UIDLContainer parent;

	private String constraint;

	/**
	 * Holds an arbitrary object set at runtime and is left out of JSON.
	 */
	@JsonIgnore
	private Object impl;

	/**
	 * Offset and width fields all start at -1 until set.
	 */
	private int offsetX = -1;
	private int offsetY = -1;

	@JsonDeserialize(using = UIDLModelDeserializer.class)
	private UIDLModel tooltip;

	private int widthX = -1;
	private int widthY = -1;

	private String id;

	public abstract Object accept(IUIDLVisitor visitor);

	public String getConstraint() {
		return constraint;
	}

	public String getId() {
		return id;
	}

	public Object getImpl() {
		return impl;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public UIDLContainer getParent() {
		return parent;
	}

	public UIDLModel getTooltip() {
		return tooltip;
	}

	public int getWidthX() {
		return widthX;
	}

	public int getWidthY() {
		return widthY;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImpl(Object impl) {
		this.impl = impl;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setParent(UIDLContainer parent) {
		this.parent = parent;
	}

	public void setTooltip(UIDLModel tooltip) {
		this.tooltip = tooltip;
	}

	public void setWidthX(int widthX) {
		this.widthX = widthX;
	}

	public void setWidthY(int widthY) {
		this.widthY = widthY;
	}

}
