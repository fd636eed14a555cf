package de.obvara.tools.tlv.common;

import de.obvara.tools.hex.HexTools;

import java.util.Objects;

/**
 * A data object read from a TLV template, e.g. an application template or the
 * content of a file.
 * <p>
 * {@link #toString()} prints the class name and the members that
 * {@link #toStringMembers(StringBuilder, int)} lists, one per line.
 */
public class TlvTemplateBasedObject {

	private final TlvTemplate template;

	public TlvTemplateBasedObject(TlvTemplate template) {
		this.template = template;
	}

	/**
	 * The first element with tag <code>identifier</code>, or
	 * <code>null</code>.
	 */
	public TlvElement getElementTagged(int identifier) {
		return template.getElementTagged(identifier);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(" {\n");
		toStringMembers(sb, 1);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Append the line "name = value" at <code>indent</code>, unless the value
	 * equals <code>defaultValue</code>. A nested template based object is
	 * printed with its members, one level deeper.
	 */
	protected void toStringMember(StringBuilder sb, int indent, String name, Object value,
			Object defaultValue) {
		if (Objects.equals(value, defaultValue)) {
			return;
		}
		sb.append("\t".repeat(indent)).append(name).append(" = ");
		if (value instanceof TlvTemplateBasedObject) {
			sb.append(value.getClass().getSimpleName()).append(" {\n");
			((TlvTemplateBasedObject) value).toStringMembers(sb, indent + 1);
			sb.append("\t".repeat(indent)).append("}\n");
		} else {
			sb.append(value).append("\n");
		}
	}

	/**
	 * Append the members at <code>indent</code>; by default every element,
	 * named by its tag in hex.
	 */
	protected void toStringMembers(StringBuilder sb, int indent) {
		for (TlvElement element : template.getElements()) {
			toStringMember(sb, indent, Integer.toHexString(element.getIdentifier()).toUpperCase(),
					HexTools.bytesToHexString(element.getValue()), null);
		}
	}

}
