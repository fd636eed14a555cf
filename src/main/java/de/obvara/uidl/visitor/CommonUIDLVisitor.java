/*
 * Walks a UIDL model tree by asking each component to accept the visitor. visitFromUI starts at
 * the top component, panels and groups recurse into their children, and the remaining visits do
 * nothing and return null. The top component's visit result goes through an overridable hook, and
 * visitFromUI then returns whatever the result field holds, so subclasses override the visits and
 * the hook to build output.
 */
package de.obvara.uidl.visitor;

import java.util.Iterator;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

public class CommonUIDLVisitor implements IUIDLVisitor {

	private Object result;

	private Object componentResult;

	public Object getComponentResult() {
		return componentResult;
	}

	public Object getResult() {
		return result;
	}

	protected void setComponentResult(Object visitedComponent) {
		this.componentResult = visitedComponent;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object visitFromButton(UIDLButton uidlc) {
		return null;
	}

	public Object visitFromCheckBox(UIDLCheckBox uidlc) {
		return null;
	}

	public Object visitFromComboBox(UIDLComboBox uidlc) {
		return null;
	}

	protected void visitFromContainer(UIDLContainer container) {
		// Children are visited in the order the container's list iterates, and their return values
		// are discarded.
		for (Iterator iter = container.getChildren().iterator(); iter.hasNext();) {
			UIDLComponent child = (UIDLComponent) iter.next();
			child.accept(this);
		}
	}

	public Object visitFromFill(UIDLFill uidlc) {
		return null;
	}

	public Object visitFromGroup(UIDLGroup uidlGroup) {
		visitFromContainer(uidlGroup);
		return null;
	}

	public Object visitFromLabel(UIDLLabel uidlc) {
		return null;
	}

	public Object visitFromPanel(UIDLPanel uidlc) {
		visitFromContainer(uidlc);
		return null;
	}

	public Object visitFromPasswordField(UIDLPasswordField uidlc) {
		return null;
	}

	public Object visitFromTextField(UIDLTextField uidlc) {
		return null;
	}

	public Object visitFromUI(UIDLUI uidlui) {
		Object result = uidlui.getComponent().accept(this);
		setComponentResult(result);
		// This returns the result field, not the local value, so it is null unless setResult was
		// called or the hook is overridden.
		return getResult();
	}

}
