/*
 * Declares nine visit methods, one per component class, each returning any Object, so one pass
 * over the tree, such as a renderer building widgets, picks its behaviour by the component's
 * runtime type without casts.
 */
package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;

/**
 * Visits the components of a UIDL tree; each component's accept calls the method for its kind.
 */
public interface IUIDLVisitor {

	public Object visitFromButton(UIDLButton uidlc);

	public Object visitFromCheckBox(UIDLCheckBox uidlc);

	public Object visitFromComboBox(UIDLComboBox uidlc);

	public Object visitFromFill(UIDLFill uidlc);

	public Object visitFromGroup(UIDLGroup uidlc);

	public Object visitFromLabel(UIDLLabel uidlc);

	public Object visitFromPanel(UIDLPanel uidlc);

	/**
	 * UIDLPasswordField extends UIDLTextField but overrides accept to land here, so a password
	 * field never reaches visitFromTextField.
	 */
	public Object visitFromPasswordField(UIDLPasswordField uidlc);

	public Object visitFromTextField(UIDLTextField uidlc);

}
