/*
 * Builds a SmartcardPrincipalReader for a smartcard device. The device selects a card application
 * that can extract certificates, passing null as the identifier key, and the callback wraps it in
 * a reader. Unlike the decryptor factory, no password provider, prompt or authentication is set
 * up. An optional descriptor policy validates the reader, and notices are only logged as warnings.
 */
package de.obvara.security.device.smartcard.app.management;

import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class SmartcardPrincipalReaderFactory
		extends
		CommonSecurityApplicationFactory<SmartcardDevice, SmartcardPrincipalReader> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	@Override
	protected SmartcardPrincipalReader basicCreateApp(final IArgs args)
			throws ObjectCreationException {
		try {
			return getDevice().withCardApplication(
					IExtractCertificateApplication.class, args, null,
					application -> {
						// Checked exceptions are wrapped in RuntimeException to leave the lambda;
						// the outer catch turns them into ObjectCreationException.
						try {
							SmartcardPrincipalReader reader = new SmartcardPrincipalReader(
									getDevice(), application);
							ISecurityApplicationPolicy policy = getDescriptor()
									.getPolicy();
							// Validation notices never block creation; the reader is returned
							// either way.
							if (policy != null) {
								IValidationResult result = policy
										.validate(reader);
								if (result.getNotices().size() > 0) {
									Log.log(Level.WARN,
											ValidationTools
													.getSummary(result));
								}
							}
							return reader;
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					});
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	public Class<SmartcardPrincipalReader> getResultType() {
		return SmartcardPrincipalReader.class;
	}
}
