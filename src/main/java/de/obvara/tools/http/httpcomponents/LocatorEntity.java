/*
 * Provides an HTTP request entity whose content is read from an ILocator on demand. The first
 * constructor takes the content type from the locator when it implements IMimeTypeSupport. The
 * second uses the given ContentType and sets none when it is null. Each getContent and writeTo
 * call asks the locator for a stream, which is what isRepeatable relies on.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;

public class LocatorEntity extends AbstractHttpEntity {

	private final ILocator locator;

	public LocatorEntity(ILocator locator) {
		this.locator = locator;
		if (locator instanceof IMimeTypeSupport) {
			setContentType(((IMimeTypeSupport) locator).getContentType());
		}
	}

	public LocatorEntity(ILocator locator, ContentType contentType) {
		this.locator = locator;
		if (contentType != null) {
			setContentType(contentType.toString());
		}
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		return locator.getInputStream();
	}

	/**
	 * Returns -1, meaning unknown length, when the locator throws while reporting its size.
	 */
	@Override
	public long getContentLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * Repeatable because nothing is consumed up front; every read goes back to the locator.
	 */
	public boolean isRepeatable() {
		return true;
	}

	/**
	 * The entity holds no open stream between calls, so it reports itself as not streaming.
	 */
	public boolean isStreaming() {
		return false;
	}

	/**
	 * A null output is rejected before the locator is asked for a stream.
	 */
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException(
					"Output stream may not be null");
		}
		InputStream instream = locator.getInputStream();
		StreamTools.copyStream(instream, true, outstream, false);
	}

}
