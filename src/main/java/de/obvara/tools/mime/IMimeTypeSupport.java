package de.obvara.tools.mime;

/**
 * An object that knows the MIME content type of its content.
 */
public interface IMimeTypeSupport {

	/**
	 * @return The content type, e.g. "application/pdf", or null if unknown.
	 */
	public String getContentType();

}
