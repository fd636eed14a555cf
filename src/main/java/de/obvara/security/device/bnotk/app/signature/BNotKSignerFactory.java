/*
 * Builds a BNotKSigner for the factory's device from named arguments. Defaults apply when an
 * argument is absent: an empty label, the AllCertificateFilter.UNIQUE identifier, both selection
 * flags off and a refresh interval of 300.
 */
package de.obvara.security.device.bnotk.app.signature;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class BNotKSignerFactory
		extends CommonSecurityApplicationFactory<BNotKDevice, BNotKSigner> {

	public static final String ARG_AUTHENTICATION_CONTEXT = "authenticationContext";

	public static final String ARG_REFRESH_INTERVAL = "refreshInterval";

	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique";

	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive";

	@Override
	protected BNotKSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		BNotKSigner signer = new BNotKSigner(getDevice());
		signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", ""));
		signer.setSignerIdentifier(
				ArgTools.getObject(args, "signerIdentifier", AllCertificateFilter.UNIQUE));
		// A caller can pass an existing context so that several signers share one authentication.
		// Without one, each signer gets its own new context for the device.
		AuthenticationContext authenticationContext = (AuthenticationContext) ArgTools.getPath(args,
				ARG_AUTHENTICATION_CONTEXT);
		if (authenticationContext == null) {
			authenticationContext = new AuthenticationContext(getDevice());
		}
		signer.setAuthenticationContext(authenticationContext);
		signer.setSignerSelectionInteractive(
				ArgTools.getBool(args, ARG_SIGNER_SELECTION_INTERACTIVE, false));
		signer.setSignerSelectionUnique(
				ArgTools.getBool(args, ARG_SIGNER_SELECTION_UNIQUE, false));
		signer.setRefreshInterval(ArgTools.getLong(args, ARG_REFRESH_INTERVAL, 300));
		return signer;
	}

}
