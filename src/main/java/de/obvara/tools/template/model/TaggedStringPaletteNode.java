package de.obvara.tools.template.model;

/**
 * An entry of a palette of template expressions: a container of entries or
 * an expression to pick.
 * <p>
 * An entry is named by a dotted path ("digestsigner.subject.CN"); its label
 * is the part of the name below its container ("CN").
 */
public abstract class TaggedStringPaletteNode {

	private final String name;

	private final String label;

	protected TaggedStringPaletteNode(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/**
	 * Create a node named <code>name</code> and add it to
	 * <code>parent</code>.
	 */
	protected TaggedStringPaletteNode(TaggedStringPaletteContainer parent, String name) {
		this(name, createLabel(parent.getName(), name));
		parent.addNode(this);
	}

	private static String createLabel(String parentName, String name) {
		if (!parentName.isEmpty() && name.startsWith(parentName + ".")) {
			return name.substring(parentName.length() + 1);
		}
		return name;
	}

	public String getLabel() {
		return label;
	}

	String getName() {
		return name;
	}

}
