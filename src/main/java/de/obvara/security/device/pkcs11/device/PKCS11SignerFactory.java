package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the signers of a PKCS#11 token; the argument "signerIdentifier" selects the key (the
 * first key if it is missing).
 */
public class PKCS11SignerFactory extends CommonSecurityApplicationFactory<PKCS11Device, PKCS11Signer> {

	@Override
	protected PKCS11Signer basicCreateApp(IArgs args) throws ObjectCreationException {
		PKCS11Signer signer = new PKCS11Signer(getDevice());
		signer.setSignerIdentifier(ArgTools.getObject(args, "signerIdentifier", null)); //$NON-NLS-1$
		signer.setPasswordProvider(getPasswordProvider(args));
		signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
		return signer;
	}

	@Override
	public Class<PKCS11Signer> getResultType() {
		return PKCS11Signer.class;
	}

}
