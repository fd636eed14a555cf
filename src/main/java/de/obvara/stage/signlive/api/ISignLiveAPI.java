package de.obvara.stage.signlive.api;

import de.obvara.tools.functor.IArgs;

/**
 * The signing API of the program for other programs working in the same process: signatures,
 * hashes, time-stamps and their verification on files, each operation configured by its args.
 */
public interface ISignLiveAPI {

	/**
	 * Put the document and its detached signature together into an attached signature.
	 */
	public Object attachSignature(IArgs args) throws SignLiveAPIException;

	public void connect(IArgs args) throws SignLiveAPIException;

	/**
	 * Split an attached signature into the document and its detached signature.
	 */
	public Object detachSignature(IArgs args) throws SignLiveAPIException;

	public Object digestDocument(IArgs args) throws SignLiveAPIException;

	public void disconnect() throws SignLiveAPIException;

	public Object signDocument(IArgs args) throws SignLiveAPIException;

	public Object signDocuments(IArgs args) throws SignLiveAPIException;

	public Object timestampDocument(IArgs args) throws SignLiveAPIException;

	/**
	 * @return the validation state of the signatures
	 */
	public Object validateDocument(IArgs args) throws SignLiveAPIException;

}
