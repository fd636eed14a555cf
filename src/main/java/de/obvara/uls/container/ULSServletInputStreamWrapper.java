/*
 * Wraps a request's raw input stream and limits reading to the request's content length, counting
 * the bytes left in available. A negative length never reaches zero, so reads are not limited
 * then. close only sets a flag, and later reads and a second close throw IOException.
 */
package de.obvara.uls.container;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.IOException;
import java.io.InputStream;

public class ULSServletInputStreamWrapper extends ServletInputStream {

	/**
	 * Bytes left to read; negative means the length is unknown.
	 */
	private int available = -1;

	private InputStream in;

	private ULSServletRequest request;

	private boolean closed = false;

	public ULSServletInputStreamWrapper(InputStream in, ULSServletRequest request) {
		setIn(in);
		setRequest(request);
		setAvailable(request.getContentLength());
	}

	@Override
	public int available() {
		return this.available;
	}

	@Override
	public void close() throws IOException {
		// The wrapped stream is not closed here.
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		setClosed(true);
	}

	protected InputStream getIn() {
		return in;
	}

	public ULSServletRequest getRequest() {
		return request;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isFinished() {
		return isClosed() || available == 0;
	}

	@Override
	public boolean isReady() {
		return !isClosed();
	}

	@Override
	public int read() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		// Once the content length is used up, end of stream is reported without reading the
		// wrapped stream.
		if (available == 0) {
			return -1;
		}
		available--;
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
		if (available == 0) {
			return -1;
		}
		// Clamps the request to the bytes left. Example: available 10 and len 4096 reads at most
		// 10 bytes.
		if (available > 0 && available < len) {
			len = available;
		}
		int n = in.read(b, off, len);
		// Math.max keeps an end-of-stream -1 from increasing the count.
		available -= Math.max(n, 0);
		return n;
	}

	protected void setAvailable(int available) {
		this.available = available;
	}

	protected void setClosed(boolean closed) {
		this.closed = closed;
	}

	private void setIn(InputStream in) {
		this.in = in;
	}

	@Override
	public void setReadListener(ReadListener readListener) {
	}

	private void setRequest(ULSServletRequest request) {
		this.request = request;
	}
}
