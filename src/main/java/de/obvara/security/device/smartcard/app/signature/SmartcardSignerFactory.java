package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Creates a signer for the card holder certificate the argument "signerIdentifier" selects, on
 * the authenticate application of a card, else on its qualified signature application. The
 * argument "signerPassword" may give the PIN.
 */
public class SmartcardSignerFactory extends CommonSecurityApplicationFactory<SmartcardDevice, ISigner> {

	@Override
	protected ISigner basicCreateApp(IArgs args) throws ObjectCreationException {
		ObjectCreationException failure = null;
		for (Class<? extends ISignApplication> type : List.of(IAuthenticateApplication.class, IQSignApplication.class)) {
			try {
				return getDevice().withCardApplication(type, args, "signerIdentifier", application -> { //$NON-NLS-1$
					SmartcardSigner signer = new SmartcardSigner(getDevice(), application);
					signer.setPasswordProvider(getPasswordProvider(args));
					signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
					getDevice().initAuthentication(signer, args, "signerPassword", //$NON-NLS-1$
							application.getCardHolderCertificate());
					return signer;
				});
			} catch (Exception e) {
				failure = ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
			}
		}
		throw failure;
	}

}
