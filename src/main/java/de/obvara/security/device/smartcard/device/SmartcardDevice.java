package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.management.IPrincipalReader;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptorFactory;
import de.obvara.security.device.smartcard.app.management.SmartcardPrincipalReaderFactory;
import de.obvara.security.device.smartcard.app.signature.SmartcardSignerFactory;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.card.CardConnectionDetector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationDetector;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;
import java.util.function.Function;

/**
 * The smartcards in the readers of the card system as one device: an application is created on
 * the first card that offers it (and holds the certificate asked for).
 */
public class SmartcardDevice extends CommonDevice<DispatchSmartcardDeviceProvider> {

	/**
	 * The prefix of the ids under which the {@link SecurityEnvironment} keeps the PIN of a card
	 * holder certificate, followed by its unique identifier.
	 */
	private static final String PIN_STORAGE_PREFIX = "smartcard/"; //$NON-NLS-1$

	protected SmartcardDevice(DispatchSmartcardDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * The principal of a certificate read from a card.
	 */
	public IPrincipal createPrincipal(ICardPublicKeyCertificate certificate) {
		return new CommonX509Principal(this, CertificateTools.getUniqueIdentifier(certificate)) {
			@Override
			protected IX509PublicKeyCertificate createCertificate() {
				return certificate;
			}
		};
	}

	/**
	 * Give <code>application</code> the PIN of the argument <code>pinArgName</code> (a
	 * {@link Secret} or a string), else the one kept for <code>certificate</code>, if any.
	 */
	public void initAuthentication(CommonSecurityApplication application, IArgs args, String pinArgName,
			ICardHolderCertificate certificate) {
		Object value = ArgTools.getObject(args, pinArgName, null);
		Secret pin = value instanceof String ? Secret.hide(((String) value).toCharArray()) : (Secret) value;
		if (pin == null && certificate != null) {
			pin = SecurityEnvironment.get().getSecret(PIN_STORAGE_PREFIX
					+ CertificateTools.getUniqueIdentifier(certificate));
		}
		if (pin != null) {
			application.setAuthenticationPin(pin);
		}
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		if (descriptor.getType() == IDecryptor.class) {
			SmartcardDecryptorFactory factory = new SmartcardDecryptorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IDecryptor.class, factory);
		} else if (descriptor.getType() == IPrincipalReader.class) {
			SmartcardPrincipalReaderFactory factory = new SmartcardPrincipalReaderFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IPrincipalReader.class, factory);
		} else if (descriptor.getType() == ISigner.class) {
			SmartcardSignerFactory factory = new SmartcardSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

	/**
	 * Apply <code>function</code> to the application of type <code>type</code> on the first card
	 * offering it. For a card holder application, the card must hold a certificate the argument
	 * <code>identifierArgName</code> (an {@link IX509CertificateFilter}, if given) accepts; it
	 * becomes the application's certificate. The connections to the other cards are closed.
	 *
	 * @throws ObjectCreationException
	 *             if no card offers the application
	 */
	public <A extends ICardApplication, R> R withCardApplication(Class<A> type, IArgs args,
			String identifierArgName, Function<A, R> function) throws Exception {
		Object identifier = identifierArgName == null ? null : ArgTools.getObject(args, identifierArgName, null);
		List<? extends CardApplicationDetector.Result<A>> results;
		if (ICardHolderApplication.class.isAssignableFrom(type)) {
			CardHolderCertificateDetector<CardHolderCertificateDetector.Result<A>, A> detector = new CardHolderCertificateDetector<>(
					type);
			if (identifier instanceof IX509CertificateFilter) {
				detector.setCertificateFilter((IX509CertificateFilter) identifier);
			}
			List<CardHolderCertificateDetector.Result<A>> found = detector.detect(SmartcardEnvironment.get()
					.getCardSystem());
			if (!found.isEmpty()) {
				((ICardHolderApplication) found.get(0).getApplication()).setCardHolderCertificate(found.get(0)
						.getCardHolderCertificate());
			}
			results = found;
		} else {
			results = new CardApplicationDetector<CardApplicationDetector.Result<A>, A>(type).detect(SmartcardEnvironment
					.get().getCardSystem());
		}
		if (results.isEmpty()) {
			throw new ObjectCreationException("no card offers " + type.getName()); //$NON-NLS-1$
		}
		ICardConnection used = results.get(0).getCardConnection();
		for (CardConnectionDetector.Result result : results) {
			if (result.getCardConnection() != used) {
				try {
					result.getCardConnection().close(_PCSC.SCARD_LEAVE_CARD);
				} catch (Exception e) {
					// the card is gone, its connection leaves nothing to release
				}
			}
		}
		return function.apply(results.get(0).getApplication());
	}

}
