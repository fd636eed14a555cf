package de.obvara.tools.reflect;

/**
 * An {@link IRelationHandler} without related objects. Subclasses override what they need.
 */
public class RelationHandlerAdapter implements IRelationHandler {

	@Override
	public Object[] get(Object owner) {
		return new Object[0];
	}

}
