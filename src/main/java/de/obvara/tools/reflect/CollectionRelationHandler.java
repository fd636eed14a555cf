package de.obvara.tools.reflect;

import java.util.Collection;

/**
 * An {@link IRelationHandler} for an owner that is a {@link Collection}: the related objects are
 * its elements.
 */
public class CollectionRelationHandler extends RelationHandlerAdapter {

	@Override
	public Object[] get(Object owner) {
		if (owner == null) {
			return new Object[0];
		}
		return ((Collection<?>) owner).toArray();
	}

}
