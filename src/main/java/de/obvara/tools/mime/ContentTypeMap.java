package de.obvara.tools.mime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps MIME content types to the usual file extension.
 */
public class ContentTypeMap {

	private static final ContentTypeMap Instance = new ContentTypeMap();

	public static ContentTypeMap instance() {
		return Instance;
	}

	private final Map<String, String> extensions = new HashMap<>();

	protected ContentTypeMap() {
		super();
		put("text/plain", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		put("text/html", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		put("text/xml", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		put("text/csv", ".csv"); //$NON-NLS-1$ //$NON-NLS-2$
		put("text/rtf", ".rtf"); //$NON-NLS-1$ //$NON-NLS-2$
		put("text/calendar", ".ics"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/xml", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/json", ".json"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/pdf", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/rtf", ".rtf"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/zip", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/octet-stream", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/msword", ".doc"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/vnd.ms-excel", ".xls"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/pkcs7-mime", ".p7m"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/pkcs7-signature", ".p7s"); //$NON-NLS-1$ //$NON-NLS-2$
		put("application/pkix-cert", ".cer"); //$NON-NLS-1$ //$NON-NLS-2$
		put("message/rfc822", ".eml"); //$NON-NLS-1$ //$NON-NLS-2$
		put("image/jpeg", ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
		put("image/png", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
		put("image/gif", ".gif"); //$NON-NLS-1$ //$NON-NLS-2$
		put("image/tiff", ".tif"); //$NON-NLS-1$ //$NON-NLS-2$
		put("image/bmp", ".bmp"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param contentType
	 *            a content type without parameters, e.g. "text/plain" (case is ignored)
	 * @return The extension with its dot, e.g. ".txt", or null if the type is unknown.
	 */
	public String getExtension(String contentType) {
		return contentType == null ? null : extensions.get(contentType.trim().toLowerCase(Locale.ROOT));
	}

	private void put(String contentType, String extension) {
		extensions.put(contentType, extension);
	}

}
