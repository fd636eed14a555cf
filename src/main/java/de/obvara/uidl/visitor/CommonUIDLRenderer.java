/*
 * Extends the common visitor with a container and a registry of components keyed by reference.
 */
package de.obvara.uidl.visitor;

import java.util.HashMap;
import java.util.Map;

public class CommonUIDLRenderer extends CommonUIDLVisitor implements
		IUIDLRenderer {
	private Object container;

	/**
	 * A repeated key replaces the earlier entry, and looking up an unknown key returns null.
	 */
	private final Map<String, Object> components = new HashMap<String, Object>();

	public CommonUIDLRenderer() {
	}

	public CommonUIDLRenderer(Object container) {
		super();
		setContainer(container);
	}

	public Map<String, Object> getComponents() {
		return components;
	}

	public Object getContainer() {
		return container;
	}

	public Object lookupComponent(String appRef) {
		return components.get(appRef);
	}

	protected void registerComponent(String appref, Object component) {
		components.put(appref, component);
	}

	@Override
	protected void setComponentResult(Object visitedComponent) {
		super.setComponentResult(visitedComponent);
		// Because visitFromUI returns getResult, this makes it return the top component's visit
		// result.
		setResult(visitedComponent);
	}

	public void setContainer(Object container) {
		this.container = container;
	}

}
