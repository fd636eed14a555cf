package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A text field whose text is hidden.
 */
public class UIDLPasswordField extends UIDLTextField {

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromPasswordField(this);
	}

}
