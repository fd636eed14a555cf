package de.obvara.tools.tlv.common;

import java.io.IOException;

/**
 * A data object whose value is a sequence of nested BER-TLV data objects.
 */
public class TlvElementBasedComposite extends TlvElementBasedObject {

	private final TlvTemplate template;

	/**
	 * @throws IllegalArgumentException
	 *             if the value is no valid BER-TLV sequence
	 */
	public TlvElementBasedComposite(TlvElement element) {
		super(element);
		try {
			template = TlvTemplate.parse(element.getValue(), 0, element.getLength());
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid nested data in " + element + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The first nested element with tag <code>identifier</code>, or
	 * <code>null</code>.
	 */
	public TlvElement getElementTagged(int identifier) {
		return template.getElementTagged(identifier);
	}

}
