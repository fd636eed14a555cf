package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A plain container of components.
 */
public class UIDLPanel extends UIDLContainer {

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromPanel(this);
	}

}
