package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the device providers: creates the devices of one kind and holds the registered ones.
 * <p>
 * Each device created gets the security applications the provider declares.
 *
 * @param <D>
 *            The device type
 * @param <P>
 *            The type of the parameters a device is created from
 */
public abstract class CommonDeviceProvider<D extends CommonDevice<?>, P>
		implements IFactory<D> {

	/**
	 * The parameters a device is created from. An inner class, so each params object belongs to
	 * the provider that creates the device.
	 */
	public class DeviceParams {

		private String id;

		private final CommonDeviceProvider<D, P> provider;

		protected DeviceParams() {
			this.provider = CommonDeviceProvider.this;
		}

		protected DeviceParams(CommonDeviceProvider<D, P> provider) {
			this.provider = provider;
		}

		public String getId() {
			return id;
		}

		public CommonDeviceProvider<D, P> getProvider() {
			return provider;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	private final List<D> devices = new ArrayList<>();

	private String id = getClass().getName();

	protected CommonDeviceProvider() {
		super();
	}

	protected abstract D basicCreateDevice(P params) throws ObjectCreationException;

	/**
	 * The device registered under the "id" argument; providers that create devices from
	 * arguments override this.
	 */
	protected D basicCreateInstance(IArgs args) throws ObjectCreationException {
		String deviceId = ArgTools.getString(args, "id", null); //$NON-NLS-1$
		D device = lookupDevice(deviceId);
		if (device == null) {
			throw new ObjectCreationException("no device '" + deviceId + "' at provider " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return device;
	}

	/**
	 * Create a device (without registering it) and give it the declared security applications.
	 */
	public D createDevice(P params) throws ObjectCreationException {
		D device = basicCreateDevice(params);
		List<ISecurityApplicationDescriptor> descriptors = new ArrayList<>();
		declareSecurityApplicationDescriptors(descriptors);
		for (ISecurityApplicationDescriptor<?> descriptor : descriptors) {
			device.initSecurityApplication(descriptor);
		}
		return device;
	}

	/**
	 * Create a device from <code>args</code> and configure it with them; the device is not
	 * registered.
	 */
	@Override
	public D createInstance(IArgs args) throws ObjectCreationException {
		D device = basicCreateInstance(args);
		try {
			device.configure(args);
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		return device;
	}

	/**
	 * Add the descriptors of the security applications this provider's devices offer.
	 */
	@SuppressWarnings("rawtypes")
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> descriptors) {
		// none here
	}

	public synchronized List<D> getDevices() {
		return new ArrayList<>(devices);
	}

	/**
	 * The id of the provider, by default its class name.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The device class this provider's class binds &lt;D&gt; to, else the common device class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<? extends D> getResultType() {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type deviceType = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (deviceType instanceof Class) {
				return (Class<? extends D>) deviceType;
			}
		}
		return (Class) CommonDevice.class;
	}

	/**
	 * The registered device with the id <code>deviceId</code>, or null.
	 */
	public synchronized D lookupDevice(String deviceId) {
		for (D device : devices) {
			if (deviceId == null ? device.getId() == null : deviceId.equals(device.getId())) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Register <code>device</code>; it replaces a registered device with the same id.
	 */
	public synchronized void registerDevice(D device) {
		D registered = lookupDevice(device.getId());
		if (registered != null) {
			devices.remove(registered);
		}
		devices.add(device);
	}

	public void setId(String id) {
		this.id = id;
	}

	public synchronized void unregisterDevice(D device) {
		devices.remove(device);
	}

}
