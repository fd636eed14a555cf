/*
 * Stores the policy, device provider and application type that describe one kind of security
 * application. Each getter returns whatever its setter last stored, or null if it was never set,
 * with no checks.
 */
package de.obvara.security.app;

import de.obvara.security.device.common.CommonDeviceProvider;

/**
 * A plain {@link ISecurityApplicationDescriptor} with setters.
 */
public class CommonSecurityApplicationDescriptor<T> implements ISecurityApplicationDescriptor<T> {

	private ISecurityApplicationPolicy policy;

	private CommonDeviceProvider<?, ?> provider;

	/**
	 * CommonSecurityApplicationFactory.getResultType casts this to its own application type
	 * without checking it.
	 */
	private Class<T> type;

	@Override
	public ISecurityApplicationPolicy getPolicy() {
		return policy;
	}

	@Override
	public CommonDeviceProvider<?, ?> getProvider() {
		return provider;
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	public void setPolicy(ISecurityApplicationPolicy policy) {
		this.policy = policy;
	}

	public void setProvider(CommonDeviceProvider<?, ?> provider) {
		this.provider = provider;
	}

	public void setType(Class<T> type) {
		this.type = type;
	}

}
