package com.cabaret.claptz.common.widget;

import de.obvara.tools.action.Action;

import java.util.List;

/**
 * Describes a widget to build with {@link WidgetTools#build}: a tree whose composite nodes group
 * their children and whose leaves show an action.
 */
public interface IWidgetDefinition {

	/**
	 * The type of a tool bar: the composite root becomes a tool bar, its groups are parted by
	 * separators and its actions become tool items.
	 */
	public static final String TYPE_TOOLITEM = "toolitem"; //$NON-NLS-1$

	/**
	 * The action shown by this node, or null.
	 */
	public Action getAction();

	public List<IWidgetDefinition> getChildren();

	/**
	 * The type of widget, e.g. {@link #TYPE_TOOLITEM}.
	 */
	public String getType();

	/**
	 * <code>true</code> if this node groups its children.
	 */
	public boolean isComposite();

}
