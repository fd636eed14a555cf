/*
 * Loads the keys the user may use from the device's key manager client, wraps each one as a
 * BNotKPrincipal, and serves filtered iterators over that cached list. The list is fetched lazily
 * on the first lookup, after the shared authentication context has authenticated, because the
 * request carries that context's token. A failed fetch is logged and cached as an empty list.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The principal store of the bnotk device.
 *
 *
 */
public class BNotKPrincipalStore {

	private static final ILogger Log = PACKAGE.Log;

	private final BNotKDevice device;

	/**
	 * Null until the first load. Afterwards it holds either the fetched list or an empty list
	 * after a failure, and this class never reloads it.
	 */
	private List<BNotKPrincipal> principals;

	private AuthenticationContext authenticationContext;

	public BNotKPrincipalStore(BNotKDevice device,
			AuthenticationContext authenticationContext) {
		super();
		this.device = device;
		this.authenticationContext = authenticationContext;
	}

	protected List<BNotKPrincipal> ensurePrincipalsAvailable() {
		if (this.principals != null) {
			return principals;
		}
		try {
			// Authentication has to happen before listKeys, since the call passes the context's
			// token.
			getAuthenticationContext().ensureAuthenticated();
			this.principals = getDevice().getKeyManagerClient().listKeys(
					getAuthenticationContext().getToken()).stream().map(
					key -> new BNotKPrincipal(getDevice(), key)).collect(
					Collectors.toList());
		} catch (IOException | SecurityApplicationException e) {
			Log.warn("Error looking up remote keys: {}", e.getMessage(), e);
			// The empty list is cached, so later lookups do not retry the failed load and simply
			// find no principals.
			this.principals = Collections.emptyList();
		}
		return this.principals;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public BNotKDevice getDevice() {
		return this.device;
	}

	protected List<BNotKPrincipal> getPrincipals() {
		ensurePrincipalsAvailable();
		return this.principals;
	}

	public Iterator<BNotKPrincipal> lookupPrincipals(
			final IPrincipalFilter filter) {
		List<BNotKPrincipal> l = getPrincipals();
		// The filter is applied lazily, one principal at a time, as the returned iterator
		// advances.
		return new FilterIterator<BNotKPrincipal>(l.iterator()) {
			@Override
			protected boolean accept(BNotKPrincipal element) {
				return filter.accept(element);
			}
		};
	}
}
