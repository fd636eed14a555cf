package de.obvara.tools.string;

import java.util.Collection;

/**
 * Builds an indented, multi-line text representation of an object tree.
 * <p>
 * An {@link IPrettyPrintable} value prints itself; its members are indented
 * one level deeper than the member holding it. The elements of a
 * {@link Collection} are printed as members "[0]", "[1]", ... Any other
 * value is printed by {@link String#valueOf(Object)}.
 */
public class PrettyPrinter {

	private static final String INDENT = "  "; //$NON-NLS-1$

	/**
	 * The representation of <code>value</code>.
	 */
	public static String toString(Object value) {
		PrettyPrinter pp = new PrettyPrinter();
		if (value instanceof IPrettyPrintable) {
			// the members of the top level object are not indented
			((IPrettyPrintable) value).toString(pp);
		} else {
			pp.appendValue(value);
		}
		return pp.toString();
	}

	private final StringBuilder buffer = new StringBuilder();

	private int level;

	/**
	 * Append a member on a line of its own, as "name = value", or "name
	 * (description) = value" when <code>description</code> is not
	 * <code>null</code>.
	 */
	public void appendMember(String name, Object value, String description) {
		if (buffer.length() > 0) {
			buffer.append(StringTools.LS);
		}
		for (int i = 0; i < level; i++) {
			buffer.append(INDENT);
		}
		buffer.append(name);
		if (description != null) {
			buffer.append(" (").append(description).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append(" = "); //$NON-NLS-1$
		appendValue(value);
	}

	/**
	 * Append <code>value</code> as is.
	 */
	public void appendString(String value) {
		buffer.append(value);
	}

	private void appendValue(Object value) {
		if (value instanceof IPrettyPrintable) {
			level++;
			try {
				((IPrettyPrintable) value).toString(this);
			} finally {
				level--;
			}
		} else if (value instanceof Collection) {
			level++;
			try {
				int index = 0;
				for (Object element : (Collection<?>) value) {
					appendMember("[" + index + "]", element, null); //$NON-NLS-1$ //$NON-NLS-2$
					index++;
				}
			} finally {
				level--;
			}
		} else {
			buffer.append(String.valueOf(value));
		}
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

}
