package de.obvara.tools.cli;

import de.obvara.tools.bean.BeanContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The option descriptors known to the command line: those registered (like each
 * {@link ProxyCLIOptionDescriptor} after its construction) and the descriptor beans of the
 * {@link BeanContainer}.
 */
public class CLIOptionDescriptorRegistry {

	private static final CLIOptionDescriptorRegistry ACTIVE = new CLIOptionDescriptorRegistry();

	public static CLIOptionDescriptorRegistry get() {
		return ACTIVE;
	}

	private final List<ICLIOptionDescriptor> descriptors = new ArrayList<ICLIOptionDescriptor>();

	protected CLIOptionDescriptorRegistry() {
		super();
	}

	/**
	 * The registered descriptors in the order of registration, followed by the descriptor beans not
	 * registered.
	 */
	public synchronized ICLIOptionDescriptor[] getOptionDescriptors() {
		List<ICLIOptionDescriptor> result = new ArrayList<ICLIOptionDescriptor>(descriptors);
		for (ICLIOptionDescriptor bean : BeanContainer.get().lookupBeans(null, ICLIOptionDescriptor.class)) {
			if (!result.contains(bean)) {
				result.add(bean);
			}
		}
		return result.toArray(new ICLIOptionDescriptor[result.size()]);
	}

	/**
	 * Register <code>descriptor</code>; registering it again changes nothing.
	 */
	public synchronized void registerDescriptor(ICLIOptionDescriptor descriptor) {
		if (!descriptors.contains(descriptor)) {
			descriptors.add(descriptor);
		}
	}

}
