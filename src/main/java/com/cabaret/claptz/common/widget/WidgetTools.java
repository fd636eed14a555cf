package com.cabaret.claptz.common.widget;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Builds widgets from {@link IWidgetDefinition}s. The known type is
 * {@link IWidgetDefinition#TYPE_TOOLITEM}.
 */
public class WidgetTools {

	/**
	 * Add the items of the children of <code>definition</code> to <code>item</code>: a tool item
	 * for each action, a group (after a separator) for each composite child.
	 */
	private static void addItems(WidgetItem item, ToolBar toolBar, IWidgetDefinition definition, IFunctorCall call) {
		for (IWidgetDefinition child : definition.getChildren()) {
			if (child.getAction() != null) {
				item.add(new WidgetItem(toolBar, child.getAction(), call));
			} else if (child.isComposite()) {
				if (toolBar.getItemCount() > 0) {
					new ToolItem(toolBar, SWT.SEPARATOR);
				}
				WidgetItem group = new WidgetItem();
				item.add(group);
				addItems(group, toolBar, child, call);
			}
		}
	}

	/**
	 * Build the widget of <code>definition</code> in <code>parent</code>. Its actions are asked and
	 * performed with a call of <code>owner</code> with <code>args</code> (both may be null).
	 * 
	 * @return The root item, or null if <code>definition</code> is null
	 * @throws IllegalArgumentException
	 *             if the type of the definition is not known
	 */
	public static IWidgetItem build(Object owner, Composite parent, IWidgetDefinition definition, IArgs args) {
		if (definition == null) {
			return null;
		}
		if (!IWidgetDefinition.TYPE_TOOLITEM.equals(definition.getType())) {
			throw new IllegalArgumentException("unknown widget type '" + definition.getType() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		WidgetItem root = new WidgetItem();
		addItems(root, toolBar, definition, new FunctorCall(owner, args));
		return root;
	}

	private WidgetTools() {
	}

}
