package de.obvara.tools.locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A locator that forwards to a delegate. Without a delegate at construction, the delegate is
 * created on first use by {@link #createLocator()}.
 */
public class MutableDelegatingLocator implements ILocator {

	private ILocator delegate;

	/**
	 * @param delegate
	 *            the delegate or null to create it on first use
	 */
	public MutableDelegatingLocator(ILocator delegate) {
		super();
		this.delegate = delegate;
	}

	/**
	 * Create the delegate when none is set. Subclasses that start without a delegate override
	 * this.
	 */
	protected ILocator createLocator() throws IOException {
		throw new IOException("no delegate locator"); //$NON-NLS-1$
	}

	@Override
	public void delete() throws IOException {
		getDelegate().delete();
	}

	@Override
	public boolean exists() {
		return getDelegateUnchecked().exists();
	}

	@Override
	public ILocator getChild(String name) {
		return getDelegateUnchecked().getChild(name);
	}

	/**
	 * The delegate, created by {@link #createLocator()} if none is set.
	 */
	protected synchronized ILocator getDelegate() throws IOException {
		if (delegate == null) {
			delegate = createLocator();
		}
		return delegate;
	}

	private ILocator getDelegateUnchecked() {
		try {
			return getDelegate();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getFullName() {
		return getDelegateUnchecked().getFullName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getDelegate().getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return getDelegate().getLength();
	}

	@Override
	public String getLocalName() {
		return getDelegateUnchecked().getLocalName();
	}

	@Override
	public String getName() {
		return getDelegateUnchecked().getName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return getDelegate().getOutputStream();
	}

	@Override
	public ILocator getParent() {
		return getDelegateUnchecked().getParent();
	}

	@Override
	public String getTypedName() {
		return getDelegateUnchecked().getTypedName();
	}

	@Override
	public boolean isDirectory() {
		return getDelegateUnchecked().isDirectory();
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		return getDelegate().listLocators(filter);
	}

	@Override
	public String toString() {
		return delegate == null ? super.toString() : delegate.toString();
	}
}
