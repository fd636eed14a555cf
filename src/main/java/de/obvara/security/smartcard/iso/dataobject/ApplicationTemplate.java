/*
 * Reads an application template by looking up its known child tags inside the wrapped TLV
 * template. Each getter returns a typed wrapper, the raw element, or a default when the child is
 * absent. toStringMembers prints all of these through the same getters.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * Defines the application template
 *
 */
public class ApplicationTemplate extends TlvTemplateBasedObject {

	// '5F50'
	public static final int TAG_URL = 0x5F50;

	// '73'
	public static final int TAG_DISCRETIONARY_TEMPLATE = 0x73;

	// '53'
	public static final int TAG_DISCRETIONARY_DATA = 0x53;

	// '52'
	public static final int TAG_COMMAND_APDU = 0x52;

	// '51'
	public static final int TAG_FILE_REFERENCE = 0x51;

	// '50'
	public static final int TAG_APPLICATION_LABEL = 0x50;

	// '61'
	public static final int TAG = 0x61; // 97

	/**
	 * Same value as TAG, so getApplicationDO looks for a template of the same tag nested inside
	 * this one.
	 */
	public static final int TAG_APPLICATION_DO = 0x61; // 97

	public ApplicationTemplate(TlvTemplate element) {
		super(element);
	}

	public TlvElement getApplicationDO() {
		return getElementTagged(TAG_APPLICATION_DO);
	}

	public ApplicationIdentifier getApplicationIdentifier() {
		TlvElement element = getElementTagged(ApplicationIdentifier.TAG);
		// Null when the template has no 0x4F child.
		return element != null ? new ApplicationIdentifier(element) : null;
	}

	public String getApplicationLabel() {
		TlvElement element = getElementTagged(TAG_APPLICATION_LABEL);
		// A missing label gives an empty string, not null. The bytes are decoded with the platform
		// default charset.
		return element != null ? new String(element.getValue()) : ""; //$NON-NLS-1$
	}

	public TlvElement getCommandAPDU() {
		return getElementTagged(TAG_COMMAND_APDU);
	}

	public TlvElement getDiscretionaryData() {
		return getElementTagged(TAG_DISCRETIONARY_DATA);
	}

	public TlvElement getDiscretionaryTemplate() {
		return getElementTagged(TAG_DISCRETIONARY_TEMPLATE);
	}

	public CardFilePath getFileReference() {
		TlvElement element = getElementTagged(TAG_FILE_REFERENCE);
		// The raw value bytes become the path; null when the child is missing.
		return element != null ? new CardFilePath(element.getValue()) : null;
	}

	public TlvElement getURL() {
		return getElementTagged(TAG_URL);
	}

	/**
	 * Every member is printed, including absent ones, which the getters report as null or an empty
	 * label.
	 */
	protected void toStringMembers(StringBuilder sb, int indent) {
		toStringMember(sb, indent, "applicationIdentifier", //$NON-NLS-1$
				getApplicationIdentifier(), null);
		toStringMember(sb, indent, "applicationLabel", //$NON-NLS-1$
				getApplicationLabel(), null);
		toStringMember(sb, indent, "applicationDO", //$NON-NLS-1$
				getApplicationDO(), null);
		toStringMember(sb, indent, "commandAPDU", //$NON-NLS-1$
				getCommandAPDU(), null);
		toStringMember(sb, indent, "discretionaryData", //$NON-NLS-1$
				getDiscretionaryData(), null);
		toStringMember(sb, indent, "discretionaryTemplate", //$NON-NLS-1$
				getDiscretionaryTemplate(), null);
		toStringMember(sb, indent, "fileReference", //$NON-NLS-1$
				getFileReference(), null);
		toStringMember(sb, indent, "url", //$NON-NLS-1$
				getURL(), null);
	}

}
