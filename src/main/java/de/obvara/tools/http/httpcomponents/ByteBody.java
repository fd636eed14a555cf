/*
 * Wraps an in-memory byte array as a multipart content body. The array is kept by reference, not
 * copied, so later changes to it are written out. The content type defaults to
 * application/octet-stream, and the transfer encoding is always binary.
 */
package de.obvara.tools.http.httpcomponents;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A {@link ContentBody} implementation that builds an array of bytes.
 */
public class ByteBody extends AbstractContentBody {

	private final byte[] bytes;

	/**
	 * Null until setCharset is called; getCharset returns it unchanged.
	 */
	private String charset;

	/**
	 * Null until setFilename is called, so by default the part carries no file name.
	 */
	private String filename;

	public ByteBody(byte[] bytes) {
		super("application/octet-stream");
		this.bytes = bytes;
	}

	public ByteBody(String contentType, byte[] bytes) {
		super(contentType);
		this.bytes = bytes;
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public long getContentLength() {
		// The declared length is the array length, which matches exactly what writeTo emits.
		return bytes.length;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}

}
