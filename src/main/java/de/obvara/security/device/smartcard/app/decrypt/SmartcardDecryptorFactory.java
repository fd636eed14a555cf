/*
 * Builds a SmartcardDecryptor for a smartcard device from creation arguments. The device picks the
 * decrypt-capable card application, using the "decryptorIdentifier" argument key, and hands it to
 * a callback that builds and configures the decryptor. Password provider and prompt are set before
 * the device sets up authentication with the card holder certificate. An optional descriptor
 * policy then validates the decryptor; notices are only logged as warnings and never stop
 * creation.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class SmartcardDecryptorFactory
		extends
		CommonSecurityApplicationFactory<SmartcardDevice, SmartcardDecryptor> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	@Override
	protected SmartcardDecryptor basicCreateApp(final IArgs args)
			throws ObjectCreationException {
		try {
			return getDevice().withCardApplication(IDecryptApplication.class,
					args, "decryptorIdentifier", application -> {
						try {
							SmartcardDecryptor decryptor = new SmartcardDecryptor(
									getDevice(), application);
							decryptor.setPasswordProvider(getPasswordProvider(args));
							decryptor
									.setAuthenticationPrompt(getAuthenticationPrompt(args));
							// Runs after the password provider and prompt are set, so
							// authentication setup sees the configured decryptor.
							getDevice()
									.initAuthentication(
											decryptor,
											args,
											"decryptorPassword", application.getCardHolderCertificate()); //$NON-NLS-1$
							// optionally validate against policy
							ISecurityApplicationPolicy policy = getDescriptor()
									.getPolicy();
							if (policy != null) {
								IValidationResult result = policy
										.validate(decryptor);
								if (result.getNotices().size() > 0) {
									Log.log(Level.WARN,
											ValidationTools
													.getSummary(result));
								}
							}
							return decryptor;
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					});
		} catch (Exception e) {
			// ExceptionTools.createTypedFromChain turns the caught exception, including the
			// RuntimeException wrapper from the callback, into the ObjectCreationException thrown
			// to the caller.
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	/**
	 * Reports the IDecryptor interface, not the concrete SmartcardDecryptor class.
	 */
	public Class getResultType() {
		return IDecryptor.class;
	}

}
