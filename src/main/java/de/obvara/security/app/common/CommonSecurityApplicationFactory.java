package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the security applications of one kind for one device. A device registers one factory
 * per {@link ISecurityApplicationDescriptor} of its provider.
 *
 * @param <D>
 *            The device type
 * @param <A>
 *            The application type
 */
public abstract class CommonSecurityApplicationFactory<D extends IDevice, A> implements IFactory<A> {

	/**
	 * The argument holding the prompt shown when asking for the PIN.
	 */
	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	/**
	 * The argument holding the {@link IPasswordProvider} asked for the PIN.
	 */
	public static final String ARG_PASSWORD_PROVIDER = "passwordProvider";

	private ISecurityApplicationDescriptor<?> descriptor;

	private D device;

	private ILicenseAccount licenseAccount;

	protected abstract A basicCreateApp(IArgs args) throws ObjectCreationException;

	/**
	 * Create the application; a signer draws its signatures from the license account of this
	 * factory.
	 */
	@Override
	public A createInstance(IArgs args) throws ObjectCreationException {
		A application = basicCreateApp(args);
		if (application instanceof CommonSigner && licenseAccount != null) {
			((CommonSigner) application).setLicenseAccount(licenseAccount);
		}
		return application;
	}

	protected String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	public ISecurityApplicationDescriptor<?> getDescriptor() {
		return descriptor;
	}

	public D getDevice() {
		return device;
	}

	/**
	 * The password provider of the args, else the one of the {@link SecurityEnvironment}.
	 */
	protected IPasswordProvider getPasswordProvider(IArgs args) {
		Object value = ArgTools.getObject(args, ARG_PASSWORD_PROVIDER, null);
		if (value instanceof IPasswordProvider) {
			return (IPasswordProvider) value;
		}
		return SecurityEnvironment.get().getPasswordProvider();
	}

	/**
	 * The application interface of the descriptor; subclasses tell the concrete class.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends A> getResultType() {
		return (Class<? extends A>) descriptor.getType();
	}

	public void setDescriptor(ISecurityApplicationDescriptor<?> descriptor) {
		this.descriptor = descriptor;
	}

	public void setDevice(D device) {
		this.device = device;
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		this.licenseAccount = licenseAccount;
	}

}
