package com.cabaret.document.unknown;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * The type of last resort: it takes any resource as an {@link UnknownDocument}. It is asked for
 * by its id; registered as a bean it would take the resources of the types registered after it.
 */
public class UnknownDocumentType implements IDocumentType {

	@Override
	public boolean accepts(ILocator locator) {
		return true;
	}

	@Override
	public IDocument createDocument(ILocator locator, Object impl, IArgs args) {
		return new UnknownDocument(this, locator);
	}

	@Override
	public String getId() {
		return UnknownDocumentType.class.getName();
	}

}
