package de.obvara.tools.template.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of palette entries, e.g. all expressions of the signer's subject.
 */
public class TaggedStringPaletteContainer extends TaggedStringPaletteNode {

	private final List<TaggedStringPaletteNode> nodes = new ArrayList<>();

	/**
	 * Create a root container.
	 */
	public TaggedStringPaletteContainer(String name, String label) {
		super(name, label);
	}

	/**
	 * Create a container named <code>name</code> in <code>parent</code>.
	 */
	public TaggedStringPaletteContainer(TaggedStringPaletteContainer parent, String name) {
		super(parent, name);
	}

	void addNode(TaggedStringPaletteNode node) {
		nodes.add(node);
	}

	/**
	 * The entries in the order they were added.
	 */
	public List<TaggedStringPaletteNode> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

}
