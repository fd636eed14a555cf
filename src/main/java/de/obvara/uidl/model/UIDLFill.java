package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * An empty component taking up the free space.
 */
public class UIDLFill extends UIDLComponent {

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromFill(this);
	}

}
