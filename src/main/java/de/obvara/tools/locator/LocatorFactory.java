package de.obvara.tools.locator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The global locator factory. The default instance resolves file paths and "file:" URIs to
 * {@link FileLocator}s; another factory can be installed with {@link #set(ILocatorFactory)}.
 */
public class LocatorFactory implements ILocatorFactory {

	private static ILocatorFactory Active = new LocatorFactory();

	public static synchronized ILocatorFactory get() {
		return Active;
	}

	public static synchronized void set(ILocatorFactory factory) {
		Active = factory;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		if (name == null) {
			throw new IOException("no locator name given"); //$NON-NLS-1$
		}
		if (name.startsWith("file:")) { //$NON-NLS-1$
			try {
				return new FileLocator(new File(new URI(name)));
			} catch (URISyntaxException | IllegalArgumentException e) {
				throw new IOException("invalid file uri '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return new FileLocator(name);
	}

}
