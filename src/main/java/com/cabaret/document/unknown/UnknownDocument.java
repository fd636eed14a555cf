package com.cabaret.document.unknown;

import de.obvara.document.common.CommonDocument;
import de.obvara.tools.locator.ILocator;

/**
 * A document whose type could not be recognized: only its resource is known, it has no content
 * and no pages.
 */
public class UnknownDocument extends CommonDocument {

	public UnknownDocument(UnknownDocumentType type, ILocator locator) {
		super(type, locator, null);
	}

}
