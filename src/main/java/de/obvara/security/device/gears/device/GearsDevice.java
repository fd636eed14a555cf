/*
 * Represents a remote signing device that is reached over HTTP through a GearsClient and created
 * by GearsDeviceProvider. configure builds the client from the argument set: a required base URL,
 * an HTTP configuration that supplies TLS settings, and an authenticator request processor.
 * getClient returns that client, so it is null until configure has run. When asked to initialize
 * an ISigner application, the device registers a GearsSignerFactory that is bound to itself and to
 * a license account. That account finds its base by preferring the most specific sign account that
 * is defined.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.GearsClient;
import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.cloudsuite.gears.core.client.auth.NoopRemoteAuthenticator;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.gears.app.signature.GearsSignerFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;

import java.net.URL;

/**
 * A gears device representation.
 */
@FactoredBy(factory = GearsDeviceProvider.class)
public class GearsDevice extends CommonDevice<GearsDeviceProvider> {

	static {
		// Runs once, when the class loads, and gives the default sign account of this product a
		// rate of 10 units per minute.
		ILicenseAccount defaultSignerAccount = LicenseEnvironment.get().getLicenseAccountDefault(
				"de.obvara.security.device.gears", "de.obvara.security.app.sign.account");
		defaultSignerAccount.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	public static final String LIC_PRODUCT = "de.obvara.security.device.gears";

	public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration";

	public static final String ARG_BASE_URL = "baseUrl";

	public static final String ARG_AUTHENTICATOR = "authenticator";

	protected GearsDevice(GearsDeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
	}

	private GearsClient client;

	@Override
	public void configure(IArgs args) throws Exception {
		// The superclass configuration runs first, and every call creates a new client that
		// replaces any earlier one.
		super.configure(args);
		client = new GearsClient();
		// configure URL and ssl
		URL url = ArgTools.getUrlStrict(args, ARG_BASE_URL, null);
		// The base URL is mandatory. Without it, configuration fails with an argument-required
		// exception before any TLS or authenticator setup happens.
		if (url == null) {
			throw ExceptionTools.argumentRequired(ARG_BASE_URL);
		}
		client.setEndpoint(url.toURI());
		// If no HTTP configuration is passed, the default one supplies both the hostname verifier
		// and the SSL context.
		HttpConfiguration httpConfiguration = HttpConfiguration.get(args, ARG_HTTP_CONFIGURATION);
		if (httpConfiguration == null) {
			httpConfiguration = HttpConfiguration.createDefault();
		}
		client.setHostnameVerifier(httpConfiguration.getHostnameVerifier());
		client.setSslContext(httpConfiguration.getSslContext());
		// configure authenticator
		InstanceSpec defaultAuthenticatorSpec = InstanceSpec.createFromValue(IRequestProcessor.class,
				NoopRemoteAuthenticator.INSTANCE);
		// If the arguments name no authenticator, the spec falls back to the no-op authenticator,
		// so a request processor is added even when none was configured.
		InstanceSpec authenticatorInstanceSpec = InstanceSpec.get(args, ARG_AUTHENTICATOR, IRequestProcessor.class,
				defaultAuthenticatorSpec);
		IRequestProcessor authenticator = (IRequestProcessor) authenticatorInstanceSpec.createInstance();
		client.addRequestProcessor(authenticator);
	}

	protected ILicenseAccount createLicenseAccountSign() {
		// The base account is resolved again on every getBaseAccount call. It is the
		// device-specific sign account if defined, otherwise the common device account, otherwise
		// the global sign account from CommonDevice. Example: when only the common account is
		// defined, calls delegate to it.
		return new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				// gears specific account
				ILicenseAccount gears = LicenseEnvironment.get().getLicenseAccount(
						"de.obvara.security.device.gears", "de.obvara.security.app.sign.account");
				if (gears.isDefined()) {
					return gears;
				}
				// generic application account
				ILicenseAccount common = LicenseEnvironment.get().getLicenseAccount(
						"de.obvara.security.device.common", "de.obvara.security.app.sign.account");
				if (common.isDefined()) {
					return common;
				}
				// global license account sign
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	public GearsClient getClient() {
		return client;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		// Only signer descriptors get a factory here. Each call also creates a new delegating
		// license account for that factory.
		if (descriptor.getType() == ISigner.class) {
			GearsSignerFactory factory = new GearsSignerFactory();
			factory.setDevice(this);
			factory.setLicenseAccount(createLicenseAccountSign());
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

}
