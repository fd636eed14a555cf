/*
 * Creates and registers the default gears device when the bean starts. Properties set on the
 * installer take precedence: base URL, HTTP configuration, authenticator and id. Stored
 * preferences are read only when no base URL property is set, and if neither source gives a URL,
 * no device is created. init builds the arguments, then has the provider create the device and
 * registers it with that provider. The provider is looked up once and cached, and reset
 * unregisters that provider's default device.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.security.device.DeviceTools;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import jakarta.annotation.PostConstruct;

import java.net.URL;

public class GearsDeviceInstaller {

	private static final ILogger Log = LogTools.getLogger(GearsDeviceInstaller.class);

	private URL baseUrl;

	private HttpConfiguration httpConfiguration;

	private IRequestProcessor authenticator;

	private String id;

	private GearsDeviceProvider deviceProvider;

	public GearsDeviceInstaller() {
		super();
	}

	/**
	 * Only the base URL decides the source. A property URL wins even if preferences also define
	 * one, and the other properties are ignored when the property URL is absent.
	 */
	protected IArgs createArgs() throws Exception {
		if (getBaseUrl() != null) {
			return createArgsFromProperties();
		}
		if (GearsDevicePreferences.get().getPrefsBaseUrl() != null) {
			return createArgsFromPreferences();
		}
		return null;
	}

	protected IArgs createArgsFromPreferences() throws Exception {
		Log.debug("create args from preferences");
		Args args = Args.create();
		// A device built from preferences always gets the id default.
		args.put("id", "default");
		args.put(GearsDevice.ARG_HTTP_CONFIGURATION, GearsDevicePreferences.get().getPrefsHttpConfiguration());
		args.put(GearsDevice.ARG_BASE_URL, GearsDevicePreferences.get().getPrefsBaseUrl());
		args.put(GearsDevice.ARG_AUTHENTICATOR, GearsDevicePreferences.get().getPrefsAuthenticator());
		return args;
	}

	protected IArgs createArgsFromProperties() {
		Log.debug("create args from properties");
		Args args = Args.create();
		// An empty or null id property falls back to default; for example, setId("") still
		// registers a device with the id default.
		args.put("id", StringTools.isEmpty(getId()) ? "default" : getId());
		args.put(GearsDevice.ARG_HTTP_CONFIGURATION, getHttpConfiguration());
		args.put(GearsDevice.ARG_BASE_URL, getBaseUrl());
		args.put(GearsDevice.ARG_AUTHENTICATOR, getAuthenticator());
		return args;
	}

	protected GearsDeviceProvider createDeviceProvider() {
		return DeviceTools.lookupDeviceProvider(GearsDeviceProvider.class);
	}

	protected GearsDevice createInstance() throws Exception {
		IArgs args = createArgs();
		if (args == null) {
			Log.debug("no device definition found, skip");
			return null;
		}
		// Creation and registration use the same provider instance, which is cached by
		// getDeviceProviderOrDefault.
		GearsDeviceProvider deviceProvider = getDeviceProviderOrDefault();
		GearsDevice device = deviceProvider.createInstance(args);
		deviceProvider.registerDevice(device);
		return device;
	}

	public IRequestProcessor getAuthenticator() {
		return authenticator;
	}

	public URL getBaseUrl() {
		return baseUrl;
	}

	public GearsDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	/**
	 * Looks up the provider through DeviceTools on first use and stores it, so createInstance and
	 * reset work against the same instance.
	 */
	public GearsDeviceProvider getDeviceProviderOrDefault() {
		GearsDeviceProvider deviceProvider = getDeviceProvider();
		if (deviceProvider == null) {
			deviceProvider = createDeviceProvider();
			this.deviceProvider = deviceProvider;
		}
		return deviceProvider;
	}

	public HttpConfiguration getHttpConfiguration() {
		return httpConfiguration;
	}

	public String getId() {
		return id;
	}

	@PostConstruct
	public void init() {
		// Any exception from building the arguments or creating the device is rethrown wrapped in
		// the unchecked InitializationException.
		try {
			createInstance();
		} catch (Exception e) {
			throw new InitializationException(e);
		}
	}

	public void reset() {
		GearsDeviceProvider deviceProvider = getDeviceProviderOrDefault();
		try {
			// An ObjectCreationException from looking up or unregistering the default device is
			// swallowed, so reset never propagates it.
			GearsDevice device = DeviceTools.getDefaultDevice(deviceProvider);
			deviceProvider.unregisterDevice(device);
		} catch (ObjectCreationException e) {
			// noop
		}
	}

	public void setAuthenticator(IRequestProcessor authenticator) {
		this.authenticator = authenticator;
	}

	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
		this.httpConfiguration = httpConfiguration;
	}

	public void setId(String id) {
		this.id = id;
	}

}
