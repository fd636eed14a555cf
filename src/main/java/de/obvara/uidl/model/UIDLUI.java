package de.obvara.uidl.model;

/**
 * A UI description: the root of a component tree.
 */
public class UIDLUI {

	private UIDLComponent component;

	public UIDLComponent getComponent() {
		return component;
	}

	public void setComponent(UIDLComponent component) {
		this.component = component;
	}

}
