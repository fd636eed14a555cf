package de.obvara.signlive.api.wrapper;

import java.util.Map;

/**
 * Version-neutral facade over the signing service. Arguments are passed as plain maps. Results
 * come back in a layout that depends on the implementing API version, so callers should not rely
 * on a fixed shape. Failures arrive as SignLiveAPIException carrying a numeric code.
 */
public interface ISignLiveAPI {
	/**
	 * Attach the enclosed signature
	 * 
	 * @param map
	 * @return result of attaching the signature. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object attachSignature(Map map) throws SignLiveAPIException;

	/**
	 * Establish an initial connection to SignLive server
	 * 
	 * @param map
	 * @throws SignLiveAPIException
	 */
	public void connect(Map map) throws SignLiveAPIException;

	/**
	 * Detach the enclosed signature
	 * 
	 * @param map
	 * @return result of detaching the signature. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object detachSignature(Map map) throws SignLiveAPIException;

	/**
	 * Digest the enclosed document
	 * 
	 * @param map
	 * @return result of digesting the document. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object digestDocument(Map map) throws SignLiveAPIException;

	/**
	 * Disconnects from SignLive server
	 * 
	 * @throws SignLiveAPIException
	 */
	public void disconnect() throws SignLiveAPIException;

	/**
	 * Signed the enclosed document
	 * 
	 * @param map
	 * @return result of signing the document. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object signDocument(Map map) throws SignLiveAPIException;

	/**
	 * Signed all enclosed documents
	 * 
	 * @param map
	 * @return result of signing the documents. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object signDocuments(Map map) throws SignLiveAPIException;

	/**
	 * create a timestamp for the given document
	 * 
	 * @param map
	 * @return result of timestamping the document. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object timestampDocument(Map map) throws SignLiveAPIException;

	/**
	 * validate the enclosed document
	 *
	 * @param map
	 * @return result of validation the document. The layout depends on the
	 *         implementing API version.
	 * @throws SignLiveAPIException
	 */
	public Object validateDocument(Map map) throws SignLiveAPIException;

}
