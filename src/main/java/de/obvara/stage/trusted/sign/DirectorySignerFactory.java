/*
 * Builds a DirectorySigner bound to this factory from an argument map. A locator given by name is
 * resolved through LocatorFactory, and a digest signer is created only when one is specified.
 */
package de.obvara.stage.trusted.sign;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates {@link DirectorySigner}s from the arguments {@link DirectorySigner#ARG_LOCATOR} (a
 * locator or its name), {@link DirectorySigner#ARG_COMPONENTNAME} and
 * {@link DirectorySigner#ARG_DIGESTSIGNER} (a signer, or a signer class or class name).
 */
public class DirectorySignerFactory implements IFactory<DirectorySigner> {

	@Override
	public DirectorySigner createInstance(IArgs args) throws ObjectCreationException {
		DirectorySigner processor = new DirectorySigner(this);
		// A String is resolved to a locator; any other value, including null, is passed on as is
		// by the cast.
		Object locator = args.get(DirectorySigner.ARG_LOCATOR);
		if (locator instanceof String) {
			try {
				locator = LocatorFactory.get().createLocator((String) locator);
			} catch (IOException e) {
				// The IOException is kept as the cause, and the message names the unresolved
				// locator.
				throw new ObjectCreationException("can't locate '" + locator + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		processor.setLocator((ILocator) locator);
		processor.setComponentName((String) args.get(DirectorySigner.ARG_COMPONENTNAME));
		// The null default leaves the digest signer unset when the argument is absent.
		InstanceSpec signer = InstanceSpec.get(args, DirectorySigner.ARG_DIGESTSIGNER, ISigner.class, null);
		if (signer != null) {
			processor.setDigestSigner((ISigner) signer.createInstance());
		}
		return processor;
	}

	@Override
	public Class<? extends DirectorySigner> getResultType() {
		return DirectorySigner.class;
	}

}
