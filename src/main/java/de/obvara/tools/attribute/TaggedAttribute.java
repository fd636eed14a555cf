package de.obvara.tools.attribute;

import java.util.Objects;

/**
 * An attribute key combined with a tag, so that one {@link Attribute} can
 * hold separate values per tag. Two tagged attributes are equal when their
 * attributes are the same and their tags are equal.
 */
public class TaggedAttribute {

	private final Attribute attribute;

	private final Object tag;

	public TaggedAttribute(Attribute attribute, Object tag) {
		this.attribute = attribute;
		this.tag = tag;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TaggedAttribute)) {
			return false;
		}
		TaggedAttribute other = (TaggedAttribute) obj;
		return attribute == other.attribute && Objects.equals(tag, other.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attribute, tag);
	}

	@Override
	public String toString() {
		return attribute + "[" + tag + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
