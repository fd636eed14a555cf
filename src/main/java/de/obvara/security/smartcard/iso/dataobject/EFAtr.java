package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * The content of EF.ATR (2F01): card capabilities, extended length information and other data
 * objects of the card.
 */
public class EFAtr extends TlvTemplateBasedObject {

	public static final CardFilePath FILE_PATH = new CardFilePath("3F002F01"); //$NON-NLS-1$

	public EFAtr(TlvTemplate template) {
		super(template);
	}

}
