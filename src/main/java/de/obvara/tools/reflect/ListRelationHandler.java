package de.obvara.tools.reflect;

import java.util.List;

/**
 * An {@link IRelationHandler} for an owner that is a {@link List}: the related objects are its
 * elements in list order.
 */
public class ListRelationHandler extends RelationHandlerAdapter {

	@Override
	public Object[] get(Object owner) {
		if (owner == null) {
			return new Object[0];
		}
		return ((List<?>) owner).toArray();
	}

}
