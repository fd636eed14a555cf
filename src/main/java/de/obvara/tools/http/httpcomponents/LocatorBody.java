/*
 * Streams a multipart part from an ILocator instead of holding the bytes in memory. The length and
 * file name come from the locator. The charset stays null unless set, and the transfer encoding is
 * always binary.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A {@link ContentBody} implementation that builds an {@link ILocator}.
 */
public class LocatorBody extends AbstractContentBody {

	private final ILocator locator;

	private String charset;

	public LocatorBody(ILocator locator) {
		super("application/octet-stream");
		this.locator = locator;
	}

	public LocatorBody(ILocator locator, String contentType) {
		super(contentType);
		this.locator = locator;
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public long getContentLength() {
		// -1 marks the length as unknown when the locator cannot report it.
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public String getFilename() {
		// The part's file name is the locator's typed name.
		return locator.getTypedName();
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Each call opens a new input stream from the locator. The finally block closes it whether or
	 * not the copy throws.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = locator.getInputStream();
			StreamTools.copyStream(inputStream, false, out, false);
		} finally {
			StreamTools.close(inputStream);
		}
	}

}
