package de.obvara.tools.attribute;

/**
 * A key for attributes and attribute change events.
 * <p>
 * Attributes are compared by identity: two instances with the same name are
 * different keys. They are usually held in constants.
 */
public class Attribute {

	private final String name;

	public Attribute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
