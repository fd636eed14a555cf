package de.obvara.tools.objectsession;

import de.obvara.tools.transaction.IResource;
import de.obvara.tools.transaction.ResourceType;

/**
 * The type of the object session resource; its resource is an
 * {@link IObjectSession}.
 */
public class ObjectSessionType extends ResourceType {

	private static final ObjectSessionType ACTIVE = new ObjectSessionType();

	public static ObjectSessionType get() {
		return ACTIVE;
	}

	private ObjectSessionType() {
		super();
	}

	@Override
	protected IResource createResource() {
		return new ObjectSession();
	}

}
