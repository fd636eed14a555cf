package com.cabaret.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.ISignatureContainer;

/**
 * A session signing documents one after the other with one signer (so the user authenticates
 * once).
 */
public interface IDocumentSignerSession {

	public ISigner getSigner();

	/**
	 * Sign <code>document</code> and write the signature container.
	 */
	public ISignatureContainer sign(IDocument document) throws DocumentSignerException;

	/**
	 * End the session and release the signer.
	 */
	public void stop();

}
