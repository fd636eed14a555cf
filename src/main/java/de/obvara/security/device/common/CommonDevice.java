package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.management.IPrincipalReader;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the devices: the security applications are created by the factories registered per
 * application type.
 *
 * @param <P>
 *            The type of the device's provider
 */
public abstract class CommonDevice<P extends CommonDeviceProvider<?, ?>> implements IDevice {

	private static final String LIC_ACCOUNT_SIGN = "de.obvara.security.app.sign.account"; //$NON-NLS-1$

	private static final String LIC_PRODUCT = "de.obvara.security.device.common"; //$NON-NLS-1$

	private static final ILogger Log = LogTools.getLogger(CommonDevice.class);

	static {
		// without a license the common devices may sign 10 times per minute
		LicenseEnvironment.get().getLicenseAccountDefault(LIC_PRODUCT, LIC_ACCOUNT_SIGN).setValueUnit(10,
				LicensePropertyUnit.PER_MINUTE);
	}

	/**
	 * The sign account of the common devices, used when no product specific account is defined.
	 */
	public static ILicenseAccount getLicenseAccountSign() {
		return LicenseEnvironment.get().getLicenseAccount(LIC_PRODUCT, LIC_ACCOUNT_SIGN);
	}

	/**
	 * The factories by the name of the application type.
	 */
	private final Map<String, IFactory<?>> factories = new HashMap<>();

	private final String id;

	private final P provider;

	protected CommonDevice(P provider, String id) {
		super();
		this.provider = provider;
		this.id = id;
	}

	/**
	 * Configure the device from the args it is created with; subclasses read their arguments here.
	 */
	public void configure(IArgs args) throws Exception {
		// no common arguments
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T createApplication(String type, IArgs args) throws ObjectCreationException {
		IFactory<?> factory;
		synchronized (factories) {
			factory = factories.get(type);
		}
		if (factory == null) {
			throw new ObjectCreationException("device " + getId() + " offers no " + type); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (T) factory.createInstance(args == null ? Args.create() : args);
	}

	@Override
	public String getId() {
		return id;
	}

	public P getProvider() {
		return provider;
	}

	/**
	 * Register the application factory for a descriptor of the provider; called for each descriptor
	 * when the device is created.
	 */
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		// no common applications
	}

	/**
	 * The principals read by the device's {@link IPrincipalReader}; none if it offers no reader or
	 * reading fails.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		List<IPrincipal> result = new ArrayList<>();
		if (!factories.containsKey(IPrincipalReader.class.getName())) {
			return result.iterator();
		}
		IPrincipalReader reader = null;
		try {
			reader = createApplication(IPrincipalReader.class.getName(), Args.create());
			for (Iterator<IPrincipal> it = reader.loadPrincipals(); it.hasNext();) {
				IPrincipal principal = it.next();
				if (filter == null || filter.accept(principal)) {
					result.add(principal);
				}
			}
		} catch (ObjectCreationException | SecurityApplicationException e) {
			Log.log(Level.WARN, "reading the principals of {} failed: {}", getId(), e.getMessage()); //$NON-NLS-1$
		} finally {
			if (reader != null) {
				reader.dispose();
			}
		}
		return result.iterator();
	}

	protected void registerFactory(Class<?> type, IFactory<?> factory) {
		synchronized (factories) {
			factories.put(type.getName(), factory);
		}
	}

}
