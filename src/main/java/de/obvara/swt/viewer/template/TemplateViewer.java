/*
 * Edits a template as an ordered list of nodes: text literals and variable expressions. The add
 * button opens a popup menu built from a palette tree of containers and expressions, followed by
 * optional entries for a custom variable, a space, a newline and a free literal. Literals and
 * custom variables are edited in an InputDialog and added only if the dialog returns 0. The list
 * can be read and written as one template string: getStringValue joins each node's toTemplate
 * text, and setStringValue parses a string with TaggedStringParser. Up and down move the selected
 * node within the stored list itself.
 */
package de.obvara.swt.viewer.template;

import de.obvara.swt.dialog.InputDialog;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.tools.expression.TaggedStringExpression;
import de.obvara.tools.expression.TaggedStringLiteral;
import de.obvara.tools.expression.TaggedStringNode;
import de.obvara.tools.expression.TaggedStringParser;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ListRelationHandler;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("serial")
public class TemplateViewer extends AbstractObjectListViewer<List<TaggedStringNode>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One listener shared by every palette menu item; it reads the palette expression stored in
	 * the item's data.
	 */
	private SelectionListener listenTextVariableSelected;

	/**
	 * Palette shown in the add menu, built lazily by getVariableSet unless one is set explicitly.
	 */
	private TaggedStringPaletteContainer variableSet;

	private boolean allowCustomVariable = true;

	private boolean allowSpace = true;

	private boolean allowNewline = true;

	private boolean allowLiteral = true;

	/**
	 * Kept so the previous popup can be disposed before a new one is built, so at most one stays
	 * undisposed.
	 */
	private Menu lastPopupMenu;

	public TemplateViewer(Composite parent, int style) {
		// Default height hint of 15.
		this(parent, style, 15);
	}

	public TemplateViewer(Composite parent, int style, int heightHint) {
		super(parent, style, heightHint);
	}

	protected Menu createMenu() {
		// Entries appear in this order: the palette tree, then the custom-variable entry after its
		// own separator, then a separator that is always added, then the space, newline and
		// literal entries, each shown only if its flag is set.
		Menu menu = new Menu(getControl().getShell(), SWT.POP_UP);
		populateMenu(menu, getVariableSet());
		if (isAllowCustomVariable()) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Msg.getString("TemplateViewer.MenuAddVariableLabel"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextVariable();
				}

			});
		}
		new MenuItem(menu, SWT.SEPARATOR);
		if (isAllowSpace()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Msg.getString("TemplateViewer.MenuAddSpaceLabel"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Space and newline are added as ready-made literals without a dialog.
					TaggedStringLiteral element = new TaggedStringLiteral(" ");
					elementAdd(element);
				}

			});
		}
		if (isAllowNewline()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Msg.getString("TemplateViewer.MenuAddNewlineLabel"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TaggedStringLiteral element = new TaggedStringLiteral("\n");
					elementAdd(element);
				}

			});
		}
		if (isAllowLiteral()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Msg.getString("TemplateViewer.MenuAddLiteralLabel"));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextLiteral();
				}

			});
		}
		return menu;
	}

	protected Menu createMenu(Menu parent, TaggedStringPaletteContainer container) {
		MenuItem result = new MenuItem(parent, SWT.CASCADE);
		result.setText(container.getLabel());
		// Cascade item whose submenu receives the container's children from populateMenu.
		Menu menu = new Menu(result);
		result.setMenu(menu);
		return menu;
	}

	protected MenuItem createMenuItem(Menu parent, TaggedStringPaletteExpression expression) {
		MenuItem mi = new MenuItem(parent, SWT.PUSH);
		mi.setText(expression.getLabel());
		// Storing the palette expression as item data lets the shared listener find it in
		// elementAddTextVariable(Widget).
		mi.setData(expression);
		mi.addSelectionListener(listenTextVariableSelected);
		return mi;
	}

	protected TaggedStringPaletteContainer createVariableSet() {
		// Root container with empty label and id; only its children appear in the menu, as three
		// submenus of four expressions each.
		TaggedStringPaletteContainer result = new TaggedStringPaletteContainer("", ""); //$NON-NLS-1$
		TaggedStringPaletteContainer variableSet = new TaggedStringPaletteContainer(result, "digestsigner.subject"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.subject.CN"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.subject.O"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.subject.OU"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.subject.C"); //$NON-NLS-1$
		variableSet = new TaggedStringPaletteContainer(result, "digestsigner.issuer"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.issuer.CN"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.issuer.O"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.issuer.OU"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "digestsigner.issuer.C"); //$NON-NLS-1$
		variableSet = new TaggedStringPaletteContainer(result, "info"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "info.Name"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "info.Reason"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "info.Location"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(variableSet, "info.ContactInfo"); //$NON-NLS-1$
		return result;
	}

	@Override
	protected void elementAdd() {
		// Adding never inserts directly; it only opens the popup menu centered on the add button.
		popup(getBtnAdd());
	}

	protected void elementAddTextLiteral() {
		// Starts from an empty literal and adds it only if the edit dialog is confirmed.
		TaggedStringLiteral element1 = new TaggedStringLiteral("");
		if (elementEditTextLiteral(element1)) {
			elementAdd(element1);
		}
	}

	protected void elementAddTextVariable() {
		TaggedStringExpression element1 = new TaggedStringExpression("");
		if (elementEditTextVariable(element1)) {
			elementAdd(element1);
		}
	}

	protected void elementAddTextVariable(Widget widget) {
		// The item data is always a palette expression, set in createMenuItem, and its expression
		// text becomes a new expression node.
		TaggedStringPaletteExpression expression = (TaggedStringPaletteExpression) widget.getData();
		elementAdd(new TaggedStringExpression(expression.getExpression()));
	}

	@Override
	protected void elementDown() {
		TaggedStringNode element = (TaggedStringNode) getSingleSelection();
		List<TaggedStringNode> collection = basicGetValue();
		int index = collection.indexOf(element);
		// Example: in a list of three nodes, index 1 moves to index 2 and index 2, the last one,
		// stays put; a node not found gives -1 and nothing happens.
		if (index >= 0 && index < collection.size() - 1) {
			// Remove then insert at index + 1; after removal that index lies just past the node's
			// old neighbour.
			collection.remove(element);
			collection.add(index + 1, element);
			setSingleSelection(element);
			updateView();
		}
	}

	@Override
	protected Object elementEdit(Object element, boolean editMode) {
		// The node is changed in place and the same object is returned whether the dialog is
		// confirmed or cancelled.
		TaggedStringNode rem = (TaggedStringNode) element;
		if (rem != null) {
			if (rem instanceof TaggedStringLiteral) {
				elementEditTextLiteral((TaggedStringLiteral) rem);
			} else {
				elementEditTextVariable((TaggedStringExpression) rem);
			}
		}
		return element;
	}

	protected boolean elementEditTextLiteral(TaggedStringLiteral element) {
		InputDialog dialog = new InputDialog(getControl().getShell(),
				Msg.getString("TemplateViewer.DialogLiteralEditTitle"),
				Msg.getString("TemplateViewer.DialogLiteralEditLabel"), null, element.getText(), false);
		// Literals may span lines, so this dialog is multi-line while the variable dialog is not.
		dialog.setMultiline(true);
		// An open result of 0 counts as confirmation; any other result leaves the element
		// unchanged.
		if (dialog.open() == 0) {
			element.setText(dialog.getValue());
			return true;
		} else {
			return false;
		}
	}

	protected boolean elementEditTextVariable(TaggedStringExpression element) {
		InputDialog dialog = new InputDialog(getControl().getShell(),
				Msg.getString("TemplateViewer.DialogVariableEditTitle"),
				Msg.getString("TemplateViewer.DialogVariableEditLabel"), null, element.getExpression(), false);
		if (dialog.open() == 0) {
			element.setExpression(dialog.getValue());
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void elementUp() {
		TaggedStringNode element = (TaggedStringNode) getSingleSelection();
		List<TaggedStringNode> collection = basicGetValue();
		int index = collection.indexOf(element);
		// The first node (index 0) and a node not in the list (index -1) are not moved.
		if (index > 0) {
			collection.remove(element);
			collection.add(index - 1, element);
			setSingleSelection(element);
			updateView();
		}
	}

	public String getStringValue() {
		List<TaggedStringNode> value = getValue();
		StringBuilder sb = new StringBuilder();
		// Joins the template text of each node in list order.
		for (TaggedStringNode node : value) {
			sb.append(node.toTemplate());
		}
		return sb.toString();
	}

	public TaggedStringPaletteContainer getVariableSet() {
		if (variableSet == null) {
			variableSet = createVariableSet();
		}
		return variableSet;
	}

	@Override
	protected void init() {
		super.init();
		// The list handler and a single blank column render the nodes; headers are hidden by
		// isHeaderVisible.
		setRelationProvider(new ListRelationHandler());
		addColumn(" ", 200, SWT.NONE);
	}

	@Override
	protected void initMemberVariables(Object... data) {
		super.initMemberVariables(data);
		// Created here so it exists before createMenuItem attaches it to palette items.
		listenTextVariableSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAddTextVariable(e.widget);
			}

		};
	}

	public boolean isAllowCustomVariable() {
		return allowCustomVariable;
	}

	public boolean isAllowLiteral() {
		return allowLiteral;
	}

	public boolean isAllowNewline() {
		return allowNewline;
	}

	public boolean isAllowSpace() {
		return allowSpace;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	protected void populateMenu(Menu root, TaggedStringPaletteContainer container) {
		// Recurses depth-first: containers become cascading submenus and expressions become push
		// items; other node types are skipped.
		for (TaggedStringPaletteNode paletteNode : container.getNodes()) {
			if (paletteNode instanceof TaggedStringPaletteContainer) {
				TaggedStringPaletteContainer variableSet = (TaggedStringPaletteContainer) paletteNode;
				Menu menu = createMenu(root, variableSet);
				populateMenu(menu, variableSet);
			} else if (paletteNode instanceof TaggedStringPaletteExpression) {
				TaggedStringPaletteExpression model = (TaggedStringPaletteExpression) paletteNode;
				createMenuItem(root, model);
			}
		}
	}

	protected void popup(Button source) {
		Rectangle bounds = source.getBounds();
		// Shifting right by one halves the size, so an 80x24 button gives (40, 12), the button
		// center, converted to display coordinates.
		Point location = source.toDisplay(new Point(bounds.width >> 1, bounds.height >> 1));
		// Disposes the previous popup, unless already disposed, before building a fresh one that
		// reflects the current flags and palette.
		if (lastPopupMenu != null && !lastPopupMenu.isDisposed()) {
			lastPopupMenu.dispose();
		}
		Menu popupMenu = createMenu();
		lastPopupMenu = popupMenu;
		popupMenu.setLocation(location.x, location.y);
		popupMenu.setVisible(true);
	}

	public void setAllowCustomVariable(boolean allowCustomVariable) {
		this.allowCustomVariable = allowCustomVariable;
	}

	public void setAllowLiteral(boolean allowLiteral) {
		this.allowLiteral = allowLiteral;
	}

	public void setAllowNewline(boolean allowNewline) {
		this.allowNewline = allowNewline;
	}

	public void setAllowSpace(boolean allowSpace) {
		this.allowSpace = allowSpace;
	}

	public void setStringValue(String stringValue) {
		List<TaggedStringNode> collection;
		// An empty or null string gives an empty list, and a parse IOException also falls back to
		// an empty list instead of propagating.
		if (StringTools.isEmpty(stringValue)) {
			collection = new ArrayList<TaggedStringNode>();
		} else {
			TaggedStringParser parser = new TaggedStringParser();
			try {
				collection = parser.parse(stringValue);
			} catch (IOException e) {
				collection = new ArrayList<TaggedStringNode>();
			}
		}
		setValue(collection);
	}

	public void setVariableSet(TaggedStringPaletteContainer variableSet) {
		// Replacing the palette takes effect the next time the add menu is opened, because each
		// popup is rebuilt.
		this.variableSet = variableSet;
	}

}
