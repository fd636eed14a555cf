package com.cabaret.claptz.common.widget;

import de.obvara.tools.action.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a widget definition tree; a new node is added to the children of its parent. A node
 * without type has the type of its parent.
 */
public class WidgetDefinition implements IWidgetDefinition {

	/**
	 * A leaf of <code>parent</code> that shows <code>action</code>.
	 */
	public static WidgetDefinition create(WidgetDefinition parent, Action action) {
		WidgetDefinition definition = new WidgetDefinition(parent);
		definition.action = action;
		return definition;
	}

	private final WidgetDefinition parent;

	private final List<IWidgetDefinition> children = new ArrayList<>();

	private Action action;

	private String type;

	private boolean composite;

	/**
	 * A new node, the last child of <code>parent</code> (null for a root).
	 */
	public WidgetDefinition(WidgetDefinition parent) {
		super();
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	@Override
	public Action getAction() {
		return action;
	}

	@Override
	public List<IWidgetDefinition> getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public String getType() {
		if (type == null && parent != null) {
			return parent.getType();
		}
		return type;
	}

	@Override
	public boolean isComposite() {
		return composite;
	}

	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	public void setType(String type) {
		this.type = type;
	}

}
